package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager of the label print queue as the client calls it: print queue records for objects,
 * test records for a layout, residential labels, and the printers of a workstation.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessHelperMgr extends GenericManager implements IApplicationAccessHelperMgr {

	private ApplicationAccessMgr applicationAccessMgr;
	private ApplicationAccessService applicationAccessService;

	/** Creates a print queue record for each object, with the label type worked out per object. */
	@Override
	@AbsTransactional(doCommit = true)
	public void createPrinterQueueRecord(ArrayList pos, int labelTypeCodeOrName, long labelPrinterID,
			long definedLabelLayoutID, int quantity, boolean freeCharge) throws ServerArchipelException {
		applicationAccessMgr.createPrinterQueueRecord(pos, labelTypeCodeOrName, labelPrinterID, definedLabelLayoutID,
				quantity, freeCharge);
	}

	/** Creates the print queue record of one object, invoiced to the given business unit. */
	@Override
	@AbsTransactional(doCommit = true)
	public void createPrinterQueueRecord(PersistentObject po, int printedQueueLabelType, long labelPrinterID,
			long definedLabelLayoutID, int quantity, BusinessUnit invoiceBU, boolean freeCharge)
			throws ServerArchipelException {
		applicationAccessService.createPrinterQueueRecord(po, printedQueueLabelType, labelPrinterID,
				definedLabelLayoutID, quantity, null, 0, invoiceBU, freeCharge);
	}

	/** Creates a test print queue record of the layout on the label printer. */
	@Override
	@AbsTransactional(doCommit = true)
	public void createPrinterQueueTestRecord(long labelPrinterID, long definedLabelLayoutID)
			throws ServerArchipelException {
		applicationAccessMgr.createPrinterQueueTestRecord(labelPrinterID, definedLabelLayoutID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice)
			throws ServerArchipelException {
		return applicationAccessMgr.createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID,
				clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice);
	}

	/** @return true when at least one printer is defined for the workstation (PRINTERPERWORKSTATION) */
	@Override
	public boolean isAnyPrinterDefinedPerWorkStation(long workstationSettingsID) throws ServerArchipelException {
		return !genericLoadAll(workstationSettingsID, PrinterPerWorkstation.class).isEmpty();
	}
}
