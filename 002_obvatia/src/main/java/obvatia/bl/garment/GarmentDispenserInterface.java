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
     * current session 
     */
    private Session session = AppServer.getCurrentSession();

    // dalLevel
    private IPDCustomer pdCustomer;
    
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
    
    private Plant processPlant =null;
    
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
    
  	private ArrayList custImported = null;
    
    String dirPath = null;
    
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

}
