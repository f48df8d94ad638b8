package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.BufferedReader;
import java.io.File;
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
public class GarmentDispenserInterface implements MethodObject {
	
	private GarmentService garmentService;
	private HelperService helperService;
	private Session session = AppServer.getCurrentSession();
	private IPDCustomer pdCustomer;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private IPDGarmentDispenser pdGarmentDispenser;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDWearer pdWearer;
	private IPDScan pdScan;
	private IPDWearerInventory pdWearerInventory;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDepartment pdDepartment;
	private IPDInternetOrder pdInternetOrder;
	
	ABSResourceBundle res;
	private Stay stayIssue;
	private Stay staySoil;
	private TransactionType transactionTypeIssue;
	private TransactionType transactionTypeSoil;
	
	
	/*
	 * Reads a semicolon separated garment dispenser import file and applies each line
	 * (wearer add, delete, change, issue, soil and stock count). Returns the counters
	 * of imported lines, errors, lines read and successful operations, or null when
	 * the file could not be read.
	 */
	private ArrayList importGDInfoForWNCInterface(ScheduledProcessLogFile log, String path, boolean isExportSecondary) throws ServerArchipelException{
		BufferedReader bufferedReader =  null; // the Buffered Reader to read the file   
		String errorMsg = "";
		String transaction = ""; // description of the current transaction
		int noOfImportedLines = 0;
		int crtLine = 0;
		int addOpOk = 0;
		int changeOpOk = 0;
		int deleteOpOk = 0;
		int issueOpOk = 0;
		int ragOpOk = 0;
		ArrayList pairSuccessError = null;  // array list will be recreated in the finally block in order to return the counters

		try{
			File file = new File(path);
			FileInputStream readingfile;
			readingfile = new FileInputStream(file); 
			Charset asciiCharset = getAsciiCharset();
	    	bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));
			String importLine = null;
			
			try {
				while((importLine= bufferedReader.readLine()) != null){							
					crtLine++;
					int position = 0;
					// A limit of -1 keeps trailing empty fields, so a line ending in ";;" still
					// has its optional columns at their indexes instead of a shorter array.
					String[] importline = importLine.split(";", -1);
					String code = importline[0];
					transaction = code; // transaction has the transaction type code
					
					
					if(code.equals("30")){
						transaction = res.getString("addNewWearerGDTrans"); //Add new wearer to garment dispenser   
					}else if(code.equals("31")){
						transaction = res.getString("deleteWearerGDTrans"); //Delete wearer from garment dispenser
					}else if(code.equals("32")){
						transaction = res.getString("changeWearerGDTrans");//Change wearer in garment dispenser
					}else if(code.equals("110")){
						transaction = res.getString("transGarmIssuedToWearer"); //Garment issued to wearer
					}else if(code.equals("120")){
						transaction = res.getString("transGarmSoilScanKIA"); //Garment soil scan KIA
					}else if(code.equals("150")){
						transaction = res.getString("transStockCount");
					}else {
						transaction = "";
						writeImportError(log, crtLine, importLine, res.getString("Unknown"), res.getString("Transaction_not"));
						continue;
					}
					
					if(code.equals("30")) {
						
						int i = 1;
						String transactionNumber = importline[i++];
						long customerNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);
						String wearerName = importline[i++];
						String unit = importline[i++]; //gardispenser number                        
						String sex = importline[i++];						
						long garmentType = Long.parseLong(importline[i++]); //garment type
						String cardNumber = importline[i++];
						String firstName = importline[i++];
						String prodDep = importline[i++]; //product department 													
						long departmentNumber = -1;
						if(prodDep==null)
							prodDep = ""; 
						String costCenter = importline[i++];					
						java.sql.Date startDate = new java.sql.Date(System.currentTimeMillis()); 
						if (importline[i]!=null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String[] dateSplit = dateString.split("-",0);
							// The date field is split on "-" and the parts are put together in the
							// order first, third, second before being read as eight digits. For
							// example "2024-15-03" becomes "20240315".
							startDate = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2]+dateSplit[1]), 8);	// transform date to YYYYMMDD			
						} else {
							i++;
						}
						java.sql.Date endDate = ABSUtil.getABSMaxDate(); 
						if (importline[i]!=null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String[] dateSplit = dateString.split("-",0);						
							endDate = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2]+dateSplit[1]), 8);	// transform date to YYYYMMDD			
						} else {
							i++;
						}						
						String credit = importline[i++];						
						String functionCode = importline[i++];
						
						Customer customer = pdCustomer.getCustomerInfoByNumber(customerNumber);
					
						// set the customer garment dispenser selection
						CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
						
						// obtain the gd interface type and check if has any error
						if (pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID())<=0) {							
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentDispenserDoNotExist")
									);

							continue;
						} else {
							pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);	
							if(!customerGarmentDispenser.isImportWearerTrans()) {
								writeImportError(log, crtLine, importLine, transaction, 
										res.getString("msgCreateWearerNotAllowed")); 
								continue;
							} 
						}			
						
						// The wearer number must be new for this customer; the lookup throwing
						// ExhaustedResultSetException is the normal path for an add.
						long newWearerID = -1;	
						try	{
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customer.getID(),"WEARERNUMBER",wearerNumber);
						}catch (ExhaustedResultSetException erse)	{ // no results, we add a new wearer and new wearer employment	
							newWearerID = -1;
						}
						if(newWearerID != -1){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWearerExists"));
							continue;						
						}
						
						long depID = -1;
						// A numeric department column must match a department number exactly,
						// otherwise the line is rejected. Any other value is matched by
						// description, and if that fails the customer's first department is used.
						boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
						boolean isActiveDep = false;
						if(!prodDep.trim().equals("") && isNumeric){ // otherwise look up by description, falling back to the first department of the customer
							
							departmentNumber = Long.parseLong(prodDep);
							//get the department id from department no
							try	{
								depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", customer.getID(),"DEPARTMENTNUMBER",departmentNumber);						
							} catch (ExhaustedResultSetException erse) {
								depID = -1;
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDepartmentDoesNotExists"));
								continue;		
							}
						}else {
							try	{
								depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", customer.getID(),"DESCRIPTION",prodDep);
							} catch (ExhaustedResultSetException erse) {
								depID = -1;	
							}
							if(depID <= 0) {
								try	{
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);;
									// The first department is requested with true, so it is marked
									// as already active and the active check below is skipped.
									isActiveDep = true;
								} catch (ExhaustedResultSetException erse) {							
									depID=-1;
									writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDepartmentFoundForCustomer"));
									continue;
								}
							}
						}
						// An inactive department is replaced by the customer's first department,
						// and a warning naming that department's number is written while the line
						// goes on.
						if(!isActiveDep){
							Department depart = new Department(depID);
							pdDepartment.loadInfo(depart);
							if(!depart.isActive()){
								try	{
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);;								
								} catch (ExhaustedResultSetException erse) {							
									depID=-1;
									writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDepartmentFoundForCustomer"));
									continue;
								}
								Department depart2 = new Department(depID);
								pdDepartment.loadInfo(depart2);
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDepartmentInactive")+depart2.getNumber(), true);
							}
						}
						
						//get the ID from garment dispenser no
						long gdID = -1;
						try	{
							// Here the dispenser is matched on CODE, while change lines match it
							// on DISPENSERNUMBER.
							gdID  = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID", customer.getID(),"CODE",Long.valueOf(unit));						
						} catch (ExhaustedResultSetException e) {
							gdID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongDispenserNumberForCust"));
							continue;
						}
						
						long wfID = -1;						
						if (functionCode!=null && !functionCode.trim().equals("")) {
							try	{
								wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", 
									customer.getID(), "EXPORTGDCODE", functionCode);							
							} catch (ExhaustedResultSetException e) {
								wfID = -1;
								try {
									wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", 
											customer.getID(), "CODE", functionCode);
									
								} catch (ExhaustedResultSetException ex) {
									wfID = -1;
								}
							}							
						}
						// An unknown function code only writes a warning; the employment is then
						// created without a wearer function.
						if (wfID==-1) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerFunction"), true);
						}
						
						if(wearerName == null ||wearerName.trim().equals("")){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerName"));
							continue;			
						}
						Wearer w = new Wearer();
						w.setFullName(wearerName);
						w.setWearerNumber(wearerNumber);		
						w.setCustomer(customer);
						w.setRemark(null);
						w.setDateInactive(endDate);
						w.setDateActive(startDate);
						// Garment type 1 marks the wearer as a pool dummy.
						w.setDummyForPool(garmentType==1);
						// Sex "1" maps to 'F' and every other value, including empty, maps to 'M'.
						w.setSex((sex.equals("1")) ? 'F' : 'M');
						w.setCustomerEmployeeNumber(null);
						w.setEmblemName(null);
						w.setSearchName(wearerName);
						w.setFlag(null);
						w.setFlagStartDate(null);
						w.setFirstName(wearerName); 
						w.setDateActive(startDate);
						w.setDateInactive(endDate);
						
						WearerEmployment we = new WearerEmployment();
						we.setWearer(w);						
						we.setSequenceNumber((short)1);
						we.setFlag(null);
						we.setDeliveryPoint(null);
						we.setGarmentDispenser(new GarmentDispenser(gdID));
						we.setLocker(null);
						
						long dipID = -1;
						DistributionPoint dip = null;
						try {
							// The first distribution point of the chosen department is used; a
							// department without one causes the line to be rejected.
							dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", depID);
							dip = new DistributionPoint(dipID);
							pdDistributionPoint.loadInfo(dip);	
							pdDepartment.loadInfo(dip.getDepartment());
						} 
						catch (ExhaustedResultSetException ex) {
							dipID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDIPFoundForDepartment"));
							continue;
						}						
						we.setDistributionPoint(dip);
						we.setWearerFunction(wfID == -1 ? null : new WearerFunction(wfID));
						we.setDispenseCredit(0);
						we.setFlagStartDate(null);
						we.setCardNumber(cardNumber);
						
						// The wearer must be created before the employment that refers to it.
						pdWearer.createInfo(w);
						pdWearerEmployment.createInfo(we);		
						
						addOpOk++;
					}//End Lines "30" 
					
					if(code.equals("31")) {
						
						int i = 1;
						String transactionNumber = importline[i++];
						long customerNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);						
						
						Customer customer = pdCustomer.getCustomerInfoByNumber(customerNumber);
						
						// set the customer garment dispenser selection
						CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
						
						// obtain the gd interface type and check if has any error
						if (pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID())<=0) {							
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentDispenserDoNotExist"));
							continue;
						} else {
							pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);	
							if(!customerGarmentDispenser.isImportWearerTrans()) {
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearerNotAllowed"));
								continue; 
							} 
						}		
						
						long newWearerID = -1;		
						try	{	
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customer.getID(),"WEARERNUMBER",wearerNumber);
						}catch (ExhaustedResultSetException erse){ // no results, the wearer to delete does not exist
							newWearerID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer"));
							continue;
						}
						long weID = -1;
						// Only a wearer who has an employment with a garment dispenser can be
						// deleted through this interface.
						weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);					
						if(weID <= 0){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer1"));
							continue;  								
						}
						
						// Check on Wearer Inventory IN CIRC
						if(pdWearer.hasWearerInvetoriesInCirc(newWearerID, weID)){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer2"));
							continue; 
						}
						ArrayList inventories = null;
						inventories = pdWearerInventory.getInfoWearerInventory(weID);
						//deleting is not allowed while an inventory of the wearer has outstanding workorders
						if(inventories != null && inventories.size() > 0){
							boolean found = false;
							Iterator it = inventories.iterator();
							// Stops at the first inventory that has outstanding workorders.
							while(it.hasNext() && !found){ // check if workorder or ticket activity
								WearerInventory wi = (WearerInventory)it.next();								
								found = wearerHasOutstandingWorkorders(weID, wi); 
							}
							if(found){
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer3"));
								continue;
							}
						}
						
						// delete the wearer employment with the garment dispenser and the wearer
						try {
							garmentService.deleteWearerEmploymentAndWearer(weID, true); 
						} catch (ServerArchipelException ex) {
							writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
							// A failed delete is rolled back, and the loop continues with the next
							// line.
							obvatia.dal.Transaction.rollback();
							continue; 
						}
						
						// if wearer has still wearer employments
						if(pdWearerEmployment.getNumberOfEmployments(newWearerID) != 0){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer4"),true);
						}
						
						deleteOpOk++;
					} // End Lines "31"
					
					if(code.equals("32")) {
						
						int i = 1;
						String transactionNumber = importline[i++];
						long customerNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);
						String wearerName = importline[i++];
						String unit = importline[i++]; //gardispenser number                         
						String sex = importline[i++];					
						long garmentType = Long.parseLong(importline[i++]); //garment type
						String cardNumber = null;
						// An empty card number column leaves cardNumber null, and the stored
						// employee and card numbers are cleared as well.
						if (importline[i]!=null && !importline[i].trim().equals("")) {
							cardNumber = importline[i++];
						} else {
							i++;							
						}						
						String firstName = importline[i++];
						String prodDep = importline[i++]; //product Department 
						long departmentNumber = -1;
						if(prodDep==null)
							prodDep = "";
						String costCenter = importline[i++];											
						java.sql.Date startDate = new java.sql.Date(System.currentTimeMillis()); 
						if (importline[i]!=null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String[] dateSplit = dateString.split("-",0);
							startDate = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2]+dateSplit[1]), 8);	// transform date to YYYYMMDD			
						} else {
							i++;
						}
						java.sql.Date endDate = ABSUtil.getABSMaxDate(); 
						if (importline[i]!=null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String[] dateSplit = dateString.split("-",0);						
							endDate = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2]+dateSplit[1]), 8);	// transform date to YYYYMMDD			
						} else {
							i++;
						}
						String credit = importline[i++];						
						String functionCode = importline[i++];
						
						Customer customer = pdCustomer.getCustomerInfoByNumber(customerNumber);
						
						// set the customer garment dispenser selection
						CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
						
						// obtain the gd interface type and check if has any error
						if (pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID())<=0) {							
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentDispenserDoNotExist"));
							continue;
						} else {
							pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);						
							if(!customerGarmentDispenser.isImportWearerTrans()) {
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearerNotAllowed"));
								continue;
							} 
						}						
						long newWearerID = -1;	
						try	{	
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customer.getID(),"WEARERNUMBER",wearerNumber);
						}catch (ExhaustedResultSetException erse){ // no results, the wearer to change does not exist
							newWearerID = -1;												
						}
						if(newWearerID == -1){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer"));
							continue;
						}
						Wearer w = new Wearer(newWearerID);
						pdWearer.loadInfo(w);
						
						java.sql.Date dateActiveWearer = w.getDateActive();
						java.sql.Date dateInactiveWearer = w.getDateInactive();						

						long depID = -1;			
						// An empty department column keeps the current distribution point. A
						// department that is missing or inactive is replaced by the customer's
						// first department, with a warning.
						if(!prodDep.trim().equals("")){ 
							boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
				    	  	if(isNumeric){
				    	  		// The message uses fixed character positions 32 to 38 of the raw
				    	  		// line; a line shorter than 38 characters throws here.
				    	  		errorMsg = res.getString("msgWrongDepartment")+" "+importLine.substring(32, 38);
								// if department filled in, try to get department to match to delivery point
								departmentNumber = Long.parseLong(prodDep);	
								//get the department id from department no				
								try	{
									depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", customer.getID(),"DEPARTMENTNUMBER",departmentNumber);
								} catch (ExhaustedResultSetException erse) {
									depID =-1;	
			                    }
				    	  	}else {
				    	  		try	{
									depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", customer.getID(),"DESCRIPTION",prodDep);
								} catch (ExhaustedResultSetException erse) {
									depID =-1;	
			                    }
				    		}
							Department depart = null;
							if(depID != -1) {
								depart = new Department(depID);
								pdDepartment.loadInfo(depart);
							}
							if(depID == -1 || depart == null || !depart.isActive()){
								// if department does not exist or is inactive, take the first department of the customer
								try {										
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);									
								}catch (ExhaustedResultSetException ex) {
									depID = -1;
									writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDepartmentFoundForCustomer") );
									continue;
								}
								if(depID == -1){
									writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer1"));
									continue;
								}
								Department depart2 = new Department(depID);
								pdDepartment.loadInfo(depart2);
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDepartmentInactive")+depart2.getNumber(), true);
									
							}
						}
						
						//get the ID from garment dispenser no
						long gdID = -1;
						try	{
							gdID  = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID", customer.getID(),"DISPENSERNUMBER",Long.valueOf(unit));						
						} catch (ExhaustedResultSetException e) {
							gdID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer2"));
							continue;
						}
						long weID = -1;
						weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
						if(weID <= 0){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgSPWearer")+" "+res.getString("msgNotWithGD"));
							continue;
						}						
						
						//first check activeness of w
						if(endDate != null && ABSUtil.compareSQLDates(endDate, w.getDateInactive()) < 0){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer3"),true);
						}
						boolean dateWarningGiven = false;
						// A start date of today or later is applied only when the wearer has no
						// inventory in circulation. Otherwise a warning is written and the next
						// check is suppressed.
						if(startDate != null && ABSUtil.compareSQLDates(startDate, new java.sql.Date(System.currentTimeMillis())) >= 0){
							//wearer inventories in circulation: only a warning is written
							if(pdWearer.hasWearerInvetoriesInCirc(newWearerID, -1)){
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer4"),true);
								dateWarningGiven = true;
							}else {
								// set active date in wearer ... then change this date also in wearerInventory
								w.setDateActive(startDate);
							}
						}						
						if(!dateWarningGiven && startDate != null && ABSUtil.compareSQLDates(startDate, dateActiveWearer) != 0){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer5"),true);
						}						
						// if the date from the imported file differs from the wearer's active date, 
						// set it on the wearer and later also for the wearer inventories
						if(startDate != null && ABSUtil.compareSQLDates(startDate, dateActiveWearer) != 0){
							w.setDateActive(startDate);							
						}
						w.setFullName(wearerName);						
						w.setDateInactive(endDate == null ? ABSUtil.getABSMaxDate(): endDate);
						w.setSex((sex.equals("1")) ? 'F' : 'M');
						w.setDummyForPool(garmentType==1);
						w.setSearchName(wearerName);
						w.setCustomerEmployeeNumber(cardNumber);	
						
						WearerEmployment we = new WearerEmployment(weID);
						pdWearerEmployment.loadInfo(we);
						we.setGarmentDispenser(new GarmentDispenser(gdID));
						if(depID != -1){
							DistributionPoint dp = null;
							try {
								long dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", depID);
								dp = new DistributionPoint(dipID);
								pdDistributionPoint.loadInfo(dp);
								pdDepartment.loadInfo(dp.getDepartment());
							} 
							catch (ExhaustedResultSetException ex) {
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDIPFoundForDepartment"));
								continue;
							}	
							we.setDistributionPoint(dp);						
						}
						long wfID = -1;		
						if (functionCode!=null && !functionCode.trim().equals("")) {
							try	{
								wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", 
									customer.getID(), "EXPORTGDCODE", functionCode);							
							} catch (ExhaustedResultSetException e) {
								wfID = -1;
								try {
									wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", 
											customer.getID(), "CODE", functionCode);
									
								} catch (ExhaustedResultSetException ex) {
									wfID = -1;
								}
							}							
						}	
						// The name is checked only after the employment and distribution point
						// have been prepared, but before anything is stored.
						if(wearerName==null ||wearerName.trim().equals("")){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerName"));
							continue;			
						}
						we.setWearerFunction(wfID == -1 ? null : new WearerFunction(wfID));		
						we.setCardNumber(cardNumber);

						we.setWearer(w);
						pdWearer.storeInfo(w);
						pdWearerEmployment.storeInfo(we);
						// The old active and inactive dates were kept before loading so the
						// wearer's inventories are moved only when one of the dates actually
						// changed.
						if(ABSUtil.compareSQLDates(dateActiveWearer, w.getDateActive()) != 0 ||
								ABSUtil.compareSQLDates(dateInactiveWearer, w.getDateInactive()) != 0){
							pdWearerInventory.updateInventoriesForGDWearer(w.getID(), w.getDateActive(), w.getDateInactive(), dateActiveWearer, dateInactiveWearer);
						}
						changeOpOk++;
					}// End Lines "32"
					
					if(code.equals("110") || code.equals("120")){
						
						int i = 1;
						String idCode = importline[i++];
						String dateString = importline[i++];
						String[] dateSplit = dateString.split("-",0);
						// Unlike the other date columns, only the first two characters of the
						// third part are kept, so anything after it in the same field (such as a
						// time) is dropped before the eight-digit date is built.
						java.sql.Date date = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2].substring(0, 2)+dateSplit[1]), 8);
						String unit = null;
						long wearerNumber = -1;
						String flagCode = null;
						
						if(code.equals("100")) {
							unit = importline[i++]; //only for dispenser GD
						}
						// Optional trailing columns are read only when at least two more fields
						// remain, so a line that ends right after the date keeps the defaults.
						if(code.equals("110") && i < importline.length-1) { 
							wearerNumber = Long.parseLong(importline[i++]); // only for issue
						}	
						if(code.equals("120") && i < importline.length-1) { 
							flagCode = importline[i++];   // only for soil. The flag is optional
						}
						
						// get UniqueItemID for idcode
						long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, 
								false, false, !isExportSecondary, isExportSecondary);
						UniqueItem uniqueItem = null;
						if(uniqueItemID > 0){
							// check if unique item stored in non pool
							if(!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)  && code.equals("100")){
								errorMsg = res.getString("msgGarmentNotLoadInDispenser");
								writeImportError(log, crtLine, importLine, transaction, errorMsg );
			                    continue;
							}
						}else {
	                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentNotInDatabase"));
	                        continue;
						}
						// load the item as pool or non pool item
						if(pdUniqueItem.isPoolItem(uniqueItemID)){
							uniqueItem = new UniqueItemPool(uniqueItemID);
						}else{
							uniqueItem = new UniqueItemNonPool(uniqueItemID);
						}												
						pdUniqueItem.load(uniqueItem);	
						
						// An item that is already in the issue stay is rejected for both issue and
						// soil lines, so it is not moved or scanned twice.
						if(uniqueItem.getStay().getID() == stayIssue.getID()){
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgItemAlreadyImported" )); 
							continue;
						}
						
						CustomerGarmentDispenser customerGarmentDispenser = null;
						long custID = -1;
						long distrPointID = -1;
						DistributionPoint dp= null;
						
						// The distribution point comes first from the wearer employment of a non
						// pool item or from a pool item. The item's last distribution point is
						// used only when neither gives an ID above 0.
						if(uniqueItem instanceof UniqueItemNonPool && ((UniqueItemNonPool)uniqueItem).getWearerEmployment() != null
								&& ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDistributionPoint() != null){
							//distribution point from wearer employment
							distrPointID = uniqueItem.getDistributionPointID();
	                    }else if(uniqueItem instanceof UniqueItemPool && ((UniqueItemPool) uniqueItem).getDistributionPoint()!=null){
	                    		distrPointID = uniqueItem.getDistributionPointID();
	                    }
						if (distrPointID<=0 && uniqueItem.getLastDistributionPoint()!=null) {
							distrPointID = uniqueItem.getLastDistributionPoint().getID();
						}
						
						if(distrPointID > 0){
							dp = new DistributionPoint(distrPointID);
							pdDistributionPoint.load(dp);
						}
						if(uniqueItem != null){							
							// A customer ID below 0 from the non pool link falls back to the
							// customer of the distribution point's department.
							custID = pdUniqueItemNonPool.getCustomerForUINP(uniqueItemID);		
							if (custID<0 && dp!=null) {
								pdDepartment.load(dp.getDepartment());
								if (dp.getDepartment()!=null && dp.getDepartment().getCustomer()!=null) {
									custID = dp.getDepartment().getCustomer().getID();
								}
							}							
							if(custID < 0){
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgCustomerNotConfiguredForImportWearer"));
		                        continue;
							}	
							customerGarmentDispenser = new CustomerGarmentDispenser(custID);
							if (pdCustomerGarmentDispenser.getCGDInterfaceType(custID)<=0) {
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentDispenserDoNotExist"));
								continue;
							}
							else {						
								pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);
							}
						}
						
						ArrayList uiFlags = null;
						//check on the auto flags and see if we have already one...
						if(code.equals("120") && flagCode != null && !flagCode.trim().equals("")){
							long flagID = -1;		
							//look up the automatic flag for the garment dispenser event first, then the flag by its code
							try{
								flagID = HelperService.getIDByCode("AUTOMATICFLAG", "AUTOMATICFLAG_ID", "FLAGTYPE", 1, "EVENT", "Garment Dispenser");	
							} catch (ExhaustedResultSetException erse)	{	
								try	{									
									errorMsg = res.getString("msgFlag")+" "+flagCode+" "+res.getString("msgdoesnotexist");							
									flagID = HelperService.getIDByCode("FLAG", "CODE", "FLAG_ID", flagCode);										
								} catch (ExhaustedResultSetException erse1) {
									// A missing flag writes an error but does not skip the line;
									// the soil scan is still stored without a flag.
									writeImportError(log, crtLine, importLine, transaction, errorMsg );
								}								
							}							
							if(flagID != -1){
								// The lookup succeeds only when the item already carries this
								// flag. The new link is added only when the lookup finds nothing,
								// so the same flag is never linked twice.
								try{ // if it has the flag, check if it has it on the article						
									HelperService.getIDByCode("UNIQUEITEMFLAG", "UNIQUEITEM_ID", "UNIQUEITEM_ID", Long.valueOf(uniqueItemID), "FLAG_ID", Long.valueOf(flagID));
								} 
								catch (ExhaustedResultSetException erse){
									//link unique item to the flag							
									UniqueItemFlag uif = new UniqueItemFlag(flagID);
									uif.setStartDate(new java.sql.Date(date.getTime()));//date start for Active
									uif.setDbFlag('I');
									uiFlags = new ArrayList();
									uiFlags.add(uif);
									uniqueItem.setAllUniqueItemFlags(uiFlags);
								}
							}
						}				
						if(code.equals("110")){
							uniqueItem.setStay(stayIssue);
						}
						if(code.equals("120")){
							uniqueItem.setStay(staySoil);
						}
						uniqueItem.setStayChangeDate(new Timestamp(date.getTime()));
						uniqueItem.setLastScanDate(new Timestamp(date.getTime()));
						uniqueItem.setPrevStay(uniqueItem.getPrevStay()); 
						
						// A failure while storing the item is handled here and does not skip the
						// line, so the scan below is still attempted.
						try {
							pdUniqueItem.storeInfo(uniqueItem);
						} catch(Exception e) {
							errorMsg = e.getMessage();
							ExceptionHandlerServer.handle(e);
						}
						WearerEmployment we=null;
						if (!(uniqueItem instanceof UniqueItemPool)) {   
							UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool)uniqueItem;
							pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
							
							if(uniqueItemNonPool.getWearerEmployment() != null) {
								try {
									pdWearerEmployment.loadJustInfo(uniqueItemNonPool.getWearerEmployment());
									pdWearer.loadInfo(uniqueItemNonPool.getWearerEmployment().getWearer());
									we =  uniqueItemNonPool.getWearerEmployment();
								} catch (Exception e) {
									errorMsg = res.getString("msgLoadWearerEmployment");
									ExceptionHandlerServer.handleWithLogOnly(e,  errorMsg);
								}
			                }
						}						
						Scan scan = new Scan();						
						try{
							errorMsg = null;
							scan.setBusinessUnit(uniqueItem.getBusinessUnit());
							scan.setPrimaryID(uniqueItem.getPrimaryID());
							scan.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
							scan.setScanTimestamp(new Timestamp(date.getTime()));
							scan.setSecondaryID(uniqueItem.getSecondaryID());									
							// A scan is linked to a wearer employment only for non pool items
							// whose employment could be loaded.
							if (we!=null && scan.getWearerEmploymentLink()==null) {
								scan.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
							}								
							scan.setDistributionPointLink(distrPointID > 0 ? new DistributionPointLink(distrPointID) : null);
							scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
							scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
							if(code.equals("110")){
								scan.setStay(stayIssue);
								scan.setTransactionType(transactionTypeIssue);
								scan.setBatchnumber(String.valueOf(wearerNumber));
							}
							if(code.equals("120")){
								scan.setStay(staySoil);
								scan.setTransactionType(transactionTypeSoil);
							}
							scan.setPrevStay(uniqueItem.getPrevStay());
							scan.setScanStation(null);
							scan.setStatus(uniqueItem.getStatus());
							scan.setIssueDate(null);
							scan.setDaysLate(0);
							scan.setReasonCode(null);
							scan.setRoute(null);
							scan.setCustomerOwned(uniqueItem.isCustomerOwned());
							if(uniqueItem.getUniqueItemFixedInfo() != null)
								scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
							scan.setYear(ABSUtil.getYearNumberOfWeek(date));
							scan.setWeek(ABSUtil.getWeekNumber(date));
							scan.setDayNo(ABSUtil.getABSDayOfWeek(date));				
							// This message is set before the create call so that a failure is
							// reported as an already existing scan for this item and time.
							errorMsg = res.getString("msgScanExists")+" "+scan.getPrimaryID()+", "+res.getString("msgTimestamp")+" "+scan.getScanTimestamp();											
							pdScan.create(scan);							
						} catch (Exception e){
							errorMsg = errorMsg == null ? e.getMessage() : errorMsg;
							ExceptionHandlerServer.handle(e);
						}			
						if(code.equals("110")) {
							//**********************************************************            
							// general pool ordering - add a delivery variation for the issued pool item
							if (customerGarmentDispenser.getGeneralPoolOrdering()==1 && uniqueItem.getPoolItem()==1) {
								GarmentDispenser gd = null;
								//check if there is already a cgd for that customer
								if (pdCustomerGarmentDispenser.existsCGDForCustomer(custID,-1)) {
									gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(custID, dp.getDeliveryPoint().getID());
								}
								if (distrPointID>0) {
				    		    	boolean ssAddORSToExistingPN = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "ADDORSTOEXISTINGPN");
				    		    	// The setting is used only when the pack type is 2; for any
				    		    	// other pack type the variation is never added to an existing
				    		    	// packing note.
				    		    	boolean addToExistingPN = (uniqueItem.getProduct().getPackType()==2) ? ssAddORSToExistingPN : false;
									java.sql.Date deliveryDate = new java.sql.Date(System.currentTimeMillis());
									// There is at most one delivery variation per distribution
									// point, product, size, finishing method and day. A second
									// issue on the same day adds 1 to its amount instead of
									// creating another row.
									DeliveryVariations dv = pdDeliveryVariations.getDeliveryVariationsForIssuePool(distrPointID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(), deliveryDate);													
									if(dv == null){
										dv = new DeliveryVariations();
										dv.setDistributionPoint(new DistributionPoint(distrPointID));										
										dv.setProduct(new Product(uniqueItem.getProduct().getID()));
										dv.setSizeDefinition(new SizeDefinition(uniqueItem.getSizeDefinition().getID()));
										dv.setFinishingMethod(new FinishingMethod(uniqueItem.getFinishingMethod().getID()));
										dv.setDeliveryDate(deliveryDate);
										dv.setAmount(1);
										dv.setFixedAmount(false);
										dv.setProcessed(false);
										dv.setCauseNote(null);
										dv.setPackingNote(null);
										dv.setOrigin(6);
										dv.setSoilCountSubType(0);
										dv.setAdjustmentReason(null);
										dv.setUpdateRentQty(false);
										dv.setReference(gd.getCode());
										dv.setAddToExistingPN(addToExistingPN);
										dv.setSystemUserID(0);
										
										pdDeliveryVariations.create(dv);
									}else {
										dv.setAmount(dv.getAmount() + 1); 
										dv.setUpdateRentQty(false);
										dv.setReference(gd.getCode());
										dv.setAddToExistingPN(addToExistingPN); 
										dv.setSystemUserID(0);
										pdDeliveryVariations.store(dv);
									}
								}
							}
							//*****************************************************************************
							// advanced module - process scan with no regular outscan
							if (AppServer.getInstance().hasModule("KUAADVANCED")) {
								// dp comes from the item's distribution point; it is null when no
								// distribution point ID above 0 was found.
								processNoRegularOutscan(wearerNumber, uniqueItem, customerGarmentDispenser, custID, dp.getDeliveryPoint().getID(), scan);
							}
						}
						customerGarmentDispenser.setLastImport(new java.sql.Date(System.currentTimeMillis()));
						customerGarmentDispenser.setNumberTransImported(noOfImportedLines);
						// This is the running state at this line of the file: the current line has
						// not yet been added to noOfImportedLines, so it is counted here as an
						// error.
						customerGarmentDispenser.setNumberErrors(crtLine-noOfImportedLines);
						pdCustomerGarmentDispenser.storeInfo(customerGarmentDispenser);						

					}// end Lines "110" "120"  
					
					if (code.equals("150")){ // Stock counting

						int i = 1;
						String idCode = importline[i++];
						// The value is not stored; a non numeric wearer number throws
						// NumberFormatException here.
						Long.parseLong(importline[i++]); // wearer number, only checked for its format
						String dateString = importline[i++];
						String[] dateSplit = dateString.split("-",0);
						java.sql.Date countDate = getDateFromString(String.valueOf(dateSplit[0]+dateSplit[2]+dateSplit[1]), 8);
						String productCode = importline[i++];
						String sizeCode= null;						
						
						// get UniqueItemID for idcode
						long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, 
								false, false, !isExportSecondary, isExportSecondary);
						UniqueItem uniqueItem = null;
						if(uniqueItemID > 0){
							// check if unique item stored in non pool
							if(!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)){
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentNotInDatabase"));
			                    continue;
							}
						}else {
	                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentNotInDatabase"));
	                        continue;
						}
						
						uniqueItem = new UniqueItemNonPool(uniqueItemID);		
						pdUniqueItemNonPool.load((UniqueItemNonPool)uniqueItem); 
						DistributionPoint dp = null;
						// Without a distribution point on the item, the one of its wearer
						// employment is used.
						if(uniqueItem.getDistributionPointID() > 0){
		                   	dp = new DistributionPoint(uniqueItem.getDistributionPointID());
		                   	pdDistributionPoint.load(dp);
						}else {
							UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;
							pdUniqueItemNonPool.load(uinp);
		                   	dp = new DistributionPoint(uinp.getWearerEmployment().getDistributionPoint().getID());
						}
	                                    
						pdInternetOrder.processImportStockCountTransaction(uniqueItem, dp, countDate, productCode, sizeCode);
					}					
					noOfImportedLines++;
					// Each line that reaches this point is committed on its own, so lines read
					// earlier stay stored when a later line fails.
					Transaction.commit();
				}//End of while
			}catch (ServerArchipelException e) {
				writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineFormat"));
				ExceptionHandlerServer.handleWithLogOnly(e,  e.getMessage());
				obvatia.dal.Transaction.rollback();
			} 			
		}catch (FileNotFoundException e)
		{
			// A missing file is logged and null is returned; no lines are read.
			errorMsg = res.getString("msgImportFile")+" "+path+" "+res.getString("msgnot_found_1");
			log.addMessageLinePlusNewLine(errorMsg, 3); 
			return null;
		}catch (ServerArchipelException ex) {
			errorMsg = res.getString("msgFailReadImportFile")+" "+path;
			log.addMessageLinePlusNewLine(errorMsg, 3);
			return null;
		}catch (Exception exx) {
			ExceptionHandlerServer.handleWithLogOnly(exx,  "");
			return null;
		}finally{
			try 	{	
				if(bufferedReader !=null)
					bufferedReader.close();//  close the file reader
			}catch (IOException ioe) {
				ExceptionHandlerServer.handle(ioe);
			}
			// These counters are built in finally, but a return in one of the outer catch blocks
			// still wins, so the caller gets null in those cases. The order is imported lines,
			// errors, lines read, then add, change, delete and issue counts.
			pairSuccessError = new ArrayList();
			pairSuccessError.add(noOfImportedLines); //success
			// Errors are derived as lines read minus imported lines, so every line skipped with
			// continue counts as one error. For example 10 lines read and 7 imported gives 3
			// errors.
			pairSuccessError.add(crtLine-noOfImportedLines); // errors
			pairSuccessError.add(crtLine); // transactions
			pairSuccessError.add(addOpOk);
			pairSuccessError.add(changeOpOk);
			pairSuccessError.add(deleteOpOk);
			pairSuccessError.add(issueOpOk);
		}
		return pairSuccessError;	
	}
	
	
}
