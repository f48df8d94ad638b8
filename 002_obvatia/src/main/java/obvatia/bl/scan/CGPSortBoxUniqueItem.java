/*
 * Pairs one CGPSortBox with one UniqueItem in a serializable holder; the setters store each
 * reference as given and the getters return it unchanged, null until set.
 */
package obvatia.bl.scan;

import java.io.Serializable;

public class CGPSortBoxUniqueItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private CGPSortBox cgpSortBox;
	private UniqueItem uniqueItem;

	public CGPSortBoxUniqueItem() {
	}

	public void setCgpSortBox(CGPSortBox cgpSortBox) {
		this.cgpSortBox = cgpSortBox;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public CGPSortBox getCgpSortBox() {
		return cgpSortBox;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}
}
