/*
 * Puts level 2 in play and sets the score to exactly one gift interval. It checks that the saved
 * gift pack count rises by one and that the scene's notice shows and then goes. It also checks
 * that no second pack follows.
 */
package com.brivofen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Layout;
import unnamed.Store;

/** Each Layout.giftInterval points earn a saved gift pack, with a notice that blinks 60 frames. */
public class GiftPackTest {
    @Test
    public void pointsEarnAGiftPack() throws Exception {
        Emulator.startLevel(2);
        // Reads the scene from GameView's private static field game.
        final Object scene = Emulator.get(GameView.class, "game");
        final int packs = Store.getInstance().getGiftItemCount();
        Player.score = Layout.giftInterval;
        Emulator.waitFor("a gift pack", new Emulator.Condition() {
            public boolean holds() {
                return Store.getInstance().getGiftItemCount() == packs + 1;
            }
        });
        assertTrue(((Boolean) Emulator.get(scene, "showingGift")).booleanValue());
        Emulator.waitFor("the notice to go", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) Emulator.get(scene, "showingGift")).booleanValue();
            }
        });
        // Ten more frames at the same score must neither award another pack nor bring the notice
        // back.
        Emulator.frames(10);
        assertFalse(((Boolean) Emulator.get(scene, "showingGift")).booleanValue());
        assertTrue(Store.getInstance().getGiftItemCount() == packs + 1);
    }
}
