import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless in MicroEmulator, once per test run and again after a test
 * ended it, and drives its canvas as the phone would.
 */
public class Emulator {
    private static CannonCanvas canvas;

    static synchronized CannonCanvas start() throws Exception {
        if (canvas == null || !(MIDletBridge.getCurrentMIDlet() instanceof SantaGiftCannon)) {
            System.setProperty("java.awt.headless", "true");
            canvas = null;
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "SantaGiftCannon"});
            for (int i = 0; i < 200 && canvas == null; i++) {
                Thread.sleep(50);
                canvas = (CannonCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
            waitFor(3);
        }
        return canvas;
    }

    // the menu, as every back and menu button leaves it
    static CannonCanvas menu() throws Exception {
        start();
        GameState.state = 3;
        canvas.selectedButton = 2;
        return canvas;
    }

    static void waitFor(int state) throws InterruptedException {
        waitFor(() -> GameState.state == state);
        Assert.assertEquals(state, GameState.state);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    // level 1 from the menu by keys, then an empty grid with the gift of the given kind
    static CannonCanvas play(int giftKind) throws Exception {
        menu();
        fire();
        fire();
        Assert.assertEquals(5, GameState.state);
        for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
            for (int r = 0; r < CannonCanvas.ROWS; r++) {
                canvas.cells[c][r].kind = 0;
            }
        }
        canvas.giftPosition.kind = giftKind;
        return canvas;
    }

    // a touch above the gift aims straight up and its release shoots; then waits until done
    static void shootUp(java.util.function.BooleanSupplier done) throws InterruptedException {
        tap(120, 100);
        waitFor(done);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    static void key(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    static void fire() {
        key(Canvas.FIRE);
    }
}
