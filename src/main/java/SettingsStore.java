/*
 * Keeps two integers as decimal text records in the RecordStore named settings, which the
 * constructor opens or creates. Writes go through set, which appends while the store holds fewer
 * records than the id and otherwise overwrites; reads parse the record back.
 */
import javax.microedition.rms.RecordStore;

/**
 * The game's RecordStore: record 1 holds the unlocked levels, record 2 the best score.
 */
public class SettingsStore {
    private RecordStore store;

    /**
     * If opening fails, store stays null and every later call ends in its catch.
     */
    public SettingsStore() {
        try {
            store = RecordStore.openRecordStore("settings", true);
        } catch (Exception ex) {
            System.out.println("rms - " + ex);
        }
    }

    int size() {
        try {
            return store.getNumRecords();
        } catch (Exception ex) {
            return 0;
        }
    }

    void add(String value) {
        try {
            store.addRecord(value.getBytes(), 0, value.length());
        } catch (Exception ex) {
            System.out.println("rms - " + ex);
        }
    }

    // adds the record while the store is shorter, else overwrites it
    private void set(int recordId, String value) {
        if (size() < recordId) {
            add(value);
            return;
        }
        try {
            store.setRecord(recordId, value.getBytes(), 0, value.length());
        } catch (Exception ex) {
            System.out.println("rms - " + ex);
        }
    }

    /**
     * Any failure, such as a missing record or non-numeric text, reads as 0.
     */
    private int get(int recordId) {
        try {
            return Integer.parseInt(new String(store.getRecord(recordId)));
        } catch (Exception ex) {
            return 0;
        }
    }

    void setUnlockedLevels(String levels) {
        set(1, levels);
    }

    void setBestScore(String score) {
        set(2, score);
    }

    int getUnlockedLevels() {
        return get(1);
    }

    int getBestScore() {
        return get(2);
    }
}
