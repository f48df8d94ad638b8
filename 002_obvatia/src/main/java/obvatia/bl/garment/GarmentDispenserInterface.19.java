package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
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

/**
 * Interface class for importing data from external garment dispensers.
 */
@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {

	private ScanService scanService;
	private GarmentService garmentService;
	private HelperService helperService;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDQualityGrade pdQualityGrade;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDWearer pdWearer;
	private IPDScan pdScan;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDWearerInventory pdWearerInventory;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDStatus pdStatus;
	private IPDProduct pdProduct;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDepartment pdDepartment;
	ABSResourceBundle res;
	private Stay stayClean;
	private Stay stayIssue;
	private Stay staySoil;
	private Stay stayOutOfGD;
	private TransactionType transactionTypeClean;
	private TransactionType transactionTypeIssue;
	private TransactionType transactionTypeSoil;
	private TransactionType transactionTypeOutOfGD;
	private Plant processPlant = null;

	/**
	 * Reads a semicolon-separated garment dispenser file line by line and applies each line as one
	 * transaction: wearer add (30), delete (31) or change (32), garment issue (50), or a dispenser
	 * scan (100, 110, 111, 120). Each line that runs to the end is committed on its own. Lines
	 * that are rejected are written to the log and skipped. On normal completion it returns seven
	 * counters in this order: imported lines, failed lines, total lines read, adds, changes,
	 * deletes and issues. If the file is missing, unreadable or an unexpected exception escapes,
	 * it returns null instead.
	 */
	private ArrayList importGDInformationForABSStandardInterface(ScheduledProcessLogFile log, String path,
			Customer customer, CustomerGarmentDispenser customerGarmentDispenser, boolean isExportSecondary,
			UniqueIdConfiguration idConfig) throws ServerArchipelException {
		BufferedReader br = null;
		String importLine;
		FileInputStream readingfile;
		String errorMsg = "";
		String transaction = "";
		int noOfImportedLines = 0;
		int crtLine = 0;
		int addOpOk = 0;
		int changeOpOk = 0;
		int deleteOpOk = 0;
		int issueOpOk = 0;
		int ragOpOk = 0;
		ArrayList resultList = null;
		try {
			File file = new File(path);
			readingfile = new FileInputStream(file);
			Charset asciiCharset = getAsciiCharset();
			br = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));

			importLine = null;
			try {
				while ((importLine = br.readLine()) != null) {
					crtLine++;
					int position = 0;
					// A limit of 0 drops trailing empty fields. The array can therefore be shorter
					// than the field layout, and each importline[i] read assumes the field is
					// actually present.
					String[] importline = importLine.split(";", 0);
					String code = importline[0];
					transaction = code;
					// The first field is the transaction code. It is mapped to a readable label
					// that is used in every error message for the line. Unknown codes are logged
					// and skipped without being counted as imported.
					if (code.equals("30")) {
						transaction = res.getString("addNewWearerGDTrans");
					} else if (code.equals("31")) {
						transaction = res.getString("deleteWearerGDTrans");
					} else if (code.equals("32")) {
						transaction = res.getString("changeWearerGDTrans");
					} else if (code.equals("50")) {
						transaction = res.getString("transIssueGarment");
					} else if (code.equals("100")) {
						transaction = res.getString("transGarmLoadInDispenser");
					} else if (code.equals("110")) {
						transaction = res.getString("transGarmIssuedToWearer");
					} else if (code.equals("111")) {
						transaction = res.getString("transGarmUnloadedByDispenser");
					} else if (code.equals("120")) {
						transaction = res.getString("transGarmSoilScanKIA");
					} else {
						transaction = "";
						writeImportError(log, crtLine, importLine, res.getString("Unknown"),
								res.getString("Transaction_not"));
						continue;
					}

					// Add wearer. Fields in order: transaction number, sequence, wearer number,
					// name, dispenser unit, sex, garment type, card number, first name,
					// department, cost centre, start date, end date, credit, function code.
					if (code.equals("30")) {
						int i = 1;
						String transactionNumber = importline[i++];
						long seqNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);
						String wearerName = importline[i++];
						String unit = importline[i++];
						String sex = importline[i++];
						long garmentType = Long.parseLong(importline[i++]);
						String cardNumber = importline[i++];
						String firstName = importline[i++];
						String prodDep = importline[i++];
						long departmentNumber = -1;
						if (prodDep == null) {
							prodDep = "";
						}

						String costCenter = importline[i++];
						Date startDate = new Date(System.currentTimeMillis());
						// The start date is optional, but i is advanced even when it is empty so
						// that the fields after it stay aligned.
						if (importline[i] != null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String strDate = dateString;
							String[] dateSplit = strDate.split("-", 0);
							// The date parts are reordered as 0, 2, 1 before parsing as an
							// 8-character value. For example, "AAAA-BB-CC" becomes "AAAACCBB". A
							// part that is not exactly the expected length changes this result.
							startDate = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						} else {
							i++;
						}

						// With no end date the wearer stays active up to the application maximum
						// date.
						Date endDate = ABSUtil.getABSMaxDate();
						if (importline[i] != null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String strDate = dateString;
							String[] dateSplit = strDate.split("-", 0);
							endDate = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						} else {
							i++;
						}
						String credit = importline[i++];
						String functionCode = importline[i++];
						// Permission is checked only after all fields are parsed. A malformed
						// number therefore still fails the line even when wearer import is
						// switched off.
						if (!customerGarmentDispenser.isImportWearerTrans()) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgCreateWearerNotAllowed"));
							continue;
						}
						long newWearerID = -1;
						try {
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "WEARERNUMBER", Long.valueOf(wearerNumber));
						} catch (ExhaustedResultSetException erse) {
							newWearerID = -1;
						}
						// Adding is refused when the wearer number already exists for this
						// customer.
						if (newWearerID != -1) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWearerExists"));
							continue;
						}

						long depID = -1;
						boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
						boolean isActiveDep = false;
						// A purely numeric department is looked up by number; anything else is
						// looked up by description. An unknown number rejects the line. An unknown
						// description falls back to the customer's first department found with the
						// active flag.
						if (!prodDep.trim().equals("") && isNumeric) {
							departmentNumber = Long.parseLong(prodDep);
							try {
								depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
										Long.valueOf(customer.getID()), "DEPARTMENTNUMBER",
										Long.valueOf(departmentNumber));
							} catch (ExhaustedResultSetException erse) {
								depID = -1;
								writeImportError(log, crtLine, importLine, transaction,
										res.getString("msgDepartmentDoesNotExists"));
								continue;
							}
						} else {
							try {
								depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
										Long.valueOf(customer.getID()), "DESCRIPTION", prodDep);
							} catch (ExhaustedResultSetException erse) {
								depID = -1;
							}
							if (depID <= 0) {
								try {
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
									isActiveDep = true;
								} catch (ExhaustedResultSetException erse) {
									depID = -1;
									writeImportError(log, crtLine, importLine, transaction,
											res.getString("msgNoDepartmentFoundForCustomer"));
									continue;
								}
							}
						}
						// The fallback department was already requested as active, so only an
						// explicitly matched department needs its active state checked.
						if (!isActiveDep) {
							Department depart = new Department(depID);
							pdDepartment.loadInfo(depart);
							if (!depart.isActive()) {
								// find department of kind that is suitable but active
								try {
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
								} catch (ExhaustedResultSetException erse) {
									depID = -1;
									writeImportError(log, crtLine, importLine, transaction,
											res.getString("msgNoDepartmentFoundForCustomer"));
									continue;
								}
								Department depart2 = new Department(depID);
								pdDepartment.loadInfo(depart2);
								// Passing true logs the inactive-department note while the line
								// continues with the replacement department.
								writeImportError(log, crtLine, importLine, transaction,
										res.getString("msgDepartmentInactive") + depart2.getNumber(), true);
							}
						}
						long gdID = -1;
						try {
							// For adds the dispenser is matched on its CODE column; the change
							// branch matches on DISPENSERNUMBER instead.
							gdID = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "CODE", Long.valueOf(unit));
						} catch (ExhaustedResultSetException e) {
							gdID = -1;
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgWrongDispenserNumberForCust"));
							continue;
						}

						long wfID = -1;
						// The function code is matched first against the export code, then against
						// the plain code.
						if ((functionCode != null) && !functionCode.trim().equals("")) {
							try {
								wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
										Long.valueOf(customer.getID()), "EXPORTGDCODE", functionCode);
							} catch (ExhaustedResultSetException e) {
								wfID = -1;
								try {
									wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID",
											"CUSTOMER_ID", Long.valueOf(customer.getID()), "CODE", functionCode);
								} catch (ExhaustedResultSetException ex) {
									wfID = -1;
								}
							}
						}
						// A missing or unknown function is only noted. The employment is then
						// stored without a function.
						if (wfID == -1) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgWrongWearerFunction"), true);
						}

						if ((wearerName == null) || wearerName.trim().equals("")) {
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
						// Garment type 1 marks the wearer as a pool dummy. Sex "1" maps to 'F',
						// and any other value maps to 'M'.
						w.setDummyForPool(garmentType == 1);
						w.setSex((sex.equals("1") ? 'F' : 'M'));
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
						// A new wearer always gets employment sequence number 1.
						we.setSequenceNumber((short) 1);
						we.setFlag(null);
						we.setDeliveryPoint(null);
						we.setGarmentDispenser(new GarmentDispenser(gdID));
						we.setLocker(null);
						long dipID = -1;
						DistributionPoint dip = null;
						try {
							// The employment takes the first distribution point of the chosen
							// department. A department without one rejects the line.
							dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
									"DEPARTMENT_ID", Long.valueOf(depID));
							dip = new DistributionPoint(dipID);
							pdDistributionPoint.loadInfo(dip);
							pdDepartment.loadInfo(dip.getDepartment());
						} catch (ExhaustedResultSetException ex) {
							dipID = -1;
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgNoDIPFoundForDepartment"));
							continue;
						}
						we.setDistributionPoint(dip);
						we.setWearerFunction((wfID == -1) ? null : new WearerFunction(wfID));
						we.setDispenseCredit(0);
						we.setFlagStartDate(null);
						we.setCardNumber(cardNumber);
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// Create the wearer
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------

						pdWearer.createInfo(w);
						// The wearer is created first because the employment refers to it.
						pdWearerEmployment.createInfo(we);
						addOpOk++;
					}

					// Delete wearer. Fields in order: transaction number, sequence, wearer number.
					if (code.equals("31")) {
						int i = 1;
						String transactionNumber = importline[i++];
						long seqNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);
						if (!customerGarmentDispenser.isImportWearerTrans()) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgDeleteWearerNotAllowed"));
							continue;
						}
						long newWearerID = -1;
						try {
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "WEARERNUMBER", Long.valueOf(wearerNumber));
						} catch (ExhaustedResultSetException erse) {
							newWearerID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer"));
							continue;
						}
						long weID = -1;
						// Only an employment linked to a garment dispenser is deleted. Wearers
						// without one are rejected.
						weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
						if (weID <= 0) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer1"));
							continue;
						}
						// Deletion is refused while the wearer still has garments in circulation
						// or open work orders on any inventory line.
						if (pdWearer.hasWearerInvetoriesInCirc(newWearerID, weID)) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer2"));
							continue;
						}
						ArrayList inventories = null;
						inventories = pdWearerInventory.getInfoWearerInventory(weID);
						if ((inventories != null) && (inventories.size() > 0)) {
							Iterator it = inventories.iterator();
							boolean found = false;
							WearerInventory wi = null;
							// The loop stops at the first inventory that has outstanding work
							// orders.
							while (it.hasNext() && !found) {
								wi = (WearerInventory) it.next();
								found = wearerHasOutstandingWorkorders(weID, wi);
							}
							if (found) {
								writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer3"));
								continue;
							}
						}
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// delete the wearer
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						try {
							garmentService.deleteWearerEmploymentAndWearer(weID, true);
						} catch (ServerArchipelException ex) {
							writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
							// A failed delete is rolled back so that the partial removal is not
							// committed with a later line.
							Transaction.rollback();
							continue;
						}
						// Other employments remaining after the delete are reported with a
						// warning, but the line still counts as a delete.
						if (pdWearerEmployment.getNumberOfEmployments(newWearerID) != 0) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteWearer4"),
									true);
						}
						deleteOpOk++;
					}

					// Change wearer. This uses the same field layout as an add, but an empty card
					// number is kept as null.
					if (code.equals("32")) {
						int i = 1;
						String transactionNumber = importline[i++];
						long seqNumber = Long.parseLong(importline[i++]);
						long wearerNumber = Long.parseLong(importline[i++]);
						String wearerName = importline[i++];
						String unit = importline[i++];
						String sex = importline[i++];
						long garmentType = Long.parseLong(importline[i++]);
						String cardNumber = null;
						if (importline[i] != null && !importline[i].trim().equals("")) {
							cardNumber = importline[i++];
						} else {
							i++;
						}
						String firstName = importline[i++];
						String prodDep = importline[i++];
						long departmentNumber = -1;
						if (prodDep == null) {
							prodDep = "";
						}
						String costCenter = importline[i++];

						Date startDate = new Date(System.currentTimeMillis());
						if (importline[i] != null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String strDate = dateString;
							String[] dateSplit = strDate.split("-", 0);
							startDate = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						} else {
							i++;
						}

						Date endDate = ABSUtil.getABSMaxDate();
						if (importline[i] != null && !importline[i].trim().equals("")) {
							String dateString = importline[i++];
							String strDate = dateString;
							String[] dateSplit = strDate.split("-", 0);
							endDate = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						} else {
							i++;
						}

						String credit = importline[i++];
						String functionCode = importline[i++];
						if (!customerGarmentDispenser.isImportWearerTrans()) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgChangeWearerNotAllowed"));
							continue;
						}
						long newWearerID = -1;
						try {
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "WEARERNUMBER", Long.valueOf(wearerNumber));
						} catch (ExhaustedResultSetException erse) {
							newWearerID = -1;
						}
						if (newWearerID == -1) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer"));
							continue;
						}
						Wearer w = new Wearer(newWearerID);
						pdWearer.loadInfo(w);

						// The stored dates are kept before any edits so that inventory dates can
						// be shifted afterwards if they change.
						Date dateActiveWearer = w.getDateActive();
						Date dateInactiveWearer = w.getDateInactive();
						long depID = -1;
						if (!prodDep.trim().equals("")) {
							boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
							if (isNumeric) {
								errorMsg = res.getString("msgWrongDepartment") + " " + importLine.substring(32, 38);
								departmentNumber = Long.parseLong(prodDep);
								try {
									depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
											Long.valueOf(customer.getID()), "DEPARTMENTNUMBER",
											Long.valueOf(departmentNumber));
								} catch (ExhaustedResultSetException erse) {
									depID = -1;
								}
							} else {
								try {
									depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
											Long.valueOf(customer.getID()), "DESCRIPTION", prodDep);
								} catch (ExhaustedResultSetException erse) {
									depID = -1;
								}
							}
							Department depart = null;
							if (depID != -1) {
								depart = new Department(depID);
								pdDepartment.loadInfo(depart);
							}
							// A department that is unknown or inactive is replaced by the
							// customer's first active department, with a note in the log. An empty
							// department field leaves the current distribution point unchanged.
							if ((depID == -1) || (depart == null) || (!depart.isActive())) {
								// find department of kind that is suitable but active
								try {
									depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
								} catch (ExhaustedResultSetException erse) {
									depID = -1;
									writeImportError(log, crtLine, importLine, transaction,
											res.getString("msgNoDepartmentFoundForCustomer"));
									continue;
								}

								if (depID == -1) {
									writeImportError(log, crtLine, importLine, transaction,
											res.getString("msgChangeWearer1"));
									continue;
								}
								Department depart2 = new Department(depID);
								pdDepartment.loadInfo(depart2);
								writeImportError(log, crtLine, importLine, transaction,
										res.getString("msgDepartmentInactive") + depart2.getNumber(), true);
							}
						}

						long gdID = -1;
						try {
							gdID = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "DISPENSERNUMBER", Long.valueOf(unit));
						} catch (ExhaustedResultSetException e) {
							gdID = -1;
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer2"));
							continue;
						}

						long weID = -1;
						weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
						// a wearer without a garment dispenser employment is rejected
						if (weID <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgSPWearer") + " " + res.getString("msgNotWithGD"));
							continue;
						}
						// Moving the end date earlier than the stored one is logged with a
						// warning, and the change still applies.
						if (endDate != null && ABSUtil.compareSQLDates(endDate, w.getDateInactive()) < 0) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer3"),
									true);
						}
						boolean dateWarningGiven = false;
						// A start date of today or later is refused while garments are in
						// circulation; otherwise it is applied here.
						if (startDate != null
								&& ABSUtil.compareSQLDates(startDate, (new Date(System.currentTimeMillis()))) >= 0) {
							if (pdWearer.hasWearerInvetoriesInCirc(newWearerID, -1)) {
								writeImportError(log, crtLine, importLine, transaction,
										res.getString("msgChangeWearer4"), true);
								dateWarningGiven = true;
							} else {
								w.setDateActive(startDate);
							}
						}

						if (!dateWarningGiven && startDate != null
								&& ABSUtil.compareSQLDates(startDate, dateActiveWearer) != 0) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer5"),
									true);
						}
						// Any start date that differs from the stored one is applied at this step,
						// including after the warnings above.
						if (startDate != null && ABSUtil.compareSQLDates(startDate, dateActiveWearer) != 0) {
							w.setDateActive(startDate);
						}
						w.setFullName(wearerName);
						// A null end date is stored as the application maximum date.
						w.setDateInactive((endDate == null) ? ABSUtil.getABSMaxDate() : endDate);
						w.setSex((sex.equals("1") ? 'F' : 'M'));
						w.setDummyForPool(garmentType == 1);

						w.setSearchName(wearerName);
						w.setCustomerEmployeeNumber(cardNumber);

						WearerEmployment we = new WearerEmployment(weID);
						pdWearerEmployment.loadInfo(we);
						we.setGarmentDispenser(new GarmentDispenser(gdID));
						if (depID != -1) {
							DistributionPoint dp = null;
							try {
								long dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
										"DEPARTMENT_ID", Long.valueOf(depID));
								dp = new DistributionPoint(dipID);
								pdDistributionPoint.loadInfo(dp);
								pdDepartment.loadInfo(dp.getDepartment());
							} catch (ExhaustedResultSetException ex) {
								writeImportError(log, crtLine, importLine, transaction,
										res.getString("msgNoDIPFoundForDepartment"));
								continue;
							}
							we.setDistributionPoint(dp);
						}

						long wfID = -1;
						if ((functionCode != null) && !functionCode.trim().equals("")) {
							try {
								wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
										Long.valueOf(customer.getID()), "EXPORTGDCODE", functionCode);
							} catch (ExhaustedResultSetException e) {
								wfID = -1;
								try {
									wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID",
											"CUSTOMER_ID", Long.valueOf(customer.getID()), "CODE", functionCode);
								} catch (ExhaustedResultSetException ex) {
									wfID = -1;
								}
							}
						}

						if ((wearerName == null) || wearerName.trim().equals("")) {
							writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerName"));
							continue;
						}

						we.setWearerFunction((wfID == -1) ? null : new WearerFunction(wfID));
						we.setCardNumber(cardNumber);
						we.setWearer(w);
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// update the wearer
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						pdWearer.storeInfo(w);
						pdWearerEmployment.storeInfo(we);

						// Inventory lines are moved only when the active or inactive date actually
						// changed. The call receives both the new and the old dates.
						if ((ABSUtil.compareSQLDates(dateActiveWearer, w.getDateActive()) != 0)
								|| (ABSUtil.compareSQLDates(dateInactiveWearer, w.getDateInactive()) != 0)) {
							pdWearerInventory.updateInventoriesForGDWearer(w.getID(), w.getDateActive(),
									w.getDateInactive(), dateActiveWearer, dateInactiveWearer);
						}
						changeOpOk++;
					}

					// Issue garment. Fields in order: transaction number, ID code, secondary ID,
					// age in months, product, size, give-away code, wearer number, unit, coglog,
					// date, number of washings. An empty wearer number stays -1 and is then not
					// found.
					if (code.equals("50")) {
						int i = 1;
						String transactionNumber = importline[i++];
						String idCode = importline[i++];
						String secondaryID = importline[i++];
						int ageMonths = Integer.parseInt(importline[i++]);
						String productCode = importline[i++];
						String size = importline[i++];
						long giveAwayCode = Long.parseLong(importline[i++]);
						String wearerNo = importline[i++];
						long wearerNumber = -1;
						if ((wearerNo != null) && !wearerNo.trim().equals("")) {
							wearerNumber = Long.parseLong(wearerNo);
						}
						String unit = importline[i++];
						String coglog = importline[i++];
						String dateString = importline[i++];
						java.sql.Date date;
						String strDate = dateString;
						String[] dateSplit = strDate.split("-", 0);
						date = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						String noOfW = importline[i++];
						int noOfWashings = 0;
						if ((noOfW != null) && !noOfW.trim().equals("")) {
							noOfWashings = Integer.parseInt(noOfW);
						}

						long wiID = -1;
						String gradeType = null;
						// Garment import must be enabled and must have a reason code and a
						// positive ID code length, because the issue below uses all three.
						if (!customerGarmentDispenser.isImportGarmTrans()) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNotAllowed"));
							continue;
						}
						if (customerGarmentDispenser.getImportReasonCode() == null) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNotAllowedNoReason"));
							continue;
						}

						if (customerGarmentDispenser.getImportIDCodeLength() <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentIDCodeNotFilled"));
							continue;
						}

						if (date == null) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentDate"));
							continue;
						}
						long newWearerID = -1;
						try {
							newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID",
									Long.valueOf(customer.getID()), "WEARERNUMBER", Long.valueOf(wearerNumber));
						} catch (ExhaustedResultSetException erse) {
							newWearerID = -1;
						}
						if (newWearerID <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoWearer"));
							continue;
						}

						Wearer w = new Wearer(newWearerID);
						pdWearer.loadInfo(w);
						Date dateActiveWearer = w.getDateActive();
						Date dateInactiveWearer = w.getDateInactive();
						// A wearer whose inactive date is before today cannot receive garments.
						if (ABSUtil.compareSQLDates(dateInactiveWearer, new Date(System.currentTimeMillis())) < 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentWearerInactive"));
							continue;
						}
						// A wearer who becomes active in the future is only warned about when the
						// issue date is before that activation.
						if ((ABSUtil.compareSQLDates(dateActiveWearer, new Date(System.currentTimeMillis())) > 0)
								&& (ABSUtil.compareSQLDates(date, dateActiveWearer) < 0)) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentWearerInactive1"), true);
						}

						long weID = -1;
						weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
						if (weID <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoWEWithGD"));
							continue;
						}
						// Over-long ID codes keep their last characters. For example, a length of
						// 6 turns "ABCDEFGH" into "CDEFGH". The scan branch applies the same rule.
						if (idCode.length() > customerGarmentDispenser.getImportIDCodeLength()) {
							idCode = idCode.substring(idCode.length() - customerGarmentDispenser.getImportIDCodeLength(),
									idCode.length());
						}
						// The code is looked up as a primary or a secondary ID, depending on
						// isExportSecondary.
						long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false, false, !isExportSecondary,
								isExportSecondary);
						UniqueItem uniqueItem = null;
						// Only an ID code that is not yet known proceeds to the issue. A known
						// item is rejected in every case, either as a pool item, as already
						// belonging to this wearer, or with details of the other wearer.
						if (uniqueItemID > 0) {
							if (!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) { // is pool item
								errorMsg = res.getString("msgUniqueitem") + " "
										+ (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary"))
										+ " " + idCode + " " + res.getString("msgNonPoolItem");
								writeImportError(log, crtLine, importLine, transaction, errorMsg);
								continue;
							} else {
								uniqueItem = new UniqueItemNonPool(uniqueItemID);
								pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem);
								pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
								// check if it was the same employee
								long wNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer()
										.getWearerNumber();
								long cNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer()
										.getCustomer().getNumber();
								if ((wNr == wearerNumber) && (cNr == customer.getNumber())) {
									writeImportError(log, crtLine, importLine, transaction,
											res.getString("msgIssueGarmentSameWearer"));
									continue;
								}
								pdUniqueItem.loadInfo(uniqueItem);
								if (uniqueItem.getStatus() != null) {
									pdStatus.loadInfo(uniqueItem.getStatus());
								}
								errorMsg = res.getString("msgIssueGarmentAnotherWearer") + " " + cNr
										+ res.getString("msgIssueGarmentAnotherWearer1") + " " + wNr
										+ ((uniqueItem.getProduct() == null) ? ""
												: (res.getString("msgIssueGarmentAnotherWearer2") + " "
														+ uniqueItem.getProduct().getCode()))
										+ ((uniqueItem.getStatus() == null) ? ""
												: (res.getString("msgIssueGarmentAnotherWearer3")
														+ " "
														+ ((uniqueItem.getStatus().getDescription(
																processPlant.getLanguage()) != null) ? uniqueItem
																.getStatus().getDescription(processPlant.getLanguage())
																.getDescription() : "")));
								writeImportError(log, crtLine, importLine, transaction, errorMsg);
								continue;
							}
						}

						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// Issue the garment
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------

						long prodID = -1;
						// first try with legacy product codes
						try {
							// The legacy product code is tried first, and the product code second.
							prodID = HelperService.getIDByCode("PRODUCT", "LEGACYPRODUCTCODE", "CODE", productCode);
						} catch (ExhaustedResultSetException erse) {
							prodID = -1;
						}
						if (prodID == -1) {
							// then with the product codes
							try {
								prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", productCode);
							} catch (ExhaustedResultSetException erse) {
								prodID = -1;
							}
						}
						// A blank product code is rejected even if one of the lookups returned an
						// ID.
						if ((prodID == -1) || productCode.trim().equals("")) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoProduct"));
							continue;
						}
						Product product = new Product(prodID);
						pdProduct.loadInfo(product);
						if (!product.isActive()) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentProductNotActive"));
							continue;
						}
						// Only products with merchandise type 2 are accepted for issue.
						if (product.getTypeOfMerchandise() != 2) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentProductNotGarment"));
							continue;
						}
						long sizeID = -1;
						// first try with legacy size codes
						try {
							// As with products, the legacy size code is tried first, and the size
							// code second.
							sizeID = HelperService.getIDByCode("SIZEDEFINITION", "LEGACYSIZECODE", "SIZEDEFINITION_ID",
									size);
						} catch (ExhaustedResultSetException erse) {
							sizeID = -1;
						}

						if (sizeID == -1) {
							// then with the size codes
							try {
								sizeID = HelperService
										.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", size);
							} catch (ExhaustedResultSetException erse) {
								sizeID = -1;
							}
						}

						if ((sizeID == -1) || size.trim().equals("")) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoSize"));
							continue;
						}

						long prodSizeSeq = -1;
						try {
							// The product must be offered in this size. Otherwise no product-size
							// sequence exists and the line is rejected.
							prodSizeSeq = HelperService.getIDByCode("PRODUCTSIZE", "SEQUENCENUMBER", "PRODUCT_ID",
									Long.valueOf(prodID), "SIZEDEFINITION_ID", Long.valueOf(sizeID));
						} catch (ExhaustedResultSetException erse) {
							prodSizeSeq = -1;
						}
						if (prodSizeSeq == -1) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoProductSize"));
							continue;
						}
						// get product list per customer
						ProductListPerCustomer plpc = null;
						// The customer's product list entry must be valid on the issue date for
						// this product and size.
						plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customer.getID(), prodID,
								sizeID, -1);
						if (plpc == null) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoPLPC"));
							continue;
						}
						SizeDefinition sizeDefinition = new SizeDefinition(sizeID);
						pdSizeDefinition.loadInfo(sizeDefinition);

						// get wearerInventory
						WearerEmployment we = new WearerEmployment(weID);
						pdWearerEmployment.loadInfo(we);
						wiID = -1;
						WearerInventory wi = new WearerInventory();
						try {
							// The existing inventory line for this employment, product and size is
							// reused. Otherwise a new one is created below with a maximum and
							// dispense credit of 1, running from the issue date to the wearer's
							// inactive date.
							wiID = HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "PRODUCT_ID",
									Long.valueOf(prodID), "SIZEDEFINITION_ID", Long.valueOf(sizeID), "WEAREREMPLOYMENT_ID",
									Long.valueOf(weID));
						} catch (ExhaustedResultSetException erse) {
							// There is no wearerinventory, create one for the wearer for the given product/size
							wi = new WearerInventory();
							wi.setProduct(product);
							wi.setSizeDefinition(new SizeDefinition(sizeID));
							wi.setFinishingMethod(plpc.getFinishingMethod());
							wi.setWearerEmployment(new WearerEmployment(weID));
							wi.setEmblemTemplate(plpc.getEmblemTemplate());
							wi.setSpecialGrade(null);
							wi.setMaxFreeOfCharge(0);
							wi.setChangesPerWeek(1);
							wi.setCircInventory(0);
							wi.setFreeOfChargerQty(0);
							wi.setMaxInventory(1);
							wi.setDateActive(date);
							wi.setDateInActive(dateInactiveWearer);
							wi.setSwingSuitStatus((short) 0);
							wi.setSeason(null);
							wi.setReturnedQty(0);
							wi.setQtyToBeReturnedReplacement(0);
							wi.setQtyToBeReturnedDecreaseMax(0);
							wi.setTemporaryRentStopStartDate(null);
							wi.setTemporaryRentStopEndDate(null);
							wi.setRemark(null);
							wi.setDispenseCredit(1);
							wi.setPersonalizedGarment(true);
							try {
								wiID = pdWearerInventory.createInfo(wi);
							} catch (Exception ex) {
								errorMsg = res.getString("msgIssueGarmentNoWearerInventory") + " " + wearerNumber + "/"
										+ we.getSequenceNumber() + "/" + product.getCode() + "/" + sizeDefinition.getCode();
								writeImportError(log, crtLine, importLine, transaction, errorMsg);
								// A failed inventory creation is rolled back so that nothing from
								// this line is committed.
								Transaction.rollback();
								continue;
							}
						}
						wi.setID(wiID);
						pdWearerInventory.loadInfo(wi);
						// Now we can issue the product
						long qgID = -1;
						if ((gradeType != null) && gradeType.equals("N")) {
							qgID = pdQualityGrade.getQualityGradeForConversion(true);
						} else {
							qgID = pdQualityGrade.getQualityGradeForConversion(false);
						}
						// Without a conversion quality grade the issue cannot be recorded, so the
						// line is rejected.
						if (qgID <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgIssueGarmentNoQualityGrade"));
							continue;
						}
						try {
							// Scan out the coming in garment
							errorMsg = "Fail to issue";
							// The item is created and issued directly to the wearer employment
							// under the configured reason code, using the trimmed ID code and the
							// number of washings from the file.
							scanService.issueNonPoolItemDirect(noOfWashings, null, -1, wiID,
									customer.getDefaultBU().getID(), true,
									customerGarmentDispenser.getImportReasonCode().getID(), qgID, qgID, 0, null,
									dateInactiveWearer, null, false, false, true, true, idCode, 1, null, null, -1, -1,
									false, 0.0, false, null, null, null, null, null, false, null, we.getID(),
									customer.getID(), plpc.getID(), null, -1, null);

							issueOpOk++;
						} catch (ServerArchipelException ex) {
							writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
							Transaction.rollback();
							continue;
						}

					}

					// Dispenser scans: 100 loaded into dispenser, 110 issued to wearer, 111
					// unloaded, 120 soil scan. The third field depends on the code: unit for 100,
					// wearer number for 110, flag code for 120.
					if (code.equals("100") || code.equals("110") || code.equals("111") || code.equals("120")) {
						int i = 1;
						String idCode = importline[i++];
						String dateString = importline[i++];
						java.sql.Date date;
						String strDate = dateString;
						String[] dateSplit = strDate.split("-", 0);
						date = getDateFromString(String.valueOf(dateSplit[0] + dateSplit[2] + dateSplit[1]), 8);
						String unit = null;
						long wearerNumber = -1;
						String flagCode = null;
						if (code.equals("100")) {
							unit = importline[i++];
						}
						if (code.equals("110")) {
							wearerNumber = Long.parseLong(importline[i++]);
						}
						if (code.equals("120")) {
							flagCode = importline[i++];
						}
						String msgIDCode = "";

						msgIDCode = res.getString("msgGarmentNotInDatabase2") + idCode;
						if (idCode.length() > customerGarmentDispenser.getImportIDCodeLength()) {
							idCode = idCode.substring(idCode.length() - customerGarmentDispenser.getImportIDCodeLength(),
									idCode.length());
						}
						long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false, false, !isExportSecondary,
								isExportSecondary);
						UniqueItem uniqueItem = null;
						// Scans are only accepted for items already in the database.
						if (uniqueItemID <= 0) {
							writeImportError(log, crtLine, importLine, transaction,
									res.getString("msgGarmentNotInDatabase") + " " + msgIDCode);
							continue;
						}
						// Pool items are refused only on a load (100). The other scan codes
						// continue with them.
						if (!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID) && code.equals("100")) { // is pool item
							errorMsg = res.getString("msgItemNotAccepted");
							writeImportError(log, crtLine, importLine, transaction, errorMsg + " " + msgIDCode);
							continue;
						}
						uniqueItem = new UniqueItemNonPool(uniqueItemID);
						pdUniqueItem.loadInfo(uniqueItem);
						ArrayList uiFlags = null;
						if (code.equals("120")) { // kia
							if ((flagCode != null) && !flagCode.trim().equals("")) {
								long flagID = -1;
								try {
									// The flag is taken from the automatic flag configured for the
									// garment dispenser event. Only when none exists is the flag
									// code from the file used. The error message is prepared
									// beforehand so that it can be logged if that lookup fails
									// too.
									flagID = HelperService.getIDByCode("AUTOMATICFLAG", "AUTOMATICFLAG_ID", "FLAGTYPE",
											Integer.valueOf(1), "EVENT", "Garment Dispenser");
								} catch (ExhaustedResultSetException erse) {
									try {
										errorMsg = res.getString("msgFlag") + " " + flagCode + " "
												+ res.getString("msgdoesnotexist");
										flagID = HelperService.getIDByCode("FLAG", "CODE", "FLAG_ID", flagCode);
									} catch (ExhaustedResultSetException erse1) {
										writeImportError(log, crtLine, importLine, transaction, errorMsg);
									}
								}
								if (flagID != -1) {
									try {
										// The flag is added only when the item does not carry it
										// yet, so the same flag is never attached twice.
										HelperService.getIDByCode("UNIQUEITEMFLAG", "UNIQUEITEM_ID", "UNIQUEITEM_ID",
												Long.valueOf(uniqueItemID), "FLAG_ID", Long.valueOf(flagID));
									} catch (ExhaustedResultSetException erse) {
										UniqueItemFlag uif = new UniqueItemFlag(flagID);
										uif.setStartDate(new Date(date.getTime()));
										uif.setDbFlag('I');
										uiFlags = new ArrayList();
										uiFlags.add(uif);
										uniqueItem.setAllUniqueItemFlags(uiFlags);
									}
								}
							}
						}
						if (code.equals("100")) {
							uniqueItem.setStay(stayClean);
						}
						if (code.equals("110")) {
							uniqueItem.setStay(stayIssue);
						}
						if (code.equals("111")) {
							uniqueItem.setStay(stayOutOfGD);
						}
						if (code.equals("120")) {
							uniqueItem.setStay(staySoil);
						}
						// The stay change and last scan times both take the file date, not the
						// import time.
						uniqueItem.setStayChangeDate(new Timestamp(date.getTime()));
						uniqueItem.setLastScanDate(new Timestamp(date.getTime()));
						uniqueItem.setPrevStay(uniqueItem.getPrevStay());

						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// Data is checked, now perform the scan.
						// -----------------------------------------------------------------------------------------------------------------------------
						// -----------------------------------------------------------------------------------------------------------------------------
						// update unique item
						try {
							// A failure to store the item is handled and logged, but the scan is
							// still written.
							pdUniqueItem.storeInfo(uniqueItem);
						} catch (Exception E) {
							errorMsg = E.getMessage();
							ExceptionHandlerServer.handle(E);
						}

						UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) uniqueItem;
						pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
						if (uniqueItemNonPool.getWearerEmployment() != null) {
							try {
								pdWearerEmployment.loadJustInfo(uniqueItemNonPool.getWearerEmployment());
								pdWearer.loadInfo(uniqueItemNonPool.getWearerEmployment().getWearer());
							} catch (Exception e) {
								errorMsg = res.getString("msgLoadWearerEmployment");
								ExceptionHandlerServer.handleWithLogOnly(e, errorMsg);
							}
						}

						Scan scan = new Scan();
						try {
							// Exceptions raised before the create report their own message. Once
							// errorMsg is filled in, a failing create reports the duplicate-scan
							// text instead.
							errorMsg = null;
							scan.setBusinessUnit(uniqueItem.getBusinessUnit());
							scan.setPrimaryID(uniqueItem.getPrimaryID());
							scan.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
							scan.setScanTimestamp(new Timestamp(date.getTime()));
							scan.setSecondaryID(uniqueItem.getSecondaryID());
							scan.setCustomerLink(new CustomerLink(customer.getID()));
							if (uniqueItemNonPool.getWearerEmployment() != null) {
								if (scan.getWearerEmploymentLink() == null) {
									scan.setWearerEmploymentLink(new WearerEmploymentLink(uniqueItemNonPool.getWearerEmployment().getID()));
								}
							}
							if (uniqueItemNonPool.getWearerEmployment().getDistributionPoint() != null) {
								scan.setDistributionPointLink(new DistributionPointLink(uniqueItemNonPool.getWearerEmployment().getDistributionPoint().getID()));
							}
							scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
							scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
							if (code.equals("100")) {
								scan.setStay(stayClean);
								scan.setTransactionType(transactionTypeClean);
							}
							if (code.equals("110")) {
								scan.setStay(stayIssue);
								scan.setTransactionType(transactionTypeIssue);
								// For an issue scan the wearer number is stored as the batch
								// number.
								scan.setBatchnumber(String.valueOf(wearerNumber));
							}
							if (code.equals("111")) {
								scan.setStay(stayOutOfGD);
								scan.setTransactionType(transactionTypeOutOfGD);
							}
							if (code.equals("120")) {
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
							if (uniqueItem.getUniqueItemFixedInfo() != null) {
								scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
							}
							// Year, week and day number are derived from the scan date so that the
							// scan falls into the same reporting week as that date.
							scan.setYear(ABSUtil.getYearNumberOfWeek(date));
							scan.setWeek(ABSUtil.getWeekNumber(date));
							scan.setDayNo(ABSUtil.getABSDayOfWeek(date));
							errorMsg = res.getString("msgScanExists") + " " + scan.getPrimaryID() + ", "
									+ res.getString("msgTimestamp") + " " + scan.getScanTimestamp();
							pdScan.create(scan);
						} catch (Exception e) {
							errorMsg = (errorMsg == null ? e.getMessage() : errorMsg);
							ExceptionHandlerServer.handle(e);
						}

						// With this module, items may need a generated outscan instead of a
						// regular one. A pool item's own distribution point is preferred, and
						// otherwise the last distribution point is used.
						if (AppServer.getInstance().hasModule("KUAADVANCED")) {
							// check whether no regular outgoing scans are to be generated
							long custID = pdUniqueItemNonPool.getCustomerForUINP(uniqueItemID);
							long distrPointID = -1;
							if (uniqueItem instanceof UniqueItemPool) {
								if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
									distrPointID = uniqueItem.getDistributionPointID();
								}
							}
							if ((distrPointID <= 0) && (uniqueItem.getLastDistributionPoint() != null)) {
								distrPointID = uniqueItem.getLastDistributionPoint().getID();
							}
							processNoRegularOutscan(wearerNumber, uniqueItem, customerGarmentDispenser, custID,
									distrPointID, scan);
						}
					}

					// Only lines that run through their whole branch reach this point. Every
					// continue above skips both the count and this commit.
					noOfImportedLines++;
					// Committing per line keeps each accepted line in the database even if a later
					// line fails.
					Transaction.commit();
				}
			} catch (ServerArchipelException e) {
				// A ServerArchipelException raised while processing a line ends the whole loop,
				// not just that line. The current line is logged as a format error and rolled
				// back, and any lines after it are never read.
				writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineFormat"));
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				Transaction.rollback();
			}
		} catch (FileNotFoundException e) {
			errorMsg = res.getString("msgImportFile") + " " + path + " " + res.getString("msgnot_found_1");
			log.addMessageLinePlusNewLine(errorMsg, 3);
			return null;
		} catch (ServerArchipelException ex) {
			errorMsg = res.getString("msgFailReadImportFile") + " " + path;
			log.addMessageLinePlusNewLine(errorMsg, 3);
			return null;
		} catch (Exception exx) {
			ExceptionHandlerServer.handleWithLogOnly(exx, "");
			return null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ioe) {
				ExceptionHandlerServer.handle(ioe);
			}
			// The list is built in the finally block, but a return null in one of the catch blocks
			// above still wins. The list is therefore only returned when the read ends without one
			// of those catches.
			resultList = new ArrayList();
			resultList.add(Integer.valueOf(noOfImportedLines));
			// Failed lines are derived rather than counted. For example, 10 lines read with 7
			// imported gives 3 failed. This count includes unknown codes and every line that ended
			// with continue.
			resultList.add(Integer.valueOf(crtLine - noOfImportedLines));
			resultList.add(Integer.valueOf(crtLine));
			resultList.add(Integer.valueOf(addOpOk));
			resultList.add(Integer.valueOf(changeOpOk));
			resultList.add(Integer.valueOf(deleteOpOk));
			resultList.add(Integer.valueOf(issueOpOk));
		}
		return resultList;
	}

}
