package obvatia.bl.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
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
	
	private IPDCustomer pdCustomer;
	private IPDWearerEmployment pdWearerEmployment;
   ABSResourceBundle res;

	public void exportGarments(ProxyCallbackProgressListener proxyPL, long customerID, String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate) throws ServerArchipelException 
	{
		MyLogFile log = null;	//log file	
		String path = "";
		BufferedWriter file = null;
		String prdCode, sizeCode, hlpStr;

		try 
		{   
			boolean isLTS = CustomerCode.LTS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			boolean isBOH = CustomerCode.BOH.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			boolean isVOS = CustomerCode.VOS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			
			// The id column is 16 characters wide for LTS, BOH and VOS and 15 for the others;
			// sizeCodeLength sets the width of the size column and of the three blank size fillers
			// below, so each line's length depends on the company.
			int IDCodeLength = isLTS || isBOH || isVOS ? 16 : 15; //LTS, BOH and VOS use 16 digits as key
			int sizeCodeLength = isLTS ? 10 : 3;
			
			Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
			
			//open log file----------------------------------
			log = new MyLogFile("InitialUpload_ExportGarments_Customer" + customer.getNumber() + 
					res.getString("KEY3") + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())));
		      log.write(res.getString("msgProcess_started_on") + " " + (new java.util.Date()));
			//open log file----------------------------------			
		
			proxyPL.setMessage(res.getString(" proxyPL_Message88")); 
		    //log file	 
		    log.write(res.getString(" proxyPL_Message88"));	

			//Get path to write export file
			boolean exportSecondary = false;
	
		    try 
		    {
	         // Each setting failure reports the error, ends the progress process and returns; the
	         // finally block still closes the log.
	         path = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), 
	        		 												"PATHFORTRANSFERGDINFO");
	        } 
	        catch(Exception e) 
	        {
	      		proxyPL.setMessage( res.getString(" proxyPL_Message6") + " " +
	    	      		     		"PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_")); 
	      	    //log file	 
	    	    proxyPL.endProcess(session);
	      	    log.write( res.getString(" proxyPL_Message6") + " " +
	      	      		     		"PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_"));
	      	    //log file	 
	      	    ExceptionHandlerServer.handle(e);
	      	    return;
	        }
	        
	        //Use secondary id on export instead of primary when the setting is on
	        try 
	        {
	            exportSecondary = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTSECONDARYIDCODE");
		    }
            catch (Exception e) 
            {
	      		proxyPL.setMessage( res.getString(" proxyPL_Message6") + " " + "EXPORTSECONDARYIDCODE" + " " + res.getString("msgnot_defined_")); 
	      	    //log file	 
	    	    log.write(res.getString(" proxyPL_Message6") + " " + "EXPORTSECONDARYIDCODE" + " " + res.getString("msgnot_defined_")); 
	      	    //log file	 
	    	    proxyPL.endProcess(session);
	      	    
	      	    ExceptionHandlerServer.handle(e);
	      	    return;
            }

	        path += File.separatorChar + customer.getNumber() + File.separatorChar + "DOWNLOAD";
	        File dir = new File(path);
	        boolean forDeletion = false;
	        // mkdirs creates the whole path for the customer; if it fails, the outer catch reports
	        // the error and ends the process.
	        if (!dir.isDirectory()) 
	        {
	            forDeletion = dir.mkdirs();
	            if (!forDeletion) 
	            {
	                throw new Exception("Failed to create file!");
	            }
	        }
	        path = dir.getPath();

	        String fileName = path + File.separatorChar + "Garment.txt";
	        
			Charset asciiCharset = getAsciiCharset();

	        try 
	        {
	           // Garment.txt is written with an ASCII charset; how characters outside ASCII in
	           // names or codes come out depends on FileEncodingWriter.
	           file = new BufferedWriter ( new FileEncodingWriter(fileName, asciiCharset));
	        } 
	        catch (Exception ex) 
	        {
	      		proxyPL.setMessage(  res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage()); 
	      	    //log file	 
	    	    proxyPL.endProcess(session);
	      	    log.write(res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage()); 
	      	    //log file	 
	            ExceptionHandlerServer.handle(ex);
	            return;
	        }
		    //export garments-----------------------------
		    ArrayList garments = pdWearerEmployment.getGarmentsInCirculation(customerID, minGDCode, maxGDCode, fromIssueDate, toIssueDate);

		    // When there are no garments the method returns before any header is written; the
		    // finally block still closes the file, so Garment.txt is left created but empty.
		    if ( garments == null || garments.size() == 0)
	        {	      	
	    		proxyPL.setMessage( res.getString(" proxyPL_Message89")); 
	    	    log.write(res.getString(" proxyPL_Message89"));	
	    	    return;
		    }
			//export header of file------------------------------
			file.write(customer.getSearchName() + "\r\n");
			//Generate Current Timestamp
		    Calendar cal = Calendar.getInstance();
			// The header stamp is day, month, hour, minute with two digits each, for example
			// "05031407" for 5 March at 14:07; it has no year and runs straight into the record
			// count on the same line.
			file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))));
			file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MONTH) + 1)));
			file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))));
			file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE))));

		    //write number of records in header of file---------------------
		    file.write(ABSUtil.LeftPad( String.valueOf(garments.size()), 4, '0') + "\r\n"); 
			//progress bar							
			proxyPL.setNoOfUnitsBar(garments.size());

			prdCode = "";
			sizeCode = "";
			Iterator it = garments.iterator();
			long prevWearer = -1; //a way to track if we changed wearer to display this info
			
			while (it.hasNext())
			{
				UniqueItemNonPool ui = (UniqueItemNonPool) it.next();	

				// Messages about the wearer are only written when the wearer number changes from
				// the previous garment, so garments for the same wearer are grouped under one
				// message when the list is ordered by wearer.
				if (prevWearer != ui.getWearerEmployment().getWearer().getWearerNumber()) 
				{
					//wearer has changed	
		    		proxyPL.setMessage(  res.getString(" proxyPL_Message71") + " " + ui.getWearerEmployment().getWearer().getWearerNumber()); 
		    	    log.write(res.getString(" proxyPL_Message71") + " " + ui.getWearerEmployment().getWearer().getWearerNumber());					
		    	    prevWearer = ui.getWearerEmployment().getWearer().getWearerNumber();
				}
				
				
				// With secondary export on, a garment with no secondary id is skipped, but the bar
				// still moves on. The header count was written from garments.size() before the
				// loop, so it can be higher than the number of data lines.
				if (exportSecondary && (ui.getSecondaryID() == null || ui.getSecondaryID().equals("")))
				{
					//report message to log file: 
					//No secondary id for unique id...Line not exported
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message92") + " " + ui.getPrimaryID() + "." + res.getString("Line_not_exported")); 
		    	    log.write("\t" + res.getString(" proxyPL_Message92") + " " + ui.getPrimaryID() + "." + res.getString("Line_not_exported")); 
					proxyPL.incrementBar();
					continue;
				}

				//Report to interface message 
				if (exportSecondary)
				{
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message94") + " " + ui.getSecondaryID()); 
		    	    log.write("\t" + res.getString(" proxyPL_Message94") + " " + ui.getSecondaryID());
				}
				else
				{
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message90") + " " + ui.getPrimaryID()); 
		    	    log.write("\t" + res.getString(" proxyPL_Message90") + " " + ui.getPrimaryID());
				}
 
				//write '2' as fixed content in file...			
				file.write("2");

//				write wearer number as 15 digits
				file.write(ABSUtil.LeftPad( String.valueOf(ui.getWearerEmployment().getWearer().getWearerNumber()), 15, '0')); 
					
//				write wearer search name
				hlpStr = ui.getWearerEmployment().getWearer().getSearchName();
				// Every record field is fixed width, so longer values are cut and shorter ones
				// padded; if this cut or the padding goes, every later column in the line shifts.
				if (hlpStr.length() > 16) hlpStr = hlpStr.substring(0, 16); //remove any exceeding characters
				file.write( ABSUtil.rightPad(hlpStr, 16, ' '));

//				write product code, cut to 6 chars
				prdCode = ui.getProduct().getLegacyProductCode() == null ? ui.getProduct().getCode() : ui.getProduct().getLegacyProductCode();
				
				// This reassigns prdCode, so the value from the line above is always replaced. An
				// empty legacy code counts as missing here, so the product code is used.
				if( !(ui.getProduct().getLegacyProductCode() == null || ui.getProduct().getLegacyProductCode().equals("")) )
				{
					prdCode = ui.getProduct().getLegacyProductCode();
				}
				else
				{
					prdCode = ui.getProduct().getCode();
				}
				
         
				// Codes longer than 6 characters are cut and a message is logged; the line is
				// still written, so the file keeps its record count.
				if (prdCode.length() > 6)
				{
					file.write(prdCode.substring(0, 6));
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message91") + " " + prdCode + " " + res.getString(" proxyPL_Message83")); 
		    	    log.write("\t" + res.getString(" proxyPL_Message91") + " " + prdCode + " " + res.getString(" proxyPL_Message83"));					
				}
				else
				{
					file.write( ABSUtil.rightPad(prdCode, 6, ' '));  // only 6 chars
				}
				
//				write primary or secondary ID left padded with 0s to IDCodeLength digits
				if (!exportSecondary)
				{
					// Ids longer than IDCodeLength are cut from the left end, keeping the first
					// characters; shorter ones are zero-padded on the left, so "123" becomes 15 or
					// 16 characters ending in "123".
					if (ui.getPrimaryID().length() > IDCodeLength)
					{
						file.write(ui.getPrimaryID().substring(0, IDCodeLength));
						proxyPL.setMessage("\t" + res.getString(" proxyPL_Message90") + " " +
													ui.getPrimaryID() + " " + res.getString(" proxyPL_Message93_2") + 
													IDCodeLength + res.getString(" proxyPL_Message93_3") + IDCodeLength + " " + 
													res.getString(" proxyPL_Message93_4")); 
			    	    log.write("\t" + res.getString(" proxyPL_Message90") + " " +
												ui.getPrimaryID() + " " + res.getString(" proxyPL_Message93_2") + 
												IDCodeLength + res.getString(" proxyPL_Message93_3") + IDCodeLength + " " + 
												res.getString(" proxyPL_Message93_4")); 
					}
					else
					{
						file.write( ABSUtil.LeftPad(ui.getPrimaryID(), IDCodeLength, '0'));
					}	
				}
				else
				{
					if (ui.getSecondaryID().length() > IDCodeLength)
					{
						file.write(ui.getSecondaryID().substring(0, IDCodeLength));
						proxyPL.setMessage("\t" + res.getString(" proxyPL_Message94") + " " +
													ui.getSecondaryID() + " " + res.getString(" proxyPL_Message93_2") + 
													IDCodeLength + res.getString(" proxyPL_Message93_3") + IDCodeLength + " " + 
													res.getString(" proxyPL_Message93_4")); 
			    	    log.write("\t" + res.getString(" proxyPL_Message94") + " " +
												ui.getSecondaryID() + " " + res.getString(" proxyPL_Message93_2") + 
												IDCodeLength + res.getString(" proxyPL_Message93_3") + IDCodeLength + " " + 
												res.getString(" proxyPL_Message93_4")); 
					}
					else
					{
						file.write( ABSUtil.LeftPad(ui.getSecondaryID(), IDCodeLength, '0'));
					}									
				}

//				write last issue date as ddMMyyyy, if no last one write actual one
				if (ui.getUniqueItemFixedInfo().getLastIssueDate() == null)
				{
					// If there is no last issue date, the current time is used. This reuses the
					// calendar from the header, which has already been written.
					cal.setTime(new Timestamp(System.currentTimeMillis()));
				}
				else
				{
					cal.setTime(ui.getUniqueItemFixedInfo().getLastIssueDate());
				}
				// The date is written as two-digit day, two-digit month, then the year unpadded,
				// so a record dated 5 March 2023 gives "05032023"; Calendar.MONTH is zero-based,
				// hence the +1.
				file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))));
				file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MONTH) + 1)));
				file.write( String.valueOf(cal.get(Calendar.YEAR)) );

//				write size code
				sizeCode = ui.getSizeDefinition().getLegacySizeCode() == null ?	ui.getSizeDefinition().getCode() :
												ui.getSizeDefinition().getLegacySizeCode();
				
				if (sizeCode.length() > sizeCodeLength)
				{
					file.write(sizeCode.substring(0,sizeCodeLength));
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message95") + " " + sizeCode + " " + res.getString(" proxyPL_Message96")); 
		    	    log.write("\t" + res.getString(" proxyPL_Message95") + " " + sizeCode + " " + res.getString(" proxyPL_Message96"));					
				}
				else
				{
					file.write( ABSUtil.rightPad(sizeCode, sizeCodeLength, ' '));
				}

//				write garment dispenser number (from wearer employment)
				hlpStr = "";
				// The two characters after the dispenser number are "90" only when the lookup
				// returns true. If the lookup fails, the error is handled and "00" is written, so
				// the line is still exported.
				hlpStr = "00";
				boolean is90 = false;
				try
				{
					is90 = pdWearerEmployment.isAllInvetoryLinesWithPersonalizedGarments(customer.getNumber(), ui.getWearerEmployment().getWearer().getWearerNumber());
				}
				catch (Exception e)
				{
					obvatia.exceptions.ExceptionHandlerServer.handle(e);
				}				
				if (is90)
					hlpStr = "90";
								
				// LeftPad to width 1 pads only an empty value; a dispenser number with several
				// digits makes this field longer.
				file.write( ABSUtil.LeftPad(String.valueOf(ui.getWearerEmployment().getGarmentDispenser().getDispenserNumber()), 1, '0') + hlpStr);
												   
//				write zero and blank filler fields
				file.write("0000000000" + 	
						   "00" +
						   " " +  							
						   "  " + 	
						   ABSUtil.rightPad("", sizeCodeLength, ' ') +
						   ABSUtil.rightPad("", sizeCodeLength, ' ') +
						   ABSUtil.rightPad("", sizeCodeLength, ' '));

				//check kind of quality grade and write appropriate char
				file.write(ui.getUniqueItemFixedInfo().getQualityGrade().isNewGarment() ? "N" : "G");							  

				//write number of washes
				file.write( ABSUtil.LeftPad(String.valueOf(ui.getWashesTotal()), 4, '0') );
//				write reserve
				file.write("        ");
			
//				end line
				file.write("\r\n");
					
				proxyPL.incrementBar();	//progress bar			
			} //while
	   		proxyPL.setMessage( res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + 
	          							" " + res.getString("msgcreated_succesfully_in") + " " + fileName); 
	 	    log.write( res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + 
							" " + res.getString("msgcreated_succesfully_in") + " " + fileName); 
		} 
		catch (ProcessCancelledException e) 
		{
			//nothing to do at this place...
		} 
		catch (Exception e) 
		{
			// On any other failure the process is ended and the error is logged. A failure while
			// writing to the log is ignored so that it does not hide the original exception.
			proxyPL.setMessage( res.getString(" proxyPL_Message87") + " " + e.getMessage()); 
    	    proxyPL.endProcess(session);
    	    
			//log file	
			try
			{
         log.write( res.getString(" proxyPL_Message87") + " " + e.getMessage()); 
			}
		   catch (java.io.IOException ex)
		   {
		   }
		    //log file	    	    
    	    ExceptionHandlerServer.handle(e);	
    	    return;
		}	
		finally
		{
			// file and log are null if setup failed before they were opened, so each is closed
			// only if it exists. Closing the writer flushes the lines that are still buffered.
			if (file != null)
			{
				try
				{
					file.close();
				}
				catch (Exception e)
				{
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			if (log != null)
			{
				//log file
         try 
         {
            log.close();
         } 
         catch (IOException e) 
         {
         }
			}
		}
		return;

	} //exportGarments

	public void exportGarmentsKR(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log,
            BufferedWriter file, long customerID, String minGDCode, String maxGDCode, Date fromIssueDate,
            Date toIssueDate) throws IOException , ServerArchipelException 
    {
        // This calls the longer overload with false and null for the two extra parameters.
        exportGarmentsKR(proxyPL, log, file, customerID, minGDCode, maxGDCode, fromIssueDate, toIssueDate, false, null);
    }

} //class
