package obvatia.bl.invgen.line.rent;

import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Rent lines (type 1) of a route control's direct invoice: the rent of the week of the invoice
 * date, as the periodical rent of a week, for the wearer inventories to invoice (those under a
 * temporary rent stop are not collected): one line per rent product list line (billing method 1;
 * the lines with a size first, then those of every size, "*") for the items in circulation of its
 * inventories, per cost center of their distribution points. The inventories charged are
 * processed; those of no rent product list line stay in the collection, which the route control's
 * warning lists as charged no lease.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentDirectUS extends AbstractInvoiceLineRentGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineRentDirectUS() {
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> plpcLines = custInvGen.getInitialCollection(CustomerCollection.PLPC);
		ArrayList<?> wearerInventories = custInvGen.getInitialCollection(CustomerCollection.WEARERINVENTORIES);
		if (!isInvoiceLineTypeDefined(1) || plpcLines == null || wearerInventories == null || wearerInventories.isEmpty()) {
			return;
		}
		ArrayList<?> rPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), true);
		ArrayList<?> rDiscountLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), false);
		int year = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
		int week = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());
		ArrayList<WearerInventory> left = new ArrayList<>();
		for (Object o : wearerInventories) {
			left.add((WearerInventory) o);
		}
		for (int pass = 0; pass < 2; pass++) {
			for (Object p : plpcLines) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) p;
				if (plpc.getBillingMethod() != 1 || "*".equals(plpc.getSizeDefinition().getCode()) != (pass == 1)) {
					continue;
				}
				ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
				ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
				for (Iterator<WearerInventory> it = left.iterator(); it.hasNext();) {
					WearerInventory wInv = it.next();
					if (!plpc.getProduct().equals(wInv.getProduct()) || !plpc.getFinishingMethod().equals(wInv.getFinishingMethod())
							|| !plpc.getSizeDefinition().equals(wInv.getSizeDefinition()) && pass == 0) {
						continue;
					}
					// an inventory is charged on one product list line
					it.remove();
					CostCenter cc = wInv.getWearerEmployment().getDistributionPoint().getCostCenter();
					double quantity = wInv.getCircInventory();
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, year, week, quantity, 0);
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, quantity, 0, 0, false);
					invoiceEntities.getProcessedInvoiceEntities().getProcessedWearerInventories().add(wInv);
				}
				if (!costCenterReportLines.isEmpty()) {
					createRentLine(invoiceHeader, plpc, rPriceLists, rDiscountLists, costCenterReportLines, costCenterInvoiceLines,
							new ArrayList<InvoiceLineActivity>(), plpc.getProcessBU_ID());
				}
			}
		}
		custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES, left);
	}
}
