/*
 * Records stock reallocations, emergency deliveries and returns between two distribution points as
 * allocation transactions, then moves the same quantities between the matching delivery-history
 * rows for the receiving and the giving point. Each of the three flows has a web entry point and a
 * PDA entry point that converge on one worker method; the worker looks up or creates the
 * transaction, adjusts it, then calls searchOrCreateDeliveryHistory twice (type TO, then FROM) and
 * pushes signed quantities to both rows. When the plant setting RECORDONSITEINVENTORY is on,
 * matching on-site inventory adjustments are written as well. Allocation status rows for a date,
 * schedule and consumption point are created or updated alongside. PDA uploads are stamped with
 * their transaction timestamp so that a repeated upload of the same count is skipped.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDAllocationStatus;
import obvatia.dal.delivery.IPDAllocationTransaction;
import obvatia.dal.delivery.IPDAllocationTransactionPDA;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype-scoped service: the container hands out a new instance per lookup, so the session
 * field below is read when each instance is built, not once for the application.
 */
@Service
@Scope ("prototype")
public class AllocationProcessor implements MethodObject {
	

	// Selects the receiving-side branch of searchOrCreateDeliveryHistory, which finds the row by
	// the receiving point's own department and ID.
	public final static int DELIVERY_HISTORY_TYPE_TO = 1;
	// Selects the giving-side branch of searchOrCreateDeliveryHistory, which finds the row by
	// department only and passes -1 as the distribution point.
	public final static int DELIVERY_HISTORY_TYPE_FROM = 2;
	
	// Only its current business unit's plant is used, to read the RECORDONSITEINVENTORY setting in
	// each worker method.
	private Session session = AppServer.getCurrentSession();
	
	private IPDAllocationStatus pdAllocationStatus;
	private IPDAllocationTransaction pdAllocationTransaction;
	private IPDProduct pdProduct;
	private IPDCustomer pdCustomer;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDeliveryHistory pdDeliveryHistory;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	private IPDWEBUser pdWebUser;
	private IPDAllocationTransactionPDA pdAllocationTransactionPDA;
	
	// Applies a web screen's rows one by one. The status is created as 1 (in progress) when any
	// row has a null stocked quantity, else as 2; the status argument only takes effect when no
	// status exists yet. Each row with stocked or on-hand runs a reallocation and bumps i;
	// emergency and returned values run their own flows independently. Example: three rows, all
	// with stocked set, give i = 3 after the last row and the done check fires.
	public void processReallocateWeb (ArrayList<AllocationTransaction> qtysToAllocate, long stockCountScheduleID, Date date, 
										long distributionPointID, long fromDistributionPointID, long webUser, long customerID) throws ServerArchipelException {
		int noOfStocked = 0, i = 0;
		AllocationStatus as = null;
		for (AllocationTransaction at: qtysToAllocate) {
			if (at.getStocked() != null){
				noOfStocked++;
			}
		}
		// when some Stocks are left empty, the allocation status stays in progress
		if (noOfStocked != qtysToAllocate.size()){
			as = findAndCreateAllocationStatus(webUser, date, stockCountScheduleID, distributionPointID, 1, 1);
			// A status carrying no web user is stored again as in progress under this user, so the
			// row records who is working on it.
			if (as.getWebUser() == null) {
				updateAllocationStatus(as.getID(), 1, webUser);
			}
		} else
			as = findAndCreateAllocationStatus(webUser, date, stockCountScheduleID, distributionPointID, 2, 1);
		for (AllocationTransaction at: qtysToAllocate) {
			// Rows with all four quantities null are skipped entirely and do not count toward i.
			if (at.getOnHand() != null || at.getStocked() != null || at.getEmergency() != null || at.getReturned() != null) {
				if (at.getStocked() != null || at.getOnHand() != null) {
					// Passes isForWeb true, so the stocked value is taken as the new absolute
					// quantity and only the difference reaches delivery history.
					processReallocate(at.getAllocationDate(), 
										stockCountScheduleID, 
										distributionPointID, 
										fromDistributionPointID, 
										at.getProduct().getID(), 
										at.getSizeDefinitionLink().getID(), 
										at.getFinishingMethod().getID(), 
										at.getParLevel(), 
										at.getOnHand(), 
										at.getStocked(), 
										webUser, 
										customerID, true, null);
					// Only reallocated rows count; a row with only emergency or returned values
					// keeps i below the list size and the status is not moved to done.
					i++;
				}
				if (at.getEmergency() != null) {
					processEmergency (at.getAllocationDate(), 
										stockCountScheduleID, 
										distributionPointID, 
										fromDistributionPointID, 
										at.getProduct().getID(), 
										at.getSizeDefinitionLink().getID(), 
										at.getFinishingMethod().getID(), 
										at.getEmergency(), 
										webUser, 
										customerID, true, null);
				}
			
				if (at.getReturned() != null) {
					processReturn (at.getAllocationDate(), 
										stockCountScheduleID, 
										distributionPointID, 
										fromDistributionPointID, 
										at.getProduct().getID(), 
										at.getSizeDefinitionLink().getID(), 
										at.getFinishingMethod().getID(),  
										at.getReturned(), 
										webUser, 
										customerID, true, null);
				}	
				
			}
			// the status is set to done only when all products have been reallocated
			if (i == qtysToAllocate.size()) {
				// The check runs after every row but can only match after the last row that
				// completes the count; findAndCreateAllocationStatus is called with status 2
				// first, then the existing ID is forced to 2 by updateAllocationStatus.
				if (as.getStatus() != 2) {
					AllocationStatus asDone = findAndCreateAllocationStatus(webUser, date, stockCountScheduleID, distributionPointID, 2, 1);
					if (asDone != null)
						updateAllocationStatus(as.getID(), 2, webUser);
				}
			}
		}
	}
	

	
	// Handles one reallocation count from a PDA: marks the status in progress with origin 2, then
	// runs the worker in non-web mode. Size and finishing method are passed as -1 because the
	// worker takes them from the product lookup when isForWeb is false. The standard delivery
	// quantity becomes the par level and the norm stock quantity becomes on-hand, both cast to
	// int. The PDA timestamp enables the duplicate check and the PDA record.
	public void processReallocatePDA (LACountTransactionDTO ct, long webUser) throws Exception {
		findAndCreateAllocationStatus(webUser, ABSUtil.fromLongToDate(ct.getRequestedDelDate()), 
										ct.getReplenishmentSchedule(), 
										ct.getConsumptionPointID(), 
										1, 2);
		//when comes from PDA, the parameters sizeDefinitionID and finishingMethodID will be set to -1
		processReallocate(ABSUtil.fromLongToDate(ct.getRequestedDelDate()),
							ct.getReplenishmentSchedule(), 
							ct.getConsumptionPointID(), 
							ct.getFromConsumptionPointID(), 
							ct.getProductID(), 
							-1L, -1L, 
							ct.getStandardDelQty(), 
							(int)ct.getNormStockQty(), 
							(int)ct.getEnteredQuantity(), 
							webUser, ct.getCustomerID(), false, new Timestamp (ct.getTransactionTimestamp()));
	}
	
	// Entry for the Windows PDA client: the caller chooses isForWeb, fromWindowsPDA is forced to
	// true so a newly created transaction gets origin 2 even in web mode, and no timestamp is
	// passed, so no duplicate check or PDA record happens.
	public void processReallocateWindowsPDA (Date requestedDate, 
											  long replenishmentScheduleID, 
											  long consumptionPointID, 
											  long fromConsumptionPointID, 
											  long productID, 
											  long sizeDefinitionID, 
											  long finishingMethodID, 
											  long parLevel, 
											  Integer onHand, 
											  Integer enteredQty, 
											  long webUser, 
											  long customerID, boolean isForWeb) throws Exception {
		processReallocate (requestedDate, replenishmentScheduleID, consumptionPointID, fromConsumptionPointID, 
								productID, sizeDefinitionID, finishingMethodID, parLevel, onHand, enteredQty, 
								webUser, customerID, isForWeb, true, null);
	}
	
	// Convenience overload for web and PDA callers: same as the full worker with fromWindowsPDA
	// false, which makes a web-created transaction get origin 1.
	public void processReallocate (Date requestedDate, 
			 						long replenishmentScheduleID, 
			 						long consumptionPointID, 
			 						long fromConsumptionPointID, 
			 						long productID, 
			 						long sizeDefinitionID, 
			 						long finishingMethodID, 
			 						long parLevel, 
			 						Integer onHand, 
			 						Integer enteredQty, 
			 						long webUser, 
			 						long customerID, boolean isForWeb, Timestamp countTransactionTimestamp) throws ServerArchipelException {
		processReallocate (requestedDate, replenishmentScheduleID, consumptionPointID, fromConsumptionPointID, 
								productID, sizeDefinitionID, finishingMethodID, parLevel, onHand, enteredQty, 
								webUser, customerID, isForWeb, false, countTransactionTimestamp); 
	}
	
	// Core reallocation worker. Finds the type 1 transaction for the key, or creates it; updates
	// par level, on-hand and stocked; records the PDA timestamp; then loads or creates the TO and
	// FROM delivery histories and moves the quantity from FROM to TO. In web mode stocked is
	// absolute and only the change moves; in PDA mode the entered quantity is added to stocked and
	// the full amount moves.
	public void processReallocate (Date requestedDate, 
									long replenishmentScheduleID, 
									long consumptionPointID, 
									long fromConsumptionPointID, 
									long productID, 
									long sizeDefinitionID, 
									long finishingMethodID, 
									long parLevel, 
									Integer onHand, 
									Integer enteredQty, 
									long webUser, 
									long customerID, boolean isForWeb, boolean fromWindowsPDA, Timestamp countTransactionTimestamp) throws ServerArchipelException {
		AllocationTransaction allocationTransaction = pdAllocationTransaction.getAllocationTransactionForTransactionType(
																requestedDate, 
																replenishmentScheduleID, 
																consumptionPointID, 
																fromConsumptionPointID, 
																productID, 
																sizeDefinitionID, 
																finishingMethodID, 
																1, isForWeb);
		// Default delta for a new transaction: the whole entered quantity, or 0 when none was
		// given.
		int deltaQty = enteredQty != null ? enteredQty : 0;
		// Product data from the LA side; when isForWeb is false its product, size and finishing
		// method IDs replace the arguments for the transaction and both delivery histories.
		LAProductDTO product = pdProduct.getProductForLACustomerProduct(productID);
		// The duplicate check only runs for PDA calls that carry a timestamp; web calls and the
		// Windows PDA path always proceed.
		boolean isAllocationTransactionAlreadyProcess =  !isForWeb && countTransactionTimestamp != null && pdAllocationTransactionPDA.isAllocationTransactionAlreadyProcessed(allocationTransaction, countTransactionTimestamp);
		if (allocationTransaction != null) {
			if(!isAllocationTransactionAlreadyProcess) {
				pdAllocationTransaction.loadInfo(allocationTransaction);
				boolean atChanged = false;
				// A null entry keeps the current stocked value, so the web delta becomes 0 and
				// delivery history is left untouched.
				if (enteredQty == null)
					enteredQty = allocationTransaction.getStocked();
				// Delta against the stored value. Example: stored 5, web entry 8 gives delta 3; a
				// PDA entry of 4 gives delta -1, but the PDA path moves the entered 4, not the
				// delta.
				deltaQty = enteredQty - allocationTransaction.getStocked();
				if (parLevel != allocationTransaction.getParLevel()){
					allocationTransaction.setParLevel((int)parLevel);
					atChanged = true;
				}// on hand can be null
				// A null on-hand means "not entered" and never clears the stored value.
				if (onHand != null && !onHand.equals(allocationTransaction.getOnHand())) {
					allocationTransaction.setOnHand(onHand);
					atChanged = true;
				}
	
				// Web replaces stocked (entry 8 gives 8); PDA adds (stored 5 plus entry 4 gives
				// 9).
				int qtyStockedToBeSet;
				if (isForWeb)
					qtyStockedToBeSet = enteredQty;
				else 
					qtyStockedToBeSet = allocationTransaction.getStocked() + enteredQty;
				if (qtyStockedToBeSet != allocationTransaction.getStocked() ){
					allocationTransaction.setStocked(qtyStockedToBeSet);
					atChanged = true;
				}
				// A user ID of zero or less stores no web user.
				allocationTransaction.setWebUser(webUser > 0 ? new WEBUser(webUser) : null);
				// The row is only stored when par level, on-hand or stocked changed; the user
				// change alone does not trigger a store.
				if (atChanged)
					pdAllocationTransaction.store(allocationTransaction);
			} else
				return;
		} else {// if the allocation transaction does not exist, then we have to create it
			// The return in the branch above ends an already-processed PDA upload before any
			// history is touched; a new transaction is built only when the lookup found none.
			allocationTransaction = new AllocationTransaction();
			allocationTransaction.setAllocationDate(requestedDate);
			// The schedule link is left unset for IDs of zero or less.
			if (replenishmentScheduleID > 0)
				allocationTransaction.setStockCountScheduleLink(new StockCountScheduleLink(replenishmentScheduleID));
			allocationTransaction.setDistributionPointLink(new DistributionPointLink(consumptionPointID));
			// if it is done from the web, join the allocation transaction with the product, 
			// size and finishing method provided as arguments
			if (isForWeb){
				allocationTransaction.setProduct(new ProductLink(productID));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinitionID));
				allocationTransaction.setFinishingMethod(new FinishingMethod(finishingMethodID));
			} else {// if it is done in the LA, join the allocation transaction with the product, 
					// size and finishing method obtained from the LA
				allocationTransaction.setProduct(new  ProductLink(product.getProductID()));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(product.getSizeDefinitionID()));
				allocationTransaction.setFinishingMethod(new FinishingMethod(product.getFinishingMethodID()));
			}
			allocationTransaction.setFromDistributionPointLink(new DistributionPointLink(fromConsumptionPointID));
			allocationTransaction.setTransactionType(1);
			allocationTransaction.setParLevel((int)parLevel);
			allocationTransaction.setOnHand(onHand);
			// A new transaction with no entered quantity starts at 0 stocked, matching the default
			// delta of 0.
			allocationTransaction.setStocked(enteredQty != null ? enteredQty : 0);
			allocationTransaction.setEmergency(null);
			allocationTransaction.setReturned(null);
			// Origin 1 only for web calls not coming from the Windows PDA; every other path stores
			// 2.
			int origin = -1;
			if (isForWeb) {
				if (fromWindowsPDA)
					origin = 2;
				else
					origin = 1;
			} else
				origin = 2;
			allocationTransaction.setOrigin(origin);
			allocationTransaction.setWebUser(webUser > 0 ? new WEBUser(webUser) : null);
			// The upload time is the server clock at creation, stored as a java.sql.Date.
			allocationTransaction.setUploadedTimestamp (new Date (System.currentTimeMillis()));
			pdAllocationTransaction.create(allocationTransaction);
		}
		// Runs for both found and new transactions, so every processed PDA upload is recorded
		// against the transaction ID.
		createAllocationTransactionPDA(isForWeb, countTransactionTimestamp, allocationTransaction);
		//finds the delivery history matching the allocation parameters
		DistributionPoint dp = new DistributionPoint(consumptionPointID);
		pdDistributionPoint.loadInfo(dp);
		// Receiving side: keyed by the consumption point and its own department, loaded just
		// above.
		DeliveryHistory toDH = searchOrCreateDeliveryHistory(
				isForWeb?productID:product.getProductID(),
				isForWeb?sizeDefinitionID:product.getSizeDefinitionID(), 
				isForWeb?finishingMethodID:product.getFinishingMethodID(), 
				customerID, 
				requestedDate.getTime(), 
				dp.getDepartment().getID(), 
				consumptionPointID, 
				fromConsumptionPointID, 
				DELIVERY_HISTORY_TYPE_TO);
		DistributionPoint fromDp = new DistributionPoint(fromConsumptionPointID);
		pdDistributionPoint.loadInfo(fromDp);
		// Giving side: keyed by the from point's department. After both rows exist, the quantities
		// move only when the web delta is nonzero or the call is not from the web; FROM gets the
		// negative amount and TO the positive one, so the total across the two rows is unchanged.
		DeliveryHistory fromDH = searchOrCreateDeliveryHistory(
				isForWeb? productID:product.getProductID(), 
				isForWeb? sizeDefinitionID:product.getSizeDefinitionID(), 
				isForWeb? finishingMethodID: product.getFinishingMethodID(), 
				customerID, 
				requestedDate.getTime(), 
				fromDp.getDepartment().getID(), 
				consumptionPointID,
				fromConsumptionPointID, 
				DELIVERY_HISTORY_TYPE_FROM);
		
		// Reallocate is additive
		if (deltaQty!=0 || !isForWeb) {
			// only web reallocate delta quantities
			// update quantity on the from dh
			pdDeliveryHistory.updateRellocatedDeliveryForWeb(fromDH, -1 * (isForWeb?deltaQty:enteredQty));
			// update qty on to dh
			pdDeliveryHistory.updateRellocatedDeliveryForWeb(toDH, (isForWeb?(long)deltaQty:enteredQty));
			
			// The on-site inventory adjustments mirror the history move and are written only when
			// the plant setting is on.
			if (AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY")) {
				// Source side for type 1: on-hand (0 when null) and the negative moved quantity at
				// the giving history's point.
				pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustmentSource(1,
																					onHand!=null?onHand:0L, 
																					-1*(isForWeb?deltaQty:enteredQty),
																					fromDH.getDistributionPointLink().getID(), 
																					customerID, 
																					fromDH.getProductLink().getID(), 
																					fromDH.getSizeDefinitionLink().getID(), 
																					fromDH.getFinishingMethod().getID(), 
																					requestedDate, 
																					12);
				// Target side: on-hand plus the transaction's current stocked value, and the
				// positive moved quantity at the receiving history's point.
				pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustmentTarget(1,
																					(onHand!=null?onHand:0)+allocationTransaction.getStocked(), 
																					(isForWeb?deltaQty:enteredQty), 
																					toDH.getDistributionPointLink().getID(), 
																					customerID, 
																					toDH.getProductLink().getID(), 
																					toDH.getSizeDefinitionLink().getID(), 
																					toDH.getFinishingMethod().getID(), 
																					requestedDate, 
																					12);
			}
		}
	}
	
	// PDA entry for emergency deliveries: size and finishing method are -1 and come from the
	// product lookup, and the timestamp enables the duplicate check and the PDA record. Unlike
	// processReallocatePDA, no allocation status is touched here.
	public void processEmergencyPDA (LACountTransactionDTO ct, long webUser) throws Exception {
		processEmergency (ABSUtil.fromLongToDate(ct.getRequestedDelDate()),
							ct.getReplenishmentSchedule(), 
							ct.getConsumptionPointID(), 
							ct.getFromConsumptionPointID(), 
							ct.getProductID(), -1L, -1L, 
							ct.getEnteredQuantity(), 
							webUser, ct.getCustomerID(), false, new Timestamp (ct.getTransactionTimestamp()));
	}
	
	// Emergency worker, using transaction type 2. It follows the reallocation flow but only tracks
	// the emergency quantity: web replaces it, PDA adds to it. The same signed quantity goes to
	// FROM (negative) and TO (positive).
	public void processEmergency (Date requestedDate, 
									long replenishmentScheduleID, 
									long consumptionPointID, 
									long fromConsumptionPointID, 
									long productID, long sizeDefinitionID, long finishingMethodID, 
									long enteredQty, 
									long webUser, 
									long customerID, boolean isForWeb, Timestamp countTransactionTimestamp) throws ServerArchipelException {
		AllocationTransaction allocationTransaction = pdAllocationTransaction.getAllocationTransactionForTransactionType(
																requestedDate, 
																replenishmentScheduleID, 
																consumptionPointID, 
																fromConsumptionPointID, 
																productID, 
																sizeDefinitionID, 
																finishingMethodID, 
																2, 
																isForWeb);
		// For a new transaction the delta is the whole entered quantity.
		int deltaQty = (int)enteredQty;
		LAProductDTO product = pdProduct.getProductForLACustomerProduct(productID);
		boolean isAllocationTransactionAlreadyProcess =  !isForWeb && countTransactionTimestamp != null && pdAllocationTransactionPDA.isAllocationTransactionAlreadyProcessed(allocationTransaction, countTransactionTimestamp);
		if (allocationTransaction != null) {
			if(!isAllocationTransactionAlreadyProcess) {
				pdAllocationTransaction.loadInfo(allocationTransaction);
				boolean atChanged = false;
				// Example: stored emergency 2 and web entry 5 give delta 3 and a new value of 5; a
				// PDA entry of 5 gives a new value of 7, and the full 5 is moved.
				deltaQty = (int)enteredQty - allocationTransaction.getEmergency();
				int qtyEmergToBeSet;
				if (isForWeb)
					qtyEmergToBeSet = (int)enteredQty;
				else
					qtyEmergToBeSet = (int)(allocationTransaction.getEmergency() + enteredQty);
				if (qtyEmergToBeSet != allocationTransaction.getEmergency()) {
					allocationTransaction.setEmergency(qtyEmergToBeSet);
					atChanged = true;
				}
				// Unlike reallocation, the web user is always set, even for an ID of zero or less.
				allocationTransaction.setWebUser(new WEBUser(webUser));
				if (atChanged)
					pdAllocationTransaction.store(allocationTransaction);
			} else 
				return;
		} else {// if the allocation transaction does not exist, then we have to create it
			allocationTransaction = new AllocationTransaction();
			allocationTransaction.setAllocationDate(requestedDate);
			allocationTransaction.setDistributionPointLink(new DistributionPointLink(consumptionPointID));
			if (replenishmentScheduleID > 0) 
				allocationTransaction.setStockCountScheduleLink(new StockCountScheduleLink(replenishmentScheduleID));
			// if it is done from the web, join the allocation transaction with the product, 
			// size and finishing method provided as arguments
			if (!isForWeb && product != null ) {
				allocationTransaction.setProduct(new ProductLink(product.getProductID()));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(product.getSizeDefinitionID()));
				allocationTransaction.setFinishingMethod(new FinishingMethod(product.getFinishingMethodID()));
			} else {
				allocationTransaction.setProduct(new ProductLink(productID));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinitionID));
				allocationTransaction.setFinishingMethod(new FinishingMethod(finishingMethodID));
			}
			allocationTransaction.setFromDistributionPointLink(new DistributionPointLink(fromConsumptionPointID));
			allocationTransaction.setTransactionType(2);
			// An emergency row carries only the emergency quantity: par level is set to the fixed
			// value -999, and on-hand, stocked and returned are empty.
			allocationTransaction.setParLevel(-999);
			allocationTransaction.setOnHand(null);
			allocationTransaction.setStocked(null);
			allocationTransaction.setEmergency((int)enteredQty);
			allocationTransaction.setReturned(null);
			// Origin 1 for web and 2 for PDA; the Windows PDA flag does not apply here.
			allocationTransaction.setOrigin(isForWeb? 1 : 2);
			allocationTransaction.setWebUser(new WEBUser(webUser));
			allocationTransaction.setUploadedTimestamp (new Date (System.currentTimeMillis()));
			pdAllocationTransaction.create(allocationTransaction);
		}
		createAllocationTransactionPDA(isForWeb, countTransactionTimestamp, allocationTransaction);
		//finds the delivery history matching the allocation parameters
		DistributionPoint dp = new DistributionPoint(consumptionPointID);
		pdDistributionPoint.loadInfo(dp);
		DeliveryHistory toDH = searchOrCreateDeliveryHistory(
									isForWeb?productID:product.getProductID(), 
									isForWeb?sizeDefinitionID:product.getSizeDefinitionID(), 
									isForWeb?finishingMethodID:product.getFinishingMethodID(), 
									customerID, 
									requestedDate.getTime(), 
									dp.getDepartment().getID(), 
									consumptionPointID,
									fromConsumptionPointID, 
									DELIVERY_HISTORY_TYPE_TO);
		DistributionPoint fromDp = new DistributionPoint(fromConsumptionPointID);
		pdDistributionPoint.loadInfo(fromDp);
		
		// Giving side, keyed by the from point's department. The move below follows the
		// reallocation rule: a zero web delta skips it, and PDA calls always move the full entered
		// quantity.
		DeliveryHistory fromDH = searchOrCreateDeliveryHistory(
									isForWeb?productID:product.getProductID(), 
									isForWeb?sizeDefinitionID:product.getSizeDefinitionID(), 
									isForWeb?finishingMethodID:product.getFinishingMethodID(), 
									customerID,
									requestedDate.getTime(), 
									fromDp.getDepartment().getID(), 
									consumptionPointID,
									fromConsumptionPointID, 
									DELIVERY_HISTORY_TYPE_FROM);
		
		// Emergency is additive
		if (deltaQty!=0 || !isForWeb) {
			// only web reallocate delta quantities
			// update quantity on the from dh
			pdDeliveryHistory.updateRellocatedDeliveryForWeb(fromDH, -1L * (isForWeb?deltaQty:enteredQty));
			// update qty on to dh
			pdDeliveryHistory.updateRellocatedDeliveryForWeb(toDH, (isForWeb?deltaQty:enteredQty));

			// The source side is adjusted with type 2, zero on-hand and the negative quantity; the
			// target side uses the general adjustment call with a null in place of on-hand and the
			// positive quantity.
			if (AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY")) {
				pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustmentSource(2,
																				  0L, 
																				  (int)(-1L*(isForWeb?deltaQty:enteredQty)),
																				  fromDH.getDistributionPointLink().getID(), 
																				  customerID, 
																				  fromDH.getProductLink().getID(), 
																				  fromDH.getSizeDefinitionLink().getID(), 
																				  fromDH.getFinishingMethod().getID(), 
																				  requestedDate, 
																				  12);
				pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment (requestedDate, 
																				customerID, 
																				toDH.getDistributionPointLink().getID(),
																				toDH.getProductLink().getID(),
																				toDH.getSizeDefinitionLink().getID(),
																				toDH.getFinishingMethod().getID(),
																				12, null, (int)(isForWeb?deltaQty:enteredQty));
			}
		}
	}
	
	// PDA entry for returns; it mirrors processEmergencyPDA and leaves the allocation status
	// alone.
	public void processReturnPDA (LACountTransactionDTO ct, long webUser) throws Exception {
		processReturn (ABSUtil.fromLongToDate(ct.getRequestedDelDate()),
						ct.getReplenishmentSchedule(), 
						ct.getConsumptionPointID(), 
						ct.getFromConsumptionPointID(), 
						ct.getProductID(), -1L, -1L, 
						ct.getEnteredQuantity(), 
						webUser, ct.getCustomerID(), false, new Timestamp (ct.getTransactionTimestamp()));
	}
	
	// Return worker, using transaction type 3. It updates only the returned quantity (web
	// replaces, PDA adds) and moves it the opposite way: the FROM history gains and the TO history
	// loses.
	public void processReturn (Date requestedDate, 
								long replenishmentScheduleID, 
								long consumptionPointID, 
								long fromConsumptionPointID, 
								long productID, long sizeDefinitionID, long finishingMethodID, 
								long enteredQty, 
								long webUser, 
								long customerID, boolean isForWeb, Timestamp countTransactionTimestamp) throws ServerArchipelException {
		AllocationTransaction allocationTransaction = pdAllocationTransaction.getAllocationTransactionForTransactionType(
																requestedDate, 
																replenishmentScheduleID, 
																consumptionPointID, 
																fromConsumptionPointID, 
																productID, 
																sizeDefinitionID, 
																finishingMethodID, 
																3, 
																isForWeb);
		// For a new transaction the delta is the whole entered quantity.
		int deltaQty = (int)enteredQty;
		LAProductDTO product = pdProduct.getProductForLACustomerProduct(productID);
		boolean isAllocationTransactionAlreadyProcess =  !isForWeb && countTransactionTimestamp != null && pdAllocationTransactionPDA.isAllocationTransactionAlreadyProcessed(allocationTransaction, countTransactionTimestamp);
		if (allocationTransaction != null) {
			if(!isAllocationTransactionAlreadyProcess) {
				pdAllocationTransaction.loadInfo(allocationTransaction);
				boolean atChanged = false;
				// Example: stored returned 4 and web entry 1 give delta -3; FROM then gets -3 and
				// TO gets +3 below, undoing part of the earlier return.
				deltaQty = (int)enteredQty - allocationTransaction.getReturned();
				
				int qtyReturnedToBeSet;
				if (isForWeb)
					qtyReturnedToBeSet = (int)enteredQty;
				else
					qtyReturnedToBeSet = (int)(allocationTransaction.getReturned() + enteredQty);
				if (qtyReturnedToBeSet != allocationTransaction.getReturned() ){
					allocationTransaction.setReturned(qtyReturnedToBeSet);
					atChanged = true;
				}
				// The web user is always set, as in the emergency flow.
				allocationTransaction.setWebUser(new WEBUser(webUser));
				if (atChanged)
					pdAllocationTransaction.store(allocationTransaction);
			} else 
				return;
		} else {// if the allocation transaction does not exist, then we have to create it
			allocationTransaction = new AllocationTransaction();
			allocationTransaction.setAllocationDate(requestedDate);
			allocationTransaction.setDistributionPointLink(new DistributionPointLink(consumptionPointID));
			if (replenishmentScheduleID > 0) 
				allocationTransaction.setStockCountScheduleLink(new StockCountScheduleLink(replenishmentScheduleID));
			// if it is done from the web, join the allocation transaction with the product, 
			// size and finishing method provided as arguments
			if (!isForWeb && product != null) {
				allocationTransaction.setProduct(new ProductLink(product.getProductID()));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(product.getSizeDefinitionID()));
				allocationTransaction.setFinishingMethod(new FinishingMethod(product.getFinishingMethodID()));
			} else {
				allocationTransaction.setProduct(new ProductLink(productID));
				allocationTransaction.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinitionID));
				allocationTransaction.setFinishingMethod(new FinishingMethod(finishingMethodID));
			}
			allocationTransaction.setFromDistributionPointLink(new DistributionPointLink(fromConsumptionPointID));
			allocationTransaction.setTransactionType(3);
			// A return row carries only the returned quantity: par level is set to -999, and
			// on-hand, stocked and emergency are empty.
			allocationTransaction.setParLevel(-999);
			allocationTransaction.setOnHand(null);
			allocationTransaction.setStocked(null);
			allocationTransaction.setEmergency(null);
			allocationTransaction.setReturned((int)enteredQty);
			allocationTransaction.setOrigin(isForWeb? 1 : 2);
			allocationTransaction.setWebUser(new WEBUser(webUser));
			allocationTransaction.setUploadedTimestamp (new Date (System.currentTimeMillis()));
			pdAllocationTransaction.create(allocationTransaction);
		}
		// Records the PDA timestamp for non-web timestamped calls, whether the transaction was
		// found or created.
		createAllocationTransactionPDA(isForWeb, countTransactionTimestamp, allocationTransaction);
		//finds the delivery history matching the allocation parameters
		DistributionPoint dp = new DistributionPoint(consumptionPointID);
		pdDistributionPoint.loadInfo(dp);
		DeliveryHistory toDH = searchOrCreateDeliveryHistory(
									isForWeb?productID:product.getProductID(), 
									isForWeb?sizeDefinitionID:product.getSizeDefinitionID(), 
									isForWeb?finishingMethodID:product.getFinishingMethodID(), 
									customerID, 
									requestedDate.getTime(), 
									dp.getDepartment().getID(), 
									consumptionPointID,
									fromConsumptionPointID, 
									DELIVERY_HISTORY_TYPE_TO);
		DistributionPoint fromDp = new DistributionPoint(fromConsumptionPointID);
		pdDistributionPoint.loadInfo(fromDp);
		// Giving side. The signs below are reversed from reallocation: the returned quantity is
		// added to FROM and subtracted from TO.
		DeliveryHistory fromDH = searchOrCreateDeliveryHistory(
									isForWeb?productID:product.getProductID(), 
									isForWeb?sizeDefinitionID:product.getSizeDefinitionID(), 
									isForWeb?finishingMethodID:product.getFinishingMethodID(), 
									customerID, requestedDate.getTime(), 
									fromDp.getDepartment().getID(), 
									consumptionPointID,
									fromConsumptionPointID, 
									DELIVERY_HISTORY_TYPE_FROM);
		
		// Return is additive
		if (deltaQty!=0 || !isForWeb) {
			// only web reallocate delta quantities
			// update quantity on the from dh
			pdDeliveryHistory.updateRellocatedDeliveryForWeb(fromDH, isForWeb?deltaQty:enteredQty);
			// update qty on to dh
			pdDeliveryHistory.updateRellocatedDeliveryForWeb(toDH, -1L * (isForWeb?deltaQty:enteredQty));
			
			// With the setting on, the source gets type 3 with the positive quantity and the
			// target gets the negative quantity through the general adjustment call.
			if (AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY")) {
				pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustmentSource(3,
																					0L, 
																					(int)(isForWeb?deltaQty:enteredQty),
																					fromDH.getDistributionPointLink().getID(), 
																					customerID, 
																					fromDH.getProductLink().getID(), 
																					fromDH.getSizeDefinitionLink().getID(), 
																					fromDH.getFinishingMethod().getID(), 
																					requestedDate, 
																					12);
				pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment (requestedDate, 
																				customerID, 
																				toDH.getDistributionPointLink().getID(),
																				toDH.getProductLink().getID(),
																				toDH.getSizeDefinitionLink().getID(),
																				toDH.getFinishingMethod().getID(),
																				12, null, (int)(-1L*(isForWeb?deltaQty:enteredQty)));
			}
		}
	}

	// Returns the delivery history for a product, size, finishing method, customer and date,
	// creating one with zero amounts and prices when none is found. The TO branch looks it up by
	// the dipID point and that point's department. The FROM branch looks it up by depID with -1 as
	// the point; a new FROM row is placed at fromDipID and its department when fromDipID is
	// positive, else at depID and the first distribution point of that department. Customer and
	// product are loaded up front because a new row needs currency, default business unit, parent
	// product and pack flag.
	private DeliveryHistory searchOrCreateDeliveryHistory (long productID, long sizeID, long finishingMethodID, long customerID, long delDate, long depID, long dipID, long fromDipID, int toOrFrom) throws ServerArchipelException {
		// Piece weight is only looked up when the database code is ANG; for any other code new
		// rows get 0.0.
		boolean angDatabase = AppServer.getInstance().getDatabaseCode().equals("ANG");
	    
		Date date = new Date(delDate);
		double pieceWeight = 0.0;
		boolean weigthComputed = false;
		
		DeliveryHistory dh = null;
		Customer c = new Customer (customerID);
		pdCustomer.loadInfo(c);
		Product p = new Product (productID);
		pdProduct.loadInfo(p);
		
		if (toOrFrom == DELIVERY_HISTORY_TYPE_TO) {
			DistributionPoint distribuitonPoint = new DistributionPoint(dipID);
			pdDistributionPoint.loadInfo(distribuitonPoint);
		
			// Receiving lookup: the department comes from the loaded distribution point, not from
			// depID.
			dh = pdDeliveryHistory.findDH(customerID, distribuitonPoint.getDepartment().getID(), dipID, productID, sizeID, finishingMethodID, date); 
			if (dh == null) {
				dh = new DeliveryHistory();
				dh.setCustomerLink(new CustomerLink (customerID));
				dh.setDepartmentLink(new DepartmentLink(distribuitonPoint.getDepartment().getID()));
				dh.setDistributionPointLink(new DistributionPointLink (dipID));
				dh.setProductLink(new ProductLink(productID));
				dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
				dh.setFinishingMethod(new FinishingMethod(finishingMethodID));
				
				dh.setDeliveryDate(date);
				dh.setDayNumber(ABSUtil.getABSDayOfWeek(date));
				dh.setWeek(ABSUtil.getWeekNumber(date));
				dh.setYear(ABSUtil.getYearNumberOfWeek(date));
				// The product itself is stored as the parent pack product, and the loaded
				// product's parent as the parent product.
				dh.setParentPackProductID(productID);
				dh.setParentProductID(p.getParentProduct().getID());
				dh.setCurrency(c.getCurrency());
				dh.setAmountOrdered(0L);
				dh.setAmountDelivered(0L);
				dh.setAmountStandard(0L);
				dh.setAmountShortage(0L);
				dh.setPrice(0.0);
				dh.setDiscount(0.0);
				dh.setInternalPrice(0.0);
					
				// Pack indication is 3 for pack products and 1 for all others.
				if (p.isPack())
					dh.setPackIndication((short)3);
				else 
					dh.setPackIndication((short)1);
				
				// Both the process and the invoice business unit take the customer's default
				// business unit.
				dh.setProcessBusinessUnit(c.getDefaultBU());
				dh.setInvoiceBusinessUnit(c.getDefaultBU());
				
				if (angDatabase) {
					ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID());
	
					// The customer-specific soil weight wins when present and nonzero; otherwise
					// the product's theoretical weight is used.
					if (plpc != null && plpc.getSoilWeight() != 0)
						pieceWeight = plpc.getSoilWeight();
					else
						pieceWeight = p.getTheoreticalWeight();
					weigthComputed = true;
				}
				
				dh.setPieceWeight(pieceWeight);
				
				// Only new rows are created here; a found row is returned as is, and the caller
				// applies the quantity change.
				pdDeliveryHistory.create(dh);
			}
		} else {
			DepartmentLink departmentLinkForDeliveryHistory = null;
			DistributionPointLink distributionPointLinkForDeliveryHistroy = null;
			
			// A positive fromDipID places a new FROM row at that exact point and its department.
			if (fromDipID > 0) {
				DistributionPoint fromDistributionPoint = new DistributionPoint(fromDipID);
				pdDistributionPoint.loadInfo(fromDistributionPoint);
				
				departmentLinkForDeliveryHistory = new DepartmentLink(fromDistributionPoint.getDepartment().getID());
				distributionPointLinkForDeliveryHistroy = new DistributionPointLink(fromDistributionPoint.getID());
			} else {
				departmentLinkForDeliveryHistory = new DepartmentLink(depID);
				// Without a from point, the first distribution point of the department is used.
				distributionPointLinkForDeliveryHistroy = new DistributionPointLink(pdDistributionPoint.getFirstDistributionPointOfDepartment(depID, false));
			}
			
			// The FROM lookup uses depID and -1 for the point, so it can find a row at any point
			// of that department.
			dh = pdDeliveryHistory.findDH(customerID, depID, -1L, productID, sizeID, finishingMethodID, date); 
			if (dh == null) {
				dh = new DeliveryHistory();
				
				dh.setCustomerLink(new CustomerLink (customerID));
				dh.setDepartmentLink(departmentLinkForDeliveryHistory);
				dh.setDistributionPointLink(distributionPointLinkForDeliveryHistroy);
				dh.setProductLink(new ProductLink(productID));
				dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
				dh.setFinishingMethod(new FinishingMethod(finishingMethodID));
				
				dh.setDeliveryDate(date);
				dh.setDayNumber(ABSUtil.getABSDayOfWeek(date));
				dh.setWeek(ABSUtil.getWeekNumber(date));
				dh.setYear(ABSUtil.getYearNumberOfWeek(date));
				dh.setParentPackProductID(productID);
				dh.setParentProductID(p.getParentProduct().getID());
				dh.setCurrency(c.getCurrency());
				dh.setAmountOrdered(0L);
				dh.setAmountDelivered(0L);
				dh.setAmountStandard(0L);
				dh.setAmountShortage(0L);
				dh.setPrice(0.0);
				dh.setDiscount(0.0);
				dh.setInternalPrice(0.0);
					
				if (p.isPack())
					dh.setPackIndication((short)3);
				else 
					dh.setPackIndication((short)1);
				
				dh.setProcessBusinessUnit(c.getDefaultBU());
				dh.setInvoiceBusinessUnit(c.getDefaultBU());
				
				// Same weight rule as the receiving branch: the customer soil weight when nonzero,
				// else the theoretical weight.
				if (angDatabase && !weigthComputed) {
					ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID());
					if (plpc != null && plpc.getSoilWeight() != 0)
						pieceWeight = plpc.getSoilWeight();
					else
						pieceWeight = p.getTheoreticalWeight();
					weigthComputed = true;
				}
				
				dh.setPieceWeight(pieceWeight);
				
				pdDeliveryHistory.create(dh);
			}
		}
			
		return dh;
	} 

	
	// Returns the allocation status for a date, schedule and consumption point. The lookup signals
	// "none" with -1, and only then is a new row created with the given status, origin and user;
	// an existing row is not changed by the status argument. An existing row is returned as an
	// object holding its ID without a loadInfo call, unlike updateAllocationStatus.
	public AllocationStatus findAndCreateAllocationStatus(long webUserID, Date requestedDeliveryDate, long replenishmentScheduleID, 
														  long consumptionPointID, int status, int origin) throws ServerArchipelException {
		long allocationStatusID = pdAllocationStatus.getAllocationStatusForConsumptionPoint(requestedDeliveryDate, replenishmentScheduleID, consumptionPointID);
		AllocationStatus as = null;
		if (allocationStatusID == -1L) {
			as = new AllocationStatus();
			as.setAllocationDate(requestedDeliveryDate);
			// Any ID of zero or more is linked here, while the transaction methods require an ID
			// above zero.
			if (replenishmentScheduleID > -1) 
			as.setStockCountScheduleLink(new StockCountScheduleLink(replenishmentScheduleID));
			as.setDistributionPointLink(new DistributionPointLink (consumptionPointID));
			as.setStatus(status);
			as.setOrigin(origin);
			as.setWebUser(new WEBUser(webUserID));
			as.setUploadTimestamp(new Date(System.currentTimeMillis()));
			pdAllocationStatus.create(as);
		} else
			as = new AllocationStatus(allocationStatusID);
		
		return as;
	}
	
	// Loads the status row by ID, then overwrites its user, status and upload time before storing.
	// Loading first keeps the other fields as stored.
	public void updateAllocationStatus(long allocationStatusID, int status, long webUserI) throws ServerArchipelException {
		AllocationStatus allocationStatus = new AllocationStatus(allocationStatusID);
		pdAllocationStatus.loadInfo(allocationStatus);
		allocationStatus.setWebUser(new WEBUser(webUserI));
		allocationStatus.setStatus(status);
		allocationStatus.setUploadTimestamp(new Date(System.currentTimeMillis()));
		pdAllocationStatus.store(allocationStatus);
	}
	
	// Records the PDA timestamp against the transaction ID for non-web calls that carry a
	// timestamp. The same data-access object is asked at the start of each worker whether this
	// transaction and timestamp were already processed, which is how a re-sent PDA upload is
	// skipped.
	private void createAllocationTransactionPDA (boolean isForWeb, Timestamp countTransactionTimestamp, AllocationTransaction allocationTransaction) throws ServerArchipelException {
		if(!isForWeb   && countTransactionTimestamp != null) {
			AllocationTransactionPDA  atp = new AllocationTransactionPDA(allocationTransaction.getID());
			atp.setAllocationTransaction(allocationTransaction);
			atp.setPdaTimestamp(countTransactionTimestamp);
			pdAllocationTransactionPDA.create(atp);
		}
	}
}
