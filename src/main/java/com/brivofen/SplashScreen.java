package com.brivofen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Layout;
import unnamed.Ui;

/**
 * Splash sequence: logo, sound yes/no prompt, then either a press animation (large screens) or a
 * series of still images (small screens), then a loading message. The caller polls isFinished()
 * and must call unload() afterwards.
 */
public final class SplashScreen {
	private boolean finished = false; // Whether the splash sequence is complete
	private long currentTime = 0L; // Current system time
	private long lastTime = 0L; // Last recorded system time
	/**
	 * This field is static, so every instance shares it; a new SplashScreen resets it to 0 through
	 * setPhase. Phase 5 is never used.
	 */
	private static byte phase = 0; // Phase: 0 = initial logo, 1 = sound prompt, 2 = move hint, 3 = animation, 4 = final logo, 6 = loading message
	private int timeGame = 2000; // Logo 1 display duration
	private int pushRight = 600; // Hand press to right display duration
	private int timeChangeFrame = 80; // Animation change duration
	private int timeDelay = 1000; // Final delay duration
	private Image screenshotImage = null; // Screenshot image
	private Image handImage = null; // Hand image
	private Image backgroundImage = null; // Background image
	private Image moveImage = null;
	private Image gameImage = null;
	private Image imageCp = null;
	private Image imageSp = null;
	private Image frame1 = null; // Animation frame 1
	private Image frame2 = null; // Animation frame 2
	private Image frame3 = null; // Animation frame 3
	static boolean soundEnabled = false;
	private int[] pressCounters = null;
	private int leftTarget = 16;
	private int centerTarget = 24;
	private int rightTarget = 32;
	static boolean active = false; // Whether the splash screen is loaded
	/**
	 * This field is static and is only ever set to 2, never back to 1, so once a small screen is
	 * detected every later instance also uses small mode.
	 */
	private static byte screenType = 1; // Screen type: 1 = large screen, 2 = small screen

	public SplashScreen() {
		// Check if screen height is less than 208
		if (Layout.screenHeight < 208) {
			screenType = 2; // Small screen mode
		}
		// Load resources according to screen type
		switch (screenType) {
		case 1: // Large screen mode
			screenshotImage = Ui.loadImage("/com/res/logo1/jietu.png");
			handImage = Ui.loadImage("/com/res/logo1/shouzhi.png");
			backgroundImage = Ui.loadImage("/com/res/logo1/bg.png");
			moveImage = Ui.loadImage("/com/res/logo1/yidong.png");
			gameImage = Ui.loadImage("/com/res/logo1/youxi.png");
			imageCp = Ui.loadImage("/com/res/logo1/cp.png");
			imageSp = Ui.loadImage("/com/res/logo1/sp.png");
			pressCounters = new int[3];
			pressCounters[0] = 0;
			// The staggered start values make the three hands begin 0, 3 and 6 ticks apart; each
			// counter counts up to its own target (16, 24, 32).
			pressCounters[1] = -3;
			pressCounters[2] = -6;
			frame1 = Ui.loadImage("/com/res/logo1/L2.png");
			frame2 = Ui.loadImage("/com/res/logo1/L1.png");
			frame3 = Ui.loadImage("/com/res/logo1/L3.png");
			break;
		case 2: // Small screen mode
			screenshotImage = Ui.loadImage("/com/res/logo2/jietu.png");
			handImage = Ui.loadImage("/com/res/logo2/shouzhi.png");
			imageCp = Ui.loadImage("/com/res/logo2/cp.png");
			imageSp = Ui.loadImage("/com/res/logo2/sp.png");
			moveImage = Ui.loadImage("/com/res/logo2/yidong.png");
			break;
		}
		setPhase((byte)0); // Set initial state
		active = true; // Set loading active
	}

	public final void update() {
		// Handle state changes based on screen type
		switch (screenType) {
		case 1: // Large screen mode
			switch (phase) {
			case 0: // Initial logo display
				currentTime = System.currentTimeMillis(); // Get current time
				if (currentTime - lastTime > timeGame) { // Check if duration elapsed
					setPhase((byte)1); // Move to sound prompt state
					lastTime = System.currentTimeMillis(); // Update time
				}
				break;
			case 1: // Sound prompt state
				// No auto update, waits for user input
				break;
			case 2: // Move hint state
				currentTime = System.currentTimeMillis(); // Get current time
				if (currentTime - lastTime > pushRight) { // Check if duration elapsed
					setPhase((byte)3); // Move to animation state
					// lastTime is refreshed only when sound is on, but setPhase has already reset
					// it just before, so the animation timing is the same either way.
					if (soundEnabled) { // If sound is enabled
						MenuState.soundState = 1; // Set sound state
						MenuState.soundLevel = 60; // Set sound level
						GameView.music.init(); // Prepare sound
						lastTime = System.currentTimeMillis(); // Update time
					}
				}
				break;
			case 3: // Animation state
				currentTime = System.currentTimeMillis(); // Get current time
				if (currentTime - lastTime > timeChangeFrame) { // Check if duration elapsed
					if (pressCounters[0] < leftTarget) { // If left target not reached
						pressCounters[0] += 1; // Increment left counter
					}
					if (pressCounters[1] < centerTarget) { // If center target not reached
						pressCounters[1] += 1; // Increment center counter
					}
					if (pressCounters[2] < rightTarget) { // If right target not reached
						pressCounters[2] += 1; // Increment right counter
					}
					lastTime = System.currentTimeMillis(); // Update time
				}
				// All three counters must land exactly on their targets; each one stops at its
				// target, so the check is met once the slowest (right: -6 → 32, 38 ticks of 80 ms)
				// arrives.
				if (pressCounters[0] == leftTarget && pressCounters[1] == centerTarget && pressCounters[2] == rightTarget) { // Check if all targets reached
					setPhase((byte)4); // Move to final logo state
				}
				break;
			case 4: // Final logo state
				currentTime = System.currentTimeMillis(); // Get current time
				// Phase 4 reuses the pushRight duration (600 ms) instead of timeGame.
				if (currentTime - lastTime > pushRight) { // Check if duration elapsed
					setPhase((byte)6); // Move to loading message state
				}
				break;
			case 6: // Loading message state
				currentTime = System.currentTimeMillis(); // Get current time
				// timeDelay is counted from the setPhase(6) call; finished stays true from then
				// on, and update keeps running without any further effect.
				if (currentTime - lastTime > timeDelay) { // Check if delay duration elapsed
					finished = true; // Set complete state to true
				}
				break;
			}
			break;
		case 2: // Small screen mode
			switch (phase) {
			case 0: // Initial logo display
				currentTime = System.currentTimeMillis(); // Get current time
				if (currentTime - lastTime > timeGame) { // Check if duration elapsed
					setPhase((byte)1); // Move to sound prompt state
					lastTime = System.currentTimeMillis(); // Update time
					break;
				}
				break;
			case 1: // Sound prompt state
				// No auto update, waits for user input
				break;
			case 2: // Move hint state
				currentTime = System.currentTimeMillis(); // Get current time
				if (currentTime - lastTime > timeGame) { // Check if duration elapsed
					setPhase((byte)3); // Move to next state
					lastTime = System.currentTimeMillis(); // Update time
					break;
				}
				break;
			case 3: // SP screen state
				currentTime = System.currentTimeMillis(); // Get current time
				if (currentTime - lastTime > timeGame) { // Check if duration elapsed
					setPhase((byte)4); // Move to next state
					lastTime = System.currentTimeMillis(); // Update time
					break;
				}
				break;
			case 4: // CP screen state
				currentTime = System.currentTimeMillis(); // Get current time
				if (currentTime - lastTime > timeGame) { // Check if duration elapsed
					setPhase((byte)6); // Move to loading message state
					lastTime = System.currentTimeMillis(); // Update time
					break;
				}
				break;
			case 6: // Loading message state
				currentTime = System.currentTimeMillis(); // Get current time
				if (currentTime - lastTime > timeDelay) { // Check if delay duration elapsed
					finished = true; // Set complete state to true
				}
				break;
			}
			break;
		}
	}

	private static void drawLoading(Graphics g) {
		g.setColor(16776960); // Set color to yellow
		g.drawString("Загружаюсь...", Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.BASELINE); // Draw loading message
	}

	private void drawSoundPrompt(Graphics g) {
		g.drawImage(screenshotImage, Layout.centerX, Layout.centerY - 10, Graphics.BOTTOM | Graphics.HCENTER); // Draw screenshot image
		g.drawImage(handImage, Layout.centerX, Layout.centerY, Graphics.TOP | Graphics.HCENTER); // Draw hand image
		g.setFont(Layout.font); // Set font
		g.setColor(16777215); // Set color to white
		g.drawString("Нужен звук?", Layout.centerX, Layout.screenHeight - Layout.fontHeight - 10, Graphics.BOTTOM | Graphics.HCENTER); // Draw sound prompt message
		// Soft-key labels follow the device's key layout: the Yes label always sits above the left
		// soft key (-6), which keyPressed treats as enabling sound.
		if (Layout.swapSoftKeys) { // If soft key labels are swapped
			g.drawString("Нет", 0, Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT); // Draw No option
			g.drawString("Да", Layout.screenWidth, Layout.screenHeight, Graphics.BOTTOM | Graphics.RIGHT); // Draw Yes option
		} else {
			g.drawString("Да", 0, Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT); // Draw Yes option
			g.drawString("Нет", Layout.screenWidth, Layout.screenHeight, Graphics.BOTTOM | Graphics.RIGHT); // Draw No option
		}
	}

	public final void paint(Graphics g) {
		Ui.fillScreen(g, 0); // Clear screen
		// Draw based on screen type and phase
		switch (screenType) {
		case 1: // Large screen mode
			switch (phase) {
			case 0: // Initial logo
				g.drawImage(screenshotImage, Layout.centerX, Layout.centerY - 10, Graphics.BOTTOM | Graphics.HCENTER); // Draw screenshot image
				g.drawImage(handImage, Layout.centerX, Layout.centerY, Graphics.TOP | Graphics.HCENTER); // Draw hand image
				break;
			case 1: // Sound prompt
				drawSoundPrompt(g); // Call sound prompt drawing method
				break;
			case 2: // Move hint
				g.drawImage(backgroundImage, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw background image
				g.drawImage(moveImage, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw move hint image
				g.drawImage(handImage, Layout.centerX - 52, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw left hand image
				g.drawImage(gameImage, Layout.centerX + 52, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw game image
				break;
			case 3: // Animation
				g.drawImage(backgroundImage, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw background image
				// The counter modulo 4 cycles frames 1-3, with a blank frame on 0 unless the
				// target is reached; at the target the final image is shown instead. Negative
				// counters at the start give negative remainders that match no case, so nothing is
				// drawn until each counter reaches 0.
				switch (pressCounters[0] % 4) { // Animation frames for left press
				case 0:
					if (pressCounters[0] == leftTarget) {
						g.drawImage(handImage, Layout.centerX - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw hand image
						break;
					}
					break;
				case 1:
					g.drawImage(frame1, Layout.centerX - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw frame 1
					break;
				case 2:
					g.drawImage(frame2, Layout.centerX - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw frame 2
					break;
				case 3:
					g.drawImage(frame3, Layout.centerX - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw frame 3
					break;
				}
				switch (pressCounters[1] % 4) { // Animation frames for center press
				case 0:
					if (pressCounters[1] == centerTarget) {
						g.drawImage(imageSp, Layout.centerX - 52 - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw SP image
						break;
					}
					break;
				case 1:
					g.drawImage(frame1, Layout.centerX - 52 - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw frame 1
					break;
				case 2:
					g.drawImage(frame2, Layout.centerX - 52 - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw frame 2
					break;
				case 3:
					g.drawImage(frame3, Layout.centerX - 52 - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw frame 3
					break;
				}
				switch (pressCounters[2] % 4) { // Animation frames for right press
				case 0:
					if (pressCounters[2] == rightTarget) {
						g.drawImage(imageCp, Layout.centerX + 52 - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw CP image
						break;
					}
					break;
				case 1:
					g.drawImage(frame1, Layout.centerX + 52 - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw frame 1
					break;
				case 2:
					g.drawImage(frame2, Layout.centerX + 52 - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw frame 2
					break;
				case 3:
					g.drawImage(frame3, Layout.centerX + 52 - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw frame 3
					break;
				}
				break;
			case 4: // Final logo
				g.drawImage(backgroundImage, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw background image
				g.drawImage(imageSp, Layout.centerX - 52 - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw SP image
				g.drawImage(handImage, Layout.centerX - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw hand image
				g.drawImage(imageCp, Layout.centerX + 52 - 1, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw CP image
				break;
			case 6: // Loading message
				drawLoading(g); // Call loading drawing method
				break;
			}
			break;
		case 2: // Small screen mode
			switch (phase) {
			case 0: // Initial logo
				g.drawImage(screenshotImage, Layout.centerX, Layout.centerY - 10, Graphics.BOTTOM | Graphics.HCENTER); // Draw screenshot image
				g.drawImage(handImage, Layout.centerX, Layout.centerY, Graphics.TOP | Graphics.HCENTER); // Draw hand image
				break;
			case 1: // Sound prompt
				drawSoundPrompt(g); // Call sound prompt drawing method
				break;
			case 2: // Move hint
				g.drawImage(moveImage, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw move hint image
				break;
			case 3: // SP screen
				g.drawImage(imageSp, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw SP image
				break;
			case 4: // CP screen
				g.drawImage(imageCp, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.VCENTER); // Draw CP image
				break;
			case 6: // Loading message
				drawLoading(g); // Call loading drawing method
				break;
			}
			break;
		}
	}

	/**
	 * Keys only matter in phase 1, and only the two soft keys move on to phase 2. The return value
	 * is always -1.
	 */
	public final int keyPressed(int keyCode) {
		// If in sound prompt phase
		if (phase == 1) {
			switch (keyCode) {
			case -7: // Right soft key
				// No sound, go to next phase
				break;
			case -6: // Left soft key
				soundEnabled = true; // Enable sound
				break;
			default:
				return -1; // Other keys do nothing
			}
			// Change to hand press animation phase
			setPhase((byte)2);
		}
		return -1; // Default return value
	}

	public final boolean isFinished() {
		return finished; // Return complete state
	}

	public final void unload() {
		// Release resources according to screen type
		switch (screenType) {
		case 1: // Large screen mode
			// Playback starts here in large-screen mode only, relying on the audio prepared in
			// phase 2 when sound was chosen.
			if (soundEnabled) { // If sound is enabled
				GameView.music.play(1); // Start sound playback
			}
			// Release all image resources
			active = false; // Set inactive state
			// imageCp and imageSp are not released in either branch.
			screenshotImage = null;
			handImage = null;
			backgroundImage = null;
			moveImage = null;
			gameImage = null;
			pressCounters = null;
			frame1 = null;
			frame2 = null;
			frame3 = null;
			System.gc(); // Force garbage collection
			break;
		case 2: // Small screen mode
			// Release all image resources
			active = false; // Set inactive state
			screenshotImage = null;
			handImage = null;
			backgroundImage = null;
			moveImage = null;
			gameImage = null;
			pressCounters = null;
			frame1 = null;
			frame2 = null;
			frame3 = null;
			System.gc(); // Force garbage collection
			break;
		}
	}

	private void setPhase(byte phase) {
		// Every phase change resets the timer, so each phase's duration is measured from the
		// moment that phase is entered.
		lastTime = System.currentTimeMillis(); // Update current time
		SplashScreen.phase = phase; // Update phase
	}
}
