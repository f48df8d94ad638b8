/*
 * Persistent link record pairing a UniqueORPackContents line with a UniqueItemPool entry; both are
 * set after the no-argument constructor and stay null until then.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemPool;

public class UniqueORPackUniqueContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as UniqueItemPool although its accessors use the name uniqueItem.
	 */
	private UniqueItemPool uniqueItem;
	private UniqueORPackContents uniqueORPackContents;

	public UniqueORPackUniqueContents() {
	}

	public void setUniqueItem(UniqueItemPool uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public void setUniqueORPackContents(UniqueORPackContents uniqueORPackContents) {
		this.uniqueORPackContents = uniqueORPackContents;
	}

	public UniqueItemPool getUniqueItem() {
		return uniqueItem;
	}

	public UniqueORPackContents getUniqueORPackContents() {
		return uniqueORPackContents;
	}
}
