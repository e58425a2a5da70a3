import java.util.Random;

/**
 * Values shared by the MIDlet, the canvas and GameScreen: the screen being shown, the sound
 * toggle and the one random source.
 */
public class GameState {
    /** 15 until the images are loaded; the table in GameScreen lists the others. */
    static int state = 15;
    static boolean soundOn = true;
    static Random random = new Random();
}
