/*
 * Tests the title carousel and the screens it opens, all on one emulator started once for the
 * class. Because test order is not fixed, each test first waits for carousel state -3 and leaves
 * the carousel back in that state. It covers wrapping over the seven items, keys ignored during a
 * transition, the ratings list, the sound choice, and page turning in help and about.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Ui;

/** The title carousel and the screens that return to it. */
public class TitleMenuTest {
    /**
     * Runs once, so every test shares this title screen and the state the previous test left
     * behind.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emulator.startToTitle(-6);
    }

    private static int item() throws Exception {
        return ((Integer) Emulator.get(GameView.mainMenu, "frameIndex")).intValue();
    }

    @Test
    public void carouselWrapsAndIgnoresKeysDuringTheTransition() throws Exception {
        Emulator.waitForMenu(-3);
        // Steps back to item 0 from whatever item an earlier test left selected.
        while (item() != 0) {
            Emulator.pressAction(Emulator.RIGHT);
        }
        Emulator.pressAction(Emulator.LEFT);
        // LEFT from item 0 wraps to 6, so the carousel has seven items, 0 to 6.
        assertEquals(6, item());
        Emulator.pressAction(Emulator.DOWN);
        // DOWN moves forward like RIGHT: 6 wraps to 0.
        assertEquals(0, item());
        Emulator.pressAction(Emulator.UP);
        Emulator.pressAction(Emulator.UP);
        // Two UP presses go 0, 6, 5.
        assertEquals(5, item());
        Emulator.pressAction(Emulator.RIGHT);
        Emulator.pressAction(Emulator.RIGHT);
        Emulator.pressAction(Emulator.RIGHT);
        // Three RIGHT presses take 5 through 6 and 0 to 1, then -6 opens item 1.
        Emulator.press(-6);
        Emulator.pressAction(Emulator.RIGHT);
        // The RIGHT pressed during the opening transition is ignored, so the item is still 1.
        assertEquals(1, item());
        // State 1 is the ratings screen opened from item 1.
        Emulator.waitForMenu(1);
        Emulator.press(-7);
        Emulator.waitForMenu(-3);
    }

    @Test
    public void ratingsShowTheSavedTopThree() throws Exception {
        Emulator.waitForMenu(-3);
        Emulator.openItem(1);
        String[] names = (String[]) Emulator.get(GameView.mainMenu, "ratingNames");
        String[] scores = (String[]) Emulator.get(GameView.mainMenu, "ratingScores");
        // The top three come from the saved ratings, with RedFox first at 3000 and 1000 third.
        assertEquals("RedFox", names[0]);
        assertEquals("3000", scores[0]);
        assertEquals("1000", scores[2]);
        Emulator.pressAction(Emulator.FIRE);
        // Fire does nothing on the ratings screen: the menu state stays 1.
        assertEquals(1, Emulator.menuState());
        Emulator.press(-7);
        Emulator.waitForMenu(-3);
    }

    @Test
    public void soundChoiceSetsTheVolume() throws Exception {
        Emulator.waitForMenu(-3);
        Emulator.openItem(2);
        Emulator.press(-7);
        // Key -7 on the sound screen turns the volume to 0.
        assertEquals(0, MenuState.volume);
        Emulator.waitForMenu(-3);
        Emulator.openItem(2);
        Emulator.press(-6);
        // Key -6 sets it to 4.
        assertEquals(4, MenuState.volume);
        Emulator.waitForMenu(-3);
    }

    @Test
    public void helpAndAboutTurnPagesWithinTheText() throws Exception {
        // Items 3 and 4 are the help and about texts; both are checked the same way.
        for (int item = 3; item <= 4; item++) {
            Emulator.waitForMenu(-3);
            Emulator.openItem(item);
            Emulator.frames(2);
            assertEquals(1, Ui.page);
            Emulator.pressAction(Emulator.UP);
            // UP on page 1 stays on page 1.
            assertEquals(1, Ui.page);
            for (int i = 0; i < 10; i++) {
                Emulator.pressAction(Emulator.DOWN);
            }
            // Ten DOWN presses stop on the last page rather than wrapping, provided the text has
            // no more than eleven pages.
            assertEquals(Ui.pageCount, Ui.page);
            if (item == 3) {
                // Only help must span more than one page.
                assertTrue(Ui.pageCount > 1);
            }
            Emulator.press(-7);
        }
        Emulator.waitForMenu(-3);
    }
}
