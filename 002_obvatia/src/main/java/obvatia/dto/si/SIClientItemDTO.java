/*
 * Pairs an error code with a list of residential item DTOs, both written through setters only.
 */
package obvatia.dto.si;

import java.io.Serializable;
import java.util.List;

public class SIClientItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	/**
	 * Stored as the reference passed in, not copied.
	 */
	private List<SIUniqueResidentialItemDTO> uniqueResidentialItems;

	public SIClientItemDTO() {
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setUniqueResidentialItems(List<SIUniqueResidentialItemDTO> uniqueResidentialItems) {
		this.uniqueResidentialItems = uniqueResidentialItems;
	}
}
