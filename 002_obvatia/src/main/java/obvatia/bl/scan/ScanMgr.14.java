package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueHistory;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDRepairTypesPerBU;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDTreatmentScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JOptionPane;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private transient IPDRaggedItem pdRaggedItem;
	private transient IPDWearerEmployment pdWearerEmployment;
	private transient IPDWearerInventory pdWearerInventory;
	private transient IPDWearer pdWearer;
	private transient IPDCustomer pdCustomer;
	private transient IPDScan pdScan;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDResidualValueHistory pdResidualValueHistory;
	private transient IPDRepairTypesPerBU pdRepairTypesPerBU;
	private transient IPDProduct pdProduct;
	private transient IPDWorkOrder pdWorkOrder;
	private transient IPDStockRoomLocation pdStockRoomLocation;
	private transient IPDTreatmentScan pdTreatmentScan;

	@AbsTransactional(doCommit = true)
	public void putRagItemBackOnStock(RaggedItem raggedItem, QualityGrade qd, ReasonCode rc, StockRoomLocation srl)
			throws ServerArchipelException {
		Timestamp todayTimestamp = new Timestamp(System.currentTimeMillis()); // Day of
																				// today
		Date todayDate = new Date(System.currentTimeMillis());

		// data to finish unique item
		UniqueItemPool uniqueItem = new UniqueItemPool(raggedItem.getID());
		Status statusInStock = new Status(
				AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale())); // in-stock
		Status prevStatus = new Status(
				AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale()));
		Stay stayInStock = new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())); // In-stock
		boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");
		int cogRuleReissuedRaggedItem = 0;

		try {
			// A missing setting is only logged and leaves the rule at 0, so the carry-over branch
			// below is taken.
			cogRuleReissuedRaggedItem = AppServer.getIntSettingValue("COGRULEREISSUEDRAGGEDITEM");
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly("System setting COGRULEREISSUEDRAGGEDITEM not found !");
		}
		uniqueItem.setPrimaryID(raggedItem.getPrimaryID()); // Primary ID
		uniqueItem.setBusinessUnit(getSession().getCurrentBusinessUnit()); // Current BU
		uniqueItem.setIdCodeSequenceNumber(1); // sequence number is 1 by
												// default
		uniqueItem.setStatusChangeDate(todayTimestamp); // Status change date
		uniqueItem.setStayChangeDate(todayTimestamp); // Stay change
														// date
		uniqueItem.setLastInScanDate(null); // Last in-scan date
		uniqueItem.setLastOutScanDate(null); // Last out-scan
														// date
		uniqueItem.setLastScanDate(todayTimestamp); // Last scan date
		uniqueItem.setItemInfoUpdateDate(todayDate); // Item info
														// update date
		uniqueItem.setWashesTotal(raggedItem.getWashesTotal());
		uniqueItem.setRepairsTotal(raggedItem.getRepairsTotal());
		uniqueItem.setRewashTotal(raggedItem.getRewashTotal());
		uniqueItem.setCustomerOwned(raggedItem.isCustomerOwned());

		// to assign to correct bu
		if (srl != null) {
			long buSRL = pdStockRoomLocation.getBUFromStockRoomLocation(srl.getID());
			if (buSRL > 0)
				uniqueItem.setBusinessUnit(new BusinessUnit(buSRL));
		}

		// in-stock
		uniqueItem.setStatus(statusInStock); // Status
		uniqueItem.setPrevStatus(prevStatus); // Previous Status
		uniqueItem.setPrevStay(stayInStock); // Previous Stay
		uniqueItem.setStay(stayInStock);
		uniqueItem.setProduct(new Product(raggedItem.getProductLink().getID())); // Set
																					// product
		uniqueItem.setSizeDefinition(new SizeDefinition(raggedItem.getSizeDefinitionLink().getID())); // Set
																										// sizedefinition
		uniqueItem.setRelatedCustomer(raggedItem.getRelatedCustomer()); // Related
																		// customer

		uniqueItem.setFinishingMethod(null); // Finishing Method
		uniqueItem.setPoolItem(0);

		uniqueItem.setDistributionPoint(null);

		// The current distribution point wins over the last one, so the new item keeps a delivery
		// trail even after the link was cleared on the rag.
		if (raggedItem.getDistributionPointLink() != null || raggedItem.getLastDistributionPointLink() != null) {
			uniqueItem.setLastDistributionPointLink(
					new DistributionPointLink(raggedItem.getDistributionPointLink() != null
							? raggedItem.getDistributionPointLink().getID()
							: raggedItem.getLastDistributionPointLink().getID()));
		}

		uniqueItem.setPlannedDeliveryDate(null);
		uniqueItem.setDeliveryFromStock(false);
		uniqueItem.setStartRentFrom(0);
		uniqueItem.setUnrelatedLoan(null);

		// Only items with pool flag 2 get a customer lookup and a recomputed replacement price.
		// All other items copy the percentage and amount straight from the ragged item, and their
		// replacement price is never set here.
		if (raggedItem.getPoolItem() == 2) {
			WearerEmployment we = null;
			long distributionPoint_id = -1;
			long customer_id = -1;

			if (raggedItem.getWearerEmploymentLink() != null)
				we = new WearerEmployment(raggedItem.getWearerEmploymentLink().getID());
			else if (raggedItem.getLastWearerEmploymentLink() != null)
				we = new WearerEmployment(raggedItem.getLastWearerEmploymentLink().getID());

			if (raggedItem.getDistributionPointLink() != null) {
				distributionPoint_id = raggedItem.getDistributionPointLink().getID();
			} else if (raggedItem.getLastDistributionPointLink() != null) {
				distributionPoint_id = raggedItem.getLastDistributionPointLink().getID();
			}

			try {
				if (we == null) {
					throw new NoDataFoundException(getResourceBundle().getString("msgWearerEmploymentNull"), "");
				}

				pdWearerEmployment.loadInfo(we);
				pdWearer.loadInfo(we.getWearer());

				if (we.getWearer() == null || we.getWearer().getCustomer() == null
						|| we.getWearer().getCustomer().getID() <= 0) {
					throw new NoDataFoundException(getResourceBundle().getString("msgWearerOrCustomerNull"), "");
				} else
					customer_id = we.getWearer().getCustomer().getID();
			} catch (NoDataFoundException e) {
				try {
					if (distributionPoint_id > 0) {
						Customer cust = (Customer) pdCustomer.getCustomerForDistributionPoint(distributionPoint_id);
						if (cust == null || cust.getID() <= 0) {
							throw new NoDataFoundException(
									getResourceBundle().getString("msgCustomerOnDistributionPointNull"), "");
						} else
							customer_id = cust.getID();
					}
				} catch (NoDataFoundException ex) {
					// Runs inside a server transaction but opens a Swing dialog. It only warns
					// that the replacement price will be zero, and the move to stock still goes
					// ahead.
					JOptionPane.showMessageDialog(null,
							getResourceBundle().getString("msgNoLastCustomerZeroReplacementPrice"),
							getResourceBundle().getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				}
			}

			double replacementPrice = 0.0;
			if (customer_id > 0) {
				replacementPrice = getScanProcedures().determineReplacementPriceForRaggedItem(raggedItem);
			}

			ResidualValueHistory rvh = null;
			if (hasResidualValueHistory) {
				SelectionCriteria sc = new SelectionCriteria();

				// Looks up history rows by uniqueItem.getID(), which at this point is still the
				// ragged item's ID passed to the constructor, because the new ID is only returned
				// by create further down. If several rows match, the first one returned is used.
				sc.addCondition("UNIQUEITEM_LINK_ID", 1, Long.valueOf(uniqueItem.getID()), 9);
				ArrayList<ResidualValueHistory> list = pdResidualValueHistory.getCollection(sc);
				if (list != null && list.size() > 0)
					rvh = list.get(0);
			}

			// With the setting at 0, or missing and left at 0, the charged flag on the ragged item
			// is ignored and values are always carried over. Any other value resets them to zero
			// once the residual value was charged.
			if (cogRuleReissuedRaggedItem == 0) {
				if (!hasResidualValueHistory) {
					uniqueItem.setResidualValue((long) raggedItem.getResidualValuePercentage());
					uniqueItem.setResidualValueAmount(raggedItem.getResidualValue());
					uniqueItem.setReplacementPrice(replacementPrice);
				} else {
					if (rvh != null) {
						uniqueItem.setResidualValue((long) rvh.getResidualValuePercentage());
						uniqueItem.setReplacementPrice(rvh.getReplacementPrice());
						// Derived amount, e.g. 40 percent of a replacement price of 50.00 gives
						// 20.00. The percentage is read as a whole number from 0 to 100.
						uniqueItem
								.setResidualValueAmount((rvh.getResidualValuePercentage() * rvh.getReplacementPrice()) / 100);
					} else {
						uniqueItem.setResidualValue((long) raggedItem.getResidualValuePercentage());
						uniqueItem.setResidualValueAmount(raggedItem.getResidualValue());
						uniqueItem.setReplacementPrice(replacementPrice);
					}
				}
			} else {
				if (raggedItem.getResValueCharged() == 0) {
					if (!hasResidualValueHistory) {
						uniqueItem.setResidualValue((long) raggedItem.getResidualValuePercentage());
						uniqueItem.setResidualValueAmount(raggedItem.getResidualValue());
						uniqueItem.setReplacementPrice(replacementPrice);
					} else {
						if (rvh != null) {
							uniqueItem.setResidualValue((long) rvh.getResidualValuePercentage());
							uniqueItem.setReplacementPrice(rvh.getReplacementPrice());
							uniqueItem.setResidualValueAmount(
									(rvh.getResidualValuePercentage() * rvh.getReplacementPrice()) / 100);
						} else {
							uniqueItem.setResidualValue((long) raggedItem.getResidualValuePercentage());
							uniqueItem.setResidualValueAmount(raggedItem.getResidualValue());
							uniqueItem.setReplacementPrice(replacementPrice);
						}
					}
				} else {// Residual value history was charged for ragged item ->
						// reset it for new UniqueItem
					uniqueItem.setResidualValue(0);
					uniqueItem.setReplacementPrice(0);
					uniqueItem.setResidualValueAmount(0);
				}
			}
		} else {
			// value from ragged item
			uniqueItem.setResidualValue((long) raggedItem.getResidualValuePercentage());
			uniqueItem.setResidualValueAmount(raggedItem.getResidualValue());
		}

		if (raggedItem.getReplacementWorkOrderID() != null && raggedItem.getReplacementWorkOrderID() > 0)
			uniqueItem.setReplacementWorkOrder(new WorkOrder(raggedItem.getReplacementWorkOrderID().longValue()));

		if (raggedItem.getWearerEmployment() != null || raggedItem.getLastWearerEmploymentLink() != null)
			uniqueItem.setLastWearerEmploymentLink(new WearerEmploymentLink(
					raggedItem.getWearerEmployment() != null ? raggedItem.getWearerEmployment().getID()
							: raggedItem.getLastWearerEmploymentLink().getID()));

		// INFORMATION FROM RAGGEDITEM
		UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(raggedItem.getID());
		uniqueItemFixedInfo.setPurchaseDate(raggedItem.getPurchaseDate());
		uniqueItemFixedInfo.setLastOnStockDate(todayDate);
		uniqueItemFixedInfo.setFirstIssueDate(raggedItem.getFirstIssueDate());
		uniqueItemFixedInfo.setLastIssueDate(raggedItem.getLastIssueDate());
		uniqueItemFixedInfo.setNumberOfIssues(raggedItem.getNumberOfIssues());
		uniqueItemFixedInfo.setEndDateFullRent(ABSUtil.getABSMaxDate());
		uniqueItemFixedInfo.setDaysInCircPrevIssue(raggedItem.getDaysInCircPrevIssue());
		uniqueItemFixedInfo.setDaysInStockPrevious(raggedItem.getDaysInStock());
		uniqueItemFixedInfo.setPurchasePrice(raggedItem.getPurchasePrice());
		uniqueItemFixedInfo.setQualityGrade(new QualityGrade(qd.getID()));

		Supplier sup = raggedItem.getSupplier();// Supplier
		uniqueItemFixedInfo.setSupplier(sup);
		// Assumes the ragged item always has a supplier with a currency. A null here fails before
		// anything is written.
		uniqueItemFixedInfo.setCurrency(new Currency(sup.getCurrency().getID())); // currency
		uniqueItemFixedInfo.setReasonCode(rc);
		uniqueItemFixedInfo.setTemporaryID(false);
		uniqueItemFixedInfo.setStockRoomLocation(srl);

		uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);
		uniqueItemFixedInfo.setPurchaseOrderLine(raggedItem.getPurchaseOrderLine());
		uniqueItemFixedInfo.setSupplierDelNoteNumber(raggedItem.getSupplierDelNoteNumber());
		uniqueItemFixedInfo.setIssuedByWorkOrder(raggedItem.getIssuedByWorkOrder());
		uniqueItemFixedInfo.setHistReplacementPriceFirstUse(raggedItem.getHistReplacementPriceFirstUse());
		uniqueItemFixedInfo.setHistReplacementPriceLastUse(raggedItem.getHistReplacementPriceLastUse());

		// Modifications keep their slot order, 1 to 3. Empty slots are skipped without closing the
		// gap, so a lone modification 3 keeps sequence number 3.
		ArrayList uiModifications = new ArrayList();
		UniqueItemModification uim = null;
		if (raggedItem.getModification1() != null) {
			uim = new UniqueItemModification(raggedItem.getModification1().getID());
			uim.setSequenceNumber((short) 1);
			uiModifications.add(uim);
		}
		if (raggedItem.getModification2() != null) {
			uim = new UniqueItemModification(raggedItem.getModification2().getID());
			uim.setSequenceNumber((short) 2);
			uiModifications.add(uim);
		}
		if (raggedItem.getModification3() != null) {
			uim = new UniqueItemModification(raggedItem.getModification3().getID());
			uim.setSequenceNumber((short) 3);
			uiModifications.add(uim);
		}
		uniqueItem.setAllUniqueItemModifications(uiModifications);
		uniqueItem.setReissue(true);
		// The new unique item must exist before the secondary ID, the rag link update, the content
		// transfer and the scan, because they all use the returned ID. The ragged item is removed
		// only after its content has been moved.
		long id = pdUniqueItem.create(uniqueItem);
		scanService.updateCleanroomBatchContentForRaggedItem(id, raggedItem);

		// Any failure from here on is passed to the handler instead of being rethrown. The unique
		// item already created and the residual value undo below still run.
		try {
			/* Set secondary id as original first */
			if (raggedItem.getSecondaryID() != null) {
				pdUniqueItem.addSecondaryID(id, raggedItem.getSecondaryID(), raggedItem.getPrimaryID(),
						raggedItem.getBusinessUnit().getID());
			}
			pdUniqueItem.updateUniqueItemLinkOnRag(id);
			scanService.transferUniqueORPackRagContentToUniqueContent(raggedItem.getID(), id);
			pdRaggedItem.remove(raggedItem.getID());

			/* Create Scan object */
			long transactionTypeID = 13L;

			Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
			scan.setReasonCode(rc);
			scan.setQualityGrade(qd);
			pdScan.create(scan);

			int value = ServerMgr.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(),
					"MAG");

			// Passive stock quantities are only updated when the plant does not have the MAG
			// module, that is when hasModule returns 0, and only for products that record passive
			// stock.
			if (value == 0) {
				pdProduct.loadInfo(uniqueItem.getProduct());
				if (uniqueItem.getProduct().isRecordPassiveStock()) {
					pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
					getScanProcedures().updateStockQuantityForReturnToStock(uniqueItem, transactionTypeID);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		// The product list per customer is looked up only when a customer is set. Otherwise null
		// goes to the undo call, with -1 standing for no finishing method.
		ProductListPerCustomer plpc = null;
		if (uniqueItem.getCustomer() != null) {
			// find product list per customer for res value history action
			plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(new Date(System.currentTimeMillis()),
					uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(),
					uniqueItem.getSizeDefinition().getID(),
					uniqueItem.getFinishingMethod() == null ? -1L : uniqueItem.getFinishingMethod().getID());
		}
		// Resets the ID from the newly created one back to the ragged item's ID before undoing the
		// rag history, so the undo works on the rows filed under the ragged item.
		uniqueItem.setID(raggedItem.getID());
		scanService.undoRagResidualValueHistory(uniqueItem, plpc, null, 7, 0.0, 0.0, raggedItem.getResValueCharged());

	}

	@AbsTransactional(doCommit = true)
	public int outLineFromOutscanSortBatch(String idCode) throws ServerArchipelException {
		int ret = 0;
		try {
			ScanProcedures scanProcedures = getScanProcedures();
			// Undoes the sort batch first and then replays the item as an out-line scan (type 5).
			// The item is added to the procedures' working set only for the length of that scan.
			// Errors are passed to the handler, so the count from the undo is returned even when
			// the rescan fails.
			ret = scanProcedures.undoOutscanSortBatch(idCode,
					scanService.hasModuleNoDeliveryReasons() ? 4 : 0);
			UniqueItem ui = scanProcedures.getUniqueItemForOutLineScan(getSession().getCurrentBusinessUnit().getID(),
					idCode);

			scanProcedures.addUI(ui);
			scanProcedures.processScan(ui.getID(), null, 5, true, null,
					new Date(Calendar.getInstance().getTime().getTime()), -1L, -1L, -1L, -1L, null, -1L, null, -1L,
					null, null, 0.0, -1L, -1L, -1L);
			scanProcedures.removeUI(ui.getID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		return ret;
	}

	public long getNoOfScansPerCleanroomBatch(long businessUnitID, String workstationCode, String cleanroomBatchNumber)
			throws ServerArchipelException {
		return pdScan.getNoOfScansPerCleanroomBatch(businessUnitID, workstationCode, cleanroomBatchNumber);
	}

	public long getNoOfItemsForReplacementFlag(long wiID) throws ServerArchipelException {
		// Total is unique non-pool items plus non-unique items carrying the replacement flag for
		// this wearer inventory.
		return pdScan.getNoOfUniqueItemNonPoolForReplacementFlag(wiID, true, null, true)
				+ pdScan.getNoOfNonUniqueItemForReplacementFlag(wiID);
	}

	public long getNoOfUniqueItemNonPool_ChargedForLoss(long wiID) throws ServerArchipelException {
		return pdScan.getNoOfUniqueItemNonPool_ChargedForLoss(wiID);
	}

	public PersistentObject getUniqueItemForLossCharge(long wiID) throws ServerArchipelException {
		return pdUniqueItemFixedInfo.getUniqueItemForLossCharge(wiID);
	}

	public String existsCustomerOwnedOrLeaseItemsInCirculation(long wearerInventoryID) throws ServerArchipelException {
		return pdUniqueItem.existsCustomerOwnedOrLeaseItemsInCirculation(wearerInventoryID);
	}

	public boolean checkRelatedCustomerForMoveUniqueItems(ArrayList uniqueItemsIDs, long destinationCustomerID)
			throws ServerArchipelException {
		return pdUniqueItem.checkRelatedCustomerForMoveUniqueItems(uniqueItemsIDs, destinationCustomerID);
	}

	public ArrayList getAllWorkOrdersForMoveUniqueItems(long sourceWearerInventoryID, long destEmploymentID,
			long destFinMethodID) throws ServerArchipelException {
		WearerInventory sourceWearerInventory = new WearerInventory(sourceWearerInventoryID);
		// The source inventory must be loaded first, because its product and size filter the work
		// orders that can take the moved items.
		pdWearerInventory.loadInfo(sourceWearerInventory);

		return pdWorkOrder.getAllWorkOrdersForMoveUniqueItems(destEmploymentID, sourceWearerInventory.getProduct().getID(),
				sourceWearerInventory.getSizeDefinition().getID(), destFinMethodID);
	}	

	@AbsTransactional(doCommit = true)
	public boolean moveUniqueItems(CallbackObject pl, ArrayList uniqueItems, long sourceWearerInventoryID,
			long destCustomerID, long destEmploymentID, long destFinMethodID, long destWearerInventoryID,
			boolean increaseDestMaxInventory, boolean decreaseSourceMaxInventory, boolean makeSourceInventoryInactive,
			boolean makeCustomerOwned, long reasonCodeID, long flagID, ArrayList pendingWorkorders)
			throws ServerArchipelException {

		return scanService.moveUniqueItems(pl, uniqueItems, sourceWearerInventoryID, destCustomerID, destEmploymentID,
				destFinMethodID, destWearerInventoryID, increaseDestMaxInventory, decreaseSourceMaxInventory,
				makeSourceInventoryInactive, makeCustomerOwned, reasonCodeID, flagID, pendingWorkorders);
	}

	public ArrayList getAllTreatmentScansForMaintainTreatmentScan(SelectionCriteria sc, int maxNoOfRecords)
			throws ServerArchipelException {
		return pdTreatmentScan.getCollectionForMaintainTreatmentScan(sc, maxNoOfRecords);
	}

	public PersistentObject getTreatmentScanDeatils(long id) throws ServerArchipelException {
		TreatmentScan ts = new TreatmentScan(id);
		pdTreatmentScan.load(ts);

		// Loads the linked scan as well, so the returned treatment scan comes back with its scan
		// details.
		pdScan.loadInfoForTreatmentScan(ts.getScan());
		return ts;
	}

	public ArrayList getAllRepairTypesPerBU(long businessUnitID) throws ServerArchipelException {
		return pdRepairTypesPerBU.loadAll(businessUnitID);
	}

	@AbsTransactional(doCommit = true)
	public void updateRepairTypesPerBU(long businessUnitID, ArrayList allRepairTypesPerBU)
			throws ServerArchipelException {
		// Stores the whole list for the business unit in one call, in its own committed
		// transaction.
		pdRepairTypesPerBU.storeAll(businessUnitID, allRepairTypesPerBU);
	}
}
