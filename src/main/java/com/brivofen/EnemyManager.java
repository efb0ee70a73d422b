/*
 * Runs a fixed pool of 41 enemy slots: update advances each enemy's per-type state machine, moves
 * it with sub-pixel remainders, bounces it off the stage, runs respawn timers and wave spawns, and
 * applies contact with the player. draw and drawShadows take a layer slot and render the single
 * enemy registered there, and draw also tests that enemy against the player's attack and starts
 * its death. drawFalling then finishes the sinking animation and frees the slot. All per-enemy
 * data lives in parallel arrays indexed by slot, with attrs holding the numeric columns, and draw
 * relies on the frame, player and attack pulse stored by the latest update.
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AnimatedSprite;
import unnamed.Renderable;
import unnamed.Layout;
import unnamed.Ui;

/**
 * A slot is free while active is false. spawn activates it; a kill in draw sets dying, and after
 * the death delay draw sets falling, from then on only drawFalling shows it until it deactivates
 * the slot. Types 5, 9 and 12 instead keep their slot active with dead set and push it on
 * pendingSlots, fallenSlots or landedSlots, and the spawning code pops from those stacks before
 * calling spawn, so a parked slot keeps its layer registration.
 */
public final class EnemyManager implements Renderable
{
	/**
	 * Loads the spark and shadow images and allocates 41 enemy slots of 13 attrs columns plus 7
	 * respawn entries of 6 columns; sprite sheets are loaded later, per type, by getSprite.
	 */
	EnemyManager()
	{
		if(sparkImage == null)
			sparkImage = Ui.loadImage("/com/res/effects/yun.png");
		if(shadowSmall == null)
			shadowSmall = Ui.loadImage("/com/res/sprite/shadow2.png");
		if(shadowLarge == null)
			shadowLarge = Ui.loadImage("/com/res/sprite/shadow3.png");
		if(shadowMedium == null)
			shadowMedium = Ui.loadImage("/com/res/sprite/shadow4.png");
		if(dying == null)
			dying = new boolean[41];
		if(falling == null)
			falling = new boolean[41];
		slowMotionStart = 0;
		if(hitTick == null)
			hitTick = new int[41];
		if(dead == null)
			dead = new boolean[41];
		if(lastTick == null)
			lastTick = new int[41];
		if(active == null)
			active = new boolean[41];
		if(attrs == null)
			attrs = new short[41][13];
		if(respawnTick == null)
			respawnTick = new int [7];
		if(respawnFlag == null)
			respawnFlag = new boolean[7];
		if(respawnData == null)
			respawnData = new short[7][6];
	}
	
	/**
	 * Drops the images and arrays so they can be collected; update and draw index these arrays, so
	 * they must not be called on this instance afterwards.
	 */
	public final void release()
	{
		sparkImage = null;
		shadowSmall = null;
		shadowLarge = null;
		dying = null;
		falling = null;
		dead = null;
		hitTick = null;
		lastTick = null;
		active = null;
		attrs = null;
		if(sprites != null)
		{
			for(int i = 0; i < spriteCount; i++)
				sprites[i] = null;
		}
		sprites = null;
		if(spriteImages != null)
		{
			for(int i = 0; i < spriteCount; i++)
				spriteImages[i] = null;
		}
		spriteImages = null;
		respawnTick = null;
		respawnFlag = null;
		respawnData = null;
	}
	
	/**
	 * slowMotion is static, so it affects every EnemyManager; it is timed from the frame the last
	 * update stored, and update ends it once more than 400 frames have passed.
	 */
	final void startSlowMotion()
	{
		slowMotion = true;
		slowMotionStart = this.frame;
	}

	/**
	 * Loads one shared sheet per type on first use: the PNG named by the type number plus the
	 * .sprite description of the same name. If the image cannot be loaded it returns null and
	 * leaves the entry empty, so the next call tries again and draw skips the enemy meanwhile.
	 * spriteImages holds an entry only while the sprite is being built.
	 */
	private AnimatedSprite getSprite(int spriteID)
	{
		if(spriteImages == null)
			spriteImages = new Image[spriteCount];
		if(sprites == null)
			sprites = new AnimatedSprite[spriteCount];
		if(sprites[spriteID] == null)
		{
			spriteImages[spriteID] = Ui.loadImage("/com/res/sprite/" + spriteID + ".png");
			if(spriteImages[spriteID] == null)
				return null;
			sprites[spriteID] = new AnimatedSprite("/com/res/sprite/" + spriteID + ".sprite", spriteImages[spriteID]);
			spriteImages[spriteID] = null;
		}
		return sprites[spriteID];
	}
	
	/**
	 * Finds the enemy registered at the given layer slot and returns the world y of the bottom
	 * edge of its collision box, e.g. 100 + 24 + 10 = 134 for a type 0 at y 100, or -1 when no
	 * enemy holds that slot.
	 */
	public final int getBottom(int index)
	{
		for (int i = 0; i < 41; i++) 
		{
			if(this.attrs[i][5] == index)
				return attrs[i][4] + bounds[attrs[i][6]][1] + bounds[attrs[i][6]][3];
		}
		return -1;
	}
	
	/**
	 * True when every active slot holds type 3, 4, 5, 9 or 12. Parked slots of types 5, 9 and 12
	 * stay active with dead set, so without skipping those types they would keep the result false.
	 */
	public final boolean isClear()
	{
		for(int i = 0; i < 41; i++)
		{
			if(this.active[i])
			{
				switch(this.attrs[i][6])
				{
					case 3:
					case 4:
					case 5:
					case 9:
					case 12:
						continue;
					default:
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Must run once per frame before the draw calls. frame drives every per-enemy timer through
	 * lastTick, while tick is only compared with lastSpawnTick for waves.
	 */
	public final void update(int frame, Player player, int tick)
	{
		// Stored before the pause check so draw keeps the current frame and player while paused.
		this.player = player;
		this.frame = frame;
		if(GameState.paused)
			return;
		// attackWindow is a one-update pulse: cleared on the update after it was raised and raised
		// again once more than 15 frames have passed, so with frame advancing by one per call it
		// is true on one update in every 17. Types 6 and 8 only pick a chase direction on such an
		// update, and reflect only turns type 6 then.
		if(this.attackWindow)
		{
			attackWindowClosed = this.frame;
			attackWindow = false;
		}
		if(this.frame - attackWindowClosed > 15)
			attackWindow = true;
		if(slowMotion && this.frame - slowMotionStart > 400)
		{
			slowMotionStart = 0;
			slowMotion = false;
		}
		for(int i = 0; i < 41; i++)
		{
			// lastTick 0 means the slot's clock is unset; spawn and slot reuse write 0 so state
			// timers start from the first frame the slot is processed.
			if(lastTick[i] == 0)
				lastTick[i] = this.frame;
			int t;
			// Types 3 and 4 never get behaviour or movement here, nor do dead or dying slots.
			if(active[i] && !dead[i] && !dying[i] && (t = attrs[i][6]) != 3 && t != 4)
			{
				// In slow motion types 0, 1, 2 and 6 are frozen outright, skipping behaviour,
				// movement and stage collision; a charging type 7 (speed above 2) drops to a
				// quarter of its speed and is frozen as well.
				if(slowMotion)
				{
					switch(t)
					{
					case 0:
					case 1:
					case 2:
					case 6:
						continue;
					case 7:
						if(2 < Math.abs(attrs[i][1]))
						{
							attrs[i][1] /= 4;
							lastTick[i] = this.frame;
						}
						continue;
					default:
						break;
					}
				}
				switch(t)
				{
				default:
					break;
				case 5:
					// Type 5 is parked once it is beyond the setScreenSize area in the direction
					// it moves, e.g. x 245 with vx 3 and width 240; its slot goes on pendingSlots
					// for respawn timers and waves to reuse.
					if((attrs[i][3] > screenWidth && attrs[i][1] > 0) || (attrs[i][3] + sizes[t][0] < 0 && attrs[i][1] < 0) || (attrs[i][4] > screenHeight && attrs[i][2] > 0) || (attrs[i][4] + sizes[t][1] < 0 && attrs[i][2] < 0))
					{
						dead[i] = true;
						if(pendingSlots == null)
							pendingSlots = new short[8];
						pendingSlots[pendingCount] = (short)i;
						pendingCount++;
					}
					break;
				// Type 6 waits in state 0 for an attack pulse, takes a one-step chase direction,
				// moves for 15 frames in state 1 and then stops again.
				case 6:
					switch (attrs[i][9])
					{
					case 0:
						if(attackWindow)
						{
							attrs[i][9] = 1;
							chaseTarget(i, t);
							lastTick[i] = this.frame;
						}
						break;
					case 1:
						if(this.frame - lastTick[i] > 14)
						{
							attrs[i][9] = 0;
							lastTick[i] = this.frame;
							attrs[i][1] = attrs[i][2] = 0;
						}
						break;
					default:
						break;
					}
					break;
				case 7:
					// A walking type 7 (speed under 3) charges when the vulnerable player is
					// within 20 pixels of its box's vertical centre and up to 100 pixels ahead of
					// its sprite centre in the direction it faces: speed 1 becomes 4. The break
					// skips the slowdown check that frame; after more than 50 frames the speed is
					// divided by 4 again.
					if(3 > Math.abs(attrs[i][1]) && this.player.alive && !Player.invincible && Math.abs(attrs[i][4] + bounds[t][1] + bounds[t][3] / 2 - this.player.y) < 20)
					{
						if((attrs[i][1] > 0 && attrs[i][3] + sizes[t][0] / 2 < this.player.x && this.player.x < attrs[i][3] + sizes[t][0] / 2 + 100) || (attrs[i][1] < 0 && attrs[i][3] + sizes[t][0] / 2 > this.player.x && this.player.x > attrs[i][3] + sizes[t][0] / 2 - 100))
						{
							attrs[i][1] <<= 2;
							lastTick[i] = this.frame;
							break;
						}
					}
					if(2 < Math.abs(attrs[i][1]) && this.frame - lastTick[i] > 50)
					{
						attrs[i][1] /= 4;
						lastTick[i] = this.frame;
					}
					break;
				case 8:
					switch (attrs[i][9])
					{
					case 0:
						// Type 8 stands still in state 0, since initVelocity gives it zero speed,
						// for 50 + (i % 10) * 10 frames, so slot 23 waits 80; slow motion holds it
						// there.
						if(this.frame - lastTick[i] > 50 + ((i % 10) * 10) && !slowMotion)
						{
							attrs[i][9] = 1;
							lastTick[i] = this.frame;
							break;
						}
						initVelocity(i);
						break;
					case 1:
						// States 1 and 3 share one clock from entering state 1. Java division
						// truncates toward zero, so this test first holds at 41 frames, just after
						// computeOffset has lifted the enemy to 120, and again at 105 and 165;
						// each hit switches to state 3 and drops one type 9 beneath it. The
						// fall-through test returns to state 1 in the windows starting at 71 and
						// 135, so each window gives one drop.
						if((this.frame - lastTick[i] - 45) / 5 % 12 ==  0)
						{
							attrs[i][9] = 3;
							getSprite(9);
							if(fallenCount > 0)
							{
								// A parked type 9 is reused before spawning, placed centred under
								// the type 8 with bottom edges aligned.
								short j = fallenSlots[fallenCount - 1];
								dead[j] = false;
								setPosition(j, attrs[i][3] + sizes[t][0] / 2 - sizes[9][0] / 2, attrs[i][4] + sizes[t][1] - sizes[9][1]);
								attrs[j][9] = 0;
								lastTick[j] = 0;
								fallenCount--;
							}
							else
								spawn(9, attrs[i][3] + sizes[t][0] / 2 - sizes[9][0] / 2, attrs[i][4] + sizes[t][1] - sizes[9][1]);
						}
						// falls through
					case 3:
						if((this.frame - lastTick[i] - 75) / 5 % 12 == 0)
							attrs[i][9] = 1;
						// After 200 frames state 2 begins, where computeOffset brings the enemy
						// from 120 down to 0 over 40 frames; at 240 it returns to state 0 with a
						// fresh clock.
						if(this.frame - lastTick[i] > 200)
							attrs[i][9] = 2;
						if(this.attackWindow)
							chaseTarget(i, t);
						break;
					case 2:
						if(this.frame - lastTick[i] >= 240)
						{
							attrs[i][9] = 0;
							lastTick[i] = this.frame;
						}
						if(this.attackWindow)
							chaseTarget(i, t);
						break;
					default:
						break;
					}
					break;
				case 9:
					// Type 9 falls in state 0 for 25 frames while computeOffset drops from 120 by
					// 5 per frame, sits in state 1 for 8 frames, then is parked on fallenSlots.
					switch(attrs[i][9])
					{
						case 0:
							if(this.frame - lastTick[i] > 24)
							{
								attrs[i][9] = 1;
								lastTick[i] = this.frame;
							}
							break;
						case 1:
							if(this.frame - lastTick[i] > 7)
							{
								dead[i] = true;
								if(fallenSlots == null)
									fallenSlots = new short[16];
								fallenSlots[fallenCount] = (short)i;
								fallenCount++;
							}
							break;
					}
					break;
				case 10:
					// Type 10 is held still through a hop, 26 frames rising in state 0 and 13
					// coming down in state 1 by computeOffset, and only then gets a random
					// diagonal velocity in state 2.
					switch (attrs[i][9])
					{
						case 0:
							attrs[i][1] = attrs[i][2] = 0;
							if(this.frame - lastTick[i] > 25)
							{
								attrs[i][9] = 1;
								lastTick[i] = this.frame;
							}
							break;
						case 1:
							attrs[i][1] = attrs[i][2] = 0;
							if(this.frame - lastTick[i] > 12)
							{
								attrs[i][9] = 2;
								lastTick[i] = this.frame;
								initVelocity(i);
							}
							break;
						default:
							break;
					}
					break;
				case 11:
					// Type 11 walks in state 0 and, after 60 + (i % 10) * 10 frames with the
					// player vulnerable and no slow motion, stops to throw. idleFrames[11] has 6
					// entries shown 3 frames each, so the throw fires when index 5 shows, 15 to 17
					// frames in, and state 2 ends 18 frames after the throw began; slow motion
					// cancels a throw.
					switch (attrs[i][9])
					{
					default:
						break;
					case 0:
						if(!slowMotion && this.player.alive && !Player.invincible && this.frame - lastTick[i] > 60 + ((i % 10) * 10))
						{
							attrs[i][9] = 1;
							lastTick[i] = this.frame;
							attrs[i][1] = attrs[i][2] = 0;
						}
						break;
					case 1:
						if(slowMotion)
						{
							attrs[i][9] = 0;
							lastTick[i] = this.frame;
							initVelocity(i);
							break;
						}
						if((this.frame - lastTick[i]) / 3 % idleFrames[11].length == idleFrames[11].length - 1)
						{
							attrs[i][9] = 2;
							getSprite(12);
							int j;
							if(landedCount > 0)
							{
								j = landedSlots[landedCount - 1];
								dead[j] = false;
								// The thrown type 12 starts near the top of the thrower, and
								// columns 7 and 8 receive its landing point: the player position
								// less half the projectile size, raised 15 pixels.
								setPosition(j, attrs[i][3] + (sizes[11][0] - sizes[12][0]) / 2 - 1, attrs[i][4] + 13);
								attrs[j][9] = 0;
								lastTick[j] = 0;
								landedCount--;
							}
							else
								j = spawn(12, attrs[i][3] + (sizes[11][0] - sizes[12][0]) / 2 - 1, attrs[i][4] + 13);
							// j is -1 when spawn found no free slot.
							if(j >= 0)
							{
								attrs[j][7] = (short) (this.player.x - sizes[12][0] / 2);
								attrs[j][8] = (short) (this.player.y - sizes[12][1] / 2 - 15);
							}
						}
						break;
					case 2:
						if((this.frame - lastTick[i]) / 3 >= idleFrames[11].length)
						{
							attrs[i][9] = 0;
							lastTick[i] = this.frame;
							initVelocity(i);
						}
						break;
					}
					break;
				case 12:
					// Type 12 rises in state 0 until 20 + 10 per frame reaches 401, after 39
					// frames, then jumps to its stored landing point and falls in state 1 until
					// the offset is used up, 41 frames; state 2 plays 4 landing frames for 12
					// frames before the slot is parked on landedSlots.
					switch (attrs[i][9])
					{
					default:
						break;
					case 0:
						if(20 + (this.frame - lastTick[i]) * 10 >= 401)
						{
							attrs[i][9] = 1;
							lastTick[i] = this.frame;
							attrs[i][3] = attrs[i][7];
							attrs[i][4] = attrs[i][8];
						}
						break;
					case 1:
						if(401 - (this.frame - lastTick[i]) * 10 <= 0)
						{
							attrs[i][9] = 2;
							lastTick[i] = this.frame;
						}
						break;
					case 2:
						if((this.frame - lastTick[i]) / 3 >= walkFrames[12].length)
						{
							dead[i] = true;
							if(landedSlots == null)
								landedSlots = new short[16];
							landedSlots[landedCount] = (short)i;
							landedCount++;
						}
						break;
					}
					break;
				}
				// During slow motion only type 5 and a lifted type 8 keep moving; types 9 to 12
				// and state-0 type 8 run their state logic in place.
				if(!slowMotion || t == 5 || (t == 8 && attrs[i][9] > 0))
				{
					// velocity is in tenths of a pixel; the remainder is kept in columns 11 and 12
					int s = 10 + (Settings.gameSpeed - 10) / 2;
					int j;
					// s scales velocity by game speed: gameSpeed 10 gives s 10, one pixel per
					// velocity unit per frame. With gameSpeed 14, s is 12 and vx 3 gives 36
					// tenths: move 3, keep 6; next frame 42: move 4, keep 2. The negative branch
					// subtracts the remainder so leftward motion rounds the same way, vx -3 giving
					// -3 then -4.
					if(this.attrs[i][1] > 0)
					{
						j = this.attrs[i][1] * s + this.attrs[i][11];
						this.attrs[i][11] = (short)(j % 10);
						j /= 10;
					}
					else
					{
						j = this.attrs[i][1] * s - this.attrs[i][11];
						this.attrs[i][11] = (short)(-j % 10);
						j /= 10;
					}
					this.attrs[i][3] += j;
					if(this.attrs[i][2] > 0)
					{
						j = this.attrs[i][2] * s + this.attrs[i][12];
						this.attrs[i][12] = (short)(j % 10);
						j /= 10;
					}
					else
					{
						j = this.attrs[i][2] * s - this.attrs[i][12];
						this.attrs[i][12] = (short)(-j % 10);
						j /= 10;
					}
					this.attrs[i][4] += j;
				}
				// Types 5 and 9 pass through the stage; others test their collision box at the new
				// position and bounce on a positive result from checkCollision, with reflect
				// stepping back to the position draw saved in columns 7 and 8.
				if(t != 5 && t != 9)
				{
					if(GameState.stage != null)
					{
						byte[] rect = bounds[t];
						byte direction;
						if(0 < (direction = GameState.stage.checkCollision(attrs[i][3] + rect[0], attrs[i][4] + rect[1], rect[2], rect[3])))
							reflect(i, direction);
					}
				}
			}
		}
		// An entry is in use while its tick is not 0. With the flag set it fires once more than
		// interval frames have passed since the tick, then clears the flag and restarts the tick;
		// the flag returns after half the interval. A chance of 0 always fires, otherwise
		// Ui.random(100) must fall below it, and a parked type 5 is reused before spawning.
		for(byte i = 0; i < respawnData.length; i++)
		{
			if(respawnTick[i] != 0)
			{
				if(respawnFlag[i])
				{
					if(this.frame - respawnTick[i] > respawnData[i][4])
					{
						respawnFlag[i] = false;
						respawnTick[i] = this.frame;
						if(respawnData[i][5] == 0 || Ui.random(100) < respawnData[i][5])
						{
							if(pendingCount > 0)
							{
								setPosition(pendingSlots[pendingCount - 1], respawnData[i][0], respawnData[i][1]);
								setVelocity(pendingSlots[pendingCount - 1], respawnData[i][2], respawnData[i][3]);
								dead[pendingSlots[pendingCount - 1]] = false;
								pendingCount--;
							}
							else
								spawnWithVelocity(5, respawnData[i][0], respawnData[i][1], respawnData[i][2], respawnData[i][3]);
						}
					}
				}
				else if(this.frame - respawnTick[i] > respawnData[i][4] / 2)
					respawnFlag[i] = true;
			}
		}
		// The wave is armed more than 10 ticks after the last one and fires after more than 100,
		// so with tick rising by one waves come every 101 ticks. Type 5 enemies enter from left of
		// the screen at speed 3 in four rows 75 pixels apart from y 120, leaving out the row named
		// by skip1 and, when Ui.random(4) gives 0, also skip2.
		if(spawnEnabled)
		{
			if(spawnWave)
			{
				if(tick - lastSpawnTick > 100)
				{
					spawnWave = false;
					lastSpawnTick = tick;
					int skip1 = Ui.random(4);
					int skip2;
					if(Ui.random(4) == 0)
						skip2 = Ui.random(4);
					else
						skip2 = -1;
					for(int i = 0; i < 4; i++)
					{
						if(i == skip1 || i == skip2)
							continue;
						if(pendingCount > 0)
						{
							setPosition(pendingSlots[pendingCount - 1], -50 - Ui.random(3) * 10, 120 + i * 75 + Ui.random(20));
							setVelocity(pendingSlots[pendingCount - 1], 3, 0);
							dead[pendingSlots[pendingCount - 1]] = false;
							pendingCount--;
						}
						else
							spawnWithVelocity(5, -50 - Ui.random(3) * 10, 120 + i * 75 + Ui.random(20), 3, 0);
					}
				}
			}
			else if(tick - lastSpawnTick > 10)
				this.spawnWave = true;
		}
		// Slots spawned or revived during this update get their clock started here, so draw does
		// not time their animation from 0.
		for(int i = 0; i < 41; i++)
		{
			if(active[i] && !dead[i] && !dying[i] && lastTick[i] == 0)
				lastTick[i] =  this.frame;
		}
		if(this.player.alive)
		{
			for(int i = 0; i < 41; i++)
			{
				if(active[i] && !dead[i] && !dying[i])
				{
					int t = attrs[i][6], offset;
					boolean collides;
					// Enemies lifted more than 40 pixels by computeOffset (types 8, 9, 10 and 12
					// in the air) pass over the player.
					if((offset = computeOffset(i)) > 40 && (t == 12 || t == 9 || t == 8 || t == 10))
						collides = false;
					else
					{
						byte rect[] = bounds[t];
						collides = player.overlaps(attrs[i][3] + rect[0], attrs[i][4] + rect[1], rect[2], rect[3]);
					}
					if(collides)
					{
						// While the player is invincible only type 4 still pushes; other contact
						// is ignored.
						if(Player.invincible)
						{
							if(t == 4)
							{
								aimAtPlayer(i);
								player.knockBack(dirX, dirY, false);
							}
							continue;
						}
						switch(t)
						{
						default:
							break;
						case 0:
						case 1:
						case 2:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
							// Each enemy hurts at most once per 21 frames through hitTick, but
							// knocks back on every overlapping frame.
							if(this.frame - hitTick[i] > 20)
							{
								hitTick[i] = this.frame;
								player.hurt();
							}
							aimAtPlayer(i);
							player.knockBack(dirX, dirY, true);
							break;
						// Type 3 only calls collect, and type 4 only pushes with the hurt flag
						// false.
						case 3:
							player.collect();
							break;
						case 4:
							aimAtPlayer(i);
							player.knockBack(dirX, dirY, false);
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * Each active enemy has its own layer slot, so at most one enemy matches the slot. Once it
	 * is drawn, or the enemy is dead, the method returns.
	 */
	public final void draw(Graphics g, int slot)
	{
		// Unregistered enemies carry layer slot 0, both from spawn without GameState.sprites and
		// after the death code clears it, so slots of 0 or below draw nothing.
		if(slot <= 0)
			return;
		for (int index = 0; index < 41; index++)
		{
			if(!active[index] || attrs[index][5] != slot)
				continue;
			if(dead[index])
			{
				return;
			}
			// Positions are world coordinates; the stage offset turns them into screen
			// coordinates.
			int tx = attrs[index][3] - (GameState.stage != null ? GameState.stage.offsetX : 0);
			int ty = attrs[index][4] - (GameState.stage != null ? GameState.stage.offsetY : 0);
			// sy is the lift above the ground position: the sprite is drawn sy pixels higher, and
			// a negative value moves it below.
			int sy = 0;
			short id = attrs[index][6];
			byte[] frames = null;
			if(getSprite(id) == null)
			{
				return;
			}
			boolean gone;
			// The death animation steps every 6 frames, except type 7, which holds one frame
			// chosen by the sign of vx.
			if(dying[index])
			{
				frames = deathFrames[id];
				sprites[id].setFrame(frames[(frame - lastTick[index]) / 6 % frames.length]);
				if(id == 7)
				{
					if(attrs[index][1] < 0)
						sprites[id].setFrame(17);
					else
						sprites[id].setFrame(8);
				}
				// After a delay (20 frames, or 4 for types 3, 4, 5, 8, 9 and 12) the enemy sinks
				// 15 pixels per frame and falling hands the drawing to drawFalling; gone is raised
				// height / 15 + 1 frames later, so a type 0 of height 33 is gone after more than
				// 23 frames.
				switch (id)
				{
				default:
				{
					gone = false;
					if(frame - lastTick[index] > 20)
					{
						sy = (frame - lastTick[index] - 20) * -15;
						falling[index] = true;
					}
					if(frame - lastTick[index] > 20 + sizes[id][1] / 15 + 1)
						gone = true;
					break;
				}
				case 3:
				case 4:
				case 5:
				case 8:
				case 9:
				case 12:
				{
					gone = false;
					if(frame - lastTick[index] > 4)
					{
						sy = (frame - lastTick[index] - 4) * -15;
						falling[index] = true;
					}
					if(frame - lastTick[index] > 4 + sizes[id][1] / 15 + 1)
						gone = true;
					break;
				}
				}
				// The score is given once here, because the layer slot is cleared and this enemy
				// no longer matches the slot afterwards.
				if(gone)
				{
					if(GameState.sprites != null)
						GameState.sprites.unregister(attrs[index][5]);
					attrs[index][5] = 0;
					// The effect appears at the centre of the collision box and carries the hit
					// marker stored at the kill.
					player.spawnEffect(attrs[index][3] + bounds[id][0] + bounds[id][2] / 2, attrs[index][4] + bounds[id][1] + bounds[id][3] / 2, attrs[index][10]);
					// Score tiers set by spawn map 0, 1, 2 and 3 to 25, 50, 100 and 200 points;
					// demo runs award nothing.
					if(!DemoScreen.demoRunning)
					{
						player.showScore(attrs[index][3] + sizes[id][0] / 2 - 10, attrs[index][4] + bounds[id][1], attrs[index][0]);
						switch (attrs[index][0])
						{
						case 0:
							Player.score += 25;
							break;
						case 1:
							Player.score += 50;
							break;
						case 2:
							Player.score += 100;
							break;
						case 3:
							Player.score += 200;
							break;
						}
					}
				}
			}
			else
			{
				// Living enemies pick a frame from walkFrames or idleFrames by type, state or
				// direction, and the divisor is the number of frames each image stays.
				sy = computeOffset(index);
				switch(id)
				{
				default:
					break;
				case 7:
					frames = attrs[index][1] < 0 ? idleFrames[id] : walkFrames[id];
					// Type 7 faces by the sign of vx and animates twice as fast while charging.
					sprites[id].setFrame(frames[(frame - lastTick[index]) / (Math.abs(attrs[index][1]) > 2 ? 2 : 4) % frames.length]);
					break;
				case 8:
					switch (attrs[index][9])
					{
					default:
						break;
					case 0:
						frames = walkFrames[id];
						sprites[id].setFrame(frames[(frame - lastTick[index]) / 6 % frames.length]);
						break;
					case 1:
					case 3:
						frames = idleFrames[id];
						sprites[id].setFrame(frames[(frame - lastTick[index]) / 4 % frames.length]);
						break;
					case 2:
						frames = idleFrames[id];
						sprites[id].setFrame(frames[(frame - lastTick[index]) / 4 % frames.length]);
						break;
					}
					break;
				case 0:
					frames = walkFrames[id];
					sprites[id].setFrame(frames[(frame - lastTick[index]) / 3 % frames.length]);
					break;
				case 1:
					frames = attrs[index][1] > 0 ? walkFrames[id] : idleFrames[id];
					sprites[id].setFrame(frames[(frame - lastTick[index]) / 4 % frames.length]);
					break;
				case 5:
					frames = walkFrames[id];
					sprites[id].setFrame(frames[(frame - lastTick[index]) / 6 % frames.length]);
					break;
				case 2:
					frames = attrs[index][2] > 0 ? walkFrames[id] : idleFrames[id];
					sprites[id].setFrame(frames[(frame - lastTick[index]) / 6 % frames.length]);
					break;
				case 12:
					switch (attrs[index][9])
					{
					default:
						break;
					case 0:
						sprites[id].setFrame(0);
						break;
					case 1:
						sprites[id].setFrame(1);
						break;
					case 2:
						frames = walkFrames[id];
						sprites[id].setFrame(frames[(frame - lastTick[index]) / 3 % frames.length]);
						break;
					}
					break;
				case 11:
					switch (attrs[index][9])
					{
					default:
						break;
					case 0:
						frames = walkFrames[id];
						sprites[id].setFrame(frames[(frame - lastTick[index]) / 7 % frames.length]);
						break;
					case 1:
					case 2:
						frames = idleFrames[id];
						sprites[id].setFrame(frames[(frame - lastTick[index]) / 3 % frames.length]);
						break;
					}
					break;
				case 10:
					switch (attrs[index][9])
					{
					default:
						break;
					case 0:
					case 1:
						frames = walkFrames[id];
						sprites[id].setFrame(frames[0]);
						break;
					case 2:
						frames = walkFrames[id];
						sprites[id].setFrame(frames[(frame - lastTick[index]) / 3 % frames.length]);
						break;
					}
					break;
				case 9:
					switch (attrs[index][9])
					{
					default:
						break;
					case 0:
						sprites[id].setFrame(0);
						break;
					case 1:
						frames = idleFrames[id];
						sprites[id].setFrame(frames[(frame - lastTick[index]) / 3 % frames.length]);
						break;
					}
					break;
				case 6:
					switch (attrs[index][9])
					{
					default:
						break;
					case 0:
						frames = walkFrames[id];
						break;
					case 1:
						frames = idleFrames[id];
						break;
					}
					sprites[id].setFrame(frames[(frame - lastTick[index]) / 4 % frames.length]);
					break;
				}
			}
			sprites[id].setPosition(tx, ty - sy);
			// Falling enemies are left to drawFalling. A negative sy clips the sprite to its
			// ground rectangle so the part below is hidden, and type 12 is painted only when its
			// ground rectangle is on screen as well.
			if(!falling[index] && Ui.intersects(tx, ty - sy, sizes[id][0], sizes[id][1], 0, 0, Layout.screenWidth, Layout.screenHeight))
			{
				if(sy < 0)
					g.setClip(tx, ty, sizes[id][0], sizes[id][1]);
				if(id != 12 || Ui.intersects(tx, ty, sizes[id][0], sizes[id][1], 0, 0, Layout.screenWidth, Layout.screenHeight))
					sprites[id].paint(g);
				g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
			}
			// In slow motion a spark is centred above types 0, 1, 2, 6, 7 and 11, above type 10
			// once it moves in state 2, and above type 8 while it is not lifted. sparkImage is a
			// strip of three 23 by 11 frames; the clip shows one, and the y shift changes frame
			// every 4 frames of slow motion.
			spark:
			if(slowMotion && !dying[index])
			{
				switch(id)
				{
				default:
					break spark;
				case 0:
				case 1:
				case 2:
				case 6:
				case 7:
				case 11:
					break;
				case 10:
					if(id == 10 && attrs[index][9] < 2)
						break spark;
					break;
				case 8:
					if(id == 8 && sy > 0)
						break spark;
					break;
				}
				sparkX = tx + sizes[id][0] / 2 - 11;
				sparkY = ty - 6;
				if(Ui.intersects(sparkX, sparkY, 23, 11, 0, 0, Layout.screenWidth, Layout.screenHeight))
				{
					// The clip window is clamped to the screen's left and top edges and its width
					// and height to the right and bottom edges.
					g.setClip(sparkX > 0 ? sparkX : 0, sparkY > 0 ? sparkY : 0, sparkX + 23 < Layout.screenWidth ? 23 : Layout.screenWidth - sparkX, sparkY + 11 < Layout.screenHeight ? 11 : Layout.screenHeight - sparkY);
					g.drawImage(sparkImage, sparkX, sparkY - (frame - slowMotionStart) / 4 % 3 * 11, 0);
					g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
				}
			}
			// hit test against the player's attack: results 1-4 deflect, 5-8 kill
			hit:
			if(!dying[index])
			{
				int result;
				switch(id)
				{
				case 5:
					break;
				// A charging type 7 cannot be turned by a deflect, only killed.
				case 7:
					result = Player.collision.hitTest(attrs[index][3] + bounds[id][0], attrs[index][4] + bounds[id][1], bounds[id][2], bounds[id][3]);
					switch(result)
					{
					case 1:
					case 2:
					case 3:
					case 4:
						if(2 >= Math.abs(attrs[index][1]))
							reflect(index, result);
						break;
					case 5:
					case 6:
					case 7:
					case 8:
						dying[index] = true;
						lastTick[index] = frame;
						attrs[index][10] = marker;
						break;
					}
					break hit;
				case 8:
					// Type 8 is out of reach in states 1 and 3, deflects every hit in state 2,
					// with kill results mapped onto directions 1 to 4, and can only be killed in
					// state 0.
					if(attrs[index][9] != 1 && attrs[index][9] != 3)
					{
						result = Player.collision.hitTest(attrs[index][3] + bounds[id][0], attrs[index][4] + bounds[id][1], bounds[id][2], bounds[id][3]);
						switch(result)
						{
						case 1:
						case 2:
						case 3:
						case 4:
							if(attrs[index][9] == 2)
								reflect(index, result);
							break;
						case 5:
						case 6:
						case 7:
						case 8:
							if(attrs[index][9] == 2)
							{
								reflect(index, result - 4);
								break;
							}
							dying[index] = true;
							lastTick[index] = frame;
							attrs[index][10] = marker;
							break;
						}
					}
					break hit;
				case 12:
					// Type 12 can only be hit in state 1 once within 5 pixels of the ground, since
					// its state-0 offset is always 20 or more; it then reaches the kill-only test.
					if((attrs[index][9] < 2 && sy > 5) || attrs[index][9] > 1)
						break hit;
					// falls through
				case 9:
					// Type 9 can be hit at the end of its fall, once computeOffset gives 1 or
					// less, and in the first 3 frames of state 1.
					if(id == 9 && ((attrs[index][9] == 0 && sy > 1) || (attrs[index][9] == 1 && frame - lastTick[index] > 2)))
						break hit;
					break;
				case 10:
					// Type 10 cannot be hit during its hop in states 0 and 1.
					if(attrs[index][9] < 2)
						break hit;
					// falls through
				default:
					result = Player.collision.hitTest(attrs[index][3] + bounds[id][0], attrs[index][4] + bounds[id][1], bounds[id][2], bounds[id][3]);
					switch(result)
					{
					case 1:
					case 2:
					case 3:
					case 4:
						reflect(index, result);
						break;
					case 5:
					case 6:
					case 7:
					case 8:
						dying[index] = true;
						lastTick[index] = frame;
						attrs[index][10] = marker;
						break;
					}
					break hit;
				}
				// types 5, 9 and 12 cannot be deflected, only killed
				result = Player.collision.hitTest(attrs[index][3] + bounds[id][0], attrs[index][4] + bounds[id][1], bounds[id][2], bounds[id][3]);
				switch(result)
				{
				case 5:
				case 6:
				case 7:
				case 8:
					dying[index] = true;
					lastTick[index] = frame;
					attrs[index][10] = marker;
					break;
				}
			}
			// Columns 7 and 8 keep this frame's position for reflect to step back to; type 12
			// keeps its landing target there instead.
			if(id != 12)
			{
				attrs[index][7] = attrs[index][3];
				attrs[index][8] = attrs[index][4];
			}
			return;
		}
	}
	/**
	 * Like draw, this handles only the one enemy registered at the slot, then stops.
	 */
	public final void drawShadows(Graphics g, int slot)
	{
		int length = attrs.length;
		for (int index = 0; index < length; index++) 
		{
			if(!active[index] || attrs[index][5] != slot)
				continue;
			// Dying or parked enemies cast no shadow, and as in draw the first match ends the
			// search.
			if(dying[index] || dead[index])
				break;
			short s = attrs[index][6];
			getSprite(s);
			int camX, camY;
			camX = GameState.stage != null ? GameState.stage.offsetX : 0;
			camY = GameState.stage != null ? GameState.stage.offsetY : 0;
			// Shadows are placed from the ground position without computeOffset, so a lifted enemy
			// keeps its shadow on the floor. Type 9 in state 1, type 12 after landing, and types 4
			// and 11 get none.
			switch(s)
			{
			case 9:
				if(attrs[index][9] == 1)
					break;
			case 12:
				if(s == 12 && attrs[index][9] > 1)
					break;
				if(Ui.intersects(attrs[index][3] - camX + sizes[s][0] / 2 - shadowMedium.getWidth() / 2, attrs[index][4] - camY + sizes[s][1] - 18, shadowMedium.getWidth(), shadowMedium.getHeight(), 0, 0, Layout.screenWidth, Layout.screenHeight))
					g.drawImage(shadowMedium, attrs[index][3] - camX + sizes[s][0] / 2 - shadowMedium.getWidth() / 2, attrs[index][4] - camY + sizes[s][1] - 18, 0);
				break;
			case 10:
				if(Ui.intersects(attrs[index][3] - camX + sizes[s][0] / 2 - 15, attrs[index][4] - camY + sizes[s][1] - 10, shadowMedium.getWidth(), shadowMedium.getHeight(), 0, 0, Layout.screenWidth, Layout.screenHeight))
					g.drawImage(shadowMedium, attrs[index][3] - camX + sizes[s][0] / 2 - 15, attrs[index][4] - camY + sizes[s][1] - 10, 0);
				break;
			case 7:
			case 5:
				if(Ui.intersects(attrs[index][3] - camX + sizes[s][0] / 2 - shadowLarge.getWidth() / 2, attrs[index][4] - camY + sizes[s][1] - 18, shadowLarge.getWidth(), shadowLarge.getHeight(), 0, 0, Layout.screenWidth, Layout.screenHeight))
					g.drawImage(shadowLarge, attrs[index][3] - camX + sizes[s][0] / 2 - shadowLarge.getWidth() / 2, attrs[index][4] - camY + sizes[s][1] - 18, 0);
				break;
			case 2:
				// Type 2's shadow sits 10 pixels higher while vy is not positive.
				if(Ui.intersects(attrs[index][3] - camX + sizes[s][0] / 2 - shadowLarge.getWidth() / 2, attrs[index][4] - camY + sizes[s][1] - (attrs[index][2] > 0 ? 20 : 30), shadowLarge.getWidth(), shadowLarge.getHeight(), 0, 0, Layout.screenWidth, Layout.screenHeight))
					g.drawImage(shadowLarge, attrs[index][3] - camX + sizes[s][0] / 2 - shadowLarge.getWidth() / 2, attrs[index][4] - camY + sizes[s][1] - (attrs[index][2] > 0 ? 20 : 30), 0);
				break;
			case 4:
			case 11:
				break;
			default:
				if(Ui.intersects(attrs[index][3] - camX + sizes[s][0] / 2 - 15, attrs[index][4] - camY + sizes[s][1] - 18, shadowSmall.getWidth(), shadowSmall.getHeight(), 0, 0, Layout.screenWidth, Layout.screenHeight))
					g.drawImage(shadowSmall, attrs[index][3] - camX + sizes[s][0] / 2 - 15, attrs[index][4] - camY + sizes[s][1] - 18, 0);
				break;
			}
			break;
		}
	}
	
	/**
	 * Claims the first inactive slot and returns its index, or -1 when all 41 are active, parked
	 * slots included. The slot gets a new layer registration, its type, score tier and start
	 * velocity, with state, hit marker, remainders and timers cleared; lastTick 0 lets update
	 * start its clock.
	 */
	public final int spawn(int type, int x, int y)
	{
		for(int i = 0; i < attrs.length; i++)
		{
			if(!active[i])
			{
				active[i] = true;
				attrs[i][3] = (short)x;
				attrs[i][4] = (short)y;
				attrs[i][5] = GameState.sprites != null ? GameState.sprites.register(this) : 0;
				attrs[i][6] = (short)type;
				attrs[i][9] = attrs[i][10] = attrs[i][11] = attrs[i][12] = 0;
				// Types 1 and 2 get tier 1, types 5, 9, 10 and 11 tier 2, types 0, 6, 7, 8 and 12
				// tier 3, and the rest tier 0.
				switch (attrs[i][6])
				{
				default:
					attrs[i][0] = 0;
					break;
				case 5:
				case 9:
				case 10:
				case 11:
					attrs[i][0] = 2;
					break;
				case 1:
				case 2:
					attrs[i][0] = 1;
					break;
				case 0:
				case 6:
				case 7:
				case 8:
				case 12:
					attrs[i][0] = 3;
					break;
				}
				initVelocity(i);
				dead[i] = false;
				dying[i] = false;
				falling[i] = false;
				hitTick[i] = 0;
				lastTick[i] = 0;
				return i;
			}
		}
		return -1;
	}
	/**
	 * Overrides the type's start velocity after spawn; returns -1, changing nothing, when no slot
	 * is free.
	 */
	public final int spawnWithVelocity(int type, int x, int y, int vx,
			int vy)
	{
		int ret = -1;
		if((ret = spawn(type, x, y)) >= 0)
		{
			attrs[ret][1] = (short)vx;
			attrs[ret][2] = (short)vy;
		}
		return ret;
	}
	final void setPosition(int i, int x, int y)
	{
		attrs[i][3] = (short)x;
		attrs[i][4] = (short)y;
	}
	/**
	 * Takes the first unused respawn entry and does nothing when all 7 are in use. The entry
	 * starts at x -50 moving right at 3, with the x argument stored as its vertical coordinate;
	 * tick 1 marks it in use, and with the flag set the first type 5 comes once the frame is more
	 * than interval past 1.
	 */
	final void scheduleRespawn(int i, int x, int y, int vx, int interval, int chance)
	{
		for(byte b = 0; b < respawnData.length; b++)
		{
			if(respawnTick[b] == 0)
			{
				respawnTick[b] = 1;
				respawnFlag[b] = true;
				respawnData[b][0] = -50;
				respawnData[b][1] = (short)x;
				respawnData[b][2] = 3;
				respawnData[b][3] = 0;
				respawnData[b][4] = (short)interval;
				respawnData[b][5] = (short)chance;
				return;
			}
		}
	}
	/**
	 * Empties the field: every slot is deactivated, respawn entries freed, stacks emptied and
	 * sprite sheets dropped so they load again on demand. deactivate ends a running demo, so reset
	 * during a demo ends it too.
	 */
	final void reset()
	{
		landedCount = 0;
		fallenCount = 0;
		pendingSlots = null;
		pendingCount = 0;
		lastSpawnTick = 0;
		attackWindowClosed = 0;
		slowMotionStart = 0;
		slowMotion = false;
		attackWindow = false;
		spawnEnabled = false;
		for(int i = 0; i < 41; i++)
			deactivate(i);
		for(byte b = 0; b < respawnData.length; b++)
			respawnTick[b] = 0;
		if (sprites != null)
		{
			for(byte i = 0; i < sprites.length; i++)
				sprites[i] = null;
		}
		sprites = null;
		if (spriteImages != null)
		{
			for(byte i = 0; i < spriteImages.length; i++)
				spriteImages[i] = null;
		}
		spriteImages = null;
	}
	/**
	 * This area is read only by type 5's off-screen test.
	 */
	final void setScreenSize(int width, int height)
	{
		this.screenWidth = width;
		this.screenHeight = height;
	}
	private void aimAtPlayer(int index)
	{
		short type = this.attrs[index][6];
		// Push speed: 7 by default, 4 for types 0, 9 and 10, 6 for 1, 2 and 8, 5 for type 4.
		int speed = 7;
		switch(type)
		{
		case 0:
		case 9:
			speed = 4;
			break;
		case 10:
			speed = 4;
			break;
		case 1:
		case 8:
		case 2:
			speed = 6;
			break;
		case 4:
			speed = 5;
			break;
		}
		dirX = player.x - (attrs[index][3] + bounds[type][0] + bounds[type][2] / 2);
		dirY = player.y - (attrs[index][4] + bounds[type][1] + bounds[type][3] / 2);
		// The larger axis of the vector from the box centre to the player gets the full speed and
		// the other is scaled by the slope in thousandths: dx 30, dy 10, speed 7 gives slope 333
		// and (7, 2); dx 10, dy 40, speed 6 gives slope 4000 and (1, 6).
		if(dirX != 0 && dirY != 0)
		{
			int slope = Math.abs(dirY * 1000 / dirX);
			if(Math.abs(dirX) > Math.abs(dirY))
			{
				dirX = (dirX > 0 ? 1 : -1) * speed;
				dirY = (dirY > 0 ? 1 : -1) * slope * speed / 1000;
			}
			else
			{
				dirX = (dirX > 0 ? 1 : -1) * speed * 1000 / slope;
				dirY = (dirY > 0 ? 1 : -1) * speed;
			}
		}
		else
		{
			// On an axis-aligned vector only that axis gets the speed; with the player exactly on
			// the centre the push is the player's own velocity reversed.
			if(dirX == 0 && dirY == 0)
			{
				dirX = -player.velocityX;
				dirY = -player.velocityY;
			}
			else if(dirX == 0)
			{
				if(dirY > 0)
					dirY = speed;
				else
					dirY = -speed;
			}
			else if(dirX > 0)
				dirX = speed;
			else
				dirX = -speed;
		}
		// The enemy's velocity is added, then types 5 and 7 replace the vertical part with a third
		// of the horizontal size, signed by which side of the box centre the player is on.
		dirX += attrs[index][1];
		dirY += attrs[index][2];
		if(type == 7 || type == 5)
			dirY = player.y - (attrs[index][4] + bounds[type][1] + bounds[type][3] / 2) > 0 ? Math.abs(dirX) / 3 : -Math.abs(dirX) / 3;
	}
	/**
	 * Frees a slot and its layer registration. Every deactivation while a demo runs ends the demo,
	 * including those from reset and drawFalling.
	 */
	private void deactivate(int index)
	{
		if(DemoScreen.demoRunning)
			DemoScreen.endDemoRun();
		hitTick[index] = 0;
		dying[index] = false;
		dead[index] = false;
		falling[index] = false;
		active[index] = false;
		if (GameState.sprites != null)
			GameState.sprites.unregister(this.attrs[index][5]);
		attrs[index][5] = 0;
	}
	/**
	 * Still for 3, 4, 6, 8, 9 and 12, +1 across for 1 and 7, +1 down for 2, 3 across for 5, and
	 * for 0, 10 and 11 a diagonal whose parts are -1 or +1 when Ui.random(2) gives 0 or 1.
	 */
	private void initVelocity(int index)
	{
		switch(attrs[index][6])
		{
		default:
			attrs[index][1] = 0;
			attrs[index][2] = 0;
			break;
		case 9:
		case 8:
		case 6:
		case 4:
		case 3:
			attrs[index][1] = 0;
			attrs[index][2] = 0;
			break;
		case 7:
		case 1:
			attrs[index][1] = 1;
			attrs[index][2] = 0;
			break;
		case 2:
			attrs[index][1] = 0;
			attrs[index][2] = 1;
			break;
		case 10:
		case 11:
		case 0:
			attrs[index][1] = (short)((Ui.random(2) << 1) - 1);
			attrs[index][2] = (short)((Ui.random(2) << 1) - 1);
			break;
		case 5:
			attrs[index][1] = 3;
			attrs[index][2] = 0;
			break;
		}
	}
	/**
	 * result names the quadrant to move into, as setDirection reads it: 1 right-down, 2 left-down,
	 * 3 left-up, 4 right-up.
	 */
	private void reflect(int index, int result)
	{
		// direction first encodes the current quadrant with a zero part counted as negative, so
		// (0, 2) gives 2, then turns to the opposite quadrant: 1 and 3 swap, as do 2 and 4.
		int direction, dx = attrs[index][1], dy = attrs[index][2];
		if(dx > 0 && dy > 0)
			direction = 1;
		else if(dx > 0)
			direction = 4;
		else if(dy > 0)
			direction = 2;
		else
			direction = 3;
		int tmp2 = (direction + 2 - 1) % 4;
		direction = tmp2 + 1;
		// On each axis where the current velocity points against the new quadrant, the coordinate
		// is restored from columns 7 and 8, backing the enemy out of what it hit.
		if(((result == 1 || result == 4) && (dx < 0)) || ((result == 3 || result == 2) && (dx > 0)))
			attrs[index][3] = attrs[index][7];
		if(((result == 1|| result == 2) && (dy < 0)) || (((result == 4) || (result == 3)) && (dy > 0)))
			attrs[index][4] = attrs[index][8];
		// Type 6 turns only on an attack-pulse update, and types 3, 4, 5, 9 and 12 are only
		// stepped back.
		if(this.attackWindow || attrs[index][6] != 6)
			switch(attrs[index][6])
			{
			case 0:
			case 10:
			case 11:
			case 6:
			{
					// When the new quadrant is the straight bounce back, one of its two neighbours
					// is picked at random instead; from 3 it becomes 4 or 2.
					if(direction != result)
						setDirection(index, result);
					else
					{
						tmp2 = (direction + 1 + (Ui.random(2) << 1) - 1) % 4;
						direction = tmp2 + 1;
						setDirection(index, direction);
					}
				lastTick[index] = frame;
				break;
			}
			case 1:
			case 2:
			{
				lastTick[index] = frame;
				setDirection(index, result);
				break;
			}
			case 7:
			{
				// A charging type 7 keeps its heading.
				if(Math.abs(attrs[index][1]) < 3)
					setDirection(index, result);
				break;
			}
			case 8:
			{
					// Same choice as types 0, 6, 10 and 11, but lastTick is left alone because
					// type 8's state timers run on it.
					if(direction != result)
						setDirection(index, result);
					else
					{
						tmp2 = (direction + 1 + (Ui.random(2) << 1) - 1) % 4;
						direction = tmp2 + 1;
						setDirection(index, direction);
					}
				break;
			}
		}
	}
	/**
	 * Only signs change, so a zero part stays zero and the speed is kept.
	 */
	private void setDirection(int index, int direction)
	{
		switch (direction)
		{
		case 2:
		case 3:
		{
			attrs[index][1] = (short)-Math.abs(attrs[index][1]);
			break;
		}
		case 1:
		case 4:
		{
			attrs[index][1] = (short)Math.abs(attrs[index][1]);
			break;
		}
		}
		switch (direction)
		{
		case 1:
		case 2:
		{
			attrs[index][2] = (short)Math.abs(attrs[index][2]);
			break;
		}
		case 3:
		case 4:
		{
			attrs[index][2] = (short)-Math.abs(attrs[index][2]);
			break;
		}
		}
	}
	private void chaseTarget(int index, int type)
	{
		boolean distraction = false;
		// Within 108 pixels of the box centre on both axes and with the player vulnerable, each
		// axis steps one unit toward the player, with 0 while the difference is from -3 to 4.
		if(this.player.alive && !Player.invincible && Math.abs(this.player.x - (attrs[index][3] + bounds[type][0] + bounds[type][2] / 2)) < 108 && Math.abs(this.player.y - (attrs[index][4] + bounds[type][1] + bounds[type][3] / 2)) < 108)
		{
			if(this.player.x - (attrs[index][3] + bounds[type][0] + bounds[type][2] / 2) > 4)
				this.attrs[index][1] = 1;
			else if(this.player.x - (attrs[index][3] + bounds[type][0] + bounds[type][2] / 2) > -4)
				this.attrs[index][1] = 0;
			else
				this.attrs[index][1] = -1;
			if(this.player.y - (attrs[index][4] + bounds[type][1] + bounds[type][3] / 2) > 4)
				this.attrs[index][2] = 1;
			else if(this.player.y - (attrs[index][4] + bounds[type][1] + bounds[type][3] / 2) > -4)
				this.attrs[index][2] = 0;
			else
				this.attrs[index][2] = -1;
		}
		else
			distraction = true;
		// Out of range, or with both axes 0, each axis is set to -1, 0 or +1 by Ui.random(3),
		// which can again give a standstill.
		if(this.attrs[index][2] == 0 && this.attrs[index][1] == 0)
			distraction = true;
		if(distraction)
			for(int axis = 1; axis < 3; axis++)
			{
				switch(Ui.random(3))
				{
					case 0:
					{
						this.attrs[index][axis] = -1;
						break;
					}
					case 1:
					{
						this.attrs[index][axis] = 0;
						break;
					}
					case 2:
					{
						this.attrs[index][axis] = 1;
						break;
					}
				}
			}
	}
	/**
	 * Draws enemies whose death fall has begun with the caller's camera and frees each one more
	 * than 40 frames after its death. Past half its height (take) the sink snaps to the next
	 * 15-pixel step, then goes 2 pixels per frame: for type 0 (height 33, take 16) sy runs -15,
	 * -28, -30, -32, and drawFallen is called from -28 on.
	 */
	final void drawFalling(Graphics graphics, int cameraX, int cameraY)
	{
		for (int i = 0; i < 41; i++)
		{
			if(!this.falling[i])
				continue;
			int tx = attrs[i][3] - cameraX;
			int ty = attrs[i][4] - cameraY;
			int sy = 0;
			int fallDelay;
			short id = this.attrs[i][6];
			// sprites[id] is already loaded, since draw called getSprite before setting falling.
			this.sprites[id].setFrame(this.deathFrames[id][(this.frame - this.lastTick[i]) / 6 % this.deathFrames[id].length]);
			if (id == 7)
			{
				if(this.attrs[i][1] < 0)
					this.sprites[id].setFrame(17);
				else
					this.sprites[id].setFrame(8);
			}
			switch (id)
			{
			default:
				fallDelay = 20;
				break;
			case 8:
			case 9:
			case 12:
			case 3:
			case 4:
			case 5:
				fallDelay = 4;
				break;
			}
			int take = (sizes[id][1] << 1) / 4;
			if(this.frame - this.lastTick[i] > fallDelay)
			{
				sy = -(this.frame - this.lastTick[i] - fallDelay) * 15;
				if(sy < -take)
					sy = -(((take / 15) + 1) * 15) - ((this.frame - this.lastTick[i] - fallDelay - (sizes[id][1] / 15 + 1)) << 1);
			}
			this.sprites[id].setPosition(tx, ty - sy);
			if(sy < -take && Ui.intersects(tx, ty - sy, sizes[id][0], sizes[id][1], 0, 0, Layout.screenWidth, Layout.screenHeight))
				Player.collision.drawFallen(graphics, this.sprites[id], sizes[id][0], sizes[id][1], this.attrs[i][10], cameraX, cameraY, true, sy, take);
			if(this.frame - this.lastTick[i] > 40)
			{
				// A type 0 leaves two type 10s 12 pixels lower, one at its left edge and one with
				// right edges aligned.
				if(id == 0)
				{
					this.getSprite(10);
					this.spawn(10, this.attrs[i][3], this.attrs[i][4] + 12);
					this.spawn(10, this.attrs[i][3] + sizes[0][0] - sizes[10][0], this.attrs[i][4] + 12);
				}
				this.falling[i] = false;
				this.dying[i] = false;
				this.deactivate(i);
			}
		}
	}
	/**
	 * Lift in pixels above the ground position by type, state and time in state, 0 for unlisted
	 * types. Type 0 bobs 0, 2 ... 10 and back in 12-frame cycles and a moving type 10 bobs 0 to 5;
	 * the other cases give the hop, throw and drop heights whose timings update uses.
	 */
	private int computeOffset(int index)
	{
		int type, offset = 0;
		switch (type = this.attrs[index][6])
		{
		default:
			break;
		case 12:
			switch (this.attrs[index][9])
			{
			case 1:
				offset = 401 - ((frame - this.lastTick[index]) * 10);
				if(offset < 0)
					offset = 0;
				break;
			case 0:
				offset = 20 + ((frame - this.lastTick[index]) * 10);
				break;
			case 2:
				offset = 0;
				break;
			}
			break;
		case 10:
			switch (this.attrs[index][9])
			{
			case 2:
				if(((frame - this.lastTick[index]) / 6) % 2 == 0)
					offset = (frame - this.lastTick[index]) % 6;
				else
					offset = 5 - (frame - this.lastTick[index]) % 6;
				break;
			case 0:
				offset = (frame - this.lastTick[index]) << 1;
				break;
			case 1:
				offset = 50 - ((frame - this.lastTick[index]) << 2);
				break;
			}
			break;
		case 9:
			switch (this.attrs[index][9])
			{
			case 0:
				offset = 120 - ((frame - this.lastTick[index]) * 5);
				break;
			case 1:
				offset = 0;
				break;
			}
			break;
		case 8:
			switch (this.attrs[index][9])
			{
			case 2:
				offset = 120 - ((frame - this.lastTick[index] - 200) * 3);
				break;
			case 1:
			case 3:
				if(frame - this.lastTick[index] >= 0 && frame - this.lastTick[index] <= 40)
					offset = (frame - this.lastTick[index]) * 3;
				else
					offset = 120;
				break;
			}
			break;
		case 0:
			if((frame - this.lastTick[index]) / 6% 2 == 0)
				offset = (frame - this.lastTick[index]) % 6 << 1;
			else
				offset = 5 - (frame - this.lastTick[index]) % 6 << 1;
			break;
		}
		return offset;
	}
	private void setVelocity(short i, int vx, int vy)
	{
		attrs[i][1] = (short)vx;
		attrs[i][2] = (short)vy;
	}
	boolean[] dying;
	private boolean[] falling;
	private int slowMotionStart = 0;
	/**
	 * Static, so shared by every EnemyManager.
	 */
	private static boolean slowMotion;
	/**
	 * Frame of the slot's last hurt on the player, for the contact cooldown.
	 */
	private int[] hitTick;
	private boolean[] dead;
	/**
	 * Frame the slot's current state or animation started; 0 means unset.
	 */
	private int[] lastTick;
	private boolean[] active;
	// per enemy: 0 score tier, 1-2 velocity, 3-4 position, 5 layer slot, 6 type,
	// 7-8 previous position (landing target for type 12), 9 state, 10 hit marker, 11-12 sub-pixel remainders
	short[][] attrs;
	/**
	 * Copied into column 10 of an enemy when it is killed and passed to spawnEffect and
	 * drawFallen.
	 */
	static byte marker;
	private int[] respawnTick;
	private boolean[] respawnFlag;
	/**
	 * Per entry: 0-1 start position, 2-3 velocity, 4 interval in frames, 5 percent chance, 0
	 * meaning always.
	 */
	private short[][] respawnData;
	private AnimatedSprite[] sprites;
	private static int spriteCount = 13;
	private Image[] spriteImages;
	private static byte[] zeroFrames = {0};
	private static byte[] pingPongFrames = {0, 1, 2, 1};
	/**
	 * Frame tables are indexed by enemy type and hold frame numbers within that type's sheet.
	 */
	private static byte[][] walkFrames = { {0 ,1, 3, 2, 3, 1}, {0, 1, 2, 3}, {4, 5}, zeroFrames, zeroFrames, pingPongFrames, {0}, {0, 1, 2, 3, 4, 5, 6, 7}, {1, 2, 1, 0}, zeroFrames, pingPongFrames, {0, 1}, {2, 3, 4, 5}};
	private static byte[][] idleFrames = { walkFrames[0], {0, 3, 2, 1}, {2, 3}, zeroFrames, zeroFrames, walkFrames[5], {1, 2, 3, 4, 3, 2}, {9, 10, 11, 12, 13, 14, 15, 16}, {3, 4, 5, 6, 7}, {1, 2, 3}, walkFrames[10], {2, 3, 4, 3, 2, 5}, zeroFrames};
	private static byte[][] deathFrames = { {4, 2}, {4, 5}, {0, 1}, zeroFrames, zeroFrames, walkFrames[5], {5, 6}, {8}, zeroFrames, zeroFrames, {3, 2}, {6, 7}, {1}};
	/**
	 * Collision box per type as x offset, y offset, width and height from the enemy position; type
	 * 7's starts 9 right and 24 down and is 52 by 20.
	 */
	public static final byte[][] bounds = { {4, 24, 33, 10}, {11, 26, 26, 10}, {13, 9, 27, 34}, {3, 20, 30, 12}, {11, 30, 37, 23}, {2, 25, 40, 30}, {8, 36, 31, 20}, {9, 24, 52, 20}, {13, 35, 30, 25}, {26, 26, 17, 12}, {3, 13, 24, 8}, {1, 27, 40, 22}, {12, 16, 33, 26}};
	/**
	 * Sprite frame width and height per type, used for centring, screen tests and shadows.
	 */
	private static byte[][] sizes = { {42, 33}, {50, 40}, {52, 46}, {36, 36}, {60, 54}, {45, 45}, {48, 56}, {71, 45}, {60, 60}, {69, 48}, {30, 20}, {42, 49}, {55, 40}};
	private Image shadowSmall;
	private Image shadowMedium;
	private Image shadowLarge;
	private Player player;
	private int attackWindowClosed = 0;
	private Image sparkImage;
	private int sparkX;
	private int sparkY;
	private boolean attackWindow;
	private int frame;
	private int screenWidth = 240;
	private int screenHeight = 320;
	boolean spawnEnabled;
	private boolean spawnWave;
	/**
	 * Starts at 70, so the first wave needs tick above 170; reset sets it to 0.
	 */
	private int lastSpawnTick = 70;
	/**
	 * Push vector written by aimAtPlayer and read by the knockBack call after it.
	 */
	private int dirX;
	private int dirY;
	/**
	 * Stacks of parked slots: pendingSlots for type 5, landedSlots for type 12, fallenSlots for
	 * type 9; each count is the stack height and reuse takes the top entry.
	 */
	private short[] pendingSlots;
	private int pendingCount;
	private short[] landedSlots;
	private int landedCount;
	private short[] fallenSlots;
	private int fallenCount;
}
