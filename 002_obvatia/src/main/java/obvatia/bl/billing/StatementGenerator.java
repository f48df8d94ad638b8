package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Statement Generator of the billing domain, as its callers use it.
 */
@Scope("prototype")
@Service
public class StatementGenerator implements Serializable {

	private static final long serialVersionUID = 1L;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDCustomerBillingInfo pdCustomerBillingInfo;
	private transient IPDARTransaction pdARTransaction;
	private transient IPDFinanceCharge pdFinanceCharge;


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
		List<?> open = pdARTransaction.getARTransForAragingControl(new SelectionCriteria().addCondition("open", 1, "null", 9));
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

	public void generateStatementsOnTrans(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger, int number, Date date, Date date2, long id, long id2, long id3, boolean flag, String text, String text2, long id4, long id5, int number2) {
		// GENERATED: needs its rule
	}
}
