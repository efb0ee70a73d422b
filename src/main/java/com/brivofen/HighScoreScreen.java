package com.brivofen;

import javax.microedition.lcdui.Graphics;

import unnamed.Layout;
import unnamed.Ratings;

public final class HighScoreScreen {
	private String[] rankNames; // High score names
	private String[] rankScores; // High score values
	private int mode; // Screen state: 0 = ABC input, 1 = High scores list, 2 = Exit dialog
	private char[] alphabet; // Alphabet letters array
	private int[] keyX; // X coordinates of alphabet keys
	private int[] keyY; // Y coordinates of alphabet keys
	private char[] nameBuffer; // Player name input buffer
	private char currentChar = 'a'; // Current letter for alphabet generation
	private int keyStartX; // Start position X for alphabet layout
	private int cursorX; // Current layout X position
	private int keyStartY; // Start position Y for alphabet layout
	private int cursorY; // Current layout Y position
	private int selectedKey; // Currently selected alphabet key index
	private int nameLength; // Current player name length
	private String playerName;
	private int rankRowY = 119; // Vertical start position of rank list
	private int rankRowSpacing = 25; // Vertical spacing between rank rows
	private int nameColumnX = Layout.centerX - 90 + 15; // X coordinate for player name column
	private int scoreColumnX = Layout.centerX + 90 - 15; // X coordinate for player score column

	public HighScoreScreen() {
		playerName = null;
		rankNames = new String[3];
		rankScores = new String[3];
		mode = 0;
		keyStartX = 37;
		cursorX = keyStartX;
		keyStartY = 130;
		cursorY = keyStartY;
		alphabet = new char[26];
		keyX = new int[alphabet.length];
		keyY = new int[alphabet.length];
		nameBuffer = new char[7];
		initLayout();
	}

	/**
	 * Letters go in rows of 10, 10 and 6; indices 10 and 20 reset X to keyStartX and step Y down
	 * 15 before the key is placed. X is advanced before storing, so the first key of each row sits
	 * at keyStartX + 15, e.g. key 0 at (52, 130) and key 10 at (52, 145).
	 */
	private void initLayout() {
		// Initialize alphabet keys and layout positions
		for (int i = 0; i < alphabet.length; i++) {
			alphabet[i] = currentChar++;
			switch (i) {
			case 10:
				cursorX = keyStartX;
				cursorY += 15;
				break;
			case 20:
				cursorX = keyStartX;
				cursorY += 15;
				break;
			}
			cursorX = cursorX + 15;
			keyX[i] = cursorX;
			keyY[i] = cursorY;
		}
		// Spaces pre-fill the buffer, so a name shorter than the buffer still becomes a
		// full-length string padded with spaces when it is built from the whole array.
		for (int i = 0; i < nameBuffer.length; i++) {
			nameBuffer[i] = ' ';
		}
	}

	public final void clear() {
		if (rankNames != null) {
			for (int i = 0; i < rankNames.length; i++) {
				rankNames[i] = null;
			}
			rankNames = null;
		}
		if (rankScores != null) {
			for (int i = 0; i < rankScores.length; i++) {
				rankScores[i] = null;
			}
			rankScores = null;
		}
		playerName = null;
		alphabet = null;
		keyY = null;
		keyX = null;
	}

	public final void paint(Graphics g) {
		switch (mode) {
		case 0:
			g.setFont(Layout.font); // Set font
			g.setColor(0, 255, 0); // Set color to green
			for (int i = 0; i < alphabet.length; i++) { // Loop through all alphabet letters
				g.drawChar(alphabet[i], keyX[i], keyY[i], 0); // Draw each letter at its position
			}
			// Input stops at nameBuffer.length - 1 (6 letters), and the selection box is hidden
			// once that limit is reached. The frame counter modulo 10 keeps it visible for 5
			// frames out of every 10.
			if (nameLength != nameBuffer.length - 1 && GameView.frameCount % 10L > 4L) { // If name input incomplete and cursor blinking
				g.setColor(255, 0, 0); // Set color to red
				g.drawRect(keyX[selectedKey] - 5, keyY[selectedKey], 15, 15); // Draw selection rectangle
			}
			g.setColor(0, 0, 0); // Set color to black
			g.setFont(Layout.font); // Set font
			g.drawString("Введите имя", Layout.centerX, Layout.centerY + 10 - 120, Graphics.TOP | Graphics.HCENTER); // Draw prompt "Enter your name"
			g.setColor(255, 0, 0); // Set color to red
			g.drawChars(nameBuffer, 0, nameLength, Layout.centerX, Layout.centerY + 10 - 120 + 25, Graphics.TOP | Graphics.HCENTER); // Draw the player's name characters
			g.drawString("OK", Layout.centerX, Layout.centerY - 5 + 120, Graphics.BOTTOM | Graphics.HCENTER); // Draw OK button
			g.drawString("Готово", Layout.centerX - 90 + 5, Layout.centerY - 5 + 120, Graphics.BOTTOM | Graphics.LEFT); // Draw Done button
			g.drawString("Удалить", Layout.centerX + 90 - 5, Layout.centerY - 5 + 120, Graphics.BOTTOM | Graphics.RIGHT); // Draw Delete button
			break;
		case 1:
			g.setColor(16777215); // Set color to white
			g.setFont(Layout.font); // Set font
			g.drawString("Рейтинг", Layout.centerX, Layout.centerY + 10 - 120, Graphics.TOP | Graphics.HCENTER); // Draw title "Rating"
			g.drawString("Меню", Layout.centerX + 90 - 5, Layout.centerY - 5 + 120, Graphics.BOTTOM | Graphics.RIGHT); // Draw Menu button
			g.setColor(16711680); // Set color to red
			g.drawString("Имя", nameColumnX, Layout.centerY + 45 - 120, Graphics.TOP | Graphics.LEFT); // Draw header "Name"
			g.drawString("Очки", scoreColumnX, Layout.centerY + 45 - 120, Graphics.TOP | Graphics.RIGHT); // Draw header "Scores"
			g.setColor(0); // Set color to black
			g.setFont(Layout.font); // Set font
			// Exactly three rows are drawn, so rankNames and rankScores must hold three entries;
			// they are filled only after a name has been submitted in mode 0.
			for (int i = 0; i < 3; i++) { // Loop through the three high score entries
				g.drawString(rankNames[i], nameColumnX, rankRowY + i * rankRowSpacing, Graphics.TOP | Graphics.LEFT); // Draw each player name at its position
				g.drawString(rankScores[i], scoreColumnX, rankRowY + i * rankRowSpacing, Graphics.TOP | Graphics.RIGHT); // Draw each player score at its position
			}
			break;
		case 2:
			MenuScreen2.drawExitDialog(g, (byte)1); // Draw the exit confirmation dialog
			break;
		}
	}

	public final int handleKey(int keyCode) {
		switch (keyCode) {
		case -7: // Right soft key
			switch (mode) {
			case 0: // In input mode
				if (nameLength > 0) {
					nameLength--; // Remove last char from name buffer
					// The removed slot goes back to the space padding.
					nameBuffer[nameLength] = ' '; // Clear last char
				}
				break;
			case 1: // In high scores mode
				mode = 2; // Switch to exit dialog
				break;
			case 2: // In exit dialog mode
				mode = 1; // Cancel exit, return to high scores
				break;
			}
			break;
		case -6: // Left soft key
			switch (mode) {
			case 0: // In input mode
				if (nameLength == 0) {
					// An empty name is stored as the literal text "null", not as a null reference.
					playerName = "null";
				} else {
					// The string is built from the whole 7-char buffer, not from nameLength
					// characters, so the stored name includes the trailing padding.
					playerName = new String(nameBuffer);
				}
				nameLength = 0;
				// The score has to be recorded before the table is read back below, so the new
				// entry can appear in the list.
				Ratings.getInstance().addEntry(Player.score, playerName);
				mode = 1;
				for (int i = 0; i < rankNames.length; i++) {
					rankNames[i] = Ratings.getInstance().getNames()[i];
					rankScores[i] = "" + Ratings.getInstance().getScores()[i];
				}
				break;
				
			case 2: // In exit dialog mode
				return 1; // Leave the screen
			}
			break;
		case -5: // Fire button
			switch (mode) {
			case 0: // In input mode
				if (nameLength < nameBuffer.length - 1) {
					nameBuffer[nameLength] = alphabet[selectedKey]; // Add selected letter to name buffer
					nameLength++; // Increment name length
				}
				break;
			}
			break;
		case -4: // Right navigation key
			switch (mode) {
			case 0: // In input mode
				if (selectedKey >= 0 && selectedKey < alphabet.length - 1) {
					selectedKey++; // Move selection right
				}
				break;
			}
			break;
		case -3: // Left navigation key
			switch (mode) {
			case 0: // In input mode
				if (selectedKey > 0 && selectedKey < alphabet.length) {
					selectedKey--; // Move selection left
				}
				break;
			}
			break;
		case -2: // Down navigation key
			switch (mode) {
			case 0: // In input mode
				// The limit of 15 keeps the index within 0..25; from 15 the move lands on 25, the
				// last key. From 16..25 there is no row below in range, so nothing happens.
				if (selectedKey <= 15) {
					selectedKey += 10; // Move selection down 10 keys
				}
				break;
			}
			break;
		case -1: // Up navigation key
			switch (mode) {
			case 0: // In input mode
				// Only keys in the second or third row can move up; the target is the key 10
				// positions earlier, which is always present.
				if (selectedKey >= 10) {
					selectedKey -= 10; // Move selection up 10 keys
				}
				break;
			}
			break;
		}
		return -1; // Stay on this screen
	}
}
