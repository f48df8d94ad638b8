package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.scan.IPDDeliveryLoad;
import obvatia.dal.scan.IPDDeliveryLoadDetail;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.scan.DTOItemDetailsRouteReturns;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Fields are transient and the bean is proxied by target class, so callers always go through the
 * proxy that applies the transactional annotations.
 */
@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr
{
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDScan pdScan;
	
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDDeliveryPoint pdDeliveryPoint;
	private transient IPDDeliveryLoad pdDeliveryLoad;
	private transient IPDDeliveryLoadDetail pdDeliveryLoadDetail;
	private transient IPDRouteTransaction pdRouteTransaction;
	

	/**
	 * Commits on success; all writes in this method share one transaction.
	 */
	@AbsTransactional(doCommit = true)	
	public void updateStatusAndDecreaseWIForRouteReturnedToStock(UniqueItem ui) throws ServerArchipelException
	{
		// only non pool items that are still in a wearer inventory are processed
		if (ui != null && ui instanceof UniqueItemNonPool && ((UniqueItemNonPool)ui).getWearerInventory() != null)
		{
			// The wearer inventory check above does not guarantee an employment; the null checks
			// below guard the chain up to the customer.
			WearerEmployment wearerEmployment = ((UniqueItemNonPool)ui).getWearerEmployment();
			
			if (wearerEmployment != null && wearerEmployment.getWearer() != null && wearerEmployment.getWearer().getCustomer() != null)
			{
				// The customer is needed to look up the product list price valid on the current
				// date.
				long custID = wearerEmployment.getWearer().getCustomer().getID();
				Date currentDate = new Date(System.currentTimeMillis());
				
				// A missing finishing method is passed as -1 rather than null, so the lookup
				// always gets a number. Product and size definition are read without null checks
				// and must be set.
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(currentDate, custID, ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod() == null ? -1 : ui.getFinishingMethod().getID());
				// The wearer inventory and inventory credit are updated before the item status
				// changes, within the same committed transaction.
				getScanProcedures().createOrUpdateWearerInvAndInvCredit(ui, plpc, 2, currentDate);
			}
			// The status update runs even when no customer was found, so the item still leaves the
			// wearer flow without an inventory or credit adjustment.
			pdUniqueItem.updateStatusForRouteReturnedToStock(ui.getID());
		}
	}
	
	/**
	 * Method that fetches the delivery load details for temp garment assignment.
	 * @param pDeliveryLoadID - the id of the delivery load.
	 * @return DeliveryLoad - the object returned.
	 * @throws ServerArchipelException - exception thrown from the server.
	 */	
	public DeliveryLoad getDeliveryLoadForWearerTempAssignment(long pDeliveryLoadID) throws ServerArchipelException
	{
		return pdDeliveryLoad.getDeliveryLoadDetailsForTempGarmentAssignment(pDeliveryLoadID);
	}
	

   public Customer getLastScannedCustomer(long pBusinessUnitID, String pScanStation) throws ServerArchipelException
   {
      return pdScan.getLastScannedCustomer(pBusinessUnitID, pScanStation);
   }
   
	/**
	 * Method that is used to fetch the customer details for delivery load.
	 * @param pDeliveryLoadID - the id of the delivery load.
	 * @return DeliveryLoad - the return object.
	 * @throws ServerArchipelException - exception thrown from the server.
	 */
	public DeliveryLoad getDeliveryLoadCustomerDetails(long pDeliveryLoadID) throws ServerArchipelException
	{
		return pdDeliveryLoad.getDeliveryLoadCustomerDetails(pDeliveryLoadID);
	}

	/**
	 * Method to check if the quantity of a unique item is fully delivered.
	 * @param pDeliveryLoadID - the id of the delivery load header.
	 * @param pUniqueItemID - the id of the unique item.
	 * @return boolean - true if quantity is fully delivered
	 */		
	public boolean isAllQuantityDelivered(long pDeliveryLoadID, long pUniqueItemID) throws ServerArchipelException
	{
		return pdDeliveryLoad.isAllQuantityDelivered(pDeliveryLoadID, pUniqueItemID); 
	}
	
	/**
	 * Method that makes the assignment of the garment item to the temporary
	 * assign pool
	 * 
	 * @param pScanInfo
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public int processUniqueItemForTemporaryAssign(UniqueItemScanInfo pScanInfo,
			WearerEmployment pWearerEmployment, DeliveryLoad pDeliveryLoad)
			throws ServerArchipelException
	{
		// The bean is fetched at call time from Main rather than injected, so each call uses
		// whatever instance the container hands out.
		return Main.getBean(TemporaryAssignPoolProcess.class).processTemporaryAssignPoolGarments(pScanInfo, pWearerEmployment, pDeliveryLoad);
	}
	
	/**
	 * Method that retrieves what was returned to stock using a route return process.
	 * @param pRouteControlID - the id of the route control
	 * @param pLanguageID - the id of the language
	 * @param pShowRouteCodeColumn - whether the route code column is shown
	 * @return List - the list of unique items returned to stock
	 * @throws ServerArchipelException - the exception thrown by the database
	 */	
	public List<DTOItemDetailsRouteReturns> getItemsReturned(long pRouteControlID, long pLanguageID, boolean pShowRouteCodeColumn) throws ServerArchipelException
	{
		return pdRouteTransaction.getItemsReturned(pRouteControlID, pLanguageID, pShowRouteCodeColumn);
	}
	
	/**
	 * Commits the stack check result; the returned int comes straight from the scan service.
	 */
	@AbsTransactional(doCommit = true)
	public int doStackCheckAfterPackingNoteError(long multiReadScanBatchID, int stackSize, long packingNoteID) throws ServerArchipelException
	{
		return scanService.doStackCheckAfterPackingNoteError(multiReadScanBatchID, stackSize, packingNoteID);
	}
	
	public boolean existsDummyForPoolWearer(long uniqueItemID)throws ServerArchipelException
	{
		return pdUniqueItem.existsDummyForPoolWearer(uniqueItemID);
	}

	/**
	 * This method determines whether the whole quantities have been delivered for the 
	 * unique items relative to the delivery load header.
	 * @param pDeliveryLoadHeaderID id of the delivery load header
	 * @return boolean true if all quantities have been delivered
	 * @throws ServerArchipelException exception thrown by the application
	 */
	public boolean isDeliveryLoadComplete(long pDeliveryLoadHeaderID) throws ServerArchipelException
	{
		return pdDeliveryLoad.isDeliveryLoadCompleted(pDeliveryLoadHeaderID);
	}

	/**
	 * Retrieve the route transaction for a delivery load detail entry.
	 *
	 * @param pDeliveryLoadDetailID the delivery load detail id
	 *
	 * @return the route transaction id
	 *
	 * @throws ServerArchipelException thrown if an error has occurred
	 */
	public long getRouteIDForDeliveryLoadDetail(long pDeliveryLoadDetailID)
		throws ServerArchipelException
	{
		return pdDeliveryLoadDetail.getRouteIDForDeliveryLoadDetail(pDeliveryLoadDetailID);
	}

	/**
	 * Method that retrieves the Delivery Point of a wearer employment.
	 * @param pWearerEmploymentID - the id of the wearer employment
	 * @return DeliveryPoint - the delivery point of the wearer employment
	 */
	public DeliveryPoint getDeliveryPointForWearerEmployment(long pWearerEmploymentID) throws ServerArchipelException
	{
		return pdDeliveryPoint.getDeliveryPointForWearerEmployment(pWearerEmploymentID);
	}
	
	/**
	 * Method that rags the unique item of the given return to stock DTO
	 * with the given rag reason.
	 * 
	 * @param pUniqueItemDTO
	 * @param pRagReason
	 * 
	 */	
	@AbsTransactional(doCommit = true)
	public void ragUniqueItem(DTOUniqueItemReturnToStock pUniqueItemDTO, RagReason pRagReason) throws ServerArchipelException
	{
		UniqueItem lUniqueItem = pUniqueItemDTO.getUniqueItem();
		// Emblems are cleared on the item before ragging, so the rag step below receives it with
		// no emblems set.
		lUniqueItem.setAllEmblems(null);
		
		// Residual value is passed twice, as both the residual and the rag residual value, so the
		// two always match. Mark on stock is the inverse of customer ownership: a customer owned
		// item is never marked on stock. The last argument depends on the current status: code
		// "20" gives 3, any other code gives 4. getStatus() must not be null here or the call
		// throws a NullPointerException.
		ragUniqueItem(lUniqueItem, 									// unique item
				lUniqueItem.getSizeDefinition(), 					// size
				pUniqueItemDTO.getResidualValuePercentage(),		// resid. value	
				pUniqueItemDTO.getResidualValuePercentage(),		// rag resid. value	
				-1, 												// stock number
				pRagReason,											// rag reason
				lUniqueItem.getUniqueItemFixedInfo().getQualityGrade(), // quality grade		
				null,												// forecast type	
				!lUniqueItem.isCustomerOwned(), 					// mark on stock
				pUniqueItemDTO.getResidualPlpc(),
				2,
				-1L,
				lUniqueItem.getStatus().getCode().equals("20") ? 3 : 4);
	}
	

	/**
	 * Method that processes route return complete and is called when a user has returned all
	 * laundry for route customer encode or closes the scan unique item screen
	 * @param pRouteControlID - the id of the route control completed
	 */
	@AbsTransactional(doCommit = true)
	public void processRouteComplete(long pRouteControlID) throws ServerArchipelException
	{
		// Like the temporary assign call, the procedures bean is looked up at call time and runs
		// inside this committed transaction.
		Main.getBean(RouteReturnsProcedures.class).
			processRouteComplete(pRouteControlID);
		
	}
	
}
