package obvatia.bl.contract;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductsInServiceTableRowHelper;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerMarketSegment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDSeason;
import obvatia.dal.customer.IPDSeasonType;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.product.ProductInServiceTableHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {
    //~ Instance fields ----------------------------------------------------------------

    private transient  IPDGeneralPriceList pdGeneralPriceList;
 
    private transient  IPDProductListPerCustomer pdProductListPerCustomer;
 
    private transient  IPDPriceListPerMarketSegment pdPriceListPerMarketSegment;
 
    private transient  IPDSeasonType pdSeasonType;
    
    private transient  IPDSeason pdSeason;

    private transient  IPDWearerInventory pdWearerInventory;

    private transient  IPDWorkOrder pdWorkOrder;

     

    //~ Methods ------------------------------------------------------------------------

    /**
     * Add a price list per market segment.
     *
     * @param    obj    the price list per market segment to be added
     *
     * @return    the ID of the created price list per market segment
     *
     * @throws    ServerArchipelException
     */

    @AbsTransactional(doCommit = true)
    public long addPriceListPerMarketSegment(PriceListPerMarketSegment obj) throws ServerArchipelException {
        return pdPriceListPerMarketSegment.create(obj);
    }

    /**
     * Update a price list per market segment.
     *
     * @param    obj    the price list per market segment to be updated
     *
     * @throws    ServerArchipelException
     */

    @AbsTransactional(doCommit = true)
    public void updatePriceListPerMarketSegment(PriceListPerMarketSegment obj) throws ServerArchipelException {
        pdPriceListPerMarketSegment.store(obj);
    }

    /**
     * Delete a price List per market segment
     *
     * @param    id    ID of the price list per market segment to be deleted.
     *
     * @throws    ServerArchipelException
     */

    @AbsTransactional(doCommit = true)
    public void deletePriceListPerMarketSegment(long id) throws ServerArchipelException {
        pdPriceListPerMarketSegment.remove(id);
    }

    
    /**
     * Returns the priority of the CUSTOMER or Market Segment specific price list for the PiPrices. 
     *
     * @param    customerID	ID of the customer in or for which the service has to be performed.
     * @param    priceType      (PiPrices Type) which the service wants to set.
     * @param    ldate          the date as a long value
     * 
     * @return 	returns the priority of the specific price list for the PiPrices Type.
     * @throws    ServerArchipelException
     */
    public int getSpecificPriceListPriority(long customerID, int priceType, long ldate) throws ServerArchipelException{
       	// The date is passed as a long and turned into a SQL date before the price lookup.
       	Date date = ABSUtil.fromLongToDate(ldate);
       	return Main.getBean(PricesPDHelper.class).getSpecificPriceListPriority(customerID, priceType, date);
    }

	/**
	 * Loads the season type once and attaches that same object to every season it returns, so the
	 * seasons share one instance.
	 */
	public ArrayList getAllSeasonsForSeasonType(long seasonTypeID)
			throws ServerArchipelException {
		SeasonType st = new SeasonType(seasonTypeID);
		pdSeasonType.loadInfo(st);

        ArrayList seasons = pdSeason.loadAll(seasonTypeID);

        for (Iterator it = seasons.iterator(); it.hasNext();) {
            Season s = (Season) it.next();
            s.setSeasonType(st);
        }

        return seasons;

	}
  
	/**
	 * 
	 * Retrieves the seasons for the given customer, product and sizeID.
	 */
	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID)
	throws ServerArchipelException{
		return pdSeason.getSeasonsForProductSizeFM(customerID,productID,sizeID,finishingMethodID);
	}
	
	/**
	 * 
	 * Retrieves the seasons for the given customer, product and sizeID.
	 */
	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, boolean filterDate)
	throws ServerArchipelException{
		return pdSeason.getSeasonsForProductSizeFM(customerID,productID,sizeID,finishingMethodID,filterDate);
	}
	
	/**
	 * 
	 * Retrieves the seasons for the given customer, product and sizeID.
	 */
	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, boolean filterDate, boolean checkSize)
	throws ServerArchipelException{
		return pdSeason.getSeasonsForProductSizeFM(customerID,productID,sizeID,finishingMethodID,filterDate, checkSize);
	}

	/**
     * Checks whether product lists per customer exist for the given season type.
     * @param seasonTypeID The ID of the season type to check.
     * @return true if product lists per customer exist for the season type
     */
	public boolean existsPLPCForSeasonType (long seasonTypeID )
	throws ServerArchipelException{
		return pdSeasonType.existsPLPCForSeasonType(seasonTypeID);
	}
	
	/**
	 * Returns null, not an empty list, when the plpc has no season type (ID zero or less). Callers
	 * must check for null.
	 */
	public ArrayList getAllPLPCSeasons (long plpcID ) throws ServerArchipelException{
		long seasonTypeID = pdProductListPerCustomer.getSeasonTypeID(plpcID);
		
		if ( seasonTypeID <= 0)
			return null;

		SeasonType st = new SeasonType(seasonTypeID);
		pdSeasonType.loadInfo(st);

        ArrayList seasons = pdSeason.loadAll(seasonTypeID);
        
        for (Iterator it = seasons.iterator(); it.hasNext();) {
            Season s = (Season) it.next();
            s.setSeasonType(st);
        }

		return seasons;
	}

	/**
	 * Checks whether a delivery has to be planned for the specified customer on the specified date.
	 * @param lvisitDate Date to be checked
	 * @param customerID ID of the customer
	 * @param checkNonBusinessDays True means check should take non-business days into account
	 * @return true if the customer has to be visited.
	 */
	public boolean isCustomerVisited(long lvisitDate, long customerID, boolean checkNonBusinessDays)
	throws ServerArchipelException {

		// The long date is turned into a SQL date before the delivery scheme check.
		Date visitDate = ABSUtil.fromLongToDate(lvisitDate);
		
		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
		return deliverySchemesProcedures.isCustomerVisited(visitDate, customerID, checkNonBusinessDays);
	}


	/**
	 *  Checks whether a delivery has to be planned for the specified customer on the specified date.
	 * @param lvisitDate Date to be checked
	 * @param customerID ID of the customer
	 * @param checkNonBusinessDays True means check should take non-business days into account
	 * @param weekCheck True means check should take the week sortiment into account
	 * @return true if the customer has to be visited or if the customer has a movement in stop
	 */
	public boolean isCustomerVisitedOrHasMovedInStop(long lvisitDate, long customerID, boolean checkNonBusinessDays, boolean weekCheck)
	throws ServerArchipelException {

		Date visitDate = ABSUtil.fromLongToDate(lvisitDate);
		
		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
		return deliverySchemesProcedures.isCustomerVisitedOrHasMovedInStop(visitDate, customerID, checkNonBusinessDays, weekCheck);
	}
	/**
	* Get a collection of products in service, based on the selection criteria.
	* 
	* @param sc SelectionCriteria
	* 
	* @return the ArrayList of dataContainer
	*/
    public ArrayList getProductsInServiceDataContainer(SelectionCriteria sc, boolean loadPrices, boolean loadRentalQuantity) 
      throws ServerArchipelException{
    	// Each setting read is wrapped so that a failed read leaves the default: wash COG off, no
    	// prices, no discounts. recordOnSite is not wrapped, so a failure there goes to the
    	// caller.
    	boolean ssCOGEnabled = false;
        try {
        	// Both parts must hold: the weekly COG charge setting is on and
        	// CHANGESWEEKRELATEDTOMAX equals 2.
        	ssCOGEnabled = AppServer.getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK") && (AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX") == 2);
        } catch (Exception e) { }

        int access = 0;
        try {
            access = AppServer.getIntSettingValue("PRICEACCESS");
        } catch (Exception e) { }
        // Prices are shown only for PRICEACCESS above 1.
        boolean displayPrices = access > 1;

        // access is reused here. If reading DISCOUNTACCESS fails, the PRICEACCESS value is still
        // in it, so discounts are shown when that value was 2 or 3.
        try {
            access = AppServer.getIntSettingValue("DISCOUNTACCESS");
        } catch (Exception e) { }
        boolean displayDiscounts = access == 2 || access == 3;

        boolean recordOnSite = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");

        ProductsInServiceTableRowHelper tableRowHelper = new ProductsInServiceTableRowHelper(AppServer.getInstance(), getSession().getCurrentLanguage(), 
        		AppServer.getInstance().hasModule("UNDERUSE"), recordOnSite, ssCOGEnabled, displayPrices, displayDiscounts);
        
        ProductInServiceTableHelper helper = Main.getBean(ProductInServiceTableHelper.class);
        // The helper is set up with the row helper and load options before it is queried.
        // recordOnSite is passed to both the row helper and this helper.
        helper.initialize(tableRowHelper, loadPrices, loadRentalQuantity, recordOnSite);
        
       	return helper.dynamicGetCollection(sc);
    }

	/**
	 * Get price index codes present in the price lists
	 * @param sc selection criteria for the search
	 * @return a list of price index codes
	 */
	public ArrayList getPriceIndexCodes(SelectionCriteria sc)throws ServerArchipelException{
		return pdGeneralPriceList.getPriceIndexCodes(sc);
	}
	/**
	 * Returns the current rent price of the product for the customer.
	 * @param customerID
	 * @param productID
	 * @return the price of the product for the customer at the current date
	 * @throws ServerArchipelException
	 */
	public double getRentProductPricePerCustomer(long customerID, long productID)
	throws ServerArchipelException{
		// Prices are looked up for today's date, taken from the server clock when the call is
		// made.
		return Main.getBean(PricesPDHelper.class).findCustomerProductPrice(customerID, productID, new Date (System.currentTimeMillis()));
	}
	
    /**
     * Returns a two-element list: the existence check result as an Integer at index 0 and the same
     * plpc object that was passed in at index 1.
     */
    public	ArrayList existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException {
    	ArrayList al = null;
		int val = pdProductListPerCustomer.existsProductListPerCustomer(plpc);
		
		al = new ArrayList(2);
		al.add(Integer.valueOf(val));
		al.add(plpc);
		
		return al;
	}
    /**
    Checks the existence of a product list per customer.
    @param plpc ProductListPerCustomer
    @return int result of the existence check
    */
    public	int existsPLPC(ProductListPerCustomer plpc)	throws ServerArchipelException {
		// Always passes false as the second argument of the existence check. The overload below
		// does the same and also forwards sizeStar.
		return pdProductListPerCustomer.existsProductListPerCustomer(plpc, false);
	}

    /**
    Checks the existence of a product list per customer.
    @param plpc ProductListPerCustomer
    @param sizeStar passed on to the existence check
    @return int result of the existence check
    */
    public	int existsPLPC(ProductListPerCustomer plpc, boolean sizeStar)	throws ServerArchipelException {
		return pdProductListPerCustomer.existsProductListPerCustomer(plpc, false, sizeStar);
	}
    
    /**
     * Update all wearer inventories for a given plpc and with given new finishing method
     * @param pl  callback for displaying the progress in a progress bar
     * @param dialogCode 
     * @param plpcOld  old ProductListPerCustomer object
     * @param plpcNew  new ProductListPerCustomer object
     * @param val
     * @param minDepID  Minimum Department ID
     * @param maxDepID   Maximum Department ID
     * @param minDepCode  Minimum Department Code
     * @param maxDepCode  Maximum Department Code
     * @param minDipID   Minimum Dipartment ID
     * @param maxDipID   Maximum Dipartment ID
     * @param minDipCode   Minimum Dipartment Code
     * @param maxDipCode   Maximum Dipartment Code
     * @param minFunctionID  Minimum Wearer Function ID
     * @param maxFunctionID  Maximum Wearer Function ID
     * @param minFunctionCode  Minimum Wearer Function Code
     * @param maxFunctionCode  Maximum Wearer Function Code
     * @param reasonCodeID   Reason Code ID
     * @param reasonCode    Reason Code
     * @throws ServerArchipelException 
     */
    @AbsTransactional(doCommit = true)
    public void changeFinishingMethod(CallbackObject pl, String dialogCode, ProductListPerCustomer plpcOld, ProductListPerCustomer plpcNew, 
    		int val, long minDepID, long maxDepID, long minDepCode, long maxDepCode, long minDipID, long maxDipID, long minDipCode, 
    		long maxDipCode, long minFunctionID, long maxFunctionID, String minFunctionCode, 
    		String maxFunctionCode, long reasonCodeID, String reasonCode)
    			throws ServerArchipelException {
    	// Passes every argument on unchanged; the committing transaction covers the whole change.
    	contractService.changeFinishingMethod(pl, dialogCode, plpcOld, plpcNew, val, minDepID, maxDepID, minDepCode, maxDepCode, 
    			minDipID, maxDipID, minDipCode, maxDipCode, minFunctionID, maxFunctionID, minFunctionCode, maxFunctionCode, 
    			reasonCodeID, reasonCode);
    }
    
	/**
	 * Connect the template methode to the given garments
	 * @param pl              Callback to the screen
	 * @param dialogCode      Contains the name of the dialog
	 * @param plpc            Contains the plpc for the selected garment
	 * @param wf              A wearer function (can be null!)
	 * @param bOverwriteExisting overwrite existing emblem on the garment
	 * @param bAddFlagForMisingEmblem Add flagmissing emblem on missing emblem 
	 * @param bRemoveFlagForMisingEmblem Remove flagmissing emblem on missing emblem for disconnect
	 * @param min_Dep         Minimum department
	 * @param max_Dep         Maximum department
	 * @param connectYN       Emblem will be connected or disconnected
	 * @exception ServerArchipelException
	 *            when something goes wrong
	 */
	@AbsTransactional(doCommit = true)
	public void connectTemplateMethod(CallbackObject pl, String dialogCode,	ProductListPerCustomer plpc,
			WearerFunction wf, boolean bOverwriteExisting, boolean bAddFlagForMisingEmblem, 
			boolean bRemoveFlagForMisingEmblem, Department min_Dep, Department max_Dep, boolean connectYN) throws ServerArchipelException
	{
		// Connects or disconnects the plpc's emblem template on every matching wearer inventory.
		// The options are written to a process log first, then each inventory is updated and its
		// outcome logged. min_Dep and max_Dep must not be null; their numbers bound the department
		// range.
		ABSResourceBundle resPLPC     = null;
		final String LOG_DIRECTORY_CONNECTTMP    = "Processes";

		ScheduledProcessLogFile processingLog = null;

		ProxyCallbackProgressListener proxyPL = null;
		try
		{									
			resPLPC = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

			proxyPL = new ProxyCallbackProgressListener(pl);

			int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());

			long absLogProcessJobID = -1;
			AbsLogProcessJob absLogProcessJob = null;
			// A job record is only created when the log destination setting is zero or greater and
			// not 1. Otherwise the log file is given the ID -1.
			if (settingLogDestination > -1 && settingLogDestination != 1)
			{
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess =  new ContextAbsLogProcessJobCreation(dialogCode) ;
				absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				// Falls back to -1 when no job object is returned, as if no job had been created.
				absLogProcessJobID = (absLogProcessJob !=null)?absLogProcessJob.getID(): -1;
			}

			String logMask = ABSUtil.getUniqueMaskForLogFile();

			String folder=LOG_DIRECTORY_CONNECTTMP;
			// With no log folder configured, the relative "Processes" folder is used. Otherwise
			// "Processes" is put under the configured folder, for example "logs" becomes
			// "logs/Processes" on a system that uses "/" as the separator.
			if (ABSFolders.getInstance().getLogFolder().length() > 0) {
				folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + LOG_DIRECTORY_CONNECTTMP;
			}
			// The log file name prefix shows whether this run connects or disconnects. logMask
			// keeps the files of separate runs apart.
			if ( connectYN ) {
				processingLog = new ScheduledProcessLogFile("ConnectTemplateToWearer", logMask, absLogProcessJobID, settingLogDestination, folder);
			} else {
				processingLog = new ScheduledProcessLogFile("DisconnectTemplateFromWearer", logMask, absLogProcessJobID, settingLogDestination, folder);
			}
			
			// start the process 
			proxyPL.startProcess();
			
			// Heading lines: each label is padded to 35 characters and each code or number to 12,
			// so the values line up in the log and on screen.
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblCustomer_Text"), 35, ' ') 
													+ ": "+ ABSUtil.rightPad(String.valueOf( plpc.getCustomer().getNumber() ), 12, ' ')
													+ " " + plpc.getCustomer().getName());  
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblProduct_Text2"), 35, ' ') 
													+ ": "+ ABSUtil.rightPad( plpc.getProduct().getCode(), 12, ' ')
													+ " " + plpc.getProduct().getDescription(getSession().getCurrentLanguage()));  
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblSizeDefinition_Text"), 35, ' ') 
											+ ": "+ ABSUtil.rightPad( plpc.getSizeDefinition().getCode(), 12, ' ')  
											+ " " + plpc.getSizeDefinition().getDescription(getSession().getCurrentLanguage()));  
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblFinishingMethod_Text"), 35, ' ') 
											+ ": "+ ABSUtil.rightPad( plpc.getFinishingMethod().getCode(), 12, ' ')  
											+ " " + plpc.getFinishingMethod().getDescription(getSession().getCurrentLanguage()));  
			contractService.showMessage(proxyPL, processingLog,  "");  
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblFromDepartment_Text"), 35, ' ') 
											+ ": "+ ABSUtil.rightPad( String.valueOf(min_Dep.getNumber()), 12, ' ')  
											+ " " + min_Dep.getDescription());  
			contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("lblToDepartment_Text"), 35, ' ') 
											+ ": "+ ABSUtil.rightPad( String.valueOf(max_Dep.getNumber()), 12, ' ')  
											+ " " + max_Dep.getDescription());  
			
			String swearerfunction = ABSUtil.rightPad(resPLPC.getString("msgWearerFunction"), 35, ' ') + ": ";
			// A null wearer function means all wearer functions. wfID stays -1 below, so the query
			// is not limited to one function.
			if ( wf == null ) {
				swearerfunction = swearerfunction + resPLPC.getString("rbAllWearerFunction");
			} else {
				swearerfunction = swearerfunction + " " + ABSUtil.rightPad( wf.getCode(), 12, ' ')  + " " + wf.getDescription();
			}
			contractService.showMessage(proxyPL, processingLog, swearerfunction);  
			
			// Only the options that affect this mode are written to the log: overwrite and
			// add-flag when connecting, remove-flag when disconnecting.
			if ( connectYN ) {
				if ( bOverwriteExisting ) {	
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbOverwriteExistingEmblem"), 35, ' ') 
									+ ": "+ resPLPC.getString("msgYes"));  
				} else {
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbOverwriteExistingEmblem"), 35, ' ') 
									+ ": "+ resPLPC.getString("msgNo"));	
				}

				if ( bAddFlagForMisingEmblem ) {	
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbAddFlagforMissingEmblems"), 35, ' ') 
							+ ": "+ resPLPC.getString("msgYes"));  
				} else {
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbAddFlagforMissingEmblems"), 35, ' ') 
							+ ": "+ resPLPC.getString("msgNo"));	
				}
			} else {
				if ( bRemoveFlagForMisingEmblem ) {							
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbRemoveFlagforMissingEmblems"), 35, ' ') 
							+ ": "+ resPLPC.getString("msgYes"));  
				} else {
					contractService.showMessage(proxyPL, processingLog,  ABSUtil.rightPad(resPLPC.getString("cbRemoveFlagforMissingEmblems"), 35, ' ') 
							+ ": "+ resPLPC.getString("msgNo"));	
				}
			}
			
			contractService.showMessage(proxyPL, processingLog,  "   ");  
			contractService.showMessage(proxyPL, processingLog,  "   ");
			
			Flag flagMissingEmblem = null;
			// The flag is only needed when adding or removing missing emblem flags. If it is
			// needed but cannot be found, the run stops before any inventory is touched, and the
			// reason is written to the log first.
			if ( bAddFlagForMisingEmblem || bRemoveFlagForMisingEmblem ) {
				// The plant ID is -1 when the session, business unit or plant is absent. The
				// lookup is then done without a plant.
				flagMissingEmblem = AppServer.getInstance().getAutoFlag(11,
								(getSession()!=null && getSession().getCurrentBusinessUnit()!=null && getSession().getCurrentBusinessUnit().getPlant()!=null) 
										? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
				if ( flagMissingEmblem == null ) {
					contractService.showErrorMessage(null, processingLog, resPLPC.getString("msgMissingFlagEmblem"));
					throw new ServerArchipelException(resPLPC.getString("msgMissingFlagEmblem"));
				}
			}			 
			
			long wfID = -1;
			if ( wf != null ) {
				wfID = wf.getID();
			}
			
			long sizeID = -1;
			// A size definition coded "*" means no single size. sizeID stays -1 so the inventory
			// query is not limited to one size.
			if ( !plpc.getSizeDefinition().getCode().equals("*") ) {
				sizeID = plpc.getSizeDefinition().getID();
			}
			ArrayList winvForEmblem = pdWearerInventory.getAllWearerInventoriesForUpdateEmblem(plpc.getCustomer().getID(),
										   plpc.getProduct().getID(),
										   sizeID, plpc.getFinishingMethod().getID(),
										   wfID, bOverwriteExisting, min_Dep.getNumber(), max_Dep.getNumber(), connectYN);
			
			// An empty or null result is treated as an error, not as a run with nothing to do. The
			// message carries the customer number, it is logged, and the exception rolls back the
			// transaction opened for this method.
			if ( winvForEmblem == null || winvForEmblem.size() == 0) {
				String msg = resPLPC.getString("msgNoWearerInvForEmployee") + " " + plpc.getCustomer().getNumber();
				contractService.showErrorMessage(null, processingLog, msg);
				throw new ServerArchipelException(msg);
			}
			
			// Sets the bar size to the inventory count. The bar is incremented once per row at the
			// top of the loop, so it reaches the total even when rows fail.
			proxyPL.setNoOfUnitsBar(winvForEmblem.size());
            
            long lastWearerID = -1;
           	for (Iterator it=winvForEmblem.iterator(); it.hasNext();) 
			{
				proxyPL.incrementBar();
				WearerInventory winv = (WearerInventory) it.next();
				
				// Prints a wearer header only when the wearer ID changes from the previous row. It
				// groups the lines only if the query returns inventories of one wearer next to
				// each other. Starting lastWearerID at -1 makes the first row always print a
				// header.
				if ( lastWearerID != winv.getWearerEmployment().getWearer().getID() ) {
					contractService.showMessage(proxyPL, processingLog, resPLPC.getString("msgWearer") + " " 
							+ winv.getWearerEmployment().getWearer().getWearerNumber() + " "
							+ winv.getWearerEmployment().getWearer().getFullName());   
					lastWearerID = winv.getWearerEmployment().getWearer().getID();
				}
				
				
				// Decided per row from connectYN, which never changes inside the loop. When
				// connecting, plpc must have an emblem template, otherwise the first row fails
				// before any update.
				long emblemTemplateID;
				if ( connectYN ) {
					emblemTemplateID = plpc.getEmblemTemplate().getID();
				} else {
					emblemTemplateID = -999L;
				}
				
				String sizeCode = plpc.getSizeDefinition().getCode();
				// With a "*" size, the size shown in the log is taken from each inventory's own
				// size definition. The work order lookup below still uses the plpc size ID.
				if (plpc.getSizeDefinition().getCode().equals("*")) {
					// Determine the size 
					sizeCode = winv.getSizeDefinition().getCode();
				}
				String productSizeFm =  resPLPC.getString("lblProduct_Text2") + ": " + plpc.getProduct().getCode() + ", " 
												+ resPLPC.getString("lblSizeDefinition_Text") + ": " + sizeCode + ", " 
												+ resPLPC.getString("lblFinishingMethod_Text") + ": " + plpc.getFinishingMethod().getCode();
				
				// The template ID written here is the list's emblem template when connecting, and
				// the fixed value -999 when disconnecting. A false result from updateEmblem is
				// logged as an error for this inventory and the loop carries on, so one failed row
				// does not stop the rest.
				if ( pdWearerInventory.updateEmblem(winv.getID(), emblemTemplateID ) ) {
					contractService.showMessage(proxyPL, processingLog, "   " + resPLPC.getString("msgWearerInvForEmployee") + " " 
							+ winv.getWearerEmployment().getSequenceNumber() + " " + productSizeFm + " "
							+ resPLPC.getString("msgUpdated") );
					
				} else {
					// Log error
					contractService.showErrorMessage(proxyPL, processingLog, resPLPC.getString("msgWearerInvForEmployee") + " " 
							+ winv.getWearerEmployment().getSequenceNumber() + " " + productSizeFm + " "
							+ resPLPC.getString("msgErrorUpdate") );
				}
				
				

				 // Show the work orders that are not completed yet in the log file
                ArrayList wolist = pdWorkOrder.existsNotCompletedWorkOrders(winv.getWearerEmployment().getID(),plpc.getProduct().getID(),plpc.getSizeDefinition().getID(),plpc.getFinishingMethod().getID());
                String workorder = "";
                
                // Each open work order is followed by "; ". A line is written only when at least
                // one exists. A null list writes nothing.
                StringBuilder sb = new StringBuilder(workorder);
                if (wolist != null) {
                	Iterator it1 = wolist.iterator();
                	while (it1.hasNext()) {
                		
                		sb = sb.append(it1.next() + "; ");
                		
                	}
                	workorder = String.valueOf(sb);
                	if (!workorder.equals("")) {
                		contractService.showMessage(proxyPL, processingLog, "   "+ resPLPC.getString("msgWorkOrders") + " " + workorder);
                	}
                }
				
				
				 // Both calls use flagMissingEmblem. It is set whenever either option is on,
				 // because the check above throws if it is null, so it cannot be null here.
				 if (bAddFlagForMisingEmblem || bRemoveFlagForMisingEmblem){
	                    //In case of error due to unique complement , the error must be logged to the log file
	                    String uniqueitems = pdWearerInventory.getUniqueItemForUpdateEmblem(winv.getID(), flagMissingEmblem.getID(), connectYN);
	                    // An empty string means there is nothing to report for unique items. A
	                    // null return would throw here.
	                    if (!uniqueitems.equals("")) {
	                    	contractService.showMessage(proxyPL, processingLog, "   " + resPLPC.getString("msgUniqueItems") + " " + uniqueitems);
	                    }
	                    
	                    //In case of error due to complement already existing(non-unique) complement , the error must be logged to the log file
	                    String nonuniqueitems = pdWearerInventory.getNonUniqueItemForUpdateEmblem(winv.getID(), flagMissingEmblem.getID(), connectYN);
	                    if (!nonuniqueitems.equals("")) {
	                    	contractService.showMessage(proxyPL, processingLog, "   " + resPLPC.getString("msgNonUniqueItems") + " " + nonuniqueitems);
	                    }
	                }	
				
			}
            contractService.showMessage(proxyPL, processingLog, "  ");
            contractService.showMessage(proxyPL, processingLog, "  ");
			
			
		}
		finally
		{
			// Each cleanup step has its own catch, so a failure ending the progress bar still lets
			// the log file be closed. Cleanup errors are only logged, so they never hide the
			// exception that ended the method.
			try
			{
				if (proxyPL != null) proxyPL.endProcess(getSession());
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");				
			}

			try
			{
				if (processingLog != null)
					processingLog.end();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Error_closing_log"));				
			}
		}
	}
}
