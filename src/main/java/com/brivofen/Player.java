package com.brivofen;

import javax.microedition.lcdui.Graphics;

import unnamed.Layout;
import unnamed.Ui;

/**
 * The skater. It glides: held direction flags steer its velocity (tenths of a pixel per frame),
 * it stays on the stage, stops at obstacles and leaves two blade marks. new Player(true) is the
 * game's skater, new Player(false) the title demo's.
 */
final class Player {
    static int score = 0;
    static boolean levelDone = false;
    static boolean lost = false;
    static boolean invincible = false;
    static HudLayout collision = null;
    /** The two blade marks; only the ground one closes loops, and only in the game. */
    static TrailRenderer groundLayer = null;
    static TrailRenderer effectLayer = null;

    static final int ACCEL = 4;
    static final int MAX_SPEED = 40;
    static final int FAST_SPEED = 60;
    static final int LIVES = 3;
    /** Frames a phantom, speed or time prop lasts. */
    static final int PROP_FRAMES = 300;

    int x, y, centerX, centerY;
    int velocityX, velocityY;
    boolean alive = true;
    boolean visible = true;
    boolean demoMode = false;
    boolean stopped = false;
    int frame = 0;
    long timer = 0L;
    long lastResetMillis = 0L;
    int currentTick = 0;
    int bonusStep = 0;
    boolean moveUp, moveDown, moveLeft, moveRight;

    private boolean game;
    int lives = LIVES;
    int phantomFrames, speedFrames, timeFrames;
    private int stunFrames;
    private int subX, subY;
    private int lastX, lastY;
    private boolean clearSeen;
    private int updates;
    // Splashes and score pop-ups: map position and frames left
    private int[] effectX = new int[8], effectY = new int[8], effectLeft = new int[8], effectScore = new int[8];
    // The level-1 demo run's waypoint round the demo enemy
    private int waypoint;
    private int waypointFrames;
    private int circleX, circleY;

    Player(boolean game) {
        this.game = game;
        // Each new Player replaces the static marks, so the latest constructed skater owns them.
        groundLayer = new TrailRenderer(this);
        effectLayer = new TrailRenderer(this);
        groundLayer.setEnabled(game);
        effectLayer.setEnabled(false);
        if (game) {
            // Only the game skater zeroes the score; reset leaves it alone.
            score = 0;
        }
        reset();
    }

    void reset() {
        velocityX = velocityY = 0;
        subX = subY = 0;
        moveUp = moveDown = moveLeft = moveRight = false;
        alive = true;
        visible = true;
        stopped = false;
        lives = LIVES;
        phantomFrames = speedFrames = timeFrames = stunFrames = 0;
        invincible = false;
        levelDone = false;
        lost = false;
        clearSeen = false;
        bonusStep = 0;
        for (int i = 0; i < effectLeft.length; i++) {
            effectLeft[i] = 0;
        }
        groundLayer.reset();
        effectLayer.reset();
    }

    void setStart(int x, int y) {
        this.x = x;
        this.y = y;
        moveTo(x, y);
    }

    /** The skater starts at rest, and its marks afresh, where it was set, not skated to. */
    private void moveTo(int x, int y) {
        // Setting the position goes through here, so a teleport restarts both marks and draws no
        // segment across the jump.
        lastX = centerX = x;
        lastY = centerY = y;
        velocityX = velocityY = 0;
        subX = subY = 0;
        groundLayer.reset();
        effectLayer.reset();
        groundLayer.start((short) x, (short) y);
        effectLayer.start((short) x, (short) y);
    }

    void update(int tick, long millis, int frame) {
        if (game && GameState.paused) {
            return;
        }
        currentTick = tick;
        // x or y written from outside no longer match lastX/lastY and count as a teleport.
        if (x != lastX || y != lastY) {
            moveTo(x, y);
        }
        if (!game && demoMode) {
            if (this.frame == 0) {
                lastResetMillis = millis;
                timer = millis;
                velocityX = velocityY = 0;
                moveUp = moveDown = moveLeft = moveRight = false;
            }
            GameView.mainMenu.steerDemo(this.frame);
            this.frame++;
        }
        // In the game, frame counts demo-run frames; steerRound sets itself up when it reads 0.
        if (game && DemoScreen.demoRunning) {
            steerRound();
        } else if (game && this.frame > 0) {
            // the demo run has ended: let go of its keys
            this.frame = 0;
            DemoScreen.resetKeyStates();
        }
        updates++;
        // Invincibility ends exactly when the phantom frames run out.
        if (phantomFrames > 0 && --phantomFrames == 0) {
            invincible = false;
        }
        if (speedFrames > 0) {
            speedFrames--;
        }
        if (timeFrames > 0 && --timeFrames == 0) {
            stopped = false;
        }
        for (int i = 0; i < effectLeft.length; i++) {
            if (effectLeft[i] > 0) {
                effectLeft[i]--;
            }
        }
        if (alive) {
            glide();
        }
        // Marks are pruned on every update, even when the skater is dead.
        groundLayer.prune();
        effectLayer.prune();
    }

    private void glide() {
        // In tenths of a pixel: 40 is 4 px a frame, 60 is 6.
        int max = speedFrames > 0 ? FAST_SPEED : MAX_SPEED;
        // While stunned, the keys are ignored but the velocity still carries the skater.
        if (stunFrames > 0) {
            stunFrames--;
        } else {
            if (moveLeft) {
                velocityX -= ACCEL;
            }
            if (moveRight) {
                velocityX += ACCEL;
            }
            if (moveUp) {
                velocityY -= ACCEL;
            }
            if (moveDown) {
                velocityY += ACCEL;
            }
        }
        velocityX = Math.max(-max, Math.min(max, velocityX));
        velocityY = Math.max(-max, Math.min(max, velocityY));
        int width, height;
        if (game) {
            width = GameState.stage.getPixelWidth();
            height = GameState.stage.getPixelHeight();
        } else {
            width = Layout.screenWidth;
            height = Layout.screenHeight;
        }
        // Sub-pixel carry: subX 17 moves 1 px and keeps 7. Java truncates toward zero, so -17
        // moves -1 and keeps -7.
        subX += velocityX;
        int nx = x + subX / 10;
        subX %= 10;
        subY += velocityY;
        int ny = y + subY / 10;
        subY %= 10;
        // Keeps x in 8 to width-8 and y in 20 to height-8, and stops motion along the axis that
        // hit.
        if (nx < 8 || nx > width - 8) {
            nx = nx < 8 ? 8 : width - 8;
            velocityX = 0;
        }
        if (ny < 20 || ny > height - 8) {
            ny = ny < 20 ? 20 : height - 8;
            velocityY = 0;
        }
        // x is tried at the old y first, then y at the settled x, so a skater blocked on one axis
        // still slides along the other.
        if (game && GameState.stage.hasObstacle(nx, y, 5, 5)) {
            nx = x;
            velocityX = 0;
        }
        if (game && GameState.stage.hasObstacle(nx, ny, 5, 5)) {
            ny = y;
            velocityY = 0;
        }
        if (nx != x || ny != y) {
            // The effect mark runs 4 px right of the ground mark.
            groundLayer.addSegment((short) nx, (short) ny, (short) x, (short) y);
            effectLayer.addSegment((short) (nx + 4), (short) ny, (short) (x + 4), (short) y);
        }
        // lastX/lastY follow the move so the teleport check stays quiet.
        x = lastX = centerX = nx;
        y = lastY = centerY = ny;
    }

    /**
     * The level-1 demo run: the skater circles the demo enemy through eight waypoints, starting at
     * the nearest, pressing the keys that bring its velocity to the next one, until the enemy has
     * fallen.
     */
    private void steerRound() {
        short[] demo = GameState.enemies.attrs[1];
        byte[] box = EnemyManager.bounds[demo[6]];
        // The enemy's centre: its position, plus the box offset, plus half the box size.
        int ex = demo[3] + box[0] + box[2] / 2;
        int ey = demo[4] + box[1] + box[3] / 2;
        if (frame++ == 0) {
            circleX = ex;
            circleY = ey;
            waypointFrames = 0;
            int best = Integer.MAX_VALUE;
            for (int k = 0; k < 8; k++) {
                int d = Math.abs(waypointX(k) - x) + Math.abs(waypointY(k) - y);
                if (d < best) {
                    best = d;
                    waypoint = k;
                }
            }
        }
        // the circle's centre follows the enemy slowly, as it bounces inside the marks
        circleX += (ex - circleX) / 8;
        circleY += (ey - circleY) / 8;
        int tx = waypointX(waypoint);
        int ty = waypointY(waypoint);
        // Moves on once within 24 px (Manhattan), or after 40 frames without reaching the
        // waypoint.
        if (Math.abs(tx - x) + Math.abs(ty - y) < 24 || ++waypointFrames > 40) {
            waypoint = (waypoint + 1) % 8;
            waypointFrames = 0;
        }
        // The wanted velocity is twice the pixel offset, capped at MAX_SPEED: 15 px away asks for
        // 30.
        int wantX = Math.max(-MAX_SPEED, Math.min(MAX_SPEED, (tx - x) * 2));
        int wantY = Math.max(-MAX_SPEED, Math.min(MAX_SPEED, (ty - y) * 2));
        // A key is held only while the velocity is more than one ACCEL step off, so a single step
        // cannot overshoot and flip the key back.
        moveRight = velocityX < wantX - ACCEL;
        moveLeft = velocityX > wantX + ACCEL;
        moveDown = velocityY < wantY - ACCEL;
        moveUp = velocityY > wantY + ACCEL;
    }

    /** Waypoint k of the demo circle, counted anticlockwise from east. */
    private int waypointX(int k) {
        // Radius 65 px; y is subtracted because screen y grows downwards, which makes the order
        // anticlockwise on screen.
        return circleX + (int) (Math.cos(Math.toRadians(k * 45)) * 65);
    }

    private int waypointY(int k) {
        return circleY - (int) (Math.sin(Math.toRadians(k * 45)) * 65);
    }

    void handleKey(int code) {
        switch (code) {
            case -1: moveUp = true; break;
            case -2: moveDown = true; break;
            case -3: moveLeft = true; break;
            case -4: moveRight = true; break;
        }
    }

    void releaseKey(int code) {
        switch (code) {
            case -1: moveUp = false; break;
            case -2: moveDown = false; break;
            case -3: moveLeft = false; break;
            case -4: moveRight = false; break;
        }
    }

    boolean overlaps(int bx, int by, int bw, int bh) {
        // A 16x16 box standing on the skater's point: x-8 to x+8 and y-16 to y.
        return Ui.intersects(x - 8, y - 16, 16, 16, bx, by, bw, bh);
    }

    /** A push from an enemy, in pixels per frame; a hurting push also takes the steering away. */
    void knockBack(int dx, int dy, boolean hurting) {
        // Pixels to tenths: a push of 3 becomes 30, capped to the speed limit on the next glide.
        velocityX = dx * 10;
        velocityY = dy * 10;
        if (hurting) {
            stunFrames = 8;
        }
    }

    /** A hit costs a life, except in the level-1 demo run. */
    void hurt() {
        if (DemoScreen.demoRunning) {
            return;
        }
        // Lives never go below 0.
        if (--lives <= 0) {
            lives = 0;
            alive = false;
            lost = true;
        }
    }

    /** Type 3 gives a point for each frame the skater stays on it. */
    void collect() {
        score++;
    }

    void spawnEffect(int ex, int ey, int marker) {
        // -1 marks a splash rather than a score pop-up.
        addEffect(ex, ey, -1);
    }

    /** Tiers 0-3 are 25, 50, 100 and 200 points. */
    void showScore(int sx, int sy, int tier) {
        // 25 << tier gives 25, 50, 100 or 200.
        addEffect(sx, sy, 25 << tier);
    }

    private void addEffect(int ex, int ey, int points) {
        // With all eight slots busy, the new effect is dropped.
        for (int i = 0; i < effectLeft.length; i++) {
            if (effectLeft[i] == 0) {
                effectX[i] = ex;
                effectY[i] = ey;
                effectScore[i] = points;
                effectLeft[i] = 20;
                return;
            }
        }
    }

    /** row is the props menu row: 57 heart, 79 phantom, 101 thunder, 123 speed, 145 time. */
    void useProp(int row) {
        switch (row) {
            case 57:
                // The heart adds a life with no cap.
                lives++;
                break;
            case 79:
                invincible = true;
                phantomFrames = PROP_FRAMES;
                break;
            case 101:
                GameState.enemies.startSlowMotion();
                break;
            case 123:
                speedFrames = PROP_FRAMES;
                break;
            case 145:
                stopped = true;
                timeFrames = PROP_FRAMES;
                break;
        }
    }

    void drawBehind(Graphics g, int camX, int camY) {
        if (game && collision != null) {
            collision.drawHoles(g, camX, camY);
        }
        if (visible) {
            g.setColor(0x7090B0);
            g.fillArc(x - camX - 8, y - camY - 3, 16, 6, 0, 360);
        }
    }

    void drawFront(Graphics g, int camX, int camY) {
        int sx = x - camX, sy = y - camY;
        // While phantom, the skater shows for 2 updates and hides for 2.
        if (visible && (phantomFrames == 0 || updates / 2 % 2 == 0)) {
            g.setColor(stunFrames > 0 ? 0xD02020 : 0x203080);
            g.fillRect(sx - 4, sy - 14, 8, 12);
            g.setColor(0xF0C8A0);
            g.fillArc(sx - 4, sy - 20, 8, 8, 0, 360);
            g.setColor(0x404040);
            g.drawLine(sx - 5, sy - 1, sx + 5, sy - 1);
        }
        for (int i = 0; i < effectLeft.length; i++) {
            if (effectLeft[i] == 0) {
                continue;
            }
            int ex = effectX[i] - camX, ey = effectY[i] - camY;
            if (effectScore[i] < 0) {
                // The splash ring grows from radius 4 to 23 as its 20 frames run down.
                int r = 24 - effectLeft[i];
                g.setColor(0xFFFFFF);
                g.drawArc(ex - r, ey - r / 2, r * 2, r, 0, 360);
            } else {
                g.setFont(Layout.smallFont);
                g.setColor(0xFFFF00);
                g.drawString("+" + effectScore[i], ex, ey - (20 - effectLeft[i]), Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Lives; raises levelDone while the level is clear, taking the time left as the bonus the
     * first time it is seen clear.
     */
    void drawStatus(Graphics g) {
        if (GameState.enemies.isClear()) {
            // The bonus is taken from GameState.health only once per reset, even though clear is
            // seen on every draw.
            if (!clearSeen) {
                clearSeen = true;
                bonusStep = GameState.health;
            }
            // levelDone is raised here, so it depends on drawStatus being drawn.
            levelDone = true;
        }
        for (int i = 0; i < lives; i++) {
            g.setColor(0xE02040);
            g.fillArc(4 + i * 12, 30, 10, 10, 0, 360);
            g.setColor(0x202040);
            g.drawArc(4 + i * 12, 30, 10, 10, 0, 360);
        }
    }

    /** Bars of the props still working. */
    void drawGuide(Graphics g) {
        int[] left = { phantomFrames, speedFrames, timeFrames };
        int[] color = { 0x00E687, 0xFF3344, 0x00A8FF };
        for (int i = 0; i < left.length; i++) {
            if (left[i] > 0) {
                g.setColor(color[i]);
                // A full PROP_FRAMES bar is 60 px; 150 frames left draw 30 px.
                g.fillRect(4, 46 + i * 6, left[i] * 60 / PROP_FRAMES, 4);
            }
        }
    }

    void release() {
        groundLayer.release();
        effectLayer.release();
        groundLayer = null;
        effectLayer = null;
        // invincible is static and would otherwise carry over to the next skater.
        invincible = false;
    }
}
