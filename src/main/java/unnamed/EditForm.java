/*
 * Text editor form for one Option's value. loadEntry must run before the form is shown. Done
 * copies the field's text into that option's value and returns to the home screen, and Cancel
 * returns without writing anything.
 */
package unnamed;

import com.ralrivia.MidletMain;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class EditForm extends Form implements CommandListener
{
    private MidletMain midlet;
    private Option entry;
    private Command cancelCommand  = new Command(Strings.get("Отмена"),
            Command.CANCEL, 1);

    private Command doneCommand    = new Command(Strings.get("Готово"),
            Command.OK, 1);

    public TextField textField;


    public EditForm(String title, MidletMain midlet)
    {
        super(title);
        this.midlet = midlet;

        this.setCommandListener(this);

        this.addCommand(this.cancelCommand);
        this.addCommand(this.doneCommand);

        // The 160-character limit applies only until loadEntry sets the option's own limit.
        this.textField = new TextField("", "", 160, TextField.ANY);
        this.append(this.textField);
    }


    public final void loadEntry(Option entry, int maxSize)
    {
        this.entry = entry;

        // The limit is set before the text so that setString checks the value against the new
        // size; TextField rejects a maxSize of zero or less, and a value longer than the limit.
        this.textField.setMaxSize(maxSize);
        this.textField.setString(this.entry.value);
    }


    public final void commandAction(Command c, Displayable d)
    {
        if (c == this.cancelCommand)
        {
            Display.getDisplay(midlet).setCurrent(midlet.home);
        }
        else if (c == this.doneCommand) {
            this.save();
        }
    }


    private void save() {
        this.entry.value = textField.getString();
        Display.getDisplay(midlet).setCurrent(midlet.home);
    }
}
