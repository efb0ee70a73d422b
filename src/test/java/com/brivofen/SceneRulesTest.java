package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the cutting rests on: loops of the ground mark become holes (TrailRenderer and
 * HudLayout), what a hole and a live mark do to an enemy box, how holes age, and enemy pushes.
 */
public class SceneRulesTest {
    private Player skater;
    private HudLayout ice;

    @BeforeClass
    public static void device() throws Exception {
        // The splash never advances, so the tests build their own Player and HudLayout.
        Emulator.start(); // waits at the splash: the scene's statics stay the test's own
    }

    @Before
    public void ice() {
        skater = new Player(true);
        skater.currentTick = 1;
        ice = new HudLayout();
        // Updates count only in play.
        GameState.paused = false;
    }

    /** Skates the ground mark through the points. */
    private void mark(int[][] points) {
        // The start is set only when the ring is empty, so later calls continue the existing mark.
        if (Player.groundLayer.lastIndex() == 0) {
            skater.setStart(points[0][0], points[0][1]);
        }
        for (int i = 1; i < points.length; i++) {
            // Each segment is passed newest point first, then the previous one.
            Player.groundLayer.addSegment((short) points[i][0], (short) points[i][1], (short) points[i - 1][0], (short) points[i - 1][1]);
        }
    }

    /**
     * Counts the non-null slots of holeX.
     */
    private int holes() throws Exception {
        Object[] holeX = (Object[]) Emulator.get(ice, "holeX");
        int n = 0;
        for (int i = 0; i < holeX.length; i++) {
            if (holeX[i] != null) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aClosedLoopCutsAHoleThatSwallowsTheBoxInside() throws Exception {
        // A 100 by 100 square, closed by skating past its start across the top edge to (100, 90).
        mark(new int[][] { { 100, 100 }, { 200, 100 }, { 200, 200 }, { 100, 200 }, { 100, 90 } });
        assertEquals(1, holes());
        int hit = ice.hitTest(140, 140, 20, 20);
        // Results 5 to 8 mean the box was swallowed; 0 means nothing touched it.
        assertTrue("kill result " + hit, hit >= 5 && hit <= 8);
        assertEquals(0, ice.hitTest(400, 400, 20, 20));
    }

    @Test
    public void aTooSmallLoopCutsNothing() throws Exception {
        // A 10 by 10 loop is below the smallest hole.
        mark(new int[][] { { 100, 100 }, { 110, 100 }, { 110, 110 }, { 100, 110 }, { 100, 95 } });
        assertEquals(0, holes());
        // Below 5 means the box was not swallowed.
        assertTrue(ice.hitTest(102, 102, 6, 6) < 5);
    }

    @Test
    public void theSamplesOfALoopCloseNoSecondOne() throws Exception {
        mark(new int[][] { { 100, 100 }, { 200, 100 }, { 200, 200 }, { 100, 200 }, { 100, 90 } });
        assertEquals(1, holes());
        // back over the loop's own top edge and down through it: only its samples are met
        mark(new int[][] { { 100, 90 }, { 150, 90 }, { 150, 150 } });
        assertEquals(1, holes());
    }

    @Test
    public void aFullMarkRingDrawsNoLineFromItsNewestPointToItsOldest() {
        // 250 one-pixel moves at one tick, more than the 200 the ring keeps: right, then down
        int[][] points = new int[251][];
        for (int i = 0; i <= 250; i++) {
            // Points 0 to 125 run right from (10, 10) to (135, 10); the rest run down to (135,
            // 135).
            points[i] = i <= 125 ? new int[] { 10 + i, 10 } : new int[] { 135, 10 + i - 125 };
        }
        mark(points);
        Image image = Image.createImage(200, 200);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 200, 200);
        Player.groundLayer.render(g, 0, 0);
        int[] pixel = new int[1];
        // (135, 100) lies on the newest, vertical leg.
        image.getRGB(pixel, 0, 1, 135, 100, 1, 1);
        assertTrue("the newest part is drawn", (pixel[0] & 0xFFFFFF) != 0);
        // the line from the newest point (135, 135) to the oldest one kept (61, 10) crosses y = 72
        int[] row = new int[200];
        image.getRGB(row, 0, 200, 0, 72, 200, 1);
        // Only x below 135 is checked, because x = 135 is the vertical leg itself.
        for (int x = 0; x < 135; x++) {
            assertEquals("pixel " + x, 0, row[x] & 0xFFFFFF);
        }
    }

    @Test
    public void aBoxTouchingALiveMarkBouncesAwayFromIt() {
        // A horizontal mark at y 100. A box at y 98 with height 10 has its centre at 103, below
        // the mark; one at y 93 has its centre at 98, above it.
        mark(new int[][] { { 100, 100 }, { 200, 100 } });
        // a box whose centre is below the mark is sent down (1 or 2), one above it up (3 or 4)
        int below = ice.hitTest(140, 98, 20, 10);
        assertTrue("below " + below, below == 1 || below == 2);
        int above = ice.hitTest(140, 93, 20, 10);
        assertTrue("above " + above, above == 3 || above == 4);
        skater.currentTick = 200; // the mark has faded
        assertEquals(0, ice.hitTest(140, 98, 20, 10));
    }

    @Test
    public void holesSwallowOnlyWhileFreshAndFreezeOver() throws Exception {
        mark(new int[][] { { 100, 100 }, { 200, 100 }, { 200, 200 }, { 100, 200 }, { 100, 90 } });
        // Running past FRESH updates leaves a hole that no longer swallows; FREEZE more updates
        // remove it.
        for (int i = 0; i <= HudLayout.FRESH; i++) {
            ice.update();
        }
        assertTrue(ice.hitTest(140, 140, 20, 20) < 5);
        for (int i = 0; i < HudLayout.FREEZE; i++) {
            ice.update();
        }
        assertEquals(0, holes());
    }

    @Test
    public void sideEnemiesPushAwayFromTheirCentreLine() throws Exception {
        EnemyManager enemies = new EnemyManager();
        Emulator.set(enemies, "player", skater);
        java.lang.reflect.Method aim = EnemyManager.class.getDeclaredMethod("aimAtPlayer", new Class[] { int.class });
        aim.setAccessible(true);
        int i = enemies.spawn(7, 100, 100); // centre (135, 134), walking right
        skater.x = 60;
        skater.y = 150; // left of it and below its centre line
        aim.invoke(enemies, new Object[] { new Integer(i) });
        // dirX is -6, toward the skater on the left. dirY is 2 (down) because the skater is below
        // the centre line.
        assertEquals(-6, ((Integer) Emulator.get(enemies, "dirX")).intValue());
        assertEquals(2, ((Integer) Emulator.get(enemies, "dirY")).intValue());
        skater.y = 120; // above it
        aim.invoke(enemies, new Object[] { new Integer(i) });
        assertEquals(-2, ((Integer) Emulator.get(enemies, "dirY")).intValue());
    }

    @Test
    public void propEffectsRunOutOnlyInPlay() {
        GameState.stage = new TileMap();
        GameState.stage.load((byte) 2);
        skater.setStart(300, 300);
        skater.useProp(79);
        skater.useProp(123);
        skater.useProp(145);
        GameState.paused = true;
        // Paused updates do not count the effects down.
        for (int i = 0; i < Player.PROP_FRAMES; i++) {
            skater.update(1, 0L, i);
        }
        assertTrue(Player.invincible && skater.stopped && skater.speedFrames > 0);
        GameState.paused = false;
        // PROP_FRAMES - 1 play updates leave all three effects on; the next one ends them
        // together.
        for (int i = 0; i < Player.PROP_FRAMES - 1; i++) {
            skater.update(1, 0L, i);
        }
        assertTrue(Player.invincible && skater.stopped && skater.speedFrames > 0);
        skater.update(1, 0L, 0);
        assertTrue(!Player.invincible && !skater.stopped && skater.speedFrames == 0);
        // The stage is static, so it is reset for other tests.
        GameState.stage = null;
    }
}
