package gamePackage;

public class Actor {
	private SpriteFrame owner;
	public boolean[] flags;
	public int posX;
	public int posY;
	public int state = 1;
	public int kind;
	public int index;
	public int mode;
	public int[] counters;

	private boolean dirty;
	private boolean blocked;
	private boolean active;
	private boolean flying;
	private boolean attackFlag;
	private boolean active3;
	private boolean dead2;
	private int countdown;
	private int cooldown;
	private int cooldown2;
	public int health;
	public int speed = 44;
	private int attackRange;
	private int attackPower;
	private int lastState;
	private int lastDirX;
	private int bumpCount;
	private int idleCount;
	private int burst;
	private int cooldown4;
	private int cooldown5;

	/**
	 * This is the per-frame behaviour for ground enemies. The player at slot 0 must exist.
	 * closeRange and farRange depend on kind and stay 0 for unlisted kinds.
	 */
	private void think() {
		Actor player = SpriteManager.sprites[0];

		// Touching the player while the player's state is at most 19 makes the player attack this
		// actor's index.
		if (player.collidesWith(this) && (player.state == 0 || player.state <= 19)) {
			player.attack(this.index);
		}

		int closeRange = 0;
		int farRange = 0;
		switch (this.kind) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 36:
				closeRange = 60;
				farRange = 100;
				break;
			case 15:
				closeRange = 120;
				farRange = 160;
				break;
			case 20:
			case 44:
			case 46:
				closeRange = 30;
				farRange = 100;
				break;
			case 25:
			case 47:
				closeRange = 72;
				farRange = 60;
				break;
			default:
				break;
		}
		// counters[0] at 99 bypasses the normal state machine. Only useSkill runs, twice while in
		// state 3.
		if (this.counters[0] == 99) {
			this.useSkill(player);
			switch (this.state) {
				case 3:
					this.useSkill(player);
					if (this.active3) {
						this.setFrame(0, 1);
					}
					break;
				default:
					break;
			}
			return;
		}
		// While Game.flashing is set, the work happens in the first 5 of every 10 frames. The
		// flash ends after counters[2] passes 10.
		if (Game.flashing && Game.frameCounter / 5 % 2 == 0) {
			this.addTask(0);
			++this.counters[2];
			if (this.counters[2] > 10) {
				this.counters[2] = 0;
				Game.flashing = false;
			}
		}
		// Each case keeps its actor in the state it handles, or moves it on via setFrame or
		// setState. A return skips nothing after the switch, because the switch ends the method. A
		// break out of an inner branch likewise just ends this frame's update.
		switch (this.state) {
			case 0:
				// While dirty, the actor only uses skills. It clears after bumpCount exceeds 50,
				// which is about 51 frames.
				if (this.dirty) {
					this.useSkill(player);
					++this.bumpCount;
					if (this.bumpCount > 50) {
						this.bumpCount = 0;
						this.dirty = false;
					}
					return;
				}
				this.bumpPlayer();
				if (player.kind != 22 && player.kind != 24) {
					if (!Game.cutscene && Game.heroAction != 92) {
						if (this.isNearPlayer()) {
							++this.bumpCount;
							if (!this.useSkill(player) && this.active3) {
								if (this.isWithinRange(closeRange, 10) && player.state != 24) {
									int waitFrames = 15;
									// Kind 15 waits 30 frames between close attacks instead of 15.
									if (this.kind == 15) {
										waitFrames = 30;
									}
									if (this.bumpCount > waitFrames) {
										// Java's % keeps the sign of the dividend, so nextInt() %
										// 10 falls in -9..9. "<= 3" holds for 13 of those 19
										// values, not 4 of 10.
										if ((Game.random.nextInt() % 10) <= 3)
											this.setFrame(2, 1);
										else
											this.setFrame(0, 1);
										this.bumpCount = 0;
										return;
									}
									break;
								}
								// farRange is in pixels, and << 8 turns it into the 8-bit
								// fixed-point units of posX. For example, 100 px becomes 25600.
								if (this.isNearX(farRange << 8) && this.isNearY(0) && player.state != 24
										&& !this.isFacingPlayer(player)) {
									// The actor turns to face the player when the player is within
									// the far band on the same row.
									this.setFlipX(!this.flags[0]);
									return;
								}
								++this.idleCount;
								if (this.idleCount > 6) {
									this.setFrame(1, 1);
									this.idleCount = 0;
									this.resetAttackTimer();
									return;
								}
							}
						}
						break;
					}
					this.useSkill(player);
					return;
				}
				if (this.useSkill(player))
					return;
				break;
			case 1:
				this.bumpPlayer();
				if (this.isNearPlayer() && !this.useSkill(player)) {
					if (this.isWithinRange(closeRange, 0) && player.state != 24) {
						this.setFrame(0, 1);
						return;
					}
					// farRange << 8 converts pixels to posX units, so kind 15's 160 px becomes
					// 40960.
					if (this.isNearX(farRange << 8) && this.isNearY(0) && player.state != 24) {
						++this.idleCount;
						if (this.idleCount > 15) {
							// nextInt() % 10 spans -9..9, so this branch is taken more often than
							// four times in ten.
							if ((Game.random.nextInt() % 10) <= 3)
								this.setFrame(2, 1);
							this.idleCount = 0;
						}
						if (this.isFacingPlayer(player)) {
							break;
						}
						this.setFlipX(!this.flags[0]);
						return;
					}
					// The actor turns round and resets its frame when it is blocked, when the
					// attack timer runs out, or when it leaves its patrol area.
					if (this.canStep(this.flags[0]) || this.tickAttackTimer() || this.isOutsidePatrol()) {
						this.setFlipX(!this.flags[0]);
						this.setFrame(0, 1);
						return;
					}
				}
				break;
			case 2:
				this.bumpPlayer();
				this.useSkill(player);
				if (this.active3) {
					this.setFrame(0, 1);
					if (this.kind == 36 || this.kind == 46) {
						this.setFrame(5, 1);
					}
					if (this.kind == 44) {
						this.setState(45, 0, false);
						return;
					}
				}
				break;
			case 3:
				this.useSkill(player);
				if (this.active3) {
					this.setFrame(0, 1);
					return;
				}
				break;
			case 4:
				if (this.active3 && this.kind != 15 && this.kind != 47) {
					this.setFrame(6, 1);
					return;
				}
				break;
			case 5:
				if (this.kind == 47) {
					if (this.active3)
						this.setFrame(6, 1);
					return;
				}
				this.bumpPlayer();
				this.useSkill(player);
				if (this.active3) {
					this.setFrame(0, 1);
					return;
				}
				break;
			case 6:
				// States 6 to 9 mirror states 0 to 4 using frames 6 to 8 and only apply to kind
				// 47.
				if (this.kind != 47)
					return;
				if (this.dirty) {
					this.useSkill(player);
					++this.bumpCount;
					if (this.bumpCount > 50) {
						this.bumpCount = 0;
						this.dirty = false;
					}
					return;
				}
				this.bumpPlayer();
				if (player.kind != 22 && player.kind != 24) {
					if (this.isNearPlayer()) {
						++this.bumpCount;
						if (!this.useSkill(player) && this.active3) {
							if (this.isWithinRange(closeRange, 10) && player.state != 24) {
								if (this.bumpCount > 30) {
									// nextInt() % 10 can be negative here too, which widens the
									// share taken by "<= 3".
									if ((Game.random.nextInt() % 10) <= 3)
										this.setFrame(8, 1);
									else
										this.setFrame(6, 1);
									this.bumpCount = 0;
									return;
								}
								break;
							}
							if (this.isNearX(farRange << 8) && this.isNearY(0) && player.state != 24
									&& !this.isFacingPlayer(player)) {
								this.setFlipX(!this.flags[0]);
								return;
							}
							++this.idleCount;
							if (this.idleCount > 6) {
								this.setFrame(7, 1);
								this.idleCount = 0;
								this.resetAttackTimer();
								return;
							}
						}
					}
					break;
				}
				if (this.useSkill(player))
					return;
				break;
			case 7:
				this.bumpPlayer();
				if (this.isNearPlayer() && !this.useSkill(player)) {
					if (this.isWithinRange(closeRange, 0) && player.state != 24) {
						this.setFrame(6, 1);
						return;
					}
					if (this.isNearX(farRange << 8) && this.isNearY(0) && player.state != 24) {
						++this.idleCount;
						if (this.idleCount > 30) {
							// The same signed-remainder range applies, so frame 8 is chosen more
							// often than the digits alone suggest.
							if ((Game.random.nextInt() % 10) <= 3)
								this.setFrame(8, 1);
							this.idleCount = 0;
						}
						if (this.isFacingPlayer(player)) {
							break;
						}
						this.setFlipX(!this.flags[0]);
						return;
					}
					if (this.canStep(this.flags[0]) || this.tickAttackTimer() || this.isOutsidePatrol()) {
						this.setFlipX(!this.flags[0]);
						this.setFrame(6, 1);
						return;
					}
				}
				break;
			case 8:
				this.useSkill(player);
				if (this.active3) {
					this.setFrame(6, 1);
					return;
				}
				break;
			case 9:
				if (this.active3 && this.kind != 15 && this.kind != 47) {
					this.setFrame(6, 1);
				}
				break;
			default:
				break;
		}
	}

	private void updateStateB() {
		// lastState is captured before the switch, so the companion's frame is only re-set on a
		// real state change this frame.
		this.lastState = this.state;
		switch (this.state) {
			case 0:
				if (this.active3)
					this.setFrame(9, 1);
				break;
			case 2:
				if (this.active3) {
					this.setState(0, 0, false);
					// The sprite at index + 1 is driven from here. This requires at least two
					// sprites after this one.
					SpriteManager.sprites[this.index + 1].setState(14, 0, false);
				}
				break;
			case 3:
				if (this.active3)
					this.setFrame(7, 1);
				break;
			case 7:
				// With periods[3] non-negative, the divisor is 1..10. For example, 23 gives 4, so
				// the timer drops every 4th frame. A periods[3] whose remainder is -1 would give a
				// zero divisor.
				if (Game.frameCounter % (Game.periods[3] % 10 + 1) == 0)
					--Game.timers[3];
				if (this.isTypeNine())
					this.setState(2, 8, false);
				if (this.mode != 3 && this.mode != 4 && this.mode != 5 && this.mode != 6) {
					if (!this.isMarked(true) && Game.timers[3] > 0)
						break;
					this.setState(0, 11, false);
					break;
				}
				this.setFrame(8, 1);
				break;
			case 8:
				if (this.active3) {
					if (Game.heroAction == 96) {
						Game.showMessage(40);
						this.setState(0, 0, false);
						break;
					}
					this.setState(0, 0, false);
					Game.hitPending = false;
				}
				break;
			case 9:
				if (this.isInvulnerable(true)) {
					this.setState(2, 7, false);
					break;
				}
				if (this.active3)
					this.setFrame(12, 1);
				break;
			case 10:
				if (this.active3)
					this.setState(0, 0, false);
				break;
			case 11:
				if (this.mode != 4 && this.mode != 3 && this.mode != 5 && this.mode != 6 && this.mode != 0)
					this.setState(0, 3, false);
				if (this.lastDirX != 3
						&& ((Game.tileAt((this.posX >> 8) / 16, (this.posY >> 8) / 16 - 4) != 3
								&& Game.tileAt((this.posX >> 8) / 16, (this.posY >> 8) / 16 - 3) != 3)
								|| Game.heroAction != 18)) {
					if (this.active3) {
						if (Game.heroAction == 96) {
							Game.showMessage(39);
							this.setState(0, 0, false);
							break;
						}
						this.setState(0, 0, false);
					}
				}
				break;
			case 12:
				if (this.isInvulnerable(true)) {
					this.setState(2, 7, false);
					break;
				}
				if (this.mode == 3 || this.mode == 4 || this.mode == 5 || this.mode == 6)
					this.setFrame(10, 1);
				break;
			case 13:
				if (this.active3)
					this.setState(0, 0, false);
				break;
			case 14:
				if (this.active3)
					this.setFrame(16, 1);
				break;
			case 15:
				if (this.active3)
					this.setState(0, 0, false);
				break;
			case 16:
				if (this.mode == 3 || this.mode == 4 || this.mode == 5 || this.mode == 6)
					this.setFrame(17, 1);
				break;
			case 17:
				if (this.active3) {
					if (Game.timers[1] <= 0) {
						// Running out of timers[1] at the end of state 17 resets the level instead
						// of looping the frame.
						Game.resetLevel();
						break;
					}
					this.setFrame(15, 1);
				}
				break;
			default:
				break;
		}
		// keep the companion sprite in step with this one
		if (this.lastState != this.state) {
			// The companion sits two slots after this actor in SpriteManager.sprites, so index + 2
			// must be in bounds.
			SpriteManager.sprites[this.index + 2].setFrame(this.state, 1);
		}
		// The companion's position and facing are copied after the switch, so it picks up any posX
		// snap or flip made above.
		SpriteManager.sprites[this.index + 2].posX = this.posX;
		SpriteManager.sprites[this.index + 2].posY = this.posY;
		SpriteManager.sprites[this.index + 2].flags[0] = this.flags[0];
	}

	private void updateStateC() {
		Actor player = SpriteManager.sprites[0];
		// lastState is taken before any transition so the sync below can detect a change.
		this.lastState = this.state;
		switch (this.state) {
			case 0:
				if (this.isStunned(true)) {
					if (!this.flags[0]) {
						this.setFrame(2, 1);
						// bumpCount records which side started the knock. States 2 and 3 later
						// read the values 1 and 4 to decide the turn.
						this.bumpCount = 1;
						break;
					}
					this.setFrame(2, 1);
					this.bumpCount = 3;
					break;
				}
				if (this.isBurning(true)) {
					if (!this.flags[0]) {
						this.setFrame(2, 1);
						this.bumpCount = 0;
						break;
					}
					this.setFrame(2, 1);
					this.bumpCount = 4;
					break;
				}
				if (this.isFrozen(false) && this.mode == 4) {
					this.setState(0, 3, false);
					this.cooldown4 = 4;
				}
				if (this.active3) {
					this.setFrame(19, 1);
					if (Game.heroAction == 96) {
						Game.cutsceneActive = true;
						Game.cutsceneId = 9;
					}
				}
				break;
			case 1:
				if (this.active3) {
					this.setState(0, 0, false);
				}
				break;
			case 2:
			case 4:
				if (this.active3) {
					if (this.mode == 4 || this.mode == 3 || this.mode == 5 || this.mode == 6)
						this.burst = 1;
					this.setFrame(this.state + 1, 1);
					if (this.state == 3) {
						if (this.bumpCount == 1) {
							if (!this.flags[0]) {
								this.setFlipX(true);
								// Reversing speed goes with every flip so that movement stays in
								// line with facing.
								this.speed = -this.speed;
							}
							break;
						}
						if (this.bumpCount == 4 && this.flags[0]) {
							this.setFlipX(false);
							this.speed = -this.speed;
						}
					}
				}
				break;
			case 3:
			case 5:
				if (this.countdown == 0 && this.mode != 4 && this.mode != 3 && this.mode != 5 && this.mode != 6
						&& !hasActiveType9Sprite()) {
					if (this.burst != 0) {
						// snap the position to the tile grid
						if (this.bumpCount == 1) {
							this.setFrame(8, 1);
							this.setFlipX(false);
							this.speed = -this.speed;
							// This snaps posX to a 16-pixel tile edge, and while not flipped it
							// moves one tile further. For example, posX 12800 is 50 px, which is
							// tile 3; unflipped gives tile 4, then 64 px and 16384 in fixed point.
							this.posX = ((this.posX >> 8) / 16 + (this.flags[0] ? 0 : 1)) << 4 << 8;
						} else if (this.bumpCount == 4) {
							this.setFrame(8, 1);
							this.setFlipX(true);
							this.speed = -this.speed;
							this.posX = ((this.posX >> 8) / 16 + (this.flags[0] ? 0 : 1)) << 4 << 8;
						} else if (this.state == 5) {
							this.setFrame(8, 1);
							// This uses the same snap as above, with no flip or speed change,
							// because state 5 keeps its heading.
							this.posX = ((this.posX >> 8) / 16 + (this.flags[0] ? 0 : 1)) << 4 << 8;
						} else {
							this.setState(0, 3, false);
						}
						this.burst = 0;
						break;
					}
					this.burst = 0;
					this.setState(0, 3, false);
					break;
				}
				if (!isConfused(true) && this.lastDirX != 3
						&& ((Game.tileAt((this.posX >> 8) / 16, (this.posY >> 8) / 16 - 4) != 3
								&& Game.tileAt((this.posX >> 8) / 16, (this.posY >> 8) / 16 - 3) != 3)
								|| Game.heroAction != 18)) {
					this.setFrame(19, 1);
					if (this.bumpCount == 1) {
						this.setFlipX(false);
						this.speed = -this.speed;
					}
					if (this.bumpCount == 4) {
						this.setFlipX(true);
						this.speed = -this.speed;
					}
					break;
				}
				++this.idleCount;
				break;
			case 7:
				if (this.mode != 3 && this.mode != 4 && this.mode != 5 && this.mode != 6) {
					break;
				}
				SpriteManager.startShake(3, 3, 3);
				this.setState(0, 12, false);
				// hitPending is cleared here and in states 8 and 9 once the hit animation has been
				// handled.
				Game.hitPending = false;
				break;
			case 8:
				if (this.active3) {
					this.setFrame(24, 1);
				}
				break;
			case 9:
				if (this.active3) {
					this.setState(0, 0, false);
					Game.hitPending = false;
				}
				break;
			case 10:
				if (this.active3) {
					this.setFrame(25, 1);
				}
				break;
			case 11:
				if (this.isTypeNine()) {
					this.setState(2, 8, false);
					break;
				}
				if (!isSlowed(false)) {
					this.setFrame(25, 1);
				}
				break;
			case 14:
				if (isInvulnerable(true) && Game.sceneId != 94 && SpriteManager.sprites[this.index + 1].kind == 1) {
					this.setFrame(27, 1);
					break;
				}
				if (isConfused(true)) {
					// After more than two confused ticks, the actor is reset to state 16.
					if (++this.bumpCount > 2) {
						this.resetState(16, 44);
						this.idleCount = 0;
					}
					break;
				}
				if (isConfused(false)) {
					this.setFlipX(isStunned(true));
					this.setFrame(this.state, 1);
					this.idleCount = 0;
					break;
				}
				if (isFrozen(true)) {
					this.setFrame(31, 1);
					break;
				}
				if (isSlowed(false)) {
					this.setFrame(30, 1);
				}
				break;
			case 16:
				if (!isConfused(true)) {
					this.setFrame(14, 1);
				}
				break;
			case 19:
				if (Game.heroAction == 96) {
					if (isMarked(true)) {
						Game.cutsceneActive = false;
						this.setState(3, 2, false);
					}
					break;
				}
				if (isMarked(true)) {
					return;
				}
				if (isInvulnerable(true)) {
					this.setFrame(1, 1);
					return;
				}
				if (isStunned(true)) {
					if (!this.flags[0]) {
						this.setFrame(2, 1);
						this.bumpCount = 1;
						break;
					}
					this.setFrame(2, 1);
					this.bumpCount = 3;
					break;
				}
				if (isBurning(true)) {
					if (!this.flags[0]) {
						this.setFrame(2, 1);
						this.bumpCount = 0;
						break;
					}
					this.setFrame(2, 1);
					this.bumpCount = 4;
					break;
				}
				if (!isFrozen(true)) {
					this.setFrame(20, 1);
				}
				if (isFrozen(false) && this.mode == 4) {
					this.setState(0, 3, false);
					this.cooldown4 = 4;
				}
				if (this.mode != 4 && this.mode != 3 && this.mode != 5 && this.mode != 6 && this.mode != 0
						&& this.countdown == 0) {
					this.setFrame(3, 1);
				}
				break;
			case 20:
				if (isFrozen(false) && this.mode == 4) {
					this.setState(0, 3, false);
					this.cooldown4 = 4;
				}
				if (this.active3) {
					this.setFrame(19, 1);
					this.setState(0, 0, false);
				}
				break;
			case 21:
				if (this.active3) {
					this.setFrame(7, 1);
				}
				break;
			case 23:
				if (this.active3) {
					this.setFlipX(!this.flags[0]);
					this.setState(0, 14, false);
				}
				break;
			case 24:
				if (isSlowed(true)) {
					this.setFrame(9, 1);
					this.mode = 3;
				}
				break;
			case 25:
				if (isSlowed(false)) {
					this.setFrame(11, 1);
				}
				if (isFrozen(true)) {
					this.setFrame(26, 1);
				}
				if (isStunned(true) && !this.flags[0]) {
					this.setFrame(23, 1);
				}
				if (isBurning(true) && this.flags[0]) {
					this.setFrame(23, 1);
				}
				break;
			case 26:
				if (!isFrozen(true)) {
					this.setFrame(25, 1);
				}
				// This checks the tiles directly left and right of the actor's tile. If neither is
				// type 3, it leaves state 26.
				if (Game.tileAt((this.posX >> 8) / 16 + 1, (this.posY >> 8) / 16) != 3
						&& Game.tileAt((this.posX >> 8) / 16 - 1, (this.posY >> 8) / 16) != 3) {
					this.setState(0, 4, false);
				}
				break;
			case 27:
				if (this.active3) {
					this.setFrame(14, 1);
					// The neighbour at index + 1 is re-stated and turned to match the player's
					// facing, not this actor's.
					SpriteManager.sprites[this.index + 1].setState(2, 29, false);
					SpriteManager.sprites[this.index + 1].setFlipX(player.flags[0]);
				}
				break;
			case 29:
				// The view is treated as 240 px wide from camX. The actor leaves state 29 once it
				// is more than 30 px past the edge it is heading toward.
				if (((this.posX >> 8) - 30 > SpriteManager.camX + 240 && !this.flags[0])
						|| ((this.posX >> 8) < SpriteManager.camX - 30 && this.flags[0])
						|| this.attackRange == 3 || this.attackPower == 3) {
					this.setState(1, 8, false);
				}
				break;
			case 30:
				if (!isSlowed(false)) {
					this.setFrame(14, 1);
				}
				break;
			case 31:
				if (!isFrozen(true)) {
					this.setFrame(14, 1);
				}
				break;
			default:
				break;
		}
		// keep the companion sprite in step with this one
		if (this.lastState != this.state) {
			SpriteManager.sprites[this.index + 2].setFrame(this.state, 1);
		}
		SpriteManager.sprites[this.index + 2].posX = this.posX;
		SpriteManager.sprites[this.index + 2].posY = this.posY;
		SpriteManager.sprites[this.index + 2].flags[0] = this.flags[0];
	}

	private void restoreFromPrevious() {
		// This is the reverse of the companion link: the sprite two slots earlier is copied into
		// this one, so index must be at least 2.
		this.posX = SpriteManager.sprites[this.index - 2].posX;
		this.posY = SpriteManager.sprites[this.index - 2].posY;
		this.state = SpriteManager.sprites[this.index - 2].state;
		this.flags[0] = SpriteManager.sprites[this.index - 2].flags[0];
	}
}
