package unnamed;

import javax.microedition.lcdui.Graphics;

/** An item of the scene's depth-sorted list; slot is the item's registration in that list. */
public interface Renderable {
    /** The depth that orders the drawing: the bottom of the item on the map. */
    int getBottom(int slot);

    /** Drawn before the skater. */
    void drawShadows(Graphics g, int slot);

    /** Drawn after the skater. */
    void draw(Graphics g, int slot);
}
