package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Ui;

/** Enemies hurt and push the skater, the clock drains; game over offers retry and exit. */
public class HurtAndLoseTest {
    @Test
    public void hurtThenGameOverRetryAndExit() throws Exception {
        // Level 2 opens with the intro panel; the sleep gives time to get into play before the
        // skater is placed.
        Emulator.startLevel(2);
        final Player skater = GameState.player;
        EnemyManager enemies = GameState.enemies;
        // stand on the still type 1 enemy: one life per 20 frames, pushed away each frame
        enemies.attrs[0][1] = enemies.attrs[0][2] = 0;
        Thread.sleep(1500);
        // These offsets from the enemy's stored x (attrs[0][3]) and y (attrs[0][4]) put the skater
        // over it.
        skater.x = enemies.attrs[0][3] + 24;
        skater.y = enemies.attrs[0][4] + 40;
        Emulator.waitFor("a hit", new Emulator.Condition() {
            public boolean holds() {
                return skater.lives < Player.LIVES;
            }
        });
        assertEquals(Player.LIVES - 1, skater.lives);
        // The push shows as a nonzero velocity on either axis.
        assertTrue(skater.velocityX != 0 || skater.velocityY != 0);

        // the clock drains each second; at 0 the game over panel opens
        int health = GameState.health;
        // Forty frames must span at least one clock tick.
        Emulator.frames(40);
        assertTrue(GameState.health < health);
        Player.score = 120;
        // With the clock at 1, the next tick reaches 0 and opens panel 11. The score is set so the
        // retry can be seen to reset it.
        GameState.health = 1;
        Emulator.waitForPanel(11);
        assertTrue(GameState.paused);
        Emulator.pressAction(Emulator.FIRE); // retry
        Emulator.waitFor("the level again", new Emulator.Condition() {
            public boolean holds() {
                return !Player.lost && GameState.dialog.state == 44 && Ui.panelState == 1;
            }
        });
        // Retry restarts the level: the score goes back to 0 and the clock to 200.
        assertEquals(0, Player.score);
        assertEquals(200, GameState.health);
        Emulator.pressAction(Emulator.FIRE);
        Emulator.waitFor("play", new Emulator.Condition() {
            public boolean holds() {
                return !GameState.paused;
            }
        });
        // With one life left, a single hurt() ends the game.
        GameState.player.lives = 1;
        GameState.player.hurt();
        Emulator.waitForPanel(11);
        Emulator.pressAction(Emulator.DOWN);
        Emulator.pressAction(Emulator.FIRE); // exit: confirm first
        // State 121 is the exit confirmation. -7 backs out to panel 11, and -6 confirms, ending at
        // the carousel (-3).
        assertEquals(121, GameState.dialog.state);
        Emulator.press(-7);
        assertEquals(11, GameState.dialog.state);
        Emulator.pressAction(Emulator.FIRE);
        Emulator.press(-6);
        Emulator.waitForMenu(-3);
    }
}
