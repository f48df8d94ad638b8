/*
 * Pairs a clean count with a plpdID in a serializable value; both are primitives that read as 0
 * until filled.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class CleanCountStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private int cleanCount;
	private long plpdID;

	public CleanCountStruct() {
	}

	public int getCleanCount() {
		return cleanCount;
	}

	public long getPlpdID() {
		return plpdID;
	}
}
