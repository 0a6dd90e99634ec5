/*
 * Unit checks, with no phone or server, of the tokenizer, the URL helpers that HomeScreen.resolve
 * uses, the code expander and the locale lookup of Strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest
{
    @Test
    public void parseSplitsTextAndTags()
    {
        MarkupToken token = new MarkupToken();
        String page = "a &amp; b&#33;<a href=\"x.php\" name=top>c</a>";

        // parse fills the token and returns where the next one starts; the text comes back with
        // its entities expanded.
        int pos = token.parse(page, 0);
        assertEquals(MarkupToken.TEXT, token.type);
        assertEquals("a & b!", token.text);
        pos = token.parse(page, pos);
        assertEquals(MarkupToken.TAG, token.type);
        assertEquals("a", token.name);
        assertFalse(token.closing);
        assertEquals("x.php", token.getAttribute("href", true));
        // Attribute names match whatever their case, and unquoted values are read too.
        assertEquals("top", token.getAttribute("NAME", true));
        assertNull(token.getAttribute("src", true));
        pos = token.parse(page, token.parse(page, pos));
        assertEquals("a", token.name);
        assertTrue(token.closing);
        assertEquals(page.length(), pos);
    }

    @Test
    public void textMayEndWithALessThanSign()
    {
        MarkupToken token = new MarkupToken();
        // A lone < at the end still returns the string's length, and </ gives a closing tag with
        // an empty name.
        assertEquals(3, token.parse("1 <", 0));
        assertEquals(4, token.parse("1 </", 2));
        assertTrue(token.closing);
        assertEquals("", token.name);
    }

    @Test
    public void originAndBaseOfUrls()
    {
        assertEquals("http://h:8080", MarkupToken.getOrigin("http://h:8080/a/b.php"));
        assertEquals("http://h:8080/a", MarkupToken.getBaseUrl("http://h:8080/a/b.php"));
        // Slashes in the query do not count as path, so the base stops at the host.
        assertEquals("http://h", MarkupToken.getOrigin("http://h/g.php?x=/y/z"));
        assertEquals("http://h", MarkupToken.getBaseUrl("http://h/g.php?x=/y/z"));
        assertEquals("http://h", MarkupToken.getOrigin("http://h"));
        assertEquals("http://h", MarkupToken.getBaseUrl("http://h"));
        assertEquals("resource://", MarkupToken.getOrigin("resource://pages/a.html"));
        assertEquals("resource://pages", MarkupToken.getBaseUrl("resource://pages/a.html"));
    }

    @Test
    public void expandReplacesCodesAndKeepsOtherText()
    {
        MessageDecoder decoder = new MessageDecoder();
        assertEquals("<html version=\"C-HTML 1.0\"><head><title>x</title></head><body>",
                decoder.expand("`AAx`AB"));
        assertEquals("plain <b>text</b>", decoder.expand("plain <b>text</b>"));
    }

    @Test
    public void stringsFollowThePhonesLanguage()
    {
        System.setProperty("microedition.locale", "en-US");
        assertEquals("Cancel", Strings.get("Отмена"));
        assertEquals("Нет ключа", Strings.get("Нет ключа"));
        System.setProperty("microedition.locale", "ru");
        assertEquals("Отмена", Strings.get("Отмена"));
        // Strings reads the property on each call, so clearing it keeps English from reaching
        // other tests.
        System.clearProperty("microedition.locale");
    }
}
