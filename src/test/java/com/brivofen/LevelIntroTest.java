/*
 * Stores level 5 as reached through Board, picks it on the grid and checks that the level opens
 * paused behind the intro panel with its label and first page set. The particles' angle array is
 * held by reference, so its first entry can be watched: it must stay fixed while paused and change
 * once a key press starts play, with two rings in use.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Ui;

/** Levels 2-12 open paused behind the intro panel; level 5's particle rings turn in play. */
public class LevelIntroTest {
    @Test
    public void introPanelThenPlayWithTurningParticles() throws Exception {
        Emulator.startToTitle(-7);
        unnamed.Board.getInstance().setLevel(5);
        Emulator.openItem(0);
        // Four RIGHT presses move the grid cursor from cell 0 to cell 4, the cell for level 5.
        for (int i = 0; i < 4; i++) {
            Emulator.pressAction(Emulator.RIGHT);
        }
        Emulator.pressAction(Emulator.FIRE);
        Emulator.waitFor("the level intro", new Emulator.Condition() {
            public boolean holds() {
                return GameState.dialog != null && GameState.dialog.state == 44 && Ui.panelState == 1;
            }
        });
        assertTrue(GameState.paused);
        assertEquals(5, GameState.level);
        Emulator.frames(2);
        // The label on the menu screen carries the level number 5.
        assertEquals("<5 этап>", Emulator.get(MenuScreen.class, "levelLabel"));
        Emulator.pressAction(Emulator.UP);
        // UP on the first page keeps the page at 1 instead of going below it.
        assertEquals(1, Ui.page);
        // The array is not copied, so later reads of angle[0] see what the particles write.
        int[] angle = (int[]) Emulator.get(GameState.particles, "angle");
        int before = angle[0];
        Emulator.frames(5);
        assertEquals(before, angle[0]); // paused: the rings stand still
        Emulator.press(-7);
        Emulator.waitFor("play", new Emulator.Condition() {
            public boolean holds() {
                return !GameState.paused;
            }
        });
        // Level 5 runs two particle rings.
        assertEquals(2, ((Integer) Emulator.get(GameState.particles, "rings")).intValue());
        Emulator.frames(5);
        assertTrue(angle[0] != before);
    }
}
