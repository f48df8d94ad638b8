package obvatia.bl.billing;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceCorrectionType;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDLedgerAccountsPerProduct;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Billing facade for the session: mostly hands calls to the persistence objects, turning long date
 * values into java.sql.Date on the way in. Transactional by default; methods marked doCommit
 * commit their writes.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {

	
	private transient IPDRouteControl pdRouteControl;
	private transient IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;
	private transient IPDStatus pdStatus;
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDInvoiceLine pdInvoiceLine;
	private transient IPDARTransaction pdARTransaction;
	private transient IPDRemitBatch pdRemitBatch;
	private transient IPDARTransactionType pdARTransactionType;
	private transient IPDCustomer pdCustomer;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDInvoiceJobSchedule pdInvoiceJobSchedule;
	private transient IPDBankInstitution pdBankInstitution;
	private transient IPDStop pdStop;
	private transient IPDRoute pdRoute;
	private transient IPDReasonCode pdReasonCode;
	private transient IPDLedgerAccountsPerProduct pdLedgerAccntsPerProduct;
	private transient IPDGenericInvoiceHeaderForExport pdGenericInvoiceHeaderForExport;
	private transient IPDInvoiceCorrectionType pdInvoiceCorrectionType;
	private transient IPDWorkOrder pdWorkOrder;

	public ArrayList getAllLedgerAccPerProdStock(long prodID, long stockID,
			long ledgerAccTypeID) throws ServerArchipelException {
		return pdLedgerAccntsPerProduct.getAllLedgerAccPerProdStock(prodID, stockID, ledgerAccTypeID);
	}

	public boolean existLedgerAccPerProdStock(long prodID, long stockID)
			throws ServerArchipelException {
		return pdLedgerAccntsPerProduct.existLedgerAccPerProdStock(prodID, stockID);
	}

	public ArrayList<String> getReasonGroupsForCombo() throws ServerArchipelException {
		return pdReasonCode.getReasonGroupsForCombo();
	}

	public ArrayList getStopsForVisits(SelectionCriteria sc,
			StandardDelivery sd, Customer cust, long stop_id)
			throws ServerArchipelException {
		return pdStop.getStopsForVisits(sc, sd, cust, stop_id);

	}
	public Stop getStopAndInfo(long stop_id)
			throws ServerArchipelException{
		// If the lookup returns null, the caller gets a Stop carrying only the ID. Otherwise the
		// first row replaces it.
		Stop stop = new Stop(stop_id);
		ArrayList data = pdStop.getStopsForVisits(null, null, null, stop_id);
		if (data != null){
			stop = (Stop)data.get(0);
		}
		return stop;
	}
	public boolean existLedgerAccPerProd(long ledAccTypeID, long stockID)
			throws ServerArchipelException {
		return pdLedgerAccntsPerProduct.existLedgerAccPerProd(ledAccTypeID, stockID);
	}

	public ArrayList getPendingDeliveries(SelectionCriteria sc, 
			long distributionPoint_id,
			long customer_id, 
			long deliveryPoint_ID, 
			long dateL, long customerNextVisitL)
			throws ServerArchipelException {

		ArrayList data = null;
		// There are always two slots. Slot 0 holds the stop number as a String, and slot 1 holds a
		// Route or a String. Both stay "" when nothing is found, and either becomes "<multiple>"
		// when more than one match exists.
		ArrayList stopRouteInfo = new ArrayList(2);
		stopRouteInfo.add("");
		stopRouteInfo.add("");
		// The result is always [pending delivery data, stop/route info] in that order.
		ArrayList result = new ArrayList(2);
		Date deliveryDate = ABSUtil.fromLongToDate(dateL);
		Date customerNextVisitDate = ABSUtil.fromLongToDate(customerNextVisitL);
		data = pdProductListPerCustomer.getPendingDeliveries(sc,
				distributionPoint_id, customer_id, deliveryDate, customerNextVisitDate);
		// determine stop information
		ArrayList stopInfo = getStopsForPendingDeliveries(ABSUtil.fromDateToLong(deliveryDate), customer_id, deliveryPoint_ID);
		if (stopInfo != null && stopInfo.size() > 0) {
			// set stop number
			if (stopInfo.size() == 1) {
				Stop s = (Stop) stopInfo.get(0);
				stopRouteInfo.set(0, String.valueOf(s.getStopNumber()));
			} else {
				stopRouteInfo.set(0, "<multiple>");
			}
		}
		// determine route information
		ArrayList routeInfo = getRoutesForPendingDeliveries(dateL, customer_id, deliveryPoint_ID);
		if (routeInfo != null && routeInfo.size() > 0) {
			if (routeInfo.size() == 1) {
				Route r = (Route) routeInfo.get(0);
				//set route
				stopRouteInfo.set(1, r);
			} else {
				// multiple routes
				stopRouteInfo.set(1, "<multiple>");
			}
		}
		result.add(data);
		result.add(stopRouteInfo);
		return result;
	}

	public BankInstitution getDefaultLaundryBankInstitution()
			throws ServerArchipelException {
		return pdBankInstitution.getDefaultLaundryBankInstitution();
	}

	public ArrayList getChildInvoicesForPrintInvoiceJob(long consInvoiceID)
			throws ServerArchipelException {
		return pdGenericInvoiceHeaderForExport.getChildInvoicesForPrintInvoiceJob(consInvoiceID);
	}
	public ArrayList getInvoicesForPrintInvoiceJob(String minInvoiceJobCode,
			String maxInvoiceJobCode, String minBUCode,
			String maxBUCode, long minDateL, long maxDateL)
			throws ServerArchipelException {
		Date minDate = ABSUtil.fromLongToDate(minDateL);
		Date maxDate = ABSUtil.fromLongToDate(maxDateL);
		// Results are limited to the current user's profile.
		return pdGenericInvoiceHeaderForExport.getInvoicesForPrintInvoiceJob(minInvoiceJobCode,maxInvoiceJobCode, minBUCode, maxBUCode, getSession().getSysUserProfile().getID(), minDate, maxDate);
	}
	public String exportConfigXML(CallbackObject pl, Plant plant, Employee employee, RouteControl routeControl) throws ServerArchipelException {
		RouteAssistantWebServices routeAssistantWebServices = Main.getBean(RouteAssistantWebServices.class);
		routeAssistantWebServices.initialize(plant);
		// The PDA version is only forced when a callback object is given. Otherwise the service
		// keeps its own setting.
		if (pl != null) {
			routeAssistantWebServices.setVersionPDA("13.00");
		}
		return routeAssistantWebServices.exportConfigZipXML(plant, employee, routeControl).toString();
	}
	
	public String exportAdjReasonsXML(CallbackObject pl, Language plantLanguage, Plant plant) throws ServerArchipelException {
		RouteAssistantWebServices routeAssistantWebServices = Main.getBean(RouteAssistantWebServices.class);
		routeAssistantWebServices.initialize(plant);
		routeAssistantWebServices.setVersionPDA("12.00");
		return routeAssistantWebServices.exportAdjReasonsZipXML(plantLanguage).toString();
	}

	public ArrayList exportRouteControlXML(CallbackObject pl, RouteControl routeControl, boolean createFileYN, Plant plant, Language currentLanguage) throws ServerArchipelException {
		// Same export with no log file.
		return exportRouteControlXML(pl,routeControl,createFileYN,plant,currentLanguage,null);
	}
	
    public ArrayList exportRouteControlXML(CallbackObject pl, RouteControl routeControl,
			boolean createFileYN, Plant plant,
			Language currentLanguage, RALogFile log) throws ServerArchipelException {
		ArrayList fileXML = new ArrayList();
		RouteAssistantWebServices routeAssistantWebServices = Main.getBean(RouteAssistantWebServices.class);
		routeAssistantWebServices.initialize(plant);

		// A driver without a mobile device gets the zipped export with PDA version 12.00. A device
		// whose version string sorts before "12.00" gets the plain XML export. All others get the
		// zipped export without a forced version.
		if (routeControl.getDriver().getMobileDevice() == null) {
			routeAssistantWebServices.setVersionPDA("12.00");
			fileXML = routeAssistantWebServices.exportRouteControlZipXML(pl, routeControl, createFileYN, plant, currentLanguage, log);
		} else if (routeControl.getDriver().getMobileDevice()
				.getRouteAssistantVersion().compareTo("12.00") < 0) {
			fileXML = routeAssistantWebServices.exportRouteControlXML(pl, routeControl, createFileYN, plant, currentLanguage);
		} else {
			fileXML = routeAssistantWebServices.exportRouteControlZipXML(pl, routeControl, createFileYN, plant, currentLanguage, log);
		}

		return fileXML;
	}

	public ArrayList getInvoiceJobSchedules(SelectionCriteria sc,
			long processingDate, boolean onlyScheduledJobs)
			throws ServerArchipelException {
		return pdInvoiceJobSchedule.getInvoiceJobSchedules(sc, ABSUtil.fromLongToDate(processingDate), onlyScheduledJobs);
	}

	public boolean existsARTransactionsForCustomer(long customerID)
			throws ServerArchipelException {
		return pdARTransaction.existsARTransactionsForCustomer(customerID);
	}

	public ArrayList getStopsForPendingDeliveries(long deliveryDate,
			long customer_ID, long deliveryPoint_ID)
			throws ServerArchipelException {
		return pdStop.getStopsForPendingDeliveries(ABSUtil.fromLongToDate(deliveryDate), customer_ID, deliveryPoint_ID);

	}

	public void updatePrintDate(ArrayList invoiceHeaders, boolean updateExternalRUN) throws ServerArchipelException {
		ArrayList allStops = null;
		pdInvoiceHeader.updatePrintDate(invoiceHeaders, updateExternalRUN);
	}

	public long getNoOfCreditedChildrenForConsolidatedInvoices(long parentInvoiceID) throws ServerArchipelException {
		try {
			return pdInvoiceHeader.getNoOfCreditedChildrenForConsolidatedInvoices(parentInvoiceID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		// Failures are only logged, and 0 is returned, which looks the same as having no credited
		// children.
		return 0;
	}
	public boolean checkNotFinalizedInvoices(long customerID, long fromBUID, long invoiceFrequencyID) throws ServerArchipelException{
		// Returns true only when no not-finalized invoices exist. A null list counts as none.
		boolean ret = true;
		ArrayList lst = pdInvoiceHeader.getNotFinalizedInvoices(customerID, fromBUID, invoiceFrequencyID);
		if(lst!=null){
			if (lst.size()>0){
				ret = false;
			}
		}
		return ret;
	}
	public boolean getNotFinalizedInvoicesPerActivity(long customerID, long fromBUID, long activityID) throws ServerArchipelException{
		return pdInvoiceHeader.getNotFinalizedInvoicesPerActivity(customerID, fromBUID, activityID);
	}
	
	public boolean existsInvoiceWithEndDateBiggerThanCutOffDate(long cutOffDate, long customerID, long invoiceFreqID, long buID) throws ServerArchipelException{
		return pdInvoiceHeader.existsInvoiceWithEndDateBiggerThanCutOffDate(ABSUtil.fromLongToDate(cutOffDate), customerID, invoiceFreqID, buID);
	}
	public boolean existsInvoicePerActivWithEndDateBiggerThanCutOffDate(long cutOffDate, long customerID, long activityID, long buID) throws ServerArchipelException{
		return pdInvoiceHeader.existsInvoicePerActivWithEndDateBiggerThanCutOffDate(ABSUtil.fromLongToDate(cutOffDate), customerID, activityID, buID);
	}
	@AbsTransactional(doCommit = true)
	public void updateRouteControlSortingStatus(ArrayList routes, int option) throws ServerArchipelException {
		pdRouteControl.updateRouteControlSortingStatus(routes, option);		
	}
	public PersistentObject getInvoiceCorrectionType(long id)throws ServerArchipelException{
		InvoiceCorrectionType ilt = new InvoiceCorrectionType(id);
		pdInvoiceCorrectionType.loadInfo(ilt);
		return ilt;
	}

	@AbsTransactional(doCommit = true)
	public void swapSequence(ArrayList invCorrectionTypes)throws ServerArchipelException{
		pdInvoiceCorrectionType.swapSequence(invCorrectionTypes);
	}

	public long getARAgingDueDate(long invoiceHeaderID) throws ServerArchipelException {
		// The due date is returned to the caller as a long.
		return ABSUtil.fromDateToLong(billingService.getARAgingDueDate(invoiceHeaderID));
	}

	public ArrayList calculateCancellationFee(long dateCancellation, long custID,
			long minDepartmentCode, long maxDepartmentCode,
			long minDistPoinCode, long maxDistPoinCode, String minProdCode,
			String maxProdCode, String minSizeCode, String maxSizeCode,
			String minFMCode, String maxFMCode) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		try {
			result = Main.getBean(CalculateCancellationFee.class).calculateCancellationFee(dateCancellation, custID, minDepartmentCode, maxDepartmentCode, minDistPoinCode, maxDistPoinCode, minProdCode, maxProdCode, minSizeCode, maxSizeCode, minFMCode, maxFMCode);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,"");
		}
		// On failure the error is logged and an empty list is returned.
		return result;
	}

	public ArrayList getPaymentForUnapply(long arTransactionID) throws ServerArchipelException {
		return pdARTransaction.getPaymentForUnapply(arTransactionID);
	}

	@AbsTransactional(doCommit = true)
	public void unapplySelectedPayment(long artransactionID, long paymentID, HashMap debitTransWithNeutralizingWriteOffs, long cashApplicationID) throws ServerArchipelException {
		pdARTransaction.unapplySelectedPayment(artransactionID, paymentID, debitTransWithNeutralizingWriteOffs, cashApplicationID);
	}

	public CostCenter getFirstCostCenterInvLineForInvHeader(
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		return pdInvoiceLine.getFirstCostCenterInvLineForInvHeader(invoiceHeader);
	}

	@AbsTransactional(doCommit = true)
	public void updateCostCenterInvLines(long invoiceHeaderID, long costCenterID) throws ServerArchipelException {
		pdInvoiceLine.updateCostCenterInvLines(invoiceHeaderID, costCenterID);
	}

	public ArrayList paramReportsPrintDirectInvoice(ArrayList invoices,
			boolean passNumbers, boolean useInvoiceCopies, boolean sampleInvoice) throws ServerArchipelException {
		return paramReportsPrintDirectInvoice(invoices, passNumbers, useInvoiceCopies, 0, sampleInvoice);
	}

	public ArrayList paramReportsPrintDirectInvoice(ArrayList invoices, boolean passNumbers, boolean useInvoiceCopies, int noOfCopies, boolean sampleInvoice) throws ServerArchipelException {
		ArrayList parameters = new ArrayList();
		Iterator it = invoices.iterator();
		InvoiceHeader invoiceHeader = null;
		HashMap custListAR = new HashMap();
		int invoiceCopies;
		ReportParam rp = null;
        long key;
        double amt00;
        double amt30;
        double amt60;
        double amt90;
		// The company name is read once, since it is the same for every invoice in the loop.
		String companyName = AppServer.getInstance().getCompanyShortName();
		while (it.hasNext()) {
			invoiceHeader = null;
			if (!passNumbers){
				invoiceHeader = (InvoiceHeader) it.next();
			} else {
				// In number mode the list holds Long invoice numbers, not headers. Null entries
				// are skipped and produce no report parameter.
				Long invNr = (Long)it.next(); 
				if (invNr != null) {
					invoiceHeader = new InvoiceHeader();
					invoiceHeader.setInvoiceNumber(invNr.longValue());
				}
			}
			if (invoiceHeader != null) {
				invoiceCopies = 0;
				// rp is built from the number passed in, before the header is reloaded below.
				rp = new ReportParam(invoiceHeader.getInvoiceNumber(), 0);
				
				if(sampleInvoice){
					// Sample invoices are looked up as documents with type 8 instead of as regular
					// invoice headers.
					invoiceHeader = pdInvoiceHeader.getDocumentHeaderByNumber(invoiceHeader.getInvoiceNumber(), 8);
				} else {
					invoiceHeader = pdInvoiceHeader.getInvoiceHeaderByNumber(invoiceHeader.getInvoiceNumber());
				}
				Customer cust = invoiceHeader.getCustomer();
				// The customer from the header is replaced by the print-specific customer info,
				// which is the one used for the print decision.
				cust = (Customer) pdInvoiceHeader.getCustomerInfoForPrint(invoiceHeader);
				//customer does not want to print invoice
				CustomerBillingInfo customerBillingInfo = cust.getCustomerBillingInfo();
				// A sample invoice always prints. Otherwise the invoice is skipped when the
				// billing info sets printInvoice to 0 or the customer's invoice copies are 0. A
				// missing billing info does not block printing.
				if ((sampleInvoice) || (!(customerBillingInfo != null && customerBillingInfo.getPrintInvoice() == 0) && cust.getInvoiceCopies() != 0)) {
					// Copies are 0 when useInvoiceCopies is false; otherwise an explicit
					// noOfCopies above 0 wins over the customer's setting. For example, noOfCopies
					// 0 and a customer setting of 3 gives 3.
					invoiceCopies = useInvoiceCopies ? noOfCopies > 0 ? noOfCopies : cust.getInvoiceCopies() : 0;
					//check for hue, swe, wmu&amm customers
					if (CustomerCode.HUE.getCode().equalsIgnoreCase(companyName) || 
							CustomerCode.SWE.getCode().equalsIgnoreCase(companyName) ||
							CustomerCode.WMU.getCode().equalsIgnoreCase(companyName) ||
							CustomerCode.AMM.getCode().equalsIgnoreCase(companyName)) {
						key = cust.getID();
						ArrayList amnts;
						// Amounts are cached per customer ID for this call, so several invoices of
						// one customer fetch them only once.
						if (!custListAR.containsKey(key)) {
							amnts = billingService.getFinancialAmounts(cust.getID());
							custListAR.put(key, amnts);
						} else {
							amnts = (ArrayList)custListAR.get(key);
						}
						// The list index maps to report fields like this: 0 goes to number7, 1 to
						// number3, 2 to number5, 3 to number6. Changing either side breaks the
						// report layout.
						amt00 = ((Double)amnts.get(0)).doubleValue();
						amt30 = ((Double)amnts.get(1)).doubleValue();
						amt60 = ((Double)amnts.get(2)).doubleValue();
						amt90 = ((Double)amnts.get(3)).doubleValue();
						rp.setNumber3Value(amt30);
						rp.setNumber5Value(amt60);
						rp.setNumber6Value(amt90);
						rp.setNumber7Value(amt00);
					}
					
					parameters.add(rp);
					// rp itself is copy zero, so only invoiceCopies - 1 more entries are added.
					// With 3 copies the list gets rp, then copies numbered 1 and 2. With 0 or 1
					// copies only rp is added.
					if (invoiceCopies > 1) {
						for (int k=1; k < invoiceCopies; k++) {
							ReportParam rpCopy = (ReportParam) rp.makeCopy();
							rpCopy.setCopyNumber(k);
							parameters.add(rpCopy);
						}
					}
				}
			}
		}
		return parameters;
	}
	
	public ArrayList getFinancialAmountsForInvoice(long invoiceNumber)
	throws ServerArchipelException {
		Customer cust = pdInvoiceHeader.getCustInfoForFinancialDetails(invoiceNumber);
		return billingService.getFinancialAmounts(cust);
	}

	public boolean checkInvoicesForPayByCustomer(long customerID) throws ServerArchipelException {
		return pdInvoiceHeader.checkInvoicesForPayByCustomer(customerID);
	}

	public ArrayList<String> getWorkOrdersAndPackNotesForCancelStop(long stop_id) throws ServerArchipelException {
		return pdWorkOrder.getWorkOrdersAndPackNotesForCancelStop(stop_id);
	}

	public ArrayList getARTransactionTypesForWriteOff(boolean credit) throws ServerArchipelException {
		return pdARTransactionType.getARTransactionTypesForWriteOff(credit);
	}

	public ArrayList getRoutesForPendingDeliveries(long deliveryDate,
			long customer_ID, long deliveryPoint_ID)
			throws ServerArchipelException {
		return pdRoute.getRoutesForPendingDeliveries(ABSUtil.fromLongToDate(deliveryDate), customer_ID, deliveryPoint_ID);
	}

	public ArrayList getInfoForComboBox(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdPlantInvoiceFrequency.getInfoForComboBox(sc);
	}

	public long getBillToCustomerID(long delToCustomerID)
			throws ServerArchipelException {
		try {
			return pdCustomer.getBillToCustomerID(delToCustomerID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		// -1 signals that the lookup failed. The exception is only logged.
		return -1;
	}

	public ArrayList getARTransSimpleCollection(SelectionCriteria sc) throws ServerArchipelException {
		return pdARTransaction.getARTransSimpleCollection(sc);
	}
	public Customer getCustomerFromInvoiceNumber(long invoiceNr)throws ServerArchipelException {
		return pdInvoiceHeader.getCustomerFromInvoiceNumber(invoiceNr, getSession().getCurrentBusinessUnit().getID());
	}

	public boolean isValidCombination(SelectionCriteria sc) throws ServerArchipelException {
		// A combination is valid only when no AR transactions match the criteria.
		return !pdARTransaction.existsARTransactions(sc);
	}

	public ArrayList getSimpleCollection(SelectionCriteria sc,
			long customer_id, boolean allBu) throws ServerArchipelException {
		return pdInvoiceHeader.getSimpleCollection(sc,customer_id, allBu);
	}

	@AbsTransactional(doCommit = true)
	public RemitBatch addAndGetRemitBatch(long status_id) throws ServerArchipelException {
		// A new batch belongs to the session's current business unit, is dated now and starts with
		// a total of 0.
		RemitBatch rb = new RemitBatch();
		rb.setBusinessUnit(getSession().getCurrentBusinessUnit());
		rb.setStatus(new Status(status_id));
		rb.setBatchDate(new Date(Calendar.getInstance().getTime().getTime()));
		rb.setTotalAmount(0.0);
		long id = 0;
		
		id = pdRemitBatch.create(rb);
		rb.setID(id);
		// It is reloaded after create, so the returned batch and its status reflect the stored
		// values, not the ones set above.
		pdRemitBatch.loadInfo(rb);
		pdStatus.loadInfo(rb.getStatus());
		return rb;
	}

	public RemitBatch getRemitBatchWithRoute(long remitBatchID)throws ServerArchipelException {
		RemitBatch rb = new RemitBatch(remitBatchID);
		// The batch must be loaded before its minimum route is filled in on the same object.
		pdRemitBatch.load(rb);
		pdRemitBatch.getMinRouteForRemitBatch(rb);
		return rb;
	}
}
