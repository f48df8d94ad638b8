package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so the per-run counters and the
 * SimpleDateFormat fields, which are not thread-safe, are not shared between runs.
 */
@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {
	
	private Session session = AppServer.getCurrentSession();
	
	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private IPDGarmentDispenser pdGarmentDispenser;
	private IPDGDTransaction pdGDTransaction;
	private IPDUniqueItem pdUniqueItem;
	private IPDWearer pdWearer;
	
	ABSResourceBundle res;
    
    private ArrayList plantCodesWithKUAModule;
    private Plant processPlant = null;
	    
	private int interfaceType;
			
	protected SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
		    
	private long nG1; //No of transactions for UniMatG1
	private long nG2; //No of transactions for UniMatG2
	private ArrayList exportCustG1 = null;
	private ArrayList exportCustG2 = null;	
	
	public void exportToUNIMATGarmentDispenser(ScheduledProcessLogFile log, PlantProcess plantprocess) throws ServerArchipelException {
		Status statusExported = new Status(AppServer.getInstance().getStatusID("GD", "20", session.getLocale()));
		
		String errorMsg = null;
		List<String> wearerFunction = null;
		String functionCode = null;
		
		try {
			this.processPlant = plantprocess.getPlant();
			String path;
			boolean exportSecondary;
			try {
				// The message is built before the lookup so the catch block can log which setting
				// is missing. Any failure here ends the whole run before anything is exported.
				errorMsg = res.getString(" proxyPL_Message6") + " " + "PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_");
				path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "PATHFORTRANSFERGDINFO");
				exportSecondary = false;
			}
			catch (Exception ex) {
				log.addMessageLinePlusNewLine(errorMsg, 3);
		        ExceptionHandlerServer.handle(ex);
		        return;
			}

			//Check if ExportSecondaryIDCode is used
			try {
				errorMsg = res.getString(" proxyPL_Message6") + " " + "EXPORTSECONDARYIDCODE" + " " + res.getString("msgnot_defined_");
				exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(), "EXPORTSECONDARYIDCODE");
			}
	        catch (Exception ex) {
	        	log.addMessageLinePlusNewLine(errorMsg, 3);
		        ExceptionHandlerServer.handle(ex);
		        return;
	        }

			// The activation check compares against this moment, taken once per run.
			java.util.Date now = new Date(System.currentTimeMillis());	
			
			// Counters and customer lists are reset at the start of each run because they are
			// fields and the instance may be reused.
			exportCustG1 = new ArrayList();
			exportCustG2 = new ArrayList();
			nG1 = 0;
			nG2 = 0;
			
			//Get all customers that must be exported
			ArrayList customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(), 3, 4);
			
			if ((null == customers) || (customers.size() == 0)) {
				log.addMessageLinePlusNewLine(res.getString("There_are_no1"));
				return;
			}
			//get all customers to be exported
			Iterator it = customers.iterator();

			while (it.hasNext()) {
				
				ArrayList gdNATransactions =  new ArrayList<Long>();
				
				Customer customer = (Customer)it.next();
				
				if (customer.getAssociationType() == 4)
					log.addMessageLinePlusNewLine(res.getString("Customer") //Customer
							+ " " + customer.getNumber() 
							+ " " + res.getString("msgInterfaceUnimatCheckIn")
							);
				else
					log.addMessageLinePlusNewLine(res.getString("Customer") //Customer
							+ " " + customer.getNumber() 
							+ " " + res.getString("msgInterfaceUnimat")
							);
				
				//Customer must be active
				if ((ABSUtil.compareSQLDates(customer.getDateActive() , now)) > 0) {
					log.addMessageLinePlusNewLine("\t" + res.getString("msgNoExportInterfaceDate")
							+ " " + customer.getDateActive()
							);
					continue;
				}
            	 
                // Files go to <PATHFORTRANSFERGDINFO>/<customer number>/DOWNLOAD/EXP2UNI.TXT.
                String path2 = path + File.separatorChar + customer.getNumber()+ File.separatorChar + "DOWNLOAD";
	        	
	        	//Check the directory - whether it exists or not
                File dir = new File(path2);
                //Create dir if not exists
                boolean folderCreated = false;
                // If the directory cannot be created, the IOException ends the whole run and rolls
                // back everything done so far.
                if (!dir.isDirectory()) {
                    folderCreated = dir.mkdirs();
                    if (!folderCreated)
                        throw new IOException("Failed to create file!");
                }
                path2 = dir.getPath();
	        	
	        	this.getKRFileName(true);
	        	String fileName = path2 + File.separatorChar + "EXP2UNI.TXT";
	        	
	        	File outFile = new File(fileName);
				// Created transactions are moved to sent only when no export file is present for
				// this customer.
				if (!outFile.exists()) {
					pdGDTransaction.updateExportCreatedToSent(customer.getID(), this.plantCodesWithKUAModule);
				    log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_UnimatFileNotExists"));
				}
				else {
					log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_UnimatFileExists"));
				}
				
			    BufferedWriter file = null;
	            try {
	            	// The file is written with an ASCII charset.
	            	Charset asciiCharset = getAsciiCharset();
	                try {
	                	file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
	                } catch (Exception ex) {
	                    log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
	                    ExceptionHandlerServer.handle(ex);
	                    // A file that cannot be opened skips only this customer, and the finally
	                    // block below still runs.
	                    continue;
	                }
	    			 
	                long nrTransExported = 0;
	                int nrErrors = 0;
	                ArrayList leftTransaction =  new ArrayList();
	                //Get all transactions for current Customer which should be exported
	                ArrayList transactions = pdGDTransaction.getCollectionToExport(customer.getID(), 1);
					if (transactions != null && transactions.size() > 0) {
						//Check for transaction type of 90, 50, 51, 52 or 30, 31, 32, 33, 34
						Iterator it2 = transactions.iterator();
						while (it2.hasNext()) {
							GDTransaction gdTrans = (GDTransaction) it2.next();
							// These transaction types are never written as lines. Only their IDs
							// are collected, and they are marked exported in one call after this
							// customer's file has been written.
							if (gdTrans.getGdTransactionType() == 90 || gdTrans.getGdTransactionType() == 50
									|| gdTrans.getGdTransactionType() == 51 || gdTrans.getGdTransactionType() == 52
									|| gdTrans.getGdTransactionType() == 30 || gdTrans.getGdTransactionType() == 31
									|| gdTrans.getGdTransactionType() == 32 || gdTrans.getGdTransactionType() == 33
									|| gdTrans.getGdTransactionType() == 34) {																
										gdNATransactions.add(gdTrans.getID());
								continue;
							}
							//A product transaction of type 40 is exported only if there is an issue with the same
							//product code in the list or a transaction for this product is already found
							if (gdTrans.getGdTransactionType() == 40 && 
									gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
								GDTransaction issueTrans = checkIssueProdCode(transactions, gdTrans.getProductCode());
								if (issueTrans != null) {
									//Both transaction must be added in list 
									if (!leftTransaction.contains(issueTrans)) {
										leftTransaction.add(issueTrans);
									}
									
									if (!leftTransaction.contains(gdTrans)) {
										leftTransaction.add(gdTrans);
									}	
									
									continue;
								}
								else {
									//Check if in the list with products there is one like the selected product is
									if (pdGDTransaction.isFoundTransaction(gdTrans.getProductCode())) {
										//This transaction must be added in list
										if (!leftTransaction.contains(gdTrans))
											leftTransaction.add(gdTrans);
										
										continue;
									}
									else {
										log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("msgAddproduct")
							        	 		+ " " + gdTrans.getProductCode() + " " + res.getString("msgToFunction") + " " + gdTrans.getFunctionCode()
							        	 		+ " " + res.getString("msgNotExportNoIssueForThisProduct"));
										continue;
									}
								}
							}
							//It must be added in list
							if (!leftTransaction.contains(gdTrans))
								leftTransaction.add(gdTrans);
						}
					}
					
					ArrayList removeLeftTransaction = new ArrayList();
					long initialTransNr = leftTransaction.size();
					Iterator it2 = leftTransaction.iterator();
					//Set status EXPORTED for the transactions
					while (it2.hasNext()) {
						GDTransaction gdTrans = (GDTransaction) it2.next();
						// Only transactions that pass the secondary ID, function code and numeric
						// GD number checks get the exported status. The checks here must match
						// those in the counting loop and the writing loop, or the header count
						// will not match the lines written.
						if (!isValidSecondaryID(exportSecondary, gdTrans))
							continue;
						//There must be a product with function or wearer with function			        	 		
						if (((gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().equals("")) && 
								ABSUtil.containsJustDigits(gdTrans.getFunctionCode().trim()))
								|| (gdTrans.getGdTransactionType() != 40 && gdTrans.getGdTransactionType() != 41
								&& gdTrans.getGdTransactionType() != 42))
						{
							//GD number must be a number
							if (ABSUtil.containsJustDigits(gdTrans.getGarmentDispenserCode())) {
								try {
									gdTrans.setStatus(statusExported);
									pdGDTransaction.store(gdTrans);									
								}
								catch (Exception e) {
						        	 log.addMessageLinePlusNewLine(res.getString("msgErrorChangingStatus") + " : " + gdTrans);
						        	 // A transaction whose status could not be stored is collected
						        	 // here. It is removed from the list after this loop, so it is
						        	 // neither counted nor written.
						        	 removeLeftTransaction.add(gdTrans);
						        	 nrErrors++;
								}
							}
						}						
					}
					
					// Removal happens outside the iteration because removing from leftTransaction
					// while iterating it would throw ConcurrentModificationException.
					if (removeLeftTransaction != null && removeLeftTransaction.size() > 0) {
						Iterator it3 = removeLeftTransaction.iterator();
						while (it3.hasNext()) {
							GDTransaction gdTrans = (GDTransaction) it3.next();
							leftTransaction.remove(gdTrans);
						}
					}
					
					//Get the number of exported transactions
					it2 = leftTransaction.iterator();
					// Counts the lines the writing loop will skip, using the same conditions. For
					// example, 10 kept transactions with 2 failing, plus 9 recall entries (3
					// lines), give a header count of 10 + 3 - 2 = 11.
					while (it2.hasNext()) {
						GDTransaction gdTrans = (GDTransaction) it2.next();
						if (!isValidSecondaryID(exportSecondary, gdTrans)) {
							nrErrors++;
							continue;
						}
						if (((gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().equals("")) && 
								ABSUtil.containsJustDigits(gdTrans.getFunctionCode().trim()))
								|| (gdTrans.getGdTransactionType() != 40 && gdTrans.getGdTransactionType() != 41 && gdTrans.getGdTransactionType() != 42))
						{
							
							if (!ABSUtil.containsJustDigits(gdTrans.getGarmentDispenserCode())) {
								nrErrors++;
								continue;
							}
							
						}
						else
							nrErrors++;
					}
					
					nrTransExported = leftTransaction.size();
					ArrayList arrayRecall = null;
					//There cannot be recall items when associationType is 4
					if (customer.getAssociationType() != 4) {
						// The recall list is flat: each item takes three consecutive entries
						// (primary ID, GD code, secondary ID). Its size must be a multiple of 3,
						// or next() throws partway through an item.
						arrayRecall = pdUniqueItem.getNonPoolItemsForUnimat(null, customer.getID());			
						if (arrayRecall != null && arrayRecall.size() > 0) {
							//Get number of recall lines and test the garment dispenser code - must be a number
							it2 = arrayRecall.iterator();
							while (it2.hasNext()) {
								String primaryID = (String) it2.next();//PrimaryID
								String garmCode = (String) it2.next();//garm code
								String secID = (String) it2.next();//secondary ID
								
								if (!ABSUtil.containsJustDigits(garmCode)) {
									nrErrors++;
									continue;
								}
								if (exportSecondary && (secID == null || secID.equals(""))) {
									nrErrors++;
									continue;
								}
							}
						}	
						//Number of recall items
						nrTransExported = nrTransExported + arrayRecall.size()/3;
					}

					ArrayList arrayUniqueItemInCirc = new ArrayList();					
					//Items in circulation are exported only when associationType is 4
					if (customer.getAssociationType() == 4) {
						// The check-in list is flat: each item takes four consecutive entries
						// (primary ID, GD code, out-scan date, secondary ID). Its size must be a
						// multiple of 4.
						arrayUniqueItemInCirc = pdUniqueItem.getNonPoolItemsForUnimatCheckIn(null, customer.getID());			
						if (arrayUniqueItemInCirc != null && arrayUniqueItemInCirc.size() > 0) {
							//Get number of item lines and test the garment dispenser code - must be a number
							it2 = arrayUniqueItemInCirc.iterator();
							while (it2.hasNext()) {
								String primaryID = (String) it2.next();//PrimaryID
								String garmCode = (String) it2.next();//garm code
								String dateOutScan = (String) it2.next();//date of out scan
								String secID = (String) it2.next();//secondary ID
								
								if (!ABSUtil.containsJustDigits(garmCode)) {
									nrErrors++;
									continue;
								}
								if (exportSecondary && (secID == null || secID.equals(""))) {
									nrErrors++;
									continue;
								}
							}
						}	
						//Number of items in circulation
						nrTransExported = nrTransExported + arrayUniqueItemInCirc.size()/4;
					}

					// This value goes into the header record and into the customer's export info,
					// so it must equal the number of data lines actually written.
					nrTransExported = nrTransExported - nrErrors;
					if (nrTransExported <= 0)
						log.addMessageLinePlusNewLine("\t" + res.getString("NoLinesExported")  //No lines exported.
					);	                   
	                
	                //Write data for current transactions
	                int interfaceType = pdGarmentDispenser.getInterfaceTypeGarmentDispenser(customer.getID());
	        		if (interfaceType == 1) {
	        			nG1 = nG1 + nrTransExported;
        				exportCustG1.add(Long.valueOf(customer.getNumber()));
	        		}
	        		if (interfaceType == 2) {
	        			nG2 = nG2 + nrTransExported;
        				exportCustG2.add(Long.valueOf(customer.getNumber()));
	        		}
	                
	                
	                // Header record: "0", then the date as yyyyMMdd, the time as HHmm, and the
	                // line count. Every record ends with CRLF.
	                file.write("\"0\"" + "," + "\"" + fmt.format(Calendar.getInstance().getTime()) + "\"" + ",");
	                file.write("\"" + timeFormat.format(Calendar.getInstance().getTime()) + "\"" + "," + "\"" + nrTransExported + "\"");
	                file.write("\r\n");	        
				
	        		long maxGarmNr;

	        		String hlpStr = "";
	        		
	        		
	        		it2 = leftTransaction.iterator();
	        		//write data for each transaction pdGDTransaction
	        		while (it2.hasNext()) {
	        			// Reset for each transaction so a wearer's dispense credit does not carry
	        			// over to a line whose wearer cannot be found.
	        			maxGarmNr = 0; //WearerFunction max Nr of garments
						GDTransaction gdTrans = (GDTransaction) it2.next();
						
						//Get function for wearer if it is not set in Transaction line
						wearerFunction = null;
						
						if (!ABSUtil.containsJustDigits(gdTrans.getGarmentDispenserCode())) {
							log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("GarmentDisp_NotNumeric1")
				        	 		+ " " + gdTrans.getGarmentDispenserCode() + " " + res.getString("GarmentDisp_NotNumeric2"));
				        	 continue;
						}
							
						//There must be a product with function or wearer with function
						if (((gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().equals("")) && 
								ABSUtil.containsJustDigits(gdTrans.getFunctionCode().trim())) ||
								(gdTrans.getGdTransactionType() != 40 && gdTrans.getGdTransactionType() != 41 && gdTrans.getGdTransactionType() != 42))
						{

							//Check if ExportSecondaryIDCode is used
	        	            if (!isValidSecondaryID(exportSecondary, gdTrans)) {
	        					 log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() 
	        	 	        	 		+ "." + res.getString("Line_not_exported"));
	        					continue;
	        	            }

	        	            Wearer wer = null;
	        	            long wearerID = -1;
	        	            
        					try {
								// The wearer is looked up by customer and wearer number. If none
								// is found, wearerID stays -1 and wer stays null, which the record
								// builders below use to choose fallback values.
								wearerID = HelperService.getIDByCode ( 
														"WEARER", 
														"WEARER_ID", 
														"CUSTOMER_ID", Long.valueOf(customer.getID()), 
														"WEARERNUMBER", Long.valueOf(gdTrans.getWearerNumber()) 
														);
							} catch (ExhaustedResultSetException e) {
								wearerID = -1;
								ExceptionHandlerServer.handleWithLogOnly(e, "");
							}
	        	            
	        	    		if (wearerID > 0) {
	        	    			wer = new Wearer(wearerID);
	        	        		try {
	        						pdWearer.loadInfo(wer);
	        						maxGarmNr = pdWearer.getSumDispensCredit(wearerID);	        					
	        					} catch (Exception ex) {
	        						ExceptionHandlerServer.handle(ex);
	        						log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("msgErrorWhenLoadWearerInfo") + " " 
	        	        	                               + gdTrans.getWearerName());	      
	        					}
	        	        	}

	        	    		
	        	    		
						switch (gdTrans.getGdTransactionType()) {
							case  10:
							case  14:
							{
								if (customer != null && customer.getID() > 0 && gdTrans.getWearerNumber() > 0)
									wearerFunction = this.pdWearer.getWearerFunctionForGarmentDispenserExport(customer.getID(), gdTrans.getWearerNumber());									
								
								//First must be taken function from transaction line gdTrans.getFunctionCode()
								
								functionCode = null;
								// Function code precedence: the transaction's own code, then the
								// first non-empty entry of the wearer's function list, then the
								// second, else an empty string.
								if (gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().isEmpty())
									functionCode = gdTrans.getFunctionCode();
								else if (wearerFunction != null && !wearerFunction.isEmpty()) {
									if (wearerFunction.get(0) != null && !wearerFunction.get(0).isEmpty())
										functionCode = wearerFunction.get(0);
									else if (wearerFunction.get(1) != null && !wearerFunction.get(1).isEmpty())
										functionCode = wearerFunction.get(1);
									else
										functionCode = "";
									}
								else
									functionCode = "";

								hlpStr = getAddWearer(gdTrans.getWearerNumber(), 
													  gdTrans.getWearerName() != null ? gdTrans.getWearerName() : "", 
													  wer, 
													  gdTrans.getDepartmentNumber(), 
													  gdTrans.getGarmentDispenserCode(), 
													  customer, 
													  functionCode, 
													  gdTrans.getSex(), 
													  log, 
													  maxGarmNr, 
													  gdTrans.getID(),
													  gdTrans.getAdminNr() != null ? gdTrans.getAdminNr() : "",
													  3
													  );
								file.write(hlpStr);
	    						file.write("\r\n");
							}
							break;

							case  11:
							case  12:
							case  13:
							{
								// Type 11 writes record "5" with the full wearer fields. Types 12
								// and 13 write record "7" with wearer number, admin number, GD
								// number and customer number only.
								if (gdTrans.getGdTransactionType() == 11)
									hlpStr = "\"5\",";
								
								if (gdTrans.getGdTransactionType() == 12 || 
										gdTrans.getGdTransactionType() == 13)
									hlpStr = "\"7\",";

								//Wearer number
								hlpStr += getWearerNumber(gdTrans.getWearerNumber(), gdTrans.getID(), log);
								//OldAdminNumber
								if (wer == null) // If wearer is not valid by this customer, adminnr is the same as wearernr (simulation!)
									hlpStr += "\"" + (gdTrans.getAdminNr() == null ? String.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()) + "\"" + ",";
								else {
									if (gdTrans.getGdTransactionType() == 11) {
										hlpStr += "\"" + ((gdTrans.getOldAdminNumber() != null ) ? gdTrans.getOldAdminNumber() : (gdTrans.getAdminNr() != null ) ? gdTrans.getAdminNr() : "") + "\"" + ",";
									}
									else {
										hlpStr += getAdminNr(wer, gdTrans.getID(), log);
									}
								}
								//WearerName
								if (gdTrans.getGdTransactionType() == 11)
									hlpStr += getExportStr(wer != null ? gdTrans.getWearerName() : "", 40) + ",";
								//OldGDNumber
								if (gdTrans.getGdTransactionType() == 11) {
									hlpStr += "\"" + ((gdTrans.getOldGDNumber() != null) ? gdTrans.getOldGDNumber() : gdTrans.getGarmentDispenserCode()) + "\"" + ",";
								}
								else
									hlpStr += getGarmDispenser(gdTrans.getGarmentDispenserCode(), gdTrans.getID(), log);
								//FunctionNumber
								if (gdTrans.getGdTransactionType() == 11)
									hlpStr += getFunctionCode(gdTrans.getFunctionCode(), gdTrans.getID(), log);
								//SexText
								if (gdTrans.getGdTransactionType() == 11)
									hlpStr += "\"" + gdTrans.getSex() + "\"" + ",";
								//CustomerNumber
								hlpStr += getCustNr(customer, gdTrans.getID(), log);
								
								// Removes the separator left after the last field, so a "7" record
								// does not end with a comma.
								if (gdTrans.getGdTransactionType() == 12 || 
										gdTrans.getGdTransactionType() == 13) {
									hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
								}
								
								if (gdTrans.getGdTransactionType() == 11) {
									//DeptNumber
									if (gdTrans.getDepartmentNumber() > 999) {
										log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("Dept_BigValue")  
														+ " " + gdTrans.getDepartmentNumber() + " " + res.getString("GarmentDisp_BigValue"));
										//Take first three digits
										hlpStr += "\"" + String.valueOf(gdTrans.getDepartmentNumber()).trim().substring(0, 3) + "\"" + ",";
									}
									else
										hlpStr += "\"" + String.valueOf(gdTrans.getDepartmentNumber()).trim() + "\"" + ",";
									//GD_MaxAmount
									if (maxGarmNr > 999) {
										log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("MaxNrOfGarm")  
														+ " " + maxGarmNr + " " + res.getString("GarmentDisp_BigValue"));
										//Take first three digits
										hlpStr += "\"" + String.valueOf(maxGarmNr).substring(0, 3) + "\"";
									}
									else
										hlpStr += "\"" + maxGarmNr + "\"";
								}
								if (gdTrans.getGdTransactionType() == 11)
								{
									//EmptyField
									hlpStr += ","; 
									hlpStr += "\"" + "" + "\","; 
									//NewGDNumber
									//Check if oldGD is the same as new GD
									if (gdTrans.getOldGDNumber() != null && gdTrans.getGarmentDispenserCode() != null && 
											!gdTrans.getOldGDNumber().equals(gdTrans.getGarmentDispenserCode()))
										hlpStr += "\"" + gdTrans.getGarmentDispenserCode() + "\""  + ",";
									else
										hlpStr += "\"" + "" + "\""  + ",";
									//EmptyField
									hlpStr += "\"" + "" + "\","; 
									//AdminNumber
									hlpStr += "\"" + (gdTrans.getAdminNr() != null ? gdTrans.getAdminNr() : "") + "\""; 
									hlpStr =  hlpStr.substring(0, hlpStr.length());
								}
								
								file.write(hlpStr);
								file.write("\r\n");
							}
							break;
							
							case  20:
							{
								//Get primaryID
								String strID = "";
								// When secondary IDs are exported, the item code field carries the
								// secondary ID instead of the primary ID. This applies to every
								// item record.
								if (!exportSecondary)
									strID = gdTrans.getPrimaryID();
								else
									strID = getSecondaryID(gdTrans);
								hlpStr = getIssueGarmentsToWearer(gdTrans.getWearerNumber(),  
										wer, 
										strID, 
										gdTrans.getProductCode(), 
										gdTrans.getSizeCode(),
										gdTrans.getGarmentDispenserCode(), 
										customer,
										gdTrans.getID(), 
										gdTrans.getProductCode(),
										log
										);
								file.write(hlpStr);
								file.write("\r\n");
							}
							break;
							
							case  21:
							case  22:
							case  23:
							{
								//Get primaryID
								String secID = "";
								if (!exportSecondary)
									secID = gdTrans.getPrimaryID();
								else
									secID = getSecondaryID(gdTrans);
								
								// Record "4" holds the item code and GD number. The last substring
								// removes the trailing comma.
								hlpStr = "\"4\",";
								//ItemCode
								hlpStr += getPrimaryID(secID, gdTrans.getID(), log);
								//GD_NUMBER
								hlpStr += getGarmDispenser(gdTrans.getGarmentDispenserCode(), gdTrans.getID(), log);
								hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
								file.write(hlpStr);
								file.write("\r\n");
							}
							break;
							
							case  40:
							case  41:
							{
								
								if (customer != null && customer.getID() > 0 && gdTrans.getWearerNumber() > 0)
									wearerFunction = this.pdWearer.getWearerFunctionForGarmentDispenserExport(customer.getID(), gdTrans.getWearerNumber());									
								
								//First must be taken function from transaction line gdTrans.getFunctionCode()
								
								functionCode = null;
								if (gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().isEmpty())
									functionCode = gdTrans.getFunctionCode();
								else if (wearerFunction != null && !wearerFunction.isEmpty()) {
									if (wearerFunction.get(0) != null && !wearerFunction.get(0).isEmpty())
										functionCode = wearerFunction.get(0);
									else if (wearerFunction.get(1) != null && !wearerFunction.get(1).isEmpty())
										functionCode = wearerFunction.get(1);
									else
										functionCode = "";
									}
								else
									functionCode = "";
								
								// With a product code this writes a product-to-function record.
								// Without one it updates the wearer's function.
								if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
									hlpStr = getAddProductWearerFunction(functionCode, gdTrans.getProductCode(), gdTrans.getGarmentDispenserCode(), gdTrans.getID(), log);
									
									file.write(hlpStr);
									file.write("\r\n");
									
								}
								else {
									//Update Wearer Function
									hlpStr = getAddWearerFunction(gdTrans.getWearerNumber(), wer, gdTrans.getGarmentDispenserCode(), functionCode, customer, gdTrans.getID(), log);
		
									file.write(hlpStr);
									file.write("\r\n");
								}
							}
							break;
							
							case  42:
											
								// Type 42 writes record "D" (product, GD, function) when there is
								// a product code, else record "B" (GD, function). The break inside
								// the if leaves the switch early.
								if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
									hlpStr = "\"D\",";
									//ProductCode
									hlpStr += getProductCode(gdTrans.getProductCode(), gdTrans.getID(), log);
									//GD_NUMBER
									hlpStr += getGarmDispenser(gdTrans.getGarmentDispenserCode(), gdTrans.getID(), log);	
									//FunctionNumber
									hlpStr += getFunctionCode(gdTrans.getFunctionCode(), gdTrans.getID(), log);
								
									hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
									
									file.write(hlpStr);
									file.write("\r\n");
									break;
								}
								else {
									hlpStr = "\"B\",";
									//GD_NUMBER
									hlpStr += getGarmDispenser(gdTrans.getGarmentDispenserCode(), gdTrans.getID(), log);
									//FunctionNumber
									hlpStr += getFunctionCode(gdTrans.getFunctionCode(), gdTrans.getID(), log);
									hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
									
									file.write(hlpStr);
									file.write("\r\n");
								}
							break;
						}//switch
						}
						
						// No wearer function or product
						else {
							// Lines failing the function-code rule are written to no record, only
							// to the log, with the reason: the code is not numeric, or it is
							// empty.
							if (gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().equals("")) {
								if (!ABSUtil.containsJustDigits(gdTrans.getFunctionCode().trim()))
									log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("FuncCode_NotNumeric")
		        	 	        	 		+ " " +  res.getString("msgInvalid"));
							}
							else
								log.addMessageLinePlusNewLine("\t" + gdTrans.getID() + ": " + res.getString("FuncCode_NotNumeric")
	        	 	        	 		+ " " +  res.getString("msgIsEmpty"));
							
						}
	        		}//while transactions		

	        		//write data for each recall line
	        		String gcode = "";
	        		String secID = "";
	        		if (arrayRecall != null && arrayRecall.size() != 0) {
						it2 = arrayRecall.iterator();
						while (it2.hasNext()) {
							String primaryID = (String) it2.next();//PrimaryID
							gcode = (String) it2.next();//garm code
							secID = (String) it2.next();//secondary ID
							
							if (!ABSUtil.containsJustDigits(gcode)) {
								log.addMessageLinePlusNewLine("\t" + res.getString("GarmentDisp_NotNumeric1")
					        	 		+ " " + gcode + " " + res.getString("GarmentDisp_NotNumeric2"));
					        	continue;
							}
							
							if (exportSecondary && (secID == null || secID.equals(""))) {
								log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + primaryID 
				 	        	 		+ "." + res.getString("Line_not_exported"));
								continue;
							}
							
							// Recall record "3": item code and GD number. The recall list is
							// filled only when association type is not 4.
							hlpStr = "\"3\",";
							//ItemCode
							if (!exportSecondary) {
								hlpStr += getPrimaryID(primaryID, -1, log);
							}
							else {
								hlpStr += getPrimaryID(secID, -1, log);
							}
							//GD_NUMBER
							hlpStr += getGarmDispenser(gcode, -1, log);
							hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
							
							file.write(hlpStr + "\r\n"); 
							
						}
						
	        		}
	        		//write data for each item in circulation
	        		if (customer.getAssociationType() == 4 && 
	        			arrayUniqueItemInCirc != null && arrayUniqueItemInCirc.size() != 0) 
					{
						Iterator itUI = arrayUniqueItemInCirc.iterator();
						while (itUI.hasNext()) {
							String primaryID = (String) itUI.next();//PrimaryID
							String garmCode = (String) itUI.next();//garm code
							String dateOutScan = (String) itUI.next();//date of out scan
							String secondID = (String) itUI.next();//secondary ID
							
							if (!ABSUtil.containsJustDigits(garmCode)) {
								log.addMessageLinePlusNewLine("\t" + res.getString("GarmentDisp_NotNumeric1")
					        	 		+ " " + garmCode + " " + res.getString("GarmentDisp_NotNumeric2"));
					        	continue;
							}
							
							if (exportSecondary && (secondID == null || secondID.equals(""))) {
								log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + primaryID 
				 	        	 		+ "." + res.getString("Line_not_exported"));
								continue;
							}
							
							// Record "9" for items in circulation adds the out-scan date as its
							// last field, so no trailing comma is removed.
							hlpStr = "\"9\",";
							//ItemCode
							if (!exportSecondary) {
								hlpStr += getPrimaryID(primaryID, -1, log);
							}
							else {
								hlpStr += getPrimaryID(secondID, -1, log);	
							}
							
							//GD_NUMBER
							hlpStr += getGarmDispenser(garmCode, -1, log);							
							
							//DataOutScan
							hlpStr += "\"" + dateOutScan + "\"";
							
							file.write(hlpStr + "\r\n"); 							
						}
					}
	        		
	        		//Update status for NAGDTransaction - these are exported
	        		if (gdNATransactions != null && !(gdNATransactions.size() == 0))
	        			pdGDTransaction.setNAGDTransactionsExported(customer.getID(), gdNATransactions, 3);

	        		//Update the export info of the customer garment dispenser
	        		CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
	        		pdCustomerGarmentDispenser.loadInfo(cgd);
	        		
	        		cgd.setLastExport(new Date(System.currentTimeMillis()));
	        		cgd.setNumberTransExported((int) nrTransExported);
	        		cgd.setNumberErrors(nrErrors);

	        		pdCustomerGarmentDispenser.store(cgd);
	        		
	        		// For association type 4, the customer's unique items in the garment dispenser
	        		// are set to CLEAN after their check-in lines are written.
	        		if (customer.getAssociationType() == 4) {
						//Set the unique item status to CLEAN
	        			pdUniqueItem.updateToCleanInGarmDisp(customer.getID());
					}
				} finally {
					// Runs even after the continue on line 174. The file is null then, and is
					// closed only if it was opened. A close failure is only logged, so the run
					// goes on to the next customer.
					if (file != null) {
						try {
							file.close();
						} catch (Exception exx) {
							ExceptionHandlerServer.handleWithLogOnly(exx, "");
						}
					}
				}				
			}//While it.hasNext()
			// One commit covers all customers. An IOException or ServerArchipelException anywhere
			// rolls back every customer's status changes, even though files already written stay
			// on disk.
			Transaction.commit();
			// Runs only after the commit, using the per-interface-type totals gathered over all
			// customers.
			exportInterfaceType(path, log);
		} 
		catch (IOException | ServerArchipelException e) {
			Transaction.rollback();
			try {
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
			} catch (ServerArchipelException e1) {
			}
	        ExceptionHandlerServer.handle(e);
	        return;
		} 
	}
}
