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

/**
 * Sends the invoices and the payByLists by email or fax to the customer
 * contact person.
 */

@Service
@Scope("prototype")
public class EmailInvoicesProcess implements MethodObject {

	/**
	 * This is a shared busy flag for the fax line. Callers must read and change it only while
	 * synchronized on the instance, and pair it with wait/notifyAll there.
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
	
	private ApplicationAccessService applicationAccessService;

	private static final String SPACE = " ";
	public static String NEWLINE = "\r\n";
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int CENTER = 3;

	public static final int COMPORT_DEFAULT = 1;
	public static final int FLOWCONTROL_DEFAULT = 1;

	public static int[] colSizes = { 10, 40, 60, 255 };

	IPDInvoiceHeader pdInvoiceHeader;
	IPDEmailSetting pdEmailSetting;
	IPDBusinessUnit pdBusinessUnit;
	IPDCustomer pdCustomer;
	IPDContactPerson pdContactPerson;
	IPDLanguage pdLanguage;
	IPDStatementLine pdStatementLine;

	Session session = AppServer.getCurrentSession();

	MailSender mailSender = null;

	ABSFaxSender faxSender = null;

	boolean sendEmail = true;

	/**
	 * This field is static, so all process instances in the JVM take turns on it.
	 */
	static FaxLock faxLock = new FaxLock();
	
	/**
	 * This field is static and is set again on every run from the INVOICESCRIPT module. Concurrent
	 * runs for different plants therefore see each other's value.
	 */
	private static boolean hasInvoiceScript = false;	//Count on default false

	private static final String settingsFile = "faxsettings.properties";

	public void sendInvoicesByEmail(PlantProcess plantprocess, int processType)
			throws Exception {
		sendEmail = true;
		sendInvoices(plantprocess, processType);
	}

	public void sendInvoicesByFax(PlantProcess plantprocess, int processType)
			throws Exception {
		sendEmail = false;
		sendInvoices(plantprocess, processType);
	}

	private void sendInvoices(PlantProcess plantprocess, int processType)
			throws Exception {

		Plant plant = plantprocess.getPlant();
		AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
		ABSResourceBundle res = null;
		ScheduledProcessLogFile log = null;
		int documentType = getDocumentType(processType);
		String docType = null;
		ArrayList<Long> checkedInvoices = null;
		ArrayList<InvoiceHeader> invoices = null;
		ArrayList<Customer> payByCustomers = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");

		long absLogProcessJobID = -1;
		int systemSettingLogDestination = 1;

		int debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
		boolean debug = debugLevel != 0;
		setMailFaxDebugLevel(debug);
		
		boolean isPDFMerge = false;
		boolean needsToCreateInvoicePDF = false;
		needsToCreateInvoicePDF = (1 == (AppServer.getInstance().getIntSettingValue(plant, "CREATEINVOICEPDFEMAIL"))) ? true : false;

		try {

			res = ABSResourceBundle.getBundle("SendInvoice_Res", session
					.getLocale());
			docType = getDocumentTypeText(res, documentType);
			String msg = null;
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
				exportStatementsToPDF(plantprocess, processType, plant, res,
						documentType, pdfExportPath);
			}else if (!isPeriodicalInvoice(processType)
					|| (isPeriodicalInvoice(processType) && needsToCreateInvoicePDF)) {
				// export all invoices to PDF in the export folder related to each debtor (pdfExportPath/debtorNumber)
				// periodical invoices are only exported when CREATEINVOICEPDFEMAIL is set
				try {
					// An export failure is logged but does not stop the run. Previously exported
					// files can still be sent.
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
				payByCustomers = pdCustomer.getAllPayByCustomers(plant.getID(), documentType, isDirectInvoice(processType), sendEmail);

			} catch (Exception ex) {

				writeError(log, res.getString("Error_while") + " " + docType
						+ " " + res.getString("to_be_emailed_")
						+ res.getString("Reason_") + ex.getMessage());
				// The error is rethrown because there is no list to work with. The finally block
				// still closes the log.
				throw ex;
			}

			// The run ends early only when both lists are null. A single empty result still goes
			// through the full flow and the totals.
			if (invoices == null && payByCustomers == null) {
				writeError(log, res.getString("No") + " " + docType + " "
						+ res.getString("to") + " "
						+ (sendEmail ? res.getString("email") : res.getString("fax"))
						+ " " + res.getString("have_been_found_"));
				// Document type 3 has no PayByLists, so the message and the totals for them are
				// left out for that type.
				if(documentType != 3)
					writeError(log, res.getString("No") + " " + res.getString("payByListsForCustomersWithNoInvoices") + " "
							+ res.getString("to") + " "
							+ (sendEmail ? res.getString("email") : res.getString("fax")) + " "
							+ res.getString("have_been_found_"));
				return;
			}

			// A null list is replaced with an empty one, so both loops below can run without null
			// checks.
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
				// A trailing separator is added so that folder names can be appended directly. If
				// PDFEXPORTPATH is unset, the string is null, and the resulting exception is
				// logged as the missing-setting message.
				if (!pdfExportPath.endsWith("\\")
						&& !pdfExportPath.endsWith("/")) {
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
				// A missing EMAILMERGEPDF setting is logged, and merging stays off.
				isPDFMerge = (AppServer.getInstance().getIntSettingValue(plant,
						"EMAILMERGEPDF") == 1);
			} catch (Exception e) {
				write(log, msg);
			}
			
			try {
				// This checks the module for the session's current business unit plant, not the
				// plant being processed. When it is true, the file filters also accept files that
				// are not PDF.
				hasInvoiceScript = AppServer.getInstance().hasModule(
						session.getCurrentBusinessUnit().getPlant().getCode(),
						"INVOICESCRIPT");
			} catch (Exception ex) {
				hasInvoiceScript = false;
			}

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
				comportNumber = getComport();
				flowcontrol = getFlowControl();
				modemInitString = getModemInitString();
			}

			long lastInvoiceBusinessUnitID = -1;
			long lastPlantID = -1;

			boolean hasHeader = false;
			
			boolean hasBillToTemplate = false;
			boolean hasDelToTemplate = false;
			boolean hasInvoiceNumberTemplate = false;
			
			// ============================================================================================================
			// ==================================================== INVOICES 
			// ============================================================================================================
			
			boolean allSentSuccessfull = true;
			int sendErrors = 0;
			int sendSuccess = 0;
			InvoiceHeader ih = null;

			checkedInvoices = new ArrayList<Long>();
			
			for (int i = 0; i < invoices.size(); i++) {

				ih = invoices.get(i);
				
				// Email settings are reloaded only when the business unit changes and its plant
				// also differs from the last one. This works only because invoices arrive grouped
				// that way. Fax mode never loads settings.
				if (sendEmail && ih.getInvoiceBusinessUnit().getID() != lastInvoiceBusinessUnitID) {
					lastInvoiceBusinessUnitID = ih.getInvoiceBusinessUnit().getID();
					BusinessUnit bu = new BusinessUnit(ih.getInvoiceBusinessUnit().getID());
					pdBusinessUnit.load(bu);
					
					if (bu.getPlant().getID() != lastPlantID) {

						lastPlantID = bu.getPlant().getID();

						setMailSettingsPerBU(plant, res, log, bu, null, null);
						
						SelectionCriteria sc = getSelectionCriteriaForEmailSettings(documentType, bu);

						ArrayList<EmailSetting> alEmailSettings = pdEmailSetting.getCollection(sc);

						// Exactly one email setting must match. No match or several matches stop
						// the whole run by rethrowing, and the catch around each invoice does not
						// cover this point.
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

						emailSetting = alEmailSettings.get(0);
						
						subject = emailSetting.getSubject();
						
						// Subject placeholders are detected once per plant. #B inserts bill-to
						// customers, #D inserts delivery-to customers and #N inserts invoice
						// numbers. Once set, the flags are never reset for later plants.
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
				try {
					
					//============= GET ALL INVOICEHEADERS THAT ARE TO SEND ========================
					
					ArrayList<InvoiceHeader> invoicesFound = new ArrayList<InvoiceHeader>();
					// This branch handles a consolidated parent invoice, one whose parent ID
					// equals its own ID. It applies only when the debtor's
					// EmailConsolidatedInvoice value is 0. In that case all consolidated invoices
					// for this parent are gathered and sent together in one message.
					if(!isDirectInvoice(processType)&& getDocumentType(processType)==1&&ih.getParentInvoiceHeaderID() != -999l&&ih.getID() == ih.getParentInvoiceHeaderID() //consolidated invoice
							&& ih.getDebtor().getCustomerBillingInfo().getEmailConsolidatedInvoice()==0) {
						
						invoicesFound = pdInvoiceHeader.getConsolidatedInvoicesToPrint(null, -1, -1, -1, -1, ih.getInvoiceNumber(), ih.getInvoiceNumber(),
								ih.getInvoiceDate(), ih.getInvoiceDate(), statusSettled, false, true, true, false, true, -1);	//Get all consolidated invoices for this parent invoice
						if(debug)
							write(log, "	found " + invoicesFound.size() + " consolidated invoices for " + ih.getInvoiceNumber());
						
					}else {
						
						// A consolidated child, whose parent ID differs from its own, is skipped
						// here. Its files go out with the parent instead. The value -999 marks an
						// invoice with no parent.
						if(!isDirectInvoice(processType) && getDocumentType(processType)==1&&ih.getParentInvoiceHeaderID() != -999l&&ih.getID() != ih.getParentInvoiceHeaderID()) { 
							if(debug)							//found consolidated invoice childs, do not send them separately
								write(log, "	Child invoice: " + ih.getInvoiceNumber());
							continue;
						}else if(getDocumentType(processType)==1&&ih.getSplitUpCode()!= null){
							
							invoicesFound = pdInvoiceHeader.getAddSplitUpInvoices(ih.getID(), ih.getCustomer().getID(),
									ih.getInvoiceDate(), ih.getInvoiceFrequency().getID(), ih.getInvoiceBusinessUnit().getID());
							if(debug)
								write(log, "	found splitup invoices for " + ih.getInvoiceNumber());
							
							// Split-up invoices are sent only once per group. The group is keyed
							// by the lowest invoice number among the split-ups and this invoice.
							// For example, given 1005, 1003 and 1007, the key is 1003.
							InvoiceHeader minInvoice = ih;
							for(InvoiceHeader ihSplitup:invoicesFound) {

								if (ihSplitup.getInvoiceNumber() < minInvoice.getInvoiceNumber()) {
									minInvoice = ihSplitup;
								}
							}
							
							if(debug)
								write(log, "	search if minInvoice " + minInvoice.getInvoiceNumber() + " was already sent");
							
							boolean sendNow = true;
							for(int j = 0; j < checkedInvoices.size(); j++) {
								if(minInvoice.getInvoiceNumber() == checkedInvoices.get(j)) {
									sendNow = false;
									break;
								}
							}
							// Another member of this group was already handled in this run. This
							// one is marked with email status 2 and counted as a success, without
							// sending anything again.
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
							
							// The lowest-numbered invoice is reloaded with its export info,
							// because it becomes the header used for the recipient and folder
							// below.
							if(!minInvoice.equals(ih)) {
								minInvoice = (InvoiceHeader)pdInvoiceHeader.getInvoiceInfoForExport(minInvoice);
							}
							
							invoicesFound.add(ih);
							ih = minInvoice;	//Set Invoice to send
						} else {
							invoicesFound.add(ih);
						}
					}
					
					// Every invoice number in the group is recorded, so later members of the same
					// split-up group can be recognised and skipped.
					invoicesFound.stream().map(ihx -> ihx.getInvoiceNumber()).forEach(checkedInvoices::add);
					
					//============= get contact person to send file to ========================
					
					String toEmail = null;
					String toFax = null;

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
					folderExport = pdfExportPath + ih.getDebtor().getNumber()
							+ File.separator;
					try {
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

					final int processT = processType;
					
					ArrayList<InvoiceHeader> listInvoicesToSend = invoicesFound;
					ArrayList<String> listFilesToSend = new ArrayList<String>();
					ArrayList<String> mergedFilesToSend = new ArrayList<String>();
					ArrayList<InvoiceHeader> invoicesSent = new ArrayList<InvoiceHeader>();
					ArrayList<Long> listDelToCustomers = null;
					ArrayList<Long> listBillToCustomers = null;
					ArrayList<Long> listInvoiceNumbers = new ArrayList<Long>();
					boolean isConsolidated = false;

					/* ============= Statement =======================*/
					if(sendEmail&&documentType == 2&&ih.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies()) {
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
						File[] filesToSend = folderWithExports
								.listFiles(new FileFilter() {

									// A file matches when its lower-cased path contains "_"
									// followed by the invoice number, and that part is not at the
									// very start of the path. For example, "invoice_1234.pdf"
									// matches 1234. The pattern also matches "invoice_12345.pdf",
									// because this is a substring test. Files must end in .pdf
									// unless INVOICESCRIPT is active.
									public boolean accept(File pathname) {
										String fileName = pathname.getAbsolutePath().toLowerCase();
										// For direct invoices, purchase order files are excluded.
										// The explicit directinvoice names are still accepted
										// first.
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
											// In non-direct mode, any PayByList PDF in the debtor
											// folder is always attached.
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
						// The size is taken before this invoice's files are added, so an
						// unreadable file can undo only this invoice's additions.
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
								while (listFilesToSend.size() > sizeBefore) {		//	delete files added before from exports pdf
									  listFilesToSend.remove(listFilesToSend.size()-1);
								}
								break;
							}
							
							String pdfTemplatePath = invoiceToSend.getInvoiceBusinessUnit().getInvoicePdfTemplate();
							// An overlay template, if one is set, is stamped onto the PDF in
							// place, which overwrites the exported file. Acceptgiro files are left
							// untouched. A failed overlay is logged, and the unstamped file is
							// still sent.
							if (!(pdfTemplatePath == null || pdfTemplatePath.isEmpty()) && !fileNameToSend.toLowerCase().contains("acceptgiro")) {
								try {
									PdfUtils.overlayPdfWholeDocument(fileNameToSend, pdfTemplatePath, fileNameToSend);
								} catch (IOException e) {
									writeError(log, "Problem with adding the overlay to the document. Message: " + e.getMessage());
								}
							}
							
							if(!listFilesToSend.contains(fileNameToSend)) {
								listFilesToSend.add(fileNameToSend);
							}
							
							if(!invoicesSent.contains(invoiceToSend)) {
								invoicesSent.add(invoiceToSend);
							}
						}

						// This check is against the combined list for the whole group, so it fires
						// only while no invoice so far has produced a file.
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
							// These lists are recreated on each pass, so they end up holding only
							// the numbers of the current header ih. The contains checks before
							// adding are never true.
							if(hasDelToTemplate) {
								listDelToCustomers = new ArrayList<Long>();
								if(!listDelToCustomers.contains(ih.getCustomer().getNumber())) {
									listDelToCustomers.add(ih.getCustomer().getNumber());
								}
							}
							
							if(hasBillToTemplate || (hasDelToTemplate && ih.getParentInvoiceHeaderID() != -999l)) {
								listBillToCustomers = new ArrayList<Long>();
								if(!listBillToCustomers.contains(ih.getDebtor().getNumber())) {
									listBillToCustomers.add(ih.getDebtor().getNumber());
								}
							}
							
							if((hasDelToTemplate || hasBillToTemplate) && ih.getParentInvoiceHeaderID() != -999l) {
								isConsolidated = true;
							}
							
							if(hasInvoiceNumberTemplate) {
								// Only a standalone invoice or a consolidated parent adds its
								// number to the #N list.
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
							
							PdfUtils.mergePdfFiles(folderExport
									+ invoicesFound.get(0).getInvoiceNumber()
									+ "_invoicedocuments.pdf", listFilesToMerge);
							
							mergedFilesToSend.add(folderExport
									+ invoicesFound.get(0).getInvoiceNumber()
									+ "_invoicedocuments.pdf");
							listFilesToSend = mergedFilesToSend;
							listFilesToSend.addAll(otherFiles);
						}
						
						// A statement with invoice copies has its own merge flag. It merges the
						// current list, which may already be the merged file from above, into a
						// Statement_<number>_InvoiceCopies.PDF.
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
						// This case can only be reached after a merge step has replaced the list.
						// The invoice is given email status 1 and committed, but it is not counted
						// as either an error or a success.
						if (listFilesToSend.size() <= 0) {
							writeError(log, res.getString("msgNoFileFound")); 
							pdInvoiceHeader.updateEmailStatus(ih.getID(), 1);
							Transaction.commit();
							continue;
						}
						
						for (int j = 0; j < listFilesToSend.size(); j++) {
							fileVector[j] = listFilesToSend.get(j);
						}
						
						if(subject == null) {
							subject = new String(emailSetting.getSubject());
						}
						
						String tmpSubject = calculateEmailSubject(hasBillToTemplate, hasDelToTemplate, hasInvoiceNumberTemplate, listDelToCustomers, 
								listBillToCustomers, listInvoiceNumbers, isConsolidated, subject);
						
						// The shared setting's subject is swapped only for this one send and then
						// restored. This keeps the placeholder template intact for the next
						// invoice.
						emailSetting.setSubject(tmpSubject);
						// The delay is passed to Thread.sleep, so it is in milliseconds. It
						// throttles every message.
						if (emailSetting.getDelay() > 0)
							Thread.sleep(emailSetting.getDelay());

						prepareAndSendMail(toEmail, emailSetting, fileVector);

						emailSetting.setSubject(subject);

						writeEmailSent(log, ih.getDebtor().getNumber(), ih
								.getDebtor().getName(), toEmail, fileVector);
						
						if(debug)
							write(log, "	End sending email ");
						
						updateInvoiceHeaderEmailStatusAndAdress(ih, toEmail, invoicesSent, documentType);

						// After sending, PayByList.pdf is renamed with a yyyyMMdd_HHmm stamp so it
						// is not attached again. Two renames within the same minute can collide,
						// and a failed rename is only logged.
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
						if (!hasHeader) {
							writeHeader(log, res);
							hasHeader = true;
						}

						boolean faxSended = false;
						int timeCounter = 1800;
						// The lock is static, so every instance of this prototype-scoped service
						// shares one fax line. A sender waits in one-second steps, up to 1800 of
						// them (about 30 minutes), while another sender holds it.
						synchronized (faxLock) {
							while (faxLock.isLocked() && timeCounter > 0) {
								try {
									faxLock.wait(1000);
									timeCounter--;
								} catch (InterruptedException ir) {
								}
							}
							// If the wait ran out, the lock is not taken and no fax is sent.
							// faxSended stays false, and the invoice is counted as an error below.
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
								faxLock.setLocked(false);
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

						// A fax success sets FAXSTATUS to 2 directly. Email status is updated
						// through the helper instead.
						pdInvoiceHeader.updateColumn("INVOICEHEADER",
								"FAXSTATUS", ih.getID(), 2, Types.INTEGER);
					}

					// ===============================================================================================
					// ======================================== check files
					// to to send => STOP
					// ===============================================================================================

					Transaction.commit();
					sendSuccess++;

				} catch (Exception ex) {
					// A failure rolls back only this invoice's uncommitted work. Each successful
					// invoice commits on its own, so earlier sends stay recorded.
					Transaction.rollback();
					allSentSuccessfull = false;
					sendErrors++;

					msg = res.getString("Error_while_sending2")
							+ " "
							+ (sendEmail ? res.getString("email") : res
									.getString("fax")) + " " + docType + " "
							+ ih.getInvoiceNumber() + " ";
					// An exception without a message usually points to mail or fax configuration,
					// so the log asks the user to check those settings.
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
			
			int sendErrorsCust = 0;
			int sendSuccessCust = 0;
			long lastBuID = -1;
			// This loop sends PayByLists to customers that have no invoices. It reuses lastPlantID
			// from the invoice loop, so settings are reloaded only when the plant differs from the
			// last one used.
			for (int i = 0; i < payByCustomers.size(); i++) {
				Customer customer = payByCustomers.get(i);
				if(sendEmail&& customer.getDefaultBU().getID() != lastBuID) {
					lastBuID = customer.getDefaultBU().getID();
					BusinessUnit bu = customer.getDefaultBU();
					
					if (bu.getPlant().getID() != lastPlantID) {

						lastPlantID = bu.getPlant().getID();

						setMailSettingsPerBU(plant, res, log, bu, null, null);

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
					ContactPerson contactPerson = pdContactPerson.getInvoiceContactPerson(customer.getID());
					
					// A customer without an invoice contact person is skipped silently and is not
					// counted.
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
							// A missing customer folder means there is no PayByList to send. This
							// is skipped without being logged as an error.
							continue;
						}
						File folderWithExports = new File(folderExport);
						ArrayList<String> listFilesToSend = new ArrayList<String>();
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
								
								if(emailSetting.getDelay() > 0)
									Thread.sleep(emailSetting.getDelay());
								
								prepareAndSendMail(toEmail, emailSetting, fileVector);
								
								writeEmailSent(log, customer.getNumber(), customer
										.getName(), toEmail, fileVector);
								
								if(debug)
									write(log, "	End sending email ");
								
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
										faxLock.setLocked(false);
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

			msg = res.getString("Total_of") + " "
					+ sendSuccess + " " + docType + " " +
					res.getString("sent_by")
					+ (sendEmail ? res.getString("email") : res
							.getString("fax")) + ".";
			if (sendErrors > 0)
				msg += "" + sendErrors + " " + docType + " "
						+ res.getString("could_not_be_sent") + "!";
			write(log, msg);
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

			// Status 6 is set when any invoice or PayByList failed. Otherwise the process status
			// is left as it is.
			if (!allSentSuccessfull)
				plantprocess.setStatus(6);

		} finally {

			// housekeeping
			if (checkedInvoices != null) {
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

}
