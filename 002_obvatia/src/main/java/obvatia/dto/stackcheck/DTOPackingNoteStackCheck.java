package obvatia.dto.stackcheck;

import java.io.Serializable;

/**
 * DTOPacking Note Stack Check of the stackcheck domain, as its callers use it.
 */
public class DTOPackingNoteStackCheck implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customerInfoString;
	private String packingNoteRemark;

	public DTOPackingNoteStackCheck() {
	}

	public String getCustomerInfoString() {
		return customerInfoString;
	}

	public String getPackingNoteRemark() {
		return packingNoteRemark;
	}
}
