/*
 * Holds one fixed level: a 528x414-pixel world with a following camera, a 16-pixel tile map,
 * coloured backdrop rectangles, a list of furniture sprites, an animated grid of bars and two
 * swaying translucent triangles. A caller steers the camera with setTarget and calls update each
 * frame. update eases the scroll toward the target, advances the bar animation and the sway, and
 * gives each pending effect in the shared effects vector a draw layer. render then paints
 * backdrops, tiles, bars and sprites in list order, slotting effects between sprites by layer.
 * buildTileIndex must run before ensureTileImage, which draws tiles into a cached strip and only
 * then builds the sprite list.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelScene
{
    /**
     * World size in pixels; setTarget and update keep the camera inside it.
     */
    public int worldWidth;
    public int worldHeight;
    public static final int TILE_TYPE_0 = 0;
    public static final int TILE_TYPE_1 = 1;
    public static final int TILE_TYPE_2 = 2;
    public static final int TILE_TYPE_3 = 3;
    public static final int TILE_TYPE_4 = 4;
    public static final int TILE_TYPE_5 = 5;
    public static final int TILE_TYPE_6 = 6;
    public Image cachedTileImage;
    public Graphics cachedTileGraphics;
    public Sprite viewBox;
    /**
     * Row-major tile ids, one byte per cell and mapColumns cells per row; 0 marks an empty cell,
     * and any other id selects frame id-1 of tileSprites.
     */
    public byte[] tileData;
    /**
     * Flat list of the non-empty tiles, filled by buildTileIndex and walked by drawTiles in steps
     * of three.
     */
    public int[] tileEntries;
    public int mapOffsetX;
    public int mapOffsetY;
    public int mapColumns;
    public int mapRows;
    public ImageSet tileSprites;
    public ImageSet solidSprites;
    /**
     * Seven rows of thirteen phases from 0 to 4; drawHeatBars paints each row as one vertical
     * column of bars.
     */
    public int[][] heatGrid;
    public int triangleSwayDir;
    public int triangle2SwayDir;
    public int swaySpeed;
    /**
     * Offset kept between the followed point and the view's left and top edges; setTarget
     * subtracts it.
     */
    public static int cameraInsetX;
    public static int cameraInsetY;
    public Vector solidBoxes;
    public Vector backgroundRects;
    public Vector spriteList;
    /**
     * Scratch reference that render reuses for whichever element it is painting.
     */
    public Sprite currentSprite;
    /**
     * World coordinates of the view's top-left corner; drawing subtracts them to get screen
     * positions.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Scroll position that update eases toward; set only through setTarget.
     */
    public int targetX;
    public int targetY;
    public static int frameTickA;
    public static int frameTickB;
    /**
     * World x and y of the first triangle's corners; corner 0 stays fixed while swayTriangles
     * moves corners 1 and 2.
     */
    public int[] triangleX;
    public int[] triangleY;
    /**
     * Second triangle; here corner 1 stays fixed and corners 0 and 2 move.
     */
    public int[] triangle2X;
    public int[] triangle2Y;
    public boolean running;
    public int pendingCount;

    public LevelScene()
    {
        worldWidth = 528;
        worldHeight = 414;
        // Screen-sized box whose position update copies from the scroll, so it marks the visible
        // world area used for culling.
        viewBox = new Sprite( PowerBabe.screenWidth, PowerBabe.screenHeight);
        heatGrid = new int[7][13];
        // The two triangles start swaying in opposite directions, 3 pixels per update.
        triangleSwayDir = 1;
        triangle2SwayDir = -1;
        swaySpeed = 3;
        solidBoxes = new Vector();
        backgroundRects = new Vector();
        spriteList = new Vector();
        triangleX = new int[] {302, 402, 339};
        triangleY = new int[] {0, 128, 128};
        triangle2X = new int[] {450, 560, 512};
        triangle2Y = new int[] {155, 25, 155};
        running = true;
        for(int row = 0; row < heatGrid.length; row++)
            for(int col = 0; col < heatGrid[row].length; col++)
                heatGrid[row][col] = 0;

        // Each value is 4 minus the Manhattan distance from cell [3][6], so a diamond falls from 4
        // at the centre to 1 three steps out, and all farther cells stay 0.
        heatGrid[3][6] = 4;
        heatGrid[3][7] = 3;
        heatGrid[3][5] = 3;
        heatGrid[2][6] = 3;
        heatGrid[4][6] = 3;
        heatGrid[3][4] = 2;
        heatGrid[3][8] = 2;
        heatGrid[1][6] = 2;
        heatGrid[5][6] = 2;
        heatGrid[2][5] = 2;
        heatGrid[2][7] = 2;
        heatGrid[4][5] = 2;
        heatGrid[4][7] = 2;
        heatGrid[3][3] = 1;
        heatGrid[3][9] = 1;
        heatGrid[0][6] = 1;
        heatGrid[6][6] = 1;
        heatGrid[1][5] = 1;
        heatGrid[1][7] = 1;
        heatGrid[5][5] = 1;
        heatGrid[5][7] = 1;
        heatGrid[2][4] = 1;
        heatGrid[2][8] = 1;
        heatGrid[4][4] = 1;
        heatGrid[4][8] = 1;
        // Furniture images; buildSprites reads frame sizes from this set, and ensureTileImage
        // appends one more frame to it.
        solidSprites = ResourceLoader.loadImageSet("solidFurnitures.kspr");
        // Rectangles in world pixels kept in solidBoxes; the last one has the same bounds as the
        // last sprite built in buildSprites.
        Sprite solidBox1 = new Sprite(0, 0, 14, 202, true);
        solidBoxes.addElement(solidBox1);
        Sprite solidBox2 = new Sprite(288, 0, 16, 202, true);
        solidBoxes.addElement(solidBox2);
        Sprite solidBox3 = new Sprite(0, 0, 528, 85, true);
        solidBoxes.addElement(solidBox3);
        Sprite solidBox4 = new Sprite(343, 0, 150, 95, true);
        solidBoxes.addElement(solidBox4);
        Sprite solidBox5 = new Sprite(80, 143, 144, 123, true);
        solidBoxes.addElement(solidBox5);
        Sprite solidBox6 = new Sprite(64, 143, 13, 65, true);
        solidBoxes.addElement(solidBox6);
        Sprite solidBox7 = new Sprite(224, 143, 13, 65, true);
        solidBoxes.addElement(solidBox7);
        Sprite solidBox8 = new Sprite(0, 319, 62, 57, true);
        solidBoxes.addElement(solidBox8);
        Sprite solidBox9 = new Sprite(0, 370, 31, 19, true);
        solidBoxes.addElement(solidBox9);
        Sprite solidBox10 = new Sprite(0, 193, 16, 20, true);
        solidBoxes.addElement(solidBox10);
        Sprite solidBox11 = new Sprite(309, 329, 144, 29, true);
        solidBoxes.addElement(solidBox11);
        Sprite solidBox12 = new Sprite(255, 345, 71, 30, true);
        solidBoxes.addElement(solidBox12);
        Sprite solidBox13 = new Sprite(225, 336, 33, 23, true);
        solidBoxes.addElement(solidBox13);
        Sprite solidBox14 = new Sprite(363, 309, 31, 29, true);
        solidBoxes.addElement(solidBox14);
        Sprite solidBox15 = new Sprite(304, 5, 53, 108, true);
        solidBoxes.addElement(solidBox15);
        Sprite solidBox16 = new Sprite(455, 5, 73, 94, true);
        solidBoxes.addElement(solidBox16);
        Sprite solidBox17 = new Sprite(233, 824, 87, 50, true);
        solidBoxes.addElement(solidBox17);
        // Flat fills painted first by render, under tiles and sprites; colours are 0xRRGGBB values
        // for setColor.
        Sprite backdrop1 = new Sprite(16, 224, 496, 192, false);
        backdrop1.color = 0xc14f7f;
        backgroundRects.addElement(backdrop1);
        Sprite backdrop2 = new Sprite(16, 96, 272, 108, false);
        backdrop2.color = 0x2f496d;
        backgroundRects.addElement(backdrop2);
        Sprite backdrop3 = new Sprite(308, 96, 216, 108, false);
        backdrop3.color = 0x3b5880;
        backgroundRects.addElement(backdrop3);
    }

    /**
     * Builds the furniture draw list and is called from ensureTileImage once the tile strip frame
     * exists. Order matters: render paints in list order, and updateEffectLayers uses list
     * positions as effect layers. The 496x192 size passed to most constructors survives only for
     * frame-0 sprites. Other frames take their image size in the loop below, and frame 6 keeps the
     * 16x80 set here.
     */
    private void buildSprites()
    {
        Sprite sprite1 = new Sprite(456, -30, 496, 192, true);
        sprite1.frame = 0;
        spriteList.addElement(sprite1);
        Sprite sprite2 = new Sprite(304, 5, 496, 192, true);
        sprite2.frame = 1;
        spriteList.addElement(sprite2);
        Sprite sprite3 = new Sprite(20, 72, 496, 192, true);
        sprite3.frame = 4;
        spriteList.addElement(sprite3);
        Sprite sprite4 = new Sprite(272, 72, 496, 192, true);
        sprite4.frame = 4;
        spriteList.addElement(sprite4);
        Sprite sprite5 = new Sprite(80, 128, 496, 192, true);
        sprite5.frame = 0;
        spriteList.addElement(sprite5);
        Sprite sprite6 = new Sprite(64, 128, 16, 80, true);
        sprite6.frame = 6;
        sprite6.width = 16;
        sprite6.height = 80;
        spriteList.addElement(sprite6);
        Sprite sprite7 = new Sprite(224, 128, 16, 80, true);
        sprite7.frame = 6;
        sprite7.width = 16;
        sprite7.height = 80;
        spriteList.addElement(sprite7);
        Sprite sprite8 = new Sprite(-5, 165, 496, 192, true);
        // The added 25 changes y, which is the value updateEffectLayers compares with an effect's
        // cy.
        sprite8.y += 25;
        sprite8.frame = 2;
        spriteList.addElement(sprite8);
        Sprite sprite9 = new Sprite(0, 273, 496, 192, true);
        sprite9.y += 30;
        sprite9.frame = 1;
        spriteList.addElement(sprite9);
        Sprite sprite10 = new Sprite(362, 277, 496, 192, true);
        sprite10.y += 25;
        sprite10.frame = 2;
        spriteList.addElement(sprite10);
        Sprite sprite11 = new Sprite(226, 312, 496, 192, true);
        sprite11.y += 25;
        sprite11.frame = 2;
        spriteList.addElement(sprite11);
        Sprite sprite12 = new Sprite(378, 318, 496, 192, true);
        sprite12.frame = 3;
        spriteList.addElement(sprite12);
        Sprite sprite13 = new Sprite(306, 317, 496, 192, true);
        sprite13.frame = 3;
        spriteList.addElement(sprite13);
        // Zero size at first; frame 5 is above 0, so the loop below gives it its image size.
        Sprite sprite14 = new Sprite(348, 337, 0, 0, false);
        sprite14.frame = 5;
        spriteList.addElement(sprite14);
        Sprite sprite15 = new Sprite(250, 338, 496, 192, true);
        sprite15.frame = 3;
        spriteList.addElement(sprite15);
        Sprite sprite16 = new Sprite(291, 357, 0, 0, false);
        sprite16.frame = 5;
        spriteList.addElement(sprite16);
        Sprite sprite17 = new Sprite(32, 371, 496, 192, true);
        sprite17.y += 25;
        sprite17.frame = 2;
        sprite17.foreground = true;
        spriteList.addElement(sprite17);
        Sprite sprite18 = new Sprite(-10, 403, 496, 192, true);
        sprite18.frame = 3;
        sprite18.foreground = true;
        spriteList.addElement(sprite18);
        Sprite sprite19 = new Sprite(46, 405, 496, 192, true);
        sprite19.frame = 3;
        sprite19.foreground = true;
        spriteList.addElement(sprite19);
        // Its y of 824 lies past the 414-pixel world height, so updateEffectLayers finds a layer
        // at or before this sprite for any effect whose cy is at most 824.
        Sprite sprite20 = new Sprite(233, 824, 87, 50, true);
        sprite20.foreground = true;
        spriteList.addElement(sprite20);
        // Size each sprite from its frame image; frame 6 is the cached tile strip with a fixed size
        for(int i = 0; i < spriteList.size(); i++)
        {
            Sprite sprite = (Sprite)spriteList.elementAt(i);
            if(sprite.frame > 0 && sprite.frame != 6)
            {
                sprite.width = solidSprites.images[sprite.frame].getWidth();
                sprite.height = solidSprites.images[sprite.frame].getHeight();
            }
        }

    }

    /**
     * Fills tileEntries from tileData, which must hold mapRows*mapColumns bytes once loadResource
     * returns. The first pass counts the non-empty cells so the array is sized exactly. Example:
     * tile id 7 at row 2, column 5 yields the triple 7, 80, 32.
     */
    public void buildTileIndex()
    {
        ResourceLoader.loadResource("tilemap");
        int count = 0;
        for(int i = 0; i < tileData.length; i++)
            if(tileData[i] != 0)
                count++;

        // Each entry holds the tile id followed by its pixel x and y
        tileEntries = new int[count * 3];
        int index = 0;
        for(int row = 0; row < mapRows; row++)
        {
            for(int col = 0; col < mapColumns; col++)
                if(tileData[row * mapColumns + col] != 0)
                {
                    tileEntries[index] = tileData[row * mapColumns + col];
                    tileEntries[index + 1] = col * 16;
                    tileEntries[index + 2] = row * 16;
                    index += 3;
                }

        }

    }

    /**
     * Does its work once, because later calls find cachedTileImage set. It needs tileEntries and
     * tileSprites ready because it draws tiles, and it must run before render, which paints the
     * sprite list built here.
     */
    public void ensureTileImage()
    {
        if(cachedTileImage == null)
        {
            // Render the 16x80 tile strip at (64, 128) and append it as an extra frame of the furniture set
            cachedTileImage = Image.createImage(16, 80);
            cachedTileGraphics = cachedTileImage.getGraphics();
            // Shifting by -64,-128 puts world pixel (64,128) at the image's origin, so tiles drawn
            // at their world positions fill the 16x80 strip and anything outside it is clipped.
            cachedTileGraphics.translate(-64, -128);
            drawTiles(cachedTileGraphics, true);
            // Grows the image array by one; the new frame's index equals the old imageCount.
            Image images[] = new Image[solidSprites.imageCount + 1];
            System.arraycopy(solidSprites.images, 0, images, 0, solidSprites.images.length);
            solidSprites.imageCount++;
            solidSprites.images = images;
            solidSprites.images[solidSprites.imageCount - 1] = cachedTileImage;
            // Built only now, so the sprite list and the strip frame that two of its sprites use
            // appear together.
            buildSprites();
        }
    }

    /**
     * Draws each indexed tile. With forceDraw false, tiles outside viewBox are skipped and the
     * rest go to world position minus scroll. With forceDraw true, every tile goes to its plain
     * world position, as the translated cache graphics needs.
     */
    public void drawTiles(Graphics g, boolean forceDraw)
    {
        // One reused 16x16 box carries each tile's world position for the view test.
        Sprite tileBox = new Sprite(16, 16);
        for(int i = 0; i < tileEntries.length; i += 3)
        {
            // Tile ids start at 1, hence the -1; the frame is set even for tiles that are then
            // skipped.
            tileSprites.setFrame(tileEntries[i] - 1);
            tileBox.x = tileEntries[i + 1];
            tileBox.y = tileEntries[i + 2];
            if(tileBox.intersects(viewBox) || forceDraw)
            {
                tileSprites.setPosition(tileBox.x - scrollX, tileBox.y - scrollY);
                if(forceDraw)
                    tileSprites.setPosition(tileBox.x, tileBox.y);
                tileSprites.paint(g);
            }
        }

    }

    /**
     * Draws the 7x13 grid from screen point (pixelX, pixelY). Each heatGrid row becomes a column
     * of 20x4 bars 6 pixels apart, with columns 22 pixels apart, so the grid spans 152x76 pixels.
     * Colour depends only on the cell value: 4 is brightest, 3 and 0 are middle, and 1 and 2 are
     * darkest.
     */
    public void drawHeatBars(Graphics g, int pixelX, int pixelY)
    {
        Sprite probe = new Sprite(20, 4);
        int x = pixelX;
        int y = pixelY;
        for(int row = 0; row < heatGrid.length; row++)
        {
            for(int col = 0; col < heatGrid[row].length; col++)
            {
                // Adding the scroll back turns the screen point into world coordinates for the
                // view test.
                probe.x = x + scrollX;
                probe.y = y + scrollY;
                if(probe.intersects(viewBox))
                {
                    g.setColor(0x4f6d95);
                    if(heatGrid[row][col] == 3 || heatGrid[row][col] == 0)
                        g.setColor(0x597dac);
                    else
                    if(heatGrid[row][col] == 4)
                        g.setColor(0x7197ca);
                    g.fillRect(x, y, 20, 4);
                }
                y += 6;
            }

            x += 22;
            // Restarts at the top for the next column.
            y = pixelY;
        }

    }

    /**
     * Adds one to every cell modulo 5, so 4 wraps to 0. With the constructor's diamond, the
     * value-4 ring moves one step outward per call: the centre goes from 4 to 0 while its
     * neighbours go from 3 to 4. After four calls, every cell four or more steps out reaches 4
     * together.
     */
    public void advanceHeat()
    {
        for(int row = 0; row < heatGrid.length; row++)
            for(int col = 0; col < heatGrid[row].length; col++)
            {
                heatGrid[row][col]++;
                heatGrid[row][col] %= 5;
            }

    }

    /**
     * Call once per frame with a rising frame count; the heat advances on every fourth frame. Each
     * call moves the scroll a sixth of the remaining gap, truncated: going from 0 toward 120 it
     * steps to 20, then 36. Once the gap is under 6, the step is 0, so the scroll stops up to 5
     * pixels short.
     */
    public void update(int frame)
    {
        int stepX = (targetX - scrollX) / 6;
        int stepY = (targetY - scrollY) / 6;
        scrollX += stepX;
        scrollY += stepY;
        // Only the bottom edge is clamped here. Example: scrollY 300 with a view 160 high gives
        // 460, 46 past 414, so scrollY becomes 254.
        if(scrollY + viewBox.height > worldHeight)
            scrollY -= (scrollY + viewBox.height) - worldHeight;
        // viewBox must follow the scroll before render culls against it.
        viewBox.x = scrollX;
        viewBox.y = scrollY;
        if(frame % 4 == 0)
            advanceHeat();
        // Effect layers are recomputed every frame because drawEffects resets each drawn effect to
        // -1.
        updateEffectLayers();
        swayTriangles();
    }

    /**
     * Moves two corners of each triangle by swaySpeed and flips direction once a moving corner
     * passes its limit. Example: the first triangle's corner 1 starts at 402 moving right by 3. It
     * reaches 435 after 11 calls, passes it on the 12th at 438, and then moves back.
     */
    private void swayTriangles()
    {
        triangleX[1] += swaySpeed * triangleSwayDir;
        triangleX[2] += swaySpeed * triangleSwayDir;
        triangle2X[0] += swaySpeed * triangle2SwayDir;
        triangle2X[2] += swaySpeed * triangle2SwayDir;
        if(triangleX[1] > 435 || triangleX[2] < 312)
            triangleSwayDir *= -1;
        if(triangle2X[2] > 525 || triangle2X[0] < 385)
            triangle2SwayDir *= -1;
    }

    /**
     * Paints back to front: backdrops, tiles, heat bars, then each sprite in list order. After
     * sprite i it draws the effects placed at layer i, so an effect appears over sprites 0 to i
     * and under later ones; the triangles go in right after sprite 3.
     */
    public void render(Graphics g)
    {
        for(int i = 0; i < backgroundRects.size(); i++)
        {
            currentSprite = (Sprite)backgroundRects.elementAt(i);
            if(currentSprite.intersects(viewBox))
            {
                g.setColor(currentSprite.color);
                g.fillRect(currentSprite.x - scrollX, currentSprite.y - scrollY, currentSprite.width, currentSprite.height);
            }
        }
        drawTiles(g, false);
        // The grid's origin is world point (357,114), passed as a screen point.
        drawHeatBars(g, 357 - scrollX, 114 - scrollY);
        // DirectGraphics is used for fillTriangle, which takes an ARGB colour, here low-alpha
        // white.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        for(int i = 0; i < spriteList.size(); i++)
        {
            currentSprite = (Sprite)spriteList.elementAt(i);
            if(currentSprite.overlapsView(viewBox))
            {
                solidSprites.setFrame(currentSprite.frame);
                solidSprites.setPosition(currentSprite.drawX - scrollX, currentSprite.drawY - scrollY);
                solidSprites.paint(g);
            }
            // Effects are drawn even when this sprite is culled, so their layering does not depend
            // on what is on screen.
            drawEffects(g, i);
            if(i == 3)
            {
                dg.fillTriangle(triangleX[0] - scrollX, triangleY[0] - scrollY, triangleX[1] - scrollX, triangleY[1] - scrollY, triangleX[2] - scrollX, triangleY[2] - scrollY, 0x33ffffff);
                dg.fillTriangle(triangle2X[0] - scrollX, triangle2Y[0] - scrollY, triangle2X[1] - scrollX, triangle2Y[1] - scrollY, triangle2X[2] - scrollX, triangle2Y[2] - scrollY, 0x33ffffff);
            }
        }

    }

    /**
     * Draws every effect at the given layer, walking the shared effects vector from the end.
     * Resetting layer to -1 stops a second draw in the same frame and lets updateEffectLayers
     * place the effect again next frame.
     */
    private void drawEffects(Graphics g, int layer)
    {
        for(int i = PowerBabe.game.effects.size() - 1; i >= 0; i--)
        {
            Effect effect = (Effect)PowerBabe.game.effects.elementAt(i);
            if(effect.layer == layer)
            {
                effect.draw(g);
                effect.layer = -1;
            }
        }

    }

    /**
     * Aims the camera so (x, y) sits cameraInsetX and cameraInsetY from the view's top-left
     * corner, with clamping at the world edges. Near the left or top edge the target becomes 0.
     * Past worldWidth - cameraInsetX, targetX becomes 528 minus the view width, and the bottom
     * edge works the same way with height.
     */
    public void setTarget(int x, int y)
    {
        targetX = x - cameraInsetX;
        targetY = y - cameraInsetY;
        if(x < cameraInsetX)
            targetX = 0;
        else
        if(x > worldWidth - cameraInsetX)
            targetX = worldWidth - viewBox.width;
        if(y < cameraInsetY)
            targetY = 0;
        else
        if(y > worldHeight - cameraInsetY)
            targetY = worldHeight - viewBox.height;
    }

    /**
     * Sprites are listed in rising y order, mostly, so the first sprite whose y is at or below the
     * effect's cy decides its layer. An effect above sprite 0 still has layer -1 after it, so the
     * next sprite places it at layer 0.
     */
    public void updateEffectLayers()
    {
        // Assign each unplaced effect to the layer just before the first sprite below it
        for(int i = 0; i < spriteList.size(); i++)
        {
            Sprite sprite = (Sprite)spriteList.elementAt(i);
            for(int j = 0; j < PowerBabe.game.effects.size(); j++)
            {
                Effect effect = (Effect)PowerBabe.game.effects.elementAt(j);
                // cy is compared with each sprite's y, so the y offsets added in buildSprites
                // shift where effects are layered.
                if(effect.layer == -1 && effect.cy <= sprite.y)
                    effect.layer = i - 1;
            }

        }

    }

}
