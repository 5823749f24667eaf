/*
 * Holds one set's frames, a chosen frame and a position; paint draws that frame with its top-left
 * corner at the position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSet
{
    public Image[] images;
    public int imageCount;
    private int frame;
    private int x;
    private int y;

    public void setFrame(int frame)
    {
        this.frame = frame;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void paint(Graphics g)
    {
        g.drawImage(images[frame], x, y, Graphics.TOP | Graphics.LEFT);
    }
}
