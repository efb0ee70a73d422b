package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by every screen: images, numbers, soft keys, the opening panel, paged and
 * scrolling text, and the screen transition.
 */
public final class Ui {
    private static final Random rnd = new Random();

    /** Set once a first frame has been drawn; keys before it are dropped. */
    public static boolean ready = false;
    /** Set while the transition covers the screen that is being left. */
    public static boolean modal = false;
    /** Set while the scene loads its level. */
    public static boolean loading = false;
    /** A key kept for a screen to act on; the scene clears it as it opens the pause menu. */
    public static int pendingKey = 0;

    // Panel: half sizes grow from the centre; state 0 opening, 1 open, 2 shut
    public static int panelX, panelY, panelWidth, panelHeight;
    /**
     * Starts shut, so drawPanel draws nothing until a caller sets state 0.
     */
    public static int panelState = 2;
    public static boolean closing = false;

    // Paged text, 1-based page
    public static int page = 1;
    public static int pageCount = 1;

    // Transition: the menu asks with acceptInput = false, the scene with redraw = true
    public static boolean acceptInput = true;
    public static boolean transitionDone = false;
    public static boolean redraw = false;
    /**
     * Height of each black band, from the top and from the bottom; half the screen height covers
     * it all.
     */
    private static int curtain = 0;
    private static byte transition = 0; // 0 none, 1 closing, 2 opening
    private static final int CURTAIN_STEP = 16;

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static Image cropImage(Image image, int x, int y, int w, int h) {
        return Image.createImage(image, x, y, w, h, 0);
    }

    public static int random(int n) {
        // The shift clears the sign bit, so the result lies in 0..n-1; n must be above 0.
        return (rnd.nextInt() >>> 1) % n;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Strict comparisons: boxes that only share an edge do not intersect.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static boolean hitTest(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static void fillScreen(Graphics g, int color) {
        ready = true;
        g.setColor(color);
        g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    /** Draws value right-aligned at rightX, one digit image every step pixels. */
    public static void drawNumber(Graphics g, Image[] digits, int rightX, int y, int value, int step) {
        if (value < 0) {
            value = 0;
        }
        int x = rightX;
        // Draws at least one digit, so 0 shows as 0. For 405 with rightX 100 and step 8: 5 at 92,
        // 0 at 84, 4 at 76.
        do {
            x -= step;
            g.drawImage(digits[value % 10], x, y, 0);
            value /= 10;
        } while (value > 0);
    }

    /** Soft key labels: 0 select, 1 back, 3 props, 4 menu. */
    public static void drawSoftKey(Graphics g, byte n, int x, int y, int anchor) {
        String label;
        switch (n) {
            case 0: label = "Выбор"; break;
            case 1: label = "Назад"; break;
            case 3: label = "Предметы"; break;
            case 4: label = "Меню"; break;
            default: return;
        }
        g.setFont(Layout.smallFont);
        g.setColor(0xC00000);
        g.drawString(label, x, y, anchor);
    }

    /**
     * Draws the panel in the current colour, opening over step frames from its centre; once
     * closing is set it shuts the same way and returns 1 on the frame it has shut.
     */
    public static int drawPanel(Graphics g, int halfW, int halfH, int step) {
        // Each frame moves the half sizes by halfW / step and halfH / step, rounded down. With
        // 100, 60 and step 8 that is 12 and 7, reaching full size on the ninth frame.
        int result = 0;
        if (closing) {
            panelWidth -= halfW / step;
            panelHeight -= halfH / step;
            // Reads as opening while it shuts, so callers waiting for state 1 see it as not open.
            panelState = 0;
            if (panelWidth <= 0 || panelHeight <= 0) {
                panelWidth = 0;
                panelHeight = 0;
                panelState = 2;
                closing = false;
                return 1;
            }
        } else if (panelState == 0) {
            panelWidth += halfW / step;
            panelHeight += halfH / step;
            // Either half reaching its size finishes, so an increment rounded to 0 still ends.
            if (panelWidth >= halfW || panelHeight >= halfH) {
                panelWidth = halfW;
                panelHeight = halfH;
                panelState = 1;
            }
        } else if (panelState == 2) {
            return result;
        }
        g.fillRect(panelX - panelWidth, panelY - panelHeight, panelWidth * 2, panelHeight * 2);
        g.setColor(0);
        g.drawRect(panelX - panelWidth, panelY - panelHeight, panelWidth * 2, panelHeight * 2);
        return result;
    }

    /** Splits text into lines no wider than width in the current font; '\n' breaks a line. */
    static Vector wrap(Font font, String text, int width) {
        Vector lines = new Vector();
        if (text == null) {
            return lines;
        }
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each '\n' ends a line, so two in a row give an empty line.
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lastSpace = -1;
                continue;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            if (font.substringWidth(text, start, i - start + 1) > width) {
                // Breaks at the last space after the line start and drops that space; with none,
                // the current character starts the next line.
                int end = lastSpace > start ? lastSpace : i;
                lines.addElement(text.substring(start, end));
                start = end == lastSpace ? end + 1 : end;
                lastSpace = -1;
            }
        }
        // Text ending in '\n' gets no trailing empty line.
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        return lines;
    }

    /** Draws page pageNo (1-based) of text wrapped into the box; sets pageCount. */
    public static void drawPagedText(Graphics g, String text, int x, int y, int w, int h, int pageNo) {
        Font font = g.getFont();
        Vector lines = wrap(font, text, w);
        int perPage = h / font.getHeight();
        if (perPage < 1) {
            perPage = 1;
        }
        // Rounded up: 7 lines at 3 per page give 3 pages; empty text still counts as 1.
        pageCount = (lines.size() + perPage - 1) / perPage;
        if (pageCount < 1) {
            pageCount = 1;
        }
        int first = (pageNo - 1) * perPage;
        for (int i = 0; i < perPage && first + i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(first + i), x, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws text wrapped into the box, moved up by offset and clipped to it; returns how far it
     * can scroll, negative when it fits. A colour of -1 keeps the current one.
     */
    public static int drawScrollText(Graphics g, String text, int x, int y, int w, int h, int color, int offset) {
        Font font = g.getFont();
        Vector lines = wrap(font, text, w);
        int total = lines.size() * font.getHeight();
        if (total <= h) {
            offset = 0;
        }
        if (color != -1) {
            g.setColor(color);
        }
        g.setClip(x, y, w, h);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + i * font.getHeight() - offset, Graphics.TOP | Graphics.LEFT);
        }
        // Restores the full screen, not the clip in force before.
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        // 10 lines of 14 pixels in a 100-pixel box give 40.
        return total - h;
    }

    /**
     * The screen transition. A menu that clears acceptInput gets a closing curtain, then
     * transitionDone, then the opening half, after which input is accepted again. With redraw set
     * it returns -100 at once: the scene loads its level and flush opens the curtain.
     */
    public static int drawOverlay(Graphics g) {
        ready = true;
        // Skips the closing half: the screen goes black with the curtain fully closed, ready to
        // open once the level is loaded.
        if (redraw) {
            redraw = false;
            loading = true;
            fillScreen(g, 0);
            curtain = Layout.screenHeight / 2;
            transition = 2;
            return -100;
        }
        // A close starts only when no transition runs.
        if (transition == 0 && !acceptInput) {
            transition = 1;
            curtain = 0;
        }
        switch (transition) {
            case 1:
                modal = true;
                curtain += CURTAIN_STEP;
                // At 16 pixels a frame a 640-pixel screen closes in 20 frames and opens in 20.
                if (curtain >= Layout.screenHeight / 2) {
                    curtain = Layout.screenHeight / 2;
                    modal = false;
                    transition = 2;
                    // Never cleared here; the caller clears it.
                    transitionDone = true;
                }
                break;
            case 2:
                curtain -= CURTAIN_STEP;
                if (curtain <= 0) {
                    curtain = 0;
                    transition = 0;
                    // Keys are accepted again only once the curtain is fully open.
                    acceptInput = true;
                }
                break;
        }
        drawCurtain(g);
        return -1;
    }

    /** The scene's frame end: the opening half of the transition. */
    public static void flush(Graphics g) {
        ready = true;
        // Cleared on every frame end; the curtain opens only after redraw or a finished close.
        loading = false;
        if (transition == 2) {
            drawOverlay(g);
        }
    }

    private static void drawCurtain(Graphics g) {
        if (curtain > 0) {
            g.setColor(0);
            g.fillRect(0, 0, Layout.screenWidth, curtain);
            g.fillRect(0, Layout.screenHeight - curtain, Layout.screenWidth, curtain);
        }
    }
}
