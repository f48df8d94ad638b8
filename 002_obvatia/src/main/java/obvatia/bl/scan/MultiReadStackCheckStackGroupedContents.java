/*
 * Serializable envelope for a stack check result: a list of content lines, a list of exceptions
 * and a packing note error code. Both lists are raw ArrayLists, so element types are not checked
 * at compile time, and the getters return the stored lists themselves, so changes made through
 * them change this object.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.util.ArrayList;

public class MultiReadStackCheckStackGroupedContents implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList contents;
	private ArrayList exceptions;
	private int packingNoteErrorCode;

	public MultiReadStackCheckStackGroupedContents() {
	}

	public ArrayList getContents() {
		return contents;
	}

	public ArrayList getExceptions() {
		return exceptions;
	}

	public int getPackingNoteErrorCode() {
		return packingNoteErrorCode;
	}

	public void setPackingNoteErrorCode(int packingNoteErrorCode) {
		this.packingNoteErrorCode = packingNoteErrorCode;
	}

	public void setContents(ArrayList contents) {
		this.contents = contents;
	}

	public void setExceptions(ArrayList exceptions) {
		this.exceptions = exceptions;
	}
}
