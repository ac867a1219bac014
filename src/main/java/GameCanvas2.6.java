import javax.microedition.lcdui.Canvas;

public final class GameCanvas2 extends Canvas implements Runnable {
   int state;
   int cameraX;
   int cameraY2;
   boolean paused;
   static SceneLayer renderer;
   public static int gameMode;
   public static boolean debugMode;
   boolean hintsEnabled;
   boolean extraPressed;
   boolean backPressed;
   private static int levelIndex;
   private static int scrollX;
   private static int scrollY;
   public int camX;
   public int accel;
   private static int playerX;
   private static int playerY;
   private static int baseY;
   private static int action;
   public byte moveDelay;
   public byte jumpSpeed;
   public int viewX;
   public int viewY;
   public int checkpointIndex2;
   public int hitCode;
   public int floorType;
   boolean active;
   short frameCounter;
   static boolean autoPlay;
   static byte animTick;
   short[] spriteState;
   short actionTimer;
   short actionState;
   int spriteId;
   short bonusCount;
   boolean canMoveDown;
   int actionCode;
   int animBase;
   int checkpointIndex;
   int bonus;
   int ammo;
   int energy;
   int rise;
   int dropOffset;
   private boolean loaded;
   private static int frameStart;
   private static int frameEnd;
   private static int clockOffset;
   boolean firing;
   int actionFrame;
   boolean hintShown;
   boolean blockRight;
   boolean blockLeft;
   boolean blockDown;
   boolean blockUp;
   boolean bonusActive2;
   byte transitionType;
   boolean active2;
   private static short[] levelOffsets;
   private static short[][] spriteData;

   /**
    * Per-frame update of the object at sprite 51. The caller loads actionState and actionTimer
    * from spriteState[3] and spriteState[4]; both are written back at the end, so skipping that
    * write-back would freeze the object.
    */
   private void updateWalker3() {
      this.spriteId = 51;
      this.bonusCount = 0;
      if (this.actionState == 0) {
         // A press only starts the sequence in phase 1 when the hint is showing, or at any time
         // when bonusActive2 is false. The hit box is the tile rectangle offset by the tile's
         // anchor values in tileData[51][3] and [4].
         if (isFireKey() && (this.checkpointIndex2 == 1 && this.hintShown && this.bonusActive2 || !this.bonusActive2) && isPointerInside(this.spriteState[1] - renderer.tileData[51][3], this.spriteState[2] - renderer.tileData[51][4], renderer.tileData[51][1], renderer.tileData[51][2])) {
            this.actionState = 2;
            this.actionTimer = 5;
            animTick = 0;
            this.checkpointIndex = 0;
            this.actionCode = 2;
            if (this.checkpointIndex2 == 1) {
               this.blockRight = false;
               this.blockLeft = false;
               this.blockDown = false;
               this.blockUp = false;
               this.hintShown = false;
               this.transitionType = 0;
            }

            // The second sprite starts at the object's x and at its y raised by the anchor offset,
            // then climbs as ammo is decremented each frame.
            this.bonus = this.spriteState[1];
            this.ammo = this.spriteState[2] - renderer.tileData[51][4];
            this.energy = 55;
         }
      } else if (this.actionState == 2) {
         // State 2 runs five frames, moving the second sprite up by 1 per frame, before it passes
         // to state 3.
         --this.actionTimer;
         this.energy = 56;
         --this.ammo;
         if (this.actionTimer == 0) {
            this.actionState = 3;
            this.actionTimer = 5;
         }
      } else if (this.actionState == 3) {
         --this.actionTimer;
         this.energy = 57;
         // State 3 climbs 3 per frame for five frames, then 8 more on the switch to state 1. From
         // the start that is 5 + 15 + 8 = 28 units above the anchored y.
         this.ammo -= 3;
         if (this.actionTimer == 0) {
            this.actionState = 1;
            this.actionTimer = 100;
            this.ammo -= 8;
            String message = "setting state to active !!";
            log(message);
         }
      } else if (this.actionState == 1 && this.action != 6) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 0;
            String message = "setting state to inactive !!";
            log(message);
         }
      }

      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] - renderer.tileData[51][3], this.spriteState[2] - renderer.tileData[51][4], renderer.tileData[51][1], renderer.tileData[51][2])) {
            if (this.checkpointIndex2 == 1) {
               if (this.bonusActive2) {
                  this.blockRight = true;
                  this.blockLeft = true;
                  this.blockDown = true;
                  this.blockUp = true;
               }

               if (!autoPlay) {
                  this.transitionType = 1;
               }

               clearInputState2();
            }

            this.active2 = false;
            // Blinks between sprites 51 and 52 using frameCounter % 8 > 4, which is true for 3 of
            // every 8 frames.
            if (this.frameCounter % 8 > 4 && !this.bonusActive2) {
               this.spriteId = 52;
            } else {
               this.spriteId = 51;
            }
         }

         if (autoPlay) {
            if (!this.active2 && animTick > 8 && this.checkpointIndex == 0 && this.checkpointIndex2 <= 1 || this.checkpointIndex > 8 && this.checkpointIndex2 == 1) {
               this.spriteId = 52;
            } else if (this.bonusActive2) {
               this.spriteId = 51;
            }
         }

         if (this.checkpointIndex2 == 1 && this.hintShown && this.bonusActive2) {
            if (this.checkpointIndex > 4) {
               this.spriteId = 52;
            } else {
               this.spriteId = 51;
            }
         }

         // While the hint shows, checkpointIndex cycles 1..8. The block above shows sprite 52 for
         // values 5..8 and sprite 51 for 1..4.
         if (this.checkpointIndex2 == 1 && this.hintShown) {
            if (this.checkpointIndex >= 8) {
               this.checkpointIndex = 1;
            } else {
               ++this.checkpointIndex;
            }
         }
      } else if (this.actionState == 2) {
         this.spriteId = 54;
         this.energy = 55;
      } else if (this.actionState == 3) {
         this.spriteId = 53;
      } else if (this.actionState == 1) {
         this.spriteId = 51;
         // Alternates sprite 58 and 59 on odd and even frames.
         this.energy = 58 + this.frameCounter % 2;
      }

      renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
      if (this.actionState != 0) {
         renderer.addSprite(this.bonus, this.ammo, this.energy, 1, 0);
         // In phase 2 the player dies once below the risen second sprite, which the code calls the
         // round chimney. This only happens when no other action is running.
         if (playerY > this.ammo && this.checkpointIndex2 == 2 && action == 0) {
            action = 16;
            if (gameMode == 2) {
               playMidi(5, 1);
            }

            log("setting snoozleAction to die in riund chimney !!");
         }
      }

      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }

   /**
    * Per-frame update of the object at sprite 62. While action is 1 or 9 it slides left 15 per
    * frame until x passes -200, and it tracks 15 below playerY.
    */
   private void updateFlyer() {
      this.spriteId = 62;
      this.bonusCount = 0;
      if ((action == 1 || action == 9) && this.spriteState[1] > -200) {
         this.spriteState[1] = (short)(this.spriteState[1] - 15);
         this.spriteState[2] = (short)(playerY + 15);
      } else if (this.actionState == 0) {
         // Activation also needs playerX of at least 71.
         if (isFireKey() && isPointerInside(this.spriteState[1] - renderer.tileData[62][3], this.spriteState[2] - renderer.tileData[62][4], renderer.tileData[62][1], renderer.tileData[62][2]) && playerX >= 71) {
            animTick = 0;
            this.actionState = 1;
            this.actionCode = 2;
            this.actionTimer = 80;
         }
      } else if (this.actionState == 1) {
         --this.actionTimer;
         // The 80-frame timer cannot end while action is 2. The object then stays in state 1 and
         // stays drawn at the player.
         if (this.actionTimer == 0 && action != 2) {
            this.actionState = 0;
         }
      }

      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] - renderer.tileData[62][3], this.spriteState[2] - renderer.tileData[62][4], renderer.tileData[62][1], renderer.tileData[62][2])) {
            this.active2 = false;
            if (this.checkpointIndex2 == 3) {
               clearInputState2();
            }

            if ((autoPlay || !this.active2) && animTick > 8) {
               ++this.spriteId;
            }
         }

         if (autoPlay) {
            if (animTick > 8) {
               ++this.spriteId;
            }
         }
      } else if (this.actionState == 1 && action != 2) {
         this.spriteId += 2;
      }

      // During action 2 the sprite is drawn at the player's offset instead of its own position.
      // This makes it look carried.
      if (action == 2) {
         this.spriteId += 2;
         renderer.addSprite(playerX + 5, playerY + 15, this.spriteId, 1, 0);
      } else if (action == 1) {
         renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 3);
      } else {
         renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
      }

      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }

   /**
    * Per-frame update of the object at sprites 65 to 70. The lower part, 69 or 70, is drawn 50 to
    * the right and pushed down by rise.
    */
   private void updateCrawler2() {
      this.spriteId = 0;
      int lowerSprite = 69;
      this.bonusCount = 0;
      if (this.actionState == 0) {
         this.rise = 0;
         if (isFireKey() && this.hitCode != 110 && isPointerInside(this.spriteState[1] - renderer.tileData[65][3], this.spriteState[2] - renderer.tileData[65][4], renderer.tileData[65][1], renderer.tileData[65][2])) {
            // Outside phase 4 the player must stand at x ≥ 64 and y ≤ 140. In phase 4 the player
            // must be left of x 64 instead.
            if (playerX >= 64 && playerY <= 140 && this.checkpointIndex2 != 4 || this.checkpointIndex2 == 4 && playerX < 64) {
               this.actionCode = 3;
               this.actionState = 2;
               this.actionTimer = 2;
               setPixel(66, 168, 0);
            }
         }
      } else if (this.actionState == 2) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 1;
            this.actionTimer = 80;
         }

         this.rise += 10;
      } else if (this.actionState == 1) {
         // rise grows by 10 per frame and stops at 300.
         this.rise = this.rise < 300 ? this.rise + 10 : this.rise;
         --this.actionTimer;
         // Returning to idle restores the map cell at 66,168 and resets rise to the object's y.
         // The next idle frame then zeroes it again.
         if (this.actionTimer == 0 && action != 23) {
            this.actionState = 0;
            setPixel(66, 168, 1);
            this.rise = this.spriteState[2];
         }
      }

      if (this.actionState == 0) {
         if (autoPlay && animTick > 8 && this.hitCode != 110 && (this.hitCode != 41 || action != 1)) {
            this.spriteId = 66;
            lowerSprite = 70;
         } else {
            this.spriteId = 65;
            lowerSprite = 69;
         }

         if (isPointerInside(this.spriteState[1] - renderer.tileData[65][3], this.spriteState[2] - renderer.tileData[65][4], renderer.tileData[65][1], renderer.tileData[65][2])) {
            this.active2 = false;
            if (this.checkpointIndex2 == 4) {
               clearInputState2();
            }

            if (animTick > 8) {
               this.spriteId = 66;
               lowerSprite = 70;
            }
         }

         // animTick cycles 1..16 and drives the blink. Any value above 8 picks the alternate
         // frame.
         if (!this.hintShown) {
            if (animTick >= 16) {
               animTick = 1;
            } else {
               ++animTick;
            }
         }
      } else if (this.actionState == 2) {
         this.spriteId = 67;
      } else if (this.actionState == 1) {
         this.spriteId = 68;
      }

      renderer.addSprite(this.spriteState[1] + 50, this.spriteState[2] + 8 + this.rise, lowerSprite, 1, 0);
      renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }

   /**
    * Per-frame update of the bird at sprite 71. Its timer lives in spriteData[5][4], not
    * spriteState[4], so updateSlider2 can restart it by writing there.
    */
   private void updateChimneyBird() {
      this.spriteId = 0;
      int frameIndex = 0;
      this.bonusCount = 0;
      byte spriteHeight = renderer.tileData[71][2];
      this.hitCode = getTile(playerX, playerY + baseY);
      this.spriteId = 71;
      this.actionTimer = spriteData[5][4];
      // Standing on tile 30, 31, 139, 140 or 141 while the bird is idle triggers it at once. This
      // does not happen while the player is already dying.
      if ((this.hitCode == 30 || this.hitCode == 31 || this.hitCode == 140 || this.hitCode == 139 || this.hitCode == 141) && this.actionState == 0 && action != 16) {
         if (this.checkpointIndex2 != 5) {
            this.checkpointIndex2 = 5;
         }

         this.actionState = 1;
         this.actionTimer = 1;
      }

      if (this.actionState == 0) {
         ++this.actionTimer;
         // When idle, the bird triggers by itself after its timer counts up to 200.
         if (this.actionTimer == 200) {
            this.actionState = 1;
            this.actionTimer = 5;
         }
      } else if (this.actionState == 1) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 2;
            this.actionTimer = 20;
         }
      } else if (this.actionState == 2) {
         --this.actionTimer;
         // States 2 and 3 alternate on the timer's multiples of 8. State 3 takes two decrements
         // per frame, and the bird goes idle once the timer drops to 0 or below.
         if (this.actionTimer % 8 == 0) {
            this.actionState = 3;
         }
      } else if (this.actionState == 3) {
         --this.actionTimer;
         if (this.actionTimer % 8 != 0) {
            this.actionState = 2;
            // Leaving state 3 while the player stands on a chimney tile with x in 160..189 kills
            // the player and pushes them back 10.
            if ((this.hitCode == 30 || this.hitCode == 31 || this.hitCode == 140 || this.hitCode == 139 || this.hitCode == 141) && playerX > 159 && playerX < 190) {
               this.actionState = 0;
               this.actionTimer = 0;
               playerX -= 10;
               action = 16;
               if (gameMode == 2) {
                  playMidi(5, 1);
               }
            }
         }

         --this.actionTimer;
         if (this.actionTimer <= 0) {
            this.actionState = 0;
         }
      } else if (this.actionState == 4) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 5;
            this.actionTimer = 5;
         }
      } else if (this.actionState == 5) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 6;
            this.actionTimer = 5;
         }
      } else if (this.actionState == 6) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 7;
            this.actionTimer = 100;
         }
      } else if (this.actionState == 7) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 0;
            // The end of the long state 7 clears spriteData[8][3], which resets that object's
            // state.
            spriteData[8][3] = 0;
         }
      }

      if ((this.hitCode == 30 || this.hitCode == 31 || this.hitCode == 140 || this.hitCode == 139 || this.hitCode == 141) && this.actionState < 1 && this.checkpointIndex2 == 5) {
         ++this.checkpointIndex2;
      }

      // In states 0..3 a body overlay is drawn 10 left and raised by the sprite height less 7.
      // States 4..7 draw only the frame sprite 72 + state.
      if (this.actionState <= 3) {
         renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
         renderer.addSprite(this.spriteState[1] - 10, this.spriteState[2] - spriteHeight + 7, 71 + this.actionState + 1, 1, 0);
      } else {
         renderer.addSprite(this.spriteState[1], this.spriteState[2], 71 + this.actionState + 1, 1, 0);
      }

      spriteData[5][4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }

   /**
    * Per-frame update of the object at sprite 80. Its own timer is passed through unchanged unless
    * it is triggered.
    */
   private void updateSlider2() {
      this.spriteId = 80;
      this.bonusCount = 0;
      short savedTimer = this.spriteState[4];
      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] + 38 - renderer.tileData[80][3], this.spriteState[2] - renderer.tileData[80][4], renderer.tileData[80][1], renderer.tileData[80][2])) {
            if (isFireKey()) {
               this.actionCode = 2;
               animTick = 0;
               this.actionState = 2;
               savedTimer = 15;
               // Restarts the bird's timer at 15. This links the two objects.
               spriteData[5][4] = 15;
            } else {
               this.active2 = false;
               if (this.checkpointIndex2 == 8) {
                  clearInputState2();
               }
            }

            if (!this.hintShown && !this.bonusActive2) {
               if (animTick >= 16) {
                  animTick = 1;
               } else {
                  ++animTick;
               }

               this.spriteId += animTick > 10 ? 0 : 1;
            }
         }

         if (autoPlay) {
            this.spriteId += animTick > 10 ? 0 : 1;
            if (!this.hintShown) {
               if (animTick >= 16) {
                  animTick = 1;
               } else {
                  ++animTick;
               }
            }
         }

         this.dropOffset = 0;
      } else if (this.actionState == 2) {
         this.dropOffset += 2;
         // Falls 2 per frame until it reaches the bird's y less twice the bird sprite's height. It
         // then puts the bird into state 4 with a 5-frame timer.
         if (this.spriteState[2] + this.dropOffset >= spriteData[5][2] - renderer.tileData[71][2] * 2) {
            this.actionState = 1;
            spriteData[5][3] = 4;
            spriteData[5][4] = 5;
         }
      } else {
         ++this.spriteId;
      }

      // Two fixed copies of sprite 80 are drawn at x 147 and 163, y 140.
      for(int i = 0; i < 2; ++i) {
         renderer.addSprite(147 + i * 16, 140, 80, 1, 0);
      }

      if (this.actionState != 1) {
         renderer.addSprite(this.spriteState[1] + 31, this.spriteState[2] + this.dropOffset, this.spriteId, 1, 0);
      }

      this.spriteState[4] = savedTimer;
      this.spriteState[3] = this.actionState;
   }

   private void updateDropper() {
      this.spriteId = 82;
      this.bonusCount = 0;
      this.hitCode = getTile(playerX, playerY + baseY);
      // Standing on tile 141 while the dropper is active moves the progress phase up to 6, and
      // never down.
      if (this.hitCode == 141 && this.actionState == 1 && this.checkpointIndex2 < 6) {
         this.checkpointIndex2 = 6;
      }

      if (this.actionState == 0 && isFireKey() && isPointerInside(this.spriteState[1] - renderer.tileData[82][3], this.spriteState[2] - renderer.tileData[82][4], renderer.tileData[82][1], renderer.tileData[82][2])) {
         this.actionCode = 2;
         animTick = 0;
         this.actionState = 1;
         this.actionTimer = 80;
      }

      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] - renderer.tileData[82][3], this.spriteState[2] - renderer.tileData[82][4], renderer.tileData[82][1], renderer.tileData[82][2])) {
            this.active2 = false;
            this.spriteId += animTick > 8 ? 1 : 0;
            // The post-increment compares the old value, so animTick runs 1..17 before it wraps to
            // 1.
            if (!this.hintShown && animTick++ >= 16) {
               animTick = 1;
            }

            if (this.checkpointIndex2 == 6) {
               clearInputState2();
            }
         }

         if (autoPlay) {
            this.spriteId += animTick > 8 ? 1 : 0;
            if (!this.hintShown && animTick++ >= 16) {
               animTick = 1;
            }
         }
      } else if (this.actionState == 1) {
         this.spriteId += 2;
      }

      renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }

   private void updateBouncer() {
      this.spriteId = 85;
      this.bonusCount = 0;
      this.hitCode = getTile(playerX, playerY + baseY);
      if (this.actionState == 0) {
         if (this.hitCode == 41 && playerX > 275 && playerY > 200 && action != 16) {
            action = 16;
            if (gameMode == 2) {
               playMidi(5, 1);
            }
         }

         if (isPointerInside(this.spriteState[1] - renderer.tileData[85][3], this.spriteState[2] - renderer.tileData[85][4], renderer.tileData[85][1], renderer.tileData[85][2])) {
            if (isFireKey()) {
               this.actionCode = 6;
               animTick = 0;
               this.actionState = 2;
               this.actionTimer = 5;
               this.loaded = false;
            } else {
               this.active2 = false;
               if (this.checkpointIndex2 == 7) {
                  clearInputState2();
               }
            }

            this.spriteId += animTick > 8 ? 1 : 0;
            if (!this.hintShown) {
               if (animTick >= 16) {
                  animTick = 1;
               } else {
                  ++animTick;
               }
            }
         }

         if (autoPlay) {
            this.spriteId += animTick > 8 ? 1 : 0;
            if (!this.hintShown) {
               if (animTick >= 16) {
                  animTick = 1;
               } else {
                  ++animTick;
               }
            }
         }
      } else if (this.actionState == 2) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            // The bouncer cycles 2→3→1 (300 frames)→3→2→0. loaded is false on the first pass and
            // true on the second.
            this.actionState = (short)(this.loaded ? 0 : 3);
            this.actionTimer = 5;
         }
      } else if (this.actionState == 3) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = (short)(this.loaded ? 2 : 1);
            this.actionTimer = (short)(this.loaded ? 5 : 300);
         }
      } else if (this.actionState == 1) {
         --this.actionTimer;
         if (this.actionTimer == 0) {
            this.actionState = 3;
            this.loaded = true;
            this.actionTimer = 5;
         }
      }

      if (this.actionState == 2) {
         this.spriteId = 87;
      } else if (this.actionState == 3) {
         this.spriteId = 88;
      } else if (this.actionState == 1) {
         this.spriteId = 89;
      }

      renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }

   /**
    * Per-frame update of the object at sprites 93 to 101. The phase checks depend on
    * levelOffsets[levelIndex], so the same object serves levels whose phase numbers are shifted.
    */
   private void updateSpinner2() {
      boolean onScreen = isOnScreen(this.viewX, this.viewY);
      this.bonusCount = 0;
      this.animBase = 93;
      if (this.active) {
         this.floorType = getCollision(playerX, playerY + baseY);
         if (this.floorType == 0 && (action == 0 || action == 1)) {
            if (this.checkpointIndex2 == 10 - levelOffsets[levelIndex]) {
               action = 15;
            }
         } else if (this.floorType == 1 && action != 0 && action != 1 && action != 16 && action != 15 && this.checkpointIndex2 == 10 - levelOffsets[levelIndex] - 1 && this.checkpointIndex2 > 0) {
            action = spriteData[this.checkpointIndex2 - 1][8];
         }
      }

      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] - renderer.tileData[93][3], this.spriteState[2] - renderer.tileData[93][4], renderer.tileData[93][1], renderer.tileData[93][2])) {
            // clockOffset == 0 blocks activation while the player is in the trap area at 312,112.
            if (isFireKey() && clockOffset == 0) {
               this.actionCode = 2;
               this.actionState = 1;
               this.actionTimer = 0;
               animTick = 0;
            } else {
               this.active2 = false;
            }

            this.animBase += animTick > 8 ? 0 : 1;
            if (animTick++ >= 16) {
               animTick = 0;
            }
         }

         if (autoPlay && debugMode) {
            this.animBase += animTick > 8 ? 0 : 1;
            if (animTick++ >= 16) {
               animTick = 0;
            }
         }
      } else if (this.actionState == 1 && ++this.actionTimer == 90) {
         this.actionState = 0;
      }

      if (onScreen) {
         if (overlapsRect(312, 112, 32, 8, playerX, playerY + baseY - 10, 10, 10)) {
            if (this.actionState == 0 && action != 16 && clockOffset != 1) {
               clockOffset = 1;
               frameStart = 0;
            }

            if (this.actionState == 1 && this.checkpointIndex2 == 1) {
               action = spriteData[this.checkpointIndex2][5];
               ++this.checkpointIndex2;
            }

            --this.actionTimer;
            // After entering the trap, the player dies when the shared frameStart reaches 15.
            if (frameStart == 15 && clockOffset == 1) {
               action = 16;
               if (gameMode == 2) {
                  playMidi(5, 1);
               }

               this.actionFrame = 1;
            }
         } else {
            clockOffset = 0;
         }

         if (this.actionState == 0) {
            // frameStart counts 0..199 and then reverses frameEnd. (frameStart >> 2) steps once
            // every 4 frames, so the creature walks 0..49 across or back.
            if (frameStart++ > 198) {
               frameStart = 0;
               frameEnd = frameEnd == 1 ? -1 : 1;
            }

            int creatureX = 0;
            int startX = 0;
            int creatureY = this.spriteState[2] + 32;
            if (clockOffset == 0) {
               this.spriteId = 95 + (frameStart >> 2) % 5;
               if (frameEnd == 1) {
                  creatureX = this.spriteState[1] + (frameStart >> 2);
                  this.bonusCount = 4;
               } else {
                  creatureX = this.spriteState[1] + 22 - (frameStart >> 2);
               }
            } else {
               this.spriteId = 100 + (frameStart >> 2) % 2;
               creatureX = this.spriteState[1];
            }

            int stepX;
            int stepY;
            if (clockOffset == 1 && frameStart < 8) {
               stepX = 0;
               stepY = 0;
               // The view moves a quarter of the way toward the player each frame, capped at 48
               // per axis. For example, a 100-unit gap gives a step of 25.
               stepX = playerX - this.viewX >> 2;
               stepY = playerY + baseY - this.viewY >> 2;
               if (stepX > 48) {
                  stepX = 48;
               }

               if (stepX < -48) {
                  stepX = -48;
               }

               if (stepY > 48) {
                  stepY = 48;
               }

               if (stepY < -48) {
                  stepY = -48;
               }

               scrollX += stepX;
               this.viewX += stepX;
               scrollY += stepY;
               this.viewY += stepY;
               clearInputState2();
            }

            // The creature is clipped to the 22×32 box at the object. The clip is then reset to
            // the full 240×320 view at the camera, so later sprites are not clipped.
            renderer.addClip(this.spriteState[1], this.spriteState[2], 22, 32, 1);
            renderer.addSprite(creatureX, creatureY, this.spriteId, 1, this.bonusCount);
            renderer.addClip(renderer.cameraX, renderer.cameraY, 240, 320, 2);
            renderer.addSprite(this.spriteState[1], this.spriteState[2], this.animBase, 1, 0);
         }
      }

      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
   }

   private void updateRunner2() {
      boolean onScreen = isOnScreen(this.viewX, this.viewY);
      this.bonusCount = 0;
      this.spriteId = 102;
      if (this.active) {
         this.floorType = getCollision(playerX, playerY + baseY);
         if (this.floorType == 0 && (action == 0 || action == 1)) {
            if (this.checkpointIndex2 == 11 - levelOffsets[levelIndex] && this.actionState == 0 && !this.firing) {
               action = 15;
            }
         } else if (this.floorType == 1 && action != 0 && action != 1 && action != 16 && this.checkpointIndex2 == 11 - levelOffsets[levelIndex] - 1) {
            action = spriteData[this.checkpointIndex2 - 1][8];
         }
      }

      if (this.actionState == 0) {
         if (isPointerInside(this.spriteState[1] - renderer.tileData[102][3], this.spriteState[2] - renderer.tileData[102][4], renderer.tileData[102][1], renderer.tileData[102][2])) {
            if (isFireKey()) {
               this.actionCode = 2;
               this.actionState = 1;
               this.actionTimer = 0;
               animTick = 0;
            } else {
               this.active2 = false;
            }

            this.spriteId += animTick > 8 ? 0 : 1;
            if (animTick++ >= 16) {
               animTick = 0;
            }
         }

         if (autoPlay && debugMode) {
            this.spriteId += animTick > 8 ? 0 : 1;
            if (animTick++ >= 16) {
               animTick = 0;
            }
         }
      } else if (this.actionState == 1) {
         // Standing in the beam drops the timer back to 5 once it is past 30, which keeps the
         // runner active longer.
         if (this.firing && this.actionTimer > 30) {
            this.actionTimer = 5;
         }

         ++this.actionTimer;
         if (this.actionTimer >= 90) {
            this.actionState = 0;
            this.firing = false;
         }
      }

      // The beam test box is drawn 108 above the object, 15 high and the beam tile's width.
      // Leaving it clears firing, so the phase can advance again later.
      if (!overlapsRect(this.spriteState[1] - renderer.tileData[105][3] + 12, this.spriteState[2] - renderer.tileData[105][4] - 108, renderer.tileData[105][1], 15, playerX - 10, playerY + baseY - 10, 10, 10)) {
         this.firing = false;
      } else if (this.actionState == 1 && this.checkpointIndex2 == 11 - levelOffsets[levelIndex] && this.floorType == 0 && !this.firing && action != 15) {
         action = spriteData[this.checkpointIndex2][5];
         ++this.checkpointIndex2;
         this.firing = true;
      }

      // In the next phase, standing on floor type 0 while the runner is idle sets action 15.
      if (this.floorType == 0 && this.actionState == 0 && this.checkpointIndex2 == 12 - levelOffsets[levelIndex]) {
         action = 15;
      }

      this.spriteState[4] = this.actionTimer;
      this.spriteState[3] = this.actionState;
      if (onScreen) {
         if (this.actionState == 1) {
            renderer.addPrimitive(255, 159, 197, 240, 0);
            renderer.addPrimitive(this.spriteState[1] - 3, this.spriteState[2] - 108, 6, 108, 5);
            renderer.addSprite(this.spriteState[1] - 3, this.spriteState[2] - 108, 105, 1, this.actionTimer % 2 == 0 ? 0 : 4);
         }

         renderer.addSprite(this.spriteState[1], this.spriteState[2], this.spriteId, 1, 0);
         renderer.addSprite(83, 192, 120, 1, 0);
         renderer.addSprite(60, 150, 119, 1, 0);
      }
   }
}
