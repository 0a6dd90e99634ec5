package unnamed;

import com.ralrivia.MidletMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * the part of them that fits the screen and follows the link that has the focus.
 */
public final class HomeScreen extends Canvas
{
    // Suite attribute (JAD or manifest) holding the URL of the start page
    public static final String START_PAGE = "Start-Page";

    public MidletMain  midlet;
    public String      url;                   // The page shown
    public Vector      lines = new Vector();  // Its lines, as Chunks of Spans
    public Vector      targets = new Vector();  // First span of each link, in page order
    public int         focus = -1;            // Index of the focused target, -1 for none
    public int         top   = 0;             // Scroll position in pixels

    private Font       plain = Font.getDefaultFont();
    private Font       bold  = Font.getFont(plain.getFace(), Font.STYLE_BOLD, plain.getSize());

    // Layout state: the line being filled, its top, its height and the next free column
    private Chunk      line;
    private int        y;
    private int        height;
    private int        x;
    private Font       font;
    private String     href;                  // URL of the link being laid out
    private boolean    fresh;                 // No span of that link is laid out yet


    public HomeScreen(MidletMain midlet)
    {
        this.midlet = midlet;
    }


    public final void init()
    {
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
            page = new MessageDecoder().expand(new String(this.fetch(target), "UTF-8"));
        }
        catch (Exception e)
        {
            this.midlet.display.setCurrent(new Alert(target, e.getMessage(), null, AlertType.ERROR));
            return;
        }
        this.url = target;
        this.layout(page);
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
                if (conn.getResponseCode() != HttpConnection.HTTP_OK)
                {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                in = conn.openInputStream();
            }
            while ((n = in.read(buf)) != -1)
            {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
        finally
        {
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
        MarkupToken  token  = new MarkupToken();
        StringBuffer title  = null;
        int          pos    = 0;
        int          i;
        int          j;
        String       tag;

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
        this.y      = 0;
        this.height = 0;
        this.font   = this.plain;
        this.newLine();

        while (pos < page.length())
        {
            pos = token.parse(page, pos);
            if (token.type == MarkupToken.TEXT)
            {
                if (title != null)
                {
                    title.append(token.text);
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
                if (title != null)
                {
                    this.setTitle(title.toString());
                }
                title = token.closing ? null : new StringBuffer();
            }
            else if (tag.equals("br") || tag.equals("p"))
            {
                this.newLine();
            }
            else if (tag.equals("b") || tag.equals("strong"))
            {
                this.font = token.closing ? this.plain : this.bold;
            }
            else if (tag.equals("a"))
            {
                if (!token.closing && token.getAttribute("name", true) != null)
                {
                    this.line.label = token.getAttribute("name", true);
                }
                this.href  = token.closing ? null : token.getAttribute("href", true);
                this.fresh = true;
            }
            else if (tag.equals("img") && !token.closing)
            {
                Image icon = this.picture(token.getAttribute("src", true));
                if (icon != null)
                {
                    this.place(icon.getWidth(), icon.getHeight()).icon = icon;
                }
            }
        }
        this.newLine();
    }


    // Lays out each word of a text in the current font
    private void words(String text)
    {
        int  i = 0;
        int  j;

        while (i < text.length())
        {
            for (j = i; j < text.length() && text.charAt(j) > ' '; j++) {}
            if (j > i)
            {
                String word = text.substring(i, j);
                this.place(this.font.stringWidth(word), this.font.getHeight()).text = word;
            }
            i = j + 1;
        }
    }


    // Puts a span of the given size on the current line, or on a new one when it does not fit
    private Span place(int width, int tall)
    {
        Span elt;

        if (this.x > 0 && this.x + width > this.getWidth())
        {
            this.newLine();
        }
        elt = Span.obtain(this.x, 0, this.lines.size() - 1, width, this.font, this.line);
        this.line.add(elt);
        if (this.href != null)
        {
            if (this.fresh)
            {
                this.targets.addElement(elt);
                this.fresh = false;
            }
            elt.href  = this.href;
            elt.index = this.targets.size() - 1;
        }
        this.x += width + this.font.charWidth(' ');
        this.height = Math.max(this.height, tall);
        return elt;
    }


    private void newLine()
    {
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
        if (href.startsWith("http://") || href.startsWith("resource://"))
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
            at  = row.offset - this.top;
            if (at > this.getHeight())
            {
                break;
            }
            for (j = 0; j < row.size(); j++)
            {
                elt = (Span) row.get(j);
                h   = elt.icon != null ? elt.icon.getHeight() : elt.font.getHeight();
                // Links are blue and underlined; the focused one is white on blue.
                g.setColor(elt.href != null ? 0x0000FF : 0);
                if (elt.index == this.focus && elt.index >= 0)
                {
                    g.fillRect(elt.column, at, elt.width, h);
                    g.setColor(0xFFFFFF);
                }
                g.setFont(elt.font);
                if (elt.icon != null)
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


    protected void keyPressed(int keyCode)
    {
        int action = this.getGameAction(keyCode);
        int next   = this.focus + (action == DOWN ? 1 : -1);

        // UP and DOWN move the focus to the next target that way, and scroll where there is none.
        if ((action == UP || action == DOWN) && next >= 0 && next < this.targets.size())
        {
            this.focus = next;
            this.show((Span) this.targets.elementAt(next));
        }
        else if (action == UP || action == DOWN)
        {
            this.scroll(action == DOWN ? this.getHeight() / 2 : -this.getHeight() / 2);
        }
        else if (action == FIRE && this.focus >= 0)
        {
            this.follow(((Span) this.targets.elementAt(this.focus)).href);
        }
        this.repaint();
    }


    // Loads the page a link leads to, or goes to the line named by a "#name" link
    private void follow(String link)
    {
        int   i;
        Chunk row;

        if (!link.startsWith("#"))
        {
            this.load(this.resolve(link));
            return;
        }
        for (i = 0; i < this.lines.size(); i++)
        {
            row = (Chunk) this.lines.elementAt(i);
            if (link.substring(1).equals(row.label))
            {
                this.top = row.offset;
                this.scroll(0);
                return;
            }
        }
    }


    // Scrolls just as far as it takes for a span to be in view
    private void show(Span elt)
    {
        int h = elt.icon != null ? elt.icon.getHeight() : elt.font.getHeight();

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
        this.top = Math.max(0, Math.min(this.top + dy, this.y - this.getHeight()));
    }
}
