package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.product.WeighingCategoryLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.delivery.IPDSortBatchContents;
import obvatia.dal.delivery.IPDSortBatchDefinition;
import obvatia.dal.delivery.IPDWeighingHistory;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.delivery.IPDWeighingTicketLine;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class DeliveryService extends GenericService {


	private IPDPackingNote pdPackingNote;

	private IPDWeighingTicket pdWeighingTicket;
	private IPDWeighingTicketLine pdWeighingTicketLine;
	private IPDWeighingHistory pdWeighingHistory;
	private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
	private IPDWeighingCategory pdWeighingCategory;

	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;

	private IPDRoute pdRoute;
	private IPDRouteStop pdRouteStop;
	private IPDDepot pdDepot;
	private IPDContainer pdContainer;
	private IPDPackingNoteContainer pdPackingNoteContainer;

	private IPDSortBatchDefinition pdSortBatchDefinition;
	private IPDSortBatch pdSortBatch;
	private IPDSortBatchContents pdSortBatchContents;

	/**
	 * Moves the not-yet-processed sort batch contents of one route stop to another and corrects
	 * the garment counters of the source and destination sort batches. A stop's own sort batch
	 * definition takes precedence over its route's. With no source definition there is nothing to
	 * move; with no destination definition the move is refused before anything is changed.
	 */
	public void moveSortBatchContents(RouteStop fromRouteStop, RouteStop toRouteStop, boolean moveStop) throws ServerArchipelException {
		SortBatchDefinition oldSortBatchDefinition = fromRouteStop.getSpecificSortBatchDefinition();
		SortBatchDefinition newSortBatchDefinition = toRouteStop.getSpecificSortBatchDefinition();
		if (oldSortBatchDefinition == null) {
			oldSortBatchDefinition = fromRouteStop.getRoute().getSortBatchDefinition();
		}
		if (newSortBatchDefinition == null) {
			newSortBatchDefinition = toRouteStop.getRoute().getSortBatchDefinition();
		}
		if (oldSortBatchDefinition == null) {
			return;
		}
		if (newSortBatchDefinition == null) {
			throw new ServerArchipelException(getResourceBundle().getString("msgSBnotDefinedForRouteStop"));
		}
		pdSortBatchDefinition.loadInfo(newSortBatchDefinition);

		// alle sortbatch contents tijdelijk tillen
		ArrayList sbcs = pdSortBatchContents.getNewSortBatchesForRouteStop(fromRouteStop.getID(), null);

		if (sbcs != null && sbcs.size() > 0) {
			// we gaan een sortbatch-perceel zoeken of construeren
			// 1. Als moveStop, dan gaan we per item de sortbatch zoeken in de laadlijst van het customer op de relevante datum
			// 2. Zo niet, dan zoeken we een open sortbatch volgens de nieuwe sortbatch-definitie
			Customer cust = toRouteStop.getCustomer();
			pdCustomer.loadInfo(cust);

			SortBatch sourceSB = null;
			SortBatch sb = null;
			int noOfItems = 0;
			int noInscanMoved = 0;
			// The counters are kept per source sort batch, so this loop relies on the contents
			// arriving grouped by sort batch. Each time the source batch changes, the destination
			// batch is looked up again for that batch's date.
			Iterator it = sbcs.iterator();
			while (it.hasNext()) {
				SortBatchContents sbc = (SortBatchContents) it.next();
				if (sourceSB == null || sourceSB.getID() != sbc.getSortBatch().getID()) {
					pdSortBatch.loadInfo(sbc.getSortBatch());
					Date destDate = determineDestDate(fromRouteStop, toRouteStop , sbc.getSortBatch());
					sb = determineDestSortBatch(moveStop, destDate, toRouteStop, newSortBatchDefinition);
				}
				noOfItems++;
				pdSortBatchContents.updateSortBatchAndRS(sbc.getID(), sb.getID(), toRouteStop.getID());
				// When the source batch changes, the pending count is subtracted from the previous
				// source batch and the running count starts again.
				if (sourceSB != null && sourceSB.getID() != sbc.getSortBatch().getID()) {
					// sir opdateren
					int noCMoved = getNoMoved(sb, noOfItems, fromRouteStop.getExpectedSortPercentage(), cust.isInscanBasedForecast());
					pdSortBatch.updateSortBatchMoveStop(sourceSB.getID(), -noCMoved);
					noInscanMoved += noCMoved;
					noOfItems = 0;
				}
				sourceSB = sbc.getSortBatch();
			}
			// laatste sir opdateren
			int noCMoved = getNoMoved(sb, noOfItems, fromRouteStop.getExpectedSortPercentage(), cust.isInscanBasedForecast());
			pdSortBatch.updateSortBatchMoveStop(sourceSB.getID(), -noCMoved);
			noInscanMoved += noCMoved;
			// The destination batch (the one found for the last group) receives the sum of
			// everything subtracted from the source batches.
			pdSortBatch.updateSortBatchMoveStop(sb.getID(), noInscanMoved);

		}
	}

	/**
	 * Shifts the source batch date by the difference between the driving days. Same day: date
	 * unchanged. Earlier to later, e.g. day 2 to day 5: plus 3 days. Later to earlier with the
	 * target day after today, e.g. 5 to 6 with today 4: plus 1. Otherwise, e.g. 5 to 2: 5 + 7 - 2
	 * = plus 10 days.
	 */
	private Date determineDestDate(RouteStop fromRS, RouteStop toRS, SortBatch sourceSB) {
		Date destDate = null;
		if (fromRS.getRoute().getDrivingDay().getID() == toRS.getRoute().getDrivingDay().getID()) {
			return sourceSB.getBatchDate();
		}
		if (fromRS.getRoute().getDrivingDay().getID() < toRS.getRoute().getDrivingDay().getID()) {
			destDate = ABSUtil.getDatePlusDays(sourceSB.getBatchDate(), (int) toRS.getRoute().getDrivingDay().getID() - (int) fromRS.getRoute().getDrivingDay().getID());
		} else {
			int today = ABSUtil.getABSDayOfWeek(new Date(System.currentTimeMillis()));
			// valt to-driving day na vandaag?
			if (toRS.getRoute().getDrivingDay().getID() > today) {
				destDate = ABSUtil.getDatePlusDays(sourceSB.getBatchDate(), (int) toRS.getRoute().getDrivingDay().getID() - (int) fromRS.getRoute().getDrivingDay().getID());
			} else {
				destDate = ABSUtil.getDatePlusDays(sourceSB.getBatchDate(), (int) fromRS.getRoute().getDrivingDay().getID() + 7 - (int) toRS.getRoute().getDrivingDay().getID());
			}
		}
		return destDate;
	}

	/**
	 * Number of garments expected to be sorted for the moved items. With 50 items, 80 percent and
	 * a correction of 100, the result is 50 * 80 * 100 / 10000 = 40. Customers with an
	 * inscan-based forecast contribute 0, because their counters do not depend on this estimate.
	 */
	private int getNoMoved(SortBatch sb, int noOfItems, double expectedSortPercentage, boolean inscanBasedForecast) throws ServerArchipelException {

		// return 0 if inscanbasedforecast
		if (inscanBasedForecast) {
			return 0;
		}

		double forecastCorrection;
		forecastCorrection =  AppServer.getFloatSettingValue("FORECASTCORRECTION").doubleValue();

		return (int) Math.round(noOfItems * expectedSortPercentage * forecastCorrection / 10000.0);

	}

	/**
	 * Chooses the destination sort batch. When the whole stop is moved, the batch that already
	 * holds the target stop's contents for destDate is reused, so the moved items join it.
	 * Otherwise an open batch (status 0) matching the definition's plant, day, batch number and
	 * date is used. If there is none, a new one is created.
	 */
	private SortBatch determineDestSortBatch( boolean moveStop, Date destDate, RouteStop toRouteStop, SortBatchDefinition newSBD) throws ServerArchipelException {
		// kijk of deze afleverpunt thuis hoort in een ander sortperceel op toDriving day
		if (moveStop) {
			ArrayList sbcsTo = pdSortBatchContents.getNewSortBatchesForRouteStop(toRouteStop.getID(), destDate);
			if (sbcsTo != null && sbcsTo.size() > 0) {
				// get first sbc
				return ((SortBatchContents) sbcsTo.get(0)).getSortBatch();
			}
		}

		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("PLANT", newSBD.getPlant().getID());
		sc.addEqualCondition("STATUS", 0L);
		sc.addEqualCondition("DAY", newSBD.getDay().getID());
		sc.addEqualCondition("BATCHNUMBER", newSBD.getBatchNumber());
		sc.addEqualCondition("BATCHDATE", destDate);
		ArrayList sbs = pdSortBatch.getCollection(sc);
		if (sbs != null && sbs.size() > 0) {
			return (SortBatch) sbs.get(0);
		} else {
			// aanmaken
			SortBatch sb = new SortBatch();
			sb.setStatus(0);
			sb.setPlant(getSession().getCurrentBusinessUnit().getPlant());
			sb.setDay(newSBD.getDay());
			sb.setBatchNumber(newSBD.getBatchNumber());
			sb.setDescription(newSBD.getDescription());
			sb.setSharedBufferRail(newSBD.isSharedBufferRail());
			sb.setByPasssorting(newSBD.isByPasssorting());
			// The batch date is the next occurrence of the definition's day counted from today,
			// not destDate.
			sb.setBatchDate(ABSUtil.getNextDayAfterDate(new Date(System.currentTimeMillis()), ABSUtil.fromABSToJavaDayOfWeek( (int) newSBD.getDay().getID())));
			sb.setNumberOfGarments(0);
			sb.setNumberOfGarmentsInscan(0);
			sb.setNumberOfGarmentsNoInscan(0);
			sb.setNumberOfGarmentsTotal(0);
			sb.setColor(newSBD.getColor());
			sb.setSortBatchDefinition(newSBD);
			pdSortBatch.create(sb);
			return  sb;
		}
	}


	/**
	 * Looks up the route stop for the customer and delivery point. If none is found, it repeats
	 * the lookup with -2 and -1 for the delivery point and process business unit. Route and depot
	 * are loaded on the result so callers can read them directly. Returns null if both lookups
	 * fail.
	 */
	public RouteStop getRouteStopForCustomerForDate(long customerID, Date date, long deliveryPointID, long processBuID) throws ServerArchipelException {
		RouteStop rs = pdRouteStop.getRouteStopForCustomerForDate(customerID, date, deliveryPointID, processBuID);
		if (rs != null) {
			// load route
			pdRoute.loadInfo(rs.getRoute());
			// load depot
			if (rs.getRoute().getDepot() != null) {
				pdDepot.loadInfo(rs.getRoute().getDepot());
			}
			return rs;
		}
		rs = pdRouteStop.getRouteStopForCustomerForDate(customerID, date, -2L, -1);
		if (rs != null) {
		// load route
		pdRoute.loadInfo(rs.getRoute());
			// load depot
			if (rs.getRoute().getDepot() != null) {
				pdDepot.loadInfo(rs.getRoute().getDepot());
			}
		}
		return rs;
	}



	/**
	 * Books a weighing ticket into the weighing history. A ticket without lines, or one already
	 * processed ("30") or cancelled ("40"), is rejected before its status is changed.
	 */
	public void processWeighingTicketWithinTrans(WeighingTicket wt) throws ServerArchipelException {
		pdWeighingTicket.load(wt);
		if (wt.getWeighingTicketLines() == null || wt.getWeighingTicketLines().size() == 0) {
			throw new ServerArchipelException(getResourceBundle().getString("Ticket_has_no_lines"));
		}
		Status statusProcessed = getStatusWithinTrans("WN", "30");
		if (statusProcessed.equals(wt.getStatus())) {
			throw new ServerArchipelException(getResourceBundle().getString("msgErrorProcessedTicket"));
		}
		Status statusCancelled = getStatusWithinTrans("WN", "40");
		if (statusCancelled.equals(wt.getStatus())) {
			throw new ServerArchipelException(getResourceBundle().getString("msgErrorCancelledTicket"));
		}

		// zet status processed
		wt.setStatus(statusProcessed);
		pdWeighingTicket.storeInfo(wt);
		
		// Soil transfer tickets are also turned into packing notes, except those with origin 2.
		boolean hasSoilToDeliveryNoteModule = AppServer.getInstance().hasModule("SOILTODELIVERYNOTE");
		if (hasSoilToDeliveryNoteModule && wt.isTransfer() && wt.isSoilTicket() && wt.getOrigin() != 2) {
			processWeighingTicketToPackingNote(wt);
		}


		String settingName = (wt.isSoilTicket() ? "ABSDOSWRITESWEIGHTHIST" : "ABSDOSWRITECWEIGHTHIST");
		boolean writeToDos = AppServer.getBooleanSettingValue(settingName);
		pdCustomer.loadInfo(wt.getCustomer());
		// When weights are also written to the legacy system, the customer, every department and
		// every weighing category must have a legacy code. A missing code aborts the ticket with a
		// message naming it.
		if (writeToDos && wt.getCustomer().getLegacyCustomerNumber() == null) {
			throw new ServerArchipelException(getResourceBundle().getString("Legacy_code_of") + " " + wt.getCustomer().getNumber() + " " + getResourceBundle().getString("is_not_filled_"), "");
		}
		Department lastDepartment = null;
		WeighingCategory lastWeighingCategory = null;
		boolean transferToClean = false;
		double soilPerc = 0;
		long firstActiveDistrPointID = -1;
		Iterator it = wt.getWeighingTicketLines().iterator();
		while (it.hasNext()) {
			WeighingTicketLine wtl = (WeighingTicketLine) it.next();
			// Department and weighing category data are only reloaded when they differ from the
			// previous line, so ordering the lines by them saves lookups. Changing department also
			// resets the distribution point.
			if (!wtl.getDepartment().equals(lastDepartment)) {
				pdDepartment.loadInfo(wtl.getDepartment());
				if (writeToDos && wtl.getDepartment().getLegacyDepartmentCode() == null) {
					throw new ServerArchipelException(getResourceBundle().getString("Legacy_code_of1") + " " + wtl.getDepartment().getNumber() + " " + getResourceBundle().getString("is_not_filled_"), "");
				}
				// kijk eerst of distribution point op lijn staat
				if (wtl.getDistributionPoint() == null) {
					// Zoek eerste actief
					try {
						// Lines without a distribution point are booked on the department's first
						// active one. A department with none aborts the ticket.
						firstActiveDistrPointID = pdDistributionPoint.getFirstDistributionPointOfDepartment(wtl.getDepartment().getID(), true);
					} catch (ExhaustedResultSetException erse) {
						throw new ServerArchipelException(getResourceBundle().getString("There_are_no") + " " + wtl.getDepartment().getNumber() + " !", "");
					}
				} else {
					firstActiveDistrPointID = wtl.getDistributionPoint().getID();
				}
				lastDepartment = wtl.getDepartment();
			}

			if (!wtl.getWeighingCategory().equals(lastWeighingCategory)) {
				// Haalpercentage zoeken
				pdWeighingCategory.loadInfo(wtl.getWeighingCategory());
				if (writeToDos && wtl.getWeighingCategory().getLegacyWeighingCategoryCode() == null) {
					throw new ServerArchipelException(getResourceBundle().getString("Legacy_code_of2") + " " + wtl.getWeighingCategory().getCode() + " " + getResourceBundle().getString("is_not_filled_"), "");
				}
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("customer_id", 1, Long.valueOf(wt.getCustomer().getID()), 9);
				sc.addCondition("weighingcategory_id", 1, Long.valueOf(wtl.getWeighingCategory().getID()), 9);
				ArrayList al = pdWeighingCategoryPerCustomer.getCollection(sc);
				if (al != null && al.size() > 0) {
					// The soil percentage is taken from the first customer-specific record for
					// this category. Without one the percentage is 0, so clean lines get no soil
					// portion.
					soilPerc = ((WeighingCategoryPerCustomer) al.get(0)).getSoilPercentage();
				} else {
					soilPerc = 0;
				}

				lastWeighingCategory = wtl.getWeighingCategory();
				WeighingCategoryPerCustomer wcpc = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(wt.getCustomer().getID(), lastWeighingCategory.getID(), wt.getWeighingDate());
				if (wcpc == null) {
					transferToClean = false;
				} else {
					// Invoice method 4 means the category is transferred to clean. Such lines are
					// skipped for the history unless the ticket has origin 2.
					transferToClean = (wcpc.getInvoiceMethod() == 4);
				}

			}

			if (!transferToClean || wt.getOrigin() == 2) {
				// alleen processen als NIET naar schoon overgeboekt wordt, tenzij origin 2
				// wegingshistorie opbouwen
				// first try get unique record in weighing history
				WeighingHistory wHistory = (WeighingHistory) pdWeighingHistory.getUnique(wt.getCustomer().getID(), wtl.getDepartment().getID(),
				                            firstActiveDistrPointID, wtl.getWeighingCategory().getID(), wt.getWeighingDate(), wt.getProcessBU().getID());
				if (wHistory == null) {
					// Maak nieuwe aan
					wHistory = new WeighingHistory(-1);
					wHistory.setCustomerLink(new CustomerLink(wt.getCustomer().getID()));
					wHistory.setDepartmentLink(new DepartmentLink(wtl.getDepartment().getID()));
					wHistory.setDistributionPointLink(new DistributionPointLink(firstActiveDistrPointID));
					wHistory.setWeighingCategoryLink(new WeighingCategoryLink(wtl.getWeighingCategory().getID()));
					wHistory.setWeighingDate(wt.getWeighingDate());
					wHistory.setDayNumber(ABSUtil.getABSDayOfWeek(wt.getWeighingDate()));
					wHistory.setWeek(ABSUtil.getWeekNumber(wt.getWeighingDate()));
					wHistory.setYear(ABSUtil.getYearNumberOfWeek(wt.getWeighingDate()));
					wHistory.setProcessBusinessUnit(wt.getProcessBU());
					wHistory.setInvoiceBusinessUnit(wt.getInvoiceBU());
					wHistory.setSoilWeight(0);
					wHistory.setCleanWeight(0);
				}
				double amountToAdd = 0;
				if (wt.isSoilTicket()) {
					wHistory.setSoilWeight(wHistory.getSoilWeight() + wtl.getGrossWeight() - wtl.getTareWeight());
				} else {
					// schoon ticket: vuilaandeel berekenen
					// pak eerst het aantal cijfers
					int noOfDecimals = 1;
					if (wtl.getWeightDecimals() > 0) {
						noOfDecimals = wtl.getWeightDecimals();
					}
					// Example with gross 110, tare 10 and 5 percent: 100 * 5 / 100 = 5.0 at 1
					// decimal. The history's clean weight gets the net 100, and the line's gross
					// weight rises to 115.
					amountToAdd = ABSUtil.round(((wtl.getGrossWeight() - wtl.getTareWeight()) * soilPerc) / 100, noOfDecimals);
					wHistory.setCleanWeight(wHistory.getCleanWeight() + wtl.getGrossWeight() - wtl.getTareWeight());
					wtl.setSoilPortion(amountToAdd);
					wtl.setGrossWeight(wtl.getGrossWeight() + amountToAdd);
					wtl.setDbFlag('U');
				}
				if (wHistory.getID() == -1) {
					pdWeighingHistory.create(wHistory);
				} else {
					pdWeighingHistory.store(wHistory);
				}
				// The line is only written back when a soil portion was added.
				if (amountToAdd != 0) {
					pdWeighingTicketLine.store(wtl);
				}

			}
		}
	}
	
	/**
	 * Creates one packing note per run of lines with the same department, numbering its containers
	 * from 1. Only lines whose category is transferred to clean (invoice method 4) become
	 * containers.
	 */
	public void processWeighingTicketToPackingNote(WeighingTicket wt) throws ServerArchipelException {
		Department lastDepartment = null;
		WeighingCategory lastWeighingCategory = null;
		boolean transferToClean = false;		
		PackingNote packingNote = null;
		short seq = 1;

		Iterator it = wt.getWeighingTicketLines().iterator();
		while (it.hasNext()) {
			WeighingTicketLine wtl = (WeighingTicketLine) it.next();
			if (!wtl.getDepartment().equals(lastDepartment)) {
				pdDepartment.loadInfo(wtl.getDepartment());
				// kijk eerst of distribution point op lijn staat
				DistributionPoint dip = null;
				if (wtl.getDistributionPoint() == null) {
					// Zoek eerste actief
					try {
						dip = new DistributionPoint(pdDistributionPoint.getFirstDistributionPointOfDepartment(wtl.getDepartment().getID(), true));
						pdDistributionPoint.load(dip);
						dip.setDepartment(wtl.getDepartment());
					} catch (ExhaustedResultSetException erse) {
						throw new ServerArchipelException(getResourceBundle().getString("There_are_no") + " " + wtl.getDepartment().getNumber() + " !", "");
					}
				} else {
					dip = wtl.getDistributionPoint();
					pdDistributionPoint.load(dip);
					dip.setDepartment(wtl.getDepartment());
				}
				lastDepartment = wtl.getDepartment();

				// create new packingnote
				packingNote = createPackingNoteFromWeighingTicket(wt, dip);
				pdPackingNote.create(packingNote);
				seq = 1;
			}

			if (!wtl.getWeighingCategory().equals(lastWeighingCategory)) {
				pdWeighingCategory.loadInfo(wtl.getWeighingCategory());

				lastWeighingCategory = wtl.getWeighingCategory();
				WeighingCategoryPerCustomer wcpc = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(wt.getCustomer().getID(), lastWeighingCategory.getID(), wt.getWeighingDate());
				if (wcpc == null) {
					transferToClean = false;
				} else {
					transferToClean = (wcpc.getInvoiceMethod() == 4);
				}

			} else {
				wtl.setWeighingCategory(lastWeighingCategory);
			}
			if (transferToClean) {
				// create new packingnote line
				PackingNoteContainer pnc = new PackingNoteContainer();
				pnc.setPackingNoteID(packingNote.getID());
				pnc.setSequenceNumber(seq++);
				// Container and container type are copied only when this setting is on. The type
				// falls back to that of the container when the line has none.
				if (getSSWeighingPassSoilContainer()) {
					pnc.setContainerType(wtl.getContainerType());
					if (wtl.getContainerType() == null && wtl.getContainer() != null) {
						pdContainer.loadInfo(wtl.getContainer());
						pnc.setContainerType(wtl.getContainer().getContainerType());
					}					
					pnc.setContainer(wtl.getContainer());
				} else {
					pnc.setContainerType(null);
					pnc.setContainer(null);					
				}
				pnc.setTareWeight(wtl.getTareWeight());
				pnc.setGrossWeight(wtl.getGrossWeight());
				pnc.setWeighingCategory(wtl.getWeighingCategory());
				pnc.setSoilPortion(wtl.getSoilPortion());
				pnc.setWeightDecimals(wtl.getWeightDecimals());
				pnc.setWeighingSequencenr(wtl.getWeighingSequenceNr());
				pnc.setWeighingTimestamp(wtl.getWeighingTimestamp());
				pnc.setWeighingTicketLine(wtl);
				pdPackingNoteContainer.create(pnc);
			}
		}
	}
	

}
