/*
 * Routes the old generator's entry points to the redesigned generators. Each public run fills a
 * parameter DTO (the periodical runs through periodicalParameters), gets a generator bean from
 * Main.getBean and calls its doGenerate, then returns that call's list, the generator's own
 * invoice list, true, or nothing. The periodical run picks the down payment, correction or
 * periodical generator from its arguments. updateHashMapTurnoverGroups is separate: it totals an
 * invoice's amounts into a map keyed by turnover group and business unit, using the session's
 * business unit and the inherited credit squeeze and rounding settings.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.InvoiceGeneratorClientExcessAmounts;
import obvatia.bl.invgen.InvoiceGeneratorDeliveryNoteEU;
import obvatia.bl.invgen.InvoiceGeneratorDirectClientInvoicesForBatches;
import obvatia.bl.invgen.InvoiceGeneratorDirectEU;
import obvatia.bl.invgen.InvoiceGeneratorDownPayment;
import obvatia.bl.invgen.InvoiceGeneratorForCorrections;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.bl.invgen.InvoiceGeneratorSalesNoteEU;
import obvatia.bl.invgen.InvoiceGeneratorSalesOrderFromDelNote;
import obvatia.bl.invgen.InvoiceParametersForDirectDTO;
import obvatia.bl.invgen.InvoiceParametersForDirectInvoiceEUDTO;
import obvatia.bl.invgen.cust.CustomerInvoice_UtillityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * The invoice generator of the old mechanism (the line rules are in InvoiceGenerator_1 and
 * InvoiceGeneratorInAdvance). Its generation runs are the jobs that the redesigned generators of
 * obvatia.bl.invgen do: each run here hands its parameters to that generator, the way BillingMgr
 * does on its redesigned path, so both paths make the same invoices.
 */
@Service
@Primary
@Scope(value = "prototype")
public class InvoiceGenerator extends InvoiceGenerator_1 {

	private static final long serialVersionUID = 1L;

	public InvoiceGenerator() {
	}

	/** the periodical (or correction, or down payment) invoices of the selected customers */
	public ArrayList generateInvoices(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster, InvoiceFrequency invoiceFrequency,
			long minCustomerNo, long maxCustomerNo, boolean allCustomers, Date cutOffDate, Date fromDate, Date toDate, Date invoiceDate,
			boolean excludeCustomersInCluster, Date fromDateInAdvance, Date toDateInAdvance, boolean onlySales, boolean pwbCustomers,
			int pwbSelection, boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv,
			boolean generateCreditInvoice, Boolean isEndOfYearInvoicing, boolean corectionsOnly, String dialogCode,
			boolean generateRevenueInvoices, boolean closeActivitiesForPeriod, RouteControl rc, RouteStop routeStop, Stop stop,
			boolean directInvoiceAllServices, Date downPaymentsDate) throws ServerArchipelException {
		// The selection fields go through the shared builder first; the dialog code, route and
		// stop values and the all-services flag are set afterwards because periodicalParameters
		// takes no arguments for them.
		InvoiceParametersForPeriodicalInvoiceDTO dto = periodicalParameters(pl, invoiceBU, cluster, invoiceFrequency, minCustomerNo,
				maxCustomerNo, allCustomers, cutOffDate, fromDate, toDate, invoiceDate, excludeCustomersInCluster, fromDateInAdvance,
				toDateInAdvance, onlySales, pwbCustomers, pwbSelection, pwbClients, minClientNo, maxClientNo, allClients,
				onlyGenerateCorectionInv, generateCreditInvoice, corectionsOnly, generateRevenueInvoices, closeActivitiesForPeriod);
		dto.setDialogcode(dialogCode);
		dto.setDirectInvoiceAllServices(directInvoiceAllServices);
		dto.setRouteControl(rc);
		dto.setRouteStop(routeStop);
		dto.setStop(stop);
		// A down payment date takes precedence over both other branches: the run then goes to the
		// down payment generator even when a correction flag is also set, and returns that
		// generator's result.
		if (downPaymentsDate != null) {
			dto.setDownPaymentsDate(downPaymentsDate);
			InvoiceGeneratorDownPayment generator = Main.getBean(InvoiceGeneratorDownPayment.class);
			// The customer list is asked from the down payment generator with the run's business
			// unit, frequency and customer number range; doGenerate then gets that list, where the
			// other branches pass null.
			ArrayList customers = generator.getCustomersToInvoice(invoiceBU, null, invoiceFrequency, minCustomerNo, maxCustomerNo,
					allCustomers, false, 0, false, false, null);
			return generator.doGenerate(customers, dto);
		}
		// Either correction flag sends the run to the correction generator; this branch returns
		// null instead of a list, so a caller of this method must accept a null result.
		if (onlyGenerateCorectionInv || corectionsOnly) {
			Main.getBean(InvoiceGeneratorForCorrections.class).doGenerate(null, dto);
			return null;
		}
		// In every other case the periodical generator gets no list, only the DTO, and its
		// returned list is passed straight back.
		return Main.getBean(InvoiceGeneratorPeriodical.class).doGenerate(null, dto);
	}

	/** the same run with a progress listener (the revenue invoices of BillingMgr) */
	public ArrayList generateInvoices(ProxyCallbackProgressListener proxyPL, BusinessUnit invoiceBU, Cluster cluster,
			InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo, boolean allCustomers, Date cutOffDate,
			Date fromDate, Date toDate, Date invoiceDate, boolean excludeCustomersInCluster, Date fromDateInAdvance,
			Date toDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection, boolean pwbClients, long minClientNo,
			long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv, boolean generateCreditInvoice,
			Boolean isEndOfYearInvoicing, boolean corectionsOnly, String dialogCode, boolean generateRevenueInvoices,
			boolean closeActivitiesForPeriod, RouteControl rc, RouteStop routeStop, Stop stop, boolean directInvoiceAllServices,
			Date downPaymentsDate, Object notUsed1, Object notUsed2, Object notUsed3, Object notUsed4, Object notUsed5)
			throws ServerArchipelException {
		// A null listener gives a null callback object; otherwise its callback object is unwrapped
		// and the first form does the whole run with the same arguments in the same order.
		return generateInvoices(proxyPL != null ? proxyPL.getCallbackObject() : null, invoiceBU, cluster, invoiceFrequency,
				minCustomerNo, maxCustomerNo, allCustomers, cutOffDate, fromDate, toDate, invoiceDate, excludeCustomersInCluster,
				fromDateInAdvance, toDateInAdvance, onlySales, pwbCustomers, pwbSelection, pwbClients, minClientNo, maxClientNo,
				allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing, corectionsOnly, dialogCode,
				generateRevenueInvoices, closeActivitiesForPeriod, rc, routeStop, stop, directInvoiceAllServices, downPaymentsDate);
	}

	/**
	 * The run of an invoice job, written to the job's log files; the objects the job passes as
	 * null (the client and the parameters after the route) are not read.
	 */
	public ArrayList generateInvoices(long customerID, Object client, BusinessUnit invoiceBU, Cluster cluster,
			InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo, boolean allCustomers, Date cutOffDate,
			Date fromDate, Date toDate, Date invoiceDate, boolean excludeCustomersInCluster, Date fromDateInAdvance,
			Date toDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection, boolean pwbClients, long minClientNo,
			long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv, boolean generateCreditInvoice,
			boolean isEndOfYearInvoicing, boolean corectionsOnly, boolean generateRevenueInvoices, boolean closeActivitiesForPeriod,
			Object routeControl, Object routeStop, Object stop, boolean directInvoiceAllServices, Object notUsed1, Object notUsed2,
			Object notUsed3, Object notUsed4, Object notUsed5, boolean simulationJob, ScheduledProcessLogFile logProcessing,
			ScheduledProcessLogFile logNotInvoicedActivities, ScheduledProcessLogFile logMissingPrices,
			ScheduledProcessLogFile logNotProcessedNotes, ScheduledProcessLogFile logNotClosedBatches,
			ScheduledProcessLogFile logNotInvoicedCustomers, Object notUsed6) throws ServerArchipelException {
		// The job form gives the builder a null callback object; the run's output is instead meant
		// for the log files that are handed to the generator below.
		InvoiceParametersForPeriodicalInvoiceDTO dto = periodicalParameters(null, invoiceBU, cluster, invoiceFrequency, minCustomerNo,
				maxCustomerNo, allCustomers, cutOffDate, fromDate, toDate, invoiceDate, excludeCustomersInCluster, fromDateInAdvance,
				toDateInAdvance, onlySales, pwbCustomers, pwbSelection, pwbClients, minClientNo, maxClientNo, allClients,
				onlyGenerateCorectionInv, generateCreditInvoice, corectionsOnly, generateRevenueInvoices, closeActivitiesForPeriod);
		dto.setDirectInvoiceAllServices(directInvoiceAllServices);
		// The simulation flag comes from the job; runFromInvoiceJob is set to true on this path
		// and in processCustomer, but not in the dialog runs above.
		dto.setSimulationJob(simulationJob);
		dto.setRunFromInvoiceJob(true);
		InvoiceGeneratorPeriodical generator = Main.getBean(InvoiceGeneratorPeriodical.class);
		// The six log files are set on the generator before doGenerate, so that the run has them
		// while it processes the customers.
		generator.setLogFilesForInvoiceJob(logProcessing, logNotInvoicedActivities, logMissingPrices, logNotProcessedNotes,
				logNotClosedBatches, logNotInvoicedCustomers);
		generator.doGenerate(null, dto);
		// The result is read from the same generator instance after the run, as the invoices it
		// recorded as created, and not from doGenerate's return value.
		return generator.getInvoiceEntities().getInvoiceCreated();
	}

	/**
	 * Copies the selection arguments one to one into a new periodical DTO; the processing file
	 * name is the only value worked out here.
	 */
	private static InvoiceParametersForPeriodicalInvoiceDTO periodicalParameters(CallbackObject pl, BusinessUnit invoiceBU,
			Cluster cluster, InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo, boolean allCustomers,
			Date cutOffDate, Date fromDate, Date toDate, Date invoiceDate, boolean excludeCustomersInCluster, Date fromDateInAdvance,
			Date toDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection, boolean pwbClients, long minClientNo,
			long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv, boolean generateCreditInvoice,
			boolean corectionsOnly, boolean generateRevenueInvoices, boolean closeActivitiesForPeriod) {
		InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
		dto.setCallbackobject(pl);
		dto.setInvoiceDate(invoiceDate);
		dto.setInvoiceBU(invoiceBU);
		dto.setCluster(cluster);
		dto.setInvoiceFrequency(invoiceFrequency);
		dto.setMinCustomerNo(minCustomerNo);
		dto.setMaxCustomerNo(maxCustomerNo);
		dto.setAllCustomers(allCustomers);
		dto.setCutOffDate(cutOffDate);
		dto.setFromDate(fromDate);
		dto.setToDate(toDate);
		dto.setExcludeCustomersInCluster(excludeCustomersInCluster);
		dto.setFromDateInAdvance(fromDateInAdvance);
		dto.setToDateInAdvance(toDateInAdvance);
		dto.setOnlySales(onlySales);
		dto.setPwbCustomers(pwbCustomers);
		dto.setPwbSelection(pwbSelection);
		dto.setPwbClients(pwbClients);
		dto.setMinClientNo(minClientNo);
		dto.setMaxClientNo(maxClientNo);
		dto.setAllClients(allClients);
		dto.setOnlyGenerateCorectionInv(onlyGenerateCorectionInv);
		dto.setCorectionsOnly(corectionsOnly);
		dto.setGenerateCreditInvoice(generateCreditInvoice);
		dto.setGenerateRevenueInvoices(generateRevenueInvoices);
		dto.setCloseActivitiesForPeriod(closeActivitiesForPeriod);
		// With generateRevenueInvoices true the file name is "GenerateTestInvoicesForRevenue";
		// with false it is "GenerateTestInvoices".
		dto.setProcessingFileName(generateRevenueInvoices ? "GenerateTestInvoicesForRevenue" : "GenerateTestInvoices");
		return dto;
	}

	/** the direct invoices of the route controls */
	public ArrayList generateDirectEUInvoices(CallbackObject pl, BusinessUnit invoiceBU, ArrayList routeControls, int sortingType,
			boolean routeList, String dialogCode) throws ServerArchipelException {
		// The route controls travel as doGenerate's list, while the sort type, the route list
		// flag, the business unit and the dialog code travel in the DTO.
		InvoiceParametersForDirectDTO dto = new InvoiceParametersForDirectDTO();
		dto.setCallbackobject(pl);
		dto.setSorttype(sortingType);
		dto.setRoutelist(routeList);
		dto.setInvoiceBU(invoiceBU);
		dto.setDialogcode(dialogCode);
		dto.setProcessingFileName("GenerateTestInvoices");
		return Main.getBean(InvoiceGeneratorDirectEU.class).doGenerate(routeControls, dto);
	}

	/**
	 * The direct invoices of delivery notes: sales orders (from the sales order dialog, or the
	 * delivery note maintenance's tab 4) by the sales order generator, else by the delivery note
	 * generator. Returns true.
	 */
	public boolean generateDirectEUInvoicesForDeliveryNotes(CallbackObject pl, boolean oneInvoiceForAll, BusinessUnit invoiceBU,
			ArrayList deliveryNotes, Date invoiceDate, String calledFromDialog, int tabNr, long debtorID) throws ServerArchipelException {
		InvoiceParametersForDirectInvoiceEUDTO dto = new InvoiceParametersForDirectInvoiceEUDTO();
		dto.setCallbackobject(pl);
		dto.setInvoiceDate(invoiceDate);
		dto.setInvoiceBU(invoiceBU);
		dto.setOneInvoiceForAll(oneInvoiceForAll);
		dto.setProcessingFileName("GenerateDirectInvoices");
		// The string equals calls are on the constants, so a null dialog name falls to the
		// delivery note branch. The maintenance dialog picks the sales order generator only on tab
		// 4; for example "MaintainDeliveryNotes" with tab 2 goes to the delivery note generator.
		if ("SalesOrder".equals(calledFromDialog) || ("MaintainDeliveryNotes".equals(calledFromDialog) && tabNr == 4)) {
			dto.setForSalesOrder(true);
			Main.getBean(InvoiceGeneratorSalesOrderFromDelNote.class).doGenerate(deliveryNotes, dto);
		} else {
			// Only the delivery note branch also stores the notes and the debtor ID in the DTO;
			// both branches pass the notes as doGenerate's list.
			dto.setDeliveryNotes(deliveryNotes);
			dto.setDebtorID(debtorID);
			Main.getBean(InvoiceGeneratorDeliveryNoteEU.class).doGenerate(deliveryNotes, dto);
		}
		// Neither generator's result is passed back: the method gives true whenever doGenerate
		// returns without throwing.
		return true;
	}

	/** the direct client invoices of the batches */
	public ArrayList generateDirectClientInvoicesForBatches(CallbackObject pl, BusinessUnit invoiceBU, ArrayList batches, Date invoiceDate,
			String calledFromDialog) throws ServerArchipelException {
		// The generator is kept in a local variable so that its invoices can be read once
		// doGenerate has returned.
		InvoiceGeneratorDirectClientInvoicesForBatches generator = Main.getBean(InvoiceGeneratorDirectClientInvoicesForBatches.class);
		InvoiceParametersForDirectInvoiceEUDTO dto = new InvoiceParametersForDirectInvoiceEUDTO();
		dto.setCallbackobject(pl);
		dto.setInvoiceDate(invoiceDate);
		dto.setProcessingFileName("GenerateTestInvoices");
		dto.setInvoiceBU(invoiceBU);
		dto.setDialogcode(calledFromDialog);
		generator.doGenerate(batches, dto);
		return generator.getInvoices();
	}

	/** the invoices of the sales notes (work orders) */
	public ArrayList generateSalesNotesDirectEUInvoices(CallbackObject pl, ArrayList workOrders, Date invoiceDate, String calledFromDialog)
			throws ServerArchipelException {
		// Unlike the other direct runs, this DTO gets no business unit and no dialog code.
		InvoiceGeneratorSalesNoteEU generator = Main.getBean(InvoiceGeneratorSalesNoteEU.class);
		InvoiceParametersForDirectInvoiceEUDTO dto = new InvoiceParametersForDirectInvoiceEUDTO();
		dto.setCallbackobject(pl);
		dto.setInvoiceDate(invoiceDate);
		dto.setProcessingFileName("CustomerSalesNoteInvoices");
		generator.doGenerate(workOrders, dto);
		return generator.getInvoices();
	}

	/** the invoices of the clients' excess amounts of the customers */
	public void generateClientExcessAmountInvoices(ProxyCallbackProgressListener proxyPL, ArrayList customers, Date invoiceDate)
			throws ServerArchipelException {
		// The listener is unwrapped as in the second generateInvoices form; the run returns
		// nothing to the caller.
		InvoiceParametersForDirectInvoiceEUDTO dto = new InvoiceParametersForDirectInvoiceEUDTO();
		dto.setCallbackobject(proxyPL != null ? proxyPL.getCallbackObject() : null);
		dto.setInvoiceDate(invoiceDate);
		dto.setProcessingFileName("ClientExcessAmountInvoices");
		dto.setDialogcode("ClientExcessAmount");
		Main.getBean(InvoiceGeneratorClientExcessAmounts.class).doGenerate(customers, dto);
	}

	/** the visit dates of the customer in the period, as the periodical generator's utility bean works them out */
	public ArrayList calculateDeliveries(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, Customer customer, java.sql.Date date, java.sql.Date date2) throws ServerArchipelException {
		// The bean gets null as its first argument, then the customer and the two dates of the
		// period.
		return Main.getBean(CustomerInvoice_UtillityBean.class).calculateDeliveries(null, customer, date, date2);
	}

	/**
	 * The invoices of one customer for the period (fromDate to toDate) on the invoice date, made by the
	 * periodical generator as a simulation (nothing stored) into the caller's log files; the other
	 * arguments of the old mechanism are not read.
	 */
	public ArrayList processCustomer(ProxyCallbackProgressListener proxyCallbackProgressListener, Customer customer, BusinessUnit businessUnit, java.util.Date date, Object value, Object value2, Object value3, boolean flag, java.sql.Date fromDate, java.sql.Date toDate, int number, ArrayList arrayList, ArrayList arrayList2, int number2, ArrayList arrayList3, ScheduledProcessLogFile scheduledProcessLogFile, ScheduledProcessLogFile scheduledProcessLogFile2, ScheduledProcessLogFile scheduledProcessLogFile3, boolean flag2, boolean flag3, int number3, int number4, int number5, int number6, Object value4, Object value5, boolean flag4, int number7, boolean flag5, int number8, int number9, boolean flag6, boolean flag7, Object value6, Object value7, boolean flag8, boolean flag9, boolean flag10, Object value8, boolean flag11, Object value9, Object value10, Object value11, Object value12, Object value13, Object value14) throws ServerArchipelException {
		// The selection is narrowed to one customer by giving the same number as both minimum and
		// maximum, with allCustomers false; customer 1234 gives the range 1234 to 1234. The
		// customer and the date must not be null, since getNumber and getTime are called on them,
		// and the util date becomes a sql date for the invoice date.
		InvoiceParametersForPeriodicalInvoiceDTO dto = periodicalParameters(
				proxyCallbackProgressListener != null ? proxyCallbackProgressListener.getCallbackObject() : null, businessUnit, null,
				null, customer.getNumber(), customer.getNumber(), false, null, fromDate, toDate, new Date(date.getTime()), false, null, null,
				false, false, 0, false, 0, 0, false, false, false, false, false, false);
		dto.setSimulationJob(true);
		dto.setRunFromInvoiceJob(true);
		InvoiceGeneratorPeriodical generator = Main.getBean(InvoiceGeneratorPeriodical.class);
		// The three given log files take the first, third and fourth places of the generator's log
		// setter; the second, fifth and sixth places get null.
		generator.setLogFilesForInvoiceJob(scheduledProcessLogFile, null, scheduledProcessLogFile2, scheduledProcessLogFile3, null, null);
		generator.doGenerate(null, dto);
		return generator.getInvoiceEntities().getInvoiceCreated();
	}

	/**
	 * Adds the amounts of the invoice's extended lines per turnover group and business unit (keys
	 * "turnoverGroupID||businessUnitID"), the activities' amounts per their processing business
	 * unit; then the credit squeeze and the rounding amount on their turnover groups.
	 */
	public void updateHashMapTurnoverGroups(HashMap htable, InvoiceHeader invoiceHeader) {
		// Lines not marked extend are skipped, and so are lines of type ID 15 that have no
		// turnover group and a zero amount.
		for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
			InvoiceLine invoiceLine = (InvoiceLine) it.next();
			if ((invoiceLine.getInvoiceLineType().getID() == 15 && invoiceLine.getTurnoverGroup() == null && invoiceLine.getAmount() == 0)
					|| !invoiceLine.isExtend()) {
				continue;
			}
			// The session's current business unit is the fallback for an activity with no
			// processing business unit or one with an ID of 0 or less; it also forms the key of
			// the credit squeeze and rounding amounts below.
			long buID = session.getCurrentBusinessUnit().getID();
			ArrayList activities = invoiceLine.getAllInvoiceLineActivities();
			if (activities != null && !activities.isEmpty()) {
				for (Iterator itILA = activities.iterator(); itILA.hasNext();) {
					InvoiceLineActivity ila = (InvoiceLineActivity) itILA.next();
					long procBU = ila.getProcessingBusinessUnit() != null && ila.getProcessingBusinessUnit().getID() > 0
							? ila.getProcessingBusinessUnit().getID() : buID;
					// For example, turnover group 7 and processing business unit 3 give the key
					// "7||3", and add sums every amount under that key; the line must have a
					// turnover group here, or getID fails.
					add(htable, invoiceLine.getTurnoverGroup().getID() + "||" + procBU, ila.getAmount());
				}
			} else if (invoiceLine.getAmountPerCustomerTurnoverGroupAndBU() != null) {
				HashMap lineAmounts = invoiceLine.getAmountPerCustomerTurnoverGroupAndBU();
				for (Iterator itKey = lineAmounts.keySet().iterator(); itKey.hasNext();) {
					String key = (String) itKey.next();
					add(htable, key, ((Double) lineAmounts.get(key)).doubleValue());
				}
			}
		}
		String buKey = "||" + session.getCurrentBusinessUnit().getID();
		// The credit limit amount is booked on the credit squeeze turnover group only when
		// creditSqueezeToAR is set, that turnover group exists and the amount is not zero; these
		// fields are inherited generator state.
		if (creditSqueezeToAR && tgCreditSqueeze != null && invoiceHeader.getCreditLimitAmount() != 0) {
			add(htable, tgCreditSqueeze.getID() + buKey, invoiceHeader.getCreditLimitAmount());
		}
		// In the same way, the rounding amount is booked only when roundTotalAmntInvoice is above
		// 0, the rounding turnover group exists and the amount is not zero.
		if (roundTotalAmntInvoice > 0 && tgRoundInvoiceAmnt != null && invoiceHeader.getRoundingAmount() != 0) {
			add(htable, tgRoundInvoiceAmnt.getID() + buKey, invoiceHeader.getRoundingAmount());
		}
	}

	/**
	 * A new key starts at the amount; an existing key gets the amount added, so 10.0 plus 2.5
	 * gives 12.5. The map is raw, so a value under the key that is not a Double fails the cast.
	 */
	private static void add(HashMap htable, String key, double amount) {
		Double total = (Double) htable.get(key);
		htable.put(key, Double.valueOf(total == null ? amount : total.doubleValue() + amount));
	}
}
