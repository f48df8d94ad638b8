/*
 * Keeps two extra customer settings: whether a merchandise buyout charge applies, and a store
 * number held as text. The ID constructor passes its value on to PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerExtraInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean merchandiseBuyoutCharge;
	private String storeNumber;

	public CustomerExtraInfo() {
	}

	public CustomerExtraInfo(long id) {
		super(id);
	}

	public boolean isMerchandiseBuyoutCharge() {
		return merchandiseBuyoutCharge;
	}

	public String getStoreNumber() {
		return storeNumber;
	}

	public void setMerchandiseBuyoutCharge(boolean merchandiseBuyoutCharge) {
		this.merchandiseBuyoutCharge = merchandiseBuyoutCharge;
	}

	public void setStoreNumber(String storeNumber) {
		this.storeNumber = storeNumber;
	}
}
