package obvatia.bl.invgen.line.sales;

import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineResidentialWash;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Sales lines (type 5) of the sales and credit notes (work orders of origin 6 and 7, the old
 * mechanism's createSALESInvoiceLinesFromWO): one line per work order line, the filled quantity
 * (subtype 17) or the returned quantity (18, negative without the TRADE module) at the net sales
 * price; with emblems on sales notes, the emblems issued on them follow as lines per product,
 * size and price (per cost center when the customer splits per cost center). On a periodical
 * invoice the work orders are handed on as invoiced. The residential sales of client delivery
 * notes are the residential wash rule's.
 */
@Service
@Scope("prototype")
public class InvoiceLineSales extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	public InvoiceLineSales() {
		super(5, 0);
	}

	/** the sales and credit notes of the period, on the periodical invoice */
	public void createSALESInvoiceLinesFromWO(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		createSalesLinesFromWO(invoiceHeader, CustomerCollection.WORKORDERSFORSALES, false);
	}

	/** the lines of the sales and credit notes of the collection, handed on as invoiced (InvoiceLineSalesFromWO) */
	public void createSALESInvoiceLinesFromWO(InvoiceHeader invoiceHeader, CustomerCollection salesAndCreditNotesLines) throws ServerArchipelException {
		createSalesLinesFromWO(invoiceHeader, salesAndCreditNotesLines, false);
	}

	/** the sales order's lines, on the sales order invoice */
	public void doGenerateDirectLinesEU(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		createSalesLinesFromWO(invoiceHeader, CustomerCollection.WORKORDERSFORSALES, true);
	}

	/**
	 * The garments sold to the customer (sales history), on a route control's (US) invoice, by the periodical rule when
	 * the plant has the sales line type; they are invoiced with it.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (isInvoiceLineTypeDefined(5)) {
			Main.getBean(InvoiceLineSalesPeriodical.class).createSALESInvoiceLines(invoiceHeader);
		}
	}

	/** the sales of the client's delivery notes, on the client's invoice */
	public void doGenerateResidentialLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator,
			InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		Main.getBean(InvoiceLineResidentialWash.class).doGenerateResidentialSalesLines(clientInvoiceGenerator, invoiceHeader, invoiceEntities);
	}

	private void createSalesLinesFromWO(InvoiceHeader invoiceHeader, CustomerCollection collection, boolean forSalesOrder) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(5)) {
			return;
		}
		ArrayList<?> salesAndCreditNotesLines = custInvGen.getInitialCollection(collection);
		if (salesAndCreditNotesLines == null || salesAndCreditNotesLines.isEmpty()) {
			custInvGen.write_debugMessage(2, "No sales line from Sales/Credit Notes found to be created ");
			return;
		}
		boolean hasTrade = settingsAndModules.hasModule("TRADE");
		boolean emblemsOnSalesNote = settingsAndModules.getSettingEmblemsOnSalesNote() == 1;
		boolean splitPerCostCenter = invoiceHeader.getCustomer().getSplitInvoices() == 2;
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(5);
		ArrayList<?> salesAndCreditNotesInvoiced = invoiceEntities.getProcessedInvoiceEntities().getSalesAndCreditNotesInvoiced();
		// the emblems per product, size and price
		Map<String, ArrayList<CostCenterReport>> ccrPerEmblem = new LinkedHashMap<>();
		Map<String, ArrayList<CostCenterInvoiceLine>> cciPerEmblem = new LinkedHashMap<>();
		Map<String, ArrayList<InvoiceLineActivity>> ilaPerEmblem = new LinkedHashMap<>();
		Map<String, WorkOrderLineEmblem> emblemOf = new LinkedHashMap<>();
		long invoiceLineSubType = 0;
		for (Object o : salesAndCreditNotesLines) {
			WorkOrderLine wol = (WorkOrderLine) o;
			int origin = wol.getWorkOrder().getOrigin();
			Date salesDate = wol.getWorkOrder().getCompletionDate();
			double billQty = 0;
			if (origin == 6) {
				invoiceLineSubType = 17L;
				billQty = wol.getQuantityFilled();
			} else if (origin == 7) {
				invoiceLineSubType = 18L;
				billQty = hasTrade ? wol.getQuantityReturned() : -wol.getQuantityReturned();
			}
			ProductListPerCustomer plpc = null;
			try {
				plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getEndDate(), invoiceHeader.getCustomer().getID(),
						wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
			} catch (Exception e) {
				// a product that is not on the customer's list is sold at the note's price
			}
			// sales and credit notes at the net price, other work orders at the sales price
			double price = origin == 6 || origin == 7
					? ABSUtil.round(wol.getSalesPrice() * ((100.0 - wol.getDiscount()) / 100.0), invoiceHeader.getCurrency().getDecimals())
					: wol.getSalesPrice();
			double amount = ABSUtil.round(billQty * price, decimals);
			CostCenter cc = costCenterOf(wol.getWorkOrder().getDistributionPoint());
			int year = ABSUtil.getYearNumberOfWeek(salesDate);
			int week = ABSUtil.getWeekNumber(salesDate);
			ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, year, week, billQty, amount);
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, billQty, amount, 0, false);
			int priceFactor = plpc != null ? plpc.getFinishingMethod().getPriceFactor() : 1;
			billQty = ccrp.processCostCenterReport(costCenterReportLines, price, 0, decimals + 2, priceFactor);
			double notRoundedAmount = price == -999 ? 0 : ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, decimals + 2, priceFactor, 1);
			InvoiceLineProduct invLine = createProductInvoiceLine(lineType, invoiceHeader, wol.getProduct(), wol.getSizeDefinition(), wol.getFinishingMethod(),
					plpc != null ? plpc.getCustomCode() : null, plpc != null ? plpc.getCustomDescription() : null, 0, 0, price, 0, billQty, (int) billQty, 0,
					notRoundedAmount, wol.getWorkOrder().getBusinessUnit().getID(), invoiceEntities.getAndIncrementLastLineNumber(), "", plpc, 0, 0);
			invLine.setAmount(amount);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			invLine.setInvoiceLineSubType(invoiceLineSubType);
			if (!forSalesOrder) {
				if (salesAndCreditNotesInvoiced != null && !salesAndCreditNotesInvoiced.contains(wol.getWorkOrder())) {
					((ArrayList) salesAndCreditNotesInvoiced).add(wol.getWorkOrder());
				}
			}
			if (!emblemsOnSalesNote || wol.getAllEmblems() == null) {
				continue;
			}
			for (Object e : wol.getAllEmblems()) {
				WorkOrderLineEmblem wole = (WorkOrderLineEmblem) e;
				// emblems take the discount of their work order line
				double emblemPrice = ABSUtil.round(wole.getSalesPrice() * ((100.0 - wol.getDiscount()) / 100.0), invoiceHeader.getCurrency().getDecimals());
				if (wole.getProduct() != null && wole.getSizeDefinition() != null) {
					String key = wole.getProduct().getID() + "*" + wole.getSizeDefinition().getID() + "*" + emblemPrice;
					emblemOf.putIfAbsent(key, wole);
					ccrp.insertOrUpdateCostCenterReport(ccrPerEmblem.computeIfAbsent(key, k -> new ArrayList<>()), cc, year, week, wole.getQtyIssued(),
							wole.getQtyIssued() * emblemPrice);
					ccil.insertOrUpdateCostCenterInvoice(cciPerEmblem.computeIfAbsent(key, k -> new ArrayList<>()), cc, wole.getQtyIssued(),
							wole.getQtyIssued() * emblemPrice, wole.getQtyIssued(), false);
					insertOrUpdateInvoiceLineActivitiesPerProcBU(ilaPerEmblem.computeIfAbsent(key, k -> new ArrayList<>()), wol.getWorkOrder().getBusinessUnit(),
							splitPerCostCenter ? cc : null, year, week, wole.getQtyIssued(), wole.getQtyIssued() * emblemPrice);
				}
			}
		}
		// the emblem lines take the subtype of the last work order line
		for (Map.Entry<String, ArrayList<CostCenterReport>> e : ccrPerEmblem.entrySet()) {
			WorkOrderLineEmblem wole = emblemOf.get(e.getKey());
			double price = Double.parseDouble(e.getKey().substring(e.getKey().lastIndexOf('*') + 1));
			ArrayList<CostCenterInvoiceLine> cci = cciPerEmblem.get(e.getKey());
			ArrayList<InvoiceLineActivity> ila = ilaPerEmblem.get(e.getKey());
			if (!splitPerCostCenter) {
				createEmblemLine(lineType, invoiceHeader, wole.getProduct(), wole.getSizeDefinition(), price, e.getValue(), cci, ila, invoiceLineSubType);
				continue;
			}
			ArrayList<Long> costCenterIDs = new ArrayList<>();
			for (CostCenterReport r : e.getValue()) {
				if (r.getCostCenter() != null && !costCenterIDs.contains(r.getCostCenter().getID())) {
					costCenterIDs.add(r.getCostCenter().getID());
				}
			}
			for (Long ccID : costCenterIDs) {
				createEmblemLine(lineType, invoiceHeader, wole.getProduct(), wole.getSizeDefinition(), price, extractCostCenterReport(e.getValue(), ccID),
						extractCostCenterInvoice(cci, ccID), extractILA_basedOnCostCenter(ila, ccID), invoiceLineSubType);
			}
		}
	}

	private void createEmblemLine(InvoiceLineType lineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition size, double price,
			ArrayList<CostCenterReport> ccr, ArrayList<CostCenterInvoiceLine> cci, ArrayList<InvoiceLineActivity> ila, long subType) {
		double billedQuantity = ccrp.getTotalQuantityCostCenterReport(ccr);
		if (billedQuantity == 0) {
			return;
		}
		double amount = 0;
		for (CostCenterReport r : ccr) {
			amount += r.getAmount();
		}
		InvoiceLineProduct invLine = createProductInvoiceLine(lineType, invoiceHeader, product, size, null, null, null, 0, 0, price, 0, billedQuantity,
				(int) billedQuantity, 0, amount, session.getCurrentBusinessUnit().getID(), invoiceEntities.getAndIncrementLastLineNumber(), "", null, 0, 0);
		invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		invLine.setAllCostCenterReportLines(ccr);
		invLine.setAllCostCenterInvoiceLines(cci);
		if (hasMoreBU(ila)) {
			createInvoiceLineActivitiesPerProcBU(ila, invLine);
		}
		invLine.setInvoiceLineSubType(subType);
	}
}
