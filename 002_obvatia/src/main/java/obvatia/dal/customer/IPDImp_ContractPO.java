package obvatia.dal.customer;

import obvatia.bl.customer.Imp_ContractPO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of the contract purchase order lines to import, implemented by PDImp_ContractPO.
 */
public interface IPDImp_ContractPO extends IPersistenceDelegate<Imp_ContractPO> {

	/** imports the record into its contract purchase order; @return its new status (1 imported, 3 error) */
	int process(long id, long systemUserID) throws ServerArchipelException;
}
