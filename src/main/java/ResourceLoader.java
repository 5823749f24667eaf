import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader
{
    /**
     * Reads a .kspr file: a byte of frame count, then each frame as an unsigned 16-bit length and
     * that many bytes of PNG.
     */
    public static ImageSet loadImageSet(String name)
    {
        // The leading slash makes the name absolute from the root of the resources.
        DataInputStream in = new DataInputStream(ResourceLoader.class.getResourceAsStream("/" + name));
        ImageSet set = new ImageSet();
        try
        {
            set.imageCount = in.readUnsignedByte();
            set.images = new Image[set.imageCount];
            for(int i = 0; i < set.imageCount; i++)
            {
                // Each frame is at most 65535 bytes, and a file holds at most 255 frames.
                byte[] data = new byte[in.readUnsignedShort()];
                in.readFully(data);
                set.images[i] = Image.createImage(data, 0, data.length);
            }
            in.close();
        }
        catch(IOException e)
        {
            // A file that ends early fails here as an EOFException, rethrown unchecked with the
            // resource name.
            throw new RuntimeException(name + ": " + e);
        }
        return set;
    }

    /**
     * Reads a tile map into the running level: a byte of columns, one of rows, then the tile ids
     * row by row.
     */
    public static void loadResource(String name)
    {
        // PowerBabe.game.level must already exist, because the map is written into it.
        LevelScene level = PowerBabe.game.level;
        DataInputStream in = new DataInputStream(ResourceLoader.class.getResourceAsStream("/" + name));
        try
        {
            level.mapColumns = in.readUnsignedByte();
            level.mapRows = in.readUnsignedByte();
            // Tile (col, row) is at row * mapColumns + col. A 33 by 26 map gives 858 bytes.
            level.tileData = new byte[level.mapColumns * level.mapRows];
            in.readFully(level.tileData);
            in.close();
        }
        catch(IOException e)
        {
            throw new RuntimeException(name + ": " + e);
        }
    }
}
