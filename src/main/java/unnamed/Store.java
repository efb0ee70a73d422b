/*
 * Holds eight saved counts in memory, defaulting to one of each of the first five props, and saves
 * them under the key "store" as eight ints in order. load replaces the counts from the record. The
 * static save writes its arguments to the record without changing the loaded counts, so the
 * getters show the new values only after another load.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The saved prop counts, in this order: heart, phantom, speed, thunder, time, gift packs, gift
 * count, extra data.
 */
public final class Store {
    private static Store instance = null;
    private int[] counts = { 1, 1, 1, 1, 1, 0, 0, 0 };

    public static Store getInstance() {
        if (instance == null) {
            instance = new Store();
        }
        return instance;
    }

    public void load() {
        byte[] data = Records.read("store");
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Reads exactly counts.length ints; a shorter record stops at the failing read and
            // leaves the earlier values for the rest.
            for (int i = 0; i < counts.length; i++) {
                counts[i] = in.readInt();
            }
        } catch (Exception e) {
        }
    }

    public static void save(int heart, int phantom, int speed, int thunder, int time, int giftItems, int gifts, int extra) {
        // The argument order here must match the index that each getter reads.
        int[] values = { heart, phantom, speed, thunder, time, giftItems, gifts, extra };
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            Records.write("store", bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    public int getHeartCount() {
        return counts[0];
    }

    public int getPhantomCount() {
        return counts[1];
    }

    public int getSpeedCount() {
        return counts[2];
    }

    public int getThunderCount() {
        return counts[3];
    }

    public int getTimeCount() {
        return counts[4];
    }

    public int getGiftItemCount() {
        return counts[5];
    }

    public int getGiftCount() {
        return counts[6];
    }

    public int getExtraData() {
        return counts[7];
    }
}
