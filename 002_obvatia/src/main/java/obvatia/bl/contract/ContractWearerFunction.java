package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import java.util.ArrayList;
import obvatia.bl.garment.WearerFunction;

/**
 * A wearer function of a contract: a wearer function whose default inventories are contract
 * standard inventories; adding the contract to a customer copies it to the customer.
 */
public class ContractWearerFunction extends WearerFunction {

	private static final long serialVersionUID = 1L;

	private long contractID;
	private ArrayList<? extends IPOChild> wearerPrices;

	public ContractWearerFunction() {
	}

	public ContractWearerFunction(long id) {
		super(id);
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<ContractStdInventory> getDefaultInventories() {
		return (ArrayList<ContractStdInventory>) super.getDefaultInventories();
	}

	public ArrayList<? extends IPOChild> getWearerPrices() {
		return wearerPrices;
	}

	@Override
	public void setWearerPrices(ArrayList wearerPrices) {
		super.setWearerPrices(wearerPrices);
		this.wearerPrices = wearerPrices;
	}
}
