/*
 * Plays the game through the Emulator helpers and checks the public fields of CannonCanvas and the
 * static GameState.state afterwards. Most tests open a level with Emulator.play, write bird kinds
 * straight into canvas.cells, fire with shootUp or tap, and wait on a condition before asserting,
 * so the grid is set up before the shot leaves. The two helpers read the grid as
 * cells[column][row]: rowsFilled measures how deep a level starts and assertLayout compares the
 * grid with a column-major level array.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
    /**
     * Counts rows from row 0 down while both column 0 and column 10 hold a nonzero kind, and stops
     * at the first row where either is empty; rows 0 to 2 filled and row 3 empty gives 3.
     */
    private static int rowsFilled(CannonCanvas canvas) {
        int rows = 0;
        while (rows < CannonCanvas.ROWS && canvas.cells[0][rows].kind > 0 && canvas.cells[10][rows].kind > 0) {
            rows++;
        }
        return rows;
    }

    /**
     * Entry i of the array is checked against column i / ROWS, row i % ROWS, so index ROWS + 2 is
     * compared with cells[1][2].
     */
    private static void assertLayout(byte[] layout, CannonCanvas canvas) {
        for (int cell = 0; cell < layout.length; cell++) {
            assertEquals(layout[cell], canvas.cells[cell / CannonCanvas.ROWS][cell % CannonCanvas.ROWS].kind);
        }
    }

    @Test
    public void levelSelectStartsUnlockedLevelsOnlyAndBackReturns() throws Exception {
        CannonCanvas canvas = Emulator.menu();
        Emulator.fire();
        assertEquals(9, GameState.state);
        Emulator.key(Canvas.DOWN);
        assertEquals(1, canvas.selectedButton);
        // This tap must leave the state at 9, since only unlocked levels may start.
        Emulator.tap(120, 80);
        assertEquals(9, GameState.state);
        canvas.keyPressed(-7);
        assertEquals(3, GameState.state);
        Emulator.tap(84, 88);
        Emulator.tap(48, 80);
        assertEquals(5, GameState.state);
        assertEquals(1, canvas.stage);
        assertEquals(3, rowsFilled(canvas));
        assertLayout(canvas.levelData, canvas);
    }

    @Test
    public void aShotPopsItsGroupAndDropsWhatHangsFromIt() throws Exception {
        CannonCanvas canvas = Emulator.play(2);
        int coins = canvas.coins;
        canvas.cells[5][0].kind = 1;
        canvas.cells[5][1].kind = 2;
        canvas.cells[5][2].kind = 2;
        canvas.cells[6][2].kind = 3;
        // Cells (5,1) and (5,2) share kind 2, so a shot up column 5 is expected to pop them, and
        // (6,2), held only through (5,2), falls with them; (5,0) of kind 1 stays.
        Emulator.shootUp(() -> canvas.cells[5][1].kind == 0);
        assertEquals(0, canvas.cells[5][2].kind + canvas.cells[5][3].kind + canvas.cells[6][2].kind);
        assertEquals(1, canvas.cells[5][0].kind);
        assertEquals(coins + 1, canvas.coins);
        assertEquals(1, canvas.cannonPosition.kind);
    }

    @Test
    public void clearingTheGridWinsUnlocksAndSavesAndNextLevelHasMoreRows() throws Exception {
        CannonCanvas canvas = Emulator.play(4);
        canvas.cells[5][0].kind = 4;
        canvas.cells[5][1].kind = 4;
        Emulator.shootUp(() -> GameState.state == 10);
        assertEquals(10, GameState.state);
        assertEquals(2, canvas.unlockedLevels);
        assertEquals(2, new SettingsStore().getUnlockedLevels());
        assertTrue(new SettingsStore().getBestScore() >= 30);
        Emulator.key(Canvas.DOWN);
        Emulator.fire();
        assertEquals(2, canvas.stage);
        assertEquals(4, rowsFilled(canvas));
    }

    @Test
    public void aGiftSettlingInRow12LosesAndReplayRestoresTheLayout() throws Exception {
        CannonCanvas canvas = Emulator.play(3);
        // Cloned before the grid is edited, so the replay is compared with the starting layout and
        // not with the seeded column.
        byte[] layout = canvas.levelData.clone();
        // Alternating kinds 1 and 2 down rows 0 to 11 leave no group to pop, so the gift settles
        // at row 12.
        for (int r = 0; r < 12; r++) {
            canvas.cells[5][r].kind = 1 + r % 2;
        }
        Emulator.shootUp(() -> GameState.state == 10);
        assertEquals(3, canvas.cells[5][12].kind);
        assertEquals(10, GameState.state);
        Emulator.fire();
        assertEquals(5, GameState.state);
        assertLayout(layout, canvas);
    }

    @Test
    public void aGiftStopsAtRowZeroOrBesideABirdInTheNearestEmptyCell() throws Exception {
        CannonCanvas canvas = Emulator.play(3);
        for (int r = 0; r < 5; r++) {
            canvas.cells[6][r].kind = 1 + r % 2;
        }
        Emulator.shootUp(() -> canvas.cells[5][4].kind == 3);
        assertEquals(3, canvas.cells[5][4].kind);
        assertEquals(0, canvas.cells[5][3].kind + canvas.cells[5][5].kind);
        canvas.giftPosition.kind = 3;
        for (int r = 0; r < 5; r++) {
            canvas.cells[5][r].kind = 0;
            canvas.cells[6][r].kind = 0;
        }
        Emulator.shootUp(() -> canvas.cells[5][0].kind == 3);
        assertEquals(3, canvas.cells[5][0].kind);
    }

    @Test
    public void aGiftBouncesOffTheSideEdge() throws Exception {
        CannonCanvas canvas = Emulator.play(3);
        for (int c = 0; c < CannonCanvas.COLUMNS; c++) {
            canvas.cells[c][0].kind = 1 + c % 2;
        }
        Emulator.tap(0, 250);
        // at 156 degrees it meets the left edge, then the right one, and comes back to column 1
        Emulator.waitFor(() -> canvas.cells[1][1].kind > 0);
        assertEquals(3, canvas.cells[1][1].kind);
        assertEquals(0, canvas.cells[0][1].kind);
    }
}
