package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Superseded generator kept on the in-advance base; builds UNDERUSE lines by billing the gap
 * between a per-item minimum quantity and the quantity already billed for WASH.
 */
@Deprecated
public class InvoiceGenerator_1 extends InvoiceGeneratorInAdvance
{


// -------------------------------------------------------------------------------------------------

	/**
	 * Create UNDERUSE invoice lines for the given product list per customer, per distribution point
	 * where the customer or the underuse method asks for it.
	 */
	protected void createUNDERUSELine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, Date startUnderUse, Date endUnderUse, int fromIndex, int toIndex, CostCenter defaultCostCenter, int underUseMethod) throws ServerArchipelException
	{
		showDebugMessage(proxyPL, logProcessing, (int) 3, "Create UNDERUSE Line");

		double price = plpc.getCurrentPriceValue(2);
		double discount = plpc.getCurrentDiscountValue(2);

		ArrayList distributionPoints = null;

		// A minimum turnaround of zero means no minimum quantity, so no underuse can arise.
		if (plpc.getMinimumTurnAround() == 0)
		{
			showDebugMessage(proxyPL, logProcessing, (int) 3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
			return;
		}

		// Per distribution point lines are needed for split invoices of type 2 and for method 4;
		// otherwise one pseudo point with the default cost center stands for the whole customer.
		if ((invoiceHeader.getCustomer().getSplitInvoices() == 2) || (underUseMethod == 4))
		{
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L);
		}

		if (distributionPoints == null || distributionPoints.size() < 1)
		{
			distributionPoints = new ArrayList();
			DistributionPoint ds = new DistributionPoint();
			ds.setCostCenter(defaultCostCenter);
			distributionPoints.add(ds);
		}

		// For method 4, when the underuse end is not the last day of the invoice end week, the
		// period is cut to the day before the invoice end.
		if (underUseMethod == 4 && ABSUtil.compareSQLDates(endUnderUse, ABSUtil.getDateLastDayOfWeek(invoiceHeader.getEndDate())) != 0)
		{
			endUnderUse = ABSUtil.getPrevDayBeforeDate(invoiceHeader.getEndDate(), 1);
		}

		// Year and week label the cost-center report lines; method 4 uses the possibly shortened
		// underuse end, others the invoice end.
		int year = ABSUtil.getYearNumberOfWeek((underUseMethod == 4) ? endUnderUse : invoiceHeader.getEndDate());
		int week = ABSUtil.getWeekNumber((underUseMethod == 4) ? endUnderUse : invoiceHeader.getEndDate());

		InvoiceLineProduct invLine = null;

		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();

		//distributionpoint underuse
		for (Iterator distPointIt = distributionPoints.iterator(); distPointIt.hasNext(); )
		{
			HashMap rentQtyPerYearWeek = null;

			DistributionPoint dp = (DistributionPoint) distPointIt.next();

			CostCenter firstCostCenter = dp.getCostCenter();

			long quantity;
			long billQty;

			if (underUseMethod == 4)
			{
				int qty = 0;

				if (plpc.getInventoryBillingType() == 1)
				{
					qty = pdSQItemInCirculation.getRealQtyInCirculationPerPLPC(plpc, invoiceHeader.getStartDate(), endUnderUse, dp.getID());

					// -999 means no SQ item in circulation for this point; the point is skipped
					// and the others are still processed.
					if (qty == -999)
					{
						showDebugMessage(proxyPL, logProcessing, (int) 3, "UNDERUSE Line not created; no SQ item in circulation found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse
								+ ((underUseMethod == 4 && invoiceHeader.getCustomer().getSplitInvoices() != 2) ? " for CostCenterID " + firstCostCenter.getID() : ""));
						continue;
					}
				}
				else
				{
					ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), false, invoiceInactiveCPLProducts);

					if (standardDeliveryLines == null || standardDeliveryLines.size() == 0)
					{
						showDebugMessage(proxyPL, logProcessing, (int) 3, "UNDERUSE Line not created; No CPL lines active");
						// No active CPL lines ends the whole method, not just this distribution
						// point, since the lines do not depend on the point.
						return;
					}

					rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getStartDate(), endUnderUse, dp.getID(), true, false, false, standardDeliveryLines, false);

					if (rentQtyPerYearWeek == null || rentQtyPerYearWeek.size() <= 0)
					{
						showDebugMessage(proxyPL, logProcessing, (int) 3, "UNDERUSE Line not created; no rental quantities found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse
								+ ((underUseMethod == 4 && invoiceHeader.getCustomer().getSplitInvoices() != 2) ? " for CostCenterID " + firstCostCenter.getID() : ""));
						continue;
					}

					for (Iterator itRQAPerYearWeek = rentQtyPerYearWeek.keySet().iterator(); itRQAPerYearWeek.hasNext(); )
					{
						Long yearWeek = (Long) itRQAPerYearWeek.next();
						long rentalQty = (Long) rentQtyPerYearWeek.get(yearWeek);

						showDebugMessage(proxyPL, logProcessing, (int) 3, "UNDERUSE yearweek/ qty:  " + yearWeek + "/" + rentalQty);

						qty += rentalQty;
					}
				}

				plpc.setInventoryInCirc(qty);
			}
			else
			{
				plpc.setInventoryInCirc(pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), ((invoiceHeader.getCustomer().getSplitInvoices() != 2) ? -1L : dp.getID())));
			}

			// The number of weeks in the invoice period scales the minimum quantity derived from
			// the inventory in circulation.
			quantity = plpc.getMinQuantityToInvoice(underUseMethod, ABSUtil.getNoWeeksInBetween(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()));

			showDebugMessage(proxyPL, logProcessing, (int) 4, "Min Turn Around=" + plpc.getMinimumTurnAround() + " applied on " + plpc.getInventoryInCirc() + (((underUseMethod == 4) && (invoiceHeader.getCustomer().getSplitInvoices() != 2)) ? " for CostCenterID " + firstCostCenter.getID() : ""));
			showDebugMessage(proxyPL, logProcessing, (int) 4, "Min quantity=" + quantity);

			billQty = 0;

			InvoiceLine invoiceLine;

			// calculate quantity to be billed on this invoice
			for (int i = fromIndex; i <= toIndex; i++)
			{
				invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);

				// Without split invoices and outside method 4 all billed WASH on the lines counts,
				// and the cost center comes from the first report line of each line, so the last
				// line in the range wins.
				if ((invoiceHeader.getCustomer().getSplitInvoices() != 2) && (underUseMethod != 4))
				{
					billQty += invoiceLine.getBilledQty();
					firstCostCenter = ((CostCenterReport) invoiceLine.getAllCostCenterReportLines().get(0)).getCostCenter();
				}
				else
				{
					ArrayList costCenterReports = invoiceLine.getAllCostCenterReportLines();

					if (costCenterReports != null && costCenterReports.size() > 0)
					{
						for (Iterator it = costCenterReports.iterator(); it.hasNext(); )
						{
							CostCenterReport costLine = (CostCenterReport) it.next();

							if (costLine.getCostCenter().getID() == firstCostCenter.getID())
							{
								if (underUseMethod == 4)
								{
									Date dateCostCenterReport = ABSUtil.getLastWeekDate(costLine.getYear(), costLine.getWeek());

									// Method 4 only counts cost-center report quantities whose
									// week ends on or before endUnderUse.
									if (ABSUtil.compareSQLDates(endUnderUse, dateCostCenterReport) >= 0)
									{
										billQty += costLine.getQuantity();
									}
								}
								else
								{
									billQty += costLine.getQuantity();
								}
							}
						}
					}
				}
			}

			// Falls back to the default cost center when neither the point nor the invoice lines
			// supplied one.
			if (firstCostCenter == null)
			{
				firstCostCenter = defaultCostCenter;
			}

			showDebugMessage(proxyPL, logProcessing, (int) 4, "Bill quantity for WASH on this invoice=" + billQty);

			//for underuse method 4: add the total quantity billed for WASH in the underuse period
			if (underUseMethod == 4)
			{
				//query the total quantity for WASH billed for this Customer-PLPC and cost center
				billQty += pdInvoiceHeader.getWashBilledQuantity(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), (plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID()), startUnderUse, endUnderUse, firstCostCenter.getID(), (underUseMethod == 4));

				showDebugMessage(proxyPL, logProcessing, (int) 4, "Total bill quantity for WASH in underuse period=" + billQty);
			}

			// A negative total, e.g. from credits, is treated as nothing billed so it cannot raise
			// the underuse quantity.
			if ((underUseMethod == 4) && (billQty < 0))
			{
				billQty = 0;
			}

			//quantity to bill = min quantity - quantity billed for WASH
			quantity = quantity - billQty;

			showDebugMessage(proxyPL, logProcessing, (int) 4, "Qty invoiced for underuse(Min quantity - Total bill quantity for WASH in underuse period) =" + quantity);

			boolean createZeroAmountLine = false;

			// Method 4 still writes a zero line when the minimum is met, so the period leaves a
			// record; -999 marks a missing price and is turned into 0 for it.
			if ((underUseMethod == 4) && (quantity <= 0))
			{
				createZeroAmountLine = true;
				quantity = 0;

				showDebugMessage(proxyPL, logProcessing, (int) 4, "Qty is put to 0 =" + quantity);

				if (price == -999.0)
				{
					price = 0;
				}
			}

			if (quantity > 0 || createZeroAmountLine)
			{
				// Method 4 without split invoices: after the first distribution point has created
				// the line, later points only add to its cost-center lines instead of creating
				// another line.
				if ((underUseMethod == 4) && (invoiceHeader.getCustomer().getSplitInvoices() != 2) && invLine != null)
				{
					costCenterReportLines = invLine.getAllCostCenterReportLines();
					costCenterInvoiceLines = invLine.getAllCostCenterInvoiceLines();

					int priceFactor = 1;

					if (plpc.getFinishingMethod() != null && plpc.getFinishingMethod().getPriceFactor() > 0)
					{
						priceFactor = plpc.getFinishingMethod().getPriceFactor();
					}

					double notRoundAmount = 0;

					// Amount stays 0 when the price is the -999 marker; otherwise e.g. 10 pieces
					// at 2.00 with price factor 2 and 10% discount give 10*1.00*90/100 = 9.00.
					if (price != -999.0)
					{
						notRoundAmount = quantity * (price / priceFactor) * (100 - discount) / 100;
					}

					insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, year, week, quantity, ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), invLine.getDeliveredQty(), false);
				}
				else
				{
					invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, 0, (underUseMethod == 3) ? plpc.getInventoryInCirc() : 0, plpc.getProcessBU_ID(), plpc);

					costCenterReportLines = new ArrayList();
					costCenterInvoiceLines = new ArrayList();

					insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, year, week, quantity, invLine.getAmount());
					insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, invLine.getAmount(), invLine.getDeliveredQty(), false);
				}

				invLine.setInvoiceLineSubType(6L);
				// The minimum is restored as underuse quantity plus WASH billed, e.g. 40 + 60 =
				// 100.
				invLine.setMinQuantity(quantity + billQty); // set Minimum invoice quantity
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);

				if (underUseMethod == 4)
				{
					// The extra-info window covers at most the five weeks before endUnderUse, or
					// starts later at the invoice start if that is more recent.
					Date startDateForILA = (ABSUtil.compareSQLDates(invoiceHeader.getStartDate(), ABSUtil.getDatePlusWeeks(endUnderUse, -5)) < 0) ? ABSUtil.getDatePlusWeeks(endUnderUse, -5) : invoiceHeader.getStartDate();
					ArrayList costReportExtraInfoLines = invLine.getAllCostReportExtraInfoLines();

					if (costReportExtraInfoLines == null)
					{
						costReportExtraInfoLines = new ArrayList();
					}

					if (plpc.getInventoryBillingType() == 1)
					{
						ArrayList sqItemForLast5Weeks = pdSQItemInCirculation.getAllRealQtyInCirculationPerPLPC(plpc, startDateForILA, endUnderUse, dp.getID());

						if (sqItemForLast5Weeks != null)
						{
							sqItemForLast5Weeks = (ArrayList) sqItemForLast5Weeks.get((int) 1);

							int yearweek = 0;

							CostReportExtraInfo crei = null;

							for (Iterator it = sqItemForLast5Weeks.iterator(); it.hasNext(); )
							{
								SQItemInCirculation sqItem = (SQItemInCirculation) it.next();

								// SQ items are assumed grouped by yearWeek; each change of week
								// closes the previous entry and starts a new one, summing
								// quantities within the week.
								if (yearweek == 0 || yearweek != sqItem.getYearWeek())
								{
									// keep the line of the previous week before starting a new one
									if (crei != null)
									{
										costReportExtraInfoLines.add(crei);
									}

									crei = new CostReportExtraInfo(firstCostCenter.getID());

									crei.setInvoiceLine(invLine);

									// yearWeek is encoded as year*100+week, e.g. 202412 gives year
									// 2024 and week 12.
									crei.setYear(sqItem.getYearWeek() / 100);
									crei.setWeek(sqItem.getYearWeek() % 100);
									crei.setStandardQuantity(sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece());

									yearweek = sqItem.getYearWeek();
								}
								else if (yearweek == sqItem.getYearWeek())
								{
									crei.setStandardQuantity(crei.getStandardQuantity() + sqItem.getQtyRentedPerPiece() + sqItem.getBeyondLifeTimeCirc());
								}
							}

							if (crei != null)
							{
								costReportExtraInfoLines.add(crei);
							}

							invLine.setAllCostReportExtraInfoLines(costReportExtraInfoLines);
						}
					}
					else
					{
						int i = 1;
						// rentQtyPerYearWeek is only filled in the method 4 non-SQ branch, which
						// is the only path reaching here; the map keeps its value from this same
						// distribution point.
						ArrayList rentQtyPerYearWeekKeySet = new ArrayList(rentQtyPerYearWeek.keySet());
						Collections.sort(rentQtyPerYearWeekKeySet);
						Collections.reverse(rentQtyPerYearWeekKeySet);

						CostReportExtraInfo creiOld;

						// Keys are sorted newest first and i counts only newly added weeks, so at
						// most five new weeks are recorded; weeks merged into an existing entry do
						// not count.
						for (Iterator itRQAPerYearWeek = rentQtyPerYearWeekKeySet.iterator(); (itRQAPerYearWeek.hasNext() && (i < 6)); )
						{
							Long yearWeek = (Long) itRQAPerYearWeek.next();

							if (Long.parseLong(ABSUtil.getYYWK(startDateForILA)) <= yearWeek && yearWeek <= Long.parseLong(ABSUtil.getYYWK(endUnderUse)))
							{
								boolean alreadyExists = false;

								for (int idx = 0; idx < costReportExtraInfoLines.size(); idx++)
								{
									creiOld = (CostReportExtraInfo) costReportExtraInfoLines.get(idx);

									if (creiOld.getID() == firstCostCenter.getID() && creiOld.getYear() == (int) (yearWeek / 100) && creiOld.getWeek() == (int) (yearWeek % 100))
									{
										creiOld.setStandardQuantity(creiOld.getStandardQuantity() + (long) rentQtyPerYearWeek.get(yearWeek));
										alreadyExists = true;
									}
								}

								if (!alreadyExists)
								{
									CostReportExtraInfo crei = new CostReportExtraInfo(firstCostCenter.getID());

									crei.setInvoiceLine(invLine);

									crei.setYear((int) (yearWeek / 100));
									crei.setWeek((int) (yearWeek % 100));
									crei.setStandardQuantity((long) rentQtyPerYearWeek.get(yearWeek));
									i++;

									costReportExtraInfoLines.add(crei);
								}
							}
						}

						invLine.setAllCostReportExtraInfoLines(costReportExtraInfoLines);
					}
				}
			}
		}

		// Method 4 without split invoices merges every distribution point into one invoice line,
		// so amount and billed quantity are recomputed from the summed cost-center lines only
		// after the loop.
		if (underUseMethod == 4 && (invoiceHeader.getCustomer().getSplitInvoices() != 2) && invLine != null)
		{
			processCostCenterInvoice(costCenterInvoiceLines, price, (0), (invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2), plpc.getFinishingMethod().getPriceFactor());

			invLine.setAmount(ABSUtil.round(getTotalAmountCostCenterInvoiceLine(costCenterInvoiceLines), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			invLine.setBilledQty(getTotalQuantityCostCenterReport(costCenterReportLines));
		}
	}

}
