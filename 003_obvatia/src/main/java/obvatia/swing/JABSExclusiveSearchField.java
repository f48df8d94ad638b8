package obvatia.swing;

/**
 * Search field that lets the user choose which of several columns to search on.
 * Depending on the selection, the additional conditions are added to the selectionCriteria.
 */
public abstract class JABSExclusiveSearchField extends JABSSearchField implements IExclusiveSearch {

	/** whether the field is cleared when a date chooser of its form closes; on unless a form says not */
	private boolean resetAfterCalendarClose = true;

	public void setResetAfterCalendarClose(boolean resetAfterCalendarClose) {
		this.resetAfterCalendarClose = resetAfterCalendarClose;
	}

	public boolean isResetAfterCalendarClose() {
		return resetAfterCalendarClose;
	}
}
