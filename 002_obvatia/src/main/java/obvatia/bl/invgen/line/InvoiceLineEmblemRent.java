/*
 * Pairs each product list line with the status quo records it matches. Each counted record's
 * quantity is added, per emblem template, to three lists at once: cost center report lines, cost
 * center invoice lines and activities per process business unit. A second loop prices each
 * template and writes one product line that carries those lists. Records are removed from the
 * shared collection as they are used, so an earlier product list line takes a matching record
 * before a later one. The maps keep insertion order, so the lines follow the order in which their
 * templates were first counted.
 */
package obvatia.bl.invgen.line;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Emblem rent lines (type 19): per rent emblem template, the emblems in circulation on the items
 * of the customer's product list (size "*" matching every size), plus the items beyond their
 * lifetime when the product keeps a percentage after depreciation, at the template's emblem rent
 * price (price type 8). On demand invoices (frequency 115) and monthly prices count only the
 * status quo of the last week before the invoice's end, and on demand the price is per month.
 */
@Service
@Scope("prototype")
public class InvoiceLineEmblemRent extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	public InvoiceLineEmblemRent() {
		super(19, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> plpcLines = custInvGen.getInitialCollection(CustomerCollection.PLPC);
		ArrayList<?> sqItemLines = custInvGen.getInitialCollection(CustomerCollection.SQITEMSFOREMBLEM);
		if (plpcLines == null || plpcLines.isEmpty() || sqItemLines == null || sqItemLines.isEmpty()) {
			return;
		}
		long frequencyID = invoiceHeader.getInvoiceFrequency().getID();
		// Computed once, so the week filter below applies to every record of this invoice or to
		// none.
		boolean lastWeekOnly = frequencyID == 115L || custInvGen.isMonthlyPrice1(frequencyID);
		// The three maps always get the same keys, because a counted record adds to all three
		// together.
		Map<EmblemTemplate, ArrayList<CostCenterReport>> ccrQuantities = new LinkedHashMap<>();
		Map<EmblemTemplate, ArrayList<CostCenterInvoiceLine>> cciQuantities = new LinkedHashMap<>();
		Map<EmblemTemplate, ArrayList<InvoiceLineActivity>> ilaPerProcessBU = new LinkedHashMap<>();
		long processBU_ID = -1;
		for (Object p : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) p;
			for (Iterator<?> itLines = sqItemLines.iterator(); itLines.hasNext();) {
				DTOSQItemsInCirculation sq = (DTOSQItemsInCirculation) itLines.next();
				// && binds tighter than ||, so a size mismatch skips the record only when the
				// product list line's size code is not "*"; a "*" line accepts any size of the
				// same product and finishing method.
				if (sq.getEmblemTemplate() == null || !sq.getEmblemTemplate().isRentEmblem() || plpc.getProduct().getID() != sq.getProductID()
						|| plpc.getSizeDefinition().getID() != sq.getSizeDefID() && !"*".equals(plpc.getSizeDefinition().getCode())
						|| plpc.getFinishingMethod().getID() != sq.getFinishingMethodID()) {
					continue;
				}
				boolean considerThisRecord = true;
				if (lastWeekOnly) {
					// Only the week just before the invoice's end date counts; a record from
					// another status quo week adds nothing here but may still be removed below.
					Date lastDate = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
					considerThisRecord = ABSUtil.getYearNumberOfWeek(lastDate) == sq.getStatusQuoHeader().getYear()
							&& ABSUtil.getWeekNumber(lastDate) == sq.getStatusQuoHeader().getWeek();
				}
				if (considerThisRecord) {
					// the first counted record gives the processing business unit
					if (processBU_ID == -1 || processBU_ID == 0L) {
						processBU_ID = sq.getStatusQuoHeader().getProcessBusinessUnitID();
					}
					long qtyToAdd = sq.getQtyRentEmblem();
					// Example: 10 rent emblems and 3 items beyond their lifetime add 13 when the
					// percentage is positive, else 10.
					if (plpc.getPercentageAfterDepreciation() > 0) {
						qtyToAdd += sq.getBeyondLifeTimeCirc();
					}
					EmblemTemplate et = sq.getEmblemTemplate();
					CostCenter cc = new CostCenter(sq.getCostCenterID());
					int year = sq.getStatusQuoHeader().getYear();
					int week = sq.getStatusQuoHeader().getWeek();
					ccrp.insertOrUpdateCostCenterReport(ccrQuantities.computeIfAbsent(et, k -> new ArrayList<>()), cc, year, week, qtyToAdd, 0);
					ccil.insertOrUpdateCostCenterInvoice(cciQuantities.computeIfAbsent(et, k -> new ArrayList<>()), cc, qtyToAdd);
					insertOrUpdateInvoiceLineActivitiesPerProcBU(ilaPerProcessBU.computeIfAbsent(et, k -> new ArrayList<>()),
							new BusinessUnit(sq.getStatusQuoHeader().getProcessBusinessUnitID()), null, year, week, qtyToAdd, 0.0);
				}
				// a record is used by one product list line, except on demand with monthly prices
				if (!(frequencyID == 115L && custInvGen.isMonthlyPrice1(frequencyID))) {
					itLines.remove();
				}
			}
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		for (Map.Entry<EmblemTemplate, ArrayList<CostCenterReport>> e : ccrQuantities.entrySet()) {
			EmblemTemplate et = e.getKey();
			ArrayList<CostCenterReport> costCenterReportLines = e.getValue();
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = cciQuantities.get(et);
			ArrayList<InvoiceLineActivity> activities = ilaPerProcessBU.get(et);
			GenericPrice currentPrice = pdPrices.findPrice(8, et, invoiceHeader.getEndDate());
			// -999: no price
			double price = currentPrice == null ? -999.0 : currentPrice.getPrice();
			if (frequencyID == 115L) {
				price = monthlyPrice(price, invoiceHeader, 4.33);
			}
			// The quantity is computed even without a price, so each template still gets a line
			// with its quantity; only the amount below depends on the price.
			double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, decimals + 2, 1);
			custInvGen.write_debugMessage(4, "Emblem Template=" + et.getCode() + ", Qty=" + quantity + ", Price" + (frequencyID == 115L ? "/month=" : "=")
					+ price);
			double notRoundedAmount = 0;
			if (price != -999.0) {
				notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, decimals + 2, 1, 1);
			}
			// Activities are priced only when the template has more than one activity entry; a
			// single entry is left as collected.
			if (activities.size() > 1) {
				processInvoiceLineActivitiesPerProc(activities, price, 0, decimals + 2, 1);
			}
			// Every line of this run gets the same processBU_ID, the one fixed while collecting,
			// whatever its template.
			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(19), invoiceHeader, null, null, null,
					et.getCode(), et.getDescription(), 0, 0, price, 0.0, quantity, 0, 0, notRoundedAmount, processBU_ID,
					invoiceEntities.getAndIncrementLastLineNumber(), "", null, 0, 0);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			if (hasMoreBU(activities)) {
				createInvoiceLineActivitiesPerProcBU(activities, invLine);
			}
		}
	}
}
