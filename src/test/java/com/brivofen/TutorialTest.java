/*
 * Runs level 1's tutorial from start to clear by watching DemoScreen's static flags: the page
 * shown, whether the tutorial overlay is active and whether the self-playing demo is running.
 * Pages 0 and 2 appear on timers of more than 2 and 5 seconds, and page 2 opens the props panel,
 * where fire is ignored. Page 3 starts the demo run, which must show movement keys without
 * scoring; page 4 offers a replay with key 1 and practice with fire. Marking the parked enemy
 * dying clears the level through page 5.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.Ui;

/** Level 1's tutorial: timed pages, the props page, the self-playing demo, practice and page 5. */
public class TutorialTest {
    /**
     * Blocks until the overlay is active on the given page.
     */
    private static void waitForPage(final int page) throws Exception {
        Emulator.waitFor("tutorial page " + page, new Emulator.Condition() {
            public boolean holds() {
                return DemoScreen.demoActive && DemoScreen.page == page;
            }
        });
    }

    /** Fire until the page has moved on (multi-page texts turn first). */
    private static void next(int page) throws Exception {
        // The cap of five presses keeps a page that never changes from looping forever; the
        // caller's checks then fail instead.
        for (int i = 0; i < 5 && DemoScreen.demoActive && DemoScreen.page == page; i++) {
            Emulator.pressAction(Emulator.FIRE);
        }
    }

    private static void waitForDemoEnd() throws Exception {
        Emulator.waitFor("the demo run to end", new Emulator.Condition() {
            public boolean holds() {
                // A run has ended once the demo is not running and the overlay is active on page
                // 4.
                return !DemoScreen.demoRunning && DemoScreen.demoActive && DemoScreen.page == 4;
            }
        });
    }

    @Test
    public void tutorialPagesDemoPracticeAndClear() throws Exception {
        Emulator.startLevel(1);
        long start = System.currentTimeMillis();
        assertFalse(GameState.paused);
        waitForPage(0);
        // Page 0 shows only after more than 2 s of play.
        assertTrue(System.currentTimeMillis() - start > 2000);
        next(0);
        assertEquals(1, DemoScreen.page);
        next(1);
        // After page 1 the overlay closes until page 2's timer fires.
        assertFalse(DemoScreen.demoActive);
        start = System.currentTimeMillis();
        waitForPage(2);
        // Page 2 waits more than 5 s.
        assertTrue(System.currentTimeMillis() - start > 5000);
        next(2);
        // Page 2 opens the props panel at dialog state 120 and pauses play.
        assertEquals(120, GameState.dialog.state);
        assertTrue(GameState.paused);
        Emulator.waitFor("the props panel", new Emulator.Condition() {
            public boolean holds() {
                return Ui.panelState == 1;
            }
        });
        int hearts = unnamed.Store.getInstance().getHeartCount();
        Emulator.pressAction(Emulator.FIRE); // only up, down and back act here
        Emulator.frames(5);
        assertEquals(120, GameState.dialog.state);
        // Fire neither closes the panel nor spends a heart here.
        assertEquals(hearts, unnamed.Store.getInstance().getHeartCount());
        Emulator.pressAction(Emulator.DOWN);
        // Leaving the panel brings page 3.
        Emulator.press(-7);
        waitForPage(3);

        // The score is noted so the demo run can be shown to add nothing to it.
        int score = Player.score;
        next(3);
        assertTrue(DemoScreen.demoRunning);
        boolean pressed = false;
        long end = System.currentTimeMillis() + 30000;
        // Polls every 20 ms for at most 30 s, noting whether any movement flag was set during the
        // run.
        while (DemoScreen.demoRunning && System.currentTimeMillis() < end) {
            Player p = GameState.player;
            pressed |= p.moveUp || p.moveDown || p.moveLeft || p.moveRight;
            Thread.sleep(20);
        }
        waitForDemoEnd();
        assertTrue("the key cross showed keys", pressed);
        assertEquals(score, Player.score);

        // key 1 replays it; the run ends from another start too
        Emulator.press(Canvas.KEY_NUM1);
        assertTrue(DemoScreen.demoRunning);
        // Moving the skater mid-run checks that the run still reaches its end from another
        // position.
        GameState.player.x = 520;
        GameState.player.y = 560;
        waitForDemoEnd();

        next(4); // practice with the parked enemy brought in
        assertFalse(DemoScreen.demoActive);
        // Practice brings enemy 0 to within 5 pixels of x 270.
        assertEquals(270, GameState.enemies.attrs[0][3], 5);
        Player p = GameState.player;
        Emulator.frames(10); // no key held: the skater stays at its start
        assertFalse(p.moveUp || p.moveDown || p.moveLeft || p.moveRight);
        // With no key held the skater stays at (200, 300).
        assertEquals(200, p.x);
        assertEquals(300, p.y);
        // Key 1 in practice goes back to page 4.
        Emulator.press(Canvas.KEY_NUM1);
        waitForPage(4);
        next(4);
        // The touch at (162, 100) falls on the check icon, which returns to page 4 the same way
        // key 1 does.
        Emulator.view.pointerPressed(92 + 60 + 10, 30 + 60 + 10); // the check icon
        Emulator.view.pointerReleased(92 + 60 + 10, 30 + 60 + 10);
        waitForPage(4);
        next(4);

        // the parked enemy cut: level 1 is clear, page 5, then the level-cleared panel
        EnemyManager enemies = GameState.enemies;
        // Enemy 0 is flagged dying and its last tick is set to the manager's current frame.
        enemies.dying[0] = true;
        ((int[]) Emulator.get(enemies, "lastTick"))[0] = ((Integer) Emulator.get(enemies, "frame")).intValue();
        waitForPage(5);
        next(5);
        Emulator.waitFor("the level-cleared panel", new Emulator.Condition() {
            public boolean holds() {
                // Dialog state 19 with play paused is the level-cleared panel.
                return GameState.dialog.state == 19 && GameState.paused;
            }
        });
    }
}
