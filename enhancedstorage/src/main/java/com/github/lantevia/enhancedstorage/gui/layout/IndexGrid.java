package com.github.lantevia.enhancedstorage.gui.layout;

/**
 * The storage-overlay slot grid: 9 columns on an 18px pitch starting at
 * x=7, and three rows.
 */
public final class IndexGrid {
    public static final int COLUMNS = 9;
    private static final int START_X = 7;
    /**
     * Rows 0 and 1 are 28 apart, rows 1 and 2 are 18 apart.
     */
    private static final int[] ROW_Y = {14, 42, 60};

    private IndexGrid() {}

    public static int cellX(int col) {
        // Column 0 gives 7, column 8 gives 151.
        return START_X + col * 18;
    }

    /**
     * Rows beyond the known set continue the 18px pitch.
     */
    public static int rowY(int row) {
        if (row < ROW_Y.length) return ROW_Y[row];
        // Row 3 gives 78, row 4 gives 96.
        return ROW_Y[ROW_Y.length - 1] + (row - ROW_Y.length + 1) * 18;
    }

    /**
     * The cell under a local position, or -1.
     */
    public static int cellAt(int localX, int localY) {
        int col = localX - START_X;
        if (col < 0 || col >= COLUMNS * 18) return -1;
        col /= 18;
        // Only the three listed rows are hit-tested; local y 32..41 falls between rows 0 and 1 and
        // gives -1.
        for (int row = 0; row < ROW_Y.length; row++) {
            if (localY >= ROW_Y[row] && localY < ROW_Y[row] + 18) {
                return row * COLUMNS + col;
            }
        }
        return -1;
    }

    /**
     * The visible row a menu row shows at, or -1 when it is not shown.
     */
    public static int visibleRowOfMenuRow(int menuRow) {
        // Menu rows 0, 2 and anything above 4 are not shown.
        return switch (menuRow) {
            case 1 -> 0;
            case 3 -> 1;
            case 4 -> 2;
            default -> -1;
        };
    }
}
