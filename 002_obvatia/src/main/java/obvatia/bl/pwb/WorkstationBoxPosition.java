/*
 * Stores a box number, row number and position under a persisted ID, each set separately after
 * construction.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class WorkstationBoxPosition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int boxNumber;
	private int position;
	private int rowNumber;

	/**
	 * The only constructor, so every instance carries an ID given by the caller.
	 */
	public WorkstationBoxPosition(long id) {
		super(id);
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}
}
