package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Value object of a packing note, as generated notes are handed to the client for printing.
 */
public class PackingNoteVO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long bulkPackingNoteID;
	private long departmentID;
	private long noteNumber;
	private int origin;
	private int sequence;
	private boolean useOldPackingNoteReport;

	public PackingNoteVO() {
	}

	public PackingNoteVO(long id, long noteNumber, long bulkPackingNoteID, long departmentID, int origin) {
		super(id);
		this.noteNumber = noteNumber;
		this.bulkPackingNoteID = bulkPackingNoteID;
		this.departmentID = departmentID;
		this.origin = origin;
	}

	public long getBulkPackingNoteID() {
		return bulkPackingNoteID;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public int getOrigin() {
		return origin;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public boolean isUseOldPackingNoteReport() {
		return useOldPackingNoteReport;
	}

	/**
	 * The value object of an element of a packing note list: the element itself, or the value object
	 * of a PackingNote; null for anything else.
	 */
	public static PackingNoteVO extractVO(Object value) {
		if (value instanceof PackingNoteVO) {
			return (PackingNoteVO) value;
		}
		if (value instanceof PackingNote) {
			return ((PackingNote) value).createVO();
		}
		return null;
	}
}
