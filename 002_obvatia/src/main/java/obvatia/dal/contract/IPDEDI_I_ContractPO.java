/*
 * Declares the data access of inbound EDI contract purchase orders, typed on PersistentObject, not
 * on a concrete class. Deletion and the line lookup are keyed by an order-number string, while the
 * header lookup takes no argument; both lookups return DTOs, not business objects.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.contract.EDI_I_ContractPO;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.dto.contract.DTOEDI_I_ContractPOLine;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of EDI_I_ContractPO objects, implemented by PDEDI_I_ContractPO.
 */
public interface IPDEDI_I_ContractPO extends IPersistenceDelegate<PersistentObject> {

	public void deleteEDI_I_ContractPO(String uspsOrderNumber) throws ServerArchipelException;

	public ArrayList<DTOEDI_I_ContractPOLine> getContractPOLinessAwaitingImport(String uspsOrderNumber)
			throws ServerArchipelException;

	public ArrayList<DTOEDI_I_ContractPOHeader> getContractPOsAwaitingImport() throws ServerArchipelException;
}
