package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.Status;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.Charset;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {

	private Session session = AppServer.getCurrentSession();
	
	private IPDWearerEmployment pdWearerEmployment;
	
	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	
	private IPDGDTransaction pdGDTransaction;
	
	private IPDQualityGrade pdQualityGrade;
	
	private IPDUniqueItem pdUniqueItem;
	
	private IPDUniqueItemFlag pdUniqueItemFlag;
	
	private IPDWearer pdWearer;
	
	private IPDRaggedItem pdRaggedItem;
	
	ABSResourceBundle res;
	
	/**
	 * Exports the GD transactions of each customer to text files, together with the
	 * flags of the unique items that are marked for export to the garment dispenser.
	 * 
	 * @param log log in which messages can be written
	 * @param plantprocess represents the plant that is executing
	 */
	public void exportToLCTGarmentDispenser(ScheduledProcessLogFile log, PlantProcess plantprocess) throws ServerArchipelException {
		Status statusExported = new Status(AppServer.getInstance().getStatusID("GD","20", session.getLocale()));

		String errormessage = null;
		try {

			boolean isLTS = CustomerCode.LTS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			boolean isBOH = CustomerCode.BOH.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			boolean isVOS = CustomerCode.VOS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			// ID code field width, 16 for LTS, BOH and VOS and 15 otherwise. The same width is
			// used for the detail line ID code and for each Garmflag.txt line.
			int IDCodeLength = (!isLTS && !isBOH && !isVOS) ? 15 : 16;
			// Only LTS gets the 10-character size field; every other company gets 3. The same
			// width is used for the size code and for the three blank shirt, trouser and jacket
			// size fields, so it counts four times in each detail line.
			int sizeCodeLength = (!isLTS) ? 3 : 10;
			// Record width for the header lines, which are right-padded to it: 104 for other
			// companies, 133 for LTS, 105 for BOH or VOS. The (isLTS ? 133 : 132) branch is only
			// reached when isLTS is true, so 132 is never used.
			int totalLength =  (!isLTS && !isBOH && !isVOS) ? 104 : (!isBOH && !isVOS) ? (isLTS ? 133 : 132) : 105;

			String path = null;
			boolean exportSecondary = false;
			try  {
				// The message is set before each settings lookup so that, if that lookup throws,
				// the catch logs the name of the setting that failed.
				errormessage = res.getString(" proxyPL_Message6")+" "+"PATHFORTRANSFERGDINFO"+" "+res.getString("msgnot_defined_");
				path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(),"PATHFORTRANSFERGDINFO");
				errormessage = res.getString(" proxyPL_Message6")+" "+"EXPORTSECONDARYIDCODE"+" "+res.getString("msgnot_defined_");
				exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(),"EXPORTSECONDARYIDCODE");
			} catch (Exception ex) {

				log.addMessageLinePlusNewLine(errormessage,3);
				ExceptionHandlerServer.handle(ex);
				// A missing path or secondary-ID setting stops the whole export before any
				// customer is processed, and no commit is done.
				return;
			}

			java.util.Date now = new java.sql.Date(System.currentTimeMillis());
			ArrayList customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(),1,1);
			if (customers != null && customers.size() != 0) {
				ArrayList grades = pdQualityGrade.getCollection(null);
				Iterator it = customers.iterator();
				while (it.hasNext()) {
					ArrayList gdNATransactions = new ArrayList();
					Customer cust = (Customer) it.next();
					log.addMessageLinePlusNewLine(res.getString("Customer") + " " 
						  						  + cust.getNumber() + " " 
						  						  + res.getString("msgInterfaceLCT"));

					// Customers whose active date is still in the future are logged and skipped;
					// none of their transactions are touched.
					if (ABSUtil.compareSQLDates(cust.getDateActive(),now) > 0) {
						log.addMessageLinePlusNewLine("\t" + res.getString("msgNoExportInterfaceDate")+" "+cust.getDateActive());
						continue;
					}

					ArrayList transactions = pdGDTransaction.getCollectionToExport(cust.getID(),1);
					if (transactions == null || transactions.size() == 0) {
						log.addMessageLinePlusNewLine("\t" + res.getString("There_are_no2"));
					} else {
						
						ArrayList idCodes = new ArrayList();
						
						// Create directory
						String path2 = path + File.separatorChar + cust.getNumber() + File.separatorChar + "DOWNLOAD";
						File dir = new File(path2);
						boolean folderCreated = false;
						if (!dir.isDirectory()) {
							folderCreated = dir.mkdirs();
							if (!folderCreated)
								throw new Exception("Failed to create file!");
						}
						path2 = dir.getPath();

						String fileName = path2 + File.separatorChar + "Exp2gd.txt";
						BufferedWriter file = null;
						BufferedWriter fileGarm = null;
						Charset asciiCharset = getAsciiCharset();
						try {
							try {
								file = new BufferedWriter(new FileEncodingWriter(fileName,asciiCharset));
							} catch (Exception ex) {
								log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301")+" "+fileName+" "+ex.getMessage());
								ExceptionHandlerServer.handle(ex);
								//go to next customer
								continue;
							}
							
							try {
								fileGarm = new BufferedWriter(new FileEncodingWriter(path2 + File.separatorChar + "Garmflag.txt",asciiCharset));
							} catch (Exception ex) {
								log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301")+" "+path2+File.separatorChar+"Garmflag.txt"+" "+ex.getMessage());
								ExceptionHandlerServer.handle(ex);
								//go to next customer
								continue;
							}
						
						// First header line: the customer search name, right-padded to the record
						// width.
						file.write(ABSUtil.rightPad(cust.getSearchName(), totalLength, ' ') + "\r\n");
						
						Calendar cal = Calendar.getInstance();
						int noOfTransactionsOK = getNrOfTransactionsOK(cust, transactions, grades, exportSecondary);
						// Second header line: day, month, hour and minute as two digits each, then
						// the count of exportable transactions as four zero-padded digits. For
						// example, 5 March 09:07 with 12 transactions gives "050309070012".
						// Calendar months start at 0, so 1 is added.
						String hlpp = ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
								+ ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
								+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
								+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))
								+ ABSUtil.LeftPad(String.valueOf(noOfTransactionsOK), 4, '0');
						file.write(ABSUtil.rightPad(hlpp, totalLength, ' ') + "\r\n");
						Iterator it2 = transactions.iterator();
						long nrTransExported = 0, nrErrors = 0, nrFlags=0, nrErrorsFlags = 0;
						// prevWearerNr limits the "processing wearer" log line to one per run of
						// the same wearer. prevWearerErr does the same for pool-number errors, so
						// each wearer is counted as an error only once.
						long prevWearerNr = -1;
						long prevWearerErr = -1;
						long wearerID = -1;
						String prdCode = "", sizeCode="";
						
						while (it2.hasNext()) {
							GDTransaction gdTrans = (GDTransaction) it2.next();
							//these transaction types are not written to the file, they are only marked as exported
							if (gdTrans.getGdTransactionType() == 31 || gdTrans.getGdTransactionType() == 32 || gdTrans.getGdTransactionType() == 33 ||
									gdTrans.getGdTransactionType() == 34 || gdTrans.getGdTransactionType() == 40 || gdTrans.getGdTransactionType() == 41 ||
									gdTrans.getGdTransactionType() == 42 || gdTrans.getGdTransactionType() == 50 || gdTrans.getGdTransactionType() == 51 ||
									gdTrans.getGdTransactionType() == 52){
								gdNATransactions.add(Long.valueOf(gdTrans.getID()));
								continue;
							}
							
							if (prevWearerNr != gdTrans.getWearerNumber()) {
								log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message71")+" "+gdTrans.getWearerNumber());
								prevWearerNr = gdTrans.getWearerNumber();
							}
							
							
							//check that only pool wearers have a wearer number starting with 999 (only for transaction type 20)
							if (gdTrans.getGdTransactionType() == 20) {
								wearerID = -1;
								try {
									wearerID = HelperService.getIDByCode("WEARER","WEARER_ID","CUSTOMER_ID",Long.valueOf(cust.getID()),"WEARERNUMBER",Long.valueOf(gdTrans.getWearerNumber()));
								} catch (ExhaustedResultSetException ex) {
									ExceptionHandlerServer.handleWithLogOnly(ex,"");
								}
								if (wearerID > 0) {
									Wearer wer = new Wearer(wearerID);
									try {
										pdWearer.loadInfo(wer);
									} catch (Exception ex) {
										ExceptionHandlerServer.handle(ex);
									}
									String wearerNrAsString = String.valueOf(gdTrans.getWearerNumber());
									if (wer.isDummyForPool()) {
										boolean wearerValid = false;
										// Only numbers longer than three digits are checked. A
										// bare 999 is invalid for a pool wearer and valid for any
										// other wearer.
										if (wearerNrAsString.length() > 3) {
											if (wearerNrAsString.substring(0,3).equals("999")) {
												//ok
												wearerValid = true;
											}
										}
										if (!wearerValid && prevWearerErr != gdTrans.getWearerNumber()) {
											log.addMessageLinePlusNewLine("\t" + res.getString("msgPoolWearer")+" "+gdTrans.getWearerNumber()+
													              	  " "+res.getString("msgPoolWearer1")); 
											nrErrors++;
											prevWearerErr = gdTrans.getWearerNumber();
										}
									} else {
										boolean wearerInValid = false;
										if (wearerNrAsString.length() > 3) {
											if (wearerNrAsString.substring(0,3).equals("999")) {
												wearerInValid = true;
											}
										}
										if (wearerInValid && prevWearerErr != gdTrans.getWearerNumber()) {
											log.addMessageLinePlusNewLine("\t" + res.getString("msgPoolWearer2")+" "+gdTrans.getWearerNumber()+
							              	  			" "+res.getString("msgPoolWearer3")); 
											nrErrors++;
											prevWearerErr = gdTrans.getWearerNumber();
										}
										
									}
								} 
							}
							
							// A dispenser number of 0 is written when the transaction has no
							// dispenser code. An unknown code is the only case that drops the
							// line.
							long dispenserNr = 0;
							if (gdTrans.getGarmentDispenserCode() != null && !gdTrans.getGarmentDispenserCode().equals("")) {
								try {
									dispenserNr = HelperService.getIDByCode("GARMENTDISPENSER","DISPENSERNUMBER","CUSTOMER_ID", Long.valueOf(cust.getID()), "CODE",gdTrans.getGarmentDispenserCode());
								} catch (ExhaustedResultSetException e) {
									log.addMessageLinePlusNewLine("\t" + res.getString("No_garment_dispenser")+" "+ 
										                         gdTrans.getGarmentDispenserCode()+"."+
															  	 res.getString("Line_not_exported")); 
									nrErrors++;
									//can not export this line without the garment dispenser number
									continue;
								}
							}
	
							boolean isNewGrade = false;
							try {
								isNewGrade = isGradeNew(gdTrans.getGradeCode(),grades);
							} catch  (Exception e) {
								log.addMessageLinePlusNewLine("\t" + res.getString("No_qualitygrade_found")+" "+ 
										                      gdTrans.getGradeCode()+"."+
													      	  res.getString("Line_not_exported"));
								nrErrors++;
								//can not export this line without the quality grade
								continue;

							}
							
							
							UniqueItem ui = null;
							RaggedItem rag = null;
							
							if (gdTrans.getPrimaryID() != null && !gdTrans.getPrimaryID().equals("")) {
								try {
									ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(),gdTrans.getPrimaryID());
								} catch (Exception e) {
									rag = (RaggedItem) pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
									if (rag == null && exportSecondary) {  	
										log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found")+" "+
						                      							  gdTrans.getPrimaryID()+"."+
										              				 	  res.getString("Line_not_exported"));
										nrErrors++;
										//can not export this line without the secondary ID
										continue;
									}
								} 
							}
							
							String secondaryID = "";
							secondaryID = gdTrans.getSecondaryID();
							// A secondary ID on the item overrides the one on the transaction. The
							// line is dropped only when both are empty. If the item's value is
							// empty but the transaction's is not, the empty item value is still
							// assigned.
							if (exportSecondary && ui != null) {
								if ((secondaryID == null || secondaryID.equals("")) && 
									(ui.getSecondaryID() == null || ui.getSecondaryID().equals(""))) {
									log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found")+" "+
						                      							 gdTrans.getPrimaryID()+"."+
										              				 	  res.getString("Line_not_exported"));
										nrErrors++;
										//can not export this line without the secondary ID
										continue;
								}
								secondaryID = ui.getSecondaryID();
							}
							if (exportSecondary && rag != null) {
								if ((secondaryID == null || secondaryID.equals("")) && 
									(rag.getSecondaryID() == null || rag.getSecondaryID().equals(""))) {
									log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found")+" "+
						                      							 gdTrans.getPrimaryID()+"."+
										              				 	  res.getString("Line_not_exported"));
										nrErrors++;
										//can not export this line without the secondary ID
										continue;
								}
								secondaryID = rag.getSecondaryID();
							}
							
							//start writing the line
							file.write(GDTransaction.getExportGDTransactionType(gdTrans.getGdTransactionType()));
							file.write(ABSUtil.LeftPad(String.valueOf(gdTrans.getWearerNumber()),15,'0'));
							if (gdTrans.getWearerName() == null)
								gdTrans.setWearerName("");

							// Values that are too long are cut to the field width and counted as
							// errors, but the line is still written, so its width stays fixed.
							if (gdTrans.getWearerName().length() > 16) {
								file.write(gdTrans.getWearerName().substring(0,16));
								log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message72")+" "+gdTrans.getWearerName()+
								              				  " "+res.getString(" proxyPL_Message76")); 
								nrErrors++;
							}
							else
								file.write(ABSUtil.rightPad(gdTrans.getWearerName(),16,' '));
							prdCode = "";
							// Types 10 to 14 carry the department number in the 6-character slot.
							// All other types carry the legacy product code there.
							if (gdTrans.getGdTransactionType() == 10 ||
								gdTrans.getGdTransactionType() == 11 ||
								gdTrans.getGdTransactionType() == 14 ||
								gdTrans.getGdTransactionType() == 13 ||
								gdTrans.getGdTransactionType() == 12) {
								if (String.valueOf(gdTrans.getDepartmentNumber()).length() > 6) {
									file.write(String.valueOf(gdTrans.getDepartmentNumber()).substring(0,6));
									log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message99")+" "+
							                      							 res.getString(" proxyPL_Message83"));
										nrErrors++;
								} else {
									file.write(ABSUtil.rightPad(String.valueOf(gdTrans.getDepartmentNumber()),6,' '));
								}
							} else {
								//for all the other transactions
								prdCode = getLegacyCode(gdTrans.getProductCode(), 1); 
								if (prdCode != null) {
									if (prdCode.length() > 6) {
										file.write(prdCode.substring(0,6));
										log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message91")+" "+
							                      							 res.getString(" proxyPL_Message83"));
										nrErrors++;
									} else {
										file.write(ABSUtil.rightPad(prdCode, 6,' '));
									}
								} else {
		                  			file.write(ABSUtil.rightPad(" ", 6,' '));
		                  			log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message91")+" "+res.getString("is_not_filled_")); 
									nrErrors++;
								}
							}
							
							if (!exportSecondary) {
								if (gdTrans.getPrimaryID() == null) {
									gdTrans.setPrimaryID("");
								}
								if (gdTrans.getPrimaryID().length() > IDCodeLength) {
									file.write(gdTrans.getPrimaryID().substring(0, IDCodeLength));
									log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message90")+" "+
							                      				  gdTrans.getPrimaryID()+" "+
							                      				  res.getString(" proxyPL_Message93_2")+
							                      				  IDCodeLength+res.getString(" proxyPL_Message93_3")+
							                      				  IDCodeLength+" "+
							                      				  res.getString(" proxyPL_Message93_4")); 
									nrErrors++;
								}
								else {
									// The primary ID is zero-filled on the left to the ID width,
									// e.g. "1234" becomes 11 zeros followed by "1234" when the
									// width is 15.
									file.write(ABSUtil.LeftPad(gdTrans.getPrimaryID(), IDCodeLength, '0'));
								}
							} else {

								if (secondaryID == null) {
									secondaryID = "";
								}
								if (secondaryID.length() > IDCodeLength) {
									file.write(secondaryID.substring(0, IDCodeLength));
									log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message94")+" "+
							                      				  secondaryID+" "+
							                      				  res.getString(" proxyPL_Message93_2")+
							                      				  IDCodeLength+res.getString(" proxyPL_Message93_3")+
							                      				  IDCodeLength+" "+
							                      				  res.getString(" proxyPL_Message93_4")); 
									nrErrors++;
								}
								else {
									file.write(ABSUtil.LeftPad(secondaryID, IDCodeLength, '0'));
								}
							}
							
							Calendar cal2 = Calendar.getInstance();
							cal2.setTime(gdTrans.getCreationDate());
							file.write(ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH)))
									+ ABSUtil.fill2chars(String.valueOf(1 + cal2.get(Calendar.MONTH)))
									+ String.valueOf(cal2.get(Calendar.YEAR)));
							
							if (gdTrans.getSizeCode() == null)
								gdTrans.setSizeCode("");
							sizeCode = getLegacyCode(gdTrans.getSizeCode(), 2);
							// The legacy size code is used without a null check, so a null result
							// would throw and roll back the whole run.
							if (sizeCode.length() > sizeCodeLength) {
								file.write(sizeCode.substring(0, sizeCodeLength));
								log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message95")+" "+
					                      				  sizeCode+" "+
					                      				  res.getString(" proxyPL_Message96")); 	
								nrErrors++;
							}
							else {
								file.write(ABSUtil.rightPad(sizeCode, sizeCodeLength, ' '));
							}
							
							String hlpStr="";
							hlpStr = "00";
							boolean is90 = false;
							try {
								is90 = pdWearerEmployment.isAllInvetoryLinesWithPersonalizedGarments(cust.getNumber(), gdTrans.getWearerNumber());
							} catch (Exception e) {
								ExceptionHandlerServer.handle(e);
							}
							// "90" marks wearers whose inventory lines all hold personalized
							// garments. A failed lookup is handled and "00" is written.
							if (is90) {
								hlpStr = "90";
							}
							// A LeftPad to width 1 does not cut the value, so a dispenser number
							// of 10 or more makes this field, and the whole line, longer.
							file.write(ABSUtil.LeftPad(String.valueOf(dispenserNr),1,'0') 
									  + hlpStr); 
							
							
							if (gdTrans.getCardNumber() == null) {
								gdTrans.setCardNumber("");
							}
							if (gdTrans.getCardNumber().length() > 10) {
								file.write(gdTrans.getCardNumber().substring(0, 10));
								log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_ErrorMessage2")+" "+
											  gdTrans.getCardNumber()+" "+
					      				  	  res.getString(" proxyPL_Message84")); 	
								nrErrors++;
							} else {
								file.write(ABSUtil.LeftPad(gdTrans.getCardNumber(), 10, ' '));
							}
							
							file.write("00");
							
							if (gdTrans.getSex() != null)
								file.write(gdTrans.getSex()); 
							else 
								file.write(" ");
							
							if (gdTrans.getFunctionCode() == null)
								gdTrans.setFunctionCode("");
							if (gdTrans.getFunctionCode().length() > 2) {
								file.write(gdTrans.getFunctionCode().substring(0, 2));
								log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message85")+" "+
					                      				  gdTrans.getFunctionCode()+" "+
					                      				  res.getString(" proxyPL_Message86")); 		
								nrErrors++;
							} else {
								file.write(ABSUtil.rightPad(gdTrans.getFunctionCode(), 2, ' '));
							}
							
							file.write(ABSUtil.rightPad("", sizeCodeLength, ' ')); 		//Shirt size
							file.write(ABSUtil.rightPad("", sizeCodeLength, ' ')); 		//Trouser size
							file.write(ABSUtil.rightPad("", sizeCodeLength, ' ')); 		//Jacket size
							if (gdTrans.getGradeCode() == null || gdTrans.getGradeCode().equals(""))
								file.write(" ");
							else {
								file.write(isNewGrade?"N":"G");
							}
							file.write(ABSUtil.LeftPad(String.valueOf(gdTrans.getNumberOfWashings()),4,'0'));
							
							// An inactive date equal to the application's maximum date counts as
							// "no end date" and is written as 8 blanks.
							if (gdTrans.getWearerDateInactive() != null &&
								ABSUtil.compareSQLDates(gdTrans.getWearerDateInactive(), 
														ABSUtil.getABSMaxDate()) != 0) {
								cal2.setTime(gdTrans.getWearerDateInactive());
								file.write(ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH)))
										+ ABSUtil.fill2chars(String.valueOf(1 + cal2.get(Calendar.MONTH)))
										+ String.valueOf(cal2.get(Calendar.YEAR)));
							} else
								file.write("        ");
							
							file.write("\r\n");
							nrTransExported++;
							
							String idCode = exportSecondary?secondaryID:gdTrans.getPrimaryID();
							// Flags are written once per ID code for each customer file, and only
							// for unique items; ragged items get no flag lines. Garmflag.txt pads
							// ID codes with spaces on the right, unlike the zero-filled ID in
							// Exp2gd.txt.
							if (ui != null && !idCodes.contains(idCode)) {
								idCodes.add(idCode);
								ArrayList flags = pdUniqueItemFlag.loadAll(ui.getID(),true);
								if (flags != null && flags.size() > 0) {
									Iterator it3 = flags.iterator();
									while (it3.hasNext()) {
										UniqueItemFlag uif = (UniqueItemFlag) it3.next();
										if (uif.isExportToGarmentDispenser()) {
											if (idCode.length() > IDCodeLength) {
												fileGarm.write(idCode.substring(0, IDCodeLength));
												log.addMessageLinePlusNewLine("\t\t" + res.getString(" proxyPL_Message90")+" "+
								                      							 	   idCode+" "+
								                      							 	   res.getString(" proxyPL_Message93_2")+
								                      							 	   IDCodeLength+res.getString(" proxyPL_Message93_3")+
								                      							 	   IDCodeLength+" "+
								                      							 	   res.getString(" proxyPL_Message93_4")); 
												nrErrorsFlags++;
											}
											else {
												fileGarm.write(ABSUtil.rightPad(idCode, IDCodeLength, ' '));
											}
											
											if (uif.getExportGDCode() != null && !uif.getExportGDCode().equals("")) {
												if (uif.getExportGDCode().length() > 2) {
													log.addMessageLinePlusNewLine("\t\t" + res.getString("Flag_export_code")+" "+
			                      							 							  uif.getExportGDCode()+" "+
			                      							 							  res.getString("bigger_than_2_Export")); 	
													nrErrorsFlags++;
													fileGarm.write(uif.getExportGDCode().substring(0,2));
												} else {
													fileGarm.write(ABSUtil.rightPad(uif.getExportGDCode(), 2, ' '));
												}
											} else {
												//export the original code on 2 characters
												log.addMessageLinePlusNewLine("\t\t" + res.getString("Flag_export_code_not")+" "+
              							 				  							uif.getCode()+" "+
              							 				  							res.getString("instead_")); 	
												nrErrorsFlags++;
												if (uif.getCode().length() > 2) {
													log.addMessageLinePlusNewLine("\t\t" + res.getString("Flag_code")+" "+
				  							 				  							uif.getCode()+" "+
				  							 				  							res.getString("bigger_than_2_Export")); 	
													nrErrorsFlags++;
													fileGarm.write(uif.getCode().substring(0,2));
												}
												else
													fileGarm.write(ABSUtil.rightPad(uif.getCode(), 2, ' '));
											}
											fileGarm.write("\r\n");
											nrFlags++;
										}
									}
								}
							}
							
							// The status is stored even when cut fields raised errors. Only lines
							// skipped with continue stay unexported.
							gdTrans.setStatus(statusExported);
							pdGDTransaction.store(gdTrans);
						}	
						  // Garmflag.txt ends with an extra blank line, even when no flags were
						  // written.
						  fileGarm.write("\r\n");
						  log.addMessageLinePlusNewLine("Export exp2gd.txt"); 
						  log.addMessageLinePlusNewLine(">" + nrTransExported+res.getString("transactions_exported")+" "+ 
                                  				nrErrors+" "+res.getString("errors_encountered_"));
						  log.addMessageLinePlusNewLine("Export garmflag.txt");
						  log.addMessageLinePlusNewLine(">" + nrFlags+res.getString("flags_exported_")+" "+
	                              						  nrErrorsFlags+" "+res.getString("errors_encountered_"));
						  log.addMessageLinePlusNewLine("");
						  log.addMessageLinePlusNewLine(res.getString("msgExport_files_for_customer") +" "+ 
								  						cust.getNumber() +" "+ 
								  						res.getString("msgcreated_succesfully_in")+" "+ 
								  						fileName); 
						  log.addMessageLinePlusNewLine("");
                          
                          if (gdNATransactions != null && gdNATransactions.size() != 0) {
                        	  pdGDTransaction.setNAGDTransactionsExported(cust.getID(),gdNATransactions,1);
                          }
                          
						  //set the number of exported transactions on the customer garment dispenser
						  //also set date that export was done
						  CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(cust.getID());
						  pdCustomerGarmentDispenser.loadInfo(cgd);
						
						  cgd.setLastExport(new java.sql.Date(System.currentTimeMillis()));
						  cgd.setNumberTransExported((int)nrTransExported);
						  // The error count is the number of transactions not written, so it
						  // includes the non-exported types. It differs from nrErrors, which
						  // counts logged problems.
						  cgd.setNumberErrors((int)(transactions.size()-nrTransExported));
						  pdCustomerGarmentDispenser.store(cgd);

						} finally {
							if (file != null) {
								try {
									file.close();
								} catch (Exception ex) {
									ExceptionHandlerServer.handleWithLogOnly(ex,"");
								}
							}
							
							if (fileGarm != null) {
								try {
									fileGarm.close();
								} catch (Exception ex) {
									ExceptionHandlerServer.handleWithLogOnly(ex,"");
								}
							}
						}
					}
				}
			} else {
				// With no customers to export, the method returns without committing.
				return;
			}
			
			//now put everything definitive to the database
			Transaction.commit();
		}
		catch (Exception ex) {
			//an unexpected error has happened -- every change to the
			//database must be undone!!
			Transaction.rollback();
			try {
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87")+" "+ex.getMessage());
			} catch (ServerArchipelException arex) {
				//do nothing
			}
			ExceptionHandlerServer.handle(ex);
		}
	}
	
}
