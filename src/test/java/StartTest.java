/*
 * Starts the game for the first time and checks that SettingsStore then holds two records,
 * unlocked levels 1 and best score 0. It then checks that a second CannonCanvas reads stored
 * values back, and that writing them replaces records rather than adding more.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void firstStartWritesDefaultsAndALaterStartReadsThemBack() throws Exception {
        GameState.state = 15;
        CannonCanvas canvas = Emulator.start();
        SettingsStore store = new SettingsStore();
        assertEquals(2, store.size());
        assertEquals(1, store.getUnlockedLevels());
        assertEquals(0, store.getBestScore());
        assertEquals(1, canvas.unlockedLevels);

        store.setUnlockedLevels("4");
        store.setBestScore("70");
        CannonCanvas second = new CannonCanvas((SantaGiftCannon) MIDletBridge.getCurrentMIDlet());
        assertEquals(2, store.size());
        assertEquals(4, second.unlockedLevels);
        assertEquals(70, second.bestScore);
        // Puts back the values the first start wrote.
        store.setUnlockedLevels("1");
        store.setBestScore("0");
    }
}
