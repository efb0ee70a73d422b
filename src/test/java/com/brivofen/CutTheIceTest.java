package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Skating a loop round an enemy cuts the ice: it falls through and the score rises by its tier. */
public class CutTheIceTest {
    @Test
    public void loopRoundAnEnemyDropsIt() throws Exception {
        Emulator.startLevel(2);
        final EnemyManager enemies = GameState.enemies;
        // the level's first enemy, a type 1 (tier 1: 50 points), held still for the test
        final int e = 0;
        assertEquals(1, enemies.attrs[e][6]);
        enemies.attrs[e][1] = 0;
        enemies.attrs[e][2] = 0;
        final int cx = enemies.attrs[e][3] + 24, cy = enemies.attrs[e][4] + 31;
        GameState.player.x = cx - 70;
        GameState.player.y = cy - 70;
        final int before = Player.score;
        // A square of side 140 round the enemy, clockwise from the top-left corner where the
        // skater starts, ending mid-top to close the loop.
        Emulator.skateThrough(new int[][] { { cx + 70, cy - 70 }, { cx + 70, cy + 70 }, { cx - 70, cy + 70 }, { cx - 70, cy - 70 }, { cx, cy - 70 } },
                new Emulator.Condition() {
                    public boolean holds() {
                        return enemies.dying[e];
                    }
                });
        Emulator.waitFor("the enemy to fall through", new Emulator.Condition() {
            public boolean holds() {
                return enemies.attrs[e][5] == 0;
            }
        });
        // Exactly one tier-1 award, and the cut does not cost the skater.
        assertEquals(before + 50, Player.score);
        assertTrue(GameState.player.alive);
    }
}
