/*
 * Runs the game on its own thread. It builds the level, loads the tile images and adds the player,
 * an Effect, to the shared effects vector. Each frame it moves the player by the held keys, aims
 * the camera at it, then updates, renders, flushes and sleeps 50 ms. It stops once level.running
 * is false.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class Game extends GameCanvas implements Runnable
{
    public Vector effects;
    public LevelScene level;
    public Effect player;

    public Game()
    {
        // Passing true suppresses key events, so input is read only through getKeyStates polling.
        super(true);
        effects = new Vector();
    }

    public void run()
    {
        level = new LevelScene();
        level.buildTileIndex();
        level.tileSprites = ResourceLoader.loadImageSet("tiles.kspr");
        level.ensureTileImage();
        player = new Effect(150, 300);
        effects.addElement(player);
        Graphics g = getGraphics();
        // destroyApp or the test clears running; the loop then ends after its current frame.
        for(int frame = 0; level.running; frame++)
        {
            int keys = getKeyStates();
            // Each held direction is moved and checked on its own, so a diagonal is two separate
            // 4-pixel steps.
            if((keys & LEFT_PRESSED) != 0)
                movePlayer(-4, 0);
            if((keys & RIGHT_PRESSED) != 0)
                movePlayer(4, 0);
            if((keys & UP_PRESSED) != 0)
                movePlayer(0, -4);
            if((keys & DOWN_PRESSED) != 0)
                movePlayer(0, 4);
            level.setTarget(player.cx, player.cy);
            level.update(frame);
            g.setColor(0);
            g.fillRect(0, 0, PowerBabe.screenWidth, PowerBabe.screenHeight);
            level.render(g);
            flushGraphics();
            try
            {
                Thread.sleep(50);
            }
            catch(InterruptedException e)
            {
            }
        }

    }

    /**
     * Moves the player unless the box at its feet would then intersect a solid box.
     */
    public void movePlayer(int dx, int dy)
    {
        // Feet box is 8 by 4, from cx-4 to cx+4 and cy-4 to cy after the move; the first overlap
        // cancels the whole step.
        Sprite feet = new Sprite(player.cx + dx - 4, player.cy + dy - 4, 8, 4, true);
        for(int i = 0; i < level.solidBoxes.size(); i++)
            if(feet.intersects((Sprite)level.solidBoxes.elementAt(i)))
                return;
        player.cx += dx;
        player.cy += dy;
    }
}
