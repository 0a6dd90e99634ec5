/*
 * Pooled layout record for one drawn piece: its column, row, width and font, the Chunk that owns
 * it, and optional link, icon and Option. obtain takes an object from a static free list linked
 * through nextFree, or constructs one, clears every field and then sets the geometry, font and
 * chunk. recycle pushes the object back onto that list, and both list operations synchronize on
 * the class.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Span
{
    public static final int TEXT   = 0;


    public int       kind;
    public int       column;

    public int       width;

    public String    text;           // The text in the span
    public Font      font;           // The font used to draw

    public Chunk     chunk;

    public int       row;


    public int       spacing = 0;    // Extra spacing generally
    public int       index   = -1;
    public Option    option;         // Points to the option context


    public String    href    = null; // This is the URL
    public Image     icon;

    private static Span    pool;
    private        Span    nextFree;

    private Span()
    {
        this.font = Font.getDefaultFont();
        this.kind = TEXT;
    }


    /**
     * Clears every field a previous user may have set.
     */
    private void reset()
    {
        kind    = TEXT;
        icon    = null;
        chunk   = null;
        text    = null;
        column  = 0;
        width   = 0;
        row     = 0;
        font    = Font.getDefaultFont();
        spacing = 0;
        index   = -1;
        href    = null;
        option  = null;
    }


    // The second argument is not used
    public static Span obtain
        ( int column
        , int spacing
        , int row
        , int width
        , Font font
        , Chunk chunk
        ) {
        Span elt;

        elt = Span.getInstance();
        elt.reset();

        // text, href, icon, option, index and spacing keep their reset values until the caller
        // sets them; font takes the argument even when it is null.
        elt.font    = font;
        elt.row     = row;
        elt.column  = column;
        elt.width   = width;
        elt.chunk   = chunk;

        return elt;
    }


    private static synchronized Span getInstance() {
        Span result;

        if (Span.pool != null) {
            result    = Span.pool;
            Span.pool = result.nextFree;
        }
        else {
            result = new Span();
        }
        return result;
    }


    /**
     * The caller must drop its reference, because the next obtain may hand out this same object
     * after clearing it.
     */
    public static synchronized void recycle(Span elt)
    {
        elt.nextFree = Span.pool;
        Span.pool   = elt;
    }

}
