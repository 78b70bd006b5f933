/*
 * Tests the title menu, the start of a new game, the credits screen, and pausing and resuming the
 * loop thread. Each test begins on the title screen with the first entry chosen, then drives the
 * game through Headless key presses and frame runs. It checks results through game fields and
 * screen pixels.
 */
package gamePackage;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Start, credits, pause and resume. */
public class StartTest
{
    @Before
    public void setUp() throws Exception
    {
        // Resetting gameState and titleIndex after setUp keeps each test from inheriting the menu
        // position or screen left by an earlier test.
        Headless.setUp();
        Game.gameState = Game.STATE_TITLE;
        Game.titleIndex = 0;
    }

    /**
     * Counts pixels in the half-open rectangle x0..x1-1, y0..y1-1 that exactly equal pure yellow,
     * so only the highlighted menu entry is counted.
     */
    private static int yellowPixels(int x0, int y0, int x1, int y1)
    {
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if (Headless.pixel(x, y) == 0xFFFF00)
                    n++;
        return n;
    }

    @Test
    public void startShowsTheTitleMenu()
    {
        assertTrue(Game.started);
        assertTrue(javax.microedition.lcdui.Display.getDisplay(Headless.midlet).getCurrent() instanceof Game);
        Headless.run(1);
        // the chosen entry is drawn in yellow; Down moves the choice to the second entry
        assertTrue(yellowPixels(60, 140, 180, 160) > 0);
        Headless.press(Headless.DOWN);
        Headless.run(1);
        assertEquals(0, yellowPixels(60, 140, 180, 160));
        assertTrue(yellowPixels(60, 164, 180, 184) > 0);
    }

    @Test
    public void theKeyThatStartsANewGameStaysOutOfTheStage()
    {
        // Cleared first so the raw key calls below are the only input the game sees.
        Game.clearInput();
        Headless.game().keyPressed(-5);
        for (int i = 0; i < 10; i++)
        {
            Headless.run(1);
            Headless.game().keyRepeated(-5); // the device repeats a held key
        }
        Headless.game().keyReleased(-5);
        assertEquals(1, Game.stage);
        assertEquals(0, Headless.player().state);
        Headless.press(-5);
        Headless.run(2);
        assertEquals("a new press attacks", 6, Headless.player().state);
    }

    @Test
    public void pauseStopsTheLoopAndStartResumesIt() throws Exception
    {
        Headless.midlet.startApp();
        // The first sleep gives the loop thread time to start before the frame count is sampled.
        Thread.sleep(300);
        int before = Game.frameCount;
        Thread.sleep(300);
        assertTrue("the loop runs", Game.frameCount > before);
        Headless.midlet.pauseApp();
        // This wait lets any frame already in progress finish, so a late increment is not mistaken
        // for a running loop.
        Thread.sleep(150);
        before = Game.frameCount;
        Thread.sleep(300);
        assertEquals("the loop stopped", before, Game.frameCount);
    }

    @Test
    public void creditsScrollAndAKeyReturns()
    {
        Headless.press(50); // 2 chooses the credits
        Headless.run(2);
        assertEquals(Game.STATE_CREDITS, Game.gameState);
        // the text is taller than the screen, so it moves up a pixel a frame
        int[] first = new int[240 * 280];
        int[] later = new int[240 * 280];
        // Copies a 240-pixel-wide block of rows 10 to 289 into the array, with one row per 240
        // entries.
        Headless.screen.getRGB(first, 0, 240, 0, 10, 240, 280);
        Headless.run(5);
        Headless.screen.getRGB(later, 0, 240, 0, 10, 240, 280);
        assertFalse(java.util.Arrays.equals(first, later));
        Headless.press(-5);
        Headless.run(1);
        assertEquals(Game.STATE_TITLE, Game.gameState);
    }
}
