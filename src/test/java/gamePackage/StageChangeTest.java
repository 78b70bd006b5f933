package gamePackage;

import static org.junit.Assert.*;

import org.junit.Test;

/** J6: doors, warp gates, lifts, boss exits and the teleport shop each land where the code says. */
public class StageChangeTest extends OnStage
{
    @Test
    public void doorsLoadTheirStageWithThePlayerAtTheArrivalPointAndFacing()
    {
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
        assertEquals(9, SpriteManager.spriteCount);
        // stage 9's door opens with Up and faces the player left on arrival
        Headless.put(600);
        Headless.run(3);
        Headless.press(Headless.UP);
        runUntilStage(1, 5);
        assertEquals(700, player.posX >> 8);
        assertTrue(player.flags[0]);
    }

    @Test
    public void warpGatesArriveAtTheGateOfTheirEntry()
    {
        Headless.put(900);
        Headless.run(3);
        assertTrue("the gate shows its prompt", Game.promptActive);
        Headless.press(Headless.UP);
        Headless.run(2);
        assertEquals(23, player.kind);
        runUntilStage(10, 60);
        assertEquals(200, player.posX >> 8);
        assertEquals(447, player.posY >> 8);
        assertEquals(0, player.kind);
        assertTrue(player.flags[3]);
        Headless.run(3);
        Headless.press(Headless.UP);
        runUntilStage(1, 60);
        assertEquals(900, player.posX >> 8);
    }

    @Test
    public void liftsAndBossExitsGoToTheirLevel()
    {
        // what the lift of stage 5 sets when it rises above y 100
        Game.changeLevel = true;
        Game.nextLevel = 6 + 900;
        Game.playerSpawn[1] = 100;
        Game.playerSpawn[2] = 775;
        runUntilStage(6, 2);
        assertEquals(100, player.posX >> 8);
        Headless.run(10);
        assertEquals(49 * 16 - 1, player.posY >> 8);
        // the boss of stage 89 leaves for stage 0 once the shared pool is empty
        Game.loadStage(89);
        Actor boss = SpriteManager.sprites[3];
        Game.bossHp = 1;
        strike(boss, () -> Game.bossHp <= 0);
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
        assertTrue(Game.itemSelected);
        assertEquals(0, Game.selectedItem);
        Headless.press(FIRE);
        runUntilStage(0, 3);
        assertEquals(40, player.posX >> 8);
        assertEquals(495, player.posY >> 8);
        assertEquals(5, Game.resources[0]);
        assertEquals(177, Game.lastMessage);
        // too little for the teleport to stage 10: nothing is spent, message 150
        Game.loadStage(1);
        Headless.put(260);
        Headless.run(20);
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
        Game.resources = new int[] {100, 100, 100};
        Game.selectedMenu = 4;
        Headless.put(290);
        Headless.run(20);
        Headless.press(FIRE);
        Headless.run(2);
        assertEquals(Game.STATE_REFUSED, Game.gameState);
        assertEquals(198, Game.lastMessage);
        assertEquals(1, Game.stage);
        Headless.press(FIRE);
        Headless.run(2);
        assertEquals(Game.STATE_PLAY, Game.gameState);
        // with the armour hero B is taken as hero A to stage 88
        Game.hasArmor = true;
        Game.heroIndex = 1;
        Headless.run(10);
        Headless.press(FIRE);
        runUntilStage(88, 3);
        assertEquals(0, player.kind);
        assertEquals(426, player.posX >> 8);
    }
}
