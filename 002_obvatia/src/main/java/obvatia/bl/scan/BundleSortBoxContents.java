package obvatia.bl.scan;

import java.io.Serializable;

public class BundleSortBoxContents implements Serializable {

	private static final long serialVersionUID = 1L;


	/** The unique item that lies in the sort box. */
	private UniqueItem uniqueItem;

	public BundleSortBoxContents() {
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}
}
