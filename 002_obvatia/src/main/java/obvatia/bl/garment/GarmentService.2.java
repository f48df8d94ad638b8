package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class GarmentService extends GenericService{
	
	private IPDCostCenter pdCostCenter;
	
	private IPDLocker pdLocker;
	
	private IPDWearer pdWearer;
	
	private IPDWearerEmployment pdWearerEmployment;
	
	private IPDWearerInventory pdWearerInventory;
	
	private IPDWorkOrder pdWorkOrder;
	
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	
	private IPDCustomer pdCustomer;
	
	private IPDUniqueItem pdUniqueItem;
	
	private IPDDepartment pdDepartment;
	
	private IPDDistributionPoint pdDistributionPoint;
	
	/**
	 * Cancellation errors are only logged and are not passed on to the caller.
	 */
	public void cancelWorkOrder(WorkOrder wo) {
		try {
			// Work orders with deliverFrom 1 are passed to the cancellation as a separate case.
			updateWorkOrderStatusToCancel(wo.getID(), wo.getDeliverFrom() == 1);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, this.getResourceBundle().getString("msgWork_Order_cannot_be"));
		}
	}
	
	public void updateWorkOrderExecutedBy(long woID) throws ServerArchipelException {
		pdWorkOrder.updateWorkOrderExecutedBy(woID);
	}
	
	/**
	 * Stores a wearer and its employments and keeps locker statuses in line with the employments'
	 * lockers. Status 1 marks a locker as available and 2 as used. It can also cancel the wearer's
	 * new work orders and end inventories.
	 */
	public void updateWearerAndLockerOnTrans(PersistentObject obj, boolean bCommitTrans, boolean bUpdateWearerInventory,
			boolean cancelWorkOrders, boolean releaseLockers, boolean isComingFromPDA) throws ServerArchipelException {
		try {
			Wearer wearer = (Wearer) obj;
			ArrayList empl = wearer.getWearerEmployments();
			ArrayList emplToAdd = null;
			// per locker: how many connections were released (+) or taken (-) during this update
			Map<Long, Integer> lockerAvailability = new HashMap<Long, Integer>();
			// A null key holds 0 so a lookup for a locker with a null ID finds an entry.
			lockerAvailability.put(null, 0);
			if (empl != null && empl.size() > 0) {
				Iterator it = empl.iterator();
				WearerEmployment we = null;
				WearerEmployment prevWe = null;
				Locker prevLocker = null;
				Locker currLocker = null;
				Locker prevExternalLocker = null;
				Locker currExternalLocker = null;
				while (it.hasNext()) {
					we = (WearerEmployment) it.next();
					if(wearer.isChangeDateInactive()) {
						// An inactive date equal to the maximum date counts as an emptied date,
						// meaning the wearer is active again.
						boolean dateInactiveEmptied =  ABSUtil.compareSQLDates(wearer.getDateInactive(), ABSUtil.getABSMaxDate()) == 0;
						if (we.getWearerInventories() == null) {
							ArrayList<WearerInventory> inventories = pdWearerInventory.loadAll(we.getID());
							if(inventories != null && !inventories.isEmpty()) {
								we.setWearerInventories(inventories);
							}
						}
						if(we.getWearerInventories() != null) {
							Iterator it2 = we.getWearerInventories().iterator();
							while(it2.hasNext()) {
								WearerInventory wi = (WearerInventory) it2.next();
								// Reactivation sets the issued-on-quit quantity to 0. Otherwise it
								// holds circulating plus free-of-charge quantity.
								if(dateInactiveEmptied) {
									wi.setIssuedQuit(0);
								} else {
									wi.setIssuedQuit(wi.getCircInventory() + wi.getFreeOfChargerQty());
								}
							}
						}
						// Lockers are released only when the wearer is really inactive and the
						// caller asked for it.
						if(!dateInactiveEmptied && releaseLockers) {
							if (wearer.getCustomer().getMainCustomerType() == 3 && we.getExternalLocker() != null) {
								updateLockerToAvailable(we.getExternalLocker(), lockerAvailability);
								we.setExternalLocker(null);
							}
							if (we.getLocker() != null) {
								updateLockerToAvailable(we.getLocker(), lockerAvailability);
								// The delivery point is kept on the employment before the locker
								// is unlinked, falling back to the distribution point's delivery
								// point.
								we.setDeliveryPoint(we.getLocker().getDeliveryPoint());
								if(we.getDeliveryPoint() == null) {
									we.setDeliveryPoint(we.getDistributionPoint().getDeliveryPoint());
								}
								we.setLocker(null);
							}
						}
					}
					// Read after the date-inactive block, which may already have released and
					// cleared the lockers.
					currLocker = we.getLocker();
					currExternalLocker = we.getExternalLocker();
					// Employments with an ID are compared with their stored state so that lockers
					// they no longer hold are released. Employments without an ID are only
					// collected in emplToAdd.
					if (we.getID() > 0) {
						prevWe = new WearerEmployment(we.getID());
						pdWearerEmployment.loadJustInfo(prevWe);
						prevLocker = prevWe.getLocker();
						prevExternalLocker = prevWe.getExternalLocker();
						// A stored locker is released only when the employment now has no locker
						// or has a different one.
						if (prevLocker != null &&
								(currLocker == null || currLocker.getID() != prevLocker.getID())) {
							updateLockerToAvailable(prevLocker, lockerAvailability);
						}
						// External lockers are handled only for customers whose main customer type
						// is 3.
						if(wearer.getCustomer().getMainCustomerType() == 3) {
							if(prevExternalLocker != null) {
								if(currExternalLocker == null || currExternalLocker.getID() != prevExternalLocker.getID()) {
									updateLockerToAvailable(prevExternalLocker, lockerAvailability);
									if(currExternalLocker != null) {
										updateLockerToUsed(currExternalLocker, lockerAvailability);
									}
								}
							} else if(currExternalLocker != null && currExternalLocker.getID() > 0) {
								updateLockerToUsed(currExternalLocker, lockerAvailability);
							}
						}
					} else {
						if (emplToAdd == null) {
							emplToAdd = new ArrayList();
						}
						emplToAdd.add(we);
					}
					if (currLocker != null) {
						if (currLocker.getID() > 0) {
							updateLockerToUsed(currLocker, lockerAvailability);
						} else {
							// A new locker without a delivery point takes its bank's delivery
							// point for this customer, or else the delivery point of the
							// employment's distribution point.
							if (currLocker.getDeliveryPoint() == null) {
								long id = pdLocker.getBankDeliveryPoint(currLocker.getBank(), wearer.getCustomer().getID());
								if (id > 0) {
									currLocker.setDeliveryPoint(new DeliveryPoint(id));
								} else {
									DistributionPoint dp = genericLoad(we.getDistributionPoint().getID(), DistributionPoint.class);
									currLocker.setDeliveryPoint(dp.getDeliveryPoint());
								}
							}
							insertLockerToUsed(currLocker, lockerAvailability);
						}
						we.setLocker(currLocker);
					}
				}
			}
			// An emptied inactive date clears the flag. Any other date sets auto flag 8 for the
			// session's plant, or for -1 when there is no plant, starting on the inactive date.
			if(wearer.isChangeDateInactive()) {
				if(ABSUtil.compareSQLDates(wearer.getDateInactive(), ABSUtil.getABSMaxDate()) == 0) {
					wearer.setFlag(null);
					wearer.setFlagStartDate(null);
				} else {
					Flag flag = AppServer.getInstance().getAutoFlag(8,
							(getSession() != null && getSession().getCurrentBusinessUnit() != null
							&& getSession().getCurrentBusinessUnit().getPlant() != null ?
									getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
					wearer.setFlag(flag);
					wearer.setFlagStartDate(wearer.getDateInactive());
				}
			}
			// Refreshed from the customer record before the wearer is stored.
			wearer.getCustomer().setWearerGarmentsBudget(pdCustomer.isWearerGarmentBudget(wearer.getCustomer().getID()));
			pdWearer.store(wearer);
			if (cancelWorkOrders) {
				ArrayList wolist = pdWorkOrder.getNewWorkOrdersForWearer(wearer.getID());
				Iterator it = wolist.iterator();

				while (it.hasNext()) {
					WorkOrder line = (WorkOrder) it.next();
					updateWorkOrderStatusToCancel(line.getID(), line.getDeliverFrom() == 1);
				}
			}
			if(wearer.isRemoveResValueFromUI()) {
				pdUniqueItem.updateUIResValInfoForWearer(wearer.getID());
			}
			if (bUpdateWearerInventory) {
				pdWearerInventory.updateWearerInventoriesEndDate(wearer.getID(), wearer.getDateInactive());
				if(!isComingFromPDA && wearer != null && wearer.getActivateAction() == Wearer.ActivateAction.REACTIVATE) {
					pdWearerInventory.attachOrRemoveFlagUniqueItem(null, true, null, wearer);
				}
			}
			// When bCommitTrans is false, the caller's transaction is left open and the caller has
			// to commit or roll back.
			if (bCommitTrans) {
				Transaction.commit();
			}
		} catch (Exception ex) {
			if (bCommitTrans) {
				Transaction.rollback();
			}
			ExceptionHandlerServer.handle(ex);
		}
	}

	private void updateLockerToAvailable(Locker locker, Map<Long, Integer> lockerAvailability) throws ServerArchipelException {
		Integer la = lockerAvailability.get(locker.getID());
		// Frees the locker only when this is its last connection once the releases already counted
		// in this update are subtracted. Example: 3 connected employments and 2 earlier releases
		// give 3 - 2 = 1, so the status goes to 1 and the connected employment is cleared.
		if(pdLocker.getNoOfConnectedEmployments(locker.getID()) - (la == null ? 0 : la.intValue()) <=1) {
			pdLocker.loadInfo(locker);
			locker.setLockerStatus((short) 1);
			locker.setConnectedWearerEmp(null);
			pdLocker.store(locker);
		}
		// Counts the release even when the locker stays used, so a later release of the same
		// locker in this update sees the lower remaining count.
		lockerAvailability.put(locker.getID(), (la == null ? 0 : la.intValue()) + 1);
	}
	
	private void updateLockerToUsed(Locker locker, Map<Long, Integer> lockerAvailability) throws ServerArchipelException {
		pdLocker.loadInfo(locker);
		locker.setLockerStatus((short) 2);
		pdLocker.store(locker);
		Integer la = lockerAvailability.get(locker.getID());
		// Taking a locker lowers its count by one, so a later release of the same locker in this
		// update compares against the raised number of connections.
		lockerAvailability.put(locker.getID(), (la == null ? 0 : la.intValue()) - 1);
	}
	
	private void insertLockerToUsed(Locker locker, Map<Long, Integer> lockerAvailability) throws ServerArchipelException {
		locker.setLockerStatus((short) 2);
		long id = pdLocker.create(locker);
		locker.setID(id);
		// The ID comes from the newly created row, so the count is keyed by the stored locker and
		// not by its unsaved ID.
		Integer la = lockerAvailability.get(locker.getID());
		lockerAvailability.put(locker.getID(), (la == null ? 0 : la.intValue()) - 1);
	}
	
	public void recalculateReservations(CallbackObject pl, ArrayList workOrders,
			boolean directIssue, String dialogCode) throws ServerArchipelException {
		recalculateReservations(pl, workOrders, directIssue, dialogCode, false);
	}

	/**
	 * Removes and rebuilds the stock reservations for each work order. On any failure, the whole
	 * transaction is rolled back and no commit happens here.
	 */
	public void recalculateReservations(CallbackObject pl, ArrayList workOrders,
			boolean directIssue, String dialogCode, boolean forceRecalculation) throws ServerArchipelException {
		ABSResourceBundle resWO = ABSResourceBundle.getBundle("WorkOrder_Res", this.getSession().getLocale());
		ProxyCallbackProgressListenerWithLogger proxyPL =
				new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "RecalculateReservations", this.getSession(), true);
		proxyPL.setMessage("\t\t\t" + resWO.getString("msgRecalculateWOR") + "\n");
		proxyPL.startProcess();
		Iterator it = null;
		Iterator itWOL = null;
		WorkOrder wo = null;
		WorkOrderLine wol = null;
		ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(this.getSession().getCurrentBusinessUnit().getPlant());
		proxyPL.setNoOfUnitsBar(workOrders.size());
		try {
			it = workOrders.iterator();
			while (it.hasNext()) {
				wo = (WorkOrder) it.next();
				// Read before load(), because loading may overwrite the flag that still allows
				// recalculation after the pick list has been printed.
				boolean couldRecalculateReservations = wo.isRecalculateReservations();
				pdWorkOrder.load(wo);
				// Once the pick list is printed, the work order is skipped unless recalculation
				// was explicitly allowed.
				if(wo.isPickListPrinted() && !couldRecalculateReservations) {
					proxyPL.setMessage("\n" + resWO.getString("msgPick_List_Already_Generated") + " " + wo.getWorkOrderNumber() + "\n ");
					continue;
				}
				proxyPL.setMessage("\n" + resWO.getString("msgRemovedForWO") + " " + wo.getWorkOrderNumber() +
						" " + resWO.getString("msgCustomerLC") + " " + (wo.getCustomer() != null ? wo.getCustomer().getNumber() + "" : " ") +
						" " + resWO.getString("msgWearerLC") + " " + (wo.getWearerEmployment() != null ? wo.getWearerEmployment().getWearer().getWearerNumber() + "" : " ") +
						" " + resWO.getString("msgEmploymentLC") + " " + (wo.getWearerEmployment() != null ? (wo.getWearerEmployment().getSequenceNumber()+1) + "" : " "));
				// Old reservations are removed for every processed order. New ones are made only
				// for deliverFrom 2.
				decreaseStockReservationPerGradeForWorkOrder(wo.getID());
				pdWorkOrder.updateColumn("WORKORDER", "RESERVATIONTIMESTAMP", wo.getID(),
						new Timestamp(System.currentTimeMillis()), Types.TIMESTAMP);
				if(wo.getAllWorkOrderLines() != null && wo.getDeliverFrom() == 2) {
					itWOL = wo.getAllWorkOrderLines().iterator();
					proxyPL.setNoOfSubunitsBar(wo.getAllWorkOrderLines().size());
					while(itWOL.hasNext()) {
						proxyPL.setMessage("\n" + resWO.getString("msgRecalculateWOR") + " " + wo.getWorkOrderNumber() +
								" " + resWO.getString("msgCustomerLC") + " " + (wo.getCustomer() != null ? wo.getCustomer().getNumber() + "" : " ") +
								" " + resWO.getString("msgWearerLC") + " " + (wo.getWearerEmployment() != null ? wo.getWearerEmployment().getWearer().getWearerNumber() + "" : " ") +
								" " + resWO.getString("msgEmploymentLC") + " " + (wo.getWearerEmployment() != null ? (wo.getWearerEmployment().getSequenceNumber()+1) + "" : " "));
						wol = (WorkOrderLine) itWOL.next();
						// Only the unfilled remainder is reserved. Example: 10 ordered and 4
						// filled reserves 6. The line object is changed in place.
						wol.setQuantityOrdered(wol.getQuantityOrdered() - wol.getQuantityFilled());
						reserve.makeWorkOrderLineReservation(wol, wo, false, forceRecalculation);
						proxyPL.incrementSubUnitsBar();
					}
					ArrayList emblems = pdWorkOrderLineEmblem.loadAllWO(wo.getID());
					if(emblems != null && emblems.size() > 0) {
						Iterator it2 = emblems.iterator();
						while(it2.hasNext()) {
							WorkOrderLineEmblem embl = (WorkOrderLineEmblem) it2.next();
							reserve.makeWorkOrderLineEmblemReservation(embl);
						}
					}
				}
				proxyPL.incrementBar();
			}
		} catch (Exception ex) {
			Transaction.rollback();
			if (proxyPL != null) {
				proxyPL.setMessage(resWO.getString(" proxyPL_Message52"));
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The progress dialog is always closed, including after a failure.
			proxyPL.endProcess(this.getSession());
		}
	}
	
	/**
	 * With quit and releaseLocker both set, everything goes through the full locker path, which
	 * also cancels new work orders. Otherwise only the wearer, its flag and its inventory end
	 * dates are updated.
	 */
	public void updateWearer(Wearer wearer, boolean quit, boolean bCommit, long webUserID, boolean releaseLocker)
			throws ServerArchipelException {
		try {
			if(quit && releaseLocker) {
				updateWearerAndLockerOnTrans(wearer, bCommit, true, true, true, false);
			} else {
				Wearer prevWearer = new Wearer(wearer.getID());
				pdWearer.loadInfo(prevWearer);
				// Compared against the stored wearer to find out whether the inactive date was
				// actually edited.
				boolean dateInactiveChanged = ABSUtil.compareSQLDates(prevWearer.getDateInactive(), wearer.getDateInactive()) != 0;
				boolean dateInactiveEmpty = ABSUtil.compareSQLDates(wearer.getDateInactive(), ABSUtil.getABSMaxDate()) == 0; 
				if(quit || (dateInactiveChanged && !dateInactiveEmpty)) {
					Flag flag = AppServer.getInstance().getAutoFlag(8,
							(getSession() != null && getSession().getCurrentBusinessUnit() != null
							&& getSession().getCurrentBusinessUnit().getPlant() != null ?
									getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
					// The flag is set only when auto flag 8 exists. Quit sets it even when the
					// date is unchanged.
					if (flag != null) {
						wearer.setFlag(flag);
						wearer.setFlagStartDate(wearer.getDateInactive());
					}
				}
				if(dateInactiveChanged && dateInactiveEmpty) {
					wearer.setFlag(null);
					wearer.setFlagStartDate(null);
				}
				pdWearer.checkGarmentBudgetTransaction(wearer, webUserID);
				pdWearer.storeInfo(wearer);
				// A changed inactive date creates garment dispenser transactions for each
				// employment that has a dispenser. The distribution point, department and cost
				// center are loaded first because the transaction reads them.
				if(ABSUtil.compareSQLDates(prevWearer.getDateInactive(), wearer.getDateInactive()) != 0) {
					wearer.setChangeWearerGD(true);
					pdWearerEmployment.setWearer(wearer);
					Iterator it = wearer.getWearerEmployments().iterator();
					while(it.hasNext()) {
						WearerEmployment we = (WearerEmployment) it.next();
						if (we.getGarmentDispenser() != null) {
							if(we.getDistributionPoint().getDepartment() == null) {
								pdDistributionPoint.loadInfo(we.getDistributionPoint());
							}
							if(we.getDistributionPoint().getDepartment().getCostCenter() == null) {
								pdDepartment.loadInfo(we.getDistributionPoint().getDepartment());
							}
							pdCostCenter.loadInfo(we.getDistributionPoint().getDepartment().getCostCenter());
							pdWearerEmployment.createGDTransactionsForChangeWearer(we);
						}
					}
				}
				pdWearerInventory.updateWearerInventoriesEndDate(wearer.getID(), wearer.getDateInactive());
			}
			if (bCommit) {
				Transaction.commit();
			}
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}
	
	/**
	 * Each work order is committed or rolled back on its own, so earlier approvals stay committed
	 * if a later one fails.
	 */
	public void approveWorkOrders(ProxyCallbackProgressListener proxyPL, ArrayList<WorkOrder> workOrders,
			long deliverFrom, int startRent, long lstartRentDate, ReasonCode reasonCode,
			boolean salesPriceDefined, double discount, boolean generatePO, boolean skipReasonCode) throws ServerArchipelException {
		java.sql.Date startRentDate = ABSUtil.fromLongToDate(lstartRentDate);
		Status status = null;
		ReserveProductSizeGradeOnStock reserve = null;
		try {
			// deliverFrom 8 approves with status 30 and makes no reservations, so reserve stays
			// null. Any other value uses status 10 and reserves stock.
			if(deliverFrom == 8) {
				status = new Status(AppServer.getInstance().getStatusID(
					"WO", "30", getSession().getLocale()));
				status.setCode("30");
			} else {
				status = new Status(AppServer.getInstance().getStatusID(
						"WO", "10", getSession().getLocale()));
				
				status.setCode("10");
				reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
				reserve.initialize(this.getSession().getCurrentBusinessUnit().getPlant());
			}
			int useAutomProcIntPO = 0;
			try {
				// If this setting cannot be read, the error is logged and 0 is used.
				useAutomProcIntPO = AppServer.getIntSettingValue("AUTOMPROCINTPO");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "AUTOMPROCINTPO");
			}
			boolean hasExtendedCustomerService = AppServer.getInstance().hasModule("EXTENDEDCUSTOMERSERVICE");
			int numberOfWOsApproved = 0;
			IPricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
			for(WorkOrder wo : workOrders) {
				boolean woApproved = approveOneWorkOrder(proxyPL, wo, deliverFrom, startRent, reasonCode, salesPriceDefined,
						discount, generatePO, skipReasonCode, startRentDate, status, reserve, useAutomProcIntPO, pdPrices,
						hasExtendedCustomerService);
				if(woApproved) {
					proxyPL.setMessage(getResourceBundle().getString("msgWOApproved") + " " + wo.getWorkOrderNumber());
					numberOfWOsApproved++;
					Transaction.commit();
				} else {
					Transaction.rollback();
				}
			}
			proxyPL.setMessage("<" + numberOfWOsApproved + "> " + getResourceBundle().getString("msgNoOfWOsApproved"));
		} catch(ProcessCancelledException pce) {
			// Cancelling rolls back only the work order that is in progress. Approvals already
			// committed remain.
			Transaction.rollback();
		} catch(Exception e) {
			Transaction.rollback();
			proxyPL.setErrorMessage(getResourceBundle().getString("msgApproveWorkOrder") + " " + e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
	}
}
