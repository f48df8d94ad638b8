package obvatia.bl.contract;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Contract SRCTable Row Helper of the contract domain, as its callers use it.
 */
public class ContractSRCTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public ContractSRCTableRowHelper() {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
