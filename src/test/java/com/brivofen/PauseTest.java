/*
 * Hides the canvas while the title is shown and checks that the MIDlet's app state becomes 2 and
 * the view's mode becomes 1. In mode 1 an arrow press leaves the carousel frame alone, while fire
 * sets the mode back to 0. After a few frames an arrow moves the same title menu object again.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Hiding the canvas pauses on the translator's screen; a soft key or fire resumes where it was. */
public class PauseTest {
    @Test
    public void hideNotifyPausesAndFireResumes() throws Exception {
        Emulator.startToTitle(-7);
        MenuScreen2 title = GameView.mainMenu;
        Emulator.view.hideNotify();
        assertEquals(2, Midlet.appState);
        assertEquals(1, ((Byte) Emulator.get(GameView.class, "mode")).byteValue());
        Emulator.pressAction(Emulator.RIGHT);
        // The RIGHT press is swallowed while mode is 1: the carousel stays on item 0.
        assertEquals(0, ((Integer) Emulator.get(title, "frameIndex")).intValue());
        Emulator.pressAction(Emulator.FIRE);
        assertEquals(0, ((Byte) Emulator.get(GameView.class, "mode")).byteValue());
        Emulator.frames(3);
        Emulator.pressAction(Emulator.RIGHT);
        assertEquals(1, ((Integer) Emulator.get(title, "frameIndex")).intValue());
        // Resuming keeps the same menu object instead of building a new title.
        assertSame(title, GameView.mainMenu);
    }
}
