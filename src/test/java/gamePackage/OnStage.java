package gamePackage;

import static org.junit.Assert.assertEquals;

import java.util.function.BooleanSupplier;

import org.junit.Before;

/** Base of the tests that play: a new game on stage 1, and the moves they share. */
abstract class OnStage
{
    static final int FIRE = Headless.FIRE;
    Actor player;

    @Before
    public void setUp() throws Exception
    {
        // Two frames so the new game's stage and player exist before the player is read.
        Headless.setUp();
        Headless.newGame();
        Headless.run(2);
        player = Headless.player();
    }

    // Swings at target from 25 px to its left, facing it, until done says so.
    void strike(Actor target, BooleanSupplier done)
    {
        // Ten thousand hit points, so no enemy hit during up to 60 swings can end the game.
        Game.stats[1] = 10000;
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++)
        {
            // posX carries 8 fraction bits; the hero is placed again before each swing because the
            // target can move.
            Headless.put((target.posX >> 8) - 25);
            // false faces right, toward the target placed to his right.
            player.flags[0] = false;
            Headless.press(FIRE);
            // Three frames per swing; at most 60 swings, about 180 frames.
            Headless.run(3);
        }
    }

    void runUntilStage(int stage, int frames)
    {
        for (int i = 0; i < frames && Game.stage != stage; i++)
            Headless.run(1);
        assertEquals(stage, Game.stage);
        // Read again so the caller acts on the player of the new stage.
        player = Headless.player();
    }
}
