/*
 * Checks that starting the phone at a missing page shows an alert titled with the full URL and
 * carrying the HTTP status.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class StartFailureTest
{
    @Test
    public void missingStartPageShowsTheAlert() throws Exception
    {
        HomeScreen home = Phone.start("/gone.php");
        Alert alert = (Alert) Phone.current(Alert.class);
        assertEquals(Phone.origin + "/gone.php", alert.getTitle());
        assertEquals("HTTP 404", alert.getString());
        // A failed start leaves no URL recorded on the home screen.
        assertNull(home.url);
    }
}
