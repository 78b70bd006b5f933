package gamePackage;

public class Actor
{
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
	public int jumpPower = -0x22;
	private int[] hitBoxBuf;
	public int energy;
	public boolean active2 = false;
	private int cooldown;
	public int index;
	private int damage;
	private int waitTimer;
	private int cooldown2;
	private boolean dirty;
	public int mode;
	private boolean effectActive;
	private boolean auraActive;
	private int auraTick;

	/**
	 * All key helpers return false while input is locked. The boolean picks between the latched
	 * and current key masks, and its meaning is reversed in some helpers, so check each one before
	 * calling. The helpers that take an ignored argument always read a fixed mask.
	 */
	private static boolean isUpKey(boolean latched)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = latched ? Game.keyLatched : Game.keyCurrent;
		if ((keys & 0x4020) != 0) {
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
		if ((keys & 0x900) != 0) {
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
		if ((keys & 0x404) != 0) {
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
		if ((keys & 0x1010) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isFireKey(boolean latched)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = latched ? Game.keyLatched : Game.keyCurrent;
		if ((keys & 0x3050) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isJumpKey(boolean current)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = current ? Game.keyCurrent : Game.keyLatched;
		if ((keys & 0x2040) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isLeftSoftKey(boolean ignored)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = Game.keyCurrent;
		if ((keys & 0x80000) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isRightSoftKey(boolean ignored)
	{
		if (Game.inputLocked) {
			return false;
		}
		int keys = Game.keyLatched;
		if ((keys & 0x40000) != 0) {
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
		if ((keys & 0x200) != 0) {
			return true;
		}
		return false;
	}

	private static boolean isPoundKey(boolean ignored)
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

	private static boolean isSkillKey(boolean current)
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

	private static boolean isMenuKey(boolean ignored)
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

	private static boolean isConfirmKey(boolean ignored)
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
	 * Flipping mirrors everything that depends on facing: the x offset, the x acceleration and the
	 * speed change sign, and the hit box is rebuilt with swapped edges. Calling it with the
	 * current facing does nothing, so each value is negated only once.
	 */
	private void setFlipX(boolean flipX)
	{
		if (flags[0] == flipX) {
			return;
		}
		flags[0] = flipX;
		delay = -delay;
		accelX = (-accelX);
		speed = (-speed);
		getHitBox();
	}

	/**
	 * Each state owns four entries in offsets, starting at state*4: x offset, y offset, x
	 * acceleration, y acceleration. The x values are negated when flags[0] is set and the y values
	 * when flags[1] is set, so a state entered while flipped keeps the flip. State -1 hides the
	 * actor and clears its box.
	 */
	final void setFrame(int frameState, int repeat)
	{
		active3 = false;
		state = frameState;
		if (state == -1)
		{
			animStep = (frameIndex = -1);
			getHitBox();
		}
		else
		{
			animCounter = (byte)(animStep = 0);
			frameIndex = owner.getFrameValue(state, animStep);
			dead2 = false;
			getHitBox();
			delay = owner.offsets[(state << 2)];
			if (flags[0]) {
				delay = (-delay);
			}
			countdown = owner.offsets[(state << 2) + 1];
			if (flags[1]) {
				countdown = (-countdown);
			}
			accelX = owner.offsets[(state << 2) + 2];
			if (flags[0]) {
				accelX = (-accelX);
			}
			accelY = owner.offsets[(state << 2) + 3];
			if (flags[1]) {
				accelY = (-accelY);
			}
		}
	}

	private int[] getHitBox()
	{
		// The box is cleared first, so a hidden actor (frameIndex -1) or one with no frame data
		// ends up with an all-zero box.
		for (int i = 0; i < 4; i++) {
			bounds[i] = 0;
		}
		byte[] frameData = owner.pixels;
		if ((frameIndex != -1) && (frameData != null))
		{
			// Masking keeps the index in 0..255, so the byte offset into the frame table stays
			// within 256 records of 8 bytes each.
			frameIndex &= 0xFF;
			bounds[1] = frameData[((frameIndex << 3) + 1)];
			bounds[3] = frameData[((frameIndex << 3) + 3)];
			if (flags[0])
			{
				// The cast to byte keeps the negated edge in signed byte range. Negating -128
				// wraps back to -128.
				bounds[0] = ((byte)-frameData[((frameIndex << 3) + 2)]);
				bounds[2] = ((byte)-frameData[(frameIndex << 3)]);
			}
			else
			{
				bounds[0] = frameData[(frameIndex << 3)];
				bounds[2] = frameData[((frameIndex << 3) + 2)];
			}
			return bounds;
		}
		return bounds;
	}

	final boolean collidesWith(Actor other)
	{
		byte[] frameData = other.owner.pixels;
		for (int i = 0; i < 4; i++) {
			other.hitBoxBuf[i] = 0;
		}
		// the other actor's second box sits 4 bytes after its body box
		if ((other.frameIndex != -1) && (frameData != null))
		{
			// Each frame record is 8 bytes: bytes 0..3 hold the body box as left, top, right,
			// bottom, and bytes 4..7 the second box in the same order. These self-assignments
			// store back the same value and leave the table unchanged.
			frameData[((other.frameIndex << 3) + 4 + 1)] = ((byte)frameData[((other.frameIndex << 3) + 4 + 1)]);
			frameData[((other.frameIndex << 3) + 4 + 3)] = ((byte)frameData[((other.frameIndex << 3) + 4 + 3)]);
			if (frameData[((other.frameIndex << 3) + 4 + 2)] > 0) {
				frameData[((other.frameIndex << 3) + 4 + 2)] = ((byte)frameData[((other.frameIndex << 3) + 4 + 2)]);
			}
			if (frameData[((other.frameIndex << 3) + 4)] > 0) {
				frameData[((other.frameIndex << 3) + 4)] = ((byte)frameData[((other.frameIndex << 3) + 4)]);
			}
			other.hitBoxBuf[1] = frameData[((other.frameIndex << 3) + 4 + 1)];
			other.hitBoxBuf[3] = frameData[((other.frameIndex << 3) + 4 + 3)];
			// When mirrored horizontally, left and right swap and change sign, so the box stays
			// ordered left <= right. For example, left -6 and right 10 become left -10 and right
			// 6.
			if (other.flags[0])
			{
				other.hitBoxBuf[0] = (-frameData[((other.frameIndex << 3) + 4 + 2)]);
				other.hitBoxBuf[2] = (-frameData[((other.frameIndex << 3) + 4)]);
			}
			else
			{
				other.hitBoxBuf[0] = frameData[((other.frameIndex << 3) + 4)];
				other.hitBoxBuf[2] = frameData[((other.frameIndex << 3) + 4 + 2)];
			}
		}
		int[] hitBox = other.hitBoxBuf;
		// A box with equal left and right edges counts as empty, which includes the all-zero box
		// from a missing frame, so no hit is reported.
		if (hitBox[0] != hitBox[2])
		{
			int[] ownBox = getBounds();
			// Positions are fixed point with 8 fractional bits; shifting right by 8 turns the gap
			// between the two actors into whole pixels so it can be compared with the byte-sized
			// box edges.
			int dx = other.posX - posX >> 8;
			int dy = other.posY - posY >> 8;
			// Separating-axis test: the boxes miss if the other box starts past this box's right
			// or bottom edge, or if it ends before this box's left or top edge. Touching edges
			// count as a hit.
			if ((dx + hitBox[0] > ownBox[2]) || (dy + hitBox[1] > ownBox[3])) {
				return false;
			}
			if ((dx + hitBox[2] >= ownBox[0]) && (dy + hitBox[3] >= ownBox[1])) {
				return true;
			}
		}
		return false;
	}

	private int[] getBounds()
	{
		if (bounds == null) {
			getHitBox();
		}
		return bounds;
	}

	private void attack(int targetIndex)
	{
		Actor player = Scene.sprites[0];
		Actor target = Scene.sprites[targetIndex];
		if (cooldown5 > 0) {
			return;
		}
		// The player takes no damage as kind 22, 24, 4 or 5, or as kind 6 in states 13, 15, 16 or
		// 17.
		if ((player.kind == 22) || (player.kind == 24) || (player.kind == 4) || (player.kind == 5) || ((player.kind == 6) && ((player.state == 13) || (player.state == 15) || (player.state == 16) || (player.state == 17)))) {
			return;
		}
		if (((target.state == 7) || (target.state == 10)) && (player.state == 19)) {
			return;
		}
		if (!effectActive) {
			setWaypoints(Math.abs(Game.random.nextInt() % 3), posX >> 8, posY >> 8);
		}
		int taken = 0;
		Game.onPlayerHit();
		if (Game.stageId == 88) {
			// Damage taken is a base value plus twice the stage id minus defense, with a base of
			// 30 on stages 88 and 89. For example, stage 10 with defense 40 gives 35 + 20 - 40 =
			// 15. Results of zero or less are raised to 1.
			taken = 30 + (Game.stageId << 1) - Game.getDefense(Game.heroIndex);
		} else if (Game.stageId == 89) {
			taken = 30 + (Game.stageId << 1) - Game.getDefense(Game.heroIndex);
		} else {
			taken = 35 + (Game.stageId << 1) - Game.getDefense(Game.heroIndex);
		}
		if (taken <= 0) {
			taken = 1;
		}
		// On stage 79 and on stages above 90, the damage number is shown but no hit points are
		// taken away.
		if ((Game.stageId <= 90) && (Game.stageId != 79)) {
			Game.hitPoints[1] -= taken;
		}
		addEvent(taken, posX >> 8, (posY >> 8) - 60);
		if (Game.hitPoints[1] > 0)
		{
			if (Game.heroIndex == 1)
			{
				setState(6, 7, false);
				Scene.sprites[(index + 2)].setState(8 + (Game.heroStyle[1] << 1), 7, false);
			}
			else
			{
				Scene.sprites[(index + 2)].flags[3] = true;
				setState(3, 13, false);
			}
			if ((target.state == 3) && (target.counters[0] == 99))
			{
				setState(38, 1, false);
				Scene.sprites[(index + 2)].flags[3] = false;
			}
			// This cooldown blocks both attack and useSkill until it runs out. Both methods return
			// early while it is positive.
			cooldown5 = 5;
		}
		else if (Game.heroIndex == 0)
		{
			Scene.sprites[(index + 2)].flags[3] = true;
			setState(3, 14, false);
		}
		else
		{
			setState(38, 1, false);
			Scene.sprites[(index + 2)].flags[3] = false;
		}
	}

	private boolean useSkill(Actor other)
	{
		Actor attacker = Scene.findCollider(this);
		if (other.state < 0) {
			return false;
		}
		if (attacker == null) {
			return false;
		}
		if ((attacker.kind > 13) && (attacker.kind != 15) && (attacker.kind != 4) && (attacker.kind != 5)) {
			return false;
		}
		if (cooldown5 > 0) {
			return false;
		}
		if (kind == 20) {
			return false;
		}
		Game.onEnemyHit();
		int attackerKind = attacker.kind;
		if (attacker.kind >= 4) {
			cooldown5 = 4;
		}
		// The random spread is up to ±20% of attack: Java's remainder keeps the sign of nextInt.
		// When attack is below 5 the divisor is 0 and the remainder throws ArithmeticException.
		int dmg = Game.getAttack(Game.heroIndex) + Game.random.nextInt() % (Game.getAttack(Game.heroIndex) * 2 / 10);
		int critical;
		if (Math.abs(Game.random.nextInt() % 100) < Game.getCritRate(Game.heroIndex)) {
			critical = 1;
		} else {
			critical = 0;
		}
		if (attacker.kind == 6) {
			dmg *= (5 + Game.skillLevels[8] % 10);
		}
		if ((attacker.kind == 7) && (attacker.state == 5)) {
			if (critical == 0) {
				dmg *= (attacker.damage / 10 + Game.skillLevels[6] % 10 + 1);
			} else {
				dmg = (dmg << 1) + (dmg * (Game.skillLevels[6] % 10) << 1) / 10;
			}
		}
		if (kind != 47) {
			if (critical == 0) {
				addEvent(dmg, posX >> 8, (posY >> 8) - 60);
			} else if (Game.heroIndex == 1) {
				// Adding 10000 to a critical damage number tells the display to show it as a
				// critical hit. The health loss itself uses the plain dmg.
				addEvent((dmg << 1) + 10000 + (dmg * (Game.skillLevels[7] % 10) << 1) / 10, posX >> 8, (posY >> 8) - 60);
			} else {
				addEvent((dmg << 1) + 10000 + (dmg * (Game.skillLevels[1] % 10) << 1) / 10, posX >> 8, (posY >> 8) - 60);
			}
		}
		if (attacker.kind == 6) {
			setWaypoints(3, posX >> 8, posY >> 8);
		} else if (!effectActive) {
			setWaypoints(Math.abs(Game.random.nextInt() % 3), posX >> 8, posY >> 8);
		}
		// The drop side depends on facing: 0 when flipped, 10 otherwise.
		int dropSide = flags[0] ? 0 : 10;
		if ((attacker.kind == 7) && (attacker.state == 7))
		{
			dirty = true;
			bumpCount = 0;
		}
		int dropCount;
		int n;
		switch (kind)
		{
			case 15:
				if (Game.hitMode == 10)
				{
					setFrame(3, 1);
					break;
				}
				health -= dmg;
				setFrame(3, 1);
				if (health <= 0)
				{
					// Drops range from 0 to 9.
					dropCount = Math.abs(Game.random.nextInt() % 10);
					for (n = 0; n < dropCount; n++) {
						addTask(dropSide);
					}
					if (Game.stageId == 91)
					{
						Scene.sprites[0].counters[3] += 1;
						if (Scene.sprites[0].counters[3] == 3) {
							for (n = 0; n < 3; n++)
							{
								Scene.sprites[(n + 8)].flags[3] = true;
								Scene.sprites[(n + 8)].setState(48, 0, false);
							}
						}
						if (Scene.sprites[0].counters[3] == 6)
						{
							Scene.sprites[11].flags[3] = true;
							Game.stageLocked = false;
						}
					}
					if ((Game.questData[4] != Game.questData[5]) && (Game.questData[0] == 1) && (Game.stageId <= 9))
					{
						Game.questData[4] += 1;
						if (Game.questData[4] == Game.questData[5])
						{
							Game.questData[6] = 2;
							Game.questIndex = 0;
							Game.noticeTimer = Game.noticeDuration;
						}
					}
					if ((Game.questData[28] != Game.questData[29]) && (Game.questData[24] == 1) && (cooldown2 == 1))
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
					Game.addExperience((30 + cooldown2 * 27) * Game.expFactor[0]);
				}
				break;
			case 16:
			case 17:
			case 18:
				// Kinds 16 to 18 share the boss health pool, and reaching zero moves the attacker,
				// not the boss, to state 16.
				if ((Game.bossHp -= dmg) <= 0) {
					setState(16, 2, false);
				}
				break;
			case 19:
				// In state 11 no further damage is taken. On defeat the six actors from index-1 to
				// index+4 all switch to frame 11, so the boss must occupy those sprite slots next
				// to each other.
				if ((state != 11) && ((Game.bossHp -= dmg) <= 0))
				{
					for (n = 0; n < 6; n++) {
						Scene.sprites[(index - 1 + n)].setFrame(11, 1);
					}
					auraActive = true;
					auraTick = 0;
				}
				break;
			case 36:
				if ((Game.stageId == 9) || (Game.stageId == 16) || (Game.stageId == 31)) {
					health -= dmg / 3;
				} else {
					health -= dmg;
				}
				setFrame(3, 1);
				if (health <= 0)
				{
					dropCount = Math.abs(Game.random.nextInt() % 10);
					for (n = 0; n < dropCount; n++) {
						addTask(dropSide);
					}
					if ((Game.questData[12] != Game.questData[13]) && (Game.questData[8] == 1) && (cooldown2 == 0))
					{
						Game.questData[12] += 1;
						if (Game.questData[12] == Game.questData[13])
						{
							Game.questData[14] = 2;
							Game.questIndex = 1;
							Game.noticeTimer = Game.noticeDuration;
						}
					}
					if ((Game.questData[44] != Game.questData[45]) && (Game.questData[40] == 1) && (cooldown2 == 1))
					{
						Game.questData[44] += 1;
						if (Game.questData[44] == Game.questData[45])
						{
							Game.questData[46] = 2;
							Game.questIndex = 5;
							Game.noticeTimer = Game.noticeDuration;
						}
					}
					if (Game.stageId == 9)
					{
						Scene.sprites[0].counters[3] += 1;
						// counters[3] on the player sprite counts kills toward the stage goal.
						// Reaching the goal either starts a quest event or clears the stage. Stage
						// 31 under kind 36 never sets stageCleared.
						if ((Scene.sprites[0].counters[3] == 5) && (Game.questData[128] == 1) && (Game.questData[134] == 0)) {
							Game.startEvent(16);
						} else if (Scene.sprites[0].counters[3] == 5) {
							Game.stageCleared = true;
						}
					}
					else if (Game.stageId == 16)
					{
						Scene.sprites[0].counters[3] += 1;
						if ((Scene.sprites[0].counters[3] == 6) && (Game.questData[160] == 1) && (Game.questData[166] == 0)) {
							Game.startEvent(20);
						} else if (Scene.sprites[0].counters[3] == 6) {
							Game.stageCleared = true;
						}
					}
					else if (Game.stageId == 31)
					{
						Scene.sprites[0].counters[3] += 1;
						if ((Scene.sprites[0].counters[3] == 6) && (Game.questData[168] == 1) && (Game.questData[174] == 0)) {
							Game.startEvent(21);
						}
					}
					setFrame(6, 1);
					Game.addExperience((30 + cooldown2 * 27) * Game.expFactor[0]);
				}
				break;
			case 44:
			case 45:
			{
				if (Game.stageId == 44) {
					health -= dmg / 3;
				} else {
					health -= dmg;
				}
				if (health <= 0)
				{
					dropCount = Math.abs(Game.random.nextInt() % 10);
					for (n = 0; n < dropCount; n++) {
						addTask(dropSide);
					}
					if (Game.stageId == 44)
					{
						Scene.sprites[0].counters[3] += 1;
						if ((Scene.sprites[0].counters[3] == 10) && (Game.questData[176] == 1) && (Game.questData[182] == 0)) {
							Game.startEvent(22);
						} else if (Scene.sprites[0].counters[3] == 10) {
							Game.stageCleared = true;
						}
					}
					if (Game.stageId == 64)
					{
						Scene.sprites[0].counters[3] += 1;
						if (Scene.sprites[0].counters[3] == 5) {
							Game.stageCleared = true;
						}
					}
					if (Game.stageId == 59)
					{
						Scene.sprites[0].counters[3] += 1;
						if ((Scene.sprites[0].counters[3] == 5) && (Game.questData[184] == 1) && (Game.questData[190] == 0)) {
							Game.startEvent(23);
						} else if (Scene.sprites[0].counters[3] == 5) {
							Game.stageCleared = true;
						}
					}
					if (kind != 45) {
						setFrame(4, 1);
					} else {
						setState(44, 4, false);
					}
					Game.addExperience((30 + cooldown2 * 27) * Game.expFactor[0]);
				}
			}
			break;
			case 46:
				if (Game.stageId == 31) {
					health -= dmg / 3;
				} else {
					health -= dmg;
				}
				if (health <= 0)
				{
					dropCount = Math.abs(Game.random.nextInt() % 10);
					for (n = 0; n < dropCount; n++) {
						addTask(dropSide);
					}
					if (Game.stageId == 31)
					{
						Scene.sprites[0].counters[3] += 1;
						if ((Scene.sprites[0].counters[3] == 4) && (Game.questData[168] == 1) && (Game.questData[174] == 0)) {
							Game.startEvent(21);
						} else if (Scene.sprites[0].counters[3] == 4) {
							Game.stageCleared = true;
						}
					}
					setFrame(4, 1);
					Game.addExperience((30 + cooldown2 * 27) * Game.expFactor[0]);
				}
				break;
			case 47:
			{
				if ((attacker.kind == 7) && (attacker.state == 5) && (state <= 4))
				{
					setFrame(5, 1);
					break;
				}
				int taken;
				if (state <= 4) {
					// Kind 47 takes one third of the damage in states up to 4 and 1.5 times the
					// damage after that. A hit from kind 7 in state 5 while the target is in those
					// early states only changes its frame.
					taken = dmg / 3;
				} else {
					taken = dmg * 15 / 10;
				}
				health -= taken;
				addEvent(taken, posX >> 8, (posY >> 8) - 60);
				if (health <= 0)
				{
					if (Game.stageId == 92)
					{
						Scene.sprites[6].flags[3] = true;
						Game.stageLocked = false;
					}
					dropCount = Math.abs(Game.random.nextInt() % 10);
					for (n = 0; n < dropCount; n++) {
						addTask(dropSide);
					}
					if (Game.stageId == 75)
					{
						Scene.sprites[0].counters[3] += 1;
						if (Scene.sprites[0].counters[3] == 4) {
							Game.stageCleared = true;
						}
					}
					if (Game.stageId == 59)
					{
						Scene.sprites[0].counters[3] += 1;
						if ((Scene.sprites[0].counters[3] == 5) && (Game.questData[184] == 1) && (Game.questData[190] == 0)) {
							Game.startEvent(23);
						} else if (Scene.sprites[0].counters[3] == 5) {
							Game.stageCleared = true;
						}
					}
					setFrame(4, 1);
					// Kind 47 gives double the experience of other kinds.
					Game.addExperience((30 + cooldown2 * 27) * Game.expFactor[0] << 1);
				}
				break;
			}
			default:
				break;
		}
		return true;
	}

	private boolean isNearPlayer()
	{
		// 67584 is 264 pixels in 8-bit fixed point, measured on the x axis only.
		if (Math.abs(posX - Scene.sprites[0].posX) < 67584) {
			return true;
		}
		return false;
	}
}
