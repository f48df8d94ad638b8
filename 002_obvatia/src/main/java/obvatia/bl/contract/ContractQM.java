package obvatia.bl.contract;

import java.util.Collection;
import obvatia.bl.PersistentObject;

/**
 * Contract QM of the contract domain, as its callers use it.
 */
public class ContractQM extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private Object contractCustomers;
	private long contractID;
	private Collection contractProducts;
	private String description;

	public ContractQM() {
	}

	public String getCode() {
		return code;
	}

	public Object getContractCustomers() {
		return contractCustomers;
	}

	public long getContractID() {
		return contractID;
	}

	public Collection getContractProducts() {
		return contractProducts;
	}

	public String getDescription() {
		return description;
	}
}
