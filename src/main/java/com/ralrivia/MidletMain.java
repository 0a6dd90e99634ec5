/*
 * MIDlet entry point: the constructor binds the device display, and startApp creates the home
 * screen, makes it current and only then calls its init.
 */
package com.ralrivia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.HomeScreen;

public class MidletMain extends MIDlet {

  
  public Display display = null;

  public HomeScreen home;
  public MidletMain( ) {
    display = Display.getDisplay( this );

  }
  public void startApp() throws MIDletStateChangeException {
    home = new HomeScreen(this);
    display.setCurrent(home);
    home.init();
  }
  public void pauseApp() { }
  /**
   * Reports the destroyed state to the application manager.
   */
  public void destroyApp( boolean unconditional) { this.notifyDestroyed(); }
}
