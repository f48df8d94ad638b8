package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance {

	
	protected void createLOCKER_SERVICEInvoiceLines(	ProxyCallbackProgressListener proxyPL, 
														ScheduledProcessLogFile logProcessing,
														InvoiceHeader invoiceHeader,
														ArrayList deliveryNotes) throws ServerArchipelException		{

		
		if (deliveryNotes == null) {
			return;
		}
		if (deliveryNotes.size() == 0) {
			return;
		}

		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoicelineActivitiesPerProcBU = new ArrayList();
		
		BusinessUnit processBU = null;


		// in case of split per cost center we need to get the cost centers in each invoice
		ArrayList distributionPoints = null;
		// Split mode 2 means one invoice line per cost center; any other value gives one line
		// spread over all cost centers.
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
			//gets all costcenters but only for active distributionpoints
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1L, -1L,
					-1L, -1L, -1L, -1L, -1L, -1L);
			// Sorting by cost center ID groups distribution points that share a cost center next
			// to each other, so the split loop meets each cost center in ID order.
			Collections.sort(distributionPoints, new MyDistributionPointComparator());
		}

		int qty = 0;
		
		
		Iterator itLines = deliveryNotes.iterator();
		while (itLines.hasNext()) {
			PackingNote packNote = (PackingNote)itLines.next();
			// Notes with neither lines nor containers are skipped before processBU is taken from
			// them.
			if (packNote.getAllPackingNoteLines() == null && packNote.getAllPNContainers() == null) {
				continue;
			}
			showDebugMessage(proxyPL, logProcessing, 4,
							"Note=" + packNote.getNoteNumber() + ", date=" + packNote.getDeliveryDate() + ", noOfLockers=" + packNote.getNoOfLockers()
								+ ", noOfGarmentsInLocke=" + packNote.getNoOfGarmentsInLocker()
								+ ", processOnBU_ID=" + packNote.getProcessBU().getID());
			
			qty = 0;
			if (processBU == null) {
				processBU = packNote.getProcessBU();
			}
			// Charge service 1 bills per locker, 2 per garment in the locker; any other value
			// leaves qty at 0 and the note adds nothing.
			if (invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeService() == 1) {
				qty = packNote.getNoOfLockers();
			}
			else if (invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeService() == 2) {
				qty = packNote.getNoOfGarmentsInLocker();
			}
			if (qty != 0) {
				insertOrUpdateCostCenterReport(	costCenterReportLines,
												packNote.getDistributionPoint().getCostCenter(),
												packNote.getDeliveryDate(),
												qty);
				insertOrUpdateCostCenterInvoice(	costCenterInvoiceLines,
													packNote.getDistributionPoint().getCostCenter(),
													qty);
				insertOrUpdateInvoiceLineActivitiesPerProcBU(	invoicelineActivitiesPerProcBU,
																packNote.getProcessBU(), 
																invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : packNote.getDistributionPoint().getCostCenter(),
																packNote.getDeliveryDate(),
																qty);
			}
		}
		if ( (costCenterReportLines != null) && (costCenterReportLines.size() != 0) ) {
			
			// Third argument 2 is passed unexplained to the price lookup; the price is taken as of
			// the invoice end date, not per delivery date.
			IPOPrice poPrice = pdCustomerLockerPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 2);
			// With no price found, -999.0 still flows into the cost center and activity processing
			// and onto the line via setPrice, while the line amount is forced to 0.0 below.
			double price = poPrice == null ? -999.0 : poPrice.getPrice();
			
			// check if necessary to split this invoicelines in different invoices
			if (invoiceHeader.getCustomer().getSplitInvoices() == 2 && distributionPoints != null &&
					distributionPoints.size() > 1) {
				Iterator itCC = distributionPoints.iterator();
				ArrayList processedCostCenter = new ArrayList();
				while (itCC.hasNext()) {
					CostCenter costCenter = ((DistributionPoint)itCC.next()).getCostCenter();
					// Several distribution points can share one cost center; this check makes sure
					// each cost center yields at most one invoice line.
					if (!processedCostCenter.contains(costCenter)) {
						// extract from costCenterReportLines to just get the costcenter specific one
						ArrayList costCenterReportLinesSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
						ArrayList costCenterInvoiceLinesSplit = extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
						ArrayList invoiceLineActivitiesPerProcBUSplit = extractILA_basedOnCostCenter(invoicelineActivitiesPerProcBU, costCenter.getID());
						if (costCenterReportLinesSplit != null && costCenterReportLinesSplit.size() > 0) {
							// Quantity is the cost center total returned by the report processing,
							// rounded to two decimals beyond the invoice amount, e.g. 2 invoice
							// decimals gives 4.
							double quantity = processCostCenterReport(costCenterReportLinesSplit, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
							double amount = poPrice == null ? 0.0 : price * quantity;
							processCostCenterInvoice(costCenterInvoiceLinesSplit, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
							// Activities here round to the plain invoice decimals, while the
							// non-split branch uses two extra decimals, so split and non-split
							// totals can differ in the last digits.
							processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBUSplit, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), 1);
							
							InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing, 
											invoiceLineTypes[21], 
											invoiceHeader,
											res.getString("LOCKER_SERVICE"),
											getInvLineDescription(invoiceLineTypes[21], invoiceHeader.getCustomer().getLanguage()),
											quantity,
											0,
											0,
											ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
											processBU.getID() );
							invLine.setPrice(price);
							invLine.setAllCostCenterReportLines(costCenterReportLinesSplit);
							invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesSplit);

							
							boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBUSplit);
							// Per-BU activity rows are only attached when more than one process BU
							// contributed; a single BU is already covered by the line itself.
							if (hasMoreBU) {
								createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplit, invLine);
							}
						}
					}
					// Added even when the cost center had no report lines, so it is never
					// revisited by a later distribution point.
					processedCostCenter.add(costCenter);
				}
			}
			else {
				// we don't need to split but it still needs to be spread over the different costcenters
				double quantity = processCostCenterReport(costCenterReportLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
				double amount = poPrice == null ? 0.0 : price * quantity;
				processCostCenterInvoice(costCenterInvoiceLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);
				processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);

				InvoiceLine invLine = createVariousInvoiceLine(proxyPL, logProcessing, 
												invoiceLineTypes[21], 
												invoiceHeader,
												res.getString("LOCKER_SERVICE"),
												getInvLineDescription(invoiceLineTypes[21], invoiceHeader.getCustomer().getLanguage()),
												quantity,
												0,
												0,
												ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
												processBU.getID() );
				invLine.setPrice(price);
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

				boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU);
				if (hasMoreBU) {
					createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
				}

			}
		}
		costCenterReportLines = null;
		costCenterInvoiceLines = null;
	}

	
	// returns the customer specific, max quantity and real quantity lines, in that order
	private ArrayList getPLPClistsToProcess(ArrayList plpcLines) {
		if (plpcLines == null) {
			return null;
		}
		ArrayList allArrays = new ArrayList();
		ArrayList plpcMaxQtyCustSpecificLines = null;
		ArrayList plpcRealQtyCustSpecificLines = null;
		ArrayList plpcSpecificLines = null;
		Iterator it = plpcLines.iterator();
		while ( it.hasNext() ) {
			ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
			if ( (plpc.getProduct().getTypeOfMerchandise() == 2) &&
					(plpc.getBillingMethod() == 3)) {
				if (plpc.getChargeServiceCosts() == 1) {
					if (plpc.getChargeServiceCostsFor() == 0) {
						if (plpcRealQtyCustSpecificLines == null) {
							plpcRealQtyCustSpecificLines = new ArrayList();
						}
						plpcRealQtyCustSpecificLines.add(plpc);
					}
					else if (plpc.getChargeServiceCostsFor() == 1) {
						if (plpcMaxQtyCustSpecificLines == null) {
							plpcMaxQtyCustSpecificLines = new ArrayList();
						}
						plpcMaxQtyCustSpecificLines.add(plpc);
					}
				}
				else if (plpc.getChargeServiceCosts() == 2) {
					if (plpcSpecificLines == null) {
						plpcSpecificLines = new ArrayList();
					}
					plpcSpecificLines.add(plpc);
				}
			}
		}
		// Order matters to callers: specific lines, then max quantity, then real quantity. An
		// empty group stays null rather than an empty list.
		allArrays.add(plpcSpecificLines);
		allArrays.add(plpcMaxQtyCustSpecificLines);
		allArrays.add(plpcRealQtyCustSpecificLines);
		return allArrays;
	}

	private static class MyDistributionPointComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			DistributionPoint dip1 = (DistributionPoint)o1;
			DistributionPoint dip2 = (DistributionPoint)o2;
			// Compares only cost center IDs, so points with the same cost center are equal and
			// their relative order is left to the sort.
			if (dip1.getCostCenter().getID() == dip2.getCostCenter().getID()) {
				return 0;
			}
			return dip1.getCostCenter().getID() < dip2.getCostCenter().getID() ? -1 : 1;
		}
	}

}
