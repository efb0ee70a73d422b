package com.brivofen;

/** Game settings shared by the screens. */
final class Settings {
    /** 10 is normal speed. */
    static int gameSpeed = 10;
    /** Asks the title menu to restore the first track at volume 4. */
    static boolean resetSound = false;
}
