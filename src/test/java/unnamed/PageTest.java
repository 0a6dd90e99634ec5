/*
 * Checks what the home screen shows and where its links lead: the start page, a page from the jar,
 * a link to another page and back, a "#name" link and a page that fails to load. Before each test
 * the home screen goes back on the display and the start page is reloaded, so every test begins
 * there with the focus on its first target.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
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

    @Before
    public void showStartPage() throws Exception
    {
        home.midlet.display.setCurrent(home);
        home.init();
        Phone.current(HomeScreen.class);
    }

    @Test
    public void startPageIsShown()
    {
        assertEquals("Мир Дракона", home.getTitle());
        assertTrue(Phone.words().startsWith("Добро пожаловать, путник & \"друг\"! "));
        assertTrue(Phone.words().endsWith(" Главная строка "));
        assertTrue(Phone.words().contains("! [picture] Журнал "));
    }

    @Test
    public void pageFromTheJarIsShown()
    {
        home.load("resource://page.html");
        assertEquals("Ресурс", home.getTitle());
        assertEquals("Страница из jar. ", Phone.words());
    }

    @Test
    public void linksLeadToTheSecondPageAndBack()
    {
        Phone.press("book.php");
        // A relative href is resolved against the start page's base, here the origin, giving
        // origin + "/book.php".
        assertEquals(Phone.origin + "/book.php", home.url);
        assertEquals("Журнал", home.getTitle());
        assertEquals("Записей нет . [назад] ", Phone.words());
        assertNull(named("main"));
        Phone.press("/index.php");
        assertEquals(Phone.origin + "/index.php", home.url);
        assertEquals("Мир Дракона", home.getTitle());
    }

    @Test
    public void namedLinkScrollsToItsLine()
    {
        Phone.press("#main");
        // follow sets top to the line's offset and scroll(0) then clamps it to the page's end, so
        // the line need only be in view, not at the top.
        assertTrue(home.top > 0);
        assertTrue(named("main").offset >= home.top);
        assertTrue(named("main").offset < home.top + home.getHeight());
    }

    @Test
    public void missingPageKeepsThePageAndShowsTheAlert() throws Exception
    {
        Phone.press("missing.php");
        // The failed fetch makes load show an Alert titled with the resolved URL and return before
        // url or the lines change.
        assertEquals(Phone.origin + "/missing.php", ((Alert) Phone.current(Alert.class)).getTitle());
        assertEquals(Phone.origin + "/index.php", home.url);
        assertEquals("Мир Дракона", home.getTitle());
    }

    static Chunk named(String name)
    {
        for (int i = 0; i < home.lines.size(); i++)
        {
            if (name.equals(((Chunk) home.lines.elementAt(i)).label))
            {
                return (Chunk) home.lines.elementAt(i);
            }
        }
        return null;
    }
}
