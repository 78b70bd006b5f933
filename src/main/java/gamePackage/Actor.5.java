package gamePackage;

public class Actor {
    public boolean[] flags;
    private int[] hitBox;
    public int posX;
    public int posY;
    public int countdown;
    public int delay;
    private int auxCounter;
    public int state = 1;
    public int kind;
    public int[] params;
    private int accelX;
    private int bumpCount;
    private boolean active3;
    public int speed = 44;
    public int jumpPower = -34;
    private int[] auxValues;
    public int auxValue;
    private boolean auxFlag = false;
    public boolean extraFlag = false;
    private int idleCount;
    public int index;
    private int damage;
    private int cooldown;
    private boolean active;
    private int cooldown3;
    private int previousState;
    public int mode;
    private int cooldown4;

    /**
     * Runs one tick of the state machine that reacts to animation end (active3) and to mode. At
     * the end it copies state, position and facing to the linked sprite at index + 2, so that slot
     * must exist in spriteManager.sprites.
     */
    private void updateState() {
        // This must be captured before any transition, so the tail can tell whether the linked
        // sprite needs a new frame.
        previousState = state;
        switch (state) {
            case 0:
            case 1:
            case 2: {
                if ((params[0] == 99) && (game.actionId == 98)) {
                    active = true;
                    bumpCount = 0;
                }
                // bumpCount counts ticks since the last reset. The re-arm from
                // isInvulnerable(true) only fires after more than 6 ticks.
                if (isInvulnerable(true) && (bumpCount > 6)) {
                    active = true;
                    bumpCount = 0;
                }
                bumpCount += 1;
                if (isInvulnerable(false)) {
                    active = true;
                }
                if (active3) {
                    // When active is set, the end of this animation advances to the next state
                    // (state + 1) instead of returning to state 6.
                    if (active) {
                        active = false;
                        setFrame(state + 1, 1);
                    } else {
                        setState(6, 0, false);
                        // The linked sprite's state is offset by twice frameSize[1], so it follows
                        // the size variant. For example, frameSize[1] = 2 gives 8 + 4 = 12.
                        spriteManager.sprites[index + 2].setState(8 + (game.frameSize[1] << 1), 0, false);
                    }
                }
                // Modes 0, 3, 4, 5 and 6 keep this sprite in place. Any other mode forces state 6
                // with frame 5 on this sprite and on its linked sprite.
                if ((mode != 4) && (mode != 3) && (mode != 5) && (mode != 6) && (mode != 0)) {
                    setState(6, 5, false);
                    spriteManager.sprites[index + 2].setState(8 + (game.frameSize[1] << 1), 5, false);
                }
                break;
            }
            case 3: {
                if (active3) {
                    setState(6, 0, false);
                    spriteManager.sprites[index + 2].setState(8 + (game.frameSize[1] << 1), 0, false);
                    if (params[0] == 99) {
                        if (game.actionId == 98) {
                            setState(6, 1, false);
                            setFlipX(true);
                            spriteManager.sprites[index + 2].setFlipX(true);
                            spriteManager.sprites[index + 2].setState(8 + (game.frameSize[1] << 1), 0, false);
                        } else {
                            game.playEffect(30);
                            setState(6, 0, false);
                            game.attackPressed = false;
                        }
                    }
                }
                break;
            }
            case 4: {
                if ((mode == 3) || (mode == 4) || (mode == 5) || (mode == 6)) {
                    setFrame(7, 1);
                    spriteManager.startShake(5, 6, 6);
                    game.setPhase(1);
                }
                break;
            }
            case 5: {
                if (active3) {
                    setState(6, 0, false);
                    spriteManager.sprites[index + 2].setState(8 + (game.frameSize[1] << 1), 0, false);
                    // actionId 97 marks the sequence where finishing this animation moves subState
                    // on. Case 5 here sets it to 12, and case 7 sets it to 14.
                    if (game.actionId == 97) {
                        {
                            game.subState = 12;
                            game.playEffect(31);
                        }
                    }
                }
                break;
            }
            case 7: {
                if (active3) {
                    setState(6, 0, false);
                    spriteManager.sprites[index + 2].setState(8 + (game.frameSize[1] << 1), 0, false);
                    if (game.actionId == 97) {
                        {
                            game.subState = 14;
                            // Sprite slot 5 is shown and started here. It must already be
                            // allocated before this sequence runs.
                            spriteManager.sprites[5].flags[3] = true;
                            spriteManager.sprites[5].setState(23, 6, false);
                            game.screen = 5;
                        }
                    }
                }
                break;
            }
            case 8: {
                if (active3) {
                    setFrame(9, 1);
                }
                break;
            }
            case 9: {
                // damage is reused here as a tick counter for a 40-tick gauge. Cases 9, 10 and 11
                // each show its current value.
                game.setGauge(damage, 40);
                // In state 9 the charge keeps going for the first 14 ticks even without the input.
                // After that, letting go drops back to state 5. Passing 20 advances to state 10.
                if (isRooted(false) || (damage < 14)) {
                    damage += 1;
                    if (damage > 20) {
                        setFrame(10, 1);
                    }
                } else {
                    setFrame(5, 1);
                    game.resetTimer();
                }
                break;
            }
            case 10: {
                game.setGauge(damage, 40);
                if (isRooted(false)) {
                    damage += 1;
                    // Holding past 40 ticks advances to state 11. Releasing at any point in state
                    // 10 returns to state 5 and resets the phase.
                    if (damage > 40) {
                        setFrame(11, 1);
                    }
                } else {
                    setFrame(5, 1);
                    game.setPhase(0);
                    game.resetTimer();
                }
                break;
            }
            case 11: {
                game.setGauge(damage, 40);
                if (isRooted(false)) {
                    // In state 11 the counter is unbounded while the input is held. Only the
                    // release ends the state, and it adds a shake.
                    damage += 1;
                } else {
                    setFrame(5, 1);
                    game.setPhase(0);
                    game.resetTimer();
                    spriteManager.startShake(3, 3, 3);
                }
                break;
            }
        }
        // 連動スプライトへ状態・位置・向きを反映
        if (previousState != state) {
            spriteManager.sprites[index + 2].setFrame(state, 1);
        }
        spriteManager.sprites[index + 2].posX = posX;
        spriteManager.sprites[index + 2].posY = posY;
        spriteManager.sprites[index + 2].flags[0] = flags[0];
    }

    // カメラ範囲（余白100込み）に当たり判定が入っていれば true、一部の種別は常に true
    private static boolean isOnScreen(Actor s) {
        // Kinds 0, 1, 7, 8, 9, 21 and 42 skip the camera test and always count as on screen. Every
        // other kind is tested against the view.
        if (((s.kind != 7) && (s.kind != 8) && (s.kind != 9) && (s.kind != 21) && (s.kind != 1) && (s.kind != 0)) && (s.kind != 42)) {
            // posX and posY are fixed point with 8 fractional bits, so >> 8 gives pixels. The view
            // is 240 wide and 320 tall from camX/camY, widened by 100 on every side. For example,
            // with camX = 0, a box whose left edge is at pixel 330 is still inside, because 330 <=
            // 0 + 240 + 100. hitBox[0..3] are the left, top, right and bottom offsets from the
            // position.
            return ((s.posX >> 8) + s.hitBox[0] <= (spriteManager.camX + 240) + 100) && ((s.posX >> 8) + s.hitBox[2] >= spriteManager.camX - 100) && ((s.posY >> 8) + s.hitBox[1] <= (spriteManager.camY + 320) + 100) && ((s.posY >> 8) + s.hitBox[3] >= spriteManager.camY - 100);
        } else {
            return true;
        }
    }

    /**
     * Input-driven transitions for one tick. params[0] == 99 selects the scripted sequence driven
     * by game.subState and actionId. Any other value takes the normal play branch. When
     * game.locked is set nothing changes, not even the linked sprite sync.
     */
    private void updateByMode() {
        // This is recorded before the lock check, so a locked tick leaves previousState equal to
        // state.
        previousState = state;
        if (game.locked) {
            return;
        }
        if (params[0] == 99) {
            switch (state) {
                case 0: {
                    if (game.actionId == 98) {
                        // stepStart == 0 means no step timer is running. The 30-tick gates below
                        // measure from the last stored frameTime.
                        if (game.stepStart != 0) {
                            if (((game.frameTime - game.stepStart) >= 30) && (game.subState == 0)) {
                                game.playEffect(2);
                                // Setting stepStart to 1 rather than frameTime makes the next
                                // 30-tick check pass almost at once.
                                game.stepStart = 1;
                                game.subState = 1;
                            }
                            if (((game.frameTime - game.stepStart) >= 30) && (game.subState == 1) && game.attackPressed && isBurning(true)) {
                                setFrame(1, 1);
                                // attackPressed is cleared after it is consumed, so one press
                                // triggers only one transition.
                                game.attackPressed = false;
                            }
                        }
                        if (game.subState == 2) {
                            if (game.attackPressed && isInvulnerable(true)) {
                                setState(7, 0, false);
                                game.attackPressed = false;
                                bumpCount = 0;
                                // The linked sprite moves to its own kind + 1, not to a fixed
                                // state. Its kind must have a valid following state.
                                spriteManager.sprites[index + 2].setState(spriteManager.sprites[index + 2].kind + 1, 0, false);
                            }
                        } else if (game.subState == 3) {
                            if (game.attackPressed && isRooted(true)) {
                                game.subState = 4;
                                game.attackPressed = false;
                                setState(7, 8, false);
                                spriteManager.sprites[index + 2].setState(8 + (game.frameSize[1] << 1) + 1, 8, false);
                                // damage restarts at 0 so the state 8 to 11 charge gauge starts
                                // empty.
                                damage = 0;
                                game.clearInput();
                            }
                        } else if (game.subState == 4) {
                            game.playEffect(146);
                            game.subState = 5;
                        } else if (game.subState == 5) {
                            if (game.attackPressed && isStunned(true)) {
                                setFlipX(false);
                                setFrame(2, 1);
                                game.attackPressed = false;
                            }
                        } else if (game.subState == 13) {
                            // 6フレーム周期で点滅
                            if (((game.frameTime / 6) % 2) == 0) {
                                spriteManager.sprites[10].flags[3] = false;
                            } else {
                                spriteManager.sprites[10].flags[3] = true;
                            }
                            damage += 1;
                            // Past 50 ticks of blinking, sprite 10 is left visible-flag false and
                            // the sequence jumps to subState 14.
                            if (damage > 50) {
                                damage = 0;
                                spriteManager.sprites[10].flags[3] = false;
                                game.subState = 14;
                                setFrame(1, 1);
                                setFlipX(true);
                            }
                        }
                    } else if ((game.subState == 4) && (((game.frameTime - game.stepStart) / 50) == 1)) {
                        game.stepStart = game.frameTime;
                        damage += 1;
                        setFlipX(!flags[0]);
                        if (damage == 5) {
                            setFlipX(false);
                            game.playEffect(18);
                            damage = 0;
                        }
                    } else if ((game.subState == 5) && (((game.frameTime - game.stepStart) / 40) == 1)) {
                        game.playEffect(19);
                    } else if (game.subState == 6) {
                        if (game.attackPressed && isSlowed(true)) {
                            setFlipX(true);
                            setFrame(1, 1);
                            game.attackPressed = false;
                        }
                    } else if (game.subState == 7) {
                        if (game.attackPressed && isBurning(true)) {
                            setFlipX(false);
                            setFrame(1, 1);
                            game.attackPressed = false;
                        }
                    } else if (game.subState == 8) {
                        if (game.attackPressed && isStunned(true)) {
                            setFlipX(false);
                            setFrame(2, 1);
                            game.attackPressed = false;
                        }
                    } else if ((game.subState == 9) && (((game.frameTime - game.stepStart) / 40) == 1)) {
                        // stepStart = 0 stops the step timer that case 0 checks when actionId is
                        // 98.
                        game.stepStart = 0;
                        game.playEffect(29);
                    } else if (game.subState == 10) {
                        if (game.attackPressed && isInvulnerable(true)) {
                            setState(7, 0, false);
                            bumpCount = 0;
                            spriteManager.sprites[index + 2].setState(spriteManager.sprites[index + 2].kind + 1, 0, false);
                        }
                    } else if (game.subState == 11) {
                        if (game.attackPressed && isRooted(true)) {
                            game.attackPressed = false;
                            setState(7, 8, false);
                            spriteManager.sprites[index + 2].setState(8 + (game.frameSize[1] << 1) + 1, 8, false);
                            damage = 0;
                            game.clearInput();
                        }
                    } else if ((game.subState == 12) && game.attackPressed && isStunned(true)) {
                        setFlipX(false);
                        setFrame(2, 1);
                        game.attackPressed = false;
                    }
                    break;
                }
                case 1: {
                    if (game.actionId == 98) {
                        if (active3) {
                            if (game.subState == 1) {
                                setFrame(0, 1);
                                game.subState = 2;
                                game.playEffect(143);
                            } else if (game.subState == 2) {
                                setFrame(0, 1);
                                setFlipX(!flags[0]);
                                game.subState = 3;
                                spriteManager.sprites[10].flags[3] = true;
                                spriteManager.sprites[10].setFrame(2, 1);
                            }
                        } else if ((game.subState == 14) && ((posX >> 8) < 322)) {
                            setFrame(0, 1);
                            setFlipX(false);
                            spriteManager.sprites[7].flags[3] = true;
                            spriteManager.sprites[7].setFrame(3, 1);
                        }
                    } else if (active3) {
                        if (game.subState == 6) {
                            game.subState = 7;
                            setFrame(0, 1);
                            // This is a forced press with a 5-tick timer, so the scripted sequence
                            // advances without player input.
                            game.attackPressed = true;
                            game.attackTimer = 5;
                        } else if (game.subState == 7) {
                            game.subState = 8;
                            setFrame(0, 1);
                            game.playEffect(27);
                        }
                    }
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    if (game.actionId != 98) {
                        if (game.subState == 8) {
                            countdown = 0;
                        }
                    }
                    if (active3) {
                        setFrame(state + 1, 1);
                    }
                    break;
                }
                case 5: {
                    if (game.actionId == 98) {
                        if (game.subState == 5) {
                            countdown = 0;
                            delay = 0;
                            game.playEffect(32);
                            game.subState = 6;
                        } else if (game.subState == 13) {
                            countdown = 0;
                            delay = 0;
                            if (isMarked(true)) {
                                setFrame(14, 1);
                                game.attackPressed = false;
                                // break leaves the switch early, so the mode check below cannot
                                // overwrite state 14.
                                break;
                            }
                        }
                    } else if (game.subState == 12) {
                        countdown = 0;
                        delay = 0;
                        game.playEffect(32);
                        game.subState = 13;
                    } else if (game.subState == 13) {
                        countdown = 0;
                        delay = 0;
                        if (isMarked(true)) {
                            setFrame(14, 1);
                            game.attackPressed = false;
                            break;
                        }
                    }
                    if ((mode == 3) || (mode == 4) || (mode == 5) || (mode == 6)) {
                        setFrame(6, 1);
                    }
                    break;
                }
                case 6: {
                    if (active3) {
                        setFrame(0, 1);
                        game.playEffect(28);
                    }
                    break;
                }
                case 7: {
                    if (active3) {
                        setFrame(0, 1);
                    }
                    break;
                }
                case 14: {
                    if (active3) {
                        setState(7, 4, false);
                        spriteManager.sprites[index + 2].setState(spriteManager.sprites[index + 2].kind + 1, 4, false);
                    }
                    break;
                }
            }
        } else {
            switch (state) {
                case 0: {
                    if (!game.bossActive) {
                        // 30フレームごとに stats[3] と stats[1] を回復
                        damage += 1;
                        // damage / 30 > 0 means once damage reaches 30. The counter then restarts
                        // at 0.
                        if ((damage / 30) > 0) {
                            // The regen bonus uses only the last digit of the upgrade level: the
                            // bonus is 5 * (level % 10) * 2 / 10. For example, a level of 13 gives
                            // 3, so the gain is 5 + 3 = 8.
                            game.stats[3] += 5 + (((5 * (game.upgrades[13] % 10)) << 1) / 10);
                            if (game.actionId >= 91) {
                                game.stats[3] += 50;
                            }
                            // stats[1] regen works the same way with base 6. For example, level %
                            // 10 = 5 gives 6 + 6 = 12.
                            game.stats[1] += 6 + (((6 * (game.upgrades[14] % 10)) << 1) / 10);
                            // stats[4] and stats[2] are the caps for stats[3] and stats[1].
                            // Clamping happens after every addition, including the +50 bonus.
                            if (game.stats[3] >= game.stats[4]) {
                                game.stats[3] = game.stats[4];
                            }
                            if (game.stats[1] >= game.stats[2]) {
                                game.stats[1] = game.stats[2];
                            }
                            damage = 0;
                        }
                        if (game.hasBoost) {
                            if (isBlinded(true)) {
                                game.scores[2] += 1000;
                                game.scores[1] += 1000;
                                game.refreshStats();
                            }
                            if (isSilenced(true)) {
                                game.stats[5] += 300000;
                                game.refreshStats();
                            }
                        }
                        // This input always ends the tick with return, even when stats[3] is below
                        // the cost of 50. When it returns, the linked sprite sync at the end is
                        // skipped for this tick.
                        if (isRooted(true)) {
                            if (game.stats[3] >= 50) {
                                game.stats[3] -= 50;
                                setState(7, 8, false);
                                spriteManager.sprites[index + 2].setState(8 + (game.frameSize[1] << 1) + 1, 8, false);
                                damage = 0;
                                game.clearInput();
                            }
                            return;
                        } else if (isPoisoned(true)) {
                            return;
                        } else if (isMarked(true) && game.canSpecial) {
                            // The special's cost is 50 reduced by the same last-digit rule. For
                            // example, level % 10 = 2 gives 50 - 20 = 30.
                            if (game.stats[3] >= (50 - (((50 * (game.upgrades[12] % 10)) << 1) / 10))) {
                                // At full stats[3] the special spawns sprite 1 at 135 pixels above
                                // the actor (shifted to fixed point) and starts the boss.
                                // Otherwise it is the smaller form on this actor.
                                if (game.stats[3] == game.stats[4]) {
                                    game.stats[3] -= 50 - (((50 * (game.upgrades[12] % 10)) << 1) / 10);
                                    spriteManager.sprites[1].setState(22, 0, false);
                                    spriteManager.sprites[1].posX = posX;
                                    spriteManager.sprites[1].posY = posY - (135 << 8);
                                    spriteManager.sprites[1].setFlipX(flags[0]);
                                    game.enemyType = 1;
                                    game.enemyCountdown = 0;
                                    game.bossActive = true;
                                } else {
                                    game.stats[3] -= 50 - (((50 * (game.upgrades[12] % 10)) << 1) / 10);
                                    spriteManager.sprites[index + 2].setState(1, 10, false);
                                    game.enemyType = 1;
                                    game.enemyCountdown = 0;
                                    if (!flags[0]) {
                                        setState(23, 0, false);
                                    } else {
                                        setState(23, 11, false);
                                        setFlipX(false);
                                        // When facing is flipped, the countdown, acceleration and
                                        // speed are negated together so the motion matches the new
                                        // direction.
                                        countdown = -countdown;
                                        accelX = -accelX;
                                        speed = -speed;
                                    }
                                    game.enemyCountdown = 0;
                                }
                            }
                        } else if (isConfused(true)) {
                            bumpCount += 1;
                            if (bumpCount > 2) {
                                // This branch needs three consecutive ticks of isConfused(true)
                                // before resetting to state 1 at speed 44.
                                resetState(1, 44);
                                idleCount = 0;
                                break;
                            }
                        } else if (isConfused(false)) {
                            setFlipX(isSlowed(true));
                            spriteManager.sprites[index + 2].setFlipX(isSlowed(true));
                            setFrame(state, 1);
                            spriteManager.sprites[index + 2].setFrame(state, 1);
                            idleCount = 0;
                            break;
                        } else if (isStunned(true)) {
                            setFrame(2, 1);
                            game.comboQueued = true;
                        } else if (!isShielded(true)) {
                            if (isFlying(false)) {
                                if (game.stats[3] >= 60) {
                                    game.stats[3] -= 60;
                                    game.clearInput();
                                    game.setPhase(2);
                                    setFrame(13, 1);
                                    // 復帰用に位置と表示範囲を保存
                                    game.savedPos[0] = posX >> 8;
                                    game.savedPos[1] = posY >> 8;
                                    game.savedPos[2] = spriteManager.boundX;
                                    // 240 is added to boundY on save. Case 16 passes savedPos[3]
                                    // back unchanged.
                                    game.savedPos[3] = spriteManager.boundY + 240;
                                    // The position is saved in pixels and the view bounds are
                                    // saved before being cleared. Case 16 restores them; a saved
                                    // boundX of 0 means it calls resetBounds instead.
                                    spriteManager.setBounds(-1, -1);
                                }
                            } else if (isFrozen(false) && (mode == 4)) {
                                // In mode 4 the first input arms cooldown3 to 8. A second input
                                // while it is still 2 or more triggers state 5. cooldown3 counts
                                // down once per tick below.
                                if (cooldown3 < 2) {
                                    cooldown3 = 8;
                                } else {
                                    setFrame(5, 1);
                                    cooldown4 = 4;
                                }
                            }
                        }
                        // This decrements on every idle tick without a floor, so it can go
                        // negative.
                        cooldown3 -= 1;
                        if ((mode == 4) && game.modeCuePending) {
                            game.playEffect(176);
                            game.modeCuePending = false;
                        }
                        // cooldown must be 0 and the mode must be outside 0 and 3 to 6 before
                        // falling into state 5.
                        if ((cooldown == 0) && (mode != 4) && (mode != 3) && (mode != 5) && (mode != 6) && (mode != 0)) {
                            setFrame(5, 1);
                        }
                        // A dodge is refused while actionLocked is set.
                        if (isInvulnerable(true) && (!game.actionLocked)) {
                            setState(7, 0, false);
                            bumpCount = 0;
                            spriteManager.sprites[index + 2].setState(spriteManager.sprites[index + 2].kind + 1, 0, false);
                        }
                    }
                    break;
                }
                case 1: {
                    if (isStunned(true)) {
                        setFrame(2, 1);
                        game.comboQueued = true;
                        break;
                    } else if (isConfused(true)) {
                        idleCount += 1;
                    } else {
                        setFrame(0, 1);
                    }
                    if ((cooldown == 0) && (mode != 4) && (mode != 3) && (mode != 5) && (mode != 6) && (mode != 0)) {
                        setFrame(5, 1);
                    }
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    if (active3) {
                        setFrame(state + 1, 1);
                    }
                    // isMarked is checked after the active3 advance, so it can override the state
                    // + 1 frame set just above.
                    if (isMarked(true)) {
                        setFrame(14, 1);
                    } else if (isStunned(true)) {
                        if (game.comboQueued) {
                            game.comboQueued = false;
                            setFrame(3, 1);
                        }
                    }
                    break;
                }
                case 5: {
                    if (isMarked(true)) {
                        setFrame(14, 1);
                        break;
                    } else if (isStunned(true)) {
                        if (game.comboQueued) {
                            game.comboQueued = false;
                            setFrame(3, 1);
                        }
                    }
                    if ((mode == 3) || (mode == 4) || (mode == 5) || (mode == 6)) {
                        setFrame(6, 1);
                    }
                    break;
                }
                case 6: {
                    if (active3) {
                        setFrame(0, 1);
                    }
                    break;
                }
                case 7: {
                    if (active3) {
                        setFrame(0, 1);
                    }
                    break;
                }
                case 8: {
                    if (active3) {
                        setFrame(9, 1);
                    }
                    break;
                }
                case 9: {
                    if (isPoisoned(true)) {
                        setFrame(12, 1);
                    }
                    break;
                }
                case 12: {
                    if (active3) {
                        setFrame(0, 1);
                    }
                    break;
                }
                case 13: {
                    if (active3) {
                        setFrame(15, 1);
                        // Both colour arguments get the same value, and 30 is passed as the last
                        // argument.
                        game.showEffect(11404806, 11404806, false, 30);
                    }
                    break;
                }
                case 14: {
                    if (active3) {
                        setState(7, 4, false);
                        spriteManager.sprites[index + 2].setState(spriteManager.sprites[index + 2].kind + 1, 4, false);
                    }
                    break;
                }
                case 15: {
                    if (active3) {
                        setFrame(16, 1);
                    }
                    break;
                }
                case 16: {
                    if (active3) {
                        // 保存した位置と表示範囲へ戻す
                        posX = game.savedPos[0] << 8;
                        posY = game.savedPos[1] << 8;

                        if (game.savedPos[2] != 0) {
                            spriteManager.setBounds(game.savedPos[2], game.savedPos[3]);
                        } else {
                            spriteManager.resetBounds();
                        }
                        setFrame(17, 1);
                    }
                    break;
                }
                case 17: {
                    if (active3) {
                        // Leaving the return sequence always drops into mode 3 at state 0.
                        mode = 3;
                        setFrame(0, 1);
                    }
                    break;
                }
            }
        }
        // 連動スプライトへ状態・位置・向きを反映
        if (previousState != state) {
            spriteManager.sprites[index + 2].setFrame(state, 1);
        }
        spriteManager.sprites[index + 2].posX = posX;
        spriteManager.sprites[index + 2].posY = posY;
        spriteManager.sprites[index + 2].flags[0] = flags[0];
        // Only the grounded modes 3 to 6 publish this actor's fixed-point position as the game's
        // last known position.
        if ((mode == 3) || (mode == 4) || (mode == 5) || (mode == 6)) {
            game.lastX = posX;
            game.lastY = posY;
        }
    }
}
