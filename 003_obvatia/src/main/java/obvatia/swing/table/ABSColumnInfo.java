package obvatia.swing.table;

import java.io.Serializable;

/**
 * The saved layout of one column of a grid: its model column, width and sorting. Ordered by the
 * sort index, so the first sorted column comes first.
 */
public class ABSColumnInfo implements Serializable, Comparable<ABSColumnInfo> {

	private static final long serialVersionUID = 1L;

	private final int modelIndex;
	private final int width;
	private final int sortIndex;
	private final boolean ascending;

	public ABSColumnInfo(int modelIndex, int width, int sortIndex, boolean ascending) {
		this.modelIndex = modelIndex;
		this.width = width;
		this.sortIndex = sortIndex;
		this.ascending = ascending;
	}

	public int getModelIndex() {
		return modelIndex;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * @return the priority of the column in the sorting (1 first), 0 or less when not sorted
	 */
	public int getSortIndex() {
		return sortIndex;
	}

	public boolean isAscending() {
		return ascending;
	}

	public int compareTo(ABSColumnInfo other) {
		return Integer.compare(sortIndex, other.sortIndex);
	}
}
