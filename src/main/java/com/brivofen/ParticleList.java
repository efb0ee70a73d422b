/*
 * Keeps up to four rings of white snow particles in parallel arrays indexed by ring number; spawn
 * fills the next ring, update turns every ring two degrees per unpaused frame, and draw spaces
 * each ring's particles evenly round its centre and shifts them from map to screen by the stage
 * offset.
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;

/** Rings of snow particles turning round their centres, in map coordinates. */
final class ParticleList {
    private static final int MAX_RINGS = 4;
    private static final int RADIUS = 60;
    private int rings = 0;
    private int[] centerX = new int[MAX_RINGS];
    private int[] centerY = new int[MAX_RINGS];
    private int[] size = new int[MAX_RINGS];
    private int[] angle = new int[MAX_RINGS];
    private boolean[] clockwise = new boolean[MAX_RINGS];

    /** Adds a ring of n particles round (x, y), the first at startAngle degrees. */
    void spawn(int x, int y, int n, int startAngle, boolean turnClockwise) {
        // Only rings 0 to MAX_RINGS - 1 exist, so no more than four spawns may come between
        // resets.
        centerX[rings] = x;
        centerY[rings] = y;
        size[rings] = n;
        angle[rings] = startAngle;
        clockwise[rings] = turnClockwise;
        rings++;
    }

    void update() {
        if (GameState.paused) {
            return;
        }
        for (int i = 0; i < rings; i++) {
            // Adding 358 turns two degrees back without going negative: angle 0 anticlockwise
            // becomes 358.
            angle[i] = (angle[i] + (clockwise[i] ? 2 : 358)) % 360;
        }
    }

    void draw(Graphics g) {
        g.setColor(0xFFFFFF);
        for (int i = 0; i < rings; i++) {
            for (int k = 0; k < size[i]; k++) {
                // Integer spacing: three particles sit at 0, 120 and 240 degrees past the ring's
                // angle.
                double a = Math.toRadians(angle[i] + k * 360 / size[i]);
                int px = centerX[i] + (int) (Math.cos(a) * RADIUS) - GameState.stage.offsetX;
                int py = centerY[i] + (int) (Math.sin(a) * RADIUS) - GameState.stage.offsetY;
                g.fillRect(px - 2, py - 2, 4, 4);
            }
        }
    }

    void reset() {
        rings = 0;
    }

    /**
     * Unlike reset, this drops the arrays, so the list cannot spawn again afterwards.
     */
    void release() {
        rings = 0;
        centerX = null;
        centerY = null;
        size = null;
        angle = null;
        clockwise = null;
    }
}
