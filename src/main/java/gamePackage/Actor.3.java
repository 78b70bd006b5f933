package gamePackage;

public class Actor {
    private ActorData actorData;
    public boolean[] flags;
    private int[] stats;
    public int posX;
    public int posY;
    public int delay;
    public int countdown;
    private int frameTime;
    private byte layer;
    public int state = 1;
    private int speed;
    public int action;
    public int[] params;
    private int width;
    private int height;
    private int counter;
    private boolean animationDone;
    public int kind = 44;
    private int attackCounter;
    public int index;
    private int standingOn;
    private int originX;
    private boolean solid;
    private int originY;
    private int damage;
    private int minY;
    private int maxY;
    public int mode;
    private int targetX;
    private int targetY;
    private int stepX;
    private int timer;

    /**
     * Player is always sprites[0]. The top block attaches the player to this actor by recording
     * index in player.standingOn; standingOn 0 means "on nothing", so an actor at index 0 could
     * never be told apart from no actor.
     */
    private void updateTrigger() {
        Actor player = SpriteManager.sprites[0];

        // Player standing on top of this actor
        if (player.state != 2 && player.action == 0 || player.action == 2 || player.action == 6 || player.action == 7 || player.action == 5 || player.action == 4) {
            if (stompPlayer()) {
                // Positions are fixed point with 8 fractional bits, so 5 << 8 is 5 whole pixels
                // (1280 units) pushed down onto the surface.
                player.posY += (5 << 8);
                if ((player.state == 4 || player.state == 11) && player.action == 0) {
                    player.setFrame(5, 1);
                    if (Game.level == 5 || Game.level == 7) Game.eventFlag = true;
                    // Set again unconditionally after the branch, so standingOn is index whenever
                    // stompPlayer() succeeds, whichever frame was chosen.
                    player.standingOn = index;
                } else if (player.state == 5 && player.action == 6) {
                    player.setFrame(6, 1);
                    if (Game.level == 5 || Game.level == 7) Game.eventFlag = true;
                    player.standingOn = index;
                }
                player.standingOn = index;
            } else if (player.standingOn == index) player.standingOn = 0;
        }

        switch (state) {
            case 0:
                if (player.standingOn != 0 && player.state == 0) setFrame(1, 1);
                break;
            case 1:
                // posY >> 8 drops the fraction to whole pixels; e.g. posY 25600 is pixel 100,
                // which is not below 100 and does not trigger.
                if ((posY >> 8) < 100) {
                    Game.changeLevel = true;
                    Game.nextLevel = 6;
                    // The second write wins, so nextLevel ends as 906; the plain 6 is never seen.
                    Game.nextLevel = 6 + 900;
                    Game.spawnPoint[1] = 100;
                    Game.spawnPoint[2] = 775;
                }
                break;
            case 2:
                if (Game.level == 7 && (posY >> 8) > 360) {
                    Game.changeLevel = true;
                    Game.nextLevel = 8;
                    // Same pattern: nextLevel ends as 908.
                    Game.nextLevel = 8 + 900;
                    Game.spawnPoint[1] = 531;
                    Game.spawnPoint[2] = 15;
                }
                if (Game.level == 8 && (posY >> 8) > 120) {
                    setFrame(3, 1);
                    Game.eventFlag = false;
                }
                break;
            case 3:
                if (Game.level == 6) {
                    if ((posY >> 8) > 640) {
                        setFrame(4, 1);
                        Game.eventFlag = true;
                    }
                } else if (Game.level == 7) {
                    if (player.standingOn != 0 && player.state == 0) setFrame(2, 1);
                } else if (Game.level == 8) {
                    if ((posY >> 8) < 40) {
                        setFrame(2, 1);
                        Game.eventFlag = true;
                    }
                }
                break;
            case 4:
                // Runs every frame in state 4, before the height test, so the countdown stays at
                // zero while resetCountdown is set.
                if (Game.resetCountdown) countdown = 0;
                if ((posY >> 8) < 640) {
                    setFrame(3, 1);
                    Game.eventFlag = false;
                    // Saves the player's raw fixed-point position at the moment the actor rises
                    // back above pixel 640.
                    Game.savedX = player.posX;
                    Game.savedY = player.posY;
                }
                break;
            default:
                break;
        }
    }

    private void updateTracking() {
        Actor player = SpriteManager.sprites[0];
        player.collidesWith(this);

        // Player standing on top of this actor
        if (player.state != 2 && player.action == 0 || player.action == 2 || player.action == 6 || player.action == 7 || player.action == 5 || player.action == 4) {
            if (stompPlayer()) {
                // Pushes 10 pixels down, twice the trigger actor's 5, so this actor's top is
                // reached from further up.
                player.posY += (10 << 8);
                if ((player.state == 4 || player.state == 11) && player.action == 0) {
                    player.setFrame(5, 1);
                    player.standingOn = index;
                }
                if (player.state == 5 && player.action == 6) {
                    player.setFrame(6, 1);
                    player.standingOn = index;
                }
                player.standingOn = index;
            } else if (player.standingOn == index) player.standingOn = 0;
        }

        switch (state) {
            case 0:
                if (animationDone) {
                    if (params[0] == 1) setFrame(3, 1);
                    else if (params[0] == 2) setFrame(1, 1);
                }
                break;
            case 1:
                if (animationDone) {
                    counter++;
                    // Integer division: counter / 2 == 1 holds for counter 2 and 3. Counter grows
                    // by one per finished animation and resets on the switch, so the loop
                    // animation plays twice before frame 2.
                    if (counter / 2 == 1) {
                        setFrame(2, 1);
                        counter = 0;
                    } else {
                        setFrame(state, 1);
                    }
                }
                break;
            case 2:
                // maxY and minY are compared with raw fixed-point posY, so they must be stored in
                // the same 8-bit scaled units.
                if (posY > maxY) {
                    // Shakes only when the player stands on the actor at index 1, not on this
                    // actor's own index.
                    if (player.standingOn == 1) SpriteManager.startShake(5, 3, 5);
                    setFrame(0, 1);
                    // params[0] records the stop (1 bottom, 2 top); state 0 reads it to pick the
                    // next direction, 1 for frame 3, 2 for frame 1.
                    params[0] = 1;
                }
                break;
            case 3:
                if (animationDone) {
                    counter++;
                    if (counter / 2 == 1) {
                        setFrame(4, 1);

                        counter = 0;
                    } else setFrame(state, 1);
                }
                break;
            case 4:
                if (posY < minY) {
                    if (player.standingOn == 1) SpriteManager.startShake(5, 3, 5);
                    setFrame(0, 1);
                    params[0] = 2;
                }
                break;
            default:
                break;
        }
    }

    private void updateAnimation() {
        Actor player = SpriteManager.sprites[0];
        player.collidesWith(this);
        switch (state) {
            case 0:
                if (animationDone) {
                    setFrame(0, 1);
                    counter++;
                    if (counter > 5) {
                        counter = 0;
                        setFrame(3, 1);
                    }
                }
                break;
            case 1:
                if (animationDone) {
                    setState(1, 11, false);
                    counter = 0;
                }
                break;

            case 2:
                // Copies the player's position every frame so this actor stays locked to the
                // player while in state 2.
                posX = player.posX;
                posY = player.posY;
                break;
            case 3:
                if (animationDone) {
                    setState(1, 11, false);
                    if (Game.level == 96) {
                        Game.storyState = 25;
                        Game.storyTimer = 10;
                        Game.storyActive = true;
                        Game.startEvent(173);
                    }
                    counter = 0;
                }
                break;
            default:
                break;
        }
    }

    private void updateAttack2() {
        Actor player = SpriteManager.sprites[0];
        // state <= 19 already includes state 0, so any player state up to 19 (and negative ones)
        // is attacked on contact.
        if (player.collidesWith(this) && (player.state == 0 || player.state <= 19))
            player.attack(index);
        switch (state) {
            case 0:
                // 99 marks a scripted actor; in state 0 it stops here and skips all AI below.
                if (params[0] == 99) return;

                if (player.action == 22 || player.action == 24) {
                    // When the player is in action 22 or 24 the actor only tries a skill and
                    // otherwise stands still.
                    if (useSkill(player)) return;
                } else if (isNearPlayer()) {
                    counter++;
                    if (useSkill(player)) break;
                    if (animationDone) {
                        if (isWithinRange(30, 10) && player.state != 24) {
                            if (counter > 10) {
                                // Java's % keeps the dividend's sign, so nextInt() % 10 is in
                                // -9..9 and abs gives 0..9. 0..3 is about 40% for frame 4, a fresh
                                // roll of 7 about 10% for state 17.
                                if (Math.abs((Game.random.nextInt() % 10)) <= 3) {
                                    setFrame(4, 1);
                                } else if (Math.abs((Game.random.nextInt() % 10)) == 7) {
                                    setState(17, 0, false);
                                } else {
                                    setFrame(0, 1);
                                }
                                counter = 0;
                            }
                        } else if (isNearX(50 << 8) && isNearY(0) && player.state != 24 && !isFacingPlayer(player)) {
                            // Turns to face the player when it is within 50 pixels horizontally
                            // but facing away; flags[0] is the facing flag.
                            setFlipX(!flags[0]);
                        } else {
                            attackCounter++;
                            // After more than 6 finished animations out of reach, it switches to
                            // frame 1 and restarts the attack timer.
                            if (attackCounter > 6) {
                                setFrame(1, 1);
                                attackCounter = 0;
                                resetAttackTimer();
                            }
                        }
                    }
                }
                break;
            case 1:
                // params[0] counts frames in state 1; after 81 it falls back to frame 2 and starts
                // again at 0.
                params[0]++;
                if (params[0] > 80) {
                    params[0] = 0;
                    setFrame(2, 1);
                } else {
                    if (isNearPlayer()) {
                        if (useSkill(player)) break;
                        if (isWithinRange(30, 0) && player.state != 24) {
                            setFrame(0, 1);
                        } else if (isNearX(50 << 8) && isNearY(0) && player.state != 24) {
                            attackCounter++;
                            if (attackCounter > 10) {
                                // No abs here, so the roll is -9..9 and negatives also pass <= 3,
                                // about 70% rather than 40%.
                                if ((Game.random.nextInt() % 10) <= 3) {
                                    setFrame(4, 1);
                                }
                                attackCounter = 0;
                            }
                            if (!isFacingPlayer(player)) {
                                setFlipX(!flags[0]);
                            }
                        } else {
                            // Reverses and goes idle when canStep, the attack timer, or leaving
                            // the patrol area says so.
                            if (canStep(flags[0]) || tickAttackTimer() || isOutsidePatrol()) {
                                setFlipX(!flags[0]);
                                setFrame(0, 1);
                            }
                        }
                    }
                }
                break;
            case 2:
                if (animationDone) {
                    // The level-89 exit leaves with return rather than break, so nothing after it
                    // runs this frame.
                    if (Game.level == 89 && Game.remainingEnemies <= 0) {
                        Game.startEvent(208);
                        flags[3] = false;
                        Game.changeLevel = true;
                        return;
                    }
                    if (Game.storyState == 16) {
                        Game.startEvent(16);
                        Game.storyState = 4;
                        flags[3] = false;
                        break;
                    }
                    setFrame(3, 1);
                    // Places the actor 30 pixels behind the player's facing, on the opposite side
                    // from where the player looks.
                    posX = player.posX + (player.flags[0] ? -(30 << 8) : 30 << 8);
                }
                break;
            case 3:
                if (animationDone) {
                    // Only scripted actors (params[0] == 99) reach the event branches; the rest go
                    // straight to state 17.
                    if (params[0] != 99) {
                        setState(17, 0, false);
                        break;
                    }
                    if (Game.level == 79) {
                        if (Game.currentEvent != 261) {
                            setFrame(0, 1);
                            Game.startEvent(251);
                        } else {
                            setState(17, 0, false);
                        }
                    } else if (Game.storyState == 15) {
                        setState(17, 0, false);
                    } else {
                        setFrame(0, 1);
                        Game.startEvent(3);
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

    private void updateEntry() {
        Actor player = SpriteManager.sprites[0];
        if (player.collidesWith(this) && (player.state == 0 || player.state <= 19))
            player.attack(index);

        // Scripted actors run with no delay.
        if (params[0] == 99) {
            delay = 0;
        }
        switch (state) {
            case 0:
                if (animationDone) setFrame(1, 1);
                break;
            case 1:
                if (animationDone) setState(18, 0, false);
                break;
            default:
        }
    }

    private void updateSequence() {
        if (params[0] == 99) {
            delay = 0;
        }
        Actor player = SpriteManager.sprites[0];
        if (player.collidesWith(this) && (player.state == 0 || player.state <= 19)) player.attack(index);

        switch (state) {
            case 0:
            case 1:
            case 2:
                if (animationDone) setFrame(state + 1, 1);
                break;
            case 3:
                if (animationDone) setState(16, 0, false);
                break;
            default:
        }
    }

    private void updateMovement() {
        Actor player = SpriteManager.sprites[0];
        // Scripted actors only play out these frames and return before collision, skills and the
        // AI below.
        if (params[0] == 99) {
            switch (state) {
                case 2: {
                    if (mode == 3) {
                        setFrame(3, 1);
                        SpriteManager.startShake(5, 10, 10);
                    }
                }
                break;
                case 3: {
                    if (!Game.dialogActive) {
                        setFrame(0, 1);
                        Game.startEvent(144);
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
                        if (Game.level == 98) Game.startEvent(147);
                    }

                }
                break;
                default:
                    break;
            }
            return;
        }
        if (player.collidesWith(this) && (player.state == 0 || player.state <= 19))
            player.attack(index);
        if (Game.level == 88 || Game.level == 95)
            useSkill(player);

        switch (state) { // sprite state
            case 0:
                counter++;
                if (counter > 30) {
                    counter = 0;
                    setFrame(1, 1);
                }
                break;
            case 1:
                if (animationDone) {
                    // Roll 0..9; 7 and above (30%) sends it to x = 330, otherwise to the player's
                    // x.
                    counter = Math.abs((Game.random.nextInt() % 10));
                    if (counter >= 7) {
                        setFrame(2, 1);
                        setFlipX(false);
                        setHome(330, (posY >> 8));
                        // Step size is distance / 16, forced to at least 1; e.g. posX pixel 170
                        // gives 10. The target branch uses the distance to the player.
                        counter = Math.abs(posX >> 8) / 16;
                        params[0] = 1;
                        if (counter <= 0) counter = 1;
                    } else {
                        setFrame(2, 1);
                        setFlipX((posX <= player.posX));
                        setHome((player.posX >> 8), (posY >> 8));
                        counter = Math.abs(((player.posX >> 8) - (posX >> 8))) / 16;
                        if (counter <= 0) counter = 1;
                    }
                }
                break;
            case 2: {
                int boundsL = counter;
                int boundsR = 1;
                int maxtX = 0;
                int maxtY = 0;
                int t = 0;
                int j = 0;
                int l = 0;

                // Moves only outside a window around targetX of -step to +2·step pixels; once
                // inside it stops with no further snapping.
                if ((posX >> 8) < targetX - (boundsL * boundsR) || (posX >> 8) > targetX + (boundsL * boundsR << 1)) {
                    if ((boundsL * boundsR) != 0) {
                        // Step toward the target, scaled by the larger axis distance
                        maxtX = Math.abs((posX >> 8) - targetX);
                        maxtY = Math.abs((posY >> 8) - targetY);

                        t = maxtX >= maxtY ? maxtX : maxtY;
                        // j is how many steps cover the longer axis; l is the x share per step, so
                        // a diagonal path keeps its slope.
                        j = t / (boundsL * boundsR);

                        if (j != 0)
                            l = maxtX / j;

                        // Clamp the step to the current speed
                        if (l >= (boundsL * boundsR))
                            stepX = ((posX >> 8) >= targetX ? -(boundsL * boundsR) : (boundsL * boundsR));
                        else
                            stepX = ((posX >> 8) >= targetX ? -l : l);
                    }
                    // stepX is in whole pixels, so it is shifted into fixed point before adding.
                    posX += (stepX << 8);
                }
                if (mode == 3) {
                    counter = 0;
                    if (params[0] == 1) {
                        setFrame(4, 1);
                        params[0] = 0;
                        setFlipX(true);
                        // Needs the partner actor at index - 1; it is moved and turned along with
                        // this one.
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
                // timer is compared without being changed here, so the transition fires only on
                // the frame it equals 60.
                if (timer == 60) {
                    if (Game.level == 95) {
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

    private void updateSpawn() {
        Actor player = SpriteManager.sprites[0];
        if (player.collidesWith(this) && (player.state == 0 || player.state <= 19)) {
            player.attack(index);
        }

        if (Game.level == 88)
            useSkill(player);

        switch (state) { // sprite state
            case 0:
                break;
            case 4:
                if (animationDone) setFrame(5, 1);
                break;
            case 5:
                if (animationDone) {
                    setFrame(6, 1);
                    if (Game.level == 98) {
                        for (int t = 0; t < 4; t++) {
                            // Needs four actors at index + 2 to index + 5, lined up 35 pixels
                            // apart; level 98 puts them 115 pixels to the left, others 160 pixels
                            // to the right.
                            SpriteManager.sprites[index + 2 + t].posY = posY;
                            SpriteManager.sprites[index + 2 + t].posX = posX - ((115 + (35 * t)) << 8);
                            SpriteManager.sprites[index + 2 + t].setFrame(7, 1);
                        }
                    } else {
                        for (int t = 0; t < 4; t++) {
                            SpriteManager.sprites[index + 2 + t].posY = posY;
                            SpriteManager.sprites[index + 2 + t].posX = posX + ((160 + (35 * t)) << 8);
                            SpriteManager.sprites[index + 2 + t].setFrame(7, 1);
                        }
                    }
                }
                break;
            case 6:
                counter++;
                if (counter > 30) {
                    setFrame(8, 1);
                    for (int t = 0; t < 4; t++) {
                        SpriteManager.sprites[index + 2 + t].posY = posY;
                        // Always lines up to the right, even on level 98 where state 5 put them on
                        // the left.
                        SpriteManager.sprites[index + 2 + t].posX = posX + ((160 + (35 * t)) << 8);
                        SpriteManager.sprites[index + 2 + t].setFrame(10, 1);
                    }
                    counter = 0;
                }
                break;
            case 7:
                break;
            case 8:
                if (animationDone) {
                    setFrame(9, 1);
                    // The actor at index + 1 is the partner driven in step with this one.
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
}
