package obvatia.bl.contract;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;

/**
 * Process USPSImport Export of the contract domain, as its callers use it.
 */
public class ProcessUSPSImportExport implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessUSPSImportExport() {
	}

	public Object callImportContractPOForSelectedRows(ArrayList<DTOEDI_I_ContractPOHeader> arrayList) {
		return null; // GENERATED: needs its rule
	}
}
