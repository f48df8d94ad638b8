package obvatia.bl.invgen.line.wash;

import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineUnderuse;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Wash lines (type 2) of a periodical or direct invoice: per line of the customer's product list whose wash
 * price applies, the billable pieces of the period's delivery notes (delivered less the pieces
 * without charge, the free clean changes and the clean loads, as InvoiceEntities counts them) of
 * the product or its substitute, per cost center and week of delivery, at the wash price (price
 * type 4 with price usage 1, else 1) and discount. After each list line the underuse rule runs on
 * the lines made for it.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashGenerator extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	public InvoiceLineWashGenerator() {
		super(2, 0);
	}

	public void doGenerateWashPeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		createWashLines(invoiceHeader, true);
	}

	/**
	 * The wash lines of a direct invoice: the same lines of the route control's delivery notes, without underuse (billed on
	 * the periodical invoices only); the notes are invoiced with them.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		createWashLines(invoiceHeader, false);
	}

	/** the notes are invoiced with the lines, when the plant has the wash line type */
	private void createWashLines(InvoiceHeader invoiceHeader, boolean underuseToo) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(2)) {
			return;
		}
		ArrayList<?> plpcLines = custInvGen.getInitialCollection(CustomerCollection.PLPC);
		ArrayList<?> deliveryNotes = custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		ArrayList processed = invoiceEntities.getProcessedInvoiceEntities().getProcessedDeliveryNotes();
		for (Object pn : deliveryNotes == null ? new ArrayList<>() : deliveryNotes) {
			if (!processed.contains(pn)) {
				processed.add(pn);
			}
		}
		if (plpcLines == null || plpcLines.isEmpty()) {
			return;
		}
		boolean hasUnderUse = settingsAndModules.hasUnderUseModule();
		ArrayList<?> wDiscountLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 1, invoiceHeader.getEndDate(), false);
		InvoiceEntitiesWash invoiceEntitiesWash = new InvoiceEntitiesWash();
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		for (Object p : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) p;
			if (!plpc.shouldInvoice(2, 0, hasUnderUse, settingsAndModules.isSsCogEnabled(), settingsAndModules.isSsChargeWashChangesWeek())) {
				continue;
			}
			loggingPLPCDetails(invoiceHeader, plpc);
			int firstLineIndex = invoiceHeader.getInvoiceLines() == null ? 0 : invoiceHeader.getInvoiceLines().size();
			ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
			ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
			long processBU_ID = -1;
			double deliveredAll = 0;
			for (Object o : deliveryNotes == null ? new ArrayList<>() : deliveryNotes) {
				PackingNote pn = (PackingNote) o;
				if (pn.getAllPackingNoteLines() == null || pn.getFreeOfChargeReason() != null || !plpc.isActive(pn.getDeliveryDate())) {
					continue;
				}
				for (Object l : pn.getAllPackingNoteLines()) {
					PackingNoteLine pnLine = (PackingNoteLine) l;
					if (!belongsToPLPC(plpc, pnLine)) {
						continue;
					}
					double billable = pnLine.getDeliveredAmount() - pnLine.getNoChargeFirstIssue() - pnLine.getNoChargeActiveSeason()
							- pnLine.getNoChargeFirstIssueCog() - pnLine.getNoChargePrevRejected() - pnLine.getNoChargePrevShortage()
							- pnLine.getQtyFreeCleanChange() - pnLine.getNoChargeGDDeliveryForPool() - pnLine.getNoChargeGDDeliveryForPoolCOG()
							- pnLine.getCleanLoadQty();
					deliveredAll += pnLine.getDeliveredAmount();
					CostCenter cc = pn.getDistributionPoint() == null ? invoiceHeader.getCostCenter() : costCenterOf(pn.getDistributionPoint());
					int year = ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate());
					int week = ABSUtil.getWeekNumber(pn.getDeliveryDate());
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, year, week, billable, 0);
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, billable, 0, pnLine.getDeliveredAmount(), false);
					insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, pn.getProcessBU(), null, year, week, billable, 0);
					if (processBU_ID <= 0 && pn.getProcessBU() != null) {
						processBU_ID = pn.getProcessBU().getID();
					}
				}
			}
			if (!costCenterReportLines.isEmpty()) {
				plpc.setCurrentPrice(1, pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 1, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
						plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), false, plpc.getID()));
				plpc.setCurrentDiscount(1, pdPrices.findDiscount(1, wDiscountLists, plpc, invoiceHeader.getEndDate(),
						plpc.getProduct() != null && plpc.getProduct().getTypeOfMerchandise() != 1));
				// -999: no price
				double price = plpc.getCurrentPrice(1) == null ? -999 : plpc.getCurrentPriceValue(1);
				double discount = plpc.getCurrentDiscountValue(1);
				double netPrice = price == -999 ? price : price * (100 - discount) / 100;
				int priceFactor = plpc.getFinishingMethod().getPriceFactor();
				double quantity = ccrp.processCostCenterReport(costCenterReportLines, netPrice, 0, decimals + 2, priceFactor);
				double notRoundedAmount = price == -999 ? 0 : ccil.processCostCenterInvoice(costCenterInvoiceLines, netPrice, 0, decimals + 2, priceFactor, 1);
				if (activities.size() > 1) {
					processInvoiceLineActivitiesPerProc(activities, netPrice, 0, decimals + 2, priceFactor);
				}
				InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(2), invoiceHeader, plpc.getProduct(),
						plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
						plpc.getSoilCountMethod(), price, discount, quantity, (int) deliveredAll, 0, notRoundedAmount,
						processBU_ID > 0 ? processBU_ID : plpc.getProcessBU_ID(), invoiceEntities.getAndIncrementLastLineNumber(), "", plpc, 0, 0);
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				if (hasMoreBU(activities)) {
					createInvoiceLineActivitiesPerProcBU(activities, invLine);
				}
			}
			// the underuse of the list line, over the lines made for it
			if (underuseToo) {
				InvoiceLineUnderuse underuse = Main.getBean(InvoiceLineUnderuse.class);
				underuse.setInvoiceEntityWash(invoiceEntitiesWash);
				underuse.doGeneratePeriodicalLines(plpc, invoiceHeader, firstLineIndex);
			}
		}
	}

	/** the delivery note line is of the product (or its substitute), size (or "*", or substitute size) and finishing method */
	private static boolean belongsToPLPC(ProductListPerCustomer plpc, PackingNoteLine pnLine) {
		return (plpc.getProduct().getID() == pnLine.getProduct().getID() || plpc.getProduct().getID() == pnLine.getSubstituteProductID())
				&& (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || "*".equals(plpc.getSizeDefinition().getCode())
						|| plpc.getSizeDefinition().getID() == pnLine.getSubstituteSizeID())
				&& plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID();
	}
}
