package obvatia.bl.contract;

import java.util.ArrayList;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Import of the USPS purchase orders received by EDI (EDI_I_ContractPO) into contract purchase
 * orders: all that await import (process 998), per FedStrip number (process 999) or the orders
 * selected in the import dialog. The import itself runs in the database (PACK_CONTRACT).
 */
@Service
@Scope("prototype")
public class ProcessUSPSImportExport implements MethodObject {

	private IPDContractPurchaseOrder pdContractPurchaseOrder;

	/** Imports the orders of the rows the user selected, for the plant of the session. */
	@AbsTransactional(doCommit = true)
	public void callImportContractPOForSelectedRows(ArrayList<DTOEDI_I_ContractPOHeader> selectedRows) throws ServerArchipelException {
		Session session = AppServer.getCurrentSession();
		long plantID = session.getCurrentBusinessUnit().getPlant().getID();
		for (DTOEDI_I_ContractPOHeader row : selectedRows) {
			if (row.isSelected() && row.getUspsOrderNumber() != null) {
				pdContractPurchaseOrder.importEDIContractPO(plantID, String.valueOf(row.getUspsOrderNumber()),
						session.getSysUserProfile().getID());
			}
		}
	}

	/** Process 998: imports all USPS contract purchase orders of the plant that await import. */
	@AbsTransactional(doCommit = true)
	public void callImportContractPOProcedure(PlantProcess plantProcess, long systemUserID) throws ServerArchipelException {
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "_Ok");
		try {
			pdContractPurchaseOrder.importEDIContractPO(plantProcess.getPlant().getID(), null, systemUserID);
			log.addMessageLine("USPS contract purchase orders imported for plant " + plantProcess.getPlant().getCode());
		} finally {
			log.end();
		}
	}

	/** Process 999: imports the USPS purchase orders per FedStrip number of the plant. */
	@AbsTransactional(doCommit = true)
	public void callImportFedStripPOProcedure(PlantProcess plantProcess, long systemUserID) throws ServerArchipelException {
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "_Ok");
		try {
			pdContractPurchaseOrder.importEDIFedStripPO(plantProcess.getPlant().getID(), systemUserID);
			log.addMessageLine("USPS FedStrip purchase orders imported for plant " + plantProcess.getPlant().getCode());
		} finally {
			log.end();
		}
	}
}
