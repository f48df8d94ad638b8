package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * Contract Wearer Function of the contract domain, as its callers use it.
 */
public class ContractWearerFunction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private long contractID;
	private Customer customer;
	private ArrayList<ContractStdInventory> defaultInventories;
	private String description;
	private ArrayList<? extends IPOChild> wearerPrices;

	public ContractWearerFunction() {
	}

	public String getCode() {
		return code;
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ArrayList<ContractStdInventory> getDefaultInventories() {
		return defaultInventories;
	}

	public void setDefaultInventories(ArrayList<ContractStdInventory> defaultInventories) {
		this.defaultInventories = defaultInventories;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<? extends IPOChild> getWearerPrices() {
		return wearerPrices;
	}
}
