package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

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
        assertTrue(words().startsWith("Добро пожаловать, путник & \"друг\"! "));
        assertTrue(words().endsWith(" Главная строка "));
        assertTrue(words().contains("! [picture] Журнал "));
    }

    @Test
    public void pageFromTheJarIsShown()
    {
        home.load("resource://page.html");
        assertEquals("Ресурс", home.getTitle());
        assertEquals("Страница из jar. ", words());
    }

    @Test
    public void linksLeadToTheSecondPageAndBack()
    {
        follow("book.php");
        assertEquals(Phone.origin + "/book.php", home.url);
        assertEquals("Журнал", home.getTitle());
        assertEquals("Записей нет . [назад] ", words());
        assertNull(named("main"));
        follow("/index.php");
        assertEquals(Phone.origin + "/index.php", home.url);
        assertEquals("Мир Дракона", home.getTitle());
    }

    @Test
    public void namedLinkScrollsToItsLine()
    {
        follow("#main");
        assertTrue(home.top > 0);
        assertTrue(named("main").offset >= home.top);
        assertTrue(named("main").offset < home.top + home.getHeight());
    }

    @Test
    public void missingPageKeepsThePageAndShowsTheAlert() throws Exception
    {
        follow("missing.php");
        assertEquals(Phone.origin + "/missing.php", ((Alert) Phone.current(Alert.class)).getTitle());
        assertEquals(Phone.origin + "/index.php", home.url);
        assertEquals("Мир Дракона", home.getTitle());
    }

    // Moves the focus down to the link to href and presses FIRE
    static void follow(String href)
    {
        while (!href.equals(((Span) home.targets.elementAt(home.focus)).href))
        {
            home.keyPressed(home.getKeyCode(Canvas.DOWN));
        }
        home.keyPressed(home.getKeyCode(Canvas.FIRE));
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
