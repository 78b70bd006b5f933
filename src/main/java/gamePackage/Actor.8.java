package gamePackage;

public class Actor {

    private SpriteFrame spriteFrame;

    public boolean[] flags;

    private int[] bounds;

    public int posX;

    public int posY;

    public int delay;

    public int countdown;

    private int accelX;

    public int state = 1;

    public int kind;

    public int[] counters;

    private int accelY;

    private int lastState;

    public int speed = 44;

    public int jumpPower = -34;

    public int frameIndex;

    public int index;

    private int cooldown2;

    private int cooldown3;

    private boolean attackFlag;

    private int damage;

    private boolean active;

    private int[] eventData;

    private boolean flying;

    private boolean blocked;

    private int[] effects;

    private String[] labels;

    private int energy;

    private int attackCounter;

    private int attackInterval;

    private int lowerY;

    private int maxX;

    private int lastDirX;

    public int mode;

    private int attackRange;

    private int attackPower;

    private int cooldown4;

    private int homeX;

    private int homeY;

    private int[] orbitX;

    private int[] orbitY;

    private int animTick;

    private int[] effectData;

    private boolean effectActive;

    private boolean isNearX(int distance) {
      if (Math.abs(this.posX - Stage.sprites[0].posX) <= distance) {
        return true;
      }
      return false;
    }

    private boolean isNearY(int distance) {
      if (Math.abs(this.posY - Stage.sprites[0].posY) <= distance) {
        return true;
      }
      return false;
    }

    private void resetAttackTimer() {
      this.attackCounter = 0;
      // This yields one of 20, 40, 60, 80 or 100 ticks; Math.abs keeps negative remainders in
      // range.
      this.attackInterval = 20 + Math.abs(Game.random.nextInt() % 5) * 20;
    }

    private boolean tickAttackTimer() {
      this.attackCounter++;
      if (this.attackCounter >= this.attackInterval) {
        this.attackCounter = 0;
        return true;
      }
      return false;
    }

    private boolean isNearPlayer(int xRange, int yRange) {
      Actor player = Stage.sprites[0];
      // The ranges are in pixels and are shifted into the same 8-bit fixed point as posX and posY.
      if (this.isNearX(xRange << 8) && this.isNearY(yRange << 8) && this.isFacingPlayer(player)) {
        return true;
      }
      return false;
    }

    private boolean isFacingPlayer(Actor player) {
      // Compares horizontal position with facing direction, where flags[0] means facing right.
      if (this.posX - player.posX < 0 ? this.flags[0] : !this.flags[0]) {
        return true;
      }
      return false;
    }

    // true when the way ahead has no ground, hits a wall or leaves the screen
    private boolean canStep(boolean dir) {
      if (this.hasGroundAhead(dir) && !this.hitsWall(this.flags[0]) && !isOffScreen(this.posX >> 8, this.flags[0])) {
        return false;
      }
      return true;
    }

    private boolean isOutsidePatrol() {
      // A patrol range of 0 and 0 means unbounded; the actor is then never outside it.
      if (this.lowerY == 0 && this.maxX == 0) {
        return false;
      }
      // The test depends on facing, so an actor already turning back toward its range is not
      // flagged.
      if (this.posX <= this.lowerY && !this.flags[0] || this.posX >= this.maxX && this.flags[0]) {
        return true;
      }
      return false;
    }

    private static boolean isOffScreen(int x, boolean dir) {
      // Probes 24 pixels ahead against the camera limits. The right limit adds 240 to maxCamX.
      if (x + (dir ? 24 : -24) >= Stage.maxCamX + 240 && dir
          || x + (dir ? 24 : -24) <= Stage.minCamX && !dir) {
        return true;
      }
      return false;
    }

    private boolean hitsWall(boolean dir) {
      if (this.checkSolidTile(-1, true) && !dir
          || this.checkSolidTile(1, true) && dir) {
        return true;
      }
      return false;
    }

    private boolean hasGroundAhead(boolean dir) {
      int col;
      int row = (this.posY >> 8) + this.bounds[3] + 1;
      row = row / Game.tileHeight;
      if (!dir) {
        col = (this.posX >> 8) + this.bounds[0] - 1;
        col = col / Game.tileWidth;
      } else {
        col = (this.posX >> 8) + this.bounds[2] + 1;
        // A probe past the last level column counts as no ground ahead.
        if ((this.posX >> 8) + this.bounds[2] + 1 >= Game.levelColumns[0] * Game.tileWidth) {
          return false;
        }
        col = col / Game.tileWidth;
      }
      // Tiles below 3 in the diagonal column, or a slope under the probe, count as no ground
      // ahead.
      if (Game.getTile(col + (this.flags[0] ? 1 : -1), row) < 3
          || Game.getTile(col, row + 1) == 5
          || Game.getTile(col, row + 1) == 6) {
        return false;
      }
      return true;
    }

    private boolean checkSolidTile(int dir, boolean strict) {
      // These kind and state pairs skip wall collision entirely and never report a hit.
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
      // With strict set, the probe sits one pixel outside the hitbox edge, so a tile touching the
      // actor counts as a hit without any overlap.
      int cx = dir == -1 ? x + this.bounds[0]
        - (strict ? 1 : 0) : x + this.bounds[2] + (strict ? 1 : 0);
      // A negative pixel x maps to column -1 rather than truncating toward zero, which would
      // wrongly give column 0.
      int col = cx < 0 ? -1 : cx / Game.tileWidth;
      int topRow = (this.posY >> 8) + this.bounds[1] + 1;
      topRow = topRow / Game.tileHeight;
      int bottomRow = (this.posY >> 8) + this.bounds[3] - 1;
      bottomRow = bottomRow / Game.tileHeight;
      byte tileType = 0;
      for (int row = bottomRow; row >= topRow; row--) {
        tileType = Game.getTile(col, row);
        if (tileType != 3) {
          continue;
        }
        if (dir == -1 || dir == 0 && this.flags[0]) {
          // Shifting by 8 after the subtraction stores the snapped pixel position back as a
          // fixed-point value with 8 fractional bits.
          this.posX = (col + 1) * Game.tileWidth - this.bounds[0] << 8;
        } else {
          this.posX = col * Game.tileWidth - 1 - this.bounds[2] << 8;
        }
        strict = true;
        break;
      }
      // strict also turns true on a hit, so attackRange (left) or attackPower (right) records the
      // last tile type probed; dir 0 records nothing.
      if (strict) {
        if (dir == -1) {
          this.attackRange = tileType;
        } else if (dir == 1) {
          this.attackPower = tileType;
        }
      }
      if (tileType != 3) {
        return false;
      }
      return true;
    }

    private boolean tryMove(int dir, boolean strict) {
      // While cooldown4 is positive, each call only counts it down and reports no contact.
      if (this.cooldown4 > 0) {
        this.cooldown4--;
        return false;
      }
      if (this.kind == 16 && this.state == 8) {
        return false;
      }
      byte tileType = 0;
      int leftCol = (this.posX >> 8) + this.bounds[0];
      leftCol = leftCol / Game.tileWidth;
      int rightCol = (this.posX >> 8) + this.bounds[2];
      rightCol = rightCol / Game.tileWidth;
      int y = this.posY >> 8;
      if (dir < 0) {
        y += this.bounds[1] - (strict ? 1 : 0);
      } else if (dir > 0) {
        y += this.bounds[3] + (strict ? 1 : 0);
      }
      int row = y / Game.tileHeight;
      // Slope handling: tile 5 rises to the right and tile 6 to the left. posY is set to the
      // surface height at the hitbox edge, offset by how far into the tile that edge sits.
      if (this.countdown >= 0 && (this.kind <= Game.firstIndex
            || this.kind == 5 || this.kind == 7 || this.kind == 6)) {
        boolean horizontal = this.flags[0];
        int rightColIdx = (this.posX >> 8) + this.bounds[2];
        rightColIdx = rightColIdx / Game.tileWidth;
        int rightColRem = (this.posX >> 8) + this.bounds[2];
        // The distance from the right edge to the end of its tile. For example, with a tile width
        // of 16 and the right edge at pixel 37, this gives 16 - 1 - 5 = 10.
        rightColRem = Game.tileWidth - 1 - rightColRem % Game.tileWidth;
        int topRowIdx = (this.posY >> 8) + (horizontal ? 1 : 0);
        topRowIdx = topRowIdx / Game.tileHeight;
        int leftColIdx = (this.posX >> 8) + this.bounds[0];
        leftColIdx = leftColIdx / Game.tileWidth;
        int leftColRem = (this.posX >> 8) + this.bounds[0];
        // The offset of the left edge inside its tile, used for slopes rising to the left.
        leftColRem %= Game.tileWidth;
        int bottomRowIdx = (this.posY >> 8) + (horizontal ? 0 : 1);
        bottomRowIdx = bottomRowIdx / Game.tileHeight;
        boolean foundSurface = false;
        if (Game.getTile(rightColIdx, topRowIdx) == 5) {
          this.posY = Game.tileHeight * topRowIdx - 1 - this.bounds[3] + rightColRem << 8;
          foundSurface = true;
        } else if (Game.getTile(leftColIdx, bottomRowIdx) == 6) {
          if (!horizontal) {
            this.posY = Game.tileHeight * bottomRowIdx - 1 - this.bounds[3] + leftColRem << 8;
          } else {
            this.posY = Game.tileHeight * bottomRowIdx - this.bounds[3] + leftColRem << 8;
          }
          foundSurface = true;
        } else if (horizontal) {
          if (Game.getTile(rightColIdx, topRowIdx + 1) == 5) {
            this.posY = (topRowIdx + 1) * Game.tileHeight - this.bounds[3] + rightColRem << 8;
            foundSurface = true;
          } else if (Game.getTile(rightColIdx + 1, topRowIdx) == 5) {
            this.posY = (topRowIdx + 1) * Game.tileHeight - 1 - this.bounds[3] << 8;
            foundSurface = true;
          } else if (Game.getTile(leftColIdx, bottomRowIdx - 1) == 6) {
            this.posY = (bottomRowIdx - 1) * Game.tileHeight - 1 - this.bounds[3] + leftColRem << 8;
            foundSurface = true;
          }
        } else if (Game.getTile(rightColIdx, topRowIdx - 1) == 5) {
          this.posY = (topRowIdx - 1) * Game.tileHeight - 1 - this.bounds[3] + rightColRem << 8;
          foundSurface = true;
        } else if (Game.getTile(leftColIdx, bottomRowIdx + 1) == 6) {
          this.posY = (bottomRowIdx + 1) * Game.tileHeight - this.bounds[3] + leftColRem << 8;
          foundSurface = true;
        } else if (Game.getTile(leftColIdx - 1, bottomRowIdx) == 6) {
          this.posY = (bottomRowIdx + 1) * Game.tileHeight - 1 - this.bounds[3] << 8;
          foundSurface = true;
        }
        // A slope hit counts as standing on type 5 tiles. A downward probe therefore reports
        // ground, and an upward probe (dir -1) reports no ceiling.
        if (foundSurface) {
          tileType = 5;
          strict = true;
        }
      }
      if (tileType == 5) {
        if (strict) {
          if (dir < 0) {
            this.lastDirX = tileType;
          } else if (dir > 0) {
            this.mode = tileType;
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
      for (int col = leftCol; col <= rightCol; col++) {
        tileType = Game.getTile(col, row);
        // Upward movement is stopped only by type 3; downward movement lands on types 3 and 4.
        // Type 4 therefore acts as a platform that can be entered from below.
        if (dir < 0 && tileType != 3 || dir > 0
              && (tileType < 3 || tileType > 4)) {
          continue;
        }
        if (dir == -1) {
          // Landing or head bump snaps posY so the hitbox edge lies just outside the blocking row.
          this.posY = (row + 1) * Game.tileHeight - this.bounds[1] << 8;
        } else if (dir == 1) {
          this.posY = row * Game.tileHeight - 1 - this.bounds[3] << 8;
        }
        strict = true;
        break;
      }
      if (strict) {
        if (dir < 0) {
          this.lastDirX = tileType;
        } else if (dir > 0) {
          this.mode = tileType;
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

    private boolean bumpPlayer() {
      if (!this.flags[3]) {
        return false;
      }
      Actor player = Stage.sprites[0];
      // In these player kind and state pairs the player is never pushed.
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
      // Both vertical tests require the hitboxes to overlap in height before any horizontal push
      // is applied.
      if (this.posY + (this.bounds[1] << 8) > player.posY + (player.bounds[3] << 8)) {
        return false;
      }
      if (this.posY + (this.bounds[3] << 8) < player.posY + (player.bounds[1] << 8)) {
        return false;
      }
      if (this.posX > player.posX) {
        int bumpX = this.posX
            + (this.bounds[0] - player.getHitBox()[2] << 8);
        if (player.posX > bumpX) {
          // The push is capped at 2048 units, 8 pixels, per call, adjusted by the player's delay.
          // Smaller overlaps snap the player exactly to this actor's edge.
          if (player.posX - bumpX > 2048) {
            player.posX -= 2048 + player.delay;
          } else {
            player.posX = bumpX;
          }
          // After pushing, the player is checked against walls so the push cannot leave the player
          // inside a solid tile.
          player.checkSolidTile(-1, false);
          return true;
        }
      } else {
        int bumpX = this.posX
            + (this.bounds[2] - player.getHitBox()[0] << 8);
        if (player.posX < bumpX) {
          if (bumpX - player.posX > 2048) {
            player.posX += 2048 - player.delay;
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
     * Runs the same overlap test as bumpPlayer but moves nothing.
     */
    private boolean canBumpPlayer() {
      if (!this.flags[3]) {
        return false;
      }
      int unused = Game.levelIndex;
      Actor player = Stage.sprites[0];
      if (this.posY + (this.bounds[1] << 8) > player.posY + (player.bounds[3] << 8)) {
        return false;
      }
      if (this.posY + (this.bounds[3] << 8) < player.posY + (player.bounds[1] << 8)) {
        return false;
      }
      if (this.posX > player.posX) {
        int bumpX = this.posX
            + (this.bounds[0] - player.getHitBox()[2] << 8);
        if (player.posX > bumpX) {
          return true;
        }
      } else {
        int bumpX = this.posX
            + (this.bounds[2] - player.getHitBox()[0] << 8);
        if (player.posX < bumpX) {
          return true;
        }
      }
      return false;
    }

    private boolean tryClimbWall() {
      if (this.attackRange != 3 && this.flags[0]
          || this.attackPower != 3 && !this.flags[0]) {
        return false;
      }
      int wallCol;
      // Looks 15 pixels beyond the hitbox edge for the wall column. The rows scanned run from as
      // far above the top as the hitbox is tall, down to the bottom row.
      wallCol = (this.posX >> 8)
          + (this.flags[0] ? this.bounds[0] - 15 : this.bounds[2] + 15);
      wallCol = wallCol / Game.tileWidth;
      int aheadCol = wallCol + (this.flags[0] ? 1 : -1);
      int bottomRow = (this.posY >> 8) + this.bounds[3];
      int bottom = bottomRow / Game.tileHeight;
      int topRow = (this.posY >> 8) + this.bounds[1];
      int topPrev = topRow / Game.tileHeight;
      int minRow = topPrev - (bottom - topPrev);
      for (int row = minRow; row <= bottom; row++) {
        // A solid tile in the column beyond the wall means the ledge is covered, so no climb.
        if (Game.getTile(aheadCol, row) == 3) {
          return false;
        }
        if (Game.getTile(wallCol, row) == 3) {
          // A climb only succeeds when the first solid wall tile is level with the hitbox top. The
          // actor is then placed standing on that tile's top edge.
          if (row == topPrev) {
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

    private static boolean hasActiveType9Sprite() {
      for (int i = Game.firstIndex; i < Stage.spriteCount; i++) {
        if (Stage.sprites[i] != null && Stage.sprites[i].kind == 9) {
          Actor[] sprites = Stage.sprites;
        }
      }
      return false;
    }

    private boolean attackIfAdjacent() {
      if (!isStunned(true)) {
        return false;
      }
      if (this.attackRange == 3 && this.flags[0]
            || this.attackPower == 3 && !this.flags[0]) {
        this.setState(2, 23, false);
        Game.attackEnabled = false;
        return true;
      }
      return false;
    }

    private boolean canClimbWall() {
      if (this.attackRange != 3 && this.flags[0]
            || this.attackPower != 3 && !this.flags[0]) {
        return false;
      }
      int wallCol;
      wallCol = (this.posX >> 8)
          + (this.flags[0] ? this.bounds[0] - 15 : this.bounds[2] + 15);
      wallCol = wallCol / Game.tileWidth;
      int aheadCol = wallCol + (this.flags[0] ? 1 : -1);
      int bottomRow = (this.posY >> 8) + this.bounds[3];
      int bottom = bottomRow / Game.tileHeight;
      int topRow = (this.posY >> 8) + this.bounds[1];
      int topPrev = topRow / Game.tileHeight;
      int minRow = topPrev - (bottom - topPrev);
      for (int row = minRow; row <= bottom; row++) {
        if (Game.getTile(aheadCol, row) == 3) {
          return false;
        }
        // Needs a column of three solid tiles one column back from wallCol.
        if (Game.getTile(wallCol - (this.flags[0] ? 1 : -1), row) == 3
              && Game.getTile(wallCol - (this.flags[0] ? 1 : -1), row + 1) == 3
              && Game.getTile(wallCol - (this.flags[0] ? 1 : -1), row - 1) == 3) {
          return true;
        }
      }
      return false;
    }

    private void handleEvent(int eventId) {
      switch (eventId) {
        case 0:
        case 1:
        case 3:
          break;
        case 2:
          this.setState(3, 3, false);
          break;
        case 4:
          this.setState(2, 10, false);
          break;
        default:
          break;
      }
    }

    private void setHome(int x, int y) {
      this.homeX = x;
      this.homeY = y;
    }

    private boolean stompPlayer() {
      if (!this.flags[3]) {
        return false;
      }
      Actor player = Stage.sprites[0];
      // The top limit reaches half again the hitbox top offset, so the player is caught a little
      // above the actor.
      if (this.posY + (this.bounds[1] * 3 / 2 << 8) > player.posY) {
        return false;
      }
      if (this.posY + (this.bounds[3] << 8) < player.posY) {
        return false;
      }
      if (this.posX + (this.bounds[0] << 8) >= player.posX
          + (player.bounds[2] << 8)) {
        return false;
      }
      if (this.posX + (this.bounds[2] << 8) <= player.posX
          + (player.bounds[0] << 8)) {
        return false;
      }
      // A player inside this actor's vertical span is lifted onto its top. Any overlap returns
      // true.
      if (player.posY > this.posY + (this.bounds[1] << 8)
          && player.posY < this.posY + (this.bounds[3] << 8)) {
        player.posY = this.posY + (this.bounds[1] << 8);
        return true;
      }
      return true;
    }

    public final void setState(int state, int frameIndex, boolean flag) {
      // Each of states 0, 2 and 3 also sets the sprite two slots later to a matching layer, which
      // must exist at index + 2.
      if (state == 0) {
        Stage.sprites[this.index + 2].setState(26 + Game.layersPerFrame[0] * 3,
            frameIndex, false);
      }
      if (state == 2) {
        Stage.sprites[this.index + 2].setState(26 + Game.layersPerFrame[0] * 3 + 1,
            frameIndex, false);
      }
      if (state == 3) {
        Stage.sprites[this.index + 2].setState(26 + Game.layersPerFrame[0] * 3 + 2,
            frameIndex, false);
      }
      int state1 = this.kind;
      this.kind = state;
      // spriteTypes mirrors kind for this slot and must be updated together with it.
      Stage.spriteTypes[this.index] = this.kind;
      spriteFrame = Stage.layers[state];
      // Speed is reset to 44 and its sign follows the current facing.
      this.speed = this.flags[0] ? -44 : 44;
      Game.onStateChange(state);
      spriteFrame.loadImage();
      setFrame(frameIndex, 1);
    }

    private void drawOrbit(int x, int y) {
      // Draws three copies 3 steps apart on an 8-entry orbit, advancing one step every 3 ticks;
      // orbitX and orbitY need at least 8 entries.
      Game.drawSprite(Game.effectImage, x + orbitX[Game.tickCounter / 3 % 8]
        - Stage.camX - 26, y - Stage.camY - 90
        + orbitY[Game.tickCounter / 3 % 8], -1, -1, 0, 0);
      Game.drawSprite(Game.effectImage, x
        + orbitX[(Game.tickCounter / 3 + 3) % 8]
        - Stage.camX - 26, y - Stage.camY - 90
        + orbitY[(Game.tickCounter / 3 + 3) % 8], -1, -1, 0, 0);
      Game.drawSprite(Game.effectImage, x
        + orbitX[(Game.tickCounter / 3 + 6) % 8]
        - Stage.camX - 26, y - Stage.camY - 90
        + orbitY[(Game.tickCounter / 3 + 6) % 8], -1, -1, 0, 0);
    }

    private void setWaypoints(int x0, int x1, int x2) {
      // effectData needs at least 4 entries; slot 3 and animTick restart the path.
      this.effectData[0] = x0;
      this.effectData[1] = x1;
      this.effectData[2] = x2;
      this.effectData[3] = 0;
      this.animTick = 0;
      this.effectActive = true;
    }

  }
