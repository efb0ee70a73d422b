/*
 * Walks the pause menu of level 2 row by row: resume, a sound toggle, help pages and exit. The
 * exit row first asks for confirmation in dialog state 121; confirming opens the name entry, where
 * letters are chosen and deleted before the 2500 score is stored in Ratings. The test ends back on
 * the title carousel with play unpaused and the title's rating strings showing the new score.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Ratings;
import unnamed.Ui;

/** The pause menu: resume, sound, help, and exit through the name entry into the ratings. */
public class PauseMenuTest {
    @Test
    public void pauseMenuRowsThenExitWithAHighScore() throws Exception {
        Emulator.startLevel(2);
        Emulator.press(-7);
        assertTrue(GameState.paused);
        Emulator.waitForPanel(15);
        Emulator.pressAction(Emulator.FIRE); // resume
        Emulator.waitFor("play", new Emulator.Condition() {
            public boolean holds() {
                return !GameState.paused;
            }
        });

        // The same key that opened the pause menu opens it again after resuming.
        Emulator.press(-7);
        Emulator.waitForPanel(15);
        Emulator.pressAction(Emulator.DOWN);
        Emulator.pressAction(Emulator.FIRE); // sound off, at once
        assertEquals(0, MenuState.volume);
        // A second press on the same row turns sound back on at volume 4.
        Emulator.pressAction(Emulator.FIRE);
        assertEquals(4, MenuState.volume);

        Emulator.pressAction(Emulator.DOWN);
        Emulator.pressAction(Emulator.FIRE); // help
        Emulator.waitForPanel(2);
        Emulator.waitFor("the help pages", new Emulator.Condition() {
            public boolean holds() {
                return Ui.pageCount > 1;
            }
        });
        Emulator.pressAction(Emulator.RIGHT);
        // RIGHT turns the help text from page 1 to page 2.
        assertEquals(2, Ui.page);
        Emulator.press(-7);
        // Leaving help returns to the pause menu, with the game still paused.
        Emulator.waitForPanel(15);
        assertTrue(GameState.paused);

        Player.score = 2500;
        Emulator.pressAction(Emulator.DOWN);
        Emulator.pressAction(Emulator.FIRE); // exit
        // Exit asks for confirmation before leaving.
        assertEquals(121, GameState.dialog.state);
        Emulator.press(-6);
        Emulator.waitForPanel(43);
        Emulator.pressAction(Emulator.FIRE); // a
        Emulator.pressAction(Emulator.RIGHT);
        Emulator.pressAction(Emulator.FIRE); // b
        Emulator.press(-7); // delete b
        Emulator.press(-6); // done
        // The entered name is b's deletion away from "ab", so only "a" remains; it is trimmed
        // before comparing, and no NUL characters may remain in it.
        assertEquals("a", Ratings.getInstance().getNames()[1].trim());
        assertEquals(-1, Ratings.getInstance().getNames()[1].indexOf('\0'));
        assertEquals(2500, Ratings.getInstance().getScores()[1]);
        // With 2500 at index 1 and 2000 at index 2, the list stays in falling score order.
        assertEquals(2000, Ratings.getInstance().getScores()[2]);
        Emulator.press(-7);
        Emulator.press(-6);
        Emulator.waitForMenu(-3);
        assertFalse(GameState.paused);
        // The title menu rebuilds its rating strings, so the saved score shows there too.
        assertEquals("2500", ((String[]) Emulator.get(GameView.mainMenu, "ratingScores"))[1]);
    }
}
