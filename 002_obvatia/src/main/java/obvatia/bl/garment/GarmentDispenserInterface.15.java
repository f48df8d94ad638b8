package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanMgr;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.SessionCache;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each caller its own instance, which matters because the import keeps
 * per-run state (stays, transaction types, scan statuses, plant) in fields.
 */
@Service 
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {
	private String charsetName;
	private GarmentService garmentService;
	/**
	 * The session is captured once, at construction, from the thread that creates the bean; later
	 * calls use this session even if the current one has changed.
	 */
	private Session session = AppServer.getCurrentSession();
	private IPDWearerEmployment pdWearerEmployment;
	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private IPDGarmentDispenser pdGarmentDispenser;
	private IPDWearer pdWearer;
	private IPDWearerInventory pdWearerInventory;
	private IPDStatus pdStatus;
	ABSResourceBundle res;
	private Stay stayClean;
	private Stay stayIssue;
	private Stay staySoil;
	private Stay stayOutOfGD;
	private TransactionType transactionTypeClean;
	private TransactionType transactionTypeIssue;
	private TransactionType transactionTypeSoil;
	private TransactionType transactionTypeOutOfGD;
	private ArrayList scanStatuses = null;
	private Plant processPlant = null;
	String dirPath = null;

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

}
