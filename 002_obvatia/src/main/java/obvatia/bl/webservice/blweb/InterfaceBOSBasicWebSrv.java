/*
 * Base class for web service request handlers, sharing one response object per instance and one
 * write path to the web service log. A request enters through getResponse. It first asks reIssue
 * whether the same message ID and application already succeeded for that function within about a
 * day; if so, it returns the stored data. Otherwise it rejects a forbidden Remove, or runs the
 * processMethod hook and commits. It then writes a log row and sets the response fields through
 * setWebServiceLogAndMessageResponse. At construction the instance binds to the current session,
 * and after injection it loads the per-plant module flags. The remaining static helpers convert
 * between the XML binding date and time types and java.sql values, and check their ranges.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ConfigurationService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.BillingService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.StockCountingService;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ObjectFactory;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.TimeType;

import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring build a new instance for each lookup, so msgResponse, levelLog and
 * the module flags are never shared between requests served by different instances.
 */
@Service
@Primary
@Scope("prototype")
public class InterfaceBOSBasicWebSrv implements MethodObject{
	/**
	 * Written by setMessageResponse, setWarningMessageResponse, reIssue and the ABS006 branch of
	 * getResponse; read back through getABSServerResponse.
	 */
	protected ABSServiceResponse msgResponse;
	/**
	 * Taken once in the constructor; its current business unit's plant supplies the module checks,
	 * the REMOVEWEBSERVICELOG setting, the locale for the cleanup bundle and the plant code and ID
	 * in the ABS008 text.
	 */
	protected Session session;
	protected ConfigurationService configurationService;

	protected ContractService contractService;
	protected CustomerService customerService;
	protected StockRoomService stockRoomService;
	protected DeliveryService deliveryService;
	protected HelperService helperService; 
	protected GarmentService garmentService;
	/**
	 * Backs reIssue lookups, the row writes in isProcessedWebServiceLog and the age-based cleanup
	 * in removeWebSrvLog.
	 */
	protected IPDWebServiceLog pdWebServiceLog; 
	protected IPDWorkstation pdWorkstation;
	protected StockCountingService stockCountingService;
	protected ScanService scanService;
	protected IPDPlant pdPlant;
	protected IPDLanguage pdLanguage;
	protected IPDBusinessUnit pdBusinessUnit;	
	protected IPDReportParam pdReportParam;
	
	protected Logger logger;
	/**
	 * Appended to the stored return code in reIssue, giving a response code such as "OK - Record
	 * already processed".
	 */
	public static final String MSG_RECORD_PROCESSED = "Record already processed";
	/**
	 * The mode helpers compare these case-insensitively, so "update" matches
	 * TRANSACTIONTYPE_UPDATE. The Remove check inside getResponse compares the literal "Remove"
	 * case-sensitively.
	 */
	public static final String TRANSACTIONTYPE_NEW = "New";
	public static final String TRANSACTIONTYPE_UPDATE = "Update";
	public static final String TRANSACTIONTYPE_REMOVE = "Remove";
	public static final String TRANSACTIONTYPE_RETRIEVE = "Retrieve";
	public static final String TRANSACTIONTYPE_CREATEORUPDATE = "CreateOrUpdate";
	
	public static final String CODE_OK = "OK";
	public static final String CODE_WARNING = "WARNING";
	public static final String CODE_ERROR = "ERROR";

	/**
	 * ALWAYS_LOG is the fallback of getDebugLevel. NEVER_LOG makes isProcessedWebServiceLog skip
	 * the exception handler when a log write fails.
	 */
	public static final int ALWAYS_LOG = 0;
	public static final int ONLY_ERROR = 1;
	public static final int NEVER_LOG = 2;

	protected static final String NEWLINE = "\r\n";
	public static final String SPACE = " ";
	/**
	 * The pattern has no grouping separator, so 12345 formats as "12345".
	 */
	protected DecimalFormat integerFormat = new DecimalFormat("###0");
	/**
	 * Day-month-year with a 24-hour clock; used only for the timestamp in the reIssue message.
	 */
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");	
	
	/**
	 * Assigned only by a successful getDebugLevel; until then it holds 0, the value of ALWAYS_LOG.
	 */
	protected int levelLog;

	/**
	 * Set true in the constructor. When false, setWebServiceLogAndMessageResponse returns false
	 * without touching msgResponse or the log, and getResponse leaves an empty response unchanged.
	 */
	protected boolean createWebServiceLog;
	
	/**
	 * All module flags start false and are set by initializeModules; a handler passes one to
	 * initializeWebServiceForUsage to refuse requests for an inactive module.
	 */
	protected boolean hasWS_DELIVERYVARIATION_PACKINGNOTE = false;
	protected boolean hasWS_WEARERS = false;
	protected boolean hasWS_WEARERINVENTORY = false;
	protected boolean hasWS_GARMENTFLAGS = false;
	protected boolean hasWS_ABSSOLUTESTRUCTURES = false;
	protected boolean hasWS_PURCHASEORDER = false;
	protected boolean hasWS_CUSTOMER = false;
	protected boolean hasWS_DEPARTMENT = false;
	protected boolean hasWS_PRICELISTS = false;
	protected boolean hasWS_PLPC = false;
	protected boolean hasWS_CPL = false;
	protected boolean hasWS_CUSTOMERCONTRACTS = false;
	protected boolean hasWS_REPORT = false;
	protected boolean hasWS_NONBUSINESSDAY = false;
	protected boolean hasWS_FULLPAYMENTONDELIVERY = false;
	protected boolean hasWS_CUSTOMERSPECIALCHARGE = false;

	/**
	 * When false, reIssue returns null at once, so even a repeated message ID is processed again.
	 */
	protected boolean reissueOK = true;
	protected BillingService billingService;
	
	protected boolean shouldLoadInfoOnInit;

	/**
	 * The session current at creation time is kept for the whole life of the instance; the
	 * response starts empty and the log switch starts on.
	 */
	public InterfaceBOSBasicWebSrv(){
		this.session = AppServer.getCurrentSession();
		this.logger = Logger.getLogger(this.getClass());
		ObjectFactory objFactory = new ObjectFactory();
		this.msgResponse = objFactory.createABSServiceResponse();
		this.createWebServiceLog = true;
		this.shouldLoadInfoOnInit = true;
	}

	@PostConstruct
	private void initialize() {
		if (!this.shouldLoadInfoOnInit) {
			return;
		}
		this.initializeModules();
	}
	
	/**
	 * The chained assignment stores the DEBUG_LEVEL setting in levelLog and returns it. If the
	 * lookup throws, the error is logged, ALWAYS_LOG is returned, and levelLog keeps whatever
	 * value it had before.
	 */
	protected int getDebugLevel(Plant plant) {
		int debug_level = ALWAYS_LOG;
		try {
			debug_level = this.levelLog = AppServer.getInstance()
								.getIntSettingValue(plant, "DEBUG_LEVEL");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error_setting DEBUG_LEVEL");
			debug_level = InterfaceBOSBasicWebSrv.ALWAYS_LOG;
		}
	    return debug_level;
	}
	
	/**
	 * Removes old records from the web service log.
	 * Get the no of days for which the webservice log records should be kept
	 * Remove old records (from no_days_from_today) from the pdWebServiceLog table
	 * Add post messages: no of records older than no_days_from_today
	 */

	public void removeWebSrvLog(PlantProcess plantprocess) throws ServerArchipelException {
		// Retention in days from REMOVEWEBSERVICELOG for the session's plant; if reading the
		// setting fails, 0 is passed on to removeFromDate.
		int cleanDays = 0;
		ScheduledProcessLogFile logOk = null;
		ABSResourceBundle res = null;
		long no = 0;
		try {
			cleanDays = AppServer.getInstance().getIntSettingValue(
					session.getCurrentBusinessUnit().getPlant(),
					"REMOVEWEBSERVICELOG");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					"Error getting system setting PRINTBATCHPATH");
			cleanDays = 0;
		}
		try {			
			//delete records from WebServiceLog
			no = pdWebServiceLog.removeFromDate(cleanDays);		
			//add posts about the result of the operation in the process log
			plantprocess.getAbsLogProcessJob();
			// Localised texts for the cleanup result come from ProcessCleanUpLogs_Res in the
			// session locale; msgNoOfRecords prefixes the removed count.
			res = ABSResourceBundle.getBundle("ProcessCleanUpLogs_Res", session.getLocale());
			// The process log is named from the process log file name, the last-run timestamp and
			// the "_Ok" suffix, and is tied to the job ID and the plant's configured log
			// destination.
			logOk = new ScheduledProcessLogFile(plantprocess.getProcess()
					.getLogFileName(), ABSUtil.getTimestampToString(plantprocess
					.getLastRun()), "_Ok", 3,
					plantprocess.getAbsLogProcessJob().getID(),
					ScheduledProcessLogFile.getSettingLogDestination(plantprocess
							.getPlant()));		
			// Add the number of removed records to the post			
			logOk.addMessageLine(res.getString("msgNoOfRecords") + " " + no);		
			// Any failure in this block, including the delete itself, is only logged. The method
			// then returns normally despite its throws clause.
			logOk.end();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error when remove records from web service log");
		}
	}	
	
	/**
	 * Returns the same instance that every setter in this class mutates, so its state reflects the
	 * last call made on it.
	 */
	public ABSServiceResponse getABSServerResponse()throws ServerArchipelException{
		return this.msgResponse;
	}

	/**
	 * Same write, with an empty additional code, so a non-empty code yields the message followed
	 * by one trailing space.
	 */
	protected boolean isProcessedWebServiceLog(String messageID,
			String transactionType, String function, String application,
			String customer, String webUser, String returnCode, String code,
			String message, String data, WebServiceLog wsLog)
			throws ServerArchipelException {
		return isProcessedWebServiceLog(messageID, transactionType, function,
				application, customer, webUser, returnCode, code, message,
				data, wsLog, "");
	}

	/**
	 * Creates or updates one web service log row from the given values and commits it. Despite the
	 * "is" prefix, it returns true when the write succeeded and false when any exception occurred;
	 * nothing is rethrown.
	 */
	@AbsTransactional(doCommit = true)
	public boolean isProcessedWebServiceLog(String messageID,
			String transactionType, String function, String application,
			String customer, String webUser, String returnCode, String code,
			String message, String data, WebServiceLog wsLog, String additionalCode)
			throws ServerArchipelException {
		
		// A null wsLog means a fresh row. setWebServiceLogAndMessageResponse always passes null
		// here.
		if(wsLog == null){
			wsLog = new WebServiceLog();
		}

		boolean ok = true;
		try {
			wsLog.setRequestTimestamp(new Timestamp(System.currentTimeMillis()));
			wsLog.setCode(code);
			wsLog.setFunction(function);
			// Customer, web user and message ID share one rule: null or empty becomes a single
			// space, and longer values keep their first 20 characters. A 25-character customer
			// therefore keeps characters 0 to 19.
			wsLog.setCustomer(customer == null || customer.isEmpty() ? " " : customer.length() <= 20 ? customer : customer.substring(0, 20));
			wsLog.setWebUser(webUser == null || webUser.isEmpty() ? " " : webUser.length() <= 20 ? webUser : webUser.substring(0, 20));
			wsLog.setReturnCode(returnCode);
			// The message is stored only when a code is present. With message "X" and
			// additionalCode "Y" it becomes "X Y"; with a null additionalCode it stays "X".
			// Without a code the message is empty, whatever text was passed.
			if (code != null && !code.equals("")){
				wsLog.setMessage(message + (additionalCode != null ? (" " + additionalCode) : ""));
			}else{
				wsLog.setMessage("");
			}
			
			wsLog.setMessageID(messageID == null || messageID.isEmpty() ? " " : messageID.length() <= 20 ? messageID : messageID.substring(0, 20));
			wsLog.setTransactionType(transactionType);
			// The application is padded with spaces to a width of 20 through ABSUtil.RightPad.
			wsLog.setApplication(ABSUtil.RightPad(application,20,' ',true));
			// Empty or null data is stored as a single space rather than as an empty buffer.
			if(data != null && !data.equals("")){
				wsLog.setData(new StringBuffer(data));
			}else{
				wsLog.setData(new StringBuffer(" "));
			}
						
			// A positive ID means the row already exists and is updated in place; otherwise a new
			// row is inserted. The commit that follows makes the write durable before the method
			// returns.
			if (wsLog.getID() > 0){
				pdWebServiceLog.store(wsLog);
			}else{
				pdWebServiceLog.create(wsLog); 
			}
			Transaction.commit();
		} catch (Exception e) {
			// A failed write is reported unless levelLog is NEVER_LOG; in both cases the method
			// returns false.
			if (this.levelLog != InterfaceBOSBasicWebSrv.NEVER_LOG) {
				ExceptionHandlerServer.handle(e);
			}
			ok = false;
		}
		return ok;
	}

	/**
	 * True when no code is given, or when the code occurs anywhere inside codeWarnings. The match
	 * is a substring match: "ABS00" matches inside "ABS004". codeWarnings must be non-null
	 * whenever code is non-empty.
	 */
	protected boolean isValidRequest(String code, String codeWarnings) {
		if ((code != null && !code.equals("")) && codeWarnings.indexOf(code) < 0) {
			return false;
		}
		return true;
	}

	//a transaction type of "Update" always changes existing records
	protected boolean isUpdateMode(ABSServiceHeader header, long id) {
		return header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_UPDATE) ||
			   (header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_CREATEORUPDATE) &&
				id > 0);
	}

	protected boolean isAddModeOnly(ABSServiceHeader header) {		
		return header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_NEW);
	}

	protected boolean isUpdateModeOnly(ABSServiceHeader header) {
		return header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_UPDATE);
	}

	protected boolean isCreateOrUpdateModeOnly(ABSServiceHeader header) {
		return header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_CREATEORUPDATE);
	}
	
	protected boolean isDeleteModeOnly(ABSServiceHeader header) {
		return header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_REMOVE) ;
	}
	
	protected boolean isRetrieveModeOnly(ABSServiceHeader header) {
		return header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_RETRIEVE) ;
	}
	
	/**
	 * The id is ignored, so this behaves exactly like isRetrieveModeOnly; isDeleteMode likewise
	 * ignores its id.
	 */
	protected boolean isRetrieveMode(ABSServiceHeader header, long id) {
		return header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_RETRIEVE);
	}
	
	//a transaction type of "New" always creates a new object;
	protected boolean isAddMode(ABSServiceHeader header, long id) {
		return header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_NEW) ||
			   (header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_CREATEORUPDATE) &&
				id<=0);
	}

	protected boolean isCreateOrUpdateMode(ABSServiceHeader header) {
			return header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_CREATEORUPDATE);
	}
	
	protected boolean isDeleteMode(ABSServiceHeader header, long id) {
		return header.getTransactionType().equalsIgnoreCase(TRANSACTIONTYPE_REMOVE);
	}

	protected void setMessageResponse(ABSServiceHeader header, String codeError) throws ServerArchipelException {
		setMessageResponse(header, codeError, "");
	}
	/**
	 * A null or empty code gives OK with an empty message. Any other code gives ERROR, with the
	 * ErrorMessages text followed by a space and the addition, where a null addition becomes
	 * empty. For example, ABS004 with "Year invalid" gives the ABS004 text, a space, then "Year
	 * invalid".
	 */
	protected void setMessageResponse(ABSServiceHeader header, String codeError, String codeAdittion) throws ServerArchipelException {		
		this.msgResponse.setMessageID(header.getMessageID());
		this.msgResponse.setResponseCode((codeError == null || codeError.equals("") ? CODE_OK : CODE_ERROR));
		this.msgResponse.setCode(codeError);
		this.msgResponse.setMessage(codeError == null || codeError.equals("") ? "" : 
								(ErrorMessages.getInstance().getMessage(codeError) + " " + (codeAdittion != null ? codeAdittion : "") ));
	}

	/**
	 * Unlike setMessageResponse, this leaves the message ID unchanged and adds no extra text after
	 * the looked-up message.
	 */
	public void setWarningMessageResponse(String codeError) throws ServerArchipelException {
		this.msgResponse.setResponseCode(CODE_WARNING);
		this.msgResponse.setCode(codeError);
		this.msgResponse.setMessage(codeError == null || codeError.equals("") ? "" : 
			ErrorMessages.getInstance().getMessage(codeError));
	}

	/**
	 * Year, month and day must be present, because intValue is called on them directly. Missing
	 * hours, minutes, seconds or milliseconds count as 0. The values are range-checked before the
	 * date is built, so invalid input raises ABS004 instead of rolling over.
	 */
	public static java.sql.Date getDateFromDateTimeStamp(DateTimeStamp dateWS) throws ABSWebServiceException{
		int year = dateWS.getYear().intValue();
		int month = dateWS.getMonth().intValue();
		int day = dateWS.getDay().intValue();

		int minutes = (dateWS.getMinutes() != null) ? dateWS.getMinutes().intValue() : 0 ;
		int hour = (dateWS.getHours() != null) ? dateWS.getHours().intValue() : 0 ;
		int seconds = (dateWS.getSeconds() != null) ? dateWS.getSeconds().intValue() : 0 ;
		int miliseconds = (dateWS.getMilliseconds() != null) ? dateWS.getMilliseconds().intValue() : 0 ;

		validateDateTimeStamp(year, month, day, hour, minutes, seconds, miliseconds);

		return ABSUtil.getDate(year, month, day, hour, minutes, seconds, miliseconds);
	}

	protected static void validateDateTimeStamp(int year, int month, int day, int hour, int minutes, 
			int seconds, int miliseconds) throws ABSWebServiceException{
		validateDateTimeStamp(year, month, day, hour, minutes, seconds, miliseconds, null );
	}

	/**
	 * Accepted ranges are year 1901 to 2099, month 1 to 12, day 1 to the length of that month,
	 * hour 0 to 23, minutes and seconds 0 to 59, and milliseconds 0 to 999. The first failing
	 * field throws ABS004 with the field name, where null becomes empty, plus a short reason. Hour
	 * 24, for instance, fails with "Hour invalid".
	 */
	protected static void validateDateTimeStamp(int year, int month, int day, int hour, int minutes, int seconds, int miliseconds, String fieldName) throws ABSWebServiceException{
		fieldName = (fieldName == null) ? "" : fieldName;

		if (!(year <= 2099 && year > 1900)){
			throw new ABSWebServiceException("ABS004", fieldName, "Year invalid");
		}
		if (!(month <= 12 && month > 0)){
			throw new ABSWebServiceException("ABS004", fieldName, "Month invalid");
		}
		if (!(day <= ABSUtil.getNoOfDaysOfMonth(ABSUtil.getDateFromYearMonthDay(year,month-1, 1)) && day > 0)){
			throw new ABSWebServiceException("ABS004", fieldName, "Day invalid");
		}
		if (!(hour < 24 && hour >= 0)){
			throw new ABSWebServiceException("ABS004", fieldName, "Hour invalid");
		}
		if (!(minutes < 60 && minutes >= 0)){
			throw new ABSWebServiceException("ABS004", fieldName, "Minutes  invalid");
		}
		if (!(seconds < 60 && seconds >= 0)){
			throw new ABSWebServiceException("ABS004", fieldName, "Seconds invalid");
		}
		if (!(miliseconds < 1000 && miliseconds >= 0)){
			throw new ABSWebServiceException("ABS004", fieldName, "Miliseconds invalid");
		}

	}

	/**
	 * Same steps as getDateFromDateTimeStamp: time parts default to 0, the range checks run, and
	 * ABSUtil.getDate builds the result.
	 */
	public static java.sql.Date convertFromDateTimaStampToDate(DateTimeStamp dateType)throws ABSWebServiceException{
		int year = dateType.getYear().intValue();
		int month = dateType.getMonth().intValue();
		int day = dateType.getDay().intValue();

		int minutes = (dateType.getMinutes() != null) ? dateType.getMinutes().intValue() : 0 ;
		int hour = (dateType.getHours() != null) ? dateType.getHours().intValue() : 0 ;
		int seconds = (dateType.getSeconds() != null) ? dateType.getSeconds().intValue() : 0 ;
		int miliseconds = (dateType.getMilliseconds() != null) ? dateType.getMilliseconds().intValue() : 0 ;

		validateDateTimeStamp(year, month, day, hour, minutes, seconds, miliseconds);

		return ABSUtil.getDate(year, month, day, hour, minutes, seconds, miliseconds);

	}
	
	/**
	 * Hours 0 to 24 and minutes 0 to 59 pass this check, so 24:00 is accepted; seconds are set to
	 * 0. Both fields must be present.
	 */
	protected  Time convertFromTimeTypeToTime(TimeType timeType) throws ABSWebServiceException {
		Time time = null;
		int hours = timeType.getHours().intValue();
		int minutes = timeType.getMinutes().intValue();
		if (!(hours <= 24 && hours >= 0 && minutes <= 59 && minutes >= 0)){
			throw new ABSWebServiceException("ABS004", "", "TimeType invalid");
		}
		time = new Time(hours, minutes, 0);
		return time;
	}
	
	/**
	 * Returns the stored data of an earlier log row with the same message ID and application, but
	 * only when its return code is exactly OK, its function matches case-insensitively, and
	 * getDaysBetween gives at most 1. In that case msgResponse is also filled with the replay
	 * notice. Any other case returns null so the request is processed. A lookup error is logged
	 * and also returns null.
	 */
	protected String reIssue(ABSServiceHeader header){		
		try {
			if (!this.reissueOK) return null;
			WebServiceLog wsLog = this.pdWebServiceLog.getWebSrvLog(header.getMessageID(),header.getApplication());
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			if(wsLog == null || !wsLog.getReturnCode().equals(CODE_OK) || !wsLog.getFunction().equalsIgnoreCase(header.getFunction()) ||
					ABSUtil.getDaysBetween(today, new java.sql.Date(wsLog.getRequestTimestamp().getTime())) > 1){
				return null;
			}else{
				this.msgResponse.setMessageID(header.getMessageID());
				this.msgResponse.setResponseCode(wsLog.getReturnCode() + " - " + MSG_RECORD_PROCESSED);
				this.msgResponse.setCode(wsLog.getCode());
				this.msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: "+
						this.dateTimeFormat.format(wsLog.getRequestTimestamp()));
				// A replayed row with null data yields an empty string. That is still non-null, so
				// getResponse treats it as a reissue.
				return wsLog.getData() != null ? wsLog.getData().toString() : "";
			}
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e,"Error on verifying pdWebServiceLog");
			return null;
		}

	}
	
	/**
	 * When logging is disabled, nothing is set and false is returned. Otherwise the response
	 * fields are set first. The log row then gets the ErrorMessages text for the code, or an empty
	 * message when there is no code, and the method returns whether the row was written.
	 */
	public boolean setWebServiceLogAndMessageResponse(ABSServiceHeader header, String codeError, String codeAdittion, String returnCode, 
			String response) throws ServerArchipelException{
		if(!this.createWebServiceLog) return false;
		this.setMessageResponse(header, codeError, codeAdittion);
		return self(this).isProcessedWebServiceLog(header.getMessageID(), header.getTransactionType(), header.getFunction(),
				header.getApplication(), header.getCustomer(), header.getWebuser(),
				returnCode, codeError, (!(codeError == null || codeError.equals("")) ? ErrorMessages.getInstance().getMessage(codeError) : ""),
				response, null, codeAdittion);
	}
	
	protected boolean isNotEmpty(String obj){
		if(obj == null || obj.isEmpty()) return false;
		return true;
	}

	public void setReissue(boolean reissue){
		this.reissueOK = reissue;
	}
	
	/**
	 * Main entry for a request. objConvertToXML is a string fixed by the caller before this call,
	 * so it cannot show changes that processMethod or the logging step make to msgResponse
	 * afterwards. isNotAllowedRemoved only rejects the exact type "Remove".
	 */
	@AbsTransactional(doCommit=true)
	public String getResponse(ABSServiceHeader header, boolean isNotAllowedRemoved, String objConvertToXML)throws ServerArchipelException{
		String returnCode = "";
		String codeError = "";
		String codeAdittion = "";
		String reissue = null;
		String response = "";				
		try {
			// Starts as OK; each catch branch below overwrites it with ERROR.
			returnCode = CODE_OK;
			//if it was already processed, return the last response
			reissue = this.reIssue(header);
			// A replayed response returns at once. The finally block still runs, but it writes no
			// new log row because reissue is non-null.
			if(reissue != null) return reissue;
			if(header.getTransactionType().equals("Remove") && isNotAllowedRemoved){ // Remove
				codeError = "ABS006";
				returnCode = CODE_ERROR;
				this.msgResponse.setMessageID(header.getMessageID());
				this.msgResponse.setResponseCode(CODE_ERROR);
				this.msgResponse.setCode(codeError);
				this.msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));
				return objConvertToXML;
			}else{
				// Commit happens only when processMethod returns normally; any exception skips it
				// and falls into a catch branch.
				response = processMethod(header);
				Transaction.commit();
			}
		} catch (ABSWebServiceException webEx) {	
			// The exception message is taken as the error code, for example ABS004 from
			// validateDateTimeStamp, and its additional text becomes the addition shown after the
			// looked-up message.
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage();
			returnCode = CODE_ERROR;
		} catch (Exception ex) {
			// Any other failure is logged and reported with the generic code "Error" and the
			// addition " Error in processing".
			codeError = "Error";
			codeAdittion = " Error in processing";
			returnCode = CODE_ERROR;
			ExceptionHandlerServer.handleWithLogOnly(ex,	"Error !error : " + ex.getMessage());
		} finally{
			if(this.createWebServiceLog){
				// With logging on, a null or empty result, such as the null from the base
				// processMethod, is replaced by objConvertToXML. With logging off, a null result
				// is returned as null.
				if(response == null || response.equals("")) {
					try{
						response = objConvertToXML;
					}catch(Exception e){
						ExceptionHandlerServer.handleWithLogOnly(e, "");
					}					
				}
			}
		
			// This runs in the finally block, so it also runs after the ABS006 return above, but it
			// is skipped for a reissued response. A log row is then written, and setMessageResponse
			// sets the response fields again from codeError.
			try{
				if(reissue == null) this.setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, response);
			}catch(Exception ex){	
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		// The result is the processMethod output, or objConvertToXML as substituted above. A
		// reissue or the ABS006 rejection returns earlier, from inside the try block.
		return response;
	}
	
	/**
	 * Hook for subclasses; the base version does nothing and returns null, which getResponse
	 * replaces with objConvertToXML when logging is on.
	 */
	public String processMethod(ABSServiceHeader header)throws ABSWebServiceException, ServerArchipelException, Exception{
		return null;
	}

	/**
	 * Same conversion with the time fields included as zeros.
	 */
	public static DateTimeStamp convertFromDateToDateTimaStamp(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory objFactory, Date date) {
		return convertFromDateToDateTimaStamp(objFactory,date,true);
	}
	
	/**
	 * Only the calendar date is read from the input. When showTime is set, hours through
	 * milliseconds are written as 0; otherwise they stay unset. Any exception is logged and null
	 * is returned.
	 */
	public static DateTimeStamp convertFromDateToDateTimaStamp(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory objFactory, Date date, boolean showTime) {
		try {

			// Convert a java.sql.Date to DateTimeStamp
			DateTimeStamp dateTimeStamp;
			dateTimeStamp = objFactory.createDateTimeStamp();

			BigInteger year = BigInteger.valueOf(ABSUtil.getYearNumber(date));
			BigInteger month = BigInteger.valueOf(ABSUtil.getMonthNumber(date));
			BigInteger day = BigInteger.valueOf(ABSUtil.getDayOfMonth(date));
			BigInteger hours = BigInteger.valueOf(0);
			BigInteger minutes = BigInteger.valueOf(0);
			BigInteger seconds = BigInteger.valueOf(0);
			BigInteger milisec = BigInteger.valueOf(0);

	
			dateTimeStamp.setYear(year);
			dateTimeStamp.setMonth(month);
			dateTimeStamp.setDay(day);
			if(showTime){
				dateTimeStamp.setHours(hours);
				dateTimeStamp.setMinutes(minutes);
				dateTimeStamp.setSeconds(seconds);
				dateTimeStamp.setMilliseconds(milisec);
			}
			return dateTimeStamp;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return null;
		}
	}	

	/**
	 * A null timestamp gives null. Otherwise all seven fields, down to milliseconds, are copied,
	 * and any exception is logged and turned into null.
	 */
	public static DateTimeStamp convertFromSQLTimestampToDateTimeStampType(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory objFactory, Timestamp time) {
		try {
			if (time == null){
				return null;
			}
			// Convert a java.sql.Timestamp to DateTimeStamp
			DateTimeStamp dateTimeStamp;
			dateTimeStamp = objFactory.createDateTimeStamp();

			BigInteger year = BigInteger.valueOf(ABSUtil.getYearNumber(time));
			BigInteger month = BigInteger.valueOf(ABSUtil.getMonthNumber(time));
			BigInteger day = BigInteger.valueOf(ABSUtil.getDayOfMonth(time));
			BigInteger hours = BigInteger.valueOf(ABSUtil.getHourOfDay(time));
			BigInteger minutes = BigInteger.valueOf(ABSUtil.getMinute(time));
			BigInteger seconds = BigInteger.valueOf(ABSUtil.getSecond(time));
			BigInteger milisec = BigInteger.valueOf(ABSUtil.getMillisecond(time));

			dateTimeStamp.setYear(year);
			dateTimeStamp.setMonth(month);
			dateTimeStamp.setDay(day);
			dateTimeStamp.setHours(hours);
			dateTimeStamp.setMinutes(minutes);
			dateTimeStamp.setSeconds(seconds);
			dateTimeStamp.setMilliseconds(milisec);
			return dateTimeStamp;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return null;
		}
	}

	/**
	 * Only hours and minutes are carried over. Any exception, such as a null time, returns null
	 * without logging.
	 */
	@SuppressWarnings("deprecation")
	public static TimeType convertTimeToTimeType(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.ObjectFactory objFactoryTypes, Time time){
		TimeType timeType = null;
		try{
			
			timeType = objFactoryTypes.createTimeType();	
			timeType.setHours(BigInteger.valueOf(time.getHours()));
			timeType.setMinutes(BigInteger.valueOf(time.getMinutes()));
			return timeType;
		}catch(Exception e){
			return null;
		}
	}

	
	/**
	 * Method used to retrieve application modules
	 */
	private void initializeModules() {
		// DELIVERYVARIATION_PACKINGNOTE web service
		try {
			hasWS_DELIVERYVARIATION_PACKINGNOTE = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_DELIVERYVARIATION_PACKINGNOTE");
		} catch (Exception e) {
			hasWS_DELIVERYVARIATION_PACKINGNOTE = false;
		}
		// WEARERS web service
		try {
			hasWS_WEARERS = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_WEARERS");
		} catch (Exception e) {
			hasWS_WEARERS = false;
		}

		// WEARERINVENTORY web service
		try {
			hasWS_WEARERINVENTORY = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_WEARERINVENTORY");
		} catch (Exception e) {
			hasWS_WEARERINVENTORY = false;
		}

		// GARMENTFLAGS web service
		try {
			hasWS_GARMENTFLAGS = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_GARMENTFLAGS");
		} catch (Exception e) {
			hasWS_GARMENTFLAGS = false;
		}

		// ABSSOLUTESTRUCTURES web service
		try {
			hasWS_ABSSOLUTESTRUCTURES = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_ABSSOLUTESTRUCTURES");
		} catch (Exception e) {
			hasWS_ABSSOLUTESTRUCTURES = false;
		}

		// PURCHASEORDER web service
		try {
			hasWS_PURCHASEORDER = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_PURCHASEORDER");
		} catch (Exception e) {
			hasWS_PURCHASEORDER = false;
		}

		// CUSTOMER web service
		try {
			hasWS_CUSTOMER = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_CUSTOMER");
		} catch (Exception e) {
			hasWS_CUSTOMER = false;
		}

		// DEPARTMENT web service
		try {
			hasWS_DEPARTMENT = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_DEPARTMENT");
		} catch (Exception e) {
			hasWS_DEPARTMENT = false;
		}

		// PRICELISTS web service
		try {
			hasWS_PRICELISTS = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_PRICELISTS");
		} catch (Exception e) {
			hasWS_PRICELISTS = false;
		}

		// PLPC web service
		try {
			hasWS_PLPC = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_PLPC");
		} catch (Exception e) {
			hasWS_PLPC = false;
		}

		// CPL web service
		try {
			hasWS_CPL = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_CPL");
		} catch (Exception e) {
			hasWS_CPL = false;
		}
		
		// CUSTOMERCONTRACTS web service
		try {
			hasWS_CUSTOMERCONTRACTS = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_CUSTOMERCONTRACTS");
		} catch (Exception e) {
			hasWS_CUSTOMERCONTRACTS = false;
		}
		
		// REPORT web service
		try {
			hasWS_REPORT = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_REPORT");
		} catch (Exception e) {
			hasWS_REPORT = false;
		}
		
		// NONBUSINESSDAY web service
		try {
			hasWS_NONBUSINESSDAY = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_NONBUSINESSDAY");
		} catch (Exception e) {
			hasWS_NONBUSINESSDAY = false;
		}
		
		try {
			hasWS_FULLPAYMENTONDELIVERY = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_FULLPAYMENTONDELIVERY");
		} catch (Exception e) {
			hasWS_FULLPAYMENTONDELIVERY = false;
		}
		
		try {
			hasWS_CUSTOMERSPECIALCHARGE = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(),
					"WS_CUSTOMERSPECIALCHARGE");
		} catch (Exception e) {
			hasWS_CUSTOMERSPECIALCHARGE = false;
		}
	}
	
	/**
	 * Throws ABS008 when the flag is false. Passing hasWS_CUSTOMER false with "WS_CUSTOMER" gives
	 * additional text naming the plant code and ID and ending "Module WS_CUSTOMER is not active".
	 */
	protected void initializeWebServiceForUsage(boolean module, String missingModule) throws ABSWebServiceException {
		if (!module) {
			throw new ABSWebServiceException("ABS008", 
					ErrorMessages.getInstance().getMessage("ABS008"), 
					"code = "   + this.session.getCurrentBusinessUnit().getPlant().getCode()
					+ ", id = " + this.session.getCurrentBusinessUnit().getPlant().getID()
					+ ". Module " + missingModule + " is not active");
		}
	}
	
}
