/*
 * Describes a persistent, activatable scheme with a code, a basis and a list of delivery splits,
 * each split holding a percentage and a sequence number; the scheme can report the highest
 * sequence number in use.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class FirstDeliveryScheme extends PersistentObjectDesc implements IPOActive, IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Null until setAllDeliverySplits is called; the getter hands out this same list, so a caller
	 * that changes it changes the scheme.
	 */
	private ArrayList<FirstDeliverySchemeSplit> allDeliverySplits;
	private int basis;
	private String code;

	public FirstDeliveryScheme() {
	}

	public FirstDeliveryScheme(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<FirstDeliverySchemeSplit> getAllDeliverySplits() {
		return allDeliverySplits;
	}

	public int getBasis() {
		return basis;
	}

	public String getCode() {
		return code;
	}

	/** @return the highest sequence number of the scheme's delivery splits, 0 without any */
	public int getMaxDeliverySplitSequenceNumber() {
		// Starts at 0, so a null or empty list yields 0 and negative sequence numbers never lower
		// the result; splits numbered 1, 3, 2 give 3.
		int max = 0;
		if (allDeliverySplits != null)
			for (FirstDeliverySchemeSplit split : allDeliverySplits)
				max = Math.max(max, split.getSequenceNumber());
		return max;
	}

	public void setAllDeliverySplits(ArrayList<FirstDeliverySchemeSplit> allDeliverySplits) {
		this.allDeliverySplits = allDeliverySplits;
	}

	public void setBasis(int basis) {
		this.basis = basis;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
