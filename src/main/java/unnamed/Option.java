package unnamed;

import java.util.Vector;

/**
 * One configurable setting inside a Section, used as a text value, a list choice or a check box.
 */
public final class Option
{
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


    public Option(Section group, int order)
    {
        this.group = group;
        this.order = order;
    }
}
