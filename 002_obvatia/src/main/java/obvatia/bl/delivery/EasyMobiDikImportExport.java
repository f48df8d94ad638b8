/*
 * Builds and reads the flat files exchanged with EasyMobiDik for stock counts, working for the
 * current session's plant. The export writes import.dat for one customer and a count date. For
 * each scheduled department and each of its distribution points that has products, it writes an
 * 'A' header, fixed-width product lines and an 'E' trailer. The import checks export.dat, renames
 * it to export.old and walks it block by block. For each 'A' line it resolves customer, department
 * and distribution point, marks older delivery variations processed, and turns each following
 * product line into a delivery variation. It then records an internet order for the count date.
 * Both methods report through a ScheduledProcessLogFile, and the export also reports through the
 * caller's progress callback.
 */
package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every caller its own instance, so the session and resource bundle captured
 * at construction belong to that caller.
 */
@Service
@Scope(value = "prototype")
public class EasyMobiDikImportExport implements MethodObject
{
	private static final String SPACE = " ";
	/**
	 * Taken once when the instance is built; the plant, language and business unit used by both
	 * methods all come from this session.
	 */
	private Session session = AppServer.getCurrentSession();
	private HelperService helperService;
	/**
	 * The import marks existing variations of a distribution point processed here and creates one
	 * new variation per product line.
	 */
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDStockCountScheduleDist pdStockCountScheduleDist;
	/**
	 * Supplies the product rows and day totals for the export and the norm stock rows that the
	 * import copies size and finishing method from.
	 */
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDStockCountSchedule pdStockCountSchedule;
	private IPDInternetOrder pdInternetOrder;
	
	/**
	 * Bundle of server messages in the session's language, used for every progress and log line.
	 */
	ABSResourceBundle res;

	/**
	 * The language comes from the session, lowercased, and the country from the JVM default
	 * locale, so a session language "NL" on a JVM defaulting to country "BE" loads the bundle for
	 * nl_BE.
	 */
	public EasyMobiDikImportExport() throws ServerArchipelException
	{
		String languageCode = session.getCurrentLanguage().getCode();
		Locale defaultLocale = Locale.getDefault();
		String country = defaultLocale.getCountry();
		languageCode=languageCode.toLowerCase();
		res = (ABSResourceBundle)ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode,country));
	}

	/**
	 * Writes import.dat in the EXPDIRSTOCKCOUNT directory for one customer, the stock count
	 * schedules between the given bounds and the weekday of countDate. Fatal setup errors put a
	 * message on the progress listener and end the method early. Departments, distribution points
	 * or products that fail a format check are reported and skipped, so the file can be partial.
	 */
	public void exportStockCountScheduleToEasyMobiDik(CallbackObject progress,
			long customerID, String minStockCountSchedule,
			String maxStockCountSchedule, Date countDate)
			throws ServerArchipelException
	{
		String path = "";
		// Wraps the callback; the finally block at the end calls endProcess on it again on every
		// exit path, including the early returns.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		// Declared outside the try so the finally block can close it whatever path the method
		// leaves by.
		BufferedWriter file = null;
		try
		{
			proxyPL.startProcess();

			// The log is created before any setting is read, so a missing export directory is
			// still recorded in it.
			ScheduledProcessLogFile log = new ScheduledProcessLogFile("ExportStockCountsToEasy&MobiDik", ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())),
					"", 3, ScheduledProcessLogFile.getSettingLogDestination(this.session.getCurrentBusinessUnit().getPlant()));

			try {path = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPDIRSTOCKCOUNT");}
			catch(Exception e)
			{
				proxyPL.setMessage(res.getString(" proxyPL_Message6") + " "+ "EXPDIRSTOCKCOUNT" + res.getString(" proxyPL_Message8"));
				log.addMessageLine(res.getString(" proxyPL_Message6") + " "+ "EXPDIRSTOCKCOUNT" + res.getString(" proxyPL_Message8"));
				proxyPL.endProcess(session);
				ExceptionHandlerServer.handle(e);
				return;
			}
				
			//create the export directory if it does not exist
			File dir = new File(path);
			// An existing directory is reused; otherwise mkdirs creates it with any missing
			// parents, and a false result raises a ServerArchipelException that leaves through the
			// finally block.
			if (! dir.isDirectory())
			{
				final boolean isCreated;
				isCreated = dir.mkdirs(); //mkdirs creates even parent dirs if missing
				if (!isCreated)
				{
					throw new ServerArchipelException("Error creating directory!");
				}
			}  //end create directory if not found
			path = dir.getPath();
			
			// The name is fixed, so FileOutputStream truncates and replaces any import.dat left by
			// an earlier run.
			final String fileName = path + File.separatorChar + "import.dat";

			//retrieve customer
			Customer customer;
			try 
			{
				customer = (Customer)helperService.genericLoad(customerID, Customer.class);
			}
			catch (Exception e)
			{
				//The customer could NOT be loaded. The exportation CANNOT continue
				proxyPL.setMessage(res.getString("tproxyPL_Message"));
				proxyPL.endProcess(session);
				ExceptionHandlerServer.handle(e);
				return;
			} //end try load customer

			//timestamp as yyMMddHHmmss
			Calendar cal = Calendar.getInstance();
			cal.setTime(new java.util.Date (System.currentTimeMillis()) );
			// Twelve characters, two each for year, month, day, hour, minute and second;
			// Calendar.MONTH is zero-based, so a month index of 2 becomes "03".
			String timestamp = String.valueOf( cal.get(Calendar.YEAR) ).substring(2)
			           	+ ABSUtil.fill2chars(String.valueOf( 1+	cal.get(Calendar.MONTH)	))
			           	+ ABSUtil.fill2chars(String.valueOf( cal.get( Calendar.DATE ) ))
			           	+ ABSUtil.fill2chars(String.valueOf( cal.get(Calendar.HOUR_OF_DAY) ))
			           	+ ABSUtil.fill2chars(String.valueOf( cal.get( Calendar.MINUTE ) ))
			           	+ ABSUtil.fill2chars(String.valueOf( cal.get( Calendar.SECOND ) ));

				
			// The legacy number is preferred and the plain customer number is the fallback when
			// the legacy one is null or empty.
			String customer_nr = customer.getLegacyCustomerNumber();
			if (customer_nr == null ||customer_nr.equals("")) customer_nr = String.valueOf(customer.getNumber());
			// Last character of the unpadded number, repeated in every line of the file; a number
			// "4521" gives filler "1".
			String filler = customer_nr.substring(customer_nr.length() - 1);
			proxyPL.setMessage(res.getString(" proxyPL_Message9") + " " + customer_nr + " " + customer.getName());
			proxyPL.setMessage(res.getString(" proxyPL_Message57") + " " + minStockCountSchedule + " " + res.getString(" proxyPL_Message58") + " " + maxStockCountSchedule);
			proxyPL.setMessage(res.getString("Date_") + " " + countDate);
			log.addMessageLine(res.getString(" proxyPL_Message9") + " " + customer_nr + " " + customer.getName());
			log.addMessageLine(res.getString(" proxyPL_Message57") + " " + minStockCountSchedule + " " + res.getString(" proxyPL_Message58") + " " + maxStockCountSchedule);
			log.addMessageLine(res.getString("Date_") + " " + countDate);
			proxyPL.setMessage("");
			log.addMessageLine("");
			
			//customer number is padded to 7 digits
			while (customer_nr.length() < 7) {customer_nr = "0" + customer_nr;;}
			if (customer_nr.length() > 7) 
			{
				proxyPL.setMessage(res.getString("proxyPL_Message281") + " " + res.getString("tproxyPL_Message2") + " " + customer_nr + " " + res.getString("proxyPL_Message291"));
				log.addMessageLine(res.getString("proxyPL_Message281") + " " + res.getString("tproxyPL_Message2") + " " + customer_nr + " " + res.getString("proxyPL_Message291"));
				proxyPL.endProcess(session);
				return;
			}

			try 
			{
				// The writer encodes in UTF-8 and is only opened once the customer number has
				// passed its length check.
				OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8);
				file = new BufferedWriter(osw);
			}
			catch (Exception ex)
			{
				proxyPL.setMessage(res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
				log.addMessageLine(res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
				proxyPL.endProcess(session);
				ExceptionHandlerServer.handle(ex);
				return;
			}

			// The weekday number of the count date selects both the scheduled departments and the
			// products per distribution point.
			int daynr = ABSUtil.getABSDayOfWeek(countDate);
			// Loaded only to name the day in messages about rejected departments.
			Day day = (Day)helperService.genericLoad(daynr, Day.class);

			//retrieve all departments scheduled for stock count for the customer on this day
			try 
			{
				ArrayList departments = null;
				try 
				{
					// Departments whose stock count schedule falls between the two bounds on this
					// weekday; a failed query ends the export with a message.
					departments = pdStockCountSchedule.getAllDeptScheduledForCustomer(customerID, minStockCountSchedule, maxStockCountSchedule, daynr);
				}
				catch (ServerArchipelException e)
				{
					proxyPL.setMessage(res.getString("tproxyPL_Message21") + " " + res.getString(" proxyPL_Message60"));
					log.addMessageLine(res.getString("tproxyPL_Message21") + " " + res.getString(" proxyPL_Message60"));
					proxyPL.endProcess(session);
					ExceptionHandlerServer.handle(e);
					return;
				}
				
				if (departments !=null)
				{
					for (Iterator it1 = departments.iterator();it1.hasNext();)
					{
						Department dep = (Department) it1.next();
						// The legacy code is used when present, otherwise the department number.
						String dep_nr = dep.getLegacyDepartmentCode();
						if (dep_nr ==null || dep_nr.equals("")) dep_nr = String.valueOf(dep.getNumber());
	
						// Cut or padded to exactly 16 characters, so the header keeps its column
						// positions.
						String dep_descr = dep.getDescription(); //trim, only first 16 characters and add spaces if necessary
						if (dep_descr.length()>16) dep_descr = dep_descr.substring(0,16);
						StringBuilder sb = new StringBuilder(dep_descr);
						while (sb.length()<16) sb.append( SPACE);
						dep_descr = sb.toString();
	
						proxyPL.setMessage(res.getString("Department_") + " " + dep_nr + " " + dep.getDescription());
						log.addMessageLine(res.getString("Department_") + " " + dep_nr + " " + dep.getDescription());
						//department number must be numeric and at most 3 digits
						try { Integer.parseInt(dep_nr); }
						catch (NumberFormatException e) 
						{
							proxyPL.setMessage(res.getString("proxyPL_Message281") + " " + res.getString("tproxyPL_Message10") + " " + dep_nr + " " + res.getString("tproxyPL_Message22") + " " + day.getDescription(customer.getLanguage()) + " " + res.getString("tproxyPL_Message23"));
							log.addMessageLine(res.getString("proxyPL_Message281") + " " + res.getString("tproxyPL_Message10") + " " + dep_nr + " " + res.getString("tproxyPL_Message22") + " " + day.getDescription(customer.getLanguage()) + " " + res.getString("tproxyPL_Message23"));
							continue;
						}
						if (dep_nr.length() > 3) 
						{
							proxyPL.setMessage(res.getString("proxyPL_Message281") + " " + res.getString("tproxyPL_Message10") + " " + dep_nr + " " + res.getString("tproxyPL_Message22") + " " + day.getDescription(customer.getLanguage()) + " " + res.getString("tproxyPL_Message24"));
							log.addMessageLine(res.getString("proxyPL_Message281") + " " + res.getString("tproxyPL_Message10") + " " + dep_nr + " " + res.getString("tproxyPL_Message22") + " " + day.getDescription(customer.getLanguage()) + " " + res.getString("tproxyPL_Message24"));
							continue;
						}
						while (dep_nr.length() < 3) {dep_nr = "0" + dep_nr;;}
						//retrieve all DistributionPoint for department
						ArrayList distributionpoints = dep.getDistributionPoints();
						if (distributionpoints != null)
						{
							for (Iterator it2=distributionpoints.iterator();it2.hasNext();)
							{
								//DistributionPoint
								DistributionPoint dp = (DistributionPoint) it2.next();
								//DIP-CODE
								String dpoint_nr = dp.getLegacyDistributionPointNumber();
								// Same legacy-first rule; numbers longer than two characters skip
								// the point, and shorter ones are zero-padded, so "5" becomes
								// "05".
								if (dpoint_nr == null || dpoint_nr.equals("")) dpoint_nr = String.valueOf(dp.getDistributionPointNumber());
								proxyPL.setMessage("\t"+ res.getString(" proxyPL_Message73") + " " + dpoint_nr + " " + dp.getDescription());
								log.addMessageLine("\t"+ res.getString(" proxyPL_Message73") + " " + dpoint_nr + " " + dp.getDescription());
								//distribution point number      length 2 if 1 then 01
								if (dpoint_nr.length()>2) 
								{
									proxyPL.setMessage("\t"+ res.getString("proxyPL_Message281") + " " + res.getString(" proxyPL_Message74"));
									log.addMessageLine("\t"+ res.getString("proxyPL_Message281") + " " + res.getString(" proxyPL_Message74"));
									continue;
								}
								sb = new StringBuilder(dpoint_nr);
								while (sb.length() < 2) {sb.insert(0, "0");}
								dpoint_nr = sb.toString();
								
								// Cut or padded to exactly nine characters for the header.
								String dpoint_descr = dp.getDescription(); //trim, only first 9 characters and add spaces if necessary
								if (dpoint_descr.length()>9) dpoint_descr = dpoint_descr.substring(0,9);
								while (dpoint_descr.length()<9) dpoint_descr = dpoint_descr +  SPACE;

								//retrieve all products (name and amount) for the distribution point and write them to the file
								ArrayList products = pdProductListPerDistributionPoint.getAllProductsForExportToEasyMobiDik(dp.getID(), daynr);
								// A distribution point without products gets no A/E block at all,
								// only a message.
								if (products !=null && products.size() >0)
								{
									//opening tag export file
									file.write("A" + customer_nr + filler + dep_nr + dep_descr + dpoint_descr + "LO:" + dpoint_nr + timestamp);
									file.newLine();
									
									for (Iterator it3=products.iterator();it3.hasNext();)
									{
										// Each row is a list read by index: 0 the product code, 1
										// the fallback code, 2 the description and 3 the Integer
										// amount.
										ArrayList p  = (ArrayList) it3.next();
										String productCode = (String) p.get(0);
										if (productCode == null || productCode.equals("")) 
										{
											//no product code, fall back to the second column
											productCode = (String) p.get(1);
											proxyPL.setMessage("\t" + res.getString(" proxyPL_Message75") + " " + productCode);
											log.addMessageLine("\t" + res.getString(" proxyPL_Message75") + " " + productCode);
										}
	
										String descr = (String) p.get(2);
										if ( descr == null) descr = "";

										//description is exactly 30 characters
										if ( descr.length()>30) descr = descr.substring(0,30);
										while (descr.length()<30) descr = descr +  SPACE;
										
										//amount padded to 4 digits
										String amount = String.valueOf(((Integer) p.get(3)).intValue());
										while (amount.length() < 4) {amount = '0' +  amount;}

										// The code is padded to nine characters before the integer
										// check. A non-numeric code or one still longer than nine
										// characters is reported with the row's second column and
										// skipped, and nothing is written for it.
										while (productCode.length() <9) {productCode = "0" + productCode;;}
										try { Integer.parseInt(productCode); }
										catch (NumberFormatException e) 
										{
											proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message77") + " " + (String) p.get(1) + " " + descr + " " + res.getString(" proxyPL_Message78") + " " + amount);
											log.addMessageLine("\t\t" + res.getString(" proxyPL_Message77") + " " + (String) p.get(1) + " " + descr + " " + res.getString(" proxyPL_Message78") + " " + amount);
											proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message79"));
											log.addMessageLine("\t\t" + res.getString(" proxyPL_Message79"));
											continue;
										}
										if (productCode.length() > 9) 
										{
											proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message77") + " " + (String) p.get(1) + " " + descr + " " + res.getString(" proxyPL_Message78") + " " + amount);
											log.addMessageLine("\t\t" + res.getString(" proxyPL_Message77") + " " + (String) p.get(1) + " " + descr + " " + res.getString(" proxyPL_Message78") + " " + amount);
											proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message80"));
											log.addMessageLine("\t\t" + res.getString(" proxyPL_Message80"));
											continue;
										}
										// Product line layout: filler, 3-digit department, 9-digit
										// product code, 30-char description and the padded amount.
										file.write(filler + dep_nr + productCode  + descr + amount);
										file.newLine();
									}
									//closing tag export file
									file.write("E" + customer_nr + filler + dep_nr + dep_descr + dpoint_descr + "LO:" + dpoint_nr + timestamp);
									file.newLine();
								}
								else
								{
									proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message81"));
									log.addMessageLine("\t\t" + res.getString(" proxyPL_Message81"));
								}
							}
						}

					}
				}
			}
			catch (ProcessCancelledException | IOException e)
			{
				proxyPL.setMessage(res.getString(" proxyPL_Message82") + " " + e.getMessage());
				log.addMessageLine(res.getString(" proxyPL_Message82") + " " + e.getMessage());
				proxyPL.endProcess(session);
				ExceptionHandlerServer.handle(e);
				return;
			}  //end try
			proxyPL.setMessage(res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + " " + res.getString("msgcreated_succesfully_in") + " " + fileName);
			log.addMessageLine(res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + " " + res.getString("msgcreated_succesfully_in") + " " + fileName);

		} // end try
		catch (ProcessCancelledException e)
		{
			return;
		} // end catch
		finally
		{
			try
			{
				// Closing flushes the buffered writer, so lines only reach import.dat here; a
				// close failure is handed to the exception handler and not rethrown.
				if(file != null) file.close();
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
			proxyPL.endProcess(session);
		} //end finally

	} //end method 





	/**
	 * Reads export.dat from the IMPDIRSTOCKCOUNT directory of the process's plant. It renames the
	 * file to export.old before parsing, so the same file is not read twice. It converts every 'A'
	 * block into delivery variations and an internet order. Missing settings, a missing file, a
	 * failed rename and read errors are logged and rethrown to the caller. Lookups or stores that
	 * fail for one block or one line are logged, and the method goes on with the rest.
	 */
	public void importStockCountsFromEasyMobiDik(PlantProcess plantprocess) throws Exception 
	{
		String path = "";
		// Width that product codes are zero-padded to for the lookup by plain product code; it
		// stays 6 when the PRODUCTCODELENGTH setting cannot be read.
		int settingProductLength = 6;

		ScheduledProcessLogFile log = new ScheduledProcessLogFile("ImportStockCountsFromEasy&MobiDik", ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())),
				"", 3, ScheduledProcessLogFile.getSettingLogDestination(this.session.getCurrentBusinessUnit().getPlant()));
		
		try 
		{
			path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "IMPDIRSTOCKCOUNT");
			// A null directory is turned into an exception so it takes the same log-and-rethrow
			// path as a failed lookup.
			if (path == null) throw new ServerArchipelException(res.getString(" proxyPL_Message6") + " IMPDIRSTOCKCOUNT " + res.getString("not_found_2"));
		}
		catch(Exception e)
		{
			log.addMessageLine(res.getString(" proxyPL_Message6") + " " +  "IMPDIRSTOCKCOUNT" + " " + res.getString("not_found_2"));
			throw e;
		}

		try 
		{
			settingProductLength = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "PRODUCTCODELENGTH");
		}
		catch(Exception e)
		{
			//if not found take default value
			log.addMessageLine(res.getString(" proxyPL_Message6") + " " +  "PRODUCTCODELENGTH" + " " + res.getString("not_found_2"));
		}
		
		// The base name without extension serves both export.dat and export.old.
		String fileName = path + File.separatorChar + "export";
		String fileNameExt = fileName + ".dat";
		File f = new File(fileNameExt);
		

		//opening fails if the file does not exist
		InputStreamReader inp = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
		BufferedReader bufIne1 = null;
		try
		{
			bufIne1 = new BufferedReader(inp);
			// Reading one line proves the file can be opened and read; the line itself is
			// discarded, and an empty file also passes.
			if ( bufIne1.readLine()!=null){}
		}
		catch (Exception ex)
		{
			log.addMessageLine(res.getString("Error") + " " + ex.getMessage());
			throw ex;
		}
		finally
		{
			try 
			{
				if (bufIne1!= null)bufIne1.close();
				if (inp!= null)inp.close();
			}
			catch (IOException ex) 
			{
				log.addMessageLine(res.getString("Error") + " " + ex.getMessage());
			}
		}

		
		//rename file for handling and processing
		try 
		{
			File fold = new File(fileName + ".old");
			// An existing export.old is deleted first so the rename has a free target; a failed
			// delete or rename is logged and rethrown, and processing does not start.
			boolean isDeleted = !fold.exists() || fold.delete(); 
			if (! isDeleted)
			{
				throw new ServerArchipelException("Error deleting file!");
			}

			boolean isRenamed = f.renameTo(new File(fileName + ".old"));
			if (! isRenamed)
			{
				throw new ServerArchipelException("Error renaming file!");
			}
		}
		catch (Exception ex)
		{
			log.addMessageLine(res.getString("Failed_to_rename_file"));
			throw ex;
		}
		//the data is now processed from export.old

		f = new File(fileName + ".old");
		FileReader fr = null;
		BufferedReader bufIn = null;
		try
		{
			fr = new FileReader(f);
			bufIn = new BufferedReader(fr);

			String line = null;
			try
			{
				while ((line = bufIn.readLine()) != null)
				{
					// Only 'A' lines start a block; any other line read here, including lines left
					// in a block that was skipped by a continue, is passed over.
					if (line.charAt(0) == 'A')
					{
						//customer number at positions 1-7, leading zeros removed
						String customer_code = line.substring( 1,8);
						customer_code = HelperTools.trimLeadingChar(customer_code, '0');
						log.addMessageLine(res.getString("Customer_") + " " + customer_code);
						long custId = 0;
						try
						{
							custId = HelperService.getIDByCode("CUSTOMER", "LEGACYCUSTOMERNUMBER", "CUSTOMER_ID", customer_code);
						}
						catch (ExhaustedResultSetException e)
						{
							try
							{
								custId = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", customer_code);
							}
							catch (ExhaustedResultSetException e2)
							{
								log.addMessageLine(res.getString("Not_imported_Reason"));
								continue;
							}
						}

						//department number at positions 9-11, leading zeros removed
						String dep_nr = line.substring( 9,12);
						dep_nr = HelperTools.trimLeadingChar(dep_nr, '0');
						log.addMessageLine(res.getString("Department_") + " " + dep_nr);
						long depId = 0;
						try
						{
							depId = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "LEGACYDEPARTMENTCODE",
									dep_nr, "CUSTOMER_ID", custId);
						}
						catch (ExhaustedResultSetException e)
						{
							try
							{
								depId = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "DEPARTMENTNUMBER",
										dep_nr, "CUSTOMER_ID", custId);
							}
							catch (ExhaustedResultSetException e2)
							{
								log.addMessageLine(res.getString("Not_imported_Reason1"));
								continue;
							}
						}

						//distribution point number from position 18 to the end, leading zeros removed
						String dpoint_nr = line.substring(18);
						dpoint_nr = HelperTools.trimLeadingChar(dpoint_nr, '0');
						log.addMessageLine("\t" + res.getString(" proxyPL_Message73") + " " + dpoint_nr);
						long dpointId = 0;
						try
						{
							dpointId = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
									"LEGACYDISTRIBUTIONPOINTNUMBER", dpoint_nr, "DEPARTMENT_ID", depId);
						}
						catch (ExhaustedResultSetException e)
						{
							try
							{
								dpointId = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
										"DISTRIBUTIONPOINTNUMBER", dpoint_nr, "DEPARTMENT_ID", depId);
							}
							catch (ExhaustedResultSetException e2)
							{
								log.addMessageLine("\t" + res.getString("Not_imported_Reason2"));
								continue;
							}
						}
						//count date as yyMMdd at positions 12-17
						String date = line.substring( 12,18);
						int year;
						year = (Integer.parseInt(date.substring( 0,2)));
						// Two-digit years below 70 fall in the 2000s, others in the 1900s, so "69"
						// gives 2069 and "70" gives 1970.
						if ( year < 70) year += 2000; else year += 1900;
						int month = Integer.parseInt(date.substring( 2,4)) ;
						int daynr = Integer.parseInt(date.substring( 4,6)) ;
						// Only year, month and day are set, so the resulting date keeps the
						// current time of day.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, month-1); //JANUARY = 0
						cal.set(Calendar.DATE, daynr);
						Date countDate = new Date ( cal.getTime().getTime() );

						//mark the delivery variations of this distribution point with origin 1, 3, 6 or 7 as processed
						SelectionCriteria sc = new SelectionCriteria();
						sc.addCondition("distributionpoint_id", 1, dpointId, 9);
						sc.addCondition("origin", 2, 1, 9);
						sc.addCondition("origin", 2, 3, 9);
						sc.addCondition("origin", 2, 6, 9);
						sc.addCondition("origin", 2, 7, 9);

						ArrayList delVar = pdDeliveryVariations.getCollection(sc);
						// Each variation is stored and committed on its own; a failure rolls back
						// only that one, is logged and the rest are still updated.
						for (Iterator itd=delVar.iterator();itd.hasNext();)
						{
							DeliveryVariations deliveryVariations = (DeliveryVariations) itd.next();
							deliveryVariations.setProcessed(true);
							try
							{
								pdDeliveryVariations.store(deliveryVariations);
								Transaction.commit();
							}
							catch (Exception ex)
							{
								Transaction.rollback();
								log.addMessageLine(res.getString("Failed_to_update") + " " +  ex.getMessage());
							}
						}

						// Weekday number of the count date, compared with the configured counting
						// days below.
						int currentDayNo = ABSUtil.getABSDayOfWeek(countDate);
						int countDayNo = 0;
						Date deliveryDate;
						//The Readings of the count Must be processed according the count day of the Dist Point.
						//Selection of the count day Must be within the same week, in case the readings are done in the following week, the count day of the last week is assumed.
						try
						{
							//FIND COUNT DAY
							ArrayList countDays = pdStockCountScheduleDist.getCountingDaysForDistribuionPoint(dpointId);
							// After sorting, the loop keeps the last counting day whose number is
							// not above the current day. With counting days 2 and 5, a count on
							// day 4 picks day 2. A count on day 1 finds none and falls back to the
							// last day of the list, 5.
							Collections.sort(countDays);
							Iterator itday = countDays.iterator();
							Day day = null;
							Day countDay = null;
							countDayNo = 0;
							while (itday.hasNext())
							{
								day = (Day) itday.next();
								if ( day.getDayNumber() > currentDayNo) {break;}
								countDayNo = day.getDayNumber();  //last count day on or before the current day
								countDay = day;
							}
							if ( countDayNo == 0) //it can happen that there is a count day configured BUT not for days before or on currentDayNo
							{
								// An empty counting-day list makes this get throw, which the catch
								// below logs before the block is skipped.
								countDayNo =((Day) countDays.get(countDays.size()-1)).getDayNumber(); //take last count day of week
							}

							if ( countDayNo > 0)
							{
								deliveryDate = countDate;
								// A count read on the counting day itself is delivered that day
								// only if the point is packed on that day; otherwise the delivery
								// date moves one day later.
								if (countDayNo == currentDayNo && (!pdStockCountScheduleDist.isDistribuionPointPackedOnDay(dpointId,countDay.getID()) ))
								{
									//not packed on the count day: deliver the next day
									deliveryDate = HelperTools.getDatePlusDays(countDate, 1);
								}
							}
							else
							{
								deliveryDate = null; //return no date, since countDay could not be found
							}
						}
						catch (Exception e)
						{
							log.addMessageLine("\t\t" + res.getString("Error_determining1"));
							continue;
						}
						//product lines until the next 'A' or 'E' line
						while ( "AE".indexOf(( line = bufIn.readLine()).charAt(0)) < 0)
						{
							// Characters 4 to 12 hold the 9-character product code and 13 to 16
							// the counted amount; an all-zero amount trims to empty and is reset
							// to "0".
							String product_code = line.substring( 4,13);
							String amount = line.substring( 13,17);
							amount = HelperTools.trimLeadingChar(amount,'0');
							if (amount == null || amount.equals("") ) amount = "0";
							long productId=0;
							boolean legacyProduct = true;
							// Three lookups in turn: legacy code as read, legacy code without
							// leading zeros, then plain code padded to settingProductLength. For
							// example, "000001234" is tried as is, then as "1234", then as
							// "001234".
							try {productId = HelperService.getIDByCode("PRODUCT", "LEGACYPRODUCTCODE", "PRODUCT_ID", product_code);}
							catch (ExhaustedResultSetException e)
							{
								try {
									product_code = HelperTools.trimLeadingChar(product_code,'0');
									productId = HelperService.getIDByCode("PRODUCT", "LEGACYPRODUCTCODE", "PRODUCT_ID", product_code);
								}
								catch (ExhaustedResultSetException e1)
								{
									try
									{
										while (product_code.length() < settingProductLength) { product_code = '0' + product_code;}
										productId = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", product_code);
										legacyProduct = false;  //found by product code, not by legacy code
									}
									catch (ExhaustedResultSetException e2)
									{
										log.addMessageLine("\t\t" + res.getString("Product_1") + " " +   product_code + " " + res.getString(" proxyPL_Message78") + " " + amount);
										log.addMessageLine("\t\t" + res.getString("Not_imported_Reason3"));
										continue;
									}
								}
							}
							// This key object only serves the day-total query; the variable is
							// then replaced by the norm stock row for the same point and product.
							ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
							plpdp.setProduct(new Product(productId));
							plpdp.setDistributionPoint(new DistributionPoint(dpointId));

							//total amount of the product for the count day
							int productAmount = 0;
							try
							{
								// If the total cannot be read, the product line is skipped.
								productAmount = pdProductListPerDistributionPoint.getTotalAmountForDay(plpdp, countDayNo);
							}
							catch (Exception ex)
							{
								log.addMessageLine("\t\t" + res.getString("Error_getting_total") + " " + countDayNo);
								continue;
							}
							
							try
							{
								plpdp = (ProductListPerDistributionPoint) pdProductListPerDistributionPoint.getNormStockForDipAndProduct(dpointId, productId);
							}
							catch (Exception ex)
							{
								log.addMessageLine("\t\t" + res.getString("Error_getting_product") + " " + res.getString("with1")  
										+ " " + ( legacyProduct? res.getString("legacycode") : res.getString("code1")) + " " + product_code + " " + ex.getMessage());
								continue;
							}
							if (plpdp == null)
							{
								log.addMessageLine("\t\t" + res.getString("Error_getting_product") + " " + res.getString("with1")  
										+ " " + ( legacyProduct? res.getString("legacycode") : res.getString("code1")) + " " + product_code);
								continue;
							}
							DeliveryVariations dv =  new DeliveryVariations();

							dv.setDistributionPoint(new DistributionPoint(dpointId));
							dv.setProduct(new Product(productId));
							dv.setSizeDefinition(plpdp.getSizeDefinition());
							dv.setFinishingMethod(plpdp.getFinishingMethod());
							// The size definition and finishing method come from the norm stock
							// row; a missing row skips the product line with a message.
							dv.setOrigin(2);
							//products surplus or less than norm
							dv.setAmount(productAmount-Integer.parseInt(amount));
							dv.setDeliveryDate(deliveryDate);
							dv.setProcessed(false);
							try
							{
								// Created and committed per product line; a failure rolls back and
								// is logged without stopping the block.
								dv.setID(pdDeliveryVariations.create(dv));
								Transaction.commit();
							}
							catch (Exception e)
							{
								Transaction.rollback();
								log.addMessageLine("\t\t" + res.getString("Failed_to_create") + " " + e.getMessage());
							}
						} //while

						// One order per distribution point and count date. A unique-constraint
						// failure means the order already exists and is ignored without rollback,
						// while other server errors roll back and are logged.
						InternetOrder io =  new InternetOrder();
						io.setStatus(3);
						io.setDate(countDate);
						io.setDistributionPoint(new DistributionPoint(dpointId));
						try
						{
							pdInternetOrder.create(io);
							Transaction.commit();
						}
						catch (UniqueConstrainedException e)
						{
							//order already exists, nothing to do
						}
						catch (ServerArchipelException e1)
						{
							Transaction.rollback();
							log.addMessageLine("\t\t" + res.getString("Error_creating2") + " " + e1.getMessage());
						}

					} //end if
				} //end while
			}
			catch (IOException ex)
			{
				log.addMessageLine(res.getString("Error_reading_import"));
				throw ex;
			}
		}
		catch (Exception ex)
		{
			log.addMessageLine( res.getString("Error") + " " + ex.getMessage());
			throw ex;
		}
		finally
		{
			try
			{
				// Runs on success and failure alike, so export.old is released even when an
				// exception is rethrown.
				if (bufIn!= null)bufIn.close();
				if (fr!= null)fr.close();
			}
			catch (IOException ex) 
			{
				log.addMessageLine(res.getString("Error") + " " + ex.getMessage());
			}
		}
				
	}

}
