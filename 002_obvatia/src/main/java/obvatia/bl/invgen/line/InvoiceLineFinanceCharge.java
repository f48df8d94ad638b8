package obvatia.bl.invgen.line;

import java.util.ArrayList;

import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.FinanceCharge;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Finance charge lines (type 13): when the debtor's billing info puts finance charges on the
 * invoice (put-on 1, a positive number of days) and the invoice has lines, one line per
 * outstanding finance charge: the amount due times the charge's percentage. The charge is marked
 * processed on the invoice date.
 */
@Service
@Scope("prototype")
public class InvoiceLineFinanceCharge extends AbstractInvoiceLineGenerator {

	public InvoiceLineFinanceCharge() {
		super(13, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(13) || invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
			return;
		}
		CustomerBillingInfo cbi = invoiceHeader.getDebtor().getCustomerBillingInfo();
		if (cbi.getFinanceChargePutOn() != 1 || cbi.getFinanceChargeDays() <= 0) {
			return;
		}
		ArrayList<?> financeCharges = custInvGen.getInitialCollection(CustomerCollection.FINANCECHARGES);
		if (financeCharges == null) {
			return;
		}
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(13);
		String description = getInvLineDescription(lineType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage());
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		for (Object o : financeCharges) {
			FinanceCharge fc = (FinanceCharge) o;
			double amount = fc.getAmountDue() * fc.getPercentage() / 100d;
			InvoiceLineVarious invoiceLine = createVariousInvoiceLine(lineType, invoiceHeader, "", description, 0, fc.getAmountDue(), 0, amount,
					fc.getPercentage(), invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
			invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

			// the amount due is booked on the invoice's cost center in the week of its end date
			ArrayList<CostCenterReport> reportLines = new ArrayList<>();
			ccrp.insertOrUpdateCostCenterReport(reportLines, invoiceHeader.getCostCenter(), ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate()),
					ABSUtil.getWeekNumber(invoiceHeader.getEndDate()), fc.getAmountDue(), 0);
			for (CostCenterReport r : reportLines) {
				r.setAmount(ABSUtil.round(r.getQuantity() * fc.getPercentage() / 100d, decimals + 2));
			}
			invoiceLine.setAllCostCenterReportLines(reportLines);

			fc.setDateProcessed(invoiceHeader.getInvoiceDate());
		}
		// the charges are processed with the invoice when it is stored
		invoiceEntities.getProcessedInvoiceEntities().getFinanceCharges().addAll(financeCharges);
	}
}
