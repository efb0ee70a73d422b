package unnamed;

/** The twelve level states (0 locked, 1 open), kept in a RecordStore; level 1 is open at first. */
public final class Board {
    private static Board instance = null;
    private int[] levelStates = new int[12];

    private Board() {
        // Level 1 is open until a saved board is loaded.
        levelStates[0] = 1;
    }

    public static Board getInstance() {
        if (instance == null) {
            instance = new Board();
        }
        return instance;
    }

    public void load() {
        // One byte per level; a saved record must hold at least 12 bytes.
        byte[] data = Records.read("board");
        if (data != null) {
            for (int i = 0; i < levelStates.length; i++) {
                levelStates[i] = data[i];
            }
        }
    }

    /** Opens level n (1-based) and saves the board. */
    public void setLevel(int n) {
        // n is 1 to 12.
        levelStates[n - 1] = 1;
        byte[] data = new byte[levelStates.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) levelStates[i];
        }
        Records.write("board", data);
    }

    public int[] getLevelStates() {
        // Returns the live array, not a copy.
        return levelStates;
    }
}
