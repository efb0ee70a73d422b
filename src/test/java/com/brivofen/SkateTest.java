package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Arrows steer a gliding skater that stays on the rink, stops at obstacles, and the view follows. */
public class SkateTest {
    @Test
    public void skaterGlidesStaysOnTheRinkAndStopsAtObstacles() throws Exception {
        Emulator.startLevel(4); // obstacle tiles at columns and rows 4 and 9
        final Player skater = GameState.player;
        int startX = skater.x;
        int marks = Player.groundLayer.lastIndex();
        Emulator.view.keyPressed(Emulator.key(Emulator.RIGHT));
        Emulator.frames(10);
        Emulator.view.keyReleased(Emulator.key(Emulator.RIGHT));
        int released = skater.x;
        assertTrue(released > startX);
        Emulator.frames(5);
        // The velocity carries on after the key is released.
        assertTrue("glides on", skater.x > released);
        // Both layers gain marks as the skater moves.
        assertTrue(Player.groundLayer.lastIndex() != marks);
        assertTrue(Player.effectLayer.lastIndex() != marks);
        // The view keeps the skater's centre 120 px from its left edge.
        assertEquals(skater.centerX - 120, GameState.stage.offsetX);

        // from above the obstacle at tile (4, 4), skate down into it
        skater.velocityX = skater.velocityY = 0;
        // Tiles are 50 px: x 225 is in column 4, and y 160 is in row 3.
        skater.x = 4 * 50 + 25;
        skater.y = 3 * 50 + 10;
        Emulator.view.keyPressed(Emulator.key(Emulator.DOWN));
        Emulator.frames(40);
        // The skater stops before y 200, the top of row 4.
        assertTrue("stopped at " + skater.y, skater.y < 4 * 50);
        Emulator.view.keyReleased(Emulator.key(Emulator.DOWN));

        // and left into the rink's edge
        skater.x = 100;
        skater.y = 400;
        Emulator.view.keyPressed(Emulator.key(Emulator.LEFT));
        Emulator.frames(40);
        Emulator.view.keyReleased(Emulator.key(Emulator.LEFT));
        // The rink's left edge holds x at 8.
        assertEquals(8, skater.x);
    }
}
