/*
 * Records a player's movement as a trail: each move is rasterized into one-pixel steps kept in a
 * 1024-slot sample ring, and its endpoint goes into a 200-slot segment ring. Each entry is stamped
 * with owner.currentTick. render, isLive and the collision search skip entries older than
 * fadeLifetime, and prune removes them from the heads of both rings. addSegment tests each new
 * move against nearby earlier segments and passes close samples to Player.collision.collide before
 * appending the segment. start seeds the segment ring with an anchor point, reset empties both
 * rings, clearMarks excludes current samples from collision tests, and release drops the arrays.
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;
import unnamed.Ui;

public final class TrailRenderer {
    /**
     * Sample ring slots share one index across xs, ys, stamps and both mark arrays; a stamp of 0
     * marks an empty slot.
     */
    private short[] xs;
    private short[] ys;
    private int[] stamps;
    /**
     * Both mark arrays are cleared for each new sample and set true everywhere by clearMarks; a
     * sample whose markedB is true is skipped in addSegment's collision walk, and both arrays are
     * passed to Player.collision.collide.
     */
    private boolean[] markedA;
    private boolean[] markedB;

    private int headIndex = 0;     // oldest live sample in xs/ys
    private int liveCount = 0;     // number of live samples
    private int tailIndex = 0;     // where to insert new samples

    /**
     * Segment idx runs from the point at idx-1 (slot 199 when idx is 0) to the point at idx;
     * segStart holds the sample slot of its last step and segLength its step count, so its samples
     * are read backwards from segStart.
     */
    private short[] segX;
    private short[] segY;
    private short[] segLength;
    private short[] segStart;
    private int[] segStamps;

    private int segHead = 0;       // oldest segment
    private int segCount = 0;      // active segments
    private int segWrite = 0;      // next write index

    /**
     * Holds up to 16 indices of old segments whose boxes come near the new move; d1, d2 and step
     * are the current addSegment call's deltas and step count.
     */
    private short[] hitBuffer;
    private int d1, d2, step;
    /**
     * Counts steps of the current addSegment that landed on a slot whose stamp was still non-zero;
     * the head is advanced by this many.
     */
    private int overwriteCount;

    private short[][] palette;
    /**
     * Ages are counted in owner.currentTick units: up to fadeStart a mark uses the fixed color,
     * from 71 to 90 it fades through the palette, and beyond fadeLifetime it is skipped and
     * pruned.
     */
    private static int fadeLifetime = 90;
    private static int fadeStart = 70;

    // Palette index for current render color
    private int colorIndex;

    // Cached values for the current render call
    private int camX, camY;
    private Graphics g;
    private Player owner;
    private boolean enabled = true;
    private static boolean drawSegments = true; 

    // Draws the trail: single pixels when drawSegments is false, otherwise the stored segments.
    // Recent parts use a fixed color, older ones fade through the palette.
    public final void render(Graphics g, int cameraX, int cameraY) {
        this.camX = cameraX;
        this.camY = cameraY;
        this.g = g;

        // A zero-length drawLine plots one pixel, so each live sample becomes a dot shifted by the
        // camera.
        if (!drawSegments) {
            // Single-pixel trail version
            for (int i = 0, idx = headIndex; i < liveCount; i++, idx++) {
                if (idx >= 1024) idx -= 1024;
                if (stamps[idx] == 0 || owner.currentTick - stamps[idx] > fadeLifetime) continue;

                // set color based on age
                if (owner.currentTick - stamps[idx] > fadeStart) {
                    // Maps age 71..90 onto palette index 9..0: age 71 gives (19 * 10) / 20 = 9,
                    // age 80 gives 5 and age 90 gives 0.
                    colorIndex = ( (fadeLifetime - (owner.currentTick - stamps[idx])) * 10) / (fadeLifetime - fadeStart);
                    if (colorIndex < 0 || colorIndex >= palette.length) { /* keep previous color */ }
                    else this.g.setColor(palette[colorIndex][0], palette[colorIndex][1], palette[colorIndex][2]);
                } else {
                    this.g.setColor(-4395777);
                }

                // single pixel point
                this.g.drawLine(xs[idx] - this.camX, ys[idx] - this.camY, xs[idx] - this.camX, ys[idx] - this.camY);
            }
        }

        if (drawSegments) {
            // Starting at segHead + 1 skips the oldest entry, which only serves as the first
            // endpoint, so segCount entries draw segCount - 1 lines.
            for (int i = 1, idx = segHead + 1; i < segCount; i++, idx++) {
                if (idx >= 200) idx -= 200;
                if (segStamps[idx] == 0 || owner.currentTick - segStamps[idx] > fadeLifetime) continue;

                // set color by age just like the pixel version
                if (owner.currentTick - segStamps[idx] > fadeStart) {
                    colorIndex = ( (fadeLifetime - (owner.currentTick - segStamps[idx])) * 10) / (fadeLifetime - fadeStart);
                    if (colorIndex < 0 || colorIndex >= palette.length) { /* keep previous color */ }
                    else this.g.setColor(palette[colorIndex][0], palette[colorIndex][1], palette[colorIndex][2]);
                } else {
                    this.g.setColor(-4395777);
                }

                // draw stored segment endpoints
                if (idx == 0) {
                    this.g.drawLine(segX[199] - this.camX, segY[199] - this.camY, segX[0] - this.camX, segY[0] - this.camY);
                } else {
                    this.g.drawLine(segX[idx - 1] - this.camX, segY[idx - 1] - this.camY, segX[idx] - this.camX, segY[idx] - this.camY);
                }
            }
        }
    }

    // Enable or disable collision checks for this trail instance
    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Leaves only an anchor point in slot 0 for the next addSegment to connect to; its stamp keeps
     * whatever it held, and the sample ring is not touched.
     */
    final void start(short x, short y) {
        // write a starting point
        segHead = 0;
        segWrite = 0;
        segX[segWrite] = x;
        segY[segWrite] = y;
        segWrite = 1; // next write index after start
        segCount = 1; // the starting point
    }

    /**
     * Samples are written in tick order, so stale ones gather at the head; each stale one clears
     * its stamp, moves headIndex on by one and shrinks liveCount. Slots with a 0 stamp are kept.
     * The loop ends because each pass either counts an entry or shrinks the count.
     */
    final void prune() {
        // discard stale samples
        int i = 0, idx = headIndex;
        while (i < liveCount) {
            if (idx >= 1024) idx -= 1024;
            if (stamps[idx] != 0 && owner.currentTick - stamps[idx] > fadeLifetime) {
                stamps[idx] = 0;
                headIndex++;
                if (headIndex >= 1024) headIndex -= 1024;
                liveCount--;
            } else {
                i++;
            }

            idx++;
        }

        // Discard old segments
        int j = 0, segIdx = segHead;
        // The segment ring is pruned the same way over its 200 slots.
        while (j < segCount) {
            if (segIdx >= 200) segIdx -= 200;
            if (segStamps[segIdx] != 0 && owner.currentTick - segStamps[segIdx] > fadeLifetime) {
                segStamps[segIdx] = 0;
                segHead++;
                if (segHead >= 200) segHead -= 200;
                segCount--;
            } else {
                j++;
            }
            segIdx++;
        }
    }
    
    /**
     * Rasterizes the move from (lastX, lastY) to (toX, toY) into step samples without storing the
     * start point again. Example from (10, 10) to (14, 12): step 4 gives (11, 10), (12, 11), (13,
     * 11), (14, 12), because k * d / step truncates.
     */
    final void addSegment(short toX, short toY, short lastX, short lastY) {
        d1 = toX - lastX;
        d2 = toY - lastY;

        // A zero move adds nothing, and returning here also keeps step from being 0 in the
        // divisions below.
        if (d1 == 0 && d2 == 0) return;

        // step is the larger axis distance, so every sample moves at most one pixel per axis; d1 /
        // step and d2 / step are each -1, 0 or 1.
        int maxD = (Math.abs(d1) > Math.abs(d2)) ? Math.abs(d1) : Math.abs(d2);
        step = maxD;
        overwriteCount = 0;

        // 新线段第一步的位置
        int firstX = lastX + d1 / step;
        int firstY = lastY + d2 / step;

        // 获取新线段（从第一步到终点）的边界
        int minX = (toX > firstX) ? firstX : toX;
        int minY = (toY > firstY) ? firstY : toY;
        // maxX and maxY hold extents, not coordinates, because intersects takes an origin plus a
        // size.
        int maxX = (toX > firstX) ? toX - firstX : firstX - toX;
        int maxY = (toY > firstY) ? toY - firstY : firstY - toY;

        // 收集接近或相交的旧线段
        int hitCount = 0; 
        // Starting i at 2 with idx at segHead + 1 visits segCount - 2 segments, leaving out the
        // anchor at segHead and the newest stored segment just behind segWrite.
        for (int i = 2, idx = segHead + 1; i < segCount; i++, idx++) {
            if (idx >= 200) idx -= 200;
            if (segStamps[idx] == 0 || owner.currentTick - segStamps[idx] > fadeLifetime) continue;

            int prevIdx = (idx == 0) ? 199 : idx - 1;

            int segMinX = (segX[idx] > segX[prevIdx]) ? segX[prevIdx] : segX[idx];
            int segMinY = (segY[idx] > segY[prevIdx]) ? segY[prevIdx] : segY[idx];
            int maxX2 = (segX[idx] > segX[prevIdx]) ? segX[idx] - segX[prevIdx] : segX[prevIdx] - segX[idx];
            int maxY2 = (segY[idx] > segY[prevIdx]) ? segY[idx] - segY[prevIdx] : segY[prevIdx] - segY[idx];

            // Both boxes grow by one pixel on every side, so segments that touch diagonally or lie
            // one pixel apart still qualify.
            if (Ui.intersects(
                minX - 1, minY - 1, maxX + 2, maxY + 2,
                segMinX - 1, segMinY - 1, maxX2 + 2, maxY2 + 2
            )) {
                hitBuffer[hitCount++] = (short) idx;
            }

            if (hitCount >= hitBuffer.length) break; // 超过上限也停
        }

        for (int k = 1; k <= step; k++) {
            done = !enabled; // 禁用轨迹时不碰撞
            xs[tailIndex] = (short) (lastX + k * d1 / step);
            ys[tailIndex] = (short) (lastY + k * d2 / step);

            // A non-zero stamp means prune had not yet dropped this slot's sample, so it counts
            // toward moving the head after the loop.
            if (stamps[tailIndex] > 0) overwriteCount++;
            stamps[tailIndex] = owner.currentTick;
            // The new sample starts unmarked, so later moves can test against it.
            markedA[tailIndex] = false;
            markedB[tailIndex] = false;

            // 碰撞检测只对第k%2==1个点执行
            if (!done && k % 2 == 1) {
                int px = xs[tailIndex];
                int py = ys[tailIndex];
                for (int t = 0; t < hitCount && !done; t++) {
                    int idx = hitBuffer[t];
                    int prevIdx = (idx == 0) ? 199 : idx - 1;
                    // Accepts the point only within one pixel of the x and y ranges spanned by the
                    // candidate's two endpoints; for example, endpoints at x 10 and 20 accept px 9
                    // through 21.
                    if ((px - segX[prevIdx] >= -1 || px - segX[idx] >= -1) &&
                        (px - segX[prevIdx] <= 1  || px - segX[idx] <= 1) &&
                        (py - segY[prevIdx] >= -1 || py - segY[idx] >= -1) &&
                        (py - segY[prevIdx] <= 1  || py - segY[idx] <= 1)) {
                        // 线段可能接近这个点，才遍历该线段碰撞
                        int startIdx = segStart[idx];
                        int len = segLength[idx];
                        int cnt = startIdx;
                        // Walks the candidate's samples newest first from segStart, wrapping from
                        // 0 to 1023, and tests only those within one pixel on both axes.
                        for (int n = 0; n < len; n++) {
                            relX = xs[cnt] - px;
                            switch (relX) {
                                case -1: case 0: case 1:
                                    relY = ys[cnt] - py;
                                    switch (relY) {
                                        case -1: case 0: case 1:
                                            if (!markedB[cnt]) {
                                                // An exact overlap calls collide with false and, if
                                                // no hit is reported, sets markedB so that sample is
                                                // not tested again; a neighbouring pixel calls
                                                // collide with true and leaves the mark unchanged.
                                                if (relX == 0 && relY == 0) {
                                                    done = Player.collision.collide(cnt, tailIndex, false, xs, ys, markedA, markedB);
                                                    if (!done) {
                                                        markedB[cnt] = true;
                                                    }
                                                } else {
                                                    done = Player.collision.collide(cnt, tailIndex, true, xs, ys, markedA, markedB);
                                                }
                                            }
                                            break;
                                    }
                                    break;
                            }
                            if (done) break;
                            cnt--;
                            if (cnt < 0) cnt += 1024;
                        }
                    }
                }
            }

            tailIndex++;
            if (tailIndex >= 1024) tailIndex -= 1024;
        }
        // Each step fills one slot, and overwritten slots are reclaimed from the oldest end; for
        // example, step 10 with 6 overwrites adds 4 to liveCount and moves headIndex on by 6.
        liveCount += step;
        liveCount -= overwriteCount; 
        headIndex += overwriteCount;
        if (headIndex >= 1024) headIndex -= 1024;

        // 添加新线段
        // A full ring writes over its oldest entry, and the head moves on to the next one.
        boolean wrapped = segCount >= 200;
        segX[segWrite] = toX;
        segY[segWrite] = toY;
        segLength[segWrite] = (short) step;
        // Records the slot of the last sample just written, stepping back across the wrap to 1023.
        segStart[segWrite] = (short) (tailIndex == 0 ? 1023 : tailIndex - 1);
        segStamps[segWrite] = owner.currentTick;
        if (!wrapped) segCount++;
        else {
            segHead++;
            if (segHead >= 200) segHead -= 200;
        }
        segWrite++;
        if (segWrite >= 200) segWrite -= 200;
    }
    
    /**
     * These are scratch state for addSegment's collision walk.
     */
    private boolean done;
    private int relX, relY;

    /**
     * Clears only stamps and counters; coordinates stay, because a zero stamp already makes a slot
     * count as empty for render, prune and isLive.
     */
    final void reset() {
        for (int i = 0; i < 200; i++) {
            segStamps[i] = 0;
        }
        segHead = 0;
        segCount = 0;
        segWrite = 0;
        
        for (int i = 0; i < stamps.length; i++) stamps[i] = 0;
        liveCount = 0;
        headIndex = 0;
        tailIndex = 0;
    }

    /**
     * With every mark true, addSegment's markedB check skips all existing samples until new,
     * unmarked samples are written.
     */
    final void clearMarks() {
        // set all collision marks
        fillTrue(markedA);
        fillTrue(markedB);
    }

    private static void fillTrue(boolean[] arr) {
        for (int i = 0, L = arr.length; i < L; i++) arr[i] = true;
    }

    /**
     * Returns the newest sample slot, wrapped to the ring: head 1020 with 10 live samples gives 5.
     * With head 0 and no samples, the expression is -1 and the check returns 0.
     */
    final int lastIndex() {
        return ((headIndex + liveCount - 1) % 1024) >= 0 ? (headIndex + liveCount - 1) % 1024 : 0;
    }

    /** Whether sample i is a mark that has not faded yet. */
    final boolean isLive(int i) {
        return stamps[i] != 0 && owner.currentTick - stamps[i] <= fadeLifetime;
    }

    final short getX(int i) {
        return xs[i];
    }

    final short getY(int i) {
        return ys[i];
    }

    TrailRenderer(Player owner) {
        bind(owner);
    }

    /**
     * Allocates each array only if it is missing; since bind runs only from the constructor, a
     * released instance does not get its arrays back.
     */
    private void bind(Player owner) {
        this.owner = owner;
        // Allocate arrays
        if (segX == null) {
            segX = new short[200];
            segY = new short[200];
            segLength = new short[200];
            segStart = new short[200];
        }
        if (hitBuffer == null) {
            hitBuffer = new short[16]; // 最多检查16条接近的线段
        }
        if (segStamps == null) segStamps = new int[200];
        if (xs == null) xs = new short[1024];
        if (ys == null) ys = new short[1024];
        if (stamps == null) stamps = new int[1024];
        if (markedA == null) markedA = new boolean[1024];
        if (markedB == null) markedB = new boolean[1024];
        if (palette == null) {
            palette = new short[10][3];
            // Builds 10 colors: i * -50 / 10 is -5i, so red climbs from 143 to 188, and the green
            // and blue steps truncate toward zero, giving index 0 (143, 210, 233) up to index 9
            // (188, 236, 255).
            for (byte i = 1; i < 11; i++) {
                palette[i - 1][0] = (short) (138 - i * -50 / 10);
                palette[i - 1][1] = (short) (208 - i * -28 / 10);
                palette[i - 1][2] = (short) (231 - i * -24 / 10);
            }
        }
    }

    /**
     * reset runs first because it writes into the arrays dropped below; palette is kept.
     */
    final void release() {
        // clear samples
        reset();
        xs = null;
        ys = null;
        segX = null; 
        segY = null; 
        segLength = null; 
        segStart = null;
        segStamps = null; 
        hitBuffer = null; 
        stamps = null;
        markedA = null; 
        markedB = null;
    }
}
