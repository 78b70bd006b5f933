package gamePackage;

/**
 * Keeps the sprite table, a fixed pool of 30 reusable Actor slots, and the camera. Each level
 * record is 19 bytes; X sits at byte 7 and Y at byte 9.
 */
public class SpriteManager
{
    static int camX = 0;
    static int camY = 0;
    private static int slotCount = 30;
    /**
     * A sprite takes a pool slot when it comes into view; once all 30 are taken, one whose sprite
     * has left the view is handed on, so only more than 30 in view at once leaves allocSprite with
     * no slot.
     */
    private static Actor[] slots = new Actor[slotCount];
    private static short[] slotKeys = new short[slotCount];
    private static boolean[] slotUsed = new boolean[slotCount];
    static Actor[] sprites;
    private static Actor cursorSprite = new Actor();
    static int spriteCount;
    static SpriteFrame[] sheets;
    private static byte[] stageData;
    private static byte[] loadedData;
    private static byte[] savedData;
    private static int[] spriteOffsets;
    private static int[][] spriteBounds;
    static int shakeTimerY;
    static int shakeTimerX;
    public static int[] spriteKinds = new int[slotCount];
    public static int kindCount = 0;
    private static boolean clampEnabled = false;
    private static int shakeAmountX;
    private static int shakeAmountY;
    private static int lastCamX;
    private static int lastCamY;
    static int minCamX;
    static int maxCamX;

    /**
     * Must run before any allocSprite call; the slots start out null.
     */
    public SpriteManager()
    {
        for (int i = 0; i < slotCount; i++)
        {
            slots[i] = new Actor();
            slotKeys[i] = -1;
            slotUsed[i] = false;
        }
    }

    /**
     * Takes the first free pool slot, else the first whose sprite is out of view (that sprite is
     * dropped and is loaded afresh when it comes back), binds it to spriteId and loads that record.
     * With neither, result stays null and load throws.
     */
    private static Actor allocSprite(int spriteId)
    {
        // Find a free slot and assign it to this sprite
        Actor result = null;
        for (int i = 0; i < slotCount; i++)
        {
            if (!slotUsed[i])
            {
                slotKeys[i] = (short)spriteId;
                slotUsed[i] = true;
                slots[i].reset();
                result = slots[i];
                break;
            }
        }
        for (int i = 0; i < slotCount && result == null; i++)
        {
            if (!isInView(camX, camY, slotKeys[i]))
            {
                sprites[slotKeys[i]] = null;
                slotKeys[i] = (short)spriteId;
                slots[i].reset();
                result = slots[i];
            }
        }
        sprites[spriteId] = result;
        result.load(stageData, spriteOffsets[spriteId]);
        return result;
    }

    public static void clearSlots()
    {
        // Sheet images are dropped here and reattached by reloadSprites through loadImage.
        if (sheets != null)
            for (int i = 0; i < sheets.length; i++)
                sheets[i].image = null;
        if (sprites != null)
        {
            for (int i = 0; i < spriteCount; i++)
            {
                // Sprites 0 and 1 and any pinned ones are kept; all others are rebuilt on
                // demand.
                if (sprites[i] != null && i > 1 && sprites[i].pinned == 0)
                {
                    sprites[i] = null;
                }
            }
        }
        for (int i = 0; i < slotCount; i++)
        {
            slotKeys[i] = -1;
            slotUsed[i] = false;
        }
    }

    /**
     * Restores level data from the pristine copy, reloads live sprites, fills the view, then snaps
     * the camera. savedData is refreshed so restoreLevel later returns to this state.
     */
    public final void reloadSprites()
    {
        for (int i = 0; i < sheets.length; i++)
            sheets[i].loadImage();
        cursorSprite.reset();
        sprites[0].reset();
        System.arraycopy(loadedData, 0, stageData, 0, loadedData.length);
        System.arraycopy(loadedData, 0, savedData, 0, loadedData.length);
        for (int i = 0; i < spriteCount; i++)
        {
            Actor localSprite;
            if ((localSprite = sprites[i]) != null)
                localSprite.load(stageData, spriteOffsets[i]);
        }
        for (int i = 0; i < spriteCount; i++)
        {
            if (isInView(camX, camY, i) &&
                    sprites[i] == null)
            {
                allocSprite(i);
            }
        }
        moveCamera(true, sprites[0]);
    }


    // Loads raw sprite position data and allocates sprite slots.
    // Parses the 19-byte-per-entry records, creates Actor instances for
    // the first two entries and for certain entry kinds, and computes
    // each entry's visibility bounds.
    public static int loadSpriteData(byte[] spriteData, int dataLen)
    {
        // stageData is the working copy that actors load from; loadedData keeps the level as
        // loaded.
        loadedData = new byte[dataLen];
        savedData = new byte[dataLen];
        stageData = new byte[dataLen];
        System.arraycopy(spriteData, 0, stageData, 0, dataLen);
        System.arraycopy(stageData, 0, loadedData, 0, dataLen);
        // Trailing bytes short of a full 19-byte record are ignored, e.g. 100 bytes give 5
        // sprites.
        spriteOffsets = new int[spriteCount = dataLen / 19];
        spriteKinds = new int[spriteCount];
        kindCount = 0;
        spriteBounds = new int[spriteCount][];
        sprites = new Actor[spriteCount];
        int offset = 0;
        for (int i = 0; i < spriteCount; i++)
        {
            spriteOffsets[i] = offset;
            // Sprites 0 to 2 always get an Actor (the player updates its companion, sprite 2,
            // every tick); entries of the listed kinds get one pinned (1), so clearing keeps
            // them.
            if (i <= 2)
                sprites[i] = new Actor();
            else if ((stageData[i * 19] == 7) || (stageData[i * 19] == 21) || (stageData[i * 19] == 37) || (stageData[i * 19] == 42) || (stageData[i * 19] == 0) || (stageData[i * 19] == 26) || (stageData[i * 19] == 43) || (stageData[i * 19] == 19) || (stageData[i * 19] == 16))
            {
                sprites[i] = new Actor();
                sprites[i].pinned = 1;
            }
            spriteBounds[i] = new int[4];
            // Visibility box is 150 px around the record position, e.g. X 400 gives 250..550.
            spriteBounds[i][0] = Game.readShort(stageData, offset + 7) - 150;
            spriteBounds[i][1] = Game.readShort(stageData, offset + 9) - 150;
            spriteBounds[i][2] = (Game.readShort(stageData, offset + 7) + 150);
            spriteBounds[i][3] = (Game.readShort(stageData, offset + 9) + 150);
            spriteKinds[kindCount] = stageData[offset];
            kindCount++;
            offset += 19;
        }
        return 0;
    }

    // Paints all active sprites; certain kinds and states are painted
    // last so that they appear on top.
    public static void renderSprites()
    {
        // The deferred list has room for every sprite.
        int[] topPriority = new int[spriteCount];
        int topCount = 0;
        for (int i = spriteCount - 1; i >= 0; i--)
        {
            Actor localSprite;
            if ((localSprite = sprites[i]) == null || 
                        !localSprite.flags[3])
                continue;
            if ((sprites[i].kind == 20) || ((sprites[i].kind >= 26) && (sprites[i].kind <= 34)) || (sprites[i].kind == 22 && sprites[i].state == 0) || (sprites[i].kind == 15 && sprites[i].state == 4) || (sprites[i].kind == 36 && sprites[i].state == 6))
            {
                topPriority[topCount] = i;
                topCount++;
            }
            else
                localSprite.paint(camX, camY);
        }
        // Index 0 doubles as the empty marker, so sprite 0 is never drawn in this pass.
        for (int i = 1; i <= topPriority.length; i++)
        {
            Actor localSprite;
            if ((topPriority[i - 1] == 0) || 
                        
                        (localSprite = sprites[topPriority[i - 1]]) == null || 
                        !localSprite.flags[3])
                continue;
            localSprite.paint(camX, camY);
        }
        Game.graphics.setClip(0, 0, 240, 320);
    }

    // Check if a sprite is within the current camera view.
    // Always returns true for sprite index 28.
    private static boolean isInView(int camX, int camY, int spriteIdx)
    {
        // Screen is 240x320; true when the sprite's padded box overlaps the view.
        return ((spriteIdx == 28) || ((camX <= spriteBounds[spriteIdx][2]) && (camY <= spriteBounds[spriteIdx][3]) && (camX + 240 >= spriteBounds[spriteIdx][0]) && (camY + 320 >= spriteBounds[spriteIdx][1])));
    }

    static Actor findCollider(Actor p)
    {
        for (int n = spriteCount - 1; n >= 0; n--)
        {
            // Skip inactive sprites, the given sprite itself, and kinds other than 0, 1, 4, 5, 6 and 7
            Actor sprite;
            if ((sprite = sprites[n]) == null || 
                        !sprite.flags[3] || 
                        sprite == p || 
                        ( (sprite.kind > 1) && (sprite.kind != 4) && (sprite.kind != 5) && (sprite.kind != 7) && (sprite.kind != 6)))
                continue;
            if (p.collidesWith(sprite))
                return sprite;
        }
        return null;
    }

    // Main sprite update loop: allocates/updates sprites in view, moves camera.
    public final void updateSprites()
    {
        for (int i = spriteCount - 1; i >= 0; i--)
        {
            Actor spr = sprites[i];
            if (isInView(camX, camY, i) && spr == null)
                spr = allocSprite(i);
            if (spr != null)
                spr.update();
        }
        moveCamera(false, sprites[Game.cameraTarget]);
    }

    /**
     * Eases the camera step: after removing the target's own motion, the remaining gap moves 1, 2,
     * 4 or 10 px by size, plus the motion. For example delta 20 and move 0 gives 4. Gaps no larger
     * than move pass through unchanged.
     */
    private static int clampStep(int delta, int move)
    {
        if (Math.abs(delta) > Math.abs(move))
        {
            if ((move != 0) && (delta / move > 0))
                delta -= move;
            if (delta > 0)
            {
                if (delta < 2)
                    delta = 1;
                else if (delta < 8)
                    delta = 2;
                else if (delta < 32)
                    delta = 4;
                else
                    delta = 10;
                if (move > 0)
                    delta += move;
            }
            else
            {
                if (delta > -2)
                    delta = -1;
                else if (delta > -8)
                    delta = -2;
                else if (delta > -32)
                    delta = -4;
                else
                    delta = -10;
                if (move < 0)
                    delta += move;
            }
        }
        return delta;
    }

    static void restoreLevel(boolean flag)
    {
        // Puts level data back to the state saved by the last reloadSprites.
        System.arraycopy(savedData, 0, stageData, 0, stageData.length);
        for (int spriteIdx = 0; spriteIdx < spriteCount; spriteIdx++)
        {
            if ((sprites[spriteIdx] != null) && 
                (spriteIdx > 1) && 
                (sprites[spriteIdx].pinned == 0))
            {
                sprites[spriteIdx] = null;
                // the pool slot that holds this sprite is the one keyed to its index
                for (int i = 0; i < slotCount; i++)
                    if (slotKeys[i] == spriteIdx)
                        slotUsed[i] = false;
            }
        }
        if (cursorSprite != null)
            cursorSprite.flags[3] = false;
    }

    /**
     * Centers on sp (posX and posY are 8.8 fixed point, offset 120/160 to screen center), adding
     * its cameraLeadX and cameraLeadY for some kinds. It then clamps to the map and level bounds
     * and keeps sprites 0 and 2 inside the view.
     */
    private static void moveCamera(boolean snap, Actor sp)
    {
        int targetX = (sp.posX >> 8) - 120;
        int targetY = (sp.posY >> 8) - 160;
        int dx;
        int dy;
        if ((sp.kind >= 8) && (sp.kind != 2) && (sp.kind != 6) && (sp.kind != 22) && (sp.kind != 23) && (sp.kind != 25))
        {
            if ((sp.kind != 12) && (sp.kind != 24) && (sp.kind != 22))
            {
                dx = targetX - camX;
                dy = targetY - camY;
            }
            else
            {
                dx = targetX + (sp.cameraLeadX - camX);
                dy = targetY + (sp.cameraLeadY - camY);
            }
        }
        else
        {
            dx = targetX + (sp.cameraLeadX - camX);
            dy = targetY + (sp.cameraLeadY - camY);
        }
        if (snap)
        {
            Game.cameraJumped = true;
            camX += dx;
            camY += dy;
        }
        else
        {
            int stepX = clampStep(dx, sp.velocityX >> 8);
            int stepY = clampStep(dy, sp.velocityY >> 8);
            camY += stepY;
            camX += stepX;
            if (clampEnabled)
            {
                if (camX < minCamX)
                    camX = minCamX;
                if (sprites[0].posX >> 8 < camX + 24)
                {
                    sprites[0].posX = camX + 24 << 8;
                    sprites[2].posX = camX + 24 << 8;
                }
                else if (sprites[0].posX >> 8 > camX + 240 - 24)
                     sprites[0].posX = camX + 240 - 24 << 8;
                if (camX > maxCamX)
                    camX = maxCamX;
            }
            if (shakeTimerY > 0)
            {
                // Alternates sign each tick, so the view jitters and returns to its start once the
                // timer reaches zero.
                camY += ((shakeTimerY % 2) != 1 ? -shakeAmountY : shakeAmountY);
                shakeTimerY--;
            }
            if (shakeTimerX > 0)
            {
                camX += ((shakeTimerX % 2) != 1 ? -shakeAmountX : shakeAmountX);
                shakeTimerX--;
            }
        }
        if (camX < 0)
            camX = 0;
        if (sprites[0].posX >> 8 < 16)
        {
            sprites[0].posX = 0x1000;
            sprites[2].posX = 0x1000;
        }
        if (camX > (Game.mapColumns[0] * Game.tileWidth - 240))
        {
            camX = Game.mapColumns[0] * Game.tileWidth - 240;
            if (sprites[0].posX >> 8 > camX + 240 - 24)
            {
                sprites[0].posX = camX + 240 - 24 << 8;
                sprites[2].posX = camX + 240 - 24 << 8;
            }
        }
        if (camY < 0)
            camY = 0;
        if (camY > (Game.mapRows[0] * Game.tileHeight - 320))
        {
            camY = Game.mapRows[0] * Game.tileHeight - 320;
            // Falling 64 px past the map bottom costs 30 of stats[1] and respawns the hero, or
            // ends the game.
            if ((sprites[0].posY >> 8) - 64 > Game.mapRows[0] * Game.tileHeight)
            {
                Game.stats[1] -= 30;
                if (Game.stats[1] <= 0)
                {
                    Game.gameOver();
                    return;
                }
                sprites[0].posX = Game.respawnX;
                sprites[0].posY = Game.respawnY;
                if (sprites[0].kind != 6 && 
                    sprites[0].kind != 7)
                    sprites[0].setKind(0, 0, false);
                else
                    sprites[0].setKind(6, 0, false);
                sprites[0].tileBelow = 3;
                if ((sprites[2].kind >= 8) && (sprites[2].kind <= 13))
                    sprites[2].setKind(sprites[2].kind - sprites[2].kind % 2, 0, false);
                Game.respawnFlag = false;
            }
        }
        // cameraMoved says whether the view changed since the last frame.
        if ((lastCamX == camX) && (lastCamY == camY))
            Game.cameraMoved = false;
        else
        {
            Game.cameraMoved = true;
            lastCamX = camX;
            lastCamY = camY;
        }
    }

    /**
     * (-1,-1) locks the camera at its current X. Otherwise right is the right edge in map px, so
     * the camera stops at right-240.
     */
    public static void setBounds(int left, int right)
    {
        if ((left == -1) && (right == -1))
        {
            minCamX = camX;
            maxCamX = camX;
        }
        else
        {
            minCamX = left;
            if (minCamX < 0)
                minCamX = 0;
            maxCamX = right - 240;
            if (maxCamX > Game.mapColumns[0] * Game.tileWidth - 240)
                maxCamX = Game.mapColumns[0] * Game.tileWidth - 240;
        }
        clampEnabled = true;
    }

    public static void resetBounds()
    {
        minCamX = 0;
        maxCamX = Game.mapColumns[0] * Game.tileWidth - 240;
        clampEnabled = false;
    }

    /**
     * The duration is doubled so each shake has an even number of ticks. A zero duration stops the
     * shake, keeping an odd tick left so the view takes its last step back.
     */
    static void startShake(int duration, int amountX, int amountY)
    {
        if (duration != 0)
            shakeTimerX = shakeTimerY = duration << 1;
        else
        {
            shakeTimerX %= 2;
            shakeTimerY %= 2;
        }
        shakeAmountX = amountX;
        shakeAmountY = amountY;
    }

    /**
     * Returns the first kind-1 sprite in state 9, or 0 when none. A record not yet in view has no
     * Actor and is passed over.
     */
    public static int findSpecialSprite(int t, int s)
    {
        for (int i = 0; i < spriteCount; i++)
            if (spriteKinds[i] == 1 && sprites[i] != null && sprites[i].state == 9)
                return i;
        return 0;
    }
}
