/*
 * Plays both heroes on small test stages and checks walking, jumping, climbing, specials, the hero
 * swap, combat, bosses, the camera lock, pits and game over. The checks go through the player
 * actor's kind, state, flags and fixed-point position and through Game's stats array. Positions
 * hold pixels shifted left by 8, so every pixel check shifts right by 8, and a smaller posY is
 * higher up. quietStage reloads the enemy-free stage and fetches the player again. waitForState
 * and lowestY poll frame by frame, and the ledge and wall-cling helpers end in the shared climb
 * check.
 */
package gamePackage;

import static org.junit.Assert.*;

import org.junit.Test;

/** Hero A, hero B and the swap, enemies and bosses, hit points, death and respawn. */
public class PlayTest extends OnStage
{
    // Test stage 2 is stage 1's ground, platform, pit and wall with no enemy on it.
    private void quietStage()
    {
        // Two frames let the reloaded stage start before the player is fetched, so tests use the
        // actor now on the stage.
        Game.loadStage(2);
        Headless.run(2);
        player = Headless.player();
    }

    private void waitForState(int state)
    {
        // Polls up to 60 frames and then fails through the assert if the state was never reached.
        for (int i = 0; i < 60 && player.state != state; i++)
            Headless.run(1);
        assertEquals(state, player.state);
    }

    private int lowestY(int frames)
    {
        // top keeps the smallest posY seen, the peak of the jump.
        int top = player.posY;
        for (int i = 0; i < frames; i++)
        {
            Headless.run(1);
            top = Math.min(top, player.posY);
        }
        // Measured from where the hero ends, not where he started, so he must be back on the
        // ground. For example, a peak at 221 and an end at 271 give (69376 - 56576) >> 8 = 50 px.
        return (player.posY - top) >> 8;
    }

    @Test
    public void heroAWalksJumpsDoubleJumpsAndAttacks()
    {
        quietStage();
        // Twelve frames of Right give the walk state 1 and carry x past 60 from the start at 48.
        Headless.hold(Headless.RIGHT, 12);
        assertEquals(1, player.state);
        assertTrue(player.posX >> 8 > 60);
        waitForState(0);
        Headless.press(Headless.UP);
        int single = lowestY(50);
        assertTrue("jumped " + single, single > 40);
        waitForState(0);
        // 271 is the standing y on this stage's ground.
        assertEquals(271, player.posY >> 8);
        Headless.press(Headless.UP);
        // The second Up, eight frames into the first jump, is the double jump, and it must rise
        // higher than the single one.
        Headless.run(8);
        Headless.press(Headless.UP);
        assertTrue("double jump", lowestY(60) > single);
        // attack, and again during it: the combo chains 6, 7, 8
        Headless.press(FIRE);
        Headless.run(2);
        assertEquals(6, player.state);
        Headless.press(FIRE);
        Headless.run(5);
        assertEquals(7, player.state);
    }

    @Test
    public void aTapTurnsTheHeroInPlaceAndAHoldWalks()
    {
        quietStage();
        for (int i = 0; i < 4; i++)
        {
            // Even passes tap Left for one frame and odd passes tap Right for two frames. Each tap
            // only turns him: flags[0] follows the direction, x stays 48 and state stays 0.
            Headless.hold(i % 2 == 0 ? Headless.LEFT : Headless.RIGHT, i % 2 + 1);
            Headless.run(4);
            assertEquals(i % 2 == 0, player.flags[0]);
            assertEquals(48, player.posX >> 8);
            assertEquals(0, player.state);
        }
        Headless.hold(Headless.RIGHT, 12);
        assertEquals(1, player.state);
    }

    @Test
    public void aJumpWithNoArrowGoesStraightUpWhateverTheRegenerationCount()
    {
        quietStage();
        // the standing count runs to 30; a jump from each of its values
        for (int i = 0; i < 30; i++)
        {
            // One extra frame per pass starts each jump at the next value of the count, and 40
            // frames land it again.
            Headless.run(1);
            Headless.press(Headless.UP);
            Headless.run(40);
            assertEquals("jump " + i, 48, player.posX >> 8);
            assertEquals(0, player.state);
        }
    }

    @Test
    public void crouchDropThroughSlideAndDash()
    {
        quietStage();
        // kind goes to 2 while Down is held and back to 0 twelve frames after release.
        Headless.hold(Headless.DOWN, 6);
        assertEquals(2, player.kind);
        Headless.run(12);
        assertEquals(0, player.kind);
        // on the platform (row 13) a second Down drops through it
        Headless.put(150);
        // Row 13 starts at y 208, so y 207 puts his feet just above the platform.
        player.posY = (13 * 16 - 1) << 8;
        player.setFrame(4, 1);
        Headless.run(3);
        assertEquals(4, player.tileBelow);
        // Down is pressed twice, three frames apart, with no release in between; the second press
        // is the one that drops him, and he ends on the ground at 271.
        Headless.game().keyPressed(Headless.DOWN);
        Headless.run(3);
        Headless.game().keyPressed(Headless.DOWN);
        Headless.run(40);
        Headless.game().keyReleased(Headless.DOWN);
        assertEquals(271, player.posY >> 8);
        // '*' slides forward, 7 dashes
        Headless.run(20);
        int x = player.posX;
        // Key code 42 is '*'. The slide must cover more than 30 px, which is 7680 in posX units,
        // within 20 frames.
        Headless.press(42);
        Headless.run(3);
        assertEquals(3, player.kind);
        assertEquals(11, player.state);
        Headless.run(20);
        assertTrue(player.posX - x > (30 << 8));
        assertEquals(0, player.kind);
        // Key code 55 is '7'.
        Headless.press(55);
        Headless.run(2);
        assertEquals(3, player.kind);
    }

    @Test
    public void theHeroWalksUpASlopeAndStandsOnItAsOnFlatGround()
    {
        // test stage 3: a slope rises to the right from x 320 to a plateau at y 224
        Game.loadStage(3);
        Headless.run(2);
        player = Headless.player();
        Headless.put(280);
        // Twenty-four frames of Right from x 280 reach the slope; tileBelow 5 and a y under 260
        // show he climbed above the ground.
        Headless.hold(Headless.RIGHT, 24);
        Headless.run(5);
        assertEquals(5, player.tileBelow);
        int y = player.posY >> 8;
        assertTrue("climbed to " + y, y < 260);
        // standing there, the slope holds him up and his fall speed doesn't build up
        int fastest = 0;
        for (int i = 0; i < 40; i++)
        {
            Headless.run(1);
            fastest = Math.max(fastest, player.velocityY);
        }
        assertEquals(y, player.posY >> 8);
        assertTrue("fall speed " + fastest, fastest < 384);
    }

    // From the ledge hang, Up stands the hero on the wall top (x 640 on, y 224).
    private void upFromTheHangStandsOnTheWallTop()
    {
        // Fails at once unless the caller left the hero in state 24.
        assertEquals(24, player.state);
        Headless.press(Headless.UP);
        Headless.run(25);
        assertEquals(0, player.kind);
        // y 223 puts his feet one pixel above the wall top at 224.
        assertEquals(223, player.posY >> 8);
        assertTrue(player.posX >> 8 >= 640);
    }

    @Test
    public void wallStopsTheWalkAndItsLedgeIsGrabbedAndClimbed()
    {
        // the wall is columns 40 and 41, rows 14 to 16 (x 640, top y 224)
        quietStage();
        Headless.put(600);
        Headless.hold(Headless.RIGHT, 30);
        // The walk stops at 640 - 1 - 7 = 632, with posX 8 px short of the wall face.
        assertEquals(640 - 1 - 7, player.posX >> 8);
        Headless.run(5);
        // a jump beside it reaches the ledge: hang, then Up climbs onto it
        player.posY = (224 + 20) << 8;
        player.setFrame(4, 1);
        for (int i = 0; i < 10 && player.kind != 2; i++)
            Headless.run(1);
        assertEquals(2, player.kind);
        Headless.run(10);
        upFromTheHangStandsOnTheWallTop();
    }

    // As a player does it: a double jump short of the wall (x 640, top y 224), Right once when
    // falling below its top, then 0 once touching it.
    private void clingToTheWall()
    {
        quietStage();
        Headless.put(626);
        Headless.press(Headless.UP);
        Headless.run(8);
        Headless.press(Headless.UP);
        // These two waits have no frame limit, so a change that keeps state 11 at y 217 or x 632
        // from being reached hangs the test.
        while (player.state != 11 || player.posY >> 8 < 217)
            Headless.run(1);
        Headless.press(Headless.RIGHT);
        while (player.posX >> 8 < 632)
            Headless.run(1);
        // Key code 48 is '0'. Two frames give kind 2 and state 10, and six more give state 25.
        Headless.press(48);
        Headless.run(2);
        assertEquals(2, player.kind);
        assertEquals(10, player.state);
        Headless.run(6);
        assertEquals(25, player.state);
    }

    @Test
    public void zeroBesideAWallInTheAirClingsAfterADoubleJumpAndLeftKicksOff()
    {
        clingToTheWall();
        Headless.press(Headless.LEFT);
        Headless.run(2);
        assertEquals(23, player.state);
    }

    @Test
    public void upClimbsAClungWallToItsLedgeEvenFromAboveItsTopRow()
    {
        clingToTheWall(); // the head above the wall's top row
        Headless.hold(Headless.UP, 40);
        assertEquals(2, player.kind);
        upFromTheHangStandsOnTheWallTop();
    }

    @Test
    public void specialsCostEnergyAndFlightNeedsTheWings()
    {
        quietStage();
        Headless.press(57); // 9: the 60-energy special
        Headless.run(2);
        assertEquals(4, player.kind);
        // The special costs 60, so 100 - 60 leaves 40; with exactly 40 left, the second press
        // below finds too little.
        assertEquals(40, Game.stats[3]);
        Headless.run(60);
        assertEquals(0, player.kind);
        Game.stats[3] = 40;
        Headless.press(57);
        Headless.run(2);
        assertEquals("too little energy", 0, player.kind);
        // 9 in the air: flight, Up rises, 9 again ends it
        Game.stats[3] = 100;
        Headless.press(Headless.UP);
        // Six frames after Up he is airborne, so '9' gives kind 35, flight, instead of the ground
        // special.
        Headless.run(6);
        Headless.press(57);
        Headless.run(2);
        assertEquals(35, player.kind);
        int y = player.posY;
        Headless.hold(Headless.UP, 10);
        assertTrue(player.posY < y);
        Headless.press(57);
        // The second '9' ends flight, and 60 frames bring him back down to 271.
        Headless.run(60);
        assertEquals(0, player.kind);
        assertEquals(271, player.posY >> 8);
        // With equipment[2] at 0, the same press in the air no longer gives kind 35.
        Game.equipment[2] = 0;
        Headless.press(Headless.UP);
        Headless.run(6);
        Headless.press(57);
        Headless.run(2);
        assertTrue(player.kind != 35);
    }

    @Test
    public void fullEnergySwapsToHeroBAndBack()
    {
        quietStage();
        Headless.press(48); // 0 at full energy
        // After 40 frames hero B stands in for hero A: kind 6, heroIndex 1, slot 2 turned to kind
        // 8, and input unlocked so he can walk.
        Headless.run(40);
        assertEquals(6, player.kind);
        assertEquals(1, Game.heroIndex);
        assertEquals(8, SpriteManager.sprites[2].kind);
        assertFalse(Game.inputLocked);
        Headless.hold(Headless.RIGHT, 12);
        assertEquals(1, player.state);
        Headless.run(10);
        Headless.hold(FIRE, 3);
        assertEquals(7, player.kind);
        Headless.run(30);
        // stats[3] is raised to stats[4] so the second '0' finds full energy again.
        Game.stats[3] = Game.stats[4];
        Headless.press(48);
        Headless.run(40);
        assertEquals(0, player.kind);
        assertEquals(0, Game.heroIndex);
        assertEquals(26, SpriteManager.sprites[2].kind);
    }

    @Test
    public void belowFullEnergyTheSpecialLeavesEitherHeroWhoHeIsFacingLeft()
    {
        // kind is 0 for hero A and 6 for hero B, hence hero * 6.
        for (int hero = 0; hero < 2; hero++)
        {
            Game.heroIndex = hero;
            quietStage();
            // Two frames of Left turn him to face left. Energy 85 is below full, so '0' runs the
            // special, which lowers stats[3], instead of the swap.
            Headless.hold(Headless.LEFT, 2);
            Game.stats[3] = 85;
            Headless.press(48);
            Headless.run(60);
            assertEquals(hero * 6, player.kind);
            assertEquals(hero, Game.heroIndex);
            assertTrue(player.flags[0]);
            assertTrue(Game.stats[3] < 85);
        }
    }

    @Test
    public void enemiesHurtTheHeroAndHisHitsKillThem()
    {
        int hp = Game.stats[1];
        Headless.put(430);
        Actor gunner = SpriteManager.sprites[9];
        for (int i = 0; i < 300 && Game.stats[1] == hp; i++)
            Headless.run(1);
        // On stage 1 the loss of 27 fits 35 + 2 * 1 - defence with a defence of 10.
        assertEquals("35 + 2 * stage - defence", hp - 27, Game.stats[1]);
        // the hero's sword: damage is attack 30 give or take a fifth
        Headless.run(30);
        int health = gunner.health;
        strike(gunner, () -> gunner.health != health);
        assertTrue("took " + (health - gunner.health), health - gunner.health >= 24 && health - gunner.health <= 35);
        // With health 1 the next hit kills; after 45 more frames update() returns false for the
        // dead actor.
        gunner.health = 1;
        strike(gunner, () -> gunner.health <= 0);
        assertEquals(4, gunner.state);
        assertEquals("experience", 30, Game.stats[5]);
        Headless.run(45);
        assertFalse(gunner.update());
    }

    @Test
    public void dropsAreCollectedIntoResources()
    {
        // A fixed seed makes the drops come out the same on every run.
        Game.random.setSeed(1);
        Headless.put(500);
        // The counts are cloned before the flash so the total is compared with the starting
        // amounts.
        int[] before = Game.resources.clone();
        Game.flash(0xFF0000, 0, false, 10);
        // while the screen flashes, the enemies drop something every other five frames
        Headless.run(60);
        int total = Game.resources[0] + Game.resources[1] + Game.resources[2];
        assertTrue(total > before[0] + before[1] + before[2]);
        assertFalse(Game.flashing);
    }

    @Test
    public void bossesShareOneHealthPoolAndTheirDefeatLeavesTheStage()
    {
        Game.loadStage(88);
        // 300 + 30 * 88 = 2940 for this stage's pool.
        assertEquals(300 + 30 * 88, Game.bossHp);
        Actor boss = SpriteManager.sprites[4];
        assertEquals(19, boss.kind);
        // The pool is cut to 20 so a few swings empty it.
        Game.bossHp = 20;
        strike(boss, () -> Game.bossHp <= 0);
        assertEquals(11, boss.state);
        Headless.run(70);
        assertEquals(89, Game.stage);
        // Stage 89's pool is 150, not 300 + 30 * 89 = 2970, so that stage sets its own value.
        assertEquals(150, Game.bossHp);
    }

    @Test
    public void aLockedStageHoldsTheCameraUntilItIsUnlocked()
    {
        quietStage();
        Game.cameraLocked = Game.stageLocked = true;
        SpriteManager.setBounds(-1, -1);
        int camX = SpriteManager.camX;
        Headless.hold(Headless.RIGHT, 40);
        // The camera holds while both flags are set; below only stageLocked is cleared and
        // cameraLocked stays true, yet the camera follows.
        assertEquals(camX, SpriteManager.camX);
        Game.stageLocked = false; // as the stage-91 kill count and the stage-92 boss do
        Headless.hold(Headless.RIGHT, 40);
        assertTrue(SpriteManager.camX > camX);
    }

    @Test
    public void pitFallCostsThirtyAndRespawnsOnTheLastGround()
    {
        quietStage();
        Headless.put(430);
        Headless.hold(Headless.RIGHT, 14);
        // The loop waits for stats[1] to leave 300, the hit points of the new game.
        for (int i = 0; i < 40 && Game.stats[1] == 300; i++)
            Headless.run(1);
        // 300 - 30 = 270, and the respawn stands him on the ground short of x 460.
        assertEquals(270, Game.stats[1]);
        assertEquals(271, player.posY >> 8);
        assertTrue(player.posX >> 8 < 460);
        assertEquals(Game.STATE_PLAY, Game.gameState);
    }

    @Test
    public void heroBFallsIntoThePitToo()
    {
        Game.heroIndex = 1;
        quietStage();
        Headless.put(430);
        Headless.hold(Headless.RIGHT, 30);
        for (int i = 0; i < 40 && Game.stats[1] == 300; i++)
            Headless.run(1);
        assertEquals(270, Game.stats[1]);
        // After the respawn he is still hero B.
        assertEquals(6, player.kind);
        assertEquals(271, player.posY >> 8);
    }

    @Test
    public void noHitPointsLeftEndsTheGameAndAKeyReturnsToTheTitle()
    {
        quietStage();
        // Twenty hit points are fewer than the 30 the pit costs, so the fall ends the game.
        Game.stats[1] = 20;
        Headless.put(430);
        Headless.hold(Headless.RIGHT, 14);
        Headless.run(40);
        assertEquals(Game.STATE_OVER, Game.gameState);
        Headless.press(FIRE);
        Headless.run(1);
        assertEquals(Game.STATE_TITLE, Game.gameState);
    }

    @Test
    public void heroADiesOfHisWoundsAtTheEndOfHisFall()
    {
        // Stage 1 keeps its enemies, and a hit there costs 27 (see the damage test), which is more
        // than these 5 hit points.
        Game.stats[1] = 5;
        Headless.put(430);
        for (int i = 0; i < 400 && Game.gameState == Game.STATE_PLAY; i++)
            Headless.run(1);
        assertEquals(Game.STATE_OVER, Game.gameState);
        assertEquals(3, player.kind);
    }
}
