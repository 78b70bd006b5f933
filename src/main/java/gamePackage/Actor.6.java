package gamePackage;

public class Actor {
   private SpriteFrame owner;
   public boolean[] flags;
   private int[] bounds;
   public int posX;
   public int posY;
   public int delay;
   public int countdown;
   private int frameIndex;
   private byte animCounter;
   public int state = 1;
   private int animStep;
   public int kind;
   public int[] counters;
   private int accelX;
   private int accelY;
   private int bumpCount;
   private boolean dead2;
   private boolean active3;
   private int health;
   private int cooldown5;
   public int speed = 44;
   public int jumpPower = -34;
   private int[] hitBoxBuf;
   public int energy;
   private boolean dead = false;
   public boolean active2 = false;
   private int idleCount;
   public int index;
   private int damage;
   private int cooldown;
   private boolean active;
   private int[] eventData;
   private boolean attackFlag;
   private boolean blocked;
   private int[] effects;
   private String[] labels;
   private int prevState;
   private int lowerY;
   private int maxX;
   private int lastDirX;
   public int mode;
   private int attackRange;
   private int attackPower;

   /**
    * Runs one frame for this actor. It returns false, doing nothing, when flags[3] is clear,
    * frameIndex is -1, or a non-player kind is off screen. Otherwise it returns true, and also
    * returns true when paused after only the movement part has run.
    */
   public final boolean update() {
      if(!this.flags[3]) {
         return false;
      }
      if(this.frameIndex == -1) {
         return false;
      }
      if(this.kind > 0 && !isOnScreen(this)) {
         return false;
      }
      if(this.cooldown5 > 0) {
         --this.cooldown5;
      }

      switch(this.kind) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 38:
      case 43:
      case 44:
      case 46:
      case 47: {
         if(this.delay == 0 && this.countdown == 0) {
            break;
         }
         // move in small steps so that collisions are checked along the whole path
         int steps = Math.max(Math.abs(this.delay / game.maxStepX) >> 8, Math.abs(this.countdown / game.maxStepY) >> 8) + 1;
         // Integer division drops the remainder, so the total distance can fall slightly short.
         // For example, 4096/5 = 819 per step, giving 4095 over 5 steps.
         int stepX = this.delay / steps;
         int stepY = this.countdown / steps;
         // These four are set to -1 before the sub-steps. The probes after the loop run only for
         // the ones still at -1, and only in a direction the actor was not moving.
         this.attackRange = -1;
         this.attackPower = -1;
         this.lastDirX = -1;
         this.mode = -1;
         // Walking kinds (14 and up, except 16 and 35) stop horizontally at a ledge when not
         // moving vertically, at a wall, or at the screen edge.
         if(this.kind >= 14 && this.kind != 16 && this.kind != 35) {
            if(!this.hasGroundAhead(stepX > 0) && stepY == 0 || this.hitsWall(stepX > 0) || isOffScreen(this.posX >> 8, stepX > 0)) {
               stepX = 0;
            }
            // Patrol bounds apply only when both are positive. They are compared with the raw
            // fixed-point posX, not pixels.
            if(this.lowerY > 0 && this.maxX > 0) {
               if(this.posX < this.lowerY && stepX < 0) {
                  stepX = 0;
               }
               if(this.posX > this.maxX && stepX > 0) {
                  stepX = 0;
               }
            }
         }

         for(int step = 0; step < steps; ++step) {
            this.posX += stepX;
            if(this.delay != 0) {
               boolean hitX;
               if(this.delay > 0) {
                  hitX = this.checkSolidTile(1, false);
               } else {
                  hitX = this.checkSolidTile(-1, false);
               }
               // Zeroing stepX stops horizontal progress for the remaining sub-steps but keeps
               // delay, so the push is retried next frame.
               if(hitX) {
                  stepX = 0;
               }
            }

            this.posY += stepY;
            if(this.countdown != 0) {
               boolean hitY;
               if(this.countdown > 0) {
                  hitY = this.tryMove(1, false);
               } else {
                  hitY = this.tryMove(-1, false);
               }
               // Once blocked vertically, the remaining sub-steps keep moving horizontally only.
               if(hitY) {
                  stepY = 0;
               }
            }
         }

         // stepY is also 0 when there was no vertical motion. Landing while moving down clears the
         // downward acceleration too, and vertical velocity always resets here.
         if(stepY == 0) {
            if(this.countdown > 0) {
               this.accelY = 0;
            }
            this.countdown = 0;
         }

         if(this.attackRange == -1 && this.delay <= 0) {
            this.checkSolidTile(-1, true);
         }
         if(this.attackPower == -1 && this.delay >= 0) {
            this.checkSolidTile(1, true);
         }
         if(this.lastDirX == -1 && this.countdown <= 0) {
            this.tryMove(-1, true);
         }
         if(this.mode == -1 && this.countdown >= 0) {
            this.tryMove(1, true);
         }
         break;
      }
      default:
         break;
      }

      // Acceleration is added after the move, so a change affects the next frame. Fall speed is
      // capped at 4096, which is 16 pixels per frame.
      this.delay += this.accelX;
      this.countdown += this.accelY;
      if(this.countdown > 4096) {
         this.countdown = 4096;
      }

      // While paused, physics still runs but no per-kind logic does.
      if(game.paused) {
         return true;
      }

      kindSwitch:
      switch(this.kind) {
      case 0: {
         // Remembered so the companion sprite is re-synced below only on a state change.
         this.prevState = this.state;
         playerLogic: {
            // counters[0] == 99 marks the scripted stage. The normal controls in the else branch
            // are then skipped entirely.
            if(this.counters[0] == 99) {
               // scripted tutorial stage
               switch(this.state) {
               case 0:
                  if(game.tutorialActive) {
                     switch(game.tutorialStep) {
                     case 1:
                        if(isStunned(true)) {
                           game.tutorialActive = false;
                           this.setFrame(2, 1);
                        }
                        break;
                     case 7:
                        if(isFrozen(true)) {
                           game.tutorialActive = false;
                           this.setState(2, 0, false);
                        }
                        break;
                     case 8:
                        if(isPoisoned(true)) {
                           game.tutorialActive = false;
                           this.setState(3, 11, false);
                        }
                        break;
                     case 10:
                        if(isFlying(false)) {
                           game.beginSpecial();
                           // The companion at index + 2 is hidden while the special state runs.
                           SpriteManager.sprites[this.index + 2].flags[3] = false;
                           this.setState(4, 0, false);
                           game.tutorialActive = false;
                        }
                        break;
                     default:
                        break;
                     }
                  }
                  // The script steps 20 through 24 must happen in order. Each requires the
                  // previous prompt id, no message on screen, and a scroll threshold. The breaks
                  // allow at most one step per frame.
                  if(game.level == 99 && game.scriptStep == 20 && game.promptId == 11 && !game.messageShowing && SpriteManager.scrollX > 370) {
                     game.scriptStep = 21;
                     game.promptId = 13;
                     game.showMessage(52);
                     break;
                  }
                  if(game.level == 99 && game.scriptStep == 21 && game.promptId == 13 && !game.messageShowing && SpriteManager.scrollX > 530) {
                     game.scriptStep = 22;
                     game.promptId = 12;
                     game.showMessage(53);
                     break;
                  }
                  if(game.level == 99 && game.scriptStep == 22 && game.promptId == 12 && !game.messageShowing && SpriteManager.scrollX < 500) {
                     game.scriptStep = 23;
                     game.promptId = 0;
                     game.showMessage(54);
                     break;
                  }
                  if(game.level == 99 && game.scriptStep == 23 && game.promptId == 0 && !game.messageShowing && SpriteManager.scrollX < 300) {
                     game.scriptStep = 24;
                     game.showMessage(55);
                  }
                  break;
               case 1:
                  // This fires every frame while past 480 px in state 1. The setFrame call is what
                  // leaves that condition.
                  if(game.level == 95 && this.posX >> 8 > 480) {
                     this.setFrame(0, 1);
                     game.showMessage(243);
                     game.advanceScene();
                  }
                  break;
               case 2:
               case 3:
                  if(this.isReady()) {
                     // States 2 and 3 advance to the next state once the animation finishes.
                     this.setFrame(this.state + 1, 1);
                     if(game.level == 96 && this.state == 3) {
                        game.tutorialActive = true;
                        game.tutorialStep = 9;
                     }
                  }
                  break;
               case 4:
                  if(game.tutorialStep == 9) {
                     this.countdown = 0;
                     this.delay = 0;
                     if(isMarked(true)) {
                        game.tutorialActive = false;
                        this.handleEvent(2);
                     }
                  }
                  break;
               default:
                  break;
               }
            } else {
               switch(this.state) {
               case 0:
                  // regenerate energy and health over time
                  ++this.damage;
                  // In state 0, damage acts as a frame counter, so regeneration happens every 30
                  // frames. Note that 5 * x << 1 parses as (5 * x) << 1. For example, skill level
                  // 5 gives 5 + 50/10 = 10 energy and 6 + 60/10 = 12 health per tick.
                  if(this.damage / 30 > 0) {
                     game.stats[3] += 5 + (5 * (game.skillLevels[13] % 10) << 1) / 10;
                     game.stats[1] += 6 + (6 * (game.skillLevels[14] % 10) << 1) / 10;
                     // Levels from 91 up add 50 more energy per tick before the clamp.
                     if(game.level >= 91) {
                        game.stats[3] += 50;
                     }
                     // Both values are clamped to their maxima, stats[4] and stats[2], after all
                     // additions.
                     if(game.stats[3] >= game.stats[4]) {
                        game.stats[3] = game.stats[4];
                     }
                     if(game.stats[1] >= game.stats[2]) {
                        game.stats[1] = game.stats[2];
                     }
                     this.damage = 0;
                  }
                  if(!game.inputLocked) {
                     if(isDashInput(true)) {
                        this.setState(3, 0, false);
                     } else if(isPoisoned(true)) {
                        this.setState(3, 11, false);
                     } else if(isFlying(false)) {
                        // The flying special costs a flat 60 energy and does nothing when energy
                        // is short.
                        if(game.stats[3] >= 60) {
                           game.beginSpecial();
                           game.stats[3] -= 60;
                           SpriteManager.sprites[this.index + 2].flags[3] = false;
                           this.setState(4, 0, false);
                        }
                     } else if(isMarked(true) && game.specialUnlocked) {
                        // The cost is 50 - (50 * (level % 10) * 2) / 10. For example, level 3
                        // costs 50 - 30 = 20, and any level whose last digit is 5 or more costs 0
                        // or less.
                        if(game.stats[3] >= 50 - (50 * (game.skillLevels[12] % 10) << 1) / 10) {
                           // At full energy, sprite 1 performs the special 135 px above (34560 in
                           // fixed point). Otherwise the player does it directly.
                           if(game.stats[3] == game.stats[4]) {
                              game.stats[3] -= 50 - (50 * (game.skillLevels[12] % 10) << 1) / 10;
                              SpriteManager.sprites[1].setState(22, 0, false);
                              SpriteManager.sprites[1].posX = this.posX;
                              SpriteManager.sprites[1].posY = this.posY - 34560;
                              SpriteManager.sprites[1].setFlipX(this.flags[0]);
                              SpriteManager.sprites[2].flags[3] = false;
                              game.specialMode = 1;
                              game.specialPhase = 1;
                              game.inputLocked = true;
                           } else {
                              game.stats[3] -= 50 - (50 * (game.skillLevels[12] % 10) << 1) / 10;
                              if(!this.flags[0]) {
                                 this.setState(23, 3, false);
                              } else {
                                 this.setState(23, 14, false);
                                 this.setFlipX(false);
                                 this.delay = -this.delay;
                                 this.accelX = -this.accelX;
                                 this.speed = -this.speed;
                              }
                              game.specialMode = 1;
                              SpriteManager.sprites[this.index + 2].flags[3] = false;
                              game.specialPhase = 1;
                           }
                        }
                     } else {
                        // Taking this branch skips the cooldown and mode checks at the end of
                        // state 0 for this frame.
                        if(isInvulnerable(true) && this.mode != 1 && game.areaId != 94 && !game.inEvent) {
                           this.setFrame(6, 1);
                           break playerLogic;
                        }
                        if(isConfused(true)) {
                           game.airJumpUsed = false;
                           this.setFrame(2, 1);
                           this.setFlipX(true);
                           // Values 10 and 11 in damage latch a left or right push. The airborne
                           // states turn them into a delay of -1024 or 1024 every frame.
                           this.damage = 10;
                        } else if(isSilenced(true)) {
                           game.airJumpUsed = false;
                           this.setFrame(2, 1);
                           this.setFlipX(false);
                           this.damage = 11;
                        } else if(!isBlockInput(true)) {
                           if(isStunned(true)) {
                              game.airJumpUsed = false;
                              this.setFrame(2, 1);
                           } else if(isFrozen(true)) {
                              this.setState(2, 0, false);
                           } else {
                              if(isFlying(false)) {
                                 break playerLogic;
                              }
                              if(isMoveInput(true)) {
                                 // bumpCount counts frames with the move input held. The action
                                 // fires on the third, and the count is not reset here.
                                 if(++this.bumpCount > 2) {
                                    this.triggerAction(1, 44);
                                    this.idleCount = 0;
                                    break playerLogic;
                                 }
                              } else if(isMoveInput(false)) {
                                 this.setFlipX(isSlowed(true));
                                 this.setFrame(this.state, 1);
                                 SpriteManager.sprites[this.index + 2].setFrame(this.state, 1);
                                 SpriteManager.sprites[this.index + 2].setFlipX(isSlowed(true));
                                 this.idleCount = 0;
                                 break playerLogic;
                              }
                           }
                        }
                     }
                     if(this.mode == 4 && game.chargeHintPending) {
                        game.showMessage(176);
                        game.chargeHintPending = false;
                     }
                     // With no cooldown and mode not in 0 or 3..6, the player switches to frame 3.
                     if(this.cooldown == 0 && this.mode != 4 && this.mode != 3 && this.mode != 5 && this.mode != 6 && this.mode != 0) {
                        this.setFrame(3, 1);
                     }
                  }
                  break playerLogic;
               case 1:
                  if(isFrozen(true)) {
                     this.setState(3, 11, false);
                     break playerLogic;
                  }
                  if(!game.inputLocked) {
                     if(isStunned(true)) {
                        this.setFrame(2, 1);
                        game.airJumpUsed = false;
                     } else {
                        if(isMoveInput(true)) {
                           ++this.idleCount;
                           if(this.flags[0] && isBurning(true)) {
                              this.setState(3, 0, false);
                           } else if(!this.flags[0] && isSlowed(true)) {
                              this.setState(3, 0, false);
                           }
                        } else if(this.idleCount > 10) {
                           this.setFrame(13, 1);
                        } else {
                           this.setFrame(0, 1);
                        }
                        if(this.mode != 4 && this.mode != 3 && this.mode != 5 && this.mode != 6 && !hasActiveType9Sprite() && this.cooldown == 0) {
                           this.setFrame(3, 1);
                        }
                     }
                  }
                  break playerLogic;
               case 2:
               case 14:
                  if(isFlying(false)) {
                     // Flying while airborne only works with equipment slot 2 set to 34 or 35.
                     // Otherwise the rest of this frame's player logic, including the companion
                     // sync, is skipped.
                     if(game.equipment[2] != 34 && game.equipment[2] != 35) {
                        break kindSwitch;
                     }
                     // The variant depends on whether the level is uncleared, with levels 6 and 7
                     // always taking the cleared variant.
                     if(game.levelCleared[game.level] == 0 && game.level != 6 && game.level != 7) {
                        this.setState(35, 0, false);
                     } else {
                        this.setState(35, 4, false);
                     }
                     SpriteManager.sprites[this.index + 2].flags[3] = false;
                     break kindSwitch;
                  }
                  // Horizontal velocity decays by 256 each frame toward zero.
                  if(this.delay > 0) {
                     this.delay -= 256;
                  } else if(this.delay < 0) {
                     this.delay += 256;
                  }
                  // The latched push from damage overrides the decay, and the two input checks
                  // after it override both.
                  if(this.damage == 10) {
                     this.delay = -1024;
                  } else if(this.damage == 11) {
                     this.delay = 1024;
                  }
                  if(isBurning(false)) {
                     this.delay = 1024;
                     this.damage = 0;
                  }
                  if(isSlowed(false)) {
                     this.delay = -1024;
                     this.damage = 0;
                  }
                  // checkLanding returning true means this branch does nothing more this frame.
                  if(!this.checkLanding()) {
                     if(this.isFalling()) {
                        this.setState(2, 8, false);
                     } else {
                        if(this.isReady()) {
                           this.setFrame(3, 1);
                        }
                        if(isMarked(true)) {
                           if(this.canClimbWall() && game.level != game.homeLevel) {
                              this.handleEvent(4);
                           } else {
                              this.handleEvent(2);
                           }
                        } else {
                           // airJumpUsed allows only one mid-air jump until it is cleared on the
                           // ground or by a grounded input.
                           if(isStunned(true) && !game.airJumpUsed) {
                              this.setFrame(10, 1);
                              game.airJumpUsed = true;
                           }
                           if(isConfused(true)) {
                              if(!game.airJumpUsed) {
                                 this.setFrame(10, 1);
                                 game.airJumpUsed = true;
                                 this.damage = 10;
                              }
                           } else if(isSilenced(true) && !game.airJumpUsed) {
                              this.setFrame(10, 1);
                              game.airJumpUsed = true;
                              this.damage = 11;
                           }
                        }
                     }
                  }
                  break playerLogic;
               case 3:
                  if(isFlying(false)) {
                     if(game.equipment[2] != 34 && game.equipment[2] != 35) {
                        break kindSwitch;
                     }
                     if(game.levelCleared[game.level] == 0 && game.level != 6 && game.level != 7) {
                        this.setState(35, 0, false);
                     } else {
                        this.setState(35, 4, false);
                     }
                     SpriteManager.sprites[this.index + 2].flags[3] = false;
                     break kindSwitch;
                  }
                  if(this.delay > 0) {
                     this.delay -= 256;
                  } else if(this.delay < 0) {
                     this.delay += 256;
                  }
                  if(this.damage == 10) {
                     this.delay = -1024;
                  } else if(this.damage == 11) {
                     this.delay = 1024;
                  }
                  if(isBurning(false)) {
                     this.delay = 1024;
                     this.damage = 0;
                  }
                  if(isSlowed(false)) {
                     this.delay = -1024;
                     this.damage = 0;
                  }
                  // In state 3, the marked input is handled before landing, unlike state 2.
                  if(isMarked(true)) {
                     if(this.canClimbWall() && game.level != game.homeLevel) {
                        this.handleEvent(4);
                        break playerLogic;
                     }
                     this.handleEvent(2);
                     break playerLogic;
                  }
                  if(!this.checkLanding()) {
                     if(!this.isFalling()) {
                        if(this.isReady()) {
                           this.setFrame(4, 1);
                        }
                        // continues with the falling logic below
                        break;
                     }
                     this.setState(2, 8, false);
                  }
                  break playerLogic;
               case 4:
                  // State 4 falls through to the shared falling code below.
                  break;
               case 5:
                  if(this.isReady()) {
                     this.setFrame(0, 1);
                  }
                  break playerLogic;
               case 6:
               case 7:
               case 8:
                  // attack combo: pressing again during the attack chains the next one
                  if(isInvulnerable(true)) {
                     // Pressing during the attack only sets a flag. The chain happens when the
                     // current animation ends.
                     this.active = true;
                  }
                  if(this.isReady()) {
                     if(this.active) {
                        this.active = false;
                        this.setFrame(this.state + 1, 1);
                     } else {
                        this.setFrame(0, 1);
                     }
                  }
                  if(this.mode != 4 && this.mode != 3 && this.mode != 5 && this.mode != 6 && this.mode != 0) {
                     this.setFrame(3, 1);
                  }
                  // Later setState calls in this case override earlier setFrame calls made in the
                  // same frame.
                  if(isFrozen(true)) {
                     this.setState(3, 11, false);
                  }
                  if(this.flags[0] && isBurning(true)) {
                     this.setState(3, 0, false);
                     break playerLogic;
                  }
                  if(!this.flags[0] && isSlowed(true)) {
                     this.setState(3, 0, false);
                  }
                  break playerLogic;
               case 9:
                  if(this.isReady()) {
                     this.setFrame(12, 1);
                     // The shake starts together with the move to frame 12.
                     SpriteManager.startShake(3, 3, 3);
                  }
                  if(this.mode != 4 && this.mode != 3 && this.mode != 5 && this.mode != 6 && this.mode != 0) {
                     this.setFrame(3, 1);
                  }
                  break playerLogic;
               case 10:
                  if(isFlying(false)) {
                     if(game.equipment[2] != 34 && game.equipment[2] != 35) {
                        break kindSwitch;
                     }
                     if(game.levelCleared[game.level] == 0 && game.level != 6 && game.level != 7) {
                        this.setState(35, 0, false);
                     } else {
                        this.setState(35, 4, false);
                     }
                     SpriteManager.sprites[this.index + 2].flags[3] = false;
                     break kindSwitch;
                  }
                  if(this.delay > 0) {
                     this.delay -= 256;
                  } else if(this.delay < 0) {
                     this.delay += 256;
                  }
                  if(this.damage == 10) {
                     this.delay = -1024;
                  } else if(this.damage == 11) {
                     this.delay = 1024;
                  }
                  if(isBurning(false)) {
                     this.delay = 1024;
                     this.damage = 0;
                  }
                  if(isSlowed(false)) {
                     this.delay = -1024;
                     this.damage = 0;
                  }
                  if(isMarked(true)) {
                     if(this.canClimbWall() && game.level != game.homeLevel) {
                        this.handleEvent(4);
                        break playerLogic;
                     }
                     this.handleEvent(2);
                     break playerLogic;
                  }
                  if(isInvulnerable(true)) {
                     this.setState(2, 21, false);
                  }
                  if(!this.checkLanding()) {
                     if(this.isFalling()) {
                        this.setState(2, 8, false);
                     } else if(this.isReady()) {
                        this.setFrame(11, 1);
                     }
                  }
                  break playerLogic;
               case 11:
                  if(isFlying(false)) {
                     if(game.equipment[2] != 34 && game.equipment[2] != 35) {
                        break kindSwitch;
                     }
                     if(game.levelCleared[game.level] == 0 && game.level != 6 && game.level != 7) {
                        this.setState(35, 0, false);
                     } else {
                        this.setState(35, 4, false);
                     }
                     SpriteManager.sprites[this.index + 2].flags[3] = false;
                     break kindSwitch;
                  }
                  if(this.delay > 0) {
                     this.delay -= 256;
                  } else if(this.delay < 0) {
                     this.delay += 256;
                  }
                  if(this.damage == 10) {
                     this.delay = -1024;
                  } else if(this.damage == 11) {
                     this.delay = 1024;
                  }
                  if(isBurning(false)) {
                     this.delay = 1024;
                     this.damage = 0;
                  }
                  if(isSlowed(false)) {
                     this.delay = -1024;
                     this.damage = 0;
                  }
                  if(isMarked(true)) {
                     if(this.canClimbWall() && game.level != game.homeLevel) {
                        this.handleEvent(2);
                        break playerLogic;
                     }
                     this.handleEvent(2);
                     break playerLogic;
                  }
                  if(!this.checkLanding()) {
                     if(this.isFalling()) {
                        this.setState(2, 8, false);
                     } else if(this.mode == 3 || this.mode == 4 || this.mode == 5 || this.mode == 6) {
                        this.setFrame(5, 1);
                        game.airJumpUsed = false;
                     }
                  }
                  break playerLogic;
               case 12:
                  if(this.isReady()) {
                     this.setFrame(0, 1);
                  }
                  if(isFrozen(true)) {
                     this.setState(3, 11, false);
                  }
                  break playerLogic;
               case 13:
                  if(this.isReady()) {
                     this.setFrame(0, 1);
                  }
                  break playerLogic;
               case 15:
                  if(this.isReady()) {
                     this.setFrame(16, 1);
                     // The spawned object appears 50 px above the player (12800 in fixed point).
                     int slot = SpriteManager.allocateSlot(1, 9);
                     SpriteManager.sprites[slot].setState(7, 0, false);
                     SpriteManager.sprites[slot].posY -= 12800;
                  }
                  if(isMoveInput(false)) {
                     this.setFlipX(isSlowed(true));
                     this.idleCount = 0;
                  }
                  break playerLogic;
               case 16:
                  if(isMoveInput(false)) {
                     this.setFlipX(isSlowed(true));
                     this.idleCount = 0;
                  }
                  break playerLogic;
               case 17:
                  if(this.isReady()) {
                     this.setFrame(18, 1);
                  }
                  break playerLogic;
               case 18:
                  this.setFrame(0, 1);
                  break playerLogic;
               case 20:
                  if(this.isReady()) {
                     this.setFrame(21, 1);
                  }
                  break playerLogic;
               case 21:
                  if(this.mode != 3 && this.mode != 4 && this.mode != 5 && this.mode != 6) {
                     break playerLogic;
                  }
                  this.setFrame(5, 1);
                  game.airJumpUsed = false;
                  break playerLogic;
               case 22:
                  if(this.isReady()) {
                     this.setFrame(0, 1);
                  }
                  break playerLogic;
               case 23:
                  if(this.isReady()) {
                     this.setFrame(24, 1);
                  }
                  break playerLogic;
               case 24:
                  if(this.mode != 3 && this.mode != 4 && this.mode != 5 && this.mode != 6) {
                     break playerLogic;
                  }
                  this.setFrame(22, 1);
                  break playerLogic;
               case 25:
                  if(this.isReady()) {
                     this.setFrame(26, 1);
                  }
                  break playerLogic;
               case 26:
                  if(this.mode != 3 && this.mode != 4 && this.mode != 5 && this.mode != 6) {
                     break playerLogic;
                  }
                  this.setState(3, 11, false);
                  break playerLogic;
               case 27:
                  // Reaching state 27 ends the game every frame it is entered.
                  game.triggerGameOver();
                  break playerLogic;
               case 28:
                  if(this.isReady()) {
                     this.setFrame(7, 1);
                  }
                  break playerLogic;
               case 29:
               case 30:
               case 31:
               case 32:
                  if(this.isReady()) {
                     this.setFrame(this.state + 1, 1);
                  }
                  break playerLogic;
               case 34:
                  if(this.isReady()) {
                     this.setFrame(35, 1);
                     game.showMessage(128);
                  }
                  break playerLogic;
               default:
                  break playerLogic;
               }

               // falling
               if(isFlying(false)) {
                  if(game.equipment[2] != 34 && game.equipment[2] != 35) {
                     break kindSwitch;
                  }
                  if(game.levelCleared[game.level] == 0 && game.level != 6 && game.level != 7) {
                     this.setState(35, 0, false);
                  } else {
                     this.setState(35, 4, false);
                  }
                  SpriteManager.sprites[this.index + 2].flags[3] = false;
                  break kindSwitch;
               }
               if(this.delay > 0) {
                  this.delay -= 256;
               } else if(this.delay < 0) {
                  this.delay += 256;
               }
               if(this.damage == 10) {
                  this.delay = -1024;
               } else if(this.damage == 11) {
                  this.delay = 1024;
               }
               if(isBurning(false)) {
                  this.delay = 1024;
                  this.damage = 0;
               }
               if(isSlowed(false)) {
                  this.delay = -1024;
                  this.damage = 0;
               }
               // This runs regardless of checkLanding, except that a stun input while landing
               // exits early.
               if(this.isFalling()) {
                  this.setState(2, 8, false);
               } else {
                  if(this.mode == 3 || this.mode == 4 || this.mode == 5 || this.mode == 6) {
                     this.setFrame(5, 1);
                     game.airJumpUsed = false;
                  }
                  if(isMarked(true)) {
                     if(this.canClimbWall() && game.level != game.homeLevel) {
                        this.handleEvent(4);
                     } else {
                        this.handleEvent(2);
                     }
                  } else {
                     if(isStunned(true)) {
                        if(this.checkLanding()) {
                           break playerLogic;
                        }
                        if(!game.airJumpUsed) {
                           this.setFrame(10, 1);
                           game.airJumpUsed = true;
                        }
                     }
                     if(isConfused(true)) {
                        if(!game.airJumpUsed) {
                           this.setFrame(10, 1);
                           game.airJumpUsed = true;
                           this.damage = 10;
                        }
                     } else if(isSilenced(true) && !game.airJumpUsed) {
                        this.setFrame(10, 1);
                        game.airJumpUsed = true;
                        this.damage = 11;
                     }
                  }
               }
            }
         }

         // keep the companion sprite in sync with the player
         if(this.prevState != this.state) {
            SpriteManager.sprites[this.index + 2].setFrame(this.state, 1);
         }
         SpriteManager.sprites[this.index + 2].posX = this.posX;
         SpriteManager.sprites[this.index + 2].posY = this.posY;
         SpriteManager.sprites[this.index + 2].flags[0] = this.flags[0];
         // The last ground position is recorded only for modes 3 to 6.
         if(this.mode != 3 && this.mode != 4 && this.mode != 5 && this.mode != 6) {
            break;
         }
         game.lastGroundX = this.posX;
         game.lastGroundY = this.posY;
         break;
      }
      case 1: {
         Actor player = SpriteManager.sprites[0];
         // Kind 1 is pinned to the player except in the listed states, which keep their own
         // position.
         if(this.state != 0 && this.state != 8 && this.state != 3 && this.state != 6 && this.state != 2 && this.state != 7) {
            this.posX = player.posX;
            this.posY = player.posY;
         }
         if(this.state == 10 || this.state == 11) {
            // States 10 and 11 instead follow the sprite 2 or 1 slots back. For example, state 10
            // follows index - 2.
            this.posX = SpriteManager.sprites[this.index - (12 - this.state)].posX;
            this.posY = SpriteManager.sprites[this.index - (12 - this.state)].posY;
         }
         switch(this.state) {
         case 0:
            // This is a 16 px box overlap in pixel units. It fires only when the player is in
            // state 0 or 1. counters[1..3] become the door target and counters[0] the door id.
            if((player.posX >> 8) + 16 > this.posX >> 8 && player.posX >> 8 < (this.posX >> 8) + 16
                  && (player.posY >> 8) + 16 > this.posY >> 8 && player.posY >> 8 < (this.posY >> 8) + 16
                  && (player.state == 1 || player.state == 0)) {
               game.inputLocked = true;
               player.setFrame(0, 1);
               SpriteManager.sprites[2].setFrame(0, 1);
               game.doorTarget[0] = this.counters[1];
               game.doorTarget[1] = this.counters[2];
               game.doorTarget[2] = this.counters[3];
               game.doorId = this.counters[0];
               game.doorTriggered = true;
               game.sceneChange = true;
            }
            break;
         case 2:
            if((player.posX >> 8) + 16 > this.posX >> 8 && player.posX >> 8 < (this.posX >> 8) + 16
                  && (player.posY >> 8) + 16 > this.posY >> 8 && player.posY >> 8 < (this.posY >> 8) + 16
                  && (player.state == 1 || player.state == 0) && isStunned(true)) {
               game.inputLocked = true;
               player.setFrame(0, 1);
               SpriteManager.sprites[this.index + 2].setFrame(0, 1);
               game.doorTarget[0] = this.counters[1];
               game.doorTarget[1] = this.counters[2];
               game.doorTarget[2] = this.counters[3];
               game.doorId = this.counters[0];
               game.doorTriggered = true;
               game.sceneChange = true;
            }
            break;
         case 3:
            if((player.posX >> 8) + 16 > this.posX >> 8 && player.posX >> 8 < (this.posX >> 8) + 16
                  && (player.posY >> 8) + 16 > this.posY >> 8) {
            }
            break;
         case 7:
            if(this.counters[1] == 1) {
               // With counters[1] == 1, a wider 48 px horizontal window is used. Otherwise the
               // trigger fires once the player is anywhere to the right, within 16 px vertically.
               if((player.posX >> 8) + 48 > this.posX >> 8 && player.posX >> 8 < (this.posX >> 8) + 48
                     && (player.posY >> 8) + 16 > this.posY >> 8 && player.posY >> 8 < (this.posY >> 8) + 16
                     && (player.state == 0 || player.state == 1)) {
                  player.setFrame(0, 1);
                  // Ids of zero or less are offset by 256. For example, -5 shows message 251.
                  if(this.counters[0] <= 0) {
                     game.showMessage(this.counters[0] + 256);
                  } else {
                     game.showMessage(this.counters[0]);
                  }
                  // Clearing flags[3] makes later update calls return early, so the message shows
                  // once.
                  this.flags[3] = false;
               }
               break;
            }
            if(player.posX >> 8 > this.posX >> 8 && (player.posY >> 8) + 16 > this.posY >> 8
                  && player.posY >> 8 < (this.posY >> 8) + 16 && (player.state == 0 || player.state == 1)) {
               player.setFrame(0, 1);
               if(this.counters[0] <= 0) {
                  game.showMessage(this.counters[0] + 256);
               } else {
                  game.showMessage(this.counters[0]);
               }
               this.flags[3] = false;
            }
            break;
         default:
            break;
         }
         break;
      }
      case 2:
         updateKind2();
         break;
      case 3:
         updateKind3();
         break;
      case 4:
         switch(this.state) {
         case 0:
            if(this.isReady()) {
               this.setFrame(1, 1);
            }
            break;
         case 1:
            if(this.isReady()) {
               this.setFrame(2, 1);
            }
            break;
         case 2:
            if(this.isReady()) {
               this.setFrame(3, 1);
            }
            break;
         case 3:
            if(this.isReady()) {
               this.setFrame(4, 1);
            }
            break;
         case 4:
            if(this.isReady()) {
               this.setState(5, 0, false);
            }
            break;
         default:
            break;
         }
         break;
      case 5:
         switch(this.state) {
         case 0:
            if(this.isReady()) {
               this.setFrame(1, 1);
            }
            break;
         case 1:
            if(this.isReady()) {
               this.setFrame(2, 1);
            }
            break;
         case 2:
            if(this.isReady()) {
               this.setFrame(3, 1);
               // The colour is 0xFF0000 in RGB.
               game.flash(16711680, 0, false, 10);
            }
            break;
         case 3:
            if(this.isReady()) {
               this.setFrame(4, 1);
               SpriteManager.startShake(3, 3, 3);
            }
            break;
         case 4:
            if(this.isReady()) {
               this.setState(0, 0, false);
               SpriteManager.sprites[this.index + 2].flags[3] = true;
               SpriteManager.sprites[this.index + 2].setFrame(0, 1);
               SpriteManager.sprites[this.index + 2].setFlipX(this.flags[0]);
               SpriteManager.sprites[this.index + 2].posX = this.posX;
               SpriteManager.sprites[this.index + 2].posY = this.posY;
               if(game.level == 96) {
                  game.showMessage(41);
               }
            }
            // This is checked even on the frame the animation finished, and then replaces state 0
            // frame 0 with frame 4.
            if(this.cooldown == 0 && this.mode != 3 && this.mode != 4 && this.mode != 5 && this.mode != 6) {
               this.setState(0, 4, false);
               SpriteManager.sprites[this.index + 2].flags[3] = true;
               SpriteManager.sprites[this.index + 2].setFrame(4, 1);
               SpriteManager.sprites[this.index + 2].setFlipX(this.flags[0]);
               SpriteManager.sprites[this.index + 2].posX = this.posX;
               SpriteManager.sprites[this.index + 2].posY = this.posY;
            }
            break;
         default:
            break;
         }
         break;
      case 6:
         updateByMode();
         break;
      case 7:
         updateState();
         break;
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
         updateKind8();
         break;
      case 14:
         updateKind14();
         break;
      case 15:
      case 36:
      case 44:
      case 46:
      case 47:
         updateKind15();
         break;
      case 16:
         updateKind16();
         break;
      case 17:
         updateKind17();
         break;
      case 18:
         updateKind18();
         break;
      case 19:
         updateKind19();
         break;
      case 20:
         updateKind20();
         break;
      case 21:
         updateKind21();
         break;
      case 22:
         updateKind22();
         break;
      case 23:
         updateStateB();
         break;
      case 24:
         updateKind24();
         break;
      case 25:
         updateKind25();
         break;
      case 35:
         updateSequence();
         break;
      case 38:
         updateKind38();
         break;
      case 39: {
         Actor player;
         // player is assigned inside the condition, and the touch fires only in player state 0.
         if((player = SpriteManager.sprites[0]).state == 0 && isInvulnerable(false) && canBumpPlayer() && (player.kind == 6 || player.kind == 0)) {
            game.onTouchTrigger();
            game.eventTimer = 0;
         }
         break;
      }
      case 40:
         updateKind40();
         break;
      case 41:
         updateKind41();
         break;
      case 42:
         updateKind42();
         break;
      case 43:
         updateKind43();
         break;
      case 45:
         updateKind45();
         break;
      case 48:
         if(isReady()) {
            setState(15, 0, false);
            // The first visit shows 263 and releases input. After that, 236 is shown instead.
            if(game.level == 91 && game.lastMessage < 263) {
               game.showMessage(263);
               game.inputLocked = false;
               break;
            }
            if(game.level == 91 && game.lastMessage >= 263) {
               game.showMessage(236);
            }
         }
         break;
      default:
         break;
      }
      return true;
   }
}
