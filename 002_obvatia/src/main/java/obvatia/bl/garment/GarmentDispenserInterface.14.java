package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.scan.IPDRaggedItem;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject
{

	private Session session = AppServer.getCurrentSession();

	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private IPDGarmentDispenser pdGarmentDispenser;
	private IPDGDTransaction pdGDTransaction;
	private IPDUniqueItem pdUniqueItem;
	private IPDProductSize pdProductSize;
	private IPDWearerFunction pdWearerFunction;
	private IPDRaggedItem pdRaggedItem;
	private IPDImage pdImage;
	ABSResourceBundle res;


	public void exportWalkAndClosetGarmentDispenser(ScheduledProcessLogFile log, PlantProcess plantprocess)
							throws ServerArchipelException
	{
		Status statusExported = new Status(AppServer.getInstance().getStatusID("GD","20",session.getLocale()));
	
		String errorMsg = null;

		long nrTransExportedAll = 0;
		long nrErrorsAll = 0;

		try
		{
			boolean exportSecondary = false;
			String path;
			//**** read the settings ****//
			try
			{
				// errorMsg is set before each lookup, so if a setting read throws, the catch logs
				// the name of the setting that failed.
				errorMsg = res.getString(" proxyPL_Message6") + " " + "PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_");
				path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "PATHFORTRANSFERGDINFO");
				errorMsg = res.getString(" proxyPL_Message6") + " " + "EXPORTSECONDARYIDCODE" + " " + res.getString("msgnot_defined_");
				exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(), "EXPORTSECONDARYIDCODE");
			}
			catch (Exception e)
			{
				// Without the path setting, nothing is exported. The method returns before
				// anything is read or committed.
				log.addMessageLinePlusNewLine(errorMsg, 3);
				ExceptionHandlerServer.handle(e);
				return;
			}

			//***** get general info *****//
			java.util.Date now = new java.sql.Date(System.currentTimeMillis());

			//gather the customers of this plant to export
			ArrayList customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(), 6, 6);

			// With no customers to export, the method returns before any commit.
			if(customers ==null || customers.size()==0)
				return;

			//***** create new date tag for file name *****//
			Calendar cal = Calendar.getInstance();
			// The tag is built as year, month, day, hour and minute; Calendar months start at 0,
			// so one is added. For example, a run at 9:05 on the 3rd of March of a given year
			// gives YYYY0303 0905 joined into one tag. It is computed once, so every customer file
			// from one run shares the same tag.
			String nameDate = ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR)))+
							    ABSUtil.fill2chars(String.valueOf((cal.get(Calendar.MONTH)) + 1)) +
							    ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) +
							    ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) +
							    ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));

			//***** init iteration over customers *****//
			BufferedWriter file=null;
			String fileName=null;
			Iterator cstIter = customers.iterator();
			Charset asciiCharset = getAsciiCharset();

			while(cstIter.hasNext())
			{
				ArrayList gdNATransactions = new ArrayList();

				//***** get customer and home directory *****//
				Customer customer = (Customer) cstIter.next();
				
				log.addMessageLinePlusNewLine(res.getString("Customer") + " " + customer.getNumber() + " " + res.getString("msgInterfaceWalkNCloset"));
				// A customer whose active date lies after now gets only a log line: no file is
				// made and none of its transactions are touched.
				if((ABSUtil.compareSQLDates(customer.getDateActive(), now))>0)
				{
					log.addMessageLinePlusNewLine("\t" + res.getString("msgNoExportInterfaceDate") + " " +customer.getDateActive());
				}
				else
				{
					String customerPath = path + File.separatorChar + customer.getNumber() + File.separatorChar + "DOWNLOAD";
					File dir = new File(customerPath);
					boolean foldercreated =false;
					// The DOWNLOAD folder is made on demand. If it cannot be made, the exception
					// goes to the outer catch, which rolls back the whole run.
					if(!dir.isDirectory())
					{
						foldercreated = dir.mkdirs();
						if(!foldercreated)
							throw new Exception("Failed to create file!");
					}
					customerPath = dir.getPath();
					fileName = customerPath + File.separatorChar + "Exp2WNC_" + plantprocess.getPlant().getCode() +
									"_" + nameDate + ".csv";
					try
					{
						// If the file cannot be opened, the error is logged and processing goes on
						// with the writer that file still holds.
						file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
					}
					catch(Exception ex)
					{
						log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301")+ " " + fileName + " " + ex.getMessage());
						ExceptionHandlerServer.handle(ex);
					}
					//***** get customer garment dispenser info *****//
					CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
					pdCustomerGarmentDispenser.loadInfo(cgd);

					//***** get garment dispenser transactions to export *****//
					ArrayList transactions = pdGDTransaction.getCollectionToExport(customer.getID(), 6);

					// A customer with no pending transactions still gets an empty file, which is
					// then closed below.
					if (transactions==null || transactions.size()==0)
						log.addMessageLinePlusNewLine("\t" + res.getString("There_are_no2"));
					else
					{
						try
						{
							//***** iterate over transactions and write them to the export file *****//
							Iterator trIter = transactions.iterator();
							long nrTransExported = 0;
							long nrTransactionRead = 0;
							long nrErrors = 0;

							while(trIter.hasNext())
							{
								GDTransaction gdTrans = (GDTransaction) trIter.next();
								if(gdTrans==null)
									continue;

								// NA transactions are not written, they are marked as exported after the loop
								if (gdTrans.getGdTransactionType()==90)
								{
									// Type 90 lines are only collected here. They are never
									// written to the file and never stored one by one;
									// setNAGDTransactionsExported marks them after the loop, and
									// they do not count toward nrTransactionRead.
									gdNATransactions.add(new Long(gdTrans.getID()));
									continue;
								}

								//**** get garment dispenser information *****//
								long dispenserId=0;
								// An empty or absent dispenser code leaves dispenserId at 0, so no
								// dispenser is loaded and secondary IDs are not used for that
								// line.
								if(gdTrans.getGarmentDispenserCode()!=null && !gdTrans.getGarmentDispenserCode().equals(""))
								{
									try
									{
										// A code with no matching dispenser for this customer
										// skips the line before anything is written.
										dispenserId=HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID", (Long)customer.getID(), "CODE", gdTrans.getGarmentDispenserCode());
									}
									catch(ExhaustedResultSetException e)
									{
										log.addMessageLinePlusNewLine("\t" + res.getString("No_garment_dispenser") + " " + gdTrans.getGarmentDispenserCode() + "." + res.getString("Line_not_exported"));
										nrErrors++;
										continue;
									}
								}

								boolean bUseSecondayID = false;
								if (dispenserId > 0)
								{
									GarmentDispenser gd = new GarmentDispenser(dispenserId);
									if(gd!=null)
									{
										pdGarmentDispenser.loadInfo(gd);
										bUseSecondayID = gd.isUseSecondaryID();
									}
								}

								String secondaryID = "";
								switch(gdTrans.getGdTransactionType())
								{

								case 10:
								case 11:
								case 14:
									{
										// Only non-pool wearers with a known flag are written.
										// Dummy-for-pool entries, and entries with a null flag,
										// are still marked exported without producing a line.
										if (gdTrans.isDummyForPool()!=null && !gdTrans.isDummyForPool())
										{
											//**** export garment dispenser transaction *****//
											long dispenserNr=0;
											if(gdTrans.getGarmentDispenserCode()!=null && !gdTrans.getGarmentDispenserCode().equals(""))
											{
												try
												{
													// The dispenser number is looked up only to check
													// that the code exists for this customer; a missing
													// code skips the line before any field is written.
													dispenserNr=HelperService.getIDByCode(
															"GARMENTDISPENSER",
															"DISPENSERNUMBER",
															"CUSTOMER_ID",
															(Long)customer.getID(),
															"CODE",
															gdTrans.getGarmentDispenserCode());
												}
												catch(ExhaustedResultSetException e)
												{
													log.addMessageLinePlusNewLine("\t" + res.getString("No_garment_dispenser") +
															 " " + gdTrans.getGarmentDispenserCode() + "." +
																							res.getString("Line_not_exported"));
													nrErrors++;
													continue;
												}

											}

											// Types 10 and 14 write record 30 and type 11 writes
											// record 32; after that the field layout is the same
											// for all three.
											file.write(((gdTrans.getGdTransactionType()==10 || gdTrans.getGdTransactionType()==14)?"30;":"32;")+
													gdTrans.getID() + ";" +
													customer.getNumber() + ";" +
													gdTrans.getWearerNumber() + ";" +
													gdTrans.getWearerName()  + ";" +
													gdTrans.getGarmentDispenserCode()  + ";");
											// getSex is compared on the getter's result, so a null
											// sex would throw here. Any value other than M is
											// written as female.
											if (gdTrans.getSex().equals("M"))
												{file.write("0;");}
											else
												{file.write("1;");}			// set male or female 0 = male, 1 = female
											file.write("0;");
											if(gdTrans.getCardNumber()!=null)
											{
												file.write(gdTrans.getCardNumber()); //card number
											}
											file.write(";");
											if(gdTrans.getWearerFirstName()!=null)
												{file.write(gdTrans.getWearerFirstName());}						//firstname
											file.write(";");
											if(gdTrans.getDepartmentNumber()>0)
												{file.write(gdTrans.getDepartmentNumber() + "");}						// departmentnumber
											file.write(";");
											if(gdTrans.getCostCenterCode()!=null)
												{file.write(gdTrans.getCostCenterCode() + "");}												//costcenter
											file.write(";");
											// Dates at or beyond the system maximum date mean no
											// end. They are left as an empty field instead of
											// being written.
											if(gdTrans.getWearerDateActive() != null && (ABSUtil.compareSQLDates(gdTrans.getWearerDateActive(), ABSUtil.getABSMaxDate()))<0)
												{file.write(gdTrans.getWearerDateActive().toString());}
											file.write(";");
											if(gdTrans.getWearerDateInactive() != null && (ABSUtil.compareSQLDates(gdTrans.getWearerDateInactive(), ABSUtil.getABSMaxDate()))<0)
												{file.write(gdTrans.getWearerDateInactive().toString());}
											file.write(";");
											// credit of the wearer
											if(gdTrans.getCredit() >0)
												{file.write(gdTrans.getCredit()+"");}
											file.write(";");
											if(gdTrans.getFunctionCode()!=null)
												{file.write(gdTrans.getFunctionCode()+"");}
											file.write(";");
											file.write("\r\n");
										}
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 12:
									{
										//**** export changing wearer number command, update status *****//
										file.write("31;" +
											gdTrans.getID() + ";" +
											customer.getNumber() + ";" +
											gdTrans.getWearerNumber() + "\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 20:
									{
										UniqueItem uniqueItem = null;
										RaggedItem raggedItem = null;
										// A primary ID is first looked up as a unique item; any
										// exception from that lookup means it is tried as a ragged
										// item instead.
										if(gdTrans.getPrimaryID()!=null && !gdTrans.getPrimaryID().equals(""))
										{
											//**** get unique item information *****//
											try
											{
												uniqueItem = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
											}
											catch(Exception e)
											{
												// not a unique item: look for a ragged item
												raggedItem = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
												// An item that is neither unique nor ragged drops
												// the line only when secondary export is on.
												// Otherwise the line is written with the primary ID.
												if(raggedItem == null && exportSecondary)
												{
													log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
													nrErrors++;
													continue;
												}
											}
										}

										secondaryID = "";
										secondaryID = gdTrans.getSecondaryID();
										// With secondary IDs on, the transaction's own secondary
										// ID wins and the item's is only a fallback. The line is
										// dropped when neither one has a value.
										if(bUseSecondayID && uniqueItem != null)
										{
											if((secondaryID == null || secondaryID.equals("")) && (uniqueItem.getSecondaryID() == null || uniqueItem.getSecondaryID().equals("")))
											{
												log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
												nrErrors++;
												continue;
											}
											if(secondaryID == null || secondaryID.equals(""))
											{
												secondaryID = uniqueItem.getSecondaryID();
											}
										}
										if(bUseSecondayID && raggedItem != null)
										{
											if((secondaryID == null || secondaryID.equals("")) && (raggedItem.getSecondaryID() == null || raggedItem.getSecondaryID().equals("")))
											{
												log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
												nrErrors++;
												continue;
											}
											if(secondaryID == null || secondaryID.equals(""))
											{
												secondaryID = raggedItem.getSecondaryID();
											}
										}

										// then add secondid or primaryid to file

										//**** export new unique item command, update status *****//
										file.write("50;" + gdTrans.getID() + ";");
										// Field two holds the secondary ID when the dispenser uses
										// it, otherwise the primary ID. Field three then repeats a
										// secondary ID only when it was not already used as the
										// main ID.
										if(bUseSecondayID && secondaryID != null)
											file.write(secondaryID);
										else
											file.write(gdTrans.getPrimaryID());
										file.write(";");

										if(secondaryID != null && !secondaryID.equals("") && !bUseSecondayID)
											file.write(secondaryID);
										file.write(";");
										if(gdTrans.isPersonalizedItem())
											file.write("0;");
										else
											file.write("1;");
										file.write(gdTrans.getProductCode() + ";" +
											gdTrans.getSizeCode() + ";" +
											customer.getNumber() + ";");
										// The wearer number is written only for personalized items
										// with a positive number; otherwise the field stays empty.
										if(gdTrans.getWearerNumber()>0 && gdTrans.isPersonalizedItem())
											file.write(gdTrans.getWearerNumber() + "");
										file.write(";");
										file.write(gdTrans.getGarmentDispenserCode() + ";");
										if(gdTrans.isCustomerOwned())
											file.write("0;");
										else
											file.write("1;");
										file.write(gdTrans.getLastIssueDate() + ";");
										// Zero washings is written as 0. Only negative counts
										// leave the field empty.
										if(gdTrans.getNumberOfWashings()>=0)
											file.write(gdTrans.getNumberOfWashings() + "");
										file.write(";");

										file.write("\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 21:
								case 22:
									{
										UniqueItem uniqueItem = null;
										RaggedItem raggedItem = null;
										if(gdTrans.getPrimaryID()!=null && !gdTrans.getPrimaryID().equals(""))
										{
											//**** get unique item information *****//
											try
											{
												uniqueItem = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
											}
											catch(Exception e)
											{
												// not a unique item: look for a ragged item
												raggedItem = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
												if(raggedItem == null && exportSecondary)
												{
													log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
													nrErrors++;
													continue;
												}
											}
										}

										secondaryID = "";
										secondaryID = gdTrans.getSecondaryID();
										if(bUseSecondayID && uniqueItem != null)
										{
											if((secondaryID == null || secondaryID.equals("")) && (uniqueItem.getSecondaryID() == null || uniqueItem.getSecondaryID().equals("")))
											{
												log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
												nrErrors++;
												continue;
											}
											if(secondaryID == null || secondaryID.equals(""))
											{
												secondaryID = uniqueItem.getSecondaryID();
											}
										}
										if(bUseSecondayID && raggedItem != null)
										{
											if((secondaryID == null || secondaryID.equals("")) && (raggedItem.getSecondaryID() == null || raggedItem.getSecondaryID().equals("")))
											{
												log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
												nrErrors++;
												continue;
											}
											if(secondaryID == null || secondaryID.equals(""))
											{
												secondaryID = raggedItem.getSecondaryID();
											}
										}

										//**** export unique item scrapping command, update status *****//
										if (gdTrans.getGdTransactionType()==21)
											file.write("51;");
										if (gdTrans.getGdTransactionType()==22)
											file.write("52;");
										file.write(gdTrans.getID() + ";");
										// Unlike record 50, a null secondaryID here is passed to
										// write as it stands when secondary IDs are on.
										if(bUseSecondayID)
											file.write(secondaryID);
										else
											file.write(gdTrans.getPrimaryID());
										file.write(";");
										// This record takes the customer number from the
										// transaction's own customer, not from the customer being
										// iterated.
										file.write(gdTrans.getCustomer().getNumber() + ";");
										file.write("\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 24:
									{
										//**** export unique item washing command, update status *****//
										file.write("70;" + gdTrans.getID() + ";");

										if(bUseSecondayID && gdTrans.getSecondaryID()!= null)
											file.write(gdTrans.getSecondaryID());
										else
											file.write(gdTrans.getPrimaryID());

										file.write(";" + customer.getNumber() + ";"+ gdTrans.getBatchNumber()+";"+gdTrans.getBatchDate() + ";" +
											gdTrans.getProductCode() + ";" +
											gdTrans.getSizeCode() + ";"+
											gdTrans.getNumberOfWashings() +";");
										if(gdTrans.isPersonalizedItem())
											file.write("0;");
										else
											file.write("1;");
										if(gdTrans.getWearerNumber()>0)
											file.write(String.valueOf(gdTrans.getWearerNumber())); //person nr
										file.write(";");
										file.write("\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 30:
									{
										//**** export new product command, update status *****//
										if(gdTrans.getProductCode()!=null && !gdTrans.getProductCode().equals(""))
										{
											file.write("10;" + gdTrans.getID() + ";" +
												customer.getNumber() + ";" +
												gdTrans.getProductCode() + ";" +
												gdTrans.getProductDescription() + ";" +
												gdTrans.getSizeCode() + ";");
											String imageCode = pdImage.getImageCodeForProduct(gdTrans.getProductCode());
											file.write(imageCode + ";");
											file.write("\r\n");
											gdTrans.setStatus(statusExported);
											nrTransExported ++;
											break;
										}
										else
										{
											log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
											nrErrors++;
											continue;
										}
									}
								case 32:
									{
										//**** export product scrapping command, update status *****//
										if(gdTrans.getProductCode()!=null && !gdTrans.getProductCode().equals(""))
										{
											file.write("11;" + gdTrans.getID() + ";" +
												customer.getNumber() + ";" +
												gdTrans.getProductCode() + ";" +
												"\r\n");
											gdTrans.setStatus(statusExported);
											nrTransExported ++;
											break;
										}
										else
										{
											log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
											nrErrors++;
											continue;
										}
									}
								case 33:
									{
										//**** export new size command, update status *****//
										if(gdTrans.getProductCode()!=null && !gdTrans.getProductCode().equals(""))
										{
											file.write("12;" + gdTrans.getID() + ";" +
												gdTrans.getProductCode() + ";" +
												gdTrans.getSizeCode() + ";");

											int sequenceNumber = pdProductSize.getSequenceNumberForProductSizeWC(gdTrans.getProductCode(),gdTrans.getSizeCode());
											// A sequence number of 0 or less leaves the sequence
											// field empty but keeps the field count.
											if(sequenceNumber>0)
												file.write(sequenceNumber + ";" +
													customer.getNumber() + ";" +
													"\r\n");
											else
												file.write(";" + customer.getNumber() + ";" +
													"\r\n");
											gdTrans.setStatus(statusExported);
											nrTransExported ++;
											break;
										}
										else
										{
											log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
											nrErrors++;
											continue;
										}
									}
								case 40:
									{
										//**** export new function command, update status *****//
										file.write("20;" + gdTrans.getID() + ";" +
											customer.getNumber() + ";" +
											gdTrans.getFunctionCode() + ";");

										String functionDescription = pdWearerFunction.getWearerFunctionDescriptionForCustomer(customer.getID(),gdTrans.getFunctionCode());
										// When no description exists for this customer, the
										// function code is written in its place.
										if(functionDescription !=null)
											file.write(functionDescription + ";");
										else
											file.write(gdTrans.getFunctionCode() + ";");

										file.write((gdTrans.getProductCode()!=null?(String.valueOf(gdTrans.getProductCode())):"") + ";" +
											gdTrans.getCredit() + ";" + "\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 41:
									{
										//**** export new function command, update status *****//
										file.write("22;" + gdTrans.getID() + ";" +
											customer.getNumber() + ";" +
											gdTrans.getFunctionCode() + ";");

										String functionDescription = pdWearerFunction.getWearerFunctionDescriptionForCustomer(customer.getID(),gdTrans.getFunctionCode());
										if(functionDescription !=null)
											file.write(functionDescription + ";");
										else
											file.write(gdTrans.getFunctionCode() + ";");

										file.write((gdTrans.getProductCode()!=null?(String.valueOf(gdTrans.getProductCode())):"") + ";" +
											gdTrans.getCredit() + ";" + "\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 42:
									{
										//**** export function deletion command, update status *****//
										file.write("21;" + gdTrans.getID() + ";" +
											customer.getNumber() + ";" +
											gdTrans.getFunctionCode() + ";" +
											(gdTrans.getProductCode()!=null?(String.valueOf(gdTrans.getProductCode())):"") + ";" +
											"\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								case 92:
									{
										//**** export new item na report command, update status*****//
										file.write("200;" + gdTrans.getID() + ";");
										if(bUseSecondayID && gdTrans.getSecondaryID()!=null)
											file.write(gdTrans.getSecondaryID());
										else
											file.write(gdTrans.getPrimaryID());
										file.write(";");
										file.write(gdTrans.getCreationDate().toString() + ";");
										file.write(""+customer.getNumber()+";");
										file.write("\r\n");
										gdTrans.setStatus(statusExported);
										nrTransExported ++;
										break;
									}
								default:
									{
										//**** transaction could not be exported, log it, update status *****//
										String msg=null;

										msg = "\t" + res.getString("Transaction_not") + " " +
											" - transaction type : " + gdTrans.getGdTransactionType() + "." + res.getString("Line_not_exported");

										int priority=5;
									log.addMessageLinePlusNewLine(msg, priority);
									// Unknown types get status 60 instead of the exported status,
									// and are still stored with an export date below.
									gdTrans.setStatus(new Status(AppServer.getInstance().getStatusID("GD","60",session.getLocale())));
									}
								}
								// Every transaction that reaches this point gets an export date
								// and is stored, including unknown types that got status 60. Lines
								// skipped with continue are never stored and keep their old
								// status, so they are picked up again by the next run.
								try
								{
									// nrTransactionRead is counted before the store, so a
									// transaction whose store fails is still counted as read and
									// also adds one to nrErrors.
									gdTrans.setExportDate(new java.sql.Date(System.currentTimeMillis()));
									nrTransactionRead ++;
									pdGDTransaction.store(gdTrans);
								}
								catch(Exception e)
								{
									log.addMessageLinePlusNewLine(res.getString("msgErrorChangingStatus") + " : " + gdTrans);
									nrErrors++;
								}
							}

							//***** print an overview of results in the log *****//
							log.addMessageLinePlusNewLine(">" + nrTransactionRead + res.getString("msgTransactionRead")+ nrTransExported + res.getString("transactions_exported") + " " + nrErrors + " " + res.getString("errors_encountered_"));
							log.addMessageLinePlusNewLine("");
							log.addMessageLinePlusNewLine(res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + " " + res.getString("msgcreated_succesfully_in") + " " + fileName);
							log.addMessageLinePlusNewLine("");

							//**** mark the NA transactions as exported *****//
							if (gdNATransactions!=null && gdNATransactions.size()!=0)
								pdGDTransaction.setNAGDTransactionsExported(customer.getID(), gdNATransactions, 6);

							//save the CustomerGarmentDispenser with the last export date
							cgd.setLastExport(new java.sql.Date(System.currentTimeMillis()));
							cgd.setNumberTransExported((int)nrTransExported);
							// The error count stored here is the number of loaded transactions
							// minus those exported, not nrErrors. For example, 10 loaded with 7
							// exported stores 3, and that 3 includes type 90 and null entries that
							// were skipped without being logged.
							cgd.setNumberErrors((int)(transactions.size()-nrTransExported));
							pdCustomerGarmentDispenser.store(cgd);
							nrTransExportedAll = nrTransExportedAll + nrTransExported;
							nrErrorsAll = nrErrorsAll + nrErrors;
						}
						catch (ServerArchipelException | IOException e)
						{
							ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87") + ABSUtil.getPrintStackTrace(0,-1));
							log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") +  " " + e.getMessage());
						}
					}
					if(file!=null)
					{
						try
						{
							file.flush();
							file.close();
						}
						catch(Exception e)
						{
							log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message871") + "..." + " " + res.getString("proxyPL_Message200") + " " + fileName +
									"\t" + e.getMessage() + "\r\n" + res.getString("msgFailedExportGD"));
							// A failed close resets the running total of exported lines, even
							// though their status changes are still committed.
							nrTransExportedAll =0;
							ExceptionHandlerServer.handle(e);
						}
					}
				}
			}
			// The commit runs once, after every customer has been handled, so status and
			// export-date updates for all customers go through in one transaction. Any exception
			// that reaches the outer catch rolls back the work of every customer, including files
			// already written to disk.
			Transaction.commit();
		}
		catch (Exception e)
		{
			// The log write in the recovery path may itself throw; that failure is swallowed so
			// the original exception still gets handled.
			Transaction.rollback();
			try
			{
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") +  " " + e.getMessage());
			}
			catch (ServerArchipelException ex)
			{}
			ExceptionHandlerServer.handle(e);
		}
	}


}
