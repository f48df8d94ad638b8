package obvatia.bl.scan;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.product.SortingColor;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDFlagOptions;
import obvatia.dal.product.IPDSortingColor;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDCustomerProcessList;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class GenericScanProcedures implements MethodObject, IGenericScanProcedures {
	
	protected ABSResourceBundle res;

	protected HelperService helperService;
	
	protected IPDProductListPerCustomer pdProductListPerCustomer;
    
    protected IPDRoute pdRoute;
    
    protected IPDStatus pdStatus;
    
    protected IPDFlagOptions pdFlagOptions;
         
    protected IPricesPDHelper pdPrices;
    
    protected IPDBatchJob pdBatchJob;
    
    protected IPDSortingColor pdSortingColor;
    
    protected IPDCustomerProcessList pdCustomerProcessList;
    
    protected PlantProcess plantProcess;
   
    private ArrayList scanStatuses;
    
    protected HashMap<String, ArrayList<FlagOptions>> flagOptionsPerDialog;
    
    String companyName;
    
    boolean useMatStorage;
    
    boolean useSortingSystem;
    
    boolean useDVTSortingSystem;
    
    boolean useBatchInscan;
    
    boolean usePrintCrSticker;
    
    boolean useMultiPlantSetting;
    
    String companyCode;
    
    boolean useBatchJob;
    
    boolean isOutscanPlantDeptCheck;
    
    private List<SortingColor> sortingColors;
    
    private List<SortingColor> usedSortingColors;
    
    protected Hashtable currentUniqueItems;
    
    protected Hashtable<PackingNote, java.util.Date> currentPackingNotes;
    
    boolean useWsp;
    
    protected Date m_inscanDate;
    
    protected Date lotDeliveryDate;
    
    protected boolean m_bIsSetInscanDate = false;
    
    protected boolean bDelayInCirc;
    
	protected Logger logger = Logger.getLogger(getClass());
	
    protected boolean hasCustomerConversionProduct;
    
    protected boolean hasModuleNODELIVERYREASONS;
    
	protected boolean hasGarmentBatchSort;
	
	protected boolean hasItemDispense;
	
	boolean hasSortingSupport;
	
	boolean hasUniqueBundlesMultiRead;
	
	boolean checkForInternalProcessingBU;
	
	//Booleans for INTERNALCALC:
	
	boolean hasInternalCalc;
	
	boolean isOverAllUniqueGarmentID;
	
	GarmentBatch currentGarmentBatch;
	
    private ScanProcedures scanProcedures;

	boolean hasCGPWorkSpots;
	
	protected ScanException scanExceptionScannedContainingUIPackStatus;
	
    /**
     * The resource bundle must be set first. The scan exception message and the error reporting in
     * initializeDelegates both read res.
     */
    public void initialize(PlantProcess plantProcess) throws ServerArchipelException{	   
    	
    	this.plantProcess = plantProcess;
    	   	
        currentUniqueItems = new Hashtable();
        
        currentPackingNotes = new Hashtable();
                         
        setABSResourceBundleAndDayDesc(ABSResourceBundle.getBundle("ServerMessages_Res", getSession().getLocale()));
        
        scanExceptionScannedContainingUIPackStatus = new ScanException(res.getString("msgStatusOfPackOfUniqueItemIs"));
         
    	initializeDelegates();
    }
    
	/**
	 * Only used with the BATCHJOB module. The used list starts with the last color of the
	 * number-ordered collection, then the colors already used by customer process lists are
	 * appended. A null result from either source is treated as empty.
	 */
	protected void synchronizeSortingColorsForBatchJob() throws ServerArchipelException {
		if (useBatchJob) {
	    	usedSortingColors = new ArrayList<SortingColor>();
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("orderedByColorNumber", 1, null, 9);
	        sortingColors = pdSortingColor.getCollection(sc);
	        if(sortingColors == null){
                sortingColors = new ArrayList<SortingColor>();
            }
			if (!sortingColors.isEmpty()) {
	            usedSortingColors.add(sortingColors.get(sortingColors.size() - 1));
			}
			List<SortingColor> used = pdCustomerProcessList.getUsedSortingColors();
			if (used != null && !used.isEmpty()) {
				usedSortingColors.addAll(used);
			}
		}
	}

    /**
     * The statuses of type UI are loaded once and kept for the life of this object. A null result
     * is stored as an empty list, so it is not queried again either.
     */
    private ArrayList getScanStatuses() throws ServerArchipelException{
    	SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("type", 1, "UI", 1);
        if (scanStatuses == null) {
            scanStatuses = pdStatus.getCollection(sc);
            if(scanStatuses == null){
                scanStatuses = new ArrayList();
            }
        }
        return scanStatuses;
    }
    
    /**
     * Plant IDs are pushed to the batch job and route delegates only when a plant is known. Flags
     * for the scan dialogs are loaded before any module lookup, so they are loaded even on the
     * early return below.
     */
    protected void initializeDelegates() throws ServerArchipelException{
    	
    	if(plantProcess != null){
    		pdProductListPerCustomer.setPlantProcess(plantProcess);
    	}
        
    	pdPrices = Main.getBean(PricesPDHelper.class);
        
        if(plantProcess != null  && plantProcess.getPlant()!=null){
        	pdBatchJob.setPlantID(plantProcess.getPlant().getID());
        	pdRoute.setPlantID(plantProcess.getPlant().getID());
        }
            
        getFlagsForMultipleDialogs();
        
        companyName = "";
        
        useMatStorage = false;
        
        useSortingSystem = false;
        
        useBatchJob = false;
        
        isOutscanPlantDeptCheck = false;
        
        String dvt = "";
        
        useDVTSortingSystem = dvt != null && dvt.equals("DVT");
        
        useBatchInscan = false;
        
        useWsp = false;
        
        useMultiPlantSetting = false;

        usePrintCrSticker = false;
        
        hasUniqueBundlesMultiRead = false;
        
        // Without a plant process and without a plant on the session's business unit, there is no
        // plant code to query modules for. Only the inscan date is set then, and every module flag
        // keeps the false or empty default assigned above.
        if(plantProcess == null && (getSession().getCurrentBusinessUnit() == null 
        		|| getSession().getCurrentBusinessUnit().getPlant() == null)){
          	setInscanDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
          	
            return;
        }
        
    	try{
    		// Each module lookup uses the plant process's plant code when a process is set, and
    		// the session business unit's plant code otherwise. Every lookup sits in its own try,
    		// so one failing module leaves the others unaffected.
    		companyName=AppServer.getInstance().getModuleValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "MATSTORAGE");
        }catch(Exception e){
        	// A failure here is only logged, unlike the module checks below, which go through the
        	// full handler.
        	ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
    	
        try{
	    	useMatStorage=AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "MATSTORAGE");
	    }catch(Exception e){
	    	// On failure useMatStorage keeps the false assigned above.
	    	ExceptionHandlerServer.handle(e);
	    }
	    	
        try{
	    	useSortingSystem=AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "SORTINGSYSTEM");
	    }catch(Exception e){
	    	ExceptionHandlerServer.handle(e);
	    }
		
	    try{
			useMultiPlantSetting = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "MULTIPLANTSETTINGS");
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} 
	    
	    try{
			dvt =  AppServer.getInstance().getModuleValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "SORTINGSYSTEM");
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			dvt = "";
		} 
	    
	    // The DVT sorting mode is on only when the SORTINGSYSTEM module value is exactly "DVT". A
	    // failed read resets dvt to "" so the flag comes out false.
	    useDVTSortingSystem = dvt != null && dvt.equals("DVT");
	    
		try{
			useBatchInscan = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "BATCHINSCAN");
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		
	    try{
	    	companyCode=AppServer.getInstance().getCompanyShortName();
	    }catch(Exception e){
	    	ExceptionHandlerServer.handle(e);
	    }
	    
	    try{
	    	useBatchJob=AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "BATCHJOB");
	    }catch(Exception e){
	    	ExceptionHandlerServer.handle(e);
	    }
	    
		try {
			// The OUTSCANPLANTDEPTCHECK setting is read per plant. Failures report the setting
			// name through the localized scanning messages.
			isOutscanPlantDeptCheck = AppServer.getInstance().getBooleanSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(), "OUTSCANPLANTDEPTCHECK");
		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"OUTSCANPLANTDEPTCHECK"  +" "+ res.getString("systemsetting_"), false, true);
		}	    

		try {
			useWsp = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "WSP");
		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	    
		try {
			if(getSession().getWorkstation()!=null)
				usePrintCrSticker=AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "PRINTCRSTICKER");
			// The CR sticker needs both the PRINTCRSTICKER module and the workstation's own print
			// setting.
			usePrintCrSticker = usePrintCrSticker && getSession().getWorkstation().isPrintCrSticker();
		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		
		/** set inscan date to current date and time */
      	setInscanDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
      	
		// Each flag below is cleared before its lookup, so a failed lookup leaves it false rather
		// than holding a value from an earlier call.
		hasCustomerConversionProduct = false;
		
		try {
			hasCustomerConversionProduct = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "PHASEINOUTPLPC");
		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		
		hasModuleNODELIVERYREASONS = false;
		try {
	        hasModuleNODELIVERYREASONS = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "NODELIVERYREASONS");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module NODELIVERYREASONS");
			hasModuleNODELIVERYREASONS = false;
		}
		
		hasGarmentBatchSort = false;
		try {
	        hasGarmentBatchSort = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "GARMENTBATCHSORT");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module GARMENTBATCHSORT");
			hasGarmentBatchSort = false;
		}
		
		hasSortingSupport = false;
		try {
	        hasSortingSupport = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "SORTINGSUPPORT");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module SORTINGSUPPORT");
			hasSortingSupport = false;
		}
		
		// Unlike its neighbours this flag is not cleared in the catch. It keeps the false set near
		// the top of this method.
		try {
			hasUniqueBundlesMultiRead = AppServer.getInstance().hasModule(plantProcess==null?getSession().getCurrentBusinessUnit().getPlant().getCode():plantProcess.getPlant().getCode(), "UNIQUEBUNDLESMULTIREAD");
	    } catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		checkForInternalProcessingBU = false;
		
		hasInternalCalc = false;
		
		isOverAllUniqueGarmentID = false;
		
		try{
			// The database-wide garment ID setting does not depend on the plant. It is read first
			// because checkForInternalProcessingBU uses it.
			isOverAllUniqueGarmentID = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
			hasInternalCalc = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "INTERNALCALC");
			// Internal processing is checked only when all three hold: garment IDs are unique over
			// the whole database, the plant lacks the BATCHJOB module, and INTERNALCALC is
			// present. Any exception resets all three flags together so they never disagree.
			checkForInternalProcessingBU = isOverAllUniqueGarmentID && !AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "BATCHJOB") && hasInternalCalc;
		}catch (Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting module INTERNALCALC");
			hasInternalCalc = false;
			isOverAllUniqueGarmentID = false;
			checkForInternalProcessingBU = false;
		}
		
		hasCGPWorkSpots = false;
		try {
	        hasCGPWorkSpots = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "CGPWORKSPOTS");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module CGPWORKSPOTS");
			hasCGPWorkSpots = false;
		}
		
		hasItemDispense = false;
		try {
			hasItemDispense = AppServer.getInstance().hasModule(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant().getCode(): plantProcess.getPlant().getCode(), "ITEMDISPENSE");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting module ITEMDISPENSE");
			hasItemDispense = false;
		}
		
    }
    
    /**
     * Returns 0 for the server session or a session without a workstation. It returns -1 when the
     * workstation has no plant department and the business unit has no plant. Otherwise it uses
     * the workstation's department or the first department of the plant. With a plant process set,
     * the process's plant always wins.
     */
    protected long getPlantDepartmentID() throws ServerArchipelException{
    	
    	long plantDepID=0;
    	
		if(plantProcess == null){
			
			if(!getSession().equals(AppServer.getInstance().getServerSession())){
				
				if(getSession().getWorkstation() != null){
					
					if(getSession().getWorkstation().getPlantDepartment() == null){
						
						if(getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant()!=null){
							
							plantDepID = helperService.getFirstID("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", "PLANT_ID", getSession().getCurrentBusinessUnit().getPlant().getID());
							
						}else{
							
							plantDepID = -1;
						} 
					}else{
						
						plantDepID =  getSession().getWorkstation().getPlantDepartment().getID();
					}
				}
			}		
		}else{
			
			plantDepID =  helperService.getFirstID("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", "PLANT_ID", plantProcess.getPlant().getID());
		}
		
		return plantDepID;
    }
    
    /**
     * The flags are cached per dialog code. A later call returns at once while the map holds
     * entries. A dialog code missing from the loaded result is stored with a null value.
     */
    protected void getFlagsForMultipleDialogs() throws ServerArchipelException{
    	
    	if (flagOptionsPerDialog!=null && !flagOptionsPerDialog.isEmpty())
    		return;
    	
		ArrayList<String> dialogCodes = new ArrayList();
		
		dialogCodes.add("InScan");
		dialogCodes.add("OutScan");
		dialogCodes.add("RepairScan");
		dialogCodes.add("CheckPointScan");
		dialogCodes.add("ReturnToStock");
		dialogCodes.add("DepositStockScan");
		dialogCodes.add("SoilReceiving");
		dialogCodes.add("Presort");
		dialogCodes.add("SortDeviceScan");
		dialogCodes.add("OutscanDeliveryLot");
		
		HashMap<String, ArrayList<FlagOptions>> cachedFlagsForDialogs = pdFlagOptions.getFlagsForMultipleDialogs(dialogCodes);
		
		flagOptionsPerDialog = new HashMap();
		
		// The same ten codes requested above are copied out, so callers can look up any of them
		// without a missing key.
		flagOptionsPerDialog.put("InScan", cachedFlagsForDialogs.get("InScan"));
		flagOptionsPerDialog.put("OutScan", cachedFlagsForDialogs.get("OutScan"));		
		flagOptionsPerDialog.put("RepairScan", cachedFlagsForDialogs.get("RepairScan"));
		flagOptionsPerDialog.put("CheckPointScan", cachedFlagsForDialogs.get("CheckPointScan"));
		flagOptionsPerDialog.put("ReturnToStock", cachedFlagsForDialogs.get("ReturnToStock"));
		flagOptionsPerDialog.put("DepositStockScan", cachedFlagsForDialogs.get("DepositStockScan"));
		flagOptionsPerDialog.put("SoilReceiving", cachedFlagsForDialogs.get("SoilReceiving"));
		flagOptionsPerDialog.put("Presort", cachedFlagsForDialogs.get("Presort"));
		flagOptionsPerDialog.put("SortDeviceScan", cachedFlagsForDialogs.get("SortDeviceScan"));
		flagOptionsPerDialog.put("OutscanDeliveryLot", cachedFlagsForDialogs.get("OutscanDeliveryLot"));
    }
       
    public void setPlantProcess(PlantProcess pp) {
    	plantProcess = pp;
    }
    
    /**
     * On a failed read the error is shown and 0 is returned.
     */
    public int getOutscanAllowHourInterval() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getIntSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(), "OUTSCANALLOWHOURINTERVAL");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"OUTSCANALLOWHOURINTERVAL"  +" "+ res.getString("systemsetting_"), false, true);
			return 0;
		}    	
    }
	
    /**
     * This always reads from the session business unit's plant, even when a plant process is set.
     */
    public int getUseTreatmentCheck() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "USETREATMENTCHECK");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"USETREATMENTCHECK"  +" "+ res.getString("systemsetting_"), false, true);
			return 0;
		}    	
    }
	
    public boolean isScanByRoute() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getBooleanSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(), "SCANBYROUTE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"SCANBYROUTE"  +" "+ res.getString("systemsetting_"), false, true);
			
			return false;
		}    	
    }
    
    /**
     * This always uses the session business unit's plant. It returns false when the setting cannot
     * be read.
     */
    protected boolean isOutscanConfirmChangeRoute() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "OUTSCANCONFIRMROUTECHANGE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"OUTSCANCONFIRMROUTECHANGE"  +" "+ res.getString("systemsetting_"), false, true);
			
			return false;
		}    	
    }

    
    /**
     * Falls back to 0 when the setting cannot be read.
     */
    protected int getInscanAllowHourInterval() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getIntSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(), "INSCANALLOWHOURINTERVAL");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"INSCANALLOWHOURINTERVAL"  +" "+ res.getString("systemsetting_"), false, true);
			return 0;
		}
    	
    }
    
    /**
     * Only setting values 3 and 4 count as creating route control. For example, 2 gives false and
     * 4 gives true.
     */
    protected boolean isCreateRouteControl() throws ServerArchipelException {
		try {
			int val = AppServer.getInstance().getIntSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(),"ROUTECONTROLCREATION");
			return val == 3 || val == 4;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),res.getString("Error_getting2"),false, true);
			return false;
		}
    	
    }

    /**
     * Only the first character of the setting is used, so "Out" yields 'O'. A failed read,
     * including an empty value where charAt throws, yields a blank.
     */
    public char getCountWashesAt() throws ServerArchipelException {
		try {
			return AppServer.getInstance().getStringSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(),"COUNTWASHESAT").charAt(0);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Scanning"),
					res.getString("Error_getting1") +" " +"COUNTWASHESAT"  +" "+ res.getString("systemsetting_"), false, true);
			return ' ';
		}
    	
    }

    
}
