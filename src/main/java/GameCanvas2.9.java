import javax.microedition.lcdui.Canvas;

public final class GameCanvas2 extends Canvas implements Runnable
{
	int state;
	int cameraX, cameraY2;
	boolean paused;
	static SceneLayer renderer;

	public static int gameMode = 0;

	public static boolean debugMode = false;
	private static int levelIndex, playerX, playerY, baseY, action;

	public int viewX, viewY, checkpointIndex2, hitCode, floorType;
	short frameCounter;
	public byte flags;
	int scrollX, scrollY, targetX, targetY, startX, startY, endX, endY, stepX, stepY;
	static boolean autoPlay;
	static byte animTick;
	short[] spriteState;
	short actionTimer;
	short actionState;
	int spriteId;
	short posX, posY;
	boolean fireLatched;
	int actionCode;
	short dropX, dropY, dropSprite;
	boolean grabbing;
	byte deathPhase;
	boolean dead;
	int coins;
	int hits;
	int barY;
	boolean doorOpen;
	public int cursorX;
	public int cursorY;
	public int cursorDepth;
	int mapOffsetX;
	int coinCount;
	byte cycle;
	int exitX;
	int exitY;
	int stateFrames;
	boolean active2;
	private static short[] columnOffsetPtr;

	private void updateJumper()
	{
		spriteId = 224;
		boolean onScreen = isOnScreen(viewX, viewY);
		hitCode = getTile(playerX, playerY + baseY);
		floorType = getCollision(playerX, playerY + baseY);
		
		// With no floor under the player's foot point, and only while standing or walking at this
		// checkpoint, the player is switched to action 15.
		if (floorType == 0 && (action == 0 || action == 1) 
			&& checkpointIndex2 == spriteState[0] - columnOffsetPtr[levelIndex] && !grabbing)
		{
			action = 15;
		}
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey() && !dead)
				{
					actionState = 1;
					actionCode = 2;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				// animTick runs 0..21, so the cycle is 22 frames: 11 frames on the base sprite and
				// 11 on the next one. animTick is static, so every object type advancing it in the
				// same frame shares and speeds up one counter.
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && debugMode)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
		}
		else
		{
			if (actionTimer >= 5 && actionTimer <= 75)
			{
				if (actionTimer >= 5 && actionTimer <= 75)
					spriteId += 3;
			}
			else 
				spriteId += 2;
			
			// The decrement cancels the increment below, so once past 6 the timer holds still for
			// as long as deathPhase is 1.
			if (deathPhase == 1 && actionTimer > 6)
				actionTimer--;
			// This compares the value from before the increment. The state drops back to 0 on the
			// frame the timer reads 80, and it is stored as 81. It is reset to 0 only when the
			// object is triggered again.
			if (actionTimer++ == 80)
				actionState = 0;
		}
		
		// The hit box is 5x5 and sits just above and left of the player's foot point (playerY +
		// baseY). A hit before the object is triggered gives deathPhase 0, and a hit after gives
		// 1.
		if (overlapsRect(posX - renderer.tileData[spriteId][3], 
				posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2], 
				playerX - 5, playerY + baseY - 5, 5, 5))
		{
			dead = true;
			deathPhase = (actionState == 0) ? (byte)0 : (byte)1;
		}
		
		if (onScreen)
		{
			// While triggered, the object is not drawn here. Its position and frame are left in
			// dropX, dropY and dropSprite for drawing elsewhere. Zeroing them otherwise marks that
			// nothing is pending.
			if (actionState == 1)
			{
				dropX = posX;
				dropY = posY;
				dropSprite = (short)spriteId;
			}
			else
			{
				dropX = dropY = dropSprite = 0;
				renderer.addSprite(posX, posY, spriteId, 1, 0);
			}
		}
		
		// Timer and state live in slots 4 and 3 of spriteState. Writing them back here lets the
		// next frame resume the object where it left off.
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}

	private void updateSlider()
	{
		spriteId = 230;
		boolean onScreen = isOnScreen(viewX, viewY);
		hitCode = getTile(playerX, playerY + baseY);
		floorType = getCollision(playerX, playerY + baseY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey())
				{
					if (hitCode != 88)
					{
						actionState = 2;
						actionCode = 9;
						actionTimer = 0;
					}
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && debugMode)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			
			if (floorType == 0 && action == 1 && playerY > 190)
			{
				action = 15;
				stateFrames = 0;
			}
		}
		else
		{
			if (floorType == 0 && action == 1)
			{
				// The player is lifted 8 and pushed 2 per frame only in the slider phases matching
				// their height: below 200 in states 2 and 3, above 200 in states past 3.
				if (playerX >= 70 && checkpointIndex2 == spriteState[0] - columnOffsetPtr[levelIndex]
						&& ((playerY > 200 && (actionState == 2 || actionState == 3)) 
						|| (playerY < 200 && actionState > 3)))
				{
					playerX += 2;
					playerY -= 8;
				}
			}
			else if (hitCode == 88)
			{
				actionState = 0;
				action = 9;
				checkpointIndex2 = 1;
				stateFrames = 0;
			}
		}
		
		if (onScreen)
		{
			// Once triggered, the slider runs 2→3→4→5→0. The phases last 5, 5, 8 and 5 frames,
			// matching the %3 branches, with state 5 rolling to 0. State 1 is excluded from the
			// %3==1 branch.
			if (actionState % 3 == 0 && actionState != 0)
			{
				spriteId = 232;
				if (++actionTimer == 5)
				{
					actionState = (short)(actionState < 20 ? actionState + 1 : actionState);
					actionTimer = 0;
				}
			}
			else if (actionState % 3 == 1 && actionState != 1)
			{
				spriteId = 233;
				if (++actionTimer == 8)
				{
					actionState = (short)(actionState < 20 ? actionState + 1 : 1);
					actionTimer = 0;
				}
			}
			else if (actionState % 3 == 2)
			{
				spriteId = 230;
				if (++actionTimer == 5)
				{
					actionState = (short)(actionState < 5 ? actionState + 1 : 0);
					actionTimer = 0;
					
					// The cycle finished with the player still up on the left, so the player is
					// set down at 110,80 and switched to action 9.
					if (actionState == 0 && playerX < 120 && playerY < 160 && action == 1)
					{
						playerX = 110;
						playerY = 80;
						action = 9;
						checkpointIndex2 = 1;
						stateFrames = 0;
					}
				}
			}
			
			renderer.addSprite(posX, posY, spriteId, 1, 0);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
		updateBonus();
	}

	private void updateBonus()
	{
		// Coins are capped at 3.
		if (action == 15 && playerY > 220 && playerX < 280)
			coins = (coins < 3) ? (coins + 1) : coins;
		
		if (hits > 0 && action == 15 && frameCounter % 4 == 0)
			hits = hits > 0 ? (hits - 1) : 0;
		
		if (action == 9 && playerX > 285 && !doorOpen)
		{
			// Every 4th frame hits steps 0→1→2. Reaching 2 sends the player to action 15 unless
			// the door was opened first.
			if (frameCounter % 4 == 0)
				hits = (hits < 2) ? (hits + 1) : 0;
			
			if (hits == 2)
			{
				action = 15;
				stateFrames = 0;
			}
		}
		
		renderer.addSprite(296, 112, 228, 1, 0);
		renderer.addSprite(373, 114, 229, 1, 0);
		renderer.addSprite(377, barY, 245, 1, 0);
	}

	private void updateSwitch()
	{
		spriteId = 234;
		boolean onScreen = isOnScreen(viewX, viewY);
		hitCode = getTile(playerX, playerY + baseY);
		floorType = getCollision(playerX, playerY + baseY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey() && playerX < posX)
				{
					actionState = 1;
					actionCode = 6;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && debugMode)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
		}
		else if (actionState == 1)
		{
			if ((hitCode == 163 || hitCode == 163) && action == 9 && playerY <= posY)
			{
				checkpointIndex2 = 2;
				action = 1;
			}
			else if (hitCode == 136 && action == 1)
				action = 9;
		}
		
		if (action == 9 && playerY > 170 && checkpointIndex2 == 1)
		{
			action = 15;
			stateFrames = 0;
		}
		
		if (onScreen)
		{
			if (actionState == 0)
				renderer.addSprite(posX, posY, spriteId, 1, 0);
			else
			{
				renderer.addPrimitive(255, 87, 104, 160, 0);
				renderer.addPrimitive(posX, posY, 39, 4, 5);
				renderer.addPrimitive(255, 210, 225, 236, 0);
				renderer.addPrimitive(posX, posY + 1, 39, 2, 5);
			}
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}

	private void updatePortal()
	{
		spriteId = 236;
		boolean onScreen = isOnScreen(viewX, viewY);
		hitCode = getTile(playerX, playerY + baseY);
		floorType = getCollision(playerX, playerY + baseY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey() && playerX < posX)
				{
					actionState = 1;
					actionCode = 3;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && debugMode)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			
			if (action == 9 && playerX > 270)
			{
				action = 15;
				stateFrames = 0;
			}
		}
		else
		{
			spriteId = 238;
			if (hitCode == 63 && action == 9)
				action = 8;
			else if (hitCode == 15 && action == 8)
				action = 9;
		}
		
		if (onScreen)
		{
			renderer.addSprite(posX - (spriteId == 238 ? 15 : 0), 
					posY + (spriteId == 238 ? 35 : 0), spriteId, 1, 0);
			renderer.addSprite(posX - 70, posY - 55, 236, 1, 0);
		}
		
		if (hits > 0 && !doorOpen)
			renderer.addSprite(270, 196, 246 + hits - 1, 1, 0);
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}

	private void updateSpring()
	{
		spriteId = 243;
		boolean onScreen = isOnScreen(viewX, viewY);
		hitCode = getTile(playerX, playerY + baseY);
		floorType = getCollision(playerX, playerY + baseY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey())
				{
					actionState = 2;
					actionCode = 3;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				barY = 230;
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && debugMode)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			// The timer reaches 160 here only after state 1 finishes without clearing it. It then
			// counts on to 180, so door and hits reset 20 frames later.
			if (actionTimer >= 160 && ++actionTimer == 180)
			{
				doorOpen = false;
				hits = 0;
				actionTimer = 0;
			}
		}
		else if (actionState == 1)
		{
			actionTimer++;
			if (actionTimer == 160)
			{
				barY -= 40;
				spriteState[2] -= 20;
				actionState = 0;
			}
		}
		
		// States 2 and 3 last 5 frames each. State 4 is folded into 1, which opens the door and
		// starts the 160-frame hold.
		if (actionState >= 2 && ++actionTimer == 5)
		{
			spriteState[2] += 10;
			actionState = (short)((actionState >= 2) ? (actionState + 1) : actionState);
			actionState = (actionState == 4) ? 1 : actionState;
			actionTimer = 0;
			
			if (actionState == 1)
				doorOpen = true;
		}
		// On the second frame of the hold the bar drops 40. The -40 at frame 160 raises it back.
		if (actionState == 1 && actionTimer == 2)
			barY += 40;
		
		if (onScreen)
		{
			renderer.addSprite(posX, posY, spriteId, 1, 0);
			renderer.addSprite(posX + 13, posY - 13, 242, 1, 0);
			renderer.addSprite(posX + 13, posY - 23, 242, 1, 0);
			renderer.addSprite(posX + 13, posY - 33, 242, 1, 0);
			renderer.addSprite(posX + 13, 167, 242, 1, 0);
			renderer.addSprite(posX + 13, 167 + 10, 242, 1, 0);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}

	private void updateStepper()
	{
		spriteId = 239;
		boolean onScreen = isOnScreen(viewX, viewY);
		hitCode = getTile(playerX, playerY + baseY);
		floorType = getCollision(playerX, playerY + baseY);
		int drawY = 0;
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey())
				{
					actionState = 2;
					actionCode = 2;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && debugMode)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (playerX >= 340 && action == 9)
			{
				stateFrames = 0;
				action = 15;
			}
		}
		else
		{
			if (hitCode == 78 && action == 9)
			{
				action = 8;
				playerY -= 8;
			}
		}
		
		// The hold is counted before drawing. A state set to 1 in the draw step below starts
		// counting on the next frame.
		if (actionState == 1 && ++actionTimer == 160)
		{
			actionState = 0;
			actionTimer = 0;
		}
		
		if (onScreen)
		{
			if (actionState == 2)
			{
				spriteId = 239;
				// The rising part moves up 4 px per frame for 5 frames (0..16). After that it is
				// held at 22 above posY.
				drawY = posY - actionTimer * 4;
				if (++actionTimer == 5)
				{
					actionState = 1;
					actionTimer = 0;
				}
			}
			if (actionState == 1)
			{
				spriteId = 239;
				drawY = posY - 22;
			}
			
			if (actionState != 0)
			{
				renderer.addPrimitive(255, 57, 74, 106, 0);
				renderer.addPrimitive(posX + 4 - 8, drawY - 52, 3, 50, 5);
				renderer.addSprite(posX, drawY - 50, spriteId + 2, 1, 0);
			}
			
			renderer.addSprite(posX, posY, spriteId, 1, 0);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}

	private void updateWorm()
	{
		spriteId = 248;
		boolean onScreen = isOnScreen(viewX, viewY);
		hitCode = getTile(playerX, playerY + baseY);
		floorType = getCollision(playerX, playerY + baseY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey())
				{
					actionState = 2;
					actionCode = 2;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && debugMode)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			cursorX = 0;
			cursorDepth = 115;
			cursorY = 474;
			if (playerX > 448 && action != 24 && action != 16)
				action = 15;
		}
		else if (actionState == 1)
		{
			// The cursor advances every second frame up to 2, moving depth 115→171→227.
			if (++actionTimer % 2 == 0 && cursorX < 2)
			{
				cursorX++;
				cursorDepth += 56;
			}
			
			if (playerX > 448 && action != 3 && action != 1 
					&& action != 15 && action != 16)
				action = 24;
			if (action == 24 && playerY > 232 && cursorX == 2)
			{
				action = 3;
				cursorY -= 2;
				cursorDepth += 5;
				checkpointIndex2 = 6;
			}
			if (floorType == 1 && playerX > 460 && cursorX >= 2 && action == 3)
				action = 1;
		}
		else if (playerX > 448)
			action = 15;
		
		if (onScreen)
		{
			if (actionState == 2)
			{
				spriteId = 250;
				// The offset is added to the posX field itself, so what it adds up to depends on
				// posX being reloaded between frames.
				posX += 40;
				if (++actionTimer == 5)
				{
					actionState = 3;
					actionTimer = 0;
				}
			}
			else if (actionState == 3)
			{
				spriteId = 251;
				posX += 80;
				if (++actionTimer == 5)
				{
					actionState = 1;
					actionTimer = 0;
				}
			}
			else if (actionState == 1)
			{
				spriteId = 251;
				posX += 75;
			}
			
			renderer.addSprite(posX, posY, spriteId, 1, 0);
			renderer.addPrimitive(255, 102, 65, 129, 0);
			renderer.addPrimitive(posX - 1, posY, 440, 0, 1);
			renderer.addPrimitive(posX + 1, posY, 443, 0, 1);
			renderer.addPrimitive(255, 123, 118, 137, 0);
			for (int i = 1; i < 5; i++)
				renderer.addPrimitive(posX + i % 2, posY, 440 + i, 0, 1);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
		// 252 + cursorX % 3 selects one of sprites 252..254 by cursor step.
		renderer.addSprite(cursorY, cursorDepth, 252 + cursorX % 3, 1, 0);
	}

	private void updateSlide()
	{
		spriteId = 255;
		boolean onScreen = isOnScreen(viewX, viewY);
		hitCode = getTile(playerX, playerY + baseY);
		floorType = getCollision(playerX, playerY + baseY);
		
		if (actionState == 0)
		{
			if (isPointerInside(posX - renderer.tileData[spriteId][3], 
					posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey() && action != 0)
				{
					actionState = 1;
					actionCode = 2;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && debugMode)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (floorType == 0)
				action = 15;
		}
		else
		{
			if (actionTimer >= 4 && actionTimer <= 76)
				spriteId += 3;
			else 
				spriteId += 2;
			
			if (action != 15 && action != 16)
			{
				// The gap opens by 4 per frame up to 32, which takes 8 frames. It closes again
				// after frame 72, and never while the player is in action 15 or 16.
				if (actionTimer < 8)
					mapOffsetX = mapOffsetX < 32 ? (mapOffsetX + 4) : mapOffsetX;
				else if (actionTimer > 72)
					mapOffsetX = mapOffsetX >= 4 ? (mapOffsetX - 4) : mapOffsetX;
			}
			
			// Because of the &&, the timer advances only while the player stands on floor type 1
			// and is not in action 15. Standing elsewhere pauses the slide.
			if (floorType == 1 && action != 15 && actionTimer++ == 80)
			{
				actionState = 0;
				mapOffsetX = 0;
				actionTimer = 0;
			}
			
			// A player over open floor falls if the gap is not yet fully open.
			if (floorType == 0 && mapOffsetX < 32)
				action = 15;
		}
		
		if (onScreen)
		{
			renderer.addSprite(60 + mapOffsetX, 354, 282, 1, 0);
			renderer.addSprite(175 - mapOffsetX, 354, 283, 1, 0);
			renderer.addSprite(posX, posY, spriteId, 1, 0);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}

	private void updateGhost()
	{
		spriteId = 264;
		boolean onScreen = isOnScreen(viewX, viewY);
		int flip = 0, spare1 = 0;
		hitCode = getTile(playerX, playerY + baseY);
		floorType = getCollision(playerX, playerY + baseY);
		// These locals shadow the fields. this.posX and this.posY refer to the stored position,
		// and the locals are only the drawing position for this frame.
		short posX, posY;
		
		if (actionState == 0)
		{
			if (isPointerInside(this.posX - renderer.tileData[spriteId][3], 
					this.posY - renderer.tileData[spriteId][4], renderer.tileData[spriteId][1], renderer.tileData[spriteId][2]))
			{
				if (isFireKey())
				{
					actionState = 1;
					actionCode = 3;
					actionTimer = 0;
					coinCount = 0;
				}
				else
				{
					active2 = false;
				}
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && debugMode)
			{
				spriteId += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			
			posX = this.posX;
			posY = this.posY;
			// coinCount wraps after passing 100. Frames 31–40 flash a rectangle, 41–49 show a
			// blinking sprite, and above 60 a sprite slides left one pixel per frame.
			if (coinCount++ > 100)
				coinCount = 0;
			
			if (coinCount > 30 && coinCount <= 40)
			{
				renderer.addPrimitive(255, 221, 127, 50, 0);
				renderer.addPrimitive(posX - 100 + 17, posY - 140 + 43, 19, 42, 5);
				renderer.addPrimitive(297, 200, 3, 8, 5);
			}
			if (coinCount > 40 && coinCount < 50)
				renderer.addSprite(320, 208, 278 + (coinCount >> 1) % 2, 1, 0);
			
			if (coinCount > 60)
			{
				// draw the moving sprite clipped to a small window, then restore the full screen clip
				renderer.addClip(216, 248, 48, 40, 1);
				renderer.addSprite(315 - coinCount, 288, 284 + (coinCount >> 1) % 2, 1, 0);
				// The clip is restored to the full 240x320 view at the camera, so later sprites
				// are not confined to the small window.
				renderer.addClip(renderer.cameraX, renderer.cameraY, 240, 320, 2);
				
				// A standing player inside the 216..264 window when the sliding sprite is out
				// switches to action 16. The tune plays only in gameMode 2.
				if (playerX > 216 && playerX < 264 && action == 0)
				{
					action = 16;
					if (gameMode == 2)
						playMidi(5, 1);
				}
			}
		}
		else
		{
			posX = 327;
			posY = 119;
			// The timer saturates at 10, so it stays small however long the object remains
			// triggered.
			if (actionTimer++ > 10)
				actionTimer = 10;
		}
		
		if (onScreen)
		{
			renderer.addSprite(posX, posY, spriteId, 1, 0);
			renderer.addSprite(327, 119, 271 + actionState, 1, 0);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}

	private void updateEnemy()
	{
		spriteId = 259;
		int effectSprite = 280, flipFlag = 0, spare1 = 0, spare2 = 0, posX, posY;
		boolean onScreen = isOnScreen(viewX, viewY);
		hitCode = getTile(playerX, playerY + baseY);
		floorType = getCollision(playerX, playerY + baseY);
		
		if (actionState == 0)
		{
			if (isPointerInside(this.posX - renderer.tileData[280][3], 
					this.posY - renderer.tileData[280][4], renderer.tileData[280][1], renderer.tileData[280][2]))
			{
				// A negative exitY is required before the enemy can be triggered, which rules it
				// out once the projectile has moved into positive coordinates.
				if (isFireKey() && exitY < 0)
				{
					actionState = 1;
					actionCode = 4;
					actionTimer = 0;
				}
				else
				{
					active2 = false;
				}
				checkpointIndex2 = 2;
				effectSprite = 280 + (animTick > 10 ? 1 : 0);
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			if (autoPlay && debugMode)
			{
				effectSprite += animTick > 10 ? 1 : 0;
				animTick = animTick > 20 ? (byte)0 : (byte)(animTick + 1);
			}
			
			if (cycle <= 2)
			{
				spriteId = 259;
				flipFlag = 0;
			}
			else if (cycle > 2 && cycle <= 5 || cycle > 8)
			{
				spriteId = 260;
				flipFlag = 0;
			}
			else if (cycle > 5 && cycle <= 8)
			{
				spriteId = 259;
				flipFlag = 4;
			}
			
			// cycle runs 0..11, a 12-frame walk: frames 0–2 on 259, 3–5 and 9–11 on 260, and 6–8
			// on 259 with flip flag 4.
			cycle = (byte)((cycle > 10) ? 0 : (cycle + 1));
			posX = this.posX;
			posY = this.posY;
			
			if (playerX > this.posX - 20)
			{
				// -100,-100 marks a projectile not yet launched. It starts at 235,165 and moves 2
				// across and 10 down per frame until it is within 10 of playerY. Then the player
				// is pushed back 20 and set to action 19.
				if (exitX == -100 && exitY == -100)
				{
					exitX = 235;
					exitY = 165;
				}
				if (exitY > playerY - 10 && exitY < playerY + 10)
				{
					action = 19;
					playerX -= 20;
				}
				else
				{
					exitX += 2;
					exitY += 10;
				}
			}
		}
		else
		{
			if (actionTimer < 3)
			{
				// Shift binds looser than minus, so this is (this.posX - 252) >> 2, not posX - 63.
				// For example, posX 300 gives 48 >> 2 = 12. The enemy's image steps through 1/4
				// and then 1/2 of that offset before settling at 252,184 from the sixth frame on.
				posX = this.posX - 252 >> 2;
				posY = this.posY - 184 >> 2;
				spriteId = 261;
			}
			else if (actionTimer < 6)
			{
				posX = this.posX - 252 >> 1;
				posY = this.posY - 184 >> 1;
				spriteId = 262;
			}
			else
			{
				posX = 252;
				posY = 184;
				spriteId = 263;
			}
			
			flipFlag = 0;
			// The timer saturates at 7, keeping the enemy in its final pose.
			if (actionTimer++ > 7)
				actionTimer = 7;
			
			if (playerX > 344 && action == 1)
				action = 8;
			if (playerY < 264 && action == 8)
				action = 0;
			if (hitCode == 98 && action == 0)
				action = 7;
			if (hitCode == 103 && action == 7)
				action = 0;
		}
		
		if (onScreen)
		{
			renderer.addSprite(posX, posY, spriteId, 1, flipFlag);
			renderer.addSprite(this.posX, this.posY, effectSprite, 1, 0);
			// The extra sprite is drawn only during the first 3 frames after triggering, or while
			// the enemy is untriggered.
			if (actionTimer < 3)
				renderer.addSprite(this.posX, this.posY - 20, 287 + cycle % 3, 1, flipFlag);
		}
		
		spriteState[4] = actionTimer;
		spriteState[3] = actionState;
	}

}
