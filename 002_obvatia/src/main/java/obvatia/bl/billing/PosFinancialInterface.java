/*
 * Writes semicolon-separated export files for customers, invoices, purchase order lines, stock
 * receipts or daily invoices, and writes a fixed-width processing log for each run. initialize
 * must run first. It loads the resource bundle, the output charset, the debug level, number and
 * date formats and four AR transaction types into fields, and several of those fields are static
 * and shared by every instance and by the static exportoneInvDailyLine. export(type) chooses the
 * output directory and file name, opens the data writer and the log, and calls one export method.
 * It then commits the transaction, closes both streams, deletes an empty output file and throws if
 * the success flag was cleared. Each export method loads its records through a data access object,
 * builds one line per record, writes only the lines that pass its checks, logs every record with a
 * status, marks exported records and ends the log with totals.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * PosFinancialInterface: generate batch files to send to POS system
 */
@Service
@Scope("prototype")
public class PosFinancialInterface implements MethodObject {

	/**
	 * Static, so a call to initialize on any instance replaces it for all of them; the static
	 * helpers showMessage and exportoneInvDailyLine read it, and it stays null until initialize
	 * has run once.
	 */
	protected static ABSResourceBundle res = null;
	/**
	 * Every record in the data files and every log entry ends with CRLF, whatever the platform
	 * line separator is.
	 */
	private static final String CRLF = "\r\n";
	private static final String CR = "\r";
	private static final String LF = "\n";
	private static final String SPACE = " ";
	private static final String DASH = "-";
	/**
	 * Filler character for the dash separator lines; formatString(DASH, n, false, DASH_CH) pads a
	 * single dash out to n dashes.
	 */
	private static final char DASH_CH = '-';
	private static final String SEMICOLON = ";";
	/**
	 * Purchase order remarks that contain this character or a semicolon are exported as an empty
	 * field.
	 */
	private final static String DOUBLEQUOTES = "\"";
	private final static String TAB = "    ";
	
	
	/**
	 * Export type codes passed to export and createLogFile; each one selects the data file prefix,
	 * the extension, the log name suffix and the export method.
	 */
	public final static int EXPORT_TYPE_CUSTOMERS 			= 1;
	public final static int EXPORT_TYPE_INVOICES 			= 2;
	public final static int EXPORT_TYPE_PURCHASEORDERS 		= 3;
	public final static int EXPORT_TYPE_RECEIPTS 			= 4;
	public final static int EXPORT_INVDAILY					= 5;	
	//for imports
	public final static int IMPORT_PAYMENTS 				= 6;	
	
	
	
	
	
	private final static int MAX_NUMBER_OF_DECIMALS = 2;
	
	/**
	 * Set in initialize from the EXPORTCHARSET setting; export uses it to encode the data file,
	 * while the log file is written by FileEncodingWriter.
	 */
	private Charset asciiCharset;
	private String charsetName = "";
	
	/**
	 * Set by initialize; export reads the directory settings for this plant and passes it to every
	 * export method.
	 */
	private Plant plant;
	
	/**
	 * Data access objects used to load the records for each export and to mark them once they are
	 * written.
	 */
	private IPDGenericInvoiceHeaderForExport pdInvoiceHeaderForExport;
	private IPDPlant pdPlant;
	private IPDCustomer pdCustomer;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDReceiveInStockHistory pdReceiveInStockHistory;
	private IPDARTransactionType pdARTransactionType;
	private IPDSysUserProfile pdSysUserProfile;
	private IPDWorkOrder pdWorkOrder;
	/**
	 * Looked up in initialize by kind letter ("C" or "D") and number, and printed when DEBUG_LEVEL
	 * is above SHOWMSG_DEBUG_LEVEL.
	 */
	ARTransactionType credit5;
	ARTransactionType credit2;
	ARTransactionType debit1;
	ARTransactionType debit2;
	
	/**
	 * Static and built in initialize: no decimals and no grouping, so 1234 formats as "1234" and
	 * not "1,234". It is shared with the static daily export method.
	 */
	private static NumberFormat nf0 	= null;
	/**
	 * Exactly two decimals and no grouping, so 12.5 becomes "12.50"; the decimal separator follows
	 * the default locale, which is why the daily export replaces commas with dots.
	 */
	private static NumberFormat nfAmount 	= null;
	/**
	 * Pattern dd-MMM-yyyy, so the month is written as a short name in the default locale; it is
	 * used for the customer, invoice, purchase order and receipt files.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Static pattern dd-MM-yyyy with a numeric month, used by the static daily invoice export.
	 */
	private static SimpleDateFormat dateFormat_dailyInv;
	
	/**
	 * Taken once in initialize, so an instance used over several days keeps passing the day it was
	 * initialized to the customer selection.
	 */
	private Date currentDate = null;
	/**
	 * Reset to true by export before it dispatches, and set to false only by exportPurchaseOrders
	 * when a header fails; export throws after cleanup when it is false.
	 */
	private boolean success=true;
	
	
	/**
	 * Replaced in initialize by the DEBUG_LEVEL plant setting, or by 0 when the setting cannot be
	 * read.
	 */
	private int DEBUG_LEVEL = 1;
	private static final int SHOWMSG_DEBUG_LEVEL = 2;
	
	/**
	 * Captured when the instance is created; initialize uses its current language to pick the
	 * resource bundle locale.
	 */
	private Session session = AppServer.getCurrentSession();
	
	/**
	 * constructor
	 */
	
	public PosFinancialInterface()
	{
		
	}
	
	/**
	 * Must be called before export or exportoneInvDailyLine: it fills the bundle, charset,
	 * formats, current date and transaction types that those methods read without null checks.
	 */
	public void initialize(Plant pl) throws ServerArchipelException
	{
		this.plant = pl;
		res = ABSResourceBundle.getBundle("PosFinancialInterface_Res", ABSUtil.getLocale( session.getCurrentLanguage().getCode()));
		
		pdPlant.loadInfo(plant);
		int chset = 0;
		// A missing or unreadable EXPORTCHARSET setting is only logged, and the code 0 is passed
		// on to ABSUtil.getCharsetForSystemSetting instead.
		try{
			chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
		}catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "EXPORTCHARSET");
			chset = 0;
		}//try-catch
		// With the fallback 0 the debug output below stays off, because it needs a level above 2.
		try{
			this.DEBUG_LEVEL = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
		}catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "DEBUG_LEVEL");
			this.DEBUG_LEVEL = 0;
		}//try-catch
		charsetName = ABSUtil.getCharsetForSystemSetting(chset);
		// Charset.forName throws an unchecked exception when the name is unknown, so initialize
		// fails before any file is created.
		asciiCharset = Charset.forName(charsetName);
		
		// Formats are rebuilt on every initialize; the static ones are replaced for all instances
		// at the same time.
		dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		dateFormat_dailyInv = new SimpleDateFormat("dd-MM-yyyy");
		nf0 = NumberFormat.getInstance();
		nf0.setMinimumFractionDigits(0);
		nf0.setMaximumFractionDigits(0);
		// setParseIntegerOnly only affects parsing; formatting is governed by the zero fraction
		// digits above.
		nf0.setParseIntegerOnly( true );
		nf0.setGroupingUsed(false);
		
		nfAmount = NumberFormat.getInstance();
		nfAmount.setMinimumFractionDigits(2);
		nfAmount.setMaximumFractionDigits(2);
		nfAmount.setGroupingUsed(false);
		
		// Converts the current instant to java.sql.Date for the DAO call in exportCustomers.
		currentDate = new Date(Calendar.getInstance().getTime().getTime());	
		
		// A missing type would make the debug print below fail with a NullPointerException when
		// the debug level is above 2.
		credit5 = (ARTransactionType)pdARTransactionType.getARTransactionType("C", 5);
		credit2 = (ARTransactionType)pdARTransactionType.getARTransactionType("C", 2);
		debit1 = (ARTransactionType)pdARTransactionType.getARTransactionType("D", 1);
		debit2 = (ARTransactionType)pdARTransactionType.getARTransactionType("D", 2);
		
		// SHOWMSG_DEBUG_LEVEL is 2, so the IDs are printed only at level 3 or higher.
		if(DEBUG_LEVEL > this.SHOWMSG_DEBUG_LEVEL)
		{
			System.out.println("CREDIT2 = " + credit2.getID() + ", CREDIT5 = " + credit5.getID() );
			System.out.println("DEBIT1 = " + debit1.getID() + ", DEBIT2 = " + debit2.getID() );
		}//if
	}//
	
	/**
	 * Parses a dd-MM-yyyy string into java.sql.Date and returns null when the text cannot be
	 * parsed; the SimpleDateFormat is lenient, so a day of 32 rolls into the next month.
	 */
	private Date getDateFromString(String input) 
	{
	    java.util.Date result = null;
	    
	    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
	    
	    try
	    {
	        result = df.parse(input);
	        
	    }catch(ParseException pex)
	    {
	        result = null;
	    }
	    
	    if(result != null)
	    {
	        
	        // The Calendar round-trip keeps the parsed instant, which is midnight in the default
	        // time zone, and wraps it as java.sql.Date.
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(result);
	        return new Date(cal.getTime().getTime());
	        
	    }else
	    {
	        return null;      
	    }//if_else
	}
	
	/**
	 * export: 
	 */	

	public void export(int exportType) throws  ServerArchipelException
	{
		// The writers and the file are declared outside the try block so the finally block can
		// close them and delete an empty output file on every path.
		FileWriter logProcessing=null;
		java.io.FileOutputStream fos=null;
		java.io.OutputStreamWriter osw=null;
		java.io.File directory=null;
		String printFileName="";
		java.io.File file=null;
		try{
			// The log name has minute resolution, so two runs of the same type in the same minute
			// append to one log file instead of overwriting it.
			File logF = createLogFile("PosFinancialInterface", exportType);
			logProcessing = new FileEncodingWriter(logF, logF.exists());
			String dirPath = "";
			// The daily export reads FINEXPDIRDAILYSYSTEM and every other type reads
			// FINEXPORTDIRECTORY; a failed lookup becomes null and is treated like an empty
			// setting.
			try{
				if(exportType == EXPORT_INVDAILY)
					dirPath = AppServer.getInstance().getStringSettingValue(plant, "FINEXPDIRDAILYSYSTEM");
				else
					dirPath = AppServer.getInstance().getStringSettingValue(plant, "FINEXPORTDIRECTORY");
			}catch(Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "FINEXPORTDIRECTORY" + "  OR " + "FINEXPDIRDAILYSYSTEM");
				dirPath = null;
			}//try-catch
			// Without a directory the method logs the message and returns quietly: no data file is
			// created, nothing is committed and no exception reaches the caller.
			if((dirPath == null) || dirPath.trim().equals(""))
			{
				showMessage(logProcessing, res.getString("msgNoDirectory"));
				closeLog(logProcessing);
				return;
			}else{
				HelperTools.makeFolder(dirPath);
			}//if_else		
			// The data file name carries a timestamp to the second, for example prefix "posarbinv"
			// plus ddMMyyHHmmss plus ".dat".
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
			// Any code outside the five export types, such as IMPORT_PAYMENTS, keeps this prefix
			// and runs no export method, so its empty file is deleted again in finally.
			String hlp = "POSINTERFACE";
			switch(exportType)
			{
				case EXPORT_TYPE_CUSTOMERS: hlp = "posarbcus";
											break;
				case EXPORT_TYPE_INVOICES: hlp = "posarbinv";
											break;
				case EXPORT_TYPE_PURCHASEORDERS: hlp = "pospobord";
											break;
				case EXPORT_TYPE_RECEIPTS: hlp = "pospobrct";
											break;
				case EXPORT_INVDAILY: hlp = "pos_artrans";
											break;
			}//switch
			// Only the daily export produces a .csv file; the other four types produce .dat files.
			if(exportType == EXPORT_INVDAILY)
			{
				printFileName = hlp + sdf.format(Calendar.getInstance().getTime()) + ".csv";
			}else{
				printFileName = hlp + sdf.format(Calendar.getInstance().getTime()) + ".dat";
			}//if_else
			
			directory = new java.io.File(dirPath);
			file = new java.io.File(directory, printFileName);
			try{
				// createNewFile returns false instead of throwing when the file already exists;
				// only an IOException is logged, closes the log and is rethrown to the outer
				// catch.
				file.createNewFile();
			}catch(IOException ioe)
			{
				showMessage(logProcessing, res.getString("msgDirectoryInvalid"));
				closeLog(logProcessing);
				throw ioe;
			}//try-catch					
           	// The file exists at this point, so the stream opens in append mode and adds to any
           	// content left by a run of the same type in the same second.
           	fos = new java.io.FileOutputStream(file.getAbsolutePath(), file.exists());
			osw = new java.io.OutputStreamWriter(fos, asciiCharset);
			
			// Reset here so that a failure recorded by an earlier export on the same instance does
			// not make this run throw.
			success = true;

			switch(exportType)
			{
				case EXPORT_TYPE_CUSTOMERS: exportCustomers(plant, osw, logProcessing);
											break;
				case EXPORT_TYPE_INVOICES: exportInvoices(plant, osw, logProcessing);
											break;
				case EXPORT_TYPE_PURCHASEORDERS: exportPurchaseOrders(plant, osw, logProcessing);
											break;
				case EXPORT_TYPE_RECEIPTS: exportReceipts(plant, osw, logProcessing);
											break;											
				case EXPORT_INVDAILY: exportInvDaily(plant, osw, logProcessing);
											break;											
			}//switch
				
			// One commit after the export method returns, so all records marked during the run are
			// committed together; a ServerArchipelException from an export method skips the commit
			// and leaves through finally.
			Transaction.commit();
		}catch(IOException ex)
		{
			// An IOException goes to ExceptionHandlerServer.handle, and the method then carries on
			// to finally and the success check.
			ExceptionHandlerServer.handle(ex);
		}finally{
			
			try{
				// The character writer is closed before the byte stream so its buffered characters
				// reach the file first.
				if(osw != null)
				  osw.close();
				if(fos != null)
				  fos.close();
				// A data file with no bytes is deleted, so a run that wrote no valid line leaves
				// no empty file behind; a failed delete is only logged.
				if(file != null && file.length() < 1){
				  boolean isDeleted = file.delete();
				  if(!isDeleted){
					  throw new ServerArchipelException("Error deleting directory!");
				  }//if
				}//if
           }catch(Exception ex)
           {
        	  ExceptionHandlerServer.handleWithLogOnly(ex, "");
           }//try-catch
			try{
				if(logProcessing != null)
				  logProcessing.close();
			}catch(Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}//try-catch
		}//try-catch
		
		// Only the success flag turns the run into an exception; records rejected by the customer,
		// invoice or daily exports are only counted and logged.
		if(success == false)
		{
			throw new ServerArchipelException("POS process failed");
		}//if
	}//export

	
	
	/*
	 * Log File Processing methods
	 */
    //Log functions
	protected static void addToLog(FileWriter fw, String message)
		throws IOException {
		// Each message becomes one CRLF-terminated line in the log.
		fw.write(message + CRLF);
	}//addToLog


	
	/**
	 * Builds the log name from the given base, a type suffix and a yyyyMMdd_HHhmm stamp, for
	 * example base + "INV" + "_" + stamp + ".txt", inside the log folder's "processes" subfolder.
	 */
	protected File createLogFile(String fileName, int exportType) {
		    Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
			String logMask = sdf.format(cal.getTime());

			switch(exportType)
			{
				case EXPORT_TYPE_CUSTOMERS: fileName += "CUST"; break;
				case EXPORT_TYPE_INVOICES: fileName += "INV";break;
				case EXPORT_TYPE_PURCHASEORDERS: fileName += "PO";break;
				case EXPORT_TYPE_RECEIPTS: fileName += "RECEIPTS";break;
				case EXPORT_INVDAILY: fileName += "INVDAILY";break;
				case IMPORT_PAYMENTS: fileName += "IMPPAYMENTS";break;
			}//switch	

			
			fileName +=  "_" +	logMask + ".txt";
			String folder = ABSFolders.getInstance().getLogFolder()
							+ File.separatorChar + "processes";
			// Creates the processes folder when it is missing, so the FileEncodingWriter in export
			// does not fail on a fresh installation.
			HelperTools.makeFolder(folder);
			return new File(folder, fileName);
	}//createLogFile
    
	/**
	 * Null-tolerant close; a failure is logged with the expToPos text and is not rethrown.
	 */
	private void closeLog(FileWriter fw)
	{
		try{
		  if(fw!=null)fw.close();
		}catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("expToPos") );
		}//try-catch
	}//closeLog
	
    /**
     * Never throws: a null writer is ignored and write errors are only logged, so an export keeps
     * running when its log cannot be written.
     */
    protected static void showMessage(FileWriter fw, String message) {
    	if(fw==null)
    		return;
		try {
			addToLog(fw, message);
		} catch (IOException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to") );
		}//try-catch
	}//showMessage	          
	


	
	/**
	 * 
	 * exportCustomers
	 */
	private void exportCustomers(Plant plant, OutputStreamWriter osw, FileWriter log) 
			throws ServerArchipelException,IOException {
		
		// Writes the log heading, the current time, a blank line, the column titles and a dash
		// line before any customer is processed.
		showMessage(log, res.getString("logExpCustomers"));
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String hlp = sdf.format(Calendar.getInstance().getTime());
		showMessage(log, res.getString("logExportDateTime") + hlp);
		showMessage(log, "");
		int col_action=10;
		int col_unit=10;
		int col_customerNumber=20;
		int col_name=30;
		int col_city=30;
		int col_date=14;
		int col_status=100;
		// Sum of the seven column widths plus one for each separator: 10+10+20+30+30+14+100+7 =
		// 221 dashes.
		int maxLength = col_action + 1 +col_unit +  1 + col_customerNumber + 1 + col_name +  1 + col_city + 1 + col_date + 1 + col_status + 1;
		hlp = formatString(res.getString("colCust_Action"), col_action) + " " + formatString(res.getString("colCust_Plant"),col_unit) + " " + formatString(res.getString("colCust_CustomerNumber"), col_customerNumber) + " " + formatString(res.getString("colCust_Name"), col_name) + " " + formatString(res.getString("colCust_City"), col_city) + " " + formatString(res.getString("colCust_DateActive"), col_date) + " " + formatString(res.getString("colCust_Status"), col_status);
		showMessage(log, hlp);
		hlp = formatString(DASH, maxLength, false, DASH_CH);
		showMessage(log, hlp);
		
		int totalExported = 0;
		int totalErrors = 0;
		// Customers to export are selected by the DAO for the date taken in initialize and the
		// plant language.
		ArrayList custIDs = pdCustomer.getAllCustomersForPosExport(currentDate, plant.getLanguage());
		if( custIDs != null && custIDs.size() > 0)
		{
			Customer cust = null;
			String status = "";
			boolean ok = false;
			String line="";
			String msg = "";
			String action="";
			Iterator it = custIDs.iterator();
			while(it.hasNext())
			{
				cust = (Customer)it.next();
				line=""; msg = ""; status = res.getString("logStatusOK");
		    	ok = true;
				// Record layout: ABS; action; number; business unit; district; date active; area
				// code; phone; legal name; street; street2; city; state; zip; country; remark; "30
				// NET"; "YES"; statement flag; date active; date inactive, ending in CRLF.
				line = "ABS;";
				// A customer that has no finance export date yet is sent as CREATE; one that has
				// been exported before is sent as UPDATE.
				if(cust.getExportDateFin()==null)
				    action = "CREATE";
				else
					action = "UPDATE";
				line += (action + ";");
				
				// formatString truncates before padding, so 4521 becomes "0004521" and 12345678
				// becomes "1234567".
				line += formatString(nf0.format(cust.getNumber()), 7, true, '0') + ";";		
				// Business unit code left-padded with zeros to three characters, so "7" becomes
				// "007" and a longer code keeps its first three characters.
				line += (formatString( fmt(cust.getDefaultBU().getCode()), 3, true, '0' ) + ";");
				line += (nf0.format(cust.getCustomerBillingInfo().getDistrict()) + ";");
				line += (dateFormat.format(cust.getDateActive()) + ";");								//Date customer was active
				// checkPhoneNumber returns [area, phone]; fmt turns a null part into an empty
				// field.
				ArrayList checkPhone = checkPhoneNumber(cust.getPhoneNo());
				String area = (String)checkPhone.get(0);
				String ph	= (String)checkPhone.get(1);
				line += fmt(area) + ";";												//Area Code in format NNN
				line += (fmt(ph) + ";");												//Phone Nr in format NNNNNNN
				
				if(ok)
				    line += (fmt(cust.getLegalName()) + ";");	
				if(ok)
				{		
				  line += (fmt(cust.getMailAddress().getStreet()) + ";");
				  line += (fmt(cust.getMailAddress().getStreet2()) + ";");
				  line += (fmt(cust.getMailAddress().getCity()) + ";");
				  // The state must be exactly two characters; otherwise ok turns false, the status
				  // names the bad state, and the remaining fields and the write are skipped.
				  if(cust.getMailAddress().getState() != null && cust.getMailAddress().getState().length() == 2)
				  {
					  line += (fmt(cust.getMailAddress().getState()) + ";");				  
				  }else
				  {
					  ok = false;
					  status = res.getString("errCustState") + " " + fmt(cust.getMailAddress().getState());
				  }//if_else
				}//if
				
				if(ok)
				{
				  line += (fmt(cust.getMailAddress().getZipCode()) + ";");

				  line += (fmt(cust.getCountry().getCode()) + ";");
				  line += (fmt(cust.getRemark()) + ";");
				}//if
				// The payment terms and the following YES field are constant for every exported
				// customer.
				if(ok)
				    line = line + "30 NET" + ";";
				if(ok)	
				    line = line + "YES" + ";";
				if(ok)
				{
				  line += (nf0.format(cust.getCustomerBillingInfo().getStatementFlagCode()) + ";");	//Send statement flag from the database
				  line += (dateFormat.format(cust.getDateActive()) + ";");								//Date customer was active
				  // The inactive date is left empty when it equals ABSUtil.getABSMaxDate();
				  // otherwise it is written in dd-MMM-yyyy form.
				  line += (ABSUtil.compareSQLDates(cust.getDateInactive(), ABSUtil.getABSMaxDate())==0?"":dateFormat.format(cust.getDateInactive())) /*Date customer was inactive*/ + "\r\n";
				}//if
				
				
				// Only customers that passed every check reach the file; the log entry below is
				// written for every customer.
				if(ok){
					osw.write(line);
					osw.flush();
				}//
					
				msg = formatString(action, col_action)	+ " "+ 
					formatString(cust.getDefaultBU().getCode(), col_unit) + " "+
					formatString(nf0.format(cust.getNumber()), col_customerNumber) + " " +
					formatString(cust.getLegalName(), col_name) + " "+
					formatString(cust.getMailAddress().getCity(), col_city)+ " "+
					formatString(dateFormat.format(cust.getDateActive()), col_date) + " " + 
					formatString(status, col_status);
					
				showMessage(log, msg);
				// Only written customers are passed to updateCustomerForPosExport and counted as
				// exported; the others are counted as errors.
				if(ok){
				  pdCustomer.updateCustomerForPosExport(cust.getID()) ;
				  totalExported++;
				}else
					totalErrors++;
			}//while
		}//if
		hlp = formatString(DASH, maxLength, false, DASH_CH);
		showMessage(log, hlp);
		hlp = res.getString("logExportedLines") + " " + nf0.format(totalExported);
		showMessage(log, hlp);
		hlp = res.getString("logNotExportedLines") + " " + nf0.format(totalErrors);
		showMessage(log, hlp);
		showMessage(log, " ");
		
	}//exportCustomers

	
	/**
	 * Counts customers in the list that have no finance export date and whose legal name equals
	 * the given one; it returns false when two or more match, so two new customers with the same
	 * name give false.
	 */
	private boolean checkCustomerLegalName(String legalName, ArrayList customers)
	{
		int i=0;
		Iterator it = customers.iterator();
		Customer cust = null;
		while(it.hasNext())
		{
			cust = (Customer)it.next();
			if(cust.getExportDateFin()==null)
			{
				if(cust.getLegalName().equals(legalName))
					i++;
			}//if
		}//while
		if(i>1)
			return false;
		else
			return true;		
	}//checkCustomerLegalName	

	
	/**
	 * Keeps only the ASCII digits of the input and splits them into a three-digit area code and a
	 * phone number; null input is treated as empty.
	 */
	private ArrayList checkPhoneNumber(String input)
	{
		String myString = input;
		if(myString==null)
		   myString = "";
		String hlp = "";
		StringBuilder sb = new StringBuilder(hlp);
		char c = ' ';
		for(int i=0; i<myString.length(); i++){
			c = myString.charAt(i); 
			if(c == '0' || c == '1' || c == '2' || c == '3'|| c == '4'|| c == '5'|| c == '6'|| c == '7'|| c == '8'|| c == '9')
			{
				sb.append(myString.charAt(i));
			}//if
		}//for

		hlp = sb.toString();	
		String area = null;
		String phone = null;
		// "(555) 123-4567" gives the 10 digits 5551234567, so area "555" and phone "1234567" (the
		// last seven); eight or nine digits give the first three as area and the rest as phone;
		// seven or fewer give a null area.
		if(hlp.length() > 7)
		{
			area = hlp.substring(0,3);
			if(hlp.length() >= 10)
				phone = hlp.substring(hlp.length()-7, hlp.length());
			else	
				phone = hlp.substring(3, hlp.length());
		}else{
			area = null;
			phone = (hlp.trim().equals("")?null:hlp);
		}//if_else
		
		//return a list
		ArrayList result = new ArrayList(2);
		result.add(0, area);
		result.add(1, phone);
		return result;
		
	}//checkPhoneNumber
	

	
	/**
	 * 
	 * exportInvoices
	 */
	private void exportInvoices(Plant plant, OutputStreamWriter osw, FileWriter log) 
			throws ServerArchipelException,IOException {
		// The invoice log has two heading rows, titles and subtitles, over the same column widths.
		showMessage(log, res.getString("logExpInvoices"));
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String hlp = sdf.format(Calendar.getInstance().getTime());
		showMessage(log, res.getString("logExportDateTime") + hlp);
		showMessage(log, "");
		int col_action= 10;
		int col_customer = 20;
		int col_invoice = 20;
		int col_date = 14;
		int col_line = 8;
		int col_amount = 20;
		int col_status = 100;
		// 10+20+20+14+8+20+100 plus seven separators gives a dash line of 199 characters.
		int maxLength = col_action + 1 +col_customer +  1 + col_invoice + 1 + col_date +  1 + col_line + 1 + col_amount + 1 + col_status + 1;
		hlp = formatString(res.getString("colInv_Action"), col_action) + " " + formatString(res.getString("colInv_Customer"), col_customer, true, ' ') + " " + formatString(res.getString("colInv_Invoice"), col_invoice, true, ' ') + " "  + formatString( " ", col_date) + " " + formatString(res.getString("colInv_Line"), col_line, true, ' ') + " " + formatString(res.getString("colInv_InvoiceAmount"), col_amount, true, ' ')  + " "+ formatString(res.getString("colInv_Status"), col_status);
	
		showMessage(log, hlp);
		hlp = formatString(" ", col_action )		+ " "+ 
			  formatString(res.getString("colInv_CustNr"), col_customer, true, ' ') + " " +
			  formatString(res.getString("colInv_InvNr"), col_invoice, true, ' ') + " " +
			  formatString(res.getString("colInv_Date"), col_date) + " "+
			  formatString(res.getString("colInv_LineNr"), col_line, true, ' ')  + " "+
			  formatString(res.getString("colInv_InvAmount"), col_amount, true, ' ') + " " + 
			  formatString(" ", col_status);
			
		showMessage(log, hlp);
		hlp = formatString(DASH, maxLength, false, DASH_CH);
		showMessage(log, hlp);
		
		int totalExported = 0;
		int totalErrors = 0;
		// Headers come from the DAO first; their lines are loaded one header at a time in the
		// loop.
		ArrayList invoicesHeader = pdInvoiceHeaderForExport.getInvoicesForPosExport();
		if( invoicesHeader != null && invoicesHeader.size() > 0)
		{
		InvoiceHeader ih = null;
		InvoiceLine il = null;
		Iterator itLines = null;
		String line = "";
		String status = "";
		String msg = "";
		String action = "";
		boolean ok = false;
		boolean invOK = true;
		Iterator it = invoicesHeader.iterator();
		
		
		while( it.hasNext() )
		{
		   ih = (InvoiceHeader)it.next();
		   // Lines are attached before the checks, so a header whose line query returns nothing is
		   // recognised by the empty-lines test below.
		   ih.setInvoiceLines(
				   pdInvoiceHeaderForExport.getInvoiceLinesForPosExport(ih.getID())
				   );
		   if(ih==null ){
		       it.remove();
		       continue;
		   }//if
		   // Headers without lines are dropped from the list and skipped without being logged or
		   // counted.
		   if(ih.getInvoiceLines()==null || ih.getInvoiceLines().size() <= 0){
		       it.remove();
		       continue;
		   }//if


			// First pass: the invoice is checked line by line and stops at the first line whose
			// turnover group code has a non-digit; that line is logged and nothing of the invoice
			// is written.
			invOK = true;
			itLines = ih.getInvoiceLines().iterator();
			while(invOK && itLines.hasNext())
			{
			    il = (InvoiceLine)itLines.next();	
			    il.setInvoiceHeader(ih);
			    action = "CREATE";
			    
			  //special cases
					if(il.getTurnoverGroup() != null)
					{
						if (!ABSUtil.containsJustDigits(il.getTurnoverGroup().getCode()))
						{
							invOK = false;
							status = res.getString("errInvTurnoverGroupCode") + il.getTurnoverGroup().getCode();
							
							// The exported amount is the adjustment amount when the line has an
							// adjustment reason, and the line amount otherwise; the same rule is
							// applied in the second pass.
							double amountToExport;
							amountToExport = il.getAmount();
							if(il.getAdjustmentReason() != null){
								amountToExport = il.getAdjustmentAmount();
							}//if
							
							msg = formatString(action, col_action)	+ " "+ 
								  formatString(nf0.format(ih.getDebtor().getNumber()), col_customer, true, ' ') + " " +
								  formatString(nf0.format(ih.getInvoiceNumber()), col_invoice, true, ' ') + " " +
								  formatString(dateFormat.format(ih.getInvoiceDate()), col_date) + " "+
								  formatString(nf0.format(il.getLineNumber() ), col_line, true, ' ') + " "+ 
								  formatString(nfAmount.format(ABSUtil.round(amountToExport, 2)), col_amount, true, ' ')  + " "+
								  formatString(status, col_status);
							showMessage(log, msg);
		
		
						}//if
					}//if
			}//while
			// Second pass, only for invoices that passed the first pass: each line becomes one
			// record.
			if(invOK)
			{
				itLines = ih.getInvoiceLines().iterator();
				while(itLines.hasNext())
				{
				    il = (InvoiceLine)itLines.next();
					line=""; msg = ""; status = res.getString("logStatusOK");
			    	ok = true;
					// Record layout: ABS; CREATE; debtor; INVOICE; unit; district; invoice number;
					// invoice date twice; header pay amount; reference; line number; account; line
					// amount; 1; text; customer; quantity; price; purchase order.
					line += "ABS" + ";";
					line += "CREATE" + ";";
					// Debtor number zero-padded to seven characters, as in the customer file.
					line += formatString(fmt(nf0.format(ih.getDebtor().getNumber())), 7, true, '0') + ";";
			
					line += ("INVOICE") + ";";
					// Three-character business unit code, for example "007", reused in the account
					// string below.
					String plantStr = formatString( 
										ih.getInvoiceBusinessUnit().getCode(), 3, true, '0' 
					);
					line += plantStr + ";";
					line += (fmt(nf0.format(ih.getDebtor().getCustomerBillingInfo().getDistrict() )) + ";");	
					line += (fmt(nf0.format(ih.getInvoiceNumber())) + ";");
					line += (dateFormat.format(ih.getInvoiceDate()) + ";");
					line += (dateFormat.format(ih.getInvoiceDate()) + ";");
		
					// The header's pay-this amount is repeated on every line record of the
					// invoice; the line's own amount follows after the account.
					line += fmt(nfAmount.format(ABSUtil.round(ih.getPayThisAmount(),2))) + ";";
					// The reference is the line description without CR, LF or semicolons, cut to
					// 30 characters.
					String reference = fmt(il.getDescription());
					if(reference != null && !reference.equals(""))
						reference = reference.substring(0, Math.min(30, reference.length() ) );
					
					line += (reference + ";");
					line += (fmt(nf0.format(il.getLineNumber())) + ";");
					// A turnover group code longer than six characters is cut to its first six,
					// and a shorter one is left-padded with zeros, so "42" becomes "000042"; a
					// line without a group gets "000000".
					hlp = "";
					if(il.getTurnoverGroup()!=null)
					{
						hlp = il.getTurnoverGroup().getCode();
						if(hlp.length() > 6)
							hlp = hlp.substring(0, 6);
						else
							hlp = formatString(hlp, 6, true, '0');
					}//if
					
					if(hlp == null || hlp.equals(""))
					{
						hlp = "000000";
					}//if
					

					// A code that fails the digit check here stops only this line from being
					// written; the header is still passed to updateInvoiceForPosExport after the
					// loop.
					if (!ABSUtil.containsJustDigits(hlp))
					{
						ok = false;
						status = res.getString("errInvTurnoverGroupCode") + hlp;
					}//if
					
					// With unit "007" and group "000042" the account becomes
					// "01.007.000042.01.000.00000".
					hlp = "01." + plantStr + "." + hlp + ".01.000.00000";
					line += (hlp + ";");
					
					//total amount
					double amountToExport;
					amountToExport = il.getAmount();
					if(il.getAdjustmentReason() != null){
						amountToExport = il.getAdjustmentAmount();
					}//if
					
					line += (fmt(nfAmount.format(ABSUtil.round(amountToExport, 2))) + ";");
					line += "1" + ";";
					hlp="";
					// Product lines with a wearer employment prefix the text with the wearer
					// number and full name, then add the line code and description.
					if(il instanceof InvoiceLineProduct && ((InvoiceLineProduct)il).getWearerEmployment() != null){
					    hlp = fmt(nf0.format(((InvoiceLineProduct)il).getWearerEmployment().getWearer().getWearerNumber())) + " " + fmt(((InvoiceLineProduct)il).getWearerEmployment().getWearer().getFullName()) + " ";
					}//if
					hlp += (fmt(il.getCode()) + " " + fmt(il.getDescription()))  ;
					line += (hlp + ";");
					// The customer number, not the debtor, is right-aligned in ten spaces.
					line += (formatString(fmt(nf0.format(ih.getCustomer().getNumber())), 10, true, ' ') + ";");
					// String.valueOf of a quantity such as 1234.0 gives "1234.0"; the part before
					// the dot is grouped to "1,234", and a negative value keeps its sign as
					// "-1,234".
					hlp = String.valueOf(il.getBilledQty());
					hlp = hlp.substring(0,hlp.indexOf('.'));
					line += formatStringSeparator(hlp) + ";";
		
					// Prices above zero are written with two decimals and grouping; zero or
					// negative prices are written as "0".
					if(il.getPrice() > 0)
					{
						hlp = nfAmount.format(ABSUtil.round(il.getPrice(), 2));
						int first_pos = hlp.indexOf('.');
						if( first_pos < 0)
						{
						   line += formatStringSeparator(hlp) + ";";
						}else{
						   // Only the integer part gets separators; the decimal part is appended
						   // as formatted, e.g. "1234.50" becomes "1,234.50".
						   line += formatStringSeparator(hlp.substring(0, first_pos)) + hlp.substring(first_pos, hlp.length()) + ";";
						}//ifs
					}else{
						line += ('0') + ";";
					}//if_else
					// The purchase order reference is the last field, empty when the header has
					// none, and the record ends with CRLF.
					hlp="";
					if(ih.getPurchaseOrder() != null)
						hlp = ih.getPurchaseOrder();
					line += hlp + "\r\n";
					
					if(ok)
					{
						osw.write(line); 
						osw.flush();
					}//if
					msg = formatString(action, col_action)	+ " "+ 
						  formatString(nf0.format(ih.getDebtor().getNumber()), col_customer, true, ' ') + " " +
						  formatString(nf0.format(ih.getInvoiceNumber()), col_invoice, true, ' ') + " " +
						  formatString(dateFormat.format(ih.getInvoiceDate()), col_date) + " "+
						  formatString(nf0.format(il.getLineNumber() ), col_line, true, ' ') + " "+ 
						  formatString(nfAmount.format(ABSUtil.round(amountToExport, 2)), col_amount, true, ' ')  + " "+
						  formatString(status, col_status);
					showMessage(log, msg);
					
					// invOK records whether every line was written, but every line of the invoice
					// is still processed and counted.
					invOK = invOK && ok; 
					
					if(ok){ 
						totalExported++; 
					}else{ 
						totalErrors++; 
					}//if
				}//while lines	
					// The header is marked after all its lines have been processed.
					pdInvoiceHeaderForExport.updateInvoiceForPosExport(ih.getID());
		   }else
			   totalErrors++;
		   
		   // Processed headers are removed from the list as the loop goes.
		   it.remove();
		   
		}//while of invoiceheaders
		}//if
		
		hlp = formatString(DASH, maxLength, false, DASH_CH);
		showMessage(log, hlp);
		hlp = res.getString("logExportedLines") + " " + nf0.format(totalExported);
		showMessage(log, hlp);
		hlp = res.getString("logNotExportedLines") + " " + nf0.format(totalErrors);
		showMessage(log, hlp);
		showMessage(log, " ");
		
	}//exportInvoices
	
	//formatStringSeparator
	private String formatStringSeparator(String hlp) {
		// Inserts a comma before every group of three characters counted from the right, skipping
		// the position right after a minus sign: "1234567" gives "1,234,567", "-123" gives "-123",
		// and "123" is unchanged.
		StringBuilder new_hlp = new StringBuilder("");
		for(int i=0; i < hlp.length(); i++)
		{
			if(i != 0 && hlp.charAt(i - 1) != '-' && ((hlp.length() - i) % 3) == 0)
				new_hlp.append(",");
			
			new_hlp.append(  hlp.charAt(i) );
		}//for
		return new_hlp.toString();
	}//formatStringSeparator
	
	/**
	 * 
	 * exportPurchaseOrders
	 */
	private long exportPurchaseOrders(Plant plant, OutputStreamWriter osw, FileWriter log) 
			throws ServerArchipelException, IOException {
	    
	
		showMessage(log, res.getString("logExpPOH"));
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String hlp = sdf.format(Calendar.getInstance().getTime());
		showMessage(log, res.getString("logExportDateTime") + hlp);
		showMessage(log, "");
		int col_action=10;
		int col_supplier=15;
		int col_poNumber=15;
		int col_approvalDate=15;
		int col_poLine=15;
		int col_qty=15;
		int col_amount=15;
		int col_status=40;
		// The loop adds the eight column widths, 10+15*6+40 = 140, and the step below brings the
		// dash line to 148 characters.
		int maxLength = 0;
		for(int i=0; i<=7;i++){
			if(i==0){
				maxLength += col_action;
			}else if (i==1){
				maxLength += col_supplier; 
			}else if(i==2){
				maxLength += col_poNumber;
			}else if(i==3){
				maxLength +=col_approvalDate;
			}else if(i==4){
				maxLength += col_poLine;
			}
			else if(i==5){
				maxLength += col_qty;
			}else if(i==6){
				maxLength +=col_amount;
			}else if(i==7){
				maxLength +=col_status;
			}
		}
		//one separator per column
		maxLength = maxLength + 8;
		
		hlp = formatString(res.getString("colInv_Action"), col_action) + " " + formatString(res.getString("colSupplier"), col_supplier) + " " + formatString(res.getString("colPoh_Number"), col_poNumber) + " " + formatString(res.getString("colInv_Date"), col_approvalDate) + " " + formatString(res.getString("colPol_Line"),col_poLine) + " " + formatString(res.getString("colQty"), col_qty) + " " + formatString(res.getString("colPol_Amount"), col_amount) + " " + formatString(res.getString("colCust_Status"), col_status);
		showMessage(log, hlp);
		hlp = formatString(DASH, maxLength, false, DASH_CH);
		showMessage(log, hlp);
		
		int totalExported = 0;
		int totalErrors = 0;
		// With no headers the method logs errNoRows and returns 0 before the totals are written.
		ArrayList pohList = pdPurchaseOrderHeader.getPOHForPosExport();
		if( pohList==null || pohList.size()==0)
		{
			hlp = res.getString("errNoRows");
			showMessage(log, hlp);
			return 0;
		}//if
		PurchaseOrderHeader poh = null;
		PurchaseOrderLine pol = null;
		Iterator itLines = null;
		String status = "";
		boolean okPOH = false;
		boolean okPOL = false;
		String line = "";
		String msg = "";
		String action = "";
		String line_poh = "";
		ArrayList polForUpdate = null;
		HashMap itemPolForUpdate = null;
		Iterator itPOH = pohList.iterator();
		//iterates all Purchase Orders Header
		while(itPOH.hasNext())
		{
			poh = (PurchaseOrderHeader)itPOH.next();
			// Headers with no lines are skipped without a log entry.
			if(poh==null || poh.getAllPurchaseOrderLines()==null || poh.getAllPurchaseOrderLines().size() == 0){
				continue;
			}//if
			
			// getAction_POH returns 0 for a new approved order, 2 for a changed exported one, 1
			// for an order that is not approved and has no real export date, and -1 for a
			// discrepancy that is decided line by line.
			int intAction = this.getAction_POH(poh);
			int maxActionPO = 0;
			line="";
			/*1)CREATE ABS -> ABS -> STANDARD: POH.50 + FIN_EXP_DATE=MAX_DATE, 
			 *2)UPDATE ABS -> ABS -> STANDARD: POH.50 + FIN_EXP_DATE != MAX_DATE
			 * 3)CANCEL ABS -> ABS -> STANDARD: POH.50 + FIN_EXP_DATE != MAX_DATE + POH.TIMESTAMP > FIN_EXP_DATE
			 */
			if(intAction==0)
			{
				action = "CREATE";
				maxActionPO=1;
			}else if(intAction==2)
			{
				action = "CANCEL";
				maxActionPO = 0;
			}
			else if(intAction==1){
				action = "CREATE";
			}
			else if(intAction==-1){
				action = "UPDATE";
			}
			// For code 0 the header is processed twice: first as CREATE with the ordered quantity,
			// then as CANCEL with code 4 and the negated cancelled quantity, so 10 ordered and 3
			// cancelled give records with 10 and -3.
			for(int k=0; k<=maxActionPO;k++){
				if(k==1){
					intAction = 4;
					action = "CANCEL";
				}
				// Header part of every record: PO number; supplier number; approval date; the
				// constant "Standard".
				line_poh = nf0.format(poh.getPurchaseOrderNumber())+";";
				line_poh+=nf0.format(poh.getSupplier().getSupplierNumber())+";";
				line_poh+=dateFormat.format(poh.getApprovalDate())+";";
				line_poh+="Standard"+";";
				itLines = poh.getAllPurchaseOrderLines().iterator();
				okPOH=true;
				// Each pass collects its records here so that a header's records are written all
				// together, or none at all.
				polForUpdate = new ArrayList();
				while(itLines.hasNext())
				{
					// Per-line copies, so an action changed for one line does not carry over to
					// the next line.
					int polIntAction = intAction;
					String polAction = new String(action);
					pol = (PurchaseOrderLine)itLines.next();
					
					// For a discrepancy the line uses quantity code 3: a line already exported
					// with the same ordered quantity stays UPDATE unless its cancelled quantity
					// changed, which makes it CANCEL; any other line is UPDATE.
					if(polIntAction==(-1)){
						polIntAction = 3;
						if(pol.getFinExpDate() != null && ABSUtil.compareTimestamps(pol.getFinExpDate(),
								ABSUtil.getABSMaxTimestamp(), false) != 0 && pol.getQuantityOrdered() == pol.getFinExpQtyOrdered())
						{
							if(pol.getQuantityCancelled() != pol.getFinExpQtyCancelled())//cancel quantity has changed
							{
							    polAction = "CANCEL";	
							}//if
						}else{
							polAction = "UPDATE";
						}
					}//if
					
					int maxactionPOL = 0;
					// When both ordered and cancelled quantities differ from their exported
					// values, the line yields two records: code 5 with the ordered change (12
					// against 10 gives 2), then CANCEL code 6 with the cancelled change (2 against
					// 0 gives -2).
					if(pol.getQuantityOrdered() != pol.getFinExpQtyOrdered()  && pol.getQuantityCancelled() != pol.getFinExpQtyCancelled())
					{
						maxactionPOL = 1;
						polIntAction = 5;
					}
					// The work order is looked up once per line and reused for both records of a
					// split line.
					WorkOrder workorder = pdWorkOrder.getWOInfoForPOExportPOS(pol.getID());
					for(int j=0; j<=maxactionPOL;j++){
						if(j==1 && maxactionPOL==1){
							polAction="CANCEL";
							polIntAction = 6;
						}
						
						line = "ABS;"+polAction+";";//Constant ABS
						line += line_poh;
				    	msg=""; status = res.getString("logStatusOK");
						okPOL = true;
						
						// The bill-to location and address default to the plant address of the
						// purchase order's business unit.
						String sLOCATION = poh.getBusinessUnit().getCode();
						String sADDRESS_LINE1 = poh.getBusinessUnit().getPlant().getAddress().getStreet();
						String sADDRESS_LINE2 = poh.getBusinessUnit().getPlant().getAddress().getStreet2();
						String sCITY = poh.getBusinessUnit().getPlant().getAddress().getCity();
						String sSTATE = poh.getBusinessUnit().getPlant().getAddress().getState();
						String sZIP = poh.getBusinessUnit().getPlant().getAddress().getZipCode();
						String sCOUNTY = poh.getBusinessUnit().getPlant().getAddress().getCounty();
						
						//take the Bill to Location from the work order's business unit when there is one
						if(workorder != null && workorder.getBusinessUnit() != null)
						{
							sLOCATION = workorder.getBusinessUnit().getCode();
							sADDRESS_LINE1 = workorder.getBusinessUnit().getPlant().getAddress().getStreet();
							sADDRESS_LINE2 = workorder.getBusinessUnit().getPlant().getAddress().getStreet2();
							sCITY = workorder.getBusinessUnit().getPlant().getAddress().getCity();
							sSTATE = workorder.getBusinessUnit().getPlant().getAddress().getState();
							sZIP = workorder.getBusinessUnit().getPlant().getAddress().getZipCode();
							sCOUNTY = workorder.getBusinessUnit().getPlant().getAddress().getCounty();
						}
						
						
						// Location is zero-padded to three characters like the other unit codes.
						line += formatString(sLOCATION, 3, true, '0')+";";//BILL-TO LOCATION
						line+=fmt(sADDRESS_LINE1!=null?sADDRESS_LINE1:"")+";";//ADDRESS LINE 1
						line+=fmt(sADDRESS_LINE2!=null?sADDRESS_LINE2:"")+";";//ADDRESS LINE 2
						
						// City, state and zip are cut to 25, 2 and 10 characters after fmt has
						// removed CR, LF and semicolons.
						String city = fmt(sCITY!=null?sCITY:"");
						if(!city.equals("") && city.length()>25)
							city = city.substring(0, 25);
						line+=city+";";//CITY
						String state = fmt(sSTATE!=null?sSTATE:"");
						if(!state.equals("") && state.length()>2)
							state = state.substring(0, 2);
						line+=state+";";//STATE-CODE
						String zipcode = fmt(sZIP!=null?sZIP:"");
						if(!zipcode.equals("") && zipcode.length()>10)
							zipcode = zipcode.substring(0, 10);
						line+=zipcode+";";//ZIP
						line+=fmt(sCOUNTY!=null?sCOUNTY:"")+";";//COUNTY
						
						// Only tax codes T and R are written; any other code, or none, rejects the
						// line with errTaxCode.
						if(pol.getTaxCode()!= null && (pol.getTaxCode().equals("T") || pol.getTaxCode().equals("R")))
							line+=pol.getTaxCode()+";";//TAX-CODE: R-Resale, T-Taxable
						else
						{
							status = res.getString("errTaxCode");
							okPOL = false;
						}//if_else

						
						// Payment terms are checked only while the line is still valid, so the
						// first failure decides the status.
						if(okPOL)
						{
							String descPaymentTerm = poh.getSupplier().getPaymentTerms();
							
							if(!isValidPaymentTerms(descPaymentTerm))
							{
								status = res.getString("errPaymentTerms");
								okPOL = false;
							}else{							
								line+=fmt(descPaymentTerm) + ";";//PAYTERM
							}//if_else
						}//if
						
						// An empty remark, one containing a double quote or semicolon, or one
						// longer than 100 characters is written as an empty field.
						if(poh.getRemark() == null || poh.getRemark().equals(""))
						{
							line+=";";
						}
						else if(poh.getRemark().contains(DOUBLEQUOTES) || poh.getRemark().contains(SEMICOLON) || poh.getRemark().length()>100)
						{
							line+=";";
						}
						else
						{
							String remark = fmt(poh.getRemark());
							line+=remark.substring(0,Math.min(100, remark.length()))+";";
						}
						// -999 means no approval user; an error while loading the user profile is
						// swallowed, and finally still adds the separator so the field count stays
						// the same.
						if(poh.getApprovalUser_id()!=-999)
						{
							try
							{
								SysUserProfile systemUser = new SysUserProfile(poh.getApprovalUser_id());
								pdSysUserProfile.loadInfo(systemUser);
								line+=fmt(systemUser.getRemark());
							}
							catch(Exception e){}
							finally{line+=";";}
						}
						else
							line+=";";
						line+=nf0.format(pol.getConfirmationUser_id())+";";
						
						//line_desc=SP code, Item code, Size code
						String line_desc=pol.getSupplierProductCode()+" "+pol.getProduct().getCode()+" "+pol.getSizeDefinition().getCode();
						line+=line_desc+";";
						// getQty derives the quantity from the line's code, and the amount is that
						// quantity times the purchase price: 3 × 4.50 gives "13.50".
						long qtyPOL = getQty(pol, polIntAction);
					
						line+=nfAmount.format(ABSUtil.round(qtyPOL * pol.getPurchasePrice(), 2))+";";//Amount
						line+=nfAmount.format(ABSUtil.round(qtyPOL, 2))+";";//Quantity_Ordered			
						line+="EACH"+";";//UOM. Units of measure, each - ("EACH).
						line+=nfAmount.format(ABSUtil.round(pol.getPurchasePrice(), 2))+";"; //Price_per_unit. = price

						hlp = "";
						if(pol.getTurnoverGroup() != null)
						{
							hlp = pol.getTurnoverGroup().getCode();
						}//if
						// A missing turnover group becomes "000000" and rejects the line; the
						// digit check runs only while the line is still valid.
						if(hlp == null || hlp.equals(""))
						{
							hlp = "000000";
							okPOL = false;
							status = res.getString("msgErrTurnoverGroup");
						}//if
						if(okPOL && ! ABSUtil.containsJustDigits(hlp))
						{
							okPOL = false;
							status = res.getString("errInvTurnoverGroupCode") + hlp;
						}//if	
						
						//create new for workorder
						String plantStr = formatString(poh.getBusinessUnit().getCode(), 3, true, '0' );
						// When a work order exists, its business unit replaces the order's unit in
						// the account string; unlike invoices, the group code here is neither
						// padded nor truncated.
						if(workorder != null)
						{
							plantStr = formatString(workorder.getBusinessUnit().getCode(), 3, true, '0' );
						}
						hlp = "01." + plantStr + "." + hlp + ".01.000.00000";
						line += (hlp + ";");//.Account
						
						// The status column is left off here and appended when the record is
						// logged, because a record marked ok becomes logStatusOKNotExported when
						// its header fails.
						msg = formatString(polAction, col_action)	+ " "+ 
						formatString(nf0.format(poh.getSupplier().getSupplierNumber()), col_supplier) + " " +
						formatString(nf0.format(poh.getPurchaseOrderNumber()), col_poNumber) + " " +
						formatString(poh.getFinExpDate()==null?"":dateFormat.format(poh.getFinExpDate()), col_approvalDate) + " "+
						formatString(nf0.format(pol.getConfirmationUser_id()), col_poLine) + " "+ 
						formatString(nfAmount.format(ABSUtil.round(qtyPOL * pol.getPurchasePrice(), 2)), col_qty) + " "+
						formatString(nfAmount.format(ABSUtil.round(qtyPOL, 2)), col_amount)+" ";
		
						// The export fields are updated in memory only; they reach the database
						// through updatePOLForPosExport, and only when the whole header succeeds.
						if ( okPOL)
						{
						   pol.setFinExpDate(new Timestamp(System.currentTimeMillis()));
						   pol.setFinExpQtyOrdered(pol.getQuantityOrdered());
						   // The cancelled value is stored only on the last record of a line, so
						   // the code 6 record of a split still compares against the old cancelled
						   // quantity; after the first header pass a line no longer splits in the
						   // CANCEL pass.
						   if(j == maxactionPOL )
						       pol.setFinExpQtyCancelled(pol.getQuantityCancelled());
						}else{
							// One rejected record makes the whole header fail, including records
							// that passed their own checks.
							okPOH = false;
						}//if_else
						
						
						// One map per record holds the line object, the data line, the log text
						// and the status until the header's outcome is known.
						itemPolForUpdate = new HashMap();
						itemPolForUpdate.put("POL", pol);
						itemPolForUpdate.put("msgDatFile", line);
						itemPolForUpdate.put("msgLogFile", msg);
						itemPolForUpdate.put("status", status);
						polForUpdate.add(itemPolForUpdate);
					}//for j - changes
				}//while lines
				
				// On success each record is written with CRLF, logged, persisted and counted, and
				// then the header is marked; with code 0 this happens once in each of the two
				// passes.
				if(okPOH){
					Iterator itPolForUpdate = polForUpdate.iterator();
					while(itPolForUpdate.hasNext())
					{
						HashMap h = (HashMap)itPolForUpdate.next();
						osw.write((String)h.get("msgDatFile") + CRLF);
						osw.flush();
						String logMsg = ((String)h.get("msgLogFile")) + formatString((String)h.get("status"), col_status);

						showMessage(log, logMsg);
						pdPurchaseOrderLine.updatePOLForPosExport(((PurchaseOrderLine)h.get("POL")));
						totalExported++;
					}//while
						pdPurchaseOrderHeader.updatePOHForPosExport(poh.getID());
				}else{
					// On failure nothing is written to the data file; every record of the pass is
					// logged and counted as an error, and records that passed show
					// logStatusOKNotExported.
					Iterator itPolForUpdate = polForUpdate.iterator();
					while(itPolForUpdate.hasNext())
					{
						HashMap h = (HashMap)itPolForUpdate.next();
						String newStatus = (String)h.get("status");
						if(newStatus.equals(res.getString("logStatusOK")))
							newStatus = res.getString("logStatusOKNotExported");
						String logMsg = ((String)h.get("msgLogFile")) + formatString(newStatus, col_status);	
						showMessage(log, logMsg);													
	    				totalErrors++;
					}//while
					// Clearing this flag makes export throw after its cleanup and commit.
					success=false;	
				}//if_else
			}//for k

			
			
		}//while of POHs
		
		hlp = formatString(DASH, maxLength, false, DASH_CH);
		showMessage(log, hlp);
		hlp = res.getString("logExportedLines") + " " + nf0.format(totalExported);
		showMessage(log, hlp);
		hlp = res.getString("logNotExportedLines") + " " + nf0.format(totalErrors);
		showMessage(log, hlp);
		showMessage(log, " ");
		
		// Returns the number of records written; export does not use the value.
		return totalExported;
	}//export PO


	
	/**
	 * Status "50" with no export date, or with the ABS max date, gives 0. A real export date gives
	 * 2 when the status is "50" and the export date is before the header timestamp, and -1
	 * otherwise. Anything else gives 1.
	 */
	private int getAction_POH(PurchaseOrderHeader poh)
	{
	   if("50".equals(poh.getStatus().getCode()) && 
			   (  poh.getFinExpDate()== null ||  ABSUtil.compareSQLDates(poh.getFinExpDate(), ABSUtil.getABSMaxDate())== 0))
		   return 0;
	   else if (poh.getFinExpDate()!=null && ABSUtil.compareSQLDates(poh.getFinExpDate(), ABSUtil.getABSMaxDate())!= 0){
	       if("50".equals(poh.getStatus().getCode()) && 
	               poh.getFinExpDate()!= null && ABSUtil.compareSQLDates(poh.getFinExpDate(), ABSUtil.getABSMaxDate())!= 0 &&
	               ABSUtil.compareSQLDates(poh.getFinExpDate(), poh.getTimestamp()) < 0 )
	               return 2;
	       else
	           return -1;//we have a DISCREPANCY
	   }//if_else
	   else 
		   return 1;	
	}//getAction_POH
   
	/**
	 * Codes 4, 0, 1 and 2 give the negated cancelled quantity, the ordered quantity, ordered minus
	 * cancelled, and the cancelled change since the last export.
	 */
	private long getQty(PurchaseOrderLine pol, int action)
	{
		if(action==4)
			return (-(pol.getQuantityCancelled()));
		else if(action==0)
			return (pol.getQuantityOrdered());
		else if(action==1){
			return (pol.getQuantityOrdered()- pol.getQuantityCancelled());
		}else if(action==2){
			return (pol.getQuantityCancelled()- pol.getFinExpQtyCancelled());
		}else if(action==3 && 
		        (pol.getFinExpDate()==null || ABSUtil.compareTimestamps(pol.getFinExpDate(), ABSUtil.getABSMaxTimestamp(),false) == 0)){
		    // For code 3, a line never exported (no date or max date) sends ordered minus
		    // cancelled; otherwise the ordered change is sent first, and only if ordered is
		    // unchanged the cancelled change as old minus new, so 2 exported and 5 now gives -3.
		    return (pol.getQuantityOrdered() - pol.getQuantityCancelled());
		}else if(action==3 && pol.getQuantityOrdered() != pol.getFinExpQtyOrdered()){
			return (pol.getQuantityOrdered() - pol.getFinExpQtyOrdered());
		}else if(action==3 && pol.getQuantityCancelled() != pol.getFinExpQtyCancelled()){
			return (pol.getFinExpQtyCancelled()- pol.getQuantityCancelled());
		}else if(action == 5 && pol.getQuantityOrdered() != pol.getFinExpQtyOrdered()){
			return (pol.getQuantityOrdered() - pol.getFinExpQtyOrdered());
		}else if(action == 6 && pol.getQuantityCancelled() != pol.getFinExpQtyCancelled()){
			return (pol.getFinExpQtyCancelled()- pol.getQuantityCancelled());
		}else//-1 discrepancy
			return 0;
	}//getQty
	
	/**
	 * 
	 * exportReceipts
	 */
	private void exportReceipts(Plant plant, OutputStreamWriter osw, FileWriter log) 
			throws ServerArchipelException, IOException {
	    
	
		// Receipts get no validation: every non-null row is written and counted, so the error
		// total stays 0.
		showMessage(log, res.getString("logExpPOH"));
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String hlp = sdf.format(Calendar.getInstance().getTime());
		showMessage(log, res.getString("logExportDateTime") + hlp);
		showMessage(log, "");
		int col_poNumber=12;		
		int col_supplier=20;		
		int col_srNumber=20;
		int col_receiveDate=20;
		int col_poLine=30;
		int col_qty=30;
		// Six widths (132) plus five separators and two more characters give a 139-character dash
		// line.
		int maxLength = col_poNumber + 1 +col_supplier +  1 + col_srNumber + 1 + col_receiveDate +  1 + col_poLine + 1 + col_qty + 2;
		hlp = formatString(res.getString("colPoh_Number"), col_poNumber) + " " + formatString(res.getString("colSupplier"), col_supplier) + " " + formatString(res.getString("colReceiptNr"), col_srNumber) + " " + formatString(res.getString("colInv_Date"), col_receiveDate) + " " + formatString(res.getString("colPol_Line"),col_poLine) + " " + formatString(res.getString("colQty"), col_qty);
		showMessage(log, hlp);
		hlp = formatString(DASH, maxLength, false, DASH_CH);
		showMessage(log, hlp);
		
		int totalExported = 0;
		int totalErrors = 0;
		// With no receipts for the plant the method logs errNoRows and returns without writing
		// totals.
		ArrayList srhList = pdReceiveInStockHistory.getRSHForPosExport(plant);
		if(srhList==null || srhList.size()==0)
		{
			hlp = res.getString("errNoRows");
			showMessage(log, hlp);
			return;
		}//if
		ReceiveInStockHistory rsh = null;
		String line = "";
		String msg = "";
		Iterator itSRH = srhList.iterator();
		while(itSRH.hasNext())
		{
			rsh = (ReceiveInStockHistory)itSRH.next();
			if(rsh==null){
				continue;
			}//if
			
			// Layout: ABS; CREATE; PO number; system user; receipt number; process unit; receipt
			// ID; receive date; quantity; EACH; location; bin.
			line="ABS;CREATE;";
			line+=nf0.format(rsh.getPurchaseOrderNumber())+";";//PO_NBR . Purchase Order Number
			line+=nf0.format(rsh.getSystemUserID())+";";
			line+=nf0.format(rsh.getReceiptNumber())+";";
			line+=formatString(rsh.getProcessBusinessUnit().getCode(), 3, true, '0')+";";//ProcessBusinessUnit
			line+=nf0.format(rsh.getID())+";";//ID
			line+=dateFormat.format(rsh.getReceiveDate())+";";//ReceiveDate
			line+=nfAmount.format(ABSUtil.round(rsh.getQuantity(), 2))+";";//Quantity_Received			
			line+="EACH"+";";//UOM. Units of measure, each - ("EACH)
			line+=fmt(rsh.getLocationCode())+";";//LOCATION
			// The bin field is the last one and has no trailing semicolon before the CRLF.
			line+=fmt(rsh.getRowCode());//BIN_NUM
			
			osw.write(line + CRLF);
			osw.flush();
			
			msg = formatString(nf0.format(rsh.getPurchaseOrderNumber()), col_poNumber)	+ " "+ 
			formatString(nf0.format(rsh.getSystemUserID()), col_supplier) + " " +
			formatString(nf0.format(rsh.getReceiptNumber()), col_srNumber) + " " +
			formatString(rsh.getReceiveDate()==null?"":dateFormat.format(rsh.getReceiveDate()), col_receiveDate) + " "+
			formatString(nf0.format(rsh.getID()), col_poLine) + " "+ 
			formatString(nfAmount.format(ABSUtil.round(rsh.getQuantity(), 2)), col_qty);
			showMessage(log, msg);
		
			totalExported++;	
		}//while of RSHs
		
		hlp = formatString(DASH, maxLength, false, DASH_CH);
		showMessage(log, hlp);
		hlp = res.getString("logExportedLines") + " " + nf0.format(totalExported);
		showMessage(log, hlp);
		hlp = res.getString("logNotExportedLines") + " " + nf0.format(totalErrors);
		showMessage(log, hlp);
		showMessage(log, " ");
	}//exportReceipts
	
	/**
	 * Accepts only the six listed texts, matched exactly with case and spacing; null is rejected.
	 */
	private boolean isValidPaymentTerms(String desc)
	{
		if(desc==null)
			return false;
		if(desc.equals("1% 10 NET 30") || 
				desc.equals("1% 15 NET 30") ||
				desc.equals("2% 10 NET 30") ||
				desc.equals("2% 15 NET 30") ||
				desc.equals("IMMEDIATE") ||
				desc.equals("NET 30"))
				return true;
		return false;
	}//isValidPaymentTerms
	
	
	// ***************** RECIEPT CODE END **********************
	
	
	


	/**
	 * formatString
	 * 
	 * @param strLen: total number of field characters
	 * @param rightAlign: if true right align. Otherwise left aligned
	 */
    private static String formatString(String str, int strLen, boolean rightAlign)
    {
    	// Same as the four-argument version with a space as the filler.
    	return formatString(str, strLen, rightAlign, ' ');
    }
	/**
	 * Truncates to strLen first, then trims and pads with the filler, on the left when rightAlign
	 * is set: ("7", 3, true, '0') gives "007", ("ABCDE", 3) gives "ABC", and null gives strLen
	 * fillers.
	 */
	private static String formatString(String str, int strLen, boolean rightAlign, char filler) {
		String hlp = str;
		if (hlp == null) {
			hlp = "";
		}//if
		if (hlp.length() > strLen) {
			hlp = hlp.substring(0, strLen);
		}//if
		if (rightAlign) {
			hlp = ABSUtil.LeftPad(hlp.trim(), strLen, filler);
		} else {
			hlp = ABSUtil.rightPad(hlp.trim(), strLen, filler);
		}//if_else
		return hlp;
	}//formatString
	
	
	/**
	 * formatString: 
	 * @param strLen: total number of field characters
	 * @result String padded with spaces
	 */
	private static String formatString(String str, int strLen) {
		// Left-aligned and padded with spaces, the form used for the text columns of every log
		// row.
		return formatString(str, strLen, false, ' ');
	}//formatString
	/**
	 * Left-aligned with a custom filler; not called by the code here, since the dash lines use the
	 * four-argument form.
	 */
	private static String formatString(String str, int strLen, char filler) {
		return formatString(str, strLen, false, filler);
	}//formatString	
	
	/**
	 * Negative numbers become an empty string that is then padded to strLen fillers.
	 */
	private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft){
		String hlp = String.valueOf(nr);
		if (nr < 0) {
			hlp = "";
		}//if
		hlp = hlp.trim();
		// truncLeft keeps the rightmost digits, so 123456 at length 4 gives "3456"; otherwise it
		// gives "1234".
		if(hlp.length() > strLen){
			if(truncLeft){
				hlp = hlp.substring(hlp.length() - strLen, hlp.length());
			}else{
				hlp = hlp.substring(0, strLen);
			}//if_else
		}//if		
		if(leadZero){
			hlp = ABSUtil.LeftPad(hlp, strLen, '0');
		} else{
			hlp = ABSUtil.LeftPad(hlp, strLen, ' ');
		}//if_else
		return hlp;
	}//formatNumber
	

    /*
     * Formating String functions
     * 
     */
	private static String removeCrLF(String input) {
		// Null becomes an empty string.
		String sbuf = "";
		if (input == null) {
			return "";
		}//if
		// replaceAll takes a regular expression, but a bare LF or CR character matches only
		// itself.
		sbuf = input.replaceAll(LF, "");
		sbuf = sbuf.replaceAll(CR, "");
		sbuf = sbuf.replaceAll(CRLF, "");
		return sbuf;
	}//removeCrLF	

	
	/**
	 * fmt: remove CR/LF and semicolons
	 */
	private String fmt(String input) 
	{
		// Null becomes an empty field, so the callers can pass getters that may return null.
		if (input == null) {
			return "";
		}//if
		String out = removeCrLF(input);
		// Removing semicolons keeps the separator count of a record fixed, whatever text the field
		// holds.
		out = out.replaceAll(SEMICOLON, "");
		return out;
	}//fmt			
    
	/**
	 * Static variant for the daily file: it also turns semicolons into commas and upper-cases the
	 * text in the default locale.
	 */
	private static String fmt_csv(String input) 
	{
		if (input == null) {
			return "";
		}//if
		String out = removeCrLF(input);
		out = out.replaceAll(SEMICOLON, ",");
		out = out.toUpperCase();
		return out;
	}//fmt 	
	
	
	
	
	//exports a single daily invoice: header line followed by its invoice lines
	public static ArrayList exportoneInvDailyLine(Plant plant, 
			InvoiceHeader ih,
			OutputStreamWriter osw, FileWriter log) 
					throws ServerArchipelException, IOException {

			// The result holds two Long counts, [records written, records rejected]; a null
			// invoice or one without lines gives [0, 0].
			ArrayList result = new ArrayList();
		
		    if(ih==null || ih.getInvoiceLines() == null || ih.getInvoiceLines().size() == 0){
		    	result.add(0L);
		    	result.add(0L);
		    	return result;
		    }//if
		    

			String line = "";
			String msg = "";
			String status = "";
			boolean okExp = true;

			long statusResultOk = 0;
			long statusError = 0;

			   // Static, but it reads res, nf0, nfAmount and dateFormat_dailyInv, which are null
			   // until some instance has run initialize.
			   status = res.getString("logStatusOK");

			     // The header record starts with "IH"; both the debtor and the customer need a
			     // non-empty legacy number, or the invoice is rejected as a whole.
			     line = "IH;";
			     //check for error
			     if(ih.getDebtor().getLegacyCustomerNumber() == null || ih.getDebtor().getLegacyCustomerNumber().equals(""))
			     {
			    	 status = res.getString("msgErrLegacyCode");
			    	 okExp = false;
			     }//if
					
					 if(ih.getCustomer().getLegacyCustomerNumber() == null || ih.getCustomer().getLegacyCustomerNumber().equals("")){
					    	 status = res.getString("msgErrLegacyCode");
					    	 okExp = false;
				     }//if

					 
					 //Account No
				     String accKey = "";
				     String billToCustNr = "";
				     if(okExp){

				    	   // Account key: the first eight characters of the debtor's legacy
				    	   // number, cleaned by fmt_csv.
				    	   accKey = fmt_csv(ih.getDebtor().getLegacyCustomerNumber().substring(0, Math.min(8, ih.getDebtor().getLegacyCustomerNumber().length())));
		 			       //customer
		 			    billToCustNr = fmt_csv(ih.getCustomer().getLegacyCustomerNumber().substring(0, Math.min(7, ih.getCustomer().getLegacyCustomerNumber().length())));
					       // Site id: the first seven characters of the customer's legacy number,
					       // zero-padded, so "4521" becomes "0004521".
					       billToCustNr = formatString(billToCustNr, 7, true, '0');

				     }//if
				     // When the invoice is rejected both keys stay empty, but the line is then
				     // never written.
				     line = line + accKey + ";" + "0000" + ";"; //AccountNo + Reference Number (numeric characters only)
				     line = line + billToCustNr + ";"; //Site Id
				     
				     //Description
				     line = line + fmt_csv( (ih.getDebtor().getName() != null) ? ih.getDebtor().getName().substring(0, Math.min(25, ih.getDebtor().getName().length() )) : ( "")  ) + ";"; //Descripition (25 char)
				     // Replacing the comma forces a dot decimal when the locale formats "12,50",
				     // giving "12.50".
				     line = line +  String.valueOf(nfAmount.format(ABSUtil.round(ih.getPayThisAmount(),2))).replaceAll(",", ".")  + ";"; //Amount
				     line = line + nf0.format(ih.getInvoiceNumber()) + ";"; //Invoice number
					 line = line + dateFormat_dailyInv.format(ih.getInvoiceDate()) + ";"; //dateofinvoice 
					 // A house number of -1 is written as an empty field.
					 line = line + (ih.getHouseNumber() != -1L ? nf0.format(ih.getHouseNumber()):"") +";";//get house number
					 line = line + ih.getInvoiceBusinessUnit().getCode() + ";"; //business unit
					 line = line + ih.getCustomer().getNumber() + ";"; //alternative site id
					 line = line + ((ih.getDeliveryAddress().getStreet() == null) ? ("") :(ih.getDeliveryAddress().getStreet())) + ";"; //alternative address line
					 line = line + ((ih.getDeliveryAddress().getStreet2() == null) ? ("") :(ih.getDeliveryAddress().getStreet2())) + ";"; //alternative address line 2
					 line = line + ih.getDeliveryAddress().getCity() +";";//alternative city
					 line = line + ((ih.getDeliveryAddress().getState() == null) ? ("") :(ih.getDeliveryAddress().getState())) +";";//alternative state
					 line = line + ((ih.getDeliveryAddress().getZipCode() == null) ? ("") :(ih.getDeliveryAddress().getZipCode())) +";";//alternative postcode
					 
					 
				
					 
					 // Only a valid invoice writes its header and lines; the header counts as one
					 // written record, so an invoice with three good lines returns [4, 0].
					 if(okExp)
					 {
						osw.write(line + CRLF);
						osw.flush();
						statusResultOk++;
						
						//take all invoice lines
					    Iterator itLines = ih.getInvoiceLines().iterator();
						// Each detail line is checked and written on its own; a rejected line does
						// not stop the others or undo the header.
						while(itLines.hasNext()){
						    	InvoiceLine ihl = (InvoiceLine)itLines.next();
						
								// The adjustment amount replaces the line amount when an
								// adjustment reason is set.
								double amountToExport;
								amountToExport = ihl.getAmount();
								if(ihl.getAdjustmentReason() != null){
									amountToExport = ihl.getAdjustmentAmount();
								}//if
								
							
								// Detail records start with "ID" and repeat the invoice number.
								line =  "ID;";  //Transaction type
								line = line + nf0.format(ih.getInvoiceNumber()) + ";"; //Invoice number
								
								

								
								Product prod = null;
								String wearerName = "";
								// The wearer field is the first three characters of the wearer
								// number, or "000" when there is no wearer or the number is -1, so
								// 12345 gives "123".
								String wearerNr = "000";
								if(ihl instanceof InvoiceLineProduct)
								{
									InvoiceLineProduct ihlp = (InvoiceLineProduct)ihl;
									if(ihlp.getWearerEmployment() != null && ihlp.getWearerEmployment().getWearer() != null){
								 		wearerNr = String.valueOf(ihlp.getWearerEmployment().getWearer().getWearerNumber());
								    	if(wearerNr==null || wearerNr.equals("") || wearerNr.equals("-1"))
								    		wearerNr = "000";
								    	else
								    		wearerNr = wearerNr.substring(0, Math.min(3, wearerNr.length()));	
								    }//if
								}//if
							    // Each detail repeats the account key and site id from the header.
							    line = line + accKey + ";" + wearerNr + ";" + billToCustNr + ";";
								
					           	if(ihl instanceof InvoiceLineProduct){
					           		InvoiceLineProduct ihlp = (InvoiceLineProduct)ihl;
		               			 	// Product lines add the billing method and remember the
		               			 	// product and wearer name; other lines add an empty field
		               			 	// here.
		               			 	line = line + String.valueOf(ihlp.getBillingMethod()) + ";"; //B = billing method
		               			 	prod = ihlp.getProduct();
		               			 	if(ihlp.getWearerEmployment() != null && ihlp.getWearerEmployment().getWearer() != null)
		               			 		wearerName = fmt_csv(ihlp.getWearerEmployment().getWearer().getFullName());			    
		               			 	 
					            }else{
			           			     line = line + ";";
			           			 }//if_else
				
						
								status = res.getString("logStatusOK");
					            // A product line whose product group exists but has no legacy code
					            // is logged, counted as an error and skipped with continue; with
					            // no product or group the line type description is used instead.
					            if(ihl instanceof InvoiceLineProduct){
					            	if(prod==null || prod.getProductGroup() == null ||
					            			prod.getProductGroup().getLegacyProductGroupCode() == null || prod.getProductGroup().getLegacyProductGroupCode().equals("")){
					            		if(prod != null && prod.getProductGroup() != null &&
						            			(prod.getProductGroup().getLegacyProductGroupCode() == null || prod.getProductGroup().getLegacyProductGroupCode().equals("")))
					            					{
					            					status = res.getString("msgErrLegacyCode");
					            					 msg = formatString(nf0.format(ih.getInvoiceNumber()), 10)      + " "+ 
				  									formatString(nf0.format(ih.getDebtor().getNumber()), 25)      + " "+
					            					  formatString(nf0.format(ih.getCustomer().getNumber()), 25)      + " "+
					            					  formatString(ih.getInvoiceDate() == null?"":dateFormat_dailyInv.format(ih.getInvoiceDate()),15) + " "+
									        		  formatString(ihl.getCode() ,22) + " "+
									        		  formatString(nfAmount.format(ABSUtil.round(amountToExport,2)),22)  + " "+
									        		  formatString(status, 25);
					            				  
									       		      showMessage(log, msg);
									       		      statusError++;	    
									       		   continue;
							            	}//if
					            		// Uses the first three characters of the line type
					            		// description in the plant language; a line without a type
					            		// adds no field here.
					            		if(ihl.getInvoiceLineType() != null){
					            			String desc = ihl.getInvoiceLineType().getDescription(plant.getLanguage()).getDescription();
					            			if(desc != null && !desc.equals("")){
					            				line = line + desc.substring(0, Math.min(3, desc.length()))+ ";";
					            			}else{
					            				line = line + ";";
					            			}//if_else
					            		}//if
					            		
					            	}//if
					            	else{
					            		//Product Group on the invoice line:
				            			line = line + prod.getProductGroup().getLegacyProductGroupCode().substring(0,Math.min(3, prod.getProductGroup().getLegacyProductGroupCode().length())) + ";";
					            	}//if_else
					            		
					            }//if
					            else if(ihl.getInvoiceLineType() != null){
			            			// Lines that are not product lines also take the first three
			            			// characters of their line type description, and add no field
			            			// when they have no type.
			            			String desc = ihl.getInvoiceLineType().getDescription(plant.getLanguage()).getDescription();
			            			if(desc != null && !desc.equals("")){
			            				line = line + desc.substring(0, Math.min(3, desc.length()))+ ";";
			            			}else{
			            				line = line + ";";
			            			}//if_else
					            }//if
					            
								//line description
					            if(wearerName.equals("") && ihl.getDescription() != null){
					            	// Without a wearer name the line description is used for the
					            	// description field.
					            	wearerName = fmt_csv(ihl.getDescription());
					            }//if
					            // The description field is cut to 15 characters and is written
					            // as an empty field when there is no text.
					            if(!wearerName.equals("")){
					            	line = line + wearerName.substring(0, Math.min(15, wearerName.length())) + ";";
					            }else{
					            	line = line + ";";
					            }//if_else
                                
					            //SKU
					            line = line + (ihl.getCode() != null?fmt_csv(ihl.getCode().substring(0, Math.min(9, ihl.getCode().length()))):"") + ";";
					            //
					            line = line + String.valueOf(nfAmount.format(ABSUtil.round(ihl.getBilledQty() + ihl.getAdjustmentBilledQty(), 2))).replaceAll(",", ".") + ";";
					            
					            //invoice line type
					            line = line + (ihl.getInvoiceLineType() != null ? nf0.format(ihl.getInvoiceLineType().getType()) : "") + ";";
					            
					            
					            // The amount is the last fixed field; product lines with a
					            // delivery scheme code get one more field after it.
					            line = line + String.valueOf(nfAmount.format(ABSUtil.round(amountToExport,2))).replaceAll(",", ".");
					            
					            // Because of this field, product line records can have one more
					            // column than the other records.
					            if(ihl instanceof InvoiceLineProduct){
				           			InvoiceLineProduct ihlp = (InvoiceLineProduct)ihl;
				           			 //delivery scheme code
					            	line = line + ((ihlp.getDeliverySchemeCode()!=null)?(";" + ihlp.getDeliverySchemeCode()):"" );
				       		    }//
					            
								// The line is logged and counted before it is written; a write
								// failure throws out of the method with the count already raised.
								msg = formatString(nf0.format(ih.getInvoiceNumber()), 10)      + " "+ 
									formatString(nf0.format(ih.getDebtor().getNumber()), 25)      + " "+
									  formatString(nf0.format(ih.getCustomer().getNumber()), 25)      + " "+
									  formatString(ih.getInvoiceDate() == null?"":dateFormat_dailyInv.format(ih.getInvoiceDate()),15) + " "+
					        		  formatString(ihl.getCode() ,22) + " "+
					        		  formatString(nfAmount.format(ABSUtil.round(amountToExport,2)),22)  + " "+
					        		  formatString(status, 25);
								showMessage(log, msg);
								statusResultOk++;
								
								// Each detail record is flushed at once, like the header.
								osw.write(line + CRLF);
								osw.flush();

								
								
						}//while
						
						result.add(statusResultOk);
						result.add(statusError);
						return result;
						
					 }//if
					 else
					 {
					    // A rejected invoice is logged once, with empty line and amount columns
					    // and the legacy-code status.
					    msg = formatString(nf0.format(ih.getInvoiceNumber()), 10)      + " "+ 
							formatString(nf0.format(ih.getDebtor().getNumber()), 25)      + " "+
							  formatString(nf0.format(ih.getCustomer().getNumber()), 25)      + " "+
							  formatString(ih.getInvoiceDate() == null?"":dateFormat_dailyInv.format(ih.getInvoiceDate()),15) + " "+
			        		  formatString("" ,22) + " "+
			        		  formatString("",22)  + " "+
			        		  formatString(status, 25);
					    
				       showMessage(log, msg);
					 }//if_else
					 
					 // A rejected invoice counts as one error and nothing written.
					 result.add(0L);
					 result.add(1L);
					 return result;

	}//exportoneInvDailyLine	
	
	/**
	 * Selection and writing happen inside pdInvoiceHeaderForExport.getDailyInvoicesForPosExport,
	 * which gets the writer and the log; this method only writes the log heading and the totals.
	 */
	private void exportInvDaily(Plant plant, OutputStreamWriter osw, FileWriter log) 
			throws ServerArchipelException,IOException {
		showMessage(log, res.getString("logExpInvDaily"));
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String hlp = sdf.format(Calendar.getInstance().getTime());
		showMessage(log, res.getString("logExportDateTime") + hlp);
		showMessage(log, "");
		int col_invoice= 10;
		int col_customer = 25;
		int col_internal = 25;
		int col_date = 15;
		int col_line = 22;
		int col_amount = 22;
		int col_status = 25;
		// 10+25+25+15+22+22+25 plus six separators and two more characters give a dash line of
		// 152.
		int maxLength = col_invoice + 1 +col_customer +  1 + col_internal + 1 + col_date +  1 + col_line + 1 + col_amount + 1 + col_status + 2;
		hlp = formatString(res.getString("colInv_Invoice"), col_invoice) + " " + formatString(res.getString("colDebtor"), col_customer) + " " + formatString(res.getString("colBill"), col_internal) + " " + formatString(res.getString("colInv_Date"), col_date) + " "  + formatString(res.getString("colInvLine"), col_line) + " " + formatString(res.getString("colInvLineAmount"), col_amount)  + " "+ formatString(res.getString("colInv_Status"), col_status);
		
		showMessage(log, hlp);
		hlp = formatString(DASH, maxLength, false, DASH_CH);
		showMessage(log, hlp);
		
		long totalExported = 0;
		long totalErrors = 0;
		
		// The returned list is read as [exported, errors] Long values; a null list leaves both
		// totals at 0.
		ArrayList dataExport = pdInvoiceHeaderForExport.getDailyInvoicesForPosExport(plant, osw, log);
		if(dataExport!=null){
			totalExported = (Long)dataExport.get(0);
			totalErrors = (Long)dataExport.get(1);
		}//if
		// When nothing was written only errNoRows is logged, and the error total is not shown even
		// if it is above 0.
		if(totalExported==0){	
			hlp = res.getString("errNoRows");
			showMessage(log, hlp);
			return;
		}//if	

		
		hlp = formatString(DASH, maxLength, false, DASH_CH);
		showMessage(log, hlp);
		hlp = res.getString("logExportedLines") + " " + nf0.format(totalExported);
		showMessage(log, hlp);
		hlp = res.getString("logNotExportedLines") + " " + nf0.format(totalErrors);
		showMessage(log, hlp);
		showMessage(log, " ");
	
	}//exportInvDaily
	
}//PosFinancialInterface
