/*
 * Pairs a web user ID with a list of distribution point DTOs.
 */
package obvatia.dto.id;

import java.io.Serializable;
import java.util.List;

public class ItemDispenseWebUserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The setter keeps the caller's list itself, so later changes to that list show here.
	 */
	private List<ItemDispenseDistributionPointDTO> distributionPointList;
	private long webUserID;

	public ItemDispenseWebUserDTO() {
	}

	public void setDistributionPointList(List<ItemDispenseDistributionPointDTO> distributionPointList) {
		this.distributionPointList = distributionPointList;
	}

	public long getWebUserID() {
		return webUserID;
	}
}
