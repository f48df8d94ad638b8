/*
 * Holds two quantity-control flags for a contract, both false in a new no-argument instance.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

public class ContractComponentQtyCtrl extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean cplQtyControl;
	private boolean wearerQtyControl;

	public ContractComponentQtyCtrl() {
	}

	/** the contract's quantity control, both wearer and consumption point list control set to the flag */
	public ContractComponentQtyCtrl(long id, boolean flag) {
		super(id);
		wearerQtyControl = flag;
		cplQtyControl = flag;
	}

	public boolean isCplQtyControl() {
		return cplQtyControl;
	}

	public boolean isWearerQtyControl() {
		return wearerQtyControl;
	}

	/**
	 * After construction each setter changes only its own flag, so the two can drift apart from
	 * the value they started with.
	 */
	public void setCplQtyControl(boolean cplQtyControl) {
		this.cplQtyControl = cplQtyControl;
	}

	public void setWearerQtyControl(boolean wearerQtyControl) {
		this.wearerQtyControl = wearerQtyControl;
	}
}
