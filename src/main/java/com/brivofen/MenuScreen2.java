/*
 * Runs the main menu as a small state machine in which render draws the current screen, handleKey
 * reacts to keys, and update advances timers and applies queued screen changes. A key that changes
 * screen usually stores the target in nextState and turns Ui.acceptInput off. update then switches
 * with setState only once Ui.transitionDone is raised, or returns -100 instead when a level was
 * picked, so the caller can start play. The title screen cycles through seven entries whose index
 * is also the state chosen, and can run a demo Player behind them. It leads to a level grid, a
 * top-three rating, a sound prompt, two paged texts, quitting or an exit dialog. Images and rating
 * strings are loaded once at construction, and release drops most of them.
 */
package com.brivofen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Board;
import unnamed.Layout;
import unnamed.Ratings;
import unnamed.Ui;

public final class MenuScreen2 {

    /**
     * Stays -1 until the first transition completes, so at first render draws only the overlay;
     * after that -3 is the title and 0 to 6 are the screens picked by the title entry index.
     */
    private byte state = -1;
    private Image background = null;
    private Image pointer = null;
    private Image questionCell = null;
    private Image questionMark = null;
    private Image titleImage1 = null;
    private Image titleImage2 = null;
    /**
     * Target that update applies once Ui.transitionDone is set; -100 is not a screen but the
     * signal that update returns to start a level.
     */
    private byte nextState = 0;
    /**
     * One row per level cell; loadImages fills columns 0 and 1 with the cell's x and y.
     */
    private int[][] cellPositions = new int[12][3];
    private int[] cursorPosition = new int[2];
    /**
     * Index 0 to 11 into cellPositions and cellValues for the highlighted level;
     * GameState.startLevel receives it plus one.
     */
    private int cursorIndex = 0;
    private String[] ratingNames = new String[3];
    private String[] ratingScores = new String[3];
    /**
     * Digit images indexed by value 0 to 9 and shared as statics; release leaves them set, and
     * without Layout.hiRes all three names point at the same array.
     */
    public static Image[] smallDigits = null;
    public static Image[] mediumDigits = null;
    public static Image[] largeDigits = null;
    /**
     * Counts title-screen updates only and is handed to the demo player's update.
     */
    private int tickCounter;
    private int pendingCounter = 0;
    private Image[] itemFrames = null;
    /**
     * Title entry 0 to 6, which picks the itemFrames image and becomes nextState when selected.
     */
    private int frameIndex = 0;
    private Image pointerLeft = null;
    /**
     * Either 0 or 3 pixels, pushing both title arrows outward for part of each 800 ms cycle.
     */
    private int arrowOffset = 0;
    private long nowMillis;
    private long lastBlinkMillis;
    /**
     * Rating table layout: names are left-aligned at x 52 and scores right-aligned at x 172, with
     * rows 25 px apart starting 30 px below the header at y 93.
     */
    private int nameColumnX = 52;
    private int listTopY = 93;
    private int scoreColumnX = 172;
    private int rowSpacing = 25;
    private Image cursorImage = null;
    private Image[] rectFrames = null;
    private Image itemImage = null;
    /**
     * Level states from the Board, read fresh in setState(0); a 0 shows a question mark, and only
     * a 1 lets the level start.
     */
    private int[] cellValues;
    Player demoPlayer;
    /**
     * Set by the first -6 in the exit dialog; it switches the dialog to its second page and makes
     * the next -6 or -7 stop the game.
     */
    private boolean exitPending = false;
    /**
     * Loaded on the first draw of exit-dialog page 2 and kept across instances until release
     * clears it.
     */
    private static Image downloadImage = null;

    /**
     * Loads saved ratings and level progress before loadImages copies the ratings. It queues the
     * title in nextState while state stays -1, and turns input off so handleKey ignores every key
     * until input is enabled again.
     */
    public MenuScreen2() {
        Ratings.getInstance().load();
        Board.getInstance().load();
        GameState.active = false;
        this.tickCounter = 0;
        this.loadImages();
        Ui.acceptInput = false;
        this.nextState = -3;
    }

    /**
     * Draws one frame for the current state and always ends with Ui.drawOverlay, so a state
     * without a case here (-1 or 5) shows only the overlay.
     */
    public final void render(Graphics graphics) {
        switch (this.state) {
            case -3: {
                // Title layers from back to front: background, two title images, the optional
                // demo, then the selected entry with its animated arrows.
                graphics.drawImage(this.background, 0, 0, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.titleImage1, Layout.title1X, Layout.title1Y, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(this.titleImage2, Layout.title2X, Layout.title2Y, Graphics.LEFT | Graphics.TOP);
                if (Layout.demoEnabled) {
                    if (this.demoPlayer != null) {
                        // The demo is drawn in four passes, so the shared ground and effect layers
                        // sit between the player's back and front parts.
                        this.demoPlayer.drawBehind(graphics, 0, 0);
                        Player.groundLayer.render(graphics, 0, 0);
                        Player.effectLayer.render(graphics, 0, 0);
                        this.demoPlayer.drawFront(graphics, 0, 0);
                    }
                }
                graphics.drawImage(this.itemImage, Layout.itemX, Layout.itemY, Graphics.HCENTER | Graphics.VCENTER);
                // The entry label is the strip frame matching frameIndex, drawn 2 px above the
                // centre of the item box.
                graphics.drawImage(this.itemFrames[this.frameIndex], Layout.itemX, Layout.itemY - 2, Graphics.HCENTER | Graphics.VCENTER);
                // Once more than 800 ms have passed, the offset becomes 3 and the cycle restarts;
                // past 400 ms it drops to 0. For example, 500 ms after a restart the arrows sit at
                // offset 0.
                this.nowMillis = System.currentTimeMillis();
                if (this.nowMillis - this.lastBlinkMillis > 800L) {
                    this.lastBlinkMillis = this.nowMillis;
                    this.arrowOffset = 3;
                } else if (this.nowMillis - this.lastBlinkMillis > 400L) {
                    this.arrowOffset = 0;
                }
                // The left arrow is centred 59 px left of the item and the right arrow 61 px right
                // of it, each moved outward by arrowOffset.
                graphics.drawImage(this.pointerLeft, Layout.itemX - 9 - 50 - this.arrowOffset, Layout.itemY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(this.pointer, Layout.itemX + 50 + 11 + this.arrowOffset, Layout.itemY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            case 0: {
                // Level grid of 12 cells in 3 columns by 4 rows, placed with the positions
                // computed in loadImages.
                this.drawBoardFrame(graphics, 13102075);
                int n = 0;
                while (n < this.cellPositions.length) {
                    graphics.drawImage(this.questionCell, this.cellPositions[n][0], this.cellPositions[n][1], 0);
                    // locked levels show a question mark, unlocked ones their number
                    if (this.cellValues[n] == 0) {
                        graphics.drawImage(this.questionMark, this.cellPositions[n][0] + 15, this.cellPositions[n][1] + 1, 0);
                    } else {
                        int tens;
                        // The label is n + 1; for the last cell 12 gives tens 1, drawn 10 px left
                        // of the ones digit 2, and single-digit labels skip the tens image.
                        if ((tens = (n + 1) % 100 / 10) > 0) {
                            graphics.drawImage(smallDigits[tens], this.cellPositions[n][0] + 15 - 10, this.cellPositions[n][1] + 1, 0);
                        }
                        int ones = (n + 1) % 10;
                        graphics.drawImage(smallDigits[ones], this.cellPositions[n][0] + 15, this.cellPositions[n][1] + 1, 0);
                    }
                    ++n;
                }
                Ui.drawSoftKey(graphics, (byte)1, 197, 263, Graphics.RIGHT | Graphics.BOTTOM);
                Ui.drawSoftKey(graphics, (byte)0, 49, 263, Graphics.LEFT | Graphics.BOTTOM);
                graphics.setColor(0);
                graphics.setFont(Layout.titleFont);
                // Heading "Levels" is centred at x 132; soft key 1 is drawn bottom right and soft
                // key 0 bottom left.
                graphics.drawString("Уровни", 132, 73, Graphics.HCENTER | Graphics.TOP);
                // blinking cursor, its image is loaded on first use
                if (GameView.frameCount % 20L > 10L) {
                    // The cursor shows while frameCount mod 20 is 11 to 19, that is 9 frames of
                    // every 20; on the frame that loads the image, the break skips drawing it.
                    if (this.cursorImage == null) {
                        this.cursorImage = Ui.loadImage("/com/res/menu/x.png");
                        break;
                    }
                    graphics.drawImage(this.cursorImage, this.cursorPosition[0], this.cursorPosition[1], 0);
                }
                break;
            }
            case 1: {
                // Rating screen: a "Rating" header, red "Name" and "Points" column titles, then
                // three rows at y 93 + 30 + n·25, which is 123, 148 and 173.
                this.drawBoardFrame(graphics, 13102075);
                graphics.setColor(0);
                graphics.setFont(Layout.mainFont);
                graphics.drawString("Рейтинг", Layout.centerX, 71, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(16711680);
                graphics.drawString("Имя", this.nameColumnX, this.listTopY, 0);
                graphics.drawString("Очки", this.scoreColumnX, this.listTopY, Graphics.RIGHT | Graphics.TOP);
                graphics.setColor(0);
                graphics.setFont(Layout.mainFont);
                int n3 = 0;
                while (n3 < 3) {
                    graphics.drawString(this.ratingNames[n3], this.nameColumnX, this.listTopY + 30 + n3 * this.rowSpacing, 0);
                    graphics.drawString(this.ratingScores[n3], this.scoreColumnX, this.listTopY + 30 + n3 * this.rowSpacing, Graphics.RIGHT | Graphics.TOP);
                    ++n3;
                }
                Ui.drawSoftKey(graphics, (byte)1, 197, 263, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            case 2: {
                // Sound prompt on a cleared screen asking "Need sound?", with "Options" in the
                // top-left corner.
                Ui.fillScreen(graphics, 0);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("Опции", 0, 0, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("Нужен звук?", Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.BOTTOM);
                // swapSoftKeys only changes which bottom corner shows Yes and which shows No;
                // handleKey always treats -6 as sound on and -7 as sound off.
                if (Layout.swapSoftKeys) {
                    graphics.drawString("Нет", 0, Layout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString("Да", Layout.screenWidth, Layout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                    break;
                }
                graphics.drawString("Да", 0, Layout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString("Нет", Layout.screenWidth, Layout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            case 3: {
                this.drawBoardFrame(graphics, 13102075);
                graphics.setColor(0);
                // Help and about share the framed box and page through their text with Ui.page,
                // which setState resets to 1.
                Ui.drawPagedText(graphics, Layout.helpText, 51, 74, 146, 163, Ui.page);
                Ui.drawSoftKey(graphics, (byte)1, 197, 263, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            case 4: {
                this.drawBoardFrame(graphics, 13102075);
                graphics.setColor(0);
                Ui.drawPagedText(graphics, Layout.aboutText, 51, 74, 146, 163, Ui.page);
                Ui.drawSoftKey(graphics, (byte)1, 197, 263, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            case 6: {
                // The dialog shows page 0, "Exit?", until the first -6 sets exitPending, and page
                // 2 after that.
                if (this.exitPending) {
                    MenuScreen2.drawExitDialog(graphics, (byte)2);
                    break;
                }
                MenuScreen2.drawExitDialog(graphics, (byte)0);
                break;
            }
        }
        Ui.drawOverlay(graphics);
    }

    /**
     * Called once per tick: applies a finished transition, handles a pending sound reset, then
     * advances the current state. It returns -100 only when a level start is due, and -1
     * otherwise.
     */
    public final int update() {
        if (Ui.transitionDone) {
            Ui.transitionDone = false;
            // A level pick returns before setState, so state stays on the level grid.
            if (this.nextState == -100) {
                return -100;
            }
            this.setState(this.nextState);
        }
        // The sound reset restores track 0 at volume 4, the same volume the sound prompt's Yes
        // sets.
        if (Settings.resetSound) {
            Settings.resetSound = false;
            MenuState.track = 0;
            MenuState.volume = 4;
            GameView.music.applyVolume();
        }
        switch (this.state) {
            case -3: {
                if (Layout.demoEnabled) {
                    // The demo player is created on the first title update rather than in the
                    // constructor, and only while the demo is enabled.
                    if (this.demoPlayer == null) {
                        this.demoPlayer = new Player(false);
                    }
                    // restart the background demo every nine seconds
                    if (System.currentTimeMillis() - this.demoPlayer.lastResetMillis > 9000L) {
                        // A reset puts the figure back at (260, 100) in demo mode, alive and
                        // visible, with frame and timer zeroed; setState(-3) forces one on each
                        // return to the title.
                        this.demoPlayer.demoMode = true;
                        this.demoPlayer.x = 260;
                        this.demoPlayer.y = 100;
                        this.demoPlayer.alive = true;
                        this.demoPlayer.visible = true;
                        this.demoPlayer.frame = 0;
                        this.demoPlayer.timer = 0L;
                    }
                    this.demoPlayer.update(this.tickCounter, System.currentTimeMillis(), this.tickCounter);
                    ++this.tickCounter;
                    break;
                }
                break;
            }
            case 0: {
                // The cursor follows cursorIndex here rather than in handleKey, so it moves on the
                // update after a key press.
                this.cursorPosition[0] = this.cellPositions[this.cursorIndex][0];
                this.cursorPosition[1] = this.cellPositions[this.cursorIndex][1];
                break;
            }
            case 5: {
                // Picking title entry 5 lands here once its transition ends, and the game stops on
                // that update.
                GameView.running = false;
                Midlet.instance.quit = true;
            }
        }
        return -1;
    }

    /**
     * Scripted demo input: each case is a frame of the title demo at which the demo's direction flags change,
     * turning the preview figure along a fixed path. Requires demoPlayer to be non-null.
     */
    public final void steerDemo(int frame) {
        switch (frame) {
            case 2: {
                this.demoPlayer.moveRight = true;
                break;
            }
            case 45: {
                this.demoPlayer.moveRight = false;
                this.demoPlayer.moveDown = true;
                break;
            }
            case 55: {
                this.demoPlayer.moveDown = false;
                this.demoPlayer.moveLeft = true;
                break;
            }
            case 65: {
                this.demoPlayer.moveLeft = false;
                this.demoPlayer.moveUp = true;
                break;
            }
            case 75: {
                this.demoPlayer.moveUp = false;
                this.demoPlayer.moveRight = true;
                break;
            }
            // Up is added while right stays set, so both flags hold until frame 108.
            case 80: {
                this.demoPlayer.moveUp = true;
                break;
            }
            case 108: {
                this.demoPlayer.moveUp = false;
                this.demoPlayer.moveDown = true;
                break;
            }
            // Right and down are both cleared at this frame.
            case 118: {
                this.demoPlayer.moveRight = false;
                this.demoPlayer.moveDown = false;
                this.demoPlayer.moveLeft = true;
                break;
            }
            case 128: {
                this.demoPlayer.moveUp = true;
                this.demoPlayer.moveLeft = false;
                break;
            }
            case 138: {
                this.demoPlayer.moveUp = false;
                this.demoPlayer.moveRight = true;
                break;
            }
            // After frame 188 every direction flag this method sets is false again; frames with no
            // case leave the flags as they were.
            case 188: {
                this.demoPlayer.moveRight = false;
            }
        }
    }

    /**
     * Builds the framed panel used by the level, rating, help and about screens: corners and edges
     * from the six rect images, then the interior filled with the given color.
     */
    private void drawBoardFrame(Graphics graphics, int color) {
        graphics.drawImage(this.background, 0, 0, 0);
        graphics.drawImage(this.rectFrames[0], 40, 63, 0);
        int n = 0;
        // Edge tile count is 210 / tile height - 1; a 14 px tile, for example, gives 14 tiles
        // placed from y 74 down to y 256.
        while (n < 210 / this.rectFrames[2].getHeight() - 1) {
            graphics.drawImage(this.rectFrames[2], 40, 60 + n * this.rectFrames[2].getHeight() + 14, 0);
            ++n;
        }
        int n5 = 0;
        while (n5 < 210 / this.rectFrames[3].getHeight() - 1) {
            graphics.drawImage(this.rectFrames[3], 204, 60 + n5 * this.rectFrames[3].getHeight() + 14, 0);
            ++n5;
        }
        graphics.drawImage(this.rectFrames[4], 40, 264, 0);
        int n6 = 0;
        // Eleven top tiles, from x 52 to x 192, fill the gap before the top-right corner piece at
        // x 197.
        while (n6 < 11) {
            graphics.drawImage(this.rectFrames[5], 38 + n6 * 14 + 14, 63, 0);
            ++n6;
        }
        graphics.drawImage(this.rectFrames[1], 197, 63, 0);
        // The fill is painted last, so it covers any part of the frame images that lies inside
        // (42, 69) to (205, 268).
        graphics.setColor(color);
        graphics.fillRect(42, 69, 163, 199);
    }

    /**
     * Reacts only while Ui.acceptInput is true. Most screen changes set nextState and turn input
     * off, leaving the switch to update. The return value is always -1.
     */
    public final int handleKey(int keyCode) {
        if (!Ui.acceptInput) {
            return -1;
        }
        switch (this.state) {
            case -3: {
                switch (keyCode) {
            case -6:
            case -5: {
                        // The entry index doubles as the target state: 0 levels, 1 ratings, 2
                        // sound, 3 and 4 paged texts, 5 quit, 6 exit dialog.
                        this.nextState = (byte)this.frameIndex;
                        Ui.acceptInput = false;
                    }
                }
                // Keys -2 and -4 step forward and keys -1 and -3 step back through the seven
                // entries, wrapping from 6 to 0 and from 0 to 6.
                switch (keyCode) {
            case -4:
            case -2: {
                if (this.frameIndex == 6) {
                    this.frameIndex = 0;
                    break;
                }
                if (this.frameIndex >= 6) break;
                ++this.frameIndex;
                break;
            }
            case -3:
            case -1: {
                if (this.frameIndex > 0) {
                    --this.frameIndex;
                    break;
                }
                if (this.frameIndex != 0) break;
                this.frameIndex = 6;
            }
                }
                break;
            }
            case 0: {
                switch (keyCode) {
                    case -7: {
                            Ui.acceptInput = false;
                            this.nextState = -3;
                            break;
                        }
                    case -5:
                    case -6:
                    case Canvas.KEY_NUM5: {
                        // Only a cell whose state is exactly 1 starts a level; any other press
                        // here is ignored.
                        if (this.cellValues[this.cursorIndex] != 1) break;
                        this.nextState = -100;
                        Ui.acceptInput = false;
                        // startLevel is 1-based, so cell index 4 starts level 5.
                        GameState.startLevel = (byte)(this.cursorIndex + 1);
                        break;
                    }
                    case -1:
                    case Canvas.KEY_NUM2: {
                        // Up and down move a whole row of 3 and stop at the grid edge; from index
                        // 10, for example, down would give 13, which is more than 11, so it is
                        // ignored.
                        if (this.cursorIndex - 3 < 0) break;
                        this.cursorIndex -= 3;
                        break;
                    }
                    case -2:
                    case Canvas.KEY_NUM8: {
                        if (this.cursorIndex + 3 > this.cellPositions.length - 1) break;
                        this.cursorIndex += 3;
                        break;
                    }
                    case -3:
                    case Canvas.KEY_NUM4: {
                        // Left and right move through the cells in reading order and stop at 0 and
                        // 11, so right from index 2 goes to index 3 at the start of the next row.
                        if (this.cursorIndex <= 0) break;
                        --this.cursorIndex;
                        break;
                    }
                    case -4:
                    case Canvas.KEY_NUM6: {
                        if (this.cursorIndex >= this.cellPositions.length - 1) break;
                        ++this.cursorIndex;
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (keyCode) {
                    case -7: {
                        Ui.acceptInput = false;
                        this.nextState = -3;
                        break;
                    }
                }
                break;
            }
            case 3:
            case 4: {
                switch (keyCode) {
            case -7: {
                        Ui.acceptInput = false;
                        this.nextState = -3;
                        break;
                    }
                    case -1:
                    case -3: {
                        // Paging stays within 1 to Ui.pageCount.
                        if (Ui.page <= 1) break;
                        --Ui.page;
                        break;
                    }
                    case -2:
                    case -4: {
                        if (Ui.page >= Ui.pageCount) break;
                        ++Ui.page;
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (keyCode) {
                    // On page 0, -7 returns to the title at once without a transition; on page 2
                    // it only clears GameView.running.
                    case -7: {
                        if (this.exitPending) {
                            GameView.running = false;
                            break;
                        }
                        this.setState((byte)-3);
                        break;
                    }
                    // The first -6 shows page 2; the next -6 also sets Midlet.instance.quit.
                    case -6: {
                        if (this.exitPending) {
                            GameView.running = false;
                            Midlet.instance.quit = true;
                            break;
                        }
                        this.exitPending = true;
                    }
                }
                break;
            }
            case 2: {
                switch (keyCode) {
            // -7 turns sound off (volume 0) and -6 turns it on (volume 4). The volume and the
            // queued title change are set only when the volume actually changes, but setState(-3)
            // runs in either case, so the title returns at once.
            case -7: {
                        if (MenuState.volume != 0) {
                            MenuState.volume = 0;
                            GameView.music.applyVolume();
                            this.nextState = -3;
                            Ui.acceptInput = false;
                        }
                        this.setState((byte)-3);
                        break;
                    }
            case -6: {
                        if (MenuState.volume == 0) {
                            MenuState.volume = 4;
                            GameView.music.applyVolume();
                            this.nextState = -3;
                            Ui.acceptInput = false;
                        }
                        this.setState((byte)-3);
                        break;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Loads all menu graphics, computes the level cell positions and copies the ratings, so
     * Ratings must already be loaded, as the constructor arranges.
     */
    private void loadImages() {
        this.titleImage1 = Ui.loadImage("/com/res/menu/name1.png");
        this.titleImage2 = Ui.loadImage("/com/res/menu/name2.png");
        this.background = Ui.loadImage("/com/res/menu/menuback.png");
        this.pointerLeft = Ui.loadImage("/com/res/menu/pointer2.png");
        this.pointer = Ui.loadImage("/com/res/menu/pointer.png");
        this.itemImage = Ui.loadImage("/com/res/menu/item.png");
        Image image = Ui.loadImage("/com/res/menu/itemArr.png");
        this.itemFrames = new Image[7];
        int n = 0;
        while (n < this.itemFrames.length) {
            // The item strip is cut into seven 58x15 frames stacked vertically, with frame n at y
            // = 15n.
            this.itemFrames[n] = Ui.cropImage(image, 0, n * 15, 58, 15);
            ++n;
        }
        this.rectFrames = new Image[6];
        int n2 = 0;
        while (n2 < this.rectFrames.length) {
            this.rectFrames[n2] = Ui.loadImage("/com/res/menu/rect" + n2 + ".png");
            ++n2;
        }
        this.questionCell = Ui.loadImage("/com/res/menu/wenhao.png");
        this.questionMark = Ui.loadImage("/com/res/menu/wenhao2.png");
        int n3 = 0;
        while (n3 < this.cellPositions.length) {
            // Cell n sits at column n % 3 and row n / 3; for example, n = 4 gives x 103, y 132.
            this.cellPositions[n3][0] = n3 % 3 * 47 + 56;
            this.cellPositions[n3][1] = n3 / 3 * 27 + 105;
            ++n3;
        }
        int n4 = 0;
        while (n4 < this.ratingNames.length) {
            this.ratingNames[n4] = Ratings.getInstance().getNames()[n4];
            // Scores become strings only here, so this instance keeps showing the ratings as they
            // were at construction.
            this.ratingScores[n4] = "" + Ratings.getInstance().getScores()[n4];
            ++n4;
        }
        Image image2 = Ui.loadImage("/com/res/menu/f2.png");
        smallDigits = new Image[10];
        int n5 = 0;
        while (n5 <= 9) {
            // Small digits are 14x14 cells cut at 14 px steps.
            smallDigits[n5] = Ui.cropImage(image2, n5 * 14, 0, 14, 14);
            ++n5;
        }
        // Without hiRes, the medium and large sets reuse the small digits and loading stops here.
        if (!Layout.hiRes) {
            mediumDigits = smallDigits;
            largeDigits = smallDigits;
            return;
        }
        image2 = Ui.loadImage("/com/res/menu/f3.png");
        mediumDigits = new Image[10];
        int n6 = 0;
        while (n6 <= 9) {
            // Medium digits are 17x20 cells cut at 17 px steps; large digits below are 16x18 cells
            // at 16 px steps (n << 4).
            mediumDigits[n6] = Ui.cropImage(image2, n6 * 17, 0, 17, 20);
            ++n6;
        }
        if (Layout.hiRes) {
            image2 = Ui.loadImage("/com/res/menu/f4.png");
            largeDigits = new Image[10];
            int n7 = 0;
            while (n7 <= 9) {
                largeDigits[n7] = Image.createImage(image2, n7 << 4, 0, 16, 18, 0);
                ++n7;
            }
        }
    }

    /**
     * Runs per-state setup before switching: it restarts the demo for the title, reloads level
     * states for the grid and resets paging for the texts.
     */
    private void setState(byte newState) {
        switch (newState) {
            case -3: {
                if (this.demoPlayer != null) {
                    // -9000 makes now - lastResetMillis exceed 9000 on the next update, which
                    // forces a demo reset.
                    this.demoPlayer.lastResetMillis = -9000L;
                }
                break;
            }
            case 0: {
                // Reloads level progress so any newly opened levels show each time the grid is
                // entered.
                Board.getInstance().load();
                this.cellValues = Board.getInstance().getLevelStates();
                break;
            }
            case 3:
            case 4: {
                Ui.page = 1;
            }
        }
        this.state = newState;
    }

    /**
     * Drops the demo player and image references so the heap can be reclaimed before the game
     * screen loads.
     */
    public final void release() {
        if (this.demoPlayer != null) {
            this.demoPlayer.release();
            this.demoPlayer = null;
        }
        if (this.ratingNames != null) {
            int n = 0;
            while (n < this.ratingNames.length) {
                this.ratingNames[n] = null;
                ++n;
            }
            this.ratingNames = null;
        }
        if (this.ratingScores != null) {
            int n = 0;
            while (n < this.ratingScores.length) {
                this.ratingScores[n] = null;
                ++n;
            }
            this.ratingScores = null;
        }
        if (this.rectFrames != null) {
            int n = 0;
            while (n < this.rectFrames.length) {
                this.rectFrames[n] = null;
                ++n;
            }
            this.rectFrames = null;
        }
        this.titleImage1 = null;
        this.titleImage2 = null;
        this.background = null;
        this.pointer = null;
        this.questionCell = null;
        // cellPositions and rectFrames are null after this, so the level grid and the framed
        // screens can no longer be drawn; the static digit arrays are kept.
        this.cellPositions = null;
        this.cursorImage = null;
        MenuScreen2.downloadImage = null;
        this.itemImage = null;
        System.gc();
    }

    /**
     * Static, so it draws without an instance: clears the screen to black and writes white text.
     * Page 0 asks "Exit?", page 1 asks "Exit to menu?" and page 2 shows a prompt to download other
     * games over the cached image.
     */
    public static void drawExitDialog(Graphics graphics, byte state) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
        graphics.setColor(16777215);
        graphics.setFont(Layout.mainFont);
        switch (state) {
        case 0: {
            graphics.drawString("Выход?", Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.BASELINE);
            break;
        }
        case 1: {
            graphics.drawString("Выйти в меню?", Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.BASELINE);
            break;
        }
        case 2: {
            // The image is loaded on the first page-2 draw and kept in the static field.
            if (MenuScreen2.downloadImage == null) {
                MenuScreen2.downloadImage = Ui.loadImage("/com/res/menu/last.png");
            }
            graphics.drawImage(MenuScreen2.downloadImage, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawString("Скачать другие игры", Layout.centerX, Layout.centerY - Layout.fontHeight + 5, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString("на русском языке", Layout.centerX, Layout.centerY + 5, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString("с сайта переводчика?", Layout.centerX, Layout.centerY + 7, Graphics.HCENTER | Graphics.TOP);
        }
        }
        // Pages 0 and 1 label the soft keys Yes and No, and page 2 labels them Download and Exit;
        // any other page value draws only the Yes and No labels on a blank screen.
        if (state != 2) {
            graphics.drawString("Да", 0, Layout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString("Нет", Layout.screenWidth, Layout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            graphics.drawString("Скачать", 0, Layout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString("Выйти", Layout.screenWidth, Layout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
