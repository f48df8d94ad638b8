package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueHistory;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service // it's a component and it is to be registered with Spring
public class ScanService extends GenericService {

	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDResidualValueHistory pdResidualValueHistory;
	private IPDProduct pdProduct; 
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDResidualValueScheme pdResidualValueScheme;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDFinishingMethod pdFinishingMethod;
	private IPDMultiReadScanBatch pdMultiReadScanBatch;

	public int undoOutscanSortBatch(String idCode) throws ServerArchipelException {
		// An outScanNoDelivery of 0 is passed when the caller does not give one.
		return getScanProcedures().undoOutscanSortBatch(idCode, 0);
	}	

	public int undoOutscanSortBatch(String idCode, int outScanNoDelivery) throws ServerArchipelException {
		return getScanProcedures().undoOutscanSortBatch(idCode, outScanNoDelivery);
	}

	public void undoRagResidualValueHistory(UniqueItem uniqueItem, ProductListPerCustomer plpc, OutOfCirculationHistory history, int residualValueHistoryTransactionType, double enteredPercentage, double calculatedPercentage) throws ServerArchipelException {
		// This overload charges the residual value by passing resValueCharge as 1.
		undoRagResidualValueHistory(uniqueItem, plpc, history, residualValueHistoryTransactionType, enteredPercentage, calculatedPercentage, 1);
	}

	public void undoRagResidualValueHistory(UniqueItem uniqueItem, ProductListPerCustomer plpc, OutOfCirculationHistory history, int residualValueHistoryTransactionType, double enteredPercentage, double calculatedPercentage, int resValueCharge) throws ServerArchipelException {
		// Without a product list entry nothing is written. A null plpc is a silent no-op, not an
		// error.
		if (plpc == null) {
			return;
		}

		boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY"); 

		// This stays 0 when the setting is missing. Rule 0 means a copied type 7 record always
		// gets its amount recomputed, whatever resValueCharge says.
		int cogRuleReissuedRaggedItem = 0;
		try {
			cogRuleReissuedRaggedItem = AppServer.getIntSettingValue("COGRULEREISSUEDRAGGEDITEM");
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly("System setting COGRULEREISSUEDRAGGEDITEM not found !");
		}

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		Date currentDate = new Date(System.currentTimeMillis());

		if (hasResidualValueHistory) {
			double replacementPrice = contractService.calculateActualReplacementPrice(plpc, uniqueItem.getUniqueItemFixedInfo());
			
			ResidualValueHistory rvh = null;
			
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("UNIQUEITEM_LINK_ID", 1, uniqueItem.getID(), 9);
			ArrayList<ResidualValueHistory> list = pdResidualValueHistory.getCollection(sc);
			
			// transaction type 7: copy the existing history record as a new one
			if (list != null && list.size() > 0 && residualValueHistoryTransactionType == 7) {
				rvh = list.get(0);
				// Resetting the ID makes the copy go through as a new row instead of overwriting
				// the row it was loaded from.
				rvh.setID(0);
				rvh.setCalculationDate(timestamp);
				rvh.setTransactionType(7);
				rvh.setYear(ABSUtil.getYearNumberOfWeek(currentDate));
				rvh.setWeek(ABSUtil.getWeekNumber(currentDate));
				if (cogRuleReissuedRaggedItem == 0) {
					// The amount is derived from the stored percentage and price. For example, 40
					// % of a replacement price of 25.00 gives 10.00.
					rvh.setResidualValueAmount(rvh.getResidualValuePercentage() * rvh.getReplacementPrice() / 100.0);
				} else {
					// With a non-zero COG rule, only resValueCharge 0 keeps a charge. Any other
					// value zeroes both the amount and the percentage.
					if (resValueCharge == 0) {
						rvh.setResidualValueAmount(rvh.getResidualValuePercentage() * rvh.getReplacementPrice() / 100.0);
					} else {
						rvh.setResidualValueAmount(0);
						rvh.setResidualValuePercentage(0);
					}
				}
			} else {
				rvh = new ResidualValueHistory();
				rvh.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));

				if (uniqueItem.getCustomer() != null) {
					rvh.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
				}

				if (uniqueItem.getDepartment() != null) {
					rvh.setDepartmentLink(new DepartmentLink(uniqueItem.getDepartment().getID()));
				}

				rvh.setDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPointID()));

				if (uniqueItem instanceof UniqueItemNonPool) {
					WearerEmployment we = ((UniqueItemNonPool)uniqueItem).getWearerEmployment();
					if (we != null) {
						rvh.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
					}
				}

				if (uniqueItem.getProduct() != null) {
					rvh.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
				}

				if (uniqueItem.getSizeDefinition() != null) {
					rvh.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
				}

				rvh.setFinishingMethod(uniqueItem.getFinishingMethod());

				long now = System.currentTimeMillis();
				rvh.setCalculationDate(new Timestamp(now));
				rvh.setYear(ABSUtil.getYearNumberOfWeek(new Date(now)));
				rvh.setWeek(ABSUtil.getWeekNumber(new Date(now)));

				ResidualValueScheme rvs = plpc.getResidualValueScheme();
				ArrayList residualValue = null;
				if (rvs != null) {
					rvh.setResidualValueScheme(rvs);
					pdResidualValueScheme.load(rvs);
					rvh.setResidualValueSchemeCode(rvs.getCode());
					rvh.setBaseCalculationWeeks(rvs.getCalculationWeeks());
					rvh.setReplacementPriceType((byte)rvs.getReplacementPriceType());

					int age = 0;
					// Age in weeks counts the days in circulation before the last issue plus the
					// days since the last issue, rounded up. For example, 10 + 12 = 22 days gives
					// 22 / 7 = 3.14, which becomes 4.
					int ageInWeeks = (int)Math.ceil((uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSUtil.getDaysBetween(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate(), new java.sql.Date(System.currentTimeMillis()))) / 7.0);

					// calculation basis 1 uses the age in weeks, otherwise the number of washes
					if (rvs.getCalculationBasis() == 1) {
						age = ageInWeeks;
					} else {
						age = uniqueItem.getWashesTotal();
					}
					// Basis 3 values are only computed outside type 7. For type 7, residualValue
					// stays null and the entered percentage is used further down.
					if (residualValueHistoryTransactionType != 7) {
						if (rvs.getCalculationBasis() == 3) {
							residualValue = getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, uniqueItem, replacementPrice, null, true, true); 
						}
					}

					rvh.setCalculationBasis(rvs.getCalculationBasis());

					ResValSchemeDefinition def = rvs.getProperDefinition(age);

					if (def != null) {
						rvh.setResValSchemeDefinition(def);
						rvh.setDefinitionType((byte)def.getDefinitionType());
						rvh.setStartRange(def.getRangeStart());
						rvh.setEndRange(def.getRangeEnd());
						rvh.setStartPercentage(def.getStartPercentage());
						rvh.setEndPercentage(def.getEndPercentage());
						rvh.setFixedPercentage(def.getFixedPercentage());
					}
					rvh.setReplacementPrice(replacementPrice);
					uniqueItem.setReplacementPrice(replacementPrice);
				}

				// Transaction type, amount and passive stock flag are set only for items without
				// lease weeks. Leased items keep the defaults of a new record for these.
				if (uniqueItem.getLeaseWeeks() == null) {
					if (residualValueHistoryTransactionType == 7) {
						rvh.setTransactionType(7);
					} else {
						rvh.setTransactionType(2);
					}
					// When resetting on reissue, the item's own amount is cleared here. The
					// record's amount is cleared again further down.
					if (plpc.getResetRvUponReissue() == 1) {
						uniqueItem.setResidualValueAmount(0);
					} else {
						// Index 0 of the basis 3 result is the amount and index 1 is the
						// percentage. Both are read only when that calculation ran.
						if (rvs != null && rvs.getCalculationBasis() == 3 && residualValue != null) {
							rvh.setResidualValueAmount((Double)residualValue.get(0));
						} else {
							// For example, a calculated percentage of 30 on a price of 50.00 gives
							// 15.00.
							rvh.setResidualValueAmount(calculatedPercentage * replacementPrice / 100.0);
						}
					}
					rvh.setOnPassiveStock((byte)1);
				}

				if (rvs != null && rvs.getCalculationBasis() == 3 && residualValue != null) {
					rvh.setResidualValuePercentage((Double)residualValue.get(1));
				} else {
					rvh.setResidualValuePercentage(enteredPercentage);
				}

				// This must come after the percentage and amount assignments above, so the reset
				// wins over any computed value.
				if (plpc.getResetRvUponReissue() == 1) {
					rvh.setResidualValueAmount(0);
					rvh.setResidualValuePercentage(0);
				}

				rvh.setCurrency(uniqueItem.getUniqueItemFixedInfo().getCurrency());
				// For type 7, values from the unique item replace the scheme-based amount,
				// percentage and price set earlier, so this block must stay last. Only the non-7
				// branch reads history.
				if (residualValueHistoryTransactionType == 7) {
					// Weeks are the days in circulation before the last issue, rounded up. For
					// example, 15 days gives 3.
					rvh.setCalculationWeeks((int)ABSUtil.roundUp(uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() / 7.0));
					rvh.setWeeksInCirc((int)ABSUtil.roundUp(uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() / 7.0));
					rvh.setResidualValueAmount(uniqueItem.getResidualValueAmount());
					rvh.setResidualValuePercentage(uniqueItem.getResidualValue());
					rvh.setReplacementPrice(uniqueItem.getReplacementPrice());
				} else {
					rvh.setCalculationWeeks(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
					rvh.setWeeksInCirc(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
				}
				rvh.setWeeksOnStock((int)ABSUtil.roundUp(uniqueItem.getUniqueItemFixedInfo().getDaysInStockPrevious() / 7.0));
				rvh.setWashes(uniqueItem.getWashesTotal());
			}

			// The record is stored first. If store reports no matching data, it is created
			// instead, which covers records whose ID is 0.
			try {
				pdResidualValueHistory.store(rvh);
			} catch (NoDataFoundException ex) {
				pdResidualValueHistory.create(rvh);
			}
		}
	}

	/**
	 * Processes a sub batch of a multi read scan batch unattended.
	 * @param multiReadScanBatchID id of the multi read scan batch
	 * @param subBatchNumber number of the sub batch to process
	 * @return the result of the procedure
	 * @throws ServerArchipelException a general exception
	 */
	public int doMultiReadProcedureUnattended(long multiReadScanBatchID, int subBatchNumber) throws ServerArchipelException {
		return pdMultiReadScanBatch.doMultiReadProcedureUnattended(multiReadScanBatchID, subBatchNumber);
	}

	/**
	 * Processes a sub batch of a multi read scan batch.
	 * @param screenType type of the screen
	 * @param multiReadScanBatchID id of the multi read scan batch
	 * @param subBatchNumber number of the sub batch to process
	 * @param operationOnIDCodes operation to perform on the id codes
	 * @param params parameters handed down to the procedure
	 * @return the result of the procedure
	 * @throws ServerArchipelException a general exception
	 */
	public int doMultiReadProcedure(int screenType, long multiReadScanBatchID, int subBatchNumber, int operationOnIDCodes, Map<String,String> params) throws ServerArchipelException {
		return pdMultiReadScanBatch.doMultiReadProcedure(screenType, multiReadScanBatchID, subBatchNumber, operationOnIDCodes, params);
	}

	/**
	 * A helper method checking if there is a PackingNoteLine existing for a product, size and a finishing method for a packing note. This is used for an outscan operation for a delivery note and if a product with a specified size and a finishing method exists in the delivery note, then it uses it, otherwise creates a new one
	 * @return PackingNoteLine
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	public PackingNoteLine processDeliveryNote_UniqueItemMultiRead_createPnl(ABSResourceBundle delNoteRes, long customerID, PackingNote pn, UniqueItemScanInfoMultiReadProduct uisi, Status pnStatusInProgress, ArrayList outscanShowFlagsOptions, boolean settingCheckOnSiteInvLimit, boolean settingCheckOnSiteInvLimit3, int settingAllowOverDeliveryMultiRead, Flag autoFlagMaxWashes) throws ServerArchipelException, ScanException {
		PackingNoteLine pnl = null;

		Date currentDate = new Date(System.currentTimeMillis());

		boolean sizeLoaded = false;
		
		// Origins 11 and 12 are sales orders. They skip the on-site inventory checks in both
		// branches.
		boolean isSalesOrder = pn.getOrigin() == 11 || pn.getOrigin() == 12;
		
		// A line is matched on packing note, product, size and finishing method. A result of 0 or
		// less means no line exists yet.
		long packingNoteLineID = pdPackingNoteLine.getPackingNoteLine(pn.getID(), uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID());

		if (packingNoteLineID <= 0) { // create new

			boolean addCog = false;
			boolean addAll = true;

			// If a season or COG lookup fails, the error is only logged. The line is then treated
			// as charged and not COG, because of the defaults above.
			try {
				addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(currentDate, customerID, uisi.getProductID(), uisi.getSizeID(), -1, ABSUtil.getWeekNumber(pn.getDeliveryDate()));
				if (uisi.isCustomerOwned()) {
					addCog = pdProductListPerCustomer.isProductChargeWashOnlyForCog(pn.getDeliveryDate(), customerID, uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID());
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

			pnl = new PackingNoteLine(0);
			pnl.setDbFlag('I'); // this should be new packing note line or there is no packing note line for this product/size/finish
			pnl.setDeliveredAmount(1); // initial amount delivery for the packing note line

			if (!addAll) {
				pnl.setNoChargeActiveSeason(1);
			}
			
			if (addCog) {
				pnl.setDeliveredCogQty(1);
			}

			pnl.setProduct(new Product(uisi.getProductID()));
			pnl.setSizeDefinition(new SizeDefinition(uisi.getSizeID()));
			pnl.setFinishingMethod(new FinishingMethod(uisi.getFinishingMethodID()));

			pnl.setPackingNote(pn);
			pnl.setOrigin(1);
			pnl.setToBeDeliveredAmount(1);
			pnl.setSystemUserID(getSession().getSysUserProfile().getID()); // set the current system user it because it is editted by the current system user
			pnl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis())); // set the current timestamp because this is the last timestamp of edit
			pnl.setPackingSequence(1);
			pnl.setFreeOfChargeReason(pn.getFreeOfChargeReason());
			pnl.setCreationTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
			pnl.setCreationSystemUserId(getSession().getSysUserProfile().getID());
			
			if (!isSalesOrder) {
				// A new line is checked for a quantity of one before it is created, so a limit
				// breach throws before anything is written.
				checkOnSiteInventoryForMultiScan(customerID, pn.getDeliveryDate(), pnl, 1, delNoteRes, settingCheckOnSiteInvLimit, settingCheckOnSiteInvLimit3);
			}

			// After creating the line, its update info is reloaded so the line carries the user
			// and timestamp as persisted rather than the ones set locally.
			packingNoteLineID = pdPackingNoteLine.create(pnl); // create a new packing note line
			pnl.setID(packingNoteLineID); // assign the id of the newly created packing note line

			// get the info for the newly created packing note line
			POUpdateInfo po = PersistenceDelegate.getPOUpdateInfo("PACKINGNOTELINE", packingNoteLineID, getSession().getLocale());
			pnl.setSystemUserID(po.getSystemUserID()); // set the creation system user
			pnl.setTimestamp(po.getTimestamp()); // set the timestamp

		} else { // packing note line exists

			pnl = new PackingNoteLine(packingNoteLineID);
			pdPackingNoteLine.loadInfo(pnl); // load the existing packing note line

			// Just needs to increment the count ...
			if (!isSalesOrder) {
				// Here the check uses the delivered amount before this scan's increment.
				checkOnSiteInventoryForMultiScan(customerID, pn.getDeliveryDate(), pnl, pnl.getDeliveredAmount(), delNoteRes, settingCheckOnSiteInvLimit, settingCheckOnSiteInvLimit3);
			}

			// Delivered pieces not counted as COG are capped at 9999. The check runs before the
			// increment, so the line can reach 9999 plus one before the next scan is refused.
			if (pnl.getDeliveredAmount() - pnl.getDeliveredCogQty() >= 9999) {
				throw new ServerArchipelException(delNoteRes.getString("msgMaximum_number"));
			}

			boolean addCog = false;
			boolean addAll = true;

			try {
				addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(currentDate, customerID, uisi.getProductID(), uisi.getSizeID(), -1, ABSUtil.getWeekNumber(pn.getDeliveryDate()));
				if (uisi.isCustomerOwned()) {
					addCog = pdProductListPerCustomer.isProductChargeWashOnlyForCog(pn.getDeliveryDate(), customerID, uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID());
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

			if (!addAll) {
				// The no-charge and COG counters grow together with the delivered amount, one per
				// scanned item.
				pnl.setNoChargeActiveSeason(pnl.getNoChargeActiveSeason() + 1);
			}
				
			if (addCog) {
				pnl.setDeliveredCogQty(pnl.getDeliveredCogQty() + 1);
			}
			
			pnl.setDeliveredAmount(pnl.getDeliveredAmount() + 1); // increment the number of unique items

			// The increment above happens first, so with setting 2 the scan that would exceed the
			// amount to be delivered is refused. The size is loaded here only to name it in the
			// message.
			if (pnl.getDeliveredAmount() > pnl.getToBeDeliveredAmount() && settingAllowOverDeliveryMultiRead == 2) {
				pdSizeDefinition.load(pnl.getSizeDefinition());
				sizeLoaded = true;
				String sizeDescription = null;
				if (pnl.getSizeDefinition() != null && pnl.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
					sizeDescription = pnl.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription();
				}
				// If the size has no description in the current language, the message ends in
				// "null".
				String message = delNoteRes.getString("msgMultiScanExceeded1") + " " + pnl.getProduct().getCode() + " " + delNoteRes.getString("msgMultiScanExceeded2") + " " + sizeDescription;
				throw new ServerArchipelException(message);
			}
		}

		pdProduct.loadInfo(pnl.getProduct()); // load product info
		pdFinishingMethod.load(pnl.getFinishingMethod()); // load finishing method info
		// This avoids a second load when the over-delivery branch already loaded the size.
		if (!sizeLoaded) {
			pdSizeDefinition.load(pnl.getSizeDefinition()); // load size definition info
		}
		
		// Flags are re-read only when a max washes flag was actually attached, so that the scan
		// flags built below include it.
		if (autoFlagMaxWashes != null) {
			boolean maxXXWashesFlagAttached = getScanProcedures().attachMaxXXWashesFlag(uisi.getId(), 11);
			if (maxXXWashesFlagAttached) {
				// make sure to refresh the new flags
				uisi.setFlags(getScanProcedures().getAndRefreshUniqueItemFlagsPerDialogWithinTrans(uisi.getId(), 15));
			}
		}

		pnl.setPackingNote(pn); // connect the loaded packing note to the packing note line

		boolean statusChanged = false;
		// A packing note with status code "10" moves to the given in-progress status. Both the
		// note and the line's note reference are updated, and the change is passed on to the
		// outscan.
		if (pnl.getPackingNote().getStatus().getCode().equals("10")) { // open, change it in progress
			pn.setStatus(pnStatusInProgress);
			pnl.getPackingNote().setStatus(pnStatusInProgress);
			statusChanged = true;
		}

		// Now process the outscan
		ArrayList scanFlags = makeScanFlags(outscanShowFlagsOptions, uisi.getFlags());

		long pnlID = -1;
		// The outscan runs after the line exists and has a valid ID, because it receives the line
		// itself.
		HashMap<Long,ArrayList<PrintQueue>> hm = getScanProcedures().processOutScanOnDeliveryNote(uisi.getId(), scanFlags, true, customerID, pnl, statusChanged, 2L, true, null, null, null, null, pn, true);
		Iterator iter = hm.entrySet().iterator();
		while (iter.hasNext()) {
		        Map.Entry<Long,ArrayList> entry = (Map.Entry)iter.next();
		        pnlID = entry.getKey();
		}
		
		return pnl;
	}

	/**
	 * Throws a ServerArchipelException if there is an exception while checking if there are too many products of on site inv for size and product and finishing method.
	 * @param customerId
	 * @param pnl
	 * @param quantity
	 * @throws ServerArchipelException
	 */
	public void checkOnSiteInventoryForMultiScan(long customerId, Date deliveryDate, PackingNoteLine pnl, int quantity, ABSResourceBundle delNoteRes, boolean settingCheckOnSiteInvLimit, boolean settingCheckOnSiteInvLimit3) throws ServerArchipelException {

		if (settingCheckOnSiteInvLimit) {
			try {
				deliveryService.checkOnSiteInvLimit(customerId, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), quantity, deliveryDate);
			} catch (Exception e) {
				// The caught exception's message is parsed as an integer count of pieces still
				// possible. A positive count goes into the message, while zero or less gives the
				// plain limit message.
				int qty = Integer.parseInt(e.getMessage());
				if (qty > 0) {
					throw new ServerArchipelException(delNoteRes.getString("msgExceedOnSiteInv2") + " " + qty + " " + delNoteRes.getString("msgPiecesPossible"));
				} else {
					throw new ServerArchipelException(delNoteRes.getString("msgExceedOnSiteInv"));
				}
			}
		}
		// Both limits can apply. The circulating inventory check runs only after the first one
		// passed or was switched off.
		if (settingCheckOnSiteInvLimit3) {
			try {
				deliveryService.checkOnSiteInvLimitCircInventory(customerId, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), quantity, deliveryDate);
			} catch (Exception e) {
				int qty = Integer.parseInt(e.getMessage());
				if (qty > 0) {
					throw new ServerArchipelException(delNoteRes.getString("msgExceedOnSiteInvCircInv2") + " " + qty + " " + delNoteRes.getString("msgPiecesPossible"));
				} else {
					throw new ServerArchipelException(delNoteRes.getString("msgExceedOnSiteInvCircInv"));
				}
			}
		}
	}

}
