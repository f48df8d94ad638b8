package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.IScheduledProcessLogFile;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.SQProcessHelper;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import org.apache.log4j.Logger;

public class AbstractInvoiceGenerator_OldMechanism implements MethodObject {

protected static String lastLogMask = "";
protected Session session = AppServer.getCurrentSession();





protected IPDInvoiceLineType pdInvoiceLineType;
protected IPDStatus pdStatus;
protected IPricesPDHelper pdPrices;
protected DeliverySchemeProcedures deliverySchemeProcedures;
protected SQProcessHelper sqProcessHelper;
protected Status statusInvoice;
protected Status statusFinalInvoice;
protected Status statusPackingNote;
protected Status statusDelNoteInProgress;
protected Status statusDelNotePrinted;
protected Status statusWNoteInProgress;
protected Status statusWNotePrinted;
protected InvoiceLineType[] invoiceLineTypes;

protected int DEBUG_LEVEL = 0;
protected Language plantLanguage;
protected boolean forCompanyLLG;

protected ABSResourceBundle res;
protected Logger logger = Logger.getLogger(this.getClass());


boolean hasInvoicePerActivity;
boolean freeOfChargeInCplPerDate;
boolean hasModuleOutScanNoDelivery;
boolean isCustomerEUT;


protected String PROCESSING_FILE_NAME = "GenerateTestInvoices";

protected String MISSING_PRICE_FILE_NAME = "MissingPrices";
protected String NOT_PROCESSED_FILE_NAME = "NotProcessedNotes";
protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");


protected Hashtable invoiceLineSubtypeDescriptionHS = null;
protected static int settingLogDestination;

protected boolean hasLossForPool;
protected int ssSpcChargePerDelNot;
 /**
  * Precondition: invoiceLineTypes has been filled and invoiceLineType is a valid index. Otherwise
  * this throws instead of returning false.
  */
 protected boolean isInvoiceLineTypeDefined(int invoiceLineType) {
	return (invoiceLineTypes[invoiceLineType] != null);
}

 /**
  * Loads each status by its (type, code) unique index. pdStatus must be set before this is called.
  */
 protected void retrieveStatuses() throws ServerArchipelException  {
    statusInvoice = new Status();
    statusInvoice.setStatusType("IN");
    statusInvoice.setCode("1");
    pdStatus.loadByUniqueIndex(statusInvoice);

     statusFinalInvoice = new Status();
    statusFinalInvoice.setStatusType("IN");
    statusFinalInvoice.setCode("2");
    pdStatus.loadByUniqueIndex(statusFinalInvoice);


    statusPackingNote = new Status();
    statusPackingNote.setStatusType("PN");
    statusPackingNote.setCode("10");
    pdStatus.loadByUniqueIndex(statusPackingNote);

     statusDelNoteInProgress = new Status();
    statusDelNoteInProgress.setStatusType("PN");
    statusDelNoteInProgress.setCode("20");
    pdStatus.loadByUniqueIndex(statusDelNoteInProgress);

     statusDelNotePrinted = new Status();
    statusDelNotePrinted.setStatusType("PN");
    statusDelNotePrinted.setCode("30");
    pdStatus.loadByUniqueIndex(statusDelNotePrinted);

      statusWNoteInProgress= new Status();
    statusWNoteInProgress.setStatusType("WN");
    statusWNoteInProgress.setCode("20");
    pdStatus.loadByUniqueIndex(statusWNoteInProgress);

       statusWNotePrinted= new Status();
    statusWNotePrinted.setStatusType("WN");
    statusWNotePrinted.setCode("30");
    pdStatus.loadByUniqueIndex(statusWNotePrinted);
 }



/**
 * Messages are emitted only when level is at most DEBUG_LEVEL, indented by one tab per level. With
 * the default of 0, only level 0 messages appear.
 */
protected void showDebugMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, int level, String message)  {
	if (level <= DEBUG_LEVEL){
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < level; i++) {
			ABSUtil.concatenateStringsToStringBuilder(builder, new String[]{"\t"});
		}
		if (proxyPL != null)
			proxyPL.setMessage(builder.toString() + message);
		if (fw != null) {
			try {
				addToLog(fw, builder.toString() + message, 5);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}
}

protected void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)  {
	if (proxyPL != null)
		proxyPL.setMessage(message);
	if (fw != null) {
		try {
			addToLog(fw, message, 1);
		} catch (IOException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
		}
	}
}

protected void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)  {
	if (proxyPL != null)
		proxyPL.setErrorMessage(message);
	if (fw != null) {
		try {
			addToLog(fw, message, 3);
		} catch (IOException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
		}
	}
}

protected void showWarningMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)  {
	if (proxyPL != null)
		proxyPL.setWarningMessage(message);
	if (fw != null) {
		try {
			addToLog(fw, message, 2);
		} catch (IOException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
		}
	}
}


protected void addToLog(ScheduledProcessLogFile fw, String message) throws IOException {
	addToLog(fw, message, -1);
}

/**
 * Logs to log4j at info level and, if fw is given, to the file with the priority. Failures writing
 * to the file are swallowed silently.
 */
protected void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws IOException {
	if (logger.isInfoEnabled())
		logger.info(message);
	if (fw != null) {
		try {
		fw.addMessageLinePlusNewLine(message, priority);
		} catch (ServerArchipelException ex) {}
	}
}

protected void addToLogForInvoiceJob(IScheduledProcessLogFile fw, String message) throws IOException {
	if (logger.isInfoEnabled())
		logger.info(message);
	try {
		fw.addMessageLinePlusNewLine(message);
	} catch (ServerArchipelException ex) {
		ExceptionHandlerServer.handleWithLogOnly(ex, "");
	}
}

protected void addToLogForInvoiceJob(FileWriter fw, String message) throws IOException {
	if (logger.isInfoEnabled())
		logger.info(message);
	fw.write(message + "\r\n");
}

/**
 * The description found is not returned. Its language is cleared in place, which mutates the
 * shared description object.
 */
protected void updateStrDescription(PersistentObjectDesc poDesc, Language customerLanguage) {
	DescriptionObject dObj = (DescriptionObject)poDesc.getDescription(customerLanguage);
	if (dObj == null){
		dObj = (DescriptionObject)poDesc.getDescription(plantLanguage);
	}
	if (dObj != null) {
		dObj.setLanguage(null);
	}
}



/**
 * Falls back from the customer language to the plant language, and then to the factory
 * description.
 */
protected String getInvLineDescription(InvoiceLineType invLineType, Language customerLanguage){
	DescriptionObject dObj = (DescriptionObject)invLineType.getDescription(customerLanguage);
	if (dObj == null){
		dObj = (DescriptionObject)invLineType.getDescription(plantLanguage);
	}
	if (dObj != null) {
		return dObj.getDescription();
	}
	return invLineType.getFactoryDescription();
}



protected String getInvLineSubTypeDescription(InvoiceLineSubType invLineSubType, Language customerLanguage){
	DescriptionObject dObj = (DescriptionObject)invLineSubType.getDescription(customerLanguage);
	if (dObj == null){
		dObj = (DescriptionObject)invLineSubType.getDescription(plantLanguage);
	}
	if (dObj != null) {
		return dObj.getDescription();
	}
	return "";
}

protected synchronized ScheduledProcessLogFile createLogFileForInvoice(
		String fileName, long absLogProcessJobID ){
	return createLogFileForInvoice("INVOICE", fileName, absLogProcessJobID );
}


/**
 * Log files are placed under the configured log folder plus the directory. No separator is
 * inserted here, unlike in createLogFile.
 */
protected synchronized ScheduledProcessLogFile createLogFileForInvoice(
		String directory, String fileName, long absLogProcessJobID
		){
	Calendar cal = Calendar.getInstance();
	String logMask = sdf.format(cal.getTime());
	// keep the mask different from the previous one by moving forward a minute at a time
	while (logMask.equals(lastLogMask)){
		cal.add(Calendar.MINUTE, 1);
		logMask = sdf.format(cal.getTime());
	}
	// lastLogMask is static, so the uniqueness holds across all generator instances in this JVM,
	// and it is shared with createLogFile. The methods are synchronized per instance, not per
	// class, so two instances can still read and write lastLogMask at the same time.
	lastLogMask = logMask;
	
	String folder = null;
	if (!ABSFolders.getInstance().getLogFolder().isEmpty())
		folder = ABSFolders.getInstance().getLogFolder() + directory;
	else
		folder = "INVOICE";
	
	String subFileName = null;
	// Only these three generic names get the session object ID appended, so concurrent sessions
	// writing the same kind of report do not collide. The unsuffixed name is passed separately as
	// subFileName.
	if (fileName.equals(PROCESSING_FILE_NAME) ||
			fileName.equals(MISSING_PRICE_FILE_NAME) ||
			fileName.equals(NOT_PROCESSED_FILE_NAME) )
	{
		subFileName = fileName;
		fileName = fileName + session.getObjectID();
	}
	try {
		return new ScheduledProcessLogFile(fileName, logMask, null, 0, absLogProcessJobID, settingLogDestination, folder, subFileName);
	} catch (ServerArchipelException e) {
		ExceptionHandlerServer.handleWithLogOnly(e, "");
	}
	return null;
}
   

protected synchronized ScheduledProcessLogFile createNewLogFileForInvoiceJob(String invoiceJobLogDir, String jobCode,
		String fileName, String buCode, Timestamp startTimestamp, long absLogProcessJob_ID)
{
	// Job log names come from the job start timestamp, not the clock. Every file of one job
	// therefore shares the same mask and folder, and no minute-shifting is applied.
	String logMask = sdf.format(startTimestamp);
	
	// The "Summary" file is job-wide and omits the business unit code. Every other file name
	// carries buCode, e.g. JOB1_BU7_20240101_10h05_Errors.
	if (fileName.equals("Summary")){
		fileName = jobCode + "_" + logMask + "_"  + fileName;
	} else {
		fileName = jobCode + "_" + buCode + "_"  + logMask + "_"  + fileName;
	}
	
	String folder = null;
	// When no log folder is configured, the relative folder "INVOICE" is used and invoiceJobLogDir
	// is ignored.
	if (!ABSFolders.getInstance().getLogFolder().isEmpty())
		folder = invoiceJobLogDir + File.separatorChar + jobCode + "_" + logMask;
	else
		folder = "INVOICE";
	
	try {
		return new ScheduledProcessLogFile(fileName, null, absLogProcessJob_ID, settingLogDestination, folder);
	} catch (ServerArchipelException e) {
		ExceptionHandlerServer.handleWithLogOnly(e, "");
	}
	return null;
}


protected synchronized File createLogFile(String fileName){
	return createLogFile("INVOICE", fileName);
}

protected synchronized File createLogFile(String directory, String fileName)
{
	Calendar cal = Calendar.getInstance();
	String logMask = sdf.format(cal.getTime());
	// keep the mask different from the previous one by moving forward a minute at a time
	while (logMask.equals(lastLogMask)){
		cal.add(Calendar.MINUTE, 1);
		logMask = sdf.format(cal.getTime());
	}
	lastLogMask = logMask;
	fileName += "_" + logMask + ".log";
	
	String folder = null;
	if (!ABSFolders.getInstance().getLogFolder().isEmpty())
		folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + directory;
	else
		folder = "INVOICE";
	HelperTools.makeFolder(folder);
	return new File(folder, fileName);
}

protected synchronized File createLogFileForInvoiceJob(String invoiceJobLogDir, String jobCode,
		String fileName, String buCode, Timestamp startTimestamp)
{
	String logMask = sdf.format(startTimestamp);
	
	if (fileName.equals("Summary")){
		fileName = jobCode + "_" + logMask + "_"  + fileName + ".log";
	} else {
		fileName = jobCode + "_" + buCode + "_"  + logMask + "_"  + fileName + ".log";
	}
	
	String folder = null;
	if (!ABSFolders.getInstance().getLogFolder().isEmpty())
		folder = invoiceJobLogDir + File.separatorChar + jobCode + "_" + logMask;
	else
		folder = "INVOICE";
	HelperTools.makeFolder(folder);
	return new File(folder, fileName);
}

 /**
  * Each module or setting lookup defaults to false on any exception, so generation continues
  * without the optional feature.
  */
 protected void initializeDelegates() throws ServerArchipelException {
   deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
   pdPrices = Main.getBean(PricesPDHelper.class);
   sqProcessHelper = Main.getBean(SQProcessHelper.class);
   
   try {
      hasInvoicePerActivity = AppServer.getInstance().hasModule(
    		  session.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");
   } catch (Exception e) {
	   hasInvoicePerActivity = false;
   }
   try {
      freeOfChargeInCplPerDate = AppServer.getInstance().getBooleanSettingValue(
    		  session.getCurrentBusinessUnit().getPlant(), "FREEOFCHARGEINCPLPERDATE");
   } catch (Exception e) {
	   freeOfChargeInCplPerDate = false;
   }
   try {
	   hasModuleOutScanNoDelivery = AppServer.getInstance().hasModule(
			   this.session.getCurrentBusinessUnit().getPlant().getCode(), "OUTSCANNODELIVERY");
   } catch (Exception e) {
	   hasModuleOutScanNoDelivery = false;
   }
   try {
	   isCustomerEUT = AppServer.getInstance().getDatabaseCode().equals("EUT");
   } catch (Exception e) {
	   isCustomerEUT = false;
   }

   try {
	   hasLossForPool = AppServer.getInstance().hasModule(
			   this.session.getCurrentBusinessUnit().getPlant().getCode(), "LOSSFORPOOL");
   } catch (Exception e) {
	   hasLossForPool = false;
   }

 }

/**
 * Cached after the first success. A failed load leaves the cache null, so the next call retries.
 */
private Hashtable getDescriptionForInvoiceLineSubtypeBasedOnTypes(){
	if (invoiceLineSubtypeDescriptionHS != null)
		return invoiceLineSubtypeDescriptionHS;
	try {
		invoiceLineSubtypeDescriptionHS = 
				pdInvoiceLineType.getDescriptionForInvoiceLineSubtypeBasedOnTypes(
						11, 0, 30, null);
	} catch (Exception e){
		invoiceLineSubtypeDescriptionHS = null;
	}
	return invoiceLineSubtypeDescriptionHS;
	
}




/**
 * Orders entries with a specific size before the "*" wildcard size, then by ascending charge
 * excess. This puts the most specific match first.
 */
protected static class MyPLPCComparator implements Comparator {
	 public int compare(Object o1, Object o2) {
		 ProductListPerCustomer plpc1 = (ProductListPerCustomer)o1;
		 ProductListPerCustomer plpc2 = (ProductListPerCustomer)o2;
		 if (! plpc1.getSizeDefinition().getCode().equals("*") &&
				 plpc2.getSizeDefinition().getCode().equals("*")  ) {
			 return -1;
		 } 
		 if (plpc1.getSizeDefinition().getCode().equals("*") &&
				 	 ! plpc2.getSizeDefinition().getCode().equals("*")) {
			 return 1;
		 }
		// Compares primitive ints explicitly. Subtraction is not used, so the result cannot
		// overflow.
		return compare(plpc1.getChargeExcess(), plpc2.getChargeExcess());
	 }
	 public int compare( int v1, int v2 ) {
		if ( v1 == v2 ) {
			return 0;
		}
		if ( v1 < v2 ) {
			return -1;
		}
		if ( v1 > v2 ) {
			return 1;
		}
		return 0; // will never be executed
	}	
}
	

/**
 * Charges that do not depend on the invoice amount sort first, and those that do sort last, each
 * group by code. Among the independent charges, the one that other charges apply to is pushed to
 * the end, so it is evaluated after the charges it depends on.
 */
public static class MySpecialChargeComparator implements Comparator {
	protected SpecialCharge spChargeAppliedToSpecialCharge;
	 public MySpecialChargeComparator(SpecialCharge spChargeAppliedToSpecialCharge) {
		 this.spChargeAppliedToSpecialCharge = spChargeAppliedToSpecialCharge;
	 }
	 
	 public int compare(Object o1, Object o2) {
		 SpecialCharge specialCharge1 = (SpecialCharge)o1;
		 SpecialCharge specialCharge2 = (SpecialCharge)o2;
		 if (specialCharge1.dependsOnInvoiceAmount() && specialCharge2.dependsOnInvoiceAmount()){
			 return specialCharge1.getCode().compareTo(specialCharge2.getCode());
		 }
		 else if (! specialCharge1.dependsOnInvoiceAmount() && specialCharge2.dependsOnInvoiceAmount()){
			 return -1;
		 }
		 else if (specialCharge1.dependsOnInvoiceAmount() && ! specialCharge2.dependsOnInvoiceAmount()){
			 return 1;
		 }
		 else if (spChargeAppliedToSpecialCharge != null){
			 if (specialCharge2.equals(spChargeAppliedToSpecialCharge)){
				 return -1;
			 } else if (specialCharge1.equals(spChargeAppliedToSpecialCharge)){
				 return 1;
			 }
		 }
		 return specialCharge1.getCode().compareTo(specialCharge2.getCode());
	 }
}

/**
 * Used as a map key, so equals and hashCode must agree on year and week. year*100+week stays
 * distinct because week is below 100.
 */
protected static class YearWeek {
	int year;
	int week;
	YearWeek(Date date){
		// getYearWeekNumber returns {year, week}. It is called twice because a constructor
		// delegating with this() must begin with that call.
		this ( ABSUtil.getYearWeekNumber(date)[0], ABSUtil.getYearWeekNumber(date)[1]);
	}
	YearWeek(int year, int week){
		this.year = year;
		this.week = week;
	}
	public boolean equals(Object obj) { 
			if (!(obj instanceof YearWeek)) {
				return false;
			}
			YearWeek yw = (YearWeek) obj;
			return ((year == yw.year) && (week == yw.week));
	}
	public int hashCode(){
		return (year*100) + week;
	}
}

/**
 * Returns null, not an empty set, when there are no notes or every note is free of charge. Callers
 * must check for null.
 */
protected HashSet getDistinctDeliveryDates(ArrayList deliveryNotes){
	PackingNote pn;
	Iterator itDNotes;
	HashSet deliveryDates = null;
	if (deliveryNotes != null && deliveryNotes.size() >= 1){
		itDNotes = deliveryNotes.iterator();
		 while (itDNotes.hasNext()){
			pn = (PackingNote)itDNotes.next();
			if (pn.getFreeOfChargeReason() == null) {
				if (deliveryDates == null) {
					deliveryDates = new HashSet();
				}
				deliveryDates.add(pn.getDeliveryDate());
			}
		 }
	 }
	return deliveryDates;
}

/**
 * Builds process BU -> cost center ID -> set of delivery dates. Returns null when nothing
 * qualifies.
 */
protected HashMap getDistinctDeliveryDatesNoCorrTickets(ArrayList deliveryNotes){
	PackingNote pn;
	Iterator itDNotes;
	HashMap deliveryDatesPerBu = null;
	HashMap deliveryDatesPerCostCenter = null;
	HashSet deliveryDates = null;
	if (deliveryNotes != null && deliveryNotes.size() >= 1){
		itDNotes = deliveryNotes.iterator();
		 while (itDNotes.hasNext()){
			pn = (PackingNote)itDNotes.next();
			ArrayList pnContainer = pn.getAllPNContainers();
			// Notes with neither lines nor containers have nothing delivered and are skipped.
			if ((pn.getAllPackingNoteLines() == null || pn.getAllPackingNoteLines().size() == 0) &&
				    (pnContainer == null || pnContainer.size() == 0)) // no packing note lines and no containers
				continue;
			BusinessUnit processBU = pn.getProcessBU();
			long ccID = -1;
			if (pn.getDistributionPoint() != null && pn.getDistributionPoint().getCostCenter() != null)
				ccID = pn.getDistributionPoint().getCostCenter().getID();
			
			// Free-of-charge notes, origin 3 notes, and notes without a process BU or a positive
			// cost center ID are excluded. The -1 default means a missing cost center always fails
			// the ccID check.
			if (pn.getFreeOfChargeReason() != null || pn.getOrigin() == 3  ||
					processBU == null || ccID <= 0){
				continue;
			}
			
			if (deliveryDatesPerBu == null) {
				deliveryDatesPerBu = new HashMap();
			}
			
			deliveryDatesPerCostCenter = (HashMap)deliveryDatesPerBu.get(processBU);
			if (deliveryDatesPerCostCenter == null) {
				deliveryDatesPerCostCenter = new HashMap();
			}
			
			deliveryDates = (HashSet)deliveryDatesPerCostCenter.get(ccID);
			if (deliveryDates == null) {
				deliveryDates = new HashSet();
			}
			
			// With setting value 0, each note is kept as a separate entry holding its ID and date,
			// so the charge counts once per delivery note. Otherwise raw dates are stored and
			// same-day notes collapse into one entry.
			if (ssSpcChargePerDelNot == 0) {
				DTOPackingNote dtopn = new DTOPackingNote(pn.getID());
				dtopn.setDeliveryDate(pn.getDeliveryDate());
				deliveryDates.add(dtopn);
			} else {
				deliveryDates.add(pn.getDeliveryDate());
			}
			
			// The maps are put back on every iteration because newly created inner containers are
			// not yet stored. Re-putting an existing one is harmless.
			deliveryDatesPerCostCenter.put(ccID, deliveryDates);
			deliveryDatesPerBu.put(processBU, deliveryDatesPerCostCenter);
		 }
	 }
	return deliveryDatesPerBu;
}

/**
 * Returns an empty list, never null, with each week-end date at most once and in first-seen order.
 */
protected ArrayList getDistinctEndOfWeeksDeliveryDates(ArrayList deliveryNotes, ArrayList cDeliveryNoteLines){
	PackingNote pn;
	Iterator itDNotes;
	ClientDeliveryNoteLine pnc;
	Iterator itCDNotes;
	ArrayList deliveryDates = new ArrayList();
	if (deliveryNotes != null && deliveryNotes.size() >= 1){
		itDNotes = deliveryNotes.iterator();
		 while (itDNotes.hasNext()){
			pn = (PackingNote)itDNotes.next();
			if (pn.getFreeOfChargeReason() == null) {
				Date endOfWeek = ABSUtil.getDateLastDayOfWeek(pn.getDeliveryDate());
				if (forCompanyLLG) {
					// For this company the period ends one day before the last day of the week,
					// e.g. Saturday instead of Sunday if the week ends on Sunday. The shift is
					// applied only to packing notes, not to client delivery note lines below.
					endOfWeek = ABSUtil.getDatePlusDays(endOfWeek, -1);
				} 

				if (! deliveryDates.contains(endOfWeek)) {
					deliveryDates.add(endOfWeek);
				}
			}
		 }
	}
	if (cDeliveryNoteLines != null && cDeliveryNoteLines.size() >= 1){
		itCDNotes = cDeliveryNoteLines.iterator();
		 while (itCDNotes.hasNext()){
			pnc = (ClientDeliveryNoteLine)itCDNotes.next();
			Date endOfWeek = ABSUtil.getDateLastDayOfWeek(pnc.getClientDeliveryNote().getDeliveryDate());
			if (! deliveryDates.contains(endOfWeek)) {
				deliveryDates.add(endOfWeek);
			}	
		 }
	}
	return deliveryDates;
}

}
