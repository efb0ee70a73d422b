/*
 * Runs a scripted demo built from paged text. The constructor places the player, calls
 * spawnWithVelocity on the enemies and loads only the images that Layout flags turn on. paint
 * draws labels[page] through textBox. onKeyPressed first steps through sub-pages of the current
 * text, then acts on page; each page prepares the next step, hands over to a dialog state or calls
 * startDemoRun. endDemoRun, showMenu and showLevelCleared move to page 4 or 5, and paintOverlay
 * draws a blinking banner plus key images that mirror the player's move flags. The statics page,
 * demoActive, demoRunning and lastAction are shared across instances, and release clears them
 * along with the images.
 */
package com.brivofen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.GameState;
import unnamed.Layout;
import unnamed.Ui;

/**
 * Demo screen: shows paged text, a blinking demo banner and key images that follow the player's
 * key states.
 */
public final class DemoScreen {
    /**
     * Unqualified GameState in this class is unnamed.GameState, the type of textBox; the
     * com.brivofen.GameState that holds player, enemies and dialog is written out in full
     * everywhere.
     */
    private GameState textBox;

    /**
     * Puts the player at start (280, 320) and calls spawnWithVelocity before any image is loaded;
     * waiting starts true, so each new screen begins in the waiting state.
     */
    public DemoScreen() {
        textBox = new GameState();
        com.brivofen.GameState.player.reset();
        com.brivofen.GameState.player.setStart(280, 320);
        com.brivofen.GameState.enemies.spawnWithVelocity(1, -100, -520, 1, 0);
        if (Layout.useVideoBanner) {
            demoBanner = Ui.loadImage("/res/ui/yanshi.png");
        }
        if (Layout.useKeyImages) {
            // The sheet is a grid of 30x30 cells: row y 0 holds idle keys and row y 30 pressed
            // keys, with columns left at x 0, top at 30, middle at 60 and right at 90.
            keySheet = Ui.loadImage("/res/ui/key2.png");
            topKeyIdle = Ui.cropImage(keySheet, 30, 0, 30, 30);
            topKeyPressed = Ui.cropImage(keySheet, 30, 30, 30, 30);
            leftKeyIdle = Ui.cropImage(keySheet, 0, 0, 30, 30);
            leftKeyPressed = Ui.cropImage(keySheet, 0, 30, 30, 30);
            rightKeyIdle = Ui.cropImage(keySheet, 90, 0, 30, 30);
            rightKeyPressed = Ui.cropImage(keySheet, 90, 30, 30, 30);
            midKeyIdle = Ui.cropImage(keySheet, 60, 0, 30, 30);
            midKeyPressed = Ui.cropImage(keySheet, 60, 30, 30, 30);
            // Only the eight cropped images are kept; dropping the sheet reference leaves it for
            // collection.
            keySheet = null;
        }
        if (Layout.useCheckIcon) {
            checkIcon = Ui.loadImage("/com/res/menu/ck.png");
        }
        GameState.musicEnabled = Layout.musicOn;
        waiting = true;
    }

    /**
     * page, demoActive, demoRunning and lastAction are static, so they outlive any one instance;
     * release resets them.
     */
    private String[] labels = Layout.demoLabels;
    public static int page = 0;
    public static boolean demoActive = false;
    /**
     * onKeyPressed writes waiting, waitSeconds and nextPage together: confirming page 1 sets 5 and
     * 2, and confirming page 2 sets 0 and 3.
     */
    public int waitSeconds = 2;
    public int nextPage = 0;
    public boolean waiting = false;
    public int secondsWaited = 0;
    public static boolean demoRunning = false;
    public Image checkIcon = null;
    private Image demoBanner = null;
    private Image keySheet = null;
    private Image topKeyIdle = null;
    private Image topKeyPressed = null;
    private Image leftKeyIdle = null;
    private Image leftKeyPressed = null;
    private Image rightKeyIdle = null;
    private Image rightKeyPressed = null;
    private Image midKeyIdle = null;
    private Image midKeyPressed = null;

    /**
     * labels needs an entry for each page reached, 0 through 5; release nulls both textBox and
     * labels, so paint only works before release.
     */
    public final void paint(Graphics g) {
        g.setFont(Layout.smallFont);
        textBox.drawText(g, labels[page]);
    }

    /**
     * Being static, it needs no instance: it clears demoRunning and shows page 4 again, where key
     * 1 or a confirm takes over.
     */
    public static void endDemoRun() {
        DemoScreen.demoRunning = false;
        DemoScreen.page = 4;
        DemoScreen.demoActive = true;
    }

 /**
  * Key -7 only rewinds the sub-page cursor, while -6, -5 and 5 act as confirm; key 1 is handled
  * only on page 4, and all other keys are ignored.
  */
 public final void onKeyPressed(int keyCode) {
    switch (keyCode) {
        case -7:
            GameState.cursorIndex = 0;
            break;
        case -6:
        case -5:
        case Canvas.KEY_NUM5:
            // 多页文字时先翻页
            if (GameState.itemCount > 1 && GameState.cursorIndex + 1 < GameState.itemCount) {
                GameState.cursorIndex = GameState.cursorIndex + 1;
            } else {
                // Example with itemCount 3: presses move cursorIndex from 0 to 1 to 2, and the
                // third press lands here, rewinding to 0 before acting on page.
                GameState.cursorIndex = 0;
                if (page == 0) {
                    page = 1;
                } else if (page == 1) {
                    waiting = true;
                    demoActive = false;
                    waitSeconds = 5;
                    nextPage = 2;
                } else if (page == 2) {
                    demoActive = false;
                    // Pages 2 and 5 hand over to the dialog, with states 120 and 19, and set
                    // paused.
                    com.brivofen.GameState.dialog.enterState((byte) 120);
                    com.brivofen.GameState.paused = true;
                    waiting = true;
                    waitSeconds = 0;
                    nextPage = 3;
                    lastAction = 1;
                } else if (page == 3) {
                    startDemoRun();
                } else if (page == 4) {
                    // Unlike startDemoRun, page 4 revives the player at (200, 300) and calls
                    // setPosition(0, 270, 300) on the enemies, but leaves the key states and
                    // demoRunning unchanged.
                    demoActive = false;
                    com.brivofen.GameState.player.alive = true;
                    com.brivofen.GameState.player.x = 200;
                    com.brivofen.GameState.player.y = 300;
                    com.brivofen.GameState.enemies.setPosition(0, 270, 300);
                } else if (page == 5) {
                    demoActive = false;
                    com.brivofen.GameState.dialog.enterState((byte) 19);
                    com.brivofen.GameState.paused = true;
                }
            }
            break;
        case Canvas.KEY_NUM1:
            // Key 1 on page 4 plays the demo run again.
            if (page == 4) {
                startDemoRun();
            }
            break;
    }
}

    public final void paintOverlay(Graphics g) {
        // 闪烁显示“演示中”
        g.setFont(Layout.bannerFont);
        g.setColor(0xFF0000);
        if (Layout.useVideoBanner) {
            // Visible while frameCount % 20 is 11 to 19, which is 9 of every 20 frames.
            if ((GameView.frameCount % 20) > 10) {
                g.drawImage(demoBanner, Layout.centerX - 50, 50, Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            // The text fallback blinks on the same frames as the image banner.
            if ((GameView.frameCount % 20) > 10) {
                g.drawString("演示中", Layout.centerX, 50, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // 绘制贴图模拟按键操作（支持按下贴图）
        if (Layout.useKeyImages) {
            // The keys form a cross on the 30-pixel grid, with top at (177, 30) above the middle
            // key at (177, 60) and left and right 30 pixels to either side. Anchor 0 places each
            // image by its top-left corner, and the middle key follows moveDown.
            if (!com.brivofen.GameState.player.moveUp) g.drawImage(topKeyIdle, 177, 30, 0);
            else g.drawImage(topKeyPressed, 177, 30, 0);

            if (!com.brivofen.GameState.player.moveDown) g.drawImage(midKeyIdle, 177, 60, 0);
            else g.drawImage(midKeyPressed, 177, 60, 0);

            if (!com.brivofen.GameState.player.moveLeft) g.drawImage(leftKeyIdle, 147, 60, 0);
            else g.drawImage(leftKeyPressed, 147, 60, 0);

            if (!com.brivofen.GameState.player.moveRight) g.drawImage(rightKeyIdle, 207, 60, 0);
            else g.drawImage(rightKeyPressed, 207, 60, 0);
        }
    }

    // 显示第5页
    public final void showLevelCleared() {
        demoActive = true;
        page = 5;
        GameState.cursorIndex = 0;
    }

    /**
     * Clears the four move flags that paintOverlay reads, so every key image returns to idle.
     */
    public static void resetKeyStates() {
        com.brivofen.GameState.player.moveDown = false;
        com.brivofen.GameState.player.moveUp = false;
        com.brivofen.GameState.player.moveLeft = false;
        com.brivofen.GameState.player.moveRight = false;
    }

    /**
     * Shows page 4 like endDemoRun, but also rewinds the cursor and calls setPosition(0, 310,
     * -300) on the enemies; demoRunning keeps its value.
     */
    public final void showMenu() {
        demoActive = true;
        page = 4;
        com.brivofen.GameState.enemies.setPosition(0, 310, -300);
        GameState.cursorIndex = 0; // 重置光标
    }

    /**
     * Statics are reset as well as instance fields, since page and the flags would otherwise carry
     * into the next DemoScreen; System.gc then asks the VM to reclaim the dropped images.
     */
    public final void release() {
        if (textBox != null) {
            textBox.release();
            textBox = null;
        }
        demoActive = false;
        demoRunning = false;
        waiting = false;
        labels = null;
        page = 0;
        lastAction = 0;
        demoBanner = null;
        topKeyIdle = null;
        topKeyPressed = null;
        leftKeyIdle = null;
        leftKeyPressed = null;
        rightKeyIdle = null;
        rightKeyPressed = null;
        midKeyIdle = null;
        midKeyPressed = null;
        keySheet = null;
        checkIcon = null;
        System.gc();
    }

    // 第2页确认后置为1，释放时清零
    static int lastAction = 0;

    /**
     * Reached from page 3's confirm and from key 1 on page 4; it ends with the same setPosition(0,
     * 310, -300) call as showMenu.
     */
    private void startDemoRun() {
        demoActive = false;
        com.brivofen.GameState.enemies.spawnWithVelocity(1, 270, 300, 1, 0);
        {
            com.brivofen.GameState.player.alive = true;
            com.brivofen.GameState.player.x = 200;
            com.brivofen.GameState.player.y = 300;
            com.brivofen.GameState.player.visible = true;
            com.brivofen.GameState.player.frame = 0;
            com.brivofen.GameState.player.timer = 0L;
            com.brivofen.GameState.enemies.setPosition(0, 310, -300);
        }
        // 清除按键状态
        resetKeyStates();
        GameState.cursorIndex = 0; // 重置光标
        
        // Set last, after the enemies, player and key states are in place.
        demoRunning = true;
    }
}
