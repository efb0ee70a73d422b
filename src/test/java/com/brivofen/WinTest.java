/*
 * Starts level 12 in the emulator and, on every poll, marks the enemies that hold the level open
 * as dying until the victory dialog state and open panel appear. It then checks that the game is
 * paused, that the text scrolls, that a trophy image is loaded, and that two key presses lead back
 * to a menu.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Ui;

/** Clearing level 12 opens the victory panel with its scrolling text and trophy; exit confirms. */
public class WinTest {
    @Test
    public void lastLevelClearedShowsVictory() throws Exception {
        Emulator.startLevel(12);
        final EnemyManager enemies = GameState.enemies;
        Emulator.waitFor("victory", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // drop each enemy that keeps the level going, as a cut does
                int[] lastTick = (int[]) Emulator.get(enemies, "lastTick");
                boolean[] active = (boolean[]) Emulator.get(enemies, "active");
                // Slots whose attribute 6 is 3, 4, 5, 9 or 12 are left alone, and slots already
                // dying are skipped so their lastTick is not reset.
                for (int i = 0; i < 41; i++) {
                    int t = enemies.attrs[i][6];
                    if (active[i] && !enemies.dying[i] && t != 3 && t != 4 && t != 5 && t != 9 && t != 12) {
                        enemies.dying[i] = true;
                        lastTick[i] = ((Integer) Emulator.get(enemies, "frame")).intValue();
                    }
                }
                // Polling re-runs the sweep, so enemies that appear later are dropped too.
                return GameState.dialog.state == 119 && Ui.panelState == 1;
            }
        });
        assertTrue(GameState.paused);
        int offset = ((Integer) Emulator.get(GameState.dialog, "scrollOffset")).intValue();
        Emulator.frames(5);
        // Five frames must move the scroll offset.
        assertTrue(((Integer) Emulator.get(GameState.dialog, "scrollOffset")).intValue() != offset);
        assertNotNull(Emulator.get(GameState.dialog, "trophyImage"));
        Player.score = 0;
        Emulator.press(-7);
        assertEquals(121, GameState.dialog.state);
        Emulator.press(-6);
        // The second press must end on menu -3.
        Emulator.waitForMenu(-3);
    }
}
