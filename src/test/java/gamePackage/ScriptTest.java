package gamePackage;

import static org.junit.Assert.*;

import org.junit.Test;

/** Messages through the scripted stages, and the values their scripts wait on. */
public class ScriptTest extends OnStage
{
    private void enter(int stage, int x)
    {
        Game.playerSpawn[0] = 0;
        Game.playerSpawn[1] = x;
        Game.playerSpawn[2] = 271;
        Game.loadStage(stage);
        Headless.run(1);
        player = Headless.player();
    }

    // Runs until message id shows, then closes it with FIRE.
    private void read(int id, int frames)
    {
        // Waits for this message in particular; an earlier one fails the assertions.
        for (int i = 0; i < frames && !(Game.messageShowing && Game.lastMessage == id); i++)
            Headless.run(1);
        assertTrue("message " + id, Game.messageShowing);
        assertEquals(id, Game.lastMessage);
        Headless.press(FIRE);
        Headless.run(1);
    }

    // Holds Right (as the device repeats it) until the player is past x.
    private void walkTo(int x)
    {
        Headless.game().keyPressed(Headless.RIGHT);
        // Stops early when a message shows, since the box takes the keys; at most 300 frames.
        for (int i = 0; i < 300 && (player.posX >> 8) < x && !Game.messageShowing; i++)
        {
            Headless.game().keyRepeated(Headless.RIGHT);
            Headless.run(1);
        }
        Headless.game().keyReleased(Headless.RIGHT);
    }

    @Test
    public void theHubLeadsToStage99WhosePromptsFollowTheView()
    {
        Game.loadStage(10);
        // On stage 10, Up at x 900 leads to stage 93.
        Headless.put(900);
        Headless.run(3);
        Headless.press(Headless.UP);
        runUntilStage(93, 5);
        // 100 + 48 * 16 = 868.
        Headless.put(100 + 48 * 16); // the last of the hub's doors
        Headless.run(3);
        Headless.press(Headless.UP);
        runUntilStage(99, 5);
        // the scripted hero's group is there from the start, and the view moving right prompts
        assertTrue(SpriteManager.sprites[3].flags[3]);
        walkTo(900);
        assertTrue(SpriteManager.camX > 370);
        // One frame only: the message must already show once the view has moved right.
        read(52, 1);
        walkTo(900);
        read(53, 1);
        // back left, the last two prompts, and the door back
        Headless.put(200);
        read(54, 5);
        read(55, 5);
        // The four prompts leave scriptStep at 24.
        assertEquals(24, Game.scriptStep);
        Headless.run(20); // the idle pose ends
        Headless.press(Headless.UP);
        runUntilStage(93, 5);
        // Back on stage 93 at x 868, the door he took.
        assertEquals(100 + 48 * 16, player.posX >> 8);
    }

    @Test
    public void stage98sTutorialRunsFromTheArrivalAndAFirePressArmsEachStep()
    {
        Game.tutorialStep = 9; // left over from stage 96
        Game.scriptStep = 16; // left over from stage 97
        enter(98, 100);
        read(2, 40);
        // the FIRE that closed message 2 armed step 1: Right makes the hero walk
        Headless.press(Headless.RIGHT);
        read(143, 40);
        assertEquals(2, Game.tutorialStep);
        // a forced press lasts five ticks
        Game.tutorialActive = true;
        // Five ticks: still active after four, cleared on the fifth.
        Game.attackTimer = 5;
        Headless.run(4);
        assertTrue(Game.tutorialActive);
        Headless.run(1);
        assertFalse(Game.tutorialActive);
    }

    @Test
    public void stage96sStoryGoesOnToTheNextSceneOnceItsMessageIsRead()
    {
        enter(96, 48);
        Headless.hold(Headless.DOWN, 10);
        Headless.run(20);
        assertEquals(19, player.state); // crouched until 0
        // Key code 48 is '0'.
        Headless.press(48);
        for (int i = 0; i < 200 && !Game.messageShowing; i++)
            Headless.run(1);
        assertEquals(173, Game.lastMessage);
        // Unread, the message holds stage 96 for 30 frames; FIRE lets stage 97 load.
        Headless.run(30);
        assertEquals(96, Game.stage);
        Headless.press(FIRE);
        runUntilStage(97, 15);
        assertEquals(38, player.kind); // 97 opens with the hero knocked down
    }

    @Test
    public void stage95sFallenBossGivesWayToTheWalkOffWhichLeadsOn()
    {
        enter(95, 48);
        Actor boss = SpriteManager.sprites[4];
        Game.bossHp = 1;
        strike(boss, () -> Game.bossHp <= 0);
        // Up to 300 frames for the walk-off to reach stage 96.
        for (int i = 0; i < 300 && Game.stage == 95; i++)
            Headless.run(1);
        assertEquals(96, Game.stage);
        assertEquals(243, Game.lastMessage);
    }

    @Test
    public void stage91HoldsTheViewForTwoWavesThenShowsItsExit()
    {
        enter(91, 48);
        // Sprites 3 to 5 are the first wave, 8 to 10 the second; the view stays locked until
        // sprite 10 falls.
        for (int k : new int[] {3, 4, 5, 8, 9, 10})
        {
            Headless.run(10);
            Actor gunner = SpriteManager.sprites[k];
            assertTrue(gunner.flags[3]);
            strike(gunner, () -> gunner.health <= 0);
            assertTrue(Game.cameraLocked == (k < 10));
        }
        // After both waves, sprite 11 has flags[3] set.
        assertTrue(SpriteManager.sprites[11].flags[3]);
    }

    @Test
    public void stage16sQuotaIsWonFromTheBlockAndMeetsTheQuestsOfStages10To19()
    {
        enter(16, 48);
        // Walk, jump with Up, and walk onto the block before swinging.
        walkTo(100);
        Headless.press(Headless.UP);
        walkTo(150);
        Headless.run(10);
        // FIRE every fifth frame, for up to 2000 frames, until a message shows.
        for (int i = 0; i < 2000 && !Game.messageShowing; i++)
        {
            if (i % 5 == 0)
                Headless.press(FIRE);
            Headless.run(1);
        }
        // the quota meets quest 21, which shows its message instead of clearing the stage
        assertEquals(20, Game.lastMessage);
        assertEquals(6, player.counters[3]);
        // Hit points still at the full 300.
        assertEquals(300, Game.stats[1]);
        assertEquals(2, Game.questData[30]);
        assertEquals(2, Game.questData[46]);
    }
}
