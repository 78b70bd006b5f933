package gamePackage;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// cMIDlet.java - Main MIDlet class.
// MIDlet lifecycle manager: entry point, app start/pause/destroy handlers.
// Also opens a web page on exit.

public class cMIDlet extends MIDlet
{
    static cMIDlet instance = null;
    private static Game canvas = null;

    // Initializes the game canvas and displays it.
    public void old_init()
    {
        // instance must be set before destroyApp or openUrlAndExit run, since both go through it.
        instance = this;
        canvas = new Game();
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void startApp()
    {
        // The first start launches the game; later resumes only notify the canvas.
        if (!Game.started)
        {
            old_init();
            canvas.start();
            return;
        }
        
        canvas.showNotify();
    }

    public void pauseApp()
    {
        if (Game.started)
            canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional)
    {
        Display.getDisplay(instance).setCurrent(null);
        notifyDestroyed();
    }

    /**
     * Exit still proceeds when the platform request throws; the exception is swallowed.
     */
    public final void openUrlAndExit()
    {
        try
        {
            instance.platformRequest("http://portal.example/cms/go/jpgd");
        }
        catch (Exception e)
        {
        }
        destroyApp(true);
        // Cleared after destroyApp, which needs instance to reach the Display.
        instance = null;
    }
}
