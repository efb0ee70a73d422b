package com.brivofen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet the host starts. */
public class Midlet extends MIDlet {
    static Midlet instance;
    /** -1 shown, 2 hidden (paused), 1 leaving. */
    static int appState = -1;
    /** Set to ask for the translator's page when the MIDlet ends. */
    boolean quit = false;
    byte[] xBbt;
    private GameView view = null;

    public Midlet() {
        // Set when the platform constructs the MIDlet, for the other classes to reach it.
        instance = this;
    }

    protected void startApp() {
        // The view is built once; a startApp after a pause shows the same view again.
        if (view == null) {
            xConst();
        }
        xCont();
    }

    /** The platform's pause hides the game as hideNotify does. */
    protected void pauseApp() {
        if (view != null) {
            view.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    void xConst() {
        view = new GameView();
    }

    void xCont() {
        Display.getDisplay(this).setCurrent(view);
    }

    /** Reached when the GameView loop ends. */
    void exit() {
        appState = 1;
        view.disposeAll();
        if (quit) {
            try {
                // Opens the URL in the "Translator-Page" application property; a failure is
                // ignored so the MIDlet still ends.
                platformRequest(getAppProperty("Translator-Page"));
            } catch (Exception e) {
            }
        }
        destroyApp(true);
        notifyDestroyed();
    }
}
