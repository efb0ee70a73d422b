/*
 * Drives the level-selection grid through the emulator and reads the main menu's private fields by
 * reflection to check it. It first checks which cells a fresh save opens, then stores level 3
 * through Board, drops Board's cached instance so the next grid opening rebuilds it, and walks the
 * cursor with arrow actions and number keys. Fire on a locked cell must change nothing, while fire
 * on an open cell loads that level.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Board;
import unnamed.Ui;

/** The level grid: open and locked cells, the cursor, and starting the level chosen. */
public class LevelGridTest {
    /**
     * Reflection is needed because the cursor field is private; the boxed Integer is unwrapped to
     * a plain int.
     */
    private static int cursor() throws Exception {
        return ((Integer) Emulator.get(GameView.mainMenu, "cursorIndex")).intValue();
    }

    @Test
    public void gridShowsSavedLevelsAndStartsTheChosenOne() throws Exception {
        Emulator.startToTitle(-7);
        Emulator.openItem(0);
        int[] cells = (int[]) Emulator.get(GameView.mainMenu, "cellValues");
        // A fresh save opens only the first cell: cell 0 reads 1, cell 1 reads 0.
        assertEquals(1, cells[0]);
        assertEquals(0, cells[1]);
        Emulator.press(-7);
        Emulator.waitForMenu(-3);

        // level 3 opened by play, then the MIDlet restarted: the board is read back from the RecordStore
        Board.getInstance().setLevel(3);
        // With the cached instance gone, Board.getInstance must build a new one on the next
        // access, so the grid shows what was stored rather than what was held in memory.
        Emulator.set(Board.class, "instance", null);
        Emulator.openItem(0);
        cells = (int[]) Emulator.get(GameView.mainMenu, "cellValues");
        assertEquals(1, cells[2]);

        Emulator.pressAction(Emulator.UP);
        Emulator.pressAction(Emulator.LEFT);
        // UP and LEFT from the top-left cell leave the cursor at 0.
        assertEquals(0, cursor());
        Emulator.press(javax.microedition.lcdui.Canvas.KEY_NUM8);
        Emulator.press(javax.microedition.lcdui.Canvas.KEY_NUM6);
        assertEquals(4, cursor());
        for (int i = 0; i < 5; i++) {
            Emulator.pressAction(Emulator.DOWN);
        }
        // Five DOWN presses take the cursor from 4 to 10.
        assertEquals(10, cursor());
        Emulator.pressAction(Emulator.RIGHT);
        Emulator.pressAction(Emulator.RIGHT);
        // The second RIGHT leaves the cursor at 11.
        assertEquals(11, cursor());
        Emulator.pressAction(Emulator.FIRE); // locked
        // Input is still accepted and the menu state stays 0, so the press opened nothing.
        assertTrue(Ui.acceptInput);
        assertEquals(0, Emulator.menuState());

        Emulator.press(javax.microedition.lcdui.Canvas.KEY_NUM2);
        Emulator.press(javax.microedition.lcdui.Canvas.KEY_NUM2);
        Emulator.press(javax.microedition.lcdui.Canvas.KEY_NUM2);
        Emulator.press(javax.microedition.lcdui.Canvas.KEY_NUM4);
        // Three presses of 2 and one of 4 bring the cursor from 11 to 1.
        assertEquals(1, cursor());
        Emulator.pressAction(Emulator.RIGHT);
        Emulator.pressAction(Emulator.FIRE);
        Emulator.waitFor("level 3 loaded", new Emulator.Condition() {
            public boolean holds() {
                // Dialog state 44 is the same state LevelIntroTest waits on for the intro panel.
                return GameState.stage != null && GameState.player != null && GameState.dialog != null && GameState.dialog.state == 44;
            }
        });
        assertEquals(3, GameState.level);
    }
}
