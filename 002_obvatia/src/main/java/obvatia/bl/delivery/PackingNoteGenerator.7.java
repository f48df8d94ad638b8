package obvatia.bl.delivery;

import obvatia.bl.AmountPerDay;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.dto.product.DTOProductConversion;
import obvatia.exceptions.DeadlockException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, because the fields hold per-run state such
 * as dvToBeUpdated and the distribution point cache.
 */
@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

	ABSResourceBundle res;

	private Session session = AppServer.getCurrentSession();

	private DeliveryService deliveryService;

	private IPDDistributionPoint pdDistributionPoint;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDPlantDepartment pdPlantDepartment;
	private IPDProductConversion pdProductConversion;

	private boolean isCalledFromDeliveryVarForm = false;
	private boolean hasInternalcalc = false;

	private int settingALWAYSCONSIDERDELSTOPCPL;

	/**
	 * Pairs a date with its close status, for the dates passed on to packing note creation.
	 */
	public static class HelperDay {

		public Date date;
		public int closeStatus;

		HelperDay(Date date, int closeStatus) {
			super();
			this.date = date;
			this.closeStatus = closeStatus;
		}
	}

	/**
	 * Unchecked, so it passes through the generation code. It is rethrown after dvToBeUpdated is
	 * cleared.
	 */
	public static class MaxCartException extends RuntimeException {
		public MaxCartException(String message) {
			super(message);
		}
	}

	private ArrayList<String> dvToBeUpdated;
	private HashMap<Long, DistributionPoint> hashDistribPoint = new HashMap<Long, DistributionPoint>();

	private ArrayList<PackingNote> processStandardDelivery(ProxyCallbackProgressListener proxyPL,
			StandardDelivery stdDelivery, RouteControl routeControl, Route route, RouteStop rs, Stop stop,
			BusinessUnit processBU, Date deliveryDate, Time packDeadlineDate, Date productionDate,
			boolean stdDelOnly,
			ArrayList<HelperDay> helperDates, boolean firstDeliveryOfWeek, boolean lastDeliveryOfWeek,
			String minPackingDepartmentCode, String maxPackingDepartmentCode, PackingNote bulkPackingNote,
			boolean includeHolidayUsageFactor, ProductListPerCustomer plpc,
			boolean isCalledFromPDA,
			int deliveriesType, String reference, int ssRestrictGeneratePN, String pnRemark, String dnRemark,
			boolean fromExchangeCart, boolean isSplitByReference)
			throws Exception {
		try {

			ArrayList<PackingNote> generatePackNotes = new ArrayList<PackingNote>();
			ArrayList<StandardDeliveryLine> stdDelLines = null;
			ArrayList<DeliveryVariations> delVarLines = null;
			DistributionPoint distributionPoint = null;
			DeliverySchemeProcedures deliverySchemeProcedures = (DeliverySchemeProcedures) Main
					.getBean(DeliverySchemeProcedures.class);

			if (plpc == null && stdDelivery != null) {
				boolean lockOk = false;
				int tryIdx = 1;
				POUpdateInfo poUpdateInfo = null;
				if (isCalledFromPDA) {
					// PDA calls try the NOWAIT lock at most five times (tryIdx 1 to 5), pausing
					// one second after each busy or deadlock failure, so they give up after
					// roughly five seconds instead of blocking.
					for (; !lockOk && tryIdx < 6; tryIdx++) {
						try {
							poUpdateInfo = pdStandardDelivery.lockAndGetUpdateInfo(stdDelivery, "NOWAIT");
							lockOk = true;
						} catch (ResourceBusyException ex) {
							ExceptionHandlerServer
									.addToLog("ResourceBusyException - standard delivery line can not be locked - other process is started on del standard id = "
											+ stdDelivery.getID());
							try {
								Thread.sleep(1000); // wait 1000 milliseconds
							} catch (InterruptedException ex2) {
							}
						} catch (DeadlockException ex) {
							ExceptionHandlerServer
									.addToLog(" DeadlockException - standard delivery line can not be locked - other process is started on del standard id = "
											+ stdDelivery.getID());
							try {
								Thread.sleep(1000); // wait 1000 milliseconds
							} catch (InterruptedException ex2) {
							}
						} catch (Exception ex) {
							Transaction.rollback();
							throw ex;
						}
					}
					// Unlike the non-PDA path, which propagates lock errors, exhausting the
					// retries returns null rather than an empty list, so callers must tell
					// "skipped" apart from "nothing generated".
					if (!lockOk) {
						ExceptionHandlerServer.addToLog(res.getString("Generate_Packing")
								+ " error when locking standard delivery record id = " + stdDelivery.getID());
						Transaction.rollback();
						return null;
					}
				} else {
					poUpdateInfo = pdStandardDelivery.lockAndGetUpdateInfo(stdDelivery);
				}
				// Copying the user and timestamp from the locked row keeps the in-memory standard
				// delivery in step with the database before it is processed further.
				stdDelivery.setSystemUserID(poUpdateInfo.getSystemUserID());
				stdDelivery.setTimestamp(poUpdateInfo.getTimestamp());

				// Types 2 and 3 never load standard delivery lines; only delivery variations can
				// feed the packing note then.
				if (deliveriesType != 2 && deliveriesType != 3) {
					// load the standard delivery lines
					DTOStandardDeliveryLineLoadParameters sdlLoadDTO = createSDLLoadParams(stdDelivery, rs,
							deliveryDate);
					stdDelLines = pdStandardDeliveryLine.loadAll(sdlLoadDTO);
				}

				if (!stdDelOnly) {

					Date dvDate;

					// take the later of the two driving dates when the stop was moved out
					if (stop != null && stop.getStatus() == 3 && stop.getMoveOutStop() != null
							&& stop.getMoveOutStop().getRouteControl() != null
							&& stop.getMoveOutStop().getRouteControl().getDrivingDate() != null
							&& stop.getRouteControl() != null && stop.getRouteControl().getDrivingDate() != null) {
						if (ABSUtil.compareSQLDates(stop.getMoveOutStop().getRouteControl().getDrivingDate(),
								stop.getRouteControl().getDrivingDate()) < 0) {
							dvDate = stop.getRouteControl().getDrivingDate();
						} else {
							dvDate = stop.getMoveOutStop().getRouteControl().getDrivingDate();
						}
					} else {
						dvDate = deliveryDate;
					}

					delVarLines = pdDeliveryVariations.lockNotProcessedDeliveryVariations(
							stdDelivery.getDistributionPoint().getID(), dvDate, reference,
							(!isCalledFromDeliveryVarForm && hasInternalcalc), (deliveriesType == 3) ? true : false);
					Iterator delVarsIT = delVarLines.iterator();
					while (delVarsIT.hasNext()) {
						DeliveryVariations deliveryVariations = (DeliveryVariations) delVarsIT.next();

						boolean processOutstandingDV = false;
						boolean itRemoved = false;
						// if above setting is true, check first for a delivery stop
						if (settingALWAYSCONSIDERDELSTOPCPL == 1) {

							Date newDeliveryDate = null;
							boolean hasDeliveryStop = deliveryService.existsTemporaryDeliveryStop(deliveryDate,
									stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID(),
									stdDelivery.getDistributionPoint().getID(),
									deliveryVariations.getProduct().getID(),
									deliveryVariations.getSizeDefinition().getID(),
									deliveryVariations.getFinishingMethod().getID());

							// when a delivery stop exists on that day, move the delivery variation to the
							// next delivery date after the delivery day
							if (hasDeliveryStop) {
								// The search starts the day after the delivery date, so the
								// variation can never land on the blocked day again.
								newDeliveryDate = deliverySchemeProcedures.getNextDeliveryDate(
										ABSUtil.getDatePlusDays(deliveryDate, 1),
										stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID(),
										stdDelivery.getDistributionPoint().getDepartment().getID(),
										deliveryVariations.getProduct().getTypeOfMerchandise(), false);

								deliveryVariations.setDeliveryDate(newDeliveryDate);

								try {
									pdDeliveryVariations.store(deliveryVariations);
								} catch (UniqueConstrainedException e) {
									DeliveryVariations duplicateDV = pdDeliveryVariations
											.getDeliveryVariationsByUniqueIndex(
													stdDelivery.getDistributionPoint().getID(),
													deliveryVariations.getProduct().getID(),
													deliveryVariations.getSizeDefinition().getID(),
													deliveryVariations.getFinishingMethod().getID(), -1, false,
													newDeliveryDate, deliveryVariations.getOrigin(),
													deliveryVariations.getCauseNote() == null ? -1
															: deliveryVariations.getCauseNote().getID(),
													deliveryVariations.isUpdateRentQty(), -1, null,
													deliveryVariations.getWebOrderLine() != null
															? deliveryVariations.getWebOrderLine().getID()
															: -1,
													deliveryVariations.getID(),
													deliveryVariations.getReasonCode() != null
															? deliveryVariations.getReasonCode().getID()
															: -1,
													deliveryVariations.getAdjustmentReason() != null
															? deliveryVariations.getAdjustmentReason().getID()
															: -1);
									if (duplicateDV != null) {
										duplicateDV.setAmount(
												duplicateDV.getAmount() + deliveryVariations.getAmount());
										pdDeliveryVariations.store(duplicateDV);
										pdDeliveryVariations.remove(deliveryVariations.getID());
									}
								}

								// itRemoved ensures the iterator's remove() is called at most once
								// per element; a second call for the same element would throw
								// IllegalStateException. Later branches still run for the moved
								// variation but skip removing it again.
								if (!itRemoved) {
									delVarsIT.remove(); // remove it from delivery variations because it was moved
														// to another day
									itRemoved = true;
								}
							}
						}

						ProductListPerCustomer plpcForDVCheck = new ProductListPerCustomer();
						plpcForDVCheck
								.setCustomer(new Customer(stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID()));
						plpcForDVCheck.setProduct(new Product(deliveryVariations.getProduct().getID()));
						plpcForDVCheck.setSizeDefinition(new SizeDefinition(deliveryVariations.getSizeDefinition().getID()));
						plpcForDVCheck.setFinishingMethod(new FinishingMethod(deliveryVariations.getFinishingMethod().getID()));

						int plpcCheck = pdProductListPerCustomer.existsProductListPerCustomer(plpcForDVCheck, true, true,
								deliveryDate);

						// Results 1 and 3 from the PLPC check mean the variation is set aside as
						// outstanding. It only stays on the packing note if isProcessOutstandingDV
						// says so.
						if (plpcCheck == 1 ||
								plpcCheck == 3) {
							processOutstandingDV = isProcessOutstandingDV(stdDelivery, deliveryVariations);
							deliveryVariations.setOutstanding(true);
							if (!processOutstandingDV) {
								// The variation is marked processed and its ID queued in
								// dvToBeUpdated, but it is dropped from this packing note.
								deliveryVariations.setProcessed(true);
								dvToBeUpdated.add(String.valueOf(deliveryVariations.getID()));
								if (!itRemoved) {
									delVarsIT.remove(); // remove it from delivery variations so it won't be included
														// on the packing note
								}
								proxyPL.setMessage("Delivery variation for customer "
										+ stdDelivery.getDistributionPoint().getDepartment().getCustomer().getNumber()
										+ ", product " + deliveryVariations.getProduct().getCode() + ", size "
										+ deliveryVariations.getSizeDefinition().getCode() + ", finishing method "
										+ deliveryVariations.getFinishingMethod().getCode() + ", date "
										+ ABSUtil.getABSDateFormatted(session.getLocale(), deliveryDate)
										+ " is not added on the packingnote because the PLPC is not active.");
							}
						} else {
							// No active standard delivery line exists for this product, size and
							// finishing method at the distribution point.
							if (!pdStandardDeliveryLine.checkActiveSDLForPNGeneration(
									stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID(),
									deliveryVariations.getProduct().getID(),
									deliveryVariations.getSizeDefinition().getID(),
									deliveryVariations.getFinishingMethod().getID(),
									stdDelivery.getDistributionPoint().getID(), deliveryDate)) {
								DTOProductConversion dtopc = null;
								try {
									dtopc = this.pdProductConversion.getProductConversionDTO(
											stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID(),
											deliveryVariations.getProduct().getID(), true, 1,
											stdDelivery.getDistributionPoint().getID());
								} catch (Exception e) {
									ExceptionHandlerServer.handleWithLogOnly(e, "");
									dtopc = null;
								}
								// Without the setting and without a product conversion, the
								// variation is left untouched in the list. It is neither marked
								// outstanding nor removed.
								if (settingALWAYSCONSIDERDELSTOPCPL != 1 && dtopc == null) {
									continue;
								}

								processOutstandingDV = isProcessOutstandingDV(stdDelivery, deliveryVariations);
								deliveryVariations.setOutstanding(true);
								if (!processOutstandingDV) {
									deliveryVariations.setProcessed(true);
									dvToBeUpdated.add(String.valueOf(deliveryVariations.getID()));
									if (!itRemoved) {
										delVarsIT.remove();
									}
									if (settingALWAYSCONSIDERDELSTOPCPL == 1) {
										proxyPL.setErrorMessage("\t" + res.getString("msgDVCust") + " "
												+ stdDelivery.getDistributionPoint().getDepartment().getCustomer()
														.getNumber()
												+ ", " + res.getString("tproxyPL_Message14") + deliveryVariations.getProduct().getCode()
												+ res.getString("msg_Size") + deliveryVariations.getSizeDefinition().getCode()
												+ res.getString("_Finishing_Method_")
												+ deliveryVariations.getFinishingMethod().getCode() + "," + res.getString("Date")
												+ ABSUtil.getABSDateFormatted(session.getLocale(),deliveryDate) + " "
												+ res.getString("msgNotAdded"));
									}
								}
							}
						}
					} // while
				}
			} else if (plpc != null && hashDistribPoint != null) {
				// Distribution points are cached per customer ID for the life of this
				// prototype-scoped instance. The department's customer is reset on every use so it
				// is always the current PLPC's customer object.
				if (hashDistribPoint.containsKey(plpc.getCustomer().getID())) {
					distributionPoint = hashDistribPoint.get(plpc.getCustomer().getID());
				} else {
					distributionPoint = pdDistributionPoint
							.getFirstActiveDistrbutionPoints(plpc.getCustomer().getID());
					if (distributionPoint.getDepartment() != null) {
						distributionPoint.getDepartment().setCustomer(plpc.getCustomer());
					}

					hashDistribPoint.put(plpc.getCustomer().getID(), distributionPoint);
				}
				if (distributionPoint.getDepartment() != null) {
					distributionPoint.getDepartment().setCustomer(plpc.getCustomer());
				}
			}

			// The restriction only applies when not splitting by reference. A run counts as having
			// content if any standard delivery line has an amount above zero, or any delivery
			// variation has origin 1, 2, 3 or 6.
			boolean hasSomethingToGenerateOn = false;
			if (ssRestrictGeneratePN == 1 && !isSplitByReference) {
				if (stdDelLines != null) {
					for (StandardDeliveryLine sdl : stdDelLines) {
						if (sdl.getAllAmounts() != null && !sdl.getAllAmounts().isEmpty()) {
							for (AmountPerDay amt : sdl.getAllAmounts()) {
								if (amt.getAmount() > 0) {
									hasSomethingToGenerateOn = true;
									break;
								}
							}
						}
						if (hasSomethingToGenerateOn) {
							break;
						}
					}
				}
				if (!hasSomethingToGenerateOn && delVarLines != null && delVarLines.size() > 0) {
					for (DeliveryVariations deliveryLine : delVarLines) {
						int origin = deliveryLine.getOrigin();
						if (origin == 1 || origin == 2 || origin == 3 || origin == 6) {
							hasSomethingToGenerateOn = true;
						}
					}
				}
			}
			if (ssRestrictGeneratePN == 1 && !hasSomethingToGenerateOn && !isSplitByReference) {
				ArrayList stdDeliveryInfo = pdStandardDelivery.getInfoForLog(stdDelivery.getID());
				proxyPL.setMessage(res.getString("msgRestrictGeneratePNNoPNCreated1") + " "
						+ (stdDeliveryInfo != null && stdDeliveryInfo.size() > 0 ? stdDeliveryInfo.get(0) : "") + " "
						+ res.getString("msgRestrictGeneratePNNoPNCreated2") + " "
						+ (stdDeliveryInfo != null && stdDeliveryInfo.size() > 0 ? stdDeliveryInfo.get(1) : "") + " "
						+ res.getString("msgRestrictGeneratePNNoPNCreated3"));
				// Returns an empty list, not null, when the restriction stops generation.
				return generatePackNotes;
			}

			boolean atLeastOnePlantDepartmentProcessed = false;
			if (stdDelivery != null && stdDelivery.getPlantDepartment() != null) {
				pdPlantDepartment.loadPlantDepartment(stdDelivery.getPlantDepartment(), false);
				boolean packNoteFound = pdPackingNote.isPackingNoteFound(
						stdDelivery.getDistributionPoint().getID(), deliveryDate, 0,
						stdDelivery.getPlantDepartment().getID(), (bulkPackingNote == null ? -1 : bulkPackingNote.getID()));
				// An existing packing note means the standard lines were already applied, so only
				// the delivery variations are passed on, which avoids doubling the standard
				// quantities.
				if (packNoteFound)
					stdDelLines = null;

				// The plant department code must lie within the min and max codes, both bounds
				// included.
				if (ABSUtil.compareStrings(minPackingDepartmentCode, stdDelivery.getPlantDepartment().getCode()) <= 0
						&& ABSUtil.compareStrings(maxPackingDepartmentCode,
								stdDelivery.getPlantDepartment().getCode()) >= 0) {

					if (isSplitByReference)
					{
						// generatePNByReference receives the list built so far and its result
						// replaces it.
						generatePackNotes = generatePNByReference(proxyPL, stdDelivery, routeControl, route, rs, stop,
								processBU, deliveryDate, packDeadlineDate, productionDate, stdDelOnly, helperDates,
								firstDeliveryOfWeek, lastDeliveryOfWeek, bulkPackingNote, includeHolidayUsageFactor,
								plpc, pnRemark, dnRemark, fromExchangeCart, generatePackNotes, distributionPoint,
								stdDelivery.getPlantDepartment(), packNoteFound, stdDelLines, delVarLines);
						atLeastOnePlantDepartmentProcessed = true;
					} else {
						generatePackNotes.addAll(createPackingNote(proxyPL, stdDelivery, routeControl, route, rs, stop,
								processBU, deliveryDate, packDeadlineDate, productionDate, stdDelOnly, helperDates,
								firstDeliveryOfWeek, lastDeliveryOfWeek, stdDelivery.getPlantDepartment(), stdDelLines,
								delVarLines, packNoteFound, bulkPackingNote, includeHolidayUsageFactor, pnRemark,
								dnRemark, fromExchangeCart, false));
						atLeastOnePlantDepartmentProcessed = true;
					}
				}
				if (!atLeastOnePlantDepartmentProcessed) {
					proxyPL.setMessage("\t" + res.getString("msgGeneratePN_NoEligiblePackingDepartment"));
				}
			} else {
				// Without a fixed plant department, the lines are grouped per plant department and
				// each group is handled separately.
				ArrayList<PlantDepartment> plantDepartments = getAllPlantDepartments(stdDelLines, delVarLines);
				for (PlantDepartment pd : plantDepartments) {
					pdPlantDepartment.loadPlantDepartment(pd, false);
					boolean packNoteFound = false;
					PackingNote pn = null;
					if (plpc == null) {
						packNoteFound = pdPackingNote.isPackingNoteFound(
								stdDelivery != null ? stdDelivery.getDistributionPoint().getID()
										: distributionPoint.getID(),
								deliveryDate, 0, pd.getID(), (bulkPackingNote == null ? -1 : bulkPackingNote.getID()));

					} else {
						// Straight-even exchange, or specific put-up type 2, 4 or 5, looks for the
						// straight-even-return packing note.
						boolean pnStr = ((plpc.isStraightEvenExchange() || plpc.getSpecificPutUpType() == 2)
								|| plpc.getSpecificPutUpType() == 4
								|| plpc.getSpecificPutUpType() == 5);
						pn = pdPackingNote.getPackingNoteFound(
								stdDelivery != null ? stdDelivery.getDistributionPoint().getID()
										: distributionPoint.getID(),
								deliveryDate, 0, pd.getID(), pnStr);
						packNoteFound = pn != null;
					}

					ArrayList<StandardDeliveryLine> myStdDelLines = new ArrayList<StandardDeliveryLine>();
					ArrayList<DeliveryVariations> myDelVarLines = new ArrayList<DeliveryVariations>();
					fillPlantDepartmentLines(pd, stdDelLines, delVarLines, myStdDelLines, myDelVarLines);

					// An existing note for a PLPC is paired with a counterpart of the opposite
					// straight-even-return kind. The counterpart is a copy with no lines, so the
					// PLPC lines can go onto the right one.
					if (plpc != null && packNoteFound) {
						PackingNote packNote = null;
						PackingNote packNoteStr = null;
						if (pn.isStraightEvenReturn()) {
							packNote = (PackingNote) pn.makeCopy();
							packNote.setStraightEvenReturn(false);
							packNote.setAllPackingNoteLines(new ArrayList<>());
							packNoteStr = pn;
						} else {
							packNote = pn;
							packNoteStr = (PackingNote) pn.makeCopy();
							packNoteStr.setStraightEvenReturn(true);
							packNoteStr.setAllPackingNoteLines(new ArrayList<>());
						}

						addLinesToPackingNote(proxyPL, packNote, packNoteStr, null, null,
								(stdDelivery != null ? stdDelivery.isGeneratingZeroLines() : true),
								helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, includeHolidayUsageFactor, plpc,
								(settingALWAYSCONSIDERDELSTOPCPL == 1 && stdDelivery != null ? stdDelivery.getID()
										: -1),
								fromExchangeCart);
						// The line set is stored against the note that was actually found in the
						// database.
						if (!pn.isStraightEvenReturn()) {
							pdPackingNoteLine.storeAll(packNote.getID(), pn.getAllPackingNoteLines());
						} else {
							pdPackingNoteLine.storeAll(packNoteStr.getID(), packNoteStr.getAllPackingNoteLines());
						}

						atLeastOnePlantDepartmentProcessed = true;
						// Committed per plant department, so the closing rollback cannot undo this
						// department's lines.
						Transaction.commit();
					} else {

						// Standard lines are dropped when the existing note already holds the
						// standard delivery, which avoids doubling its quantities.
						if (packNoteFound && pdPackingNote.isStandardDeliveryProcessedOnPackingNote(
								stdDelivery != null ? stdDelivery.getDistributionPoint().getID()
										: distributionPoint.getID(),
								deliveryDate, 0, pd.getID(),
								(bulkPackingNote == null ? -1 : bulkPackingNote.getID()))) {
							myStdDelLines = null;
						}

						if (ABSUtil.compareStrings(minPackingDepartmentCode, pd.getCode()) <= 0
								&& ABSUtil.compareStrings(maxPackingDepartmentCode, pd.getCode()) >= 0) {

							if (isSplitByReference) {
								generatePackNotes = generatePNByReference(proxyPL, stdDelivery, routeControl, route, rs,
										stop, processBU, deliveryDate, packDeadlineDate, productionDate, stdDelOnly,
										helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, bulkPackingNote,
										includeHolidayUsageFactor, plpc, pnRemark, dnRemark, fromExchangeCart,
										generatePackNotes, distributionPoint, pd, packNoteFound, myStdDelLines,
										myDelVarLines);
								atLeastOnePlantDepartmentProcessed = true;
							} else {
								generatePackNotes.addAll(createPackingNote(proxyPL, stdDelivery, routeControl, route,
										rs, stop, processBU, deliveryDate, packDeadlineDate, productionDate, stdDelOnly,
										helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, pd, myStdDelLines,
										myDelVarLines, packNoteFound, bulkPackingNote, includeHolidayUsageFactor,
										plpc, distributionPoint, pnRemark, dnRemark, fromExchangeCart, false));
								atLeastOnePlantDepartmentProcessed = true;
							}
						}
					}
				}
				if (!atLeastOnePlantDepartmentProcessed) {
					proxyPL.setMessage("\t" + res.getString("msgGeneratePN_NoEligiblePackingDepartment"));
				}

				// list the product groups of the processed lines
				ArrayList<ProductGroup> productGroups = new ArrayList<>(); // distinct list
				if (stdDelLines != null && stdDelLines.size() != 0) {
					for (StandardDeliveryLine sdl : stdDelLines) {
						if (!productGroups.contains(sdl.getProductListPerDistrPoint().getProduct().getProductGroup())) {
							productGroups.add(sdl.getProductListPerDistrPoint().getProduct().getProductGroup());
						}
					}
				}
				if (delVarLines != null && delVarLines.size() != 0) {
					for (DeliveryVariations dv : delVarLines) {
						if (!productGroups.contains(dv.getProduct().getProductGroup())) {
							productGroups.add(dv.getProduct().getProductGroup());
						}
					}
				}
				if (productGroups != null && productGroups.size() != 0) {

					if (proxyPL != null) {
						proxyPL.setMessage("\t" + res.getString("Processing_Department") + " "
								+ stdDelivery.getDistributionPoint().getDepartment().getNumber() + " "
								+ res.getString("_Consumption_Point") + " "
								+ stdDelivery.getDistributionPoint().getDistributionPointNumber() + ": " + res.getString("msgPNGen1"));
					}
					for (ProductGroup pg : productGroups) {
						if (proxyPL != null) {
							proxyPL.setWarningMessage("\t\t" + pg.getCode() + " "
									+ pg.getDescription(session.getCurrentLanguage()));
						}
					}
				}
			}


			return generatePackNotes;
		} catch (ProcessCancelledException pce) {
			// Clearing dvToBeUpdated on failure keeps the queued variations from being marked
			// processed.
			dvToBeUpdated.clear();
			throw pce;
		} catch (SeqNextValFailure snvfe) {
			// The commit keeps the work done before the sequence ran out. The finally block's
			// rollback then has nothing left to undo.
			Transaction.commit();

			if (proxyPL != null) {
				proxyPL.setErrorMessage(res.getString("Error_Maximum"));
			}
			throw snvfe;
		} catch (ServerArchipelException sae) {
			if (proxyPL != null && stdDelivery != null && stdDelivery.getDistributionPoint() != null) {
				proxyPL.setMessage("\t" + res.getString("Processing_Department") + " "
						+ (stdDelivery.getDistributionPoint().getDepartment() != null
								? stdDelivery.getDistributionPoint().getDepartment().getNumber()
								: "")
						+ " " + res.getString("_Consumption_Point") + " "
						+ stdDelivery.getDistributionPoint().getDistributionPointNumber());
			}

			if (proxyPL != null)
				proxyPL.setErrorMessage("\t\t" + res.getString("Error") + sae.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(sae, res.getString("Generate_Packing"));
			Transaction.rollback();
			dvToBeUpdated.clear();
			// A ServerArchipelException is reported and swallowed, and null is returned, so the
			// caller can move on to the next delivery.
			return null;
		} catch (MaxCartException ex) {
			dvToBeUpdated.clear();
			throw ex;
		} catch (Exception ex) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage("\t" + res.getString("Unexpected_Error_") + " " + ex.getMessage());
			}
			dvToBeUpdated.clear();
			throw ex;
		} finally {
			// Runs on every exit, including a normal return. Anything not committed by then is
			// discarded, so only work committed inside this method (the commits below) or by the
			// called methods survives.
			Transaction.rollback();
		}
	}

}
