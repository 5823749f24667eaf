import javax.microedition.lcdui.Graphics;

/**
 * Something drawn in the level at a world point. The level places it among the furniture by
 * depth (layer) and draws it once per placement.
 */
public class Effect
{
    public int layer;
    public int cx;
    public int cy;

    public Effect(int cx, int cy)
    {
        // Stays -1 until the level places the effect among the furniture, and rendering sets it
        // back to -1.
        layer = -1;
        this.cx = cx;
        this.cy = cy;
    }

    /**
     * Draws a small marker standing on (cx, cy).
     */
    public void draw(Graphics g)
    {
        LevelScene level = PowerBabe.game.level;
        g.setColor(0xffe040);
        // Centred on cx with its bottom at cy, in screen pixels: cx 20 with scrollX 10 gives a
        // left edge at 6.
        g.fillRect(cx - 4 - level.scrollX, cy - 16 - level.scrollY, 8, 16);
    }
}
