package unnamed;

import com.ralrivia.MidletMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The page screen: loads a page, expands the server's codes, lays its words out in lines, draws
 * the part of them that fits the screen, follows the link that has the focus, and lets the user
 * fill in the page's forms and send them.
 */
public final class HomeScreen extends Canvas
{
    // Suite attribute (JAD or manifest) holding the URL of the start page
    public static final String START_PAGE = "Start-Page";

    // The <input> types, in the order of Option's kinds
    private static final String[] TYPES = { "text", "password", "checkbox", "radio", "submit", "hidden" };

    public MidletMain  midlet;
    public String      url;                   // The page shown
    public Vector      lines = new Vector();  // Its lines, as Chunks of Spans
    public Vector      targets = new Vector();  // First span of each link or control, in page order
    public int         focus = -1;            // Index of the focused target, -1 for none
    public int         top   = 0;             // Scroll position in pixels

    private Font       plain = Font.getDefaultFont();
    private Font       bold  = Font.getFont(plain.getFace(), Font.STYLE_BOLD, plain.getSize());

    // Layout state: the line being filled, its top (once laid out, the page's height), its height
    // and the next free column
    private Chunk      line;
    private int        y;
    private int        height;
    private int        x;
    private Font       font;
    private String     href;                  // URL of the link being laid out
    private boolean    fresh;                 // No span of that link is laid out yet
    private Section    form;                  // The form being laid out
    private Option     list;                  // The <select> being laid out

    private EditForm   editor;
    private ListForm   chooser;


    /**
     * The editor and chooser are made once and reused for every text field and list of every page.
     */
    public HomeScreen(MidletMain midlet)
    {
        this.midlet  = midlet;
        this.editor  = new EditForm(null, midlet);
        this.chooser = new ListForm(null, midlet);
    }


    public final void init()
    {
        // The start page comes from the suite attribute; when it is missing, load gets null and
        // the Alert reports the failure.
        this.load(this.midlet.getAppProperty(START_PAGE));
    }


    /**
     * Shows the page at target; when it cannot be had, the page shown stays and an Alert tells the
     * URL and the reason.
     */
    public final void load(String target)
    {
        String page;

        try
        {
            // The bytes are decoded as UTF-8 before the codes are expanded. A failure in fetching,
            // decoding or expanding lands in the catch before anything of the shown page changes.
            page = new MessageDecoder().expand(new String(this.fetch(target), "UTF-8"));
        }
        catch (Exception e)
        {
            this.midlet.display.setCurrent(new Alert(target, e.getMessage(), null, AlertType.ERROR));
            return;
        }
        // The URL must be set before layout, because pictures are fetched during layout and their
        // src is resolved against this.url.
        this.url = target;
        this.layout(page);
        // A new page always starts at its top, with the first target focused, or -1 when it has no
        // links or controls.
        this.top   = 0;
        this.focus = this.targets.size() > 0 ? 0 : -1;
        this.repaint();
    }


    // Reads the whole body at an http:// URL (a GET) or a resource:// one (the suite's jar)
    private byte[] fetch(String target) throws IOException
    {
        HttpConnection         conn = null;
        InputStream            in   = null;
        ByteArrayOutputStream  out  = new ByteArrayOutputStream();
        byte[]                 buf  = new byte[512];
        int                    n;

        try
        {
            if (target.startsWith("resource://"))
            {
                String path = target.substring(11);
                in = this.getClass().getResourceAsStream(path.startsWith("/") ? path : "/" + path);
                if (in == null)
                {
                    throw new IOException(Strings.get("Не найдено"));
                }
            }
            else
            {
                conn = (HttpConnection) Connector.open(target);
                // Only 200 counts. Any other status, redirects included, fails with its code,
                // which load shows in the Alert.
                if (conn.getResponseCode() != HttpConnection.HTTP_OK)
                {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                in = conn.openInputStream();
            }
            // Reads 512 bytes at a time until end of stream; an empty body gives an empty array.
            while ((n = in.read(buf)) != -1)
            {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
        finally
        {
            // The stream is closed before its connection, on success and on failure alike.
            if (in != null)
            {
                in.close();
            }
            if (conn != null)
            {
                conn.close();
            }
        }
    }


    // Turns the page's markup into lines of spans; the previous page's go back to their pools.
    private synchronized void layout(String page)
    {
        // layout and paint lock the same screen, so a paint never sees a half-built page.
        MarkupToken  token  = new MarkupToken();
        StringBuffer title  = null;
        int          pos    = 0;
        int          i;
        int          j;
        String       tag;

        // The previous page's spans and lines go back to their pools. targets holds those same
        // spans, so it is emptied too.
        for (i = 0; i < this.lines.size(); i++)
        {
            Chunk old = (Chunk) this.lines.elementAt(i);
            for (j = 0; j < old.size(); j++)
            {
                Span.recycle((Span) old.get(j));
            }
            Chunk.recycle(old);
        }
        this.lines.removeAllElements();
        this.targets.removeAllElements();
        this.href   = null;
        this.form   = null;
        this.list   = null;
        // With y and height at 0, the first newLine puts line one at offset 0.
        this.y      = 0;
        this.height = 0;
        this.font   = this.plain;
        this.newLine();

        while (pos < page.length())
        {
            pos = token.parse(page, pos);
            if (token.type == MarkupToken.TEXT)
            {
                // Text inside <title> goes to the title only and is never laid out.
                if (title != null)
                {
                    title.append(token.text);
                }
                else if (this.list != null)
                {
                    // The text of an <option> is its label
                    if (!this.list.children.isEmpty())
                    {
                        // Text before the first <option> is dropped by the check above; later
                        // pieces are each trimmed and appended.
                        Label item = (Label) this.list.children.lastElement();
                        item.text = item.text + token.text.trim();
                    }
                }
                else
                {
                    this.words(token.text);
                }
                continue;
            }
            tag = token.name.toLowerCase();
            if (tag.equals("title"))
            {
                // Both the opening and the closing tag commit a title still being collected; the
                // closing one then stops collecting.
                if (title != null)
                {
                    this.setTitle(title.toString());
                }
                title = token.closing ? null : new StringBuffer();
            }
            else if (tag.equals("br") || tag.equals("p"))
            {
                // Opening and closing <br> or <p> alike start a new line, so <p>x</p> gives two
                // breaks.
                this.newLine();
            }
            else if (tag.equals("b") || tag.equals("strong"))
            {
                // Bold does not nest: any closing </b> or </strong> returns to plain.
                this.font = token.closing ? this.plain : this.bold;
            }
            else if (tag.equals("a"))
            {
                // A name marks the line the anchor starts on; follow scrolls to that line.
                String name = token.closing ? null : token.getAttribute("name", true);
                if (name != null)
                {
                    this.line.label = name;
                }
                this.href  = token.closing ? null : token.getAttribute("href", true);
                // The first span placed after this becomes the link's target; its later spans
                // share that index.
                this.fresh = true;
            }
            else if (tag.equals("img") && !token.closing)
            {
                // A picture that cannot be fetched or decoded is left out without an Alert. It is
                // fetched while laying out, so it delays the page.
                Image icon = this.picture(token.getAttribute("src", true));
                if (icon != null)
                {
                    this.place(icon.getWidth(), icon.getHeight()).icon = icon;
                }
            }
            else if (tag.equals("form"))
            {
                // Inputs and lists outside a <form> are ignored by the checks below.
                this.form = token.closing ? null : new Section();
                if (this.form != null)
                {
                    this.form.action = token.getAttribute("action", true);
                }
            }
            else if (tag.equals("input") && this.form != null)
            {
                this.control(this.option(token, this.kind(token.getAttribute("type", true))));
            }
            else if (tag.equals("select") && this.form != null)
            {
                // A </select> with no open list does nothing.
                if (token.closing && this.list != null)
                {
                    this.control(this.list);
                    this.list = null;
                }
                else if (!token.closing)
                {
                    this.list = this.option(token, Option.LIST);
                    this.list.children = new Vector();
                }
            }
            else if (tag.equals("option") && !token.closing && this.list != null)
            {
                // The selection is the index this entry is about to get; with several selected,
                // the last one wins.
                if (token.getAttribute("selected", true) != null)
                {
                    this.list.selection = this.list.children.size();
                }
                // The label starts empty and is filled from the text that follows the tag.
                this.list.children.addElement(new Label(token.getAttribute("value", true), ""));
            }
        }
        // Closing the last line adds its height to y, so afterwards y is the page's full height.
        this.newLine();
    }


    // The kind of control an <input> of this type is; text when the type is missing or unknown
    private int kind(String type)
    {
        int i;

        // Searches from the end and stops at index 0 without testing it, so a missing or unknown
        // type gives 0, text. The index is the kind because TYPES follows Option's kinds.
        for (i = TYPES.length - 1; i > 0 && !TYPES[i].equalsIgnoreCase(type); i--) {}
        return i;
    }


    // A new option of the form being laid out, named and valued as the tag says
    private Option option(MarkupToken token, int kind)
    {
        // The option's index in its form is the count before it is added. Callers call this only
        // while form is not null.
        Option elt = new Option(this.form, this.form.optionCount());
        String size = token.getAttribute("maxlength", true);

        elt.kind     = kind;
        elt.label    = token.getAttribute("name", true);
        elt.value    = token.getAttribute("value", true);
        elt.selected = token.getAttribute("checked", true) != null;
        // As in HTML forms, a check box or radio button without a value sends "on"; other controls
        // send the empty string.
        if (elt.value == null)
        {
            elt.value = (kind == Option.CHECKBOX || kind == Option.RADIO) ? "on" : "";
        }
        // A missing or non-numeric maxlength leaves size at its default.
        try
        {
            elt.size = Integer.parseInt(size);
        }
        catch (Exception e) {}
        this.form.addOption(elt);
        return elt;
    }


    // Lays out the span that shows an option and makes it a target; hidden ones are not shown
    private void control(Option elt)
    {
        int  tall  = this.plain.getHeight();
        int  width = this.getWidth() / 2;
        Span shown;

        // Hidden options are in the form and are sent, but get no span and are never a target.
        if (elt.kind == Option.HIDDEN)
        {
            return;
        }
        // Boxes and circles are squares one line tall. A button fits its text plus 2 pixels on
        // each side, e.g. 30 + 4 = 34. Other fields take half the screen.
        if (elt.kind == Option.CHECKBOX || elt.kind == Option.RADIO)
        {
            width = tall;
        }
        else if (elt.kind == Option.SUBMIT)
        {
            width = this.plain.stringWidth(elt.value) + 4;
        }
        shown        = this.place(width, tall);
        // Controls always draw in the plain font, even inside <b>.
        shown.font   = this.plain;
        shown.option = elt;
        // The index is the target's position, taken before it is added.
        shown.index  = this.targets.size();
        this.targets.addElement(shown);
    }


    // Lays out each word of a text in the current font
    private void words(String text)
    {
        int  i = 0;
        int  j;

        while (i < text.length())
        {
            // A word runs up to the next space or control character, any char <= ' '.
            for (j = i; j < text.length() && text.charAt(j) > ' '; j++) {}
            if (j > i)
            {
                String word = text.substring(i, j);
                this.place(this.font.stringWidth(word), this.font.getHeight()).text = word;
            }
            // Skips exactly one separator. A run of separators gives empty words, which the check
            // above drops.
            i = j + 1;
        }
    }


    // Puts a span of the given size on the current line, or on a new one when it does not fit
    private Span place(int width, int tall)
    {
        Span elt;

        // Wraps only when the line already holds something, so a span wider than the screen sits
        // alone on its line instead of wrapping forever.
        if (this.x > 0 && this.x + width > this.getWidth())
        {
            this.newLine();
        }
        elt = Span.obtain(this.x, 0, this.lines.size() - 1, width, this.font, this.line);
        this.line.add(elt);
        if (this.href != null)
        {
            // Only the first span of a link is a target; its other words share that index, so the
            // focus highlights the whole link.
            if (this.fresh)
            {
                this.targets.addElement(elt);
                this.fresh = false;
            }
            elt.href  = this.href;
            elt.index = this.targets.size() - 1;
        }
        // The next column leaves one space of the current font. The line is as tall as its tallest
        // span.
        this.x += width + this.font.charWidth(' ');
        this.height = Math.max(this.height, tall);
        return elt;
    }


    private void newLine()
    {
        // The new line starts below the last one. Its height starts at one plain text line, so
        // even an empty line takes room.
        this.y     += this.height;
        this.height = this.plain.getHeight();
        this.x      = 0;
        this.line   = Chunk.obtain(0);
        this.line.offset = this.y;
        this.lines.addElement(this.line);
    }


    // The picture at a page's src, or null when it cannot be had
    private Image picture(String src)
    {
        try
        {
            // A missing src makes resolve throw, which also ends in null.
            byte[] data = this.fetch(this.resolve(src));
            return Image.createImage(data, 0, data.length);
        }
        catch (Exception e)
        {
            return null;
        }
    }


    // A URL of the page shown made whole
    private String resolve(String href)
    {
        if (href.startsWith("http://") || href.startsWith("https://") || href.startsWith("resource://"))
        {
            return href;
        }
        if (href.startsWith("/"))
        {
            return MarkupToken.getOrigin(this.url) + href;
        }
        return MarkupToken.getBaseUrl(this.url) + "/" + href;
    }


    protected synchronized void paint(Graphics g)
    {
        int   i;
        int   j;
        int   at;
        int   h;
        Chunk row;
        Span  elt;

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        for (i = 0; i < this.lines.size(); i++)
        {
            row = (Chunk) this.lines.elementAt(i);
            // at is the line's top on the screen. Lines are in offset order, so the first one
            // below the screen ends the loop.
            at  = row.offset - this.top;
            if (at > this.getHeight())
            {
                break;
            }
            for (j = 0; j < row.size(); j++)
            {
                elt = (Span) row.get(j);
                // A picture's height or the font's height sets the size of the highlight and where
                // the underline goes.
                h   = elt.icon != null ? elt.icon.getHeight() : elt.font.getHeight();
                // Links are blue and underlined; the focused target is white on its colour.
                g.setColor(elt.href != null ? 0x0000FF : 0);
                // The second test keeps "no focus" (-1) from highlighting spans whose index is
                // also -1.
                if (elt.index == this.focus && elt.index >= 0)
                {
                    g.fillRect(elt.column, at, elt.width, h);
                    g.setColor(0xFFFFFF);
                }
                g.setFont(elt.font);
                if (elt.option != null)
                {
                    this.draw(g, elt, at);
                }
                else if (elt.icon != null)
                {
                    g.drawImage(elt.icon, elt.column, at, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    g.drawString(elt.text, elt.column, at, Graphics.TOP | Graphics.LEFT);
                }
                if (elt.href != null)
                {
                    g.drawLine(elt.column, at + h - 1, elt.column + elt.width - 1, at + h - 1);
                }
            }
        }
    }


    // Draws a control: a box for a check box, a circle for a radio button, else a frame with text
    private void draw(Graphics g, Span elt, int at)
    {
        Option o    = elt.option;
        // For a box one line tall, e.g. 16 pixels, side is 12: a 12 by 12 box from at+1, filled 7
        // by 7 from column+3, at+4.
        int    side = elt.width - 4;

        if (o.kind == Option.CHECKBOX)
        {
            g.drawRect(elt.column, at + 1, side, side);
        }
        else if (o.kind == Option.RADIO)
        {
            g.drawArc(elt.column, at + 1, side, side, 0, 360);
        }
        else
        {
            // The value is clipped inside the frame so a long one does not spill past its right
            // side. The clip then goes back to the whole screen.
            g.drawRect(elt.column, at, elt.width - 1, elt.font.getHeight() - 1);
            g.clipRect(elt.column, at, elt.width - 2, elt.font.getHeight());
            g.drawString(this.shown(o), elt.column + 2, at, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, this.getWidth(), this.getHeight());
        }
        if (o.selected && o.kind == Option.CHECKBOX)
        {
            g.fillRect(elt.column + 3, at + 4, side - 5, side - 5);
        }
        else if (o.selected && o.kind == Option.RADIO)
        {
            g.fillArc(elt.column + 3, at + 4, side - 5, side - 5, 0, 360);
        }
    }


    // The text a control shows: stars for a password, the chosen label for a list
    private String shown(Option o)
    {
        StringBuffer stars = new StringBuffer();
        int          i;

        if (o.kind == Option.LIST)
        {
            // A list with no choice shows nothing. submit sends this label as the list's value.
            return o.selection >= 0 ? ((Label) o.children.elementAt(o.selection)).text : "";
        }
        if (o.kind != Option.PASSWORD)
        {
            return o.value;
        }
        // One star per character, so the length still shows.
        for (i = 0; i < o.value.length(); i++)
        {
            stars.append('*');
        }
        return stars.toString();
    }


    protected void keyPressed(int keyCode)
    {
        int action = this.getGameAction(keyCode);
        // UP steps back and DOWN forward; next is used only for those two keys.
        int next   = this.focus + (action == DOWN ? 1 : -1);

        // UP and DOWN move the focus to the next target that way, and scroll where there is none.
        if ((action == UP || action == DOWN) && next >= 0 && next < this.targets.size())
        {
            this.focus = next;
            this.show((Span) this.targets.elementAt(next));
        }
        else if (action == UP || action == DOWN)
        {
            // Past the first or last target, or with no targets, the page scrolls half a screen.
            this.scroll(action == DOWN ? this.getHeight() / 2 : -this.getHeight() / 2);
        }
        else if (action == FIRE && this.focus >= 0)
        {
            // FIRE does nothing while no target has the focus.
            this.activate((Span) this.targets.elementAt(this.focus));
        }
        this.repaint();
    }


    // Follows a link, or opens, toggles or sends the control the span shows
    private void activate(Span elt)
    {
        Option o = elt.option;
        Option other;
        int    i;

        if (o == null)
        {
            this.follow(elt.href);
        }
        else if (o.kind == Option.TEXT || o.kind == Option.PASSWORD)
        {
            this.editor.setTitle(o.label);
            // The field takes up to maxlength characters, or 160 when the tag gave none or a value
            // of 0 or less.
            this.editor.loadEntry(o, o.size > 0 ? o.size : 160);
            this.midlet.display.setCurrent(this.editor);
        }
        else if (o.kind == Option.LIST)
        {
            this.chooser.setTitle(o.label);
            this.chooser.populate(o);
            this.midlet.display.setCurrent(this.chooser);
        }
        else if (o.kind == Option.CHECKBOX)
        {
            o.selected = !o.selected;
        }
        else if (o.kind == Option.RADIO)
        {
            // Selects this radio button and clears the others of its name in its form
            for (i = 0; i < o.group.optionCount(); i++)
            {
                other = o.group.getOption(i);
                // Radio buttons without a name count as one group.
                if (other.kind == Option.RADIO
                        && (o.label == null ? other.label == null : o.label.equals(other.label)))
                {
                    other.selected = false;
                }
            }
            o.selected = true;
        }
        else if (o.kind == Option.SUBMIT)
        {
            this.submit(o);
        }
    }


    /**
     * Sends the form of a submit button as a GET to its action, with the name=value pairs of its
     * options in order: check boxes and radio buttons only when selected, a list its chosen label.
     */
    private void submit(Option pressed)
    {
        Section      group = pressed.group;
        StringBuffer query = new StringBuffer(group.action);
        // Parameters go after '?' unless the action already carries a query, in which case they go
        // after '&'.
        char         sep   = group.action.indexOf('?') < 0 ? '?' : '&';
        Option       o;
        int          i;

        for (i = 0; i < group.optionCount(); i++)
        {
            o = group.getOption(i);
            // Skipped are unnamed options, submit buttons other than the one pressed, unchecked
            // boxes and buttons, and lists with nothing chosen. Text, password and hidden fields
            // are sent even when empty.
            if (o.label == null || (o.kind == Option.SUBMIT && o != pressed)
                    || (!o.selected && (o.kind == Option.CHECKBOX || o.kind == Option.RADIO))
                    || (o.kind == Option.LIST && o.selection < 0))
            {
                continue;
            }
            // E.g. action g.php, nick "a b" and look checked give g.php?nick=a+b&look=on.
            query.append(sep).append(encode(o.label)).append('=');
            query.append(encode(o.kind == Option.LIST ? this.shown(o) : o.value));
            sep = '&';
        }
        // The URL is resolved against the page shown, like a link.
        this.load(this.resolve(query.toString()));
    }


    // URL-encodes a text as UTF-8: %XX for each byte but letters, digits and -_.*, + for a space
    private static String encode(String text)
    {
        StringBuffer out = new StringBuffer();
        byte[]       bytes;
        int          c;
        int          i;

        try
        {
            bytes = text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            bytes = text.getBytes();
        }
        for (i = 0; i < bytes.length; i++)
        {
            // Bytes are signed; the mask gives 0 to 255 so the hex digits index right. E.g. "a b&"
            // becomes a+b%26.
            c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-_.*".indexOf(c) >= 0)
            {
                out.append((char) c);
            }
            else if (c == ' ')
            {
                out.append('+');
            }
            else
            {
                out.append('%').append("0123456789ABCDEF".charAt(c >> 4));
                out.append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }


    // Loads the page a link leads to, or goes to the line named by a "#name" link
    private void follow(String link)
    {
        int   i;
        Chunk row;

        // Anything but "#name" is a page to load.
        if (!link.startsWith("#"))
        {
            this.load(this.resolve(link));
            return;
        }
        // The first line with that label wins; an unknown name leaves the view unchanged.
        for (i = 0; i < this.lines.size(); i++)
        {
            row = (Chunk) this.lines.elementAt(i);
            if (link.substring(1).equals(row.label))
            {
                this.top = row.offset;
                // scroll(0) clamps the jump, so a label near the end does not scroll past the
                // page.
                this.scroll(0);
                return;
            }
        }
    }


    // Scrolls just as far as it takes for a span to be in view
    private void show(Span elt)
    {
        int h = elt.icon != null ? elt.icon.getHeight() : elt.font.getHeight();

        // Scrolls up to the span's line top, or down until its bottom meets the screen's bottom.
        // E.g. offset 300, height 16, screen 200: top becomes 116.
        if (elt.chunk.offset < this.top)
        {
            this.top = elt.chunk.offset;
        }
        else if (elt.chunk.offset + h > this.top + this.getHeight())
        {
            this.top = elt.chunk.offset + h - this.getHeight();
        }
    }


    // Moves the page by dy pixels, no further than its ends
    private void scroll(int dy)
    {
        // The upper bound is the page height y minus the screen height. The outer max keeps a page
        // shorter than the screen at 0. E.g. page 500, screen 200, top 250, dy 100: top becomes
        // 300.
        this.top = Math.max(0, Math.min(this.top + dy, this.y - this.getHeight()));
    }
}
