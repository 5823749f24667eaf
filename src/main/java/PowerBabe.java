/*
 * On first start it makes the game canvas and stores the screen size for others. It sets the
 * camera insets, shows the canvas and starts the game's loop thread. destroyApp stops that loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PowerBabe extends MIDlet
{
    public static int screenWidth;
    public static int screenHeight;
    public static Game game;

    public void startApp()
    {
        // startApp can run again after a pause, so the game and its thread are created only once.
        if(game == null)
        {
            game = new Game();
            screenWidth = game.getWidth();
            screenHeight = game.getHeight();
            // setTarget centres the view on its point with these insets.
            LevelScene.cameraInsetX = screenWidth / 2;
            LevelScene.cameraInsetY = screenHeight / 2;
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        game.level.running = false;
    }
}
