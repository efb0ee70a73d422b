/*
 * Shows a full-screen splash that draws an image decoded from bytes held by the midlet. A separate
 * thread waits for a delay parsed from strings[0] and then calls two midlet methods. Image
 * decoding and placement take single-digit values from the key string strings[1]. A decode
 * failure, a null image, any failed placement check or an error in the thread calls
 * notifyDestroyed.
 */
package com.brivofen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen2 extends Canvas implements Runnable {

    private Midlet midlet;
    /**
     * Each character is read as a decimal digit by digitValue; the digits serve as shift counts,
     * offsets and indices into this same string.
     */
    private String imageKey = strings[1];

    private static final String[] strings = { unscramble(xorChars("")),unscramble(xorChars("")) };

    public SplashScreen2(Midlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
    }

    /**
     * The thread is started before the canvas is shown, so the delay begins immediately.
     */
    public void show() {
        new Thread(this).start();
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * The image is decoded again on every paint. It is drawn at the width and height right-shifted
     * by a key-chosen amount, and only if both values exceed a key digit and the computed anchor
     * equals another digit; otherwise the midlet exits.
     */
    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        Image img = loadImage();
        if (img != null) {
            int shX = decodeShift(getWidth());
            if (shX > digitValue(imageKey.charAt(digitValue(imageKey.charAt(0))))) {
                int shY = decodeShift(getHeight());
                if (shY > digitValue(imageKey.charAt(digitValue(imageKey.charAt(0))))) {
                    int anchor = decodeShift(digitValue(imageKey.charAt(0)) * digitValue(imageKey.charAt(1)));
                    if (anchor == digitValue(imageKey.charAt(digitValue(imageKey.charAt(3))))) {
                        g.drawImage(img, shX, shY, anchor);
                    } else {
                        exitMidlet();
                    }
                } else {
                    exitMidlet();
                }
            } else {
                exitMidlet();
            }
        } else {
            exitMidlet();
        }
    }

    /**
     * The shift count comes from a chain of three lookups, each using a digit as the index of the
     * next character.
     */
    private int decodeShift(int v) {
        return v >> digitValue(imageKey.charAt(digitValue(imageKey.charAt(digitValue(imageKey.charAt(3))))));
    }

    // Decodes the embedded splash image bytes using digits of the key string
    private Image loadImage() {
        Image result = null;
        try {
            byte[] scrambled = midlet.xBbt;
            byte[] data = new byte[scrambled.length];
            for (int i = 0; i < data.length; i++) {
                // Each byte is bitwise-inverted and a key digit subtracted. Bytes whose index
                // modulo a second digit equals a third digit get 1 added back. For example, a
                // stored 0x9A inverts to 101, and a digit of 3 leaves 98.
                byte b = (byte) ((byte) ~scrambled[i] - digitValue(imageKey.charAt(1)));
                if (i % digitValue(imageKey.charAt(0)) == digitValue(imageKey.charAt(2))) {
                    b = (byte) (b + 1);
                }
                data[i] = b;
            }
            // Bytes that do not form a valid image throw, and the handler exits the midlet.
            result = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            exitMidlet();
        }
        return result;
    }

    /**
     * A non-digit character throws NumberFormatException.
     */
    public int digitValue(char c) {
        return Integer.parseInt(String.valueOf(c));
    }

    private void exitMidlet() {
        midlet.notifyDestroyed();
    }

    /**
     * Any failure, including a delay that does not parse as a number, ends the midlet.
     */
    public void run() {
        try {
            Thread.sleep(Long.parseLong(strings[0]));
            midlet.xConst();
            midlet.xCont();
        } catch (Exception e) {
            exitMidlet();
        }
    }

    /**
     * Only a single-character input has its character XORed with 71; longer input is returned
     * unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 71;
        }
        return chars;
    }

    /**
     * Works in place on the given array, XORing each character with a mask chosen by its position
     * modulo 5 (120, 57, 26, 79, 71). Because XOR undoes itself, the same routine both scrambles
     * and unscrambles.
     */
    private static String unscramble(char[] chars) {
        int len = chars.length;
        char[] data = chars;
        for (int j = 0; j < len; j++) {
            char ch = data[j];
            int mask;
            switch (j % 5) {
                case 0: mask = 120; break;
                case 1: mask = 57; break;
                case 2: mask = 26; break;
                case 3: mask = 79; break;
                default: mask = 71;
            }
            data[j] = (char) (ch ^ mask);
        }
        return new String(data);
    }
}
