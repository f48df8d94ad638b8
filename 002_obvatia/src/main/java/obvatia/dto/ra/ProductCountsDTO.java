/*
 * Holds a count for one product code, together with its description, finishing method ID and sort
 * address, all set one field at a time.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ProductCountsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * An int, so it defaults to 0 and cannot hold a count above Integer.MAX_VALUE.
	 */
	private int counts;
	private String description;
	private long finishingMethodID;
	private String sortAddress;

	public ProductCountsDTO() {
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}
}
