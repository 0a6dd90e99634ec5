/*
 * Holds the display text of one item in an option's list.
 */
package unnamed;

public final class Label
{
    public String text;


    public Label(String name, String text)
    {
        this.text = text;
    }
}
