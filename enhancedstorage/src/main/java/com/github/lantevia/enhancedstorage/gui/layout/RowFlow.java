package com.github.lantevia.enhancedstorage.gui.layout;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Row-packing math for the flow layouts: how a run of boxes becomes one row (per-box
 * placements plus the row's used width and height), and how shorter boxes stack in lines
 * beside the taller ones already in the row.
 */
public final class RowFlow {

    /**
     * Extra height, beyond the row's tallest box, that the stacked lines beside the row may
     * take up.
     */
    static final int STACK_TOLERANCE = 18;

    private RowFlow() {
    }

    /**
     * Packs boxes into one row starting at {@code start}, up to box {@code stop}.
     *
     * <p>A row always takes at least its first box. A box shorter than the row's tallest may
     * open an area beside the boxes already in the row, packing the following boxes into
     * several lines; the area is used only if it holds at least two lines. A fill box always
     * ends the row.
     *
     * @param boxes       boxes being packed
     * @param start       index of the first box packed
     * @param stop        exclusive index of the last box packed
     * @param limit       the widest the row may become
     * @param spacing     gap between elements, the area line gap included
     * @param emptyHeight height of a boxless row
     */
    public static Row pack(List<Box> boxes, int start, int stop, int limit, int spacing, int emptyHeight) {
        List<Integer> xs = new ArrayList<>();
        int used = 0;
        int tallest = 0;
        int i = start;

        while (i < stop) {
            Box box = boxes.get(i);
            // The first box sits at x 0 and each later one a spacing after the last, e.g. used 40
            // and spacing 4 put the next box at 44.
            int x = used == 0 ? 0 : used + spacing;
            // Only checked once a box is in, so the first box is taken even when wider than limit.
            if (used > 0 && x + box.width() > limit) {
                break;
            }

            // Zero-height boxes and boxes as tall as the row never stack; the area gets the width
            // left right of x.
            if (used > 0 && canStack(box, tallest)) {
                // Try stacking the remaining boxes in lines beside the row's boxes, at most
                // STACK_TOLERANCE deeper than the row's tallest box.
                Area area = fillArea(boxes, i, stop, x, limit - x, tallest + STACK_TOLERANCE, spacing, emptyHeight);
                if (area != null) {
                    // The area may run up to STACK_TOLERANCE deeper than the row's boxes, making
                    // the row that much taller.
                    int height = Math.max(tallest, area.height());
                    List<Spot> spots = topLine(xs, height);
                    spots.addAll(area.spots());
                    // The row ends where the area stopped, and its width covers the area's widest
                    // line.
                    return new Row(area.end(), x + area.width(), height, spots);
                }
            }

            // A fill box is placed but not added to used or tallest.
            xs.add(x);
            i++;
            // A fill box ends the row.
            if (box.fill()) {
                break;
            }
            used = x + box.width();
            tallest = Math.max(tallest, box.height());
        }

        // A row with no box of positive height, such as a lone fill box, still gets emptyHeight.
        int height = tallest > 0 ? tallest : emptyHeight;
        return new Row(i, used, height, topLine(xs, height));
    }

    /** Whether a box is short enough to stack beside the boxes already in the row. */
    private static boolean canStack(Box box, int tallest) {
        // Strictly shorter, so an area is never opened beside boxes of equal height.
        return box.height() > 0 && box.height() < tallest;
    }

    /** The top-line placements, every box using the row's height as its line height. */
    private static List<Spot> topLine(List<Integer> xs, int height) {
        List<Spot> spots = new ArrayList<>(xs.size());
        for (int x : xs) {
            spots.add(new Spot(x, 0, height));
        }
        return spots;
    }

    /**
     * The area opened beside the partial row, starting at box {@code start}: each line packs
     * the following boxes that fit in {@code width}, and lines are added while they stay within
     * {@code maxHeight}. Returns {@code null} if fewer than two lines fit.
     *
     * @param areaX       x the area starts at
     * @param width       the width the area may take, starting at {@code areaX}
     * @param maxHeight   the tallest the area may reach
     * @param emptyHeight height of a line with no box in it
     */
    private static @Nullable Area fillArea(List<Box> boxes, int start, int stop, int areaX, int width, int maxHeight,
                                           int spacing, int emptyHeight) {
        List<Spot> spots = new ArrayList<>();
        int bottom = 0;
        int widest = 0;
        int lines = 0;
        int i = start;

        while (i < stop) {
            List<Integer> xs = new ArrayList<>();
            int used = 0;
            int tallest = 0;
            int next = i;
            while (next < stop) {
                Box box = boxes.get(next);
                // A fill box never goes into the area.
                if (box.fill()) {
                    break;
                }
                int x = used == 0 ? 0 : used + spacing;
                // Unlike a row, a line never takes a box wider than the area.
                if (x + box.width() > width) {
                    break;
                }
                xs.add(x);
                used = x + box.width();
                tallest = Math.max(tallest, box.height());
                next++;
            }
            // The line's first box is a fill or too wide, so no further line can start.
            if (next == i) {
                break;
            }

            // The first line sits at the row's top; later ones sit a spacing below the one above.
            int lineY = i == start ? 0 : bottom + spacing;
            int lineHeight = tallest > 0 ? tallest : emptyHeight;
            // The area may not grow past maxHeight.
            if (lineY + lineHeight > maxHeight) {
                break;
            }
            for (int x : xs) {
                spots.add(new Spot(areaX + x, lineY, lineHeight));
            }
            bottom = lineY + lineHeight;
            widest = Math.max(widest, used);
            lines++;
            i = next;
        }

        // With one line the area gains nothing over placing the box in the row, so the caller goes
        // on without it.
        return lines < 2 ? null : new Area(i, widest, bottom, spots);
    }

    /** One element to pack: its measured width and the height it contributes to the line. */
    public record Box(int width, int height, boolean fill) {

        public Box(int width, int height) {
            this(width, height, false);
        }
    }

    /** A positioned element: top-left x and y plus the height of the line it sits on. */
    public record Spot(int x, int y, int lineHeight) {
    }

    /**
     * A packed row.
     *
     * @param end    index of the first box that did not fit
     * @param width  the row's used width
     * @param height the row's height
     * @param spots  where every packed box goes
     */
    public record Row(int end, int width, int height, List<Spot> spots) {
    }

    /**
     * @param end    index of the first box that did not fit
     * @param width  the area's used width
     * @param height the top-aligned height the area adds to the row
     */
    private record Area(int end, int width, int height, List<Spot> spots) {
    }
}
