package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The 360x640 build: each touch zone acts as its key, a touch elsewhere does nothing. */
public class TouchTest {
    private static void touch(int x, int y) {
        Emulator.view.pointerPressed(x, y);
        Emulator.view.pointerReleased(x, y);
    }

    private static int item() throws Exception {
        return ((Integer) Emulator.get(GameView.mainMenu, "frameIndex")).intValue();
    }

    @Test
    public void zonesActAsKeys() throws Exception {
        Emulator.startToTitle(-7);
        // The arrow zones lie around the fire zone at (180, 505): right at x 230, left at x 120,
        // up at y 440, down at y 550.
        touch(230, 500); // right
        assertEquals(1, item());
        touch(180, 550); // down
        assertEquals(2, item());
        touch(120, 500); // left
        assertEquals(1, item());
        touch(180, 440); // up
        assertEquals(0, item());
        touch(10, 10); // outside every zone
        touch(300, 200);
        assertEquals(0, item());
        touch(180, 505); // fire: the level grid
        // Input is blocked while the menu changes to the grid (state 0).
        assertFalse(unnamed.Ui.acceptInput);
        Emulator.waitFor("the level grid", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Byte) Emulator.get(GameView.mainMenu, "state")).byteValue() == 0 && unnamed.Ui.acceptInput;
            }
        });
        // The soft key zones lie along y 590: select on the left, back on the right.
        touch(300, 590); // right soft key: back
        Emulator.waitFor("the carousel", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Byte) Emulator.get(GameView.mainMenu, "state")).byteValue() == -3 && unnamed.Ui.acceptInput;
            }
        });
        touch(60, 590); // left soft key: select
        assertFalse(unnamed.Ui.acceptInput);
    }
}
