/*
 * Boots the game's MIDlet inside the test JVM on a headless emulated device. It drives the game by
 * calling the view's key handlers directly and polls static game fields until a condition holds.
 * start finds the GameView; startToTitle, openItem and startLevel build on it to reach the title
 * carousel, a menu item or a level in play. skateThrough steers the skater, and get and set reach
 * private fields by reflection. Every key helper needs view, so start must run first.
 */
package com.brivofen;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the real MIDlet in this JVM with MicroEmulator's Headless host and drives it by keys. */
final class Emulator {
    static GameView view;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void start() throws Exception {
        // Runs on the system class loader, so the MIDlet's classes are the ones the test reads, on
        // a resizable 360 by 640 device.
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "skater.jad",
                "--resizableDevice", "360", "640", "com.brivofen.Midlet" });
        waitFor("the GameView", new Condition() {
            public boolean holds() {
                return Midlet.instance != null && Display.getDisplay(Midlet.instance).getCurrent() instanceof GameView;
            }
        });
        view = (GameView) Display.getDisplay(Midlet.instance).getCurrent();
    }

    /** Starts the MIDlet and answers the sound prompt (-6 yes, -7 no) to reach the title menu. */
    static void startToTitle(int soundKey) throws Exception {
        start();
        waitFor("the sound prompt", new Condition() {
            public boolean holds() throws Exception {
                // Reads a private static byte on SplashScreen; phase 1 is the one awaited as the
                // sound prompt.
                return ((Byte) get(SplashScreen.class, "phase")).byteValue() == 1;
            }
        });
        press(soundKey);
        waitFor("the title carousel", new Condition() {
            public boolean holds() throws Exception {
                // State -3 is the carousel, and a true acceptInput means no transition is still
                // under way.
                return GameView.mainMenu != null && ((Byte) get(GameView.mainMenu, "state")).byteValue() == -3 && unnamed.Ui.acceptInput;
            }
        });
    }

    static byte menuState() throws Exception {
        return ((Byte) get(GameView.mainMenu, "state")).byteValue();
    }

    /** Waits until the title menu shows state and takes keys again. */
    static void waitForMenu(final int state) throws Exception {
        waitFor("menu state " + state, new Condition() {
            public boolean holds() throws Exception {
                return GameView.mainMenu != null && menuState() == state && unnamed.Ui.acceptInput;
            }
        });
    }

    /** From the carousel, steps to item and selects it. */
    static void openItem(int item) throws Exception {
        // Each RIGHT press steps the carousel until frameIndex reaches the wanted item.
        while (((Integer) get(GameView.mainMenu, "frameIndex")).intValue() != item) {
            pressAction(RIGHT);
        }
        pressAction(FIRE);
        waitForMenu(item);
    }

    /** Opens level n on the board and starts it from the level grid; past the intro it is in play. */
    static void startLevel(int n) throws Exception {
        startToTitle(-7);
        // The level is set on the board before the grid opens.
        unnamed.Board.getInstance().setLevel(n);
        openItem(0);
        // cursorIndex counts from 0, so level n sits at index n - 1; level 3 needs the cursor
        // moved to 2.
        while (((Integer) get(GameView.mainMenu, "cursorIndex")).intValue() < n - 1) {
            pressAction(RIGHT);
        }
        pressAction(FIRE);
        waitFor("level " + n, new Condition() {
            public boolean holds() {
                return GameState.player != null && GameState.stage != null && unnamed.Ui.acceptInput && !unnamed.Ui.loading;
            }
        });
        // Level 1 is treated as having no intro panel to dismiss.
        if (n != 1) {
            waitFor("the level intro", new Condition() {
                public boolean holds() {
                    return GameState.dialog.state == 44 && unnamed.Ui.panelState == 1;
                }
            });
            pressAction(FIRE);
            waitFor("play", new Condition() {
                public boolean holds() {
                    return !GameState.paused;
                }
            });
        }
    }

    /** Steers the skater by its keys through the points in turn, until done holds. */
    static void skateThrough(int[][] points, Condition done) throws Exception {
        // Skating gives up after 20 seconds, sooner than the 30 that waitFor allows.
        long end = System.currentTimeMillis() + 20000;
        int p = 0;
        int[] held = new int[4];
        int[] actions = { UP, DOWN, LEFT, RIGHT };
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out skating");
            }
            Player player = GameState.player;
            int dx = points[p][0] - player.x, dy = points[p][1] - player.y;
            // A point counts as reached within 40 pixels of summed x and y distance, for example
            // dx = 30 and dy = -5. The index wraps, so the path repeats until done holds.
            if (Math.abs(dx) + Math.abs(dy) < 40) {
                p = (p + 1) % points.length;
                continue;
            }
            // A key is wanted only beyond 6 pixels in its direction: dx = 5 holds neither LEFT nor
            // RIGHT, while dx = 20 holds RIGHT.
            boolean[] want = { dy < -6, dy > 6, dx < -6, dx > 6 };
            for (int i = 0; i < 4; i++) {
                // held records which keys are down, so each key gets one press and one release
                // rather than a press on every pass.
                if (want[i] && held[i] == 0) {
                    view.keyPressed(key(actions[i]));
                    held[i] = 1;
                } else if (!want[i] && held[i] == 1) {
                    view.keyReleased(key(actions[i]));
                    held[i] = 0;
                }
            }
            Thread.sleep(15);
        }
        // Releases any key still down, so the caller's next step starts with none held.
        for (int i = 0; i < 4; i++) {
            if (held[i] == 1) {
                view.keyReleased(key(actions[i]));
            }
        }
    }

    /** Waits until the in-game menu shows state with its panel open. */
    static void waitForPanel(final int state) throws Exception {
        waitFor("panel " + state, new Condition() {
            public boolean holds() {
                return GameState.dialog.state == state && unnamed.Ui.panelState == 1;
            }
        });
    }

    /** Collects what the host tells the user, platform requests among it. */
    static java.util.Vector messages() {
        final java.util.Vector messages = new java.util.Vector();
        // The listener stays registered, so text from everything after this call lands in the
        // vector; register it before the action being checked.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        return messages;
    }

    static void press(int code) {
        // Calls the handlers directly on the test thread, pressing and releasing at once.
        view.keyPressed(code);
        view.keyReleased(code);
    }

    static int key(int gameAction) {
        return view.getKeyCode(gameAction);
    }

    static void pressAction(int gameAction) {
        press(key(gameAction));
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void frames(int n) throws Exception {
        // Treats a frame as 35 milliseconds.
        Thread.sleep(n * 35L);
    }

    static Object get(Object target, String name) throws Exception {
        // A Class argument means a static field, read with a null target; getDeclaredField sees
        // only fields declared on that exact class, not inherited ones.
        Class c = target instanceof Class ? (Class) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    static final int FIRE = Canvas.FIRE;
    static final int UP = Canvas.UP;
    static final int DOWN = Canvas.DOWN;
    static final int LEFT = Canvas.LEFT;
    static final int RIGHT = Canvas.RIGHT;
}
