/*
 * Imports hand-held count results from a fixed-column text file into delivery variations, and
 * writes customer, day, department, product and count-schedule data into text files for the
 * hand-held side. The import reads hscan.odb from the data folder under the dictionary location,
 * renames it to hscan.old and reads that copy line by line. A "BG" line sets the customer,
 * department, counting day, delivery date and distribution points. The product lines after it turn
 * the norm amount minus the amount in the line into a delivery variation. Both exports write
 * fixed-width, zero-padded codes into files under the EXP folder and report progress through a
 * callback listener.
 */
package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyServerUI;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring build a new instance for each lookup, so the per-instance fields
 * (log, session) belong to one caller; serverUI is static and shared by all instances.
 */
@Service
@Scope("prototype")
public class HHTImportExport implements MethodObject
{
    
    /**
     * Used only by the two exports, through genericLoad and genericGetAll; the import uses the
     * static HelperService.getIDByCode instead.
     */
    private HelperService helperService;

    /**
     * Separator put between resource-bundle texts and values in progress messages.
     */
    private static final String SPACE = " ";
    
    /**
     * Static, so one value serves every instance; the import's final summary goes here when it is
     * non-null, otherwise to the server log.
     */
    private static ProxyServerUI serverUI; 
    
    /**
     * Taken from AppServer when the instance is created; each endProcess call in the exports
     * passes it on.
     */
    private Session session = AppServer.getCurrentSession();
    
    /**
     * Persistence objects for the entities used here; no assignment appears in this class, so they
     * must be set before any method runs.
     */
    private IPDDepartment pdDepartment;
    private IPDCustomer pdCustomer;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    /**
     * Used only by the exports, to find the departments of a customer, with or without a schedule
     * filter.
     */
    private IPDStockCountSchedule pdStockCountSchedule;
    private IPDStockCountScheduleDist pdStockCountScheduleDist;
    private IPDInternetOrder pdInternetOrder;
    
    /**
     * Stays null until importCountsFromHHt builds it for a plant process; only the import writes
     * to it, and it is ended in the import's last finally block.
     */
    private ScheduledProcessLogFile log = null;

    /**
     * Every user-facing message in the class is looked up by key in this bundle.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
            
    /**
     * Does nothing for a null plant process; otherwise throws if hscan.odb is missing or cannot be
     * renamed, and only logs most per-line failures so the remaining lines still import.
     */
    public void importCountsFromHHt(PlantProcess plantprocess) throws Exception  
    {
		// Captured once, so the log header, internet orders, day-of-week and delivery dates all
		// use the same moment for the whole run.
		Date currentDate = new Date(Calendar.getInstance().getTime().getTime() );
		
		// Stays -1 when the plant process has no job, and is passed to the log file that way.
		long absLogProcessJobID = -1;
		
		// With no plant process no log is created and no file is touched.
		if(plantprocess != null)
		{
			AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
			if(absLogProcessJob != null)
			{
				absLogProcessJobID = absLogProcessJob.getID();
			}
			
			int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
			// The log takes its file name from the process, a text form of the last-run timestamp,
			// the job ID and the plant's destination setting.
			log  = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),ABSUtil.getTimestampToString(plantprocess.getLastRun()),absLogProcessJobID,settingLogDestination);

			String btrievePath = ABSUtil.getDictionaryLoc();
			// Ends in "hscan." so the ".odb" and ".old" extensions can be appended, e.g.
			// <dictionary>/data/hscan.odb and <dictionary>/data/hscan.old.
			btrievePath = btrievePath + File.separatorChar + "data" + File.separatorChar + "hscan."; 

			String pathPlusExt = btrievePath + "odb";
			
			// Counts delivery variations stored for the current BG block; it is reset at each BG
			// line and reported when the next block starts and again in the final block.
			int noLines = 0;
			// Cleared by any lookup or parse failure that makes a line be skipped; it only picks
			// which summary message is sent at the end.
			boolean importOK = true;
    
			// First step, check that the btrieve import file hscan.odb exists.
			// If not, abort operation.
			File f = new File(pathPlusExt);
			FileReader fre1 = null;
			BufferedReader bufIne1 = null;
    	
			try
			{
				// A missing file is reported to the server log and, through the catch below, to
				// the run log, and then the import stops before anything is renamed.
				if (!f.exists())
				{
					String msg = res.getString("msgProcessError_FileDoesNotExist") + ": " + pathPlusExt;
					ExceptionHandlerServer.addToLog(res.getString("Error") + " " + msg);

					throw new ServerArchipelException(msg);
				}
    		    
				// Opening and reading one line here makes an unreadable file fail before it is
				// renamed.
				fre1 = new FileReader(f);
				bufIne1 = new BufferedReader(fre1);
				String lne1 = null;
    		
				if	( ( (lne1 = bufIne1.readLine() )	!= null ) )
				{
				};

			}
			catch(Exception ex)
			{
				String msg = res.getString("Error") + " " + ex.getMessage();			
				
				log.addMessageLine(msg);
				throw ex;
			} 
			finally
			{
				// A failure to close is only handled, so it cannot hide the outcome of the check.
				try 
				{
					if(bufIne1 != null) 
					{
						bufIne1.close();
					}
					
					if(fre1 != null) 
					{
						fre1.close();
					}
										
				}
				catch (IOException ex)
				{
					ExceptionHandlerServer.handle(ex);
				}
			}    	


			// Rename the Btrieve file to hscan.old
			try
			{   
				
				File fold = new File(btrievePath + "old");
				// Removes a hscan.old left by an earlier run so the rename has a free target.
				fold.delete();
						
				// renameTo reports failure by returning false rather than throwing, hence the
				// explicit check. After the rename hscan.odb no longer exists, so a later run
				// finds no file to import again.
				if (!f.renameTo(new File(btrievePath + "old")))
				{
					throw new ServerArchipelException(res.getString("Failed_to_rename_file"));
				}
			}
			catch(Exception ex)
			{
				// A failed rename is logged and rethrown, so no line is read.
				String msg = res.getString("Failed_to_rename_file");
				
				log.addMessageLine(msg);
				throw ex;
			}

			// All further reading uses the renamed copy.
			f = new File (btrievePath + "old");
			boolean newErrorLog = true;

			FileReader fr = null;
			BufferedReader bufIn = null;
   
			try
			{
				fr = new FileReader(f);
				bufIn = new BufferedReader(fr);
				
				String msg1 = "HHT Import log for " + currentDate + "\r\n";
				String msg2 = "Import file = " + pathPlusExt + "\r\n";
				String msg3 = "\r\n" + Calendar.getInstance().getTime().toString() + "\r\n";		
				
				// Header of the run log: the date, the import file name, then the current time.
				log.addMessageLine(msg1);
				log.addMessageLine(msg2);
				log.addMessageLine(msg3);
				
				String line = null;
				String dummy = null;
				// These values carry over from a BG line to the product lines after it: customer
				// code, customer ID and department ID stay until the next BG line changes them.
				String oldCustomer = null;
				long custId = 0;
				long deptID = 0;
				long productID = 0;
				// Entity objects are made once and reused for every line; each use sets the fields
				// it needs before calling the persistence layer.
				Department department = new Department();
				Customer customer = new Customer();
				DistributionPoint distributionPoint = new DistributionPoint();
				DistributionPoint firstDistributionPoint = new DistributionPoint();
				DeliveryVariations deliveryVariations = new DeliveryVariations();
				ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
				SizeDefinition firstSizeDefinition = new SizeDefinition();
				FinishingMethod firstFinishingMethod = new FinishingMethod();
				Product product = new Product();
				// Set per BG block; null means no counting day was found, and product lines then
				// store nothing.
				Date deliveryDate = currentDate;
				// Today's day number, compared with Day.getDayNumber to choose the counting day.
				int currentDayNo = ABSUtil.getABSDayOfWeek(currentDate);
				int countDayNo = 0;
				// Filled by each BG line with the department's distribution points and read by the
				// product lines after it.
				ArrayList allDP = null;
				// lineOK marks whether the current BG block may be used; productOK marks whether
				// the current product line may be used.
				boolean lineOK = true;
				boolean productOK = true;
				
				try
				{
					while( (line = bufIn.readLine() ) != null)
					{

						String msg = null;
										
						// 1 Read segment "BG"
						dummy = line.substring(11, 13);
						if(dummy.equals("BG") )
						{
							lineOK = true;
							// Reports the count of the block that is ending; the first BG line has
							// no earlier block, so nothing is written.
							if (oldCustomer != null)
							{
								msg = "\t\t" + res.getString("Imported") + " " + noLines + " " + res.getString("lines_") + "\r\n";
								log.addMessageLine(msg);
							};
							noLines = 0;
							// Get the customer number
							dummy = line.substring(0, 6);
							dummy = HelperTools.trimLeadingChar(dummy, '0');
							
							// If new customer # does not correspond to the parsing of the file, reload objects
							if ( (oldCustomer == null) || (!dummy.equals(oldCustomer) ) )
							{
								msg = res.getString("Customer_") + " " + dummy + " ";
								log.addMessageLine(msg);
								
								oldCustomer = dummy;
								try
								{
									// An exception from the lookup counts as customer not found;
									// lineOK is cleared so this block's department step and its
									// product lines are skipped.
									custId = HelperService.getIDByCode("CUSTOMER", "LEGACYCUSTOMERNUMBER", "CUSTOMER_ID", dummy);
								}
								catch(Exception e)
								{
									msg = "\r\n\t\t" + res.getString("Customer_not_found_") + "\r\n";
									log.addMessageLine(msg);

									ExceptionHandlerServer.handle(e, res.getString("Import_HHT"), res.getString("Customer_not_found_"), false, true);
									lineOK = false;
									importOK = false;
								}

								if (lineOK == true)
								{
									customer.setID(custId);
									try
									{
										// Loads the customer's data, including the
										// import-occupancy flag read below for each department.
										pdCustomer.loadInfo(customer);
										msg = customer.getName() + "\r\n";
										log.addMessageLine(msg);
									}
									catch(Exception e)
									{
										msg = "\t\t" + res.getString("Customer_not_loaded_") + "\r\n";
										log.addMessageLine(msg);
										ExceptionHandlerServer.handle(e, res.getString("Import_HHT"), res.getString("Customer_not_loaded_"), false, true);
										lineOK = false;
										importOK = false;
									}
								}
							}

							if (lineOK == true)
							{   // Department of the "BG" line
								// Columns 7–9 hold the department code, looked up within the
								// current customer's ID.
								dummy = line.substring(7, 10);
								dummy = HelperTools.trimLeadingChar(dummy, '0');
								msg = "\t"+ res.getString("Department_") + " " + dummy + " ";
								log.addMessageLine(msg);
									
								try
								{
									deptID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "LEGACYDEPARTMENTCODE", dummy, "CUSTOMER_ID", Long.valueOf(custId));
									// Occupancy is read from the file and stored only for
									// customers whose flag is set; otherwise only the department
									// ID is resolved.
									if (customer.isImportOccupancyHHT() == true)
									{
										department.setID(deptID);
										pdDepartment.load(department);
										short oldOccupancy = department.getOccupancy();
										// Columns 14–16 hold the occupancy. Example: stored 80 and
										// field "095" give 95, so the department is stored,
										// committed and logged as changed from 80 to 95; equal
										// values only log the description and percentage.
										dummy = line.substring(14, 17);
										if (oldOccupancy != Short.parseShort(dummy) )
										{
											msg = department.getDescription() + "\r\n";
											log.addMessageLine(msg);
		
											department.setOccupancy(Short.parseShort(dummy) );
											// Each store is committed on its own; a failure is
											// rolled back and logged but does not clear lineOK or
											// importOK, so the block goes on.
											try
											{
											   pdDepartment.store(department);
											   Transaction.commit();
											   msg= "\t\t" + res.getString("Changed_occupancy") + " " + oldOccupancy + res.getString("to")  + " " + Short.parseShort(dummy) + "\r\n";
											   log.addMessageLine(msg);
											}
											catch(Exception e)
											{
											   Transaction.rollback();
											   msg= "\t\t" + res.getString("Occupancy_of") + "\r\n";
											   log.addMessageLine(msg);
											   ExceptionHandlerServer.handle(e, res.getString("Import_HHT"), res.getString("Occupancy_of1"), false, true);
											}
										}
										else {						
											msg = department.getDescription() + " " + Short.parseShort(dummy) + "%\r\n";
											log.addMessageLine(msg);
										};
									}
								}
								catch(ServerArchipelException e)
								{
									msg = "\r\n\t\t" + res.getString("Department_not_found_") + "\r\n";
									log.addMessageLine(msg);
									ExceptionHandlerServer.handle(e, res.getString("Import_HHT"), res.getString("Department_not_found_1"), false, true);
									lineOK = false;
									importOK = false;
								}

								if (lineOK == true)
								{   
									try 
									{
										// The department's counting days are sorted before the
										// scan, because the loop below stops at the first day
										// number above today.
										ArrayList countDays = pdStockCountScheduleDist.getCountingDaysForDepartment(deptID);                        
										
										Collections.sort(countDays);
										
										Iterator itday = countDays.iterator();
										
										// Determine what is the relevant day to import
										// the ProductLines for
										Day day = null;
										Day countDay = null;
										countDayNo = 0;
										
										// Keeps the last counting day not after today. Example:
										// days 2 and 5 with today 4 give day 2; with today 6 they
										// give day 5.
										while(itday.hasNext())
										{
											day = (Day)itday.next();
											if(day.getDayNumber() <= currentDayNo)
											{
												countDayNo = day.getDayNumber();  
												countDay = day;
											}
											else
											{
												break;
											}
										}
										
										// if no counting day up to the current day is found, take the biggest one 
										if( (countDayNo == 0) && (countDays.size() > 0) )
										{
											countDayNo = ( (Day)countDays.get(countDays.size() - 1) ).getDayNumber();
										} 
										
										deliveryDate = null;
										
										// With no counting days countDayNo stays 0 and
										// deliveryDate stays null, so the block's product lines
										// are skipped.
										if(countDayNo > 0)
										{
											// The delivery date is the current date, or the next day when the
											// counting day is the current day and the department is not packed yet
											deliveryDate = currentDate;
											
											// countDay is set whenever this test holds: the
											// fallback only picks a day above today, so it can
											// never match today.
											if(countDayNo == currentDayNo)
											{
												// check if department have been already packed on that day
												if(!pdStockCountScheduleDist.isDepartmentPackedOnDay(deptID, countDay.getID()))
												{
													// When today is the counting day and the department
													// has not been packed on it yet, the variations are
													// dated tomorrow; otherwise today.
													deliveryDate = HelperTools.getDatePlusDays(currentDate, 1);
												}
											}                                
										}
									}
									catch (Exception e)
									{
										// A failure in the day search skips this block's product
										// lines and marks the import as not OK.
										ExceptionHandlerServer.handle(e, res.getString("Import_HHT"), res.getString("Error_determining"), false, true);
										msg =  "\t\t" + res.getString("Import_HHT") + " " + dummy + " " + res.getString("Error_determining") + "\r\n";
										log.addMessageLine(msg);
										lineOK = false;
										importOK = false;
									}

									if (lineOK == true)
									{
										try 
										{
											// The loaded distribution points are kept in allDP and
											// reused for every product line of this block.
											allDP = pdDistributionPoint.loadAll(deptID, true);               

											// Variations with these origins for each distribution point are set to processed
											SelectionCriteria sc = new SelectionCriteria(); 
											sc.addCondition("distributionpoint_id", 1, Long.valueOf(distributionPoint.getID()), 9);
											sc.addCondition("origin", 2, Integer.valueOf(1), 9);
											sc.addCondition("origin", 2, Integer.valueOf(3), 9);
											sc.addCondition("origin", 2, Integer.valueOf(6), 9);
											sc.addCondition("origin", 2, Integer.valueOf(7), 9);
												 
											Iterator it = allDP.iterator();
											// Makes sure the message about earlier variations is
											// logged only once per block, and only after a
											// successful store.
											boolean firstDelete = false;
											while(it.hasNext())
											{
												distributionPoint = (DistributionPoint)it.next();
												
												sc.setValue(0, distributionPoint.getID());

												// Each matching variation is marked processed and
												// committed on its own, so one failure is logged and
												// the rest still go through.
												ArrayList delVar = pdDeliveryVariations.getCollection(sc);

												Iterator itd = delVar.iterator();
												
												while(itd.hasNext())
												{
													deliveryVariations = (DeliveryVariations)itd.next();
													deliveryVariations.setProcessed(true);
													
													try
													{
														pdDeliveryVariations.store(deliveryVariations);
														Transaction.commit();
														if(firstDelete == false) {
															firstDelete = true;
															msg =    "\t\t" + res.getString("Deleted_old_delivery") + "\r\n";
															log.addMessageLine(msg);
														};
													}
													catch(Exception ex)
													{
														Transaction.rollback();
														msg = "\t\t" + res.getString("Error_processing") + ex.getMessage() + "\r\n";
														log.addMessageLine(msg);

														ExceptionHandlerServer.handle(ex, res.getString("Import_HHT"), res.getString("Error_processing"), false, true);
													}
												}
 
												// Create an internet order with status 3 for the distribution point
												InternetOrder io = new InternetOrder();
												io.setStatus(3);
												io.setDate(currentDate);
												io.setDistributionPoint(distributionPoint);
												try
												{
													pdInternetOrder.create(io);
													Transaction.commit();	
												}
												catch (Exception e)
												{
													Transaction.rollback();
													msg =  "\t\t" + res.getString("ErrorCreatingInternetOrder") + e.getMessage() + "\r\n";	
													log.addMessageLine(msg);
													ExceptionHandlerServer.handle(e, res.getString("Import_HHT"), res.getString("ErrorCreatingInternetOrder"), false, true);
												}
											}
										} 
										catch(Exception e)
										{
											ExceptionHandlerServer.handle(e, res.getString("Import_HHT"), res.getString("Error_getting"), false, true);
											msg = "\t\t" + res.getString("Import_HHT") + " " + dummy + " " + res.getString("Error_getting") + "\r\n";
											log.addMessageLine(msg);
											lineOK = false;
											importOK = false;
										}
									}
								}                         
							}
						}
						else 
						{
							// Product lines are used only inside a valid block with a counting
							// day; lines before the first BG line are skipped because countDayNo
							// starts at 0.
							if (lineOK == true && countDayNo > 0)
							{
								productOK = true;
								// Product line
								dummy = line.substring(11, 17);
								dummy = HelperTools.trimLeadingChar(dummy, '0');                  
													 
								try
								{
									// Checks only that the code is numeric; the parsed value is
									// discarded and a non-numeric code is logged as not found.
									Integer.parseInt(dummy);
								}
								catch(Exception e)
								{
									msg = "\t\t" + res.getString("tproxyPL_Message14") + " " + dummy + " " + res.getString("not_found_") + "\r\n";
									log.addMessageLine(msg);

									ExceptionHandlerServer.handle(e, res.getString("Import_HHT"), res.getString("tproxyPL_Message14") + dummy + res.getString("not_found_"), false, true);
									productOK = false;
									importOK = false;
								}
								
								if (productOK == true)
								{
									try
									{
										// The code is looked up first as a legacy product code,
										// then as a plain product code; only when both lookups
										// fail is the product skipped.
										productID = HelperService.getIDByCode("PRODUCT", "LEGACYPRODUCTCODE", "PRODUCT_ID", dummy);
										
										product.setID(productID);
									}
									catch(Exception e)
									{
										try
										{
											productID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", dummy);
											
											product.setID(productID);
										}
										catch (Exception ex)
										{
											msg = "\t\t" + res.getString("tproxyPL_Message14") + " " + dummy + " " + res.getString("not_found_") + "\r\n";
											log.addMessageLine(msg);

											ExceptionHandlerServer.handle(ex, res.getString("Import_HHT"), res.getString("tproxyPL_Message14") + " " + dummy + " " + res.getString("not_found_"), false, true);
											productOK = false;
											importOK = false;
										}
									}
								}
								
								if (productOK == true)
								{
									// Adds up the norm amount for the counting day over all
									// distribution points of the department. Example: norms of 10
									// and 5 give a total of 15.
									Iterator itdp = allDP.iterator();
									int productAmount = 0;
									boolean first = true;
									while(itdp.hasNext())
									{
										distributionPoint = (DistributionPoint)itdp.next();  
										plpdp.setProduct(product);
										plpdp.setDistributionPoint(distributionPoint);
										 
										try 
										{
											// A failure for one point is handled and the total
											// goes on without that point's amount.
											productAmount += pdProductListPerDistributionPoint.getTotalAmountForDay(plpdp, countDayNo) ;
										}
										catch (Exception e)
										{
											ExceptionHandlerServer.handle(e, res.getString("Import_HHT"), res.getString("Error_getting_norm"), false, true);
										} 
										// The first point that has a norm stock for the product
										// supplies the distribution point, size definition and
										// finishing method of the new variation.
										if	(first == true)
										{
											try 
											{
												// Take the norm stock values of the first distribution point that has one for the product
												plpdp = (ProductListPerDistributionPoint)pdProductListPerDistributionPoint.getNormStockForDipAndProduct(distributionPoint.getID(), productID);
												
												if	(plpdp != null)
												{
													// Get all the necessary information to create the delivery variation
													first = false;
													firstDistributionPoint = plpdp.getDistributionPoint();
													firstSizeDefinition = plpdp.getSizeDefinition();
													firstFinishingMethod = plpdp.getFinishingMethod();
												}
												else
												{
													// A fresh object replaces the null result, so the
													// next iteration can still set product and
													// distribution point on plpdp.
													plpdp = new ProductListPerDistributionPoint();
												} 
											} 
											catch (Exception e)
											{
												ExceptionHandlerServer.handle(e, res.getString("Import_HHT"), res.getString("Error_getting_norm1"), false, true);
											} 
										} 
									}
									// With no norm stock at any point there is nothing to take the
									// variation details from, so the product is skipped.
									if	(first == true)
									{
										msg = "\t\t" + res.getString("There_is_no_norm") + " " + dummy + ".\r\n";
										log.addMessageLine(msg);
										
										productOK = false;
										importOK = false;
									}
									if (productOK == true && deliveryDate != null)
									{
										// Create new delivery variation
										try
										{
											// Columns 18–21, trimmed, hold the amount that is
											// subtracted. Example: total 15 and field "  12" give
											// a variation of 3; a result of 0 stores nothing, and
											// a negative result is stored as it is.
											int soldAmount = Integer.parseInt(line.substring(18, 22).trim());
										 
											productAmount = productAmount - soldAmount;
										
											if( (productAmount != 0)  )
											{
												deliveryVariations.setAmount(productAmount);
												deliveryVariations.setDeliveryDate(deliveryDate);
												deliveryVariations.setDistributionPoint(firstDistributionPoint);
												deliveryVariations.setFinishingMethod(firstFinishingMethod);
												deliveryVariations.setFixedAmount(false);
												// Stored with origin 2, not processed and not fixed,
												// dated with the block's delivery date.
												deliveryVariations.setOrigin(2);
												deliveryVariations.setPackingNote(null);
												deliveryVariations.setProcessed(false);
												deliveryVariations.setProduct(product);
												deliveryVariations.setReference(null);
												deliveryVariations.setSizeDefinition(firstSizeDefinition);
												try
												{
													// When the create fails, an existing unprocessed
													// stock-count variation is updated instead; both
													// paths count as an imported line, and only when
													// both fail is the error logged.
													pdDeliveryVariations.create(deliveryVariations);
													Transaction.commit();
													noLines++;
												}
												catch (Exception uce)
												{
													try {
														pdDeliveryVariations.updateNotProcessedStockCountDeliveryVariation(deliveryVariations);
														Transaction.commit();
														noLines++;
													} catch (Exception exc) {
														Transaction.rollback();
														msg = "\t\t" + res.getString("Error_creating") + " " + product.getCode() + "\r\n";
														log.addMessageLine(msg);

														ExceptionHandlerServer.handle(exc, res.getString("Import_HHT"), res.getString("Error_creating1") + " " + product.getID(), false, true);
													};
												}		                                 
											}
										}
										catch (Exception e)
										{
											ExceptionHandlerServer.handle(e);
										};
									}
								}
							}
						}                
					}
				}
				catch (IOException ex)
				{
					ExceptionHandlerServer.handle(ex);
				}
			}
			catch(ServerArchipelException ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
			finally 
			{
				// Writes the count of the last block, which no later BG line reports.
				String msg= "\t\t" + res.getString("Imported") + " " + noLines + " " + res.getString("lines_") + "\r\n";
				log.addMessageLine(msg);
				
				try
				{
					if(bufIn != null)
					{
						bufIn.close();
					}
					if(fr != null)
					{
						fr.close();
					}
				}
				catch (IOException ex)
				{
					ExceptionHandlerServer.handle(ex);
				} 	    

				// importOK chooses the success or failure message, sent to serverUI when it is set
				// and to the server log otherwise.
				if (importOK == false)
				{
					if(serverUI != null)
					{
						serverUI.addMessage(res.getString("Import_HHT_counts_NOT"));			
					}
					else
					{
						ExceptionHandlerServer.addToLog(res.getString("Import_HHT_Import_HHT"));
					}
				}
				else
				{
					if(serverUI != null)
					{
						serverUI.addMessage(res.getString("Import_HHT_counts"));	
					}
					else
					{
						ExceptionHandlerServer.addToLog(res.getString("Import_HHT_Import_HHT1"));
					}
				};
					
				try
				{
					if(log != null)
					{
						// Ends the run log; a failure here is only logged so it cannot hide the
						// import result.
						log.end();
					}
				}
				catch(Exception ex)
				{
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			}
		}

	  }

	/**
	 * exports the fixed information (customer, day, department, product 
	 * and occupancy per department) to a txt format. 
	 */
	public void exportFixedInfoToHHT(CallbackObject progress, long customerID) throws ServerArchipelException{
			
		// Wraps the callback: startProcess begins reporting, every message goes through
		// setMessage, and endProcess is called again in the finally block.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		BufferedWriter f = null;
		BufferedWriter f1 = null;
		FileWriter fw1 = null;
		FileWriter fw2 = null;
		FileWriter fw3 = null;
		FileWriter fw4 = null;
		try{		
			proxyPL.startProcess();	
			// Files go to <dictionary>/EXP/, which is created if missing; each file is opened with
			// a fresh writer, so earlier exports are overwritten.
			String path = ABSUtil.getDictionaryLoc()+File.separatorChar+"EXP"+File.separatorChar;
			File dir = new File(path);
			if (!dir.isDirectory())
			{
				dir.mkdirs();
			};
			
			ArrayList productList = new  ArrayList();
			
			Customer customer = null;
			try			{
				// If the customer cannot be loaded, the export reports it and stops before any
				// file is created.
				customer = helperService.genericLoad(customerID, Customer.class);
			}
			catch (Exception e){
				proxyPL.setMessage(res.getString("tproxyPL_Message"));	
				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(e);		
				return;
			}
			
	
			//creation file customer
			try			
			{
				// HRELHC.ODB holds a single customer line: a six-digit number, a tab, then the
				// name.
				fw1 = new FileEncodingWriter(path+"HRELHC.ODB");
				f = new BufferedWriter(fw1);
			}
			catch (Exception ex)
			{
				proxyPL.setMessage(res.getString("tproxyPL_Message1")+ SPACE + ex.getMessage());	
				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(ex);		
				return;
			}
			// The legacy number is used when set, otherwise the customer number, left-padded with
			// zeros to six digits. Example: 42 becomes "000042"; a seven-character number stops
			// the export, leaving HRELHC.ODB created but empty.
			String customer_nr = customer.getLegacyCustomerNumber();
			if (customer_nr == null || customer_nr.equals(""))
			{
				customer_nr = String.valueOf(customer.getNumber());
			}
			while (customer_nr.length() < 6)
			{
				customer_nr = "0" + customer_nr;
			}
			if (customer_nr.length()>6)
			{
				proxyPL.setMessage(res.getString("tproxyPL_Message2")+SPACE+customer_nr+SPACE+res.getString("tproxyPL_Message3"));	
				proxyPL.endProcess(session);	
				return;
			}
			String customer_name = customer.getName();			
			// Names are cut to 25 characters; shorter names are written unpadded.
			if(customer_name.length()>25)
			{
				customer_name = customer_name.substring(0,25);
			}
			try {
				f.write(customer_nr);
				f.write('\t');
				f.write(customer_name);
				// The writer is closed here because f is reused for the next files.
				f.close();
			}
			catch (Exception e)
			{
				proxyPL.setMessage("\t"+res.getString("proxyPL_Message4")+" " + e.getMessage());	
				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(e);			
				return;
			}
	
			//creation file	day
			try
			{
				fw2 = new FileEncodingWriter(path+"HDAGHC.ODB");
				f = new BufferedWriter(fw2);
			}
			catch (Exception ex)
			{
				proxyPL.setMessage("\t"+res.getString("proxyPL_Message5") + " " + ex.getMessage());	
				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(ex);			
				return;
			}
			
			ArrayList days = null;
			try
			{
				// Every Day is exported, not only the customer's counting days.
				days = helperService.genericGetAll(null, Day.class);
			}
			catch (Exception e)
			{
				proxyPL.setMessage("\t"+res.getString("proxyPL_Message6"));	
				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(e);		
				return;
			}
	    	    	
			if (days != null){
				try{
				Iterator it = days.iterator();
					while(it.hasNext()){
						Day day = (Day)it.next();
						// One line per day: day number, a tab, then the description in the
						// customer's language, or nothing when that language has no description.
						f.write(String.valueOf(day.getDayNumber()));
						f.write('\t');
						if(day.getDescription(customer.getLanguage())!=null)
						{
							f.write(day.getDescription(customer.getLanguage()).getDescription());
						}
						else 
						{
							f.write("");
						}
						f.newLine();
					}
				f.close();
				} catch (Exception e){
					proxyPL.setMessage(res.getString(" proxyPL_Message") + " " + e.getMessage());	
					proxyPL.endProcess(session);	
					ExceptionHandlerServer.handle(e);		
					return;
				}					
			}
			//creation file	key department
			try			
			{
				// HAFDHC.ODB gets a line per department through f, while HARTHC.ODB, opened next
				// through f1, gets the product keys; both stay open during the department loop.
				fw3 = new FileEncodingWriter(path+"HAFDHC.ODB");
				f = new BufferedWriter(fw3);
			}
			catch (Exception ex)
			{
				proxyPL.setMessage("\t"+res.getString("proxyPL_Message7")+" " + ex.getMessage());	
				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(ex);			
				return;
			}
			
			//creation file	key to products
			try			
			{
				fw4 = new FileEncodingWriter(path+"HARTHC.ODB");
				f1 = new BufferedWriter(fw4);
			}
			catch (Exception ex)
			{
				proxyPL.setMessage("\t"+res.getString("proxyPL_Message8")+" " + ex.getMessage());	
				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(ex);			
				return;
			}
			
			ArrayList departments = null;
			
			try
			{
				// Departments of the customer, each giving a department line and its distribution
				// points' products.
				departments = pdStockCountSchedule.getAllDeptForCustomer(customerID);
			}
			catch(Exception e)
			{
				proxyPL.setMessage("\t" + res.getString("proxyPL_Message9"));
				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(e);		
				return;
			}
			
			if (departments != null){
				try
				{			
					Iterator it = departments.iterator();
					String descr = "";
					while(it.hasNext())
					{
						Department dep = (Department)it.next();
						String dep_nr = dep.getLegacyDepartmentCode(); 	
						// The legacy department code is used when set, otherwise the department
						// number; it must parse as an integer and have at most three characters,
						// or the department and its products are skipped.
						if (dep_nr == null || dep_nr.equals("")){
							dep_nr = String.valueOf(dep.getNumber());
						}
						// Data are exported only if number of the department is integer
						boolean error_flag = false;
						try
						{
							Integer.parseInt(dep_nr);
						}
						catch(NumberFormatException e)
						{
                            String msg = res.getString("tproxyPL_Message10") + " "+ dep_nr + " " + res.getString("tproxyPL_Message11");																									 																
							proxyPL.setMessage(msg);
							error_flag = true;
						}
						if (error_flag)
						{
							continue;
						}
						if(dep_nr.length()>3)
						{
						String msg_e = res.getString("tproxyPL_Message10") + " "+ dep_nr + " " + res.getString("tproxyPL_Message12");																									 																
						proxyPL.setMessage(msg_e);
						continue;
						}
						f.write(customer_nr);
						f.write('\t');
						// Example: "7" is written as "007"; "1234" was already skipped by the
						// length test.
						while(dep_nr.length()<3)
						{
							dep_nr = "0"+dep_nr;
						}
						f.write(dep_nr);
						f.write('\t');
						descr = dep.getDescription();
						if (descr.length()>25)
						{
							descr = descr.substring(0,25);
						}
						f.write(descr);
						f.write('\t');
						// Occupancy is padded to three digits, e.g. 5 becomes "005"; the line is
						// customer number, department, description cut to 25 characters, and
						// occupancy, separated by tabs.
						String occupancy = String.valueOf(dep.getOccupancy());

						while(occupancy.length()<3)
						{
							occupancy = "0" + occupancy;
						}
						f.write(occupancy);
						f.newLine();		
						ArrayList distribpoints = dep.getDistributionPoints();
						if (distribpoints != null){
							Iterator it1 = distribpoints.iterator();
							while(it1.hasNext())
							{
								DistributionPoint dp = (DistributionPoint)it1.next();
								ArrayList products = null;
								
								try
								{
									// A failure for one distribution point is reported, products
									// stays null and that point is skipped.
									products = pdProductListPerDistributionPoint.getAllProductListPerDistributionPoint(dp.getID(), true);
								}
								catch (Exception e)
								{
									proxyPL.setMessage(res.getString("proxyPL_Message1113")+" " + dp.getDistributionPointNumber());
								}
					
								if (products != null){
									Iterator it2 = products.iterator();
									while(it2.hasNext())
									{
										Product p = (Product)it2.next();
										String code = p.getLegacyProductCode();
										if (code == null || code.equals("")){
											code = p.getCode();
										}
										// Padding comes before the checks: "123" becomes "000123",
										// "A12" becomes "000A12" and fails the numeric test, and a
										// seven-digit code fails the length test.
										while (code.length() < 6){
											code = "0"+ code;
										}
										error_flag = false;
										try
										{
											Integer.parseInt(code);
										}
										catch(NumberFormatException e)
										{
											String msg = res.getString("tproxyPL_Message14")+" " + code + " "+ res.getString("tproxyPL_Message15");
											proxyPL.setMessage(msg);
											error_flag = true;
										}
										if (error_flag)
										{
											continue;
										}
										
										if (code.length()>6)
										{
											String msg =  res.getString("tproxyPL_Message14")+" " + code + " "+ res.getString("tproxyPL_Message16");
											proxyPL.setMessage(msg);											
											continue;
										}
										//export the product key to a separate file only once
										if(!productList.contains(p.getID()))
										{
											f1.write(customer_nr);
											f1.write('\t');
											f1.write(code);
											f1.write('\t');
											String descrProd ="";
											// A missing description in the customer's language
											// leaves the description empty instead of stopping the
											// export.
											try{
												descrProd = p.getDescription(customer.getLanguage()).getDescription();
											} catch (NullPointerException e){}
											if (descrProd.length()>25)
											{
												descrProd = descrProd.substring(0,25);
											}
											f1.write(descrProd);
											f1.newLine();
											productList.add(Long.valueOf(p.getID()));
										}
									}
								}
							}
						}
					}
				}
				catch(IOException e)
				{
					proxyPL.setMessage(res.getString(" proxyPL_Message50") + " " + e.getMessage());	
					proxyPL.endProcess(session);	
					ExceptionHandlerServer.handle(e);	
					return;
				}
			}
			
			
			// Success message naming the customer number and the export folder.
			proxyPL.setMessage(res.getString("msgExport_files_for_customer")+" "+customer.getNumber()+" "+res.getString("msgcreated_succesfully_in")+" " + ABSUtil.getDictionaryLoc() +File.separatorChar+"EXP");	
		}		catch (ProcessCancelledException pce)		{
			ExceptionHandlerServer.handleWithLogOnly(pce, pce.getMessage());
			return;
		}		
		finally		{
			// Closes each writer that was opened, whatever path led here, then ends the progress
			// report.
			try			{
				if(f!=null){f.close();};
				if(f1!=null){f1.close();};
				if(fw1!=null){fw1.close();};
				if(fw2!=null){fw2.close();};
				if(fw3!=null){fw3.close();};
				if(fw4!=null){fw4.close();};
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
			proxyPL.endProcess(session);
		}	
	}
		
	/**
	 * exports the stock count schedule to a txt format. 
	 */
	public void exportStockCountScheduleToHHT(CallbackObject progress,long customerID, String minStockCountSchedule, String maxStockCountSchedule) throws ServerArchipelException{
	
		// Same EXP folder as the fixed export; the folder is created before progress reporting
		// starts.
		String path = ABSUtil.getDictionaryLoc()+File.separatorChar+"EXP"+File.separatorChar;
		File dir = new File(path);
		BufferedWriter opnamead= null;
		BufferedWriter opnameaa= null;
		FileWriter fw5 = null;
		FileWriter fw6 = null;
		if (!dir.isDirectory()){
			dir.mkdirs();
		};
		 ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		try{
			proxyPL.startProcess(); 
				Customer customer = null;
				try        {
					customer = helperService.genericLoad(customerID, Customer.class);
				}        catch (Exception e){
						proxyPL.setMessage(res.getString("tproxyPL_Message"));
					proxyPL.endProcess(session);	
					ExceptionHandlerServer.handle(e);
					return;
				}
			
			// Same customer number rule as the fixed export; the progress message shows the number
			// before padding.
			String customer_nr = customer.getLegacyCustomerNumber();
			if (customer_nr == null || customer_nr.equals("")){
				customer_nr = String.valueOf(customer.getNumber());
			};
			proxyPL.setMessage("Export customer " + customer_nr);

			while (customer_nr.length() < 6){
					customer_nr = "0"+customer_nr;
			}
							
			if (customer_nr.length()>6){
				proxyPL.setMessage(res.getString("tproxyPL_Message2")+SPACE+customer_nr+SPACE+res.getString("tproxyPL_Message3"));
				proxyPL.endProcess(session);	
				return;
			}

			//creation File OPNAMEAD
			try			{
				// OPNAMEAD.ODB holds the counting schedule: the customer number, then day headers,
				// each followed by its departments.
				fw5 = new FileEncodingWriter(path+"OPNAMEAD.ODB");
				opnamead = new BufferedWriter(fw5);
			}			catch (Exception ex)			{
 				proxyPL.setMessage(res.getString("tproxyPL_Message18")+" " + ex.getMessage());
 				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(ex);
				return;
			}
		 
			//creation file OPNAMEAA
			try				{
				// OPNAMEAA.ODB holds, for each department, a header followed by its product codes.
				fw6 = new FileEncodingWriter(path+"OPNAMEAA.ODB");
				opnameaa = new BufferedWriter(fw6);
			}				catch (Exception ex)				{
 				proxyPL.setMessage(res.getString("proxyPL_Message1119")+" " + ex.getMessage());
 				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(ex);
				return;			}

			ArrayList days = null;
			try				{
				days = helperService.genericGetAll(null, Day.class);
			}			catch (Exception e)				{
				proxyPL.setMessage("\t"+res.getString("proxyPL_Message6"));
				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(e);
				return;	}
			
		try {
			// The first line of OPNAMEAD is the padded customer number.
			opnamead.write(customer_nr);	
			opnamead.newLine();	
		} 		catch (Exception e){
				proxyPL.setMessage(res.getString("tproxyPL_Message20")+" " +e.getMessage());
				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(e);
				return;
		};				

			//write file OPNAMEAD
			boolean error_flag = false;								
			if (days != null)				{
				try					{
					Iterator it = days.iterator();
					// Each day writes "D" and its number, then the three-digit codes of the
					// departments scheduled that day within the given bounds. Example: day 2 with
					// departments 5 and 12 gives "D2", "005", "012".
					while(it.hasNext())	{
					error_flag = false;
						Day day = (Day)it.next();
						opnamead.write("D"+String.valueOf(day.getDayNumber()));
						opnamead.newLine();
							ArrayList departments = null;
						
						try
						{
								// The min and max schedule values are passed through as strings;
								// their meaning is left to the lookup.
								departments = pdStockCountSchedule.getAllDeptScheduledForCustomer(customerID, minStockCountSchedule, maxStockCountSchedule, day.getID());
						}
						catch (ServerArchipelException e)
						{
							// A failed lookup leaves departments null, so the day header is still
							// written but no departments follow it.
							proxyPL.setMessage(res.getString("tproxyPL_Message21")+ " " + day.getDescription(customer.getLanguage()));
						}
						
						if (departments == null){
							continue;
						}
						Iterator it1 = departments.iterator();
							while(it1.hasNext())				{	
								Department dep = (Department)it1.next();
								error_flag=false;									
								String dep_nr = dep.getLegacyDepartmentCode();
								// The department code rules match the fixed export: the legacy
								// code or the number, numeric, at most three characters, and
								// zero-padded.
								if (dep_nr == null || dep_nr.equals("")){
									dep_nr = String.valueOf(dep.getNumber());
								}
								try					{
									Integer.parseInt(dep_nr);
								}
								catch(NumberFormatException e)
								{
									String msg =  res.getString("tproxyPL_Message10") + " "+ dep_nr + " " + res.getString("tproxyPL_Message22") +  " " + day.getDescription(customer.getLanguage())+ " ";									
									proxyPL.setMessage(msg + res.getString("tproxyPL_Message23") );									
									error_flag = true;
								}

								if (error_flag)
								{
									continue;
								}						
								if(dep_nr.length()>3)
								{
									String msg = res.getString("tproxyPL_Message10") + " "+ dep_nr + " " + res.getString("tproxyPL_Message22") + " " +  day.getDescription(customer.getLanguage())+ " ";
									proxyPL.setMessage(msg + res.getString("tproxyPL_Message24") );
									
									continue;
								}
								while(dep_nr.length()<3)
								{
									dep_nr = "0"+dep_nr;
								}
								opnamead.write(dep_nr);
								opnamead.newLine();	
							}						
					}

			}
			catch(IOException e)
			{
				proxyPL.setMessage(res.getString("tproxyPL_Message20") + " " + e.getMessage());
				proxyPL.endProcess(session);	
				ExceptionHandlerServer.handle(e);	
				return;
			}

				
				
		}
			// writing file OPNAMEAA
			ArrayList departments = null;
			try	{
				// All departments of the customer, not only scheduled ones, go into OPNAMEAA.
				departments = pdStockCountSchedule.getAllDeptForCustomer(customerID);
			}			catch (Exception e)			{
				proxyPL.setMessage(res.getString("tproxyPL_Message25"));
				proxyPL.endProcess(session);					
				ExceptionHandlerServer.handle(e);				return;
			}
			// With no departments OPNAMEAA stays empty, and the export goes on to its success
			// message.
			if (departments == null){
				
			}
			else 
			{				
				try {
					Iterator it = departments.iterator();
					while(it.hasNext())					{
						error_flag=false;
						// productList is recreated for each department, so a product appears once
						// per department but may repeat under other departments.
						ArrayList productList = new  ArrayList();
						Department dep = (Department)it.next();
						String dep_nr = dep.getLegacyDepartmentCode(); 
						if (dep_nr == null || dep_nr.equals("")){
							dep_nr = String.valueOf(dep.getNumber());
						}
						try
						{
							Integer.parseInt(dep_nr);
						}
						catch(NumberFormatException e)
						{
							String msg = res.getString("tproxyPL_Message26")+" " + dep_nr + " "+ res.getString("tproxyPL_Message11");
							proxyPL.setMessage(msg);
							error_flag = true;
						}
						
						if (error_flag)
						{
							continue;
						}

						if(dep_nr.length()>3)
						{
							String msg = res.getString("tproxyPL_Message26")+" " + dep_nr + " "+ res.getString("tproxyPL_Message12");
							proxyPL.setMessage(msg);
							continue;
						}
						proxyPL.setMessage("Export department " + dep_nr);
						
						while(dep_nr.length()<3)
						{
							dep_nr = "0"+dep_nr;
						}
						// Department header: "A" followed by the three-digit code, e.g. "A007".
						opnameaa.write("A" + dep_nr);	
						opnameaa.newLine();	
						ArrayList distributionpoints = dep.getDistributionPoints();
						if (distributionpoints != null){
							Iterator it1 = distributionpoints.iterator();
							while(it1.hasNext()){
								DistributionPoint dp = (DistributionPoint)it1.next();
								// This lookup is not wrapped, unlike the fixed export; its
								// exception leaves the method after the finally block closes the
								// files.
								ArrayList products = pdProductListPerDistributionPoint.getAllProductListPerDistributionPoint(dp.getID(), false );
								if (products != null){
									Iterator it2 = products.iterator();
									while(it2.hasNext()){
										Product product = (Product)it2.next();
										if (productList.contains(product.getID())){
											continue;
										}
										String productCode = product.getLegacyProductCode();
										if(productCode==null || productCode.equals("")){
											productCode = product.getCode();
										} 
										// Product codes follow the same rules as the fixed export:
										// padded to six digits, then skipped when non-numeric or
										// longer than six.
										while(productCode.length()<6){
											productCode = "0"+productCode;
										}
										
										error_flag = false;
										try
										{
											Integer.parseInt(productCode);
										}
										catch(NumberFormatException e)
										{
											String msg =  res.getString("tproxyPL_Message14") + " " + productCode + " " + res.getString("tproxyPL_Message15");								
											proxyPL.setMessage(msg);																													
											error_flag = true;
										}
										if (error_flag)
										{
											continue;
										}
										
										if (productCode.length()>6)
										{
											String msg =  res.getString("tproxyPL_Message14") + " " + productCode + " " + res.getString("tproxyPL_Message16");
											proxyPL.setMessage(msg);											
											continue;
										}									
										opnameaa.write(productCode);	
										opnameaa.newLine();	
										productList.add(Long.valueOf(product.getID()));
									}
								}
							}
						}
					}	
				}
				catch(IOException e)
				{
					proxyPL.setMessage(res.getString(" proxyPL_Message51") + " " + e.getMessage());
					proxyPL.endProcess(session);	
					ExceptionHandlerServer.handle(e);									
					return;
				}
			}
			// Success message naming the customer number and the export folder.
			proxyPL.setMessage(res.getString("msgExport_files_for_customer")+" "+customer.getNumber()+" "+res.getString("msgcreated_succesfully_in")+" " + ABSUtil.getDictionaryLoc() +File.separatorChar+"EXP");	
			
		}		catch (ProcessCancelledException e)		{
			return;
		}		finally		{
			// Closes both writers and their file writers, then ends the progress report.
			try{
				if(opnameaa!=null){opnameaa.close();};
				if(opnamead != null) {opnamead.close();};
				if(fw5!=null){fw5.close();};
				if(fw6!=null){fw6.close();};
			}
			catch(IOException e)
			{
				ExceptionHandlerServer.handle(e);
			}
			proxyPL.endProcess(session);
		}	

	}
	
}
