package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.customer.IPDChain;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Scope("prototype")
@Service
public class StatementGenerator implements Serializable {

	private static final long serialVersionUID = 1L;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDCustomerBillingInfo pdCustomerBillingInfo;
	private transient IPDARTransaction pdARTransaction;
	private transient IPDFinanceCharge pdFinanceCharge;
	private transient IPDCustomer pdCustomer;
	private transient IPDChain pdChain;
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDStatementLine pdStatementLine;


	public StatementGenerator() {
	}

	/** the finance charges of all business units of the plant of the session's business unit */
	public void generateFinanceChargesOnTrans(ProxyCallbackProgressListenerWithLogger proxyPL, Date cutOffDate) throws ServerArchipelException {
		long plantID = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID();
		generateFinanceChargesOnTrans(proxyPL, cutOffDate, pdBusinessUnit.getAllBusinessUnitsOfPlant(plantID));
	}

	/**
	 * Stores for each customer an outstanding finance charge, dated the cut-off date, on the open amount of
	 * its debits in the business units that were due (payment terms due date, else transaction date) more
	 * than the customer's finance charge days before the cut-off date; the invoice puts the percentage on it.
	 */
	public void generateFinanceChargesOnTrans(ProxyCallbackProgressListenerWithLogger proxyPL, Date cutOffDate, List<BusinessUnit> bus)
			throws ServerArchipelException {
		Set<Long> buIDs = new HashSet<>();
		for (BusinessUnit bu : bus) {
			buIDs.add(bu.getID());
		}
		Map<Long, CustomerBillingInfo> cbis = new HashMap<>();
		for (Object o : pdCustomerBillingInfo.getCollection(new SelectionCriteria())) {
			cbis.put(((CustomerBillingInfo) o).getID(), (CustomerBillingInfo) o);
		}
		Map<Long, Double> amountsDue = new TreeMap<>();
		// the open transactions, consolidated ones by their parent (the delegate reads a condition after "open")
		List<?> open = pdARTransaction.getARTransForAragingControl(new SelectionCriteria().addCondition("open", 1, "null", 9)
				.addCondition("not_child_consolid", 1, "null", 9));
		for (Object o : open == null ? List.of() : open) {
			ARTransaction at = (ARTransaction) o;
			CustomerBillingInfo cbi = cbis.get(at.getBillToCustomerLinK().getID());
			Date dueDate = at.getInvoiceHeader() != null && at.getInvoiceHeader().getPaymentTermsDueDate() != null
					? at.getInvoiceHeader().getPaymentTermsDueDate() : at.getArtransactionDate();
			if ("D".equalsIgnoreCase(at.getDebitCredit()) && cbi != null && buIDs.contains(at.getBusinessUnit().getID())
					&& ABSUtil.getDatePlusDays(dueDate, cbi.getFinanceChargeDays()).before(cutOffDate)) {
				amountsDue.merge(cbi.getID(), at.getAmount() - at.getTotalAppliedAmount(), Double::sum);
			}
		}
		for (Map.Entry<Long, Double> due : amountsDue.entrySet()) {
			if (due.getValue() > 0) {
				pdFinanceCharge.createFinanceCharge(due.getKey(), ABSUtil.round(due.getValue(), 2), cutOffDate);
				proxyPL.setMessage("Finance charge on " + ABSUtil.round(due.getValue(), 2) + " for customer " + due.getKey());
			}
		}
	}

	/**
	 * Makes the statements of the debtors of the business unit defaultBUId (all when not above 0) whose billing info
	 * sends statements (always, or only if past due: when a debit is due before the statement date) in the statement
	 * frequency and layout (all when not above 0), within the customer number and chain code ranges. A debtor gets one
	 * statement, or one per delivery customer when its billing info says so: an invoice header of document type 2,
	 * numbered from the invoice sequence of the session's business unit, with a line for each open transaction up to the
	 * cut-off date (with the period statement module: the debits after the last statement's cut-off date) holding its open
	 * amount. A zero balance makes a statement only with includeZeroAmount. The statement numbers are handed to the
	 * progress listener for the printing, which sorts them by sortOn.
	 */
	public void generateStatementsOnTrans(ProxyCallbackProgressListenerWithLogger proxyPL, int sortOn, Date cutOffDate, Date statementDate,
			long minCustNo, long maxCustNo, long frequencyID, boolean includeZeroAmount, String minChainCode, String maxChainCode,
			long layoutID, long defaultBUId, int calledFromProcess) throws ServerArchipelException {
		Session session = AppServer.getCurrentSession();
		BusinessUnit bu = session.getCurrentBusinessUnit();
		boolean isAmm = CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
		boolean periodStatement = AppServer.getInstance().hasModule(bu.getPlant().getCode(), "PERIODSTATEMENT");
		Status status = new Status(AppServer.getInstance().getStatusID("IN", "2", session.getLocale()));
		if (calledFromProcess > 0) {
			proxyPL.setMessage("Statements of process " + calledFromProcess + ", cut-off date " + cutOffDate);
		}
		Map<Customer, CustomerBillingInfo> debtors = new TreeMap<>((a, b) -> Long.compare(a.getNumber(), b.getNumber()));
		for (Object o : pdCustomerBillingInfo.getCollection(new SelectionCriteria())) {
			CustomerBillingInfo cbi = (CustomerBillingInfo) o;
			if ((cbi.getSendStatement() != 1 && cbi.getSendStatement() != 2)
					|| (frequencyID > 0 && (cbi.getStatementFrequency() == null || cbi.getStatementFrequency().getID() != frequencyID))
					|| (layoutID > 0 && (cbi.getStatementLayout() == null || cbi.getStatementLayout().getID() != layoutID))) {
				continue;
			}
			Customer debtor = new Customer(cbi.getID());
			pdCustomer.loadInfo(debtor);
			if (debtor.getNumber() >= minCustNo && debtor.getNumber() <= maxCustNo
					&& (defaultBUId <= 0 || (debtor.getDefaultBU() != null && debtor.getDefaultBU().getID() == defaultBUId))
					&& isInChainRange(debtor, minChainCode, maxChainCode)) {
				debtors.put(debtor, cbi);
			}
		}
		proxyPL.setNoOfUnitsBar(debtors.size());
		for (Map.Entry<Customer, CustomerBillingInfo> d : debtors.entrySet()) {
			Customer debtor = d.getKey();
			List<?> open = pdARTransaction.getAllOpenTransactions(debtor.getID(), -1L, cutOffDate, isAmm, periodStatement);
			Map<Long, List<ARTransaction>> transPerStatement = new TreeMap<>();
			for (Object o : open == null ? List.of() : open) {
				ARTransaction at = (ARTransaction) o;
				long customerID = d.getValue().isStatementPerCustomer() && at.getDelToCustomerLink() != null
						? at.getDelToCustomerLink().getID() : debtor.getID();
				transPerStatement.computeIfAbsent(customerID, id -> new ArrayList<>()).add(at);
			}
			for (Map.Entry<Long, List<ARTransaction>> t : transPerStatement.entrySet()) {
				createStatement(proxyPL, debtor, d.getValue(), t.getKey(), t.getValue(), cutOffDate, statementDate, includeZeroAmount, bu, status);
			}
			if (periodStatement && !transPerStatement.isEmpty()) {
				pdCustomerBillingInfo.updateStatementCutOffDate(debtor.getID(), cutOffDate);
			}
			proxyPL.incrementBar();
		}
	}

	/** true when no chain code range is given, else when the customer's chain code lies within it */
	private boolean isInChainRange(Customer customer, String minChainCode, String maxChainCode) throws ServerArchipelException {
		if (minChainCode == null && maxChainCode == null) {
			return true;
		}
		if (customer.getChain() == null) {
			return false;
		}
		pdChain.loadInfo(customer.getChain());
		String code = customer.getChain().getCode();
		return code != null && (minChainCode == null || code.compareTo(minChainCode) >= 0) && (maxChainCode == null || code.compareTo(maxChainCode) <= 0);
	}

	private void createStatement(ProxyCallbackProgressListenerWithLogger proxyPL, Customer debtor, CustomerBillingInfo cbi, long customerID,
			List<ARTransaction> transactions, Date cutOffDate, Date statementDate, boolean includeZeroAmount, BusinessUnit bu, Status status)
			throws ServerArchipelException {
		double balance = 0;
		boolean pastDue = false;
		for (ARTransaction at : transactions) {
			double openAmount = at.getAmount() - at.getTotalAppliedAmount();
			if ("D".equalsIgnoreCase(at.getDebitCredit())) {
				balance += openAmount;
				Date dueDate = at.getInvoiceHeader() != null && at.getInvoiceHeader().getPaymentTermsDueDate() != null
						? at.getInvoiceHeader().getPaymentTermsDueDate() : at.getArtransactionDate();
				pastDue |= dueDate != null && dueDate.before(statementDate);
			} else {
				balance -= openAmount;
			}
		}
		balance = ABSUtil.round(balance, 2);
		if ((balance == 0 && !includeZeroAmount) || (cbi.getSendStatement() == 2 && !pastDue)) {
			return;
		}
		Customer customer = debtor;
		if (customerID != debtor.getID()) {
			customer = new Customer(customerID);
			pdCustomer.loadInfo(customer);
		}
		InvoiceHeader statement = new InvoiceHeader();
		statement.setDocumentType(2);
		statement.setInvoiceNumber(pdInvoiceHeader.getSequenceNextVal("SEQ_INVOICE_" + bu.getCode()));
		statement.setInvoiceDate(statementDate);
		statement.setEndDate(cutOffDate);
		statement.setInvoiceBusinessUnit(bu);
		statement.setBillToCustomer(debtor);
		statement.setCustomer(customer);
		statement.setCurrency(debtor.getCurrency());
		statement.setStatus(status);
		statement.setPreBilledAmount(balance);
		statement.setPayThisAmount(balance);
		pdInvoiceHeader.create(statement);
		for (ARTransaction at : transactions) {
			StatementLine line = new StatementLine();
			line.setStatementHeader(statement);
			line.setARTransaction(at);
			line.setTransactionDate(at.getArtransactionDate());
			line.setDebitCredit(at.getDebitCredit());
			line.setAmount(ABSUtil.round(at.getAmount() - at.getTotalAppliedAmount(), 2));
			pdStatementLine.create(line);
		}
		proxyPL.addProcessedObject(Long.valueOf(statement.getInvoiceNumber()));
		proxyPL.setMessage("Statement " + statement.getInvoiceNumber() + " for customer " + customer.getNumber() + ": " + balance);
	}
}
