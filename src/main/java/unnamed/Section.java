/*
 * Groups Option objects under the action URL they are sent to, in insertion order; getOption
 * casts, so the vector must hold only Option objects.
 */
package unnamed;

import java.util.Vector;

//Aggregation of options
public final class Section
{
    public String  action;          // URL the options are sent to
    public Vector  options = new Vector();
    public int     level = 0;


    public final void addOption(Option option)
    {
        this.options.addElement(option);
    }


    public final int optionCount()
    {
        return this.options.size();
    }


    public final Option getOption(int position)
    {
        return (Option) this.options.elementAt(position);
    }
}
