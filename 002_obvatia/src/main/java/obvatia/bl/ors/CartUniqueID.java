/*
 * Holds a cart's primary ID string as its own persistent record; Cart.setID passes the cart's ID
 * on to it.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

public class CartUniqueID extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String primaryID;

	public CartUniqueID() {
	}

	public CartUniqueID(long id) {
		super(id);
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}
}
