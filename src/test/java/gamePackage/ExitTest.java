package gamePackage;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit, in a class of its own: it ends the MIDlet. */
public class ExitTest
{
    @Test
    public void exitEntryEndsTheMidlet() throws Exception
    {
        Headless.setUp();
        Game.gameState = Game.STATE_TITLE;
        Game.titleIndex = 2;
        // Pressed and released before the tick, the tap still reaches that tick as FIRE.
        Headless.press(-5);
        Headless.run(1);
        assertNull(cMIDlet.instance);
        assertNull(MIDletBridge.getMIDletContext(Headless.midlet));
    }
}
