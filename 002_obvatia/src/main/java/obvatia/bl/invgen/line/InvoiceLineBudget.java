/*
 * Turns each customer budget into a charge line and rescales the invoice's existing product lines
 * of that budget to match it. doGeneratePeriodicalLines must run after those product lines are on
 * the header, because it reads and overwrites their amounts. It resolves one tax group for the
 * whole call. Then, per budget, it gets the quantity and price, adds the charge line, scales the
 * matching lines and their cost center records by one factor, and adds the offsetting line. Line
 * numbers come from the shared counter in invoiceEntities, and a missing quantity or price rolls
 * back the transaction and aborts the invoice.
 */
package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomerInvoiceBudget;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Budget lines (type 31): per budget of the customer for the invoice, a line of the budget's
 * quantity (type 0: the quantities entered for the invoice's months, else 1) at the budget price.
 * The rent, wash, sales, weighing and other product lines (types 1, 2, 3, 4, 5, 26, 30) of the
 * budget's code are scaled so that together they make the budget amount, and a second, negative
 * line takes their scaled total off again.
 */
@Service
@Scope("prototype")
public class InvoiceLineBudget extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the quantity entered for a budget over the invoice's months; a negative result
	 * means none were entered.
	 */
	protected IPDCustomerInvoiceBudget pdCustomerInvoiceBudget;
	/**
	 * Computes the budget price; any exception it throws aborts the invoice below.
	 */
	protected IPDInvoiceHeader pdInvoiceHeader;

	public InvoiceLineBudget() {
		super(31, 0);
	}

	/**
	 * With no lines on the header there is nothing to scale, so no budget line is added either.
	 */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
			return;
		}
		long customerID = invoiceHeader.getCustomer().getID();
		long countryID = invoiceHeader.getCustomer().getCountry().getID();
		// the tax group of sub type 0 of type 31 in the customer's country, else that of type 31
		TaxGroup taxGroup = null;
		// Keys join line type and sub type with '*', so "31*0" selects the group of sub type 0 of
		// line type 31.
		Hashtable<?, ?> taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(countryID);
		if (taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
			taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get("31*0");
		}
		if (taxGroup == null) {
			// Fallback lookup per line type; taxGroup stays null when type 31 has no entry here
			// either, and both budget lines then carry null.
			HashMap<Integer, TaxGroup> taxGroups = Main.getBean(InvoiceLineTaxes.class).getTaxGroupPerInvoiceLineType(custInvGen, null, customerID,
					countryID, false);
			taxGroup = taxGroups.get(31);
		}
		// The budgets come from the generator's preloaded customer collections; without any, no
		// lines are made.
		ArrayList<?> budgets = custInvGen.getInitialCollection(CustomerCollection.BUDGETS);
		if (budgets == null || budgets.isEmpty()) {
			return;
		}
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(31);
		// Used only to round the rescaled product line amounts.
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		for (Object o : budgets) {
			CustomerBudgetDefinition custBudget = (CustomerBudgetDefinition) o;
			// Budgets of any type other than 0 always bill a single unit.
			int qty = 1;
			if (custBudget.getBudgetType() == 0) {
				qty = pdCustomerInvoiceBudget.getQuantityForInvoice(customerID, invoiceHeader.getStartYear(), invoiceHeader.getStartMonth(),
						invoiceHeader.getEndYear(), invoiceHeader.getEndMonth(), custBudget.getID());
				// no quantities entered for the period: no invoice for the customer
				if (qty < 0) {
					String msg = "No quantities have been entered for customer " + invoiceHeader.getCustomer().getNumber() + " Budget "
							+ custBudget.getCode() + ", no invoice could be generated.";
					custInvGen.write_debugMessage(4, msg);
					// The transaction is rolled back before throwing, so the failure ends invoice
					// generation for this customer rather than skipping the budget.
					Transaction.rollback();
					throw new ServerArchipelException(msg);
				}
			}
			double price = 0;
			try {
				price = pdInvoiceHeader.callBudgetPrice(customerID, custBudget, invoiceHeader);
			} catch (Exception e) {
				// The cause is only logged; the thrown exception carries the readable message
				// instead.
				ExceptionHandlerServer.handleWithLogOnly(e, "");
				String msg = "The price could not be determined for customer " + invoiceHeader.getCustomer().getNumber() + " Budget "
						+ custBudget.getCode() + ", no invoice could be generated.";
				custInvGen.write_debugMessage(4, msg);
				Transaction.rollback();
				throw new ServerArchipelException(msg);
			}
			// a budget without a price shows -999 as its price
			InvoiceLineVarious invLine = createVariousInvoiceLine(lineType, invoiceHeader, custBudget.getCode(), custBudget.getDescription(), qty,
					0d, 0d, qty * price, price == 0 ? -999 : price, invoiceHeader.getCustomer().getDefaultBU().getID(), "", 0, 0, 0, 0);
			invLine.setTaxGroup(taxGroup);
			// Numbers come from the shared counter, so the charge line is numbered before any
			// offsetting line of the same budget.
			invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

			// Only lines carrying this budget's code and one of the seven listed product types
			// take part; others keep their amounts.
			double sumInvoiceLinesAmount = 0d;
			ArrayList<InvoiceLine> linesToUpdate = new ArrayList<>();
			for (InvoiceLine il : invoiceHeader.getInvoiceLines()) {
				long typeID = il.getInvoiceLineType().getID();
				if (custBudget.getCode().equals(il.getBudgetCode())
						&& (typeID == 1L || typeID == 2L || typeID == 26L || typeID == 30L || typeID == 5L || typeID == 4L || typeID == 3L)) {
					sumInvoiceLinesAmount += il.getAmount();
					linesToUpdate.add(il);
				}
			}
			// Example: qty 2 at price 50 gives 100; matched lines of 30 and 50 sum to 80, so the
			// factor is 1.25 and they become 37.5 and 62.5. When the matched lines sum to 0, the
			// factor is 0: every matched line is set to 0 and no offsetting line follows.
			double factor = sumInvoiceLinesAmount != 0d ? qty * price / sumInvoiceLinesAmount : 0d;
			double sum = 0d;
			for (InvoiceLine il : linesToUpdate) {
				// The unscaled amount is kept before it is overwritten.
				il.setOriginalAmount(il.getAmount());
				// Each line is rounded on its own, so the rounded lines can miss qty * price by a
				// few cents.
				il.setAmount(ABSUtil.round(il.getAmount() * factor, decimals));
				sum += il.getAmount();
				if (il.getAllCostCenterInvoiceLines() != null) {
					for (Object c : il.getAllCostCenterInvoiceLines()) {
						CostCenterInvoiceLine ccil = (CostCenterInvoiceLine) c;
						ccil.setOriginalAmount(ccil.getAmount());
						// Cost center invoice lines are scaled by the same factor but left
						// unrounded.
						ccil.setAmount(ccil.getAmount() * factor);
					}
				}
				if (il.getAllCostCenterReportLines() != null) {
					for (Object c : il.getAllCostCenterReportLines()) {
						CostCenterReport ccr = (CostCenterReport) c;
						// Report lines are scaled in place with no original amount kept.
						ccr.setAmount(ccr.getAmount() * factor);
					}
				}
			}
			// the second line takes off exactly what the scaled lines hold
			if (factor != 0) {
				// The offsetting amount is the sum of the rounded lines, not qty * price: three
				// lines rounded to 33.33 give -99.99 against a charge of 100. This line uses the
				// session's business unit and passes the budget code where the charge line passes
				// an empty string.
				InvoiceLineVarious creditLine = createVariousInvoiceLine(lineType, invoiceHeader, custBudget.getCode(), custBudget.getDescription(),
						-qty, 0d, 0d, -sum, price, session.getCurrentBusinessUnit().getID(), custBudget.getCode(), 0, 0, 0, 0);
				creditLine.setTaxGroup(taxGroup);
				creditLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			}
		}
	}
}
