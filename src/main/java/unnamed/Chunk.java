/*
 * Pooled list of Span objects tagged with a kind, offset and label. obtain takes a chunk from a
 * static free list linked through nextFree, or allocates a new one, then resets it and sets its
 * kind. recycle pushes a chunk back onto that list, and both list operations synchronize on the
 * class.
 */
package unnamed;

import java.util.Vector;

public final class Chunk
{
    public Vector  items;
    public int     kind = 0;
    public int     offset = 0;
    public boolean flag = false;
    public String  label = null;

    private static Chunk   pool;
    private        Chunk   nextFree;


    /**
     * Flag is not cleared here, so a reused chunk keeps its earlier value.
     */
    private void reset()
    {
        this.label   = null;
        this.offset  = 0;
        this.kind    = 0;
        // Each chunk creates its vector once and empties it on reuse rather than allocating
        // another.
        if (this.items == null) {
            this.items = new Vector();
        }
        else {
            this.items.removeAllElements();
        }
    }


    public static Chunk obtain(int kind)
    {
        Chunk elt;

        elt = Chunk.getInstance();
        elt.reset();
        elt.kind = kind;

        return elt;
    }


    private static synchronized Chunk getInstance()
    {
        Chunk result;

        if (Chunk.pool != null) {
            result     = Chunk.pool;
            Chunk.pool = result.nextFree;
        }
        else {
            result = new Chunk();
        }
        return result;
    }


    /**
     * The caller must drop its reference, because the next obtain may return this same object
     * after resetting it.
     */
    public static synchronized void recycle(Chunk elt)
    {
        elt.nextFree = Chunk.pool;
        Chunk.pool   = elt;
    }


    public final void add(Span elt)
    {
        this.items.addElement(elt);
    }


    public final int size()
    {
        return this.items.size();
    }


    public final Object get(int position)
    {
        return this.items.elementAt(position);
    }
}
