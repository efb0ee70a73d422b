package com.brivofen;

import javax.microedition.lcdui.Image;

import unnamed.Ui;

/** Prop icons, [kind][frame], cut from one strip of 20x20 icons. */
final class Prop {
    static Image[][] images = new Image[12][1];

    static {
        Image strip = Ui.loadImage("/com/res/prop/icons.png");
        for (int kind = 0; kind < images.length; kind++) {
            // Kind k is the 20x20 icon at x = 20k, so the strip must be at least 240 px wide.
            images[kind][0] = Ui.cropImage(strip, kind * 20, 0, 20, 20);
        }
    }
}
