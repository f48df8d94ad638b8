package obvatia.bl.billing;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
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
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class EmailInvoicesProcess implements MethodObject
{	
	MailSender mailSender=null;

	ABSFaxSender faxSender=null;
	static FaxLock faxLock=new FaxLock();
	private static boolean hasInvoiceScript=false;

	/**
	 * Convenience overload for callers that already hold a log file: there is no progress
	 * listener, log name or dialog name, so all output goes to raLogFile.
	 */
	public static ArrayList<MailMessage> sendAllInvoices(RALogFile raLogFile, ArrayList<InvoiceHeader> invoices,int documentType,boolean sendEmail, Session session,IPDInvoiceHeader pdInvoiceHeader,IPDEmailSetting pdEmailSetting,IPDBusinessUnit pdBusinessUnit,
			IPDRouteTransaction pdRouteTransaction,IPDStatementLine pdStatementLine, IPDCustomer pdCustomer) throws ServerArchipelException
	{
		return sendAllInvoices(null, null, invoices,documentType,sendEmail, session, pdInvoiceHeader, pdEmailSetting, pdBusinessUnit,null, raLogFile, pdRouteTransaction,pdStatementLine, pdCustomer);
	}

	/**
	 * Sends one batch of invoices, statements or client invoices by email (grouped per address) or
	 * by fax, and returns the messages to show the user. documentType 1 is an invoice, 3 a client
	 * invoice, and anything else is treated as a statement. An empty or null batch returns a
	 * single error message. Most setup errors are caught and logged, and the collected messages
	 * are still returned. A failed mail or fax module check returns null instead.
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
			if (invoices==null||invoices.isEmpty())
			{
				String message=res.getString("Cannot_send_invoices");
				messages.add(new MailMessage(message,true));
				writeInLogFileAsError(raLogFile, message, log, proxyPL);
				return messages;
			}
			boolean isSMG=CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			boolean isAMM=CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			if (documentType==3)
			{
				// The first invoice is reloaded with its export info. Its contact person, number
				// and debtor are used for the up-front address check, for every summary message,
				// and for the PayByList rename.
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
					// This value is held in a static field, so it is shared by every instance and
					// keeps the value from the last run. If the check fails, it falls back to
					// false.
					hasInvoiceScript=AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INVOICESCRIPT");
				}
				catch(Exception ex){
					hasInvoiceScript =false;
				}
				if (raLogFile==null)
				{
					log=new OutputStreamWriter(new FileOutputStream(logName, true), StandardCharsets.UTF_8);
					proxyPL=new ProxyCallbackProgressListener(pl);
					// The caller's progress bar is already showing, so starting it again would
					// display it a second time.
					proxyPL.setProcessAlreadyStarted();//Prevent from re-showing the progress bar
				}

				// Only fax runs take the shared lock, because a single fax port can serve one
				// process at a time. A second fax run gives up with msgFaxLocked instead of
				// waiting. The lock is released in the finally block below, and only on the fax
				// path.
				boolean faxSended=false,faxLocked=false;
				// if we want to send a fax, we need to check if other fax process is still running
				if (!sendEmail)
					synchronized (faxLock)
					{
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
					// This return happens before the try block whose finally releases the lock, so
					// a run that did not acquire the lock never clears it.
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
						pdfExportPath=AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH");
						// A separator is appended so that the debtor number can be concatenated
						// directly. For example, "D:\\exp" becomes "D:\\exp\\" and then
						// "D:\\exp\\1234\\".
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
						// A port of 0 counts as not configured and stops the run.
						if (mailPort==0)
						{
							messages.add(new MailMessage(msg,true));
							writeInLogFileAsError(raLogFile, msg,  log, proxyPL);
							throw new Exception(msg);
						}
						
						// load value of Email Setting to use STARTTLS
						emailViaSecureSMTPs =AppServer.getInstance().getBooleanSettingValue(plant,"EMAILVIASECURESMTPS");

						SelectionCriteria sc=new SelectionCriteria();// try to get the specific email settings for this invoice
						sc.addCondition("PLANT_ID",1,plant.getID(),9);
						if (documentType==3)
						{
							// Client invoices (type 3) look up their email setting under document
							// type 24 rather than 3.
							sc.addCondition("documentType",1,24L,9);
						}							
						else
						{
							sc.addCondition("documentType",1,(long)documentType,9);
						}
						ArrayList<EmailSetting> alEmailSettings =pdEmailSetting.getCollection(sc);
						// Exactly one setting must match this plant and document type. Having none
						// or more than one aborts the run.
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
					HashMap<String, List<EmailInvoiceInfo>> listFilesToSendPerEmail = new HashMap<>();
					ArrayList<Long> listCustomers = new ArrayList<>();
					ArrayList<Long> listInvoiceNumbers = new ArrayList<>();
					EmailInvoiceInfo emailInfo = null;

					//Send all invoices as email or fax
					for (InvoiceHeader ih:invoices)
					{// Reload the invoice header with its export info
						if (documentType==3) ih=(InvoiceHeader)pdInvoiceHeader.getClientInvoiceInfoForExport(ih);
						else
						{
							// For SMG, investigate SendInvoiceTo to define IsNet
							if (ih.getCustomer()!=null) ih.getCustomer().setSendInvoiceTo(pdCustomer.getSendInvoiceTo(ih.getCustomer()));
							// The second argument is true when the customer's SendInvoiceTo is 0.
							// When there is no customer, it falls back to the SMG company flag.
							ih=(InvoiceHeader)pdInvoiceHeader.getInvoiceInfoForExport(ih,ih.getCustomer()!=null?ih.getCustomer().getSendInvoiceTo()==0:isSMG);
						}

						// We get the email address from the contactperson
						toEmail=ih.getContactPerson().getEMail();
						if (toEmail==null)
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

						File []filesToSend=searchForFilesToSend(dlgName, raLogFile, log, proxyPL, debug, ih.getInvoiceNumber(), folderExport);

						writeDebug(raLogFile, "\t Files found "+(filesToSend==null?"-none-"+"":filesToSend.length), log, proxyPL, debug);

						if (sendEmail&&pdStatementLine!=null&&ih.getDocumentType()==2&&ih.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies())
						{// We want to send the invoices too.
							File[] newFilesToSend=attachInvoicesToStatements(pdInvoiceHeader, raLogFile, pdStatementLine, debug,
									ih, folderExport, filesToSend);

							// Attached invoice copies replace the found statement files only when
							// at least one file comes back.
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
							// A single missing or unreadable file stops the inner loop. The
							// exception thrown below then aborts the whole batch before anything
							// is sent.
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
									// This branch reuses listFilesToSend from the previous
									// iteration, so files already collected for this address are
									// carried into the new entry.
									if(ih.getParentInvoiceHeaderID() == -999L)
									{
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
										emailInfo = invoicesPerEmailAddress.get(0);
										// The parent invoice is the one whose parent ID equals its
										// own ID. Only real children are recorded, so that their
										// EMAILSTATUS can be updated after the send.
										if(ih.getParentInvoiceHeaderID() != ih.getID()) emailInfo.getChildConsolidatedInvoiceIDList().add(ih.getID());
										listFilesToSend = emailInfo.getListFilesToSend();
										if(!listFilesToSend.contains(fileNameToSend)) listFilesToSend.add(fileNameToSend);
										emailInfo.setListFilesToSend(listFilesToSend);
									}

									//Add customer number if it doesn't exist in the list customers number
									if(hasDelToTemplate && !emailInfo.getListDelToCustomers().contains(ih.getCustomer().getNumber())) emailInfo.getListDelToCustomers().add(ih.getCustomer().getNumber());
									// The bill-to list is also filled for consolidated invoices
									// when only #D is in the subject. The subject code later
									// relies on this to choose the consolidated path. The null
									// check covers entries created without a bill-to list.
									if((hasBillToTemplate || (hasDelToTemplate && ih.getParentInvoiceHeaderID() != -999L)) && emailInfo.getListBillToCustomers() != null && !emailInfo.getListBillToCustomers().contains(ih.getDebtor().getNumber()))
										emailInfo.getListBillToCustomers().add(ih.getDebtor().getNumber());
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

							// This is caught by the outer handler of the send block, which logs
							// "cannot be sent" for the first invoice.
							throw new Exception();
						}
					}
					error=false;
					if (sendEmail)
					{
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

						// One email is sent per distinct recipient address, and it carries the
						// files of every invoice grouped under that address.
						for (String emailAddress: emailKeySet)
						{
							to = getEmailAddresses(emailAddress);

							//If merge PDF is set, merge the files of each invoice into one PDF
							//With the invoice script module, only PDF files are merged, the rest stays attached
							if (!isPDFMerge)
								listFilesToSend = listFilesToSendPerEmail.get(emailAddress).stream().flatMap(x -> x.getListFilesToSend().stream()).collect(Collectors.toCollection(ArrayList::new));
							else
							{
								listFilesToSend = new ArrayList<>();
								for(EmailInvoiceInfo eii : listFilesToSendPerEmail.get(emailAddress)){
									if (eii.getListFilesToSend() == null || eii.getListFilesToSend().isEmpty()) continue;

									// The merged PDF is written next to the invoice's first file
									// and named after its invoice number, for example
									// "1234_invoicedocuments.pdf". Its inputs are ordered by
									// creation time.
									String folderExport = new File(eii.getListFilesToSend().get(0)).getParent();
									List<String> listFilesToMerge = ABSUtil.getFilesInCreationTimestampOrder(eii.getListFilesToSend());
									// With the invoice script module, non-PDF files are not merged
									// and are attached separately. The ".PDF" test is a
									// case-insensitive substring check.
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
								String pdfTemplatePath = invoices.get(0).getInvoiceBusinessUnit().getInvoicePdfTemplate();

								// Duplicate paths are dropped so that the same file is not
								// overlaid twice or attached twice.
								listFilesToSend = listFilesToSend.stream()
										.distinct()
										.collect(Collectors.toCollection(ArrayList::new));

								if (pdfTemplatePath != null && !pdfTemplatePath.isEmpty() &&!listFilesToSend.isEmpty()){
									for (String fileToSend: listFilesToSend)
									{
										// Files whose names contain "acceptgiro" are sent without
										// the template overlay.
										if (fileToSend.toLowerCase().contains("acceptgiro")) continue;
										try
										{
											// The overlay is written back over the source file. A
											// failed overlay is logged, and the file is still sent
											// without the template.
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
								msg = res.getString("Invoice") + " " + firstInvoiceHeader.getInvoiceNumber() + " " +
									  res.getString("cannot_be_sent_No");
								if (debug) msg = msg + " " + ABSUtil.getCurrentDateTimeToString() + " listFilesToSend is empty";
								messages.add(new MailMessage(msg, true));
								writeInLogFileAsError(raLogFile, msg, log, proxyPL);
								// A recipient with no files is reported and skipped, and the
								// remaining addresses are still processed.
								continue;
							}

							fileVector = new String[listFilesToSend.size()];
							for(int i=0; i<listFilesToSend.size(); i++) fileVector[i] = listFilesToSend.get(i);

							try
							{
								//Set the subject, here we need to find the customer number if it's exists in the subject template
								String subject = emailSetting.getSubject();
								// emailInfo here is the last entry built in the collection loop,
								// not necessarily the entry for this address.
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

								if(hasInvoiceNumberTemplate) subject = replaceInvoiceNumberInEmailSubjectTemplate(subject, listInvoiceNumbers);
								// The optional delay, taken from the email setting, is applied
								// before each message.
								if(emailSetting.getDelay() > 0) Thread.sleep(emailSetting.getDelay());
								mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(),subject,emailSetting.getBody(),fileVector);
							}
							catch (Exception eSend)
							{
								msg=ABSUtil.getCurrentDateTimeToString()+" "+res.getString("Invoice")+" "+firstInvoiceHeader.getInvoiceNumber()+" cannot be sent by Email to: "+emailAddress+"!\nError: "+eSend.getMessage();
								messages.add(new MailMessage(msg, true));
								writeInLogFileAsError(raLogFile, msg, log, proxyPL);
								// A failed send skips the status updates below, so those invoices
								// keep their previous EMAILSTATUS and the remaining addresses are
								// still tried.
								continue;
							}
							for (EmailInvoiceInfo emailInvoiceInfo : listFilesToSendPerEmail.get(emailAddress))
							{
								pdInvoiceHeader.updateColumn("INVOICEHEADER","EMAILSTATUS",emailInvoiceInfo.getInvoiceHeaderID(),2,4);
								for (long childConsolidatedInvoiceID : emailInvoiceInfo.getChildConsolidatedInvoiceIDList())
								{
									pdInvoiceHeader.updateColumn("INVOICEHEADER","EMAILSTATUS",childConsolidatedInvoiceID,2,4);
								}
								// The address is stored only when the invoice had none of its own.
								if (emailInvoiceInfo.getEmailAddress() == null && emailAddress!=null)
									pdInvoiceHeader.updateColumn("INVOICEHEADER","EMAILADDRESS",emailInvoiceInfo.getInvoiceHeaderID(),emailAddress,12);
								if (pdRouteTransaction!=null)
									pdRouteTransaction.updateTransactionToProcessed(emailInvoiceInfo.getInvoiceHeaderID(), 2, null);

                                if (raLogFile != null) raLogFile.write((emailSetting.getDocumentType() == 1 ? "Invoice" : "Statement") +
                                                                       " " + emailInvoiceInfo.getInvoiceNumber() + " " + "sent by email to" + " " + emailInvoiceInfo.getEmailAddress(), 1);
							}
							msg = writeMsgSent(log, proxyPL, firstInvoiceHeader.getInvoiceNumber(),firstInvoiceHeader.getDebtor().getNumber(), firstInvoiceHeader.getDebtor().getName(), emailAddress,listFilesToSend,true,res);
							messages.add(new MailMessage(msg,false));

							//After a successful send, the PayByList file is renamed with a timestamp
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
							File payByListFile = new File(pdfExportPath + firstInvoiceHeader.getDebtor().getNumber()+File.separator,"PayByList.pdf");
							if(payByListFile.exists())
							{
								boolean fileRenamed = payByListFile.renameTo(new File(pdfExportPath + firstInvoiceHeader.getDebtor().getNumber()+File.separator,"PayByList_"+sdf.format(Calendar.getInstance().getTime())+".pdf"));
								if (!fileRenamed) ExceptionHandlerServer.addToLogOnly(res.getString("Cannot_send_invoices"));
							}
						}
					}
					else // send fax
					{
						if (listFilesToSend!=null&&!listFilesToSend.isEmpty())
						{
							faxSender.initialize("0", toFax, comportNumber, modemInitString, flowcontrol, plant.getName());
							String message=res.getString("Calling")+" "+toFax+"...";
							messages.add(new MailMessage(message,false));
							if (raLogFile!=null) raLogFile.write(message, 1);
							else writeMsg(log,proxyPL, message, false);
							try
							{
								// Every invoice in the batch is marked once the single fax call
								// succeeds.
								faxSended=faxSender.sendFax(listFilesToSend);//List of file to send needs to be revised!
								if (faxSended)
								{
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
					msg=(debug?ABSUtil.getCurrentDateTimeToString()+" ":"")+res.getString("Invoice")+" "+firstInvoiceHeader.getInvoiceNumber()+" "+res.getString("cannot_be_sent_")+" "+ e.getMessage();
					ExceptionHandlerServer.handleWithLogOnly(e,msg);
					messages.add(new MailMessage(msg,true));
					writeInLogFileAsError(raLogFile, msg, log, proxyPL);
				}
				finally
				{
					// This lock release runs on every exit from the send block, including the
					// early returns, so a failed fax run never leaves the port locked.
					if (!sendEmail) synchronized (faxLock)
					{// release fax port semaphore
						faxLock.setLocked(false);
						faxLock.notifyAll();
					}
				}
				// The transaction is committed unless error is still set. error is cleared before
				// the send phase and never set after that, so the commit is skipped only when an
				// exception leaves this block first.
				if (error==false)
				{
					Transaction.commit();
				}
			}
			catch(Exception ex)
			{
				// firstInvoiceHeader can still be null here if loading it failed, and then
				// building this message would itself throw into the outer handler.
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
			// The log writer is opened only when there is no raLogFile, so it is closed only in
			// that case.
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
}
