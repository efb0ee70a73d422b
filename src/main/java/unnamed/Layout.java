/*
 * Fixes the 240x320 screen and the places drawn on it, the device fonts, the build flags, the gift
 * rules and the Russian texts for help, about, the demo and the levels. Every member is a constant
 * except scrollStep.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Build constants of the 240x320 game drawn inside the 360x640 touch overlay: screen, fonts,
 * build flags, positions and the Russian texts.
 */
public final class Layout {
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;
    /**
     * The screen centre is (120, 160); the title, item and icon positions are derived from it.
     */
    public static final int centerX = screenWidth / 2;
    public static final int centerY = screenHeight / 2;

    /**
     * The aliased fonts are the same Font objects, so these fonts come in three looks: plain
     * medium, bold medium and plain small.
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font mainFont = font;
    public static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font titleFont = menuFont;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font labelFont = smallFont;
    public static final Font bannerFont = menuFont;
    /**
     * This takes its value from the device's medium system font when the class loads, so it
     * differs between handsets.
     */
    public static final int fontHeight = font.getHeight();

    // Build flags
    public static final boolean useOverlay = true;
    /**
     * All the flags are compile-time constants, so any branch they guard is fixed in the build;
     * only swapSoftKeys is false.
     */
    public static final boolean useVideoBanner = true;
    public static final boolean useKeyImages = true;
    public static final boolean useCheckIcon = true;
    public static final boolean useGiftImage = true;
    public static final boolean useImageMenus = true;
    public static final boolean hiRes = true;
    public static final boolean demoEnabled = true;
    public static final boolean objectsEnabled = true;
    public static final boolean swapSoftKeys = false;
    public static final boolean musicOn = true;
    public static final boolean allLevelsCleared = true;

    // The game's top left corner inside the 360x640 overlay
    public static final int offsetX = 60;
    /**
     * The 240x320 game fills x 60 to 300 of the 360-wide overlay and y 60 to 380 of its 640 rows.
     */
    public static final int offsetY = 60;

    public static final int titleX = centerX;
    public static final int titleY = centerY;
    /**
     * The bottom edge of the screen.
     */
    public static final int thanksY = screenHeight;
    public static final int itemX = centerX;
    public static final int itemY = 290;
    public static final int title1X = 20;
    public static final int title1Y = 20;
    public static final int title2X = 60;
    public static final int title2Y = 60;
    public static final int iconX = centerX;

    public static final int levelTextX = 45;
    public static final int levelTextY = 100;
    public static final int helpTextX = 40;
    public static final int helpTextY = 80;
    public static final int helpTextWidth = 160;
    public static final int helpTextHeight = 150;

    /** Points per gift pack */
    public static final int giftInterval = 1000;
    /** Props a gift pack adds to each of the five kinds */
    public static final int giftPackAmount = 1;
    /**
     * This is the only field here that can change at run time.
     */
    public static int scrollStep = 1;

    /**
     * The help text explains how to steer the skater and cut the ice round enemies with a closed
     * loop. It says stronger enemies give more points and warns about the clock, and it tells
     * which soft key opens props and which opens the pause menu.
     */
    public static final String helpText = "Стрелками ведите фигуриста по льду. За ним остаются следы коньков. "
            + "Замкните след петлёй вокруг врага: лёд под ним треснет, и враг провалится. "
            + "Чем сильнее враг, тем больше очков. Враги отскакивают от свежего следа. "
            + "Следите за часами: когда время выйдет, игра окончена. "
            + "Левая софт-клавиша открывает предметы, правая - меню паузы.";

    /**
     * The about text describes the game and gives the translator credit.
     */
    public static final String aboutText = "Фигурист на льду. Двенадцать этапов, враги разных видов, предметы и подарки. "
            + "Перевёл игру RedFox.";

    /**
     * Six tutorial prompts in step order: welcome, the loop rule, props, the start of the demo,
     * the player's turn with its keys, and stage clear.
     */
    public static final String[] demoLabels = {
            "Добро пожаловать на каток! Стрелками управляйте фигуристом: он скользит и оставляет след.",
            "Обведите врага замкнутым следом, и он провалится под лёд. Слишком маленькая петля не режет лёд.",
            "У вас есть предметы. Откройте их левой софт-клавишей и выберите нужный.",
            "Посмотрите, как это делается. Нажмите клавишу, чтобы начать показ.",
            "Теперь ваша очередь! Огонь - тренировка, клавиша 1 - повторить показ.",
            "Этап пройден! Нажмите клавишу, чтобы продолжить."
    };

    /**
     * Twelve stage briefings, one for each of the twelve stages, from the tutorial to the last
     * stage that has every enemy at once.
     */
    public static final String[] levelDescriptions = {
            "Обучение: научитесь резать лёд вокруг врагов.",
            "Первые враги вышли на лёд. Обводите их петлёй.",
            "Через каток проносятся быстрые гости. Их можно только поймать.",
            "Враги прячутся за препятствиями. Не застревайте.",
            "Вокруг катка кружатся снежинки. Берегите время.",
            "Подарки лежат на льду. Соберите их.",
            "Вихрь снежинок. Двигайтесь смело.",
            "Прыгуны взлетают и бросают малышей.",
            "Строй врагов идёт через каток волнами.",
            "Стрелки целятся в вас издалека.",
            "Толстяки разгоняются, когда видят вас.",
            "Последний этап: все враги сразу. Удачи!"
    };
}
