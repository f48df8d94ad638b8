/*
 * Serializable wrapper, not a PersistentObject, holding a single UniqueORPackContents reference
 * that is null until set and returned as the same object.
 */
package obvatia.bl.ors;

import java.io.Serializable;

public class UniqueORPackRagContents implements Serializable {

	private static final long serialVersionUID = 1L;

	private UniqueORPackContents uniqueORPackContents;

	public UniqueORPackRagContents() {
	}

	public UniqueORPackContents getUniqueORPackContents() {
		return uniqueORPackContents;
	}

	public void setUniqueORPackContents(UniqueORPackContents uniqueORPackContents) {
		this.uniqueORPackContents = uniqueORPackContents;
	}
}
