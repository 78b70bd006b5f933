/*
 * Runs every scene actor as a per-kind state machine. load fills an actor from a 19-byte level
 * record. update moves it through the tile map in sub-steps, then dispatches on kind to a handler
 * that reacts to keys, tile contacts, the player in SpriteManager.sprites[0] and the animationDone
 * flag. paint draws the frame, advances the animation and sets that flag. Positions and velocities
 * are fixed point, 256 units per pixel. setFrame loads a state's motion from the sheet and setKind
 * swaps the sheet, while kinds 0, 2, 3, 6 and 7 keep a companion sprite at index + 2 in step.
 * Handlers mostly coordinate through static fields of Game and SpriteManager.
 */
package gamePackage;

public class Actor {

    /**
     * Animation sheet for the current kind, taken from SpriteManager.sheets. It supplies frame
     * numbers, step durations, the 8-byte box records and the per-state motion table, so setKind
     * replaces it before setFrame reads it.
     */
    private SpriteFrame sheet;
    /**
     * flags[0] is the horizontal flip and serves as facing: Left sets it in resetState, and paint
     * mirrors the image while it is set. flags[1] negates the y motion in setFrame. flags[3] is
     * the active flag: update returns false at once while it is clear, and handlers toggle it on
     * other sprites to show or hide them.
     */
    public boolean[] flags;
    /**
     * Left, top, right and bottom pixel offsets of the body from the position. getBodyBox reads
     * them from the current frame and mirrors them while flags[0] is set, and every tile probe and
     * overlap test works from them.
     */
    private int[] bodyBox;
    /**
     * Horizontal position in fixed point; paint centres the image on its pixel value.
     */
    public int posX;
    /**
     * Vertical position in fixed point; paint puts the bottom row of the image on it, so it marks
     * the feet and the tile probes measure from it.
     */
    public int posY;
    /**
     * Velocities are added to the position in sub-steps during update, then the accelerations are
     * added to them. setFrame reloads all four from the state's motion entry.
     */
    public int velocityX;
    public int velocityY;
    /**
     * Sheet frame shown for the current animation step. A value of -1 hides the actor, and update
     * then returns false without moving it.
     */
    private int frameIndex;
    /**
     * Ticks spent on the current animation step, compared in paint with that step's duration. As a
     * byte it counts to 127 at most.
     */
    private byte animCounter;
    /**
     * Current state of the kind's state machine; it also selects the frame sequence and the motion
     * entry. It starts at 1, reset sets -1 and load sets it from the record.
     */
    public int state = 1;
    /**
     * Position within the state's frame sequence; paint wraps it back to 0 when it reaches
     * sheet.frameCounts[state].
     */
    private int animStep;
    /**
     * Selects the sheet and the handler update runs. setKind also writes it into
     * SpriteManager.spriteKinds for this slot.
     */
    public int kind;
    /**
     * Four values from the level record whose meaning depends on kind. counters[0] == 99 marks a
     * scripted actor in many handlers, kind 1 triggers keep a destination in all four, and on the
     * player counters[3] tallies kills toward stage goals.
     */
    public int[] counters;
    /**
     * Added to the velocities after each movement pass; landing clears accelY until the next
     * setFrame.
     */
    private int accelX;
    private int accelY;
    /**
     * General per-kind counter: ticks a key is held, finished loops, ticks waited, the kind 19
     * glide step, or the turn code of kind 2.
     */
    private int bumpCount;
    /**
     * Set by paint when the state's last step ends and cleared by setFrame, so a handler sees it
     * once per finished sequence before it switches state.
     */
    private boolean animationDone;
    /**
     * Loaded as an unsigned byte (0 to 255) unless hasStageHealth gives a stage-based value.
     * takeHit subtracts damage from it.
     */
    public int health;
    public int pinned;
    /**
     * Horizontal camera lead. Every setKind and load sets it to 44, with its sign following
     * facing.
     */
    public int cameraLeadX = 44;
    public int cameraLeadY = -34;
    /**
     * Attack box in the same offset order as bodyBox. collidesWith fills it on the other actor
     * from bytes 4 to 7 of the frame record, and a box whose left equals its right never hits.
     */
    private int[] attackBox;
    /**
     * Tile type the last downward probe found under the body. Type 3 blocks every direction, 4
     * blocks only downward motion, and 5 and 6 are slopes; handlers treat 3 to 6 as standing on
     * ground. update sets it to -1 before a move, so -1 means no downward probe recorded a tile.
     */
    public int tileBelow;
    /**
     * Queued follow-up attack: set by a fire press during an attack state and consumed when the
     * animation ends to advance to the next state.
     */
    private boolean chainAttack = false;
    /**
     * Per-kind counter of idle or walking ticks; reset sets it to -1.
     */
    private int idleCount;
    /**
     * This actor's slot in SpriteManager.sprites. load derives it from the record offset, and
     * handlers reach related actors at fixed offsets from it, mostly index + 2.
     */
    public int index;
    /**
     * Multi-use timer: the regeneration count in idle states, the charge level in kind 7 states 9
     * to 11, and a blink counter in the tutorial. For the airborne player, a value of 10 or 11
     * latches a push.
     */
    private int ticks;
    private int cooldown;
    /**
     * Countdown for a second Down on a tile 4; it drops by one every idle tick and can go below
     * zero.
     */
    private int downTapTimer;
    /**
     * Game.stage / 10 taken in load, for example 3 for stage 34; takeHit uses it for experience
     * and quest checks.
     */
    private int stageGroup;
    private boolean numbersShowing;
    /**
     * Eight damage-number slots of four ints: value, x pixel, y pixel and how far it has risen. A
     * zero value marks a free slot.
     */
    private int[] damageNumbers;
    private boolean criticalNumbers;
    private boolean dropsShowing;
    /**
     * Eight drop slots of seven ints. Entry 0 is the lifetime (10 while live, 0 when free), 1 and
     * 2 the pixel start, 3 the age, 5 the tier and 6 the spread seed.
     */
    private int[] drops;
    private String[] labels;
    /**
     * Tile type beside the body on the right from the last probe. tileLeft and tileAbove work the
     * same way; update resets all three to -1 before a move.
     */
    private int tileRight;
    /**
     * Set when a kind 7 attacker in state 7 lands a hit. While it is set, the kind 15 handlers
     * only take hits until bumpCount passes 50, and paint draws the orbit.
     */
    private boolean stunned;
    /**
     * Ticks during which hurtBy and takeHit ignore hits. update lowers it by one on every tick the
     * actor is active and on screen.
     */
    private int hitCooldown;
    /**
     * Patrol turn timer: tickAttackTimer counts this up to attackInterval, a random 20 to 100
     * chosen by resetAttackTimer.
     */
    private int attackCounter;
    private int attackInterval;
    private int tileAbove;
    /**
     * Patrol bounds in fixed point, read from the record. When both are positive, update stops
     * outward movement past them and isOutsidePatrol turns the actor there; both zero disables
     * them. Kind 20 compares them with posY instead.
     */
    private int patrolMin;
    private int patrolMax;
    private int tileLeft;
    /**
     * Number of vertical probes to skip so the actor falls through tile 4. A Down input sets it to
     * 4, and each checkVerticalTile call lowers it by one.
     */
    private int dropThroughTicks;
    /**
     * Used as a flag by kind 2: it is 1 when an edge move ended on ground, and it is read when
     * states 3 and 5 find no ground.
     */
    private int wasGrounded;
    /**
     * Target pixel position of the kind 19 glide, set through setHome.
     */
    private int homeX;
    private int homeY;
    /**
     * Eight x and y pixel offsets for the three markers that circle a stunned actor in drawOrbit;
     * they span about 31 px across and 10 px down.
     */
    private int[] orbitX;
    private int[] orbitY;
    /**
     * Hit spark type and pixel position, drawn by paint while sparkShowing is set.
     */
    private int[] spark;
    private boolean sparkShowing;
    private int sparkTick;
    /**
     * Which of kind 23 states 11 or 14 last led into state 6; it is set back to 0 once used.
     */
    private int lastState;
    /**
     * State at the start of the tick. The sync code compares it with the final state so the
     * companion only gets setFrame on a real change.
     */
    private int prevState;
    /**
     * On the player, the index of the kind 20 or 21 actor it rests on. Zero means none, which
     * works because the player itself is slot 0.
     */
    private int standingOn;
    /**
     * Kind 19 glide step in pixels. It persists between ticks, so when step is 0 the last chosen
     * step is reused.
     */
    private int stepX;
    /**
     * Set by a kind 19 defeat in takeHit; paint then counts defeatTicks up once per unfrozen
     * frame.
     */
    private boolean defeated;
    private int defeatTicks;


    /**
     * Allocates the arrays once; reset and load reuse them. Every loop over them assumes these
     * lengths: 32 ints for numbers, 56 for drops, and four entries for the flags, boxes and
     * counters.
     */
    public Actor() {
        damageNumbers = new int[8 << 2];
        drops = new int[8 * 7];
        labels = new String[]{"\u673a\u68b0\u72ac", "\u673a\u68b0\u72fc\u72d7", "\u673a\u68b0\u72ac",
                "\u66b4\u8d70\u673a\u68b0\u72ac", "\u75af\u72c2\u673a\u68b0\u72ac", "\u75af\u72c2\u673a\u68b0\u72ac",
                "\u75af\u72c2\u673a\u68b0\u72ac", "\u72ac", "\u673a\u68b0\u5927\u5175", "\u673a\u5668\u536b\u58eb",
                "\u673a\u5668\u5b88\u957f", "\u673a\u5668\u67aa\u5175", "\u673a\u5668\u536b\u58eb",
                "\u673a\u5668\u67aa\u58eb", "\u673a\u5668\u4eba", "\u673a\u5668\u4eba8", "\u673a\u68b0\u6b66\u58eb",
                "\u673a\u68b0\u6b66\u58eb", "\u673a\u68b0\u6b66\u58eb", "\u673a\u68b0\u6b66\u58eb",
                "\u673a\u68b0\u6b66\u58eb", "\u673a\u68b0\u6b66\u58eb", "\u673a\u68b0\u6b66\u58eb",
                "\u673a\u68b0\u6b66\u58eb", "\u673a\u68b0\u9cc4\u9c7c", "\u673a\u68b0\u9cc4\u9c7c",
                "\u673a\u68b0\u9cc4\u9c7c", "\u673a\u68b0\u9cc4\u9c7c", "\u673a\u68b0\u9cc4\u9c7c",
                "\u673a\u68b0\u9cc4\u9c7c", "\u673a\u68b0\u9cc4\u9c7c", "\u673a\u68b0\u9cc4\u9c7c",
                "\u673a\u68b0\u9886\u4e3b", "\u673a\u68b0\u9886\u4e3b", "\u673a\u68b0\u9886\u4e3b",
                "\u673a\u68b0\u9886\u4e3b", "\u673a\u68b0\u9886\u4e3b", "\u673a\u68b0\u9886\u4e3b",
                "\u673a\u68b0\u9886\u4e3b", "\u673a\u68b0\u9886\u4e3b", "\u5361\u7279", "\u6e29\u8482"};
        attackInterval = 0;
        tileAbove = 0;
        orbitX = new int[]{1, 13, 20, 25, 32, 25, 20, 13};
        orbitY = new int[]{1, 3, 5, 3, 1, -3, -5, -3};
        spark = new int[4];
        flags = new boolean[4];
        bodyBox = new int[4];
        attackBox = new int[4];
        counters = new int[4];
    }

    /**
     * Clears the actor's runtime state
     */
    public final void reset() {
        // Only the movement, box, animation and flag fields are cleared; health, counters, index
        // and the overlay queues keep their values. The sheet is null afterwards, so load or
        // setKind must set it before setFrame reads it.
        sheet = null;
        posX = 0;
        posY = 0;
        velocityX = 0;
        velocityY = 0;
        accelX = 0;
        accelY = 0;
        bumpCount = 0;
        for (int e = 0; e < 4; e++) {
            flags[e] = false;
            bodyBox[e] = 0;
            attackBox[e] = 0;
        }

        frameIndex = 0;
        animCounter = 0;
        state = -1;
        animStep = 0;
        kind = 0;
        idleCount = -1;
        animationDone = false;
        pinned = 0;
    }

    public final void load(final byte[] data, int offset) {
        // Records are 19 bytes, so the slot is the record number: offset 57 gives index 3.
        index = offset / 19;
        kind = data[offset++];
        // kind indexes SpriteManager.sheets directly, and the sheet must be in place before
        // setFrame runs at the end.
        sheet = SpriteManager.sheets[kind];
        state = data[offset++];

        // Only the low four bits are used, one per entry of flags.
        final byte flagBits = data[offset++];
        flags[0] = ((flagBits & 1) != 0);
        flags[1] = ((flagBits & (1 << 1)) != 0);
        flags[2] = ((flagBits & (1 << 2)) != 0);
        flags[3] = ((flagBits & (1 << 3)) != 0);
        // The camera lead takes its sign from the flip flag, so a flipped actor starts at -44
        // rather than 44.
        cameraLeadX = flags[0] ? -44 : 44;
        // The & 255 undoes sign extension, so a stored byte of -56 gives a health of 200.
        health = (data[offset++] & 255);
        ++offset;
        // counters[0] and counters[1] keep the byte sign, -128 to 127; kind 1 message triggers add
        // 256 to values of 0 or less.
        counters[0] = data[offset++];
        counters[1] = data[offset++];
        // Coordinates are stored in pixels and shifted into fixed point, while counters[2] and
        // counters[3] stay unshifted.
        posX = Game.readShort(data, offset) << 8;
        offset += 2;
        posY = Game.readShort(data, offset) << 8;
        offset += 2;
        patrolMin = Game.readShort(data, offset) << 8;
        offset += 2;
        patrolMax = Game.readShort(data, offset) << 8;
        offset += 2;
        counters[2] = Game.readShort(data, offset);
        offset += 2;
        counters[3] = Game.readShort(data, offset);
        stageGroup = Game.stage / 10;
        // Slot 0 is the player: Game.playerSpawn replaces its recorded facing, x and y, and hero 1
        // is turned into kind 6.
        if (index == 0) {
            posX = Game.playerSpawn[1] << 8;
            posY = Game.playerSpawn[2] << 8;
            flags[0] = (Game.playerSpawn[0] != 0);
            if (Game.heroIndex == 1) {
                setKind(6, 0, false);
            }
        }

        // A kind 42 marker whose counters[1] tens digit equals the hundreds digit of
        // Game.nextLevel receives the player. This matches how updateKind42 builds nextLevel as
        // counters[0] + counters[1] % 10 * 100, so nextLevel 906 picks a marker with counters[1]
        // 93. The placement needs rescueReady already set, and every kind 42 sets it afterwards.
        if (kind == 42) {
            if (Game.nextLevel / 100 == (counters[1]) / 10 && Game.rescueReady) {
                SpriteManager.sprites[0].posX = posX;
                SpriteManager.sprites[0].posY = posY;
                Game.respawnX = posX;
                Game.respawnY = posY;
                // A marker right of pixel x 240 turns the player to face left.
                if ((SpriteManager.sprites[0].posX >> 8) > 240) {
                    SpriteManager.sprites[0].setFlipX(true);
                }
            }
            Game.rescueReady = true;
        }

        // Stage-specific slot overrides: stage 97 makes the player kind 38 state 3 and hides slot
        // 2, stage 99 hides slots 3 to 5 unless scriptStep is 20, and stage 90 makes the player
        // kind 6.
        if (Game.stage == 97) {
            if (index == 0) {
                setKind(38, 3, false);
            }
            if (index == 2) {
                flags[3] = false;
            }
        }
        if (Game.stage == 99) {
            if (index == 3 || index == 4 || index == 5) {
                if (Game.scriptStep != 20) {
                    flags[3] = false;
                }
            }
        }
        if (Game.stage == 90) {
            if (index == 0) {
                setKind(6, 0, false);
            }
        }


        // A kind 1 record in state 10 at slot 2 becomes the companion variant of whatever slot 0
        // holds at this moment: 26 + 3 * skillLevels[0] for player kind 0, otherwise 8 + 2 *
        // skillLevels[1]. It copies the player's position and facing.
        if (kind == 1 && state == 10) {
            if (index == 2) {
                if (SpriteManager.sprites[0].kind == 0) {
                    setKind(26 + Game.skillLevels[0] * 3, 0, false);
                    posX = SpriteManager.sprites[0].posX;
                    posY = SpriteManager.sprites[0].posY;
                    setFlipX(SpriteManager.sprites[0].flags[0]);
                }
                else {
                    setKind(8 + (Game.skillLevels[1] << 1), 0, false);
                    posX = SpriteManager.sprites[0].posX;
                    posY = SpriteManager.sprites[0].posY;
                    setFlipX(SpriteManager.sprites[0].flags[0]);

                }
            }
        }

        // For example, stage 12 gives 300 + 360 = 660, while stages 91 and 94 use 100 and stage 92
        // uses 500.
        if (hasStageHealth()) {
            health = 300 + Game.stage * 30;
            if (Game.stage == 91) {
                health = 100;
            }
            if (Game.stage == 92) {
                health = 500;
            }
            if (Game.stage == 94) {
                health = 100;
            }
        }
        // setFrame applies the loaded state so that frame, body box and motion match it, using the
        // flags already set above.
        setFrame(state, 1);
        stunned = false;
    }

    // Queues a damage number into the first free of 8 slots of 4 ints each
    private void addDamageNumber(int code, int x, int y) {
        numbersShowing = true;

        int w = 0;
        // A slot is free when its first int is 0, so a number queued with code 0 (or any multiple
        // of 10000) looks empty and gets overwritten by the next number.
        for (int w2 = 0; w2 < (8 << 2) && damageNumbers[w2] != 0; w2 += 4) {
            ++w;
        }
        // When all 8 slots are taken the number is lost, though numbersShowing was already set.
        if (w >= 8) {
            return;
        }

        // Only the low four digits are stored; a code of 10000 or more also sets criticalNumbers,
        // e.g. 10025 stores 25 and sets it.
        damageNumbers[w << 2] = code % 10000;
        damageNumbers[(w << 2) + 1] = x;
        damageNumbers[(w << 2) + 2] = y;
        damageNumbers[(w << 2) + 3] = 0;
        criticalNumbers = code >= 10000;
    }


    // Spawns a drop into the first free of 8 slots of 7 ints each
    private void addDrop(int base) {
        // Only the flag and tick are set here, so the spark reuses the type and position of the
        // last startSpark.
        if (!sparkShowing) {
            sparkShowing = true;
            sparkTick = 0;
        }

        // offset is 0 to 999 and becomes the spread seed. paint uses seed % 41 - 20 as the
        // sideways spread: seed 510 drifts -2 px, and with base 10 the seed 520 drifts +8 px.
        int offset = Math.abs(Game.random.nextInt() % 1000);

        int roll = Math.abs(Game.random.nextInt() % 1000);

        // A roll of 0 to 949 gives tier 0, 950 to 989 tier 1, and 990 to 999 tier 2: 950, 40 and
        // 10 of the 1000 values.
        int tier;
        if (roll < 950) {
            tier = 0;
        } else {
            if (roll < 990) {
                tier = 1;
            } else {
                tier = 2;
            }

        }
        // Drops store pixel coordinates, not fixed point, because paint draws them directly after
        // subtracting the camera.
        final int x = posX >> 8;
        // The drop starts 30 pixels above the actor's pixel position.
        final int y = (posY >> 8) - 30;
        dropsShowing = true;
        int w = 0;
        for (int w2 = 0; w2 < 8 && drops[w2 * 7] != 0; w2++) {
            ++w;
        }
        // When all 8 drop slots are in use the drop is lost, but the rolls, dropsShowing
        // flag and the active flag have already been set.
        if (w < 8) {
            // The lifetime of 10 doubles as the busy mark the slot search tests, and it caps the
            // age paint uses for the spread.
            drops[w * 7] = 10;
            drops[w * 7 + 1] = x;
            drops[w * 7 + 2] = y;
            drops[w * 7 + 3] = 0;
            drops[w * 7 + 4] = 0;
            drops[w * 7 + 5] = tier;
            drops[w * 7 + 6] = base + offset;
        }
    }

    /**
     * Selects the kinds whose health load replaces with the stage-based value.
     */
    private boolean hasStageHealth() {
        if (kind == 15
                || kind == 19
                || kind == 36
                || kind == 44
                || kind == 46
                || kind == 47
                || kind == 39
                || kind == 40
        ) {
            return true;
        }
        return false;
    }


	private boolean isAnimationDone() {
		return animationDone;
	}

	/**
	 * Sets facing straight into flags[0] rather than through setFlipX, so velocity and
	 * acceleration are not mirrored here. The setFrame call then reloads them from the motion
	 * table with the new facing and rebuilds the box. Clearing bumpCount restarts the held-key
	 * count.
	 */
	private void resetState(int nextState, int offset) {
		int keys = Game.keyLatched;
		// face according to the held direction keys
		if ((keys & (Game.BIT_LEFT | 0x10)) != 0) {
			this.flags[0] = true;
			this.cameraLeadX = -44;
		} else if ((keys & (Game.BIT_RIGHT | 0x40)) != 0) {
			this.cameraLeadX = 44;
			this.flags[0] = false;
		}
		this.bumpCount = 0;
		setFrame(nextState, 1);
	}

	/**
	 * Kind 45 hurts the player on contact, takes hits and pushes the player out, and it reverts to
	 * kind 44 when a state 0 animation ends. Kind 44 turns into 45 at the end of its state 2 in
	 * updateKind15, and a kind 45 out of health becomes kind 44 state 4 in takeHit.
	 */
	private void updateKind45() {
		Actor player = SpriteManager.sprites[0];
		if (player.collidesWith(this)) {
			// The state == 0 test is already covered by state <= 19; together they hurt the player
			// in any state up to 19, including negatives.
			if (player.state == 0 || player.state <= 19) {
				player.hurtBy(this.index);
			}
		}
		if (this.state == 0) {
			if (this.animationDone) {
				setKind(44, 0, false);
			}
		}
		// takeHit runs on every tick in every state here, unlike the state-gated calls in
		// updateKind15.
		takeHit(player);
		bumpPlayer();
	}

	/**
	 * Exit marker. State 0 waits for the player to touch it. State 1 shows prompt type 1 while the
	 * player is in state 0 on it; on Up it queues the level change and starts the player's kind 23
	 * sequence, which consumes pendingAction in updateKind23.
	 */
	private void updateKind42() {
		Actor playerActor = SpriteManager.sprites[0];
		switch (this.state) {
		case 0:
			// A marker with counters[0] == 99 never leaves state 0, so it can only receive the
			// player through load.
			if (this.counters[0] == 99) {
				return;
			}
			if (canBumpPlayer()) {
				setFrame(1, 1);
			}
			break;
		case 1:
			// Leaving the marker clears the prompt and returns it to state 0.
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
				// For example, counters[0] 3 and counters[1] 17 give nextLevel 703. The player
				// snaps onto the marker and the companion in slot 2 is hidden.
				if (isUpKey(true)) {
					if (playerActor.state == 0) {
						Game.pendingAction = true;
						// destination encoded from both counters
						Game.nextLevel = counters[0];
						Game.nextLevel += counters[1] % 10 * 100;
						SpriteManager.sprites[2].flags[3] = false;
						SpriteManager.sprites[0].posX = this.posX;
						SpriteManager.sprites[0].posY = this.posY;
					}
					// The kind 23 state depends on hero kind and facing. Kind 0 uses 3, or 20 when
					// flags[0] is set; kind 6 uses 0, or 19 when flags[0] is set. A flipped player
					// is unflipped first.
					if (playerActor.kind == 0 && playerActor.state == 0) {
						if (SpriteManager.sprites[0].flags[0]) {
							playerActor.setFlipX(false);
							playerActor.setKind(23, 20, false);
						} else {
							playerActor.setKind(23, 3, false);
						}
					}
					if (playerActor.kind == 6 && playerActor.state == 0) {
						if (SpriteManager.sprites[0].flags[0]) {
							playerActor.setFlipX(false);
							playerActor.setKind(23, 19, false);
						} else {
							playerActor.setKind(23, 0, false);
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * When the player is in state 0, overlaps this actor and fire is in keyCurrent, the game
	 * switches to the menu state on page 0; the inner check limits this to player kinds 6 and 0.
	 */
	private void updateKind40() {
		Actor player = SpriteManager.sprites[0];
		if (player.state == 0 && isFireKey(false) && canBumpPlayer()) {
			if (player.kind == 6) {
				Game.setMenuPage(0);
				Game.closeMenu();
				Game.gameState = Game.STATE_MENU;
			} else if (player.kind == 0) {
				Game.setMenuPage(0);
				Game.closeMenu();
				Game.gameState = Game.STATE_MENU;
			}
		}
	}

	/**
	 * Uses the same trigger as updateKind40, but opens the menu through Game.openMenu and sets
	 * Game.actionFlag to 1.
	 */
	private void updateKind41() {
		Actor player = SpriteManager.sprites[0];
		if (player.state == 0 && isFireKey(false) && canBumpPlayer()) {
			if (player.kind == 6) {
				Game.openMenu();
				Game.actionFlag = 1;
			} else if (player.kind == 0) {
				Game.openMenu();
				Game.actionFlag = 1;
			}
		}
	}

	/**
	 * Sequence entered from hurtBy for hero 1 or from a scripted hit. State 1 plays, 2 waits to
	 * land on tile 3 to 6, 3 runs the scripted messages and checks for game over, and 4 turns back
	 * into kind 6 and shows the sprite two slots on.
	 */
	private void updateKind38() {
		switch (this.state) {
		case 1:
			if (this.animationDone) {
				setFrame(2, 1);
			}
			break;
		case 2:
			if (this.tileBelow == 3 || this.tileBelow == 4 || this.tileBelow == 5
					|| this.tileBelow == 6)
				setFrame(3, 1);
			break;
		case 3:
			if (this.animationDone) {
				if (Game.scriptStep == 15) {
					Game.showMessage(12);
					Game.scriptStep = 16;
				} else if (Game.scriptStep == 16) {
					// Waits until 40 frames after Game.waitStart, and a waitStart of 0 holds the
					// step; it is reset to 0 once used.
					if (Game.frameCount - Game.waitStart > 40
							&& Game.waitStart != 0) {
						Game.waitStart = 0;
						if (Game.stage == 79) {
							SpriteManager.sprites[6].flags[3] = false;
						} else {
							SpriteManager.sprites[3].flags[3] = false;
						}
						SpriteManager.sprites[8].flags[3] = false;
						Game.showMessage(15);
					}
				}
				// Once stats[1] reaches zero or below, the game ends.
				if (Game.stats[1] <= 0) {
					Game.gameOver();
				}
			}
			break;
		case 4:
			if (this.animationDone) {
				setKind(6, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
			}
			break;
		}
	}

	/**
	 * Energy-draining mode entered from the player's air states with 9. The state pairs 0/4, 1/5,
	 * 2/6 and 3/7 behave alike, and the starting pair comes from Game.levelCleared in update.
	 * stats[3] drains only while equipment[2] is exactly 34, and running out or pressing 9 hands
	 * control back to kind 0 and the companion.
	 */
	private void updateKind35() {
		if (isNum9Key(false)) {
			// Exiting hands over to the sprite two slots ahead, whose state is 26 + 3 *
			// skillLevels[0], e.g. skillLevels[0]=2 gives 32.
			setKind(0, 4, false);
			SpriteManager.sprites[(this.index + 2)].setKind(
					26 + Game.skillLevels[0] * 3, 4, false);
			SpriteManager.sprites[(this.index + 2)].flags[3] = true;
			SpriteManager.sprites[(this.index + 2)].posX = this.posX;
			SpriteManager.sprites[(this.index + 2)].posY = this.posY;

		} else {
			switch (this.state) {
			case 0:
			case 4:
				// In states 0 and 4, stats[3] drops once every 10 frames while equipment[2] is
				// 34; the other states drop it every 2 frames, so this state drains five times
				// slower.
				if (Game.equipment[2] == 34 && Game.frameCount % 10 == 0) {
					Game.stats[3] -= 1;
				}
				// Running out of stats[3], or equipment[2] falling below 34, hands control to
				// the sprite two slots after this one and places it at this actor's position.
				if (Game.equipment[2] < 34 || Game.stats[3] <= 0) {
					setKind(0, 4, false);
					SpriteManager.sprites[(this.index + 2)].setKind(
							26 + Game.skillLevels[0] * 3, 4, false);
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					SpriteManager.sprites[(this.index + 2)].posX = this.posX;
					SpriteManager.sprites[(this.index + 2)].posY = this.posY;
				}
				// bumpCount must pass 2, so it takes three consecutive isLeftOrRightKey(true) frames
				// before resetState fires; resetState sets bumpCount back to 0.
				if (isLeftOrRightKey(true) && ++this.bumpCount > 2) {
					// resetState ignores its offset argument; only nextState is used, and cameraLeadX
					// is set to plus or minus 44 by the held keys.
					resetState(this.state + 1, 44);
					this.idleCount = 0;
					return;
				}
				if (isLeftOrRightKey(false)) {
					setFlipX(isLeftKey(true));
					setFrame(this.state, 1);
					this.idleCount = 0;
					return;
				}
				if (isUpKey(true)) {
					setFrame(this.state + 2, 1);
				}
				if (isDownKey(true)) {
					setFrame(this.state + 3, 1);
					return;
				}
				break;
			case 1:
			case 5:
				// This drains one unit every two frames, so 100 units of stats[3] last 200 frames
				// in these states.
				if (Game.equipment[2] == 34 && Game.frameCount % 2 == 0) {
					Game.stats[3] -= 1;
				}
				if (Game.equipment[2] < 34 || Game.stats[3] <= 0) {
					setKind(0, 4, false);
					SpriteManager.sprites[(this.index + 2)].setKind(
							26 + Game.skillLevels[0] * 3, 4, false);
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					SpriteManager.sprites[(this.index + 2)].posX = this.posX;
					SpriteManager.sprites[(this.index + 2)].posY = this.posY;
				}
				// From state 1 or 5, Up adds 2, Down adds 1, Left or Right stays and counts
				// idleCount, and no input steps back by 1; state 5 with Up goes to 7.
				if (isUpKey(false)) {
					setFrame(this.state += 2, 1);
				} else if (isDownKey(true)) {
					setFrame(++this.state, 1);
				} else if (isLeftOrRightKey(true)) {
					this.idleCount += 1;
				} else {
					setFrame(--this.state, 1);
				}
				break;
			case 2:
			case 6:
				if (Game.equipment[2] == 34 && Game.frameCount % 2 == 0) {
					Game.stats[3] -= 1;
				}
				if (Game.equipment[2] < 34 || Game.stats[3] <= 0) {
					setKind(0, 4, false);
					SpriteManager.sprites[(this.index + 2)].setKind(
							26 + Game.skillLevels[0] * 3, 4, false);
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					SpriteManager.sprites[(this.index + 2)].posX = this.posX;
					SpriteManager.sprites[(this.index + 2)].posY = this.posY;
				}
				// State 2 or 6 moves on to 3 or 7 with Down and falls back to 0 or 4 when Up is no
				// longer reported.
				if (isDownKey(true)) {
					setFrame(++this.state, 1);
				} else if (!isUpKey(false)) {
					setFrame(this.state -= 2, 1);
				}
				break;
			case 3:
			case 7:
				if (Game.equipment[2] == 34 && Game.frameCount % 2 == 0) {
					Game.stats[3] -= 1;
				}
				if (Game.equipment[2] < 34 || Game.stats[3] <= 0) {
					setKind(0, 4, false);
					SpriteManager.sprites[(this.index + 2)].setKind(
							26 + Game.skillLevels[0] * 3, 4, false);
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					SpriteManager.sprites[(this.index + 2)].posX = this.posX;
					SpriteManager.sprites[(this.index + 2)].posY = this.posY;
				}
				// State 3 or 7 steps to 2 or 6 on Up and drops back to the pair's base state, 0 or
				// 4, when Down is released.
				if (isUpKey(false)) {
					setFrame(--this.state, 1);
				} else if (!isDownKey(true)) {
					setFrame(this.state -= 3, 1);
				}
				break;
			}
		}
	}

	/**
	 * After its animation, state 0 becomes kind 6 and state 1 becomes kind 0, each showing the
	 * sprite two slots on at frame 0; state 1 also sets Game.sequenceDone.
	 */
	private void updateKind24() {
		Actor player = SpriteManager.sprites[0];
		player.collidesWith(this);
		switch (this.state) {
		case 0:
			if (this.animationDone) {
				setKind(6, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setFrame(0, 1);
			}
			break;
		case 1:
			if (this.animationDone) {
				setKind(0, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setFrame(0, 1);
				Game.sequenceDone = true;
			}
			break;
		}
	}

	/**
	 * Service point driven by overlap. State 0 goes to 2 when the player touches it. State 2
	 * selects counters[0] as Game.selectedItem when counters[1] is 0, then goes to 1. State 1
	 * falls back through 3 to 0 once the player leaves. In state 1, counters[1] picks the service:
	 * 0 buys the selected trip and 99 opens the menu.
	 */
	private void updateKind25() {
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
				if (actor.state == 0 && isFireKey(false)
						&& Game.selectedMenu == 4) {
					if (!Game.usePending) {
						// The cost table holds three rows of eight: resources[0] pays costs[item],
						// resources[1] pays costs[item + 8] and resources[2] pays costs[item +
						// 16], so item 2 reads entries 2, 10 and 18. Nothing is taken unless all
						// three can be paid.
						if (Game.resources[0] >= Game.costs[Game.selectedItem]
								&& Game.resources[1] >= Game.costs[Game.selectedItem + 8]
								&& Game.resources[2] >= Game.costs[Game.selectedItem + 16]) {
							Game.resources[0] -= Game.costs[Game.selectedItem];
							Game.resources[1] -= Game.costs[Game.selectedItem + 8];
							Game.resources[2] -= Game.costs[Game.selectedItem + 16];
							Game.gameState = Game.STATE_TELEPORT;
							Game.flagAttack = false;
							// Each item sets Game.stage and the pixel spawn in playerSpawn[1] and
							// [2]. STATE_TELEPORT is already set above, so item 7 overwrites it
							// when refused.
							switch (Game.selectedItem) {
							case 0:
								Game.playerSpawn[1] = 40;
								Game.playerSpawn[2] = 495;
								Game.stage = 0;
								Game.showMessage(177);
								break;
							case 1:
								Game.showMessage(181);
								Game.playerSpawn[1] = 26;
								Game.playerSpawn[2] = 447;
								Game.stage = 10;
								break;
							case 2:
								Game.playerSpawn[1] = 36;
								Game.playerSpawn[2] = 271;
								Game.stage = 20;
								Game.showMessage(185);
								break;
							case 3:
								Game.showMessage(187);
								Game.playerSpawn[1] = 36;
								Game.playerSpawn[2] = 367;
								Game.stage = 40;
								break;
							case 4:
								Game.showMessage(192);
								Game.playerSpawn[1] = 30;
								Game.playerSpawn[2] = 303;
								Game.stage = 50;
								break;
							case 5:
								Game.playerSpawn[1] = 25;
								Game.playerSpawn[2] = 447;
								Game.stage = 60;
								break;
							case 6:
								Game.playerSpawn[1] = 16;
								Game.playerSpawn[2] = 319;
								Game.stage = 70;
								break;
							case 7:
								// Item 7 moves the player to stage 88 if hasArmor is set or
								// flagBank[190] is 1; otherwise it shows message 198 and sets
								// gameState to 7 instead.
								if (Game.hasArmor) {
									Game.playerSpawn[1] = 426;
									Game.playerSpawn[2] = 463;
									Game.setPlayerSkin(0);
									Game.stage = 88;
									break;
								} else if (Game.flagBank[190] == 1) {
									Game.playerSpawn[1] = 426;
									Game.playerSpawn[2] = 463;
									Game.setPlayerSkin(0);
									Game.stage = 88;
									break;
								}
								Game.showMessage(198);
								Game.gameState = Game.STATE_REFUSED;
								break;
							default:
								break;
							}
						} else {
							Game.showMessage(150);
						}
					} else {
						// A pending use cancels this press: it clears usePending and shows message
						// 172 instead of buying.
						Game.usePending = false;
						Game.showMessage(172);
						break;
					}
				}
			} else if (this.counters[1] == 99) {
				if (actor.state == 0 && isFireKey(false)) {
					Game.openMenu();
				}
			} else if (this.counters[1] == 98) {
				if (actor.state == 0) {
					isFireKey(false);
				}
			}
			break;
		case 2:
			if (this.animationDone) {
				if (this.counters[1] == 0) {
					Game.itemSelected = true;
					Game.selectedItem = this.counters[0];
				}
				setFrame(1, 1);
			}
			break;
		case 3:
			if (this.animationDone) {
				setFrame(0, 1);
			}
			break;
		}
	}

	/**
	 * Helper placed above the player by the full-energy special in updateKind6. When its state 0
	 * animation ends, it makes the player kind 22 (state 1 for kind 0, otherwise 2) and hides the
	 * sprite after it. It then rises into state 3 and becomes kind 1 state 11, which follows the
	 * sprite one slot back. The player itself plays states 1 and 2, handing back to kind 6 or 0
	 * with its companion and unlocking input.
	 */
	private void updateKind22() {
		switch (this.state) {
		case 0:
			if (this.animationDone) {
				setFrame(3, 1);
				if (SpriteManager.sprites[0].kind == 0) {
					SpriteManager.sprites[0].setKind(22, 1, false);
				} else {
					SpriteManager.sprites[0].setKind(22, 2, false);
				}
				// Places this actor a fixed 97 px above the player.
				this.posY = SpriteManager.sprites[0].posY - (97 << 8);
				SpriteManager.sprites[(this.index + 1)].flags[3] = false;
			}
			break;
		case 1:
			if (this.animationDone) {
				setKind(6, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setKind(
						8 + (Game.skillLevels[1] << 1), 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
				Game.inputLocked = false;
			}
			break;
		case 2:
			if (this.animationDone) {
				setKind(0, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setKind(26
						+ Game.skillLevels[0] * 3, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
				Game.inputLocked = false;
			}
			break;
		case 3:
			if (this.animationDone) {
				setKind(1, 11, false);
			}
			break;
		}
	}

	private void updateKind23() {
		switch (this.state) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 19:
		case 20:
			if (this.animationDone) {
				if (!Game.pendingAction) {
					setFrame(6, 1);
					// Slot 3 hides itself and resets the player's counters[0], which ends scripted
					// handling of the player.
					if (this.index == 3) {
						this.flags[3] = false;
						SpriteManager.sprites[0].counters[0] = 0;
					}
				} else {
					// A pending action is consumed once: it is cleared, the stage change is asked for, and
					// this actor is hidden instead of playing frame 6.
					Game.pendingAction = false;
					Game.changeLevel = true;
					this.flags[3] = false;
				}
			}
			break;
		case 6:
			if (this.animationDone) {
				// Stage 97 always goes to frame 10 regardless of lastState or heroIndex.
				if (Game.stage == 97) {
					setFrame(10, 1);
				} else if (lastState == 14) {
					// lastState remembers which of states 11 (hero B) or 14 (hero A) led into state
					// 6, and picks the follow-up frame that turns back into that hero facing left;
					// it is cleared so later passes fall back to heroIndex.
					setFrame(18, 1);
					lastState = 0;
				} else if (lastState == 11) {
					setFrame(15, 1);
					lastState = 0;
				} else if (Game.heroIndex == 0) {
					setFrame(10, 1);
				} else if (Game.heroIndex == 1) {
					setFrame(7, 1);
				}
			}
			break;
		case 7:
			if (this.animationDone) {
				setKind(6, 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setKind(
						8 + (Game.skillLevels[1] << 1), 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
			}
			break;
		// The two branches differ only in message 33 on stage 97.
		case 10:
			if (this.animationDone) {
				if (Game.stage == 97) {
					setKind(0, 0, false);
					SpriteManager.sprites[(this.index + 2)].setKind(26
							+ Game.skillLevels[0] * 3, 0, false);
					SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					Game.showMessage(33);
				} else {
					setKind(0, 0, false);
					SpriteManager.sprites[(this.index + 2)].setKind(26
							+ Game.skillLevels[0] * 3, 0, false);
					SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				}
			}
			break;
		case 11:
		case 14:
			if (this.animationDone) {
				// lastState must be stored before the pending-action test, because state 6 reads
				// it on a later tick.
				this.lastState = this.state;
				if (!Game.pendingAction) {
					setFrame(6, 1);
					if (this.index == 3) {
						this.flags[3] = false;
						SpriteManager.sprites[0].counters[0] = 0;
					}
				} else {
					Game.pendingAction = false;
					Game.changeLevel = true;
					this.flags[3] = false;
				}
			}
			break;
		case 15:
			if (this.animationDone) {
				setKind(6, 0, false);
				setFlipX(true);
				SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				SpriteManager.sprites[(this.index + 2)].setKind(
						8 + (Game.skillLevels[1] << 1), 0, false);
				SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
			}
			break;
		case 18:
			if (this.animationDone) {
				setFlipX(true);
				if (Game.stage == 97) {
					setKind(0, 0, false);
					SpriteManager.sprites[(this.index + 2)].setKind(26
							+ Game.skillLevels[0] * 3, 0, false);
					SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
					Game.showMessage(33);
				} else {
					setKind(0, 0, false);
					SpriteManager.sprites[(this.index + 2)].setKind(26
							+ Game.skillLevels[0] * 3, 0, false);
					SpriteManager.sprites[(this.index + 2)].flags[0] = this.flags[0];
					SpriteManager.sprites[(this.index + 2)].flags[3] = true;
				}
			}
			break;
		}
	}


    /**
     * Platform that carries a rider found by isPlayerOnTop and changes by state. State 0 waits for
     * a rider in state 0. State 1 asks for level 906 once its pixel y is under 100. States 2 and 3
     * run stage-specific stops. State 4 returns to 3 once pixel y is under 640, recording the
     * player's position as the respawn point.
     */
    private void updateKind21() {
        Actor player = SpriteManager.sprites[0];

        // Player standing on top of this actor
        if (player.state != 2 && player.kind == 0 || player.kind == 2 || player.kind == 6 || player.kind == 7 || player.kind == 5 || player.kind == 4) {
            if (isPlayerOnTop()) {
                // isPlayerOnTop has already put the player's feet on the top edge when they were
                // inside the body, so the player ends 5 px below that edge.
                player.posY += (5 << 8);
                if ((player.state == 4 || player.state == 11) && player.kind == 0) {
                    player.setFrame(5, 1);
                    if (Game.stage == 5 || Game.stage == 7) Game.eventFlag = true;
                    // Set again unconditionally after the branch, so standingOn is index whenever
                    // isPlayerOnTop() succeeds, whichever frame was chosen.
                    player.standingOn = index;
                } else if (player.state == 5 && player.kind == 6) {
                    player.setFrame(6, 1);
                    if (Game.stage == 5 || Game.stage == 7) Game.eventFlag = true;
                    player.standingOn = index;
                }
                player.standingOn = index;
            } else if (player.standingOn == index) player.standingOn = 0;
        }

        switch (state) {
            case 0:
                // Any nonzero standingOn passes here, not just this platform's index.
                if (player.standingOn != 0 && player.state == 0) setFrame(1, 1);
                break;
            case 1:
                if ((posY >> 8) < 100) {
                    Game.changeLevel = true;
                    // stage 6, arriving at the kind-42 marker 9
                    Game.nextLevel = 6 + 900;
                    Game.playerSpawn[1] = 100;
                    Game.playerSpawn[2] = 775;
                }
                break;
            case 2:
                // On stage 7, passing pixel y 360 asks for level 908 with spawn (531, 15). On
                // stage 8, passing y 120 switches to state 3 and clears the event flag.
                if (Game.stage == 7 && (posY >> 8) > 360) {
                    Game.changeLevel = true;
                    Game.nextLevel = 8 + 900;
                    Game.playerSpawn[1] = 531;
                    Game.playerSpawn[2] = 15;
                }
                if (Game.stage == 8 && (posY >> 8) > 120) {
                    setFrame(3, 1);
                    Game.eventFlag = false;
                }
                break;
            case 3:
                // State 3 acts per stage: stage 6 goes to 4 below pixel y 640, stage 7 goes to 2
                // once the player stands on a platform, and stage 8 goes to 2 above y 40.
                if (Game.stage == 6) {
                    if ((posY >> 8) > 640) {
                        setFrame(4, 1);
                        Game.eventFlag = true;
                    }
                } else if (Game.stage == 7) {
                    if (player.standingOn != 0 && player.state == 0) setFrame(2, 1);
                } else if (Game.stage == 8) {
                    if ((posY >> 8) < 40) {
                        setFrame(2, 1);
                        Game.eventFlag = true;
                    }
                }
                break;
            case 4:
                // Runs every frame in state 4, before the height test, so velocityY stays at zero
                // while messageShowing is set.
                if (Game.messageShowing) velocityY = 0;
                if ((posY >> 8) < 640) {
                    setFrame(3, 1);
                    Game.eventFlag = false;
                    Game.respawnX = player.posX;
                    Game.respawnY = player.posY;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Platform that moves between patrolMin and patrolMax in posY. State 0 waits for its
     * animation, then counters[0] picks the next leg. States 1 and 3 repeat their start animation,
     * state 2 runs until posY passes patrolMax, and state 4 until it passes patrolMin. Each leg
     * stops in state 0 and shakes the screen when the player's standingOn is 1.
     */
    private void updateKind20() {
        Actor player = SpriteManager.sprites[0];
        player.collidesWith(this);

        // Player standing on top of this actor
        if (player.state != 2 && player.kind == 0 || player.kind == 2 || player.kind == 6 || player.kind == 7 || player.kind == 5 || player.kind == 4) {
            if (isPlayerOnTop()) {
                // Pushes 10 pixels down, twice the lift's (kind 21) 5, so this actor's top is
                // reached from further up.
                player.posY += (10 << 8);
                if ((player.state == 4 || player.state == 11) && player.kind == 0) {
                    player.setFrame(5, 1);
                    player.standingOn = index;
                }
                if (player.state == 5 && player.kind == 6) {
                    player.setFrame(6, 1);
                    player.standingOn = index;
                }
                player.standingOn = index;
            } else if (player.standingOn == index) player.standingOn = 0;
        }

        switch (state) {
            case 0:
                // With counters[0] still 0 from the record, state 0 never moves on.
                if (animationDone) {
                    if (counters[0] == 1) setFrame(3, 1);
                    else if (counters[0] == 2) setFrame(1, 1);
                }
                break;
            case 1:
                if (animationDone) {
                    bumpCount++;
                    // Integer division: bumpCount / 2 == 1 holds for bumpCount 2 and 3. Counter grows
                    // by one per finished animation and resets on the switch, so the loop
                    // animation plays twice before frame 2.
                    if (bumpCount / 2 == 1) {
                        setFrame(2, 1);
                        bumpCount = 0;
                    } else {
                        setFrame(state, 1);
                    }
                }
                break;
            case 2:
                // patrolMax and patrolMin are compared with raw fixed-point posY, so they must be
                // stored in the same 8-bit scaled units.
                if (posY > patrolMax) {
                    if (player.standingOn == 1) SpriteManager.startShake(5, 3, 5);
                    setFrame(0, 1);
                    // counters[0] records the stop (1 bottom, 2 top); state 0 reads it to pick the
                    // next direction, 1 for frame 3, 2 for frame 1.
                    counters[0] = 1;
                }
                break;
            case 3:
                if (animationDone) {
                    bumpCount++;
                    if (bumpCount / 2 == 1) {
                        setFrame(4, 1);

                        bumpCount = 0;
                    } else setFrame(state, 1);
                }
                break;
            case 4:
                if (posY < patrolMin) {
                    if (player.standingOn == 1) SpriteManager.startShake(5, 3, 5);
                    setFrame(0, 1);
                    counters[0] = 2;
                }
                break;
            default:
                break;
        }
    }

    /**
     * State 0 replays its animation and, after the sixth finish counted from 0, switches to state
     * 3. States 1 and 3 end as kind 1 state 11, with state 3 starting story step 25 on stage 96.
     * State 2 keeps the actor on the player's position.
     */
    private void updateKind14() {
        Actor player = SpriteManager.sprites[0];
        player.collidesWith(this);
        switch (state) {
            case 0:
                if (animationDone) {
                    setFrame(0, 1);
                    bumpCount++;
                    if (bumpCount > 5) {
                        bumpCount = 0;
                        setFrame(3, 1);
                    }
                }
                break;
            case 1:
                if (animationDone) {
                    setKind(1, 11, false);
                    bumpCount = 0;
                }
                break;

            case 2:
                posX = player.posX;
                posY = player.posY;
                break;
            case 3:
                if (animationDone) {
                    setKind(1, 11, false);
                    if (Game.stage == 96) {
                        Game.scriptStep = 25;
                        Game.storyTimer = 10;
                        Game.storyActive = true;
                        Game.showMessage(173);
                    }
                    bumpCount = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enemy in the 16, 17, 18 chain that shares Game.bossHp with those kinds. State 0 watches the
     * player and attacks or turns; state 1 walks for up to 81 ticks; state 2 ends a defeat or
     * scripted step, or reappears beside the player in state 3. State 3 passes to kind 17 or plays
     * scripted messages, and state 4 returns to 0.
     */
    private void updateKind16() {
        Actor player = SpriteManager.sprites[0];
        if (player.collidesWith(this) && (player.state == 0 || player.state <= 19))
            player.hurtBy(index);
        switch (state) {
            case 0:
                if (counters[0] == 99) return;

                if (player.kind == 22 || player.kind == 24) {
                    // When the player is in kind 22 or 24 the actor only checks for a hit and
                    // otherwise stands still.
                    if (takeHit(player)) return;
                } else if (isNearPlayer()) {
                    bumpCount++;
                    if (takeHit(player)) break;
                    if (animationDone) {
                        // Within 30 px on x and 10 px on y while facing the player, it waits more
                        // than 10 ticks. It then picks frame 4 for abs(rand % 10) of 0 to 3, kind
                        // 17 when a second draw gives 7, and state 0 otherwise.
                        if (isNearPlayer(30, 10) && player.state != 24) {
                            if (bumpCount > 10) {
                                if (Math.abs((Game.random.nextInt() % 10)) <= 3) {
                                    setFrame(4, 1);
                                } else if (Math.abs((Game.random.nextInt() % 10)) == 7) {
                                    setKind(17, 0, false);
                                } else {
                                    setFrame(0, 1);
                                }
                                bumpCount = 0;
                            }
                        } else if (isNearX(50 << 8) && isNearY(0) && player.state != 24 && !isFacingPlayer(player)) {
                            // Within 50 px on x, level on y and facing away, it turns toward the
                            // player.
                            setFlipX(!flags[0]);
                        } else {
                            // Otherwise, after seven finished animations, it walks in state 1 with
                            // a fresh turn timer.
                            idleCount++;
                            if (idleCount > 6) {
                                setFrame(1, 1);
                                idleCount = 0;
                                resetAttackTimer();
                            }
                        }
                    }
                }
                break;
            case 1:
                // counters[0] counts frames in state 1; after 81 it falls back to frame 2 and starts
                // again at 0.
                counters[0]++;
                if (counters[0] > 80) {
                    counters[0] = 0;
                    setFrame(2, 1);
                } else {
                    if (isNearPlayer()) {
                        if (takeHit(player)) break;
                        if (isNearPlayer(30, 0) && player.state != 24) {
                            setFrame(0, 1);
                        } else if (isNearX(50 << 8) && isNearY(0) && player.state != 24) {
                            idleCount++;
                            if (idleCount > 10) {
                                // Without Math.abs, negative remainders from -9 to -1 also pass
                                // this test, unlike the draw in state 0.
                                if ((Game.random.nextInt() % 10) <= 3) {
                                    setFrame(4, 1);
                                }
                                idleCount = 0;
                            }
                            if (!isFacingPlayer(player)) {
                                setFlipX(!flags[0]);
                            }
                        } else {
                            // Reverses and goes idle when isBlockedAhead, the attack timer, or leaving
                            // the patrol area says so.
                            if (isBlockedAhead(flags[0]) || tickAttackTimer() || isOutsidePatrol()) {
                                setFlipX(!flags[0]);
                                setFrame(0, 1);
                            }
                        }
                    }
                }
                break;
            case 2:
                if (animationDone) {
                    if (Game.stage == 89 && Game.bossHp <= 0) {
                        Game.showMessage(208);
                        flags[3] = false;
                        Game.changeLevel = true;
                        return;
                    }
                    if (Game.scriptStep == 16) {
                        Game.showMessage(16);
                        Game.scriptStep = 4;
                        flags[3] = false;
                        break;
                    }
                    setFrame(3, 1);
                    // It reappears 30 px on the side the player faces: left of the player when the
                    // player's flags[0] is set.
                    posX = player.posX + (player.flags[0] ? -(30 << 8) : 30 << 8);
                }
                break;
            case 3:
                if (animationDone) {
                    // Only scripted actors (counters[0] == 99) reach the event branches; the rest go
                    // straight to state 17.
                    if (counters[0] != 99) {
                        setKind(17, 0, false);
                        break;
                    }
                    if (Game.stage == 79) {
                        if (Game.lastMessage != 261) {
                            setFrame(0, 1);
                            Game.showMessage(251);
                        } else {
                            setKind(17, 0, false);
                        }
                    } else if (Game.scriptStep == 15) {
                        setKind(17, 0, false);
                    } else {
                        setFrame(0, 1);
                        Game.showMessage(3);
                    }
                }
                break;
            case 4:
                if (animationDone) setFrame(0, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Middle step of the 16, 17, 18 chain: it hurts on contact, plays states 0 and 1, and becomes
     * kind 18.
     */
    private void updateKind17() {
        Actor player = SpriteManager.sprites[0];
        if (player.collidesWith(this) && (player.state == 0 || player.state <= 19))
            player.hurtBy(index);

        // Scripted actors don't move sideways.
        if (counters[0] == 99) {
            velocityX = 0;
        }
        switch (state) {
            case 0:
                if (animationDone) setFrame(1, 1);
                break;
            case 1:
                if (animationDone) setKind(18, 0, false);
                break;
            default:
        }
    }

    /**
     * Plays states 0 to 3 in order and then becomes kind 16 state 0, closing the chain.
     */
    private void updateKind18() {
        if (counters[0] == 99) {
            velocityX = 0;
        }
        Actor player = SpriteManager.sprites[0];
        if (player.collidesWith(this) && (player.state == 0 || player.state <= 19)) player.hurtBy(index);

        switch (state) {
            case 0:
            case 1:
            case 2:
                if (animationDone) setFrame(state + 1, 1);
                break;
            case 3:
                if (animationDone) setKind(16, 0, false);
                break;
            default:
        }
    }

    /**
     * Actor that pauses, picks a target and glides to it. State 0 waits 31 ticks. State 1 picks
     * either x 330 (draws 7 to 9, 3 of 10) or the player's x, with a step derived by dividing by
     * 16. State 2 glides until it lands on tile 3, then 3 shakes back to 0 or 4 runs a move joined
     * by the sprite one slot back. State 11 is the defeat pose waiting on defeatTicks.
     */
    private void updateKind19() {
        Actor player = SpriteManager.sprites[0];
        // Scripted actors only play out these frames and return before collision, hits and the
        // AI below.
        if (counters[0] == 99) {
            switch (state) {
                case 2: {
                    // Scripted version: it waits to land on tile 3 in state 2, shows message 144
                    // in state 3 once no message is showing, and chains 4 to 5 and 6 to 0.
                    if (tileBelow == 3) {
                        setFrame(3, 1);
                        SpriteManager.startShake(5, 10, 10);
                    }
                }
                break;
                case 3: {
                    if (!Game.messageShowing) {
                        setFrame(0, 1);
                        Game.showMessage(144);
                    }
                }
                break;
                case 4: {
                    if (animationDone) {
                        setFrame(5, 1);
                    }
                }
                break;
                case 6: {
                    if (animationDone) {
                        setFrame(0, 1);
                        if (Game.stage == 98) Game.showMessage(147);
                    }

                }
                break;
                default:
                    break;
            }
            return;
        }
        if (player.collidesWith(this) && (player.state == 0 || player.state <= 19))
            player.hurtBy(index);
        // It can only be hit on stages 88 and 95.
        if (Game.stage == 88 || Game.stage == 95)
            takeHit(player);

        switch (state) { // sprite state
            case 0:
                bumpCount++;
                if (bumpCount > 30) {
                    bumpCount = 0;
                    setFrame(1, 1);
                }
                break;
            case 1:
                if (animationDone) {
                    bumpCount = Math.abs((Game.random.nextInt() % 10));
                    if (bumpCount >= 7) {
                        setFrame(2, 1);
                        setFlipX(false);
                        setHome(330, (posY >> 8));
                        // Gliding to x 330 uses the current pixel x / 16 as the step rather than
                        // the distance; x 200 gives 12 px, and 0 is raised to 1.
                        bumpCount = Math.abs(posX >> 8) / 16;
                        counters[0] = 1;
                        if (bumpCount <= 0) bumpCount = 1;
                    } else {
                        setFrame(2, 1);
                        setFlipX((posX <= player.posX));
                        setHome((player.posX >> 8), (posY >> 8));
                        // For example, the player 200 px away gives a 12 px step.
                        bumpCount = Math.abs(((player.posX >> 8) - (posX >> 8))) / 16;
                        if (bumpCount <= 0) bumpCount = 1;
                    }
                }
                break;
            case 2: {
                int step = bumpCount;
                int distX = 0;
                int distY = 0;
                int longer = 0;
                int steps = 0;
                int shareX = 0;

                // Moves only outside a window around homeX of -step to +2·step pixels; once
                // inside it stops with no further snapping.
                if ((posX >> 8) < homeX - step || (posX >> 8) > homeX + (step << 1)) {
                    // With step 12, pixel x 100 and homeX 300 at the same height, longer is 200,
                    // steps is 16 and shareX is 12, which reaches step, so stepX is +12. The
                    // window of 288 to 324 stops it at 292 after 16 ticks.
                    if (step != 0) {
                        // Step toward the target, scaled by the larger axis distance
                        distX = Math.abs((posX >> 8) - homeX);
                        distY = Math.abs((posY >> 8) - homeY);

                        longer = distX >= distY ? distX : distY;
                        // steps is how many steps cover the longer axis; shareX is the x share per
                        // step, so a diagonal path keeps its slope.
                        steps = longer / step;

                        if (steps != 0)
                            shareX = distX / steps;

                        // Clamp the x share to the step size
                        if (shareX >= step)
                            stepX = ((posX >> 8) >= homeX ? -step : step);
                        else
                            stepX = ((posX >> 8) >= homeX ? -shareX : shareX);
                    }
                    posX += (stepX << 8);
                }
                // Landing on tile 3 ends the glide and clears the step count.
                if (tileBelow == 3) {
                    bumpCount = 0;
                    if (counters[0] == 1) {
                        setFrame(4, 1);
                        counters[0] = 0;
                        setFlipX(true);
                        // The sprite one slot back moves onto this actor and takes the same state
                        // 4 and facing.
                        SpriteManager.sprites[index - 1].posX = posX;
                        SpriteManager.sprites[index - 1].posY = posY;
                        SpriteManager.sprites[index - 1].setFrame(4, 1);
                        SpriteManager.sprites[index - 1].setFlipX(true);
                    } else {
                        setFrame(3, 1);
                        SpriteManager.startShake(5, 10, 10);
                    }
                }
            }
            break;
            case 3:
                if (animationDone) setFrame(0, 1);
                break;
            case 4:
                if (animationDone) setFrame(5, 1);
                break;
            case 6:
                if (animationDone) setFrame(0, 1);
                break;
            case 11:
                // defeatTicks is compared without being changed here, so the transition fires only
                // on the frame it equals 60.
                if (defeatTicks == 60) {
                    if (Game.stage == 95) {
                        flags[3] = false;
                        SpriteManager.resetBounds();
                        SpriteManager.sprites[12].flags[3] = true;
                    } else {
                        Game.changeLevel = true;
                        Game.nextLevel = 89;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drives four sprites from index + 2. State 5 lines them up 35 px apart in state 7; state 6
     * waits 31 ticks, sets them to 10 and moves this actor to 8; state 8 passes to 9 and sets the
     * sprite after it to state 6. It can only be hit on stage 88.
     */
    private void updateKind43() {
        Actor player = SpriteManager.sprites[0];
        if (player.collidesWith(this) && (player.state == 0 || player.state <= 19)) {
            player.hurtBy(index);
        }

        if (Game.stage == 88)
            takeHit(player);

        switch (state) { // sprite state
            case 0:
                break;
            case 4:
                if (animationDone) setFrame(5, 1);
                break;
            case 5:
                if (animationDone) {
                    setFrame(6, 1);
                    if (Game.stage == 98) {
                        for (int t = 0; t < 4; t++) {
                            SpriteManager.sprites[index + 2 + t].posY = posY;
                            // On stage 98 the four sprites stand 115, 150, 185 and 220 px to the
                            // left of this actor.
                            SpriteManager.sprites[index + 2 + t].posX = posX - ((115 + (35 * t)) << 8);
                            SpriteManager.sprites[index + 2 + t].setFrame(7, 1);
                        }
                    } else {
                        for (int t = 0; t < 4; t++) {
                            SpriteManager.sprites[index + 2 + t].posY = posY;
                            // Elsewhere they stand 160, 195, 230 and 265 px to the right.
                            SpriteManager.sprites[index + 2 + t].posX = posX + ((160 + (35 * t)) << 8);
                            SpriteManager.sprites[index + 2 + t].setFrame(7, 1);
                        }
                    }
                }
                break;
            case 6:
                // This placement always uses the rightward offsets, whatever the stage.
                bumpCount++;
                if (bumpCount > 30) {
                    setFrame(8, 1);
                    for (int t = 0; t < 4; t++) {
                        SpriteManager.sprites[index + 2 + t].posY = posY;
                        SpriteManager.sprites[index + 2 + t].posX = posX + ((160 + (35 * t)) << 8);
                        SpriteManager.sprites[index + 2 + t].setFrame(10, 1);
                    }
                    bumpCount = 0;
                }
                break;
            case 7:
                break;
            case 8:
                if (animationDone) {
                    setFrame(9, 1);
                    SpriteManager.sprites[index + 1].setFrame(6, 1);
                }
                break;
            case 9:
            case 10:
                if (animationDone) setFrame(0, 1);
                break;
            default:
                break;
        }
    }


	/**
	 * Shared logic for kinds 15, 36, 44, 46 and 47. State 0 watches, 1 walks, 2 attacks and 3
	 * plays a hit; 4 or 6 follows defeat, and kind 47 repeats the pattern in states 6 to 9 after
	 * state 5. closeRange is the pixel distance for attacking and farRange the distance for
	 * turning toward the player.
	 */
	private void updateKind15() {
		Actor player = SpriteManager.sprites[0];

		// Touching the player while the player's state is at most 19 hurts the player.
		if (player.collidesWith(this) && (player.state == 0 || player.state <= 19)) {
			player.hurtBy(this.index);
		}

		// The dispatched kinds use 120 and 160 for 15, 60 and 100 for 36, 30 and 100 for 44 and
		// 46, and 72 and 60 for 47.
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
		// counters[0] at 99 bypasses the normal state machine. Only takeHit runs, twice while in
		// state 3.
		if (this.counters[0] == 99) {
			this.takeHit(player);
			switch (this.state) {
				case 3:
					this.takeHit(player);
					if (this.animationDone) {
						this.setFrame(0, 1);
					}
					break;
				default:
					break;
			}
			return;
		}
		// While Game.flashing is set, each tick of every other 5-frame block adds a drop from this
		// actor and counts counters[2]; counting from 0, the eleventh such tick clears the flash.
		if (Game.flashing && Game.frameCount / 5 % 2 == 0) {
			this.addDrop(0);
			++this.counters[2];
			if (this.counters[2] > 10) {
				this.counters[2] = 0;
				Game.flashing = false;
			}
		}
		// Each case keeps its actor in the state it handles, or moves it on via setFrame or
		// setKind. A return skips nothing after the switch, because the switch ends the method. A
		// break out of an inner branch likewise just ends this frame's update.
		switch (this.state) {
			case 0:
				// While stunned, the actor only takes hits. It clears after bumpCount exceeds 50,
				// which is about 51 frames.
				if (this.stunned) {
					this.takeHit(player);
					++this.bumpCount;
					if (this.bumpCount > 50) {
						this.bumpCount = 0;
						this.stunned = false;
					}
					return;
				}
				// bumpPlayer pushes the player out of the body before the other checks.
				this.bumpPlayer();
				// Player kinds 22 and 24, a showing message and stage 92 all freeze the approach
				// logic, leaving only takeHit.
				if (player.kind != 22 && player.kind != 24) {
					if (!Game.messageShowing && Game.stage != 92) {
						if (this.isNearPlayer()) {
							++this.bumpCount;
							if (!this.takeHit(player) && this.animationDone) {
								// Within closeRange px and 10 px vertically while facing the
								// player, it attacks after more than waitFrames ticks: state 2
								// when the draw is 3 or less, otherwise state 0 again.
								if (this.isNearPlayer(closeRange, 10) && player.state != 24) {
									int waitFrames = 15;
									if (this.kind == 15) {
										waitFrames = 30;
									}
									if (this.bumpCount > waitFrames) {
										if ((Game.random.nextInt() % 10) <= 3)
											this.setFrame(2, 1);
										else
											this.setFrame(0, 1);
										this.bumpCount = 0;
										return;
									}
									break;
								}
								// Within farRange px on x, level on y and facing away, it turns
								// toward the player.
								if (this.isNearX(farRange << 8) && this.isNearY(0) && player.state != 24
										&& !this.isFacingPlayer(player)) {
									this.setFlipX(!this.flags[0]);
									return;
								}
								// Otherwise, after seven idle finishes, it walks in state 1 with a
								// new turn timer.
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
					this.takeHit(player);
					return;
				}
				if (this.takeHit(player))
					return;
				break;
			case 1:
				// While walking within closeRange and facing the player, it stops in state 0.
				// Within farRange and level, it counts idleCount and may attack after 15.
				// Otherwise it reverses when the way ahead ends, the turn timer fires or it leaves
				// its patrol.
				this.bumpPlayer();
				if (this.isNearPlayer() && !this.takeHit(player)) {
					if (this.isNearPlayer(closeRange, 0) && player.state != 24) {
						this.setFrame(0, 1);
						return;
					}
					if (this.isNearX(farRange << 8) && this.isNearY(0) && player.state != 24) {
						++this.idleCount;
						if (this.idleCount > 15) {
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
					if (this.isBlockedAhead(this.flags[0]) || this.tickAttackTimer() || this.isOutsidePatrol()) {
						this.setFlipX(!this.flags[0]);
						this.setFrame(0, 1);
						return;
					}
				}
				break;
			case 2:
				this.bumpPlayer();
				this.takeHit(player);
				if (this.animationDone) {
					this.setFrame(0, 1);
					// Kinds 36 and 46 go to state 5 instead of 0, where they push and take hits
					// until the animation ends; kind 44 becomes kind 45.
					if (this.kind == 36 || this.kind == 46) {
						this.setFrame(5, 1);
					}
					if (this.kind == 44) {
						this.setKind(45, 0, false);
						return;
					}
				}
				break;
			case 3:
				this.takeHit(player);
				if (this.animationDone) {
					this.setFrame(0, 1);
					return;
				}
				break;
			// Kinds 15 and 47 stay in state 4. The others move to state 6, where kinds other than
			// 47 do nothing further.
			case 4:
				if (this.animationDone && this.kind != 15 && this.kind != 47) {
					this.setFrame(6, 1);
					return;
				}
				break;
			case 5:
				// For kind 47, state 5 leads into the second phase; takeHit enters it when a kind
				// 7 state 5 attacker hits in states 0 to 4.
				if (this.kind == 47) {
					if (this.animationDone)
						this.setFrame(6, 1);
					return;
				}
				this.bumpPlayer();
				this.takeHit(player);
				if (this.animationDone) {
					this.setFrame(0, 1);
					return;
				}
				break;
			case 6:
				// States 6 to 9 repeat states 0 to 4 for kind 47 alone, with 6 watching, 7 walking
				// and 8 attacking. It waits more than 30 ticks before attacking and more than 30
				// idle ticks before attacking from a walk.
				if (this.kind != 47)
					return;
				if (this.stunned) {
					this.takeHit(player);
					++this.bumpCount;
					if (this.bumpCount > 50) {
						this.bumpCount = 0;
						this.stunned = false;
					}
					return;
				}
				this.bumpPlayer();
				if (player.kind != 22 && player.kind != 24) {
					if (this.isNearPlayer()) {
						++this.bumpCount;
						if (!this.takeHit(player) && this.animationDone) {
							if (this.isNearPlayer(closeRange, 10) && player.state != 24) {
								if (this.bumpCount > 30) {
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
				if (this.takeHit(player))
					return;
				break;
			case 7:
				this.bumpPlayer();
				if (this.isNearPlayer() && !this.takeHit(player)) {
					if (this.isNearPlayer(closeRange, 0) && player.state != 24) {
						this.setFrame(6, 1);
						return;
					}
					if (this.isNearX(farRange << 8) && this.isNearY(0) && player.state != 24) {
						++this.idleCount;
						if (this.idleCount > 30) {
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
					if (this.isBlockedAhead(this.flags[0]) || this.tickAttackTimer() || this.isOutsidePatrol()) {
						this.setFlipX(!this.flags[0]);
						this.setFrame(6, 1);
						return;
					}
				}
				break;
			case 8:
				this.takeHit(player);
				if (this.animationDone) {
					this.setFrame(6, 1);
					return;
				}
				break;
			case 9:
				if (this.animationDone && this.kind != 15 && this.kind != 47) {
					this.setFrame(6, 1);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Hero mode with its own sheet. State 0 goes to 9, 9 and 12 switch to kind 2 state 7 on fire,
	 * and 12 lands into 10. State 7 drains energy in the air and lands in 8, and 11 waits for head
	 * room. States 13 to 17 run the hurt and defeat chains that hurtBy starts, and most states end
	 * back in kind 0 state 0.
	 */
	private void updateKind3() {
		// prevState is captured before the switch, so the companion's frame is only re-set on a
		// real state change this frame.
		this.prevState = this.state;
		switch (this.state) {
			case 0:
				if (this.animationDone)
					this.setFrame(9, 1);
				break;
			case 2:
				if (this.animationDone) {
					this.setKind(0, 0, false);
					SpriteManager.sprites[this.index + 1].setKind(14, 0, false);
				}
				break;
			case 3:
				if (this.animationDone)
					this.setFrame(7, 1);
				break;
			case 7:
				// With skillLevels[3] non-negative, the divisor is 1..10. For example, 23 gives 4,
				// so the energy drops every 4th frame. A skillLevels[3] whose remainder is -1 would
				// give a zero divisor.
				if (Game.frameCount % (Game.skillLevels[3] % 10 + 1) == 0)
					--Game.stats[3];
				// Grabbing a ledge during the drain switches to kind 2 state 8.
				if (this.tryGrabLedge())
					this.setKind(2, 8, false);
				// In the air the drain continues until 0 is pressed or stats[3] runs out, then the
				// actor drops as kind 0 state 11; on ground it lands in state 8.
				if (this.tileBelow != 3 && this.tileBelow != 4 && this.tileBelow != 5 && this.tileBelow != 6) {
					if (!isNum0Key(true) && Game.stats[3] > 0)
						break;
					this.setKind(0, 11, false);
					break;
				}
				this.setFrame(8, 1);
				break;
			case 8:
				if (this.animationDone) {
					if (Game.stage == 96) {
						Game.showMessage(40);
						this.setKind(0, 0, false);
						break;
					}
					this.setKind(0, 0, false);
					Game.hitPending = false;
				}
				break;
			case 9:
				if (isFireKey(true)) {
					this.setKind(2, 7, false);
					break;
				}
				if (this.animationDone)
					this.setFrame(12, 1);
				break;
			case 10:
				if (this.animationDone)
					this.setKind(0, 0, false);
				break;
			case 11:
				// Any tileBelow other than 0 and 3 to 6 switches to kind 0 state 3.
				if (this.tileBelow != 4 && this.tileBelow != 3 && this.tileBelow != 5 && this.tileBelow != 6 && this.tileBelow != 0)
					this.setKind(0, 3, false);
				// && binds tighter than ||, so off stage 18 only tileAbove is checked, while stage
				// 18 also needs the tiles three and four rows above the position's row not to be
				// 3. Until then state 11 keeps running.
				if (this.tileAbove != 3
						&& ((Game.getTile((this.posX >> 8) / Game.tileWidth, (this.posY >> 8) / Game.tileHeight - 4) != 3
								&& Game.getTile((this.posX >> 8) / Game.tileWidth, (this.posY >> 8) / Game.tileHeight - 3) != 3)
								|| Game.stage != 18)) {
					if (this.animationDone) {
						if (Game.stage == 96) {
							Game.showMessage(39);
							this.setKind(0, 0, false);
							break;
						}
						this.setKind(0, 0, false);
					}
				}
				break;
			case 12:
				if (isFireKey(true)) {
					this.setKind(2, 7, false);
					break;
				}
				if (this.tileBelow == 3 || this.tileBelow == 4 || this.tileBelow == 5 || this.tileBelow == 6)
					this.setFrame(10, 1);
				break;
			case 13:
				if (this.animationDone)
					this.setKind(0, 0, false);
				break;
			case 14:
				if (this.animationDone)
					this.setFrame(16, 1);
				break;
			case 15:
				if (this.animationDone)
					this.setKind(0, 0, false);
				break;
			case 16:
				if (this.tileBelow == 3 || this.tileBelow == 4 || this.tileBelow == 5 || this.tileBelow == 6)
					this.setFrame(17, 1);
				break;
			case 17:
				if (this.animationDone) {
					if (Game.stats[1] <= 0) {
						// Running out of stats[1] at the end of state 17 ends the game instead of
						// looping the frame.
						Game.gameOver();
						break;
					}
					this.setFrame(15, 1);
				}
				break;
			default:
				break;
		}
		// keep the companion sprite in step with this one
		if (this.prevState != this.state) {
			SpriteManager.sprites[this.index + 2].setFrame(this.state, 1);
		}
		SpriteManager.sprites[this.index + 2].posX = this.posX;
		SpriteManager.sprites[this.index + 2].posY = this.posY;
		SpriteManager.sprites[this.index + 2].flags[0] = this.flags[0];
	}

	/**
	 * Movement mode with edge moves, ledge grabs and wall cling. States 0 and 19 pick a move from
	 * Left or Right and facing, coded in bumpCount: 1 for Left while unflipped, 3 for Left while
	 * flipped, 0 for Right while unflipped and 4 for Right while flipped. States 2 and 4 advance
	 * to 3 and 5; later states cover ledges (8, 9, 24), the wall (10, 11, 25, 26), the kick (23)
	 * and a launch (27, 29).
	 */
	private void updateKind2() {
		Actor player = SpriteManager.sprites[0];
		// prevState is taken before any transition so the sync below can detect a change.
		this.prevState = this.state;
		switch (this.state) {
			case 0:
				if (isLeftKey(true)) {
					if (!this.flags[0]) {
						this.setFrame(2, 1);
						this.bumpCount = 1;
						break;
					}
					this.setFrame(2, 1);
					this.bumpCount = 3;
					break;
				}
				if (isRightKey(true)) {
					if (!this.flags[0]) {
						this.setFrame(2, 1);
						this.bumpCount = 0;
						break;
					}
					this.setFrame(2, 1);
					this.bumpCount = 4;
					break;
				}
				// Down on tile 4 drops through: kind 0 state 3 with four vertical probes skipped.
				if (isDownKey(false) && this.tileBelow == 4) {
					this.setKind(0, 3, false);
					this.dropThroughTicks = 4;
				}
				if (this.animationDone) {
					this.setFrame(19, 1);
					if (Game.stage == 96) {
						Game.tutorialActive = true;
						Game.tutorialStep = 9;
					}
				}
				break;
			case 1:
				if (this.animationDone) {
					this.setKind(0, 0, false);
				}
				break;
			case 2:
			case 4:
				if (this.animationDone) {
					// wasGrounded records whether the edge move ended on ground, for the no-ground
					// check in states 3 and 5.
					if (this.tileBelow == 4 || this.tileBelow == 3 || this.tileBelow == 5 || this.tileBelow == 6)
						this.wasGrounded = 1;
					this.setFrame(this.state + 1, 1);
					if (this.state == 3) {
						if (this.bumpCount == 1) {
							if (!this.flags[0]) {
								this.setFlipX(true);
								// Reversing cameraLeadX goes with every flip so that the view's lead
								// stays in line with facing.
								this.cameraLeadX = -this.cameraLeadX;
							}
							break;
						}
						if (this.bumpCount == 4 && this.flags[0]) {
							this.setFlipX(false);
							this.cameraLeadX = -this.cameraLeadX;
						}
					}
				}
				break;
			case 3:
			case 5:
				// The actor counts as unsupported when it is not moving vertically, no tile 3 to 6
				// is below it and no kind 9 sprite exists.
				if (this.velocityY == 0 && this.tileBelow != 4 && this.tileBelow != 3 && this.tileBelow != 5 && this.tileBelow != 6
						&& !hasKind9Sprite()) {
					if (this.wasGrounded != 0) {
						// snap the position to the tile grid
						if (this.bumpCount == 1) {
							this.setFrame(8, 1);
							this.setFlipX(false);
							this.cameraLeadX = -this.cameraLeadX;
							this.posX = ((this.posX >> 8) / Game.tileWidth + (this.flags[0] ? 0 : 1)) * Game.tileWidth << 8;
						} else if (this.bumpCount == 4) {
							this.setFrame(8, 1);
							this.setFlipX(true);
							this.cameraLeadX = -this.cameraLeadX;
							this.posX = ((this.posX >> 8) / Game.tileWidth + (this.flags[0] ? 0 : 1)) * Game.tileWidth << 8;
						} else if (this.state == 5) {
							this.setFrame(8, 1);
							// This uses the same snap as above, with no flip or cameraLeadX change,
							// because state 5 keeps its heading.
							this.posX = ((this.posX >> 8) / Game.tileWidth + (this.flags[0] ? 0 : 1)) * Game.tileWidth << 8;
						} else {
							this.setKind(0, 3, false);
						}
						this.wasGrounded = 0;
						break;
					}
					this.wasGrounded = 0;
					this.setKind(0, 3, false);
					break;
				}
				// With no Left or Right and head room (the same stage 18 rule as kind 3 state 11),
				// it returns to state 19 and undoes the turn made for codes 1 and 4.
				if (!isLeftOrRightKey(true) && this.tileAbove != 3
						&& ((Game.getTile((this.posX >> 8) / Game.tileWidth, (this.posY >> 8) / Game.tileHeight - 4) != 3
								&& Game.getTile((this.posX >> 8) / Game.tileWidth, (this.posY >> 8) / Game.tileHeight - 3) != 3)
								|| Game.stage != 18)) {
					this.setFrame(19, 1);
					if (this.bumpCount == 1) {
						this.setFlipX(false);
						this.cameraLeadX = -this.cameraLeadX;
					}
					if (this.bumpCount == 4) {
						this.setFlipX(true);
						this.cameraLeadX = -this.cameraLeadX;
					}
					break;
				}
				++this.idleCount;
				break;
			case 7:
				if (this.tileBelow != 3 && this.tileBelow != 4 && this.tileBelow != 5 && this.tileBelow != 6) {
					break;
				}
				SpriteManager.startShake(3, 3, 3);
				this.setKind(0, 12, false);
				Game.hitPending = false;
				break;
			case 8:
				if (this.animationDone) {
					this.setFrame(24, 1);
				}
				break;
			case 9:
				if (this.animationDone) {
					this.setKind(0, 0, false);
					Game.hitPending = false;
				}
				break;
			case 10:
				if (this.animationDone) {
					this.setFrame(25, 1);
				}
				break;
			case 11:
				if (this.tryGrabLedge()) {
					this.setKind(2, 8, false);
					break;
				}
				if (!isUpKey(false)) {
					this.setFrame(25, 1);
				}
				break;
			case 14:
				// Fire launches the sprite one slot on only when that sprite is kind 1 and the
				// stage is not 94.
				if (isFireKey(true) && Game.stage != 94 && SpriteManager.sprites[this.index + 1].kind == 1) {
					this.setFrame(27, 1);
					break;
				}
				if (isLeftOrRightKey(true)) {
					// After more than two ticks with Left or Right held, the actor walks (state 16).
					if (++this.bumpCount > 2) {
						this.resetState(16, 44);
						this.idleCount = 0;
					}
					break;
				}
				// A Left or Right in keyCurrent that is not yet counted turns the actor, restarts
				// the state and clears both counters.
				if (isLeftOrRightKey(false)) {
					this.bumpCount = 0;
					this.setFlipX(isLeftKey(true));
					this.setFrame(this.state, 1);
					this.idleCount = 0;
					break;
				}
				if (isDownKey(true)) {
					this.setFrame(31, 1);
					break;
				}
				if (isUpKey(false)) {
					this.setFrame(30, 1);
				}
				break;
			case 16:
				if (!isLeftOrRightKey(true)) {
					this.setFrame(14, 1);
				}
				break;
			case 19:
				if (Game.stage == 96) {
					if (isNum0Key(true)) {
						Game.tutorialActive = false;
						this.setKind(3, 2, false);
					}
					break;
				}
				// Off stage 96, this return and the fire branch below also skip the companion sync
				// at the end for this tick.
				if (isNum0Key(true)) {
					return;
				}
				if (isFireKey(true)) {
					this.setFrame(1, 1);
					return;
				}
				if (isLeftKey(true)) {
					if (!this.flags[0]) {
						this.setFrame(2, 1);
						this.bumpCount = 1;
						break;
					}
					this.setFrame(2, 1);
					this.bumpCount = 3;
					break;
				}
				if (isRightKey(true)) {
					if (!this.flags[0]) {
						this.setFrame(2, 1);
						this.bumpCount = 0;
						break;
					}
					this.setFrame(2, 1);
					this.bumpCount = 4;
					break;
				}
				// When Down is no longer reported it moves to state 20, which returns to kind 0
				// when its animation ends.
				if (!isDownKey(true)) {
					this.setFrame(20, 1);
				}
				if (isDownKey(false) && this.tileBelow == 4) {
					this.setKind(0, 3, false);
					this.dropThroughTicks = 4;
				}
				// Unsupported below (not 0 or 3 to 6) and not moving vertically, it starts state
				// 3.
				if (this.tileBelow != 4 && this.tileBelow != 3 && this.tileBelow != 5 && this.tileBelow != 6 && this.tileBelow != 0
						&& this.velocityY == 0) {
					this.setFrame(3, 1);
				}
				break;
			case 20:
				if (isDownKey(false) && this.tileBelow == 4) {
					this.setKind(0, 3, false);
					this.dropThroughTicks = 4;
				}
				if (this.animationDone) {
					this.setFrame(19, 1);
					this.setKind(0, 0, false);
				}
				break;
			case 21:
				if (this.animationDone) {
					this.setFrame(7, 1);
				}
				break;
			case 23:
				if (this.animationDone) {
					this.setFlipX(!this.flags[0]);
					this.setKind(0, 14, false);
				}
				break;
			case 24:
				// Up leaves state 24 for state 9 and marks tile 3 below, so ground checks this
				// tick treat the actor as standing.
				if (isUpKey(true)) {
					this.setFrame(9, 1);
					this.tileBelow = 3;
				}
				break;
			case 25:
				// In state 25, Up goes to 11, Down to 26, and Left or Right away from the facing
				// goes to 23.
				if (isUpKey(false)) {
					this.setFrame(11, 1);
				}
				if (isDownKey(true)) {
					this.setFrame(26, 1);
				}
				if (isLeftKey(true) && !this.flags[0]) {
					this.setFrame(23, 1);
				}
				if (isRightKey(true) && this.flags[0]) {
					this.setFrame(23, 1);
				}
				break;
			case 26:
				if (!isDownKey(true)) {
					this.setFrame(25, 1);
				}
				// It leaves state 26 as kind 0 state 4 once neither neighbouring column in the
				// position's row is tile 3.
				if (Game.getTile((this.posX >> 8) / Game.tileWidth + 1, (this.posY >> 8) / Game.tileHeight) != 3
						&& Game.getTile((this.posX >> 8) / Game.tileWidth - 1, (this.posY >> 8) / Game.tileHeight) != 3) {
					this.setKind(0, 4, false);
				}
				break;
			case 27:
				if (this.animationDone) {
					this.setFrame(14, 1);
					// The sprite one slot on becomes kind 2 state 29 facing like the player and
					// then runs the state 29 check in its own update.
					SpriteManager.sprites[this.index + 1].setKind(2, 29, false);
					SpriteManager.sprites[this.index + 1].setFlipX(player.flags[0]);
				}
				break;
			case 29:
				// State 29 ends as kind 1 state 8 once the sprite is 30 px past the camera edge it
				// travels toward, or tile 3 is recorded beside it.
				if (((this.posX >> 8) - 30 > SpriteManager.camX + 240 && !this.flags[0])
						|| ((this.posX >> 8) < SpriteManager.camX - 30 && this.flags[0])
						|| this.tileLeft == 3 || this.tileRight == 3) {
					this.setKind(1, 8, false);
				}
				break;
			case 30:
				if (!isUpKey(false)) {
					this.setFrame(14, 1);
				}
				break;
			case 31:
				if (!isDownKey(true)) {
					this.setFrame(14, 1);
				}
				break;
			default:
				break;
		}
		// keep the companion sprite in step with this one
		if (this.prevState != this.state) {
			SpriteManager.sprites[this.index + 2].setFrame(this.state, 1);
		}
		SpriteManager.sprites[this.index + 2].posX = this.posX;
		SpriteManager.sprites[this.index + 2].posY = this.posY;
		SpriteManager.sprites[this.index + 2].flags[0] = this.flags[0];
	}

	/**
	 * Companion kinds copy position, state and facing from the sprite two slots back. state is
	 * written directly, so frame and motion reload only when the owner calls setFrame on this
	 * sprite after a change.
	 */
	private void updateKind8() {
		this.posX = SpriteManager.sprites[this.index - 2].posX;
		this.posY = SpriteManager.sprites[this.index - 2].posY;
		this.state = SpriteManager.sprites[this.index - 2].state;
		this.flags[0] = SpriteManager.sprites[this.index - 2].flags[0];
	}


    /**
     * Runs one tick of the state machine that reacts to animation end (animationDone) and to the
     * tile below. At the end it copies state, position and facing to the linked sprite at
     * index + 2, so that slot must exist in SpriteManager.sprites.
     */
    private void updateKind7() {
        prevState = state;
        switch (state) {
            case 0:
            case 1:
            case 2: {
                // A scripted actor on stage 98 always chains, so the tutorial combo runs through
                // every attack state.
                if ((counters[0] == 99) && (Game.stage == 98)) {
                    chainAttack = true;
                    bumpCount = 0;
                }
                // bumpCount counts ticks since the last reset. The re-arm from
                // isFireKey(true) only fires after more than 6 ticks.
                if (isFireKey(true) && (bumpCount > 6)) {
                    chainAttack = true;
                    bumpCount = 0;
                }
                bumpCount += 1;
                // A fire bit in keyCurrent also queues the next hit, without the six-tick gap.
                if (isFireKey(false)) {
                    chainAttack = true;
                }
                // With a queued hit the states run 0, 1, 2, 3 in turn; otherwise the attack ends
                // as kind 6 with the matching companion.
                if (animationDone) {
                    if (chainAttack) {
                        chainAttack = false;
                        setFrame(state + 1, 1);
                    } else {
                        setKind(6, 0, false);
                        // The linked sprite's state is offset by twice skillLevels[1], so it follows
                        // the size variant. For example, skillLevels[1] = 2 gives 8 + 4 = 12.
                        SpriteManager.sprites[index + 2].setKind(8 + (Game.skillLevels[1] << 1), 0, false);
                    }
                }
                // Tiles 0, 3, 4, 5 and 6 below keep this sprite in place. Any other tile below
                // forces state 6 with frame 5 on this sprite and on its linked sprite.
                if ((tileBelow != 4) && (tileBelow != 3) && (tileBelow != 5) && (tileBelow != 6) && (tileBelow != 0)) {
                    setKind(6, 5, false);
                    SpriteManager.sprites[index + 2].setKind(8 + (Game.skillLevels[1] << 1), 5, false);
                }
                break;
            }
            case 3: {
                if (animationDone) {
                    setKind(6, 0, false);
                    SpriteManager.sprites[index + 2].setKind(8 + (Game.skillLevels[1] << 1), 0, false);
                    // When scripted, stage 98 ends in state 1 with both sprites flipped; elsewhere
                    // message 30 ends the tutorial.
                    if (counters[0] == 99) {
                        if (Game.stage == 98) {
                            setKind(6, 1, false);
                            setFlipX(true);
                            SpriteManager.sprites[index + 2].setFlipX(true);
                            SpriteManager.sprites[index + 2].setKind(8 + (Game.skillLevels[1] << 1), 0, false);
                        } else {
                            Game.showMessage(30);
                            setKind(6, 0, false);
                            Game.tutorialActive = false;
                        }
                    }
                }
                break;
            }
            case 4: {
                // State 4 lasts until landing on tile 3 to 6, then goes to state 7 with a shake
                // and phase 1.
                if ((tileBelow == 3) || (tileBelow == 4) || (tileBelow == 5) || (tileBelow == 6)) {
                    setFrame(7, 1);
                    SpriteManager.startShake(5, 6, 6);
                    Game.setPhase(1);
                }
                break;
            }
            case 5: {
                if (animationDone) {
                    setKind(6, 0, false);
                    SpriteManager.sprites[index + 2].setKind(8 + (Game.skillLevels[1] << 1), 0, false);
                    // stage 97 marks the sequence where finishing this animation moves tutorialStep
                    // on. Case 5 here sets it to 12, and case 7 sets it to 14.
                    if (Game.stage == 97) {
                        Game.tutorialStep = 12;
                        Game.showMessage(31);
                    }
                }
                break;
            }
            case 7: {
                if (animationDone) {
                    setKind(6, 0, false);
                    SpriteManager.sprites[index + 2].setKind(8 + (Game.skillLevels[1] << 1), 0, false);
                    if (Game.stage == 97) {
                        Game.tutorialStep = 14;
                        SpriteManager.sprites[5].flags[3] = true;
                        SpriteManager.sprites[5].setKind(23, 6, false);
                        Game.cameraTarget = 5;
                    }
                }
                break;
            }
            case 8: {
                if (animationDone) {
                    setFrame(9, 1);
                }
                break;
            }
            case 9: {
                // ticks counts the charge for a 40-tick gauge. Cases 9, 10 and 11
                // each show its current value.
                Game.setGauge(ticks, 40);
                // The gauge fills while 7 is reported, and the first 14 ticks count even without
                // it. Past 20 ticks it moves to state 10; without the key after that, it fires
                // state 5 with the ticks so far, which takeHit reads as ticks / 10.
                if (isNum7Key(false) || (ticks < 14)) {
                    ticks += 1;
                    if (ticks > 20) {
                        setFrame(10, 1);
                    }
                } else {
                    setFrame(5, 1);
                    Game.resetTimer();
                }
                break;
            }
            case 10: {
                Game.setGauge(ticks, 40);
                // Past 40 ticks, state 11 holds the full charge; leaving either state fires state
                // 5 and resets the phase to 0.
                if (isNum7Key(false)) {
                    ticks += 1;
                    if (ticks > 40) {
                        setFrame(11, 1);
                    }
                } else {
                    setFrame(5, 1);
                    Game.setPhase(0);
                    Game.resetTimer();
                }
                break;
            }
            case 11: {
                Game.setGauge(ticks, 40);
                // In state 11, ticks keeps rising past 40, which raises the ticks / 10 multiplier
                // in takeHit.
                if (isNum7Key(false)) {
                    ticks += 1;
                } else {
                    setFrame(5, 1);
                    Game.setPhase(0);
                    Game.resetTimer();
                    SpriteManager.startShake(3, 3, 3);
                }
                break;
            }
        }
        // keep the companion sprite in step with this one
        if (prevState != state) {
            SpriteManager.sprites[index + 2].setFrame(state, 1);
        }
        SpriteManager.sprites[index + 2].posX = posX;
        SpriteManager.sprites[index + 2].posY = posY;
        SpriteManager.sprites[index + 2].flags[0] = flags[0];
    }

    // true when the body box lies in the camera view widened by 100 px; some kinds always count
    private static boolean isOnScreen(Actor s) {
        if (((s.kind != 7) && (s.kind != 8) && (s.kind != 9) && (s.kind != 21) && (s.kind != 1) && (s.kind != 0)) && (s.kind != 42)) {
            // posX and posY are fixed point with 8 fractional bits, so >> 8 gives pixels. The view
            // is 240 wide and 320 tall from camX/camY, widened by 100 on every side. For example,
            // with camX = 0, a box whose left edge is at pixel 330 is still inside, because 330 <=
            // 0 + 240 + 100. bodyBox[0..3] are the left, top, right and bottom offsets from the
            // position.
            return ((s.posX >> 8) + s.bodyBox[0] <= (SpriteManager.camX + 240) + 100) && ((s.posX >> 8) + s.bodyBox[2] >= SpriteManager.camX - 100) && ((s.posY >> 8) + s.bodyBox[1] <= (SpriteManager.camY + 320) + 100) && ((s.posY >> 8) + s.bodyBox[3] >= SpriteManager.camY - 100);
        } else {
            return true;
        }
    }

    /**
     * Input-driven transitions for one tick. counters[0] == 99 selects the scripted sequence driven
     * by Game.tutorialStep and stage. Any other value takes the normal play branch. When
     * Game.paused is set nothing changes, not even the linked sprite sync.
     */
    private void updateKind6() {
        // This is recorded before the lock check, so a locked tick leaves prevState equal to
        // state.
        prevState = state;
        if (Game.paused) {
            return;
        }
        // The scripted branch plays the tutorial on stage 98 and the timed lessons elsewhere; the
        // else branch below is normal play.
        if (counters[0] == 99) {
            switch (state) {
                case 0: {
                    if (Game.stage == 98) {
                        // waitStart == 0 means no step timer is running. The 30-tick gates below
                        // measure from the last stored frameCount.
                        if (Game.waitStart != 0) {
                            if (((Game.frameCount - Game.waitStart) >= 30) && (Game.tutorialStep == 0)) {
                                Game.showMessage(2);
                                // Setting waitStart to 1 rather than frameCount makes the next
                                // 30-tick check pass almost at once.
                                Game.waitStart = 1;
                                Game.tutorialStep = 1;
                            }
                            if (((Game.frameCount - Game.waitStart) >= 30) && (Game.tutorialStep == 1) && Game.tutorialActive && isRightKey(true)) {
                                setFrame(1, 1);
                                // tutorialActive is cleared after it is consumed, so one press
                                // triggers only one transition.
                                Game.tutorialActive = false;
                            }
                        }
                        // Each step waits for its key while tutorialActive is set and clears it
                        // when taken, and the state it enters moves tutorialStep on when its
                        // animation ends.
                        if (Game.tutorialStep == 2) {
                            if (Game.tutorialActive && isFireKey(true)) {
                                setKind(7, 0, false);
                                Game.tutorialActive = false;
                                bumpCount = 0;
                                // The companion kind is raised by one, the same change kind 7's
                                // own handler undoes when the attack ends.
                                SpriteManager.sprites[index + 2].setKind(SpriteManager.sprites[index + 2].kind + 1, 0, false);
                            }
                        } else if (Game.tutorialStep == 3) {
                            if (Game.tutorialActive && isNum7Key(true)) {
                                Game.tutorialStep = 4;
                                Game.tutorialActive = false;
                                setKind(7, 8, false);
                                SpriteManager.sprites[index + 2].setKind(8 + (Game.skillLevels[1] << 1) + 1, 8, false);
                                // ticks restarts at 0 so the state 8 to 11 charge gauge starts
                                // empty.
                                ticks = 0;
                                Game.clearInput();
                            }
                        } else if (Game.tutorialStep == 4) {
                            Game.showMessage(146);
                            Game.tutorialStep = 5;
                        } else if (Game.tutorialStep == 5) {
                            if (Game.tutorialActive && isUpKey(true)) {
                                setFlipX(false);
                                setFrame(2, 1);
                                Game.tutorialActive = false;
                            }
                        } else if (Game.tutorialStep == 13) {
                            // blink with a period of 6 frames
                            if (((Game.frameCount / 6) % 2) == 0) {
                                SpriteManager.sprites[10].flags[3] = false;
                            } else {
                                SpriteManager.sprites[10].flags[3] = true;
                            }
                            ticks += 1;
                            // Past 50 ticks of blinking, sprite 10 is left visible-flag false and
                            // the sequence jumps to tutorialStep 14.
                            if (ticks > 50) {
                                ticks = 0;
                                SpriteManager.sprites[10].flags[3] = false;
                                Game.tutorialStep = 14;
                                setFrame(1, 1);
                                setFlipX(true);
                            }
                        }
                    } else if ((Game.tutorialStep == 4) && (((Game.frameCount - Game.waitStart) / 50) == 1)) {
                        Game.waitStart = Game.frameCount;
                        ticks += 1;
                        setFlipX(!flags[0]);
                        if (ticks == 5) {
                            setFlipX(false);
                            Game.showMessage(18);
                            ticks = 0;
                        }
                    } else if ((Game.tutorialStep == 5) && (((Game.frameCount - Game.waitStart) / 40) == 1)) {
                        Game.showMessage(19);
                    } else if (Game.tutorialStep == 6) {
                        if (Game.tutorialActive && isLeftKey(true)) {
                            setFlipX(true);
                            setFrame(1, 1);
                            Game.tutorialActive = false;
                        }
                    } else if (Game.tutorialStep == 7) {
                        if (Game.tutorialActive && isRightKey(true)) {
                            setFlipX(false);
                            setFrame(1, 1);
                            Game.tutorialActive = false;
                        }
                    } else if (Game.tutorialStep == 8) {
                        if (Game.tutorialActive && isUpKey(true)) {
                            setFlipX(false);
                            setFrame(2, 1);
                            Game.tutorialActive = false;
                        }
                    } else if ((Game.tutorialStep == 9) && (((Game.frameCount - Game.waitStart) / 40) == 1)) {
                        // waitStart = 0 stops the step timer that case 0 checks when stage is
                        // 98.
                        Game.waitStart = 0;
                        Game.showMessage(29);
                    } else if (Game.tutorialStep == 10) {
                        if (Game.tutorialActive && isFireKey(true)) {
                            setKind(7, 0, false);
                            bumpCount = 0;
                            SpriteManager.sprites[index + 2].setKind(SpriteManager.sprites[index + 2].kind + 1, 0, false);
                        }
                    } else if (Game.tutorialStep == 11) {
                        if (Game.tutorialActive && isNum7Key(true)) {
                            Game.tutorialActive = false;
                            setKind(7, 8, false);
                            SpriteManager.sprites[index + 2].setKind(8 + (Game.skillLevels[1] << 1) + 1, 8, false);
                            ticks = 0;
                            Game.clearInput();
                        }
                    } else if ((Game.tutorialStep == 12) && Game.tutorialActive && isUpKey(true)) {
                        setFlipX(false);
                        setFrame(2, 1);
                        Game.tutorialActive = false;
                    }
                    break;
                }
                case 1: {
                    if (Game.stage == 98) {
                        if (animationDone) {
                            if (Game.tutorialStep == 1) {
                                setFrame(0, 1);
                                Game.tutorialStep = 2;
                                Game.showMessage(143);
                            } else if (Game.tutorialStep == 2) {
                                setFrame(0, 1);
                                setFlipX(!flags[0]);
                                Game.tutorialStep = 3;
                                SpriteManager.sprites[10].flags[3] = true;
                                SpriteManager.sprites[10].setFrame(2, 1);
                            }
                        } else if ((Game.tutorialStep == 14) && ((posX >> 8) < 322)) {
                            setFrame(0, 1);
                            setFlipX(false);
                            SpriteManager.sprites[7].flags[3] = true;
                            SpriteManager.sprites[7].setFrame(3, 1);
                        }
                    } else if (animationDone) {
                        // Off stage 98, the step 6 and step 7 moves finish here and advance to the
                        // next lesson.
                        if (Game.tutorialStep == 6) {
                            Game.tutorialStep = 7;
                            setFrame(0, 1);
                            Game.tutorialActive = true;
                            Game.attackTimer = 5;
                        } else if (Game.tutorialStep == 7) {
                            Game.tutorialStep = 8;
                            setFrame(0, 1);
                            Game.showMessage(27);
                        }
                    }
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    // Off stage 98 at step 8, vertical motion is held at 0 during these states.
                    if (Game.stage != 98) {
                        if (Game.tutorialStep == 8) {
                            velocityY = 0;
                        }
                    }
                    if (animationDone) {
                        setFrame(state + 1, 1);
                    }
                    break;
                }
                case 5: {
                    if (Game.stage == 98) {
                        if (Game.tutorialStep == 5) {
                            velocityY = 0;
                            velocityX = 0;
                            Game.showMessage(32);
                            Game.tutorialStep = 6;
                        } else if (Game.tutorialStep == 13) {
                            velocityY = 0;
                            velocityX = 0;
                            if (isNum0Key(true)) {
                                setFrame(14, 1);
                                Game.tutorialActive = false;
                                // break leaves the switch early, so the tileBelow check below
                                // cannot overwrite state 14.
                                break;
                            }
                        }
                    } else if (Game.tutorialStep == 12) {
                        velocityY = 0;
                        velocityX = 0;
                        Game.showMessage(32);
                        Game.tutorialStep = 13;
                    } else if (Game.tutorialStep == 13) {
                        velocityY = 0;
                        velocityX = 0;
                        if (isNum0Key(true)) {
                            setFrame(14, 1);
                            Game.tutorialActive = false;
                            break;
                        }
                    }
                    if ((tileBelow == 3) || (tileBelow == 4) || (tileBelow == 5) || (tileBelow == 6)) {
                        setFrame(6, 1);
                    }
                    break;
                }
                case 6: {
                    if (animationDone) {
                        setFrame(0, 1);
                        Game.showMessage(28);
                    }
                    break;
                }
                case 7: {
                    if (animationDone) {
                        setFrame(0, 1);
                    }
                    break;
                }
                case 14: {
                    if (animationDone) {
                        setKind(7, 4, false);
                        SpriteManager.sprites[index + 2].setKind(SpriteManager.sprites[index + 2].kind + 1, 4, false);
                    }
                    break;
                }
            }
        } else {
            switch (state) {
                case 0: {
                    if (!Game.inputLocked) {
                        // every 30 frames, restore stats[3] and stats[1]
                        ticks += 1;
                        // ticks / 30 > 0 means once ticks reaches 30. The counter then restarts
                        // at 0.
                        if ((ticks / 30) > 0) {
                            // For example, skillLevels[13] of 17 uses 17 % 10 = 7, so energy gains
                            // 5 + 70 / 10 = 12. With skillLevels[14] of 4, health gains 6 + 48 /
                            // 10 = 10.
                            Game.stats[3] += 5 + (((5 * (Game.skillLevels[13] % 10)) << 1) / 10);
                            if (Game.stage >= 91) {
                                Game.stats[3] += 50;
                            }
                            Game.stats[1] += 6 + (((6 * (Game.skillLevels[14] % 10)) << 1) / 10);
                            if (Game.stats[3] >= Game.stats[4]) {
                                Game.stats[3] = Game.stats[4];
                            }
                            if (Game.stats[1] >= Game.stats[2]) {
                                Game.stats[1] = Game.stats[2];
                            }
                            ticks = 0;
                        }
                        // With hasBoost, 1 adds 1000 to resources 1 and 2, 3 adds 300000 to
                        // stats[5], and each calls refreshStats.
                        if (Game.hasBoost) {
                            if (isNum1Key(true)) {
                                Game.resources[2] += 1000;
                                Game.resources[1] += 1000;
                                Game.refreshStats();
                            }
                            if (isNum3Key(true)) {
                                Game.stats[5] += 300000;
                                Game.refreshStats();
                            }
                        }
                        // 7 starts the charge as kind 7 state 8 when 50 energy is available. In
                        // both cases the return skips the companion sync and the respawn record
                        // for this tick.
                        if (isNum7Key(true)) {
                            if (Game.stats[3] >= 50) {
                                Game.stats[3] -= 50;
                                setKind(7, 8, false);
                                SpriteManager.sprites[index + 2].setKind(8 + (Game.skillLevels[1] << 1) + 1, 8, false);
                                ticks = 0;
                                Game.clearInput();
                            }
                            return;
                        } else if (isStarKey(true)) {
                            return;
                        } else if (isNum0Key(true) && Game.specialUnlocked) {
                            // The cost is 50 - (50 * (skillLevels[12] % 10) * 2) / 10, so skill 3
                            // costs 20. At full energy the special goes to sprite 1 with input
                            // locked. Otherwise this actor plays kind 23 state 0 or 11, and the
                            // companion becomes a kind 1 state 10 that follows it from two slots
                            // on.
                            if (Game.stats[3] >= (50 - (((50 * (Game.skillLevels[12] % 10)) << 1) / 10))) {
                                if (Game.stats[3] == Game.stats[4]) {
                                    Game.stats[3] -= 50 - (((50 * (Game.skillLevels[12] % 10)) << 1) / 10);
                                    SpriteManager.sprites[1].setKind(22, 0, false);
                                    SpriteManager.sprites[1].posX = posX;
                                    SpriteManager.sprites[1].posY = posY - (135 << 8);
                                    SpriteManager.sprites[1].setFlipX(flags[0]);
                                    Game.specialMode = 1;
                                    Game.enemyCountdown = 0;
                                    Game.inputLocked = true;
                                } else {
                                    Game.stats[3] -= 50 - (((50 * (Game.skillLevels[12] % 10)) << 1) / 10);
                                    SpriteManager.sprites[index + 2].setKind(1, 10, false);
                                    Game.specialMode = 1;
                                    Game.enemyCountdown = 0;
                                    if (!flags[0]) {
                                        setKind(23, 0, false);
                                    } else {
                                        setKind(23, 11, false);
                                        setFlipX(false);
                                        // When facing is flipped, velocityY, the x acceleration
                                        // and cameraLeadX are negated together so the motion
                                        // matches the new direction.
                                        velocityY = -velocityY;
                                        accelX = -accelX;
                                        cameraLeadX = -cameraLeadX;
                                    }
                                    Game.enemyCountdown = 0;
                                }
                            }
                        } else if (isLeftOrRightKey(true)) {
                            bumpCount += 1;
                            if (bumpCount > 2) {
                                // This branch needs three consecutive ticks of
                                // isLeftOrRightKey(true) before resetting to state 1.
                                resetState(1, 44);
                                idleCount = 0;
                                break;
                            }
                        } else if (isLeftOrRightKey(false)) {
                            bumpCount = 0;
                            setFlipX(isLeftKey(true));
                            SpriteManager.sprites[index + 2].setFlipX(isLeftKey(true));
                            setFrame(state, 1);
                            SpriteManager.sprites[index + 2].setFrame(state, 1);
                            idleCount = 0;
                            break;
                        } else if (isUpKey(true)) {
                            // Up starts state 2 and queues one combo step for states 2 to 5.
                            setFrame(2, 1);
                            Game.comboQueued = true;
                        } else if (!isPoundKey(true)) {
                            // 9 spends 60 energy to enter states 13, 15, 16 and 17 under phase 2;
                            // state 16 puts back what is saved here.
                            if (isNum9Key(false)) {
                                if (Game.stats[3] >= 60) {
                                    Game.stats[3] -= 60;
                                    Game.clearInput();
                                    Game.setPhase(2);
                                    setFrame(13, 1);
                                    // save the position and the view bounds to come back to
                                    Game.savedPos[0] = posX >> 8;
                                    Game.savedPos[1] = posY >> 8;
                                    Game.savedPos[2] = SpriteManager.minCamX;
                                    Game.savedPos[3] = SpriteManager.maxCamX + 240;
                                    SpriteManager.setBounds(-1, -1);
                                }
                            } else if (isDownKey(false) && (tileBelow == 4)) {
                                // On a platform (tile 4) the first input arms downTapTimer to 8. A
                                // second input while it is still 2 or more triggers state 5.
                                // downTapTimer counts down once per tick below.
                                if (downTapTimer < 2) {
                                    downTapTimer = 8;
                                } else {
                                    setFrame(5, 1);
                                    dropThroughTicks = 4;
                                }
                            }
                        }
                        // This runs every idle tick, including the arming one, so after an armed 8
                        // a Down during any of the next six ticks (timer 7 down to 2) drops
                        // through.
                        downTapTimer -= 1;
                        if ((tileBelow == 4) && Game.chargeHintPending) {
                            Game.showMessage(176);
                            Game.chargeHintPending = false;
                        }
                        // cooldown must be 0 and the tile below must be outside 0 and 3 to 6
                        // before falling into state 5.
                        if ((cooldown == 0) && (tileBelow != 4) && (tileBelow != 3) && (tileBelow != 5) && (tileBelow != 6) && (tileBelow != 0)) {
                            setFrame(5, 1);
                        }
                        // No attack while a message is showing.
                        if (isFireKey(true) && (!Game.messageShowing)) {
                            setKind(7, 0, false);
                            bumpCount = 0;
                            SpriteManager.sprites[index + 2].setKind(SpriteManager.sprites[index + 2].kind + 1, 0, false);
                        }
                    }
                    break;
                }
                case 1: {
                    // While walking, Up jumps and queues a combo, Left or Right keeps walking, and
                    // anything else stops in state 0.
                    if (isUpKey(true)) {
                        setFrame(2, 1);
                        Game.comboQueued = true;
                        break;
                    } else if (isLeftOrRightKey(true)) {
                        idleCount += 1;
                    } else {
                        setFrame(0, 1);
                    }
                    // Walking, open ground below (tile 0) is a fall, as for hero A.
                    if ((cooldown == 0) && (tileBelow != 4) && (tileBelow != 3) && (tileBelow != 5) && (tileBelow != 6)) {
                        setFrame(5, 1);
                    }
                    break;
                }
                // These states advance as their animations finish; 0 jumps to state 14, and Up
                // spends a queued combo by returning to state 3.
                case 2:
                case 3:
                case 4: {
                    if (animationDone) {
                        setFrame(state + 1, 1);
                    }
                    // isNum0Key is checked after the animationDone advance, so it can override the
                    // state + 1 frame set just above.
                    if (isNum0Key(true)) {
                        setFrame(14, 1);
                    } else if (isUpKey(true)) {
                        if (Game.comboQueued) {
                            Game.comboQueued = false;
                            setFrame(3, 1);
                        }
                    }
                    break;
                }
                case 5: {
                    if (isNum0Key(true)) {
                        setFrame(14, 1);
                        break;
                    } else if (isUpKey(true)) {
                        if (Game.comboQueued) {
                            Game.comboQueued = false;
                            setFrame(3, 1);
                        }
                    }
                    if ((tileBelow == 3) || (tileBelow == 4) || (tileBelow == 5) || (tileBelow == 6)) {
                        setFrame(6, 1);
                    }
                    break;
                }
                case 6: {
                    if (animationDone) {
                        setFrame(0, 1);
                    }
                    break;
                }
                case 7: {
                    if (animationDone) {
                        setFrame(0, 1);
                    }
                    break;
                }
                case 8: {
                    if (animationDone) {
                        setFrame(9, 1);
                    }
                    break;
                }
                case 9: {
                    if (isStarKey(true)) {
                        setFrame(12, 1);
                    }
                    break;
                }
                case 12: {
                    if (animationDone) {
                        setFrame(0, 1);
                    }
                    break;
                }
                // State 13 moves to 15 with a flash, 16 restores the saved spot and bounds, and 17
                // lands back in state 0.
                case 13: {
                    if (animationDone) {
                        setFrame(15, 1);
                        Game.flash(0xAE0606, 0xAE0606, false, 30);
                    }
                    break;
                }
                case 14: {
                    if (animationDone) {
                        setKind(7, 4, false);
                        SpriteManager.sprites[index + 2].setKind(SpriteManager.sprites[index + 2].kind + 1, 4, false);
                    }
                    break;
                }
                case 15: {
                    if (animationDone) {
                        setFrame(16, 1);
                    }
                    break;
                }
                case 16: {
                    if (animationDone) {
                        // back to the saved position and view bounds
                        posX = Game.savedPos[0] << 8;
                        posY = Game.savedPos[1] << 8;

                        // A saved minCamX of 0 counts as no bounds, and resetBounds is used
                        // instead.
                        if (Game.savedPos[2] != 0) {
                            SpriteManager.setBounds(Game.savedPos[2], Game.savedPos[3]);
                        } else {
                            SpriteManager.resetBounds();
                        }
                        setFrame(17, 1);
                    }
                    break;
                }
                case 17: {
                    if (animationDone) {
                        // Leaving the return sequence always counts as standing on solid ground.
                        tileBelow = 3;
                        setFrame(0, 1);
                    }
                    break;
                }
            }
        }
        // keep the companion sprite in step with this one
        if (prevState != state) {
            SpriteManager.sprites[index + 2].setFrame(state, 1);
        }
        SpriteManager.sprites[index + 2].posX = posX;
        SpriteManager.sprites[index + 2].posY = posY;
        SpriteManager.sprites[index + 2].flags[0] = flags[0];
        // Only standing on tiles 3 to 6 publishes this actor's fixed-point position as the game's
        // last known position.
        if ((tileBelow == 3) || (tileBelow == 4) || (tileBelow == 5) || (tileBelow == 6)) {
            Game.respawnX = posX;
            Game.respawnY = posY;
        }
    }

   /**
    * Runs one tick. It returns false and does nothing for an inactive or hidden actor, or for an
    * off-screen one of kind above 0. Otherwise it moves movable kinds through the tile map,
    * applies acceleration, runs the kind's behaviour unless Game.paused, and returns true.
    */
   public final boolean update() {
      if(!this.flags[3]) {
         return false;
      }
      if(this.frameIndex == -1) {
         return false;
      }
      // The player (kind 0) is always updated; other kinds must pass isOnScreen.
      if(this.kind > 0 && !isOnScreen(this)) {
         return false;
      }
      if(this.hitCooldown > 0) {
         --this.hitCooldown;
      }

      // Only the listed kinds move through the tile map. The others keep their position here, and
      // their velocities only gain acceleration below.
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
         // A still actor skips the probes, so its tile fields keep the previous tick's values.
         if(this.velocityX == 0 && this.velocityY == 0) {
            break;
         }
         // move in small steps so that collisions are checked along the whole path
         int steps = Math.max(Math.abs(this.velocityX / Game.tileWidth) >> 8, Math.abs(this.velocityY / Game.tileHeight) >> 8) + 1;
         // Example with 16 px tiles: velocityX 8192 (32 px) gives 8192 / 16 = 512, and >> 8 gives
         // 2, so there are 3 steps of 2730 units each; a slow actor takes 1 step.
         int stepX = this.velocityX / steps;
         int stepY = this.velocityY / steps;
         // The -1 values let the strict probes after the loop tell which sides the move never
         // touched.
         this.tileLeft = -1;
         this.tileRight = -1;
         this.tileAbove = -1;
         this.tileBelow = -1;
         // Walkers (kind 14 and up, except 16 and 35) stop at a ledge when not moving vertically,
         // at a wall, and 24 px before the camera limits. hitsWall may already snap posX against
         // the wall.
         if(this.kind >= 14 && this.kind != 16 && this.kind != 35) {
            if(!this.hasGroundAhead(stepX > 0) && stepY == 0 || this.hitsWall(stepX > 0) || isOffScreen(this.posX >> 8, stepX > 0)) {
               stepX = 0;
            }
            // Patrol bounds only stop outward motion, so an actor outside them can still walk back
            // in.
            if(this.patrolMin > 0 && this.patrolMax > 0) {
               if(this.posX < this.patrolMin && stepX < 0) {
                  stepX = 0;
               }
               if(this.posX > this.patrolMax && stepX > 0) {
                  stepX = 0;
               }
            }
         }

         // Each sub-step moves x and probes, then moves y and probes; a probe that hits snaps the
         // position to the tile edge.
         for(int step = 0; step < steps; ++step) {
            this.posX += stepX;
            if(this.velocityX != 0) {
               boolean hitX;
               if(this.velocityX > 0) {
                  hitX = this.checkSolidTile(1, false);
               } else {
                  hitX = this.checkSolidTile(-1, false);
               }
               // Zeroing stepX stops horizontal progress for the remaining sub-steps but keeps
               // velocityX, so the push is retried next frame.
               if(hitX) {
                  stepX = 0;
               }
            }

            this.posY += stepY;
            if(this.velocityY != 0) {
               boolean hitY;
               if(this.velocityY > 0) {
                  hitY = this.checkVerticalTile(1, false);
               } else {
                  hitY = this.checkVerticalTile(-1, false);
               }
               if(hitY) {
                  stepY = 0;
               }
            }
         }

         // A blocked vertical move clears velocityY. Landing while moving down also clears accelY,
         // which stays 0 until the next setFrame reloads it.
         if(stepY == 0) {
            if(this.velocityY > 0) {
               this.accelY = 0;
            }
            this.velocityY = 0;
         }

         // Sides untouched during the move are probed one pixel out when motion points that way or
         // is zero, so the tile fields describe contact after the move; these probes can still
         // snap an overlapping actor.
         if(this.tileLeft == -1 && this.velocityX <= 0) {
            this.checkSolidTile(-1, true);
         }
         if(this.tileRight == -1 && this.velocityX >= 0) {
            this.checkSolidTile(1, true);
         }
         if(this.tileAbove == -1 && this.velocityY <= 0) {
            this.checkVerticalTile(-1, true);
         }
         if(this.tileBelow == -1 && this.velocityY >= 0) {
            this.checkVerticalTile(1, true);
         }
         break;
      }
      default:
         break;
      }

      // Acceleration is added after the move, so it shapes the next tick. Downward speed is capped
      // at 4096 units, 16 px per tick.
      this.velocityX += this.accelX;
      this.velocityY += this.accelY;
      if(this.velocityY > 4096) {
         this.velocityY = 4096;
      }

      // While paused, the movement and acceleration above still run; only the behaviour below is
      // skipped.
      if(Game.paused) {
         return true;
      }

      // break kindSwitch, used by the 9-key branches, skips the companion sync and respawn record.
      // break playerLogic ends only the state code and keeps them.
      kindSwitch:
      switch(this.kind) {
      case 0: {
         this.prevState = this.state;
         playerLogic: {
            if(this.counters[0] == 99) {
               // scripted tutorial stage
               switch(this.state) {
               case 0:
                  if(Game.tutorialActive) {
                     // Scripted tutorial steps each wait for one key while tutorialActive is set
                     // and clear it when taken.
                     switch(Game.tutorialStep) {
                     case 1:
                        if(isUpKey(true)) {
                           Game.tutorialActive = false;
                           this.setFrame(2, 1);
                        }
                        break;
                     case 7:
                        if(isDownKey(true)) {
                           Game.tutorialActive = false;
                           this.setKind(2, 0, false);
                        }
                        break;
                     case 8:
                        if(isStarKey(true)) {
                           Game.tutorialActive = false;
                           this.setKind(3, 11, false);
                        }
                        break;
                     case 10:
                        if(isNum9Key(false)) {
                           Game.beginSpecial();
                           SpriteManager.sprites[this.index + 2].flags[3] = false;
                           this.setKind(4, 0, false);
                           Game.tutorialActive = false;
                        }
                        break;
                     default:
                        break;
                     }
                  }
                  // The stage 99 script advances by camera position: past x 370 and then 530 going
                  // right, then under 500 and 300 going back, each step waiting for the previous
                  // message to close.
                  if(Game.stage == 99 && Game.scriptStep == 20 && Game.promptId == 11 && !Game.messageShowing && SpriteManager.camX > 370) {
                     Game.scriptStep = 21;
                     Game.promptId = 13;
                     Game.showMessage(52);
                     break;
                  }
                  if(Game.stage == 99 && Game.scriptStep == 21 && Game.promptId == 13 && !Game.messageShowing && SpriteManager.camX > 530) {
                     Game.scriptStep = 22;
                     Game.promptId = 12;
                     Game.showMessage(53);
                     break;
                  }
                  if(Game.stage == 99 && Game.scriptStep == 22 && Game.promptId == 12 && !Game.messageShowing && SpriteManager.camX < 500) {
                     Game.scriptStep = 23;
                     Game.promptId = 0;
                     Game.showMessage(54);
                     break;
                  }
                  if(Game.stage == 99 && Game.scriptStep == 23 && Game.promptId == 0 && !Game.messageShowing && SpriteManager.camX < 300) {
                     Game.scriptStep = 24;
                     Game.showMessage(55);
                  }
                  break;
               case 1:
                  // On stage 95, walking past pixel x 480 stops the player and advances the scene.
                  if(Game.stage == 95 && this.posX >> 8 > 480) {
                     this.setFrame(0, 1);
                     Game.showMessage(243);
                     Game.advanceScene();
                  }
                  break;
               case 2:
               case 3:
                  if(this.isAnimationDone()) {
                     this.setFrame(this.state + 1, 1);
                     if(Game.stage == 96 && this.state == 3) {
                        Game.tutorialActive = true;
                        Game.tutorialStep = 9;
                     }
                  }
                  break;
               case 4:
                  // At tutorial step 9 the player is held still in state 4 until 0 is pressed.
                  if(Game.tutorialStep == 9) {
                     this.velocityY = 0;
                     this.velocityX = 0;
                     if(isNum0Key(true)) {
                        Game.tutorialActive = false;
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
                  ++this.ticks;
                  // In state 0, ticks counts frames, so regeneration happens every 30
                  // frames. Note that 5 * x << 1 parses as (5 * x) << 1. For example, skill level
                  // 5 gives 5 + 50/10 = 10 energy and 6 + 60/10 = 12 health per tick.
                  if(this.ticks / 30 > 0) {
                     Game.stats[3] += 5 + (5 * (Game.skillLevels[13] % 10) << 1) / 10;
                     Game.stats[1] += 6 + (6 * (Game.skillLevels[14] % 10) << 1) / 10;
                     if(Game.stage >= 91) {
                        Game.stats[3] += 50;
                     }
                     if(Game.stats[3] >= Game.stats[4]) {
                        Game.stats[3] = Game.stats[4];
                     }
                     if(Game.stats[1] >= Game.stats[2]) {
                        Game.stats[1] = Game.stats[2];
                     }
                     this.ticks = 0;
                  }
                  // Locked input skips all key handling, including the ground check at the end of
                  // this state.
                  if(!Game.inputLocked) {
                     // 7 and * switch to kind 3 in states 0 and 11.
                     if(isNum7Key(true)) {
                        this.setKind(3, 0, false);
                     } else if(isStarKey(true)) {
                        this.setKind(3, 11, false);
                     } else if(isNum9Key(false)) {
                        // 9 starts kind 4 for 60 energy and hides the companion; kind 4 plays its
                        // states 0 to 4 and hands over to kind 5.
                        if(Game.stats[3] >= 60) {
                           Game.beginSpecial();
                           Game.stats[3] -= 60;
                           SpriteManager.sprites[this.index + 2].flags[3] = false;
                           this.setKind(4, 0, false);
                        }
                     } else if(isNum0Key(true) && Game.specialUnlocked) {
                        // Uses the same cost formula as updateKind6. At full energy sprites 1 and
                        // 2 take over; otherwise the player plays kind 23 state 3, or state 14
                        // after unflipping when flags[0] was set.
                        if(Game.stats[3] >= 50 - (50 * (Game.skillLevels[12] % 10) << 1) / 10) {
                           // At full energy, sprite 1 performs the special 135 px above.
                           // Otherwise the player does it directly.
                           if(Game.stats[3] == Game.stats[4]) {
                              Game.stats[3] -= 50 - (50 * (Game.skillLevels[12] % 10) << 1) / 10;
                              SpriteManager.sprites[1].setKind(22, 0, false);
                              SpriteManager.sprites[1].posX = this.posX;
                              SpriteManager.sprites[1].posY = this.posY - (135 << 8);
                              SpriteManager.sprites[1].setFlipX(this.flags[0]);
                              SpriteManager.sprites[2].flags[3] = false;
                              Game.specialMode = 1;
                              Game.specialPhase = 1;
                              Game.inputLocked = true;
                           } else {
                              Game.stats[3] -= 50 - (50 * (Game.skillLevels[12] % 10) << 1) / 10;
                              if(!this.flags[0]) {
                                 this.setKind(23, 3, false);
                              } else {
                                 this.setKind(23, 14, false);
                                 this.setFlipX(false);
                                 this.velocityX = -this.velocityX;
                                 this.accelX = -this.accelX;
                                 this.cameraLeadX = -this.cameraLeadX;
                              }
                              Game.specialMode = 1;
                              SpriteManager.sprites[this.index + 2].flags[3] = false;
                              Game.specialPhase = 1;
                           }
                        }
                     } else {
                        // Taking this branch skips the cooldown and tile-below checks at the end
                        // of state 0 for this frame.
                        if(isFireKey(true) && this.tileBelow != 1 && Game.stage != 94 && !Game.messageShowing) {
                           this.setFrame(6, 1);
                           break playerLogic;
                        }
                        // 1 and 3 jump to the left and to the right, clearing airJumpUsed so one
                        // air jump is available.
                        if(isNum1Key(true)) {
                           Game.airJumpUsed = false;
                           this.setFrame(2, 1);
                           this.setFlipX(true);
                           // Values 10 and 11 in ticks latch a left or right push. The airborne
                           // states turn them into a velocityX of -1024 or 1024 every frame.
                           this.ticks = 10;
                        } else if(isNum3Key(true)) {
                           Game.airJumpUsed = false;
                           this.setFrame(2, 1);
                           this.setFlipX(false);
                           this.ticks = 11;
                        } else if(!isPoundKey(true)) {
                           if(isUpKey(true)) {
                              Game.airJumpUsed = false;
                              this.setFrame(2, 1);
                              // no push: the regeneration count must not read as one in the air
                              this.ticks = 0;
                           } else if(isDownKey(true)) {
                              // Down switches to kind 2 state 0.
                              this.setKind(2, 0, false);
                           } else {
                              if(isNum9Key(false)) {
                                 break playerLogic;
                              }
                              if(isLeftOrRightKey(true)) {
                                 // bumpCount counts frames with the move input held. The action
                                 // fires on the third; the press itself turns and restarts it.
                                 if(++this.bumpCount > 2) {
                                    this.resetState(1, 44);
                                    this.idleCount = 0;
                                    this.ticks = 0;
                                    break playerLogic;
                                 }
                              } else if(isLeftOrRightKey(false)) {
                                 this.bumpCount = 0;
                                 this.setFlipX(isLeftKey(true));
                                 this.setFrame(this.state, 1);
                                 SpriteManager.sprites[this.index + 2].setFrame(this.state, 1);
                                 SpriteManager.sprites[this.index + 2].setFlipX(isLeftKey(true));
                                 this.idleCount = 0;
                                 break playerLogic;
                              }
                           }
                        }
                     }
                     if(this.tileBelow == 4 && Game.chargeHintPending) {
                        Game.showMessage(176);
                        Game.chargeHintPending = false;
                     }
                     // With no cooldown and no tile 0 or 3..6 below, the player switches to frame 3.
                     if(this.cooldown == 0 && this.tileBelow != 4 && this.tileBelow != 3 && this.tileBelow != 5 && this.tileBelow != 6 && this.tileBelow != 0) {
                        this.setFrame(3, 1);
                     }
                  }
                  break playerLogic;
               case 1:
                  // Down while walking switches to kind 3 state 11, even with input locked.
                  if(isDownKey(true)) {
                     this.setKind(3, 11, false);
                     break playerLogic;
                  }
                  if(!Game.inputLocked) {
                     if(isUpKey(true)) {
                        this.setFrame(2, 1);
                        Game.airJumpUsed = false;
                     } else {
                        if(isLeftOrRightKey(true)) {
                           ++this.idleCount;
                           // Pressing against the current facing switches to kind 3 state 0.
                           if(this.flags[0] && isRightKey(true)) {
                              this.setKind(3, 0, false);
                           } else if(!this.flags[0] && isLeftKey(true)) {
                              this.setKind(3, 0, false);
                           }
                        } else if(this.idleCount > 10) {
                           // After more than 10 walking ticks, releasing the keys ends in state 13
                           // instead of 0.
                           this.setFrame(13, 1);
                        } else {
                           this.setFrame(0, 1);
                        }
                        if(this.tileBelow != 4 && this.tileBelow != 3 && this.tileBelow != 5 && this.tileBelow != 6 && !hasKind9Sprite() && this.cooldown == 0) {
                           this.setFrame(3, 1);
                        }
                     }
                  }
                  break playerLogic;
               case 2:
               case 14:
                  // With equipment[2] 34 or 35, 9 enters kind 35 and hides the companion: state 0
                  // on uncleared stages other than 6 and 7, otherwise state 4. Any other equipment
                  // leaves the whole update here, skipping the sync and respawn record.
                  if(isNum9Key(false)) {
                     if(Game.equipment[2] != 34 && Game.equipment[2] != 35) {
                        break kindSwitch;
                     }
                     if(Game.levelCleared[Game.stage] == 0 && Game.stage != 6 && Game.stage != 7) {
                        this.setKind(35, 0, false);
                     } else {
                        this.setKind(35, 4, false);
                     }
                     SpriteManager.sprites[this.index + 2].flags[3] = false;
                     break kindSwitch;
                  }
                  // x velocity decays by 256 units (1 px) per tick toward 0, so 1024 stops in four
                  // ticks. A latched push or a direction key then resets it to plus or minus 1024.
                  if(this.velocityX > 0) {
                     this.velocityX -= 256;
                  } else if(this.velocityX < 0) {
                     this.velocityX += 256;
                  }
                  // The latched push from ticks overrides the decay, and the two input checks
                  // after it override both.
                  if(this.ticks == 10) {
                     this.velocityX = -1024;
                  } else if(this.ticks == 11) {
                     this.velocityX = 1024;
                  }
                  if(isRightKey(false)) {
                     this.velocityX = 1024;
                     this.ticks = 0;
                  }
                  if(isLeftKey(false)) {
                     this.velocityX = -1024;
                     this.ticks = 0;
                  }
                  // wallKickIfAdjacent returning true means this branch does nothing more this frame.
                  if(!this.wallKickIfAdjacent()) {
                     if(this.tryGrabLedge()) {
                        this.setKind(2, 8, false);
                     } else {
                        if(this.isAnimationDone()) {
                           this.setFrame(3, 1);
                        }
                        // 0 in the air clings when canClingToWall finds a wall column and the
                        // stage is not the home level; otherwise it switches to kind 3 state 3.
                        if(isNum0Key(true)) {
                           if(this.canClingToWall() && Game.stage != Game.homeLevel) {
                              this.handleEvent(4);
                           } else {
                              this.handleEvent(2);
                           }
                        } else {
                           // One air jump is allowed until landing clears airJumpUsed; 1 and 3
                           // also latch a push.
                           if(isUpKey(true) && !Game.airJumpUsed) {
                              this.setFrame(10, 1);
                              Game.airJumpUsed = true;
                           }
                           if(isNum1Key(true)) {
                              if(!Game.airJumpUsed) {
                                 this.setFrame(10, 1);
                                 Game.airJumpUsed = true;
                                 this.ticks = 10;
                              }
                           } else if(isNum3Key(true) && !Game.airJumpUsed) {
                              this.setFrame(10, 1);
                              Game.airJumpUsed = true;
                              this.ticks = 11;
                           }
                        }
                     }
                  }
                  break playerLogic;
               case 3:
                  if(isNum9Key(false)) {
                     if(Game.equipment[2] != 34 && Game.equipment[2] != 35) {
                        break kindSwitch;
                     }
                     if(Game.levelCleared[Game.stage] == 0 && Game.stage != 6 && Game.stage != 7) {
                        this.setKind(35, 0, false);
                     } else {
                        this.setKind(35, 4, false);
                     }
                     SpriteManager.sprites[this.index + 2].flags[3] = false;
                     break kindSwitch;
                  }
                  if(this.velocityX > 0) {
                     this.velocityX -= 256;
                  } else if(this.velocityX < 0) {
                     this.velocityX += 256;
                  }
                  if(this.ticks == 10) {
                     this.velocityX = -1024;
                  } else if(this.ticks == 11) {
                     this.velocityX = 1024;
                  }
                  if(isRightKey(false)) {
                     this.velocityX = 1024;
                     this.ticks = 0;
                  }
                  if(isLeftKey(false)) {
                     this.velocityX = -1024;
                     this.ticks = 0;
                  }
                  // In state 3, the 0 key is handled before landing, unlike state 2.
                  if(isNum0Key(true)) {
                     if(this.canClingToWall() && Game.stage != Game.homeLevel) {
                        this.handleEvent(4);
                        break playerLogic;
                     }
                     this.handleEvent(2);
                     break playerLogic;
                  }
                  if(!this.wallKickIfAdjacent()) {
                     if(!this.tryGrabLedge()) {
                        if(this.isAnimationDone()) {
                           this.setFrame(4, 1);
                        }
                        // continues with the falling logic below
                        break;
                     }
                     this.setKind(2, 8, false);
                  }
                  break playerLogic;
               // A plain break here and in state 3 leaves the state switch for the shared airborne
               // code below, which the other states skip with break playerLogic.
               case 4:
                  break;
               case 5:
                  if(this.isAnimationDone()) {
                     this.setFrame(0, 1);
                  }
                  break playerLogic;
               case 6:
               case 7:
               case 8:
                  // attack combo: pressing again during the attack chains the next one
                  if(isFireKey(true)) {
                     this.chainAttack = true;
                  }
                  if(this.isAnimationDone()) {
                     if(this.chainAttack) {
                        this.chainAttack = false;
                        this.setFrame(this.state + 1, 1);
                     } else {
                        this.setFrame(0, 1);
                     }
                  }
                  // Losing ground mid-attack starts the fall in state 3.
                  if(this.tileBelow != 4 && this.tileBelow != 3 && this.tileBelow != 5 && this.tileBelow != 6 && this.tileBelow != 0) {
                     this.setFrame(3, 1);
                  }
                  // Later setKind calls in this case override earlier setFrame calls made in the
                  // same frame.
                  if(isDownKey(true)) {
                     this.setKind(3, 11, false);
                  }
                  if(this.flags[0] && isRightKey(true)) {
                     this.setKind(3, 0, false);
                     break playerLogic;
                  }
                  if(!this.flags[0] && isLeftKey(true)) {
                     this.setKind(3, 0, false);
                  }
                  break playerLogic;
               // State 9 finishes with a shake and moves to 12.
               case 9:
                  if(this.isAnimationDone()) {
                     this.setFrame(12, 1);
                     SpriteManager.startShake(3, 3, 3);
                  }
                  if(this.tileBelow != 4 && this.tileBelow != 3 && this.tileBelow != 5 && this.tileBelow != 6 && this.tileBelow != 0) {
                     this.setFrame(3, 1);
                  }
                  break playerLogic;
               case 10:
                  if(isNum9Key(false)) {
                     if(Game.equipment[2] != 34 && Game.equipment[2] != 35) {
                        break kindSwitch;
                     }
                     if(Game.levelCleared[Game.stage] == 0 && Game.stage != 6 && Game.stage != 7) {
                        this.setKind(35, 0, false);
                     } else {
                        this.setKind(35, 4, false);
                     }
                     SpriteManager.sprites[this.index + 2].flags[3] = false;
                     break kindSwitch;
                  }
                  if(this.velocityX > 0) {
                     this.velocityX -= 256;
                  } else if(this.velocityX < 0) {
                     this.velocityX += 256;
                  }
                  if(this.ticks == 10) {
                     this.velocityX = -1024;
                  } else if(this.ticks == 11) {
                     this.velocityX = 1024;
                  }
                  if(isRightKey(false)) {
                     this.velocityX = 1024;
                     this.ticks = 0;
                  }
                  if(isLeftKey(false)) {
                     this.velocityX = -1024;
                     this.ticks = 0;
                  }
                  if(isNum0Key(true)) {
                     if(this.canClingToWall() && Game.stage != Game.homeLevel) {
                        this.handleEvent(4);
                        break playerLogic;
                     }
                     this.handleEvent(2);
                     break playerLogic;
                  }
                  // Fire in this air state switches to kind 2 state 21.
                  if(isFireKey(true)) {
                     this.setKind(2, 21, false);
                  }
                  if(!this.wallKickIfAdjacent()) {
                     if(this.tryGrabLedge()) {
                        this.setKind(2, 8, false);
                     } else if(this.isAnimationDone()) {
                        this.setFrame(11, 1);
                     }
                  }
                  break playerLogic;
               case 11:
                  if(isNum9Key(false)) {
                     if(Game.equipment[2] != 34 && Game.equipment[2] != 35) {
                        break kindSwitch;
                     }
                     if(Game.levelCleared[Game.stage] == 0 && Game.stage != 6 && Game.stage != 7) {
                        this.setKind(35, 0, false);
                     } else {
                        this.setKind(35, 4, false);
                     }
                     SpriteManager.sprites[this.index + 2].flags[3] = false;
                     break kindSwitch;
                  }
                  if(this.velocityX > 0) {
                     this.velocityX -= 256;
                  } else if(this.velocityX < 0) {
                     this.velocityX += 256;
                  }
                  if(this.ticks == 10) {
                     this.velocityX = -1024;
                  } else if(this.ticks == 11) {
                     this.velocityX = 1024;
                  }
                  if(isRightKey(false)) {
                     this.velocityX = 1024;
                     this.ticks = 0;
                  }
                  if(isLeftKey(false)) {
                     this.velocityX = -1024;
                     this.ticks = 0;
                  }
                  if(isNum0Key(true)) {
                     if(this.canClingToWall() && Game.stage != Game.homeLevel) {
                        this.handleEvent(4);
                        break playerLogic;
                     }
                     this.handleEvent(2);
                     break playerLogic;
                  }
                  if(!this.wallKickIfAdjacent()) {
                     if(this.tryGrabLedge()) {
                        this.setKind(2, 8, false);
                     } else if(this.tileBelow == 3 || this.tileBelow == 4 || this.tileBelow == 5 || this.tileBelow == 6) {
                        // Landing on tile 3 to 6 ends the fall in state 5 and allows a new air
                        // jump.
                        this.setFrame(5, 1);
                        Game.airJumpUsed = false;
                     }
                  }
                  break playerLogic;
               case 12:
                  if(this.isAnimationDone()) {
                     this.setFrame(0, 1);
                  }
                  if(isDownKey(true)) {
                     this.setKind(3, 11, false);
                  }
                  break playerLogic;
               case 13:
                  if(this.isAnimationDone()) {
                     this.setFrame(0, 1);
                  }
                  break playerLogic;
               case 15:
                  if(this.isAnimationDone()) {
                     this.setFrame(16, 1);
                     // The spawned object appears 50 px above the player.
                     int slot = SpriteManager.findSpecialSprite(1, 9);
                     SpriteManager.sprites[slot].setKind(7, 0, false);
                     SpriteManager.sprites[slot].posY -= 50 << 8;
                  }
                  // During states 15 and 16, Left or Right only turns the player.
                  if(isLeftOrRightKey(false)) {
                     this.setFlipX(isLeftKey(true));
                     this.idleCount = 0;
                  }
                  break playerLogic;
               case 16:
                  if(isLeftOrRightKey(false)) {
                     this.setFlipX(isLeftKey(true));
                     this.idleCount = 0;
                  }
                  break playerLogic;
               case 17:
                  if(this.isAnimationDone()) {
                     this.setFrame(18, 1);
                  }
                  break playerLogic;
               case 18:
                  this.setFrame(0, 1);
                  break playerLogic;
               case 20:
                  if(this.isAnimationDone()) {
                     this.setFrame(21, 1);
                  }
                  break playerLogic;
               // States 21, 24 and 26 wait for ground, then land in state 5, state 22 and kind 3
               // state 11.
               case 21:
                  if(this.tileBelow != 3 && this.tileBelow != 4 && this.tileBelow != 5 && this.tileBelow != 6) {
                     break playerLogic;
                  }
                  this.setFrame(5, 1);
                  Game.airJumpUsed = false;
                  break playerLogic;
               case 22:
                  if(this.isAnimationDone()) {
                     this.setFrame(0, 1);
                  }
                  break playerLogic;
               case 23:
                  if(this.isAnimationDone()) {
                     this.setFrame(24, 1);
                  }
                  break playerLogic;
               case 24:
                  if(this.tileBelow != 3 && this.tileBelow != 4 && this.tileBelow != 5 && this.tileBelow != 6) {
                     break playerLogic;
                  }
                  this.setFrame(22, 1);
                  break playerLogic;
               case 25:
                  if(this.isAnimationDone()) {
                     this.setFrame(26, 1);
                  }
                  break playerLogic;
               case 26:
                  if(this.tileBelow != 3 && this.tileBelow != 4 && this.tileBelow != 5 && this.tileBelow != 6) {
                     break playerLogic;
                  }
                  this.setKind(3, 11, false);
                  break playerLogic;
               // Entering state 27 ends the game on the next behaviour tick.
               case 27:
                  Game.gameOver();
                  break playerLogic;
               case 28:
                  if(this.isAnimationDone()) {
                     this.setFrame(7, 1);
                  }
                  break playerLogic;
               case 29:
               case 30:
               case 31:
               case 32:
                  if(this.isAnimationDone()) {
                     this.setFrame(this.state + 1, 1);
                  }
                  break playerLogic;
               case 34:
                  if(this.isAnimationDone()) {
                     this.setFrame(35, 1);
                     Game.showMessage(128);
                  }
                  break playerLogic;
               default:
                  break playerLogic;
               }

               // falling
               if(isNum9Key(false)) {
                  if(Game.equipment[2] != 34 && Game.equipment[2] != 35) {
                     break kindSwitch;
                  }
                  if(Game.levelCleared[Game.stage] == 0 && Game.stage != 6 && Game.stage != 7) {
                     this.setKind(35, 0, false);
                  } else {
                     this.setKind(35, 4, false);
                  }
                  SpriteManager.sprites[this.index + 2].flags[3] = false;
                  break kindSwitch;
               }
               // Uses the same decay and push rules as the air states above.
               if(this.velocityX > 0) {
                  this.velocityX -= 256;
               } else if(this.velocityX < 0) {
                  this.velocityX += 256;
               }
               if(this.ticks == 10) {
                  this.velocityX = -1024;
               } else if(this.ticks == 11) {
                  this.velocityX = 1024;
               }
               if(isRightKey(false)) {
                  this.velocityX = 1024;
                  this.ticks = 0;
               }
               if(isLeftKey(false)) {
                  this.velocityX = -1024;
                  this.ticks = 0;
               }
               // This runs regardless of wallKickIfAdjacent, except that an Up press beside a wall
               // while landing exits early.
               if(this.tryGrabLedge()) {
                  this.setKind(2, 8, false);
               } else {
                  // Landing is tested before the keys, so 0 or Up on the landing tick can still
                  // replace state 5.
                  if(this.tileBelow == 3 || this.tileBelow == 4 || this.tileBelow == 5 || this.tileBelow == 6) {
                     this.setFrame(5, 1);
                     Game.airJumpUsed = false;
                  }
                  if(isNum0Key(true)) {
                     if(this.canClingToWall() && Game.stage != Game.homeLevel) {
                        this.handleEvent(4);
                     } else {
                        this.handleEvent(2);
                     }
                  } else {
                     if(isUpKey(true)) {
                        if(this.wallKickIfAdjacent()) {
                           break playerLogic;
                        }
                        if(!Game.airJumpUsed) {
                           this.setFrame(10, 1);
                           Game.airJumpUsed = true;
                        }
                     }
                     if(isNum1Key(true)) {
                        if(!Game.airJumpUsed) {
                           this.setFrame(10, 1);
                           Game.airJumpUsed = true;
                           this.ticks = 10;
                        }
                     } else if(isNum3Key(true) && !Game.airJumpUsed) {
                        this.setFrame(10, 1);
                        Game.airJumpUsed = true;
                        this.ticks = 11;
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
         // The last ground position is recorded only on tiles 3 to 6.
         if(this.tileBelow != 3 && this.tileBelow != 4 && this.tileBelow != 5 && this.tileBelow != 6) {
            break;
         }
         Game.respawnX = this.posX;
         Game.respawnY = this.posY;
         break;
      }
      // Trigger zone. In most states it rides on the player, and in 10 and 11 on the sprite two or
      // one slots back. States 0, 2 and 7 fire when the player comes within 16 px.
      case 1: {
         Actor player = SpriteManager.sprites[0];
         // States 0, 2, 3, 6, 7 and 8 keep their own position.
         if(this.state != 0 && this.state != 8 && this.state != 3 && this.state != 6 && this.state != 2 && this.state != 7) {
            this.posX = player.posX;
            this.posY = player.posY;
         }
         // index - (12 - state) is index - 2 for state 10 and index - 1 for state 11, replacing
         // the copy from the player.
         if(this.state == 10 || this.state == 11) {
            this.posX = SpriteManager.sprites[this.index - (12 - this.state)].posX;
            this.posY = SpriteManager.sprites[this.index - (12 - this.state)].posY;
         }
         switch(this.state) {
         case 0:
            // Fires on overlap while the player is in state 0 or 1: input locks, both hero sprites
            // go to state 0, counters 1 to 3 become the spawn facing, x and y, and counters[0] the
            // next level.
            if((player.posX >> 8) + 16 > this.posX >> 8 && player.posX >> 8 < (this.posX >> 8) + 16
                  && (player.posY >> 8) + 16 > this.posY >> 8 && player.posY >> 8 < (this.posY >> 8) + 16
                  && (player.state == 1 || player.state == 0)) {
               Game.inputLocked = true;
               player.setFrame(0, 1);
               SpriteManager.sprites[2].setFrame(0, 1);
               Game.playerSpawn[0] = this.counters[1];
               Game.playerSpawn[1] = this.counters[2];
               Game.playerSpawn[2] = this.counters[3];
               Game.nextLevel = this.counters[0];
               Game.changeLevel = true;
            }
            break;
         case 2:
            // Uses the same warp as state 0 but also needs Up.
            if((player.posX >> 8) + 16 > this.posX >> 8 && player.posX >> 8 < (this.posX >> 8) + 16
                  && (player.posY >> 8) + 16 > this.posY >> 8 && player.posY >> 8 < (this.posY >> 8) + 16
                  && (player.state == 1 || player.state == 0) && isUpKey(true)) {
               Game.inputLocked = true;
               player.setFrame(0, 1);
               SpriteManager.sprites[2].setFrame(0, 1);
               Game.playerSpawn[0] = this.counters[1];
               Game.playerSpawn[1] = this.counters[2];
               Game.playerSpawn[2] = this.counters[3];
               Game.nextLevel = this.counters[0];
               Game.changeLevel = true;
            }
            break;
         case 3:
            if((player.posX >> 8) + 16 > this.posX >> 8 && player.posX >> 8 < (this.posX >> 8) + 16
                  && (player.posY >> 8) + 16 > this.posY >> 8) {
            }
            break;
         case 7:
            // With counters[1] 1 the message trigger spans 48 px on each side. Otherwise it fires
            // once the player is anywhere right of it at the same height, and it hides itself
            // after showing.
            if(this.counters[1] == 1) {
               if((player.posX >> 8) + 48 > this.posX >> 8 && player.posX >> 8 < (this.posX >> 8) + 48
                     && (player.posY >> 8) + 16 > this.posY >> 8 && player.posY >> 8 < (this.posY >> 8) + 16
                     && (player.state == 0 || player.state == 1)) {
                  player.setFrame(0, 1);
                  // counters[0] is a signed record byte, so -10 shows message 246 and 0 shows 256.
                  if(this.counters[0] <= 0) {
                     Game.showMessage(this.counters[0] + 256);
                  } else {
                     Game.showMessage(this.counters[0]);
                  }
                  this.flags[3] = false;
               }
               break;
            }
            if(player.posX >> 8 > this.posX >> 8 && (player.posY >> 8) + 16 > this.posY >> 8
                  && player.posY >> 8 < (this.posY >> 8) + 16 && (player.state == 0 || player.state == 1)) {
               player.setFrame(0, 1);
               if(this.counters[0] <= 0) {
                  Game.showMessage(this.counters[0] + 256);
               } else {
                  Game.showMessage(this.counters[0]);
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
      // Plays states 0 to 4 in order and hands over to kind 5.
      case 4:
         switch(this.state) {
         case 0:
            if(this.isAnimationDone()) {
               this.setFrame(1, 1);
            }
            break;
         case 1:
            if(this.isAnimationDone()) {
               this.setFrame(2, 1);
            }
            break;
         case 2:
            if(this.isAnimationDone()) {
               this.setFrame(3, 1);
            }
            break;
         case 3:
            if(this.isAnimationDone()) {
               this.setFrame(4, 1);
            }
            break;
         case 4:
            if(this.isAnimationDone()) {
               this.setKind(5, 0, false);
            }
            break;
         default:
            break;
         }
         break;
      // Plays states 0 to 4 with a red flash after 2 and a shake after 3, then returns to kind 0
      // with the companion shown, placed and facing like it.
      case 5:
         switch(this.state) {
         case 0:
            if(this.isAnimationDone()) {
               this.setFrame(1, 1);
            }
            break;
         case 1:
            if(this.isAnimationDone()) {
               this.setFrame(2, 1);
            }
            break;
         case 2:
            if(this.isAnimationDone()) {
               this.setFrame(3, 1);
               Game.flash(0xFF0000, 0, false, 10);
            }
            break;
         case 3:
            if(this.isAnimationDone()) {
               this.setFrame(4, 1);
               SpriteManager.startShake(3, 3, 3);
            }
            break;
         case 4:
            if(this.isAnimationDone()) {
               this.setKind(0, 0, false);
               SpriteManager.sprites[this.index + 2].flags[3] = true;
               SpriteManager.sprites[this.index + 2].setFrame(0, 1);
               SpriteManager.sprites[this.index + 2].setFlipX(this.flags[0]);
               SpriteManager.sprites[this.index + 2].posX = this.posX;
               SpriteManager.sprites[this.index + 2].posY = this.posY;
               if(Game.stage == 96) {
                  Game.showMessage(41);
               }
            }
            // Losing ground in state 4 hands over early as kind 0 state 4, with the companion also
            // in state 4.
            if(this.cooldown == 0 && this.tileBelow != 3 && this.tileBelow != 4 && this.tileBelow != 5 && this.tileBelow != 6) {
               this.setKind(0, 4, false);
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
         updateKind6();
         break;
      case 7:
         updateKind7();
         break;
      // Companion kinds only copy the sprite two slots back.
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
         updateKind23();
         break;
      case 24:
         updateKind24();
         break;
      case 25:
         updateKind25();
         break;
      case 35:
         updateKind35();
         break;
      case 38:
         updateKind38();
         break;
      // A menu object opened by fire while the player, kind 0 or 6, touches it.
      case 39: {
         Actor player = SpriteManager.sprites[0];
         // The touch fires only in player state 0.
         if(player.state == 0 && isFireKey(false) && canBumpPlayer() && (player.kind == 6 || player.kind == 0)) {
            Game.openMenu();
            Game.eventTimer = 0;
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
      // When its animation ends it becomes kind 15. On stage 91 it shows message 263 and unlocks
      // input until lastMessage reaches 263, then shows 236.
      case 48:
         if(isAnimationDone()) {
            setKind(15, 0, false);
            if(Game.stage == 91 && Game.lastMessage < 263) {
               Game.showMessage(263);
               Game.inputLocked = false;
               break;
            }
            if(Game.stage == 91 && Game.lastMessage >= 263) {
               Game.showMessage(236);
            }
         }
         break;
      default:
         break;
      }
      return true;
   }


	/**
	 * All key helpers return false while input is locked. Each is named for the key it reads; an
	 * arrow or FIRE also answers to the digit in its place (2, 4, 6, 8, 5). The boolean picks
	 * between the latched and current key masks, and its meaning is reversed in some helpers, so
	 * check each one before calling. The helpers that take an ignored argument always read a fixed
	 * mask.
	 */
	private static boolean isFireKey(boolean latched)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = latched ? Game.keyLatched : Game.keyCurrent;
		if ((keys & (Game.BIT_FIRE | 0x20)) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isDownKey(boolean latched)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = latched ? Game.keyLatched : Game.keyCurrent;
		if ((keys & (Game.BIT_DOWN | 0x100)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * isUpKey, isLeftKey, isRightKey and isNum7Key read keyCurrent when passed true, while
	 * isFireKey, isDownKey and isLeftOrRightKey read keyLatched when passed true.
	 */
	private static boolean isUpKey(boolean current)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = current ? Game.keyCurrent : Game.keyLatched;
		if ((keys & (Game.BIT_UP | 0x4)) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isLeftKey(boolean current)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = current ? Game.keyCurrent : Game.keyLatched;
		if ((keys & (Game.BIT_LEFT | 0x10)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Mask 0x50 joins the extra bits of isLeftKey (0x10) and isRightKey (0x40).
	 */
	private static boolean isLeftOrRightKey(boolean latched)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = latched ? Game.keyLatched : Game.keyCurrent;
		if ((keys & (Game.BIT_LEFT | Game.BIT_RIGHT | 0x50)) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isRightKey(boolean current)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = current ? Game.keyCurrent : Game.keyLatched;
		if ((keys & (Game.BIT_RIGHT | 0x40)) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isStarKey(boolean ignored)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = Game.keyCurrent;
		if ((keys & Game.BIT_STAR) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isPoundKey(boolean ignored)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = Game.keyLatched;
		if ((keys & Game.BIT_POUND) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isNum9Key(boolean ignored)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = Game.keyCurrent;
		if ((keys & 0x200) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isNum3Key(boolean ignored)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = Game.keyCurrent;
		if ((keys & 8) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isNum7Key(boolean current)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = current ? Game.keyCurrent : Game.keyLatched;
		if ((keys & 0x80) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isNum1Key(boolean ignored)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = Game.keyCurrent;
		if ((keys & 2) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isNum0Key(boolean ignored)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = Game.keyCurrent;
		if ((keys & 1) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Flipping mirrors everything that depends on facing: the x velocity, the x acceleration and
	 * cameraLeadX change sign, and the body box is rebuilt with swapped edges. Calling it with the
	 * current facing does nothing, so each value is negated only once.
	 */
	private void setFlipX(boolean flipX)
	{
		if (flags[0] == flipX) {
			return;
		}
		flags[0] = flipX;
		velocityX = -velocityX;
		accelX = -accelX;
		cameraLeadX = -cameraLeadX;
		// The box is rebuilt from the current frame with the new flag, which swaps and negates its
		// horizontal edges.
		getBodyBox();
	}

	/**
	 * Each state owns four entries in motion, starting at state*4: x velocity, y velocity, x
	 * acceleration, y acceleration. The x values are negated when flags[0] is set and the y values
	 * when flags[1] is set, so a state entered while flipped keeps the flip. State -1 hides the
	 * actor and clears its box.
	 */
	final void setFrame(int frameState, int repeat)
	{
		// Clearing animationDone first keeps a handler from acting on the previous sequence's
		// finish after the switch.
		animationDone = false;
		state = frameState;
		if (state == -1)
		{
			frameIndex = -1;
			animStep = -1;
			getBodyBox();
		}
		else
		{
			animStep = 0;
			animCounter = 0;
			// The first step's frame is read at once, so the box matches the new state before
			// paint runs.
			frameIndex = sheet.getFrameValue(state, animStep);
			getBodyBox();
			// Each state uses four motion entries starting at state * 4; entries 512, 0, 0, 128
			// entered with flags[0] set give velocityX -512 and accelY 128.
			velocityX = sheet.motion[(state << 2)];
			if (flags[0]) {
				velocityX = -velocityX;
			}
			velocityY = sheet.motion[(state << 2) + 1];
			if (flags[1]) {
				velocityY = -velocityY;
			}
			accelX = sheet.motion[(state << 2) + 2];
			if (flags[0]) {
				accelX = -accelX;
			}
			accelY = sheet.motion[(state << 2) + 3];
			if (flags[1]) {
				accelY = -accelY;
			}
		}
	}

	/**
	 * Reads the body box of the current frame from its 8-byte record. With no frame or no box data
	 * all four edges stay 0, so later box tests see a single point.
	 */
	private int[] getBodyBox()
	{
		for (int i = 0; i < 4; i++) {
			bodyBox[i] = 0;
		}
		byte[] boxes = sheet.boxes;
		if ((frameIndex != -1) && (boxes != null))
		{
			// The mask turns a negative frame value into 0 to 255 before it indexes the records.
			frameIndex &= 0xFF;
			bodyBox[1] = boxes[((frameIndex << 3) + 1)];
			bodyBox[3] = boxes[((frameIndex << 3) + 3)];
			// Mirroring swaps and negates the horizontal edges: left -8 and right 12 become left
			// -12 and right 8.
			if (flags[0])
			{
				bodyBox[0] = ((byte)-boxes[((frameIndex << 3) + 2)]);
				bodyBox[2] = ((byte)-boxes[(frameIndex << 3)]);
			}
			else
			{
				bodyBox[0] = boxes[(frameIndex << 3)];
				bodyBox[2] = boxes[((frameIndex << 3) + 2)];
			}
			return bodyBox;
		}
		return bodyBox;
	}

	/**
	 * Tests other's attack box against this actor's body box, both placed at their positions.
	 * player.collidesWith(enemy) therefore asks whether the enemy's attack reaches the player;
	 * other's attack box is rebuilt from its frame first.
	 */
	final boolean collidesWith(Actor other)
	{
		byte[] boxes = other.sheet.boxes;
		for (int i = 0; i < 4; i++) {
			other.attackBox[i] = 0;
		}
		// the other actor's attack box sits 4 bytes after its body box
		if ((other.frameIndex != -1) && (boxes != null))
		{
			// Each frame record is 8 bytes: bytes 0..3 hold the body box as left, top, right,
			// bottom, and bytes 4..7 the attack box in the same order.
			other.attackBox[1] = boxes[((other.frameIndex << 3) + 4 + 1)];
			other.attackBox[3] = boxes[((other.frameIndex << 3) + 4 + 3)];
			if (other.flags[0])
			{
				other.attackBox[0] = (-boxes[((other.frameIndex << 3) + 4 + 2)]);
				other.attackBox[2] = (-boxes[((other.frameIndex << 3) + 4)]);
			}
			else
			{
				other.attackBox[0] = boxes[((other.frameIndex << 3) + 4)];
				other.attackBox[2] = boxes[((other.frameIndex << 3) + 4 + 2)];
			}
		}
		int[] hitBox = other.attackBox;
		if (hitBox[0] != hitBox[2])
		{
			int[] ownBox = getBounds();
			// The difference is taken in fixed point and then shifted, because - binds tighter
			// than >>.
			int dx = other.posX - posX >> 8;
			int dy = other.posY - posY >> 8;
			// The boxes meet when the attack's left and top are not past this body's right and
			// bottom and its right and bottom reach this body's left and top; touching edges
			// count. With dx 10, attack -5 to 5 and body -8 to 8, 5 <= 8 and 15 >= -8, so it hits
			// if the heights meet.
			if ((dx + hitBox[0] > ownBox[2]) || (dy + hitBox[1] > ownBox[3])) {
				return false;
			}
			if ((dx + hitBox[2] >= ownBox[0]) && (dy + hitBox[3] >= ownBox[1])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the live bodyBox array, so a caller sees any later rebuild.
	 */
	private int[] getBounds()
	{
		if (bodyBox == null) {
			getBodyBox();
		}
		return bodyBox;
	}

	/**
	 * Applies an enemy hit to the player; it is called on sprites[0] with the attacker's index.
	 * Nothing happens while hitCooldown runs, for the protected kinds and states, or for enemy
	 * states 7 and 10 against player state 19. Otherwise it subtracts stage-scaled damage and
	 * picks a knockback or defeat by hero.
	 */
	private void hurtBy(int attackerIndex)
	{
		Actor player = SpriteManager.sprites[0];
		Actor enemy = SpriteManager.sprites[attackerIndex];
		if (hitCooldown > 0) {
			return;
		}
		// Player kinds 22, 24, 4 and 5, and kind 6 in states 13 and 15 to 17, cannot be hurt.
		if ((player.kind == 22) || (player.kind == 24) || (player.kind == 4) || (player.kind == 5) || ((player.kind == 6) && ((player.state == 13) || (player.state == 15) || (player.state == 16) || (player.state == 17)))) {
			return;
		}
		if (((enemy.state == 7) || (enemy.state == 10)) && (player.state == 19)) {
			return;
		}
		if (!sparkShowing) {
			startSpark(Math.abs(Game.random.nextInt() % 3), posX >> 8, posY >> 8);
		}
		int taken = 0;
		Game.onPlayerHit();
		if (Game.stage == 88) {
			// Damage is 30 + 2 * stage minus defense on stages 88 and 89, and 35 + 2 * stage minus
			// defense elsewhere, at least 1. Stage 12 with defense 20 gives 35 + 24 - 20 = 39.
			taken = 30 + (Game.stage << 1) - Game.getDefense(Game.heroIndex);
		} else if (Game.stage == 89) {
			taken = 30 + (Game.stage << 1) - Game.getDefense(Game.heroIndex);
		} else {
			taken = 35 + (Game.stage << 1) - Game.getDefense(Game.heroIndex);
		}
		if (taken <= 0) {
			taken = 1;
		}
		// Stages above 90 and stage 79 show the number but take no health.
		if ((Game.stage <= 90) && (Game.stage != 79)) {
			Game.stats[1] -= taken;
		}
		addDamageNumber(taken, posX >> 8, (posY >> 8) - 60);
		if (Game.stats[1] > 0)
		{
			// Hero 1 plays kind 6 state 7 with its companion, and hero 0 plays kind 3 state 13
			// with the companion shown. A scripted enemy in state 3 switches either to kind 38
			// state 1.
			if (Game.heroIndex == 1)
			{
				setKind(6, 7, false);
				SpriteManager.sprites[(index + 2)].setKind(8 + (Game.skillLevels[1] << 1), 7, false);
			}
			else
			{
				SpriteManager.sprites[(index + 2)].flags[3] = true;
				setKind(3, 13, false);
			}
			if ((enemy.state == 3) && (enemy.counters[0] == 99))
			{
				setKind(38, 1, false);
				SpriteManager.sprites[(index + 2)].flags[3] = false;
			}
			// This cooldown blocks both hurtBy and takeHit until it runs out. Both methods return
			// early while it is positive.
			hitCooldown = 5;
		}
		else if (Game.heroIndex == 0)
		{
			// Out of health, hero 0 plays kind 3 state 14, whose chain ends in Game.gameOver in
			// updateKind3. Hero 1 plays kind 38 state 1 instead, which checks for game over in its
			// state 3.
			SpriteManager.sprites[(index + 2)].flags[3] = true;
			setKind(3, 14, false);
		}
		else
		{
			setKind(38, 1, false);
			SpriteManager.sprites[(index + 2)].flags[3] = false;
		}
	}

	/**
	 * Applies the player's attack to this actor. SpriteManager.findCollider supplies the attacker,
	 * which must be kind 13 or lower, or 15. Damage is the hero's attack with random spread,
	 * multiplied for kind 6 and charged kind 7 attackers, then applied per kind, with drops, quest
	 * and stage tallies and experience on defeat. Returns true whenever a hit was applied.
	 */
	private boolean takeHit(Actor player)
	{
		Actor attacker = SpriteManager.findCollider(this);
		if (player.state < 0) {
			return false;
		}
		if (attacker == null) {
			return false;
		}
		if ((attacker.kind > 13) && (attacker.kind != 15) && (attacker.kind != 4) && (attacker.kind != 5)) {
			return false;
		}
		if (hitCooldown > 0) {
			return false;
		}
		if (kind == 20) {
			return false;
		}
		Game.onEnemyHit();
		int attackerKind = attacker.kind;
		// Only attacker kinds 4 and up start the 4-tick hit cooldown, so kinds 0 to 3 can hit on
		// every tick.
		if (attacker.kind >= 4) {
			hitCooldown = 4;
		}
		// The spread is rand % (attack * 2 / 10): an attack of 50 gives a remainder from -9 to 9,
		// so dmg is 41 to 59.
		int dmg = Game.getAttack(Game.heroIndex) + Game.random.nextInt() % (Game.getAttack(Game.heroIndex) * 2 / 10);
		int critical;
		// A critical needs abs(rand % 100) below the value from getCritRate; a rate of 25 accepts
		// 25 of the 100 values.
		if (Math.abs(Game.random.nextInt() % 100) < Game.getCritRate(Game.heroIndex)) {
			critical = 1;
		} else {
			critical = 0;
		}
		// Kind 6 attacks multiply by 5 + skillLevels[8] % 10, for example 7 for skill 2.
		if (attacker.kind == 6) {
			dmg *= (5 + Game.skillLevels[8] % 10);
		}
		// A charged kind 7 in state 5 multiplies by ticks / 10 + skillLevels[6] % 10 + 1, so 35
		// ticks with skill 2 give 3 + 2 + 1 = 6. A critical uses 2 * dmg plus a skill bonus
		// instead.
		if ((attacker.kind == 7) && (attacker.state == 5)) {
			if (critical == 0) {
				dmg *= (attacker.ticks / 10 + Game.skillLevels[6] % 10 + 1);
			} else {
				dmg = (dmg << 1) + (dmg * (Game.skillLevels[6] % 10) << 1) / 10;
			}
		}
		// A critical changes only the number shown: 2 * dmg plus a tenth of twice dmg times the
		// skill digit, with 10000 added as the critical mark. The cases below subtract dmg, and
		// kind 47 shows its own reduced number.
		if (kind != 47) {
			if (critical == 0) {
				addDamageNumber(dmg, posX >> 8, (posY >> 8) - 60);
			} else if (Game.heroIndex == 1) {
				addDamageNumber((dmg << 1) + 10000 + (dmg * (Game.skillLevels[7] % 10) << 1) / 10, posX >> 8, (posY >> 8) - 60);
			} else {
				addDamageNumber((dmg << 1) + 10000 + (dmg * (Game.skillLevels[1] % 10) << 1) / 10, posX >> 8, (posY >> 8) - 60);
			}
		}
		if (attacker.kind == 6) {
			startSpark(3, posX >> 8, posY >> 8);
		} else if (!sparkShowing) {
			startSpark(Math.abs(Game.random.nextInt() % 3), posX >> 8, posY >> 8);
		}
		// dropSide is added to each drop's spread seed: 0 when flags[0] is set, 10 otherwise.
		int dropSide = flags[0] ? 0 : 10;
		if ((attacker.kind == 7) && (attacker.state == 7))
		{
			stunned = true;
			bumpCount = 0;
		}
		int dropCount;
		int n;
		// The kinds apply dmg differently. Their defeat branches add 0 to 9 drops, advance quest
		// and stage tallies in sprites[0].counters[3], and award (30 + 27 * stageGroup) *
		// expFactor[0] experience, 84 times the factor for stageGroup 2.
		switch (kind)
		{
			case 15:
				// With Game.hitMode 10, kind 15 only plays the hit state and loses no health.
				if (Game.hitMode == 10)
				{
					setFrame(3, 1);
					break;
				}
				health -= dmg;
				setFrame(3, 1);
				if (health <= 0)
				{
					dropCount = Math.abs(Game.random.nextInt() % 10);
					for (n = 0; n < dropCount; n++) {
						addDrop(dropSide);
					}
					if (Game.stage == 91)
					{
						SpriteManager.sprites[0].counters[3] += 1;
						if (SpriteManager.sprites[0].counters[3] == 3) {
							for (n = 0; n < 3; n++)
							{
								SpriteManager.sprites[(n + 8)].flags[3] = true;
								SpriteManager.sprites[(n + 8)].setKind(48, 0, false);
							}
						}
						if (SpriteManager.sprites[0].counters[3] == 6)
						{
							SpriteManager.sprites[11].flags[3] = true;
							Game.stageLocked = false;
						}
					}
					// Quest records share a layout at base b: questData[b] == 1 marks it active, b
					// + 4 counts kills toward b + 5, b + 6 becomes 2 when done, and questIndex is
					// b / 8. Here b is 0, for stages up to 9.
					if ((Game.questData[4] != Game.questData[5]) && (Game.questData[0] == 1) && (Game.stage <= 9))
					{
						Game.questData[4] += 1;
						if (Game.questData[4] == Game.questData[5])
						{
							Game.questData[6] = 2;
							Game.questIndex = 0;
							Game.noticeTimer = Game.noticeDuration;
						}
					}
					// Uses the same layout at b = 24 for stageGroup 1.
					if ((Game.questData[28] != Game.questData[29]) && (Game.questData[24] == 1) && (stageGroup == 1))
					{
						Game.questData[28] += 1;
						if (Game.questData[28] == Game.questData[29])
						{
							Game.questData[30] = 2;
							Game.questIndex = 3;
							Game.noticeTimer = Game.noticeDuration;
						}
					}
					setFrame(4, 1);
					Game.addExperience((30 + stageGroup * 27) * Game.expFactor[0]);
				}
				break;
			case 16:
			case 17:
			case 18:
				// Kinds 16, 17 and 18 share Game.bossHp, and at 0 or below the actor becomes kind
				// 16 state 2.
				if ((Game.bossHp -= dmg) <= 0) {
					setKind(16, 2, false);
				}
				break;
			case 19:
				// A kind 19 not already in state 11 puts itself and five neighbours, index - 1 to
				// index + 4, into state 11 and starts defeatTicks, which paint counts up.
				if ((state != 11) && ((Game.bossHp -= dmg) <= 0))
				{
					for (n = 0; n < 6; n++) {
						SpriteManager.sprites[(index - 1 + n)].setFrame(11, 1);
					}
					defeated = true;
					defeatTicks = 0;
				}
				break;
			case 36:
				// On stages 9, 16 and 31, kind 36 takes a third of the damage.
				if ((Game.stage == 9) || (Game.stage == 16) || (Game.stage == 31)) {
					health -= dmg / 3;
				} else {
					health -= dmg;
				}
				setFrame(3, 1);
				if (health <= 0)
				{
					dropCount = Math.abs(Game.random.nextInt() % 10);
					for (n = 0; n < dropCount; n++) {
						addDrop(dropSide);
					}
					// Uses the quest layout at b = 8 for stageGroup 0 and b = 40 for stageGroup 1.
					if ((Game.questData[12] != Game.questData[13]) && (Game.questData[8] == 1) && (stageGroup == 0))
					{
						Game.questData[12] += 1;
						if (Game.questData[12] == Game.questData[13])
						{
							Game.questData[14] = 2;
							Game.questIndex = 1;
							Game.noticeTimer = Game.noticeDuration;
						}
					}
					if ((Game.questData[44] != Game.questData[45]) && (Game.questData[40] == 1) && (stageGroup == 1))
					{
						Game.questData[44] += 1;
						if (Game.questData[44] == Game.questData[45])
						{
							Game.questData[46] = 2;
							Game.questIndex = 5;
							Game.noticeTimer = Game.noticeDuration;
						}
					}
					// Stage kill goals: stage 9 clears at 5 kills and stage 16 at 6, unless the
					// matching quest is active and unfinished, which shows a message instead.
					// Stage 31 only shows its message here.
					if (Game.stage == 9)
					{
						SpriteManager.sprites[0].counters[3] += 1;
						if ((SpriteManager.sprites[0].counters[3] == 5) && (Game.questData[128] == 1) && (Game.questData[134] == 0)) {
							Game.showMessage(16);
						} else if (SpriteManager.sprites[0].counters[3] == 5) {
							Game.stageCleared = true;
						}
					}
					else if (Game.stage == 16)
					{
						SpriteManager.sprites[0].counters[3] += 1;
						if ((SpriteManager.sprites[0].counters[3] == 6) && (Game.questData[160] == 1) && (Game.questData[166] == 0)) {
							Game.showMessage(20);
						} else if (SpriteManager.sprites[0].counters[3] == 6) {
							Game.stageCleared = true;
						}
					}
					else if (Game.stage == 31)
					{
						SpriteManager.sprites[0].counters[3] += 1;
						if ((SpriteManager.sprites[0].counters[3] == 6) && (Game.questData[168] == 1) && (Game.questData[174] == 0)) {
							Game.showMessage(21);
						}
					}
					setFrame(6, 1);
					Game.addExperience((30 + stageGroup * 27) * Game.expFactor[0]);
				}
				break;
			case 44:
			case 45:
			{
				// Kinds 44 and 45 share this branch; a defeated kind 45 reverts to kind 44 state
				// 4.
				if (Game.stage == 44) {
					health -= dmg / 3;
				} else {
					health -= dmg;
				}
				if (health <= 0)
				{
					dropCount = Math.abs(Game.random.nextInt() % 10);
					for (n = 0; n < dropCount; n++) {
						addDrop(dropSide);
					}
					if (Game.stage == 44)
					{
						SpriteManager.sprites[0].counters[3] += 1;
						if ((SpriteManager.sprites[0].counters[3] == 10) && (Game.questData[176] == 1) && (Game.questData[182] == 0)) {
							Game.showMessage(22);
						} else if (SpriteManager.sprites[0].counters[3] == 10) {
							Game.stageCleared = true;
						}
					}
					if (Game.stage == 64)
					{
						SpriteManager.sprites[0].counters[3] += 1;
						if (SpriteManager.sprites[0].counters[3] == 5) {
							Game.stageCleared = true;
						}
					}
					if (Game.stage == 59)
					{
						SpriteManager.sprites[0].counters[3] += 1;
						if ((SpriteManager.sprites[0].counters[3] == 5) && (Game.questData[184] == 1) && (Game.questData[190] == 0)) {
							Game.showMessage(23);
						} else if (SpriteManager.sprites[0].counters[3] == 5) {
							Game.stageCleared = true;
						}
					}
					if (kind != 45) {
						setFrame(4, 1);
					} else {
						setKind(44, 4, false);
					}
					Game.addExperience((30 + stageGroup * 27) * Game.expFactor[0]);
				}
			}
			break;
			case 46:
				if (Game.stage == 31) {
					health -= dmg / 3;
				} else {
					health -= dmg;
				}
				if (health <= 0)
				{
					dropCount = Math.abs(Game.random.nextInt() % 10);
					for (n = 0; n < dropCount; n++) {
						addDrop(dropSide);
					}
					if (Game.stage == 31)
					{
						SpriteManager.sprites[0].counters[3] += 1;
						if ((SpriteManager.sprites[0].counters[3] == 4) && (Game.questData[168] == 1) && (Game.questData[174] == 0)) {
							Game.showMessage(21);
						} else if (SpriteManager.sprites[0].counters[3] == 4) {
							Game.stageCleared = true;
						}
					}
					setFrame(4, 1);
					Game.addExperience((30 + stageGroup * 27) * Game.expFactor[0]);
				}
				break;
			case 47:
			{
				// A charged hit in the first phase moves kind 47 to state 5 without damage.
				if ((attacker.kind == 7) && (attacker.state == 5) && (state <= 4))
				{
					setFrame(5, 1);
					break;
				}
				int taken;
				// The first phase (states 0 to 4) takes a third of dmg, and the second phase takes
				// 1.5 times dmg, so 90 becomes 30 or 135.
				if (state <= 4) {
					taken = dmg / 3;
				} else {
					taken = dmg * 15 / 10;
				}
				health -= taken;
				addDamageNumber(taken, posX >> 8, (posY >> 8) - 60);
				if (health <= 0)
				{
					if (Game.stage == 92)
					{
						SpriteManager.sprites[6].flags[3] = true;
						Game.stageLocked = false;
					}
					dropCount = Math.abs(Game.random.nextInt() % 10);
					for (n = 0; n < dropCount; n++) {
						addDrop(dropSide);
					}
					if (Game.stage == 75)
					{
						SpriteManager.sprites[0].counters[3] += 1;
						if (SpriteManager.sprites[0].counters[3] == 4) {
							Game.stageCleared = true;
						}
					}
					if (Game.stage == 59)
					{
						SpriteManager.sprites[0].counters[3] += 1;
						if ((SpriteManager.sprites[0].counters[3] == 5) && (Game.questData[184] == 1) && (Game.questData[190] == 0)) {
							Game.showMessage(23);
						} else if (SpriteManager.sprites[0].counters[3] == 5) {
							Game.stageCleared = true;
						}
					}
					setFrame(4, 1);
					// Kind 47 gives twice the usual experience.
					Game.addExperience((30 + stageGroup * 27) * Game.expFactor[0] << 1);
				}
				break;
			}
			default:
				break;
		}
		return true;
	}

	/**
	 * Coarse activity range: the enemy handlers only run their approach logic while this holds.
	 */
	private boolean isNearPlayer()
	{
		// 264 pixels, measured on the x axis only.
		if (Math.abs(posX - SpriteManager.sprites[0].posX) < (264 << 8)) {
			return true;
		}
		return false;
	}


    private boolean isNearX(int distance) {
      if (Math.abs(this.posX - SpriteManager.sprites[0].posX) <= distance) {
        return true;
      }
      return false;
    }

    private boolean isNearY(int distance) {
      if (Math.abs(this.posY - SpriteManager.sprites[0].posY) <= distance) {
        return true;
      }
      return false;
    }

    /**
     * 20 + abs(rand % 5) * 20 gives 20, 40, 60, 80 or 100 ticks.
     */
    private void resetAttackTimer() {
      this.attackCounter = 0;
      this.attackInterval = 20 + Math.abs(Game.random.nextInt() % 5) * 20;
    }

    /**
     * Returns true once per interval and starts counting again, so a walking enemy reverses on
     * that tick.
     */
    private boolean tickAttackTimer() {
      this.attackCounter++;
      if (this.attackCounter >= this.attackInterval) {
        this.attackCounter = 0;
        return true;
      }
      return false;
    }

    /**
     * Ranges are given in pixels and shifted to fixed point here; the actor must also face the
     * player.
     */
    private boolean isNearPlayer(int xRange, int yRange) {
      Actor player = SpriteManager.sprites[0];
      if (this.isNearX(xRange << 8) && this.isNearY(yRange << 8) && this.isFacingPlayer(player)) {
        return true;
      }
      return false;
    }

    /**
     * An actor left of the player counts as facing it when flags[0] is set, and otherwise when
     * flags[0] is clear; equal positions take the second case.
     */
    private boolean isFacingPlayer(Actor player) {
      if (this.posX - player.posX < 0 ? this.flags[0] : !this.flags[0]) {
        return true;
      }
      return false;
    }

    // true when the way ahead has no ground, hits a wall or leaves the screen
    private boolean isBlockedAhead(boolean dir) {
      if (this.hasGroundAhead(dir) && !this.hitsWall(this.flags[0]) && !isOffScreen(this.posX >> 8, this.flags[0])) {
        return false;
      }
      return true;
    }

    /**
     * Passing patrolMin with flags[0] clear, or patrolMax with flags[0] set, counts as outside, so
     * the turn that follows heads back in.
     */
    private boolean isOutsidePatrol() {
      if (this.patrolMin == 0 && this.patrolMax == 0) {
        return false;
      }
      if (this.posX <= this.patrolMin && !this.flags[0] || this.posX >= this.patrolMax && this.flags[0]) {
        return true;
      }
      return false;
    }

    /**
     * Probes 24 px ahead of x against the camera limits: at or past maxCamX + 240 when moving
     * right, at or below minCamX when moving left.
     */
    private static boolean isOffScreen(int x, boolean dir) {
      if (x + (dir ? 24 : -24) >= SpriteManager.maxCamX + 240 && dir
          || x + (dir ? 24 : -24) <= SpriteManager.minCamX && !dir) {
        return true;
      }
      return false;
    }

    /**
     * The left probe runs first in every case and can snap posX and set tileLeft even when the
     * right side is asked about.
     */
    private boolean hitsWall(boolean dir) {
      if (this.checkSolidTile(-1, true) && !dir
          || this.checkSolidTile(1, true) && dir) {
        return true;
      }
      return false;
    }

    /**
     * The probe column is one pixel past the body edge on the dir side, and the row is the one
     * under the feet. There is no ground when the tile one further column on the flags[0] side is
     * below 3, when a slope lies one row lower in the probe column, or when the probe is past the
     * map's right edge.
     */
    private boolean hasGroundAhead(boolean dir) {
      int col;
      int row = (this.posY >> 8) + this.bodyBox[3] + 1;
      row = row / Game.tileHeight;
      if (!dir) {
        col = (this.posX >> 8) + this.bodyBox[0] - 1;
        col = col / Game.tileWidth;
      } else {
        col = (this.posX >> 8) + this.bodyBox[2] + 1;
        if ((this.posX >> 8) + this.bodyBox[2] + 1 >= Game.mapColumns[0] * Game.tileWidth) {
          return false;
        }
        col = col / Game.tileWidth;
      }
      if (Game.getTile(col + (this.flags[0] ? 1 : -1), row) < 3
          || Game.getTile(col, row + 1) == 5
          || Game.getTile(col, row + 1) == 6) {
        return false;
      }
      return true;
    }

    private boolean checkSolidTile(int dir, boolean strict) {
      // These kinds and states pass through walls: the probe returns false without reading tiles.
      if (this.kind == 24 && this.state == 9
          || this.kind == 25
          || this.kind == 18
          || this.kind == 33 && this.state == 6
          || this.kind == 16
          || this.kind == 6
          && (this.state == 13 || this.state == 15 || this.state == 16 || this.state == 17)) {
        return false;
      }
      int x = this.posX >> 8;
      // With strict set, the probe sits one pixel outside the body box edge, so a tile touching the
      // actor counts as a hit without any overlap.
      int cx = dir == -1 ? x + this.bodyBox[0]
        - (strict ? 1 : 0) : x + this.bodyBox[2] + (strict ? 1 : 0);
      // A negative pixel x maps to column -1 instead of rounding toward 0.
      int col = cx < 0 ? -1 : cx / Game.tileWidth;
      // Rows are inset by one pixel at the top and bottom, so a floor or ceiling that only touches
      // the box is not taken as a wall.
      int topRow = (this.posY >> 8) + this.bodyBox[1] + 1;
      topRow = topRow / Game.tileHeight;
      int bottomRow = (this.posY >> 8) + this.bodyBox[3] - 1;
      bottomRow = bottomRow / Game.tileHeight;
      byte tileType = 0;
      for (int row = bottomRow; row >= topRow; row--) {
        tileType = Game.getTile(col, row);
        if (tileType != 3) {
          continue;
        }
        // Example with 16 px tiles: a tile 3 hit on the left in column 5 with bodyBox[0] -8 sets
        // posX to 96 + 8 = 104 px, putting the left edge at pixel 96, the first pixel after the
        // tile.
        if (dir == -1 || dir == 0 && this.flags[0]) {
          this.posX = (col + 1) * Game.tileWidth - this.bodyBox[0] << 8;
        } else {
          // A right-side hit puts the body's right edge on the last pixel before the tile column.
          this.posX = col * Game.tileWidth - 1 - this.bodyBox[2] << 8;
        }
        strict = true;
        break;
      }
      // strict also turns true on a hit, so tileLeft (left) or tileRight (right) records the
      // last tile type probed; dir 0 records nothing.
      if (strict) {
        if (dir == -1) {
          this.tileLeft = tileType;
        } else if (dir == 1) {
          this.tileRight = tileType;
        }
      }
      if (tileType != 3) {
        return false;
      }
      return true;
    }

    /**
     * Probes the row above the box top (dir -1) or below its bottom (dir 1) across the box's
     * columns, with strict moving the probe one pixel out. Kinds up to Game.firstIndex and kinds 5
     * to 7 try slope placement first. Then tile 3 stops upward motion and tiles 3 and 4 stop
     * downward motion, snapping posY, and the result tells whether that way is blocked.
     */
    private boolean checkVerticalTile(int dir, boolean strict) {
      // While dropThroughTicks is positive, each call only counts it down and reports no contact.
      if (this.dropThroughTicks > 0) {
        this.dropThroughTicks--;
        return false;
      }
      // Kind 16 in state 8 never touches floors or ceilings.
      if (this.kind == 16 && this.state == 8) {
        return false;
      }
      byte tileType = 0;
      int leftCol = (this.posX >> 8) + this.bodyBox[0];
      leftCol = leftCol / Game.tileWidth;
      int rightCol = (this.posX >> 8) + this.bodyBox[2];
      rightCol = rightCol / Game.tileWidth;
      int y = this.posY >> 8;
      if (dir < 0) {
        y += this.bodyBox[1] - (strict ? 1 : 0);
      } else if (dir > 0) {
        y += this.bodyBox[3] + (strict ? 1 : 0);
      }
      int row = y / Game.tileHeight;
      // Slope handling: tile 5 rises to the right and tile 6 to the left. posY is set to the
      // surface height at the body box edge, offset by how far into the tile that edge sits.
      if (this.velocityY >= 0 && (this.kind <= Game.firstIndex
            || this.kind == 5 || this.kind == 7 || this.kind == 6)) {
        // horizontal holds flags[0]; it shifts the sampled rows by one pixel and chooses which
        // neighbouring tiles are tried.
        boolean horizontal = this.flags[0];
        int rightColIdx = (this.posX >> 8) + this.bodyBox[2];
        rightColIdx = rightColIdx / Game.tileWidth;
        int rightColRem = (this.posX >> 8) + this.bodyBox[2];
        rightColRem = Game.tileWidth - 1 - rightColRem % Game.tileWidth;
        int topRowIdx = (this.posY >> 8) + (horizontal ? 1 : 0);
        topRowIdx = topRowIdx / Game.tileHeight;
        int leftColIdx = (this.posX >> 8) + this.bodyBox[0];
        leftColIdx = leftColIdx / Game.tileWidth;
        int leftColRem = (this.posX >> 8) + this.bodyBox[0];
        leftColRem %= Game.tileWidth;
        int bottomRowIdx = (this.posY >> 8) + (horizontal ? 0 : 1);
        bottomRowIdx = bottomRowIdx / Game.tileHeight;
        boolean foundSurface = false;
        if (Game.getTile(rightColIdx, topRowIdx) == 5) {
          this.posY = Game.tileHeight * topRowIdx - 1 - this.bodyBox[3] + rightColRem << 8;
          foundSurface = true;
        } else if (Game.getTile(leftColIdx, bottomRowIdx) == 6) {
          if (!horizontal) {
            this.posY = Game.tileHeight * bottomRowIdx - 1 - this.bodyBox[3] + leftColRem << 8;
          } else {
            this.posY = Game.tileHeight * bottomRowIdx - this.bodyBox[3] + leftColRem << 8;
          }
          foundSurface = true;
        } else if (horizontal) {
          if (Game.getTile(rightColIdx, topRowIdx + 1) == 5) {
            this.posY = (topRowIdx + 1) * Game.tileHeight - this.bodyBox[3] + rightColRem << 8;
            foundSurface = true;
          } else if (Game.getTile(rightColIdx + 1, topRowIdx) == 5) {
            this.posY = (topRowIdx + 1) * Game.tileHeight - 1 - this.bodyBox[3] << 8;
            foundSurface = true;
          } else if (Game.getTile(leftColIdx, bottomRowIdx - 1) == 6) {
            this.posY = (bottomRowIdx - 1) * Game.tileHeight - 1 - this.bodyBox[3] + leftColRem << 8;
            foundSurface = true;
          }
        } else if (Game.getTile(rightColIdx, topRowIdx - 1) == 5) {
          this.posY = (topRowIdx - 1) * Game.tileHeight - 1 - this.bodyBox[3] + rightColRem << 8;
          foundSurface = true;
        } else if (Game.getTile(leftColIdx, bottomRowIdx + 1) == 6) {
          this.posY = (bottomRowIdx + 1) * Game.tileHeight - this.bodyBox[3] + leftColRem << 8;
          foundSurface = true;
        } else if (Game.getTile(leftColIdx - 1, bottomRowIdx) == 6) {
          this.posY = (bottomRowIdx + 1) * Game.tileHeight - 1 - this.bodyBox[3] << 8;
          foundSurface = true;
        }
        if (foundSurface) {
          tileType = 5;
          strict = true;
        }
      }
      // After a slope placement tileType is 5 and strict is true, so the side field records 5 and
      // a downward probe reports a hit.
      if (tileType == 5) {
        if (strict) {
          if (dir < 0) {
            this.tileAbove = tileType;
          } else if (dir > 0) {
            this.tileBelow = tileType;
          }
        }
        if (dir == -1) {
          if (tileType != 3) {
            return false;
          }
          return true;
        } else if (tileType < 3 || tileType > 5) {
          return false;
        } else {
          return true;
        }
      }
      for (int col = leftCol; col <= rightCol; col++) {
        tileType = Game.getTile(col, row);
        // Upward probes stop only on tile 3, and downward probes on 3 or 4, so tile 4 can be
        // passed from below.
        if (dir < 0 && tileType != 3 || dir > 0
              && (tileType < 3 || tileType > 4)) {
          continue;
        }
        if (dir == -1) {
          // Landing or head bump snaps posY so the box edge lies just outside the blocking row.
          this.posY = (row + 1) * Game.tileHeight - this.bodyBox[1] << 8;
        } else if (dir == 1) {
          // Example with 16 px tiles: a floor in row 10 and bodyBox[3] of 0 set posY to pixel 159,
          // the last pixel of row 9.
          this.posY = row * Game.tileHeight - 1 - this.bodyBox[3] << 8;
        }
        strict = true;
        break;
      }
      // A strict probe records the last tile read even without a hit, so tileBelow can be 0 or
      // another non-blocking type.
      if (strict) {
        if (dir < 0) {
          this.tileAbove = tileType;
        } else if (dir > 0) {
          this.tileBelow = tileType;
        }
      }
      if (dir == -1) {
        if (tileType != 3) {
          return false;
        }
        return true;
      } else if (tileType < 3 || tileType > 4) {
        return false;
      } else {
        return true;
      }
    }

    /**
     * Pushes the player sideways out of this actor's body when their heights overlap, unless the
     * player's kind and state are exempt; returns true when it pushed.
     */
    private boolean bumpPlayer() {
      if (!this.flags[3]) {
        return false;
      }
      Actor player = SpriteManager.sprites[0];
      // These kind and state pairs are exempt, as are any player in state 24 and kind 7 in any
      // state.
      if (player.state == 11 && player.kind == 6
          || player.state == 24
          || player.state == 9 && player.kind == 2
          || player.state == 0 && player.kind == 0
          || player.state == 11 && player.kind == 3
          || player.state == 3 && player.kind == 2
          || player.state == 0 && player.kind == 6
          || player.state == 7 && player.kind == 6
          || player.state == 13 && player.kind == 3 || player.kind == 7) {
        return false;
      }
      // Both vertical tests require the body boxes to overlap in height before any horizontal push
      // is applied.
      if (this.posY + (this.bodyBox[1] << 8) > player.posY + (player.bodyBox[3] << 8)) {
        return false;
      }
      if (this.posY + (this.bodyBox[3] << 8) < player.posY + (player.bodyBox[1] << 8)) {
        return false;
      }
      // The push goes away from this actor: left when this actor is on the right.
      if (this.posX > player.posX) {
        int bumpX = this.posX
            + (this.bodyBox[0] - player.getBodyBox()[2] << 8);
        if (player.posX > bumpX) {
          // The push is capped at 2048 units, 8 pixels, per call, adjusted by the player's x
          // velocity. Smaller overlaps snap the player exactly to this actor's edge.
          if (player.posX - bumpX > 2048) {
            player.posX -= 2048 + player.velocityX;
          } else {
            player.posX = bumpX;
          }
          // The side probe then snaps the player out of any wall the push moved it into.
          player.checkSolidTile(-1, false);
          return true;
        }
      } else {
        int bumpX = this.posX
            + (this.bodyBox[2] - player.getBodyBox()[0] << 8);
        if (player.posX < bumpX) {
          if (bumpX - player.posX > 2048) {
            player.posX += 2048 - player.velocityX;
          } else {
            player.posX = bumpX;
          }
          player.checkSolidTile(1, false);
          return true;
        }
      }
      return false;
    }

    /**
     * Same overlap test as bumpPlayer, without the exemptions or the push; interactive kinds use
     * it to tell when the player touches them.
     */
    private boolean canBumpPlayer() {
      if (!this.flags[3]) {
        return false;
      }
      Actor player = SpriteManager.sprites[0];
      if (this.posY + (this.bodyBox[1] << 8) > player.posY + (player.bodyBox[3] << 8)) {
        return false;
      }
      if (this.posY + (this.bodyBox[3] << 8) < player.posY + (player.bodyBox[1] << 8)) {
        return false;
      }
      if (this.posX > player.posX) {
        int bumpX = this.posX
            + (this.bodyBox[0] - player.getBodyBox()[2] << 8);
        if (player.posX > bumpX) {
          return true;
        }
      } else {
        int bumpX = this.posX
            + (this.bodyBox[2] - player.getBodyBox()[0] << 8);
        if (player.posX < bumpX) {
          return true;
        }
      }
      return false;
    }

    /**
     * Needs tileLeft or tileRight at 3 on the facing side from an earlier probe, so it only grabs
     * against a wall already touched. It returns true after moving the actor onto the ledge.
     */
    private boolean tryGrabLedge() {
      if (this.tileLeft != 3 && this.flags[0]
          || this.tileRight != 3 && !this.flags[0]) {
        return false;
      }
      int wallCol;
      // Looks 15 pixels beyond the body box edge for the wall column. The rows scanned run from as
      // far above the top as the body box is tall, down to the bottom row.
      wallCol = (this.posX >> 8)
          + (this.flags[0] ? this.bodyBox[0] - 15 : this.bodyBox[2] + 15);
      wallCol = wallCol / Game.tileWidth;
      // aheadCol lies between the wall column and the actor; a tile 3 there stops the scan with no
      // grab.
      int aheadCol = wallCol + (this.flags[0] ? 1 : -1);
      int bottomRow = (this.posY >> 8) + this.bodyBox[3];
      int bottom = bottomRow / Game.tileHeight;
      int topRow = (this.posY >> 8) + this.bodyBox[1];
      int topPrev = topRow / Game.tileHeight;
      // Example: a top in row 5 and a bottom in row 7 give minRow 3, so rows 3 to 7 are scanned.
      int minRow = topPrev - (bottom - topPrev);
      for (int row = minRow; row <= bottom; row++) {
        if (Game.getTile(aheadCol, row) == 3) {
          return false;
        }
        if (Game.getTile(wallCol, row) == 3) {
          // A grab succeeds when the first solid wall tile is level with the box top; the climb
          // from a cling (kind 2 state 11) also takes one below it, so a climb that starts with the
          // head above the ledge still reaches it. The actor is then placed standing on that tile's
          // top edge.
          if (row == topPrev || row > topPrev && this.kind == 2 && this.state == 11) {
            if (this.flags[0]) {
              this.posX = (wallCol + 1) * Game.tileWidth << 8;
            } else {
              this.posX = wallCol * Game.tileWidth - 1 << 8;
            }
            this.posY = Game.tileHeight * row - 1 << 8;
            return true;
          }
          return false;
        }
      }
      return false;
    }

    /**
     * Scans sprites from Game.firstIndex up to spriteCount, skipping empty slots.
     */
    private static boolean hasKind9Sprite() {
      for (int i = Game.firstIndex; i < SpriteManager.spriteCount; i++) {
        if (SpriteManager.sprites[i] != null && SpriteManager.sprites[i].kind == 9) {
          return true;
        }
      }
      return false;
    }

    /**
     * Only an Up in keyCurrent against a touched wall on the facing side kicks. The actor becomes
     * kind 2 state 23, which turns it around and continues as kind 0 state 14, and attackEnabled
     * is cleared.
     */
    private boolean wallKickIfAdjacent() {
      if (!isUpKey(true)) {
        return false;
      }
      if (this.tileLeft == 3 && this.flags[0]
            || this.tileRight == 3 && !this.flags[0]) {
        this.setKind(2, 23, false);
        Game.attackEnabled = false;
        return true;
      }
      return false;
    }

    /**
     * Uses the same columns and row range as tryGrabLedge, but looks one column past the wall
     * column and needs tile 3 in three stacked rows there; a solid aheadCol still fails first.
     */
    private boolean canClingToWall() {
      if (this.tileLeft != 3 && this.flags[0]
            || this.tileRight != 3 && !this.flags[0]) {
        return false;
      }
      int wallCol;
      wallCol = (this.posX >> 8)
          + (this.flags[0] ? this.bodyBox[0] - 15 : this.bodyBox[2] + 15);
      wallCol = wallCol / Game.tileWidth;
      int aheadCol = wallCol + (this.flags[0] ? 1 : -1);
      int bottomRow = (this.posY >> 8) + this.bodyBox[3];
      int bottom = bottomRow / Game.tileHeight;
      int topRow = (this.posY >> 8) + this.bodyBox[1];
      int topPrev = topRow / Game.tileHeight;
      int minRow = topPrev - (bottom - topPrev);
      for (int row = minRow; row <= bottom; row++) {
        if (Game.getTile(aheadCol, row) == 3) {
          return false;
        }
        if (Game.getTile(wallCol - (this.flags[0] ? 1 : -1), row) == 3
              && Game.getTile(wallCol - (this.flags[0] ? 1 : -1), row + 1) == 3
              && Game.getTile(wallCol - (this.flags[0] ? 1 : -1), row - 1) == 3) {
          return true;
        }
      }
      return false;
    }

    /**
     * Only id 2 (kind 3 state 3) and id 4 (kind 2 state 10) change anything.
     */
    private void handleEvent(int eventId) {
      switch (eventId) {
        case 0:
        case 1:
        case 3:
          break;
        case 2:
          this.setKind(3, 3, false);
          break;
        case 4:
          this.setKind(2, 10, false);
          break;
        default:
          break;
      }
    }

    /**
     * Coordinates are pixels, compared with posX >> 8 and posY >> 8 in the glide.
     */
    private void setHome(int x, int y) {
      this.homeX = x;
      this.homeY = y;
    }

    /**
     * True when the player's feet lie between 1.5 times the top offset and the bottom offset of
     * this body, and the two boxes overlap horizontally. With bodyBox[1] of -20, feet up to 30 px
     * above the position count.
     */
    private boolean isPlayerOnTop() {
      if (!this.flags[3]) {
        return false;
      }
      Actor player = SpriteManager.sprites[0];
      // The top limit reaches half again the body box top offset, so the player is caught a little
      // above the actor.
      if (this.posY + (this.bodyBox[1] * 3 / 2 << 8) > player.posY) {
        return false;
      }
      if (this.posY + (this.bodyBox[3] << 8) < player.posY) {
        return false;
      }
      if (this.posX + (this.bodyBox[0] << 8) >= player.posX
          + (player.bodyBox[2] << 8)) {
        return false;
      }
      if (this.posX + (this.bodyBox[2] << 8) <= player.posX
          + (player.bodyBox[0] << 8)) {
        return false;
      }
      // Feet inside the body are moved up onto its top edge, while feet in the extra band above
      // keep their place; both cases return true.
      if (player.posY > this.posY + (this.bodyBox[1] << 8)
          && player.posY < this.posY + (this.bodyBox[3] << 8)) {
        player.posY = this.posY + (this.bodyBox[1] << 8);
        return true;
      }
      return true;
    }

    /**
     * Switches kind and sheet, mirrors the kind into SpriteManager.spriteKinds, resets
     * cameraLeadX, calls Game.onKindChange and sheet.loadImage, and enters newState through
     * setFrame with the current flags.
     */
    public final void setKind(int newKind, int newState, boolean flag) {
      // Each of kinds 0, 2 and 3 also sets the sprite two slots later to a matching kind, which
      // must exist at index + 2.
      if (newKind == 0) {
        // Companion kinds are 26 + 3 * skillLevels[0] plus 0, 1 or 2 for kinds 0, 2 and 3, so
        // skill 1 gives 29, 30 and 31. For a skill of 0 or more these are above 3, so the
        // companion's own setKind sets no further companion.
        SpriteManager.sprites[this.index + 2].setKind(26 + Game.skillLevels[0] * 3,
            newState, false);
      }
      if (newKind == 2) {
        SpriteManager.sprites[this.index + 2].setKind(26 + Game.skillLevels[0] * 3 + 1,
            newState, false);
      }
      if (newKind == 3) {
        SpriteManager.sprites[this.index + 2].setKind(26 + Game.skillLevels[0] * 3 + 2,
            newState, false);
      }
      this.kind = newKind;
      // spriteKinds mirrors kind for this slot and must be updated together with it.
      SpriteManager.spriteKinds[this.index] = this.kind;
      // setFrame below reads the new sheet's frames and motion, after loadImage has run.
      sheet = SpriteManager.sheets[newKind];
      // The camera lead is reset to 44 and its sign follows the current facing.
      this.cameraLeadX = this.flags[0] ? -44 : 44;
      Game.onKindChange(newKind);
      sheet.loadImage();
      setFrame(newState, 1);
    }

    /**
     * Draws three effect images three steps apart on the eight-entry ring, moving one step every 3
     * frames; at frameCount 30 it uses entries 2, 5 and 0. They are offset 26 px left and 90 px up
     * from the given pixel point.
     */
    private void drawOrbit(int x, int y) {
      Game.drawSprite(Game.effectImage, x + orbitX[Game.frameCount / 3 % 8]
        - SpriteManager.camX - 26, y - SpriteManager.camY - 90
        + orbitY[Game.frameCount / 3 % 8], -1, -1, 0, 0);
      Game.drawSprite(Game.effectImage, x
        + orbitX[(Game.frameCount / 3 + 3) % 8]
        - SpriteManager.camX - 26, y - SpriteManager.camY - 90
        + orbitY[(Game.frameCount / 3 + 3) % 8], -1, -1, 0, 0);
      Game.drawSprite(Game.effectImage, x
        + orbitX[(Game.frameCount / 3 + 6) % 8]
        - SpriteManager.camX - 26, y - SpriteManager.camY - 90
        + orbitY[(Game.frameCount / 3 + 6) % 8], -1, -1, 0, 0);
    }

    private void startSpark(int type, int x, int y) {
      // spark holds the type and the pixel position; slot 3 and sparkTick restart the ring.
      this.spark[0] = type;
      this.spark[1] = x;
      this.spark[2] = y;
      this.spark[3] = 0;
      this.sparkTick = 0;
      this.sparkShowing = true;
    }

    /**
     * Draws the current frame, mirrored by flags[0], with its feet on the anchor, then advances
     * the animation: a step lasts as many ticks as the second byte of its frameData pair, and when
     * the state's last step ends animationDone is set and the sequence starts again. A step whose
     * frame is -1 hides the actor. The overlays queued by addDamageNumber, addDrop and startSpark
     * (hit spark) are drawn and aged here as well.
     */
    final void paint(int camX, int camY) {
        // nothing advances while the in-game menu is open
        int step = Game.gameState == Game.STATE_MENU ? 0 : 1;
        int x = (posX >> 8) - camX;
        int y = (posY >> 8) - camY;
        if (frameIndex != -1) {
            if (sheet.image != null) {
                Game.drawSprite(sheet.image, x - sheet.image.getWidth() / 2, y - sheet.image.getHeight() + 1, -1, -1, 0,
                        flags[0] ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0);
            }
            if ((animCounter += step) >= sheet.frameData[state][(animStep << 1) + 1]) {
                animCounter = 0;
                if (++animStep >= sheet.frameCounts[state]) {
                    animStep = 0;
                    animationDone = true;
                }
                frameIndex = sheet.getFrameValue(state, animStep);
                getBodyBox();
            }
        }
        if (stunned) {
            drawOrbit(posX >> 8, posY >> 8);
        }
        javax.microedition.lcdui.Graphics g = Game.graphics;
        g.setClip(0, 0, 240, 320);
        // damage numbers rise for 20 ticks; the last one queued tells whether they are critical
        if (numbersShowing) {
            numbersShowing = false;
            g.setColor(criticalNumbers ? 0xFFFF00 : 0xFFFFFF);
            for (int w = 0; w < (8 << 2); w += 4) {
                if (damageNumbers[w] != 0) {
                    g.drawString(String.valueOf(damageNumbers[w]), damageNumbers[w + 1] - camX, damageNumbers[w + 2] - camY - damageNumbers[w + 3],
                            javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
                    if ((damageNumbers[w + 3] += step) > 20) {
                        damageNumbers[w] = 0;
                    } else {
                        numbersShowing = true;
                    }
                }
            }
        }
        // drops spread out for their first ticks, then fall to the ground and are collected
        // into the resource of their tier once 40 ticks have passed
        if (dropsShowing) {
            dropsShowing = false;
            for (int w = 0; w < 8 * 7; w += 7) {
                if (drops[w] != 0) {
                    int age = Math.min(drops[w + 3] += step, drops[w]);
                    g.setColor(drops[w + 5] == 0 ? 0xC0C0C0 : drops[w + 5] == 1 ? 0xFFD000 : 0x40FF40);
                    g.fillRect(drops[w + 1] + (drops[w + 6] % 41 - 20) * age / drops[w] - camX - 2,
                            drops[w + 2] + age * 3 - camY - 2, 5, 5);
                    if (drops[w + 3] > 40) {
                        Game.resources[drops[w + 5]] += 1;
                        drops[w] = 0;
                    } else {
                        dropsShowing = true;
                    }
                }
            }
        }
        // the hit spark grows for 6 ticks; type 3 is the large one
        if (sparkShowing) {
            g.setColor(spark[0] == 3 ? 0xFF4000 : 0xFFFFA0);
            int r = (spark[0] + 1) * 2 + sparkTick;
            g.drawArc(spark[1] - camX - r, spark[2] - camY - 20 - r, r << 1, r << 1, 0, 360);
            if ((sparkTick += step) > 6) {
                sparkShowing = false;
            }
        }
        if (defeated) {
            defeatTicks += step;
        }
    }
}
