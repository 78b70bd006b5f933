package gamePackage;

import static org.junit.Assert.*;

import org.junit.Test;

/** Doors, warp gates, lifts, boss exits and the teleport shop each land where the code says. */
public class StageChangeTest extends OnStage
{
    @Test
    public void doorsLoadTheirStageWithThePlayerAtTheArrivalPointAndFacing()
    {
        // An unusual value, to show hit points carry through the door.
        Game.stats[1] = 123;
        Headless.put(840);
        Headless.game().keyPressed(Headless.RIGHT);
        runUntilStage(9, 20);
        Headless.game().keyReleased(Headless.RIGHT);
        assertEquals(48, player.posX >> 8);
        assertEquals(271, player.posY >> 8);
        assertFalse(player.flags[0]);
        assertFalse(Game.inputLocked);
        assertEquals(123, Game.stats[1]);
        // Stage 9 loads nine sprites.
        assertEquals(9, SpriteManager.spriteCount);
        // stage 9's door opens with Up and faces the player left on arrival; the stage runs on
        Headless.put(600);
        Headless.run(3);
        Headless.press(Headless.UP);
        runUntilStage(1, 5);
        // Arrives at x 700 facing left, and is still there 20 frames later.
        assertEquals(700, player.posX >> 8);
        assertTrue(player.flags[0]);
        Headless.run(20);
        assertEquals(1, Game.stage);
        assertEquals(700, player.posX >> 8);
        assertEquals(271, player.posY >> 8);
    }

    @Test
    public void warpGatesArriveAtTheGateOfTheirEntry()
    {
        Headless.put(900);
        Headless.run(3);
        // Three frames at x 900 make the gate show its prompt.
        assertTrue("the gate shows its prompt", Game.promptActive);
        Headless.press(Headless.UP);
        Headless.run(2);
        // Kind 23 for the warp, then stage 10 within 60 frames at (200, 447).
        assertEquals(23, player.kind);
        runUntilStage(10, 60);
        assertEquals(200, player.posX >> 8);
        assertEquals(447, player.posY >> 8);
        assertEquals(0, player.kind);
        assertTrue(player.flags[3]);
        Headless.run(3);
        Headless.press(Headless.UP);
        runUntilStage(1, 60);
        // Back on stage 1 at x 900, the gate he entered by.
        assertEquals(900, player.posX >> 8);
    }

    // Stands the player on the lift of the stage, which carries him to the next one.
    private void rideTheLift(int stage, int next)
    {
        Game.loadStage(stage);
        // x 316 is the lift; the next stage must load within 150 frames.
        Headless.put(316);
        runUntilStage(next, 150);
    }

    @Test
    public void liftsAndBossExitsGoToTheirLevel()
    {
        // stage 5's lift rises out of the top; on stage 6 it goes on up to the ledge at y 640
        rideTheLift(5, 6);
        assertEquals(100, player.posX >> 8);
        // Arrives at (100, 775); within 120 frames the lift takes him above y 640.
        assertEquals(775, player.posY >> 8);
        Headless.run(120);
        assertTrue(player.posY >> 8 < 640);
        Headless.hold(Headless.RIGHT, 30);
        Headless.run(10);
        // 40 * 16 - 1 = 639: his feet on the ledge at row 40's top.
        assertEquals(40 * 16 - 1, player.posY >> 8);
        assertTrue(player.posX >> 8 > 128);
        // stage 7's lift sinks down its shaft; on stage 8 it goes on down from the top
        rideTheLift(7, 8);
        assertEquals(531, player.posX >> 8);
        Headless.run(60);
        assertTrue(player.posY >> 8 > 100);
        assertEquals(8, Game.stage);
        // the boss of stage 89 leaves for stage 0 once the shared pool is empty
        Game.loadStage(89);
        Actor boss = SpriteManager.sprites[3];
        Game.bossHp = 1;
        strike(boss, () -> Game.bossHp <= 0);
        // Within 80 frames of the pool emptying, stage 0 loads and shows message 208.
        runUntilStage(0, 80);
        assertEquals(208, Game.lastMessage);
    }

    @Test
    public void theShopTeleportsForItsPriceAndRefusesWhatIsShort()
    {
        Game.resources[0] = 15;
        Game.selectedMenu = 4;
        Headless.put(230);
        Headless.run(20);
        // After 20 frames at x 230, item 0 is selected.
        assertTrue(Game.itemSelected);
        assertEquals(0, Game.selectedItem);
        Headless.press(FIRE);
        runUntilStage(0, 3);
        assertEquals(40, player.posX >> 8);
        assertEquals(495, player.posY >> 8);
        // 15 less the teleport's price leaves 5.
        assertEquals(5, Game.resources[0]);
        assertEquals(177, Game.lastMessage);
        // too little for the teleport to stage 10: nothing is spent, message 150
        Game.loadStage(1);
        // x 260 is the stage-10 teleport, which 5 cannot pay for.
        Headless.put(260);
        Headless.run(20);
        // Closed by hand so that FIRE reaches the shop rather than the box.
        Game.messageShowing = false;
        Headless.press(FIRE);
        Headless.run(2);
        assertEquals(1, Game.stage);
        assertEquals(5, Game.resources[0]);
        assertEquals(150, Game.lastMessage);
    }

    @Test
    public void theLastTeleportIsRefusedWithoutTheArmourAndTakesHeroA()
    {
        // 100 of each, so the price is not what refuses the teleport.
        Game.resources = new int[] {100, 100, 100};
        Game.selectedMenu = 4;
        Headless.put(290);
        Headless.run(20);
        Headless.press(FIRE);
        Headless.run(2);
        // Without the armour the teleport is refused with message 198, and FIRE returns to play.
        assertEquals(Game.STATE_REFUSED, Game.gameState);
        assertEquals(198, Game.lastMessage);
        assertEquals(1, Game.stage);
        Headless.press(FIRE);
        Headless.run(2);
        assertEquals(Game.STATE_PLAY, Game.gameState);
        // with the armour hero B is taken as hero A to stage 88
        Game.hasArmor = true;
        // Hero B is chosen, so that kind 0 on arrival shows he went as hero A.
        Game.heroIndex = 1;
        Headless.run(10);
        Headless.press(FIRE);
        runUntilStage(88, 3);
        assertEquals(0, player.kind);
        assertEquals(426, player.posX >> 8);
    }
}
