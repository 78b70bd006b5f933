/*
 * Holds one sprite sheet: the image it draws from and the byte tables of its animation frames.
 * SpriteManager.clearSlots drops the image, and reloadSprites calls loadImage on each sheet to
 * attach an image held by Game again, chosen by index. getFrameValue reads a frame's first value
 * from frameData, after checking the set and frame against frameCounts.
 */
package gamePackage;

import javax.microedition.lcdui.Image;

public class SpriteFrame
{
    Image image = null;
    /**
     * Selects the Game image in loadImage; while it is -1 no case matches, so image is not set.
     */
    int index = -1;
    byte[] boxes = null;
    /**
     * Indexed by set, with two bytes per frame; getFrameValue reads the first byte of each pair.
     */
    byte[][] frameData = null;
    /**
     * Number of frames in each set, which getFrameValue uses as the upper bound for frame.
     */
    byte[] frameCounts = null;
    short[] motion = null;

    /**
     * Several indices share one image: 9 uses spriteImage8, 11 uses spriteImage10 and 13 uses
     * spriteImage12. Indices 26 to 28, 29 to 31 and 32 to 34 each use the image of the first index
     * in their group. An index outside 0 to 48 leaves image as it was. The method returns true in
     * every case.
     */
    final boolean loadImage() {
        switch (this.index)
        {
        case 0:
            this.image = Game.spriteImage0;
            break;
        case 1:
            this.image = Game.spriteImage1;
            break;
        case 2:
            this.image = Game.spriteImage2;
            break;
        case 3:
            this.image = Game.spriteImage3;
            break;
        case 4:
            this.image = Game.spriteImage4;
            break;
        case 5:
            this.image = Game.spriteImage5;
            break;
        case 6:
            this.image = Game.spriteImage6;
            break;
        case 7:
            this.image = Game.spriteImage7;
            break;
        case 8:
            this.image = Game.spriteImage8;
            break;
        case 9:
            this.image = Game.spriteImage8;
            break;
        case 10:
            this.image = Game.spriteImage10;
            break;
        case 11:
            this.image = Game.spriteImage10;
            break;
        case 12:
            this.image = Game.spriteImage12;
            break;
        case 13:
            this.image = Game.spriteImage12;
            break;
        case 14:
            this.image = Game.spriteImage14;
            break;
        case 15:
            this.image = Game.spriteImage15;
            break;
        case 16:
            this.image = Game.spriteImage16;
            break;
        case 17:
            this.image = Game.spriteImage17;
            break;
        case 18:
            this.image = Game.spriteImage18;
            break;
        case 19:
            this.image = Game.spriteImage19;
            break;
        case 20:
            this.image = Game.spriteImage20;
            break;
        case 21:
            this.image = Game.spriteImage21;
            break;
        case 22:
            this.image = Game.spriteImage22;
            break;
        case 23:
            this.image = Game.spriteImage23;
            break;
        case 24:
            this.image = Game.spriteImage24;
            break;
        case 25:
            this.image = Game.spriteImage25;
            break;
        case 26:
        case 27:
        case 28:
            this.image = Game.spriteImage26;
            break;
        case 29:
        case 30:
        case 31:
            this.image = Game.spriteImage29;
            break;
        case 32:
        case 33:
        case 34:
            this.image = Game.spriteImage32;
            break;
        case 35:
            this.image = Game.spriteImage35;
            break;
        case 36:
            this.image = Game.spriteImage36;
            break;
        case 37:
            this.image = Game.spriteImage37;
            break;
        case 38:
            this.image = Game.spriteImage38;
            break;
        case 39:
            this.image = Game.spriteImage39;
            break;
        case 40:
            this.image = Game.spriteImage40;
            break;
        case 41:
            this.image = Game.spriteImage41;
            break;
        case 42:
            this.image = Game.spriteImage42;
            break;
        case 43:
            this.image = Game.spriteImage43;
            break;
        case 44:
            this.image = Game.spriteImage44;
            break;
        case 45:
            this.image = Game.spriteImage45;
            break;
        case 46:
            this.image = Game.spriteImage46;
            break;
        case 47:
            this.image = Game.spriteImage47;
            break;
        case 48:
            this.image = Game.spriteImage48;
        }

        return true;
    }

    /**
     * Returns -1 when set or frame is out of range. Otherwise it returns the first byte of the
     * frame's pair, sign-extended from byte; for example, frame 3 reads frameData[set][6].
     */
    public final int getFrameValue(int set, int frame)
    {
        if ((set < 0) || (set >= this.frameCounts.length))
            return -1;
        if ((frame < 0) || (frame >= this.frameCounts[set]))
            return -1;
        return this.frameData[set][(frame << 1)];
    }
}
