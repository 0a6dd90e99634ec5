package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PageTest
{
    static HomeScreen home;

    @BeforeClass
    public static void startSuite() throws Exception
    {
        home = Phone.start("/index.php");
    }

    @Test
    public void startPageIsShown() throws Exception
    {
        Phone.current(HomeScreen.class);
        assertEquals("Мир Дракона", home.getTitle());
        assertTrue(words().startsWith("Добро пожаловать, путник & \"друг\"! "));
        assertTrue(words().endsWith(" Главная строка "));
        assertTrue(words().contains("! [picture] Журнал "));
    }

    static String words()
    {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < home.lines.size(); i++)
        {
            Chunk line = (Chunk) home.lines.elementAt(i);
            for (int j = 0; j < line.size(); j++)
            {
                Span span = (Span) line.get(j);
                all.append(span.icon != null ? "[picture]" : span.text).append(' ');
            }
        }
        return all.toString();
    }
}
