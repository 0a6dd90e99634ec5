package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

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

    /** Starts the suite with its start page at the stand-in's path; returns the home screen. */
    static HomeScreen start(String path) throws Exception
    {
        server = GameServer.start(0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        File jad = File.createTempFile("ralrivia", ".jad");
        jad.deleteOnExit();
        try (Writer out = new FileWriter(jad))
        {
            out.write("MIDlet-Name: Ralrivia\nMIDlet-Vendor: Ralrivia\nMIDlet-Version: 1.0.0\n"
                    + "MIDlet-1: Ralrivia, , com.ralrivia.MidletMain\n"
                    + "Start-Page: " + origin + path + "\n");
        }
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(),
                "com.ralrivia.MidletMain"});
        return ((MidletMain) MIDletBridge.getCurrentMIDlet()).home;
    }

    /** What the phone shows, once it is of the given class; fails after two seconds. */
    static Displayable current(Class<?> kind) throws InterruptedException
    {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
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
