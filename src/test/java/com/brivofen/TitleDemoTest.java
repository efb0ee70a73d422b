/*
 * Watches the demo skater on the title screen through its public fields. Once its frame count
 * passes 50 it must be in demo mode, with a ground layer present and no collision map, and its
 * last reset must be under 9 s old. Moving that reset stamp back by 9 s must make it restart.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The title demo: a skater follows MenuScreen2's script, restarts every 9 s, and cuts nothing. */
public class TitleDemoTest {
    @Test
    public void demoSkaterFollowsTheScriptAndRestarts() throws Exception {
        Emulator.startToTitle(-7);
        final Player demo = GameView.mainMenu.demoPlayer;
        Emulator.waitFor("the script's first turn", new Emulator.Condition() {
            public boolean holds() {
                return demo.frame > 50;
            }
        });
        assertTrue(demo.demoMode);
        assertFalse(Player.groundLayer == null);
        // No collision map exists for the demo, which is why it cuts nothing.
        assertTrue(Player.collision == null);
        long stamp = demo.lastResetMillis;
        assertTrue(System.currentTimeMillis() - stamp < 9000);
        demo.lastResetMillis = stamp - 9000; // nine seconds on
        Emulator.waitFor("a restart", new Emulator.Condition() {
            public boolean holds() {
                // A low frame count with a stamp from the last 2 s shows a new reset after the
                // shift, not the moved-back stamp.
                return demo.frame < 20 && demo.lastResetMillis > System.currentTimeMillis() - 2000;
            }
        });
        // The restarted skater is within 40 pixels of x 232.
        assertEquals(232, demo.x, 40);
    }
}
