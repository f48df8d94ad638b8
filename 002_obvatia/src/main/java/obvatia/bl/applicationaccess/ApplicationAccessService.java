package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDDialogUseLog;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDLicenseInfo;
import obvatia.dal.applicationaccess.IPDLicenseInfoEvent;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPredefinedReport;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDUserGroup;
import obvatia.dal.applicationaccess.IPDWebUserGridSettings;
import obvatia.dal.applicationaccess.IPDWebUserSearchSettings;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.applicationaccess.webX.IPDSystemUserPreference;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceJob;
import obvatia.dal.billing.IPDInvoiceJobBusinessUnit;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.dal.database.IPDDatabaseScriptExecution;
import obvatia.dal.delivery.IPDDeliveryAverage;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.x.IPDSystemUserWebGridSettings;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService {
	private IPDInvoiceJob pdInvoiceJob;
	private IPDPlantProcess pdPlantProcess;
	private IPDInvoiceJobBusinessUnit pdInvoiceJobBusinessUnit;
	private IPDReportParam pdReportParam;
	private IPDInvoiceHeader pdInvoiceHeader;

	private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
	private IPDLabelPrinter pdLabelPrinter;
	private IPDPrintQueue pdPrintQueue;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDProduct pdProduct;
	private IPDUniqueORPack pdUniqueORPack;
	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDReasonCode pdReasonCode;
	private IPDClient pdClient;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDWeighingTicket pdWeighingTicket;
	private IPDWebUserGridSettings pdWebUserGridSettings;
	private IPDAppServerClusterContent pdAppServerClusterContent;
	private IPDAppServerCluster pdAppServerCluster;
	private IPDDatabaseScriptExecution pdDatabaseScriptExecution;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDUniqueItem pdUniqueItem;
	private IPDScan pdScan;
	
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDWearerBudgetTransaction pdWearerBudgetTransaction;

	private IPDContract pdContract;

	private IPDDeliveryScan pdDeliveryScan;

	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;

	private IPDDatabaseScript pdDatabaseScript;
	
	private IPDWebUserSearchSettings pdWebUserSearchSettings;

	private IPDWearer pdWearer;
	
	private IPDLanguage pdLanguage;

	private IPDUserGroup pdUserGroup;

	private IPDWorkOrder pdWorkOrder;

	private IPDSortBatch pdSortBatch;
	
	private IPDInvoiceJobSchedule pdInvoiceJobSchedule;

	private IPDDeliveryHistory pdDeliveryHistory;

	private IPDRemitBatch pdRemitBatch;

	private IPDPlant pdPlant;
	private IPDProductFinishingMethod pdProductFinishingMethod;
	private IPDResidentialItemScan pdResidentialItemScan;
	private IPDDeliveryAverage pdDeliveryAverage;

	private IPDPredefinedReport pdPredefinedReport;

	private IPDApplicationServer pdApplicationServer;

	private IPDWorkstation pdWorkstation;

	private IPDSystemUserPreference pdSystemUserPreference;
	private IPDSystemUserWebGridSettings pdSystemUserWebGridSettings;
	private IPDSysUserProfile pdSysUserProfile;
	private IPDLicenseInfo pdLicenseInfo;
	private IPDLicenseInfoEvent pdLicenseInfoEvent;
	private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private IPDLabelLayout pdLabelLayout;
	
	private IPDDialogs pdDialogs;
	private IPDDialogUseLog pdDialogUseLog;

	public static final String NOPACKDETERMDELIVERY="NOPACKDETERMDELIVERY";
	public static final String NOPACKDETERMDELIVERYCREATEDV="NOPACKDETERMDELIVERYCREATEDV";

	

	/**
	 * Delegates to the label printer manager. The commitTransaction flag is passed through
	 * unchanged.
	 */
	public void printPrintQueueOnServer(PrintQueue printQueue, LabelPrinter labelPrinter, boolean commitTransaction)
			throws ServerArchipelException {
		LabelPrintersManager labelPrintersManager = Main.getBean(LabelPrintersManager.class);
		labelPrintersManager.printLabelOnServer(printQueue, labelPrinter, commitTransaction);
	}

	/**
	 * Any failure is passed to the server exception handler, and null is returned if that handler
	 * does not throw.
	 */
	public ArrayList<UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException {
		try {
			return pdUserGroup.getUserGroupsForPlant(plantID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	/**
	 * Overloads fill the missing arguments with a null issue date, sequence number 0, a null
	 * invoice unit and server printing enabled.
	 */
	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID,
			long labelLayoutID, int quantity, boolean freeofCharge) throws ServerArchipelException {
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, null, 0,
				freeofCharge);
	}

	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID,
			long labelLayoutID, int quantity, Date issueDate, int garmentSequenceNumber, boolean freeOfCharge)
					throws ServerArchipelException {
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, issueDate,
				garmentSequenceNumber, null, freeOfCharge);
	}

	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID,
			long labelLayoutID, int quantity, Date issueDate, int garmentSequenceNumber, BusinessUnit invoiceBU,
			boolean freeOfCharge) throws ServerArchipelException {
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, issueDate,
				garmentSequenceNumber, invoiceBU, freeOfCharge, true);
	}

	/**
	 * Creates and stores one print queue record for the given object, then either prints it on the
	 * server or attaches the rendered label text to it. The meaning of po depends on
	 * labelTypePrintQueue: 1 means a unique item, 2 a wearer employment or an item that has one, 3
	 * a work order line, 4 a non-unique item, 6, 7 and 9 a pool item, and 10 OR labels per
	 * workstation. A null po returns null and nothing is stored. Any other label type stores a
	 * record with no customer, product or wearer.
	 */
	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID,
			long labelLayoutID, int quantity, Date issueDate, int garmentSequenceNumber, BusinessUnit invoiceBU,
			boolean freeOfCharge, boolean writeOrsLabelToAsciiFile) throws ServerArchipelException {

		if (po == null) {
			return null;
		}

		WearerEmployment wearerEmployment = null;
		LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
		pdLabelPrinter.load(labelPrinter);

		PrintQueue printQueue = new PrintQueue();

		printQueue.setLabelPrinter(labelPrinter);
		printQueue.setCreationDate(new Timestamp(System.currentTimeMillis()));
		printQueue.setLabelLayout(new LabelLayout(labelLayoutID));
		printQueue.setLabelType(labelTypePrintQueue);
		printQueue.setQuantity(quantity);
		printQueue.setStationNumber(getSession().getWorkstationCode());
		printQueue.setBusinessUnit(getSession().getCurrentBusinessUnit());
		printQueue.setProcessed(false);
		printQueue.setInvoiceNumber(0);
		printQueue.setIssueDate(issueDate);
		printQueue.setGarmentSequenceNumber(garmentSequenceNumber);
		// Queue type 1 is a normal queue. Pack-label and OR cases below switch it to 3.
		printQueue.setPrintQueueType(1);// Normal Printer queue
		if (freeOfCharge) {
			printQueue.setStatus(1);// FOC
		} else {
			printQueue.setStatus(0);// not yet printed
		}
		Customer customer = null;
		UniqueItemPool ui = null;
		switch (labelTypePrintQueue) {
		case 1: // po is UniqueItem

			// The item and wearer employment are copied before they are attached to the queue, so
			// the caller's objects are not shared with the stored record.
			UniqueItem uniqueItem = (UniqueItem) po.makeCopy();

			if (uniqueItem instanceof UniqueItemNonPool) {
				wearerEmployment = (WearerEmployment) ((UniqueItemNonPool) uniqueItem).getWearerEmployment()
						.makeCopy();
				customer = wearerEmployment.getWearer().getCustomer();
			}

			if (uniqueItem instanceof UniqueItemPool) {
				customer = uniqueItem.getRelatedCustomer();

			}
			printQueue.setUniqueItem(uniqueItem);
			printQueue.setProduct(uniqueItem.getProduct());
			printQueue.setSizeDefinition(uniqueItem.getSizeDefinition());
			printQueue.setReasonCode((uniqueItem.getUniqueItemFixedInfo() != null)
					? uniqueItem.getUniqueItemFixedInfo().getReasonCode() : null);

			// Remove the automatic flag 21 from the item, if that flag exists
			Flag flag = null;
			try{
				flag = garmentService.getFlagForAutomaticFlagID(21L);
			}catch(Exception ex){
			}
			if (flag != null) {
				pdUniqueItemFlag.removeUniqueItemFlagForFlag(uniqueItem.getID(), flag.getID());
			}

			break;
		case 2: // po is WearerEmployment
			if (po instanceof UniqueItemNonPool) {
				wearerEmployment = (WearerEmployment) ((UniqueItemNonPool) po).getWearerEmployment().makeCopy();
				invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(),
						((UniqueItemNonPool) po).getProduct().getID());
			} else if (po instanceof NonUniqueItem) {
				wearerEmployment = (WearerEmployment) ((NonUniqueItem) po).getWearerInventory().getWearerEmployment()
						.makeCopy();
				invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(),
						((NonUniqueItem) po).getWearerInventory().getProduct().getID());
				printQueue.setReasonCode((((NonUniqueItem) po).getReasonCode()));
			} else if (po instanceof WearerEmployment) {
				wearerEmployment = (WearerEmployment) po.makeCopy();

			} else {
				// Type 2 accepts only these three classes. Anything else is rejected before any
				// queue row is created.
				throw new ServerArchipelException(
						getResourceBundle().getString("msgName_labels_can_be"),
				        "");
			}
			customer = wearerEmployment.getWearer().getCustomer();
			break;
		case 3: // po is WorkOrderLine

			WorkOrderLine workOrderLine = (WorkOrderLine) po;
			wearerEmployment = (WearerEmployment) workOrderLine.getWorkOrder().getWearerEmployment().makeCopy();
			customer = wearerEmployment.getWearer().getCustomer();
			printQueue.setProduct(workOrderLine.getProduct());
			printQueue.setSizeDefinition(workOrderLine.getSizeDefinition());
			printQueue.setReasonCode(workOrderLine.getReasonCode());
			break;

		case 4: // po is NonUniqueItem

			NonUniqueItem nonUniqueItem = (NonUniqueItem) po;
			wearerEmployment = (WearerEmployment) nonUniqueItem.getWearerInventory().getWearerEmployment().makeCopy();
			customer = wearerEmployment.getWearer().getCustomer();
			printQueue.setProduct(nonUniqueItem.getWearerInventory().getProduct());
			printQueue.setSizeDefinition(nonUniqueItem.getWearerInventory().getSizeDefinition());
			printQueue.setIssueDate(nonUniqueItem.getIssueDate());
			printQueue.setGarmentSequenceNumber(nonUniqueItem.getSequenceNumber());
			printQueue.setReasonCode(nonUniqueItem.getReasonCode());
			break;

		case 6:
            case 7:
		case 9: // po is UniqueItemPool

			ui = (UniqueItemPool) po.makeCopy();

			printQueue.setUniqueItem(ui);
			printQueue.setProduct(ui.getProduct());
			printQueue.setSizeDefinition(ui.getSizeDefinition());
			printQueue.setPrintQueueType(3);// packlabels

			// A missing or unreadable PACKLABELPRINTING setting counts as 0. In that case no
			// customer is resolved, and the invoice unit is looked up with customer -1.
			int settingPackLabelPrinting = 0;
			try {
				settingPackLabelPrinting = AppServer.getIntSettingValue("PACKLABELPRINTING");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				settingPackLabelPrinting = 0;
			}

			if (settingPackLabelPrinting > 0) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
				// Now get Customer/Department/DistPoint info

				ArrayList<PersistentObject> al = pdUniqueORPack.getCustDepDistribPointForUniqueORPack(ui.getID());
				if (AppServer.getInstance().isScansExtraloggingEnabled()) {
					ExceptionHandlerServer
							.addToLog("10. before loading dep/dip  TIME: "
									+
									dateFormat.format(new java.util.Date(System.currentTimeMillis())));
				}

				// The lookup returns customer, department and distribution point at positions 0, 1
				// and 2. A non-empty result is assumed to hold all three.
				if (al != null && al.size() > 0) {
					customer = (Customer) al.get(0);
					pdCustomer.loadInfo(customer);
					Department dep = (Department) al.get(1);
					pdDepartment.loadInfo(dep);
					DistributionPoint dp = (DistributionPoint) al.get(2);
					pdDistributionPoint.load(dp);
					dp.setDepartment(dep);
					ui.setDistributionPoint(dp);

					if (AppServer.getInstance().isScansExtraloggingEnabled()) {
						ExceptionHandlerServer
								.addToLog("10. after loading dep/dip  TIME: "
										+
										dateFormat.format(new java.util.Date(
												System.currentTimeMillis())));
					}
				}
			}
			break;

		case 10: // po =OrLabelsPerWorkstation
			// This overwrites the product's ABC code and legacy code with the finishing method's
			// code and its description in the session language, so the label shows finishing data
			// in those fields. The shared product object is changed in place.
			OrLabelsPerWorkstation or = (OrLabelsPerWorkstation) po;
			or.getProduct().setABCCode(or.getFinishingMethod().getCode());
			or.getProduct().setLegacyProductCode(
					or.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
			printQueue.setUniqueItem(null);
			printQueue.setProduct(or.getProduct());
			printQueue.setSizeDefinition(or.getSize());
			printQueue.setPrintQueueType(3);
			printQueue.setSterilizationRun(or.getSterilizationRun());
			printQueue.setFinishingMethod(or.getFinishingMethod());
			break;
		}

		// The invoicing business unit is derived from customer and product whenever a product is
		// known, with -1 as the customer ID when no customer was resolved. The invoiceBU argument,
		// including the value computed in case 2, is used only when no product was set. For
		// example, case 2 never sets a product, so its own lookup survives.
		if (customer != null && printQueue.getProduct() != null) {
			printQueue.setInvoicedBusinessUnit(
					pdProduct.getInvoiceBusinessUnit(customer.getID(), printQueue.getProduct().getID(), true, false));
		} else if (customer == null && printQueue.getProduct() != null) {
			printQueue.setInvoicedBusinessUnit(
					pdProduct.getInvoiceBusinessUnit(-1, printQueue.getProduct().getID(), true, false));
		} else
			printQueue.setInvoicedBusinessUnit(invoiceBU);
		printQueue.setCustomer(customer);
		printQueue.setWearerEmployment(wearerEmployment);
		// The row must exist before printing, because the printer and label builder below work on
		// a queue record that already carries its generated ID.
		printQueue.setID(pdPrintQueue.create(printQueue));

		// Pack-label types (6, 7, 9) and OR labels (10) skip the GeneratePrintFile check. They
		// either go straight to the server printer or get a rendered buffer, and only the printer
		// flag can make other label types render a buffer when writeOrsLabelToAsciiFile is true.
		if (printQueue.getLabelType() != 6
				&& printQueue.getLabelType() != 7
				&& printQueue.getLabelType() != 10
				&& printQueue.getLabelType() != 9) {
			if (labelPrinter.getGeneratePrintFile() == 1) {// generate ascii
															// file
				StringBuffer strBuff = getLineToPrintLabel(printQueue);
				printQueue.setStringBufferToPrint(strBuff);
			} else if (writeOrsLabelToAsciiFile) {
				Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue, labelPrinter, false);
			} else {
				StringBuffer strBuff = getLineToPrintLabel(printQueue);
				printQueue.setStringBufferToPrint(strBuff);
			}
		} else {
			if (writeOrsLabelToAsciiFile) {
				Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue, labelPrinter, false);
			} else {
				StringBuffer strBuff = getLineToPrintLabel(printQueue);
				printQueue.setStringBufferToPrint(strBuff);
			}
		}

		// The default labeling reason is applied after the row has been created, so it is written
		// with a separate column update. A default ID of zero or less leaves the reason code null.
		if (printQueue.getReasonCode() == null) {
			long rcID = pdReasonCode.getDefaultReasonForLabeling();
			if (rcID > 0) {
				printQueue.setReasonCode(new ReasonCode(rcID));
				pdPrintQueue.updateColumn("PrintQueue", "ReasonCode_ID", printQueue.getID(), rcID);
			}
		}
		return printQueue;
	}

	

	/**
	 * Marks the master application server of the process's cluster with status 4. A process
	 * without a cluster or master server leaves no record, and store failures are ignored.
	 */
	public void updateAppServerClusterContentStatus(PlantProcess plantProcess)
			throws ServerArchipelException {
		long masterAppServerId = -1;
		if (plantProcess.getAppServerCluster() != null) {
			pdAppServerCluster.loadInfo(plantProcess.getAppServerCluster());
			if (plantProcess.getAppServerCluster().getMasterApplicationServer() != null) {
				masterAppServerId = plantProcess.getAppServerCluster().getMasterApplicationServer().getID();
			}
		}

		// A master ID of -1 means no cluster or no master was found.
		if (masterAppServerId <= 0) {
			// no update, no log!
			return;
		}

		AppServerClusterContent appServerClusterContent = new AppServerClusterContent(masterAppServerId);
		appServerClusterContent.setAppServerCluster(plantProcess.getAppServerCluster());
		appServerClusterContent.setActualStatus(4);
		try {
			pdAppServerClusterContent.store(appServerClusterContent);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Marks the plant process as in progress, stores it and commits.
	 */
	private void putStatusINPROGRESS(PlantProcess plantprocess, int col, Calendar now, Timestamp lastRun,
			boolean rescheduleProcess) throws ServerArchipelException {
		plantprocess.setStatus(1);
		plantprocess.setLastRun(lastRun);
		if (AppServer.getInstance().isNewSchedulingMechanism()) {
			plantprocess.setProcessedByAppSrv(AppServer.getInstance().getRegisteredDBObject());
		}
		if (rescheduleProcess) {
			plantprocess.setScheduledDateTime(plantprocess.computeScheduledDateTime(now));
		}
		// else don't set scheduledatime
		pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
		// The commit here is what makes the status visible to other servers while the process is
		// still running.
		Transaction.commit();
	}

	/**
	 * Status 2 means the run succeeded. The owning app server is cleared so the process can be
	 * picked up again.
	 */
	private void putStatusRUN_SUCCESSFULLY(PlantProcess plantprocess) throws ServerArchipelException {
		plantprocess.setStatus(2);
		if (AppServer.getInstance().isNewSchedulingMechanism()) {
			plantprocess.setProcessedByAppSrv(null);
		}
		pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
		Transaction.commit();
	}

	/**
	 * Status 3 means the run failed. It is committed before the exception is rethrown, so the
	 * failure status persists even though the caller still sees the error.
	 */
	public void onProcessException(Exception e, PlantProcess plantprocess) throws Exception {
		plantprocess.setStatus(3);
		if (AppServer.getInstance().isNewSchedulingMechanism()) {
			plantprocess.setProcessedByAppSrv(null);
		}
		pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
		Transaction.commit();
		throw e;
	}


}
