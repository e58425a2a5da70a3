/*
 * Checks the pause dialog and the power shop through the emulator, starting each test from level 1
 * on an emptied grid with a gift of kind 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseShopTest {
    @Test
    public void pauseContinuesTheSameGameOrGoesToTheMenu() throws Exception {
        CannonCanvas canvas = Emulator.play(3);
        // A marked bird shows that continue keeps the same grid; (216, 304) is the pause button,
        // and DOWN moves to the dialog's menu button.
        canvas.cells[4][0].kind = 6;
        canvas.keyPressed(-7);
        assertEquals(11, GameState.state);
        Emulator.fire();
        assertEquals(5, GameState.state);
        assertEquals(6, canvas.cells[4][0].kind);
        Emulator.tap(216, 304);
        assertEquals(11, GameState.state);
        Emulator.key(Canvas.DOWN);
        Emulator.fire();
        assertEquals(3, GameState.state);
        assertEquals(2, canvas.selectedButton);
    }

    @Test
    public void shopRefusesTooFewCoinsAndLockedPowersThenABoughtPowerClearsTheSquare() throws Exception {
        CannonCanvas canvas = Emulator.play(3);
        // With one level unlocked only power 0, costing 10, is for sale: RIGHT selects the locked
        // power 1, which FIRE ignores, then 5 coins raise the coin message, which the back tap
        // leaves up and a tap at (120, 165) closes.
        canvas.unlockedLevels = 1;
        canvas.coins = 15;
        canvas.keyPressed(-6);
        assertEquals(13, GameState.state);
        Emulator.key(Canvas.RIGHT);
        Emulator.fire();
        assertEquals(13, GameState.state);
        assertEquals(15, canvas.coins);
        canvas.coins = 5;
        Emulator.key(Canvas.LEFT);
        Emulator.fire();
        Emulator.tap(206, 288);
        assertEquals(13, GameState.state);
        Emulator.tap(120, 165);
        canvas.coins = 15;
        Emulator.fire();
        assertEquals(5, GameState.state);
        assertEquals(5, canvas.coins);

        // Row 0 alternates kinds 1 and 2, so the kind-3 gift cannot match; the assertions expect
        // the 3x3 square of power 0 around column 5 to clear, leaving columns 3 and 7.
        for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
            canvas.cells[c][0].kind = 1 + c % 2;
        }
        Emulator.shootUp(() -> canvas.cells[5][0].kind == 0);
        assertEquals(0, canvas.cells[4][0].kind + canvas.cells[5][1].kind + canvas.cells[6][0].kind);
        assertTrue(canvas.cells[3][0].kind > 0 && canvas.cells[7][0].kind > 0);
    }
}
