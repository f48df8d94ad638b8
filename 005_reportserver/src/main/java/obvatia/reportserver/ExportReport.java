/*
 * Exports a report to a file on disk and returns that file's full name, or null when nothing was
 * written. The public entry points first look up the report from the request's "report" property.
 * Names starting with "purchaseorder" go to exportPurchaseOrder and all others go to
 * exportInvoice. Both read the customer, invoice and report type numbers from the request. They
 * then call a private exportInvoice, which sets up an Engine with its own database connections,
 * runs it, builds the target path and writes the pages out. The integer typeOfExport (0 to 3)
 * picks the folder layout, the file naming and the message format, and writeMessage posts the
 * result to the report server UI.
 */
package obvatia.reportserver;

import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.HelperTools;

import com.inet.report.Engine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.ResourceBundle;

public class ExportReport {

	/**
	 * Export an Invoice.
	 * 
	 * @param requestProp
	 *            Properties from request.
	 * @param pdfExportPath
	 *            Path to export the PDFs.
	 * @return The full name of the PDF file exported.
	 */
	public static String exportInvoiceToPDF(Properties requestProp, String report, String workstation, String reportNotFound, String pdfExportPath, ResourceBundle res) throws Exception {
		// Passes the given report path straight through without looking it up, so no purchase
		// order routing happens, and typeOfExport defaults to 0.
		return exportInvoice("pdf", requestProp,  report, workstation, reportNotFound, pdfExportPath, res);
	}

	/**
	 * Export an Invoice.
	 * 
	 * @param requestProp
	 *            Properties from request.
	 * @param exportPath
	 *            Path to export the PDFs.
	 * @return The full name of the PDF file exported.
	 */
	public static String exportInvoiceToPDF(Properties requestProp,
			 String workstation, String exportPath, ResourceBundle res) throws Exception {
		// Unlike the overload above, this one goes through exportReport, which looks up the report
		// path and sends purchase orders to their own export.
		return exportReport("pdf", requestProp,  workstation, exportPath, res);
	}
	

	/**
	 * Export the report.
	 * 
	 * @param requestProp
	 *            Properties from request.
	 * @param pdfExportPath
	 *            Path to export the PDFs.
	 * @return The full name of the PDF file exported.
	 */
	public static String exportReport(String exportType, Properties requestProp,  String workstation, String pdfExportPath, ResourceBundle res) throws Exception {
			// Type 0 writes into a subfolder named after the customer number and puts the user and
			// workstation at the start of UI messages.
			return exportReport(exportType, requestProp, workstation, pdfExportPath, res, 0);
	}
		
	/**
	 * Export the report.
	 * 
	 * @param requestProp
	 *            Properties from request.
	 * @param pdfExportPath
	 *            Path to export the PDFs.
	 * @return The full name of the PDF file exported.
	 */
	public static String exportReport(String exportType, Properties requestProp,  String workstation, String pdfExportPath, ResourceBundle res, boolean docuWare) throws Exception {
		int typeOfExport = 0;
		
		// A docuWare export maps to type 1: a flat export folder, a file named after the invoice
		// number, and messages without the workstation.
		if (docuWare){
			typeOfExport = 1;			
		}
		
		return exportReport(exportType, requestProp, workstation, pdfExportPath, res, typeOfExport);
	}

	/**
	 * Main dispatcher. Every Throwable is caught and reported, so callers get null on any failure,
	 * including an invalid typeOfExport or a non-numeric request field.
	 */
	public static String exportReport(String exportType, Properties requestProp,  String workstation, String pdfExportPath, ResourceBundle res, int typeOfExport) throws Exception {
		try {
			String action = res.getString("msgExport");
			// Get the name of the report
			String reportNotFound = "";
			// A null path means Utils could not find the report, so the message shows only the
			// bare file name taken from the request.
			String report = Utils.getReportPath(RptServerUtils.extractRptName(requestProp
					.getProperty("report")));
			if (report == null) {
				reportNotFound = res.getString("msgRptNotFound");
				ReportListener.getReportServerUI().addMessage(res.getString("msgUser") + ": " + workstation
						+ "; " + res.getString("msgReport") + " " + reportNotFound + ": "
						+ Utils.getReportFileName(RptServerUtils.extractRptName(requestProp
								.getProperty("report"))) + ";" + action + ".");
				return null;
			}
			
			/* ------------------ Exporting report to disk and returning the name of PDF-file ----------------- */
			String fileExportName = null;
				
			// The prefix check ignores case. Purchase orders ignore typeOfExport and are always
			// exported with the type 0 layout.
			if (RptServerUtils.extractRptName(requestProp.getProperty("report")).toLowerCase().startsWith("purchaseorder")){
				fileExportName = exportPurchaseOrder(exportType, requestProp, report, workstation, "", pdfExportPath, res);
			}else{
				// An empty reportNotFound is passed because the report was found, so the messages
				// carry no "not found" text.
				fileExportName = exportInvoice(exportType, requestProp, report, workstation, "", pdfExportPath, res, typeOfExport);
			}
						
			return fileExportName;
		} catch (Throwable th) {
			// Failures are not rethrown. Besides the handler, the UI gets the exception message.
			ExceptionHandler.handle(th);
			ReportListener.getReportServerUI().addMessage("Unexpected exception " + th.getMessage());
		}
		return null;

	}	
	
	/**
	 * Export a purchase order.
	 * 
	 * @param requestProp
	 *            Properties from request.
	 * @param pdfExportPath
	 *            Path to export the files.
	 * @return The full name of the exported file, or null.
	 */
	@SuppressWarnings("unused")
	public static String exportPurchaseOrder(String exportType, Properties requestProp, String report,
			String workstation, String reportNotFound, String pdfExportPath, ResourceBundle res) throws Exception {
		// Debug output dumps all request keys and values to the console.
		if (ExceptionHandler.isDebugWorkingMode()) {
			System.out.println("requestProp.keys=" + requestProp.keySet());
			System.out.println("requestProp.values=" + requestProp.values());
			System.out.println("exportReportToPDF reportName=" + report + " workstation="
					+ workstation + " reportNotFound=" + reportNotFound + " pdfExportPath="
					+ pdfExportPath);
		}
		// Falls back to the report name from the request when no resolved path is given.
		String reportFileName = Utils.getReportFileName((report != null) ? report : RptServerUtils
				.extractRptName(requestProp.getProperty("report")));
		String s = requestProp.getProperty("invoicenumber");
		long invoiceNumber;
		// Report type 4 is used for messages about a missing field. writeMessage has no label for
		// 4, so the message names no document kind.
		if (s == null) {
			writeMessage(reportFileName, null, workstation, reportNotFound, 4, res, "msgPurchase");
			return null;
		} else {
			// Long.parseLong throws NumberFormatException on a non-numeric value. The exception
			// propagates to the caller, and exportReport turns it into a null result.
			invoiceNumber = Long.parseLong(s);
		}
		
		long customerNumber;
		s = requestProp.getProperty("customernumber");
		if (s == null) {
			writeMessage(reportFileName, null, workstation, reportNotFound, 4, res, res.getString("msgErrPurchaseNo"));
			return null;
		} else {
			customerNumber = Long.parseLong(s);
		}
		
		int reportType;
		s = requestProp.getProperty("reporttype");
		if (s == null) {
			writeMessage(reportFileName, null, workstation, reportNotFound, 4, res, res.getString("msgErrReportType"));
			return null;
		} else {
			reportType = Integer.parseInt(s);
		}
		
		// The short private overload exports with type 0 and no delivery customer, so the file
		// goes into the customer-number subfolder.
		String fileExportName = exportInvoice(exportType, requestProp, pdfExportPath, report, customerNumber,
				reportType, invoiceNumber);

		// A success message is posted only when a file was written. A null result here, for no
		// records or a caught failure, adds no message of its own.
		if (fileExportName != null) {
			writeMessage(reportFileName, fileExportName, workstation, reportNotFound, reportType, res, null);
		}
		return fileExportName;
}
	
	public static String exportInvoice(String exportType, Properties requestProp, String report,
			String workstation, String reportNotFound, String pdfExportPath, ResourceBundle res) throws Exception {
		return exportInvoice(exportType, requestProp, report, workstation, reportNotFound, pdfExportPath, res, 0);
	}

	public static String exportInvoice(String exportType, Properties requestProp, String report,
			String workstation, String reportNotFound, String pdfExportPath, ResourceBundle res, int typeOfExport) throws Exception {
		if (ExceptionHandler.isDebugWorkingMode()) {
			System.out.println("requestProp.keys=" + requestProp.keySet());
			System.out.println("requestProp.values=" + requestProp.values());
			System.out.println("exportReportToPDF reportName=" + report + " workstation="
					+ workstation + " reportNotFound=" + reportNotFound + " pdfExportPath="
					+ pdfExportPath);
			System.out.println("typeOfExport = " + typeOfExport);
		}
		String reportFileName = Utils.getReportFileName((report != null) ? report : RptServerUtils
				.extractRptName(requestProp.getProperty("report")));

		long customerNumber = -1;
		long deltoCustNumber = -1;
		// the customer number is only required for export types 0, 2 and 3
		String s = "";
		// Type 1 does not need a customer number, because its export folder is not split by
		// customer. The value stays at -1 and is never used.
		if (typeOfExport == 0 || typeOfExport ==2 || typeOfExport ==3){
			s = requestProp.getProperty("customernumber");
			if (s == null) {
				writeMessage(reportFileName, null, workstation, reportNotFound, 4, res, res.getString("msgErrCust"),typeOfExport);
				return null;
			} else {
				customerNumber = Long.parseLong(s);
			}
		}

		// The delivery customer number is optional and stays at -1 when missing. Only type 3 uses
		// it, and only when it is above 0.
		s = requestProp.getProperty("deltocustnumber");
		if (s != null) {
			deltoCustNumber = Long.parseLong(s);
		}
		
		long invoiceNumber;
		s = requestProp.getProperty("invoicenumber");
		if (s == null) {
			writeMessage(reportFileName, null, workstation, reportNotFound, 4, res, res.getString("msgErrInvNo"), typeOfExport);
			return null;
		} else {
			invoiceNumber = Long.parseLong(s);
		}
		
		int reportType;
		s = requestProp.getProperty("reporttype");
		if (s == null) {
			writeMessage(reportFileName, null, workstation, reportNotFound, 4, res, res.getString("msgErrReportType"), typeOfExport);
			return null;
		} else {
			reportType = Integer.parseInt(s);
		}

		String filenameforexport = null;
		// Only type 2 takes the file name from the request. The file is named after it plus the
		// export extension.
		if (typeOfExport ==2) {
			s = requestProp.getProperty("filenameforexport");
			filenameforexport = s;
		}
		String fileExportName = exportInvoice(exportType, requestProp, pdfExportPath, report, customerNumber,
				reportType, invoiceNumber, filenameforexport, typeOfExport, deltoCustNumber);
		
		if (fileExportName != null) {
			// The full exported path is added to the message, and the null error text means the
			// message is not written to the log.
			writeMessage(reportFileName, fileExportName, workstation, reportNotFound, reportType, res, null, typeOfExport);
		}
		
		return fileExportName;
	}


	
	private static void writeMessage(String reportFileName, String fileExportName,
			String workstation, String reportNotFound, int reportType, ResourceBundle res, String finalErrorMessage) {
		// Messages from this overload use the type 0 format, with user and workstation.
		writeMessage(reportFileName, fileExportName,workstation, reportNotFound, reportType, res, finalErrorMessage, 0);
	}

	private static void writeMessage(String reportFileName, String fileExportName,
			String workstation, String reportNotFound, int reportType, ResourceBundle res, String finalErrorMessage, int typeOfExport) {
		// The message starts with the action, then a document-kind label chosen by reportType.
		// Values 4, 11, 12, 13 and any other unmapped value add no label.
		String msg = " " + res.getString("msgAction") + ": " + res.getString("msgExport") + " ";
		if (reportType == 1)
			msg += res.getString("msgInvoice");
		else if (reportType == 2)
			msg += res.getString("msgStatement");
		else if (reportType == 3)
			msg += res.getString("msgAppendix");
		else if (reportType == 5)
			msg += res.getString("msgPayByList");
		else if (reportType == 6)
			msg += res.getString("msgWebOrder");
		else if (reportType == 7)
			msg += res.getString("msgDeliveryNote");
		else if (reportType == 8)
			msg += res.getString("msgWeighingTicket");
		else if (reportType == 9)
			msg += res.getString("msgSalesNote");
		else if (reportType == 10)
			msg += res.getString("msgClientDeliveryNote");
		msg += " " + res.getString("msgReport1") + " ";

		if (fileExportName != null)
			msg += fileExportName;

		if (finalErrorMessage != null)
			msg += finalErrorMessage;
		// Types 0 and 3 put the user and workstation at the start of the message, while types 1
		// and 2 start with the report. Any other value throws before anything is posted.
		switch (typeOfExport) {
		case 0: case 3:
			msg = res.getString("msgUser") + ": " + workstation + "; " + res.getString("msgReport") + " "
				+ reportNotFound + ": " + reportFileName + ";" + msg + ".";
			break;
		case 1: case 2:
			msg = res.getString("msgReport") + " " + reportNotFound + ": "
				+ reportFileName + ";" + msg + ".";
			break;
		default:
			throw new IllegalArgumentException("Invalid parameter typeOfExport in call writeMessage(): " + typeOfExport);
		}

		ReportListener.getReportServerUI().addMessage(msg);
		// Only error messages go to the log. Success messages appear in the UI only.
		if (finalErrorMessage != null)
			ExceptionHandler.addToLog(msg);
	}

	private static String exportInvoice(String exportType, Properties originalRequestProp, String exportPath,
			String reportName, long customerNumber, int reportType, long invoiceNumber) {
		// Defaults: type 0, no file name from the request, and delivery customer -1.
		return	exportInvoice(exportType, originalRequestProp, exportPath,
					 reportName,   customerNumber,	 reportType, invoiceNumber, null, 0, -1); 
	}	
		
	/**
	 * Core export. It copies the request, sets up engines and connections under a lock, runs the
	 * main engine, derives the target path, waits for the engine to finish, and writes the pages
	 * only when the records returned are at least one. The page count written is stored in
	 * "PdfPagesExported" on the caller's properties.
	 */
	private static String exportInvoice(String exportType, Properties originalRequestProp, String exportPath,
			String reportName, long customerNumber, int reportType, long invoiceNumber, String filenameforexport, int typeOfExport, long deltoCustNumber) {

		FileOutputStream fos = null;
		Engine eng = null;
		int pageCount = 0;
		int noOfRecords = 0;
		Connection conn = null;
		Connection connSub = null;
		ArrayList<Connection> connectionList = new ArrayList<Connection>();

		try {
			// The copy takes "export_fmt" and any engine settings applied from the request. The
			// caller's properties get only "PdfPagesExported".
			Properties requestProp = (Properties) originalRequestProp.clone();
			if (ExceptionHandler.isDebugWorkingMode()) {
				System.out.println();
				System.out.println("*** exporting report ");
				System.out.println("*** requestProp = " + requestProp);
				System.out.println("*** exportPath = " + exportPath);
				System.out.println("*** reportName = " + reportName);
				System.out.println("*** customerNumber = " + customerNumber);
				System.out.println("*** reportType = " + reportType);
				System.out.println("*** invoiceNumber = " + invoiceNumber);
				System.out.println("*** exportType = " + exportType);
				System.out.println("*** filenameforexport = " + filenameforexport);
				System.out.println("*** typeOfExport = " + typeOfExport);
				System.out.println();
			}
			if (exportPath == null) {
				throw new RuntimeException("Invalid parameter exportPath in call exportInvoice()");
			}

			ArrayList<Engine> subEngines = new ArrayList<Engine>();

			// Engine creation and connection setup are serialized on the ABSEngineFactory class
			// lock. Execution and file writing happen outside the lock.
			synchronized (ABSEngineFactory.class) {
				// Create engines for the main report and the subReports.
				requestProp.setProperty("export_fmt", exportType);
				eng = new Engine(exportType);
				conn = MainReportServer.getInstance().getDatabaseConnection();

				eng.setReportFile(reportName);
				eng.setConnection(conn);
				// The engine must not close its own connections, because the finally block hands
				// every connection back through MainReportServer.
				eng.setConnectionCloseOnFinishing(false);
				ReportListener.enableBindVariablesUsage(eng);
				ReportListener.setEnginePropertiesFromRequest(eng, requestProp, ReportListener.getReportServerUI());

				int subReportCount = eng.getSubReportCount();
				if (subReportCount > 0) {
					for (int i = 0; i < subReportCount; i++) {
						Engine subEngine = eng.getSubReport(i);
						connSub = MainReportServer.getInstance().getDatabaseConnection();
						// The connection is recorded before the null check, so the finally block
						// handles it whatever happens next.
						connectionList.add(connSub);
						if (connSub == null)
							throw new NullPointerException(i + " Cannot connect database !");
						subEngine.setConnection(connSub);
						subEngine.setConnectionCloseOnFinishing(false);
						ReportListener.enableBindVariablesUsage(subEngine);
						ReportListener.updateConnectionInfo(subEngine, requestProp);
						subEngines.add(subEngine);
					}
				}
			}
			// =========================//Executing Engine===============//
			eng.execute();

				// Makes sure the path ends with a separator. For example, "/out" with customer 42
				// and type 0 gives folder "/out/42/".
				if (!(exportPath.endsWith("\\")) && !(exportPath.endsWith("/"))) {
					exportPath = exportPath + File.separator;
				}
				String folderExport = exportPath;
				switch (typeOfExport) {
				case 0: case 3:
					folderExport = exportPath + customerNumber + File.separator;
					break;
				case 1:
					folderExport = exportPath;
					break;
				case 2:
					folderExport = exportPath;
					break;
				default:
					throw new IllegalArgumentException("Invalid parameter typeOfExport in call exportInvoice(): " + typeOfExport);
				}
				// The folder is created only when checkFolderExists reports it missing with
				// FileNotFoundException. Other IO errors reach the outer catch.
				try{
					ABSUtil.checkFolderExists(folderExport);
				}catch(FileNotFoundException fnfe){
					HelperTools.makeFolder(folderExport);
				}
			String exportFileName = folderExport;
				switch (typeOfExport) {
				// With prefix P, invoice 1001 and format "pdf", type 0 gives "/out/42/P_1001.pdf".
				// Report type 5 drops the invoice number, giving "/out/42/P.pdf", so each export
				// reuses that name.
				case 0:
					String prefixFileNameExported = Utils.getPrefixFileNameExported(reportName);
					// file name gets a prefix depending on the report
					exportFileName += (reportType == 5)? prefixFileNameExported + "." + exportType  :  prefixFileNameExported + "_" + invoiceNumber  + "." + exportType;
					break;
				case 1:
					if (reportType == 6) {
						// "hh" is the 12-hour clock, so the timestamp carries no AM/PM marker.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
						exportFileName += "WebOrders_" + invoiceNumber + "_" + sdf.format(Calendar.getInstance().getTime()) +  "." + exportType;
					}else{
						// when exporting invoice to central mailbox [docuware mailbox]
						exportFileName += invoiceNumber + "." + exportType;
					}
					break;
				case 2:
					exportFileName += filenameforexport + "." + exportType;
					break;
				case 3:
					// With delivery customer 77, type 3 gives "77_P_1001.pdf". Report types 11, 12
					// and 13, or a delivery number that is 0 or below, leave out the "77_" part.
					if (deltoCustNumber > 0 && reportType != 12 && reportType != 13 && reportType != 11){
						exportFileName += deltoCustNumber + "_";
					}
					String prefixFileNameExported2 = Utils.getPrefixFileNameExported(reportName);
					exportFileName += prefixFileNameExported2 + "_" + invoiceNumber + "." + exportType;
					break;
				default:
					throw new IllegalArgumentException("Invalid parameter typeOfExport in call exportInvoice(): " + typeOfExport);
				}

				// Polls every 300 ms until the engine is done. An interrupt is only printed, and
				// waiting goes on.
				while (!(eng.isFinish())) {
					try {
						Thread.sleep(300);
					} catch (Exception rr) {
						rr.printStackTrace();
					}
				}
				// Records from the main report and all subreports are added up. The file is
				// written only if the total is at least 1.
				noOfRecords += eng.getRecordCount();
				for (Engine se : subEngines) {
					if (se != null && se.getRecordCount() > 0) {
						noOfRecords += se.getRecordCount();
					}
				}


				if (noOfRecords < 1) {
					// No file is created in this case, and the finally block stores page count 0.
					return null;
				}

				File pdfFile = new File(exportFileName);
				// Canonical paths are compared, so a name from the request that resolves outside
				// the export folder, such as one holding "..", throws instead of being written.
				if (!isInsideFolder(new File(folderExport), pdfFile)) {
					throw new IllegalArgumentException("Invalid export file name in call exportInvoice(): " + exportFileName);
				}
				fos = new FileOutputStream(pdfFile);
				// Page indices passed to getPageData start at 1, so loop index i maps to page i +
				// 1.
				for (int i = 0; i < eng.getPageCount(); ++i) {
					fos.write(eng.getPageData(i + 1));
				}
				// The page count is recorded only after every page has been written. The finally
				// block copies it into the caller's properties.
				pageCount = eng.getDocumentPageCount();
				
				return exportFileName;
			
		} catch (Throwable th) {
			ExceptionHandler.handle(th);
			ReportListener.getReportServerUI().addMessage("Unexpected exception " + th.getMessage());
			// The finally block overwrites this value with pageCount, which is still 0 unless the
			// failure came after the page count was read.
			originalRequestProp.setProperty("PdfPagesExported", "0");
		} finally {
			originalRequestProp.setProperty("PdfPagesExported", "" + pageCount);
			// Connections are released for every outcome. Sub-connections include any recorded
			// before a failure part-way through setup.
			if (conn != null) {
				MainReportServer.getInstance().closeDatabaseConnection(conn);
			}
			if (!connectionList.isEmpty()) {
				for (Connection cx : connectionList) {
					MainReportServer.getInstance().closeDatabaseConnection(cx);
				}
				connectionList.clear();
			}
			// The stream is flushed and closed separately, so a failed flush still lets close run.
			// Both errors go to the UI only.
			if (fos != null) {
				try {
					fos.flush();
				} catch (Throwable th) {
					ReportListener.getReportServerUI().addMessage("Unexpected exception " + th.getMessage());
				} finally {
					try {
						fos.close();
					} catch (IOException e) {
						ReportListener.getReportServerUI().addMessage("Unexpected exception " + e.getMessage());
					}
				}
			}

		}
		// Reached only after a caught Throwable.
		return null;
	}

	/**
	 * A separator is appended before the prefix test. Without it, "/out/42" would wrongly match a
	 * file under "/out/420/".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}


}
