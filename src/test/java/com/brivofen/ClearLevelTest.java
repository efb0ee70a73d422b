/*
 * Puts level 2 in play, marks all three enemies as dying at once and waits for the cleared panel.
 * It then checks the tallied score and the board's entry at index 2. Finally it moves on to level
 * 3 and checks that the score carries over unchanged.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Board;
import unnamed.Ui;

/** When only harmless types remain the level is done: the time left counts into the score. */
public class ClearLevelTest {
    @Test
    public void clearedLevelTalliesTimeOpensTheNextAndGoesOn() throws Exception {
        Emulator.startLevel(2);
        final EnemyManager enemies = GameState.enemies;
        assertTrue(!enemies.isClear());
        // drop every enemy through the ice as a cut does
        for (int i = 0; i < 3; i++) {
            enemies.dying[i] = true;
            ((int[]) Emulator.get(enemies, "lastTick"))[i] = ((Integer) Emulator.get(enemies, "frame")).intValue();
        }
        Emulator.waitFor("the level cleared panel", new Emulator.Condition() {
            public boolean holds() {
                return GameState.dialog.state == 19 && Ui.panelState == 1;
            }
        });
        final int bonus = GameState.player.bonusStep;
        // Each enemy is counted at 50 points, 150 in all.
        final int kills = 50 + 50 + 50;
        assertTrue(bonus > 0);
        Emulator.waitFor("the tally", new Emulator.Condition() {
            public boolean holds() {
                return GameState.health == 0;
            }
        });
        // The tally adds three bonus steps on top of the 150 kill points.
        assertEquals(kills + 3 * bonus, Player.score);
        assertEquals(1, Board.getInstance().getLevelStates()[2]);
        Emulator.pressAction(Emulator.FIRE); // next level
        Emulator.waitFor("level 3", new Emulator.Condition() {
            public boolean holds() {
                return GameState.level == 3 && GameState.dialog.state == 44 && Ui.panelState == 1;
            }
        });
        assertEquals(kills + 3 * bonus, Player.score);
    }
}
