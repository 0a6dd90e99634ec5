/*
 * Implicit choice list over the Label children of an Option. populate must run before the list is
 * shown: it clears the items, remembers the option and appends each Label's text. Picking an item
 * or pressing Done stores the chosen index in the option's selection and returns to the home
 * screen; Cancel leaves the selection unchanged.
 */
package unnamed;

import com.ralrivia.MidletMain;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ListForm extends List implements CommandListener {
    public    MidletMain  midlet;
    public    Option      entry;

    private Command cancelCommand  = new Command("Cancel", Command.CANCEL, 1);
    private Command doneCommand    = new Command("Done", Command.OK, 1);


    public ListForm(String title, MidletMain midlet)
    {
        super(title, List.IMPLICIT);
        this.midlet = midlet;

        this.setCommandListener(this);

        this.addCommand(this.cancelCommand);
        this.addCommand(this.doneCommand);
    }


    /**
     * Replaces the items with the entry's labels; children must hold Label objects.
     */
    public final void populate(Option entry)
    {
        Label  item;
        int    i;

        this.deleteAll();
        this.entry = entry;
        if (this.entry.children != null) {
            // i runs from 1 to size and reads i - 1, so it covers positions 0 to size-1; null
            // children leave the list empty.
            for (i = 1; i <= this.entry.children.size(); i++)
            {
                item = (Label) this.entry.children.elementAt(i - 1);
                this.append(item.text,null);
            }
        }
    }


    public final void commandAction(Command c, Displayable d) {
        if (c == this.cancelCommand) {
            Display.getDisplay(midlet).setCurrent(midlet.home);
        }
        else if (c == this.doneCommand || c == List.SELECT_COMMAND) {
            this.entry.selection = this.getSelectedIndex();
            this.commit();
        }
    }


    private void commit() {
        // On an empty list getSelectedIndex returns -1, and that value is what gets stored.
        this.entry.selection = this.getSelectedIndex();
        Display.getDisplay(midlet).setCurrent(this.midlet.home);
    }
}
