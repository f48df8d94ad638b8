package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
*
* Center to manage dispenser interface methods
*
*/
@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {
	private HelperService helperService;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDNonUniqueItem pdNonUniqueItem;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDLocker pdLocker;
	private IPDPlant pdPlant;
	ABSResourceBundle res;
	
	private void writeImportError (ScheduledProcessLogFile log, int nrLine, String line, String transaction, String rejectedReason, Customer aCustomer) throws IOException, ServerArchipelException 
	{
		writeCustomerImportError(log, aCustomer);
		writeImportError(log, nrLine, line, transaction, rejectedReason, false);
	}
	
	private void writeImportError (ScheduledProcessLogFile log, int nrLine, String line, String transaction, String rejectedReason, boolean onlyWarning, Customer aCustomer) throws IOException, ServerArchipelException
	{
		writeCustomerImportError(log, aCustomer);
		writeImportError(log, nrLine, line, transaction, rejectedReason, onlyWarning);
	}
	
	private void writeImportError (MyLogFile log, int nrLine, String line, String transaction, String rejectedReason, boolean onlyWarning) throws IOException 
	{
		if (onlyWarning==true)
			log.write(ABSUtil.rightPad(res.getString("Warning_in_line")	, 30, ' ') + " : " + String.valueOf(nrLine));
		else
			log.write(ABSUtil.rightPad(res.getString("Error_in_line")	, 30, ' ') + " : " + String.valueOf(nrLine));
		log.write(ABSUtil.rightPad(res.getString("Original_line")	, 30, ' ') + " : " + line);
		log.write(ABSUtil.rightPad(res.getString("Transaction") 	, 30, ' ') + " : " + transaction);
		if (onlyWarning==true)
			log.write(ABSUtil.rightPad(res.getString("Warning_Mgs")	, 30, ' ') + " : " + rejectedReason);
		else
			log.write(ABSUtil.rightPad(res.getString("Rejected_Reason")	, 30, ' ') + " : " + rejectedReason);		
		log.write("");
	}
	
	private boolean hasProcessedErrors = false; // Indicates if at least one error occurred during processing 
	private void writeImportError (ScheduledProcessLogFile log, int nrLine, String line, String transaction, String rejectedReason) throws IOException, ServerArchipelException
	{
		writeImportError(log, nrLine, line, transaction, rejectedReason, false);
	}
	
	private void writeImportError (ScheduledProcessLogFile log, int nrLine, String line, String transaction, String rejectedReason, boolean onlyWarning) throws IOException, ServerArchipelException
	{
		// Once set by an error, the flag stays true; warnings never clear it.
		hasProcessedErrors = (!onlyWarning) ? true : hasProcessedErrors; // Force to true if an error occurs

		// The extra line break goes only to the ASCII file, to separate entries there.
		log.addMessageLineOnlyInASCIIfile("\r\n");
		if (onlyWarning==true)
			log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Warning_in_line")	, 30, ' ') + " : " + String.valueOf(nrLine),2);
		else
			log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Error_in_line")	, 30, ' ') + " : " + String.valueOf(nrLine),3);
		log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Original_line")	, 30, ' ') + " : " + line);
		log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Transaction") 	, 30, ' ') + " : " + transaction);
		if (onlyWarning==true)
			log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Warning_Mgs")	, 30, ' ') + " : " + rejectedReason,2);
		else
			log.addMessageLinePlusNewLine(ABSUtil.rightPad(res.getString("Rejected_Reason")	, 30, ' ') + " : " + rejectedReason,3);
	}
	
	/**
	 * Returns the lowest sequence number from 1 upward that is used by neither non-unique nor
	 * unique garments of the wearer inventory. With used sequences {1,2,4}, the total is 3 and 3
	 * is returned; with {1,2,3}, no gap exists and 4 is returned.
	 */
	private int getNextSequenceWI(long wearerInventoryID) throws ServerArchipelException {
		ArrayList s1 = pdNonUniqueItem.getUsedSequencesWI(wearerInventoryID);
		ArrayList s2 = pdUniqueItemNonPool.getUsedSequencesWI(wearerInventoryID);
		
		int totGarments = s1.size() + s2.size();
		
		for(int idx = 1; idx <= totGarments; idx++){
			if(!s2.contains(idx) && !s1.contains(idx)) return idx;
		}
		
		// Every number from 1 to the total is taken, so the next free one is one past the count.
		totGarments += 1;
		
		return totGarments;
	}
	
	private ArrayList scanStatuses = null;
	private Status getStatus(String code)
	{
		// Statuses must be loaded before any lookup; an unloaded or empty list is treated as a
		// setup failure rather than a missing code.
		if (scanStatuses==null||scanStatuses.size()==0)
			throw new UnsupportedOperationException("No SCAN STATUS FOUND !!!");
		Status aStatus;
		Iterator it = scanStatuses.iterator();
		while (it.hasNext())
		{
			aStatus = (Status) it.next();
			if (aStatus.getCode().equals(code)) return aStatus;
		}
		throw new IllegalArgumentException("No SCAN STATUS of code "+code+" FOUND !!!");
		
	}
	
	/**
	 * Table 1 maps product codes; any other value maps size codes. Null or empty input is returned
	 * unchanged. A lookup failure or an empty legacy value falls back to the given code.
	 */
	private String getLegacyCode(String code, int table)
	{
		if (code==null||code.equals("")) return code;
		String rtn="";
		String[] codeFld={"CODE"};
		String[] codeVal={code};
		
		String tableName="";
		String fldName="";
		if (table==1)
		{
			tableName="PRODUCT";
			fldName="LEGACYPRODUCTCODE";
		}
		else
		{
			tableName="SIZEDEFINITION";
			fldName="LEGACYSIZECODE";
		}
		try
		{
			rtn = (String) helperService.getObjectByCode(tableName, fldName, 1, codeFld, codeVal);				
		}
		catch(Exception ex)
		{
			rtn="";
		}
		if (rtn==null||rtn.equals(""))
			rtn=code;
		return rtn;
	}
		
	/**
	 * Frees the locker of the sequence-1 employment only when no other employment in the list
	 * points at the same locker. The link on the employment itself is always cleared. A null or
	 * empty list does nothing.
	 */
	public void releaseLockers (ArrayList employmentList)  {

		if (employmentList==null||employmentList.size()<=0) return;
		WearerEmployment firstWe=null;
		WearerEmployment we=null;
		
		// Falls back to the last employment when none has sequence number 1
		Iterator it = employmentList.iterator();
		while (it.hasNext())
		{
			firstWe=(WearerEmployment)it.next();
			if (firstWe.getSequenceNumber()==1)
			{
				break;
			}					
		}
				
		// The loop leaves firstWe on the last element when nothing matched, so it is never null
		// here.
		if (firstWe.getLocker()==null) return;
		boolean noWeLinked=true;
		
		it = employmentList.iterator();
		while (it.hasNext())
		{
			we=(WearerEmployment)it.next();
			// The employment being released must not count as another holder of the locker.
			if (we.getSequenceNumber()==1) continue;
			if (we.getLocker()!=null && (we.getLocker().getID()==firstWe.getLocker().getID() ))
			{
				noWeLinked=false;
				break;
			}					
		}
		
		if (noWeLinked==true)
		{
			// The locker is reset in memory before storing. A failed store is only logged, so the
			// caller is not told and the employment is still unlinked below.
			firstWe.getLocker().setLockerStatus((short) 1);
			firstWe.getLocker().setConnectedWearerEmp(null);
			try {
				pdLocker.store(firstWe.getLocker());
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			} 
		}
		firstWe.setLocker(null);
	}
	
	private HashMap<Long, BusinessUnit> allBus = new HashMap<Long, BusinessUnit>();
	/**
	 * Caches business units by ID so each unit and its plant are loaded once per instance. The
	 * item's business unit is replaced by the shared cached object.
	 */
	private void loadBusinessUnit(UniqueItem ui) throws ServerArchipelException {
		long buId = ui.getBusinessUnit().getID();
		
		BusinessUnit value = allBus.get(buId);
		
		if(value == null){
			value = new BusinessUnit(buId);
			pdBusinessUnit.loadInfo(value);
			pdPlant.loadInfo(value.getPlant());
			
			allBus.put(buId, value);
		}
		
		ui.setBusinessUnit(value);
	}
	
	/**
	 * Expects yyyyMMdd input, for example "20240131". Unparseable input returns null, but a
	 * lenient parse may still accept out-of-range fields or trailing text.
	 */
	private Date getSQLDateFromString(String input) {
    	java.util.Date result = null;
    	// A new formatter is created on each call because SimpleDateFormat is not thread-safe.
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
    	try {
			result = df.parse(input);
		} catch (ParseException pex) {
			result = null;
		}

		if (result!=null) {
	    	Calendar cal = Calendar.getInstance();
			cal.setTime(result); 
			return new Date(cal.getTime().getTime());
		} else {
			return null;
		}
	}
}
