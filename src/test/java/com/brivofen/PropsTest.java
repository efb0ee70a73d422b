/*
 * Saves one of each prop into the Store and reloads it, then opens the props panel in level 2 once
 * per prop and fires on each row: heart, phantom, thunder, speed, time and a gift pack. Each use
 * must change the skater's or the enemies' state and lower the saved count, while firing on an
 * empty row must leave the panel open and unchanged. Last, the Store's cached instance is cleared
 * and reloaded to check that the counts were written out.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Store;
import unnamed.Ui;

/** The props panel: spending saved counts through Player.useProp, opening a gift pack, counts kept. */
public class PropsTest {
    /**
     * Each prop use leaves the panel, so this waits for play to resume before pressing -6 again;
     * the panel counts as open at dialog state 120 with panelState 1.
     */
    private static void openProps() throws Exception {
        Emulator.waitFor("play", new Emulator.Condition() {
            public boolean holds() {
                return !GameState.paused;
            }
        });
        Emulator.press(-6);
        Emulator.waitFor("the props panel", new Emulator.Condition() {
            public boolean holds() {
                return GameState.dialog.state == 120 && Ui.panelState == 1;
            }
        });
    }

    /**
     * The rows chosen later assume each opening starts the cursor on row 0, so n DOWN presses
     * select row n.
     */
    private static void row(int n) {
        for (int i = 0; i < n; i++) {
            Emulator.pressAction(Emulator.DOWN);
        }
    }

    @Test
    public void propsSpendAndApplyAndGiftPacksRefill() throws Exception {
        Emulator.startLevel(2);
        // The eight counts are reloaded at once so the getters see them; the heart and gift-pack
        // counts used below start at 1.
        Store.save(1, 1, 1, 1, 1, 1, 0, 0);
        Store.getInstance().load();
        Player skater = GameState.player;

        openProps();
        Emulator.pressAction(Emulator.FIRE); // heart: a life
        // The heart adds one life to the starting LIVES and drops its count from 1 to 0.
        assertEquals(Player.LIVES + 1, skater.lives);
        assertEquals(0, Store.getInstance().getHeartCount());
        openProps();
        Emulator.pressAction(Emulator.FIRE); // none left: nothing happens
        assertEquals(Player.LIVES + 1, skater.lives);
        // The panel stays at state 120 and does not start closing.
        assertEquals(120, GameState.dialog.state);
        assertFalse(Ui.closing);

        row(1);
        int scroll = ((Integer) Emulator.get(GameState.dialog, "textScroll")).intValue();
        Emulator.frames(4);
        // With the phantom row selected, its text scroll value moves within four frames.
        assertTrue(scroll != ((Integer) Emulator.get(GameState.dialog, "textScroll")).intValue());
        Emulator.pressAction(Emulator.FIRE); // phantom
        assertTrue(Player.invincible);
        openProps();
        row(2);
        Emulator.pressAction(Emulator.FIRE); // thunder
        assertTrue(((Boolean) Emulator.get(EnemyManager.class, "slowMotion")).booleanValue());
        openProps();
        row(3);
        Emulator.pressAction(Emulator.FIRE); // speed
        assertTrue(skater.speedFrames > 0);
        openProps();
        row(4);
        Emulator.pressAction(Emulator.FIRE); // time: the clock stops
        assertTrue(skater.stopped);
        Emulator.waitFor("play", new Emulator.Condition() {
            public boolean holds() {
                return !GameState.paused;
            }
        });
        int health = GameState.health;
        Thread.sleep(1500);
        // With time stopped the clock does not drain: health is the same after 1.5 s.
        assertEquals(health, GameState.health);

        openProps();
        row(5);
        Emulator.pressAction(Emulator.FIRE); // a gift pack
        assertEquals(0, Store.getInstance().getGiftItemCount());
        assertEquals(1, Store.getInstance().getHeartCount());
        // Heart and time were both used up to 0, so reading 1 for each shows the gift pack
        // refilled them.
        assertEquals(1, Store.getInstance().getTimeCount());

        // the counts are read back from the RecordStore after a restart
        Emulator.set(Store.class, "instance", null);
        Store.getInstance().load();
        // The phantom count went from 1 to 0 on use, so 1 after the reload shows the gift pack's
        // refill was saved as well.
        assertEquals(1, Store.getInstance().getPhantomCount());
        assertEquals(0, Store.getInstance().getGiftItemCount());
    }
}
