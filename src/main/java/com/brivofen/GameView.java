/*
 * Runs the game's screen flow on a full-screen canvas with its own thread. Each pass of run
 * updates and paints whichever screen screenState selects (splash, main menu or game), draws the
 * touch overlay, flushes, then sleeps so a frame takes at least 30 ms. Key and pointer input are
 * first turned into internal codes (negative values for arrows, fire and soft keys) and passed by
 * handleKey to the current screen, or, while paused in mode 1, used only to resume. setScreen
 * creates the target screen lazily and frees the ones no longer needed; it shares a lock with
 * handleKey so input never reaches a screen in the middle of a switch. A ring of recent frame
 * durations yields frameDelay, kept between 10 and 80.
 */
package com.brivofen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Layout;
import unnamed.Ui;

public final class GameView extends GameCanvas implements Runnable {
    /**
     * The loop in run continues while this is true; mode 2 clears it, after which run calls the
     * midlet's exit.
     */
    public static boolean running = false;
    public static long frameCount = 0;
   
    /**
     * 0 is the splash, 1 the main menu, 2 the game; it chooses which screen gets update, paint and
     * key events.
     */
    private static byte screenState;
    /**
     * Created in the constructor; pauseGame moves it to the RESUME state, unpausing resumes it,
     * and disposeAll disposes it and sets it to null.
     */
    public static MenuState music = null;

    private SplashScreen splash = null;
    static MenuScreen2 mainMenu = null;
    private static GameState game = null;
   
    private byte pendingState = -2;
    private Thread loopThread;
   
    /**
     * Time the pause began, or 0 when not paused; the pause duration is added to
     * GameState.pausedTime when unpausing, or when pauseGame is called again.
     */
    private static long lastShowTime = 0;
    private static long elapsedTime = 0;
   
    /**
     * 0 runs the screens, 1 shows the pause screen and waits for fire or the left soft key, 2 ends
     * the loop.
     */
    private static byte mode= 0;
    /**
     * Set by handleKey when the game asks to leave; run acts on it at the start of the next frame,
     * so the menu switch happens on the loop thread rather than inside an input callback.
     */
    private boolean switchPending = false;
   
    /**
     * Touch rectangles (x, y, width, height) for the buttons drawn on the overlay image, in
     * untranslated screen coordinates; they are tested only when Layout.useOverlay is set.
     */
    private int fireZoneX = 161, fireZoneY = 486, fireZoneW = 43, fireZoneH = 42;
    private int leftZoneX = 102, leftZoneY = 484, leftZoneW = 41, leftZoneH = 42;
    private int rightZoneX = 217, rightZoneY = 484, rightZoneW = 46, rightZoneH = 41;
    private int upZoneX = 163, upZoneY = 424, upZoneW = 41, upZoneH = 47;
    private int downZoneX = 166, downZoneY = 533, downZoneW = 40, downZoneH = 47;
    private int leftSoftZoneX = 22, leftSoftZoneY = 573, leftSoftZoneW = 80, leftSoftZoneH = 43;
    private int rightSoftZoneX = 258, rightSoftZoneY = 576, rightSoftZoneW = 81, rightSoftZoneH = 38;
   
    /**
     * Code chosen by the last pointer press, replayed to releaseKey on pointer release because the
     * release position is not hit-tested.
     */
    private int pressedCode = 0;
    private Image overlayImage = null;

    /**
     * Ring buffer of recent frame durations in ms; sampleStart is the oldest slot and sampleCount
     * the number of valid slots, at most 33.
     */
    private static long[] frameTimes = new long[33];
    /**
     * Average frame time scaled by 330/1000; for example 26 frames totalling 1040 ms give
     * 330*1040/26/1000 = 13.
     */
    static int frameDelay = 1000/100;
    private static int sampleCount;
    private static int sampleStart;
    private static long frameSum;
    private static long frameStart;
    private long frameElapsed;

    /**
     * Key events are not suppressed (super(false)). Music, the overlay and the splash are set up
     * before the thread starts, so run finds them ready.
     */
    public GameView() {
        super (false);
        setFullScreenMode(true);
        music = MenuState.create();
        if (Layout.useOverlay) {
            overlayImage = Ui.loadImage("/n97.png");
        }
        setScreen((byte) 0);
        running = true;
        loopThread = new Thread(this);
        loopThread.start();
    }
   
    /**
     * If a pause is already under way, its time so far is added to GameState.pausedTime before a
     * new stamp is taken, so repeated calls lose no time. It then enters mode 1 and sets the music
     * to RESUME.
     */
    public static void pauseGame() {
        if (lastShowTime != 0) {
            elapsedTime = System.currentTimeMillis() - lastShowTime;
            GameState.pausedTime += elapsedTime;
        }
        lastShowTime = System.currentTimeMillis();
        mode = 1;

        // Held directions are cleared so they do not persist after resuming; this is skipped while
        // a demo drives the player, unless lastResetMillis is negative, which forces the clearing.
        if (GameState.player != null && (!DemoScreen.demoRunning && !GameState.player.demoMode || GameState.player.lastResetMillis < 0)) {
        	GameState.player.moveUp = false;
        	GameState.player.moveDown = false;
        	GameState.player.moveLeft = false;
        	GameState.player.moveRight = false;
        }
        if (mainMenu != null && mainMenu.demoPlayer != null && (!DemoScreen.demoRunning && !mainMenu.demoPlayer.demoMode || mainMenu.demoPlayer.lastResetMillis < 0)) {
            mainMenu.demoPlayer.moveUp  = false;
            mainMenu.demoPlayer.moveDown = false;
            mainMenu.demoPlayer.moveLeft = false;
            mainMenu.demoPlayer.moveRight = false;
        }
        music.enterState(MenuState.RESUME);
    }
   
    /**
     * Called from showNotify, so frames measured before the canvas was hidden do not affect
     * frameDelay; it also sets Midlet.appState to -1.
     */
    public static void resetFrameStats() {
        frameStart = System.currentTimeMillis();
        for (int i = 0; i < frameTimes.length; i++) {
            frameTimes[i] = 0;
        }
        sampleCount = 0;
        sampleStart = 0;
        Midlet.appState = -1;
    }

    // Normalizes device key codes to the game's internal codes
    private final int mapKey(int code) {
        // Explicit codes are checked first, so digit keys keep their own values except 5, which
        // becomes fire (-5). Several device-specific soft key codes collapse to -7 and -6. For
        // example KEY_NUM4 gives -3 before getGameAction is consulted.
        switch (code) {
            case -203: case -22: case -7: case 22:
                return -7;
            case -202: case -21: case -6: case 21:
                return -6;
            case Canvas.KEY_POUND: return Canvas.KEY_POUND;
            case Canvas.KEY_STAR: return Canvas.KEY_STAR;
            case Canvas.KEY_NUM0: return Canvas.KEY_NUM0;
            case Canvas.KEY_NUM1: return Canvas.KEY_NUM1;
            case Canvas.KEY_NUM3: return Canvas.KEY_NUM3;
            case Canvas.KEY_NUM5: return -5;
            case Canvas.KEY_NUM7: return Canvas.KEY_NUM7;
            case Canvas.KEY_NUM9: return Canvas.KEY_NUM9;
            // 2, 4, 6 and 8 are the arrows, as a phone's game actions make them
            case Canvas.KEY_NUM2: return -1;
            case Canvas.KEY_NUM4: return -3;
            case Canvas.KEY_NUM6: return -4;
            case Canvas.KEY_NUM8: return -2;
        }
        // Keys not listed above fall back to the device's game-action mapping; anything
        // unrecognised becomes 0.
        switch (getGameAction(code)) {
            case Canvas.UP: return -1;
            case Canvas.LEFT: return -3;
            case Canvas.RIGHT: return -4;
            case Canvas.DOWN: return -2;
            case Canvas.FIRE: return -5;
        }
        return 0;
    }

    /**
     * In mode 0, input is dropped while the UI is not ready, is modal or is loading.
     */
    private synchronized void handleKey(int code) {
        switch (mode) {
            case 0:
                if (!Ui.ready || Ui.modal || Ui.loading) {
                    return;
                }
                switch (screenState) {
                    case 0:
                        if (splash != null) {
                            splash.keyPressed(code);
                        }
                        break;
                    case 1:
                        if (mainMenu != null) {
                            mainMenu.handleKey(code);
                        }
                        break;
                    case 2:
                        // A result of 1 from the game requests a return to the menu; the switch is
                        // deferred to run through switchPending.
                        if (game != null && GameState.player != null && 1 == game.handleKey(code)) {
                            switchPending = true;
                        }
                        break;
                }
                return;
            case 1:
                // While paused, only the left soft key (-6) and fire (-5) resume; other codes are
                // ignored.
                switch (code) {
                    case -6:
                    case -5:
                        mode = 0;
                        // Music resumes only when the splash screen is not active.
                        if (!SplashScreen.active) {
                            music.resume();
                        }
                        // The pause duration is added and lastShowTime is reset to 0 to mark the
                        // game as unpaused, so pauseGame does not count this time twice.
                        elapsedTime = System.currentTimeMillis() - lastShowTime;
                        GameState.pausedTime += elapsedTime;
                        lastShowTime = 0;
                        if (mainMenu != null && mainMenu.demoPlayer != null) {
                            // A negative lastResetMillis makes pauseGame clear the demo player's
                            // movement flags even during a demo.
                            mainMenu.demoPlayer.lastResetMillis = -9000;
                        }
                        break;
                }
                return;
        }
    }

    /**
     * Only the game screen receives key releases; the splash and the menu ignore them.
     */
    private static void releaseKey(int code) {
        switch (screenState) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                if (game != null && GameState.player != null) {
                    GameState.forwardKeyAction(code);
                }
                break;
        }
    }

    public final void keyPressed(int code) {
        code = mapKey(code);
        handleKey(code);
    }

    public final void keyReleased(int code) {
        code = mapKey(code);
        releaseKey(code);
    }

    /**
     * Touch input is used only with the overlay. Zones are tested in order and the first hit wins;
     * a tap outside every zone sends code 0.
     */
    public final void pointerPressed(int x, int y) {
        if (!Layout.useOverlay) {
            return;
        }
        int code;

        if (Ui.hitTest(x, y, fireZoneX, fireZoneY, fireZoneW, fireZoneH)) {
            code = -5;
        } else if (Ui.hitTest(x, y, leftZoneX, leftZoneY, leftZoneW, leftZoneH)) {
            code = -3;
        } else if (Ui.hitTest(x, y, rightZoneX, rightZoneY, rightZoneW, rightZoneH)) {
            code = -4;
        } else if (Ui.hitTest(x, y, upZoneX, upZoneY, upZoneW, upZoneH)) {
            code = -1;
        } else if (Ui.hitTest(x, y, downZoneX, downZoneY, downZoneW, downZoneH)) {
            code = -2;
        } else if (Ui.hitTest(x, y, leftSoftZoneX, leftSoftZoneY, leftSoftZoneW, leftSoftZoneH)) {
            code = -6;
        } else if (Ui.hitTest(x, y, rightSoftZoneX, rightSoftZoneY, rightSoftZoneW, rightSoftZoneH)) {
            code = -7;
        } else if (GameState.level == 1 && (DemoScreen.page == 4
                || DemoScreen.demoActive) && Ui.hitTest(x, y, 92 + Layout.offsetX, 30 + Layout.offsetY, 56, 24)) {
            code = Canvas.KEY_NUM1;
        } else {
            code = 0;
        }
        pressedCode = code;
        handleKey(code);
    }

    public final void pointerReleased(int x, int y) {
        if (!Layout.useOverlay) {
            return;
        }
        releaseKey(pressedCode);
    }

    /**
     * The menu frees both the splash and the game, while the game frees only the menu. screenState
     * is assigned last, after the target screen exists.
     */
    private synchronized void setScreen(byte state) {
        switch (state) {
            case 0:
                if (splash == null) {
                    splash = new SplashScreen();
                }
                break;
            case 1:
                disposeScreen((byte) 0);
                disposeScreen((byte) 2);
                if (mainMenu == null) {
                    mainMenu = new MenuScreen2();
                }
                break;
            case 2:
                disposeScreen((byte) 1);
                if (game == null) {
                    game = new GameState();
                }
                break;
        }
        screenState = state;
    }

    /**
     * Releases the screen and nulls the reference, so the next setScreen builds a fresh instance.
     */
    private void disposeScreen(byte state) {
        switch (state) {
            case 0:
                if (splash != null) {
                    splash.unload();
                    splash = null;
                }
                break;
            case 1:
                if (mainMenu != null) {
                    mainMenu.release();
                    mainMenu = null;
                }
                break;
            case 2:
                if (game != null) {
                    game.release();
                    game = null;
                }
                break;
        }
    }
   
    public final void disposeAll() {
        if (splash != null) {
            splash.unload();
            splash = null;
        }
        if (mainMenu != null) {
            mainMenu.release();
            mainMenu = null;
        }
        if (game != null) {
        	game.release();
        	game = null;
        }
        if (music != null) {
            music.dispose();
            music = null;
        }
    }

    protected final void showNotify() {
        resetFrameStats();
    }

    /**
     * Unless appState is already 1, hiding the canvas marks appState 2 and pauses the game.
     */
    protected final void hideNotify() {
        if (Midlet.appState != 1) {
            Midlet.appState = 2;
            pauseGame();
        }
    }

    public final void run() {
        for (int k = 0; k < frameTimes.length; k++) {
            frameTimes[k] = 0;
        }
        sampleCount = 0;
        sampleStart = 0;
        // One Graphics object is used for the whole loop. Translating it once lets the screens
        // draw in game coordinates inside the overlay frame.
        Graphics gfx = getGraphics();
        if (Layout.useOverlay) {
            gfx.translate(Layout.offsetX, Layout.offsetY);
        }
        while (running) {
            frameStart = System.currentTimeMillis();
            frameCount += 1;
            if (switchPending) {
                pendingState = -3;
                setScreen((byte) 1);
                switchPending = false;
            }
            // Update runs before paint, so a screen switch made during update is painted in the
            // same frame; for example, a finished splash is followed at once by the menu being
            // rendered.
            switch (mode) {
                case 0:
                    switch (screenState) {
                        case 0:
                            if (splash != null) {
                                splash.update();
                                if (splash.isFinished()) {
                                    setScreen((byte) 1);
                                }
                            }
                            break;
                        case 1:
                            if (mainMenu != null) {
                                // A menu update result of -100 starts the game.
                                if (-100 == mainMenu.update()) {
                                    setScreen((byte) 2);
                                }
                            }
                            break;
                        case 2:
                            if (game != null) {
                                game.update();
                            }
                            break;
                    }
                    switch (screenState) {
                        case 0:
                            if (splash != null) {
                                splash.paint(gfx);
                            }
                            break;
                        case 1:
                            if (mainMenu != null) {
                                mainMenu.render(gfx);
                            }
                            break;
                        case 2:
                            if (game != null) {
                                game.paint(gfx);
                            }
                            break;
                    }
                    break;
                case 1:
                    // The pause screen clears to black and draws two fixed yellow text lines.
                    Ui.fillScreen(gfx, 0);
                    gfx.setFont(Layout.font);
                    gfx.setColor(0x00FFFF00);
                    gfx.drawString("Перевёл игру RedFox", Layout.titleX, Layout.titleY, Graphics.HCENTER | Graphics.BOTTOM);
                    gfx.drawString("Спасибо =)", 0, Layout.thanksY, Graphics.LEFT | Graphics.BOTTOM);
                    break;
                case 2:
                    running = false;
                    break;
            }
            if (Layout.useOverlay) {
                // The negative offsets cancel the translation, so the clip covers the whole
                // 360x640 screen and the overlay image is drawn over everything.
                gfx.setClip(-Layout.offsetX, -Layout.offsetY, 360, 640);
                gfx.drawImage(overlayImage, -Layout.offsetX, -Layout.offsetY, 0);
            }
            flushGraphics();
            frameElapsed = System.currentTimeMillis() - frameStart;
            // 330/11 is 30 ms; faster frames sleep for the remainder, and slower frames are not
            // delayed.
            if (frameElapsed < 330 / 11) {
                try {
                    Thread.sleep(330 / 11 - frameElapsed);
                } catch (InterruptedException ie) {
                }
            }
            // On the 34th frame sampleCount would reach 34, so sampleStart moves forward one slot
            // (wrapping) and the count stays at 33, dropping the oldest sample.
            if (++sampleCount > frameTimes.length) {
                sampleStart += sampleCount - frameTimes.length;
                if (sampleStart >= frameTimes.length) {
                    sampleStart -= frameTimes.length;
                }
                sampleCount = frameTimes.length;
            }
            int write;
            // Index of the newest slot, sampleStart + sampleCount - 1, wrapped into the array.
            if ((write = sampleStart + sampleCount - 1) >= frameTimes.length) {
                write -= frameTimes.length;
            }
            // The stored duration includes the sleep, so it measures the full frame period.
            frameTimes[write] = System.currentTimeMillis() - frameStart;
            frameSum = 0;
            int read = 0;
            // Walks backwards from the newest sample. Once the sum passes 1000 ms, the window
            // shrinks to those frames, so the average covers about the last second; with 40 ms
            // frames this happens after 26 samples.
            for (; read < sampleCount; read++, write--) {
                if (write < 0) {
                    write += frameTimes.length;
                }
                frameSum += frameTimes[write];
                if (frameSum > 1000) {
                    sampleStart = write;
                    sampleCount = read + 1;
                    frameDelay = (int) (330 * frameSum / sampleCount / 1000);
                    break;
                }
            }
            // If the sum never passed one second, the average uses every stored sample.
            if (read == sampleCount) {
                frameDelay = (int) (330 * frameSum / sampleCount / 1000);
            }
            if (frameDelay > 80) {
                frameDelay = 80;
            } else if (frameDelay < 10) {
                frameDelay = 10;
            }
        }
       
        // Reached after mode 2 stops the loop.
        Midlet.instance.exit();
    }
}
