package obvatia.bl.ors;

import java.io.Serializable;

/**
 * Unique ORPack Rag Contents of the ors domain, as its callers use it.
 */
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
