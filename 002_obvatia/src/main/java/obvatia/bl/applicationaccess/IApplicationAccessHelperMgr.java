/*
 * Declares five print queue calls, each of which can throw ServerArchipelException; the create
 * calls take a printer ID and a layout ID, and all but the test call also take a quantity.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IGenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * The print queue services of application access (label print queue records, printers per workstation) as
 * the client calls them; the client gets it from ProxyAppServer.getInstance().getApplicationAccessHelperMgr().
 */
public interface IApplicationAccessHelperMgr extends IGenericManager {

	/**
	 * Takes a raw list of objects, while the overload below takes one object and adds the business
	 * unit to invoice.
	 */
	void createPrinterQueueRecord(ArrayList pos, int labelTypeCodeOrName, long labelPrinterID,
			long definedLabelLayoutID, int quantity, boolean freeCharge) throws ServerArchipelException;

	void createPrinterQueueRecord(PersistentObject po, int printedQueueLabelType, long labelPrinterID,
			long definedLabelLayoutID, int quantity, BusinessUnit invoiceBU, boolean freeCharge)
			throws ServerArchipelException;

	/**
	 * Returns nothing, while IApplicationAccessMgr.createPrinterQueueTestRecord with the same two
	 * IDs returns a PrintQueue.
	 */
	void createPrinterQueueTestRecord(long labelPrinterID, long definedLabelLayoutID) throws ServerArchipelException;

	PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID,
			long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice)
			throws ServerArchipelException;

	boolean isAnyPrinterDefinedPerWorkStation(long workstationSettingsID) throws ServerArchipelException;
}
