/*
 * Base persistent record of a multi-read scan item, carrying only the ID kept by PersistentObject.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class UniqueItemScanInfoMultiRead extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public UniqueItemScanInfoMultiRead(long id) {
		super(id);
	}

	public UniqueItemScanInfoMultiRead() {
	}

	public long getId() {
		return getID();
	}
}
