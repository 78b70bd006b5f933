package gamePackage;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game.java - The game canvas.
// Runs the loop thread, turns key events into the key bits the actors test,
// keeps the state that the actors share, loads sheets, images, stages and
// texts, and draws the title menu, the stage with its HUD, the in-game menu,
// the message box, the credits and the game-over screen.

public class Game extends Canvas implements Runnable
{
    // Screens kept in gameState. The actors themselves set 2 (teleport bought), 7 (teleport
    // refused, its message is up) and 82 (in-game menu).
    static final int STATE_TITLE = 0;
    static final int STATE_PLAY = 1;
    static final int STATE_TELEPORT = 2;
    static final int STATE_CREDITS = 3;
    static final int STATE_OVER = 4;
    static final int STATE_REFUSED = 7;
    static final int STATE_MENU = 82;

    // Key bits: bit n is the digit key n, then UP, DOWN, LEFT, RIGHT and FIRE, the soft keys,
    // '#' and '*'. The masks in Actor's key helpers pair a digit with the direction in its place.
    static final int BIT_UP = 0x400;
    static final int BIT_DOWN = 0x800;
    static final int BIT_LEFT = 0x1000;
    static final int BIT_RIGHT = 0x2000;
    static final int BIT_FIRE = 0x4000;
    static final int BIT_SOFT_LEFT = 0x8000;
    static final int BIT_SOFT_RIGHT = 0x10000;
    static final int BIT_POUND = 0x40000;
    static final int BIT_STAR = 0x80000;

    /**
     * chooseTitle acts on index 0, index 1 and anything else as the last entry; digit keys 1 to 3
     * pick these entries in this order.
     */
    static final String[] TITLE_ITEMS = {"\u65b0\u6e38\u620f", "\u5236\u4f5c\u7fa4", "\u9000\u51fa"};
    static final String[] MENU_PAGES = {"\u72b6\u6001", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u5546\u5e97"};
    static final int FIRST_STAGE = 1;

    static boolean started = false;
    private static Thread thread;
    static Graphics graphics;
    static Random random = new Random();
    static SpriteManager spriteManager;
    static Font font;

    // input: keyCurrent holds the keys pressed since the last tick, keyLatched the keys held
    // from an earlier tick on; a key let go before a tick saw it held counts as held for one tick
    static int keyCurrent;
    static int keyLatched;
    /**
     * These gather key events between ticks; tick() turns them into keyCurrent and keyLatched.
     */
    private static int keysPressed;
    private static int keysHeld;
    private static int keysReleased;
    /**
     * Keys whose repeat events are dropped until they are pressed again; newGame sets every bit,
     * and clearInput leaves it as it is.
     */
    private static int keysIgnored;
    static boolean inputLocked;

    static int gameState = STATE_TITLE;
    static int frameCount;
    static int titleIndex;
    static boolean paused;

    // images
    static Image spriteImage0, spriteImage1, spriteImage2, spriteImage3, spriteImage4, spriteImage5, spriteImage6, spriteImage7,
            spriteImage8, spriteImage10, spriteImage12, spriteImage14, spriteImage15, spriteImage16, spriteImage17,
            spriteImage18, spriteImage19, spriteImage20, spriteImage21, spriteImage22, spriteImage23, spriteImage24,
            spriteImage25, spriteImage26, spriteImage29, spriteImage32, spriteImage35, spriteImage36, spriteImage37,
            spriteImage38, spriteImage39, spriteImage40, spriteImage41, spriteImage42, spriteImage43, spriteImage44,
            spriteImage45, spriteImage46, spriteImage47, spriteImage48, effectImage;

    // the stage: tile map and the numbers the actors read
    static int stage;
    static byte[] tiles;
    static int[] mapColumns = new int[1];
    static int[] mapRows = new int[1];
    static int tileWidth = 16;
    static int tileHeight = 16;
    static int firstIndex = 3;
    static int homeLevel;
    static int cameraTarget;
    static boolean cameraMoved;
    static boolean cameraJumped;

    // stage changes: changeLevel loads nextLevel (stage + 100 * arrival marker), placing the
    // player at playerSpawn (facing, x, y) unless its x is -1
    static boolean changeLevel;
    static int nextLevel;
    /**
     * loadStage sets [1] back to -1 after every load, so a spawn given by an actor holds for one
     * load only.
     */
    static int[] playerSpawn = {0, -1, 0};
    static boolean pendingAction;
    static boolean rescueReady;
    static int respawnX;
    static int respawnY;
    static boolean respawnFlag;

    // the heroes: stats [1] HP, [2] max HP, [3] energy, [4] max energy, [5] experience
    static int heroIndex;
    static int[] stats = new int[6];
    static int[] skillLevels = new int[15];
    static int[] equipment = new int[3];
    static int[] resources = new int[3];
    static int[] expFactor = {1};
    static boolean specialUnlocked;
    static boolean airJumpUsed;
    static boolean attackEnabled;
    static boolean comboQueued;
    static boolean chargeHintPending;
    static boolean hitPending;
    static boolean hasArmor;
    static boolean hasBoost;
    static int specialMode;
    static int specialPhase;
    static int enemyCountdown;
    static int[] savedPos = new int[4];
    static int hitMode;

    // enemies and quests
    static int bossHp;
    static boolean stageCleared;
    static boolean stageLocked;
    static boolean cameraLocked;
    static boolean flashing;
    /**
     * Indexed by stage, 0 to 99, since stages are taken % 100.
     */
    static int[] levelCleared = new int[100];
    /**
     * Eight entries per quest; the quest page shows entries 4 and 5 of quests 1 to 8, quest 3 at
     * 20 and 21.
     */
    static int[] questData = new int[192];
    static int[] flagBank = new int[191];
    static int questIndex;
    static int noticeTimer;
    static int noticeDuration = 40;

    // shop and menu: costs holds three blocks of 8, one per resource
    static int[] costs = {10, 10, 20, 20, 30, 30, 40, 50, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 10};
    static int selectedItem;
    static boolean itemSelected;
    static boolean usePending;
    static boolean flagAttack;
    static int selectedMenu;
    static int actionFlag;
    static int eventTimer;

    // messages, prompts and stage scripts
    static String[] texts;
    static String creditsText;
    static boolean messageShowing;
    static int lastMessage;
    static boolean promptActive;
    static int promptType;
    static int promptId;
    static boolean tutorialActive;
    static int tutorialStep;
    static int scriptStep;
    static boolean storyActive;
    static int storyTimer;
    static int attackTimer;
    static int waitStart;
    static boolean eventFlag;
    static boolean sequenceDone;

    // screen effects
    static int gaugeValue;
    static int gaugeMax;
    static int phase;
    static int flashColor;
    static int flashColor2;
    static int flashTimer;

    public Game()
    {
        setFullScreenMode(true);
        // System face, plain style, small size.
        font = Font.getFont(0, 0, 8);
        // A resource missing here fails the constructor with a RuntimeException naming it.
        loadData();
    }

    // Starts the game thread once the MIDlet has shown the canvas.
    public void start()
    {
        started = true;
        showNotify();
    }

    public void showNotify()
    {
        // A shown canvas gets a loop only after start(), and never a second one while the field is
        // set.
        if (started && thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void hideNotify()
    {
        // Nulling the field ends the loop after its current frame; the next showNotify starts a
        // fresh thread.
        thread = null;
    }

    public void run()
    {
        while (thread == Thread.currentThread())
        {
            long begin = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // One frame per 50 ms, 20 a second; a frame that overran still sleeps 1 ms.
            long rest = 50 - (System.currentTimeMillis() - begin);
            try
            {
                Thread.sleep(rest > 0 ? rest : 1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    // Key codes to key bits: digits by number, '*' and '#', the soft keys, then game actions.
    private int keyBit(int keyCode)
    {
        // Digits are mapped first, so keys 2, 4, 6 and 8 give digit bits even where the device
        // maps them to directions; KEY_NUM3 gives 0x8.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return 1 << (keyCode - KEY_NUM0);
        if (keyCode == KEY_STAR)
            return BIT_STAR;
        if (keyCode == KEY_POUND)
            return BIT_POUND;
        // -6 and -7 are taken as the left and right soft keys.
        if (keyCode == -6)
            return BIT_SOFT_LEFT;
        if (keyCode == -7)
            return BIT_SOFT_RIGHT;
        try
        {
            // getGameAction throws IllegalArgumentException for a code that is no valid key; such
            // keys, like unknown ones, give 0 and change no bits.
            switch (getGameAction(keyCode))
            {
            case UP:
                return BIT_UP;
            case DOWN:
                return BIT_DOWN;
            case LEFT:
                return BIT_LEFT;
            case RIGHT:
                return BIT_RIGHT;
            case FIRE:
                return BIT_FIRE;
            }
        }
        catch (IllegalArgumentException e)
        {
        }
        return 0;
    }

    protected void keyPressed(int keyCode)
    {
        int bit = keyBit(keyCode);
        // A fresh press also ends the ignore on that key, so its repeats count again.
        keysPressed |= bit;
        keysHeld |= bit;
        keysIgnored &= ~bit;
    }

    protected void keyRepeated(int keyCode)
    {
        // Repeats only refresh the held bit; they never count as new presses.
        keysHeld |= keyBit(keyCode) & ~keysIgnored;
    }

    protected void keyReleased(int keyCode)
    {
        int bit = keyBit(keyCode);
        // A key let go before a tick has seen it held waits in keysReleased until it has been
        // latched once; otherwise it drops at once.
        if (((keysPressed | keyCurrent) & bit) != 0)
            keysReleased |= bit;
        else
            keysHeld &= ~bit;
    }

    static void clearInput()
    {
        // keysIgnored is left as it is.
        keyCurrent = keyLatched = keysPressed = keysHeld = keysReleased = 0;
    }

    // One frame of the current screen.
    static void tick()
    {
        frameCount++;
        // A tap between two ticks shows as keyCurrent on the first tick, as keyLatched on the
        // next, and then is gone.
        keyCurrent = keysPressed;
        keysPressed = 0;
        // A held key counts as latched only on ticks after the one that saw it pressed.
        keyLatched = keysHeld & ~keyCurrent;
        // Deferred releases take effect once the key has been latched.
        keysHeld &= ~(keysReleased & keyLatched);
        keysReleased &= ~keyLatched;
        // a FIRE press is what the tutorial steps wait for
        if ((keyCurrent & (BIT_FIRE | 0x20)) != 0)
            tutorialActive = true;
        switch (gameState)
        {
        case STATE_TITLE:
            // arrows move, FIRE or 5 chooses, the digit of an entry chooses it at once
            if ((keyCurrent & BIT_UP) != 0)
                titleIndex = (titleIndex + TITLE_ITEMS.length - 1) % TITLE_ITEMS.length;
            if ((keyCurrent & BIT_DOWN) != 0)
                titleIndex = (titleIndex + 1) % TITLE_ITEMS.length;
            // Bit 2 << i is digit i + 1, matching the numbers paint puts before the entries.
            for (int i = 0; i < TITLE_ITEMS.length; i++)
                if ((keyCurrent & (2 << i)) != 0)
                    titleIndex = i;
            // 0xE is digits 1 to 3; the loop above has already moved titleIndex to the digit's
            // entry.
            if ((keyCurrent & (BIT_FIRE | 0x20 | 0xE)) != 0)
                chooseTitle();
            break;
        case STATE_CREDITS:
        case STATE_OVER:
            // Only a newly pressed key goes back; a key held from before does not.
            if (keyCurrent != 0)
                gameState = STATE_TITLE;
            break;
        case STATE_MENU:
            // Keys 4 and 6 page like LEFT and RIGHT, and the pages wrap around.
            if ((keyCurrent & (BIT_LEFT | 0x10)) != 0)
                setMenuPage((selectedMenu + MENU_PAGES.length - 1) % MENU_PAGES.length);
            if ((keyCurrent & (BIT_RIGHT | 0x40)) != 0)
                setMenuPage((selectedMenu + 1) % MENU_PAGES.length);
            if ((keyCurrent & (BIT_FIRE | 0x20 | BIT_SOFT_RIGHT | BIT_SOFT_LEFT)) != 0)
                closeMenu();
            // the stage stands still under the menu: no update here, no animation step in paint
            clearInput();
            break;
        default:
            if (messageShowing)
            {
                // The box takes the keys; FIRE or 5 closes it.
                if ((keyCurrent & (BIT_FIRE | 0x20)) != 0)
                    messageShowing = false;
                // Clearing keeps the press that closed the box, or any other, away from the
                // actors; the stage still runs this tick.
                clearInput();
            }
            else if ((keyCurrent & (BIT_SOFT_RIGHT | BIT_SOFT_LEFT)) != 0)
            {
                // playStage still runs this tick with the keys cleared; the menu stops the stage
                // from the next tick on.
                openMenu();
                clearInput();
            }
            playStage();
        }
    }

    private static void chooseTitle()
    {
        switch (titleIndex)
        {
        case 0:
            newGame();
            break;
        case 1:
            new CreditsScroller(240, 320, creditsText);
            CreditsScroller.resetScroll();
            gameState = STATE_CREDITS;
            break;
        default:
            // The last entry leaves the MIDlet through cMIDlet.
            cMIDlet.instance.openUrlAndExit();
        }
    }

    // Resets the heroes and loads the first stage.
    static void newGame()
    {
        // HP 300 of 300, energy 100 of 100, no experience.
        stats = new int[] {0, 300, 300, 100, 100, 0};
        skillLevels = new int[15];
        equipment = new int[] {0, 0, 34};
        resources = new int[3];
        // quests start as quests.bin has them: a byte per questData entry
        byte[] quests = readResource("/quests.bin");
        questData = new int[192];
        // quests.bin must hold at least 192 bytes; each byte is read signed, so 0x80 and above
        // become negative.
        for (int i = 0; i < questData.length; i++)
            questData[i] = quests[i];
        levelCleared = new int[100];
        specialUnlocked = true;
        // the key that chose the new game stays out of the stage until it is pressed again
        clearInput();
        keysIgnored = -1;
        heroIndex = 0;
        messageShowing = false;
        // -1 takes the spawn from the first stage's file.
        playerSpawn[1] = -1;
        gameState = STATE_PLAY;
        loadStage(FIRST_STAGE);
    }

    // Runs the stage one tick, then answers what the actors asked for.
    static void playStage()
    {
        // Actors run first; what they set is acted on below in this same tick.
        spriteManager.updateSprites();
        // A game over ends the tick before any stage load or timer runs.
        if (gameState == STATE_OVER)
            return;
        if (changeLevel)
            loadStage(nextLevel);
        else if (gameState == STATE_TELEPORT)
        {
            gameState = STATE_PLAY;
            // A teleport reloads the current stage, with playerSpawn as the actors left it.
            loadStage(stage);
        }
        if (gameState == STATE_REFUSED && !messageShowing)
            gameState = STATE_PLAY;
        if (cameraLocked && !stageLocked)
        {
            cameraLocked = false;
            SpriteManager.resetBounds();
        }
        if (stageCleared)
        {
            stageCleared = false;
            // stage is always below 100, so the index fits.
            levelCleared[stage] = 1;
        }
        if (noticeTimer > 0)
            noticeTimer--;
        if (flashTimer > 0)
            flashTimer--;
        // a press the script forces lasts as long as its timer
        if (attackTimer > 0 && --attackTimer == 0)
            tutorialActive = false;
        // the story that stage 96 starts goes on to the next scene once its message is read
        if (storyActive && !messageShowing && --storyTimer <= 0)
        {
            storyActive = false;
            // advanceScene only sets changeLevel; the load happens in the next tick's playStage.
            advanceScene();
        }
    }

    // Loads stage target % 100; a kind-42 marker whose entry is target / 100 places the player.
    static void loadStage(int target)
    {
        // A target of 296 loads stage 96 with marker 2.
        stage = target % 100;
        // nextLevel keeps the full target while the sprites are placed below, and is zeroed at the
        // end.
        nextLevel = target;
        byte[] data = readResource("/stage" + stage + ".bin");
        // File: columns and rows as 16-bit big-endian values, one tile byte per cell row by row,
        // then the sprite records; a 20 x 15 map puts the records at 4 + 300 = 304.
        int columns = readShort(data, 0);
        int rows = readShort(data, 2);
        tiles = new byte[columns * rows];
        System.arraycopy(data, 4, tiles, 0, tiles.length);
        mapColumns[0] = columns;
        mapRows[0] = rows;
        int offset = 4 + tiles.length;
        // Without a given spawn the first record supplies it: facing from bit 0 of its byte 2, x
        // at byte 7, y at byte 9.
        if (playerSpawn[1] == -1)
        {
            playerSpawn[0] = data[offset + 2] & 1;
            playerSpawn[1] = readShort(data, offset + 7);
            playerSpawn[2] = readShort(data, offset + 9);
        }
        byte[] records = new byte[data.length - offset];
        System.arraycopy(data, offset, records, 0, records.length);
        SpriteManager.clearSlots();
        SpriteManager.loadSpriteData(records, records.length);
        SpriteManager.resetBounds();
        // the scripts start afresh on every stage; load() reads scriptStep on stage 99
        scriptStep = stage == 99 ? 20 : stage == 79 || stage == 97 ? 15 : 0;
        promptId = 11;
        tutorialStep = attackTimer = 0;
        tutorialActive = storyActive = false;
        waitStart = frameCount;
        // Centres the 240 x 320 screen on the spawn point.
        SpriteManager.camX = playerSpawn[1] - 120;
        SpriteManager.camY = playerSpawn[2] - 160;
        cameraTarget = 0;
        spriteManager.reloadSprites();
        // Taken after reloadSprites, from the placed player.
        respawnX = SpriteManager.sprites[0].posX;
        respawnY = SpriteManager.sprites[0].posY;
        // the boss kinds 16 to 19 share one pool, filled from the boss on the stage
        for (int i = 0; i < SpriteManager.spriteCount; i++)
            if (SpriteManager.sprites[i] != null && SpriteManager.sprites[i].kind >= 16 && SpriteManager.sprites[i].kind <= 19)
                bossHp = SpriteManager.sprites[i].health;
        // stages 91 and 92 keep the camera where it is until their fight is won
        cameraLocked = stageLocked = stage == 91 || stage == 92;
        if (stageLocked)
            SpriteManager.setBounds(-1, -1);
        changeLevel = pendingAction = inputLocked = false;
        playerSpawn[1] = -1;
        nextLevel = 0;
    }

    // Collision type of a map cell: 3 solid, 4 platform, 5 and 6 slopes, below 3 passable.
    // Columns outside the map are walls; rows above or below it are open.
    static byte getTile(int col, int row)
    {
        if (col < 0 || col >= mapColumns[0])
            return 3;
        if (row < 0 || row >= mapRows[0])
            return 0;
        return tiles[row * mapColumns[0] + col];
    }

    // Big-endian signed 16-bit value at offset.
    static int readShort(byte[] data, int offset)
    {
        // The short cast sign-extends: 0x01 0x2C gives 300, 0xFF 0xFE gives -2.
        return (short)((data[offset] << 8) | (data[offset + 1] & 0xFF));
    }

    static byte[] readResource(String name)
    {
        try
        {
            // A missing resource gives a null stream, and the failure ends up as the
            // RuntimeException below.
            InputStream in = Game.class.getResourceAsStream(name);
            byte[] buffer = new byte[4096];
            int length = 0;
            int n;
            while ((n = in.read(buffer, length, buffer.length - length)) > 0)
            {
                length += n;
                // A full buffer doubles (4096, 8192, 16384), so read always has room and the loop
                // ends only at end of stream.
                if (length == buffer.length)
                {
                    byte[] bigger = new byte[length * 2];
                    System.arraycopy(buffer, 0, bigger, 0, length);
                    buffer = bigger;
                }
            }
            in.close();
            byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
            return data;
        }
        catch (Exception e)
        {
            throw new RuntimeException("missing resource " + name);
        }
    }

    static String readText(String name)
    {
        try
        {
            return new String(readResource(name), "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    static String[] readLines(String name)
    {
        String text = readText(name);
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++)
        {
            if (i == text.length() || text.charAt(i) == '\n')
            {
                // Blank lines inside the file stay, so message ids equal line numbers from 0; only
                // the empty piece after a final newline is dropped. "a\n\nb\n" gives a, empty, b,
                // and a '\r' before a '\n' stays in its line.
                if (i > start || i < text.length())
                    lines.addElement(text.substring(start, i));
                start = i + 1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    static Image loadImage(int n)
    {
        try
        {
            return Image.createImage("/sprite" + n + ".png");
        }
        catch (java.io.IOException e)
        {
            throw new RuntimeException("missing image sprite" + n + ".png");
        }
    }

    // Loads the 49 sprite sheets, the images and the texts.
    static void loadData()
    {
        try
        {
            // sheets.bin: for each of the 49 sheets a state count byte; per state a frame count
            // byte, two bytes per frame and four motion shorts; then a box count byte and eight
            // bytes per box.
            DataInputStream in = new DataInputStream(Game.class.getResourceAsStream("/sheets.bin"));
            SpriteManager.sheets = new SpriteFrame[49];
            for (int k = 0; k < 49; k++)
            {
                SpriteFrame sheet = new SpriteFrame();
                sheet.index = k;
                int states = in.readUnsignedByte();
                sheet.frameCounts = new byte[states];
                sheet.frameData = new byte[states][];
                // State s uses motion entries 4s to 4s + 3.
                sheet.motion = new short[states << 2];
                for (int s = 0; s < states; s++)
                {
                    sheet.frameCounts[s] = in.readByte();
                    sheet.frameData[s] = new byte[sheet.frameCounts[s] << 1];
                    in.readFully(sheet.frameData[s]);
                    for (int i = 0; i < 4; i++)
                        sheet.motion[(s << 2) + i] = in.readShort();
                }
                sheet.boxes = new byte[in.readUnsignedByte() << 3];
                in.readFully(sheet.boxes);
                SpriteManager.sheets[k] = sheet;
            }
            in.close();
        }
        catch (java.io.IOException e)
        {
            // A file that ends early fails here as an EOFException.
            throw new RuntimeException("bad sheets.bin");
        }
        spriteImage0 = loadImage(0);
        spriteImage1 = loadImage(1);
        spriteImage2 = loadImage(2);
        spriteImage3 = loadImage(3);
        spriteImage4 = loadImage(4);
        spriteImage5 = loadImage(5);
        spriteImage6 = loadImage(6);
        spriteImage7 = loadImage(7);
        spriteImage8 = loadImage(8);
        spriteImage10 = loadImage(10);
        spriteImage12 = loadImage(12);
        spriteImage14 = loadImage(14);
        spriteImage15 = loadImage(15);
        spriteImage16 = loadImage(16);
        spriteImage17 = loadImage(17);
        spriteImage18 = loadImage(18);
        spriteImage19 = loadImage(19);
        spriteImage20 = loadImage(20);
        spriteImage21 = loadImage(21);
        spriteImage22 = loadImage(22);
        spriteImage23 = loadImage(23);
        spriteImage24 = loadImage(24);
        spriteImage25 = loadImage(25);
        spriteImage26 = loadImage(26);
        spriteImage29 = loadImage(29);
        spriteImage32 = loadImage(32);
        spriteImage35 = loadImage(35);
        spriteImage36 = loadImage(36);
        spriteImage37 = loadImage(37);
        spriteImage38 = loadImage(38);
        spriteImage39 = loadImage(39);
        spriteImage40 = loadImage(40);
        spriteImage41 = loadImage(41);
        spriteImage42 = loadImage(42);
        spriteImage43 = loadImage(43);
        spriteImage44 = loadImage(44);
        spriteImage45 = loadImage(45);
        spriteImage46 = loadImage(46);
        spriteImage47 = loadImage(47);
        spriteImage48 = loadImage(48);
        effectImage = loadImage(99); // the effect image is sprite99.png
        texts = readLines("/messages.txt");
        creditsText = readText("/credits.txt");
        spriteManager = new SpriteManager();
    }

    // Draws w x h pixels of img starting at column sx, at screen x, y; w -1 draws the whole image.
    static void drawSprite(Image img, int x, int y, int w, int h, int sx, int transform)
    {
        // Any negative w takes the image's full size, h included.
        if (w < 0)
        {
            w = img.getWidth();
            h = img.getHeight();
        }
        // The clip stays set to this rectangle; drawing that follows sets its own clip.
        graphics.setClip(x, y, w, h);
        // Source rows always start at 0, so frames sit side by side along x.
        graphics.drawRegion(img, sx, 0, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // ---- what the actors call ----

    static void showMessage(int id)
    {
        lastMessage = id;
        messageShowing = true;
    }

    static void openMenu()
    {
        gameState = STATE_MENU;
    }

    static void closeMenu()
    {
        gameState = STATE_PLAY;
    }

    static void setMenuPage(int page)
    {
        selectedMenu = page;
    }

    // Ends the game; later calls in the same frame change nothing.
    static void gameOver()
    {
        gameState = STATE_OVER;
        messageShowing = false;
    }

    static int getAttack(int hero)
    {
        // Only the last digit of the level counts: level 7 gives 100, level 12 gives 50.
        return 30 + 10 * (skillLevels[hero] % 10);
    }

    static int getDefense(int hero)
    {
        // Level 7 gives 45.
        return 10 + 5 * (skillLevels[hero] % 10);
    }

    static int getCritRate(int hero)
    {
        // Level 7 gives 24.
        return 10 + 2 * (skillLevels[hero] % 10);
    }

    static void addExperience(int amount)
    {
        stats[5] += amount;
    }

    // Keeps hit points and energy within their maxima.
    static void refreshStats()
    {
        // Only the upper bounds are kept; values below 0 pass through, and the HUD draws them as
        // 0.
        if (stats[1] > stats[2])
            stats[1] = stats[2];
        if (stats[3] > stats[4])
            stats[3] = stats[4];
    }

    // The player's kind tells which hero is playing.
    static void onKindChange(int kind)
    {
        // Other kinds keep the current hero.
        if (kind == 0)
            heroIndex = 0;
        else if (kind == 6)
            heroIndex = 1;
    }

    static void setPlayerSkin(int hero)
    {
        heroIndex = hero;
    }

    static void onPlayerHit()
    {
        SpriteManager.startShake(3, 2, 2);
    }

    static void onEnemyHit()
    {
        SpriteManager.startShake(1, 1, 1);
    }

    static void beginSpecial()
    {
        // Keys down before the special starts are dropped.
        clearInput();
        setPhase(2);
    }

    static void setPhase(int p)
    {
        phase = p;
    }

    static void setGauge(int value, int max)
    {
        gaugeValue = value;
        gaugeMax = max;
    }

    static void resetTimer()
    {
        // A gauge value of 0 hides the gauge; gaugeMax is kept.
        gaugeValue = 0;
    }

    static void flash(int color, int color2, boolean unused, int frames)
    {
        flashColor = color;
        flashColor2 = color2;
        flashTimer = frames;
        flashing = true;
    }

    // The next scene of a scripted stage is the next stage.
    static void advanceScene()
    {
        // From stage 99 the target is 100: stage 0 with marker 1. The load runs in a later
        // playStage, not here.
        nextLevel = stage + 1;
        changeLevel = true;
    }

    // ---- drawing ----

    protected void paint(Graphics g)
    {
        graphics = g;
        g.setFont(font);
        // drawSprite may have left a smaller clip from the last frame.
        g.setClip(0, 0, 240, 320);
        switch (gameState)
        {
        case STATE_TITLE:
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            for (int i = 0; i < TITLE_ITEMS.length; i++)
            {
                g.setColor(i == titleIndex ? 0xFFFF00 : 0xFFFFFF);
                g.drawString((i + 1) + " " + TITLE_ITEMS[i], 120, 140 + i * 24, Graphics.TOP | Graphics.HCENTER);
            }
            break;
        case STATE_CREDITS:
            CreditsScroller.paintText(g);
            break;
        case STATE_OVER:
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFF0000);
            g.drawString("\u6e38\u620f\u7ed3\u675f", 120, 150, Graphics.TOP | Graphics.HCENTER);
            break;
        // The play, teleport, refused and menu states all draw the stage.
        default:
            paintStage(g);
        }
    }

    static void paintStage(Graphics g)
    {
        int camX = SpriteManager.camX;
        int camY = SpriteManager.camY;
        g.setColor(0x6080C0);
        g.fillRect(0, 0, 240, 320);
        // Covers every cell the 240 x 320 view touches: camY 10 gives rows 0 to 20 at 16 px.
        for (int row = camY / tileHeight; row <= (camY + 319) / tileHeight; row++)
        {
            for (int col = camX / tileWidth; col <= (camX + 239) / tileWidth; col++)
            {
                int tile = getTile(col, row);
                if (row >= mapRows[0] || tile < 3)
                    continue;
                // Solid cells and the others get different colours; a kind-4 platform is a 4 px
                // strip at its cell's top, slopes fill the cell.
                g.setColor(tile == 3 ? 0x806040 : 0xC0A060);
                g.fillRect(col * tileWidth - camX, row * tileHeight - camY, tileWidth, tile == 4 ? 4 : tileHeight);
            }
        }
        SpriteManager.renderSprites();
        // Sprites leave the clip at the last one drawn; the overlays need the whole screen.
        g.setClip(0, 0, 240, 320);
        if (promptActive)
        {
            Actor player = SpriteManager.sprites[0];
            g.setColor(0xFFFFFF);
            // Positions are in 1/256 px; the arrow sits 50 px above the player's point.
            g.drawString("\u2191", (player.posX >> 8) - camX, (player.posY >> 8) - camY - 50, Graphics.TOP | Graphics.HCENTER);
        }
        if (flashTimer > 0)
        {
            // The two colours alternate each frame as flashTimer counts down; the HUD stays on
            // top.
            g.setColor((flashTimer & 1) == 0 ? flashColor : flashColor2);
            g.fillRect(0, 0, 240, 320);
        }
        // HUD: hit points, energy, experience and the three resources
        g.setColor(0x000000);
        g.fillRect(4, 4, 102, 14);
        g.setColor(0xE00000);
        // Bars are 100 px when full: 150 of 300 HP gives 50. Negative values draw nothing and a
        // zero maximum counts as 1.
        g.fillRect(5, 5, 100 * Math.max(stats[1], 0) / Math.max(stats[2], 1), 5);
        g.setColor(0x00A0FF);
        g.fillRect(5, 12, 100 * Math.max(stats[3], 0) / Math.max(stats[4], 1), 5);
        g.setColor(0xFFFFFF);
        g.drawString(stats[1] + " " + stats[3] + " EXP " + stats[5], 110, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(resources[0] + "/" + resources[1] + "/" + resources[2] + "  " + stage, 110, 16, Graphics.TOP | Graphics.LEFT);
        if (gaugeValue > 0)
        {
            g.setColor(phase == 0 ? 0xFFFF00 : 0xFF8000);
            // The gauge stops at 100 px once gaugeValue reaches gaugeMax.
            g.fillRect(70, 300, 100 * Math.min(gaugeValue, gaugeMax) / gaugeMax, 6);
        }
        if (noticeTimer > 0)
            drawBox(g, 40, "\u4efb\u52a1\u5b8c\u6210 " + (questIndex + 1));
        if (gameState == STATE_MENU)
            paintMenu(g);
        if (messageShowing)
            drawBox(g, 250, lastMessage >= 0 && lastMessage < texts.length ? texts[lastMessage] : "");
    }

    static void drawBox(Graphics g, int y, String text)
    {
        g.setColor(0x000040);
        g.fillRect(8, y, 224, 40);
        g.setColor(0xFFFFFF);
        g.drawRect(8, y, 223, 39);
        g.drawString(text, 16, y + 12, Graphics.TOP | Graphics.LEFT);
    }

    // The in-game menu: one page at a time, the shop page lists what each teleport costs.
    static void paintMenu(Graphics g)
    {
        g.setColor(0x202040);
        g.fillRect(10, 40, 220, 200);
        g.setColor(0xFFFFFF);
        g.drawRect(10, 40, 219, 199);
        for (int i = 0; i < MENU_PAGES.length; i++)
        {
            g.setColor(i == selectedMenu ? 0xFFFF00 : 0xA0A0A0);
            g.drawString(MENU_PAGES[i], 16 + i * 43, 46, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xFFFFFF);
        int y = 70;
        switch (selectedMenu)
        {
        case 0:
            g.drawString("HP " + stats[1] + "/" + stats[2], 20, y, Graphics.TOP | Graphics.LEFT);
            g.drawString("EN " + stats[3] + "/" + stats[4], 20, y + 16, Graphics.TOP | Graphics.LEFT);
            g.drawString("EXP " + stats[5], 20, y + 32, Graphics.TOP | Graphics.LEFT);
            break;
        case 1:
            for (int i = 0; i < 3; i++)
                g.drawString(resources[i] + "", 20, y + i * 16, Graphics.TOP | Graphics.LEFT);
            break;
        case 2:
            for (int i = 0; i < 2; i++)
                g.drawString(getAttack(i) + " " + getDefense(i) + " " + getCritRate(i), 20, y + i * 16, Graphics.TOP | Graphics.LEFT);
            break;
        case 3:
            for (int q = 0; q < 8; q++)
                g.drawString((q + 1) + ": " + questData[(q << 3) + 4] + "/" + questData[(q << 3) + 5], 20, y + q * 16, Graphics.TOP | Graphics.LEFT);
            break;
        default:
            for (int i = 0; i < 8; i++)
                g.drawString((i + 1) + ": " + costs[i] + "/" + costs[i + 8] + "/" + costs[i + 16], 20, y + i * 16, Graphics.TOP | Graphics.LEFT);
        }
    }
}
