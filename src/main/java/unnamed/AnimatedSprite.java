package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite cut from one image. The .sprite file is a short frame count, then four shorts per
 * frame: x, y, width and height of the frame inside the image.
 */
public final class AnimatedSprite {
    private Image image;
    private short[][] frames;
    private int frame;
    private int x, y;

    public AnimatedSprite(String spritePath, Image image) {
        this.image = image;
        try {
            InputStream is = getClass().getResourceAsStream(spritePath);
            DataInputStream in = new DataInputStream(is);
            // DataInputStream reads big-endian shorts: the count, then x, y, width and height for
            // each frame.
            frames = new short[in.readShort()][4];
            for (int i = 0; i < frames.length; i++) {
                for (int k = 0; k < 4; k++) {
                    frames[i][k] = in.readShort();
                }
            }
            in.close();
        } catch (Exception e) {
        }
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Draws the current frame at the position, within the current clip. */
    public void paint(Graphics g) {
        short[] f = frames[frame];
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // Clips to the frame's size at the position (within the current clip), then offsets the
        // image so the frame's top left lands on (x, y); the caller's clip is restored.
        g.clipRect(x, y, f[2], f[3]);
        g.drawImage(image, x - f[0], y - f[1], Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }
}
