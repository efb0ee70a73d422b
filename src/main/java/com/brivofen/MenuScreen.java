/*
 * Runs the in-game overlay panels: the pause menu, help pages, level intro, retry-or-quit and
 * next-or-quit choices, the props panel, the scrolling victory text, the high score table and an
 * exit dialog, chosen by the byte field state. enterState resets the shared Ui panel fields so
 * that later paintState calls grow the panel through Ui.drawPanel. Once Ui.panelState reaches 1,
 * handleKey reacts to keys, mostly by storing pendingAction and setting Ui.closing. A later
 * paintState call sees Ui.drawPanel return 1 and then copies pendingAction into selectedItem,
 * switches state, or clears GameState.paused. Prop counts are read from the Store singleton and
 * written back with Store.save after each use.
 */
package com.brivofen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Layout;
import unnamed.Ratings;
import unnamed.Store;
import unnamed.Ui;

public final class MenuScreen {
    /**
     * Shown only in state 119 by Ui.drawScrollText inside a box at 42,80 that is 159 wide and 73
     * high, moved by scrollOffset. It is static and public, so one copy serves every instance.
     */
    public static String scrollText = "Поздравляем! Вы прошли все двенадцать этапов. Лёд покорён, враги провалились, "
            + "а ваше имя войдёт в рейтинг лучших фигуристов. Спасибо за игру!";
    
    // Pause menu
    private int cursorY = 110;
    
    // Victory/gameover menu
    private int bottomCursorY = 150;
    
    /**
     * Selects what paintState draws and how handleKey reacts. The handled values are 2 help, 11
     * retry or quit, 15 pause, 19 next or quit, 43 high scores, 44 level intro, 119 victory text,
     * 120 props and 121 exit dialog. paintState draws nothing for any other value, and handleKey
     * returns -1 for it.
     */
    byte state;
    private Image resumeImage = null;
    private Image helpImage = null;
    private Image soundImage = null;
    private Image soundOnImage = null;
    private Image soundOffImage = null;
    private Image exitImage = null;
    private Image trophyImage = null;
    /**
     * Built in the constructor and painted in state 43, where its own handleKey decides when the
     * table is left. release clears it and sets it to null.
     */
    private HighScoreScreen scorePanel = null;
    /**
     * Set from pendingAction when a closing panel finishes, and read elsewhere once
     * GameState.paused drops to false.
     */
    int selectedItem;
    /**
     * handleKey writes this just before it sets Ui.closing, and paintState reads it once the close
     * completes. enterState resets it to -999. The pause screen sends -1000 and -1001 to other
     * panels. Every other value, such as 122 after retry, 80 after next, or -999 after a plain
     * resume, ends up in selectedItem.
     */
    private int pendingAction;
    
    // Props panel assets
    private Image heartLabelImage = null;
    private Image phantomLabelImage = null;
    private Image thunderLabelImage = null;
    private Image speedLabelImage = null;
    private Image timeLabelImage = null;
    private Image giftLabelImage = null;
    private Image giftImage = null;
    
    // Victory screen assets
    private Image winImage = null;
    private Image nextLevelImage = null;
    private Image quitImage = null;
    
    // Gameover/retry screen
    private Image failImage = null;
    private Image retryImage = null;
    
    // Level display buffers
    private static StringBuffer levelBuffer = new StringBuffer("<");
    private static String levelSuffix = " этап>";
    private static String levelLabel;
    /**
     * Starts at 0, so the first state 44 paint at level 1 or higher builds levelLabel. After that
     * the label is rebuilt only when GameState.level changes. For example, level 3 gives "<", then
     * 3, then levelSuffix.
     */
    private static int lastLevel = 0;
    
    /**
     * Advances by Layout.scrollStep on each frame of state 119. Once it passes the height returned
     * by Ui.drawScrollText it jumps to -63, and a negative height resets it to 0.
     */
    private int scrollOffset = 0;
    
    // Props panel state
    private static byte subState = 1;
    /**
     * Both the y of the highlight bar and the key for the selected props row. It takes the six
     * values 57, 79, 101, 123, 145 and 167, spaced 22 apart, and picks the tooltip text. It is
     * also passed to useProp as the row identifier.
     */
    private int rowY = 57;
    
    // Prop counts: heart, phantom, speed, thunder, time, gift
    private int heartItemCount;
    private int phantomItemCount;
    private int speedItemCount;
    private int thunderItemCount;
    private int timeItemCount;
    private int giftItemCount;
    /**
     * Read from Store together with the other counts, and passed back to Store.save without any
     * change here.
     */
    private int giftCount;
    
    // Tooltip box layout
    private int boxX = 31;
    private int boxY = 194;
    private int boxWidth = 175;
    private int boxHeight = 63;
    /**
     * Scroll position of the tooltip text. It is set to -boxHeight + 10, which is -53, whenever
     * the row changes or the text scrolls past its range.
     */
    private int textScroll = 0;
    
    // Tooltip text per row
    public static String rowText57 = "Супер-сердце: добавляет одну жизнь.";
    public static String rowText79 = "Призрачная защита: на время враги проходят сквозь вас, толкает только отбойник.";
    public static String rowText101 = "Гром: оглушает врагов, на время они замирают.";
    public static String rowText123 = "Быстрые коньки: на время вы катаетесь быстрее.";
    public static String rowText145 = "Часы: на время останавливают отсчёт этапа.";
    public static String rowText167 = "Большой подарок: добавляет по одному каждого предмета.";
    
    /**
     * The state to return to when the exit dialog is cancelled. States 11, 15, 19 and 119 set it
     * just before they switch to 121.
     */
    private byte returnState;
    
    /**
     * giftImage is always loaded. The other label and menu images are loaded only when
     * Layout.useImageMenus is set, and otherwise paintState draws text. trophyImage is loaded
     * later, on demand, in state 119.
     */
    public MenuScreen() {
        this.giftImage = Ui.loadImage("/com/res/prop/gift.png");
        if (Layout.useImageMenus) {
            this.heartLabelImage = Ui.loadImage("/com/res/prop/1.png");
            this.phantomLabelImage = Ui.loadImage("/com/res/prop/2.png");
            this.thunderLabelImage = Ui.loadImage("/com/res/prop/3.png");
            this.speedLabelImage = Ui.loadImage("/com/res/prop/4.png");
            this.timeLabelImage = Ui.loadImage("/com/res/prop/5.png");
            this.giftLabelImage = Ui.loadImage("/com/res/prop/6.png");
            this.winImage = Ui.loadImage("/com/res/menu/shengli.png");
            this.nextLevelImage = Ui.loadImage("/com/res/menu/xiayiguan.png");
            this.quitImage = Ui.loadImage("/com/res/menu/tuichu.png");
            this.failImage = Ui.loadImage("/com/res/menu/shibai.png");
            this.retryImage = Ui.loadImage("/com/res/menu/chonglai.png");
            this.resumeImage = Ui.loadImage("/com/res/menu/R1.png");
            this.helpImage = Ui.loadImage("/com/res/menu/R2.png");
            this.soundImage = Ui.loadImage("/com/res/menu/R3.png");
            this.soundOnImage = Ui.loadImage("/com/res/menu/R0.png");
            this.soundOffImage = Ui.loadImage("/com/res/menu/R5.png");
            this.exitImage = Ui.loadImage("/com/res/menu/R4.png");
        }
        this.scorePanel = new HighScoreScreen();
    }
    
    /**
     * Clears the player's four movement flags so a direction held when the panel opens stops
     * moving the player. It reloads Store so the prop counts are current, and collapses the shared
     * panel to zero size at the screen centre with panelState 0, so Ui.drawPanel grows it again
     * and handleKey ignores keys until it is fully open. Paging returns to page 1 and the props
     * row to the top. cursorY and bottomCursorY keep their previous values.
     */
    public final void enterState(byte state) {
        GameState.player.moveUp = false;
        GameState.player.moveDown = false;
        GameState.player.moveRight = false;
        GameState.player.moveLeft = false;
        
        Store.getInstance().load();
        
        this.state = state;
        Ui.panelX = Layout.centerX;
        Ui.panelY = Layout.centerY;
        Ui.panelWidth = 0;
        Ui.panelHeight = 0;
        Ui.panelState = 0;
        this.pendingAction = -999;
        Ui.page = 1;
        this.rowY = 57;
        subState = 1;
    }

    /**
     * Called once per frame. Each case draws its panel through Ui.drawPanel and draws the contents
     * only while Ui.panelState is 1. A return value of 1 from Ui.drawPanel marks a finished close,
     * and the case then does its exit step.
     */
    public final void paintState(Graphics g) {
        switch (this.state) {
            case 2:
                g.setColor(13102075);
                // Closing the help pages always reopens the pause menu. enterState(15) then
                // replaces the pendingAction set by the help key.
                if (Ui.drawPanel(g, 90, 90, 5) == 1) {
                    this.enterState((byte) 15);
                }
                if (Ui.panelState == 1) {
                    g.setColor(16776960);
                    // Ui.drawPagedText draws page Ui.page, and handleKey keeps that page between 1
                    // and Ui.pageCount.
                    Ui.drawPagedText(g, Layout.helpText, Layout.helpTextX, Layout.helpTextY, Layout.helpTextWidth, Layout.helpTextHeight, Ui.page);
                }
                Ui.drawSoftKey(g, (byte)1, Layout.screenWidth, Layout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                break;
                
            case 11:
                g.setColor(13102075);
                // A finished close ends the pause and passes pendingAction on. That value is 122
                // after retry, or whatever an earlier path left there.
                if (Ui.drawPanel(g, 50, 60, 5) == 1) {
                    GameState.paused = false;
                    this.selectedItem = this.pendingAction;
                }
                if (Ui.panelState == 1) {
                    g.setColor(0);
                    // The black bar, 95 by 18 from centerX - 48, is drawn first so the two options
                    // at y 150 and 175 appear on top of it, with the selected one over the bar.
                    g.fillRect(Layout.centerX - 48, this.bottomCursorY, 95, 18);
                    if (Layout.useImageMenus) {
                        g.drawImage(this.retryImage, Layout.centerX, 150, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(this.quitImage, Layout.centerX, 175, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(this.failImage, Layout.centerX, Layout.centerY - 60 + 10, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        g.setColor(16777215);
                        g.setFont(Layout.menuFont);
                        g.drawString("重新来过", Layout.centerX, 150, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("退出游戏", Layout.centerX, 175, Graphics.HCENTER | Graphics.TOP);
                        g.setColor(16711680);
                        g.drawString("游戏失败", Layout.centerX, Layout.centerY - 60 + 10, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                break;
                
            case 15:
                g.setColor(-4264449);
                // The choice is made only after the closing animation finishes. -1000 and -1001
                // open the help or score panel instead of ending the pause.
                if (Ui.drawPanel(g, 50, 60, 5) == 1) {
                    // -1000 opens the help text, -1001 the high score table
                    if (this.pendingAction == -1000) {
                        this.enterState((byte) 2);
                    } else if (this.pendingAction == -1001) {
                        this.enterState((byte) 43);
                    } else {
                        GameState.paused = false;
                        this.selectedItem = this.pendingAction;
                    }
                }
                if (Ui.panelState == 1) {
                    g.setColor(0);
                    // The highlight sits behind one of four rows at y 110, 135, 160 and 185, 25
                    // apart, which match the cursorY values handled by handleKey.
                    g.fillRect(Layout.centerX - 48, this.cursorY, 95, 18);
                    if (Layout.useImageMenus) {
                        g.drawImage(this.resumeImage, 89, 110, 0);
                        g.drawImage(this.soundImage, 89, 135, 0);
                        // The sound row shows one of two images depending on whether
                        // MenuState.volume is nonzero, so it tracks the toggle in handleKey on the
                        // next frame.
                        if (MenuState.volume != 0) {
                            g.drawImage(this.soundOnImage, 129, 135, 0);
                        } else {
                            g.drawImage(this.soundOffImage, 129, 135, 0);
                        }
                        g.drawImage(this.helpImage, 89, 160, 0);
                        g.drawImage(this.exitImage, 89, 185, 0);
                    } else {
                        g.setColor(16777215);
                        g.setFont(Layout.menuFont);
                        g.drawString("继续游戏", 89, 110, 0);
                        if (MenuState.volume != 0) {
                            g.drawString("开启声音", 89, 135, 0);
                        } else {
                            g.drawString("关闭声音", 89, 135, 0);
                        }
                        g.drawString("游戏帮助", 89, 160, 0);
                        g.drawString("退出游戏", 89, 185, 0);
                    }
                }
                Ui.drawSoftKey(g, (byte)1, Layout.screenWidth, Layout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                Ui.drawSoftKey(g, (byte)0, 0, Layout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                break;
                
            case 19:
                g.setColor(13102075);
                // Same close handling as state 11. After "next" the value passed on is 80.
                if (Ui.drawPanel(g, 50, 60, 5) == 1) {
                    GameState.paused = false;
                    this.selectedItem = this.pendingAction;
                }
                if (Ui.panelState == 1) {
                    g.setColor(0);
                    // Shares bottomCursorY with state 11, so the highlighted row carries over
                    // between the two screens.
                    g.fillRect(Layout.centerX - 48, this.bottomCursorY, 95, 18);
                    if (Layout.useImageMenus) {
                        g.drawImage(this.nextLevelImage, Layout.centerX, 150, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(this.quitImage, Layout.centerX, 175, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(this.winImage, Layout.centerX, Layout.centerY - 60 + 10, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        g.setColor(16777215);
                        g.setFont(Layout.menuFont);
                        g.drawString("下一关", Layout.centerX, 150, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("退出游戏", Layout.centerX, 175, Graphics.HCENTER | Graphics.TOP);
                        g.setColor(16776960);
                        g.drawString("恭喜过关", Layout.centerX, Layout.centerY - 60 + 10, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                break;
                
            case 43:
                g.setColor(13102075);
                // The close result is ignored; leaving this screen is decided by
                // scorePanel.handleKey.
                Ui.drawPanel(g, 90, 120, 5);
                if (Ui.panelState == 1) {
                    this.scorePanel.paint(g);
                }
                break;
                
            case 44:
                // Closing only clears the pause. The -1001 stored by handleKey is not used here.
                if (Ui.drawPanel(g, 80, 80, 5) == 1) {
                    GameState.paused = false;
                }
                if (Ui.panelState == 1) {
                    g.setFont(Layout.smallFont);
                    g.setColor(13102075);
                    // The label string is rebuilt only when the level differs from the cached one,
                    // which avoids making a new string on every frame.
                    if (GameState.level != lastLevel) {
                        lastLevel = GameState.level;
                        levelBuffer.setLength(0);
                        levelLabel = levelBuffer.append("<").append(lastLevel).append(levelSuffix).toString();
                    }
                    g.drawString(levelLabel, Layout.centerX, Layout.levelTextY, Graphics.HCENTER | Graphics.BOTTOM);
                    g.setFont(Layout.smallFont);
                    g.setColor(16776960);
                    // GameState.level counts from 1, so level 1 reads levelDescriptions[0].
                    Ui.drawPagedText(g, Layout.levelDescriptions[GameState.level - 1], Layout.levelTextX, Layout.levelTextY, 150, 130, Ui.page);
                }
                Ui.drawSoftKey(g, (byte)1, Layout.screenWidth, Layout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                Ui.drawSoftKey(g, (byte)0, 0, Layout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                break;
                
            case 119:
                g.setColor(13102075);
                if (Ui.drawPanel(g, 90, 110, 5) == 1) {
                    GameState.paused = false;
                }
                if (Ui.panelState == 1) {
                    g.setFont(Layout.menuFont);
                    g.setColor(16711680);
                    g.drawString("ПОБЕДА", Layout.centerX, Layout.centerY - 110 + 5, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(16776960);
                    g.setFont(Layout.smallFont);
                    // The returned height drives the scrolling. A negative value stops it and
                    // keeps the text at offset 0.
                    int totalHeight = Ui.drawScrollText(g, scrollText, 42, 80, 159, 73, 16776960, this.scrollOffset);
                    if (totalHeight >= 0) {
                        // A longer frame delay means fewer frames per second, so a bigger step
                        // keeps the scroll speed roughly even. For example, frameDelay 40 gives 3,
                        // 25 gives 2 and 15 gives 1. Layout.scrollStep is a shared static, also
                        // written by the props tooltip.
                        if (GameView.frameDelay > 30) {
                            Layout.scrollStep = 3;
                        } else if (GameView.frameDelay > 20) {
                            Layout.scrollStep = 2;
                        } else {
                            Layout.scrollStep = 1;
                        }
                        this.scrollOffset += Layout.scrollStep;
                        if (this.scrollOffset > totalHeight) {
                            // Restarting at -63 instead of 0 starts the next pass from a negative
                            // offset before the text climbs again.
                            this.scrollOffset = -63;
                        }
                    } else {
                        this.scrollOffset = 0;
                    }
                    if (Layout.allLevelsCleared) {
                        // Loaded on first use only, and kept until release.
                        if (this.trophyImage == null) {
                            this.trophyImage = Ui.loadImage("/com/res/menu/tongguan.png");
                        }
                        g.drawImage(this.trophyImage, 42, 158, 0);
                    }
                    g.setFont(Layout.smallFont);
                    g.drawString("Ок", Layout.centerX + 90 - 5, Layout.centerY + 110, Graphics.RIGHT | Graphics.BOTTOM);
                }
                break;
                
            default:
                break;
                
            case 120:
                // Only subState 1 draws. Any other value returns early, without the soft keys.
                switch (subState) {
                    case 1:
                        g.setColor(13102075);
                        if (Ui.drawPanel(g, 100, 120, 5) == 1) {
                            GameState.paused = false;
                        }
                        if (Ui.panelState == 1) {
                            // The counts are read again on every frame, so a Store.save in
                            // handleKey shows up on the next paint.
                            this.heartItemCount = Store.getInstance().getHeartCount();
                            this.phantomItemCount = Store.getInstance().getPhantomCount();
                            this.speedItemCount = Store.getInstance().getSpeedCount();
                            this.thunderItemCount = Store.getInstance().getThunderCount();
                            this.timeItemCount = Store.getInstance().getTimeCount();
                            this.giftItemCount = Store.getInstance().getGiftItemCount();
                            this.giftCount = Store.getInstance().getGiftCount();
                            
                            g.setFont(Layout.menuFont);
                            g.setColor(0);
                            // The highlight bar is 194 by 18 from centerX - 97 and spans the whole
                            // row at rowY.
                            g.fillRect(Layout.centerX - 97, this.rowY, 194, 18);
                            
                            if (Layout.useImageMenus) {
                                g.drawImage(this.heartLabelImage, 60, 57, 0);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 57, this.heartItemCount, 12);
                                g.drawImage(Prop.images[3][0], 33, 57, 0);
                                
                                g.drawImage(this.phantomLabelImage, 60, 79, 0);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 79, this.phantomItemCount, 12);
                                g.drawImage(Prop.images[7][0], 34, 77, 0);
                                
                                g.drawImage(this.thunderLabelImage, 60, 101, 0);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 101, this.thunderItemCount, 12);
                                g.drawImage(Prop.images[6][0], 33, 101, 0);
                                
                                g.drawImage(this.speedLabelImage, 60, 123, 0);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 123, this.speedItemCount, 12);
                                g.drawImage(Prop.images[11][0], 32, 122, 0);
                                
                                g.drawImage(this.timeLabelImage, 60, 145, 0);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 145, this.timeItemCount, 12);
                                g.drawImage(Prop.images[0][0], 33, 144, 0);
                                
                                g.drawImage(this.giftLabelImage, 60, 167, 0);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 167, this.giftItemCount, 12);
                                g.drawImage(this.giftImage, 34, 167, 0);
                            } else {
                                g.setColor(267386880);
                                g.drawString("超级红心", 60, 57, 0);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 57, this.heartItemCount, 12);
                                g.drawImage(Prop.images[3][0], 33, 57, 0);
                                
                                g.setColor(59015);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 79, this.phantomItemCount, 12);
                                g.drawString("幻影护体", 61, 79, 0);
                                g.drawImage(Prop.images[7][0], 34, 77, 0);
                                
                                g.setColor(43263);
                                g.drawString("轰天雷", 60, 101, 0);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 101, this.thunderItemCount, 12);
                                g.drawImage(Prop.images[6][0], 33, 101, 0);
                                
                                g.setColor(16725159);
                                g.drawString("速度之鞋", 59, 123, 0);
                                g.drawImage(Prop.images[11][0], 33, 122, 0);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 123, this.speedItemCount, 12);
                                
                                g.setColor(59015);
                                g.drawString("时间道具", 60, 145, 0);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 145, this.timeItemCount, 12);
                                g.drawImage(Prop.images[0][0], 33, 145, 0);
                                
                                g.setColor(16776960);
                                g.drawString("大礼包", 61, 167, 0);
                                Ui.drawNumber(g, MenuScreen2.largeDigits, 202, 167, this.giftItemCount, 12);
                                g.drawImage(this.giftImage, 33, 167, 0);
                                
                                g.setColor(16776960);
                                g.drawString("X", 137, 57, 0);
                                g.drawString("X", 137, 79, 0);
                                g.drawString("X", 137, 101, 0);
                                g.drawString("X", 137, 123, 0);
                                g.drawString("X", 137, 167, 0);
                                g.drawString("X", 137, 145, 0);
                            }
                            
                            g.setFont(Layout.smallFont);
                            g.setColor(10526900);
                            g.drawRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
                            
                            String tooltipText = null;
                            // Only the six row values reach here through handleKey, so a row text
                            // is always chosen for them. Any other rowY would leave tooltipText
                            // null.
                            switch (this.rowY) {
                                case 57:
                                    tooltipText = rowText57;
                                    break;
                                case 79:
                                    tooltipText = rowText79;
                                    break;
                                case 101:
                                    tooltipText = rowText101;
                                    break;
                                case 123:
                                    tooltipText = rowText123;
                                    break;
                                case 145:
                                    tooltipText = rowText145;
                                    break;
                                case 167:
                                    tooltipText = rowText167;
                                    break;
                            }
                            
                            // Same scroll handling as state 119, but the text restarts at -53
                            // after passing its range.
                            int scrollRange = Ui.drawScrollText(g, tooltipText, this.boxX + 10, this.boxY + 5, this.boxWidth - 10, this.boxHeight - 10, -1, this.textScroll);
                            if (scrollRange >= 0) {
                                if (GameView.frameDelay > 30) {
                                    Layout.scrollStep = 3;
                                } else if (GameView.frameDelay > 20) {
                                    Layout.scrollStep = 2;
                                } else {
                                    Layout.scrollStep = 1;
                                }
                                this.textScroll += Layout.scrollStep;
                                if (this.textScroll > scrollRange) {
                                    this.textScroll = -this.boxHeight + 10;
                                }
                            } else {
                                this.textScroll = 0;
                            }
                        }
                        Ui.drawSoftKey(g, (byte)1, Layout.screenWidth, Layout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                        Ui.drawSoftKey(g, (byte)0, 0, Layout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                        break;
                    default:
                        return;
                }
                break;
                
            case 121:
                // The exit dialog is drawn by MenuScreen2. No panel is drawn here, so the
                // panelState left by the previous state still lets handleKey act.
                MenuScreen2.drawExitDialog(g, (byte)1);
        }
    }
    
    /**
     * Returns 1 when the overlay should be left entirely, that is after the score panel reports 1
     * or after the exit dialog is confirmed without a top-three score. Otherwise it returns -1.
     * Keys are ignored while the panel is still opening or closing, except in state 96.
     */
    public final int handleKey(int keyCode) {
        if (Ui.panelState == 1 || state == 96) {
            switch (state) {
                case 2:
                    switch (keyCode) {
                        case -7:
                            // The pendingAction set here does not matter, because closing help
                            // always reopens the pause menu.
                            Ui.closing = true;
                            this.pendingAction = -1000;
                            break;
                        case -4:
                            // Paging stays between 1 and Ui.pageCount. The page count comes from
                            // the Ui text layout.
                            if (Ui.page < Ui.pageCount) {
                                Ui.page++;
                            }
                            break;
                        case -3:
                            if (Ui.page > 1) {
                                Ui.page--;
                            }
                            break;
                    }
                    break;
                    
                case 11:
                    switch (keyCode) {
                        case -5:
                            switch (this.bottomCursorY) {
                                case 150:
                                    // Retry passes 122 on through selectedItem and resets
                                    // Player.score to 0 before the panel closes.
                                    this.pendingAction = 122;
                                    Ui.closing = true;
                                    Player.score = 0;
                                    break;
                                case 175:
                                    // Quit goes straight to the exit dialog without closing the
                                    // panel, and remembers this state for cancel.
                                    this.returnState = 11;
                                    this.state = 121;
                                    break;
                            }
                            break;
                        case -2:
                        case -1:
                            // With only two rows, both direction keys toggle between 150 and 175.
                            if (this.bottomCursorY == 150) {
                                this.bottomCursorY = 175;
                            } else if (this.bottomCursorY == 175) {
                                this.bottomCursorY = 150;
                            }
                            break;
                    }
                    break;
                    
                case 15:
                    switch (keyCode) {
                        case -7:
                            // Back closes with pendingAction unchanged, normally -999 from
                            // enterState, which resumes the game.
                            Ui.closing = true;
                            break;
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            switch (this.cursorY) {
                                case 110:
                                    Ui.closing = true;
                                    break;
                                case 135:
                                    // Sound toggles volume between 0 and 4 and applies it at once.
                                    // The menu stays open, and the row image changes on the next
                                    // paint.
                                    if (MenuState.volume == 0) {
                                        MenuState.volume = 4;
                                        GameView.music.applyVolume();
                                    } else {
                                        MenuState.volume = 0;
                                        GameView.music.applyVolume();
                                    }
                                    break;
                                case 160:
                                    Ui.closing = true;
                                    this.pendingAction = -1000;
                                    break;
                                case 185:
                                    this.returnState = 15;
                                    this.state = 121;
                                    break;
                            }
                            break;
                        case -2:
                        case Canvas.KEY_NUM8:
                            // Moving down past 185 wraps to 110, and moving up past 110 wraps to
                            // 185. For example, 135 moves down to 160.
                            if (this.cursorY == 185) {
                                this.cursorY = 110;
                            } else {
                                this.cursorY += 25;
                            }
                            break;
                        case -1:
                        case Canvas.KEY_NUM2:
                            if (this.cursorY == 110) {
                                this.cursorY = 185;
                            } else {
                                this.cursorY -= 25;
                            }
                            break;
                    }
                    break;
                    
                case 19:
                    switch (keyCode) {
                        case -5:
                            switch (this.bottomCursorY) {
                                case 150:
                                    Ui.closing = true;
                                    this.pendingAction = 80;
                                    break;
                                case 175:
                                    this.returnState = 19;
                                    this.state = 121;
                                    break;
                            }
                            break;
                        case -2:
                        case -1:
                            if (this.bottomCursorY == 150) {
                                this.bottomCursorY = 175;
                            } else if (this.bottomCursorY == 175) {
                                this.bottomCursorY = 150;
                            }
                            break;
                    }
                    break;
                    
                case 43:
                    if (this.scorePanel.handleKey(keyCode) == 1) {
                        // Resets the pause cursor to its top row before leaving, so the next pause
                        // starts at resume.
                        this.cursorY = 110;
                        return 1;
                    }
                    break;
                    
                case 44:
                    switch (keyCode) {
                        case -7:
                        case -6:
                        case -5:
                            // After the level intro, -1001 tells the close to open the high score
                            // panel, but only the pause screen checks for it; this screen's own
                            // close only clears GameState.paused.
                            this.pendingAction = -1001;
                            Ui.closing = true;
                            break;
                        case -4:
                        case -2:
                            if (Ui.page < Ui.pageCount) {
                                Ui.page++;
                            }
                            break;
                        case -3:
                        case -1:
                            if (Ui.page > 1) {
                                Ui.page--;
                            }
                            break;
                    }
                    break;
                    
                case 119:
                    switch (keyCode) {
                        case -7:
                            // The exit dialog is the only way out of the victory text. The paging
                            // keys change Ui.page, which the scroll drawing here does not use.
                            this.returnState = 119;
                            this.state = 121;
                            break;
                        case -4:
                            if (Ui.page < Ui.pageCount) {
                                Ui.page++;
                            }
                            break;
                        case -3:
                            if (Ui.page > 1) {
                                Ui.page--;
                            }
                            break;
                    }
                    break;
                    
                case 120:
                    switch (keyCode) {
                        case -7:
                            if (subState == 1) {
                                // Back closes the props panel only in the list view.
                                Ui.closing = true;
                            }
                            break;
                        case -6:
                        case -5:
                            // The chosen row uses a prop only if its cached count is positive. The
                            // count is then decremented, the panel closes, and useProp receives
                            // rowY as the prop's identifier.
                            Store.getInstance().load();
                            if (subState == 1) {
                                switch (this.rowY) {
                                    case 57:
                                        if (this.heartItemCount > 0) {
                                            --this.heartItemCount;
                                            Ui.closing = true;
                                            GameState.player.useProp(this.rowY);
                                        }
                                        break;
                                    case 79:
                                        if (this.phantomItemCount > 0) {
                                            --this.phantomItemCount;
                                            Ui.closing = true;
                                            GameState.player.useProp(this.rowY);
                                        }
                                        break;
                                    case 101:
                                        if (this.thunderItemCount > 0) {
                                            --this.thunderItemCount;
                                            Ui.closing = true;
                                            GameState.player.useProp(this.rowY);
                                        }
                                        break;
                                    case 123:
                                        if (this.speedItemCount > 0) {
                                            --this.speedItemCount;
                                            Ui.closing = true;
                                            GameState.player.useProp(this.rowY);
                                        }
                                        break;
                                    case 145:
                                        if (this.timeItemCount > 0) {
                                            --this.timeItemCount;
                                            Ui.closing = true;
                                            GameState.player.useProp(this.rowY);
                                        }
                                        break;
                                    case 167:
                                        // Opening a gift pack adds to every other prop
                                        if (this.giftItemCount > 0) {
                                            this.heartItemCount += Layout.giftPackAmount;
                                            this.phantomItemCount += Layout.giftPackAmount;
                                            this.speedItemCount += Layout.giftPackAmount;
                                            this.thunderItemCount += Layout.giftPackAmount;
                                            this.timeItemCount += Layout.giftPackAmount;
                                            --this.giftItemCount;
                                        }
                                        break;
                                }
                                
                                // All counts are saved and reloaded after every select in the list
                                // view, even when nothing changed because the count was 0.
                                // Store.getExtraData is written back as it is.
                                Store.save(this.heartItemCount, this.phantomItemCount, this.speedItemCount, this.thunderItemCount, this.timeItemCount, this.giftItemCount, this.giftCount, Store.getInstance().getExtraData());
                                Store.getInstance().load();
                            }
                            break;
                        case -4:
                            if (subState != 1) {
                                ++Ui.page;
                            }
                            break;
                        case -3:
                            if (subState != 1 && Ui.page > 1) {
                                --Ui.page;
                            }
                            break;
                        case -2:
                            if (subState != 1) {
                                ++Ui.page;
                            }
                            if (subState == 1) {
                                // Moving down goes 22 pixels to the next row, wrapping from 167 to
                                // 57. For example, 145 moves to 167. Each move restarts the
                                // tooltip scroll at -53.
                                if (this.rowY == 167) {
                                    this.rowY = 57;
                                    this.textScroll = -this.boxHeight + 10;
                                } else {
                                    this.rowY += 22;
                                    this.textScroll = -this.boxHeight + 10;
                                }
                            }
                            break;
                        case -1:
                            if (subState != 1 && Ui.page > 1) {
                                --Ui.page;
                            }
                            if (subState == 1) {
                                // Moving up wraps from 57 to 167, and otherwise goes 22 pixels up
                                // to the previous row.
                                if (this.rowY == 57) {
                                    this.rowY = 167;
                                    this.textScroll = -this.boxHeight + 10;
                                } else {
                                    this.rowY -= 22;
                                    this.textScroll = -this.boxHeight + 10;
                                }
                            }
                    }
                    break;
                    
                case 121:
                    switch (keyCode) {
                        case -7:
                            // Cancel restores the previous state without enterState, so that panel
                            // continues with the same cursor and paging.
                            this.state = this.returnState;
                            break;
                        case -6:
                            // Show the high score table if the score reaches any of the top three
                            boolean madeTopThree = false;
                            // Needs at least three entries from Ratings.getScores. A score equal
                            // to any of the first three counts. For example, with scores {500,
                            // 300, 100} a score of 120 passes at index 2 and opens the table.
                            for (int i = 0; i < 3; i++) {
                                if (Player.score >= Ratings.getInstance().getScores()[i]) {
                                    madeTopThree = true;
                                    break;
                                }
                            }
                            if (madeTopThree) {
                                this.enterState((byte) 43);
                            } else {
                                // Without a high score the pause cursor goes back to the top and
                                // the caller gets 1.
                                this.cursorY = 110;
                                return 1;
                            }
                            break;
                    }
                    break;
            }
        }
        return -1;
    }
    
    /**
     * Drops the image references and the score panel so their memory can be reclaimed, then asks
     * for a collection with System.gc. giftImage is not dropped.
     */
    public final void release() {
        this.resumeImage = null;
        this.helpImage = null;
        this.soundImage = null;
        this.soundOnImage = null;
        this.soundOffImage = null;
        this.exitImage = null;
        if (this.scorePanel != null) {
            this.scorePanel.clear();
            this.scorePanel = null;
        }
        this.trophyImage = null;
        this.heartLabelImage = null;
        this.phantomLabelImage = null;
        this.thunderLabelImage = null;
        this.speedLabelImage = null;
        this.timeLabelImage = null;
        this.giftLabelImage = null;
        this.winImage = null;
        this.nextLevelImage = null;
        this.quitImage = null;
        this.failImage = null;
        this.retryImage = null;
        System.gc();
    }
}
