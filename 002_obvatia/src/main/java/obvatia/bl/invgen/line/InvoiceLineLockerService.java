/*
 * Totals the lockers, or the garments in lockers, of the invoice's delivery notes into cost-center
 * report, cost-center invoice and activity lists, then builds one locker service line from them,
 * or one per cost center when split. doGeneratePeriodicalLines collects and marks the notes,
 * fetches the price once, and calls createLine, which prices the lists and numbers the line.
 * Delivery notes that add a quantity are put in the processed delivery notes.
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
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.customer.IPDCustomerLockerPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Locker service lines (type 21): the lockers (charge service 1) or the garments in the lockers
 * (charge service 2) of the delivery notes on the invoice, at the customer's locker service price
 * on the invoice's end date (amount 0 and price -999 without one), processed on the business unit
 * of the first note. With the invoice split per cost center, one line per cost center.
 */
@Service
@Scope("prototype")
public class InvoiceLineLockerService extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Price source, asked with 2 as the last argument where the rent generator passes 1.
	 */
	protected IPDCustomerLockerPrice pdCustomerLockerPrice;

	public InvoiceLineLockerService() {
		// 21 is the same line type that createLine fetches from the invoice line types.
		super(21, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> deliveryNotes = custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		if (deliveryNotes == null || deliveryNotes.isEmpty()) {
			return;
		}
		boolean split = invoiceHeader.getCustomer().getSplitInvoices() == 2;
		// Stays null when not splitting; it is only read behind the split test.
		ArrayList<DistributionPoint> distributionPoints = null;
		if (split) {
			distributionPoints = new ArrayList<>();
			for (Object o : pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1L, -1L, -1L, -1L,
					-1L, -1L, -1L, -1L)) {
				distributionPoints.add((DistributionPoint) o);
			}
			// Ascending cost-center order fixes the order of the split lines; repeated cost
			// centers are skipped below.
			distributionPoints.sort((d1, d2) -> Long.compare(d1.getCostCenter().getID(), d2.getCostCenter().getID()));
		}
		int chargeService = invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeService();
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
		// Taken from the first note that has lines or containers, even if that note adds no
		// quantity.
		BusinessUnit processBU = null;
		for (Object o : deliveryNotes) {
			PackingNote packNote = (PackingNote) o;
			// A note with neither packing note lines nor containers is skipped before it can set
			// the business unit.
			if (packNote.getAllPackingNoteLines() == null && packNote.getAllPNContainers() == null) {
				continue;
			}
			custInvGen.write_debugMessage(4, "Note=" + packNote.getNoteNumber() + ", date=" + packNote.getDeliveryDate() + ", noOfLockers="
					+ packNote.getNoOfLockers() + ", noOfGarmentsInLocke=" + packNote.getNoOfGarmentsInLocker() + ", processOnBU_ID="
					+ packNote.getProcessBU().getID());
			if (processBU == null) {
				processBU = packNote.getProcessBU();
			}
			// A charge service other than 1 or 2 gives 0 for every note, so nothing is collected
			// and the method returns below.
			int qty = chargeService == 1 ? packNote.getNoOfLockers() : chargeService == 2 ? packNote.getNoOfGarmentsInLocker() : 0;
			if (qty != 0) {
				CostCenter cc = packNote.getDistributionPoint().getCostCenter();
				int year = ABSUtil.getYearNumberOfWeek(packNote.getDeliveryDate());
				int week = ABSUtil.getWeekNumber(packNote.getDeliveryDate());
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, year, week, qty, 0);
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, qty);
				// The activity cost center is kept only when splitting.
				insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, packNote.getProcessBU(), split ? cc : null, year, week, qty, 0);
				// the note billed for its lockers is invoiced, as the wash rule hands on its notes
				if (!invoiceEntities.getProcessedInvoiceEntities().getProcessedDeliveryNotes().contains(packNote)) {
					// The contains check keeps a note from being listed twice.
					invoiceEntities.getProcessedInvoiceEntities().getProcessedDeliveryNotes().add(packNote);
				}
			}
		}
		// No quantity on any note: no line and no price lookup.
		if (costCenterReportLines.isEmpty()) {
			return;
		}
		IPOPrice poPrice = pdCustomerLockerPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 2);
		// -999 marks a missing price; createLine still bills the quantity at amount 0.
		double price = poPrice == null ? -999.0 : poPrice.getPrice();
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		if (split && distributionPoints.size() > 1) {
			ArrayList<Long> processedCostCenter = new ArrayList<>();
			for (DistributionPoint dp : distributionPoints) {
				CostCenter costCenter = dp.getCostCenter();
				if (processedCostCenter.contains(costCenter.getID())) {
					continue;
				}
				processedCostCenter.add(costCenter.getID());
				ArrayList<CostCenterReport> reportSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
				// A cost center with no report rows gets no line.
				if (!reportSplit.isEmpty()) {
					// the activities of a cost center are rounded to the invoice's decimals
					createLine(invoiceHeader, poPrice, price, reportSplit, extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID()),
							extractILA_basedOnCostCenter(activities, costCenter.getID()), decimals, processBU);
				}
			}
		} else {
			// Unsplit activities are processed at two more decimals than the invoice, whereas the
			// split branch passes the plain invoice decimals.
			createLine(invoiceHeader, poPrice, price, costCenterReportLines, costCenterInvoiceLines, activities, decimals + 2, processBU);
		}
	}

	private void createLine(InvoiceHeader invoiceHeader, IPOPrice poPrice, double price, ArrayList<CostCenterReport> reportLines,
			ArrayList<CostCenterInvoiceLine> invoiceLines, ArrayList<InvoiceLineActivity> activities, int activityDecimals, BusinessUnit processBU) {
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		double quantity = ccrp.processCostCenterReport(reportLines, price, 0, decimals + 2, 1);
		// A null price object, not the -999 value, decides that the amount is 0. Example: price
		// 3.0 and quantity 12 give 36.0.
		double amount = poPrice == null ? 0.0 : price * quantity;
		ccil.processCostCenterInvoice(invoiceLines, price, 0, decimals + 2, 1, 1);
		// Only the activities use the caller's decimals; the report and invoice lists always use
		// decimals plus 2.
		processInvoiceLineActivitiesPerProc(activities, price, 0, activityDecimals, 1);
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(21);
		InvoiceLineVarious invLine = createVariousInvoiceLine(lineType, invoiceHeader, res.getString("LOCKER_SERVICE"),
				getInvLineDescription(lineType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), quantity, 0, 0,
				ABSUtil.round(amount, decimals), price, processBU.getID(), "", 0, 0, 0, 0);
		invLine.setPrice(price);
		// Each line, split or not, draws the next invoice line number.
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLine.setAllCostCenterReportLines(reportLines);
		invLine.setAllCostCenterInvoiceLines(invoiceLines);
		// Activities per business unit are attached only when more than one unit occurs.
		if (hasMoreBU(activities)) {
			createInvoiceLineActivitiesPerProcBU(activities, invLine);
		}
	}
}
