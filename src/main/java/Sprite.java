/**
 * An axis-aligned box with a separate draw position: x, y, width and height give the box, drawX
 * and drawY give where its picture goes. The five-argument constructor starts both at x, y. Edges
 * are half-open, so a box ending at 266 and one starting at 266 do not overlap.
 */
public class Sprite
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int drawX;
    public int drawY;
    public int frame;
    public int color;
    public boolean foreground;
    public boolean solid;

    public Sprite(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public Sprite(int x, int y, int width, int height, boolean solid)
    {
        this(width, height);
        this.x = x;
        this.y = y;
        drawX = x;
        drawY = y;
        this.solid = solid;
    }

    public boolean intersects(Sprite other)
    {
        return overlaps(x, y, other);
    }

    /**
     * Tests the rectangle drawn at (drawX, drawY) against the view's box.
     */
    public boolean overlapsView(Sprite view)
    {
        return overlaps(drawX, drawY, view);
    }

    private boolean overlaps(int left, int top, Sprite other)
    {
        return left < other.x + other.width && other.x < left + width && top < other.y + other.height && other.y < top + height;
    }
}
