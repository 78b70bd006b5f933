package gamePackage;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Loading and drawing a stage: the loader, the record layout, the map bounds, a second load. */
public class StageTest
{
    @Before
    public void setUp() throws Exception
    {
        Headless.setUp();
        Headless.newGame();
    }

    @Test
    public void newGameLoadsAndDrawsTheFirstStage()
    {
        assertEquals(1, Game.stage);
        Actor player = Headless.player();
        Headless.run(5);
        assertEquals(0, player.kind);
        // Positions are fixed point with 8 fraction bits, so a posX of 12288 is x 48 px.
        assertEquals(48, player.posX >> 8);
        assertEquals(271, player.posY >> 8);
        assertEquals(3, player.tileBelow);
        // record 2 became hero A's companion at the player's feet; the shopkeeper is in view
        assertEquals(26, SpriteManager.sprites[2].kind);
        assertEquals(player.posX, SpriteManager.sprites[2].posX);
        assertEquals(25, SpriteManager.sprites[4].kind);
        // the hero is drawn in its colour above its feet, the ground below them
        int x = (player.posX >> 8) - SpriteManager.camX;
        int y = (player.posY >> 8) - SpriteManager.camY;
        // The mask keeps the top five bits of each channel, so a colour rounded on storage still
        // matches; the ground pixel below is compared exactly.
        assertEquals(0x3060FF & 0xF8F8F8, Headless.pixel(x + 4, y - 20) & 0xF8F8F8);
        assertEquals(0x806040, Headless.pixel(x + 4, y + 5));
        // the camera follows the hero
        int camX = SpriteManager.camX;
        Headless.hold(Headless.RIGHT, 30);
        assertTrue(SpriteManager.camX > camX);
    }

    @Test
    public void recordsGiveKindStateFlagsCountersAndPositions()
    {
        // the warp gate, record 12, is one of the kinds created with the stage
        Actor gate = SpriteManager.sprites[12];
        assertEquals(42, gate.kind);
        assertEquals(0, gate.state);
        assertTrue(gate.flags[3]);
        assertFalse(gate.flags[0]);
        // 900 << 8 is 230400, x 900 px in the same fixed-point form.
        assertEquals(900 << 8, gate.posX);
        assertEquals(271 << 8, gate.posY);
        assertArrayEquals(new int[] {10, 11, 0, 0}, gate.counters);
        // the door, record 11, is created once it comes near the view
        assertNull(SpriteManager.sprites[11]);
        // Two bytes are read high byte first as a signed value, so 0xFFFE gives -2, not 65534.
        assertEquals(-2, Game.readShort(new byte[] {(byte)0xFF, (byte)0xFE}, 0));
        assertEquals(0x1234, Game.readShort(new byte[] {0x12, 0x34}, 0));
    }

    @Test
    public void tilesOutsideTheMapAreWallsAtTheSidesAndOpenAboveAndBelow()
    {
        int columns = Game.mapColumns[0];
        int rows = Game.mapRows[0];
        assertEquals(3, Game.getTile(-1, 18));
        assertEquals(3, Game.getTile(columns, 18));
        assertEquals(0, Game.getTile(5, -1));
        assertEquals(0, Game.getTile(5, rows));
        assertEquals(3, Game.getTile(5, 18));
        assertEquals(4, Game.getTile(8, 13));
        assertEquals(0, Game.getTile(28, 18)); // the pit
    }

    @Test
    public void stagesLoadAgainAndAgain()
    {
        for (int i = 0; i < 3; i++)
        {
            Game.loadStage(88);
            Game.loadStage(1);
        }
        // After six loads the two counts are still equal, so each load replaces the previous
        // stage's actors and kinds instead of adding to them.
        assertEquals(SpriteManager.spriteCount, SpriteManager.kindCount);
        assertEquals(25, SpriteManager.spriteKinds[4]);
        Headless.run(3);
        assertEquals(0, Headless.player().kind);
    }

    @Test
    public void moreActorsThanThePoolComeIntoViewAndAreDrawn()
    {
        // test stage 3: 40 kind-20 actors, 20 px apart from x 600, drawn after the others
        Game.loadStage(3);
        // Stepping the view across in 60 px moves lets actors enter the view and leave it in turn.
        for (int x = 100; x < 1500; x += 60)
            Headless.put(x);
        // the last ones are in view; the first ones left the view and gave up their slots
        assertEquals(20, SpriteManager.sprites[42].kind);
        assertNull(SpriteManager.sprites[3]);
    }

    @Test
    public void animationEndsSetTheNextStateAndAMinusOneStepHides()
    {
        Actor player = Headless.player();
        player.setFrame(5, 1); // landing: one step of three ticks, then idle
        Headless.run(2);
        assertEquals(5, player.state);
        // Two ticks into a three-tick step the state is still 5; by the fourth tick the step has
        // ended and the next state, 0, is set.
        Headless.run(2);
        assertEquals(0, player.state);
        Headless.put(400);
        Actor gunner = SpriteManager.sprites[9];
        gunner.setFrame(4, 1); // dead: shown for 20 ticks, then a -1 step
        // 19 ticks plus this update make the 20 shown ticks; update() still reports the actor as
        // shown.
        Headless.run(19);
        assertTrue(gunner.update());
        Headless.run(2);
        // Once the -1 step is reached, update() reports the actor as hidden.
        assertFalse(gunner.update());
    }
}
