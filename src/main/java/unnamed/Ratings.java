/*
 * Keeps a three-place high-score table in memory, seeded with defaults, and saves it through
 * Records under the key "ratings". load replaces the table from the saved record when there is
 * one. addEntry inserts a score, shifts the lower places down and rewrites the whole record. Both
 * use the same layout: a UTF name followed by an int score for each place, top place first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** The top three names and scores, kept in a RecordStore. */
public final class Ratings {
    private static Ratings instance = null;
    private String[] names = { "RedFox", "Ivan", "Masha" };
    private int[] scores = { 3000, 2000, 1000 };

    public static Ratings getInstance() {
        if (instance == null) {
            instance = new Ratings();
        }
        return instance;
    }

    public void load() {
        byte[] data = Records.read("ratings");
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // A read that fails partway leaves the earlier places replaced and the later ones at
            // their previous values.
            for (int i = 0; i < 3; i++) {
                names[i] = in.readUTF();
                scores[i] = in.readInt();
            }
        } catch (Exception e) {
        }
    }

    public String[] getNames() {
        return names;
    }

    public int[] getScores() {
        return scores;
    }

    /** Puts the score in its place among the three and saves the table. */
    public void addEntry(int score, String name) {
        int i = 3;
        // Moves up while the score is at least the one above it. With 3000, 2000, 1000, a score of
        // 2000 stops at i = 1, above the old 2000, while 500 leaves i = 3 and nothing is saved.
        while (i > 0 && score >= scores[i - 1]) {
            i--;
        }
        if (i == 3) {
            return;
        }
        for (int j = 2; j > i; j--) {
            names[j] = names[j - 1];
            scores[j] = scores[j - 1];
        }
        names[i] = name;
        scores[i] = score;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int j = 0; j < 3; j++) {
                out.writeUTF(names[j]);
                out.writeInt(scores[j]);
            }
            Records.write("ratings", bytes.toByteArray());
        } catch (Exception e) {
        }
    }
}
