package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.ReplacementRenewalProcedure;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ImportPDAGarmentOrdering implements MethodObject {

	private Session session = AppServer.getCurrentSession();

	private ContractService contractService;
	private IPDCustomer pdCustomer;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDWearer pdWearer;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDReasonCode pdReasonCode;
	private IPDOrderPriority pdOrderPriority;

	private int settingActivateReplacementFlag;
	private int debugLevel;

	private final Object syncObj = new Object(); // sync Object

	private boolean isAMM = false; // AMM module
	// when set, inventory transactions are imported as route transactions
	private boolean useRouteCheckInScreen;

	/**
	 * Imports the garments to replace for one customer from the list parsed from the PDA. Returns
	 * true when the customer's entry was already imported or is not in the list, and false only
	 * when the route date is null. Each garment is committed or rolled back on its own.
	 */
	private boolean importGarmToReplacePerCust(ProxyCallbackProgressListener proxyPL,
			ArrayList garmToReplacePerCust, java.sql.Date dateRoute, Customer cust) throws Exception {

		// The business unit and plant must be set to the customer's default before any lookup,
		// since the unique item search uses the session's current business unit.
		setBU_Plant(proxyPL, cust.getDefaultBU());

		boolean importedCust = false;

		Iterator itGarmToReplace = garmToReplacePerCust.iterator();
		GarmToReplacePerCustXML garmToReplaceCust = null;
		// find the customer for garments to replace to be imported
		// if the customer garments are already imported exit by true
		while (itGarmToReplace.hasNext() && !importedCust) {
			garmToReplaceCust = (GarmToReplacePerCustXML) itGarmToReplace.next();
			if (garmToReplaceCust.getCustID() != cust.getID()) {
				continue;
			}
			if (garmToReplaceCust.isImported()) {
				return true; // already imported
			} else {
				// found non imported
				importedCust = true;
				break;
			}
		}

		if (dateRoute == null) {
			writeInLog("\tImport Garments to Replace for customer " + cust.getNumber()
					+ " can not be started - driving route is null ", 3);
			return false;
		}

		if (!importedCust) {
			if (proxyPL != null) {
				proxyPL.setMessage(
						"\tImport Garments to Replace for customer " + cust.getNumber() + " was not found!");
			} else {
				writeInLog("\tImport Garments to Replace for customer " + cust.getNumber() + " was not found!",
						3);
			}
			return true;
		}

		if (proxyPL != null) {
			proxyPL.setMessage(
					"\tImport Garments to Replace for customer " + cust.getNumber() + " " + cust.getName());
		} else {
			if (debugLevel > 1) {
				writeMsgInLog("\tImport Garments to Replace for customer " + cust.getNumber() + " "
						+ cust.getName());
			}
		}

		ArrayList allGarmToReplaces = garmToReplaceCust.getGarmToReplaces();
		Iterator itGarmToReplaces = allGarmToReplaces.iterator();

		String msgError = "Error when import garments to replace for customer " + cust.getNumber() + " "
				+ cust.getName();

		while (itGarmToReplaces.hasNext()) {

			GarmToReplaceXML garmToReplace = (GarmToReplaceXML) itGarmToReplaces.next();

			try {
				// The error message is reassigned before each step, so the catch blocks below log
				// the text of the last step that was reached.
				msgError = "Reason code " + garmToReplace.getReasonCode() + " " + "not found !";
				long idReasonCode = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID",
						garmToReplace.getReasonCode());
				ReasonCode reasonCode = new ReasonCode(idReasonCode);

				pdReasonCode.load(reasonCode);

				try { // AMM module: search using the AMM bar code
					UniqueItem ui = null;
					// The search by the module bar code is used only when the module is active and
					// the ID is exactly 7 characters long; every other ID is looked up by ID code
					// within the current business unit.
					if (isAMM && garmToReplace.getGarmToReplaceID() != null
							&& garmToReplace.getGarmToReplaceID().length() == 7) {
						msgError = "Error when loading uniqueId for AMM module:   Unique Item "
								+ garmToReplace.getGarmToReplaceID() + " Customer" + " "
								+ cust.getNumber() + " Wearer  " + garmToReplace.getWearerNumber()
								+ " Reason Code " + reasonCode.getCode();

						ui = checkForAMM(garmToReplace.getGarmToReplaceID(), cust.getNumber(),
								garmToReplace.getWearerNumber(), proxyPL);
					} else {
						msgError = "ID Code " + garmToReplace.getGarmToReplaceID()
								+ " not found for replacement for BusinessUnit ID = "
								+ session.getCurrentBusinessUnit().getID() + " BU Code = "
								+ session.getCurrentBusinessUnit().getCode();

						ui = pdUniqueItem.getUniqueItemByIDCode(session.getCurrentBusinessUnit().getID(),
								garmToReplace.getGarmToReplaceID());
					}

					if (ui == null) {
						writeLogs(msgError, proxyPL);
						Transaction.rollback();
						continue;
					}

					// Only non-pool items (pool item value 2) may be replaced; any other value
					// logs the item and rolls back before the next garment is tried.
					if (ui.getPoolItem() != 2) { // 2 = NONPOOL
						msgError = "ID Code " + ui.getPrimaryID() + " : Replace not allowed for pool items.";
						writeLogs(msgError, proxyPL);
						Transaction.rollback();
						continue;
					}

					// search again for nonpool unique Item...
					if (ui.getPoolItem() == 2
							&& pdUniqueItem.uniqueItemNonPoolExists(ui.getID())) {

						UniqueItemNonPool uip = new UniqueItemNonPool(ui.getID());

						try {
							msgError = "Error when loading non pool item for: Customer "
									+ cust.getName() + " " + "ID Code "
									+ garmToReplace.getGarmToReplaceID();

							pdUniqueItem.load(uip);
							pdUniqueItemNonPool.load(uip);

							// A non-pool item that already has a replacement work order line is
							// skipped, so importing the same garment twice does not create a
							// second replacement.
							if (uip.getReplacementWorkOrderLine() != null) {
								msgError = "ID Code " + uip.getPrimaryID()
										+ " : Replacement already in progress";
								writeLogs(msgError, proxyPL);
								Transaction.rollback();
								continue;
							}

							pdWearerEmployment.loadRelatedInfo(uip.getWearerEmployment());

							ArrayList selections = new ArrayList();
							Wearer wearer = uip.getWearerEmployment().getWearer();

							ReplacementRenewal rr = new ReplacementRenewal();
							rr.setWearerEmployment(uip.getWearerEmployment());
							rr.setEmploymentNr(uip.getWearerEmployment().getSequenceNumber());
							rr.setProduct(uip.getProduct());
							rr.setSize(uip.getSizeDefinition());
							rr.setFinishingMethod(uip.getFinishingMethod());
							rr.addUniqueID(uip.getID());

							selections.add(rr);

							msgError = "Replacement : Error, please see log file of this process: ";

							ReplacementRenewalProcedure replren = Main
									.getBean(ReplacementRenewalProcedure.class);
							// The requested delivery starts one day after the route date, e.g. a
							// route on the 10th gives the 11th, and is then moved to the next
							// delivery date that has a route stop for the employment's delivery
							// point.
							java.sql.Date requestedDate = ABSUtil.getDatePlusDays(dateRoute, 1);

							try {
								// get the delivery point of the employment first
								long dpID = pdWearer.getDeliveryPointOfEmployment(wearer.getID(),
										uip.getWearerEmployment().getSequenceNumber());
								requestedDate = contractService.getNextDeliveryDateWithRouteStop(
										requestedDate,
										uip.getWearerEmployment().getWearer().getCustomer().getID(), -1,
										2, true, dpID);
							} catch (Exception ex) {
								writeInLog(ex.getMessage(), 5);
							}

							OrderPriority orderPriority = null;

							orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER,
									true);
							// When no default work order priority is configured, a new priority of
							// the work order type is built so that its ID can still be passed on.
							if (orderPriority == null) {
								orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
							}

							// This object is passed as the progress/method object, so the
							// procedure can report back through this class while it creates the
							// work orders.
							ArrayList woList = replren.replaceSelectionsOnTrans(null,
									false,
									uip.getWearerEmployment().getWearer().getCustomer().getID(), selections,
									false, garmToReplace.getReference(), new java.sql.Date(
											dateRoute.getTime()),
									requestedDate, reasonCode,
									2, false, false,
									settingActivateReplacementFlag, "", false, null, -1, -1, false, null, false,
									4,
									orderPriority.getID(), -1, ABSUtil.getABSMaxDate(), this, -1,
									false);

							// An empty or null list means no work order was created; the
							// procedure's log file name is shown so the user can see which work
							// orders already exist.
							if (woList != null && woList.size() > 0) {

								Iterator itWO = woList.iterator();
								StringBuffer buff = new StringBuffer("\t");
								buff.append("ID Code from PDA ");
								buff.append(garmToReplace.getGarmToReplaceID());
								buff.append(" Replacement: Work order(s) created:");
								while (itWO.hasNext()) {
									WorkOrder wo = (WorkOrder) itWO.next();

									buff.append(wo.getWorkOrderNumber());
									buff.append("; ");
								}

								writeMsgInLog(buff.toString(), proxyPL);

							} else {
								msgError = "\tID Code from PDA "
										+ garmToReplace.getGarmToReplaceID()
										+ " Replacement: no work orders created, please check log file for existing work orders :";

								if (proxyPL != null) {
									proxyPL.setMessage(msgError + replren.logFileName);
								} else {
									writeInLog(msgError + replren.logFileName, 3);
								}
							}

							// The commit is reached whether or not work orders were created, so
							// each garment is committed on its own and a failure only undoes that
							// garment.
							Transaction.commit();

						} catch (ServerArchipelException | ProcessCancelledException ex1) {
							writeLogs(msgError + " : " + ex1.getMessage(), proxyPL);
							ExceptionHandlerServer.handleWithLogOnly(ex1, "Error");
							Transaction.rollback();
						}
					}

				} catch (Exception e) {
					writeLogs(msgError, proxyPL);
					ExceptionHandlerServer.handleWithLogOnly(e, "Error");
					Transaction.rollback();
				}
			} catch (Exception e) {
				writeLogs(msgError, proxyPL);
				ExceptionHandlerServer.handleWithLogOnly(e, "Error");
				Transaction.rollback();
			}
		}
		return true;
	}

	/**
	 * Same check with no stop ID, so only the customer ID is matched in the file name.
	 */
	private int checkAndDeleteIfExistsFile(String directory, String startNameFile, String custID) {
		return checkAndDeleteIfExistsFile(directory, startNameFile, custID, -1);
	}

	/*
	 * check if a file exists in directory 'After Arrival' in order to delete it
	 * returns: 0 if no file starts with startNameFile and contains the custID
	 * (and stopID when > 0), 1 if such a file exists and is deleted, -1 if such
	 * a file exists and can not be deleted
	 */
	private int checkAndDeleteIfExistsFile(String directory, String startNameFile, String custID, long stopID) {
		File dir = new File(directory + File.separator + "After Arrival");
		if (!dir.exists()) {
			return 0;
		}

		File[] files = dir.listFiles();

		for (int i = 0; i < files.length; i++) {

			String fileName = files[i].getName();
			if (!fileName.startsWith(startNameFile) || !fileName.endsWith(".xml")) {
				continue;
			}

			// The customer ID must appear between an underscore and a dot, e.g. "_42." for
			// "InventoryTransaction_42.xml"; with stop ID 7 the match is "_42_7.".
			String str = "_" + custID + ".";
			if (stopID > 0) {
				str = "_" + custID + "_" + stopID + ".";
			}
			// Only the first matching file is handled; the method returns right after trying to
			// delete it.
			if (fileName.indexOf(str) > 0) {
				if (!files[i].delete()) {
					return -1;
				}
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Imports the inventory transactions of every customer in the list. Returns true for a null
	 * list and false on any exception, which is logged rather than thrown.
	 */
	public boolean importInvTrans(ProxyCallbackProgressListener proxyPL, ArrayList invTransPerCust,
			java.sql.Date dateRoute, String directory) throws Exception {

		try {
			if (invTransPerCust == null) {
				return true;
			}

			Iterator itInvTrans = invTransPerCust.iterator();
			InvTransPerCustXML invTransPerCustXML = null;

			if (proxyPL != null) {
				proxyPL.setNoOfSubunitsBar(invTransPerCust.size());
			}

			while (itInvTrans.hasNext()) {
				invTransPerCustXML = (InvTransPerCustXML) itInvTrans.next();

				Customer cust = pdCustomer.getCustomerMinimalInfo(invTransPerCustXML.getCustID());

				// When no route date is given, it is taken from the first customer's route and
				// kept for all later customers.
				if (dateRoute == null) {
					dateRoute = getDrivingDate(invTransPerCustXML.getRouteID());
				}

				getDateForUpdate(invTransPerCustXML.getRouteID(), cust.getID());

				// Without a progress listener the import runs under syncObj, so calls on this
				// instance that have no listener do not run at the same time.
				if (proxyPL == null) {
					synchronized (syncObj) {
						importInvTransPerCust(null, invTransPerCustXML.getRouteID(), invTransPerCust,
								dateRoute, cust);
					}
				} else {
					importInvTransPerCust(proxyPL, invTransPerCustXML.getRouteID(), invTransPerCust,
							dateRoute, cust);
				}

				if (proxyPL != null) {
					proxyPL.incrementSubUnitsBar();
				}

				// An empty directory turns off the file check; a file that exists but cannot be
				// deleted stops the whole import through the catch below.
				if (!directory.equals("") && !invTransPerCustXML.isImported()) {
					File file = new File(directory + File.separator + "After Arrival",
							"InventoryTransaction_" + cust.getID() + ".xml");
					int statusDelete = checkIfCanDelete(directory, "InventoryTransaction", cust.getID(),
							file);
					if (statusDelete == -1) {
						throw new Exception("Cannot delete " + file.getName() + file.getPath());
					}
				}
				// customer transactions are imported, customer is skipped next time
				invTransPerCustXML.setIsImported(true);
			}
			return true;
		} catch (Exception ex) {
			writeLogs(ex.getMessage(), proxyPL);
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
			return false;
		}
	}

	/**
	 * @param proxyPL
	 *            the progress listener, may be null
	 * @param route_id
	 *            the active route
	 * @param invTransPerCust
	 *            the arrived inventory transactions per customer
	 * @param dateRoute
	 *            the route date
	 * @param cust
	 *            the active customer
	 * @return true if ok, false if an error occurred when importing
	 * @throws Exception
	 */
	private boolean importInvTransPerCust(ProxyCallbackProgressListener proxyPL, long route_id,
			ArrayList invTransPerCust, java.sql.Date dateRoute, Customer cust) throws Exception {

		// Sets the business unit and plant of the customer before anything is created for it.
		setBU_Plant(proxyPL, cust.getDefaultBU());

		boolean importedCust = false;

		Iterator itInvTrans = invTransPerCust.iterator();
		InvTransPerCustXML invTransPerCustXML = null;

		// find the customer for invTrans to be imported
		// if the customer invTrans are already imported exit by true
		while (itInvTrans.hasNext() && !importedCust) {
			invTransPerCustXML = (InvTransPerCustXML) itInvTrans.next();
			if (invTransPerCustXML.getCustID() != cust.getID()) {
				continue;
			}
			if (invTransPerCustXML.isImported()) {
				return true; // already imported
			} else {
				// found non imported
				importedCust = true;
				break;
			}
		}

		if (!importedCust) {
			if (proxyPL != null) {
				proxyPL.setMessage("\tInventory Transactions for customer " + cust.getNumber() + " "
						+ cust.getName() + " not found!");
			}
			writeInLog("\tInventory Transactions for customer " + cust.getNumber() + " " + cust.getName()
					+ " not found!", 3);
			return true;
		}

		// A missing route date is checked only after the customer is found, so a customer not in
		// the list still returns true.
		if (dateRoute == null) {
			writeInLog("\tInventory Transactions for customer " + cust.getNumber()
					+ " has no route date found , process skiped !", 3);
			return false;
		}

		if (proxyPL != null) {
			proxyPL.setMessage(
					"\tImport Inventory Transactions for customer " + cust.getNumber() + " " + cust.getName());
		}
		if (debugLevel > 1) {
			writeMsgInLog(
					"\tImport Inventory Transactions for customer " + cust.getNumber() + " " + cust.getName());
		}
		ArrayList allInvTrans = invTransPerCustXML.getInvTrans();

		if (proxyPL != null) {
			proxyPL.setNoOfSubunitsBar(allInvTrans.size());
		}

		// parse inv transactions...
		itInvTrans = allInvTrans.iterator();
		// Transaction codes: 1 add wearer, 2 quit wearer, 3 add product, 4 quit product, 5
		// exchange product, 6 decrease quantity, 7 increase quantity. Each transaction is
		// committed on its own. An exception in codes 4, 5 or 7 returns false and ends the import
		// for this customer; in the other codes it is logged and the next transaction is tried.
		while (itInvTrans.hasNext()) {

			InvTransXML invTrans = (InvTransXML) itInvTrans.next();

			// 'Add Wearer'
			if (invTrans.getCode() == 1) {

				try {

					// With the route check-in screen setting, transactions are only recorded as
					// route transactions and are not applied to wearers and inventory here.
					if (!useRouteCheckInScreen) {

						if (debugLevel > 1) {
							writeMsgInLog(
									"\t\tTransaction : Add Wearer  " + invTrans.getWearerNr() + " "
											+ invTrans.getFullName(), proxyPL);
						}
						String msgError = "Error when add inventory transaction for customer "
								+ cust.getName();

						// check valid invTrans before import
						if (!checkValidInvTrans(proxyPL, invTrans, cust, allInvTrans)) {
							continue;
						}

						Locker locker = null;

						// A lock name alone gives a new locker; a lock ID above 0 replaces it with
						// the existing locker.
						if (invTrans.getLock() != null && !invTrans.getLock().equals("")) {
							locker = new Locker();
						}

						if (invTrans.getLockID() > 0) {
							locker = new Locker(invTrans.getLockID());
						}

						// create a locker
						if (!createLocker(proxyPL, invTrans, cust, locker)) {
							Transaction.rollback();
							continue;
						}

						// create a wearer employment
						WearerEmployment we = createWearer(proxyPL, invTrans, cust, locker);

						if (we == null) {
							// error
							Transaction.rollback();
							continue;
						}

						// commit changes
						Transaction.commit();

						// create the inventory for the new wearer
						if (!createWearerInv(proxyPL, invTrans, cust, we, dateRoute)) {
							Transaction.rollback();
							continue;
						}

					} else {
						// add route inv transactions
						if (createRouteTransactionsForAddWearerTrans(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							Transaction.commit();
						} else {
							Transaction.rollback();
						}
					}
				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
					Transaction.rollback();
					continue;
				}
			}

			// 'Quit Wearer'
			if (invTrans.getCode() == 2) {

				try {

					if (!useRouteCheckInScreen) {
						if (!quitWearer(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionsForQuitWearer(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}
				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
				}
			}

			// 'Add Product'
			if (invTrans.getCode() == 3) {

				try {

					if (!useRouteCheckInScreen) {
						if (!addProduct(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionForAddProduct(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}
				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
				}
			}

			// 'Quit Product'
			if (invTrans.getCode() == 4) {

				try {
					if (!useRouteCheckInScreen) {
						if (!quitProduct(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionForQuitProduct(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}
				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
					return false;
				}
			}
			// 'Exchange Product'
			if (invTrans.getCode() == 5) {

				try {
					if (!useRouteCheckInScreen) {
						if (!exchangeProduct(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionForExchangeProduct(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}

				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
					return false;
				}
			}

			// 'Decrease Quantity'
			if (invTrans.getCode() == 6) {

				try {
					if (!useRouteCheckInScreen) {
						if (!decreaseQtyProduct(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionForDecreaseQtyProduct(proxyPL, route_id, invTrans, cust,
								dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}
				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
				}
			}

			// 'Increase Quantity'
			if (invTrans.getCode() == 7) {

				try {

					if (!useRouteCheckInScreen) {
						if (!increaseQtyProduct(proxyPL, invTrans, cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					} else {
						if (!createRouteTransactionForIncreaseQtyProduct(proxyPL, route_id, invTrans,
								cust, dateRoute)) {
							Transaction.rollback();
							continue;
						}
						Transaction.commit();
					}
				} catch (Exception ex) {
					writeLogs(ex.getMessage(), proxyPL, ex);
					return false;
				}
			}

			if (proxyPL != null) {
				proxyPL.incrementSubUnitsBar();
			}
		}
		return true;
	}
}
