package unnamed;

/**
 * The program's own texts. The key is the Russian text; a phone set to a language the suite holds
 * texts for gets the translation, any other phone gets the key itself.
 */
public final class Strings
{
    // Pairs of key and English text
    private static final String[] english =
    {
        "Отмена",       "Cancel",
        "Готово",       "Done",
        "Не найдено",   "Not found",
    };


    /**
     * Any locale starting with "en" gets the English text. A key missing from the table, or any
     * other locale, returns the key unchanged.
     */
    public static String get(String key)
    {
        String locale = System.getProperty("microedition.locale");
        int    i;

        if (locale != null && locale.startsWith("en"))
        {
            for (i = 0; i < english.length; i += 2)
            {
                if (english[i].equals(key))
                {
                    return english[i + 1];
                }
            }
        }
        return key;
    }
}
