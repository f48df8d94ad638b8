/*
 * Pairs a persistence delegate typed on PersistentObject with create, load and store methods that
 * take or return ContractComponentQtyCtrl directly. It also adds boolean quantity-control lookups
 * keyed by customer.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.contract.ContractComponentQtyCtrl;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ContractComponentQtyCtrl objects, implemented by PDContractComponentQtyCtrl.
 */
public interface IPDContractComponentQtyCtrl extends IPersistenceDelegate<PersistentObject> {

	public void create(ContractComponentQtyCtrl contractComponentQtyCtrl) throws ServerArchipelException;

	public boolean getConsumptionPointQtyControl(long customerID) throws ServerArchipelException;

	/**
	 * Looks up by contract ID, while the two boolean lookups take a customer ID.
	 */
	public ContractComponentQtyCtrl getContractComponentQtyControl(long contractID) throws ServerArchipelException;

	/**
	 * Takes customer, product, size-definition and finishing-method IDs plus an int setting, and
	 * returns a boolean.
	 */
	public boolean getQtyControl(long customerID, long productID, long sizeDefinitionID, long finishigMethodID, int requiredQtyControlInt)
			throws ServerArchipelException;

	public void store(ContractComponentQtyCtrl contractComponentQtyCtrl) throws ServerArchipelException;
}
