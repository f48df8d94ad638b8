package obvatia.bl.scan;

import obvatia.bl.GenericManager;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.scan.IPDActiveStockDelivery;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {

	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDPackingNoteLine pdPackingNoteLine;
	private transient IPDPackingNote pdPackingNote;
	private transient IPDActiveStockDelivery pdActiveStockDelivery;
	private transient IPDReportParam pdReportParam;
	private transient IPDRouteControl pdRouteControl;
	private transient IPDResidualValueScheme pdResidualValueScheme;


	@Override
	public long getReportParamsForResValuePerWearerReport(CallbackObject progressBar, String natAccountCode,
			String chainCode, long masterAccountID, long debtorID, long minCustNo, long maxCustNo,
			boolean allDepartments, long minDepartment, long maxDepartment, boolean allWearers, long minWearer,
			long maxWearer, boolean allEmployments, int minEmployment, int maxEmployment, boolean allFunctions,
			String minFunction, String maxFunction, boolean allProducts, String minProduct, String maxProduct,
			boolean allFinishing, String minFinishing, String maxFinishing, boolean allFlags, String minFlag,
			String maxFlag, boolean onlyInactiveWearers, long lresValueDate, double minResidualValue, boolean isCustomerBNL, boolean useLinearDepreciation)
			throws ServerArchipelException {

		double price = 0;
		Date resValueDate = ABSUtil.fromLongToDate(lresValueDate);

		boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");
		ArrayList uniqueItems = null;
		ProxyCallbackProgressListener proxyPL = null;
		uniqueItems = this.pdUniqueItem.getAllForResValuePerWearerReport(natAccountCode, chainCode, masterAccountID,
				debtorID, minCustNo, maxCustNo, allDepartments, minDepartment, maxDepartment, allWearers, minWearer,
				maxWearer, allEmployments, minEmployment, maxEmployment, allFunctions, minFunction, maxFunction,
				allProducts, minProduct, maxProduct, allFinishing, minFinishing, maxFinishing, allFlags, minFlag,
				maxFlag, onlyInactiveWearers);

		if (uniqueItems != null && uniqueItems.size() != 0) {
			proxyPL = new ProxyCallbackProgressListener(progressBar);
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(uniqueItems.size());

			long prevProductID = -1;
			long prevSizeDefID = -1;
			long prevFinMethodID = -1;
			long prevCustomerID = -1;
			long rvsID = -1;
			// The previous product, size, finishing method and customer IDs and price act as a
			// one-entry price cache: a price is looked up again only when one of the four IDs
			// differs from the item before, so runs of equal items share one lookup. The -1
			// starting IDs force a lookup on the first item.
			double prevPrice = 0;

			ArrayList reportParams = new ArrayList();

			Iterator it = uniqueItems.iterator();
			while (it.hasNext()) {
				UniqueItem ui = (UniqueItem) it.next();
				double percentage = 0;
				double amount = 0;

				if (useLinearDepreciation) {
					/*
					 * Berekening restwaardepercentage op basis van lineaire afschrijving
					 */
					Date cDate = resValueDate;
					// An item whose full-rent end date lies before the report date has no residual
					// value left; the price is set to 0 here but is still looked up again below.
					if (ABSUtil.compareSQLDates(ui.getUniqueItemFixedInfo().getEndDateFullRent(), cDate) < 0) {
						percentage = 0;
						price = 0;
					} else {
						double d1 = ABSUtil.getNoDaysInBetween(cDate, ui.getUniqueItemFixedInfo().getFirstIssueDate());
						d1 = (d1 / 7); // Aantal weken n.a.v. eerste uitgifte
						// tot moment rapport.
						double issueWeeks = ABSUtil.roundUp(d1); // hele weken
						d1 = ABSUtil.getNoDaysInBetween(ui.getUniqueItemFixedInfo().getEndDateFullRent(), ui
								.getUniqueItemFixedInfo().getFirstIssueDate());
						d1 = (d1 / 7); // Aantal weken n.a.v. eerste uitgifte
						// tot moment waarop het artikel waarde
						// 0 moet krijgen
						double rentWeeks = ABSUtil.roundUp(d1); // hele weken
						// A full-rent end in the same week as the first issue would divide by
						// zero, so the percentage is 0 instead.
						if (rentWeeks != 0) {
							// Linear depreciation over whole weeks. Example: 26 weeks since first
							// issue and 104 weeks from first issue to the full-rent end give 100 -
							// 100 * 26 / 104 = 75 percent. The result is rounded to a whole
							// percent and floored at 0.
							d1 = 100 - (100 * (issueWeeks / rentWeeks));
							percentage = (long) ABSUtil.round(d1, 0);
							percentage = ((percentage < 0) ? 0 : percentage);
						} else {
							percentage = 0;
						}
					}

					// bepalen kostprijs voor waardeberekening
					if ((prevProductID == ui.getProduct().getID())
							&& (prevSizeDefID == ui.getSizeDefinition().getID())
							&& (prevFinMethodID == ui.getFinishingMethod().getID() && (prevCustomerID == ((UniqueItemNonPool) ui)
									.getWearerEmployment().getWearer().getCustomer().getID()))) {
						price = prevPrice;
					} else {
						price = scanService.determinePriceForResValueWearerReport(
								((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getCustomer().getID(),
								ui.getProduct(), ui.getSizeDefinition(), ui.getFinishingMethod(), lresValueDate,
								true);
						prevPrice = price;
					}
					amount = price * percentage / 100;

					prevProductID = ui.getProduct().getID();
					prevSizeDefID = ui.getSizeDefinition().getID();
					prevFinMethodID = ui.getFinishingMethod().getID();
					prevCustomerID = ((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getCustomer().getID();
				} else {
					/*
					 * RESTWAARDEPERCENTAGE OP BASIS VAN RESTWAARDESCHEMA...
					 */

					amount = ui.getResidualValueAmount();

					// When a stored residual amount exists for a BNL customer, that amount and the
					// item's own residual percentage are used as they are, and no scheme or price
					// lookup is done.
					if (amount != 0 && isCustomerBNL) {
						percentage = ui.getResidualValue();
					} else {

						rvsID = pdResidualValueScheme.getResidualValueSchemeID(ui);
						ResidualValueScheme rvs = null;
						// Without a scheme ID, a fresh ResidualValueScheme is used, so its
						// calculation basis and ranges decide the outcome.
						if (rvsID > 0) {
							rvs = new ResidualValueScheme(rvsID);
							pdResidualValueScheme.load(rvs);
						} else {
							rvs = new ResidualValueScheme();
						}
						int age = 0;
						if (rvs.getCalculationBasis() == 1) {
							// With calculation basis 1, age is in weeks of circulation: the days
							// from earlier issues plus the days since the last issue up to the
							// report date, divided by 7 and rounded up. Example: 10 + 25 days
							// gives ceil(35 / 7) = 5 weeks. Any other basis counts washes.
							age = (int) Math.ceil((Math.abs(ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue()) + ABSUtil
									.getDaysBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(), resValueDate)) / 7.0);
						} else {
							age = ui.getWashesTotal();
						}
						// An age of 0, or an age inside the scheme range with no matching
						// definition, keeps the full 100 percent. Only an age beyond a positive
						// maximum range drops the value to 0.
						if (age != 0) {
							ResValSchemeDefinition def = rvs.getProperDefinition(age);
							if (def != null) {
								percentage = def.getCalculatedValue(age);
							} else if (rvs.getMaxResidualValueSchemeRange() > 0
									&& age > rvs.getMaxResidualValueSchemeRange()) {
								percentage = 0.0;
							} else {
								percentage = 100.0;
							}
						} else {
							percentage = 100.0;
						}

						// bepalen kostprijs voor restwaardeberekening
						if ((prevProductID == ui.getProduct().getID())
								&& (prevSizeDefID == ui.getSizeDefinition().getID())
								&& (prevFinMethodID == ui.getFinishingMethod().getID() && (prevCustomerID == ((UniqueItemNonPool) ui)
										.getWearerEmployment().getWearer().getCustomer().getID()))) {
							price = prevPrice;
						} else {
							
							boolean useGeneralPriceList;
							// The general price list is used when the residual value history
							// module is absent, or when the scheme's replacement price type is 1.
							// Otherwise the actual replacement price is calculated from the
							// customer's product list and the scheme.
							if (!hasResidualValueHistory || (hasResidualValueHistory && rvs.getReplacementPriceType() == 1)) {
								useGeneralPriceList = true;
							} else {
								useGeneralPriceList = false;
							}
							price = scanService.determinePriceForResValueWearerReport(
									((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getCustomer().getID(),
									ui.getProduct(), ui.getSizeDefinition(), ui.getFinishingMethod(), lresValueDate,
									false);
							prevPrice = price;
							// The customer-specific price is tried first. Only when it is 0 is the
							// general list (last argument true) asked.
							if (useGeneralPriceList) {
								if (price == 0) {
									price = scanService.determinePriceForResValueWearerReport(
											((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getCustomer()
													.getID(), ui.getProduct(), ui.getSizeDefinition(), ui
													.getFinishingMethod(), lresValueDate, true);
									prevPrice = price;
								}
							} else {
								ProductListPerCustomer plpc = new ProductListPerCustomer();
								plpc
										.setCustomer(new Customer(((UniqueItemNonPool) ui).getWearerEmployment()
												.getWearer().getCustomer().getID()));
								plpc.setProduct(ui.getProduct());
								plpc.setSizeDefinition(ui.getSizeDefinition());
								plpc.setFinishingMethod(ui.getFinishingMethod());
								plpc.setResidualValueScheme(rvs);
								price = contractService.calculateActualReplacementPrice(plpc, ui.getUniqueItemFixedInfo());
							}
						}
						amount = price * percentage / 100;
					}
					// These fields are updated even when the stored BNL amount skipped the price
					// lookup, so a later item can reuse a prevPrice that belongs to an earlier
					// combination.
					prevProductID = ui.getProduct().getID();
					prevSizeDefID = ui.getSizeDefinition().getID();
					prevFinMethodID = ui.getFinishingMethod().getID();
					prevCustomerID = ((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getCustomer().getID();
				}

				// For BNL customers the percentage is raised to minResidualValue. The amount is
				// then recalculated from the replacement price at the current time, not at the
				// report date.
				if (isCustomerBNL && percentage < minResidualValue) {
					percentage = minResidualValue;
					price = getScanProcedures().getReplacementPriceForUI(ui, new Date(System.currentTimeMillis()));
					amount = price * percentage / 100;
				}

				// Lees vlaggen. Als allFlags, dan eerste vlaggen selecteren.
				// Anders
				// moet vlag binnen ingevoerde range vallen.
				String flagCode = "";
				// With allFlags the item's first flag is reported. Otherwise the first flag whose
				// code falls inside minFlag..maxFlag, compared as strings, is used. If none fits,
				// the code stays empty.
				if (ui.getAllUniqueItemFlags() != null && ui.getAllUniqueItemFlags().size() > 0) {
					if (allFlags) {
						Flag flag = (Flag) ui.getAllUniqueItemFlags().get(0);
						flagCode = flag.getCode();
					} else {
						Iterator it2 = ui.getAllUniqueItemFlags().iterator();
						while (it2.hasNext() && flagCode.equals("")) {
							Flag flag = (Flag) it2.next();
							if (flag.getCode().compareTo(minFlag) >= 0 && flag.getCode().compareTo(maxFlag) <= 0) {
								flagCode = flag.getCode();
							}
						}
					}
				}

				ReportParam rp = new ReportParam(ui.getID());
				rp.setNumber5Value(percentage);
				rp.setNumber3Value(amount);
				rp.setStringValue(flagCode);
				reportParams.add(rp);
				proxyPL.incrementBar();
			}

			return pdReportParam.createReportParams(reportParams);
		} else {
			// -1 means no items matched and no report parameters were created.
			return -1;
		}
	}

	/**
	 * Works like the scheme branch of the residual value per wearer report, but on flat DTO rows.
	 * Route and chain bounds are copied into every row, and one extra row with ID -1 is always
	 * added.
	 */
	public long getReportParamsForNotScannedProductsReport(CallbackObject progressBar, boolean allRoutes,
			long minRoute, long maxRoute, boolean allCustomers, long minCustNo, long maxCustNo, boolean allDepartments,
			long minDepartment, long maxDepartment, boolean allWearers, long minWearer, long maxWearer,
			boolean allProductGroups, String minProductGroup, String maxProductGroup, boolean allProducts,
			String minProduct, String maxProduct, boolean allSizes, String minSize, String maxSize,
			boolean allFinishing, String minFinishing, String maxFinishing, boolean allFlags, String minFlag,
			String maxFlag, boolean allStays, String minStay, String maxStay, long lresValueDate, boolean allChains,
			String minChainCode, String maxChainCode, long notScannedAfter, long businessUnitID, String statusCode)
			throws ServerArchipelException {
		double price = 0;
		Date resValueDate = ABSUtil.fromLongToDate(lresValueDate);
		Date notScannedAfterDate = ABSUtil.fromLongToDate(notScannedAfter);

		boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");

		List<UniqueItemNonPoolDTO> uniqueItems = null;

		ProxyCallbackProgressListener proxyPL = null;
		uniqueItems = this.pdUniqueItem.getReportParamsForNotScannedProductsReport(allRoutes, minRoute, maxRoute,
				allCustomers, minCustNo, maxCustNo, allDepartments, minDepartment, maxDepartment, allWearers, minWearer,
				maxWearer, allProductGroups, minProductGroup, maxProductGroup, allProducts, minProduct, maxProduct,
				allSizes, minSize, maxSize, allFinishing, minFinishing, maxFinishing, allFlags, minFlag, maxFlag,
				allStays, minStay, maxStay, allChains, minChainCode, maxChainCode, notScannedAfterDate, businessUnitID, statusCode);



		if (uniqueItems != null && !uniqueItems.isEmpty()) {
			proxyPL = new ProxyCallbackProgressListener(progressBar);
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(uniqueItems.size());

			long prevProductID = -1;
			long prevSizeDefID = -1;
			long prevFinMethodID = -1;
			long prevCustomerID = -1;
			long rvsID = -1;
			double prevPrice = 0;

			ArrayList reportParams = new ArrayList();

			Iterator<UniqueItemNonPoolDTO> itUniqueItems = uniqueItems.iterator();
			double amount = 0;
			double percentage = 0;
			String flagCode = "";
			// A single Product, SizeDefinition, FinishingMethod, Wearer, WearerEmployment and
			// Customer instance is reused for every row. Only the IDs change, so anything kept
			// from an earlier row sees the current row's IDs.
			Product product = new Product();
			SizeDefinition sizeDefinition = new SizeDefinition();
			FinishingMethod finishingMethod = new FinishingMethod();
			Wearer wearer = new Wearer();
			WearerEmployment wearerEmployment = new WearerEmployment();
			Customer customer = new Customer();
			while (itUniqueItems.hasNext()) {
				UniqueItemNonPoolDTO ui = itUniqueItems.next();
				percentage = 0;
				amount = 0;
				amount = ui.getResidualValueAmount();

				UniqueItem uniqueItem = new UniqueItemNonPool();
				product.setID(ui.getProductID());
				uniqueItem.setProduct(product);
				sizeDefinition.setID(ui.getSizeDefinitionID());
				uniqueItem.setSizeDefinition(sizeDefinition);
				finishingMethod.setID(ui.getFinishingMethodID());
				uniqueItem.setFinishingMethod(finishingMethod);
				customer.setID(ui.getCustomerID());
				wearer.setCustomer(customer);
				wearerEmployment.setWearer(wearer);
				((UniqueItemNonPool) uniqueItem).setWearerEmployment(wearerEmployment);

				rvsID = pdResidualValueScheme.getResidualValueSchemeID(uniqueItem);
				ResidualValueScheme rvs = null;

				if (rvsID > 0) {
					rvs = new ResidualValueScheme(rvsID);
					pdResidualValueScheme.load(rvs);
				} else {
					rvs = new ResidualValueScheme();
				}
				int age = 0;
				if (rvs.getCalculationBasis() == 1) {
					age = (int) Math.ceil((Math.abs(ui.getDaysInCircPrevIssue()) + ABSUtil.getDaysBetween(ui.getLastIssueDate(), resValueDate)) / 7.0);
				} else {
					age = ui.getWashesTotal();
				}
				if (age != 0) {
					ResValSchemeDefinition def = rvs.getProperDefinition(age);
					if (def != null) {
						percentage = def.getCalculatedValue(age);
					} else if (rvs.getMaxResidualValueSchemeRange() > 0
							&& age > rvs.getMaxResidualValueSchemeRange()) {
						percentage = 0.0;
					} else {
						percentage = 100.0;
					}
				} else {
					percentage = 100.0;
				}

				// bepalen kostprijs voor restwaardeberekening
				if ((prevProductID == ui.getProductID()) && (prevSizeDefID == ui.getSizeDefinitionID())
						&& (prevFinMethodID == ui.getFinishingMethodID() && (prevCustomerID == ui.getCustomerID()))) {
					price = prevPrice;
				} else {
					boolean useGeneralPriceList;
					if (!hasResidualValueHistory
							|| (hasResidualValueHistory && rvs.getReplacementPriceType() == 1)) {
						useGeneralPriceList = true;
					} else {
						useGeneralPriceList = false;
					}
					price = scanService.determinePriceForResValueWearerReport(ui.getCustomerID(), product,
							sizeDefinition, finishingMethod, lresValueDate, false);
					prevPrice = price;
					if (useGeneralPriceList) {
						if (price == 0) {
							price = scanService.determinePriceForResValueWearerReport(ui.getCustomerID(), product,
									sizeDefinition, finishingMethod, lresValueDate, true);
							prevPrice = price;
						}
					} else {
						ProductListPerCustomer plpc = new ProductListPerCustomer();
						plpc.setCustomer(customer);
						plpc.setProduct(product);
						plpc.setSizeDefinition(sizeDefinition);
						plpc.setFinishingMethod(finishingMethod);
						plpc.setResidualValueScheme(rvs);
						price = contractService.calculateActualReplacementPrice(plpc, ui.getHistReplacementPriceFirstUse(), ui.getHistReplacementPriceLastUse());
					}
				}
				amount = price * percentage / 100;

				prevProductID = ui.getProductID();
				prevSizeDefID = ui.getSizeDefinitionID();
				prevFinMethodID = ui.getFinishingMethodID();
				prevCustomerID = ui.getCustomerID();

				flagCode = ui.getUniqueItemFlagCode();

				ReportParam rp = new ReportParam(ui.getID());
				rp.setNumber5Value(percentage);
				rp.setNumber3Value(amount);
				rp.setNumber2Value(maxRoute);
				rp.setNumber1Value(minRoute);
				rp.setStringValue(flagCode);
				rp.setStringValue1(minChainCode);
				rp.setStringValue2(maxChainCode);
				
				reportParams.add(rp);
				proxyPL.incrementBar();
			}

			// The closing row with ID -1 carries only the selection bounds. It is written even
			// when no items matched, so the report always has its header values.
			ReportParam rp = new ReportParam(-1);
			rp.setNumber5Value(0);
			rp.setNumber3Value(0);
			rp.setNumber2Value(maxRoute);
			rp.setNumber1Value(minRoute);
			rp.setStringValue(null);
			rp.setStringValue1(minChainCode);
			rp.setStringValue2(maxChainCode);
			reportParams.add(rp);
			proxyPL.incrementBar();

			return pdReportParam.createReportParams(reportParams);
		} else {
			ArrayList reportParams = new ArrayList();
			ReportParam rp = new ReportParam(-1);
			rp.setNumber5Value(0);
			rp.setNumber3Value(0);
			rp.setNumber2Value(maxRoute);
			rp.setNumber1Value(minRoute);
			rp.setStringValue(null);
			rp.setStringValue1(minChainCode);
			rp.setStringValue2(maxChainCode);
			reportParams.add(rp);
			return pdReportParam.createReportParams(reportParams);
		}
	}

	public ArrayList getResidualValueWithLinearDepreciation(UniqueItem ui, long resValueDate)
			throws ServerArchipelException {

		return scanService.getResidualValueWithLinearDepreciation(ui, ABSUtil.fromLongToDate(resValueDate));
	}


	/**
	 * Runs with commit. For each active stock delivery of this route control with a delivery
	 * source of 2 and a positive delivered plus substituted quantity, the matching packing note
	 * lines are marked fully delivered. Then the route control is flagged as completed.
	 */
	@AbsTransactional(doCommit = true)
	public void completeRouteControlOutscanPerRoute(RouteControl rc) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("routeControl", 1, rc.getID(), 9);
		sc.addCondition("deliverFrom", 1, 2, 9);

		ArrayList deliveries = pdActiveStockDelivery.getCollection(sc);
		ArrayList pnLines = pdPackingNoteLine.getLinesForOutscanPerRoute(rc.getID());

		/*
		 * Packing notes still at status '10' move to status '20'.
		 */
		long statusID = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());

		

		// With no deliveries or no lines, no packing note changes; the route control is still
		// updated below.
		if (deliveries != null && pnLines != null && pnLines.size() > 0) {
			Iterator it = deliveries.iterator();
			while (it.hasNext()) {
				ActiveStockDelivery asd = (ActiveStockDelivery) it.next();
				if ((asd.getQuantityDelivered() + asd.getQuantitySubstituted()) > 0) {
					Iterator it2 = pnLines.iterator();
					while (it2.hasNext()) {
						PackingNoteLine pnl = (PackingNoteLine) it2.next();
						// Lines match on product, size and finishing method. Deliveries without a
						// finishing method never match.
						if (pnl.getProduct().getID() == asd.getProduct().getID()
								&& pnl.getSizeDefinition().getID() == asd.getSizeDefinition().getID()
								&& asd.getFinishingMethod() != null
								&& (pnl.getFinishingMethod().getID() == asd.getFinishingMethod().getID())) {
							if (pnl.getPackingNote().getStatus().getCode().equals("10")) {
								pdPackingNote.updatePackingNoteStatus(pnl.getPackingNote().getID(), statusID);
							}

							// update gelever aantal op pakbon
							pdPackingNoteLine.loadInfo(pnl);
							// The delivered amount becomes standard plus variation, replacing any
							// value stored before. The line is loaded fully first, so storing it
							// does not drop fields that the outscan query left out.
							pnl.setDeliveredAmount(pnl.getStandardAmount() + pnl.getVariationAmount());
							pdPackingNoteLine.store(pnl);

						}
					}
				}
			}
		}

		/*
		 * Status aanpassen en opslaan
		 */
		if (rc.getPackingstatus() < 3) {
			// omzetten naar 3 spanband gereed. Zet hem niet terug!
			rc.setPackingstatus(3);
		}
		rc.setBulkPutUpRouteCompleted(true);
		pdRouteControl.store(rc);

	}


}
