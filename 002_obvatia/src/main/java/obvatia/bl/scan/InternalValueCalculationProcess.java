package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.plant.IPDCostPriceListPerPlant;
import obvatia.dal.scan.IPDInternalValueHistory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each run its own counters, cached last item and "today" values, which are
 * fixed when the instance is created.
 */
@Service
@Scope("prototype")
public class InternalValueCalculationProcess implements MethodObject {
  private ABSResourceBundle res = null;
  
  protected static final String NEWLINE = "\r\n"; //$NON-NLS-1$

  protected static final char   SPACE = ' '; 

  protected static final String LOG_DIRECTORY = "processes"; //$NON-NLS-1$

  protected static final String PROCESSING_FILE_NAME = "InternalValueCalculation"; //$NON-NLS-1$

  /**
   * Timestamp of the last log file name created in this JVM, shared by all instances.
   */
  private static String       lastLogMask           = "";

  /**
   * The mask for the datestamp while creating the logfiles Example log file name: InternalValueCalculation_20070810_11h45.log
   */
  protected static final String sdfMask               = "yyyyMMdd'_'HH'h'mm";

  /**
   * Searched for in a database error message to recognise a duplicate-index violation.
   */
  protected static final String DUP_VAL_ON_INDEX_ORA = "0001"; //$NON-NLS-1$
  
  protected Logger logger = Logger.getLogger(getClass());

  private PlantProcess plantProcess;

  private IPDCustomer pdCustomer;

  private IPDCostPriceListPerPlant pdCostPriceListPerPlant;

  private IPDInternalValueHistory pdInternalValueHistory;

  private IPDNonUniqueItem pdNonUniqueItem;

  private IPDProductListPerCustomer pdProductListPerCustomer;

  private IPDResidualValueScheme pdResidualValueScheme;

  private IPDStatus pdStatus;

  private IPDUniqueItem  pdUniqueItem;

  // --------------------------------------------------------------------------

  private Date today = new Date(System.currentTimeMillis());

  /**
   * Year and week are fixed once per instance and used both as the history key and as the
   * reference point for week counts.
   */
  private int  todayYear = ABSUtil.getYearNumberOfWeek(today);

  private int  todayWeek = ABSUtil.getWeekNumber(today);

  private Status statusInCirc = null;

  private Status statusAssigned = null;

  private Status statusStock = null;

  private int noOfWeeksHistory = 0;

  private int  noProcessedUnique = 0;

  private int  noErrorsUnique = 0;

  private int  noProcessedNotUnique = 0;

  private int  noErrorsNotUnique = 0;
  
  private int  debugLevel = 0;
  
  private UniqueItemPool lastUniqueItem;
  
  private CostPriceListDetail lastCostPriceListDetail = null;
  private Session session = AppServer.getCurrentSession();
  // --------------------------------------------------------------------------

  public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
    res = ABSResourceBundle.getBundle("Scan_Res", session.getLocale());
    this.plantProcess = plantProcess;
    statusInCirc = new Status(AppServer.getInstance().getStatusID("UI", "20",session.getLocale()));
    statusAssigned = new Status(AppServer.getInstance().getStatusID("UI", "30",session.getLocale()));
    statusStock = new Status(AppServer.getInstance().getStatusID("UI", "10",session.getLocale()));
    
    noOfWeeksHistory = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "PURGEINTERNALVALUEHISTORY");
    try {
      // DEBUG_LEVEL is optional; if reading it fails, the level stays 0 and only errors are logged
      // per item.
      debugLevel = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "DEBUG_LEVEL");
    } 
    catch (Exception e) 
    {
      ExceptionHandlerServer.handle(e);
    }
    
  }

  public void runProcess() throws ServerArchipelException, IOException {
    
    OutputStreamWriter logProcessing = null;
    try {
      // First delete the internal value history for this year and week  
      pdInternalValueHistory.deleteHistory(todayYear, todayWeek, plantProcess.getPlant().getID());
  
      // Load the status objects that will be used for conditions.
      pdStatus.loadInfo(statusInCirc);
      pdStatus.loadInfo(statusAssigned);
      pdStatus.loadInfo(statusStock);

      // Logging output file
      int chset = 0;
      try {
        chset = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "EXPORTCHARSET");
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
        // Falls back to charset setting 0 when EXPORTCHARSET cannot be read.
        chset = 0;
      }
      String charsetName = ABSUtil.getCharsetForSystemSetting(chset);

      logProcessing = new OutputStreamWriter(new FileOutputStream(createLogFile(PROCESSING_FILE_NAME)), charsetName);
      addToLog(logProcessing, res.getString("Process_Internal")); //$NON-NLS-1$
      addToLog(logProcessing, res.getString("Start_Date_") //$NON-NLS-1$
          + SPACE + DateFormat.getDateTimeInstance().format(
              new java.util.Date(System.currentTimeMillis())));
      addToLog(logProcessing, res.getString("Year") + SPACE + todayYear //$NON-NLS-1$
          + SPACE + res.getString("Week") + SPACE + todayWeek); //$NON-NLS-1$
      addToLog(logProcessing, String.valueOf(SPACE));
      addToLog(logProcessing, res.getString("Processing_unique")); //$NON-NLS-1$

      addToLog(logProcessing, String.valueOf(SPACE));

      // Print the column header
      addToUniqueLog(logProcessing, res.getString("ID_Code1"), res.getString("Product"), res.getString("Size"), res.getString("Status"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
          res.getString("Customer"), res.getString("Message")); //$NON-NLS-1$ //$NON-NLS-2$
      addHeaderLine(logProcessing);

      ArrayList<CostPriceListPerPlant> priceLists = pdCostPriceListPerPlant.getActiveCostPriceLists(plantProcess.getPlant().getID(), today, 1);

      // Process the unique items per status: in circulation, assigned, stock
      try {
        processUniqueItems(logProcessing, statusInCirc, priceLists);
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
        // Set the status in the plant process object to 'failed'
        plantProcess.setStatus(3);
      }

      try {
        processUniqueItems(logProcessing, statusAssigned, priceLists);
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
        // Set the status in the plant process object to 'failed'
        plantProcess.setStatus(3);
      }

      try {
        processUniqueItems(logProcessing, statusStock, priceLists);
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
        // Set the status in the plant process object to 'failed'
        plantProcess.setStatus(3);
      }
      
      addToLog(logProcessing, String.valueOf(SPACE));
      addToLog(logProcessing, res.getString("Unique_items") + SPACE + noProcessedUnique); //$NON-NLS-1$
      addToLog(logProcessing, res.getString("Number_of_errors_") + SPACE + noErrorsUnique); //$NON-NLS-1$

      /*
       * PROCESS NON UNIQUE
       */
      addToLog(logProcessing, String.valueOf(SPACE));

      // Print the column header
      addToNonUniqueLog(logProcessing, res.getString("Product"), res.getString("Size"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          res.getString("Customer"), res.getString("Wearer"), res.getString("Message")); //$NON-NLS-1$ //$NON-NLS-2$
      addHeaderLine(logProcessing);
  
      processNonUniqueItems(logProcessing, priceLists);
  
      // The commit happens only after both unique and non-unique items are processed; the history
      // purge below is not covered by it.
      Transaction.commit();
      addToLog(logProcessing, String.valueOf(SPACE));
      addToLog(logProcessing, res.getString("Non_Unique_items") + SPACE + noProcessedNotUnique); //$NON-NLS-1$
      addToLog(logProcessing, res.getString("Number_of_errors_1") + SPACE + noErrorsNotUnique); //$NON-NLS-1$
  
      /*
       * Process the clear history
       */
      addToLog(logProcessing, String.valueOf(SPACE));
      // A setting of 0 turns purging off; otherwise, history older than that many weeks before
      // today is deleted.
      if (noOfWeeksHistory != 0) {
        Date untilDate = ABSUtil.getDatePlusWeeks(today, -noOfWeeksHistory);
        int untilYear = ABSUtil.getYearNumberOfWeek(untilDate);
        int untilWeek = ABSUtil.getWeekNumber(untilDate);
        addToLog(logProcessing, res.getString("Purge_history_up") + SPACE + untilYear + SPACE + res.getString("week") + SPACE + untilWeek); //$NON-NLS-1$ //$NON-NLS-2$
        pdInternalValueHistory.deleteHistoryUntil(untilYear, untilWeek, plantProcess.getPlant().getID());
      }
  
      /*
       * Log end time
       */
      addToLog(logProcessing,
          res.getString("End_Date_") + SPACE //$NON-NLS-1$
              + DateFormat.getDateTimeInstance().format(
                  new java.util.Date(System.currentTimeMillis())));
    }
    finally {
      if (logProcessing != null) {
        logProcessing.close();
      }
    }
  }

  // --------------------------------------------------------------------------
  // NON UNIQUE ITEMS
  // --------------------------------------------------------------------------

  private void processNonUniqueItems(OutputStreamWriter logProcessing, ArrayList<CostPriceListPerPlant> priceLists)
  throws ServerArchipelException, IOException 
  {
    pdNonUniqueItem.processAllNonUniqueItemsForInternalValue(logProcessing, plantProcess.getPlant().getID(), priceLists, this);
  }
  
  /**
   * @param noProcessedNotUnique The number of processed non unique items to set.
   */
  public void setNoProcessedNotUnique(int noProcessedNotUnique) {
    this.noProcessedNotUnique = noProcessedNotUnique;
  }

  public int getNoProcessedNotUnique() {
    return noProcessedNotUnique;
  }

  
  /**
   * @param noErrorsNotUnique The number of non unique item errors to set.
   */
  public void setNoErrorsNotUnique(int noErrorsNotUnique) {
    this.noErrorsNotUnique = noErrorsNotUnique;
  }

  public int getNoErrorsNotUnique() {
    return noErrorsNotUnique;
  }
  
  public void processNonUniqueItem(OutputStreamWriter logProcessing, NonUniqueItem nonUniqueItem, ArrayList  priceLists)
  throws ServerArchipelException, IOException
  {
    //Get the customer
    nonUniqueItem.setCustomer(new Customer(nonUniqueItem.getCustID()));
    pdCustomer.loadInfo(nonUniqueItem.getCustomer());
    
    String message = ""; //$NON-NLS-1$
    ProductListPerCustomer plpc = null;
    CostPriceListDetail cpld = null;
    try { 
      long productID = nonUniqueItem.getWearerInventory().getProduct().getID();
      long sizeDefinitionID = nonUniqueItem.getWearerInventory().getSizeDefinition().getID();
      long finishingMethodID = nonUniqueItem.getWearerInventory().getFinishingMethod().getID();
      
      plpc = pdProductListPerCustomer.getProductListPerCustomer(today, nonUniqueItem.getCustomer().getID(), productID, sizeDefinitionID, finishingMethodID);
      if (plpc != null) pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
      
      cpld = pdCostPriceListPerPlant.getCostPriceListDetail(priceLists, productID, sizeDefinitionID, finishingMethodID, today);
      

      // Process the non unique item, normal processing
      processNonUniqueItem(cpld, plpc == null ? null : plpc.getResidualValueScheme(), nonUniqueItem);
    }
    catch(ServerArchipelException sae) {
      setNoErrorsNotUnique(getNoErrorsNotUnique() + 1);
      throw sae;
    }
    catch (Exception ex) 
    {
      message = ex.getMessage();
      // Problems processing this non unique item
      setNoErrorsNotUnique(getNoErrorsNotUnique() + 1);
    }
    // Put a line in the log file
    addToNonUniqueLog(logProcessing, nonUniqueItem.getWearerInventory().getProduct().getCode(), 
        nonUniqueItem.getWearerInventory().getSizeDefinition().getCode(), 
        String.valueOf(nonUniqueItem.getCustomer().getNumber()), 
        String.valueOf(nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getWearerNumber()), 
        message);
    setNoProcessedNotUnique(getNoProcessedNotUnique() + 1);   
  }
  
  
  // --------------------------------------------------------------------------
  // UNIQUE ITEMS
  // --------------------------------------------------------------------------

  private void processUniqueItems(OutputStreamWriter logProcessing, Status statusType, ArrayList<CostPriceListPerPlant> priceLists)
      throws ServerArchipelException, IOException {
    pdUniqueItem.processAllUniqueItemsForInternalValue(logProcessing, statusType, plantProcess.getPlant().getID(), priceLists, this);
  }

  /**
   * @param noProcessedUnique The number of processed unique items to set.
   */
  public void setNoProcessedUnique(int noProcessedUnique) {
    this.noProcessedUnique = noProcessedUnique;
  }

  public int getNoProcessedUnique() {
    return noProcessedUnique;
  }

  /**
   * @param noErrorsUnique The number of unique item errors to set.
   */
  public void setNoErrorsUnique(int noErrorsUnique) {
    this.noErrorsUnique = noErrorsUnique;
  }

  public int getNoErrorsUnique() {
    return noErrorsUnique;
  }
  
  /**
   * @param lastUniqueItem the lastUniqueItem to set
   */
  public void setLastUniqueItem(UniqueItemPool lastUniqueItem) {
    this.lastUniqueItem = lastUniqueItem;
  }
  public UniqueItemPool getLastUniqueItem() {
    return this.lastUniqueItem; 
  }  
  
  /**
   * @param lastCostPriceListDetail the lastCostPriceListDetail to set
   */
  public void setLastCostPriceListDetail(CostPriceListDetail lastCostPriceListDetail) {
    this.lastCostPriceListDetail = lastCostPriceListDetail;
  }
  public CostPriceListDetail getLastCostPriceListDetail() {
    return this.lastCostPriceListDetail; 
  }  
  
  
  public void processUniqueItem(OutputStreamWriter logProcessing, UniqueItemPool uniqueItem, ArrayList<CostPriceListPerPlant>  priceLists)
  throws ServerArchipelException, IOException {
    // Possible customer ID for related customer
    long customerID = uniqueItem.getDebtOrMasterAccntRelatedCustID();
    Customer customer = new Customer(customerID);
    
    UniqueItemPool lastUI = getLastUniqueItem();
    CostPriceListDetail lastCpld = getLastCostPriceListDetail();
    CostPriceListDetail cpld = null ;
        
    // Consecutive items are compared so the price list detail lookup can be skipped when product,
    // size and finishing method match the previous item.
    boolean sameCustomer = isSameCustomer(lastUI, uniqueItem);
    if (sameCustomer && lastUI != null) customer = new Customer(lastUI.getDebtOrMasterAccntRelatedCustID());
    
    boolean samePSFM = isSamePSFM(lastUI, uniqueItem);
    
    String message = ""; //$NON-NLS-1$
    
    try {
      long productID = uniqueItem.getDTOProd().getID();
      long sizeDefinitionID = uniqueItem.getDTOSize().getID();
      // A missing finishing method is passed as -1 to the price list lookup.
      long finishingMethodID = uniqueItem.getDTOFM() == null ? -1 : uniqueItem.getDTOFM().getID();
      
      if (!samePSFM) {
        cpld = pdCostPriceListPerPlant.getCostPriceListDetail(priceLists, productID, sizeDefinitionID, finishingMethodID, today);
      }
      else cpld = lastCpld;

      // The cache is updated before processing, so even an item that later fails becomes the
      // reference for the next one.
      setLastUniqueItem(uniqueItem);
      setLastCostPriceListDetail(cpld);
      
      // Process the unique item, normal processing
      processUniqueItem(cpld, uniqueItem.getResidualValueScheme(), uniqueItem, 
           (customer != null && customer.getID() > 0) ? true : false);
    }
    catch(ServerArchipelException sae) {
      setNoErrorsUnique(getNoErrorsUnique() + 1);
      throw sae;
    }
    catch (Exception ex) 
    {
      message = ex.getMessage();
      // Problems processing this unique item
      setNoErrorsUnique(getNoErrorsUnique() + 1);
    }
 
    // Put a line in the log file with error message
    String customerText = ""; //$NON-NLS-1$
    if (uniqueItem.getDebtOrMasterAccntRelatedCustNumber() > 0) customerText = String.valueOf(uniqueItem.getDebtOrMasterAccntRelatedCustNumber());
    // At debug level 6 or higher every item is logged; otherwise only items that failed with a
    // message.
    if (debugLevel >= 6 || (message != null && message.length() > 0))
    { 
      addToUniqueLog(logProcessing, uniqueItem.getPrimaryID(), uniqueItem.getDTOProd().getCode(), 
          uniqueItem.getDTOSize().getCode(),
          uniqueItem.getStatus().getCode(),
          customerText, 
          message);
    }
    setNoProcessedUnique(getNoProcessedUnique() + 1);   
  }
  
  private boolean isSameCustomer(UniqueItem uniqueItem1, UniqueItem uniqueItem2) {
    if (uniqueItem1 == null || uniqueItem2 == null) return false;
    
    long customerID1 = ((UniqueItemPool)uniqueItem1).getDebtOrMasterAccntRelatedCustID();
    long customerID2 = ((UniqueItemPool)uniqueItem2).getDebtOrMasterAccntRelatedCustID();
    
    // An ID of -1 means there is no related customer, and two such items never count as the same
    // customer.
    if (customerID1 == -1 || customerID2 == -1) return false;
    return (customerID1 == customerID2);
  }
  
  private boolean isSamePSFM(UniqueItemPool uniqueItem1, UniqueItemPool uniqueItem2) {
    if (uniqueItem1 == null || uniqueItem2 == null) return false;
    
    // Product
    if (uniqueItem1.getDTOProd().getID() != uniqueItem2.getDTOProd().getID()) return false;
    
    // Size definition
    if (uniqueItem1.getDTOSize().getID() != uniqueItem2.getDTOSize().getID()) return false;
    
    // Finishing method
    if (uniqueItem1.getDTOFM() == null && uniqueItem2.getDTOFM() == null) return true;
    if (uniqueItem1.getDTOFM() == null && uniqueItem2.getDTOFM() != null) return false;
    if (uniqueItem1.getDTOFM() != null && uniqueItem2.getDTOFM() == null) return false;
    
    return (uniqueItem1.getDTOFM().getID() == uniqueItem2.getDTOFM().getID());
  }

  /**
   * Method to process a unique item, and calculate the value of it.
   * 
   * @param cpld
   *          The cost price list
   * @param rvs
   *          The residual value scheme
   * @param ui
   *          The unique item
   * @param useResVal
   *          Whether the residual value scheme should be used
   * 
   * @throws ServerArchipelException
   */
  private void processUniqueItem(CostPriceListDetail cpld, ResidualValueScheme rvs, UniqueItem ui, boolean useResVal) throws ServerArchipelException {

    // Get the saved internal value history, if any
    SelectionCriteria sc = new SelectionCriteria();
    sc.addEqualCondition("uniqueItem", ui.getID()); //$NON-NLS-1$
    InternalValueHistory lastIVH = pdInternalValueHistory.getLastInternalValueHistory(sc);
    
    double prevPercentage = calculatePrevPrecentage(lastIVH, ui);
    // A previous percentage of 0.0 means the item is fully depreciated or the quality grade gives
    // zero; the item is rejected and counted as an error instead of getting a new history row.
    if (prevPercentage == 0.0) throw new RuntimeException(res.getString("Previous_percentage")); //$NON-NLS-1$

    int weeksCirc = calculateWeeksInCirc(lastIVH, ui);
    int weeksStock = calculateWeeksInStock(lastIVH, ui, cpld, prevPercentage);
    int noWashes = (lastIVH == null) ? 0 : lastIVH.getNumberOfWashes();
    
    double deprecPercCirc = 0.0;
    double deprecPercStock = 0.0;
      
    // When the item is in circulation, use the residual value scheme is available
    if (weeksCirc != 0) {
      // An item with a batch number that is counted as in circulation but has a status other than
      // stock is rejected, with the batch number used as the log message.
      if (ui.getBatchNumber() != null && ui.getStatus().getID() != statusStock.getID()) throw new RuntimeException(ui.getBatchNumber()); //$NON-NLS-1$
      
      // When it should use residual value scheme (customer/product combination available)
      if (useResVal) { 
        if (rvs == null) throw new RuntimeException(res.getString("No_residual_value")); //$NON-NLS-1$
        // Calculation basis 1: weeks
        if (rvs.getCalculationBasis() == 1) {
          if (rvs.getInternalValueMaxWeeks() == 0 ) throw new RuntimeException(res.getString("Internal_Value_Max")); //$NON-NLS-1$
          noWashes = 0;
          // Example: a maximum of 50 weeks gives 2.0 percent per week. noWashes is reset because
          // basis 1 uses the week count.
          deprecPercCirc = 100.0 / rvs.getInternalValueMaxWeeks();
        }
        // Calculation basis 2: washes
        else if (rvs.getCalculationBasis() == 2) {
          if (rvs.getInternalValueMaxWashes() == 0 ) throw new RuntimeException(res.getString("Internal_Value_Max1")); //$NON-NLS-1$
          // Turns the cumulative wash total into the washes since the last history row. With no
          // history row, all washes count.
          noWashes = ui.getWashesTotal() - noWashes; 
          deprecPercCirc = 100.0 / rvs.getInternalValueMaxWashes();
        }
      }
      else {
        if (cpld != null) {
          // Without a customer, the plant cost price list's pool rate is used; if there is no
          // price list detail, the circulation rate stays 0.
          deprecPercCirc = cpld.getDepreciationPercentagePool();
        }
        
      }
    }
    
    // When the item is in stock
    if (weeksStock > 0) {
      if (cpld == null) throw new RuntimeException(res.getString("Merchandize_cost")); //$NON-NLS-1$
      deprecPercStock = cpld.getDepreciationPercentageStock();
    }

    InternalValueHistory ivh = new InternalValueHistory();
    ivh.setUniqueItem(ui);
    ivh.setNonUniqueItem(null);
    ivh.setYear(todayYear);
    ivh.setWeek(todayWeek);
    
    double newPerc = 0.0;
    // Basis 1 depreciates per week in circulation; every other case, including no scheme,
    // multiplies the circulation rate by noWashes. Example: previous 80.0, basis 1, max 52 weeks,
    // 3 weeks in circulation gives 80.0 - 3 * 1.923 = 74.2 after rounding.
    if (rvs != null && rvs.getCalculationBasis() == 1)
      newPerc = prevPercentage - (deprecPercCirc * weeksCirc) 
          - (deprecPercStock * weeksStock);
    else 
      newPerc = prevPercentage - (deprecPercCirc * noWashes) 
          - (deprecPercStock * weeksStock);
        
        
    // The stored percentage is rounded to one decimal and clamped at 0, so a value that would go
    // negative is written as 0.0, and the next run then throws on a zero previous percentage.
    ivh.setPercentage(Math.max(0.0, ABSUtil.round(newPerc, 1)));
    ivh.setNumberOfWashes(ui.getWashesTotal());

    try {
      pdInternalValueHistory.create(ivh);
    }
    catch (ServerArchipelException exc) {
      if (logger.isDebugEnabled()) logger.debug(" InternalValueCalculationProcess.pdInternalValueHistory.create() " + exc.getMessage()); //$NON-NLS-1$
      // if this item exists, all is ok.
      if ((exc.getMessage() == null || !exc.getMessage().contains(String.valueOf(ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT)))
              && (exc.getOriginalMessage() == null || !exc.getOriginalMessage().contains(String.valueOf(DUP_VAL_ON_INDEX_ORA)))) 
        throw exc;
    }
  }

  /**
   * Method to process a non unique item, and calculate the value of it.
   * 
   * @param cpld
   *          The cost price list
   * @param rvs
   *          The residual value scheme
   * @param nui
   *          The non unique item
   * @throws IOException
   * 
   * @throws ServerArchipelException
   */
  private void processNonUniqueItem(CostPriceListDetail cpld, ResidualValueScheme rvs, NonUniqueItem nui) throws ServerArchipelException, IOException {

    // This method calculates and saves internal value history
    
    // Get the saved internal value history, if any
    SelectionCriteria sc = new SelectionCriteria();
    sc.addEqualCondition("nonUniqueItem", nui.getID()); //$NON-NLS-1$
    InternalValueHistory lastIVH = pdInternalValueHistory.getLastInternalValueHistory(sc);
 
    // A non-unique item without history starts at 100 percent. Weeks are counted from the last
    // history row, or from the issue date if there is none.
    double prevPercentage = lastIVH != null ? lastIVH.getPercentage() : 100.0;
    if (prevPercentage == 0.0) throw new RuntimeException(res.getString("Previous_percentage")); //$NON-NLS-1$
    
    int weeksCirc = lastIVH != null ? getNoOfWeeks(lastIVH.getYear(), lastIVH.getWeek()) : getNoOfWeeks(nui.getIssueDate());
    
    double deprecPercCirc = 0.0;
      
    // When the item is in circulation, use the residual value scheme is available
    if (weeksCirc != 0) {     
      if (rvs == null) throw new RuntimeException(res.getString("No_residual_value")); //$NON-NLS-1$
      // Calculation basis 1: weeks
      if (rvs.getCalculationBasis() == 1) {
        if (rvs.getInternalValueMaxWeeks() == 0 ) throw new RuntimeException(res.getString("Internal_Value_Max")); //$NON-NLS-1$
        deprecPercCirc = 100.0 / rvs.getInternalValueMaxWeeks();
      }
      // Calculation basis 2: washes
      else if (rvs.getCalculationBasis() == 2) {
        if (rvs.getInternalValueMaxWashes() == 0 ) throw new RuntimeException(res.getString("Internal_Value_Max1")); //$NON-NLS-1$
        // Washes are not tracked for non-unique items, so basis 2 leaves the value unchanged; the
        // wash count is written as 0.
        deprecPercCirc = 0;
      }

    }

    InternalValueHistory ivh = new InternalValueHistory();
    ivh.setUniqueItem(null);
    ivh.setNonUniqueItem(nui);
    ivh.setYear(todayYear);
    ivh.setWeek(todayWeek);
    
    double newPerc = 0.0;
    newPerc = prevPercentage - (deprecPercCirc * weeksCirc);
        
    ivh.setPercentage(Math.max(0.0, ABSUtil.round(newPerc, 1)));
    ivh.setNumberOfWashes(0);

    pdInternalValueHistory.create(ivh);
  }

  private double calculatePrevPrecentage(InternalValueHistory lastIVH, UniqueItem ui) {
    if (lastIVH != null) return lastIVH.getPercentage();

    // A stock item that was never issued starts from its quality grade: a new garment is 100,
    // otherwise the grade's internal value percentage. A missing grade is an error.
    if (ui.getStatus().getID() == statusStock.getID() && ui.getUniqueItemFixedInfo().getFirstIssueDate() == null) {
      if (ui.getUniqueItemFixedInfo().getQualityGrade() == null) throw new RuntimeException(res.getString("Quality_Grade_not")); //$NON-NLS-1$
      if (ui.getUniqueItemFixedInfo().getQualityGrade().isNewGarment())  return 100.0;
      return ui.getUniqueItemFixedInfo().getQualityGrade().getInternalValuePercentage();
    }

    return 100.0;
  }

  private int calculateWeeksInStock(InternalValueHistory lastIVH, UniqueItem ui, CostPriceListDetail cpld, double prevPercentage) {
    if (cpld == null) throw new RuntimeException(res.getString("Merchandize_cost")); //$NON-NLS-1$
    
    if (lastIVH != null) {
      if (ui.getStatus().getID() == statusStock.getID()) {
        // If there is no deduction yet AND the inventory time is smaller then depreciation start week, no value deduction yet
        if ((prevPercentage == 100.0) && (getTotalWeeksInStock(ui) <= cpld.getDepreciationStartWeek())) return 0;
        return getNoOfWeeks(lastIVH.getYear(), lastIVH.getWeek());
      }
      else return 0;
    }
    
    if (ui.getStatus().getID() == statusStock.getID()) {
      if (ui.getUniqueItemFixedInfo().getFirstIssueDate() == null) { // first issue date is not filled in -> back into stock or inventory
        // The start week is subtracted after the max, so the result can be negative; the caller
        // only applies stock depreciation when the result is above 0.
        return Math.max(0, getNoOfWeeks(ui.getUniqueItemFixedInfo().getLastOnStockDate())) - cpld.getDepreciationStartWeek();
      }
      else { // otherwise: is or was in circulation
        // Adds the stock days from earlier periods to the days since the last on-stock date before
        // converting to weeks.
        return getNoOfWeeks(ui.getUniqueItemFixedInfo().getDaysInStockPrevious(), ui.getUniqueItemFixedInfo().getLastOnStockDate()) - cpld.getDepreciationStartWeek();
      }
    }
    // Items not in stock only count their earlier stock days, less the depreciation start week.
    return getNoOfWeeks(ui.getUniqueItemFixedInfo().getDaysInStockPrevious()) - cpld.getDepreciationStartWeek();
  }

  private int calculateWeeksInCirc(InternalValueHistory lastIVH, UniqueItem ui) {
    if (lastIVH != null) {
      // After the first history row, an item in stock gets no circulation weeks; stock time is
      // counted in calculateWeeksInStock instead.
      if (ui.getStatus().getID() == statusStock.getID()) return 0;
      return getNoOfWeeks(lastIVH.getYear(), lastIVH.getWeek());
    }
    if (ui.getStatus().getID() == statusStock.getID()) {
      // A stock item that was never issued has no circulation time.
      if (ui.getUniqueItemFixedInfo().getFirstIssueDate() == null) return 0;
      return getNoOfWeeks(ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue());
    }
    else {
      return getNoOfWeeks(ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue(), ui.getUniqueItemFixedInfo().getLastIssueDate());
    }
  }

  private int getNoOfWeeks(int year, int week) {
    // Subtracts one from the week span returned by the utility, so a history row written last week
    // yields the week count used for depreciation since that row; a row from the current week can
    // give a negative count.
    return ABSUtil.getNoWeeksInBetween(year, week, todayYear, todayWeek) - 1;
  }

  private int getNoOfWeeks(Date date) {
    return getNoOfWeeks(ABSUtil.getNoDaysInBetween(date, today));
  }

  private int getNoOfWeeks(int noDays) {
    // Converts days to weeks rounding up: 0 days gives 0 weeks, 1 to 7 days give 1 week, 8 days
    // give 2 weeks.
    return (noDays + 6) / 7;
  }

  private int getNoOfWeeks(int noDaysPrevious, Date dateFrom) {
    return getNoOfWeeks(noDaysPrevious + ABSUtil.getNoDaysInBetween(dateFrom, today));
  }

  private int getTotalWeeksInStock(UniqueItem ui) {
    if (ui.getUniqueItemFixedInfo().getLastOnStockDate() == null) throw new RuntimeException(res.getString("Last_on_stock_date")); //$NON-NLS-1$
    int totalDays = ui.getUniqueItemFixedInfo().getDaysInStockPrevious() 
       + ABSUtil.getNoDaysInBetween(ui.getUniqueItemFixedInfo().getLastOnStockDate(), today);

    return getNoOfWeeks(totalDays);
  }

  // --------------------------------------------------------------------------
  // PRIVATE METHODS TO LOG INFORMATION TO FILE
  // --------------------------------------------------------------------------

  /**
   * Method to write a line to a specified file
   * 
   * @param fw
   *          The writer to write to.
   * @param message
   *          The line to write
   * @throws IOException
   */
  private void addToLog(OutputStreamWriter fw, String message) throws IOException {

    fw.write(message + NEWLINE);
  }

  private void addToUniqueLog(OutputStreamWriter fw, String idCode, String product, String size, String status, String customer, String message) throws IOException {

    fw.write(ABSUtil.rightPad(idCode, 25, SPACE));
    fw.write(ABSUtil.rightPad(product, 15, SPACE));
    fw.write(ABSUtil.rightPad(size, 15, SPACE));
    fw.write(ABSUtil.rightPad(status, 7, SPACE));
    fw.write(ABSUtil.rightPad(customer, 12, SPACE));
    fw.write(ABSUtil.rightPad(message, 40, SPACE));
    fw.write(NEWLINE);
  }

  private void addToNonUniqueLog(OutputStreamWriter fw, String product, String size, String customer, String wearer, String message) throws IOException {

    fw.write(ABSUtil.rightPad(product, 15, SPACE));
    fw.write(ABSUtil.rightPad(size, 15, SPACE));
    fw.write(ABSUtil.rightPad(customer, 12, SPACE));
    fw.write(ABSUtil.rightPad(wearer, 12, SPACE));
    fw.write(ABSUtil.rightPad(message, 40, SPACE));
    fw.write(NEWLINE);
  }

  private void addHeaderLine(OutputStreamWriter fw) throws IOException {

    // The 114 dashes match the total width of the unique-item columns: 25 + 15 + 15 + 7 + 12 + 40.
    fw.write(ABSUtil.rightPad("", 114, '-')); //$NON-NLS-1$
    fw.write(NEWLINE);
  }

  /**
   * Method to determine the log file for a certain filename in the log directory.
   * 
   * @param fileName
   *          The base name of the file
   */
  private synchronized static File createLogFile(String fileName) {

    // get the calendar instance
    Calendar cal = Calendar.getInstance();

    // setup the SimpleDateFormat
    SimpleDateFormat sdf = new SimpleDateFormat(sdfMask);

    // Add current time to a nice string
    String logMask = sdf.format(cal.getTime());

    /*
     * This piece is to prevent a same filename for 2 files in the same minute; this only has to be done for the
     * last file, since we know only files are created, not deleted.
     */
    while (logMask.compareTo(lastLogMask) <= 0) {
      cal.add(Calendar.MINUTE, 1);
      logMask = sdf.format(cal.getTime());
    }

    // Add this date to the filename
    lastLogMask = logMask;
    fileName = fileName + "_" + logMask + ".log"; //$NON-NLS-1$ //$NON-NLS-2$

    String folder = null; //$NON-NLS-1$
    if (ABSFolders.getInstance().getLogFolder().length() > 0) {
      folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + LOG_DIRECTORY;
    }
    else
    {
      folder = LOG_DIRECTORY;
    }
    
    // Make sure the log directory exists
    HelperTools.makeFolder(folder);
    return new File(folder, fileName);
  }
}
