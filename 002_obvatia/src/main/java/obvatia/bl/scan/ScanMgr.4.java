package obvatia.bl.scan;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDRepairType;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDTransactionType;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.webservice.IPDWebServiceTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service @Scope(proxyMode = ScopedProxyMode.TARGET_CLASS) @AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {
	private transient IPDUniqueItem  pdUniqueItem;
	private transient IPDWearerInventory pdWearerInventory;
	private transient IPDScan pdScan;
	private transient IPDDeliveryScan pdDeliveryScan;
	private transient IPDAutomaticFlag pdAutomaticFlag;
	private transient IPDTransactionType pdTransactionType;
	private transient IPDRepairHistory pdRepairHistory;
	private transient IPDRepairType pdRepairType;
	private transient IPDGDTransaction pdGDTransaction;
	private transient IPDWebServiceTransaction pdWebServiceTransaction;
	private transient IPDStockTransferUniqueItem pdStockTransferUniqueItem;
	private transient IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	
	 /**
	  * Replaces a unique item's primary or secondary ID code and records the change as a pair of
	  * web service transactions ("D" then "A") and a pair of scans (90 then 91), plus a pair of GD
	  * transactions when the item's wearer uses a garment dispenser. Returns the ID code actually
	  * applied, which is a freshly generated one when isGenerate is true.
	  */
	 @SuppressWarnings("null")
	@AbsTransactional(doCommit = true)
	   public String changeIDCode(UniqueItem uniqueItem, String newIDCode, boolean isPrimary, boolean isGenerate) throws ServerArchipelException {
		   boolean exportSecondary = false;
		   // If the setting cannot be read, the error is only logged and exportSecondary stays
		   // false, so only primary ID changes pass the GD export check below unless the interface
		   // type is 5 or 6.
		   try {exportSecondary = AppServer.getBooleanSettingValue("EXPORTSECONDARYIDCODE"); } catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, ""); } 
		   // Captured before anything is changed, because the item object still carries the old
		   // code until it is reassigned after the first scan.
		   String oldIDCode="";
		   if (isPrimary){
			   oldIDCode=uniqueItem.getPrimaryID();
		   }
		   else{
			   oldIDCode=uniqueItem.getSecondaryID();
		   }
		   // generate idcode if needed
		   String bucode=getSession().getCurrentBusinessUnit().getCode();
		   long buID=getSession().getCurrentBusinessUnit().getID();
		   // The item's own business unit takes precedence over the session's, but only when it
		   // has a code; otherwise both ID and code come from the session business unit, so the
		   // pair always belongs to one unit.
		   if (uniqueItem.getBusinessUnit() != null && uniqueItem.getBusinessUnit().getCode() != null)
		   {
			   buID=uniqueItem.getBusinessUnit().getID();
			   bucode=uniqueItem.getBusinessUnit().getCode();
		   }
		   
		   if (isGenerate){
			   newIDCode = scanService.generateIdCodeBU(1, buID, bucode);
		   }
		   // create webservicetransaction
		   long oldWebServiceTransactionID=pdUniqueItem.createWebServiceTransaction(uniqueItem, "D", -1L);
	       
		   // update in uniqueItem table the idcode
		   pdUniqueItem.changeUniqueItemIDCode(uniqueItem.getID(), newIDCode, isPrimary);
		   // Stock transfer lines keyed by the old code are repointed to the new one in the same
		   // transaction.
		   pdStockTransferUniqueItem.updatePrimaryIDForStockTransferUniqueItem(uniqueItem.getID(), oldIDCode, newIDCode);

		   // create webservicetransaction
		   long newWebServiceTransactionID=pdUniqueItem.createWebServiceTransaction(uniqueItem, "A", -1L);
		   
		   // make a scan of that action
		   Scan scan=uniqueItem.makeScan(getSession().toUserSession(), 90);
		   pdScan.create(scan);
		   pdWebServiceTransaction.updateScanID(oldWebServiceTransactionID, scan.getID());

		   // make another scan after assigning the new IDcode
		   if (isPrimary){
			   uniqueItem.setPrimaryID(newIDCode);
		   }
		   else{
			   uniqueItem.setSecondaryID(newIDCode);
		   }
		   Scan newScan=uniqueItem.makeScan(getSession().toUserSession(), 91);
		   // Stamped one second later so the scan with the new code sorts after the scan with the
		   // old code even when both are made in the same instant.
		   newScan.setScanTimestamp(new Timestamp(System.currentTimeMillis()+1000));
		   pdScan.create(newScan);
		   
		   pdWebServiceTransaction.updateScanID(newWebServiceTransactionID, newScan.getID());
		   
			if (pdUniqueItem.isUniqueItemConnectedToWearerWithGD(uniqueItem.getID())){
				
				int GDInterfaceType=pdCustomerGarmentDispenser.getCGDInterfaceType(uniqueItem.getCustomer().getID());
				
				/* code piece below to mark changeid for GD dispensers */
				   if ((exportSecondary && !isPrimary) || (!exportSecondary && isPrimary) || GDInterfaceType==5 || GDInterfaceType==6){
					   Status statusNewGD=null;
					   // On failure the status stays null and the GD transactions are created
					   // without a status.
					   try {statusNewGD = new Status (AppServer.getInstance().getStatusID("GD","10",getSession().getLocale()));} catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, ""); } 
					   // The cast means this branch expects a non-pool item. The wearer's object
					   // flag is the fallback value, and the stored DummyForPool column, compared
					   // with "Y", overrides it when the lookup succeeds.
					   boolean wearerDummyForPool = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().isDummyForPool();
					   try {
						 wearerDummyForPool = "Y".equals(HelperService.getObjectByCode("wearer", "DummyForPool", 1, new String[]{"wearer_id"}, new Object[]{((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getID()}));  
					   } catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, ""); }

					   GDTransaction gd = new GDTransaction();
					   gd.setBusinessUnit(getSession().getCurrentBusinessUnit());
					   gd.setCustomer(uniqueItem.getCustomer());
					   gd.setGdTransactionType(22);
					   gd.setCreationDate(new Timestamp(System.currentTimeMillis()));
					   gd.setStatus(statusNewGD);
					   gd.setGarmentDispenserCode(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getGarmentDispenser().getCode());
					   gd.setWearerNumber(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getWearerNumber());
					   // Type 22 carries the codes as they were before the change: the old code in
					   // the changed slot and the current value in the other.
					   gd.setPrimaryID(isPrimary ? oldIDCode:uniqueItem.getPrimaryID());
					   gd.setSecondaryID(isPrimary ? uniqueItem.getSecondaryID():oldIDCode);
					   gd.setLastIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
					   gd.setProductCode(uniqueItem.getProduct().getCode());
					   gd.setSizeCode(uniqueItem.getSizeDefinition().getLegacySizeCode()!=null ? uniqueItem.getSizeDefinition().getLegacySizeCode() : uniqueItem.getSizeDefinition().getCode());
					   gd.setGradeCode(uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getCode());
					   gd.setNumberOfWashings(uniqueItem.getWashesTotal());
					   gd.setCustomerOwned(uniqueItem.isCustomerOwned());
					   if (((UniqueItemNonPool)uniqueItem).getWearerInventory()!=null){
						   // Refreshes the wearer inventory before its personalized flag is read
						   // on the next line.
						   pdWearerInventory.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerInventory()); // GD: filling with current info
						   }
					   gd.setPersonalizedItem(((UniqueItemNonPool)uniqueItem).getWearerInventory().isPersonalizedGarment());
					   gd.setAdminNr(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getCustomerEmployeeNumber());
					   gd.setWearerName(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer().getFullName());
					   gd.setDummyForPool(wearerDummyForPool);
					   gd.setCustomerOwned(uniqueItem.isCustomerOwned());
					   pdGDTransaction.create(gd);
					   
					   // second transaction with the new ID codes
					   gd.setGdTransactionType(20);
					   gd.setPrimaryID(uniqueItem.getPrimaryID());
					   gd.setSecondaryID(uniqueItem.getSecondaryID());
					   gd.setDummyForPool(wearerDummyForPool);
					   gd.setCustomerOwned(uniqueItem.isCustomerOwned());
					   pdGDTransaction.create(gd);
				   }
			}
		   return newIDCode;
	   }
	/**
	 * To generate a new IDCode
	*/
	public String generateIdCode(int  packageType) throws ServerArchipelException {
       return scanService.generateIdCode(packageType); 
	}

	public ArrayList getAllNotProcessedDeliveryScansOld(int tableType, SelectionCriteria sc) throws ServerArchipelException {
            	return pdDeliveryScan.getAllNotProcessedDeliveryScansOld(tableType,sc); 
	}
	public LabelPrinter getConfiguredLabelPrinter(long labelLayoutID, long workStationID) throws ServerArchipelException {
        return scanService.getConfiguredLabelPrinter(labelLayoutID,workStationID);
    }
	
	public LabelLayout getConfiguredLabelLayout(long customerID, long wearerFunctionID, int labelType) throws ServerArchipelException
	  {
	    return pdUniqueItem.getConfiguredLabelLayout(customerID, wearerFunctionID, labelType);
	  }
	@AbsTransactional(doCommit = true)
	   public String addSecondaryID(UniqueItem uniqueItem, String newIDCode,boolean isGenerate) throws ServerArchipelException {  
		   newIDCode=generateSecondaryID(uniqueItem,newIDCode,isGenerate);
		   // update in uniqueItem table
		   pdUniqueItem.addSecondaryID(uniqueItem.getID(), newIDCode,uniqueItem.getPrimaryID());
		   return newIDCode;
	   }
	
	/**
	 * Returns newIDCode unchanged unless isGenerate is true. In that case it generates one code
	 * for the item's business unit, or for the session's unit when the item has no unit code.
	 */
	public String generateSecondaryID(UniqueItem uniqueItem, String newIDCode,boolean isGenerate) throws ServerArchipelException {
 
		   String bucode=getSession().getCurrentBusinessUnit().getCode();
		   long buID=getSession().getCurrentBusinessUnit().getID();
		   if (uniqueItem.getBusinessUnit() != null && uniqueItem.getBusinessUnit().getCode() != null)
		   {
			   buID=uniqueItem.getBusinessUnit().getID();
			   bucode=uniqueItem.getBusinessUnit().getCode();
		   }
		   if (isGenerate){
			   	newIDCode = scanService.generateIdCodeBU(1, buID, bucode);
			   	return newIDCode;
		   }else{
		   		return newIDCode;
		   }
	   }
	
	   public ArrayList<AutomaticFlag> getAllAutomaticFlags(SelectionCriteria sc) throws ServerArchipelException {
	      // A null criteria is replaced by an empty one, so every flag is returned.
	      if (sc == null) { sc = new SelectionCriteria();}
	      return pdAutomaticFlag.getCollection(sc); //AutomaticFlag loaded from DB
	   }

	   @AbsTransactional(doCommit = true)
	   public void updateAutomaticFlag(AutomaticFlag obj) throws ServerArchipelException {
		  pdAutomaticFlag.store(obj);
		  // pass the changed flag on to the application server
		  AutomaticFlag autoFlag=(AutomaticFlag)obj;
		  // The application server is updated after the store, so its copy follows the stored
		  // value.
		  AppServer.getInstance().updateAutoFlag((int)autoFlag.getID(),autoFlag.getFlag());
	   }

	   @AbsTransactional(doCommit = true)
	   public int validateAutomaticFlag(AutomaticFlag obj) throws ServerArchipelException {
		   try { 
                      // Any failure is logged and reported as -1 instead of being thrown.
                      return scanService.validateAutomaticFlag(obj); 
                  } catch (Exception e) {ExceptionHandlerServer.handleWithLogOnly(e, ""); return -1;}
	   }

	   public PersistentObject getAutomaticFlag(long id) throws ServerArchipelException {
	      AutomaticFlag obj = new AutomaticFlag();
	      obj.setID(id);
	      pdAutomaticFlag.load(obj);
	      return obj; //AutomaticFlag loaded from DB
	   }

	   public ArrayList getAllTransactionTypes(SelectionCriteria sc) throws ServerArchipelException{
	      return pdTransactionType.getCollection(sc);
	   }

	   @AbsTransactional(doCommit = true)
	   public void updateTransactionType(TransactionType obj) throws ServerArchipelException {
		  pdTransactionType.store(obj);
	   }

	   public PersistentObject getTransactionType(long id) throws ServerArchipelException {
	    	  TransactionType obj = new TransactionType();
	    	  obj.setID(id);
	    	  pdTransactionType.load(obj);
	    	  return obj;
	   }
	   
	   public String getPrimaryOrSecondaryID(long id, boolean primary) throws ServerArchipelException {
		   return pdUniqueItem.getPrimaryOrSecondaryID(id, primary);
	   }
	   
	   public ArrayList getAllRepairHistorys(SelectionCriteria sc) throws ServerArchipelException {
		   // Object caching is switched on for the current transaction before the collection is
		   // loaded.
		   Transaction.startCaching(CacheManager.OBJECTS);
		   return pdRepairHistory.getCollection(sc); // RepairHistory loaded from DB
	   }

	   public ArrayList getDetailsRepairHistory(SelectionCriteria sc) throws ServerArchipelException {
		   return pdRepairHistory.dynamicGetCollection(sc);
	   }
	   
	   @AbsTransactional(doCommit = true)
	   public void updateRepairHistory(RepairHistory obj) throws ServerArchipelException {
		      pdRepairHistory.store(obj);
	   }

	   public ArrayList getRepairsForUniqueItem(long businessUnitID, long uniqueItemID, long lrepairDate)
	      throws ServerArchipelException
	   {
	      // The repair date arrives as a long and is converted to java.sql.Date before the query.
	      java.sql.Date repairDate = ABSUtil.fromLongToDate(lrepairDate);
	      return pdRepairHistory.getRepairsForUniqueItem(businessUnitID, uniqueItemID, repairDate);
	   }
	   
	   public List<RepairType> getAllRepairTypesDefaultFor() throws ServerArchipelException {
		      return pdRepairType.getAllRepairTypesDefaultFor();
	   }
	   
	   public ArrayList getAllAutoAddRepairTypes(long uniqueItemID) throws ServerArchipelException {
	      // When the session has no current business unit, -1 is passed as the business unit ID.
	      return pdRepairType.getAllAutoAddRepairTypes(uniqueItemID, getSession().getCurrentBusinessUnit()==null?-1:getSession().getCurrentBusinessUnit().getID());
	   }
	   
	   public ArrayList<RepairType> getAllRepairTypesForRepairPointer() throws ServerArchipelException {
		   // Requires a current business unit in the session; unlike getAllAutoAddRepairTypes,
		   // there is no fallback here.
		   return pdRepairType.getCollectionForRepairPointer(getSession().getCurrentBusinessUnit().getID());
	   }
}
