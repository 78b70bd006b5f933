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
    private int energy;
    public int speed = 44;
    public int jumpPower = -34;
    private int[] hitBoxBuf;
    public int mode;
    private boolean active = false;
    public boolean idle = false;
    private int idleCount;
    public int index;
    private int damage;
    private int cooldown;
    private int cooldown3;
    private boolean dead;
    private int cooldown2;
    private boolean flying;
    private int[] eventData;
    private boolean attackFlag;
    private boolean blocked;
    private int[] effects;
    private String[] labels;
    private int attackPower;
    private boolean dirty;
    private int cooldown5;
    private int attackCounter;
    private static boolean debugFlag = false;
    private static int debugCount = 0;
    private int attackInterval;
    private int lastDirX;
    private int lowerY;
    private int maxX;
    private int attackRange;
    public int pending;
    private int cooldown4;
    private int burst;
    private int homeX;
    private boolean isFrozen;
    private int homeY;
    private int cooldownD;
    private int effectCount;
    private int[] orbitX;
    private int[] orbitY;
    private int effectIndex;
    private int[] effectData;
    private boolean active2;
    private boolean effectActive;
    private int animTick;
    private boolean active4;
    private int effectStep;


    public Actor() {
        byte[] defaults = {10, 10, 6, 1};
        eventData = new int[8 << 2];
        effects = new int[8 * 7];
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
        lastDirX = 0;
        isFrozen = false;
        orbitX = new int[]{1, 13, 20, 25, 32, 25, 20, 13};
        orbitY = new int[]{1, 3, 5, 3, 1, -3, -5, -3};
        effectData = new int[4];
        flags = new boolean[4];
        bounds = new int[4];
        hitBoxBuf = new int[4];
        counters = new int[4];
    }

    /**
     * Clears the actor's runtime state
     */
    public final void reset() {
        owner = null;
        posX = 0;
        posY = 0;
        delay = 0;
        countdown = 0;
        accelX = 0;
        accelY = 0;
        bumpCount = 0;
        for (int e = 0; e < 4; e++) {
            flags[e] = false;
            bounds[e] = 0;
            hitBoxBuf[e] = 0;
        }

        frameIndex = 0;
        animCounter = 0;
        state = -1;
        animStep = 0;
        kind = 0;
        idleCount = -1;
        dead2 = active3 = false;
        energy = 0;
    }

    public final void load(final byte[] data, int offset) {
        // Records are 19 bytes wide, so the offset of a record's first byte divided by 19 gives
        // its position; the checks on index 0, 2, 3, 4 and 5 below depend on it.
        index = offset / 19;
        kind = data[offset++];
        owner = SpriteManager.layers[kind];
        state = data[offset++];

        final byte flags2 = data[offset++];
        flags[0] = ((flags2 & 1) != 0);
        flags[1] = ((flags2 & (1 << 1)) != 0);
        flags[2] = ((flags2 & (1 << 2)) != 0);
        flags[3] = ((flags2 & (1 << 3)) != 0);
        // Speed takes its sign from the flip flag, so a flipped actor starts at -44 rather than
        // 44.
        speed = flags[0] ? -44 : 44;
        health = (data[offset++] & 255);
        // One byte of the record is skipped and never read here.
        ++offset;
        counters[0] = data[offset++];
        counters[1] = data[offset++];
        // Positions are stored as fixed-point with 8 fraction bits, so a stored value of 100
        // becomes 25600 here, and code reading pixels shifts right by 8.
        posX = Game.readShort(data, offset) << 8;
        offset += 2;
        posY = Game.readShort(data, offset) << 8;
        offset += 2;
        lowerY = Game.readShort(data, offset) << 8;
        offset += 2;
        maxX = Game.readShort(data, offset) << 8;
        offset += 2;
        counters[2] = Game.readShort(data, offset);
        offset += 2;
        counters[3] = Game.readShort(data, offset);
        cooldown2 = Game.stage / 10;
        // The first record in a stage is placed at the player spawn point, overriding the
        // coordinates and facing read from the data.
        if (index == 0) {
            posX = Game.playerSpawn[1] << 8;
            posY = Game.playerSpawn[2] << 8;
            flags[0] = (Game.playerSpawn[0] != 0);
            if (Game.spawnMode == 1) {
                setState(6, 0, false);
            }
        }

        if (kind == 42) {
            // The check is skipped the first time a kind 42 actor loads, because the ready flag is
            // only set afterwards.
            if (Game.rescueTarget / 100 == (counters[1]) / 10 && Game.rescueReady) {
                SpriteManager.sprites[0].posX = posX;
                SpriteManager.sprites[0].posY = posY;
                Game.spawnX = posX;
                Game.spawnY = posY;
                // The comparison is in pixels (shifted back by 8), so the sprite faces the other
                // way once it spawns right of x = 240.
                if ((SpriteManager.sprites[0].posX >> 8) > 240) {
                    SpriteManager.sprites[0].setFlipX(true);
                }
            }
            Game.rescueReady = true;
        }

        if (Game.stage == 97) {
            if (index == 0) {
                setState(38, 3, false);
            }
            if (index == 2) {
                flags[3] = false;
            }
        }
        if (Game.stage == 99) {
            if (index == 3 || index == 4 || index == 5) {
                if (Game.progress != 20) {
                    flags[3] = false;
                }
            }
        }
        if (Game.stage == 90) {
            if (index == 0) {
                setState(6, 0, false);
            }
        }


        // The actor at index 2 copies sprite 0's position and facing; its state depends on sprite
        // 0's kind and a skill level, for example skill 2 gives state 32 or 12.
        if (kind == 1 && state == 10) {
            if (index == 2) {
                if (SpriteManager.sprites[0].kind == 0) {
                    setState(26 + Game.skillLevels[0] * 3, 0, false);
                    posX = SpriteManager.sprites[0].posX;
                    posY = SpriteManager.sprites[0].posY;
                    setFlipX(SpriteManager.sprites[0].flags[0]);
                }
                else {
                    setState(8 + (Game.skillLevels[1] << 1), 0, false);
                    posX = SpriteManager.sprites[0].posX;
                    posY = SpriteManager.sprites[0].posY;
                    setFlipX(SpriteManager.sprites[0].flags[0]);

                }
            }
        }

        // Special kinds get health scaled by stage, e.g. stage 5 gives 300 + 150 = 450, while
        // stages 91, 92 and 94 use fixed values instead.
        if (isSpecialAction()) {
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
        // The frame is set last so it matches any state change made by the stage and index rules
        // above.
        setFrame(state, 1);
        dirty = false;
    }

    // Queues an event into the first free of 8 slots of 4 ints each
    private void addEvent(int code, int arg1, int arg2) {
        flying = true;

        int w = 0;
        // A slot is free when its first int is 0, so an event queued with code 0 (or any multiple
        // of 10000) looks empty and gets overwritten by the next event.
        for (int w2 = 0; w2 < (8 << 2) && eventData[w2] != 0; w2 += 4) {
            ++w;
        }
        // When all 8 slots are taken the event is dropped, though the flying flag was already set.
        if (w >= 8) {
            return;
        }

        // Only the low four digits are stored; a code of 10000 or more also sets the attack flag,
        // e.g. 10025 stores 25 and sets it.
        eventData[w << 2] = code % 10000;
        eventData[(w << 2) + 1] = arg1;
        eventData[(w << 2) + 2] = arg2;
        eventData[(w << 2) + 3] = 0;
        attackFlag = code >= 10000;
    }


    // Spawns an effect into the first free of 8 slots of 7 ints each
    private void addTask(int base) {
        if (!effectActive) {
            effectActive = true;
            animTick = 0;
        }

        // Math.abs of a remainder by 1000 keeps both rolls in 0 to 999.
        int offset = Math.abs(Game.random.nextInt() % 1000);

        int roll = Math.abs(Game.random.nextInt() % 1000);

        int tier;
        // Tier 0 has a 950 in 1000 chance, tier 1 has 40 and tier 2 has 10.
        if (roll < 950) {
            tier = 0;
        } else {
            if (roll < 990) {
                tier = 1;
            } else {
                tier = 2;
            }

        }
        final int x = posX >> 8;
        // The effect starts 30 pixels above the actor's pixel position.
        final int y = (posY >> 8) - 30;
        blocked = true;
        int w = 0;
        for (int w2 = 0; w2 < 8 && effects[w2 * 7] != 0; w2++) {
            ++w;
        }
        // When all 8 effect slots are in use the effect is dropped, but the rolls, the blocked
        // flag and the active flag have already been set.
        if (w < 8) {
            effects[w * 7] = 10;
            effects[w * 7 + 1] = x;
            effects[w * 7 + 2] = y;
            effects[w * 7 + 3] = 0;
            effects[w * 7 + 4] = 0;
            effects[w * 7 + 5] = tier;
            effects[w * 7 + 6] = base + offset;
        }
    }

    private boolean isSpecialAction() {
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

}
