/*
 * Builds one stock charge invoice line from the customer's status quo stock charge records. The
 * direct-invoice entry point reuses the periodical path. That path reads the customer collection
 * from custInvGen and prices it once. It then walks every record, summing the quantity and booking
 * it into activity, cost center report and cost center invoice lists. The line takes the next line
 * number before the lists are attached, and the activities are then priced and split per business
 * unit only when hasMoreBU says so.
 */
package obvatia.bl.invgen.line;

import java.util.ArrayList;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQStockCharge;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.customer.IPDCustomerStockChargePrice;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Stock charge line (type 23): one line for all status quo stock charge lines of the customer, the
 * summed quantity at the customer's stock charge price on the invoice's end date (0 when there is
 * none, with a warning). The quantities are booked on the invoice's cost center in the status
 * quo's week.
 */
@Service
@Scope("prototype")
public class InvoiceLineStockCharge extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	protected IPDCustomerStockChargePrice pdCustomerStockChargePrice;

	public InvoiceLineStockCharge() {
		super(23, 0);
	}

	/** a direct invoice charges them by the same rule when the plant has the line type */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Without line type 23 in the plant's setup, no stock charge line is made on a direct
		// invoice.
		if (isInvoiceLineTypeDefined(23)) {
			doGeneratePeriodicalLines(invoiceHeader);
		}
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> sqStockChargeLines = custInvGen.getInitialCollection(CustomerCollection.SQSTOCKCHARGE);
		// No records means no line at all, rather than a zero-quantity line.
		if (sqStockChargeLines == null || sqStockChargeLines.isEmpty()) {
			return;
		}
		CostCenter defaultCostCenter = invoiceHeader.getCostCenter();
		// The price stays 0 when none is found, so the line is still created, with amount 0.
		double price = 0.0;
		IPOPrice poPrice = pdCustomerStockChargePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
		if (poPrice == null) {
			custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Customer stock charge price not found. ");
		} else {
			price = poPrice.getPrice();
			custInvGen.write_debugMessage(2, "Customer stock charge price=" + price);
		}
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
		double billQty = 0.0;
		// Each record adds its quantity; for example, records of 10 and 5 give billQty 15, which
		// at price 2.5 becomes amount 37.5 below.
		for (Object o : sqStockChargeLines) {
			SQStockCharge sqStockCharge = (SQStockCharge) o;
			int year = sqStockCharge.getStatusQuoHeader().getYear();
			int week = sqStockCharge.getStatusQuoHeader().getWeek();
			custInvGen.write_debugMessage(3, "SQYear=" + year + ", SQWeek=" + week + ", ProcessBU_ID="
					+ sqStockCharge.getStatusQuoHeader().getProcessBusinessUnit().getID() + ", QTY=" + sqStockCharge.getQuantity());
			// All three bookings use the invoice's cost center, with the status quo's year and
			// week where the call takes them.
			insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, sqStockCharge.getStatusQuoHeader().getProcessBusinessUnit(),
					defaultCostCenter, year, week, sqStockCharge.getQuantity(), 0);
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, year, week, sqStockCharge.getQuantity(), 0);
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, defaultCostCenter, sqStockCharge.getQuantity(), 0, 0, false);
			billQty += sqStockCharge.getQuantity();
		}
		// the line is made on the session's business unit
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(23);
		InvoiceLineVarious invLine = createVariousInvoiceLine(lineType, invoiceHeader, "",
				getInvLineDescription(lineType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), billQty, 0, 0,
				price * billQty, price, session.getCurrentBusinessUnit().getID(), "", 0, 0, 0, 0);
		// The shared line counter is advanced here so the next generated line gets a distinct
		// number.
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		// Activity amounts use two more decimals than the invoice amount, for example 4 for a
		// currency with 2.
		processInvoiceLineActivitiesPerProc(activities, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
		if (hasMoreBU(activities)) {
			createInvoiceLineActivitiesPerProcBU(activities, invLine);
		}
	}
}
