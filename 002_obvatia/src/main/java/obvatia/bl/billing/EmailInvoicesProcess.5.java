package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDLanguage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSFolders;
import obvatia.util.ABSProperties;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SendReportsFromServer;

import java.io.File;
import java.io.FileFilter;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class EmailInvoicesProcess implements MethodObject {

	private ApplicationAccessService applicationAccessService;
	
	IPDInvoiceHeader pdInvoiceHeader;
	IPDCustomer pdCustomer;
	IPDLanguage pdLanguage;

	Session session = AppServer.getCurrentSession();
	MailSender mailSender = null;
	boolean sendEmail = true;
	
	//selects how export file names are matched to invoice numbers
	private static boolean hasInvoiceScript;
	
	/**
	 * Severity 3 goes to the run log when one exists; otherwise the message goes to the writer and
	 * listener as an error.
	 */
	private static void writeInLogFileAsError(RALogFile raLogFile, String msg, OutputStreamWriter log, ProxyCallbackProgressListener proxyPL) throws Exception {
		if (raLogFile != null)
			raLogFile.write(msg, 3);
		else
			writeMsg(log,proxyPL,msg,true);
	}
	
	private static File[] attachInvoicesToStatements(IPDInvoiceHeader pdInvoiceHeader, RALogFile raLogFile,
			IPDStatementLine pdStatementLine, boolean debug, InvoiceHeader ih, String folderExport, File[] filesToSend) throws Exception {
		// An empty statement file list short-circuits: no related invoices are searched.
		if (filesToSend.length == 0) {
			return new File[0];
		}
		// Looks up the invoices tied to this statement and appends their PDFs. If none are found,
		// an empty array is returned instead of the statement files, so the caller sends nothing.
		File[] attachInvoicesToSend = attachInvoicesToStatements(raLogFile, debug, folderExport,
				ih.getInvoiceNumber(), pdInvoiceHeader, pdStatementLine);
		if (attachInvoicesToSend.length == 0) {
			return new File[0];
		}
		//append the invoices for this statement 
		List<File> mergeFilesToSend = new ArrayList<File>();
		for(int i=0;i<filesToSend.length;i++) {
			mergeFilesToSend.add(filesToSend[i]);
		}
		for(int i=0;attachInvoicesToSend != null && i<attachInvoicesToSend.length;i++) {
			mergeFilesToSend.add(attachInvoicesToSend[i]);
		}
		File[] newFilesToSend = new File[mergeFilesToSend.size()];
		mergeFilesToSend.toArray(newFilesToSend);
		return newFilesToSend;
	}

	private static File[] searchForFilesToSend(String dlgName, RALogFile raLogFile, OutputStreamWriter log, ProxyCallbackProgressListener proxyPL, boolean debug, long invoiceNumber, String folderExport) throws Exception, InterruptedException {
		//list the invoices to send
		File folderWithExports = new File(folderExport);
		final long invoiceNumberToSend = invoiceNumber;
		File[] filesToSend = null;
		
		writeDebug(raLogFile, "\t Checking for files into " + folderExport,log,proxyPL,debug);
		
		int WAIT_SECONDS = 30;

		boolean debug2 = debug;		
		//check if the report is created. 30 seconds to wait
		for(int waitCounter = 1; (filesToSend == null || filesToSend.length == 0) && waitCounter <= WAIT_SECONDS; waitCounter++) {
			filesToSend = folderWithExports.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					String fileName = pathname.getAbsolutePath().toLowerCase();
					// Without the invoice script a file matches only when its name ends with
					// "_<number>.pdf". With the script, "_<number>" may appear anywhere after the
					// first character, so "_12" also matches "_123". Any file ending in
					// "paybylist.pdf" is always included.
					boolean b = (!hasInvoiceScript) ? fileName.endsWith("_" + invoiceNumberToSend + ".pdf") :
													  fileName.indexOf("_" + invoiceNumberToSend) > 0; //it contains the invoice number but it is not always at the end !!
					return b || fileName.endsWith("paybylist.pdf");
				}
			});
			
			// Only the "MaintainInvoices" dialog waits the full WAIT_SECONDS. For any other
			// caller, including a null name, the counter jumps to 3, so the folder is scanned once
			// and the next check ends the loop.
			if(dlgName == null || !dlgName.equals("MaintainInvoices"))
				waitCounter = 3;
			
			// Sleeps only when nothing was found and more tries remain. For MaintainInvoices that
			// is at most 29 sleeps of 1 second before giving up. May return null when the folder
			// cannot be listed.
			if((filesToSend == null || filesToSend.length == 0) && waitCounter < WAIT_SECONDS){
				writeDebug(raLogFile, "\t No files could be read from " + folderExport + " ... waiting 1 second... " + waitCounter,log,proxyPL,debug);
				Thread.sleep(1000);
			}
		}
		return filesToSend;
	}
	
	/**
	 * Writes only in debug mode, at severity 5 in the run log.
	 */
	private static void writeDebug(RALogFile raLogFile, String msg, OutputStreamWriter log, ProxyCallbackProgressListener proxyPL, boolean debug) throws Exception {
		if (debug) {
			if (raLogFile != null)
				raLogFile.write(msg, 5);
			else
				writeMsg(log,proxyPL,msg,false);
		}
	}
	
	private static File[] attachInvoicesToStatements(RALogFile raLogFile, boolean debug, String folderExport,
			long invoiceNumber, IPDInvoiceHeader pdInvoiceHeader, IPDStatementLine pdStatementLine) throws Exception {
		// The statement number goes in as a one-element list because the lookup takes a list of
		// statements.
		ArrayList statement = new ArrayList(1);
		statement.add(invoiceNumber);
		ArrayList<Long> relatedInvoices = pdStatementLine.getInvoicesToPrintForStatement(statement);
		if (relatedInvoices == null) {
			return new File[0];
		}
		ArrayList<File> filesToSend = new ArrayList<File>();
		for(Long invoiceNo : relatedInvoices) {
			// Passing a null dialog name means each related invoice folder is scanned once, with
			// no 30-second wait.
			File[] fileFoundPerInvoice = searchForFilesToSend(null, raLogFile, null, null, debug, invoiceNo.longValue(), folderExport);
			for(int i=0;fileFoundPerInvoice != null && i<fileFoundPerInvoice.length;i++) {
				filesToSend.add(fileFoundPerInvoice[i]);
			}
		}
		File[] filesToSendArray = new File[filesToSend.size()];
		filesToSend.toArray(filesToSendArray);
		return filesToSendArray;
	}

	private static boolean isDirectInvoice(int processType) {
		return processType == 25 || processType == 28;	
	}	

	private static boolean isClientInvoice(int processType) {
		return processType == 138;	
	}	

	/**
	 * Maps a process type to a document type: 138 gives 3 (client invoice), 21, 25, 26 and 28 give
	 * 1, and everything else gives 2.
	 */
	private static int getDocumentType(int processType) {
		if (processType == 138)
			return 3;
		else
			if (processType == 21 || processType == 25
					|| processType == 26 || processType == 28)
				return 1;
			else
				return 2;
	}	
	
	/**
	 * A missing or unreadable settings file is only logged, so callers get an empty set and fall
	 * back to their defaults.
	 */
	private static Properties readFile(){
		ABSProperties prop = new ABSProperties();
		try {
			prop.load(ABSFolders.getInstance().getConfigFolder() + "faxsettings.properties");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}
		return prop;
	}
	
	public static int getComport(){
		Properties prop = readFile();
		// The default is 1. A non-numeric value throws NumberFormatException to the caller.
		return Integer.parseInt(prop.getProperty("comport", "1"));
	}
	
	public static int getFlowControl(){
		Properties prop = readFile();
		return Integer.parseInt(prop.getProperty("flowcontrol", "1"));
	}
	
	public static String getModemInitString(){
		Properties prop = readFile();
		return prop.getProperty("modeminitstring", "");
	}
	    
	public void exportInvoicesToPDF(long plantID, int documentType, boolean directInvoices) throws Exception
	{
		String	pdfExportPath = null;
		String sysSettingWeighingUnit = "";
		boolean isSettlementActive = false;
		
		try{
			// Failures are only logged. pdfExportPath may stay null and the weight unit may stay
			// empty, and export still proceeds.
			pdfExportPath = AppServer.getInstance().getStringSettingValue(new Plant(plantID), "PDFEXPORTPATH");
			sysSettingWeighingUnit = AppServer.getInstance().getStringSettingValue(new Plant(plantID), "WEIGHTUNIT");
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "PDFEXPORTPATH" + " = " + pdfExportPath);
		}
		try{
			isSettlementActive = AppServer.getInstance().getBooleanSettingValue(new Plant(plantID), "SETTLEMENTACTIVE");
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "SETTLEMENTACTIVE" + " = " + isSettlementActive);
		}
		
		try
		{
			ArrayList<InvoiceHeader> returnData = null;				

			// Document type 3 exports client invoices; any other type exports regular invoices,
			// filtered by directInvoices.
			if (documentType == 3)
				returnData = pdInvoiceHeader.getClientInvoicesToExportToPDF();
			else
				returnData = pdInvoiceHeader.getInvoicesToExportToPDF(-1L,directInvoices);
			
			if (returnData != null && !returnData.isEmpty())
			{
			    String pdfInvoiceFileName = null;
			    
			    SendReportsFromServer sendReportsFromServer = Main.getBean(SendReportsFromServer.class);
			    sendReportsFromServer.initialize(pdfExportPath, 0);
			    
			    for (InvoiceHeader invoiceHeader : returnData){
			    	int type = SendReportsFromServer.getInvoiceType(invoiceHeader.getID(), invoiceHeader.getParentInvoiceHeaderID(), invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber(), isSettlementActive);
				    pdInvoiceHeader.loadInfo(invoiceHeader);
		
				    // Invoices with nothing to pay are skipped and keep their email status.
				    if (invoiceHeader.getPayThisAmount() == 0)
				    	continue;
			    	
					// if we have ammcustom send pdf only to debtors with either Send Statement By EMail or Send Statement By FAX = true
					boolean isAMM = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "AMMCUSTOM");
					// With the AMMCUSTOM module, only debtors set to receive statements by email
					// or fax get a PDF.
					if(isAMM && !debtorHasExportToPDF(invoiceHeader)){
						continue;
					}
	
			    	Language language = pdLanguage.getLanguageForCustomer(invoiceHeader.getCustomer().getID());
	
					try
					{
						long reportRunID = sendReportsFromServer.createReportParamForPeriodicalInvoice(invoiceHeader.getID(), 0);
						
						if (documentType == 3)
							pdfInvoiceFileName = sendReportsFromServer.exportPeriodicalInvoice(session.getCurrentBusinessUnit().getPlant(),invoiceHeader, 
									reportRunID, language.getCode(), false, null);
						else {
							switch (type) {
							case 1:
								pdfInvoiceFileName = sendReportsFromServer.exportConsolidatedInvoice(session.getCurrentBusinessUnit().getPlant(), invoiceHeader, 
										reportRunID, language.getCode());
								break;
	
							case 2:
								pdfInvoiceFileName = sendReportsFromServer.exportDirectInvoiceEU(session.getCurrentBusinessUnit().getPlant(), invoiceHeader, 
										reportRunID, language.getCode(), false);
								break;
								
							case 3:
								// US direct invoices build their report parameters from the
								// invoice number rather than the header ID, replacing the run ID
								// made above.
								reportRunID = sendReportsFromServer.createReportParamForPeriodicalInvoice(invoiceHeader.getInvoiceNumber(), 0);
								pdfInvoiceFileName = sendReportsFromServer.exportDirectInvoiceUS(session.getCurrentBusinessUnit().getPlant(), invoiceHeader, 
										reportRunID, language.getCode(), false);
								break;
									
							default:
								pdfInvoiceFileName = sendReportsFromServer.exportPeriodicalInvoice(session.getCurrentBusinessUnit().getPlant(),invoiceHeader, 
										reportRunID, language.getCode(), false, null);
							}
							
							applicationAccessService.exportInvoiceAppendixes(session.getCurrentBusinessUnit().getPlant(),sendReportsFromServer, invoiceHeader, language, false, 0, sysSettingWeighingUnit);
						}
			        
						// Email status becomes 1 only when a file name was returned, which marks
						// the invoice as exported.
						if (pdfInvoiceFileName != null)
			        		pdCustomer.updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), 1, java.sql.Types.INTEGER);
					}
					catch (Exception e) {
						// If the report server still answers, the failure is tied to this invoice
						// and is only logged, so the batch continues. If the connection is lost,
						// the error is rethrown and the whole export stops.
						if (sendReportsFromServer.testConnection()) {
							ExceptionHandlerServer.handleWithLogOnly(e,"error in creating pdf invoicenum = " + invoiceHeader.getID());
						} else
							throw e;
					}
		        }
		    }		       
		}catch (Exception e){
			throw e;
		}		
	}

	private boolean debtorHasExportToPDF(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		try{
			// Billing info is loaded on demand when the debtor or its billing info is missing. Any
			// failure is handled and yields false, so the invoice is skipped.
			if(invoiceHeader.getDebtor() == null || invoiceHeader.getDebtor().getCustomerBillingInfo() == null)
				pdInvoiceHeader.getCustomerInfoForPrint(invoiceHeader);

			boolean sendPDFByEmail = invoiceHeader.getDebtor().getCustomerBillingInfo().isSendStatementByEMail();
			boolean sendPDFByFax = invoiceHeader.getDebtor().getCustomerBillingInfo().isSendStatementByFax();
			return sendPDFByEmail || sendPDFByFax;
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
		return false;
	}
	
	private void prepareAndSendMail(String toEmail, EmailSetting emailSetting, String[] fileVector) throws Exception {
		String [] to = getEmailAddresses(toEmail);
		String [] cc = getEmailAddresses(emailSetting.getToCC());
		String [] bcc = getEmailAddresses(emailSetting.getToBCC());
		mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), emailSetting.getSubject(), emailSetting.getBody(), fileVector);
	}

	public static String replaceCustomerInEmailSubjectTemplate(String subject, Long customerNumber, boolean multiple, boolean replaceDelTo, boolean replaceBillTo) {
		String newSubject = (subject == null ? "" : subject);
		int posDelTo = newSubject.indexOf("#D");
		int posBillTo = newSubject.indexOf("#B");
		// Picks whichever of "#D" or "#B" appears first, with 0 meaning "none found". A marker at
		// index 0 counts as absent, so "#D Invoice" is left unchanged.
		int pos = posDelTo > 0 ? (posDelTo < posBillTo ? posDelTo : (posBillTo > 0 ? posBillTo : posDelTo)) : (posBillTo > 0 ? posBillTo : 0);
		if (posDelTo > 0 || posBillTo > 0){
			if (multiple){
				// With several customers the first marker is replaced by "<Multiple>". For example
				// "Inv #D" becomes "Inv <Multiple>"; a second marker, if any, stays in the text.
				newSubject = (pos > 0 ? newSubject.substring(0, pos) : "") + "<Multiple>" + 
														(pos+2 < newSubject.length() ? newSubject.substring(pos+2, newSubject.length()) : "");					
			}
			else
			{
				// A request for only one marker type replaces that marker. Otherwise the first
				// marker found gets the number, and a null customer number removes the marker.
				if (replaceDelTo && !replaceBillTo && posDelTo > 0)
					newSubject = newSubject.substring(0, posDelTo) + (customerNumber != null ? customerNumber : "") +
					(posDelTo+2 < newSubject.length() ? newSubject.substring(posDelTo+2, newSubject.length()) : "");
				else if (!replaceDelTo && replaceBillTo && posBillTo > 0)
					newSubject = newSubject.substring(0, posBillTo) + (customerNumber != null ? customerNumber : "") + 
					(posBillTo+2 < newSubject.length() ? newSubject.substring(posBillTo+2, newSubject.length()) : "");
				else
					newSubject = (pos > 0 ? newSubject.substring(0, pos) : "") + (customerNumber != null ? customerNumber : "") + 
					(pos+2 < newSubject.length() ? newSubject.substring(pos+2, newSubject.length()) : "");
			}				
		}
		return newSubject;
	}

	public static String replaceInvoiceNumberInEmailSubjectTemplate(String subject, ArrayList<Long> invoiceNumbers) {
		String newSubject = (subject == null ? "" : subject);
		int posInvoiceNrs = newSubject.indexOf("#N");
		//no invoice number placeholder in the subject
		if (posInvoiceNrs < 0)
			return newSubject;
		
		boolean bConsecutive = false;

		// The number list is joined by count: 1 gives "7", 2 gives "7 & 8", 3 gives "7, 8 & 9".
		// With 0 or more than 3 numbers the "#N" marker is just removed. An empty list still
		// reaches size() here, so the list must not be null.
		if (invoiceNumbers.size() == 1)
			newSubject = subject.substring(0, posInvoiceNrs) + invoiceNumbers.get(0) + subject.substring(posInvoiceNrs+2, subject.length());
		else if (invoiceNumbers.size() == 2)
			newSubject = subject.substring(0, posInvoiceNrs) + invoiceNumbers.get(0) + " & " + invoiceNumbers.get(1) + subject.substring(posInvoiceNrs+2, subject.length());
		else if (invoiceNumbers.size() == 3)
			newSubject = subject.substring(0, posInvoiceNrs) + invoiceNumbers.get(0) + ", " + invoiceNumbers.get(1) + " & " + invoiceNumbers.get(2) + subject.substring(posInvoiceNrs+2, subject.length());
		else if (invoiceNumbers.size() <= 3 || !bConsecutive)
			newSubject = subject.substring(0, posInvoiceNrs) + subject.substring(posInvoiceNrs+2, subject.length());

		return newSubject;
	}
	
	//helper class that keeps the state of the fax send
	private static class FaxLock{
		
		private boolean sendFaxInProgress = false;
		public FaxLock(){
			
		}
		
		public void setLocked(boolean locked){
			sendFaxInProgress = locked;
		}
		
		public boolean isLocked(){
			return sendFaxInProgress;
		}
	}
	
	public static class EmailInvoiceInfo{
		private ArrayList<String> listFilesToSend;
		private ArrayList<Long> listDelToCustomers;
		private ArrayList<Long> listBillToCustomers;
		private long invoiceNumber;
		private long invoiceHeaderID;
		private String emailAddress;
		private List<Long> childConsolidatedInvoiceIDList = new ArrayList<Long>();
		private boolean consolidated;
		
		public void setConsolidated(boolean consolidated) {
			this.consolidated = consolidated;
		}
		public boolean isConsolidated(){
			return consolidated;
		}
		
		public void setListFilesToSend(ArrayList<String> listFilesToSend) {
			this.listFilesToSend = listFilesToSend;
		}
		public ArrayList<String> getListFilesToSend() {
			return listFilesToSend;
		}
		public void setListDelToCustomers(ArrayList<Long> listDelToCustomers) {
			this.listDelToCustomers = listDelToCustomers;
		}
		public ArrayList<Long> getListDelToCustomers() {
			return listDelToCustomers;
		}
		public void setListBillToCustomers(ArrayList<Long> listBillToCustomers) {
			this.listBillToCustomers = listBillToCustomers;
		}
		public ArrayList<Long> getListBillToCustomers() {
			return listBillToCustomers;
		}
		public long getInvoiceNumber() {
			return invoiceNumber;
		}
		public void setInvoiceNumber(long invoiceNumber) {
			this.invoiceNumber = invoiceNumber;
		}
		public long getInvoiceHeaderID() {
			return invoiceHeaderID;
		}
		public void setInvoiceHeaderID(long invoiceHeaderID) {
			this.invoiceHeaderID = invoiceHeaderID;
		}
		public String getEmailAddress() {
			return emailAddress;
		}
		public void setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
		}
		public List<Long> getChildConsolidatedInvoiceIDList() {
			return childConsolidatedInvoiceIDList;
		}
		public void setChildConsolidatedInvoiceIDList(List<Long> childConsolidatedInvoiceIDList) {
			this.childConsolidatedInvoiceIDList = childConsolidatedInvoiceIDList;
		}
		
		/**
		 * Equality compares the consolidated flag and the three lists only; the invoice number,
		 * header ID and email are ignored. The lists must be set, or the comparison throws.
		 */
		public boolean equals(Object obj) {
			if (obj != null && obj instanceof EmailInvoiceInfo) {
				EmailInvoiceInfo eii = (EmailInvoiceInfo)obj;
				return eii.isConsolidated() == this.isConsolidated() &&
							eii.getListFilesToSend().equals(this.getListFilesToSend()) &&
							eii.getListDelToCustomers().equals(this.getListDelToCustomers()) &&
							eii.getListBillToCustomers().equals(this.getListBillToCustomers());
			}
			return false;
		}
		
		/**
		 * A constant hash keeps equal objects hashing alike, but every instance lands in the same
		 * bucket.
		 */
		public int hashCode() {
			assert false : "hashCode not designed";
		    return 42; 
		}		
	}

	private static class MyFileNameInvoiceComparator 
			implements java.util.Comparator {
		// Two file names are compared by the part between the last "_" and ".pdf"
		public MyFileNameInvoiceComparator() {
		}
		public int compare(java.lang.Object oo1, java.lang.Object oo2)
		{
			String invoiceDate1 = (String)oo1;
			String invoiceDate2 = (String)oo2;
			// Compares the text between the last "_" and ".pdf". For example "a_100.pdf" and
			// "a_99.pdf" give "100" and "99", which compare as strings, so 100 sorts first. Both
			// names must contain ".pdf", or substring throws.
			int start1 = invoiceDate1.lastIndexOf("_") + 1;
			int start2 = invoiceDate2.lastIndexOf("_") + 1;
			int end1 = invoiceDate1.indexOf(".pdf");
			int end2 = invoiceDate2.indexOf(".pdf");
			
			invoiceDate1 = invoiceDate1.substring(start1, end1);
			invoiceDate2 = invoiceDate2.substring(start2, end2);
			return compareStrings(invoiceDate1, invoiceDate2);
		}
		private int compareStrings(String s1, String s2) {
			if (s1 == null && s2 == null)
				return 0;
			if (s1 == null)
				return -1;
			if (s2 == null)
				return 1;
			return s1.compareTo(s2);
		}
	}

    private void exportStatementsToPDF(PlantProcess plantprocess, int processType, Plant plant, ABSResourceBundle res, int documentType, String pdfExportPath) throws ServerArchipelException, Exception{
		
		// Fetches statements for this plant's document type. Direct and periodical runs are told
		// apart by the process type.
		ArrayList<Long> statements = pdInvoiceHeader.getStatementsForExportToPDF(plant.getID(), documentType, isDirectInvoice(processType), sendEmail, 3);
		int sortOn = AppServer.getInstance().getIntSettingValue(plant, "STATEMENTSORTING");
		boolean exportToASCII = AppServer.getBooleanSettingValue("ASCIIPRINTSTATEMENT");
		int statementEmailAndPrint = AppServer.getIntSettingValue("STATEMENTEMAILANDPRINT");
		int arAggingMethod = AppServer.getIntSettingValue("ARAGINGMETHOD");
		String reportPath = AppServer.getStringSettingValue("REPORT_PATH");
		
		StatementGeneratorProcess sgp = Main.getBean(StatementGeneratorProcess.class);
		sgp.initialize(plantprocess);
		java.sql.Date cutOffDate = sgp.computeCutOffDate();
		
		// The callback name uses this instance's hash so that concurrent runs get separate
		// callback channels.
		CallbackObject callbackObj = new CallbackObject("StatementGenerator" + hashCode());
		CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj, false, ServerMgr.getInstance().getCallbackManager());
		callbackThreadServer.start();

		ProxyCallbackProgressListenerWithLogger proxyPL = null;
        try
        {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, plantprocess.getAbsLogProcessJob(), "GenerateFinanceCharges", true);
            proxyPL.startProcess();
    		
            sgp.printAndExportStatements(proxyPL, statementEmailAndPrint, pdfExportPath, arAggingMethod, reportPath,
            							 statements, exportToASCII, ABSUtil.getDateFirstDayOfMonth(cutOffDate), sortOn, true);
        } catch (ServerArchipelException e) {
        	// proxyPL is set before any call that can throw ServerArchipelException here, so it is
        	// not null in this handler.
        	proxyPL.setErrorMessage(res.getString("msgGenStatementsError") + " " + e.getMessage());
        	throw e;
		} finally
        {
            //clean up
            proxyPL.endProcess(session);
        }            	
	}

	private static boolean isPeriodicalInvoice(int processType) {
		return processType == 21;
	}
}
