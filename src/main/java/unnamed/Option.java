package unnamed;

import java.util.Vector;

/**
 * One configurable setting inside a Section, used as a text value, a list choice or a check box.
 */
public final class Option
{
    // Kinds of control, as the type of an <input>, and LIST for a <select>
    public static final int TEXT     = 0;
    public static final int PASSWORD = 1;
    public static final int CHECKBOX = 2;
    public static final int RADIO    = 3;
    public static final int SUBMIT   = 4;
    public static final int HIDDEN   = 5;
    public static final int LIST     = 6;

    public Section    group;            // The parent group

    public String     label;            // Label for display
    public String     value;            // In case it's a text field
    public Vector     children;         // Maybe a list of labels
    /**
     * Index into children as set by ListForm; -1 when nothing was selected.
     */
    public int        selection;        // Index of the selection
    public int        order;            // Index within group
    public boolean    selected = false; // A check-box or radio selection
    public int        kind;             // One of the kinds above
    public int        size;             // Longest text of a field, 0 when not given


    public Option(Section group, int order)
    {
        this.group = group;
        this.order = order;
    }
}
