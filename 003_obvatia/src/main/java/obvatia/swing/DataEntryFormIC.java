package obvatia.swing;

import obvatia.bl.PersistentObject;

/**
 * A form that shows one presentation object for editing: a data entry dialog opened from a
 * table panel, or a data entry panel in the main frame. The presentation object tells it about
 * its mode and about changes, so the form can enable its save buttons.
 */
public interface DataEntryFormIC {

	/** access level: the user may change the data */
	int ACCESS_LEVEL_FULL = 0;
	/** access level: the user may only look at the data */
	int ACCESS_LEVEL_READ_ONLY = 1;
	/** the same as {@link #ACCESS_LEVEL_FULL}, under the name forms use */
	int ACCESS_FULL = ACCESS_LEVEL_FULL;
	/** the same as {@link #ACCESS_LEVEL_READ_ONLY}, under the name forms use */
	int ACCESS_READ = ACCESS_LEVEL_READ_ONLY;
	/** mode: the shown object is only looked at */
	int INQUIRY_MODE = 3;

	/** button of a table panel: add a row */
	int ADD = 1;
	/** button of a table panel: modify the selected row */
	int EDIT = 2;
	/** button of a table panel: delete the selected rows */
	int DELETE = 4;

	/**
	 * Opens the form on the selected row of the table panel (or on a new object in add mode).
	 *
	 * @param mode 1 add, 2 modify, 3 inquiry, 4 duplicate
	 * @return false when the form could not be opened
	 */
	boolean actionOpen(int mode, JABSTablePanel tablePanel,
			JABSPresentationObjectGeneric parentPresentationObject);

	boolean actionOpen(int mode, JABSTablePanel tablePanel);

	/**
	 * @return false when the user keeps the form open (e.g. to save changes)
	 */
	boolean actionClose();

	/**
	 * Releases what the form holds when it is closed for good.
	 *
	 * @return false when the form could not release it
	 */
	boolean actionDestroy();

	/** the object the shown object belongs to, e.g. the customer of a contact person */
	void setParentObject(PersistentObject parentObject);

	PersistentObject getParentObject();

	void setMode(int mode);

	/** @return 1 add, 2 modify, 3 inquiry, 4 duplicate */
	int getMode();

	void setAccessLevel(int accessLevel);

	int getAccessLevel();

	/** @return true when the shown object was saved */
	boolean actionSave();

	/** Drops the changes of the shown object. */
	void actionCancel();

	String getTitle();

	void setTitle(String title);

	/** Stops reading the serial ports (scanners) of the form, e.g. while another form reads them. */
	void closeComports();

	/** Reads the serial ports of the form again. */
	void openComports() throws Exception;

	void enableSaveExitButtons(boolean enabled);

	/** lets the form step through the rows of its table in the order shown */
	void updateIterator(JABSTable.ModelIndexIterator iterator);

	void setVisible(boolean visible);

	boolean isVisible();
}
