package gamePackage;

public class Actor {

	private SpriteFrame owner;
	public boolean[] flags;
	public int posX;
	public int posY;
	public int health;
	public int state = 1;
	public int kind;
	public int[] counters;
	private int bumpCount;
	private boolean active3;
	private int delay;
	public int speed = 44;
	public int verticalSpeed = -34;
	public int timer;
	public boolean active2 = false;
	private int idleCount;
	public int index;
	private boolean blocked;
	private int[] params;
	private int lastState;
	public int mode;

	private boolean isReady() {
		return active3;
	}

	private void resetState(int nextState, int offset) {
		int keys;
		// face according to the held direction keys
		if (((keys = Game.keyState) & 0x1010) != 0) {
			this.flags[0] = true;
			this.speed = -44;
		} else if ((keys & 0x2040) != 0) {
			this.speed = 44;
			this.flags[0] = false;
		}
		this.bumpCount = 0;
		setFrame(nextState, 1);
	}

	private void updateWalk() {
		boolean bool;
		Actor player = SpriteManager.sprites[0];
		if ((bool = player.collidesWith(this))) {
			// The state == 0 test is already covered by state <= 19; together they allow an attack
			// for any state up to 19, including negatives.
			if (player.state == 0 || player.state <= 19) {
				player.attack(this.index);
			}
		}
		if (this.state == 0) {
			Actor actor2;
			if ((actor2 = this).active3) {
				setState(44, 0, false);
			}
		}
		useSkill(player);
		bumpPlayer();
	}

	private void updateMenu() {
		Actor playerActor = SpriteManager.sprites[0];
		switch (this.state) {
		case 0:
			// counters[0] of 99 keeps this actor inert in state 0.
			if (this.counters[0] == 99) {
				return;
			}
			if (canBumpPlayer()) {
				setFrame(1, 1);
			}
			break;
		case 1:
			if (!canBumpPlayer()) {
				setFrame(0, 1);
				Game.promptType = 1;
				Game.promptActive = false;
			} else {
				if (playerActor.state == 0) {
					Game.promptType = 1;
					Game.promptActive = true;
				} else {
					Game.promptType = 1;
					Game.promptActive = false;
				}
				if (isStunned(true)) {
					if (playerActor.state == 0) {
						Game.pendingAction = true;
						// destination encoded from both counters
						Game.warpTarget = counters[0];
						// Warp target packs two counters: counters[0] plus the last decimal digit
						// of counters[1] times 100, e.g. counters[0]=7, counters[1]=23 gives 7 +
						// 3*100 = 307.
						Game.warpTarget += counters[1] % 10 * 100;
						SpriteManager.sprites[2].flags[3] = false;
						SpriteManager.sprites[0].posX = this.posX;
						SpriteManager.sprites[0].posY = this.posY;
					}
					if (playerActor.kind == 0 && playerActor.state == 0) {
						if (SpriteManager.sprites[0].flags[0]) {
							playerActor.setFlipX(false);
							playerActor.setState(23, 20, false);
						} else {
							playerActor.setState(23, 3, false);
						}
					}
					if (playerActor.kind == 6 && playerActor.state == 0) {
						if (SpriteManager.sprites[0].flags[0]) {
							playerActor.setFlipX(false);
							playerActor.setState(23, 19, false);
						} else {
							playerActor.setState(23, 0, false);
						}
					}
				}
			}
			break;
		}
	}

	private void updateSpawn() {
		Actor player = SpriteManager.sprites[0];
		// The kind 6 and kind 0 branches do the same thing; any other player kind triggers
		// nothing.
		if (player.state == 0 && isInvulnerable(false) && canBumpPlayer()) {
			if (player.kind == 6) {
				Game.setMenuPage(0);
				Game.closeMenu();
				Game.gameState = 82;
			} else if (player.kind == 0) {
				Game.setMenuPage(0);
				Game.closeMenu();
				Game.gameState = 82;
			}
		}
	}

	private void tryStartEvent() {
		Actor player = SpriteManager.sprites[0];
		if (player.state == 0 && isInvulnerable(false) && canBumpPlayer()) {
			if (player.kind == 6) {
				Game.openMenu();
				Game.actionFlag = 1;
			} else if (player.kind == 0) {
				Game.openMenu();
				Game.actionFlag = 1;
			}
		}
	}

	private void updateAttack() {
		switch (this.state) {
		case 1:
			if (this.active3) {
				setFrame(2, 1);
			}
			break;
		case 2:
			if (this.mode == 3 || this.mode == 4 || this.mode == 5
					|| this.mode == 6)
				setFrame(3, 1);
			break;
		case 3:
			if (this.active3) {
				if (Game.stepIndex == 15) {
					Game.playSound(12);
					Game.stepIndex = 16;
				} else if (Game.stepIndex == 16) {
					// waitStart of 0 means no wait is running; the reveal happens only after more
					// than 40 frames have passed since it was set.
					if (Game.frameCount - Game.waitStart > 40
							&& Game.waitStart != 0) {
						Game.waitStart = 0;
						// Stage 79 reveals sprite slot 6 rather than slot 3.
						if (Game.currentStage == 79) {
							SpriteManager.sprites[6].flags[3] = false;
						} else {
							SpriteManager.sprites[3].flags[3] = false;
						}
						SpriteManager.sprites[8].flags[3] = false;
						Game.playSound(15);
					}
				}
				// Once timers[1] reaches zero or below, the player is reset on every frame this
				// state stays ready.
				if (Game.timers[1] <= 0) {
					Game.resetPlayer();
				}
			}
			break;
		case 4:
			if (this.active3) {
				setState(6, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
			}
			break;
		}
	}

	private void updateMoving() {
		if (shouldExit(false)) {
			// Exiting hands over to the sprite two slots ahead, whose state is 26 + 3 *
			// levelSlots[0], e.g. levelSlots[0]=2 gives 32.
			setState(0, 4, false);
			SpriteManager.sprites[(this.index + 2)].setState(
					26 + Game.levelSlots[0] * 3, 4, false);
			SpriteManager.sprites[(this.index + 2)].flags[3] = true;
			SpriteManager.sprites[(this.index + 2)].posX = this.posX;
			SpriteManager.sprites[(this.index + 2)].posY = this.posY;

		} else {
			switch (this.state) {
			case 0:
			case 4:
				// In states 0 and 4, timers[3] drops once every 10 frames while cursorState[2] is
				// 34; the other states drop it every 2 frames, so this state drains five times
				// slower.
				if (Game.cursorState[2] == 34 && Game.frameCount % 10 == 0) {
					Game.timers[3] -= 1;
				}
				// Running out of timers[3], or cursorState[2] falling below 34, hands control to
				// the sprite two slots after this one and places it at this actor's position.
				if (Game.cursorState[2] < 34 || Game.timers[3] <= 0) {
					setState(0, 4, false);
					SpriteManager.sprites[(this.index + 2)].setState(
							26 + Game.levelSlots[0] * 3, 4, false);
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					SpriteManager.sprites[(this.index + 2)].posX = this.posX;
					SpriteManager.sprites[(this.index + 2)].posY = this.posY;
				}
				// bumpCount must pass 2, so it takes three consecutive isConfused(true) frames
				// before resetState fires; resetState sets bumpCount back to 0.
				if (isConfused(true) && ++this.bumpCount > 2) {
					// resetState ignores its offset argument; only nextState is used, and speed is
					// set to plus or minus 44 by the held keys.
					resetState(this.state + 1, 44);
					this.idleCount = 0;
					return;
				}
				if (isConfused(false)) {
					setFlipX(isSlowed(true));
					setFrame(this.state, 1);
					this.idleCount = 0;
					return;
				}
				if (isStunned(true)) {
					setFrame(this.state + 2, 1);
				}
				if (isFrozen(true)) {
					setFrame(this.state + 3, 1);
					return;
				}
				break;
			case 1:
			case 5:
				if (Game.cursorState[2] == 34 && Game.frameCount % 2 == 0) {
					Game.timers[3] -= 1;
				}
				if (Game.cursorState[2] < 34 || Game.timers[3] <= 0) {
					setState(0, 4, false);
					SpriteManager.sprites[(this.index + 2)].setState(
							26 + Game.levelSlots[0] * 3, 4, false);
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					SpriteManager.sprites[(this.index + 2)].posX = this.posX;
					SpriteManager.sprites[(this.index + 2)].posY = this.posY;
				}
				if (isStunned(false)) {
					// The compound assignment changes state before setFrame reads it, so setFrame
					// receives the new value, e.g. state 1 becomes 3.
					setFrame(this.state += 2, 1);
				} else if (isFrozen(true)) {
					setFrame(++this.state, 1);
				} else if (isConfused(true)) {
					this.idleCount += 1;
				} else {
					setFrame(--this.state, 1);
				}
				break;
			case 2:
			case 6:
				if (Game.cursorState[2] == 34 && Game.frameCount % 2 == 0) {
					Game.timers[3] -= 1;
				}
				if (Game.cursorState[2] < 34 || Game.timers[3] <= 0) {
					setState(0, 4, false);
					SpriteManager.sprites[(this.index + 2)].setState(
							26 + Game.levelSlots[0] * 3, 4, false);
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					SpriteManager.sprites[(this.index + 2)].posX = this.posX;
					SpriteManager.sprites[(this.index + 2)].posY = this.posY;
				}
				if (isFrozen(true)) {
					setFrame(++this.state, 1);
				} else if (!isStunned(false)) {
					// Moves back two states, e.g. 2 to 0 or 6 to 4, undoing the +2 step from
					// states 1 and 5.
					setFrame(this.state -= 2, 1);
				}
				break;
			case 3:
			case 7:
				if (Game.cursorState[2] == 34 && Game.frameCount % 2 == 0) {
					Game.timers[3] -= 1;
				}
				if (Game.cursorState[2] < 34 || Game.timers[3] <= 0) {
					setState(0, 4, false);
					SpriteManager.sprites[(this.index + 2)].setState(
							26 + Game.levelSlots[0] * 3, 4, false);
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					SpriteManager.sprites[(this.index + 2)].posX = this.posX;
					SpriteManager.sprites[(this.index + 2)].posY = this.posY;
				}
				if (isStunned(false)) {
					setFrame(--this.state, 1);
				} else if (!isFrozen(true)) {
					// Moves back three states, e.g. 3 to 0 or 7 to 4, returning to the base state
					// of the group.
					setFrame(this.state -= 3, 1);
				}
				break;
			}
		}
	}

	private void updateIdle() {
		Actor player = SpriteManager.sprites[0];
		player.collidesWith(this);
		switch (this.state) {
		case 0:
			if (this.active3) {
				setState(6, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setFrame(0, 1);
			}
			break;
		case 1:
			if (this.active3) {
				setState(0, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setFrame(0, 1);
				Game.sequenceDone = true;
			}
			break;
		}
	}

	private void updateSelect() {
		Actor actor = SpriteManager.sprites[0];
		actor.collidesWith(this);
		switch (this.state) {
		case 0:
			if (canBumpPlayer()) {
				setFrame(2, 1);
			}
			break;
		case 1:
			if (!canBumpPlayer()) {
				setFrame(3, 1);
				Game.itemSelected = false;
			}
			if (this.counters[1] == 0) {
				if (actor.state == 0 && isInvulnerable(false)
						&& Game.selectedMenu == 4) {
					if (!Game.usePending) {
						// Each item's costs sit in three blocks of 8 inside costs, one block per
						// resource: item i reads costs[i], costs[i+8] and costs[i+16].
						// selectedItem must stay within 0..7 for the lookups to hit the right
						// block.
						if (Game.resources[0] >= Game.costs[Game.selectedItem]
								&& Game.resources[1] >= Game.costs[Game.selectedItem + 8]
								&& Game.resources[2] >= Game.costs[Game.selectedItem + 16]) {
							// All three resources are checked before any is taken, so a failed
							// purchase leaves resources untouched.
							Game.resources[0] -= Game.costs[Game.selectedItem];
							Game.resources[1] -= Game.costs[Game.selectedItem + 8];
							Game.resources[2] -= Game.costs[Game.selectedItem + 16];
							Game.gameState = 2;
							Game.flagAttack = false;
							switch (Game.selectedItem) {
							case 0:
								Game.playerPos[1] = 40;
								Game.playerPos[2] = 495;
								Game.currentStage = 0;
								Game.playSound(177);
								break;
							case 1:
								Game.playSound(181);
								Game.playerPos[1] = 26;
								Game.playerPos[2] = 447;
								Game.currentStage = 10;
								break;
							case 2:
								Game.playerPos[1] = 36;
								Game.playerPos[2] = 271;
								Game.currentStage = 20;
								Game.playSound(185);
								break;
							case 3:
								Game.playSound(187);
								Game.playerPos[1] = 36;
								Game.playerPos[2] = 367;
								Game.currentStage = 40;
								break;
							case 4:
								Game.playSound(192);
								Game.playerPos[1] = 30;
								Game.playerPos[2] = 303;
								Game.currentStage = 50;
								break;
							case 5:
								Game.playerPos[1] = 25;
								Game.playerPos[2] = 447;
								Game.currentStage = 60;
								break;
							case 6:
								Game.playerPos[1] = 16;
								Game.playerPos[2] = 319;
								Game.currentStage = 70;
								break;
							case 7:
								// Item 7 moves the player to stage 88 if hasArmor is set or
								// flagBank[190] is 1; otherwise it plays sound 198 and sets
								// gameState to 7 instead.
								if (Game.hasArmor) {
									Game.playerPos[1] = 426;
									Game.playerPos[2] = 463;
									Game.setPlayerSkin(0);
									Game.currentStage = 88;
									break;
								} else if (Game.flagBank[190] == 1) {
									Game.playerPos[1] = 426;
									Game.playerPos[2] = 463;
									Game.setPlayerSkin(0);
									Game.currentStage = 88;
									break;
								}
								Game.playSound(198);
								Game.gameState = 7;
								break;
							default:
								break;
							}
						} else {
							Game.playSound(150);
						}
					} else {
						Game.usePending = false;
						Game.playSound(172);
						// This break leaves the enclosing state switch, skipping the rest of case
						// 1.
						break;
					}
				}
			} else if (this.counters[1] == 99) {
				if (actor.state == 0 && isInvulnerable(false)) {
					Game.openMenu();
				}
			} else if (this.counters[1] == 98) {
				if (actor.state == 0) {
					isInvulnerable(false);
				}
			}
			break;
		case 2:
			if (this.active3) {
				if (this.counters[1] == 0) {
					Game.itemSelected = true;
					Game.selectedItem = this.counters[0];
				}
				setFrame(1, 1);
			}
			break;
		case 3:
			if (this.active3) {
				setFrame(0, 1);
			}
			break;
		}
	}

	private void updateTurn() {
		switch (this.state) {
		case 0:
			if (this.active3) {
				setFrame(3, 1);
				if (SpriteManager.sprites[0].kind == 0) {
					SpriteManager.sprites[0].setState(22, 1, false);
				} else {
					SpriteManager.sprites[0].setState(22, 2, false);
				}
				// Places this actor a fixed 24832 units above the player in posY.
				this.posY = (SpriteManager.sprites[0].posY - 24832);
				SpriteManager.sprites[(this.index + 1)].flags[3] = false;
			}
			break;
		case 1:
			if (this.active3) {
				setState(6, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setState(
						8 + (Game.levelSlots[1] << 1), 0, false);
				// The successor sprite copies this actor's facing flag so the swap does not flip
				// direction.
				SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
				Game.transforming = false;
			}
			break;
		case 2:
			if (this.active3) {
				setState(0, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setState(26
						+ Game.levelSlots[0] * 3, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
				Game.transforming = false;
			}
			break;
		case 3:
			if (this.active3) {
				setState(1, 11, false);
			}
			break;
		}
	}

	private void updateDamage() {
		switch (this.state) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 19:
		case 20:
			if (this.active3) {
				if (!Game.pendingAction) {
					setFrame(6, 1);
					// Only the actor in slot 3 hides itself and clears the player's counters[0]
					// here.
					if (this.index == 3) {
						this.flags[3] = false;
						SpriteManager.sprites[0].counters[0] = 0;
					}
				} else {
					// A pending action is consumed once: it is cleared, the menu is opened, and
					// this actor is hidden instead of playing frame 6.
					Game.pendingAction = false;
					Game.menuOpen = true;
					this.flags[3] = false;
				}
			}
			break;
		case 6:
			if (this.active3) {
				// Stage 97 always goes to frame 10 regardless of lastState or resultCode.
				if (Game.currentStage == 97) {
					setFrame(10, 1);
				} else if (lastState == 14) {
					// lastState remembers which of states 11 or 14 led into state 6, and picks the
					// follow-up frame; it is cleared so later passes fall back to resultCode.
					setFrame(15, 1);
					lastState = 0;
				} else if (lastState == 11) {
					setFrame(18, 1);
					lastState = 0;
				} else if (Game.resultCode == 0) {
					setFrame(10, 1);
				} else if (Game.resultCode == 1) {
					setFrame(7, 1);
				}
			}
			break;
		case 7:
			if (this.active3) {
				setState(6, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setState(
						8 + (Game.levelSlots[1] << 1), 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
			}
			break;
		case 10:
			if (this.active3) {
				if (Game.currentStage == 97) {
					setState(0, 0, false);
					SpriteManager.sprites[(this.index + 2)].setState(26
							+ Game.levelSlots[0] * 3, 0, false);
					SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					Game.playSound(33);
				} else {
					setState(0, 0, false);
					SpriteManager.sprites[(this.index + 2)].setState(26
							+ Game.levelSlots[0] * 3, 0, false);
					SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				}
			}
			break;
		case 11:
		case 14:
			if (this.active3) {
				// Recorded before setFrame(6) so the state-6 handler can branch on it.
				this.lastState = this.state;
				if (!Game.pendingAction) {
					setFrame(6, 1);
					if (this.index == 3) {
						this.flags[3] = false;
						SpriteManager.sprites[0].counters[0] = 0;
					}
				} else {
					Game.pendingAction = false;
					Game.menuOpen = true;
					this.flags[3] = false;
				}
			}
			break;
		case 15:
			if (this.active3) {
				setState(6, 0, false);
				setFlipX(true);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setState(
						8 + (Game.levelSlots[1] << 1), 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
			}
			break;
		case 18:
			if (this.active3) {
				setFlipX(true);
				if (Game.currentStage == 97) {
					setState(0, 0, false);
					SpriteManager.sprites[(this.index + 2)].setState(26
							+ Game.levelSlots[0] * 3, 0, false);
					SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					Game.playSound(33);
				} else {
					setState(0, 0, false);
					SpriteManager.sprites[(this.index + 2)].setState(26
							+ Game.levelSlots[0] * 3, 0, false);
					SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				}
			}
			break;
		}
	}
}
