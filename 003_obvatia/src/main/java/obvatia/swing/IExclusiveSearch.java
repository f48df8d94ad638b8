package obvatia.swing;

/**
 * A search field whose dialog searches one column at a time, chosen from a list.
 */
public interface IExclusiveSearch {

	/** Fills the list of the columns the user may search in. */
	void addRowsInListModel();

	/** @return the property searched for the column chosen at the index of the list */
	String getPropertyNameForListIndex(int selectionCriteriaRow);
}
