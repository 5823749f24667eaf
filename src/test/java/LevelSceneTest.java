/*
 * Boots the MIDlet in a headless emulator, waits until the loop has moved the camera, then stops
 * it. The tests check resources, the tile index, sprite sizes, camera easing and clamping,
 * collision, animation, effect layering and rendered pixels. All tests share one game and level,
 * so each sets the scroll and state it reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts the game the way the host does, lets its loop run a few frames, ends the loop, then tests
 * the level it built.
 */
public class LevelSceneTest
{
    private static LevelScene level;
    private static Game game;

    @BeforeClass
    public static void startGame() throws Exception
    {
        Headless.main(new String[] {"--usesystemclassloader", "PowerBabe"});
        // Waits up to 200 times 50 ms for game, level and a non-zero scrollY, showing the loop has
        // moved the camera.
        for(int i = 0; i < 200 && (PowerBabe.game == null || PowerBabe.game.level == null || PowerBabe.game.level.scrollY == 0); i++)
            Thread.sleep(50);
        game = PowerBabe.game;
        level = game.level;
        level.running = false;
        // The 300 ms pause lets the loop thread, which sleeps 50 ms per frame, finish before tests
        // change the level under it.
        Thread.sleep(300);
    }

    private static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so pixels compare as plain RGB.
        return rgb[0] & 0xffffff;
    }

    /**
     * Scroll and viewBox are separate fields, so both are set to the same point before rendering.
     */
    private static Image renderAt(int scrollX, int scrollY)
    {
        level.scrollX = scrollX;
        level.scrollY = scrollY;
        level.viewBox.x = scrollX;
        level.viewBox.y = scrollY;
        Image image = Image.createImage(PowerBabe.screenWidth, PowerBabe.screenHeight);
        level.render(image.getGraphics());
        return image;
    }

    @Test
    public void levelLoadsFurnitureBoxesAndBackdrops()
    {
        assertEquals(7, level.solidSprites.imageCount);
        assertEquals(144, level.solidSprites.images[0].getWidth());
        assertEquals(12, level.solidSprites.images[5].getHeight());
        assertEquals(17, level.solidBoxes.size());
        assertEquals(3, level.backgroundRects.size());
    }

    @Test
    public void tileIndexHoldsIdAndPixelPositionOfEachTile()
    {
        int count = 0;
        for(int i = 0; i < level.tileData.length; i++)
            if(level.tileData[i] != 0)
                count++;
        assertEquals(33 * 26, level.tileData.length);
        // Each non-zero tile takes three ints: id, x pixel, y pixel.
        assertEquals(count * 3, level.tileEntries.length);
        int last = level.tileEntries.length - 3;
        // The last tile is column 0 of row 25.
        assertEquals(1, level.tileEntries[last]);
        assertEquals(0, level.tileEntries[last + 1]);
        // With 16-pixel tiles, row 25 gives y 400.
        assertEquals(25 * 16, level.tileEntries[last + 2]);
    }

    @Test
    public void tileStripIsFrameSixAndSpritesTakeTheirFrameSizes()
    {
        // The cached strip is frame 6 itself, not a copy.
        assertSame(level.cachedTileImage, level.solidSprites.images[6]);
        // The strip holds the pillar tiles of column 4, rows 8 to 12.
        assertEquals(0x9a9a9a, pixel(level.cachedTileImage, 8, 79));
        Sprite strip = (Sprite)level.spriteList.elementAt(5);
        assertEquals(16, strip.width);
        assertEquals(80, strip.height);
        Sprite stool = (Sprite)level.spriteList.elementAt(2);
        assertEquals(32, stool.width);
        assertEquals(24, stool.height);
        Sprite bed = (Sprite)level.spriteList.elementAt(0);
        assertEquals(496, bed.width);
        // This sprite's box sits at y 190 but its picture is drawn 25 pixels higher.
        Sprite shifted = (Sprite)level.spriteList.elementAt(7);
        assertEquals(190, shifted.y);
        assertEquals(165, shifted.drawY);
    }

    @Test
    public void cameraFollowsEasesAndStopsAtTheEdges()
    {
        // The running loop aimed the camera at the player.
        assertEquals(150 - LevelScene.cameraInsetX, level.targetX);
        assertEquals(300 - LevelScene.cameraInsetY, level.targetY);
        level.scrollX = 0;
        level.scrollY = 0;
        // Target is 60 right and 30 down; one update covers 10 and 5 of that gap.
        level.setTarget(LevelScene.cameraInsetX + 60, LevelScene.cameraInsetY + 30);
        level.update(1);
        assertEquals(10, level.scrollX);
        assertEquals(5, level.scrollY);
        assertEquals(10, level.viewBox.x);
        // Targets clamp to 0 at the top-left and to world size minus screen size at the
        // bottom-right.
        level.setTarget(3, 3);
        assertEquals(0, level.targetX);
        assertEquals(0, level.targetY);
        level.setTarget(level.worldWidth - 3, level.worldHeight - 3);
        assertEquals(level.worldWidth - PowerBabe.screenWidth, level.targetX);
        assertEquals(level.worldHeight - PowerBabe.screenHeight, level.targetY);
        // A scroll past its range is pulled back to the limit by update.
        level.scrollY = level.worldHeight;
        level.update(1);
        assertEquals(level.worldHeight - PowerBabe.screenHeight, level.scrollY);
    }

    @Test
    public void playerMovesButNotIntoASolidBox()
    {
        game.player.cx = 150;
        game.player.cy = 270;
        game.movePlayer(4, 0);
        assertEquals(154, game.player.cx);
        // The table's box ends at y 266, just above the player's feet.
        game.movePlayer(0, -4);
        assertEquals(270, game.player.cy);
    }

    @Test
    public void heatRipplesEveryFourthFrameInThreeShades()
    {
        int heat = level.heatGrid[3][6];
        // Frame 1 leaves the cell alone; frame 4 steps it by one, wrapping at 5.
        level.update(1);
        assertEquals(heat, level.heatGrid[3][6]);
        level.update(4);
        assertEquals((heat + 1) % 5, level.heatGrid[3][6]);
        // Values 0 and 3 share a shade, 1 and 2 share one, 4 has its own.
        int[] shades = {0x597dac, 0x4f6d95, 0x4f6d95, 0x597dac, 0x7197ca};
        for(int col = 0; col < 5; col++)
            level.heatGrid[0][col] = col;
        level.scrollX = 0;
        level.scrollY = 0;
        level.viewBox.x = 0;
        level.viewBox.y = 0;
        Image image = Image.createImage(40, 40);
        level.drawHeatBars(image.getGraphics(), 0, 0);
        for(int col = 0; col < 5; col++)
            assertEquals(shades[col], pixel(image, 19, col * 6 + 3));
    }

    @Test
    public void trianglesSwayAndTurnPastTheirBounds()
    {
        level.triangleX[1] = 434;
        level.triangleX[2] = 371;
        level.triangleSwayDir = 1;
        level.triangle2X[0] = 386;
        level.triangle2X[2] = 448;
        level.triangle2SwayDir = -1;
        // With direction 1, 434 steps to 437; with -1, 386 steps to 383. After the next update all
        // values are back where they started.
        level.update(1);
        assertEquals(437, level.triangleX[1]);
        assertEquals(383, level.triangle2X[0]);
        level.update(1);
        assertEquals(434, level.triangleX[1]);
        assertEquals(371, level.triangleX[2]);
        assertEquals(386, level.triangle2X[0]);
        // The translucent white lightens the panel's backdrop between two bars.
        Image image = renderAt(300, 96);
        int lit = pixel(image, 100, 24);
        // Neither the backdrop colour nor pure white, so the fill was blended.
        assertNotEquals(0x3b5880, lit);
        assertNotEquals(0xffffff, lit);
    }

    @Test
    public void effectsAreDrawnBetweenFurnitureByDepth()
    {
        // Clearing the effects keeps the player out of this test's layers and pixels.
        game.effects.removeAllElements();
        Effect effect = new Effect(20, 300);
        game.effects.addElement(effect);
        // The first sprite at or below y 300 is the cupboard at index 8, which then covers it.
        level.updateEffectLayers();
        assertEquals(7, effect.layer);
        // At scroll (10, 200) the marker covers screen y 84 to 100 at x 10, so pixel y 95 shows
        // the cupboard over it.
        Image image = renderAt(10, 200);
        assertEquals(0x6e8b3d, pixel(image, 10, 95));
        // Render resets the layer to -1, so each placement is drawn once per updateEffectLayers.
        assertEquals(-1, effect.layer);
        effect.cy = 310;
        level.updateEffectLayers();
        assertEquals(9, effect.layer);
        // With cy 310 the marker covers screen y 94 to 110 and is drawn after the cupboard, so y
        // 105 shows its colour.
        image = renderAt(10, 200);
        assertEquals(0xffe040, pixel(image, 10, 105));
    }

    @Test
    public void renderDrawsWhatIsInViewAtItsScroll()
    {
        game.effects.removeAllElements();
        Image image = renderAt(16, 96);
        assertEquals(0x2f496d, pixel(image, 0, 0));
        // The pillar strip sprite at (64, 128) and a tile of the top wall.
        assertEquals(0x9a9a9a, pixel(image, 48, 32));
        image = renderAt(100, 60);
        assertEquals(0x5a3e30, pixel(image, 0, 0));
        // The table at (80, 128) reaches into the view from its left.
        assertEquals(0x8a5a3c, pixel(image, 0, 80));
        // A stool shifted down below the view is still drawn where its picture reaches into it.
        image = renderAt(32, 385 - PowerBabe.screenHeight);
        // Screen y of screenHeight minus 5 is world y 380, and screen x 5 is world x 37.
        assertEquals(0xb08050, pixel(image, 5, PowerBabe.screenHeight - 5));
    }
}
