package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import java.util.List;

/**
 * One row of a thumbnail grid: up to three or four cells of the list it was cut from.
 */
public class RowItem<T> {

    public enum RowType {
        ROW_WITH_3_CELLS,
        ROW_WITH_4_CELLS
    }

    private final RowType rowType;
    private final List<T> cells;
    private final int firstIndex;
    private final int cellWidth;
    private final int cellHeight;
    private final int imgWidth;
    private final int imgHeight;

    public RowItem(RowType rowType, List<T> cells, int firstIndex, int cellWidth, int cellHeight, int imgWidth, int imgHeight) {
        this.rowType = rowType;
        this.cells = cells;
        this.firstIndex = firstIndex;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
    }

    public RowType getRowType() {
        return rowType;
    }

    /** The cell at the position in this row, or null past the row's cells. */
    public T getCellAt(int pos) {
        return pos < cells.size() ? cells.get(pos) : null;
    }

    /** The cell's index in the whole list, or -1 past the row's cells. */
    public int getCellPosAt(int pos) {
        return pos < cells.size() ? firstIndex + pos : -1;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }
}
