package obvatia.bl.billing;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDWashingProcessAlternative;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")

public class SettlementAndSoilCountProcessing implements MethodObject {
	
	
	
	private Session session = AppServer.getCurrentSession();
	
	IPDDistributionPoint pdDistributionPoint;
	IPDUnrelatedLoan pdUnrelatedLoan;
	IPDStop pdStop;
	IPDProductListPerCustomer pdProductListPerCustomer;
	IPDBusinessUnit pdBusinessUnit;
	IPDSoilCount pdSoilCount;
	IPDSoilCountLine pdSoilCountLine;
	IPDProductFinishingMethod pdProductFinishingMethod;
	IPDCustomerActivities pdCustomerActivities;
	IPDWashingProcessAlternative pdWashingProcessAlternative;
	
	private int soilCountCheckDelScheme;

	boolean hasInternalCalc = false;

	public ArrayList getSoilCounts(RouteControl routeControl, boolean loadDeliveryScheme, boolean loadCircInv, long stop_id, boolean isForRouteAssistant) throws ServerArchipelException {
		try {
			boolean onlyExisting = false;
			// A real stop id switches every per-dip load to onlyExisting, so no new lines are
			// built from the product list; -1 means the whole route control.
			if (stop_id != -1) {
				onlyExisting = true;
			}

			// This local shadows the hasInternalCalc field, so the field keeps its initial false.
			// A failed module lookup is handled and leaves public calculation in force.
			boolean hasInternalCalc = false;
			try {
				hasInternalCalc = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
						"INTERNALCALC");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

			ArrayList soilCounts = new ArrayList();

			ArrayList dipPerRouteControl = pdDistributionPoint.getAllActiveDistrPointsForRouteControl(routeControl.getID(), stop_id);

			if (dipPerRouteControl != null && dipPerRouteControl.size() > 0) {

				long previousCustomerID = -1;
				Stop firstStopPerCustomer = null;

				Iterator itDip = dipPerRouteControl.iterator();
				while (itDip.hasNext()) {
					DistributionPoint dip = (DistributionPoint) itDip.next();

					// get all soil counts
					ArrayList soilCountsPerDP = getAllSoilCount(dip.getID(), routeControl.getDrivingDate(), hasInternalCalc, null,
							dip.getDepartment().getCustomer().getID());

					Iterator itSCL = soilCountsPerDP.iterator();
					while (itSCL.hasNext()) {
						SoilCount soilCount2 = (SoilCount) itSCL.next();
						soilCount2 = getSoilCount(dip.getID(), dip.getDepartment().getCustomer().getID(), routeControl.getDrivingDate(),
								loadDeliveryScheme, loadCircInv, onlyExisting, false, soilCount2, hasInternalCalc, null,
								isForRouteAssistant);

						Stop stop = null;
						stop = pdStop.getFirstStopForDeliveryPoint(dip.getDepartment().getCustomer().getID(), routeControl.getID(),
								dip.getDeliveryPoint().getID());
						soilCount2.setDistributionPoint(dip);
						// Dips arrive per customer, so the customer's first stop is looked up only
						// when the customer id changes. stops.get(0) assumes every customer on the
						// route control has at least one stop.
						if (previousCustomerID != dip.getDepartment().getCustomer().getID()) {
							ArrayList stops = pdStop.getStopsForCustomerInRouteControl(dip.getDepartment().getCustomer().getID(),
									routeControl.getID(), true);
							firstStopPerCustomer = (Stop) stops.get(0);
						}
						// A stop tied to the delivery point wins. Otherwise the customer's first
						// stop on the route is used.
						soilCount2.setStop(stop == null ? firstStopPerCustomer : stop);

						previousCustomerID = dip.getDepartment().getCustomer().getID();
						soilCounts.add(soilCount2);
					}
				}
			}
			return soilCounts;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	protected SoilCount getSoilCount(long dipID, long customerID, Date date) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, false, false);
	}

	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv)
			throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadDeliveryScheme, loadCircInv, false);
	}

	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv,
			boolean onlyExisting) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadDeliveryScheme, loadCircInv, onlyExisting, false, null);
	}

	/**
	 * customerID 0 is passed on to the business unit lookups unchanged.
	 */
	protected ArrayList getAllSoilCount(long dipID, Date date, boolean forInternalCalc, BusinessUnit processingBU)
			throws ServerArchipelException {
		return getAllSoilCount(dipID, date, forInternalCalc, processingBU, 0);
	}

	/**
	 * Returns every soil count for the dip and date and creates any that are missing, one per
	 * processing business unit. Rows are written to the database here, so even a read path can
	 * insert.
	 */
	protected ArrayList getAllSoilCount(long dipID, Date date, boolean forInternalCalc, BusinessUnit processingBU, long customerID)
			throws ServerArchipelException {
		ArrayList soilCountList = new ArrayList();

		// get all
		SelectionCriteria sc = new SelectionCriteria();
		// With forInternalCalc only the counts flagged -1 are selected. Each business unit listed
		// for the customer is then checked against these counts.
		sc.addCondition("distributionPointLink", 1, Long.valueOf(dipID), 9);
		sc.addCondition("countDate", 1, date, 9);

		if (forInternalCalc) {
			sc.addCondition("forInternalCalc", 1, Long.valueOf(-1L), 9);
		}

		soilCountList = pdSoilCount.getCollection(sc);

		if (forInternalCalc) {
			ArrayList<BusinessUnit> buList = pdCustomerActivities.getAllInternalRelatedBU(session.getCurrentBusinessUnit()
					.getID(), customerID);

			// Creates a count only for a business unit that has none yet. Existing counts are
			// matched on processing business unit id, so reruns add no duplicates.
			for (int i = 0; i < buList.size(); i++) {
				boolean create = true;

				if (soilCountList != null && soilCountList.size() > 0) {
					// if any soilcountline has the same processing bu as the
					// bulist at index i then no not create ...
					for (int j = 0; j < soilCountList.size(); j++) {
						SoilCount slc = (SoilCount) soilCountList.get(j);
						if (slc.getProcessBusinessUnit().getID() == (buList.get(i).getID())) {
							create = false;
							break;
						}
					}
				}
				if (create) {
					SoilCount soilCount = null;
					// if none of the soilcountlines has the same processing bu
					// as the buList create one for this bu
					soilCount = new SoilCount();// add all here because next
												// call record is got from db
					soilCount.setDistributionPoint(new DistributionPoint(dipID));
					soilCount.setCountDate(date);
					soilCount.setProcessBusinessUnit(buList.get(i));
					// The id must be set before loadInfo, which reads the stored record back into
					// the object.
					soilCount.setID(pdSoilCount.create(soilCount));
					pdSoilCount.loadInfo(soilCount);
					soilCountList.add(soilCount);
				}
			}

		} else {
			// For public calculation the units come from the customer's soiled product list for
			// this date, not from internal relations.
			ArrayList<BusinessUnit> buList = pdCustomerActivities.getAllProcessingBUForCustomerSoiledPLPC(date, customerID);

			for (int i = 0; i < buList.size(); i++) {
				boolean create = true;

				if (soilCountList != null && soilCountList.size() > 0) {
					// if any soilcountline has the same processing bu as the
					// bulist at index i then no not create ...
					for (int j = 0; j < soilCountList.size(); j++) {
						SoilCount slc = (SoilCount) soilCountList.get(j);
						if (slc.getProcessBusinessUnit().getID() == (buList.get(i).getID())) {
							create = false;
							break;
						}
					}
				}

				if (create) {
					SoilCount soilCount = null;
					// if none of the soilcountlines has the same processing bu
					// as the buList create one for this bu
					soilCount = new SoilCount();// add all here because next
												// call record is got from db
					soilCount.setDistributionPoint(new DistributionPoint(dipID));
					soilCount.setCountDate(date);
					soilCount.setProcessBusinessUnit(buList.get(i));
					soilCount.setID(pdSoilCount.create(soilCount));
					pdSoilCount.loadInfo(soilCount);
					soilCountList.add(soilCount);
				}
			}
		}

		return soilCountList;
	}

	/**
	 * The overloads below fill the remaining flags with false, null or -1. They all end in the
	 * full getSoilCount.
	 */
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv,
			boolean onlyExisting, boolean alsoLoanProd, SoilCount soilCount) throws ServerArchipelException {

		return getSoilCount(dipID, customerID, date, loadDeliveryScheme, loadCircInv, onlyExisting, alsoLoanProd, soilCount, false,
				null);

	}

	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv,
			boolean onlyExisting, boolean alsoLoanProd, SoilCount soilCount, boolean forInternalCalc, BusinessUnit processingBU)
			throws ServerArchipelException {

		return getSoilCount(dipID, customerID, date, loadDeliveryScheme, loadCircInv, onlyExisting, alsoLoanProd, soilCount,
				forInternalCalc, processingBU, false);
	}

	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv,
			boolean onlyExisting, boolean alsoLoanProd, SoilCount soilCount, boolean forInternalCalc, BusinessUnit processingBU,
			boolean isForRouteAssistant) throws ServerArchipelException {

		return getSoilCount(dipID, customerID, date, loadDeliveryScheme, loadCircInv, onlyExisting, alsoLoanProd, soilCount,
				forInternalCalc, processingBU, isForRouteAssistant, false, false, -1, -1);

	}

	/**
	 * Builds the soil count for one dip and date. It creates missing counts and lines and syncs
	 * the delayed even exchange from the product list, then commits and reloads the lines. With
	 * forInternalCalc the lines of every processing business unit's count are merged into the
	 * returned count. Returns null when no count exists or can be created and soilCount is null or
	 * isForRouteAssistant is set.
	 */
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadDeliveryScheme, boolean loadCircInv,
			boolean onlyExisting, boolean alsoLoanProd, SoilCount soilCount, boolean forInternalCalc, BusinessUnit processingBU,
			boolean isForRouteAssistant, boolean fromSoilCountEntryPerCons, boolean calledFromCleanroomBatch, long washingProcessID,
			long cleanroomBatchID) throws ServerArchipelException {

		ArrayList soilCountList = null;
		SelectionCriteria sc = new SelectionCriteria();

		// get only the soilcount thats linked to
		// fromsoilcountentrypercons
		if (fromSoilCountEntryPerCons) {
			// Only active when fromSoilCountEntryPerCons is set; the same criteria are passed to
			// every later line load.
			sc.addCondition("fromSoilCountEntryPerCons", -1, Long.valueOf(dipID), -1);
		}

		soilCountList = getAllSoilCount(dipID, date, forInternalCalc, processingBU, customerID);

		// if its for internal calc it will go for every processing
		// bu-aka every soilcountlist. If its for public calc it
		// will get the current bu of session only by a fresh load

		// if soil count is null, pick the one with the same processing bu
		// as the session
		if (soilCount == null || isForRouteAssistant) {
			// if there are soilcount lines created by any bu under this dip .
			if (soilCountList == null || soilCountList.size() < 1) {
				return null;
			} else {
				boolean foundCurrentBU = false;

				// This check is always true here, since the empty case returned above, so the else
				// branch never runs.
				if (soilCountList.size() != 0) {
					// default to the first record if none matches the current bu
					for (int i = 0; i < soilCountList.size(); i++) {
						soilCount = (SoilCount) soilCountList.get(i);

						if (soilCount.getProcessBusinessUnit().getID() == session.getCurrentBusinessUnit().getID()) {
							foundCurrentBU = true;
							break;
						}
					}

					// With no count for the session's business unit, the first one is used. The
					// loop has already left soilCount at the last one, so this reset is needed.
					if (!foundCurrentBU) {
						soilCount = (SoilCount) soilCountList.get(0);
					}
				} else {
					soilCount = new SoilCount();
				}
			}

		}

		ArrayList initialLines = null;
		// For internal calculation the existing lines of all counts are appended onto the chosen
		// count's list. The cleanroom batch flag also narrows them by dip and date.
		if (forInternalCalc && soilCountList != null) {
			for (int i = 0; i < soilCountList.size(); i++) {
				SoilCount soilCountTemp = (SoilCount) soilCountList.get(i);

				// do not initialize delivery scheme here, will be handled if
				// loadScheme is true in if-parts below
				soilCount.getAllSoilLines().addAll(
						pdSoilCountLine.loadAll(sc, soilCountTemp.getID(), false, customerID, calledFromCleanroomBatch ? dipID
								: -1, calledFromCleanroomBatch ? date : null, true, calledFromCleanroomBatch, washingProcessID,
								cleanroomBatchID));
			}

		} else {
			// do not initialize delivery scheme here, will be handled if
			// loadScheme is true in if-parts below
			ArrayList soilCountLinesArray = pdSoilCountLine.loadAll(sc, soilCount.getID());
			soilCount.setAllSoilLines(soilCountLinesArray);

		}

		// ensure the delay from PLPC is propagated through the soilCountLine
		initialLines = soilCount.getAllSoilLines();

		// Any line whose delayed even exchange no longer matches the customer's product list is
		// stored right away, before new lines are built.
		int delayevenexchange = 0;
		if (initialLines != null) {
			for (int i = 0; i < initialLines.size(); i++) {
				SoilCountLine soilCountLine = (SoilCountLine) initialLines.get(i);

				delayevenexchange = pdProductListPerCustomer.getDelayedEvenExchangeFromPLCP(customerID, soilCountLine.getProduct()
						.getID(), soilCountLine.getSizeDefinition().getID(), soilCountLine.getFinishingMethod().getID());

				if (soilCountLine.getDelayedEvenExchange() != delayevenexchange) {
					soilCountLine.setDelayedEvenExchange(delayevenexchange);
					pdSoilCountLine.store(soilCountLine);
				}
			}
		}

		ArrayList allLines = new ArrayList();
		// isForRouteAssistant forces line generation even when only existing counts were asked
		// for.
		if (!onlyExisting || isForRouteAssistant) { // skipped when only
													// preexisting soilcounts
													// are needed

			ArrayList allPLPC = null;

			if (!forInternalCalc) {
				allPLPC = pdProductListPerCustomer.getCollectionForSoilCount(dipID, customerID, date, soilCount.getID(),
						alsoLoanProd, soilCount.getProcessBusinessUnit().getID(), calledFromCleanroomBatch, washingProcessID);
			} else {
				allPLPC = pdProductListPerCustomer.getCollectionForSoilCountInternalCalc(dipID, customerID, date, soilCount,
						alsoLoanProd, calledFromCleanroomBatch, washingProcessID);
			}

			try {
				// optional filter on the delivery scheme, controlled by a
				// system setting
				soilCountCheckDelScheme = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
						"SOILCOUNTCHECKDELSCHEME");
			} catch (Exception exception) {
				ExceptionHandlerServer.handleWithLogOnly(exception, "Error getting system setting SOILCOUNTCHECKDELSCHEME"); 
				// A failed setting lookup falls back to 0, which turns the delivery scheme filter
				// off.
				soilCountCheckDelScheme = 0;
			}

			if (soilCountCheckDelScheme == 1) {
				allPLPC = pdProductListPerCustomer.getSoilCountFilteredOnDeliveryScheme(allPLPC, dipID, date);
			}

			ArrayList allUnrelatedLoans;

			if (allPLPC != null) {
				Iterator it = allPLPC.iterator();

				while (it.hasNext()) {
					ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();

					SoilCountLine scl = new SoilCountLine();
					scl.setSoilCount(soilCount);
					scl.setProduct(plpc.getProduct());
					scl.setSizeDefinition(plpc.getSizeDefinition());
					scl.setFinishingMethod(plpc.getFinishingMethod());
					scl.setDelayedEvenExchange(plpc.getDelayedEvenExchange()); // spawn
																				// delivery
																				// delay
																				// from
																				// plpc
					scl.setUnrelatedLoan(false);
					// -999 is used for counts not yet entered; the abused count starts at 0
					// instead.
					scl.setCountConverted(-999);
					scl.setCountKeyPad(-999);
					scl.setCountLightFrame(-999);
					scl.setCountAbused(0);
					scl.setPlpc(plpc);
					// 'I' marks the line for insert when the soil count is stored.
					scl.setDbFlag('I');
					allLines.add(scl);
				}
			}

			// load the unrelated loans for the soil ticket
			allUnrelatedLoans = pdUnrelatedLoan.getCollectionForSoilTicket(customerID, date, calledFromCleanroomBatch);

			// Unrelated loans are added only when the product list query returned a list, even an
			// empty one.
			if (allPLPC != null) {
				Iterator it = allUnrelatedLoans.iterator();

				while (it.hasNext()) {
					UnrelatedLoan unrelatedLoan = (UnrelatedLoan) it.next();

					SoilCountLine scl = new SoilCountLine();
					scl.setSoilCount(soilCount);
					scl.setProduct(unrelatedLoan.getProduct());
					scl.setSizeDefinition(unrelatedLoan.getSizeDefinition());

					ArrayList prodFinMeths = pdProductFinishingMethod.loadAll(unrelatedLoan.getProduct().getID(), true, false);

					// A loan product with no finishing method gets no line at all.
					if (prodFinMeths != null && prodFinMeths.size() != 0) {
						// default finishing method to first replates product
						// finishing method
						scl.setFinishingMethod((FinishingMethod) prodFinMeths.get(0));

						scl.setUnrelatedLoan(true);

						// ensure we dont duplicate to entry for
						// product-sizedifinton-finishingmethod-dipID-date
						if (pdSoilCountLine.getUnique(scl) > -1) {
							continue;
						}

						scl.setCountConverted(-999);
						scl.setCountKeyPad(-999);
						scl.setCountLightFrame(-999);
						scl.setCountAbused(0);

						// retrieve the plpc (holds the soil weight)
						try {
							ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, scl
									.getProduct().getID(), scl.getSizeDefinition().getID(), scl.getFinishingMethod().getID());
							
							// can be null now, for calledFromCleanroomBatch, if no valid plpc exists for the unrelatedloan calculation
							scl.setPlpc(plpc);
						} catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
						
						if (calledFromCleanroomBatch) {	
							// add a blank plpc so we can start to set the soilweight
							if (scl.getPlpc() == null) {
								scl.setPlpc(new ProductListPerCustomer());
							}

							// In a cleanroom batch a product list soil weight of 0 or less falls
							// back to the product's theoretical weight. Example: 0 becomes the
							// theoretical weight, while 2.5 is kept.
							scl.getPlpc()
									.setSoilWeight(
											scl.getPlpc().getSoilWeight() > 0 ? scl.getPlpc().getSoilWeight() : scl.getProduct()
													.getTheoreticalWeight());
						}

						// insert dbflag
						scl.setDbFlag('I');

						long washingProcessToCheck = -1;
						if (calledFromCleanroomBatch && scl.getPlpc() != null) {
							washingProcessToCheck = scl.getPlpc().getWashProcess() != null ? scl.getPlpc().getWashProcess().getID()
									: scl.getProduct().getWashingProcess().getID();
						}

						// Outside cleanroom batches the check is -1 and every line passes. Inside
						// one, the line's wash process, taken from the product list or else from
						// the product, must match washingProcessID or one of its alternatives.
						if (washingProcessToCheck == -1
								|| pdWashingProcessAlternative.washingProcessMatchesAlternative(washingProcessToCheck, washingProcessID))
							allLines.add(scl);
					}
				}

				soilCount.setAllSoilLines(allLines);

				// if forInternalCalc, only store the soil counts per
				// processing business unit
				if (!forInternalCalc) {

					pdSoilCount.store(soilCount);

					pdSoilCount.loadInfo(soilCount);

				} else {
					// Each count of a processing business unit gets only the new lines whose
					// product list belongs to that unit. Lines without a product list are dropped.
					// Each count is stored, then reloaded from the database.
					ArrayList allLinesTemp = new ArrayList();

					if (soilCountList != null && soilCountList.size() > 0) {
						// find out what processing bu the soilcount line
						// is and adds it to the appropiate list
						for (int i = 0; i < soilCountList.size(); i++) {
							SoilCount soilCountTemp = (SoilCount) soilCountList.get(i);// current
																						// soilcountlist
							ArrayList soilLinesTemp = new ArrayList();// contains
																		// current
																		// sculs

							for (int j = 0; j < allLines.size(); j++) {
								SoilCountLine sclTemp = (SoilCountLine) allLines.get(j);

								// for current soilcountlist add current soil
								// lines to the list
								if (sclTemp.getPlpc() != null
										&& sclTemp.getPlpc().getProcessBU_ID() == soilCountTemp.getProcessBusinessUnit().getID()) {
									soilLinesTemp.add(sclTemp);
								}
							}

							soilCountTemp.setAllSoilLines(soilLinesTemp);
							pdSoilCount.store(soilCountTemp);

							pdSoilCount.loadInfo(soilCountTemp);

							if (loadCircInv) {

								soilLinesTemp = pdSoilCountLine.loadAll(sc, soilCountTemp.getID(), true, customerID, dipID, date,
										true, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);// circulatinginventory
																											// =
																											// true

							} else {
								// do not initialize delivery scheme here, will
								// be handled if loadScheme is true in if-parts
								// below
								soilLinesTemp = pdSoilCountLine.loadAll(sc, soilCountTemp.getID(), false, customerID, -1, calledFromCleanroomBatch ? date : null, true, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);
							}

							// This is not for circulating inventory but
							// delivery scheme
							if (loadDeliveryScheme && allLinesTemp != null && allLinesTemp.size() > 0) {
								SoilCountLine soilcountline = null;
								Iterator it2 = allLinesTemp.iterator();
								while (it2.hasNext()) {
									soilcountline = (SoilCountLine) it2.next();
									soilcountline.setDeliverySchemeToDisplay(soilcountline.getDeliveryScheme());

									// if delivery scheme not defined for
									// the soil count line then select if any
									// that is availabe
									if (soilcountline.getDeliveryScheme() == null) {
										soilcountline.setDeliverySchemeToDisplay(pdSoilCountLine.getDeliverySchemeForSoilCountLine(
												date, dipID, soilcountline.getProduct().getID(), soilcountline
														.getSizeDefinition().getID(), soilcountline.getFinishingMethod()
														.getID()));
									}
								}
							}

							allLinesTemp.addAll(soilLinesTemp);
						}
					}

					allLines = allLinesTemp;// note: the current objects has the
											// current bu and not the soilcounts
											// processing bu ... so we query db
											// for the correct processing bu
					if (soilCount.getProcessBusinessUnit() != null) {
						// The count carries the session's business unit, so its code and
						// description are reloaded from the database by id.
						soilCount.setProcessBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(soilCount.getProcessBusinessUnit()
								.getID()));
					}
				}
			}

			// The commit comes before the public reload below, so lines inserted above show up
			// when the lines are read again.
			Transaction.commit();
		} // if (!onlyExisting)

		// if we are dealing with public bu
		if (!forInternalCalc) {
			if (loadCircInv) {
				// Public lines are always reloaded from the database, so any unstored in-memory
				// lines are replaced. The circulating inventory load also passes customer, dip and
				// date.
				allLines = pdSoilCountLine.loadAll(sc, soilCount.getID(), true, customerID, dipID, date, false,
						calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);// circulatinginventory

			} else {
				// do not initialize delivery scheme here, will be handled if
				// loadScheme is true in if-parts below
				allLines = pdSoilCountLine.loadAll(sc, soilCount.getID(), false, -1, -1, calledFromCleanroomBatch ? date : null, false, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID);

			}

			// This is not for circulating inventory but delivery scheme
			if (loadDeliveryScheme) {// meaning delivery scheme

				if (allLines != null && allLines.size() > 0) {
					SoilCountLine soilcountline = null;
					Iterator it = allLines.iterator();
					while (it.hasNext()) {
						soilcountline = (SoilCountLine) it.next();
						soilcountline.setDeliverySchemeToDisplay(soilcountline.getDeliveryScheme());

						// if delivery scheme not defined for the soil count
						// line then select if any that is availabe
						if (soilcountline.getDeliveryScheme() == null) {
							soilcountline.setDeliverySchemeToDisplay(pdSoilCountLine.getDeliverySchemeForSoilCountLine(date, dipID,
									soilcountline.getProduct().getID(), soilcountline.getSizeDefinition().getID(),
									soilcountline.getFinishingMethod().getID()));
						}
					}

				}

			}
		}

		soilCount.setAllSoilLines(allLines);
		return soilCount;
	}

	
	protected static String lastLogMask = "";

}
