/*
 * Drives a headless game through the in-game menu, the shop page, message triggers, kill quotas,
 * quests, the screen flash and the charge gauge, and checks static Game fields and screen pixels
 * after each step. Every test starts from OnStage's setup, a new game with the player actor
 * fetched after two frames. Each test then places the hero with Headless.put, feeds keys with
 * press, hold or the raw keyPressed and keyReleased calls, and advances frames with run. Repeated
 * sword swings go through the inherited strike helper.
 */
package gamePackage;

import static org.junit.Assert.*;

import org.junit.Test;

/** The in-game menu and the shop page; messages, stage scripts and what actors show. */
public class MenuMessageTest extends OnStage
{
    @Test
    public void aSoftKeyOpensTheMenuWhichPausesTheStageAndTurnsPages()
    {
        // Starting from page 0 makes the four Right presses below land on page 4.
        Game.selectedMenu = 0;
        Headless.put(380);
        // The actor in sprite slot 9 is taken before the menu opens, so the later checks compare
        // the same actor.
        Actor gunner = SpriteManager.sprites[9];
        // opened in mid-jump, the menu holds the stage still, animations too
        Headless.press(Headless.UP);
        // Three frames after Up the hero is partway into the jump, so the saved posY and state 2
        // are mid-air values.
        Headless.run(3);
        Headless.press(Headless.SOFT_RIGHT);
        Headless.run(1);
        assertEquals(Game.STATE_MENU, Game.gameState);
        assertEquals(0x202040, Headless.pixel(20, 120));
        int x = gunner.posX;
        int state = gunner.state;
        int y = player.posY;
        // Sixty frames in the menu would move the actor or the hero if the stage were still being
        // updated.
        Headless.run(60);
        assertEquals(x, gunner.posX);
        assertEquals(state, gunner.state);
        assertEquals(y, player.posY);
        assertEquals(2, player.state);
        // Each Right press plus one frame turns one page, so four presses take selectedMenu from 0
        // to 4.
        for (int i = 0; i < 4; i++)
        {
            Headless.press(Headless.RIGHT);
            Headless.run(1);
        }
        assertEquals(4, Game.selectedMenu);
        Headless.press(FIRE);
        Headless.run(1);
        assertEquals(Game.STATE_PLAY, Game.gameState);
        assertEquals(4, Game.selectedMenu);
        // the jump goes on from where it was
        Headless.run(1);
        assertEquals(2, player.state);
        // A smaller posY is higher up, so the hero went on rising from the saved height once the
        // menu closed.
        assertTrue(player.posY < y);
        Headless.run(60);
        // Either a changed x or a changed state passes, since the actor may stand still while its
        // state changes.
        assertTrue(gunner.posX != x || gunner.state != state);
    }

    @Test
    public void theShopBuysOnlyAfterItsPageWasShown()
    {
        // Fifty of resource 0 is set first, so an unchanged count and stage point to the unseen
        // shop page rather than to a shortfall.
        Game.resources[0] = 50;
        // Twenty frames at x 230 let the item there become selected before FIRE.
        Headless.put(230);
        Headless.run(20);
        Headless.press(FIRE);
        Headless.run(2);
        assertEquals(1, Game.stage);
        assertEquals(50, Game.resources[0]);
        // the keeper opens the menu; its shop page makes the items sell
        Headless.put(200);
        Headless.run(20);
        Headless.press(FIRE);
        Headless.run(1);
        assertEquals(Game.STATE_MENU, Game.gameState);
        // One Left turns to the shop page, and FIRE then closes the menu again.
        Headless.press(Headless.LEFT);
        Headless.run(1);
        Headless.press(FIRE);
        Headless.run(1);
        Headless.put(230);
        Headless.run(20);
        Headless.press(FIRE);
        Headless.run(2);
        // Stage 0 shows the purchase went through, because the item at x 230 teleports to stage 0,
        // as StageChangeTest checks.
        assertEquals(0, Game.stage);
    }

    @Test
    public void theMenuPointOpensTheMenuAtItsFirstPage()
    {
        // A page other than 0 is set, so reading 0 afterwards proves the menu point resets it.
        Game.selectedMenu = 3;
        Headless.put(330);
        Headless.run(10);
        Headless.press(FIRE);
        Headless.run(1);
        assertEquals(Game.STATE_MENU, Game.gameState);
        assertEquals(0, Game.selectedMenu);
    }

    @Test
    public void aMessageTriggerShowsItsTextOnceUntilFireClosesIt()
    {
        // Right is held with keyPressed alone for at most 40 frames, and the walk stops as soon as
        // a message shows.
        Headless.game().keyPressed(Headless.RIGHT);
        for (int i = 0; i < 40 && !Game.messageShowing; i++)
            Headless.run(1);
        Headless.game().keyReleased(Headless.RIGHT);
        assertTrue(Game.messageShowing);
        assertEquals(5, Game.lastMessage);
        assertEquals(0xFFFFFF, Headless.pixel(8, 260));
        // the box takes the keys: the hero stands still under it
        int x = player.posX;
        Headless.hold(Headless.RIGHT, 10);
        assertEquals(x, player.posX);
        Headless.press(FIRE);
        Headless.run(1);
        assertFalse(Game.messageShowing);
        // Walking 30 frames left and back across the trigger must not show the message again.
        Headless.hold(Headless.LEFT, 30);
        Headless.hold(Headless.RIGHT, 30);
        assertFalse(Game.messageShowing);
    }

    @Test
    public void killQuotasClearTheStageOrStartTheQuestEvent()
    {
        // With questData[128] at 1 the quest path is on, and counters[3] of sprite 0 at 4 leaves
        // the count one short of the fifth kill.
        Game.loadStage(9);
        Game.questData[128] = 1;
        SpriteManager.sprites[0].counters[3] = 4;
        Headless.put(130);
        Actor first = SpriteManager.sprites[3];
        first.health = 1;
        strike(first, () -> first.health <= 0);
        // With the quest on, the kill shows message 16 instead of clearing the stage.
        assertEquals(16, Game.lastMessage);
        assertEquals(0, Game.levelCleared[9]);
        // without the quest the fifth kill clears the stage
        Game.messageShowing = false;
        Game.questData[128] = 0;
        // The count is set back to 4 so the second kill is again the fifth.
        SpriteManager.sprites[0].counters[3] = 4;
        Actor second = SpriteManager.sprites[4];
        second.health = 1;
        strike(second, () -> second.health <= 0);
        assertEquals(1, Game.levelCleared[9]);
    }

    @Test
    public void aNewGamesQuestIsDoneByPlayAndShowsItsNoticeForAWhile()
    {
        // quest 0, taken from the start: one gunner on a stage up to 9
        assertEquals(1, Game.questData[0]);
        Headless.put(500);
        Actor gunner = SpriteManager.sprites[9];
        // With health 1 a single hit kills the actor.
        gunner.health = 1;
        strike(gunner, () -> gunner.health <= 0);
        assertEquals(2, Game.questData[6]);
        assertTrue(Game.noticeTimer > 0);
        // Pixel (20, 45) reads 0x000040 while the notice is drawn.
        assertEquals(0x000040, Headless.pixel(20, 45));
        // noticeDuration frames are enough for the timer to count down to 0.
        Headless.run(Game.noticeDuration);
        assertEquals(0, Game.noticeTimer);
    }

    @Test
    public void theSpecialFlashesTheScreenAndTheChargeShowsItsGauge()
    {
        Game.loadStage(2);
        Headless.run(2);
        // Key code 57 is '9'; the loop then waits up to 40 frames for flashTimer to start.
        Headless.press(57);
        for (int i = 0; i < 40 && Game.flashTimer == 0; i++)
            Headless.run(1);
        assertTrue(Game.flashing);
        boolean red = false;
        // Headless.run sits in the loop's update part, so two consecutive frames are sampled, and
        // red on either one passes.
        for (int i = 0; i < 2; i++, Headless.run(1))
            red |= Headless.pixel(120, 100) == 0xFF0000;
        assertTrue(red);
        // hero B's charge: 7 held fills the gauge
        Headless.run(60);
        // With heroIndex 1, energy stats[3] at 100 and a reload, hero B is the one on the stage.
        Game.heroIndex = 1;
        Game.stats[3] = 100;
        Game.loadStage(2);
        Headless.run(2);
        Headless.game().keyPressed(55);
        for (int i = 0; i < 30; i++)
        {
            Headless.run(1);
            Headless.game().keyRepeated(55); // the device repeats a held key
        }
        // Thirty held frames take the gauge above 14, and after release two frames empty it.
        assertTrue(Game.gaugeValue > 14);
        Headless.game().keyReleased(55);
        Headless.run(2);
        assertEquals(0, Game.gaugeValue);
    }
}
