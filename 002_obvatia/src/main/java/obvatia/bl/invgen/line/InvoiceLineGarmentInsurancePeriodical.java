/*
 * Decides first whether insurance may be billed for this invoice at all. It then copies the status
 * quo records into a working list and passes that list to createInsuranceLine, once for the whole
 * customer or once per product list line. Each call turns every matching record into a billed
 * quantity, books it on cost center report and invoice lines, prices them and writes one product
 * line. In per-product mode records leave the working list as they are used, so the two passes
 * decide which product list line gets a record: lines with a specific size are served before lines
 * of every size.
 */
package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLineSubType;
import obvatia.dal.customer.IPDCustomerInsurancePrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Garment insurance lines (type 11) of a periodical invoice, the old mechanism's
 * createINSURANCEInvoiceLines: billed at most once a week (with US delivery days on the first
 * linen billing day of the week, else only when no other invoice of the week exists), on the
 * items in circulation of the status quo weeks less the customer owned goods (insurance method 1:
 * all items in circulation, else the maximum inventory). Insurance price type 0: one line at the
 * customer's insurance price; 1: one line per product list line at its insurance price (type 9).
 */
@Service
@Scope("prototype")
public class InvoiceLineGarmentInsurancePeriodical extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Finds another generated invoice of the customer and business unit in the invoice's week,
	 * which stops the insurance lines.
	 */
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDCustomerInsurancePrice pdCustomerInsurancePrice;
	protected IPDInvoiceLineSubType pdInvoiceLineSubType;

	public InvoiceLineGarmentInsurancePeriodical() {
		super(11, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(11)) {
			return;
		}
		Customer customer = invoiceHeader.getCustomer();
		if (settingsAndModules.isDeliveryDaysUS()) {
			// Either early return leaves without writing a line or touching any collection.
			if (!custInvGen.getUtilityBean().isFirstOfWeekBilledLinenOnDate(invoiceHeader.getInvoiceDate(), customer)) {
				custInvGen.write_debugMessage(2, "Customer " + customer.getNumber() + " has no linnen billing date on invoice Date , insurance line(s) not created!");
				return;
			}
		} else {
			// The week runs from the first to the last day of the week containing the invoice
			// date; -1 means none was found, and any higher value is logged as the invoice found.
			long existingIHNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), session.getCurrentBusinessUnit().getID(),
					ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()), ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
			if (existingIHNr > -1) {
				custInvGen.write_debugMessage(2, "Another invoice ( " + existingIHNr + ") found the invoice week for customer " + customer.getNumber()
						+ ", insurance line(s) not created!");
				return;
			}
		}
		ArrayList<?> sqItemLines = custInvGen.getInitialCollection(CustomerCollection.SQITEMS);
		if (sqItemLines == null || sqItemLines.isEmpty()) {
			return;
		}
		// A typed copy, so removals made per product list line do not change the customer
		// collection itself.
		ArrayList<DTOSQItemsInCirculation> sqLeft = new ArrayList<>();
		for (Object o : sqItemLines) {
			sqLeft.add((DTOSQItemsInCirculation) o);
		}
		if (customer.getInsurancePriceType() == 0) {
			IPOPrice poPrice = pdCustomerInsurancePrice.getActualPrice(customer.getID(), invoiceHeader.getEndDate());
			// -999 marks a missing price; it is still passed on and shown as the line price, and
			// only the amount is then left at 0.
			double price = poPrice == null ? -999d : poPrice.getPrice();
			String description = getInvLineDescription(invoiceEntities.getInvoiceLineTypes().get(11), customer.getLanguage(),
					invoiceEntities.getPlantLanguage());
			int subType = getInsuranceSubType(customer.getGarmentInsurance());
			String subTypeDescription = subType == 0 ? null
					: pdInvoiceLineSubType.getDescription(subType, 11L, customer.getLanguage() != null ? customer.getLanguage().getID() : session.getCurrentLanguage().getID());
			// An unknown insurance level (subtype 0) replaces the whole description with a fixed
			// warning text rather than stopping the line.
			description = subType == 0 ? "Insurance unknown !!!" : description + (subTypeDescription == null ? "" : subTypeDescription);
			createInsuranceLine(invoiceHeader, null, sqLeft, price, description, subType, customer.getDefaultBU().getID());
		} else if (customer.getInsurancePriceType() == 1) {
			ArrayList<?> plpcLines = custInvGen.getInitialCollection(CustomerCollection.PLPC);
			if (plpcLines == null) {
				return;
			}
			// the lines with a size first, then those of every size ("*")
			for (int pass = 0; pass < 2; pass++) {
				for (Object p : plpcLines) {
					ProductListPerCustomer plpc = (ProductListPerCustomer) p;
					// Example: a "*" line gives true and is taken only in pass 1; a sized line
					// gives false and is taken only in pass 0.
					if ("*".equals(plpc.getSizeDefinition().getCode()) != (pass == 1)) {
						continue;
					}
					CustomerProdSizeFM custProdSizeFM = new CustomerProdSizeFM(customer, plpc.getProduct(), plpc.getSizeDefinition(),
							plpc.getFinishingMethod(), 0);
					GenericPrice insurancePrice = pdPrices.findPrice(9, custProdSizeFM, invoiceHeader.getEndDate());
					createInsuranceLine(invoiceHeader, plpc, sqLeft, insurancePrice == null ? -999d : insurancePrice.getPrice(), null, 0,
							plpc.getProcessBU_ID());
				}
			}
		}
	}

	/** the line subtype of the customer's garment insurance level (19 to 25), 0 when unknown */
	private int getInsuranceSubType(int garmentInsurance) {
		// With budget protection but neither image care nor easy care, levels 0 to 4 map to 26 to
		// 30 (2 gives 28); otherwise levels 1 to 7 map to 19 to 25 (3 gives 21), and any other
		// level gives 0.
		if (settingsAndModules.isModuleBudgetProtection() && !settingsAndModules.isModuleImageCare() && !settingsAndModules.isModuleEasyCare()) {
			return garmentInsurance >= 0 && garmentInsurance <= 4 ? 26 + garmentInsurance : 0;
		}
		return garmentInsurance >= 1 && garmentInsurance <= 7 ? 18 + garmentInsurance : 0;
	}

	/**
	 * One insurance line for the status quo records of the product list line (all when null),
	 * which are taken off the list; a line is made when it has a quantity (per product: always).
	 */
	private void createInsuranceLine(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<DTOSQItemsInCirculation> sqLeft,
			double price, String description, int subType, long processBU_ID) throws ServerArchipelException {
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		int insuranceMethod = settingsAndModules.getInvoiceInsuranceMethod();
		double billQty = 0;
		for (Iterator<DTOSQItemsInCirculation> it = sqLeft.iterator(); it.hasNext();) {
			DTOSQItemsInCirculation sq = it.next();
			// With a product list line, records of another product or finishing method are
			// skipped, and a size mismatch skips a record only when the line's size code is not
			// "*"; without a product list line every record is taken.
			if (plpc != null && (plpc.getProduct().getID() != sq.getProductID() || plpc.getFinishingMethod().getID() != sq.getFinishingMethodID()
					|| !"*".equals(plpc.getSizeDefinition().getCode()) && plpc.getSizeDefinition().getID() != sq.getSizeDefID())) {
				continue;
			}
			// method 1: all items in circulation (rented, beyond their lifetime and customer owned)
			double crtBilledQty = insuranceMethod == 1 ? sq.getQtyRentedPerPiece() + sq.getBeyondLifeTimeCirc() + sq.getCogCircInv() : sq.getMaxInv();
			// Customer owned goods are subtracted in both methods: with method 1, 20 rented, 2
			// beyond lifetime and 5 customer owned give 27 - 5 = 22; otherwise a maximum inventory
			// of 30 with 5 customer owned gives 25.
			crtBilledQty -= sq.getCogCircInv();
			CostCenter cc = new CostCenter(sq.getCostCenterID());
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, sq.getStatusQuoHeader().getYear(), sq.getStatusQuoHeader().getWeek(), crtBilledQty, 0);
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, crtBilledQty, 0, 0, false);
			billQty += crtBilledQty;
			// In the customer-wide path this method is called once, so the records are not removed
			// there.
			if (plpc != null) {
				it.remove();
			}
		}
		// A customer-wide line with zero quantity is dropped, while a per-product line is written
		// even at zero.
		if (plpc == null && billQty == 0) {
			return;
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// A customer-wide line uses factor 1; a product line applies its finishing method's price
		// factor to both the report quantity and the amount.
		int priceFactor = plpc == null ? 1 : plpc.getFinishingMethod().getPriceFactor();
		double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, decimals + 2, priceFactor);
		double notRoundedAmount = price == -999 ? 0 : ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, decimals + 2, priceFactor, 1);
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(11);
		InvoiceLineProduct invLine = plpc == null
				? createProductInvoiceLine(lineType, invoiceHeader, null, null, null, null, description, 0, 0, price, 0, quantity, 0, 0,
						notRoundedAmount, processBU_ID, invoiceEntities.getAndIncrementLastLineNumber(), "", null, 0, 0)
				: createProductInvoiceLine(lineType, invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
						plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, quantity, 0, 0,
						notRoundedAmount, processBU_ID, invoiceEntities.getAndIncrementLastLineNumber(), "", plpc, 0, 0);
		invLine.setInvoiceLineSubType(subType);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
	}
}
