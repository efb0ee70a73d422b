/*
 * Moves LEFT twice from the first carousel item to reach the more-games item, fires, then waits
 * until the emulator's message log holds the platform request. After that the MIDlet must have
 * quit and the game view must have stopped running and dropped its menu.
 */
package com.brivofen;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** More games (item 5): the MIDlet ends and asks the platform for the translator's page. */
public class MoreGamesTest {
    @Test
    public void moreGamesEndsAskingForThePage() throws Exception {
        final Vector messages = Emulator.messages();
        Emulator.startToTitle(-7);
        Emulator.pressAction(Emulator.LEFT);
        Emulator.pressAction(Emulator.LEFT);
        Emulator.pressAction(Emulator.FIRE);
        Emulator.waitFor("the platform request", new Emulator.Condition() {
            public boolean holds() {
                // The whole log is searched as one string, so the request may appear anywhere in
                // it.
                return messages.toString().indexOf("http://localhost/games") >= 0;
            }
        });
        assertTrue(Midlet.instance.quit);
        assertTrue(!GameView.running && GameView.mainMenu == null);
    }
}
