package com.brivofen;

import unnamed.Renderable;

/**
 * The scene's depth-sorted items. A slot indexes items and is never 0; order lists the count
 * registered slots in drawing order, depths their depths.
 */
final class SpriteList {
    int count = 0;
    /**
     * Slot 0 is never handed out, leaving 41 usable slots to match order and depths.
     */
    Renderable[] items = new Renderable[42];
    short[] order = new short[41];
    short[] depths = new short[41];
    short swap;

    short register(Renderable item) {
        for (short slot = 1; slot < items.length; slot++) {
            if (items[slot] == null) {
                items[slot] = item;
                order[count++] = slot;
                return slot;
            }
        }
        // 0 means the list is full; unregister ignores 0.
        return 0;
    }

    void unregister(int slot) {
        if (slot == 0) {
            return;
        }
        items[slot] = null;
        for (int i = 0; i < count; i++) {
            if (order[i] == slot) {
                count--;
                // Shifting both arrays together keeps each depth beside its slot.
                for (int k = i; k < count; k++) {
                    order[k] = order[k + 1];
                    depths[k] = depths[k + 1];
                }
                return;
            }
        }
    }
}
