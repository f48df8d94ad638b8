/*
 * Holds the result of validating a multi-read batch: the entries that passed, the entries that
 * raised exceptions, and an integer packing-note error code. Plain accessors store and return the
 * lists as given, with no checks.
 */
package obvatia.scan.multiread.events;

import obvatia.bl.scan.IMultiReadBatchContents;

import java.util.List;

public class MultiReadValidationEventData<T extends IMultiReadBatchContents> {
	
	private List<T> allValidated;
	
	private List<T> allExceptions;
	
	/**
	 * Stays 0 until setPackingNoteErrorCode is called, as the default of an int field.
	 */
	private int packingNoteErrorCode;

	public List<T> getAllValidated() {
		return allValidated;
	}

	public void setAllValidated(List<T> allValidated) {
		this.allValidated = allValidated;
	}

	public List<T> getAllExceptions() {
		return allExceptions;
	}

	public void setAllExceptions(List<T> allExceptions) {
		this.allExceptions = allExceptions;
	}

	public int getPackingNoteErrorCode() {
		return packingNoteErrorCode;
	}

	public void setPackingNoteErrorCode(int packingNoteErrorCode) {
		this.packingNoteErrorCode = packingNoteErrorCode;
	}
	
	

}
