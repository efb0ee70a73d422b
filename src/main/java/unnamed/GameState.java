/*
 * Draws a fixed box that holds a wrapped text and shows one page of it at a time; the static
 * cursorIndex chooses the page and drawText leaves the page count in itemCount.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The tutorial's text box: wraps a text and shows page cursorIndex of itemCount. */
public final class GameState {
    public static int cursorIndex = 0;
    public static int itemCount = 1;
    public static boolean musicEnabled = false;
    private static final int boxX = 20, boxY = 200, boxWidth = 200, boxHeight = 84;

    private String lastText = null;
    private Vector lines = null;

    public final void drawText(Graphics g, String text) {
        Font font = g.getFont();
        // The strings are compared as references, so the same String passed on every frame is
        // wrapped only once.
        if (text != lastText) {
            lastText = text;
            lines = Ui.wrap(font, text, boxWidth - 10);
        }
        // With a 16-pixel font, (84 - 8) / 16 gives 4 lines per page.
        int perPage = (boxHeight - 8) / font.getHeight();
        // This rounds up, so 9 lines at 4 per page make 3 pages; an empty text makes 0.
        itemCount = (lines.size() + perPage - 1) / perPage;
        // A page past the end goes back to the first page.
        if (cursorIndex >= itemCount) {
            cursorIndex = 0;
        }
        g.setColor(0x202040);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0xFFFFFF);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        int first = cursorIndex * perPage;
        for (int i = 0; i < perPage && first + i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(first + i), boxX + 5, boxY + 4 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (itemCount > 1) {
            g.drawString((cursorIndex + 1) + "/" + itemCount, boxX + boxWidth - 4, boxY + boxHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public final void release() {
        lines = null;
        lastText = null;
    }
}
