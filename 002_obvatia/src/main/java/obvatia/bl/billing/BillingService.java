package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CGPCountButtonDTO;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

/**
 * Service: billing. The work that BillingMgr, the billing processes and the delivery and scan
 * services hand over: the generic persistence of billing objects, the messages of a billing run
 * (to the client's progress window and the run's log file), the session of another business
 * unit, the stop of a customer on a route control, invoices and their lines, AR aging and cash
 * application, statements, soil counts and cancelled stops.
 */
@Service
public class BillingService extends GenericService {

	private IPDBusinessUnit pdBusinessUnit;
	private IPDPlant pdPlant;
	private IPDStop pdStop;
	private IPDRouteStop pdRouteStop;
	private IPDRouteControl pdRouteControl;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;
	private IPDARTransaction pdARTransaction;
	private IPDARTransactionType pdARTransactionType;
	private IPDCashApplication pdCashApplication;
	private IPDCreditCardTransaction pdCreditCardTransaction;
	private IPDStatementLine pdStatementLine;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDStockQuantity pdStockQuantity;
	private IPDSoilTicket pdSoilTicket;
	private IPDSoilCountLine pdSoilCountLine;
	private IPDContact pdContact;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDWearer pdWearer;

	/** the plant's invoice line types, loaded by the manual maintenance of invoices */
	private InvoiceManualMaintenance invoiceManualMaintenance;

	@SuppressWarnings("unchecked")
	private static <T extends PersistentObject> IPersistenceDelegate<T> getPD(Class<?> poClass) {
		return PersistenceDelegate.getPersistenceDelegateByPO((Class<T>) poClass);
	}

	/** the object of the class with the ID, loaded */
	public <T extends PersistentObject> T genericLoad(long id, Class<T> poClass) throws ServerArchipelException {
		T po;
		try {
			po = poClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
		po.setID(id);
		getPD(poClass).load(po);
		return po;
	}

	public <T extends PersistentObject> ArrayList<T> genericGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		return PersistenceDelegate.getPersistenceDelegateByPO(poClass).getCollection(sc);
	}

	@AbsTransactional(doCommit = true)
	public long genericCreate(PersistentObject po) throws ServerArchipelException {
		return getPD(po.getClass()).create(po);
	}

	@AbsTransactional(doCommit = true)
	public void genericStore(PersistentObject po) throws ServerArchipelException {
		getPD(po.getClass()).store(po);
	}

	/** a message of a run: shown in the progress window and written to the log (priority 1) */
	public void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, String message) {
		if (proxyPL != null) {
			proxyPL.setMessage(message);
		}
		addToLog(log, message, 1);
	}

	/** an error of a run: shown as an error in the progress window and written to the log (priority 3) */
	public void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, String message) {
		if (proxyPL != null) {
			proxyPL.setErrorMessage(message);
		}
		addToLog(log, message, 3);
	}

	private void addToLog(ScheduledProcessLogFile log, String message, int priority) {
		if (logger.isInfoEnabled()) {
			logger.info(message);
		}
		if (log != null) {
			try {
				log.addMessageLinePlusNewLine(message, priority);
			} catch (ServerArchipelException ex) {
				// as in the generators' logs: a line that cannot be written is left out
			}
		}
	}

	/**
	 * A session of the business unit's plant and business unit (the current session's
	 * workstation), for work done on behalf of another business unit.
	 */
	public Session makeDummySession(BusinessUnit businessUnit) throws ServerArchipelException {
		BusinessUnit bu = new BusinessUnit(businessUnit.getID());
		pdBusinessUnit.load(bu);
		pdPlant.load(bu.getPlant());
		Session dummySession = AppServer.getInstance().createDummySession(bu.getPlant());
		dummySession.setBusinessUnit(bu);
		dummySession.setWorkstation(getSession().getWorkstation());
		return dummySession;
	}

	/** the stop of the customer on the route control, for the route stop of the route control's driving date */
	public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl routeControl) throws ServerArchipelException {
		return getStopForRouteControlAndCustomer(customer, routeControl, null);
	}

	public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl routeControl, RouteStop routeStop) throws ServerArchipelException {
		return getStopForRouteControlAndCustomer(customer, routeControl, routeStop, routeControl.getDrivingDate());
	}

	/**
	 * The stop of the customer on the route control. Without a route stop, the customer's route
	 * stop on the route for the date is looked up. The stops of that route stop are taken, else
	 * the customer's normal or moved-in stops on the route control; of several, the first under
	 * Stop.MyStopComparator. Null when the customer has no stop on the route control.
	 */
	public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl routeControl, RouteStop routeStop, Date date)
			throws ServerArchipelException {
		RouteStop rs = routeStop;
		if (rs == null && routeControl.getRoute() != null) {
			rs = pdRouteStop.getRouteStopForCustomerForRoute(customer.getID(), routeControl.getRoute().getID(), date);
		}
		ArrayList stops = null;
		if (rs != null) {
			stops = pdStop.getStopsPerRouteStop(rs.getID(), routeControl.getID(), customer.getID());
		}
		if (stops == null || stops.isEmpty()) {
			stops = pdStop.getNormalOrMovedInStopsPerRouteControl(routeControl.getID(), customer.getID(), -1L);
		}
		if (stops == null || stops.isEmpty()) {
			return null;
		}
		Collections.sort(stops, new Stop.MyStopComparator());
		return (Stop) stops.get(0);
	}

	/** the route control of the route on the date, with its totals from the invoice headers; null if there is none */
	public RouteControl getRouteControlForRouteAndDate(long routeID, Date deliveryDate) throws ServerArchipelException {
		RouteControl routeControl = pdRouteControl.getRouteControlForRouteAndDate(routeID, deliveryDate);
		if (routeControl != null) {
			routeControl = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), routeControl);
		}
		return routeControl;
	}

	/** the invoice of the ID with its lines (their adjustments and special charges), as the forms that open an invoice show it */
	public InvoiceHeader getInvoiceHeader(long id) throws ServerArchipelException {
		InvoiceHeader invoiceHeader = new InvoiceHeader(id);
		pdInvoiceHeader.load(invoiceHeader);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceHeader", 1, Long.valueOf(id), 9);
		invoiceHeader.setInvoiceLines(pdInvoiceLine.getCollection(sc, true, true));
		return invoiceHeader;
	}

	/** the invoice line of the ID as its own kind (product, various, excess amount); null if there is none */
	public InvoiceLine getInvoiceLine(long id) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceLine_id", 1, Long.valueOf(id), 9);
		ArrayList lines = pdInvoiceLine.getCollection(sc, true, true);
		return (lines == null || lines.isEmpty()) ? null : (InvoiceLine) lines.get(0);
	}

	/** whether the plant defines the invoice line type; refresh reloads the plant's invoice line types */
	public boolean isInvoiceLineTypeDefinedForPlant(int type, boolean refresh) throws ServerArchipelException {
		if (refresh || invoiceManualMaintenance == null) {
			invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
			invoiceManualMaintenance.refreshDBInfoForManualIH();
		}
		return invoiceManualMaintenance.isInvoiceLineTypeDefined(type);
	}

	/** the plant's setting ARAGINGMETHOD: 1 ages by days, 2 by calendar months, else by days past the due date */
	public int getARAggingMethod() throws ServerArchipelException {
		return AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "ARAGINGMETHOD");
	}

	/** the first day of the month that lies minus months (0 to 12) before the current month */
	public Date getStartDate(int minus, int currentMonth, int currentYear) {
		int month = currentMonth - minus;
		int year = currentYear;
		if (month <= 0) {
			month = 12 + month;
			year = currentYear - 1;
		}
		return ABSUtil.getDateFromYearMonthDay(year, month - 1, 1);
	}

	/**
	 * The open amounts of the AR transactions of the criteria, per age (current, 30, 60, 90,
	 * 120 days) by the plant's aging method; open credits count as unapplied.
	 */
	public ARAgingControlDTO getFinancialAggingInformation(SelectionCriteria sc) throws ServerArchipelException {
		ARAgingControlDTO dto = new ARAgingControlDTO();
		ArrayList transactions = pdARTransaction.getARTransForAragingControl(sc);
		if (transactions == null) {
			return dto;
		}
		int agingMethod = getARAggingMethod();
		double[] amounts = new double[5];
		double unapplied = 0;
		for (Iterator it = transactions.iterator(); it.hasNext();) {
			ARTransaction at = (ARTransaction) it.next();
			double open = at.getAmount() - at.getTotalAppliedAmount();
			if ("C".equalsIgnoreCase(at.getDebitCredit())) {
				unapplied += open;
			} else {
				Date dueDate = at.getInvoiceHeader() != null ? at.getInvoiceHeader().getPaymentTermsDueDate() : null;
				amounts[getAgeInterval(agingMethod, at.getArtransactionDate(), dueDate)] += open;
			}
		}
		dto.setAmountCurrent(amounts[0]);
		dto.setAmount30(amounts[1]);
		dto.setAmount60(amounts[2]);
		dto.setAmount90(amounts[3]);
		dto.setAmount120(amounts[4]);
		dto.setAmountUnapplied(unapplied);
		return dto;
	}

	/** the age interval (0 current, 1 30, 2 60, 3 90, 4 120 days) of a transaction by the aging method */
	private int getAgeInterval(int agingMethod, Date arTransactionDate, Date dueDate) {
		Date currentDate = new Date(System.currentTimeMillis());
		if (agingMethod == 1) {
			long age = arTransactionDate == null ? 0 : (currentDate.getTime() - arTransactionDate.getTime()) / 86400000;
			return age < 30 ? 0 : age < 60 ? 1 : age < 90 ? 2 : age < 120 ? 3 : 4;
		}
		if (agingMethod == 2) {
			int month = ABSUtil.getMonthNumber(currentDate);
			int year = ABSUtil.getYearNumber(currentDate);
			for (int i = 1; i <= 4; i++) {
				if (ABSUtil.compareSQLDates(arTransactionDate, getStartDate(i, month, year)) > 0) {
					return i - 1;
				}
			}
			return 4;
		}
		Date baseDate = dueDate != null ? dueDate : arTransactionDate;
		if (ABSUtil.compareSQLDates(currentDate, baseDate) <= 0) {
			return 0;
		}
		long days = ABSUtil.getNoDaysInBetween(currentDate, baseDate);
		return days <= 30 ? 1 : days <= 60 ? 2 : days <= 90 ? 3 : 4;
	}

	/**
	 * The open amounts of the debtor: current, 30 days, 60 days, and 90 plus 120 days. If the
	 * query fails, the amounts of an empty aging.
	 */
	public ArrayList getFinancialAmounts(long debtorID) {
		ARAgingControlDTO dto = new ARAgingControlDTO();
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("open", 1, "null", 9);
			sc.addCondition("not_child_consolid", 1, "null", 9);
			if (pdCustomerBillingInfo.retrievePayByCustomerType(debtorID) == 0) {
				sc.addCondition("customer", 1, Long.valueOf(debtorID), 9);
			} else {
				sc.addCondition("debtorOrPayByCust", 1, Long.valueOf(debtorID), 9);
			}
			dto = getFinancialAggingInformation(sc);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error retrieving the financial amounts of debtor " + debtorID);
		}
		ArrayList amounts = new ArrayList(4);
		amounts.add(dto.getAmountCurrent());
		amounts.add(dto.getAmount30());
		amounts.add(dto.getAmount60());
		amounts.add(dto.getAmount90() + dto.getAmount120());
		return amounts;
	}

	public ArrayList getFinancialAmounts(Customer customer) {
		return getFinancialAmounts(customer.getID());
	}

	public ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException {
		return pdARTransaction.getLastCollectedARTransaction(customerID, isWMU);
	}

	/** the credit card transaction of the AR transaction; ExhaustedResultSetException when there is none */
	public CreditCardTransaction findCreditCardTransaction(long arTransactionID) throws ServerArchipelException {
		long id = HelperService.getIDByCode("CREDITCARDTRANSACTION", "ARTRANSACTION_ID", "CREDITCARDTRANSACTION_ID", Long.valueOf(arTransactionID));
		CreditCardTransaction cct = new CreditCardTransaction(id);
		pdCreditCardTransaction.load(cct);
		return cct;
	}

	/** the invoices (document type 1) that the lines of the statements (by number) name, as the e-mailing of statements finds them */
	public ArrayList getInvoicesToPrintForStatement(ArrayList statements, ArrayList<Date> printStatementCutOffDateList)
			throws ServerArchipelException {
		ArrayList<Long> invoiceNumbers = pdStatementLine.getInvoicesToPrintForStatement(statements);
		ArrayList invoices = new ArrayList();
		if (invoiceNumbers != null) {
			for (Long invoiceNumber : invoiceNumbers) {
				invoices.add(pdInvoiceHeader.getDocumentHeaderByNumber(invoiceNumber.longValue(), 1));
			}
		}
		return invoices;
	}

	/** whether the plant has the INTERNALCALC module */
	public boolean hasInternalCalcModule() throws ServerArchipelException {
		return AppServer.getInstance().hasModule("INTERNALCALC");
	}

	/** a mail sender with the plant's mail settings (SMTP server, port, user, password, STARTTLS, debug) */
	public MailSender getMailSender(long plantID) throws ServerArchipelException {
		Plant plant = new Plant(plantID);
		pdPlant.load(plant);
		AppServer appServer = AppServer.getInstance();
		MailSender mailSender = new MailSender();
		mailSender.setDebug(appServer.getIntSettingValue(plant, "DEBUG_LEVEL") != 0);
		mailSender.setSmtpServer(appServer.getStringSettingValue(plant, "SMTPSERVERNAME"));
		mailSender.setMailPort(appServer.getIntSettingValue(plant, "MAILPORT"));
		mailSender.setUserName(appServer.getStringSettingValue(plant, "MAILUSERNAME"));
		mailSender.setPassword(appServer.getStringSettingValue(plant, "MAILUSERPASSWORD"));
		mailSender.setUseSTARTTLS(appServer.getBooleanSettingValue(plant, "EMAILVIASECURESMTPS"));
		return mailSender;
	}

	/**
	 * Processes a complete soil count through SettlementAndSoilCountProcessing; a sterilization
	 * date of 0 or less means none.
	 */
	@AbsTransactional(doCommit = true)
	public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, boolean fromClient, long cleanroomBatchID,
			String customerContainer, long sterilizationDate) throws ServerArchipelException {
		SettlementAndSoilCountProcessing processing = Main.getBean(SettlementAndSoilCountProcessing.class);
		processing.processCompleteSoilCount(soilCount, useBatchJob, cleanroomBatchID, customerContainer, false,
				sterilizationDate > 0 ? ABSUtil.fromLongToDate(sterilizationDate) : null);
	}

	/** processes the bag tag soil count of the customer through SettlementAndSoilCountProcessing */
	@AbsTransactional(doCommit = true)
	public void processCompleteSoilCountBagTag(SoilCount soilCount, long customerID) throws ServerArchipelException {
		SettlementAndSoilCountProcessing processing = Main.getBean(SettlementAndSoilCountProcessing.class);
		boolean recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(processing.getActualBusinessUnit().getPlant(),
				"RECORDONSITEINVENTORY");
		processing.processCompleteSoilHeaderBagTag(-999L, soilCount, recordOnSiteInventory, customerID);
	}

	/** moves the picked stock of a work order (or packing note) from the source to the target stock room location */
	@AbsTransactional(doCommit = true)
	public void processWorkOrderToMove(long woID, int origin, long sourceStockroomLocID, long targetStockroomLocID, boolean packingNote,
			Date destDate) throws ServerArchipelException {
		pdStockQuantity.processWorkOrderToMove(woID, origin, sourceStockroomLocID, targetStockroomLocID, packingNote, destDate);
	}

	/** the payment terms due date of the invoice (or statement), from which method 3 ages it */
	public Date getARAgingDueDate(long invoiceHeaderID) throws ServerArchipelException {
		return HelperService.getObjectByCode("INVOICEHEADEREXTRAINFO", "PAYMENTTERMSDUEDATE", 1, new String[] { "INVOICEHEADER_ID" },
				new Object[] { Long.valueOf(invoiceHeaderID) }, Date.class);
	}

	/** cancels the invoice: status cancelled (IN 3), its additional info cleaned, as a cancelling adjustment reason does */
	@AbsTransactional(doCommit = true)
	public void cancelInvoiceHeader(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		long statusCancelledID = AppServer.getInstance().getStatusID("IN", "3", getSession().getLocale());
		pdInvoiceHeader.load(invoiceHeader);
		invoiceHeader.setStatus(new Status(statusCancelledID));
		pdInvoiceHeader.store(invoiceHeader);
		pdInvoiceHeader.cleanAdditionalInfo(invoiceHeader.getID());
	}

	/** whether other is another invoice of the split-up of the invoice (same customer, date, frequency and business unit) */
	public boolean isSplitUpInvoice(InvoiceHeader invoiceHeader, InvoiceHeader other) throws ServerArchipelException {
		if (invoiceHeader.getID() == other.getID() || invoiceHeader.getSplitUpCode() == null || invoiceHeader.getCustomer() == null) {
			return false;
		}
		ArrayList<InvoiceHeader> splitUpInvoices = pdInvoiceHeader.getAddSplitUpInvoices(invoiceHeader.getID(), invoiceHeader.getCustomer().getID(),
				invoiceHeader.getInvoiceDate(), invoiceHeader.getInvoiceFrequency().getID(), invoiceHeader.getInvoiceBusinessUnit().getID());
		if (splitUpInvoices != null) {
			for (InvoiceHeader ih : splitUpInvoices) {
				if (ih.getID() == other.getID()) {
					return true;
				}
			}
		}
		return false;
	}

	/** the invoice header filled with the info of its export */
	public PersistentObject getInvoiceInfoForExport(PersistentObject invoiceHeader) throws ServerArchipelException {
		return pdInvoiceHeader.getInvoiceInfoForExport((InvoiceHeader) invoiceHeader);
	}

	/** writes a warning to the database log for each customer activity not invoiced up to its cut-off date */
	public void logCustomerActivitiesNotInvoced(ArrayList<CustomerActivities> customerActivities) {
		String userName = getSession().getSysUserProfile() != null ? getSession().getSysUserProfile().getName() : null;
		for (CustomerActivities ca : customerActivities) {
			String message = "Customer " + ca.getCustomer().getNumber() + " " + ca.getCustomer().getName() + ": activity "
					+ ca.getActivity().getCode() + " not invoiced, cut-off date " + ca.getCutOffDate();
			logger.warn(message);
			ExceptionHandlerServer.writeMessageToDatabase(2, userName, message, null, null, null);
		}
	}

	/**
	 * Prints and exports the statements that the generation of this run handed to the callback
	 * object, with the plant's statement settings, as the statement generator process does.
	 */
	public void printAndExportStatement(CallbackObject pl, int sortOn, long minCustNo, long maxCustNo, long frequencyID, boolean includeZeroAmount,
			String minChainCode, String maxChainCode, long layoutID, long defaultBUId, Date cutOffDate, Date statementDate, Date printInvoiceDate,
			StatementGenerator sg, ProxyCallbackProgressListenerWithLogger proxyPL) throws ServerArchipelException {
		StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
		statementGeneratorProcess.printAndExportStatements(proxyPL, AppServer.getIntSettingValue("STATEMENTEMAILANDPRINT"),
				AppServer.getStringSettingValue("PDFEXPORTPATH"), AppServer.getIntSettingValue("ARAGINGMETHOD"),
				AppServer.getStringSettingValue("REPORT_PATH"), pl.getProcessedObjects(), AppServer.getBooleanSettingValue("ASCIIPRINTSTATEMENT"),
				printInvoiceDate, sortOn, true);
	}

	/** the special charges of the invoice line, from the manual maintenance of invoices; refresh reloads the plant's data */
	public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine, boolean refresh) throws ServerArchipelException {
		if (refresh || invoiceManualMaintenance == null) {
			invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
			invoiceManualMaintenance.refreshDBInfoForManualIH();
		}
		return invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine);
	}

	/**
	 * Applies the payment (credit) to the debits: each debit gets a cash application of its
	 * applied amount and, for its discount, a discount credit (C 4) applied to it. The payment's
	 * remaining difference is booked as a discount debit (D 4) that the payment pays, or else
	 * kept on the payment as its open difference.
	 */
	@AbsTransactional(doCommit = true)
	public void applyCash(ArrayList debits, long parentTransactionID, double difference, boolean discount) throws ServerArchipelException {
		ARTransaction payment = new ARTransaction(parentTransactionID);
		pdARTransaction.load(payment);
		for (Iterator it = debits.iterator(); it.hasNext();) {
			ARTransaction debit = (ARTransaction) it.next();
			if (debit.getAppliedAmount() != 0) {
				createCashApplication(payment, debit, debit.getAppliedAmount(), (byte) debit.getOrigin());
			}
			if (debit.getDiscount() != 0) {
				ARTransaction discountCredit = createDiscountTransaction(debit, "C", debit.getDiscount());
				createCashApplication(discountCredit, debit, debit.getDiscount(), (byte) debit.getOrigin());
			}
		}
		if (discount && difference != 0) {
			ARTransaction discountDebit = createDiscountTransaction(payment, "D", difference);
			createCashApplication(payment, discountDebit, difference, (byte) 1);
		} else {
			pdARTransaction.load(payment);
			payment.setAmountOpenDifference(difference);
			pdARTransaction.store(payment);
		}
	}

	/** a discount transaction (type 4, payment type 4) of the amount for the customer, business unit and currency of the transaction */
	private ARTransaction createDiscountTransaction(ARTransaction at, String debitCredit, double amount) throws ServerArchipelException {
		ARTransaction discountTrans = new ARTransaction();
		discountTrans.setDebitCredit(debitCredit);
		discountTrans.setARTransactionType((ARTransactionType) pdARTransactionType.getARTransactionType(debitCredit, 4));
		discountTrans.setAmount(amount);
		discountTrans.setInvoiceNumber(0);
		discountTrans.setInvoiceHeader(null);
		discountTrans.setBusinessUnit(at.getBusinessUnit());
		discountTrans.setBillToCustomerLinK(at.getBillToCustomerLinK());
		discountTrans.setCurrency(at.getCurrency());
		discountTrans.setArtransactionDate(new Date(System.currentTimeMillis()));
		discountTrans.setPaymenttype(4);
		discountTrans.setExportStatus(0);
		discountTrans.setIsOpen_YN(true);
		discountTrans.setID(pdARTransaction.create(discountTrans));
		return discountTrans;
	}

	/** a cash application of the amount from the credit to the debit; the applied totals of both are updated */
	private void createCashApplication(ARTransaction credit, ARTransaction debit, double amount, byte origin) throws ServerArchipelException {
		CashApplication ca = new CashApplication();
		ca.setCreditARTransaction(credit);
		ca.setDebitARTransaction(debit);
		ca.setAmount(amount);
		ca.setApplyDate(new Date(System.currentTimeMillis()));
		ca.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
		ca.setApplySystemUserID(AppServer.getCurrentSysUserID());
		ca.setUnapplied_YN(false);
		ca.setUnapplyDate(null);
		ca.setUnapplyTimestamp(null);
		ca.setUnapplySystemUserID(-1);
		ca.setOrigin(origin);
		ca.setID(pdCashApplication.create(ca));
		pdARTransaction.updateAfterCreateCashApplication(new ARTransaction(debit.getID()), ca);
		pdARTransaction.updateAfterCreateCashApplication(new ARTransaction(credit.getID()), ca);
	}

	/** the route control of the route on the driving date given in milliseconds, as the client passes it */
	public RouteControl getRouteControlForRouteAndDateC(long routeID, long ldeliveryDate) throws ServerArchipelException {
		return getRouteControlForRouteAndDate(routeID, ABSUtil.fromLongToDate(ldeliveryDate));
	}

	/**
	 * Cancels the stop as BillingMgr cancels stops (its notes, scans and orders unlinked, status
	 * 1). With reactivateStop, the stop that a moved-in stop was moved out of is active again.
	 */
	@AbsTransactional(doCommit = true)
	public void cancelStop(long stopID, boolean reactivateStop) throws ServerArchipelException {
		BillingMgr billingMgr = Main.getBean(BillingMgr.class);
		Stop stop = new Stop(stopID);
		pdStop.loadInfo(stop);
		ArrayList stopList = new ArrayList(1);
		stopList.add(stop);
		billingMgr.cancelOrDeleteStop(stopList, true);
		if (reactivateStop) {
			Stop moveOutStop = pdStop.getMoveOutStop(stopID);
			if (moveOutStop != null) {
				pdStop.loadInfo(moveOutStop);
				pdRouteControl.loadInfo(moveOutStop.getRouteControl());
				billingMgr.reactivateStop(moveOutStop.getID(), ABSUtil.fromDateToLong(moveOutStop.getRouteControl().getDrivingDate()));
			}
		}
	}

	/** the width at which formatStringWithNewLine wraps a message */
	private static final int MESSAGE_LINE_WIDTH = 80;

	/** the text wrapped at spaces into lines of at most MESSAGE_LINE_WIDTH characters (its own line breaks kept, a longer word on a line of its own) */
	public String formatStringWithNewLine(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String[] lines = text.split("\r?\n", -1);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (i > 0) {
				sb.append('\n');
			}
			int lineLength = 0;
			for (String word : line.trim().split("\\s+")) {
				if (lineLength > 0 && lineLength + 1 + word.length() > MESSAGE_LINE_WIDTH) {
					sb.append('\n');
					lineLength = 0;
				} else if (lineLength > 0) {
					sb.append(' ');
					lineLength++;
				}
				sb.append(word);
				lineLength += word.length();
			}
		}
		return sb.toString();
	}

	/**
	 * Whether the packing note's lines can be shown with their invoice: there is at least one
	 * line and all lines are on the same invoice header (or all on none).
	 */
	public boolean checkInvoiceHeader(ArrayList packingNoteLines) {
		if (packingNoteLines == null || packingNoteLines.isEmpty()) {
			return false;
		}
		InvoiceHeader first = ((PackingNoteLine) packingNoteLines.get(0)).getInvoiceHeader();
		for (Iterator it = packingNoteLines.iterator(); it.hasNext();) {
			InvoiceHeader ih = ((PackingNoteLine) it.next()).getInvoiceHeader();
			if ((ih == null) != (first == null) || (ih != null && ih.getID() != first.getID())) {
				return false;
			}
		}
		return true;
	}

	/** copies the product, size, finishing method and product list line of a product invoice line to the new product invoice line */
	public void fillPSFMInfoForInvoiceLine(InvoiceLine invLine, InvoiceLine newInvoiceLine) {
		if (invLine instanceof InvoiceLineProduct && newInvoiceLine instanceof InvoiceLineProduct) {
			InvoiceLineProduct from = (InvoiceLineProduct) invLine;
			InvoiceLineProduct to = (InvoiceLineProduct) newInvoiceLine;
			to.setProduct(from.getProduct());
			to.setSizeDefinition(from.getSizeDefinition());
			to.setFinishingMethod(from.getFinishingMethod());
			to.setProductListPerCustomer(from.getProductListPerCustomer());
		}
	}

	/**
	 * Resets the exported flag of the AR transactions. With bookkeeping system 2 or 3 a child
	 * invoice's transaction follows its parent and is not reset (its ID negated is returned, the
	 * child warning), and a consolidated parent's reset takes its children along (its ID is
	 * returned, the consolidation warning).
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList resetExportedFlag(ArrayList<ARTransaction> transactions) throws ServerArchipelException {
		pdARTransaction.resetExportedFlag(transactions, false);
		ArrayList<Long> warnings = new ArrayList<>();
		int bookKeepingSystem = AppServer.getIntSettingValue("BOOKKEEPINGSYSTEM");
		if (bookKeepingSystem != 2 && bookKeepingSystem != 3) {
			return warnings;
		}
		for (ARTransaction at : transactions) {
			if (at.getInvoiceHeader() == null || at.getInvoiceHeader().getID() <= 0) {
				continue;
			}
			InvoiceHeader ih = getInvoiceHeader(at.getInvoiceHeader().getID());
			if (ih.getParentInvoiceHeaderID() > 0 && ih.getParentInvoiceHeaderID() != ih.getID()) {
				warnings.add(Long.valueOf(-at.getID()));
			} else if (ih.getParentInvoiceHeaderID() == ih.getID()) {
				ArrayList children = pdInvoiceHeader.getChildsOfConsolidatedInvoice(ih.getID());
				if (children != null && !children.isEmpty()) {
					warnings.add(Long.valueOf(at.getID()));
				}
			}
		}
		return warnings;
	}

	/** the start date of the product invoice line, else the date of its invoice */
	public Date getDefaultStartDateForInvoiceLineAdjust(long invoiceLineID) throws ServerArchipelException {
		InvoiceLine invoiceLine = getInvoiceLine(invoiceLineID);
		if (invoiceLine instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceLine).getStartdate() != null) {
			return ((InvoiceLineProduct) invoiceLine).getStartdate();
		}
		return pdInvoiceHeader.getInvoiceDateFromInvoiceLine(invoiceLineID);
	}

	/**
	 * Moves the invoices to the route control, as the settlement moves an invoice: onto the
	 * customer's stop there (created when missing), with its soil tickets. With checkInvoiceDate,
	 * an invoice whose date is not the route control's driving date stays where it is. Null when
	 * all were moved, else {message (null: the client's own), Boolean.TRUE}. The last flag is
	 * false at its only caller and changes nothing here.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList updateInvoiceHeaderRouteControl(ArrayList invoiceHeaders, RouteControl rc, boolean checkInvoiceDate, boolean flag)
			throws ServerArchipelException {
		pdRouteControl.loadInfo(rc);
		boolean skipped = false;
		for (Iterator it = invoiceHeaders.iterator(); it.hasNext();) {
			InvoiceHeader invoice = getInvoiceHeader(((InvoiceHeader) it.next()).getID());
			if (checkInvoiceDate && ABSUtil.compareSQLDates(invoice.getInvoiceDate(), rc.getDrivingDate()) != 0) {
				skipped = true;
				continue;
			}
			long deliveryPointID = -1;
			long contactPersonID = -1;
			int deliveryFee = 0;
			if (invoice.getStop() != null) {
				pdStop.loadInfo(invoice.getStop());
				if (invoice.getStop().getDeliveryPoint() != null) {
					deliveryPointID = invoice.getStop().getDeliveryPoint().getID();
				}
				if (invoice.getStop().getContactPerson() != null) {
					contactPersonID = invoice.getStop().getContactPerson().getID();
				}
				deliveryFee = invoice.getStop().getDeliveryFee();
			}
			Stop stop = pdStop.getStopForCustomerForRoute(rc.getID(), invoice.getCustomer().getID(), deliveryPointID, contactPersonID, deliveryFee);
			pdInvoiceHeader.updateInvoiceHeaderRouteControl(invoice, rc, stop);
			pdSoilTicket.updateRouteControl(invoice.getInvoiceNumber(), rc, stop);
		}
		if (!skipped) {
			return null;
		}
		ArrayList msg = new ArrayList(2);
		msg.add(null);
		msg.add(Boolean.TRUE);
		return msg;
	}

	/**
	 * Records the counts entered on the bag tag soil count's lines, as the TS soil count does:
	 * new lines are created, the entered counted and abused quantities are added to the stored
	 * keypad and abused counts, and the lines carry the new totals (flag 'U').
	 */
	public void calculateSoilCountLines(SoilCount soilCount, long customerID) throws ServerArchipelException {
		if (soilCount == null || soilCount.getAllSoilLines() == null) {
			return;
		}
		for (Iterator it = soilCount.getAllSoilLines().iterator(); it.hasNext();) {
			SoilCountLine scl = (SoilCountLine) it.next();
			if (scl.getDbFlag() == 'I') {
				scl.setID(pdSoilCountLine.create(scl));
			}
			if (scl.getCounted() > 0) {
				pdSoilCountLine.updateSoilCountLine(scl.getID(), 3, scl.getCounted());
			}
			if (scl.getAbused() > 0) {
				pdSoilCountLine.updateSoilCountLine(scl.getID(), 4, scl.getAbused());
			}
			if (scl.getCountKeyPad() == -999) {
				scl.setCountKeyPad(scl.getCounted());
			} else if (scl.getCounted() != -999) {
				scl.setCountKeyPad(scl.getCountKeyPad() + scl.getCounted());
			}
			if (scl.getCountAbused() == -999) {
				scl.setCountAbused(scl.getAbused());
			} else {
				scl.setCountAbused(scl.getCountAbused() + scl.getAbused());
			}
			scl.setDbFlag('U');
		}
	}

	/** a contact for the contact manager on the distribution point's department and its customer */
	@AbsTransactional(doCommit = true)
	public void createContactForSoilCount(BusinessUnit bu, DistributionPoint dp, Date date, String productCode, String sizeCode,
			String finishingMethodCode, int quantity, int origin) throws ServerArchipelException {
		Department department = dp.getDepartment();
		createContactForSoilCount(bu, department.getCustomer().makeCustomerLink(), department.makeDepartmentLink(), date, productCode, sizeCode,
				finishingMethodCode, quantity, origin);
	}

	/**
	 * A new contact (status 1) for the contact manager about a product of the customer: origin 0,
	 * a soil count of a product that is not on the customer's product list; origin 1, a product
	 * added to the list. Its call number comes from the business unit's SEQ_CONTACTMGR_ sequence,
	 * as the route assistants number their contacts.
	 */
	@AbsTransactional(doCommit = true)
	public void createContactForSoilCount(BusinessUnit bu, Customer customer, Date date, String productCode, String sizeCode,
			String finishingMethodCode, int quantity, int origin) throws ServerArchipelException {
		createContactForSoilCount(bu, customer.makeCustomerLink(), null, date, productCode, sizeCode, finishingMethodCode, quantity, origin);
	}

	private void createContactForSoilCount(BusinessUnit bu, CustomerLink customerLink, DepartmentLink departmentLink, Date date,
			String productCode, String sizeCode, String finishingMethodCode, int quantity, int origin) throws ServerArchipelException {
		String item = productCode + " " + sizeCode + " " + finishingMethodCode;
		Contact contact = new Contact();
		contact.setCallNumber(pdContact.getSequenceNextVal("SEQ_CONTACTMGR_" + bu.getCode()));
		contact.setBusinessUnit(bu);
		contact.setCustomerLink(customerLink);
		contact.setDepartmentLink(departmentLink);
		contact.setNewDate(date);
		contact.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
		contact.setInprogressDate(ABSUtil.getABSMaxDate());
		contact.setCloseDate(ABSUtil.getABSMaxDate());
		contact.setStatus(1);
		contact.setCreatedByUser(getSession().getSysUserProfile());
		contact.setCreatedByUserName(getSession().getSysUserProfile() != null ? getSession().getSysUserProfile().getFullName() : null);
		contact.setContactNotes(origin == 0 ? "Soil count " + date + ": " + quantity + " x " + item + ", not on the customer's product list"
				: "Product " + item + " added to the customer's product list on " + date + ", quantity " + quantity);
		contact.setShowOnRouteList(false);
		pdContact.create(contact);
	}

	/**
	 * The count buttons of the distribution point: one per product, size and finishing method
	 * that the customer counts on it today (its product list lines with a soil count method);
	 * withLoanProducts also takes the loan products (billing method 4).
	 */
	public List<CGPCountButtonDTO> loadCGPCountButtonsBase(long customerID, long distributionPointID, boolean withLoanProducts)
			throws ServerArchipelException {
		ArrayList plpcs = pdProductListPerCustomer.getCollectionForSoilCount(distributionPointID, customerID, new Date(System.currentTimeMillis()),
				-1, withLoanProducts, -1, false, -1);
		List<CGPCountButtonDTO> buttons = new ArrayList<>();
		if (plpcs != null) {
			for (Iterator it = plpcs.iterator(); it.hasNext();) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
				CGPCountButtonDTO button = new CGPCountButtonDTO();
				button.setProduct(plpc.getProduct());
				button.setSizeDefinition(plpc.getSizeDefinition());
				button.setFinishingMethod(plpc.getFinishingMethod());
				button.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
				buttons.add(button);
			}
		}
		return buttons;
	}

	/**
	 * After another session changed the soil ticket: its stored version (timestamps of the
	 * ticket and its lines) and the automatic soil quantities that the scanning writes are
	 * reloaded into the ticket, keeping the counts entered here, so that it can be stored again.
	 */
	public void reloadSoilQuantities(SoilTicket soilTicket, int countMode) throws ServerArchipelException {
		SoilTicket stored = new SoilTicket(soilTicket.getID());
		pdSoilTicket.load(stored);
		soilTicket.setTimestamp(stored.getTimestamp());
		if (soilTicket.getAllSoilTicketsLines() == null || stored.getAllSoilTicketsLines() == null) {
			return;
		}
		for (Iterator it = soilTicket.getAllSoilTicketsLines().iterator(); it.hasNext();) {
			SoilTicketLine line = (SoilTicketLine) it.next();
			for (Iterator its = stored.getAllSoilTicketsLines().iterator(); its.hasNext();) {
				SoilTicketLine storedLine = (SoilTicketLine) its.next();
				if (storedLine.getID() == line.getID()) {
					line.setTimestamp(storedLine.getTimestamp());
					line.setAutoSoilQuantity(storedLine.getAutoSoilQuantity());
				}
			}
		}
	}

	/**
	 * After another session changed the lines of the soil count: the stored lines (storedLines)
	 * give their stored version (timestamp) to the lines held here, matched by ID, which keep the
	 * counts entered here; with storedProcessedCounts also their processed counts. Stored lines
	 * not held here are added to them, as lines of the soil count. As in reloadSoilQuantities, the
	 * count mode does not change what is reloaded.
	 */
	public static void reloadSoilLines(ArrayList storedLines, ArrayList lines, SoilCount soilCount, int countMode, boolean storedProcessedCounts) {
		if (storedLines == null || lines == null) {
			return;
		}
		for (Iterator its = storedLines.iterator(); its.hasNext();) {
			SoilCountLine storedLine = (SoilCountLine) its.next();
			SoilCountLine line = null;
			for (Iterator it = lines.iterator(); it.hasNext() && line == null;) {
				SoilCountLine candidate = (SoilCountLine) it.next();
				if (candidate.getID() == storedLine.getID()) {
					line = candidate;
				}
			}
			if (line == null) {
				storedLine.setSoilCount(soilCount);
				lines.add(storedLine);
				continue;
			}
			line.setTimestamp(storedLine.getTimestamp());
			if (storedProcessedCounts) {
				line.setProcessedSoilCount(storedLine.getProcessedSoilCount());
				line.setProcessedHeavySoil(storedLine.getProcessedHeavySoil());
				line.setProcessedCleanReturn(storedLine.getProcessedCleanReturn());
			}
		}
	}

	/** whether a line of the invoice has additions (the lines per wearer and week that the invoice additions appendix prints); the language only changes the report's texts */
	public boolean checkAppendixInvoiceAdditions(long invHeaderID, String languageCode) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceHeader", 1, Long.valueOf(invHeaderID), 9);
		ArrayList lines = pdInvoiceLine.getCollection(sc);
		if (lines != null) {
			for (Iterator it = lines.iterator(); it.hasNext();) {
				ArrayList additions = pdInvoiceLine.getInvoiceLinesAddition(((InvoiceLine) it.next()).getID());
				if (additions != null && !additions.isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The invoice line types charged per garment that the garment charges appendix prints, in the
	 * order of its parts: repair, auto replacement, loss, residual value, emblem, service costs and
	 * custom garment charge (INVOICELINETYPE.TYPE).
	 */
	private static final int[] GARMENT_CHARGE_LINE_TYPES = { 6, 8, 9, 10, 12, 28, 34 };

	/** whether the invoice has a line of one of the garment charge line types (the garment charges appendix has data) */
	public boolean checkAppendixGarmentCharges(long invHeaderID) throws ServerArchipelException {
		ArrayList flags = checkAppendixGarmentCharges(invHeaderID, null);
		return flags.contains(Boolean.TRUE);
	}

	/**
	 * Per part of the garment charges appendix (GARMENT_CHARGE_LINE_TYPES, seven flags), whether the
	 * invoice has a line of its line type; the language only changes the report's texts.
	 */
	public ArrayList checkAppendixGarmentCharges(long invHeaderID, String languageCode) throws ServerArchipelException {
		ArrayList flags = new ArrayList(GARMENT_CHARGE_LINE_TYPES.length);
		for (int i = 0; i < GARMENT_CHARGE_LINE_TYPES.length; i++) {
			flags.add(Boolean.FALSE);
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceHeader", 1, Long.valueOf(invHeaderID), 9);
		ArrayList lines = pdInvoiceLine.getCollection(sc);
		if (lines != null) {
			for (Iterator it = lines.iterator(); it.hasNext();) {
				InvoiceLine line = (InvoiceLine) it.next();
				for (int i = 0; i < GARMENT_CHARGE_LINE_TYPES.length; i++) {
					if (line.getInvoiceLineType() != null && line.getInvoiceLineType().getType() == GARMENT_CHARGE_LINE_TYPES[i]) {
						flags.set(i, Boolean.TRUE);
					}
				}
			}
		}
		return flags;
	}

	/**
	 * Whether the customer's wearers have garments still to be returned (the to be returned garments
	 * appendix of the invoice has data); the language only changes the report's texts.
	 */
	public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invHeaderId) throws ServerArchipelException {
		return pdWearer.hasGarmentsToBeReturned(customerNumber);
	}

	/**
	 * The residential (PWB) data that a client invoice carries beyond its header, for its appendix:
	 * the client, the room number, the client type, the client invoice type, to whom the invoice is
	 * sent and the date it was paid. Empty for an invoice that is not a client's.
	 */
	public ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceID) throws ServerArchipelException {
		ArrayList data = new ArrayList();
		InvoiceHeaderClient client = getInvoiceHeader(invoiceID).getInvoiceHeaderClient();
		if (client != null) {
			data.add(client.getClient());
			data.add(client.getRoomNumber());
			data.add(Integer.valueOf(client.getClientType()));
			data.add(Integer.valueOf(client.getClientInvoiceType()));
			data.add(Integer.valueOf(client.getSendInvoiceTo()));
			data.add(client.getPaidDate());
		}
		return data;
	}

	/**
	 * Credits the whole invoice: all its lines are loaded and credited as in
	 * addManualCreditInvoiceHeader. BillingMgr hands the invoice's "already paid" choice over as
	 * restoreCutOff; addToConsolidatedInv is false only for a consolidated parent, whose children
	 * get credit notes of their own.
	 */
	@AbsTransactional(doCommit = true)
	public long addManualCreditInvoiceHeaderAndAddInvoices(InvoiceHeader originalInvoiceHeader, boolean restoreCutOff, boolean addToConsolidatedInv,
			ArrayList invoiceComments) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceHeader", 1, Long.valueOf(originalInvoiceHeader.getID()), 9);
		originalInvoiceHeader.setInvoiceLines(pdInvoiceLine.getCollection(sc, true, true));
		return addManualCreditInvoiceHeader(originalInvoiceHeader, restoreCutOff, addToConsolidatedInv, invoiceComments, false);
	}

	/**
	 * A credit note of the invoice's lines as they are held (all of them, or the chosen ones when
	 * isPartlyCredited): a copy of the header, new (status IN 1), dated today, linked to the
	 * invoice, with the comments (invoice comments, internal remark); each line negated and linked
	 * to the line it credits. A wholly credited invoice is marked credited; with restoreCutOff its
	 * cut-off date is restored. Returns the credit note's ID.
	 */
	@AbsTransactional(doCommit = true)
	public long addManualCreditInvoiceHeader(InvoiceHeader originalInvoiceHeader, boolean restoreCutOff, boolean addToConsolidatedInv,
			ArrayList invoiceComments, boolean isPartlyCredited) throws ServerArchipelException {
		ArrayList<InvoiceLine> lines = originalInvoiceHeader.getInvoiceLines();
		InvoiceHeader credit = (InvoiceHeader) originalInvoiceHeader.makeCopy();
		credit.setID(0);
		credit.setInvoiceNumber(0);
		credit.setInvoiceDate(new Date(System.currentTimeMillis()));
		credit.setStatus(new Status(AppServer.getInstance().getStatusID("IN", "1", getSession().getLocale())));
		credit.setCreditedInvoiceHeader(originalInvoiceHeader);
		credit.setCredited(0);
		credit.setAddtoConsolidatedInv(addToConsolidatedInv);
		if (invoiceComments != null && invoiceComments.size() > 1) {
			credit.setInvoiceComments((String) invoiceComments.get(0));
			credit.setInternalRemark((String) invoiceComments.get(1));
		}
		credit.setInvoiceLines(new ArrayList());
		credit.setID(pdInvoiceHeader.create(true, credit));
		if (lines != null) {
			for (InvoiceLine line : lines) {
				InvoiceLine creditLine = (InvoiceLine) line.makeCopy();
				creditLine.setID(0);
				creditLine.setInvoiceHeader(credit);
				creditLine.setCredit(true);
				creditLine.setCreditedInvoiceLine(line);
				creditLine.setBilledQty(-line.getBilledQty());
				creditLine.setAmount(-line.getAmount());
				creditLine.setAdjustmentAmount(-line.getAdjustmentAmount());
				creditLine.setOriginalAmount(-line.getOriginalAmount());
				creditLine.setID(pdInvoiceLine.create(creditLine));
				credit.getInvoiceLines().add(creditLine);
			}
		}
		pdInvoiceHeader.updateInvoiceHeaderAmounts(credit, true, true, true, true);
		pdInvoiceHeader.updateInvoiceLineExcessAmountForCredit(originalInvoiceHeader.getID());
		if (!isPartlyCredited) {
			InvoiceHeader credited = getInvoiceHeader(originalInvoiceHeader.getID());
			credited.setCredited(1);
			pdInvoiceHeader.store(credited);
		}
		if (restoreCutOff) {
			pdInvoiceHeader.restoreCutOffDate(originalInvoiceHeader.getID());
		}
		return credit.getID();
	}

	/**
	 * The arrival of the route controls that the driver's PDA (Pocket PC) brought back: per
	 * route control the driver, mileage, start time, voucher amount and safety remarks, per stop
	 * its arrival and departure times and travel and visit minutes; then the garment flags,
	 * garments to replace, inventory and contract transactions per customer, imported as the
	 * PDA garment ordering imports them (its log in the plant's route assistant log, named after
	 * the PDA). A failed import throws, so that nothing is kept and the PDA files stay for another
	 * try. Returns the stored route controls, one per uploaded route control.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList uploadRouteControlsFromPocketPC(CallbackObject pl, Employee employee, ArrayList routeControls, ArrayList safety, String directory,
			String configVersion, ArrayList garmentFlagsPerCust, ArrayList garmToReplacePerCust, ArrayList invTransPerCust,
			ArrayList invTransContractPerCust, Object notUsed, String plantCode, String pdaCode) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		ArrayList result = new ArrayList(routeControls.size());
		Date dateRoute = null;
		for (Iterator it = routeControls.iterator(); it.hasNext();) {
			RouteControlXML rcXML = (RouteControlXML) it.next();
			RouteControl rc = new RouteControl(rcXML.getID());
			pdRouteControl.load(rc);
			rc.setDriver(employee);
			rc.setStartMileage(rcXML.getStartMileage());
			rc.setEndMileage(rcXML.getEndMileage());
			rc.setStartTime(rcXML.getStartTime());
			rc.setVoucherAmount(rcXML.getVoucherAmount());
			rc.setSafetyRemarks(rcXML.getSafetyRemarks());
			pdRouteControl.store(rc);
			if (rcXML.getAllStops() != null) {
				for (Iterator its = rcXML.getAllStops().iterator(); its.hasNext();) {
					StopXML stopXML = (StopXML) its.next();
					Stop stop = new Stop(stopXML.getID());
					pdStop.load(stop);
					stop.setArrivalTime(stopXML.getArrivalTime());
					stop.setDepartureTime(stopXML.getDepartureTime());
					stop.setTravelMinutes(stopXML.getTravelMinutes());
					stop.setVisitMinutes(stopXML.getVisitMinutes());
					pdStop.store(stop);
				}
			}
			if (dateRoute == null) {
				dateRoute = rcXML.getDateRoute() != null ? rcXML.getDateRoute() : rc.getDrivingDate();
			}
			result.add(rc);
		}
		ImportPDAGarmentOrdering importPDA = Main.getBean(ImportPDAGarmentOrdering.class);
		Plant plant = getSession().getCurrentBusinessUnit().getPlant();
		RALogFile log = new RALogFile(plant, pdaCode, getSession(), "RouteAssistant", "Pocket PC upload");
		importPDA.setPlantLogFile(plant, pdaCode, log, AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL"));
		importPDA.initialize(dateRoute);
		try {
			if (!importPDA.importGarmFlags(proxyPL, garmentFlagsPerCust, directory)
					|| !importPDA.importGarmToReplace(proxyPL, garmToReplacePerCust, dateRoute, directory)
					|| !importPDA.importInvTrans(proxyPL, invTransPerCust, dateRoute, directory)
					|| !importPDA.importInvContractTrans(proxyPL, invTransContractPerCust, directory)) {
				throw new ServerArchipelException("The garment data of PDA " + pdaCode + " could not be imported, see the route assistant log");
			}
		} catch (ServerArchipelException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ServerArchipelException(ex.getMessage(), ex.toString());
		} finally {
			log.close();
			proxyPL.endProcess(getSession());
		}
		return result;
	}
}
