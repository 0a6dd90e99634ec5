package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.ralrivia.MidletMain;

import stubs.GameServer;

/** Starts the stand-in server and the real MidletMain in MicroEmulator's headless host. */
final class Phone
{
    static HttpServer server;
    static String origin;
    static HomeScreen home;

    /** Starts the suite with its start page at the stand-in's path; returns the home screen. */
    static HomeScreen start(String path) throws Exception
    {
        // Port 0 lets the system pick a free port; origin is built from the port actually bound.
        server = GameServer.start(0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        // The JAD gives the suite its required attributes and the Start-Page that init loads.
        File jad = File.createTempFile("ralrivia", ".jad");
        jad.deleteOnExit();
        try (Writer out = new FileWriter(jad))
        {
            out.write("MIDlet-Name: Ralrivia\nMIDlet-Vendor: Ralrivia\nMIDlet-Version: 1.0.0\n"
                    + "MIDlet-1: Ralrivia, , com.ralrivia.MidletMain\n"
                    + "Start-Page: " + origin + path + "\n");
        }
        // Runs the suite from the system class loader, so the MidletMain it starts is the same
        // class the cast below names.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(),
                "com.ralrivia.MidletMain"});
        home = ((MidletMain) MIDletBridge.getCurrentMIDlet()).home;
        return home;
    }

    /** Moves the focus down to the target with this href, or name=value of its option, and FIREs. */
    static void press(String key)
    {
        // press only moves down. key must name a target at or below the focus, and the focus must
        // not be -1.
        while (!key.equals(name((Span) home.targets.elementAt(home.focus))))
        {
            home.keyPressed(home.getKeyCode(Canvas.DOWN));
        }
        home.keyPressed(home.getKeyCode(Canvas.FIRE));
    }

    static String name(Span target)
    {
        // A control reads as name=value, so a nameless one reads "null=...".
        return target.option == null ? target.href : target.option.label + "=" + target.option.value;
    }

    /** The words of the page shown, each followed by a space; a picture is [picture]. */
    static String words()
    {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < home.lines.size(); i++)
        {
            Chunk line = (Chunk) home.lines.elementAt(i);
            for (int j = 0; j < line.size(); j++)
            {
                Span span = (Span) line.get(j);
                all.append(span.icon != null ? "[picture]" : span.text).append(' ');
            }
        }
        return all.toString();
    }

    /** What the phone shows, once it is of the given class; fails after two seconds. */
    static Displayable current(Class<?> kind) throws InterruptedException
    {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Polls 100 times at 20 ms, two seconds in all, because a screen set with setCurrent shows
        // only some time later.
        for (int i = 0; i < 100 && !kind.isInstance(display.getCurrent()); i++)
        {
            Thread.sleep(20);
        }
        if (!kind.isInstance(display.getCurrent()))
        {
            throw new AssertionError("shown: " + display.getCurrent() + ", not a " + kind.getSimpleName());
        }
        return display.getCurrent();
    }
}
