package com.brivofen;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;
import unnamed.Layout;
import unnamed.Ui;

/**
 * The scene's ice. A loop of the skater's mark becomes a hole, numbered in EnemyManager.marker;
 * a freshly cut hole swallows the enemies inside it, and holes freeze over after a while.
 */
final class HudLayout {
    private static final int MAX_HOLES = 8;
    /** Loops enclosing less than this many square pixels cut nothing. */
    static final int MIN_AREA = 600;
    /** Frames a hole swallows enemies after it is cut. */
    static final int FRESH = 6;
    /** Frames until a hole has frozen over. */
    static final int FREEZE = 150;

    private short[][] holeX = new short[MAX_HOLES][];
    private short[][] holeY = new short[MAX_HOLES][];
    private int[] holeAge = new int[MAX_HOLES];
    private int[][] holeBox = new int[MAX_HOLES][4];
    private boolean loaded;

    HudLayout() {
        Player.collision = this;
    }

    void update() {
        if (GameState.paused) {
            return;
        }
        for (int i = 0; i < MAX_HOLES; i++) {
            // A hole lives through ages 0 to FREEZE and is dropped on the update that takes it to
            // 151.
            if (holeX[i] != null && ++holeAge[i] > FREEZE) {
                holeX[i] = null;
                holeY[i] = null;
            }
        }
    }

    void reset() {
        for (int i = 0; i < MAX_HOLES; i++) {
            holeX[i] = null;
            holeY[i] = null;
        }
    }

    /** Readies the ice for the loaded stage; false when there is no stage to cut. */
    boolean load(byte level) {
        reset();
        loaded = GameState.stage != null && GameState.stage.getPixelWidth() > 0 && GameState.stage.getPixelHeight() > 0;
        return loaded;
    }

    /**
     * New sample tailIndex met older sample cnt: the samples from cnt to tailIndex close a loop.
     * A large enough loop becomes a hole and its samples are marked so they close no second loop.
     */
    boolean collide(int cnt, int tailIndex, boolean near, short[] xs, short[] ys, boolean[] markedA, boolean[] markedB) {
        // Samples from cnt to tailIndex inclusive, wrapping round the ring; with 1024 samples, cnt
        // 1020 and tailIndex 3 give (3 - 1020 + 1024) % 1024 + 1 = 8.
        int n = (tailIndex - cnt + xs.length) % xs.length + 1;
        int area2 = 0;
        for (int k = 0, i = cnt; k < n; k++, i = (i + 1) % xs.length) {
            int next = k == n - 1 ? cnt : (i + 1) % xs.length;
            // Shoelace sum of twice the signed area, with the last sample paired back to cnt to
            // close the outline; the sign follows the winding, hence the abs below.
            area2 += xs[i] * ys[next] - xs[next] * ys[i];
        }
        // Integer halving: an area2 of 1199 gives 599 and cuts nothing.
        if (Math.abs(area2) / 2 < MIN_AREA) {
            return false;
        }
        // Takes the first free slot; when all eight are open, the oldest hole is replaced, and
        // ties keep the lower number.
        int slot = 0;
        for (int i = 1; i < MAX_HOLES; i++) {
            if (holeX[slot] != null && (holeX[i] == null || holeAge[i] > holeAge[slot])) {
                slot = i;
            }
        }
        short[] px = new short[n];
        short[] py = new short[n];
        int[] box = holeBox[slot];
        // The box starts inverted so the first sample sets all four edges.
        box[0] = box[1] = Integer.MAX_VALUE;
        box[2] = box[3] = Integer.MIN_VALUE;
        for (int k = 0, i = cnt; k < n; k++, i = (i + 1) % xs.length) {
            px[k] = xs[i];
            py[k] = ys[i];
            markedA[i] = true;
            markedB[i] = true;
            box[0] = Math.min(box[0], xs[i]);
            box[1] = Math.min(box[1], ys[i]);
            box[2] = Math.max(box[2], xs[i]);
            box[3] = Math.max(box[3], ys[i]);
        }
        holeX[slot] = px;
        holeY[slot] = py;
        holeAge[slot] = 0;
        // The new hole's number.
        EnemyManager.marker = (byte) slot;
        return true;
    }

    /** Even-odd test of the point against hole i's outline. */
    private boolean inside(int i, int x, int y) {
        short[] px = holeX[i], py = holeY[i];
        boolean in = false;
        for (int k = 0, j = px.length - 1; k < px.length; j = k++) {
            // Crossing test; the division cannot be by zero because the first clause needs py[k]
            // != py[j].
            if ((py[k] > y) != (py[j] > y) && x < (px[j] - px[k]) * (y - py[k]) / (py[j] - py[k]) + px[k]) {
                in = !in;
            }
        }
        return in;
    }

    /** The side of (x, y) the box centre lies on, as TileMap.checkCollision's directions. */
    private static int side(int cx, int cy, int x, int y) {
        // A zero difference counts as not positive, so a centre level with the point falls to 4, 2
        // or 3.
        int dx = cx - x, dy = cy - y;
        if (dx > 0 && dy > 0) {
            return 1;
        }
        if (dx > 0) {
            return 4;
        }
        if (dy > 0) {
            return 2;
        }
        return 3;
    }

    /**
     * 5-8 when a freshly cut hole encloses the box (its number is left in EnemyManager.marker),
     * 1-4 when the box touches a live mark, else 0.
     */
    int hitTest(int x, int y, int w, int h) {
        int cx = x + w / 2, cy = y + h / 2;
        for (int i = 0; i < MAX_HOLES; i++) {
            // A hole swallows only while its age is 0 to FRESH, counted in unpaused updates.
            if (holeX[i] != null && holeAge[i] <= FRESH && inside(i, cx, cy)) {
                EnemyManager.marker = (byte) i;
                // side gives 1-4, so an enclosed box returns 5-8, taken against the hole box's
                // centre.
                return 4 + side(cx, cy, (holeBox[i][0] + holeBox[i][2]) / 2, (holeBox[i][1] + holeBox[i][3]) / 2);
            }
        }
        TrailRenderer mark = Player.groundLayer;
        // Walks the mark from the newest sample backwards, wrapping 0 to 1023, for at most 1024
        // samples, and stops at the first one that is not live.
        for (int k = 0, i = mark.lastIndex(); k < 1024 && mark.isLive(i); k++, i = i == 0 ? 1023 : i - 1) {
            if (Ui.hitTest(mark.getX(i), mark.getY(i), x, y, w, h)) {
                return side(cx, cy, mark.getX(i), mark.getY(i));
            }
        }
        return 0;
    }

    /** Dark water in every open hole. */
    void drawHoles(Graphics g, int camX, int camY) {
        for (int i = 0; i < MAX_HOLES; i++) {
            if (holeX[i] == null) {
                continue;
            }
            short[] px = holeX[i], py = holeY[i];
            int mx = (holeBox[i][0] + holeBox[i][2]) / 2 - camX, my = (holeBox[i][1] + holeBox[i][3]) / 2 - camY;
            // Lighter water in the last third of its life: ages above 100.
            g.setColor(holeAge[i] > FREEZE * 2 / 3 ? 0x6080A0 : 0x1A3A6A);
            for (int k = 0, j = px.length - 1; k < px.length; j = k++) {
                // A fan of triangles from the box centre to each outline edge.
                g.fillTriangle(mx, my, px[j] - camX, py[j] - camY, px[k] - camX, py[k] - camY);
            }
        }
    }

    /** The sinking enemy, its sprite already placed, clipped to hole marker. */
    void drawFallen(Graphics g, AnimatedSprite sprite, int w, int h, int marker, int camX, int camY, boolean clip, int sy, int take) {
        // The clip is the hole's box; afterwards the whole screen is set again, not the clip in
        // force before.
        if (holeX[marker] != null && clip) {
            g.setClip(holeBox[marker][0] - camX, holeBox[marker][1] - camY, holeBox[marker][2] - holeBox[marker][0], holeBox[marker][3] - holeBox[marker][1]);
        }
        sprite.paint(g);
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    void release() {
        reset();
        // Clears the static only if it still points here, so a newer HudLayout keeps its place.
        if (Player.collision == this) {
            Player.collision = null;
        }
    }
}
