/*
 * Imports Data-Works export tables into ABSOLUTE in one scheduled run. importDW reads the latest
 * transfer time of each OUT_ table from out_transfer_control, then runs four imports in a fixed
 * order: wearers, work orders, contact persons and delivery notes, giving each a skip flag and the
 * time of the previous run. Each import writes a header to a shared ScheduledProcessLogFile and
 * reads only rows whose TIMESTAMP is after that run. It resolves legacy numbers and codes to
 * database IDs, then inserts or updates records and commits per row, wearer, note or order. A
 * rejected record carries an integer code in a field of its own business object (noOfLockers,
 * minWearerEmploymentSeq or availability), which the matching write…Line method turns into a log
 * line through its getErrorMessage switch; footers print the counts each import returns.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.Placement;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.customer.IPDGeneralWashPrice;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup a new instance, so the per-run state kept in fields (the
 * session captured at construction, the bundle and sizeStarID) belongs to one run only.
 */
@Service
@Scope(value = "prototype")
public class ImportDWProcess implements MethodObject {
	/**
	 * Bundle for every log text; the header, line and footer methods and the getErrorMessage
	 * switches all read their strings from it, so it must be loaded before importDW runs, which
	 * the constructor does.
	 */
	ABSResourceBundle res = null;
	/**
	 * Captured once when the object is built; its locale selects the message bundle and the status
	 * IDs, and its user profile supplies the systemuser_id that every update statement writes.
	 */
	private Session session = AppServer.getCurrentSession();
	/**
	 * Data-access objects used by the import methods: pdProductListPerCustomer supplies the
	 * customer product lists checked by notes and orders, and pdPackingNote, pdWearer, pdWorkOrder
	 * and pdWearerInventory create the new records.
	 */
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDTransportArticle pdTransportArticle;
	private IPDPlantDepartment pdPlantDepartment;
	/**
	 * Only used to fetch sizeStarID at the start of importDW.
	 */
	private IPDSizeDefinition pdSizeDefinition;
	private IPDPackingNote pdPackingNote;
	private IPDLocker pdLocker;
	private IPDWearer pdWearer;
	private IPDWearerInventory pdWearerInventory;
	private IPDWearerFunction pdWearerFunction;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private IPDReasonCode pdReasonCode;
	private IPDGeneralWashPrice pdGeneralWashPrice;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDGarmentDispenser pdGarmentDispenser;
	/**
	 * Supplies the process log record that the ScheduledProcessLogFile of a run is attached to.
	 */
	private IPDPlantProcess pdPlantProcess;
	private IPDOrderPriority pdOrderPriority;
	private IPDStockRoom pdStockRoom;
	
	/**
	 * ID of the size definition with code "*", read first in importDW. The delivery note product
	 * query leaves it out when it picks a concrete size, and work order lines accept a product
	 * list entry with this size as a match for any size of the product.
	 */
	private long sizeStarID;
	
	//CONSTRUCTOR================================================================

    public ImportDWProcess() throws ServerArchipelException {
        
        // Field initializers run before the constructor body, so session is already set when its
        // locale picks the bundle.
        res = ABSResourceBundle.getBundle("ImportDWProcess_Res", session.getLocale());
        
    }

	//END CONSTRUCTOR - IMPLEMENTED METHOD(S)=======================================================
	
    public void importDW(PlantProcess plantprocess, Timestamp plantprocessLastRun) throws ServerArchipelException {
    	
    	// Stays null until the log file has been built, so the finally block only ends a log that
    	// was opened.
    	ScheduledProcessLogFile logOk = null;
    	boolean skip = false;
    	Timestamp ts = null;
    	Timestamp ts1 = null;
    	Timestamp ts2 = null;
        int settingLogDestination = -1;
       
    	// One try spans the size lookup and all four imports: an exception that reaches this level
    	// stops the imports that have not run yet. Each import handles most of its own failures,
    	// so this mostly catches setup errors and log-writing errors.
    	try {
            // get the SizeStar-ID
            sizeStarID = pdSizeDefinition.getSizeStarID();
            // get settings for logging
            settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());
            // Initialize log file. 
             logOk = new ScheduledProcessLogFile(
                                                    plantprocess.getProcess().getLogFileName(),
                                                    ABSUtil.getTimestampToString(plantprocessLastRun),
                                                    null,
                                                    3,
                                                    pdPlantProcess.getAbsProcessLogForPlantProcess(plantprocess.getID()),
                                                    settingLogDestination
                                                );

            // Get latest transfer timestamps from transfer control table
            Hashtable transfer = getTransferControlData();

            // IMPORT DATA-WORKS WEARERS INTO ABSOLUTE ==================================
			ts = (Timestamp)transfer.get("OUT_WEARERS");
			// A table is skipped when its latest transfer time is not after the previous run, or
			// when it has none.
			skip = (ABSUtil.compareTimestamps(ts, plantprocessLastRun, true) <= 0);
			// Wearers run first and each wearer is committed on its own, so a work order in the
			// same run can find a wearer that arrived with this transfer through its customer and
			// wearer number.
			importWearers(logOk, ts, skip, plantprocessLastRun);

			// IMPORT DATA-WORKS WORKORDERS INTO ABSOLUTE ==================================
			ts  = (Timestamp)transfer.get("OUT_IOHEAD");
			ts1 = (Timestamp)transfer.get("OUT_IOLINES");
			ts2 = (Timestamp)transfer.get("OUT_IOSJABL");
			// The three work order tables are read together in one join, so the import is skipped
			// if any one of them has no transfer after the last run; only the OUT_IOHEAD time goes
			// into the log header.
			skip = ( (ABSUtil.compareTimestamps(ts, plantprocessLastRun, true) <= 0) || (ABSUtil.compareTimestamps(ts1, plantprocessLastRun, true) <= 0) || (ABSUtil.compareTimestamps(ts2, plantprocessLastRun, true) <= 0));
			importWorkOrders(logOk, ts, skip, plantprocess, plantprocessLastRun);

			// IMPORT DATA-WORKS CONTACT PERSONS INTO ABSOLUTE ==================================
			ts = (Timestamp)transfer.get("OUT_RENAME");
			skip = (ABSUtil.compareTimestamps(ts, plantprocessLastRun, true) <= 0);
			importContactPersons(logOk, ts, skip, plantprocessLastRun);
            
			// IMPORT DATA-WORKS DELIVERY NOTES INTO ABSOLUTE ==================================
			ts = (Timestamp)transfer.get("OUT_INTDELIV");
			skip = (ABSUtil.compareTimestamps(ts, plantprocessLastRun, true) <= 0);
			importDeliveryNotes(logOk, ts, skip, plantprocessLastRun);
		} 
    	catch (Exception ex) {
    		// The handler runs and the method returns; the finally block below still ends the log,
    		// so a log file that was opened is closed on this path too.
    		ExceptionHandlerServer.handle(ex);
    		return;
		}
    	
    	finally {
        	// This is executed ALWAYS ... exceptions, or not.
        	if (logOk != null) logOk.end();
        }
    }

    /**
     * Maps each transfer table name in out_transfer_control to its latest transfer time. A null
     * time is replaced with the current time, so that table counts as newer than any earlier last
     * run and is imported. A failure is handled and the entries read up to then are returned.
     */
    private Hashtable getTransferControlData() throws ServerArchipelException {
    	
    	// The shared transaction connection is not closed here; only the statement and result set
    	// are closed in the finally block.
    	Connection con = Transaction.getConnection();
    	Statement stmt = null;
    	ResultSet rs = null;
		// empty while Data-Works has transferred nothing: every table is then skipped
		Hashtable result = new Hashtable();
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery("select transfer_table, latest_timestamp from out_transfer_control");
			while (rs.next()) {
				Timestamp ts = rs.getTimestamp(2);
				if (rs.wasNull()) {
					ts = new Timestamp(System.currentTimeMillis());
				}
				result.put(rs.getString(1), ts);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return result;
    	
    }

	/**
	 * Updates existing contact persons from out_rename rows changed after the last run; it only
	 * updates and never inserts. Each row is matched to its customer and contact person through
	 * scalar subqueries, updated with one of two statements, committed on its own and then logged
	 * with an outcome code.
	 */
	private void importContactPersons(ScheduledProcessLogFile logOk, Timestamp latestTimestamp, boolean skip, Timestamp processLastRunDate) throws ServerArchipelException {
    	
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmtUpd1 = null, stmtUpd2 = null, stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		// Stamped into systemuser_id on every update of this import.
		long sysUserID = session.getSysUserProfile().getID();
		int noUpd = 0, noErr = 0;
		try{

            writeContactPersonHeader(logOk, latestTimestamp, skip);
    		// A skipped run leaves only the header with its "not performed" message and no footer.
    		if (skip) return;

    		stmtUpd1 = con.prepareStatement("update contactperson set " +
             "          invoicecontactperson = ?, phone = ?, systemuser_id = ?, " +
             "timestamp = ? where contactperson_id = ?");
    		stmtUpd2 = con.prepareStatement(
                    "update contactperson set name = ?, invoicecontactperson = ?, phone = ?, systemuser_id = ?, " +
                    "timestamp = ? where contactperson_id = ?");

    		// Columns: 1 code of the customer's default business unit, 2 customer ID, 3 contact
    		// person ID matched by contact number within that customer, 4-5 the raw numbers for
    		// the log, 6 name, 7 'Y' when contact_id is 30 and 'N' otherwise, written to
    		// invoicecontactperson, 8 phone.
    		sqlStatement = 
    				"select (select b.code from businessunit b, customer c \n" +
    				"          where b.businessunit_id = c.defaultbusinessunit_id and o.customer_number = c.customernumber) bu, \n" +
    				"       (select c.customer_id from customer c where o.customer_number = c.customernumber) customer_id, \n" +
    				"       (select cp.contactperson_id from contactperson cp, customer c \n" +
    				"          where o.contact_id = cp.contactpersonnumber and o.customer_number = c.customernumber and cp.customer_id = c.customer_id) contactperson_id,\n" +
    				"       o.customer_number, o.contact_id,\n" +
    				"       o.contactperson_name, (case o.contact_id when 30 then 'Y' else 'N' end), o.phone \n" +
                    " from out_rename o \n  where o.TIMESTAMP > ? order by o.customer_number, o.contact_id";
    		stmt = con.prepareStatement(sqlStatement);
			stmt.setTimestamp(1, processLastRunDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int errNo = 0;

				String buCode = rs.getString(1);
				// Read only for the null test: no customer with this number gives error 1.
				rs.getLong(2);
				if (rs.wasNull()) {
					errNo = 1;
				}
				long cpID = rs.getLong(3);
				if (rs.wasNull()) {
					// An unknown customer also leaves the contact person null; the ternary keeps
					// the first error, so such a row reports 1, not 2.
					errNo = (errNo == 0) ? 2 : errNo;
				}
				String customerNumber = rs.getString(4);
				String cpNumber = rs.getString(5);
				String cpName = rs.getString(6);
				String invoiceCP = rs.getString(7);
				String cpPhone = rs.getString(8);

				if (errNo == 0) {	
                    int i = 1;
                    // Without a name the first statement is used, which leaves the stored name as
                    // it is; with a name the second statement also overwrites it.
                    if (cpName == null) {
    					stmtUpd1.setString(i++, invoiceCP);
    					stmtUpd1.setString(i++, cpPhone);
    					stmtUpd1.setLong(i++, sysUserID);
    					stmtUpd1.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
    					stmtUpd1.setLong(i++, cpID);
    	                stmtUpd1.executeUpdate();
                    } else {
    					stmtUpd2.setString(i++, cpName);
    					stmtUpd2.setString(i++, invoiceCP);
    					stmtUpd2.setString(i++, cpPhone);
    					stmtUpd2.setLong(i++, sysUserID);
    					stmtUpd2.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
    					stmtUpd2.setLong(i++, cpID);
    	                stmtUpd2.executeUpdate();
                    }
					// Each updated row is committed alone, so rows stored before a later failure
					// stay stored.
					Transaction.commit();
                    noUpd++;
				} else {
					// Unmatched rows are only counted and logged; nothing is written for them.
					noErr++;
				}

	            writeContactPersonLine(logOk, buCode, customerNumber, cpNumber, errNo);
			}

	        // Reached only when the loop ends normally; an exception inside it goes to the catch,
	        // so that run's log has no footer.
	        writeContactPersonFooter(logOk, noUpd, noErr);

		} 
		catch (Exception ex) {
			// Only the row in progress is rolled back, since every earlier row was already
			// committed.
			Transaction.rollback();
			ExceptionHandlerServer.handle(ex);
		} 
		finally {
			try {
				DbUtils.close(rs, stmt);
				if (stmtUpd1 != null) stmtUpd1.close();
				if (stmtUpd2 != null) stmtUpd2.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

    }
    
    /**
     * Writes the section title and the source timestamp. When skipped only the "not performed"
     * line follows; otherwise two caption rows padded to the widths of writeContactPersonLine (10,
     * 10, 8 and 8) and a rule of 130 dashes.
     */
    private void writeContactPersonHeader(ScheduledProcessLogFile logOk, Timestamp latestTimestamp, boolean skip) throws Exception {
        logOk.addMessageLinePlusNewLine(res.getString("msg_3")); // Import contact persons into ABSOLUTE
        logOk.addMessageLinePlusNewLine(res.getString("msg_4") + " " + latestTimestamp); // From timestamp:
        if (skip) {
            logOk.addMessageLinePlusNewLine(res.getString("msg_5")); // Not performed - no new data to handle!
            logOk.addMessageLinePlusNewLine("");
        }
        else {
            logOk.addMessageLinePlusNewLine("");
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPadAndTrim(res.getString("msg_6"),  10, ' ') + " " +
                    ABSUtil.rightPadAndTrim(res.getString("msg_7"),  10, ' ') + " " +
                    ABSUtil.rightPadAndTrim(res.getString("msg_8"),  8, ' ') + " " +
                    ABSUtil.rightPadAndTrim(res.getString("msg_9"),  8, ' '));
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPadAndTrim(res.getString("msg_10"), 10, ' ') + " " +
                    ABSUtil.rightPadAndTrim(" ", 10, ' ') + " " +
                    ABSUtil.rightPadAndTrim(res.getString("msg_11"), 8, ' ') + " " +
                    ABSUtil.rightPadAndTrim(" ", 8, ' ')
                    );
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 130, '-'));
        }
    }

    /**
     * Closes the section with a dash rule, the updated and error counts and two blank lines that
     * separate it from the next import's header.
     */
    private void writeContactPersonFooter(ScheduledProcessLogFile logOk, int noUpd, int noErr) throws Exception {
        logOk.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 130, '-'));
        logOk.addMessageLinePlusNewLine(res.getString("msg_12") + " " + noUpd); // Updated:
        logOk.addMessageLinePlusNewLine(res.getString("msg_13") + " " + noErr); // Errors:
        logOk.addMessageLinePlusNewLine("");
        logOk.addMessageLinePlusNewLine("");
    }

    /**
     * Logs one out_rename row: business unit (blank when the customer is unknown), customer
     * number, contact number, then the updated text for errNo 0 or the error prefix with the
     * message for 1 or 2.
     */
    private void writeContactPersonLine(ScheduledProcessLogFile logOk, String buCode, String customerNumber, String contactPersonNumber, int errNo) throws ServerArchipelException {
        String errMsg = "";
        if (errNo == 1) errMsg = res.getString("msg_14"); // customer not found
        if (errNo == 2) errMsg = res.getString("msg_15"); // Contact person not known!
        logOk.addMessageLinePlusNewLine(ABSUtil.rightPadAndTrim((buCode != null) ? buCode : " ", 10, ' ') + " " +
                ABSUtil.rightPadAndTrim(customerNumber, 10, ' ') + " " +
                ABSUtil.rightPadAndTrim(contactPersonNumber, 8, ' ') + " " +
                (((errNo == 0) ? res.getString("msg_Updated") : res.getString("msg_Error") + ": " + errMsg)));
    }


	/**
	 * Imports delivery notes from out_intdeliv in two steps: rows are grouped into notes by
	 * shipment list number, with rows that miss a field set aside, then importDeliveryNotesInfo
	 * resolves, creates and processes the grouped notes. The footer combines the error counts of
	 * both steps.
	 */
	private void importDeliveryNotes(ScheduledProcessLogFile logOk, Timestamp latestTimestamp, boolean skip, Timestamp processLastRunDate) throws ServerArchipelException {
		
		Transaction.getConnection();
		session.getSysUserProfile().getID();
		
		int noUpd = 0;
		int noErr = 0;
		
        Hashtable notes = null;
        ArrayList errors = new ArrayList();
        ArrayList errorsNoteNumbers = new ArrayList();
		
		try{

            writeDeliveryNoteHeader(logOk, latestTimestamp, skip);
    		if (skip) return;

            // errors receives one note object per rejected row; errorsNoteNumbers receives each
            // rejected shipment list number once.
            notes = getDeliveryNotesFromOUTTable(errors, errorsNoteNumbers, processLastRunDate);
            // null means no row was read, or reading failed before the first row, so there is
            // nothing to resolve.
            if (notes != null) {
                int[] result = importDeliveryNotesInfo(logOk, notes);
                noUpd = result[0];
                noErr = result[1];
                if (errors != null && errors.size() > 0) {
                    // Adds one per distinct shipment list number rejected for a missing field; the
                    // loop below logs every entry of errors, including rows rejected with code 4
                    // for mixing customers or departments.
                    noErr += errorsNoteNumbers.size();
                    for (Iterator it = errors.iterator(); it.hasNext();) {
                        PackingNote pn = (PackingNote)it.next();
                        PackingNoteLine pnl = null;
                        // Rejected rows are logged after the lines of the stored notes, with a
                        // blank product column.
                        writeDeliveryNoteLine(logOk, pn, pnl);
                    }
                }
                writeDeliveryNoteFooter(logOk, noUpd, noErr);
            }
            else {
                // Without notes the error count still comes from the reading step.
                writeDeliveryNoteFooter(logOk, 0, errorsNoteNumbers.size());
            }
		} 
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} 
	}

    /**
     * Reads the out_intdeliv rows changed after the last run and builds PackingNote objects keyed
     * by shipment list number in a Hashtable, with one line per row. The first missing field of a
     * row gives its error code, stored in the note's noOfLockers, and sends the row to errors
     * instead. Returns null when no row was read.
     */
    private Hashtable getDeliveryNotesFromOUTTable(ArrayList errors, ArrayList errorsNoteNumbers, Timestamp processLastRunDate) throws ServerArchipelException {
    	
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
		ResultSet rs = null;
		Hashtable notes = null;
		String sqlStatement = "";
		try {
			// Sorted by shipment list number, then customer, department and product, so all rows
			// of one note arrive together and the note is created from its first row.
			sqlStatement = "select o.shipmentlist_number, o.customer_number, o.department_number, o.product_number, \n" +
                      "        o.delivery_year, o.delivery_week, o.delivery_day, o.delivered_amount\n" +
                      " from out_intdeliv o \n  where o.TIMESTAMP > ? order by o.shipmentlist_number desc, o.customer_number, o.department_number, o.product_number";
            stmt = con.prepareStatement(sqlStatement);
			stmt.setTimestamp(1, processLastRunDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Created lazily, so the caller can tell "no rows" (null) from "rows, none valid"
				// (an empty table).
				if (notes == null) {
					notes = new Hashtable();
				}

                int err = 0;
                //Get values from ResultSet
				String pnNumber = rs.getString(1);
				
				
				long customerNumber = rs.getLong(2);
				
				
				if (rs.wasNull()) {
					err = 1;
                    // Missing customer, department or product numbers become -999, so the codes
                    // built from them below read "-999" instead of JDBC's 0.
                    customerNumber = -999;
				}
				long departmentNumber = rs.getLong(3);
				if (rs.wasNull()) {
					// Only the first missing field sets err: a row missing both its department and
					// its amount reports 2.
					err = (err == 0) ? 2 : err;
					departmentNumber = -999;
				}
				long productNumber = rs.getLong(4);
				if (rs.wasNull()) {
					err = (err == 0) ? 3 : err;
					productNumber = -999;
				}
				int year = rs.getInt(5);
				if (rs.wasNull()) {
					// Year, week and day keep JDBC's 0 for null; the error code already rejects
					// such a row.
					err = (err == 0) ? 15 : err;
				}
				int week = rs.getInt(6);
				if (rs.wasNull()) {
					err = (err == 0) ? 16 : err;
				}
				int day = rs.getInt(7);
				if (rs.wasNull()) {
					err = (err == 0) ? 17 : err;
				}
				int deliveredAmount = rs.getInt(8);
				if (rs.wasNull()) {
					err = (err == 0) ? 18 : err;
					deliveredAmount = -999;
				}

                //Fill values in Delivery note info
                PackingNote pnNew = new PackingNote();
                // A new note object is built for every row, valid or not: for a rejected row it is
                // what gets logged, and for a later row of a known note only its customer and
                // department codes are compared.
                pnNew.setReferenceNumber(pnNumber);
                // noOfLockers carries the error code while reading; 0 marks a valid row.
                pnNew.setNoOfLockers(err);
                pnNew.setDistributionPoint(new DistributionPoint());
                pnNew.getDistributionPoint().setDepartment(new Department());
                pnNew.getDistributionPoint().getDepartment().setLegacyDepartmentCode( String.valueOf(departmentNumber) );
                pnNew.getDistributionPoint().getDepartment().setCustomer(new Customer());
                pnNew.getDistributionPoint().getDepartment().getCustomer().setLegacyCustomerNumber( String.valueOf(customerNumber) );

                // A rejected row removes any note already gathered under its number and records
                // that number once in errorsNoteNumbers.
                if (err != 0){
                    if (notes.get(pnNumber) != null)
                        notes.remove(pnNumber);
                    if (!errorsNoteNumbers.contains(pnNumber)){
                        errorsNoteNumbers.add(pnNumber);
                    }
                    errors.add(pnNew);
                    continue;
                    
                }
                else {
                	// Get an already existing note from the hashTable
					PackingNote pn = (PackingNote)notes.get(pnNumber);
                    // Year, week, day and dates come from the first valid row of a note; later
                    // rows only add lines.
                    if (pn == null) {
                    	//If not found, then this is a NEW DeliveryNote
						pnNew.setYear(year);
						pnNew.setWeek(week);
						pnNew.setDayNumber(day);
						// The day number is converted with fromABSToJavaDayOfWeek before the date
						// is built from year and week; setOriginalDate and the production date
						// start equal to the delivery date, and importDeliveryNotesInfo later sets
						// the production date to the import date.
						pnNew.setDeliveryDate(ABSUtil.getDateFromYearWeekDay(year, week, ABSUtil.fromABSToJavaDayOfWeek(day)));
						pnNew.setOriginalDate(pnNew.getDeliveryDate());
						pnNew.setProductionDate(pnNew.getDeliveryDate());

                    	// Fill record details: the Delivery Note info
                        PackingNoteLine pnl = new PackingNoteLine();
                        pnl.setPackingNote(pnNew);
                        pnl.setDbFlag('I');
                        pnl.setProduct(new Product());
                        // Lines carry only the legacy product code here; importDeliveryNotesInfo
                        // resolves it to a product ID.
                        pnl.getProduct().setLegacyProductCode(String.valueOf(productNumber));
                        pnl.setDeliveredAmount(deliveredAmount);

						// Add/Create a new note line
                        ArrayList lines = new ArrayList();
					    lines.add(pnl);
					    pnNew.setAllPackingNoteLines(lines);
                        notes.put(pnNumber, pnNew);        // it is new: first line of a note, so add it to the notes hashtable

                    }
                    else{
                    	// Compare CUSTOMER and DEPARTMENT with the lines already read for this note
                        if (    pn.getDistributionPoint().getDepartment().getLegacyDepartmentCode().equals(pnNew.getDistributionPoint().getDepartment().getLegacyDepartmentCode()) 
                             && pn.getDistributionPoint().getDepartment().getCustomer().getLegacyCustomerNumber().equals(pnNew.getDistributionPoint().getDepartment().getCustomer().getLegacyCustomerNumber())) {

	                        // Same customer and department as the note's first row: the row
	                        // becomes another line of that note.
	                        PackingNoteLine pnl = new PackingNoteLine();
	                        pnl.setPackingNote(pn);
	                        pnl.setDbFlag('I');
	                        pnl.setProduct(new Product());
	                        pnl.getProduct().setLegacyProductCode(String.valueOf(productNumber));
	                        pnl.setDeliveredAmount(deliveredAmount);
	
							ArrayList lines = pn.getAllPackingNoteLines();
						    lines.add(pnl);
						    pnNew.setAllPackingNoteLines(lines);
                        }
                        else {
                            // Code 4: this row's customer or department differs from the note's
                            // first row; the note keeps its earlier lines and this row is only
                            // logged.
                            pnNew.setNoOfLockers(4);
                            errors.add(pnNew);
                        }
                        
                    }                
				}
			}
		} 
		catch (Exception ex) {
			// A failure ends reading and the notes gathered so far are still returned and
			// imported; a null shipment list number is one such case, because a Hashtable rejects
			// null keys.
			ExceptionHandlerServer.handle(ex);
		} 
		finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return notes;
    }

    /**
     * Resolves each grouped note against ABSOLUTE (customer, department, distribution point,
     * route, product list) and each line against products, sizes and bundle sizes, then creates
     * the note and hands it to DeliveryNoteProcessing, committing per note. A failing note is
     * logged with its code and skipped; a failing line is removed and the rest of its note goes
     * on. Returns {stored, errors}.
     */
    private int[] importDeliveryNotesInfo(ScheduledProcessLogFile logOk, Hashtable notes) throws ServerArchipelException {

        DeliveryNoteProcessing dnp;
		
        Connection con = Transaction.getConnection();
        PreparedStatement stmtC = null, stmtDep = null, stmtDip = null, stmtRoute = null, stmtP = null, stmtPS = null, stmtPPSS = null, stmtSDL = null;
        ResultSet rsC = null, rsDep = null, rsDip = null, rsRoute = null, rsP = null, rsPS = null, rsPPSS = null, rsSDL = null;
		// Loaded once; used for any note whose standard delivery names no transport article.
		TransportArticle defTransportArticle = (TransportArticle)pdTransportArticle.getDefaultTransportArticle();

        //DeliveryNote Counters
        int noUpd = 0, noErr = 0, count = 0;
        
        // These IDs carry over from note to note; each lookup below overwrites them before use,
        // and plantDeptID is read three times per note, from customer, department and standard
        // delivery.
        long customerID = -1, depID = -1, dipID = -1, buID = -1, plantDeptID = -1, delPointID = -1, transpArticleID = -1, invoiceBUID = -1, plantID = -1, productID = -1, sizeID = -1;
        short occ = 0;
        String remark = null, buCode = "";

		try{
            
            // One processing bean serves all notes of this run and is initialized before the first
            // processDeliveryNote call.
            dnp = (DeliveryNoteProcessing) (Main.getBean(DeliveryNoteProcessing.class));
            dnp.initialize(false, null);
            
            // Column 5 is the lowest invoice business unit among the customer's activities; null
            // becomes -999.
            stmtC = con.prepareStatement("select customer_id, defaultbusinessunit_id, plant_id, plantdepartment_id, \n" +
            		"       (select min(ca.invoicebusinessunit_id) from customeractivities ca where customer.customer_id = ca.customer_id), \n" +
            		"       businessunit.code \n" +
    				"from customer, businessunit where legacycustomernumber = ? and defaultbusinessunit_id = businessunit_id");
            
            stmtDep = con.prepareStatement("select department_id, plantdepartment_id, occupancy \n" +
    				"from department d where customer_id = ? and legacydepartmentcode = ?");
    		
            // Left join: a distribution point without a standard delivery of sequence 1 still
            // returns, with null plant department and transport article.
            stmtDip = con.prepareStatement("select d.distributionpoint_id, d.remarkonpackingnote, d.deliverypoint_id, s.plantdepartment_id, s.transportarticle_id \n" +
                "from distributionpoint d left outer join standarddelivery s \n" +
                "                         on d.distributionpoint_id = s.distributionpoint_id and s.sequencenumber = 1\n" +
                "where department_id = ? \norder by distributionpointnumber");
            
            // Finds this customer's stop for the delivery point on the given driving day; the
            // first row wins.
            stmtRoute = con.prepareStatement("select r.route_id, rs.stopnumber\n" +
                "from route r, routestop rs\n" +
                "where r.route_id = rs.route_id and rs.customer_id = ? and\n" + 
                "      rs.deliverypoint_id = ? and r.drivingday_id = ?");

            // Packing sequence comes from the plant's product settings when present, otherwise
            // from the product; column 4 is the lowest size ID of the product other than
            // sizeStarID, used when the product list gives size "*".
            stmtP = con.prepareStatement("select p.product_id, coalesce(pps.packingsequence, p.packingsequence), p.putuptype, \n" +
                "      (select min(ps.sizedefinition_id) from productsize ps where ps.product_id = p.product_id and ps.sizedefinition_id != ?) \n" +
                "from product p left outer join plantproductsettings pps on p.product_id = pps.product_id and pps.plant_id = ? \n" +
                "where p.legacyproductcode = ?");

            stmtPS = con.prepareStatement("select ps.packingamount from productsize ps where ps.product_id = ? and ps.sizedefinition_id = ?");

            // Bundle sizes are looked up in the plant product size settings first and in
            // productsize second, each tried only while the line's bundle quantity is still 0.
            stmtPPSS = con.prepareStatement("select ppss.packingamount from plantproductsizesettings ppss \n" +
                "where ppss.plant_id = ? and ppss.product_id = ? and ppss.sizedefinition_id = ?");
            
            // Location and packing remark from the standard delivery line active on the note's
            // delivery date for this distribution point, product, size and finishing method.
            stmtSDL = con.prepareStatement("select SDL.STANDARDDELIVERYLINE_ID, SDL.LOCATION, SDL.REMARKFORPACKINGINSTRUCTIONS from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPDP where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID AND PLPDP.DISTRIBUTIONPOINT_ID = ? AND PLPDP.PRODUCT_ID = ? AND PLPDP.SIZEDEFINITION_ID = ? AND PLPDP.FINISHINGMETHOD_ID = ? AND ? between SDL.DATEACTIVE AND SDL.DATEINACTIVE");
            
			// Hashtable enumeration order is unspecified, so notes are stored in no particular
			// order.
			for (Enumeration it = notes.keys(); it.hasMoreElements(); ) {
				
				PackingNote pn = (PackingNote)notes.get(it.nextElement());
                // Every note starts with status PN code 10 and error code 0; the legacy codes from
                // reading are still on the object.
                pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "10", session.getLocale())));
                pn.setNoOfLockers(0);

                count = 0;
                // Load CUSTOMER
				stmtC.setString(1, pn.getDistributionPoint().getDepartment().getCustomer().getLegacyCustomerNumber());
				rsC = stmtC.executeQuery();
				// Rows are counted instead of taking the first, so a legacy number held by several
				// customers is rejected (code 8) rather than matched to one of them; none gives
				// code 5.
				while (rsC.next()) {
					customerID = rsC.getLong(1);
					buID = rsC.getLong(2);
					plantID = rsC.getLong(3);
					plantDeptID = rsC.getLong(4);
					if (rsC.wasNull()) plantDeptID = -999;
					invoiceBUID = rsC.getLong(5);
					if (rsC.wasNull()) invoiceBUID = -999;
					buCode = rsC.getString(6);
					count++;
				}
				if (count == 0) {
                    pn.setNoOfLockers(5);
                    PackingNoteLine pnl = null;
                    writeDeliveryNoteLine(logOk, pn, pnl);
					noErr++;
                    continue; 
				}
				else if(count > 1) {
                    pn.setNoOfLockers(8);
                    PackingNoteLine pnl = null;
                    writeDeliveryNoteLine(logOk, pn, pnl);
					noErr++;
                    continue; 
                }
				else {
	                // Process and invoice unit both start as the customer's default unit; the
	                // invoice unit is replaced further down with the customer's invoice unit.
	                pn.setProcessBU(new BusinessUnit(buID));
	                pn.getProcessBU().setPlant(new Plant(plantID));
	                pn.getProcessBU().setCode(buCode);
	                pn.setInvoiceBU(new BusinessUnit(buID));

	                pn.getDistributionPoint().getDepartment().getCustomer().setID(customerID);
	                // The customer's plant department is kept on the customer object as the third
	                // fallback for the note.
	                if (plantDeptID != -999)
	                    pn.getDistributionPoint().getDepartment().getCustomer().setPlantDepartment(new PlantDepartment(plantDeptID));
                }

				// Load DEPARTMENT
                count = 0;
				stmtDep.setLong(1, customerID);
				stmtDep.setString(2, pn.getDistributionPoint().getDepartment().getLegacyDepartmentCode());
				rsDep = stmtDep.executeQuery();
                // Same counting as for the customer: no department gives code 6, several give code
                // 9.
                while (rsDep.next()) {
                    depID = rsDep.getLong(1);
                    plantDeptID = rsDep.getLong(2);
                    if (rsDep.wasNull()) plantDeptID = -999;
                    occ = rsDep.getShort(3);
                    count++;
                }
				if (count == 0) {
                    pn.setNoOfLockers(6);
                    PackingNoteLine pnl = null;
                    writeDeliveryNoteLine(logOk, pn, pnl);
					noErr++;
                    continue;
				}
				else if(count > 1) {
                    pn.setNoOfLockers(9);
                    PackingNoteLine pnl = null;
                    writeDeliveryNoteLine(logOk, pn, pnl);
					noErr++;
                    continue;
                }
				else {
	                pn.getDistributionPoint().getDepartment().setID(depID);
	                if (plantDeptID != -999)
	                    pn.getDistributionPoint().getDepartment().setPlantDepartment(new PlantDepartment(plantDeptID));
                }
                
				// Load DISTRIBUTION POINT
                count = 0;
				stmtDip.setLong(1, depID);
				rsDip = stmtDip.executeQuery();
                // Only the first distribution point (lowest number) is used; none gives code 7.
                if (rsDip.next()) {
                    dipID = rsDip.getLong(1);
                    remark = rsDip.getString(2);
                    delPointID = rsDip.getInt(3);
                    plantDeptID = rsDip.getLong(4);
                    if (rsDip.wasNull()) plantDeptID = -999;
                    transpArticleID = rsDip.getLong(5);
                    if (rsDip.wasNull()) transpArticleID = -999;
                    count++;
                }
                else {
                    count = 0;
                }
				// If Distribution Point could not be retrieved, an error occurs
				if (count == 0) {
                    pn.setNoOfLockers(7);
                    PackingNoteLine pnl = null;
                    writeDeliveryNoteLine(logOk, pn, pnl);
					noErr++;
                    continue;
				} else {
	                pn.getDistributionPoint().setID(dipID);

	    			// Complete deliveryNote info
	                pn.setProductionDate(new Date(System.currentTimeMillis()));
	                pn.setRemark(remark);
	                pn.setDeliveryPoint(new DeliveryPoint(delPointID));
	                
	                // Plant department fallback order: standard delivery, then department, then
	                // customer, then the plant's default. Example: standard delivery null (-999)
	                // and department plant department 12 give 12, whatever the customer has.
	                if(plantDeptID!=-999)
	                	pn.setPlantDepartment(new PlantDepartment(plantDeptID));
	                else if ( (pn.getDistributionPoint().getDepartment().getPlantDepartment()!=null) ) {
	                	pn.setPlantDepartment( pn.getDistributionPoint().getDepartment().getPlantDepartment() );
	                } else if ( (pn.getDistributionPoint().getDepartment().getCustomer().getPlantDepartment()!=null) ) {
	                	pn.setPlantDepartment( pn.getDistributionPoint().getDepartment().getCustomer().getPlantDepartment() );
	                } else {
	                	pn.setPlantDepartment( pdPlantDepartment.getDefaultPlantDepartment(plantID) );
	                }

	                // The standard delivery's transport article, otherwise the default loaded
	                // before the loop.
	                if(transpArticleID!= -999){
	                	pn.setTransportArticle(new TransportArticle(transpArticleID));
	                } else {
	                	pn.setTransportArticle(defTransportArticle);
	                }
	                
	                pn.setProcessBU(new BusinessUnit(buID));
	                pn.getProcessBU().setPlant(new Plant(plantID));
	                pn.getProcessBU().setCode(buCode);
	                pn.setOrigin(9); // Imported noteOrigin
	                pn.setStraightEvenReturn(false);
	                pn.setOccupancy(occ); // customerOccupancy
	                pn.setConsignmentNoteID(-1);
	                pn.setCleanReturn(false);
	                pn.setCorrectedNoteNumber(0);
                
					// Load route/routestop info
	                stmtRoute.setLong(1, customerID);
	                stmtRoute.setLong(2, delPointID);
	                // The driving day is the note's day number from the OUT row; no match leaves
	                // route and stop number unset.
	                stmtRoute.setInt(3, pn.getDayNumber());
	                rsRoute = stmtRoute.executeQuery();
	                if (rsRoute.next()) {
	                    pn.setRoute(new Route(rsRoute.getLong(1)));
	                    pn.setStopNumber(rsRoute.getInt(2));
	                }

	                // Complete deliveryNoteInfo 
	                pn.setInvoiceBU(new BusinessUnit(invoiceBUID));
	                
	                // Product list of the customer valid on the delivery date; every line below
	                // must be found in it or in the general wash prices.
	                ArrayList plpcs = pdProductListPerCustomer.getCollection(null, customerID, false, false, false, false, pn.getDeliveryDate()); 
	                if (plpcs == null || plpcs.size() == 0) {
	                	//CATCH ERROR: No ProductListPerCustomers exist for CUSTOMER
	                    pn.setNoOfLockers(10);
	                    PackingNoteLine pnl = null;
	                    writeDeliveryNoteLine(logOk, pn, pnl);
						noErr++;
	                	continue;
	                }
				
				// Now load DeliveryNotelines info, always check if SizeDefinition_Code = "*", and execute complete process for deliverynote.
				for (Iterator itl = pn.getAllPackingNoteLines().iterator(); itl.hasNext();) {
	                 PackingNoteLine pnl = (PackingNoteLine)itl.next();
	                 count = 0;
	                 // Fill values with information taken from PRODUCT table
	                 stmtP.setLong(1, sizeStarID);
	 				 stmtP.setLong(2, plantID);
	 				 stmtP.setString(3, pnl.getProduct().getLegacyProductCode());
	 				 rsP = stmtP.executeQuery();
	 				 // Counted again, so a code matching no product gives 11 and one matching
	 				 // several gives 12.
	 				 while (rsP.next()) {
	                      productID = rsP.getLong(1);
	                      pnl.setPackingSequence(rsP.getInt(2));
	                      pnl.setPutUpType(rsP.getInt(3));
	                      sizeID = rsP.getLong(4);
	                      // -999 marks a product with no size other than "*", which only matters
	                      // if the product list entry has size "*" (code 14).
	                      if (rsP.wasNull()) {
	                    	  sizeID = -999;
	                      }
	                      count++;
	                 }
	 				 
	 				 // If value is missing -> deliverynote line can't be saved
	                 if (count == 0) {
		                    pn.setNoOfLockers(11);
		                    writeDeliveryNoteLine(logOk, pn, pnl);
		 					noErr++;
		                	itl.remove();	//delete the line...
		                	continue;
		             }
	                 else if(count > 1) {
		                    pn.setNoOfLockers(12);
		                    writeDeliveryNoteLine(logOk, pn, pnl);
		 					noErr++;
		                	itl.remove();	//delete the line...
		                	continue;
		             }

	                 // Scroll detail PLPC lines
	                 for(Iterator itp = plpcs.iterator(); itp.hasNext();) {
	                     ProductListPerCustomer plpc = (ProductListPerCustomer)itp.next();
	                     if(plpc.getProduct().getID()==productID){
	                         // Fill line details from the product list
	                         pnl.getProduct().setID( plpc.getProduct().getID() );
	                         pnl.setSizeDefinition( plpc.getSizeDefinition() );
	                         pnl.setFinishingMethod( plpc.getFinishingMethod() );
	                         pnl.setCustomCode( plpc.getCustomCode() );
	                         pnl.setCustomDesc( plpc.getCustomDescription() );
	                         pnl.setBundleQty( plpc.getCustomBundleSize() );
	                         //Check if specific putuptype for product exists
	                         if(plpc.getSpecificPutUpType()!=0)
	                         	//Overrule productputuptype if filled in PLPC
	                         	pnl.setPutUpType(plpc.getSpecificPutUpType());
	                         
	                         // Keep searching when this entry has size "*"
	                         if (!plpc.getSizeDefinition().getCode().equals("*"))
	                        	 break;
	                     }
	                 }
	                 // When no product list entry was found, check if Product is in GWP prices
	                 if (pnl.getProduct().getID() == -1){
	                 	// Fetched per unmatched line; the loop does not stop at a match, so the
	                 	// last matching entry wins.
	                 	ArrayList productsFromGeneralWashPriceList = pdGeneralWashPrice.getProductInfoForDWFromGWP(pn.getDeliveryDate());
	                 	String emptyString = "";
	                 	for (Iterator iter = productsFromGeneralWashPriceList.iterator(); iter.hasNext();) {
	                 		GeneralWashPrice gwp = (GeneralWashPrice) iter.next();
							if (gwp.getProduct().getID() == productID){
								pnl.getProduct().setID( gwp.getProduct().getID() );
								pnl.setSizeDefinition( gwp.getSizeDefinition() );
								pnl.setFinishingMethod( gwp.getFinishingMethod() );
								pnl.setCustomCode( emptyString);
	                            pnl.setCustomDesc( emptyString);
	                            // No product list entry: custom code and description stay empty
	                            // and the bundle size comes from the product's packing amount.
	                            pnl.setBundleQty( gwp.getProduct().getPackingAmount() );
	                            //Take the put-up type of the product
	                            pnl.setPutUpType(gwp.getProduct().getPutUpType());
							}
						}
	                 	// Still unmatched after both lists: code 13 and the line is removed.
	                 	if (pnl.getProduct().getID() == -1){
	                 		// ERROR: PLPC not exists for PRODUCT
		                    pn.setNoOfLockers(13);
		                    writeDeliveryNoteLine(logOk, pn, pnl);
							noErr++;
		                	itl.remove();	//delete the line...
		                	continue;
	                 	}
	                 }
	                 
	                 // Generate sizedefinition if sizeDefinition is sizeStar
	                 if (pnl.getSizeDefinition().getCode().equals("*")) {
	                     if (sizeID == -999) {
		                    pn.setNoOfLockers(14);
		                    writeDeliveryNoteLine(logOk, pn, pnl);
							noErr++;
		                	itl.remove();	//delete the line...
		                	continue;
	                     }
	                     pnl.setSizeDefinition( new SizeDefinition(sizeID) );
	                 }
	                 // The whole delivered amount is set as the amount to be delivered.
	                 pnl.setToBeDeliveredAmount(pnl.getDeliveredAmount());
                     pnl.setOrigin(9); // Imported noteOrigin
	                 	
                     // No bundle quantity yet: take it from the plant product size settings
	                 if (pnl.getBundleQty() == 0) {
		 				 stmtPPSS.setLong(1, plantID);
		 				 stmtPPSS.setLong(2, pnl.getProduct().getID());
		 				 stmtPPSS.setLong(3, pnl.getSizeDefinition().getID());
		 				 rsPPSS = stmtPPSS.executeQuery();
		 				 // A row holding 0 leaves the quantity at 0, so productsize is still tried
		 				 // next.
		 				 if (rsPPSS.next()) pnl.setBundleQty(rsPPSS.getInt(1));
	                 }
	                 // When not found, then take value from PRODUCTSIZE table
	                 if (pnl.getBundleQty() == 0) {
	 					 stmtPS.setLong(1, pnl.getProduct().getID());
	 					 stmtPS.setLong(2, pnl.getSizeDefinition().getID());
	 					 rsPS = stmtPS.executeQuery();
	 					 if (rsPS.next()) pnl.setBundleQty(rsPS.getInt(1));
	                 }
	                 
	                // Fill record details: LOCATION and REMARKFORPACKINGINSTRUCTIONS
	 				 stmtSDL.setLong(1, pn.getDistributionPoint().getID());
	 				 stmtSDL.setLong(2, pnl.getProduct().getID());
	 				 stmtSDL.setLong(3, pnl.getSizeDefinition().getID());
	 				 stmtSDL.setLong(4, pnl.getFinishingMethod().getID());
                     stmtSDL.setDate(5, pn.getDeliveryDate());
	 				 rsSDL = stmtSDL.executeQuery();
	 				 // No active standard delivery line leaves location and remark unset.
	 				 if (rsSDL.next()) {
						 pnl.setLocation(rsSDL.getString(2));
						 pnl.setRemarkForPackingInstructions(rsSDL.getString(3));
	                 }
				}
				}

				// Create and process the current deliveryNote
	        	try {
	                // Codes set while lines were removed are cleared, so the stored note and its
	                // log lines show as new.
	                pn.setNoOfLockers(0);
	                // The note is created before processDeliveryNote needs its ID; both run before
	                // the commit, and the catch rolls back on a failure in either.
	                pdPackingNote.create(pn);
	                dnp.processDeliveryNote(pn.getID(), new Plant(plantID), false, true);
	                
	                
	                Transaction.commit();
	                noUpd++;
	                // save some logging information
	                for (Iterator itx = pn.getAllPackingNoteLines().iterator(); itx.hasNext();) {
	                    PackingNoteLine pnl = null;
	                    pnl = (PackingNoteLine)itx.next();
	
	                    writeDeliveryNoteLine(logOk, pn, pnl);
	                }
	
				} 
				catch (Exception ex) {
	                // Only this note is rolled back; earlier notes stay committed. Code 99 logs it
	                // without a product and the loop goes on with the next note.
	                Transaction.rollback();
	                ExceptionHandlerServer.addToLog(ex.getMessage(), true);
                    pn.setNoOfLockers(99);
                    PackingNoteLine pnl = null;
                    writeDeliveryNoteLine(logOk, pn, pnl);
					noErr++;
				} 
			}
		} 
		catch (Exception ex) {
			// A failure outside the per-note try, such as in a lookup, rolls back the current note
			// and ends the loop; the counts so far are still returned.
			Transaction.rollback();
			ExceptionHandlerServer.handle(ex);
		} 
		finally {
			try {
	            // Re-executing a statement closes its previous result set, so only the last one of
	            // each statement is left to close here.
	            if (rsC != null) rsC.close();
	            if (stmtC != null) stmtC.close();
	            if (rsDep != null) rsDep.close();
	            if (stmtDep != null) stmtDep.close();
	            if (rsDip != null) rsDip.close();
	            if (stmtDip != null) stmtDip.close();
	            if (rsRoute != null) rsRoute.close();
	            if (stmtRoute != null) stmtRoute.close();
	            if (rsP != null) rsP.close();
	            if (stmtP != null) stmtP.close();
	            if (rsPS != null) rsPS.close();
	            if (stmtPS != null) stmtPS.close();
	            if (rsPPSS != null) rsPPSS.close();
	            if (stmtPPSS != null) stmtPPSS.close();
	            if (rsSDL != null) rsSDL.close();
	            if (stmtSDL != null) stmtSDL.close();
			} 
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		int [] result = {noUpd, noErr};
		return result;
    }

	
    /**
     * Maps the code kept in noOfLockers to its text: 0 new, 1-18 reading or resolving errors, 99 a
     * failure while storing; any other value gives an empty text.
     */
    private String getErrorMessageDeliveryNote(int err){
        switch (err) {
			case 0: return res.getString("msg_New");
			case 1: return res.getString("msg_16");     //Customer number missing
			case 2: return res.getString("msg_17");   //Department number missing
			case 3: return res.getString("msg_18");  //Product number missing
			case 4: return res.getString("msg_19");     //Customer/department differ within the note
			case 5: return res.getString("msg_20");     //Customer not found
			case 6: return res.getString("msg_21");   //Department not found
			case 7: return res.getString("msg_22");  //No distribution point
			case 8: return res.getString("msg_23");   //Multiple customers found
			case 9: return res.getString("msg_24");    //Multiple departments found
			case 10: return res.getString("msg_25");    //PLPC not found for customer
			case 11: return res.getString("msg_26");    //No product found
			case 12: return res.getString("msg_27");    //Multiple products found
			case 13: return res.getString("msg_28");  //No Product found in PLPC or GWP pricelist
			case 14: return res.getString("msg_29");   //No size found in SIZE table
			case 15: return res.getString("msg_30");     //Year missing
			case 16: return res.getString("msg_31");    //Week missing
			case 17: return res.getString("msg_32"); //Day number missing
			case 18: return res.getString("msg_33");   //Delivered amount missing
			case 99: return res.getString("msg_UNEXPECTED_EXCEPTION");   //Unexpected exception
			default: return "";
		}
    }
    
    /**
     * Caption layout matches writeDeliveryNoteLine: business unit, shipment list number, note
     * number and customer 10 wide, department, year, week and day 5 wide, product 14, then the
     * status.
     */
    private void writeDeliveryNoteHeader(ScheduledProcessLogFile logOk, Timestamp latestTimestamp, boolean skip) throws Exception {
        logOk.addMessageLinePlusNewLine(res.getString("msg_34")); // Import Delivery notes into ABSOLUTE
        logOk.addMessageLinePlusNewLine(res.getString("msg_4") +" "+ latestTimestamp); // From timestamp:
        if (skip) {
            logOk.addMessageLinePlusNewLine(res.getString("msg_5")); // Not performed - no new data to handle!
            logOk.addMessageLinePlusNewLine("");
        }
        else {
            logOk.addMessageLinePlusNewLine("");
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPadAndTrim(res.getString("msg_6"),  10, ' ') + " " +                 // "BU = businessUnitCode
                    ABSUtil.rightPadAndTrim(res.getString("msg_35"),  10, ' ') + " " +                 // "Shipmentlist Number"
                    ABSUtil.rightPadAndTrim(res.getString("msg_36"),  10, ' ') + " " +                 // "NoteNumber"
                    ABSUtil.rightPadAndTrim(res.getString("msg_7"),  10, ' ') + " " +                  // "CustomerNumber 
                    ABSUtil.rightPadAndTrim(res.getString("msg_37"), 5, ' ') + " " +                                 // "DeptNumber   
                    ABSUtil.rightPadAndTrim(res.getString("msg_38"), 5, ' ') + " " +                                 // "Year  
                    ABSUtil.rightPadAndTrim(res.getString("msg_39"), 5, ' ') + " " +                                 // "Week
                    ABSUtil.rightPadAndTrim(res.getString("msg_40"), 5, ' ') + " " +                                 // "Daynumber
                    ABSUtil.rightPadAndTrim(res.getString("msg_41"), 14, ' ') + " " +                                 // "Product_number"
                    ABSUtil.rightPadAndTrim(res.getString("msg_9"), 8, ' ')           // "Error"
                    );
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPadAndTrim(res.getString("msg_10"), 10, ' ') + " " +              // BU
                    ABSUtil.rightPadAndTrim(res.getString("msg_42"), 10, ' ') + " " +                                           // ID or NUMBER (Blind)
                    ABSUtil.rightPadAndTrim(res.getString("msg_42"), 10, ' ')                                                   // ID or NUMBER (Blind)
                    );
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 130, '-'));
        }
    }

    /**
     * Closes the section with the stored and error counts and two blank lines.
     */
    private void writeDeliveryNoteFooter(ScheduledProcessLogFile logOk, int noUpd, int noErr) throws Exception {
        logOk.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 130, '-'));
        logOk.addMessageLinePlusNewLine(res.getString("msg_43") + " " + noUpd); // Stored:
        logOk.addMessageLinePlusNewLine(res.getString("msg_13") + " " + noErr); // Errors:
        logOk.addMessageLinePlusNewLine("");
        logOk.addMessageLinePlusNewLine("");
    }

    /**
     * Formats one note or line. A note rejected before its customer was found has no process unit,
     * so the column shows "null"; a null pnl leaves the product blank. Any code above 0 gets the
     * error prefix.
     */
    private void writeDeliveryNoteLine(ScheduledProcessLogFile logOk, PackingNote pn, PackingNoteLine pnl) throws ServerArchipelException {
        logOk.addMessageLinePlusNewLine(
                ABSUtil.rightPadAndTrim((pn.getProcessBU()==null?"null":pn.getProcessBU().getCode()),  10, ' ') + " " +
                ABSUtil.rightPadAndTrim(pn.getReferenceNumber(),  10, ' ') + " " +
                ABSUtil.rightPadAndTrim(String.valueOf(pn.getNoteNumber()),  10, ' ') + " " +
                ABSUtil.rightPadAndTrim(pn.getDistributionPoint().getDepartment().getCustomer().getLegacyCustomerNumber(),  10, ' ') + " " +
                ABSUtil.rightPadAndTrim(pn.getDistributionPoint().getDepartment().getLegacyDepartmentCode(), 5, ' ') + " " +
                ABSUtil.rightPadAndTrim(String.valueOf(pn.getYear()), 5, ' ') + " " +
                ABSUtil.rightPadAndTrim(String.valueOf(pn.getWeek()), 5, ' ') + " " +
                ABSUtil.rightPadAndTrim(String.valueOf(pn.getDayNumber()), 5, ' ') + " " +
                (pnl!=null?ABSUtil.rightPadAndTrim(pnl.getProduct().getLegacyProductCode(), 14, ' ') + " ":ABSUtil.rightPadAndTrim(" ", 14, ' ') + " ") +
                ((pn.getNoOfLockers() > 0) ? res.getString("msg_Error") + ": " : "") +
                getErrorMessageDeliveryNote(pn.getNoOfLockers()));
    }


    /**
     * Imports wearers from out_wearers: reading builds Wearer objects with one employment each,
     * and importWearersInfo creates them or updates the ones that already exist; the footer
     * reports new, modified and error counts.
     */
    private void importWearers(ScheduledProcessLogFile logOk, Timestamp latestTimestamp, boolean skip, Timestamp processLastRunDate) throws ServerArchipelException {
		
		//Import data-works wearers records into ABSOLUTE
		Transaction.getConnection();
		session.getSysUserProfile().getID();
		
		int noAdd = 0, noUpd = 0, noErr = 0;
		
        ArrayList wearers = null;
		try{

            writeWearerHeader(logOk, latestTimestamp, skip);
    		if (skip) return;

    		wearers = getWearersFromOUTTable(processLastRunDate);
            // null means no row was read.
            if (wearers != null) {
                int[] result = importWearersInfo(logOk, wearers);
                noAdd = result[0];
                noUpd = result[1];
                noErr = result[2];
                writeWearerFooter(logOk, noAdd, noUpd, noErr);
            }
            else {
                writeWearerFooter(logOk, 0, 0, 0);
            }
            
		} 
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} 

    }

    /**
     * Builds one Wearer per out_wearers row changed after the last run, with customer number,
     * department number, function code, delivery point code and locker still unresolved. Returns
     * null when no row was read; a failure returns the wearers read up to then.
     */
    private ArrayList getWearersFromOUTTable(Timestamp processLastRunDate) throws ServerArchipelException {
    	
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
		ResultSet rs = null;
        ArrayList wearers = null;
		String sqlStatement = "";
		try {
            sqlStatement = "select w.customer_number, w.wearer_number, w.name, w.short_name, w.admin_number, w.sex,\n" +
                    "        substr(w.remark,1,80), w.department_number, w.user_group, w.delivery_point, w.locker, w.cupboard \n" +
                    " from out_wearers w \n  where w.TIMESTAMP > ? order by w.customer_number, w.wearer_number";
            stmt = con.prepareStatement(sqlStatement);
			stmt.setTimestamp(1, processLastRunDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (wearers == null) {
                    wearers = new ArrayList();
				}

				Wearer w = new Wearer();
                w.setCustomer(new Customer());
                // JDBC getLong turns a null customer or wearer number into 0, which is then looked
                // up like any other number.
                w.getCustomer().setNumber(rs.getLong(1));
                w.setWearerNumber(rs.getLong(2));
                w.setFullName(rs.getString(3));
                // The full name doubles as emblem name; the update path writes it to both columns
                // as well.
                w.setEmblemName(rs.getString(3));
                w.setSearchName(rs.getString(4));
                // Example: no short name and a 25-character full name give its first 20 characters
                // in upper case; a null full name here throws and ends reading.
                if (w.getSearchName() == null) {
                    String name = w.getFullName().toUpperCase();
                    w.setSearchName(name.substring(0, Math.min(name.length(), 20)));
                }
                w.setCustomerEmployeeNumber(rs.getString(5));
                // A null or empty sex column leaves the sex unset.
                String sex = rs.getString(6);
                if (sex != null && sex.length() > 0) w.setSex(sex.charAt(0));
                // Active from the import day up to the maximum ABS date.
                w.setDateActive(new Date(System.currentTimeMillis()));
                w.setDateInactive(ABSUtil.getABSMaxDate());
                w.setRemark(rs.getString(7));
                
				WearerEmployment we = new WearerEmployment();
				we.setWearer(w);
				ArrayList employments = new ArrayList();
				employments.add(we);
                w.setWearerEmployments(employments);
				// Sequence 1 is the employment that stmtW finds when the wearer already exists.
				we.setSequenceNumber((short)1);
                we.setDistributionPoint(new DistributionPoint());
                we.getDistributionPoint().setDepartment(new Department());
                we.getDistributionPoint().getDepartment().setNumber(rs.getLong(8));
                we.setWearerFunction(new WearerFunction());
                // user_group is read as the function code and delivery_point as a delivery point
                // code; both are resolved in importWearersInfo.
                we.getWearerFunction().setCode(rs.getString(9));
                we.setDeliveryPoint(new DeliveryPoint());
                we.getDeliveryPoint().setCode(rs.getString(10));
                if(rs.getString(11) != null){
                	// Locker column filled: use it as locker and the cupboard column as bank
                    we.setLocker(new Locker());
                    we.getLocker().setLocker(rs.getString(11));
                    we.getLocker().setBank(rs.getString(12));
                }
                // Example: locker column null and cupboard "12" give locker "12" with a null bank,
                // which selects the query for lockers without a bank later.
                if (we.getLocker() == null && rs.getString(12) != null) {
                	// Only the cupboard column filled: use it as locker
                    we.setLocker(new Locker());
                    we.getLocker().setLocker(rs.getString(12));
                    we.getLocker().setBank(rs.getString(11));
                }

                wearers.add(w);
			}
		} 
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} 
		finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return wearers;
    }

    /**
     * For each wearer it resolves the customer, delivery point and function, then department and
     * distribution point, then the locker, and tries an insert; a unique constraint violation
     * switches to updating the existing wearer, its first employment and its link row. Each wearer
     * is committed alone and its code, kept in minWearerEmploymentSeq, is logged. Returns {new,
     * modified, errors}.
     */
    private int[] importWearersInfo(ScheduledProcessLogFile logOk, ArrayList wearers) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmtC = null, stmtD = null, stmtL = null, stmtBL = null, stmtW = null, stmtUpdW = null, stmtUpdWE = null, stmtUpdWE_Link = null;
        ResultSet rsC = null, rsD = null, rsL = null, rsW = null;

        int noAdd = 0, noUpd = 0, noErr = 0;
        long weDelPointID = -1;
        // Stamped into systemuser_id by the three update statements.
        long sysUserID = session.getSysUserProfile().getID();

        try{

        	// Column 6 is the delivery point with the given code and column 7 the function with
        	// the given code, both within the found customer and null when absent; column 5 is a
        	// constant read and dropped.
        	stmtC = con.prepareStatement("select customer_id, customer.lockermanagement, defaultbusinessunit_id, businessunit.code, \n" +   //1,2,3,4
                "       1, \n" +    //5
                "       (select d.deliverypoint_id from deliverypoint d where d.customer_id = customer.customer_id and d.code = ?),\n" +   //6
                "       (select wf.wearerfunction_id from wearerfunction wf where wf.customer_id = customer.customer_id and wf.code = ?) \n" +    //7
                "from customer, businessunit where customer.customernumber = ? and defaultbusinessunit_id = businessunit_id");
    		
    		// The first distribution point (lowest number) of the department supplies its ID and
    		// default delivery point.
    		stmtD = con.prepareStatement("select dep.department_id, dip.distributionpoint_id, dip.deliverypoint_id \n" +
    				"from department dep, distributionpoint dip\n" +
    				"where dep.department_id = dip.department_id and dep.customer_id = ? and dep.departmentnumber = ?\n" + 
    				"order by dip.distributionpointnumber");
    		
            // stmtBL matches a locker by bank and number, stmtL one without a bank (null or
            // blank). Column 3 is -1 for lockerstatus 1, the lowest wearer number using the locker
            // for status 2, and null otherwise.
            stmtBL = con.prepareStatement("select l.locker_id, l.lockerstatus, \n" +
                        "        (case when l.lockerstatus = 1 then -1\n" +
                        "              when l.lockerstatus = 2 then (select min(w.wearernumber) from wearer w, weareremployment we \n" +
                        "                                            where w.wearer_id = we.wearer_id and we.locker_id = l.locker_id)\n" +
                        "              end ) lockerW \n" +
                        "from locker l where l.customer_id = ? and l.deliverypoint_id = ? and bank = ? and locker = ?");

            stmtL = con.prepareStatement("select l.locker_id, l.lockerstatus, \n" +
                        "        (case when l.lockerstatus = 1 then -1\n" +
                        "              when l.lockerstatus = 2 then (select min(w.wearernumber) from wearer w, weareremployment we \n" +
                        "                                            where w.wearer_id = we.wearer_id and we.locker_id = l.locker_id)\n" +
                        "              end ) lockerW \n" +
                        "from locker l where l.customer_id = ? and l.deliverypoint_id = ? and nvl(bank, ' ') = ' ' and locker = ?");

            // Only the sequence-1 employment is identified and updated.
            stmtW = con.prepareStatement("select w.wearer_id, we.weareremployment_id\n" +
        				"from wearer w, weareremployment we\n" +
        				"where w.wearer_id = we.wearer_id and w.customer_id = ? and w.wearernumber = ? and we.sequencenumber = 1");

            // Parameter positions are noted at the end of each SQL line; the code fills them in
            // that order with a running index.
            stmtUpdW = con.prepareStatement("update wearer \n" + 
            	"set fullname = ?, emblemname = ?, searchname = ?, customeremployeenumber = ?, sex = ?, remark = ?\n" +   //1,2,3,4,5,6
            	", systemuser_id = ?, timestamp = ? where wearer_id = ?");        //7,8,9

            stmtUpdWE = con.prepareStatement("update weareremployment \n" +
              	"set distributionpoint_id = ?, wearerfunction_id = ?, deliverypoint_id = ?, locker_id = ? \n" +  //1,2,3,4
                ", systemuser_id = ?, timestamp = ? where weareremployment_id = ?");   //5,6,7

            // Keeps the link row's distribution point, name and search name in step with the
            // wearer update.
            stmtUpdWE_Link = con.prepareStatement("update weareremployment_link    set " +
                "distributionpoint_link_id = ?, " +           //1
                "       wearername                = ?, " +           //2                          
                "       wearersearchname          = ? , " +           //3  
                "systemuser_id = ?, " +                   //4 
                "timestamp = ? " +                 //5
                " where weareremployment_id       = ? ");    //6

			for (Iterator it = wearers.iterator(); it.hasNext(); ) {
                Wearer w = (Wearer)it.next();
				// Reading gives every wearer exactly one employment, at index 0.
				WearerEmployment we = (WearerEmployment) w.getWearerEmployments().get(0);
				
				// Load CUSTOMER
				stmtC.setString(1, we.getDeliveryPoint().getCode());
				stmtC.setString(2, we.getWearerFunction().getCode());
				stmtC.setLong(3, w.getCustomer().getNumber());
				rsC = stmtC.executeQuery();
				// Code 2 for an unknown customer; nothing is written for this wearer.
				if (!rsC.next()) {
                    // ERROR: CUSTOMER NOT FOUND
                    w.setMinWearerEmploymentSeq(2);
                    writeWearerLine(logOk, w);
	                noErr++;
					continue;
				} else {
	                w.getCustomer().setID( rsC.getLong(1) );
	                // 'Y' turns on locker management, which decides below whether a missing locker
	                // is an error or is created.
	                w.getCustomer().setLockerManagement( rsC.getString(2).equals("Y")?true:false );
	                w.getCustomer().setDefaultBU( new BusinessUnit(rsC.getLong(3)) );
	                w.getCustomer().getDefaultBU().setCode( rsC.getString(4) );
	                
	                rsC.getLong(5);
		            //DeliveryPoint
	                weDelPointID       = rsC.getLong(6);
	                
	                // An unknown delivery point code leaves the ID unset, so the department's
	                // default delivery point is used below.
	                if(!rsC.wasNull()){
		                we.getDeliveryPoint().setID(weDelPointID);
	                }

		            //Wearerfunction
                    if (we.getWearerFunction().getCode() == null) {
                        // no wearerfunction given
                        we.setWearerFunction(null);
                    }
                    else {
		                long wfID = rsC.getLong(7);
                        if (!rsC.wasNull()) {
                            we.getWearerFunction().setID(wfID);
                        }
    	                else {
                            // Unknown wearerfunction: create it for the CUSTOMER
                            we.getWearerFunction().setCustomer(new Customer( w.getCustomer().getID() )); 
                            // An unknown function code creates a new function for this customer,
                            // described by its own code; the employment then refers to it.
                            we.getWearerFunction().setDescription(we.getWearerFunction().getCode());
                            pdWearerFunction.createInfo(we.getWearerFunction());
		                }
		            }
    	        }

				// Load DEPARTMENT / DISTRIBUTIONPOINT
				stmtD.setLong(1, w.getCustomer().getID());
				stmtD.setLong(2, we.getDistributionPoint().getDepartment().getNumber());
				rsD = stmtD.executeQuery();
				if (!rsD.next()) {
					// ERROR: Department/DistributionPoint not known!
                    w.setMinWearerEmploymentSeq(3);
                    writeWearerLine(logOk, w);
					noErr++;
					continue;
				} else {
	                we.getDistributionPoint().getDepartment().setID(rsD.getLong(1));
	                we.getDistributionPoint().setID(rsD.getLong(2));
                    // Delivery point fallback: the code lookup wins, else the distribution point's
                    // own delivery point.
                    if (we.getDeliveryPoint().getID() < 1) we.getDeliveryPoint().setID(rsD.getLong(3));
				}

                // Load/Insert LOCKER
                if (we.getLocker() != null) {
                	boolean lockerExists;
                    // The bank picks the query: with a bank both bank and number must match,
                    // without one only lockers without a bank are found.
                    if (we.getLocker().getBank() != null) {
                        stmtBL.setLong(1, w.getCustomer().getID());
                        stmtBL.setLong(2, we.getDeliveryPoint().getID());
                        stmtBL.setString(3, we.getLocker().getBank());
                        stmtBL.setString(4, we.getLocker().getLocker());
                        rsL = stmtBL.executeQuery();
                        lockerExists = rsL.next();
                    }
                    else {
                        stmtL.setLong(1, w.getCustomer().getID());
                        stmtL.setLong(2, we.getDeliveryPoint().getID());
                        stmtL.setString(3, we.getLocker().getLocker());
                        rsL = stmtL.executeQuery();
                        lockerExists = rsL.next();
                    }
                	// Missing locker: under locker management code 4; otherwise it is created for
                	// the customer at the wearer's delivery point with status 2.
                	if (!lockerExists) {
                        // LOCKER does not exist; with Locker Management it must exist, otherwise it is created
                        if (w.getCustomer().isLockerManagement()){
                        	//CATCH ERROR: LOCKER NOT FOUND 
                            w.setMinWearerEmploymentSeq(4);
                            writeWearerLine(logOk, w);
                            noErr++;
                            continue;
                        } else {
                            we.getLocker().setCustomer( new Customer(w.getCustomer().getID()) );
                            we.getLocker().setDeliveryPoint(new DeliveryPoint(we.getDeliveryPoint().getID()));
                            // Status 2 is also what an existing locker is set to below.
                            we.getLocker().setLockerStatus( (short)2 ); //2 = occupied   
                            pdLocker.createInfo(we.getLocker());
                        }
                	} else {
                        we.getLocker().setID( rsL.getLong(1) );

                        // When the locker already exists, check that
                        // 1 - the locker is not occupied by another wearer
                        // 2 - the locker is not blocked
                        // 3 - OTHERWISE set the locker to OCCUPIED
                        short lockerStatus = rsL.getShort(2);
                        long wearerNo = rsL.getLong(3);
                        // Example: status 2 with lowest occupant 1001 rejects wearer 1002 (code 5)
                        // but lets 1001 itself through, so re-importing a wearer keeps its locker;
                        // status 3 gives code 6, any other status is set to 2.
                        if (lockerStatus == 2 && wearerNo != w.getWearerNumber()) {
                            // ERROR: LOCKER IN USE BY ANOTHER WEARER
                            w.setMinWearerEmploymentSeq(5);
                            writeWearerLine(logOk, w);
                            noErr++;
                            continue;
                        }
                        else if (lockerStatus == 3){
                            // ERROR: LOCKER IS INACTIVE
                            w.setMinWearerEmploymentSeq(6);
                            writeWearerLine(logOk, w);
                            noErr++;
                            continue;
                        } else {
                            // OTHERWISE: REPLACE LOCKERSTATUS TO OCCUPIED 
                        	pdLocker.updateColumn("LOCKER", "LOCKERSTATUS", we.getLocker().getID(), Integer.valueOf(2));
                        }
                	}
				}
                
                // A wearer with a locker is stored without its own delivery point; the locker was
                // matched or created at that delivery point. In the update path this writes null
                // to deliverypoint_id.
                if (we.getLocker() != null && we.getDeliveryPoint() != null){
                	we.setDeliveryPoint(null);
                }

                try {
                    // The insert is tried first and an existing wearer is only detected by the
                    // unique constraint exception; any other exception ends the whole loop through
                    // the outer catch.
                    pdWearer.create(w, false);
                    writeWearerLine(logOk, w);
                    Transaction.commit();
                    noAdd++;
				} 
				catch (UniqueConstrainedException uce) {

				    // wearer already exists ==> 1) get the wearer/we ID's, 2) update the wearer/we/link records on those ID's
					// it is possible that both Bank and Locker are filled, so use the LOCKERID determined before from the LOCKER record

                    // Load WEARER/WEARER_EMPLOYMENT ID
				    stmtW.setLong(1, w.getCustomer().getID());
				    stmtW.setLong(2, w.getWearerNumber());
				    rsW = stmtW.executeQuery();
                    // Code 9 when the existing wearer or its sequence-1 employment cannot be
                    // found.
                    if (!rsW.next()) {
                        // ERROR: WEARER/WEARER_EMPLOYMENT COULD NOT BE IDENTIFIED
                        w.setMinWearerEmploymentSeq(9);
                        writeWearerLine(logOk, w);
                        noErr++;
                        continue;
                    }
                    
				    // Code 1 logs the wearer as modified, without the error prefix.
				    w.setMinWearerEmploymentSeq(1); //modify
					
    				// Update wearer
    				int i = 1;
        			stmtUpdW.setString(i++, w.getFullName());
        			// The full name goes to both fullname and emblemname, as in the insert.
        			stmtUpdW.setString(i++, w.getFullName());
        			stmtUpdW.setString(i++, w.getSearchName());
        			stmtUpdW.setString(i++, w.getCustomerEmployeeNumber());
        			stmtUpdW.setString(i++, String.valueOf(w.getSex()));
        			stmtUpdW.setString(i++, w.getRemark());
        			stmtUpdW.setLong(i++, sysUserID);
        			stmtUpdW.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
        			// stmtW column 1 is the wearer ID; column 2 is the employment ID used by the
        			// next two updates.
        			stmtUpdW.setLong(i++, rsW.getLong(1));
                    stmtUpdW.executeUpdate();

                    // Update wearer-employment
                    i = 1;
         			stmtUpdWE.setLong(i++, we.getDistributionPoint().getID());
        			// A missing function, delivery point or locker is written as a NUMERIC null,
        			// clearing the stored reference.
        			if (we.getWearerFunction() == null)
        			    stmtUpdWE.setNull(i++, Types.NUMERIC);
        			else
        			    stmtUpdWE.setLong(i++, we.getWearerFunction().getID());
        			if (we.getDeliveryPoint() == null)
        			    stmtUpdWE.setNull(i++, Types.NUMERIC);
        			else
        			    stmtUpdWE.setLong(i++, we.getDeliveryPoint().getID());
        			if (we.getLocker() == null)
        			    stmtUpdWE.setNull(i++, Types.NUMERIC);
        			else
        			    stmtUpdWE.setLong(i++, we.getLocker().getID());
        			stmtUpdWE.setLong(i++, sysUserID);
        			stmtUpdWE.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
        			stmtUpdWE.setLong(i++, rsW.getLong(2));
                    stmtUpdWE.executeUpdate();

                    // Update wearer-employment-link
                    i = 1;
         			stmtUpdWE_Link.setLong(i++, we.getDistributionPoint().getID());
        			stmtUpdWE_Link.setString(i++, w.getFullName());
        			stmtUpdWE_Link.setString(i++, w.getSearchName());
        			stmtUpdWE_Link.setLong(i++, sysUserID);
        			stmtUpdWE_Link.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
        			stmtUpdWE_Link.setLong(i++, rsW.getLong(2));
                    stmtUpdWE_Link.executeUpdate();
                    
    	            writeWearerLine(logOk, w);
                    // The three updates are committed together.
                    Transaction.commit();
    	            
                    noUpd++;

                }
            }

		} 
		catch (Exception ex) {
			// Rolls back the wearer in progress; earlier wearers stay committed and the loop
			// stops.
			Transaction.rollback();
			ExceptionHandlerServer.handle(ex);
		} 
		finally {
			try {
	            if (rsC != null) rsC.close();
	            if (stmtC != null) stmtC.close();
	            if (rsD != null) rsD.close();
	            if (stmtD != null) stmtD.close();
	            if (rsL != null) rsL.close();
	            if (stmtL != null) stmtL.close();
	            if (stmtBL != null) stmtBL.close();
	            if (rsW != null) rsW.close();
	            if (stmtW != null) stmtW.close();
	            if (stmtUpdW != null) stmtUpdW.close();
	            if (stmtUpdWE != null) stmtUpdWE.close();
	            if (stmtUpdWE_Link != null) stmtUpdWE_Link.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		int [] result = {noAdd, noUpd, noErr};
		return result;
	}

    /**
     * 0 new and 1 modified are successes, the others rejection codes of importWearersInfo; an
     * unknown value gives an empty text.
     */
    private String getErrorMessageWearer(int err){
        switch (err) {
		case 0: return res.getString("msg_New");
		case 1: return res.getString("msg_Modified");
		case 2: return res.getString("msg_20");     //Unknown customer
		case 3: return res.getString("msg_44");    //Department/DistributionPoint not known
		case 4: return res.getString("msg_45"); //Lockernumber not known at this delivery point
		case 5: return res.getString("msg_46");    //Already assigned to another wearer
		case 6: return res.getString("msg_47");   //Locker is inactive
		case 7: return res.getString("msg_48");
		case 8: return res.getString("msg_49");
		case 9: return res.getString("msg_50");      //Wearer/wearer employment could not be identified
		 default: return "";
		}
    }
    
    /**
     * Caption widths match writeWearerLine: 10, 10, 8, 32, 5, 8 and 8, then the status.
     */
    private void writeWearerHeader(ScheduledProcessLogFile logOk, Timestamp latestTimestamp, boolean skip) throws Exception {
        logOk.addMessageLinePlusNewLine(res.getString("msg_51")); // Import wearers into ABSOLUTE
        logOk.addMessageLinePlusNewLine(res.getString("msg_4") +" "+ latestTimestamp); // From timestamp:
        if (skip) {
            logOk.addMessageLinePlusNewLine(res.getString("msg_5")); // Not performed - no data to handle!
            logOk.addMessageLinePlusNewLine("");
        }
        else {
            logOk.addMessageLinePlusNewLine("");
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPadAndTrim(res.getString("msg_6"),  10,' ') + " " +                  // BU = businessUnitCode
                    ABSUtil.rightPadAndTrim(res.getString("msg_7"), 10, ' ') + " " +                 // Customernumber
                    ABSUtil.rightPadAndTrim(res.getString("msg_52"), 8, ' ') + " " +                 // Wearernumber
                    ABSUtil.rightPadAndTrim(res.getString("msg_53"), 32, ' ') + " " +                 // Wearername
                    ABSUtil.rightPadAndTrim(res.getString("msg_37"), 5, ' ') + " " +                 // DeptNumber
                    ABSUtil.rightPadAndTrim(res.getString("msg_54"), 8, ' ') + " " +                 // LockerBank
                    ABSUtil.rightPadAndTrim(res.getString("msg_55"), 8, ' ') + " " +                 // LockerNumber 
                    ABSUtil.rightPadAndTrim(res.getString("msg_9"), 8, ' ')        // Error
                    );
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPadAndTrim(res.getString("msg_10"), 10, ' '));                    // BU
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 130, '-'));
        }
    }

    /**
     * Closes the section with new, modified and error counts and two blank lines.
     */
    private void writeWearerFooter(ScheduledProcessLogFile logOk, int noAdd, int noUpd, int noErr) throws Exception {
        logOk.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 130, '-'));
        logOk.addMessageLinePlusNewLine(res.getString("msg_56") + " " + noAdd); // New:
        logOk.addMessageLinePlusNewLine(res.getString("msg_57") + " " + noUpd); // Modified:
        logOk.addMessageLinePlusNewLine(res.getString("msg_13") + " " + noErr); // Errors:
        logOk.addMessageLinePlusNewLine("");
        logOk.addMessageLinePlusNewLine("");
    }

    /**
     * The default business unit is printed only once the customer ID is resolved (above 0); bank
     * and locker are blank without a locker. Codes above 1 get the error prefix, so new (0) and
     * modified (1) print plain.
     */
    private void writeWearerLine(ScheduledProcessLogFile logOk, Wearer w) throws ServerArchipelException {
        WearerEmployment we = (WearerEmployment) w.getWearerEmployments().get(0);
        logOk.addMessageLinePlusNewLine(
                ABSUtil.rightPadAndTrim((w.getCustomer().getID() > 0) ? w.getCustomer().getDefaultBU().getCode():"", 10, ' ') + " " +
                ABSUtil.rightPadAndTrim(String.valueOf(w.getCustomer().getNumber()), 10, ' ') + " " +
                ABSUtil.rightPadAndTrim(String.valueOf(w.getWearerNumber()), 8, ' ') + " " +
                ABSUtil.rightPadAndTrim(w.getFullName(), 32, ' ') + " " +
                ABSUtil.rightPadAndTrim(String.valueOf(we.getDistributionPoint().getDepartment().getNumber()), 5, ' ') + " " +
                ABSUtil.rightPadAndTrim((we.getLocker() != null) ? we.getLocker().getBank() : "", 8, ' ') + " " +
                ABSUtil.rightPadAndTrim((we.getLocker() != null) ? we.getLocker().getLocker() :  "", 8, ' ')      + " " +
                ((w.getMinWearerEmploymentSeq() > 1) ? res.getString("msg_Error") + ": " : "") +
                getErrorMessageWearer(w.getMinWearerEmploymentSeq()));
    }

    /**
     * Imports work orders from out_iohead with their lines and emblem templates through
     * getWorkOrdersFromOUTTable and importWorkOrdersInfo, framing them with header and footer.
     */
    private void importWorkOrders(ScheduledProcessLogFile logOk, Timestamp latestTimestamp, boolean skip, PlantProcess plantprocess, Timestamp plantProcessLastRun) throws ServerArchipelException {
      
        //Import data-works workorders records into ABSOLUTE
        Transaction.getConnection();
        session.getSysUserProfile().getID();
        
        int noAdd = 0, noUpd = 0, noErr = 0;
        
        ArrayList orders = null;
        ArrayList errors = new ArrayList();
        try{

            writeWorkOrderHeader(logOk, latestTimestamp, skip);
            if (skip) return;

            // null means no row was read; the footer then shows zeros.
            orders = getWorkOrdersFromOUTTable(errors, plantProcessLastRun);
            if (orders == null) {
                writeWorkOrderFooter(logOk, noAdd, noUpd, errors.size());
                return;
            }
            
            int[] result = importWorkOrdersInfo(logOk, orders, plantprocess);
            noAdd = result[0];
            noUpd = result[1];
            noErr = result[2];

            if (errors != null && errors.size() > 0) {
                noErr += errors.size();
                for (Iterator it = errors.iterator(); it.hasNext();) {
                    WorkOrder wo = (WorkOrder)it.next();
                    WorkOrderLine wol = null;
                    writeWorkOrderLine(logOk, wo, wol);
                }
            }
            writeWorkOrderFooter(logOk, noAdd, noUpd, noErr);

        } 
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Turns the joined head, line and template rows into WorkOrder objects with WorkOrderLine
     * children, using the sort order to spot where an order or a line changes; codes stay
     * unresolved. Returns null when no row was read.
     */
    private ArrayList getWorkOrdersFromOUTTable(ArrayList errors, Timestamp processLastRunDate) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList orders = null;
        String sqlStatement = "";
        try {
            // Left outer joins: a head without lines still yields one row with null line columns,
            // and a line yields one row per template row.
            sqlStatement = "select wo.order_number, wo.inset_order_number, wo.customer_number, wo.wearer_number,\n" +
                   "        wo.status, wo.order_date, wo.requested_delivery_date, wo.delivery_date,\n" +
                   "        wol.garment_code, wol.size_code, wol.adaption_code, wol.modification, wol.quantity,\n" +
                   "        wol.new_requested, wol.inset_new + wol.inset_used, wole.sjabloon\n" +
                   "from out_iohead wo left outer join \n" + 
                   "        (out_iolines wol left outer join out_iosjabl wole on\n" + 
                   "                    wol.order_number = wole.order_number and \n" +
                   "                    wol.garment_code = wole.garment_code and \n" +
                   "                    wol.size_code = wole.size_code) on\n" +
                   "        wo.order_number = wol.order_number\n" +
                   "  where wo.TIMESTAMP > ?  order by wo.order_number, wol.garment_code, wol.size_code";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setTimestamp(1, processLastRunDate);
            rs = stmt.executeQuery();
            
            //Store previous values to check if the workorder or the wordorderlines are changed
            String prevNumber = "-1";
            String prevProduct = "-1";
            String prevSize = "-1";
            
            WorkOrder wo = null;
            String status = "";
            String emblemTemplateLine = ""; 
            WorkOrderLine wol = null;
			ArrayList allLines = null;
			
            long customerNumber = -1, wearerNumber = -1;
            while (rs.next()) {
                
                // Initialize order variable
                if (orders == null) {
                    orders = new ArrayList();
                }
                

                String referenceNumber = rs.getString(1);
                
                String productCode = rs.getString(9);
                if (rs.wasNull()) {
					// Null codes become "", so an order without lines still gets one line with
					// empty product and size codes.
					productCode = "";
				}
				String sizeCode = rs.getString(10);
				if (rs.wasNull()) {
					sizeCode = "";
				}

                // When the workorder-number changes, initialize a new workorder
                if (!referenceNumber.equals(prevNumber)) {
					// A new order starts whenever the order number differs from the previous row.
					wo = new WorkOrder();
					
					//Not set in source system; use default value
					wo.setDeliverFrom(2L);
					
                    wo.setReferenceNumber(rs.getString(1));
                    wo.setWearerEmployment( new WearerEmployment() );
                    wo.getWearerEmployment().setWearer( new Wearer() );
                    wo.getWearerEmployment().getWearer().setCustomer( new Customer() );
					wo.setStatus(new Status());
					
                    wo.setWorkOrderNumber(rs.getLong(2));
                    // -999 marks an order without a number, which importWorkOrdersInfo creates as
                    // new; a filled number points at an existing ABSOLUTE order to update.
                    if (rs.wasNull()) wo.setWorkOrderNumber(-999);
                    customerNumber = rs.getLong(3);
                    // A -999 customer or wearer number is rejected later with code 2 or 3.
                    if (rs.wasNull()) customerNumber = -999;
                    wo.getWearerEmployment().getWearer().getCustomer().setNumber(customerNumber);
                    wearerNumber = rs.getLong(4);
                    if (rs.wasNull()) wearerNumber = -999;
                    wo.getWearerEmployment().getWearer().setWearerNumber(wearerNumber);

                    wo.setStatus(new Status());
					// The status is zero-padded to two digits: 5 becomes "05", 40 stays "40"; a
					// null status reads as 0 and becomes "00".
					status = String.valueOf(rs.getInt(5));                           //Status
					if(status!=null && status.length()<2) status = "0" + status;
					wo.getStatus().setCode(status);

					// Missing or malformed dates fall back: order, entry and needed date to today,
					// expected completion to the maximum date.
					wo.setRequestDate( getDateFromStringDDMMYYYY(rs.getString(6)));     //Order date
                    if (wo.getRequestDate() == null) wo.setRequestDate(new Date(System.currentTimeMillis()));
					wo.setEntryDate( getDateFromStringDDMMYYYY(rs.getString(6)));      //Order date
                    if (wo.getEntryDate() == null) wo.setEntryDate(new Date(System.currentTimeMillis()));
					wo.setNeededDate(getDateFromStringDDMMYYYY(rs.getString(7)));    //Projected date
                    if (wo.getNeededDate() == null) wo.setNeededDate(new Date(System.currentTimeMillis()));
					wo.setExpectedCompleteDate(getDateFromStringDDMMYYYY(rs.getString(8)));  //Delivery date
                    if (wo.getExpectedCompleteDate() == null) wo.setExpectedCompleteDate(ABSUtil.getABSMaxDate());
					wo.setPickDate(ABSUtil.getABSMaxDate());
					wo.setCompletionDate(ABSUtil.getABSMaxDate());
					wo.setOrigin(5); // Imported work order
					 
					// Add/Create a new order list
					allLines = new ArrayList();
					 
                    // The order is listed as soon as its first row is read; its lines go into the
                    // fresh allLines list.
                    orders.add(wo);
                }
                
                // Add a new workOrderLine if the workOrderNumber-product-size is different
				if( !referenceNumber.equals(prevNumber) || !productCode.equals(prevProduct) || !sizeCode.equals(prevSize)) { 
					// Example: rows (A, P1, M), (A, P1, M), (A, P2, L) give order A with lines
					// P1/M and P2/L; the repeated row only adds an emblem template if the line had
					// none.
					wol = new WorkOrderLine();
					wol.setProduct(new Product()); 
					wol.getProduct().setCode(productCode);
					wol.setSizeDefinition(new SizeDefinition());
					wol.getSizeDefinition().setCode(sizeCode);
					
					// Read modification, reasoncode and quantity
					String modification = rs.getString(11);
					// Column 11 (adaption_code) is read as the modification code and column 12
					// (modification) as the reason code; the modification starts with sequence 1.
					if (!rs.wasNull()) {
						WorkOrderLineModification wolm = new WorkOrderLineModification();
						wolm.setCode(modification);
						wolm.setSequenceNumber((short)1);
						ArrayList alm = new ArrayList(1);
						wolm.setDbFlag('I');
						alm.add(wolm);
						
						wol.setAllWorkOrderLineModification(alm);
					}
					
					//reasoncode
					String reasonCode = rs.getString(12);
					if (!rs.wasNull()) {
						wol.setReasonCode(new ReasonCode());
						wol.getReasonCode().setCode(reasonCode);
					}
					
					//quantity
					wol.setQuantityOrdered(rs.getInt(13));     //Quantity
					
					//new requested
					String newGarment = rs.getString(14);
					wol.setRequestedGrade( new QualityGrade());
					wol.getRequestedGrade().setNewGarment(false);
                    if (!rs.wasNull()) {
                        // Only the value "N" requests a new garment; null or any other value
                        // leaves the flag false.
                        wol.getRequestedGrade().setNewGarment(newGarment.equals("N"));
                    }
					
					//quantity filled
                    if (wo.getWorkOrderNumber() != -999) {
                        wol.setQuantityFilled(rs.getInt(15));     //Quantity
                    }
					
					//companion garment, delete or cancellation date do not exist in source system
					wol.setCompletionDate(ABSUtil.getABSMaxDate());
					
					wol.setDbFlag('I');
					allLines.add(wol);
					wo.setAllWorkOrderLines(allLines);
				}
                
				//check if emblemtemplateline exists
			    emblemTemplateLine = rs.getString(16);
                if (!rs.wasNull() && wol.getEmblemTemplate() == null) {
                	//check if an emblemTemplate is already given to workorderline;
			    	//  if not then add one (more emblemtemplatelines for the
			    	//  workorderline may still be retrieved in following loops)
                	wol.setEmblemTemplate(new EmblemTemplate());
					wol.getEmblemTemplate().setCode(emblemTemplateLine);
				}
				
				//Fill variables with previous values
				prevNumber = referenceNumber;
				prevProduct = productCode;
				prevSize = sizeCode;
            }
        } 
        catch (Exception ex) {
            // A failure ends reading, for example a null order number in the equals test; the
            // orders built so far are returned and imported.
            ExceptionHandlerServer.handle(ex);
        } 
        finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return orders;
    }
    
    /**
     * Validates and resolves each order: customer and wearer, status, existing order, product
     * list, then per line product, size, product list entry, reason code, requested grade,
     * modification and emblems. New orders (no number) are created with stock reservations and
     * wearer inventory; existing ones are updated according to their Data-Works and ABSOLUTE
     * statuses. Each order is committed or rolled back alone and its availability code logged.
     * Returns {added, updated, errors}.
     */
    private int[] importWorkOrdersInfo(ScheduledProcessLogFile logOk, ArrayList orders, PlantProcess plantprocess) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        Statement stmtQ = null;
        PreparedStatement stmtC = null, stmtWO = null, stmtWOL = null, stmtP = null, stmtS = null, stmtE = null, stmtM = null, stmtUpdWI = null, stmtUpdWO = null, stmtUpdWOL = null, stmtUpdWOLCancelOutstanding = null, stmtQualityGrade = null;
        ResultSet rsC = null, rsWO = null, rsWOL = null, rsQ = null, rsP = null, rsS = null, rsE = null, rsM = null, rsQg = null;

        // WorkOrder counters
        int noAdd = 0, noUpd = 0, noErr = 0;
        // prevWOStatusID is reset per order and holds the stored ABSOLUTE status of an existing
        // order.
        long customerID = -1, prevWOStatusID = -1;
        QualityGrade qualityGradeNew = null; 
        ArrayList allReasonCodes = null;
        // Reused per order: emptied before its lines and filled with one inventory per accepted
        // line.
        ArrayList allWearerInventories = new ArrayList();
        long sysUserID = session.getSysUserProfile().getID();
        long specialGrade = -1;
        
        try{

            // Stockroom reservations
            ReserveProductSizeGradeOnStock reserve = (ReserveProductSizeGradeOnStock) (Main.getBean(ReserveProductSizeGradeOnStock.class));
        	// The reservation helper is bound to the process plant before any reservation is made.
        	reserve.initialize(plantprocess.getPlant());
        	
        	// Find and store in local variable "allReasonCodes" all reasoncodes.
            allReasonCodes = pdReasonCode.getCollection(null);

            // Quality grade for new garments with the best priority
            stmtQ = con.createStatement();
        	// Lowest priority value first, so the first row is the grade given to lines that
        	// request a new garment; none leaves it null.
        	rsQ = stmtQ.executeQuery("select q.qualitygrade_id from qualitygrade q where q.newgarment = 'Y' order by q.priority");
        	if (rsQ.next()) {
        		qualityGradeNew = new QualityGrade(rsQ.getLong(1));
        	}
        	stmtQ.close();
        	
            stmtQ = con.createStatement();
        	rsQ = stmtQ.executeQuery("select q.qualitygrade_id from qualitygrade q where q.newgarment != 'Y' order by q.priority");
        	if (rsQ.next()) {
        		new QualityGrade(rsQ.getLong(1));
        	}
        	stmtQ.close();

            // Joins customer, default business unit, its plant, wearer and the sequence-1
            // employment; columns 8 and 9 are the customer's first issue and reissue grades,
            // column 10 its ordering stockroom.
            stmtC = con.prepareStatement("select we.weareremployment_id, c.defaultbusinessunit_id, b.code, w.wearer_id," +      //1,2,3,4
					" c.customer_id, p.plant_id, p.code" +                                         //5,6,7
					" ,c.firstissuegrade_id,c.qualitygrade_id, c.orderingstockroom_id " +			//8,9,10
					" from customer c, businessunit b, wearer w, weareremployment we," +
					" plant p " +
					" where c.defaultbusinessunit_id = b.businessunit_id and" +
						  " c.customer_id = w.customer_id and" +
						  " w.wearer_id = we.wearer_id and" +
						  " we.sequencenumber = 1 and" +  // ONLY THE FIRST WEAREREMPLOYMENT-record
						  " c.customernumber = ? and w.wearernumber = ? and" +
						  " b.plant_id = p.plant_id");
            stmtWO = con.prepareStatement("select wo.workorder_id, status_id from workorder wo where wo.workordernumber = ?");
            // Finds the stored line with the same product, size, requested grade and reason code,
            // so all four must be resolved before it runs.
            stmtWOL = con.prepareStatement("select wol.workorderline_id from workorderline wol \n" +
               "where wol.workorder_id = ? and wol.product_link_id = ? and wol.sizedefinition_link_id = ? and \n" +
               "      wol.requestedgrade_id = ? and wol.reasoncode_id = ?");
            stmtP = con.prepareStatement("select product_id, recordpassivestock from product where code = ?");
            // Left join on productsize: an unknown size code gives no row (code 9); a known size
            // the product lacks gives a null sequence number (code 10).
            stmtS = con.prepareStatement("select s.sizedefinition_id, ps.sequencenumber \n" +
                "from sizedefinition s left outer join productsize ps on s.sizedefinition_id = ps.sizedefinition_id and ps.product_id = ? \n" +
                "where s.code = ?");
            // All lines of the customer's emblem template with the given code.
            stmtE = con.prepareStatement("select e.emblemtemplate_id, el.emblemtemplateline_id, el.product_id, el.sizedefinition_id, el.qtypergarment, el.placement_id \n" +
                "from emblemtemplate e, emblemtemplateline el\n" +
                "where e.emblemtemplate_id = el.emblemtemplate_id and\n" +
                "      e.customer_id = ? and e.code = ?\n" +
                " order by el.product_id, el.sizedefinition_id");
			// A modification counts only if one of the product's modification groups holds it; the
			// group's sequence number is taken over.
			stmtM = con.prepareStatement("select m.modification_id, p.sequencenumber\n" +
                "from modification m, modificationspergroup mg, productmodificationgroup p\n" +
                "where m.modification_id = mg.modification_id and\n" +
                "      mg.modificationgroup_id = p.modificationgroup_id and\n" +
                "      p.product_id = ? and m.code = ?");
            // Both SET expressions read the old maxinventory, so old 4 plus 3 gives maxinventory 7
            // and changesperweek trunc(7/2) = 3.
            stmtUpdWI = con.prepareStatement("update wearerinventory \n" +
                "set maxinventory = maxinventory + ?, changesperweek = trunc((maxinventory+?)/2)\n" +   //1,2
                ", systemuser_id = ?, timestamp = ? where weareremployment_id = ? and product_id = ? and sizedefinition_id = ?");    //3,4,5,6,7
            stmtUpdWO = con.prepareStatement("update workorder set neededdate = ?, reasoncode_id = ?, status_id = ?, systemuser_id = ?, timestamp = ? where workorder_id = ?");
            stmtUpdWOL = con.prepareStatement("update workorderline set quantityordered = ?, systemuser_id = ?, timestamp = ? where workorderline_id = ?");
            // Adds to the cancelled quantity instead of overwriting it.
            stmtUpdWOLCancelOutstanding = con.prepareStatement("update workorderline set quantitycancelled = quantitycancelled + ?, systemuser_id = ?, timestamp = ? where workorderline_id = ?");
            // Special grade of the wearer's inventory for the same employment, product, size and
            // finishing method.
            stmtQualityGrade= con.prepareStatement("select wi.specialgrade_id from wearerinventory wi "+
                                                   " where wi.weareremployment_id = ? "+
                                                   " and wi.product_id = ? "+
                                                   " and wi.sizedefinition_id = ? "+
                                                   " and wi.finishingmethod_id = ? ");

            for (Iterator it = orders.iterator(); it.hasNext(); ) {// for each order following checks is done...

				prevWOStatusID = -1;
                WorkOrder wo = (WorkOrder)it.next();

	    		// Start checks for all work order data
                if (wo.getWearerEmployment().getWearer().getCustomer().getNumber() == -999) {
                    // Checks run in this order and the first failure rejects the order: customer
                    // number (2), wearer number (3), status (14, 15), customer and wearer (4),
                    // dates (5), existing order (6), product list (11).
                    wo.setAvailability(2); // No customer number
                    writeWorkOrderLine(logOk, wo, null);
                    noErr++;
                    continue;
                }
                if (wo.getWearerEmployment().getWearer().getWearerNumber() == -999) {
                    wo.setAvailability(3); // No wearer number
                    writeWorkOrderLine(logOk, wo, null);
                    noErr++;
                    continue;
                }

                if (wo.getStatus().getCode() == null) {
					wo.setAvailability(14); // No status given
					writeWorkOrderLine(logOk, wo, null);
					noErr++;
					continue;
				}
				// The status code is converted to an ID in the WO status set; an ID below 1 means
				// unknown (code 15).
				wo.getStatus().setID(AppServer.getInstance().getStatusID("WO", wo.getStatus().getCode(), session.getLocale()));
				if (wo.getStatus().getID() < 1) {
					wo.setAvailability(15); // Unknown status given
					writeWorkOrderLine(logOk, wo, null);
					noErr++;
					continue;
				}

	    		// Load CUSTOMER/WEARER
				stmtC.setLong(1, wo.getWearerEmployment().getWearer().getCustomer().getNumber());
				stmtC.setLong(2, wo.getWearerEmployment().getWearer().getWearerNumber());
				rsC = stmtC.executeQuery();
				// The wearer must already exist with a sequence-1 employment; wearers imported
				// earlier in the same run count.
				if (!rsC.next()) {
                    // ERROR: CUSTOMER/WEARER NOT FOUND
                    wo.setAvailability(4);
                    writeWorkOrderLine(logOk, wo, null);
                    noErr++;
					continue;
				} else {
                    // Retrieve values from Record-Set
	                wo.getWearerEmployment().setID(rsC.getLong(1));
	                wo.setBusinessUnit(new BusinessUnit(rsC.getLong(2)));
	                wo.getBusinessUnit().setCode(rsC.getString(3));
	                customerID = rsC.getLong(5);
                    if (!rsC.wasNull()) {
						if (wo.getCustomer() != null)
							wo.getCustomer().setID(customerID);
                    	else
							wo.setCustomer(new Customer(customerID));
                    }
	                wo.getBusinessUnit().setPlant(new Plant(rsC.getLong(6)));
	                wo.getBusinessUnit().getPlant().setCode(rsC.getString(7));

	                //Get Firstissue Grade
	                wo.getWearerEmployment().getWearer().getCustomer()
	                        .setFirstIssueGrade(new QualityGrade(rsC.getLong(8)));
	                //Get Reissue Grade
	                wo.getWearerEmployment().getWearer().getCustomer()
	                        .setQualityGrade(new QualityGrade(rsC.getLong(9)));
	                //Get OrderingStockroom
	                long processingStockroomID = rsC.getLong(10);
	                if (rsC.wasNull()) {
	                	// Without an ordering stockroom on the customer, the business unit's
	                	// highest-priority stockroom is used; none leaves the order without a
	                	// processing stockroom.
	                	StockRoom stk = pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(wo.getBusinessUnit().getID());
	                	processingStockroomID = (stk!=null?stk.getID():-1);
	                }
	                if (processingStockroomID > 0) {
	                    wo.setProcessingStockRoom(new StockRoom(processingStockroomID));
	                }
                }

				if (wo.getPickDate() == null || wo.getRequestDate() == null || wo.getEntryDate() == null || wo.getNeededDate() == null || wo.getExpectedCompleteDate() == null) {
					//CATCH ERROR: INSUFFICIENT DATA FOR DATES
					wo.setAvailability(5);
					writeWorkOrderLine(logOk, wo, null);
					noErr++;
					continue;
				}

                // An existing order that cannot be found gives code 6; its ID and stored status
                // choose the update path below.
                if(wo.getWorkOrderNumber() != -999) {
	                stmtWO.setLong(1, wo.getWorkOrderNumber());
	                rsWO = stmtWO.executeQuery();
	                if (!rsWO.next()) {
	                    // ERROR: WORKORDER COULD NOT BE IDENTIFIED
	                    wo.setAvailability(6);
	                    writeWorkOrderLine(logOk, wo, null);
	                    noErr++;
	                    continue;
	                }
	                wo.setID(rsWO.getLong(1));
	                prevWOStatusID = rsWO.getLong(2);
                }

                // Retrieve PLPCs; if none are given, then its an error, next order!
                ArrayList plpcs = pdProductListPerCustomer.getCollection(null, customerID, true, false, false, false, wo.getRequestDate());
                if (plpcs == null || plpcs.size() == 0) {
                	//CATCH ERROR: No ProductListPerCustomers exist for CUSTOMER
                    wo.setAvailability(11);
                    writeWorkOrderLine(logOk, wo, null);
                    noErr++;
                	continue;
                }

                // Scroll WorkOrderLines and read values like: sizedefinitions etc. (codes =>ids). the check if all fields are filled.
                allWearerInventories.clear();
                // Each line is resolved separately; a failing line is logged, removed through the
                // iterator and the order goes on, and its availability is reset to 0 later if any
                // line remains.
                for (Iterator itl = wo.getAllWorkOrderLines().iterator(); itl.hasNext();) {
				 //for each orderline
                 WorkOrderLine wol = (WorkOrderLine)itl.next();

                 // Load PRODUCT
                 stmtP.setString(1, wol.getProduct().getCode());
                 rsP = stmtP.executeQuery();
                 if (!rsP.next()) {
                     // ERROR: PRODUCT COULD NOT BE IDENTIFIED
                     wo.setAvailability(8);
                     writeWorkOrderLine(logOk, wo, null);
                     noErr++;
                     itl.remove();
                     continue;
                 }
                 wol.getProduct().setID(rsP.getLong(1));
                 wol.getProduct().setRecordPassiveStock(rsP.getString(2).equals("Y") ? true : false);

                 // Load SIZEDEFINITION
                 stmtS.setLong(1, wol.getProduct().getID());
                 stmtS.setString(2, wol.getSizeDefinition().getCode());
                 rsS = stmtS.executeQuery();

					// An unknown size code gives code 9 and removes the line.
					if (!rsS.next()) {
						// ERROR: SIZE COULD NOT BE IDENTIFIED
						wo.setAvailability(9);
						writeWorkOrderLine(logOk, wo, wol);
						noErr++;
						itl.remove();
						continue;
					}
					rsS.getInt(2); // packingsequence (must be filled) 
					if (rsS.wasNull()) {
						//CATCH ERROR: NO PRODUCTSIZE FOUND
						wo.setAvailability(10);
						writeWorkOrderLine(logOk, wo, wol);
						noErr++;
						itl.remove();
						continue;
					}
					wol.getSizeDefinition().setID(rsS.getLong(1));

					// Load FINISHINGMETHOD from the first matching PLPC (exact size or size "*")
					ProductListPerCustomer plc = null;
					ProductListPerCustomer plcSizeStar = null;
					// Example: list [P size *, P size M] and a line P/M: the "*" entry comes first
					// and stops the scan, so its finishing method is used.
					for(Iterator itp = plpcs.iterator(); itp.hasNext();) {
						ProductListPerCustomer plpc = (ProductListPerCustomer)itp.next();
						if (plpc.getProduct().getID() == wol.getProduct().getID() &&
							plpc.getSizeDefinition().getID() == wol.getSizeDefinition().getID()) {
							plc = plpc;
							break;
						}
						else if (plpc.getProduct().getID() == wol.getProduct().getID() &&
								plpc.getSizeDefinition().getID() == sizeStarID) {
							plcSizeStar = plpc;
							break;
						}
					}
					if (plc == null && plcSizeStar == null) {
						//CATCH ERROR: PLPC not exists for PRODUCT
						wo.setAvailability(12);
						writeWorkOrderLine(logOk, wo, wol);
						noErr++;
						itl.remove();
						continue;
					}
					if (plc == null)
						plc = plcSizeStar;

					
					// Set finishingmethod and codeuniquely
					wol.setFinishingMethod( new FinishingMethod(plc.getFinishingMethod().getID()) );
					// Finishing method and code-uniquely flag come from the chosen product list
					// entry.
					wol.setCodeUniquely(plc.isCodeUniquely());
					
					// Read the reasoncode and set the firstissue field for the workorderline
					for (Iterator itr = allReasonCodes.iterator(); itr.hasNext();) {
						ReasonCode rc = (ReasonCode)itr.next();
						// A line without a reason code never matches, which gives code 13 below.
						if (wol.getReasonCode() != null && rc.getCode().equals(wol.getReasonCode().getCode())) {
							wol.getReasonCode().setID( rc.getID() );
							wol.getReasonCode().setFirstIssue( rc.isFirstIssue() );
							break;
						}
					}

					// An unknown or missing reason code rejects only this line.
					if (wol.getReasonCode() == null || wol.getReasonCode().getID() < 1) {
						//CATCH ERROR: REASONCODE UNKNOWN
						wo.setAvailability(13);
						writeWorkOrderLine(logOk, wo, wol);
						noErr++;
						itl.remove();
						continue;
					}
					// The order's reason code is taken from its first accepted line; the update
					// path writes it too.
					if (wo.getReasonCode() == null){
						wo.setReasonCode(new ReasonCode(wol.getReasonCode().getID()));
					}

					//Load special quality grade from the wearerinventory.
		            // Requested grade:
		            // 1. when wol NewGarment-flag = Y -> quality grade for new garments
		            // 2. when a specialgrade exists -> the specialgrade
		            // 3. first issue reasoncode -> "first issue grade" from customer card
		            // 4. otherwise -> "quality grade" from customer card

	                stmtQualityGrade.setLong(1, wo.getWearerEmployment().getID());
	                // specialGrade is reset for every line: -1 when the inventory has no row or a
	                // null grade.
	                stmtQualityGrade.setLong(2, wol.getProduct().getID());
	                stmtQualityGrade.setLong(3, wol.getSizeDefinition().getID());
	                stmtQualityGrade.setLong(4, wol.getFinishingMethod().getID());
	                rsQg = stmtQualityGrade.executeQuery();
	                if (rsQg.next()) {
	                    specialGrade = rsQg.getLong(1);
	                    if (rsQg.wasNull()) {
	                        specialGrade = -1;
	                    }
	                }
	                else {
	                    specialGrade = -1;
	                }
	                
	                // A new-garment request wins over any special grade; qualityGradeNew is null
	                // if no new-garment grade exists.
	                if (wol.getRequestedGrade().isNewGarment()) {
	                    // 1. NewGarmentGrade
	                    wol.setRequestedGrade(qualityGradeNew);
	                } 
	                else if (specialGrade > 0) {
	                    // 2. SpecialGrade              
	                    wol.setRequestedGrade(new QualityGrade(specialGrade));
	                }
	                else {
	                    // 3 & 4: FirstIssueGrade or QualityGrade;
	                    if (wol.getReasonCode().isFirstIssue()) {
	                        // 3. FirstIssueGrade        
	                    	wol.setRequestedGrade(wo.getWearerEmployment().getWearer().getCustomer().getFirstIssueGrade());
	                    } else {
	                        // 4. QualityGrade  
	                         wol.setRequestedGrade(wo.getWearerEmployment().getWearer().getCustomer().getQualityGrade());
	                    }
	                }
 
					if (wol.getAllWorkOrderLineModification() != null){
						WorkOrderLineModification wolm = (WorkOrderLineModification)wol.getAllWorkOrderLineModification().get(0);
						stmtM.setLong(1, wol.getProduct().getID());
						stmtM.setString(2, wolm.getCode());
						rsM = stmtM.executeQuery();
						if(rsM.next()){
							wolm.setID(rsM.getLong(1));
							wolm.setSequenceNumber((short)rsM.getInt(2));
						}	
						
						// Unknown modification: drop it instead of rejecting the line
						if (wolm.getID() < 1){
							wol.setAllWorkOrderLineModification(null);
						}
					}
					// Load the emblem template lines
					if (wol.getEmblemTemplate() != null){
						ArrayList allEmblems = null;
						// Uses the customer ID of this order set by the customer lookup.
						stmtE.setLong(1, customerID);
						stmtE.setString(2, wol.getEmblemTemplate().getCode() );

						rsE = stmtE.executeQuery();
						while (rsE.next()) {
							wol.getEmblemTemplate().setID(rsE.getLong(1));
							if (allEmblems == null) {
								allEmblems = new ArrayList();
							}							
							WorkOrderLineEmblem wole = new WorkOrderLineEmblem();
							
							// A template line ID is linked when present; the product is kept only
							// for rows without a template line.
							long emblemTemplateLine_ID = rsE.getLong(2);
							if (!rsE.wasNull()){
								wole.setEmblemTemplateLine(new EmblemTemplateLine(emblemTemplateLine_ID));
							} else {
								wole.setEmblemTemplateLine(null);
							}
	
							long product_ID = rsE.getLong(3);
							if (wole.getEmblemTemplateLine()==null) {								
								if(!rsE.wasNull()){
									wole.setProduct(new Product(product_ID));
								} else {
									wole.setProduct(null);
								}
							} else {
								wole.setProduct(null);
							}
							
							rsE.getLong(4);
							// Work-around: the size definition of an emblem is always left empty
							wole.setSizeDefinition(null);
		
							// Example: 2 per garment and 3 garments ordered request 6.
							wole.setQtyRequested(rsE.getInt(5)*wol.getQuantityOrdered());
							
							long placement_ID = rsE.getLong(6);
							if(!rsE.wasNull()){
								wole.setPlacement(new Placement(placement_ID));
							}else{
								wole.setPlacement(null);
							}
							
					        wole.setDbFlag('I');
							allEmblems.add(wole);
						}
						
						
						//last-control: if emblemtemplateline not exists, then also the emblem can possibly not exist
						if (wol.getEmblemTemplate().getID() < 1){
							wol.setEmblemTemplate(null);
						}	
							
							if (allEmblems != null)
								wol.setAllEmblems(allEmblems);
					}

					// Add wearerinventory-record
					WearerInventory wi = new WearerInventory();
					// One inventory per accepted line, starting today; max inventory is the
					// ordered quantity.
					wi.setDbFlag('I');
					wi.setWearerEmployment(wo.getWearerEmployment());
					wi.setProduct(wol.getProduct());
					wi.setSizeDefinition(wol.getSizeDefinition());
					wi.setFinishingMethod(wol.getFinishingMethod());
					wi.setEmblemTemplate(wol.getEmblemTemplate());
					wi.setMaxInventory(wol.getQuantityOrdered());
					// Integer division runs before Math.round: 3 ordered gives 3/2 = 1, so 1
					// change per week.
					wi.setChangesPerWeek(Math.round(wol.getQuantityOrdered()/2));
					wi.setDateActive(new Date(Calendar.getInstance().getTime().getTime()));
					wi.setDateInActive(ABSUtil.getABSMaxDate());
					
					
					// Add wearerinventory_modification records
                    if (wol.getAllWorkOrderLineModification() != null){
	                    WorkOrderLineModification wolm = (WorkOrderLineModification)wol.getAllWorkOrderLineModification().get(0);
	                    
	                    WearerInventoryModification wim = new WearerInventoryModification(wolm.getID());
				        wim.setSequenceNumber(wolm.getSequenceNumber());
				        wim.setDbFlag('I');
				        ArrayList al = new ArrayList(1);
				        al.add(wim);
				        wi.setAllModifications(al);
                    }
			        
		            allWearerInventories.add(wi);
		            
		            // Existing orders only: a line matching product, size, grade and reason gets
		            // the stored line's ID; lines left without one are passed over by the update
		            // paths.
		            if(wo.getWorkOrderNumber() != -999) {
			            stmtWOL.setLong(1, wo.getID());
			            stmtWOL.setLong(2, wol.getProduct().getID());
			            stmtWOL.setLong(3, wol.getSizeDefinition().getID());
			            stmtWOL.setLong(4, wol.getRequestedGrade().getID());
			            stmtWOL.setLong(5, wol.getReasonCode().getID());
			            rsWOL = stmtWOL.executeQuery();
		                if (rsWOL.next()) {
		                    wol.setID(rsWOL.getLong(1));
		                }
		            }
                }
                
                // Look for the first possible routestop from the current delivery point on.
                DeliverySchemeProcedures deliverySchemesProcedures = (DeliverySchemeProcedures) (Main.getBean(DeliverySchemeProcedures.class));
                WearerEmployment we = wo.getWearerEmployment();
                // Loads the stored employment, so its delivery point, locker and garment dispenser
                // come from the database.
                pdWearerEmployment.loadJustInfo(we);
                // Delivery point from the employment, else from its locker, else from its garment
                // dispenser; none leaves -1.
                long delPointID = -1;
                if (we.getDeliveryPoint() != null) {
                    delPointID = we.getDeliveryPoint().getID();
                }
                else {
                	if (we.getLocker() != null){ 
	                	pdLocker.loadInfo(we.getLocker());
	                	delPointID = we.getLocker().getDeliveryPoint().getID();
                	}
                	else {       		// wearer with delivery at garmentdispenser
                		if (we.getGarmentDispenser() != null){     	 			
                			pdGarmentDispenser.loadInfo(we.getGarmentDispenser());
                			delPointID = we.getGarmentDispenser().getDeliveryPoint().getID();
                		}
                	}
               }
                
                // take the plant from the business unit of the work order
                long plantID = plantprocess.getPlant().getID(); // default is from current plant...
                // The business unit's plant wins over the process plant when the customer lookup
                // set one.
                if(wo.getBusinessUnit()!=null && wo.getBusinessUnit().getPlant()!=null){
                	plantID = wo.getBusinessUnit().getPlant().getID();
                }
                
                /** Look for the first routestop possible **/
                
				RouteStop routeStop = 
					deliverySchemesProcedures.getNextRouteStopForCustomer(
																			wo.getRequestDate(),
																			customerID, 
																			-1, 
																			2,
																			true,
																			(delPointID==-1?-2:delPointID),
																			plantID
																		 );
				// A missing delivery point is passed as -2; when a specific delivery point yields
				// no stop, the search is repeated with -2.
				if (routeStop == null && delPointID > -1) {
                	//Retry without a specific delivery point
					routeStop = 
    					deliverySchemesProcedures.getNextRouteStopForCustomer(
                															wo.getRequestDate(),
                															customerID, 
                															-1, 
                															2,
                															true,
                															-2,
                															plantID
                														 );
				}
				// No stop found leaves the order without a route.
				if (routeStop != null) {
					wo.setRoute(routeStop.getRoute()); //create links with route and routestop
				}
                
                // Check if Order is valid, so checks for errors
                if (wo.getAllWorkOrderLines() == null || wo.getAllWorkOrderLines().size() == 0) {
                    wo.setAvailability(7); //empty order
                    writeWorkOrderLine(logOk, wo, null);
                    noErr++;
                    continue;
                }
                
                // Code 0 marks the order as accepted before it is created or updated.
                wo.setAvailability(0);
                // Add WorkOrdePriority to workorder... default priority
				OrderPriority orderPriority = (OrderPriority)pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, false);
				
				// Create (INSERT) or Update workorder record(s) IF (checks for errors) is okay
                if(wo.getWorkOrderNumber()==-999) {
	                // WORKORDER DOES NOT YET EXIST ... CREATE RECORD(s)

	            	try {
						wo.setAvailability(0);
						
                		// The default work order priority is fetched per order and attached by ID.
                		wo.setOrderPriority(new OrderPriority(orderPriority.getID()));
		                // Creation, reservations and inventories share one try, so a failure rolls
		                // back everything of this order.
		                pdWorkOrder.create(wo);
		                		                
		                // update the stockreservations
		                for (Iterator itx = wo.getAllWorkOrderLines().iterator(); itx.hasNext();) {
		                    WorkOrderLine wol = (WorkOrderLine)itx.next();
		                    // One reservation per line; each line is logged with code 0, shown as
		                    // new.
		                    reserve.makeWorkOrderLineReservation(wol, wo);
		                    
	                        writeWorkOrderLine(logOk, wo, wol);
	
		                }
		                
		                // insert the wearer inventory data
		                if (allWearerInventories != null && allWearerInventories.size() > 0) {
			                for (Iterator itwi = allWearerInventories.iterator(); itwi.hasNext();) {
			                    WearerInventory wi = (WearerInventory)itwi.next();
	                            try {
			                    	// An inventory for the same employment, product and size
			                    	// raises the unique constraint; its maximum is then raised by
			                    	// the ordered quantity.
			                    	pdWearerInventory.create(wi, false);
	                            }
                                catch (UniqueConstrainedException uce){

	                                stmtUpdWI.setInt(1, wi.getMaxInventory());
	                                stmtUpdWI.setInt(2, wi.getMaxInventory());
	                                stmtUpdWI.setLong(3, sysUserID);
	                                stmtUpdWI.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
	                                stmtUpdWI.setLong(5, wi.getWearerEmployment().getID());
	                                stmtUpdWI.setLong(6, wi.getProduct().getID());
	                                stmtUpdWI.setLong(7, wi.getSizeDefinition().getID());
	                                stmtUpdWI.executeUpdate();
                                }
                                catch (Exception ex){
                                	// Any other inventory failure is only logged; the order is
                                	// still committed.
                                	ExceptionHandlerServer.handle(ex,"Cannot create wearer inventory employment.product/size " + wi.getWearerEmployment().getID() + " " + wi.getProduct().getID() + " " + wi.getSizeDefinition().getID(), "", false, true);
                                }
			                }
		                }

		                
						Transaction.commit();
						noAdd++;

					} 
	            	catch (Exception ex) {
	            		// Code 99 and a rollback of this order only; the loop goes on with the
	            		// next order.
	            		Transaction.rollback();
						ExceptionHandlerServer.handle(ex,"", "", false, true);
                        wo.setAvailability(99);
                        WorkOrderLine wol = null;
                        writeWorkOrderLine(logOk, wo, wol);
						noErr++;
					} 
				}
                else {

    				// Check if Order can be successfully updated/changed, so checks for errors
                	try { 

                	    // DataWorks and ABSolute work order both cancelled: nothing to change
                        if (isDWWOCancelled(wo.getStatus().getID()) && isABSSoluteWOCancelled(prevWOStatusID)){
                        	// Both cancelled: code 16, nothing is written. The checks below also
                        	// reject before any write: ABSOLUTE completed (17) whatever the
                        	// Data-Works status, ABSOLUTE cancelled (18), Data-Works in progress
                        	// with ABSOLUTE new (19), Data-Works completed (20).
                        	wo.setAvailability(16);
                        	WorkOrderLine wol = null;
                        	writeWorkOrderLine(logOk, wo, wol);
                        	noErr++;
                        	continue;
                        }

                        // ABSolute work order is completed
                        if (isABSSoluteWOCompleted(prevWOStatusID)){
                        		wo.setAvailability(17);
                        		WorkOrderLine wol = null;
                        		writeWorkOrderLine(logOk, wo, wol);
                        		noErr++;
                        		continue;
                        }
                        
                        //ABSolute work order is in cancelled status...
                        if (isABSSoluteWOCancelled(prevWOStatusID)){
	                    		 wo.setAvailability(18);
	                    		 WorkOrderLine wol = null;
	                   			 writeWorkOrderLine(logOk, wo, wol);
	                        	 noErr++;
	                        	 continue; 
                        }
                        
                       // DataWorks in progress while the ABSolute work order is still new
                       if (isDWWOInProgress(wo.getStatus().getID()) && isABSSoluteWONew(prevWOStatusID)){
                    	   	wo.setAvailability(19);
                    	    WorkOrderLine wol = null;
       						writeWorkOrderLine(logOk, wo, wol);
                    	    noErr++;
                    	    continue;
	                    	
                       }

                       // DataWorks work order completed
                       if (isDWWOCompleted(wo.getStatus().getID())) {
                    	   //Do no import messages for workorders which are to be invoiced.
                    	   wo.setAvailability(20);
                    	   WorkOrderLine wol = null;
     					   writeWorkOrderLine(logOk, wo, wol);
                    	   noErr++;
                    	   continue;
                       }

                        // 	Update workorder
                       stmtUpdWO.setDate(1, wo.getNeededDate());
                       // This header update is shared by all paths below and is committed or
                       // rolled back with them.
                       stmtUpdWO.setLong(2, wo.getReasonCode().getID());
                       // Keep the ABSolute status unless the DataWorks work order is cancelled
                        if (isDWWOCancelled(wo.getStatus().getID())){
                        	// Only a Data-Works cancellation changes the stored status; otherwise
                        	// the ABSOLUTE status is written back.
                        	stmtUpdWO.setLong(3, wo.getStatus().getID());
                        }
                        else{
                        	stmtUpdWO.setLong(3, prevWOStatusID);
                        }
                       stmtUpdWO.setLong(4, sysUserID);
                       stmtUpdWO.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
                       stmtUpdWO.setLong(6, wo.getID());
        			   stmtUpdWO.executeUpdate();

        			   // DataWorks cancelled, ABSolute new: cancel the work order and its reservations
                       if (isDWWOCancelled(wo.getStatus().getID()) && isABSSoluteWONew(prevWOStatusID)){
                    	   // Cancels the order and its grade reservations, then deletes the emblem
                    	   // reservations of all its lines.
                    	   pdWorkOrder.updateWorkOrderStatusToCancel(wo.getID());
                    	   pdWorkOrder.updateStockReservationsPerGradeForCancel(wo.getID());
                    	   
                    	   // delete all emblem reservations for this workorder
                    	   ArrayList emblems = pdWorkOrderLineEmblem.loadAllWO(wo.getID());
                    	   if(emblems != null && emblems.size() > 0){
	       	 	        		Iterator ite = emblems.iterator();
	       	 	        		while (ite.hasNext()){
	       	 	        			WorkOrderLineEmblem embl = (WorkOrderLineEmblem)ite.next();
	       	 	        			reserve.deleteWorkOrderLineEmblemReservation(embl.getID());
	                   			}
                         }
        	 	        		
       					   Transaction.commit();
       					   // Code -1 logs a cancellation without the error prefix.
       					   wo.setAvailability(-1);
        				   noUpd++;
			                for (Iterator itll = wo.getAllWorkOrderLines().iterator(); itll.hasNext();) {
			                    WorkOrderLine wol = (WorkOrderLine)itll.next();
			                    writeWorkOrderLine(logOk, wo, wol);
			                }
                       }
                       // DataWorks cancelled, ABSolute in progress: cancel the outstanding quantity of each line
                       // and correct the stock reservations
                       if (isDWWOCancelled(wo.getStatus().getID()) && isABSSoluteWOInProgress(prevWOStatusID)){
                    	   wo.setAvailability(-2); // CANCELED INPROGRESS -> INPROGRESS
    	                    for (Iterator itlx = wo.getAllWorkOrderLines().iterator(); itlx.hasNext();) {
    	                        WorkOrderLine wol = (WorkOrderLine)itlx.next();
    	                        if (wol.getID() > 0) {
    	                            // Retrieve ABSolute workorderline for comparison
    	                            WorkOrderLine prevWol = new WorkOrderLine(wol.getID());
        	                        pdWorkOrderLine.loadInfo(prevWol);
                                    // Example: 10 ordered, 4 filled, 1 cancelled gives 5
                                    // outstanding, added to quantitycancelled; lines with nothing
                                    // outstanding are left as they are.
                                    int outstandingQty = prevWol.getQuantityOrdered() - prevWol.getQuantityFilled() - prevWol.getQuantityCancelled();                                  
    	                            if (outstandingQty > 0 ) {
	        	                        // Update the orderline
	    		                        stmtUpdWOLCancelOutstanding.setInt(1, outstandingQty);
	    		                        stmtUpdWOLCancelOutstanding.setLong(2, sysUserID);
	    		                        stmtUpdWOLCancelOutstanding.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
	    		                        stmtUpdWOLCancelOutstanding.setLong(4, wol.getID());
	    		                        stmtUpdWOLCancelOutstanding.executeUpdate();
	                                  	
	                                  	// Update the stock reservations
	                                  	reserve.updateWorkOrderLineReservation(prevWol, wol, wo);
	    	                            writeWorkOrderLine(logOk, wo, wol);
	                                }
    	                        }
    	                    }
        					Transaction.commit();
        	                noUpd++;
                       }

                       // Both new: update the ordered quantities
                       if (isDWWONew(wo.getStatus().getID()) && isABSSoluteWONew(prevWOStatusID)) {
                    	   	// Code 1 logs the order as modified.
                    	   	wo.setAvailability(1); //workorder altered
    	                    for (Iterator itlx = wo.getAllWorkOrderLines().iterator(); itlx.hasNext();) {
    	    	                    WorkOrderLine wol = (WorkOrderLine)itlx.next();
	                                // Only lines that matched a stored line are updated; lines
	                                // without a stored match are not inserted here.
	                                if (wol.getID() > 0) {
	                                	// Retrieve ABSolute workorderline for comparison
	                                	WorkOrderLine prevWol = new WorkOrderLine(wol.getID());
	    	                            pdWorkOrderLine.loadInfo(prevWol);
	    	    		                
	    		                        // Update the orderline
	    		                        stmtUpdWOL.setInt(1, wol.getQuantityOrdered());
        		                        stmtUpdWOL.setLong(2, sysUserID);
        		                        stmtUpdWOL.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
        		                        stmtUpdWOL.setLong(4, wol.getID());
        		                        stmtUpdWOL.executeUpdate();
        		                        
                                  		// Update the stock reservations
                                  		reserve.updateWorkOrderLineReservation(prevWol, wol, wo);
	    	                            writeWorkOrderLine(logOk, wo, wol);
	            		            }
    		            	}
                            
        					Transaction.commit();
        	                noUpd++;
                        }                       

                        
                        // ABSolute in progress: update the ordered quantities, unless a line already filled is reduced
                        if ((isDWWONew(wo.getStatus().getID()) || isDWWOInProgress(wo.getStatus().getID()))
                        		&& isABSSoluteWOInProgress(prevWOStatusID)) {
                            // Set when any line is rejected, since availability is reset to 1 for
                            // each following line.
                            boolean filledLineReduced = false;
    	                    for (Iterator itlx = wo.getAllWorkOrderLines().iterator(); itlx.hasNext();) {
    	                    	 
                                // This is reset on every line; a reduced filled line is
                                // remembered separately for the commit or rollback decision.
                                wo.setAvailability(1); //workorder altered
    	    	                WorkOrderLine wol = (WorkOrderLine)itlx.next();
                                if (wol.getID() > 0) {
     
                                	// Retrieve ABSolute workorderline for comparison
                                	WorkOrderLine prevWol = new WorkOrderLine(wol.getID());
    	                            pdWorkOrderLine.loadInfo(prevWol);
     
                                	// error if the quantity of a line already filled is reduced
		                                if( prevWol.getQuantityFilled() > 0 && prevWol.getQuantityOrdered() > wol.getQuantityOrdered()) {
	    	    		                	wo.setAvailability(51);
		    	                            writeWorkOrderLine(logOk, wo, wol);
		    	                            filledLineReduced = true;
	            		    		    	// The skipped line is remembered, so any such line
	            		    		    	// reaches the rollback check below.
	            		    		    	continue; 
		                                }
    	    		                
                                	// Update the orderline
    		                        stmtUpdWOL.setInt(1, wol.getQuantityOrdered());
        		                    stmtUpdWOL.setLong(2, sysUserID);
        		                    stmtUpdWOL.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
        		                    stmtUpdWOL.setLong(4, wol.getID());
        		                    stmtUpdWOL.executeUpdate();
    	                            
                                	// Update the stock reservations
                                 	reserve.updateWorkOrderLineReservation(prevWol, wol, wo);
     		                
    	                            writeWorkOrderLine(logOk, wo, wol);
    	                        }
                            }

            				
        					// A reduced filled line rolls back all line updates and the header
        					// update of this order; the lines already logged stay in the log.
        					if (filledLineReduced || wo.getAvailability() > 1) {
        						Transaction.rollback();
            	                noErr++;
            	                continue;
        					}
        					else {
        						Transaction.commit();
                                noUpd++;
        					}
                       }

                       // No line of the order matched an existing ABSolute line
                       boolean matchingWOLineFound = false;
                       // Checks whether any line matched a stored line, which decides the final
                       // commit below.
                       for (Iterator itlxx = wo.getAllWorkOrderLines().iterator(); itlxx.hasNext();) {
                    	   WorkOrderLine wol = (WorkOrderLine)itlxx.next();
                    	   if (wol.getID() > 0) {
                    		   matchingWOLineFound = true;
                    		   break;
                    	   }
                       }
                       // With no matching line none of the paths above changed a line, so the
                       // header update is committed here and the order is logged as modified.
                       if (!matchingWOLineFound) {
                    	   Transaction.commit();
                    	   wo.setAvailability(1);
                    	   writeWorkOrderLine(logOk, wo, null);
                       }
                    }
                    catch (Exception ex) {
                        // Code 99 and a rollback of this order only; the loop goes on.
                        Transaction.rollback();
                        ExceptionHandlerServer.handle(ex,"", "", false, true);
                        wo.setAvailability(99);
                        WorkOrderLine wol = null;
                        writeWorkOrderLine(logOk, wo, wol);
                        noErr++;
                    }
                }
            } 
		} 
		catch (Exception ex) {
			// A failure outside the per-order try rolls back the current order and ends the loop;
			// the counts so far are returned.
			Transaction.rollback();
			ExceptionHandlerServer.handle(ex);
		} 
		finally {
			try {
	            // Re-executing a statement closes its previous result set, so only the last one
	            // per statement is left to close here.
	            if (rsC != null) rsC.close();
	            if (stmtC != null) stmtC.close();
	            if (rsWO != null) rsWO.close();
	            if (stmtWO != null) stmtWO.close();
	            if (rsWOL != null) rsWOL.close();
	            if (stmtWOL != null) stmtWOL.close();
	            if (rsQ != null) rsQ.close();
	            if (stmtQ != null) stmtQ.close();
	            if (rsP != null) rsP.close();
	            if (stmtP != null) stmtP.close();
	            if (rsS != null) rsS.close();
	            if (stmtS != null) stmtS.close();
	            if (rsE != null) rsE.close();
	            if (stmtE != null) stmtE.close();
	            if (rsM != null) rsM.close();
	            if (stmtM != null) stmtM.close();
	            if (rsQg != null) rsQg.close();
	            if (stmtUpdWI != null) stmtUpdWI.close();
	            if (stmtUpdWO != null) stmtUpdWO.close();
	            if (stmtUpdWOL != null) stmtUpdWOL.close();
	            if (stmtQualityGrade != null) stmtQualityGrade.close();
	            if (stmtUpdWOLCancelOutstanding != null) stmtUpdWOLCancelOutstanding.close();
                
			} catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
			}
        }
		int [] result = {noAdd, noUpd, noErr};
		return result;
    }

    /**
     * -1, -2, 0 and 1 are outcomes of a stored order, 2-20 and 51 rejections, 99 a failure;
     * writeWorkOrderLine prefixes "Error" for codes above 1, so 51 and 99 print as errors.
     */
    private String getErrorMessageWorkOrder(int err) {
        switch (err) {
		case 99:
			return res.getString("msg_UNEXPECTED_EXCEPTION"); //Unexpected exception
		case -1:
			return res.getString("msg_58"); // Work order cancelled
		case -2:
			return res.getString("msg_59"); // Outstanding quantities of work order lines cancelled
		case 0:
			return res.getString("msg_New");
		case 1:
			return res.getString("msg_Modified");      
		case 2:
			return res.getString("msg_16");     //No customer number
		case 3:
			return res.getString("msg_60");    //No wearer number
		case 4:
			return res.getString("msg_61"); //Customer/wearer not found
		case 5:
			return res.getString("msg_62");    //Dates missing
		case 6:
			return res.getString("msg_63");   //Unknown work order number
		case 7:
			return res.getString("msg_64");           //No order lines
		case 8:
			return res.getString("msg_26");      //Product not found
		case 9:
			return res.getString("msg_65");      //Size not found
		case 10:
			return res.getString("msg_66"); //No product size
		case 11:
			return res.getString("msg_67"); //No product list for customer
		case 12:
			return res.getString("msg_68"); //Product not in product list
		case 13:
			return res.getString("msg_69"); //Unknown reason code
		case 14:
			return res.getString("msg_70"); //No status
		case 15:
			return res.getString("msg_71"); //Unknown status
		case 16: return res.getString("msg_72");      //Already cancelled
		case 17: return res.getString("msg_73");      //ABSolute work order completed
		case 18: return res.getString("msg_74");      //ABSolute work order cancelled
		case 19: return res.getString("msg_75");      //In progress while ABSolute work order is new
		case 20: return res.getString("msg_76");      //DataWorks work order completed
		case 51: return res.getString("msg_77");      //Quantity of a filled line reduced
	}
		return "";
	}

    /**
     * Caption widths match writeWorkOrderLine: 10, 10, 10, 10, 8, 14, 14, 12 and 12, then the
     * status; the second row marks both dates as ISO dates.
     */
    private void writeWorkOrderHeader(ScheduledProcessLogFile logOk, Timestamp latestTimestamp, boolean skip) throws Exception {
        logOk.addMessageLinePlusNewLine(res.getString("msg_78")); // Import work orders into ABSOLUTE
        logOk.addMessageLinePlusNewLine(res.getString("msg_4") +" "+ latestTimestamp); // From timestamp:
        if (skip) {
            logOk.addMessageLinePlusNewLine(res.getString("msg_5")); // Not performed - no data to handle!
            logOk.addMessageLinePlusNewLine("");
            
            
        }
        else {
            logOk.addMessageLinePlusNewLine("");
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPadAndTrim(res.getString("msg_6"),  10, ' ') + " " +                 // BU = businessUnitCode
                     ABSUtil.rightPadAndTrim(res.getString("msg_79"),  10, ' ') + " " +                                          // Work order number
                     ABSUtil.rightPadAndTrim(res.getString("msg_80"),  10, ' ') + " " +                                          // Internal Work order number
                    ABSUtil.rightPadAndTrim(res.getString("msg_7"),  10, ' ') + " " +                 // Customernumber
                    ABSUtil.rightPadAndTrim(res.getString("msg_52"), 8, ' ') + " " +                 // Wearernumber
                    ABSUtil.rightPadAndTrim(res.getString("msg_41"), 14, ' ') + " " +                 // Product_code
                    ABSUtil.rightPadAndTrim(res.getString("msg_81"), 14, ' ') + " " +                 // Size_code
                    ABSUtil.rightPadAndTrim(res.getString("msg_82"), 12, ' ') + " " +         // Entry date
                    ABSUtil.rightPadAndTrim(res.getString("msg_83"), 12, ' ') + " " +  // Expected complete date
                    ABSUtil.rightPadAndTrim(res.getString("msg_9"), 8, ' ')           // Error
                    );
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPadAndTrim(res.getString("msg_10"), 10, ' ') + " " +              // BU
                    ABSUtil.rightPadAndTrim(res.getString("msg_42"), 10, ' ') + " " +                                           // ID or NUMBER (Blind)
                    ABSUtil.rightPadAndTrim(res.getString("msg_42"), 10, ' ') + " " +                                           // ID or NUMBER (Blind)
                    ABSUtil.rightPadAndTrim(" ", 10, ' ') + " " +                 
                    ABSUtil.rightPadAndTrim(" ", 8, ' ') + " " +                 
                    ABSUtil.rightPadAndTrim(" ", 14, ' ') + " " +                 
                    ABSUtil.rightPadAndTrim(" ", 14, ' ') + " " +                 
                    ABSUtil.rightPadAndTrim(res.getString("msg_84"), 12, ' ') + " " +         // "ISO-date"
                    ABSUtil.rightPadAndTrim(res.getString("msg_84"), 12, ' ')                // "ISO-date"
                    );
            logOk.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 130, '-'));
        }
    }

    /**
     * Closes the section with added, updated and error counts and two blank lines.
     */
    private void writeWorkOrderFooter(ScheduledProcessLogFile logOk, int noAdd, int noUpd, int noErr) throws Exception {
        logOk.addMessageLinePlusNewLine(ABSUtil.rightPad("-", 130, '-'));
        logOk.addMessageLinePlusNewLine(res.getString("msg_85") + " " + noAdd); // Added:
        logOk.addMessageLinePlusNewLine(res.getString("msg_86") + " " + noUpd); // Updated:
        logOk.addMessageLinePlusNewLine(res.getString("msg_13") + " " + noErr); // Errors:
        logOk.addMessageLinePlusNewLine("");
        logOk.addMessageLinePlusNewLine("");
    }

    /**
     * A null order logs nothing. Customer and wearer columns are blank when the employment chain
     * is incomplete; product and size show the line's codes, or blanks when wol is null.
     */
    private void writeWorkOrderLine(ScheduledProcessLogFile logOk, WorkOrder wo, WorkOrderLine wol) throws ServerArchipelException {
        if (!(wo == null)) {
            logOk.addMessageLinePlusNewLine(
            		ABSUtil.rightPadAndTrim((wo.getBusinessUnit() != null) ? wo.getBusinessUnit().getCode(): "", 10, ' ') + " " +                //BU
                    ABSUtil.rightPadAndTrim(wo.getReferenceNumber(), 10, ' ') + " " +                                                       // Work order number
                    ABSUtil.rightPadAndTrim(String.valueOf(wo.getWorkOrderNumber()), 10, ' ') + " " +                                       // Internal work order number
                    ABSUtil.rightPadAndTrim((wo.getWearerEmployment() != null && wo.getWearerEmployment().getWearer() != null && wo.getWearerEmployment().getWearer().getCustomer()!=null)?String.valueOf(wo.getWearerEmployment().getWearer().getCustomer().getNumber()):"", 10, ' ') + " " +                          // Customernumber
                    ABSUtil.rightPadAndTrim((wo.getWearerEmployment() != null && wo.getWearerEmployment().getWearer() != null)?String.valueOf(wo.getWearerEmployment().getWearer().getWearerNumber()):"", 8, ' ') + " " +                         // Wearernumber
                    ((wol != null && wol.getProduct() != null)?ABSUtil.rightPadAndTrim(wol.getProduct().getCode(), 14, ' ') + " ":ABSUtil.rightPadAndTrim(" ", 14, ' ') + " ") +               // Product
                    ((wol != null && wol.getSizeDefinition() != null)?ABSUtil.rightPadAndTrim(wol.getSizeDefinition().getCode(), 14, ' ') + " ":ABSUtil.rightPadAndTrim(" ", 14, ' ') + " ") +  // Size
                    ABSUtil.rightPadAndTrim(String.valueOf(wo.getEntryDate()), 12, ' ') + " " +                                             // DateEntry
                    ABSUtil.rightPadAndTrim(String.valueOf(wo.getExpectedCompleteDate()), 12, ' ') + " " +                                             //Delivery date
                    ((wo.getAvailability() > 1) ? res.getString("msg_Error") + ": " : "") +
                    getErrorMessageWorkOrder(wo.getAvailability())
                    );
        }
    }

    /**
     * Parses an 8-digit DDMMYYYY text: null, any other length or a non-integer gives null, so
     * callers fall back to a default date. Digits 3-4 are the month, made zero-based (e.g. "07"
     * gives 6) before getDateFromYearMonthDay.
     */
    private static Date getDateFromStringDDMMYYYY(String dt){
    	
    	if(dt==null) return null;
    	
    	if(dt.length()!=8) return null;
    	
    	try {
	    	Integer.valueOf(dt);
    	}
    	catch (Exception e){
    		return null;
    	}
    	
    	int year  =  Integer.parseInt(dt.substring(4));
    	int month =  Integer.parseInt(dt.substring(2,4)) -1;
    	int day = Integer.parseInt(dt.substring(0,2));
    	
    	return ABSUtil.getDateFromYearMonthDay(year, month, day);
    }
    
    
    /**
     * WO codes 05 and 10 count as new; the IDs are looked up on every call.
     */
    private boolean isABSSoluteWONew(long statusID) throws ServerArchipelException{
    	return ((statusID==AppServer.getInstance().getStatusID("WO", "05", session.getLocale())||statusID==AppServer.getInstance().getStatusID("WO", "10", session.getLocale()))); 
    }
    
    /**
     * WO codes 15, 20 and 25 count as in progress.
     */
    private boolean isABSSoluteWOInProgress(long statusID) throws ServerArchipelException{
    	return (statusID==AppServer.getInstance().getStatusID("WO", "15", session.getLocale()) 
		|| (statusID==AppServer.getInstance().getStatusID("WO", "20", session.getLocale())
		|| (statusID==AppServer.getInstance().getStatusID("WO", "25", session.getLocale()))));
    }
    
    /**
     * WO code 30 counts as completed.
     */
    private boolean isABSSoluteWOCompleted(long statusID) throws ServerArchipelException{
    	return (statusID==AppServer.getInstance().getStatusID("WO", "30", session.getLocale())); 
    }

    /**
     * WO code 40 counts as cancelled.
     */
    private boolean isABSSoluteWOCancelled(long statusID) throws ServerArchipelException{
    	return (statusID==AppServer.getInstance().getStatusID("WO", "40", session.getLocale()));
    }
    
    /**
     * Tests the same codes as the ABSOLUTE check, because the Data-Works status was converted to
     * an ID in the same WO status set.
     */
    private boolean isDWWONew(long statusID) throws ServerArchipelException{
    	return ((statusID==AppServer.getInstance().getStatusID("WO", "05", session.getLocale())||statusID==AppServer.getInstance().getStatusID("WO", "10", session.getLocale()))); 
    }
    
    /**
     * WO codes 15, 20 and 25, as for the ABSOLUTE side.
     */
    private boolean isDWWOInProgress(long statusID) throws ServerArchipelException{
    	return (statusID==AppServer.getInstance().getStatusID("WO", "15", session.getLocale()) 
		|| (statusID==AppServer.getInstance().getStatusID("WO", "20", session.getLocale())
		|| (statusID==AppServer.getInstance().getStatusID("WO", "25", session.getLocale()))));
    }
    
    /**
     * WO code 30, as for the ABSOLUTE side.
     */
    private boolean isDWWOCompleted(long statusID) throws ServerArchipelException{
    	return (statusID==AppServer.getInstance().getStatusID("WO", "30", session.getLocale()));
    }

    /**
     * WO code 40, as for the ABSOLUTE side.
     */
    private boolean isDWWOCancelled(long statusID) throws ServerArchipelException{
    	return (statusID==AppServer.getInstance().getStatusID("WO", "40", session.getLocale()));
    }
    
}
