package obvatia.dal.customer;

import obvatia.bl.customer.Imp_ContractPOInvLineType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of the invoice line types per contract purchase order to import, implemented by
 * PDImp_ContractPOInvLineType.
 */
public interface IPDImp_ContractPOInvLineType extends IPersistenceDelegate<Imp_ContractPOInvLineType> {

	/** imports the record into its contract purchase order; @return its new status (1 imported, 3 error) */
	int process(long id, long systemUserID) throws ServerArchipelException;
}
