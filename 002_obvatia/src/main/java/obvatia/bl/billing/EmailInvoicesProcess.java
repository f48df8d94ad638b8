/*
 * Sends invoices, statements and pay-by lists to customer contact persons as email attachments or
 * faxes, using PDF files exported into one folder per debtor under the PDFEXPORTPATH setting. The
 * scheduled path runs sendInvoicesByEmail or sendInvoicesByFax into sendInvoices, which exports
 * the PDFs, loads the ready documents and the pay-by customers, resolves mail and email settings
 * per plant, sends each document and marks its EMAILSTATUS or FAXSTATUS, committing one document
 * at a time. sendInvoice sends a single document for an interactive caller and reports through a
 * callback listener and an appended log file. The static sendAllInvoices sends a batch grouped by
 * recipient address and returns MailMessage entries. Every fax path here uses the static faxLock
 * flag, so this class sends one fax at a time, and the fill and getMsgEmailSent helpers lay out
 * the fixed-width rows of the run logs.
 */
package obvatia.bl.billing;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.fax.ABSFaxSender;
import obvatia.mail.MailSender;
import obvatia.pdf.PdfUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import obvatia.bl.ServerMgr;
import obvatia.exceptions.JarNotFoundException;
import obvatia.bl.customer.CustomerCode;
import obvatia.dal.billing.IPDRouteTransaction;
import java.util.HashMap;
import java.util.Set;
import java.util.stream.Collectors;
import obvatia.bl.Main;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.util.ABSProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SendReportsFromServer;
import java.util.Comparator;
import java.util.Properties;

/**
 * Sends the invoices and the payByLists by email or fax to the customer
 * contact person.
 */

@Service
@Scope("prototype")
public class EmailInvoicesProcess implements MethodObject {

	/**
	 * Flag that a fax sender sets while a transmission runs. Every read and write of it in this
	 * class happens inside synchronized (faxLock), which is what makes the plain boolean visible
	 * across threads.
	 */
	private static class FaxLock {
		private boolean sendFaxInProgress = false;

		public FaxLock() {
		}

		public void setLocked(boolean locked) {
			sendFaxInProgress = locked;
		}

		public boolean isLocked() {
			return sendFaxInProgress;
		}
	}
	
	/**
	 * Used only by exportInvoicesToPDF, to export the appendixes of each invoice that is not a
	 * client invoice.
	 */
	private ApplicationAccessService applicationAccessService;

	private static final String SPACE = " ";
	public static String NEWLINE = "\r\n";
	/**
	 * Padding codes taken by fill: 1 pads on the left, 2 pads on the right, 3 centres the value.
	 * The calls below pass the literal numbers rather than these names.
	 */
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int CENTER = 3;

	/**
	 * Port and flow-control values used until getComport and getFlowControl replace them at the
	 * start of a fax run.
	 */
	public static final int COMPORT_DEFAULT = 1;
	public static final int FLOWCONTROL_DEFAULT = 1;

  /**
   * Widths of the four log columns (customer number, name, send-to address, file name), indexed in
   * that order by getHeader, getMsgEmailSent and writeMsgSent.
   */
  public static int[] colSizes = { 10, 40, 60, 255 };

	/**
	 * Data-access objects for invoice headers, email settings, business units, customers, contact
	 * persons, languages and statement lines. The instance methods call them directly, so they
	 * must be set before any of those methods runs.
	 */
	IPDInvoiceHeader pdInvoiceHeader;
	IPDEmailSetting pdEmailSetting;
	IPDBusinessUnit pdBusinessUnit;
	IPDCustomer pdCustomer;
	IPDContactPerson pdContactPerson;
	IPDLanguage pdLanguage;
	IPDStatementLine pdStatementLine;

	/**
	 * Taken when the instance is built. Because the bean is prototype-scoped, each lookup from the
	 * container yields a new instance, and each instance keeps the session that was current when
	 * it was created.
	 */
	Session session = AppServer.getCurrentSession();

	/**
	 * Created by setMailFaxDebugLevel when sendEmail is true and configured per plant by
	 * setMailSettingsPerBU. It stays null on fax runs.
	 */
	MailSender mailSender = null;

	/**
	 * Created by setMailFaxDebugLevel when sendEmail is false. It is initialised again with the
	 * target fax number before every fax.
	 */
	ABSFaxSender faxSender = null;

	/**
	 * Chooses email or fax for the instance methods. sendInvoicesByEmail and sendInvoicesByFax set
	 * it before anything reads it, and setMailFaxDebugLevel and prepareLog branch on its current
	 * value.
	 */
	boolean sendEmail = true;

	/**
	 * Static, so one flag is shared by every instance and thread that sends faxes through this
	 * class.
	 */
	static FaxLock faxLock = new FaxLock();
	
	/**
	 * This field is static and is set again on every run from the INVOICESCRIPT module. Concurrent
	 * runs for different plants therefore see each other's value.
	 */
	//selects how export file names are matched to invoice numbers
	private static boolean hasInvoiceScript;
	//Count on default false

	private static final String settingsFile = "faxsettings.properties";

	/**
	 * Entry point for the scheduled email run. It sets sendEmail first because sendInvoices,
	 * setMailFaxDebugLevel and prepareLog all branch on it.
	 */
	public void sendInvoicesByEmail(PlantProcess plantprocess, int processType)
			throws Exception {
		sendEmail = true;
		sendInvoices(plantprocess, processType);
	}

	/**
	 * Fax counterpart of sendInvoicesByEmail. With sendEmail false, sendInvoices creates an
	 * ABSFaxSender and reads the port settings from the fax settings file.
	 */
	public void sendInvoicesByFax(PlantProcess plantprocess, int processType)
			throws Exception {
		sendEmail = false;
		sendInvoices(plantprocess, processType);
	}

	/**
	 * Runs one batch for a plant process. processType selects the document type through
	 * getDocumentType, direct-invoice mode through isDirectInvoice, and the statement export path
	 * for type 22. Invoices are handled first and customers with a pay-by list second. Each
	 * document is sent and committed on its own, and a failure rolls back only that document,
	 * counts an error and moves on. A missing plant setting or a failed load of the work lists
	 * ends the whole run by throwing.
	 */
	private void sendInvoices(PlantProcess plantprocess, int processType)
			throws Exception {

		Plant plant = plantprocess.getPlant();
		AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
		ABSResourceBundle res = null;
		ScheduledProcessLogFile log = null;
		// Example: processType 25 gives documentType 1 in direct mode, 138 gives 3, and 22 gives
		// 2.
		int documentType = getDocumentType(processType);
		String docType = null;
		// Invoice numbers already handled in this run. It stops split-up groups from being sent
		// twice.
		ArrayList<Long> checkedInvoices = null;
		ArrayList<InvoiceHeader> invoices = null;
		ArrayList<Customer> payByCustomers = null;
		// Stamp used in the name of a renamed PayByList file, to the minute.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");

		long absLogProcessJobID = -1;
		int systemSettingLogDestination = 1;

		// Any DEBUG_LEVEL other than 0 turns on the per-invoice trace lines and the debug mode of
		// the mail or fax sender.
		int debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
		boolean debug = debugLevel != 0;
		// Must run after sendEmail is set. It creates mailSender or faxSender, and everything
		// below uses the one it created.
		setMailFaxDebugLevel(debug);
		
		boolean isPDFMerge = false;
		boolean needsToCreateInvoicePDF = false;
		// CREATEINVOICEPDFEMAIL equal to 1 lets periodical invoices (process type 21) be exported
		// to PDF before they are sent.
		needsToCreateInvoicePDF = (1 == (AppServer.getInstance().getIntSettingValue(plant, "CREATEINVOICEPDFEMAIL"))) ? true : false;

		try {

			// All user-facing log text comes from the SendInvoice_Res bundle, in the session
			// locale.
			res = ABSResourceBundle.getBundle("SendInvoice_Res", session
					.getLocale());
			docType = getDocumentTypeText(res, documentType);
			String msg = null;
			// Read here without a plant. A null value makes the separator check further down
			// throw, and that failure is logged with the not-defined message and ends the run.
			String pdfExportPath = AppServer
					.getStringSettingValue("PDFEXPORTPATH");

			// create the log file for this process
			log = prepareLog(absLogProcessJob, docType, absLogProcessJobID,
					systemSettingLogDestination);

			/*
			 * ====================================================================
			 * ================= EXPORTING INVOICES TO PDF
			 * ==================================
			 * ================================================
			 */

			if (processType == 22) {
				// Type 22 exports statements through StatementGeneratorProcess. An exception here
				// is not caught, so it ends the run before anything is sent.
				exportStatementsToPDF(plantprocess, processType, plant, res,
						documentType, pdfExportPath);
			}else if (!isPeriodicalInvoice(processType)
					|| (isPeriodicalInvoice(processType) && needsToCreateInvoicePDF)) {
				// export all invoices to PDF in the export folder related to each debtor (pdfExportPath/debtorNumber)
				// periodical invoices are only exported when CREATEINVOICEPDFEMAIL is set
				try {
					// Other types export their pending invoices first. An export failure is only
					// logged, so files exported earlier can still be sent.
					exportInvoicesToPDF(plant.getID(), documentType, isDirectInvoice(processType));
				} catch (Exception ex) {
					writeError(log, res.getString("Error_while1") + " "
							+ res.getString("msgExporting_pdf") + " "
							+ res.getString("Reason_") + " " + ex.getMessage());
				}
			}

			/*
			 * ====================================================================
			 * ================= GET INVOICE LIST (BY DIFFERENT
			 * CRITERIA)=================
			 * ===========================================
			 */

			try {
				// get all invoices that must be emailed
				invoices = pdInvoiceHeader.getInvoicesReadyToSend(plant.getID(), documentType, isDirectInvoice(processType), sendEmail);
				// Both lists are fetched for this plant, document type, direct mode and channel.
				// Either one may come back null, which is handled below.
				payByCustomers = pdCustomer.getAllPayByCustomers(plant.getID(), documentType, isDirectInvoice(processType), sendEmail);

			} catch (Exception ex) {

				writeError(log, res.getString("Error_while") + " " + docType
						+ " " + res.getString("to_be_emailed_")
						+ res.getString("Reason_") + ex.getMessage());
				// A failed load cannot be worked around. It is logged and rethrown, and the
				// finally block still closes the log.
				throw ex;
			}

			// The run stops only when both lists are null. A single null list is replaced by an
			// empty one below, so both loops can run unchanged.
			if (invoices == null && payByCustomers == null) {
				writeError(log, res.getString("No") + " " + docType + " "
						+ res.getString("to") + " "
						+ (sendEmail ? res.getString("email") : res.getString("fax"))
						+ " " + res.getString("have_been_found_"));
				// Pay-by lists are not reported for client invoices (documentType 3).
				if(documentType != 3)
					writeError(log, res.getString("No") + " " + res.getString("payByListsForCustomersWithNoInvoices") + " "
							+ res.getString("to") + " "
							+ (sendEmail ? res.getString("email") : res.getString("fax")) + " "
							+ res.getString("have_been_found_"));
				return;
			}

			if(invoices == null)
				invoices = new ArrayList<InvoiceHeader>();
			
			if(payByCustomers == null)
				payByCustomers = new ArrayList<Customer>();
			
			/*
			 * ====================================================================
			 * ============= IF A MERGED EMAIL HAS TO BE SEND
			 * ==========================
			 * ==============================================
			 */

			msg = res.getString("System_Setting") + " " + "PDFEXPORTPATH" + " "
					+ res.getString("for_plant") + " " + plant.getCode() + " "
					+ res.getString("not_defined_process");
			try {
				if (!pdfExportPath.endsWith("\\")
						&& !pdfExportPath.endsWith("/")) {
					// Guarantees a trailing separator so a debtor number can be appended. For
					// example, /exports becomes /exports/ on a system that uses / as the
					// separator.
					pdfExportPath += File.separator;
				}
			} catch (Exception e) {
				write(log, msg);
				throw e;
			}

			isPDFMerge = false;
			msg = res.getString("System_Setting") + " " + "EMAILMERGEPDF" + " "
					+ res.getString("for_plant") + " " + plant.getCode() + " "
					+ res.getString("not_defined_process");
			try {
				// EMAILMERGEPDF equal to 1 merges each invoice's attachments into one PDF. If the
				// setting cannot be read, the failure is logged and merging stays off, whereas a
				// missing PDFEXPORTPATH ends the run.
				isPDFMerge = (AppServer.getInstance().getIntSettingValue(plant,
						"EMAILMERGEPDF") == 1);
			} catch (Exception e) {
				write(log, msg);
			}
			
			try {
				// Read from the plant of the session's current business unit, not from the plant
				// of the process.
				hasInvoiceScript = AppServer.getInstance().hasModule(
						session.getCurrentBusinessUnit().getPlant().getCode(),
						"INVOICESCRIPT");
			} catch (Exception ex) {
				hasInvoiceScript = false;
			}

			// Status ID named statusSettled. It is passed only to getConsolidatedInvoicesToPrint
			// below, as the status filter for consolidated children.
			long statusSettled = AppServer.getInstance().getStatusID("IN", "2", session.getLocale());

			/*
			 * ====================================================================
			 * ===================== SEND EMAILS / FAXES
			 * ==============================
			 * ============================================
			 */

			EmailSetting emailSetting = null;
			String subject = null;
			int comportNumber = COMPORT_DEFAULT;
			int flowcontrol = FLOWCONTROL_DEFAULT;
			String modemInitString = null;
			/*
			 * ============= prepare fax settings if is the case
			 * ===========================
			 */
			if (!sendEmail) {
				// A fax run reads the three port values from the fax settings file once. An email
				// run keeps the defaults and never uses them.
				comportNumber = getComport();
				flowcontrol = getFlowControl();
				modemInitString = getModemInitString();
			}

			// Mail and email settings are reloaded only when the plant of an invoice's business
			// unit changes. These hold the last IDs seen, so repeated units and plants skip the
			// reload.
			long lastInvoiceBusinessUnitID = -1;
			long lastPlantID = -1;

			// The column header is written to the log once, before the first row of a sent
			// document.
			boolean hasHeader = false;
			
			// Set when the email subject contains #B, #D or #N. They decide which customer and
			// invoice-number lists are built for calculateEmailSubject.
			boolean hasBillToTemplate = false;
			boolean hasDelToTemplate = false;
			boolean hasInvoiceNumberTemplate = false;
			
			// ============================================================================================================
			// ==================================================== INVOICES 
			// ============================================================================================================
			
			boolean allSentSuccessfull = true;
			// Counters for the summary lines written after both loops.
			int sendErrors = 0;
			int sendSuccess = 0;
			InvoiceHeader ih = null;

			checkedInvoices = new ArrayList<Long>();
			
			for (int i = 0; i < invoices.size(); i++) {

				ih = invoices.get(i);
				
				// Only email runs load business unit and plant settings. Fax runs use the port
				// values read above.
				if (sendEmail && ih.getInvoiceBusinessUnit().getID() != lastInvoiceBusinessUnitID) {
					lastInvoiceBusinessUnitID = ih.getInvoiceBusinessUnit().getID();
					BusinessUnit bu = new BusinessUnit(ih.getInvoiceBusinessUnit().getID());
					// Loads the unit so its plant is known. The plant then decides whether the
					// mail settings must be reloaded.
					pdBusinessUnit.load(bu);
					
					if (bu.getPlant().getID() != lastPlantID) {

						lastPlantID = bu.getPlant().getID();

						// Pushes the SMTP server, user, password, port and STARTTLS setting of the
						// unit's plant into mailSender. A missing value is logged and thrown,
						// which ends the run.
						setMailSettingsPerBU(plant, res, log, bu, null, null);
						
						// Exactly one email-setting row must match the plant and document type.
						// Otherwise the run ends with the not-defined message.
						SelectionCriteria sc = getSelectionCriteriaForEmailSettings(documentType, bu);

						ArrayList<EmailSetting> alEmailSettings = pdEmailSetting.getCollection(sc);

						if (alEmailSettings == null
								|| alEmailSettings.size() != 1) {

							msg = res.getString("Email_Settings_for") + " "
									+ plant.getCode() + " "
									+ res.getString("for_document_type") + " "
									+ docType + " "
									+ res.getString("not_defined_process");
							writeError(log, msg);
							throw new Exception(msg);
						}

						// The subject, CC, BCC, sender account, body and delay of every mail for
						// this plant come from this row.
						emailSetting = alEmailSettings.get(0);
						
						// Kept as the template. Each send writes a filled-in copy into
						// emailSetting and puts this value back afterwards.
						subject = emailSetting.getSubject();
						
						// #B and #D are replaced by numbers from the bill-to and delivery customer
						// lists, and #N by invoice numbers, in calculateEmailSubject.
						if(subject.contains("#B")) {
							hasBillToTemplate = true;
						}
						
						if(subject.contains("#D")) {
							hasDelToTemplate = true;
						}
						
						if(subject.contains("#N")) {
							hasInvoiceNumberTemplate = true;
						}
						
					}
				}
				if(debug){
					write(log,
							"Start process of invoice header=" + ih.getInvoiceNumber());
				}
				// All work for one invoice runs inside this try. Any exception rolls back only
				// that invoice's changes, and the loop continues with the next one.
				try {
					
					//============= GET ALL INVOICEHEADERS THAT ARE TO SEND ========================
					
					ArrayList<InvoiceHeader> invoicesFound = new ArrayList<InvoiceHeader>();
					// Consolidated parent: on a non-direct invoice run, the parent ID equals the
					// header's own ID and the debtor's EmailConsolidatedInvoice flag is 0.
					// invoicesFound is then filled from the consolidated-invoice query for this
					// number and date, and those headers supply the files.
					if(!isDirectInvoice(processType)&& getDocumentType(processType)==1&&ih.getParentInvoiceHeaderID() != -999l&&ih.getID() == ih.getParentInvoiceHeaderID() //consolidated invoice
							&& ih.getDebtor().getCustomerBillingInfo().getEmailConsolidatedInvoice()==0) {
						
						invoicesFound = pdInvoiceHeader.getConsolidatedInvoicesToPrint(null, -1, -1, -1, -1, ih.getInvoiceNumber(), ih.getInvoiceNumber(),
								ih.getInvoiceDate(), ih.getInvoiceDate(), statusSettled, false, true, true, false, true, -1);	//Get all consolidated invoices for this parent invoice
						if(debug)
							write(log, "	found " + invoicesFound.size() + " consolidated invoices for " + ih.getInvoiceNumber());
						
					}else {
						
						// Child of a consolidation (parent ID set and different from its own ID)
						// on a non-direct invoice run. This loop never sends such a header on its
						// own.
						if(!isDirectInvoice(processType) && getDocumentType(processType)==1&&ih.getParentInvoiceHeaderID() != -999l&&ih.getID() != ih.getParentInvoiceHeaderID()) { 
							if(debug)							//found consolidated invoice childs, do not send them separately
								write(log, "	Child invoice: " + ih.getInvoiceNumber());
							continue;
						}else if(getDocumentType(processType)==1&&ih.getSplitUpCode()!= null){
							
							// Split-up invoice. The other invoices split from the same customer,
							// date, frequency and business unit are fetched, and the whole group
							// is sent once under its lowest invoice number.
							invoicesFound = pdInvoiceHeader.getAddSplitUpInvoices(ih.getID(), ih.getCustomer().getID(),
									ih.getInvoiceDate(), ih.getInvoiceFrequency().getID(), ih.getInvoiceBusinessUnit().getID());
							if(debug)
								write(log, "	found splitup invoices for " + ih.getInvoiceNumber());
							
							// Example: header 1005 with split-ups 1003 and 1007 gives minInvoice
							// 1003.
							InvoiceHeader minInvoice = ih;
							for(InvoiceHeader ihSplitup:invoicesFound) {

								if (ihSplitup.getInvoiceNumber() < minInvoice.getInvoiceNumber()) {
									minInvoice = ihSplitup;
								}
							}
							
							if(debug)
								write(log, "	search if minInvoice " + minInvoice.getInvoiceNumber() + " was already sent");
							
							// If the lowest number was already handled in this run, the group was
							// dealt with through an earlier header. This header is only given
							// email status 2, committed and counted as a success.
							boolean sendNow = true;
							for(int j = 0; j < checkedInvoices.size(); j++) {
								if(minInvoice.getInvoiceNumber() == checkedInvoices.get(j)) {
									sendNow = false;
									break;
								}
							}
							if(!sendNow) {
								write(log, res.getString("Splitup_Invoice_per") + ih.getInvoiceNumber() +
										res.getString("already_tried_to_send"));
								pdInvoiceHeader.updateEmailStatus(ih.getID(), 2);
								Transaction.commit();
								
								sendSuccess++;
								checkedInvoices.add(ih.getInvoiceNumber());
								continue;
							}
							
							if(debug)
								write(log, "	send this Minimum Invoice Number from those invoices Splitted by Cost Center ");
							
							// Reloads the lowest invoice with its export data, unless it is the
							// current header, because its contact person and debtor are read
							// below.
							if(!minInvoice.equals(ih)) {
								minInvoice = (InvoiceHeader)pdInvoiceHeader.getInvoiceInfoForExport(minInvoice);
							}
							
							// The current header joins the group, and the rest of the pass uses
							// the lowest invoice's contact person and debtor folder.
							invoicesFound.add(ih);
							ih = minInvoice;	//Set Invoice to send
						} else {
							invoicesFound.add(ih);
						}
					}
					
					// Every number in the group is recorded before the send, so the group counts
					// as handled even if the send below fails.
					invoicesFound.stream().map(ihx -> ihx.getInvoiceNumber()).forEach(checkedInvoices::add);
					
					//============= get contact person to send file to ========================
					
					String toEmail = null;
					String toFax = null;

					// The recipient comes from the contact person of the header, which may have
					// been replaced above. A missing address or fax number is an error for this
					// invoice only.
					if (sendEmail) {
						toEmail = ih.getContactPerson().getEMail();
						if (toEmail == null) {
							allSentSuccessfull = false;
							sendErrors++;
							writeError(
									log,
									res.getString("Error_while_sending") + " "
											+ docType + " "
											+ ih.getInvoiceNumber() + "."
											+ " "
											+ res.getString("To_Email_not_found_"));
							continue;
						}
					} else {
						toFax = ih.getContactPerson().getFax();
						if (toFax == null) {
							allSentSuccessfull = false;
							sendErrors++;
							writeError(
									log,
									res.getString("Error_while_sending1") + " "
											+ docType + " "
											+ ih.getInvoiceNumber() + "."
											+ " "
											+ res.getString("Fax_number_not_found_"));
							continue;
						}
					}

					// ===============================================================================================
					// ============ check if there are any files with that
					// invoicenumber to send
					// ===============================================================================================
					String folderExport;
					if(debug)
						write(log, "	search file(s) to export:");
					// Exports are kept in a folder named after the debtor number, under the export
					// path.
					folderExport = pdfExportPath + ih.getDebtor().getNumber()
							+ File.separator;
					try {
						// A missing debtor folder is counted as an error for this invoice, and the
						// loop moves to the next one.
						ABSUtil.checkFolderExists(folderExport);
					} catch (FileNotFoundException fnfe) {
						allSentSuccessfull = false;
						sendErrors++;
						writeError(
								log,
								res.getString("Error_while_sending2")
										+ " "
										+ (sendEmail ? res.getString("email")
												: res.getString("fax"))
										+ " "
										+ docType
										+ " "
										+ ih.getInvoiceNumber()
										+ "."
										+ " "
										+ res.getString("Folder")
										+ " "
										+ folderExport
										+ " "
										+ res.getString("not_found_"));
						continue;
					}
					File folderWithExports = new File(folderExport);

					// A final copy so that the anonymous file filter below can read it.
					final int processT = processType;
					
					// The same list object, not a copy: statement invoices added below also end up
					// in invoicesFound, which the merge later reads for the first invoice number.
					ArrayList<InvoiceHeader> listInvoicesToSend = invoicesFound;
					// Full paths of every attachment for this send, with no duplicates. Once
					// merging happens, the list is replaced by mergedFilesToSend.
					ArrayList<String> listFilesToSend = new ArrayList<String>();
					ArrayList<String> mergedFilesToSend = new ArrayList<String>();
					// Headers whose files were actually found. Only these have their email status
					// and address updated after a send.
					ArrayList<InvoiceHeader> invoicesSent = new ArrayList<InvoiceHeader>();
					ArrayList<Long> listDelToCustomers = null;
					ArrayList<Long> listBillToCustomers = null;
					ArrayList<Long> listInvoiceNumbers = new ArrayList<Long>();
					boolean isConsolidated = false;

					/* ============= Statement =======================*/
					if(sendEmail&&documentType == 2&&ih.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies()) {
						// A statement whose debtor wants invoice copies also sends the files of
						// every invoice the statement lists. Each of those invoices is fetched as
						// document type 1.
						ArrayList<Long> statementNumber = new ArrayList<Long>(1);
						statementNumber.add(ih.getInvoiceNumber());
						ArrayList<Long> relatedInvoices = pdStatementLine.getInvoicesToPrintForStatement(statementNumber);	//Find related invoices to add
						for(int k = 0; k < relatedInvoices.size(); k++) {
							listInvoicesToSend.add(pdInvoiceHeader.getDocumentHeaderByNumber(relatedInvoices.get(k), 1));
						}
					}
					
					// ===============================================================================================
					// ======================================== check files
					// to to send => START
					// ===============================================================================================
					for (int inv = 0 ; inv < listInvoicesToSend.size(); inv++) {
						InvoiceHeader invoiceToSend = listInvoicesToSend.get(inv);
						final long invoiceNumberToSend = invoiceToSend.getInvoiceNumber();
						if(debug)
							write(log, "	Email invoice=" + invoiceNumberToSend);
						// The filter works on the lower-cased absolute path. On direct-invoice
						// runs it skips purchase-order files and takes directinvoice_N.pdf,
						// directinvoiceeu_N.pdf or any name containing _N. That last name must end
						// in .pdf unless the invoice script module is on. Other runs take every
						// paybylist.pdf plus the same _N rule. Example: invoice 1003 matches
						// invoice_1003.pdf.
						File[] filesToSend = folderWithExports
								.listFiles(new FileFilter() {

									public boolean accept(File pathname) {
										String fileName = pathname.getAbsolutePath().toLowerCase();
										if (isDirectInvoice(processT)) {
											if (fileName
													.indexOf("purchaseorder") != -1)
												return false;
											return fileName
													.endsWith("directinvoice_"
															+ invoiceNumberToSend
															+ ".pdf")
													|| fileName
															.endsWith("directinvoiceeu_"
																	+ invoiceNumberToSend
																	+ ".pdf")
													|| (fileName
															.indexOf("_"
																	+ invoiceNumberToSend) > 0 && (hasInvoiceScript ? true : fileName.endsWith(".pdf")));
										} else {
											if (fileName.endsWith("paybylist.pdf")) {
												return true;
											}

											return fileName
													.indexOf("_"
															+ invoiceNumberToSend) > 0 && (hasInvoiceScript ? true : fileName.endsWith(".pdf"));
										}
									}
								});
						String debugfileNames = "";
						// Marks where this invoice's files begin, so an unreadable file removes
						// only this invoice's files.
						int sizeBefore = listFilesToSend.size(); 
						for (int j = 0; (filesToSend != null)
								&& (j < filesToSend.length); j++) {
							String fileNameToSend = filesToSend[j].getAbsolutePath();
							if(debug)
								debugfileNames = debugfileNames + filesToSend[j].getPath() + ";";
							File f = new File(fileNameToSend);
							if (!f.exists() || !f.canRead()) {
								allSentSuccessfull = false;
								sendErrors++;
								writeError(
										log,
										res.getString("Error_while1")
												+ (sendEmail ? res
														.getString("emailing")
														: res.getString("sending_fax"))
												+ " " + docType + " "
												+ invoiceToSend.getInvoiceNumber() + "."
												+ " "
												+ res.getString("File")
												+ " "
												+ fileNameToSend
												+ " "
												+ res.getString("not_found_"));
								// Example: with two files kept from earlier invoices (sizeBefore
								// 2) and one file added for this invoice, an unreadable second
								// file trims the list back to 2 and stops the scan for this
								// invoice.
								while (listFilesToSend.size() > sizeBefore) {		//	delete files added before from exports pdf
									  listFilesToSend.remove(listFilesToSend.size()-1);
								}
								break;
							}
							
							// When the invoice's business unit has a PDF template, the template is
							// laid over the whole file in place. Acceptgiro files are left
							// untouched, and an overlay error is logged without stopping the send.
							String pdfTemplatePath = invoiceToSend.getInvoiceBusinessUnit().getInvoicePdfTemplate();
							if (!(pdfTemplatePath == null || pdfTemplatePath.isEmpty()) && !fileNameToSend.toLowerCase().contains("acceptgiro")) {
								try {
									PdfUtils.overlayPdfWholeDocument(fileNameToSend, pdfTemplatePath, fileNameToSend);
								} catch (IOException e) {
									writeError(log, "Problem with adding the overlay to the document. Message: " + e.getMessage());
								}
							}
							
							// Duplicates are skipped because the paybylist.pdf rule returns the
							// same file for every invoice in the group.
							if(!listFilesToSend.contains(fileNameToSend)) {
								listFilesToSend.add(fileNameToSend);
							}
							
							if(!invoicesSent.contains(invoiceToSend)) {
								invoicesSent.add(invoiceToSend);
							}
						}

						// This tests the list for the whole group. An invoice with no files of its
						// own is reported only while nothing has been found yet.
						if (listFilesToSend.isEmpty()) {
							allSentSuccessfull = false;
							sendErrors++;
							writeError(
									log,
									res.getString("Error_while_sending3")
											+ " "
											+ (sendEmail ? res
													.getString("email")
													: res.getString("fax"))
											+ " " + docType + " "
											+ invoiceToSend.getInvoiceNumber() + "."
											+ " "
											+ res.getString("File_s_not_found_"));
							continue;
						} else {
							// Rebuilt on each pass, so it holds only the delivery customer of the
							// header being sent.
							if(hasDelToTemplate) {
								listDelToCustomers = new ArrayList<Long>();
								if(!listDelToCustomers.contains(ih.getCustomer().getNumber())) {
									listDelToCustomers.add(ih.getCustomer().getNumber());
								}
							}
							
							// The bill-to list is also built when a #D template meets a
							// consolidated header, because calculateEmailSubject then reads the
							// bill-to list.
							if(hasBillToTemplate || (hasDelToTemplate && ih.getParentInvoiceHeaderID() != -999l)) {
								listBillToCustomers = new ArrayList<Long>();
								if(!listBillToCustomers.contains(ih.getDebtor().getNumber())) {
									listBillToCustomers.add(ih.getDebtor().getNumber());
								}
							}
							
							// A header with a parent ID counts as consolidated for the subject,
							// and the subject then names the bill-to customer.
							if((hasDelToTemplate || hasBillToTemplate) && ih.getParentInvoiceHeaderID() != -999l) {
								isConsolidated = true;
							}
							
							if(hasInvoiceNumberTemplate) {
								// Only stand-alone headers (-999) and consolidation parents add
								// their number for #N.
								if(ih.getParentInvoiceHeaderID() == -999l || (ih.getParentInvoiceHeaderID() == ih.getID())) {
									listInvoiceNumbers.add(ih.getInvoiceNumber());
								}
							}
							
							if(debug && !debugfileNames.equals(""))
								write(log, "	" + debugfileNames);
						}
					}
					
					

					if (sendEmail) {
						if(debug)
							write(log, "	Start sending to email: " + toEmail);
						if (!hasHeader) {
							writeHeader(log, res);
							hasHeader = true;
						}
						
						/* ======================= MERGING INVOICES BY DEBTOR
						 * ================================ */
						if (isPDFMerge && !listFilesToSend.isEmpty()) {
							// Files are ordered oldest first by creation time. With the invoice
							// script module, only names containing .PDF are merged, and the other
							// files go out as separate attachments after the merged one.
							List<String> listFilesToMerge = ABSUtil
									.getFilesInCreationTimestampOrder(listFilesToSend);
							List<String> otherFiles = new ArrayList<String>();		//Non-PDF files are sent unmerged.
							if(hasInvoiceScript) {
								List<String> listFilesToMergeOnlyPDF = new ArrayList<String>();

								for(String checkFile : listFilesToMerge) {
									if(checkFile.toUpperCase().contains(".PDF")) {
										listFilesToMergeOnlyPDF.add(checkFile);
									}else {
										otherFiles.add(checkFile);
									}
								}
								
								listFilesToMerge = listFilesToMergeOnlyPDF;
							}
							
							// The merged file is named after the first invoice of the group, for
							// example 1003_invoicedocuments.pdf in the debtor folder.
							PdfUtils.mergePdfFiles(folderExport
									+ invoicesFound.get(0).getInvoiceNumber()
									+ "_invoicedocuments.pdf", listFilesToMerge);
							
							mergedFilesToSend.add(folderExport
									+ invoicesFound.get(0).getInvoiceNumber()
									+ "_invoicedocuments.pdf");
							// From here on, listFilesToSend and mergedFilesToSend refer to the
							// same list object.
							listFilesToSend = mergedFilesToSend;
							listFilesToSend.addAll(otherFiles);
						}
						
						// Statement with invoice copies and the debtor's own merge flag.
						// orderInvoicesForMerge keeps the first file in front and sorts the rest,
						// and everything is merged into Statement_<number>_InvoiceCopies.PDF,
						// which becomes the only attachment.
						if(documentType == 2&&ih.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies()
								&&ih.getDebtor().getCustomerBillingInfo().isMergePDF()) {	//Own PDFMerge tag.
							mergedFilesToSend.clear();
							orderInvoicesForMerge(listFilesToSend);
							PdfUtils.mergePdfFiles(folderExport
									+ "Statement_" + invoicesFound.get(0).getInvoiceNumber()
									+ "_InvoiceCopies.PDF", listFilesToSend);
							
							mergedFilesToSend.add(folderExport
									+ "Statement_" + invoicesFound.get(0).getInvoiceNumber()
									+ "_InvoiceCopies.PDF");
							listFilesToSend = mergedFilesToSend;
						}
						
						/*
						 * ==========================SEND EMAIL=========================
						 * =============
						 */
						String[] fileVector = new String[listFilesToSend.size()];
						// Reached when there is nothing to attach. The header gets email status 1,
						// is committed, and counts as neither a success nor an error.
						if (listFilesToSend.size() <= 0) {
							writeError(log, res.getString("msgNoFileFound")); 
							pdInvoiceHeader.updateEmailStatus(ih.getID(), 1);
							Transaction.commit();
							continue;
						}
						
						for (int j = 0; j < listFilesToSend.size(); j++) {
							fileVector[j] = listFilesToSend.get(j);
						}
						
						// Falls back to the subject stored in the settings when no plant change
						// has loaded a template yet.
						if(subject == null) {
							subject = new String(emailSetting.getSubject());
						}
						
						// Builds the subject for this one send from the template and the lists
						// gathered above.
						String tmpSubject = calculateEmailSubject(hasBillToTemplate, hasDelToTemplate, hasInvoiceNumberTemplate, listDelToCustomers, 
								listBillToCustomers, listInvoiceNumbers, isConsolidated, subject);
						
						// prepareAndSendMail reads the subject from emailSetting. The filled-in
						// subject is therefore set on the shared object for this one call, and the
						// template is put back right after it.
						emailSetting.setSubject(tmpSubject);
						// Pause in milliseconds before each mail, taken from the email setting.
						if (emailSetting.getDelay() > 0)
							Thread.sleep(emailSetting.getDelay());

						prepareAndSendMail(toEmail, emailSetting, fileVector);

						emailSetting.setSubject(subject);

						writeEmailSent(log, ih.getDebtor().getNumber(), ih
								.getDebtor().getName(), toEmail, fileVector);
						
						if(debug)
							write(log, "	End sending email ");
						
						// Marks the headers sent and stores the address on headers that had none.
						// The rules are in updateInvoiceHeaderEmailStatusAndAdress.
						updateInvoiceHeaderEmailStatusAndAdress(ih, toEmail, invoicesSent, documentType);

						// Renaming PayByList.pdf to PayByList_yyyyMMdd_HHmm.pdf means the
						// paybylist.pdf filter no longer matches it. renameTo also returns false
						// when no such file exists, and that case reaches the same log call.
						File payByListFile = new File(folderExport, "PayByList.pdf");
						boolean fileRenamed = payByListFile.renameTo(new File(folderExport, "PayByList_" + sdf.format(Calendar.getInstance().getTime()) + ".pdf"));
						if(!fileRenamed) {
							ExceptionHandlerServer.addToLogOnly(res.getString("Cannot_send_invoices"));
						}

						if(debug)
							write(log, "	 update email status of " + ih.getInvoiceNumber());
						
					} else {
						/*
						 * ==========================SEND FAX==================== =========
						 * =============
						 */
						faxSender.initialize("0", toFax, comportNumber,
								modemInitString, flowcontrol, plant.getName());
						// The header row is written once, whichever channel sends the first
						// document.
						if (!hasHeader) {
							writeHeader(log, res);
							hasHeader = true;
						}

						boolean faxSended = false;
						// Waits for another fax to finish. Each wait lasts at most one second and
						// notifyAll ends it early, so 1800 limits the number of wake-ups (about 30
						// minutes if nobody notifies). If the counter runs out, nothing is sent
						// and faxSended stays false.
						int timeCounter = 1800;
						synchronized (faxLock) {
							while (faxLock.isLocked() && timeCounter > 0) {
								try {
									faxLock.wait(1000);
									timeCounter--;
								} catch (InterruptedException ir) {
								}
							}
							// The flag is taken only when the wait ended with time left. The
							// finally below releases it under the same condition, so a timed-out
							// run never clears a flag held by another run.
							if(timeCounter > 0) {
								faxLock.setLocked(true);
							}
							faxLock.notifyAll();
						}
						try {
							if(timeCounter > 0) {
								write(log, res.getString("Calling") + " " + toFax + "...");
								// sendFax reports whether the transmission succeeded. False is
								// logged as an error below.
								faxSended = faxSender.sendFax(listFilesToSend);
							}
						} finally {
							synchronized (faxLock) {
								if(timeCounter > 0) faxLock.setLocked(false);
								faxLock.notifyAll();
							}
						}

						// A failed fax counts as an error and skips the commit. The transaction
						// stays as it is until the next commit or rollback.
						if (!faxSended) {
							writeError(
									log,
									res.getString("Error_while_sending2")
											+ " "
											+ docType
											+ " "
											+ ih.getInvoiceNumber()
											+ " "
											+ res.getString("to_fax_number")
											+ " "
											+ toFax
											+ " "
											+ res.getString("_Check_fax_number_and"));
							sendErrors++;
							allSentSuccessfull = false;
							continue;
						}

						writeEmailSent(log, ih.getDebtor().getNumber(),
								ih.getDebtor().getName(), toFax,
								listFilesToSend);

						// Marks the fax as sent with FAXSTATUS 2.
						pdInvoiceHeader.updateColumn("INVOICEHEADER",
								"FAXSTATUS", ih.getID(), 2, Types.INTEGER);
					}

					// ===============================================================================================
					// ======================================== check files
					// to to send => STOP
					// ===============================================================================================

					Transaction.commit();
					// Reached only after the commit, so successes count committed sends.
					sendSuccess++;

				} catch (Exception ex) {
					// Undoes this invoice's uncommitted status changes. Earlier invoices are
					// already committed and stay sent.
					Transaction.rollback();
					allSentSuccessfull = false;
					sendErrors++;

					msg = res.getString("Error_while_sending2")
							+ " "
							+ (sendEmail ? res.getString("email") : res
									.getString("fax")) + " " + docType + " "
							+ ih.getInvoiceNumber() + " ";
					// When the exception has no message, the log asks the user to check the email
					// or fax settings instead.
					if (ex.getMessage() == null)
						msg += res.getString("Check_your")
								+ " "
								+ (sendEmail ? res.getString("email") : res
										.getString("fax")) + " "
								+ res.getString("settings") + "!";
					else
						msg += res.getString("Reason_") + ex.getMessage();
					writeError(log, msg);

					// Also handed to the server exception log, without stopping the loop.
					ExceptionHandlerServer.handleWithLogOnly(ex, msg);
				}
			}
			
			// Separate counters so the pay-by summary is reported apart from the document summary.
			int sendErrorsCust = 0;
			int sendSuccessCust = 0;
			long lastBuID = -1;
			// Second pass, over customers with a pay-by list. lastPlantID carries over from the
			// invoice loop, so the mail and email settings loaded there are reused when the first
			// customer belongs to the same plant.
			for (int i = 0; i < payByCustomers.size(); i++) {
				Customer customer = payByCustomers.get(i);
				// Settings follow the customer's default business unit, since these customers have
				// no invoice header to take a unit from.
				if(sendEmail&& customer.getDefaultBU().getID() != lastBuID) {
					lastBuID = customer.getDefaultBU().getID();
					BusinessUnit bu = customer.getDefaultBU();
					
					if (bu.getPlant().getID() != lastPlantID) {

						lastPlantID = bu.getPlant().getID();

						setMailSettingsPerBU(plant, res, log, bu, null, null);

						// The same lookup as getSelectionCriteriaForEmailSettings, except that
						// documentType is used as it is, without mapping 3 to 24.
						SelectionCriteria sc = new SelectionCriteria();
						sc.addCondition("PLANT_ID", 1,
								Long.valueOf(bu.getPlant().getID()), 9);
						sc.addCondition("documentType",
								1, Long.valueOf(documentType),
								9);
						ArrayList<EmailSetting> alEmailSettings = pdEmailSetting
								.getCollection(sc);

						if (alEmailSettings == null
								|| alEmailSettings.size() != 1) {

							msg = res.getString("Email_Settings_for") + " "
									+ bu.getPlant().getCode() + " "
									+ res.getString("for_document_type") + " "
									+ docType + " "
									+ res.getString("not_defined_process");
							writeError(log, msg);
							throw new Exception(msg);
						}

						emailSetting = alEmailSettings.get(0);
					}
				}
				try {
					
					if(debug)
						write(log, "	Email payByList=" + customer.getNumber());
					// A customer without an invoice contact person is skipped silently: no error
					// and no count.
					ContactPerson contactPerson = pdContactPerson.getInvoiceContactPerson(customer.getID());
					
					if(contactPerson != null) {
						String toEmail = null;
						String toFax = null;
						
						if(sendEmail) {
							toEmail = contactPerson.getEMail();
							if (toEmail == null) {
								allSentSuccessfull = false;
								sendErrorsCust++;
								writeError(
										log,
										res.getString("Error_while_sending") + " "
												+ res.getString("paybylistForCustomer") + " "
												+ customer.getNumber() + "."
												+ " "
												+ res.getString("To_Email_not_found_"));
								continue;
							}
						} else {
							toFax = contactPerson.getFax();
							if (toFax == null) {
								allSentSuccessfull = false;
								sendErrorsCust++;
								writeError(
										log,
										res.getString("Error_while_sending1") + " "
												+ res.getString("paybylistForCustomer") + " "
												+ customer.getNumber() + "."
												+ " "
												+ res.getString("Fax_number_not_found_"));
								continue;
							}
						}
						
						// ===============================================================================================
						// ======================================= check files
						// to to send => START
						// ===============================================================================================
						if(debug)
							write(log, "	search paybylist.pdf to export:");
						String folderExport;
						folderExport = pdfExportPath + customer.getNumber()
								+ File.separator;
						try {
							ABSUtil.checkFolderExists(folderExport);
						} catch (FileNotFoundException fnfe) {
							// A missing debtor folder is skipped here without a log line or a
							// count, unlike in the invoice loop.
							continue;
						}
						File folderWithExports = new File(folderExport);
						ArrayList<String> listFilesToSend = new ArrayList<String>();
						// Only files whose names end in paybylist.pdf are attached for these
						// customers.
						File[] filesToSend = folderWithExports
								.listFiles(new FileFilter() {

									public boolean accept(File pathname) {
										String fileName = pathname.getAbsolutePath().toLowerCase();
										return fileName.endsWith("paybylist.pdf");
									}
								});
						String debugfileNames = "";
						for (int j = 0; (filesToSend != null)
								&& (j < filesToSend.length); j++) {
							String fileNameToSend = filesToSend[j].getAbsolutePath();
							if(debug)
								debugfileNames = debugfileNames + filesToSend[j].getPath() + ";";
							File f = new File(fileNameToSend);
							if (!f.exists() || !f.canRead()) {
								allSentSuccessfull = false;
								sendErrorsCust++;
								writeError(
										log,
										res.getString("Error_while1")
												+ (sendEmail ? res
														.getString("emailing")
														: res.getString("sending_fax"))
												+ " " + customer.getNumber() + "."
												+ " "
												+ res.getString("File")
												+ " "
												+ fileNameToSend
												+ " "
												+ res.getString("not_found_"));
								break;
							}
							listFilesToSend.add(fileNameToSend);
						}

						// No readable pay-by list counts as an error, and nothing is committed for
						// this customer.
						if (listFilesToSend.size() == 0) {
							allSentSuccessfull = false;
							sendErrorsCust++;
							writeError(
									log,
									res.getString("Error_while_sending3")
											+ " "
											+ (sendEmail ? res
													.getString("email")
													: res.getString("fax"))
											+ " " + customer.getNumber() + "."
											+ " "
											+ res.getString("File_s_not_found_"));
						} else {
							if (sendEmail) {
								if(debug)
									write(log, "	Start sending to email: " + toEmail);
								if (!hasHeader) {
									writeHeader(log, res);
									hasHeader = true;
								}
								String[] fileVector = new String[listFilesToSend.size()];
								for (int j = 0; j < listFilesToSend.size(); j++) {
									fileVector[j] = listFilesToSend.get(j);
								}
								
								// The same per-mail delay as in the invoice loop. The subject is
								// sent unchanged from the setting, with no template filling.
								if(emailSetting.getDelay() > 0)
									Thread.sleep(emailSetting.getDelay());
								
								prepareAndSendMail(toEmail, emailSetting, fileVector);
								
								writeEmailSent(log, customer.getNumber(), customer
										.getName(), toEmail, fileVector);
								
								if(debug)
									write(log, "	End sending email ");
								
								// Renames the sent list so it is not picked up by a later run, as
								// in the invoice loop.
								File payByListFile = new File(folderExport, "PayByList.pdf");
								boolean fileRenamed = payByListFile.renameTo(new File(folderExport, "PayByList_" + sdf.format(Calendar.getInstance().getTime()) + ".pdf"));
								if(!fileRenamed) {
									ExceptionHandlerServer.addToLogOnly(res.getString("Cannot_send_invoices"));
								}
							} else {
								/*
								 * ======================== SEND FAX===================== ==========
								 * =============
								 */
								faxSender.initialize("0", toFax, comportNumber,
										modemInitString, flowcontrol, plant.getName());
								if (!hasHeader) {
									writeHeader(log, res);
									hasHeader = true;
								}

								boolean faxSended = false;
								// The same bounded wait and conditional lock release as for
								// invoice faxes.
								int timeCounter = 1800;
								synchronized (faxLock) {
									while (faxLock.isLocked() && timeCounter > 0) {
										try {
											faxLock.wait(1000);
											timeCounter--;
										} catch (InterruptedException ir) {
										}
									}
									if(timeCounter > 0) {
										faxLock.setLocked(true);
									}
									faxLock.notifyAll();
								}
								try {
									if(timeCounter > 0) {
										write(log, res.getString("Calling") + " " + toFax + "...");
										faxSended = faxSender.sendFax(listFilesToSend);
									}
								} finally {
									synchronized (faxLock) {
										if(timeCounter > 0) faxLock.setLocked(false);
										faxLock.notifyAll();
									}
								}

								if (!faxSended) {
									writeError(
											log,
											res.getString("Error_while_sending2")
													+ " "
													+ docType
													+ " "
													+ customer.getNumber()
													+ " "
													+ res.getString("to_fax_number")
													+ " "
													+ toFax
													+ " "
													+ res.getString("_Check_fax_number_and"));
									sendErrorsCust++;
									allSentSuccessfull = false;
									continue;
								}

								writeEmailSent(log, customer.getNumber(), customer
										.getName(), toFax,
										listFilesToSend);
							}
							
							// A commit per customer. The pay-by send itself writes no status
							// column here.
							Transaction.commit();
							sendSuccessCust++;
						}
						// ===============================================================================================
						// ======================================== check files
						// to to send => STOP
						// ===============================================================================================
					}
				} catch (Exception ex) {
					Transaction.rollback();
					allSentSuccessfull = false;
					sendErrorsCust++;

					msg = res.getString("Error_while_sending2")
							+ " "
							+ (sendEmail ? res.getString("email") : res
									.getString("fax")) + " " + res.getString("paybylistForCustomer") + " " + customer.getNumber() + " ";
					if (ex.getMessage() == null)
						msg += res.getString("Check_your")
								+ " "
								+ (sendEmail ? res.getString("email") : res
										.getString("fax")) + " "
								+ res.getString("settings") + "!";
					else
						msg += res.getString("Reason_") + ex.getMessage();
					writeError(log, msg);

					ExceptionHandlerServer.handleWithLogOnly(ex, msg);
				}
			}

			// Example: 12 successes and 2 errors produce the total line followed by the error
			// part, both with the document text.
			msg = res.getString("Total_of") + " "
					+ sendSuccess + " " + docType + " " +
					res.getString("sent_by")
					+ (sendEmail ? res.getString("email") : res
							.getString("fax")) + ".";
			if (sendErrors > 0)
				msg += "" + sendErrors + " " + docType + " "
						+ res.getString("could_not_be_sent") + "!";
			write(log, msg);
			// Client-invoice runs have no pay-by summary.
			if(documentType != 3) {
				msg = res.getString("Total_of") + " "	+ sendSuccessCust + " " +
						res.getString("payByListsForCustomersWithNoInvoices") + " " +
						res.getString("sent_by")
						+ (sendEmail ? res.getString("email") : res
						.getString("fax")) + ".";
				
				if (sendErrorsCust > 0)
					msg += "" + sendErrorsCust + " " + res.getString("payByListsForCustomersWithNoInvoices") + " "
							+ res.getString("could_not_be_sent") + "!";
				write(log, msg);
			}

			// Any error in either loop gives the plant process status 6. A clean run leaves the
			// status unchanged.
			if (!allSentSuccessfull)
				plantprocess.setStatus(6);

		} finally {

			// housekeeping
			if (checkedInvoices != null) {
				// Runs on every exit, including the early return when nothing was found and a
				// thrown exception. log.end runs last, and its own failure is only logged.
				checkedInvoices.clear();
				checkedInvoices = null;
			}
			if (invoices != null) {
				invoices.clear();
				invoices = null;
			}

			try {
				if (log != null) {
					log.end();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
	}


  /**
   * Opens the run log, named BatchEmail or BatchFax plus the document text and the current time.
   * The last two parameters carry the caller's defaults (-1 and 1). A job replaces them with its
   * ID, and with destination 2 if it also writes to a file, otherwise 0.
   */
  private ScheduledProcessLogFile prepareLog(AbsLogProcessJob absLogProcessJob, String docType, long absLogProcessJobID, int systemSettingLogDestination) throws ServerArchipelException {
    if (absLogProcessJob != null) {
      absLogProcessJobID = absLogProcessJob.getID();
      systemSettingLogDestination = (absLogProcessJob.isWriteAlsoInFile() ? 2 : 0);
    }

    //log file name : BatchEmail/BatchFax + document type + log date
    ScheduledProcessLogFile log = new ScheduledProcessLogFile((sendEmail ? "BatchEmail" : "BatchFax") + docType, ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), absLogProcessJobID, systemSettingLogDestination);
    return log;
  }

  /**
   * Keeps the first entry in front and sorts the rest in place with MyFileNameInvoiceComparator.
   * Example: [s.pdf, a_2.pdf, a_1.pdf] becomes [s.pdf, a_1.pdf, a_2.pdf]. A null or empty list is
   * left alone.
   */
  private void orderInvoicesForMerge(ArrayList<String> listFilesToSend) {
    if (listFilesToSend == null || listFilesToSend.size() == 0)
      return;
    String statementName = listFilesToSend.get(0);
    listFilesToSend.remove(0);
    Collections.sort(listFilesToSend, new MyFileNameInvoiceComparator());
    listFilesToSend.add(0, statementName);
  }

  /**
   * Creates a fresh sender for the channel in the sendEmail field, replacing any sender from an
   * earlier run of this instance.
   */
  private void setMailFaxDebugLevel(boolean debug) {
    if (sendEmail) {
      mailSender = new MailSender();
      mailSender.setDebug(debug);
    } else {
      faxSender = new ABSFaxSender();
      faxSender.setDebug(debug);
    }


  }

  /**
   * msg is reassigned before each step, so the catch reports the setting that failed. The report
   * goes to the run log when proxyPL is null, and otherwise to the progress listener and its log
   * writer. The exception is then rethrown. The STARTTLS step has no message of its own, so its
   * failure reports the MAILPORT text.
   */
  private void setMailSettingsPerBU(Plant plant, ABSResourceBundle res, ScheduledProcessLogFile log, BusinessUnit bu, ProxyCallbackProgressListener proxyPL, OutputStreamWriter outPutLog) throws Exception {
    String msg = "";
    try {
      msg = res.getString("System_Setting") + " " + "SMTPSERVERNAME" + " " + res.getString("for_plant") +
            " " + plant.getCode() + " " + res.getString("not_defined_process");
      setSMTPServerName(msg, bu);

      msg = res.getString("System_Setting") + " " + "MAILUSERNAME" + " " + res.getString("for_plant") +
            " " + plant.getCode() + " " + res.getString("not_defined_process");
      setMailUserName(msg, bu);

      msg = res.getString("System_Setting") + " " + "MAILUSERPASSWORD" + " " + res.getString("for_plant") +
            " " + plant.getCode() + " " + res.getString("not_defined_process");
      setMailUserPass(msg, bu);

      msg = res.getString("System_Setting") + " " + "MAILPORT" + " " + res.getString("for_plant") + " " + plant.getCode() + " " + res.getString("not_defined_process");
      setMailPort(msg, bu);

      setEmailViaSecureSMTPs(bu);
    } catch (Exception e) {
      if (proxyPL == null) {
        this.writeError(log, msg);
      } else {
        writeMsg(outPutLog, proxyPL, msg, true);
      }
      throw e;
    }
  }

  private void setEmailViaSecureSMTPs(BusinessUnit bu) throws Exception {
    // Boolean setting of the unit's plant. It has no missing-value check.
    boolean emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(bu.getPlant(), "EMAILVIASECURESMTPS");
    mailSender.setUseSTARTTLS(emailViaSecureSMTPs);
  }

  /**
   * The value comes from the unit's plant. It is handed to mailSender before the check, so the
   * sender keeps it even when the method then throws. Port 0 counts as not defined.
   */
  private void setMailPort(String msg, BusinessUnit bu) throws Exception {
    int mailPort = 0;
    mailPort = AppServer.getInstance().getIntSettingValue(bu.getPlant(), "MAILPORT");
    mailSender.setMailPort(mailPort);
    if (mailPort == 0)
      throw new Exception(msg);
  }

  /**
   * Same pattern as setMailPort: the password is set first and then checked for null.
   */
  private void setMailUserPass(String msg, BusinessUnit bu) throws Exception {
    String mailUserPass = null;
    mailUserPass = AppServer.getInstance().getStringSettingValue(bu.getPlant(), "MAILUSERPASSWORD");
    mailSender.setPassword(mailUserPass);
    if (mailUserPass == null)
      throw new Exception(msg);
  }

  /**
   * Same pattern: the user name is set first and then checked for null.
   */
  private void setMailUserName(String msg, BusinessUnit bu) throws Exception {
    String mailUserName = null;
    mailUserName = AppServer.getInstance().getStringSettingValue(bu.getPlant(), "MAILUSERNAME");
    mailSender.setUserName(mailUserName);
    if (mailUserName == null)
      throw new Exception(msg);
  }

  /**
   * Also returns the server name, for a caller that needs it.
   */
  private String setSMTPServerName(String msg, BusinessUnit bu) throws Exception {
    String smtpServerName = null;
    smtpServerName = AppServer.getInstance().getStringSettingValue(bu.getPlant(), "SMTPSERVERNAME");
    mailSender.setSmtpServer(smtpServerName);
    if (smtpServerName == null)
      throw new Exception(msg);
    return smtpServerName;
  }

  /**
   * Example: template "Invoice #N for #B", not consolidated, bill-to list [4711], invoice numbers
   * [1001, 1002]. The #B step gives "Invoice #N for 4711", and the #N step gives "Invoice 1001 &
   * 1002 for 4711". More than one customer in a list writes <Multiple>. The list for each template
   * flag that is set is read without a null check.
   */
  private static String calculateEmailSubject(boolean hasBillToTemplate, boolean hasDelToTemplate, boolean hasInvoiceNumberTemplate, ArrayList<Long> listDelToCustomers, ArrayList<Long> listBillToCustomers, ArrayList<Long> listInvoiceNumbers, boolean isConsolidated, String subject) {
    String newSubject = subject;
    if (hasDelToTemplate || hasBillToTemplate) {
      // A consolidated send names the bill-to customer even when only #D is in the template, which
      // is why the callers also build the bill-to list in that case.
      if (isConsolidated) {
        if (listBillToCustomers.size() > 1)
          newSubject = replaceCustomerInEmailSubjectTemplate(subject, null, true, true, true);
        else if (listBillToCustomers.size() == 1) {
          newSubject = replaceCustomerInEmailSubjectTemplate(subject, listBillToCustomers.get(0), false, true, true);
        }
      } else if ((hasDelToTemplate && listDelToCustomers.size() > 1) || (hasBillToTemplate && listBillToCustomers.size() > 1)) {
        newSubject = replaceCustomerInEmailSubjectTemplate(subject, null, true, true, true);
      } else {
        // With both markers present, #D is filled first and #B is then filled in the result, so
        // each marker gets its own customer.
        if (hasDelToTemplate && listDelToCustomers.size() == 1)
          newSubject = replaceCustomerInEmailSubjectTemplate(subject, listDelToCustomers.get(0), false, true, false);
        if (hasBillToTemplate && listBillToCustomers.size() == 1)
          newSubject = replaceCustomerInEmailSubjectTemplate(newSubject, listBillToCustomers.get(0), false, false, true);
      }
    }

    if (hasInvoiceNumberTemplate) {
      newSubject = replaceInvoiceNumberInEmailSubjectTemplate(newSubject, listInvoiceNumbers);
    }
    return newSubject;
  }

  /**
   * A statement run with a statement header marks only that header. Otherwise every header whose
   * files were found gets EMAILSTATUS 2, plus the address when none is stored. Without found
   * headers, only ih is marked. The trailing 4 and 12 are the java.sql.Types codes for INTEGER and
   * VARCHAR.
   */
  private void updateInvoiceHeaderEmailStatusAndAdress(InvoiceHeader ih, String toEmail, ArrayList<InvoiceHeader> invoicesSent, int documentType) throws ServerArchipelException {
    if (documentType == 2 && ih.getDocumentType() == 2) {
      pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), Integer.valueOf(2), 4);
    } else if (invoicesSent != null && invoicesSent.size() > 0) {
      for (InvoiceHeader ihSent : invoicesSent) {
        pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILSTATUS", ihSent.getID(), Integer.valueOf(2), 4);
        if (ihSent.getEmaiAddress() == null && toEmail != null) {
          pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILADDRESS", ihSent.getID(), toEmail, 12);
        }

      }
    } else {
      pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), Integer.valueOf(2), 4);
      if (ih.getEmaiAddress() == null && toEmail != null) {
        pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILADDRESS", ih.getID(), toEmail, 12);
      }
    }
  }

  /**
   * Finds the email setting by plant and document type. Client invoices (documentType 3) are
   * looked up under type 24.
   */
  private SelectionCriteria getSelectionCriteriaForEmailSettings(int documentType, BusinessUnit bu) {
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("PLANT_ID", 1, Long.valueOf(bu.getPlant().getID()), 9);
    if (documentType == 3)
      sc.addCondition("documentType", 1, Long.valueOf(24L), 9);
    else
      sc.addCondition("documentType", 1, Long.valueOf(documentType), 9);
    return sc;
  }

  /**
   * Type 1 reads as invoices, type 3 as client invoices, and any other value as statements.
   */
  private String getDocumentTypeText(ABSResourceBundle res, int documentType) {
    String docType = null;
    if (documentType == 1) {
      docType = res.getString("Invoices");
    } else if (documentType == 3) {
      docType = res.getString("clientInvoices");
    } else {
      docType = res.getString("Statements");
    }
    return docType;
  }

  /**
   * Example: "a@x;b@y" becomes "a@x,b@y," and splits into ["a@x", "b@y"]. An empty string gives
   * [""]. Null gives null, which is what sendEmail receives for an empty CC or BCC.
   */
  public static String[] getEmailAddresses(String theEmails) {
    if (theEmails == null)
      return null;
    String emails = theEmails.replaceAll(";", ",");
    ArrayList<String> al = new ArrayList<String>();
    emails = emails + ",";
    int index = 0;
    while ((index = emails.indexOf(",")) >= 0) {
      al.add(emails.substring(0, index));
      if (index + 1 > 0)
        emails = emails.substring(index + 1, emails.length());
    }
    Object[] obj = al.toArray();
    String[] addresses = new String[obj.length];
    for (index = 0; index < obj.length; index++)
      addresses[index] = (String) obj[index];
    return addresses;
  }

  /**
   * A normal log line. A failure to write is passed to ExceptionHandlerServer.handle instead of
   * being thrown here.
   */
  private void write(ScheduledProcessLogFile log, String msg) throws Exception {
    try {
      log.addMessageLine(msg, -1, true);
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
  }

  /**
   * Writes at level 3, the level all error messages in this class use. A write failure is handled
   * the same way as in write.
   */
  private void writeError(ScheduledProcessLogFile log, String msg) throws Exception {
    try {
      log.addMessageLine(msg, 3);
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
  }

  /**
   * Each column title is right-padded to its colSizes width and followed by a space, so the header
   * lines up with the rows from getMsgEmailSent.
   */
  private static String getHeader(ABSResourceBundle res) throws Exception {
    String colNames[] = { res.getString("Customer") + "#", res.getString("Name"), res.getString("Send_to"), res.getString("Filename") };
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < colNames.length; i++) {
      ABSUtil.concatenateStringsToStringBuilder(builder, new String[] { fill(colNames[i], colSizes[i], 2) + " " });
    }
    return builder.toString();
  }

  private void writeHeader(ScheduledProcessLogFile log, ABSResourceBundle res) throws Exception {
    String s = getHeader(res);
    write(log, s);
  }

  /**
   * Row layout: the customer number padded with option 1 to 10 columns, the name right-padded and
   * cut to 40, the send-to address padded without cutting and then trimmed, and then the bare file
   * name of each attachment (ABSUtil.getFileName), each trimmed and framed by spaces.
   */
  private static String getMsgEmailSent(long customerNumber, String customerName, String sendTo, String fileVector[]) throws Exception {
    String s = "";
    s += fill(customerNumber + "", colSizes[0], 1, false) + " ";
    s += fill(customerName, colSizes[1], 2) + " ";
    s += fill(sendTo, colSizes[2], 2, false).trim() + " " + " ";
    String filename = null;
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < fileVector.length; i++) {
      filename = ABSUtil.getFileName(fileVector[i]);
      ABSUtil.concatenateStringsToStringBuilder(builder, new String[] { " " + fill(filename, colSizes[3], 2, false).trim() + " " });
    }
    s += builder.toString();
    return s;

  }

  /**
   * Converts the list to an array and delegates, so both overloads produce the same row.
   */
  public static String getMsgEmailSent(long customerNumber, String customerName, String sendTo, ArrayList<String> listFilesToSend) throws Exception {
    String fileVector[] = new String[listFilesToSend.size()];
    for (int j = 0; j < listFilesToSend.size(); j++) {
      fileVector[j] = (String) listFilesToSend.get(j);
    }
    return getMsgEmailSent(customerNumber, customerName, sendTo, fileVector);
  }

  private void writeEmailSent(ScheduledProcessLogFile log, long customerNumber, String customerName, String sendTo, String fileVector[]) throws Exception {
    String s = getMsgEmailSent(customerNumber, customerName, sendTo, fileVector);
    write(log, s);
  }

  /**
   * List overload of writeEmailSent, used by the fax paths that hold a list instead of an array.
   */
  private void writeEmailSent(ScheduledProcessLogFile log, long customerNumber, String customerName, String sendTo, ArrayList<String> listFilesToSend) throws Exception {
    String fileVector[] = new String[listFilesToSend.size()];
    for (int j = 0; j < listFilesToSend.size(); j++) {
      fileVector[j] = (String) listFilesToSend.get(j);
    }
    writeEmailSent(log, customerNumber, customerName, sendTo, fileVector);
  }

  //returns a string made of the given number of spaces
  public static String fill(int no) {
    // Example: fill(3) gives three spaces. Zero or a negative count gives an empty string.
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < no; i++) {
      ABSUtil.concatenateStringsToStringBuilder(builder, new String[] { " " });
    }
    return builder.toString();
  }

  //calls fill with left padding
  public static String fill(String value, int columns) {
    // Padding 1 with truncation, through the two delegating overloads below.
    return fill(value, columns, 1);
  }

  //calls fill with truncation of the value
  public static String fill(String value, int columns, int padding) {
    return fill(value, columns, padding, true);
  }

  /**
   * The value is trimmed first and, when truncate is set, cut to columns. A null value becomes a
   * full column of spaces. Example: fill("ab", 5, 2) gives "ab" followed by three spaces.
   */
  public static String fill(String value, int columns, int padding, boolean truncate) {
    if (value == null)
      return fill(columns);
    String s = "";
    s = value.trim();
    //truncation of string
    if (truncate && s.length() > columns)
      s = s.substring(0, columns);

    //no of spaces which are to be added
    int spaces = columns - s.length();
    // Used only by the centring case. Clamping to 0 keeps an untruncated long value from giving a
    // negative count.
    if (spaces < 0)
      spaces = 0;

    switch (padding) {
    //pad left
    case 1:
      s = ABSUtil.LeftPad(s, columns, ' ');
      break;
    //pad right
    case 2:
      s = ABSUtil.rightPad(s, columns, ' ');
      break;
    //center
    case 3:
      // Example: "ab" in 5 columns leaves 3 spaces, so 2 go on the left and 1 on the right.
      s = fill(spaces - spaces / 2) + s + fill(spaces / 2);
      break;
    }

    return s;
  }

  /**
   * Sends the message, right-trimmed, to the progress listener as an error or a normal message,
   * then appends the untrimmed text with CRLF to the log and flushes it. A cancelled process is
   * ignored, and any other failure goes to the listener and the server handler.
   */
  private static void writeMsg(OutputStreamWriter log, ProxyCallbackProgressListener proxyPL, String msg, boolean error) throws Exception {
    try {
      if (error)
        proxyPL.setErrorMessage(ABSUtil.rightTrim(msg));
      else
        proxyPL.setMessage(ABSUtil.rightTrim(msg));
      log.write(msg + "\r\n");
      log.flush();
    } catch (ProcessCancelledException pce) {
      //do nothing
    } catch (Exception ex) {
      //report the exception
      proxyPL.setErrorMessage(ex.getMessage());
      ExceptionHandlerServer.handle(ex, " ");
    }
  }

  /**
   * Same as the full overload, without echoing lines to the callback.
   */
  public static String writeSendInvoicesLog(CallbackObject pl, String logName, String msg, boolean sendEmail, Session session, int documentType) throws ServerArchipelException {
    return writeSendInvoicesLog(pl, logName, msg, sendEmail, session, documentType, false);
  }

  /**
   * Call it first with logName null: it creates the processes log folder, names the file Email or
   * Fax plus Invoices (type 1) or Statements plus a timestamp, writes the title line and the
   * column header, and returns the name. Later calls with that name append one right-trimmed row.
   * The name is returned even when writing fails.
   */
  public static String writeSendInvoicesLog(CallbackObject pl, String logName, String msg, boolean sendEmail, Session session, int documentType, boolean addCallbackMessage) throws ServerArchipelException {
    OutputStreamWriter log = null;
    FileOutputStream file = null;
    ABSResourceBundle res = null;
    try {
      res = ABSResourceBundle.getBundle("SendInvoice_Res", session.getLocale());
      boolean firstTime = logName == null;
      if (firstTime) {
        String path2 = ABSFolders.getInstance().getLogFolder() + File.separator + "processes";
        File dir2 = new File(path2);
        if (!dir2.exists() || !dir2.isDirectory()) {
          //create folder
          boolean folderCreated = dir2.mkdir();
          if (!folderCreated)
            ExceptionHandlerServer.addToLogOnly(res.getString("Cannot_send_invoices"));
        }
        path2 = dir2.getPath();
        String fileName = null;
        if (sendEmail)
          fileName = "Email" + (documentType == 1 ? "Invoices" : "Statements") + "_";
        else
          fileName = "Fax" + (documentType == 1 ? "Invoices" : "Statements") + "_";
        if (logName == null)
          logName = path2 + File.separator + fileName + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".log";
      }

      //append when the log already exists
      file = new FileOutputStream(logName, !firstTime);
      // The first call opens the file without append, so a name reused from a timestamp collision
      // is overwritten. Later calls append.
      log = new OutputStreamWriter(file, StandardCharsets.UTF_8);

      if (firstTime) {
        String msg2 = null;
        if (sendEmail)
          msg2 = res.getString("Batch_Email_Reports");
        else
          msg2 = res.getString("Batch_Fax_Reports");
        log.write(msg2 + " " + res.getString("started_on") + " " + new Date());
        log.write("\r\n");
        log.flush();

        String s = getHeader(res);
        log.write(s + "\r\n");
        log.flush();
        // Echoing to the callback is optional, and on the first call pl is used without a null
        // check.
        if (addCallbackMessage)
          pl.setMessage(s);
      } else //write msg for an invoice
      {
        String s = ABSUtil.rightTrim(msg) + "\r\n";
        log.write(s);
        log.flush();
        if (addCallbackMessage && pl != null)
          pl.setMessage(s);
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex, " ");
    } finally {
      try {
        if (file != null)
          file.close();
        if (log != null)
          log.close();
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex, " ");
      }
      file = null;
      log = null;
    }
    return logName;
  }

  /**
   * Appends the column row to the log when one is given and builds the success sentence, which
   * names the invoice, channel, address and attached file names. It sends the sentence to proxyPL
   * when present and returns it. On failure it returns an empty string.
   */
  public static String writeMsgSent(OutputStreamWriter log, ProxyCallbackProgressListener proxyPL, long invoiceNumber, long customerNumber, String customerName, String sendTo, ArrayList<String> fileVector, boolean sendEmail, ABSResourceBundle res) throws Exception {
    String msg = "";
    try {
      String s = getMsgEmailSent(customerNumber, customerName, sendTo, fileVector);
      if (log != null) {
        log.write(s + "\r\n");
        log.flush();
      }

      s = res.getString("Invoice") + " " + invoiceNumber + " " + res.getString("sent_successfully_to") + " " + (sendEmail ? res.getString("email") : res.getString("fax")) + " " + sendTo + "." + res.getString("Files_sent") + " ";

      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < fileVector.size(); i++) {
        ABSUtil.concatenateStringsToStringBuilder(builder, new String[] { fill(fileVector.get(i), colSizes[3], 2, false).trim() + " " });
      }
      s += builder.toString();
      msg = ABSUtil.rightTrim(s);
      if (proxyPL != null)
        proxyPL.setMessage(msg);
    } catch (ProcessCancelledException e) {//DO nothing
    } catch (Exception ex) {
      if (proxyPL != null)
        proxyPL.setErrorMessage(ex.getMessage());
      ExceptionHandlerServer.handle(ex, " ");
    }
    return msg;
  }


	/**
	 * Sends one document chosen by the user and reports to the callback listener and the log file
	 * named by logName. Fax sends do not wait: if another fax is running, the user gets
	 * msgFaxLocked and nothing is sent. Each error path writes a message and returns or throws,
	 * and the inner and outer catches only log, so no exception reaches the caller.
	 */
	public void sendInvoice(CallbackObject pl, String logName, long invoiceHeaderID, int documentType, boolean sendEmail) throws ServerArchipelException {
		String toEmail = null;
		String toFax = null;
		String msg = null;
		InvoiceHeader ih = null;
		OutputStreamWriter log = null;
		ProxyCallbackProgressListener proxyPL = null;
		ABSResourceBundle res = null;
		// The timestamp from this pattern appears in the renamed PayByList file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");

		try {
			res = ABSResourceBundle.getBundle("SendInvoice_Res" ,session.getLocale());
			ih = new InvoiceHeader(invoiceHeaderID);						
			// Reloads the header with the contact person, debtor and business unit data that the
			// checks below read.
			ih = (InvoiceHeader) pdInvoiceHeader.getInvoiceInfoForExport(ih);					

			try {
				String docType = documentType == 1 ? res.getString("Invoice") : res.getString("Statement");				
				Plant plant = session.getCurrentBusinessUnit().getPlant();
				int debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
				boolean debug = debugLevel != 0;

				setMailFaxDebugLevel(debug);
				log = new OutputStreamWriter(new FileOutputStream(logName, true), StandardCharsets.UTF_8);
				proxyPL = new ProxyCallbackProgressListener(pl);
				proxyPL.startProcess();
				proxyPL.setProcessAlreadyStarted();
				boolean faxSended = false;

				boolean faxLocked = false;

				// Takes the fax flag without waiting. If it is already set, the method returns
				// before the try whose finally would release it, so another run's flag is never
				// cleared.
				if(!sendEmail) {
					synchronized (faxLock) {
						if(faxLock.isLocked()) {
							faxLocked = true;
							faxLock.notifyAll();
						}
						else {
							faxLock.setLocked(true);
							faxLock.notifyAll();
						}
					}

					if(faxLocked) {
						writeMsg(log, proxyPL, res.getString("msgFaxLocked"), false);						
						return;
					}
				}

				try {
					try {
						// A version mismatch of the mail or fax module stops the send with the
						// invalid-module message. A missing fax module file is only logged.
						if(sendEmail) {
							AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision()); // throws exception in case of invalid version, nothing in case of OK 
						}
						else {
							try {
								AppServer.getInstance().checkFaxApiVersion(ServerMgr.isNoRevision()); // throws exception in case of invalid version, nothing in case of OK
							} catch (JarNotFoundException jnfe) {
								ExceptionHandlerServer.handleWithLogOnly(jnfe, "Cannot read fax module version !");
							}
						}					
					}
					catch (Exception ex) {
						String moduleName = sendEmail ? "ABSMailAPI.jar" : "ABSFaxAPI.jar";
						writeMsg(log, proxyPL, res.getString("Invalid_module") + " " + moduleName + " " + res.getString("have_been_found") + " " + AppServer.getInstance().getServerVersion() + ".", true);
						return;
					}


					// start checking necessary settings

					msg = res.getString("System_Setting") + " " + "PDFEXPORTPATH" + " "+res.getString("for_plant")+" "+plant.getCode()+" "+res.getString("not_defined_process");
					String pdfExportPath = null;

					try {
						// Read per plant here, unlike the batch run. A null value fails the
						// separator check and ends the send with the not-defined message.
						pdfExportPath = AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH");
						if(!pdfExportPath.endsWith("\\") && !pdfExportPath.endsWith("/")) {
							pdfExportPath += File.separator;
						}
					}
					catch (Exception e1) {
						writeMsg(log, proxyPL, msg, true);
						throw e1;
					}

					EmailSetting emailSetting = null;

					boolean hasBillToTemplate = false;
					boolean hasDelToTemplate = false;
					boolean hasInvoiceNumberTemplate = false;
					
					int comportNumber = 1;
					int flowcontrol = 1;
					String modemInitString = null;
					if(!sendEmail) {
						// get the comport from general setting
						comportNumber = getComport();

						// get the flow control from general setting
						flowcontrol = getFlowControl();

						// get the modem init. string from general setting
						modemInitString = getModemInitString();
					}

					if (sendEmail) {										
						// Mail settings come from the plant of the session's current business
						// unit, and errors are reported through proxyPL and the log writer.
						setMailSettingsPerBU(plant, res, null, session.getCurrentBusinessUnit(), proxyPL, log);

						SelectionCriteria sc = getSelectionCriteriaForEmailSettings(documentType, session.getCurrentBusinessUnit());		

						ArrayList<EmailSetting> alEmailSettings = pdEmailSetting.getCollection(sc);

						// Exactly one email-setting row must match, as in the batch run.
						if (alEmailSettings == null || alEmailSettings.size() != 1) {
							msg = res.getString("Email_Settings_for") + " " + session.getCurrentBusinessUnit().getPlant().getCode() + " " +res.getString("for_document_type")+" "+ docType + " "+res.getString("not_defined_process");
							writeMsg(log, proxyPL, msg, true);
							throw new Exception(msg);
						}

						emailSetting = alEmailSettings.get(0);	
						
						if(emailSetting.getSubject().contains("#B")) {
							hasBillToTemplate = true;
						}
						if(emailSetting.getSubject().contains("#D")) {
							hasDelToTemplate = true;
						}
						if(emailSetting.getSubject().contains("#N")) {
							hasInvoiceNumberTemplate = true;
						}
					}

					// end checking necessary settings

					// get the toEmail/toFax from the contact person associated with customer
					if(sendEmail) {
						toEmail = ih.getContactPerson().getEMail();
						if(toEmail == null) {
							msg = res.getString("Error_while_sending") + " " + docType + " " + ih.getInvoiceNumber() + "." + " " + res.getString("To_Email_not_found_");
							writeMsg(log, proxyPL, msg, true);
							return;
						}
					}
					else {
						toFax = ih.getContactPerson().getFax();
						if(toFax == null) {
							msg = res.getString("Error_while_sending1") + " " + docType + " " + ih.getInvoiceNumber() + "." + " " + res.getString("Fax_number_not_found_");
							writeMsg(log, proxyPL, msg, true);
							return;
						}
					}

					// get the created document based on customer number
					String folderExport = pdfExportPath + ih.getDebtor().getNumber() + File.separator;
					try {
						// check that the export folder exists
						ABSUtil.checkFolderExists(folderExport);
					}
					catch (FileNotFoundException fnfe) {					
						msg = res.getString("Error_while_sending2") + " " + (sendEmail ? res.getString("email") : res.getString("fax")) + " " + docType + " " + ih.getInvoiceNumber() + "." + " " + res.getString("Folder") + " " + folderExport + " " + res.getString("not_found_");
						writeMsg(log, proxyPL, msg, true);
						return;
					}

					// get the files to send
					File folderWithExports = new File(folderExport);
					ArrayList<String> listFilesToSend = new ArrayList<String>();			

					// get the list of invoices
					ArrayList<InvoiceHeader> listInvoicesToSend = new ArrayList<InvoiceHeader>();

					// The requested header is always the first document. For a statement it is
					// followed by the invoices it lists.
					listInvoicesToSend.add(ih); // at least, the invoice should be added to list

					ArrayList<Long> listDelToCustomers = null;
					ArrayList<Long> listBillToCustomers = null;
					ArrayList<Long> listInvoiceNumbers = null;
					boolean isConsolidated = false;

					// check the email settings now. If the value of 'Attach Invoice Copies' is set
					// AND the document type is STATEMENT, we must consider also the invoices that are included in the statement,
					// otherwise only the invoice (passed as parameter by user) will be sent. 
					if(sendEmail && documentType == 2 && ih.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies()) {
						ArrayList<Long> statementNumber = new ArrayList<Long>(1);
						statementNumber.add(ih.getInvoiceNumber());
						ArrayList<Long> relatedInvoices = pdStatementLine.getInvoicesToPrintForStatement(statementNumber);

						for(int k = 0; k < relatedInvoices.size(); k++) {
							listInvoicesToSend.add(pdInvoiceHeader.getDocumentHeaderByNumber(relatedInvoices.get(k).longValue(), 1));
						}
					}

					// search the files from folder corresponding to each invoice
					for(int i = 0; i < listInvoicesToSend.size(); i++) {
						InvoiceHeader invoiceToSend = listInvoicesToSend.get(i);
						long invoiceNumberToSend = invoiceToSend.getInvoiceNumber();

						// find the PDF files that belong to the invoice, plus the PayByList file
						File[] filesToSend = folderWithExports.listFiles((File pathname) -> {
							String fileName = pathname.getAbsolutePath().toLowerCase();
							
							boolean fileSelected = fileName.indexOf("_" + invoiceNumberToSend) > 0 && fileName.endsWith(".pdf");

							if(!fileSelected) {
								fileSelected = fileName.endsWith("paybylist.pdf"); // pay-by-list files are taken regardless of the invoice number
							}

							return fileSelected;
						});

						// get the files to send
						for(int j = 0; filesToSend != null && j < filesToSend.length; j++) {
							String fileNameToSend = filesToSend[j].getAbsolutePath();

							// Statement_N_InvoiceCopies.PDF from an earlier merge matches the _N
							// rule, so names containing InvoiceCopies are dropped to keep it out
							// of the new attachment list.
							if(!fileNameToSend.contains("InvoiceCopies")) {
								File file = new File(fileNameToSend);

								// An unreadable file aborts the whole send. The exception reaches
								// the inner catch, which logs "cannot be sent".
								if(!file.exists() || !file.canRead()) {
									msg = res.getString("Error_while_sending3") + (sendEmail ? res.getString("email") : res.getString("fax")) + " " + docType + " " + ih.getInvoiceNumber() + "." + " " + res.getString("File_s_") + " " + fileNameToSend + " " + res.getString("not_found_");
									writeMsg(log, proxyPL, msg, true);
									throw new Exception(msg);
								}

								listFilesToSend.add(fileNameToSend);
							}
						}

						// Rebuilt on each pass and filled from the requested header, so it holds
						// one delivery customer.
						if(hasDelToTemplate) {
							listDelToCustomers = new ArrayList<Long>();

							// add related customer only once
							if(!listDelToCustomers.contains(ih.getCustomer().getNumber())) {
								listDelToCustomers.add(ih.getCustomer().getNumber());
							}
						}
						if(hasBillToTemplate || (hasDelToTemplate && !(ih.getParentInvoiceHeaderID() == -999L))) {
							listBillToCustomers = new ArrayList<Long>();

							// add related customer only once
							if(!listBillToCustomers.contains(ih.getDebtor().getNumber())) {
								listBillToCustomers.add(ih.getDebtor().getNumber());
							}
						}
						if(hasDelToTemplate || hasBillToTemplate) {
							if(!(ih.getParentInvoiceHeaderID() == -999L)) {
								isConsolidated = true;
							}
						}
						// Also rebuilt on each pass, so #N is replaced with at most the requested
						// header's number.
						if(hasInvoiceNumberTemplate) {
							listInvoiceNumbers = new ArrayList<Long>();

							// add if it has no parent or if it is the consolidated invoice itself
							if(ih.getParentInvoiceHeaderID() == -999L ||
									(ih.getParentInvoiceHeaderID() == ih.getID())) {

								listInvoiceNumbers.add(ih.getInvoiceNumber());
							}
						}
					}

					if(sendEmail) {
						// order the list of invoices to be sent by merge, in special order  
						if(documentType == 2 && ih.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies() && ih.getDebtor().getCustomerBillingInfo().isMergePDF()) {
							// Same statement merge as in the batch run. Only the merged file is
							// attached.
							orderInvoicesForMerge(listFilesToSend);
							ArrayList<String> mergedFilesToSend = new ArrayList<String>();
							
							// merge the files into one file
							PdfUtils.mergePdfFiles((folderExport + "Statement_" + ih.getInvoiceNumber() + "_InvoiceCopies.PDF"), listFilesToSend);
							mergedFilesToSend.add((folderExport + "Statement_" + ih.getInvoiceNumber() + "_InvoiceCopies.PDF")); // only the merge file will be added as attachment
							listFilesToSend = mergedFilesToSend; 
						}

						// The contact address may hold several addresses separated by commas or
						// semicolons, and each becomes a separate recipient.
						String[] to = getEmailAddresses(toEmail);
						String[] cc = getEmailAddresses(emailSetting.getToCC());
						String[] bcc = getEmailAddresses(emailSetting.getToBCC());

						String[] fileVector = null;						

						if(listFilesToSend.size() > 0) {
							fileVector = new String[listFilesToSend.size()];
							for (int i = 0; i < listFilesToSend.size(); i++) {
								fileVector[i] = listFilesToSend.get(i);
							}						
							
							String subject = emailSetting.getSubject();
							
							// The filled-in subject goes straight into sendEmail, so the shared
							// emailSetting is not changed here.
							subject = calculateEmailSubject(hasBillToTemplate, hasDelToTemplate, hasInvoiceNumberTemplate,
									listDelToCustomers, listBillToCustomers, listInvoiceNumbers, isConsolidated, subject);

							if(emailSetting.getDelay() > 0) {
								Thread.sleep(emailSetting.getDelay());
							}						

							mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), subject, emailSetting.getBody(), fileVector);
							writeMsgSent(log, proxyPL, ih.getInvoiceNumber(), ih.getDebtor().getNumber(), ih.getDebtor().getName(), toEmail, listFilesToSend, true, res);
							// Only the requested header is marked sent. Statement invoices
							// attached as copies keep their status.
							pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), Integer.valueOf(2), 4); // invoice/statement sent

							// rename the PayByList file to PayByList_<yyyyMMdd>_<HHmm>.pdf
							File payByListFile = new File(folderExport, "PayByList.pdf");						
													
							// Renamed to PayByList_yyyyMMdd_HHmm.pdf so later filters ending in
							// paybylist.pdf skip it.
							boolean fileRenamed = payByListFile.renameTo(new File(folderExport, ("PayByList_" + sdf.format(Calendar.getInstance().getTime()) + ".pdf")));						
							if(!fileRenamed) {
								ExceptionHandlerServer.addToLogOnly(res.getString("Cannot_send_invoices"));
							}
						}
						else {
							msg = res.getString("Invoice") + " " + ih.getInvoiceNumber() + " " + res.getString("cannot_be_sent_No");
							writeMsg(log, proxyPL, msg, true);
						}					
					}
					else {					
						if(listFilesToSend != null && listFilesToSend.size() > 0) {	

							// The fax goes to the contact's fax number using the port values read
							// from the fax settings file.
							faxSender.initialize("0", toFax, comportNumber, modemInitString, flowcontrol, plant.getName());

							writeMsg(log, proxyPL, res.getString("Calling") + " " + toFax + "...", false);

							try {
								faxSended = faxSender.sendFax(listFilesToSend);

								if(faxSended) {							
									writeMsgSent(log, proxyPL, ih.getInvoiceNumber(), ih.getDebtor().getNumber(), ih.getDebtor().getName(), toFax, listFilesToSend, false, res);
									pdInvoiceHeader.updateColumn("INVOICEHEADER", "FAXSTATUS", ih.getID(), Integer.valueOf(2), 4); // invoice/statement sent
								}
								else {
									msg = res.getString("Error_while_sending4") + " " + ih.getInvoiceNumber() + " " + res.getString("to_fax_number") + " " + toFax + " " + res.getString("_Check_fax_number_and");
									writeMsg(log, proxyPL, msg, true);
								}
							}
							catch (Exception ex) {
								msg = res.getString("Error_while_sending4") + " " + ih.getInvoiceNumber() + " " + res.getString("to_fax_number") + " " + toFax + " " + ex.getMessage();
								writeMsg(log, proxyPL, msg, true);
								// The return still passes through the finally below, so the fax
								// flag is released.
								return;
							}
						}
						else {
							msg = res.getString("Invoice") + " " + ih.getInvoiceNumber() + " " + res.getString("cannot_be_sent_No");
							writeMsg(log, proxyPL, msg, true);
						}
					}
				}
				finally {
					// Reached only on fax sends that took the flag, since the locked case returned
					// earlier.
					if(!sendEmail) {
						synchronized (faxLock) {							
							faxLock.setLocked(false);
							faxLock.notifyAll();
						}
					}
				}
			}
			catch(Exception ex) {
				// Errors in settings, file checks or sending end here. They are logged with the
				// invoice number and not rethrown.
				msg = res.getString("Invoice") + " " + ih.getInvoiceNumber() + " " + res.getString("cannot_be_sent_") + " " + ex.getMessage();
				ExceptionHandlerServer.handleWithLogOnly(ex, msg);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
		finally {
			if(log != null) {
				try {
					log.close();
				} catch (IOException ioe) {
					ExceptionHandlerServer.handleWithLogOnly(ioe, ioe.getMessage());
				}
			}
		}
	} 


	/**
	 * For callers that log through an RALogFile instead of a callback and log file. No dialog name
	 * is passed.
	 */
	public static ArrayList<MailMessage> sendAllInvoices(RALogFile raLogFile, ArrayList<InvoiceHeader> invoices,int documentType,boolean sendEmail, Session session,IPDInvoiceHeader pdInvoiceHeader,IPDEmailSetting pdEmailSetting,IPDBusinessUnit pdBusinessUnit,
			IPDRouteTransaction pdRouteTransaction,IPDStatementLine pdStatementLine, IPDCustomer pdCustomer) throws ServerArchipelException
	{
		return sendAllInvoices(null, null, invoices,documentType,sendEmail, session, pdInvoiceHeader, pdEmailSetting, pdBusinessUnit,null, raLogFile, pdRouteTransaction,pdStatementLine, pdCustomer);
	}

	/**
	 * Sends a batch of headers as mail or one fax. Email runs group the files by recipient
	 * address, send one mail per address, and commit all status updates together at the end. Each
	 * outcome is added to the returned list, flagged true on error paths. Output goes to raLogFile
	 * when given, otherwise to the log file and a callback listener. An invalid mail or fax module
	 * returns null instead of the list.
	 */
	public static ArrayList<MailMessage> sendAllInvoices(CallbackObject pl,String logName,ArrayList<InvoiceHeader> invoices,
														int documentType,boolean sendEmail, Session session,IPDInvoiceHeader pdInvoiceHeader,
														IPDEmailSetting pdEmailSetting,IPDBusinessUnit pdBusinessUnit,String dlgName, RALogFile raLogFile,
														IPDRouteTransaction pdRouteTransaction,IPDStatementLine pdStatementLine, IPDCustomer pdCustomer) throws ServerArchipelException
	{
		String toEmail=null,toFax=null,msg;
		InvoiceHeader firstInvoiceHeader=null;
		OutputStreamWriter log=null;
		ProxyCallbackProgressListener proxyPL=null;
		ABSResourceBundle res=null;
		ArrayList<MailMessage> messages=new ArrayList<MailMessage>();
		boolean debug=false,error=false;	
		try{
			res = ABSResourceBundle.getBundle("SendInvoice_Res", session.getLocale());
			// An empty or null batch returns a single error message.
			if (invoices==null||invoices.isEmpty())
			{
				String message=res.getString("Cannot_send_invoices");
				messages.add(new MailMessage(message,true));
				writeInLogFileAsError(raLogFile, message, log, proxyPL);
				return messages;
			}
			// isSMG and isAMM compare the company short name with two CustomerCode values. Either
			// one sets the flag passed to getInvoiceInfoForExport for the first header.
			boolean isSMG=CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			boolean isAMM=CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			if (documentType==3)
			{
				// The first header supplies the fax number, the contact check and the invoice
				// number used in the summary and error lines.
				firstInvoiceHeader=(InvoiceHeader)pdInvoiceHeader.getClientInvoiceInfoForExport(invoices.get(0));
			} else
			{
				firstInvoiceHeader=(InvoiceHeader)pdInvoiceHeader.getInvoiceInfoForExport(invoices.get(0),isSMG||isAMM);
			}
			try
			{
				String docType=null;
				if (documentType==1) docType=res.getString("Invoice");
				else if (documentType==3) docType=res.getString("clientInvoices");
				else docType=res.getString("Statement");
				Plant plant=session.getCurrentBusinessUnit().getPlant();
				debug=AppServer.getInstance().getIntSettingValue(plant,"DEBUG_LEVEL")!=0;
				try{
					// Written to the shared static field, so the file filters in
					// searchForFilesToSend follow the most recent run's value.
					hasInvoiceScript=AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INVOICESCRIPT");
				}
				catch(Exception ex){
					hasInvoiceScript =false;
				}
				// Without an RALogFile, output goes to the log file named by logName and to a
				// listener marked as already started, so no second progress bar appears.
				if (raLogFile==null)
				{
					log=new OutputStreamWriter(new FileOutputStream(logName, true), StandardCharsets.UTF_8);
					proxyPL=new ProxyCallbackProgressListener(pl);
					proxyPL.setProcessAlreadyStarted();//Prevent from re-showing the progress bar
				}

				boolean faxSended=false,faxLocked=false;
				// if we want to send a fax, we need to check if other fax process is still running
				if (!sendEmail)
					synchronized (faxLock)
					{
						// Fax runs take the flag without waiting. If it is set, the batch returns
						// msgFaxLocked before the try whose finally would release the flag.
						if (faxLock.isLocked())
						{
							faxLocked=true;
							faxLock.notifyAll();
						}
						else
						{
							faxLock.setLocked(true);
							faxLock.notifyAll();
						}

					}
				if (faxLocked)
				{
					String message=res.getString("msgFaxLocked");
					messages.add(new MailMessage(message,false));
					if (raLogFile!=null) raLogFile.write(message,1);
					else writeMsg(log,proxyPL, message, false);
					return messages;//quit the fax process in this case
				}

				try{

					if (sendEmail)
					{
						try
						{
							AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision());
						}
						catch (Exception ex)
						{
							messages.add(new MailMessage(msg=res.getString("Invalid_module")+" "+"ABSMailAPI.jar"+" "+res.getString("have_been_found")+" "+AppServer.getInstance().getServerVersion()
									+".",true));
							writeInLogFileAsError(raLogFile, msg,log, proxyPL);
							// Returns null, not the message list, so callers must allow for a null
							// result.
							return null;
						}
					}
					else
					{
						try
						{
							AppServer.getInstance().checkFaxApiVersion(ServerMgr.isNoRevision());
						}
						catch (JarNotFoundException ex)
						{
							// a missing fax module is only logged
							ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot read fax module version !");
						}
						catch (Exception ex)
						{
							messages.add(new MailMessage(msg=res.getString("Invalid_module")+" "+"ABSFaxAPI.jar"+" "+res.getString("have_been_found")+" "+AppServer.getInstance().getServerVersion()
									+".",true));
							writeInLogFileAsError(raLogFile, msg,log, proxyPL);
							return null;
						}
					}

					// We are now getting the directory where all the send invoices are.
					msg=res.getString("System_Setting")+" "+"PDFEXPORTPATH"+" "+res.getString("for_plant")+" "+plant.getCode()+" "+res.getString("not_defined_process");
					String pdfExportPath=null;
					try
					{
						// A null value throws at endsWith, which the catch reports as not defined.
						pdfExportPath=AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH");
						if (!pdfExportPath.endsWith("\\")&&!pdfExportPath.endsWith("/")) pdfExportPath=pdfExportPath+File.separator;
					}
					catch(Exception e)
					{
						messages.add(new MailMessage(msg,true));
						writeInLogFileAsError(raLogFile, msg, log , proxyPL);
						throw e;
					}

					boolean isPDFMerge = false;
					msg=res.getString("System_Setting")+" "+"EMAILMERGEPDF"+" "+res.getString("for_plant")+" "+plant.getCode()+" "+res.getString("not_defined_process");
					try
					{
						// Unlike sendInvoices, a failure to read EMAILMERGEPDF ends the batch
						// here.
						isPDFMerge=AppServer.getInstance().getIntSettingValue(plant, "EMAILMERGEPDF")==1;
					}
					catch(Exception e)
					{
						messages.add(new MailMessage(msg,true));
						writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
						throw e;
					}

					// These values are only needed when sending via email.
					String smtpServerName=null,mailUserName=null,mailUserPass=null;
					int mailPort=0;
					boolean emailViaSecureSMTPs=false;

					EmailSetting emailSetting=null;
					boolean hasBillToTemplate = false, hasDelToTemplate = false,
							hasInvoiceNumberTemplate = false;

					int comportNumber=1,flowcontrol=1;
					String modemInitString=null;
					if (!sendEmail)
					{
						comportNumber=getComport();
						flowcontrol=getFlowControl();
						modemInitString=getModemInitString();
					}
					// Mail settings are read directly from the session plant, and a null value or
					// port 0 ends the batch. They are held in locals and applied to a local
					// MailSender just before sending.
					if  (sendEmail)
					{
						// get the SMTP server
						msg=res.getString("System_Setting")+" "+"SMTPSERVERNAME"+" "+res.getString("for_plant")+" "+plant.getCode()+" "+res.getString("not_defined_process");
						try
						{
							smtpServerName=AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
						}
						catch(Exception e)
						{
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
							throw e;
						}
						if (smtpServerName==null)
						{
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
							throw new Exception(msg);
						}

						//get the username
						msg=res.getString("System_Setting")+" "+"MAILUSERNAME"+" "+res.getString("for_plant")+" "+plant.getCode()+" "+res.getString("not_defined_process");
						try
						{
							mailUserName=AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
						}
						catch(Exception e)
						{
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
							throw e;
						}
						if (mailUserName==null)
						{
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
							throw new Exception(msg);
						}

						//Get the password
						msg=res.getString("System_Setting")+" "+"MAILUSERPASSWORD"+" "+res.getString("for_plant")+" "+plant.getCode()+" "+res.getString("not_defined_process");
						try
						{
							mailUserPass=AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
						}
						catch(Exception e)
						{
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
							throw e;
						}
						if (mailUserPass==null)
						{
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg, log, proxyPL);
							throw new Exception(msg);
						}

						//get the  port
						msg=res.getString("System_Setting")+" "+"MAILPORT"+" "+res.getString("for_plant")+" "+plant.getCode()+" "+res.getString("not_defined_process");
						try
						{
							mailPort=AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
						}
						catch(Exception e)
						{
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
							throw e;
						}
						if (mailPort==0)
						{
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
							throw new Exception(msg);
						}
						
						// load value of Email Setting to use STARTTLS
						emailViaSecureSMTPs =AppServer.getInstance().getBooleanSettingValue(plant,"EMAILVIASECURESMTPS");

						// Type 3 looks up the email setting stored under type 24, and the other
						// types use their own number.
						SelectionCriteria sc=new SelectionCriteria();// try to get the specific email settings for this invoice
						sc.addCondition("PLANT_ID",1,plant.getID(),9);
						if (documentType==3)
						{
							sc.addCondition("documentType",1,24L,9);
						}							
						else
						{
							sc.addCondition("documentType",1,(long)documentType,9);
						}
						ArrayList<EmailSetting> alEmailSettings =pdEmailSetting.getCollection(sc);
						if (alEmailSettings ==null||alEmailSettings.size()!=1)
						{
							msg=res.getString("Email_Settings_for")+" "+session.getCurrentBusinessUnit().getPlant().getCode()+" "+res.getString("for_document_type")+" "+ docType+" "+res.getString("not_defined_process");
							messages.add(new MailMessage(msg, true));
							writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
							throw new Exception(msg);
						}

						emailSetting = alEmailSettings.get(0);
						// Check if the subject contains the #B, #D or #N placeholders
						if(emailSetting.getSubject().contains("#B")) hasBillToTemplate = true;
						if(emailSetting.getSubject().contains("#D")) hasDelToTemplate = true;
						if(emailSetting.getSubject().contains("#N")) hasInvoiceNumberTemplate = true;
					}

					//Initialize the parametrized sender
					MailSender mailSender=null;
					ABSFaxSender faxSender =null;
					if (sendEmail)
					{
						mailSender = new MailSender();
						mailSender.setDebug(debug);
					}
					else
					{
						faxSender=new ABSFaxSender();
						faxSender.setDebug(debug);
					}

					if  (sendEmail)
					{
						// The first header's contact must have an address or fax number. Otherwise
						// the batch returns before anything is collected.
						toEmail=firstInvoiceHeader.getContactPerson().getEMail();
						if (toEmail==null)
						{
							msg=res.getString("Error_while_sending")+" "+docType+" "+firstInvoiceHeader.getInvoiceNumber()+"."+" "+res.getString("To_Email_not_found_");
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg, log, proxyPL);
							return messages;
						}
					}
					else
					{
						toFax=firstInvoiceHeader.getContactPerson().getFax();
						if (toFax==null)
						{
							msg=res.getString("Error_while_sending1")+" "+docType+" "+firstInvoiceHeader.getInvoiceNumber()+"."+" "+res.getString("Fax_number_not_found_");
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg, log, proxyPL);
							return messages;
						}
					}

					//In email case, this will contain all the files to be sent
					ArrayList<String> listFilesToSend=new ArrayList<String>();
					// Keyed by recipient address. Each value holds the EmailInvoiceInfo entries
					// whose files go into that one mail.
					HashMap<String, List<EmailInvoiceInfo>> listFilesToSendPerEmail = new HashMap<>();
					ArrayList<Long> listCustomers = new ArrayList<>();
					ArrayList<Long> listInvoiceNumbers = new ArrayList<>();
					// Invoice numbers per address, for the #N placeholder of that address's
					// subject.
					HashMap<String, ArrayList<Long>> listInvoiceNumbersPerEmail = new HashMap<>();
					EmailInvoiceInfo emailInfo = null;

					//Send all invoices as email or fax
					for (InvoiceHeader ih:invoices)
					{// Reload the invoice header with its export info
						// Each header is reloaded with export data. For non-client invoices the
						// customer's SendInvoiceTo is loaded first because it decides the flag
						// below.
						if (documentType==3) ih=(InvoiceHeader)pdInvoiceHeader.getClientInvoiceInfoForExport(ih);
						else
						{
							// For SMG, investigate SendInvoiceTo to define IsNet
							if (ih.getCustomer()!=null) ih.getCustomer().setSendInvoiceTo(pdCustomer.getSendInvoiceTo(ih.getCustomer()));
							// The flag is true when the customer's SendInvoiceTo is 0. Without a
							// customer it falls back to isSMG.
							ih=(InvoiceHeader)pdInvoiceHeader.getInvoiceInfoForExport(ih,ih.getCustomer()!=null?ih.getCustomer().getSendInvoiceTo()==0:isSMG);
						}

						// We get the email address from the contactperson
						toEmail=ih.getContactPerson().getEMail();
						// One header without an address ends the whole batch before any mail is
						// sent.
						if (sendEmail&&toEmail==null)
						{
							msg=res.getString("Error_while_sending")+" "+docType+" "+ih.getInvoiceNumber()+"."+" "+res.getString("To_Email_not_found_");
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
							return messages;
						}
						//Check that the folder named after the debtor number exists
						String folderExport = pdfExportPath+ih.getDebtor().getNumber()+File.separator;
						try
						{
							ABSUtil.checkFolderExists(folderExport);
						}
						catch (FileNotFoundException fnfe)
						{
							String message=res.getString("Error_while_sending2")+" "+(sendEmail? res.getString("email"):res.getString("fax"))+" "+docType+" "+ih.getInvoiceNumber()+"."+" "
									+res.getString("Folder")+" "+folderExport+" "+res.getString("not_found_");
							messages.add(new MailMessage(message,true ));
							writeInLogFileAsError(raLogFile, message, log, proxyPL);
							return messages;
						}

						// Looks for the header's own files and any paybylist.pdf in the debtor
						// folder, polling while they are being written.
						File []filesToSend=searchForFilesToSend(dlgName, raLogFile, log, proxyPL, debug, ih.getInvoiceNumber(), folderExport);

						writeDebug(raLogFile, "\t Files found "+(filesToSend==null?"-none-"+"":filesToSend.length), log, proxyPL, debug);

						// Uses the header's own document type. A statement with invoice copies
						// adds the files of the invoices it lists.
						if (sendEmail&&pdStatementLine!=null&&ih.getDocumentType()==2&&ih.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies())
						{// We want to send the invoices too.
							File[] newFilesToSend=attachInvoicesToStatements(pdInvoiceHeader, raLogFile, pdStatementLine, debug,
									ih, folderExport, filesToSend);

							// An empty result keeps the statement's own files, so a statement
							// without invoice files still goes out.
							if (newFilesToSend.length>0)
							{
								filesToSend=newFilesToSend;
							}
						}						

						error=false;
						String fileNameToSend="";
						for (int j=0;filesToSend!=null&&j<filesToSend.length;j++)
						{
							fileNameToSend=filesToSend[j].getAbsolutePath();
							File file = new File(fileNameToSend);
							writeDebug(raLogFile, "\t\t checking file "+fileNameToSend, log, proxyPL, debug);
							// The first missing or unreadable file ends the scan and, through the
							// throw after the loop, the whole batch.
							if (!file.exists()||!file.canRead())
							{
								writeDebug(raLogFile, "\t\t checking file "+fileNameToSend+" failed file.exists()="+file.exists()+", file.canRead()="+file.canRead(), log, proxyPL, debug);
								msg=res.getString("Error_while_sending3")+(sendEmail? res.getString("email"):res.getString("fax"))+" "+docType+" "+ih.getInvoiceNumber()+"."+" "+res.getString("File_s_")+" "+fileNameToSend+" "+res.getString("not_found_");
								messages.add(new MailMessage(msg,true ));
								writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
								error=true;
								break;
							}
							if (sendEmail)
							{
								//If the list files to send per email contains already the email address, add it to get all the files to send for the same email address.
								if(listFilesToSendPerEmail.containsKey(toEmail))
								{
									List<EmailInvoiceInfo> invoicesPerEmailAddress = listFilesToSendPerEmail.get(toEmail);

									// -999 marks an invoice that is not part of a consolidation.
									// Each one gets its own EmailInvoiceInfo, while consolidated
									// invoices are folded into the first entry for this address.
									// This branch reuses the file list of the last entry for
									// this address, so files already collected for this address
									// are carried into the new entry.
									if(ih.getParentInvoiceHeaderID() == -999L)
									{
										listFilesToSend = invoicesPerEmailAddress.get(invoicesPerEmailAddress.size() - 1).getListFilesToSend();
										emailInfo = new EmailInvoiceInfo();
										invoicesPerEmailAddress.add(emailInfo);
										if(!listFilesToSend.contains(fileNameToSend)) listFilesToSend.add(fileNameToSend);
										emailInfo.setInvoiceNumber(ih.getInvoiceNumber());
										emailInfo.setInvoiceHeaderID(ih.getID());
										emailInfo.setEmailAddress(ih.getEmaiAddress());
										emailInfo.setListFilesToSend(listFilesToSend);
										if(hasDelToTemplate)
										{
											listCustomers = new ArrayList<Long>();
											listCustomers.add(ih.getCustomer().getNumber());
											emailInfo.setListDelToCustomers(listCustomers);
										}
										if(hasBillToTemplate)
										{
											listCustomers = new ArrayList<Long>();
											listCustomers.add(ih.getDebtor().getNumber());
											emailInfo.setListBillToCustomers(listCustomers);
										}
									}
									else	//consolidated
									{
										// The address's first entry collects every consolidated
										// header. Children are recorded by ID so their status is
										// updated with the parent's, and their files join the
										// entry's list once each.
										emailInfo = invoicesPerEmailAddress.get(0);
										if(ih.getParentInvoiceHeaderID() != ih.getID()) emailInfo.getChildConsolidatedInvoiceIDList().add(ih.getID());
										listFilesToSend = emailInfo.getListFilesToSend();
										if(!listFilesToSend.contains(fileNameToSend)) listFilesToSend.add(fileNameToSend);
										emailInfo.setListFilesToSend(listFilesToSend);
									}

									//Add customer number if it doesn't exist in the list customers number
									if(hasDelToTemplate && !emailInfo.getListDelToCustomers().contains(ih.getCustomer().getNumber())) emailInfo.getListDelToCustomers().add(ih.getCustomer().getNumber());
									if((hasBillToTemplate || (hasDelToTemplate && ih.getParentInvoiceHeaderID() != -999L)) && emailInfo.getListBillToCustomers() != null && !emailInfo.getListBillToCustomers().contains(ih.getDebtor().getNumber()))
										emailInfo.getListBillToCustomers().add(ih.getDebtor().getNumber());
									// Once any consolidated header joins an entry, the entry stays
									// consolidated, and its subject names the bill-to customer.
									if((hasDelToTemplate || hasBillToTemplate) && ih.getParentInvoiceHeaderID() != -999L) emailInfo.setConsolidated(true);
									listFilesToSendPerEmail.put(toEmail, invoicesPerEmailAddress);
								}
								else //If is the first time then add it in this map. Key = email, value = list of filesToSend per Email Info
								{
									//Add filesToSend per emailAddress
									emailInfo = new EmailInvoiceInfo();
									emailInfo.setInvoiceNumber(ih.getInvoiceNumber());
									emailInfo.setInvoiceHeaderID(ih.getID());
									emailInfo.setEmailAddress(ih.getEmaiAddress());
									listFilesToSend = new ArrayList<String>();
									listFilesToSend.add(fileNameToSend);
									emailInfo.setListFilesToSend(listFilesToSend);
									if(hasDelToTemplate)
									{
										listCustomers = new ArrayList<Long>();
										listCustomers.add(ih.getCustomer().getNumber());
										emailInfo.setListDelToCustomers(listCustomers);
									}
									if(hasBillToTemplate || (hasDelToTemplate && ih.getParentInvoiceHeaderID() != -999L))
									{
										listCustomers = new ArrayList<Long>();
										listCustomers.add(ih.getDebtor().getNumber());
										emailInfo.setListBillToCustomers(listCustomers);
									}

									if((hasDelToTemplate || hasBillToTemplate) && ih.getParentInvoiceHeaderID() != -999L)
										emailInfo.setConsolidated(true);

									List<EmailInvoiceInfo> invoicesPerEmailAddress = new ArrayList<>();
									invoicesPerEmailAddress.add(emailInfo);

									listFilesToSendPerEmail.put(toEmail, invoicesPerEmailAddress);
								}

								//Add invoice number (except for child invoices of a consolidated one)
								if(ih.getParentInvoiceHeaderID() == -999L || ih.getParentInvoiceHeaderID() == ih.getID())
								{
									if(!listInvoiceNumbers.contains(ih.getInvoiceNumber())) listInvoiceNumbers.add(ih.getInvoiceNumber());
									ArrayList<Long> invoiceNumbersPerEmail = listInvoiceNumbersPerEmail.computeIfAbsent(toEmail, k -> new ArrayList<Long>());
									if(!invoiceNumbersPerEmail.contains(ih.getInvoiceNumber())) invoiceNumbersPerEmail.add(ih.getInvoiceNumber());
								}
							}
							else listFilesToSend.add(fileNameToSend);

							if(debug && listFilesToSend.size() == 0)
							{
								msg=ABSUtil.getCurrentDateTimeToString()+" "+" listFilesToSend.size() == 0 because "+fileNameToSend+" "+res.getString("not_found_")+" in "+folderExport;
								messages.add(new MailMessage(msg,true));
								writeInLogFileAsError(raLogFile, msg, log, proxyPL);
							}
						}

						if (error)
						{
							if (debug)
							{
								msg=ABSUtil.getCurrentDateTimeToString()+" "+fileNameToSend+" in "+folderExport+" cannot be read or not exist";
								messages.add(new MailMessage(msg,true));
								writeInLogFileAsError(raLogFile, msg, log, proxyPL);
							}

							// The empty exception has no message. The catch below logs it as
							// "cannot be sent" with the first invoice number, and error stays true
							// so the batch is not committed.
							throw new Exception();
						}
					}
					// Reset after collection, so a send failure further on does not block the
					// commit.
					error=false;
					if (sendEmail)
					{
						// The mail settings read above are applied once for all addresses.
						mailSender.setSmtpServer(smtpServerName);
						mailSender.setMailPort(mailPort);
						mailSender.setUserName(mailUserName);
						mailSender.setPassword(mailUserPass);
						mailSender.setUseSTARTTLS(emailViaSecureSMTPs);

						String []cc = getEmailAddresses(emailSetting.getToCC());
						String []bcc = getEmailAddresses(emailSetting.getToBCC());

						String []to;
						Set<String> emailKeySet = listFilesToSendPerEmail.keySet();
						String []fileVector = null;

						// Iteration follows the HashMap, so mails to different addresses go out in
						// no fixed order.
						for (String emailAddress: emailKeySet)
						{
							to = getEmailAddresses(emailAddress);

							//If merge PDF is set, merge the files of each invoice into one PDF
							//With the invoice script module, only PDF files are merged, the rest stays attached
							if (!isPDFMerge)
								listFilesToSend = listFilesToSendPerEmail.get(emailAddress).stream().flatMap(x -> x.getListFilesToSend().stream()).collect(Collectors.toCollection(ArrayList::new));
							else
							{
								// Each entry with files gets its own merged
								// <invoiceNumber>_invoicedocuments.pdf, in the folder of that
								// entry's first file. With the invoice script module, non-PDF
								// files are attached unmerged.
								listFilesToSend = new ArrayList<>();
								for(EmailInvoiceInfo eii : listFilesToSendPerEmail.get(emailAddress)){
									if (eii.getListFilesToSend() == null || eii.getListFilesToSend().isEmpty()) continue;

									String folderExport = new File(eii.getListFilesToSend().get(0)).getParent();
									List<String> listFilesToMerge = ABSUtil.getFilesInCreationTimestampOrder(eii.getListFilesToSend());
									if(hasInvoiceScript)
									{
										List<String> listFilesToMergeOnlyPDF = new ArrayList<String>();
										List<String> otherFiles = new ArrayList<String>();
										for(String checkFile : listFilesToMerge)
										{
											if(checkFile.toUpperCase().contains(".PDF")) listFilesToMergeOnlyPDF.add(checkFile);
											else otherFiles.add(checkFile);
										}
										listFilesToMerge = listFilesToMergeOnlyPDF;
										listFilesToSend.addAll(otherFiles);
									}
									PdfUtils.mergePdfFiles(folderExport + File.separator+eii.getInvoiceNumber()+"_invoicedocuments.pdf", listFilesToMerge);
									listFilesToSend.add(folderExport + File.separator +eii.getInvoiceNumber()+"_invoicedocuments.pdf");
								}
							}

							//Overlay PDF Template to each PDF
							if (!listFilesToSend.isEmpty())
							{

								//Get the path to the template
								pdBusinessUnit.loadInfo(invoices.get(0).getInvoiceBusinessUnit());
								// The template of the batch's first header's business unit is
								// applied to the files of every address.
								String pdfTemplatePath = invoices.get(0).getInvoiceBusinessUnit().getInvoicePdfTemplate();

								// distinct keeps the first occurrence of each path in order, so a
								// file shared by several entries is attached and overlaid once.
								listFilesToSend = listFilesToSend.stream()
										.distinct()
										.collect(Collectors.toCollection(ArrayList::new));

								if (pdfTemplatePath != null && !pdfTemplatePath.isEmpty() &&!listFilesToSend.isEmpty()){
									for (String fileToSend: listFilesToSend)
									{
										if (fileToSend.toLowerCase().contains("acceptgiro")) continue;
										try
										{
											PdfUtils.overlayPdfWholeDocument(fileToSend, pdfTemplatePath, fileToSend);
										}
										catch (IOException e)
										{
											msg = "Problem with adding the overlay to the document. Continue without templating the document. Message: " + e.getMessage();
											writeInLogFileAsError(raLogFile, msg, log, proxyPL);
										}
									}
								}
							}
							else
							{
								// An address left with nothing to attach is reported and skipped,
								// and the other addresses still get their mail.
								msg = res.getString("Invoice") + " " + firstInvoiceHeader.getInvoiceNumber() + " " +
									  res.getString("cannot_be_sent_No");
								if (debug) msg = msg + " " + ABSUtil.getCurrentDateTimeToString() + " listFilesToSend is empty";
								messages.add(new MailMessage(msg, true));
								writeInLogFileAsError(raLogFile, msg, log, proxyPL);
								continue;
							}

							fileVector = new String[listFilesToSend.size()];
							for(int i=0; i<listFilesToSend.size(); i++) fileVector[i] = listFilesToSend.get(i);

							try
							{
								//Set the subject, here we need to find the customer number if it's exists in the subject template
								String subject = emailSetting.getSubject();
								// emailInfo here is the last entry collected for this address.
								emailInfo = listFilesToSendPerEmail.get(emailAddress).get(listFilesToSendPerEmail.get(emailAddress).size() - 1);
								// The subject rules of calculateEmailSubject, applied to the last
								// entry collected for this address.
								if((hasDelToTemplate && emailInfo.getListBillToCustomers() != null) || hasBillToTemplate)
								{
									if(emailInfo.isConsolidated())
									{
										if(emailInfo.getListBillToCustomers().size() > 1)
											subject = replaceCustomerInEmailSubjectTemplate(subject, null, true, true, true);
										else if(emailInfo.getListBillToCustomers().size() == 1)
											subject = replaceCustomerInEmailSubjectTemplate(subject, emailInfo.getListBillToCustomers().get(0), false, true, true);
									}
									else
									{
										if((hasDelToTemplate && emailInfo.getListDelToCustomers().size() > 1)
												|| (hasBillToTemplate && emailInfo.getListBillToCustomers().size() > 1)) subject = replaceCustomerInEmailSubjectTemplate(subject, null, true, true, true);
										else
										{
											if(hasDelToTemplate && emailInfo.getListDelToCustomers().size() == 1)
												subject = replaceCustomerInEmailSubjectTemplate(subject,emailInfo.getListDelToCustomers().get(0), false, true, false);
											if(hasBillToTemplate && emailInfo.getListBillToCustomers().size() == 1)
												subject = replaceCustomerInEmailSubjectTemplate(subject,emailInfo.getListBillToCustomers().get(0), false, false, true);
										}
									}
								}

								// #N is filled with the numbers collected for this address only.
								if(hasInvoiceNumberTemplate) subject = replaceInvoiceNumberInEmailSubjectTemplate(subject, listInvoiceNumbersPerEmail.getOrDefault(emailAddress, new ArrayList<Long>()));
								if(emailSetting.getDelay() > 0) Thread.sleep(emailSetting.getDelay());
								mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(),subject,emailSetting.getBody(),fileVector);
							}
							catch (Exception eSend)
							{
								// A failed send is reported and skipped. Its headers keep their
								// status, and the loop goes on to the next address.
								msg=ABSUtil.getCurrentDateTimeToString()+" "+res.getString("Invoice")+" "+firstInvoiceHeader.getInvoiceNumber()+" cannot be sent by Email to: "+emailAddress+"!\nError: "+eSend.getMessage();
								messages.add(new MailMessage(msg, true));
								writeInLogFileAsError(raLogFile, msg, log, proxyPL);
								continue;
							}
							// After a successful send, every entry of the address and each
							// recorded consolidated child gets EMAILSTATUS 2, and headers without
							// a stored address get the one just used.
							for (EmailInvoiceInfo emailInvoiceInfo : listFilesToSendPerEmail.get(emailAddress))
							{
								pdInvoiceHeader.updateColumn("INVOICEHEADER","EMAILSTATUS",emailInvoiceInfo.getInvoiceHeaderID(),2,4);
								for (long childConsolidatedInvoiceID : emailInvoiceInfo.getChildConsolidatedInvoiceIDList())
								{
									pdInvoiceHeader.updateColumn("INVOICEHEADER","EMAILSTATUS",childConsolidatedInvoiceID,2,4);
								}
								if (emailInvoiceInfo.getEmailAddress() == null && emailAddress!=null)
									pdInvoiceHeader.updateColumn("INVOICEHEADER","EMAILADDRESS",emailInvoiceInfo.getInvoiceHeaderID(),emailAddress,12);
								// A route transaction DAO, when given, marks each sent header's
								// transaction with value 2.
								if (pdRouteTransaction!=null)
									pdRouteTransaction.updateTransactionToProcessed(emailInvoiceInfo.getInvoiceHeaderID(), 2, null);

                                // Names the document by the email setting's type and shows the
                                // address stored on the header, which is null for headers that had
                                // none.
                                if (raLogFile != null) raLogFile.write((emailSetting.getDocumentType() == 1 ? "Invoice" : "Statement") +
                                                                       " " + emailInvoiceInfo.getInvoiceNumber() + " " + "sent by email to" + " " + emailInvoiceInfo.getEmailAddress(), 1);
							}
							// The summary line names the batch's first invoice and its debtor for
							// every address.
							msg = writeMsgSent(log, proxyPL, firstInvoiceHeader.getInvoiceNumber(),firstInvoiceHeader.getDebtor().getNumber(), firstInvoiceHeader.getDebtor().getName(), emailAddress,listFilesToSend,true,res);
							messages.add(new MailMessage(msg,false));

							//After a successful send, the PayByList file is renamed with a timestamp
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
							// Renames PayByList.pdf in each distinct folder of the files just
							// sent, but only where the file exists.
							for (String payByListFolder : listFilesToSend.stream().map(f -> new File(f).getParent()).distinct().collect(Collectors.toList()))
							{
								File payByListFile = new File(payByListFolder,"PayByList.pdf");
								if(payByListFile.exists())
								{
									boolean fileRenamed = payByListFile.renameTo(new File(payByListFolder,"PayByList_"+sdf.format(Calendar.getInstance().getTime())+".pdf"));
									if (!fileRenamed) ExceptionHandlerServer.addToLogOnly(res.getString("Cannot_send_invoices"));
								}
							}
						}
					}
					else // send fax
					{
						if (listFilesToSend!=null&&!listFilesToSend.isEmpty())
						{
							// One fax carries every collected file to the first header's fax
							// number.
							faxSender.initialize("0", toFax, comportNumber, modemInitString, flowcontrol, plant.getName());
							String message=res.getString("Calling")+" "+toFax+"...";
							messages.add(new MailMessage(message,false));
							if (raLogFile!=null) raLogFile.write(message, 1);
							else writeMsg(log,proxyPL, message, false);
							try
							{
								faxSended=faxSender.sendFax(listFilesToSend);//List of file to send needs to be revised!
								if (faxSended)
								{
									// A successful fax marks every header of the batch with
									// FAXSTATUS 2.
									for (InvoiceHeader ih:invoices)
										pdInvoiceHeader.updateColumn("INVOICEHEADER","FAXSTATUS",ih.getID(),2,4);
									message=writeMsgSent(log, proxyPL, firstInvoiceHeader.getInvoiceNumber(),firstInvoiceHeader.getDebtor().getNumber(), firstInvoiceHeader.getDebtor().getName(), toFax,listFilesToSend,false,res);

									messages.add(new MailMessage(message,false));
								}
								else 
								{
									msg=res.getString("Error_while_sending4")+" "+firstInvoiceHeader.getInvoiceNumber()+" "+res.getString("to_fax_number")+" "+toFax+" "+res.getString("_Check_fax_number_and");
									messages.add(new MailMessage(msg,true));
									writeInLogFileAsError(raLogFile, msg, log,proxyPL);
								}
							}
							catch (Exception ex)
							{
								msg=res.getString("Error_while_sending4")+" "+firstInvoiceHeader.getInvoiceNumber()+" "+res.getString("to_fax_number")+" "+toFax+" "+ex.getMessage();
								messages.add(new MailMessage(msg,true));
								writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
							}
						}
						else
						{
							msg = res.getString("Invoice") + " " + firstInvoiceHeader.getInvoiceNumber() + " " +
								  res.getString("cannot_be_sent_No");
							messages.add(new MailMessage(msg, true));
							writeInLogFileAsError(raLogFile, msg, log, proxyPL);
						}
					}
				}
				catch(Exception e)
				{
					// Reached from file-check failures and settings errors. It logs the first
					// invoice number. The error flag alone decides whether the commit runs.
					msg=(debug?ABSUtil.getCurrentDateTimeToString()+" ":"")+res.getString("Invoice")+" "+firstInvoiceHeader.getInvoiceNumber()+" "+res.getString("cannot_be_sent_")+" "+ e.getMessage();
					ExceptionHandlerServer.handleWithLogOnly(e,msg);
					messages.add(new MailMessage(msg,true));
					writeInLogFileAsError(raLogFile, msg, log, proxyPL);
				}
				finally
				{
					// Releases the flag this batch took. The locked case returned before this try,
					// so it never gets here.
					if (!sendEmail) synchronized (faxLock)
					{// release fax port semaphore
						faxLock.setLocked(false);
						faxLock.notifyAll();
					}
				}
				// One commit covers the status updates of all addresses sent in this batch.
				if (error==false)
				{
					Transaction.commit();
				}
			}
			catch(Exception ex)
			{
				msg=(debug?ABSUtil.getCurrentDateTimeToString()+" ":"")+res.getString("Invoice")+" "+firstInvoiceHeader.getInvoiceNumber()+" "+res.getString("cannot_be_sent_")+" "+ex.getMessage();
				ExceptionHandlerServer.handleWithLogOnly(ex,msg);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
		}
		finally
		{
			if (log != null)
			{
				try
				{
					log.close();
				}
				catch (IOException ioe)
				{
					ExceptionHandlerServer.handleWithLogOnly(ioe,ioe.getMessage());
				}
			}
		}
		return messages;
	}


	/**
	 * Errors go to raLogFile at level 3 when present, otherwise to the log writer and the progress
	 * listener.
	 */
	private static void writeInLogFileAsError(RALogFile raLogFile, String msg, OutputStreamWriter log, ProxyCallbackProgressListener proxyPL) throws Exception {
		if (raLogFile != null)
			raLogFile.write(msg, 3);
		else
			writeMsg(log,proxyPL,msg,true);
	}

	/**
	 * Returns an empty array when the statement has no files or none of its invoices has files,
	 * and the caller then keeps the statement files alone. Otherwise it returns the statement
	 * files followed by the invoice files.
	 */
	private static File[] attachInvoicesToStatements(IPDInvoiceHeader pdInvoiceHeader, RALogFile raLogFile,
			IPDStatementLine pdStatementLine, boolean debug, InvoiceHeader ih, String folderExport, File[] filesToSend) throws Exception {
		if (filesToSend.length == 0) {
			return new File[0];
		}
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

	/**
	 * Lists the debtor folder and retries while nothing is found. With dlgName "MaintainInvoices"
	 * it makes up to 30 attempts, one second apart.
	 */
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
			// Without the invoice script module the name must end in _N.pdf, and with it the name
			// only has to contain _N. Any paybylist.pdf is also taken. Example: invoice 1003
			// matches statement_1003.pdf in both modes.
			filesToSend = folderWithExports.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					String fileName = pathname.getAbsolutePath().toLowerCase();
					boolean b = (!hasInvoiceScript) ? fileName.endsWith("_" + invoiceNumberToSend + ".pdf") :
													  fileName.indexOf("_" + invoiceNumberToSend) > 0; //it contains the invoice number but it is not always at the end !!
					return b || fileName.endsWith("paybylist.pdf");
				}
			});
			
			if(dlgName == null || !dlgName.equals("MaintainInvoices"))
				waitCounter = 3;
			
			// Sleeps one second before trying again while nothing was found.
			if((filesToSend == null || filesToSend.length == 0) && waitCounter < WAIT_SECONDS){
				writeDebug(raLogFile, "\t No files could be read from " + folderExport + " ... waiting 1 second... " + waitCounter,log,proxyPL,debug);
				Thread.sleep(1000);
			}
		}
		return filesToSend;
	}

	/**
	 * Writes only when debug is on. Lines go to raLogFile at level 5 when present, otherwise to
	 * the log writer and the listener as normal messages.
	 */
	private static void writeDebug(RALogFile raLogFile, String msg, OutputStreamWriter log, ProxyCallbackProgressListener proxyPL, boolean debug) throws Exception {
		if (debug) {
			if (raLogFile != null)
				raLogFile.write(msg, 5);
			else
				writeMsg(log,proxyPL,msg,false);
		}
	}

	/**
	 * Looks up the invoices a statement lists and gathers the files of each through
	 * searchForFilesToSend, with no dialog name. A null lookup gives an empty array.
	 */
	private static File[] attachInvoicesToStatements(RALogFile raLogFile, boolean debug, String folderExport,
			long invoiceNumber, IPDInvoiceHeader pdInvoiceHeader, IPDStatementLine pdStatementLine) throws Exception {
		ArrayList statement = new ArrayList(1);
		statement.add(invoiceNumber);
		ArrayList<Long> relatedInvoices = pdStatementLine.getInvoicesToPrintForStatement(statement);
		if (relatedInvoices == null) {
			return new File[0];
		}
		ArrayList<File> filesToSend = new ArrayList<File>();
		for(Long invoiceNo : relatedInvoices) {
			File[] fileFoundPerInvoice = searchForFilesToSend(null, raLogFile, null, null, debug, invoiceNo.longValue(), folderExport);
			for(int i=0;fileFoundPerInvoice != null && i<fileFoundPerInvoice.length;i++) {
				filesToSend.add(fileFoundPerInvoice[i]);
			}
		}
		File[] filesToSendArray = new File[filesToSend.size()];
		filesToSend.toArray(filesToSendArray);
		return filesToSendArray;
	}

	/**
	 * Process types 25 and 28 are the direct-invoice runs.
	 */
	private static boolean isDirectInvoice(int processType) {
		return processType == 25 || processType == 28;	
	}	

	/**
	 * True only for process type 138, the type that getDocumentType maps to 3.
	 */
	private static boolean isClientInvoice(int processType) {
		return processType == 138;	
	}	

	/**
	 * 138 gives 3. 21, 25, 26 and 28 give 1. Every other type gives 2.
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
	 * Reads faxsettings.properties from the config folder on every call. A load failure is only
	 * logged, and the defaults in the getters then supply any missing keys.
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

	/**
	 * Defaults to port 1. A value that is not a number makes Integer.parseInt throw.
	 */
	public static int getComport(){
		Properties prop = readFile();
		return Integer.parseInt(prop.getProperty("comport", "1"));
	}

	public static int getFlowControl(){
		Properties prop = readFile();
		return Integer.parseInt(prop.getProperty("flowcontrol", "1"));
	}

	/**
	 * Defaults to an empty init string.
	 */
	public static String getModemInitString(){
		Properties prop = readFile();
		return prop.getProperty("modeminitstring", "");
	}

	/**
	 * Exports each pending invoice of the plant to PDF through SendReportsFromServer and marks it
	 * with EMAILSTATUS 1 once a file name comes back. If an invoice fails while the report
	 * connection still answers, the failure is logged and the loop continues. If the connection is
	 * down, the exception ends the export.
	 */
	public void exportInvoicesToPDF(long plantID, int documentType, boolean directInvoices) throws Exception
	{
		String	pdfExportPath = null;
		String sysSettingWeighingUnit = "";
		boolean isSettlementActive = false;
		
		try{
			// Both settings are read in one try, so a failure on PDFEXPORTPATH also leaves
			// WEIGHTUNIT at "".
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

			// Client invoices (type 3) come from their own export list. The plant ID is not used
			// to filter either list here.
			if (documentType == 3)
				returnData = pdInvoiceHeader.getClientInvoicesToExportToPDF();
			else
				returnData = pdInvoiceHeader.getInvoicesToExportToPDF(-1L,directInvoices);
			
			if (returnData != null && !returnData.isEmpty())
			{
			    String pdfInvoiceFileName = null;
			    
			    SendReportsFromServer sendReportsFromServer = Main.getBean(SendReportsFromServer.class);
			    // Set up once with the export path, and used for every invoice in the loop.
			    sendReportsFromServer.initialize(pdfExportPath, 0);
			    
			    for (InvoiceHeader invoiceHeader : returnData){
			    	// The invoice type comes from the header ID, parent ID, frequency number and
			    	// the SETTLEMENTACTIVE flag, and it picks the export method below.
			    	int type = SendReportsFromServer.getInvoiceType(invoiceHeader.getID(), invoiceHeader.getParentInvoiceHeaderID(), invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber(), isSettlementActive);
				    pdInvoiceHeader.loadInfo(invoiceHeader);
		
				    // Invoices with nothing to pay get no PDF and no status change.
				    if (invoiceHeader.getPayThisAmount() == 0)
				    	continue;
			    	
					// if we have ammcustom send pdf only to debtors with either Send Statement By EMail or Send Statement By FAX = true
					boolean isAMM = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "AMMCUSTOM");
					if(isAMM && !debtorHasExportToPDF(invoiceHeader)){
						continue;
					}
	
			    	Language language = pdLanguage.getLanguageForCustomer(invoiceHeader.getCustomer().getID());
	
					try
					{
						// The report parameters are keyed by the header ID. Case 3 rebuilds them
						// from the invoice number instead.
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
								reportRunID = sendReportsFromServer.createReportParamForPeriodicalInvoice(invoiceHeader.getInvoiceNumber(), 0);
								pdfInvoiceFileName = sendReportsFromServer.exportDirectInvoiceUS(session.getCurrentBusinessUnit().getPlant(), invoiceHeader, 
										reportRunID, language.getCode(), false);
								break;
									
							default:
								pdfInvoiceFileName = sendReportsFromServer.exportPeriodicalInvoice(session.getCurrentBusinessUnit().getPlant(),invoiceHeader, 
										reportRunID, language.getCode(), false, null);
							}
							
							// Appendixes are exported for every non-client invoice, using the
							// WEIGHTUNIT setting.
							applicationAccessService.exportInvoiceAppendixes(session.getCurrentBusinessUnit().getPlant(),sendReportsFromServer, invoiceHeader, language, false, 0, sysSettingWeighingUnit);
						}
			        
						// Status 1 after export, and status 2 after a send in the methods above.
						if (pdfInvoiceFileName != null)
			        		pdCustomer.updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(), 1, java.sql.Types.INTEGER);
					}
					catch (Exception e) {
						// A live report connection means the failure belongs to this invoice
						// alone, so the export continues with the others.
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

	/**
	 * Loads the customer print data when the debtor or its billing info is missing. Any error is
	 * handled and counts as false.
	 */
	private boolean debtorHasExportToPDF(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		try{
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

	/**
	 * Sends using the subject currently set on emailSetting, which is why sendInvoices swaps in
	 * the filled-in subject around this call.
	 */
	private void prepareAndSendMail(String toEmail, EmailSetting emailSetting, String[] fileVector) throws Exception {
		String [] to = getEmailAddresses(toEmail);
		String [] cc = getEmailAddresses(emailSetting.getToCC());
		String [] bcc = getEmailAddresses(emailSetting.getToBCC());
		mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), emailSetting.getSubject(), emailSetting.getBody(), fileVector);
	}

	/**
	 * Replaces one customer placeholder. pos is whichever of #D and #B comes first, and it is 0
	 * when neither is present, in which case the text is left unchanged. Example: "Inv #D/#B" with
	 * 4711 and only replaceDelTo gives "Inv 4711/#B". A null subject is treated as "".
	 */
	public static String replaceCustomerInEmailSubjectTemplate(String subject, Long customerNumber, boolean multiple, boolean replaceDelTo, boolean replaceBillTo) {
		String newSubject = (subject == null ? "" : subject);
		int posDelTo = newSubject.indexOf("#D");
		int posBillTo = newSubject.indexOf("#B");
		// Picks whichever of "#D" or "#B" appears first. A marker at index 0 counts as found.
		int pos = posDelTo >= 0 ? (posDelTo < posBillTo ? posDelTo : (posBillTo >= 0 ? posBillTo : posDelTo)) : (posBillTo >= 0 ? posBillTo : 0);
		if (posDelTo >= 0 || posBillTo >= 0){
			if (multiple){
				// Example: "Inv #D for you" in multiple mode gives "Inv <Multiple> for you".
				newSubject = (pos > 0 ? newSubject.substring(0, pos) : "") + "<Multiple>" + 
														(pos+2 < newSubject.length() ? newSubject.substring(pos+2, newSubject.length()) : "");					
			}
			else
			{
				// A marker at index 0 fails the > 0 tests, so it is replaced in the last branch
				// through pos.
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

	/**
	 * Replaces the first #N. Example: "Invoice #N" gives "Invoice 1001" for one number, "Invoice
	 * 1001 & 1002" for two and "Invoice 1, 2 & 3" for three. With no numbers or more than three,
	 * the marker is simply removed.
	 */
	public static String replaceInvoiceNumberInEmailSubjectTemplate(String subject, ArrayList<Long> invoiceNumbers) {
		String newSubject = (subject == null ? "" : subject);
		int posInvoiceNrs = newSubject.indexOf("#N");
		//no invoice number placeholder in the subject
		if (posInvoiceNrs < 0)
			return newSubject;
		
		boolean bConsecutive = false;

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

	/**
	 * One group of headers that goes into a single mail in sendAllInvoices: its files, its
	 * customer lists for the subject, the header it marks sent and any consolidated children.
	 */
	public static class EmailInvoiceInfo{
		private ArrayList<String> listFilesToSend;
		private ArrayList<Long> listDelToCustomers;
		private ArrayList<Long> listBillToCustomers;
		private long invoiceNumber;
		private long invoiceHeaderID;
		private String emailAddress;
		/**
		 * Starts empty, so callers can add child IDs without a null check.
		 */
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
		 * Two entries are equal when their consolidated flag, file list and both customer lists
		 * are equal. Invoice number, header ID and address are not compared.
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
		 * Every instance hashes to 42. That is consistent with equals, but it puts all instances
		 * in one bucket of a hash-based collection.
		 */
		public int hashCode() {
			assert false : "hashCode not designed";
		    return 42; 
		}		
	}

	/**
	 * Raw Comparator over String file paths, used by orderInvoicesForMerge to sort the files after
	 * the first one.
	 */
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
			// names must contain ".pdf" in any case, or substring throws.
			int start1 = invoiceDate1.lastIndexOf("_") + 1;
			int start2 = invoiceDate2.lastIndexOf("_") + 1;
			int end1 = invoiceDate1.toLowerCase().indexOf(".pdf");
			int end2 = invoiceDate2.toLowerCase().indexOf(".pdf");
			
			invoiceDate1 = invoiceDate1.substring(start1, end1);
			invoiceDate2 = invoiceDate2.substring(start2, end2);
			return compareStrings(invoiceDate1, invoiceDate2);
		}
		/**
		 * Nulls sort before any string, and two nulls are equal. Otherwise the order is plain
		 * String.compareTo.
		 */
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

    /**
     * Exports the plant's statements to PDF through StatementGeneratorProcess. A callback thread
     * with a dummy listener and a logging proxy receive its progress, so the run's job log records
     * it. A ServerArchipelException is shown as a statement error and rethrown, and the proxy is
     * always ended in the finally.
     */
    private void exportStatementsToPDF(PlantProcess plantprocess, int processType, Plant plant, ABSResourceBundle res, int documentType, String pdfExportPath) throws ServerArchipelException, Exception{
		
		ArrayList<Long> statements = pdInvoiceHeader.getStatementsForExportToPDF(plant.getID(), documentType, isDirectInvoice(processType), sendEmail, 3);
		// STATEMENTSORTING is read per plant. The other settings here are read without a plant.
		int sortOn = AppServer.getInstance().getIntSettingValue(plant, "STATEMENTSORTING");
		boolean exportToASCII = AppServer.getBooleanSettingValue("ASCIIPRINTSTATEMENT");
		int statementEmailAndPrint = AppServer.getIntSettingValue("STATEMENTEMAILANDPRINT");
		int arAggingMethod = AppServer.getIntSettingValue("ARAGINGMETHOD");
		String reportPath = AppServer.getStringSettingValue("REPORT_PATH");
		
		StatementGeneratorProcess sgp = Main.getBean(StatementGeneratorProcess.class);
		sgp.initialize(plantprocess);
		// The cut-off date comes from the generator initialised for this process. Its first day of
		// the month is passed to the export as the statement date argument.
		java.sql.Date cutOffDate = sgp.computeCutOffDate();
		
		CallbackObject callbackObj = new CallbackObject("StatementGenerator" + hashCode());
		// The callback name includes this instance's hash code, so concurrent instances use
		// different names.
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
        	// Only ServerArchipelException gets a user-visible message here. Other exceptions pass
        	// through unchanged.
        	proxyPL.setErrorMessage(res.getString("msgGenStatementsError") + " " + e.getMessage());
        	throw e;
		} finally
        {
            //clean up
            proxyPL.endProcess(session);
        }            	
	}

	/**
	 * Only process type 21 counts as periodical, and it is the type that CREATEINVOICEPDFEMAIL
	 * controls in sendInvoices.
	 */
	private static boolean isPeriodicalInvoice(int processType) {
		return processType == 21;
	}

}
