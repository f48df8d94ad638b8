package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject
{
	

	private GarmentService garmentService;
	private IPDCustomer pdCustomer;
	private IPDWearerEmployment pdWearerEmployment;
    private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
    private IPDUniqueItem pdUniqueItem;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDWearer pdWearer;
    private IPDScan pdScan;
    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    ABSResourceBundle res;
 	
	/**
	 * These are the target stays and transaction types for clean, issue and soiled lines. A line
	 * replaces the transactionType argument with the one matching its code.
	 */
	private Stay stayClean;
	private Stay stayIssue;
	private Stay staySoil;
	private TransactionType transactionTypeClean;
	private TransactionType transactionTypeIssue;
	private TransactionType transactionTypeSoil;  
	
	/**
	 * This holds the customers touched by this import; their dispenser totals are updated after
	 * all lines are read.
	 */
	private ArrayList custImported = null;
	


	/*
	 * Reads a garment dispenser import file line by line, checks each transaction
	 * against the unique items and customers, applies the resulting stay and scan
	 * changes and returns the counts of imported, failed and read lines.
	 */
	private ArrayList importGDUnimatInformation(ScheduledProcessLogFile log, String path,
	        boolean isExportSecondary, Stay stay, TransactionType transactionType, boolean hasKuaAdvanced,ScanProcedures scanProcedures) throws ServerArchipelException
	{
		BusinessUnit custBU=null;
		Customer customer = null;		
		ArrayList pairSuccessError = null;		
		String idCode = null; 
		String flagCode = null; 
		String artCode = null; 
		String dateTime = null; 
		String dateReturned = null; 
		String timeReturned = null;
		String dateIssue = null;
		String timeIssue = null;
		String dateReceived = null;
		String timeReceived = null;
		Long wearerNumber = null; 
		Long customerNumber = null; 
		String containerId = null;
		String unimat = null;
		String admNumber = null;
		String deptNumber = null;
		String sizeCode = null;

		Timestamp timeStamp = null;
		int crtLine = 0;	
		int noOfImportedLines = 0;
		int noOfImportedFlags = 0;
		BufferedReader bufferedReader = null;
		String errorMsg = "",transaction ="";
		int nrOfRecords = 0;
		
		String hlpStr=null;
		try{

			FileInputStream fis = new FileInputStream(path);
			Charset asciiCharset = getAsciiCharset();
			bufferedReader = new BufferedReader(new InputStreamReader(fis, asciiCharset));
			String importLine = null;
			try
			{
			   while ((importLine = bufferedReader.readLine()) != null)
			   {
				   crtLine++;
				   importLine= importLine.trim();
				   int posOfComma=0;
				   int posOfCommaLast=0;
				   
				   // The first line is a header, not a transaction. The record count is the text
				   // after its third comma (the search starts at index 2), and the count is
				   // checked against the lines read once the whole file has been read.
				   if(crtLine==1) {
					    posOfComma = importLine.indexOf(",",2);
					    posOfCommaLast=posOfComma;
					    posOfComma = importLine.indexOf(",",posOfComma+1);
					    posOfCommaLast=posOfComma;
					    posOfComma = importLine.indexOf(",",posOfComma+1);
					    String recordStr=getStrUnimat(posOfComma,importLine.length(),importLine);

					    errorMsg = res.getString("msgWrongRecordNr")+" "+getStrUnimat(posOfComma,importLine.length(),importLine);
					    nrOfRecords=Integer.parseInt(recordStr);
					    continue;
				   }
				   
				   ArrayList posibleTrans = new ArrayList(); 
				   posibleTrans.add("1");
				   posibleTrans.add("2");
				   posibleTrans.add("3");
				   // The transaction code is the single character at index 1. Only 1 (soiled), 2
				   // (issue) and 3 (clean) are processed; other codes are logged and skipped. A
				   // line shorter than two characters throws here and ends the whole read in the
				   // outer catch.
				   String transNr = importLine.substring(1, 2);
				   if (!posibleTrans.contains(importLine.substring(1, 2))) {  
					   writeImportError(log,crtLine, importLine,res.getString("Unknown"), res.getString("Transaction_not")); 
					   continue;
				   }
				   transaction = transNr; 
				   if (transNr.equals("3")) {
					   transaction = res.getString("Clean_in_garment"); 
				   } else if (transNr.equals("2")) {
					   transaction = res.getString("Desk_scan_issue_to");
				   } else if (transNr.equals("1")) {
					   transaction = res.getString("Soiled_in_garment");
				   }
				   
				   try {

					    // The item code runs from index 3 to the first comma found at or after
					    // index 5. Each later field runs from the previous comma to the next one,
					    // so the field order within each transaction type must not change.
					    posOfComma = importLine.indexOf(",",5);
					    idCode=getStrUnimat(3,posOfComma,importLine);
	
					    posOfCommaLast=posOfComma;
					    posOfComma = importLine.indexOf(",",posOfComma+1);
	
					    	  
					    if ((transNr.equals("1"))) { 
					    	flagCode=getStrUnimat(posOfCommaLast,posOfComma,importLine); 
					    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	dateReturned=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
					    	
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	timeReturned=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
					    	dateTime = dateReturned+timeReturned;

						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	containerId=getStrUnimat(posOfCommaLast,posOfComma,importLine); 

						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	unimat=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
				        }
					    // Issue lines have their own catch, so a bad customer or wearer number
					    // only skips this line. errorMsg is set before each parse so the log names
					    // the field that failed.
					    if ((transNr.equals("2"))) {   
							try {
						    	
						    artCode=getStrUnimat(posOfCommaLast,posOfComma,importLine);
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    
						    errorMsg = res.getString("msgWrongCustomer")+" "+getStrUnimat(posOfCommaLast,posOfComma,importLine);
						    customerNumber	=	(Long.parseLong(getStrUnimat(posOfCommaLast,posOfComma,importLine)));
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    admNumber=getStrUnimat(posOfCommaLast,posOfComma,importLine);
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    dateIssue=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    timeIssue=getStrUnimat(posOfCommaLast,posOfComma,importLine);
						    dateTime = dateIssue+timeIssue;
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    unimat=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    deptNumber=getStrUnimat(posOfCommaLast,posOfComma,importLine);
						    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
						    	
						    sizeCode=getStrUnimat(posOfCommaLast,posOfComma,importLine);  
						    
						    posOfCommaLast=posOfComma;
						    // The wearer number is the last field and runs to the end of the line.
						    String wearerStr=getStrUnimat(posOfCommaLast,importLine.length(),importLine); 
						    errorMsg = res.getString("msgWrongWearer")+" "+wearerStr;
						    wearerNumber=  (Long.parseLong(wearerStr));
						    
							}catch (Exception exx)
							{
								writeImportError(log,crtLine, importLine,transaction, errorMsg);
								continue;
							}
					    } 
					    if ((transNr.equals("3"))) {
					    	artCode=getStrUnimat(posOfCommaLast,posOfComma,importLine); 
					    
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	dateReceived=getStrUnimat(posOfCommaLast,posOfComma,importLine);
					    	
						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	timeReceived=getStrUnimat(posOfCommaLast,posOfComma,importLine);   
					    	dateTime = dateReceived+timeReceived;

						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	unimat=getStrUnimat(posOfCommaLast,posOfComma,importLine); 

						    posOfCommaLast=posOfComma;
						    posOfComma = importLine.indexOf(",",posOfComma+1);
					    	sizeCode=getStrUnimat(posOfCommaLast,posOfComma,importLine); 
					    } 

					    
					    // The item is looked up by its secondary ID when isExportSecondary is set,
					    // and by its primary ID otherwise. The error text below names the same
					    // choice.
					    long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false,false,!isExportSecondary,isExportSecondary); 
					    if (uniqueItemID <= 0) { 
					    	errorMsg = res.getString("msgUniqueitem")+" "+
						    (isExportSecondary ? res.getString("msgSecondary")  : res.getString("msgPrimary"))   
							+ " " + idCode + " "+res.getString("msgdoesnotexist");  
					    	writeImportError(log,crtLine, importLine,transaction, errorMsg);
					    	continue;
					      }
					    errorMsg = res.getString("msgWrongDateTime")+" "+dateTime; 
					    java.util.Date utilDate=null;
					    try { 
								// The timestamp is built from the date and time fields joined with
								// no separator.
								timeStamp = ABSUtil.getTimestampFromString2(dateTime);
								utilDate = new java.util.Date(timeStamp.getTime());
					    } catch (Exception exx)
						{
							writeImportError(log,crtLine, importLine,transaction, errorMsg);
							continue;
						} 
					    errorMsg = "";

					    UniqueItem uniqueItem = null;
					   
						if (pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
							uniqueItem = new UniqueItemNonPool(uniqueItemID);
							
							ArrayList uiFlags = null;
							 
							pdUniqueItem.loadInfo(uniqueItem);
							pdUniqueItemNonPool.loadInfo((UniqueItemNonPool)uniqueItem);
							pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
					    	customer = pdCustomer.getCustomerMinimalInfo(uniqueItem.getCustomer().getID());

					    	if ((transNr.equals("2") && customer.getNumber() != customerNumber)) 
							{
								writeImportError(log,crtLine,importLine,transaction,res.getString("msgWrongCustomer2"));
								this.addCustlines(customer.getID(),0,+1);
								continue; 
							}

					    	CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
					    	custBU = customer.getDefaultBU(); 
					    	// errorMsg is set before the dispenser settings load, so a failure
					    	// there is reported by the catch at the end of the line as a missing
					    	// dispenser setup for this customer.
					    	errorMsg = res.getString("msgGarmDispNotSet")+" "+String.valueOf(customer.getNumber());
					    	pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);
					    	
					    	setInterfaceType(customerGarmentDispenser.getInterfaceI());
							boolean processTransAsOutscan = customerGarmentDispenser.isProcessOutscan();
							boolean noRegularOutscan = (customerGarmentDispenser.getNoRegularOutscan() > 0);
							boolean processTransAsInscan = customerGarmentDispenser.isProcessInscan();

	
							uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
							pdUniqueItemFixedInfo.load(uniqueItem.getUniqueItemFixedInfo());

	                        pdUniqueItem.loadSecondaryIDInfo(uniqueItem);

							UniqueItem uiOutScan = null;
							boolean hasOutScan = false;
							
							if (hasKuaAdvanced && processTransAsOutscan && transNr.equals("2")) 
							{								
								try {
								    scanProcedures.getUniqueItemForOutScan(uniqueItem,log);
									hasOutScan = true;
								} 
								catch (ScanException ex)
								{
									hasOutScan = false;
									writeImportError(log,crtLine,importLine,transaction,res.getString("msgOutScanNotProcessed")+" "+ex.getMessage(),customer);
									this.addCustlines(customer.getID(),0,+1);
									continue;
								}
								catch (Exception e)
								{
									hasOutScan = false;
									errorMsg = e.getMessage();
									ExceptionHandlerServer.handle(e);
									this.addCustlines(customer.getID(),0,+1);
									// Exceptions other than ScanException are rethrown. They are
									// not IOException or ServerArchipelException, so they skip the
									// per-line catch, reach the outer catch, roll back and stop
									// reading the rest of the file.
									throw e;
								}
							}
							
							UniqueItem uiInScan = null;
							boolean hasInScan = false;
							if (hasKuaAdvanced && processTransAsInscan && transNr.equals("1")) 
							{
								try {
								    scanProcedures.getUniqueItemForInScan(uniqueItem,log);
									hasInScan = true;
								} 
								catch (ScanException ex)
								{
									hasInScan = false;
									writeImportError(log,crtLine,importLine,transaction,res.getString("msgInScanNotProcessed")+" "+ex.getMessage(),customer);
									this.addCustlines(customer.getID(),0,+1);
									continue;
								}
								catch (Exception e)
								{
									hasInScan = false;
									errorMsg = e.getMessage();
									ExceptionHandlerServer.handle(e);
									this.addCustlines(customer.getID(),0,+1);
									// This rethrow, like the one for the out-scan, ends the whole
									// import rather than only this line.
									throw e;
								}
							}
							
							
							UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool)uniqueItem;
	
							pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
							if (uniqueItemNonPool.getWearerEmployment() != null) {
								pdWearerEmployment.loadJustInfo(uniqueItemNonPool.getWearerEmployment());
								pdWearer.loadInfo(uniqueItemNonPool.getWearerEmployment().getWearer());
							}
							Scan scan = new Scan();
							long newWearerEmploymentID = -1;
							
							//--If there is a wearer number, assign the new scan to the appropriate wearer employment
							if (wearerNumber != null) {
								long newWearerID = -1;
								try {
						    		// If the wearer number is not found for this customer, the
						    		// line is only rejected when the item's current wearer is not
						    		// a pool dummy. For a pool item, newWearerID stays -1 and the
						    		// scan remains on the pool wearer.
						    		newWearerID = HelperService.getIDByCode("WEARER",
											"WEARER_ID",
											"CUSTOMER_ID",Long.valueOf(customer.getID()),
											"WEARERNUMBER",wearerNumber); 
								} catch (Exception e)  {
									newWearerID = -1;
									if (!uniqueItemNonPool.getWearerEmployment().getWearer().isDummyForPool())  {
										writeImportError(log,crtLine,importLine,transaction,
										res.getString("msgWearer")+" "+wearerNumber+" "+res.getString("msgForCust")+" "+customer.getNumber()+" "+res.getString("msgdoesnotexist"),
										customer);
										this.addCustlines(customer.getID(),0,+1);
										continue;
									}
								}		
								// The item can only be moved to a different wearer from a pool
								// wearer. Items already on a real wearer must arrive with that
								// same wearer number.
								if (newWearerID != uniqueItemNonPool.getWearerEmployment().getWearer().getID()) {
									
									//--Verify if the current wearer is a pool
									if (!uniqueItemNonPool.getWearerEmployment().getWearer().isDummyForPool()) {
										writeImportError(log,crtLine,importLine,transaction,
											res.getString("msgWearer")+" "+uniqueItemNonPool.getWearerEmployment().getWearer().getWearerNumber()+" "+
											res.getString("msgForCust")+" "+customer.getNumber()+" "+res.getString("msgIsNotPool"),
											customer);
										this.addCustlines(customer.getID(),0,+1);
										continue;		
									}
									
									// A value of -1 means the file's wearer was not found, so the
									// garment dispenser employment of the pool wearer itself is
									// used.
									if (newWearerID == -1) {
										//--Find the Wearer Employment ID with garment dispenser for the pool wearer
										newWearerEmploymentID = pdWearerEmployment.getWearerEmploymentIDWithGD(uniqueItemNonPool.getWearerEmployment().getWearer().getID());
									}
									else {
										//--Find the Wearer Employment ID with garment dispenser for the new wearer
										newWearerEmploymentID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
									}
									
									//--Validations for the wearer employment with distribution point == GD
									if (newWearerEmploymentID != -1) {
										uniqueItem.setLastWearerEmploymentLink(new WearerEmploymentLink(newWearerEmploymentID));
										//-- Add in the Scan the last Wearer Employment of the item
										scan.setWearerEmploymentLink(uniqueItemNonPool.getLastWearerEmploymentLink());
										//-- Fetch the Distribution point for the Wearer and link it to the Scan
										WearerEmployment delScanWE = new WearerEmployment(newWearerEmploymentID);
										pdWearerEmployment.loadInfo(delScanWE);
										if (delScanWE.getDistributionPoint() != null)
											scan.setDistributionPointLink(new DistributionPointLink(delScanWE.getDistributionPoint().getID()));
									}
									else {
											// This message is logged with the extra true flag and
											// the line is not skipped. The scan then falls back to
											// the item's own wearer employment further down.
											writeImportError(log,crtLine,importLine,transaction,
											res.getString("msgWearer")+" "+wearerNumber+" "+res.getString("msgIsNotUsingGD")+
											" "+res.getString("msgScanLinkedToPool") + " "+ uniqueItemNonPool.getWearerEmployment().getWearer().getWearerNumber()+" "+uniqueItemNonPool.getWearerEmployment().getWearer().getFullName(),
											true,customer);
									}
									//--The wearer number from the file was not found, the scan stays on the pool wearer
									if (newWearerID == -1)
											writeImportError(log,crtLine,importLine,transaction,res.getString("msgWearerPoolForGD")+" "+uniqueItemNonPool.getWearerEmployment().getWearer().getWearerNumber()+" "+uniqueItemNonPool.getWearerEmployment().getWearer().getFullName(),true,customer);

								}
							}
							
							
							
							if (hasOutScan) {
								try {
									// When regular out-scans are switched off for the customer,
									// only pool items get a delivery scan before being returned to
									// stock.
									if (!noRegularOutscan) {
									    
										scanProcedures.processGDOutScan(uniqueItem, hasOutScan, custBU, timeStamp, newWearerEmploymentID);
									} 
									else if (uniqueItemNonPool.getWearerEmployment().getWearer().isDummyForPool()) {
									    
										scanProcedures.createDeliveryScanBeforeReturnToStockUniqueItem(uniqueItemNonPool, newWearerEmploymentID);
									}
								} // End of OutScan	
								catch (UniqueConstrainedException uex)
								{
									errorMsg = res.getString("msgScanExists")+" "+uniqueItem.getPrimaryID()+", "+res.getString("msgTimestamp")+" "+timeStamp;
									ExceptionHandlerServer.handle(uex);
									this.addCustlines(customer.getID(),0,+1);
									throw uex;
								}
								catch (Exception e)
								{
									errorMsg = e.getMessage();
									ExceptionHandlerServer.handle(e);
									this.addCustlines(customer.getID(),0,+1);
									throw e;
								}
							}


							// A flag is only attached to soiled lines that carry a non-blank flag
							// code. Its ID comes from the automatic flag for the Garment Dispenser
							// event. If that flag is missing, the error is swallowed and nothing
							// is attached.
							if ((transNr.equals("1") ) // flag can come only with soiled
								&& flagCode != null && !flagCode.trim().equals("")) {
							    long flagID = -1;
							    try {
							    	long autoFlagID = HelperService.getIDByCode("AUTOMATICFLAG","AUTOMATICFLAG_ID","FLAGTYPE",
								    		Integer.valueOf(1),"EVENT","Garment Dispenser");
							    	Flag flag = garmentService.getFlagForAutomaticFlagID(autoFlagID);
							    	if (flag != null) {
							    		flagID=flag.getID();
							    	}
							    } catch ( ExhaustedResultSetException e)  {}
							    
							    if (flagID != -1) {
								    try {
								        // A row found here means the item already has this flag,
								        // so no duplicate is added. Only the not-found exception
								        // leads to a new flag row.
								        HelperService.getIDByCode("UNIQUEITEMFLAG",
								        "UNIQUEITEM_ID","UNIQUEITEM_ID",Long.valueOf(uniqueItemID),
								        "FLAG_ID",Long.valueOf(flagID));
								    } catch (ExhaustedResultSetException erse) {
										UniqueItemFlag uif = new UniqueItemFlag(flagID);
										// The flag start date is the soiled line's return date,
										// not the import date.
										java.sql.Date date = getSQLDateFromString(dateReturned);
								        uif.setStartDate(date);
										uif.setFreeText(flagCode);
										uif.setSystemUserID(AppServer.getCurrentSysUserID());
										uif.setDbFlag('I');
										if (uiFlags == null)
											uiFlags = new ArrayList();
										uiFlags.add(uif);
								    }
							    }	
							}
							
						    // clean (transaction code 3)
							uniqueItem.setPrevStay(uniqueItem.getStay());
							if (transNr.equals("3")) {
								uniqueItem.setStay(stayClean);
								transactionType = transactionTypeClean;
							}
						    // issue (transaction code 2)
							else if (transNr.equals("2"))  {
								uniqueItem.setStay(stayIssue);
								transactionType = transactionTypeIssue;
							}
						    // soil (transaction code 1)
							else if (transNr.equals("1")) {
								uniqueItem.setStay(staySoil);
								transactionType = transactionTypeSoil;
							}
							  
							uniqueItem.setStayChangeDate(timeStamp);
							uniqueItem.setLastScanDate(timeStamp); 
							try {
								pdUniqueItem.storeInfo(uniqueItem);
							}
							catch (Exception e)
							{
								errorMsg = e.getMessage();
								ExceptionHandlerServer.handle(e);
								this.addCustlines(customer.getID(),0,+1);
								throw e;
							}
							// The per-customer imported count is raised after the item is stored
							// but before flags and the scan are written.
							noOfImportedLines++;
							this.addCustlines(customer.getID(),1,0);
							if (uiFlags != null)  {
								try {
									pdUniqueItemFlag.storeAll(uniqueItemID,uiFlags);
									noOfImportedFlags++;
								}
								catch (Exception e) {
									errorMsg = e.getMessage();
									ExceptionHandlerServer.handle(e);
									throw e;
								}
							}
							scan.setBusinessUnit(uniqueItem.getBusinessUnit());
							scan.setScanStation(null);
							scan.setScanTimestamp(timeStamp); 
							scan.setPrimaryID(uniqueItem.getPrimaryID());
							scan.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
							scan.setSecondaryID(uniqueItem.getSecondaryID());
							scan.setCustomerLink(new CustomerLink(customer.getID()));
							// The item's own distribution point is used only when a wearer
							// reassignment above did not already set one on the scan. The wearer
							// employment falls back the same way.
							if (uniqueItemNonPool.getWearerEmployment().getDistributionPoint() != null
								&& scan.getDistributionPointLink() == null) {
								scan.setDistributionPointLink(new DistributionPointLink(uniqueItemNonPool.getWearerEmployment().getDistributionPoint().getID()));
							}
							//-- Fall back to the item's own wearer employment
							if (uniqueItemNonPool.getWearerEmployment() != null
									&& scan.getWearerEmploymentLink() == null ) {
									scan.setWearerEmploymentLink(new WearerEmploymentLink(uniqueItemNonPool.getWearerEmployment().getID()));
								}
							scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
							scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
							scan.setStatus(uniqueItem.getStatus());
							scan.setStay(uniqueItem.getStay());
							scan.setPrevStay(uniqueItem.getPrevStay());
							scan.setIssueDate(null);
							scan.setReasonCode(null);
							scan.setCustomerOwned(uniqueItem.isCustomerOwned());
							
							// Year, week and day number all come from the line's own timestamp,
							// not from the import time.
							scan.setYear(ABSUtil.getYearNumberOfWeek(utilDate));
							scan.setWeek(ABSUtil.getWeekNumber(utilDate));
							scan.setDayNo(ABSUtil.getABSDayOfWeek(utilDate));
							if (uniqueItem.getUniqueItemFixedInfo() != null)
								scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade()); 
							scan.setTransactionType(transactionType);
							// errorMsg is prepared before the scan is created, so a failure in
							// creating the scan is reported as an already-existing scan for this
							// item and timestamp.
							errorMsg = res.getString("msgScanExists")+" "+scan.getPrimaryID()+", "+res.getString("msgTimestamp")+" "+scan.getScanTimestamp();
							pdScan.create(scan);
							if (hasInScan) {
								try {
								    scanProcedures.processGDInScan(uniqueItem, custBU, timeStamp);

								} catch ( UniqueConstrainedException uex)
								{
									errorMsg = res.getString("msgScanExists")+" "+uniqueItem.getPrimaryID()+", "+res.getString("msgTimestamp")+" "+timeStamp;
									ExceptionHandlerServer.handle(uex);
									throw uex;
								}								
								catch (Exception e)
								{
									errorMsg = e.getMessage();
									ExceptionHandlerServer.handle(e);
									throw e;
								}
							}	
							// Each line is committed on its own. A failure caught per line rolls
							// back only that line's uncommitted changes.
							Transaction.commit();
						}
						else {
							errorMsg = res.getString("msgUniqueitem")+" "+
							(isExportSecondary ? res.getString("msgSecondary")  : res.getString("msgPrimary"))   
							    + " " + idCode + " "+res.getString("msgNonPoolItem");
							writeImportError(log,crtLine, importLine,transaction, errorMsg);
							continue;
						} // End check uniqueItem not pool 
				   } catch (IOException |ServerArchipelException e){ 
					   writeImportError(log,crtLine, importLine,transaction, errorMsg, customer);
					   Transaction.rollback();
			 	   } 
				   
			   }//while read the file lines

				// update the garment dispenser info of the processed customers
			   try {
				    errorMsg= res.getString("msgUpdateCustGarmDispenser");
					if (custImported != null) {
					    Iterator itCust = custImported.iterator();
					    while (itCust.hasNext()) {
						    Customer c = (Customer)itCust.next();
						    CustomerGarmentDispenser cgd= new CustomerGarmentDispenser(c.getID());
						    pdCustomerGarmentDispenser.loadInfo(cgd);
						    // Every processed customer gets the current date as its last import,
						    // even if all of its lines failed.
						    cgd.setLastImport(new Date(System.currentTimeMillis()));  
						    // The imported and error totals stored for each customer are read from
						    // that customer's contractWeeksLeft and custInterfaceID fields.
						    cgd.setNumberTransImported((int)c.getContractWeeksLeft());
						    cgd.setNumberErrors((int)c.getCustInterfaceID());
						    pdCustomerGarmentDispenser.storeInfo(cgd);
					    }
					}


			   } catch (Exception e) {
					// A failure while updating customers is logged and does not stop the record
					// count check.
					writeImportError(log,crtLine, importLine,transaction, res.getString("errorMsg"));
					ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
			   }
			   // check that the record count in the header matches the lines read
			   if (nrOfRecords == (crtLine-1)) {
				   errorMsg = res.getString("msgLastLineOK"); 
				   log.addMessageLinePlusNewLine(errorMsg);
			   }
			   else {
				   errorMsg = res.getString("msgReadNotOK"); 
				   log.addMessageLinePlusNewLine(errorMsg);
			   }
		    }
			catch (Exception e) {
				writeImportError(log,crtLine,importLine,transaction, res.getString("msgLineFormat")+"  ".concat(errorMsg));
				ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
				Transaction.rollback();
			}
		} catch (FileNotFoundException e) {
				errorMsg = res.getString("msgImportFile")+" "+path+" "+res.getString("msgnot_found_1");
				log.addMessageLinePlusNewLine(errorMsg,3);  
				return null;		   
		}
		catch (ServerArchipelException ex) {
				errorMsg = res.getString("msgFailReadImportFile")+" "+path;
				log.addMessageLinePlusNewLine(errorMsg,3); 
				return null;		   
		}
		catch (Exception exx) {
				ExceptionHandlerServer.handleWithLogOnly(exx,"");
				return null;
		}
		finally {
			try {
				if (bufferedReader != null)
					bufferedReader.close();   
			}catch (IOException ioe) { 
				ExceptionHandlerServer.handle(ioe);
			}
		   	// The result always holds three counts: imported, not imported, and lines read
		   	// excluding the header. For example, 11 lines read with 8 imported gives 8, 2 and 10.
		   	// On the paths that return null, the list is built here but null is still returned.
		   	final int nrLinesHeader = 1;
		   	pairSuccessError = new ArrayList();
		   	pairSuccessError.add(noOfImportedLines);
		   	// Lines skipped for an unknown code, a bad format or a lookup failure all count as not
		   	// imported.
		   	pairSuccessError.add(crtLine - nrLinesHeader - noOfImportedLines);
		   	pairSuccessError.add(crtLine - nrLinesHeader);
		}
		return pairSuccessError;
	}

	 
}
