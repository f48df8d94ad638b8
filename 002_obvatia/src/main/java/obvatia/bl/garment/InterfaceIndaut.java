/*
 * Writes plant data to seven semicolon-separated CSV files, one per export type, and imports scan
 * files whose lines are checked and then applied as out-scans, checkpoint scans or cancelled
 * scans. initialize must run first, because it sets the plant, the output charset, the out-scan
 * hour interval and the static resource bundle that every later step reads. exportIndaut checks
 * the export directory and calls export once for each type code, and export picks the file name
 * and the writer that fills it. importIndaut finds the matching files and reads each one through
 * processImportFile, which validates each line and passes it to processLine. The business unit,
 * workstation, ID configuration and stay fields stay set from one line and one file to the next.
 * The two public static builders turn one unique item or one wearer into a line of the same
 * semicolon format.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 ********************************************************************************
 ** class: InterfaceIndaut.java
 **
 ** Exports and imports data from/to a customized file, for a specific customer.
 ** Exports from the archipel database completely, good wearers, customers, accounts, product lists.
 ** Imports a file with summary data.
 **
 ** TODO: the IMP_SEPARATOR is fixed for now. It can be made in the batch form as input
 **
 ********************************************************************************
 */

@Service
@Scope("prototype")
public class InterfaceIndaut implements MethodObject{
    
    /**
     * Set by initialize; used for the setting lookups and as the plant id filter for most export
     * queries and for the workstation and business unit checks.
     */
    private Plant plant;
    /**
     * Kept so importIndaut can initialize ScanProcedures with the same plant process, and so
     * processLine can read its plant when loading items.
     */
    private PlantProcess plantProcess;
    /**
     * Static but assigned in initialize, so the static helpers showMessage and closeLog can only
     * build their error texts once an instance has been initialized.
     */
    private static ABSResourceBundle res;
    /**
     * Every exported line, every line copied to the OK or Error folder and every log message ends
     * with this pair.
     */
    public static final String CRLF = "\r\n";
    /**
     * Written in place of null values, missing dates and columns that have no source, so an unused
     * field is one blank rather than empty.
     */
    private static final String SPACE = " ";
    /**
     * Field separator of all export files; processImportFile also uses it to split import lines.
     */
    private static final String SEMICOLON = ";";
    /**
     * Resolved from the EXPORTCHARSET setting; used for the export writers and the OK and Error
     * copies. Import files are read with FileReader, which uses the platform default charset
     * instead.
     */
    private Charset asciiCharset;
    
    /**
     * exportIndaut loops from EXPORT_CUSTOMERS to EXPORT_UNIQUEITEM inclusive, so these codes must
     * stay consecutive; export maps each one to a file name and an export method.
     */
    public static final int EXPORT_CUSTOMERS = 1;
    public static final int EXPORT_DEPARTMENT = 2;
    public static final int EXPORT_WEARERS = 3;
    public static final int EXPORT_PRODUCTGROUPS = 4;
    public static final int EXPORT_PRODUCTS = 5;
    public static final int EXPORT_PRODUCTLISTPERCUSTOMER = 6;
    public static final int EXPORT_UNIQUEITEM = 7;
    
    /**
     * Allowed values of the first column of an import line; processImportFile rejects any other
     * number, and processLine dispatches on these codes.
     */
    public static final int ACTION_OUTSCAN = 1;
    public static final int ACTION_CHECKPOINTSCAN = 2;
    public static final int ACTION_CANCELLEDSCAN = 3;
    
    /**
     * Set to "IndautScan" by initialize. The import file filter accepts names that start with it
     * and end in the extension, ignoring case; while it is null every plain file is accepted.
     */
    public static String importFileNameMask = null;
    public static final String importFileNameExtension = ".txt";
    
    /**
     * This format is shared by the static line builders. SimpleDateFormat is not thread-safe, so
     * formatDate synchronizes on the format it is given.
     */
    private static final SimpleDateFormat sdUi = new SimpleDateFormat("yyyyMMdd");
    
    /**
     * Table and column lookup helper. The callers here treat ExhaustedResultSetException as "no
     * matching row" and turn it into an error message or a default.
     */
    private HelperService helperService;
    
    /**
     * Captured when the instance is created; processLine stores the workstation and business unit
     * of the line being processed on it.
     */
    private Session session = AppServer.getCurrentSession();
    
    /**
     * Data access objects for the export queries; the export methods call them without null
     * checks, so they must be set before exportIndaut runs.
     */
    private IPDCustomer pdCustomer;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDDepartment pdDepartment;
    private IPDProductGroup pdProductGroup;
    private IPDProductListPerCustomer pdProductListsPerCustomer;
    private IPDProduct pdProduct;
    private IPDWearer pdWearer;
    
    /**
     * Data access objects used while importing, to load items, their fixed info and route, stays,
     * workstations and business units.
     */
    private IPDUniqueItem pdUniqueItem;
    private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDPlant pdPlant;
    private IPDWorkstation pdWorkstation;
    private IPDStay pdStay;
    private IPDUniqueItemRoute pdUniqueItemRoute;
    
    /**
     * Minimum number of hours between two out-scans of one item; 0, also used when the setting
     * can't be read, switches the check off.
     */
    private int hourInterval;
    /**
     * When true, items are looked up by primary ID alone; when false, the primary ID must belong
     * to the business unit of the file.
     */
    boolean isOverAllUniqueGarmentID ;
    
    /**
     * Holds column 5 of the current import line; processLine replaces it with the code of the
     * workstation it loads.
     */
    private String workstation = null;
    
    /**
     * Set by processImportFile when a line names a workstation different from the previous line of
     * that file; processLine verifies and loads the workstation while it is set.
     */
    private boolean workstationchanged = false;
    
    /**
     * Distinct ID lengths for the plant, loaded once per import run; a code whose length is not in
     * this list is rejected before any range check.
     */
    private ArrayList lengthsID = null;
    /**
     * All unique ID configurations, loaded once per import run; a code must fall inside the
     * minimum and maximum of at least one of them.
     */
    private ArrayList codeConfigurations = null;
    /**
     * Set when a file's business unit code differs from the previous file's. It makes importIndaut
     * verify the code and processLine reload the business unit into the session.
     */
    private boolean buChanged = false;
    /**
     * Stay ID fetched at the start of an import; a cancelled scan is accepted only for an item
     * whose stay has this ID. It keeps -1 if the lookup fails.
     */
    private long customStayID = -1;
    
    /**
     * Business unit loaded by processLine and passed to processOutScan; it keeps its value between
     * lines and files until the next reload.
     */
    private BusinessUnit bu = null;
    
   /*
    * reads the plant and the system settings used by the export and import
    * @see obvatia.bl.MethodObject#initialize(obvatia.bl.PlantProcess)
    */
    public void initialize(PlantProcess pl) throws ServerArchipelException{
        
        // The plant drives every later setting lookup, so it is read before the settings below.
        this.plant = pl.getPlant();
        this.plantProcess = pl;
        // Assigned to the static field so the static log helpers can reach the same bundle.
        InterfaceIndaut.res = ABSResourceBundle.getBundle("InterfaceIndaut_Res");
        // The charset setting falls back to 0 when it can't be read, so the export still gets the
        // charset ABSUtil maps to 0 instead of failing.
        int chset = 0;
        try {
            chset = AppServer.getInstance().getIntSettingValue(this.plant, "EXPORTCHARSET");
        }
        catch(Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, InterfaceIndaut.res.getString("msgErrSystemSetting")+" "+ "EXPORTCHARSET");
            chset = 0;
        }
        // Defaults to false, so any failure reading the database setting leads to
        // per-business-unit item lookups.
        this.isOverAllUniqueGarmentID = false;
        try {
        	this.isOverAllUniqueGarmentID = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
        }catch(Exception e) {
        	isOverAllUniqueGarmentID = false;
        }                
        String charsetName = ABSUtil.getCharsetForSystemSetting(chset);
        // Charset.forName throws for a name that is unknown or unsupported, and that exception
        // leaves initialize.
        this.asciiCharset = Charset.forName(charsetName);
        // Written through the instance but the field is static, so every instance shares the last
        // mask set.
        this.importFileNameMask = "IndautScan";
        // Reset before the lookup so a failed read leaves the check switched off rather than
        // holding an old value.
        this.hourInterval = 0;
        try {
        	hourInterval = AppServer.getInstance().getIntSettingValue(this.plant, "OUTSCANALLOWHOURINTERVAL");
        }catch(Exception e) {
        	hourInterval = 0;
        	ExceptionHandlerServer.handleWithLogOnly(e, InterfaceIndaut.res.getString("msgErrSystemSetting") + " " + "OUTSCANALLOWHOURINTERVAL");
        }
    }// end initialize
    
    /*****************************************************************************
     ** exportIndaut
     **
     ** export all indaut interface files, one file per export type
     ** @throws ServerArchipelException
     *****************************************************************************/
    public void exportIndaut()
            throws ServerArchipelException{
        
        // May stay null when the log file can't be created; showMessage and closeLog ignore a null
        // writer, so the export still runs without a log.
        FileWriter logProcessing = null;
        try {
            try {
                // createLogFile only builds the name; the FileEncodingWriter is what creates the
                // file on disk.
                logProcessing = new FileEncodingWriter(createLogFile("ExportIndaut"));
            }
            catch(FileNotFoundException fe) {
                ExceptionHandlerServer.handleWithLogOnly(fe, "");
            }
            
            String dirPath="";
            try {
                dirPath = AppServer.getInstance().getStringSettingValue(this.plant, "EXPDIRINDAUT");
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, InterfaceIndaut.res.getString("msgErrSystemSetting")+" "+ "EXPDIRINDAUT");
                // A setting that can't be read is treated like a missing one, so the check below
                // stops the export.
                dirPath = null;
            }
            // A null or blank directory throws; the catch below logs the message and rethrows it
            // as a ServerArchipelException.
            if (dirPath == null ||
                    (dirPath != null && dirPath.trim().equals("")))
                throw new Exception(InterfaceIndaut.res.getString("msgNoExpDirectory"));
            
            // Appends a separator when the path lacks one, so "exp" becomes "exp" plus
            // File.separator. The blank check above guarantees at least one character, so
            // substring can't fail.
            if (!dirPath.substring(dirPath.length()-1,dirPath.length()).equals(File.separator))
                dirPath = dirPath + File.separator;
            // Stops before any file is touched when the path is missing or is a plain file.
            File dir = new File(dirPath);
            if ((!dir.exists()) || (!dir.isDirectory()))
                throw new Exception(InterfaceIndaut.res.getString("logDirInvalid"));
            
            try {
                ABSUtil.checkFolderExists(dirPath);
            }
            catch (FileNotFoundException fnfe) {
                throw new Exception(InterfaceIndaut.res.getString("msgDirectoryInvalid"));
            }
            
            // Writes the seven files in type order. export catches its own exceptions and passes
            // them to ExceptionHandlerServer.handle, so whether a failing type stops the loop
            // depends on that handler.
            for (int i=EXPORT_CUSTOMERS; i<=EXPORT_UNIQUEITEM; i++)
                export(logProcessing, dirPath, i);
            
        }
        catch (Exception ex) {
            // Logs and closes the log before rethrowing; the finally block closes it again, which
            // has no effect on a writer that is already closed.
            showMessage(logProcessing,ex.getMessage());
            closeLog(logProcessing);
            throw new ServerArchipelException(ex.getMessage());
        }
        finally {
            // Runs on success as well, so the log is closed in both paths.
            try {
                if (logProcessing != null)
                    logProcessing.close();
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
        
    }// end exportIndaut
    
    /*****************************************************************************
     ** export
     **
     ** export indaut file "type" for this plant to directory dirPath
     **
     ** @throws ServerArchipelException
     *****************************************************************************/
    private void export(FileWriter logProcessing, String dirPath, int type)
            throws ServerArchipelException{
        
        // Both are closed in the finally block, whatever happens while the file is written.
        FileOutputStream fos=null;
        OutputStreamWriter osw=null;
            
        String printFileName = "";
        File directory = null;
        File file = null;
        String hlp = "";
        
        try {
            // Maps the type code to the base file name; an unknown code leaves hlp empty, so the
            // file is ".csv", nothing is written to it, and the finally block deletes it.
            switch (type){
            case EXPORT_CUSTOMERS:{
                hlp = "MAL_REL";
                break;
            }
            case EXPORT_DEPARTMENT:{
                hlp = "MAL_AFD";
                break;
            }
            case EXPORT_WEARERS:{
                hlp = "MAL_A43";
                break;
            }
            case EXPORT_PRODUCTGROUPS:{
                hlp = "MAL_ARG";
                break;
            }
            case EXPORT_PRODUCTS:{
                hlp = "MAL_ART";
                break;
            }
            case EXPORT_PRODUCTLISTPERCUSTOMER:{
                hlp = "MAL_ARR";
                break;
            }
            case EXPORT_UNIQUEITEM:{
                hlp = "MAL_A42";
                break;
            }
            }
            
            printFileName = hlp + ".csv";
            
            directory = new File(dirPath);
            file = new File(directory, printFileName);
            // Creating a missing file first lets the writability check below run on a real file; a
            // creation failure is logged as a locked file and rethrown.
            try {
                if (!file.exists())
                    file.createNewFile();
            }
            catch (IOException ioe) {
                showMessage(logProcessing, InterfaceIndaut.res.getString("file") + " " + printFileName + " " + InterfaceIndaut.res.getString("msgLocked"));
                throw ioe;
            }
            
            // A read-only file throws before the stream is opened, and the catch below logs the
            // message.
            if (!file.canWrite())
                throw new Exception(InterfaceIndaut.res.getString("file") + " " + printFileName + " " + InterfaceIndaut.res.getString("msgRights"));
            
            // Append is false, so each run replaces the previous contents of the file.
            fos = new FileOutputStream(file.getAbsolutePath(), false);
            osw = new OutputStreamWriter(fos, this.asciiCharset);
            
            // Second dispatch on the same code; each export method writes its header first and
            // then one line per record.
            switch (type){
            case EXPORT_CUSTOMERS:{
                exportCustomers(plant, osw, logProcessing);
                break;
            }
            case EXPORT_DEPARTMENT:{
                exportDepartments(plant, osw, logProcessing);
                break;
            }
            case EXPORT_WEARERS:{
                // get all wearers belonging to this plant and export to MAL_A43.csv file
                exportWearers(plant, osw, logProcessing);
                break;
            }
            case EXPORT_PRODUCTGROUPS:{
                // export all product groups
                exportProductGroups(plant, osw, logProcessing);
                break;
            }
            case EXPORT_PRODUCTS:{
                // export all products
                exportProducts(plant, osw, logProcessing);
                break;
            }
            case EXPORT_PRODUCTLISTPERCUSTOMER:{
                // get all lists of products/production methods/prices per customer and export to MAL_ARR.csv file
                exportProductListPerCustomer(osw, logProcessing);
                break;
            }
            case EXPORT_UNIQUEITEM:{
                // get all unique items belonging to this plant and export to MAL_A42.csv file
                exportUniqueItems(plant, osw, logProcessing);
                break;
            }
            }
            
        }
        catch (Exception ex) {
            showMessage(logProcessing,ex.getMessage());
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            try {
                // Closing the writer first flushes it and closes the stream under it; closing the
                // stream again afterwards has no effect.
                if (osw != null)
                    osw.close();
                if (fos != null)
                    fos.close();
                // Each export method writes its header before querying, so only a file whose
                // header write failed, or an unknown type, is empty and gets deleted.
                if (file != null && file.length() < 1)
                    file.delete();
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
        
    }// end export
    
    /*****************************************************************************
     ** exportCustomers
     **
     ** exports all customers associated with this plant
     ** @throws ServerArchipelException,IOException
     *****************************************************************************/
    private void exportCustomers(Plant plant, OutputStreamWriter osw, FileWriter log)
            throws ServerArchipelException,IOException{
        
        // Each export method starts its log section with a title and the current time in
        // day-month-year form.
        showMessage(log, InterfaceIndaut.res.getString("logExpCustomers"));
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String hlp = sdf.format(Calendar.getInstance().getTime());
        showMessage(log, InterfaceIndaut.res.getString("logExportDateTime") + hlp);
        
        // Counts data lines only, not the header, and is logged after the loop.
        int count = 0;
        try {
            // The header has 38 columns, and each data line below writes 38 fields in the same
            // order. A field added or removed must change both.
            String line = "CLIENTNR"
                    +SEMICOLON+"SHORT_NAME"
                    +SEMICOLON+"NAME"
                    +SEMICOLON+"PT_ADRESS"
                    +SEMICOLON+"PT_PCODE"
                    +SEMICOLON+"PT_CITY"
                    +SEMICOLON+"AF_ADRES"
                    +SEMICOLON+"AF_PCODE"
                    +SEMICOLON+"AF_CITY"
                    +SEMICOLON+"FA_ADRES"
                    +SEMICOLON+"FA_PCODE"
                    +SEMICOLON+"FA_CITY"
                    +SEMICOLON+"TELEPHONE"
                    +SEMICOLON+"TELEFAX"
                    +SEMICOLON+"DEBITNR"
                    +SEMICOLON+"RSOCODE"
                    +SEMICOLON+"PRICE_TABLE"
                    +SEMICOLON+"COLLECTIVE_INVOICE"
                    +SEMICOLON+"REMARK"
                    +SEMICOLON+"STATUS"
                    +SEMICOLON+"PRICE_TABLE_YN"
                    +SEMICOLON+"DATE_ACTIVE"
                    +SEMICOLON+"WEEK_ACTIVE"
                    +SEMICOLON+"YEAR_ACTIVE"
                    +SEMICOLON+"EXTRA_NAME"
                    +SEMICOLON+"SERVTEAM_NO"
                    +SEMICOLON+"DISM_NO"
                    +SEMICOLON+"SALES_AREA"
                    +SEMICOLON+"QUALITY_CLASS"
                    +SEMICOLON+"DATE_INACTIVE"
                    +SEMICOLON+"REASON_INACT"
                    +SEMICOLON+"INVOICE_NAME"
                    +SEMICOLON+"CONCERN_CODE"
                    +SEMICOLON+"COST_PLACE"
                    +SEMICOLON+"CL_CODE"
                    +SEMICOLON+"CL_SEC_CUSTNR"
                    +SEMICOLON+"CHECK_CLASS"
                    +SEMICOLON+"FIN_METHOD";
            
            // Flushing after the header means the file is not empty even when the query returns no
            // customers, so export keeps a header-only file.
            osw.write(line+InterfaceIndaut.CRLF);
            osw.flush();
            
            // The query is filtered by plant id; a null or empty list writes only the header.
            ArrayList customers = this.pdCustomer.getCustomersForExportToIndaut(plant.getID());
            
            if (customers != null && customers.size() > 0) {
                Customer cust = null;
                String msg = "";
                java.util.Iterator it = customers.iterator();
                
                // dates are written as yyyyMMdd
                SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
                
                while (it.hasNext()) {
                    count++;
                    cust = (Customer)it.next();
                    line = "";
                    msg = "";
                    // getValue turns null and the text "null" into one blank; String.valueOf on
                    // the number never yields null, so only the "null" text case applies there.
                    line = line + getValue(String.valueOf(cust.getNumber())) + SEMICOLON;
                    line = line + getValue(cust.getSearchName()) + SEMICOLON;
                    line = line + getValue(cust.getName()) + SEMICOLON;
                    // The nested getters are not null-checked; an exception other than IOException
                    // bypasses the catch below and reaches export's handler, leaving the lines
                    // written so far.
                    line = line + getValue(cust.getMailAddress().getStreet()) + SEMICOLON;
                    line = line + getValue(cust.getMailAddress().getZipCode()) + SEMICOLON;
                    line = line + getValue(cust.getMailAddress().getCity()) + SEMICOLON;
                    line = line + getValue(cust.getVisitAddress().getStreet()) + SEMICOLON;
                    line = line + getValue(cust.getVisitAddress().getZipCode()) + SEMICOLON;
                    line = line + getValue(cust.getVisitAddress().getCity()) + SEMICOLON;
                    line = line + getValue(cust.getInvoiceAddress().getStreet()) + SEMICOLON;
                    line = line + getValue(cust.getInvoiceAddress().getZipCode()) + SEMICOLON;
                    line = line + getValue(cust.getInvoiceAddress().getCity()) + SEMICOLON;
                    line = line + getValue(cust.getPhoneNo()) + SEMICOLON;
                    line = line + getValue(cust.getFaxNo()) + SEMICOLON;
                    line = line + getValue(String.valueOf(cust.getDebtor().getNumber())) + SEMICOLON;
                    line = line + getValue(cust.getMarketSegment().getCode()) + SEMICOLON;
                    // Fixed blank for a column that has no source value; the same pattern fills
                    // the other unused columns.
                    line = line + SPACE + SEMICOLON;
                    // The consolidated invoice flag becomes "Y" or "N".
                    line = line + getValue(cust.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()?"Y":"N") + SEMICOLON;
                    line = line + getValue(cust.getRemark()) + SEMICOLON;
                    // Active customers are written as "A", all others as "O".
                    line = line + (cust.isActive()?"A":"O") + SEMICOLON;
                    line = line + "N" + SEMICOLON;
                    // The activation date appears three times: as yyyyMMdd, then as its week
                    // number and then as its year number.
                    line = line + formatDate(cust.getDateActive(),sd) + SEMICOLON;
                    line = line + ABSUtil.getWeekNumber(cust.getDateActive()) + SEMICOLON;
                    line = line + ABSUtil.getYearNumber(cust.getDateActive()) + SEMICOLON;
                    line = line + getValue(cust.getExtraname1()) + SEMICOLON;
                    line = line + getValue(cust.getServiceTeam().getCode()) + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + getValue(cust.getSalesArea().getCode()) + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + formatDate(cust.getDateInactive(),sd) + SEMICOLON;
                    line = line + getValue(cust.getVatNumber()) + SEMICOLON;
                    line = line + getValue(cust.getLegalName()) + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + getValue(cust.getLegacyCustomerNumber()) + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + SPACE;
                    
                    // Flushing per line keeps every finished line on disk if a later record
                    // throws.
                    osw.write(line+InterfaceIndaut.CRLF);
                    osw.flush();
                }
            }
        }
        catch(IOException ace) {
            throw new java.io.IOException(InterfaceIndaut.res.getString("file") + " " + "MAL_REL.csv"+ " " + InterfaceIndaut.res.getString("msgLocked"));
        }
        // Reached only when the loop finished; the count then equals the number of lines written.
        showMessage(log, InterfaceIndaut.res.getString("Exported")+" "+String.valueOf(count));
        showMessage(log, "");
        
    }// end exportCustomers
    
    /*****************************************************************************
     ** exportDepartments
     **
     ** exports all departments associated with this plant
     ** @throws ServerArchipelException IOException
     *****************************************************************************/
    private void exportDepartments(Plant plant, OutputStreamWriter osw, FileWriter log)
            throws ServerArchipelException,IOException{
        
        showMessage(log, InterfaceIndaut.res.getString("logExpDepartment"));
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String hlp = sdf.format(Calendar.getInstance().getTime());
        showMessage(log, InterfaceIndaut.res.getString("logExportDateTime") + hlp);
        
        int count = 0;
        try {
            // Eight columns; the last three are always written as blanks.
            String line = "AFD_CLIENTNR"
                    +SEMICOLON+"AFD_DEPNR"
                    +SEMICOLON+"AFD_DESCRIPTION"
                    +SEMICOLON+"AFD_OCCUPANCY"
                    +SEMICOLON+"AFD_STDPACKING"
                    +SEMICOLON+"AFD_PATDAYSBUDGET"
                    +SEMICOLON+"AFD_WEEKBUDGET"
                    +SEMICOLON+"AFD_KGWEEKBUDGET";
            
            osw.write(line+InterfaceIndaut.CRLF);
            osw.flush();
            
            // The query is filtered by plant id; a null or empty list gives a header-only file.
            ArrayList departments = this.pdDepartment.getDepartmentsForExportToIndaut(plant.getID());
            
            if (departments != null && departments.size() > 0) {
                Department dep = null;
                String msg = "";
                java.util.Iterator it = departments.iterator();
                while (it.hasNext()) {
                    count++;
                    dep = (Department)it.next();
                    line = "";
                    msg = "";
                    // Fields are joined without getValue, so a null description or occupancy is
                    // written as the text "null" rather than a blank.
                    line = line + String.valueOf(dep.getCustomer().getNumber()) + SEMICOLON;
                    line = line + String.valueOf(dep.getNumber()) + SEMICOLON;
                    line = line + dep.getDescription() + SEMICOLON;
                    line = line + dep.getOccupancy() + SEMICOLON;
                    // The standard pack flag becomes "Y" or "N".
                    line = line + (dep.isStandardPackAmount()?"Y":"N") + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + SPACE;
                    
                    osw.write(line+InterfaceIndaut.CRLF);
                    osw.flush();
                }
            }
        }
        catch(IOException ace) {
            // Any write failure is reported as MAL_AFD.csv being locked.
            throw new java.io.IOException(InterfaceIndaut.res.getString("file") + " " + "MAL_AFD.csv"+ " " + InterfaceIndaut.res.getString("msgLocked"));
        }
        showMessage(log, InterfaceIndaut.res.getString("Exported")+" "+String.valueOf(count));
        showMessage(log, "");
        
    }// end departments
    
    /*****************************************************************************
     ** exportProductGroups
     **
     ** exports all product groups
     ** @throws ServerArchipelException, IOException
     *****************************************************************************/
    private void exportProductGroups(Plant plant, OutputStreamWriter osw, FileWriter log)
            throws ServerArchipelException,IOException{
        
        showMessage(log, InterfaceIndaut.res.getString("logExpProductGroups"));
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String hlp = sdf.format(Calendar.getInstance().getTime());
        showMessage(log, InterfaceIndaut.res.getString("logExportDateTime") + hlp);
        
        int count = 0;
        try {
            // Three columns; the third is always blank.
            String line = "ARG_ARTGROUPNR"
                    +SEMICOLON+"ARG_DESCRIPTION"
                    +SEMICOLON+"ARG_TAXCODE";
            osw.write(line+InterfaceIndaut.CRLF);
            osw.flush();
            
            // Product groups are chosen by the session language, not by plant, so every plant
            // exports the same set.
            ArrayList productGroups = this.pdProductGroup.getProductGroupsForExportToIndaut(session.getCurrentLanguage().getID());
            
            if (productGroups != null && productGroups.size() > 0) {
                ProductGroup pg = null;
                String msg = "";
                java.util.Iterator it = productGroups.iterator();
                while (it.hasNext()) {
                    count++;
                    pg = (ProductGroup)it.next();
                    line = "";
                    msg = "";
                    // The second column, headed as the description, is filled from the legacy
                    // product group code.
                    line = line + pg.getCode() + SEMICOLON;
                    line = line + pg.getLegacyProductGroupCode() + SEMICOLON;
                    line = line + SPACE;
                    
                    osw.write(line+InterfaceIndaut.CRLF);
                    osw.flush();
                }
            }
        }
        catch(IOException ace) {
            // Any write failure is reported as MAL_ARG.csv being locked.
            throw new java.io.IOException(InterfaceIndaut.res.getString("file") + " " + "MAL_ARG.csv"+ " " + InterfaceIndaut.res.getString("msgLocked"));
        }
        showMessage(log, InterfaceIndaut.res.getString("Exported")+" "+String.valueOf(count));
        showMessage(log, "");
        
    }// end productGroups
    
    /*****************************************************************************
     ** exportProductListPerCustomer
     **
     ** exports all products lists per customer of this plant
     ** @throws ServerArchipelException,IOException
     *****************************************************************************/
    private void exportProductListPerCustomer(OutputStreamWriter osw, FileWriter log)
            throws ServerArchipelException, IOException{
        
        showMessage(log, InterfaceIndaut.res.getString("logExpProductsList"));
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String hlp = sdf.format(Calendar.getInstance().getTime());
        showMessage(log, InterfaceIndaut.res.getString("logExportDateTime") + hlp);
        
        int count = 0;
        try {
            // Six columns; price, rent/own/pool and weight are always blank.
            String line = "CLIENTNR"
                    +SEMICOLON+"ARTNR"
                    +SEMICOLON+"PRICE"
                    +SEMICOLON+"RENT_OWN_POOL"
                    +SEMICOLON+"WEIGHT"
                    +SEMICOLON+"FIN_METHOD";
            osw.write(line+InterfaceIndaut.CRLF);
            osw.flush();
            
            // The query uses the plant field, since this method has no plant argument.
            ArrayList productLists = this.pdProductListsPerCustomer.getProductListsForExportToIndaut(plant.getID());
            
            if (productLists != null && productLists.size() > 0) {
                ProductListPerCustomer plpc = null;
                String msg = "";
                java.util.Iterator it = productLists.iterator();
                while (it.hasNext()) {
                    count++;
                    plpc = (ProductListPerCustomer)it.next();
                    line = "";
                    msg = "";
                    // Customer number, product code and finishing method code are joined without
                    // getValue, so a null code appears as the text "null".
                    line = line + String.valueOf(plpc.getCustomer().getNumber()) + SEMICOLON;
                    line = line + plpc.getProduct().getCode() + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + plpc.getFinishingMethod().getCode();
                    
                    osw.write(line+InterfaceIndaut.CRLF);
                    osw.flush();
                }
            }
        }
        catch(IOException ace) {
            // Any write failure is reported as MAL_ARR.csv being locked.
            throw new java.io.IOException(InterfaceIndaut.res.getString("file") + " " + "MAL_ARR.csv"+ " " + InterfaceIndaut.res.getString("msgLocked"));
        }
        showMessage(log, InterfaceIndaut.res.getString("Exported")+" "+String.valueOf(count));
        showMessage(log, "");
        
    }// end productListPerCustomer
    
    /*****************************************************************************
     ** exportProducts
     **
     ** exports all  products
     ** @throws ServerArchipelException, IOException
     *****************************************************************************/
    private void exportProducts(Plant plant, OutputStreamWriter osw, FileWriter log)
            throws ServerArchipelException,IOException{
        
        showMessage(log, InterfaceIndaut.res.getString("logExpProducts"));
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String hlp = sdf.format(Calendar.getInstance().getTime());
        showMessage(log, InterfaceIndaut.res.getString("logExportDateTime") + hlp);
        
        int count = 0;
        try {
            // Eight columns; the special price column is always blank.
            String line = "ARTNR"
                    +SEMICOLON+"DESCRIPTION"
                    +SEMICOLON+"ART_CLASS_NR"
                    +SEMICOLON+"PACK_ORDER"
                    +SEMICOLON+"OCCUP_RELATED"
                    +SEMICOLON+"PACK_UNIT"
                    +SEMICOLON+"SPECIAL_PRICE"
                    +SEMICOLON+"WEIGHT";
            osw.write(line + InterfaceIndaut.CRLF);
            osw.flush();
            
            // Products, like product groups, are chosen by the session language rather than the
            // plant.
            ArrayList products = this.pdProduct.getProductsForExportToIndaut(session.getCurrentLanguage().getID());
            
            if (products != null && products.size() > 0) {
                Product pr = null;
                String msg = "";
                java.util.Iterator it = products.iterator();
                while (it.hasNext()) {
                    count++;
                    pr = (Product)it.next();
                    line = "";
                    msg = "";
                    line = line + pr.getCode() + SEMICOLON;
                    line = line + pr.getShortDescription() + SEMICOLON;
                    line = line + pr.getProductGroup().getCode() + SEMICOLON;
                    // Packing sequence and theoretical weight go through String.valueOf; the
                    // occupancy flag becomes "Y" or "N".
                    line = line + String.valueOf(pr.getPackingSequence()) + SEMICOLON;
                    line = line + (pr.isOccupancyRelated()?"Y":"N") + SEMICOLON;
                    line = line + pr.getRegistrationUnit().getCode() + SEMICOLON;
                    line = line + SPACE + SEMICOLON;
                    line = line + String.valueOf(pr.getTheoreticalWeight());
                    
                    osw.write(line+InterfaceIndaut.CRLF);
                    osw.flush();
                }
            }
        }
        catch(IOException ace) {
            // Any write failure is reported as MAL_ART.csv being locked.
            throw new java.io.IOException(InterfaceIndaut.res.getString("file") + " " + "MAL_ART.csv"+ " " + InterfaceIndaut.res.getString("msgLocked"));
        }
        showMessage(log, InterfaceIndaut.res.getString("Exported")+" "+String.valueOf(count));
        showMessage(log, "");
        
    }// end exportProducts
    
    /*****************************************************************************
     ** exportUniqueItems
     **
     ** exports all unique items
     ** @throws ServerArchipelException, IOException
     *****************************************************************************/
    private void exportUniqueItems(Plant plant, OutputStreamWriter osw, FileWriter log)
            throws ServerArchipelException,IOException{
        
        showMessage(log, InterfaceIndaut.res.getString("logExpUniqueItems"));
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String hlp = sdf.format(Calendar.getInstance().getTime());
        showMessage(log, InterfaceIndaut.res.getString("logExportDateTime") + hlp);
        
        // A long, because the count comes back from the data access call below rather than from a
        // loop here.
        long count = 0;
        long specialSizeId = -1;
        try {
            // Looks up the size definition whose code is "*"; -1 is passed on when there is none,
            // so the export still runs.
            specialSizeId = this.helperService.getFirstID("sizedefinition", "sizedefinition_id", "code", "*");
        }
        catch(ExhaustedResultSetException er) {
            specialSizeId = -1;
        }
        try {
            // 54 columns. getLineFromUniqueItem produces 54 fields in the same order for an item
            // with at most five scans.
            String line = "BARCODE"
                    +SEMICOLON+"RELNR"
                    +SEMICOLON+"DRAGERSNR"
                    +SEMICOLON+"VERHUURNR"
                    +SEMICOLON+"SETVOLGNR"
                    +SEMICOLON+"JAARNR"
                    +SEMICOLON+"MAANDNR"
                    +SEMICOLON+"WEEKNR"
                    +SEMICOLON+"EERST_INZET"
                    +SEMICOLON+"LAATST_INZET"
                    +SEMICOLON+"KLEDINGCODE"
                    +SEMICOLON+"MAATKODE"
                    +SEMICOLON+"AANPASKODE"
                    +SEMICOLON+"EIGENDOMWAS"
                    +SEMICOLON+"UITROULDAT"
                    +SEMICOLON+"BEWASINZET"
                    +SEMICOLON+"WEKENOUDINZET"
                    +SEMICOLON+"SEINKODE"
                    +SEMICOLON+"WASPROCESNR"
                    +SEMICOLON+"REPARATIES"
                    +SEMICOLON+"VORIG_REPA"
                    +SEMICOLON+"BEWASSINGEN"
                    +SEMICOLON+"OVERWAS"
                    +SEMICOLON+"REPARATIEDAT"
                    +SEMICOLON+"KWALITEITBEOR"
                    +SEMICOLON+"VERBLIJFPL"
                    +SEMICOLON+"STATUS"
                    +SEMICOLON+"INSCANDAT"
                    +SEMICOLON+"SCANDAT"
                    +SEMICOLON+"SCANTIJD"
                    +SEMICOLON+"UIT_DATUM_1"
                    +SEMICOLON+"UIT_DATUM_2"
                    +SEMICOLON+"UIT_DATUM_3"
                    +SEMICOLON+"UIT_DATUM_4"
                    +SEMICOLON+"UIT_DATUM_5"
                    +SEMICOLON+"UIT_TIJD_1"
                    +SEMICOLON+"UIT_TIJD_2"
                    +SEMICOLON+"UIT_TIJD_3"
                    +SEMICOLON+"UIT_TIJD_4"
                    +SEMICOLON+"UIT_TIJD_5"
                    +SEMICOLON+"EINDEKONTRAKT"
                    +SEMICOLON+"KASTNR"
                    +SEMICOLON+"VAKNR"
                    +SEMICOLON+"AANSCHAFDATUM"
                    +SEMICOLON+"NOGREPAREREN"
                    +SEMICOLON+"GEBRUIKSWEKEN"
                    +SEMICOLON+"RES_KLEDING"
                    +SEMICOLON+"BUITENGEBRUIK"
                    +SEMICOLON+"MUTATIEDAT"
                    +SEMICOLON+"KLANTGEBONDEN"
                    +SEMICOLON+"BALIESCANDAT"
                    +SEMICOLON+"SCHOON_RETOUR"
                    +SEMICOLON+"SORT_ADRES"
                    +SEMICOLON+"DEPNR";
            osw.write(line+InterfaceIndaut.CRLF);
            osw.flush();
            
            // The data access object writes the item lines to the same writer and returns how many
            // it wrote, which is logged below.
            count = this.pdUniqueItem.getUniqueItemsForExportToIndaut(plant.getID(), specialSizeId, osw);
        }
        catch(IOException ace) {
            // Any write failure, including one during the streamed lines, is reported as
            // MAL_A42.csv being locked.
            throw new java.io.IOException(InterfaceIndaut.res.getString("file") + " " + "MAL_A42.csv"+ " " + InterfaceIndaut.res.getString("msgLocked"));
        }
        
        showMessage(log, InterfaceIndaut.res.getString("Exported")+" "+String.valueOf(count));
        showMessage(log, "");
        
    }// end exportUniqueItems
    
    /**
     * Builds one MAL_A42 line. For an item with up to five scans it has 54 fields; each scan
     * beyond five adds one more date column and one more time column. Any exception keeps the
     * fields built so far and appends an error marker text instead of throwing.
     */
    public final static String getLineFromUniqueItem(UniqueItemNonPool ui) {
        String line = "";
        String msg = "";
        try {
            line = line + getValue(ui.getPrimaryID()) + SEMICOLON;
            line = line + getValue(String.valueOf(ui.getResidualValue())) + SEMICOLON;
            // The wearer is reached through the wearer employment, with no null check; a missing
            // link ends the line through the catch below.
            line = line + getValue(String.valueOf(ui.getWearerEmployment().getWearer().getWearerNumber())) + SEMICOLON;
            line = line + SPACE + SEMICOLON;
            line = line + SPACE + SEMICOLON;
            // Year, month and week numbers of the purchase date fill three consecutive columns.
            line = line + getValue(String.valueOf(ABSUtil.getYearNumber(ui.getUniqueItemFixedInfo().getPurchaseDate()))) + SEMICOLON;
            line = line + getValue(String.valueOf(ABSUtil.getMonthNumber(ui.getUniqueItemFixedInfo().getPurchaseDate()))) + SEMICOLON;
            line = line + getValue(String.valueOf(ABSUtil.getWeekNumber(ui.getUniqueItemFixedInfo().getPurchaseDate()))) + SEMICOLON;
            // sdUi is static and shared by both line builders; formatDate locks it for each call.
            line = line + formatDate(ui.getUniqueItemFixedInfo().getFirstIssueDate(),sdUi) + SEMICOLON;
            line = line + formatDate(ui.getUniqueItemFixedInfo().getLastIssueDate(),sdUi) + SEMICOLON;
            line = line + getValue(ui.getProduct().getCode()) + SEMICOLON;
            line = line + getValue(ui.getSizeDefinition().getCode()) + SEMICOLON;
            line = line + getValue(String.valueOf(ui.getBatchNumber())) + SEMICOLON;
            // The flag is inverted: a customer-owned item is written as "N" and any other item as
            // "Y".
            line = line + getValue(ui.isCustomerOwned()?"N":"Y") + SEMICOLON;
            // For status "20" this column stays blank; every other status gets the last on-stock
            // date.
            if (ui.getStatus().getCode().equals("20")) {  // only for stockitems
                line = line + SPACE + SEMICOLON;
            }
            else {
                line = line + formatDate(ui.getUniqueItemFixedInfo().getLastOnStockDate(),sdUi) + SEMICOLON;
            }
            line = line + getValue(String.valueOf(ui.getWashesThisIssue())) + SEMICOLON;
            if (ui.getStatus().getCode().equals("20")) {  // only for stockitems
                // The number of weeks between today and the last issue date is written only for
                // status "20"; every other status gets 0.
                line = line + getValue(String.valueOf(ABSUtil.getNoWeeksInBetween(new Date(System.currentTimeMillis()),ui.getUniqueItemFixedInfo().getLastIssueDate()))) + SEMICOLON;
            }
            else {
                line = line + String.valueOf(0) + SEMICOLON;
            }
            line = line + getValue(ui.getDepositStockLocation()) + SEMICOLON;
            // Columns 19 and 20 depend on the status: "20" writes the secondary ID and repairs
            // this issue, any other status writes the washing process code and 0.
            if (ui.getStatus().getCode().equals("20")) {  // only for stockitems
                line = line + getValue(ui.getSecondaryID()) + SEMICOLON;
                line = line + getValue(String.valueOf(ui.getRepairsThisIssue())) + SEMICOLON;
            }
            else { // only for non-stockitems
                line = line + getValue(ui.getProduct().getWashingProcess().getCode()) + SEMICOLON;
                line = line + String.valueOf(0) + SEMICOLON;
            }
            // Repair, wash and rewash totals are joined directly; a primitive value can never
            // become blank here.
            line = line + ui.getRepairsTotal() + SEMICOLON;
            line = line + ui.getWashesTotal() + SEMICOLON;
            line = line + ui.getRewashTotal() + SEMICOLON;
            line = line + SPACE + SEMICOLON;
            line = line + getValue(ui.getUniqueItemFixedInfo().getQualityGrade().getCode()) + SEMICOLON;
            
            // map the stay number to the stay letter of the export
            String aux = "";
            // Only the listed stay numbers get their own letter; for example stay 25 falls to the
            // default branch and gets "U", and stay 40 gets "L".
            switch (ui.getStay().getStayNr()) {
            case 10:{
                aux = "M";
                break;
            }
            case 30:{
                aux = "W";
                break;
            }
            case 31:{
                aux = "O";
                break;
            }
            case 32:{
                aux = "R";
                break;
            }
            case 33:{
                aux = "C";
                break;
            }
            case 34:{
                aux = "S";
                break;
            }
            case 35:{
                aux = "P";
                break;
            }
            case 36:{
                aux = "V";
                break;
            }
            default:{
                if (ui.getStay().getStayNr() <= 29 && ui.getStay().getStayNr() >= 20)
                    aux = "U";
                else
                    aux = "L";
                break;
            }
            }
            line = line + aux + SEMICOLON;
            
            aux = "";
            // Status codes map to one letter each; any code other than "20", "10" or "30" becomes
            // "Z".
            if (ui.getStatus().getCode().equals("20"))
                aux = "I"; // stock
                else if (ui.getStatus().getCode().equals("10"))
                    aux = "V"; // withdrawn
                    else if (ui.getStatus().getCode().equals("30"))
                        aux = "T"; // at customer
                        else
                            aux = "Z"; // other
            line = line + aux + SEMICOLON;
            
            line = line + formatDate(ui.getLastInScanDate(),sdUi) + SEMICOLON;
            
            // A null scan list is replaced by an empty one, so the loops below write five blank
            // date and five blank time columns.
            ArrayList scans = ui.getAllEmblems();
            if (scans == null)
                scans = new ArrayList();
                
            Scan sc = null;
            java.util.Iterator scansit = scans.iterator();
            // Only the first scan in the list is compared with the item's last scan date.
            if (scansit.hasNext())
                sc = (Scan)scansit.next();
                // Runs whatever the check above found; the indentation does not make it part of
                // that if.
                String lastScandate = formatDate(ui.getLastScanDate(),sdUi);
            if (sc != null && (ui.getLastScanDate() == null || ABSUtil.compareTimestamps(new Timestamp(ui.getLastScanDate().getTime()),sc.getScanTimestamp(),false) < 0))
                lastScandate = formatDate(sc.getScanTimestamp(),sdUi); // use the first scan when it is later than the last scan date
                // Also unconditional: the scan date and the blank column after it are always
                // written.
                line = line + lastScandate + SEMICOLON + SPACE + SEMICOLON;
            int i=0;
            
            // get scandates
            scansit = scans.iterator();
            // Every scan in the list is written; the padding loop below adds blanks only up to
            // five columns, so five or more scans add no padding.
            while (scansit.hasNext()) {
                sc = (Scan)scansit.next();
                line = line + formatDate(sc.getScanTimestamp(),sdUi) + SEMICOLON;
                i++;
            }
            for(; i<5; i++) {
                line = line + SPACE + SEMICOLON;
            }
            
            // get scantimes
            scansit = scans.iterator();
            i=0;
            while (scansit.hasNext()) {
                sc = (Scan)scansit.next();
                // Formats the full timestamp and keeps characters 8 to 13, the HHmmss part; a
                // value ending in "143007" gives "143007". The formatter is local, so this does
                // not depend on the lock in formatDate.
                SimpleDateFormat sd2 = new SimpleDateFormat("yyyyMMddHHmmss");
                line = line + formatDate(sc.getScanTimestamp(),sd2).substring(8,14) + SEMICOLON;
                i++;
            }
            for (; i<5; i++) {
                line = line + SPACE + SEMICOLON;
            }
            
            // From here on the fields match the header from EINDEKONTRAKT to DEPNR: contract end,
            // locker bank and locker, purchase date, a fixed "N", the weeks since last issue and
            // the remaining blanks.
            line = line + formatDate(ui.getUniqueItemFixedInfo().getEndDateFullRent(),sdUi) + SEMICOLON;
            line = line + getValue(ui.getWearerEmployment().getLocker().getBank()) + SEMICOLON;
            line = line + getValue(ui.getWearerEmployment().getLocker().getLocker()) + SEMICOLON;
            line = line + formatDate(ui.getUniqueItemFixedInfo().getPurchaseDate(),sdUi) + SEMICOLON;
            line = line + "N" + SEMICOLON;
            line = line + getValue(String.valueOf(ABSUtil.getNoWeeksInBetween(new Date(System.currentTimeMillis()),ui.getUniqueItemFixedInfo().getLastIssueDate()))) + SEMICOLON;
            line = line + SPACE + SEMICOLON;
            line = line + SPACE + SEMICOLON;
            // The item's own timestamp fills the mutation date column.
            line = line + formatDate(ui.getTimestamp(), sdUi) + SEMICOLON;
            line = line + getValue(ui.getUniqueItemFixedInfo().getRemark()) + SEMICOLON;
            line = line + SPACE + SEMICOLON;
            line = line + SPACE + SEMICOLON;
            line = line + SPACE + SEMICOLON;
            // The last field has no separator after it, so the line ends with the wearer inventory
            // credit ID.
            line = line + getValue(String.valueOf(ui.getUniqueItemFixedInfo().getWearerInventoryCreditID()));
        }
        catch (Exception e) {
            // The marker is appended to whatever fields were already built, so a failed item still
            // gives a line, with fewer fields.
            line = line + "error in writing line ";
        }
        return line;
    }
                           
    /***************************************************************************
     ** exportWearers
     **
     ** export all wearers belonging to this plant
     ** @throws ServerArchipelException,IOException
     ***************************************************************************/
    private void exportWearers(Plant plant, OutputStreamWriter osw, FileWriter log)
            throws ServerArchipelException, IOException{
        
        showMessage(log, InterfaceIndaut.res.getString("logExpWearers"));
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String hlp = sdf.format(Calendar.getInstance().getTime());
        showMessage(log, InterfaceIndaut.res.getString("logExportDateTime") + hlp);
        
        // A long, because the count comes from the data access call below.
        long count = 0;
        try {
            // 29 columns; getLineFromWearer builds 29 fields in the same order.
            String line = "RELNR"
                    +SEMICOLON+"WEARERNR"
                    +SEMICOLON+"SHORTNAME"
                    +SEMICOLON+"NAME"
                    +SEMICOLON+"GENDER"
                    +SEMICOLON+"DEPNR"
                    +SEMICOLON+"ADMINNR"
                    +SEMICOLON+"LOCKER"
                    +SEMICOLON+"COMPARTMENT"
                    +SEMICOLON+"CHANGES"
                    +SEMICOLON+"SIZE1"
                    +SEMICOLON+"SIZE2"
                    +SEMICOLON+"SIZE3"
                    +SEMICOLON+"ADJUSTMENT"
                    +SEMICOLON+"FUNCTIONCODE"
                    +SEMICOLON+"INVENTORY"
                    +SEMICOLON+"SORTSTATION"
                    +SEMICOLON+"STARTDATE"
                    +SEMICOLON+"ENDDATE"
                    +SEMICOLON+"SIGNAL"
                    +SEMICOLON+"CONTRACTTYPE"
                    +SEMICOLON+"LABEL"
                    +SEMICOLON+"LABELPLACE"
                    +SEMICOLON+"ADJUSTMENTCODE"
                    +SEMICOLON+"QUALITYCLASS"
                    +SEMICOLON+"BODYFITTING"
                    +SEMICOLON+"HEADFITTING"
                    +SEMICOLON+"SHOEFITTING"
                    +SEMICOLON+"RESERVE";
            osw.write(line+InterfaceIndaut.CRLF);
            osw.flush();
            
            // The data access object writes the wearer lines to the writer and returns how many it
            // wrote.
            count = pdWearer.getWearersForExportToIndaut(plant.getID(), osw);
        }
        catch(IOException ace) {
            // Any write failure is reported as MAL_A43.csv being locked.
            throw new java.io.IOException(InterfaceIndaut.res.getString("file") + " " + "MAL_A43.csv"+ " " + InterfaceIndaut.res.getString("msgLocked"));
        }
        showMessage(log, InterfaceIndaut.res.getString("Exported")+" "+String.valueOf(count));
        showMessage(log, "");
        
    }// end exportWearers
    
    /**
     * Builds one MAL_A43 line of 29 fields. Unlike getLineFromUniqueItem it catches nothing, so a
     * missing customer, employment, locker, function, dispenser or flag throws to the caller.
     */
    public final static String getLineFromWearer(Wearer wr) {
        String line = "";
        String msg = "";
        line = line + getValue(String.valueOf(wr.getCustomer().getNumber())) + SEMICOLON;
        line = line + getValue(String.valueOf(wr.getWearerNumber())) + SEMICOLON;
        line = line + getValue(wr.getSearchName()) + SEMICOLON;
        line = line + getValue(wr.getFullName()) + SEMICOLON;
        line = line + getValue(String.valueOf(wr.getSex())) + SEMICOLON;
        // Only the employment at index 0 supplies department, locker, function and dispenser; any
        // further employments are ignored.
        WearerEmployment we =  (WearerEmployment)wr.getWearerEmployments().get(0);
        line = line + getValue(String.valueOf(we.getDistributionPoint().getDepartment().getNumber())) + SEMICOLON;
        line = line + getValue(wr.getCustomerEmployeeNumber()) + SEMICOLON;
        line = line + getValue(we.getLocker().getBank()) + SEMICOLON;
        line = line + getValue(we.getLocker().getLocker()) + SEMICOLON;
        // Five blank columns, for changes, the three sizes and adjustment.
        line = line + SPACE + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + getValue(we.getWearerFunction().getCode()) + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + getValue(we.getGarmentDispenser().getCode()) + SEMICOLON;
        // Start and end dates go through the shared formatter; a null date becomes a blank.
        line = line + formatDate(wr.getDateActive(),sdUi) + SEMICOLON;
        line = line + formatDate(wr.getDateInactive(),sdUi) + SEMICOLON;
        line = line + getValue(wr.getFlag().getCode()) + SEMICOLON;
        // The eight blank columns from contract type up to shoe fitting; the reserve column below
        // ends the line without a separator.
        line = line + SPACE + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + SPACE + SEMICOLON;
        line = line + SPACE;
        
        return line;
    }
    
    
    
    /*****************************************************************************
     **
     ** verifies all individual file before processing them one by one for which the scan is validated
     **
     ****************************************************************************/
    public void importIndaut()
            throws ServerArchipelException{
        
        FileWriter logProcessing = null;
        // File and line totals for the whole run; totFilesError decides in the finally block
        // whether the import ends with an exception.
        int totFilesOk=0;
        int totFilesError=0;
        int totalLinesOk=0;
        int totalLinesErrors=0;
        // Names of the subfolders under the import directory that receive copies of accepted and
        // rejected lines.
        String folderImportedOk = "OK";  // this is how files already imported from here are kept
        String folderImportedError = "Error";  // this is how files already imported from here are kept
        File dirOk = null;
        File dirErr = null;
        File dest = null;
        ArrayList result = null;
        // Carried from file to file; when the next file has the same business unit code, the buId
        // found earlier is reused without a new check.
        long buId = -1;
        // Starts empty, so the first file with a valid code always sets buChanged.
        String buCode = "";
        String buCodeAux = "";
        
        try {
            // One ScanProcedures bean, initialized with the same plant process, processes every
            // line of every file.
            ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
            scanProcedures.initialize(plantProcess);
            
            try {
                // A log that can't be created is only reported; the import goes on without a log.
                logProcessing = new FileEncodingWriter(createLogFile("ImportIndaut"));
            }
            catch(Exception fe) {
                ExceptionHandlerServer.handleWithLogOnly(fe, "");
            }
            
            String dirPath="";
            try {
                dirPath = AppServer.getInstance().getStringSettingValue(this.plant, "IMPDIRINDAUT");
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, InterfaceIndaut.res.getString("msgErrSystemSetting")+" "+ "IMPDIRINDAUT");
                dirPath = null;
            }
            // A missing or blank import directory stops the run; the outer catch logs it and
            // counts an error, so the finally block throws.
            if (dirPath == null ||
                    (dirPath != null && dirPath.trim().equals("")))
                throw new Exception(InterfaceIndaut.res.getString("msgNoExpDirectory"));
            
            try {
                ABSUtil.checkFolderExists(dirPath);
            }
            catch (FileNotFoundException fnfe) {
                throw new Exception(InterfaceIndaut.res.getString("msgImpDirectoryInvalid"));
            }
            // if not existing, create subdirs
            String dirPathOk = dirPath + File.separator + folderImportedOk;
            HelperTools.makeFolder(dirPathOk) ;
            try {
                ABSUtil.checkFolderExists(dirPathOk);
            }
            catch (FileNotFoundException fnfe) {
                showMessage(logProcessing, InterfaceIndaut.res.getString("msgErrCreatingSubdirDone"));
                closeLog(logProcessing);
                return;
            }
            // Same handling for the Error subfolder.
            String dirPathError = dirPath + File.separator + folderImportedError;
            HelperTools.makeFolder(dirPathError) ;
            try {
                ABSUtil.checkFolderExists(dirPathError);
            }
            catch (FileNotFoundException fnfe) {
                showMessage(logProcessing, InterfaceIndaut.res.getString("msgErrCreatingSubdirError"));
                closeLog(logProcessing);
                return;
            }
                
            // Passed to processImportFile, which writes the accepted and rejected lines of a file
            // into these folders.
            dirOk  = new File(dirPathOk);
            dirErr  = new File(dirPathError);
            
            File folderWithExports = new File(dirPath);
            // Only plain files pass the filter, so the OK and Error subfolders are never read as
            // input. For example "INDAUTSCAN_BU1_01.TXT" matches, because names, mask and
            // extension are compared in lower case.
            File[] filesToProcess = folderWithExports.listFiles( new FileFilter()
            {
                public boolean accept( File pathname ) 
                {
                String fileName = pathname.getName().toLowerCase();
                boolean fileOk = pathname.isFile() && (importFileNameMask == null || (importFileNameMask != null && fileName.startsWith(importFileNameMask.toLowerCase()) && fileName.endsWith(importFileNameExtension.toLowerCase())));              
                return fileOk;
                }
            }
            );
            // File sorts by path name, so files are processed in name order.
            Arrays.sort(filesToProcess);
            
            // An empty directory logs a message and returns normally.
            if (filesToProcess == null || filesToProcess.length <= 0) {
                showMessage(logProcessing,InterfaceIndaut.res.getString("msgNoFilesToImport"));
                closeLog(logProcessing);
                return;
            }
            
            showMessage(logProcessing, SPACE);    
            showMessage(logProcessing, InterfaceIndaut.res.getString("logImportNameStarted"));
            
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String hlp = sdf.format(Calendar.getInstance().getTime());
            showMessage(logProcessing, InterfaceIndaut.res.getString("logImportDateTime") + SPACE + hlp);
            showMessage(logProcessing, InterfaceIndaut.res.getString("logImpDirectory") + SPACE + dirPath);
            // The lookup mode is logged because it decides whether item codes are matched per
            // business unit.
            showMessage(logProcessing, "OverAllUniqueGarmentID = " + this.isOverAllUniqueGarmentID);
            showMessage(logProcessing, "");
            try {
                 // The system user is found by upper-cased user name, so its stored case does not
                 // matter; without such a user the import stops before any file is read.
                 long systemUserID = this.helperService.getFirstID("systemuser", "systemuser_id", "upper(username)", "INDAUT");
                 // Replaces the session's profile, so the scans that follow run under the import
                 // user.
                 AppServer.getCurrentSession().setSysUserProfile(createDummySysUserProfile(systemUserID));
            }
            catch(ExhaustedResultSetException re) {
                throw new Exception(InterfaceIndaut.res.getString("msgSysUser"));
            }
            
            // Loaded once for the whole run and read by processLine for every line; configurations
            // changed during the run are not seen.
            this.codeConfigurations = this.pdUniqueIdConfiguration.getCollection(null);
            this.lengthsID = this.pdUniqueIdConfiguration.getAllDistinctIDLengths(plant.getID(), 1);
            
            try {
                // A failed lookup is only logged and leaves customStayID at -1.
                this.customStayID = AppServer.getInstance().getStayID(1,20,session.getLocale());
            }
            catch(Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e,"");
            }
            
            for (int k=0; k<filesToProcess.length; k++) {
                // Each file is handled in turn; a failed file is counted and the loop moves on,
                // except for the write-protection check below, which ends the whole run.
                showMessage(logProcessing, InterfaceIndaut.res.getString("msgProcessingFile")+SPACE+filesToProcess[k].getName());
                
                // The business unit code is taken as the second "_"-separated token of the file
                // name. For example, "IndautScan_BU1_x.txt" gives "BU1". A name without "_" leaves
                // the code null, which skips the file and counts it as failed.
                StringTokenizer tocken = new StringTokenizer(filesToProcess[k].getName(),"_",false);
                if(tocken.hasMoreTokens()) {
                    tocken.nextToken();
                    buCodeAux =  tocken.hasMoreTokens() ? tocken.nextToken() : null;//should be the BU CODE
                }
                    
                if (buCodeAux == null) {
                    showMessage(logProcessing, InterfaceIndaut.res.getString("fileFormatWrong"));
                    totFilesError++;
                    continue;
                }
                    
                // Compared with the previous file's code, so consecutive files of the same
                // business unit do not set the flag again.
                if (!buCode.equals(buCodeAux)) {
                    buChanged = true;
                    buCode = buCodeAux;
                }
                
                //testing if file is write protected
                if(!filesToProcess[k].canWrite())
                    throw new Exception(InterfaceIndaut.res.getString("file") + SPACE + filesToProcess[k].getName() + SPACE + InterfaceIndaut.res.getString("msgLocked"));
                
                // An unknown business unit, or one of another plant, is logged and counted as
                // failed; continue skips the file before it is renamed, so it stays in place under
                // its name.
                if(buChanged) {
                    try {
                        buId = verifyBuCode(buCode);
                    }
                    catch(Exception ex) {
                        showMessage(logProcessing,ex.getMessage());
                        totFilesError++;
                        continue;
                    }
                }
                    
                // rename the file to be processed
                StringTokenizer token = new StringTokenizer(filesToProcess[k].getName(), ".",false);
                // Only the first "."-separated token is kept as the name, so "a.b.txt" is renamed
                // to "a.ABS" and "scan.txt" to "scan.ABS".
                String name = token.hasMoreTokens()?token.nextToken():"";
                String ext=token.hasMoreTokens()?token.nextToken():"";
                File newF = new File(filesToProcess[k].getParentFile(), name+".ABS");
                // A name without an extension is not renamed; the result of renameTo is not
                // checked.
                if(!name.equals("") && !ext.equals(""))
                    filesToProcess[k].renameTo(newF);
                
                try {
                    showMessage(logProcessing, "");
                    // Log column widths 7, 20, 22, 12 and 70 match the error rows that
                    // processImportFile writes.
                    String logLine = ABSUtil.rightPad(InterfaceIndaut.res.getString("action"),7,' ');
                    logLine = logLine + ABSUtil.rightPad(InterfaceIndaut.res.getString("idcode"),20,' ');
                    logLine = logLine + ABSUtil.rightPad(InterfaceIndaut.res.getString("date"),22,' ');
                    logLine = logLine + ABSUtil.rightPad(InterfaceIndaut.res.getString("workstation"),12,' ');
                    logLine = logLine + ABSUtil.rightPad(InterfaceIndaut.res.getString("status"),70,' ');
                    showMessage(logProcessing, logLine);
                    showMessage(logProcessing, "--------------------------------------------------------------------");                    
                    
                    // processImportFile reads newF, the renamed ".ABS" copy, not the original
                    // name. If the rename did not happen, the reader fails to open the file.
                    // processImportFile then reports an error, and the loop below sends the file
                    // to the Error folder.
                    result = processImportFile(logProcessing, newF, dirOk,dirErr, buId, scanProcedures);
                    
                    // Only a two-entry result with both entries set adds to the line totals.
                    if (result != null && result.size() == 2) {
                        if (result.get(0) != null && result.get(1) != null) {
                            totalLinesOk = totalLinesOk + ((Integer)result.get(0)).intValue();
                            totalLinesErrors = totalLinesErrors + ((Integer)result.get(1)).intValue();
                        }
                    }
                    
                    // A file counts as successful only when its result reports zero error lines; a
                    // missing result or any error line counts it as failed.
                    if (result != null && result.size()==2 && ((Integer)result.get(1)).intValue() == 0) {
                        dest = new File(dirOk,filesToProcess[k].getName());
                        filesToProcess[k].renameTo(dest);
                        totFilesOk++;
                        newF.delete();
                    }
                    else {
                        dest = new File(dirErr,filesToProcess[k].getName());
                        filesToProcess[k].renameTo(dest);    
                        totFilesError++;
                        newF.delete();
                    }
                }
                catch(Exception ex) {
                    showMessage(logProcessing,ex.getMessage());
                    dest = new File(dirErr,filesToProcess[k].getName());
                    filesToProcess[k].renameTo(dest);
                    totFilesError++;
                }
                showMessage(logProcessing, SPACE);
            }
            
            // Line totals over all files processed, written at the end of the log.
            showMessage(logProcessing, InterfaceIndaut.res.getString("msgImportedLinesOk")+SPACE+totalLinesOk);
            showMessage(logProcessing, InterfaceIndaut.res.getString("msgImportedLinesError")+SPACE+totalLinesErrors);
        }
        catch(Exception ex) {
            showMessage(logProcessing,ex.getMessage());
            closeLog(logProcessing);
            totFilesError++;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        finally {
            try {
                // Also closes the log after the early returns above, because finally runs for
                // return as well.
                if (logProcessing != null)
                    logProcessing.close();
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
            
            // Any failed file, or a caught setup failure, makes the whole import end with an
            // exception; the early returns leave the count at 0 and end normally.
            if (totFilesError > 0) {
                throw new ServerArchipelException("more then zero line with errors");
            }
        }
            
    }// end importIndaut
    
    
    /**
     ********************************************************************************
     **
     **  creates the session user profile for the import system user
     **
     *********************************************************************************
     */
    private SysUserProfile createDummySysUserProfile(long systemUserID) {
        // fillDefaultValues runs first, so the values set after it override the defaults.
        SysUserProfile sysUserProfile = new SysUserProfile();
        sysUserProfile.fillDefaultValues();
        // Copies the single-task user and the server-session flag from the profile still in the
        // session; it must be called before importIndaut replaces that profile.
        sysUserProfile.setSingleTaskSysUser(AppServer.getCurrentSession().getSysUserProfile().getSingleTaskSysUser());
        sysUserProfile.setID(systemUserID);
        sysUserProfile.setName("INDAUT");
        sysUserProfile.setServerSession(AppServer.getCurrentSession().getSysUserProfile().isServerSession());
        return sysUserProfile;
    }

    /**
     * Reads one import file line by line. Each valid line is applied through processLine and
     * committed or rolled back on its own, and it is copied to the OK or Error folder. Returns a
     * two-entry list: lines accepted, then lines rejected.
     */
    private ArrayList processImportFile(FileWriter log, File importFile, File dirOk, File dirErr, long buId, ScanProcedures scanProcedures)
            throws ServerArchipelException{
            
        // Starts empty for each file, so the first valid line of a file always sets
        // workstationchanged.
        String lastWorkstationUsed = "";
        ArrayList result = new ArrayList(2);
        // The import uses the export separator.
        final String IMP_SEPARATOR = SEMICOLON;
        int linesOk=0;
        int linesError=0;
        BufferedReader bufferedReader=null;
        String line="";
        String hlp="";
        StringTokenizer st = null;
        FileOutputStream fosOk=null;
        FileOutputStream fosError=null;
        OutputStreamWriter oswOk=null;
        OutputStreamWriter oswError=null;
            
        // Declared outside the loop, so each value keeps its content from the previous line until
        // a later line overwrites it.
        int action = 0;
        String idCode = null;
        String scanDateStr = null;
        String scanTimeStr = null;
        Date scanDate = null;
        Timestamp scanTime = null;
        
        try {
            // importFile is the renamed ".ABS" file; FileReader uses the platform default charset,
            // not asciiCharset.
            bufferedReader = new BufferedReader(new FileReader(importFile.getAbsolutePath()));
            int crtLine = 0;
            int col = 0;
            boolean lineOk = true;
            String errMsg = "";
            File fileOk = null;
            File fileErr = null;
            while ((line = bufferedReader.readLine()) != null) {
                crtLine ++;

                col = 0;
                lineOk = true;
                errMsg="";
                    
                // StringTokenizer treats consecutive separators as one, so an empty field shifts
                // the later ones left: "1;X;;143000;W1" gives four tokens and fails the
                // five-column check.
                st = new StringTokenizer(line,IMP_SEPARATOR,false);
                while (st.hasMoreTokens()) {
                    hlp = st.nextToken();
                    // Only the first five tokens are used; any further tokens are counted but
                    // ignored.
                    switch(++col) {
                    case 1: { // action
                        try {
                            // A non-numeric action becomes 0, which the action check below rejects
                            // with the same message.
                            action = Integer.parseInt(hlp);
                        }
                        catch(NumberFormatException ne) {
                            action = 0;
                            errMsg = InterfaceIndaut.res.getString("actionFormatWrong") + SPACE + line;
                        }
                        break;
                    }
                    case 2: { // unique item code
                        idCode = hlp;
                        break;
                    }
                    case 3: { // scan date
                        scanDateStr = hlp;
                        break;
                    }
                    case 4: { // scan time
                        scanTimeStr = hlp;
                        break;
                    }
                    case 5: { // workstation
                        workstation = hlp;
                        break;
                    }
                    default:{
                        break;
                    }
                    }
                }
                
                // Fewer than five tokens rejects the line before any field is parsed.
                if (col >= 5)
                    lineOk = true;
                else {
                    lineOk = false;
                    errMsg = InterfaceIndaut.res.getString("msgLineNotOk") + SPACE + line;
                }
                
                // explicitly check important data
                if (lineOk) {
                    // The date must be exactly 8 characters in yyyyMMdd form. Lenient parsing
                    // would roll "20241345" over into another month. Comparing the parsed month
                    // with the written one catches this: month 13 parses into the next January, so
                    // 1 is not equal to 13. A day overflow that crosses a month boundary is caught
                    // the same way. A non-numeric month throws NumberFormatException, which is
                    // caught here and rejects only this line.
                    if (scanDateStr.length() == 8) {
                        try {
                            int month = Integer.parseInt(scanDateStr.substring(4,6));
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                            scanDate = new Date(dateFormat.parse(scanDateStr).getTime());
                            cal.setTime(scanDate);
                            int currentMonth = cal.get(Calendar.MONTH) + 1;
                            if (currentMonth != month)
                                throw new ParseException("",1);
                        }
                        catch(Exception ne) {
                            lineOk = false;
                            errMsg = InterfaceIndaut.res.getString("scanDateFormatWrong") + SPACE + line;
                        }
                    }
                    else {
                        lineOk = false;
                        errMsg = InterfaceIndaut.res.getString("scanDateFormatWrong") + SPACE + line;
                    }
                }
                if (lineOk) {
                    // The time needs exactly six digits, with minutes and seconds below 60. It is
                    // then appended to the date, so "143007" after the eight date digits is parsed
                    // with yyyyMMddHHmmss.
                    if (scanTimeStr.length() == 6) {
                        try {
                            int hour = Integer.parseInt(scanTimeStr.substring(0,2));
                            int min = Integer.parseInt(scanTimeStr.substring(2,4));
                            int sec = Integer.parseInt(scanTimeStr.substring(4,6));
                            if (hour > 24 ||
                                    min >= 60 ||
                                    sec >= 60)
                                throw new ParseException("",1);
                        
                            scanTimeStr = scanDateStr + scanTimeStr;
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            scanTime = new Timestamp(dateFormat.parse(scanTimeStr).getTime());
                        }
                        catch(Exception ne) {
                            lineOk = false;
                            errMsg = InterfaceIndaut.res.getString("scanTimeFormatWrong") + SPACE + line;
                        }
                    }
                    else {
                        lineOk = false;
                        errMsg = InterfaceIndaut.res.getString("scanTimeFormatWrong") + SPACE + line;
                    }
                }
                // The action must be one of the three codes; 0 from a failed parse lands here as
                // well.
                if (lineOk && (action != InterfaceIndaut.ACTION_CANCELLEDSCAN && action != InterfaceIndaut.ACTION_CHECKPOINTSCAN && action != InterfaceIndaut.ACTION_OUTSCAN)) {
                    lineOk = false;
                    errMsg = InterfaceIndaut.res.getString("actionFormatWrong") + SPACE + line;                    
                }                    
                // Codes longer than 24 characters, or containing "." or a backslash, are rejected
                // before any database lookup.
                if (lineOk && (idCode.length() > 24 || idCode.contains(".") || idCode.contains("\\"))) {
                    lineOk = false;
                     errMsg = InterfaceIndaut.res.getString("idCodeFormatWrong") + SPACE + line;
                 }
                
                // Workstation codes are limited to six characters.
                if (lineOk && workstation.length() > 6) {
                    lineOk = false;
                    errMsg = InterfaceIndaut.res.getString("workstationFormatWrong") + SPACE + line;
                }
                // Only a change of workstation within the file sets the flag.
                if (lineOk && workstation != null && !workstation.equals(lastWorkstationUsed)) {
                    this.workstationchanged = true;
                    lastWorkstationUsed = workstation;
                }
                                
                if (lineOk) {
                    // An empty or null return means every check passed and the scan was applied.
                    errMsg = processLine(action, idCode, scanTime, workstation, buId, scanProcedures);
                    lineOk = errMsg == null || errMsg.equals("");
                }
                                            
                if (lineOk) {
                    // The OK file is named after the import file and opened on the first accepted
                    // line. Because createNewFile has just run, exists() is true and the stream
                    // appends to any file of that name already in the folder.
                    if (oswOk == null) {
                        fileOk = new File(dirOk, importFile.getName());
                        fileOk.createNewFile();
                        fosOk = new FileOutputStream(fileOk.getAbsolutePath(), fileOk.exists());
                        oswOk = new OutputStreamWriter(fosOk,this.asciiCharset);
                    }
                    oswOk.write(line+InterfaceIndaut.CRLF);
                    oswOk.flush();
                    linesOk++;
                    // Commits per line, so each accepted scan is kept even if a later line of the
                    // same file fails.
                    Transaction.commit();
                }
                else {
                    // The line number is added for the log only; the line copied to the Error file
                    // is the raw input line.
                    errMsg = InterfaceIndaut.res.getString("msgLine") + SPACE + crtLine + " : " + errMsg;
                    // Same lazy opening in append mode for the Error file.
                    if (oswError == null) {
                        fileErr = new File(dirErr, importFile.getName());
                        fileErr.createNewFile();
                        fosError = new FileOutputStream(fileErr.getAbsolutePath(), fileErr.exists());
                        oswError = new OutputStreamWriter(fosError,this.asciiCharset);
                    }
                    oswError.write(line+InterfaceIndaut.CRLF);
                    oswError.flush();
                    linesError++;
                    // The log row uses the same widths as the column header written by
                    // importIndaut.
                    String logLine = ABSUtil.rightPad(String.valueOf(action).trim(),7,' ');
                    logLine = logLine + ABSUtil.rightPad(idCode,20,' ');
                    logLine = logLine + ABSUtil.rightPad(String.valueOf(scanTime),22,' ');
                    logLine = logLine + ABSUtil.rightPad(workstation,12,' ');
                    logLine = logLine + ABSUtil.rightPad(InterfaceIndaut.res.getString("Error")+":" + errMsg,70,' ');
                    showMessage(log, logLine);
                    // Rolls back whatever processLine changed for the rejected line.
                    Transaction.rollback();
                }
            } // end while
        }
        catch(Exception ex) {
            // An exception while reading, for example a file that can't be opened, ends the loop
            // here. The counts gathered so far are still returned with one more error line, so
            // the file is never counted as successful.
            linesError++;
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            try {
                // The reader and both copy writers are closed separately, so a failure closing one
                // does not stop the others from closing.
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            }
            catch(IOException ioe) {
                ExceptionHandlerServer.handleWithLogOnly(ioe, "");
            }
            
            try {
                if (oswOk != null)
                    oswOk.close();
                if (fosOk != null)
                    fosOk.close();
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
            
            try {
                if (oswError != null)
                    oswError.close();
                if (fosError != null)
                    fosError.close();
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
        // Added after the finally block, so the counts are returned even when reading stopped
        // early.
        result.add(0, Integer.valueOf(linesOk));
        result.add(1,Integer.valueOf(linesError));
         
        return result;
    }
        
    /*****************************************************************************
     **
     ** process a line from the file
     **
     ** @return String - error message, empty when the line was processed
     **
     *****************************************************************************/
    private String processLine(int action, String idCode, Timestamp scanTime, String workstation, long buId, ScanProcedures scanProcedures)
            throws ServerArchipelException {
            
        // The empty string means success; each failed check sets a message and clears lineOk, so
        // every later check is skipped.
        String result = "";
        boolean lineOk = true;
        long id = -1;
        UniqueItem ui=null;
        
        try {
            // First checks that the workstation code exists at all, then below that it exists for
            // this plant.
            if (lineOk && this.workstationchanged) {
                try {
                    this.helperService.getFirstID("workstation", "workstation_id", "code", workstation);
                }
                catch(ExhaustedResultSetException er) {
                    result = InterfaceIndaut.res.getString("msgWorkStation") + SPACE + workstation + SPACE + InterfaceIndaut.res.getString("msqUnknokn") + ".";
                    lineOk = false;
                }
            }

            if (lineOk && this.workstationchanged) {
                try {
                    // Loads the workstation of this plant, stores it on the session and replaces
                    // the workstation field with the code that was loaded.
                    long wid = this.helperService.getIDByCode("workstation", "workstation_id", 2, new String[]{"code", "plant_id"}, new Object[]{new String(workstation), Long.valueOf(plant.getID())}, true);
                    Workstation ws = new Workstation(wid);
                    this.pdWorkstation.loadInfo(ws);
                    this.workstation = ws.getCode();
                    this.session.setWorkstation(ws);
                }
                catch(ExhaustedResultSetException er) {
                    result = InterfaceIndaut.res.getString("msgWorkStation") + SPACE + workstation + SPACE + InterfaceIndaut.res.getString("msgBuDoesNotBelong") + ".";
                    lineOk = false;
                }        
            }
            
            // The length check runs before the range check; with configured lengths 10 and 12, an
            // 11-character code is rejected here.
            if (lineOk) {
                boolean existsCodeConfiguretion = false;
                    
                if (lengthsID != null && lengthsID.size() > 0) {
                     java.util.Iterator it = lengthsID.iterator();
                     while (it.hasNext() && !existsCodeConfiguretion) {
                         int lengthID = ((Integer) it.next()).intValue();
                         if (lengthID == idCode.length())
                             existsCodeConfiguretion = true;
                    }
                }
                if (!existsCodeConfiguretion) {
                    result = InterfaceIndaut.res.getString("msgIDCode");
                    lineOk = false;
                }
            }
            
            if (lineOk) {
                boolean existsCodeConfiguretion = false;
                    
                // Stops at the first configuration whose range contains the code.
                if (codeConfigurations != null && codeConfigurations.size() > 0) {
                    java.util.Iterator cit = codeConfigurations.iterator();
                    while (cit.hasNext() && !existsCodeConfiguretion) {
                        UniqueIdConfiguration codeConfiguration = (UniqueIdConfiguration)cit.next();
                        // Both range comparisons include the bounds. A code equal to a configured
                        // minimum or maximum is therefore inside that range.
                        if (ABSUtil.compareStrings(codeConfiguration.getMaximumRange(),idCode) >= 0 && ABSUtil.compareStrings(codeConfiguration.getMinimumRange(),idCode) <= 0 )
                            existsCodeConfiguretion = true;    
                        }
                    }
                if (!existsCodeConfiguretion) {
                    result = InterfaceIndaut.res.getString("msgIDCode");
                    lineOk = false;
                }
            }
            
            if (lineOk) {
                try {
                	// Without the overall unique flag the item must have this primary ID within
                	// the file's business unit; with the flag, the primary ID alone must match.
                	if(!this.isOverAllUniqueGarmentID) {
                		id = this.helperService.getIDByCode("uniqueitem", "uniqueitem_id",2,new String[]{"primaryid","businessunit_id"},new Object[]{new String(idCode),Long.valueOf(buId)}, true);
                	}else {
                		id = this.helperService.getIDByCode("uniqueitem", "uniqueitem_id",1,new String[]{"primaryid"},new Object[]{new String(idCode)}, true);
                	}                	
                }
                catch(ExhaustedResultSetException er) {
                    result = InterfaceIndaut.res.getString("msgId")+SPACE+idCode+SPACE+InterfaceIndaut.res.getString("msgExistance");
                    lineOk = false;
                }
            }
                
            if (lineOk) {
                try {
                    // Fails with the pool message when the item has no uniqueitemnonpool row;
                    // otherwise the full item and its fixed info are loaded.
                    id = this.helperService.getFirstID("uniqueitemnonpool","uniqueitem_id","uniqueitem_id",Long.valueOf(id));
                    ui  = this.pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(buId, idCode, true, isOverAllUniqueGarmentID, true, false, -1, true, this.plantProcess.getPlant());
                    
                    UniqueItemFixedInfo uif = new UniqueItemFixedInfo(ui.getID());
                    this.pdUniqueItemFixedInfo.loadInfo(uif);
                    ui.setUniqueItemFixedInfo(uif);
                }
                catch(ExhaustedResultSetException re) {
                    result = InterfaceIndaut.res.getString("msgPool");
                    lineOk = false;
                }
            }
            
            if (lineOk) { // load route info
                    // A route that can't be loaded is set to null instead of rejecting the line.
                    UniqueItemRoute uir = new UniqueItemRoute(ui.getID());
                    try {
                        this.pdUniqueItemRoute.loadInfo(uir,false);
                        ui.setUniqueItemRoute(uir);    
                    }
                    catch(Exception e2) {
                        ui.setUniqueItemRoute(null);
                    }
            }
            
            if (lineOk) {
                // Only items with status "20" or "30" can be scanned from a file; the message
                // includes the status found.
                String stausCode = ui.getStatus().getCode();
                if (!stausCode.equals("20") && !stausCode.equals("30")) { // if not in stock and not at customer
                    result = InterfaceIndaut.res.getString("msgStatus") + SPACE + stausCode;
                    lineOk = false;
                }
            }
           Timestamp lastScanTimestamp = null;
           Timestamp lastOutScanTimestamp = null;
            if (lineOk) {
                lastScanTimestamp = ui.getLastScanDate();
                lastOutScanTimestamp = ui.getLastOutScanDate();
                if (lastScanTimestamp != null) {
                    // Rejects the line when compareTimestamps of the item's last scan against the
                    // new scan time gives zero or more; the stay is loaded only when there is a
                    // last scan.
                    if (ABSUtil.compareTimestamps(lastScanTimestamp,scanTime,true) >= 0) {
                        result = InterfaceIndaut.res.getString("msgScan") + SPACE + scanTime;
                        lineOk = false;                        
                    }
                    this.pdStay.loadInfo(ui.getStay());
                    // The hour interval applies only to out-scans in these stay cases: type 1 with
                    // stay number not 30, or types 2 and 5 with stay number not 10. With an
                    // interval of 4, an out-scan 2 hours after the last one is rejected.
                    if (lineOk && action == InterfaceIndaut.ACTION_OUTSCAN && ((ui.getStay().getStayNr() != 30 && ui.getStay().getStayType() == 1)  || (ui.getStay().getStayNr() != 10 && ui.getStay().getStayType() == 2) || (ui.getStay().getStayNr() != 10 && ui.getStay().getStayType() == 5))) {
                        if (lastOutScanTimestamp != null && this.hourInterval != 0 && ABSUtil.getNoHoursInBetween(new Date(lastOutScanTimestamp.getTime()),new Date(scanTime.getTime())) < hourInterval) {
                                result = InterfaceIndaut.res.getString("msgOutscanHoure");
                            lineOk = false;
                        }
                    }
                }
            }
            
            if (lineOk && action == InterfaceIndaut.ACTION_CANCELLEDSCAN) {
                // A cancelled scan needs the item's stay to be the stay fetched at the start of
                // the import; with customStayID still -1, the two IDs must be equal.
                if (ui.getStay().getID() != this.customStayID) {
                    result = InterfaceIndaut.res.getString("msgCancelScan");
                    lineOk = false;
                }                
            }
            
          if (lineOk) {
                // The cast needs the loaded item to be a UniqueItemNonPool; its employment details
                // are loaded before the scan procedures run.
                if (((UniqueItemNonPool)ui).getWearerEmployment() != null) {
                    this.pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)ui).getWearerEmployment());
                }
                // The business unit and its plant are loaded and stored on the session while
                // buChanged is set, so the scan procedures see the file's business unit.
                if (this.buChanged) {
                    this.bu = new BusinessUnit(buId);
                    this.pdBusinessUnit.loadInfo(this.bu);
                    this.pdPlant.loadInfo(this.bu.getPlant());
                    this.session.setBusinessUnit(this.bu);
                }
                
                switch (action) {
                case ACTION_OUTSCAN:
                    // An out-scan computes the outgoing route first and then passes it to
                    // processOutScan together with the business unit and the scan time.
                    scanProcedures.calculateOutgoingRoute(ui);
                    scanProcedures.processOutScan(ui,null,true,true,bu,scanTime,-1,true,0,null,true, -1);
                    break;
                case ACTION_CHECKPOINTSCAN:
                        scanProcedures.processCheckPointScan(ui,null,true,-1,scanTime);
                    break;
                case ACTION_CANCELLEDSCAN:
                        // A cancelled scan is undone by code and time rather than through the
                        // loaded item.
                        scanProcedures.undoOutscanSortBatch(idCode, scanTime, this.isOverAllUniqueGarmentID);
                    break;
                default:{
                    break;
                    }
                }
            }                
            }
        catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
            // Any exception becomes the error message for the line, so the caller rolls it back. An
            // exception without a message is reported by its type.
            result = (e.getMessage() != null && !e.getMessage().equals("")) ? e.getMessage() : e.toString();
        }
        return result;
    }// end processLine
    
    
    /*****************************************************************************
     **
     ** method: verifyBuCode
     **
     ** verify if the given BuCode is valid and belongs to the current plant
     **
     ** @params String buCode
     *****************************************************************************/
    private long verifyBuCode(String buCode)
            throws ServerArchipelException, Exception{
        
        // Both IDs start at -1 and are replaced by the lookups below.
        long buId=-1;
        long plantIdofBu=-1;
        String result=null;
        try {
            // Two lookups by the same code, one for the ID and one for the plant; a code that is
            // not found throws with the "does not exist" message.
            buId = this.helperService.getFirstID("businessunit", "businessunit_id", "code", buCode);
            plantIdofBu = this.helperService.getFirstID("businessunit", "plant_id", "code", buCode);
        }
        catch(ExhaustedResultSetException erse) {
            result = InterfaceIndaut.res.getString("msgBu")+SPACE+buCode+SPACE+InterfaceIndaut.res.getString("msgExistance");
            throw new Exception(result);
        }
        
        // A business unit that belongs to another plant throws, and the caller skips this file.
        if (plantIdofBu!=plant.getID()) {
            result = InterfaceIndaut.res.getString("msgBu")+SPACE+buCode+SPACE+InterfaceIndaut.res.getString("msgBuDoesNotBelong");
            throw new Exception(result);
        }
        // Returned to importIndaut, which keeps it for the following files of the same business
        // unit.
        return buId;
    }// end verifyBuCode
    
    
    /*****************************************************************************
     **
     **  LOG File logging
     **
     ** Creates a log file name with the provided prefix and current date&time
     ** @param fileName prefix of the log file name
     ** @return a File object corresponding to the log file, but does not actually
     ** create the file
     **
     *****************************************************************************/
    protected File createLogFile(String fileName) {
        // Names the file with the prefix and the current time to the minute; a run at 14:30 ends
        // in "_14h30.txt", and two runs in the same minute get the same name.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
        String logMask = sdf.format(cal.getTime());
        
        fileName += "_" + logMask + ".txt";
        // "processes" is joined to the log folder without a separator, so the log folder path must
        // end with one for the logs to land inside it.
        String folder = ABSFolders.getInstance().getLogFolder() + "processes";
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }// end createLogFile
    
    
    /*****************************************************************************
     **
     **  logfile methods
     **
     *****************************************************************************/
    protected static void showMessage(FileWriter fw, String message) {
        
        // A null writer, as left by a failed log creation, is ignored, so logging never stops an
        // export or import.
        if (fw != null) {
            try {
                addToLog(fw, message);
            }
            catch(IOException ex) {
                // A write failure is logged only; the caller continues.
                ExceptionHandlerServer.handleWithLogOnly(ex, InterfaceIndaut.res.getString("Cannot_write_to"));
            }
        }
    }// end showMessage
    
    
    protected static void addToLog(FileWriter fw, String message)
            throws IOException {
        // Flushing after each message keeps the log readable while a run is in progress.
        fw.write(message + InterfaceIndaut.CRLF);
        fw.flush();
    }// end addToLog
    
    private void closeLog(FileWriter fw) {
        
        try {
            // Used on the error paths before the finally blocks close the same writer again.
            if (fw != null)
                fw.close();
            
        }
        catch(Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, InterfaceIndaut.res.getString("importProcessName"));
        }
        
    }// end closeLog
    
    private static String getValue(String value) {
        
        // Also catches the text "null", which String.valueOf returns for a null object, so such
        // values are written as a blank too.
        if (value == null || value.equals("null"))
            value = SPACE;
        
        return value;
    }// end getValue
    
    /**
     * Overload for java.sql.Date; a null date is written as one blank.
     */
    private static String formatDate(Date date, SimpleDateFormat sd) {
        
        if (date == null)
            return SPACE;
        
        // Locks the given format, because sdUi is shared by the static line builders and
        // SimpleDateFormat keeps state while formatting.
        synchronized (sd) {
            return sd.format(new java.util.Date(date.getTime()));
        }
        
    }// end formatDate
    
    /**
     * Separate overload because Timestamp does not extend java.sql.Date; its handling is
     * identical.
     */
    private static String formatDate(Timestamp date, SimpleDateFormat sd) {
        
        if (date == null)
            return SPACE;
        
        synchronized (sd) {
            return sd.format(new java.util.Date(date.getTime()));
        }
        
    }// end formatDate
    
}// end class InterfaceIndaut
