package obvatia.bl.contract;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;

/**
 * A child of a contract that groups some of the contract's products and customers under a code
 * and a description (a brand, a quantity management definition).
 *
 * @param <P> the kind of contract product linked to it
 * @param <C> the kind of contract customer linked to it
 */
public abstract class ContractChildGeneric<P extends ContractProduct, C extends ContractCustomer> extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long contractID;
	private String code;
	private String description;
	private ArrayList<P> contractProducts = new ArrayList<P>();
	private ArrayList<C> contractCustomers = new ArrayList<C>();

	public ContractChildGeneric() {
	}

	public ContractChildGeneric(long id) {
		super(id);
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<P> getContractProducts() {
		return contractProducts;
	}

	public void setContractProducts(ArrayList<P> contractProducts) {
		this.contractProducts = contractProducts;
	}

	public ArrayList<C> getContractCustomers() {
		return contractCustomers;
	}

	public void setContractCustomers(ArrayList<C> contractCustomers) {
		this.contractCustomers = contractCustomers;
	}
}
