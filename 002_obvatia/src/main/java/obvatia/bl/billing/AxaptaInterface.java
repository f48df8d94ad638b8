/*
 * Moves data between this application and an external system through files in configured folders.
 * Three scheduled imports read files from a folder, apply them through the data-access objects and
 * move each file into a 'done' or 'error' subfolder, writing counts and messages to an '_Ok' and a
 * '_Failed' ScheduledProcessLogFile. Payment conditions come from CPC_*.xml files read line by
 * line. Work-order dates come from WO_*.xml files parsed with DOM. Products and their prices come
 * from ART_*.xml files, taken oldest first. The export writes one WO_<plant>_<number>.xml per work
 * order, the pattern the work-order import selects, and commits each order separately; invoice
 * export is handed to pdARTransaction.
 */
package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.RegistrationUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeType;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Spring creates a new instance each time this prototype-scoped bean is requested. Each instance
 * binds the session that is current at creation and a message bundle in that session's language.
 */
@Service
@Scope(value = "prototype")
public class AxaptaInterface implements MethodObject {
    /**
     * Bundle in the session language, used by createProductRecords and updateProductRecords. The
     * public import and export methods load a default ServerMessages_Res into a local variable
     * that shadows this field.
     */
    private ABSResourceBundle res;
    /**
     * Captured once at construction. The constructor, updateProductRecords and the export methods
     * read the language, business unit and plant from it.
     */
    private Session session = AppServer.getCurrentSession();
    private IPDCustomer pdCustomer;
    /**
     * Used by both directions: header lookup and update on import, info loading and the
     * post-export update on export.
     */
    private IPDWorkOrder pdWorkOrder;
    /**
     * Updates work-order lines on import; the row count it returns drives both the log status and
     * the counters.
     */
    private IPDWorkOrderLine pdWorkOrderLine;
    /**
     * Only used to hand over the invoice export in exportInvoicesToAxapta.
     */
    private IPDARTransaction pdARTransaction;
    /**
     * Gets a plant ID set before loading, so createProductRecords can read the product group's
     * turnover groups.
     */
    protected IPDProductGroup pdProductGroup;
    protected IPDProduct pdProduct;
    protected IPDModification pdModification;
    /**
     * Price lists are looked up by code "1" and price type; the replacement and sales price
     * objects below hang off those lists and are shared by product creation and update.
     */
    protected IPDGeneralPriceList pdGeneralPriceList;
    protected IPDGeneralReplacementPrice pdGeneralReplacementPrice;
    protected IPDGeneralSalesPrice pdGeneralSalesPrice;
    /**
     * Loaded at the start of importProductsFromAxapta so that the currency's ID and invoice
     * decimals can be read later.
     */
    private IPDCurrency pdCurrency;
    /**
     * Loads the process plant first, which fills the country and default currency that the product
     * import reads.
     */
    private IPDPlant pdPlant;
    /**
     * Supplies the size definitions; a newly created product gets one ProductSize for each.
     */
    private IPDSizeType pdSizeType;

    /**
     * Line ending written after every XML line of an export file; TAB gives the indent of headers
     * and details.
     */
    private static final String NEWLINE = "\r\n";
    private static final String TAB = "\t";
    private static final String SPACE = " ";
    
    /**
     * Subfolder names used by importPaymentConditionsFromFromAxapta; the work-order and product
     * imports build the same names from literals.
     */
    private static final String FOLDER_DONE = "done";
    private static final String FOLDER_ERROR = "error";

    public AxaptaInterface() {
        // The language code is lowercased and paired with the JVM default country, so a session
        // language "EN" on a JVM defaulting to country "US" gives locale en_US.
        res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(session.getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
    }

    /**
     * Imports payment conditions from every CPC_*.xml file in the IMPDIRPAYMENTAXAPTA folder. Each
     * file is parsed, passed to pdCustomer, committed and moved to done; otherwise it is counted
     * as not imported and moved to error. A failing file does not stop the ones after it. Only
     * setup failures, such as a bad folder or a failed log creation, reach the outer catch.
     */
    public void importPaymentConditionsFromFromAxapta(PlantProcess plantprocess) throws ServerArchipelException {
        ScheduledProcessLogFile logOk = null;
        ScheduledProcessLogFile logFailed = null;
        int countImported = 0;
        int countNotImported = 0;
        // Local default-locale bundle that shadows the field for this whole method, including the
        // messages passed to the parser and to pdCustomer.
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
        try {
            // Both logs share the process log name and last-run timestamp and differ only in the
            // "_Ok" and "_Failed" suffix; the destination comes from the plant setting.
            logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Ok", 3, ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
            logFailed = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Failed", 3, ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
            String importDirString = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "IMPDIRPAYMENTAXAPTA");
            // A missing setting becomes an empty path, which is not a directory, so it fails the
            // check below with the same message as a wrong path.
            File importDir = new File(importDirString == null ? "" : importDirString);
            if (!importDir.isDirectory()) {
            	logFailed.addMessageLine(res.getString("msgErrorImpDir") + " IMPDIRPAYMENTAXAPTA");
            	throw new ServerArchipelException(res.getString("msgErrorImpDir") + " IMPDIRPAYMENTAXAPTA");
            }
            // The match ignores case, so "cpc_1.XML" and "CPC_1.xml" both pass. The done and error
            // subfolders and every other file are left out.
            File importFiles[] = importDir.listFiles(new FileFilter(){
                public boolean accept(File pathname) {
                    return pathname.getName().toUpperCase().startsWith("CPC_") && pathname.getName().toUpperCase().endsWith(".XML");
                }
            });
            // Created before the loop because moveFile only renames and never creates its target
            // folder.
            ifNotExistsCreateFolder(importDirString, FOLDER_DONE);
            ifNotExistsCreateFolder(importDirString, FOLDER_ERROR);
            // listFiles returns null when the folder cannot be read; then only the zero counts are
            // logged.
            if (importFiles != null && importFiles.length > 0) {
                for (int i = 0; i < importFiles.length; i++){
                	File importFile = importFiles[i];
                	ArrayList updateInfo = null;
                    try {
                    	// A parse failure skips pdCustomer entirely and sends the file to error
                    	// without a rollback, since nothing has been written yet.
                    	updateInfo = this.getPaymentConditionsInfoFromAxaptaFile(importFile, logFailed, res);
                    }
                    catch (Exception ex){
            			countNotImported ++;
            			moveFile(importDirString, FOLDER_ERROR, importFile.getName(), logFailed);
                    	continue;
                    }
                	try {
                		// The list carries account number, payment term, payment type and bank
                		// account in that order. A false result is still followed by the commit,
                		// and the file is then counted as not imported and sent to error.
                		boolean imported = pdCustomer.importPaymentConditionsFromFromAxapta(updateInfo, logFailed, res, plantprocess);
                        Transaction.commit();
                        if (imported){
                        	countImported ++;
                        	moveFile(importDirString, FOLDER_DONE, importFile.getName(), logFailed);
                        }
                        else{
                            countNotImported ++;
                            moveFile(importDirString, FOLDER_ERROR, importFile.getName(), logFailed);
                        }
                        //remove the file only if it could not be moved
                        if (importFile.exists()) {
                            // Reached when renameFile refused because a file of the same name
                            // already sat in the target folder, or when the rename failed. A
                            // failed delete is turned into an exception, so the catch below rolls
                            // back and retries the move to error.
                            boolean ret = importFile.delete();
                            if (!ret) {
                                throw new Exception();
                            }
                        }
                    }        	
                    catch (Exception ex){
                        // Covers failures in pdCustomer, in the commit or in the delete. The file
                        // is counted as not imported and sent to error.
                        Transaction.rollback();
                        countNotImported ++;
                        moveFile(importDirString, FOLDER_ERROR, importFile.getName(), logFailed);
                    }
                }
            }
            // The summary always goes to the Ok log; when files failed it adds their count and the
            // Failed log's file name.
            logOk.addMessageLine(countImported + " " + res.getString("msgImportFromAxapta_1"));
            if (countNotImported > 0){
                logOk.addMessageLine(countNotImported + " " + res.getString("msgImportFromAxapta_2") + " " + res.getString("msgImportFromAxapta_3") + " " + logFailed.getLogFileName());            	
            }
        }
        catch(Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally{
            try {
                // Runs even when setup failed; a null log means its constructor threw before it
                // was assigned.
                if (logFailed != null) logFailed.end(); 
                if (logOk != null) logOk.end();
            }
            catch(Exception ex){
                ExceptionHandlerServer.handle(ex);
            }
        }    	
    }
    
    /**If the search folder does not exist, then the folder will be created. 
     * @param folderImport the folder in which the search folder is created
     * @param searchFolder the name of the folder created, unless if it already exists,
     */
    private void ifNotExistsCreateFolder(String folderImport, String searchFolder) {
    	// Only the last folder is named, but mkdirs also creates missing parents. A failure is
    	// only logged, so later renames into the folder fail and are logged by moveFile.
    	File dir = new File(folderImport + File.separator + searchFolder);
    	if (!dir.exists() || !dir.isDirectory()){
    		boolean ret = dir.mkdirs();
    		if (!ret){
    			ExceptionHandlerServer.handleWithLogOnly(null, "Folder can not be created");
    		}
    	}
	}    
    
    /**Rename method from original name to new name.
     * @param oldFileName
     * @param newFileName
     */
    void renameFile(String oldFileName, String newFileName) throws Exception { 
      
        
      // Both paths are used as given, with relative ones resolved against the working directory.
      // An existing destination makes the method throw before renameTo, so nothing is overwritten.
      // renameTo is platform-dependent and reports failure only through its boolean, which is
      // turned into an exception here.
      File fold = new File(oldFileName);
      File fnew = new File(newFileName);
 
      //check if newFileName already exists  
      if ( fnew.exists() ) 
        throw new Exception("Failed to rename file " + oldFileName + " " + "to" + " " + newFileName +  "!" +
                            "Destination file already exists.");
       
      boolean success = fold.renameTo(fnew);    
       
      fnew = null;
      fold = null;
       
      if (!success){
        throw new Exception("Failed to rename file " + oldFileName + " " + "to" + " " + newFileName + "!");
      }    
    }    
    
    void moveFile(String folderImport, String newFolder, String fileName, ScheduledProcessLogFile logFailed) throws ServerArchipelException{
    	// Example: folderImport "/in", newFolder "done" and fileName "CPC_7.xml" rename
    	// "/in/CPC_7.xml" to "/in/done/CPC_7.xml". A failure is only written to logFailed, so a
    	// caller checks whether the source still exists if it needs to know.
    	String newFileName = folderImport + File.separator + newFolder + File.separator + fileName;
    	try {
			renameFile( folderImport + File.separator + fileName, newFileName);
		} catch (Exception ex) {
			logFailed.addMessageLine("Cannot rename file " + folderImport + fileName + " " + "to" + " " + newFileName);
		}
    	
    }
    
     /**
      * Reads the file as UTF-8 text and scans every line for four KEY="value" pairs, without
      * parsing the XML; a later occurrence of a key overwrites an earlier one. The result has four
      * entries in a fixed order: account number, payment term, payment type, bank account. An
      * unreadable value, or a file that lacks any of the keys, is logged to logFailed and raised
      * as an exception, which goes to ExceptionHandlerServer.handle.
      */
     private ArrayList getPaymentConditionsInfoFromAxaptaFile(File f, ScheduledProcessLogFile logFailed, ABSResourceBundle res) throws ServerArchipelException{
        BufferedReader buf = null;
        ArrayList al = null; 
        try {
            buf = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
            String line = null;
			String accountNr = null;
			String paymentCode = null;
			String paymentType = null;
			String bankAccount = null;
            String value = null;
            while ((line = buf.readLine()) != null) {
                try { 
                    // Every line is tested for all four keys, so several pairs on one line are all
                    // taken. Example: the line <Cond ACCOUNTNR="1001" PAYMENTTERM="30"/> sets
                    // accountNr to 1001 and paymentCode to 30 in one pass.
                    value = getNodeValue(line.trim(), "ACCOUNTNR=");
                    if (value != null) { 
                     	accountNr = value;
                    } 
                    value = getNodeValue(line.trim(), "PAYMENTTERM=");
                    if (value != null) { 
                    	paymentCode = value;
                    } 
                    value = getNodeValue(line.trim(), "PAYMENTTYPE=");
                    if (value != null) { 
                     	paymentType = value;
                     } 
                    value = getNodeValue(line.trim(), "BANKACCOUNT=");
                    if (value != null) { 
                    	bankAccount = value;
                    } 
                } 
                catch (Exception ex) { 
                	logFailed.addMessageLine(res.getString("msgImportFromAxapta_8") + " " + f.getName());
                	throw new Exception(res.getString("msgImportFromAxapta_8") + " " + f.getName());
                }  
            }
            // All four must be present. An empty value such as ACCOUNTNR="" counts as present,
            // because only null is checked.
            if ( accountNr == null || 
            	 paymentCode == null || 
            	 paymentType == null || 
            	 bankAccount == null){
            		logFailed.addMessageLine(res.getString("msgImportFromAxapta_4") + " " + f.getName());
            		throw new Exception(res.getString("msgImportFromAxapta_4") + " " + f.getName());
            }
            // The caller passes this list unchanged to pdCustomer, so the order of the four adds
            // is part of that call.
            al = new ArrayList(4);
            al.add(accountNr);
            al.add(paymentCode);
            al.add(paymentType);
            al.add(bankAccount);
        }
        catch (Exception ex){
            ExceptionHandlerServer.handle(ex);
        }
        finally{
            try {
                // Closing here releases the file, so the caller can rename or delete it
                // afterwards.
                if (buf != null) buf.close();
            }
            catch (Exception ex){
                ExceptionHandlerServer.handle(ex);
            }
        }
    	return al;
    }

    /**
     * Reverses the three entity escapes written on export, replacing &amp; first.
     */
    private String getImportText(String originalText){
        // Null maps to an empty string, so getNodeValue never returns null once its key was found.
        // Example: "A &amp; B &gt; C" becomes "A & B > C".
        if (originalText == null) return "";
        originalText = originalText.replaceAll("&amp;", "&");
        originalText = originalText.replaceAll("&lt;", "<");
        originalText = originalText.replaceAll("&gt;", ">");
        return originalText;
    }

    /**Returns the quoted value following nodeName on the line, or null if the line does not contain nodeName.
     */
    private String getNodeValue(String line, String nodeName) throws Exception {
        // Returns the text between the first double quote after the key and the next one. For
        // PAYMENTTYPE="BANK", index1 points at the opening quote and index2 at the closing one,
        // which gives BANK. A value without its closing quote makes substring throw, and the
        // caller logs that as an unreadable file.
        if (line.indexOf(nodeName) > -1) {
            int index1 = line.indexOf("\"", line.indexOf(nodeName));
            int index2 = line.indexOf("\"", index1 + 1);
            return getImportText(line.substring(index1 + 1, index2));
        }
        return null;
    }

    /**
     * Reads each WO_ file for this plant from the IMPDIRWOAXAPTA folder and copies the delivery
     * dates of its lines onto the matching work-order lines. It then stores the latest dates and
     * the external order number on each work order. A file goes to done only if every header and
     * line in it passed without an exception; otherwise it goes to error. The counters count
     * updated rows and failed items, not files, and every message goes to the Ok log.
     */
    public void importWorkOrdersFromAxapta(PlantProcess plantprocess) throws ServerArchipelException {
        ScheduledProcessLogFile logOk = null;
        ScheduledProcessLogFile logFailed = null;
        // Final copy for the file filter's anonymous class, which can only read effectively final
        // locals.
        final String plantProcessPlantCode = plantprocess.getPlant().getCode();
        int countImported = 0;
        int countNotImported = 0;
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
        
        try {
            logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Ok", 3, ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
            logFailed = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Failed", 3, ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
            // Charset index for the parser. 0 is also used when the setting cannot be read, and
            // ABSUtil.getCharsetForSystemSetting turns the index into a charset name.
            int chset = 0;
            try {
                chset = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "EXPORTCHARSET");
            }
            catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
                chset = 0;
            }
            String charsetName = ABSUtil.getCharsetForSystemSetting(chset);
            
            //get the import directory from settings
            String importDirAxaptaString = null;
            try {
                importDirAxaptaString = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "IMPDIRWOAXAPTA");
                // A null directory is raised as an error and reported through
                // ExceptionHandlerServer.handle together with the setting name.
                if (importDirAxaptaString == null) throw new ServerArchipelException(res.getString("msgError_getting_system") + " IMPDIRWOAXAPTA");
            }
            catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, res.getString("msgError_getting_system") + " " + "IMPDIRWOAXAPTA");
            }
            
            File importDirAxapta = new File(importDirAxaptaString);
            
            //GET THE FILES
            File importFiles[] = importDirAxapta.listFiles(new FileFilter(){
                // Example for plant code "P1": "WO_P1_1234.xml" passes because "_P1_" is found at
                // index 2, while "WO_P10_1234.xml" does not, because the underscores around the
                // code are part of the search.
                public boolean accept(File pathname) {
                    return pathname.getName().toUpperCase().startsWith("WO_") 
                        && pathname.getName().toUpperCase().indexOf("_" + plantProcessPlantCode.toUpperCase() + "_") > 0 
                        && pathname.getName().toUpperCase().endsWith(".XML");
                }
            });
            // These folders are made with mkdir, so the import folder itself must already exist.
            // ret collects both results, so one log line covers either failure.
            File doneDir = new File(importDirAxaptaString + File.separatorChar + "done");
            
            boolean ret = true;
            if ( !doneDir.isDirectory()) {
                ret = doneDir.mkdir();
            }
            
            File errorDir = new File(importDirAxaptaString + File.separatorChar + "error");
            
            if ( !errorDir.isDirectory() ) {
                ret = errorDir.mkdir() && ret;
            }
            if (!ret) {
                ExceptionHandlerServer.handleWithLogOnly(null, "Folder can not be created");
            }
             
            // An empty or unreadable folder counts as one error in the summary, next to the "no
            // files" message.
            if (importFiles == null || importFiles.length == 0) {
                countNotImported++;
                logOk.addMessageLine(res.getString("msgWOAxaptaNotFoundFiles"));
            }
            
            // The null test in the loop condition lets an unreadable folder fall straight through
            // to the summary lines.
            for (int index = 0; importFiles != null && index < importFiles.length; index++) {
                String plantCode = null;
                String productCode = null;
                String sizeCode = null;
                String modifCode = null;
                String reasonCode = null;
                String woAxaptaVKONr = null;
                // All per-file values start fresh for each file; woNumber and woID stay -1 until a
                // header is read.
                long woNumber = -1;
                long woID = -1;
                java.sql.Date slaDeliveryDate = null;
                java.sql.Date expectedCompletedDate = null;
                java.sql.Date maxSlaDeliveryDate = null;
                java.sql.Date maxExpectedCompletedDate = null;
                
                File currentFile = importFiles[index];
                logOk.addMessageLine("Filename: " + currentFile.getName());
                FileInputStream fis = null;
                try {
                    // The entity settings are applied before newDocumentBuilder is called, because
                    // a builder takes the factory's configuration at the moment it is created.
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    //do not resolve external entities
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder docBuilder = dbf.newDocumentBuilder();
                    fis = new FileInputStream(currentFile);
                    InputSource in = new InputSource(fis);
                    // Tells the parser which encoding the bytes use, so the files are expected in
                    // the EXPORTCHARSET encoding.
                    in.setEncoding(charsetName);
                    Document doc = docBuilder.parse(in);
                    Element el = doc.getDocumentElement();
                    NamedNodeMap atr = el.getAttributes();
                    
                    // The root's BEDRNR must equal the process plant code. A missing attribute
                    // causes a NullPointerException, which the catch logs as illegal contents.
                    plantCode = atr.getNamedItem("BEDRNR").getNodeValue();
                    
                    if (!plantCode.equals(plantprocess.getPlant().getCode())) throw new ServerArchipelException(res.getString("msgWOAxapta1") + " " + plantprocess.getPlant().getCode());
                    
                    // getElementsByTagName searches all descendants in document order, so headers
                    // are found at any depth below the root.
                    NodeList list = el.getElementsByTagName("BLCOrderHeader");
                    
                    for (int i = 0; i < list.getLength(); i++) {
                        //here we have WO
                        Node nodeWO = list.item(i);
                        NamedNodeMap atrWO = nodeWO.getAttributes();
                        // Parsed with getLongValue, so a non-numeric value ends this file with
                        // "BESTELNR is not a number!".
                        woNumber = getLongValue(atrWO.getNamedItem("BESTELNR"));
                            
                        reasonCode = atrWO.getNamedItem("ORDERTYPE").getNodeValue();
                        
                        woAxaptaVKONr = atrWO.getNamedItem("AXAPTAVKONR").getNodeValue();
                        
                        // The lookup answers by sentinel: -1 when no work order has this number in
                        // the plant, and -999 when more than one does. Either one stops the rest
                        // of the file.
                        woID = pdWorkOrder.findWOByNumberForAxapta(woNumber, plantCode);
                        
                        if (woID == -1) throw new ServerArchipelException("No workorder found for number/plant code " + woNumber + "/" + plantCode);
                        
                        if (woID == -999) throw new ServerArchipelException("More than 1 workorders found for number/plant code " + woNumber + "/" + plantCode);
                        
                        logOk.addMessageLine("Plant: " + plantCode + "  Order Number: " + woNumber + "  Order Type: " + reasonCode + "  Axapta VKO Number: " + woAxaptaVKONr);
                        // Column widths 15, 12, 12, 10, 10, 10 and 15, plus six two-space gaps,
                        // add up to 96, the length of the dash rules around the heading.
                        logOk.addMessageLine(ABSUtil.rightPad("-", 96, '-'));
                        logOk.addMessageLine(ABSUtil.rightPad("Order Number", 15, ' ') + "  " + ABSUtil.rightPad("Product Code", 12, ' ') + "  " + ABSUtil.rightPad("Size Code", 12, ' ') + "  " + ABSUtil.rightPad("Mod. Code", 10, ' ') + "  " + ABSUtil.rightPad("SLA Del. Date", 10, ' ') + "  " + ABSUtil.rightPad("Expected Date", 10, ' ') + "  " + ABSUtil.rightPad("Status", 15, ' '));
                        logOk.addMessageLine(ABSUtil.rightPad("-", 96, '-'));
                            
                        // The child list includes the whitespace text between elements. Text nodes
                        // return null from getAttributes, which is what the check below uses to
                        // skip them.
                        NodeList list2 = nodeWO.getChildNodes();
                        boolean firstLine = true;
                        for (int j = 0; j < list2.getLength(); j++) {
                            //here we have lines/items of the WO
                            Node nodeWOL = list2.item(j);
                            NamedNodeMap atrWOL = nodeWOL.getAttributes();
                            
                            if (atrWOL != null) {
                                long woNumberFromWOL = getLongValue(atrWOL.getNamedItem("BESTELNR"));
                                // Every line must repeat its header's order number; a mismatch
                                // stops the rest of the file.
                                if (woNumberFromWOL != woNumber) throw new ServerArchipelException("Workorder number defined on workorder line does not match workorder number defiend on header  " + woNumber + "/" + woNumberFromWOL);
                                productCode = atrWOL.getNamedItem("ARTNR").getNodeValue();
                                
                                sizeCode = atrWOL.getNamedItem("MAAT").getNodeValue();
                                modifCode = atrWOL.getNamedItem("LMAAT").getNodeValue();
                                // An empty SLADELDAY or CONFDELDAY becomes null through
                                // getDateValue. The raw strings are read again below, only for the
                                // log row.
                                slaDeliveryDate = getDateValue(atrWOL.getNamedItem("SLADELDAY"));
                                expectedCompletedDate = getDateValue(atrWOL.getNamedItem("CONFDELDAY"));
                                // The first line seeds the maximum dates, and later lines can
                                // only raise them.
                                if (firstLine) {//the first record, initially the max is the first one. Later these values are checked!!!
                                    firstLine = false;
                                    maxSlaDeliveryDate = slaDeliveryDate;
                                    maxExpectedCompletedDate = expectedCompletedDate;                                
                                }
                                String slaDeliveryDateAsString = atrWOL.getNamedItem("SLADELDAY").getNodeValue();
                                String expectedCompletedDateAsString = atrWOL.getNamedItem("CONFDELDAY").getNodeValue();
                                
                                // The returned row count is both the status shown in the log and
                                // the amount added to countImported. Example: three lines that
                                // update 1, 0 and 2 rows add 3 to countImported and 1 to
                                // countNotImported.
                                int rows = pdWorkOrderLine.updateWorkOrderLineFromAxapta(woNumber, productCode, sizeCode, modifCode, reasonCode, slaDeliveryDate, expectedCompletedDate);
                                logOk.addMessageLine(ABSUtil.rightPad(String.valueOf(woNumberFromWOL), 15, ' ') + "  " + ABSUtil.rightPad(productCode, 12, ' ') + "  " + ABSUtil.rightPad(sizeCode, 12, ' ') + "  " + ABSUtil.rightPad(modifCode, 10, ' ') + "  " + ABSUtil.rightPad(slaDeliveryDateAsString, 13, ' ') + "  " + ABSUtil.rightPad(expectedCompletedDateAsString, 13, ' ') + "  " + ABSUtil.rightPad(rows > 0 ? "OK" : "Row not found", 15, ' '));
                                countImported += rows;
                                if (rows == 0) countNotImported++;
                                // A later line replaces a maximum only when
                                // ABSUtil.compareSQLDates reports it as greater, so the header
                                // receives the greatest date among its lines.
                                if (ABSUtil.compareSQLDates(slaDeliveryDate, maxSlaDeliveryDate) > 0) maxSlaDeliveryDate = slaDeliveryDate;
                                if (ABSUtil.compareSQLDates(expectedCompletedDate, maxExpectedCompletedDate) > 0) maxExpectedCompletedDate = expectedCompletedDate;
                            }
                        }
                        
                        // Called once per header, after all of its lines, with the external order
                        // number and the two maximum dates.
                        pdWorkOrder.updateWorkOrderFromAxapta(woID, woAxaptaVKONr, maxSlaDeliveryDate, maxExpectedCompletedDate);
                        logOk.addMessageLine("");
                    }
                    
                    //move the file to folder done inside the import folder
                    File doneFile = new File(doneDir.getPath() + File.separatorChar + currentFile.getName());
                    // An older file of the same name in done is removed first, so renameTo is not
                    // blocked by it. A failed delete or rename sends the file to error instead.
                    if (doneFile.exists()) {
                        boolean deleted = doneFile.delete();
                        if (!deleted) throw new ServerArchipelException("File " + doneFile.getName() + " cannot be deleted!");
                    }
                    
                    boolean renamed = currentFile.renameTo(doneFile);
                    if (!renamed) throw new ServerArchipelException("File" + currentFile.getName() + " cannot be renamed!");
                }
                catch(Exception ex) {
                    // ServerArchipelException messages are the ones built above with order numbers
                    // and plant codes. Anything else, such as a missing attribute or a parse
                    // error, is reported with the generic text.
                    countNotImported++;
                    if (ex instanceof ServerArchipelException) 
                        logOk.addMessageLine(((ServerArchipelException)ex).getMessage());
                    else
                        logOk.addMessageLine("Illegal contents - File is skipped");
                    logOk.addMessageLine("");
                    //move the file to folder error inside the import folder
                    File errorFile = new File(errorDir.getPath() + File.separatorChar + currentFile.getName());
                    // On this path the results of delete and rename are not checked. If the rename
                    // fails, the file stays in the import folder and matches again on the next
                    // run.
                    if (errorFile.exists()) errorFile.delete();
                    currentFile.renameTo(errorFile);
                }
                finally {
                    try {
                        // The input stream is closed here, after the file has been moved.
                        if (fis != null) fis.close();
                    }
                    catch (IOException e) {
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }
            // Summary of the whole run; "Errors" counts failed files and zero-row lines together.
            logOk.addMessageLine("Errors: " + countNotImported);
            logOk.addMessageLine("Number of rows successfully imported: " + countImported);
        }
        catch(Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally{
            try {
                // logFailed receives no messages in this method, but it is still ended together
                // with logOk.
                if (logFailed != null) logFailed.end(); 
                if (logOk != null) logOk.end();
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }
    
    /**
     * Returns the ART_*.xml file whose name carries the earliest timestamp, or null if there is
     * none. The timestamp comes from the last 19 characters of the name: characters 0 to 7 as the
     * date and 9 to 13 as the time, joined and passed to ABSUtil.getTimestampFromString2. For a
     * tail of eight digits, one separator, six digits and ".xml", that is the eight digits plus
     * the first five of the six. Ties keep the earlier file in listing order. A name too short or
     * unparsable stops the scan, is logged, and the earliest file found so far is returned.
     */
    private File getFirstFile(String importDirAxaptaStr) throws ServerArchipelException {
        File firstFile = null;
        File importDirAxapta = new File(importDirAxaptaStr);
        File importFiles[] = importDirAxapta.listFiles(new FileFilter(){
            public boolean accept(File pathname) {
                return pathname.getName().toUpperCase().startsWith("ART_")
                        && pathname.getName().toUpperCase().endsWith(".XML");
            }
        });
        Timestamp timeStampMin = null;
        String firstFileName = null;
        try {
            for (int index = 0; index < importFiles.length; index++) {
                File currentFile = importFiles[index];
                String dateTimeFile = currentFile.getName();
                dateTimeFile = dateTimeFile.substring(dateTimeFile.length() - 19, dateTimeFile.length());
                String dateStr = dateTimeFile.substring(0, 8);
                String timeStr = dateTimeFile.substring(9, 14);
                Timestamp timeStamp = ABSUtil.getTimestampFromString2(dateStr + timeStr);
                if (timeStampMin == null) {
                    timeStampMin = timeStamp;
                    firstFile =  importFiles[index];
                }
                if (timeStampMin.compareTo(timeStamp) > 0) {
                    timeStampMin = timeStamp;
                    firstFileName = currentFile.getName();
                    firstFile = importFiles[index];
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex,"Error");
        }
        return firstFile;
    }

    /**
     * Returns nodeReturnValue unchanged when it is already non-empty, so the first matching child
     * wins and later duplicates are ignored. Otherwise, if the node's "name" attribute equals
     * nameNode exactly, it returns the value of the node's first child, which is its text; else it
     * returns an empty string. Example: <Field name="Kostprijs">12.50</Field> gives "12.50" for
     * nameNode "Kostprijs" and "" for every other name.
     */
    private String getValueNode(Node nodeArt, 
                                String  nameNode, 
                                String  nodeReturnValue) {
        if (!nodeReturnValue.equals(""))
            return nodeReturnValue;
        
        String atrNodeStr = "";
        if (nodeArt.getAttributes() != null && nodeArt.getAttributes().getNamedItem("name") != null)
            atrNodeStr = nodeArt.getAttributes().getNamedItem("name").getNodeValue();
        if (atrNodeStr.equals(nameNode))
            return nodeArt.getChildNodes().item(0).getNodeValue();
        else return "";
    }

    /**
     * Builds a new Product from the parsed record and fixed defaults and creates it. For product
     * type 2 with vermaking "1" it adds three modification groups. It then makes sure replacement
     * and sales price lists with code "1" exist, adds a price for size "*" to each where needed,
     * and commits. On failure it logs to logFailed, rolls back and returns false. The String
     * arguments are raw record values; the long IDs were resolved by the caller.
     */
    private boolean createProductRecords(String artNr, String artName, 
                                         String artGroup, String softQuality, 
                                         String kostPrice, String eenheid, 
                                         String gewight, String color, 
                                         String maat, String active, 
                                         String optimaFactor, String abccode, 
                                         String productType, String vermaking, 
                                         String tMethod, String restSchema, 
                                         long productGroupID, long sizeTypeID, 
                                         long colorID, long softQualityID, 
                                         long regUnitID, long residualValueID, 
                                         long currencyID, Plant plant, 
                                         ScheduledProcessLogFile logFailed) throws ServerArchipelException {
        // Names the step in progress so the final catch can report it. It is first set just before
        // pdProduct.create.
        String msgError = null;
        try {
            //create new record
            Product product = new Product();
            
            product.setPackingSequence(0);
            product.setCode(artNr);
            product.setPackingAmount((short)1);
            // Any value other than "I" leaves the new product active.
            product.setActive(!active.equals("I"));
            product.setGarmentSet(false);
            product.setPack(false);
            product.setModel(false);
            product.setOccupancyRelated(false);
            product.setSpecialSize(false);
            product.setVolumeUnits(1.0F);
            ProductGroup pg = new ProductGroup(productGroupID);
            product.setProductGroup(pg);
            // Weight, optima factor and cost price are parsed with Double.valueOf, so an empty or
            // non-numeric value ends the creation in the final catch.
            product.setTheoreticalWeight(Double.valueOf(gewight));
            product.setSizeType(new SizeType(sizeTypeID));
            
            long idwashProcessID = -1;
            long idSupplier = -1;
            long idSizeCode = -1;
            long idFinMethod = -1;
            // The import factors stay 1 when the plant settings cannot be read, and the prices
            // then equal the cost price.
            float replpriceimportfactor = 1;
            float salespriceimportfactor = 1;

            //** Fixed conditional data for products **
            try {
                // Fixed reference records are looked up by code; if any of them is absent the
                // product is not created. The product group is loaded here because its turnover
                // groups are copied onto the product further down.
                idwashProcessID = HelperService.getIDByCode("WASHINGPROCESS", "CODE", "WASHINGPROCESS_ID", "-");
                idSupplier = HelperService.getIDByCode("SUPPLIER", "SUPPLIERNUMBER", "SUPPLIER_ID", Long.valueOf(114L));
                idSizeCode = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", "*");
                idFinMethod = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", "-");
                
                //load the product group details
                pdProductGroup.setPlantID(plant.getID());
                pdProductGroup.loadInfo(pg);
            }
            catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                logFailed.addMessageLine(e.getMessage());
                Transaction.rollback();
                return false;
            }

            try {
                replpriceimportfactor = AppServer.getInstance().getFloatSettingValue(plant, "REPLPRICEIMPORTFACTOR");
                salespriceimportfactor = AppServer.getInstance().getFloatSettingValue(plant, "SALESPRICEIMPORTFACTOR");
            }
            catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }
            
            product.setColor(new Color(colorID));
            product.setFabric(new Fabric(softQualityID));

            product.setWashingProcess(new WashingProcess(idwashProcessID));
            product.setSupplier(new Supplier(idSupplier));
            product.setRegistrationUnit(new RegistrationUnit(regUnitID));
            product.setRecordPassiveStock(true);

            // Product type "4" takes its passive-stock flag from the EMBLEMSTOCK setting instead
            // of true, and it later gets an EmblemProduct of emblem type 3.
            if (productType.equals("4")){
                try {
                    boolean emblem = AppServer.getInstance().getBooleanSettingValue(plant, "EMBLEMSTOCK");
                    product.setRecordPassiveStock(emblem);
                } 
                catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EMBLEMSTOCK");
                }
            }
            product.setTypeOfMerchandise(Integer.parseInt(productType));

            // Every turnover group is copied by ID from the product group loaded above.
            product.setRentTurnoverGroup(new TurnoverGroup(pg.getRentTurnoverGroup().getID()));
            product.setWashTurnoverGroup(new TurnoverGroup(pg.getWashTurnoverGroup().getID()));
            product.setReplacementTurnoverGroup(new TurnoverGroup(pg.getReplacementTurnoverGroup().getID()));
            product.setSalesTurnoverGroup(new TurnoverGroup(pg.getSalesTurnoverGroup().getID()));
            //** Fixed data for products **
            product.setUniquePoolItem(false);
            product.setExchangeMethod(Integer.parseInt(tMethod));
            product.setFulFillmentGroup(1);
            product.setStoreActiveStockLocation(false);
            product.setBenchmarkRelevant(false);
            product.setLossTurnoverGroup(new TurnoverGroup(pg.getLossTurnoverGroup().getID()));
            product.setAdvanceTurnoverGroup(new TurnoverGroup(pg.getAdvanceTurnoverGroup().getID()));
            product.setCorrectionsTurnoverGroup(new TurnoverGroup(pg.getCorrectionsTurnoverGroup().getID()));
            
            // The optima factor is rounded to the nearest whole number: "2.5" gives 3 and "2.4"
            // gives 2.
            product.setOptimaFactor((int)Math.round(Double.valueOf(optimaFactor)));
            product.setDefaultResidualValueScheme(new ResidualValueScheme(residualValueID));
            product.setABCCode(abccode);
        
            // The same single description, in the plant's language, fills both the short and the
            // long description lists.
            DescriptionObject dob = new DescriptionObject('U', plant.getLanguage(), artName);

            ArrayList descr = new ArrayList();
            descr.add(dob);
            product.setAllDescriptions(descr);
            product.setAllLongDescriptions(descr);

            ArrayList prodsizeArray = new ArrayList();
            ArrayList arraySD = new ArrayList();
            try {
                // A failed lookup is only logged and leaves arraySD as the empty list, so the
                // product is then created without sizes.
                arraySD = pdSizeType.loadAllSizeDefinitions(sizeTypeID, false, -1L);
            } 
            catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EMBLEMSTOCK");
            }

            if (arraySD != null && arraySD.size() > 0) {
                Iterator it = arraySD.iterator();
                // Sequence numbers follow the order returned by loadAllSizeDefinitions: three
                // definitions give sizes 1, 2 and 3, each with packing amount 1 and weight 0.
                short seqNr = 1;
                while (it.hasNext()) {
                    SizeDefinition sd = (SizeDefinition)it.next();
                    ProductSize productsize = new ProductSize(sd.getID());
                    productsize.setProduct(product);
                    short s = seqNr;seqNr++;
                    productsize.setSequenceNumber(s);
                    productsize.setSpecialSize(false);
                    productsize.setPackingAmount(1L);
                    productsize.setTheoreticalWeight(0.0);
                    productsize.setDbFlag('I');
                    prodsizeArray.add(productsize);
                }
                product.setAllProductSizes(prodsizeArray);
            }
                
            ArrayList pfmArray = new ArrayList();
            // Exactly one finishing method, the "-" record looked up above, is attached.
            ProductFinishingMethod pfm = new ProductFinishingMethod(idFinMethod);
            pfm.setProduct(product);
            pfm.setDbFlag('I');
            pfmArray.add(pfm);
            
            product.setAllProductFinishingMethods(pfmArray);
            if (productType.equals("4")){
                EmblemProduct ep = new EmblemProduct();
                ep.setEmblemType(3);
                product.setEmblemProduct(ep);
            }
            
            // The product is set as its own parent.
            product.setParentProduct(product);

            msgError = res.getString("msgErrorCreateProd") + ": " + artNr;
    
            pdProduct.create(product);
        
            // Only merchandise type 2 with vermaking "1" gets the groups BLC, ALG1 and ALG2. Each
            // is created on its own and a failure is only logged, so the product may end up with
            // only some of them.
            if (product.getTypeOfMerchandise() == 2 && vermaking.equals("1")) {
                try {
                    long idmodificationGroup = HelperService.getIDByCode("MODIFICATIONGROUP", "CODE", "MODIFICATIONGROUP_ID", "BLC");
                    pdModification.createProdModification(product.getID(), idmodificationGroup, 3);
                }
                catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                }
                try {
                    long idmodificationGroup = HelperService.getIDByCode("MODIFICATIONGROUP", "CODE", "MODIFICATIONGROUP_ID", "ALG1");
                    pdModification.createProdModification(product.getID(), idmodificationGroup, 1);
                }
                catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                }
                try {
                    long idmodificationGroup = HelperService.getIDByCode("MODIFICATIONGROUP", "CODE", "MODIFICATIONGROUP_ID", "ALG2");
                    pdModification.createProdModification(product.getID(), idmodificationGroup, 2);
                }
                catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                }
            }
            
            msgError = res.getString("msgErrorCreateGeneralPriceList");
            // Replacement prices are kept in the price list with code "1" and price type 3. The
            // numeric operator arguments are passed to SelectionCriteria as they stand.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("code", 1, "1", 9);
            sc.addCondition("pricetype", 1, Integer.valueOf(3), 9);
            ArrayList priceLists = pdGeneralPriceList.getCollection(sc);
            
            //set replacement value
            double newPrice = Double.valueOf(kostPrice) * replpriceimportfactor;
            // Example: cost price "10.00" with REPLPRICEIMPORTFACTOR 1.5 gives 15.0, which is then
            // rounded to the default currency's invoice decimals.
            newPrice = ABSUtil.round(newPrice,plant.getCountry().getDefaultCurrency().getInvoiceAmountDecimals());

            boolean creategrp = false;
            GeneralPriceList gpl = null;
            // With no list yet, one is created in the plant's default currency and a price is
            // always added. With existing lists, the first one returned is used, and a price is
            // added only if none exists yet for this product and size "*".
            if (priceLists == null || priceLists.size() == 0) {
                gpl = new GeneralPriceList();
                gpl.setCode("1");
                gpl.setPriceType(3);
                gpl.setPriceIndexCode("");
                gpl.setAutoPriceUpdate(true);
                gpl.setActive(true);
                gpl.setDescription(res.getString("msgGeneralPriceList"));
                gpl.setCurrency(new Currency(currencyID));
                pdGeneralPriceList.create(gpl);
                creategrp = true;
            } 
            else {
                gpl = (GeneralPriceList)priceLists.get(0);
                ArrayList grpArray = pdGeneralReplacementPrice.getGeneralReplPrice(gpl.getID(), product.getID(), idSizeCode);
                if (grpArray == null || grpArray.size() == 0) {
                    creategrp = true;
                } 
            }
            if (creategrp) {
                GeneralReplacementPrice grp = new GeneralReplacementPrice();
                grp.setGeneralPriceList(gpl);
                grp.setProduct(product);
                grp.setSizeDefinition(new SizeDefinition(idSizeCode));
                grp.setPrice(newPrice);
                grp.setStartDate(new Date(System.currentTimeMillis()));
            
                pdGeneralReplacementPrice.create(grp);
            } 

            // Same steps for the sales price list, code "1" and price type 4.
            sc = new SelectionCriteria();
            sc.addCondition("code", 1, "1", 9);
            sc.addCondition("pricetype", 1, Integer.valueOf(4), 9);
            priceLists = pdGeneralPriceList.getCollection(sc);

            gpl = null;
            creategrp = false;

            if (priceLists == null || priceLists.size() == 0) {
                gpl = new GeneralPriceList();
                gpl.setCode("1");
                gpl.setPriceType(4);
                gpl.setPriceIndexCode("");
                gpl.setAutoPriceUpdate(true);
                gpl.setActive(true);
                gpl.setDescription(res.getString("msgGeneralSalesPriceList"));
                gpl.setCurrency(new Currency(currencyID));
                pdGeneralPriceList.create(gpl);
                creategrp = true;
            }
            else {
                gpl = (GeneralPriceList)priceLists.get(0);
                ArrayList gspArray = pdGeneralSalesPrice.getGeneralSalesPrice(gpl.getID(), product.getID(), idSizeCode);
                if (gspArray == null || gspArray.size() == 0){
                    creategrp = true;
                } 
            }

            // The sales price uses SALESPRICEIMPORTFACTOR and is rounded when it is set, to the
            // same decimals as the replacement price.
            newPrice = Double.valueOf(kostPrice) * salespriceimportfactor;

            if (creategrp) {
                GeneralSalesPrice gsp = new GeneralSalesPrice();
                gsp.setGeneralPriceList(gpl);
                gsp.setProduct(product);
                gsp.setSizeDefinition(new SizeDefinition(idSizeCode));
                gsp.setPrice(ABSUtil.round(newPrice,plant.getCountry().getDefaultCurrency().getInvoiceAmountDecimals()));
                gsp.setStartDate(new Date(System.currentTimeMillis()));
                pdGeneralSalesPrice.create(gsp);
            }

            // A single commit at the end covers the writes made above through the shared
            // transaction.
            Transaction.commit();
        } 
        catch (Exception e) {
            // msgError names the last step reached; after the rollback the caller sends the file
            // to error.
            logFailed.addMessageLine(msgError);
            Transaction.rollback();
            ExceptionHandlerServer.handle(e);
            return false;
        }
        
        return true;
    }

    /**
     * Loads the existing product by its code, overwrites a subset of its fields from the record
     * and stores it. It then brings the replacement and sales prices for size "*" in line with the
     * cost price times the plant factors, creating lists or prices that do not exist yet. Sizes,
     * finishing methods, turnover groups, supplier and washing process keep their stored values.
     * On failure it logs, rolls back and returns false.
     */
    private boolean updateProductRecords(String artNr, String artName, 
                                         String artGroup, String softQuality, 
                                         String kostPrice, String eenheid, 
                                         String gewight, String color, 
                                         String maat, String active, 
                                         String optimaFactor, String abccode, 
                                         String productType, String vermaking, 
                                         String tMethod, String restSchema, 
                                         long productGroupID, long sizeTypeID, 
                                         long colorID, long softQualityID, 
                                         long regUnitID, long residualValueID, 
                                         long currencyID, Plant plant, 
                                         ScheduledProcessLogFile logFailed) throws ServerArchipelException {
        
        String msgError = "";
        long prodID = -1;
        Product product = null;
        //first load product
        try {
            // Set before the lookup, so an unknown product code is reported as not existing.
            msgError = res.getString("msgProductErr") + artNr + " " + res.getString("msgdoesnotexist");
            
            prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID",artNr);
            
            product = new Product(prodID);
            // pdProduct.load runs with a business unit on the session. If the session has none, a
            // new BusinessUnit that holds only this plant is put there and stays for later calls
            // on the same session.
            if(session.getCurrentBusinessUnit() == null){
               BusinessUnit bu = new BusinessUnit();
                bu.setPlant(plant);                
                session.setBusinessUnit(bu);
            }
            pdProduct.load(product);
        } 
        catch (Exception e) {
            logFailed.addMessageLine(msgError);
            Transaction.rollback();
            ExceptionHandlerServer.handle(e);
            return false;
        }
        
        try {
        
            // The product becomes inactive only for the value "1".
            product.setActive(!active.equals("1"));
            ProductGroup pg = new ProductGroup(productGroupID);
            product.setProductGroup(pg);
            product.setTheoreticalWeight(Double.valueOf(gewight));
            product.setSizeType(new SizeType(sizeTypeID));
            
            long idSizeCode = -1;
            float replpriceimportfactor = 1;
            float salespriceimportfactor = 1;

            msgError = res.getString("msgErrorUpdateProd");

            try{
                // Without the "*" size definition no price can be matched, so the update stops and
                // returns false; the reason goes only to the technical log.
                idSizeCode = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", "*");
            }
            catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                Transaction.rollback();
                return false;
            }

            try{
                replpriceimportfactor = AppServer.getInstance().getFloatSettingValue(plant, "REPLPRICEIMPORTFACTOR");
                salespriceimportfactor = AppServer.getInstance().getFloatSettingValue(plant, "SALESPRICEIMPORTFACTOR");
            }
            catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }
                
            product.setColor(new Color(colorID));
            product.setFabric(new Fabric(softQualityID));
            product.setRegistrationUnit(new RegistrationUnit(regUnitID));

            // For product type "4" the passive-stock flag is refreshed from EMBLEMSTOCK; every
            // other type keeps its stored value.
            if (productType.equals("4")){
                try{
                    boolean emblem = AppServer.getInstance().getBooleanSettingValue(plant, "EMBLEMSTOCK");
                    product.setRecordPassiveStock(emblem);
                }
                catch (Exception ex){
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EMBLEMSTOCK");
                }
            }

            product.setExchangeMethod(Integer.parseInt(tMethod));

            product.setOptimaFactor((int)Math.round(Double.valueOf(optimaFactor)));
            product.setDefaultResidualValueScheme(new ResidualValueScheme(residualValueID));
            product.setABCCode(abccode);
        
            DescriptionObject dob = new DescriptionObject('U', plant.getLanguage(), artName);

            ArrayList descr = new ArrayList();
            descr.add(dob);
            product.setAllDescriptions(descr);
            product.setAllLongDescriptions(descr);

            // The product is stored before any price is touched; the commit at the end covers
            // both.
            pdProduct.store(product);

    
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("code", 1, "1", 9);
            sc.addCondition("pricetype", 1, Integer.valueOf(3), 9);
            ArrayList priceLists = pdGeneralPriceList.getCollection(sc);

            GeneralPriceList gpl = null;
            //set replacement value
            double newPrice = Double.valueOf(kostPrice) * replpriceimportfactor;
            newPrice = ABSUtil.round(newPrice,plant.getCountry().getDefaultCurrency().getInvoiceAmountDecimals());
            if (priceLists == null || priceLists.size() == 0) {
                gpl = new GeneralPriceList();
                gpl.setCode("1");
                gpl.setPriceType(3);
                gpl.setPriceIndexCode("");
                gpl.setAutoPriceUpdate(true);
                gpl.setActive(true);
                gpl.setDescription(res.getString("msgGeneralPriceList"));
                gpl.setCurrency(new Currency(currencyID));
                pdGeneralPriceList.create(gpl);
            } 
            else {
                gpl = (GeneralPriceList)priceLists.get(0);
            }
            // The price is looked up even in a list created a moment ago; that finds nothing and
            // leads to a new price.
            ArrayList grpArray = pdGeneralReplacementPrice.getGeneralReplPrice(gpl.getID(), product.getID(), idSizeCode);

            if (grpArray == null || grpArray.size() == 0) {
                GeneralReplacementPrice grp = new GeneralReplacementPrice();
                grp.setGeneralPriceList(gpl);
                grp.setProduct(product);
                grp.setSizeDefinition(new SizeDefinition(idSizeCode));
                grp.setPrice(newPrice);
                grp.setStartDate(new Date(System.currentTimeMillis()));
            
                pdGeneralReplacementPrice.create(grp);
            } 
            else {
                GeneralReplacementPrice grp = (GeneralReplacementPrice)grpArray.get(0);
                // An existing price is stored only when it differs from the newly computed one.
                // The comparison is exact on the rounded double, so 15.0 against 15.0 writes
                // nothing.
                if (grp.getPrice() != newPrice){
                    grp.setPrice(newPrice);
                    pdGeneralReplacementPrice.store(grp);
                }
            }
            
            sc = new SelectionCriteria();
            sc.addCondition("code", 1, "1", 9);
            sc.addCondition("pricetype", 1, Integer.valueOf(4), 9);
            priceLists = pdGeneralPriceList.getCollection(sc);

            gpl = null;

            if (priceLists == null || priceLists.size() == 0) {
                gpl = new GeneralPriceList();
                gpl.setCode("1");
                gpl.setPriceType(4);
                gpl.setPriceIndexCode("");
                gpl.setAutoPriceUpdate(true);
                gpl.setActive(true);
                gpl.setDescription(res.getString("msgGeneralSalesPriceList"));
                gpl.setCurrency(new Currency(currencyID));
                pdGeneralPriceList.create(gpl);
            }
            else {
                gpl = (GeneralPriceList)priceLists.get(0);
            }

            ArrayList grsArray = pdGeneralSalesPrice.getGeneralSalesPrice(gpl.getID(), product.getID(), idSizeCode);
            // Rounded here, before the comparison below, in the same way as the replacement price.
            newPrice = Double.valueOf(kostPrice) * salespriceimportfactor;
            newPrice = ABSUtil.round(newPrice,plant.getCountry().getDefaultCurrency().getInvoiceAmountDecimals());
            if (grsArray == null || grsArray.size() == 0){
                GeneralSalesPrice grs = new GeneralSalesPrice();
                grs.setGeneralPriceList(gpl);
                grs.setProduct(product);
                grs.setSizeDefinition(new SizeDefinition(idSizeCode));
                grs.setPrice(newPrice);
                grs.setStartDate(new Date(System.currentTimeMillis()));
                // A failure while creating the sales price is swallowed, so the update still goes
                // on to commit the product and the replacement price.
                try{
                    pdGeneralSalesPrice.create(grs);
                } 
                catch(Exception e) {}
            }
            else {
                GeneralSalesPrice grs = (GeneralSalesPrice)grsArray.get(0);
                if (grs.getPrice() != newPrice){
                    grs.setPrice(newPrice);
                    pdGeneralSalesPrice.store(grs);
                }
            } 
            
            Transaction.commit();
        } 
        catch (Exception e) {
            // The article number is appended to whichever step message was set last.
            logFailed.addMessageLine(msgError + ": " + artNr);
            Transaction.rollback();
            ExceptionHandlerServer.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Imports product records from ART_*.xml files in the IMPDIRARTIKEL folder, always taking the
     * file with the earliest timestamp in its name until none is left. Each record is a child of
     * the root whose own children carry "name" attributes. Its "Soort mutatie" field selects
     * creation ("N") or update ("W"), and all referenced codes are resolved and checked first. A
     * file goes to done when all its records succeed and to error at the first failing record; the
     * run ends in an error when any file failed.
     */
    public void importProductsFromAxapta(PlantProcess plantprocess) throws ServerArchipelException {
        ScheduledProcessLogFile logOk = null;
        ScheduledProcessLogFile logFailed = null;
        
        // Plant and default currency are loaded before the try block, so a failure here reaches
        // the caller without any log file being written.
        pdPlant.load(plantprocess.getPlant());
        pdCurrency.load(plantprocess.getPlant().getCountry().getDefaultCurrency());
        // Default currency ID, used when a price list has to be created.
        long currencyID = plantprocess.getPlant().getCountry().getDefaultCurrency().getID();
        
        int countImported = 0;
        int countNotImported = 0;
        String msgError = null;
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
        
        // The log destination is read once, with -1 when it is unavailable. The logs below are
        // also tied to the process job ID, or to -1 when there is no job.
        int settingLogDestination = -1;
        try {
            settingLogDestination = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "LOGDESTINATION");
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting LOGDESTINATION");
            settingLogDestination = -1;
        }
        
        try {
            logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Ok", 3, plantprocess.getAbsLogProcessJob() == null ? -1 : plantprocess.getAbsLogProcessJob().getID(), settingLogDestination);
            logFailed = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Failed", 3, plantprocess.getAbsLogProcessJob() == null ? -1 : plantprocess.getAbsLogProcessJob().getID(), settingLogDestination);
            int chset = 0;
            
            try {
                chset = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "EXPORTCHARSET");
            }
            catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
                chset = 0;
            }
            String charsetName = ABSUtil.getCharsetForSystemSetting(chset);
            
            //get the import directory from settings
            String importDirAxaptaString = null;
            try {
                importDirAxaptaString = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "IMPDIRARTIKEL");
            }
            catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, res.getString("msgError_getting_system") + " " + "IMPDIRARTIKEL");
            }
            File importDir = new File(importDirAxaptaString == null ? "" : importDirAxaptaString);
            if (!importDir.isDirectory()){
                logFailed.addMessageLine(res.getString("msgErrorImpDir") + " IMPDIRARTIKEL");
                throw new ServerArchipelException(res.getString("msgErrorImpDir") + " IMPDIRARTIKEL");
            }
            
            // Made with mkdir; a failure stops the run before any file is touched.
            File doneDir = new File(importDirAxaptaString + File.separatorChar + "done");
            boolean ret = false;
            if ( !doneDir.isDirectory()) {
                ret = doneDir.mkdir();
                if (!ret) throw new ServerArchipelException("File " + doneDir.getName() + " cannot be created!");
            }
            
            File errorDir = new File(importDirAxaptaString + File.separatorChar + "error");            
            if ( !errorDir.isDirectory()) {
                ret = errorDir.mkdir();
                if (!ret) throw new ServerArchipelException("File " + errorDir.getName() + " cannot be created!");
            }

            // Each check is preceded by its message, so if a lookup throws, the outer catch writes
            // the matching message to the Failed log. The returned IDs are not used here;
            // createProductRecords looks them up again.
            msgError = res.getString("msgErrorWashingProcess");
            long id = HelperService.getIDByCode("WASHINGPROCESS", "CODE", "WASHINGPROCESS_ID", "-");
            msgError = res.getString("msgErrorSupplier");
            id = HelperService.getIDByCode("SUPPLIER", "SUPPLIERNUMBER", "SUPPLIER_ID", Long.valueOf(114L));
            msgError = res.getString("msgErrorFinishingMethod");
            id = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", "-");
            msgError = "";
            
            // Cleared just above, so this test passes whenever all three lookups returned.
            if (msgError != null && !msgError.equals("")){
                logFailed.addMessageLine(msgError);
                throw new Exception(msgError);
            }
            
            //process the files, oldest first
            File currentFile = getFirstFile(importDirAxaptaString);
            countNotImported = 0;
            // The loop moves on only because each processed file is renamed into done or error, so
            // the next getFirstFile call sees only the remaining files.
            while (currentFile != null){
                                 
                logOk.addMessageLine("Filename: " + currentFile.getName());
                // The file name goes to both logs, so messages in the Failed log can be tied to
                // their file.
                logFailed.addMessageLine("Filename: " + currentFile.getName());                    
                FileInputStream fis = null;
                try{                
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    //do not resolve external entities
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder docBuilder = dbf.newDocumentBuilder();
                    // Default message for parse failures; each later step replaces it with its own
                    // message.
                    msgError = res.getString("msgErrorInFile");
                    fis = new FileInputStream(currentFile);
                    InputSource in = new InputSource(fis);
                    in.setEncoding(charsetName);                
                    Document doc = docBuilder.parse(in);
                    Element el = doc.getDocumentElement();
                    NodeList list = el.getChildNodes();
                    
                    for (int i = 0; i < list.getLength(); i++) {
                        Node nodeArt = list.item(i);
                        NodeList x = nodeArt.getChildNodes();
                        // Whitespace text between records has no child nodes and is skipped; only
                        // element records reach the field scan.
                        if (x.getLength() != 0) {
                            String soortMutatie = "";
                            String artNr = "";
                            String artName = "";
                            String artGroup = "";
                            String softQuality = "";
                            String kostPrice = "";
                            String eenheid = "";
                            String gewight = "";
                            String color = "";
                            String maat = "";
                            String active = "";
                            String optimaFactor = "";
                            String abccode = "";
                            String productType = "";
                            String vermaking = "";
                            String tMethod = "";
                            String restSchema = "";
                        
                            for (int j = 0; j < x.getLength(); j++) {
                                Node nodeChArt = x.item(j);
                                // Each child is offered to every field. getValueNode fills a field
                                // from the first child carrying that name and leaves it alone
                                // afterwards, so the order of fields in the file does not matter.
                                if (nodeChArt.getAttributes() != null) {
                                    soortMutatie = getValueNode(nodeChArt, "Soort mutatie", soortMutatie);
                                    artNr = getValueNode(nodeChArt, "Artikelnummer", artNr);
                                    artName = getValueNode(nodeChArt, "Artikelnaam", artName);
                                    artGroup = getValueNode(nodeChArt, "Artikelgroep", artGroup);
                                    softQuality = getValueNode(nodeChArt, "Stofkwaliteit", softQuality);
                                    kostPrice = getValueNode(nodeChArt, "Kostprijs", kostPrice);
                                    eenheid = getValueNode(nodeChArt, "Eenheid", eenheid);
                                    gewight = getValueNode(nodeChArt, "Gewicht", gewight);
                                    color = getValueNode(nodeChArt, "Kleur", color);
                                    maat = getValueNode(nodeChArt, "Maat@", maat);
                                    active = getValueNode(nodeChArt, "Actief@", active);
                                    optimaFactor = getValueNode(nodeChArt, "Optima factor", optimaFactor);
                                    abccode = getValueNode(nodeChArt, "Waarde ABC-code", abccode);
                                    productType = getValueNode(nodeChArt, "Producttype", productType);
                                    vermaking = getValueNode(nodeChArt, "Vermaking@", vermaking);
                                    tMethod = getValueNode(nodeChArt, "Teruglevermethode", tMethod);
                                    restSchema = getValueNode(nodeChArt, "Restwaardeschema", restSchema);
                                }
                            }
                        
                            // "N" creates a product and "W" updates an existing one. Anything
                            // else, including an absent field that leaves the value empty, fails
                            // the file.
                            if (!soortMutatie.equals("N") && !soortMutatie.equals("W")){
                                msgError = res.getString("msgErrorSoortMutatie");
                                throw new Exception(msgError);
                            }
                            long productGroupID;
                            long colorID;
                            long softQualityID;
                            long sizeTypeID;
                            long regUnitID;
                            long residualValueID;
                    
                            // Each code is resolved after its message has been set, so an unknown
                            // code ends the file with that label, the code and the "does not
                            // exist" text in the Failed log.
                            msgError = res.getString("msgErrorArtGroup") + " " + artGroup + " " + res.getString("msgdoesnotexist");
                            productGroupID = HelperService.getIDByCode("PRODUCTGROUP", "CODE", "PRODUCTGROUP_ID", artGroup);
                    
                            msgError = res.getString("msgFabricCode") + " " + softQuality + " " + res.getString("msgdoesnotexist");
                            softQualityID = HelperService.getIDByCode("FABRIC", "CODE", "FABRIC_ID", softQuality);
                
                            msgError = res.getString("msgRegistrationUnit") + " " + eenheid + " " + res.getString("msgdoesnotexist");
                            regUnitID = HelperService.getIDByCode("REGISTRATIONUNIT", "CODE", "REGISTRATIONUNIT_ID", eenheid);
                    
                            msgError = res.getString("msgColorCode") + " " + color + " " + res.getString("msgdoesnotexist");
                            colorID = HelperService.getIDByCode("COLOR", "CODE", "COLOR_ID", color);                    
                
                            msgError = res.getString("msgSize") + " " + maat + " " + res.getString("msgdoesnotexist");
                            sizeTypeID = HelperService.getIDByCode("SIZETYPE", "CODE", "SIZETYPE_ID", maat);                                                    
                    
                            // Accepted ranges, inclusive: product type 1 to 5 and exchange method
                            // 1 to 3. A product type of "0" or "6" fails the file.
                            if (Integer.parseInt(productType) < 1 || Integer.parseInt(productType) > 5){
                                msgError = res.getString("msgProductType");
                                throw new Exception(msgError);
                            }
                        
                            if (Integer.parseInt(tMethod) < 1 || Integer.parseInt(tMethod) > 3){
                                msgError = res.getString("msgExchangeMethod");
                                throw new Exception(msgError);
                            }
                    
                            msgError = res.getString("msgResidualScheme") + " " + restSchema + " " + res.getString("msgdoesnotexist");
                            residualValueID = HelperService.getIDByCode("RESIDUALVALUESCHEME", "CODE", "RESIDUALVALUESCHEME_ID", restSchema);                                            
                            // Product names longer than 30 characters are refused; exactly 30 is
                            // accepted.
                            if (artName.length() > 30){                            
                                msgError = res.getString("msgProductDesc") + " " + artNr + " " + artName;
                                throw new Exception(msgError);
                            }
                        
                            // Cleared so that a false return from the helpers, which log their own
                            // message, does not add a second message in the catch.
                            msgError = "";
                    
                            if (soortMutatie.equals("N")){
                                if (!createProductRecords( artNr,  artName, 
                                                                artGroup,  softQuality, 
                                                                kostPrice,  eenheid, 
                                                                gewight,  color, 
                                                                maat,  active, 
                                                                optimaFactor,  abccode, 
                                                                productType,  vermaking, 
                                                                tMethod,  restSchema, 
                                                                productGroupID,  sizeTypeID, 
                                                                colorID,  softQualityID, 
                                                                regUnitID, residualValueID, 
                                                                currencyID, plantprocess.getPlant(), 
                                                                logFailed)){
                                       
                                    // The helper has already logged and rolled back; the empty
                                    // exception only routes the file to error. Records earlier in
                                    // the same file stay committed.
                                    throw new Exception("");
                                }
                            }
                            else{
                                if (!updateProductRecords( artNr,  artName, 
                                                                artGroup,  softQuality, 
                                                                kostPrice,  eenheid, 
                                                                gewight,  color, 
                                                                maat,  active, 
                                                                optimaFactor,  abccode, 
                                                                productType,  vermaking, 
                                                                tMethod,  restSchema, 
                                                                productGroupID,  sizeTypeID, 
                                                                colorID,  softQualityID, 
                                                                regUnitID, residualValueID, 
                                                                currencyID, plantprocess.getPlant(), 
                                                                logFailed)){
                                   
                                    throw new Exception("");
                                }
                            }
                        }
                    }       
                    //move the file to folder done inside the import folder    
                    File doneFile = new File(doneDir.getPath() + File.separatorChar + currentFile.getName());
                    // An existing file of that name in done is removed first. A failed delete or
                    // rename sends this file to error.
                    if (doneFile.exists()) {
                        boolean deleted = doneFile.delete();
                        if (!deleted) throw new ServerArchipelException("File " + doneFile.getName() + " cannot be deleted!");
                    }
            
                    boolean renamed = currentFile.renameTo(doneFile);
                    if (!renamed) throw new ServerArchipelException("File " + currentFile.getName() + " cannot be renamed!");

                    logOk.addMessageLine(res.getString("msgSuccesImport"));
                    logOk.addMessageLine("");
                    countImported ++;
                }
                catch(Exception ex){                    
                    // msgError still names the failing step. It is reset afterwards, so the next
                    // file starts clean and the final catch does not repeat it.
                    if (msgError != null && !msgError.equals(""))
                        logFailed.addMessageLine(msgError);
                    logFailed.addMessageLine("");                    
                    countNotImported ++;
                    msgError = "";
                    //move the file to folder error inside the import folder
                    File errorFile = new File(errorDir.getPath() + File.separatorChar + currentFile.getName());
                    // The results of delete and rename are not checked here.
                    if (errorFile.exists()) errorFile.delete();
                    currentFile.renameTo(errorFile);
                    logOk.addMessageLine(res.getString("msgErrorImport"));
                    logOk.addMessageLine("");
                }
                finally{
                        // Closed after the move attempts, for both success and failure.
                        if (fis != null){
                            try{
                                fis.close();
                            } 
                            catch (IOException e) {
                                ExceptionHandlerServer.handle(e);
                            }
                        }
                }
                // Picks the oldest of the files that are still in the import folder.
                currentFile = getFirstFile(importDirAxaptaString);
            }
            logOk.addMessageLine(countImported + " " + res.getString("msgImportedFiles"));
            logOk.addMessageLine(countNotImported + " " + res.getString("msgNotImportedFiles"));            
            // Any failed file turns the whole run into an error through the outer catch, after the
            // counts have been logged.
            if (countNotImported > 0)
                throw new Exception("");
        }
        catch(Exception ex) {
            // At this point msgError holds the message of a setup step, or is empty after the file
            // loop.
            if (msgError != null) 
                logFailed.addMessageLine(msgError);
            ExceptionHandlerServer.handle(ex);
        }
        finally{
            try {
                if (logFailed != null) logFailed.end(); 
                if (logOk != null) logOk.end();
            }
            catch(Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }
    
    /**
     * Parses the attribute text as a long, so "00123" gives 123. A non-number is rethrown with the
     * attribute name, such as "BESTELNR is not a number!".
     */
    private long getLongValue(Node node) throws Exception {
        try {
            return Long.parseLong(node.getNodeValue());
        }
        catch (NumberFormatException nfe) {
            throw new Exception(node.getNodeName() + " is not a number!");
        }        
    }
    
    /**
     * Expects day-month-year separated by "-". The third part becomes the year; the second goes
     * through ABSUtil.fromABSToJavaMonth before being set as the Calendar month; the first becomes
     * the day. An empty value gives null. Any other malformed value, such as one with fewer than
     * three parts, becomes "<attribute> is not a valid date!". Fields that are not set keep the
     * current time of day from Calendar.getInstance.
     */
    private Date getDateValue(Node node) throws Exception {
        if (node.getNodeValue().equals("")) return null;
        try {
            String[] dt = node.getNodeValue().split("-");
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, Integer.parseInt(dt[2]));
            cal.set(Calendar.MONTH, ABSUtil.fromABSToJavaMonth(Integer.parseInt(dt[1])));
            cal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(dt[0]));
            return new Date(cal.getTime().getTime());
        }
        catch (Exception nfe) {
            throw new Exception(node.getNodeName() + " is not a valid date!");
        }        
    }
    
    /**
     * Exports the passed work orders.
     * NOTE!!! In this method, a transaction is committed to update the work order's date exported to AXAPTA
     * @param pl
     * @param workOrders
     *
     */
    public void exportWorkOrdersToAxapta(CallbackObject pl, ArrayList workOrders) throws ServerArchipelException {
        // Same as the three-argument form, with no dialog code.
        exportWorkOrdersToAxapta(pl, workOrders , null);
    }    

    /**
     * Exports each work order to its own file in the EXPDIRWOAXAPTA folder. For each file written
     * it updates stock reservations when needed, marks the order as exported and commits. A
     * ServerArchipelException for one order rolls back that order, deletes its file and moves on,
     * so one bad order does not stop the rest. Progress and messages go through proxyPL. A null or
     * empty list returns without starting the progress listener.
     */
    public void exportWorkOrdersToAxapta(CallbackObject pl, ArrayList workOrders, String dialogCode) throws ServerArchipelException {
        if (workOrders == null || workOrders.size() < 1) return;
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
        ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(pl,dialogCode, "ExportWorkOrdersToAxapta", session, true);
        File exportedWOFile = null;
        
        try {
            String exportDirAxapta = null;
            try {
                // The export folder comes from the plant of the session's current business unit,
                // so the session must carry a business unit.
                exportDirAxapta = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPDIRWOAXAPTA");
            }
            catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, res.getString("msgError_getting_system") + " " + "EXPDIRWOAXAPTA");
            }

            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(workOrders.size());
            
            Iterator it = workOrders.iterator();
            while(it.hasNext()) {
                WorkOrder workOrder = (WorkOrder)it.next();
                exportedWOFile = null;
                try {
                    exportedWOFile = exportWorkOrderToAxapta(workOrder.getID(), res, exportDirAxapta);

                    // Orders with deliverFrom 2 get their per-grade stock reservations updated
                    // before the order is marked as exported; the commit that follows covers both.
                    if (workOrder.getDeliverFrom() == 2L) {
                        pdWorkOrder.updateStockReservationsPerGradeForCancel(workOrder.getID());
                    }
                    
                    pdWorkOrder.updateWorkOrderAfterExportToAxapta(workOrder);
                    Transaction.commit();
                    proxyPL.setMessage("Work order " + workOrder.getWorkOrderNumber() + " exported successfully.");
                }
                catch(ServerArchipelException ex) {
                    Transaction.rollback();
                    // The file is removed so that no export file remains for an order whose
                    // database changes were rolled back.
                    if (exportedWOFile != null) exportedWOFile.delete();
                    proxyPL.setMessage("Fail to export work order " + workOrder.getWorkOrderNumber());
                }
                // The bar also advances for orders that failed with ServerArchipelException, so it
                // keeps pace with the orders handled.
                proxyPL.incrementBar();
            }
        }
        catch(Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally{
            // Ends the progress even when the loop was left through an exception.
            proxyPL.endProcess(session);
        }
    }
    
    /**
     * & is escaped first so that the &lt; and &gt; produced next are not escaped a second time.
     * Double quotes become spaces because every value is written inside a double-quoted attribute.
     */
    private String getTextToExport(String originalText){
        if (originalText == null) return "";
        // Example: 'A & "B" <C>' becomes 'A &amp;  B  &lt;C&gt;'.
        originalText = originalText.replaceAll("&", "&amp;");
        originalText = originalText.replaceAll("<", "&lt;");
        originalText = originalText.replaceAll(">", "&gt;");
        originalText = originalText.replaceAll("\"", " ");
        return originalText;
    }
    
    /**
     * Writes one work order as XML to WO_<plant code>_<order number>.xml in the export folder,
     * overwriting any earlier file, and returns that File. The nine-entry info list from
     * pdWorkOrder gives the header fields by position: number, plant, reason, customer number and
     * name, route, service team, plant department, and then the lines. Each line entry gives
     * product, size, modification code and quantity. On failure the partial file is closed and
     * deleted before the exception goes to ExceptionHandlerServer.handle.
     */
    private File exportWorkOrderToAxapta(long workOrderID, ABSResourceBundle res, String exportDirAxapta) throws ServerArchipelException {
       String fileName = null;
       FileOutputStream fos = null;
       OutputStreamWriter osw = null;
       File exportedWOFile = null;
       try {
            ArrayList woInfo = pdWorkOrder.getWorkOrderInfoToExportToAxapta(workOrderID); 
            // Any size other than nine is treated as a failure before a file is opened.
            if (woInfo == null || woInfo.size() != 9) throw new Exception("Fail to get work order info to export.");
            
            String workOrderNumber = (String)woInfo.get(0);
            String plantCode = (String)woInfo.get(1);
            String reasonCode = (String)woInfo.get(2);
            String customerNumber = (String)woInfo.get(3);
            String customerName = (String)woInfo.get(4);
            String routeNumber = (String)woInfo.get(5);
            String serviceTeamCode = (String)woInfo.get(6);
            String plantDepartmentCode = (String)woInfo.get(7);
            ArrayList woLines = (ArrayList)woInfo.get(8); 
                         
            int chset = 0;
            try {
                chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
            }
            catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
                chset = 0;
            }
            String charsetName = ABSUtil.getCharsetForSystemSetting(chset);

            // Example: plant "P1" and order "1234" give "WO_P1_1234.xml", the name pattern
            // importWorkOrdersFromAxapta selects for plant P1.
            fileName = "WO_" + plantCode + "_" + workOrderNumber + ".xml";

            exportedWOFile = new File(exportDirAxapta + File.separatorChar + fileName);

            // append false truncates any existing file of the same name.
            fos = new FileOutputStream(exportedWOFile.getAbsolutePath(), false);
            osw = new OutputStreamWriter(fos, charsetName);

            // The declared encoding is the same charset name the writer uses, so a reader decodes
            // the bytes as they were written.
            osw.write("<?xml version=\"1.0\" encoding =\"" + charsetName + "\"?>" + NEWLINE);
            // Only values passed through getTextToExport are escaped; the order number, customer
            // number, route, service team and quantities are written as they come.
            osw.write("<BLCBestelling BerichtNummer=\"" + workOrderNumber + "\" BEDRNR=\"" + getTextToExport(plantCode) + "\">" + NEWLINE);
            osw.write(TAB + "<BLCOrderHeader BEDRNR=\"" + getTextToExport(plantCode) + "\" BESTELNR=\"" + workOrderNumber + "\" ORDERTYPE=\"" + getTextToExport(reasonCode) + 
                                          "\" KLANTNR=\"" + customerNumber + "\" KLANTNAAM=\"" + getTextToExport(customerName) + 
                                          "\" ROUTE=\"" + routeNumber + "\" LIJNNR=\"" + getTextToExport(plantDepartmentCode) + "\" SERVMED=\"" + serviceTeamCode + "\">" + NEWLINE);
            
            Iterator it = woLines.iterator();
            while(it.hasNext()){
                ArrayList woLineInfo = (ArrayList)it.next();
                String productCode = (String)woLineInfo.get(0);
                String sizeCode = (String)woLineInfo.get(1);
                String modificationCode = (String)woLineInfo.get(2);
                String qty = (String)woLineInfo.get(3);
                // Quantities are compared as numbers: "0" and "-1" are skipped, while "2.5" is
                // written with its original text.
                double qtyD = Double.valueOf(qty);
                if (qtyD > 0) {
                    osw.write(TAB + TAB + "<BLCOrderDetail BESTELNR=\"" + workOrderNumber + "\" ARTNR=\"" + getTextToExport(productCode) + "\" MAAT=\"" + getTextToExport(sizeCode) + "\" LMAAT=\"" + getTextToExport(modificationCode) + "\" AANTAL=\"" + qty + "\" >" + NEWLINE);
                    osw.write(TAB + TAB + "</BLCOrderDetail>" + NEWLINE);
                }
            }          

            osw.write(TAB + "</BLCOrderHeader>" + NEWLINE);
            osw.write("</BLCBestelling>" + NEWLINE);
       }
       catch(Exception ex){
           // the partial file of the failed order is removed
           if (exportedWOFile != null) {
               // The streams are closed before delete, since an open stream can keep the file from
               // being removed. Close errors are ignored because the file is being discarded.
               try {
                   if (osw != null) osw.close();
                   if (fos != null) fos.close();
               }
               catch(Exception exClose){
               }
               exportedWOFile.delete();
           }
           ExceptionHandlerServer.handle(ex);
       } 
       finally{      
           try {
                // Runs after the catch as well; closing an already closed writer has no effect.
                if (osw != null) osw.close();
                if (fos != null) fos.close();
           }
           catch(Exception ex){
               ExceptionHandlerServer.handle(ex);
           }             
       }
       return exportedWOFile;
    }    

    public void exportInvoicesToAxapta(PlantProcess plantprocess) throws ServerArchipelException {
        // The invoice export is done entirely by pdARTransaction with the given plant process.
        pdARTransaction.exportInvoicesToAxapta(plantprocess);
    }
}
