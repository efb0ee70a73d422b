/*
 * Runs one level of play. update keeps the clock that leaves out paused time, drains health once
 * per second, drives the level-1 demo timing, then steps the HUD layout, player, enemies and
 * particles. paint either draws the frame or, while Ui.redraw is set and Ui.drawOverlay returns
 * -100, builds any missing shared objects and loads the level. Most state is static and is shared
 * by update, paint, the key handlers and the Player, DemoScreen and MenuScreen flags they read.
 * update does nothing until a load in paint has set running, and release drops every shared object
 * so the next load builds them again.
 */
package com.brivofen;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Board;
import unnamed.Layout;
import unnamed.Store;
import unnamed.Ui;

final class GameState {
    /**
     * Copied into level by the constructor, so it must be set before a GameState is created.
     */
    public static byte startLevel;
    static byte level;
    static MenuScreen dialog = null;
    static TileMap stage = null;
    public static SpriteList sprites;
    static Player player;
    static EnemyManager enemies = null;
    static ParticleList particles = null;
    private static HudLayout ice = null;
    public static boolean paused = false;
    private long lastTickTime;
    private long accumulatedTime;
    static long levelStartTime;
    /**
     * Starts at 300 and loadLevel can replace it from level data. update lowers it once per second
     * and sets Player.lost at zero. At the end of a level, paint drains it by 3 per frame.
     */
    static int health = 300;
    /**
     * Counts 50 ms steps since the level loaded, leaving out paused time: one unpaused second is
     * 20 ticks.
     */
    static int tickCount = 0;
    private Image clockImage;
    /**
     * Wall-clock milliseconds minus pausedTime, so it stands still while the game is paused.
     */
    public static long elapsedTime;
    /**
     * Total milliseconds spent paused. update subtracts it from the wall clock to get elapsedTime.
     */
    static long pausedTime;
    /**
     * The elapsedTime of the last unpaused update. While paused, pausedTime is set to now minus
     * this value, which pins elapsedTime to it.
     */
    private long pausedAt;
    private Image leftButtonImage = Ui.loadImage("/com/res/menu/tp5.png");
    private Image rightButtonImage = Ui.loadImage("/com/res/menu/tp6.png");
    private boolean loaded = true;
    /**
     * The score before the end-of-level bonus. paint counts the shown score up from this value.
     */
    private int savedScore;
    private boolean scoreSaved;
    private DemoScreen tutorial = null;
    private int frameCount;
    private boolean running = false;
    static boolean gameOverSent = false;
    private boolean levelEnding = false;
    static boolean active = false;
    private int countdown = 180;
    /**
     * The gift overlay lasts 60 paint frames, counted by giftFrame.
     */
    private boolean showingGift = false;
    private int giftFrame = 0;
    private int heartCount;
    private int phantomCount;
    private int speedCount;
    private int thunderCount;
    private int timeCount;
    private int giftItemCount;
    private int giftCount;
    private byte giftsShown = 0;
    private Image giftImage = null;

    /**
     * Setting redraw makes the next paint take the loading branch.
     */
    public GameState() {
        Ui.redraw = true;
        level = GameState.startLevel;
    }

    /**
     * Returns at once until paint has loaded a level and set running.
     */
    public final void update() {
        if (!this.running) {
            return;
        }
        if (paused) {
            // Worked: with pausedAt 5000 and the clock now 9000, pausedTime becomes 4000 and
            // elapsedTime comes out at 5000 again.
            GameState.pausedTime += System.currentTimeMillis() - (this.pausedAt + GameState.pausedTime);
        }
        elapsedTime = System.currentTimeMillis() - GameState.pausedTime;
        if (!paused) {
            this.frameCount++;
        }
        // Dialog item 80 advances the level and item 122 clears the loss. Both set redraw, so the
        // next paint reloads the level. The item is reset to -999 so it is acted on only once.
        if (GameState.dialog.selectedItem == 80) {
            Ui.redraw = true;
            level++;
            GameState.dialog.selectedItem = -999;
        } else if (GameState.dialog.selectedItem == 122) {
            Player.lost = false;
            Ui.redraw = true;
            GameState.dialog.selectedItem = -999;
        }
        if (Player.lost) {
            // gameOverSent makes the loss dialog open once, while paused is forced on every frame
            // until the loss is cleared.
            if (!gameOverSent) {
                GameState.dialog.enterState((byte) 11);
                gameOverSent = true;
            }
            paused = true;
        }
        if (!paused) {
            // one-second tick, carrying the overshoot into the next second
            if (elapsedTime - this.lastTickTime > 1000L - this.accumulatedTime) {
                // Worked: lastTickTime 0 and no carry. An update at 1030 fires with a carry of 30.
                // The next one fires once elapsedTime passes 1030 + 970 = 2000, so the ticks stay
                // on whole seconds.
                this.accumulatedTime = elapsedTime - this.lastTickTime - (1000L - this.accumulatedTime);
                this.lastTickTime = elapsedTime;
                // While the player is stopped, health, countdown and the demo wait stay frozen,
                // but the loss check below still runs each second.
                if (!player.stopped) {
                    // On level 1 health only drains while a DemoScreen exists, shows no page and
                    // runs no demo.
                    if (GameState.health > 0 && level == 1) {
                        if (this.tutorial != null && !DemoScreen.demoActive && !DemoScreen.demoRunning) {
                            GameState.health--;
                        }
                    } else if (GameState.health > 0 && level != 1) {
                        GameState.health--;
                    }
                    this.countdown--;
                    // secondsWaited counts seconds while the demo is waiting. Once it passes
                    // waitSeconds, the demo page opens and the counters start over.
                    if (this.tutorial != null) {
                        if (this.tutorial.waiting) {
                            this.tutorial.secondsWaited++;
                        }
                        if (this.tutorial.secondsWaited > this.tutorial.waitSeconds) {
                            DemoScreen.demoActive = true;
                            DemoScreen.page = this.tutorial.nextPage;
                            this.tutorial.secondsWaited = 0;
                            this.tutorial.waiting = false;
                            DemoScreen.resetKeyStates();
                            DemoScreen.lastAction = 0;
                        }
                    }
                }
                if (GameState.health <= 0) {
                    Player.lost = true;
                    gameOverSent = false;
                    this.levelEnding = false;
                }
            }
            // Recorded only while running, so a later pause freezes elapsedTime here.
            this.pausedAt = elapsedTime;
            GameState.tickCount = (int) (elapsedTime - GameState.levelStartTime) / 50;
        }
        // Entities are stepped even while paused, but they see a frozen tickCount and elapsedTime.
        ice.update();
        GameState.player.update(GameState.tickCount, elapsedTime, this.frameCount);
        enemies.update(GameState.tickCount, GameState.player, this.frameCount);
        GameState.particles.update();
        if (Player.levelDone) {
            // The flag is consumed at once. levelEnding, which is cleared only on load or loss,
            // keeps the end-of-level steps to one run per level.
            Player.levelDone = false;
            if (!this.levelEnding) {
                if (level == 12) {
                    paused = true;
                    GameState.dialog.enterState((byte) 119);
                } else {
                    // The Board is told about level + 1 before any dialog opens. Level 12 skips
                    // this and shows dialog 119 instead. Level 1 does not pause and hands over to
                    // the demo's cleared screen.
                    Board.getInstance().load();
                    Board.getInstance().setLevel(level + 1);
                    if (level != 1) {
                        GameState.dialog.enterState((byte) 19);
                        paused = true;
                    } else if (this.tutorial != null) {
                        this.tutorial.showLevelCleared();
                    }
                }
                this.levelEnding = true;
            }
        }
    }

    /**
     * When redraw is clear it draws the frame in layers from back to front. When redraw is set it
     * shows Ui's overlay and loads the level once that overlay reports -100. Ui.flush runs in both
     * cases.
     */
    public final void paint(Graphics graphics) {
        if (!Ui.redraw) {
            GameState.stage.drawTiles(graphics);
            GameState.stage.drawBackObjects(graphics);
            SpriteList sortList = GameState.sprites;
            for (int i = 0; i < sortList.count; i++) {
                // Each sprite's depth is its bottom edge, taken in the current draw order, so
                // depths[i] lines up with order[i].
                sortList.depths[i] = (short) sortList.items[sortList.order[i]].getBottom(sortList.order[i]);
            }
            // bubble sort of the draw order by depth
            for (int i = 0; i < sortList.count; i++) {
                int swapped = 0;
                for (int k = 0; k < sortList.count - 1 - i; k++) {
                    // The strict comparison leaves sprites of equal depth in their current order.
                    // Because order is kept between frames, a list that is nearly sorted usually
                    // ends after one pass with no swaps.
                    if (sortList.depths[k] > sortList.depths[k + 1]) {
                        sortList.swap = sortList.order[k];
                        sortList.order[k] = sortList.order[k + 1];
                        sortList.order[k + 1] = sortList.swap;
                        sortList.swap = sortList.depths[k];
                        sortList.depths[k] = sortList.depths[k + 1];
                        sortList.depths[k + 1] = sortList.swap;
                        swapped = 1;
                    }
                }
                if (swapped == 0) {
                    break;
                }
            }
            SpriteList backList = GameState.sprites;
            for (int i = 0; i < backList.count; i++) {
                // Every shadow is drawn before the player and the sprites, so no shadow covers a
                // sprite.
                backList.items[backList.order[i]].drawShadows(graphics, backList.order[i]);
            }
            Player.groundLayer.render(graphics, GameState.stage.offsetX, GameState.stage.offsetY);
            Player.effectLayer.render(graphics, GameState.stage.offsetX, GameState.stage.offsetY);
            GameState.enemies.drawFalling(graphics, GameState.stage.offsetX, GameState.stage.offsetY);
            GameState.player.drawBehind(graphics, GameState.stage.offsetX, GameState.stage.offsetY);
            GameState.player.drawFront(graphics, GameState.stage.offsetX, GameState.stage.offsetY);
            GameState.particles.draw(graphics);
            SpriteList frontList = GameState.sprites;
            // Sprites are drawn by rising bottom edge, so lower sprites cover higher ones. Only
            // front map objects and the HUD go above them.
            for (int i = 0; i < frontList.count; i++) {
                frontList.items[frontList.order[i]].draw(graphics, frontList.order[i]);
            }
            GameState.stage.drawFrontObjects(graphics);
            GameState.player.drawStatus(graphics);
            if (!paused) {
                GameState.player.drawGuide(graphics);
            }
            if (this.clockImage == null) {
                this.clockImage = Ui.loadImage("/com/res/menu/clock.png");
            }
            graphics.drawImage(this.clockImage, 80, 4, 0);
            // scoreSaved adds the bonus of 3 × bonusStep once and keeps the old score. The shown
            // score then counts up as health drains by 3 per frame. Worked: savedScore 1000,
            // bonusStep 50, health 50 shows 1000. When health reaches 0 it shows 1150, which
            // equals Player.score.
            if (Player.levelDone && paused) {
                if (!this.scoreSaved) {
                    this.scoreSaved = true;
                    this.savedScore = Player.score;
                    Player.score += 3 * GameState.player.bonusStep;
                }
                if (GameState.health > 0) {
                    GameState.health -= 3;
                }
                if (GameState.health < 0) {
                    GameState.health = 0;
                }
                Ui.drawNumber(graphics, MenuScreen2.smallDigits, Layout.screenWidth, 10, this.savedScore + 3 * (GameState.player.bonusStep - GameState.health), 12);
            } else {
                Ui.drawNumber(graphics, MenuScreen2.smallDigits, Layout.screenWidth, 10, Player.score, 12);
            }
            // Below 24 health the number blinks. It shows only when the time in 200 ms units mod 3
            // is 0, that is for 200 ms out of every 600.
            if (GameState.health >= 24 || Player.levelDone || System.currentTimeMillis() / 200L % 3L == 0L) {
                Ui.drawNumber(graphics, MenuScreen2.mediumDigits, Layout.screenWidth / 2 + 25, 8, GameState.health, 14);
            }
            graphics.drawImage(this.leftButtonImage, 2, 10, 0);
            graphics.drawImage(this.rightButtonImage, 44, 10, 0);
            Ui.drawNumber(graphics, MenuScreen2.smallDigits, 38, 10, level, 11);
            // The paused dialog covers the soft keys. The soft keys are also hidden while a demo
            // page shows.
            if (paused) {
                GameState.dialog.paintState(graphics);
            } else if (!DemoScreen.demoActive) {
                Ui.drawSoftKey(graphics, (byte) 4, Layout.screenWidth, Layout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                Ui.drawSoftKey(graphics, (byte) 3, 0, Layout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (level == 1 && DemoScreen.demoActive) {
                this.tutorial.paint(graphics);
            }
            if (level == 1 && DemoScreen.demoRunning) {
                this.tutorial.paintOverlay(graphics);
            }
            if (level == 1 && DemoScreen.page == 4 && !DemoScreen.demoRunning && this.tutorial.checkIcon != null && !paused) {
                graphics.drawImage(this.tutorial.checkIcon, Layout.iconX, 30, Graphics.HCENTER | Graphics.TOP);
            }
            if (this.showingGift) {
                // giftFrame is still 0 on the first overlay frame, so the store is read and
                // written on the second frame.
                if (this.giftFrame == 1) {
                    this.giftsShown++;
                    this.heartCount = Store.getInstance().getHeartCount();
                    this.phantomCount = Store.getInstance().getPhantomCount();
                    this.speedCount = Store.getInstance().getSpeedCount();
                    this.thunderCount = Store.getInstance().getThunderCount();
                    this.timeCount = Store.getInstance().getTimeCount();
                    this.giftItemCount = Store.getInstance().getGiftItemCount();
                    this.giftCount = Store.getInstance().getGiftCount();
                    // The gift item count is recorded one higher than the value read.
                    Store.save(this.heartCount, this.phantomCount, this.speedCount, this.thunderCount, this.timeCount, this.giftItemCount + 1, this.giftCount, Store.getInstance().getExtraData());
                    Store.getInstance().load();
                }
                this.giftFrame++;
                // The overlay blinks, visible on 5 of every 10 GameView frames.
                if (GameView.frameCount % 10L > 4L) {
                    if (Layout.useGiftImage) {
                        graphics.drawImage(this.giftImage, Layout.iconX, 50, Graphics.HCENTER | Graphics.TOP);
                    } else if (!paused) {
                        graphics.setColor(16711680);
                        graphics.setFont(Layout.labelFont);
                        graphics.drawString("\u606d\u559c\u83b7\u5f97\u5927\u793c\u5305", Layout.iconX, 50, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                // Worked: giftInterval 1000 and score 2500 start an overlay, and giftsShown
                // becomes 1. When it ends after 60 frames, 2 > 1 starts a second overlay. After
                // that, 2 > 2 fails.
                if (this.giftFrame == 60) {
                    this.showingGift = false;
                    this.giftFrame = 0;
                }
            }
            // Layout.giftInterval must be nonzero. Each multiple of it in the score raises one
            // overlay, since giftsShown advances only as each overlay starts.
            if (Player.score / Layout.giftInterval > this.giftsShown) {
                this.showingGift = true;
            }
        } else if (Ui.drawOverlay(graphics) == -100) {
            if (GameState.dialog == null) {
                GameState.dialog = new MenuScreen();
            }
            if (GameState.stage == null) {
                GameState.stage = new TileMap();
            }
            if (GameState.sprites == null) {
                GameState.sprites = new SpriteList();
            }
            if (GameState.player == null) {
                GameState.player = new Player(true);
            }
            if (GameState.enemies == null) {
                GameState.enemies = new EnemyManager();
            }
            if (GameState.ice == null) {
                GameState.ice = new HudLayout();
            }
            if (GameState.particles == null) {
                GameState.particles = new ParticleList();
            }
            if (Layout.useGiftImage && this.giftImage == null) {
                this.giftImage = Ui.loadImage("/com/res/menu/getGift.png");
            }
            // From here update starts working, and every timer is measured from this load.
            this.running = true;
            gameOverSent = false;
            this.levelEnding = false;
            GameState.tickCount = 0;
            this.pausedAt = System.currentTimeMillis();
            this.lastTickTime = System.currentTimeMillis();
            this.accumulatedTime = 0L;
            this.frameCount = 0;
            GameState.pausedTime = 0L;
            GameState.levelStartTime = System.currentTimeMillis();
            GameState.player.reset();
            GameState.ice.reset();
            // ice.load runs only if the stage loaded. loaded stays false on either failure.
            this.loaded = GameState.stage.load(level);
            if (this.loaded) {
                this.loaded = GameState.ice.load(level);
            }
            GameState.enemies.reset();
            GameState.enemies.setScreenSize(GameState.stage.getPixelWidth(), GameState.stage.getPixelHeight());
            GameState.particles.reset();
            this.scoreSaved = false;
            // Any demo from the last level is released before the switch below, which builds a new
            // one only for level 1.
            if (this.tutorial != null) {
                this.tutorial.release();
                this.tutorial = null;
            }
            // Every level but 1 opens paused on dialog 44. Level 1 starts running at once.
            if (level != 1) {
                GameState.dialog.enterState((byte) 44);
                paused = true;
            } else {
                paused = false;
            }
            System.gc();
            switch (level) {
                case 1:
                    this.tutorial = new DemoScreen();
                    break;
                case 3:
                    GameState.enemies.scheduleRespawn(-50, 360, 3, 0, 30, 0);
                    break;
                case 5:
                    GameState.particles.spawn(200, 300, 8, 0, Ui.random(2) == 0);
                    GameState.particles.spawn(500, 400, 8, 0, Ui.random(2) == 0);
                    break;
                case 7:
                    GameState.particles.spawn(350, 350, 18, 0, Ui.random(2) == 0);
                    break;
                case 9:
                    GameState.enemies.spawnEnabled = true;
                    break;
                case 12:
                    GameState.enemies.scheduleRespawn(-50, 150, 3, 0, 90, 90);
                    GameState.enemies.scheduleRespawn(-50, 550, 3, 0, 88, 90);
                    GameState.particles.spawn(125, 400, 6, Ui.random(12) * 30, Ui.random(2) == 0);
                    GameState.particles.spawn(450, 400, 10, Ui.random(12) * 30, Ui.random(2) == 0);
                    break;
            }
            // Runs last, so a health record in the level data overrides the starting 300 and its
            // spawns join those made above.
            this.loadLevel(level);
        }
        Ui.flush(graphics);
    }

    /**
     * Reads a signed byte count and then that many records. Each record is a short tag followed by
     * short arguments: tag 0 gives health (1), 1 the player start (2), 2 a moving enemy (5), 3 an
     * enemy (3). Arguments are read left to right in the order of the parameters.
     */
    private void loadLevel(int levelNumber) {
        try {
            InputStream resourceAsStream = this.getClass().getResourceAsStream("/com/res/level/monster" + levelNumber + ".bin");
            DataInputStream stream = new DataInputStream(resourceAsStream);
            byte count = stream.readByte();
            // A count above 127 reads as negative, and then no record is read.
            for (int i = 0; i < count; i++) {
                // A tag other than 0 to 3 reads no arguments, so the next short is taken as the
                // next tag.
                switch (stream.readShort()) {
                    case 0:
                        GameState.health = stream.readShort();
                        break;
                    case 1:
                        GameState.player.setStart(stream.readShort(), stream.readShort());
                        break;
                    case 2:
                        {
                            GameState.enemies.spawnWithVelocity(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort());
                            break;
                        }
                    case 3:
                        GameState.enemies.spawn(stream.readShort(), stream.readShort(), stream.readShort());
                        break;
                }
            }
            // One short follows the records and is read and dropped.
            stream.readShort();
            stream.close();
            resourceAsStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns 1 only when the paused dialog reports 1 for the key. Every other path returns -1.
     */
    public final int handleKey(int keyCode) {
        if (!paused) {
            if (this.tutorial != null && DemoScreen.demoActive) {
                this.tutorial.onKeyPressed(keyCode);
            } else if (!DemoScreen.demoActive && !DemoScreen.demoRunning) {
                // The player receives every key first, including -7 and -6, before those keys
                // pause the game.
                GameState.player.handleKey(keyCode);
                // Key 1 on page 4 of level 1 brings the demo page back.
                if (level == 1 && DemoScreen.page == 4 && keyCode == Canvas.KEY_NUM1 && this.tutorial != null) {
                    this.tutorial.showMenu();
                }
                // Key -7 also clears Ui.pendingKey before opening dialog 15. Key -6 opens dialog
                // 120.
                if (keyCode == -7) {
                    Ui.pendingKey = 0;
                    GameState.dialog.enterState((byte) 15);
                    paused = true;
                } else if (keyCode == -6) {
                    GameState.dialog.enterState((byte) 120);
                    paused = true;
                }
            }
        } else {
            // After demo action 1, and outside dialog state 15, the dialog receives only these
            // keys.
            if (DemoScreen.lastAction == 1 && GameState.dialog.state != 15) {
                switch (keyCode) {
                    case -7:
                    case -2:
                    case -1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM8:
                        break;
                    default:
                        return -1;
                }
            }
            if (GameState.dialog.handleKey(keyCode) == 1) {
                return 1;
            }
        }
        return -1;
    }

    static void forwardKeyAction(int keyCode) {
        // Key releases are dropped while a demo page shows or the demo runs, matching how presses
        // are routed.
        if (!DemoScreen.demoActive && !DemoScreen.demoRunning) {
            GameState.player.releaseKey(keyCode);
        }
    }

    /**
     * Each shared object is released and set to null, so the next load builds it again. Leaving
     * paused and gameOverSent set would carry them into the next session.
     */
    public final void release() {
        paused = false;
        this.clockImage = null;
        this.giftImage = null;
        if (this.tutorial != null) {
            this.tutorial.release();
            this.tutorial = null;
        }
        if (GameState.player != null) {
            GameState.player.release();
            GameState.player = null;
        }
        if (GameState.dialog != null) {
            GameState.dialog.release();
            GameState.dialog = null;
        }
        if (GameState.stage != null) {
            GameState.stage.unload();
            GameState.stage = null;
        }
        if (GameState.enemies != null) {
            GameState.enemies.release();
            GameState.enemies = null;
        }
        if (GameState.particles != null) {
            GameState.particles.release();
            GameState.particles = null;
        }
        if (GameState.ice != null) {
            GameState.ice.release();
            GameState.ice = null;
        }
        if (GameState.sprites != null) {
            // The sprite list is emptied in place, so its item slots are cleared and its arrays
            // dropped before the static reference goes.
            SpriteList spriteList = GameState.sprites;
            spriteList.count = 0;
            spriteList.order = null;
            spriteList.depths = null;
            if (spriteList.items != null) {
                for (int i = 0; i < spriteList.items.length; i++) {
                    spriteList.items[i] = null;
                }
                spriteList.items = null;
            }
            GameState.sprites = null;
        }
        gameOverSent = false;
        System.gc();
    }
}
