package obvatia.bl.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This Class contains an implementation of the interface between the ABSLink application and the garment dispensers.
 */
@Service
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class GarmentDispenserInterface implements MethodObject {

	private Session session = AppServer.getCurrentSession();
	
	/** The p d customer. */
	private IPDCustomer pdCustomer;

	/** The p d wearer employment. */
	private IPDWearerEmployment pdWearerEmployment;
	ABSResourceBundle res;

	/** The process plant. */
	private Plant processPlant = null;
	private int interfaceType;

	private ArrayList prodCodeIssue = null;

	private ArrayList recordsUnimat = null;

	/*
	 * Exports the garments in circulation of a customer. Interface types 3 and 4 collect UNIMAT records,
	 * the other types write fixed-width lines to the given file.
	 */
	public void exportGarmentsKR(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, BufferedWriter file, long customerID, 
			String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate, boolean includeAssigned, 
			CustomerGarmentDispenser  cgd) throws IOException, ServerArchipelException{

		String hlpStr = null;
		ArrayList garments = null;
		long prevWearer = -1;
		/** The customer. */
		Customer customer = this.pdCustomer.getCustomerMinimalInfo(customerID);
		proxyPL.setMessage(res.getString(" proxyPL_Message88"));
		log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message88"));
		
		/** EXPORTSECONDARYIDCODE - export the secondary ID code instead of the primary one */
		prodCodeIssue = new ArrayList();
		
		// The setting is read from the plant of the session's current business unit. If reading it
		// fails, nothing is exported for this customer.
		boolean exportSecondary = false;
		try{							
			exportSecondary = AppServer.getInstance().getBooleanSettingValue(this.session.getCurrentBusinessUnit().getPlant(), "EXPORTSECONDARYIDCODE");
		}catch (Exception e) {
			proxyPL.setMessage(res.getString(" proxyPL_Message6")+" "+"EXPORTSECONDARYIDCODE"+" "+res.getString("msgnot_defined_"));
			log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message6")+" "+"EXPORTSECONDARYIDCODE"+" "+res.getString("msgnot_defined_"));
			ExceptionHandlerServer.handle(e);
			return;
		}
		garments = pdWearerEmployment.getGarmentsInCirculation(customerID, minGDCode, maxGDCode, fromIssueDate, toIssueDate, includeAssigned);
		// A null or empty list writes no lines and leaves recordsUnimat unchanged, so records from
		// earlier customers stay.
		if (garments != null && garments.size() != 0) {
			// recordsUnimat is created once and filled across calls, so UNIMAT records from
			// several customers add up in the same list.
			if (this.recordsUnimat == null) {
				this.recordsUnimat = new ArrayList();
			}
			
			Customer cust = null;
			try{
				cust = this.pdCustomer.getCustomerMinimalInfo(customerID);
			}catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
			
			proxyPL.setNoOfUnitsBar(garments.size());
			java.util.Iterator it = garments.iterator();
			UniqueItemNonPool ui = null;
			// The legacy code is used only when it is non-null and non-empty; an empty legacy code
			// falls back to the product code.
			String prdCode=""; //Legacy product code if present, otherwise the product code
			String sizeCode=""; //Legacy size code if present, otherwise the size code
			
			while (it.hasNext()) {
								
				ui = (UniqueItemNonPool)it.next();
				
				//Writing the wearer number in the log
				if (prevWearer != ui.getWearerEmployment().getWearer().getWearerNumber()){
					proxyPL.setMessage("\t"+res.getString(" proxyPL_Message71")+" "+ui.getWearerEmployment().getWearer().getWearerNumber());
					log.addMessageLinePlusNewLine("\t"+res.getString(" proxyPL_Message71")+" "+ui.getWearerEmployment().getWearer().getWearerNumber());
					prevWearer = ui.getWearerEmployment().getWearer().getWearerNumber();
				}
				
				//Skips transponders without secondary ID when the EXPORTSECONDARYIDCODE setting is true
				if ( (exportSecondary) && (ui.getSecondaryID() == null || ui.getSecondaryID().equals("")) ){
					proxyPL.setMessage("\t"+res.getString(" proxyPL_Message92")+" "+ui.getPrimaryID()+"."+res.getString("Line_not_exported"));
					log.addMessageLinePlusNewLine("\t"+res.getString(" proxyPL_Message92")+" "+ui.getPrimaryID()+"."+res.getString("Line_not_exported"));
					proxyPL.incrementBar();
					continue;					
				}else if (exportSecondary){
					proxyPL.setMessage("\t"+res.getString(" proxyPL_Message94")+" "+ui.getSecondaryID());
					log.addMessageLinePlusNewLine("\t"+res.getString(" proxyPL_Message94")+" "+ui.getSecondaryID());
				}else{
					proxyPL.setMessage("\t\t"+res.getString(" proxyPL_Message90")+" "+ui.getPrimaryID());
					log.addMessageLinePlusNewLine("\t\t"+res.getString(" proxyPL_Message90")+" "+ui.getPrimaryID());
				}
				
				prdCode = (ui.getProduct().getLegacyProductCode()==null) ? ui.getProduct().getCode() : ui.getProduct().getLegacyProductCode();
				if (ui.getProduct().getLegacyProductCode() != null && !ui.getProduct().getLegacyProductCode().equals("") ) {
					prdCode=ui.getProduct().getLegacyProductCode();
				}else{
					prdCode= ui.getProduct().getCode();
				}
				
				// Unlike the product code, an empty legacy size code is exported as it is; only a
				// null one falls back to the size code.
				sizeCode = (ui.getSizeDefinition().getLegacySizeCode() == null) ? ui.getSizeDefinition().getCode() : ui.getSizeDefinition().getLegacySizeCode();
				
				//Interface types 3 and 4 collect the records for the UNIMAT export
				if ( interfaceType == 3 || interfaceType == 4  ){
				
					// For types 3 and 4 the product code is worked out again with the same rule as
					// above, so the result is the same product code.
					prdCode = (ui.getProduct().getLegacyProductCode()==null) ? ui.getProduct().getCode() : ui.getProduct().getLegacyProductCode();
					String expID = ui.getPrimaryID();//Primary ID to export
					
					if ( exportSecondary ){
						expID = ui.getSecondaryID();//Secondary ID to export
					}
					
					if (ui.getProduct().getLegacyProductCode() != null && !ui.getProduct().getLegacyProductCode().equals("") ) {
						prdCode=ui.getProduct().getLegacyProductCode();
					}else{
						prdCode= ui.getProduct().getCode();
					}

					/** Only garment dispensers with a numeric code are exported */
					if ( ABSUtil.containsJustDigits(ui.getWearerEmployment().getGarmentDispenser().getCode()) ) {
						hlpStr = getIssueGarmentsToWearer(ui.getWearerEmployment().getWearer().getWearerNumber(), 
								ui.getWearerEmployment().getWearer(), expID, prdCode, sizeCode, ui.getWearerEmployment().getGarmentDispenser().getCode(),
								cust, -1, ui.getProduct().getCode(), log);
						recordsUnimat.add(hlpStr);

						// prodCodeIssue keeps each product code once, in the order first seen. It
						// is reset on every call, so it covers only the current customer.
						if ( !prodCodeIssue.contains(prdCode) ){
							prodCodeIssue.add(prdCode);
						}
						
					}else {						
						log.addMessageLinePlusNewLine("\t"+res.getString("GarmentDisp_NotNumeric1")+" "+ui.getWearerEmployment().getGarmentDispenser().getCode()+" "+res.getString("GarmentDisp_NotNumeric2"));
					}					
				}//End OF UNIMAT Interface


				/*Fixed-width line for the other interface types*/
				else{
					/* 0-3 start ID code*/
					file.write("500");

					/* 3-27 and 27-51 transponder ID codes, depending on EXPORTSECONDARYIDCODE*/
					hlpStr = "";
					if ( exportSecondary ){
						hlpStr = ui.getSecondaryID(); //Secondary ID to export
						// Each ID field is 24 characters wide, so with EXPORTSECONDARYIDCODE the
						// secondary ID comes first and the primary ID second; otherwise the
						// primary ID is followed by 24 blanks.
						file.write(ABSUtil.rightPad(hlpStr, 24, ' '));
						
						hlpStr = ui.getPrimaryID(); //Primary ID to export
						file.write(ABSUtil.rightPad(hlpStr, 24, ' '));						
					}else{
						hlpStr = ui.getPrimaryID(); //Primary ID to export
						file.write(ABSUtil.rightPad(hlpStr, 24, ' '));
						hlpStr = "";
						file.write(ABSUtil.rightPad(hlpStr, 24, ' '));
					}				

					/*51-63 product code*/
					file.write(ABSUtil.rightPad(prdCode, 12, ' '));

					/* 63-75 size code*/
					file.write(ABSUtil.rightPad(sizeCode, 12, ' '));

					/** 75-87 - wearer number or customer employee number, empty for the second garment of the pool wearer */
					if (ui.getWearerEmployment().getWearer().isDummyForPool() && ui.getGarmentSequenceNumber() == 2) {
						// The second garment of a pool wearer leaves the 12-character wearer field
						// blank.
						hlpStr = "";
					} else {
						// The customer employee number replaces the wearer number only for
						// interface type 2 when cgd is non-null and its wearer ID field flag is 1.
						boolean useAdminNumber = (interfaceType == 2 && cgd != null && cgd.getUseWearerIDField() == 1);
						hlpStr = (useAdminNumber ? ui.getWearerEmployment().getWearer().getCustomerEmployeeNumber() : String.valueOf(ui.getWearerEmployment().getWearer().getWearerNumber()));
					}
					file.write(ABSUtil.rightPad(hlpStr, 12, ' '));

					/** 87-99 customer number */
					hlpStr = String.valueOf(customer.getNumber());
					file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
					
					/** 99-101 dispenser number, cut to 2 chars */
					hlpStr = String.valueOf(ui.getWearerEmployment().getGarmentDispenser().getDispenserNumber()).trim();
					// The dispenser number field is 2 characters wide, so longer numbers are cut
					// to their first two characters, e.g. "123" becomes "12", and a message is
					// logged.
					if ( hlpStr.length() > 2 ) {
						hlpStr = hlpStr.substring(0,2);
						
						proxyPL.setMessage("\t"+res.getString("proxyPL_Message702")+" "+res.getString(" proxyPL_Message86"));
						log.addMessageLinePlusNewLine("\t"+res.getString("proxyPL_Message702")+" "+res.getString(" proxyPL_Message86"));
					}
					file.write(ABSUtil.rightPad(hlpStr, 2, ' '));

					/** CRLF for next line*/
					file.write("\r\n");
				}//End OF fixed-width line
				
				proxyPL.incrementBar();
			}//END While garments
				
			// The commit runs only when at least one garment was found.
			Transaction.commit();

		}else {
			proxyPL.setMessage("\t"+res.getString(" proxyPL_Message89"));
			log.addMessageLinePlusNewLine("\t"+res.getString(" proxyPL_Message89"));
		}
	}
	
	/**
	 * Export to garment dispenser.
	 * 
	 * @param plantprocess
	 *            the plantprocess
	 * 
	 * @throws ServerArchipelException
	 *             the exception
	 */
	@SuppressWarnings("deprecation")
	public void exportToGarmentDispenser(PlantProcess plantprocess) throws ServerArchipelException {

		AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
		long absLogProcessJobID = -1;
		int systemSettingLogDestination = 1;
		ScheduledProcessLogFile log = null;

		try {
			// This runs before the plant is set and before logging starts, so if it fails the
			// catch block runs with log still null.
			this.getAsciiCharset();
						
			this.processPlant = plantprocess.getPlant();
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
				systemSettingLogDestination = (absLogProcessJob.isWriteAlsoInFile()) ? 2 : 0;
			}
			// The log is named after the process and the current timestamp; the destination is 2
			// when the job also writes to a file, 0 when it does not, and 1 when there is no job.
			log = new ScheduledProcessLogFile("ExportGarmentDispenser", ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), absLogProcessJobID, systemSettingLogDestination) {
				//Adds the current stack trace to the server log for messages containing the text of proxyPL_Message871
				@Override
				public void addMessageLine(String msg, int priority, boolean addNewLine) throws ServerArchipelException {
					// For any message that contains the proxyPL_Message871 text, the current stack
					// trace is also written to the server log.
					if (msg != null && msg.indexOf(res.getString(" proxyPL_Message871")) >= 0) {
						ExceptionHandlerServer.addToLog( new Timestamp(System.currentTimeMillis())+ " " + ABSUtil.getPrintStackTrace(0,-1));
					}
					super.addMessageLine(msg, priority, addNewLine);
				}
			};//End of Logging
			
			// The export types run one after another in this order; an exception in one skips all
			// that follow and rolls back the transaction.
			this.exportToLCTGarmentDispenser(log, plantprocess);
			this.exportToKRGarmentDispenser(log, plantprocess);

			this.exportToUNIMATGarmentDispenser(log, plantprocess);
			this.exportABSStandardGarmentDispenser(log, plantprocess);
			this.exportWalkAndClosetGarmentDispenser(log, plantprocess);

		} catch (Exception e) {
			// If log is still null here, the next call throws a NullPointerException, which is not
			// caught by the ServerArchipelException handler.
			Transaction.rollback();
			// Writing in the log that a process problem occurred.
			try {
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87")+" "+ e.getMessage());
			} catch (ServerArchipelException e1) {
			}
			
			ExceptionHandlerServer.handle(e);
		} finally {
			if (log != null) {
				try {
					// The log is ended even when the export failed; errors while ending it are
					// ignored.
					log.end(true);
				} catch (ServerArchipelException e) {
				}
			}
		}
	}
	
	private String getKRFileName(boolean isEnhanced) {
		if(isEnhanced) {			
			// The enhanced name is a lowercase "s" plus a full timestamp, e.g.
			// "s20240105090700.dat"; two calls within the same second give the same name.
			String result = "s";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			result += sdf.format(Calendar.getInstance().getTime());
			return result+".dat";
		} 
		// S + month (1-9, A-C) + day + hour + minute
		String result = "S";
		
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH runs 0-11, so the +1 gives 1-12; months 10, 11 and 12 become A, B and
			// C so the month always takes one character, e.g. November 5 at 09:07 gives "S1105" +
			// "0907" = "SB050907.TXT".
			int monthNumber = (cal.get(Calendar.MONTH) + 1); // calendar month starts 0-11
			if (monthNumber < 10){
				result += String.valueOf(monthNumber);
			}else if(monthNumber == 10){
				result += "A";
			}else if(monthNumber == 11){
				result += "B";
			}else{
				result += "C";
			}
			// Each field is filled to two characters, so the non-enhanced name always has 8
			// characters before ".TXT".
			result += ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));
		return result+".TXT";
			
	}
	
}
