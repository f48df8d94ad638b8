package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDGarmentDispenserMessage;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSizeType;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.SelectionCriteria;
import java.io.IOException;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.Transaction;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.bl.customer.DistributionPoint;
import java.io.FileNotFoundException;
import java.util.List;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.Main;
import obvatia.bl.scan.ScanMgr;
import obvatia.bl.scan.ScanProcedures;
import obvatia.util.SessionCache;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import obvatia.bl.product.FinishingMethod;
import java.text.MessageFormat;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanException;
import obvatia.exceptions.UniqueConstrainedException;
import java.util.HashMap;

/**
 * This is prototype scope, so every use gets a fresh instance. Fields such as recordsUnimat, the
 * counters and the error flag carry state for one export only.
 */
@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {

    private static final String SPACE = " ";
    private static final String TAB = "\t";
    public static final String CRLF = "\r\n";
	public final static String FILE_IMP_UNIMAT = "IMP_UNI.txt";
	public final static String IMPORT_DIR = "UPLOAD";
	public final static String EXPORT_DIR = "DOWNLOAD";
	public final static String PROCESSED_DIR = "Processed";
	private String charsetName;
    
    private ScanService scanService;
    
    private GarmentService garmentService;
    
    private HelperService helperService;
    
	/**
	 * Read once at construction, so every delivery scan this instance writes uses this session's
	 * business unit and workstation, even if the current session changes later.
	 */
	private Session session = AppServer.getCurrentSession();

	/** The p d customer. */
	private IPDCustomer pdCustomer;
    
	/** The p d wearer employment. */
	private IPDWearerEmployment pdWearerEmployment;
    
    private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;

    private IPDGarmentDispenser pdGarmentDispenser;

    private IPDGDTransaction pdGDTransaction;
    
    private  IPDQualityGrade pdQualityGrade;
    
    private IPDUniqueItem pdUniqueItem;
    
    private IPDUniqueItemFlag pdUniqueItemFlag;
    
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    
    private IPDWearer pdWearer;
    
    private IPDScan pdScan;
    
    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    
    private IPDProductListPerCustomer pdProductListPerCustomer;
    
    private IPDProductSize pdProductSize;
    
    private IPDWearerFunction pdWearerFunction;
    
    private IPDStandardInventory pdStandardInventory;
    
    private IPDWearerInventory pdWearerInventory;
    
    private	IPDRaggedItem pdRaggedItem;
    
    private IPDWorkOrder pdWorkOrder;
    
    private IPDSizeDefinition pdSizeDefinition;
    
    private	IPDNonUniqueItem pdNonUniqueItem; 
    
    private	IPDUniqueIdConfiguration pdUniqueIdConfiguration;
    
    private	IPDDeliveryVariations pdDeliveryVariations;
    
    private	IPDBusinessUnit pdBusinessUnit ;
    
    private	IPDStatus pdStatus;
    
    private	IPDLocker pdLocker;
    
    private	IPDProduct pdProduct;
    
    private	IPDDistributionPoint pdDistributionPoint;
    
    private IPDDepartment pdDepartment;
    
    private IPDLanguage pdLanguage;
    
    private IPDPlant pdPlant;
    
    private IPDCurrency pdCurrency;
    
    private IPDGarmentDispenserMessage pdGarmentDispenserMessage;
    
    private IPDInternetOrder pdInternetOrder;
    
    private IPDImage pdImage;
    
    private IPDSizeType pdSizeType;
    
    private IPDDeliveryScan pdDeliveryScan;
    
    ABSResourceBundle res;
    
	/**
	 * These are the target stays and transaction types for clean, issue and soiled lines. A line
	 * replaces the transactionType argument with the one matching its code.
	 */
	private Stay stayClean;
    
    private Stay stayIssue;
    
    private Stay staySoil;
    
    private Stay stayOutOfGD;
    
    private TransactionType transactionTypeClean;
    
    private TransactionType transactionTypeIssue;
    
    private TransactionType transactionTypeSoil;
    
    private TransactionType transactionTypeOutOfGD;
        
    private ArrayList plantCodesWithKUAModule;
    
    private ArrayList scanStatuses = null;
    
	/** The process plant. */
	private Plant processPlant = null;
    
    private final static int TABLE_TYPE_PRODUCT = 1;
    
    private final static int TABLE_TYPE_SIZE = 2;
    
    private int interfaceType;
  
	/**
	 * SimpleDateFormat is not thread-safe. Each instance here is prototype-scoped, so these
	 * formatters are not shared between beans.
	 */
	protected SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
	
    private ArrayList prodCodeIssue = null;
    
    private ArrayList recordsUnimat = null;
    
    private long nG1;
    
    private long nG2;
    
    private ArrayList exportCustG1 = null;
    
    private ArrayList exportCustG2 = null;
    
	/**
	 * This holds the customers touched by this import; their dispenser totals are updated after
	 * all lines are read.
	 */
	private ArrayList custImported = null;
    
    String dirPath = null;
    
    /**
     * This is reset to false at the start of every importGDInformation call, so it only describes
     * the current file.
     */
    private boolean hasProcessedErrors = false;
    
    public GarmentDispenserInterface() throws ServerArchipelException {
 
    	// The session is captured when the field is initialized. The resource bundle language
    	// therefore comes from the user whose request created this instance.
    	String languageCode = session.getCurrentLanguage().getCode();
		
		Locale defaultLocale = Locale.getDefault();
		String country = defaultLocale.getCountry();

		// The bundle locale pairs the session language, in lower case, with the JVM's default
		// country.
		languageCode = languageCode.toLowerCase();
    	res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode,country));
    
        try {
    	    // If the licence lookup fails, the error is only logged and plantCodesWithKUAModule
    	    // stays null.
    	    plantCodesWithKUAModule = ServerMgr.getInstance().getPlantCodesFromLicenceHavingModule("KUA");  
    	} catch (Exception e) {
    		ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgCannotFindPlantsForKUA"));
    	} 
    	
    	// Log files for this process are written to the UpdateGarmentDispenser subfolder of the
    	// log folder.
    	dirPath = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "UpdateGarmentDispenser";
    };

    public void setInterfaceType(int interfaceType) {
		this.interfaceType = interfaceType;
	}
    /**
     * export the base data for KR of one customer into I_UPLOAD.TXT
     * @param progress
     * @param customerID
     * @param minGDCode
     * @param maxGDCode
     * @param fromIssueDate
     * @param toIssueDate
     * @param exportWearers
     * @param exportGarments
     * @param exportFixedInfo
     * @param includeAssignedGarments
     * @param gdInterface
     * @throws ServerArchipelException
     */
    public void exportKRData(CallbackObject progress, 
    							long customerID, 
    							String minGDCode, String maxGDCode,
    							Date fromIssueDate,Date toIssueDate,
    							boolean exportWearers, 
    							boolean exportGarments, 
    							boolean exportFixedInfo,
    							boolean includeAssignedGarments,
    							int gdInterface) throws ServerArchipelException {
    	
    	String path = "";
    	long absLogProcessJobID = -1;
    	int systemSettingLogDestination = 1;
    	BufferedWriter file= null;
    	ScheduledProcessLogFile log = null;
    	Calendar cal;
    	
       	ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
    	
        try {
        	
    		Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
    		
    		
    		// Create a log
    		log = new ScheduledProcessLogFile ("InitialUpload_ExportFixedInfo"+"_Customer"+customer.getNumber(), 
             		  							ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), 
             		  							absLogProcessJobID, 
             		  							systemSettingLogDestination,
             		  							dirPath);
    		
    		
    		proxyPL.startProcess();
    		
    		try {
    			// The transfer folder is a plant-level setting. If it is missing, the export ends
    			// here without creating a file. The finally block still runs, so endProcess is
    			// called a second time and the log is closed.
    			path = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PATHFORTRANSFERGDINFO"); 
    		} catch (Exception e) {
    			
    			proxyPL.setMessage(res.getString(" proxyPL_Message6")+" "+"PATHFORTRANSFERGDINFO"+" "+res.getString("msgnot_defined_"));
    			
    			log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message6")+" "+"PATHFORTRANSFERGDINFO"+" "+res.getString("msgnot_defined_"));
    			
    			proxyPL.endProcess(session);
    			
    			ExceptionHandlerServer.handle(e);
    			
    			return;
    		}
    		
    		// The layout is <setting path>/<customer number>/DOWNLOAD.
    		path += File.separatorChar+customer.getNumber()+File.separatorChar+EXPORT_DIR;
    		
    			// create the export folder if it does not exist yet
    			File dir = new File(path);
    			boolean folderCreated = false;
    			    		
    			// The folder is created only when it is not already a directory. If mkdirs fails,
    			// the outer handler reports the error and no file is written.
    			if (!dir.isDirectory()) {   
    				
    				folderCreated = dir.mkdirs();
    				   				
    				if (!folderCreated)  
    					throw new Exception ("Failed to create file!");
    											    				
    			}
    			
    		// create the file
    		path = dir.getPath();
    		String fileName = path+File.separatorChar+"I_UPLOAD.TXT";
			
			//prepare for writing
    		Charset asciiCharset = getAsciiCharset();
    		try {
    			// The file is written in the ASCII charset returned by getAsciiCharset. An
    			// existing I_UPLOAD.TXT is replaced by each run.
    			file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
    		} catch (Exception ex) {
    			proxyPL.setMessage(res.getString("proxyPL_Message301")+" "+fileName+" "+ex.getMessage());
    			log.addMessageLinePlusNewLine(res.getString("proxyPL_Message301")+" "+fileName+" "+ex.getMessage());
    			proxyPL.endProcess(session);
    			ExceptionHandlerServer.handle(ex);
    			return;
    		} 
			
			// File header
        	CustomerGarmentDispenser cgd = null;
			// Only non-3/4 interface types write this fixed-width header and load the customer's
			// dispenser info. For types 3 and 4 cgd stays null, and that null is passed on to the
			// export methods.
			if (interfaceType != 3 && interfaceType != 4){
	 			file.write("000");
	 			file.write("  ");
	 			String hlpStr = "I_UPLOAD.TXT";
	 			// The file name is right-padded to 40 characters so that the timestamp after it
	 			// starts at a fixed column.
	 			hlpStr = ABSUtil.rightPad(hlpStr, 40, ' ');
	 			file.write(hlpStr);
	 			file.write("  ");
	 			cal = Calendar.getInstance();
	 			// The timestamp is built by passing each calendar field through fill2chars. The
	 			// year goes through it as four digits, and the month is shifted by one because
	 			// Calendar months start at 0.
	 			file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) +
	 						ABSUtil.fill2chars(String.valueOf(1+cal.get(Calendar.MONTH))) +
	 						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) +
	 						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) +
	 						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE))) +
	 						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.SECOND))));
	 			file.write(CRLF);
	 			
				// The dispenser settings are loaded once here and shared by the fixed-info, wearer
				// and garment exports that follow.
				cgd = new CustomerGarmentDispenser(customer.getID());
				pdCustomerGarmentDispenser.loadInfo(cgd);
				
			}
	 			
	 		if  (exportFixedInfo)  {	
	 			
				exportFixedInfo(proxyPL, log, file, customerID,minGDCode,maxGDCode,fromIssueDate,toIssueDate,exportGarments, cgd);

			}
			
			if  (exportWearers)  {
				exportWearersKR(proxyPL, log, file, customerID,minGDCode,maxGDCode, cgd,gdInterface);
			}
			
			// Interface types 3 and 4 write no header line and no dispenser info. Their garment
			// and wearer-function records collect in recordsUnimat, and the trailer below writes
			// them out. All other types stream records straight to the file and close it with the
			// "999" line.
			if ( (interfaceType == 3 ||
					interfaceType == 4) && exportGarments ) {
				// garments without dispenser info, followed by the products per wearer function
				exportGarmentsKR(proxyPL, log, file, customerID,minGDCode,maxGDCode,fromIssueDate,toIssueDate,includeAssignedGarments,null);
			}
			if ((interfaceType == 3 || interfaceType == 4) &&  exportGarments){
				exportProductPerWearerFunctionUnimat(proxyPL, log, file, customerID);
			}
			
			// For these types garments are written after the fixed info and the wearers, so the
			// file's sections appear in that order.
			if (interfaceType != 3 && interfaceType != 4 && exportGarments) {
				//If it should export garments export them
				exportGarmentsKR(proxyPL, log, file, customerID,minGDCode,maxGDCode,fromIssueDate,toIssueDate,includeAssignedGarments,cgd);
			} 

			if (interfaceType != 3 && interfaceType != 4) {
				file.write("999"+CRLF);
			}else{
				// The record count comes from recordsUnimat as it stands after the export calls.
				// If nothing was collected, or the list was never created, the count is written as
				// 0 and no records follow.
				int nrExportedTrans = 0;
				if (recordsUnimat != null && recordsUnimat.size() > 0) {
					nrExportedTrans = recordsUnimat.size();
				}
				//TYPE
				file.write("\""+"0"+"\",");
				//DATE
				file.write("\"" + fmt.format(Calendar.getInstance().getTime()) + "\",");
				// TIME
				file.write("\"" + timeFormat.format(Calendar.getInstance().getTime()) + "\",");
				//RECORD_COUNT
				file.write("\"" + nrExportedTrans + "\"");
				
				file.write(CRLF);
				
				// all records except the "C" ones first, then the "C" records
				if (nrExportedTrans > 0) {
					Iterator it = recordsUnimat.iterator();
					
					while(it.hasNext()) {
						String line = (String)it.next();
						if (line.startsWith("\"C\"")) {
							
						} else {
							file.write(line);
							file.write(CRLF);
						}
					}
					
					it = recordsUnimat.iterator();
					
					while(it.hasNext()) {
						String line = (String)it.next();
						if (line.startsWith("\"C\"")) {
							file.write(line);
							file.write(CRLF);
						}
					}
				}
			}
			
			proxyPL.setMessage(res.getString("msgExport_Fixed_Info")+" "+
						customer.getNumber()+" "+
						res.getString("msgsuccesfully_created_in")+
						" "+fileName);
			log.addMessageLinePlusNewLine(res.getString("msgExport_Fixed_Info")+" "+
						customer.getNumber()+" "+
						res.getString("msgsuccesfully_created_in")+
						" "+fileName);
			
			
        } catch (ProcessCancelledException e) {       		
	    } catch (Exception e) {
	    	
	    	ExceptionHandlerServer.handle(e);
	    	proxyPL.setMessage(res.getString(" proxyPL_Message87")+" "+e.getMessage());
			proxyPL.endProcess(session);
			try {
				// Errors from the log itself are swallowed so that they do not hide the original
				// exception.
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch (ServerArchipelException ea) {
				
			}
			return;
	    } finally {
	    	
	    	// Flush and close run on every path, including cancellation and failure, so a partial
	    	// file may be left behind.
	    	if (file != null) {
	    	    try {
	    			file.flush();
	    			file.close();
	    		} catch (Exception e) {
	    			ExceptionHandlerServer.handleWithLogOnly(e, "");
	    		}
	    	}	  
	    	
	    	// endProcess is called here even when an error handler above has already called it.
	    	proxyPL.endProcess(session);
	    	  	
	    	if (log != null) {
            	try {
    	        	log.end();
    	        } catch (ServerArchipelException e) {
    	
    	        }
	        }
	    } 		
	}


	/**
	 * Writes one CSV named INIT_<yyyyMMddHHmm>_<customer number>.csv under
	 * <PATHFORTRANSFERGDINFO>/<customer number>/DOWNLOAD. It holds up to four sections: fixed info
	 * (records 10, 12, 20), wearers (30), non-pool garments (50) and pool garments (50). minGDCode
	 * and maxGDCode limit the wearer and garment queries, and the issue dates limit only the
	 * garment queries. Errors are reported through the progress listener and the log rather than
	 * thrown.
	 */
	public void exportInitialABSStandardOrWKNCData(CallbackObject progress, long customerID, String minGDCode,
			String maxGDCode, Date fromIssueDate, Date toIssueDate, boolean exportWearers, boolean exportGarments,
			boolean exportFixedInfo, boolean includeAssignedGarments)
			throws ServerArchipelException {

		String path = "";

		// First of all, we must create a Log file
		long absLogProcessJobID = -1;
		int systemSettingLogDestination = 1;
		ScheduledProcessLogFile log = null;

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		BufferedWriter file = null;
		boolean exportSecondary = false;
		// The same charset is used to write the file and to read it back for the emptiness check.
		Charset asciiCharset = getAsciiCharset();
		try {
			Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
			// Initialize the log file
			log = new ScheduledProcessLogFile("InitialUpload_ExportFixedInfo_Customer" + customer.getNumber(),
					ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), absLogProcessJobID,
					systemSettingLogDestination, dirPath);

			proxyPL.startProcess();
			CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
			pdCustomerGarmentDispenser.loadInfo(cgd);

			try {
				// When the transfer path setting cannot be read, the run stops before any file is
				// created. The finally block still ends the progress and closes the log.
				path = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(),
						"PATHFORTRANSFERGDINFO");
			} catch (Exception e) {
				// Log System Setting not found.
				proxyPL.setMessage(new StringBuilder().append(res.getString(" proxyPL_Message6")).append(" ")
						.append("PATHFORTRANSFERGDINFO").append(" ").append(res.getString("msgnot_defined_"))
						.toString());
				log.addMessageLinePlusNewLine(new StringBuilder().append(res.getString(" proxyPL_Message6"))
						.append(" ").append("PATHFORTRANSFERGDINFO").append(" ")
						.append(res.getString("msgnot_defined_")).toString());
				proxyPL.endProcess(session);
				ExceptionHandlerServer.handle(e);
				return;
			}
			try {
				// A failure to read this setting stops the run with no message of its own beyond
				// the exception handler.
				exportSecondary = AppServer.getInstance().getBooleanSettingValue(
						session.getCurrentBusinessUnit().getPlant(), "EXPORTSECONDARYIDCODE");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
				return;
			}

			// Create the path for file
			path = path + File.separatorChar + customer.getNumber() + File.separatorChar + "DOWNLOAD";
			// let's check if the path exists; in case not, we create it!
			File dir = new File(path);
			boolean folderCreated = false;

			// Let's create the folder 
			if (!dir.isDirectory()) {
				// mkdirs creates every missing level of customer/DOWNLOAD. If it fails, the
				// exception reaches the outer catch and is reported as a general export error.
				folderCreated = dir.mkdirs(); // make folders for the path
												// (create several folders).
												// mkdir() creates just one
												// directory
				if (!folderCreated) {
					throw new Exception("Failed to create file!");
				}
			}
			path = dir.getPath();

			Calendar cal = Calendar.getInstance();
			// Builds yyyyMMddHHmm. Calendar months start at 0, hence the +1, so March becomes 3.
			// Two runs for one customer in the same minute produce the same file name.
			String nameDate = ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR)))
					+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MONTH) + 1))
					+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DATE)))
					+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
					+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));

			String fileName = path + File.separatorChar + "INIT_" + nameDate + "_" + customer.getNumber() + ".csv";
			try {
				// If the file cannot be opened, the run ends with a message naming the file and
				// nothing is written.
				file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
			} catch (Exception ex) {
				proxyPL.setMessage(res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
				log.addMessageLinePlusNewLine(
						res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
				proxyPL.endProcess(session);
				ExceptionHandlerServer.handle(ex);
				return;
			}

			// Four objectives!
			proxyPL.setNoOfUnitsBar(4);

			// 1. export fixed info
			if (exportFixedInfo) {
				// i.e. Product Info
				proxyPL.setMessage(res.getString("proxyPL_Message700"));
				log.addMessageLinePlusNewLine(res.getString("proxyPL_Message700"));
				ArrayList plpclist = pdProductListPerCustomer
						.getPLPCForGDABSStandardInitialUpload(customer.getID());

				if (plpclist.size() > 0) {
					Iterator it = plpclist.iterator();
					while (it.hasNext()) {
						// Let's load from database the ProductListPerCustomer object
						long plpcID = (Long) it.next();
						ProductListPerCustomer plpc = new ProductListPerCustomer(plpcID);
						pdProductListPerCustomer.load(plpc);

						// Let's load the size type
						String sizeType = null;
						sizeType = pdSizeType.getSizeTypeCodeForProduct(plpc.getProduct().getID());

						// Product record: type 10, then customer number, product code, description
						// in the session language and size type, followed by the image code when
						// the product has an image.
						file.write("10;0;" + customer.getNumber() + ";" + plpc.getProduct().getCode() + ";"
								+ plpc.getProduct().getDescription(session.getCurrentLanguage()) + ";" + sizeType
								+ ";");
						if (plpc.getProduct().getImage() != null) {
							file.write("" + plpc.getProduct().getImage().getCode());
						}
						file.write("\r\n");

						// Let's create now the product sizes
						ArrayList productSizes = null;
						// A size definition with code "*" means every size of the product is
						// exported, one 12 record each.
						if (plpc.getSizeDefinition().getCode().equals("*")) {
							// Case in which all the sizes are exported
							productSizes = pdProductSize.getAllProductSizes(plpc.getProduct().getID());

							if (productSizes != null && productSizes.size() > 0) {
								Iterator iterator = productSizes.iterator();

								while (iterator.hasNext()) {
									ProductSize ps = (ProductSize) iterator.next();
									int sequenceNumber = pdProductSize.getSequenceNumberForProductSizeWC(
											plpc.getProduct().getCode(), ps.getCode());
									file.write("12;0;" + ps.getProduct().getCode() + ";" + ps.getCode() + ";"
											+ String.valueOf(sequenceNumber) + ";");
									// Interface type 6 is the WNC interface, which needs the
									// customer number appended to each size record.
									if (cgd.getInterfaceI() == 6) {
										file.write(String.valueOf(customer.getNumber()));
									} // WNC interface: add the customer number
									file.write("\r\n");
								}

							}
						} else {
							productSizes = pdProductSize.getProductSizeForSizeDefinition(plpc.getProduct().getID(),
									plpc.getSizeDefinition().getID());
							if (productSizes != null && productSizes.size() > 0) {
								int sequenceNumber = pdProductSize.getSequenceNumberForProductSizeWC(
										plpc.getProduct().getCode(), plpc.getSizeDefinition().getCode());
								// For a specific size definition, the first two entries of the
								// returned list fill the product code and size code fields.
								file.write("12;0;" + productSizes.get(0) + ";" + productSizes.get(1) + ";"
										+ String.valueOf(sequenceNumber) + ";");
								if (cgd.getInterfaceI() == 6) {
									file.write(String.valueOf(customer.getNumber()));
								} // WNC interface: add the customer number
								file.write("\r\n");
							}
						}

					} // end of while (it.hasNext())
				} else {
					// INFO: No product lists for customer to export.
					proxyPL.setMessage("\t" + res.getString("proxyPL_Message701"));
					log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message701"));
				}

				// WNC interface only: export wearer functions
				if (cgd.getInterfaceI() == 6) {
					ArrayList<WearerFunction> wFunctions = pdWearerFunction
							.getWearerFunctionsForWNCInitialExport(customerID);
					if (wFunctions != null && wFunctions.size() > 0) {
						Iterator iter = wFunctions.iterator();
						while (iter.hasNext()) {
							WearerFunction wf = (WearerFunction) iter.next();
							// The line ends with a trailing separator before CRLF, like the other
							// record types.
							file.write("20;0;" + customer.getNumber() + ";" + wf.getCode() + ";"
									+ wf.getDescription() + ";" + wf.getExportGDCode() + ";"
									+ wf.getDefaultDispenseCredit() + ";" + "\r\n");
						}
					} else {
						// INFO: No wearer functions for customer to export.
						proxyPL.setMessage("\t" + res.getString("proxyPL_Message701"));
						log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message701"));
					}
				}

				proxyPL.incrementBar();
			} else {
				proxyPL.incrementBar();
			}
			// 2. Export wearer info
			if (exportWearers) {
				proxyPL.setMessage(res.getString(" proxyPL_Message97"));
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message97"));
				ArrayList welist = pdWearerEmployment.getWEForABSStandardInitialUpload(customer.getID(), minGDCode,
						maxGDCode);

				if (welist.size() > 0) {
					Iterator it = welist.iterator();
					while (it.hasNext()) {
						long weID = (Long) it.next();
						WearerEmployment we = new WearerEmployment(weID);
						pdWearerEmployment.load(we);

						Wearer w = new Wearer(we.getWearer().getID());
						pdWearer.load(w);

						// Wearer record fields in order: customer, wearer number, full name,
						// dispenser code, sex, PIN, card, first name, department, cost centre,
						// start, end, credit and function.
						file.write("30;0;" + customer.getNumber() + ";" + w.getWearerNumber() + ";"
								+ w.getFullName() + ";" + we.getGarmentDispenser().getCode() + ";");

						// Sex
						if (we.getWearer().getSex() == 'M') {
							file.write("0;");
						} else {
							file.write("1;");
						}

						// Pin code
						file.write("0;");

						// Card Number
						if (we.getCardNumber() != null) {
							file.write(we.getCardNumber());
						}
						file.write(";");

						// First Name
						if (w.getFirstName() != null) {
							file.write("" + w.getFirstName());
						}
						file.write(";");

						// Wearer Department Code
						if (we.getDistributionPoint().getDepartment() != null) {
							file.write("" + we.getDistributionPoint().getDepartment().getNumber());
						}
						file.write(";");

						// Wearer Functional Area Code
						Department d = new Department(we.getDistributionPoint().getDepartment().getID());
						pdDepartment.load(d);
						if (d.getCostCenter().getCode() != null) {
							file.write("" + d.getCostCenter().getCode());
						}
						file.write(";");

						// Start Date
						if (w.getDateActive() != null
								&& (ABSUtil.compareSQLDates(w.getDateActive(), ABSUtil.getABSMaxDate()) < 0)) {
							file.write(w.getDateActive().toString());
						}
						file.write(";");

						// End date
						if (w.getDateInactive() != null
								&& (ABSUtil.compareSQLDates(w.getDateInactive(), ABSUtil.getABSMaxDate()) < 0)) {
							file.write(w.getDateInactive().toString());
						}
						file.write(";");

						// Wearer credit
						if (we.getDispenseCredit() > 0) {
							file.write("" + we.getDispenseCredit());
						}
						file.write(";");

						// Wearer Function Code
						if (we.getWearerFunction() != null) {
							file.write("" + we.getWearerFunction().getCode());
						}
						file.write(";");

						file.write("\r\n");
					}
				} else {
					// INFO: No wearers for customer to export.
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message98"));
					log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message98"));
				}
				proxyPL.incrementBar();
			} else {
				proxyPL.incrementBar();
			}
			// 3. Export not pool garments
			boolean isCustomerRelated = pdCustomerGarmentDispenser.isRelatedPoolCustomerGarmentDispenser(customerID);
			// Sections 3 and 4 exclude each other: a customer linked to a pool dispenser exports
			// only pool garments, any other customer only non-pool garments.
			if (exportGarments && !isCustomerRelated) {
				proxyPL.setMessage(res.getString(" proxyPL_Message88"));
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message88"));
				ArrayList garments = pdWearerEmployment.getGarmentsInCirculationForABSStandardInitExport(customerID,
						minGDCode, maxGDCode, fromIssueDate, toIssueDate, includeAssignedGarments);
				if (garments != null && !(garments.size() == 0)) {
					Iterator it = garments.iterator();
					while (it.hasNext()) {
						UniqueItemNonPool uinp = (UniqueItemNonPool) it.next();
						WearerEmployment we = uinp.getWearerEmployment();
						boolean bUseSecondayID = false;
						if (we.getGarmentDispenser() != null) {
							bUseSecondayID = we.getGarmentDispenser().isUseSecondaryID();
						}
						// The secondary ID is used when either this wearer's dispenser asks for it
						// or the plant-wide EXPORTSECONDARYIDCODE setting is on.
						bUseSecondayID = bUseSecondayID || exportSecondary;
						// NOTE: do not send out garment whose Secondary ID is
						// null
						// if bUseSecondayID is true
						if (bUseSecondayID && uinp.getSecondaryID() == null) {
							continue;
						}

						file.write("50;0;");
						if (bUseSecondayID) {
							file.write(uinp.getSecondaryID());
						} // get secondary id code, if any
						else {
							file.write(uinp.getPrimaryID());
						} // get primary id code
						file.write(";");

						// If garment dispenser uses the secondary id, the
						// secondaryID is not sent a second time
						if (uinp.getSecondaryID() != null && !uinp.getSecondaryID().isEmpty()
								&& !bUseSecondayID) {// if secondary id code is
														// not null
							file.write(uinp.getSecondaryID());
						} else if (exportSecondary) {
							file.write(uinp.getPrimaryID());
						}
						file.write(";");

						// select 1 = pool item or issued to pool wearer
						if (uinp.getPoolItem() == 1
								|| uinp.getWearerEmployment().getWearer().isDummyForPool()) {
							file.write("1");
						} else {
							file.write("0");
						} // select 0 if not
						file.write(";");

						// Product code - size code
						file.write(uinp.getProduct().getCode() + ";" + uinp.getSizeDefinition().getCode() + ";"
								+ customer.getNumber() + ";");

						// Wearer
						// do not export the wearer number for pool wearers
						if (uinp.getWearerEmployment().getWearer().getWearerNumber() > 0
								&& !uinp.getWearerEmployment().getWearer().isDummyForPool()) {
							file.write(Long.toString(uinp.getWearerEmployment().getWearer().getWearerNumber()));
						}
						file.write(";");

						// Garment Dispenser code
						file.write(uinp.getWearerEmployment().getGarmentDispenser().getCode() + ";");

						// Owner select: 1=GD owned, 0=Customer owned! So just
						// transform clientOwned to select!
						if (uinp.isCustomerOwned()) {
							file.write("0;");
						} else {
							file.write("1;");
						}

						// Last Issue Date
						if (uinp.getUniqueItemFixedInfo().getLastIssueDate() != null) {
							file.write(uinp.getUniqueItemFixedInfo().getLastIssueDate().toString());
						}
						file.write(";");

						// Total washes
						if (uinp.getWashesTotal() >= 0) {
							file.write("" + uinp.getWashesTotal());
						}
						file.write(";");
						file.write("\r\n");
					}
				} else {
					// INFO: No garments to be exported.
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message89"));
					log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message89"));
				}
				// The third obj is finished
				proxyPL.incrementBar();
			} else {
				// Every section increments the bar even when skipped, so the bar always reaches
				// the 4 units set earlier.
				proxyPL.incrementBar();
			}
			// 4. Export pool garments
			if (exportGarments && isCustomerRelated) {
				proxyPL.setMessage(res.getString(" proxyPL_Message88"));
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message88"));
				ArrayList uiIDs = pdWearerEmployment.getPoolItemForExportGarments(customerID, minGDCode, maxGDCode,
						fromIssueDate, toIssueDate);

				GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForCustomerPool(customerID);
				// For pool garments only the customer's pool dispenser decides. The plant-wide
				// EXPORTSECONDARYIDCODE setting is not consulted here.
				boolean bUseSecondayID = (gd != null && gd.isUseSecondaryID());
				if (uiIDs != null && !(uiIDs.size() == 0)) {
					Iterator it = uiIDs.iterator();
					while (it.hasNext()) {
						long uniqueItemID = (Long) it.next();
						UniqueItemPool uniqueItemPool = new UniqueItemPool(uniqueItemID);
						pdUniqueItem.load(uniqueItemPool);
						pdUniqueItem.loadSecondaryIDInfo(uniqueItemPool);

						// NOTE: do not send out garment whose Secondary ID is null if bUseSecondayID is true
						if (bUseSecondayID && uniqueItemPool.getSecondaryID() == null) {
							continue;
						}

						file.write("50;0;");
						if (bUseSecondayID) {
							file.write(uniqueItemPool.getSecondaryID());
						} else {
							file.write(uniqueItemPool.getPrimaryID());
						}
						file.write(";");

						// If garment dispenser uses the secondary id, the
						// secondaryID is not sent a second time
						if (uniqueItemPool.getSecondaryID() != null && !uniqueItemPool.getSecondaryID().equals("")
								&& !bUseSecondayID) {
							file.write(uniqueItemPool.getSecondaryID());
						}
						file.write(";");

						// Pool item
						if (uniqueItemPool.getPoolItem() == 1) {
							file.write("1");
						} else {
							file.write("0");
						}
						file.write(";");

						// Product code - size code
						file.write(uniqueItemPool.getProduct().getCode() + ";"
								+ uniqueItemPool.getSizeDefinition().getCode() + ";" + customer.getNumber() + ";");

						// Distribution point
						if (uniqueItemPool.getDistributionPoint().getDistributionPointNumber() > 0) {
							file.write(uniqueItemPool.getDistributionPoint().getDistributionPointNumber() + ";");
						}
						file.write(";");

						// Owner select: 1=GD owned, 0=Customer owned! So just transform clientOwned to select!
						if (uniqueItemPool.isCustomerOwned()) {
							file.write("0;");
						} else {
							file.write("1;");
						}

						// Last Issue Date
						if (uniqueItemPool.getUniqueItemFixedInfo().getLastIssueDate() != null) {
							file.write(uniqueItemPool.getUniqueItemFixedInfo().getLastIssueDate().toString());
						}
						file.write(";");

						// Total washes
						if (uniqueItemPool.getWashesTotal() >= 0) {
							file.write("" + uniqueItemPool.getWashesTotal());
						}
						file.write(";");
						file.write("\r\n");

					}
				} else {
					// INFO: No garments to be exported.
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message89"));
					log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message89"));
				}
				// The fourth obj is finished
				proxyPL.incrementBar();
			} else {
				proxyPL.incrementBar();
			}

			// The writer must be flushed and closed before the file is reopened for reading below.
			if (file != null) {
				try {
					file.flush();
					file.close();
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			// Reading the file back only works because the writer was flushed and closed just
			// above. Otherwise buffered records might not be on disk yet.
			FileInputStream fis = new FileInputStream(fileName);
			BufferedReader bf = new BufferedReader(new InputStreamReader(fis, asciiCharset));
			// No first line means no section wrote a record. The file is then deleted so no empty
			// upload is left behind, and the success message is skipped.
			if (bf.readLine() == null) {
				File renamedFile = new File(fileName);
				boolean removedFile = false;
				if (renamedFile.exists()) {
					if (bf != null) {
						try {
							bf.close();
						} catch (Exception e) {
							ExceptionHandlerServer.handleWithLogOnly(e, "");
						}
					}
					removedFile = renamedFile.delete(); // Delete the file

					if (!removedFile) {
						throw new Exception("Error deleting file!");
					}

				}
			} else {

				proxyPL.setMessage(res.getString("msgExport_Fixed_Info") + " " + customer.getNumber() + " "
						+ res.getString("msgsuccesfully_created_in") + " " + fileName);
				log.addMessageLinePlusNewLine(res.getString("msgExport_Fixed_Info") + " " + customer.getNumber() + " "
						+ res.getString("msgsuccesfully_created_in") + " " + fileName);

			}
			if (bf != null) {
				try {
					bf.close();
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}

		} catch (ProcessCancelledException e) {
			// The process has been cancelled
			return;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			proxyPL.setMessage(res.getString(" proxyPL_Message87") + " " + e.getMessage());
			proxyPL.endProcess(session);

			// A failure while logging the error is swallowed so it cannot hide the original
			// exception, which has already been handled.
			try {
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
			} catch (ServerArchipelException e1) {
				// just try, do nothing if fail
			}
		} finally {
			// This runs on every path, including the early returns above, so progress is always
			// ended and the log always finished.
			proxyPL.endProcess(session);
			// Finish the log file
			if (log != null) {
				try {
					log.end();
				} catch (ServerArchipelException e) {
					// just try, do nothing if fail
				}
			}
		}
	}


	public void exportFlagAsSend(ProxyCallbackProgressListener proxyPL, long customerID, String minGDCode, String maxGDCode)
			throws ServerArchipelException
	{
		try
		{
			SelectionCriteria sc = null;
			sc = new SelectionCriteria();
			// Selects the customer's transactions with dispenser codes in the inclusive range
			// minGDCode to maxGDCode, created up to now.
			sc.addCondition("customer", 1, customerID, 9);
			sc.addCondition("garmentDispenserCode", 4, minGDCode, 9);
			sc.addCondition("garmentDispenserCode", 5, maxGDCode, 9);
			// only records created up to today
			java.util.Date today = new java.sql.Date(System.currentTimeMillis());
			sc.addCondition("creationDate", 5, today, 9);

			// Only transactions in statuses 10, 11 or 20 are marked; status 30 is used as the
			// exported status below.
			java.util.ArrayList possibleStatuses = new java.util.ArrayList();
			possibleStatuses.add("10");
			possibleStatuses.add("11");
			possibleStatuses.add("20");
			sc.addCondition("possibleStatuses", 1, possibleStatuses, 9);
			ArrayList gdTransaction = pdGDTransaction.getCollection(sc);

			Iterator it = gdTransaction.iterator();
			Status statusExported = new Status(AppServer.getInstance().getStatusID("GD", "30", session.getLocale()));

			while (it.hasNext())
			{
				GDTransaction gdtransaction = (GDTransaction) it.next();
				gdtransaction.setStatus(statusExported);

				// A failed store is handled per transaction so the remaining ones are still
				// marked.
				try
				{
					pdGDTransaction.store(gdtransaction);
				}
				catch (Exception e)
				{
					ExceptionHandlerServer.handle(e);
				}

			}
			proxyPL.setMessage(res.getString("msgUpdateAsSent"));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			proxyPL.setMessage(res.getString("proxyPL_Message87") + " " + e.getMessage());
			proxyPL.endProcess(session);
		}
	}

	/**
	 * Reads settings - what garmentdispensers, customers, products, etc to be included in exports, and exports data accordingly.
	 */
	public void exportFixedInfo(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, BufferedWriter file, long customerID, String minGDCode,
			String maxGDCode, Date fromIssueDate, Date toIssueDate, boolean exportGarments, CustomerGarmentDispenser cgd) throws IOException, ServerArchipelException
	{
		// Obtain customer object. This object is used several time since it
		// contains properties required for export, e.g. customer number.
		Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
		proxyPL.setMessage(res.getString("proxyPL_Message700"));
		log.addMessageLinePlusNewLine(res.getString("proxyPL_Message700"));
		long plantLanguageID = session.getCurrentBusinessUnit().getPlant().getLanguage().getID();

		// garment dispensers are not exported for interface types 3 and 4
		if (interfaceType != 3 && interfaceType != 4)
		{
			proxyPL.setMessage("\t" + res.getString("proxyPL_Message703"));
			ArrayList garmentDispensers = pdGarmentDispenser.getGarmentDispensersForInitialUpload(customerID, minGDCode, maxGDCode);

			if (garmentDispensers == null || garmentDispensers.size() == 0)
			{
				proxyPL.setMessage(("\t" + res.getString("proxyPL_Message701")));
				log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message701"));
			}

			// If the lookup returned null, this line throws even though the empty case was logged
			// just above; an empty list only writes no records.
			proxyPL.setNoOfUnitsBar(garmentDispensers.size());
			Iterator it = garmentDispensers.iterator();

			while (it.hasNext())
			{
				GarmentDispenser gd = (GarmentDispenser) it.next();
				proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message702") + " " + gd.getDispenserNumber());
				log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message702") + " " + gd.getDispenserNumber());
				//All fields in this section must be in fixed size
				//Prefillled with required attribute
				//700
				file.write("700");
				String hlpStr = String.valueOf(gd.getDispenserNumber());
				// Pads to at least 2 characters. The record layout is fixed-width, so a longer
				// dispenser number would shift every following field.
				file.write(ABSUtil.rightPad(hlpStr, 2, ' '));

				hlpStr = String.valueOf(customer.getNumber());
				// Customer numbers longer than the 12-character field are truncated after a
				// warning, e.g. a 14-digit number keeps its first 12 digits.
				if (hlpStr.length() > 12)
				{
					proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message120") + " " + res.getString("proxyPL_Message712"));
					log.addMessageLinePlusNewLine("\t\t" + res.getString(" proxyPL_Message120") + " " + res.getString("proxyPL_Message712"));
					hlpStr = hlpStr.substring(0, 12);
				}

				file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
				file.write("\r\n");
				proxyPL.incrementBar();
			}// while customerGarment Dispensers data
		}

		if (interfaceType != 3 && interfaceType != 4)
		{
			proxyPL.setMessage("\t" + res.getString("proxyPL_Message704"));
			ArrayList products = pdProductListPerCustomer.getPLPCForInitialUpload(customerID, plantLanguageID);
			if (products == null || products.size() == 0)
			{
				proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message705"));
				log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message705"));
			}

			// Same as for dispensers: a null product list logs a message and then fails here.
			proxyPL.setNoOfUnitsBar(products.size());
			Iterator it = products.iterator();

			while (it.hasNext())
			{
				Product p = (Product) it.next();

				// The long description in the session language is preferred when present and
				// non-empty; otherwise the short description is used.
				String prodDesc = (p.getLongDescription(session.getCurrentLanguage()) != null && p.getLongDescription(session.getCurrentLanguage()).getDescription() != null
						&& !p.getLongDescription(session.getCurrentLanguage()).getDescription().equals("") ? p.getLongDescription(session.getCurrentLanguage()).getDescription() : p
						.getDescription(session.getCurrentLanguage()).getDescription());

				if (prodDesc == null)
					prodDesc = "";
				// Truncated to the 30-character description field of the "100" record.
				if (prodDesc.length() > 30)
					prodDesc = prodDesc.substring(0, 30);

				proxyPL.setMessage("\t\t" + res.getString("Product") + " " + p.getCode() + " " + prodDesc);
				log.addMessageLinePlusNewLine("\t\t" + res.getString("Product") + " " + p.getCode() + " " + prodDesc);
				//All fields in this section must be in fixed size
				//Prefillled with required attribute
				//100
				file.write("100");
				String hlpStr = p.getCode();
				file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
				file.write(ABSUtil.rightPad(prodDesc, 30, ' '));
				file.write("\r\n");

				proxyPL.incrementBar();
			}
			////////////////////////////////////////////
			if (products != null && products.size() != 0)
			{
				proxyPL.setMessage("\t" + res.getString("proxyPL_Message706"));
				proxyPL.setNoOfUnitsBar(products.size());
				it = products.iterator();
				while (it.hasNext())
				{
					Product p = (Product) it.next();
					proxyPL.setMessage("\t\t" + res.getString("Product") + " " + p.getCode());
					log.addMessageLinePlusNewLine("\t\t" + res.getString("Product") + " " + p.getCode());

					long productID = p.getID();
					//select list of sizes for certain product
					ArrayList sizes = null;
					// Special-size products export every size defined for the product; others only
					// the sizes in the customer's product list.
					if (p.isSpecialSize())
						sizes = pdProductSize.loadAll(productID);
					else
						sizes = pdProductListPerCustomer.getPLPCSizesForInitialUpload(customerID, productID);

					//Select the sizes
					if (sizes != null && sizes.size() != 0)
					{
						Iterator iSize = sizes.iterator();
						int sizeExported = 0;
						while (iSize.hasNext())
						{
							SizeDefinition s = (SizeDefinition) iSize.next();
							// The "*" size is never exported as a "300" record.
							if (!(s.getCode().equals("*")))
							{
								proxyPL.setMessage("\t\t\t" + res.getString("proxyPL_Message722") + " " + s.getCode());//Size
								log.addMessageLinePlusNewLine("\t\t\t" + res.getString("proxyPL_Message722") + " " + s.getCode());
								//All fields in this section must be in fixed size
								//Prefillled with required attribute
								//300
								file.write("300");
								String hlpStr = p.getCode();
								file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
								hlpStr = s.getCode();
								file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
								file.write("\r\n");
								sizeExported++;
							}
						}//while size
						// The bar advances only for products that produced at least one size
						// record; products with none are logged instead, so the bar may not reach
						// its total.
						if (sizeExported != 0)
							proxyPL.incrementBar();
						else
						{
							proxyPL.setMessage("\t\t\t" + res.getString("proxyPL_Message707"));
							log.addMessageLinePlusNewLine("\t\t\t" + res.getString("proxyPL_Message707"));
						}
					}//if size
					else
					{
						proxyPL.setMessage("\t\t\t" + res.getString("proxyPL_Message707"));
						log.addMessageLinePlusNewLine("\t\t\t" + res.getString("proxyPL_Message707"));
					}
				}//while product
			}//if products
		}

		/*
		 * WearerFunction and ProductPerWearerFunction are exported separately for interface types 3 and 4, so these records are
		 * not exported here for them.
		 */

		if (interfaceType != 3 && interfaceType != 4)
		{
			proxyPL.setMessage("\t" + res.getString("proxyPL_Message708"));
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer_id", 1, customerID, 9);
			ArrayList wearerFunctions = pdWearerFunction.getCollection(sc);

			if (wearerFunctions != null && wearerFunctions.size() != 0)
			{
				proxyPL.setNoOfUnitsBar(wearerFunctions.size());
				Iterator it3 = wearerFunctions.iterator();
				while (it3.hasNext())
				{
					WearerFunction wf = (WearerFunction) it3.next();
					proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message710") + " " + wf.getCode() + " " + wf.getDescription());
					log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message710") + " " + wf.getCode() + " " + wf.getDescription());

					ArrayList stdInv = pdStandardInventory.getStdInventoriesForInitialUpload(wf.getID());
					if (stdInv != null && stdInv.size() != 0)
					{
						Iterator it4 = stdInv.iterator();
						while (it4.hasNext())
						{
							StandardInventory sy = (StandardInventory) it4.next();
							//All fields in this section must be in fixed size
							//Prefillled with required attribute
							//200
							file.write("200");
							//Product Inventory Standard
							String hlpStr = "";
							// Uses the export garment dispenser code when set, otherwise the
							// function code, padded to the 6-character field.
							if ((wf.getExportGDCode() != null) && (!wf.getExportGDCode().equals("")))
							{
								hlpStr = wf.getExportGDCode();
							}
							else
								hlpStr = wf.getCode();
							file.write(ABSUtil.rightPad(hlpStr, 6, ' '));
							hlpStr = wf.getDescription();
							file.write(ABSUtil.rightPad(hlpStr, 30, ' '));
							hlpStr = "0";
							file.write(hlpStr);
							// Only a null legacy code falls back to the product code; an empty
							// legacy code is written as blanks.
							hlpStr = (sy.getProduct().getLegacyProductCode() == null ? sy.getProduct().getCode() : sy.getProduct().getLegacyProductCode());
							file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
							hlpStr = String.valueOf(sy.getDispenseCredit());
							// Dispense credit is left-padded with zeros to 2 digits, e.g. 5
							// becomes "05".
							file.write(ABSUtil.LeftPad(hlpStr, 2, '0'));
							file.write("\r\n");
						}
					}
					else
					{
						//All fields in this section must be in fixed size
						//Prefillled with required attribute
						//200
						file.write("200");
						//Product Inventory Standard
						String hlpStr = "";
						if ((wf.getExportGDCode() != null) && (!wf.getExportGDCode().equals("")))
						{
							hlpStr = wf.getExportGDCode();
						}
						else
							hlpStr = wf.getCode();
						file.write(ABSUtil.rightPad(hlpStr, 6, ' '));
						hlpStr = wf.getDescription();
						file.write(ABSUtil.rightPad(hlpStr, 30, ' '));
						hlpStr = "0";
						file.write(hlpStr);
						hlpStr = "";//since there is no information about products
						file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
						hlpStr = "0";
						file.write(ABSUtil.LeftPad(hlpStr, 2, '0'));
						file.write("\r\n");
					}
					proxyPL.incrementBar();
				}//while it3
			}// if function
			else
			{
				proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message709"));
				log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message709"));
			}
		}

		// Department and distribution point records are only added for interface type 2 with an
		// enhanced customer dispenser.
		if (interfaceType == 2 && cgd != null && cgd.isEnhanced())
		{
			exportDepartmentData(log, customer, file);
			exportDistributionPointData(log, customer, file);
		}
	}

	private void exportProductPerWearerFunctionUnimat(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, BufferedWriter file, long customerID)
			throws IOException, ServerArchipelException
	{
		// Records accumulate across calls in this instance field and are never cleared here; the
		// prototype scope gives each use its own instance.
		if (recordsUnimat == null)
			recordsUnimat = new ArrayList();

		proxyPL.setMessage("\t" + res.getString("proxyPL_Message708"));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer_id", 1, customerID, 9);
		Customer cust = null;
		try
		{
			// A failure here leaves cust null, which getAddWearerFunction then dereferences inside
			// its own try block, so the "A" record is cut short rather than the export aborting.
			cust = pdCustomer.getCustomerMinimalInfo(customerID);
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		ArrayList wearerFunctions = pdWearerFunction.getCollection(sc);
		if (wearerFunctions != null && wearerFunctions.size() != 0)
		{
			proxyPL.setNoOfUnitsBar(wearerFunctions.size());

			Iterator it3 = wearerFunctions.iterator();

			while (it3.hasNext())
			{
				Wearer wearer;
				WearerFunction wf = (WearerFunction) it3.next();
				proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message710") + " " + wf.getCode() + " " + wf.getDescription());
				log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message710") + " " + wf.getCode() + " " + wf.getDescription());

				long wearerNr = 0l;
				long wearerID = -1;

				// A function without a dummy pool wearer cannot be exported; it is logged and
				// skipped, and the bar still advances.
				if (wf.getDummyForPoolWearer() != null)
				{
					wearerNr = wf.getDummyForPoolWearer().getWearerNumber();
					wearerID = wf.getDummyForPoolWearer().getID();
				}
				else
				{
					log.addMessageLinePlusNewLine("\t" + res.getString("WearerFunctionCode") + " " + wf.getCode() + " " + res.getString("msgErrorDummyWearer"));
					proxyPL.incrementBar();
					continue;
				}
				// Prefer the first dispenser linked to the pool wearer, falling back to the
				// customer's first dispenser when the wearer has none.
				String garmCode = pdGarmentDispenser.getFirstGarmentDispenserCodeFromWearer(wearerID);

				if (garmCode == null || garmCode.equals(""))
				{
					garmCode = pdGarmentDispenser.getFirstGarmentDispenserCode(customerID, false);
				}

				// Functions whose dispenser code is not all digits are skipped after logging. The
				// bar is still incremented so progress stays in step with the number of functions.
				if (!ABSUtil.containsJustDigits(garmCode))
				{
					log.addMessageLinePlusNewLine("\t" + res.getString("GarmentDisp_NotNumeric1") + " " + garmCode + " " + res.getString("GarmentDisp_NotNumeric2"));
					proxyPL.incrementBar();
					continue;
				}

				wearer = new Wearer();

				// Always true at this point, because functions without a dummy wearer were skipped
				// above. A failed loadInfo is only logged, and the wearer is still used with
				// whatever data it holds.
				if (wf.getDummyForPoolWearer() != null)
				{
					wearer = wf.getDummyForPoolWearer();
					try
					{
						pdWearer.loadInfo(wearer);
					}
					catch (Exception ex)
					{
						log.addMessageLinePlusNewLine("\t" + res.getString("msgErrorWhenLoadWearerInfo") + " " + wf.getDummyForPoolWearer().getWearerNumber());
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					}
				}

				// The function code used is the export garment dispenser code when it is set and
				// non-empty, otherwise the function's own code, otherwise "". The same choice is
				// repeated for each "C" record so "A" and "C" lines of one function carry the same
				// key.
				String hlpStr = getAddWearerFunction(wearerNr, wearer, garmCode, wf.getExportGDCode() != null && !wf.getExportGDCode().isEmpty() ? wf.getExportGDCode() : (wf
						.getCode() != null && !wf.getCode().isEmpty() ? wf.getCode() : ""), cust, -1l, log);
				recordsUnimat.add(hlpStr);

				// upload products of every function
				ArrayList stdInv = pdStandardInventory.getStdInventoriesForInitialUpload(wf.getID());
				if (stdInv != null && stdInv.size() > 0)
				{
					Iterator it4 = stdInv.iterator();
					while (it4.hasNext())
					{
						StandardInventory sy = (StandardInventory) it4.next();
						String prodcode = (sy.getProduct().getLegacyProductCode() == null ? sy.getProduct().getCode() : sy.getProduct().getLegacyProductCode());
						// This overrides the value from the line above: an empty legacy code also
						// falls back to the product code, whereas the ternary above only falls
						// back on null.
						if (sy.getProduct().getLegacyProductCode() != null && !sy.getProduct().getLegacyProductCode().equals(""))
							prodcode = sy.getProduct().getLegacyProductCode();
						else
							prodcode = sy.getProduct().getCode();

						// "C" record: product code, garment dispenser code and function code
						hlpStr = getAddProductWearerFunction(wf.getExportGDCode() != null && !wf.getExportGDCode().isEmpty() ? wf.getExportGDCode() : (wf.getCode() != null
								&& !wf.getCode().isEmpty() ? wf.getCode() : ""), prodcode, garmCode, -1l, log);
						recordsUnimat.add(hlpStr);
					}
				}
				proxyPL.incrementBar();
			}// while it3
		}// if function
		else
		{
			proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message709"));
			log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message709"));
		}

	}

	/**
	 * Builds an "A" record (wearer function) for the Unimat export.
	 */
	private String getAddWearerFunction(long wearerNumber, Wearer wer, String garmDispCode, String funcCode, Customer customer, long gdID,
			ScheduledProcessLogFile log) throws ServerArchipelException
	{
		// Unlike the "C" builder, no trailing separator is dropped here because the record always
		// ends with the empty quoted field "\"\"". If a field helper throws, the record built so
		// far is still returned, so a partial line can reach recordsUnimat.
		String hlpStr = "\"A\",";
		try
		{
			hlpStr = hlpStr + getWearerNumber(wearerNumber, gdID, log);
			hlpStr = hlpStr + getAdminNr(wer, gdID, log);
			hlpStr = hlpStr + getGarmDispenser(garmDispCode, gdID, log);
			hlpStr = hlpStr + getFunctionCode(funcCode, gdID, log);
			String desc = "";
			if (funcCode != null && !funcCode.equals(""))
			{
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("code", 1, funcCode, 9);
				sc.addCondition("customer", 1, customer.getID(), 9);
				ArrayList wf = pdWearerFunction.getShortCollection(sc);
				if (wf != null)
				{
					Iterator itwf = wf.iterator();
					if (itwf.hasNext())
					{
						WearerFunction wearerfunction = (WearerFunction) itwf.next();
						if (wearerfunction.getDescription() != null)
							desc = wearerfunction.getDescription();
					}
				}
			}
			hlpStr = hlpStr + "\"" + desc + "\",";
			hlpStr = hlpStr + getCustNr(customer, gdID, log);
			hlpStr = hlpStr + "\"\"";
		}
		catch (Exception e)
		{
			try
			{
				ExceptionHandlerServer.handleWithLogOnly(e, res.getString(" proxyPL_Message87") + ABSUtil.getPrintStackTrace(0, -1));
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
			}
			catch (ServerArchipelException e1)
			{
			}
		}
		return hlpStr;
	}

	/**
	 * Builds a "C" record (product per wearer function) for the Unimat export.
	 */
	private String getAddProductWearerFunction(String funcCode, String prodCode, String garmDispCode, long gdID, ScheduledProcessLogFile log)
			throws ServerArchipelException
	{
		String hlpStr = "";
		try
		{
			hlpStr = "\"C\",";
			hlpStr = hlpStr + getProductCode(prodCode, gdID, log);
			hlpStr = hlpStr + getGarmDispenser(garmDispCode, gdID, log);
			hlpStr = hlpStr + getFunctionCode(funcCode, gdID, log);
			// drop the trailing separator
			hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
		}
		catch (Exception e)
		{
			try
			{
				ExceptionHandlerServer.handleWithLogOnly(e, res.getString(" proxyPL_Message87") + ABSUtil.getPrintStackTrace(0, -1));
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
			}
			catch (ServerArchipelException e1)
			{
			}
		}
		return hlpStr;
	}


  public void exportWearers(ProxyCallbackProgressListener proxyPL,
                            long customerID, String minGDCode, String maxGDCode) throws ServerArchipelException {
    String path = "";
    MyLogFile log = null;
    BufferedWriter file = null;
    int sizeCodeLength = 0;
    // LTS is matched on the company short name, ignoring case, and picks the wider size-code
    // layout.
    boolean isLTS = CustomerCode.LTS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
    if (isLTS)
      sizeCodeLength = 10;
    else
      sizeCodeLength = 3;

    try {
      Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
      log = new MyLogFile("InitialUpload_ExportWearers_Customer" + customer.getNumber() + "_" + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())));
      proxyPL.setMessage(res.getString(" proxyPL_Message97")); //$NON-NLS-1$
      // get filepath
      try {
        path = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PATHFORTRANSFERGDINFO");

      } catch (Exception e) {
        proxyPL.setMessage(res.getString(" proxyPL_Message6") + " " + "PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_"));
        log.write(res.getString(" proxyPL_Message6") + " " + "PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_"));
        proxyPL.endProcess(session);
        ExceptionHandlerServer.handle(e);
        return;
      }
      // Output goes to <setting path>/<customer number>/DOWNLOAD, created if missing; a failed
      // mkdirs aborts via the general handler.
      path = path + File.separatorChar + customer.getNumber() + File.separatorChar + "DOWNLOAD";

      File dir = new File(path);
      boolean folderCreated = false;
      if (!dir.isDirectory()) {
        folderCreated = dir.mkdirs();
        if (!folderCreated)
          throw new Exception("Failed to create file!");
      }

      // now take the normalized path of the directory
      path = dir.getPath();
      String fileName = path + File.separatorChar + "Wearer.txt";
      // The file is written in the ASCII charset from getAsciiCharset.
      Charset asciiCharset = getAsciiCharset();

      try {
        file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
      } catch (Exception ex) {
        proxyPL.setMessage(res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
        log.write(res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
        proxyPL.endProcess(session);

        ExceptionHandlerServer.handle(ex);
        return;
      }

      ArrayList employments = pdWearerEmployment.getEmploymentsWithGarmentDispenser(customerID, minGDCode, maxGDCode);

      // An empty result ends the run with a message; the already opened Wearer.txt is left empty
      // when finally closes it.
      if (employments == null || employments.size() == 0) {
        proxyPL.setMessage(res.getString(" proxyPL_Message98"));
        log.write(res.getString(" proxyPL_Message98"));
        proxyPL.endProcess(session);
        log.close();
        return;
      }


      // Header is two lines: customer search name, then DDMMHHmm plus the record count left-padded
      // to 4 digits, e.g. 5 March 14:07 with 12 records gives "050314070012". The count is the
      // list size before skipping, so rows dropped for bad card numbers still count.
      file.write(customer.getSearchName() + "\r\n");

      Calendar cal = Calendar.getInstance();
      file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
                 + ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
                 + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
                 + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))
                 + ABSUtil.LeftPad(String.valueOf(employments.size()), 4, '0')
                 + "\r\n");
      // The bar is sized to every employment, but skipped rows never reach incrementBar, so a run
      // with skips ends short of full.
      proxyPL.setNoOfUnitsBar(employments.size());
      for (Iterator it = employments.iterator(); it.hasNext(); ) {
        WearerEmployment we = (WearerEmployment) it.next();
        proxyPL.setMessage(res.getString(" proxyPL_Message71") + " " + we.getWearer().getWearerNumber()); //$NON-NLS-1$
        log.write(res.getString(" proxyPL_Message71") + " " + we.getWearer().getWearerNumber());

        // A null card number becomes "" so the later length checks and zero-padding can treat "no
        // card" as ten zeros.
        if (we.getCardNumber() == null) we.setCardNumber("");
        if (!we.getCardNumber().equals("")) {
          // A card number that has any non-digit drops the whole wearer row; the run goes on with
          // the next one.
          if (!ABSUtil.containsJustDigits(we.getCardNumber())) {
            proxyPL.setErrorMessage("\t" + res.getString(" proxyPL_ErrorMessage2") + " " + we.getCardNumber() + " " + res.getString(" proxyPL_ErrorMessage3"));
            log.write("\t" + res.getString(" proxyPL_ErrorMessage2") + " " + we.getCardNumber() + " " + res.getString(" proxyPL_ErrorMessage3"));
            continue;
          }
        }
        {

          // put all the informations in the file
          // employment record:
          file.write("1");

          // Each row is fixed-width, and every field is truncated or padded to its exact width so
          // later columns stay aligned; changing a width shifts all fields after it.
          file.write(ABSUtil.LeftPad(String.valueOf(we.getWearer().getWearerNumber()), 15, '0'));

          // Search names longer than 16 are cut to 16 and reported; shorter ones are right-padded
          // with spaces.
          if (we.getWearer().getSearchName().length() > 16) {
            file.write(we.getWearer().getSearchName().substring(0, 16));
            proxyPL.setMessage("\t" + res.getString(" proxyPL_Message72") + " " + we.getWearer().getSearchName() + " " + res.getString(" proxyPL_Message76"));
            log.write("\t" + res.getString(" proxyPL_Message72") + " " + we.getWearer().getSearchName() + " " + res.getString(" proxyPL_Message76"));
          } else
            file.write(ABSUtil.rightPad(we.getWearer().getSearchName(), 16, ' '));

          // The department number takes 6 characters; longer values keep only their first 6
          // digits.
          if (String.valueOf(we.getDistributionPoint().getDepartment().getNumber()).length() > 6) {
            file.write(String.valueOf(we.getDistributionPoint().getDepartment().getNumber()).substring(0, 6));
            proxyPL.setMessage("\t" + res.getString(" proxyPL_Message99") + " " + res.getString(" proxyPL_Message83"));
            log.write("\t" + res.getString(" proxyPL_Message99") + " " + res.getString(" proxyPL_Message83"));
          } else
            file.write(ABSUtil.rightPad(String.valueOf(we.getDistributionPoint().getDepartment().getNumber()), 6, ' '));

          file.write(ABSUtil.rightPad("", 15, ' '));

          // Export date as DDMMYYYY from the same Calendar used in the header, so every row
          // carries the run's date.
          file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
                     + ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
                     + String.valueOf(cal.get(Calendar.YEAR))
          );


          // Width of this blank field follows the company: 10 for LTS, 3 otherwise, matching
          // sizeCodeLength.
          if (isLTS)
            file.write(ABSUtil.rightPad("", 10, ' '));
          else
            file.write("   ");

          String hlpStr = "";

          // if all inventory lines are garments with personalized parameters then write 90
          hlpStr = "00";
          boolean is90 = false;
          // If the check fails, the error is handled and the row is still written with "00".
          try {
            is90 = pdWearerEmployment.isAllInvetoryLinesWithPersonalizedGarments(customer.getNumber(), we.getWearer().getWearerNumber());
          } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
          }

          if (is90) hlpStr = "90";
          // LeftPad to width 1 does not truncate, so a dispenser number of two or more digits
          // widens the row.
          file.write(ABSUtil.LeftPad(String.valueOf(we.getGarmentDispenser().getDispenserNumber()), 1, '0') + hlpStr);

          // Card numbers over 10 characters keep the first 10; shorter ones are zero-padded on the
          // left, e.g. "123" becomes "0000000123".
          if (we.getCardNumber().length() > 10) {
            file.write(we.getCardNumber().substring(0, 10));
            proxyPL.setMessage("\t" + res.getString(" proxyPL_ErrorMessage2") + " " + we.getCardNumber() + " " + res.getString(" proxyPL_Message84"));
            log.write("\t" + res.getString(" proxyPL_ErrorMessage2") + " " + we.getCardNumber() + " " + res.getString(" proxyPL_Message84"));
          } else
            file.write(ABSUtil.LeftPad(we.getCardNumber(), 10, '0'));
          file.write("00");
          file.write(we.getWearer().getSex());

          // Function code field is 2 characters: blank with no function, the export GD code if
          // set, otherwise the function code.
          if (we.getWearerFunction() == null) {
            file.write("  ");
          } else if (we.getWearerFunction().getExportGDCode() == null
                     || we.getWearerFunction().getExportGDCode().equals("")) {
            proxyPL.setMessage("\t" + res.getString("ExportGDCode_not_found") + " " + res.getString("ExportCodeInstead"));
            log.write("\t" + res.getString("ExportGDCode_not_found") + " " + res.getString("ExportCodeInstead"));
            // A null code is set to "" on the object so the length check below cannot fail.
            if (we.getWearerFunction().getCode() == null) we.getWearerFunction().setCode("");
            if (we.getWearerFunction().getCode().length() > 2) {
              file.write(we.getWearerFunction().getCode().substring(0, 2));
              proxyPL.setMessage("\t" + res.getString("WearerFunctionCode") + " " + we.getWearerFunction().getCode() + " " + res.getString(" proxyPL_Message86"));
              log.write("\t" + res.getString("WearerFunctionCode") + " " + we.getWearerFunction().getCode() + " " + res.getString(" proxyPL_Message86"));
            } else
              file.write(ABSUtil.rightPad(we.getWearerFunction().getCode(), 2, ' '));

          } else if (we.getWearerFunction().getExportGDCode().length() > 2) {
            file.write(we.getWearerFunction().getExportGDCode().substring(0, 2));
            proxyPL.setMessage("\t" + res.getString(" proxyPL_Message85") + " " + we.getWearerFunction().getExportGDCode() + " " + res.getString(" proxyPL_Message86"));
            log.write("\t" + res.getString(" proxyPL_Message85") + " " + we.getWearerFunction().getExportGDCode() + " " + res.getString(" proxyPL_Message86"));
          } else
            file.write(ABSUtil.rightPad(we.getWearerFunction().getExportGDCode(), 2, ' '));


          // three blank size code fields
          file.write(ABSUtil.rightPad("", sizeCodeLength, ' '));
          file.write(ABSUtil.rightPad("", sizeCodeLength, ' '));
          file.write(ABSUtil.rightPad("", sizeCodeLength, ' '));

          file.write(" ");

          file.write("0000");

          // inactivate date
          if (ABSUtil.compareSQLDates(we.getWearer().getDateInactive(), ABSUtil.getABSMaxDate()) != 0) {
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(we.getWearer().getDateInactive());

            file.write(ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH)))
                       + ABSUtil.fill2chars(String.valueOf(1 + cal2.get(Calendar.MONTH)))
                       + String.valueOf(cal2.get(Calendar.YEAR)));
          } else
            file.write("        ");

          // CRLF line endings are used for the header and every row.
          file.write("\r\n");
          proxyPL.incrementBar();
        }

      }

      proxyPL.setMessage(res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + " " + res.getString("msgcreated_succesfully_in") + " " + fileName);
      log.write(res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + " " + res.getString("msgcreated_succesfully_in") + " " + fileName);

    } catch (ProcessCancelledException e) {
      // cancelled by the user; resources are closed below
    } catch (Exception e) {
      proxyPL.setMessage(res.getString(" proxyPL_Message87") + " " + e.getMessage());
      proxyPL.endProcess(session);
      // A failure while logging the error is ignored so the original exception still reaches the
      // handler.
      try {
        if (log != null)
          log.write(res.getString(" proxyPL_Message87") + " " + e.getMessage());
      } catch (IOException ex) {
      }
      ExceptionHandlerServer.handle(e);
      return;
    } finally {
      if (file != null) {
        try {
          file.close();
        } catch (Exception e1) {
          ExceptionHandlerServer.handleWithLogOnly(e1, "");
        }
      }
      if (log != null) {
        try {
          log.close();
        } catch (IOException ex) {
        }
      }
    }
  }


    /**
     *Gets the wearers & inventories using garment dispensers and saves them into a text file
     * 
     * @param proxyPL The process monitor where all messages are displayed.
     * @param log The log file where all messages are saved .
     * @param file the text file where the data will be saved
     * @param customerID The ID of the customer
     * @param minGDCode the lower limit of the garmnet dispensers to consider
     * @param maxGDCode the upper limit of the garment dispensers to consider
     * @param cgd the object used for exporting here, it holds other customer parameters that are needed for exporting
     * @throws IOException if there is an error saving the wearers or inventories to the buffer
     * @throws ServerArchipelException 
     */
   public void exportWearersKR(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, BufferedWriter file
            ,long customerID, String minGDCode, String maxGDCode,CustomerGarmentDispenser cgd, int gdInterface) throws IOException,ServerArchipelException{
        
        WearerEmployment we;
        WearerInventory wi;
   
          String prdCode="";
           String sizeCode="", hlpStr;
         Customer customer =pdCustomer.getCustomerMinimalInfo(customerID);
         
         proxyPL.setMessage(res.getString(" proxyPL_Message97"));
         log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message97"));
         
         ArrayList employments = pdWearerEmployment.getEmploymentsWithGarmentDispenser(customerID,minGDCode,maxGDCode);
         
         // A null or empty result ends the export without writing anything to the file.
         if (employments ==null || employments.size()==0){
            proxyPL.setMessage("\t" + res.getString(" proxyPL_Message98"));
            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message98"));
            return; 
         }

         // The progress bar is sized to the number of employments; it advances once per wearer,
         // not once per inventory line.
         proxyPL.setNoOfUnitsBar(employments.size());
         
         Iterator it = employments.iterator();

         Calendar cal2;
              while (it.hasNext()){
                    we =(WearerEmployment)it.next();
                
                  proxyPL.setMessage("\t" + res.getString(" proxyPL_Message71")+" "+we.getWearer().getWearerNumber());
                  log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message71")+" "+we.getWearer().getWearerNumber());
                  hlpStr ="";
                  // Interface types 3 and 4 write nothing to the file for this wearer; they only
                  // collect a record in recordsUnimat. All other types write a fixed-width "400"
                  // wearer line here and "600" inventory lines below.
                  if(interfaceType !=3 && interfaceType !=4)
                    {
                         file.write("400");
                          // The customer employee number replaces the wearer number only for
                          // interface type 2, and only when cgd is present and its wearer-ID flag
                          // is 1. In every other case the numeric wearer number is used.
                          boolean useAdminNumber = interfaceType == 2 && cgd != null && cgd.getUseWearerIDField() == 1 ;
                          hlpStr = useAdminNumber  ? we.getWearer().getCustomerEmployeeNumber() : String.valueOf(we.getWearer().getWearerNumber());
                          file.write(ABSUtil.rightPad(hlpStr,12,' '));
                          // A null card number is replaced with an empty string on the employment
                          // object itself, so the field is still padded to its full 24 characters.
                          if (we.getCardNumber()==null){
                              we.setCardNumber("");
                          }
                          file.write(ABSUtil.rightPad(we.getCardNumber(),24,' '));
                          file.write(ABSUtil.rightPad(we.getWearer().getSearchName(),40,' '));
                           if (we.getWearer().getFirstName()==null){
                              we.getWearer().setFirstName("");
                          }
                          // First names longer than 20 characters are cut to 20 so the column
                          // widths of the record stay fixed. The truncation is reported on the
                          // monitor and in the log.
                          if (we.getWearer().getFirstName().length()>20){
                               file.write(we.getWearer().getFirstName().substring(0,20));
                                proxyPL.setMessage("\t\t"+res.getString("proxyPL_Message711") );
                                    log.addMessageLinePlusNewLine( "\t\t"+res.getString("proxyPL_Message711"));
                          } else{
                              file.write(ABSUtil.rightPad(we.getWearer().getFirstName(),20,' '));
                          }
                          hlpStr=String.valueOf(customer.getNumber()).trim();
                          // The customer number is cut to its first 12 characters when longer,
                          // keeping the 12-character column. For example, "12345678901234" is
                          // written as "123456789012".
                          if(hlpStr.length()>12){
                              file.write(ABSUtil.rightPad(hlpStr.substring(0,12),12,' '));
                              proxyPL.setMessage("\t\t"+res.getString( " proxyPL_Message120")+" "+res.getString("proxyPL_Message712") );
                                log.addMessageLinePlusNewLine("\t\t"+res.getString( " proxyPL_Message120")+" "+res.getString("proxyPL_Message712"));
                          } else{
                              file.write(ABSUtil.rightPad(hlpStr,12,' '));
                          }
                          // Unlike the Unimat branch, this line dereferences the distribution
                          // point and its department without a null check.
                          hlpStr=String.valueOf(we.getDistributionPoint().getDepartment().getNumber()).trim();
                          if (hlpStr.length()>12){
                              file.write(ABSUtil.rightPad(hlpStr.substring(0,12),12,' '));
                               proxyPL.setMessage("\t\t"+res.getString(" proxyPL_Message99") +" " +res.getString("proxyPL_Message712"));
                                    log.addMessageLinePlusNewLine( "\t\t"+res.getString(" proxyPL_Message99") +" "+res.getString("proxyPL_Message712"));
                          } else{
                              file.write(ABSUtil.rightPad(hlpStr,12,' '));
                          }

                          // cgd is dereferenced here without a null check, although the
                          // useAdminNumber test above allows for a null cgd. An enhanced dispenser
                          // exports the distribution point number in this column; otherwise the
                          // cost centre code is used.
                          if (cgd.isEnhanced()){
                              hlpStr = String.valueOf(we.getDistributionPoint().getDistributionPointNumber());
                          }else {
                               hlpStr = we.getDistributionPoint().getCostCenter().getCode();
                          }

                          file.write(ABSUtil.rightPad(hlpStr,12,' '));

                          // Both dates are written as yyyyMMdd. Calendar months are zero-based, so
                          // 1 is added, and month and day are filled to two characters; for
                          // example, 5 March 2021 becomes "20210305".
                          cal2= Calendar.getInstance();
                          cal2.setTime(we.getWearer().getDateActive());
                          file.write(cal2.get(Calendar.YEAR)+ABSUtil.fill2chars(String.valueOf(1+cal2.get(Calendar.MONTH)))+ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH))));
                          cal2.setTime(we.getWearer().getDateInactive());
                          file.write(cal2.get(Calendar.YEAR)+ABSUtil.fill2chars(String.valueOf(1+cal2.get(Calendar.MONTH)))+ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH))));
                          hlpStr= String.valueOf(we.getGarmentDispenser().getDispenserNumber()).trim();
                          // The dispenser number column is two characters wide. A longer number
                          // keeps only its first two digits, so 123 becomes "12", and a warning is
                          // logged.
                          if(hlpStr.length()>2){
                              hlpStr=hlpStr.substring(0,2);
                               proxyPL.setMessage("\t"+res.getString("proxyPL_Message702") +" "+res.getString( " proxyPL_Message86"));
                                log.addMessageLinePlusNewLine("\t"+res.getString("proxyPL_Message702") +" "+res.getString( " proxyPL_Message86"));
                          }
                          file.write(ABSUtil.rightPad(hlpStr,2,' '));
                          // The dispense credit is cut to two characters in the same way. 150
                          // would be written as "15".
                          hlpStr= String.valueOf(we.getDispenseCredit()).trim();
                          if(hlpStr.length()>2){
                              hlpStr=hlpStr.substring(0,2);
                               proxyPL.setMessage("\t"+res.getString( "proxyPL_Message713") +" " +res.getString( " proxyPL_Message86"));
                                log.addMessageLinePlusNewLine("\t"+res.getString( "proxyPL_Message713") +" "+res.getString( " proxyPL_Message86"));
                          }
                          file.write(ABSUtil.rightPad(hlpStr,2,' '));
                         // A wearer with no function gets six blanks, so the next field still
                         // starts at the right offset.
                         if(we.getWearerFunction()==null){
                             file.write(ABSUtil.rightPad(" ",6,' '));
                         } else {
                             file.write(ABSUtil.rightPad(we.getWearerFunction().getCode(),6,' '));
                         }


                         // Each record ends with CRLF, whatever platform the server runs on.
                         file.write("\r\n");
                    }else{
                        // If the sum of dispense credits cannot be determined, the error is
                        // handled and logged, and the wearer is still exported with a maximum of
                        // 0.
                        long maxGarmNr = 0;
                        try{
                            maxGarmNr = pdWearer.getSumDispensCredit(we.getWearer().getID());
                        }catch (Exception ex){
                            ExceptionHandlerServer.handle(ex);
                            log.addMessageLinePlusNewLine("\t" + res.getString("msgErrorWhenDetMaxNrOfGarm")+ " " +  we.getWearer().getFullName());
                        }
                        String garmCode =  we.getGarmentDispenser() == null ? "" : we.getGarmentDispenser().getCode();
                        // Only wearers with a numeric garment dispenser code are added to the
                        // Unimat records. A missing dispenser gives an empty code, which is then
                        // checked with containsJustDigits.
                        if (! ABSUtil.containsJustDigits(garmCode)) {
                            log.addMessageLinePlusNewLine("\t" + res.getString("GarmentDisp_NotNumeric1")+  " " + garmCode + " " +res.getString("GarmentDisp_NotNumeric2"));
                        }else{
                            long deptNumber = 0;
                            // The list is created lazily and is never cleared here, so records
                            // from earlier calls on this prototype instance remain in it.
                            if (recordsUnimat == null){
                                recordsUnimat = new ArrayList();
                            }
                            // Department number 0 is used when the distribution point or its
                            // department is missing.
                            if (we.getDistributionPoint() != null && we.getDistributionPoint().getDepartment() != null ){
                                deptNumber = we.getDistributionPoint().getDepartment().getNumber();
                            }
                            // The function column uses the export GD code when it is non-empty,
                            // otherwise the function code, and is empty when there is no function.
                            hlpStr = this.getAddWearer(we.getWearer().getWearerNumber(),we.getWearer().getFullName(),we.getWearer()
                                    , deptNumber, garmCode, customer
                                    ,we.getWearerFunction() == null ? "" :
                                    (we.getWearerFunction().getExportGDCode()!= null  && !we.getWearerFunction().getExportGDCode().isEmpty() ? we.getWearerFunction().getExportGDCode() : we.getWearerFunction().getCode() ) ,
                                String.valueOf(we.getWearer().getSex()),  log,  maxGarmNr,-1L, "", gdInterface);
                            recordsUnimat.add(hlpStr); 
                        }
                    } 
                 if(interfaceType !=3 && interfaceType !=4)
                    {
                  //get & save wearer inventories
                         ArrayList winv =  pdWearerInventory.getWInvForInitialUpload(we.getID());


                             // A wearer with no inventory still has its "400" line; the empty
                             // inventory is only reported.
                             if (winv ==null || winv.size() ==0){
                                 proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message714"));
                                 log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message714"));
                             }else{

                                 Iterator it1 = winv.iterator();
                                 
                                 while (it1.hasNext()){
                                      wi =(WearerInventory)it1.next();
                                     
                                       // The legacy product code is preferred, but a null or empty
                                       // one falls back to the product code. The null test in the
                                       // inner branch can never be true there.
                                       if(wi.getProduct().getLegacyProductCode()==null){
                                           prdCode=wi.getProduct().getCode();                                  
                                       } else {
                                           if(wi.getProduct().getLegacyProductCode()==null || wi.getProduct().getLegacyProductCode().equals("")){
                                               prdCode=wi.getProduct().getCode();
                                           } else{
                                               prdCode=wi.getProduct().getLegacyProductCode();
                                           }
                                       }
                                       // Only a null legacy size code falls back to the size code.
                                       // An empty legacy size code is written as is, unlike the
                                       // product code.
                                       if(wi.getSizeDefinition().getLegacySizeCode()==null ){
                                           sizeCode=wi.getSizeDefinition().getCode();
                                       } else {
                                           sizeCode=wi.getSizeDefinition().getLegacySizeCode();
                                       }
                                     
                                     proxyPL.setMessage("\t\t" +res.getString("proxyPL_Message715")+" "+prdCode+" "+sizeCode);
                                     log.addMessageLinePlusNewLine("\t\t" +res.getString("proxyPL_Message715")+" "+prdCode+" "+sizeCode);

                                     file.write("600");
                                     // The same wearer-identifier rule as the "400" line is
                                     // applied here, so inventory lines match their wearer line.
                                     boolean useAdminNumber = interfaceType == 2 && cgd != null && cgd.getUseWearerIDField() == 1 ;
                                     hlpStr = useAdminNumber  ? we.getWearer().getCustomerEmployeeNumber() : String.valueOf(we.getWearer().getWearerNumber());
                                     file.write(ABSUtil.rightPad(hlpStr,12,' '));

                                     file.write(ABSUtil.rightPad(prdCode,12,' '));

                                     file.write(ABSUtil.rightPad(sizeCode,12,' '));

                                     hlpStr= String.valueOf(wi.getDispenseCredit()).trim();
                                     if(hlpStr.length()>2){
                                         hlpStr=hlpStr.substring(0,2);
                                          proxyPL.setMessage("\t\t"+res.getString( "proxyPL_Message713") +" " +res.getString( " proxyPL_Message86"));
                                           log.addMessageLinePlusNewLine("\t\t\t\t"+res.getString( "proxyPL_Message713") +" "+res.getString( " proxyPL_Message86"));
                                     }
                                     file.write(ABSUtil.rightPad(hlpStr,2,' '));

                                     // Changes per week are cut to two characters and then
                                     // left-padded with zeros, so 5 is written as "05". The
                                     // dispense credit above is right-padded with spaces instead.
                                     hlpStr= String.valueOf(wi.getChangesPerWeek()).trim();
                                     if(hlpStr.length()>2){
                                         hlpStr=hlpStr.substring(0,2);
                                          proxyPL.setMessage("\t\t\t\t"+res.getString( "proxyPL_Message716") +" "+res.getString( " proxyPL_Message86"));
                                           log.addMessageLinePlusNewLine("\t\t\t\t"+res.getString( "proxyPL_Message716") +" "+res.getString( " proxyPL_Message86"));
                                     }
                                     file.write(ABSUtil.LeftPad(hlpStr,2,'0'));
                                     
                                    // The personalised garment flag is written as a single
                                    // character, "1" for personalised and "0" otherwise.
                                    hlpStr="0";
                                    if(wi.isPersonalizedGarment()){
                                        hlpStr="1";
                                    } 
                                    file.write(hlpStr);
                                    
                                    
                                     file.write("\r\n");
                                 }
                             }
                    }
                   // The bar advances once per employment, matching the unit count set from
                   // employments.size(), whichever branch was taken.
                   proxyPL.incrementBar() ;
              }   
     
       
    }    


	public void exportGarments(ProxyCallbackProgressListener proxyPL, long customerID, String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate) throws ServerArchipelException 
	{
		MyLogFile log = null;	//log file	
		String path = "";
		BufferedWriter file = null;
		String prdCode, sizeCode, hlpStr;

		try 
		{   
			boolean isLTS = CustomerCode.LTS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			boolean isBOH = CustomerCode.BOH.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			boolean isVOS = CustomerCode.VOS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			
			// The id column is 16 characters wide for LTS, BOH and VOS and 15 for the others;
			// sizeCodeLength sets the width of the size column and of the three blank size fillers
			// below, so each line's length depends on the company.
			int IDCodeLength = isLTS || isBOH || isVOS ? 16 : 15; //LTS, BOH and VOS use 16 digits as key
			int sizeCodeLength = isLTS ? 10 : 3;
			
			Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
			
			//open log file----------------------------------
			log = new MyLogFile("InitialUpload_ExportGarments_Customer" + customer.getNumber() + 
					res.getString("KEY3") + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())));
		      log.write(res.getString("msgProcess_started_on") + " " + (new java.util.Date()));
			//open log file----------------------------------			
		
			proxyPL.setMessage(res.getString(" proxyPL_Message88")); 
		    //log file	 
		    log.write(res.getString(" proxyPL_Message88"));	

			//Get path to write export file
			boolean exportSecondary = false;
	
		    try 
		    {
	         // Each setting failure reports the error, ends the progress process and returns; the
	         // finally block still closes the log.
	         path = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), 
	        		 												"PATHFORTRANSFERGDINFO");
	        } 
	        catch(Exception e) 
	        {
	      		proxyPL.setMessage( res.getString(" proxyPL_Message6") + " " +
	    	      		     		"PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_")); 
	      	    //log file	 
	    	    proxyPL.endProcess(session);
	      	    log.write( res.getString(" proxyPL_Message6") + " " +
	      	      		     		"PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_"));
	      	    //log file	 
	      	    ExceptionHandlerServer.handle(e);
	      	    return;
	        }
	        
	        //Use secondary id on export instead of primary when the setting is on
	        try 
	        {
	            exportSecondary = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTSECONDARYIDCODE");
		    }
            catch (Exception e) 
            {
	      		proxyPL.setMessage( res.getString(" proxyPL_Message6") + " " + "EXPORTSECONDARYIDCODE" + " " + res.getString("msgnot_defined_")); 
	      	    //log file	 
	    	    log.write(res.getString(" proxyPL_Message6") + " " + "EXPORTSECONDARYIDCODE" + " " + res.getString("msgnot_defined_")); 
	      	    //log file	 
	    	    proxyPL.endProcess(session);
	      	    
	      	    ExceptionHandlerServer.handle(e);
	      	    return;
            }

	        path += File.separatorChar + customer.getNumber() + File.separatorChar + "DOWNLOAD";
	        File dir = new File(path);
	        boolean forDeletion = false;
	        // mkdirs creates the whole path for the customer; if it fails, the outer catch reports
	        // the error and ends the process.
	        if (!dir.isDirectory()) 
	        {
	            forDeletion = dir.mkdirs();
	            if (!forDeletion) 
	            {
	                throw new Exception("Failed to create file!");
	            }
	        }
	        path = dir.getPath();

	        String fileName = path + File.separatorChar + "Garment.txt";
	        
			Charset asciiCharset = getAsciiCharset();

	        try 
	        {
	           // Garment.txt is written with an ASCII charset; how characters outside ASCII in
	           // names or codes come out depends on FileEncodingWriter.
	           file = new BufferedWriter ( new FileEncodingWriter(fileName, asciiCharset));
	        } 
	        catch (Exception ex) 
	        {
	      		proxyPL.setMessage(  res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage()); 
	      	    //log file	 
	    	    proxyPL.endProcess(session);
	      	    log.write(res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage()); 
	      	    //log file	 
	            ExceptionHandlerServer.handle(ex);
	            return;
	        }
		    //export garments-----------------------------
		    ArrayList garments = pdWearerEmployment.getGarmentsInCirculation(customerID, minGDCode, maxGDCode, fromIssueDate, toIssueDate);

		    // When there are no garments the method returns before any header is written; the
		    // finally block still closes the file, so Garment.txt is left created but empty.
		    if ( garments == null || garments.size() == 0)
	        {	      	
	    		proxyPL.setMessage( res.getString(" proxyPL_Message89")); 
	    	    log.write(res.getString(" proxyPL_Message89"));	
	    	    return;
		    }
			//export header of file------------------------------
			file.write(customer.getSearchName() + "\r\n");
			//Generate Current Timestamp
		    Calendar cal = Calendar.getInstance();
			// The header stamp is day, month, hour, minute with two digits each, for example
			// "05031407" for 5 March at 14:07; it has no year and runs straight into the record
			// count on the same line.
			file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))));
			file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MONTH) + 1)));
			file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))));
			file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE))));

		    //write number of records in header of file---------------------
		    file.write(ABSUtil.LeftPad( String.valueOf(garments.size()), 4, '0') + "\r\n"); 
			//progress bar							
			proxyPL.setNoOfUnitsBar(garments.size());

			prdCode = "";
			sizeCode = "";
			Iterator it = garments.iterator();
			long prevWearer = -1; //a way to track if we changed wearer to display this info
			
			while (it.hasNext())
			{
				UniqueItemNonPool ui = (UniqueItemNonPool) it.next();	

				// Messages about the wearer are only written when the wearer number changes from
				// the previous garment, so garments for the same wearer are grouped under one
				// message when the list is ordered by wearer.
				if (prevWearer != ui.getWearerEmployment().getWearer().getWearerNumber()) 
				{
					//wearer has changed	
		    		proxyPL.setMessage(  res.getString(" proxyPL_Message71") + " " + ui.getWearerEmployment().getWearer().getWearerNumber()); 
		    	    log.write(res.getString(" proxyPL_Message71") + " " + ui.getWearerEmployment().getWearer().getWearerNumber());					
		    	    prevWearer = ui.getWearerEmployment().getWearer().getWearerNumber();
				}
				
				
				// With secondary export on, a garment with no secondary id is skipped, but the bar
				// still moves on. The header count was written from garments.size() before the
				// loop, so it can be higher than the number of data lines.
				if (exportSecondary && (ui.getSecondaryID() == null || ui.getSecondaryID().equals("")))
				{
					//report message to log file: 
					//No secondary id for unique id...Line not exported
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message92") + " " + ui.getPrimaryID() + "." + res.getString("Line_not_exported")); 
		    	    log.write("\t" + res.getString(" proxyPL_Message92") + " " + ui.getPrimaryID() + "." + res.getString("Line_not_exported")); 
					proxyPL.incrementBar();
					continue;
				}

				//Report to interface message 
				if (exportSecondary)
				{
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message94") + " " + ui.getSecondaryID()); 
		    	    log.write("\t" + res.getString(" proxyPL_Message94") + " " + ui.getSecondaryID());
				}
				else
				{
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message90") + " " + ui.getPrimaryID()); 
		    	    log.write("\t" + res.getString(" proxyPL_Message90") + " " + ui.getPrimaryID());
				}
 
				//write '2' as fixed content in file...			
				file.write("2");

//				write wearer number as 15 digits
				file.write(ABSUtil.LeftPad( String.valueOf(ui.getWearerEmployment().getWearer().getWearerNumber()), 15, '0')); 
					
//				write wearer search name
				hlpStr = ui.getWearerEmployment().getWearer().getSearchName();
				// Every record field is fixed width, so longer values are cut and shorter ones
				// padded; if this cut or the padding goes, every later column in the line shifts.
				if (hlpStr.length() > 16) hlpStr = hlpStr.substring(0, 16); //remove any exceeding characters
				file.write( ABSUtil.rightPad(hlpStr, 16, ' '));

//				write product code, cut to 6 chars
				prdCode = ui.getProduct().getLegacyProductCode() == null ? ui.getProduct().getCode() : ui.getProduct().getLegacyProductCode();
				
				// This reassigns prdCode, so the value from the line above is always replaced. An
				// empty legacy code counts as missing here, so the product code is used.
				if( !(ui.getProduct().getLegacyProductCode() == null || ui.getProduct().getLegacyProductCode().equals("")) )
				{
					prdCode = ui.getProduct().getLegacyProductCode();
				}
				else
				{
					prdCode = ui.getProduct().getCode();
				}
				
         
				// Codes longer than 6 characters are cut and a message is logged; the line is
				// still written, so the file keeps its record count.
				if (prdCode.length() > 6)
				{
					file.write(prdCode.substring(0, 6));
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message91") + " " + prdCode + " " + res.getString(" proxyPL_Message83")); 
		    	    log.write("\t" + res.getString(" proxyPL_Message91") + " " + prdCode + " " + res.getString(" proxyPL_Message83"));					
				}
				else
				{
					file.write( ABSUtil.rightPad(prdCode, 6, ' '));  // only 6 chars
				}
				
//				write primary or secondary ID left padded with 0s to IDCodeLength digits
				if (!exportSecondary)
				{
					// Ids longer than IDCodeLength are cut from the left end, keeping the first
					// characters; shorter ones are zero-padded on the left, so "123" becomes 15 or
					// 16 characters ending in "123".
					if (ui.getPrimaryID().length() > IDCodeLength)
					{
						file.write(ui.getPrimaryID().substring(0, IDCodeLength));
						proxyPL.setMessage("\t" + res.getString(" proxyPL_Message90") + " " +
													ui.getPrimaryID() + " " + res.getString(" proxyPL_Message93_2") + 
													IDCodeLength + res.getString(" proxyPL_Message93_3") + IDCodeLength + " " + 
													res.getString(" proxyPL_Message93_4")); 
			    	    log.write("\t" + res.getString(" proxyPL_Message90") + " " +
												ui.getPrimaryID() + " " + res.getString(" proxyPL_Message93_2") + 
												IDCodeLength + res.getString(" proxyPL_Message93_3") + IDCodeLength + " " + 
												res.getString(" proxyPL_Message93_4")); 
					}
					else
					{
						file.write( ABSUtil.LeftPad(ui.getPrimaryID(), IDCodeLength, '0'));
					}	
				}
				else
				{
					if (ui.getSecondaryID().length() > IDCodeLength)
					{
						file.write(ui.getSecondaryID().substring(0, IDCodeLength));
						proxyPL.setMessage("\t" + res.getString(" proxyPL_Message94") + " " +
													ui.getSecondaryID() + " " + res.getString(" proxyPL_Message93_2") + 
													IDCodeLength + res.getString(" proxyPL_Message93_3") + IDCodeLength + " " + 
													res.getString(" proxyPL_Message93_4")); 
			    	    log.write("\t" + res.getString(" proxyPL_Message94") + " " +
												ui.getSecondaryID() + " " + res.getString(" proxyPL_Message93_2") + 
												IDCodeLength + res.getString(" proxyPL_Message93_3") + IDCodeLength + " " + 
												res.getString(" proxyPL_Message93_4")); 
					}
					else
					{
						file.write( ABSUtil.LeftPad(ui.getSecondaryID(), IDCodeLength, '0'));
					}									
				}

//				write last issue date as ddMMyyyy, if no last one write actual one
				if (ui.getUniqueItemFixedInfo().getLastIssueDate() == null)
				{
					// If there is no last issue date, the current time is used. This reuses the
					// calendar from the header, which has already been written.
					cal.setTime(new Timestamp(System.currentTimeMillis()));
				}
				else
				{
					cal.setTime(ui.getUniqueItemFixedInfo().getLastIssueDate());
				}
				// The date is written as two-digit day, two-digit month, then the year unpadded,
				// so a record dated 5 March 2023 gives "05032023"; Calendar.MONTH is zero-based,
				// hence the +1.
				file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))));
				file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MONTH) + 1)));
				file.write( String.valueOf(cal.get(Calendar.YEAR)) );

//				write size code
				sizeCode = ui.getSizeDefinition().getLegacySizeCode() == null ?	ui.getSizeDefinition().getCode() :
												ui.getSizeDefinition().getLegacySizeCode();
				
				if (sizeCode.length() > sizeCodeLength)
				{
					file.write(sizeCode.substring(0,sizeCodeLength));
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message95") + " " + sizeCode + " " + res.getString(" proxyPL_Message96")); 
		    	    log.write("\t" + res.getString(" proxyPL_Message95") + " " + sizeCode + " " + res.getString(" proxyPL_Message96"));					
				}
				else
				{
					file.write( ABSUtil.rightPad(sizeCode, sizeCodeLength, ' '));
				}

//				write garment dispenser number (from wearer employment)
				hlpStr = "";
				// The two characters after the dispenser number are "90" only when the lookup
				// returns true. If the lookup fails, the error is handled and "00" is written, so
				// the line is still exported.
				hlpStr = "00";
				boolean is90 = false;
				try
				{
					is90 = pdWearerEmployment.isAllInvetoryLinesWithPersonalizedGarments(customer.getNumber(), ui.getWearerEmployment().getWearer().getWearerNumber());
				}
				catch (Exception e)
				{
					obvatia.exceptions.ExceptionHandlerServer.handle(e);
				}				
				if (is90)
					hlpStr = "90";
								
				// LeftPad to width 1 pads only an empty value; a dispenser number with several
				// digits makes this field longer.
				file.write( ABSUtil.LeftPad(String.valueOf(ui.getWearerEmployment().getGarmentDispenser().getDispenserNumber()), 1, '0') + hlpStr);
												   
//				write zero and blank filler fields
				file.write("0000000000" + 	
						   "00" +
						   " " +  							
						   "  " + 	
						   ABSUtil.rightPad("", sizeCodeLength, ' ') +
						   ABSUtil.rightPad("", sizeCodeLength, ' ') +
						   ABSUtil.rightPad("", sizeCodeLength, ' '));

				//check kind of quality grade and write appropriate char
				file.write(ui.getUniqueItemFixedInfo().getQualityGrade().isNewGarment() ? "N" : "G");							  

				//write number of washes
				file.write( ABSUtil.LeftPad(String.valueOf(ui.getWashesTotal()), 4, '0') );
//				write reserve
				file.write("        ");
			
//				end line
				file.write("\r\n");
					
				proxyPL.incrementBar();	//progress bar			
			} //while
	   		proxyPL.setMessage( res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + 
	          							" " + res.getString("msgcreated_succesfully_in") + " " + fileName); 
	 	    log.write( res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + 
							" " + res.getString("msgcreated_succesfully_in") + " " + fileName); 
		} 
		catch (ProcessCancelledException e) 
		{
			//nothing to do at this place...
		} 
		catch (Exception e) 
		{
			// On any other failure the process is ended and the error is logged. A failure while
			// writing to the log is ignored so that it does not hide the original exception.
			proxyPL.setMessage( res.getString(" proxyPL_Message87") + " " + e.getMessage()); 
    	    proxyPL.endProcess(session);
    	    
			//log file	
			try
			{
         log.write( res.getString(" proxyPL_Message87") + " " + e.getMessage()); 
			}
		   catch (java.io.IOException ex)
		   {
		   }
		    //log file	    	    
    	    ExceptionHandlerServer.handle(e);	
    	    return;
		}	
		finally
		{
			// file and log are null if setup failed before they were opened, so each is closed
			// only if it exists. Closing the writer flushes the lines that are still buffered.
			if (file != null)
			{
				try
				{
					file.close();
				}
				catch (Exception e)
				{
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			if (log != null)
			{
				//log file
         try 
         {
            log.close();
         } 
         catch (IOException e) 
         {
         }
			}
		}
		return;

	}
	public void exportGarmentsKR(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log,
            BufferedWriter file, long customerID, String minGDCode, String maxGDCode, Date fromIssueDate,
            Date toIssueDate) throws IOException , ServerArchipelException 
    {
        // This calls the longer overload with false and null for the two extra parameters.
        exportGarmentsKR(proxyPL, log, file, customerID, minGDCode, maxGDCode, fromIssueDate, toIssueDate, false, null);
    }


	/*
	 * Exports the garments in circulation of a customer. Interface types 3 and 4 collect UNIMAT records,
	 * the other types write fixed-width lines to the given file.
	 */
	public void exportGarmentsKR(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, BufferedWriter file, long customerID, 
			String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate, boolean includeAssigned, 
			CustomerGarmentDispenser  cgd) throws IOException, ServerArchipelException{

		String hlpStr = null;
		ArrayList garments = null;
		long prevWearer = -1;
		/** The customer. */
		Customer customer = this.pdCustomer.getCustomerMinimalInfo(customerID);
		proxyPL.setMessage(res.getString(" proxyPL_Message88"));
		log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message88"));
		
		/** EXPORTSECONDARYIDCODE - export the secondary ID code instead of the primary one */
		prodCodeIssue = new ArrayList();
		
		// The setting is read from the plant of the session's current business unit. If reading it
		// fails, nothing is exported for this customer.
		boolean exportSecondary = false;
		try{							
			exportSecondary = AppServer.getInstance().getBooleanSettingValue(this.session.getCurrentBusinessUnit().getPlant(), "EXPORTSECONDARYIDCODE");
		}catch (Exception e) {
			proxyPL.setMessage(res.getString(" proxyPL_Message6")+" "+"EXPORTSECONDARYIDCODE"+" "+res.getString("msgnot_defined_"));
			log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message6")+" "+"EXPORTSECONDARYIDCODE"+" "+res.getString("msgnot_defined_"));
			ExceptionHandlerServer.handle(e);
			return;
		}
		garments = pdWearerEmployment.getGarmentsInCirculation(customerID, minGDCode, maxGDCode, fromIssueDate, toIssueDate, includeAssigned);
		// A null or empty list writes no lines and leaves recordsUnimat unchanged, so records from
		// earlier customers stay.
		if (garments != null && garments.size() != 0) {
			// recordsUnimat is created once and filled across calls, so UNIMAT records from
			// several customers add up in the same list.
			if (this.recordsUnimat == null) {
				this.recordsUnimat = new ArrayList();
			}
			
			Customer cust = null;
			try{
				cust = this.pdCustomer.getCustomerMinimalInfo(customerID);
			}catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
			
			proxyPL.setNoOfUnitsBar(garments.size());
			java.util.Iterator it = garments.iterator();
			UniqueItemNonPool ui = null;
			// The legacy code is used only when it is non-null and non-empty; an empty legacy code
			// falls back to the product code.
			String prdCode=""; //Legacy product code if present, otherwise the product code
			String sizeCode=""; //Legacy size code if present, otherwise the size code
			
			while (it.hasNext()) {
								
				ui = (UniqueItemNonPool)it.next();
				
				//Writing the wearer number in the log
				if (prevWearer != ui.getWearerEmployment().getWearer().getWearerNumber()){
					proxyPL.setMessage("\t"+res.getString(" proxyPL_Message71")+" "+ui.getWearerEmployment().getWearer().getWearerNumber());
					log.addMessageLinePlusNewLine("\t"+res.getString(" proxyPL_Message71")+" "+ui.getWearerEmployment().getWearer().getWearerNumber());
					prevWearer = ui.getWearerEmployment().getWearer().getWearerNumber();
				}
				
				//Skips transponders without secondary ID when the EXPORTSECONDARYIDCODE setting is true
				if ( (exportSecondary) && (ui.getSecondaryID() == null || ui.getSecondaryID().equals("")) ){
					proxyPL.setMessage("\t"+res.getString(" proxyPL_Message92")+" "+ui.getPrimaryID()+"."+res.getString("Line_not_exported"));
					log.addMessageLinePlusNewLine("\t"+res.getString(" proxyPL_Message92")+" "+ui.getPrimaryID()+"."+res.getString("Line_not_exported"));
					proxyPL.incrementBar();
					continue;					
				}else if (exportSecondary){
					proxyPL.setMessage("\t"+res.getString(" proxyPL_Message94")+" "+ui.getSecondaryID());
					log.addMessageLinePlusNewLine("\t"+res.getString(" proxyPL_Message94")+" "+ui.getSecondaryID());
				}else{
					proxyPL.setMessage("\t\t"+res.getString(" proxyPL_Message90")+" "+ui.getPrimaryID());
					log.addMessageLinePlusNewLine("\t\t"+res.getString(" proxyPL_Message90")+" "+ui.getPrimaryID());
				}
				
				prdCode = (ui.getProduct().getLegacyProductCode()==null) ? ui.getProduct().getCode() : ui.getProduct().getLegacyProductCode();
				if (ui.getProduct().getLegacyProductCode() != null && !ui.getProduct().getLegacyProductCode().equals("") ) {
					prdCode=ui.getProduct().getLegacyProductCode();
				}else{
					prdCode= ui.getProduct().getCode();
				}
				
				// Unlike the product code, an empty legacy size code is exported as it is; only a
				// null one falls back to the size code.
				sizeCode = (ui.getSizeDefinition().getLegacySizeCode() == null) ? ui.getSizeDefinition().getCode() : ui.getSizeDefinition().getLegacySizeCode();
				
				//Interface types 3 and 4 collect the records for the UNIMAT export
				if ( interfaceType == 3 || interfaceType == 4  ){
				
					// For types 3 and 4 the product code is worked out again with the same rule as
					// above, so the result is the same product code.
					prdCode = (ui.getProduct().getLegacyProductCode()==null) ? ui.getProduct().getCode() : ui.getProduct().getLegacyProductCode();
					String expID = ui.getPrimaryID();//Primary ID to export
					
					if ( exportSecondary ){
						expID = ui.getSecondaryID();//Secondary ID to export
					}
					
					if (ui.getProduct().getLegacyProductCode() != null && !ui.getProduct().getLegacyProductCode().equals("") ) {
						prdCode=ui.getProduct().getLegacyProductCode();
					}else{
						prdCode= ui.getProduct().getCode();
					}

					/** Only garment dispensers with a numeric code are exported */
					if ( ABSUtil.containsJustDigits(ui.getWearerEmployment().getGarmentDispenser().getCode()) ) {
						hlpStr = getIssueGarmentsToWearer(ui.getWearerEmployment().getWearer().getWearerNumber(), 
								ui.getWearerEmployment().getWearer(), expID, prdCode, sizeCode, ui.getWearerEmployment().getGarmentDispenser().getCode(),
								cust, -1, ui.getProduct().getCode(), log);
						recordsUnimat.add(hlpStr);

						// prodCodeIssue keeps each product code once, in the order first seen. It
						// is reset on every call, so it covers only the current customer.
						if ( !prodCodeIssue.contains(prdCode) ){
							prodCodeIssue.add(prdCode);
						}
						
					}else {						
						log.addMessageLinePlusNewLine("\t"+res.getString("GarmentDisp_NotNumeric1")+" "+ui.getWearerEmployment().getGarmentDispenser().getCode()+" "+res.getString("GarmentDisp_NotNumeric2"));
					}					
				}//End OF UNIMAT Interface


				/*Fixed-width line for the other interface types*/
				else{
					/* 0-3 start ID code*/
					file.write("500");

					/* 3-27 and 27-51 transponder ID codes, depending on EXPORTSECONDARYIDCODE*/
					hlpStr = "";
					if ( exportSecondary ){
						hlpStr = ui.getSecondaryID(); //Secondary ID to export
						// Each ID field is 24 characters wide, so with EXPORTSECONDARYIDCODE the
						// secondary ID comes first and the primary ID second; otherwise the
						// primary ID is followed by 24 blanks.
						file.write(ABSUtil.rightPad(hlpStr, 24, ' '));
						
						hlpStr = ui.getPrimaryID(); //Primary ID to export
						file.write(ABSUtil.rightPad(hlpStr, 24, ' '));						
					}else{
						hlpStr = ui.getPrimaryID(); //Primary ID to export
						file.write(ABSUtil.rightPad(hlpStr, 24, ' '));
						hlpStr = "";
						file.write(ABSUtil.rightPad(hlpStr, 24, ' '));
					}				

					/*51-63 product code*/
					file.write(ABSUtil.rightPad(prdCode, 12, ' '));

					/* 63-75 size code*/
					file.write(ABSUtil.rightPad(sizeCode, 12, ' '));

					/** 75-87 - wearer number or customer employee number, empty for the second garment of the pool wearer */
					if (ui.getWearerEmployment().getWearer().isDummyForPool() && ui.getGarmentSequenceNumber() == 2) {
						// The second garment of a pool wearer leaves the 12-character wearer field
						// blank.
						hlpStr = "";
					} else {
						// The customer employee number replaces the wearer number only for
						// interface type 2 when cgd is non-null and its wearer ID field flag is 1.
						boolean useAdminNumber = (interfaceType == 2 && cgd != null && cgd.getUseWearerIDField() == 1);
						hlpStr = (useAdminNumber ? ui.getWearerEmployment().getWearer().getCustomerEmployeeNumber() : String.valueOf(ui.getWearerEmployment().getWearer().getWearerNumber()));
					}
					file.write(ABSUtil.rightPad(hlpStr, 12, ' '));

					/** 87-99 customer number */
					hlpStr = String.valueOf(customer.getNumber());
					file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
					
					/** 99-101 dispenser number, cut to 2 chars */
					hlpStr = String.valueOf(ui.getWearerEmployment().getGarmentDispenser().getDispenserNumber()).trim();
					// The dispenser number field is 2 characters wide, so longer numbers are cut
					// to their first two characters, e.g. "123" becomes "12", and a message is
					// logged.
					if ( hlpStr.length() > 2 ) {
						hlpStr = hlpStr.substring(0,2);
						
						proxyPL.setMessage("\t"+res.getString("proxyPL_Message702")+" "+res.getString(" proxyPL_Message86"));
						log.addMessageLinePlusNewLine("\t"+res.getString("proxyPL_Message702")+" "+res.getString(" proxyPL_Message86"));
					}
					file.write(ABSUtil.rightPad(hlpStr, 2, ' '));

					/** CRLF for next line*/
					file.write("\r\n");
				}//End OF fixed-width line
				
				proxyPL.incrementBar();
			}//END While garments
				
			// The commit runs only when at least one garment was found.
			Transaction.commit();

		}else {
			proxyPL.setMessage("\t"+res.getString(" proxyPL_Message89"));
			log.addMessageLinePlusNewLine("\t"+res.getString(" proxyPL_Message89"));
		}
	}

	/**
	 * Export to garment dispenser.
	 * 
	 * @param plantprocess
	 *            the plantprocess
	 * 
	 * @throws ServerArchipelException
	 *             the exception
	 */
	@SuppressWarnings("deprecation")
	public void exportToGarmentDispenser(PlantProcess plantprocess) throws ServerArchipelException {

		AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
		long absLogProcessJobID = -1;
		int systemSettingLogDestination = 1;
		ScheduledProcessLogFile log = null;

		try {
			// This runs before the plant is set and before logging starts, so if it fails the
			// catch block runs with log still null.
			this.getAsciiCharset();
						
			this.processPlant = plantprocess.getPlant();
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
				systemSettingLogDestination = (absLogProcessJob.isWriteAlsoInFile()) ? 2 : 0;
			}
			// The log is named after the process and the current timestamp; the destination is 2
			// when the job also writes to a file, 0 when it does not, and 1 when there is no job.
			log = new ScheduledProcessLogFile("ExportGarmentDispenser", ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), absLogProcessJobID, systemSettingLogDestination) {
				//Adds the current stack trace to the server log for messages containing the text of proxyPL_Message871
				@Override
				public void addMessageLine(String msg, int priority, boolean addNewLine) throws ServerArchipelException {
					// For any message that contains the proxyPL_Message871 text, the current stack
					// trace is also written to the server log.
					if (msg != null && msg.indexOf(res.getString(" proxyPL_Message871")) >= 0) {
						ExceptionHandlerServer.addToLog( new Timestamp(System.currentTimeMillis())+ " " + ABSUtil.getPrintStackTrace(0,-1));
					}
					super.addMessageLine(msg, priority, addNewLine);
				}
			};//End of Logging
			
			// The export types run one after another in this order; an exception in one skips all
			// that follow and rolls back the transaction.
			this.exportToLCTGarmentDispenser(log, plantprocess);
			this.exportToKRGarmentDispenser(log, plantprocess);

			this.exportToUNIMATGarmentDispenser(log, plantprocess);
			this.exportABSStandardGarmentDispenser(log, plantprocess);
			this.exportWalkAndClosetGarmentDispenser(log, plantprocess);

		} catch (Exception e) {
			// If log is still null here, the next call throws a NullPointerException, which is not
			// caught by the ServerArchipelException handler.
			Transaction.rollback();
			// Writing in the log that a process problem occurred.
			try {
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87")+" "+ e.getMessage());
			} catch (ServerArchipelException e1) {
			}
			
			ExceptionHandlerServer.handle(e);
		} finally {
			if (log != null) {
				try {
					// The log is ended even when the export failed; errors while ending it are
					// ignored.
					log.end(true);
				} catch (ServerArchipelException e) {
				}
			}
		}
	}

	private String getKRFileName(boolean isEnhanced) {
		if(isEnhanced) {			
			// The enhanced name is a lowercase "s" plus a full timestamp, e.g.
			// "s20240105090700.dat"; two calls within the same second give the same name.
			String result = "s";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			result += sdf.format(Calendar.getInstance().getTime());
			return result+".dat";
		} 
		// S + month (1-9, A-C) + day + hour + minute
		String result = "S";
		
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH runs 0-11, so the +1 gives 1-12; months 10, 11 and 12 become A, B and
			// C so the month always takes one character, e.g. November 5 at 09:07 gives "S1105" +
			// "0907" = "SB050907.TXT".
			int monthNumber = (cal.get(Calendar.MONTH) + 1); // calendar month starts 0-11
			if (monthNumber < 10){
				result += String.valueOf(monthNumber);
			}else if(monthNumber == 10){
				result += "A";
			}else if(monthNumber == 11){
				result += "B";
			}else{
				result += "C";
			}
			// Each field is filled to two characters, so the non-enhanced name always has 8
			// characters before ".TXT".
			result += ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));
		return result+".TXT";
			
	}


    /**
     * Writes one fixed-width file per customer, named by getKRFileName, into
     * <PATHFORTRANSFERGDINFO>/<customer number>/DOWNLOAD. The data is first written to a temporary
     * file in the same directory and renamed at the end, so the final name only appears once the
     * file has been closed. Database changes for all customers are committed together at the end;
     * any exception reaching the outer catch rolls them all back.
     */
    public void exportToKRGarmentDispenser(ScheduledProcessLogFile log, PlantProcess plantprocess) throws ServerArchipelException {

        Status statusExported = new Status(AppServer.getInstance().getStatusID("GD", "20", session.getLocale()));

        String errorMsg = null;
        long nrTransExportedAll = 0; //detect fail
        long nrTransAll = 0;
        long nrErrorsAll = 0;
        try {
            //settings
            boolean exportSecondary = false;
            // The default "-1" is replaced by the value read from the settings.
            String ssGarmentDispenserFixCode = "-1";
            String path;
            try {
                // errorMsg is set before each setting is read, so the catch block logs the name of
                // the setting announced last.
                errorMsg = res.getString(" proxyPL_Message6") + " " + "PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_");
                path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "PATHFORTRANSFERGDINFO");
                errorMsg = res.getString(" proxyPL_Message6") + " " + "EXPORTSECONDARYIDCODE" + " " + res.getString("msgnot_defined_");
                exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(),    "EXPORTSECONDARYIDCODE");
                // "-1" means no fixed dispenser code is configured. In that case the dispenser
                // number looked up per line is written instead.
                ssGarmentDispenserFixCode = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(),    "GARMENTSDISPENSERFIXCODE");
            } catch (Exception e) {
                log.addMessageLinePlusNewLine(errorMsg, 3);
                ExceptionHandlerServer.handle(e);
                return;
            }
            java.util.Date now = new Date(System.currentTimeMillis());
            ArrayList customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(), 2, 2);
            if (customers == null || customers.size() == 0) {
                return;
            }
            Iterator it = customers.iterator();
            while (it.hasNext()) {
                ArrayList gdNATransactions = new ArrayList();
                Customer customer = (Customer)it.next();
                log.addMessageLinePlusNewLine(res.getString("Customer") + " " + customer.getNumber() + " " + res.getString("msgInterfaceKR"));
                //check if customer is active for transactions
                if (ABSUtil.compareSQLDates(customer.getDateActive(), now) > 0) {
                    log.addMessageLinePlusNewLine("\t" + res.getString("msgNoExportInterfaceDate") + " " + customer.getDateActive());
                    continue;
                }
                //create recall-transactions for stock (to be regarded as transactions)
                //these recall items are not exported for SMG
                if (!"SMG".equals(AppServer.getInstance().getDatabaseCode())) {
                    ArrayList uiRecall = pdUniqueItem.getNonPoolItemsForRecall(customer.getID());
                    if (uiRecall != null && uiRecall.size() > 0) {
                        Iterator uiRecallIt = uiRecall.iterator();
                        while (uiRecallIt.hasNext()) {
                            UniqueItemNonPool ui = (UniqueItemNonPool)uiRecallIt.next();
                            pdWearerEmployment.createGDTransactionForReturnToStockOrRag(ui.getBusinessUnit(),
                                    ui.getWearerEmployment(), ui, ui.getSizeDefinition(), null, false);
                        }
                    }
                }
                ArrayList transactions = pdGDTransaction.getCollectionToExport(customer.getID(), 2);
                //check on transactions for the customer
                if (transactions == null || transactions.size() == 0) {
                    log.addMessageLinePlusNewLine("\t" + res.getString("There_are_no2"));
                }
                // Counts every fetched line, N/A ones included. The final failure check uses this
                // total.
                nrTransAll += transactions.size();
                //create and go to export-directory
                String path2 = path + File.separatorChar + customer.getNumber() + File.separatorChar + "DOWNLOAD";
                File dir = new File(path2);
                boolean folderCreated = false;
                if (!dir.isDirectory()) {
                    // mkdirs also creates missing parent directories. If it fails, the exception
                    // falls to the outer catch, which rolls back the whole run.
                    folderCreated = dir.mkdirs(); //make also non-existing parents
                    if (!folderCreated) {
                        throw new Exception("Failed to create file!");
                    }
                }
                path2 = dir.getPath();
                //check if it's enhanced interface
                CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
                pdCustomerGarmentDispenser.loadInfo(cgd);
                String fileNameKR = this.getKRFileName(cgd.isEnhanced());
                String fileName = path2 + File.separatorChar + fileNameKR;
                File tempKRFile = null;
                //create temporary file for edit
                if (cgd.isEnhanced())
                    tempKRFile = File.createTempFile(fileNameKR.substring(0, fileNameKR.indexOf(".dat") + 1), ".tmp", dir);
                else
                    tempKRFile = File.createTempFile(fileNameKR.substring(0, fileNameKR.indexOf(".TXT") + 1), ".TMP", dir);
                //open needed file for writing
                BufferedWriter file = null;
                try {
                    Charset asciiCharset = getAsciiCharset();
                    try {
                        file = new BufferedWriter(new FileEncodingWriter(tempKRFile, asciiCharset));
                    } catch (Exception ex) {
                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
                        ExceptionHandlerServer.handle(ex);
                        // continue still runs the finally block. With file still null, nothing is
                        // closed or renamed, and this customer adds nothing to the counters.
                        continue;
                    }
                    //Write the heading
                    file.write("000");
                    file.write("  ");
                    String hlpStr = fileNameKR;
                    hlpStr = ABSUtil.rightPad(hlpStr, 40, ' ');
                    file.write(hlpStr);
                    file.write("  ");
                    Calendar cal = Calendar.getInstance();
                    // Calendar months start at 0, hence the +1. The header ends with year, month,
                    // day, hour, minute and second.
                    file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) + ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH))) +
                            ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) +
                            ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.SECOND))));
                    file.write("\r\n");
                    //for classic interface: for different transactions types, do/don't exports
                    ArrayList<Integer> transactionsExcludedFromExportToGD = new ArrayList<Integer>();
                    // The exclusion list only matters through the condition on each line below.
                    // Lines of an excluded type still get the exported status.
                    if (!cgd.isExportToGD()) {
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(11));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(10));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(14));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(13));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(12));
                    }
                    // wearer data transactions are only exported when export to GD is on and the interface is enhanced
                    if (!cgd.isExportToGD() || !cgd.isEnhanced()) {
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(51));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(50));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(52));
                    }

                    //write out transactions to the file
                    Iterator it2 = transactions.iterator();

                    long nrTransExported = 0; //nr of exported transactions belonging to the customer
                    long nrErrors = 0;
                    //local usages
                    long prevWearerNr = -1;
                    long wearerDispenserNr = 0;
                    long wfID = -1;
                    String prdCode = "";
                    String sizeCode = "";

                    GDTransaction gdTrans;
                    while (it2.hasNext()) {
                        gdTrans = (GDTransaction)it2.next();

                        // Type 90 lines write nothing to the file and are not counted as exported.
                        // Their IDs are collected so their status can be set in bulk after the
                        // loop.
                        if (gdTrans.getGdTransactionType() == 90) {
                            gdNATransactions.add(gdTrans.getID());
                            // N/A transaction: not exported to KR, its status is set to exported afterwards
                            continue;
                        }

                        // separate information in log file per 'new' wearer
                        if (prevWearerNr != gdTrans.getWearerNumber()) {
                            log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message71") + " " + gdTrans.getWearerNumber());
                            prevWearerNr = gdTrans.getWearerNumber();
                        }

                        // excluded transaction types are only skipped when neither export to GD nor the enhanced interface is active;
                        // skipped transactions still get the exported status
                        if (cgd.isExportToGD() || cgd.isEnhanced() || transactionsExcludedFromExportToGD == null || !transactionsExcludedFromExportToGD.contains(Integer.valueOf(gdTrans.getGdTransactionType()))) {
                            switch (gdTrans.getGdTransactionType()) {
                                case 10:
                                case 11:
                                case 14:

                                    //get wearer dispenser nr
                                    wearerDispenserNr = 0;
                                    if (gdTrans.getGarmentDispenserCode() != null && (!(gdTrans.getGarmentDispenserCode().equals("")))) {
                                        try {
                                            // If no dispenser matches this code for the customer,
                                            // the line is skipped and counted as an error.
                                            wearerDispenserNr = HelperService.getIDByCode("GARMENTDISPENSER", "DISPENSERNUMBER", "CUSTOMER_ID", Long.valueOf(customer.getID()), "CODE", gdTrans.getGarmentDispenserCode());
                                        } catch (ExhaustedResultSetException e) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("No_garment_dispenser") + " " + gdTrans.getGarmentDispenserCode() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }

                                    }
                                    //write output record
                                    file.write("400");
                                    // A setting of 0 writes the wearer number; any other value
                                    // writes the admin number. The value is cut to the
                                    // 12-character field and a message is logged.
                                    hlpStr = String.valueOf((cgd.getUseWearerIDField() == 0) ? Long.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message136") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = ""; //24 bytes
                                    if (gdTrans.getCardNumber() != null && (!(gdTrans.getCardNumber().equals("")))) {
                                        hlpStr = gdTrans.getCardNumber();
                                    }
                                    // Record 400 layout after the code: wearer 12, card 24, name
                                    // 40, first name 20, customer 12, department 12, distribution
                                    // point or cost center 12, active date 8, inactive date 8,
                                    // dispenser 2, credit 2, function 6.
                                    file.write(ABSUtil.rightPad(hlpStr, 24, ' '));
                                    hlpStr = ""; //name: 40 bytes
                                    if (gdTrans.getWearerName() != null && (!(gdTrans.getWearerName().equals("")))) {
                                        hlpStr = gdTrans.getWearerName();
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 40, ' '));
                                    hlpStr = ""; //first name: max. 20 bytes
                                    if (gdTrans.getWearerFirstName() != null && (!(gdTrans.getWearerFirstName().equals("")))) {
                                        hlpStr = gdTrans.getWearerFirstName();
                                    }
                                    if (hlpStr.length() > 20) {
                                        hlpStr = hlpStr.substring(0, 20);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 20, ' '));
                                    hlpStr = String.valueOf(customer.getNumber()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message120") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = String.valueOf(gdTrans.getDepartmentNumber()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message120") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    // enhanced interface: distribution point number, classic interface: cost center code
                                    if (cgd.isEnhanced())
                                        hlpStr = String.valueOf(pdWearerEmployment.getDistributionPointNumberForExportToGD(customer.getID(),
                                                gdTrans.getGarmentDispenserCode(), gdTrans.getWearerNumber()));
                                    else
                                        hlpStr = pdWearerEmployment.getCostCenterCodeForInitialUpload(customer.getID(),
                                                gdTrans.getGarmentDispenserCode(), gdTrans.getWearerNumber()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    Calendar cal2 = Calendar.getInstance();
                                    if (gdTrans.getWearerDateActive() != null) {
                                        cal2.setTime(gdTrans.getWearerDateActive());
                                        // Dates are written as year plus two-digit month and day,
                                        // for example 20240305. A missing date becomes 8 spaces so
                                        // later fields keep their columns.
                                        file.write(String.valueOf(cal2.get(Calendar.YEAR)) + ABSUtil.fill2chars(String.valueOf(1 + cal2.get(Calendar.MONTH))) + ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH))));
                                    } else {
                                        file.write(ABSUtil.rightPad(" ", 8, ' '));
                                    }
                                    if (gdTrans.getWearerDateInactive() != null) {
                                        cal2.setTime(gdTrans.getWearerDateInactive());
                                        file.write(String.valueOf(cal2.get(Calendar.YEAR)) + ABSUtil.fill2chars(String.valueOf(1 + cal2.get(Calendar.MONTH))) + ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH))));
                                    } else {
                                        file.write(ABSUtil.rightPad(" ", 8, ' '));
                                    }

                                    // a fixed garment dispenser code from the settings overrides the dispenser number
                                    if (!ssGarmentDispenserFixCode.equals("-1")) {
                                        hlpStr =  String.valueOf(ssGarmentDispenserFixCode);
                                    } else {
                                        hlpStr = String.valueOf(wearerDispenserNr).trim();
                                    }

                                    // The dispenser field is 2 characters. Longer values,
                                    // including a longer fixed code, are cut to their first two
                                    // characters.
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message702") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 2, ' '));
                                    // Credit is right-padded with spaces here, so 5 becomes "5 ".
                                    // Record 200 pads it with leading zeros instead.
                                    hlpStr = String.valueOf(gdTrans.getCredit()).trim();
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message713") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 2, ' '));
                                    hlpStr = ""; //fixed function code
                                    if (gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().equals("")) {
                                        hlpStr = gdTrans.getFunctionCode();
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 6, ' '));
                                    file.write("\r\n");
                                    break;
                                case 12:
                                case 13:
                                    //write output record
                                    file.write("401");
                                    hlpStr = String.valueOf((cgd.getUseWearerIDField() == 0) ? Long.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message136") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    file.write("\r\n");
                                    break;
                                case 20:
                                    UniqueItem ui = null;
                                    RaggedItem rag = null;
                                    if (gdTrans.getPrimaryID() != null && !(gdTrans.getPrimaryID().equals(""))) {
                                        try {
                                            // If the primary ID is not found as a unique item, it
                                            // is looked up as a ragged item. If neither exists,
                                            // the line is only skipped when the secondary ID must
                                            // be exported; otherwise it is written with the data
                                            // it has.
                                            ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
                                        } catch (Exception e) {
                                            rag = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
                                            if (rag == null && exportSecondary) { //skip transaction if item not found, yet only when secondary required( in other case fill in blank)
                                                log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                                nrErrors++;
                                                continue;
                                            }
                                        }
                                    }
                                    String secondaryID = "";
                                    secondaryID = gdTrans.getSecondaryID();
                                    if (exportSecondary && ui != null) {
                                        //skip transaction if secondary not found and secondary required
                                        if ((secondaryID == null || secondaryID.equals("")) && (ui.getSecondaryID() == null || ui.getSecondaryID().equals(""))) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }
                                        // For record 500 the item's secondary ID always replaces
                                        // the one on the transaction. Record 501 uses the item's
                                        // ID only when the transaction carries none.
                                        secondaryID = ui.getSecondaryID();
                                    }
                                    if (exportSecondary && rag != null) {
                                        //skip transaction if secondary not found and secondary required
                                        if ((secondaryID == null || secondaryID.equals("")) && (rag.getSecondaryID() == null || rag.getSecondaryID().equals(""))) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }
                                        secondaryID = rag.getSecondaryID();
                                    }
                                    //get wearerdisp nr
                                    wearerDispenserNr = 0;
                                    if (gdTrans.getGarmentDispenserCode() != null && (!(gdTrans.getGarmentDispenserCode().equals("")))) {
                                        try {
                                            wearerDispenserNr = HelperService.getIDByCode("GARMENTDISPENSER", "DISPENSERNUMBER", "CUSTOMER_ID", Long.valueOf(customer.getID()), "CODE", gdTrans.getGarmentDispenserCode());
                                        } catch (ExhaustedResultSetException e) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("No_garment_dispenser") + " " + gdTrans.getGarmentDispenserCode() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }
                                    }
                                    //write output record
                                    file.write("500");
                                    //primaryID or secondaryID
                                    hlpStr = "";
                                    // The first 24-character field holds the primary ID, or the
                                    // secondary ID when that setting is on. The second field then
                                    // holds the primary ID, and otherwise stays blank.
                                    if (!exportSecondary) {
                                        if (gdTrans.getPrimaryID() == null)
                                            gdTrans.setPrimaryID("");
                                        // IDs longer than 24 characters are cut and logged, so the
                                        // record keeps its fixed width.
                                        if (gdTrans.getPrimaryID().length() > 24) {
                                            hlpStr = gdTrans.getPrimaryID().substring(0, 24); //24 bytes
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message90") + " " + gdTrans.getPrimaryID() + " " + res.getString("proxyPL_Message721"));
                                        } else {
                                            hlpStr = ABSUtil.rightPad(gdTrans.getPrimaryID(), 24, ' ');
                                        }
                                    } else {
                                        if (secondaryID == null)
                                            secondaryID = "";
                                        if (secondaryID.length() > 24) {
                                            hlpStr = secondaryID.substring(0, 24);//24 bytes
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message94") + " " + secondaryID + " " + res.getString("proxyPL_Message721"));
                                        } else {
                                            hlpStr = ABSUtil.rightPad(secondaryID, 24, ' ');
                                        }
                                    }
                                    file.write(hlpStr);

                                    hlpStr = ABSUtil.rightPad(" ", 24, ' ');
                                    if (exportSecondary) {
                                        if (gdTrans.getPrimaryID() == null)
                                            gdTrans.setPrimaryID("");
                                        if (gdTrans.getPrimaryID().length() > 24) {
                                            hlpStr = gdTrans.getPrimaryID().substring(0, 24); //24 bytes
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message90") + " " + gdTrans.getPrimaryID() + " " + res.getString("proxyPL_Message721"));
                                        } else {
                                            hlpStr = ABSUtil.rightPad(gdTrans.getPrimaryID(), 24, ' ');
                                        }
                                    }
                                    file.write(hlpStr);

                                    hlpStr = "";
                                    if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getProductCode(),1);
                                    }

                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = "";
                                    if (gdTrans.getSizeCode() != null && !gdTrans.getSizeCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getSizeCode(),2);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));

                                    hlpStr = "";
                                    // If Unique Item must be TaggedForPool, Do Not write wearerNumber
                                    if (gdTrans.isDummyForPool() != null && gdTrans.isDummyForPool()) {
                                        hlpStr = "";
                                    } else {
                                        hlpStr = String.valueOf((cgd.getUseWearerIDField() == 0) ? Long.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()).trim();

                                        if (hlpStr.length() > 12) {
                                            hlpStr = hlpStr.substring(0, 12);
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message136") + " " + res.getString("proxyPL_Message712"));
                                        }
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));

                                    hlpStr = String.valueOf(customer.getNumber()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message120") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = String.valueOf(wearerDispenserNr).trim();
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message702") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 2, ' '));

                                    file.write("\r\n");
                                    break;
                                case 21:
                                case 22:
                                case 23:
                                    UniqueItem ui1 = null;
                                    RaggedItem rag1 = null;
                                    if (gdTrans.getPrimaryID() != null && !(gdTrans.getPrimaryID().equals(""))) {
                                        try {
                                            ui1 = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
                                        } catch (Exception e) {
                                            rag1 = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
                                            if (rag1 == null && exportSecondary) { //skip transaction if item not found, yet only when secondary required( in other case fill in blank)
                                                log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                                nrErrors++;
                                                continue;
                                            }
                                        }
                                    }
                                    String secondaryID1 = "";
                                    secondaryID1 = gdTrans.getSecondaryID();
                                    if (exportSecondary && ui1 != null) { //skip transaction if secondary not found and secondary required
                                        if ((secondaryID1 == null || secondaryID1.equals("")) && (ui1.getSecondaryID() == null || ui1.getSecondaryID().equals(""))) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }
                                        // The transaction's own secondary ID wins here, and the
                                        // item's is only used as a fallback. A ragged item's ID
                                        // below still replaces it.
                                        if (secondaryID1 == null || secondaryID1.equals("")) {
                                            secondaryID1 = ui1.getSecondaryID();
                                        }
                                    }
                                    if (exportSecondary && rag1 != null) { //skip transaction if secondary not found and secondary required
                                        if ((secondaryID1 == null || secondaryID1.equals("")) && (rag1.getSecondaryID() == null || rag1.getSecondaryID().equals(""))) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }
                                        secondaryID1 = rag1.getSecondaryID();
                                    }

                                    //write output record
                                    file.write("501");
                                    hlpStr = "";
                                    if (!exportSecondary) {
                                        if (gdTrans.getPrimaryID() == null)
                                            gdTrans.setPrimaryID("");
                                        if (gdTrans.getPrimaryID().length() > 24) {
                                            hlpStr = gdTrans.getPrimaryID().substring(0, 24); //24 bytes
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message90") + " " + gdTrans.getPrimaryID() + " " + res.getString("proxyPL_Message721"));
                                        } else {
                                            hlpStr = ABSUtil.rightPad(gdTrans.getPrimaryID(), 24, ' ');
                                        }
                                        file.write(hlpStr);
                                    } else {
                                        if (secondaryID1 == null)
                                            secondaryID1 = "";
                                        if (secondaryID1.length() > 24) {
                                            hlpStr = secondaryID1.substring(0, 24); //24 bytes
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message94") + " " + secondaryID1 + " " + res.getString("proxyPL_Message721"));
                                        } else {
                                            hlpStr = ABSUtil.rightPad(secondaryID1, 24, ' ');
                                        }
                                        file.write(hlpStr);
                                    }
                                    file.write("\r\n");
                                    break;
                                case 30:
                                case 31:
                                    //read out the transaction
                                    if (gdTrans.getProductCode() == null || gdTrans.getProductCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    //write output record for product only
                                    file.write("100");
                                    prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                    file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    //description only for function 100
                                    hlpStr = pdProductListPerCustomer.getPLPCDescriptionForInitialUpload(customer.getID(), gdTrans.getProductCode(), gdTrans.getSizeCode());
                                    file.write(ABSUtil.rightPad(hlpStr, 30, ' '));
                                    file.write("\r\n");
                                    break;
                                case 32:
                                    //no product description name for this function
                                    if (gdTrans.getProductCode() == null || gdTrans.getProductCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    file.write("101");
                                    prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                    file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    file.write("\r\n");
                                    break;
                                case 33:
                                    // Product- and size definition has to be present, in other case cannot export
                                    if (gdTrans.getProductCode() == null || gdTrans.getProductCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    // Size records need both a product and a size code.
                                    if (gdTrans.getSizeCode() == null || gdTrans.getSizeCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message720") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    //write output record for size-layout
                                    file.write("300");
                                    prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                    file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    sizeCode = getLegacyCode(gdTrans.getSizeCode(),2);
                                    file.write(ABSUtil.rightPad(sizeCode, 12, ' '));
                                    file.write("\r\n");
                                    break;
                                case 34:
                                    //no size description name for this function
                                    //Product- and size definition has to be present, in other case cannot export
                                    if (gdTrans.getProductCode() == null || gdTrans.getProductCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    if (gdTrans.getSizeCode() == null || gdTrans.getSizeCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message720") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    file.write("301");
                                    prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                    file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    sizeCode = getLegacyCode(gdTrans.getSizeCode(),2);
                                    file.write(ABSUtil.rightPad(sizeCode, 12, ' '));
                                    file.write("\r\n");
                                    break;
                                case 40:
                                case 41:
                                    if (gdTrans.getFunctionCode() == null || gdTrans.getFunctionCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message719") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    wfID = -1;
                                    try {
                                        // The function code must resolve to a wearer function of
                                        // this customer and load successfully. Otherwise the line
                                        // is skipped as an error.
                                        wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", Long.valueOf(customer.getID()), "CODE", gdTrans.getFunctionCode());
                                    } catch (ExhaustedResultSetException e) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("No_wearerfunction") + " " + gdTrans.getFunctionCode() + "." + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    WearerFunction wearerFunction = new WearerFunction(wfID);
                                    try {
                                        pdWearerFunction.loadInfo(wearerFunction);
                                    } catch (ExhaustedResultSetException e) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("No_wearerfunction") + " " + gdTrans.getFunctionCode() + "." + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    file.write("200");
                                    file.write(ABSUtil.rightPad(gdTrans.getFunctionCode(), 6, ' '));
                                    file.write(ABSUtil.rightPad(wearerFunction.getDescription(), 30, ' '));
                                    file.write("0"); //export type is always 0
                                    if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
                                        prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                        file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    } else {
                                        file.write(ABSUtil.rightPad(" ", 12, ' ')); //12 fields
                                    }
                                    hlpStr = String.valueOf(gdTrans.getCredit()).trim();
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("credit") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    // Credit is zero-padded on the left to 2 digits here, so 5
                                    // becomes "05".
                                    file.write(ABSUtil.LeftPad(hlpStr, 2, '0'));
                                    file.write("\r\n");
                                    break;
                                case 42:
                                    if (gdTrans.getFunctionCode() == null || gdTrans.getFunctionCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message719") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    file.write("201");
                                    file.write(ABSUtil.rightPad(gdTrans.getFunctionCode(), 6, ' '));
                                    if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
                                        prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                        file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    } else {
                                        file.write(ABSUtil.rightPad(" ", 12, ' ')); //12 fields
                                    }
                                    file.write("\r\n");
                                    break;
                                case 50:
                                case 51:
                                    file.write("600");
                                    hlpStr = String.valueOf((cgd.getUseWearerIDField() == 0) ? Long.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message136") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = "";
                                    if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getProductCode(),1);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = "";
                                    if (gdTrans.getSizeCode() != null && !gdTrans.getSizeCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getSizeCode(),2);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = String.valueOf(gdTrans.getCredit()).trim();
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("credit") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 2, ' '));
                                    hlpStr = String.valueOf(gdTrans.getChangesPerWeek()).trim();
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message716") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    // Changes per week are cut to 2 characters and zero-padded, so
                                    // 3 becomes "03".
                                    file.write(ABSUtil.LeftPad(hlpStr, 2, '0'));
                                    if (gdTrans.isPersonalizedItem())
                                        hlpStr = "1";
                                    else
                                        hlpStr = "0";
                                    // If Unique Item must be TaggedForPool, it cannot be set personalized.
                                    if (gdTrans.isDummyForPool() != null && gdTrans.isDummyForPool())
                                        hlpStr = "0";
                                    file.write(hlpStr);
                                    file.write("\r\n");
                                    break;
                                case 52:
                                    file.write("601");
                                    hlpStr = String.valueOf((cgd.getUseWearerIDField() == 0) ? Long.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message136") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = "";
                                    if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getProductCode(),1);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = "";
                                    if (gdTrans.getSizeCode() != null && !gdTrans.getSizeCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getSizeCode(),2);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    file.write("\r\n");
                                    break;
                                // Unknown transaction types write nothing. They are not counted
                                // and do not get the exported status.
                                default:
                                    continue;
                            }
                            // add to transactionNr
                            nrTransExported += 1;
                        }
                        // set status of GDTransaction to exported
                        try {
                            gdTrans.setStatus(statusExported);
                            pdGDTransaction.store(gdTrans);
                        } catch (Exception e) {
                            log.addMessageLinePlusNewLine(res.getString("msgErrorChangingStatus") + " : " + gdTrans);
                            nrErrors++;
                        }
                    }

                    // Enhanced-interface records are appended after the per-transaction records
                    // and before the "999" trailer. Their count is added to this customer's
                    // exported total.
                    nrTransExported += exportTransactionsForEnhancedInterface(log, customer, file, cgd);
                    file.write("999\r\n");
                    log.addMessageLinePlusNewLine("Export " + fileNameKR);
                    log.addMessageLinePlusNewLine(">" + nrTransExported + res.getString("transactions_exported") + " " + nrErrors + " " + res.getString("errors_encountered_"));
                    log.addMessageLinePlusNewLine("");
                    log.addMessageLinePlusNewLine(res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + " " + res.getString("msgcreated_succesfully_in") + " " + fileName);
                    log.addMessageLinePlusNewLine("");

                    // set the status of all N/A transactions to exported
                    if (gdNATransactions != null && gdNATransactions.size()!= 0){
                        // N/A transactions never reach the per-line status update, so they are
                        // marked exported here in one call. This only happens after the file body
                        // has been written without an exception.
                        pdGDTransaction.setNAGDTransactionsExported(customer.getID(), gdNATransactions, 2);
                    }

                    //set last export and nr trans exported
                    cgd.setLastExport(new Date(System.currentTimeMillis()));
                    cgd.setNumberTransExported((int)nrTransExported);
                    // Everything fetched for the customer that was not counted as exported is
                    // stored as errors. That includes N/A and skipped lines. For example, 10
                    // fetched with 7 exported stores 3. Lines counted by
                    // exportTransactionsForEnhancedInterface also reduce this number.
                    cgd.setNumberErrors((int)(transactions.size() - nrTransExported));
                    pdCustomerGarmentDispenser.store(cgd);

                    nrTransExportedAll += nrTransExported;
                    nrErrorsAll += nrErrors;
                } catch (IOException | ServerArchipelException e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, res.getString(" proxyPL_Message87") + ABSUtil.getPrintStackTrace(0, -1));
                    log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
                } finally {
                    // The file is only closed and renamed when the writer was opened. If opening
                    // failed, the temporary file is left under its temporary name.
                    if (file != null) {
                        try {
                            file.flush();
                            file.close();
                            //Rename temp file to real KR file
                            File fileKR = new File(fileName); // Final KR file
                            boolean isFileRenamed = false;
                            // renameTo reports failure through its return value, not an exception,
                            // so the result has to be checked and logged.
                            isFileRenamed = tempKRFile.renameTo(fileKR);
                            if (!isFileRenamed)
                                log.addMessageLinePlusNewLine(res.getString("fileNotRenamed") + " " + tempKRFile + "\r\n");
                        } catch (Exception e) {
                            log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message871") + "..." + " " + res.getString("proxyPL_Message200") + " " + fileNameKR + "\t" + e.getMessage() + "\r\n" + res.getString("msgFailedExportGD"));
                            // Zeroing the overall export count makes the check after the loop
                            // raise the failure exception, provided transactions and errors were
                            // counted. This happens even if earlier customers exported fine.
                            nrTransExportedAll = 0; //mark the export as failed
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                }
            }
            // This is the only commit, made after every customer is processed. Status updates,
            // recall transactions and dispenser statistics for all customers therefore stand or
            // fall together.
            Transaction.commit();
        } catch (Exception e) {
            // Any Exception not handled per customer lands here, including the directory-creation
            // failure. It undoes the work for every customer in this run, and the method returns
            // without the failure check below.
            Transaction.rollback();
            try {
                log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
            } catch (ServerArchipelException e1) {
                //ignore
            }
            ExceptionHandlerServer.handle(e);
            return;
        }
        //if at least 1 transaction succeeded (nrTransExportedAll > 0) -> no exception
        if (nrTransAll > 0 && nrTransExportedAll == 0 && nrErrorsAll > 0) {
            //in this case fail
            throw new ServerArchipelException(res.getString("msgFailedExportGD"));
        } else if (nrErrorsAll > 0) {
            //still counted as success, yet the errors are reported in the process status
            plantprocess.setStatus(6);
        }
    }


	public int exportTransactionsForEnhancedInterface(ScheduledProcessLogFile log,
			Customer customer,	BufferedWriter file,
			CustomerGarmentDispenser cgd) throws ServerArchipelException, IOException {

		// Non-enhanced dispensers export nothing. Departments are written before distribution
		// points, so the 120 lines come first in the file.
		if(!cgd.isEnhanced())
			return 0;

		int nrTransExported = 0;
		nrTransExported += this.exportDepartmentData(log,customer,file);
		nrTransExported += this.exportDistributionPointData(log,customer,file);

		return nrTransExported;
	}

	/**
	 * Writes one fixed-width line per distribution point not yet exported: "130", department
	 * number (6), point number (2), description (40), cost center code (12) and description (30),
	 * delivery point code (2) and description (30), then an active flag. That makes
	 * 3+6+2+40+12+30+2+30+1 = 126 characters plus CRLF. Values that are too long are cut and a
	 * warning is logged; shorter ones are padded with spaces on the right.
	 */
	public int exportDistributionPointData(ScheduledProcessLogFile log, Customer customer, BufferedWriter file) throws ServerArchipelException, IOException {
		ArrayList<DistributionPoint> distributionPointsNotExported = this.pdCustomerGarmentDispenser.getDistributionPointsNotExported(customer.getID());
		if(distributionPointsNotExported == null || distributionPointsNotExported.size() == 0)
			return 0;

		int nrTransExported = 0;
		for(DistributionPoint dp : distributionPointsNotExported) {
			file.write("130");
			String hlpStr = String.valueOf(dp.getDepartment().getNumber()).trim();
			if(hlpStr.length()>6) {
				hlpStr = hlpStr.substring(0,6);
				log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message121") + " " + res.getString("proxyPL_Message83")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,6,' '));

			hlpStr = String.valueOf(dp.getDistributionPointNumber()).trim();
			if(hlpStr.length()>2) {
				hlpStr = hlpStr.substring(0,2);
				log.addMessageLinePlusNewLine("\t" + res.getString("distribution_point") + " " + res.getString("Number") + " " + res.getString(" proxyPL_Message86")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,2,' '));

			hlpStr = dp.getDescription();
			if(hlpStr.length()>40) {
				hlpStr = hlpStr.substring(0,40);
				log.addMessageLinePlusNewLine("\t" + res.getString("distribution_point") + " " + res.getString(" proxyPL_Message148") + " " + res.getString("msgLongerThan40")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,40,' '));

			hlpStr = dp.getCostCenter().getCode();
			if(hlpStr.length()>12) {
				hlpStr = hlpStr.substring(0,12);
				log.addMessageLinePlusNewLine("\t" + res.getString("CostCenter") + " " + res.getString("code") + " " + res.getString("proxyPL_Message712")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,12,' '));

			hlpStr = dp.getCostCenter().getDescription();
			if(hlpStr.length()>30) {
				hlpStr = hlpStr.substring(0,30);
				log.addMessageLinePlusNewLine("\t" + res.getString("CostCenter") + " " + res.getString(" proxyPL_Message148") + " " + res.getString("msgLongerThan30")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,30,' '));

			hlpStr = dp.getDeliveryPoint().getCode();
			if(hlpStr.length()>2) {
				hlpStr = hlpStr.substring(0,2);
				log.addMessageLinePlusNewLine("\t" + res.getString("DeliveryPoint") + " " + res.getString("code") + " " + res.getString(" proxyPL_Message86")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,2,' '));

			hlpStr = dp.getDeliveryPoint().getDescription();
			if(hlpStr.length()>30) {
				hlpStr = hlpStr.substring(0,30);
				log.addMessageLinePlusNewLine("\t" + res.getString("DeliveryPoint") + " " + res.getString(" proxyPL_Message148") + " " + res.getString("msgLongerThan30")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,30,' '));

			// The flag is inverted: "0" for an active point and "1" for an inactive one.
			hlpStr = (dp.isActive() ? "0" : "1");
			file.write(hlpStr);
			file.write("\r\n");
			nrTransExported++;
		}

		return nrTransExported;
	}

	/**
	 * Writes one fixed-width line per department not yet exported: "120", number (6), description
	 * (40) and an active flag, i.e. 50 characters plus CRLF. A null or empty list writes nothing
	 * and returns 0.
	 */
	public int exportDepartmentData(ScheduledProcessLogFile log, Customer customer, BufferedWriter file) throws ServerArchipelException, IOException {
		ArrayList<Department> departmentsNotExported = this.pdCustomerGarmentDispenser.getDepartmentsNotExported(customer.getID());
		if(departmentsNotExported == null || departmentsNotExported.size() == 0)
			return 0;

		int nrTransExported = 0;
		for(Department dep : departmentsNotExported) {
			file.write("120");
			String hlpStr = String.valueOf(dep.getNumber()).trim();
			if(hlpStr.length()>6) {
				hlpStr = hlpStr.substring(0,6);
				log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message121") + " " + res.getString("proxyPL_Message83")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,6,' '));
			hlpStr = dep.getDescription();
			if(hlpStr.length()>40) {
				hlpStr = hlpStr.substring(0,40);
				log.addMessageLinePlusNewLine("\t" + res.getString("msgSPDepartment") + " " + res.getString(" proxyPL_Message148") + " " + res.getString("msgLongerThan40")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,40,' '));
			// As with distribution points, "0" marks an active department and "1" an inactive one.
			hlpStr = (dep.isActive() ? "0" : "1");
			file.write(hlpStr);
			file.write("\r\n");
			nrTransExported++;
		}

		return nrTransExported;
	}

	/**
	 * Returns the first type-20 transaction whose product code equals prodCode, or null. Entries
	 * with a null product code never match.
	 */
	private GDTransaction checkIssueProdCode(ArrayList transactions, String prodCode) {
		for(Iterator it = transactions.iterator();it.hasNext();) {
			GDTransaction gdTrans = (GDTransaction)it.next();
			if(gdTrans.getGdTransactionType() == 20 &&
			   gdTrans.getProductCode()!=null&&gdTrans.getProductCode().equals(prodCode)) {
				return gdTrans;
			}
		}
		return null;
	}

	/**
	 * Quotes strRead and cuts it to posNr characters, e.g. ("ABCDE",3) gives "ABC" with the
	 * quotes. Null or empty input gives a pair of empty quotes. Unlike the other field helpers, no
	 * comma is appended.
	 */
	private String getExportStr(String strRead,int posNr) {
		String hlpStr="\"\"";
		if(strRead!=null&&!strRead.equals("")) {
			if(strRead.length()>posNr)
				hlpStr="\""+strRead.substring(0,posNr)+"\"";
			else
				hlpStr="\""+strRead+"\"";
			return hlpStr;
		}
		return "\"\"";
	}

	private String getGarmDispenser(String garmDisp,long gdID,ScheduledProcessLogFile log) throws ServerArchipelException {
		// The code is cut to three characters before any warning is logged, so an over-long value
		// is exported truncated.
		String hlpStr=getExportStr(garmDisp,3)+",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			if(garmDisp!=null&&!garmDisp.equals("")) {
				if(garmDisp.length()>3) {
					log.addMessageLinePlusNewLine("\t"+gdStr+res.getString("GarmentDisp_NotNumeric1")+" "+garmDisp+" "+res.getString("GarmentDisp_BigValue"));
				}
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
			log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
		}
		return hlpStr;
	}

	private String getFunctionCode(String funcCode,long gdID, ScheduledProcessLogFile log) throws ServerArchipelException {
		return getFunctionCode(funcCode, gdID, log, -1);
	}

	private String getFunctionCode(String funcCode,long gdID, ScheduledProcessLogFile log, int gdInterface) throws ServerArchipelException {
		String hlpStr = "";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			if(funcCode != null) {
				funcCode = funcCode.trim();
				// Only an all-digit or blank code is exported; anything else becomes an empty
				// quoted field and is not logged.
				if(ABSUtil.containsJustDigits(funcCode)|| funcCode.equals("")) {
					// interface type 2 allows at most two characters
					if(gdInterface == 2) {
						if(funcCode.length()>2) {
							hlpStr="\""+funcCode.substring(0,2)+"\",";
						} else {
							hlpStr = "\"" + funcCode + "\",";
						}
					} else {
						hlpStr = "\"" + funcCode + "\",";
					}
				} else {
					hlpStr = "\"\",";
				}
			} else {
				hlpStr = "\"\",";
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
			}
		}
		return hlpStr;
	}

	/**
	 * Quoted field of at most 15 characters followed by a comma; longer IDs are cut and logged
	 * with the dispenser ID prefix.
	 */
	private String getPrimaryID(String primaryID,long gdID,ScheduledProcessLogFile log) {
		String hlpStr = "\"\",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			if(primaryID==null) {
				hlpStr = "\"\",";
			} else if(primaryID.length()>15) {
				hlpStr = "\"" + primaryID.substring(0,15) + "\",";
				log.addMessageLinePlusNewLine("\t"+gdStr+res.getString("PrimaryID_BigStr1")+" "+primaryID+" "+res.getString("PrimaryID_BigStr2"));
			} else {
				hlpStr = "\"" + primaryID + "\",";
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException f) {
				ExceptionHandlerServer.handleWithLogOnly(f,f.getMessage());
			}
		}
		return hlpStr;
	}

	private String getProductCode(String prodCode,long gdID,ScheduledProcessLogFile log) {
		String hlpStr = "\"\",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			if(prodCode != null && !prodCode.equals("")) {
				if(prodCode.length()>10) {
					hlpStr = "\"" + prodCode.substring(0,10) + "\",";
					log.addMessageLinePlusNewLine("\t"+gdStr+res.getString("ProductCode_BigStr1")+" "+prodCode+" "+res.getString("ProductCode_BigStr2"));
				} else {
					hlpStr = "\"" + prodCode + "\",";
				}
			} else {
				hlpStr = "\"\",";
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException ex) {
			}
		}
		return hlpStr;
	}

	private String getWearerNumber(long wearerNr,long gdID,ScheduledProcessLogFile log) throws ServerArchipelException {
		String hlpStr = "\"\",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			// A long can have up to 19 digits plus a sign, so the 15-character cut really can
			// apply.
			String swearerNr = String.valueOf(wearerNr).trim();
			if(swearerNr.length()>15) {
				hlpStr = "\"" + swearerNr.substring(0, 15) + "\",";
				log.addMessageLinePlusNewLine("\t"+gdStr+res.getString("WearerNr_BigStr")+" "+swearerNr+" "+res.getString("ProductCode_BigStr2"));
			} else {
				hlpStr = "\"" + swearerNr + "\",";
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException ex) {
			}
		}
		return hlpStr;
	}

	/**
	 * The customer employee number is used when it is set; otherwise the wearer number is used.
	 * With no wearer an empty field is returned and a warning is logged.
	 */
	private String getAdminNr(Wearer w,long gdID,ScheduledProcessLogFile log) throws ServerArchipelException {
		String hlpStr = "\"\",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		gdStr=gdStr+res.getString("msgWarning")+": ";
		try {
			if(w!=null) {
				if(w.getCustomerEmployeeNumber()==null||w.getCustomerEmployeeNumber().equals("")) {
					hlpStr = "\"" + w.getWearerNumber() + "\",";
				} else {
					hlpStr = "\"" + w.getCustomerEmployeeNumber() + "\",";					
				}
			} else {
				log.addMessageLinePlusNewLine("\t"+gdStr+res.getString("msgSPWearer")+" "+res.getString("msgNoAdminNr"));
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException ex) {
			}
		}
		return hlpStr;
	}

	private String getCustNr(Customer cust,long gdID,ScheduledProcessLogFile log) throws ServerArchipelException {
		String hlpStr = "\"\",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			if(cust!=null) {
				String custNr = String.valueOf(cust.getNumber()).trim();
				hlpStr = "\"" + custNr + "\",";
			} else {
				hlpStr = "\"\",";
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException ex) {
			}
		}
		return hlpStr;
	}

	/**
	 * The status is stored only when the dispenser code is all digits. Returns true only if the
	 * store succeeded; failures are written to log and not rethrown.
	 */
	private boolean addGDTrans(GDTransaction gdTrans, MyLogFile log, Status statusExported) throws ServerArchipelException {
		boolean statusUpd=false;
		try {
			if(ABSUtil.containsJustDigits(gdTrans.getGarmentDispenserCode())) {
				try {
					gdTrans.setStatus(statusExported);
					this.pdGDTransaction.store(gdTrans);
					statusUpd=true;
				} catch(Exception e) {
					log.write(res.getString("msgErrorChangingStatus")+" : "+gdTrans);
				}
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.write(res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(IOException f) {
			}
		}
		return statusUpd;
	}

	/**
	 * Uses the transaction's own secondary ID first. The ragged-item lookup runs only when the
	 * unique-item lookup throws, not when it returns null. Lookup failures leave "" as the result.
	 */
	private String getSecondaryID(GDTransaction gdTrans) {
		String strID="";
		strID=gdTrans.getSecondaryID();
		if(strID==null||strID.equals("")) {
			UniqueItem ui=null;RaggedItem rag=null;
			if(gdTrans.getPrimaryID()!=null&&!gdTrans.getPrimaryID().equals("")) {
				try {
					ui=this.pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(),gdTrans.getPrimaryID());
					if(ui!=null) {
						strID=ui.getSecondaryID();
					}
				} catch(Exception e) {
					try {
						rag=(RaggedItem)this.pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(),gdTrans.getBusinessUnit().getID());
						if(rag!=null&&strID.equals(""))
							strID=rag.getSecondaryID();
					} catch(Exception f) {
					}
				}
			}
		}
		return strID;
	}

	/**
	 * A null transaction is invalid. Types 20 to 23 need a non-empty secondary ID, and only when
	 * exportSecondary is set; all other types pass.
	 */
	private boolean isValidSecondaryID(boolean exportSecondary,GDTransaction gdTrans) {
		if(gdTrans==null)
			return false;
		// only transaction types 20 to 23 need a secondary ID
		if((gdTrans.getGdTransactionType() != 20&&
			gdTrans.getGdTransactionType() != 21&&
			gdTrans.getGdTransactionType() != 22 &&
			gdTrans.getGdTransactionType() != 23)) {
			return true;
		} else {
			if(!exportSecondary)
				return true;
		}
		String strID=getSecondaryID(gdTrans);
		if(strID==null||strID.equals(""))
			return false;
		return true;
	}

	/**
	 * Writes the G1 file before the G2 file; each uses its own count and customer list.
	 */
	private void exportInterfaceType(String pathFile, ScheduledProcessLogFile log) {
		this.exportInInterfaceTypeFile(this.nG1,"G1",this.exportCustG1,pathFile, log);
		this.exportInInterfaceTypeFile(this.nG2,"G2",this.exportCustG2,pathFile, log);
	}

	/**
	 * Merges the per-customer EXP2UNI.TXT files listed in arrayRecord into
	 * dirPath/intType/DOWNLOAD/EXP2UNI.TXT. arrayRecord must hold Long customer numbers; any other
	 * element type fails the unboxing cast. Write errors are logged here and never reach the
	 * caller.
	 */
	private void exportInInterfaceTypeFile(long nRecord, final String intType, final ArrayList arrayRecord, final String dirPath, ScheduledProcessLogFile log) {
		BufferedWriter f = null;
		String pathFile = dirPath + File.separatorChar + intType + File.separatorChar + "DOWNLOAD";

		File dir = new File(pathFile);

		try {
			boolean folderCreated = false;
			// mkdirs returning false when the folder is absent means it could not be created; the
			// IOException jumps to the outer handler, so no file is written.
			if(!dir.isDirectory()) {
				folderCreated = dir.mkdirs();
				if(!folderCreated) {
					throw new IOException("Failed to create file!");
				}
			}

			pathFile = dir.getPath();
			pathFile = pathFile + File.separatorChar + "EXP2UNI.TXT";

			Charset asciiCharset = getAsciiCharset();
			f = new BufferedWriter(new FileEncodingWriter(pathFile,asciiCharset));

			// Header line: "0", then the date as yyyyMMdd, then the time as HHmm, then the record
			// count, all quoted, e.g. "0","20240131","1405","3". The date and the time come from
			// two separate calls to Calendar.getInstance().
			f.write("\"0\",\"" + this.fmt.format(Calendar.getInstance().getTime()) + "\",");
			f.write("\"" + this.timeFormat.format(Calendar.getInstance().getTime()) + "\",\"" + nRecord + "\"");
			f.write("\r\n");

			// The header's fourth field is nRecord as given by the caller, not a count of copied
			// lines; when it is zero the customer files are never read, even if arrayRecord holds
			// entries.
			if(nRecord > 0) {
				BufferedReader input;
				for(Iterator itCust = arrayRecord.iterator();itCust.hasNext();) {
					long custNr = (Long)itCust.next();
					String pathCustFile = dirPath + File.separatorChar + String.valueOf(custNr) + File.separatorChar + "DOWNLOAD" + File.separatorChar + "EXP2UNI.TXT";

					input = null;
					try {
						FileInputStream fis = new FileInputStream(pathCustFile);
						input =  new BufferedReader(new InputStreamReader(fis,asciiCharset));
						String line = null;
						boolean firstLine = true;

						// copy the customer file without its header line
						while(( line = input.readLine())!=null){
							if(firstLine) {
								firstLine = false;
								continue;
							}
							f.write(line);
							f.write("\r\n");
						}
					} catch(FileNotFoundException ex){
						try {
							log.addMessageLinePlusNewLine(res.getString("msgErrorFileNotFound_") + " " + pathCustFile);
						} catch (ServerArchipelException e) {
							ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
						}
					} catch(IOException ex){
						try {
							log.addMessageLinePlusNewLine(res.getString("msgErrorRead") + " " + pathCustFile);
						} catch (ServerArchipelException e) {
							ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
						}
					} finally {
						try {
							if (input != null) {
								//close "input" and its underlying stream
								input.close();
							}
						} catch (IOException ex) {
						}
					}
				}
			}
		} catch(IOException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,res.getString("msgErrorWrite"));
		} finally {
			try{
				if(f != null) {
					f.close();
				}
			} catch(IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,res.getString("msgErrorWrite"));
			}
		}
	}


	public void exportToUNIMATGarmentDispenser(ScheduledProcessLogFile log, PlantProcess plantprocess) throws ServerArchipelException {
		Status statusExported = new Status(AppServer.getInstance().getStatusID("GD", "20", session.getLocale()));
		
		String errorMsg = null;
		List<String> wearerFunction = null;
		String functionCode = null;
		
		try {
			this.processPlant = plantprocess.getPlant();
			String path;
			boolean exportSecondary;
			try {
				// The message is built before the lookup so the catch block can log which setting
				// is missing. Any failure here ends the whole run before anything is exported.
				errorMsg = res.getString(" proxyPL_Message6") + " " + "PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_");
				path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "PATHFORTRANSFERGDINFO");
				exportSecondary = false;
			}
			catch (Exception ex) {
				log.addMessageLinePlusNewLine(errorMsg, 3);
		        ExceptionHandlerServer.handle(ex);
		        return;
			}

			//Check if ExportSecondaryIDCode is used
			try {
				errorMsg = res.getString(" proxyPL_Message6") + " " + "EXPORTSECONDARYIDCODE" + " " + res.getString("msgnot_defined_");
				exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(), "EXPORTSECONDARYIDCODE");
			}
	        catch (Exception ex) {
	        	log.addMessageLinePlusNewLine(errorMsg, 3);
		        ExceptionHandlerServer.handle(ex);
		        return;
	        }

			// The activation check compares against this moment, taken once per run.
			java.util.Date now = new Date(System.currentTimeMillis());	
			
			// Counters and customer lists are reset at the start of each run because they are
			// fields and the instance may be reused.
			exportCustG1 = new ArrayList();
			exportCustG2 = new ArrayList();
			nG1 = 0;
			nG2 = 0;
			
			//Get all customers that must be exported
			ArrayList customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(), 3, 4);
			
			if ((null == customers) || (customers.size() == 0)) {
				log.addMessageLinePlusNewLine(res.getString("There_are_no1"));
				return;
			}
			//get all customers to be exported
			Iterator it = customers.iterator();

			while (it.hasNext()) {
				
				ArrayList gdNATransactions =  new ArrayList<Long>();
				
				Customer customer = (Customer)it.next();
				
				if (customer.getAssociationType() == 4)
					log.addMessageLinePlusNewLine(res.getString("Customer") //Customer
							+ " " + customer.getNumber() 
							+ " " + res.getString("msgInterfaceUnimatCheckIn")
							);
				else
					log.addMessageLinePlusNewLine(res.getString("Customer") //Customer
							+ " " + customer.getNumber() 
							+ " " + res.getString("msgInterfaceUnimat")
							);
				
				//Customer must be active
				if ((ABSUtil.compareSQLDates(customer.getDateActive() , now)) > 0) {
					log.addMessageLinePlusNewLine("\t" + res.getString("msgNoExportInterfaceDate")
							+ " " + customer.getDateActive()
							);
					continue;
				}
            	 
                // Files go to <PATHFORTRANSFERGDINFO>/<customer number>/DOWNLOAD/EXP2UNI.TXT.
                String path2 = path + File.separatorChar + customer.getNumber()+ File.separatorChar + "DOWNLOAD";
	        	
	        	//Check the directory - whether it exists or not
                File dir = new File(path2);
                //Create dir if not exists
                boolean folderCreated = false;
                // If the directory cannot be created, the IOException ends the whole run and rolls
                // back everything done so far.
                if (!dir.isDirectory()) {
                    folderCreated = dir.mkdirs();
                    if (!folderCreated)
                        throw new IOException("Failed to create file!");
                }
                path2 = dir.getPath();
	        	
	        	this.getKRFileName(true);
	        	String fileName = path2 + File.separatorChar + "EXP2UNI.TXT";
	        	
	        	File outFile = new File(fileName);
				// Created transactions are moved to sent only when no export file is present for
				// this customer.
				if (!outFile.exists()) {
					pdGDTransaction.updateExportCreatedToSent(customer.getID(), this.plantCodesWithKUAModule);
				    log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_UnimatFileNotExists"));
				}
				else {
					log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_UnimatFileExists"));
				}
				
			    BufferedWriter file = null;
	            try {
	            	// The file is written with an ASCII charset.
	            	Charset asciiCharset = getAsciiCharset();
	                try {
	                	file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
	                } catch (Exception ex) {
	                    log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
	                    ExceptionHandlerServer.handle(ex);
	                    // A file that cannot be opened skips only this customer, and the finally
	                    // block below still runs.
	                    continue;
	                }
	    			 
	                long nrTransExported = 0;
	                int nrErrors = 0;
	                ArrayList leftTransaction =  new ArrayList();
	                //Get all transactions for current Customer which should be exported
	                ArrayList transactions = pdGDTransaction.getCollectionToExport(customer.getID(), 1);
					if (transactions != null && transactions.size() > 0) {
						//Check for transaction type of 90, 50, 51, 52 or 30, 31, 32, 33, 34
						Iterator it2 = transactions.iterator();
						while (it2.hasNext()) {
							GDTransaction gdTrans = (GDTransaction) it2.next();
							// These transaction types are never written as lines. Only their IDs
							// are collected, and they are marked exported in one call after this
							// customer's file has been written.
							if (gdTrans.getGdTransactionType() == 90 || gdTrans.getGdTransactionType() == 50
									|| gdTrans.getGdTransactionType() == 51 || gdTrans.getGdTransactionType() == 52
									|| gdTrans.getGdTransactionType() == 30 || gdTrans.getGdTransactionType() == 31
									|| gdTrans.getGdTransactionType() == 32 || gdTrans.getGdTransactionType() == 33
									|| gdTrans.getGdTransactionType() == 34) {																
										gdNATransactions.add(gdTrans.getID());
								continue;
							}
							//A product transaction of type 40 is exported only if there is an issue with the same
							//product code in the list or a transaction for this product is already found
							if (gdTrans.getGdTransactionType() == 40 && 
									gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
								GDTransaction issueTrans = checkIssueProdCode(transactions, gdTrans.getProductCode());
								if (issueTrans != null) {
									//Both transaction must be added in list 
									if (!leftTransaction.contains(issueTrans)) {
										leftTransaction.add(issueTrans);
									}
									
									if (!leftTransaction.contains(gdTrans)) {
										leftTransaction.add(gdTrans);
									}	
									
									continue;
								}
								else {
									//Check if in the list with products there is one like the selected product is
									if (pdGDTransaction.isFoundTransaction(gdTrans.getProductCode())) {
										//This transaction must be added in list
										if (!leftTransaction.contains(gdTrans))
											leftTransaction.add(gdTrans);
										
										continue;
									}
									else {
										log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("msgAddproduct")
							        	 		+ " " + gdTrans.getProductCode() + " " + res.getString("msgToFunction") + " " + gdTrans.getFunctionCode()
							        	 		+ " " + res.getString("msgNotExportNoIssueForThisProduct"));
										continue;
									}
								}
							}
							//It must be added in list
							if (!leftTransaction.contains(gdTrans))
								leftTransaction.add(gdTrans);
						}
					}
					
					ArrayList removeLeftTransaction = new ArrayList();
					long initialTransNr = leftTransaction.size();
					Iterator it2 = leftTransaction.iterator();
					//Set status EXPORTED for the transactions
					while (it2.hasNext()) {
						GDTransaction gdTrans = (GDTransaction) it2.next();
						// Only transactions that pass the secondary ID, function code and numeric
						// GD number checks get the exported status. The checks here must match
						// those in the counting loop and the writing loop, or the header count
						// will not match the lines written.
						if (!isValidSecondaryID(exportSecondary, gdTrans))
							continue;
						//There must be a product with function or wearer with function			        	 		
						if (((gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().equals("")) && 
								ABSUtil.containsJustDigits(gdTrans.getFunctionCode().trim()))
								|| (gdTrans.getGdTransactionType() != 40 && gdTrans.getGdTransactionType() != 41
								&& gdTrans.getGdTransactionType() != 42))
						{
							//GD number must be a number
							if (ABSUtil.containsJustDigits(gdTrans.getGarmentDispenserCode())) {
								try {
									gdTrans.setStatus(statusExported);
									pdGDTransaction.store(gdTrans);									
								}
								catch (Exception e) {
						        	 log.addMessageLinePlusNewLine(res.getString("msgErrorChangingStatus") + " : " + gdTrans);
						        	 // A transaction whose status could not be stored is collected
						        	 // here. It is removed from the list after this loop, so it is
						        	 // neither counted nor written.
						        	 removeLeftTransaction.add(gdTrans);
						        	 nrErrors++;
								}
							}
						}						
					}
					
					// Removal happens outside the iteration because removing from leftTransaction
					// while iterating it would throw ConcurrentModificationException.
					if (removeLeftTransaction != null && removeLeftTransaction.size() > 0) {
						Iterator it3 = removeLeftTransaction.iterator();
						while (it3.hasNext()) {
							GDTransaction gdTrans = (GDTransaction) it3.next();
							leftTransaction.remove(gdTrans);
						}
					}
					
					//Get the number of exported transactions
					it2 = leftTransaction.iterator();
					// Counts the lines the writing loop will skip, using the same conditions. For
					// example, 10 kept transactions with 2 failing, plus 9 recall entries (3
					// lines), give a header count of 10 + 3 - 2 = 11.
					while (it2.hasNext()) {
						GDTransaction gdTrans = (GDTransaction) it2.next();
						if (!isValidSecondaryID(exportSecondary, gdTrans)) {
							nrErrors++;
							continue;
						}
						if (((gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().equals("")) && 
								ABSUtil.containsJustDigits(gdTrans.getFunctionCode().trim()))
								|| (gdTrans.getGdTransactionType() != 40 && gdTrans.getGdTransactionType() != 41 && gdTrans.getGdTransactionType() != 42))
						{
							
							if (!ABSUtil.containsJustDigits(gdTrans.getGarmentDispenserCode())) {
								nrErrors++;
								continue;
							}
							
						}
						else
							nrErrors++;
					}
					
					nrTransExported = leftTransaction.size();
					ArrayList arrayRecall = null;
					//There cannot be recall items when associationType is 4
					if (customer.getAssociationType() != 4) {
						// The recall list is flat: each item takes three consecutive entries
						// (primary ID, GD code, secondary ID). Its size must be a multiple of 3,
						// or next() throws partway through an item.
						arrayRecall = pdUniqueItem.getNonPoolItemsForUnimat(null, customer.getID());			
						if (arrayRecall != null && arrayRecall.size() > 0) {
							//Get number of recall lines and test the garment dispenser code - must be a number
							it2 = arrayRecall.iterator();
							while (it2.hasNext()) {
								String primaryID = (String) it2.next();//PrimaryID
								String garmCode = (String) it2.next();//garm code
								String secID = (String) it2.next();//secondary ID
								
								if (!ABSUtil.containsJustDigits(garmCode)) {
									nrErrors++;
									continue;
								}
								if (exportSecondary && (secID == null || secID.equals(""))) {
									nrErrors++;
									continue;
								}
							}
						}	
						//Number of recall items
						nrTransExported = nrTransExported + arrayRecall.size()/3;
					}

					ArrayList arrayUniqueItemInCirc = new ArrayList();					
					//Items in circulation are exported only when associationType is 4
					if (customer.getAssociationType() == 4) {
						// The check-in list is flat: each item takes four consecutive entries
						// (primary ID, GD code, out-scan date, secondary ID). Its size must be a
						// multiple of 4.
						arrayUniqueItemInCirc = pdUniqueItem.getNonPoolItemsForUnimatCheckIn(null, customer.getID());			
						if (arrayUniqueItemInCirc != null && arrayUniqueItemInCirc.size() > 0) {
							//Get number of item lines and test the garment dispenser code - must be a number
							it2 = arrayUniqueItemInCirc.iterator();
							while (it2.hasNext()) {
								String primaryID = (String) it2.next();//PrimaryID
								String garmCode = (String) it2.next();//garm code
								String dateOutScan = (String) it2.next();//date of out scan
								String secID = (String) it2.next();//secondary ID
								
								if (!ABSUtil.containsJustDigits(garmCode)) {
									nrErrors++;
									continue;
								}
								if (exportSecondary && (secID == null || secID.equals(""))) {
									nrErrors++;
									continue;
								}
							}
						}	
						//Number of items in circulation
						nrTransExported = nrTransExported + arrayUniqueItemInCirc.size()/4;
					}

					// This value goes into the header record and into the customer's export info,
					// so it must equal the number of data lines actually written.
					nrTransExported = nrTransExported - nrErrors;
					if (nrTransExported <= 0)
						log.addMessageLinePlusNewLine("\t" + res.getString("NoLinesExported")  //No lines exported.
					);	                   
	                
	                //Write data for current transactions
	                int interfaceType = pdGarmentDispenser.getInterfaceTypeGarmentDispenser(customer.getID());
	        		if (interfaceType == 1) {
	        			nG1 = nG1 + nrTransExported;
        				exportCustG1.add(Long.valueOf(customer.getNumber()));
	        		}
	        		if (interfaceType == 2) {
	        			nG2 = nG2 + nrTransExported;
        				exportCustG2.add(Long.valueOf(customer.getNumber()));
	        		}
	                
	                
	                // Header record: "0", then the date as yyyyMMdd, the time as HHmm, and the
	                // line count. Every record ends with CRLF.
	                file.write("\"0\"" + "," + "\"" + fmt.format(Calendar.getInstance().getTime()) + "\"" + ",");
	                file.write("\"" + timeFormat.format(Calendar.getInstance().getTime()) + "\"" + "," + "\"" + nrTransExported + "\"");
	                file.write("\r\n");	        
				
	        		long maxGarmNr;

	        		String hlpStr = "";
	        		
	        		
	        		it2 = leftTransaction.iterator();
	        		//write data for each transaction pdGDTransaction
	        		while (it2.hasNext()) {
	        			// Reset for each transaction so a wearer's dispense credit does not carry
	        			// over to a line whose wearer cannot be found.
	        			maxGarmNr = 0; //WearerFunction max Nr of garments
						GDTransaction gdTrans = (GDTransaction) it2.next();
						
						//Get function for wearer if it is not set in Transaction line
						wearerFunction = null;
						
						if (!ABSUtil.containsJustDigits(gdTrans.getGarmentDispenserCode())) {
							log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("GarmentDisp_NotNumeric1")
				        	 		+ " " + gdTrans.getGarmentDispenserCode() + " " + res.getString("GarmentDisp_NotNumeric2"));
				        	 continue;
						}
							
						//There must be a product with function or wearer with function
						if (((gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().equals("")) && 
								ABSUtil.containsJustDigits(gdTrans.getFunctionCode().trim())) ||
								(gdTrans.getGdTransactionType() != 40 && gdTrans.getGdTransactionType() != 41 && gdTrans.getGdTransactionType() != 42))
						{

							//Check if ExportSecondaryIDCode is used
	        	            if (!isValidSecondaryID(exportSecondary, gdTrans)) {
	        					 log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() 
	        	 	        	 		+ "." + res.getString("Line_not_exported"));
	        					continue;
	        	            }

	        	            Wearer wer = null;
	        	            long wearerID = -1;
	        	            
        					try {
								// The wearer is looked up by customer and wearer number. If none
								// is found, wearerID stays -1 and wer stays null, which the record
								// builders below use to choose fallback values.
								wearerID = HelperService.getIDByCode ( 
														"WEARER", 
														"WEARER_ID", 
														"CUSTOMER_ID", Long.valueOf(customer.getID()), 
														"WEARERNUMBER", Long.valueOf(gdTrans.getWearerNumber()) 
														);
							} catch (ExhaustedResultSetException e) {
								wearerID = -1;
								ExceptionHandlerServer.handleWithLogOnly(e, "");
							}
	        	            
	        	    		if (wearerID > 0) {
	        	    			wer = new Wearer(wearerID);
	        	        		try {
	        						pdWearer.loadInfo(wer);
	        						maxGarmNr = pdWearer.getSumDispensCredit(wearerID);	        					
	        					} catch (Exception ex) {
	        						ExceptionHandlerServer.handle(ex);
	        						log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("msgErrorWhenLoadWearerInfo") + " " 
	        	        	                               + gdTrans.getWearerName());	      
	        					}
	        	        	}

	        	    		
	        	    		
						switch (gdTrans.getGdTransactionType()) {
							case  10:
							case  14:
							{
								if (customer != null && customer.getID() > 0 && gdTrans.getWearerNumber() > 0)
									wearerFunction = this.pdWearer.getWearerFunctionForGarmentDispenserExport(customer.getID(), gdTrans.getWearerNumber());									
								
								//First must be taken function from transaction line gdTrans.getFunctionCode()
								
								functionCode = null;
								// Function code precedence: the transaction's own code, then the
								// first non-empty entry of the wearer's function list, then the
								// second, else an empty string.
								if (gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().isEmpty())
									functionCode = gdTrans.getFunctionCode();
								else if (wearerFunction != null && !wearerFunction.isEmpty()) {
									if (wearerFunction.get(0) != null && !wearerFunction.get(0).isEmpty())
										functionCode = wearerFunction.get(0);
									else if (wearerFunction.get(1) != null && !wearerFunction.get(1).isEmpty())
										functionCode = wearerFunction.get(1);
									else
										functionCode = "";
									}
								else
									functionCode = "";

								hlpStr = getAddWearer(gdTrans.getWearerNumber(), 
													  gdTrans.getWearerName() != null ? gdTrans.getWearerName() : "", 
													  wer, 
													  gdTrans.getDepartmentNumber(), 
													  gdTrans.getGarmentDispenserCode(), 
													  customer, 
													  functionCode, 
													  gdTrans.getSex(), 
													  log, 
													  maxGarmNr, 
													  gdTrans.getID(),
													  gdTrans.getAdminNr() != null ? gdTrans.getAdminNr() : "",
													  3
													  );
								file.write(hlpStr);
	    						file.write("\r\n");
							}
							break;

							case  11:
							case  12:
							case  13:
							{
								// Type 11 writes record "5" with the full wearer fields. Types 12
								// and 13 write record "7" with wearer number, admin number, GD
								// number and customer number only.
								if (gdTrans.getGdTransactionType() == 11)
									hlpStr = "\"5\",";
								
								if (gdTrans.getGdTransactionType() == 12 || 
										gdTrans.getGdTransactionType() == 13)
									hlpStr = "\"7\",";

								//Wearer number
								hlpStr += getWearerNumber(gdTrans.getWearerNumber(), gdTrans.getID(), log);
								//OldAdminNumber
								if (wer == null) // If wearer is not valid by this customer, adminnr is the same as wearernr (simulation!)
									hlpStr += "\"" + (gdTrans.getAdminNr() == null ? String.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()) + "\"" + ",";
								else {
									if (gdTrans.getGdTransactionType() == 11) {
										hlpStr += "\"" + ((gdTrans.getOldAdminNumber() != null ) ? gdTrans.getOldAdminNumber() : (gdTrans.getAdminNr() != null ) ? gdTrans.getAdminNr() : "") + "\"" + ",";
									}
									else {
										hlpStr += getAdminNr(wer, gdTrans.getID(), log);
									}
								}
								//WearerName
								if (gdTrans.getGdTransactionType() == 11)
									hlpStr += getExportStr(wer != null ? gdTrans.getWearerName() : "", 40) + ",";
								//OldGDNumber
								if (gdTrans.getGdTransactionType() == 11) {
									hlpStr += "\"" + ((gdTrans.getOldGDNumber() != null) ? gdTrans.getOldGDNumber() : gdTrans.getGarmentDispenserCode()) + "\"" + ",";
								}
								else
									hlpStr += getGarmDispenser(gdTrans.getGarmentDispenserCode(), gdTrans.getID(), log);
								//FunctionNumber
								if (gdTrans.getGdTransactionType() == 11)
									hlpStr += getFunctionCode(gdTrans.getFunctionCode(), gdTrans.getID(), log);
								//SexText
								if (gdTrans.getGdTransactionType() == 11)
									hlpStr += "\"" + gdTrans.getSex() + "\"" + ",";
								//CustomerNumber
								hlpStr += getCustNr(customer, gdTrans.getID(), log);
								
								// Removes the separator left after the last field, so a "7" record
								// does not end with a comma.
								if (gdTrans.getGdTransactionType() == 12 || 
										gdTrans.getGdTransactionType() == 13) {
									hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
								}
								
								if (gdTrans.getGdTransactionType() == 11) {
									//DeptNumber
									if (gdTrans.getDepartmentNumber() > 999) {
										log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("Dept_BigValue")  
														+ " " + gdTrans.getDepartmentNumber() + " " + res.getString("GarmentDisp_BigValue"));
										//Take first three digits
										hlpStr += "\"" + String.valueOf(gdTrans.getDepartmentNumber()).trim().substring(0, 3) + "\"" + ",";
									}
									else
										hlpStr += "\"" + String.valueOf(gdTrans.getDepartmentNumber()).trim() + "\"" + ",";
									//GD_MaxAmount
									if (maxGarmNr > 999) {
										log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("MaxNrOfGarm")  
														+ " " + maxGarmNr + " " + res.getString("GarmentDisp_BigValue"));
										//Take first three digits
										hlpStr += "\"" + String.valueOf(maxGarmNr).substring(0, 3) + "\"";
									}
									else
										hlpStr += "\"" + maxGarmNr + "\"";
								}
								if (gdTrans.getGdTransactionType() == 11)
								{
									//EmptyField
									hlpStr += ","; 
									hlpStr += "\"" + "" + "\","; 
									//NewGDNumber
									//Check if oldGD is the same as new GD
									if (gdTrans.getOldGDNumber() != null && gdTrans.getGarmentDispenserCode() != null && 
											!gdTrans.getOldGDNumber().equals(gdTrans.getGarmentDispenserCode()))
										hlpStr += "\"" + gdTrans.getGarmentDispenserCode() + "\""  + ",";
									else
										hlpStr += "\"" + "" + "\""  + ",";
									//EmptyField
									hlpStr += "\"" + "" + "\","; 
									//AdminNumber
									hlpStr += "\"" + (gdTrans.getAdminNr() != null ? gdTrans.getAdminNr() : "") + "\""; 
									hlpStr =  hlpStr.substring(0, hlpStr.length());
								}
								
								file.write(hlpStr);
								file.write("\r\n");
							}
							break;
							
							case  20:
							{
								//Get primaryID
								String strID = "";
								// When secondary IDs are exported, the item code field carries the
								// secondary ID instead of the primary ID. This applies to every
								// item record.
								if (!exportSecondary)
									strID = gdTrans.getPrimaryID();
								else
									strID = getSecondaryID(gdTrans);
								hlpStr = getIssueGarmentsToWearer(gdTrans.getWearerNumber(),  
										wer, 
										strID, 
										gdTrans.getProductCode(), 
										gdTrans.getSizeCode(),
										gdTrans.getGarmentDispenserCode(), 
										customer,
										gdTrans.getID(), 
										gdTrans.getProductCode(),
										log
										);
								file.write(hlpStr);
								file.write("\r\n");
							}
							break;
							
							case  21:
							case  22:
							case  23:
							{
								//Get primaryID
								String secID = "";
								if (!exportSecondary)
									secID = gdTrans.getPrimaryID();
								else
									secID = getSecondaryID(gdTrans);
								
								// Record "4" holds the item code and GD number. The last substring
								// removes the trailing comma.
								hlpStr = "\"4\",";
								//ItemCode
								hlpStr += getPrimaryID(secID, gdTrans.getID(), log);
								//GD_NUMBER
								hlpStr += getGarmDispenser(gdTrans.getGarmentDispenserCode(), gdTrans.getID(), log);
								hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
								file.write(hlpStr);
								file.write("\r\n");
							}
							break;
							
							case  40:
							case  41:
							{
								
								if (customer != null && customer.getID() > 0 && gdTrans.getWearerNumber() > 0)
									wearerFunction = this.pdWearer.getWearerFunctionForGarmentDispenserExport(customer.getID(), gdTrans.getWearerNumber());									
								
								//First must be taken function from transaction line gdTrans.getFunctionCode()
								
								functionCode = null;
								if (gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().isEmpty())
									functionCode = gdTrans.getFunctionCode();
								else if (wearerFunction != null && !wearerFunction.isEmpty()) {
									if (wearerFunction.get(0) != null && !wearerFunction.get(0).isEmpty())
										functionCode = wearerFunction.get(0);
									else if (wearerFunction.get(1) != null && !wearerFunction.get(1).isEmpty())
										functionCode = wearerFunction.get(1);
									else
										functionCode = "";
									}
								else
									functionCode = "";
								
								// With a product code this writes a product-to-function record.
								// Without one it updates the wearer's function.
								if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
									hlpStr = getAddProductWearerFunction(functionCode, gdTrans.getProductCode(), gdTrans.getGarmentDispenserCode(), gdTrans.getID(), log);
									
									file.write(hlpStr);
									file.write("\r\n");
									
								}
								else {
									//Update Wearer Function
									hlpStr = getAddWearerFunction(gdTrans.getWearerNumber(), wer, gdTrans.getGarmentDispenserCode(), functionCode, customer, gdTrans.getID(), log);
		
									file.write(hlpStr);
									file.write("\r\n");
								}
							}
							break;
							
							case  42:
											
								// Type 42 writes record "D" (product, GD, function) when there is
								// a product code, else record "B" (GD, function). The break inside
								// the if leaves the switch early.
								if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
									hlpStr = "\"D\",";
									//ProductCode
									hlpStr += getProductCode(gdTrans.getProductCode(), gdTrans.getID(), log);
									//GD_NUMBER
									hlpStr += getGarmDispenser(gdTrans.getGarmentDispenserCode(), gdTrans.getID(), log);	
									//FunctionNumber
									hlpStr += getFunctionCode(gdTrans.getFunctionCode(), gdTrans.getID(), log);
								
									hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
									
									file.write(hlpStr);
									file.write("\r\n");
									break;
								}
								else {
									hlpStr = "\"B\",";
									//GD_NUMBER
									hlpStr += getGarmDispenser(gdTrans.getGarmentDispenserCode(), gdTrans.getID(), log);
									//FunctionNumber
									hlpStr += getFunctionCode(gdTrans.getFunctionCode(), gdTrans.getID(), log);
									hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
									
									file.write(hlpStr);
									file.write("\r\n");
								}
							break;
						}//switch
						}
						
						// No wearer function or product
						else {
							// Lines failing the function-code rule are written to no record, only
							// to the log, with the reason: the code is not numeric, or it is
							// empty.
							if (gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().equals("")) {
								if (!ABSUtil.containsJustDigits(gdTrans.getFunctionCode().trim()))
									log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("FuncCode_NotNumeric")
		        	 	        	 		+ " " +  res.getString("msgInvalid"));
							}
							else
								log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("FuncCode_NotNumeric")
	        	 	        	 		+ " " +  res.getString("msgIsEmpty"));
							
						}
	        		}//while transactions		

	        		//write data for each recall line
	        		String gcode = "";
	        		String secID = "";
	        		if (arrayRecall != null && arrayRecall.size() != 0) {
						it2 = arrayRecall.iterator();
						while (it2.hasNext()) {
							String primaryID = (String) it2.next();//PrimaryID
							gcode = (String) it2.next();//garm code
							secID = (String) it2.next();//secondary ID
							
							if (!ABSUtil.containsJustDigits(gcode)) {
								log.addMessageLinePlusNewLine("\t" + res.getString("GarmentDisp_NotNumeric1")
					        	 		+ " " + gcode + " " + res.getString("GarmentDisp_NotNumeric2"));
					        	continue;
							}
							
							if (exportSecondary && (secID == null || secID.equals(""))) {
								log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + primaryID 
				 	        	 		+ "." + res.getString("Line_not_exported"));
								continue;
							}
							
							// Recall record "3": item code and GD number. The recall list is
							// filled only when association type is not 4.
							hlpStr = "\"3\",";
							//ItemCode
							if (!exportSecondary) {
								hlpStr += getPrimaryID(primaryID, -1, log);
							}
							else {
								hlpStr += getPrimaryID(secID, -1, log);
							}
							//GD_NUMBER
							hlpStr += getGarmDispenser(gcode, -1, log);
							hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
							
							file.write(hlpStr + "\r\n"); 
							
						}
						
	        		}
	        		//write data for each item in circulation
	        		if (customer.getAssociationType() == 4 && 
	        			arrayUniqueItemInCirc != null && arrayUniqueItemInCirc.size() != 0) 
					{
						Iterator itUI = arrayUniqueItemInCirc.iterator();
						while (itUI.hasNext()) {
							String primaryID = (String) itUI.next();//PrimaryID
							String garmCode = (String) itUI.next();//garm code
							String dateOutScan = (String) itUI.next();//date of out scan
							String secondID = (String) itUI.next();//secondary ID
							
							if (!ABSUtil.containsJustDigits(garmCode)) {
								log.addMessageLinePlusNewLine("\t" + res.getString("GarmentDisp_NotNumeric1")
					        	 		+ " " + garmCode + " " + res.getString("GarmentDisp_NotNumeric2"));
					        	continue;
							}
							
							if (exportSecondary && (secondID == null || secondID.equals(""))) {
								log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + primaryID 
				 	        	 		+ "." + res.getString("Line_not_exported"));
								continue;
							}
							
							// Record "9" for items in circulation adds the out-scan date as its
							// last field, so no trailing comma is removed.
							hlpStr = "\"9\",";
							//ItemCode
							if (!exportSecondary) {
								hlpStr += getPrimaryID(primaryID, -1, log);
							}
							else {
								hlpStr += getPrimaryID(secondID, -1, log);	
							}
							
							//GD_NUMBER
							hlpStr += getGarmDispenser(garmCode, -1, log);							
							
							//DataOutScan
							hlpStr += "\"" + dateOutScan + "\"";
							
							file.write(hlpStr + "\r\n"); 							
						}
					}
	        		
	        		//Update status for NAGDTransaction - these are exported
	        		if (gdNATransactions != null && !(gdNATransactions.size() == 0))
	        			pdGDTransaction.setNAGDTransactionsExported(customer.getID(), gdNATransactions, 3);

	        		//Update the export info of the customer garment dispenser
	        		CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
	        		pdCustomerGarmentDispenser.loadInfo(cgd);
	        		
	        		cgd.setLastExport(new Date(System.currentTimeMillis()));
	        		cgd.setNumberTransExported((int) nrTransExported);
	        		cgd.setNumberErrors(nrErrors);

	        		pdCustomerGarmentDispenser.store(cgd);
	        		
	        		// For association type 4, the customer's unique items in the garment dispenser
	        		// are set to CLEAN after their check-in lines are written.
	        		if (customer.getAssociationType() == 4) {
						//Set the unique item status to CLEAN
	        			pdUniqueItem.updateToCleanInGarmDisp(customer.getID());
					}
				} finally {
					// Runs even after the continue on line 174. The file is null then, and is
					// closed only if it was opened. A close failure is only logged, so the run
					// goes on to the next customer.
					if (file != null) {
						try {
							file.close();
						} catch (Exception exx) {
							ExceptionHandlerServer.handleWithLogOnly(exx, "");
						}
					}
				}				
			}//While it.hasNext()
			// One commit covers all customers. An IOException or ServerArchipelException anywhere
			// rolls back every customer's status changes, even though files already written stay
			// on disk.
			Transaction.commit();
			// Runs only after the commit, using the per-interface-type totals gathered over all
			// customers.
			exportInterfaceType(path, log);
		} 
		catch (IOException | ServerArchipelException e) {
			Transaction.rollback();
			try {
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
			} catch (ServerArchipelException e1) {
			}
	        ExceptionHandlerServer.handle(e);
	        return;
		} 
	}


    /**
     * Builds a record of type "1", a comma-separated line of quoted fields. Each helper appends
     * its own field and comma. On any exception the error is logged and the partly built line is
     * returned, so callers may receive an incomplete record.
     */
    private String getAddWearer(long wearerNr, String wName, Wearer w, long deptNr, String garmDispCode, Customer cust,
            String functionCode, String sex, ScheduledProcessLogFile log, long maxGarmNr,
            long gdID, String adminNr, int gdInterface) throws ServerArchipelException {

        String hlpStr = "";
        try {
            hlpStr = "\"1\",";
            hlpStr = hlpStr + getWearerNumber(wearerNr, gdID, log);
            // With a dispenser ID the given adminNr is written as is; without one it is taken from
            // the wearer.
            if (gdID != -1) {
                hlpStr = hlpStr + "\"" + adminNr + "\",";
            } else {
                hlpStr = hlpStr + getAdminNr(w, gdID, log);
            }
            // The wearer name is limited to 40 positions by getExportStr.
            hlpStr = hlpStr + getExportStr(wName, 40) + ",";
            hlpStr = hlpStr + getGarmDispenser(garmDispCode, gdID, log);
            hlpStr = hlpStr + getFunctionCode(functionCode, gdID, log, gdInterface);
            hlpStr = hlpStr + "\"" + sex + "\",";
            hlpStr = hlpStr + getCustNr(cust, gdID, log);

            // department numbers above 999 are cut to their first 3 digits
            if (deptNr > 999) {
                log.addMessageLinePlusNewLine("\t" + res.getString("Dept_BigValue") + " " + deptNr + " " + res.getString("GarmentDisp_BigValue"));
                hlpStr = hlpStr + "\"" + String.valueOf(deptNr).trim().substring(0, 3) + "\",";
            } else {
                hlpStr = hlpStr + "\"" + String.valueOf(deptNr).trim() + "\",";
            }

            // the maximum number of garments is exported with at most 3 positions
            if (maxGarmNr > 999) {
                log.addMessageLinePlusNewLine( "\t" + res.getString("MaxNrOfGarm") + " " + maxGarmNr);
                hlpStr = hlpStr + "\"" + String.valueOf(maxGarmNr).substring(0, 3) + "\"";
            } else {
                hlpStr = hlpStr + "\"" + maxGarmNr + "\"";
            }

        }
        catch (Exception e) {

            // A failure while logging is itself only logged, so this method never throws from this
            // block.
            try {
                ExceptionHandlerServer.handleWithLogOnly(e, res.getString(" proxyPL_Message87")
                        + ABSUtil.getPrintStackTrace(0, -1));
                log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            }
        }
        return hlpStr;
    }

    /**
     * Builds a record of type "2" for one garment issue. Like getAddWearer, a failure is only
     * logged and the partial line is returned.
     */
    private String getIssueGarmentsToWearer(long wearerNr, Wearer w, String primaryID, String prodCode,
            String sizeCode, String garmDispCode, Customer cust, long gdID, String orgProdCode, ScheduledProcessLogFile log) throws ServerArchipelException {
        String hlpStr = "";
        try {
            hlpStr = "\"2\",";
            hlpStr = hlpStr + getWearerNumber(wearerNr, gdID, log);
            hlpStr = hlpStr + getAdminNr(w, gdID, log);
            hlpStr = hlpStr + getPrimaryID(primaryID, gdID, log);
            hlpStr = hlpStr + getProductCode(prodCode, gdID, log);

            long ProdID = -1;
            // A product code that cannot be resolved leaves ProdID at -1, so the description field
            // is exported empty and the record is still written.
            if ((orgProdCode != null) && (!orgProdCode.equals(""))) {
                try {
                    ProdID = HelperService.getIDByCode("PRODUCT_LINK", "CODE", "PRODUCT_LINK_ID", orgProdCode);
                } catch (Exception e) {
                    ProdID = -1;
                    if (gdID != -1) {
                        log.addMessageLinePlusNewLine("\t" + gdID + ": " + res.getString("ProdDesc") + " " + orgProdCode);
                    } else {
                        log.addMessageLinePlusNewLine("\t" + res.getString("ProdDesc") + " " + orgProdCode);
                    }
                }
            }

            if (ProdID != -1) {
                long plantLanguageID = -1;
                // Without a process plant, the plant of the session's current business unit gives
                // the description language. Its language is loaded on demand when not yet set.
                if (processPlant == null) {
                    try {
                        if (session.getCurrentBusinessUnit()!=null &&
                            session.getCurrentBusinessUnit().getPlant()!=null) {
                            if (session.getCurrentBusinessUnit().getPlant().getLanguage() == null) {
                                pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
                            }
                            plantLanguageID = session.getCurrentBusinessUnit().getPlant().getLanguage().getID();
                        }
                    } catch (Exception e) {
                        log.addMessageLinePlusNewLine("\t" + res.getString("msgErrProcessPlant") + " started manually ");
                    }
                } else {
                    try {
                        if (processPlant.getLanguage() == null) {
                            pdPlant.loadInfo(processPlant);
                        }
                        plantLanguageID = processPlant.getLanguage().getID();
                    } catch (Exception e) {
                        log.addMessageLinePlusNewLine("\t" + res.getString("msgErrProcessPlant"));
                    }
                }
                // If no language could be found, the description field stays empty rather than
                // failing the record.
                if (plantLanguageID != -1) {
                    hlpStr = hlpStr + "\"" + pdProduct.getLinkDescription(ProdID, plantLanguageID) + "\",";
                } else {//empty field
                    hlpStr = hlpStr + "\"" + "" + "\",";
                }

            } else {//empty field
                hlpStr = hlpStr + "\"" + "" + "\",";
            }
            // A null size gives an empty field. Sizes longer than 4 characters are cut to their
            // first 4, so "XXLONG" becomes "XXLO", and the cut is logged.
            if (sizeCode == null) {
                hlpStr = hlpStr + "\"" + "" + "\",";
            }
            else if (sizeCode.length() > 4) {
                hlpStr = hlpStr + "\"" + sizeCode.substring(0, 4) + "\",";
                if (gdID != -1) {
                    log.addMessageLinePlusNewLine("\t" + gdID + ": " + res.getString("SizeCode_BigStr1") + " "
                            + sizeCode + " " + res.getString("SizeCode_BigStr2"));
                } else {
                    log.addMessageLinePlusNewLine("\t" + res.getString("SizeCode_BigStr1") + " " + sizeCode + " "
                            + res.getString("SizeCode_BigStr2"));
                }
            }
            else {
                hlpStr = hlpStr + "\"" + sizeCode + "\",";
            }
            hlpStr = hlpStr + getGarmDispenser(garmDispCode, gdID, log);
            hlpStr = hlpStr + getCustNr(cust, gdID, log);
            // four trailing empty fields
            hlpStr = hlpStr + "\"\",\"\",\"\",\"\"";
        }
        catch (Exception e) {
            try {
                ExceptionHandlerServer.handleWithLogOnly(e, res.getString(" proxyPL_Message87")
                        + ABSUtil.getPrintStackTrace(0, -1));

                log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
            } catch (ServerArchipelException ex) {
            }
        }
        return hlpStr;
    }

    /**
     * Counts the transactions that would pass export checks, without building any output; the
     * result is 0 for an empty list.
     */
    private int getNrOfTransactionsOK(Customer customer, ArrayList transactions, ArrayList grades, boolean exportSecondary) throws ServerArchipelException {
        int numberOfTransactionsOK = 0;
        Iterator it = transactions.iterator();

        while (it.hasNext()) {
            GDTransaction gdTrans = (GDTransaction) it.next();

            // Transactions of types 31-34, 40-42 and 50-52 are skipped and never counted; any
            // other type may still fail one of the checks below.
            if (gdTrans.getGdTransactionType() == 31
                    || gdTrans.getGdTransactionType() == 32
                    || gdTrans.getGdTransactionType() == 33
                    || gdTrans.getGdTransactionType() == 34
                    || gdTrans.getGdTransactionType() == 40
                    || gdTrans.getGdTransactionType() == 41
                    || gdTrans.getGdTransactionType() == 42
                    || gdTrans.getGdTransactionType() == 50
                    || gdTrans.getGdTransactionType() == 51
                    || gdTrans.getGdTransactionType() == 52) {
                continue;
            }
            long dispenserNr = 0;
            // An empty or null dispenser code leaves dispenserNr at 0 and does not skip; only a
            // code not found for this customer skips.
            if (gdTrans.getGarmentDispenserCode() != null && !gdTrans.getGarmentDispenserCode().equals("")) {
                try {
                    dispenserNr = HelperService.getIDByCode("GARMENTDISPENSER",
                            "DISPENSERNUMBER", "CUSTOMER_ID", customer.getID(), "CODE", gdTrans.getGarmentDispenserCode());
                } catch (ExhaustedResultSetException e) {
                    continue; //dispenser kon niet gevonden worden
                }
            }

            boolean isNewGrade = false;
            try {
                // Only an exception skips the transaction; a grade that is not new is still
                // counted.
                isNewGrade = isGradeNew(gdTrans.getGradeCode(), grades);
            } catch (Exception e) {
                continue;
            }

            UniqueItem ui = null;
            RaggedItem rag = null;
            if (gdTrans.getPrimaryID() != null && !gdTrans.getPrimaryID().equals("")) {
                try {
                    // When the primary ID matches no unique item, the exception drives the lookup
                    // to a ragged item; only if neither exists is the transaction skipped.
                    ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
                } catch (Exception e) {
                    // no unique item: look for a ragged item instead
                    rag = (RaggedItem) pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
                    if (rag == null) {
                        continue; //kon niet gevonden worden
                    }
                }
            }
            String secondaryID = "";
            secondaryID = gdTrans.getSecondaryID();
            // With exportSecondary set, a transaction counts only if it or its item has a
            // secondary ID; the item's secondary ID then overrides the transaction's, even when
            // the item's is empty.
            if (exportSecondary && ui != null) {
                if ((secondaryID == null || secondaryID.equals("")) && (ui.getSecondaryID() == null || ui.getSecondaryID().equals(""))) {
                    continue;
                }
                secondaryID = ui.getSecondaryID();
            }
            if (exportSecondary && rag != null) {
                if ((secondaryID == null || secondaryID.equals("")) && (rag.getSecondaryID() == null || rag.getSecondaryID().equals(""))) {
                    continue;
                }
                secondaryID = rag.getSecondaryID();
            }

            // Reached only when the dispenser code is empty or resolves, the grade check did not
            // throw, and the primary ID is empty or resolves to an item.
            numberOfTransactionsOK++;

        }
        return numberOfTransactionsOK;
    }


	/**
	 * Exports the GD transactions of each customer to text files, together with the
	 * flags of the unique items that are marked for export to the garment dispenser.
	 * 
	 * @param log log in which messages can be written
	 * @param plantprocess represents the plant that is executing
	 */
	public void exportToLCTGarmentDispenser(ScheduledProcessLogFile log, PlantProcess plantprocess) throws ServerArchipelException {
		Status statusExported = new Status(AppServer.getInstance().getStatusID("GD","20", session.getLocale()));

		String errormessage = null;
		try {

			boolean isLTS = CustomerCode.LTS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			boolean isBOH = CustomerCode.BOH.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			boolean isVOS = CustomerCode.VOS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			// ID code field width, 16 for LTS, BOH and VOS and 15 otherwise. The same width is
			// used for the detail line ID code and for each Garmflag.txt line.
			int IDCodeLength = (!isLTS && !isBOH && !isVOS) ? 15 : 16;
			// Only LTS gets the 10-character size field; every other company gets 3. The same
			// width is used for the size code and for the three blank shirt, trouser and jacket
			// size fields, so it counts four times in each detail line.
			int sizeCodeLength = (!isLTS) ? 3 : 10;
			// Record width for the header lines, which are right-padded to it: 104 for other
			// companies, 133 for LTS, 105 for BOH or VOS. The (isLTS ? 133 : 132) branch is only
			// reached when isLTS is true, so 132 is never used.
			int totalLength =  (!isLTS && !isBOH && !isVOS) ? 104 : (!isBOH && !isVOS) ? (isLTS ? 133 : 132) : 105;

			String path = null;
			boolean exportSecondary = false;
			try  {
				// The message is set before each settings lookup so that, if that lookup throws,
				// the catch logs the name of the setting that failed.
				errormessage = res.getString(" proxyPL_Message6")+" "+"PATHFORTRANSFERGDINFO"+" "+res.getString("msgnot_defined_");
				path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(),"PATHFORTRANSFERGDINFO");
				errormessage = res.getString(" proxyPL_Message6")+" "+"EXPORTSECONDARYIDCODE"+" "+res.getString("msgnot_defined_");
				exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(),"EXPORTSECONDARYIDCODE");
			} catch (Exception ex) {

				log.addMessageLinePlusNewLine(errormessage,3);
				ExceptionHandlerServer.handle(ex);
				// A missing path or secondary-ID setting stops the whole export before any
				// customer is processed, and no commit is done.
				return;
			}

			java.util.Date now = new java.sql.Date(System.currentTimeMillis());
			ArrayList customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(),1,1);
			if (customers != null && customers.size() != 0) {
				ArrayList grades = pdQualityGrade.getCollection(null);
				Iterator it = customers.iterator();
				while (it.hasNext()) {
					ArrayList gdNATransactions = new ArrayList();
					Customer cust = (Customer) it.next();
					log.addMessageLinePlusNewLine(res.getString("Customer") + " " 
						  						  + cust.getNumber() + " " 
						  						  + res.getString("msgInterfaceLCT"));

					// Customers whose active date is still in the future are logged and skipped;
					// none of their transactions are touched.
					if (ABSUtil.compareSQLDates(cust.getDateActive(),now) > 0) {
						log.addMessageLinePlusNewLine("\t" + res.getString("msgNoExportInterfaceDate")+" "+cust.getDateActive());
						continue;
					}

					ArrayList transactions = pdGDTransaction.getCollectionToExport(cust.getID(),1);
					if (transactions == null || transactions.size() == 0) {
						log.addMessageLinePlusNewLine("\t" + res.getString("There_are_no2"));
					} else {
						
						ArrayList idCodes = new ArrayList();
						
						// Create directory
						String path2 = path + File.separatorChar + cust.getNumber() + File.separatorChar + "DOWNLOAD";
						File dir = new File(path2);
						boolean folderCreated = false;
						if (!dir.isDirectory()) {
							folderCreated = dir.mkdirs();
							if (!folderCreated)
								throw new Exception("Failed to create file!");
						}
						path2 = dir.getPath();

						String fileName = path2 + File.separatorChar + "Exp2gd.txt";
						BufferedWriter file = null;
						BufferedWriter fileGarm = null;
						Charset asciiCharset = getAsciiCharset();
						try {
							try {
								file = new BufferedWriter(new FileEncodingWriter(fileName,asciiCharset));
							} catch (Exception ex) {
								log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301")+" "+fileName+" "+ex.getMessage());
								ExceptionHandlerServer.handle(ex);
								//go to next customer
								continue;
							}
							
							try {
								fileGarm = new BufferedWriter(new FileEncodingWriter(path2 + File.separatorChar + "Garmflag.txt",asciiCharset));
							} catch (Exception ex) {
								log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301")+" "+path2+File.separatorChar+"Garmflag.txt"+" "+ex.getMessage());
								ExceptionHandlerServer.handle(ex);
								//go to next customer
								continue;
							}
						
						// First header line: the customer search name, right-padded to the record
						// width.
						file.write(ABSUtil.rightPad(cust.getSearchName(), totalLength, ' ') + "\r\n");
						
						Calendar cal = Calendar.getInstance();
						int noOfTransactionsOK = getNrOfTransactionsOK(cust, transactions, grades, exportSecondary);
						// Second header line: day, month, hour and minute as two digits each, then
						// the count of exportable transactions as four zero-padded digits. For
						// example, 5 March 09:07 with 12 transactions gives "050309070012".
						// Calendar months start at 0, so 1 is added.
						String hlpp = ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
								+ ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
								+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
								+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))
								+ ABSUtil.LeftPad(String.valueOf(noOfTransactionsOK), 4, '0');
						file.write(ABSUtil.rightPad(hlpp, totalLength, ' ') + "\r\n");
						Iterator it2 = transactions.iterator();
						long nrTransExported = 0, nrErrors = 0, nrFlags=0, nrErrorsFlags = 0;
						// prevWearerNr limits the "processing wearer" log line to one per run of
						// the same wearer. prevWearerErr does the same for pool-number errors, so
						// each wearer is counted as an error only once.
						long prevWearerNr = -1;
						long prevWearerErr = -1;
						long wearerID = -1;
						String prdCode = "", sizeCode="";
						
						while (it2.hasNext()) {
							GDTransaction gdTrans = (GDTransaction) it2.next();
							//these transaction types are not written to the file, they are only marked as exported
							if (gdTrans.getGdTransactionType() == 31 || gdTrans.getGdTransactionType() == 32 || gdTrans.getGdTransactionType() == 33 ||
									gdTrans.getGdTransactionType() == 34 || gdTrans.getGdTransactionType() == 40 || gdTrans.getGdTransactionType() == 41 ||
									gdTrans.getGdTransactionType() == 42 || gdTrans.getGdTransactionType() == 50 || gdTrans.getGdTransactionType() == 51 ||
									gdTrans.getGdTransactionType() == 52){
								gdNATransactions.add(Long.valueOf(gdTrans.getID()));
								continue;
							}
							
							if (prevWearerNr != gdTrans.getWearerNumber()) {
								log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message71")+" "+gdTrans.getWearerNumber());
								prevWearerNr = gdTrans.getWearerNumber();
							}
							
							
							//check that only pool wearers have a wearer number starting with 999 (only for transaction type 20)
							if (gdTrans.getGdTransactionType() == 20) {
								wearerID = -1;
								try {
									wearerID = HelperService.getIDByCode("WEARER","WEARER_ID","CUSTOMER_ID",Long.valueOf(cust.getID()),"WEARERNUMBER",Long.valueOf(gdTrans.getWearerNumber()));
								} catch (ExhaustedResultSetException ex) {
									ExceptionHandlerServer.handleWithLogOnly(ex,"");
								}
								if (wearerID > 0) {
									Wearer wer = new Wearer(wearerID);
									try {
										pdWearer.loadInfo(wer);
									} catch (Exception ex) {
										ExceptionHandlerServer.handle(ex);
									}
									String wearerNrAsString = String.valueOf(gdTrans.getWearerNumber());
									if (wer.isDummyForPool()) {
										boolean wearerValid = false;
										// Only numbers longer than three digits are checked. A
										// bare 999 is invalid for a pool wearer and valid for any
										// other wearer.
										if (wearerNrAsString.length() > 3) {
											if (wearerNrAsString.substring(0,3).equals("999")) {
												//ok
												wearerValid = true;
											}
										}
										if (!wearerValid && prevWearerErr != gdTrans.getWearerNumber()) {
											log.addMessageLinePlusNewLine("\t" + res.getString("msgPoolWearer")+" "+gdTrans.getWearerNumber()+
													              	  " "+res.getString("msgPoolWearer1")); 
											nrErrors++;
											prevWearerErr = gdTrans.getWearerNumber();
										}
									} else {
										boolean wearerInValid = false;
										if (wearerNrAsString.length() > 3) {
											if (wearerNrAsString.substring(0,3).equals("999")) {
												wearerInValid = true;
											}
										}
										if (wearerInValid && prevWearerErr != gdTrans.getWearerNumber()) {
											log.addMessageLinePlusNewLine("\t" + res.getString("msgPoolWearer2")+" "+gdTrans.getWearerNumber()+
							              	  			" "+res.getString("msgPoolWearer3")); 
											nrErrors++;
											prevWearerErr = gdTrans.getWearerNumber();
										}
										
									}
								} 
							}
							
							// A dispenser number of 0 is written when the transaction has no
							// dispenser code. An unknown code is the only case that drops the
							// line.
							long dispenserNr = 0;
							if (gdTrans.getGarmentDispenserCode() != null && !gdTrans.getGarmentDispenserCode().equals("")) {
								try {
									dispenserNr = HelperService.getIDByCode("GARMENTDISPENSER","DISPENSERNUMBER","CUSTOMER_ID", Long.valueOf(cust.getID()), "CODE",gdTrans.getGarmentDispenserCode());
								} catch (ExhaustedResultSetException e) {
									log.addMessageLinePlusNewLine("\t" + res.getString("No_garment_dispenser")+" "+ 
										                         gdTrans.getGarmentDispenserCode()+"."+
															  	 res.getString("Line_not_exported")); 
									nrErrors++;
									//can not export this line without the garment dispenser number
									continue;
								}
							}
	
							boolean isNewGrade = false;
							try {
								isNewGrade = isGradeNew(gdTrans.getGradeCode(),grades);
							} catch  (Exception e) {
								log.addMessageLinePlusNewLine("\t" + res.getString("No_qualitygrade_found")+" "+ 
										                      gdTrans.getGradeCode()+"."+
													      	  res.getString("Line_not_exported"));
								nrErrors++;
								//can not export this line without the quality grade
								continue;

							}
							
							
							UniqueItem ui = null;
							RaggedItem rag = null;
							
							if (gdTrans.getPrimaryID() != null && !gdTrans.getPrimaryID().equals("")) {
								try {
									ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(),gdTrans.getPrimaryID());
								} catch (Exception e) {
									rag = (RaggedItem) pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
									if (rag == null && exportSecondary) {  	
										log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found")+" "+
						                      							  gdTrans.getPrimaryID()+"."+
										              				 	  res.getString("Line_not_exported"));
										nrErrors++;
										//can not export this line without the secondary ID
										continue;
									}
								} 
							}
							
							String secondaryID = "";
							secondaryID = gdTrans.getSecondaryID();
							// A secondary ID on the item overrides the one on the transaction. The
							// line is dropped only when both are empty. If the item's value is
							// empty but the transaction's is not, the empty item value is still
							// assigned.
							if (exportSecondary && ui != null) {
								if ((secondaryID == null || secondaryID.equals("")) && 
									(ui.getSecondaryID() == null || ui.getSecondaryID().equals(""))) {
									log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found")+" "+
						                      							 gdTrans.getPrimaryID()+"."+
										              				 	  res.getString("Line_not_exported"));
										nrErrors++;
										//can not export this line without the secondary ID
										continue;
								}
								secondaryID = ui.getSecondaryID();
							}
							if (exportSecondary && rag != null) {
								if ((secondaryID == null || secondaryID.equals("")) && 
									(rag.getSecondaryID() == null || rag.getSecondaryID().equals(""))) {
									log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found")+" "+
						                      							 gdTrans.getPrimaryID()+"."+
										              				 	  res.getString("Line_not_exported"));
										nrErrors++;
										//can not export this line without the secondary ID
										continue;
								}
								secondaryID = rag.getSecondaryID();
							}
							
							//start writing the line
							file.write(GDTransaction.getExportGDTransactionType(gdTrans.getGdTransactionType()));
							file.write(ABSUtil.LeftPad(String.valueOf(gdTrans.getWearerNumber()),15,'0'));
							if (gdTrans.getWearerName() == null)
								gdTrans.setWearerName("");

							// Values that are too long are cut to the field width and counted as
							// errors, but the line is still written, so its width stays fixed.
							if (gdTrans.getWearerName().length() > 16) {
								file.write(gdTrans.getWearerName().substring(0,16));
								log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message72")+" "+gdTrans.getWearerName()+
								              				  " "+res.getString(" proxyPL_Message76")); 
								nrErrors++;
							}
							else
								file.write(ABSUtil.rightPad(gdTrans.getWearerName(),16,' '));
							prdCode = "";
							// Types 10 to 14 carry the department number in the 6-character slot.
							// All other types carry the legacy product code there.
							if (gdTrans.getGdTransactionType() == 10 ||
								gdTrans.getGdTransactionType() == 11 ||
								gdTrans.getGdTransactionType() == 14 ||
								gdTrans.getGdTransactionType() == 13 ||
								gdTrans.getGdTransactionType() == 12) {
								if (String.valueOf(gdTrans.getDepartmentNumber()).length() > 6) {
									file.write(String.valueOf(gdTrans.getDepartmentNumber()).substring(0,6));
									log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message99")+" "+
							                      							 res.getString(" proxyPL_Message83"));
										nrErrors++;
								} else {
									file.write(ABSUtil.rightPad(String.valueOf(gdTrans.getDepartmentNumber()),6,' '));
								}
							} else {
								//for all the other transactions
								prdCode = getLegacyCode(gdTrans.getProductCode(), 1); 
								if (prdCode != null) {
									if (prdCode.length() > 6) {
										file.write(prdCode.substring(0,6));
										log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message91")+" "+
							                      							 res.getString(" proxyPL_Message83"));
										nrErrors++;
									} else {
										file.write(ABSUtil.rightPad(prdCode, 6,' '));
									}
								} else {
		                  			file.write(ABSUtil.rightPad(" ", 6,' '));
		                  			log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message91")+" "+res.getString("is_not_filled_")); 
									nrErrors++;
								}
							}
							
							if (!exportSecondary) {
								if (gdTrans.getPrimaryID() == null) {
									gdTrans.setPrimaryID("");
								}
								if (gdTrans.getPrimaryID().length() > IDCodeLength) {
									file.write(gdTrans.getPrimaryID().substring(0, IDCodeLength));
									log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message90")+" "+
							                      				  gdTrans.getPrimaryID()+" "+
							                      				  res.getString(" proxyPL_Message93_2")+
							                      				  IDCodeLength+res.getString(" proxyPL_Message93_3")+
							                      				  IDCodeLength+" "+
							                      				  res.getString(" proxyPL_Message93_4")); 
									nrErrors++;
								}
								else {
									// The primary ID is zero-filled on the left to the ID width,
									// e.g. "1234" becomes 11 zeros followed by "1234" when the
									// width is 15.
									file.write(ABSUtil.LeftPad(gdTrans.getPrimaryID(), IDCodeLength, '0'));
								}
							} else {

								if (secondaryID == null) {
									secondaryID = "";
								}
								if (secondaryID.length() > IDCodeLength) {
									file.write(secondaryID.substring(0, IDCodeLength));
									log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message94")+" "+
							                      				  secondaryID+" "+
							                      				  res.getString(" proxyPL_Message93_2")+
							                      				  IDCodeLength+res.getString(" proxyPL_Message93_3")+
							                      				  IDCodeLength+" "+
							                      				  res.getString(" proxyPL_Message93_4")); 
									nrErrors++;
								}
								else {
									file.write(ABSUtil.LeftPad(secondaryID, IDCodeLength, '0'));
								}
							}
							
							Calendar cal2 = Calendar.getInstance();
							cal2.setTime(gdTrans.getCreationDate());
							file.write(ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH)))
									+ ABSUtil.fill2chars(String.valueOf(1 + cal2.get(Calendar.MONTH)))
									+ String.valueOf(cal2.get(Calendar.YEAR)));
							
							if (gdTrans.getSizeCode() == null)
								gdTrans.setSizeCode("");
							sizeCode = getLegacyCode(gdTrans.getSizeCode(), 2);
							// The legacy size code is used without a null check, so a null result
							// would throw and roll back the whole run.
							if (sizeCode.length() > sizeCodeLength) {
								file.write(sizeCode.substring(0, sizeCodeLength));
								log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message95")+" "+
					                      				  sizeCode+" "+
					                      				  res.getString(" proxyPL_Message96")); 	
								nrErrors++;
							}
							else {
								file.write(ABSUtil.rightPad(sizeCode, sizeCodeLength, ' '));
							}
							
							String hlpStr="";
							hlpStr = "00";
							boolean is90 = false;
							try {
								is90 = pdWearerEmployment.isAllInvetoryLinesWithPersonalizedGarments(cust.getNumber(), gdTrans.getWearerNumber());
							} catch (Exception e) {
								ExceptionHandlerServer.handle(e);
							}
							// "90" marks wearers whose inventory lines all hold personalized
							// garments. A failed lookup is handled and "00" is written.
							if (is90) {
								hlpStr = "90";
							}
							// A LeftPad to width 1 does not cut the value, so a dispenser number
							// of 10 or more makes this field, and the whole line, longer.
							file.write(ABSUtil.LeftPad(String.valueOf(dispenserNr),1,'0') 
									  + hlpStr); 
							
							
							if (gdTrans.getCardNumber() == null) {
								gdTrans.setCardNumber("");
							}
							if (gdTrans.getCardNumber().length() > 10) {
								file.write(gdTrans.getCardNumber().substring(0, 10));
								log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_ErrorMessage2")+" "+
											  gdTrans.getCardNumber()+" "+
					      				  	  res.getString(" proxyPL_Message84")); 	
								nrErrors++;
							} else {
								file.write(ABSUtil.LeftPad(gdTrans.getCardNumber(), 10, ' '));
							}
							
							file.write("00");
							
							if (gdTrans.getSex() != null)
								file.write(gdTrans.getSex()); 
							else 
								file.write(" ");
							
							if (gdTrans.getFunctionCode() == null)
								gdTrans.setFunctionCode("");
							if (gdTrans.getFunctionCode().length() > 2) {
								file.write(gdTrans.getFunctionCode().substring(0, 2));
								log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message85")+" "+
					                      				  gdTrans.getFunctionCode()+" "+
					                      				  res.getString(" proxyPL_Message86")); 		
								nrErrors++;
							} else {
								file.write(ABSUtil.rightPad(gdTrans.getFunctionCode(), 2, ' '));
							}
							
							file.write(ABSUtil.rightPad("", sizeCodeLength, ' ')); 		//Shirt size
							file.write(ABSUtil.rightPad("", sizeCodeLength, ' ')); 		//Trouser size
							file.write(ABSUtil.rightPad("", sizeCodeLength, ' ')); 		//Jacket size
							if (gdTrans.getGradeCode() == null || gdTrans.getGradeCode().equals(""))
								file.write(" ");
							else {
								file.write(isNewGrade?"N":"G");
							}
							file.write(ABSUtil.LeftPad(String.valueOf(gdTrans.getNumberOfWashings()),4,'0'));
							
							// An inactive date equal to the application's maximum date counts as
							// "no end date" and is written as 8 blanks.
							if (gdTrans.getWearerDateInactive() != null &&
								ABSUtil.compareSQLDates(gdTrans.getWearerDateInactive(), 
														ABSUtil.getABSMaxDate()) != 0) {
								cal2.setTime(gdTrans.getWearerDateInactive());
								file.write(ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH)))
										+ ABSUtil.fill2chars(String.valueOf(1 + cal2.get(Calendar.MONTH)))
										+ String.valueOf(cal2.get(Calendar.YEAR)));
							} else
								file.write("        ");
							
							file.write("\r\n");
							nrTransExported++;
							
							String idCode = exportSecondary?secondaryID:gdTrans.getPrimaryID();
							// Flags are written once per ID code for each customer file, and only
							// for unique items; ragged items get no flag lines. Garmflag.txt pads
							// ID codes with spaces on the right, unlike the zero-filled ID in
							// Exp2gd.txt.
							if (ui != null && !idCodes.contains(idCode)) {
								idCodes.add(idCode);
								ArrayList flags = pdUniqueItemFlag.loadAll(ui.getID(),true);
								if (flags != null && flags.size() > 0) {
									Iterator it3 = flags.iterator();
									while (it3.hasNext()) {
										UniqueItemFlag uif = (UniqueItemFlag) it3.next();
										if (uif.isExportToGarmentDispenser()) {
											if (idCode.length() > IDCodeLength) {
												fileGarm.write(idCode.substring(0, IDCodeLength));
												log.addMessageLinePlusNewLine("\t\t" + res.getString(" proxyPL_Message90")+" "+
								                      							 	   idCode+" "+
								                      							 	   res.getString(" proxyPL_Message93_2")+
								                      							 	   IDCodeLength+res.getString(" proxyPL_Message93_3")+
								                      							 	   IDCodeLength+" "+
								                      							 	   res.getString(" proxyPL_Message93_4")); 
												nrErrorsFlags++;
											}
											else {
												fileGarm.write(ABSUtil.rightPad(idCode, IDCodeLength, ' '));
											}
											
											if (uif.getExportGDCode() != null && !uif.getExportGDCode().equals("")) {
												if (uif.getExportGDCode().length() > 2) {
													log.addMessageLinePlusNewLine("\t\t" + res.getString("Flag_export_code")+" "+
			                      							 							  uif.getExportGDCode()+" "+
			                      							 							  res.getString("bigger_than_2_Export")); 	
													nrErrorsFlags++;
													fileGarm.write(uif.getExportGDCode().substring(0,2));
												} else {
													fileGarm.write(ABSUtil.rightPad(uif.getExportGDCode(), 2, ' '));
												}
											} else {
												//export the original code on 2 characters
												log.addMessageLinePlusNewLine("\t\t" + res.getString("Flag_export_code_not")+" "+
              							 				  							uif.getCode()+" "+
              							 				  							res.getString("instead_")); 	
												nrErrorsFlags++;
												if (uif.getCode().length() > 2) {
													log.addMessageLinePlusNewLine("\t\t" + res.getString("Flag_code")+" "+
				  							 				  							uif.getCode()+" "+
				  							 				  							res.getString("bigger_than_2_Export")); 	
													nrErrorsFlags++;
													fileGarm.write(uif.getCode().substring(0,2));
												}
												else
													fileGarm.write(ABSUtil.rightPad(uif.getCode(), 2, ' '));
											}
											fileGarm.write("\r\n");
											nrFlags++;
										}
									}
								}
							}
							
							// The status is stored even when cut fields raised errors. Only lines
							// skipped with continue stay unexported.
							gdTrans.setStatus(statusExported);
							pdGDTransaction.store(gdTrans);
						}	
						  // Garmflag.txt ends with an extra blank line, even when no flags were
						  // written.
						  fileGarm.write("\r\n");
						  log.addMessageLinePlusNewLine("Export exp2gd.txt"); 
						  log.addMessageLinePlusNewLine(">" + nrTransExported+res.getString("transactions_exported")+" "+ 
                                  				nrErrors+" "+res.getString("errors_encountered_"));
						  log.addMessageLinePlusNewLine("Export garmflag.txt");
						  log.addMessageLinePlusNewLine(">" + nrFlags+res.getString("flags_exported_")+" "+
	                              						  nrErrorsFlags+" "+res.getString("errors_encountered_"));
						  log.addMessageLinePlusNewLine("");
						  log.addMessageLinePlusNewLine(res.getString("msgExport_files_for_customer") +" "+ 
								  						cust.getNumber() +" "+ 
								  						res.getString("msgcreated_succesfully_in")+" "+ 
								  						fileName); 
						  log.addMessageLinePlusNewLine("");
                          
                          if (gdNATransactions != null && gdNATransactions.size() != 0) {
                        	  pdGDTransaction.setNAGDTransactionsExported(cust.getID(),gdNATransactions,1);
                          }
                          
						  //set the number of exported transactions on the customer garment dispenser
						  //also set date that export was done
						  CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(cust.getID());
						  pdCustomerGarmentDispenser.loadInfo(cgd);
						
						  cgd.setLastExport(new java.sql.Date(System.currentTimeMillis()));
						  cgd.setNumberTransExported((int)nrTransExported);
						  // The error count is the number of transactions not written, so it
						  // includes the non-exported types. It differs from nrErrors, which
						  // counts logged problems.
						  cgd.setNumberErrors((int)(transactions.size()-nrTransExported));
						  pdCustomerGarmentDispenser.store(cgd);

						} finally {
							if (file != null) {
								try {
									file.close();
								} catch (Exception ex) {
									ExceptionHandlerServer.handleWithLogOnly(ex,"");
								}
							}
							
							if (fileGarm != null) {
								try {
									fileGarm.close();
								} catch (Exception ex) {
									ExceptionHandlerServer.handleWithLogOnly(ex,"");
								}
							}
						}
					}
				}
			} else {
				// With no customers to export, the method returns without committing.
				return;
			}
			
			//now put everything definitive to the database
			Transaction.commit();
		}
		catch (Exception ex) {
			//an unexpected error has happened -- every change to the
			//database must be undone!!
			Transaction.rollback();
			try {
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87")+" "+ex.getMessage());
			} catch (ServerArchipelException arex) {
				//do nothing
			}
			ExceptionHandlerServer.handle(ex);
		}
	}


	// Exports the garment dispenser transactions of each customer to ABS standard CSV files.
	public void exportABSStandardGarmentDispenser( ScheduledProcessLogFile log, PlantProcess plantprocess)
		throws ServerArchipelException
	{
		Status statusExported = new Status(AppServer.getInstance().getStatusID("GD","20",session.getLocale())); //20 - Exported
		String errorMsg=null;
		
		long nrTransExportedAll=0;
		long nrTransAll=0;
		long nrErrorsAll=0;
		try{
			boolean exportSecondary = false;
			String path;
			try
			{
				// errorMsg is set before each setting is read, so the catch reports the setting
				// that was being read when it failed.
				errorMsg = res.getString(" proxyPL_Message6")+" "+"PATHFORTRANSFERGDINFO"+ " " + res.getString("msgnot_defined_");
				path=AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "PATHFORTRANSFERGDINFO");		
				
				errorMsg = res.getString(" proxyPL_Message6")+" "+"EXPORTSECONDARYIDCODE"+ " " + res.getString("msgnot_defined_");			
				exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(), "EXPORTSECONDARYIDCODE"); 
			}
			catch( Exception e)
			{
				// A missing setting ends the whole run before any customer is touched, so there is
				// nothing to roll back.
				log.addMessageLinePlusNewLine(errorMsg,3);
				ExceptionHandlerServer.handle(e);
				return;	
			}
			java.util.Date now = new Date(System.currentTimeMillis());
	// get the customers for which there are transactions to export!
			ArrayList customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(),5,5); // 5 - garment dispensers
			
			if (customers==null || customers.size()==0) { 
				return;
			}
			Iterator it = customers.iterator();
			while(it.hasNext()){
				ArrayList gdNATransactions = new ArrayList();
				Customer customer = (Customer)it.next();
				log.addMessageLinePlusNewLine(res.getString("Customer")+" "+customer.getNumber() +" "+res.getString("msgInterfaceABSStandard"));
					

		  		// A customer whose active date is after today is skipped, and its transactions are
		  		// left for a later run.
		  		if (ABSUtil.compareSQLDates(customer.getDateActive(),now)>0){
		  			log.addMessageLinePlusNewLine("\t"+res.getString("msgNoExportInterfaceDate")+" "+customer.getDateActive());
		  			continue;
		  		}
	// load the customer's garment dispenser settings
				CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
				pdCustomerGarmentDispenser.loadInfo(cgd);
				ArrayList transactions = pdGDTransaction.getCollectionToExport(customer.getID(),5);		// status 5 - Ready for Export
				if (transactions==null || transactions.size() == 0){
					log.addMessageLinePlusNewLine("\t"+res.getString("There_are_no2")); 
					continue;
				}
				nrTransAll+=transactions.size();
				String path2 = path + File.separatorChar + customer.getNumber()+File.separatorChar+"DOWNLOAD";
				boolean folderCreated=false;
				File dir = new File(path2);
				// The folder is created only when it is missing. A failure to create it throws a
				// plain Exception, which the per-customer catch does not handle, so it rolls back
				// the whole run.
				if (!dir.isDirectory())
				{
					folderCreated = dir.mkdirs();
					if (!folderCreated)
					{
						throw new Exception("Failed to create file!");
					}
				}
				path2 = dir.getPath();
				Calendar cal = Calendar.getInstance();
				
				// Each part is padded to two characters, so 5 March 2024 at 09:07 gives
				// "202403050907". Two runs for the same customer within the same minute produce
				// the same file name.
				String nameDate=  ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) +
				                  ABSUtil.fill2chars(String.valueOf(1+cal.get(Calendar.MONTH)))+
				                  ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))+
					              ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))+
					              ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));
				
					
				
		    	String fileNameABSStandard = "Exp2gd_"+ customer.getNumber() + "_" + nameDate + ".csv";
		    	String fileName = path2 + File.separatorChar + fileNameABSStandard;
		    	BufferedWriter file = null;
		    	
		    	Charset asciiCharset = getAsciiCharset();
				try {
					file = new BufferedWriter(new FileEncodingWriter(fileName,asciiCharset));
				} catch (Exception ex){
					log.addMessageLinePlusNewLine("\t"+res.getString("proxyPL_Message301")+" "+fileName+" "+ ex.getMessage());
					ExceptionHandlerServer.handle(ex);
					// If the file cannot be opened, this customer is skipped and its transactions
					// keep their status.
					continue;
				}

		    	
		    	try{
		    	
			    	long nrTransExported	   = 0;
			    	long nrTransactionRead     = 0;
					long nrErrors 			   = 0;
					
					Iterator it2 = transactions.iterator();
					while(it2.hasNext()){
						GDTransaction gdTrans = (GDTransaction) it2.next();
						if (gdTrans==null) continue;
	
						// Type 90 lines are never written to the file. Their IDs are gathered and
						// marked exported in one call after the customer's file is done, and only
						// if no IO or ServerArchipel error happened before that.
						if (gdTrans.getGdTransactionType()==90) { 	// collect the transactions with Ready_for_Export_NA 
							gdNATransactions.add(Long.valueOf(gdTrans.getID()));
							continue;
						}
						
						long dispenserID=0;
						if (gdTrans.getGarmentDispenserCode()!=null && !gdTrans.getGarmentDispenserCode().equals("")){
	// get the id of the garment dispenser based on the dispenser number
							try{ 
								dispenserID = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID", customer.getID(), "CODE", gdTrans.getGarmentDispenserCode());
							}
							catch(ExhaustedResultSetException e){ 
								log.addMessageLinePlusNewLine("\t"+res.getString("No_garment_dispenser")+" "+gdTrans.getGarmentDispenserCode()+"."+res.getString("Line_not_exported"));
								nrErrors++;
								continue;
							}
						}	
						boolean bUseSecondayID = false;
						if (dispenserID>0) {
							GarmentDispenser gd = new GarmentDispenser(dispenserID);
							if (gd!=null){
								pdGarmentDispenser.loadInfo(gd);
								bUseSecondayID = gd.isUseSecondaryID();
							}
						}
						// The global EXPORTSECONDARYIDCODE setting can switch on secondary IDs,
						// but it cannot switch them off once a dispenser has asked for them.
						bUseSecondayID = bUseSecondayID || exportSecondary;
						
						switch(gdTrans.getGdTransactionType()){		// transaction operaion
						case 10		:       //assign employee  to dispener 
						case 11		:      // delete employee from dispenser
						case 14	      : // update stock, written like type 10

								if (gdTrans.isDummyForPool()!=null && !gdTrans.isDummyForPool()){
									long dispenserNr=0;
									if (gdTrans.getGarmentDispenserCode()!=null && !gdTrans.getGarmentDispenserCode().equals("")){
				// get the number of the garment dispenser based on the gd. number
										try{ 
											dispenserNr = HelperService.getIDByCode("GARMENTDISPENSER", "DISPENSERNUMBER", "CUSTOMER_ID", customer.getID(), "CODE", gdTrans.getGarmentDispenserCode());
										}
										catch(ExhaustedResultSetException e){
											log.addMessageLinePlusNewLine("\t"+res.getString("No_garment_dispenser")+" "+gdTrans.getGarmentDispenserCode()+"."+res.getString("Line_not_exported"));
											nrErrors++;
											continue;
										}
									}
									// Types 11 and 12 both write record 32 here, since everything
									// that is not 10 or 14 maps to 32. The wearer line is written
									// only when isDummyForPool is not null and is false. The
									// transaction is still marked exported when the line is
									// skipped.
									file.write((gdTrans.getGdTransactionType()!=10 && 
											    gdTrans.getGdTransactionType()!=14) ? "32;" : "30;");
									file.write(gdTrans.getID()+";");
									file.write(customer.getNumber()+";");
									file.write(gdTrans.getWearerNumber()+";");
									file.write(gdTrans.getWearerName()+";");
									file.write(gdTrans.getGarmentDispenserCode()+";");
									// getSex is dereferenced with no null check, so a null value
									// throws and aborts the whole run through the outer handler.
									if (gdTrans.getSex().equals("M"))
									   file.write("0;");
									else
										file.write("1;");
									file.write("0;");
									if (gdTrans.getCardNumber()!=null)
										file.write(gdTrans.getCardNumber());
									file.write(";");
									if (gdTrans.getWearerFirstName()!=null)
										file.write(gdTrans.getWearerFirstName());
									file.write(";");
									if (gdTrans.getDepartmentNumber()>0)
										file.write(gdTrans.getDepartmentNumber()+"");
									file.write(";");
									if (gdTrans.getCostCenterCode()!=null)
										file.write(gdTrans.getCostCenterCode()+"");
									file.write(";");
									// Dates equal to or after the system maximum date count as
									// open-ended and are left blank.
									if (gdTrans.getWearerDateActive()!=null && ABSUtil.compareSQLDates(gdTrans.getWearerDateActive(), ABSUtil.getABSMaxDate())<0)
										file.write(gdTrans.getWearerDateActive()+"");
									file.write(";");
									if (gdTrans.getWearerDateInactive()!=null && ABSUtil.compareSQLDates(gdTrans.getWearerDateInactive(), ABSUtil.getABSMaxDate())<0)
										file.write(gdTrans.getWearerDateInactive()+"");
									file.write(";");
									if (gdTrans.getCredit()>0)
										file.write(gdTrans.getCredit()+"");
									file.write(";");
									if (gdTrans.getFunctionCode()!=null)
										file.write(gdTrans.getFunctionCode()+"");
									file.write(";");
									file.write("\r\n");
								}
								gdTrans.setStatus(statusExported);
								nrTransExported++;
								break;
						case 12     : // wearer returns
								file.write("31;"+gdTrans.getID()+";"+customer.getNumber()+";"+gdTrans.getWearerNumber()+"\r\n");
								gdTrans.setStatus(statusExported);
								nrTransExported++;
								break;

						case 20:	// item line
							{				
						          UniqueItem ui = null;
						          RaggedItem rag = null;
						          if (gdTrans.getPrimaryID()!=null && !gdTrans.getPrimaryID().equals("")){
						        	try{ 
						        		ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
						        	}
						        	catch(Exception e){
						        		// Any failure to find a unique item falls back to a ragged
						        		// item lookup. Without secondary IDs in use, a line whose
						        		// item is found in neither table is still exported with
						        		// its primary ID.
						        		rag = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
						        		if (rag==null && bUseSecondayID){ 
						        			log.addMessageLinePlusNewLine("\t"+res.getString("UniqueItem_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
						        			nrErrors++;
						        			continue;
						        		} 
						        	}
						          }
						          String secondaryID = "";
						          secondaryID = gdTrans.getSecondaryID();
						          if (bUseSecondayID && ui!=null){
						        	  // With secondary IDs in use, the transaction's own value
						        	  // wins. The item's value is used only when the transaction
						        	  // has none, and the line is rejected when neither has one.
						        	  if ((secondaryID==null || secondaryID.equals("")) && (ui.getSecondaryID()==null || ui.getSecondaryID().equals(""))){
							        	 log.addMessageLinePlusNewLine("\t"+res.getString("SecondaryId_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
							        	 nrErrors ++;
							        	 continue;
							          }
						        	  if (secondaryID==null||secondaryID.equals(""))
						        		  secondaryID = ui.getSecondaryID(); 
						          }
						          
						          if (bUseSecondayID && rag!=null){
						        	  if ((secondaryID==null || secondaryID.equals("")) && (rag.getSecondaryID()==null || rag.getSecondaryID().equals(""))){
							        	 log.addMessageLinePlusNewLine("\t"+res.getString("SecondaryId_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
							        	 nrErrors ++;
							        	 continue;
							          }
						        	  if (secondaryID==null||secondaryID.equals(""))
						        		  secondaryID = rag.getSecondaryID(); 
						          }
						          
						      	  file.write("50;"+gdTrans.getID()+";");						 // 50;sb_line_id;uid_alt opid1_alt opid2_alt;
						          if (bUseSecondayID)
	 						         file.write(secondaryID);
						          else
						        	 file.write(gdTrans.getPrimaryID());
	 						      file.write(";");
						    	  // The second ID column holds the secondary ID when the primary
						    	  // is already in the first column. Otherwise it repeats the
						    	  // primary ID, but only when the global setting is on; if not, it
						    	  // is left empty.
						    	  if (secondaryID!=null && !secondaryID.equals("") && !bUseSecondayID){
						    	     file.write(secondaryID);
						    	  }
						    	  else {
									  if (exportSecondary) // primary id should be exported based on setting
										  file.write(gdTrans.getPrimaryID());
						    	  }
						    	  file.write(";");
						    	  if (gdTrans.isPersonalizedItem()) file.write("0;");
						    	  	else
						    	  	file.write("1;");
						    	  file.write(gdTrans.getProductCode()+";"+gdTrans.getSizeCode()+";"+customer.getNumber()+";");
						    	  // isDummyForPool is unboxed here with no null check, unlike the
						    	  // wearer branch above.
						    	  if (gdTrans.getWearerNumber()>0 && gdTrans.isPersonalizedItem() && !gdTrans.isDummyForPool()) 
						    		file.write(gdTrans.getWearerNumber()+"");
						    	  file.write(";");
						    	  file.write(gdTrans.getGarmentDispenserCode()+";");
						    	  if (gdTrans.isCustomerOwned()) file.write("0;");   
						    	  	else
						    	  	file.write("1;");
						    	  if (gdTrans.getLastIssueDate()!=null) file.write(gdTrans.getLastIssueDate()+"");
						    	  file.write(";");
						    	  if (gdTrans.getNumberOfWashings()>=0) file.write(gdTrans.getNumberOfWashings()+"");
						    	  file.write(";");
						    	  file.write("\r\n");
								  gdTrans.setStatus(statusExported);
								  nrTransExported++;
								break;
							}
						case 21		:	// recall
						case 22		:   // lost item
						case 23		:   // found item
						{
							UniqueItem ui = null;
					          RaggedItem rag = null;
					          if (gdTrans.getPrimaryID()!=null && !gdTrans.getPrimaryID().equals("")){
					        	try{ 
					        		ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
					        	}
					        	catch(Exception e){
					        		rag = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
					        		if (rag==null && bUseSecondayID){ 
					        			log.addMessageLinePlusNewLine("\t"+res.getString("UniqueItem_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
					        			nrErrors++;
					        			continue;
					        		} 
					        	}
					          }
					          String secondaryID = "";
					          secondaryID = gdTrans.getSecondaryID();
					          if (bUseSecondayID && ui!=null){
					        	  if ((secondaryID==null || secondaryID.equals("")) && (ui.getSecondaryID()==null || ui.getSecondaryID().equals(""))){
						        	 log.addMessageLinePlusNewLine("\t"+res.getString("SecondaryId_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
						        	 nrErrors ++;
						        	 continue;
						          }
					        	  if (secondaryID==null||secondaryID.equals(""))
					        		  secondaryID = ui.getSecondaryID(); 
					          }
					          
					          if (bUseSecondayID && rag!=null){
					        	  if ((secondaryID==null || secondaryID.equals("")) && (rag.getSecondaryID()==null || rag.getSecondaryID().equals(""))){
						        	 log.addMessageLinePlusNewLine("\t"+res.getString("SecondaryId_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
						        	 nrErrors ++;
						        	 continue;
						          }
					        	  if (secondaryID==null||secondaryID.equals(""))
					        		  secondaryID = rag.getSecondaryID(); 
					          }
					          if (gdTrans.getGdTransactionType()==21)
					        	  file.write("51;");
					          if (gdTrans.getGdTransactionType()==22)
					        	  file.write("52;");
					          if (gdTrans.getGdTransactionType()==23)
					         	 file.write("53;");
							  file.write(gdTrans.getID()+";");
							  if (bUseSecondayID)
								  file.write(secondaryID);
							  else
								  file.write(gdTrans.getPrimaryID());
							  file.write(";");
							  
							  file.write("\r\n");
							  gdTrans.setStatus(statusExported);
							  nrTransExported++;
							  break;
						}
						case 30			:			// product on dispenser
						case 32			:			// product
							String msg;
							int priority;
							
							if (gdTrans.getGdTransactionType() == 30){
								
								if (gdTrans.getProductCode()==null || gdTrans.getProductCode().equals("")){
									msg = "\t"+res.getString("proxyPL_Message718")+" "+res.getString("Line_not_exported");
									log.addMessageLinePlusNewLine(msg);
									nrErrors++;
									continue;
								}	
								
								file.write("10;"+gdTrans.getID()+";"+customer.getNumber()+";"+gdTrans.getProductCode()+";"+
						 		gdTrans.getProductDescription()+";"+gdTrans.getSizeCode()+";");
							
								String imageCode = pdImage.getImageCodeForProduct(gdTrans.getProductCode());
								file.write(imageCode+";");
								
								file.write("\r\n");
						
								gdTrans.setStatus(statusExported);
								nrTransExported++;
							}
							else{
								if (gdTrans.getProductCode()==null || gdTrans.getProductCode().equals("")){
									msg = "\t"+res.getString("proxyPL_Message718")+" "+res.getString("Line_not_exported");
									log.addMessageLinePlusNewLine(msg);
									nrErrors++;
									continue;
								}	
								
								file.write("11;"+gdTrans.getID()+";"+customer.getNumber()+";"+gdTrans.getProductCode()+";"+
									       "\r\n");
									       				      	
								gdTrans.setStatus(statusExported);
								nrTransExported++;
							}
							
							break;
						case 33			:			// product size with wash cycle sequence
							
							if (gdTrans.getProductCode()==null || gdTrans.getProductCode().equals("")){
								msg = "\t"+res.getString("proxyPL_Message718")+" "+res.getString("Line_not_exported");
								log.addMessageLinePlusNewLine(msg);
								nrErrors++;
								continue;
							}	
							
							file.write("12;"+gdTrans.getID()+";"+gdTrans.getProductCode()+";"+gdTrans.getSizeCode()+";");
				    
							int sequenceNumber = pdProductSize.getSequenceNumberForProductSizeWC(gdTrans.getProductCode(), gdTrans.getSizeCode());
							
							// A sequence number of zero or less leaves the column empty, but the
							// trailing separator is still written, so the field count stays the
							// same.
							if (sequenceNumber>0)   // no sequence number means no wash cycles defined
				      		   file.write(sequenceNumber+";"+"\r\n");
				      	    else
				      		   file.write(";\r\n");
				      		gdTrans.setStatus(statusExported);
							nrTransExported++;
							break;			
						// Unknown types are not written but get status 60, so they are not picked
						// up again by the ready-for-export query, which uses status 5.
						default : 
							msg = "\t"+res.getString("Transaction_not")+" "+" - transaction type : "+ gdTrans.getGdTransactionType()+"."+res.getString("Line_not_exported");
							priority=5;
							log.addMessageLinePlusNewLine(msg,priority);
							gdTrans.setStatus(new Status(AppServer.getInstance().getStatusID("GD","60",session.getLocale()))); // 60 - Transaction_not_Handled
							break;
						}
						
						try{
	// mark as exported
							gdTrans.setExportDate(new Date(System.currentTimeMillis()));
							nrTransactionRead++;

							pdGDTransaction.store(gdTrans);
						}
						catch( Exception e){
							log.addMessageLinePlusNewLine(res.getString("msgErrorChangingStatus") +" : "+gdTrans);
							nrErrors++;
						}
					 }
					
					// Recall lines (60) are added to the same export file after all transactions.
					// They are not stored or counted, so they are written again on each run for as
					// long as the query returns them.
					ArrayList uiRecall = pdUniqueItem.getNonPoolItemsForRecall(customer.getID());
					if (uiRecall!=null && uiRecall.size()>0){
	// 60;item id;				
						Iterator uiRecallIt = uiRecall.iterator();
						while(uiRecallIt.hasNext()){
							UniqueItem ui = (UniqueItem)uiRecallIt.next();
							WearerEmployment we = ((UniqueItemNonPool)ui).getWearerEmployment();
							pdWearerEmployment.load(we);
							boolean bUseSecondayID = false;
							if (we.getGarmentDispenser()!=null){
								GarmentDispenser gd = (GarmentDispenser)we.getGarmentDispenser();
								bUseSecondayID = gd.isUseSecondaryID();
							}
							// With secondary IDs in use, an item with no secondary ID is left out
							// rather than written with an empty ID. An empty but non-null value
							// still gets through.
							if (bUseSecondayID && ((UniqueItemNonPool)ui).getSecondaryID()==null)
								continue;
							file.write("60;");
							if (bUseSecondayID)
								file.write(((UniqueItemNonPool)ui).getSecondaryID());
							else
								file.write(ui.getPrimaryID());
							file.write(";"+"\r\n"); 
						}
					}
					
					
					ArrayList uiInscan = pdUniqueItem.getNonPoolItemsForInscanTransaction(customer.getID());
					if (uiInscan!=null && uiInscan.size()>0){
	  					// The Calendar instance is the same one read for the first file, so this
	  					// name repeats the timestamp of the export file and does not show when the
	  					// scan file was written.
	  					nameDate=  ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) +
			                       ABSUtil.fill2chars(String.valueOf(1+cal.get(Calendar.MONTH)))+
			                       ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))+
				                   ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))+
				                   ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));
	  					
				    	String fileNameABSScans = "ABSSCANS_"+ customer.getNumber() + "_" + nameDate + ".csv";
				    	String fileNameScans = path2 + File.separatorChar + fileNameABSScans;
				    	
				    	BufferedWriter bf = null;
				    	
				        try {
				        	// If opening fails, bf stays null, yet the loop below still calls
				        	// bf.write. The resulting NullPointerException is not one of the
				        	// exceptions caught per customer, so it reaches the outer handler and
				        	// rolls back the whole run.
				        	bf = new BufferedWriter(new FileEncodingWriter(fileNameScans,asciiCharset));
				        } catch (Exception ex){
				        	log.addMessageLinePlusNewLine("\t"+res.getString("proxyPL_Message301")+" "+fileNameScans+" "+ ex.getMessage());
				        	ExceptionHandlerServer.handle(ex);
				        }
	// 200;sb_item_id;Scan-date;				
						Iterator uiInscanIt = uiInscan.iterator();
						
						while(uiInscanIt.hasNext()){
							long uinpID = ((Long)uiInscanIt.next()).longValue();
							UniqueItemNonPool uinp = new UniqueItemNonPool(uinpID);
							pdUniqueItemNonPool.loadInfo(uinp);
							WearerEmployment we = uinp.getWearerEmployment();
							pdWearerEmployment.load(we);
							boolean bUseSecondayID = false;
							if (we.getGarmentDispenser()!=null){
								GarmentDispenser gd = (GarmentDispenser)we.getGarmentDispenser();
								bUseSecondayID = gd.isUseSecondaryID();
							}
							if (bUseSecondayID && uinp.getSecondaryID()==null)
								continue;
							pdUniqueItem.load(uinp);
							bf.write("200;");
							if (bUseSecondayID)
								bf.write(uinp.getSecondaryID());
							else
								bf.write(uinp.getPrimaryID());
							bf.write(";"+uinp.getLastInScanDate().toString()+";"+"\r\n");
						}
						if (bf!=null){
							try{
								bf.flush();
								bf.close();
							} catch(Exception e){
								log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message871")+"..."+" "+res.getString("proxyPL_Message200")+" "+fileNameScans+ "\t"+
			                		                          e.getMessage()+"\r\n"+ res.getString("msgFailedExportGD"));
								// A close failure resets the run-wide exported total, which is
								// never reported in the code shown.
								nrTransExportedAll = 0;
								ExceptionHandlerServer.handle(e);
							}
						}
						
						
					}

					log.addMessageLinePlusNewLine(">"+nrTransactionRead+res.getString("msgTransactionRead")+nrTransExported+res.getString("transactions_exported")+" "+
							nrErrors+" "+res.getString("errors_encountered_"));
					log.addMessageLinePlusNewLine("");
					log.addMessageLinePlusNewLine(  res.getString("msgExport_files_for_customer")+" "+ customer.getNumber() + " "+
			                                        res.getString("msgcreated_succesfully_in")+ " "+ fileName);
					log.addMessageLinePlusNewLine("");
					
	// store the NA transactions
					if (gdNATransactions!=null && gdNATransactions.size()!=0)
						pdGDTransaction.setNAGDTransactionsExported(customer.getID(),gdNATransactions,5);
					
	// store the Customer_Garment_dispenser:
					cgd.setLastExport(new Date(System.currentTimeMillis()));
					cgd.setNumberTransExported((int)nrTransExported);
					// The error count stored for the customer is every loaded transaction not
					// counted as exported. It includes skipped lines, type 90 lines and unhandled
					// types, so it can differ from nrErrors. Example: 10 loaded, 7 exported, gives
					// 3 even if nrErrors is 1.
					cgd.setNumberErrors((int)(transactions.size() - nrTransExported));
					
					pdCustomerGarmentDispenser.store(cgd);
					
					nrTransExportedAll+=nrTransExported;
					nrErrorsAll+=nrErrors;
						
				}
				catch(ServerArchipelException | IOException e){ 
					ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0, -1));
					log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87")+" "+e.getMessage());
				}
				finally{
					if (file!=null){
						try{
							file.flush();
							file.close();
						} catch(Exception e){
							log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message871")+"..."+" "+res.getString("proxyPL_Message200")+" "+fileName+ "\t"+
			                		                      e.getMessage()+"\r\n"+ res.getString("msgFailedExportGD"));
							nrTransExportedAll=0;
							ExceptionHandlerServer.handle(e);
						}
					}
				}
				
	   		} // end of all customers

	// commit all changes
			Transaction.commit();
			
			return;
	   
		}
		catch(Exception e)
		{
			Transaction.rollback();
			try{log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87")+" "+e.getMessage());} catch (ServerArchipelException e1){}
			ExceptionHandlerServer.handle(e);
		}
		return;  
}	


	public void exportWalkAndClosetGarmentDispenser(ScheduledProcessLogFile log, PlantProcess plantprocess)
							throws ServerArchipelException
	{
		Status statusExported = new Status(AppServer.getInstance().getStatusID("GD","20",session.getLocale()));
	
		String errorMsg = null;

		long nrTransExportedAll = 0;
		long nrErrorsAll = 0;

		try
		{
			boolean exportSecondary = false;
			String path;
			//**** read the settings ****//
			try
			{
				// errorMsg is set before each lookup, so if a setting read throws, the catch logs
				// the name of the setting that failed.
				errorMsg = res.getString(" proxyPL_Message6") + " " + "PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_");
				path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "PATHFORTRANSFERGDINFO");
				errorMsg = res.getString(" proxyPL_Message6") + " " + "EXPORTSECONDARYIDCODE" + " " + res.getString("msgnot_defined_");
				exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(), "EXPORTSECONDARYIDCODE");
			}
			catch (Exception e)
			{
				// Without the path setting, nothing is exported. The method returns before
				// anything is read or committed.
				log.addMessageLinePlusNewLine(errorMsg, 3);
				ExceptionHandlerServer.handle(e);
				return;
			}

			//***** get general info *****//
			java.util.Date now = new java.sql.Date(System.currentTimeMillis());

			//gather the customers of this plant to export
			ArrayList customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(), 6, 6);

			// With no customers to export, the method returns before any commit.
			if(customers ==null || customers.size()==0)
				return;

			//***** create new date tag for file name *****//
			Calendar cal = Calendar.getInstance();
			// The tag is built as year, month, day, hour and minute; Calendar months start at 0,
			// so one is added. For example, a run at 9:05 on the 3rd of March of a given year
			// gives YYYY0303 0905 joined into one tag. It is computed once, so every customer file
			// from one run shares the same tag.
			String nameDate = ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR)))+
							    ABSUtil.fill2chars(String.valueOf((cal.get(Calendar.MONTH)) + 1)) +
							    ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) +
							    ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) +
							    ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));

			//***** init iteration over customers *****//
			BufferedWriter file=null;
			String fileName=null;
			Iterator cstIter = customers.iterator();
			Charset asciiCharset = getAsciiCharset();

			while(cstIter.hasNext())
			{
				ArrayList gdNATransactions = new ArrayList();

				//***** get customer and home directory *****//
				Customer customer = (Customer) cstIter.next();
				
				log.addMessageLinePlusNewLine(res.getString("Customer") + " " + customer.getNumber() + " " + res.getString("msgInterfaceWalkNCloset"));
				// A customer whose active date lies after now gets only a log line: no file is
				// made and none of its transactions are touched.
				if((ABSUtil.compareSQLDates(customer.getDateActive(), now))>0)
				{
					log.addMessageLinePlusNewLine("\t" + res.getString("msgNoExportInterfaceDate") + " " +customer.getDateActive());
				}
				else
				{
					String customerPath = path + File.separatorChar + customer.getNumber() + File.separatorChar + "DOWNLOAD";
					File dir = new File(customerPath);
					boolean foldercreated =false;
					// The DOWNLOAD folder is made on demand. If it cannot be made, the exception
					// goes to the outer catch, which rolls back the whole run.
					if(!dir.isDirectory())
					{
						foldercreated = dir.mkdirs();
						if(!foldercreated)
							throw new Exception("Failed to create file!");
					}
					customerPath = dir.getPath();
					fileName = customerPath + File.separatorChar + "Exp2WNC_" + plantprocess.getPlant().getCode() +
									"_" + nameDate + ".csv";
					try
					{
						// If the file cannot be opened, the error is logged and processing goes on
						// with the writer that file still holds.
						file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
					}
					catch(Exception ex)
					{
						log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301")+ " " + fileName + " " + ex.getMessage());
						ExceptionHandlerServer.handle(ex);
					}
					//***** get customer garment dispenser info *****//
					CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
					pdCustomerGarmentDispenser.loadInfo(cgd);

					//***** get garment dispenser transactions to export *****//
					ArrayList transactions = pdGDTransaction.getCollectionToExport(customer.getID(), 6);

					// A customer with no pending transactions still gets an empty file, which is
					// then closed below.
					if (transactions==null || transactions.size()==0)
						log.addMessageLinePlusNewLine("\t" + res.getString("There_are_no2"));
					else
					{
						try
						{
							//***** iterate over transactions and write them to the export file *****//
							Iterator trIter = transactions.iterator();
							long nrTransExported = 0;
							long nrTransactionRead = 0;
							long nrErrors = 0;

							while(trIter.hasNext())
							{
								GDTransaction gdTrans = (GDTransaction) trIter.next();
								if(gdTrans==null)
									continue;

								// NA transactions are not written, they are marked as exported after the loop
								if (gdTrans.getGdTransactionType()==90)
								{
									// Type 90 lines are only collected here. They are never
									// written to the file and never stored one by one;
									// setNAGDTransactionsExported marks them after the loop, and
									// they do not count toward nrTransactionRead.
									gdNATransactions.add(new Long(gdTrans.getID()));
									continue;
								}

								//**** get garment dispenser information *****//
								long dispenserId=0;
								// An empty or absent dispenser code leaves dispenserId at 0, so no
								// dispenser is loaded and secondary IDs are not used for that
								// line.
								if(gdTrans.getGarmentDispenserCode()!=null && !gdTrans.getGarmentDispenserCode().equals(""))
								{
									try
									{
										// A code with no matching dispenser for this customer
										// skips the line before anything is written.
										dispenserId=HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID", (Long)customer.getID(), "CODE", gdTrans.getGarmentDispenserCode());
									}
									catch(ExhaustedResultSetException e)
									{
										log.addMessageLinePlusNewLine("\t" + res.getString("No_garment_dispenser") + " " + gdTrans.getGarmentDispenserCode() + "." + res.getString("Line_not_exported"));
										nrErrors++;
										continue;
									}
								}

								boolean bUseSecondayID = false;
								if (dispenserId > 0)
								{
									GarmentDispenser gd = new GarmentDispenser(dispenserId);
									if(gd!=null)
									{
										pdGarmentDispenser.loadInfo(gd);
										bUseSecondayID = gd.isUseSecondaryID();
									}
								}

								String secondaryID = "";
								switch(gdTrans.getGdTransactionType())
								{

								case 10:
								case 11:
								case 14:
									{
										// Only non-pool wearers with a known flag are written.
										// Dummy-for-pool entries, and entries with a null flag,
										// are still marked exported without producing a line.
										if (gdTrans.isDummyForPool()!=null && !gdTrans.isDummyForPool())
										{
											//**** export garment dispenser transaction *****//
											long dispenserNr=0;
											if(gdTrans.getGarmentDispenserCode()!=null && !gdTrans.getGarmentDispenserCode().equals(""))
											{
												try
												{
													// The dispenser number is looked up only to check
													// that the code exists for this customer; a missing
													// code skips the line before any field is written.
													dispenserNr=HelperService.getIDByCode(
															"GARMENTDISPENSER",
															"DISPENSERNUMBER",
															"CUSTOMER_ID",
															(Long)customer.getID(),
															"CODE",
															gdTrans.getGarmentDispenserCode());
												}
												catch(ExhaustedResultSetException e)
												{
													log.addMessageLinePlusNewLine("\t" + res.getString("No_garment_dispenser") +
															 " " + gdTrans.getGarmentDispenserCode() + "." +
																							res.getString("Line_not_exported"));
													nrErrors++;
													continue;
												}

											}

											// Types 10 and 14 write record 30 and type 11 writes
											// record 32; after that the field layout is the same
											// for all three.
											file.write(((gdTrans.getGdTransactionType()==10 || gdTrans.getGdTransactionType()==14)?"30;":"32;")+
													gdTrans.getID() + ";" +
													customer.getNumber() + ";" +
													gdTrans.getWearerNumber() + ";" +
													gdTrans.getWearerName()  + ";" +
													gdTrans.getGarmentDispenserCode()  + ";");
											// getSex is compared on the getter's result, so a null
											// sex would throw here. Any value other than M is
											// written as female.
											if (gdTrans.getSex().equals("M"))
												{file.write("0;");}
											else
												{file.write("1;");}			// set male or female 0 = male, 1 = female
											file.write("0;");
											if(gdTrans.getCardNumber()!=null)
											{
												file.write(gdTrans.getCardNumber()); //card number
											}
											file.write(";");
											if(gdTrans.getWearerFirstName()!=null)
												{file.write(gdTrans.getWearerFirstName());}						//firstname
											file.write(";");
											if(gdTrans.getDepartmentNumber()>0)
												{file.write(gdTrans.getDepartmentNumber() + "");}						// departmentnumber
											file.write(";");
											if(gdTrans.getCostCenterCode()!=null)
												{file.write(gdTrans.getCostCenterCode() + "");}												//costcenter
											file.write(";");
											// Dates at or beyond the system maximum date mean no
											// end. They are left as an empty field instead of
											// being written.
											if(gdTrans.getWearerDateActive() != null && (ABSUtil.compareSQLDates(gdTrans.getWearerDateActive(), ABSUtil.getABSMaxDate()))<0)
												{file.write(gdTrans.getWearerDateActive().toString());}
											file.write(";");
											if(gdTrans.getWearerDateInactive() != null && (ABSUtil.compareSQLDates(gdTrans.getWearerDateInactive(), ABSUtil.getABSMaxDate()))<0)
												{file.write(gdTrans.getWearerDateInactive().toString());}
											file.write(";");
											// credit of the wearer
											if(gdTrans.getCredit() >0)
												{file.write(gdTrans.getCredit()+"");}
											file.write(";");
											if(gdTrans.getFunctionCode()!=null)
												{file.write(gdTrans.getFunctionCode()+"");}
											file.write(";");
											file.write("\r\n");
										}
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 12:
									{
										//**** export changing wearer number command, update status *****//
										file.write("31;" +
											gdTrans.getID() + ";" +
											customer.getNumber() + ";" +
											gdTrans.getWearerNumber() + "\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 20:
									{
										UniqueItem uniqueItem = null;
										RaggedItem raggedItem = null;
										// A primary ID is first looked up as a unique item; any
										// exception from that lookup means it is tried as a ragged
										// item instead.
										if(gdTrans.getPrimaryID()!=null && !gdTrans.getPrimaryID().equals(""))
										{
											//**** get unique item information *****//
											try
											{
												uniqueItem = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
											}
											catch(Exception e)
											{
												// not a unique item: look for a ragged item
												raggedItem = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
												// An item that is neither unique nor ragged drops
												// the line only when secondary export is on.
												// Otherwise the line is written with the primary ID.
												if(raggedItem == null && exportSecondary)
												{
													log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
													nrErrors++;
													continue;
												}
											}
										}

										secondaryID = "";
										secondaryID = gdTrans.getSecondaryID();
										// With secondary IDs on, the transaction's own secondary
										// ID wins and the item's is only a fallback. The line is
										// dropped when neither one has a value.
										if(bUseSecondayID && uniqueItem != null)
										{
											if((secondaryID == null || secondaryID.equals("")) && (uniqueItem.getSecondaryID() == null || uniqueItem.getSecondaryID().equals("")))
											{
												log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
												nrErrors++;
												continue;
											}
											if(secondaryID == null || secondaryID.equals(""))
											{
												secondaryID = uniqueItem.getSecondaryID();
											}
										}
										if(bUseSecondayID && raggedItem != null)
										{
											if((secondaryID == null || secondaryID.equals("")) && (raggedItem.getSecondaryID() == null || raggedItem.getSecondaryID().equals("")))
											{
												log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
												nrErrors++;
												continue;
											}
											if(secondaryID == null || secondaryID.equals(""))
											{
												secondaryID = raggedItem.getSecondaryID();
											}
										}

										// then add secondid or primaryid to file

										//**** export new unique item command, update status *****//
										file.write("50;" + gdTrans.getID() + ";");
										// Field two holds the secondary ID when the dispenser uses
										// it, otherwise the primary ID. Field three then repeats a
										// secondary ID only when it was not already used as the
										// main ID.
										if(bUseSecondayID && secondaryID != null)
											file.write(secondaryID);
										else
											file.write(gdTrans.getPrimaryID());
										file.write(";");

										if(secondaryID != null && !secondaryID.equals("") && !bUseSecondayID)
											file.write(secondaryID);
										file.write(";");
										if(gdTrans.isPersonalizedItem())
											file.write("0;");
										else
											file.write("1;");
										file.write(gdTrans.getProductCode() + ";" +
											gdTrans.getSizeCode() + ";" +
											customer.getNumber() + ";");
										// The wearer number is written only for personalized items
										// with a positive number; otherwise the field stays empty.
										if(gdTrans.getWearerNumber()>0 && gdTrans.isPersonalizedItem())
											file.write(gdTrans.getWearerNumber() + "");
										file.write(";");
										file.write(gdTrans.getGarmentDispenserCode() + ";");
										if(gdTrans.isCustomerOwned())
											file.write("0;");
										else
											file.write("1;");
										file.write(gdTrans.getLastIssueDate() + ";");
										// Zero washings is written as 0. Only negative counts
										// leave the field empty.
										if(gdTrans.getNumberOfWashings()>=0)
											file.write(gdTrans.getNumberOfWashings() + "");
										file.write(";");

										file.write("\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 21:
								case 22:
									{
										UniqueItem uniqueItem = null;
										RaggedItem raggedItem = null;
										if(gdTrans.getPrimaryID()!=null && !gdTrans.getPrimaryID().equals(""))
										{
											//**** get unique item information *****//
											try
											{
												uniqueItem = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
											}
											catch(Exception e)
											{
												// not a unique item: look for a ragged item
												raggedItem = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
												if(raggedItem == null && exportSecondary)
												{
													log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
													nrErrors++;
													continue;
												}
											}
										}

										secondaryID = "";
										secondaryID = gdTrans.getSecondaryID();
										if(bUseSecondayID && uniqueItem != null)
										{
											if((secondaryID == null || secondaryID.equals("")) && (uniqueItem.getSecondaryID() == null || uniqueItem.getSecondaryID().equals("")))
											{
												log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
												nrErrors++;
												continue;
											}
											if(secondaryID == null || secondaryID.equals(""))
											{
												secondaryID = uniqueItem.getSecondaryID();
											}
										}
										if(bUseSecondayID && raggedItem != null)
										{
											if((secondaryID == null || secondaryID.equals("")) && (raggedItem.getSecondaryID() == null || raggedItem.getSecondaryID().equals("")))
											{
												log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
												nrErrors++;
												continue;
											}
											if(secondaryID == null || secondaryID.equals(""))
											{
												secondaryID = raggedItem.getSecondaryID();
											}
										}

										//**** export unique item scrapping command, update status *****//
										if (gdTrans.getGdTransactionType()==21)
											file.write("51;");
										if (gdTrans.getGdTransactionType()==22)
											file.write("52;");
										file.write(gdTrans.getID() + ";");
										// Unlike record 50, a null secondaryID here is passed to
										// write as it stands when secondary IDs are on.
										if(bUseSecondayID)
											file.write(secondaryID);
										else
											file.write(gdTrans.getPrimaryID());
										file.write(";");
										// This record takes the customer number from the
										// transaction's own customer, not from the customer being
										// iterated.
										file.write(gdTrans.getCustomer().getNumber() + ";");
										file.write("\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 24:
									{
										//**** export unique item washing command, update status *****//
										file.write("70;" + gdTrans.getID() + ";");

										if(bUseSecondayID && gdTrans.getSecondaryID()!= null)
											file.write(gdTrans.getSecondaryID());
										else
											file.write(gdTrans.getPrimaryID());

										file.write(";" + customer.getNumber() + ";"+ gdTrans.getBatchNumber()+";"+gdTrans.getBatchDate() + ";" +
											gdTrans.getProductCode() + ";" +
											gdTrans.getSizeCode() + ";"+
											gdTrans.getNumberOfWashings() +";");
										if(gdTrans.isPersonalizedItem())
											file.write("0;");
										else
											file.write("1;");
										if(gdTrans.getWearerNumber()>0)
											file.write(String.valueOf(gdTrans.getWearerNumber())); //person nr
										file.write(";");
										file.write("\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 30:
									{
										//**** export new product command, update status *****//
										if(gdTrans.getProductCode()!=null && !gdTrans.getProductCode().equals(""))
										{
											file.write("10;" + gdTrans.getID() + ";" +
												customer.getNumber() + ";" +
												gdTrans.getProductCode() + ";" +
												gdTrans.getProductDescription() + ";" +
												gdTrans.getSizeCode() + ";");
											String imageCode = pdImage.getImageCodeForProduct(gdTrans.getProductCode());
											file.write(imageCode + ";");
											file.write("\r\n");
											gdTrans.setStatus(statusExported);
											nrTransExported ++;
											break;
										}
										else
										{
											log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
											nrErrors++;
											continue;
										}
									}
								case 32:
									{
										//**** export product scrapping command, update status *****//
										if(gdTrans.getProductCode()!=null && !gdTrans.getProductCode().equals(""))
										{
											file.write("11;" + gdTrans.getID() + ";" +
												customer.getNumber() + ";" +
												gdTrans.getProductCode() + ";" +
												"\r\n");
											gdTrans.setStatus(statusExported);
											nrTransExported ++;
											break;
										}
										else
										{
											log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
											nrErrors++;
											continue;
										}
									}
								case 33:
									{
										//**** export new size command, update status *****//
										if(gdTrans.getProductCode()!=null && !gdTrans.getProductCode().equals(""))
										{
											file.write("12;" + gdTrans.getID() + ";" +
												gdTrans.getProductCode() + ";" +
												gdTrans.getSizeCode() + ";");

											int sequenceNumber = pdProductSize.getSequenceNumberForProductSizeWC(gdTrans.getProductCode(),gdTrans.getSizeCode());
											// A sequence number of 0 or less leaves the sequence
											// field empty but keeps the field count.
											if(sequenceNumber>0)
												file.write(sequenceNumber + ";" +
													customer.getNumber() + ";" +
													"\r\n");
											else
												file.write(";" + customer.getNumber() + ";" +
													"\r\n");
											gdTrans.setStatus(statusExported);
											nrTransExported ++;
											break;
										}
										else
										{
											log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
											nrErrors++;
											continue;
										}
									}
								case 40:
									{
										//**** export new function command, update status *****//
										file.write("20;" + gdTrans.getID() + ";" +
											customer.getNumber() + ";" +
											gdTrans.getFunctionCode() + ";");

										String functionDescription = pdWearerFunction.getWearerFunctionDescriptionForCustomer(customer.getID(),gdTrans.getFunctionCode());
										// When no description exists for this customer, the
										// function code is written in its place.
										if(functionDescription !=null)
											file.write(functionDescription + ";");
										else
											file.write(gdTrans.getFunctionCode() + ";");

										file.write((gdTrans.getProductCode()!=null?(String.valueOf(gdTrans.getProductCode())):"") + ";" +
											gdTrans.getCredit() + ";" + "\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 41:
									{
										//**** export new function command, update status *****//
										file.write("22;" + gdTrans.getID() + ";" +
											customer.getNumber() + ";" +
											gdTrans.getFunctionCode() + ";");

										String functionDescription = pdWearerFunction.getWearerFunctionDescriptionForCustomer(customer.getID(),gdTrans.getFunctionCode());
										if(functionDescription !=null)
											file.write(functionDescription + ";");
										else
											file.write(gdTrans.getFunctionCode() + ";");

										file.write((gdTrans.getProductCode()!=null?(String.valueOf(gdTrans.getProductCode())):"") + ";" +
											gdTrans.getCredit() + ";" + "\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 42:
									{
										//**** export function deletion command, update status *****//
										file.write("21;" + gdTrans.getID() + ";" +
											customer.getNumber() + ";" +
											gdTrans.getFunctionCode() + ";" +
											(gdTrans.getProductCode()!=null?(String.valueOf(gdTrans.getProductCode())):"") + ";" +
											"\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 92:
									{
										//**** export new item na report command, update status*****//
										file.write("200;" + gdTrans.getID() + ";");
										if(bUseSecondayID && gdTrans.getSecondaryID()!=null)
											file.write(gdTrans.getSecondaryID());
										else
											file.write(gdTrans.getPrimaryID());
										file.write(";");
										file.write(gdTrans.getCreationDate().toString() + ";");
										file.write(""+customer.getNumber()+";");
										file.write("\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								default:
									{
										//**** transaction could not be exported, log it, update status *****//
										String msg=null;

										msg = "\t" + res.getString("Transaction_not") + " " +
											" - transaction type : " + gdTrans.getGdTransactionType() + "." + res.getString("Line_not_exported");

										int priority=5;
									log.addMessageLinePlusNewLine(msg, priority);
									// Unknown types get status 60 instead of the exported status,
									// and are still stored with an export date below.
									gdTrans.setStatus(new Status(AppServer.getInstance().getStatusID("GD","60",session.getLocale())));
									}
								}
								// Every transaction that reaches this point gets an export date
								// and is stored, including unknown types that got status 60. Lines
								// skipped with continue are never stored and keep their old
								// status, so they are picked up again by the next run.
								try
								{
									// nrTransactionRead is counted before the store, so a
									// transaction whose store fails is still counted as read and
									// also adds one to nrErrors.
									gdTrans.setExportDate(new java.sql.Date(System.currentTimeMillis()));
									nrTransactionRead ++;
									pdGDTransaction.store(gdTrans);
								}
								catch(Exception e)
								{
									log.addMessageLinePlusNewLine(res.getString("msgErrorChangingStatus") + " : " + gdTrans);
									nrErrors++;
								}
							}

							//***** print an overview of results in the log *****//
							log.addMessageLinePlusNewLine(">" + nrTransactionRead + res.getString("msgTransactionRead")+ nrTransExported + res.getString("transactions_exported") + " " + nrErrors + " " + res.getString("errors_encountered_"));
							log.addMessageLinePlusNewLine("");
							log.addMessageLinePlusNewLine(res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + " " + res.getString("msgcreated_succesfully_in") + " " + fileName);
							log.addMessageLinePlusNewLine("");

							//**** mark the NA transactions as exported *****//
							if (gdNATransactions!=null && gdNATransactions.size()!=0)
								pdGDTransaction.setNAGDTransactionsExported(customer.getID(), gdNATransactions, 6);

							//save the CustomerGarmentDispenser with the last export date
							cgd.setLastExport(new java.sql.Date(System.currentTimeMillis()));
							cgd.setNumberTransExported((int)nrTransExported);
							// The error count stored here is the number of loaded transactions
							// minus those exported, not nrErrors. For example, 10 loaded with 7
							// exported stores 3, and that 3 includes type 90 and null entries that
							// were skipped without being logged.
							cgd.setNumberErrors((int)(transactions.size()-nrTransExported));
							pdCustomerGarmentDispenser.store(cgd);
							nrTransExportedAll = nrTransExportedAll + nrTransExported;
							nrErrorsAll = nrErrorsAll + nrErrors;
						}
						catch (ServerArchipelException | IOException e)
						{
							ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87") + ABSUtil.getPrintStackTrace(0,-1));
							log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") +  " " + e.getMessage());
						}
					}
					if(file!=null)
					{
						try
						{
							file.flush();
							file.close();
						}
						catch(Exception e)
						{
							log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message871") + "..." + " " + res.getString("proxyPL_Message200") + " " + fileName +
									"\t" + e.getMessage() + "\r\n" + res.getString("msgFailedExportGD"));
							// A failed close resets the running total of exported lines, even
							// though their status changes are still committed.
							nrTransExportedAll =0;
							ExceptionHandlerServer.handle(e);
						}
					}
				}
			}
			// The commit runs once, after every customer has been handled, so status and
			// export-date updates for all customers go through in one transaction. Any exception
			// that reaches the outer catch rolls back the work of every customer, including files
			// already written to disk.
			Transaction.commit();
		}
		catch (Exception e)
		{
			// The log write in the recovery path may itself throw; that failure is swallowed so
			// the original exception still gets handled.
			Transaction.rollback();
			try
			{
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") +  " " + e.getMessage());
			}
			catch (ServerArchipelException ex)
			{}
			ExceptionHandlerServer.handle(e);
		}
	}


	/**
	 * Deletes a wearer named in an import line. Returns false and writes an import error at the
	 * first failed check. Checks run in order: transaction allowed, wearer found, employment with
	 * a dispenser, nothing in circulation, no outstanding work orders.
	 */
	private boolean deleteWearerForGD(String transaction, Object personalNumber, long customerID, boolean isImportWearerTrans, ScheduledProcessLogFile log, int crtLine, String importLine, int userWearerIDField) throws IOException, ServerArchipelException {
		// if this transaction is not allowed 
		if (!isImportWearerTrans) {
			writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearerNotAllowed"));	
			return false; // because this transaction is not allowed
		}	
		long newWearerID = -1;
		try {
			// A value of 0 looks the wearer up by WEARERNUMBER; any other value looks it up by
			// CUSTOMEREMPLOYEENUMBER within the same customer.
			if (userWearerIDField == 0) newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customerID, "WEARERNUMBER", personalNumber);
			else newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customerID, "CUSTOMEREMPLOYEENUMBER", personalNumber); 
		} catch (ExhaustedResultSetException erse) { 
			newWearerID = -1;
			writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer"));	
			return false; // wearer not found
		}
		// find Wearer Employment (with Garment Dispenser)
		long weID = -1L;
		weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID); 
		// Zero or a negative ID means the wearer has no employment linked to a garment dispenser.
		if (weID <= 0) {
			writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer1"));
			return false; 
		}
		if (pdWearer.hasWearerInvetoriesInCirc(newWearerID, weID)) {
			writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer2"));
			return false; 
		} 		
		ArrayList inventories = null; 
		inventories = pdWearerInventory.getInfoWearerInventory(weID);		
		if (inventories != null && inventories.size() > 0) {
			Iterator it = inventories.iterator();
			WearerInventory wi;
			boolean found = false;
			
			// The loop stops at the first inventory that has outstanding work orders; the
			// remaining inventories are not checked.
			while (it.hasNext() && !found) {
				wi = (WearerInventory)it.next();
				found = wearerHasOutstandingWorkorders(weID, wi);
			}
			if (found) {
					writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer3"));
					return false; 
			}
		}
		// delete Wearer Employment
		try {
			garmentService.deleteWearerEmploymentAndWearer(weID,true);
		} catch (ServerArchipelException ex) {
			writeImportError(log, crtLine, importLine, transaction, ex.getMessage());	
			// Only a failed delete rolls back the transaction here; the checks above write
			// nothing, so they just return.
			Transaction.rollback();
			return false;
		}		
		// Other employments left behind do not fail the line. The extra true argument writes this
		// as a non-rejecting message, and the budget is still updated.
		if (pdWearerEmployment.getNumberOfEmployments(newWearerID) != 0) {
			writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer4"),true);
		}
		
		// update the garment budget of the removed wearer
		Wearer wearer = new Wearer(newWearerID);
		pdWearer.load(wearer);
		// The wearer is reloaded after the delete and marked with an inactive change date before
		// the budget is recalculated.
		wearer.setChangeDateInactive(true);
		pdWearer.checkGarmentBudgetTransaction(wearer, -1L);
		return true;
	}

	/**
	 * An empty or null grade code counts as new. An unknown code throws rather than defaulting, so
	 * the caller must handle it.
	 */
	public boolean isGradeNew(String code, ArrayList grades) throws Exception {		
		if (code == null || code.equals("")) {
			return true;
		}		
		Iterator it = grades.iterator();
		QualityGrade qg;
		
		while (it.hasNext()) {
			qg = (QualityGrade)it.next();
			if (qg.getCode().equals(code)) {
				return qg.isNewGarment();
			}
		}
		throw new Exception(res.getString("No_grade_found"));
	}

	/**
	 * A log writer under the log folder's UpdateGarmentDispenser subfolder. Each instance
	 * truncates <fileName>.log, and every write is flushed so the file stays readable if the run
	 * aborts.
	 */
	private class MyLogFile {
		OutputStreamWriter log;
		
		public MyLogFile(String fileName) throws Exception {
			String path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "UpdateGarmentDispenser";
			File dir = new File(path);
			boolean dirCreated = false;
			if (!dir.isDirectory()){
				// mkdir creates only the last folder level, so the log folder itself must already
				// exist.
				dirCreated = dir.mkdir();
				if (!dirCreated) throw new Exception("Error creating folder!");
			}
			path = dir.getPath();
			Charset asciiCharset = getAsciiCharset();			
			// Encoded with the plant's EXPORTCHARSET, so characters outside that charset may not
			// survive.
			log = new OutputStreamWriter(new FileOutputStream(path + File.separatorChar + fileName + ".log", false), asciiCharset);
			log.write(res.getString("msgProcess_started_on") + " " + new java.util.Date());
			log.write("\r\n");
			log.flush();
		}
		
		public MyLogFile(String fileName, String firstLine) throws Exception {
			String path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "UpdateGarmentDispenser";
			File dir = new File(path);
			boolean dirCreated = false;
			if (!dir.isDirectory()) {
				dirCreated = dir.mkdir();
				if (!dirCreated) throw new Exception("Error creating folder!"); 
			}
			path = dir.getPath();
			Charset asciiCharset = getAsciiCharset();
			log = new OutputStreamWriter(new FileOutputStream(path + File.separatorChar + fileName + ".log", false), asciiCharset);
			// This constructor starts the file with a "*" line and the caller's first line before
			// the start time.
			log.write("*");
			log.write("\r\n");
			log.write(firstLine);
			log.write("\r\n");
			log.write(res.getString("msgStartedAt") + " " + new java.util.Date());
			log.write("\r\n");
			log.flush();
		}
		
		public void write(String s) throws IOException {
			log.write(s);
			log.write("\r\n");
			log.flush();
		}
		
		public void close() throws IOException {
			log.close();
		}

		public OutputStreamWriter getLogFile() {			
			return log;
		}
	}

	/**
	 * Loads the statuses used for scanning, filtered by type 1. Always returns an empty string, so
	 * the caller's error check never fires.
	 */
	private String initScanningData(PlantProcess plantprocess) throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("type", 1, "UI", 1);
		scanStatuses = pdStatus.getCollection(sc);
		return "";
	}

	private Charset getAsciiCharset(){
		Charset asciiCharset = null;
		// Setting value 7 is the fallback when EXPORTCHARSET cannot be read, for example when the
		// session has no business unit.
		int chset = 7;
		try {
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		} catch (Exception ex) {
			chset = 7;
		}
		// Also stores the charset name in a field, which is why the import calls this once and
		// ignores the return value.
		charsetName = ABSUtil.getCharsetForSystemSetting(chset);
		asciiCharset = Charset.forName(charsetName);
		return asciiCharset;
	}

	/**
	 * Runs the garment dispenser import for every customer configured for it, then the shared
	 * Walk'n'Closet and Unimat imports. Errors are logged, not thrown. The finally block always
	 * closes the log and clears the plant process from the scan session state.
	 */
	public void importFromGarmentDispenser(PlantProcess plantprocess) throws ServerArchipelException {
		AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
		long absLogProcessJobID = -1;
		int systemSettingLogDestination = 1;
		
		ScheduledProcessLogFile log = null;
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(plantprocess);

		String errorMsg = "";
		try {
			boolean isExportSecondary = false, hasKuaAdvanced = false; 
			
			int chset = 0;
			String path = "";			

			getAsciiCharset();

			if (absLogProcessJob != null){
				absLogProcessJobID = absLogProcessJob.getID();
				// 2 writes the log to the job and also to a file, 0 writes only to the job; with
				// no job the default 1 is passed.
				systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
			}
			log = new ScheduledProcessLogFile("ImportGarmentDispenser", 
					ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), 
					absLogProcessJobID, 
					systemSettingLogDestination, dirPath);
			log.addMessageLinePlusNewLine(res.getString("msgUpdateLogImpGD"));
			stayClean = new Stay(AppServer.getInstance().getStayID(1, 22, session.getLocale()));
			stayIssue = new Stay(AppServer.getInstance().getStayID(1, 23, session.getLocale()));
			staySoil = new Stay(AppServer.getInstance().getStayID(1, 25, session.getLocale()));
			stayOutOfGD = new Stay(AppServer.getInstance().getStayID(1, 24, session.getLocale()));			
			// Transaction type IDs are paired with the stay codes above: clean 70/22, issue 71/23,
			// out of dispenser 72/24, soil 73/25.
			transactionTypeClean = new TransactionType(70L);
			transactionTypeIssue = new TransactionType(71L);
			transactionTypeSoil = new TransactionType(73L);
			transactionTypeOutOfGD = new TransactionType(72L);
			
			// get system settings
			errorMsg = res.getString(" proxyPL_Message6") +" "+ "PATHFORTRANSFERGDINFO" +" "+ res.getString("msgnot_defined_");
			path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(),"PATHFORTRANSFERGDINFO") + File.separatorChar;			
			errorMsg = res.getString(" proxyPL_Message6") +" "+ "EXPORTSECONDARYIDCODE" +" "+ res.getString("msgnot_defined_");
			isExportSecondary = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(),"EXPORTSECONDARYIDCODE");
			// hasModule returns 0 when the plant has the module.
			hasKuaAdvanced = ServerMgr.getInstance().hasModule(plantprocess.getPlant().getCode(),"KUAADVANCED") == 0;
			if (hasKuaAdvanced) {
				errorMsg = initScanningData(plantprocess);
				if (!errorMsg.equals("")) throw new Exception(errorMsg);
			}
			
			processPlant = plantprocess.getPlant();
			File dir = new File(path);
			if (!dir.isDirectory()){
				errorMsg = res.getString("msgFolder") + " " + path + " " + res.getString("msgnot_defined_");
				log.addMessageLinePlusNewLine(errorMsg, 3);
				return;
			}
			ArrayList customers = pdCustomerGarmentDispenser.getCustomersForImportingGarmentDispenser();
			if (customers == null || customers.size() == 0) { 
				customers = new ArrayList();
			}
			Customer c;

			boolean existsUnimatImport = false;
			boolean existWalkNClosetCGD = false;
			
			for (Iterator it = customers.iterator(); it.hasNext();){
				c = (Customer)it.next();
				// whether the customer's garment dispensers work with the secondary ID
				isExportSecondary = pdGarmentDispenser.hasGarmentDispenserForSecondaryID(c.getID());
				importGDForCustomer(log, path, c, isExportSecondary, hasKuaAdvanced, plantprocess, scanProcedures);
				int interfacetType = pdCustomerGarmentDispenser.getCGDInterfaceType(c.getID());
				// interface types 3 and 4: Unimat, 6: Walk'n'Closet
				if (interfacetType == 3 || interfacetType == 4) existsUnimatImport = true;
				if (interfacetType == 6) existWalkNClosetCGD = true; 
			}
			
			// These imports run once after the loop, no matter how many customers use the
			// interface type.
			if (existWalkNClosetCGD) importGDForWalkNCloset(log, path, isExportSecondary, plantprocess);
			if (existsUnimatImport) {//Search if exists one Customer with Unimat import
				importGDForUnimat(log, path, isExportSecondary, hasKuaAdvanced, plantprocess, "G1", scanProcedures);
				importGDForUnimat(log, path, isExportSecondary, hasKuaAdvanced, plantprocess, "G2", scanProcedures);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			if (log != null) log.addMessageLinePlusNewLine(errorMsg, 3);
			return;
		} finally {
			if (log != null) {
				log.addMessageLinePlusNewLine("*");
				log.end(true);
			}
			SessionCache.setSessionVariable(ScanMgr.class,"plantProcess",null);
			scanProcedures.setPlantProcess(null);
		}
	}

	protected void importGDForUnimat(ScheduledProcessLogFile log, String innitialPath, boolean isExportSecondary, boolean hasKuaAdvanced,
			PlantProcess plantprocess, String sIntType, ScanProcedures scanProcedures) throws Exception {
		String errorMsg ="";
		boolean findFile = false;
		try {
			// Each Unimat interface (G1, G2) reads <path><type>/UPLOAD/IMP_UNI.txt and archives it
			// to <type>/Processed.
			String path = innitialPath + sIntType + File.separatorChar + "UPLOAD";
			File file = new File(path);
			File renamedFile = null;
			if (!file.exists() || !file.isDirectory()) {
				log.addMessageLinePlusNewLine(res.getString("msgWrongDir")+ " " + path + "." + res.getString("msgNoFilesReceived"));
				return;
			}
			File processedDir = new File(innitialPath + sIntType + File.separatorChar + "Processed");
			boolean dirCreated = false;
			// The Processed folder is created before checking for the input file, so it may exist
			// even when nothing is imported.
			if( !processedDir.exists() || !processedDir.isDirectory()){
				dirCreated = processedDir.mkdir();
				if (!dirCreated) throw new Exception("Failed to create dir!");
			}
			//prepare variables for import
			long noOfImportedLines = 0;
			long noOfImportedLinesPerFile = 0; 
			int noReaded, noErrorsPerFile;
			// The result holds Integers: index 0 is imported lines, 1 is rejected lines, 2 is read
			// lines. A null result skips the counts but still moves the file.
			ArrayList pairImportedAndErrors = null; // 0 - imported lines, 1 - error lines, 2 - read lines
			String fileName = "IMP_UNI.txt";
			
			file = new File(path + File.separatorChar + fileName);
			if (!file.exists()) {
				log.addMessageLinePlusNewLine(res.getString("msgFile")+ " " + path + File.separatorChar + fileName);
				return;
			}
				
			log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + path +  File.separatorChar + fileName);
			pairImportedAndErrors = importGDUnimatInformation(log, path +  File.separatorChar + fileName, isExportSecondary, null, null, hasKuaAdvanced, scanProcedures);
			noOfImportedLinesPerFile = 0;
			if (pairImportedAndErrors != null) {
				noOfImportedLinesPerFile = (Integer)pairImportedAndErrors.get(0);
				noOfImportedLines += noOfImportedLinesPerFile;
				noErrorsPerFile = (Integer)pairImportedAndErrors.get(1);
				noReaded = (Integer)pairImportedAndErrors.get(2);

				log.addMessageLineOnlyInASCIIfile("");
				log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
				log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
				log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
				log.addMessageLineOnlyInASCIIfile("");
			}
			try { // rename and move
				// A timestamp suffix keeps earlier runs apart. An existing file with the same name
				// is deleted first, because renameTo may fail onto an existing target.
				renamedFile = new File(innitialPath + sIntType + File.separatorChar + "Processed" + File.separatorChar +
						fileName.substring(0, fileName.lastIndexOf(".")) + "_" +
						ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");
				errorMsg = res.getString("msgUnableToMove") +" "+ fileName +" "+ res.getString("msgToDir") + " " + "Processed";
				boolean removedFile = false;
				if (renamedFile.exists()){
					removedFile = renamedFile.delete();
					if (!removedFile) throw new Exception("Error deleting file!");
				}
				boolean renamingFile = false;
				renamingFile = file.renameTo(renamedFile);
				if (!renamingFile) throw new Exception("Error renaming file!");
				log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);
			} catch (Exception e){
				// a failed move is only logged, the import is not rolled back
				log.addMessageLinePlusNewLine(errorMsg, 3);
			}
	
	} catch (Exception e) {
		log.addMessageLinePlusNewLine(errorMsg, 3);
			ExceptionHandlerServer.handle(e);
			// Rolls back the whole Unimat import for this interface type and does not rethrow, so
			// the next type still runs.
			Transaction.rollback();		
	} finally {
		log.addMessageLineOnlyInASCIIfile(" ");
	}
}	


	/**
	 * Imports the garment dispenser files a customer dropped into
	 * innitialPath/<customerNumber>/UPLOAD and moves each handled file into
	 * innitialPath/<customerNumber>/Processed with a timestamp suffix. It then stores the import
	 * counters on the customer's dispenser settings and commits. Which files are read depends on
	 * the interface type: 1 reads four fixed names, 2 reads KR files, 5 reads process logs and
	 * scan files. Types 3 and 4 only log the header, and type 6 returns at once.
	 */
	protected void importGDForCustomer(ScheduledProcessLogFile log, String innitialPath, Customer customer,
			boolean isExportSecondary, boolean hasKuaAdvanced, PlantProcess plantprocess, ScanProcedures scanProcedures) throws Exception {
		
		String errorMsg = "";
		boolean findFile = false;
		try {
			// Get the customer number
			String strCustomerNumber = String.valueOf(customer.getNumber());

			// Get the wearer default business unit
			pdCustomer.loadInfo(customer);
			BusinessUnit bu = customer.getDefaultBU();
	
			CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
				try {
					pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);
				}catch (Exception e) {
					// A customer without dispenser settings is skipped after one log line. Nothing
					// is stored or committed for it.
					log.addMessageLinePlusNewLine(res.getString("msgGarmDispNotSet") + " " + strCustomerNumber);
					return;
				}
			setInterfaceType(customerGarmentDispenser.getInterfaceI());

			String strInterfaceType = "";
			switch (customerGarmentDispenser.getInterfaceI()) {
			case 1:
				strInterfaceType = res.getString("msgInterfaceLCT");
				break;
			case 2:
				strInterfaceType = res.getString("msgInterfaceKR");
				break;
			case 3:
				strInterfaceType = res.getString("msgInterfaceUnimat");
				break;
			case 4:
				strInterfaceType = res.getString("msgInterfaceUnimatCheckIn");
				break;
			case 5:
				strInterfaceType = res.getString("msgInterfaceABSStandard");
				break;
			// Interface type 6 leaves before anything is logged, so no header line or UPLOAD check
			// is written for those customers.
			case 6:
				return;

			default:
				break;
			}

			log.addMessageLinePlusNewLine("");
			log.addMessageLinePlusNewLine(">>>" + res.getString("Customer") + " " + strCustomerNumber + " " + customer.getName() + " " + strInterfaceType);

			// innitialPath is joined to the customer number with no separator, so it must end with
			// one. For example "/imp/" with customer 1234 gives "/imp/1234/UPLOAD/".
			String path = innitialPath + strCustomerNumber + File.separatorChar + "UPLOAD" + File.separatorChar;
			File file = new File(path);
			File renamedFile = null;

			if (!(file.exists() && file.isDirectory())) {
				log.addMessageLinePlusNewLine(res.getString("msgWrongDir") + " " + path + "." + res.getString("msgNoFilesReceived"));
				return;
			}

			// create the Processed folder if it does not exists
			File processedDir = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed");
			boolean folderCreated = false;
			// Processed must exist before any file is moved. If it cannot be created, the outer
			// catch rolls back. At that point errorMsg is still empty, so the log line carries no
			// text.
			if (!(processedDir.exists() && processedDir.isDirectory())) {
				folderCreated = processedDir.mkdir();
				if (!folderCreated) {
					throw new Exception("Failed to create dir!");
				}
			}

			long noOfImportedLines = 0;
			long noOfErrors = 0;
			long noOfImportedLinesPerFile = 0;
			ArrayList pairImportedAndErrors = null;

			if (customerGarmentDispenser.getInterfaceI() == 1) { // interface
																	// LCT

				/*
				 * Import the first type of files
				 *************************************************************************************************************************************************/
				file = new File(path + File.separatorChar + "IMP_GD.txt");
				if (!file.exists()) {
					log.addMessageLinePlusNewLine(res.getString("msgFile") + " " + path + File.separatorChar + "IMP_GD.txt");
				} else {
					// Load the process plant and its language
					if (processPlant.getLanguage() == null) {
						pdPlant.loadInfo(processPlant);
					}
					pdLanguage.loadInfo(processPlant.getLanguage());
					Language l = session.getCurrentLanguage();
					session.setCurrentLanguage(processPlant.getLanguage());
					SessionCache.setSessionVariable(ScanMgr.class, "plantProcess", plantprocess);
					scanProcedures.setPlantProcess(plantprocess);
					session.setCurrentLanguage(l);

					findFile = true;
					log.addMessageLinePlusNewLine("");
					log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + "IMP_GD.txt");
					log.addMessageLinePlusNewLine("");

					ArrayList idConfigurations = null;

					// Find if the default business unit has an unique ID
					// configuration that just generates IDs
					SelectionCriteria sc = new SelectionCriteria();
					// Asks for unique ID configurations of package type 1 that generate ID codes
					// for the customer's default business unit. If the lookup fails, it is only
					// logged, and idConfig stays null.
					sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
					sc.addCondition("generateIDCodes", 1, Boolean.valueOf(true), 9);
					sc.addCondition("businessUnit", 1, Long.valueOf(customer.getDefaultBU().getID()), 9);
					try {
						idConfigurations = pdUniqueIdConfiguration.getCollection(sc);
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgFailToRetrieveIDConfig"));
						idConfigurations = null;
					}

					UniqueIdConfiguration idConfig = null;
					if ((idConfigurations != null) && (idConfigurations.size() > 0)) {
						Iterator it = idConfigurations.iterator();
						// The first configuration that generates ID codes wins, and later ones are
						// ignored.
						while (it.hasNext() && (idConfig == null)) {
							UniqueIdConfiguration config = (UniqueIdConfiguration) it.next();
							if (config.isGenerateIDCodes()) {
								idConfig = config;
							}
						}
					}

					pairImportedAndErrors = importGDWearerInformation(log, path + File.separatorChar + "IMP_GD.txt", customer, customerGarmentDispenser, isExportSecondary,
							idConfig, scanProcedures);
					noOfImportedLinesPerFile = 0;
					// The result list holds imported, rejected and read line counts at indexes 0,
					// 1 and 2. When the list is longer than 3, indexes 3 to 7 hold the added,
					// changed, deleted, issued and ragged counts. A null result adds nothing to
					// the totals.
					if (pairImportedAndErrors != null) {
						noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
						noOfImportedLines += noOfImportedLinesPerFile;
						noOfErrors += ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

						log.addMessageLinePlusNewLine("");
						log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
						log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
						log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
						log.addMessageLinePlusNewLine("");
						if (pairImportedAndErrors.size() > 3) {
							int addOpOk = ((Integer) pairImportedAndErrors.get(3)).intValue();
							int changeOpOk = ((Integer) pairImportedAndErrors.get(4)).intValue();
							int deleteOpOk = ((Integer) pairImportedAndErrors.get(5)).intValue();
							int issueOpOk = ((Integer) pairImportedAndErrors.get(6)).intValue();
							int ragOpOk = ((Integer) pairImportedAndErrors.get(7)).intValue();
							log.addMessageLineOnlyInASCIIfile("");
							log.addMessageLinePlusNewLine(String.valueOf(addOpOk) + " " + res.getString("msgAddedWearers"));
							log.addMessageLinePlusNewLine(String.valueOf(changeOpOk) + " " + res.getString("msgChangedWearers"));
							log.addMessageLinePlusNewLine(String.valueOf(deleteOpOk) + " " + res.getString("msgDeletedWearers"));
							log.addMessageLinePlusNewLine(String.valueOf(issueOpOk) + " " + res.getString("msgTotalIssue"));
							log.addMessageLinePlusNewLine(String.valueOf(ragOpOk) + " " + res.getString("msgTotalRagged"));
							log.addMessageLinePlusNewLine("");
						}
					}

					// move the file in the Processed folder
					try {
						// set the new name
						renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar + "IMP_GD_"
								+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");

						errorMsg = res.getString("msgUnableToMove") + " " + "IMP_GD.txt" + " " + res.getString("msgToDir") + " " + "Processed";
						// delete the file in Processed with the same name
						boolean removedFile = false;
						// A file already in Processed under the same timestamped name is deleted
						// first, so the rename has a free target. If that delete fails, the rename
						// is not attempted and the source stays in UPLOAD.
						if (renamedFile.exists()) {
							removedFile = renamedFile.delete();
							if (!removedFile) {
								throw new Exception("Error deleting file!");
							}
						}

						// move file
						boolean renamingFile = false;
						renamingFile = file.renameTo(renamedFile);
						if (!renamingFile) {
							throw new Exception("Error renaming file!");
						}
						log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);
					} catch (Exception e) {
						// Only this move failure appends the exception text. The other file types
						// log just errorMsg.
						log.addMessageLinePlusNewLine(errorMsg + " / " + e.getMessage(), 3);
					}
				}
				/*
				 * Import the second type of files
				 *************************************************************************************************************************************************/
				file = new File(path + File.separatorChar + "GD_CLEAN.txt");
				if (!file.exists()) {
					log.addMessageLinePlusNewLine(res.getString("msgFile") + " " + path + File.separatorChar + "GD_CLEAN.txt");
				} else {
					findFile = true;
					log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + "GD_CLEAN.txt");
					log.addMessageLinePlusNewLine("");
					// The fourth argument selects the file kind: 0 for GD_CLEAN, 1 for GD_ISSUE, 2
					// for GD_SOIL and 3 for KR. Each of the first three has its own stay and
					// transaction type. The last flag is true when the dispenser has a positive
					// regular outscan count.
					pairImportedAndErrors = importGDInformation(log, path + File.separatorChar + "GD_CLEAN.txt", customer, 0, isExportSecondary, stayClean,
							transactionTypeClean, hasKuaAdvanced, customerGarmentDispenser.isProcessOutscan(), customerGarmentDispenser.isProcessInscan(), bu, plantprocess
									.getPlant(), customerGarmentDispenser.getNoRegularOutscan() > 0, scanProcedures);
					noOfImportedLinesPerFile = 0;
					if (pairImportedAndErrors != null) {
						noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
						noOfImportedLines += noOfImportedLinesPerFile;
						noOfErrors += ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

						log.addMessageLinePlusNewLine("");
						log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
						log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
						log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
						log.addMessageLinePlusNewLine("");
					}

					// move the file in the Processed folder
					try {
						// set the new name
						renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar + "GD_CLEAN_"
								+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");

						errorMsg = res.getString("msgUnableToMove") + " " + "GD_CLEAN.txt" + " " + res.getString("msgToDir") + " " + "Processed";
						// delete the file in Processed with the same name
						boolean removedFile = false;
						if (renamedFile.exists()) {
							removedFile = renamedFile.delete();
							if (!removedFile) {
								throw new Exception("Error deleting file!");
							}
						}

						// move file
						boolean renamingFile = false;
						renamingFile = file.renameTo(renamedFile);
						if (!renamingFile) {
							throw new Exception("Error renaming file!");
						}
						log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);
					} catch (Exception e) {
						log.addMessageLinePlusNewLine(errorMsg, 3);
					}
				}

				/*
				 * Import the third type of files
				 *************************************************************************************************************************************************/
				file = new File(path + File.separatorChar + "GD_ISSUE.txt");
				if (!file.exists()) {
					log.addMessageLinePlusNewLine(res.getString("msgFile") + " " + path + File.separatorChar + "GD_ISSUE.txt");
				} else {
					findFile = true;
					log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + "GD_ISSUE.txt");
					log.addMessageLinePlusNewLine("");
					pairImportedAndErrors = importGDInformation(log, path + File.separatorChar + "GD_ISSUE.txt", customer, 1, isExportSecondary, stayIssue,
							transactionTypeIssue, hasKuaAdvanced, customerGarmentDispenser.isProcessOutscan(), customerGarmentDispenser.isProcessInscan(), bu, plantprocess
									.getPlant(), customerGarmentDispenser.getNoRegularOutscan() > 0, scanProcedures);
					noOfImportedLinesPerFile = 0;
					if (pairImportedAndErrors != null) {
						noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
						noOfImportedLines += noOfImportedLinesPerFile;
						noOfErrors += ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

						log.addMessageLineOnlyInASCIIfile("");
						log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
						log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
						log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
						log.addMessageLineOnlyInASCIIfile("");
					}

					// move the file in the Processed folder
					try {
						// set the new name
						renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar + "GD_ISSUE_"
								+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");

						errorMsg = res.getString("msgUnableToMove") + " " + "GD_ISSUE.txt" + " " + res.getString("msgToDir") + " " + "Processed";
						// delete the file in Processed with the same name
						boolean removedFile = false;
						if (renamedFile.exists()) {
							removedFile = renamedFile.delete();
							if (!removedFile) {
								throw new Exception("Error deleting file!");
							}
						}

						// move file
						boolean renamingFile = false;
						renamingFile = file.renameTo(renamedFile);
						if (!renamingFile) {
							throw new Exception("Error renaming file!");
						}
						log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);
					} catch (Exception e) {
						log.addMessageLinePlusNewLine(errorMsg, 3);
					}
				}

				/*
				 * Import the forth type of files
				 *************************************************************************************************************************************************/
				file = new File(path + File.separatorChar + "GD_SOIL.txt");
				if (!file.exists()) {
					log.addMessageLinePlusNewLine(res.getString("msgFile") + " " + path + File.separatorChar + "GD_SOIL.txt");
				} else {
					findFile = true;
					log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + "GD_SOIL.txt");
					log.addMessageLinePlusNewLine("");
					log.addMessageLinePlusNewLine("");
					pairImportedAndErrors = importGDInformation(log, path + File.separatorChar + "GD_SOIL.txt", customer, 2, isExportSecondary, staySoil,
							transactionTypeSoil, hasKuaAdvanced, customerGarmentDispenser.isProcessOutscan(), customerGarmentDispenser.isProcessInscan(), bu, plantprocess.getPlant(),
							customerGarmentDispenser.getNoRegularOutscan() > 0, scanProcedures);
					noOfImportedLinesPerFile = 0;
					if (pairImportedAndErrors != null) {
						noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
						noOfImportedLines += noOfImportedLinesPerFile;
						noOfErrors += ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

						log.addMessageLineOnlyInASCIIfile("");
						log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
						log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
						log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
						log.addMessageLineOnlyInASCIIfile("");
					}

					// move the file in the Processed folder
					try {
						// set the new name
						renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar + "GD_SOIL_"
								+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");

						errorMsg = res.getString("msgUnableToMove") + " " + "GD_SOIL.txt" + " " + res.getString("msgToDir") + " " + "Processed";
						// delete the file in Processed with the same name
						boolean removedFile = false;
						if (renamedFile.exists()) {
							removedFile = renamedFile.delete();
							if (!removedFile) {
								throw new Exception("Error deleting file!");
							}
						}

						// move file
						boolean renamingFile = false;
						renamingFile = file.renameTo(renamedFile);
						if (!renamingFile) {
							throw new Exception("Error renaming file!");
						}
						log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);
					} catch (Exception e) {
						log.addMessageLinePlusNewLine(errorMsg, 3);
					}
				}
			} else if (customerGarmentDispenser.getInterfaceI() == 2) {
				
				// KR interface
				FilenameFilter fileNameFilter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// Only an entry named "TMP", in any case, is left out. Every other entry,
						// including subfolders, is listed and then checked by name below.
						if (!name.toUpperCase().equals("TMP")) {
							return true;
						} else {
							return false;
						}
					}
				};

				File[] importFiles = file.listFiles(fileNameFilter);

				// Sort files by last modified date.
				Arrays.sort(importFiles, new Comparator<File>() {
					public int compare(File f1, File f2) {
						return Long.compare(f1.lastModified(), f2.lastModified());
					};
				});

				for (int idx = 0; idx < importFiles.length; idx++) {
					String importFileName = importFiles[idx].getName();

					// Check the import file name.
					boolean invalidImportFileName = true;
					
					// By operator precedence, IMPORTKR.dat is always accepted, while IMPORTKR.txt
					// is accepted only when the dispenser is not enhanced.
					if ((!customerGarmentDispenser.isEnhanced() && "IMPORTKR.txt".equalsIgnoreCase(importFileName)) || "IMPORTKR.dat".equalsIgnoreCase(importFileName)) {
						invalidImportFileName = false;
					} else if ((importFileName.length() == 19)
							&& importFileName.startsWith("r")
							&& (importFileName.endsWith(".dat"))) {
						// (import_file_name_with_ext.length - prefix - file_extension) == 14
						invalidImportFileName = false;

						String maskImportFileName = "yyyyMMddHHmmss";
						SimpleDateFormat sdfImportFileName = new SimpleDateFormat(maskImportFileName);
						try {
							String s = importFileName.substring(1, maskImportFileName.length() + 1);
							java.util.Date d = sdfImportFileName.parse(s);
							String s2 = sdfImportFileName.format(d);

							// The parsed date is formatted back and must match the text exactly.
							// This rejects values that SimpleDateFormat's lenient parsing would
							// roll over, such as month 13 or minute 60.
							if (!s.equals(s2)) {
								invalidImportFileName = true;
							}
						} catch (ParseException pEx) {
							invalidImportFileName = true;
						}
					}
					
					// If is the case, not import and notify.
					if (invalidImportFileName) {
						log.addMessageLinePlusNewLine(res.getString("msgInvalidFileName") + " " + path + File.separatorChar + importFileName);
						// A wrongly named file is left in UPLOAD, the process status is set to 3,
						// and the loop goes on with the next file.
						plantprocess.setStatus(3);
					} else {
						// File name validated, process file.
						File importFile = new File(file.getPath(), importFileName);

						findFile = true;
						log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + importFileName);

						// Import the current file.
						if (customerGarmentDispenser.getInterfaceI() == 2) {
							pairImportedAndErrors = importGDInformation(log, path + File.separatorChar + importFileName, customer, 3, isExportSecondary, null, null,
									hasKuaAdvanced, customerGarmentDispenser.isProcessOutscan(), customerGarmentDispenser.isProcessInscan(), bu, plantprocess.getPlant(),
									customerGarmentDispenser.getNoRegularOutscan() > 0, scanProcedures);
							if (pairImportedAndErrors != null) {
								int importLineCounter = ((Integer) pairImportedAndErrors.get(0)).intValue();
								// After processing errors, the status becomes 3 if no line of the
								// file was imported and 6 if some lines were.
								if (hasProcessedErrors) {
									if (importLineCounter == 0) {
										plantprocess.setStatus(3);
									} else {
										plantprocess.setStatus(6);
									}
								}
							}
						}

						noOfImportedLinesPerFile = 0;
						if (pairImportedAndErrors != null) {
							noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
							noOfImportedLines += noOfImportedLinesPerFile;
							int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
							noOfErrors = noErrorsPerFile;
							int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

							log.addMessageLineOnlyInASCIIfile("\r\n");
							log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
							log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
							log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
							log.addMessageLineOnlyInASCIIfile("\r\n");

						}

						// Move the processed file to processed directory.
						try {
							// Set file to be moved in the Processed directory.
							// fn_NOEXT_tsProcessed.dat
							renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar + importFileName.substring(0, importFileName.lastIndexOf("."))
									+ "_" + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".dat");

							errorMsg = res.getString("msgUnableToMove") + " " + importFileName + " " + res.getString("msgToDir") + " " + "Processed";

							// delete the file in Processed with the same name
							boolean removedFile = false;
							if (renamedFile.exists()) {
								removedFile = renamedFile.delete();
								if (!removedFile) {
									throw new Exception("Error deleting file!");
								}
							}

							// move file
							boolean renamingFile = false;
							renamingFile = importFile.renameTo(renamedFile);
							if (!renamingFile) {
								throw new Exception("Error renaming file!");
							}

							log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);

						} catch (Exception e) {
							log.addMessageLinePlusNewLine(errorMsg, 3);
						}

					} // else for import file validation.
				} // for loop that goes trough files.

			} else if (customerGarmentDispenser.getInterfaceI() == 5) {
				File directoryForLogs = new File(path);

				try {
					// The UPLOAD folder already exists at this point, so mkdir has no effect and
					// the listing below reads it.
					directoryForLogs.mkdir();
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
				}

				File[] listOfLogFiles = directoryForLogs.listFiles();

				// Files are sorted by path name, so within each pass they are handled in name
				// order.
				Arrays.sort(listOfLogFiles);

				// An empty folder only logs a message. findFile stays false, so no counters are
				// stored and nothing is committed.
				if (listOfLogFiles.length == 0) {
					log.addMessageLinePlusNewLine(res.getString("msgNoFile") + " " + path);
				} else {
					// Process logs;
					try {
						// First pass handles only files whose name contains "processlog" in any
						// case. Scan files are handled in a second pass over the same listing, so
						// process logs are always applied before scans.
						for (File fileIt : listOfLogFiles) {
							if (fileIt.isFile()) {
								boolean isErrorImportingLogFile = false;
								String fileNamePL = fileIt.getName();
								if (fileNamePL.toLowerCase().contains("processlog")) {
									log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + fileNamePL);

									File filePL = new File(fileNamePL);

									BufferedReader bufferedReader = null;
									errorMsg = "";
									long transactionID = 0L;
									int crtLine = 0;
									FileInputStream readingfile = new FileInputStream(path + File.separatorChar + filePL);

									Charset asciiCharset = getAsciiCharset();
									bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));

									String importLine = null;

									try {
										while ((importLine = bufferedReader.readLine()) != null) {
											try {
												crtLine++;

												// The limit of -1 keeps trailing empty fields, so an
												// empty remark at the end still counts as a field.
												// The fields are: transaction ID, code, priority,
												// notification ID, field index and remark. An empty
												// optional field keeps its default and only moves
												// the index on.
												String importline[] = importLine.split(";", -1);

												int i = 0;

												// transactionID
												transactionID = Long.parseLong(importline[i++]);

												// transactionCode;
												String transactionCode = importline[i++];

												// priority;
												int priority = Integer.parseInt(importline[i++]);

												// uniqueNotificationID
												String uniqueNotificationID = "";
												if (importline[i] != null && !importline[i].trim().equals("")) {
													uniqueNotificationID = importline[i++];
												} else {
													i++;
												}

												// fieldIndex;
												long fieldIndex = -1;
												if (importline[i] != null && !importline[i].trim().equals("")) {
													fieldIndex = Long.parseLong(importline[i++]);
												} else {
													i++;
												}

												// remarks;
												String gdtremark = "";
												if (importline[i] != null && !importline[i].trim().equals("")) {
													gdtremark = importline[i++];
												} else {
													i++;
												}

												// stays -1 when there is no uniqueNotificationID
												long garmentDispenserMessageID = -1;
												if (uniqueNotificationID == null || uniqueNotificationID.equals("")) {

													// no unique ID: do nothing, save message.

												} else {

													// A negative ID means no message has this code yet.
													// A new message is then created with the
													// notification ID as its code and the remark as its
													// text.
													garmentDispenserMessageID = pdGarmentDispenserMessage.getGDMForCode(uniqueNotificationID);

													if (garmentDispenserMessageID < 0) {

														// if there's no GDMessage for this
														// uniqueNotificationID: create a new one
														// with code = uniqueNotificationID
														GarmentDispenserMessage gdm = new GarmentDispenserMessage();
														gdm.setInterfaceType(5);
														gdm.setCode(uniqueNotificationID);
														gdm.setMessage(gdtremark);
														gdm.setDescription(gdtremark);
														pdGarmentDispenserMessage.create(gdm);

														garmentDispenserMessageID = gdm.getID();

													} else { // if it already
																// exist;
																// attach this GDTransaction to
																// GDMessage

														GarmentDispenserMessage garmDM = new GarmentDispenserMessage(garmentDispenserMessageID);
														// For an existing message, the transaction is linked
														// to it before the export update below.
														pdGarmentDispenserMessage.load(garmDM);

														GDTransaction gdtransac = new GDTransaction(transactionID);
														pdGDTransaction.load(gdtransac);
														gdtransac.setGarmentDispenserMessage(garmDM);
														pdGDTransaction.store(gdtransac);
													}
												} // else
												pdGDTransaction.updateGDTransactionForABSExport(transactionID, priority, garmentDispenserMessageID, fieldIndex, gdtremark);

												// Each line commits on its own. A
												// ServerArchipelException rolls back only that line,
												// and reading goes on.
												Transaction.commit();
											} catch (ServerArchipelException ex) {
												ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());

												Transaction.rollback();
											}

										}

									} catch (IOException | ServerArchipelException e) {
										// A read error ends this file. The file is still moved,
										// but with the .ERR suffix.
										writeImportError(log, crtLine, importLine, String.valueOf(transactionID), res.getString("msgLineFormat"));

										isErrorImportingLogFile = true;

										ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
										Transaction.rollback();
									} finally {
										try {
											if (bufferedReader != null) {
												bufferedReader.close();
											}
										} catch (IOException ioe) {
											ExceptionHandlerServer.handle(ioe);
										}
									}

									/*
									 * update GD transactions from the other
									 * garment dispensers that didn't make it into
									 * this Process Transactions interface file
									 * check which customer is responsible for
									 * this file
									 */
									String custNumber = fileNamePL.substring(fileNamePL.indexOf("_") + 1);
									custNumber = custNumber.substring(0, custNumber.indexOf("_"));

									long customerNumber = Integer.parseInt(custNumber);
									pdGDTransaction.updateGDTTransactionNotInImportTransactionsFile(customerNumber);

									Transaction.commit();

									/*
									 * move the file in the Processed folder
									 */
									try {
										// set the new name
										renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar
												+ fileNamePL.substring(0, fileNamePL.lastIndexOf(".")) + "_"
												+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + (isErrorImportingLogFile ? ".ERR" : ".OK"));

										errorMsg = res.getString("msgUnableToMove") + " " + fileNamePL + " " + res.getString("msgToDir") + " " + "Processed";
										// delete the file in Processed with the
										// same name
										boolean removedFile = false;
										if (renamedFile.exists()) {
											removedFile = renamedFile.delete();
											if (!removedFile) {
												throw new Exception("Error deleting file!");
											}
										}

										// move file
										boolean renamingFile = false;
										renamingFile = fileIt.renameTo(renamedFile);
										if (!renamingFile) {
											throw new Exception("Error renaming file!");
										}
										log.addMessageLinePlusNewLine(res.getString("msgProcessedFile") + " " + renamedFile);

										try {
											directoryForLogs.mkdir();
										} catch (Exception ex) {
											ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
										}
									} catch (Exception e) {
										log.addMessageLinePlusNewLine(errorMsg, 3);
									}
								}
							}
						}
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
					}

					/***************************************************************************************************************************************/

					try {
						for (File fileIt : listOfLogFiles) {
							if (fileIt.isFile()) {

								boolean isErrorImportingLogFile = false;
								String fileName = fileIt.getName();
								// Second pass: only names containing "gd2abs" or "gdscans", in any
								// case, are imported through the ABS standard reader.
								if (fileName.toLowerCase().contains("gd2abs") || fileName.toLowerCase().contains("gdscans")) {
									/*
									 * Import the garment dispenser information
									 ****************************************************************************************************************************************/
									file = new File(path + File.separatorChar + fileName);
									findFile = true;
									log.addMessageLinePlusNewLine("");
									log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + fileName);

									ArrayList idConfigurations = null;

									// Find if the default business unit has an
									// unique ID configuration that just
									// generates IDs
									SelectionCriteria sc = new SelectionCriteria();
									sc.addCondition("packageType", 1, Integer.valueOf(1),
											9);
									sc.addCondition("generateIDCodes", 1, Boolean.valueOf(true), 9);
									sc.addCondition("businessUnit", 1, Long.valueOf(customer.getDefaultBU().getID()),
											9);
									try {
										idConfigurations = pdUniqueIdConfiguration.getCollection(sc);
									} catch (Exception e) {
										ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgFailToRetrieveIDConfig"));
										idConfigurations = null;
									}

									UniqueIdConfiguration idConfig = null;
									if ((idConfigurations != null) && (idConfigurations.size() > 0)) {
										Iterator it = idConfigurations.iterator();
										while (it.hasNext() && (idConfig == null)) {
											UniqueIdConfiguration config = (UniqueIdConfiguration) it.next();
											if (config.isGenerateIDCodes()) {
												idConfig = config;
											}
										}
									}

									pairImportedAndErrors = importGDInformationForABSStandardInterface(log, path + File.separatorChar + fileName, customer,
											customerGarmentDispenser, isExportSecondary, idConfig);
									noOfImportedLinesPerFile = 0;
									if (pairImportedAndErrors != null) {
										noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
										noOfImportedLines += noOfImportedLinesPerFile;
										noOfErrors += ((Integer) pairImportedAndErrors.get(1)).intValue();
										int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
										int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

										log.addMessageLinePlusNewLine("");
										log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
										log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
										log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
										log.addMessageLinePlusNewLine("");
										// This interface reports four operation counts at indexes
										// 3 to 6 and no ragged count.
										if (pairImportedAndErrors.size() > 3) {
											int addOpOk = ((Integer) pairImportedAndErrors.get(3)).intValue();
											int changeOpOk = ((Integer) pairImportedAndErrors.get(4)).intValue();
											int deleteOpOk = ((Integer) pairImportedAndErrors.get(5)).intValue();
											int issueOpOk = ((Integer) pairImportedAndErrors.get(6)).intValue();
											log.addMessageLinePlusNewLine(String.valueOf(addOpOk) + " " + res.getString("msgAddedWearers"));
											log.addMessageLinePlusNewLine(String.valueOf(changeOpOk) + " " + res.getString("msgChangedWearers"));
											log.addMessageLinePlusNewLine(String.valueOf(deleteOpOk) + " " + res.getString("msgDeletedWearers"));
											log.addMessageLinePlusNewLine(String.valueOf(issueOpOk) + " " + res.getString("msgTotalIssue"));
											log.addMessageLinePlusNewLine("");
										}
									}

									// move the file in the Processed folder
									try {
										// set the new name
										renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar
												+ fileName.substring(0, fileName.lastIndexOf(".")) + "_"
												+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");

										errorMsg = res.getString("msgUnableToMove") + " " + fileName + " " + res.getString("msgToDir") + " " + "Processed";
										// delete the file in Processed with the
										// same name
										boolean removedFile = false;
										if (renamedFile.exists()) {
											removedFile = renamedFile.delete();
											if (!removedFile) {
												throw new Exception("Error deleting file!");
											}
										}

										// move file
										boolean renamingFile = false;
										renamingFile = file.renameTo(renamedFile);
										if (!renamingFile) {
											throw new Exception("Error renaming file!");
										}
										log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);
									} catch (Exception e) {
										log.addMessageLinePlusNewLine(errorMsg, 3);
									}
								}
							}
						}
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
					}
				}
			}

			
			// When no file was found, the last import date and counters are left untouched and
			// nothing is committed.
			if (!findFile) {
				return;
			}

			// update the customer information after the import has been done
			customerGarmentDispenser.setLastImport(new Date(System.currentTimeMillis()));
			// The long totals are cast to int for storage, so totals above Integer.MAX_VALUE would
			// wrap.
			customerGarmentDispenser.setNumberTransImported((int) noOfImportedLines);
			customerGarmentDispenser.setNumberErrors((int) noOfErrors);
			pdCustomerGarmentDispenser.storeInfo(customerGarmentDispenser);

			// Export transactions are switched from created to sent for every interface except 3
			// and 4.
			if (customerGarmentDispenser.getInterfaceI() != 3 && customerGarmentDispenser.getInterfaceI() != 4) {
				pdGDTransaction.updateExportCreatedToSent(customer.getID(), plantCodesWithKUAModule);
			}

			Transaction.commit();

		} catch (Exception e) {
			// errorMsg holds the last move message that was set, or is empty if the failure came
			// earlier.
			log.addMessageLinePlusNewLine(errorMsg, 3);
			ExceptionHandlerServer.handle(e);
			Transaction.rollback();
		} finally {
			// Always ends the ASCII log with a line break, whether the import succeeded, failed or
			// returned early.
			log.addMessageLineOnlyInASCIIfile("\r\n");
			
		}
	}


	/**
	 * Imports every "processlog" file under initialPath and then every WNCScans_*.csv file. Each
	 * file is moved to the Processed subfolder once it has been read.
	 */
	protected void importGDForWalkNCloset(ScheduledProcessLogFile log, String initialPath, boolean isExportSecondary, PlantProcess plantprocess) throws Exception {

		FileInputStream readingfile = null;
		BufferedReader bufferedReader = null;
		String[] importline = null;
		long transactionID = 0;
		int crtLine = 0;
		String importLine = null;
		File file = null;
		File renamedFile = null;
		String fileNamePL = "";
		String errorMsg = "";
		long noOfErrors = 0;
		long noOfImportedLinesPerFile = 0;
		ArrayList pairImportedAndErrors = null;

		try {

			file = new File(initialPath);

			renamedFile = null;

			// Import processlog, import it and move it to the processed folder

			File directoryForLogs = new File(initialPath);
			try {
				directoryForLogs.mkdir();
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			}
			File [] listOfLogFiles = directoryForLogs.listFiles();
			fileNamePL = "processlog";

			// An empty directory only logs the expected processlog path. No import happens.
			if(listOfLogFiles.length == 0)
				log.addMessageLinePlusNewLine(res.getString("msgFile")+" " + initialPath + File.separatorChar+fileNamePL);
			else {
				try {
					for(File fileIt : listOfLogFiles) {
						if (fileIt.isFile()) {
							boolean isErrorImportingLogFile = false;
							fileNamePL = fileIt.getName();
							if(fileNamePL.toLowerCase().contains("processlog")) {
								file = new File(fileNamePL);
								bufferedReader = null;
								errorMsg = "";

								transactionID = 0;
								crtLine = 0;

								log.addMessageLinePlusNewLine(res.getString("msgImport")+ " " + fileNamePL);

								// file holds only the bare name, so the full path is rebuilt from
								// initialPath here.
								readingfile = new FileInputStream(initialPath+File.separatorChar+file);

								// read the file with the ASCII charset
								Charset asciiCharset = getAsciiCharset();
								bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));
								importLine = null;
								try {
									while ((importLine = bufferedReader.readLine()) != null) {
										try {
											crtLine++;

											// The -1 limit keeps trailing empty fields, so a line
											// such as "12;A;1;;;" still yields six entries and the
											// fixed field positions below stay valid.
											importline = importLine.split(";", -1);
											int i = 0;

											String transactionIdText = importline[i++];
											if(null != transactionIdText && !transactionIdText.isEmpty()) {
												transactionID = Long.parseLong(transactionIdText);
											}
											else {
												writeImportError(log, crtLine, importLine, "", res.getString("msgInvalidTransactionID"), false);
												continue;
											}

											String transactionCode = importline[i++];
											// A non-numeric priority throws NumberFormatException,
											// which is not caught per line or per file. It ends
											// the whole log-file loop at the outer handler.
											int priority = Integer.parseInt(importline[i++]);

											// The optional fields advance i whether they are
											// filled or not, so each field keeps its column:
											// id;code;priority;notification;fieldIndex;remark.
											String uniqueNotificationID = "";
											if(importline[i] != null && !importline[i].trim().equals(""))
												uniqueNotificationID = importline[i++];
											else
												i++;

											long fieldIndex = -1;
											if(importline[i] != null && !importline[i].trim().equals(""))
												fieldIndex = Long.parseLong(importline[i++]);
											else
												i++;

											String gdtremark = "";
											if(importline[i] != null && !importline[i].trim().equals(""))
												gdtremark = importline[i++];
											else
												i++;

											long garmentDispenserMessageID = -1;

											if(uniqueNotificationID!= null && !uniqueNotificationID.equals("")){
												// get gdm for code
												garmentDispenserMessageID = pdGarmentDispenserMessage.getGDMForCode(uniqueNotificationID);
												// A negative id means no message exists yet for this
												// notification code, so one is created with
												// interface type 5.
												if(garmentDispenserMessageID < 0) {
													// create new gdm
													GarmentDispenserMessage gdm = new GarmentDispenserMessage();
													gdm.setInterfaceType(5);
													gdm.setCode(uniqueNotificationID);

													// The message holds the remark without its last
													// character, while the description keeps it whole.
													// For example, the remark "Jam!" gives the message
													// "Jam".
													if(gdtremark.length()>0)
														gdm.setMessage(gdtremark.substring(0, gdtremark.length()-1));
													gdm.setDescription(gdtremark);
													pdGarmentDispenserMessage.create(gdm);
													garmentDispenserMessageID = gdm.getID();
												}
												else {
													// link the transaction to the existing gdm
													GarmentDispenserMessage garmDM = new GarmentDispenserMessage(garmentDispenserMessageID);
													pdGarmentDispenserMessage.load(garmDM);

													GDTransaction gdtransac = new GDTransaction(transactionID);
													long gdID = -1;
													try {
														gdID = HelperService.getIDByCode("GDTransaction", "GDTransaction_ID", "GDTransaction_ID", transactionID);
													}
													catch (ExhaustedResultSetException e) {
														// When the transaction id is unknown, the link to
														// the message is skipped. The update and commit
														// below still run for this line.
														gdID = -1;
														String pattern = res.getString("msgGarmentTransactionNotExists");
														MessageFormat messageForm = new MessageFormat("");
														messageForm.applyPattern(pattern);
														writeImportError(log, crtLine, importLine, transactionID+"", messageForm.format(new String[]{String.valueOf(transactionID)}));
													}
													if (gdID > 0){
														pdGDTransaction.load(gdtransac);
														gdtransac.setGarmentDispenserMessage(garmDM);
														pdGDTransaction.store(gdtransac);
													}
												}
											}

											// update remark from GDT + message from GDM
											pdGDTransaction.updateGDTransactionForABSExport(transactionID, priority, garmentDispenserMessageID, fieldIndex, gdtremark);
											// Each line is committed on its own, so the rollback
											// in the handler below only discards the line that
											// failed.
											Transaction.commit();

										} catch (ServerArchipelException ex) {
											ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
											Transaction.rollback();
										}
									}
								} catch (IOException | ServerArchipelException e) {
									// A read failure marks the file so it is moved with the .ERR
									// suffix. Lines committed before the failure stay committed.
									writeImportError(log, crtLine, importLine, String.valueOf(transactionID), res.getString("msgLineFormat"));
									isErrorImportingLogFile = true;
									ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
									Transaction.rollback();

								} finally {
									try {
										if (bufferedReader != null)
											bufferedReader.close();

									} catch (IOException ioe) {
										ExceptionHandlerServer.handle(ioe);
									}
								}

								// move the processlog file to the "Processed" folder

								String custNumber = fileNamePL.substring(fileNamePL.indexOf("_")+1);
								custNumber = custNumber.substring(0, custNumber.indexOf("_"));
								long customerNumber = Integer.parseInt(custNumber);

								// flag the customer's GDTransactions that are not contained in the import file
								pdGDTransaction.updateGDTTransactionNotInImportTransactionsFile(customerNumber);

								Transaction.commit();

								try {
									// The target name carries a timestamp plus .OK or .ERR. An
									// existing file with the same name is deleted first so the
									// rename does not collide with it.
									renamedFile = new File(initialPath + File.separatorChar + "Processed" + File.separatorChar + fileNamePL.substring(0, fileNamePL.lastIndexOf(".")) + "_" + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + (isErrorImportingLogFile ? ".ERR" : ".OK"));
									errorMsg = res.getString("msgUnableToMove") + " " + fileNamePL + " " + res.getString("msgToDir") + " " + "Processed";
									boolean removedFile = false;
									if(renamedFile.exists()) {
										removedFile = renamedFile.delete();
										if(!removedFile)
											throw new Exception("Error deleting file!");
									}

									boolean renamingFile = false;
									renamingFile = fileIt.renameTo(renamedFile);
									if(!renamingFile)
										throw new Exception("Error renaming file!");
									else
										log.addMessageLinePlusNewLine(res.getString("Original_file_is_")+" " + renamedFile);

									try {
										directoryForLogs.mkdir();
									}
									catch (Exception ex) {
										ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
									}
								}
								catch (Exception e) {
									// A failed move only logs errorMsg. The file stays in place
									// and is read again on the next run.
									log.addMessageLinePlusNewLine(errorMsg, 3);
								}

							}// end processlog file
						}
					}// end for
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				}

			}

			// Import scans, import them and move them to the processed folder

			File directoryForScans = new File(initialPath);
			File [] listOfScanFiles = directoryForScans.listFiles();
			ArrayList<String> listOfScanFilesToBeProcessed = new ArrayList<String>();

			// Names are collected before any file is moved, so the renames below do not disturb
			// the listing being walked.
			for(File scanFile : listOfScanFiles) {
				if (scanFile.isFile()) {
					String scanFileName = scanFile.getName();
					if((scanFileName.startsWith("WNCScans_")) && (scanFileName.endsWith(".csv"))){
						listOfScanFilesToBeProcessed.add(scanFileName);
					}
				}
			}

			for(String scanFileName : listOfScanFilesToBeProcessed) {
				// Import scans file, import it and move it to the processed folder

				file = new File(initialPath + File.separatorChar + scanFileName);

				// import scans file
				log.addMessageLinePlusNewLine(res.getString("msgImport")+ " " + scanFileName);

				pairImportedAndErrors = importGDInfoForWNCInterface(log, initialPath + File.separatorChar +scanFileName, isExportSecondary);

				noOfImportedLinesPerFile = 0;
				if(pairImportedAndErrors != null) {

					// The result list holds imported, rejected and read counts at 0..2. Indexes
					// 3..6 are present only when the list is longer than three.
					noOfImportedLinesPerFile = ((Integer)pairImportedAndErrors.get(0)).intValue();
					noOfErrors += ((Integer)pairImportedAndErrors.get(1)).intValue();
					int noErrorsPerFile = ((Integer)pairImportedAndErrors.get(1)).intValue();
					int noReaded = ((Integer)pairImportedAndErrors.get(2)).intValue();

					log.addMessageLinePlusNewLine("");
					log.addMessageLinePlusNewLine(noReaded+" "+res.getString("lines_readed"));
					log.addMessageLinePlusNewLine(noOfImportedLinesPerFile+" "+res.getString("lines_imported"));
					log.addMessageLinePlusNewLine(noErrorsPerFile+" "+res.getString("lines_rejected"));
					log.addMessageLinePlusNewLine("");

					if(pairImportedAndErrors.size() > 3) {
						int noCustomer = ((Integer)pairImportedAndErrors.get(3)).intValue();
						int noAgreements = ((Integer)pairImportedAndErrors.get(4)).intValue();
						int noFinishing = ((Integer)pairImportedAndErrors.get(5)).intValue();
						int noFeatures = ((Integer)pairImportedAndErrors.get(6)).intValue();

						log.addMessageLinePlusNewLine("");
					}
				}

				// move the scan file to the "Processed" folder
				try {
					renamedFile = new File(initialPath + File.separatorChar + "Processed" + File.separatorChar + scanFileName.substring(0, scanFileName.lastIndexOf(".")) + "_" + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");
					errorMsg = res.getString("msgUnableToMove") + " " + scanFileName + " " + res.getString("msgToDir") + " " + "Processed";
					boolean removedFile = false;
					if(renamedFile.exists()) {
						removedFile = renamedFile.delete();
						if(!removedFile)
							throw new Exception("Error deleting file!");
					}

					boolean renamingFile = false;
					renamingFile = file.renameTo(renamedFile);
					if(!renamingFile)
						throw new Exception("Error renaming file!");
					else
						log.addMessageLinePlusNewLine(res.getString("Original_file_is_")+" " + renamedFile);

				}
				catch (Exception e) {
					log.addMessageLinePlusNewLine(errorMsg, 3);
				}

			}// end for

			// Commits whatever the scan imports left open. Any exception before this point rolls
			// back and logs the last errorMsg.
			Transaction.commit();

		} catch (Exception e) {
			log.addMessageLinePlusNewLine(errorMsg, 3);
			ExceptionHandlerServer.handle(e);
			Transaction.rollback();
			return;
		} finally {
			log.addMessageLineOnlyInASCIIfile(" ");
		}
	}

	/**
	 * Modulo 9 reads the text as ddMMyyyy.
	 */
	private Date getDateFromString(String text) {
		return getDateFromString(text, 9);
	}

	// returns null for an empty or invalid date
	private Date getDateFromString(String text, int modulo) {
		if (text == null || text.trim().equals(""))
			return null;

		int offset = 0;
		switch (modulo) {
		case 8:
			offset = 4;
			break;
		case 9:
			offset = 0;
			break;
		default:
			offset = 0;
			break;
		}
		try {
			Integer year;
			Integer month;
			Integer day;
			String dummyStr = null;
			Integer dummyInteger = null;
			Calendar cal = Calendar.getInstance();

			dummyStr = text.substring((4 + offset) % modulo, (8 + offset) % modulo);
			dummyInteger = Integer.valueOf(dummyStr);

			// Years outside 1900..9999 are rejected rather than rolled over by Calendar.
			if (dummyInteger < 1900 || dummyInteger > 9999)
				return null;

			year = dummyInteger;
			cal.set(Calendar.YEAR, year);
			dummyStr = text.substring((2 + offset) % modulo, 4 + offset);
			dummyInteger = Integer.valueOf(dummyStr);

			if (dummyInteger < 1 || dummyInteger > 12)
				return null;

			month = dummyInteger;
			// The text holds months 1..12, and Calendar expects its own month numbering, hence the
			// conversion. The day limit is checked against that same converted month.
			cal.set(Calendar.MONTH, ABSUtil.fromABSToJavaMonth(month));
			int maxDayOfMonth = ABSUtil.getMaxDayOfMonth(year, ABSUtil.fromABSToJavaMonth(month));
			dummyStr = text.substring((0 + offset) % modulo, (2 + offset) % modulo);
			dummyInteger = Integer.valueOf(dummyStr);

			if (dummyInteger < 1 || dummyInteger > maxDayOfMonth)
				return null;

			day = dummyInteger;
			// Calendar keeps the current time of day. Only the date part is set.
			cal.set(Calendar.DATE, day);

			return new java.sql.Date((cal.getTime()).getTime());
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Sums the open quantity of lines that match the product, size and finishing method exactly. A
	 * null or empty list, or a null product, gives 0.
	 */
	private int getAmountFromWorkOrderLines(List<WorkOrderLine> workOrdersLines,
			Product product, SizeDefinition size, FinishingMethod fin,
			boolean freeAmount) {
		WorkOrderLine line;
		int amount = 0;

		if (workOrdersLines == null || workOrdersLines.size() == 0)
			return 0;

		if(product == null)
			return 0;

		Iterator it = workOrdersLines.iterator();
		while (it.hasNext()) {
			line = (WorkOrderLine) it.next();
			// free amount counts lines with inventory trigger 5, otherwise all other lines
			if ((freeAmount && line.getReasonCode().getInventoryTrigger() == 5)
					|| !freeAmount
					&& line.getReasonCode().getInventoryTrigger() != 5)
				if (line.getProduct().getID() == product.getID()
						&& line.getSizeDefinition().getID() == size.getID()
						&& line.getFinishingMethod().getID() == fin.getID()) {

					// Open quantity is ordered minus filled minus cancelled. For example, 10 - 6 -
					// 1 = 3. A line can contribute a negative amount and lower the sum.
					amount += line.getQuantityOrdered() - line.getQuantityFilled() - line.getQuantityCancelled();
				}

		}

		return amount;
	}

	/**
	 * True when the wearer has a positive open free amount, or else a positive open return amount,
	 * for the inventory item's product, size and finishing.
	 */
	private boolean wearerHasOutstandingWorkorders(long wearerEmplID,
			WearerInventory wi) throws ServerArchipelException {

		List<WorkOrderLine> workOrdersLines = null;
		try {
			// A lookup failure is handled and treated like an empty list, so the result is false.
			workOrdersLines = pdWorkOrder.getAmountsCollection(wearerEmplID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		if (workOrdersLines != null && workOrdersLines.size() > 0) {
			int amnt = 0;

			boolean bool = false;
			boolean freeAmount = true;
			boolean returnAmount = false;
			// get the free amount
			amnt = getAmountFromWorkOrderLines(workOrdersLines,
					wi.getProduct(), wi.getSizeDefinition(),
					wi.getFinishingMethod(), freeAmount);
			bool = amnt > 0;

			// The return amount is only computed when the free amount is not positive. This keeps
			// a positive free amount from being overwritten.
			if (!bool) {
				// get the return amount
				amnt = getAmountFromWorkOrderLines(workOrdersLines,
						wi.getProduct(), wi.getSizeDefinition(),
						wi.getFinishingMethod(), returnAmount);
			}
			bool = amnt > 0;

			if (bool)
				return true;

			return false;

		} else
			return false;
	}


  /**
   * Reads a garment dispenser import file line by line and applies each record (add, change or delete
   * wearer, issue or delete garment).
   *
   * @return the number of imported lines, rejected lines and read lines, followed by the successful
   *         add, change, delete, issue and rag operations; null if the file could not be read
   * @throws ServerArchipelException
   */
  private ArrayList importGDWearerInformation(ScheduledProcessLogFile log, String path, Customer customer,
      CustomerGarmentDispenser customerGarmentDispenser, boolean isExportSecondary, UniqueIdConfiguration idConfig,
      ScanProcedures scanProcedures) throws ServerArchipelException {

    BufferedReader bufferedReader = null;
    String errorMsg = "";
    String transaction = "";
    int noOfImportedLines = 0;
    int crtLine = 0;
    int addOpOk = 0;
    int changeOpOk = 0;
    int deleteOpOk = 0;
    int issueOpOk = 0;
    int ragOpOk = 0;
    ArrayList pairSuccessError = null;

    try {

      File file = new File(path);
      FileInputStream readingfile = new FileInputStream(file);
      // Decodes the file with the charset from getAsciiCharset, so the fixed-width character
      // offsets below match the record layout.
      Charset asciiCharset = getAsciiCharset();
      bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));

      String importLine = null;

      try {
        // The line counter starts at 0 and includes the two header lines. The summary in the
        // finally block subtracts 2 to get data lines only.
        while ((importLine = bufferedReader.readLine()) != null) {
          crtLine++;
          // the first two lines are headers
          if (crtLine == 1 || crtLine == 2)
            continue;
          // The company short name decides the record layout. It is checked again for every line.
          boolean isLTS = CustomerCode.LTS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
          boolean isBOH = CustomerCode.BOH.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
          boolean isVOS = CustomerCode.VOS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
          // The ID code field is 16 characters for these three companies, which widens the record
          // by one character.
          int IDCodeLength = (isLTS || isBOH || isVOS) ? 16 : 15;// 16 for LTS, BOH and VOS; 15 otherwise
          // The size field appears four times in a record (the size plus three skipped sizes), so
          // its width counts four times in the total length.
          int sizeCodeLength = isLTS ? 10 : 3;//10 for LTS; 3 otherwise
          // Example widths: a default record is 1+15+16+6+15+8+3+3+10+2+1+2+9+1+4+8 = 104. A
          // 16-character ID code gives 105. LTS, with a 16-character ID code and 10-character
          // sizes, gives 133.
          int totalLength = (isLTS || isBOH || isVOS) ? (isBOH || isVOS) ? 105 : (isLTS) ? 133 : 132 : 104;

          // A line of the wrong length is rejected before any field is parsed. This keeps every
          // substring below inside the line.
          if (importLine.length() != totalLength) {
            // The transaction code is only the first character, and an empty line has none. The
            // guard keeps substring from throwing on an empty line.
            if (importLine.length() >= 1)
              transaction = importLine.substring(0, 1);
            else
              transaction = "";
            writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
            continue;
          }

          // The position field is advanced by each field read, so the field reads below must stay
          // in record order.
          int position = 0;
          // Codes 1, 5 and 7 maintain wearers; code 2 issues a garment; codes 3 and 4 delete a
          // garment. Any other code rejects the line.
          String code = importLine.substring(0, ++position);
          transaction = code;
          if (code.equals("1"))
            transaction = res.getString("addNewWearerGDTrans");
          else
            if (code.equals("5"))
              transaction = res.getString("changeWearerGDTrans");
            else
              if (code.equals("7"))
                transaction = res.getString("deleteWearerGDTrans");
              else
                if (code.equals("2"))
                  transaction = res.getString("transIssueGarment");
                else
                  if (code.equals("3") || code.equals("4"))
                    transaction = res.getString("transDeleteGarment");
                  else {
                    transaction = "";
                    writeImportError(log, crtLine, importLine, res.getString("Unknown"),
                        res.getString("Transaction_not"));
                    continue;
                  }

          // The message is built before parsing the number, so a non-numeric wearer number
          // reported through the outer catch already names the bad field.
          errorMsg = res.getString("msgWrongWearer") + " " + importLine.substring(position, position += 15);
          // The wearer number covers characters 1 to 15, read again here from position minus 15
          // once position has moved past the field.
          Long wearerNumber = Long.valueOf(importLine.substring(position - 15, position).trim());
          String wearerName = importLine.substring(position, position += 16).trim();
          String prodDep = "";
          // Characters 32 to 38 hold a department for wearer records and a product code for
          // garment records. The substring(32, 38) calls below depend on this fixed offset.
          prodDep = importLine.substring(position, position += 6).trim();
          Long departmentNumber = null;
          String idCode = importLine.substring(position, position += IDCodeLength).trim();
          String dateStr = importLine.substring(position, position += 8).trim();
          Date date = getDateFromString(dateStr);
          String size = importLine.substring(position, position += sizeCodeLength).trim();
          // The start of the dispenser field is remembered because only the wearer transactions
          // parse it.
          int dipenserNrPosition = position;
          // dispenser number, read later from dipenserNrPosition
          importLine.substring(position, position += 3).trim();
          String cardNumber = importLine.substring(position, position += 10).trim();
          // Two characters between the card number and the sex are skipped.
          position += 2;
          String sex = importLine.substring(position, ++position).trim();
          String functionCode = importLine.substring(position, position += 2).trim();
          // Skips three more size-wide fields before the grade type.
          position += (3 * sizeCodeLength);
          String gradeType = importLine.substring(position, ++position).trim();
          // The start of the washings field is remembered because only the issue transaction
          // parses it.
          int noWashings1Position = position;
          // number of washings, read later from noWashings1Position
          importLine.substring(position, position += 4).trim();
          String dateInactive = importLine.substring(position, position += 8).trim();
          // A blank inactive date yields null here. Callers then substitute the ABS maximum date,
          // so wearers without an end date stay active.
          Date inactiveDate = getDateFromString(dateInactive);

          // Adding a wearer requires a new wearer number for this customer, a department with a
          // distribution point, a dispenser, and a non-empty name.
          if (code.equals("1")) {
            if (!customerGarmentDispenser.isImportWearerTrans()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgCreateWearerNotAllowed"));
              continue;
            }
            long newWearerID = -1;
            // getIDByCode signals "not found" by throwing ExhaustedResultSetException. The catch
            // turns that into the -1 sentinel.
            try {
              newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", new Long(customer.getID()),
                  "WEARERNUMBER", wearerNumber);
            } catch (ExhaustedResultSetException erse) {
              newWearerID = -1;
            }
            if (newWearerID != -1) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgWearerExists"));
              continue;
            }
            long depID = -1;
            // A digits-only department value is looked up by department number. Anything else,
            // including blank, is looked up by description.
            boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
            boolean isActiveDep = false;
            if (!prodDep.trim().equals("") && isNumeric) {
              errorMsg = res.getString("msgWrongDepartment") + " " + importLine.substring(32, 38);
              departmentNumber = Long.valueOf(importLine.substring(32, 38).trim());
              try {
                depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
                    new Long(customer.getID()), "DEPARTMENTNUMBER", departmentNumber);
              } catch (ExhaustedResultSetException erse) {
                depID = -1;
                writeImportError(log, crtLine, importLine, transaction, res.getString("msgDepartmentDoesNotExists"));
                continue;
              }
            } else {
              try {
                depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
                    new Long(customer.getID()), "DESCRIPTION", prodDep);
              } catch (ExhaustedResultSetException erse) {
                depID = -1;
              }
              // An unknown description does not reject the line. The wearer goes to the customer's
              // first active department instead.
              if (depID <= 0) {
                // fall back to the first active department of the customer
                try {
                  depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
                  isActiveDep = true;
                } catch (ExhaustedResultSetException erse) {
                  depID = -1;
                  writeImportError(log, crtLine, importLine, transaction,
                      res.getString("msgNoDepartmentFoundForCustomer"));
                  continue;
                }
              }
            }
            // The first-active-department fallback is already active, so only a department matched
            // from the file is checked for being inactive.
            if (!isActiveDep) {
              Department depart = new Department(depID);
              pdDepartment.loadInfo(depart);
              if (!depart.isActive()) {
                try {
                  depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);

                } catch (ExhaustedResultSetException erse) {
                  depID = -1;
                  writeImportError(log, crtLine, importLine, transaction,
                      res.getString("msgNoDepartmentFoundForCustomer"));
                  continue;
                }

                Department depart2 = new Department(depID);
                pdDepartment.loadInfo(depart2);
                // The trailing true logs this as a warning only. The line is still processed,
                // using the substituted department.
                writeImportError(log, crtLine, importLine, transaction,
                    res.getString("msgDepartmentInactive") + depart2.getNumber(), true);
              }
            }
            errorMsg = res.getString("msgWrongDispenserNumber") + " "
                + importLine.substring(dipenserNrPosition, dipenserNrPosition + 3);
            // Only the first character of the three-character dispenser field is parsed as the
            // dispenser number.
            Integer dispNr = Integer.valueOf(importLine.substring(dipenserNrPosition, (dipenserNrPosition + 1)).trim());
            long gdID = -1;
            try {
              gdID = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID",
                  new Long(customer.getID()), "DISPENSERNUMBER", dispNr);
            } catch (ExhaustedResultSetException e) {
              gdID = -1;
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongDispenserNumberForCust"));
              continue;
            }
            long wfID = -1;
            // The function code is matched first against the export GD code, then against the
            // plain code. An unmatched code only warns and leaves the function empty.
            if (functionCode != null && !functionCode.trim().equals("")) {
              try {
                wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
                    new Long(customer.getID()), "EXPORTGDCODE", functionCode);
              } catch (ExhaustedResultSetException e) {
                wfID = -1;
                try {
                  wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
                      new Long(customer.getID()), "CODE", functionCode);
                } catch (ExhaustedResultSetException ex) {
                  wfID = -1;
                }
              }
            }
            if (wfID == -1)
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerFunction"), true);
            if (wearerName == null || wearerName.trim().equals("")) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerName"));
              continue;
            }

            // The new wearer defaults to today as its active date and to the ABS maximum date as
            // its inactive date.
            Wearer w = new Wearer();

            w.setCustomer(customer);
            w.setFullName(wearerName);
            w.setWearerNumber(wearerNumber);
            if (date == null)
              w.setDateActive(new Date(System.currentTimeMillis()));
            else
              w.setDateActive(date);
            if (inactiveDate == null)
              w.setDateInactive(ABSUtil.getABSMaxDate());
            else
              w.setDateInactive(inactiveDate);
            w.setDummyForPool(false);
            w.setSex(sex.charAt(0));
            w.setCustomerEmployeeNumber(null);
            w.setEmblemName(null);
            w.setSearchName(wearerName);

            w.setFlag(null);
            w.setFlagStartDate(null);
            // The whole name from the file is also used as the first name, because the record
            // carries only one name field.
            w.setFirstName(wearerName);
            w.setCustomerEmployeeNumber(cardNumber);

            WearerEmployment we = new WearerEmployment();
            we.setWearer(w);
            // A new wearer gets exactly one employment, with sequence number 1, linked to the
            // dispenser.
            we.setSequenceNumber((short) 1);
            we.setFlag(null);
            we.setDeliveryPoint(null);
            we.setGarmentDispenser(new GarmentDispenser(gdID));
            we.setLocker(null);
            long dipID = -1;
            DistributionPoint dip = null;
            try {
              // The department's first distribution point is used. A department without one
              // rejects the line, and nothing has been created yet.
              dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID",
                  new Long(depID));
              dip = new DistributionPoint(dipID);
              pdDistributionPoint.loadInfo(dip);
              pdDepartment.loadInfo(dip.getDepartment());
            } catch (ExhaustedResultSetException ex) {
              dipID = -1;
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDIPFoundForDepartment"));
              continue;
            }
            we.setDistributionPoint(dip);

            we.setWearerFunction(wfID == -1 ? null : new WearerFunction(wfID));
            we.setDispenseCredit(0);
            we.setFlagStartDate(null);
            we.setCardNumber(cardNumber);

            // The wearer must be created before its employment, because the employment refers to
            // it.
            pdWearer.createInfo(w);
            pdWearerEmployment.createInfo(we);
            addOpOk++;
          }

          // Changing a wearer requires the wearer number to exist and the wearer to have an
          // employment with a dispenser.
          if (code.equals("5")) {
            if (!customerGarmentDispenser.isImportWearerTrans()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearerNotAllowed"));
              continue;
            }
            long newWearerID = -1;
            try {
              newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", new Long(customer.getID()),
                  "WEARERNUMBER", wearerNumber);
            } catch (ExhaustedResultSetException erse) {
              newWearerID = -1;
            }
            if (newWearerID == -1) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer"));
              continue;
            }

            Wearer w = new Wearer(newWearerID);
            pdWearer.loadInfo(w);
            // The stored dates are kept from before any change, so the inventory update below can
            // be given both the old and the new range.
            Date dateActiveWearer = w.getDateActive();
            Date dateInactiveWearer = w.getDateInactive();
            long depID = -1;
            // A blank department leaves the current distribution point untouched. depID then stays
            // -1 and the distribution point block is skipped.
            if (!prodDep.trim().equals("")) {
              boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
              if (isNumeric) {
                errorMsg = res.getString("msgWrongDepartment") + " " + importLine.substring(32, 38);
                departmentNumber = Long.valueOf(importLine.substring(32, 38).trim());

                try {
                  depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
                      new Long(customer.getID()), "DEPARTMENTNUMBER", departmentNumber);
                } catch (ExhaustedResultSetException erse) {
                  depID = -1;
                }
              } else {
                try {
                  depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
                      new Long(customer.getID()), "DESCRIPTION", prodDep);
                } catch (ExhaustedResultSetException erse) {
                  depID = -1;
                }
              }
              Department depart = null;
              if (depID != -1) {
                depart = new Department(depID);
                pdDepartment.loadInfo(depart);
              }
              // An unknown or inactive department falls back to the customer's first active
              // department, with a warning.
              if (depID == -1 || (depart == null || !depart.isActive())) {
                // fall back to the first active department of the customer
                try {
                  depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
                } catch (ExhaustedResultSetException erse) {
                  depID = -1;
                  writeImportError(log, crtLine, importLine, transaction,
                      res.getString("msgNoDepartmentFoundForCustomer"));
                  continue;
                }
                if (depID == -1) {
                  writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer1"));
                  continue;
                }
                Department depart2 = new Department(depID);
                pdDepartment.loadInfo(depart2);
                writeImportError(log, crtLine, importLine, transaction,
                    res.getString("msgDepartmentInactive") + depart2.getNumber(), true);
              }
            }
            errorMsg = res.getString("msgWrongDispenserNumber") + " "
                + importLine.substring(dipenserNrPosition, dipenserNrPosition + 3);
            Integer dispNr = Integer.valueOf(importLine.substring(dipenserNrPosition, (dipenserNrPosition + 1)).trim());
            long gdID = -1;
            try {
              gdID = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID",
                  new Long(customer.getID()), "DISPENSERNUMBER", dispNr);
            } catch (ExhaustedResultSetException e) {
              gdID = -1;
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer2"));
              continue;
            }

            long weID = -1;
            weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
            if (weID <= 0) {
              writeImportError(log, crtLine, importLine, transaction,
                  res.getString("msgSPWearer") + " " + res.getString("msgNotWithGD"));
              continue;
            }

            // Moving the inactive date earlier than the stored date only warns; the new date is
            // still applied below.
            if (inactiveDate != null) {
              if (ABSUtil.compareSQLDates(inactiveDate, w.getDateInactive()) < 0)
                writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer3"), true);
            }
            boolean dateWarningGiven = false;
            if (date != null) {

              // The active date is changed by this branch only when it is today or later and no
              // inventories are in circulation. Otherwise the warning is logged.
              if (ABSUtil.compareSQLDates(date, new Date(System.currentTimeMillis())) >= 0) {
                if (pdWearer.hasWearerInvetoriesInCirc(newWearerID, -1)) {
                  writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer4"), true);
                  dateWarningGiven = true;
                } else
                  w.setDateActive(date);
              }
            }
            if (!dateWarningGiven && date != null) {
              if (ABSUtil.compareSQLDates(date, dateActiveWearer) != 0) {
                writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer5"), true);
              }
            }
            // Any differing active date from the file is applied here, even after the warning
            // above.
            if (date != null) {
              if (ABSUtil.compareSQLDates(date, dateActiveWearer) != 0)
                w.setDateActive(date);
            }
            w.setFullName(wearerName);
            // A blank inactive date resets the wearer to the ABS maximum date, which reopens a
            // wearer that had an end date.
            w.setDateInactive(inactiveDate == null ? ABSUtil.getABSMaxDate() : inactiveDate);
            w.setSex(sex.charAt(0));
            w.setSearchName(wearerName);
            w.setCustomerEmployeeNumber(cardNumber);

            WearerEmployment we = new WearerEmployment(weID);
            pdWearerEmployment.loadInfo(we);

            we.setGarmentDispenser(new GarmentDispenser(gdID));

            if (depID != -1) {
              DistributionPoint dp = null;
              try {
                // take the first distribution point of the department
                long dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
                    "DEPARTMENT_ID", new Long(depID));
                dp = new DistributionPoint(dipID);
                pdDistributionPoint.loadInfo(dp);
                pdDepartment.loadInfo(dp.getDepartment());
              } catch (ExhaustedResultSetException ex) {
                writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDIPFoundForDepartment"));
                continue;
              }
              we.setDistributionPoint(dp);
            }
            long wfID = -1;
            if (functionCode != null && !functionCode.trim().equals("")) {
              try {
                wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
                    new Long(customer.getID()), "EXPORTGDCODE", functionCode);
              } catch (ExhaustedResultSetException e) {
                wfID = -1;
                try {
                  wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
                      new Long(customer.getID()), "CODE", functionCode);
                } catch (ExhaustedResultSetException ex) {
                  wfID = -1;
                }
              }
            }
            if (wearerName == null || wearerName.trim().equals("")) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerName"));
              continue;
            }

            we.setWearerFunction(wfID == -1 ? null : new WearerFunction(wfID));
            we.setCardNumber(cardNumber);

            we.setWearer(w);
            // The wearer and employment are stored before the inventories are realigned, so both
            // use the new dates.
            pdWearer.storeInfo(w);
            pdWearerEmployment.storeInfo(we);
            // Inventory dates are only rewritten when the active or inactive date actually
            // changed.
            if (ABSUtil.compareSQLDates(dateActiveWearer, w.getDateActive()) != 0
                || ABSUtil.compareSQLDates(dateInactiveWearer, w.getDateInactive()) != 0)
              pdWearerInventory.updateInventoriesForGDWearer(w.getID(), w.getDateActive(), w.getDateInactive(), dateActiveWearer, dateInactiveWearer);
            changeOpOk++;
          }

          if (code.equals("7")) {
            // The final argument 0 and the permission flag are passed through. The helper writes
            // its own error and returns false to reject the line.
            if (!deleteWearerForGD(transaction, wearerNumber, customer.getID(),
                customerGarmentDispenser.isImportWearerTrans(), log, crtLine, importLine, 0)) {
              continue;
            }
            deleteOpOk++;
          }
          // issue a garment to an existing wearer of the garment dispenser
          if (code.equals("2")) {
            if (!customerGarmentDispenser.isImportGarmTrans()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNotAllowed"));
              continue;
            }
            // An issue needs a reason code and a positive ID-code length configured on the
            // customer's dispenser settings, plus an issue date in the record.
            if (customerGarmentDispenser.getImportReasonCode() == null) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNotAllowedNoReason"));
              continue;
            }
            if (customerGarmentDispenser.getImportIDCodeLength() <= 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentIDCodeNotFilled"));
              continue;
            }
            if (date == null) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentDate"));
              continue;
            }
            errorMsg = res.getString("msgWrongNoOfWashings") + " "
                + importLine.substring(noWashings1Position, noWashings1Position + 4);
            // The four-character washings field is parsed as a whole number. A non-numeric value
            // throws and ends the file loop through the outer catch.
            int noOfWashings = Integer.parseInt(importLine.substring(noWashings1Position, (noWashings1Position + 4)).trim());
            long newWearerID = -1;
            try {
              newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", new Long(customer.getID()),
                  "WEARERNUMBER", wearerNumber);
            } catch (ExhaustedResultSetException erse) {
              newWearerID = -1;
            }
            if (newWearerID <= 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoWearer"));
              continue;
            }
            Wearer w = new Wearer(newWearerID);
            pdWearer.loadInfo(w);
            Date dateActiveWearer = w.getDateActive();
            Date dateInactiveWearer = w.getDateInactive();
            // A wearer whose inactive date is before today cannot receive garments.
            if (ABSUtil.compareSQLDates(dateInactiveWearer, new Date(System.currentTimeMillis())) < 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentWearerInactive"));
              continue;
            }
            // If the wearer only becomes active in the future, an issue date before the active
            // date is logged as a warning and the issue still proceeds.
            if (ABSUtil.compareSQLDates(dateActiveWearer, new Date(System.currentTimeMillis())) > 0) {//activeDate > current date
              if (ABSUtil.compareSQLDates(date, dateActiveWearer) < 0) //issue date < activeDate
                writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentWearerInactive1"),
                    true);
            }
            long weID = -1;
            weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
            if (weID <= 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoWEWithGD"));
              continue;
            }
            // Long ID codes keep only their rightmost configured characters. Example: with a
            // length of 10, the 16-character code ABCDEF0123456789 becomes 0123456789.
            if (idCode.length() > customerGarmentDispenser.getImportIDCodeLength()) {
              idCode = idCode.substring(idCode.length() - customerGarmentDispenser.getImportIDCodeLength(), idCode.length());
            }
            boolean inRange = false;
            if (idConfig != null && idCode != null && idCode.trim().length() > 0) {
              int format = idConfig.getFormat();
              // Format 1 compares decimal codes as strings of equal length. Format 2 compares them
              // as hexadecimal numbers. Format 3 compares strings of equal length without a digit
              // check.
              switch (format) {
                case 1: {
                  inRange = idConfig.getLength() == idCode.length() && idConfig.getMinimumRange().compareTo(idCode) <= 0
                      && idConfig.getMaximumRange().compareTo(idCode) >= 0 && ABSUtil.containsJustDigits(idCode);
                  break;
                }
                case 2: {
                  inRange = true;
                  if (inRange && !ABSUtil.isHexaNumeric(idCode))
                    inRange = false;
                  if (inRange && idConfig.getLength() != idCode.length())
                    inRange = false;
                  if (inRange) {
                    try {
                      // The hexadecimal bounds and code are parsed as long, so codes of more than
                      // 16 hex digits throw and are treated as not matching.
                      long minRangeLong = Long.parseLong(idConfig.getMinimumRange(), 16);
                      long maxRangeLong = Long.parseLong(idConfig.getMaximumRange(), 16);
                      long idCodeLong = Long.parseLong(idCode, 16);
                      inRange = (minRangeLong <= idCodeLong && idCodeLong <= maxRangeLong);
                    } catch (Exception e) {
                      ExceptionHandlerServer.handleWithLogOnly(e, "");
                      inRange = false;
                    }
                  }
                  break;
                }
                case 3: {
                  inRange = idConfig.getLength() == idCode.length() && idConfig.getMinimumRange().compareTo(idCode) <= 0
                      && idConfig.getMaximumRange().compareTo(idCode) >= 0;
                  break;
                }
                default: {
                }
              }
            }
            if (inRange) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNotInRange"));
              continue;
            }
            long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false, false, !isExportSecondary, isExportSecondary);
            UniqueItem uniqueItem = null;
            // an existing item cannot be issued again
            if (uniqueItemID > 0) {
              if (pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
                uniqueItem = new UniqueItemNonPool(uniqueItemID);
                pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem);
                pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
                long wNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getWearerNumber();
                long cNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().getNumber();
                if (wNr == wearerNumber.longValue() && cNr == customer.getNumber()) {
                  writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentSameWearer"));
                  continue;
                }
                pdUniqueItem.loadInfo(uniqueItem);
                if (uniqueItem.getStatus() != null)
                  pdStatus.loadInfo(uniqueItem.getStatus());
                errorMsg = res.getString("msgIssueGarmentAnotherWearer") + " " + cNr
                    + res.getString("msgIssueGarmentAnotherWearer1") + " " + wNr
                    + (uniqueItem.getProduct() == null ? ""
                    : res.getString("msgIssueGarmentAnotherWearer2") + " " + uniqueItem.getProduct().getCode())
                    + (uniqueItem.getStatus() == null ? ""
                    : res.getString("msgIssueGarmentAnotherWearer3") + " "
                    + (uniqueItem.getStatus().getDescription(processPlant.getLanguage()) == null ? ""
                    : uniqueItem.getStatus().getDescription(processPlant.getLanguage()).getDescription()));
                writeImportError(log, crtLine, importLine, transaction, errorMsg);
                continue;
              }
              else {
                errorMsg = res.getString("msgUniqueitem") + " "
                    + (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary")) + " " + idCode + " "
                    + res.getString("msgNonPoolItem");
                writeImportError(log, crtLine, importLine, transaction, errorMsg);
                continue;
              }
            }
            long prodID = -1;
            try {
              // For issues, the department field holds the product code. The legacy product code
              // is tried first, then the regular code.
              prodID = HelperService.getIDByCode("PRODUCT", "LEGACYPRODUCTCODE", "PRODUCT_ID", prodDep);
            } catch (ExhaustedResultSetException erse) {
              prodID = -1;
            }
            if (prodID == -1) {
              try {
                prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", prodDep);
              } catch (ExhaustedResultSetException erse) {
                prodID = -1;
              }
            }
            if (prodID == -1 || prodDep.trim().equals("")) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoProduct"));
              continue;
            }
            Product product = new Product(prodID);
            pdProduct.loadInfo(product);
            if (!product.isActive()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentProductNotActive"));
              continue;
            }
            // Type of merchandise 2 is the only type accepted for issue.
            if (product.getTypeOfMerchandise() != 2) { // only garments can be issued
              writeImportError(log, crtLine, importLine, transaction,
                  res.getString("msgIssueGarmentProductNotGarment"));
              continue;
            }
            long sizeID = -1;
            try {
              // The size is resolved the same way as the product: legacy size code first, then the
              // regular code.
              sizeID = HelperService.getIDByCode("SIZEDEFINITION", "LEGACYSIZECODE", "SIZEDEFINITION_ID", size);
            } catch (ExhaustedResultSetException erse) {
              sizeID = -1;
            }
            if (sizeID == -1) {
              try {
                sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", size);
              } catch (ExhaustedResultSetException erse) {
                sizeID = -1;
              }
            }
            if (sizeID == -1 || size.trim().equals("")) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoSize"));
              continue;
            }
            long prodSizeSeq = -1;
            try {
              // The product must be offered in this size, otherwise there is no product-size row
              // and the line is rejected.
              prodSizeSeq = HelperService.getIDByCode("PRODUCTSIZE", "SEQUENCENUMBER", "PRODUCT_ID", new Long(prodID),
                  "SIZEDEFINITION_ID", new Long(sizeID));
            } catch (ExhaustedResultSetException erse) {
              prodSizeSeq = -1;
            }
            if (prodSizeSeq == -1) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoProductSize"));
              continue;
            }
            ProductListPerCustomer plpc = null;
            // A customer price-list entry valid on the issue date is required; it supplies the
            // finishing method and emblem template.
            plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customer.getID(), prodID, sizeID, -1);
            if (plpc == null) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoPLPC"));
              continue;
            }
            SizeDefinition sizeDefinition = new SizeDefinition(sizeID);
            pdSizeDefinition.loadInfo(sizeDefinition);
            WearerEmployment we = new WearerEmployment(weID);
            pdWearerEmployment.loadInfo(we);

            // create the wearer inventory if it does not exist yet
            long wiID = -1;
            WearerInventory wi = new WearerInventory();

            // An existing inventory for this employment, product and size is reused. Otherwise one
            // is created with a maximum of one piece, which ends on the wearer's inactive date.
            try {
              wiID = HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "PRODUCT_ID", new Long(prodID),
                  "SIZEDEFINITION_ID", new Long(sizeID), "WEAREREMPLOYMENT_ID", new Long(weID));
            } catch (ExhaustedResultSetException erse) {
              wi = new WearerInventory();
              wi.setProduct(product);
              wi.setSizeDefinition(new SizeDefinition(sizeID));
              wi.setFinishingMethod(plpc.getFinishingMethod());
              wi.setWearerEmployment(new WearerEmployment(weID));
              wi.setEmblemTemplate(plpc.getEmblemTemplate());
              wi.setSpecialGrade(null);
              wi.setMaxFreeOfCharge(0);
              wi.setChangesPerWeek(1);
              wi.setCircInventory(0);
              wi.setFreeOfChargerQty(0);
              wi.setMaxInventory(1);
              wi.setDateActive(date);
              wi.setDateInActive(dateInactiveWearer);
              wi.setSwingSuitStatus((short) 0);
              wi.setSeason(null);
              wi.setReturnedQty(0);
              wi.setQtyToBeReturnedReplacement(0);
              wi.setQtyToBeReturnedDecreaseMax(0);
              wi.setTemporaryRentStopStartDate(null);
              wi.setTemporaryRentStopEndDate(null);
              wi.setRemark(null);
              wi.setDispenseCredit(1);
              wi.setPersonalizedGarment(true);
              try {
                wiID = pdWearerInventory.createInfo(wi);
              } catch (Exception ex) {
                errorMsg = res.getString("msgIssueGarmentNoWearerInventory") + " " + wearerNumber + "/"
                    + we.getSequenceNumber() + "/" + product.getCode() + "/" + sizeDefinition.getCode();
                writeImportError(log, crtLine, importLine, transaction, errorMsg);
                // Rolls back the work of this line only, because every earlier line has already
                // been committed.
                Transaction.rollback();
                continue;
              }
            }
            wi.setID(wiID);
            pdWearerInventory.loadInfo(wi);
            long qgID = -1;
            // A grade type of N selects the conversion quality grade for new garments; any other
            // value selects the other one.
            if (gradeType != null && gradeType.equals("N"))
              qgID = pdQualityGrade.getQualityGradeForConversion(true);
            else
              qgID = pdQualityGrade.getQualityGradeForConversion(false);
            if (qgID <= 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoQualityGrade"));
              continue;
            }
            try {
              errorMsg = "Fail to issue";
              // The item is issued directly to the employment's inventory with the file's ID code,
              // the dispenser's reason code and the wearer's inactive date.
              scanService.issueNonPoolItemDirect(noOfWashings, null, -1, wiID, customer.getDefaultBU().getID(), true,
                  customerGarmentDispenser.getImportReasonCode().getID(), qgID, qgID, 0, null, dateInactiveWearer,
                  null, false, false, true, true, idCode, 1, null, null, -1, -1, false, 0.0, false, null, null,
                  null, null, null, false, null, we.getID(), customer.getID(), plpc.getID(), null, -1, null,
                  true);
              issueOpOk++;
            } catch (ServerArchipelException ex) {
              writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
              Transaction.rollback();
              continue;
            }
          }

          // delete a garment from circulation: the item must be a non pool item of this wearer and in
          // circulation, then it is sent to rag processing
          if (code.equals("3") || code.equals("4")) {
            // Deleting a garment requires garment transactions to be allowed and a positive
            // ID-code length. The ID code is cut to its rightmost characters, as for issues.
            if (!customerGarmentDispenser.isImportGarmTrans()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteGarmentNotAllowed"));
              continue;
            }
            if (customerGarmentDispenser.getImportIDCodeLength() <= 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentIDCodeNotFilled"));
              continue;
            }
            if (idCode.length() > customerGarmentDispenser.getImportIDCodeLength()) {
              idCode = idCode.substring(idCode.length() - customerGarmentDispenser.getImportIDCodeLength(), idCode.length());
            }
            long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false, false, !isExportSecondary, isExportSecondary);
            if (uniqueItemID <= 0) {
              writeImportError(log, crtLine, importLine, transaction,
                  res.getString("msgDeleteGarmentIDCodeDoesNotExists"));
              continue;
            }
            UniqueItem uniqueItem = null;
            if (!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
              errorMsg = res.getString("msgUniqueitem") + " "
                  + (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary")) + " " + idCode + " "
                  + res.getString("msgNonPoolItem");
              writeImportError(log, crtLine, importLine, transaction, errorMsg);
              continue;
            }
            else {
              uniqueItem = new UniqueItemNonPool(uniqueItemID);
            }
            try {
              pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem);
              pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
            } catch (Exception ex) {
              ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
              writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
              continue;
            }
            long wNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getWearerNumber();
            long cNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().getNumber();
            // The item must belong to this customer and then to this wearer number; each mismatch
            // gives its own message.
            if (cNr != customer.getNumber()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteGarmentAnotherWearer2"));
              continue;
            }
            if (wNr != wearerNumber.longValue()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteGarmentAnotherWearer"));
              continue;
            }
            pdUniqueItem.loadInfo(uniqueItem);
            if (uniqueItem.getStatus() != null)
              pdStatus.loadInfo(uniqueItem.getStatus());
            // Only items with status type UI and code 20 can be sent to rag processing; any other
            // status rejects the line.
            if (uniqueItem.getStatus() == null || !uniqueItem.getStatus().getStatusType().equals("UI")
                || !uniqueItem.getStatus().getCode().equals("20")) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteGarmentNotInCirc"));
              continue;
            }
            uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
            pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
            // Customer and currency are loaded only when lease weeks are missing, as the rag
            // procedure then needs them.
            if (uniqueItem.getLeaseWeeks() == null && uniqueItem.getCustomer() != null) {
              pdCustomer.loadInfo(uniqueItem.getCustomer());
              pdCurrency.loadInfo(uniqueItem.getCustomer().getCurrency());
            }
            try {
              scanProcedures.ragUniqueItem(false, uniqueItem, uniqueItem.getSizeDefinition(), 0.0, 0.0, 0, customerGarmentDispenser.getImportRagReason(), null,
                  null, customerGarmentDispenser.getImportReasonCode());
              ragOpOk++;
            } catch (Exception ex) {
              ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
              writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
              Transaction.rollback();
              continue;
            }
          }
          // Reached by every line of a recognised type that passed all checks. Warnings do not
          // stop the count or the commit.
          noOfImportedLines++;
          Transaction.commit();
        }
      } catch (IOException | ServerArchipelException e) {
        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineFormat"));
        ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        Transaction.rollback();
      }
    } catch (FileNotFoundException e) {
      errorMsg = res.getString("msgImportFile") + " " + path + " " + res.getString("msgnot_found_1");
      log.addMessageLinePlusNewLine(errorMsg, 3);
      // The finally block still runs, but this null is what the caller receives.
      return null;
    } catch (ServerArchipelException ex) {
      errorMsg = res.getString("msgFailReadImportFile") + " " + path;
      log.addMessageLinePlusNewLine(errorMsg, 3);
      return null;
    } catch (Exception exx) {
      ExceptionHandlerServer.handleWithLogOnly(exx, "");
      return null;
    } finally {
      try {
        if (bufferedReader != null) {
          bufferedReader.close();
        }
      } catch (IOException ioe) {
        ExceptionHandlerServer.handle(ioe);
      }
      // The summary holds imported, rejected and read data lines, then the add, change, delete,
      // issue and rag counts. Example: 12 lines read with 7 imported gives 7, 3 and 10.
      pairSuccessError = new ArrayList();
      pairSuccessError.add(noOfImportedLines);
      pairSuccessError.add(crtLine - noOfImportedLines - 2);
      pairSuccessError.add(crtLine - 2);
      pairSuccessError.add(addOpOk);
      pairSuccessError.add(changeOpOk);
      pairSuccessError.add(deleteOpOk);
      pairSuccessError.add(issueOpOk);
      pairSuccessError.add(ragOpOk);
    }
    return pairSuccessError;
  }


	/**
	 * Reads a semicolon-separated garment dispenser file line by line and applies each line as one
	 * transaction: wearer add (30), delete (31) or change (32), garment issue (50), or a dispenser
	 * scan (100, 110, 111, 120). Each line that runs to the end is committed on its own. Lines
	 * that are rejected are written to the log and skipped. On normal completion it returns seven
	 * counters in this order: imported lines, failed lines, total lines read, adds, changes,
	 * deletes and issues. If the file is missing, unreadable or an unexpected exception escapes,
	 * it returns null instead.
	 */
	private ArrayList importGDInformationForABSStandardInterface(ScheduledProcessLogFile log, String path,
			Customer customer, CustomerGarmentDispenser customerGarmentDispenser, boolean isExportSecondary,
			UniqueIdConfiguration idConfig) throws ServerArchipelException {
		BufferedReader br = null;
		String importLine;
		FileInputStream readingfile;
		String errorMsg = "";
		String transaction = "";
		int noOfImportedLines = 0;
		int crtLine = 0;
		int addOpOk = 0;
		int changeOpOk = 0;
		int deleteOpOk = 0;
		int issueOpOk = 0;
		int ragOpOk = 0;
		ArrayList resultList = null;
		try {
			File file = new File(path);
			readingfile = new FileInputStream(file);
			Charset asciiCharset = getAsciiCharset();
			br = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));

			importLine = null;
			try {
				while ((importLine = br.readLine()) != null) {
					crtLine++;
					int position = 0;
					// A limit of 0 drops trailing empty fields. The array can therefore be shorter
					// than the field layout, and each importline[i] read assumes the field is
					// actually present.
					String[] importline = importLine.split(";", 0);
					String code = importline[0];
					transaction = code;
					// The first field is the transaction code. It is mapped to a readable label
					// that is used in every error message for the line. Unknown codes are logged
					// and skipped without being counted as imported.
					if (code.equals("30")) {
						transaction = res.getString("addNewWearerGDTrans");
					} else if (code.equals("31")) {
						transaction = res.getString("deleteWearerGDTrans");
					} else if (code.equals("32")) {
						transaction = res.getString("changeWearerGDTrans");
					} else if (code.equals("50")) {
						transaction = res.getString("transIssueGarment");
					} else if (code.equals("100")) {
						transaction = res.getString("transGarmLoadInDispenser");
					} else if (code.equals("110")) {
						transaction = res.getString("transGarmIssuedToWearer");
					} else if (code.equals("111")) {
						transaction = res.getString("transGarmUnloadedByDispenser");
					} else if (code.equals("120")) {
						transaction = res.getString("transGarmSoilScanKIA");
					} else {
						transaction = "";
						writeImportError(log, crtLine, importLine, res.getString("Unknown"),
								res.getString("Transaction_not"));
						continue;
					}

					// Add wearer. Fields in order: transaction number, sequence, wearer number,
					// name, dispenser unit, sex, garment type, card number, first name,
					// department, cost centre, start date, end date, credit, function code.
					if (code.equals("30")) {
						int i = 1;
						String transactionNumber = importline[i++];
						long seqNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);
						String wearerName = importline[i++];
						String unit = importline[i++];
						String sex = importline[i++];
						long garmentType = Long.parseLong(importline[i++]);
						String cardNumber = importline[i++];
						String firstName = importline[i++];
						String prodDep = importline[i++];
						long departmentNumber = -1;
						if (prodDep == null) {
							prodDep = "";
						}

						String costCenter = importline[i++];
						Date startDate = new Date(System.currentTimeMillis());
						// The start date is optional, but i is advanced even when it is empty so
						// that the fields after it stay aligned.
						if (importline[i] != null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String strDate = dateString;
							String[] dateSplit = strDate.split("-", 0);
							// The date parts are reordered as 0, 2, 1 before parsing as an
							// 8-character value. For example, "AAAA-BB-CC" becomes "AAAACCBB". A
							// part that is not exactly the expected length changes this result.
							startDate = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						} else {
							i++;
						}

						// With no end date the wearer stays active up to the application maximum
						// date.
						Date endDate = ABSUtil.getABSMaxDate();
						if (importline[i] != null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String strDate = dateString;
							String[] dateSplit = strDate.split("-", 0);
							endDate = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						} else {
							i++;
						}
						String credit = importline[i++];
						String functionCode = importline[i++];
						// Permission is checked only after all fields are parsed. A malformed
						// number therefore still fails the line even when wearer import is
						// switched off.
						if (!customerGarmentDispenser.isImportWearerTrans()) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgCreateWearerNotAllowed"));
							continue;
						}
						long newWearerID = -1;
						try {
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "WEARERNUMBER", Long.valueOf(wearerNumber));
						} catch (ExhaustedResultSetException erse) {
							newWearerID = -1;
						}
						// Adding is refused when the wearer number already exists for this
						// customer.
						if (newWearerID != -1) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWearerExists"));
							continue;
						}

						long depID = -1;
						boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
						boolean isActiveDep = false;
						// A purely numeric department is looked up by number; anything else is
						// looked up by description. An unknown number rejects the line. An unknown
						// description falls back to the customer's first department found with the
						// active flag.
						if (!prodDep.trim().equals("") && isNumeric) {
							departmentNumber = Long.parseLong(prodDep);
							try {
								depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
										Long.valueOf(customer.getID()), "DEPARTMENTNUMBER",
										Long.valueOf(departmentNumber));
							} catch (ExhaustedResultSetException erse) {
								depID = -1;
								writeImportError(log, crtLine, importLine, transaction,
										res.getString("msgDepartmentDoesNotExists"));
								continue;
							}
						} else {
							try {
								depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
										Long.valueOf(customer.getID()), "DESCRIPTION", prodDep);
							} catch (ExhaustedResultSetException erse) {
								depID = -1;
							}
							if (depID <= 0) {
								try {
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
									isActiveDep = true;
								} catch (ExhaustedResultSetException erse) {
									depID = -1;
									writeImportError(log, crtLine, importLine, transaction,
											res.getString("msgNoDepartmentFoundForCustomer"));
									continue;
								}
							}
						}
						// The fallback department was already requested as active, so only an
						// explicitly matched department needs its active state checked.
						if (!isActiveDep) {
							Department depart = new Department(depID);
							pdDepartment.loadInfo(depart);
							if (!depart.isActive()) {
								// find department of kind that is suitable but active
								try {
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
								} catch (ExhaustedResultSetException erse) {
									depID = -1;
									writeImportError(log, crtLine, importLine, transaction,
											res.getString("msgNoDepartmentFoundForCustomer"));
									continue;
								}
								Department depart2 = new Department(depID);
								pdDepartment.loadInfo(depart2);
								// Passing true logs the inactive-department note while the line
								// continues with the replacement department.
								writeImportError(log, crtLine, importLine, transaction,
										res.getString("msgDepartmentInactive") + depart2.getNumber(), true);
							}
						}
						long gdID = -1;
						try {
							// For adds the dispenser is matched on its CODE column; the change
							// branch matches on DISPENSERNUMBER instead.
							gdID = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "CODE", Long.valueOf(unit));
						} catch (ExhaustedResultSetException e) {
							gdID = -1;
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgWrongDispenserNumberForCust"));
							continue;
						}

						long wfID = -1;
						// The function code is matched first against the export code, then against
						// the plain code.
						if ((functionCode != null) && !functionCode.trim().equals("")) {
							try {
								wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
										Long.valueOf(customer.getID()), "EXPORTGDCODE", functionCode);
							} catch (ExhaustedResultSetException e) {
								wfID = -1;
								try {
									wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID",
											"CUSTOMER_ID", Long.valueOf(customer.getID()), "CODE", functionCode);
								} catch (ExhaustedResultSetException ex) {
									wfID = -1;
								}
							}
						}
						// A missing or unknown function is only noted. The employment is then
						// stored without a function.
						if (wfID == -1) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgWrongWearerFunction"), true);
						}

						if ((wearerName == null) || wearerName.trim().equals("")) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerName"));
							continue;
						}
						Wearer w = new Wearer();
						w.setFullName(wearerName);
						w.setWearerNumber(wearerNumber);
						w.setCustomer(customer);
						w.setRemark(null);
						w.setDateInactive(endDate);
						w.setDateActive(startDate);
						// Garment type 1 marks the wearer as a pool dummy. Sex "1" maps to 'F',
						// and any other value maps to 'M'.
						w.setDummyForPool(garmentType == 1);
						w.setSex((sex.equals("1") ? 'F' : 'M'));
						w.setCustomerEmployeeNumber(null);
						w.setEmblemName(null);
						w.setSearchName(wearerName);
						w.setFlag(null);
						w.setFlagStartDate(null);
						w.setFirstName(wearerName);
						w.setDateActive(startDate);
						w.setDateInactive(endDate);

						WearerEmployment we = new WearerEmployment();
						we.setWearer(w);
						// A new wearer always gets employment sequence number 1.
						we.setSequenceNumber((short) 1);
						we.setFlag(null);
						we.setDeliveryPoint(null);
						we.setGarmentDispenser(new GarmentDispenser(gdID));
						we.setLocker(null);
						long dipID = -1;
						DistributionPoint dip = null;
						try {
							// The employment takes the first distribution point of the chosen
							// department. A department without one rejects the line.
							dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
									"DEPARTMENT_ID", Long.valueOf(depID));
							dip = new DistributionPoint(dipID);
							pdDistributionPoint.loadInfo(dip);
							pdDepartment.loadInfo(dip.getDepartment());
						} catch (ExhaustedResultSetException ex) {
							dipID = -1;
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgNoDIPFoundForDepartment"));
							continue;
						}
						we.setDistributionPoint(dip);
						we.setWearerFunction((wfID == -1) ? null : new WearerFunction(wfID));
						we.setDispenseCredit(0);
						we.setFlagStartDate(null);
						we.setCardNumber(cardNumber);
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// Create the wearer
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------

						pdWearer.createInfo(w);
						// The wearer is created first because the employment refers to it.
						pdWearerEmployment.createInfo(we);
						addOpOk++;
					}

					// Delete wearer. Fields in order: transaction number, sequence, wearer number.
					if (code.equals("31")) {
						int i = 1;
						String transactionNumber = importline[i++];
						long seqNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);
						if (!customerGarmentDispenser.isImportWearerTrans()) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgDeleteWearerNotAllowed"));
							continue;
						}
						long newWearerID = -1;
						try {
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "WEARERNUMBER", Long.valueOf(wearerNumber));
						} catch (ExhaustedResultSetException erse) {
							newWearerID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer"));
							continue;
						}
						long weID = -1;
						// Only an employment linked to a garment dispenser is deleted. Wearers
						// without one are rejected.
						weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
						if (weID <= 0) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer1"));
							continue;
						}
						// Deletion is refused while the wearer still has garments in circulation
						// or open work orders on any inventory line.
						if (pdWearer.hasWearerInvetoriesInCirc(newWearerID, weID)) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer2"));
							continue;
						}
						ArrayList inventories = null;
						inventories = pdWearerInventory.getInfoWearerInventory(weID);
						if ((inventories != null) && (inventories.size() > 0)) {
							Iterator it = inventories.iterator();
							boolean found = false;
							WearerInventory wi = null;
							// The loop stops at the first inventory that has outstanding work
							// orders.
							while (it.hasNext() && !found) {
								wi = (WearerInventory) it.next();
								found = wearerHasOutstandingWorkorders(weID, wi);
							}
							if (found) {
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer3"));
								continue;
							}
						}
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// delete the wearer
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						try {
							garmentService.deleteWearerEmploymentAndWearer(weID, true);
						} catch (ServerArchipelException ex) {
							writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
							// A failed delete is rolled back so that the partial removal is not
							// committed with a later line.
							Transaction.rollback();
							continue;
						}
						// Other employments remaining after the delete are reported with a
						// warning, but the line still counts as a delete.
						if (pdWearerEmployment.getNumberOfEmployments(newWearerID) != 0) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer4"),
									true);
						}
						deleteOpOk++;
					}

					// Change wearer. This uses the same field layout as an add, but an empty card
					// number is kept as null.
					if (code.equals("32")) {
						int i = 1;
						String transactionNumber = importline[i++];
						long seqNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);
						String wearerName = importline[i++];
						String unit = importline[i++];
						String sex = importline[i++];
						long garmentType = Long.parseLong(importline[i++]);
						String cardNumber = null;
						if (importline[i] != null && !importline[i].trim().equals("")) {
							cardNumber = importline[i++];
						} else {
							i++;
						}
						String firstName = importline[i++];
						String prodDep = importline[i++];
						long departmentNumber = -1;
						if (prodDep == null) {
							prodDep = "";
						}
						String costCenter = importline[i++];

						Date startDate = new Date(System.currentTimeMillis());
						if (importline[i] != null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String strDate = dateString;
							String[] dateSplit = strDate.split("-", 0);
							startDate = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						} else {
							i++;
						}

						Date endDate = ABSUtil.getABSMaxDate();
						if (importline[i] != null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String strDate = dateString;
							String[] dateSplit = strDate.split("-", 0);
							endDate = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						} else {
							i++;
						}

						String credit = importline[i++];
						String functionCode = importline[i++];
						if (!customerGarmentDispenser.isImportWearerTrans()) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgChangeWearerNotAllowed"));
							continue;
						}
						long newWearerID = -1;
						try {
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "WEARERNUMBER", Long.valueOf(wearerNumber));
						} catch (ExhaustedResultSetException erse) {
							newWearerID = -1;
						}
						if (newWearerID == -1) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer"));
							continue;
						}
						Wearer w = new Wearer(newWearerID);
						pdWearer.loadInfo(w);

						// The stored dates are kept before any edits so that inventory dates can
						// be shifted afterwards if they change.
						Date dateActiveWearer = w.getDateActive();
						Date dateInactiveWearer = w.getDateInactive();
						long depID = -1;
						if (!prodDep.trim().equals("")) {
							boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
							if (isNumeric) {
								errorMsg = res.getString("msgWrongDepartment") + " " + importLine.substring(32, 38);
								departmentNumber = Long.parseLong(prodDep);
								try {
									depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
											Long.valueOf(customer.getID()), "DEPARTMENTNUMBER",
											Long.valueOf(departmentNumber));
								} catch (ExhaustedResultSetException erse) {
									depID = -1;
								}
							} else {
								try {
									depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
											Long.valueOf(customer.getID()), "DESCRIPTION", prodDep);
								} catch (ExhaustedResultSetException erse) {
									depID = -1;
								}
							}
							Department depart = null;
							if (depID != -1) {
								depart = new Department(depID);
								pdDepartment.loadInfo(depart);
							}
							// A department that is unknown or inactive is replaced by the
							// customer's first active department, with a note in the log. An empty
							// department field leaves the current distribution point unchanged.
							if ((depID == -1) || (depart == null) || (!depart.isActive())) {
								// find department of kind that is suitable but active
								try {
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
								} catch (ExhaustedResultSetException erse) {
									depID = -1;
									writeImportError(log, crtLine, importLine, transaction,
											res.getString("msgNoDepartmentFoundForCustomer"));
									continue;
								}

								if (depID == -1) {
									writeImportError(log, crtLine, importLine, transaction,
											res.getString("msgChangeWearer1"));
									continue;
								}
								Department depart2 = new Department(depID);
								pdDepartment.loadInfo(depart2);
								writeImportError(log, crtLine, importLine, transaction,
										res.getString("msgDepartmentInactive") + depart2.getNumber(), true);
							}
						}

						long gdID = -1;
						try {
							gdID = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "DISPENSERNUMBER", Long.valueOf(unit));
						} catch (ExhaustedResultSetException e) {
							gdID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer2"));
							continue;
						}

						long weID = -1;
						weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
						// a wearer without a garment dispenser employment is rejected
						if (weID <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgSPWearer") + " " + res.getString("msgNotWithGD"));
							continue;
						}
						// Moving the end date earlier than the stored one is logged with a
						// warning, and the change still applies.
						if (endDate != null && ABSUtil.compareSQLDates(endDate, w.getDateInactive()) < 0) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer3"),
									true);
						}
						boolean dateWarningGiven = false;
						// A start date of today or later is refused while garments are in
						// circulation; otherwise it is applied here.
						if (startDate != null
								&& ABSUtil.compareSQLDates(startDate, (new Date(System.currentTimeMillis()))) >= 0) {
							if (pdWearer.hasWearerInvetoriesInCirc(newWearerID, -1)) {
								writeImportError(log, crtLine, importLine, transaction,
										res.getString("msgChangeWearer4"), true);
								dateWarningGiven = true;
							} else {
								w.setDateActive(startDate);
							}
						}

						if (!dateWarningGiven && startDate != null
								&& ABSUtil.compareSQLDates(startDate, dateActiveWearer) != 0) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer5"),
									true);
						}
						// Any start date that differs from the stored one is applied at this step,
						// including after the warnings above.
						if (startDate != null && ABSUtil.compareSQLDates(startDate, dateActiveWearer) != 0) {
							w.setDateActive(startDate);
						}
						w.setFullName(wearerName);
						// A null end date is stored as the application maximum date.
						w.setDateInactive((endDate == null) ? ABSUtil.getABSMaxDate() : endDate);
						w.setSex((sex.equals("1") ? 'F' : 'M'));
						w.setDummyForPool(garmentType == 1);

						w.setSearchName(wearerName);
						w.setCustomerEmployeeNumber(cardNumber);

						WearerEmployment we = new WearerEmployment(weID);
						pdWearerEmployment.loadInfo(we);
						we.setGarmentDispenser(new GarmentDispenser(gdID));
						if (depID != -1) {
							DistributionPoint dp = null;
							try {
								long dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
										"DEPARTMENT_ID", Long.valueOf(depID));
								dp = new DistributionPoint(dipID);
								pdDistributionPoint.loadInfo(dp);
								pdDepartment.loadInfo(dp.getDepartment());
							} catch (ExhaustedResultSetException ex) {
								writeImportError(log, crtLine, importLine, transaction,
										res.getString("msgNoDIPFoundForDepartment"));
								continue;
							}
							we.setDistributionPoint(dp);
						}

						long wfID = -1;
						if ((functionCode != null) && !functionCode.trim().equals("")) {
							try {
								wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
										Long.valueOf(customer.getID()), "EXPORTGDCODE", functionCode);
							} catch (ExhaustedResultSetException e) {
								wfID = -1;
								try {
									wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID",
											"CUSTOMER_ID", Long.valueOf(customer.getID()), "CODE", functionCode);
								} catch (ExhaustedResultSetException ex) {
									wfID = -1;
								}
							}
						}

						if ((wearerName == null) || wearerName.trim().equals("")) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerName"));
							continue;
						}

						we.setWearerFunction((wfID == -1) ? null : new WearerFunction(wfID));
						we.setCardNumber(cardNumber);
						we.setWearer(w);
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// update the wearer
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						pdWearer.storeInfo(w);
						pdWearerEmployment.storeInfo(we);

						// Inventory lines are moved only when the active or inactive date actually
						// changed. The call receives both the new and the old dates.
						if ((ABSUtil.compareSQLDates(dateActiveWearer, w.getDateActive()) != 0)
								|| (ABSUtil.compareSQLDates(dateInactiveWearer, w.getDateInactive()) != 0)) {
							pdWearerInventory.updateInventoriesForGDWearer(w.getID(), w.getDateActive(),
									w.getDateInactive(), dateActiveWearer, dateInactiveWearer);
						}
						changeOpOk++;
					}

					// Issue garment. Fields in order: transaction number, ID code, secondary ID,
					// age in months, product, size, give-away code, wearer number, unit, coglog,
					// date, number of washings. An empty wearer number stays -1 and is then not
					// found.
					if (code.equals("50")) {
						int i = 1;
						String transactionNumber = importline[i++];
						String idCode = importline[i++];
						String secondaryID = importline[i++];
						int ageMonths = Integer.parseInt(importline[i++]);
						String productCode = importline[i++];
						String size = importline[i++];
						long giveAwayCode = Long.parseLong(importline[i++]);
						String wearerNo = importline[i++];
						long wearerNumber = -1;
						if ((wearerNo != null) && !wearerNo.trim().equals("")) {
							wearerNumber = Long.parseLong(wearerNo);
						}
						String unit = importline[i++];
						String coglog = importline[i++];
						String dateString = importline[i++];
						java.sql.Date date;
						String strDate = dateString;
						String[] dateSplit = strDate.split("-", 0);
						date = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						String noOfW = importline[i++];
						int noOfWashings = 0;
						if ((noOfW != null) && !noOfW.trim().equals("")) {
							noOfWashings = Integer.parseInt(noOfW);
						}

						long wiID = -1;
						String gradeType = null;
						// Garment import must be enabled and must have a reason code and a
						// positive ID code length, because the issue below uses all three.
						if (!customerGarmentDispenser.isImportGarmTrans()) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNotAllowed"));
							continue;
						}
						if (customerGarmentDispenser.getImportReasonCode() == null) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNotAllowedNoReason"));
							continue;
						}

						if (customerGarmentDispenser.getImportIDCodeLength() <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentIDCodeNotFilled"));
							continue;
						}

						if (date == null) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentDate"));
							continue;
						}
						long newWearerID = -1;
						try {
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "WEARERNUMBER", Long.valueOf(wearerNumber));
						} catch (ExhaustedResultSetException erse) {
							newWearerID = -1;
						}
						if (newWearerID <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoWearer"));
							continue;
						}

						Wearer w = new Wearer(newWearerID);
						pdWearer.loadInfo(w);
						Date dateActiveWearer = w.getDateActive();
						Date dateInactiveWearer = w.getDateInactive();
						// A wearer whose inactive date is before today cannot receive garments.
						if (ABSUtil.compareSQLDates(dateInactiveWearer, new Date(System.currentTimeMillis())) < 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentWearerInactive"));
							continue;
						}
						// A wearer who becomes active in the future is only warned about when the
						// issue date is before that activation.
						if ((ABSUtil.compareSQLDates(dateActiveWearer, new Date(System.currentTimeMillis())) > 0)
								&& (ABSUtil.compareSQLDates(date, dateActiveWearer) < 0)) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentWearerInactive1"), true);
						}

						long weID = -1;
						weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
						if (weID <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoWEWithGD"));
							continue;
						}
						// Over-long ID codes keep their last characters. For example, a length of
						// 6 turns "ABCDEFGH" into "CDEFGH". The scan branch applies the same rule.
						if (idCode.length() > customerGarmentDispenser.getImportIDCodeLength()) {
							idCode = idCode.substring(idCode.length() - customerGarmentDispenser.getImportIDCodeLength(),
									idCode.length());
						}
						// The code is looked up as a primary or a secondary ID, depending on
						// isExportSecondary.
						long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false, false, !isExportSecondary,
								isExportSecondary);
						UniqueItem uniqueItem = null;
						// Only an ID code that is not yet known proceeds to the issue. A known
						// item is rejected in every case, either as a pool item, as already
						// belonging to this wearer, or with details of the other wearer.
						if (uniqueItemID > 0) {
							if (!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) { // is pool item
								errorMsg = res.getString("msgUniqueitem") + " "
										+ (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary"))
										+ " " + idCode + " " + res.getString("msgNonPoolItem");
								writeImportError(log, crtLine, importLine, transaction, errorMsg);
								continue;
							} else {
								uniqueItem = new UniqueItemNonPool(uniqueItemID);
								pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem);
								pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
								// check if it was the same employee
								long wNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer()
										.getWearerNumber();
								long cNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer()
										.getCustomer().getNumber();
								if ((wNr == wearerNumber) && (cNr == customer.getNumber())) {
									writeImportError(log, crtLine, importLine, transaction,
											res.getString("msgIssueGarmentSameWearer"));
									continue;
								}
								pdUniqueItem.loadInfo(uniqueItem);
								if (uniqueItem.getStatus() != null) {
									pdStatus.loadInfo(uniqueItem.getStatus());
								}
								errorMsg = res.getString("msgIssueGarmentAnotherWearer") + " " + cNr
										+ res.getString("msgIssueGarmentAnotherWearer1") + " " + wNr
										+ ((uniqueItem.getProduct() == null) ? ""
												: (res.getString("msgIssueGarmentAnotherWearer2") + " "
														+ uniqueItem.getProduct().getCode()))
										+ ((uniqueItem.getStatus() == null) ? ""
												: (res.getString("msgIssueGarmentAnotherWearer3")
														+ " "
														+ ((uniqueItem.getStatus().getDescription(
																processPlant.getLanguage()) != null) ? uniqueItem
																.getStatus().getDescription(processPlant.getLanguage())
																.getDescription() : "")));
								writeImportError(log, crtLine, importLine, transaction, errorMsg);
								continue;
							}
						}

						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// Issue the garment
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------

						long prodID = -1;
						// first try with legacy product codes
						try {
							// The legacy product code is tried first, and the product code second.
							prodID = HelperService.getIDByCode("PRODUCT", "LEGACYPRODUCTCODE", "PRODUCT_ID", productCode);
						} catch (ExhaustedResultSetException erse) {
							prodID = -1;
						}
						if (prodID == -1) {
							// then with the product codes
							try {
								prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", productCode);
							} catch (ExhaustedResultSetException erse) {
								prodID = -1;
							}
						}
						// A blank product code is rejected even if one of the lookups returned an
						// ID.
						if ((prodID == -1) || productCode.trim().equals("")) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoProduct"));
							continue;
						}
						Product product = new Product(prodID);
						pdProduct.loadInfo(product);
						if (!product.isActive()) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentProductNotActive"));
							continue;
						}
						// Only products with merchandise type 2 are accepted for issue.
						if (product.getTypeOfMerchandise() != 2) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentProductNotGarment"));
							continue;
						}
						long sizeID = -1;
						// first try with legacy size codes
						try {
							// As with products, the legacy size code is tried first, and the size
							// code second.
							sizeID = HelperService.getIDByCode("SIZEDEFINITION", "LEGACYSIZECODE", "SIZEDEFINITION_ID",
									size);
						} catch (ExhaustedResultSetException erse) {
							sizeID = -1;
						}

						if (sizeID == -1) {
							// then with the size codes
							try {
								sizeID = HelperService
										.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", size);
							} catch (ExhaustedResultSetException erse) {
								sizeID = -1;
							}
						}

						if ((sizeID == -1) || size.trim().equals("")) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoSize"));
							continue;
						}

						long prodSizeSeq = -1;
						try {
							// The product must be offered in this size. Otherwise no product-size
							// sequence exists and the line is rejected.
							prodSizeSeq = HelperService.getIDByCode("PRODUCTSIZE", "SEQUENCENUMBER", "PRODUCT_ID",
									Long.valueOf(prodID), "SIZEDEFINITION_ID", Long.valueOf(sizeID));
						} catch (ExhaustedResultSetException erse) {
							prodSizeSeq = -1;
						}
						if (prodSizeSeq == -1) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoProductSize"));
							continue;
						}
						// get product list per customer
						ProductListPerCustomer plpc = null;
						// The customer's product list entry must be valid on the issue date for
						// this product and size.
						plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customer.getID(), prodID,
								sizeID, -1);
						if (plpc == null) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoPLPC"));
							continue;
						}
						SizeDefinition sizeDefinition = new SizeDefinition(sizeID);
						pdSizeDefinition.loadInfo(sizeDefinition);

						// get wearerInventory
						WearerEmployment we = new WearerEmployment(weID);
						pdWearerEmployment.loadInfo(we);
						wiID = -1;
						WearerInventory wi = new WearerInventory();
						try {
							// The existing inventory line for this employment, product and size is
							// reused. Otherwise a new one is created below with a maximum and
							// dispense credit of 1, running from the issue date to the wearer's
							// inactive date.
							wiID = HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "PRODUCT_ID",
									Long.valueOf(prodID), "SIZEDEFINITION_ID", Long.valueOf(sizeID), "WEAREREMPLOYMENT_ID",
									Long.valueOf(weID));
						} catch (ExhaustedResultSetException erse) {
							// There is no wearerinventory, create one for the wearer for the given product/size
							wi = new WearerInventory();
							wi.setProduct(product);
							wi.setSizeDefinition(new SizeDefinition(sizeID));
							wi.setFinishingMethod(plpc.getFinishingMethod());
							wi.setWearerEmployment(new WearerEmployment(weID));
							wi.setEmblemTemplate(plpc.getEmblemTemplate());
							wi.setSpecialGrade(null);
							wi.setMaxFreeOfCharge(0);
							wi.setChangesPerWeek(1);
							wi.setCircInventory(0);
							wi.setFreeOfChargerQty(0);
							wi.setMaxInventory(1);
							wi.setDateActive(date);
							wi.setDateInActive(dateInactiveWearer);
							wi.setSwingSuitStatus((short) 0);
							wi.setSeason(null);
							wi.setReturnedQty(0);
							wi.setQtyToBeReturnedReplacement(0);
							wi.setQtyToBeReturnedDecreaseMax(0);
							wi.setTemporaryRentStopStartDate(null);
							wi.setTemporaryRentStopEndDate(null);
							wi.setRemark(null);
							wi.setDispenseCredit(1);
							wi.setPersonalizedGarment(true);
							try {
								wiID = pdWearerInventory.createInfo(wi);
							} catch (Exception ex) {
								errorMsg = res.getString("msgIssueGarmentNoWearerInventory") + " " + wearerNumber + "/"
										+ we.getSequenceNumber() + "/" + product.getCode() + "/" + sizeDefinition.getCode();
								writeImportError(log, crtLine, importLine, transaction, errorMsg);
								// A failed inventory creation is rolled back so that nothing from
								// this line is committed.
								Transaction.rollback();
								continue;
							}
						}
						wi.setID(wiID);
						pdWearerInventory.loadInfo(wi);
						// Now we can issue the product
						long qgID = -1;
						if ((gradeType != null) && gradeType.equals("N")) {
							qgID = pdQualityGrade.getQualityGradeForConversion(true);
						} else {
							qgID = pdQualityGrade.getQualityGradeForConversion(false);
						}
						// Without a conversion quality grade the issue cannot be recorded, so the
						// line is rejected.
						if (qgID <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoQualityGrade"));
							continue;
						}
						try {
							// Scan out the coming in garment
							errorMsg = "Fail to issue";
							// The item is created and issued directly to the wearer employment
							// under the configured reason code, using the trimmed ID code and the
							// number of washings from the file.
							scanService.issueNonPoolItemDirect(noOfWashings, null, -1, wiID,
									customer.getDefaultBU().getID(), true,
									customerGarmentDispenser.getImportReasonCode().getID(), qgID, qgID, 0, null,
									dateInactiveWearer, null, false, false, true, true, idCode, 1, null, null, -1, -1,
									false, 0.0, false, null, null, null, null, null, false, null, we.getID(),
									customer.getID(), plpc.getID(), null, -1, null);

							issueOpOk++;
						} catch (ServerArchipelException ex) {
							writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
							Transaction.rollback();
							continue;
						}

					}

					// Dispenser scans: 100 loaded into dispenser, 110 issued to wearer, 111
					// unloaded, 120 soil scan. The third field depends on the code: unit for 100,
					// wearer number for 110, flag code for 120.
					if (code.equals("100") || code.equals("110") || code.equals("111") || code.equals("120")) {
						int i = 1;
						String idCode = importline[i++];
						String dateString = importline[i++];
						java.sql.Date date;
						String strDate = dateString;
						String[] dateSplit = strDate.split("-", 0);
						date = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						String unit = null;
						long wearerNumber = -1;
						String flagCode = null;
						if (code.equals("100")) {
							unit = importline[i++];
						}
						if (code.equals("110")) {
							wearerNumber = Long.parseLong(importline[i++]);
						}
						if (code.equals("120")) {
							flagCode = importline[i++];
						}
						String msgIDCode = "";

						msgIDCode = res.getString("msgGarmentNotInDatabase2") + idCode;
						if (idCode.length() > customerGarmentDispenser.getImportIDCodeLength()) {
							idCode = idCode.substring(idCode.length() - customerGarmentDispenser.getImportIDCodeLength(),
									idCode.length());
						}
						long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false, false, !isExportSecondary,
								isExportSecondary);
						UniqueItem uniqueItem = null;
						// Scans are only accepted for items already in the database.
						if (uniqueItemID <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgGarmentNotInDatabase") + " " + msgIDCode);
							continue;
						}
						// Pool items are refused only on a load (100). The other scan codes
						// continue with them.
						if (!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID) && code.equals("100")) { // is pool item
							errorMsg = res.getString("msgItemNotAccepted");
							writeImportError(log, crtLine, importLine, transaction, errorMsg + " " + msgIDCode);
							continue;
						}
						uniqueItem = new UniqueItemNonPool(uniqueItemID);
						pdUniqueItem.loadInfo(uniqueItem);
						ArrayList uiFlags = null;
						if (code.equals("120")) { // kia
							if ((flagCode != null) && !flagCode.trim().equals("")) {
								long flagID = -1;
								try {
									// The flag is taken from the automatic flag configured for the
									// garment dispenser event. Only when none exists is the flag
									// code from the file used. The error message is prepared
									// beforehand so that it can be logged if that lookup fails
									// too.
									flagID = HelperService.getIDByCode("AUTOMATICFLAG", "AUTOMATICFLAG_ID", "FLAGTYPE",
											Integer.valueOf(1), "EVENT", "Garment Dispenser");
								} catch (ExhaustedResultSetException erse) {
									try {
										errorMsg = res.getString("msgFlag") + " " + flagCode + " "
												+ res.getString("msgdoesnotexist");
										flagID = HelperService.getIDByCode("FLAG", "CODE", "FLAG_ID", flagCode);
									} catch (ExhaustedResultSetException erse1) {
										writeImportError(log, crtLine, importLine, transaction, errorMsg);
									}
								}
								if (flagID != -1) {
									try {
										// The flag is added only when the item does not carry it
										// yet, so the same flag is never attached twice.
										HelperService.getIDByCode("UNIQUEITEMFLAG", "UNIQUEITEM_ID", "UNIQUEITEM_ID",
												Long.valueOf(uniqueItemID), "FLAG_ID", Long.valueOf(flagID));
									} catch (ExhaustedResultSetException erse) {
										UniqueItemFlag uif = new UniqueItemFlag(flagID);
										uif.setStartDate(new Date(date.getTime()));
										uif.setDbFlag('I');
										uiFlags = new ArrayList();
										uiFlags.add(uif);
										uniqueItem.setAllUniqueItemFlags(uiFlags);
									}
								}
							}
						}
						if (code.equals("100")) {
							uniqueItem.setStay(stayClean);
						}
						if (code.equals("110")) {
							uniqueItem.setStay(stayIssue);
						}
						if (code.equals("111")) {
							uniqueItem.setStay(stayOutOfGD);
						}
						if (code.equals("120")) {
							uniqueItem.setStay(staySoil);
						}
						// The stay change and last scan times both take the file date, not the
						// import time.
						uniqueItem.setStayChangeDate(new Timestamp(date.getTime()));
						uniqueItem.setLastScanDate(new Timestamp(date.getTime()));
						uniqueItem.setPrevStay(uniqueItem.getPrevStay());

						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// Data is checked, now perform the scan.
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// update unique item
						try {
							// A failure to store the item is handled and logged, but the scan is
							// still written.
							pdUniqueItem.storeInfo(uniqueItem);
						} catch (Exception E) {
							errorMsg = E.getMessage();
							ExceptionHandlerServer.handle(E);
						}

						UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) uniqueItem;
						pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
						if (uniqueItemNonPool.getWearerEmployment() != null) {
							try {
								pdWearerEmployment.loadJustInfo(uniqueItemNonPool.getWearerEmployment());
								pdWearer.loadInfo(uniqueItemNonPool.getWearerEmployment().getWearer());
							} catch (Exception e) {
								errorMsg = res.getString("msgLoadWearerEmployment");
								ExceptionHandlerServer.handleWithLogOnly(e, errorMsg);
							}
						}

						Scan scan = new Scan();
						try {
							// Exceptions raised before the create report their own message. Once
							// errorMsg is filled in, a failing create reports the duplicate-scan
							// text instead.
							errorMsg = null;
							scan.setBusinessUnit(uniqueItem.getBusinessUnit());
							scan.setPrimaryID(uniqueItem.getPrimaryID());
							scan.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
							scan.setScanTimestamp(new Timestamp(date.getTime()));
							scan.setSecondaryID(uniqueItem.getSecondaryID());
							scan.setCustomerLink(new CustomerLink(customer.getID()));
							if (uniqueItemNonPool.getWearerEmployment() != null) {
								if (scan.getWearerEmploymentLink() == null) {
									scan.setWearerEmploymentLink(new WearerEmploymentLink(uniqueItemNonPool.getWearerEmployment().getID()));
								}
							}
							if (uniqueItemNonPool.getWearerEmployment().getDistributionPoint() != null) {
								scan.setDistributionPointLink(new DistributionPointLink(uniqueItemNonPool.getWearerEmployment().getDistributionPoint().getID()));
							}
							scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
							scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
							if (code.equals("100")) {
								scan.setStay(stayClean);
								scan.setTransactionType(transactionTypeClean);
							}
							if (code.equals("110")) {
								scan.setStay(stayIssue);
								scan.setTransactionType(transactionTypeIssue);
								// For an issue scan the wearer number is stored as the batch
								// number.
								scan.setBatchnumber(String.valueOf(wearerNumber));
							}
							if (code.equals("111")) {
								scan.setStay(stayOutOfGD);
								scan.setTransactionType(transactionTypeOutOfGD);
							}
							if (code.equals("120")) {
								scan.setStay(staySoil);
								scan.setTransactionType(transactionTypeSoil);
							}
							scan.setPrevStay(uniqueItem.getPrevStay());
							scan.setScanStation(null);
							scan.setStatus(uniqueItem.getStatus());
							scan.setIssueDate(null);
							scan.setDaysLate(0);
							scan.setReasonCode(null);
							scan.setRoute(null);
							scan.setCustomerOwned(uniqueItem.isCustomerOwned());
							if (uniqueItem.getUniqueItemFixedInfo() != null) {
								scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
							}
							// Year, week and day number are derived from the scan date so that the
							// scan falls into the same reporting week as that date.
							scan.setYear(ABSUtil.getYearNumberOfWeek(date));
							scan.setWeek(ABSUtil.getWeekNumber(date));
							scan.setDayNo(ABSUtil.getABSDayOfWeek(date));
							errorMsg = res.getString("msgScanExists") + " " + scan.getPrimaryID() + ", "
									+ res.getString("msgTimestamp") + " " + scan.getScanTimestamp();
							pdScan.create(scan);
						} catch (Exception e) {
							errorMsg = (errorMsg == null ? e.getMessage() : errorMsg);
							ExceptionHandlerServer.handle(e);
						}

						// With this module, items may need a generated outscan instead of a
						// regular one. A pool item's own distribution point is preferred, and
						// otherwise the last distribution point is used.
						if (AppServer.getInstance().hasModule("KUAADVANCED")) {
							// check whether no regular outgoing scans are to be generated
							long custID = pdUniqueItemNonPool.getCustomerForUINP(uniqueItemID);
							long distrPointID = -1;
							if (uniqueItem instanceof UniqueItemPool) {
								if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
									distrPointID = uniqueItem.getDistributionPointID();
								}
							}
							if ((distrPointID <= 0) && (uniqueItem.getLastDistributionPoint() != null)) {
								distrPointID = uniqueItem.getLastDistributionPoint().getID();
							}
							processNoRegularOutscan(wearerNumber, uniqueItem, customerGarmentDispenser, custID,
									distrPointID, scan);
						}
					}

					// Only lines that run through their whole branch reach this point. Every
					// continue above skips both the count and this commit.
					noOfImportedLines++;
					// Committing per line keeps each accepted line in the database even if a later
					// line fails.
					Transaction.commit();
				}
			} catch (ServerArchipelException e) {
				// A ServerArchipelException raised while processing a line ends the whole loop,
				// not just that line. The current line is logged as a format error and rolled
				// back, and any lines after it are never read.
				writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineFormat"));
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				Transaction.rollback();
			}
		} catch (FileNotFoundException e) {
			errorMsg = res.getString("msgImportFile") + " " + path + " " + res.getString("msgnot_found_1");
			log.addMessageLinePlusNewLine(errorMsg, 3);
			return null;
		} catch (ServerArchipelException ex) {
			errorMsg = res.getString("msgFailReadImportFile") + " " + path;
			log.addMessageLinePlusNewLine(errorMsg, 3);
			return null;
		} catch (Exception exx) {
			ExceptionHandlerServer.handleWithLogOnly(exx, "");
			return null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ioe) {
				ExceptionHandlerServer.handle(ioe);
			}
			// The list is built in the finally block, but a return null in one of the catch blocks
			// above still wins. The list is therefore only returned when the read ends without one
			// of those catches.
			resultList = new ArrayList();
			resultList.add(Integer.valueOf(noOfImportedLines));
			// Failed lines are derived rather than counted. For example, 10 lines read with 7
			// imported gives 3 failed. This count includes unknown codes and every line that ended
			// with continue.
			resultList.add(Integer.valueOf(crtLine - noOfImportedLines));
			resultList.add(Integer.valueOf(crtLine));
			resultList.add(Integer.valueOf(addOpOk));
			resultList.add(Integer.valueOf(changeOpOk));
			resultList.add(Integer.valueOf(deleteOpOk));
			resultList.add(Integer.valueOf(issueOpOk));
		}
		return resultList;
	}


	/*
	 * Reads a semicolon separated garment dispenser import file and applies each line
	 * (wearer add, delete, change, issue, soil and stock count). Returns the counters
	 * of imported lines, errors, lines read and successful operations, or null when
	 * the file could not be read.
	 */
	private ArrayList importGDInfoForWNCInterface(ScheduledProcessLogFile log, String path, boolean isExportSecondary) throws ServerArchipelException{
		BufferedReader bufferedReader =  null; // the Buffered Reader to read the file   
		String errorMsg = "";
		String transaction = ""; // description of the current transaction
		int noOfImportedLines = 0;
		int crtLine = 0;
		int addOpOk = 0;
		int changeOpOk = 0;
		int deleteOpOk = 0;
		int issueOpOk = 0;
		int ragOpOk = 0;
		ArrayList pairSuccessError = null;  // array list will be recreated in the finally block in order to return the counters

		try{
			File file = new File(path);
			FileInputStream readingfile;
			readingfile = new FileInputStream(file); 
			Charset asciiCharset = getAsciiCharset();
	    	bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));
			String importLine = null;
			
			try {
				while((importLine= bufferedReader.readLine()) != null){							
					crtLine++;
					int position = 0;
					// A limit of -1 keeps trailing empty fields, so a line ending in ";;" still
					// has its optional columns at their indexes instead of a shorter array.
					String[] importline = importLine.split(";", -1);
					String code = importline[0];
					transaction = code; // transaction has the transaction type code
					
					
					if(code.equals("30")){
						transaction = res.getString("addNewWearerGDTrans"); //Add new wearer to garment dispenser   
					}else if(code.equals("31")){
						transaction = res.getString("deleteWearerGDTrans"); //Delete wearer from garment dispenser
					}else if(code.equals("32")){
						transaction = res.getString("changeWearerGDTrans");//Change wearer in garment dispenser
					}else if(code.equals("110")){
						transaction = res.getString("transGarmIssuedToWearer"); //Garment issued to wearer
					}else if(code.equals("120")){
						transaction = res.getString("transGarmSoilScanKIA"); //Garment soil scan KIA
					}else if(code.equals("150")){
						transaction = res.getString("transStockCount");
					}else {
						transaction = "";
						writeImportError(log, crtLine, importLine, res.getString("Unknown"), res.getString("Transaction_not"));
						continue;
					}
					
					if(code.equals("30")) {
						
						int i = 1;
						String transactionNumber = importline[i++];
						long customerNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);
						String wearerName = importline[i++];
						String unit = importline[i++]; //gardispenser number                        
						String sex = importline[i++];						
						long garmentType = Long.parseLong(importline[i++]); //garment type
						String cardNumber = importline[i++];
						String firstName = importline[i++];
						String prodDep = importline[i++]; //product department 													
						long departmentNumber = -1;
						if(prodDep==null)
							prodDep = ""; 
						String costCenter = importline[i++];					
						java.sql.Date startDate = new java.sql.Date(System.currentTimeMillis()); 
						if (importline[i]!=null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String[] dateSplit = dateString.split("-",0);
							// The date field is split on "-" and the parts are put together in the
							// order first, third, second before being read as eight digits. For
							// example "2024-15-03" becomes "20240315".
							startDate = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2]+dateSplit[1]), 8);	// transform date to YYYYMMDD			
						} else {
							i++;
						}
						java.sql.Date endDate = ABSUtil.getABSMaxDate(); 
						if (importline[i]!=null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String[] dateSplit = dateString.split("-",0);						
							endDate = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2]+dateSplit[1]), 8);	// transform date to YYYYMMDD			
						} else {
							i++;
						}						
						String credit = importline[i++];						
						String functionCode = importline[i++];
						
						Customer customer = pdCustomer.getCustomerInfoByNumber(customerNumber);
					
						// set the customer garment dispenser selection
						CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
						
						// obtain the gd interface type and check if has any error
						if (pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID())<=0) {							
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentDispenserDoNotExist")
									);

							continue;
						} else {
							pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);	
							if(!customerGarmentDispenser.isImportWearerTrans()) {
								writeImportError(log, crtLine, importLine, transaction, 
										res.getString("msgCreateWearerNotAllowed")); 
								continue;
							} 
						}			
						
						// The wearer number must be new for this customer; the lookup throwing
						// ExhaustedResultSetException is the normal path for an add.
						long newWearerID = -1;	
						try	{
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customer.getID(),"WEARERNUMBER",wearerNumber);
						}catch (ExhaustedResultSetException erse)	{ // no results, we add a new wearer and new wearer employment	
							newWearerID = -1;
						}
						if(newWearerID != -1){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWearerExists"));
							continue;						
						}
						
						long depID = -1;
						// A numeric department column must match a department number exactly,
						// otherwise the line is rejected. Any other value is matched by
						// description, and if that fails the customer's first department is used.
						boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
						boolean isActiveDep = false;
						if(!prodDep.trim().equals("") && isNumeric){ // otherwise look up by description, falling back to the first department of the customer
							
							departmentNumber = Long.parseLong(prodDep);
							//get the department id from department no
							try	{
								depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", customer.getID(),"DEPARTMENTNUMBER",departmentNumber);						
							} catch (ExhaustedResultSetException erse) {
								depID = -1;
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDepartmentDoesNotExists"));
								continue;		
							}
						}else {
							try	{
								depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", customer.getID(),"DESCRIPTION",prodDep);
							} catch (ExhaustedResultSetException erse) {
								depID = -1;	
							}
							if(depID <= 0) {
								try	{
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);;
									// The first department is requested with true, so it is marked
									// as already active and the active check below is skipped.
									isActiveDep = true;
								} catch (ExhaustedResultSetException erse) {							
									depID=-1;
									writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDepartmentFoundForCustomer"));
									continue;
								}
							}
						}
						// An inactive department is replaced by the customer's first department,
						// and a warning naming that department's number is written while the line
						// goes on.
						if(!isActiveDep){
							Department depart = new Department(depID);
							pdDepartment.loadInfo(depart);
							if(!depart.isActive()){
								try	{
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);;								
								} catch (ExhaustedResultSetException erse) {							
									depID=-1;
									writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDepartmentFoundForCustomer"));
									continue;
								}
								Department depart2 = new Department(depID);
								pdDepartment.loadInfo(depart2);
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDepartmentInactive")+depart2.getNumber(), true);
							}
						}
						
						//get the ID from garment dispenser no
						long gdID = -1;
						try	{
							// Here the dispenser is matched on CODE, while change lines match it
							// on DISPENSERNUMBER.
							gdID  = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID", customer.getID(),"CODE",Long.valueOf(unit));						
						} catch (ExhaustedResultSetException e) {
							gdID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongDispenserNumberForCust"));
							continue;
						}
						
						long wfID = -1;						
						if (functionCode!=null && !functionCode.trim().equals("")) {
							try	{
								wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", 
									customer.getID(), "EXPORTGDCODE", functionCode);							
							} catch (ExhaustedResultSetException e) {
								wfID = -1;
								try {
									wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", 
											customer.getID(), "CODE", functionCode);
									
								} catch (ExhaustedResultSetException ex) {
									wfID = -1;
								}
							}							
						}
						// An unknown function code only writes a warning; the employment is then
						// created without a wearer function.
						if (wfID==-1) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerFunction"), true);
						}
						
						if(wearerName == null ||wearerName.trim().equals("")){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerName"));
							continue;			
						}
						Wearer w = new Wearer();
						w.setFullName(wearerName);
						w.setWearerNumber(wearerNumber);		
						w.setCustomer(customer);
						w.setRemark(null);
						w.setDateInactive(endDate);
						w.setDateActive(startDate);
						// Garment type 1 marks the wearer as a pool dummy.
						w.setDummyForPool(garmentType==1);
						// Sex "1" maps to 'F' and every other value, including empty, maps to 'M'.
						w.setSex((sex.equals("1")) ? 'F' : 'M');
						w.setCustomerEmployeeNumber(null);
						w.setEmblemName(null);
						w.setSearchName(wearerName);
						w.setFlag(null);
						w.setFlagStartDate(null);
						w.setFirstName(wearerName); 
						w.setDateActive(startDate);
						w.setDateInactive(endDate);
						
						WearerEmployment we = new WearerEmployment();
						we.setWearer(w);						
						we.setSequenceNumber((short)1);
						we.setFlag(null);
						we.setDeliveryPoint(null);
						we.setGarmentDispenser(new GarmentDispenser(gdID));
						we.setLocker(null);
						
						long dipID = -1;
						DistributionPoint dip = null;
						try {
							// The first distribution point of the chosen department is used; a
							// department without one causes the line to be rejected.
							dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", depID);
							dip = new DistributionPoint(dipID);
							pdDistributionPoint.loadInfo(dip);	
							pdDepartment.loadInfo(dip.getDepartment());
						} 
						catch (ExhaustedResultSetException ex) {
							dipID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDIPFoundForDepartment"));
							continue;
						}						
						we.setDistributionPoint(dip);
						we.setWearerFunction(wfID == -1 ? null : new WearerFunction(wfID));
						we.setDispenseCredit(0);
						we.setFlagStartDate(null);
						we.setCardNumber(cardNumber);
						
						// The wearer must be created before the employment that refers to it.
						pdWearer.createInfo(w);
						pdWearerEmployment.createInfo(we);		
						
						addOpOk++;
					}//End Lines "30" 
					
					if(code.equals("31")) {
						
						int i = 1;
						String transactionNumber = importline[i++];
						long customerNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);						
						
						Customer customer = pdCustomer.getCustomerInfoByNumber(customerNumber);
						
						// set the customer garment dispenser selection
						CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
						
						// obtain the gd interface type and check if has any error
						if (pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID())<=0) {							
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentDispenserDoNotExist"));
							continue;
						} else {
							pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);	
							if(!customerGarmentDispenser.isImportWearerTrans()) {
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearerNotAllowed"));
								continue; 
							} 
						}		
						
						long newWearerID = -1;		
						try	{	
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customer.getID(),"WEARERNUMBER",wearerNumber);
						}catch (ExhaustedResultSetException erse){ // no results, the wearer to delete does not exist
							newWearerID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer"));
							continue;
						}
						long weID = -1;
						// Only a wearer who has an employment with a garment dispenser can be
						// deleted through this interface.
						weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);					
						if(weID <= 0){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer1"));
							continue;  								
						}
						
						// Check on Wearer Inventory IN CIRC
						if(pdWearer.hasWearerInvetoriesInCirc(newWearerID, weID)){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer2"));
							continue; 
						}
						ArrayList inventories = null;
						inventories = pdWearerInventory.getInfoWearerInventory(weID);
						//deleting is not allowed while an inventory of the wearer has outstanding workorders
						if(inventories != null && inventories.size() > 0){
							boolean found = false;
							Iterator it = inventories.iterator();
							// Stops at the first inventory that has outstanding workorders.
							while(it.hasNext() && !found){ // check if workorder or ticket activity
								WearerInventory wi = (WearerInventory)it.next();								
								found = wearerHasOutstandingWorkorders(weID, wi); 
							}
							if(found){
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer3"));
								continue;
							}
						}
						
						// delete the wearer employment with the garment dispenser and the wearer
						try {
							garmentService.deleteWearerEmploymentAndWearer(weID, true); 
						} catch (ServerArchipelException ex) {
							writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
							// A failed delete is rolled back, and the loop continues with the next
							// line.
							obvatia.dal.Transaction.rollback();
							continue; 
						}
						
						// if wearer has still wearer employments
						if(pdWearerEmployment.getNumberOfEmployments(newWearerID) != 0){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer4"),true);
						}
						
						deleteOpOk++;
					} // End Lines "31"
					
					if(code.equals("32")) {
						
						int i = 1;
						String transactionNumber = importline[i++];
						long customerNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);
						String wearerName = importline[i++];
						String unit = importline[i++]; //gardispenser number                         
						String sex = importline[i++];					
						long garmentType = Long.parseLong(importline[i++]); //garment type
						String cardNumber = null;
						// An empty card number column leaves cardNumber null, and the stored
						// employee and card numbers are cleared as well.
						if (importline[i]!=null && !importline[i].trim().equals("")) {
							cardNumber = importline[i++];
						} else {
							i++;							
						}						
						String firstName = importline[i++];
						String prodDep = importline[i++]; //product Department 
						long departmentNumber = -1;
						if(prodDep==null)
							prodDep = "";
						String costCenter = importline[i++];											
						java.sql.Date startDate = new java.sql.Date(System.currentTimeMillis()); 
						if (importline[i]!=null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String[] dateSplit = dateString.split("-",0);
							startDate = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2]+dateSplit[1]), 8);	// transform date to YYYYMMDD			
						} else {
							i++;
						}
						java.sql.Date endDate = ABSUtil.getABSMaxDate(); 
						if (importline[i]!=null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String[] dateSplit = dateString.split("-",0);						
							endDate = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2]+dateSplit[1]), 8);	// transform date to YYYYMMDD			
						} else {
							i++;
						}
						String credit = importline[i++];						
						String functionCode = importline[i++];
						
						Customer customer = pdCustomer.getCustomerInfoByNumber(customerNumber);
						
						// set the customer garment dispenser selection
						CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
						
						// obtain the gd interface type and check if has any error
						if (pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID())<=0) {							
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentDispenserDoNotExist"));
							continue;
						} else {
							pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);						
							if(!customerGarmentDispenser.isImportWearerTrans()) {
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearerNotAllowed"));
								continue;
							} 
						}						
						long newWearerID = -1;	
						try	{	
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customer.getID(),"WEARERNUMBER",wearerNumber);
						}catch (ExhaustedResultSetException erse){ // no results, the wearer to change does not exist
							newWearerID = -1;												
						}
						if(newWearerID == -1){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer"));
							continue;
						}
						Wearer w = new Wearer(newWearerID);
						pdWearer.loadInfo(w);
						
						java.sql.Date dateActiveWearer = w.getDateActive();
						java.sql.Date dateInactiveWearer = w.getDateInactive();						

						long depID = -1;			
						// An empty department column keeps the current distribution point. A
						// department that is missing or inactive is replaced by the customer's
						// first department, with a warning.
						if(!prodDep.trim().equals("")){ 
							boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
				    	  	if(isNumeric){
				    	  		// The message uses fixed character positions 32 to 38 of the raw
				    	  		// line; a line shorter than 38 characters throws here.
				    	  		errorMsg = res.getString("msgWrongDepartment")+" "+importLine.substring(32, 38);
								// if department filled in, try to get department to match to delivery point
								departmentNumber = Long.parseLong(prodDep);	
								//get the department id from department no				
								try	{
									depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", customer.getID(),"DEPARTMENTNUMBER",departmentNumber);
								} catch (ExhaustedResultSetException erse) {
									depID =-1;	
			                    }
				    	  	}else {
				    	  		try	{
									depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", customer.getID(),"DESCRIPTION",prodDep);
								} catch (ExhaustedResultSetException erse) {
									depID =-1;	
			                    }
				    		}
							Department depart = null;
							if(depID != -1) {
								depart = new Department(depID);
								pdDepartment.loadInfo(depart);
							}
							if(depID == -1 || depart == null || !depart.isActive()){
								// if department does not exist or is inactive, take the first department of the customer
								try {										
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);									
								}catch (ExhaustedResultSetException ex) {
									depID = -1;
									writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDepartmentFoundForCustomer") );
									continue;
								}
								if(depID == -1){
									writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer1"));
									continue;
								}
								Department depart2 = new Department(depID);
								pdDepartment.loadInfo(depart2);
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDepartmentInactive")+depart2.getNumber(), true);
									
							}
						}
						
						//get the ID from garment dispenser no
						long gdID = -1;
						try	{
							gdID  = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID", customer.getID(),"DISPENSERNUMBER",Long.valueOf(unit));						
						} catch (ExhaustedResultSetException e) {
							gdID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer2"));
							continue;
						}
						long weID = -1;
						weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
						if(weID <= 0){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgSPWearer")+" "+res.getString("msgNotWithGD"));
							continue;
						}						
						
						//first check activeness of w
						if(endDate != null && ABSUtil.compareSQLDates(endDate, w.getDateInactive()) < 0){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer3"),true);
						}
						boolean dateWarningGiven = false;
						// A start date of today or later is applied only when the wearer has no
						// inventory in circulation. Otherwise a warning is written and the next
						// check is suppressed.
						if(startDate != null && ABSUtil.compareSQLDates(startDate, new java.sql.Date(System.currentTimeMillis())) >= 0){
							//wearer inventories in circulation: only a warning is written
							if(pdWearer.hasWearerInvetoriesInCirc(newWearerID, -1)){
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer4"),true);
								dateWarningGiven = true;
							}else {
								// set active date in wearer ... then change this date also in wearerInventory
								w.setDateActive(startDate);
							}
						}						
						if(!dateWarningGiven && startDate != null && ABSUtil.compareSQLDates(startDate, dateActiveWearer) != 0){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer5"),true);
						}						
						// if the date from the imported file differs from the wearer's active date, 
						// set it on the wearer and later also for the wearer inventories
						if(startDate != null && ABSUtil.compareSQLDates(startDate, dateActiveWearer) != 0){
							w.setDateActive(startDate);							
						}
						w.setFullName(wearerName);						
						w.setDateInactive(endDate == null ? ABSUtil.getABSMaxDate(): endDate);
						w.setSex((sex.equals("1")) ? 'F' : 'M');
						w.setDummyForPool(garmentType==1);
						w.setSearchName(wearerName);
						w.setCustomerEmployeeNumber(cardNumber);	
						
						WearerEmployment we = new WearerEmployment(weID);
						pdWearerEmployment.loadInfo(we);
						we.setGarmentDispenser(new GarmentDispenser(gdID));
						if(depID != -1){
							DistributionPoint dp = null;
							try {
								long dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", depID);
								dp = new DistributionPoint(dipID);
								pdDistributionPoint.loadInfo(dp);
								pdDepartment.loadInfo(dp.getDepartment());
							} 
							catch (ExhaustedResultSetException ex) {
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDIPFoundForDepartment"));
								continue;
							}	
							we.setDistributionPoint(dp);						
						}
						long wfID = -1;		
						if (functionCode!=null && !functionCode.trim().equals("")) {
							try	{
								wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", 
									customer.getID(), "EXPORTGDCODE", functionCode);							
							} catch (ExhaustedResultSetException e) {
								wfID = -1;
								try {
									wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", 
											customer.getID(), "CODE", functionCode);
									
								} catch (ExhaustedResultSetException ex) {
									wfID = -1;
								}
							}							
						}	
						// The name is checked only after the employment and distribution point
						// have been prepared, but before anything is stored.
						if(wearerName==null ||wearerName.trim().equals("")){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerName"));
							continue;			
						}
						we.setWearerFunction(wfID == -1 ? null : new WearerFunction(wfID));		
						we.setCardNumber(cardNumber);

						we.setWearer(w);
						pdWearer.storeInfo(w);
						pdWearerEmployment.storeInfo(we);
						// The old active and inactive dates were kept before loading so the
						// wearer's inventories are moved only when one of the dates actually
						// changed.
						if(ABSUtil.compareSQLDates(dateActiveWearer, w.getDateActive()) != 0 ||
								ABSUtil.compareSQLDates(dateInactiveWearer, w.getDateInactive()) != 0){
							pdWearerInventory.updateInventoriesForGDWearer(w.getID(), w.getDateActive(), w.getDateInactive(), dateActiveWearer, dateInactiveWearer);
						}
						changeOpOk++;
					}// End Lines "32"
					
					if(code.equals("110") || code.equals("120")){
						
						int i = 1;
						String idCode = importline[i++];
						String dateString = importline[i++];
						String[] dateSplit = dateString.split("-",0);
						// Unlike the other date columns, only the first two characters of the
						// third part are kept, so anything after it in the same field (such as a
						// time) is dropped before the eight-digit date is built.
						java.sql.Date date = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2].substring(0, 2)+dateSplit[1]), 8);
						String unit = null;
						long wearerNumber = -1;
						String flagCode = null;
						
						if(code.equals("100")) {
							unit = importline[i++]; //only for dispenser GD
						}
						// Optional trailing columns are read only when at least two more fields
						// remain, so a line that ends right after the date keeps the defaults.
						if(code.equals("110") && i < importline.length-1) { 
							wearerNumber = Long.parseLong(importline[i++]); // only for issue
						}	
						if(code.equals("120") && i < importline.length-1) { 
							flagCode = importline[i++];   // only for soil. The flag is optional
						}
						
						// get UniqueItemID for idcode
						long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, 
								false, false, !isExportSecondary, isExportSecondary);
						UniqueItem uniqueItem = null;
						if(uniqueItemID > 0){
							// check if unique item stored in non pool
							if(!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)  && code.equals("100")){
								errorMsg = res.getString("msgGarmentNotLoadInDispenser");
								writeImportError(log, crtLine, importLine, transaction, errorMsg );
			                    continue;
							}
						}else {
	                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentNotInDatabase"));
	                        continue;
						}
						// load the item as pool or non pool item
						if(pdUniqueItem.isPoolItem(uniqueItemID)){
							uniqueItem = new UniqueItemPool(uniqueItemID);
						}else{
							uniqueItem = new UniqueItemNonPool(uniqueItemID);
						}												
						pdUniqueItem.load(uniqueItem);	
						
						// An item that is already in the issue stay is rejected for both issue and
						// soil lines, so it is not moved or scanned twice.
						if(uniqueItem.getStay().getID() == stayIssue.getID()){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgItemAlreadyImported" )); 
							continue;
						}
						
						CustomerGarmentDispenser customerGarmentDispenser = null;
						long custID = -1;
						long distrPointID = -1;
						DistributionPoint dp= null;
						
						// The distribution point comes first from the wearer employment of a non
						// pool item or from a pool item. The item's last distribution point is
						// used only when neither gives an ID above 0.
						if(uniqueItem instanceof UniqueItemNonPool && ((UniqueItemNonPool)uniqueItem).getWearerEmployment() != null
								&& ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDistributionPoint() != null){
							//distribution point from wearer employment
							distrPointID = uniqueItem.getDistributionPointID();
	                    }else if(uniqueItem instanceof UniqueItemPool && ((UniqueItemPool) uniqueItem).getDistributionPoint()!=null){
	                    		distrPointID = uniqueItem.getDistributionPointID();
	                    }
						if (distrPointID<=0 && uniqueItem.getLastDistributionPoint()!=null) {
							distrPointID = uniqueItem.getLastDistributionPoint().getID();
						}
						
						if(distrPointID > 0){
							dp = new DistributionPoint(distrPointID);
							pdDistributionPoint.load(dp);
						}
						if(uniqueItem != null){							
							// A customer ID below 0 from the non pool link falls back to the
							// customer of the distribution point's department.
							custID = pdUniqueItemNonPool.getCustomerForUINP(uniqueItemID);		
							if (custID<0 && dp!=null) {
								pdDepartment.load(dp.getDepartment());
								if (dp.getDepartment()!=null && dp.getDepartment().getCustomer()!=null) {
									custID = dp.getDepartment().getCustomer().getID();
								}
							}							
							if(custID < 0){
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgCustomerNotConfiguredForImportWearer"));
		                        continue;
							}	
							customerGarmentDispenser = new CustomerGarmentDispenser(custID);
							if (pdCustomerGarmentDispenser.getCGDInterfaceType(custID)<=0) {
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentDispenserDoNotExist"));
								continue;
							}
							else {						
								pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);
							}
						}
						
						ArrayList uiFlags = null;
						//check on the auto flags and see if we have already one...
						if(code.equals("120") && flagCode != null && !flagCode.trim().equals("")){
							long flagID = -1;		
							//look up the automatic flag for the garment dispenser event first, then the flag by its code
							try{
								flagID = HelperService.getIDByCode("AUTOMATICFLAG", "AUTOMATICFLAG_ID", "FLAGTYPE", 1, "EVENT", "Garment Dispenser");	
							} catch (ExhaustedResultSetException erse)	{	
								try	{									
									errorMsg = res.getString("msgFlag")+" "+flagCode+" "+res.getString("msgdoesnotexist");							
									flagID = HelperService.getIDByCode("FLAG", "CODE", "FLAG_ID", flagCode);										
								} catch (ExhaustedResultSetException erse1) {
									// A missing flag writes an error but does not skip the line;
									// the soil scan is still stored without a flag.
									writeImportError(log, crtLine, importLine, transaction, errorMsg );
								}								
							}							
							if(flagID != -1){
								// The lookup succeeds only when the item already carries this
								// flag. The new link is added only when the lookup finds nothing,
								// so the same flag is never linked twice.
								try{ // if it has the flag, check if it has it on the article						
									HelperService.getIDByCode("UNIQUEITEMFLAG", "UNIQUEITEM_ID", "UNIQUEITEM_ID", Long.valueOf(uniqueItemID), "FLAG_ID", Long.valueOf(flagID));
								} 
								catch (ExhaustedResultSetException erse){
									//link unique item to the flag							
									UniqueItemFlag uif = new UniqueItemFlag(flagID);
									uif.setStartDate(new java.sql.Date(date.getTime()));//date start for Active
									uif.setDbFlag('I');
									uiFlags = new ArrayList();
									uiFlags.add(uif);
									uniqueItem.setAllUniqueItemFlags(uiFlags);
								}
							}
						}				
						if(code.equals("110")){
							uniqueItem.setStay(stayIssue);
						}
						if(code.equals("120")){
							uniqueItem.setStay(staySoil);
						}
						uniqueItem.setStayChangeDate(new Timestamp(date.getTime()));
						uniqueItem.setLastScanDate(new Timestamp(date.getTime()));
						uniqueItem.setPrevStay(uniqueItem.getPrevStay()); 
						
						// A failure while storing the item is handled here and does not skip the
						// line, so the scan below is still attempted.
						try {
							pdUniqueItem.storeInfo(uniqueItem);
						} catch(Exception e) {
							errorMsg = e.getMessage();
							ExceptionHandlerServer.handle(e);
						}
						WearerEmployment we=null;
						if (!(uniqueItem instanceof UniqueItemPool)) {   
							UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool)uniqueItem;
							pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
							
							if(uniqueItemNonPool.getWearerEmployment() != null) {
								try {
									pdWearerEmployment.loadJustInfo(uniqueItemNonPool.getWearerEmployment());
									pdWearer.loadInfo(uniqueItemNonPool.getWearerEmployment().getWearer());
									we =  uniqueItemNonPool.getWearerEmployment();
								} catch (Exception e) {
									errorMsg = res.getString("msgLoadWearerEmployment");
									ExceptionHandlerServer.handleWithLogOnly(e,  errorMsg);
								}
			                }
						}						
						Scan scan = new Scan();						
						try{
							errorMsg = null;
							scan.setBusinessUnit(uniqueItem.getBusinessUnit());
							scan.setPrimaryID(uniqueItem.getPrimaryID());
							scan.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
							scan.setScanTimestamp(new Timestamp(date.getTime()));
							scan.setSecondaryID(uniqueItem.getSecondaryID());									
							// A scan is linked to a wearer employment only for non pool items
							// whose employment could be loaded.
							if (we!=null && scan.getWearerEmploymentLink()==null) {
								scan.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
							}								
							scan.setDistributionPointLink(distrPointID > 0 ? new DistributionPointLink(distrPointID) : null);
							scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
							scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
							if(code.equals("110")){
								scan.setStay(stayIssue);
								scan.setTransactionType(transactionTypeIssue);
								scan.setBatchnumber(String.valueOf(wearerNumber));
							}
							if(code.equals("120")){
								scan.setStay(staySoil);
								scan.setTransactionType(transactionTypeSoil);
							}
							scan.setPrevStay(uniqueItem.getPrevStay());
							scan.setScanStation(null);
							scan.setStatus(uniqueItem.getStatus());
							scan.setIssueDate(null);
							scan.setDaysLate(0);
							scan.setReasonCode(null);
							scan.setRoute(null);
							scan.setCustomerOwned(uniqueItem.isCustomerOwned());
							if(uniqueItem.getUniqueItemFixedInfo() != null)
								scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
							scan.setYear(ABSUtil.getYearNumberOfWeek(date));
							scan.setWeek(ABSUtil.getWeekNumber(date));
							scan.setDayNo(ABSUtil.getABSDayOfWeek(date));				
							// This message is set before the create call so that a failure is
							// reported as an already existing scan for this item and time.
							errorMsg = res.getString("msgScanExists")+" "+scan.getPrimaryID()+", "+res.getString("msgTimestamp")+" "+scan.getScanTimestamp();											
							pdScan.create(scan);							
						} catch (Exception e){
							errorMsg = errorMsg == null ? e.getMessage() : errorMsg;
							ExceptionHandlerServer.handle(e);
						}			
						if(code.equals("110")) {
							//**********************************************************            
							// general pool ordering - add a delivery variation for the issued pool item
							if (customerGarmentDispenser.getGeneralPoolOrdering()==1 && uniqueItem.getPoolItem()==1) {
								GarmentDispenser gd = null;
								//check if there is already a cgd for that customer
								if (pdCustomerGarmentDispenser.existsCGDForCustomer(custID,-1)) {
									gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(custID, dp.getDeliveryPoint().getID());
								}
								if (distrPointID>0) {
				    		    	boolean ssAddORSToExistingPN = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "ADDORSTOEXISTINGPN");
				    		    	// The setting is used only when the pack type is 2; for any
				    		    	// other pack type the variation is never added to an existing
				    		    	// packing note.
				    		    	boolean addToExistingPN = (uniqueItem.getProduct().getPackType()==2) ? ssAddORSToExistingPN : false;
									java.sql.Date deliveryDate = new java.sql.Date(System.currentTimeMillis());
									// There is at most one delivery variation per distribution
									// point, product, size, finishing method and day. A second
									// issue on the same day adds 1 to its amount instead of
									// creating another row.
									DeliveryVariations dv = pdDeliveryVariations.getDeliveryVariationsForIssuePool(distrPointID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(), deliveryDate);													
									if(dv == null){
										dv = new DeliveryVariations();
										dv.setDistributionPoint(new DistributionPoint(distrPointID));										
										dv.setProduct(new Product(uniqueItem.getProduct().getID()));
										dv.setSizeDefinition(new SizeDefinition(uniqueItem.getSizeDefinition().getID()));
										dv.setFinishingMethod(new FinishingMethod(uniqueItem.getFinishingMethod().getID()));
										dv.setDeliveryDate(deliveryDate);
										dv.setAmount(1);
										dv.setFixedAmount(false);
										dv.setProcessed(false);
										dv.setCauseNote(null);
										dv.setPackingNote(null);
										dv.setOrigin(6);
										dv.setSoilCountSubType(0);
										dv.setAdjustmentReason(null);
										dv.setUpdateRentQty(false);
										dv.setReference(gd.getCode());
										dv.setAddToExistingPN(addToExistingPN);
										dv.setSystemUserID(0);
										
										pdDeliveryVariations.create(dv);
									}else {
										dv.setAmount(dv.getAmount() + 1); 
										dv.setUpdateRentQty(false);
										dv.setReference(gd.getCode());
										dv.setAddToExistingPN(addToExistingPN); 
										dv.setSystemUserID(0);
										pdDeliveryVariations.store(dv);
									}
								}
							}
							//*****************************************************************************
							// advanced module - process scan with no regular outscan
							if (AppServer.getInstance().hasModule("KUAADVANCED")) {
								// dp comes from the item's distribution point; it is null when no
								// distribution point ID above 0 was found.
								processNoRegularOutscan(wearerNumber, uniqueItem, customerGarmentDispenser, custID, dp.getDeliveryPoint().getID(), scan);
							}
						}
						customerGarmentDispenser.setLastImport(new java.sql.Date(System.currentTimeMillis()));
						customerGarmentDispenser.setNumberTransImported(noOfImportedLines);
						// This is the running state at this line of the file: the current line has
						// not yet been added to noOfImportedLines, so it is counted here as an
						// error.
						customerGarmentDispenser.setNumberErrors(crtLine-noOfImportedLines);
						pdCustomerGarmentDispenser.storeInfo(customerGarmentDispenser);						

					}// end Lines "110" "120"  
					
					if (code.equals("150")){ // Stock counting

						int i = 1;
						String idCode = importline[i++];
						// The value is not stored; a non numeric wearer number throws
						// NumberFormatException here.
						Long.parseLong(importline[i++]); // wearer number, only checked for its format
						String dateString = importline[i++];
						String[] dateSplit = dateString.split("-",0);
						java.sql.Date countDate = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2]+dateSplit[1]), 8);
						String productCode = importline[i++];
						String sizeCode= null;						
						
						// get UniqueItemID for idcode
						long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, 
								false, false, !isExportSecondary, isExportSecondary);
						UniqueItem uniqueItem = null;
						if(uniqueItemID > 0){
							// check if unique item stored in non pool
							if(!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)){
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentNotInDatabase"));
			                    continue;
							}
						}else {
	                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentNotInDatabase"));
	                        continue;
						}
						
						uniqueItem = new UniqueItemNonPool(uniqueItemID);		
						pdUniqueItemNonPool.load((UniqueItemNonPool)uniqueItem); 
						DistributionPoint dp = null;
						// Without a distribution point on the item, the one of its wearer
						// employment is used.
						if(uniqueItem.getDistributionPointID() > 0){
		                   	dp = new DistributionPoint(uniqueItem.getDistributionPointID());
		                   	pdDistributionPoint.load(dp);
						}else {
							UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;
							pdUniqueItemNonPool.load(uinp);
		                   	dp = new DistributionPoint(uinp.getWearerEmployment().getDistributionPoint().getID());
						}
	                                    
						pdInternetOrder.processImportStockCountTransaction(uniqueItem, dp, countDate, productCode, sizeCode);
					}					
					noOfImportedLines++;
					// Each line that reaches this point is committed on its own, so lines read
					// earlier stay stored when a later line fails.
					Transaction.commit();
				}//End of while
			}catch (ServerArchipelException e) {
				writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineFormat"));
				ExceptionHandlerServer.handleWithLogOnly(e,  e.getMessage());
				obvatia.dal.Transaction.rollback();
			} 			
		}catch (FileNotFoundException e)
		{
			// A missing file is logged and null is returned; no lines are read.
			errorMsg = res.getString("msgImportFile")+" "+path+" "+res.getString("msgnot_found_1");
			log.addMessageLinePlusNewLine(errorMsg, 3); 
			return null;
		}catch (ServerArchipelException ex) {
			errorMsg = res.getString("msgFailReadImportFile")+" "+path;
			log.addMessageLinePlusNewLine(errorMsg, 3);
			return null;
		}catch (Exception exx) {
			ExceptionHandlerServer.handleWithLogOnly(exx,  "");
			return null;
		}finally{
			try 	{	
				if(bufferedReader !=null)
					bufferedReader.close();//  close the file reader
			}catch (IOException ioe) {
				ExceptionHandlerServer.handle(ioe);
			}
			// These counters are built in finally, but a return in one of the outer catch blocks
			// still wins, so the caller gets null in those cases. The order is imported lines,
			// errors, lines read, then add, change, delete and issue counts.
			pairSuccessError = new ArrayList();
			pairSuccessError.add(noOfImportedLines); //success
			// Errors are derived as lines read minus imported lines, so every line skipped with
			// continue counts as one error. For example 10 lines read and 7 imported gives 3
			// errors.
			pairSuccessError.add(crtLine-noOfImportedLines); // errors
			pairSuccessError.add(crtLine); // transactions
			pairSuccessError.add(addOpOk);
			pairSuccessError.add(changeOpOk);
			pairSuccessError.add(deleteOpOk);
			pairSuccessError.add(issueOpOk);
		}
		return pairSuccessError;	
	}


	/**
	 * Handles the outscan of a pool item for a wearer when no regular outscan
	 * is configured for the customer or general pool: links the item and the
	 * scan to the wearer's employment and records a delivery scan.
	 */
	private void processNoRegularOutscan(long wearerNumber,
			UniqueItem uniqueItem,
			CustomerGarmentDispenser customerGarmentDispenser,
			long custID, long dpID, Scan scan)
		throws ServerArchipelException {

		// All three conditions must hold. Outscan processing is on, the matching pool type
		// (customer-related or general) has its no-regular-outscan flag set to 1, and the item is
		// a pool item. Otherwise nothing is stored.
		if (customerGarmentDispenser.isProcessOutscan()
			&& ( (customerGarmentDispenser.isCustomerRelatedPool()
				&& customerGarmentDispenser.getNoRegularOutscanCustPool() == 1)
				||
				(customerGarmentDispenser.isGeneralPool()
				&& customerGarmentDispenser.getNoRegularOutscanGenPool() == 1) )
			&& uniqueItem.getPoolItem() == 1) {

			// Wearer bzw Träger holen
			long wearerID = pdWearer.getWearerByNumber(custID, wearerNumber);
			// Only the employment with the first sequence number is linked. Other employments of
			// the same wearer are never chosen here.
			long wearerEmploymentID = pdWearerEmployment.getFirstSequenceNumberWearerEmploymentForWearer(wearerID);
			WearerEmployment wearerEmployment = new WearerEmployment(wearerEmploymentID);
			pdWearerEmployment.loadInfo(wearerEmployment);

			// The dispenser is only looked up when the customer has one. It stays null otherwise
			// and is not used further in this method.
			GarmentDispenser gd = null;
			if (pdCustomerGarmentDispenser.existsCGDForCustomer(custID, -1))
				gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(custID, dpID);

			// unique item updaten
			uniqueItem.setLastWearerEmploymentLink(new WearerEmploymentLink(wearerEmploymentID));
			// The item is saved before the scan and the delivery scan are written, so its last
			// wearer employment is already set when those records are stored.
			pdUniqueItem.storeInfo(uniqueItem);

			// scan updaten
			scan.setDistributionPointLink(new DistributionPointLink(wearerEmployment.getDistributionPoint().getID()));
			scan.setWearerEmploymentLink(new WearerEmploymentLink(wearerEmploymentID));
			pdScan.storeInfo(scan);

			// delivery scan anlegen
			DeliveryScan deliveryScan = new DeliveryScan();
			deliveryScan.setBusinessUnit(session.getCurrentBusinessUnit());
			deliveryScan.setScanTimeStamp(new Timestamp(System.currentTimeMillis()));
			deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
			deliveryScan.setCustomerLink(new CustomerLink(custID));
			deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(wearerEmploymentID));
			deliveryScan.setDistributionPointLink(new DistributionPointLink(wearerEmployment.getDistributionPoint().getID()));
			deliveryScan.setDeliveryPointLink(new DeliveryPointLink(dpID));
			deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
			deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
			deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());
			deliveryScan.setRouteControl(null);
			deliveryScan.setPackingNote(null);
			deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
			deliveryScan.setFromStock(false);
			deliveryScan.setReasonCode(null);
			// Uses the first plant department of the current business unit's plant, not a
			// department derived from the scan.
			deliveryScan.setPlantDepartment(new PlantDepartment(helperService.getFirstID("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", "PLANT_ID", session.getCurrentBusinessUnit().getPlant().getID())));
			deliveryScan.setChargeWashing(true);

			// Taken from the session, not from the incoming scan.
			deliveryScan.setScanStation(session.getWorkstationCode());
			pdDeliveryScan.create(deliveryScan);
		}
	}


    /**
     * Reads one garment dispenser import file line by line and turns each data line into wearer,
     * wearer inventory or unique item scan changes. Every line runs in its own database
     * transaction. It returns a three-element list: lines imported, lines not imported, and data
     * lines read (the header lines are not counted). It returns null when the file cannot be
     * opened, when a ServerArchipelException escapes before the read loop, or when another
     * unexpected exception escapes. In those cases the list built in finally is thrown away.
     */
    @SuppressWarnings("unchecked")
    private ArrayList importGDInformation(ScheduledProcessLogFile log,
                                          String path, Customer customer, int importType,
                                          boolean isExportSecondary, Stay stay,
                                          TransactionType transactionType,
                                          boolean hasKuaAdvanced,
                                          boolean processTransAsOutscan,
                                          boolean processTransAsInscan,
                                          BusinessUnit custBU,
                                          Plant plant,
                                          boolean noRegularOutscan,
                                          ScanProcedures scanProcedures)
            throws ServerArchipelException {

        // importType selects the file layout. 0 is clean, 1 is issue, 2 is soil and 3 is the mixed
        // "KR" layout, where every line carries its own transaction number. Any other value turns
        // all four flags off, so only the transaction number on each line drives the processing.
        boolean importClean = importType == 0;
        boolean importIssue = importType == 1;
        boolean importSoil = importType == 2;
        boolean importKR = importType == 3;

        // After the finally block this holds [imported, failed, total]. For example, a non-KR file
        // of 10 physical lines with 7 lines imported gives total 10 - 2 = 8 and failed 8 - 7 = 1.
        ArrayList pairSuccessError = null;
        String idCode = null;
        String flagCode = null;
        String dateTime = null;
        Object personalNumber = null;
        Long customerNumber = null;
        Timestamp timeStamp = null;
        // crtLine counts every physical line read, including the header and the "999" trailer. The
        // final counts are based on it, so it must be incremented before any line is skipped.
        int crtLine = 0;
        int noOfImportedLines = 0;
        int noOfImportedFlags = 0;
        long uniqueItemID;
        java.util.Date utilDate;
        BufferedReader bufferedReader = null;
        String errorMsg = "";
        String transaction = "";
        // This becomes true only when the most recent processed line was "999". Any later line
        // resets it, so a trailer in the middle of the file does not count.
        boolean lastLineOK = false;

        try {

            FileInputStream fis = new FileInputStream(path);
            //Create the correct ASCII code page
            Charset asciiCharset = getAsciiCharset();
            //Create BufferedReader using correct ASCII
            bufferedReader = new BufferedReader(new InputStreamReader(fis, asciiCharset));
            String importLine = null;
            // For these three companies every fixed-width field in the clean, soil and issue
            // layouts is shifted one position to the right.
            boolean isLTS = CustomerCode.LTS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
            boolean isBOH = CustomerCode.BOH.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
            boolean isVOS = CustomerCode.VOS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
            // This is 1 for the shifted companies and 0 otherwise. It is added to both the
            // expected line lengths and the substring offsets, so those two must change together.
            int positionsToAdd = ((isLTS || isBOH || isVOS) ? 1 : 0);
            // DEFAULTEMBLEMNAME controls the emblem name of imported wearers. 1 uses the first
            // word of the name, 0 leaves the emblem name unchanged, and any other value uses the
            // full name.
            int defaultEmblemNameSS = AppServer.getInstance().getIntSettingValue(plant, "DEFAULTEMBLEMNAME");
            hasProcessedErrors = false;
            try {
                while ((importLine = bufferedReader.readLine()) != null) {
                    // Line 1 is always a header and is never processed.
                    if (++crtLine == 1) {
                        continue;
                    }
                    // Line 2 is a second header line in the clean, issue and soil layouts. In the
                    // KR layout it is already data.
                    if (crtLine == 2) {
                        if (!importKR) {
                            continue;
                        }
                    }
                    if (importKR) {
                        // In the KR layout, a line "999" is the trailer. It is counted in crtLine
                        // but neither imported nor reported as an error.
                        if (importLine.trim().equals("999")) {
                            lastLineOK = true;
                            continue;
                        }
                    }
                    lastLineOK = false;
                    // These are the only transaction numbers allowed in the KR layout. 001 to 004
                    // are item movements, 400 and 401 create or delete wearers, and 600 and 601
                    // create or end wearer inventories.
                    ArrayList posibleTrans = new ArrayList();
                    posibleTrans.add("001");
                    posibleTrans.add("002");
                    posibleTrans.add("003");
                    posibleTrans.add("004");
                    posibleTrans.add("400");
                    posibleTrans.add("401");
                    posibleTrans.add("600");
                    posibleTrans.add("601");
                    // A line shorter than three characters throws here. The outer handler catches
                    // it, rolls back and stops reading the rest of the file.
                    String transNr = importLine.substring(0, 3);
                    if (importKR) {
                        if (!posibleTrans.contains(importLine.substring(0, 3))) {
                            writeImportError(log, crtLine, importLine, res.getString("Unknown"), res.getString("Transaction_not"));
                            continue;
                        }
                    }

                    transaction = transNr;
                    // In the clean, issue and soil layouts the import type decides the label
                    // whatever the first three characters are. The transaction number only matters
                    // for KR lines.
                    if (transNr.equals("001") || importClean) {
                        transaction = res.getString("Clean_in_garment");
                    } else if (transNr.equals("002") || importIssue) {
                        transaction = res.getString("Desk_scan_issue_to");
                    } else if (transNr.equals("003")) {
                        transaction = res.getString("Out_of_garment");
                    } else if (transNr.equals("004") || importSoil) {
                        transaction = res.getString("Soiled_in_garment");
                    } else if (transNr.equals("400")) {
                        transaction = res.getString("Import_wearers");
                    } else if (transNr.equals("401")) {
                        transaction = res.getString("delete_wearers");
                    } else if (transNr.equals("600")) {
                        transaction = res.getString("create_update_wearer_inventories");
                    } else if (transNr.equals("601")) {
                        transaction = res.getString("delete_wearer_inventories");
                    }


                    // Each layout has a fixed line length, and a line of the wrong length is
                    // rejected before any field is cut. Clean and soil lines are 31 characters, or
                    // 32 with the company shift.
                    if ((importClean || importSoil) && importLine.length() != (31 + positionsToAdd)) {
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
                        continue;
                    }
                    // Issue lines are 45 characters, or 46 with the company shift.
                    if (importIssue && importLine.length() != (45 + positionsToAdd)) {
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
                        continue;
                    }
                    // A KR wearer line (400) must be exactly 161 characters, because its last
                    // field ends at position 161.
                    if (importKR && transNr.equals("400") && importLine.length() != (161)) {
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
                        continue;
                    }
                    // A KR clean line (001) must be exactly 77 characters, because the date-time
                    // field ends at position 77.
                    if (importKR && transNr.equals("001") && importLine.length() != (77)) {
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
                        continue;
                    }
                    // The remaining KR movement lines (002, 003, 004) must be 101 characters.
                    // Lines 401, 600 and 601 have no length check, so a short line throws when a
                    // field is cut and ends the whole import through the outer handler.
                    if (importKR && !transNr.equals("001") && !transNr.equals("400")
                            && !transNr.equals("600") && !transNr.equals("401")
                            && !transNr.equals("601") && importLine.length() != (101)) {
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
                        continue;
                    }
                    // The dispenser settings of the importing customer are reloaded for every
                    // line. They decide whether wearer transactions are allowed and whether
                    // personal numbers are wearer numbers or employee numbers.
                    CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
                    pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);

                    // Item movement lines are always processed. Wearer and inventory lines (400 to
                    // 601) are processed only when the customer has both the import-wearer and the
                    // enhanced setting. Otherwise they fall through to a warning at the end of the
                    // loop.
                    if ((!transNr.equals("400") && !transNr.equals("401") && !transNr.equals("600") && !transNr.equals("601")) || (customerGarmentDispenser.isImportWearerTrans() && customerGarmentDispenser.isEnhanced())) {
                        try {
                            if (transNr.equals("400") || transNr.equals("401") || transNr.equals("600") || transNr.equals("601")) {
                                if (transNr.equals("400")) {
                                    // The 400 layout: personal number at 3-15, card number at
                                    // 15-39, full name at 39-79, first name at 79-99, customer
                                    // number at 99-111, department at 111-123, distribution point
                                    // at 123-135, start date at 135-143, end date at 143-151,
                                    // dispenser code at 151-153, dispense credit at 153-155,
                                    // function code at 155-161.
                                    personalNumber = readPersonalNumber(importLine.substring(3, 15).trim(), customerGarmentDispenser);
                                    // A blank or non-numeric customer number throws
                                    // NumberFormatException here, which is not caught per line and
                                    // so ends the import.
                                    customerNumber = Long.parseLong(importLine.substring(99, 111).trim());
                                    String depNo = importLine.substring(111, 123).trim();
                                    Customer cu = pdCustomer.getCustomerInfoByNumber(customerNumber);
                                    Department dep = pdDepartment.getDepartmentByNumberForGD(cu.getID(), depNo);
                                    // When the department number is unknown, the customer's first
                                    // department is used instead. The line is skipped only when
                                    // the customer has no department at all.
                                    long depID = -1;
                                    if (dep == null) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgDepartmentNotFoundForCustomerUsingFirstDep"), true);
                                        try {
                                            log.addMessageLinePlusNewLine(res.getString("msgGettingFirstDepartment"), 1);
                                            depID = pdDepartment.getFirstDepartmentOfCustomer(cu.getID(), true);
                                        } catch (ExhaustedResultSetException erse) {
                                            depID = -1;
                                            writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDepartmentFoundForCustomer"));
                                            continue;
                                        }
                                        // This reloads the department only when a fallback ID was
                                        // found. With a non-positive ID, dep stays null.
                                        if (depID > 0) {
                                            dep = new Department(depID);
                                            pdDepartment.loadInfo(dep);
                                        }
                                    }
                                    DistributionPoint distributionPoint;
                                    if (customerGarmentDispenser.isEnhanced()) {
                                        String distributionPointString = importLine.substring(123, 135).trim();
                                        // A blank or non-numeric distribution point gives -1. That
                                        // skips the lookup and goes straight to the fallback
                                        // below.
                                        long distributionPointNumber = ABSUtil.toLong(distributionPointString, -1);
                                        long distributionPointID = -1;
                                        if (distributionPointNumber > 0) {
                                            try {
                                                distributionPointID = HelperService.getIDByCode(
                                                        "DISTRIBUTIONPOINT",
                                                        "DISTRIBUTIONPOINT_ID",
                                                        "DEPARTMENT_ID",
                                                        dep.getID(),
                                                        "DISTRIBUTIONPOINTNUMBER",
                                                        distributionPointNumber,
                                                        "ACTIVE",
                                                        "Y");
                                            } catch (ExhaustedResultSetException e) {
                                                distributionPointID = -1;
                                            }
                                        }
                                        // Only an active distribution point of the resolved
                                        // department is accepted. Otherwise a warning is logged
                                        // and the first linked distribution point of the
                                        // department is used, and the substitution is logged too.
                                        if (distributionPointID > 0) {
                                            distributionPoint = new DistributionPoint(distributionPointID);
                                            distributionPoint.setDepartment(dep);
                                        } else {
                                            String msg = res.getString("msgDistributionPoint") + " " + distributionPointString + " " + res.getString("msdDoesNotExistOrInactive");
                                            writeImportError(log, crtLine, importLine, transaction, msg, true);
                                            // get(0) assumes the department has at least one
                                            // linked distribution point. An empty list throws and
                                            // ends the import through the outer handler.
                                            distributionPoint = (DistributionPoint) pdDistributionPoint.getAllLinkDistributionPointsForDepartment(customerNumber, dep.getNumber()).get(0);
                                            msg = res.getString("msgUsing") + " " + distributionPoint.getDistributionPointNumber() + " " + res.getString("instead_");
                                            writeImportError(log, crtLine, importLine, transaction, msg, true);
                                        }

                                    } else {
                                        distributionPoint = (DistributionPoint) pdDistributionPoint.getAllLinkDistributionPointsForDepartment(customerNumber, dep.getNumber()).get(0);
                                    }

                                    String dispenserCode = importLine.substring(151, 153).trim();
                                    GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForCode(cu.getID(), dispenserCode);
                                    // An unknown dispenser code is the one 400 lookup that always
                                    // skips the line. Missing departments, distribution points and
                                    // functions fall back or only warn.
                                    if (gd == null) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentDispenserDoNotExist"));
                                        continue;
                                    }
                                    String functionCode = importLine.substring(155, 161).trim();
                                    long idFunction = pdWearerFunction.getWearerFunctionIDForCode(cu.getID(), functionCode);
                                    // An unknown function is only a warning. The employment is
                                    // then stored without a wearer function.
                                    if (idFunction == -1) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgFunctionDoesNotExists"), true);
                                    }
                                    if (customerGarmentDispenser.isImportWearerTrans() && customerGarmentDispenser.isEnhanced()) {
                                        long id = -1;
                                        // The customer setting decides whether the personal number
                                        // is matched against the wearer number (a Long) or the
                                        // customer employee number (a String). readPersonalNumber
                                        // returns the matching type, so the casts below depend on
                                        // the same setting.
                                        if (customerGarmentDispenser.useWearerNumber()) {
                                            id = pdWearer.getWearerByNumber(cu.getID(), (Long) personalNumber);
                                        } else {
                                            try {
                                                id = HelperService.getIDByCode(
                                                        "WEARER",
                                                        "WEARER_ID", "CUSTOMER_ID", cu.getID(),
                                                        "CUSTOMEREMPLOYEENUMBER", personalNumber);
                                            } catch (ExhaustedResultSetException e) {
                                                id = -1;
                                            }
                                        }
                                        // ID -1 means a new wearer. Only an existing wearer is
                                        // loaded, so its current data is overwritten field by
                                        // field below.
                                        Wearer wearer = new Wearer(id);
                                        if (id != -1) {
                                            pdWearer.loadInfo(wearer);
                                            pdWearer.loadDetails(wearer);
                                        }

                                        String name = importLine.substring(39, 79).trim();
                                        wearer.setFullName(name);
                                        // An empty name falls back to the personal number as the
                                        // full name and logs a warning, but the line is still
                                        // imported.
                                        if (wearer.getFullName().equals("")) {
                                            wearer.setFullName(String.valueOf(personalNumber));
                                            writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoWearerFullName"), true);
                                        }
                                        // The search name is the last whitespace-separated word of
                                        // the name. For example, "ANNA DE VRIES" gives "VRIES". An
                                        // empty name splits to a single empty word, which triggers
                                        // the fallback below.
                                        String[] nameSplited = name.split("\\s");
                                        String searchName = nameSplited[nameSplited.length - 1];
                                        if (searchName.equals("")) {
                                            searchName = String.valueOf(personalNumber);
                                            // A personal-number fallback longer than 20 characters
                                            // is cut to its first 19. For example, a 25-digit
                                            // number keeps 19 digits.
                                            if (searchName.length() > 20) {
                                                searchName = searchName.substring(0, 19);
                                            }
                                        }
                                        wearer.setSearchName(searchName.toUpperCase());
                                        wearer.setCustomer(cu);
                                        if (defaultEmblemNameSS == 1) {
                                            wearer.setEmblemName(nameSplited[0]);
                                        } else if (defaultEmblemNameSS != 0) {
                                            wearer.setEmblemName(name);
                                        }

                                        wearer.setFirstName(importLine.substring(79, 99).trim());
                                        try {
                                            // The start date is read as yyyyMMdd. A blank,
                                            // unparsable or null date means today.
                                            Date dateActive = ABSUtil.getDate(importLine.substring(135, 143).trim(), "yyyyMMdd");
                                            if (dateActive == null) {
                                                wearer.setDateActive(new Date(System.currentTimeMillis()));
                                            } else {
                                                wearer.setDateActive(dateActive);
                                            }
                                        } catch (Exception e) {
                                            wearer.setDateActive(new Date(System.currentTimeMillis()));
                                        }
                                        try {
                                            // A blank end date means the system maximum date, so
                                            // the wearer stays active.
                                            Date dateEnd = ABSUtil.getDate(importLine.substring(143, 151).trim(), "yyyyMMdd");
                                            if (dateEnd == null) {
                                                wearer.setDateInactive(ABSUtil.getABSMaxDate());
                                            } else {
                                                wearer.setDateInactive(dateEnd);
                                                // An end date on an existing wearer is applied and
                                                // stored immediately through garmentService, before
                                                // the wearer itself is stored further down.
                                                if (id != -1) {
                                                    wearer.setChangeDateInactive(true);
                                                    wearer.setRemoveResValueFromUI(true);
                                                    // When the end date is today or earlier, the wearer
                                                    // is quitting. Lockers are released first, and the
                                                    // whole line is skipped if the wearer still has new
                                                    // or in-progress work orders.
                                                    if (ABSUtil.compareSQLDates(wearer.getDateInactive(), new Date(System.currentTimeMillis())) <= 0) {
                                                        releaseLockers(wearer.getWearerEmployments());
                                                        ArrayList wolist = pdWorkOrder.getNewWorkOrdersForWearer(wearer.getID());
                                                        boolean inProgressWO = pdWorkOrder.existsInProgressWorkOrdersForWearer(wearer.getID());
                                                        if (inProgressWO || (wolist != null && wolist.size() > 0)) {
                                                            writeImportError(log, crtLine, importLine, transaction, res.getString("msgQuitNotPossibleSkipRow"));
                                                            continue;
                                                        }
                                                    }
                                                    garmentService.updateWearerAndLockerOnTrans(wearer, false, true, false, true, false);
                                                }
                                            }
                                        } catch (IOException | ServerArchipelException e) {
                                            wearer.setDateInactive(ABSUtil.getABSMaxDate());
                                        }
                                        // A new wearer gets default values and exactly one
                                        // employment with ID -1, which is created together with
                                        // the wearer.
                                        WearerEmployment wemp = null;
                                        if (id == -1) {
                                            if (customerGarmentDispenser.useWearerNumber()) {
                                                // Only the identifier type the customer uses is
                                                // taken from the file. For employee numbers, a new
                                                // wearer number is generated.
                                                wearer.setWearerNumber((Long) personalNumber);
                                                wearer.setCustomerEmployeeNumber(null);
                                            } else {
                                                wearer.setCustomerEmployeeNumber((String) personalNumber);
                                                wearer.setWearerNumber(garmentService.getDefaultNewWearerNumber(cu.getID(), true));
                                            }
                                            wearer.setSex('M');
                                            wearer.setDummyForPool(false);
                                            wearer.setRemark(null);
                                            wearer.setFlag(null);
                                            wearer.setFlagStartDate(null);
                                            wearer.setGarmentsBudgetChangeDate(null);
                                            wemp = new WearerEmployment(-1);
                                            wearer.setWearerEmployments(new ArrayList<>(1));
                                            wearer.getWearerEmployments().add(wemp);
                                        }

                                        // Only the first employment is updated from the file. Any
                                        // further employments of an existing wearer stay as they
                                        // are.
                                        if (wearer.getWearerEmployments() != null && wearer.getWearerEmployments().size() > 0) {
                                            wemp = (WearerEmployment) wearer.getWearerEmployments().get(0);
                                            wemp.setCardNumber(importLine.substring(15, 39).trim());
                                            String dispenseCredit = importLine.substring(153, 155).trim();
                                            if ("".equals(dispenseCredit)) {
                                                writeImportError(log, crtLine, importLine, transaction, res.getString("msgDispenseCreditNotEntered"), true);
                                            }
                                            // A blank or non-numeric dispense credit becomes 0
                                            // after the warning.
                                            wemp.setDispenseCredit(ABSUtil.toInt(dispenseCredit, 0));
                                            wemp.setDistributionPoint(distributionPoint);
                                            if (idFunction != -1) {
                                                wemp.setWearerFunction(new WearerFunction(idFunction));
                                            } else {
                                                wemp.setWearerFunction(null);
                                            }
                                            wemp.setGarmentDispenser(gd);
                                            // Lockers are released again after the dispenser and
                                            // distribution point have been reassigned.
                                            releaseLockers(wearer.getWearerEmployments());
                                            if (id == -1) {
                                                wemp.setDbFlag('I');
                                            } else {
                                                wemp.setDbFlag('U');
                                            }
                                            wemp.setSequenceNumber((short) 1);
                                            wemp.setWearer(wearer);
                                        }

                                        if (id == -1) {
                                            pdWearer.create(wearer);
                                        } else {
                                            pdWearer.store(wearer);
                                        }

                                    }
                                } else if (transNr.equals("401")) {
                                    // A 401 line carries only the personal number at 3-15. When
                                    // deleteWearerForGD reports failure, the line is skipped
                                    // without a commit and is counted as failed.
                                    personalNumber = readPersonalNumber(importLine.substring(3, 15).trim(), customerGarmentDispenser);
                                    if (!deleteWearerForGD(transaction, personalNumber, customer.getID(), customerGarmentDispenser.isImportWearerTrans(), log, crtLine, importLine, customerGarmentDispenser.getUseWearerIDField())) {
                                        continue;
                                    }
                                } else if (transNr.equals("600")) {
                                    // The 600 layout: personal number at 3-15, product at 15-27,
                                    // size at 27-39, dispense credit at 39-41, personal-fixed flag
                                    // at 43-44. Positions 41-43 are not read.
                                    personalNumber = readPersonalNumber(importLine.substring(3, 15).trim(), customerGarmentDispenser);
                                    String productCode = importLine.substring(15, 27).trim();
                                    String sizeCode = importLine.substring(27, 39).trim();
                                    // -999 marks a missing or non-numeric value. Dispense credit
                                    // then defaults to 0 and personal-fixed defaults to 1
                                    // (personalised), each with a warning.
                                    int dispenseCredit = ABSUtil.toInt(importLine.substring(39, 41).trim(), -999);
                                    if (dispenseCredit == -999) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgDispenseCreditNotEntered"), true);
                                        dispenseCredit = 0;
                                    }
                                    int personalFixed = ABSUtil.toInt(importLine.substring(43, 44).trim(), -999);
                                    if (personalFixed == -999) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgPersonalFixedNotEntered"), true);
                                        personalFixed = 1;
                                    }
                                    long wearerEmploymentID = -1;
                                    ProductListPerCustomer plpc;
                                    WearerInventory wi;
                                    // Wearers are looked up by customer number and personal
                                    // number, using the customer's identifier field.
                                    Wearer wearer = pdWearer.getWearerByNumberGD(customer.getNumber(), personalNumber, customerGarmentDispenser.getUseWearerIDField());
                                    if (wearer != null) {
                                        wearerEmploymentID = pdWearerEmployment.getFirstSequenceNumberWearerEmploymentForWearer(wearer.getID());
                                        if (wearerEmploymentID > -1) {
                                            plpc = pdProductListPerCustomer.getProductListPerCustomerForGD(customer.getNumber(), productCode, sizeCode);
                                            if (plpc != null) {
                                                // An existing inventory for the same wearer,
                                                // product, size and finishing method only gets its
                                                // credit and personal flag updated. Otherwise a new
                                                // inventory is created with zero maximum,
                                                // circulation and free-of-charge quantities.
                                                wi = pdWearerInventory.getWearerInventoryForGD(customer.getNumber(), personalNumber, productCode, sizeCode, plpc.getFinishingMethod().getID(), customerGarmentDispenser.getUseWearerIDField());
                                                if (wi != null) {
                                                    pdWearerInventory.updateWearerInventoryForGD(wi.getID(), dispenseCredit, personalFixed == 1 ? "Y" : "N");
                                                } else {
                                                    wi = new WearerInventory();
                                                    wi.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
                                                    wi.setProduct(plpc.getProduct());
                                                    // A product list entry with size "*" covers every
                                                    // size, so the size is resolved from the size code
                                                    // on the line instead of copied from the entry.
                                                    if ("*".equals(plpc.getSizeDefinition().getCode())) {
                                                        wi.setSizeDefinition(new SizeDefinition(helperService.getIdByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sizeCode)));
                                                    } else {
                                                        wi.setSizeDefinition(plpc.getSizeDefinition());
                                                    }
                                                    wi.setFinishingMethod(plpc.getFinishingMethod());
                                                    wi.setDateActive(new Date(System.currentTimeMillis()));
                                                    // The new inventory ends when the wearer ends.
                                                    wi.setDateInActive(wearer.getDateInactive());
                                                    wi.setMaxInventory(0);
                                                    wi.setCircInventory(0);
                                                    wi.setMaxFreeOfCharge(0);
                                                    wi.setFreeOfChargerQty(0);
                                                    wi.setDispenseCredit(dispenseCredit);
                                                    wi.setPersonalizedGarment(personalFixed == 1);
                                                    pdWearerInventory.create(wi);
                                                }
                                            } else {
                                                // In the 600 and 601 branches, lookup failures are
                                                // logged but the line is still committed and counted
                                                // as imported.
                                                writeImportError(log, crtLine, importLine, transaction, res.getString("productListPerCustomerNotFound") + " " + productCode + " " + res.getString("andSize") + " " + sizeCode);
                                            }
                                        } else {
                                            writeImportError(log, crtLine, importLine, transaction, res.getString("wearerEmploymentNotFound"));
                                        }
                                    } else {
                                        String msgWearer = customerGarmentDispenser.useWearerNumber() ? res.getString("wearerNumber") : res.getString("msgWearer") + " " + res.getString("withAdminNumber");
                                        writeImportError(log, crtLine, importLine, transaction, msgWearer + " " + personalNumber + " " + res.getString("txtNotFound"));
                                    }

                                } else if (transNr.equals("601")) {
                                    // A 601 line has the same first three fields as 600. It ends
                                    // the matching inventory today instead of deleting it.
                                    personalNumber = readPersonalNumber(importLine.substring(3, 15).trim(), customerGarmentDispenser);
                                    String productCode = importLine.substring(15, 27).trim();
                                    String sizeCode = importLine.substring(27, 39).trim();
                                    long wearerEmploymentID = -1;
                                    ProductListPerCustomer plpc;
                                    WearerInventory wi;
                                    Wearer wearer = pdWearer.getWearerByNumberGD(customer.getNumber(), personalNumber, customerGarmentDispenser.getUseWearerIDField());
                                    if (wearer != null) {
                                        wearerEmploymentID = pdWearerEmployment.getFirstSequenceNumberWearerEmploymentForWearer(wearer.getID());
                                        if (wearerEmploymentID > -1) {
                                            plpc = pdProductListPerCustomer.getProductListPerCustomerForGD(customer.getNumber(), productCode, sizeCode);
                                            if (plpc != null) {
                                                wi = pdWearerInventory.getWearerInventoryForGD(customer.getNumber(), personalNumber, productCode, sizeCode, plpc.getFinishingMethod().getID(), customerGarmentDispenser.getUseWearerIDField());
                                                if (wi != null) {
                                                    ArrayList<Long> inventories = new ArrayList();
                                                    inventories.add(wi.getID());
                                                    pdWearerInventory.updateWearerInventoriesDateInactive(inventories, new Date(System.currentTimeMillis()));
                                                } else {
                                                    writeImportError(log, crtLine, importLine, transaction, res.getString("wearerInventoryNotFound"));
                                                }
                                            } else {
                                                writeImportError(log, crtLine, importLine, transaction, res.getString("productListPerCustomerNotFound") + " " + productCode + " " + res.getString("andSize") + " " + sizeCode);
                                            }
                                        } else {
                                            writeImportError(log, crtLine, importLine, transaction, res.getString("wearerEmploymentNotFound"));
                                        }
                                    } else {
                                        String msgWearer = customerGarmentDispenser.useWearerNumber() ? res.getString("wearerNumber") : res.getString("msgWearer") + " " + res.getString("withAdminNumber");
                                        writeImportError(log, crtLine, importLine, transaction, msgWearer + " " + personalNumber + " " + res.getString("txtNotFound"));
                                    }
                                }
                            } else {
                                if (importKR) {
                                    if (transNr.equals("001")) {
                                        // KR 001 layout: customer number at 3-15, item ID at
                                        // 39-63, date-time at 63-77.
                                        errorMsg = res.getString("msgWrongCustomer") + " " + importLine.substring(3, 15);
                                        customerNumber = ABSUtil.toLong(importLine.substring(3, 15).trim(), -1);
                                        if (customerNumber == -1) {
                                            writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                            continue;
                                        }

                                        idCode = importLine.substring(39, 63).trim();
                                        dateTime = importLine.substring(63, 77);

                                    } else {
                                        // KR 002 to 004 layout: customer number at 3-15, personal
                                        // number at 27-39, item ID at 63-87, date-time at 87-101.
                                        errorMsg = res.getString("msgWrongCustomer") + " " + importLine.substring(3, 15);
                                        customerNumber = ABSUtil.toLong(importLine.substring(3, 15).trim(), -1);
                                        if (customerNumber == -1) {
                                            writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                            continue;
                                        }

                                        errorMsg = res.getString("msgWrongWearer") + " " + importLine.substring(27, 39);
                                        String line = importLine.substring(27, 39).trim();
                                        personalNumber = readPersonalNumber(line, customerGarmentDispenser);
                                        // A blank personal number is logged but the line
                                        // continues. A value that cannot be read as the identifier
                                        // type the customer uses skips the line.
                                        if (isEmptyPersonalNumber(personalNumber, customerGarmentDispenser)) {
                                            if (line == null || line.isEmpty()) {
                                                writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                            } else {
                                                errorMsg = res.getString("msgCustomerSetUseWearer") + " " + importLine.substring(27, 39);
                                                writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                                continue;
                                            }
                                        }

                                        idCode = importLine.substring(63, 87).trim();
                                        dateTime = importLine.substring(87, 101);
                                    }
                                } else {

                                    // Clean, soil and issue layout: item ID at 0-15 (0-16 when
                                    // shifted). Clean and soil then have a 2-character flag code
                                    // and a 14-character date-time, so the offsets end exactly at
                                    // the required length of 31 or 32.
                                    idCode = importLine.substring(0, 15 + positionsToAdd).trim();

                                    if (importClean || importSoil) {
                                        flagCode = importLine.substring(15 + positionsToAdd, 17 + positionsToAdd);
                                        dateTime = importLine.substring(17 + positionsToAdd, 31 + positionsToAdd);
                                    } else {
                                        // Issue personal numbers are at 15-30 with the date at
                                        // 30-44, or at 17-31 with the date at 31-45 for the
                                        // shifted companies.
                                        if (isLTS || isBOH || isVOS) {
                                            errorMsg = res.getString("msgWrongWearer") + " " + importLine.substring(17, 31);
                                            personalNumber = readPersonalNumber(importLine.substring(17, 31).trim(), customerGarmentDispenser);
                                            dateTime = importLine.substring(31, 45);
                                        } else {
                                            errorMsg = res.getString("msgWrongWearer") + " " + importLine.substring(15, 30);
                                            personalNumber = readPersonalNumber(importLine.substring(15, 30).trim(), customerGarmentDispenser);
                                            dateTime = importLine.substring(30, 44);
                                        }
                                        if (isEmptyPersonalNumber(personalNumber, customerGarmentDispenser)) {
                                            writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                            continue;
                                        }
                                    }

                                }

                                uniqueItemID = -1;
                                // The item is looked up by its primary ID, or by its secondary ID
                                // when isExportSecondary is set. A non-positive result means it
                                // does not exist.
                                uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false, false, !isExportSecondary, isExportSecondary);
                                if (uniqueItemID <= 0) {
                                    errorMsg = res.getString("msgUniqueitem") + " "
                                            + (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary"))
                                            + " " + idCode + " " + res.getString("msgdoesnotexist");
                                    writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                    continue;
                                }

                                errorMsg = res.getString("msgWrongDateTime") + " " + dateTime;
                                utilDate = null;
                                try {
                                    // KR date-times and the other layouts use different string
                                    // formats. Any parse failure, including a null result, skips
                                    // the line.
                                    if (importKR) {
                                        timeStamp = ABSUtil.getTimestampFromString2(dateTime);
                                    } else {
                                        timeStamp = ABSUtil.getTimestampFromString(dateTime);
                                    }
                                    utilDate = new java.util.Date(timeStamp.getTime());
                                } catch (Exception exx) {
                                    writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                    continue;
                                }
                                errorMsg = "";

                                // Only pool code 2 is processed here. 0 (stock), 1 (pool) and 3
                                // (OR pack) are rejected with a specific message, and any other
                                // code with a generic one.
                                int poolItem = pdUniqueItem.getPoolItem(uniqueItemID);
                                if (poolItem != 2) {
                                    errorMsg = res.getString("msgUniqueitem") + " "
                                            + (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary"))
                                            + " " + idCode + " ";
                                    switch (poolItem) {
                                        case 0:
                                            errorMsg += res.getString("msgIsStockItem");
                                            break;
                                        case 1:
                                            errorMsg += res.getString("msgIsPoolItem");
                                            break;
                                        case 3:
                                            errorMsg += res.getString("msgIsORPackItem");
                                            break;
                                        default:
                                            break;
                                    }
                                    writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                    continue;
                                }

                                UniqueItem uniqueItem = null;
                                // Every processed item must also exist as a non-pool item, because
                                // the code below casts it to UniqueItemNonPool throughout.
                                if (!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
                                    errorMsg = res.getString("msgUniqueitem") + " "
                                            + (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary"))
                                            + " " + idCode + " " + res.getString("msgNonPoolItem");
                                    writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                    continue;
                                }
                                uniqueItem = new UniqueItemNonPool(uniqueItemID);

                                // Overwrite uniqueitemflag
                                ArrayList uiFlags = null;
                                // Flag codes are read only for soil imports. The code is matched
                                // first on the export GD code and then on the regular code. It is
                                // linked only when the item does not already have that flag,
                                // starting at the scan time.
                                if (importSoil && (flagCode != null && !flagCode.trim().equals(""))) {
                                    long flagID = -1;
                                    try {
                                        flagID = HelperService.getIDByCode("FLAG", "EXPORTGDCODE", "FLAG_ID", flagCode);
                                    } catch (ExhaustedResultSetException erse) {
                                        try {
                                            errorMsg = res.getString("msgFlag") + " " + flagCode + " " + res.getString("msgdoesnotexist");
                                            flagID = HelperService.getIDByCode("FLAG", "CODE", "FLAG_ID", flagCode);
                                        } catch (ExhaustedResultSetException erse1) {
                                            writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                        }
                                    }
                                    if (flagID != -1) {
                                        try {
                                            HelperService.getIDByCode("UNIQUEITEMFLAG", "UNIQUEITEM_ID", "UNIQUEITEM_ID", uniqueItemID, "FLAG_ID", flagID);
                                        } catch (ExhaustedResultSetException erse) {
                                            UniqueItemFlag uif = new UniqueItemFlag(flagID);
                                            uif.setStartDate(new Date(timeStamp.getTime()));
                                            uif.setDbFlag('I');
                                            uiFlags = new ArrayList();
                                            uiFlags.add(uif);
                                            uniqueItem.setAllUniqueItemFlags(uiFlags);
                                        }
                                    }
                                }
                                // The item is loaded after the flags are attached. The flags are
                                // stored separately after storeInfo, so they must not be lost on
                                // this object before then.
                                pdUniqueItem.loadInfo(uniqueItem);
                                pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem);

                                // In the KR layout, the customer number on the line must be the
                                // customer that owns the item. Otherwise the line is skipped.
                                if (importKR) {
                                    pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
                                    Customer cust = pdCustomer.getCustomerMinimalInfo(uniqueItem.getCustomer().getID());
                                    if (cust.getNumber() != customerNumber.longValue()) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongCustomer2"));
                                        continue;
                                    }
                                }
                                uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
                                pdUniqueItemFixedInfo.load(uniqueItem.getUniqueItemFixedInfo());
                                pdUniqueItem.loadSecondaryIDInfo(uniqueItem);

                                // Process Out scan
                                UniqueItem uiOutScan = null;
                                boolean hasOutScan = false;
                                // The out-scan preparation happens before the stay changes, so it
                                // sees the item's previous state. A ScanException skips only this
                                // line. Any other exception is rethrown to the per-line rollback.
                                if (hasKuaAdvanced && processTransAsOutscan && (importIssue || (importKR && transNr.equals("002")))) {
                                    try {
                                        scanProcedures.getUniqueItemForOutScan(uniqueItem, log);
                                        hasOutScan = true;
                                    } catch (ScanException ex) {
                                        hasOutScan = false;
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgOutScanNotProcessed") + " " + ex.getMessage());
                                        continue;
                                    } catch (Exception e) {
                                        hasOutScan = false;
                                        errorMsg = e.getMessage();
                                        ExceptionHandlerServer.handle(e);
                                        throw e;
                                    }
                                }
                                // The business unit must be loaded before the in-scan preparation
                                // and the GD out-scan, which read it.
                                loadBusinessUnit(uniqueItem);
                                // Process In scan
                                UniqueItem uiInScan = null;
                                boolean hasInScan = false;
                                // Soil lines, and KR 004 lines, are also processed as in-scans
                                // when the customer is set up for it. The rules are the same as
                                // for the out-scan above.
                                if (hasKuaAdvanced && processTransAsInscan && (importSoil || (importKR && transNr.equals("004")))) {
                                    try {
                                        scanProcedures.getUniqueItemForInScan(uniqueItem, log);
                                        hasInScan = true;
                                    } catch (ScanException ex) {
                                        hasInScan = false;
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgInScanNotProcessed") + " " + ex.getMessage());
                                        continue;
                                    } catch (Exception e) {
                                        hasInScan = false;
                                        errorMsg = e.getMessage();
                                        ExceptionHandlerServer.handle(e);
                                        throw e;
                                    }
                                }

                                UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) uniqueItem;
                                pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
                                if (uniqueItemNonPool.getWearerEmployment() != null) {
                                    try {
                                        pdWearerEmployment.loadJustInfo(uniqueItemNonPool.getWearerEmployment());
                                        pdWearer.loadInfo(uniqueItemNonPool.getWearerEmployment().getWearer());
                                        if (uniqueItem.getCustomer() != null) {
                                            uniqueItem.getCustomer().setChargeWashFirstIssue(pdCustomer.isCustomerChargeWashFirstIssue(uniqueItem.getCustomer().getID()));
                                        }
                                    } catch (Exception e) {
                                        errorMsg = res.getString("msgLoadWearerEmployment");
                                        ExceptionHandlerServer.handleWithLogOnly(e, errorMsg);
                                    }
                                }

                                // Create Scan
                                Scan scan = new Scan();
                                long newWearerEmploymentID = -1;
                                // This is true for issue lines and for every KR line except 001.
                                // Those lines carry a personal number that must match the item's
                                // wearer.
                                if ((importIssue || importKR) && (!importKR || (importKR && !transNr.equals("001")))) {
                                    //Get new wearer
                                    long newWearerID = -1;
                                    String msg = res.getString("msgWearer");
                                    try {
                                        if (customerGarmentDispenser.useWearerNumber()) {
                                            newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customer.getID(), "WEARERNUMBER", personalNumber);
                                        } else {
                                            msg += " " + res.getString("withAdminNumber");
                                            newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customer.getID(), "CUSTOMEREMPLOYEENUMBER", personalNumber);
                                        }
                                    } catch (Exception e) {
                                        newWearerID = -1;
                                        if (!((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().isDummyForPool()) {
                                            continue;
                                        }
                                    }
                                    // An item issued to a different wearer is rejected unless its
                                    // current wearer is the pool dummy. For a pool dummy, the scan
                                    // is linked to the dispenser employment of the named wearer,
                                    // or to the dummy's own when that personal number is unknown.
                                    if (newWearerID != ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getID()) {
                                        if (!((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().isDummyForPool()) {
                                            writeImportError(log, crtLine, importLine, transaction, res.getString("msgWearer") + " " + ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getWearerNumber() + " " + res.getString("msgForCust") + " " + customer.getNumber() + " " + res.getString("msgIsNotPool"));
                                            continue;
                                        } else {// If it is or it was pool wearer
                                            if (newWearerID == -1) { // If the personal number read on import row is not defined in database
                                                newWearerEmploymentID = pdWearerEmployment.getWearerEmploymentIDWithGD(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getID());
                                            } else { // If the personal number read on the import is defined in database
                                                newWearerEmploymentID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
                                            }

                                            // With no dispenser employment, the scan keeps the
                                            // item's current employment and a warning is logged.
                                            if (newWearerEmploymentID != -1) {
                                                uniqueItem.setLastWearerEmploymentLink(new WearerEmploymentLink(newWearerEmploymentID));
                                                scan.setWearerEmploymentLink(uniqueItemNonPool.getLastWearerEmploymentLink());
                                                WearerEmployment delScanWE = new WearerEmployment(newWearerEmploymentID);
                                                pdWearerEmployment.loadInfo(delScanWE);
                                                if (delScanWE.getDistributionPoint() != null) {
                                                    scan.setDistributionPointLink(new DistributionPointLink(delScanWE.getDistributionPoint().getID()));
                                                }
                                            } else {
                                                writeImportError(log, crtLine, importLine, transaction, msg + " " + personalNumber + " " + res.getString("msgIsNotUsingGD") + " " + res.getString("msgScanLinkedToPool") + " " + ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getWearerNumber() + " " + ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getFullName(), true);
                                            }
                                        }
                                    }
                                }

                                if (hasOutScan) {
                                    try {
                                        if (!noRegularOutscan) {
                                            // The GD out-scan is dated two seconds after the
                                            // imported time, so it follows any scans at that time
                                            // and does not share their timestamp. With
                                            // noRegularOutscan, only pool dummy items get a
                                            // delivery scan instead.
                                            scanProcedures.processGDOutScan(uniqueItem, true, uniqueItem.getBusinessUnit(), new Timestamp(timeStamp.getTime() + 2000), newWearerEmploymentID);
                                        } else if (((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().isDummyForPool()) {
                                            scanProcedures.createDeliveryScanBeforeReturnToStockUniqueItem(uniqueItemNonPool, newWearerEmploymentID);
                                        }
                                    } catch (UniqueConstrainedException uex) {
                                        errorMsg = res.getString("msgScanExists") + " " + uniqueItem.getPrimaryID() + ", " + res.getString("msgTimestamp") + " " + timeStamp;
                                        ExceptionHandlerServer.handle(uex);
                                        throw uex;
                                    } catch (Exception e) {
                                        errorMsg = e.getMessage();
                                        ExceptionHandlerServer.handle(e);
                                        throw e;
                                    }
                                }
                                // The previous stay must be saved before the stay changes, because
                                // the scan below records both.
                                uniqueItem.setPrevStay(uniqueItem.getStay());
                                if (!importKR) {
                                    uniqueItem.setStay(stay);
                                } else {
                                    // For KR lines, the transaction number overrides both the stay
                                    // and the transaction type passed in.
                                    if (transNr.equals("001")) {
                                        uniqueItem.setStay(stayClean);
                                        transactionType = transactionTypeClean;
                                    } else if (transNr.equals("002")) {
                                        uniqueItem.setStay(stayIssue);
                                        transactionType = transactionTypeIssue;
                                    } else if (transNr.equals("003")) {
                                        uniqueItem.setStay(stayOutOfGD);
                                        transactionType = transactionTypeOutOfGD;
                                    } else if (transNr.equals("004")) {
                                        uniqueItem.setStay(staySoil);
                                        transactionType = transactionTypeSoil;
                                    }
                                }
                                uniqueItem.setStayChangeDate(timeStamp);
                                uniqueItem.setLastScanDate(timeStamp);

                                try {
                                    pdUniqueItem.storeInfo(uniqueItem);
                                } catch (Exception e) {
                                    errorMsg = e.getMessage();
                                    ExceptionHandlerServer.handle(e);
                                    throw e;
                                }
                                if (uiFlags != null) {
                                    try {
                                        pdUniqueItemFlag.storeAll(uniqueItemID, uiFlags);
                                        noOfImportedFlags++;
                                    } catch (Exception e) {
                                        errorMsg = e.getMessage();
                                        ExceptionHandlerServer.handle(e);
                                        throw e;
                                    }
                                }
                                try {
                                    // A null message means a failure while filling the scan
                                    // reports the exception text. Once the text is set just before
                                    // create, a failure is reported as a duplicate scan.
                                    errorMsg = null;
                                    scan.setBusinessUnit(customer.getDefaultBU());
                                    scan.setScanStation(null);
                                    scan.setScanTimestamp(timeStamp);
                                    scan.setPrimaryID(uniqueItem.getPrimaryID());
                                    scan.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
                                    scan.setSecondaryID(uniqueItem.getSecondaryID());
                                    scan.setCustomerLink(new CustomerLink(customer.getID()));
                                    if ((((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint() != null) && (scan.getDistributionPointLink() == null)) {
                                        scan.setDistributionPointLink(new DistributionPointLink(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getID()));
                                    }
                                    if ((((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) && (scan.getWearerEmploymentLink() == null)) {
                                        scan.setWearerEmploymentLink(new WearerEmploymentLink(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getID()));
                                    }
                                    scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
                                    scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
                                    scan.setStatus(uniqueItem.getStatus());
                                    scan.setStay(uniqueItem.getStay());
                                    scan.setPrevStay(uniqueItem.getPrevStay());
                                    scan.setIssueDate(null);
                                    scan.setReasonCode(null);
                                    scan.setCustomerOwned(uniqueItem.isCustomerOwned());
                                    scan.setYear(ABSUtil.getYearNumberOfWeek(utilDate));
                                    scan.setWeek(ABSUtil.getWeekNumber(utilDate));
                                    scan.setDayNo(ABSUtil.getABSDayOfWeek(utilDate));
                                    if (uniqueItem.getUniqueItemFixedInfo() != null) {
                                        scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
                                    }
                                    scan.setTransactionType(transactionType);
                                    errorMsg = res.getString("msgScanExists") + " " + scan.getPrimaryID() + ", " + res.getString("msgTimestamp") + " " + scan.getScanTimestamp();
                                    pdScan.create(scan);
                                } catch (Exception e) {
                                    errorMsg = errorMsg == null ? e.getMessage() : errorMsg;
                                    ExceptionHandlerServer.handle(e);
                                }
                                // The in-scan runs after the item and the GD scan are stored, so
                                // it starts from the new stay.
                                if (hasInScan) {
                                    try {
                                        scanProcedures.processGDInScan(uniqueItem, custBU, timeStamp);
                                    } catch (UniqueConstrainedException uex) {
                                        errorMsg = res.getString("msgScanExists") + " " + uniqueItem.getPrimaryID() + ", " + res.getString("msgTimestamp") + " " + timeStamp;
                                        ExceptionHandlerServer.handle(uex);
                                        throw uex;
                                    } catch (Exception e) {
                                        errorMsg = e.getMessage();
                                        ExceptionHandlerServer.handle(e);
                                        throw e;
                                    }
                                }


                            }
                            // Each line is committed on its own. A later failure never undoes
                            // earlier lines.
                            Transaction.commit();
                            noOfImportedLines++;
                        } catch (IOException | ServerArchipelException e) {
                            writeImportError(log, crtLine, importLine, transaction, errorMsg);
                            ExceptionHandlerServer.handleWithLogOnly(e, "");
                            Transaction.rollback();
                            continue;
                        }
                    } else {
                        // Wearer and inventory lines from customers without both dispenser
                        // settings are logged as errors and not committed, so they count as
                        // failed.
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgCustomerNotConfiguredForImportWearer"), true);
                    }
                }
                // Only KR files report whether the "999" trailer was the last line read.
                if (importKR) {
                    log.addMessageLineOnlyInASCIIfile("\r\n");
                    if (lastLineOK) {
                        errorMsg = res.getString("msgLastLineOK");
                        log.addMessageLinePlusNewLine(errorMsg);
                    } else {
                        errorMsg = res.getString("msgLastLineNotOK");
                        log.addMessageLinePlusNewLine(errorMsg);
                    }
                }

            } catch (Exception e) {
                String msg = e.getMessage();
                if (msg != null) {
                    msg = msg.replaceAll("\r\n", " ");
                    msg = msg.replaceAll("\r", " ");
                    msg = msg.replaceAll("\n", " ");
                }
                writeImportError(log, crtLine, importLine, transaction, msg);
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                Transaction.rollback();
            }
        } catch (FileNotFoundException e) {
            errorMsg = res.getString("msgImportFile") + " " + path + " " + res.getString("msgnot_found_1");
            log.addMessageLinePlusNewLine(errorMsg, 3);
            return null;
        } catch (ServerArchipelException ex) {
            errorMsg = res.getString("msgFailReadImportFile") + " " + path;
            log.addMessageLinePlusNewLine(errorMsg, 3);
            return null;
        } catch (Exception exx) {
            ExceptionHandlerServer.handleWithLogOnly(exx, "");
            return null;
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ioe) {
                ExceptionHandlerServer.handle(ioe);
            }
            // Header lines are subtracted from the physical line count. KR files have one header
            // line and also subtract the trailer when it is present, so both cases give 2. For
            // example, a KR file of 8 lines ending with "999" gives 6 data lines, and the same
            // file without the trailer (7 lines) also gives 6.
            int nrLinesHeader = 2;
            if (importKR && !lastLineOK) {
                nrLinesHeader = 1;
            }
            pairSuccessError = new ArrayList();
            pairSuccessError.add(noOfImportedLines);
            // Failed lines include the rejected, skipped and uncommitted lines. Lines read before
            // a loop-ending exception are also counted here.
            pairSuccessError.add(crtLine - nrLinesHeader - noOfImportedLines);
            pairSuccessError.add(crtLine - nrLinesHeader);
        }
        return pairSuccessError;
    }


    // depending on whether the dispenser customer uses wearer numbers.
    private Object readPersonalNumber(String importLineSubstring, CustomerGarmentDispenser customerGarmentDispenser) {
        if (importLineSubstring == null || importLineSubstring.isEmpty()) {
            return (customerGarmentDispenser.useWearerNumber()) ? -1L: "";
        }

        // A non-numeric value stays -1, so with wearer numbers it is later treated as an empty
        // personal number.
        long l = -1;
        try {
            l = Long.parseLong(importLineSubstring);
        } catch (NumberFormatException ignored) {}

        return (customerGarmentDispenser.useWearerNumber()) ? l: importLineSubstring;
    }

    private boolean isEmptyPersonalNumber(Object personalNumber, CustomerGarmentDispenser customerGarmentDispenser) {
        // The cast must match readPersonalNumber under the same useWearerNumber setting: a Long
        // when wearer numbers are used, otherwise a String.
        return (customerGarmentDispenser.useWearerNumber()) ? ((Long)personalNumber) == -1: ((String)personalNumber).isEmpty();
    }

    private String getStrUnimat(int prevIdx, int nextIdx, String importLine) {
        if (prevIdx < 0) return "";
        if (importLine == null || prevIdx + 2 > importLine.length()) return "";
        if (importLine == null || importLine.equals("")) return "";

        // Takes the text between the two indexes, skipping two characters after prevIdx and one
        // before nextIdx. For example, prevIdx 3 and nextIdx 10 give characters 5 to 8, trimmed.
        // Too short a gap gives "".
        return (nextIdx < 1 || prevIdx + 2 >= nextIdx - 1) ? "" :
            importLine.substring(prevIdx + 2, nextIdx - 1).trim();
    }

    // the contract-weeks-left and interface-id fields of the customer object.
    private void addCustlines(long custID, long nrLines, long nrError)
    {
        Customer c = new Customer(custID);
        if (custImported == null) {
            custImported = new ArrayList();
            c.setContractWeeksLeft(nrLines);
            c.setCustInterfaceID(nrError);
            custImported.add(c);
        } else {
            // The old entry is removed and a new one is appended with the summed counts, so an
            // updated customer moves to the end of the list. For example, 5 lines and 1 error plus
            // 3 and 0 give 8 and 1.
            if (custImported.contains(c)) {
                int index = custImported.indexOf(c);
                Customer cobj = (Customer) custImported.get(index);
                c.setContractWeeksLeft(cobj.getContractWeeksLeft() + nrLines);
                c.setCustInterfaceID(cobj.getCustInterfaceID() + nrError);
                custImported.remove(cobj);
                custImported.add(c);
            } else {
                c.setContractWeeksLeft(nrLines);
                c.setCustInterfaceID(nrError);
                custImported.add(c);
            }
        }
    }

    private void writeCustomerImportError(ScheduledProcessLogFile log, Customer customer)
        throws IOException, ServerArchipelException {
        // The blank separator lines go only to the ASCII file.
        log.addMessageLineOnlyInASCIIfile("");
        log.addMessageLinePlusNewLine(">>>" + res.getString("Customer") + " " + customer.getNumber() + " " + customer.getName());
        log.addMessageLineOnlyInASCIIfile("");
    }


	/*
	 * Reads a garment dispenser import file line by line, checks each transaction
	 * against the unique items and customers, applies the resulting stay and scan
	 * changes and returns the counts of imported, failed and read lines.
	 */
	private ArrayList importGDUnimatInformation(ScheduledProcessLogFile log, String path,
	        boolean isExportSecondary, Stay stay, TransactionType transactionType, boolean hasKuaAdvanced,ScanProcedures scanProcedures) throws ServerArchipelException
	{
		BusinessUnit custBU=null;
		Customer customer = null;		
		ArrayList pairSuccessError = null;		
		String idCode = null; 
		String flagCode = null; 
		String artCode = null; 
		String dateTime = null; 
		String dateReturned = null; 
		String timeReturned = null;
		String dateIssue = null;
		String timeIssue = null;
		String dateReceived = null;
		String timeReceived = null;
		Long wearerNumber = null; 
		Long customerNumber = null; 
		String containerId = null;
		String unimat = null;
		String admNumber = null;
		String deptNumber = null;
		String sizeCode = null;

		Timestamp timeStamp = null;
		int crtLine = 0;	
		int noOfImportedLines = 0;
		int noOfImportedFlags = 0;
		BufferedReader bufferedReader = null;
		String errorMsg = "",transaction ="";
		int nrOfRecords = 0;
		
		String hlpStr=null;
		try{

			FileInputStream fis = new FileInputStream(path);
			Charset asciiCharset = getAsciiCharset();
			bufferedReader = new BufferedReader(new InputStreamReader(fis, asciiCharset));
			String importLine = null;
			try
			{
			   while ((importLine = bufferedReader.readLine()) != null)
			   {
				   crtLine++;
				   importLine= importLine.trim();
				   int posOfComma=0;
				   int posOfCommaLast=0;
				   
				   // The first line is a header, not a transaction. The record count is the text
				   // after its third comma (the search starts at index 2), and the count is
				   // checked against the lines read once the whole file has been read.
				   if(crtLine==1) {
					    posOfComma = importLine.indexOf(",",2);
					    posOfCommaLast=posOfComma;
					    posOfComma = importLine.indexOf(",",posOfComma+1);
					    posOfCommaLast=posOfComma;
					    posOfComma = importLine.indexOf(",",posOfComma+1);
					    String recordStr=getStrUnimat(posOfComma,importLine.length(),importLine);

					    errorMsg = res.getString("msgWrongRecordNr")+" "+getStrUnimat(posOfComma,importLine.length(),importLine);
					    nrOfRecords=Integer.parseInt(recordStr);
					    continue;
				   }
				   
				   ArrayList posibleTrans = new ArrayList(); 
				   posibleTrans.add("1");
				   posibleTrans.add("2");
				   posibleTrans.add("3");
				   // The transaction code is the single character at index 1. Only 1 (soiled), 2
				   // (issue) and 3 (clean) are processed; other codes are logged and skipped. A
				   // line shorter than two characters throws here and ends the whole read in the
				   // outer catch.
				   String transNr = importLine.substring(1, 2);
				   if (!posibleTrans.contains(importLine.substring(1, 2))) {  
					   writeImportError(log,crtLine, importLine,res.getString("Unknown"), res.getString("Transaction_not")); 
					   continue;
				   }
				   transaction = transNr; 
				   if (transNr.equals("3")) {
					   transaction = res.getString("Clean_in_garment"); 
				   } else if (transNr.equals("2")) {
					   transaction = res.getString("Desk_scan_issue_to");
				   } else if (transNr.equals("1")) {
					   transaction = res.getString("Soiled_in_garment");
				   }
				   
				   try {

					    // The item code runs from index 3 to the first comma found at or after
					    // index 5. Each later field runs from the previous comma to the next one,
					    // so the field order within each transaction type must not change.
					    posOfComma = importLine.indexOf(",",5);
					    idCode=getStrUnimat(3,posOfComma,importLine);
	
					    posOfCommaLast=posOfComma;
					    posOfComma = importLine.indexOf(",",posOfComma+1);
	
					    	  
					    if ((transNr.equals("1"))) { 
					    	flagCode=getStrUnimat(posOfCommaLast,posOfComma,importLine); 
					    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	dateReturned=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
					    	
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	timeReturned=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
					    	dateTime = dateReturned+timeReturned;

						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	containerId=getStrUnimat(posOfCommaLast,posOfComma,importLine); 

						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	unimat=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
				        }
					    // Issue lines have their own catch, so a bad customer or wearer number
					    // only skips this line. errorMsg is set before each parse so the log names
					    // the field that failed.
					    if ((transNr.equals("2"))) {   
							try {
						    	
						    artCode=getStrUnimat(posOfCommaLast,posOfComma,importLine);
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    
						    errorMsg = res.getString("msgWrongCustomer")+" "+getStrUnimat(posOfCommaLast,posOfComma,importLine);
						    customerNumber	=	(Long.parseLong(getStrUnimat(posOfCommaLast,posOfComma,importLine)));
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    admNumber=getStrUnimat(posOfCommaLast,posOfComma,importLine);
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    dateIssue=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    timeIssue=getStrUnimat(posOfCommaLast,posOfComma,importLine);
						    dateTime = dateIssue+timeIssue;
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    unimat=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    deptNumber=getStrUnimat(posOfCommaLast,posOfComma,importLine);
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    sizeCode=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
						    
						    posOfCommaLast=posOfComma;
						    // The wearer number is the last field and runs to the end of the line.
						    String wearerStr=getStrUnimat(posOfCommaLast,importLine.length(),importLine); 
						    errorMsg = res.getString("msgWrongWearer")+" "+wearerStr;
						    wearerNumber=  (Long.parseLong(wearerStr));
						    
							}catch (Exception exx)
							{
								writeImportError(log,crtLine, importLine,transaction, errorMsg);
								continue;
							}
					    } 
					    if ((transNr.equals("3"))) {
					    	artCode=getStrUnimat(posOfCommaLast,posOfComma,importLine); 
					    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	dateReceived=getStrUnimat(posOfCommaLast,posOfComma,importLine);
					    	
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	timeReceived=getStrUnimat(posOfCommaLast,posOfComma,importLine);   
					    	dateTime = dateReceived+timeReceived;

						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	unimat=getStrUnimat(posOfCommaLast,posOfComma,importLine); 

						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	sizeCode=getStrUnimat(posOfCommaLast,posOfComma,importLine); 
					    } 

					    
					    // The item is looked up by its secondary ID when isExportSecondary is set,
					    // and by its primary ID otherwise. The error text below names the same
					    // choice.
					    long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false,false,!isExportSecondary,isExportSecondary); 
					    if (uniqueItemID <= 0) { 
					    	errorMsg = res.getString("msgUniqueitem")+" "+
						    (isExportSecondary ? res.getString("msgSecondary")  : res.getString("msgPrimary"))   
							+ " " + idCode + " "+res.getString("msgdoesnotexist");  
					    	writeImportError(log,crtLine, importLine,transaction, errorMsg);
					    	continue;
					      }
					    errorMsg = res.getString("msgWrongDateTime")+" "+dateTime; 
					    java.util.Date utilDate=null;
					    try { 
								// The timestamp is built from the date and time fields joined with
								// no separator.
								timeStamp = ABSUtil.getTimestampFromString2(dateTime);
								utilDate = new java.util.Date(timeStamp.getTime());
					    } catch (Exception exx)
						{
							writeImportError(log,crtLine, importLine,transaction, errorMsg);
							continue;
						} 
					    errorMsg = "";

					    UniqueItem uniqueItem = null;
					   
						if (pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
							uniqueItem = new UniqueItemNonPool(uniqueItemID);
							
							ArrayList uiFlags = null;
							 
							pdUniqueItem.loadInfo(uniqueItem);
							pdUniqueItemNonPool.loadInfo((UniqueItemNonPool)uniqueItem);
							pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
					    	customer = pdCustomer.getCustomerMinimalInfo(uniqueItem.getCustomer().getID());

					    	if ((transNr.equals("2") && customer.getNumber() != customerNumber)) 
							{
								writeImportError(log,crtLine,importLine,transaction,res.getString("msgWrongCustomer2"));
								this.addCustlines(customer.getID(),0,+1);
								continue; 
							}

					    	CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
					    	custBU = customer.getDefaultBU(); 
					    	// errorMsg is set before the dispenser settings load, so a failure
					    	// there is reported by the catch at the end of the line as a missing
					    	// dispenser setup for this customer.
					    	errorMsg = res.getString("msgGarmDispNotSet")+" "+String.valueOf(customer.getNumber());
					    	pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);
					    	
					    	setInterfaceType(customerGarmentDispenser.getInterfaceI());
							boolean processTransAsOutscan = customerGarmentDispenser.isProcessOutscan();
							boolean noRegularOutscan = (customerGarmentDispenser.getNoRegularOutscan() > 0);
							boolean processTransAsInscan = customerGarmentDispenser.isProcessInscan();

	
							uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
							pdUniqueItemFixedInfo.load(uniqueItem.getUniqueItemFixedInfo());

	                        pdUniqueItem.loadSecondaryIDInfo(uniqueItem);

							UniqueItem uiOutScan = null;
							boolean hasOutScan = false;
							
							if (hasKuaAdvanced && processTransAsOutscan && transNr.equals("2")) 
							{								
								try {
								    scanProcedures.getUniqueItemForOutScan(uniqueItem,log);
									hasOutScan = true;
								} 
								catch (ScanException ex)
								{
									hasOutScan = false;
									writeImportError(log,crtLine,importLine,transaction,res.getString("msgOutScanNotProcessed")+" "+ex.getMessage(),customer);
									this.addCustlines(customer.getID(),0,+1);
									continue;
								}
								catch (Exception e)
								{
									hasOutScan = false;
									errorMsg = e.getMessage();
									ExceptionHandlerServer.handle(e);
									this.addCustlines(customer.getID(),0,+1);
									// Exceptions other than ScanException are rethrown. They are
									// not IOException or ServerArchipelException, so they skip the
									// per-line catch, reach the outer catch, roll back and stop
									// reading the rest of the file.
									throw e;
								}
							}
							
							UniqueItem uiInScan = null;
							boolean hasInScan = false;
							if (hasKuaAdvanced && processTransAsInscan && transNr.equals("1")) 
							{
								try {
								    scanProcedures.getUniqueItemForInScan(uniqueItem,log);
									hasInScan = true;
								} 
								catch (ScanException ex)
								{
									hasInScan = false;
									writeImportError(log,crtLine,importLine,transaction,res.getString("msgInScanNotProcessed")+" "+ex.getMessage(),customer);
									this.addCustlines(customer.getID(),0,+1);
									continue;
								}
								catch (Exception e)
								{
									hasInScan = false;
									errorMsg = e.getMessage();
									ExceptionHandlerServer.handle(e);
									this.addCustlines(customer.getID(),0,+1);
									// This rethrow, like the one for the out-scan, ends the whole
									// import rather than only this line.
									throw e;
								}
							}
							
							
							UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool)uniqueItem;
	
							pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
							if (uniqueItemNonPool.getWearerEmployment() != null) {
								pdWearerEmployment.loadJustInfo(uniqueItemNonPool.getWearerEmployment());
								pdWearer.loadInfo(uniqueItemNonPool.getWearerEmployment().getWearer());
							}
							Scan scan = new Scan();
							long newWearerEmploymentID = -1;
							
							//--If there is a wearer number, assign the new scan to the appropriate wearer employment
							if (wearerNumber != null) {
								long newWearerID = -1;
								try {
						    		// If the wearer number is not found for this customer, the
						    		// line is only rejected when the item's current wearer is not
						    		// a pool dummy. For a pool item, newWearerID stays -1 and the
						    		// scan remains on the pool wearer.
						    		newWearerID = HelperService.getIDByCode("WEARER",
											"WEARER_ID",
											"CUSTOMER_ID",Long.valueOf(customer.getID()),
											"WEARERNUMBER",wearerNumber); 
								} catch (Exception e)  {
									newWearerID = -1;
									if (!uniqueItemNonPool.getWearerEmployment().getWearer().isDummyForPool())  {
										writeImportError(log,crtLine,importLine,transaction,
										res.getString("msgWearer")+" "+wearerNumber+" "+res.getString("msgForCust")+" "+customer.getNumber()+" "+res.getString("msgdoesnotexist"),
										customer);
										this.addCustlines(customer.getID(),0,+1);
										continue;
									}
								}		
								// The item can only be moved to a different wearer from a pool
								// wearer. Items already on a real wearer must arrive with that
								// same wearer number.
								if (newWearerID != uniqueItemNonPool.getWearerEmployment().getWearer().getID()) {
									
									//--Verify if the current wearer is a pool
									if (!uniqueItemNonPool.getWearerEmployment().getWearer().isDummyForPool()) {
										writeImportError(log,crtLine,importLine,transaction,
											res.getString("msgWearer")+" "+uniqueItemNonPool.getWearerEmployment().getWearer().getWearerNumber()+" "+
											res.getString("msgForCust")+" "+customer.getNumber()+" "+res.getString("msgIsNotPool"),
											customer);
										this.addCustlines(customer.getID(),0,+1);
										continue;		
									}
									
									// A value of -1 means the file's wearer was not found, so the
									// garment dispenser employment of the pool wearer itself is
									// used.
									if (newWearerID == -1) {
										//--Find the Wearer Employment ID with garment dispenser for the pool wearer
										newWearerEmploymentID = pdWearerEmployment.getWearerEmploymentIDWithGD(uniqueItemNonPool.getWearerEmployment().getWearer().getID());
									}
									else {
										//--Find the Wearer Employment ID with garment dispenser for the new wearer
										newWearerEmploymentID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
									}
									
									//--Validations for the wearer employment with distribution point == GD
									if (newWearerEmploymentID != -1) {
										uniqueItem.setLastWearerEmploymentLink(new WearerEmploymentLink(newWearerEmploymentID));
										//-- Add in the Scan the last Wearer Employment of the item
										scan.setWearerEmploymentLink(uniqueItemNonPool.getLastWearerEmploymentLink());
										//-- Fetch the Distribution point for the Wearer and link it to the Scan
										WearerEmployment delScanWE = new WearerEmployment(newWearerEmploymentID);
										pdWearerEmployment.loadInfo(delScanWE);
										if (delScanWE.getDistributionPoint() != null)
											scan.setDistributionPointLink(new DistributionPointLink(delScanWE.getDistributionPoint().getID()));
									}
									else {
											// This message is logged with the extra true flag and
											// the line is not skipped. The scan then falls back to
											// the item's own wearer employment further down.
											writeImportError(log,crtLine,importLine,transaction,
											res.getString("msgWearer")+" "+wearerNumber+" "+res.getString("msgIsNotUsingGD")+
											" "+res.getString("msgScanLinkedToPool") + " "+ uniqueItemNonPool.getWearerEmployment().getWearer().getWearerNumber()+" "+uniqueItemNonPool.getWearerEmployment().getWearer().getFullName(),
											true,customer);
									}
									//--The wearer number from the file was not found, the scan stays on the pool wearer
									if (newWearerID == -1)
											writeImportError(log,crtLine,importLine,transaction,res.getString("msgWearerPoolForGD")+" "+uniqueItemNonPool.getWearerEmployment().getWearer().getWearerNumber()+" "+uniqueItemNonPool.getWearerEmployment().getWearer().getFullName(),true,customer);

								}
							}
							
							
							
							if (hasOutScan) {
								try {
									// When regular out-scans are switched off for the customer,
									// only pool items get a delivery scan before being returned to
									// stock.
									if (!noRegularOutscan) {
									    
										scanProcedures.processGDOutScan(uniqueItem, hasOutScan, custBU, timeStamp, newWearerEmploymentID);
									} 
									else if (uniqueItemNonPool.getWearerEmployment().getWearer().isDummyForPool()) {
									    
										scanProcedures.createDeliveryScanBeforeReturnToStockUniqueItem(uniqueItemNonPool, newWearerEmploymentID);
									}
								} // End of OutScan	
								catch (UniqueConstrainedException uex)
								{
									errorMsg = res.getString("msgScanExists")+" "+uniqueItem.getPrimaryID()+", "+res.getString("msgTimestamp")+" "+timeStamp;
									ExceptionHandlerServer.handle(uex);
									this.addCustlines(customer.getID(),0,+1);
									throw uex;
								}
								catch (Exception e)
								{
									errorMsg = e.getMessage();
									ExceptionHandlerServer.handle(e);
									this.addCustlines(customer.getID(),0,+1);
									throw e;
								}
							}


							// A flag is only attached to soiled lines that carry a non-blank flag
							// code. Its ID comes from the automatic flag for the Garment Dispenser
							// event. If that flag is missing, the error is swallowed and nothing
							// is attached.
							if ((transNr.equals("1") ) // flag can come only with soiled
								&& flagCode != null && !flagCode.trim().equals("")) {
							    long flagID = -1;
							    try {
							    	long autoFlagID = HelperService.getIDByCode("AUTOMATICFLAG","AUTOMATICFLAG_ID","FLAGTYPE",
								    		Integer.valueOf(1),"EVENT","Garment Dispenser");
							    	Flag flag = garmentService.getFlagForAutomaticFlagID(autoFlagID);
							    	if (flag != null) {
							    		flagID=flag.getID();
							    	}
							    } catch ( ExhaustedResultSetException e)  {}
							    
							    if (flagID != -1) {
								    try {
								        // A row found here means the item already has this flag,
								        // so no duplicate is added. Only the not-found exception
								        // leads to a new flag row.
								        HelperService.getIDByCode("UNIQUEITEMFLAG",
								        "UNIQUEITEM_ID","UNIQUEITEM_ID",Long.valueOf(uniqueItemID),
								        "FLAG_ID",Long.valueOf(flagID));
								    } catch (ExhaustedResultSetException erse) {
										UniqueItemFlag uif = new UniqueItemFlag(flagID);
										// The flag start date is the soiled line's return date,
										// not the import date.
										java.sql.Date date = getSQLDateFromString(dateReturned);
								        uif.setStartDate(date);
										uif.setFreeText(flagCode);
										uif.setSystemUserID(AppServer.getCurrentSysUserID());
										uif.setDbFlag('I');
										if (uiFlags == null)
											uiFlags = new ArrayList();
										uiFlags.add(uif);
								    }
							    }	
							}
							
						    // clean (transaction code 3)
							uniqueItem.setPrevStay(uniqueItem.getStay());
							if (transNr.equals("3")) {
								uniqueItem.setStay(stayClean);
								transactionType = transactionTypeClean;
							}
						    // issue (transaction code 2)
							else if (transNr.equals("2"))  {
								uniqueItem.setStay(stayIssue);
								transactionType = transactionTypeIssue;
							}
						    // soil (transaction code 1)
							else if (transNr.equals("1")) {
								uniqueItem.setStay(staySoil);
								transactionType = transactionTypeSoil;
							}
							  
							uniqueItem.setStayChangeDate(timeStamp);
							uniqueItem.setLastScanDate(timeStamp); 
							try {
								pdUniqueItem.storeInfo(uniqueItem);
							}
							catch (Exception e)
							{
								errorMsg = e.getMessage();
								ExceptionHandlerServer.handle(e);
								this.addCustlines(customer.getID(),0,+1);
								throw e;
							}
							// The per-customer imported count is raised after the item is stored
							// but before flags and the scan are written.
							noOfImportedLines++;
							this.addCustlines(customer.getID(),1,0);
							if (uiFlags != null)  {
								try {
									pdUniqueItemFlag.storeAll(uniqueItemID,uiFlags);
									noOfImportedFlags++;
								}
								catch (Exception e) {
									errorMsg = e.getMessage();
									ExceptionHandlerServer.handle(e);
									throw e;
								}
							}
							scan.setBusinessUnit(uniqueItem.getBusinessUnit());
							scan.setScanStation(null);
							scan.setScanTimestamp(timeStamp); 
							scan.setPrimaryID(uniqueItem.getPrimaryID());
							scan.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
							scan.setSecondaryID(uniqueItem.getSecondaryID());
							scan.setCustomerLink(new CustomerLink(customer.getID()));
							// The item's own distribution point is used only when a wearer
							// reassignment above did not already set one on the scan. The wearer
							// employment falls back the same way.
							if (uniqueItemNonPool.getWearerEmployment().getDistributionPoint() != null
								&& scan.getDistributionPointLink() == null) {
								scan.setDistributionPointLink(new DistributionPointLink(uniqueItemNonPool.getWearerEmployment().getDistributionPoint().getID()));
							}
							//-- Fall back to the item's own wearer employment
							if (uniqueItemNonPool.getWearerEmployment() != null
									&& scan.getWearerEmploymentLink() == null ) {
									scan.setWearerEmploymentLink(new WearerEmploymentLink(uniqueItemNonPool.getWearerEmployment().getID()));
								}
							scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
							scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
							scan.setStatus(uniqueItem.getStatus());
							scan.setStay(uniqueItem.getStay());
							scan.setPrevStay(uniqueItem.getPrevStay());
							scan.setIssueDate(null);
							scan.setReasonCode(null);
							scan.setCustomerOwned(uniqueItem.isCustomerOwned());
							
							// Year, week and day number all come from the line's own timestamp,
							// not from the import time.
							scan.setYear(ABSUtil.getYearNumberOfWeek(utilDate));
							scan.setWeek(ABSUtil.getWeekNumber(utilDate));
							scan.setDayNo(ABSUtil.getABSDayOfWeek(utilDate));
							if (uniqueItem.getUniqueItemFixedInfo() != null)
								scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade()); 
							scan.setTransactionType(transactionType);
							// errorMsg is prepared before the scan is created, so a failure in
							// creating the scan is reported as an already-existing scan for this
							// item and timestamp.
							errorMsg = res.getString("msgScanExists")+" "+scan.getPrimaryID()+", "+res.getString("msgTimestamp")+" "+scan.getScanTimestamp();
							pdScan.create(scan);
							if (hasInScan) {
								try {
								    scanProcedures.processGDInScan(uniqueItem, custBU, timeStamp);

								} catch ( UniqueConstrainedException uex)
								{
									errorMsg = res.getString("msgScanExists")+" "+uniqueItem.getPrimaryID()+", "+res.getString("msgTimestamp")+" "+timeStamp;
									ExceptionHandlerServer.handle(uex);
									throw uex;
								}								
								catch (Exception e)
								{
									errorMsg = e.getMessage();
									ExceptionHandlerServer.handle(e);
									throw e;
								}
							}	
							// Each line is committed on its own. A failure caught per line rolls
							// back only that line's uncommitted changes.
							Transaction.commit();
						}
						else {
							errorMsg = res.getString("msgUniqueitem")+" "+
							(isExportSecondary ? res.getString("msgSecondary")  : res.getString("msgPrimary"))   
							    + " " + idCode + " "+res.getString("msgNonPoolItem");
							writeImportError(log,crtLine, importLine,transaction, errorMsg);
							continue;
						} // End check uniqueItem not pool 
				   } catch (IOException |ServerArchipelException e){ 
					   writeImportError(log,crtLine, importLine,transaction, errorMsg, customer);
					   Transaction.rollback();
			 	   } 
				   
			   }//while read the file lines

				// update the garment dispenser info of the processed customers
			   try {
				    errorMsg= res.getString("msgUpdateCustGarmDispenser");
					if (custImported != null) {
					    Iterator itCust = custImported.iterator();
					    while (itCust.hasNext()) {
						    Customer c = (Customer)itCust.next();
						    CustomerGarmentDispenser cgd= new CustomerGarmentDispenser(c.getID());
						    pdCustomerGarmentDispenser.loadInfo(cgd);
						    // Every processed customer gets the current date as its last import,
						    // even if all of its lines failed.
						    cgd.setLastImport(new Date(System.currentTimeMillis()));  
						    // The imported and error totals stored for each customer are read from
						    // that customer's contractWeeksLeft and custInterfaceID fields.
						    cgd.setNumberTransImported((int)c.getContractWeeksLeft());
						    cgd.setNumberErrors((int)c.getCustInterfaceID());
						    pdCustomerGarmentDispenser.storeInfo(cgd);
					    }
					}


			   } catch (Exception e) {
					// A failure while updating customers is logged and does not stop the record
					// count check.
					writeImportError(log,crtLine, importLine,transaction, res.getString("errorMsg"));
					ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
			   }
			   // check that the record count in the header matches the lines read
			   if (nrOfRecords == (crtLine-1)) {
				   errorMsg = res.getString("msgLastLineOK"); 
				   log.addMessageLinePlusNewLine(errorMsg);
			   }
			   else {
				   errorMsg = res.getString("msgReadNotOK"); 
				   log.addMessageLinePlusNewLine(errorMsg);
			   }
		    }
			catch (Exception e) {
				writeImportError(log,crtLine,importLine,transaction, res.getString("msgLineFormat")+"  ".concat(errorMsg));
				ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
				Transaction.rollback();
			}
		} catch (FileNotFoundException e) {
				errorMsg = res.getString("msgImportFile")+" "+path+" "+res.getString("msgnot_found_1");
				log.addMessageLinePlusNewLine(errorMsg,3);  
				return null;		   
		}
		catch (ServerArchipelException ex) {
				errorMsg = res.getString("msgFailReadImportFile")+" "+path;
				log.addMessageLinePlusNewLine(errorMsg,3); 
				return null;		   
		}
		catch (Exception exx) {
				ExceptionHandlerServer.handleWithLogOnly(exx,"");
				return null;
		}
		finally {
			try {
				if (bufferedReader != null)
					bufferedReader.close();   
			}catch (IOException ioe) { 
				ExceptionHandlerServer.handle(ioe);
			}
		   	// The result always holds three counts: imported, not imported, and lines read
		   	// excluding the header. For example, 11 lines read with 8 imported gives 8, 2 and 10.
		   	// On the paths that return null, the list is built here but null is still returned.
		   	final int nrLinesHeader = 1;
		   	pairSuccessError = new ArrayList();
		   	pairSuccessError.add(noOfImportedLines);
		   	// Lines skipped for an unknown code, a bad format or a lookup failure all count as not
		   	// imported.
		   	pairSuccessError.add(crtLine - nrLinesHeader - noOfImportedLines);
		   	pairSuccessError.add(crtLine - nrLinesHeader);
		}
		return pairSuccessError;
	}


	private void writeImportError (ScheduledProcessLogFile log, int nrLine, String line, String transaction, String rejectedReason, Customer aCustomer) throws IOException, ServerArchipelException 
	{
		writeCustomerImportError(log, aCustomer);
		writeImportError(log, nrLine, line, transaction, rejectedReason, false);
	}

	private void writeImportError (ScheduledProcessLogFile log, int nrLine, String line, String transaction, String rejectedReason, boolean onlyWarning, Customer aCustomer) throws IOException, ServerArchipelException
	{
		writeCustomerImportError(log, aCustomer);
		writeImportError(log, nrLine, line, transaction, rejectedReason, onlyWarning);
	}

	private void writeImportError (MyLogFile log, int nrLine, String line, String transaction, String rejectedReason, boolean onlyWarning) throws IOException 
	{
		if (onlyWarning==true)
			log.write(ABSUtil.rightPad(res.getString("Warning_in_line")	, 30, ' ') + " : " + String.valueOf(nrLine));
		else
			log.write(ABSUtil.rightPad(res.getString("Error_in_line")	, 30, ' ') + " : " + String.valueOf(nrLine));
		log.write(ABSUtil.rightPad(res.getString("Original_line")	, 30, ' ') + " : " + line);
		log.write(ABSUtil.rightPad(res.getString("Transaction") 	, 30, ' ') + " : " + transaction);
		if (onlyWarning==true)
			log.write(ABSUtil.rightPad(res.getString("Warning_Mgs")	, 30, ' ') + " : " + rejectedReason);
		else
			log.write(ABSUtil.rightPad(res.getString("Rejected_Reason")	, 30, ' ') + " : " + rejectedReason);		
		log.write("");
	}

	private void writeImportError (ScheduledProcessLogFile log, int nrLine, String line, String transaction, String rejectedReason) throws IOException, ServerArchipelException
	{
		writeImportError(log, nrLine, line, transaction, rejectedReason, false);
	}

	private void writeImportError (ScheduledProcessLogFile log, int nrLine, String line, String transaction, String rejectedReason, boolean onlyWarning) throws IOException, ServerArchipelException
	{
		// Once set by an error, the flag stays true; warnings never clear it.
		hasProcessedErrors = (!onlyWarning) ? true : hasProcessedErrors; // Force to true if an error occurs

		// The extra line break goes only to the ASCII file, to separate entries there.
		log.addMessageLineOnlyInASCIIfile("\r\n");
		if (onlyWarning==true)
			log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Warning_in_line")	, 30, ' ') + " : " + String.valueOf(nrLine),2);
		else
			log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Error_in_line")	, 30, ' ') + " : " + String.valueOf(nrLine),3);
		log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Original_line")	, 30, ' ') + " : " + line);
		log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Transaction") 	, 30, ' ') + " : " + transaction);
		if (onlyWarning==true)
			log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Warning_Mgs")	, 30, ' ') + " : " + rejectedReason,2);
		else
			log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Rejected_Reason")	, 30, ' ') + " : " + rejectedReason,3);
	}

	/**
	 * Returns the lowest sequence number from 1 upward that is used by neither non-unique nor
	 * unique garments of the wearer inventory. With used sequences {1,2,4}, the total is 3 and 3
	 * is returned; with {1,2,3}, no gap exists and 4 is returned.
	 */
	private int getNextSequenceWI(long wearerInventoryID) throws ServerArchipelException {
		ArrayList s1 = pdNonUniqueItem.getUsedSequencesWI(wearerInventoryID);
		ArrayList s2 = pdUniqueItemNonPool.getUsedSequencesWI(wearerInventoryID);
		
		int totGarments = s1.size() + s2.size();
		
		for(int idx = 1; idx <= totGarments; idx++){
			if(!s2.contains(idx) && !s1.contains(idx)) return idx;
		}
		
		// Every number from 1 to the total is taken, so the next free one is one past the count.
		totGarments += 1;
		
		return totGarments;
	}

	private Status getStatus(String code)
	{
		// Statuses must be loaded before any lookup; an unloaded or empty list is treated as a
		// setup failure rather than a missing code.
		if (scanStatuses==null||scanStatuses.size()==0)
			throw new UnsupportedOperationException("No SCAN STATUS FOUND !!!");
		Status aStatus;
		Iterator it = scanStatuses.iterator();
		while (it.hasNext())
		{
			aStatus = (Status) it.next();
			if (aStatus.getCode().equals(code)) return aStatus;
		}
		throw new IllegalArgumentException("No SCAN STATUS of code "+code+" FOUND !!!");
		
	}

	/**
	 * Table 1 maps product codes; any other value maps size codes. Null or empty input is returned
	 * unchanged. A lookup failure or an empty legacy value falls back to the given code.
	 */
	private String getLegacyCode(String code, int table)
	{
		if (code==null||code.equals("")) return code;
		String rtn="";
		String[] codeFld={"CODE"};
		String[] codeVal={code};
		
		String tableName="";
		String fldName="";
		if (table==1)
		{
			tableName="PRODUCT";
			fldName="LEGACYPRODUCTCODE";
		}
		else
		{
			tableName="SIZEDEFINITION";
			fldName="LEGACYSIZECODE";
		}
		try
		{
			rtn = (String) helperService.getObjectByCode(tableName, fldName, 1, codeFld, codeVal);				
		}
		catch(Exception ex)
		{
			rtn="";
		}
		if (rtn==null||rtn.equals(""))
			rtn=code;
		return rtn;
	}

	/**
	 * Frees the locker of the sequence-1 employment only when no other employment in the list
	 * points at the same locker. The link on the employment itself is always cleared. A null or
	 * empty list does nothing.
	 */
	public void releaseLockers (ArrayList employmentList)  {

		if (employmentList==null||employmentList.size()<=0) return;
		WearerEmployment firstWe=null;
		WearerEmployment we=null;
		
		// Falls back to the last employment when none has sequence number 1
		Iterator it = employmentList.iterator();
		while (it.hasNext())
		{
			firstWe=(WearerEmployment)it.next();
			if (firstWe.getSequenceNumber()==1)
			{
				break;
			}					
		}
				
		// The loop leaves firstWe on the last element when nothing matched, so it is never null
		// here.
		if (firstWe.getLocker()==null) return;
		boolean noWeLinked=true;
		
		it = employmentList.iterator();
		while (it.hasNext())
		{
			we=(WearerEmployment)it.next();
			// The employment being released must not count as another holder of the locker.
			if (we.getSequenceNumber()==1) continue;
			if (we.getLocker()!=null && (we.getLocker().getID()==firstWe.getLocker().getID() ))
			{
				noWeLinked=false;
				break;
			}					
		}
		
		if (noWeLinked==true)
		{
			// The locker is reset in memory before storing. A failed store is only logged, so the
			// caller is not told and the employment is still unlinked below.
			firstWe.getLocker().setLockerStatus((short) 1);
			firstWe.getLocker().setConnectedWearerEmp(null);
			try {
				pdLocker.store(firstWe.getLocker());
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			} 
		}
		firstWe.setLocker(null);
	}

	private HashMap<Long, BusinessUnit> allBus = new HashMap<Long, BusinessUnit>();

	/**
	 * Caches business units by ID so each unit and its plant are loaded once per instance. The
	 * item's business unit is replaced by the shared cached object.
	 */
	private void loadBusinessUnit(UniqueItem ui) throws ServerArchipelException {
		long buId = ui.getBusinessUnit().getID();
		
		BusinessUnit value = allBus.get(buId);
		
		if(value == null){
			value = new BusinessUnit(buId);
			pdBusinessUnit.loadInfo(value);
			pdPlant.loadInfo(value.getPlant());
			
			allBus.put(buId, value);
		}
		
		ui.setBusinessUnit(value);
	}

	/**
	 * Expects yyyyMMdd input, for example "20240131". Unparseable input returns null, but a
	 * lenient parse may still accept out-of-range fields or trailing text.
	 */
	private Date getSQLDateFromString(String input) {
    	java.util.Date result = null;
    	// A new formatter is created on each call because SimpleDateFormat is not thread-safe.
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
    	try {
			result = df.parse(input);
		} catch (ParseException pex) {
			result = null;
		}

		if (result!=null) {
	    	Calendar cal = Calendar.getInstance();
			cal.setTime(result); 
			return new Date(cal.getTime().getTime());
		} else {
			return null;
		}
	}

}
