package obvatia.bl.product;

import java.io.Serializable;

/**
 * Old Item To New Item of the product domain, as its callers use it.
 */
public class OldItemToNewItem implements Serializable {

	private static final long serialVersionUID = 1L;


	public OldItemToNewItem() {
	}
}
