/*
 * Drives the menu through the headless emulator, tapping at the pixel centres of the menu buttons
 * and pressing keys that move and fire the selection. It checks GameState.state, the selected
 * button, whether the MIDlet still runs, and the state of the music player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    /**
     * Reads the private music player by reflection and polls it up to 100 times, 50 ms apart,
     * until its STARTED state matches.
     */
    private static void waitForMusic(CannonCanvas canvas, boolean started) throws Exception {
        java.lang.reflect.Field music = CannonCanvas.class.getDeclaredField("music");
        music.setAccessible(true);
        for (int i = 0; i < 100 && (((Player) music.get(canvas)).getState() == Player.STARTED) != started; i++) {
            Thread.sleep(50);
        }
        assertEquals(started, ((Player) music.get(canvas)).getState() == Player.STARTED);
    }

    @Test
    public void touchesOpenEachScreenAndBackReturns() throws Exception {
        CannonCanvas canvas = Emulator.menu();
        // These are the pixel centres of the play, help and about buttons; (206, 288) is the back
        // button, which sits where the exit button does.
        Emulator.tap(84, 88);
        assertEquals(9, GameState.state);
        Emulator.menu();
        Emulator.tap(156, 160);
        assertEquals(7, GameState.state);
        Emulator.tap(206, 288);
        assertEquals(3, GameState.state);
        Emulator.tap(84, 232);
        assertEquals(14, GameState.state);
        canvas.keyPressed(-7);
        assertEquals(3, GameState.state);
        assertEquals(2, canvas.selectedButton);
    }

    // MicroEmulator closes a MIDI player at its end, so the music is checked on a new start
    @Test
    public void exitEndsTheMidletAndOnANewStartTheSoundButtonStopsAndRestartsTheMusic() throws Exception {
        Emulator.menu();
        // The exit tap ends the MIDlet, so the next menu call starts a fresh one with its music
        // playing; (34, 288) is the sound button.
        Emulator.tap(206, 288);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof SantaGiftCannon);
        CannonCanvas canvas = Emulator.menu();
        waitForMusic(canvas, true);
        Emulator.tap(34, 288);
        assertFalse(GameState.soundOn);
        waitForMusic(canvas, false);
        Emulator.tap(34, 288);
        assertTrue(GameState.soundOn);
        waitForMusic(canvas, true);
    }

    @Test
    public void keysCycleTheButtonsFireActsAndTheRightSoftKeyExits() throws Exception {
        CannonCanvas canvas = Emulator.menu();
        // UP from play selects sound (5), FIRE turns sound off and then on again, and two DOWNs
        // reach help (3).
        Emulator.key(Canvas.UP);
        assertEquals(5, canvas.selectedButton);
        Emulator.fire();
        assertFalse(GameState.soundOn);
        Emulator.fire();
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        assertEquals(3, canvas.selectedButton);
        Emulator.fire();
        assertEquals(7, GameState.state);
        Emulator.fire();
        assertEquals(3, GameState.state);
        Emulator.fire();
        assertEquals(9, GameState.state);
        assertEquals(1, canvas.selectedButton);
        Emulator.menu();
        // A tap on no button leaves UP still selecting sound from play.
        Emulator.tap(120, 20);
        Emulator.key(Canvas.UP);
        assertEquals(5, canvas.selectedButton);
        // Key -7 in the menu ends the MIDlet.
        Emulator.menu().keyPressed(-7);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof SantaGiftCannon);
    }
}
