package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")

public class GarmentDispenserInterface implements MethodObject 
{
	private Session session=AppServer.getCurrentSession();  
	private IPDWearerEmployment pdWearerEmployment;
	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private IPDGarmentDispenser pdGarmentDispenser;
	private IPDGDTransaction pdGDTransaction;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDProductSize pdProductSize;
	private IPDRaggedItem pdRaggedItem;
	private IPDImage pdImage;
	ABSResourceBundle res;									// Variable for internationalization of the program
	
	// Exports the garment dispenser transactions of each customer to ABS standard CSV files.
	public void exportABSStandardGarmentDispenser( ScheduledProcessLogFile log, PlantProcess plantprocess)
		throws ServerArchipelException
	{
		Status statusExported = new Status(AppServer.getInstance().getStatusID("GD","20",session.getLocale())); //20 - Exported
		String errorMsg=null;
		
		long nrTransExportedAll=0;
		long nrTransAll=0;
		long nrErrorsAll=0;
		try{
			boolean exportSecondary = false;
			String path;
			try
			{
				// errorMsg is set before each setting is read, so the catch reports the setting
				// that was being read when it failed.
				errorMsg = res.getString(" proxyPL_Message6")+" "+"PATHFORTRANSFERGDINFO"+ " " + res.getString("msgnot_defined_");
				path=AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "PATHFORTRANSFERGDINFO");		
				
				errorMsg = res.getString(" proxyPL_Message6")+" "+"EXPORTSECONDARYIDCODE"+ " " + res.getString("msgnot_defined_");			
				exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(), "EXPORTSECONDARYIDCODE"); 
			}
			catch( Exception e)
			{
				// A missing setting ends the whole run before any customer is touched, so there is
				// nothing to roll back.
				log.addMessageLinePlusNewLine(errorMsg,3);
				ExceptionHandlerServer.handle(e);
				return;	
			}
			java.util.Date now = new Date(System.currentTimeMillis());
	// get the customers for which there are transactions to export!
			ArrayList customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(),5,5); // 5 - garment dispensers
			
			if (customers==null || customers.size()==0) { 
				return;
			}
			Iterator it = customers.iterator();
			while(it.hasNext()){
				ArrayList gdNATransactions = new ArrayList();
				Customer customer = (Customer)it.next();
				log.addMessageLinePlusNewLine(res.getString("Customer")+" "+customer.getNumber() +" "+res.getString("msgInterfaceABSStandard"));
					

		  		// A customer whose active date is after today is skipped, and its transactions are
		  		// left for a later run.
		  		if (ABSUtil.compareSQLDates(customer.getDateActive(),now)>0){
		  			log.addMessageLinePlusNewLine("\t"+res.getString("msgNoExportInterfaceDate")+" "+customer.getDateActive());
		  			continue;
		  		}
	// load the customer's garment dispenser settings
				CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
				pdCustomerGarmentDispenser.loadInfo(cgd);
				ArrayList transactions = pdGDTransaction.getCollectionToExport(customer.getID(),5);		// status 5 - Ready for Export
				if (transactions==null || transactions.size() == 0){
					log.addMessageLinePlusNewLine("\t"+res.getString("There_are_no2")); 
					continue;
				}
				nrTransAll+=transactions.size();
				String path2 = path + File.separatorChar + customer.getNumber()+File.separatorChar+"DOWNLOAD";
				boolean folderCreated=false;
				File dir = new File(path2);
				// The folder is created only when it is missing. A failure to create it throws a
				// plain Exception, which the per-customer catch does not handle, so it rolls back
				// the whole run.
				if (!dir.isDirectory())
				{
					folderCreated = dir.mkdirs();
					if (!folderCreated)
					{
						throw new Exception("Failed to create file!");
					}
				}
				path2 = dir.getPath();
				Calendar cal = Calendar.getInstance();
				
				// Each part is padded to two characters, so 5 March 2024 at 09:07 gives
				// "202403050907". Two runs for the same customer within the same minute produce
				// the same file name.
				String nameDate=  ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) +
				                  ABSUtil.fill2chars(String.valueOf(1+cal.get(Calendar.MONTH)))+
				                  ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))+
					              ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))+
					              ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));
				
					
				
		    	String fileNameABSStandard = "Exp2gd_"+ customer.getNumber() + "_" + nameDate + ".csv";
		    	String fileName = path2 + File.separatorChar + fileNameABSStandard;
		    	BufferedWriter file = null;
		    	
		    	Charset asciiCharset = getAsciiCharset();
				try {
					file = new BufferedWriter(new FileEncodingWriter(fileName,asciiCharset));
				} catch (Exception ex){
					log.addMessageLinePlusNewLine("\t"+res.getString("proxyPL_Message301")+" "+fileName+" "+ ex.getMessage());
					ExceptionHandlerServer.handle(ex);
					// If the file cannot be opened, this customer is skipped and its transactions
					// keep their status.
					continue;
				}

		    	
		    	try{
		    	
			    	long nrTransExported	   = 0;
			    	long nrTransactionRead     = 0;
					long nrErrors 			   = 0;
					
					Iterator it2 = transactions.iterator();
					while(it2.hasNext()){
						GDTransaction gdTrans = (GDTransaction) it2.next();
						if (gdTrans==null) continue;
	
						// Type 90 lines are never written to the file. Their IDs are gathered and
						// marked exported in one call after the customer's file is done, and only
						// if no IO or ServerArchipel error happened before that.
						if (gdTrans.getGdTransactionType()==90) { 	// collect the transactions with Ready_for_Export_NA 
							gdNATransactions.add(Long.valueOf(gdTrans.getID()));
							continue;
						}
						
						long dispenserID=0;
						if (gdTrans.getGarmentDispenserCode()!=null && !gdTrans.getGarmentDispenserCode().equals("")){
	// get the id of the garment dispenser based on the dispenser number
							try{ 
								dispenserID = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID", customer.getID(), "CODE", gdTrans.getGarmentDispenserCode());
							}
							catch(ExhaustedResultSetException e){ 
								log.addMessageLinePlusNewLine("\t"+res.getString("No_garment_dispenser")+" "+gdTrans.getGarmentDispenserCode()+"."+res.getString("Line_not_exported"));
								nrErrors++;
								continue;
							}
						}	
						boolean bUseSecondayID = false;
						if (dispenserID>0) {
							GarmentDispenser gd = new GarmentDispenser(dispenserID);
							if (gd!=null){
								pdGarmentDispenser.loadInfo(gd);
								bUseSecondayID = gd.isUseSecondaryID();
							}
						}
						// The global EXPORTSECONDARYIDCODE setting can switch on secondary IDs,
						// but it cannot switch them off once a dispenser has asked for them.
						bUseSecondayID = bUseSecondayID || exportSecondary;
						
						switch(gdTrans.getGdTransactionType()){		// transaction operaion
						case 10		:       //assign employee  to dispener 
						case 11		:      // delete employee from dispenser
						case 14	      : // update stock, written like type 10

								if (gdTrans.isDummyForPool()!=null && !gdTrans.isDummyForPool()){
									long dispenserNr=0;
									if (gdTrans.getGarmentDispenserCode()!=null && !gdTrans.getGarmentDispenserCode().equals("")){
				// get the number of the garment dispenser based on the gd. number
										try{ 
											dispenserNr = HelperService.getIDByCode("GARMENTDISPENSER", "DISPENSERNUMBER", "CUSTOMER_ID", customer.getID(), "CODE", gdTrans.getGarmentDispenserCode());
										}
										catch(ExhaustedResultSetException e){
											log.addMessageLinePlusNewLine("\t"+res.getString("No_garment_dispenser")+" "+gdTrans.getGarmentDispenserCode()+"."+res.getString("Line_not_exported"));
											nrErrors++;
											continue;
										}
									}
									// Types 11 and 12 both write record 32 here, since everything
									// that is not 10 or 14 maps to 32. The wearer line is written
									// only when isDummyForPool is not null and is false. The
									// transaction is still marked exported when the line is
									// skipped.
									file.write((gdTrans.getGdTransactionType()!=10 && 
											    gdTrans.getGdTransactionType()!=14) ? "32;" : "30;");
									file.write(gdTrans.getID()+";");
									file.write(customer.getNumber()+";");
									file.write(gdTrans.getWearerNumber()+";");
									file.write(gdTrans.getWearerName()+";");
									file.write(gdTrans.getGarmentDispenserCode()+";");
									// getSex is dereferenced with no null check, so a null value
									// throws and aborts the whole run through the outer handler.
									if (gdTrans.getSex().equals("M"))
									   file.write("0;");
									else
										file.write("1;");
									file.write("0;");
									if (gdTrans.getCardNumber()!=null)
										file.write(gdTrans.getCardNumber());
									file.write(";");
									if (gdTrans.getWearerFirstName()!=null)
										file.write(gdTrans.getWearerFirstName());
									file.write(";");
									if (gdTrans.getDepartmentNumber()>0)
										file.write(gdTrans.getDepartmentNumber()+"");
									file.write(";");
									if (gdTrans.getCostCenterCode()!=null)
										file.write(gdTrans.getCostCenterCode()+"");
									file.write(";");
									// Dates equal to or after the system maximum date count as
									// open-ended and are left blank.
									if (gdTrans.getWearerDateActive()!=null && ABSUtil.compareSQLDates(gdTrans.getWearerDateActive(), ABSUtil.getABSMaxDate())<0)
										file.write(gdTrans.getWearerDateActive()+"");
									file.write(";");
									if (gdTrans.getWearerDateInactive()!=null && ABSUtil.compareSQLDates(gdTrans.getWearerDateInactive(), ABSUtil.getABSMaxDate())<0)
										file.write(gdTrans.getWearerDateInactive()+"");
									file.write(";");
									if (gdTrans.getCredit()>0)
										file.write(gdTrans.getCredit()+"");
									file.write(";");
									if (gdTrans.getFunctionCode()!=null)
										file.write(gdTrans.getFunctionCode()+"");
									file.write(";");
									file.write("\r\n");
								}
								gdTrans.setStatus(statusExported);
								nrTransExported++;
								break;
						case 12     : // wearer returns
								file.write("31;"+gdTrans.getID()+";"+customer.getNumber()+";"+gdTrans.getWearerNumber()+"\r\n");
								gdTrans.setStatus(statusExported);
								nrTransExported++;
								break;

						case 20:	// item line
							{				
						          UniqueItem ui = null;
						          RaggedItem rag = null;
						          if (gdTrans.getPrimaryID()!=null && !gdTrans.getPrimaryID().equals("")){
						        	try{ 
						        		ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
						        	}
						        	catch(Exception e){
						        		// Any failure to find a unique item falls back to a ragged
						        		// item lookup. Without secondary IDs in use, a line whose
						        		// item is found in neither table is still exported with
						        		// its primary ID.
						        		rag = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
						        		if (rag==null && bUseSecondayID){ 
						        			log.addMessageLinePlusNewLine("\t"+res.getString("UniqueItem_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
						        			nrErrors++;
						        			continue;
						        		} 
						        	}
						          }
						          String secondaryID = "";
						          secondaryID = gdTrans.getSecondaryID();
						          if (bUseSecondayID && ui!=null){
						        	  // With secondary IDs in use, the transaction's own value
						        	  // wins. The item's value is used only when the transaction
						        	  // has none, and the line is rejected when neither has one.
						        	  if ((secondaryID==null || secondaryID.equals("")) && (ui.getSecondaryID()==null || ui.getSecondaryID().equals(""))){
							        	 log.addMessageLinePlusNewLine("\t"+res.getString("SecondaryId_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
							        	 nrErrors ++;
							        	 continue;
							          }
						        	  if (secondaryID==null||secondaryID.equals(""))
						        		  secondaryID = ui.getSecondaryID(); 
						          }
						          
						          if (bUseSecondayID && rag!=null){
						        	  if ((secondaryID==null || secondaryID.equals("")) && (rag.getSecondaryID()==null || rag.getSecondaryID().equals(""))){
							        	 log.addMessageLinePlusNewLine("\t"+res.getString("SecondaryId_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
							        	 nrErrors ++;
							        	 continue;
							          }
						        	  if (secondaryID==null||secondaryID.equals(""))
						        		  secondaryID = rag.getSecondaryID(); 
						          }
						          
						      	  file.write("50;"+gdTrans.getID()+";");						 // 50;sb_line_id;uid_alt opid1_alt opid2_alt;
						          if (bUseSecondayID)
	 						         file.write(secondaryID);
						          else
						        	 file.write(gdTrans.getPrimaryID());
	 						      file.write(";");
						    	  // The second ID column holds the secondary ID when the primary
						    	  // is already in the first column. Otherwise it repeats the
						    	  // primary ID, but only when the global setting is on; if not, it
						    	  // is left empty.
						    	  if (secondaryID!=null && !secondaryID.equals("") && !bUseSecondayID){
						    	     file.write(secondaryID);
						    	  }
						    	  else {
									  if (exportSecondary) // primary id should be exported based on setting
										  file.write(gdTrans.getPrimaryID());
						    	  }
						    	  file.write(";");
						    	  if (gdTrans.isPersonalizedItem()) file.write("0;");
						    	  	else
						    	  	file.write("1;");
						    	  file.write(gdTrans.getProductCode()+";"+gdTrans.getSizeCode()+";"+customer.getNumber()+";");
						    	  // isDummyForPool is unboxed here with no null check, unlike the
						    	  // wearer branch above.
						    	  if (gdTrans.getWearerNumber()>0 && gdTrans.isPersonalizedItem() && !gdTrans.isDummyForPool()) 
						    		file.write(gdTrans.getWearerNumber()+"");
						    	  file.write(";");
						    	  file.write(gdTrans.getGarmentDispenserCode()+";");
						    	  if (gdTrans.isCustomerOwned()) file.write("0;");   
						    	  	else
						    	  	file.write("1;");
						    	  if (gdTrans.getLastIssueDate()!=null) file.write(gdTrans.getLastIssueDate()+"");
						    	  file.write(";");
						    	  if (gdTrans.getNumberOfWashings()>=0) file.write(gdTrans.getNumberOfWashings()+"");
						    	  file.write(";");
						    	  file.write("\r\n");
								  gdTrans.setStatus(statusExported);
								  nrTransExported++;
								break;
							}
						case 21		:	// recall
						case 22		:   // lost item
						case 23		:   // found item
						{
							UniqueItem ui = null;
					          RaggedItem rag = null;
					          if (gdTrans.getPrimaryID()!=null && !gdTrans.getPrimaryID().equals("")){
					        	try{ 
					        		ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
					        	}
					        	catch(Exception e){
					        		rag = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
					        		if (rag==null && bUseSecondayID){ 
					        			log.addMessageLinePlusNewLine("\t"+res.getString("UniqueItem_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
					        			nrErrors++;
					        			continue;
					        		} 
					        	}
					          }
					          String secondaryID = "";
					          secondaryID = gdTrans.getSecondaryID();
					          if (bUseSecondayID && ui!=null){
					        	  if ((secondaryID==null || secondaryID.equals("")) && (ui.getSecondaryID()==null || ui.getSecondaryID().equals(""))){
						        	 log.addMessageLinePlusNewLine("\t"+res.getString("SecondaryId_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
						        	 nrErrors ++;
						        	 continue;
						          }
					        	  if (secondaryID==null||secondaryID.equals(""))
					        		  secondaryID = ui.getSecondaryID(); 
					          }
					          
					          if (bUseSecondayID && rag!=null){
					        	  if ((secondaryID==null || secondaryID.equals("")) && (rag.getSecondaryID()==null || rag.getSecondaryID().equals(""))){
						        	 log.addMessageLinePlusNewLine("\t"+res.getString("SecondaryId_not_found")+" "+gdTrans.getPrimaryID()+"."+res.getString("Line_not_exported"));
						        	 nrErrors ++;
						        	 continue;
						          }
					        	  if (secondaryID==null||secondaryID.equals(""))
					        		  secondaryID = rag.getSecondaryID(); 
					          }
					          if (gdTrans.getGdTransactionType()==21)
					        	  file.write("51;");
					          if (gdTrans.getGdTransactionType()==22)
					        	  file.write("52;");
					          if (gdTrans.getGdTransactionType()==23)
					         	 file.write("53;");
							  file.write(gdTrans.getID()+";");
							  if (bUseSecondayID)
								  file.write(secondaryID);
							  else
								  file.write(gdTrans.getPrimaryID());
							  file.write(";");
							  
							  file.write("\r\n");
							  gdTrans.setStatus(statusExported);
							  nrTransExported++;
							  break;
						}
						case 30			:			// product on dispenser
						case 32			:			// product
							String msg;
							int priority;
							
							if (gdTrans.getGdTransactionType() == 30){
								
								if (gdTrans.getProductCode()==null || gdTrans.getProductCode().equals("")){
									msg = "\t"+res.getString("proxyPL_Message718")+" "+res.getString("Line_not_exported");
									log.addMessageLinePlusNewLine(msg);
									nrErrors++;
									continue;
								}	
								
								file.write("10;"+gdTrans.getID()+";"+customer.getNumber()+";"+gdTrans.getProductCode()+";"+
						 		gdTrans.getProductDescription()+";"+gdTrans.getSizeCode()+";");
							
								String imageCode = pdImage.getImageCodeForProduct(gdTrans.getProductCode());
								file.write(imageCode+";");
								
								file.write("\r\n");
						
								gdTrans.setStatus(statusExported);
								nrTransExported++;
							}
							else{
								if (gdTrans.getProductCode()==null || gdTrans.getProductCode().equals("")){
									msg = "\t"+res.getString("proxyPL_Message718")+" "+res.getString("Line_not_exported");
									log.addMessageLinePlusNewLine(msg);
									nrErrors++;
									continue;
								}	
								
								file.write("11;"+gdTrans.getID()+";"+customer.getNumber()+";"+gdTrans.getProductCode()+";"+
									       "\r\n");
									       				      	
								gdTrans.setStatus(statusExported);
								nrTransExported++;
							}
							
							break;
						case 33			:			// product size with wash cycle sequence
							
							if (gdTrans.getProductCode()==null || gdTrans.getProductCode().equals("")){
								msg = "\t"+res.getString("proxyPL_Message718")+" "+res.getString("Line_not_exported");
								log.addMessageLinePlusNewLine(msg);
								nrErrors++;
								continue;
							}	
							
							file.write("12;"+gdTrans.getID()+";"+gdTrans.getProductCode()+";"+gdTrans.getSizeCode()+";");
				    
							int sequenceNumber = pdProductSize.getSequenceNumberForProductSizeWC(gdTrans.getProductCode(), gdTrans.getSizeCode());
							
							// A sequence number of zero or less leaves the column empty, but the
							// trailing separator is still written, so the field count stays the
							// same.
							if (sequenceNumber>0)   // no sequence number means no wash cycles defined
				      		   file.write(sequenceNumber+";"+"\r\n");
				      	    else
				      		   file.write(";\r\n");
				      		gdTrans.setStatus(statusExported);
							nrTransExported++;
							break;			
						// Unknown types are not written but get status 60, so they are not picked
						// up again by the ready-for-export query, which uses status 5.
						default : 
							msg = "\t"+res.getString("Transaction_not")+" "+" - transaction type : "+ gdTrans.getGdTransactionType()+"."+res.getString("Line_not_exported");
							priority=5;
							log.addMessageLinePlusNewLine(msg,priority);
							gdTrans.setStatus(new Status(AppServer.getInstance().getStatusID("GD","60",session.getLocale()))); // 60 - Transaction_not_Handled
							break;
						}
						
						try{
	// mark as exported
							gdTrans.setExportDate(new Date(System.currentTimeMillis()));
							nrTransactionRead++;

							pdGDTransaction.store(gdTrans);
						}
						catch( Exception e){
							log.addMessageLinePlusNewLine(res.getString("msgErrorChangingStatus") +" : "+gdTrans);
							nrErrors++;
						}
					 }
					
					// Recall lines (60) are added to the same export file after all transactions.
					// They are not stored or counted, so they are written again on each run for as
					// long as the query returns them.
					ArrayList uiRecall = pdUniqueItem.getNonPoolItemsForRecall(customer.getID());
					if (uiRecall!=null && uiRecall.size()>0){
	// 60;item id;				
						Iterator uiRecallIt = uiRecall.iterator();
						while(uiRecallIt.hasNext()){
							UniqueItem ui = (UniqueItem)uiRecallIt.next();
							WearerEmployment we = ((UniqueItemNonPool)ui).getWearerEmployment();
							pdWearerEmployment.load(we);
							boolean bUseSecondayID = false;
							if (we.getGarmentDispenser()!=null){
								GarmentDispenser gd = (GarmentDispenser)we.getGarmentDispenser();
								bUseSecondayID = gd.isUseSecondaryID();
							}
							// With secondary IDs in use, an item with no secondary ID is left out
							// rather than written with an empty ID. An empty but non-null value
							// still gets through.
							if (bUseSecondayID && ((UniqueItemNonPool)ui).getSecondaryID()==null)
								continue;
							file.write("60;");
							if (bUseSecondayID)
								file.write(((UniqueItemNonPool)ui).getSecondaryID());
							else
								file.write(ui.getPrimaryID());
							file.write(";"+"\r\n"); 
						}
					}
					
					
					ArrayList uiInscan = pdUniqueItem.getNonPoolItemsForInscanTransaction(customer.getID());
					if (uiInscan!=null && uiInscan.size()>0){
	  					// The Calendar instance is the same one read for the first file, so this
	  					// name repeats the timestamp of the export file and does not show when the
	  					// scan file was written.
	  					nameDate=  ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) +
			                       ABSUtil.fill2chars(String.valueOf(1+cal.get(Calendar.MONTH)))+
			                       ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))+
				                   ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))+
				                   ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));
	  					
				    	String fileNameABSScans = "ABSSCANS_"+ customer.getNumber() + "_" + nameDate + ".csv";
				    	String fileNameScans = path2 + File.separatorChar + fileNameABSScans;
				    	
				    	BufferedWriter bf = null;
				    	
				        try {
				        	// If opening fails, bf stays null, yet the loop below still calls
				        	// bf.write. The resulting NullPointerException is not one of the
				        	// exceptions caught per customer, so it reaches the outer handler and
				        	// rolls back the whole run.
				        	bf = new BufferedWriter(new FileEncodingWriter(fileNameScans,asciiCharset));
				        } catch (Exception ex){
				        	log.addMessageLinePlusNewLine("\t"+res.getString("proxyPL_Message301")+" "+fileNameScans+" "+ ex.getMessage());
				        	ExceptionHandlerServer.handle(ex);
				        }
	// 200;sb_item_id;Scan-date;				
						Iterator uiInscanIt = uiInscan.iterator();
						
						while(uiInscanIt.hasNext()){
							long uinpID = ((Long)uiInscanIt.next()).longValue();
							UniqueItemNonPool uinp = new UniqueItemNonPool(uinpID);
							pdUniqueItemNonPool.loadInfo(uinp);
							WearerEmployment we = uinp.getWearerEmployment();
							pdWearerEmployment.load(we);
							boolean bUseSecondayID = false;
							if (we.getGarmentDispenser()!=null){
								GarmentDispenser gd = (GarmentDispenser)we.getGarmentDispenser();
								bUseSecondayID = gd.isUseSecondaryID();
							}
							if (bUseSecondayID && uinp.getSecondaryID()==null)
								continue;
							pdUniqueItem.load(uinp);
							bf.write("200;");
							if (bUseSecondayID)
								bf.write(uinp.getSecondaryID());
							else
								bf.write(uinp.getPrimaryID());
							bf.write(";"+uinp.getLastInScanDate().toString()+";"+"\r\n");
						}
						if (bf!=null){
							try{
								bf.flush();
								bf.close();
							} catch(Exception e){
								log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message871")+"..."+" "+res.getString("proxyPL_Message200")+" "+fileNameScans+ "\t"+
			                		                          e.getMessage()+"\r\n"+ res.getString("msgFailedExportGD"));
								// A close failure resets the run-wide exported total, which is
								// never reported in the code shown.
								nrTransExportedAll = 0;
								ExceptionHandlerServer.handle(e);
							}
						}
						
						
					}

					log.addMessageLinePlusNewLine(">"+nrTransactionRead+res.getString("msgTransactionRead")+nrTransExported+res.getString("transactions_exported")+" "+
							nrErrors+" "+res.getString("errors_encountered_"));
					log.addMessageLinePlusNewLine("");
					log.addMessageLinePlusNewLine(  res.getString("msgExport_files_for_customer")+" "+ customer.getNumber() + " "+
			                                        res.getString("msgcreated_succesfully_in")+ " "+ fileName);
					log.addMessageLinePlusNewLine("");
					
	// store the NA transactions
					if (gdNATransactions!=null && gdNATransactions.size()!=0)
						pdGDTransaction.setNAGDTransactionsExported(customer.getID(),gdNATransactions,5);
					
	// store the Customer_Garment_dispenser:
					cgd.setLastExport(new Date(System.currentTimeMillis()));
					cgd.setNumberTransExported((int)nrTransExported);
					// The error count stored for the customer is every loaded transaction not
					// counted as exported. It includes skipped lines, type 90 lines and unhandled
					// types, so it can differ from nrErrors. Example: 10 loaded, 7 exported, gives
					// 3 even if nrErrors is 1.
					cgd.setNumberErrors((int)(transactions.size() - nrTransExported));
					
					pdCustomerGarmentDispenser.store(cgd);
					
					nrTransExportedAll+=nrTransExported;
					nrErrorsAll+=nrErrors;
						
				}
				catch(ServerArchipelException | IOException e){ 
					ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0, -1));
					log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87")+" "+e.getMessage());
				}
				finally{
					if (file!=null){
						try{
							file.flush();
							file.close();
						} catch(Exception e){
							log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message871")+"..."+" "+res.getString("proxyPL_Message200")+" "+fileName+ "\t"+
			                		                      e.getMessage()+"\r\n"+ res.getString("msgFailedExportGD"));
							nrTransExportedAll=0;
							ExceptionHandlerServer.handle(e);
						}
					}
				}
				
	   		} // end of all customers

	// commit all changes
			Transaction.commit();
			
			return;
	   
		}
		catch(Exception e)
		{
			Transaction.rollback();
			try{log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87")+" "+e.getMessage());} catch (ServerArchipelException e1){}
			ExceptionHandlerServer.handle(e);
		}
		return;  
}	

}
