// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only what the game calls.
// Under MicroEmulator every lcdui Graphics is a J2SEDisplayGraphics over an AWT Graphics2D. Its
// getGraphics() is called by reflection, since the emulator's MIDlet class loader holds a second
// copy of that class.
package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.microedition.lcdui.Graphics;

/**
 * This has only fillTriangle, while Nokia's DirectGraphics interface has many more methods.
 */
public class DirectGraphics
{
    private Graphics graphics;

    DirectGraphics(Graphics graphics)
    {
        this.graphics = graphics;
    }

    /**
     * Fills the triangle with the ARGB colour blended over what is drawn.
     */
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor)
    {
        Graphics2D awt;
        try
        {
            awt = (Graphics2D)graphics.getClass().getMethod("getGraphics").invoke(graphics);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e.toString());
        }
        awt.setColor(new Color(argbColor, true));
        awt.fillPolygon(new int[] {x1, x2, x3}, new int[] {y1, y2, y3}, 3);
        // The lcdui fills draw in the AWT colour, so set the lcdui colour back.
        graphics.setColor(graphics.getColor());
    }
}
