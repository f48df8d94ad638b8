package obvatia.bl.billing;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.JarNotFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.fax.ABSFaxSender;
import obvatia.mail.MailSender;
import obvatia.pdf.PdfUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

// Sends invoices or statements by email or fax.
@Service
@Scope("prototype")
public class EmailInvoicesProcess implements MethodObject{

	IPDInvoiceHeader pdInvoiceHeader;
	IPDEmailSetting pdEmailSetting;
	IPDStatementLine pdStatementLine;

	Session session = AppServer.getCurrentSession();
	MailSender mailSender = null;
	ABSFaxSender faxSender = null;

	static FaxLock faxLock = new FaxLock();

	public void sendInvoice(CallbackObject pl, String logName, long invoiceHeaderID, int documentType, boolean sendEmail) throws ServerArchipelException {
		String toEmail = null;
		String toFax = null;
		String msg = null;
		InvoiceHeader ih = null;
		OutputStreamWriter log = null;
		ProxyCallbackProgressListener proxyPL = null;
		ABSResourceBundle res = null;
		// The angle brackets are literal text in this pattern, so they appear in the renamed
		// PayByList file name.
		SimpleDateFormat sdf = new SimpleDateFormat("<yyyyMMdd>_<HHmm>");

		try {
			res = ABSResourceBundle.getBundle("SendInvoice_Res" ,session.getLocale());
			ih = new InvoiceHeader(invoiceHeaderID);						
			ih = (InvoiceHeader) pdInvoiceHeader.getInvoiceInfoForExport(ih);					

			try {
				String docType = documentType == 1 ? res.getString("Invoice") : res.getString("Statement");				
				Plant plant = session.getCurrentBusinessUnit().getPlant();
				int debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
				boolean debug = debugLevel != 0;

				setMailFaxDebugLevel(debug);
				// The log file is opened for append, so repeated sends add to the same log. It is
				// closed in the outer finally.
				log = new OutputStreamWriter(new FileOutputStream(logName, true), StandardCharsets.UTF_8);
				proxyPL = new ProxyCallbackProgressListener(pl);
				proxyPL.startProcess();
				proxyPL.setProcessAlreadyStarted();
				boolean faxSended = false;

				boolean faxLocked = false;

				if(!sendEmail) {
					// Only one fax send may run at a time across all instances, because the lock
					// is static. The flag is checked and set inside the same synchronized block,
					// so two callers can never both see it as free. A caller that finds it taken
					// logs a message and returns at once rather than waiting.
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

				// Everything from the module check to the actual send sits inside this try, so
				// that the finally below always releases the fax lock.
				try {
					try {
						if(sendEmail) {
							AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision()); // throws exception in case of invalid version, nothing in case of OK 
						}
						else {
							// A missing fax module jar is only logged and the send goes on. Any
							// other failure of the version check falls through to the outer catch
							// and stops the send.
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
						pdfExportPath = AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH");
						// The path always ends in a separator after this step, so the debtor
						// number can be appended directly. For example "C:\pdf" becomes "C:\pdf\"
						// and the folder is "C:\pdf\<debtor>\".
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
						setMailSettingsPerBU(plant, res, null, session.getCurrentBusinessUnit(), proxyPL, log);

						SelectionCriteria sc = getSelectionCriteriaForEmailSettings(documentType, session.getCurrentBusinessUnit());		

						ArrayList<EmailSetting> alEmailSettings = pdEmailSetting.getCollection(sc);

						// There must be exactly one email setting for this business unit and
						// document type. None, or more than one, aborts the send.
						if (alEmailSettings == null || alEmailSettings.size() != 1) {
							msg = res.getString("Email_Settings_for") + " " + session.getCurrentBusinessUnit().getPlant().getCode() + " " +res.getString("for_document_type")+" "+ docType + " "+res.getString("not_defined_process");
							writeMsg(log, proxyPL, msg, true);
							throw new Exception(msg);
						}

						emailSetting = alEmailSettings.get(0);	
						
						// The markers found in the subject decide which customer and invoice
						// number lists are gathered below for calculateEmailSubject.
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
							
							// The match is a substring test on the lower-cased full path. The
							// position must be greater than zero, so "_" followed by the number
							// has to come after at least one character. For example, invoice 123
							// selects "c:\pdf\42\invoice_123.pdf". It also selects
							// "invoice_1234.pdf", because 123 is a prefix of 1234.
							boolean fileSelected = fileName.indexOf("_" + invoiceNumberToSend) > 0 && fileName.endsWith(".pdf");

							if(!fileSelected) {
								// Every PayByList file in the folder matches for each invoice in
								// the list, so it can be collected more than once.
								fileSelected = fileName.endsWith("paybylist.pdf"); // pay-by-list files are taken regardless of the invoice number
							}

							return fileSelected;
						});

						// get the files to send
						for(int j = 0; filesToSend != null && j < filesToSend.length; j++) {
							String fileNameToSend = filesToSend[j].getAbsolutePath();

							// Files named with "InvoiceCopies" are skipped. These are the merge
							// outputs of earlier statement sends, and skipping them keeps them
							// from being attached or merged again.
							if(!fileNameToSend.contains("InvoiceCopies")) {
								File file = new File(fileNameToSend);

								// One unreadable file aborts the whole send with an exception,
								// rather than sending only part of the set.
								if(!file.exists() || !file.canRead()) {
									msg = res.getString("Error_while_sending3") + (sendEmail ? res.getString("email") : res.getString("fax")) + " " + docType + " " + ih.getInvoiceNumber() + "." + " " + res.getString("File_s_") + " " + fileNameToSend + " " + res.getString("not_found_");
									writeMsg(log, proxyPL, msg, true);
									throw new Exception(msg);
								}

								listFilesToSend.add(fileNameToSend);
							}
						}

						if(hasDelToTemplate) {
							listDelToCustomers = new ArrayList<Long>();

							// add related customer only once
							if(!listDelToCustomers.contains(ih.getCustomer().getNumber())) {
								listDelToCustomers.add(ih.getCustomer().getNumber());
							}
						}
						// A parent ID of -999 is treated as "no parent". Any other value marks the
						// invoice as part of a consolidation.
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
							orderInvoicesForMerge(listFilesToSend);
							ArrayList<String> mergedFilesToSend = new ArrayList<String>();
							
							// merge the files into one file
							PdfUtils.mergePdfFiles((folderExport + "Statement_" + ih.getInvoiceNumber() + "_InvoiceCopies.PDF"), listFilesToSend);
							mergedFilesToSend.add((folderExport + "Statement_" + ih.getInvoiceNumber() + "_InvoiceCopies.PDF")); // only the merge file will be added as attachment
							listFilesToSend = mergedFilesToSend; 
						}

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
							
							subject = calculateEmailSubject(hasBillToTemplate, hasDelToTemplate, hasInvoiceNumberTemplate,
									listDelToCustomers, listBillToCustomers, listInvoiceNumbers, isConsolidated, subject);

							// An optional pause, taken from the email setting, is applied before
							// each email.
							if(emailSetting.getDelay() > 0) {
								Thread.sleep(emailSetting.getDelay());
							}						

							mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), subject, emailSetting.getBody(), fileVector);
							writeMsgSent(log, proxyPL, ih.getInvoiceNumber(), ih.getDebtor().getNumber(), ih.getDebtor().getName(), toEmail, listFilesToSend, true, res);
							// The email status is set to 2 only after sendEmail returns without an
							// exception.
							pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), Integer.valueOf(2), 4); // invoice/statement sent

							// rename the PayByList file to PayByList_<yyyyMMdd>_<HHmm>.pdf
							File payByListFile = new File(folderExport, "PayByList.pdf");						
													
							// The PayByList file is renamed with a timestamp so it is not sent
							// again. If no PayByList.pdf exists, the rename fails and this is only
							// logged.
							boolean fileRenamed = payByListFile.renameTo(new File(folderExport, ("PayByList_" + sdf.format(Calendar.getInstance().getTime()) + ".pdf")));						
							if(!fileRenamed) {
								ExceptionHandlerServer.addToLogOnly(res.getString("Cannot_send_invoices"));
							}
						}
						else {
							// No matching files means nothing is sent. The status is left
							// unchanged and only a message is logged.
							msg = res.getString("Invoice") + " " + ih.getInvoiceNumber() + " " + res.getString("cannot_be_sent_No");
							writeMsg(log, proxyPL, msg, true);
						}					
					}
					else {					
						if(listFilesToSend != null && listFilesToSend.size() > 0) {	

							// The comport, flow control and init string were read earlier, only in
							// fax mode. Their defaults of 1 are never used here.
							faxSender.initialize("0", toFax, comportNumber, modemInitString, flowcontrol, plant.getName());

							writeMsg(log, proxyPL, res.getString("Calling") + " " + toFax + "...", false);

							try {
								faxSended = faxSender.sendFax(listFilesToSend);

								// The fax status is updated only when sendFax reports success. A
								// false result is logged, and the invoice stays unsent.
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
					// The fax lock is released here in every case once it was taken, including
					// early returns and exceptions. This finally block is entered only after the
					// lock check has passed, so a caller that was turned away never clears a lock
					// held by another send.
					if(!sendEmail) {
						synchronized (faxLock) {							
							faxLock.setLocked(false);
							faxLock.notifyAll();
						}
					}
				}
			}
			catch(Exception ex) {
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
}
