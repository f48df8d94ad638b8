package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService
{
	private IPDWearerEmployment pdWearerEmployment;

	private IPDWearerInventory pdWearerInventory;

	private IPDCustomer pdCustomer;

	private IPDLabelPrinter pdLabelPrinter;

	private IPDIssueHistory pdIssueHistory;

	private IPDProduct pdProduct;

	private IPDLabelLayout pdLabelLayout;

	private IPDReasonCode pdReasonCode;

	private IPDWearerBudgetTransaction pdWearerBudgetTransaction;

	public ArrayList issueNonPoolItemDirect(int washesTotal, Date deliveryDate, long routeID, long wearerInventoryID, long processBusinessUnitID, boolean issueUnique, long reasonCodeID, long reqQualityGradeID, long qualityGradeID, int startRentFrom, Date startDateFullRent, Date endDateFullRent, Date flagStartDate, boolean itemFreeOfCharge,
											boolean itemWillBeSold, boolean customerRelated, boolean outscanDelivery, String IDCode, int quantity, ArrayList modifications, ArrayList emblems, long codeLabelLayoutID, long nameLabelLayoutID, boolean issueAsLeaseItem, double replacementPrice, boolean putMissingFlag,
											Date missingFlagDate, String missingFlagRemark, SubstituteProduct substProduct, SubstituteSize substSize, ArrayList stockReservations, boolean issueSubstitutionFromStock, ArrayList uiFlagMissingModifications, long wearerEmploymentID, long customerID, long plpcID, String secondaryIDCode, long stopID, DTONumber2 dtoPhaseInQty, boolean customerOwned) throws ServerArchipelException
	{
		UniqueItemNonPool uniqueItem = null;
		ArrayList valuesToReturn = new ArrayList();
		try
		{
			int wearerGarmentBudgetValue = -1;
			if (wearerEmploymentID > 0L && customerID > 0L && plpcID > 0L) {
				// Budget is checked before the inventory lock is taken. A barcode issue counts as
				// one item whatever quantity was passed; otherwise quantity is used. The result is
				// kept for the budget update at the end and stays -1 when any of the three IDs is
				// not positive.
				wearerGarmentBudgetValue = validateWearerGarmentBudget(wearerEmploymentID, customerID, plpcID, (IDCode == null || IDCode.equals("") ? quantity : 1));
			}

			// read Wearer Inventory and lock
			WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
			// The inventory row is locked before its counters are read, so the circulation update
			// further down is based on the values read here.
			pdWearerInventory.lockAndGetUpdateInfo(wearerInventory);
			pdWearerInventory.loadInfo(wearerInventory);
			pdWearerEmployment.loadRelatedInfo(wearerInventory.getWearerEmployment());

			// Remaining allowance is computed before this issue changes any counters. Example: max
			// inventory 5 with 3 in circulation gives 3 as qtyToIssue. Free-of-charge issues use
			// the free-of-charge ceiling instead.
			int qtyToIssue = itemFreeOfCharge ? wearerInventory.getMaxFreeOfCharge() - wearerInventory.getFreeOfChargerQty() : wearerInventory.getMaxInventory() - wearerInventory.getCircInventory();

			Supplier supplier;
			if (hasAdvancedPurchasing())
				supplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(processBusinessUnitID);
			else
				supplier = pdProduct.getSupplierInfo(wearerInventory.getProduct().getID());

			BusinessUnit processBusinessUnit = new BusinessUnit(processBusinessUnitID);

			Route route = null;
			if (routeID != -1L)
				route = new Route(routeID);
			ReasonCode reasonCode = new ReasonCode(reasonCodeID);
			pdReasonCode.loadInfo(reasonCode);

			Customer relatedCustomer = null;
			if (customerRelated)
				relatedCustomer = wearerInventory.getWearerEmployment().getWearer().getCustomer().getRelatedCustomer();

			QualityGrade qualityGrade = new QualityGrade(qualityGradeID);
			QualityGrade requestedGrade = new QualityGrade(reqQualityGradeID);
			List<QualityGrade> cachedQG = new ArrayList<QualityGrade>();

			long codeLabelPrinterID = getConfiguredLabelPrinterID(codeLabelLayoutID);
			long nameLabelPrinterID = getConfiguredLabelPrinterID(nameLabelLayoutID);

			// run barcode based issue procedure for every uniqueItem
			if (IDCode != null && !IDCode.equals(""))
			{
				uniqueItem = (UniqueItemNonPool) getScanProcedures().getCurrentUniqueItem(IDCode);
				// A scanned barcode identifies one garment, so the loop runs once whatever
				// quantity the caller sent. This reset also changes the quantity used later for
				// issue history, inventory counters and the budget.
				quantity = 1;
			}
			for (int i = 0; i < quantity; i++)
			{
				int garmSeqNo = getNextSequenceWI(wearerInventory.getID());
				if (issueUnique)
				{
					// A scanned item that still carries a temporary ID is reused and given the
					// scanned code as its real ID. Any other case creates a fresh unique item on
					// each pass.
					if (uniqueItem != null && quantity <= 1 && uniqueItem.getUniqueItemFixedInfo() != null && uniqueItem.getUniqueItemFixedInfo().isTemporaryID())
					{
						uniqueItem.setPrimaryID(IDCode);
						uniqueItem.getUniqueItemFixedInfo().setTemporaryID(false);
					}
					else
					{
						uniqueItem = new UniqueItemNonPool();
						if (customerOwned)
							uniqueItem.setCustomerOwned(true);
					}
					if (IDCode != null && !IDCode.equals(""))
						uniqueItem.setPrimaryID(IDCode);
					else
						uniqueItem.setPrimaryID(generateIdCode(1));
					if (secondaryIDCode != null)
						uniqueItem.setSecondaryID(secondaryIDCode);

					if (isAssignIDCodeToSecondary(processBusinessUnitID, 1, uniqueItem.getPrimaryID()))
						uniqueItem.setSecondaryID(uniqueItem.getPrimaryID());

					uniqueItem.setWashesTotal(washesTotal);
					ArrayList processedEmblems = new ArrayList();
					if (emblems != null)
					{
						for (Iterator ite = emblems.iterator(); ite.hasNext(); )
						{
							UniqueItemEmblem uie = (UniqueItemEmblem) ite.next();
							UniqueItemEmblem uie1 = (UniqueItemEmblem) uie.makeCopy();
							// Emblem quantities from the caller are treated as totals and split
							// per garment by integer division. Example: 5 emblems over 2 garments
							// gives 2 each, and the remainder is dropped. When the barcode path
							// set quantity to 1, the full emblem quantity goes onto the one item.
							uie1.setQuantity(uie.getQuantity() / quantity);
							processedEmblems.add(uie1);
						}
					}

					// Sold or customer-owned items need an owning customer. If no related customer
					// was requested, the wearer's own customer is used. Once set here, it stays
					// set for later iterations.
					boolean issueCustomerOwned = itemWillBeSold || uniqueItem.isCustomerOwned();
					if (issueCustomerOwned && relatedCustomer == null)
					{
						relatedCustomer = wearerInventory.getWearerEmployment().getWearer().getCustomer();
					}
					valuesToReturn.addAll(getScanProcedures().issueNonPoolUniqueItem(true, wearerInventory, wearerInventory.getProduct(), wearerInventory.getSizeDefinition(), wearerInventory.getFinishingMethod(), wearerInventory.getWearerEmployment(), -1L, processBusinessUnit, deliveryDate, route,
							startRentFrom, startDateFullRent, endDateFullRent, reasonCode, flagStartDate, supplier, supplier.getCurrency(), relatedCustomer, itemWillBeSold, itemFreeOfCharge, qualityGrade, requestedGrade, garmSeqNo, false, uniqueItem, modifications,
							processedEmblems, codeLabelLayoutID, nameLabelLayoutID, codeLabelPrinterID, nameLabelPrinterID, true, issueAsLeaseItem, replacementPrice, false, putMissingFlag, missingFlagDate, missingFlagRemark, substProduct, substSize, qtyToIssue, null, issueCustomerOwned, false,
							true, uiFlagMissingModifications, 0, stopID, dtoPhaseInQty, cachedQG));
					// Unless delivery is done by out-scan, the item is out-scanned straight away.
					// Its flags are cleared first, and its last route and date are set to this
					// delivery.
					if (!outscanDelivery)
					{
						uniqueItem.setAllUniqueItemFlags(new ArrayList());    // remove all flags
						if (uniqueItem.getUniqueItemRoute() != null)
						{
							uniqueItem.getUniqueItemRoute().setLastOutRoute(route);
							uniqueItem.getUniqueItemRoute().setLastOutDate(deliveryDate);
						}
						getScanProcedures().processOutScan(uniqueItem, null, true, true, null, null, -1L, true, 0L, null, false, null, reasonCodeID, -1);
					}
				}
				else
					valuesToReturn.addAll(getScanProcedures().issueNonPoolNonUniqueItem(wearerInventory, wearerInventory.getWearerEmployment(), processBusinessUnit, deliveryDate, route, startRentFrom, startDateFullRent, endDateFullRent, flagStartDate, reasonCode, wearerInventory.getWearerEmployment().getWearer().getCustomer(), relatedCustomer, itemWillBeSold, itemFreeOfCharge, qualityGrade, requestedGrade,
							garmSeqNo, false, emblems, codeLabelLayoutID, nameLabelLayoutID, codeLabelPrinterID, nameLabelPrinterID, putMissingFlag, missingFlagDate, substProduct, substSize, 0L, stopID));
			}
			if (!issueUnique)
			{
				// create Issue History record
				IssueHistory issueHistory = NonUniqueItem.makeIssueHistory(getSession().toUserSession(), processBusinessUnit, wearerInventory.getWearerEmployment().getWearer().getCustomer(), relatedCustomer, startRentFrom == 1 ? new Date(System.currentTimeMillis()) : deliveryDate, itemFreeOfCharge, itemWillBeSold, qualityGrade, requestedGrade, reasonCode, wearerInventory.getProduct(), wearerInventory.getSizeDefinition(), wearerInventory.getWearerEmployment());
				if (substProduct != null)
				{
					issueHistory.setProduct(substProduct.getProduct());
					issueHistory.setSizeDefinition(substSize.getSize());
					if (substSize.getQualityGrade() != null)
						issueHistory.setIssueGrade(substSize.getQualityGrade());

					issueHistory.setSubstituteProduct(wearerInventory.getProduct());
					issueHistory.setSubstituteSizeDefinition(wearerInventory.getSizeDefinition());
				}
				issueHistory.setQuantity(quantity);
				// For flat-rated customers, only the first issue of an employment keeps status 0.
				// A later issue gets status 1. On a first issue of several items, one history row
				// is written for a single item with status 0, and the rest go into the second row
				// below with status 1.
				if (issueHistory.getIssueStatus() == 0 && wearerInventory.getWearerEmployment().getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge())
				{
					boolean firstIssue = getScanProcedures().isFirstIssuePerEmployment(wearerInventory.getWearerEmployment().getID());
					if (!firstIssue)
						issueHistory.setIssueStatus(1);
					else if (quantity > 1)
					{
						issueHistory.setQuantity(1);
						pdIssueHistory.create(issueHistory);
						issueHistory.setIssueStatus(1);
						issueHistory.setQuantity(quantity - 1);
					}
				}
				issueHistory.setWorkOrder(null);
				issueHistory.setOriginalGrade(issueHistory.getIssueGrade());
				issueHistory.setOriginalStockDefPerItem(null);
				issueHistory.setStockRoomLocation(null); // issueHistory not containing any location
				issueHistory.setFromNonUniqueStock(true);
				pdIssueHistory.create(issueHistory);
				// The emblem update receives the final issue status, so it has to run after the
				// status split above.
				getScanProcedures().updateUIEmblems(emblems, uniqueItem, wearerInventory.getProduct(), issueHistory, wearerInventory.getWearerEmployment().getWearer().getCustomer(), wearerInventory.getWearerEmployment().getDistributionPoint(), wearerInventory.getWearerEmployment(), reasonCode, issueHistory.getIssueStatus(), qtyToIssue, quantity, 0L);
				if (itemWillBeSold)
				{
					WearerEmployment wearerEmployment = wearerInventory.getWearerEmployment();
					Customer customer = wearerInventory.getWearerEmployment().getWearer().getCustomer();
					int status = 0;
					getScanProcedures().createGarmentSalesHistory(null, customer, wearerEmployment.getDistributionPoint().getDepartment(), wearerEmployment.getDistributionPoint(), wearerEmployment, wearerInventory.getProduct(), wearerInventory.getSizeDefinition(), requestedGrade, customerRelated, quantity, 0D, null, null, status, new ReasonCode(reasonCodeID));
				}
			}
			// update Wearer Inventory
			if (wearerInventory.getFreeOfChargerQty() + wearerInventory.getCircInventory() == 0)
			{
				Date today = new Date(System.currentTimeMillis());
				wearerInventory.setDateActive(today);
				if (wearerInventory.getDateInActive().before(today))
					wearerInventory.setDateInActive(today);
			}
			if (itemFreeOfCharge)
			{
				wearerInventory.setFreeOfChargerQty(wearerInventory.getFreeOfChargerQty() + quantity);
			}
			else
			{
				wearerInventory.setCircInventory(wearerInventory.getCircInventory() + quantity);
				// For swing-suit customers, status becomes 1 once more than half of the maximum is
				// in circulation, unless the status is already 2. Example: max 5 gives half as 2
				// by integer division, so 3 or more triggers it.
				if (wearerInventory.getWearerEmployment().getWearer().getCustomer().isSwingSuitDelivery() && (wearerInventory.getCircInventory() > wearerInventory.getMaxInventory() / 2) && wearerInventory.getSwingSuitStatus() != 2)
				{
					wearerInventory.setSwingSuitStatus((short) 1);
				}
			}
			pdWearerInventory.storeInfo(wearerInventory);

			// recording stock levels for products when products are recorded

			if (wearerInventory.getProduct().isRecordPassiveStock() && substProduct == null)
			{
				UniqueItemNonPool tempUniqueItem = null;
				boolean fromUniqueStock = true;
				boolean fromModifiedStock = false;
				if (issueUnique)
				{
					Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
					try
					{
						// Any lookup failure is treated as the item not coming from unique stock.
						// In that case the stock update is skipped and no error is raised.
						tempUniqueItem = getScanProcedures().getUniqueItemFromUniqueStock(
								IDCode, (customer != null ? customer.getID() : -1L), (customer != null && customer.getDebtor() != null ? customer.getDebtor().getID() : -1L), (customer != null && customer.getMasterAccount() != null ? customer.getMasterAccount().getID() : -1L),
								(customer != null ? (customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1L) : -1L), (customer != null ? (customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1L) : -1L),
								true, pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()), 9);
					}
					catch (ServerArchipelException | ScanException e)
					{
						tempUniqueItem = null;
					}
					if (tempUniqueItem == null)
						fromUniqueStock = false;
					if (fromUniqueStock)
					{
						ArrayList modificatons = tempUniqueItem.getAllUniqueItemModifications();
						if (modificatons == null || modificatons.size() == 0)
							;
						else
						{
							Iterator it = modificatons.iterator();
							// Stock counts as modified if any modification is not stocked with a
							// standard size. The loop stops at the first such modification.
							while (it.hasNext() && !fromModifiedStock)
							{
								Modification m = (Modification) it.next();
								if (m != null && !m.isStockWithStandardSize())
									fromModifiedStock = true;
							}
						}
						// The stock-room location of the stock item is copied onto the issued item
						// before the stock level is adjusted.
						uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(tempUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
						updateUniqueStockNoWO(uniqueItem, tempUniqueItem.getSizeDefinition(), fromModifiedStock, tempUniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID(), tempUniqueItem.isCustomerOwned(), tempUniqueItem.getRelatedCustomer(), reasonCodeID, tempUniqueItem.getProduct(), pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()), 21L);
					}
				}
			}

			// Substitute issues are recorded against the substitute product's non-unique stock,
			// using the caller's reservations.
			if (substProduct != null && substProduct.getProduct().isRecordPassiveStock())
				updateNonUniqueStockNoWO(stockReservations, false, quantity, reasonCode.getID(), pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()));

			if (AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET")) {
				//update wearer budget
				Customer c = pdCustomer.getCustomerMinimalInfo(customerID);
				if (c.isWearerGarmentsBudget()) {
					// Indices 1 and 2 of the actual-budget array are passed on as the current
					// budget values. The budget is charged by the full issued quantity.
					long[] wearerActBudget = new long[4];
					wearerActBudget = pdWearerEmployment.getWearerActualBudget(wearerEmploymentID, new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()));
					pdWearerBudgetTransaction.updateBudgetForIssue(wearerEmploymentID, 
																	wearerInventory.getProduct().getID(), 
																	-1L, 
																	wearerGarmentBudgetValue, 
																	(int)wearerActBudget[1], 
																	(int)wearerActBudget[2], 
																	quantity, 
																	issueUnique);
				}
			}

			return valuesToReturn;
		}
		catch (ServerArchipelException ex)
		{
			// Errors are routed to the central handler, and the method then returns null. Callers
			// must treat null as a failure, as opposed to an empty list.
			ExceptionHandlerServer.handle(ex);
		}
		return null;//indicates exception
	}


	/*
	 Returns the ID of the label printer configured for the given label layout at the current workstation,
	 or -1 if the layout is -1 or no printer is configured (the latter is logged).
	 */
	public long getConfiguredLabelPrinterID(long labelLayoutID) throws ServerArchipelException
	{
		if (labelLayoutID == -1L)
			return -1;

		// The printer is looked up per layout and per the current session's workstation.
		LabelPrinter labelPrinter = pdLabelPrinter.getConfiguredLabelPrinter(labelLayoutID, getSession().getWorkstation().getID());
		if (labelPrinter != null)
			return labelPrinter.getID();
		else
		{
			LabelLayout labelLayout = new LabelLayout(labelLayoutID);
			pdLabelLayout.loadInfo(labelLayout);
			// A missing printer is only logged and is not thrown. Labels for this layout then get
			// printer -1.
			ExceptionHandlerServer.addToLogOnly(getResourceBundle().getString("msgScanMgr1") + " " + getSession().getWorkstationCode() + ", " + getResourceBundle().getString("msgScanMgr2") + labelLayout.getCode() + "! " + getResourceBundle().getString("msgScanMgr3"));
			return -1L;
		}
	}

	/**
	 * Overload that passes -1 as the final argument of the full variant.
	 */
	public StockReservationPerGrade updateUniqueStockNoWO(UniqueItem uniqueItem, SizeDefinition sdef, boolean fromModifiedStock, long oldQualityGradeID, boolean customerOwned, Customer customerRelated, long reasonCodeID, Product oldProduct, boolean isSales) throws ServerArchipelException
	{
		return updateUniqueStockNoWO(uniqueItem, sdef, fromModifiedStock, oldQualityGradeID, customerOwned, customerRelated, reasonCodeID, oldProduct, isSales, -1L);
	}

}
