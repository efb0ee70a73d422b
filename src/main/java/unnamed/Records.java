/*
 * Stores each table as a single record in a RecordStore named by the caller, creating the store on
 * first use. Any failure reads back as null, or is dropped on write.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/** One-record RecordStores for the saved tables. */
final class Records {
    /** The saved record, or null when there is none yet. */
    static byte[] read(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    static void write(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // Record 1 is the first id a store hands out, so overwriting it keeps the store to one
            // record.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
