package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.Date;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.billing.IPDInvoiceLineSubType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Loss and credit lines for pool items (type 9): one line of sub type 37 for the pool items lost
 * (their loss amounts) and one of sub type 38 for the items credited (their credit amounts), one
 * piece per item, on the business unit of the last item. Each item is marked billed (loss status
 * 1) and booked on its cost center in the week of its loss period's end (loss for pool method 1),
 * else of the invoice's end date.
 */
@Service
@Scope("prototype")
public class InvoiceLineLossCreditForPool extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	protected IPDInvoiceLineSubType pdInvoiceLineSubType;

	public InvoiceLineLossCreditForPool() {
		super(9, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		createLine(invoiceHeader, custInvGen.getInitialCollection(CustomerCollection.UILOSSFORPOOL), 37);
		createLine(invoiceHeader, custInvGen.getInitialCollection(CustomerCollection.UICREDITFORPOOL), 38);
	}

	private void createLine(InvoiceHeader invoiceHeader, ArrayList<?> items, int subtype) throws ServerArchipelException {
		if (items == null || items.isEmpty()) {
			return;
		}
		String description = pdInvoiceLineSubType.getDescription(subtype, 9L, session.getCurrentLanguage().getID());
		int lossForPoolMethod = settingsAndModules.getLossForPoolMethod();
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
		BusinessUnit bu = invoiceHeader.getInvoiceBusinessUnit();
		// the items are invoiced with the line
		ArrayList<UniqueItemLoss> processed = subtype == 37 ? invoiceEntities.getProcessedInvoiceEntities().getUiLossForPool()
				: invoiceEntities.getProcessedInvoiceEntities().getUiLossCredit();
		for (Object o : items) {
			UniqueItemLoss uil = (UniqueItemLoss) o;
			uil.setLossStatus(1);
			processed.add(uil);
			double amount = subtype == 37 ? uil.getLossAmount() : uil.getCreditAmount();
			bu = new BusinessUnit(uil.getProcessBuID());
			CostCenter cc = new CostCenter(uil.getCostCenterID());
			Date date = lossForPoolMethod == 1 && uil.getLossPeriods() != null ? uil.getLossPeriods().getPeriodEndDate() : invoiceHeader.getEndDate();
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, 1, amount, 0, false);
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, ABSUtil.getYearNumberOfWeek(date), ABSUtil.getWeekNumber(date), 1, amount);
			insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, bu, null, ABSUtil.getYearNumberOfWeek(date), ABSUtil.getWeekNumber(date), 1, amount);
		}
		double billQuantity = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines);
		double amount = 0;
		for (CostCenterReport r : costCenterReportLines) {
			amount += r.getAmount();
		}
		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(9), invoiceHeader, null, null, null,
				null, description, 0, 0, 0.0, 0.0, billQuantity, 0, 0, 0, bu.getID(), invoiceEntities.getAndIncrementLastLineNumber(), null, null,
				0, 0);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		if (hasMoreBU(activities)) {
			createInvoiceLineActivitiesPerProcBU(activities, invLine);
		}
		invLine.setInvoiceLineSubType(subtype);
		// the amount is the total of the items, not rounded
		invLine.setAmount(amount);
	}
}
