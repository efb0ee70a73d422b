/*
 * Starts the MIDlet and waits for the splash screen's phase 1, the sound prompt. Fire and key 1
 * there must leave the phase unchanged; key -6 answers the prompt and enables sound. The title
 * menu then appears with sound state 1 and the splash inactive.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start and splash: the sound prompt takes only the soft keys, then the title menu appears. */
public class StartTest {
    @Test
    public void splashAsksForSoundThenShowsTheTitle() throws Exception {
        Emulator.start();
        Emulator.waitFor("the sound prompt", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Byte) Emulator.get(SplashScreen.class, "phase")).byteValue() == 1;
            }
        });
        Emulator.pressAction(Emulator.FIRE);
        Emulator.press(javax.microedition.lcdui.Canvas.KEY_NUM1);
        // Five frames give any reaction to fire or key 1 time to show before the phase is checked.
        Emulator.frames(5);
        assertEquals(1, ((Byte) Emulator.get(SplashScreen.class, "phase")).byteValue());
        Emulator.press(-6);
        // Key -6 turns sound on.
        assertTrue(SplashScreen.soundEnabled);
        Emulator.waitFor("the title menu", new Emulator.Condition() {
            public boolean holds() {
                return GameView.mainMenu != null;
            }
        });
        assertEquals(1, MenuState.soundState);
        assertFalse(SplashScreen.active);
    }
}
