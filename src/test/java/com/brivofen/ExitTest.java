/*
 * Opens the exit item twice from the title carousel. Answering no returns to the carousel;
 * answering yes arms exitPending. A second yes ends the MIDlet and makes a platform request, whose
 * text the host reports.
 */
package com.brivofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Exit: "Выход?" Нет returns, Да turns into the download prompt; Скачать ends asking for the page. */
public class ExitTest {
    @Test
    public void exitPromptThenDownloadEndsTheMidletWithThePage() throws Exception {
        // Registered before the MIDlet starts, so the request's message is captured.
        final Vector messages = Emulator.messages();
        Emulator.startToTitle(-7);
        Emulator.openItem(6);
        Emulator.press(-7);
        assertEquals(-3, Emulator.menuState());
        Emulator.openItem(6);
        // -6 answers yes and -7 answers no, as at the sound prompt.
        Emulator.press(-6);
        assertTrue(((Boolean) Emulator.get(GameView.mainMenu, "exitPending")).booleanValue());
        Emulator.press(-6);
        Emulator.waitFor("the MIDlet to end", new Emulator.Condition() {
            public boolean holds() {
                // The end shows as running cleared with both the menu and the music released.
                return !GameView.running && GameView.mainMenu == null && GameView.music == null;
            }
        });
        assertTrue(Midlet.instance.quit);
        assertEquals(1, Midlet.appState);
        Emulator.waitFor("the platform request", new Emulator.Condition() {
            public boolean holds() {
                return messages.toString().indexOf("http://localhost/games") >= 0;
            }
        });
    }
}
