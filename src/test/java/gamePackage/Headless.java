/*
 * Runs the real game inside the emulator's device with no window, so tests can drive it frame by
 * frame. The context and device built in setUp must exist before the MIDlet starts, and the Game
 * it shows is kept for the other helpers. After setUp, run, press and hold take the place of the
 * loop thread: key calls change Game's key words, and each run frame ticks and then paints into
 * the off-screen screen image that pixel reads.
 */
package gamePackage;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: the emulator's device without a window, the MIDlet started once with its loop
 * stopped, and ticks, keys and frames driven by the test.
 */
class Headless
{
    static cMIDlet midlet;
    static Game game;
    static Image screen;

    static synchronized void setUp() throws Exception
    {
        // setUp is run once; later calls reuse the same MIDlet, Game and screen, so game state
        // carries over between tests.
        if (midlet != null)
            return;
        EmulatorContext ctx = new EmulatorContext() {
            final DisplayComponent dc = new NoUiDisplayComponent();
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(ctx);
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        common.setDevice(DeviceImpl.create(ctx, Headless.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        midlet = new cMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        // Polls up to 100 times, 10 ms apart, until the display's current screen is the Game.
        for (int i = 0; i < 100 && game == null; i++)
        {
            Thread.sleep(10);
            game = (Game)Display.getDisplay(midlet).getCurrent();
        }
        midlet.pauseApp();
        // 120 ms is longer than two of the loop's 50 ms frames.
        Thread.sleep(120);
        screen = Image.createImage(240, 320);
    }

    static Game game()
    {
        return game;
    }

    // Runs n frames as the loop does: a tick, then a paint.
    static void run(int n)
    {
        for (int i = 0; i < n; i++)
        {
            Game.tick();
            paint();
        }
    }

    static void paint()
    {
        Headless.game().paint(screen.getGraphics());
    }

    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so tests compare plain 0xRRGGBB colours.
        return rgb[0] & 0xFFFFFF;
    }

    static void press(int keyCode)
    {
        // With no tick in between, the release goes into keysReleased, not keysHeld: the key shows
        // in keyCurrent for one tick, as latched for the next, and is then gone.
        Headless.game().keyPressed(keyCode);
        Headless.game().keyReleased(keyCode);
    }

    static void hold(int keyCode, int frames)
    {
        Headless.game().keyPressed(keyCode);
        run(frames);
        // After two or more frames the key is no longer in keyCurrent, so the release clears it at
        // once.
        Headless.game().keyReleased(keyCode);
    }

    static Actor player()
    {
        return SpriteManager.sprites[0];
    }

    static void newGame()
    {
        Game.clearInput();
        // A fixed seed makes each test's random draws repeat.
        Game.random.setSeed(7);
        Game.gameState = Game.STATE_TITLE;
        Game.titleIndex = 0;
        press(FIRE);
        run(1);
    }

    // Puts the player (and its companion) at x px on its row, the camera with it.
    static void put(int x)
    {
        // Positions are in 1/256 pixel, so x px is x << 8; camX of x - 120 puts the player
        // mid-screen on the 240 px width.
        player().posX = SpriteManager.sprites[2].posX = x << 8;
        SpriteManager.camX = x - 120;
        run(1);
    }

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;
}
