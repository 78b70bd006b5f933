package gamePackage;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// CreditsScroller - Scrolling text display for the credits screen,
// with word wrapping.
public class CreditsScroller {
    private static int width = 0;
    private static int height = 0;
    private static String text = null;
    private static int scrollBottom = 0;
	private static String[] lines = null;
    private static boolean fitsOnScreen = false;
    private static int scrollY = 0;
    private static boolean initialized = false;

    // Creates a credits scroller with word wrapping.
    // The given display size is ignored; a 240x320 screen is used.
    //
    // Parameters:
    //   displayWidth  - Display width (unused)
    //   displayHeight - Display height (unused)
    //   userText      - The text to display
    public CreditsScroller(int displayWidth, int displayHeight, String userText) {
        // The layout is fixed at 240x320. The bottom 35 px are kept for the back label.
        width = 240;
        height = 320;
        text = userText;
        scrollBottom = height - 35;
		lines = wrapText(text, width, Font.getFont(0,0,8));
    }

    public static void resetScroll()
    {
        scrollY = scrollBottom;
    }

    // Wraps text to fit within a given width.
    // Returns an array of lines, each no longer than maxWidth pixels.
    // Handles explicit newlines ('\n') in the source string.
    //
    // Parameters:
    //   text     - Input string to wrap
    //   maxWidth - Maximum pixel width per line
    //   f        - Font used for measuring text width
    //
    // Returns: String array of wrapped lines
    private static String[] wrapText(String text, int maxWidth, Font f)
    {
        // Splits on '\n' and where the next character would reach maxWidth. Empty or null text
        // gives an empty array.
        Vector result = new Vector();
        if (text != null && f != null)
        {
            int p = 0;
            boolean newLine = false;
            int stringLength = text.length();
            int start = 0;
            while (start < stringLength)
            {
                do
                {
                    // When text begins with '\n' at a line start, the line is empty and end still
                    // advances past it.
                    if (text.charAt(start + p) == '\n')
                    {
                        newLine = true;
                        break;
                    }
                    p++;
                    if (start + p >= stringLength)
                        break;
                    if (text.charAt(start + p) == '\n')
                    {
                        newLine = true;
                        break;
                    }
                }
                while (f.substringWidth(text, start, p + 1) < maxWidth);
                int end = stringLength - start > p? start + p: stringLength;
                String wrappedLine = text.substring(start, end);
                if (newLine)
                {
                    newLine = false;
                    // Skips the newline so it does not start the next line.
                    end++;
                }
                result.addElement(wrappedLine);
                start = end;
                p = 0;
            }
        }
        String[] resultStringArray = new String[result.size()];
        result.copyInto(resultStringArray);
        return resultStringArray;
    }

    // Paints the credits text and advances the scrolling animation.
    //
    // Parameters:
    //   g - Graphics object to paint onto
    public static void paintText(Graphics g)
    {
        g.setColor(135,127,253);
        g.setClip(0, 0, width, height);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
		g.setFont(Font.getFont(0,0,8));
        if (!initialized)
        {
            // Text taller than the area scrolls; text that fits is drawn once at y=10.
            if (lines.length * g.getFont().getHeight() > scrollBottom)
            {
                fitsOnScreen = false;
                scrollY = scrollBottom;
            }
            else
            {
                scrollY = 10;
                fitsOnScreen = true;
            }

            initialized = true;
        }

        if (fitsOnScreen)
        {
            for (int i = 0; i < lines.length; i++)
            {
                g.drawString(lines[i], 0, 10 + i * g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            // Scroll up one pixel per frame; once all lines have left
            // the top, restart from the bottom.
            scrollY--;
            // Wraps once the last line is above the top, e.g. 20 lines at 15 px wrap below -300.
            if (scrollY < -lines.length * g.getFont().getHeight())
            {
                scrollY = scrollBottom;
            }
            g.setClip(0, 10, width, height - 25);
            for (int i = 0; i < lines.length; i++)
                g.drawString(lines[i], 0, scrollY + i * g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        // "返回" button
        g.setClip(0, 0, width, height);
        g.drawString("返回", width - g.getFont().stringWidth("返回"), height - g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
    }
}
