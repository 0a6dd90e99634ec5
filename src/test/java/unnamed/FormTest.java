/*
 * Drives the running suite through Phone: presses targets by href or by name=value, types into the
 * text editor, picks from the list chooser, sends the form and reads the words of the page that
 * comes back; both tests share one home screen and call init first, so each starts on the start
 * page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class FormTest
{
    static HomeScreen home;

    @BeforeClass
    public static void startSuite() throws Exception
    {
        home = Phone.start("/index.php");
    }

    @Test
    public void filledInFormIsSent() throws Exception
    {
        home.init();
        // The field's value starts empty, so its key is "nick="; after Done it holds the typed
        // text.
        edit("nick=", "Иван Грозный", "doneCommand");
        Phone.press("act=");
        ListForm list = (ListForm) Phone.current(ListForm.class);
        list.setSelectedIndex(2, true);
        list.commandAction(List.SELECT_COMMAND, list);
        Phone.current(HomeScreen.class);
        Phone.press("look=on");
        Phone.press("go=south");
        // The submit button has no name, so its key prints a null label; submit skips options
        // without a label, which is why no null pair comes back.
        Phone.press("null=Действие");
        assertEquals("g.php", home.getTitle());
        // The act list sends the label at index 2 rather than a value; look is a check box whose
        // value defaults to on; sid and pass go out untouched.
        assertEquals("sid=42 nick=Иван Грозный pass=секрет act=Журнал look=on go=south ", Phone.words());
    }

    @Test
    public void editorsKeepOrClearTheValueAndTheNextPageHasNoControls() throws Exception
    {
        home.init();
        edit("nick=", "x", "doneCommand");
        // Cancel keeps x, so the key is still nick=x; the next Done with empty text clears it,
        // giving "nick=" below.
        edit("nick=x", "y", "cancelCommand");
        edit("nick=x", "", "doneCommand");
        for (int i = 0; i < 2; i++)
        {
            Phone.press("act=");
            ListForm list = (ListForm) Phone.current(ListForm.class);
            assertEquals(3, list.size());
            list.commandAction(command(list, "cancelCommand"), list);
            Phone.current(HomeScreen.class);
        }
        Phone.press("null=Действие");
        assertEquals("sid=42 nick= pass=секрет act=Действие go=north ", Phone.words());
        // The page shown after sending must hold no span that shows a control.
        for (int i = 0; i < home.lines.size(); i++)
        {
            Chunk line = (Chunk) home.lines.elementAt(i);
            for (int j = 0; j < line.size(); j++)
            {
                assertNull(((Span) line.get(j)).option);
            }
        }
    }

    // Opens the text field with this name=value, types text and leaves by the named command
    static void edit(String field, String text, String leave) throws Exception
    {
        Phone.press(field);
        EditForm editor = (EditForm) Phone.current(EditForm.class);
        editor.textField.setString(text);
        editor.commandAction(command(editor, leave), editor);
        Phone.current(HomeScreen.class);
    }

    /**
     * Reads a private Command field by name, so a test can fire it through commandAction.
     */
    static Command command(Object form, String name) throws Exception
    {
        Field field = form.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Command) field.get(form);
    }
}
