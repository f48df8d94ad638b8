package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.delivery.StockCountingService;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.contract.ContractService;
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
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.AccountReceivableOracle;
import obvatia.bl.billing.AxaptaInterface;
import obvatia.bl.billing.EDIFaktSystem;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.ExportInvoicesToStralfors;
import obvatia.bl.billing.ExportToDocuware;
import obvatia.bl.billing.HungarianTaxExport;
import obvatia.bl.billing.ImportSoilCount;
import obvatia.bl.billing.PosFinancialInterface;
import obvatia.bl.billing.ProcessCreditCardTransactionOrbital;
import obvatia.bl.billing.ProcessCreditCardTransactionUSAEPay;
import obvatia.bl.billing.ProcessExportInvoicesSMG;
import obvatia.bl.billing.StatementGeneratorProcess;
import obvatia.bl.billing.TurnoverForecastGenerator;
import obvatia.bl.contract.ProcessUSPSImportExport;
import obvatia.bl.customer.ExportToCobra;
import obvatia.bl.customer.HTSFinancialStockTransactionProcessing;
import obvatia.bl.customer.InterfaceAutomaticBilling;
import obvatia.bl.customer.ProcessInactivateCustomerDeliverySchemes;
import obvatia.bl.customer.SettleSubcontractorRoutesProcessing;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.bl.delivery.ExportDeliveryNotes;
import obvatia.bl.delivery.ImportOrdersTVNO;
import obvatia.bl.webservice.blweb.InterfaceBOSBasicWebSrv;
import obvatia.bl.delivery.PDSImportScheduledProcess;
import obvatia.bl.garment.ExportStockTransactionsInterface;
import obvatia.bl.garment.GarmentDispenserInterface;
import obvatia.bl.garment.InterfaceIndaut;
import obvatia.bl.garment.ProcessImportLctTransactions;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.HL7Interface;
import obvatia.bl.scan.InterfaceSoilScan;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.ImportDWProcess;
import obvatia.dal.garment.ProcessCleanUpWearers;
import obvatia.dal.garment.StatusQuoScheduledProcess;
import obvatia.util.ABSUtil;
import java.io.IOException;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.ProcessAutomaticRenewalFOCA;
import obvatia.bl.delivery.ProcessChippingRate;
import obvatia.bl.invgen.InvoiceGeneratorTurnoverForecast;
import obvatia.bl.invgen.InvoiceParametersForTurnoverDTO;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.PWBMgr;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;
import java.sql.SQLException;
import java.util.Iterator;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.billing.InvoiceJobGenerator;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.plant.PlantDepartment;
import java.rmi.RemoteException;
import java.sql.Time;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import obvatia.bl.HelperService;
import obvatia.bl.Module;
import obvatia.bl.PlantInfo;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductSize;
import obvatia.dto.DTOCode;
import obvatia.exceptions.InvalidWebServiceWorkstationException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.license.LicInfo;
import obvatia.util.ABSFolders;
import obvatia.util.FileEncodingWriter;
import java.awt.Dialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.dto.applicationaccess.webX.SystemUserSettingsDTO;
import obvatia.exceptions.ApplicationServerMissingFromLicense;
import obvatia.exceptions.DuplicateLicenseException;
import obvatia.exceptions.InvalidLicenseException;
import obvatia.utils.LicenseUtils;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Spring service bean; getSession(), getResourceBundle(), logger, genericLoadAll and genericCreate
 * are not declared in this class, so they come from GenericService or its ancestors, and most
 * methods assume getSession() returns a session with a current business unit.
 */
@Service
public class ApplicationAccessService extends GenericService {
	/**
	 * Collaborating services: contractService serves process 53, deliveryService completes
	 * weighing tickets, garmentService looks up automatic flags for label printing and
	 * stockCountingService serves processes 14 and 16.
	 */
	private ContractService contractService;
	private DeliveryService deliveryService;
	private GarmentService garmentService;
	private StockCountingService stockCountingService;
    // Declare all PD instances
    private IPDInvoiceJob                      pdInvoiceJob;
	/**
	 * Stores plant process status through storePlantProcessInfo and runs many of the database-side
	 * processes dispatched from runProcessWithinTrans.
	 */
	private IPDPlantProcess pdPlantProcess;
	private IPDInvoiceJobBusinessUnit pdInvoiceJobBusinessUnit;
	private IPDReportParam pdReportParam;
	private IPDInvoiceHeader pdInvoiceHeader;

	/**
	 * Data access for residential print-queue records, used by createResidentialPrinterQueueRecord
	 * and getLineToPrintLabel.
	 */
	private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
	/**
	 * Loads label printers; the loaded getGeneratePrintFile value decides whether a label is
	 * turned into text or printed on the server.
	 */
	private IPDLabelPrinter pdLabelPrinter;
	/**
	 * Creates and reloads normal print-queue records and patches single columns such as
	 * ReasonCode_ID after creation.
	 */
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
	/**
	 * Cluster content records and clusters, used together by updateAppServerClusterContentStatus.
	 */
	private IPDAppServerClusterContent pdAppServerClusterContent;
	private IPDAppServerCluster pdAppServerCluster;
	/**
	 * Each pre, scheduled and post database script run in runProcessWithinTrans gets one execution
	 * row created here with its result 0 or 1.
	 */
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

	/**
	 * Read at the start of each process run to refresh whether the pre, scheduled and post scripts
	 * are active.
	 */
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
	/**
	 * Licence rows and licence activation events per application server, used by the licence
	 * upload, activation and event methods near the end.
	 */
	private IPDLicenseInfo pdLicenseInfo;
	private IPDLicenseInfoEvent pdLicenseInfoEvent;
	private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private IPDLabelLayout pdLabelLayout;
	
	/**
	 * pdDialogs resolves a dialog by code and pdDialogUseLog holds one row per opened dialog
	 * instance, closed later with a close timestamp.
	 */
	private IPDDialogs pdDialogs;
	private IPDDialogUseLog pdDialogUseLog;

	public static final String NOPACKDETERMDELIVERY="NOPACKDETERMDELIVERY";
	public static final String NOPACKDETERMDELIVERYCREATEDV="NOPACKDETERMDELIVERYCREATEDV";

	

	/**
	 * Hands the queue record to the LabelPrintersManager bean; the commitTransaction flag is
	 * passed through unchanged.
	 */
	public void printPrintQueueOnServer(PrintQueue printQueue, LabelPrinter labelPrinter, boolean commitTransaction)
			throws ServerArchipelException {
		LabelPrintersManager labelPrintersManager = Main.getBean(LabelPrintersManager.class);
		labelPrintersManager.printLabelOnServer(printQueue, labelPrinter, commitTransaction);
	}

	public ArrayList<UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException {
		try {
			// Delegates straight to the data access layer for the given plant ID.
			return pdUserGroup.getUserGroupsForPlant(plantID);
		} catch (Exception e) {
			// Any exception goes to the central handler; if it returns instead of throwing, the
			// caller gets null rather than an empty list.
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID,
			long labelLayoutID, int quantity, boolean freeofCharge) throws ServerArchipelException {
		// Shortest overload: no issue date and garment sequence number 0, then continues down the
		// chain.
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, null, 0,
				freeofCharge);
	}

	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID,
			long labelLayoutID, int quantity, Date issueDate, int garmentSequenceNumber, boolean freeOfCharge)
					throws ServerArchipelException {
		// Adds no invoice business unit before passing on.
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, issueDate,
				garmentSequenceNumber, null, freeOfCharge);
	}

	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID,
			long labelLayoutID, int quantity, Date issueDate, int garmentSequenceNumber, BusinessUnit invoiceBU,
			boolean freeOfCharge) throws ServerArchipelException {
		// Defaults writeOrsLabelToAsciiFile to true, which sends labels to printLabelOnServer
		// unless the printer asks for a generated print file.
		return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, issueDate,
				garmentSequenceNumber, invoiceBU, freeOfCharge, true);
	}

	/**
	 * Builds one PrintQueue record from a persistent object whose expected type depends on
	 * labelTypePrintQueue, works out the customer, product and invoiced business unit, creates the
	 * record, then either stores the label text on it or prints it on the server, and finally
	 * fills a default reason code if none was found.
	 */
	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID,
			long labelLayoutID, int quantity, Date issueDate, int garmentSequenceNumber, BusinessUnit invoiceBU,
			boolean freeOfCharge, boolean writeOrsLabelToAsciiFile) throws ServerArchipelException {

		// A null source object creates nothing and returns null before the printer is loaded or
		// any row is written.
		if (po == null) {
			return null;
		}

		WearerEmployment wearerEmployment = null;
		// The printer is fully loaded because its generate-print-file setting is read after the
		// record is created.
		LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
		pdLabelPrinter.load(labelPrinter);

		// The record is filled in memory first; nothing is stored until pdPrintQueue.create below.
		PrintQueue printQueue = new PrintQueue();

		printQueue.setLabelPrinter(labelPrinter);
		// Creation time is the server clock at the moment the record is built.
		printQueue.setCreationDate(new Timestamp(System.currentTimeMillis()));
		printQueue.setLabelLayout(new LabelLayout(labelLayoutID));
		printQueue.setLabelType(labelTypePrintQueue);
		printQueue.setQuantity(quantity);
		// Station number and business unit come from the current session, so a call without a
		// session fails here with a NullPointerException.
		printQueue.setStationNumber(getSession().getWorkstationCode());
		printQueue.setBusinessUnit(getSession().getCurrentBusinessUnit());
		printQueue.setProcessed(false);
		// Invoice number starts at 0; processed and invoice fields are the initial values of a
		// fresh, unprinted record.
		printQueue.setInvoiceNumber(0);
		printQueue.setIssueDate(issueDate);
		printQueue.setGarmentSequenceNumber(garmentSequenceNumber);
		printQueue.setPrintQueueType(1);// Normal Printer queue
		// freeOfCharge only chooses the initial status; the invoiced business unit is still worked
		// out below.
		if (freeOfCharge) {
			printQueue.setStatus(1);// FOC
		} else {
			printQueue.setStatus(0);// not yet printed
		}
		// customer and ui are filled by the switch cases; a label type with no case, such as 5 or
		// 8, leaves both null and sets no product.
		Customer customer = null;
		UniqueItemPool ui = null;
		// Label type decides how po is read: 1 unique item, 2 wearer employment from three
		// sources, 3 work order line, 4 non-unique item, 6, 7 and 9 pool items printed as pack
		// labels, 10 OR labels per workstation.
		switch (labelTypePrintQueue) {
		case 1: // po is UniqueItem

			// The queue record is given the object returned by po.makeCopy(), cast to UniqueItem,
			// so po must be a UniqueItem for type 1.
			UniqueItem uniqueItem = (UniqueItem) po.makeCopy();

			// Non-pool items reach the customer through the wearer employment, which is also
			// stored on the record.
			if (uniqueItem instanceof UniqueItemNonPool) {
				wearerEmployment = (WearerEmployment) ((UniqueItemNonPool) uniqueItem).getWearerEmployment()
						.makeCopy();
				customer = wearerEmployment.getWearer().getCustomer();
			}

			// Pool items take the item's related customer; an item of neither subclass leaves
			// customer null.
			if (uniqueItem instanceof UniqueItemPool) {
				customer = uniqueItem.getRelatedCustomer();

			}
			printQueue.setUniqueItem(uniqueItem);
			printQueue.setProduct(uniqueItem.getProduct());
			printQueue.setSizeDefinition(uniqueItem.getSizeDefinition());
			// The reason code is taken only when fixed info exists; otherwise it stays null and
			// may get the default reason at the end.
			printQueue.setReasonCode((uniqueItem.getUniqueItemFixedInfo() != null)
					? uniqueItem.getUniqueItemFixedInfo().getReasonCode() : null);

			// Remove the automatic flag 21 from the item, if that flag exists
			Flag flag = null;
			// A failing flag lookup is ignored, leaving flag null so no removal is attempted.
			try{
				flag = garmentService.getFlagForAutomaticFlagID(21L);
			}catch(Exception ex){
			}
			// The flag is removed in the database as soon as the record is built, before the label
			// is printed.
			if (flag != null) {
				pdUniqueItemFlag.removeUniqueItemFlagForFlag(uniqueItem.getID(), flag.getID());
			}

			break;
		case 2: // po is WearerEmployment
			// For the first two source types the invoice business unit is looked up by customer
			// and product, replacing the invoiceBU parameter.
			if (po instanceof UniqueItemNonPool) {
				wearerEmployment = (WearerEmployment) ((UniqueItemNonPool) po).getWearerEmployment().makeCopy();
				// Because case 2 never sets a product on the record, this looked-up value is the
				// one used by the final else branch when the invoiced business unit is set.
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
				// Any other object for label type 2 aborts with the resource message before
				// anything is stored.
				throw new ServerArchipelException(
						getResourceBundle().getString("msgName_labels_can_be"),
				        "");
			}
			// All three accepted sources give a wearer employment, so customer is always set for
			// type 2.
			customer = wearerEmployment.getWearer().getCustomer();
			break;
		case 3: // po is WorkOrderLine

			// Direct cast: a non-WorkOrderLine object for type 3 throws ClassCastException.
			WorkOrderLine workOrderLine = (WorkOrderLine) po;
			wearerEmployment = (WearerEmployment) workOrderLine.getWorkOrder().getWearerEmployment().makeCopy();
			customer = wearerEmployment.getWearer().getCustomer();
			printQueue.setProduct(workOrderLine.getProduct());
			printQueue.setSizeDefinition(workOrderLine.getSizeDefinition());
			printQueue.setReasonCode(workOrderLine.getReasonCode());
			break;

		case 4: // po is NonUniqueItem

			// Direct cast as for type 3; product and size come from the wearer inventory.
			NonUniqueItem nonUniqueItem = (NonUniqueItem) po;
			wearerEmployment = (WearerEmployment) nonUniqueItem.getWearerInventory().getWearerEmployment().makeCopy();
			customer = wearerEmployment.getWearer().getCustomer();
			printQueue.setProduct(nonUniqueItem.getWearerInventory().getProduct());
			printQueue.setSizeDefinition(nonUniqueItem.getWearerInventory().getSizeDefinition());
			// The item's own issue date and sequence number replace the values passed in by the
			// caller.
			printQueue.setIssueDate(nonUniqueItem.getIssueDate());
			printQueue.setGarmentSequenceNumber(nonUniqueItem.getSequenceNumber());
			printQueue.setReasonCode(nonUniqueItem.getReasonCode());
			break;

		case 6:
            case 7:
		case 9: // po is UniqueItemPool

			// Types 6, 7 and 9 share this branch; the record holds the copied pool item.
			ui = (UniqueItemPool) po.makeCopy();

			printQueue.setUniqueItem(ui);
			printQueue.setProduct(ui.getProduct());
			printQueue.setSizeDefinition(ui.getSizeDefinition());
			// Print queue type changes from 1 to 3, and later these types skip the
			// generate-print-file check.
			printQueue.setPrintQueueType(3);// packlabels

			// A failing setting read is logged and treated as 0, which skips the customer,
			// department and distribution point loading.
			int settingPackLabelPrinting = 0;
			try {
				settingPackLabelPrinting = AppServer.getIntSettingValue("PACKLABELPRINTING");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				settingPackLabelPrinting = 0;
			}

			if (settingPackLabelPrinting > 0) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				// Now get Customer/Department/DistPoint info

				ArrayList<PersistentObject> al = pdUniqueORPack.getCustDepDistribPointForUniqueORPack(ui.getID());
				// The timing log lines are written only when scan extra logging is switched on.
				if (AppServer.getInstance().isScansExtraloggingEnabled()) {
					ExceptionHandlerServer
							.addToLog("10. before loading dep/dip  TIME: "
									+
									dateFormat.format(new java.util.Date(System.currentTimeMillis())));
				}

				// When the list is not empty it must hold customer, department and distribution
				// point at indexes 0, 1 and 2; the customer found here is later used to pick the
				// invoiced business unit.
				if (al != null && al.size() > 0) {
					customer = (Customer) al.get(0);
					pdCustomer.loadInfo(customer);
					Department dep = (Department) al.get(1);
					pdDepartment.loadInfo(dep);
					DistributionPoint dp = (DistributionPoint) al.get(2);
					pdDistributionPoint.load(dp);
					// The department is attached to the distribution point and the point to the
					// pool item, so the label text built from this record can read them.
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
			// Direct cast; po must be an OrLabelsPerWorkstation for type 10.
			OrLabelsPerWorkstation or = (OrLabelsPerWorkstation) po;
			// The product object held by or is changed in place: its ABC code becomes the
			// finishing method code and its legacy product code the method description in the
			// session language, so callers holding that product see the new values.
			or.getProduct().setABCCode(or.getFinishingMethod().getCode());
			or.getProduct().setLegacyProductCode(
					or.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
			printQueue.setUniqueItem(null);
			printQueue.setProduct(or.getProduct());
			printQueue.setSizeDefinition(or.getSize());
			printQueue.setPrintQueueType(3);
			// Sterilization run and finishing method are stored only for OR labels.
			printQueue.setSterilizationRun(or.getSterilizationRun());
			printQueue.setFinishingMethod(or.getFinishingMethod());
			break;
		}

		// Example: a pool item with customer 12 and product 40 calls getInvoiceBusinessUnit(12,
		// 40, true, false); an OR label with product 40 and no customer calls it with -1; type 2
		// sets no product, so invoiceBU from the switch or the caller is used.
		if (customer != null && printQueue.getProduct() != null) {
			printQueue.setInvoicedBusinessUnit(
					pdProduct.getInvoiceBusinessUnit(customer.getID(), printQueue.getProduct().getID(), true, false));
		} else if (customer == null && printQueue.getProduct() != null) {
			// No customer but a product: the lookup is made with customer ID -1.
			printQueue.setInvoicedBusinessUnit(
					pdProduct.getInvoiceBusinessUnit(-1, printQueue.getProduct().getID(), true, false));
		} else
			printQueue.setInvoicedBusinessUnit(invoiceBU);
		// Customer and wearer employment may both be null here, for example for OR labels.
		printQueue.setCustomer(customer);
		printQueue.setWearerEmployment(wearerEmployment);
		// The record now exists in the database and carries the ID returned by create.
		printQueue.setID(pdPrintQueue.create(printQueue));

		// Normal label types: a printer with generate-print-file 1 always gets the text stored on
		// the record; otherwise writeOrsLabelToAsciiFile chooses between printing on the server
		// and storing the text.
		if (printQueue.getLabelType() != 6
				&& printQueue.getLabelType() != 7
				&& printQueue.getLabelType() != 10
				&& printQueue.getLabelType() != 9) {
			if (labelPrinter.getGeneratePrintFile() == 1) {// generate ascii
															// file
				StringBuffer strBuff = getLineToPrintLabel(printQueue);
				printQueue.setStringBufferToPrint(strBuff);
			} else if (writeOrsLabelToAsciiFile) {
				// Server printing is called with commitTransaction false, so committing is left to
				// the surrounding transaction.
				Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue, labelPrinter, false);
			} else {
				StringBuffer strBuff = getLineToPrintLabel(printQueue);
				printQueue.setStringBufferToPrint(strBuff);
			}
		} else {
			// ORS label types 6, 7, 9 and 10 ignore the printer's generate-print-file setting;
			// only writeOrsLabelToAsciiFile decides.
			if (writeOrsLabelToAsciiFile) {
				Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue, labelPrinter, false);
			} else {
				StringBuffer strBuff = getLineToPrintLabel(printQueue);
				printQueue.setStringBufferToPrint(strBuff);
			}
		}

		// Only when no case supplied a reason code does the default labeling reason get applied.
		if (printQueue.getReasonCode() == null) {
			long rcID = pdReasonCode.getDefaultReasonForLabeling();
			if (rcID > 0) {
				printQueue.setReasonCode(new ReasonCode(rcID));
				// The record was already created, so the reason code is written with a single
				// column update; a default ID of 0 or less leaves it empty.
				pdPrintQueue.updateColumn("PrintQueue", "ReasonCode_ID", printQueue.getID(), rcID);
			}
		}
		return printQueue;
	}

	

	/**
	 * Marks this cluster's master application server with actual status 4 in the cluster content,
	 * and does nothing when the process has no cluster or the cluster has no master with a
	 * positive ID.
	 */
	public void updateAppServerClusterContentStatus(PlantProcess plantProcess)
			throws ServerArchipelException {
		// -1 stays when there is no cluster or no master server, which triggers the early return
		// below.
		long masterAppServerId = -1;
		// The cluster is loaded first because the master application server is read from the
		// loaded object.
		if (plantProcess.getAppServerCluster() != null) {
			pdAppServerCluster.loadInfo(plantProcess.getAppServerCluster());
			if (plantProcess.getAppServerCluster().getMasterApplicationServer() != null) {
				masterAppServerId = plantProcess.getAppServerCluster().getMasterApplicationServer().getID();
			}
		}

		// Without a master server neither the store nor any log entry happens.
		if (masterAppServerId <= 0) {
			// no update, no log!
			return;
		}

		// The content record is keyed by the master server's ID.
		AppServerClusterContent appServerClusterContent = new AppServerClusterContent(masterAppServerId);
		appServerClusterContent.setAppServerCluster(plantProcess.getAppServerCluster());
		appServerClusterContent.setActualStatus(4);
		// A failing store is ignored, so the calling process run continues.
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
		// Status 1 and the run time are stored before the process starts.
		plantprocess.setStatus(1);
		plantprocess.setLastRun(lastRun);
		// With the new scheduling mechanism the record also names the application server running
		// it; the success and failure paths clear it again.
		if (AppServer.getInstance().isNewSchedulingMechanism()) {
			plantprocess.setProcessedByAppSrv(AppServer.getInstance().getRegisteredDBObject());
		}
		// rescheduleProcess moves the next scheduled time forward from now; without it the stored
		// scheduled time is left unchanged.
		if (rescheduleProcess) {
			plantprocess.setScheduledDateTime(plantprocess.computeScheduledDateTime(now));
		}
		// else don't set scheduledatime
		pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
		// The commit makes the running status permanent before the process work starts, so a later
		// rollback of that work keeps status 1.
		Transaction.commit();
	}

	/**
	 * Stores status 2, releases the owning application server under the new scheduling mechanism
	 * and commits.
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
	 * Stores status 3 and commits it, then rethrows the same exception so the caller's error
	 * handling still runs.
	 */
	public void onProcessException(Exception e, PlantProcess plantprocess) throws Exception {
		plantprocess.setStatus(3);
		if (AppServer.getInstance().isNewSchedulingMechanism()) {
			plantprocess.setProcessedByAppSrv(null);
		}
		pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
		Transaction.commit();
		// The original exception is thrown unchanged after the status has been committed.
		throw e;
	}



    /**
     * Runs one plant process end to end: stores status 1, creates a log job, runs an optional
     * pre-script, dispatches on the process ID, then runs an optional post-script and stores the
     * final status. Several branches return early after storing a status set by their delegate,
     * and exceptions from delegates propagate to the caller.
     */
    public long runProcessWithinTrans(PlantProcess plantProcess, boolean rescheduleProcess, String reference, String comment) throws Exception {
    	
    	// Stays -1 on every path except process 87, which returns its log job ID.
    	long absLogProcessJob_id = -1;
    	
        // The process ID selects both the special handling below and the switch branch.
        int col = (int) plantProcess.getProcess().getID();
        Calendar now = Calendar.getInstance();
        // One timestamp serves as the stored last run and as the time of every script execution
        // row of this run.
        Timestamp lastRun = new Timestamp(now.getTime().getTime());
        Timestamp plantprocessLastRun = null;
        // Process 69 reloads the plant process before the status update overwrites last run, so
        // ImportDWProcess gets the previous run time.
        if (col == 69) {
            pdPlantProcess.load(plantProcess);
            plantprocessLastRun = plantProcess.getLastRun();
        }
		// Process 74 reads CLEANUPDELIVERYSCANS first; a read error leaves -1, and then the status
		// is never changed and no cleanup runs.
		int cleanUpdeliveryScans = -1;
		if(col == 74) {
			try {
		        if (plantProcess != null && plantProcess.getPlant() != null) {
		        	cleanUpdeliveryScans = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "CLEANUPDELIVERYSCANS");
		        }
			} catch (Exception ex) {
		        ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			}
			// Example: CLEANUPDELIVERYSCANS 0 leaves the stored status untouched for the whole
			// run; 30 sets status 1 here, cleans up with 30 and sets status 2 at the end.
			if(cleanUpdeliveryScans > 0) putStatusINPROGRESS(plantProcess, col, now, lastRun, rescheduleProcess);
		} else {
			// Every other process is marked running and committed before anything else happens.
			putStatusINPROGRESS(plantProcess, col, now, lastRun, rescheduleProcess);
		}

        // The destination setting controls job logging: -1 skips it, 2 also writes to file.
        int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant());

        // Deny creation of AbsLogProcessJob for some processes
        AbsLogProcessJob absLogProcessJob = null;
        // Processes 90, 83, 92, 93, 104, 91, 120 and 126 get no log job here; they may still get
        // one below when a reference is given.
        if (settingLogDestination > -1 && 
            !(col == 90 ||
              col == 83 ||
              col == 92 ||
              col == 93 ||
              col == 104 ||
              col == 91 ||
              col == 120 ||
              col == 126
             ) ) {

            // A creation context carries plant and plant process IDs into the log job factory.
            LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);

            ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(null);
            contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
            contextAbsLogprocess.setPlantProcessID(plantProcess.getID()); 
            
			absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
            // A failed job creation is only logged; the process still runs with no log job.
            if (absLogProcessJob != null) {
                absLogProcessJob.setWriteAlsoInFile(settingLogDestination == 2);
            } else {
                ExceptionHandlerServer.addToLogOnly("absLogProcessJob is null - could not be created, please check!!!");
            }
        }

        // Create absLogProcessJob object also when a reference is given
        if (absLogProcessJob == null && settingLogDestination > -1 && reference != null) {
            // Created also for the excluded processes when a reference is passed, with workstation
            // -1 and no file output.
            LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
            
            ContextAbsLogProcessJobCreation contextAbsLogprocess  = new ContextAbsLogProcessJobCreation(null);
            contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
            contextAbsLogprocess.setPlantProcessID(plantProcess.getID()); 
            contextAbsLogprocess.setWorkstationID(-1);
            
            absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
            absLogProcessJob.setWriteAlsoInFile(false);
        }
        // The reference and comment become the first lines of the log job.
        if (absLogProcessJob != null && reference != null) {
            writeReferenceAndCommentToDB(absLogProcessJob, reference, comment);
        }

        // Delegates read the log job from the plant process through getAbsLogProcessJob.
        plantProcess.setAbsLogProcessJob(absLogProcessJob);

        // Read scripts and check activeness
        if (plantProcess.getPreScript() != null) {
            // Each script's active flag is refreshed from the database, so a script switched off
            // after scheduling does not run.
            plantProcess.getPreScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getPreScript().getID()));
        }
        if (plantProcess.getScheduledScript() != null) {
            plantProcess.getScheduledScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getScheduledScript().getID()));
        }
        if (plantProcess.getPostScript() != null) {
            plantProcess.getPostScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getPostScript().getID()));
        }

        // Inactive scripts are only logged at level 2 and then skipped.
        if (plantProcess.getPreScript() != null && !plantProcess.getPreScript().isActive()) {
            ExceptionHandlerServer.addToLogOnly("Plant process pre-script " + plantProcess.getPreScript().getCode() + " not active!", 2);
        }
        if (plantProcess.getScheduledScript() != null && !plantProcess.getScheduledScript().isActive()) {
            ExceptionHandlerServer.addToLogOnly("Plant process scheduled-script " + plantProcess.getScheduledScript().getCode() + " not active!", 2);
        }
        if (plantProcess.getPostScript() != null && !plantProcess.getPostScript().isActive()) {
            ExceptionHandlerServer.addToLogOnly("Plant process post-script " + plantProcess.getPostScript().getCode() + " not active!", 2);
        }

        // Execute first, pre-type script (if any)
        if (plantProcess.getPreScript() != null && plantProcess.getPreScript().isActive()) {
            // Pre-script run, mode 1: an exception is swallowed and recorded as result 1 in a new
            // execution row.
            DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
            databaseScriptExecution.setResult(0);
            try {
                // The pre-script runs before the main work.
                Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 1);
            } catch (Exception e) {
                databaseScriptExecution.setResult(1);
            }

            databaseScriptExecution.setDatabaseScript(plantProcess.getPreScript());
            databaseScriptExecution.setTimestamp(lastRun);

            // The execution row is written whether the script succeeded or not.
            pdDatabaseScriptExecution.create(databaseScriptExecution);

            if (databaseScriptExecution.getResult() == 1) {
                // A failing pre-script stores status 4, commits and returns, so neither the main
                // process nor the post-script runs.
                plantProcess.setStatus(4);
                if (AppServer.getInstance().isNewSchedulingMechanism()) {
                    plantProcess.setProcessedByAppSrv(null);
                }
                pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                Transaction.commit();

                return absLogProcessJob_id;
            }
        }

        // Both interfaces are initialised for every process, because processes 40 to 42 and 58 to
        // 62 use these instances inside the switch.
        AccountReceivableOracle accountReceivableOracle = Main.getBean(AccountReceivableOracle.class);
        accountReceivableOracle.initialize(plantProcess);

        PosFinancialInterface posFinancialInterface = Main.getBean(PosFinancialInterface.class);
        posFinancialInterface.initialize(plantProcess.getPlant());

        // Shared by all status quo processes and by process 91.
        StatusQuoScheduledProcess sqProcess = Main.getBean(StatusQuoScheduledProcess.class);
        // Run the process selected by its process ID
        switch (col) {
            // These process IDs all run the status quo routine for the plant process.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 23:
            case 24:
            case 36:
            case 38:
            case 39:
            case 71:
            case 72:
            case 88:
            case 124: {
                // The status quo routine receives the plant process itself, so its configuration
                // drives what is run.
                sqProcess.runSQ(plantProcess);
                break;
            }
            // Processes 12, 13, 29 and 43 work directly on unique items through pdUniqueItem.
            case 12: {
                pdUniqueItem.putItemsInCirculation(plantProcess);
                break;
            }
            case 13: {
                pdUniqueItem.putAutoReplacementFlag(plantProcess);
                break;
            }
            case 14: {
                stockCountingService.importCountsFromHHt(plantProcess);
                break;
            }
            case 15: {
                Main.getBean(PricesPDHelper.class).priceUpdateAtAnniversaryDate(plantProcess);
                break;
            }
            case 16: {
                stockCountingService.importStockCountsFromEasyMobiDik(plantProcess);
                break;
            }
            case 17: {
                pdWearer.exportForLineCards(plantProcess);
                break;
            }
            case 18: {
                Main.getBean(ImportSoilCount.class).importSoilCountFiles(plantProcess);
                break;
            }
            // A session without a business unit or plant gets the plant's first business unit
            // before the export.
            case 19: {
                if(getSession().getCurrentBusinessUnit() == null || getSession().getCurrentBusinessUnit().getPlant() == null) {
                    // Set current business unit
                    getSession().setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));
                }

                // After the export the delegate's status is checked.
                GarmentDispenserInterface garmentDispenserInterface = Main.getBean(GarmentDispenserInterface.class);
                garmentDispenserInterface.exportToGarmentDispenser(plantProcess);
                // Status 6 after the export stores that status, releases the server and returns
                // early, skipping the post-script and the success status.
                if(plantProcess.getStatus() == 6) {
                    if (AppServer.getInstance().isNewSchedulingMechanism()) {
                        plantProcess.setProcessedByAppSrv(null);
                    }
                    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                    Transaction.commit();
                    return absLogProcessJob_id;
                }
                break;
            }
            // The import runs in a nested dummy session for the plant, using the plant's first
            // business unit.
            case 20: {
                BusinessUnit businessUnit = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                Session dummySessionImportGarmentDispenser = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    // The early return inside the try still ends the nested session through the
                    // finally block.
                    AppServer.startNestedSession(dummySessionImportGarmentDispenser);
                    dummySessionImportGarmentDispenser.setBusinessUnit(businessUnit);

                    GarmentDispenserInterface garmentDispenserInterface = Main.getBean(GarmentDispenserInterface.class);
                    garmentDispenserInterface.importFromGarmentDispenser(plantProcess);
                    // Status 6 or 3 set by the import is stored and committed, and the run ends
                    // without post-script or success status.
                    if(plantProcess.getStatus() == 6
                      || plantProcess.getStatus() == 3) {
                        if (AppServer.getInstance().isNewSchedulingMechanism()) {
                            plantProcess.setProcessedByAppSrv(null);
                        }
                        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                        Transaction.commit();
                        return absLogProcessJob_id;
                    }
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // Invoice e-mailing for processes 21, 22, 25 and 138; the process ID is passed so the
            // delegate can tell them apart.
            case 21:
            case 22:
            case 25:
            case 138: {
                EmailInvoicesProcess emailInvoicesProcess = Main.getBean(EmailInvoicesProcess.class);
                emailInvoicesProcess.sendInvoicesByEmail(plantProcess, col);
                // Status 6 from the e-mail step ends the run early with that status stored.
                if (plantProcess.getStatus() == 6) {
                    if (AppServer.getInstance().isNewSchedulingMechanism()) {
                        plantProcess.setProcessedByAppSrv(null);
                    }
                    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                    Transaction.commit();
                    return absLogProcessJob_id;
                }
                break;
            }
            // Processes 26, 27 and 28 send invoices by fax with the process ID passed on.
            case 26: 
            case 27: 
            case 28: {
                EmailInvoicesProcess emailInvoicesProcess = Main.getBean(EmailInvoicesProcess.class);
                emailInvoicesProcess.sendInvoicesByFax(plantProcess, col);
                break;
            }
            case 29: {
                pdUniqueItem.putSeasonalFlag(plantProcess);
                break;
            }
            // Process 30 runs the same status quo routine as the grouped IDs above.
            case 30: {
                sqProcess.runSQ(plantProcess);
                break;
            }
            // The plant process is reloaded and the session business unit is replaced by the
            // plant's first one, even when the session already had one.
            case 31: {
                pdPlantProcess.load(plantProcess);
                
                // Set current business unit
                getSession().setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));
                // The business unit gets a new Plant object holding only the plant ID.
                getSession().getCurrentBusinessUnit().setPlant(new Plant(plantProcess.getPlant().getID()));

                // Grace-period handling runs after initialise, which receives the plant process.
                ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
                scanProcedures.initialize(plantProcess);
                scanProcedures.ragAfterGracePeriod();
                break;
            }
            // Sort batch preparation runs only when the plant has the SORTINGSYSTEM module with
            // value DVT; otherwise the process does nothing and is still marked successful.
            case 32: {
                pdPlantProcess.load(plantProcess);
                // The module value is compared only after hasModule confirms the module exists.
                if (AppServer.getInstance().hasModule(plantProcess.getPlant().getCode(), "SORTINGSYSTEM") &&
                   (AppServer.getInstance().getModuleValue(plantProcess.getPlant().getCode(), "SORTINGSYSTEM")).equals("DVT")) {
                    pdSortBatch.runSortBatchPreparation(plantProcess.getPlant().getID());
                }
                break;
            }
            // Processes 33 and 34 run the same scan cleanup, differing only in the boolean passed.
            case 33: {
                pdScan.cleanUpScans(plantProcess, true);
                break;
            }
            case 34: {
                pdScan.cleanUpScans(plantProcess, false);
                break;
            }
            // Turnover forecast for the current week only: fromWeekNo and toWeekNo are the same
            // week.
            case 35: {
                pdPlantProcess.load(plantProcess);
                
                // All forecast work runs inside a nested dummy session for the plant.
                Session ds = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(ds);

                    // Today's date gives both the year of the week and the week number.
                    Date forecastDate = new java.sql.Date(System.currentTimeMillis());
                    // The year of the week can differ from the calendar year around New Year,
                    // which is why it is taken from ABSUtil rather than from the date.
                    int year = ABSUtil.getYearNumberOfWeek(forecastDate);
                    int week = ABSUtil.getWeekNumber(forecastDate);
                    // The start value "NO" only stays when reading the properties file fails; a
                    // readable file without REDESIGN yields "YES".
                    String propertyRedesign = "NO";
                    try {
                        propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN", "YES");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Example: REDESIGN=YES or no key runs generateTurnoverForecast_New;
                    // REDESIGN=NO or an unreadable file runs TurnoverForecastGenerator.
                    if ("YES".equalsIgnoreCase(propertyRedesign)) {
                        generateTurnoverForecast_New (plantProcess.getPlant(), year, week, week, false, plantProcess.getAbsLogProcessJob());
                    } else {
                        // The older generator also receives the forecast date.
                        TurnoverForecastGenerator invoiceDirectGenerator = Main.getBean(TurnoverForecastGenerator.class);
                        invoiceDirectGenerator.generateTurnoverForecast(plantProcess.getPlant(), forecastDate, year, week, week, false, plantProcess.getAbsLogProcessJob());
                    }
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // The plant process is reloaded and a dummy session is created for the plant before
            // the internal value calculation runs.
            case 37: {
                pdPlantProcess.load(plantProcess);
                AppServer.getInstance().createDummySession(plantProcess.getPlant());

                InternalValueCalculationProcess internalValueCalculationProcess = Main.getBean(InternalValueCalculationProcess.class);
                internalValueCalculationProcess.initialize(plantProcess);
                internalValueCalculationProcess.runProcess();
                break;
            }
            // Processes 40, 41 and 42 use the receivable interface initialised before the switch.
            case 40: {
                accountReceivableOracle.importOracleAccountReceivableLateCharge();
                break;
            }
            case 41: {
                accountReceivableOracle.exportOracleAccountReceivableCustomerInfo();
                break;
            }
            case 42: {
                accountReceivableOracle.exportOracleAccountReceivableInvoiceInfo();
                break;
            }
            case 43: {
                pdUniqueItem.temporaryWearerInventoryRentStop(plantProcess);
                break;
            }
            case 44: {
                // Processes 44, 45 and 46 each create a dummy session for the plant first.
                AppServer.getInstance().createDummySession(plantProcess.getPlant());
                Main.getBean(AxaptaInterface.class).importPaymentConditionsFromFromAxapta(plantProcess);
                break;
            }
            case 45: {
                AppServer.getInstance().createDummySession(plantProcess.getPlant());
                Main.getBean(AxaptaInterface.class).importWorkOrdersFromAxapta(plantProcess);
                break;
            }
            case 46: {
                AppServer.getInstance().createDummySession(plantProcess.getPlant());
                Main.getBean(AxaptaInterface.class).exportInvoicesToAxapta(plantProcess);
                break;
            }
            case 47: {
                // Stock transactions are exported with today's date as both dates and no extra
                // selection argument.
                Main.getBean(ExportStockTransactionsInterface.class).exportStockTransactions(plantProcess, false, new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()), null);
                break;
            }
            // The plant process is reloaded before soil counting per product is disabled.
            case 48: {
                pdPlantProcess.load(plantProcess);
                pdProductListPerCustomer.disableSoilCountPerProduct(plantProcess);
                break;
            }
            case 49: {
                Main.getBean(AxaptaInterface.class).importProductsFromAxapta(plantProcess);
                break;
            }
            case 50: {
                // The session resource bundle is passed so the delegate can build localised
                // messages.
                pdUniqueItemNonPool.moveGarmentToOriginalCustomer(plantProcess, getResourceBundle());
                break;
            }
            case 51: {
                sqProcess.runSQ(plantProcess);
                break;
            }
            // The Docuware export is initialised for the plant with true and then writes its index
            // and PDF files.
            case 52:{
            	ExportToDocuware exportToDocuware = Main.getBean(ExportToDocuware.class);
            	exportToDocuware.initialize(plantProcess.getPlant(), true);
            	exportToDocuware.createIndexAndPDFFilesForProcess();
            	break;
            }
            // Average standard deliveries are calculated through ContractService.
            case 53:{
            	contractService.averageCalculationStandardDeliveries(plantProcess);
            	break;
            }
            case 54: {
                Main.getBean(ExportToCobra.class).createExportFile(plantProcess.getPlant());
                break;
            }
            // The invoice export runs in a nested dummy session.
            case 55 : {
                Session dummySession = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession);

                    Main.getBean(ExportInvoicesToStralfors.class).exportInvoices(plantProcess.getPlant());
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 56 : {
               pdWearerBudgetTransaction.processWearerBudget(plantProcess);
               break;
            }
            // The wearer budget processing works directly on the plant process.
            case 57 : {
                EDIFaktSystem ediFaktSystem = Main.getBean(EDIFaktSystem.class);
                // The export is called with the plant process and placeholder arguments: null, 0
                // and -1 values.
                ediFaktSystem.exportInvoicesToEDIFaktOIO(null, plantProcess, 0, null, null, -1, -1, -1l, -1 ,-1 ,-1, null, null, -1);
                break;
            }
            // Processes 58 to 62 call the same export with type 1 to 5.
            case 58: {
                posFinancialInterface.export(1);
                break;
            }
            case 59: {
                posFinancialInterface.export(2);
                break;
            }
            case 60: {
                posFinancialInterface.export(3);
                break;
            }
            case 61: {
                posFinancialInterface.export(4);
                break;
            }
            case 62: {
                posFinancialInterface.export(5);
                break;
            }
            // Processes 64 and 65 update contract prices and extend contracts automatically.
            case 64: {
                pdContract.updateContractPrices(plantProcess);
                break;
            }
            case 65: {
                pdContract.automaticExtendContracts(plantProcess);
                break;
            }
            // Order import runs in a nested dummy session after initialising for the plant.
            case 66: {
                Session dummySessionTvno = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySessionTvno);
                    ImportOrdersTVNO importOrdersTVNO = Main.getBean(ImportOrdersTVNO.class);
                    importOrdersTVNO.initialize(plantProcess.getPlant());
                    importOrdersTVNO.doImport();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // The HL7 import runs in the current session context.
            case 67: {
               HL7Interface hL7Interface = Main.getBean(HL7Interface.class);
               hL7Interface.initialize(plantProcess.getPlant());
               hL7Interface.doImport();
               break;
            }
            // The delivery note export is initialised for the plant first.
            case 68 : {
               ExportDeliveryNotes exportDeliveryNotes = Main.getBean(ExportDeliveryNotes.class);
               exportDeliveryNotes.initialize(plantProcess.getPlant());
               exportDeliveryNotes.exportDeliveryNote();
               break;
            }
            // The import needs a session with business unit and workstation; the three cases below
            // either build a nested dummy session, complete the current one, or use it as it is.
            case 69 : {
                BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                // Without a session a nested dummy session gets the plant's first business unit
                // and a workstation with ID -1 that allows all products and adding products.
                if(getSession() == null) {
                    Session dummySessionDW = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                    try {
                        AppServer.startNestedSession(dummySessionDW);
                        dummySessionDW.setBusinessUnit(bu);
                        // The placeholder workstation is never stored; it only carries the
                        // delivery-note permissions.
                        Workstation dummyWorkstationDW = new Workstation(-1);
                        dummyWorkstationDW.setDelNoteAllowAllProducts(true);
                        dummyWorkstationDW.setDelNoteAllowAddProducts(1);
                        dummySessionDW.setWorkstation(dummyWorkstationDW);

                        ImportDWProcess importDWProcess = Main.getBean(ImportDWProcess.class);
                        importDWProcess.importDW(plantProcess, plantprocessLastRun);
                    } finally {
                        AppServer.endNestedSession();
                    }
                    break;
                } else if(getSession().getCurrentBusinessUnit()==null) {
                    // A session without a business unit gets the first one of the plant, the plant
                    // itself and, if set, the plant language.
                    getSession().setBusinessUnit(bu);
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                    if (plantProcess.getPlant().getLanguage() != null){
                        getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
                    }
                }
                // A missing workstation or one with ID 0 or less gets the delivery-note flags; an
                // existing workstation object is changed in place.
                if(getSession().getWorkstation() == null || getSession().getWorkstation().getID() <= 0) {
                    Workstation workstationDW;
                    if(getSession().getWorkstation() == null) {
                        workstationDW = new Workstation(-1);
                    } else {
                        workstationDW = getSession().getWorkstation();
                    }
                    workstationDW.setDelNoteAllowAllProducts(true);
                    workstationDW.setDelNoteAllowAddProducts(1);
                    getSession().setWorkstation(workstationDW);
                }
                // plantprocessLastRun is the last run read before this run started, or null if the
                // process was not 69.
                ImportDWProcess importDWProcess = Main.getBean(ImportDWProcess.class);
                importDWProcess.importDW(plantProcess, plantprocessLastRun);
                break;
            }
            // Web service logs are removed according to the plant process settings.
            case 70: {
                InterfaceBOSBasicWebSrv interfaceBOS = Main.getBean(InterfaceBOSBasicWebSrv.class);
                interfaceBOS.removeWebSrvLog(plantProcess);
                break;
            }
            // Stock delivery processing; status 6 from the delegate ends the run early with that
            // status stored.
            case 73: {
                pdPurchaseOrderHeader.processStockDelivery(plantProcess);
                if(plantProcess.getStatus() == 6) {
                    if (AppServer.getInstance().isNewSchedulingMechanism()) {
                        plantProcess.setProcessedByAppSrv(null);
                    }
                    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                    Transaction.commit();
                    return absLogProcessJob_id;
                }
                break;
            }
            // Cleanup runs only with a positive setting, using the value read at the start of the
            // method.
            case 74: {
            	
            	if(cleanUpdeliveryScans > 0) pdDeliveryScan.cleanUpDeliveryScans(plantProcess, cleanUpdeliveryScans);
            	
            	break;
            }
            // Process 75 runs due invoice jobs for the plant.
            case 75: {

                // start progressive transaction cache
                Transaction.startCaching(CacheManager.PROC_INVOICE_JOB);

                // Transaction caching is started with the invoice job cache key before anything is
                // loaded.
                pdPlantProcess.load(plantProcess);

                // Set current business unit
                BusinessUnit firstBU = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                // The plant's first business unit is loaded fully because it is passed into
                // invoiceJob for the final summary.
                pdBusinessUnit.loadInfo(firstBU);

                // The session is completed only when it has no business unit; an existing one is
                // left as it is.
                if(getSession().getCurrentBusinessUnit() == null) {

                    getSession().setBusinessUnit(firstBU);
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                    if (plantProcess.getPlant().getLanguage() != null){
                        pdLanguage.loadInfo(plantProcess.getPlant().getLanguage());
                        getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
                    }
                }

                // run new invoice job
                invoiceJob(plantProcess, firstBU);
                break;
            }
            // Mount order availability check, setting the session business unit to the plant's
            // first one when the session has none.
            case 76: {
                pdPlantProcess.load(plantProcess);

                if(getSession().getCurrentBusinessUnit() == null) {
                    // Set current business unit
                    getSession().setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                }

                // Runs with the session business unit either left unchanged or just set to the
                // plant's first one.
                pdWorkOrder.checkMountOrderAvailability(plantProcess);
                break;
            }
            // Export is run in one of three session situations; the same initialise and export
            // pair runs in each.
            case 77: {
                // Set current business unit
                BusinessUnit firstBUForExport = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                /* Depending on whether the plant process was run from an interactive session (client) or
                   from the scheduler (server) a session has to be generated. */
                if(getSession() == null) {
                    // Scheduler case: a nested dummy session with the plant's first business unit,
                    // closed again in the finally block.
                    Session dummySessionExport = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                    try {
                        AppServer.startNestedSession(dummySessionExport);
                        dummySessionExport.setBusinessUnit(firstBUForExport);

                        InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                        interfaceIndaut.initialize(plantProcess);
                        interfaceIndaut.exportIndaut();
                    } finally {
                        AppServer.endNestedSession();
                    }
                } else if (getSession().getCurrentBusinessUnit() == null) {
                    // Client session without a business unit: it is given the plant's first
                    // business unit, the plant and, if set, the plant language.
                    getSession().setBusinessUnit(firstBUForExport);
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                    if (plantProcess.getPlant().getLanguage() != null){
                        getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
                    }
                    InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                    interfaceIndaut.initialize(plantProcess);
                    interfaceIndaut.exportIndaut();
                } else {
                    // Client session that already has a business unit: used unchanged.
                    InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                    interfaceIndaut.initialize(plantProcess);
                    interfaceIndaut.exportIndaut();
                }
               break;
            }
            // Import follows the same three session situations as the export in process 77.
            case 78: {
                // Set current business unit
                BusinessUnit firstBUForImport = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                /* Depending on whether the plant process was run from an interactive session (client) or
                   from the scheduler (server) a session has to be generated. */
                if(getSession() == null) {
                    Session dummySessionImport = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                    try {
                        AppServer.startNestedSession(dummySessionImport);
                        dummySessionImport.setBusinessUnit(firstBUForImport);

                        InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                        interfaceIndaut.initialize(plantProcess);
                        interfaceIndaut.importIndaut();
                    } finally {
                        AppServer.endNestedSession();
                    }
                } else if (getSession().getCurrentBusinessUnit() == null) {
                    getSession().setBusinessUnit(firstBUForImport);
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                    if (plantProcess.getPlant().getLanguage() != null){
                        getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
                    }
                    InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                    interfaceIndaut.initialize(plantProcess);
                    interfaceIndaut.importIndaut();
                } else {
                    InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
                    interfaceIndaut.initialize(plantProcess);
                    interfaceIndaut.importIndaut();
                }
                break;
            }
            case 79 : {
                InterfaceSoilScan interfaceSoilScan = Main.getBean(InterfaceSoilScan.class);
                interfaceSoilScan.importSoilScan(plantProcess);
                break;
            }
            case 80 : {
                InterfaceAutomaticBilling interfaceAutomaticBilling = Main.getBean(InterfaceAutomaticBilling.class);
                interfaceAutomaticBilling.runProcess(plantProcess.getPlant());
                break;
            }
            // Process 81 reloads the plant process and loads the plant's first business unit
            // before choosing the session situation.
            case 81: {
                // Set current business unit
                pdPlantProcess.load(plantProcess);
                // Fully loaded because it becomes the session business unit in the first two
                // situations.
                BusinessUnit firstBusinessUnitOfPlant = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                pdBusinessUnit.loadInfo(firstBusinessUnitOfPlant);

                // Depending on whether the plant process was run from an interactive session (client) or
                // from the scheduler (server) a session has to be generated
                if(getSession() == null) {
                    Session dummySessionImportPDS = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                    try {
                        AppServer.startNestedSession(dummySessionImportPDS);
                        dummySessionImportPDS.setBusinessUnit(firstBusinessUnitOfPlant);

                        PDSImportScheduledProcess pdsImportProcess = Main.getBean(PDSImportScheduledProcess.class);
                        // The HOW logging flag from ServerMgr is passed on to the import.
                        pdsImportProcess.initialize(plantProcess, ServerMgr.isHowLogging());
                        pdsImportProcess.importPDS();
                    } finally {
                        AppServer.endNestedSession();
                    }
                } else if (getSession().getCurrentBusinessUnit() == null) {
                    getSession().setBusinessUnit(firstBusinessUnitOfPlant);
                    getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());

                    PDSImportScheduledProcess pdsImportProcess = Main.getBean(PDSImportScheduledProcess.class);
                    pdsImportProcess.initialize(plantProcess, ServerMgr.isHowLogging());
                    pdsImportProcess.importPDS();
                } else {
                    PDSImportScheduledProcess pdsImportProcess = Main.getBean(PDSImportScheduledProcess.class);
                    pdsImportProcess.initialize(plantProcess, ServerMgr.isHowLogging());
                    pdsImportProcess.importPDS();
                }
                break;
            }
            // Log cleanup is initialised with the plant process and then run.
            case 82 : {
                ProcessCleanUpLogs processCleanUpLogs = Main.getBean(ProcessCleanUpLogs.class);
                processCleanUpLogs.initialize(plantProcess);
                processCleanUpLogs.run();
                break;
            }
            // Process 83 commits right after collecting, so the collected data stays even if a
            // later step fails.
            case 83: {
                Main.getBean(HTSFinancialStockTransactionProcessing.class).runCollectProcess(plantProcess);

                Transaction.commit();
                break;
            }
            // Export of collected financial stock transactions.
            case 84: {
                Main.getBean(HTSFinancialStockTransactionProcessing.class).runExportProcess(plantProcess);
                break;
            }
            // The settlement runs in a nested dummy session with the plant's fully loaded first
            // business unit.
            case 85 : {
                BusinessUnit firstBUSettle = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                pdBusinessUnit.loadInfo(firstBUSettle);

                Session dummySessionSettle = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySessionSettle);
                    dummySessionSettle.setBusinessUnit(firstBUSettle);
                    // The plant is attached to the session business unit before the settlement.
                    dummySessionSettle.getCurrentBusinessUnit().setPlant(plantProcess.getPlant());

                    SettleWebCatalogRoutesProcessing settleWebCatalogRoutesProcessing = Main.getBean(SettleWebCatalogRoutesProcessing.class);
                    settleWebCatalogRoutesProcessing.runProcess(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // Wearer cleanup; its final status 6 or 3 is handled after the switch.
            case 86: {
                ProcessCleanUpWearers processCleanUpWearers = Main.getBean(ProcessCleanUpWearers.class);
                processCleanUpWearers.initialize(plantProcess);
                processCleanUpWearers.run();
                break;
            }
            // Process 87 makes sure a log job exists, runs the revenue growth processing and
            // returns that job's ID.
            case 87: {
                AbsLogProcessJob localAbsLogProcessJob = null;
                
                // A log job created earlier in this run is reused; otherwise one is created with
                // workstation -1.
                if (plantProcess.getAbsLogProcessJob() == null) {
                	
                    LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
                    
                    ContextAbsLogProcessJobCreation contextAbsLogprocess  = new ContextAbsLogProcessJobCreation(null);
                    contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
                    contextAbsLogprocess.setPlantProcessID(plantProcess.getID()); 
                    contextAbsLogprocess.setWorkstationID(-1);
                    
                    localAbsLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
                    plantProcess.setAbsLogProcessJob(localAbsLogProcessJob);
                }
                
                // The processing reads the log job from the plant process.
                Main.getBean(BusinessIntelligenceProcessing.class).runRevenueGrowthProcess(plantProcess);
                
                if (plantProcess != null) {
                	// This is the only branch that sets the returned log job ID.
                	absLogProcessJob_id = plantProcess.getAbsLogProcessJob().getID();
                }
                break;
            }
            // Process 90 runs only the scheduled script; an inactive or absent script does nothing
            // and the run is still marked successful.
            case 90:
                if (plantProcess.getScheduledScript() != null && plantProcess.getScheduledScript().isActive()) {

                    DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
                    databaseScriptExecution.setResult(0);
                    String errMsg = "";
                    try {
                        // Scheduled-script run, mode 2; an exception is caught and its message
                        // kept for the exception thrown below.
                        Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 2);
                    } catch (Exception e) {
                        databaseScriptExecution.setResult(1);
                        errMsg = e.getMessage();
                    }

                    databaseScriptExecution.setDatabaseScript(plantProcess.getScheduledScript());
                    databaseScriptExecution.setTimestamp(lastRun);
                    // Unlike the pre and post scripts, this execution row also stores the script
                    // text, reference and comment.
                    databaseScriptExecution.setScript(plantProcess.getScheduledScript().getScript());
                    databaseScriptExecution.setReference(reference);
                    databaseScriptExecution.setComment(comment);
                    
                    pdDatabaseScriptExecution.create(databaseScriptExecution);

                    // A failing script sets status 5 and throws; the status is not stored here, so
                    // the caller decides what is saved.
                    if (databaseScriptExecution.getResult() == 1) {
                        plantProcess.setStatus(5);
                        throw new ServerArchipelException(errMsg);
                    }
                }
                break;
            case 91: {
                sqProcess.runExportInvoicesToEtra(plantProcess);
                break;
            }
            // Web sales import; any nonzero return value from the database routine is turned into
            // an exception carrying that value.
            case 92: {
                // Import web sales
                int imResult = processWmuWebSales(true, plantProcess.getID());

                if (imResult != 0)
                    throw new ServerArchipelException("Returned value " + imResult);

                break;
            }
            // Web sales export; for example a return of 2 throws "Returned value 2".
            case 93: {
                // Export web sales
                int exResult = processWmuWebSales(false, plantProcess.getID());

                if (exResult != 0)
                    throw new ServerArchipelException("Returned value " + exResult);

                break;
            }
            // Itella export is initialised and run.
            case 94: {
                ProcessExportToItella processExportToItella = Main.getBean(ProcessExportToItella.class);
                processExportToItella.initialize(plantProcess);
                processExportToItella.run();
                break;
            }
            // Historic invoice data cleanup is initialised and run.
            case 95: {
                ProcessCleanUpHistInvData processCleanUpHistInvData = Main.getBean(ProcessCleanUpHistInvData.class);
                processCleanUpHistInvData.initialize(plantProcess);
                processCleanUpHistInvData.run();
                break;
            }
            case 96: {
                Main.getBean(ProcessImportLctTransactions.class).run(plantProcess);
                break;
            }
            // Generic purge for the plant; a nonzero result throws and points to the log file.
            case 97: {
                int purgeResult = genericPurge(plantProcess.getPlant().getID(), plantProcess.getID());
                if (purgeResult != 0) throw new ServerArchipelException("Error running generic purge! Check logfile...");
                break;
            }
            // Process 98 exports card transactions after setting the session business unit and
            // checking the gateway setting.
            case 98: {
                // Export Orbital Credit Card transactions
                pdPlantProcess.load(plantProcess);

               // Set current business unit
               BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
               // The session business unit is replaced by the plant's first one, loaded fully.
               pdBusinessUnit.loadInfo(bu);
               getSession().setBusinessUnit(bu);
               getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());

               // A failed check has set status 3 on the object and logged the reason; the run
               // returns without storing that status.
               if (!checkCreditCardSettings(plantProcess))
                   return absLogProcessJob_id;

               Main.getBean(ProcessCreditCardTransactionOrbital.class).exportTransactions(plantProcess);

               break;
            }
            // Process 99 imports card transactions with the same session setup and gateway check
            // as 98.
            case 99: {
                // Import Orbital Credit Card transactions
                pdPlantProcess.load(plantProcess);

               // Set current business unit
               BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
               pdBusinessUnit.loadInfo(bu);
               getSession().setBusinessUnit(bu);
               getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());

               if (!checkCreditCardSettings(plantProcess))
                   return absLogProcessJob_id;

               Main.getBean(ProcessCreditCardTransactionOrbital.class).importTransactions(plantProcess);

               break;
            }
            // Processes 100 and 101 pick a report sender in the inner switch and then share the
            // sending and status handling.
            case 100:
            case 101: {
                SendReportsByEmail sendReportsByEmail = null;

                // The inner default never runs because only 100 and 101 reach this switch.
                switch (col) {
                    case 100:
                        // Delivery notes are sent with grouping switched on.
                        sendReportsByEmail = Main.getBean(SendDeliveryNotesByEmail.class);
                        sendReportsByEmail.setGrouppingUsed(true);
                        break;

                    // Consignment notes need a session business unit; one is set only when the
                    // session has none.
                    case 101:
                        // Set current business unit
                        if (getSession().getCurrentBusinessUnit() == null) {
                            pdPlantProcess.load(plantProcess);
                            BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                            pdBusinessUnit.loadInfo(bu);
                            getSession().setBusinessUnit(bu);
                            getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
                         }

                        sendReportsByEmail = Main.getBean(SendConsignmentNotesByEmail.class);
                        break;

                    default:
                        sendReportsByEmail = null;
                }

                // The log job from the plant process is passed to the sender.
                if (sendReportsByEmail != null) {
                    sendReportsByEmail.sendReportsByEmail(plantProcess, plantProcess.getAbsLogProcessJob());

                    // Status 6 or 3 from sending is stored and committed, and the run ends without
                    // post-script or success status.
                    if(plantProcess.getStatus() == 6
                    || plantProcess.getStatus() == 3) {
                        if (AppServer.getInstance().isNewSchedulingMechanism()) {
                            plantProcess.setProcessedByAppSrv(null);
                        }
                        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                        Transaction.commit();
                        return absLogProcessJob_id;
                    }
                }
                break;
            }
            // Delivery scheme inactivation runs through its own bean.
            case 102: {
                Main.getBean(ProcessInactivateCustomerDeliverySchemes.class).run(plantProcess);
                break;
            }
            // Pick order printing is initialised and run in a nested dummy session.
            case 103: {
                Session dummySession103 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession103);

                    ProcessPrintPickOrders processPrintPickOrders = Main.getBean(ProcessPrintPickOrders.class);
                    processPrintPickOrders.initialize(plantProcess);
                    processPrintPickOrders.run();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // Loss processing for pool items; a nonzero result throws with that value.
            case 104: {
                int lossResult = processLossForPoolItems(plantProcess.getID());

                if (lossResult != 0)
                    throw new ServerArchipelException("Returned value " + lossResult);

                break;
            }
            // Finance charges only; statements are not generated here.
            case 105: {
                Session dummySession105 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession105);

                    // Generate finance charges
                    StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
                    statementGeneratorProcess.initialize(plantProcess);
                    statementGeneratorProcess.generateFinanceCharges();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // Statements are generated, printed and exported, with the process ID 106 passed on.
            case 106: {
                Session dummySession106 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession106);

                    // Generate/Print/Export statements
                    StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
                    statementGeneratorProcess.initialize(plantProcess);
                    statementGeneratorProcess.generatePrintAndExportStatements(106);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // Processes 107 and 109 to 112 each call a single pdPlantProcess routine inside a
            // nested dummy session.
            case 107: {
                Session dummySession107 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession107);

                    pdPlantProcess.processExportInvoicesToGP(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // PDF invoice export in a nested dummy session.
            case 108: {
                Session dummySession114 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession114);

                    ProcessExportInvoicesToPDF processExportInvoicesToPDF = Main.getBean(ProcessExportInvoicesToPDF.class);
                    processExportInvoicesToPDF.initialize(plantProcess);
                    processExportInvoicesToPDF.run();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // Import of customers on hold inside a nested dummy session.
            case 109: {
                Session dummySession109 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession109);

                    pdPlantProcess.processImportCustomersOnHoldFromGP(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 110: {
                Session dummySession110 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession110);

                    pdPlantProcess.processImportSalesItemCostFromGP(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 111: {
                Session dummySession111 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession111);

                    pdPlantProcess.processImportDirectSalesItemFromGP(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            case 112: {
                Session dummySession112 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession112);

                    pdPlantProcess.processExportDispatchedSalesItemToGP(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }

            // SMG invoice export, initialised with the plant process and run inside a nested dummy
            // session.
            case 113: {
                Session dummySession113 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession113);

                    ProcessExportInvoicesSMG processExportInvoicesSMG = Main.getBean(ProcessExportInvoicesSMG.class);
                    processExportInvoicesSMG.initialize(plantProcess);

                    processExportInvoicesSMG.exportInvoices();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // Finance charges first, then statements with process ID 114, in the same nested
            // session.
            case 114: {
                Session dummySession114 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession114);

                    // similar to 105, 106
                    StatementGeneratorProcess proc = Main.getBean(StatementGeneratorProcess.class);
                    proc.initialize(plantProcess);
                    proc.generateFinanceCharges();
                    proc.generatePrintAndExportStatements(114);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // The scheduled POD e-mail run gets the plant process through a setter rather than
            // initialize.
            case 115: {
                Session dummySession115 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

                try {
                    AppServer.startNestedSession(dummySession115);

                    ProcessEmailPOD processEmailPOD = Main.getBean(ProcessEmailPOD.class);
                    processEmailPOD.setPlantProcess(plantProcess);

                    processEmailPOD.runScheduledProcess();
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // Size ratio filling for the plant.
            case 116:
                processFillSizeRatio(plantProcess.getPlant().getID(), plantProcess.getID());
                break;
            // PDF archiving export in a nested dummy session.
            case 117: {
                Session dummySession116 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession116);
                    Main.getBean(ProcessSaperionPDFArchiving.class).doExport(plantProcess);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
             }
             // Delivery variation update by plant process ID.
             case 118: {
                 processUpdateDeliveryVariationsLLG(plantProcess.getID());
                 break;
             }
            // Scrutiny processing for the plant.
            case 119: {
                processScrutiny(plantProcess.getPlant().getID(), plantProcess.getID());
                break;
            }
            // Slow and fast mover determination by plant process ID.
            case 120: {
            	
            	processDetermineSlowFastMovers(plantProcess.getID());
            	break;
            }
            // Unprocessed weighing tickets are completed in a nested dummy session for the plant.
            case 121: {
                Session dummySession119 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession119);
                    processCompleteWeighingTickets(plantProcess.getPlant());
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // ORDV is added to the plant's existing planning norms.
            case 122: {
            	
            	processAddORDVToExistingPN(plantProcess.getPlant().getID());
            	break;
            }
            // Cleanroom charges are completed automatically.
            case 123: {
                processAutoCompleteCleanroomCharges(plantProcess);
                break;
            }
            // Contract purchase orders are imported with no plant-specific argument.
            case 125: {
                processImportContractPurchaseOrder();
                break;
            }
            // Delivered quantities are processed with plant, plant process and system user IDs.
            case 126: {
                processDeliveredQuantitiesPlannedData(plantProcess.getPlant().getID(), plantProcess.getID(), plantProcess.getSystemUserID());
                break;
            }
            // Processes 127 and 128 can end with status 6 or 3, which is handled right after the
            // switch.
            case 127: {
                processRecalculateNormStockLevels(plantProcess);
                break;
            }
            case 128: {
                processRecalculateStandardDeliveries(plantProcess);
                break;
            }
            case 129: {
                processFillWeightBasedDeliveryHistory(plantProcess.getPlant().getID(), plantProcess.getSystemUserID(), plantProcess.getID());
                break;
            }
            // Container usage reports are sent by e-mail; status 6 or 3 ends the run early with
            // that status stored.
            case 130: {
                processSendContainerUsageReportByEmail(plantProcess);
            
                if(plantProcess.getStatus() == 6
                || plantProcess.getStatus() == 3) {
                    if (AppServer.getInstance().isNewSchedulingMechanism()) {
                        plantProcess.setProcessedByAppSrv(null);
                    }
                    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                    Transaction.commit();
                    return absLogProcessJob_id;
                }
                break;
            }
            // PERL stock count import for the plant.
            case 131: {
                processImportPERLStockCounts(plantProcess.getPlant().getID());
                break;
            }
            case 132: {
                processDeliveryEfficiencyCheck(plantProcess.getPlant().getID());
                break;
            }
            case 133: {
                processChargeToProductWeekly(plantProcess);
                break;
            }
            case 134: {
                processChargeToProductDaily(plantProcess);
                break;
            }
            // All portal remit batches are closed, with no plant argument.
            case 135: {
                processCloseRemitBatchPortal();
                break;
            }
            case 136: {
                pdPlantProcess.processFillProdProcBufferSnapshot(plantProcess);
                break;
            }
            // The business unit is set on the dummy session before it becomes the nested session,
            // and the session is ended in the finally block.
            case 137 : {
                Session dummySessionSettleSubcontractorRoutes = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                BusinessUnit firstBUSettleSubcontractorRoutes = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                dummySessionSettleSubcontractorRoutes.setBusinessUnit(firstBUSettleSubcontractorRoutes);

                try {
                    AppServer.startNestedSession(dummySessionSettleSubcontractorRoutes);

                    SettleSubcontractorRoutesProcessing settleSubcontractorRoutesProcessing = Main.getBean(SettleSubcontractorRoutesProcessing.class);
                    settleSubcontractorRoutesProcessing.runProcess(plantProcess);

                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // Processes 139 to 143 are thin wrappers defined further down.
            case 139: {
                processFillDeliveryAverage(plantProcess);
                break;
            }
            case 140: {
                processCreateResidentialInscan(plantProcess);
                break;
            }
            // Chipping rate with formula 1; 142 uses formula 2.
            case 141 : {
                procesCalculateChippingRateStandardFormula(plantProcess);
                break;
            }
            case 142 : {
                procesCalculateChippingRateDeviatingFormula(plantProcess);
                break;
            }
            // Contract renewal runs only when modules and settings allow it; otherwise the process
            // does nothing and is still marked successful.
            case 143: {
                processAutomaticRenewalFOCA(plantProcess);
                break;
            }
            // Documents are sent by e-mail through their own bean.
            case 144: {
                Main.getBean(SendDocumentsByEmail.class).sendEmail(plantProcess);
                break;
            }
            // Process 145 processes card transactions after the same session setup and gateway
            // check as 98 and 99.
            case 145: {
                // Process USAEPay Credit Card transactions
                pdPlantProcess.load(plantProcess);

               // Set current business unit
               BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
               pdBusinessUnit.loadInfo(bu);
               getSession().setBusinessUnit(bu);
               getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());

               if (!checkCreditCardSettings(plantProcess))
                   return absLogProcessJob_id;

               Main.getBean(ProcessCreditCardTransactionUSAEPay.class).processCreditCardTransactions(plantProcess); 

               break;
            }
            // The plant process is reloaded before the tax export runs for the scheduler.
            case 146: {
                pdPlantProcess.load(plantProcess);
                HungarianTaxExport hungarianTaxExport = Main.getBean(HungarianTaxExport.class);
                hungarianTaxExport.doProcessForScheduler(plantProcess);
                break;
            }
            // Finance charges, then statements with process ID 147.
            case 147: {
                Session dummySession138 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                try {
                    AppServer.startNestedSession(dummySession138);

                    StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
                    statementGeneratorProcess.initialize(plantProcess);
                    statementGeneratorProcess.generateFinanceCharges();
                    statementGeneratorProcess.generateStatements(147);
                } finally {
                    AppServer.endNestedSession();
                }
                break;
            }
            // Delivery lot generation by plant process.
            case 148:
                pdPlantProcess.processGenerateDeliveryLot(plantProcess);
                break;
            // A dummy session is created with the plant's first business unit, while the system
            // user ID is read from the current session.
            case 998 : {
                Session dummySession148 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                BusinessUnit firstBU148 = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                dummySession148.setBusinessUnit(firstBU148);

                Main.getBean(ProcessUSPSImportExport.class).callImportContractPOProcedure(plantProcess, getSession().getSysUserProfile().getID());
                break;
            }
            // Same as 998 but calls the Fed Strip purchase order procedure.
            case 999 : {
                Session dummySession149 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
                BusinessUnit firstBU149 = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
                dummySession149.setBusinessUnit(firstBU149);

                Main.getBean(ProcessUSPSImportExport.class).callImportFedStripPOProcedure(plantProcess, getSession().getSysUserProfile().getID());
                break;
            }
            // An unknown process ID does no work but still runs the post-script and is marked
            // successful.
            default:
                break;
        } // End of "switch (col)"

        // Execute last, post-type scripts (if any)
        if ((col == 127 || col == 128 || col == 86) &&
            (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3)) {
            // Reached when process 127, 128 or 86 ended with status 6 or 3: that status is stored
            // and committed, and neither the post-script nor the success status runs.
            if (AppServer.getInstance().isNewSchedulingMechanism()) {
                plantProcess.setProcessedByAppSrv(null);
            }
            pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
            Transaction.commit();
            
            return absLogProcessJob_id;
        } else {
            // Post-script run, mode 3; an exception is swallowed and recorded as result 1.
            if (plantProcess.getPostScript() != null && plantProcess.getPostScript().isActive()) {
                DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
                databaseScriptExecution.setResult(0);
                try {
                    Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 3);
                } catch (Exception e) {
                    databaseScriptExecution.setResult(1);
                }
                
                databaseScriptExecution.setDatabaseScript(plantProcess.getPostScript());
                databaseScriptExecution.setTimestamp(lastRun);
                
                // The execution row is written whatever the result.
                pdDatabaseScriptExecution.create(databaseScriptExecution);

                // A failing post-script stores status 5, commits and returns without marking
                // success.
                if (databaseScriptExecution.getResult() == 1) {
                    plantProcess.setStatus(5);
                    if (AppServer.getInstance().isNewSchedulingMechanism()) {
                        plantProcess.setProcessedByAppSrv(null);
                    }
                    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
                    Transaction.commit();
    
                    return absLogProcessJob_id;
                }
            }

            // Process 74 is marked successful only when it actually ran, that is with a positive
            // cleanup setting.
            if(col == 74) {
            	
            	if(cleanUpdeliveryScans > 0) {
            		putStatusRUN_SUCCESSFULLY(plantProcess);
            	}
            	
            } else if (col == 99 || col == 98 || col == 137) {

                // For 98, 99 and 137 a status 3 set during the run rolls back the open transaction
                // instead of storing success; status 1 was already committed at the start.
                if (plantProcess.getStatus() == 3) {
                    Transaction.rollback();
                } else {
                    putStatusRUN_SUCCESSFULLY(plantProcess);
                }
            } else {
                // Every other process ends with status 2 and a commit.
                putStatusRUN_SUCCESSFULLY(plantProcess);
            }

            // The plant process is stored once more after the status handling.
            pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        }
                
        // -1 unless process 87 set the log job ID.
        return absLogProcessJob_id;
    }


    /**
     * Generic process that checks if the options configured for a specific
     * credit card gateway in the settings do not fit the process. In that
     * case, process should not run.
     *
     * @param plantprocess
     * @return true if everything is ok or false if the process should be stopped
     * @throws ServerArchipelException
     */
    public boolean checkCreditCardSettings(PlantProcess plantprocess) throws ServerArchipelException {
        // checks the credit card gateway setting against the process
        int creditCardGateway = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "CREDITCARDGATEWAY");
        // The gateway setting is compared with the process being run.
        long processId = plantprocess.getProcess().getID();

        // Messages come from the resource bundle in the session locale, so a session is needed.
        ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardTransaction_Res", getSession().getLocale());

        // Processes 98 and 99 cannot run with gateway setting 1; process 145 cannot run with
        // gateway setting 0; every other combination passes.
        if (((processId == 99L) || (processId == 98L))
                && creditCardGateway == 1) {
            // credit card setting does not fit this process
            ScheduledProcessLogFile logProcessing = null;
            long absLogProcessJobID = -1;
            int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
            // The log job ID is used only when logging is enabled and the destination is not 1;
            // otherwise the log file is written with ID -1.
            if ((settingLogDestination > -1) && (settingLogDestination != 1)) {
                AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
                if (absLogProcessJob != null)
                    absLogProcessJobID = absLogProcessJob.getID();
            }
            // The log file is named after the process log file and the plant process last run.
            logProcessing = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
                    ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 0, absLogProcessJobID, settingLogDestination);
            logProcessing.addMessageLinePlusNewLine(res.getString("msgInvalidCreditCardSetting"), 3);
            // Status 3 is set only on the object; storing it is left to the caller.
            plantprocess.setStatus(3);
            return false;
        }

        // Example: gateway setting 0 stops process 145, while 98 and 99 run with 0.
        if ((processId == 145L) && (creditCardGateway == 0)) {
            // credit card setting does not fit this process
            ScheduledProcessLogFile logProcessing = null;
            long absLogProcessJobID = -1;
            int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
            if ((settingLogDestination > -1) && (settingLogDestination != 1)) {
                AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
                if (absLogProcessJob != null)
                    absLogProcessJobID = absLogProcessJob.getID();
            }
            logProcessing = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
                    ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 0, absLogProcessJobID, settingLogDestination);
            logProcessing.addMessageLinePlusNewLine(res.getString("msgInvalidCreditCardSetting"), 3);
            plantprocess.setStatus(3);
            return false;
        }

        // Reached when the gateway setting fits the process, including any process other than 98,
        // 99 and 145.
        return true;
    }

    /**
     * Runs contract renewal only when all four conditions hold; otherwise returns without doing
     * anything.
     */
    private void processAutomaticRenewalFOCA(PlantProcess plantprocess) throws ServerArchipelException {
        // The modules are checked without a plant code, while the settings below are read for the
        // plant.
        boolean hasModule = AppServer.getInstance().hasModule("WISBASIS")
                || AppServer.getInstance().hasModule("BKLBASIS");
        boolean freeOfChargeInCplPerDate = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(), "FREEOFCHARGEINCPLPERDATE");
        int freeOfChargeCpl = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "FREEOFCHARGECPL");
        int overuseContractRenewal = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "OVERUSECONTRACTRENEWAL");

        // Example: module present, FREEOFCHARGEINCPLPERDATE true, FREEOFCHARGECPL 2 and
        // OVERUSECONTRACTRENEWAL 3 runs renewal with 3; FREEOFCHARGECPL 1 or
        // OVERUSECONTRACTRENEWAL 0 skips it.
        boolean isProcessAvailable = (hasModule && freeOfChargeInCplPerDate && (freeOfChargeCpl == 2) && (overuseContractRenewal != 0));

        if (!isProcessAvailable) {
            return;
        }

        // The renewal setting value is passed on to the delegate.
        ProcessAutomaticRenewalFOCA process = Main.getBean(ProcessAutomaticRenewalFOCA.class);
        process.renewContract(plantprocess, overuseContractRenewal);
    }

    /**
     * Generate turnover forecast from plant context.
     *
     * @param plant
     * @param year
     * @param fromWeekNo
     * @param toWeekNo
     * @param skip
     * @param absLogProcessJob
     * @throws ServerArchipelException
     */
    public void generateTurnoverForecast_New(Plant plant, int year, int fromWeekNo, int toWeekNo, boolean skip,
                                         AbsLogProcessJob absLogProcessJob) throws ServerArchipelException {
        // One generator and one parameter object are reused for every business unit of the plant.
        InvoiceGeneratorTurnoverForecast invoiceGeneratorTurnoverForecast = Main.getBean(InvoiceGeneratorTurnoverForecast.class);
        InvoiceParametersForTurnoverDTO invoiceParamForTurnoverDTO = new InvoiceParametersForTurnoverDTO();
        invoiceParamForTurnoverDTO.setYear(year);
        invoiceParamForTurnoverDTO.setFromWeekNo(fromWeekNo);
        invoiceParamForTurnoverDTO.setToWeekNo(toWeekNo);
        invoiceParamForTurnoverDTO.setSkip(skip);
        // The starting business unit is replaced per business unit inside the loop.
        invoiceParamForTurnoverDTO.setBusinessUnit(getSession().getCurrentBusinessUnit());
        invoiceParamForTurnoverDTO.setForecastDate(new Date(System.currentTimeMillis()));
        invoiceParamForTurnoverDTO.setProcessingFileName("GenerateTurnoverForecast");

        SelectionCriteria sc = new SelectionCriteria();
        // Selects the business units whose plantID equals the plant's ID.
        sc.addCondition("plantID", 1, Long.valueOf(plant.getID()), 9);

        // The collection is untyped; each element is cast to BusinessUnit in the loop.
        ArrayList businessUnits = pdBusinessUnit.getCollection(sc);

        // A plant without business units generates nothing.
        if ((businessUnits == null) || (businessUnits.size() == 0)) {
            return;
        }

        BusinessUnit bu = null;
        Iterator it = businessUnits.iterator();

        // Each business unit is processed in turn and becomes the session business unit, so the
        // session keeps the last one after the loop.
        while (it.hasNext()) {
            bu = (BusinessUnit) it.next();
            bu.setPlant(plant);

            // The session and the parameter object both point to the current business unit during
            // generation.
            getSession().setBusinessUnit(bu);
            invoiceParamForTurnoverDTO.setBusinessUnit(bu);

            new ProxyCallbackProgressListener(null);

            // Customers to invoice for this business unit with the range 0 to 999999999999 and the
            // other filters off.
            ArrayList customers = pdCustomer.getCustomersToInvoice(-1, 0, 999999999999L, false, false, null, bu, false);

            invoiceGeneratorTurnoverForecast.doGenerate(customers, invoiceParamForTurnoverDTO);
        }
    }

    /**
     * Formula 2 is the deviating chipping rate formula; the standard one below uses 1.
     */
    private void procesCalculateChippingRateDeviatingFormula(PlantProcess plantprocess) throws ServerArchipelException {
        ProcessChippingRate processChippingRate = Main.getBean(ProcessChippingRate.class);
        processChippingRate.calculateChippingPercentage(plantprocess, 2);
    }

    private void procesCalculateChippingRateStandardFormula(PlantProcess plantprocess) throws ServerArchipelException {
        ProcessChippingRate processChippingRate = Main.getBean(ProcessChippingRate.class);
        processChippingRate.calculateChippingPercentage(plantprocess, 1);
    }

    /**
     * Processes 104, 92, 93 and 97 call these database routines and treat any nonzero return as
     * failure.
     */
    private int processLossForPoolItems(long plantProcessId) throws SQLException {
        return pdInvoiceHeader.processLossForPoolItems(plantProcessId);
    }

    private int processWmuWebSales(boolean isImportProcess, long plantProcessId) throws SQLException {
        return pdInvoiceHeader.processWmuWebSales(isImportProcess, plantProcessId);
    }

    private int genericPurge(long plantId, long plantProcessId) throws ServerArchipelException {
        return pdInvoiceHeader.genericPurge(plantId, plantProcessId);
    }

    /**
     *
     * @param reportParams
     * @return the id returned on creation or -1
     *
     */
    public long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException {
        // Null or empty input creates nothing and returns -1; a failed create is handled and also
        // returns -1 if the handler returns.
        if ((reportParams != null) && (reportParams.size() > 0)) {
            try {
                return pdReportParam.createReportParams(reportParams);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
                return -1;
            }
        }
        return -1;
    }

    /**
     * Links a residential print-queue record to a client delivery note.
     */
    public void updateCDNResidentialPrinterQueueRecord(long uiID, long clientDeliveryNoteID) throws ServerArchipelException {
        pdPrintQueueResidentialItem.updateClientDeliveryNote(uiID, clientDeliveryNoteID);
    }

    /**
     *
     * @param po
     * @param labelPrinterID
     * @param labelLayoutID
     * @param clientDeliveryNoteID
     * @param quantity
     * @param isReprint
     * @param userSaysToInvoice     (invoice window)
     * @return PrintQueueResidentialItem
     * @throws ServerArchipelException
     */
    public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
                                                                         boolean isReprint, boolean userSaysToInvoice, boolean userSaysToChargePatching) throws ServerArchipelException {
        // Station number is taken from the current session.
        return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice, userSaysToChargePatching, getSession().getWorkstationCode());
    }

    /**
     *
     * @param po
     * @param labelPrinterID
     * @param labelLayoutID
     * @param clientDeliveryNoteID
     * @param quantity
     * @param isReprint
     * @param userSaysToInvoice    (invoice window)
     * @return PrintQueueResidentialItem
     * @throws ServerArchipelException
     */
    public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
                                                                         boolean isReprint, boolean userSaysToInvoice) throws ServerArchipelException {
        // No patching charge and the session station number.
        return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice, getSession().getWorkstationCode());
    }

    public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
                                                                         boolean isReprint, boolean userSaysToInvoice, String stationNumber) throws ServerArchipelException {
        // Patching charge off, then the full overload.
        return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice, false, stationNumber);
    }

    /**
     *
     * @param po
     * @param labelPrinterID
     * @param labelLayoutID
     * @param clientDeliveryNoteID
     * @param quantity
     * @param isReprint
     * @param userSaysToInvoice     (invoice window)
     * @param userSaysToChargePatching
     * @param stationNumber
     * @return PrintQueueResidentialItem
     * @throws ServerArchipelException
     */
    public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
                                                                         boolean isReprint, boolean userSaysToInvoice, boolean userSaysToChargePatching, String stationNumber) throws ServerArchipelException {
        // fromWebApp false, so the label may be charged.
        return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice, userSaysToChargePatching, stationNumber, false);
    }

    /**
     * Creates one residential print-queue record for a unique residential item, deciding from
     * CHARGERESIDENTIALLABELS, the FAKT module and the client's free labels whether a free label
     * is used and whether the label is charged, then either stores the label text or prints it on
     * the server.
     */
    public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
            boolean isReprint, boolean userSaysToInvoice, boolean userSaysToChargePatching, String stationNumber, boolean fromWebApp) throws ServerArchipelException {

        // Setting values 0 to 5 each pick a charging rule in the switch below.
        int chargeResidentialLabels;
        try {
            // values 0 to 5
            chargeResidentialLabels = AppServer.getIntSettingValue("CHARGERESIDENTIALLABELS");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting CHARGERESIDENTIALLABELS");
            // A failing read falls back to rule 1, which uses free labels first.
            chargeResidentialLabels = 1;
        }

        // The setting is read before this check, so a null item still causes the read but returns
        // null without any change.
        if (po == null) {
            return null;
        }

        // po must be a UniqueResidentialItem; other types throw ClassCastException.
        UniqueResidentialItem uri = (UniqueResidentialItem) po;

        // The client is reloaded by ID and given its details and customer info before billing info
        // is read.
        Client client = pdClient.getClientByID(uri.getClient().getID());
        pdClient.loadDetails(client); // load client's details
        pdCustomer.loadInfo(client.getCustomer());
        // pdClient.lockAndGetUpdateInfo runs before the client's billing info may be changed and
        // stored below.
        pdClient.lockAndGetUpdateInfo(client);

        // attach the customer's residential settings to the customer
        CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
        // Residential settings are loaded by customer ID and attached to the customer.
        pdCustomerResidentialSettings.load(crs);
        client.getCustomer().setCustomerResidentialSettings(crs);

        Product product = null;
        // Only product items carry a product; other residential items leave it null for the
        // business unit calculation.
        if (uri instanceof UniqueResidentialItemProduct) {
            product = ((UniqueResidentialItemProduct) uri).getProduct();
        }

        // This business unit is stored as the record's business unit, separate from the invoiced
        // one.
        BusinessUnit businessUnitForPrintCalculated = Main.getBean(PWBMgr.class).calculateBusinessUnitForPrintingLabels(client.getCustomer(), product);

        BusinessUnit invoicedBU = null;
        long invoicedBU_ID = -1;
        // Invoiced business unit from customer activities; any value from 0 up is used, -1 falls
        // back to the session business unit.
        invoicedBU_ID = pdCustomerActivities.getInvoicedBUForPrintQueueResidentialLabels(client.getCustomer().getID(), getSession().getCurrentBusinessUnit().getID());
        if (invoicedBU_ID > -1) {
            invoicedBU = new BusinessUnit(invoicedBU_ID);
        } else {
            invoicedBU = getSession().getCurrentBusinessUnit();
        }

        // Without the FAKT module the label is never chargeable and no free label is used.
        boolean chargeLabel = true;
        boolean decrFreeOfCharge = false;
        boolean existsFreeOfChargeLabels = false;

        // Labels are only charged with the FAKT module; free labels come from the client's billing info
        boolean hasModuleFakt = AppServer.getInstance().hasModule("FAKT");

        if (hasModuleFakt) {

            // Free labels exist only when the client has billing info with a count above 0.
            if (client != null && client.getBillingInfo() != null) {
                existsFreeOfChargeLabels = client.getBillingInfo().getLabelsFreeOfCharge() > 0;
            }

            // Decide whether a free label is used up and whether the label is charged
            switch (chargeResidentialLabels) { // values 0 to 5
                // Example for rule 3: a first print with 2 free labels uses one and is not
                // charged; with 0 free labels it is charged only if the user says to invoice; a
                // reprint is always charged.
                case 0:
                    decrFreeOfCharge = false;
                    chargeLabel = false; // NO CHARGE
                    break;
                // Example for rule 1: 1 free label is used and not charged; 0 free labels means a
                // charge.
                case 1:
                    // free labels are used first, then labels are charged
                    decrFreeOfCharge = existsFreeOfChargeLabels;
                    chargeLabel = !existsFreeOfChargeLabels;
                    break;
                // Rule 2 never uses free labels and charges only reprints.
                case 2:
                    // No free of charge
                    decrFreeOfCharge = false;
                    chargeLabel = isReprint;
                    break;
                case 3:
                    // A reprint is charged and does not use a free label.
                    // Otherwise a free label is used; without free labels it is charged if the user says to invoice
                    decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
                    chargeLabel = isReprint || (!existsFreeOfChargeLabels && userSaysToInvoice);
                    break;
                // Rule 4: reprints are neither charged nor use a free label; first prints use a
                // free label or are charged.
                case 4:
                    decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
                    chargeLabel = !isReprint && !existsFreeOfChargeLabels;
                    break;
                // Rule 5: like rule 4, but a first print without free labels is charged only if
                // the user says to invoice.
                case 5:
                    decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
                    chargeLabel = !isReprint && !existsFreeOfChargeLabels && userSaysToInvoice;
                    break;

            }

            // An unknown rule value leaves chargeLabel true and uses no free label.
            if (decrFreeOfCharge) {
                // use up one free label
                client.getBillingInfo().setLabelsFreeOfCharge(client.getBillingInfo().getLabelsFreeOfCharge() - 1);
                // The lowered free-label count is stored right away, before the queue record
                // exists.
                pdClient.store(client);
            }

        }

        // Web app labels are never charged; a free label may already have been used above.
        if (fromWebApp) {
            chargeLabel = false;
        }

        // The residential record is built in memory and stored by the create call below.
        PrintQueueResidentialItem printQueue = new PrintQueueResidentialItem();

        LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
        // Loaded fully because its generate-print-file value picks the output path below.
        pdLabelPrinter.load(labelPrinter);

        printQueue.setLabelPrinter(labelPrinter);
        printQueue.setCreationDate(new Timestamp(
                System.currentTimeMillis()));
        LabelLayout labelLayout = new LabelLayout(labelLayoutID);
        // The layout is loaded with its info before being set on the record.
        pdLabelLayout.loadInfo(labelLayout);

        printQueue.setLabelLayout(labelLayout);
        printQueue.setProcessed(false);
        printQueue.setUniqueResidentialItem(uri);
        printQueue.setClient(client);
        printQueue.setStationNumber(stationNumber);
        printQueue.setQuantity(quantity);

        // Two business units: the one for printing from PWBMgr and the invoiced one worked out
        // above.
        printQueue.setBusinessUnit(businessUnitForPrintCalculated);
        printQueue.setInvoicedBusinessUnit(invoicedBU);

        // A new record has no invoice line or price and amount 0.
        printQueue.setInvoiceLine(null);
        printQueue.setPrice(null);
        printQueue.setAmount(0);

        printQueue.setClientDeliveryNoteID(clientDeliveryNoteID);

        // Chargeable needs both the FAKT module and the charging decision.
        printQueue.setChargeable(hasModuleFakt && chargeLabel);
        // Product items are flagged as preprinted.
        printQueue.setPreprinted(uri instanceof UniqueResidentialItemProduct);
        // Patching is stored as 1 or 0.
        printQueue.setPatching(userSaysToChargePatching ? 1 : 0);


        // The record's ID comes from create.
        printQueue.setID(pdPrintQueueResidentialItem.create(printQueue));

        // Printers with generate-print-file 1 or 2 get the text stored on the record; any other
        // value prints the label on the server without committing.
        if ((labelPrinter.getGeneratePrintFile() == 1) || labelPrinter.getGeneratePrintFile() == 2) {
            // No print on server: the line to print is kept on the queue record
            StringBuffer strBuff = getLineToPrintLabel(printQueue);
            printQueue.setStringBufferToPrint(strBuff);
        } else {
            // print the label on the server
            Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue, labelPrinter, false);
        }
        // The returned record carries either the label text or the result of server printing.
        return printQueue;
    }

    /**
     * Generate/export all appendixes found for the specified Invoice Header.
     * Return ArrayList with 2 elements:
     * arrayList[0] = total pages
     * arrayList[1] = list of "file names" generated
     * <p>
     * If no pages could be generated, then pages count =[0]
     * Appendixes that could not be generated are left out of the file names
     */
    public ArrayList<?> exportInvoiceAppendixes(Plant plant, SendReportsFromServer sendReportsFromServer,
                                                InvoiceHeader ih, Language language, boolean filterOnCustomerLanguage, int copyNumber,
                                                String sysSettingWeighingUnit) {
        // Fixed layout: index 0 holds the page total, index 1 the list of file names.
        ArrayList<Object> returnedData = new ArrayList<Object>(2);

        // Sum of the page counts of every appendix exported with a file name.
        int totalPages = 0;
        int aPages;
        String aFileName;
        ArrayList<String> allPdfFiles = new ArrayList<String>();

        ArrayList<InvoiceAppendix> appendixes = null;
        InvoiceAppendix invoiceAppendix = null;
        Iterator<InvoiceAppendix> itIa;

        // Retrieve appendixes
        try {
            // A failed lookup is logged and treated as no appendixes, giving the result [0, []].
            appendixes = retrieveInvoiceAppendixes(ih.getID());
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            appendixes = null;
        }

        // Generate/export appendixes
        if ((appendixes != null) && (appendixes.size() > 0)) {
            // Appendixes are exported one by one in the order returned.
            itIa = appendixes.iterator();
            while (itIa.hasNext()) {
                invoiceAppendix = itIa.next();
                // Appendix type 18 is skipped on reprints, that is when copyNumber is above 0.
                if ((invoiceAppendix.getInvoiceAppendixType() == 18) &&
                        (copyNumber > 0)) { // if copyNumber bigger than 0 -> reprint
                    continue;
                }
                try {
                    // The debtor number of the invoice is passed with the plant, language and
                    // weighing unit.
                    aFileName = sendReportsFromServer.exportInvoiceAppendix(plant, ih, invoiceAppendix,
                            language, filterOnCustomerLanguage, ih.getDebtor().getNumber(),
                            sysSettingWeighingUnit, null);
                    // A null or blank file name counts as nothing generated: no pages and no name
                    // are added.
                    if ((aFileName != null) && !"".equalsIgnoreCase(aFileName.trim())) {
                        // The page count is read from the sender after each export, so it belongs
                        // to the appendix just exported.
                        aPages = sendReportsFromServer.getPageCount();

                        // Increase total pages
                        totalPages += aPages;

                        // Record file name generated
                        allPdfFiles.add(aFileName);
                    }
                } catch (Exception e) {
                    // A failure on one appendix is logged and the loop goes on with the next.
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                }
            } // end while
        } // end if

        // Store total pages
        returnedData.add(0, Integer.valueOf(totalPages));

        // Store file names generated
        returnedData.add(1, allPdfFiles);

        // Example: two appendixes with 3 and 2 pages give [5, [fileA, fileB]].
        return returnedData;
    }

    /**
     * Loads the appendixes to print for an invoice, limited to report type 2.
     */
    private ArrayList<InvoiceAppendix> retrieveInvoiceAppendixes(long invoiceId) throws ServerArchipelException {
        ArrayList<InvoiceAppendix> cachedInvoiceAppendixes = null;

        // Retrieve only the list of appendixes that should be printed
        SelectionCriteria sc = new SelectionCriteria();
        // Condition reporttype with comparison code 1 and value 2.
        sc.addCondition("reporttype", 2,
                Integer.valueOf(2), 9);
        // The three flags are passed unchanged to the invoice header data access.
        cachedInvoiceAppendixes = pdInvoiceHeader.getAppendixesToPrintForInvoiceWithSC(invoiceId, sc, true, false, false);

        return cachedInvoiceAppendixes;
    }


    /**
     * Runs every invoice job schedule due today: waits for schedules still held by a status quo
     * process, generates invoices per business unit in nested dummy sessions, groups the processed
     * schedules by invoice job, then writes the summary and closes the run. Schedule statuses are
     * written and committed through updateStatusInvoiceJobSchedule.
     */
    private void invoiceJob(PlantProcess plantprocess, BusinessUnit firstBU) throws ServerArchipelException
    {
        if(logger.isInfoEnabled())
        {
            logger.info("Process InvoiceJob ");
        }
        // One start time is shared by each generator call and by the summary.
        Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
        
        // Messages come from the InvoiceJob_Res bundle in the session locale.
        ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res", getSession().getLocale());
        Date startDate = new Date(System.currentTimeMillis());
        boolean isCreateInvoice = false;
        // The log directory setting is passed to every generator call.
        String invoiceJobLogDir = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "INVOICEJOBLOGDIR");
        if (logger.isInfoEnabled()) {
            logger.info("invoiceJobLogDir = " + invoiceJobLogDir);
        }
        // Whether test invoice jobs are stored is read once per run and passed on.
        boolean settingStoreTestInvoiceJob = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(), "STORETESTINVINVOICEJOB");
        int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
        long absLogProcessJobID = -1;
        // The log job ID is used only when logging is enabled and the destination is not 1.
        if (settingLogDestination > -1 && settingLogDestination != 1) {
            AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
            if (absLogProcessJob != null) {
                absLogProcessJobID = absLogProcessJob.getID();
            }
        }
        // Log file with level 3, named after the process log file and the last run.
        ScheduledProcessLogFile logProcessInvoiceJob = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 3, absLogProcessJobID, settingLogDestination);
        try
        {
            // Schedules due for today's date; the list is consumed by the loop below.
            ArrayList<InvoiceJobSchedule> invoicejobSchedules = pdInvoiceJob.getInvoiceJobScheduleForProcess(startDate);
            // Receives each processed schedule for the grouping, summary and close steps.
            ArrayList<InvoiceJobSchedule> invoicejobSchedules_copy = new ArrayList<>();
            // Log files per e-mail address and invoice job business unit, merged across generator
            // calls.
            Hashtable<String, ArrayList<ScheduledProcessLogFile>> filesPerBU = new Hashtable<>();
            // Holds the folder of the most recent generator call for the closing step.
            String folder = "";

            boolean existSQProcess = false;
            boolean useOldSQ = false;
            // Index of the schedule being checked; reset to 0 after each processed schedule.
            int i= 0;
            logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgInvJob_processing"));
            logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgStartDateTime") + " " + DateFormat.getDateTimeInstance().format(startTimestamp));
            // The loop ends only when every schedule has been processed and removed from the list.
            while (invoicejobSchedules.size() > 0)
            { InvoiceJobSchedule invoiceJobSchedule = invoicejobSchedules.get(i);
            // The invoice job is loaded separately from the schedule before the status quo checks.
            InvoiceJob ij = new InvoiceJob(invoiceJobSchedule.getInvoiceJob().getID());
            pdInvoiceJobSchedule.load(invoiceJobSchedule);
            pdInvoiceJob.loadInfo(ij);
            // Invoice type 3 with run type 0 uses the old status quo handling.
            useOldSQ = (ij.getInvoiceType() == 3 && invoiceJobSchedule.getTypeRun() == 0);
            // Checks whether a status quo process exists for this invoice job.
            existSQProcess = pdPlantProcess.checkExistSQProcessForInvoiceJob(invoiceJobSchedule.getInvoiceJob(), useOldSQ);
            // A schedule is processed when no status quo process exists or the old handling
            // applies; otherwise it gets status 6 and waits.
            if (!existSQProcess || useOldSQ)
            { updateStatusInvoiceJobSchedule (2L, invoiceJobSchedule.getID());
            // Status 2 is committed first, then the job's business units are read.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("invoiceJob", 1, invoiceJobSchedule.getInvoiceJob().getID(), 9);
            ArrayList<InvoiceJobBusinessUnit> invoiceJobBusinessUnits = pdInvoiceJobBusinessUnit.getCollection(sc);
            // A job without business units is still moved to the processed list, without
            // generation.
            if ((invoiceJobBusinessUnits != null) && (invoiceJobBusinessUnits.size() > 0))
            { pdInvoiceJob.loadDetails(ij);
            logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("titleInvoiceJob") 
                    + " " + ij.getCode() + " " 
                    + ((invoiceJobSchedule.getTypeRun() != 0) ? res.getString("msgStep1") : res.getString("msgGenerate")) + " "
                    + res.getString("msgStartAt") + " " 
                    + DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));
            // The fully loaded invoice job is put on the schedule for the generator.
            invoiceJobSchedule.setInvoiceJob(ij);
            Iterator<InvoiceJobBusinessUnit> it = invoiceJobBusinessUnits.iterator();
            while (it.hasNext())
            { InvoiceJobBusinessUnit ijbu = (InvoiceJobBusinessUnit)it.next();
            // A business unit is processed when its invoice frequency is not -999, or when the
            // job's cluster has a frequency other than 0.
            boolean processForBU = (pdInvoiceJob.getInvoiceFrequencyID(ijbu.getBusinessUnit().getID()) != -999);
            if ((!processForBU) && (invoiceJobSchedule.getInvoiceJob().getCluster() != null)) {
                processForBU = (pdInvoiceJob.getInvoiceFrequencyFromCluster(invoiceJobSchedule.getInvoiceJob().getCluster().getID()) != 0);
            }
            if (processForBU) {
                // Each business unit gets its own nested dummy session, ended in the finally
                // block.
                Session ds = AppServer.getInstance().createDummySession(ijbu.getBusinessUnit().getPlant());

                try {
                    AppServer.startNestedSession(ds);
                    ds.setBusinessUnit(ijbu.getBusinessUnit());
                    InvoiceJobGenerator invoiceJobGenerator = Main.getBean(InvoiceJobGenerator.class);
                    invoiceJobGenerator.setStartTimestamp(startTimestamp);
                    // The value from the last generateInvoice call decides whether status 3 is
                    // written below.
                    isCreateInvoice = invoiceJobGenerator.generateInvoice(invoiceJobSchedule, ijbu, invoiceJobLogDir, absLogProcessJobID, (existSQProcess && useOldSQ), settingStoreTestInvoiceJob);
                    // Log files from this generator call are merged under the key email||ID.
                    Hashtable<String, ArrayList<ScheduledProcessLogFile>> fbu = invoiceJobGenerator.getFilesPerBU();
                    ArrayList<ScheduledProcessLogFile> files = null;
                    // Example: key "a@x||7" already holding one file and a new call returning two
                    // gives three files under that key.
                    if (filesPerBU.containsKey(ijbu.getEmailAddress() + "||" + ijbu.getID()))
                        files = (ArrayList)filesPerBU.get(ijbu.getEmailAddress() + "||" + ijbu.getID());
                    else {
                        files = new ArrayList<>();
                    }
                    if (fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()) != null) {
                        files.addAll((ArrayList)fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()));
                    }
                    filesPerBU.put(ijbu.getEmailAddress() + "||" + ijbu.getID(), files);


                    // Only the folder of the last generator call is kept.
                    folder = invoiceJobGenerator.getFolder();
                } finally {
                    AppServer.endNestedSession();
                }
            }
            }
            }
            // Status 3 is written when the last generator call reported created invoices.
            if (isCreateInvoice) {
                updateStatusInvoiceJobSchedule (3L, invoiceJobSchedule.getID());
            }
            // The schedule moves from the work list to the processed list.
            invoicejobSchedules_copy.add(invoiceJobSchedule);
            invoicejobSchedules.remove(invoiceJobSchedule);
            // Checking starts again from the first remaining schedule.
            i=0;
            }
            else
            { updateStatusInvoiceJobSchedule (6L, invoiceJobSchedule.getID());
            // Example: three waiting schedules move i through 1, 2 and 3; at 3 the thread sleeps
            // 300000 ms, five minutes, and checking starts again at 0.
            i++;
            // all remaining schedules are waiting: pause before checking them again
            if (invoicejobSchedules.size() == i)
            { Thread.sleep( 300000);
            // After the pause every waiting schedule is checked again.
            i=0;
            }
            }

            // Schedules with a run type other than 0 are committed after each pass.
            if (invoiceJobSchedule.getTypeRun() != 0) {
                Transaction.commit();
            }
            }

            // Groups the processed schedules by invoice job for the summary.
            Hashtable<InvoiceJob, List<InvoiceJobSchedule>> allInvoiceJobSchedForInvJob = new Hashtable();
            Iterator<InvoiceJobSchedule> iterInvoiceJobSched = invoicejobSchedules_copy.iterator();
            while (iterInvoiceJobSched.hasNext())
            { InvoiceJobSchedule invoiceJobSched = iterInvoiceJobSched.next();
            // Status 4 is written for run types other than 0 and 2.
            if ((invoiceJobSched.getTypeRun() != 0) && (invoiceJobSched.getTypeRun() != 2))
            { updateStatusInvoiceJobSchedule (4L, invoiceJobSched.getID());
            }
            List<InvoiceJobSchedule> invJobSchedForInvJob = new ArrayList();
            logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("titleInvoiceJob") 
                    + " " + invoiceJobSched.getInvoiceJob().getCode() + " " 
                    + res.getString("msgStep3") + " "
                    + res.getString("msgStartAt") + " " 
                    + DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));
            long invjobID = invoiceJobSched.getInvoiceJob().getID();
            // Looks for a key with the same invoice job ID; when found, the list is fetched with
            // this schedule's invoice job object.
            Enumeration<InvoiceJob> allInvJob = allInvoiceJobSchedForInvJob.keys();
            while (allInvJob.hasMoreElements())
            {
                InvoiceJob invoiceJob = (InvoiceJob)allInvJob.nextElement();
                if (invjobID == invoiceJob.getID())
                    invJobSchedForInvJob = (List)allInvoiceJobSchedForInvJob.get(invoiceJobSched.getInvoiceJob());
            }
            // The schedule is added to its job's list, which is then stored under this schedule's
            // invoice job object.
            invJobSchedForInvJob.add(invoiceJobSched);
            allInvoiceJobSchedForInvJob.put(invoiceJobSched.getInvoiceJob(), invJobSchedForInvJob);
            // Each processed schedule is updated once after generation.
            pdInvoiceJobSchedule.updateAfterGeneratingProcess(invoiceJobSched);
            }
            // Summary and closing run in a nested dummy session with the plant's first business
            // unit.
            Session ds = AppServer.getInstance().createDummySession(plantprocess.getPlant());
            try {
                AppServer.startNestedSession(ds);
                ds.setBusinessUnit(firstBU);
                InvoiceJobGenerator invoiceJobGenerator = Main.getBean(InvoiceJobGenerator.class);
                // The summary gets the start time, the grouped schedules, the log directory and
                // the log job ID.
                invoiceJobGenerator.writeSummary(startTimestamp, allInvoiceJobSchedForInvJob, invoiceJobLogDir, absLogProcessJobID);
                if (filesPerBU != null)
                    invoiceJobGenerator.setFilesPerBU(filesPerBU);
                invoiceJobGenerator.setFolder(folder);
                // Closing uses the merged log files, the last folder and the processed schedules.
                invoiceJobGenerator.closeInvoiceJob(invoicejobSchedules_copy, plantprocess, logProcessInvoiceJob, settingStoreTestInvoiceJob);
            } finally {
                AppServer.endNestedSession();
            }
            } catch (Exception e) {
                // Any exception ends the run and goes to the central handler; the log file is
                // still ended below.
                ExceptionHandlerServer.handle(e);
            } finally {
                try {
                    // Ending the log file has its own handler so it cannot hide the first
                    // exception.
                    if (logProcessInvoiceJob != null)
                        logProcessInvoiceJob.end();
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e, " ");
                }
            }
    }

    /**
     * Writes a schedule status and commits at once; on failure it rolls back and hands the
     * exception to the handler.
     */
    private void updateStatusInvoiceJobSchedule(long status, long invoiceJobScheduleID) throws ServerArchipelException
    {
        try
        {
            // Each status change is its own committed unit of work.
            pdInvoiceJobSchedule.updateStatus(status, invoiceJobScheduleID);
            Transaction.commit();
        }
        catch (Exception e)
        {
            // The rollback discards every uncommitted change of the current transaction, not just
            // this status.
            Transaction.rollback();
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Processes 125, 135, 126, 127, 128 and 116 are single calls to data access routines.
     */
    private void processImportContractPurchaseOrder() throws SQLException
    {
        pdPurchaseOrderHeader.processImportContractPurchaseOrder();
    }

    private void processCloseRemitBatchPortal() throws RemoteException, ServerArchipelException
    {
        pdRemitBatch.closeAllRemitBatchPortal();
    }

    private void processDeliveredQuantitiesPlannedData(long plantId, long plantProcessId, long systemUserId) throws SQLException
    {
        pdDeliveryHistory.processDeliveredQuantitiesPlannedData(plantId, plantProcessId, systemUserId);
    }

    private void processRecalculateNormStockLevels(PlantProcess plantprocess) throws SQLException, ServerArchipelException
    {
        pdDeliveryHistory.processRecalculateNormStockLevels(plantprocess);
    }

    private void processRecalculateStandardDeliveries(PlantProcess plantprocess) throws SQLException, ServerArchipelException
    {
        pdDeliveryHistory.processRecalculateStandardDeliveries(plantprocess);
    }

    private void processFillSizeRatio(long plantId, long plantProcessId) throws SQLException
    {
        pdPlantProcess.processFillSizeRatio(plantId, plantProcessId);
    }

    /**
     * Updates the delivery dates for the given plant process.
     * 
     * @param plantProcessId
     * @throws SQLException 
     */
    private void processUpdateDeliveryVariationsLLG(long plantProcessId) throws SQLException {
        // Process 118 calls the delivery date update with the plant process ID only.
        pdPlantProcess.processUpdateDeliveryDate(plantProcessId);
    }

    private void processScrutiny(long plantId, long plantProcessId) throws SQLException
    {
        pdPlantProcess.processScrutiny(plantId, plantProcessId);
    }

    /**
     * Adds ORDV to the existing planning norms of the plant.
     * 
     * @param plantId
     * @throws SQLException
     */
    private void processAddORDVToExistingPN(long plantId) throws SQLException {
        // Process 122 passes only the plant ID.
        pdPlantProcess.processAddORDVToExistingPN(plantId);
    }

    /**
     * Process 123 hands the whole plant process to the data access layer.
     */
    private void processAutoCompleteCleanroomCharges(PlantProcess plantProcess) throws SQLException, ServerArchipelException
    {
        pdPlantProcess.processAutoCompleteCleanroomCharges(plantProcess);
    }

    public PrintQueueResidentialItem createResidentialPrinterQueueRecordFromWeb(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity, String stationNumber) throws ServerArchipelException
    {
        // Web label: no reprint, no invoice request, no patching, fromWebApp true so it is never
        // charged, although a free label may still be used.
        return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, false, false, false, stationNumber, true);
    }

    /**
     * Determines the slow and fast movers.
     * 
     * @param plantProcessId
     * @throws SQLException
     */
    private void processDetermineSlowFastMovers(long plantProcessId) throws SQLException {
        // Process 120 passes only the plant process ID.
        pdPlantProcess.processDetermineSlowFastMovers(plantProcessId);
    }

    /**
     * <p>
     * Processes the weighing tickets that are not processed yet. The plant departments are loaded first when the plant has none.
     * </p>
     * @throws ServerArchipelException
     */
    public void processCompleteWeighingTickets(Plant plant) throws ServerArchipelException
    {
        try
        {
            // Plant departments are loaded only when the plant has none yet.
            if(ABSUtil.isEmpty(plant.getAllPlantDepartments()))
            {
                plant.setAllPlantDepartments(this.genericLoadAll(plant.getID(), PlantDepartment.class));
            }
            // Unprocessed weighing tickets up to today, selected by the boolean flags passed.
            ArrayList<WeighingTicket> weighingTicketsNotProcessed = pdWeighingTicket.getCollectionForCleanUp(
                    false,
                    false,
                    false,
                    true,
                    false,
                    new Date(System.currentTimeMillis()));
            if (weighingTicketsNotProcessed != null && weighingTicketsNotProcessed.size() > 0)
            {
                Iterator<WeighingTicket> it = weighingTicketsNotProcessed.iterator();
                while(it.hasNext())
                {
                    WeighingTicket wt = it.next(); 
                    // Each ticket is processed in its own transaction; an exception ends the loop
                    // and skips the remaining tickets.
                    deliveryService.processWeighingTicketWithinTrans(wt);
                }
            }
        }
        catch(Exception e)
        {
            // Errors go to the central handler, so tickets already processed keep their result.
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * <p>
     * Stores the grid setting of a web user for a page, updating the existing setting or creating a new one.
     * </p>
     * @param webUserID
     * @param page
     * @param value
     * @throws ServerArchipelException
     */
    public void saveWebUserGridSettings(long webUserID, String page, String value) throws ServerArchipelException
    {
        try
        {
            // Looks up an existing setting for this user and page; null means none exists.
            WebUserGridSettings wugs = pdWebUserGridSettings.getByWebUserIDAndPage(webUserID, page);
            if(wugs != null)
            {
                // update
                wugs.setValue(value);
                // An existing setting only gets its value replaced.
                pdWebUserGridSettings.store(wugs);
            }
            else
            {
                // create
                wugs = new WebUserGridSettings();
                wugs.setWebUser(new WEBUser(webUserID));
                wugs.setPage(page);
                wugs.setValue(value);
                // A new setting is created with the user, page and value.
                pdWebUserGridSettings.create(wugs);
            }
        }
        catch (Exception e)
        {
            // Errors go to the central handler.
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * <p>
     * Stores the search setting of a web user for a page and property, updating the existing setting or creating a new one.
     * </p>
     * @param webUserID
     * @param page
     * @param property
     * @param value
     * @throws ServerArchipelException
     */
    public void saveWebUserSearchSettings(long webUserID, String page, String property, String value) throws ServerArchipelException
    {
        try
        {
            // The lookup key is user, page and property together.
            WebUserSearchSettings wugs = pdWebUserSearchSettings.getByWebUserIDPageAndProperty(webUserID, page, property);
            if(wugs != null)
            {
                // update
                wugs.setValue(value);
                pdWebUserSearchSettings.store(wugs);
            }
            else
            {
                // create
                wugs = new WebUserSearchSettings();
                wugs.setWebUser(new WEBUser(webUserID));
                wugs.setPage(page);
                wugs.setProperty(property);
                wugs.setValue(value);
                // A new setting stores all four values.
                pdWebUserSearchSettings.create(wugs);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Fills the weight based delivery history of the plant.
     * 
     * @param plantId
     * @param systemUserID
     * @param plantProcessId
     * @throws SQLException 
     */
    private void processFillWeightBasedDeliveryHistory(long plantId, long systemUserID, long plantProcessId) throws SQLException {
        // Process 129 passes plant, system user and plant process IDs.
        pdPlantProcess.processFillWeightBasedDeliveryHistory(plantId, systemUserID, plantProcessId);
    }

    /**
     * Builds the label text for either kind of queue record: normal records use the ORS builder
     * for types 6, 7, 9 and 10 and the standard builder after a reload for other types;
     * residential records load extra print information first.
     */
    protected StringBuffer getLineToPrintLabel(IPrintQueue printQueue) throws ServerArchipelException
    {
        // Any other IPrintQueue is treated as PrintQueueResidentialItem; another type throws
        // ClassCastException.
        if (printQueue instanceof PrintQueue)
        {
            pdLabelPrinter.loadInfo(printQueue.getLabelPrinter());
            // ORS types build the text from the record in memory without reloading it.
            if (((PrintQueue)printQueue).getLabelType() == 6 ||
                ((PrintQueue)printQueue).getLabelType() == 7 ||
                ((PrintQueue)printQueue).getLabelType() == 10 ||
                ((PrintQueue)printQueue).getLabelType() == 9)
            {
                return Main.getBean(LabelPrintersManager.class).getLineToPrintLabelORS((PrintQueue)printQueue, printQueue.getLabelPrinter());
            }
            else
            {
                // Other types reload the record from the database before building the text.
                pdPrintQueue.load((PrintQueue)printQueue);
                return Main.getBean(LabelPrintersManager.class).getLineToPrintLabel((PrintQueue)printQueue, printQueue.getLabelPrinter());
            }
        }
        else
        {
            // Residential records need extra print information loaded before building.
            pdPrintQueueResidentialItem.loadAdditionalPrintInformation((PrintQueueResidentialItem)printQueue);
            pdLabelPrinter.loadInfo(printQueue.getLabelPrinter());
            return Main.getBean(LabelPrintersManager.class).getLineToPrintLabel((PrintQueueResidentialItem)printQueue, printQueue.getLabelPrinter());
        }
    }

    /**
     * Writes the reference and then the comment, one line per newline-separated part, into one new
     * part of the log job; nothing is written unless the job ID is positive and a reference
     * exists.
     */
    public void writeReferenceAndCommentToDB(AbsLogProcessJob absLogProcessJob, String reference, String comment) throws ServerArchipelException
    {
        LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
        long absLogProcessJobId = absLogProcessJob.getID();
        // A job ID of 0 or less or a null reference writes nothing.
        if ((absLogProcessJobId > 0) && (reference != null))
        {
            try {
                // All lines go into one new log part.
                AbsLogProcessJobPart p = new AbsLogProcessJobPart();
                p.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobId));
                p = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(p);
                // The reference is always the first line of the part.
                logProcessJob.writeAbsProcessLogLineToDB(p.getID(), reference, 1);

                String msg = comment;
                // A comment without a newline is written as one line.
                if ((msg != null) && (!msg.contains("\n")) )
                {
                    logProcessJob.writeAbsProcessLogLineToDB(p.getID(), comment, 1);
                }
                else
                {
                    // write each line of the comment separately
                    while ((msg != null) && (msg.contains("\n"))) {
                        // Example: "a\nb" writes "a" and then "b"; "a\n" writes "a" and then an
                        // empty line; a null comment writes no comment line.
                        int pos = msg.indexOf("\n");
                        String str = msg.substring(0, pos);
                        logProcessJob.writeAbsProcessLogLineToDB(p.getID(), str, 1);

                        // The remainder after the newline is checked again.
                        msg = msg.substring(pos + 1);
                    }
                    // The text after the last newline is written as the last line.
                    if (msg != null)
                        logProcessJob.writeAbsProcessLogLineToDB(p.getID(), msg, 1);
                }
            }
            catch (Exception ex)
            {
                // Errors are handled; the log lines already written stay.
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Sets the end time of the log job when the ID is positive.
     */
    public void onProcessExecFinally(long absLogProcessJob_id) throws ServerArchipelException
    {
        // runProcessWithinTrans returns a positive ID only for process 87.
        if (absLogProcessJob_id > 0)
        {
            Main.getBean(LogProcessJob.class).updateAbsLogProcessJobForEndTimestamp(absLogProcessJob_id);
        }
    }


    private void processSendContainerUsageReportByEmail( PlantProcess plantprocess ) throws Exception
    {
        // The container usage sender receives the log job from the plant process.
        SendReportsByEmail sendReportsByEmail = Main.getBean(SendContainerUsageReportsByEmail.class);
        sendReportsByEmail.sendReportsByEmail(plantprocess, plantprocess.getAbsLogProcessJob());
    }

    /**
     * Processes 131 to 134 are single calls to plant process routines.
     */
    private void processImportPERLStockCounts(long plantId) throws Exception
    {
        pdPlantProcess.processImportPERLStockCounts(plantId);
    }

    private void processDeliveryEfficiencyCheck(long plantId) throws Exception
    {
        pdPlantProcess.processDeliveryEfficiencyCheck(plantId);
    }

    private void processChargeToProductWeekly(PlantProcess plantprocess) throws Exception
    {
        pdPlantProcess.processChargeToProductWeekly(plantprocess);
    }

    private void processChargeToProductDaily(PlantProcess plantprocess) throws Exception
    {
        pdPlantProcess.processChargeToProductDaily(plantprocess);
    }

    /**
     * A dialog is licensed when its code is among the plant's licensed dialogs and, for a demo
     * licence, the current time is not later than the demo end date plus one day.
     */
    public boolean isWorkflowDialogLicensedForPlant(String dialogCode, long plantID)
    {
        boolean licensed = false;
        // A null or empty code is never licensed.
        if (dialogCode == null || dialogCode.isEmpty())
        {
            return licensed;
        }

        // Licensed dialogs for the plant come from ServerMgr.
        List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(plantID);
        for (Dialogs licensedDialog : licensedDialogs)
        {
            // Only the first dialog with this code is checked.
            if (licensedDialog.getCode().equals(dialogCode))
            {
                // Non-demo dialogs are licensed as soon as the code matches.
                if (licensedDialog.isDemo())
                {
                    // a demo licence stays valid through the day after its end date
                    java.util.Date demoEndDate = licensedDialog.getDemoEndDate();
                    // The calendar starts from the demo end date with its time of day.
                    Calendar cal = Calendar.getInstance();
                    cal.clear();
                    cal.setTime(demoEndDate);
                    // Example: a demo ending at the start of day N stays licensed until the start
                    // of day N+1.
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    Calendar currentDate = Calendar.getInstance();

                    // An expired demo returns false at once.
                    if (cal.before(currentDate))
                    {
                        return licensed;
                    }
                }
                // A match ends the search.
                licensed = true;
                break;
            }
        }

        return licensed;
    }

    /**
     * Returns code and name of every plant in the list that is not licensed for the dialog; a null
     * or empty list gives an empty result.
     */
    private List<DTOCode> getPlantsNotLicensedForWorkflowDialog(String dialogCode, List<Long> plantIDs) throws ServerArchipelException
    {
        List<DTOCode> plantsNotLicensed = new ArrayList<DTOCode>();
        if (plantIDs == null || plantIDs.isEmpty())
        {
            return plantsNotLicensed;
        }

        for (Long plantID : plantIDs)
        {
            if (!isWorkflowDialogLicensedForPlant(dialogCode, plantID))
            {
                // Code and name are read for each unlicensed plant.
                plantsNotLicensed.add(pdPlant.getPlantCodeAndNameByID(plantID));
            }
        }
        return plantsNotLicensed;
    }

    /**
     * Maps each dialog code to the plants not licensed for it; dialogs licensed everywhere are
     * left out.
     */
    public Map<String, List<DTOCode>> getNotLicensedWorkflowDialogs(List<String> dialogCodes, List<Long> plantIDs) throws ServerArchipelException
    {
        Map<String, List<DTOCode>> notLicensedDialogs = new HashMap<String, List<DTOCode>>();
        // A null or empty code list gives an empty map.
        if (dialogCodes == null || dialogCodes.isEmpty())
        {
            return notLicensedDialogs;
        }

        if (plantIDs == null || plantIDs.isEmpty())
        {
            return notLicensedDialogs;
        }

        // Each dialog code is checked against every plant.
        for (String dialogCode : dialogCodes)
        {
            List<DTOCode> notLicensedPlantIDs = getPlantsNotLicensedForWorkflowDialog(dialogCode, plantIDs);
            // Only codes with at least one unlicensed plant are put in the map.
            if (notLicensedPlantIDs != null && !notLicensedPlantIDs.isEmpty())
            {
                notLicensedDialogs.put(dialogCode, notLicensedPlantIDs);
            }
        }
        return notLicensedDialogs;
    }

    /**
     * Writes the plant's system settings in ISO-8859-1 to the given file through the debug
     * processing bean.
     */
    public void exportSystemSettingsPerPlant(Plant plant, String fileName) throws ServerArchipelException
    {
        AppServer appServer = AppServer.getInstance();
        Path path = Paths.get(fileName);
        try
        {
            // Files.newBufferedWriter creates the file or truncates an existing one.
            BufferedWriter fileOutput = Files.newBufferedWriter(path, Charset.forName("ISO-8859-1"));
            // The settings map for the plant comes from the application server.
            Hashtable<String, SystemSettingMin> systemSettingPerPlant = appServer.getSystemSettingsList(plant);
            SystemSettingDebugProcessing systemSettingDebugProcessing = Main.getBean(SystemSettingDebugProcessing.class);
            systemSettingDebugProcessing.exportSystemSettingsPerPlant(fileOutput, systemSettingPerPlant);
        } catch (IOException e)
        {
            // An I/O error goes to the central handler.
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Without a customer, products come from the general list and, unless the first page is asked
     * for, each row is expanded into one bundle product per finishing method; with a customer the
     * customer list is returned as it is.
     */
    public ArrayList dynamicGetAllBundleProducts(SelectionCriteria sc, long customerID, long productID, boolean distinct, String shortDesc) throws ServerArchipelException
    {
        ArrayList bundleProductsList = new ArrayList();
        // customerID of 0 or less means no customer.
        if( customerID < 1 )
        {
            List<ProductFinishingMethod> productFinishingMethodList = new ArrayList<ProductFinishingMethod>();

            ArrayList productsAndSizeList = pdProduct.dynamicGetBundleProductsCollection(sc, productID, shortDesc, distinct);
            // A begin row of 0 returns the rows without expanding finishing methods.
            if( sc.getBeginRow() == 0 ){
                return productsAndSizeList;
            }

            // Finishing methods are reloaded only when the product ID changes, so rows of one
            // product must be next to each other.
            long previousProductID = -1;
            for(Object obj:productsAndSizeList)
            {
                BundleProduct product = (BundleProduct) obj;

                // Example: rows P1, P1, P2 with 2 methods for P1 and 1 for P2 give 2, 2 and 1
                // bundle products, with two loads.
                if(previousProductID != product.getID()){
                    productFinishingMethodList = pdProductFinishingMethod.getAllProductFinishingMethods(product.getID());
                }

                previousProductID = product.getID();
                for(ProductFinishingMethod productFinishingMethod:productFinishingMethodList)
                {
                    // Each product row and finishing method gives one new bundle product.
                    BundleProduct bundleProduct = createNewBundleProduct(product, productFinishingMethod);
                    bundleProductsList.add(bundleProduct);
                }
            }
        }
        else
        {
            // The customer list is returned without finishing-method expansion.
            bundleProductsList = pdProduct.dynamicGetBundleProductsCollectionForCustomer(sc, customerID, shortDesc, distinct);
        }

        return bundleProductsList;
    }

    /**
     * Same expansion as dynamicGetAllBundleProducts, without paging, so every row is expanded.
     */
    public List<BundleProduct> getAllBundleProducts(long customerID, long productID, boolean distinct, String shortDesc) throws ServerArchipelException
    {
        List<BundleProduct> bundleProductsList = new ArrayList<BundleProduct>();
        if( customerID < 1 )
        {
            List<ProductFinishingMethod> productFinishingMethodList = new ArrayList<ProductFinishingMethod>();

            // The general list for product ID and short description.
            List<BundleProduct> productsAndSizeList = pdProduct.getBundleProductsCollection(productID, shortDesc, distinct);

            long previousProductID = -1;
            for( BundleProduct product:productsAndSizeList)
            {
                // Methods are reloaded only when the product ID changes.
                if(previousProductID != product.getID()){
                    productFinishingMethodList = pdProductFinishingMethod.getAllProductFinishingMethods(product.getID());
                }
                previousProductID = product.getID();
                for(ProductFinishingMethod productFinishingMethod:productFinishingMethodList)
                {
                    BundleProduct bundleProduct = createNewBundleProduct(product, productFinishingMethod);
                    bundleProductsList.add(bundleProduct);
                }
            }
        }
        else
        {
            // With a customer, that customer's list is returned.
            bundleProductsList = pdProduct.getBundleProductsCollectionForCustomer(customerID, shortDesc, distinct);
        }

        return bundleProductsList;
    }

    /**
     * Builds one bundle product from a product row and one finishing method.
     */
    private BundleProduct createNewBundleProduct(BundleProduct product, ProductFinishingMethod productFinishingMethod) {
        BundleProduct bundleProduct = new BundleProduct(product.getID());
        bundleProduct.setPack(product.isPack());
        bundleProduct.setCode(product.getCode());
        // The description is taken in the session language.
        bundleProduct.addDescription(product.getDescription(getSession().getCurrentLanguage()));
        bundleProduct.setShortDescription(product.getShortDescription());
        // Only the first size of the product row is copied; a row without sizes throws.
        bundleProduct.addProductSize((ProductSize) product.getAllProductSizes().get(0));
        bundleProduct.addProductFinishingMethod(productFinishingMethod);
        return bundleProduct;
    }

    /**
     * Process 140 creates residential inscans.
     */
    private void processCreateResidentialInscan(PlantProcess plantprocess) throws SQLException, ServerArchipelException
    {
        pdResidentialItemScan.processCreateResidentialInscan( plantprocess );
    }

    /**
     * Process 139 fills delivery averages.
     */
    private void processFillDeliveryAverage(PlantProcess plantprocess) throws SQLException, ServerArchipelException
    {
        pdDeliveryAverage.processFillDeliveryAverage (plantprocess);
    }

    /**
     * Stores predefined reports from a flat array in groups of five: dialog code, report file name
     * and three descriptions. An existing report with the same dialog and file name is updated,
     * otherwise a new one is created.
     */
    public void storeFixedInfo(String[] fixedInfo, long systemUserID, Timestamp currentTime)
            throws ServerArchipelException
    {
        // One predefinition object is reused for every group; its ID is reset each time.
        long dialogID = -1L;
        long predefinedReportID = -1L;
        ArrayList<PredefinedReport> list = null;
        PredefinedReport predefs = new PredefinedReport();
        predefs.setDialogs(new Dialogs(-1L));
        predefs.setSystemUserID(systemUserID);
        predefs.setTimestamp(currentTime);
        SelectionCriteria sc = new SelectionCriteria();

        // A trailing partial group is ignored: 12 entries give 2 groups.
        for (int i = 0; i < fixedInfo.length/5; i++)
        {
            // Positions 1 to 4 of a group are the file name and the three descriptions.
            predefs.setRptFileName(fixedInfo[i * 5 + 1]);
            predefs.setNlDescription(fixedInfo[i * 5 + 2]);
            predefs.setEnDescription(fixedInfo[i * 5 + 3]);
            predefs.setGeDescription(fixedInfo[i * 5 + 4]);
            try
            {
                // The dialog ID is found by code in column CODE of DIALOGS.
                dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", fixedInfo[i * 5 + 0]);

            } catch (Exception ex)
            {
                // An unknown dialog is logged and its group skipped.
                String msg = "Predefined report " + fixedInfo[i * 5 + 1] + " not inserted because dialog " + fixedInfo[i * 5 + 0] + " not found.";
                ExceptionHandlerServer.addToLogOnly(msg, 2);
                continue;
            }

            predefs.getDialogs().setID(dialogID);
            // The ID is reset so a previous group's ID cannot lead to a wrong update.
            predefs.setID(-1L);
            try
            {
                // The same criteria object is cleared and filled for each group.
                sc.resetConditions();
                sc.addCondition("dialogs", 1, Long.valueOf(dialogID), 9);
                sc.addCondition("rptFileName", 1, fixedInfo[i * 5 + 1], 9);
                list = pdPredefinedReport.getCollection(sc);
                // Only exactly one match is updated; none or several lead to a create.
                if (list.size() == 1)
                {
                    predefinedReportID = list.get(0).getID();
                    predefs.setID(predefinedReportID);
                }
            } catch (NoDataFoundException ex)
            {
            }

            // A positive ID means an existing report was found.
            if (predefs.getID() > 0)
            {
                pdPredefinedReport.storeInfo(predefs);
            } else
            {
                pdPredefinedReport.createInfo(predefs);
            }
        }
    }

    /**
     * Collects the dialog codes from every module of every licensed plant, builds a quoted,
     * comma-separated list without duplicates and passes it to the update of dialogs without
     * licence, then deletes from flag options.
     */
    public void setInactiveDialogs(LicInfo licInfo) throws Exception
    {
        ArrayList<Dialogs> dlgs = new ArrayList<Dialogs>();
        // Dialogs are gathered from all plants and modules, duplicates included.
        for (int i = 0; i < licInfo.getPlants().size(); i++)
        {
            PlantInfo plantInfo = (PlantInfo) licInfo.getPlants().get(i);
            for (int j = 0; j < plantInfo.getModuleList().size(); j++)
            {
                Module module = plantInfo.getModule(j);
                dlgs.addAll(module.getDialogList());
            }
        }
        // Without any dialog nothing is updated or deleted.
        if (dlgs.size() <= 0)
        {
            return;
        }
        boolean isDeliveryNote = false;
        StringBuilder strCodes = new StringBuilder();
        // The first code starts the list.
        ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{"'" + dlgs.get(0).getCode() + "'"});
        for (int i = 1; i < dlgs.size(); i++)
        {
            String dlgCode = dlgs.get(i).getCode();
            boolean found = false;
            // A code already seen earlier in the list is skipped.
            for (int j = 0; j < i; j++)
            {
                if (dlgCode.equals(dlgs.get(j).getCode()))
                {
                    found = true;
                    break;
                }
            }
            if (found == false)
            {
                ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{",'" + dlgCode + "'"});
                // isDeliveryNote is set once a newly added code equals "DeliveryNote".
                if (isDeliveryNote == false)
                {
                    isDeliveryNote = dlgCode.equals("DeliveryNote");
                }
            }
        }
        // Example: codes A, B, A give the list 'A','B'.
        pdApplicationServer.updateWithInactiveDialogsThatDoNotHaveLicense(isDeliveryNote, strCodes);
        // Runs after the update.
        pdApplicationServer.deleteFromFlagOptions();
    }

    /**
     * Returns the workstation for a station number with its plant info loaded; any failure raises
     * InvalidWebServiceWorkstationException.
     */
    public Workstation getWorkstationForLoginWebMobileUser(String stationNo)
    {
        Workstation ws = null;
        try
        {
            ws = (Workstation) pdWorkstation.getWorkstation(stationNo, false, true);
            // The plant of the workstation's business unit is loaded.
            pdPlant.loadInfo(ws.getBusinessUnit().getPlant());

        } catch ( Exception e)
        {
            // Every exception, including an unknown station, is logged and turned into the same
            // exception.
            ExceptionHandlerServer.addToLog("Unable to retrieve workstation code: " + stationNo);
            throw new InvalidWebServiceWorkstationException();
        }
        return ws;
    }

    /**
     * Returns the database consistency check rows, or null after logging an error.
     */
    public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck()
    {
        try
        {
            return pdApplicationServer.getDBConsistencyCheck();
        } catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.handleWithLogOnly( e, "" );
            return null;
        }
    }

    /**
     * Loads the active plant processes for this server, by cluster ID under the new scheduling
     * mechanism or by host name and port otherwise, and drops the fax processes of plants without
     * the FAXMODULE module.
     */
    public ArrayList<PlantProcess> getAllServerProcesses(boolean newSchedMechanism, long appServerClusterId, String hostName, int portNumber)  throws ServerArchipelException {
        ArrayList<PlantProcess> al = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // New mechanism: selected by application server cluster.
            if (newSchedMechanism) {
                sc.addCondition("APPSERVERCLUSTER_ID", 1, Long.valueOf(appServerClusterId), 9);
            } else {
                sc.addCondition("appServerName", 1, hostName, 9);
                sc.addCondition("appServerPort", 1, Integer.valueOf(portNumber), 9);
            }
            // Only active plant processes are loaded.
            sc.addCondition("active", 1, Boolean.valueOf(true), 9);
            al = pdPlantProcess.getCollection(sc);
            // The list is filtered in place through the iterator.
            for (Iterator<PlantProcess> it = al.iterator(); it.hasNext();) {
                PlantProcess pp = it.next();
                // processes 26, 27 and 28 are dropped when the plant has no fax module licence
                if ((pp.getPlant()!=null)&&((pp.getProcess().getID()==28L)||(pp.getProcess().getID()==26L)||
                        (pp.getProcess().getID()==27L)))
                {
                    boolean hasFaxLicense = false;
                    try {
                        // A failing module check counts as no fax licence.
                        hasFaxLicense= AppServer.getInstance().hasModule(pp.getPlant().getCode(), "FAXMODULE");
                    }catch (Exception ex) {
                        hasFaxLicense= false;
                    }
                    // Processes 26, 27 and 28 are removed for plants without the fax module.
                    if (!hasFaxLicense) {
                        it.remove();
                    }
                }
            }
        } catch( Exception ex )
        {
            // Errors go to the handler with a localised message; the list may be null or partly
            // filtered.
            ExceptionHandlerServer.handle( ex, ABSResourceBundle.getBundle("ServerMessages_Res").getString("msgFail_to_load") );
        }
        return al;
    }

    /**
     * Loads the registered server for host and port and sets its name in upper case, port and key
     * on it; a ServerArchipelException is logged and null returned.
     */
    public ApplicationServer refreshAppicationServerInfo(String hostName, int serverPort, String serverKey)
    {
        ApplicationServer myAppServer = null;
        try
        {
            myAppServer = pdApplicationServer.getRegisteredServer(hostName.toUpperCase().toUpperCase(), serverPort);
            // The name is stored in upper case, as used for the lookup.
            myAppServer.setServerName(hostName.toUpperCase());
            myAppServer.setServerPort(serverPort);
            myAppServer.setServerKey(serverKey);

        } catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.handleWithLogOnly( e, "" );
        }
        return myAppServer;
    }

    /**
     * Returns the first dialog whose code equals the given one, or null.
     */
    public Dialogs findDialogByCode(ArrayList<Dialogs> allDlgs, String code)
    {
        for (int i = 0; i < allDlgs.size(); i++)
        {
            Dialogs dlg = allDlgs.get(i);
            if (dlg.getCode().equals(code))
            {
                return dlg;
            }
        }
        return null;
    }

    /**
     * Returns the SQL scripts folder, or the create-database folder when forCreateDatabase is
     * true; a folder that does not exist is reported through the handler.
     */
    public File getDirectoryName(boolean forCreateDatabase) throws ServerArchipelException
    {
        // The empty path is the starting value.
        File dir = new File("");
        try
        {
            String dirName = ABSFolders.getInstance().getSQLScriptsFolder();
            if (forCreateDatabase)
            {
                dirName = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();
            }
            dir = new File(dirName);
            // A path that is not a directory throws inside the try and is passed to the handler.
            if (dir.isDirectory() == false)
            {
                throw new ServerArchipelException("Directory " + dirName + " not found.", "");
            }
        } catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex, " ");
        }
        return dir;
    }

    /**
     * Returns the path of the last file in the listing whose name starts with the template,
     * ignoring case, and ends in ".sql"; with no match the handler is called.
     */
    public String getFileName(File dir, String templateFileName) throws ServerArchipelException
    {
        String fileName = null;
        final String template = templateFileName;
        try
        {
            FilenameFilter ff =
                    new FilenameFilter()
                    {

                        @Override
                        public boolean accept(File dir, String name)
                        {
                            // Example: template "Create" matches "create_01.SQL" but not
                            // "mycreate.sql".
                            return name.toLowerCase().startsWith(template.toLowerCase())
                                    && name.toLowerCase().endsWith(".sql");
                        }
                    };
            String[] files = dir.list(ff);
            if (files == null || files.length <= 0)
            {
                throw new ServerArchipelException("No file starting with " + templateFileName + " found.", "");
            }

            // The folder, the separator and the last name in the array are joined.
            fileName = dir + String.valueOf(File.separatorChar) + files[files.length - 1];
        } catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex, " ");
        }
        return fileName;
    }

    /**
     * Writes a command file that spools a log and runs the system settings script, then runs it
     * with the database command-line client from the database home's bin folder; any failure is
     * reported through a dialog-less handler.
     */
    public void updateSystemSettingsForNewPlants(String dirCreateDatabase, String fileSystemSettings)
    {
        File f = null;
        OutputStreamWriter fileOutput = null;
        try
        {
            // Eleven fixed script lines, written in order.
            String line[] = new String[11];
            int i = 0;
            String logName = dirCreateDatabase + File.separatorChar + "insertnewplantsfromlicense.log";
            // The script stops at the first SQL error with that error code.
            line[i++] = "whenever sqlerror exit sql.sqlcode\r\n";
            line[i++] = "set echo on\r\n";
            line[i++] = "set define off\r\n";
            // Output goes to insertnewplantsfromlicense.log in the given folder.
            line[i++] = "spool \"" + logName + "\"\r\n";
            line[i++] = "clear sql;\r\n";
            // The system settings file runs between define off and define on.
            line[i++] = "@\"" + fileSystemSettings + "\"\r\n";
            line[i++] = "clear sql;\r\n";
            line[i++] = "set define on\r\n";
            line[i++] = "set echo off\r\n";
            line[i++] = "spool off\r\n";
            line[i++] = "exit\r\n";
            String commandFileName = "command.file";
            // Any old command file is deleted and a new empty one created.
            f = new File(dirCreateDatabase + File.separator + commandFileName);
            f.delete();
            f.createNewFile();
            // The lines are written through FileEncodingWriter.
            fileOutput = new FileEncodingWriter(f);
            for (i = 0; i < line.length; i++)
            {
                fileOutput.write(line[i]);
            }
            fileOutput.flush();
            fileOutput.close();

            // Connection URL and user come from ServerMgr.
            String dbUrl = ServerMgr.getInstance().getDBConnectionURL();
            String selectedUserName = ServerMgr.getInstance().getDBUser();
            String selectedUserPassword = ServerMgr.getInstance().getDBPassword();

            // The command is built from the database home, credentials, URL and command file path.
            String command = ServerMgr.getInstance().getDatabaseHomeDir() + File.separator + "bin" + File.separator + "sqlplus "
                    + selectedUserName + "/" + selectedUserPassword
                    + "@" + dbUrl
                    + " \"@" + dirCreateDatabase + File.separator + commandFileName + "\"";
            // Output and errors go to the server error log.
            ABSUtil.executeCommand(ExceptionHandlerServer.getErrorLog(), command);
        } catch (Exception ex)
        {
            ExceptionHandlerServer.handleWithDialog((Dialog) null, ex, "Failed to run System Settings script on new plants!");
        } finally
        {
            try
            {
                if (fileOutput != null)
                {
                    fileOutput.close();
                    fileOutput = null;
                }
                f = null;
            } catch (IOException ex)
            {
            }
        }
    }


    //  used to log no pack determined delivery
    public void logNoPackdeterminedelivery(Session session, String logSource, StackTraceElement threadElement, UniqueItem uniqueItem) {
        // Writes an ABSLOG entry with log type 8 and priority 2 for a delivery without a
        // determined pack, recording server, client, user, item ID and one stack frame.
        String result = null;
        String serverName = AppServer.getInstance().getApplicationServerName();
        int serverPort = AppServer.getInstance().getApplicationServerPort();
        // Defaults for a missing session: empty IP, port 0 and empty business unit code.
        List usrPortContext = new ArrayList(
            Arrays.asList("", 0, "")
        );

        // With a session, its IP, client port and current business unit code are used; that
        // business unit must exist.
        if (session != null) {
            usrPortContext = new ArrayList(
                Arrays.asList(
                    session.getIPAddress(),
                    session.getPortClient(),
                    session.getCurrentBusinessUnit().getCode()
                )
            );
        }
        String userPortContextFmt = "[ %s : %d ] / [ %s ]";
        // Example: server "SRV" on port 8080 without session gives "[ APPCONTEXT= SRV : 8080 ] / [
        // : 0 ] / [  ]".
        result = String.format("[ APPCONTEXT= %s : %d ] / %s", serverName, serverPort, String.format(userPortContextFmt, usrPortContext.toArray()))
                + "\n";

        String userSessionIdentifFmt = "%1$d / %2$d / %3$s";
        // Without session this reads "0 / 0 / null".
        String userSessionIdentif = String.format(userSessionIdentifFmt, 0L, 0L, null);
        if (session != null) {

            // Missing workstation or user gives -1.
            long workstationID = session.getWorkstation() != null ? session.getWorkstation().getID() : - 1;
            long systemUserID = session.getSysUserProfile() != null ? session.getSysUserProfile().getID() : - 1;
            userSessionIdentif = String.format(userSessionIdentifFmt, workstationID, systemUserID, session.getSessionUUID());
        }

        result += String.format("[ USERCONTEXT= %s ]", userSessionIdentif) + "\n";
        // A missing item gives -1.
        result += String.format("[ PARAMLST= %s ]", String.format("%d", (uniqueItem != null ? uniqueItem.getID() : - 1))) + "\n";
        // The single stack frame passed in is written with its text form.
        result += String.format("[ STACKTRACE= %s ]", threadElement.toString()) + "\n";

        AbsLog absLog = new AbsLog();
        absLog.setLogType(8);
        absLog.setLogSource(logSource);
        absLog.setPriority(2);
        // The plant is set only when the session's business unit has a plant with a positive ID.
        if (session != null
            && session.getCurrentBusinessUnit() != null
            && session.getCurrentBusinessUnit().getPlant() != null
            && session.getCurrentBusinessUnit().getPlant().getID() > 0) {

            absLog.setPlant(session.getCurrentBusinessUnit().getPlant());
        }
        absLog.setMessage(result);
        // A failed write is only logged.
        try {
            genericCreate(absLog);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Unable to LOG record into ABSLOG for logNoPackdeterminedelivery()");
        }
    }

    /**
     * Stores the preferences with a value for the current user, updating those with an ID and
     * creating the others, and updates the user language when a code is given.
     */
    public void saveSettingsPreferencesForUser(SystemUserSettingsDTO susDTO) throws ServerArchipelException {
        for (SystemUserPreference sup :susDTO.getSystemUserPreferences().values()) {
            // Preferences with a null value are not stored.
            if (sup.getValue() != null) {
                sup.setSystemUserID(getSession().getSysUserProfile().getID());
                // A positive ID means an existing preference.
                if (sup.getID() > 0) {
                    pdSystemUserPreference.storeInfo(sup);
                } else {
                    pdSystemUserPreference.create(sup);
                }
            }
        }

        // A null language code leaves the language unchanged.
        if (susDTO.getLanguageCode() != null) {
            pdSysUserProfile.updateLanguageFromSystemUser(susDTO.getLanguageCode());
        }
    }

    /**
     * Reads the current user's preferences by ID and the language by user name.
     */
    public SystemUserSettingsDTO getSettingsPreferencesForUser() throws ServerArchipelException {
        SystemUserSettingsDTO susDTO = new SystemUserSettingsDTO();
        susDTO.setSystemUserPreferences(pdSystemUserPreference.getSystemUserPreferences(getSession().getSysUserProfile().getID()));
        susDTO.setLanguageCode(pdSysUserProfile.getLanguageFromSystemUser(getSession().getSysUserProfile().getName()).getCode());
        return susDTO;
    }

    /**
     * Stores the grid setting for the current user and component, updating an existing one or
     * creating a new one; errors go to the handler.
     */
    public void saveSystemUserWebGridSettings(SystemUserWebGridSettings systemUserGridSettings) throws ServerArchipelException {
        try {
            long systemUserID = getSession().getSysUserProfile().getID();
            // The component of the setting is used as the page key.
            SystemUserWebGridSettings existingSystemUserGridSettings = pdSystemUserWebGridSettings.findGridSettingsBySystemUserAndPage(systemUserID, systemUserGridSettings.getComponent());
            if (existingSystemUserGridSettings != null) {
                existingSystemUserGridSettings.setValue(systemUserGridSettings.getValue());
                pdSystemUserWebGridSettings.store(existingSystemUserGridSettings);
            } else {
                // A new setting gets the current user ID.
                systemUserGridSettings.setSystemUserID(systemUserID);
                pdSystemUserWebGridSettings.create(systemUserGridSettings);
            }
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }
    }

  /**
   * Stores a licence file as a new row and returns its ID; when the file name has format 0 a
   * timestamp is inserted before the extension, and an activation event is added when requested.
   */
  public long storeFileLicenseIntoDatabase(byte[] license, String licenseFilename, String remark, boolean storeLicenseInfoEventIfNeeded) throws ServerArchipelException {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        LicenseInfo licenseInfo = new LicenseInfo();
        // Example: "License.lic" becomes "License" plus a 12-digit yyyyMMddHHmm timestamp plus
        // ".lic".
        if (LicenseUtils.getLicenseFileNameFormat(licenseFilename) == 0) {
            String timestamp = new SimpleDateFormat("yyyyMMddHHmm").format(now);
            // For format 0 the name must contain a dot; without one substring throws.
            int position = licenseFilename.lastIndexOf('.');
            licenseFilename = licenseFilename.substring(0, position) + timestamp + licenseFilename.substring(position);
        }

        // Licence bytes, name, creation time and remark are stored.
        licenseInfo.setLicense(license);
        licenseInfo.setLicenseFilename(licenseFilename);
        licenseInfo.setCreationTimestamp(now);
        licenseInfo.setRemark(remark);
        pdLicenseInfo.create(licenseInfo);

        // The event is stored only when requested.
        if (storeLicenseInfoEventIfNeeded) {
            storeLicenseInfoEventIfNeeded(licenseInfo);
        }
        return licenseInfo.getID();
    }

    /**
     * Adds an activation event for this server unless the licence is already its latest, and
     * returns the sequence number found before the increment.
     */
    public long storeLicenseInfoEventIfNeeded(LicenseInfo licenseInfo) throws ServerArchipelException {
        ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());
        // An unregistered server gives ID -1 and an event with a null server.
        long applicationServerID = applicationServer != null ? applicationServer.getID() : - 1;
        // Current sequence number for this licence and server.
        long sequenceNumber = pdLicenseInfoEvent.getSequenceNumberForLicenseInfoAndApplicationServer(licenseInfo.getID(), applicationServerID);
        // Nothing is added when this licence is already the server's latest one.
        if (pdLicenseInfoEvent.getLatestLicenseInfoID(applicationServerID) != licenseInfo.getID()) {
            ExceptionHandlerServer.addToLog("adding license " + licenseInfo.getLicenseFilename() + " to database with sequence number " + (sequenceNumber + 1) + " for application server " + applicationServerID, true);

            Timestamp now = new Timestamp(System.currentTimeMillis());
            LicenseInfoEvent licenseInfoEvent = new LicenseInfoEvent();
            licenseInfoEvent.setLicenseInfo(licenseInfo);
            licenseInfoEvent.setApplicationServer(applicationServer);
            // Example: sequence 4 found gives an event with 5, and 4 is returned.
            licenseInfoEvent.setSequenceNumber(sequenceNumber + 1);
            licenseInfoEvent.setActivationTimestamp(now);
            pdLicenseInfoEvent.create(licenseInfoEvent);
        }
        // The value before the increment is returned.
        return sequenceNumber;
    }

    /**
     * Finds the latest licence activated on other servers than this one.
     */
    public LicenseInfo getLatestLicenseOnOtherApplicationServers() throws ServerArchipelException {
        DTOLicenseInfoEvent latestLicInfoKey = ServerMgr.getInstance().getLatestLicInfoKey();
        ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());

        // Uses the licence ID and sequence number from ServerMgr and this server's ID.
        return pdLicenseInfo.getLatestLicenseOnOtherApplicationServers(latestLicInfoKey.getLicenseInfoID(), latestLicInfoKey.getSequenceNumber(), applicationServer.getID());
    }

    /**
     * Checks a new licence file name and contents, rejects a duplicate of the latest licence and
     * one not covering all active server hardware keys, stores it without an event and compares it
     * with the latest licence; errors go to the handler.
     */
    public void uploadNewLicense(LicenseInfo licenseInfo) throws ServerArchipelException {
        try {
            // Check if the license filename has the correct format first
            checkLicenseFileName(licenseInfo);

            //Check if license file is valid
            String dialogs = ServerMgr.getInstance().getDialogs();
            // The bytes may be replaced below if the parser rebuilt the licence.
            byte[] licenseContent = licenseInfo.getLicense();
            // The licence bytes are decoded first.
            String license = LicenseUtils.decodeLicense(licenseContent, ExceptionHandlerServer.getErrorLog());
            StringBuilder licenseToRemake = new StringBuilder();
            // The parser may fill licenseToRemake with a rebuilt licence text.
            LicInfo licInfo = ServerMgr.parseLicenseData(licenseInfo.getLicenseFilename(), license, dialogs, 1, licenseToRemake);
            // The environment check runs only when enabled.
            if (ServerMgr.getInstance().isEnvironmentCheck()) {
                ServerMgr.getInstance().checkEnvironment(licInfo);
            }
            // The licence environment check always runs.
            ServerMgr.getInstance().checkLicenseEnvironment(licenseInfo.getLicenseFilename(), licInfo);

            LicInfo latestLicInfo = ServerMgr.getInstance().getLatestLicInfo();
            if (licInfo != null) {
                // A licence equal to the latest one apart from version is rejected.
                if (licInfo.equalsIgnoreVersion(latestLicInfo)) {
                    throw new DuplicateLicenseException(licenseInfo.getLicenseFilename());
                }
                // Every active server hardware key must be in the licence.
                checkIfAppServerIsMissing(licInfo);
            }

            // A rebuilt licence is encoded again and stored in place of the upload.
            if (licenseToRemake.length() > 0) {
                license = licenseToRemake.toString();
                licenseContent = LicenseUtils.encodeLicense(license, ExceptionHandlerServer.getErrorLog());
            }

            String licenseFileName = licenseInfo.getLicenseFilename();
            ExceptionHandlerServer.addToLog("storing license " + licenseFileName + " from file to database", true);
            // Stored without an activation event; activateLicense adds that.
            long licenseInfoID = storeFileLicenseIntoDatabase(licenseContent, licenseFileName, licenseInfo.getRemark(), false);
            licenseInfo.setID(licenseInfoID);

            // Compares the latest licence with the new one.
            Main.getBean(LicenseComparator.class).compareLicenses(getLatestLicense(), licenseInfo);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Accepts only file name format 2; any other format throws InvalidLicenseException with the
     * expected pattern.
     */
    private void checkLicenseFileName(LicenseInfo licenseInfo) throws InvalidLicenseException {
        int licenseFormat = LicenseUtils.getLicenseFileNameFormat(licenseInfo.getLicenseFilename());
        if (licenseFormat != 2) {
            throw new InvalidLicenseException("License filename should have format License_<EnvironmentStage>_<EnvironmentName>_<YYYYMMDDhhmm>.<CustomerCode>!");
        }
    }

    private void checkIfAppServerIsMissing(LicInfo licInfo) throws ServerArchipelException {
        List<String> activeHardwareKeys = pdApplicationServer.getActiveApplicationServers();
        // The returned list is changed in place; keys in the licence are removed.
        activeHardwareKeys.removeAll(licInfo.getHardwareKeys());
        // Example: active K1, K2, K3 with licence K1, K3 throws with "K2".
        if (!activeHardwareKeys.isEmpty()) {
            throw new ApplicationServerMissingFromLicense(String.join(", ", activeHardwareKeys));
        }
    }

    /**
     * Checks the licence, registers it in ServerMgr with the next sequence number and stores its
     * activation event; unlike uploadNewLicense there is no duplicate check.
     */
    public void activateLicense(LicenseInfo licenseInfo) throws ServerArchipelException {
        try {
            // Check if the license filename has the correct format first
            checkLicenseFileName(licenseInfo);

            //Check if license file is valid
            String dialogs = ServerMgr.getInstance().getDialogs();
            String license = LicenseUtils.decodeLicense(licenseInfo.getLicense(), ExceptionHandlerServer.getErrorLog());
            // Parsed without a rebuild buffer.
            LicInfo licInfo = ServerMgr.parseLicenseData(licenseInfo.getLicenseFilename(), license, dialogs, 1);

            if (licInfo != null) {
                checkIfAppServerIsMissing(licInfo);
            }

            // The environment check runs after the hardware key check.
            ServerMgr.getInstance().checkLicenseEnvironment(licenseInfo.getLicenseFilename(), licInfo);

            ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());
            long applicationServerID = applicationServer != null ? applicationServer.getID() : - 1;

            long licenseInfoID = licenseInfo.getID();
            // Sequence number is the stored one plus one.
            long sequenceNumber = pdLicenseInfoEvent.getSequenceNumberForLicenseInfoAndApplicationServer(licenseInfo.getID(), applicationServerID) + 1;

            // ServerMgr gets the licence ID and the new sequence number.
            ServerMgr.getInstance().addLicense(new DTOLicenseInfoEvent(licenseInfoID, sequenceNumber), licInfo);

            // The event is stored with the same incremented number.
            storeLicenseInfoEventIfNeeded(licenseInfo);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Returns false for an invalid file name or a licence that cannot be parsed; a
     * ServerArchipelException is logged and rethrown.
     */
    public boolean validateLicense(byte[] licenseContent, String licenseFilename) throws ServerArchipelException {
        // The file name is checked before decoding.
        if (!LicenseUtils.validate(licenseFilename)) {
            return false;
        }

        try {
            // Decoding and parsing must both succeed for true.
            String license = LicenseUtils.decodeLicense(licenseContent, ExceptionHandlerServer.getErrorLog());
            String dialogs = ServerMgr.getInstance().getDialogs();
            StringBuilder licenseToRemake = new StringBuilder();
            ServerMgr.parseLicenseData(licenseFilename, license, dialogs, 1, licenseToRemake);
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "The license does not have the correct format!");
            // Other exceptions only lead to false.
            if(e instanceof ServerArchipelException) throw ((ServerArchipelException)e);           
        }
        return false;
    }

    /**
     * Maps module code to value for the plant in the latest licence; a plant not in the licence
     * throws NoSuchElementException.
     */
    public HashMap<String, String> getModulesPerPlant(Plant plant) throws ServerArchipelException {
        HashMap<String, String> modulesPerPlant = new HashMap<>();
        LicInfo licInfo = ServerMgr.getInstance().getLatestLicInfo();
        // The plant is found by code.
        PlantInfo plantInfo = licInfo.getPlants().stream().filter(item -> item.getCode().equals(plant.getCode())).findFirst().get();
        // A repeated module code keeps the last value.
        plantInfo.getModuleList().forEach(m -> modulesPerPlant.put(m.getCode(), m.getValue()));
        return modulesPerPlant;
    }

    /**
     * Delegates to the licence data access.
     */
    public LicenseInfo getLatestLicense() throws ServerArchipelException {
        return pdLicenseInfo.getLatestLicense();
    }

    /**
     * Compares two licences and returns the adjustments.
     */
    public List<LicenseInfoAdjustment> getLicenseAdjustments(LicenseInfo currentLicenseInfo, LicenseInfo newLicenseInfo) throws ServerArchipelException {
        return Main.getBean(LicenseComparator.class).compareLicenses(currentLicenseInfo, newLicenseInfo);
    }

    /**
     * Stores a new hardware key for this application server.
     */
    public void updateCurrentApplicationServerHardwareKey(String hardwareKey) throws ServerArchipelException {
        ApplicationServer applicationServer = pdApplicationServer.getRegisteredServer(
            AppServer.getInstance().getApplicationServerName(),
            AppServer.getInstance().getApplicationServerPort()
        );
        // The server is found by name and port.
        pdApplicationServer.updateApplicationServerHardwareKey(applicationServer.getID(), hardwareKey);
    }

    // returns false when the dialog is unknown or a ServerArchipelException occurred while processing
    public boolean logDialogUse(long currentSysUserID, boolean register, String formName, long plantID, long workstationID) throws ServerArchipelException {
        try {
            // The dialog is found by its form name.
            Dialogs currentDialog = pdDialogs.getDialogForCode(formName);
            if (currentDialog == null) {
                ExceptionHandlerServer.addToLogOnly("Cannot find dialog with name " + formName);
                return false;
            }

            // Log entry for plant, workstation, dialog and user.
            DialogUseLog dialogUseLog = new DialogUseLog(new Plant(plantID), new Workstation(workstationID), currentDialog);
            dialogUseLog.setSystemUserID(currentSysUserID);
            // register opens a new use; otherwise the matching open use is closed.
            if (register) {
                openDialogUse(dialogUseLog);
            } else {
                // Closing needs an entry in the AppServer dialog-use map.
                if (AppServer.getInstance().getDialogUse().containsKey(dialogUseLog.toDialogUseLogKey())) {
                    closeDialogUse(dialogUseLog);
                } else {
                    ExceptionHandlerServer.addToLogOnly("An attempt was made to unregister dialog " + dialogUseLog + " without it previously being registered");
                }
            }
            return true;
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + ex);
            return false;
        }
    }

    /**
     * Creates a dialog-use row with the current time and adds its ID and open time to the list of
     * open uses for its key in the AppServer map; errors are logged and the map stays unchanged.
     */
    public void openDialogUse(DialogUseLog dialogUseLog) {
        try {
            // Plant, workstation, dialog and user together identify the open uses.
            DialogUseLogKey dialogUseLogKey = dialogUseLog.toDialogUseLogKey();
            LinkedList<DialogUseLogValue> dialogUseLogValueList = null;

            // reuse the list of already opened instances of this dialog, if any
            if (AppServer.getInstance().getDialogUse().containsKey(dialogUseLogKey)) {
                // Open uses of the same key share one list.
                dialogUseLogValueList = (LinkedList<DialogUseLogValue>) AppServer.getInstance().getDialogUse().get(dialogUseLogKey);
            }
            // The first use of a key gets a new list.
            if (dialogUseLogValueList == null) {
                dialogUseLogValueList = new LinkedList<>();
            }

            // Open time and logged date use the same moment.
            Timestamp currentTimestamp = Timestamp.valueOf(LocalDateTime.now());

            dialogUseLog.setOpenTimestamp(currentTimestamp);
            dialogUseLog.setLoggedDate(new Date(currentTimestamp.getTime()));
            // The ID of the new row is kept with the open time.
            long dialogUseLogID = pdDialogUseLog.create(dialogUseLog);
            DialogUseLogValue dialogUseLogValue = new DialogUseLogValue(dialogUseLogID, currentTimestamp);
            dialogUseLogValueList.add(dialogUseLogValue);
            // The map is updated only after the row was created.
            AppServer.getInstance().getDialogUse().put(dialogUseLogKey, dialogUseLogValueList);
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly("An exception has occurred while trying to register the dialog use: " + ex);
        }
    }

    /**
     * Closes one open use of the dialog: the first opened today, otherwise the oldest, by setting
     * its close time and removing it from the open list; errors are logged.
     */
    public void closeDialogUse(DialogUseLog dialogUseLog) {
        try {
            DialogUseLogKey dialogUseLogKey = dialogUseLog.toDialogUseLogKey();
            LinkedList<DialogUseLogValue> dialogUseLogValueList = (LinkedList<DialogUseLogValue>) AppServer.getInstance().getDialogUse().get(dialogUseLogKey);
            // A missing or empty list is logged as closing without opening.
            if (dialogUseLogValueList == null || dialogUseLogValueList.isEmpty()) {
                ExceptionHandlerServer.addToLogOnly("An attempt was made to unregister dialog " + dialogUseLog + " without it previously being registered");
            } else {
                // Today's date decides which open use is closed.
                Timestamp currentTimestamp = Timestamp.valueOf(LocalDateTime.now());
                DialogUseLogValue dialogUseLogValue = null;
                // The list is searched in opening order.
                for (DialogUseLogValue currentDialogUseLogValue : dialogUseLogValueList) {
                    // Example: uses opened yesterday and today close today's; two from yesterday
                    // close the first.
                    if (ABSUtil.compareSQLDates(new java.util.Date(currentDialogUseLogValue.getOpenTimestamp().getTime()), new java.util.Date(currentTimestamp.getTime())) == 0) {
                        // the opened dialog with the same date as the current one is the right one
                        dialogUseLogValue = currentDialogUseLogValue;
                        break;
                    }
                }

                // Without a use opened today, the oldest one is closed.
                if (dialogUseLogValue == null) {
                    // no dialog opened on the current date
                    dialogUseLogValue = dialogUseLogValueList.get(0); // first value in list
                }

                // The row is loaded by the chosen ID before the close time is set.
                dialogUseLog.setID(dialogUseLogValue.getID());
                pdDialogUseLog.loadInfo(dialogUseLog);
                dialogUseLog.setCloseTimestamp(currentTimestamp);

                // The close time is stored in the row.
                pdDialogUseLog.store(dialogUseLog);
                // The closed use is removed from the open list.
                dialogUseLogValueList.remove(dialogUseLogValue);
                // The list is put back under its key.
                AppServer.getInstance().getDialogUse().put(dialogUseLogKey, dialogUseLogValueList);
            }
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLogOnly("An exception has occurred while trying to unregister the dialog use: " + ex);
        }
    }

}
