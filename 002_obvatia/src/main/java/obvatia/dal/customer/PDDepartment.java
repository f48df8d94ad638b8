/*
 * Reads and writes department rows and their dependent tables through JDBC, specializing a generic
 * persistence delegate for Department objects. The constructor fills the inherited SQL strings
 * that the base class prepares and hands to create, store, loadInfo and readDataIntoObject. The
 * after-create and after-store hooks then rewrite dependent rows: delivery-day exclusions, usage
 * days, distribution points, rooms and flex fields. A department_link row is inserted on create
 * and updated on store, and before removal the links are detached. Most other methods are finders
 * or single updates on the connection from Transaction.getConnection(); they pass exceptions to
 * ExceptionHandlerServer and fall back to null, -1, 0, false or a partial list if the handler
 * returns.
 */
package obvatia.dal.customer;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.billing.IRouteAssistantBasicWebServices;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dto.ra.DepartmentDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Spring manages the class as a repository component. It specializes PersistenceDelegate for
 * Department, so the base class can drive the CREATE, LOAD, STORE and REMOVE flow using the SQL
 * and the binding methods defined here.
 */
@Repository
public class PDDepartment extends PersistenceDelegate<Department> implements IPDDepartment {

    /// customerdeliveryday queries
    private static final String LOAD_DELIVERYDAYS =
            "select distinct CUSTOMERDELIVERYDAY.DAY_ID, "
                    + " DAY.DAYNUMBER "
                    + " from CUSTOMERDELIVERYDAY, DAY "
                    + " where CUSTOMERDELIVERYDAY.CUSTOMER_ID = (select CUSTOMER_ID from DEPARTMENT where DEPARTMENT_ID=?) and "
                    + " CUSTOMERDELIVERYDAY.DAY_ID = DAY.DAY_ID and "
                    + " not exists (select 1 from DELIVERYDAY "
                    + " where DEPARTMENT_ID = ? and CUSTOMERDELIVERYDAY.DAY_ID = DELIVERYDAY.DAY_ID) "
                    + " order by DAY.DAYNUMBER ";

    /**
     * Writes one exclusion row per day. storeDeliveryDays binds department, day, user and
     * timestamp in this order.
     */
    private static final String ADD_DELIVERYDAY =
            "insert into DELIVERYDAY (DEPARTMENT_ID,DAY_ID,SYSTEMUSER_ID,TIMESTAMP) values (?,?,?,?) ";

    /**
     * Clears every exclusion of a department, so storeDeliveryDays can rewrite the full set from
     * scratch.
     */
    private static final String REMOVEALL_DELIVERYDAYS =
            "delete from DELIVERYDAY where DEPARTMENT_ID = ? ";

    /**
     * Pairs a delivery day with a usage day for one department. loadDeliveryUsageDays turns the
     * rows into a map keyed by delivery day.
     */
    private static final String LOAD_DELIVERYUSAGEDAYS =
            "select DEPARTMENTUSAGEDAY.DAY_ID, DEPARTMENTUSAGEDAY.USAGEDAY_ID " +
                    " from DEPARTMENTUSAGEDAY " +
                    " where DEPARTMENTUSAGEDAY.DEPARTMENT_ID = ? " +
                    " ";

    /**
     * Takes six parameters. storeDeliveryUsageDays fetches a fresh DEPARTMENTUSAGEDAY_ID from
     * getTableNextID for every inserted row.
     */
    private static final String ADD_DELIVERYUSAGEDAY =
            "insert into DEPARTMENTUSAGEDAY (DEPARTMENTUSAGEDAY_ID,DEPARTMENT_ID,DAY_ID,USAGEDAY_ID,SYSTEMUSER_ID,TIMESTAMP) values (?,?,?,?,?,?) ";

    /**
     * Runs before the usage days are reinserted, so the stored set equals the map passed in rather
     * than a merge with older rows.
     */
    private static final String REMOVEALL_DELIVERYUSAGEDAYS =
            "delete from DEPARTMENTUSAGEDAY where DEPARTMENT_ID = ? ";

    /**
     * Starts as null. actionsAfterStorePO calls it to fetch the customer's delivery days and to
     * update the customer's bundle flag, so it must be set before a create or store reaches that
     * code.
     */
    private IPDCustomer pdCustomer = null;

    /**
     * Takes eight parameters in column order. createLink binds the department ID to both
     * department_link_id and department_id, so a link created here carries the same ID as its
     * department.
     */
    private static final String CREATELINK =
            "insert into department_link ( "
                    + "		department_link_id,  "
                    + "		department_id,  "
                    + "		customer_link_id,  "
                    + "		departmentnumber,  " + "		description,  " +
                    "		legacydepartmentcode,  " + "		systemuser_id,  " +
                    "		timestamp)" + " values (" + " ?, ?, ?, ?, ?, ?, ?, ? ) ";

    /**
     * Matches link rows by department_id rather than by link ID. After actionsBeforeRemovePO sets
     * department_id to null, those rows no longer match this update.
     */
    private static final String STORELINK =
            "update department_link " + " set " + " departmentnumber = ? , " +
                    "description = ? , " + "      systemuser_id = ? , " + "timestamp = ?" + " where " +
                    "department_id = ? ";

    /**
     * Keeps the where clause of STORE separated from the preceding column list.
     */
    private static final String SPACE = " ";

    /**
     * Reads, removes and stores dialog flex fields. It is used only when hasFlexFields() reports
     * the FLEXFIELDS module.
     */
    private IPDDialogFlexFields pdDialogFlexFields;

    /**
     * Fills the SQL templates the base class uses. The column order in TABLE_FIELDS, the parameter
     * order in create and the read order in readDataIntoObject must stay identical. Adding a
     * column means changing all three and the parameter count together.
     */
    public PDDepartment() {
        // The 19 columns listed here must equal the count passed to getParams and the 19 values
        // bound in create. The first column is the primary key, taken from getTableNextID.
        CREATE =
                "insert into DEPARTMENT ("
                        + "department_id, departmentnumber, description, costcenter_id, occupancy, standardpackamount "
                        +
                        "	, active, customer_id, systemuser_id, legacydepartmentcode, timestamp, contactperson_id "
                        +
                        "	, delnotetoemail, bulkdeliveriesdept, excludefrombulkdelivery, plantdepartment_id, sortaddress, consignmentnotetoemail, onlyrentorsalesitems) " +
                        "values (" + getParams(19) + ")";
        TABLE_FIELDS =
                "department_id, departmentnumber, description, costcenter_id, occupancy, standardpackamount "
                        +
                        "	, active, customer_id, systemuser_id, legacydepartmentcode, timestamp, contactperson_id "
                        +
                        "	, delnotetoemail, bulkdeliveriesdept, excludefrombulkdelivery, plantdepartment_id, sortaddress, consignmentnotetoemail, onlyrentorsalesitems ";
        // Selects TABLE_FIELDS, so readDataIntoObject can start at index 1 and read the columns in
        // declaration order.
        LOAD = "select " + TABLE_FIELDS + " from DEPARTMENT where department_id = ? ";
        REMOVE = "delete from DEPARTMENT where department_id = ? ";
        // Sets 18 columns and binds department_id as the 19th parameter. The key is not in the SET
        // list, which is why store starts binding with the department number.
        STORE = "update DEPARTMENT set " +
                "departmentnumber = ?, description = ?, costcenter_id = ?, occupancy = ?, " +
                "	standardpackamount = ?, active = ?, customer_id = ?, systemuser_id = ?, legacydepartmentcode = ?, timestamp = ?, "
                +
                "	contactperson_id = ?, delnotetoemail = ?, bulkdeliveriesdept = ?, excludefrombulkdelivery = ?, plantdepartment_id = ?"
                + ", "
                + " sortaddress = ?, consignmentnotetoemail = ?, onlyrentorsalesitems = ?  "
                + SPACE + "where department_id = ? ";
        // Returns the last modifier and timestamp while FOR UPDATE locks the department row until
        // the surrounding transaction ends.
        LOCK_AND_GET_UPD_INFO =
                "select systemuser_id, timestamp " + "from DEPARTMENT where department_id = ? for update";

        // Each row lists getDBColumnNameByIndex indexes followed by an extra ID column for one
        // entity: business unit for 1, address for 10 to 13, cost center for 14 to 16.
        // dynamicGetCollection reads these IDs as extraColumns[0..2] and dereferences the address
        // and cost center only after creating them from these IDs.
        additionalColumnsByRowNum = new Object[][]
                {
                        { 1, "bu.businessunit_id" },
                        { 10, 11, 12, 13, "a.address_id" },
                        { 14, 15, 16, "cc.costcenter_id" }
                };
    }

    /**
     * Inserts a department and its link row. The new ID comes from getTableNextID and is written
     * into the object before binding. The createLink call reads it from the object, so the order
     * matters. Cost center and customer are dereferenced and must not be null, while a missing
     * contact person or plant department is bound as SQL NULL. Returns the new ID.
     */
    @Override
    public long create(PreparedStatement stmt, Department obj, long sysUserID)
            throws Exception {
        Department department = (Department) obj;
        long id = 0;
        id = getTableNextID(Transaction.getConnection(), "DEPARTMENT");
        stmt.setLong(1, id);
        // Storing the ID on the object lets the binding below and createLink read it from the
        // department rather than from a local variable.
        obj.setID(id);
        int idx = 1;
        stmt.setLong(idx++, department.getID());
        stmt.setLong(idx++, department.getNumber());
        stmt.setString(idx++, department.getDescription());
        stmt.setLong(idx++, department.getCostCenter().getID());
        stmt.setShort(idx++, department.getOccupancy());
        // Booleans are stored as the characters "Y" and "N". readDataIntoObject turns them back by
        // comparing with "Y", so any other stored value reads as false.
        stmt.setString(idx++, (department.isStandardPackAmount() ? "Y" : "N"));
        stmt.setString(idx++, (department.isActive() ? "Y" : "N"));
        stmt.setLong(idx++, department.getCustomer().getID());
        stmt.setLong(idx++, sysUserID);
        stmt.setString(idx++, department.getLegacyDepartmentCode());
        // The timestamp is taken from the server clock at bind time, not from the object, so the
        // object's own timestamp is ignored on insert.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        // A null contact person becomes a NUMERIC NULL. readDataIntoObject checks wasNull to
        // restore null, because getLong returns 0 for NULL.
        if (department.getContactPerson() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, department.getContactPerson().getID());
        }
        stmt.setString(idx++, (department.isDelNoteToEmail() ? "Y" : "N"));
        stmt.setString(idx++, (department.isBulkDeliveries() ? "Y" : "N"));
        stmt.setString(idx++, (department.isExcludeFromBulkDelivery() ? "Y" : "N"));
        if (department.getPlantDepartment() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, department.getPlantDepartment().getID());
        }
        stmt.setString(idx++, department.getSortAddress());
        stmt.setString(idx++, (department.isConsignmentnoteToEmail() ? "Y" : "N"));
        // onlyRentOrSalesItems is stored as a plain int without translation.
        stmt.setInt(idx++, department.getOnlyRentOrSalesItems());
        stmt.execute();
        // The link insert runs on the transaction's connection after the department row exists, so
        // both rows belong to the same transaction.
        createLink(Transaction.getConnection(), department, sysUserID);
        return department.getID();
    }

    /**
     * A new department reuses the shared after-store logic with newDepartment set to true. That
     * skips the room store but still rewrites delivery-day exclusions, usage days, distribution
     * points and flex fields.
     */
    @Override
    protected void actionsAfterCreatePO(Department obj) throws ServerArchipelException {
        actionsAfterStorePO(obj, true);
    }

    /**
     * Updates a department by binding STORE in its SET order, with the ID last at position 19.
     * Zero affected rows, for example when the row was deleted meanwhile, raises an SQLException
     * with the NO_DATA_FOUND code instead of failing silently. Afterwards the matching
     * department_link row gets the same number and description.
     */
    @Override
    public void store(PreparedStatement stmt, Department obj, long sysUserID)
            throws Exception {
        Department department = (Department) obj;
        int idx = 1;
        stmt.setLong(idx++, department.getNumber());
        stmt.setString(idx++, department.getDescription());
        stmt.setLong(idx++, department.getCostCenter().getID());
        stmt.setShort(idx++, department.getOccupancy());
        stmt.setString(idx++, (department.isStandardPackAmount() ? "Y" : "N"));
        stmt.setString(idx++, (department.isActive() ? "Y" : "N"));
        stmt.setLong(idx++, department.getCustomer().getID());
        stmt.setLong(idx++, sysUserID);
        stmt.setString(idx++, department.getLegacyDepartmentCode());
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        if (department.getContactPerson() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, department.getContactPerson().getID());
        }
        stmt.setString(idx++, (department.isDelNoteToEmail() ? "Y" : "N"));
        stmt.setString(idx++, (department.isBulkDeliveries() ? "Y" : "N"));
        stmt.setString(idx++, (department.isExcludeFromBulkDelivery() ? "Y" : "N"));
        if (department.getPlantDepartment() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, department.getPlantDepartment().getID());
        }
        stmt.setString(idx++, department.getSortAddress());
        stmt.setString(idx++, (department.isConsignmentnoteToEmail() ? "Y" : "N"));
        stmt.setInt(idx++, department.getOnlyRentOrSalesItems());
        stmt.setLong(idx++, obj.getID());
        // executeUpdate returns the affected row count. Only this count reveals a missing row,
        // because an UPDATE on an absent key does not raise an error by itself.
        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // The link update needs its own statement because stmt is bound to STORE. It is created on
        // the same connection so it joins the same transaction.
        PreparedStatement stmtLink = null;
        try {
            stmtLink = stmt.getConnection().prepareStatement(STORELINK);
            storeLink(stmtLink, department, sysUserID);
        } finally {
            if (stmtLink != null) {
                stmtLink.close();
            }
        }

    }

    /**
     * Runs after a store. When the FLEXFIELDS module is present, it deletes the stored flex fields
     * of this entity for the dialog found by code "Department", then sets dialog, entity ID and DB
     * flag 'I' on each in-memory field and hands them to genericStoreAll. It then calls the shared
     * logic with newDepartment set to false, which also saves the rooms.
     */
    @Override
    protected void actionsAfterStorePO(Department obj) throws ServerArchipelException {
        if (hasFlexFields()) {
            // Resolves the dialog ID from the DIALOGS table by its CODE column. The removal and
            // every flex field below use this ID.
            long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Department");
        	pdDialogFlexFields.removeAllDialogFlexFields(obj.getID(), dialogID);	
        	    	
        	// A null or empty list leaves the department without stored flex fields, because the
        	// removal above has already run.
        	if(obj.getAllDialogFlexFields() != null && obj.getAllDialogFlexFields().size() > 0){
	    		for(Iterator<DialogFlexFields> it = obj.getAllDialogFlexFields().iterator(); it.hasNext();){
	    			DialogFlexFields dff = it.next();
	    			dff.setDialog(new Dialogs(dialogID));
	    			dff.setEntityID(obj.getID());
	    			dff.setDbFlag('I');
	    		}    		
	    		genericStoreAll(obj.getID(), obj.getAllDialogFlexFields());    				
	    	}
	    }

        actionsAfterStorePO(obj, false);
    }

    /**
     * Inserts a row into the table department_link
     */
    public void createLink(Department department)
            throws ServerArchipelException {
        createLink(Transaction.getConnection(), department, getSysUserID());
    }

    /**
     * Inserts a row into the table department_link
     */
    public void createLink(Connection con, Department department, long sysUserID)
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(CREATELINK);
            createLink(stmt, department, sysUserID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Binds the department ID to positions 1 and 2, so link ID and department ID are equal. The
     * customer ID goes into customer_link_id. The statement it receives is executed and then
     * closed, so a caller cannot reuse it.
     */
    public void createLink(PreparedStatement stmt, Department department, long sysUserID)
            throws SQLException {
        stmt.setLong(1, department.getID());
        stmt.setLong(2, department.getID());
        stmt.setLong(3, department.getCustomer().getID());
        stmt.setLong(4, department.getNumber());
        stmt.setString(5, department.getDescription());
        stmt.setString(6, department.getLegacyDepartmentCode());
        stmt.setLong(7, sysUserID);
        stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
        stmt.executeUpdate();
        stmt.close();
    }

    /**
     * Stores a row into the table department_link
     */
    public void storeLink(Department department)
            throws ServerArchipelException {
        storeLink(Transaction.getConnection(), department, getSysUserID());
    }

    /**
     * Stores a row into the table department_link
     */
    public void storeLink(Connection con, Department department, long sysUserID)
            throws ServerArchipelException {
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement(STORELINK);
            storeLink(stmt, department, sysUserID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Binds number, description, user, time and department ID in STORELINK order. Unlike store, an
     * update that touches no link row is not treated as an error. The given statement is closed
     * after execution.
     */
    public void storeLink(PreparedStatement stmt, Department department, long sysUserID)
            throws SQLException {
        stmt.setLong(1, department.getNumber());
        stmt.setString(2, department.getDescription());
        stmt.setLong(3, sysUserID);
        stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(5, department.getID());
        stmt.executeUpdate();
        stmt.close();
    }

    /**
     * Turns the department's delivered days into exclusion rows. It starts from the customer's
     * delivery days for arguments 1 and 2 and drops every day the department keeps. Example:
     * argument 1 gives Mon, Tue, Wed and argument 2 gives Tue, Fri, with department days Mon and
     * Tue; every Mon and Tue is removed, which leaves Wed and Fri to store as exclusions. If the
     * department list is null, only the argument-1 days are used and none are removed.
     */
    protected void actionsAfterStorePO(PersistentObject obj, boolean newDepartment)
            throws ServerArchipelException {
        Department department = (Department) obj;

        ArrayList resultDeliveryDays =
                pdCustomer.getAllDeliveryDays(department.getCustomer().getID(),
                        1);

        // The argument-2 days are added only when the department has a day list. Without one,
        // every argument-1 customer day becomes an exclusion.
        if (resultDeliveryDays != null && department.getAllDeliveryDays() != null) {
            resultDeliveryDays.addAll(pdCustomer.getAllDeliveryDays(department.getCustomer()
                    .getID(), 2));
            Iterator it = resultDeliveryDays.iterator();
            Day day = null;
            while (it.hasNext()) {
                day = (Day) it.next();
                // contains relies on Day's equals. Removing through the iterator avoids a
                // ConcurrentModificationException while the same list is being walked.
                if (department.getAllDeliveryDays().contains(day)) {
                    it.remove();
                }
            }

        }
        if (resultDeliveryDays != null) {
            Iterator it = resultDeliveryDays.iterator();
            Day day = null;
            // Removes duplicates that can arise when the same day comes back for both arguments,
            // and keeps the first occurrence in order. For example, Wed, Fri, Wed becomes Wed,
            // Fri.
            ArrayList depDD = new ArrayList();
            while (it.hasNext()) {
                day = (Day) it.next();
                if (!depDD.contains(day)) {
                    depDD.add(day);
                }
            }
            resultDeliveryDays = depDD;
        }
        // storeDeliveryDays deletes first. A null list therefore clears all exclusions, which
        // makes the department delivered on every customer day.
        storeDeliveryDays(department.getID(), resultDeliveryDays);
        storeDeliveryUsageDays(department.getID(), department.getDeliveryUsageDays());

        // Distribution points are stored through the generic mechanism keyed by the department ID
        // assigned at create.
        genericStoreAll(department.getID(), department.getDistributionPoints());

        boolean isStandardPackAmountUpdated = department.isStandardPackAmount();
        // Acts only when the standard pack flag differs from the value recorded by
        // readDataIntoObject, so an unchanged flag costs no query.
        if (isStandardPackAmountUpdated != department.isPreviousStandardPackAmount()) {
            // Example: a customer has active departments A (Y) and B (N), and A switches to N. No
            // other active department has Y, so the customer's bundle flag is set to false. If B
            // were Y, the count would be 1 and the customer would stay unchanged.
            if (otherDepartmentsUseNoPackAmount(department)) {
                pdCustomer.updateUsesBundles(department.getCustomer().getID(),
                        isStandardPackAmountUpdated);
            }
        }

        if (department.isBulkDeliveries() == true) {
            // Clears the bulk flag on the customer's other departments, so at most one department
            // of the customer stays flagged after this store.
            updateDepartmentsForBulkDeliveries(department);
        }

        // save the rooms from the departement
        if (!newDepartment) {
            // Rooms are skipped when the call comes from actionsAfterCreatePO, where newDepartment
            // is true.
            genericStoreAll(department.getID(), department.getAllDepartmentRooms());
        }
        
        // Same flex-field rewrite as in the one-argument actionsAfterStorePO. It deletes the rows
        // for the dialog coded "Department", then reinserts the in-memory list with dialog, entity
        // ID and flag 'I' set.
        if (hasFlexFields()) {
            long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Department");
        	pdDialogFlexFields.removeAllDialogFlexFields(obj.getID(), dialogID);	
        	    	
        	if(department.getAllDialogFlexFields() != null && department.getAllDialogFlexFields().size() > 0){
	    		for(Iterator<DialogFlexFields> it = department.getAllDialogFlexFields().iterator(); it.hasNext();){
	    			DialogFlexFields dff = it.next();
	    			dff.setDialog(new Dialogs(dialogID));
	    			dff.setEntityID(department.getID());
	    			dff.setDbFlag('I');
	    		}    		
	    		genericStoreAll(department.getID(), department.getAllDialogFlexFields());    				
	    	}
	    }
    }

    /**
     * Checks if ALL OTHER active departments of the customer have standard packing = N
     */
    private boolean otherDepartmentsUseNoPackAmount(Department currentDepartment)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            sqlStatement =
                    "select count(*) from DEPARTMENT where ACTIVE = 'Y'" +
                            " and CUSTOMER_ID = ?" + " and STANDARDPACKAMOUNT = 'Y'"
                            + " and DEPARTMENT_ID <> ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, currentDepartment.getCustomer().getID());
            stmt.setLong(2, currentDepartment.getID());
            rs = stmt.executeQuery();
            // A COUNT query returns one row even when nothing matches. A missing row is therefore
            // treated as an error through ExhaustedResultSetException.
            if (!rs.next()) {
                throw new ExhaustedResultSetException(getResourceBundle().getString(
                        "No_data_found"));
            }

            int departmentCounter = rs.getInt(1);
            return (departmentCounter == 0);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Looks up a distribution point by department and number. It returns 0 both when no row exists
     * and when a handled error occurs.
     */
    private long findIDOfDistributionPoint(long departmentID, long nr)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            sqlStatement =
                    "select distributionpoint_id from distributionpoint" +
                            " where  department_id = ? and distributionpointnumber = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, departmentID);
            stmt.setLong(2, nr);

            rs = stmt.executeQuery();
            if (rs.next() == false) {
                return 0;
            }
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    /**
     * Returns true when a DELIVERYDAY row exists for the day and department, which under
     * LOAD_DELIVERYDAYS means that day is excluded. dayNo is bound against day_id, so the caller
     * must pass a day ID.
     */
    @Override
    public boolean existsDeliveryDayForDepartment(int dayNo, long departmentID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            sqlStatement =
                    "  select 1 " +
                            "     from deliveryday dd " +
                            "    where dd.day_id = ? " +
                            "      and dd.department_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, dayNo);
            stmt.setLong(2, departmentID);

            rs = stmt.executeQuery();

            return rs.next();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return false;
    }

    /**
     * Prepares the deletion of a department by detaching its link rows and deleting its
     * non-business days. All of this happens only when the customer has at least one other
     * department. Otherwise the existence check throws ExhaustedResultSetException, which is
     * caught without action, and no statement below runs.
     */
    @Override
    protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            stmt =
                    conn.prepareStatement("select b.department_id "
                            + "\tfrom department a, department b "
                            + "\twhere a.department_id != b.department_id and "
                            + "\t\t\t\ta.customer_id = b.customer_id and  "
                            + "\t\t\t\ta.department_id = ?");
            stmt.setLong(1, id);
            // Self-join on customer_id, excluding the department itself. A row means the customer
            // still has another department.
            rs = stmt.executeQuery();

            // without another department of the same customer nothing is unlinked
            if (!rs.next()) {
                throw new ExhaustedResultSetException(getResourceBundle().getString(
                        "No_data_found"));
            }

            // The value read is not used; only whether a row exists decides whether the unlinking
            // runs.
            rs.getLong(1);

            rs.close();
            stmt.close();

            // Clears the distribution point reference of link rows reached through
            // department_link. This must run before the next update, which nulls
            // department_link.department_id, because after that the subquery would find nothing.
            String sqlStatement =
                    "update distributionpoint_link " +
                            " set distributionpoint_id = null, SYSTEMUSER_ID = ? , TIMESTAMP = ? "
                            +
                            "where distributionpoint_link_id in " +
                            "       (select distributionpoint_link_id  " +
                            "			 from distributionpoint_link a, department_link b "
                            +
                            "			 where a.department_link_id = b.department_link_id " +
                            "					 and b.department_id = ? ) ";

            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, getSysUserID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, id);
            stmt.executeUpdate();
            stmt.close();

            // Keeps the department_link row but drops its reference to the department. Other
            // tables can then still point to the link after the department row is gone.
            sqlStatement =
                    "update department_link set department_id = null, SYSTEMUSER_ID = ? , TIMESTAMP = ? "
                            + "where department_id = ?";

            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, getSysUserID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, id);
            stmt.executeUpdate();
            stmt.close();

            // Non-business days are keyed by department_id and are deleted outright rather than
            // detached.
            sqlStatement = "delete from nonbusinessday where department_id = ?";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, id);
            stmt.executeUpdate();
            stmt.close();
        } catch (ExhaustedResultSetException e) {
            ;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Reads the columns in TABLE_FIELDS order starting at idx and returns the index after the last
     * column. A caller can therefore keep reading further columns of a wider select. The standard
     * pack flag is copied into the previous-value field, which actionsAfterStorePO uses to detect
     * a change.
     */
    @Override
    public int readDataIntoObject(ResultSet rs, Department po, int idx)
            throws SQLException {
        Department department = (Department) po;
        department.setID(rs.getLong(idx++));
        department.setNumber(rs.getLong(idx++));
        department.setDescription(rs.getString(idx++));
        department.setCostCenter(new CostCenter(rs.getLong(idx++)));
        department.setOccupancy(rs.getShort(idx++));
        department.setStandardPackAmount((rs.getString(idx++)).equals("Y"));
        department.setPreviousStandardPackAmount(department.isStandardPackAmount());
        department.setActive((rs.getString(idx++)).equals("Y"));
        department.setCustomer(new Customer(rs.getLong(idx++)));
        department.setSystemUserID(rs.getLong(idx++));
        department.setLegacyDepartmentCode(rs.getString(idx++));
        department.setTimestamp(rs.getTimestamp(idx++));
        long cpID = rs.getLong(idx++);
        // getLong returns 0 for NULL, so wasNull decides between no contact person and an ID
        // reference.
        department.setContactPerson(rs.wasNull() ? null : new ContactPerson(cpID));
        department.setDelNoteToEmail((rs.getString(idx++)).equals("Y"));
        department.setBulkDeliveries((rs.getString(idx++)).equals("Y"));
        department.setExcludeFromBulkDelivery((rs.getString(idx++)).equals("Y"));
        long id16 = rs.getLong(idx++);
        if (rs.wasNull()) {
            department.setPlantDepartment(null);
        } else {
            department.setPlantDepartment(new PlantDepartment(id16));
        }
        department.setSortAddress(rs.getString(idx++));
        // Uses "Y".equals rather than calling equals on the column value, so a NULL consignment
        // flag reads as false instead of throwing.
        department.setConsignmentnoteToEmail("Y".equals(rs.getString(idx++)));
        department.setOnlyRentOrSalesItems(rs.getInt(idx++));
        return idx;
    }

    /**
     * Binds the ID into LOAD. A missing row raises an SQLException with NO_DATA_FOUND. After
     * mapping, it loads the effective delivery days, which are the customer days minus exclusions.
     * actionsAfterStorePO turns exactly this list back into exclusions, so loading and storing
     * form a round trip.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, Department obj)
            throws Exception {
        ResultSet rs = null;
        try {
            Department department = (Department) obj;
            stmt.setLong(1, department.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            readDataIntoObject(rs, department, 1);
            department.setAllDeliveryDays(loadDeliveryDays(department.getID()));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Loads the referenced and child data after loadInfo. The cost center is loaded
     * unconditionally and must be present, while the contact person and plant department are
     * loaded only when set. It also loads usage days, distribution points, rooms and, when the
     * module exists, flex fields for the "Department" dialog.
     */
    @Override
    public void loadDetails(Department obj)
            throws ServerArchipelException {
        Department department = (Department) obj;
        genericLoadInfo(department.getCostCenter());
        if (department.getContactPerson() != null) {
            genericLoadInfo(department.getContactPerson());
        }
        // delivery days are loaded in loadInfo
        department.setDeliveryUsageDays(loadDeliveryUsageDays(department.getID()));

        department.setDistributionPoints(genericLoadAll(department.getID(),
                DistributionPoint.class));

        department.setAllDepartmentRooms(genericLoadAll(department.getID(),
                DepartmentRoom.class));

        if (department.getPlantDepartment() != null) {
            genericLoadInfo(department.getPlantDepartment());
        }
      
        if (hasFlexFields()) {
	    	department.setAllDialogFlexFields(pdDialogFlexFields.loadAll(department.getID(),"Department"));
	    }
    }

    /**
     * Lists the customer's departments tied to one plant department. alsoNvlPlantDep is false, so
     * departments without a plant department are left out; delivery days are loaded for each
     * result.
     */
    public ArrayList getCollectionPerPlantDep( long customerID,
            boolean onlyActive, long plantDepartmentID)
                    throws ServerArchipelException
    {
        return getInfoCollectionConsiderAllocationMethod(customerID,
                onlyActive,
                plantDepartmentID, false, 0, false, true, false);
    }

    /**
     * Lists the customer's departments with no plant-department filter, because 0 disables that
     * clause in the main query.
     */
    public ArrayList<Department> getInfoCollection( long customerID,
            boolean onlyActive) throws ServerArchipelException
    {
        return getInfoCollection(customerID, onlyActive, 0L);
    }

    /**
     * Builds one delimited entry per department of the customer that has a description, ordered by
     * department number, using the ST and ED markers of the route assistant interface. Example: ID
     * 42, description "Ward A", active Y gives ST + Dept ID="42" D="Ward A" A=" Y" /ED. Returns
     * null when no department matches.
     */
    @Override
    public StringBuffer getInfoPDACollection(long customerID) throws ServerArchipelException {
        StringBuffer line = new StringBuffer("");

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        final String ST = IRouteAssistantBasicWebServices.ST;
        final String ED = IRouteAssistantBasicWebServices.ED;

        try {

            sqlStatement = "SELECT " + " DEPARTMENT_ID, "
                    + " DESCRIPTION, "
                    + "  ACTIVE "
                    + " FROM DEPARTMENT "
                    + "WHERE CUSTOMER_ID = ? "
                    + "AND DESCRIPTION IS NOT NULL ";

            stmt = con.prepareStatement(sqlStatement +
                    " ORDER BY DEPARTMENTNUMBER ");
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                // The description passes through ABSUtil.formatXMLString before being placed
                // between quotes; the ID and active flag are inserted unchanged.
                line.append(ST + "Dept ID=\""+ rs.getLong(1) +
                        "\" D=\"" + ABSUtil.formatXMLString(rs.getString(2)) +
                        "\" A=\" " + rs.getString(3) +
                        "\" /" + ED);
            }
            if (line.length() > 0) {
                return line;
            } else {
                return null;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return line;
    }

    /**
     * Without allocation filtering, rooms check or further options. Through the overload chain
     * this loads delivery days and includes departments without a plant department when
     * plantDepartmentID is positive.
     */
    public ArrayList<Department> getInfoCollection( long customerID,
            boolean onlyActive, long plantDepartmentID)
                    throws ServerArchipelException
    {
        return getInfoCollectionConsiderAllocationMethod(customerID,
                onlyActive,
                plantDepartmentID, false, 0);
    }

    /**
     * Adds pwbCheck = false to the overload chain.
     */
    public ArrayList<Department> getInfoCollectionConsiderAllocationMethod(
            long customerID, boolean onlyActive,
            long plantDepartmentID,
            boolean considerAllocationMethod,
            int allowNonBulkDepDelVar)
                    throws ServerArchipelException
    {
        return getInfoCollectionConsiderAllocationMethod(customerID, onlyActive,
                plantDepartmentID, considerAllocationMethod, allowNonBulkDepDelVar, false);
    }

    /**
     * Adds loadDeliveryDays = true to the overload chain.
     */
    public ArrayList<Department> getInfoCollectionConsiderAllocationMethod(
                long customerID, boolean onlyActive,
                long plantDepartmentID,
                boolean considerAllocationMethod,
                int allowNonBulkDepDelVar,
                boolean pwbCheck)
            throws ServerArchipelException {

        return getInfoCollectionConsiderAllocationMethod(customerID, onlyActive, plantDepartmentID,
                considerAllocationMethod, allowNonBulkDepDelVar, pwbCheck, true);
    }

    /**
     * Adds alsoNvlPlantDep = true, which lets departments without a plant department pass the
     * plant filter.
     */
    public ArrayList getInfoCollectionConsiderAllocationMethod(
            long customerID, boolean onlyActive,
            long plantDepartmentID,
            boolean considerAllocationMethod,
            int allowNonBulkDepDelVar,
            boolean pwbCheck, boolean loadDeliveryDays)
            throws ServerArchipelException {

        return getInfoCollectionConsiderAllocationMethod(customerID, onlyActive, plantDepartmentID,
                considerAllocationMethod, allowNonBulkDepDelVar, pwbCheck, loadDeliveryDays, true);
    }

    /**
     * Builds the department query from optional clauses, reads a fixed column list and optionally
     * attaches delivery days. Example: customer 7, onlyActive, plant department 5 and
     * alsoNvlPlantDep produce WHERE CUSTOMER_ID = ? and ACTIVE = ? and (nvl(PLANTDEPARTMENT_ID, 0)
     * = 0 or PLANTDEPARTMENT_ID = 5). Only the customer and the optional 'Y' are bind parameters.
     * Returns null if an error occurs before the list is created.
     */
    public ArrayList<Department> getInfoCollectionConsiderAllocationMethod(
                long customerID, boolean onlyActive,
                long plantDepartmentID,
                boolean considerAllocationMethod,
                int allowNonBulkDepDelVar,
                boolean pwbCheck, boolean loadDeliveryDays,
                boolean alsoNvlPlantDep)
            throws ServerArchipelException
    {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Department> resultArrayList = null;
        String sqlStatement = null;
        boolean isAllocationMethod = false;
        int customerClients = -1;
        if (considerAllocationMethod) {

            try {
                // Reads customer.allocationmethod as a BigDecimal; any value above zero counts as
                // the allocation method. A failure goes to the handler and leaves
                // isAllocationMethod false.
                isAllocationMethod = ((BigDecimal) HelperService.getObjectByCode("customer",
                        "allocationmethod",
                        1,
                        new String[] { "customer_id" },
                        new Object[]
                        { customerID }
                ))
                        .intValue() > 0;
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        } // end if (considerAllocationMethod)

        try
        {
            // customerClients stays -1 when the customer has no residential settings row. In that
            // case the rooms restriction further down is not applied.
            if (pwbCheck) {
                String sql = "select crs.customerclients from customerresidentialsettings crs\n" +
                        "where crs.customer_id = ? ";
                stmt = con.prepareStatement(sql);
                stmt.setLong(1, customerID);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    customerClients = rs.getInt(1);
                }
                rs.close();
                stmt.close();
            }

            sqlStatement =
                    "SELECT DEPARTMENT_ID, DEPARTMENTNUMBER, LEGACYDEPARTMENTCODE, " +
                            "DESCRIPTION, COSTCENTER_ID, CONTACTPERSON_ID, DELNOTETOEMAIL, " +
                            "OCCUPANCY, ACTIVE, STANDARDPACKAMOUNT, SYSTEMUSER_ID, TIMESTAMP, " +
                            "PLANTDEPARTMENT_ID, ONLYRENTORSALESITEMS, BULKDELIVERIESDEPT " +
                            "FROM DEPARTMENT " +
                            "WHERE CUSTOMER_ID = ? "
                            + ((onlyActive == true) ? " and ACTIVE = ? " : "")
                            + ((plantDepartmentID > 0) ?
                            " and (" + (alsoNvlPlantDep ? "nvl(PLANTDEPARTMENT_ID, 0) = 0 or " : "")
                                    +
                                    " PLANTDEPARTMENT_ID = " + String.valueOf(plantDepartmentID) + ")"
                            : "")
                            + ((considerAllocationMethod)
                            ? (isAllocationMethod
                            ? (allowNonBulkDepDelVar == 0
                            ? " and (BULKDELIVERIESDEPT = 'Y' or EXCLUDEFROMBULKDELIVERY = 'Y')"
                            : "")
                            : "")
                            : "");

            // With pwbCheck and a settings value of exactly 0, only departments that have at least
            // one department room are returned.
            if (pwbCheck && (0 == customerClients)) {
                sqlStatement += " and exists (select 1 from departmentroom dr "
                        + "where dr.department_id = DEPARTMENT.DEPARTMENT_ID) ";
            }

            stmt = con.prepareStatement(sqlStatement + " ORDER BY DEPARTMENTNUMBER ");
            stmt.setLong(1, customerID);
            // ACTIVE is bound as position 2 only when the active clause was added, which keeps
            // binds and placeholders aligned.
            if (onlyActive == true)
                stmt.setString(2, "Y");
            rs = stmt.executeQuery();
            // The fetch size serves only as a capacity hint for the list.
            resultArrayList = new ArrayList<Department>(rs.getFetchSize());

            while (rs.next())
            {
                Department department = new Department(rs.getLong(1));
                department.setNumber(rs.getLong(2));
                department.setLegacyDepartmentCode(rs.getString(3));
                department.setDescription(rs.getString(4));
                CostCenter cc = new CostCenter(rs.getLong(5));
                department.setCostCenter(cc);
                // The ContactPerson is built before the NULL check. wasNull then decides whether
                // it is kept or replaced by null.
                ContactPerson cp = new ContactPerson(rs.getLong(6));                          
                if (rs.wasNull()) {
                    department.setContactPerson(null);
                }
                else
                    department.setContactPerson(cp);
                department.setDelNoteToEmail((rs.getString(7)).equals("Y"));
                department.setOccupancy(rs.getShort(8));
                department.setActive((rs.getString(9)).equals("Y") ?
                        true : false);
                department.setStandardPackAmount((rs.getString(10)).equals("Y") ?
                        true : false);
                department.setSystemUserID(rs.getLong(11));
                department.setTimestamp(rs.getTimestamp(12));

                long id13 = rs.getLong(13);
                if (rs.wasNull()) {
                    department.setPlantDepartment(null);
                }
                else {
                    department.setPlantDepartment(new PlantDepartment(id13));
                }
                department.setOnlyRentOrSalesItems(rs.getInt(14));
                department.setBulkDeliveries((rs.getString(15)).equals("Y"));
                // Each department triggers one more LOAD_DELIVERYDAYS query on the same
                // connection. With loadDeliveryDays false, the department's day list stays unset.
                if (loadDeliveryDays) {
                    department.setAllDeliveryDays(loadDeliveryDays(con, department.getID()));
                }

                resultArrayList.add(department);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return resultArrayList;
    }

    /**
     * Returns the ID of the customer's department with the lowest number, or -1 when the customer
     * has none or a handled error occurs.
     */
    public long getFirstDepartmentIdForCustomer(long custId)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long id = -1;
        try {
            String sqlStatement =
                    "SELECT D.DEPARTMENT_ID FROM DEPARTMENT D WHERE D.CUSTOMER_ID = ? ORDER BY D.DEPARTMENTNUMBER";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, custId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                id = rs.getLong(1);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return id;
    }

    /**
     * Returns the distribution point with the lowest number in the department, or -1 when none
     * exists or a handled error occurs.
     */
    public long getFirstDistribPointIdForDepartment(long departmentId)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long id = -1;
        try {
            String sqlStatement =
                    "SELECT DP.DISTRIBUTIONPOINT_ID FROM DISTRIBUTIONPOINT DP WHERE DP.DEPARTMENT_ID = ? ORDER BY DP.DISTRIBUTIONPOINTNUMBER";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, departmentId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                id = rs.getLong(1);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return id;
    }

    /**
     * Runs a criteria-based search over departments, left-joined with contact person and plant
     * department, and reads 21 columns per row. A customernumber criterion adds an old-style join
     * to CUSTOMER and records the number on each result's customer. For every row the cost center
     * is loaded and the delivery days are queried, which costs two extra queries per department.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList resultArrayList = null;
        String sqlLinkWithCustomer = "";
        String sqlWhereForCustomer = "";
        String existsActiveDistrPoints = "";
        long custNr = -1;

        try
        {
            if (sc != null && sc.getConditionForField("customernumber") != null) {
                sqlLinkWithCustomer = " , CUSTOMER ";
                sqlWhereForCustomer = "  AND CUSTOMER.CUSTOMER_ID = DEPARTMENT.CUSTOMER_ID ";

                SelectionCriteria.ConditionObject co = sc.getConditionForField("customernumber");
                // The criterion value must be a Long; another type raises ClassCastException,
                // which the SQLException catch below does not cover.
                custNr = ((Long) co.value).longValue();
            }

            sqlStatement = "SELECT "
                    + "DEPARTMENT.DEPARTMENT_ID, "
                    + "DEPARTMENT.DEPARTMENTNUMBER, "
                    + "DEPARTMENT.LEGACYDEPARTMENTCODE, " + // 3
                    "DEPARTMENT.DESCRIPTION, "
                    + "DEPARTMENT.COSTCENTER_ID, "
                    + "DEPARTMENT.CONTACTPERSON_ID, "// 6
                    + "DEPARTMENT.DELNOTETOEMAIL, "
                    + "DEPARTMENT.OCCUPANCY, "
                    + "DEPARTMENT.ACTIVE, " // 9
                    + "DEPARTMENT.STANDARDPACKAMOUNT, "
                    + "DEPARTMENT.SYSTEMUSER_ID, " // 11
                    + "DEPARTMENT.TIMESTAMP, "
                    + "DEPARTMENT.BULKDELIVERIESDEPT, " // 13
                    + "CONTACTPERSON.CONTACTPERSONNUMBER, "
                    + "CONTACTPERSON.NAME, " // 15
                    + "DEPARTMENT.EXCLUDEFROMBULKDELIVERY, " // 16
                    + "DEPARTMENT.PLANTDEPARTMENT_ID, " // 17
                    + "PD.CODE, " // 18
                    + "DEPARTMENT.SORTADDRESS, " // 19
                    + "DEPARTMENT.CONSIGNMENTNOTETOEMAIL, " // 20
                    + "DEPARTMENT.ONLYRENTORSALESITEMS "  // 21
                    + "FROM DEPARTMENT  "
                    + "left outer join CONTACTPERSON on DEPARTMENT.CONTACTPERSON_ID = CONTACTPERSON.CONTACTPERSON_ID  "
                    + "left outer join PLANTDEPARTMENT PD on DEPARTMENT.PLANTDEPARTMENT_ID = PD.PLANTDEPARTMENT_ID "
                    + sqlLinkWithCustomer;
            // The existsActiveDistrPoints condition is taken out of the criteria before
            // getSQLWhere runs, so only the hand-written EXISTS clause stands for it.
            if (sc != null && sc.getAndRemoveCondition("existsActiveDistrPoints") != null) {
                existsActiveDistrPoints =
                        " and exists (select 1 from DISTRIBUTIONPOINT DP where DP.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and DP.ACTIVE = 'Y')";
            }

            String sqlWhere = getSQLWhere(sc);

            // With generated conditions, WHERE joins them with the customer join and the EXISTS
            // clause. Without them, a customer join still needs WHERE 1 = 1 so its leading AND
            // stays valid. Otherwise no WHERE is added.
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" " + "WHERE " + sqlWhere + sqlWhereForCustomer
                        + existsActiveDistrPoints);
            }
            else if (sqlWhereForCustomer.length() > 0) {
                sqlStatement = sqlStatement.concat("   WHERE 1 = 1 " + sqlWhereForCustomer);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when getSQLWhere produced text; the other clauses contain
            // no placeholders.
            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            resultArrayList = new ArrayList(rs.getFetchSize());
            int idx;
            while (rs.next())
            {
                idx = 1;
                Department department = new Department(rs.getLong(idx++));
                department.setNumber(rs.getLong(idx++));
                department.setLegacyDepartmentCode(rs.getString(idx++));
                department.setDescription(rs.getString(idx++));
                CostCenter cc = new CostCenter(rs.getLong(idx++));
                // Loads the cost center record for each row. The results carry full cost center
                // data, at the price of one query per department.
                genericLoad((PersistentObject) cc);
                department.setCostCenter(cc);
                long id = rs.getLong(idx++); // id of contactperson

                if (!rs.wasNull()) {
                    department.setContactPerson(new ContactPerson(id));
                }
                else {
                    department.setContactPerson(null);
                }

                department.setDelNoteToEmail((rs.getString(idx++)).equals("Y"));

                department.setOccupancy(rs.getShort(idx++));
                department.setActive((rs.getString(idx++)).equals("Y") ? true : false);
                department.setStandardPackAmount((rs.getString(idx++)).equals("Y"));
                department.setSystemUserID(rs.getLong(idx++));
                department.setTimestamp(rs.getTimestamp(idx++));
                department.setBulkDeliveries((rs.getString(idx++)).equals("Y"));

                // Columns 14 and 15 belong to the left-joined contact person. Without one, idx is
                // advanced past both so the following reads stay on the right columns.
                if (department.getContactPerson() != null) {
                    department.getContactPerson().setContactPersonNumber(rs.getInt(idx++));
                    department.getContactPerson().setName(rs.getString(idx++));
                }
                else {
                    idx++;
                    idx++; // 14 15
                }

                department.setExcludeFromBulkDelivery((rs.getString(idx++)).equals("Y"));

                // When the plant department ID is NULL, its code column 18 is skipped by idx++ so
                // the sort address is still read from column 19.
                long id17 = rs.getLong(idx++);
                if (rs.wasNull()) {
                    department.setPlantDepartment(null);
                    idx++;
                }
                else {
                    department.setPlantDepartment(new PlantDepartment(id17));
                    department.getPlantDepartment().setCode(rs.getString(idx++));
                }
                department.setSortAddress(rs.getString(idx++)); // 19
                department.setConsignmentnoteToEmail("Y".equals(rs.getString(idx++))); // 20
                department.setOnlyRentOrSalesItems(rs.getInt(idx++)); // 21
                department.setAllDeliveryDays(loadDeliveryDays(con, department.getID()));
                if (custNr != -1) {
                    department.setCustomer(new Customer());
                    department.getCustomer().setNumber(custNr);
                }

                resultArrayList.add(department);
            }
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }

    /**
     *
     * @param property
     *            property field of the bean to convert to database column name
     * @return database column name such as "DEPARTMENTNUMBER"
     * @throws IllegalArgumentException
     *
     */
    public static String getDBColumnByPropertyName(String property) {
        if (property.equals("code"))
            return "DEPARTMENT.DEPARTMENTNUMBER";
        if (property.equals("description"))
            return "DEPARTMENT.DESCRIPTION";
        if (property.equals("occupancy"))
            return "DEPARTMENT.OCCUPANCY";
        if (property.equals("active"))
            return "DEPARTMENT.ACTIVE";
        if (property.equals("customer_id"))
            return "DEPARTMENT.CUSTOMER_ID";
        if (property.equals("bulkdeliveries"))
            return "DEPARTMENT.BULKDELIVERIESDEPT";
        if (property.equals("customernumber"))
            return "CUSTOMER.CUSTOMERNUMBER";
        if (property.equals("SEARCH_DEPARTMENT_NUMBER"))
            return "dep.departmentnumber";
        if (property.equals("SEARCH_DEPARTMENT_DESC"))
            return "UPPER(dep.description)";
        if (property.equals("SEARCH_DISTRIBPOINT_NUMBER"))
            return "dp.distributionpointnumber";
        if (property.equals("SEARCH_DISTRIBPOINT_DESC"))
            return "UPPER(dp.description)";
        if (property.equals("SEARCH_DELIVERYPOINT_CODE"))
            return "UPPER(delivp.code)";
        if (property.equals("SEARCH_DELIVERYPOINT_DESC"))
            return "UPPER(delivp.description)";
        if (property.equals("SEARCH_DELIVERYPOINT_STREET"))
            return "UPPER(a.street)";
        if (property.equals("SEARCH_DELIVERYPOINT_STREET2"))
            return "UPPER(a.street2)";
        if (property.equals("SEARCH_DELIVERYPOINT_ZIPCODE"))
            return "UPPER(a.zipcode)";
        if (property.equals("SEARCH_DELIVERYPOINT_CITY"))
            return "UPPER(a.city)";
        if (property.equals("SEARCH_COSTCENTER_CODE"))
            return "UPPER(cc.code)";
        if (property.equals("SEARCH_COSTCENTER_DESC"))
            return "UPPER(cc.description)";
        if (property.equals("SEARCH_COSTCENTER_PONUMBER"))
            return "UPPER(cc.ponumber)";
        if (property.equals("active_department"))
            return "dep.active";
        if (property.equals("active_customer"))
            return "c.active";
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    @Override
    public String getDBColumnByProperty(String property)
    {
        // The "customer." prefix is nine characters long. Example: "customer.name" is handed to
        // PDCustomer as "name".
        if (property.startsWith("customer."))
            return PDCustomer.getDBColumnByPropertyName(property.substring(9));
        return getDBColumnByPropertyName(property);
    }

    /**
     * Lists department_link rows of the customer link with the given customer number. The
     * Department ID here is a link ID, and the Customer ID is a customer_link ID. A row is skipped
     * only when its number equals the immediately preceding row's number: 10, 10, 20 yields 10 and
     * 20, while 10, 20, 10 yields all three.
     */
    @Override
    public ArrayList getAllDepartmentLinksForCustomer(long customerNumber)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        long lastDep = -1;
        String sqlStatement = null;
        try {
            sqlStatement =
                    "SELECT DISTINCT D.DEPARTMENT_LINK_ID, D.DEPARTMENTNUMBER, " +
                            "D.DESCRIPTION, C.CUSTOMER_LINK_ID, C.CUSTOMERNUMBER " +
                            "FROM DEPARTMENT_LINK D, CUSTOMER_LINK C " +
                            "WHERE D.CUSTOMER_LINK_ID = C.CUSTOMER_LINK_ID " +
                            "AND C.CUSTOMERNUMBER = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerNumber);
            rs = stmt.executeQuery();
            resultArrayList = new ArrayList(rs.getFetchSize());
            while (rs.next())
            {
                Department department = new Department(rs.getLong(1));
                department.setNumber(rs.getLong(2));
                department.setDescription(rs.getString(3));
                department.setCustomer(new Customer(rs.getLong(4)));
                department.getCustomer().setNumber(rs.getLong(5));
                if (lastDep != department.getNumber()) {
                    resultArrayList.add(department);
                    lastDep = department.getNumber();
                }
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }

    /**
     * Returns the customer's departments that have no NONBUSINESSDAY row on the date, whatever its
     * close status, each fully loaded through loadInfo. With skipSCNotReceived, a department also
     * needs a distribution point with a delivery variation on that date that has no packing note,
     * PROCESSED 'N' and ORIGIN 2. The date is bound as position 2 and, in that case, again as
     * position 3.
     */
    public ArrayList getAllActiveDepartmentsForCustomer(long customerID, Date date,
                boolean skipSCNotReceived )
        	throws ServerArchipelException
        {

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList al = null;
        try {
            con = Transaction.getConnection();
            stmt = null;
            rs = null;
            sqlStatement =
                    "select DEPARTMENT.DEPARTMENT_ID "
                            + "from DEPARTMENT "
                            + "where DEPARTMENT.CUSTOMER_ID = ? " +
                            "and not exists (select * from NONBUSINESSDAY " +
                            "where NONBUSINESSDAY.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
                            "and NONBUSINESSDAY = ?) ";
            if (skipSCNotReceived) {
                sqlStatement = sqlStatement.concat(" and exists "
                        + "(select * from DELIVERYVARIATIONS, DISTRIBUTIONPOINT "
                        +
                        "where DELIVERYVARIATIONS.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID "
                        +
                        "and DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID "
                        +
                        "and nvl(DELIVERYVARIATIONS.PACKINGNOTE_ID, 0) = 0 and DELIVERYVARIATIONS.PROCESSED = 'N' "
                        +
                        "and DELIVERYVARIATIONS.DELIVERYDATE = ? and DELIVERYVARIATIONS.ORIGIN = 2)");
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setDate(2, date);
            if (skipSCNotReceived) {
                stmt.setDate(3, date);
            }

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                Department dep = new Department(rs.getLong(1));
                // loadInfo runs the LOAD statement and a delivery-day query per department, so the
                // cost grows with the number of departments.
                loadInfo(dep);
                al.add(dep);
            }
        }

        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Returns true when the customer has a delivery day with that day number, type 'B' or 'D',
     * that the department does not exclude, and the non-business-day conditions allow it. The
     * plant comes from the session's current business unit.
     */
    public boolean isDepartmentDeliveredOnDate(long departmentID, Date date, byte dayNumber)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        boolean result = false;

        try {
            // delivered unless a non-business day closes the department; a customer or plant
            // closing is overridden when the department itself is opened (closestatus 3)
            sqlStatement =
                    "select distinct d.department_id  "
                            + "from department d, day y, customerdeliveryday cd "
                            + "where y.daynumber = ? and d.department_id = ? "
                            + "and cd.customer_id = d.customer_id and cd.day_id = y.day_id and "
                            +
                            "((cd.deliverytype = 'B') or (cd.deliverytype = 'D')) "
                            +
                            "and not exists (select * from deliveryday where deliveryday.department_id = d.department_id "
                            + "and cd.day_id = deliveryday.day_id) "
                            + "and ( not exists (select * from nonbusinessday where nonbusinessday = ? "
                            + "and nonbusinessday.department_id = d.department_id "
                            + "and nonbusinessday.closestatus < 2) "
                            + "or exists (select * from nonbusinessday where nonbusinessday = ? "
                            + "and nonbusinessday.customer_id = d.customer_id "
                            + "and nonbusinessday.closestatus < 2 "
                            + "and exists (select * from nonbusinessday  where nonbusinessday = ? "
                            + "and nonbusinessday.department_id = ? "
                            + "and nonbusinessday.closestatus =3) )"
                            + "or exists (select * from nonbusinessday where nonbusinessday = ?"
                            + " and nonbusinessday.plant_id = ?"
                            + " and nonbusinessday.closestatus < 2"
                            + " and exists (select * from nonbusinessday  where nonbusinessday = ?"
                            + " and nonbusinessday.department_id = ?"
                            + " and nonbusinessday.closestatus =3))) ";
            // Bind order: 1 day number, 2 department, 3 to 5 the date for the department, customer
            // and department-open checks, 6 department, 7 date, 8 plant, 9 date, 10 department.
            // Reordering the subqueries means renumbering these binds.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setByte(1, dayNumber);
            stmt.setLong(2, departmentID);
            stmt.setDate(3, date);
            stmt.setDate(4, date);
            stmt.setDate(5, date);
            stmt.setLong(6, departmentID);
            stmt.setDate(7, date);
            stmt.setLong(8, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setDate(9, date);
            stmt.setLong(10, departmentID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                result = true;
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    /**
     * Public entry that loads the effective delivery days on the transaction's connection.
     */
    public ArrayList loadDeliveryDays(long departmentID)
            throws ServerArchipelException
    {
        return loadDeliveryDays(Transaction.getConnection(), departmentID);
    }

    /**
     * Returns the stored delivery-day-to-usage-day pairs as a map of Long to Long. A second row
     * for the same delivery day overwrites the first. Returns null if an error reaches the handler
     * and it returns.
     */
    private HashMap loadDeliveryUsageDays(long departmentID)
            throws ServerArchipelException
    {
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;

        try {

            Connection con = Transaction.getConnection();
            stmtLoadAll =
                    con.prepareStatement(LOAD_DELIVERYUSAGEDAYS);

            stmtLoadAll.setLong(1, departmentID);
            rs = stmtLoadAll.executeQuery();
            HashMap deliveryDays = new HashMap();
            while (rs.next()) {
                Long day = rs.getLong(1);
                Long usageday = rs.getLong(2);
                deliveryDays.put(day, usageday);
            }
            return deliveryDays;
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        }
        finally {
            try {
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
                DbUtils.close(rs);
            }
            catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Builds one Day per effective delivery day, with ID and day number, ordered by day number.
     * Returns an empty list when the customer has no remaining days, and null after a handled
     * error.
     */
    private ArrayList<Day> loadDeliveryDays(Connection con, long departmentID)
            throws ServerArchipelException
    {
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;

        try {

            stmtLoadAll =
                    con.prepareStatement(LOAD_DELIVERYDAYS);

            stmtLoadAll.setLong(1, departmentID);
            stmtLoadAll.setLong(2, departmentID);

            rs = stmtLoadAll.executeQuery();
            ArrayList deliveryDays = new ArrayList();
            Day day = null;
            while (rs.next()) {
                day = new Day(rs.getLong(1));
                day.setDayNumber(rs.getByte(2));
                deliveryDays.add(day);
            }
            return deliveryDays;
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        }
        finally {
            try {
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
                DbUtils.close(rs);
            }
            catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    //load the delivery days for a specific merchandise
    public ArrayList loadDeliveryDaysWithMerchandise(long departmentID, int typeOfMerchandise)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement =
                "select distinct CUSTOMERDELIVERYDAY.DAY_ID, DAY.DAYNUMBER\n"
                        + "  from CUSTOMERDELIVERYDAY, DAY\n"
                        + " where CUSTOMERDELIVERYDAY.CUSTOMER_ID =\n"
                        + "       (select CUSTOMER_ID from DEPARTMENT where DEPARTMENT_ID = ?)\n"
                        + "   and CUSTOMERDELIVERYDAY.DAY_ID = DAY.DAY_ID\n"
                        + "   and not exists\n"
                        + " (select 1\n"
                        + "          from DELIVERYDAY\n"
                        + "         where DEPARTMENT_ID = ?\n"
                        + "           and CUSTOMERDELIVERYDAY.DAY_ID = DELIVERYDAY.DAY_ID)\n"
                        + "   AND CUSTOMERDELIVERYDAY.TYPEOFMERCHADISE = ?\n"
                        + " order by DAY.DAYNUMBER";
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, departmentID);
            stmt.setLong(2, departmentID);
            stmt.setInt(3, typeOfMerchandise);
            rs = stmt.executeQuery();
            ArrayList deliveryDays = new ArrayList();
            Day day = null;
            while (rs.next()) {
                day = new Day(rs.getLong(1));
                day.setDayNumber(rs.getByte(2));
                deliveryDays.add(day);
            }
            return deliveryDays;
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Replaces the department's usage days: it deletes all rows, then inserts one row per map
     * entry with a fresh ID. A null map leaves the department with none. Keys and values are cast
     * to Long, so other types raise ClassCastException, which the SQLException catch does not
     * handle.
     */
    public void storeDeliveryUsageDays(long departmentID, HashMap deliveryUsageDays)
            throws ServerArchipelException
    {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // One timestamp is shared by every row inserted in this call.
        java.sql.Timestamp sysDate = new Timestamp(System.currentTimeMillis());

        try {

            stmt = con.prepareStatement(REMOVEALL_DELIVERYUSAGEDAYS);
            stmt.setLong(1, departmentID);
            stmt.execute();
            DbUtils.close(stmt);

            if (deliveryUsageDays == null) {
                return;
            }

            stmt =
                    con.prepareStatement(
                            ADD_DELIVERYUSAGEDAY);

            Iterator it = deliveryUsageDays.entrySet().iterator();

            while (it.hasNext()) {
                // A new key is fetched for each entry before binding, so each inserted row gets
                // its own ID.
                long id = getTableNextID(con, "DEPARTMENTUSAGEDAY");

                Map.Entry entry = (Map.Entry) it.next();
                long delivery = (Long) entry.getKey();
                long usage = (Long) entry.getValue();

                stmt.setLong(1, id);
                stmt.setLong(2, departmentID);
                stmt.setLong(3, delivery);
                stmt.setLong(4, usage);
                stmt.setLong(5, getSysUserID());
                stmt.setTimestamp(6, sysDate);
                stmt.execute();
            }
        }
        catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        }
        finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Replaces the department's exclusion rows with one row per Day in the list, all with the same
     * timestamp. A null list only deletes. Elements must be Day objects, because each is cast.
     */
    public void storeDeliveryDays(long departmentID, ArrayList deliveryDays)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        java.sql.Timestamp sysDate = new Timestamp(System.currentTimeMillis());

        try {

            stmt = con.prepareStatement(REMOVEALL_DELIVERYDAYS);
            stmt.setLong(1, departmentID);
            stmt.execute();
            DbUtils.close(stmt);

            if (deliveryDays == null) {
                return;
            }

            stmt =
                    con.prepareStatement(
                            ADD_DELIVERYDAY);

            Iterator it = deliveryDays.iterator();
            while (it.hasNext()) {
                Day day = (Day) it.next();
                stmt.setLong(1, departmentID);
                stmt.setLong(2, day.getID());
                stmt.setLong(3, getSysUserID());
                stmt.setTimestamp(4, sysDate);
                stmt.execute();
            }
        }
        catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        }
        finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Returns the ID of the first department returned with BULKDELIVERIESDEPT 'Y', or -1 when none
     * exists or a handled error occurs. After a store, updateDepartmentsForBulkDeliveries leaves
     * at most one flagged department per customer.
     */
    public long getBulkDepartmentOfCustomer(long customerID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            sqlStatement =
                    "select DEPARTMENT_ID " + "from DEPARTMENT "
                            + "where CUSTOMER_ID = ? " + "and BULKDELIVERIESDEPT = 'Y' ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            return rs.getLong(1);
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return -1;
    }

    /** Returns the first department of the given customer
     * 
     * @param customerID
     * @return the first department of the given customer or 0 if not found
     * @throws ServerArchipelException
     */
    public long getFirstDepartmentOfCustomer(long customerID)
            throws ServerArchipelException {
        return getFirstDepartmentOfCustomer(customerID, false);
    }

    /**
     * Returns the lowest-numbered department of the customer, optionally only among active ones.
     * With no match, ExhaustedResultSetException goes to the handler, and if the handler returns,
     * the result stays 0.
     */
    public long getFirstDepartmentOfCustomer(long customerID, boolean searchForActive)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        long id = 0;

        try {
            sqlStatement =
                    "SELECT DEPARTMENT_ID FROM DEPARTMENT " +
                            "WHERE CUSTOMER_ID = ? "
                            + (searchForActive ? " and ACTIVE = 'Y' " : " ") +
                            "ORDER BY DEPARTMENTNUMBER ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next() == false)
                throw new ExhaustedResultSetException(getResourceBundle().getString(
                        "No_data_found"));
            id = rs.getLong(1);
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return id;
    }

    /**
     * Public method to update the occupancy of a department
     *
     * @param depID
     * @param occupancy
     *
     */
    public void updateOccupancy(long depID, short occupancy)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        java.sql.Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        String sqlStatement = null;
        try {
            sqlStatement =
                    "update DEPARTMENT set OCCUPANCY = ?, " +
                            "SYSTEMUSER_ID = ?, TIMESTAMP = ? where DEPARTMENT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setShort(1, occupancy);
            stmt.setLong(2, getSysUserID());
            stmt.setTimestamp(3, timestamp);
            stmt.setLong(4, depID);
            stmt.executeUpdate();
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    /**
     * Sets the bulk deliveries flag to N for all other departments of the
     * customer, so only the given department keeps it.
     *
     * @param department
     *
     */
    public void updateDepartmentsForBulkDeliveries(Department department)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        java.sql.Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        String sqlStatement = null;
        try {

            sqlStatement = "update DEPARTMENT  set DEPARTMENT.BULKDELIVERIESDEPT = 'N', "
                    + "    SYSTEMUSER_ID = ?, "
                    +
                    "     TIMESTAMP = ? where DEPARTMENT.CUSTOMER_ID = ? AND DEPARTMENT.DEPARTMENT_ID <> ? "
                    + "      AND DEPARTMENT.BULKDELIVERIESDEPT = 'Y' ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, getSysUserID());
            stmt.setTimestamp(2, timestamp);
            stmt.setLong(3, department.getCustomer().getID());
            stmt.setLong(4, department.getID());

            stmt.executeUpdate();
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    /**
     * Lists the customer's departments that have a distribution point at the delivery point.
     * DISTINCT removes repeats from several such points. Returns null, not an empty list, when
     * nothing matches.
     */
    public ArrayList getAllDepartmentsForASCIIOrderForm(long customerID,
                long deliveryPointID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList departments = null;
        String sqlStatement = null;

        try
        {
            sqlStatement = "select DISTINCT d.department_id, d.departmentnumber, d.description "
                    + "from department d, distributionpoint dp "
                    + "where d.department_id = dp.department_id "
                    +
                    "      and d.customer_id = ? and dp.deliverypoint_id = ? order by d.departmentnumber ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliveryPointID);

            Department d = null;
            int index = 1;
            rs = stmt.executeQuery();
            while (rs.next()) {
                if (departments == null) {
                    departments = new ArrayList();
                }
                index = 1;
                d = new Department(rs.getLong(index++));
                d.setNumber(rs.getLong(index++));
                d.setDescription(rs.getString(index++));
                departments.add(d);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return departments;
    }

    /**
     * Counts the customer's distribution points using the barcode, excluding the given point, and
     * returns true when the count is zero. When editing, passing the point's own ID stops it from
     * counting itself. For a new point, an ID that matches no row, such as 0, checks all of them.
     */
    public boolean isBarcodeUniquePerCustomer(long customerID, String barcode,
                long distributionpointID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "SELECT COUNT(d.customer_id) "
                            +
                            "FROM distributionpoint t JOIN department d ON t.department_id = d.department_id "
                            +
                            "WHERE t.proofofvisitbarcode = ? AND d.customer_id = ?" +
                            "AND t.distributionpoint_id<> ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, barcode);
            stmt.setLong(2, customerID);
            stmt.setLong(3, distributionpointID);

            rs = stmt.executeQuery();

            rs.next();
            return (rs.getLong(1) < 1);
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Generate the prepared statement for the department overview. If
     * selectOnly = false then only check if a statement exists (exists -->
     * 1=true, not exists --> no row)
     *
     * @param customerNumber
     * @param custType
     * @param selectOnly
     * @return the prepared statement, or null on error
     * @throws ServerArchipelException
     */
    public PreparedStatement prepDepartmentOverviewStmt(long customerNumber, int custType,
                boolean selectOnly) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = " ";
            if (!selectOnly) {
                sqlStatement = sqlStatement + "select 1 from dual where exists ( ";
            }

            // debtor
            if (custType == 2) {
                sqlStatement = sqlStatement + "select " +
                        ((selectOnly)
                                ? " d.departmentnumber, d.description, b.code, d.department_id, c1.customer_id, b.businessunit_id, d.active, c1.customernumber, b.description "
                                : " 1 ") +
                        "  from department d, customer c, customer debt, customer c1" +
                        ((selectOnly) ? ", businessunit b " : "") +
                        " where c.debtor_id = debt.customer_id " +
                        "   and c1.debtor_id = debt.customer_id " +
                        "   and c1.customer_id = d.customer_id " +
                        "   and c.customernumber = ? "
                        + ((selectOnly) ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");
            }

            // master account
            if (custType == 3) {
                sqlStatement = sqlStatement + "select " +
                        ((selectOnly)
                                ? " d.departmentnumber, d.description, b.code, d.department_id, c1.customer_id, b.businessunit_id, d.active, c1.customernumber, b.description "
                                : " 1 ") +
                        "  from department d, customer c, customer ma, customer c1" +
                        ((selectOnly) ? ", businessunit b " : "") +
                        " where c.masteraccount_id = ma.customer_id " +
                        "   and c1.masteraccount_id = ma.customer_id " +
                        "   and c1.customer_id = d.customer_id " +
                        "   and c.customernumber = ? "
                        + ((selectOnly) ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");
            }

            // common customer
            if (custType == 1) {
                // The first branch takes the common customer's own departments only when that
                // customer is not its own common customer. In that case the second branch already
                // covers it as c1, so the condition prevents duplicate rows.
                sqlStatement = sqlStatement +
                        " select " +
                        ((selectOnly)
                                ? " d.departmentnumber, d.description, b.code, d.department_id, coc.customer_id, b.businessunit_id, d.active, coc.customernumber, b.description "
                                : " 1 ") +
                        "  from department d, customer c, customer coc" +
                        ((selectOnly) ? ", businessunit b " : "") +
                        " where c.commoncustomer_id = coc.customer_id " +
                        " and coc.customer_id = d.customer_id " +
                        "   and c.customernumber = ? " +
                        " and (nvl(coc.commoncustomer_id, 0) = 0 or coc.commoncustomer_id <> coc.customer_id) "
                        + ((selectOnly) ? "   and coc.defaultbusinessunit_id = b.businessunit_id " : "") +

                        "union all " +
                        "select " +
                        ((selectOnly)
                                ? " d.departmentnumber, d.description, b.code, d.department_id, c1.customer_id, b.businessunit_id, d.active, c1.customernumber, b.description "
                                : " 1 ") +
                        "  from department d, customer c, customer coc, customer c1" +
                        ((selectOnly) ? ", businessunit b " : "") +
                        " where c.commoncustomer_id = coc.customer_id " +
                        "   and c1.commoncustomer_id = coc.customer_id " +
                        "   and c1.customer_id = d.customer_id " +
                        "   and c.customernumber = ? "
                        + ((selectOnly) ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");
            }

            if (selectOnly) {
                // Orders by select-list positions 2 and 8, which are department description and
                // customer number.
                sqlStatement +=
                        " order by 2, 8  ";
            }
            else {
                sqlStatement += " ) ";
            }

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            // debtor
            if (custType == 2) {
                stmt.setLong(index++, customerNumber);
            }

            // master account
            if (custType == 3) {
                stmt.setLong(index++, customerNumber);
            }

            // common customer
            if (custType == 1) {
                // Type 1 has two placeholders, one per UNION ALL branch; types 2 and 3 have one
                // each.
                stmt.setLong(index++, customerNumber);
                stmt.setLong(index++, customerNumber);
            }

            return stmt;
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);

            return null;
        }
    }

    /**
     * Maps the overview rows into departments, each carrying its customer, the customer's default
     * business unit (code and description) and the active flag. Returns null when no row matches
     * or the statement could not be built.
     */
    public ArrayList getDepartmentOverview(long customerNumber, int custType)
            throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList a = null;
        Department dp;

        try
        {
            stmt = prepDepartmentOverviewStmt(customerNumber, custType, true);
            if (stmt == null) {
                return null;
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                dp = new Department(rs.getLong(4));
                dp.setNumber(rs.getLong(1));
                dp.setDescription(rs.getString(2));
                dp.setCustomer(new Customer(rs.getLong(5)));
                dp.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(6)));
                dp.getCustomer().getDefaultBU().setCode(rs.getString(3));
                dp.getCustomer().getDefaultBU().setDescription(rs.getString(9));
                dp.setActive((rs.getString(7)).equals("Y") ?
                        true : false);
                dp.getCustomer().setNumber(rs.getLong(8));
                if (a == null) {
                    a = new ArrayList();
                }
                a.add(dp);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return a;
    }

    /**
     * Runs the overview select and returns true as soon as one row exists; the statement is closed
     * in finally.
     */
    public boolean existsDepartmentOverview(long customerNumber, int custType)
            throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = prepDepartmentOverviewStmt(customerNumber, custType, true);
            if (stmt == null) {
                return false;
            }

            rs = stmt.executeQuery();
            if (rs.next() == false) // one occurrence is enough
            {
                return false;
            }
            return true;
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return false;
    }

    /**
     * Formats the newest proof-of-visit entry for the given distribution point link as "dd-MM-yyyy
     * HH:mm", the barcode label, the barcode and a scanned-or-manual label from the resource
     * bundle. Returns null when no visit exists.
     */
    public String getLastVisitInformation(long distributionPointNo)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        String proofOfVisit = null;
        try {
            sqlStatement =
                    "select visitdatetime, barcode, scanned "
                            + "                                    from proofofvisithistory pv "
                            + "                                    where pv.distributionpoint_link_id = ? "
                            + "                                     order by visitdatetime desc ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distributionPointNo);
            rs = stmt.executeQuery();

            Timestamp visitDateTime = null;
            boolean scanned;
            String scan = "";
            String barcode = "";
            if (rs.next() == true) {
                visitDateTime = rs.getTimestamp(1);
                barcode = rs.getString(2);
                scanned = (rs.getString(3)).equals("Y") ?
                        true : false;
                if (scanned == true) {
                    scan = getResourceBundle().getString("lblScanned_txt");
                }
                else {
                    scan = getResourceBundle().getString("lblManual_txt");
                }

                SimpleDateFormat sdf_DateTime = new SimpleDateFormat("dd-MM-yyyy' 'HH':'mm");
                proofOfVisit =
                        sdf_DateTime.format(visitDateTime) + " " +
                                getResourceBundle().getString("lblBarcode_txt") + " " + barcode +
                                " " + scan;
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return proofOfVisit;

    }

    /*
     * Returns the department of the customer with the given legacy department code,
     * compared on its first 12 characters.
     */
    public Department getDepartmentByNumber(long customerID, String legacyDepartmentNumber)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Department dep = null;
        String sqlStatement = null;

        try {
            sqlStatement =
                    " select MIN(d.department_id) from department d "
                            +
                            "where d.customer_id = ? and d.LEGACYDEPARTMENTCODE = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            String hlp = legacyDepartmentNumber;
            // Only values longer than 12 characters after trimming are trimmed and cut. Example: "
            // ABCDEFGHIJKLMNO " becomes "ABCDEFGHIJKL", while " ABC " is bound unchanged with its
            // spaces.
            if ((hlp != null) && (hlp.trim().length() > 12)) {
                hlp = hlp.trim().substring(0, 12);
            }
            stmt.setString(2, hlp);

            rs = stmt.executeQuery();

            if (rs.next() == true) {
                long id = rs.getLong(1);
                if (!rs.wasNull())
                {
                    dep = new Department(id);
                    loadInfo(dep);
                }
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return dep;
    }

    /**
     * Lists departments of customers whose default business unit is the session's business unit,
     * or who have an invoicing activity in it. The customer-number range applies only when both
     * bounds differ from -1. valueSelected 1 keeps departments never exported, 2 also keeps those
     * changed after their export, and any other value adds no export filter. Sorted by customer
     * number, then department number.
     */
    public ArrayList exportDepartmentsToProteus(long custMin, long custMax, int valueSelected)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList a = null;

        try
        {
            String sqlStatement =
                    "  select c.customer_id, c.customernumber, c.name, d.department_id, d.departmentnumber, "
                            + "d.exportdate, d.active, d.description "
                            + " \n" + "       from customer c, department d    \n"
                            + "       where  c.customer_id = d.customer_id and  \n"
                            +
                            "             ((c.defaultbusinessunit_id = ? ) or \n"
                            + "               exists (select * from customeractivities ca where ca.customer_id = c.customer_id and ca.invoicebusinessunit_id = ?)) ";
            if (custMin != -1 && custMax != -1) {
                sqlStatement = sqlStatement + " and c.customernumber >= ? and c.customernumber <= ? ";
            }

            if (valueSelected == 1) {
                // nvl maps a NULL export date to the same fixed placeholder date it compares
                // against, so NULL and that placeholder both count as not exported.
                sqlStatement =
                        sqlStatement
                                +
                                " and nvl(d.exportdate, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') ";
            }
            if (valueSelected == 2) {
                sqlStatement =
                        sqlStatement
                                +
                                " and (nvl(d.exportdate, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') or d.exportdate < d.timestamp ) ";
            }
            sqlStatement = sqlStatement + " order by 2, 5 ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            if (custMin != -1 && custMax != -1) {
                stmt.setLong(3, custMin);
                stmt.setLong(4, custMax);
            }
            rs = stmt.executeQuery();
            a = new ArrayList(rs.getFetchSize());

            Department dept = null;

            // 1 customer_id, 2 customernumber, 3 customer name, 4
            // department_id, 5 departmentnumber, 6 exportdate
            while (rs.next()) {
                dept = new Department(rs.getLong(4));
                dept.setCustomer(new Customer(rs.getLong(1)));
                dept.getCustomer().setNumber(rs.getLong(2));
                dept.getCustomer().setName(rs.getString(3));
                dept.setNumber(rs.getLong(5));
                dept.setExportDate(rs.getDate(6));
                dept.setActive((rs.getString(7).equals("Y") ? true : false));
                dept.setDescription(rs.getString(8));
                a.add(dept);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return a;
    }

    /**
     * Sets EXPORTDATE and TIMESTAMP to the same instant. Since exportdate < timestamp is then
     * false, valueSelected 2 skips the department until a later change moves its timestamp
     * forward. The user ID comes from the session profile.
     */
    public void updateDeptForProteusExport(long depID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        long sysUserID = getSession().getSysUserProfile().getID();
        java.sql.Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
        try {
            sqlStatement =
                    "UPDATE DEPARTMENT SET EXPORTDATE = ?, " + "SYSTEMUSER_ID = ?, TIMESTAMP = ?  "
                            + "WHERE DEPARTMENT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setTimestamp(index++, timeStamp);
            stmt.setLong(index++, sysUserID);
            stmt.setTimestamp(index++, timeStamp);
            stmt.setLong(index++, depID);
            stmt.executeUpdate();
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    /**
     * Lists departments of customers tied to the plant through their default business unit, or
     * through a customer activity whose process or invoice business unit belongs to the plant. The
     * plant ID is bound three times, once per alternative. Each Customer carries only its number.
     */
    public ArrayList getDepartmentsForExportToIndaut(long plantId) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        Department dep = null;
        Customer cu = null;
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select dep.department_id, cu.customernumber, dep.departmentnumber, dep.description,\n"
                    +
                    "       dep.occupancy, dep.standardpackamount                                                               \n"
                    +
                    "from   customer cu , department dep, businessunit dbu \n" + // Table "businessunit dbu" contains information
                    // about customer defaultbusinessunit .
                    "where cu.defaultbusinessunit_id = dbu.businessunit_id and \n" +
                    "( dbu.plant_id = ? \n" +
                    "or exists (select 1 \n" +
                    "          from customeractivities cua , businessunit buproc \n" +
                    "          where cua.processbusinessunit_id = buproc.businessunit_id \n" +
                    "          and cua.customer_id=cu.customer_id\n" +
                    "          and buproc.plant_id = ? )\n" +
                    "or exists (select 1 \n" +
                    "          from customeractivities cua , businessunit buinv \n" +
                    "          where cua.invoicebusinessunit_id = buinv.businessunit_id \n" +
                    "          and cua.customer_id=cu.customer_id\n" +
                    "          and buinv.plant_id = ? )) \n" +
                    "and dep.customer_id = cu.customer_id";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantId);
            stmt.setLong(2, plantId);
            stmt.setLong(3, plantId);
            rs = stmt.executeQuery();
            int idx;
            while (rs.next()) {
                idx = 1;
                dep = new Department(rs.getLong(idx++));
                cu = new Customer();
                cu.setNumber(rs.getLong(idx++));
                dep.setCustomer(cu);
                dep.setNumber(rs.getLong(idx++));
                dep.setDescription(rs.getString(idx++));
                dep.setOccupancy(rs.getShort(idx++));
                dep.setStandardPackAmount((rs.getString(idx++)).equals("Y") ?
                        true : false);
                al.add(dep);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Returns one entry per distribution point in the stock count schedule. The point's department
     * must be active, it must have a product list, and it must have an internet order with lines
     * on the order date. Entries get consecutive IDs from 1 and are sorted by count sequence, then
     * point number. Positions 4 and 5, web user and customer, are bound in both branches below.
     */
    @Override
    public ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(long stockCountID,
                                                                           long customerID,
                                                                           long webUserID,
                                                                           Date orderdate)
            throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DepartmentStockForWeb> al = new ArrayList<DepartmentStockForWeb>();
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select dep.department_id,\n" + "       dp.distributionpoint_id,\n" +
                    "       dep.departmentnumber,\n" + "       dep.description,\n" +
                    "       dep.occupancy,\n" + "       dp.distributionpointnumber,\n" +
                    "       dp.description,\n" +
                    "       (select io.status\n" +
                    "          from internetorder io\n" +
                    "         where io.distributionpoint_link_id = dp.distributionpoint_id\n" +
                    "           and io.orderdate = ?) orderStatus, \n" +
                    "           scsd.countsequence \n" +
                    "  from department dep, stockcountscheduledist scsd, distributionpoint dp\n" +
                    " where dp.distributionpoint_id = scsd.distributionpoint_id\n" +
                    "   and dp.department_id = dep.department_id\n" + "   and dep.active = 'Y'\n" +
                    "   and scsd.stockcountschedule_id = ?\n" +
                    "   and exists ( select 1 from internetorder io where io.orderdate = ?\n" +
                    "                and io.distributionpoint_link_id = dp.distributionpoint_id\n" +
                    "                 and exists (select 1 from internetorderline iol where iol.internetorder_id = io.internetorder_id))\n"
                    +
                    "   and exists\n" +
                    "   (select 1\n" +
                    "          from productlistperdistribpoint plpd\n" +
                    "         where plpd.distributionpoint_id = dp.distributionpoint_id)\n";

            // A positive web user limits the result to departments assigned to that user for the
            // customer. Otherwise the NOT EXISTS clause is checked with the same binds.
            if (webUserID > 0) {
                sqlStatement = sqlStatement +
                        "   and dep.department_id in\n" +
                        "       (select wud.department_id\n" +
                        "          from webuserdepartment wud, webusercustomer wuc\n" +
                        "         where wud.webusercustomer_id = wuc.webusercustomer_id\n" +
                        "           and wuc.webuser_id = ?\n" +
                        "           and wuc.customer_id = ?)\n";
            }
            else {
                sqlStatement = sqlStatement +
                        "   and not exists\n" +
                        " (select wud.department_id\n" +
                        "          from webuserdepartment wud, webusercustomer wuc\n" +
                        "         where wud.webusercustomer_id = wuc.webusercustomer_id\n" +
                        "           and wuc.webuser_id = ?\n" +
                        "           and wuc.customer_id = ?)\n";
            }
            sqlStatement = sqlStatement + "      ORDER BY 9, 6";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, orderdate);

            stmt.setLong(2, stockCountID);
            stmt.setDate(3, orderdate);
            stmt.setLong(4, webUserID);
            stmt.setLong(5, customerID);
            rs = stmt.executeQuery();

            DepartmentStockForWeb dep;
            int sta;
            int ID = 1;
            while (rs.next()) {
                int idx = 1;
                dep = new DepartmentStockForWeb();
                dep.setID(ID++);
                dep.setDepartmentID(rs.getLong(idx++));
                dep.setDistributionPointID(rs.getLong(idx++));
                dep.setDepartmentNumber(rs.getLong(idx++));
                dep.setDepartmentDescription(rs.getString(idx++));
                dep.setOccupancy(rs.getInt(idx++));
                dep.setDistributionNumber(rs.getLong(idx++));
                dep.setDistributionDescription(rs.getString(idx++));
                // The order-status subquery may return one row at most. A NULL status leaves the
                // entry's status unset; otherwise the description comes from
                // WebApplicationResources_Res under "internetOrderStatus_" plus the status.
                sta = rs.getInt(idx++);
                if (rs.wasNull()) {
                    sta = -1; // Not ordered yet
                }
                else {
                    dep.setStatus(sta);
                    dep.setStatusDescription(getResourceBundle("WebApplicationResources_Res")
                            .getString("internetOrderStatus_" + sta));
                }
                al.add(dep);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Returns the login name of an active web user whose only access to this customer is this
     * active department, and null when there is none. With one active department, users assigned
     * to it or with no assignments count. With several, users with exactly one active assignment,
     * which is this department, count. The ten binds follow the placeholders in the text.
     */
    public String existsDepartmentsForWebUsers(long customerID, long departmentID)
            throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();

            String sqlStatement = "select wu.loginname\n" +
                    "from webusercustomer wcu, department dpt, webuser wu \n" +
                    "where dpt.customer_id = wcu.customer_id\n" +
                    "and wu.webuser_id = wcu.webuser_id\n" + "and dpt.active = 'Y'\n" +
                    "and wu.active = 'Y'\n" + "and wcu.customer_id = ?\n" +
                    "and dpt.department_id = ?\n" + "and (\n" + "      (\n" +
                    "      ((select count(*)\n" + "          from department d\n" +
                    "         where d.customer_id = ?\n" + "           and d.active = 'Y') = 1)\n" +
                    "       and\n" +
                    "       ((dpt.department_id in (select wd.department_id\n" +
                    "                                from webusercustomer wc, webuserdepartment wd\n" +
                    "                               where wd.webusercustomer_id = wc.webusercustomer_id\n"
                    + "                                 and wc.customer_id = ?\n" +
                    "                                 and wd.department_id = ?\n" +
                    "                                 and wc.webuser_id = wcu.webuser_id))\n" +
                    "         or  (not exists (select 1\n" +
                    "                            from webusercustomer wc, webuserdepartment wd\n" +
                    "                           where wd.webusercustomer_id = wc.webusercustomer_id\n"
                    + "                             and wc.customer_id = ?\n" +
                    "                             and wc.webuser_id = wcu.webuser_id)))\n" + "      )\n" +
                    "    or\n" + "      (\n" +
                    "      ((select count(*)\n" + "          from department d\n" +
                    "         where d.customer_id = ?\n" + "           and d.active = 'Y') > 1)\n" +
                    "       and\n" + "      ((select count(*)\n" +
                    "          from webusercustomer wc, webuserdepartment wd, department dp\n" +
                    "         where wd.webusercustomer_id = wc.webusercustomer_id\n" +
                    "           and dp.department_id = wd.department_id\n" +
                    "           and wc.customer_id = ?\n" + "           and wc.webuser_id = wcu.webuser_id\n"
                    + "           and dp.active = 'Y') = 1)\n" +
                    "       and not exists          (select 1\n" +
                    "           from webusercustomer wc, webuserdepartment wd\n" +
                    "          where wd.webusercustomer_id = wc.webusercustomer_id\n" +
                    "           and wc.customer_id = ?\n" +
                    "           and wd.department_id <> ?\n" +
                    "           and wc.webuser_id = wcu.webuser_id\n" + "         )\n" + "      )\n" +
                    "    )\n";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, departmentID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, departmentID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, departmentID);
            rs = stmt.executeQuery();

            if (!rs.next()) {
                return null; // OK
            }
            return rs.getString(1); // Not OK
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return null;
    }

    /**
     * Lists departments of the customer that are active or have at least one room, so an inactive
     * department with rooms is included. Sorted by description; all results share one Customer
     * instance.
     */
    @Override
    public ArrayList getDepartmentsWithRooms(long customerID) throws ServerArchipelException {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        Department dep = null;
        Customer cu = new Customer(customerID);
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select distinct dep.department_id,dep.departmentnumber,dep.description,dep.active \n"
                    +
                    "from department dep\n" +
                    "where  dep.customer_id = ?\n" +
                    "and (dep.active='Y' or exists (select 1 from departmentroom dproom where dep.department_id = dproom.department_id ))\n"
                    +
                    "order by dep.description";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            int idx;
            while (rs.next()) {
                idx = 1;
                dep = new Department(rs.getLong(idx++));
                dep.setCustomer(cu);
                dep.setNumber(rs.getLong(idx++));
                dep.setDescription(rs.getString(idx++));
                dep.setActive((rs.getString(idx++).equals("Y")) ?
                        true : false);
                al.add(dep);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /** Returns the departments of the customer that have active rooms, optionally only the active departments */
    @Override
    public ArrayList getDepartmentsWithActiveRooms(long customerID, boolean active) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        Department dep = null;
        Customer cu = new Customer(customerID);
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement =
                    "select distinct dep.department_id,dep.departmentnumber,dep.description,dep.active \n"
                            + "from department dep\n"
                            + "where  dep.customer_id = ?\n"
                            + (active ? " and dep.active='Y'\n" : "")
                            + "and  exists (select 1 from departmentroom dproom where dep.department_id = dproom.department_id and dproom.active='Y')\n"
                            + "order by dep.description";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            int idx;
            while (rs.next()) {
                idx = 1;
                dep = new Department(rs.getLong(idx++));
                dep.setCustomer(cu);
                dep.setNumber(rs.getLong(idx++));
                dep.setDescription(rs.getString(idx++));
                dep.setActive((rs.getString(idx++).equals("Y")) ?
                        true : false);
                al.add(dep);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Lists the customer's departments that have rooms, sorted by number. A positive web user
     * limits them to that user's assigned departments; web user and customer are then bound at
     * positions 2 and 3.
     */
    public ArrayList<Department> getAllDepartmentsForPwbWeb(long customerID, long webUserID)
            throws ServerArchipelException
    {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Department> al = new ArrayList<Department>();

        try {
            Connection con = Transaction.getConnection();
            String sqlStatement =
                    " SELECT d.department_id, d.departmentnumber, d.description \n"
                            + " FROM department d \n"
                            + " WHERE d.customer_id = ? \n"
                            + ((webUserID > 0) ?
                            ("      AND d.department_id IN \n"
                                    +
                                    "          (SELECT wd.department_id from webuserdepartment wd, webusercustomer wc \n"
                                    + "           WHERE wd.webusercustomer_id = wc.webusercustomer_id \n"
                                    + "                 AND wc.webuser_id = ? \n"
                                    + "                 AND wc.customer_id = ?) \n")
                            : " ")
                            +
                            "      AND EXISTS (SELECT 1 FROM departmentroom dr WHERE dr.department_id = d.department_id) \n"
                            + " ORDER BY d.departmentnumber ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerID);

            if (webUserID > 0) {
                stmt.setLong(idx++, webUserID);
                stmt.setLong(idx++, customerID);
            }

            Department dep = null;
            rs = stmt.executeQuery();

            while (rs.next()) {
                idx = 1;
                dep = new Department(rs.getLong(idx++));
                dep.setNumber(rs.getLong(idx++));
                dep.setDescription(rs.getString(idx++));

                al.add(dep);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Lists the customer's active departments that have an active distribution point with the cost
     * center. A web user with department assignments sees only those departments; one without
     * assignments sees all. Six binds in placeholder order.
     */
    public ArrayList<Department> getDepartmentsByCostCenter(long customerID,
            long costcenterID, long webUserID) throws ServerArchipelException
    {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        Department dep = null;
        Customer cu = new Customer(customerID);
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select dpt.department_id, dpt.departmentnumber, dpt.description, dpt.active\n" +
                    "  from department dpt\n" + " where dpt.active = 'Y'\n" +
                    "   and dpt.customer_id = ?\n" +
                    "   and ((dpt.department_id in\n" +
                    "       (select wd.department_id\n" +
                    "            from webusercustomer wc, webuserdepartment wd\n" +
                    "           where wd.webusercustomer_id = wc.webusercustomer_id\n" +
                    "             and wc.customer_id = ?\n" +
                    "             and wc.webuser_id = ?)) or\n" +
                    "       (not exists (select 1\n" +
                    "                       from webusercustomer wc, webuserdepartment wd\n" +
                    "                      where wd.webusercustomer_id = wc.webusercustomer_id\n" +
                    "                        and wc.customer_id = ?\n" +
                    "                        and wc.webuser_id = ?)))\n" +
                    "   and exists (select 1\n" +
                    "          from distributionpoint dp\n" +
                    "         where dp.department_id = dpt.department_id\n" +
                    "           and dp.active = 'Y' and dp.costcenter_id = ?)\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, customerID);
            stmt.setLong(3, webUserID);
            stmt.setLong(4, customerID);
            stmt.setLong(5, webUserID);
            stmt.setLong(6, costcenterID);
            rs = stmt.executeQuery();
            int idx;
            while (rs.next()) {
                idx = 1;
                dep = new Department(rs.getLong(idx++));
                dep.setCustomer(cu);
                dep.setNumber(rs.getLong(idx++));
                dep.setDescription(rs.getString(idx++));
                dep.setActive((rs.getString(idx++).equals("Y")) ?
                        true : false);
                al.add(dep);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Like getDepartmentsByCostCenter, but joined with webusercustomer, so the user must be linked
     * to the customer. DISTINCT collapses departments found through several distribution points.
     * Seven binds in placeholder order.
     */
    @Override
    public ArrayList<Department> getDepartmentsByCostCenterForWeb(long customerID, long webUserID, long costcenterID) throws ServerArchipelException
    {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Department> al = new ArrayList<Department>();
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement =
                    "select distinct dpt.department_id, dpt.departmentnumber, dpt.description\n" +
                            "  from distributionpoint dp, webusercustomer wuc, department dpt, costcenter cc\n" +
                            " where dpt.customer_id = wuc.customer_id\n" +
                            "   and dp.department_id = dpt.department_id\n" +
                            "   and cc.costcenter_id = dp.costcenter_id\n" +
                            "   and dpt.active = 'Y'\n" + "   and dp.active = 'Y'\n" +
                            "   and wuc.customer_id = ?\n" + "   and wuc.webuser_id = ?\n" +
                            "   and cc.costcenter_id = ?\n" +
                            "   and ((dpt.department_id in\n" +
                            "       (select wd.department_id\n" +
                            "            from webusercustomer wc, webuserdepartment wd\n" +
                            "           where wd.webusercustomer_id = wc.webusercustomer_id\n" +
                            "             and wc.customer_id = ?\n" +
                            "             and wc.webuser_id = ?))\n" +
                            "   or  (not exists (select 1\n" +
                            "                      from webusercustomer wc, webuserdepartment wd\n" +
                            "                     where wd.webusercustomer_id = wc.webusercustomer_id\n"
                            + "                       and wc.customer_id = ?\n" +
                            "                       and wc.webuser_id = ?)))";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, webUserID);
            stmt.setLong(idx++, costcenterID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, webUserID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, webUserID);
            Department dep = null;

            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                dep = new Department(rs.getLong(idx++));
                dep.setNumber(rs.getLong(idx++));
                dep.setDescription(rs.getString(idx++));
                al.add(dep);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /***************************************************************************
     * DepartmentStockForWeb merged with the web order status
     **************************************************************************/
    @Override
    public ArrayList<DepartmentStockForWeb> getDepartmentsForWebOrderByDate(long customerID, long webUserID, long webOrderID, int webOrderStatus) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DepartmentStockForWeb> al = new ArrayList<DepartmentStockForWeb>();
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement =
                    "select dep.department_id,\n" + "       dp.distributionpoint_id,\n" +
                            "       dep.departmentnumber,\n" + "       dep.description,\n" +
                            "       dp.distributionpointnumber,\n" + "       dp.description\n";

            // With an order ID of 0 or more, two count columns are added: ordered lines with
            // positive quantity, and lines whose delivery variation has a packing note. Their two
            // binds come first, so the later positions shift by two.
            if (webOrderID > -1) {
                sqlStatement = sqlStatement +
                        ",(select count(1)\n" +
                        "          from weborderline wl\n" +
                        "          where wl.weborder_id = ?\n" +
                        "          and wl.quantityordered > 0\n" +
                        "          and wl.distributionpoint_link_id = dp.distributionpoint_id),\n" +
                        "(select count(1)\n" +
                        "           from weborderline wl, deliveryvariations dv\n" +
                        "           where dv.weborderline_id = wl.weborderline_id\n" +
                        "           and wl.weborder_id = ?\n" +
                        "           and dv.packingnote_id > 0\n" +
                        "           and wl.distributionpoint_link_id = dp.distributionpoint_id)\n";
            }

            sqlStatement = sqlStatement +
                    "  from department dep, distributionpoint dp\n" +
                    "  where dp.department_id = dep.department_id\n" +
                    "   and dep.active = 'Y'\n" +
                    "   and dp.active = 'Y'\n" +
                    "   and (not exists (select wud.department_id\n" +
                    "                      from webuserdepartment wud, webusercustomer wuc\n" +
                    "                     where wud.webusercustomer_id = wuc.webusercustomer_id\n" +
                    "                       and wuc.webuser_id = ?\n" +
                    "                       and wuc.customer_id = ?) \n" +
                    "        or dep.department_id in\n" +
                    "        (select wud.department_id\n" +
                    "                      from webuserdepartment wud, webusercustomer wuc\n" +
                    "                     where wud.webusercustomer_id = wuc.webusercustomer_id\n" +
                    "                       and wuc.webuser_id = ?\n" +
                    "                       and wuc.customer_id = ?))\n" +
                    "   and exists\n" +
                    "   (select 1\n" +
                    "          from productlistperdistribpoint plpd\n" +
                    "         where plpd.distributionpoint_id = dp.distributionpoint_id)\n" +
                    "   and dep.customer_id = ?\n";

            // webOrderStatus 1 also limits the points to those with a line in the order, adding
            // one more bind at the end.
            if (webOrderStatus == 1) {
                sqlStatement = sqlStatement +
                        "  and dp.distributionpoint_id in " +
                        "(select wol.distributionpoint_link_id from weborderline wol " +
                        "  where wol.distributionpoint_link_id = dp.distributionpoint_id and wol.weborder_id = ?) ";
            }

            sqlStatement = sqlStatement +
                    "   order by dep.departmentnumber,dp.distributionpointnumber";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            if (webOrderID > -1) {
                stmt.setLong(idx++, webOrderID);
                stmt.setLong(idx++, webOrderID);
            }

            stmt.setLong(idx++, webUserID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, webUserID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);

            if (webOrderStatus == 1) {
                stmt.setLong(idx++, webOrderID);
            }

            DepartmentStockForWeb dep;
            int wol;
            int pack;
            rs = stmt.executeQuery();
            int ID = 1;
            while (rs.next()) {
                idx = 1;
                dep = new DepartmentStockForWeb();
                dep.setID(ID++);
                dep.setDepartmentID(rs.getLong(idx++));
                dep.setDistributionPointID(rs.getLong(idx++));
                dep.setDepartmentNumber(rs.getLong(idx++));
                dep.setDepartmentDescription(rs.getString(idx++));
                dep.setDistributionNumber(rs.getLong(idx++));
                dep.setDistributionDescription(rs.getString(idx++));

                // Example with an order: webOrderStatus 0 and three ordered lines gives status 2,
                // none gives 1. Any other status skips the first count and gives 4 when a
                // packing-note count is positive, otherwise 3. Without an order, the status is 1.
                if (webOrderID > -1) {
                    if (webOrderStatus == 0) {
                        wol = rs.getInt(idx++);
                        if (wol <= 0) {
                            dep.setStatus(1);
                        }
                        else {
                            dep.setStatus(2);
                        }
                        idx++;
                    }
                    else {
                        idx++;
                        pack = rs.getInt(idx++);
                        if (pack <= 0) {
                            dep.setStatus(3);
                        }
                        else {
                            dep.setStatus(4);
                        }
                    }
                }
                else {
                    dep.setStatus(1);
                }
                al.add(dep);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Finds a department by number when the text parses as a long, otherwise by exact description.
     * If no department has that description, it falls back to the customer's lowest department ID.
     * A numeric text with no match returns null. The result is loaded through loadInfo.
     */
    public Department getDepartmentByNumberForGD(long customerID, String departmentDetails)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Department dep = null;
        String sqlStatement = null;
        long departmentNO = -1;
        try
        {
            try
            {
                departmentNO = Long.parseLong(departmentDetails);
                sqlStatement =
                        " select MIN(d.department_id) from department d "
                                +
                                "where d.customer_id = ? and d.departmentnumber = ? ";
            }
            catch (NumberFormatException nfe) // not numeric: search by description
            {
                departmentNO = -1;
                sqlStatement =
                        " select MIN(d.department_id) from department d "
                                +
                                "where d.customer_id = ? and d.description = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);

            if (departmentNO != -1)
            {
                stmt.setLong(2, departmentNO);
            }
            else
            {
                stmt.setString(2, departmentDetails);
            }
            rs = stmt.executeQuery();

            if (rs.next() == true)
            {
                long id = rs.getLong(1);
                if (!rs.wasNull())
                {
                    dep = new Department(id);
                    loadInfo(dep);
                }
                else
                {
                    // The fallback applies only to the description search. The first statement is
                    // closed before the variables are reused, and finally closes the second.
                    if (departmentNO == -1)
                    {
                        rs.close();
                        stmt.close();
                        sqlStatement =
                                " select MIN(d.department_id) from department d "
                                        + "where d.customer_id = ?";
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, customerID);
                        rs = stmt.executeQuery();

                        if (rs.next())
                        {
                            id = rs.getLong(1);
                            if (!rs.wasNull())
                            {
                                dep = new Department(id);
                                loadInfo(dep);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return dep;
    }

    /**
     * Returns whether the department's delivery-note-to-email flag is 'Y'. Returns false for a
     * missing department or after a handled error.
     */
    public boolean isDeliveryNoteEmail(long departmentID) throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select dp.delnotetoemail\n" +
                    "from department dp\n" + "where dp.department_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, departmentID);

            rs = stmt.executeQuery();

            if (rs.next() == false)
            {
                return false;
            }
            int idx = 1;
            return (rs.getString(idx++)).equals("Y");
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt); // close db resources
        }

    }

    /**
     *
     * @param index
     *            column index
     * @return database column name such as "dep.departmentnumber"
     *
     */
    @Override
    public String getDBColumnNameByIndex(int index)
    {
        // for dynamic navigation
        switch (index) {
        case 0:
            return "chain.code"; //incl join on chain
        case 1:
            return "bu.code";
        case 2:
            return "c.name";
        case 3:
            return "c.customernumber";
        case 4:
            return "dep.departmentnumber";
        case 5:
            return "dep.description";
        case 6:
            return "dp.distributionpointnumber";
        case 7:
            return "dp.description";
        case 8:
            return "delivp.code";
        case 9:
            return "delivp.description";
        case 10:
            return "a.street";
        case 11:
            return "a.street2";
        case 12:
            return "a.zipcode";
        case 13:
            return "a.city";
        case 14:
            return "cc.code";
        case 15:
            return "cc.description";
        case 16:
            return "cc.ponumber";

        case 17:
            return "bu.description";
        case 18:
            return "dep.systemuser_id";
        case 19:
            return "dep.timestamp";

        case 20:
            return "dep.occupancy";
        case 21:
            return
                     "(select min(1) from customerdeliveryday CCD\n" +
                     "where CCD.Customer_ID = dep.Customer_ID\n" +
                     "   and CCD.DAY_ID = 1\n" +
                     "    and not exists (select 1 from DELIVERYDAY \n" +
                     "                       where DEPARTMENT_ID = dep.department_id and ccd.DAY_ID = DELIVERYDAY.DAY_ID)   "
                     +
                     "and CCD.TypeOfMerchadise  in (1,2))";

        case 22:
            return
                     "(select min(1) from customerdeliveryday CCD\n" +
                     "where CCD.Customer_ID = dep.Customer_ID\n" +
                     "   and CCD.DAY_ID = 2\n" +
                     "   and not exists (select 1 from DELIVERYDAY \n" +
                     "                       where DEPARTMENT_ID = dep.department_id and ccd.DAY_ID = DELIVERYDAY.DAY_ID)   "
                     +
                     "and CCD.TypeOfMerchadise  in (1,2))";

        case 23:
            return
                     "(select min(1) from customerdeliveryday CCD\n" +
                     "where CCD.Customer_ID = dep.Customer_ID\n" +
                     "   and CCD.DAY_ID = 3\n" +
                     "   and not exists (select 1 from DELIVERYDAY \n" +
                     "                       where DEPARTMENT_ID = dep.department_id and ccd.DAY_ID = DELIVERYDAY.DAY_ID)   "
                     +
                     "and CCD.TypeOfMerchadise  in (1,2))";

        case 24:
            return
                     "(select min(1) from customerdeliveryday CCD\n" +
                     "where CCD.Customer_ID = dep.Customer_ID\n" +
                     "   and CCD.DAY_ID = 4\n" +
                     "   and not exists (select 1 from DELIVERYDAY \n" +
                     "                       where DEPARTMENT_ID = dep.department_id and ccd.DAY_ID = DELIVERYDAY.DAY_ID)   "
                     +
                     "and CCD.TypeOfMerchadise  in (1,2))";

        case 25:
            return
                     "(select min(1) from customerdeliveryday CCD\n" +
                     "where CCD.Customer_ID = dep.Customer_ID\n" +
                     "   and CCD.DAY_ID = 5\n" +
                     "   and not exists (select 1 from DELIVERYDAY \n" +
                     "                       where DEPARTMENT_ID = dep.department_id and ccd.DAY_ID = DELIVERYDAY.DAY_ID)   "
                     +
                     "and CCD.TypeOfMerchadise  in (1,2))";

        case 26:
            return
                     "(select min(1) from customerdeliveryday CCD\n" +
                     "where CCD.Customer_ID = dep.Customer_ID\n" +
                     "   and CCD.DAY_ID = 6\n" +
                     "   and not exists (select 1 from DELIVERYDAY \n" +
                     "                       where DEPARTMENT_ID = dep.department_id and ccd.DAY_ID = DELIVERYDAY.DAY_ID)   "
                     +
                     "and CCD.TypeOfMerchadise  in (1,2))";

        case 27:
            return
                     "(select min(1) from customerdeliveryday CCD\n" +
                     "where CCD.Customer_ID = dep.Customer_ID\n" +
                     "   and CCD.DAY_ID = 7\n" +
                     "   and not exists (select 1 from DELIVERYDAY \n" +
                     "                       where DEPARTMENT_ID = dep.department_id and ccd.DAY_ID = DELIVERYDAY.DAY_ID)   "
                     +
                     "and CCD.TypeOfMerchadise  in (1,2))";
        }
        return "";
    }

    /**
     * dynamic select help method
     *
     * @param sc
     *            the criteria fields and their values
     * @return ArrayList collection of departments
     */
    public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        Department department = new Department();
        try {
            String sqlStatement = " from "
                    + "department dep, "
                    + "businessunit bu, "
                    + "customer c "
                    // the join on chain has to follow customer directly
                    + " left outer join chain  on  chain.chain_id = c.chain_id "
                    + ", "
                    + "costcenter cc, "
                    + "distributionpoint dp, "
                    + "deliverypoint delivp, "
                    + "standarddelivery sd "
                    + ", "
                    + "address a \n"
                    + "where "
                    + "dep.customer_id = c.customer_id\n"
                    + "and c.defaultbusinessunit_id = bu.businessunit_id "
                    + "and sd.distributionpoint_id = dp.distributionpoint_id "
                    + "and cc.costcenter_id = dp.costcenter_id "
                    + "and dp.department_id = dep.department_id "
                    + "and a.address_id = delivp.deliveryaddress_id "
                    + "and delivp.deliverypoint_id = dp.deliverypoint_id ";

            // This call removes the SRCH_ conditions from the criteria and turns them into literal
            // clauses. It runs before getSQLWhere so those conditions are not handled a second
            // time as bound ones.
            String whereClauseDynamic = getSQLWhereForDynamicCollections(sc);
            String whereClause = getSQLWhere(sc);

            sqlStatement =
                    sqlStatement + whereClauseDynamic + ((whereClause != null) ? " and " + whereClause : "");

            // set the additional columns for dynamic screens
            boolean[] columns = getVisibleColumns(sc, 28);
            boolean[] extraColumns = getVisibleAdditionalColumns(sc);

            // !!!! The properties in the bean must match the selected
            // columns. Check !!!!
            String sqlFixedColumns =
                    "dep.department_id, "
                            + "sd.standarddelivery_id, "
                            + "c.customer_id "
                            + ", "
                            + "c.active, "
                            + "c.dateinactive ";

            String sqlToExecute =
                    persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement,
                            sqlFixedColumns, "dep.department_id",
                            this);

            stmt = con.prepareStatement(sqlToExecute);
            if (whereClause != null) {
                // Generated conditions are bound from position 1; row-load variables follow
                // whenever the criteria contain them.
                doBindVariables(1, stmt, sc);
            }

            // do the binds only when coming from screen
            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());

            // count select: only the number of rows is returned
            if (isCountSelect(sc)) {
                if (rs.next()) {
                    al.add(Long.valueOf(rs.getLong(1)));
                    return al;
                }
            }

            int idx;
            while (rs.next()) {
                // columns are read in the order of the select list
                idx = 1;
                // The five fixed columns come first: department ID, standard delivery ID (kept as
                // the dummy distribution point ID), customer ID, customer active flag and the date
                // the customer became inactive.
                long id = rs.getLong(idx++);

                department = new Department(id);
                department.setDummyDistributionPointID(rs.getLong(idx++));

                department.setCustomer(new Customer(rs.getLong(idx++)));
                department.getCustomer().setActive("Y".equals(rs.getString(idx++)));
                department.getCustomer().setDateInactive(rs.getDate(idx++));

                // Extra columns come before visible ones and create the business unit, address and
                // cost center that the setters for columns 1, 10 to 17 later dereference.
                if (extraColumns[0]) {
                    department.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
                }
                if (extraColumns[1]) {
                    department.setDeliveryPointAddress(new Address(rs.getLong(idx++)));
                }
                if (extraColumns[2]) {
                    department.setCostCenter(new CostCenter(rs.getLong(idx++)));
                }

                // create days
                ArrayList allDays = new ArrayList();
                department.setAllDeliveryDays(allDays);
                int dayID = 0;

                // chain
                if (columns[0]) {
                    String chain = rs.getString(idx++);

                    if (!rs.wasNull()) {
                        Chain ch = new Chain();
                        ch.setCode(chain);
                        department.getCustomer().setChain(ch);
                    }
                }
                if (columns[1]) {
                    department.getCustomer().getDefaultBU().setCode(rs.getString(idx++));
                }
                if (columns[2]) {
                    department.getCustomer().setName(rs.getString(idx++));
                }
                if (columns[3]) {
                    department.getCustomer().setNumber(rs.getLong(idx++));
                }

                if (columns[4]) {
                    // dep.departmentnumber
                    department.setNumber(rs.getLong(idx++));
                }
                if (columns[5]) {
                    // dep.description
                    department.setDescription(rs.getString(idx++));
                }
                if (columns[6]) {
                    // dp.distributionpointnumber
                    department.setConsumptionPointNumber(rs.getLong(idx++));
                }
                if (columns[7]) {
                    // dp.description
                    department.setConsumptionPointDesc(rs.getString(idx++));
                }
                if (columns[8]) {
                    department.setDeliveryPointCode(rs.getString(idx++));
                }
                if (columns[9]) {
                    department.setDeliveryPointDesc(rs.getString(idx++));
                }
                if (columns[10]) {
                    department.getDeliveryPointAddress().setStreet(rs.getString(idx++));
                }
                if (columns[11]) {
                    department.getDeliveryPointAddress().setStreet2(rs.getString(idx++));
                }
                if (columns[12]) {
                    department.getDeliveryPointAddress().setZipCode(rs.getString(idx++));
                }
                if (columns[13]) {
                    department.getDeliveryPointAddress().setCity(rs.getString(idx++));
                }

                if (columns[14]) {
                    // cc.code
                    department.getCostCenter().setCode(rs.getString(idx++));
                }
                if (columns[15]) {
                    // cc.description
                    department.getCostCenter().setDescription(rs.getString(idx++));
                }
                if (columns[16]) {
                    // cc.ponumber
                    department.getCostCenter().setPONumber(rs.getString(idx++));
                }

                if (columns[17]) {
                    department.getCustomer().getDefaultBU().setDescription(rs.getString(idx++));
                }

                if (columns[18]) {
                    department.setSystemUserID(rs.getLong(idx++));
                }
                if (columns[19]) {
                    department.setTimestamp(rs.getTimestamp(idx++));
                }

                if (columns[20]) {
                    department.setOccupancy(rs.getShort(idx++));
                }

                // A non-NULL day column adds a Day whose ID and number are its slot: column 21
                // adds day 1, and column 27 adds day 7.
                if (columns[21]) {
                    dayID = rs.getInt(idx++);
                    if (!rs.wasNull()) {
                        Day d = new Day(dayID);
                        d.setDayNumber((byte) 1);
                        department.getAllDeliveryDays().add(d);
                    }
                }

                if (columns[22]) {
                    dayID = rs.getInt(idx++);
                    if (!rs.wasNull()) {
                        Day d = new Day(2);
                        d.setDayNumber((byte) 2);
                        department.getAllDeliveryDays().add(d);
                    }
                }
                if (columns[23]) {
                    dayID = rs.getInt(idx++);
                    if (!rs.wasNull()) {
                        Day d = new Day(3);
                        d.setDayNumber((byte) 3);
                        department.getAllDeliveryDays().add(d);
                    }
                }
                if (columns[24]) {
                    dayID = rs.getInt(idx++);
                    if (!rs.wasNull()) {
                        Day d = new Day(4);
                        d.setDayNumber((byte) 4);
                        department.getAllDeliveryDays().add(d);
                    }
                }
                if (columns[25]) {
                    dayID = rs.getInt(idx++);
                    if (!rs.wasNull()) {
                        Day d = new Day(5);
                        d.setDayNumber((byte) 5);
                        department.getAllDeliveryDays().add(d);
                    }
                }
                if (columns[26]) {
                    dayID = rs.getInt(idx++);
                    if (!rs.wasNull()) {
                        Day d = new Day(6);
                        d.setDayNumber((byte) 6);
                        department.getAllDeliveryDays().add(d);
                    }
                }
                if (columns[27]) {
                    dayID = rs.getInt(idx++);
                    if (!rs.wasNull()) {
                        Day d = new Day(7);
                        d.setDayNumber((byte) 7);
                        department.getAllDeliveryDays().add(d);
                    }
                }

                al.add(department);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Turns the SRCH_ business unit, customer, chain, delivery point and distribution point
     * criteria into " and ..." clauses. Each used condition is removed from the criteria, and only
     * IDs above zero add a clause. Values are concatenated as long literals. Example:
     * SRCH_CUSTOMER 42 gives " and c.customer_id = 42". Returns "" when none are set; a null
     * criteria object is replaced locally.
     */
    private String getSQLWhereForDynamicCollections(SelectionCriteria sc) {
        SelectionCriteria.ConditionObject co = null;

        String sql1 = "";
        long buID = -1;
        long customerID = -1;
        long chainID = -1;
        long deliveryPointID = -1;
        long distributionPointID = -1;

        if (sc == null) {
            sc = new SelectionCriteria();
        }

        // parameter search fields, removed from the criteria once used
        co = sc.getConditionForField("SRCH_BUSINESSUNIT");
        if (co != null) {
            buID = ((Long) co.value).longValue();
            sc.removeCondition(co); // not to be used later on
        }

        // name the default/invoice business unit, or a
        // customeractivites.invoice/process bu
        if (buID > 0) {
            // A business unit matches when it is the customer's default or default invoice unit,
            // or an invoice or process unit in any of the customer's activities.
            sql1 +=
                    " and ("
                            + "c.defaultbusinessunit_id = "
                            + buID
                            + " or c.defaultinvoicebusinessunit_id = "
                            + buID
                            + " or c.customer_id in \n"
                            +
                            "                   (select ca.customer_id from customeractivities ca where "
                            +
                            "ca.invoicebusinessunit_id = "
                            + buID + " or ca.processbusinessunit_id = " + buID
                            + "\n" + "                   )) \n";
        }

        // customer
        co = sc.getConditionForField("SRCH_CUSTOMER");
        if (co != null) {
            customerID = ((Long) co.value).longValue();
            sc.removeCondition(co); // not to be used later on
        }
        if (customerID > 0) {
            sql1 += " and c.customer_id = " + customerID + " \n";
        }

        // chain
        co = sc.getConditionForField("SRCH_CHAIN");
        if (co != null) {
            chainID = ((Long) co.value).longValue();
            sc.removeCondition(co); // not to be used later on
        }
        if (chainID > 0) {
            sql1 += " and chain.chain_id = " + chainID + " \n";
        }

        // deliverypoint
        co = sc.getConditionForField("SRCH_DELIVERYPOINT");
        if (co != null) {
            deliveryPointID = ((Long) co.value).longValue();
            sc.removeCondition(co); // not to be used later on
        }
        if (deliveryPointID > 0) {
            sql1 += " and dp.deliverypoint_id = " + deliveryPointID + " \n";
        }

        // distributionpoint
        co = sc.getConditionForField("SRCH_DISTRIBUTIONPOINT");
        if (co != null) {
            distributionPointID = ((Long) co.value).longValue();
            sc.removeCondition(co); // not to be used later on
        }
        if (distributionPointID > 0) {
            sql1 += " and dp.distributionpoint_id = " + distributionPointID
                    + " \n";
        }

        return sql1;
    }

    /**
     * Returns the numbers of the customer's departments that have a
     * deliveryday exclusion on the given day.
     *
     * @param dayNo
     * @param customerID
     * @param deliveryPointID
     * @return the department numbers separated by comma, or null if none
     * @throws ServerArchipelException
     */
    public String findNotDeliveredDepartmentsOnDay(long dayNo, long customerID,
            long deliveryPointID) throws ServerArchipelException
    {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        StringBuilder sb = null;

        try {
            sqlStatement =
                    "select dep.departmentnumber"
                            + "\nfrom department_link dep, deliveryday dd \n"
                            + "where dd.department_id = dep.department_id"
                            + "\nand dep.customer_link_id = ?"
                            + "\nand dd.day_id = ?\n";

            if (deliveryPointID > 0) {
                sqlStatement += "and exists( select 1 from distributionpoint dp \n"
                        + "               where dp.department_id = dep.department_id\n"
                        + "               and dp.deliverypoint_id = ?\n"
                        + "               and dp.active = 'Y'\n"
                        + "          )";
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, dayNo);

            if (deliveryPointID > 0) {
                stmt.setLong(3, deliveryPointID);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                if (sb == null) {
                    sb = new StringBuilder();
                }
                else {
                    sb.append(",");
                }
                sb.append((rs.getLong(1)));
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return sb != null ? sb.toString() : null;
    }

    /**
     * Returns a DepartmentLink built from the department_id of the link row matching number and
     * customer link, or null when none matches. A link whose department_id was cleared on removal
     * yields ID 0, since getLong returns 0 for NULL.
     */
    public DepartmentLink existsDepartmentForCustomer(long departmentNumber,
            long customerLinkID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = " SELECT D.DEPARTMENT_ID "
                + " FROM DEPARTMENT_LINK D "
                + " WHERE D.DEPARTMENTNUMBER = ? "
                + " AND D.CUSTOMER_LINK_ID = ? ";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, departmentNumber);
            stmt.setLong(2, customerLinkID);

            rs = stmt.executeQuery();
            if (rs.next() == false) {
                return null;
            }
            return new DepartmentLink(rs.getLong(1));
        }

        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Counts distinct active departments of the customer that have an active distribution point
     * and are visible to the web user: assigned ones, or all when the user has no assignments.
     * Returns -1 after a handled error.
     */
    public int countDepartmentsForWebMoveEmployment(long webUserId, long customerID)
            throws ServerArchipelException
    {
        int depCount = -1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement =
                "select count(distinct dpt.department_id)\n" +
                        "from webusercustomer wcu, department dpt, distributionpoint dp \n" +
                        "where dpt.customer_id = wcu.customer_id\n" +
                        "and dp.department_id = dpt.department_id\n" +
                        "and dpt.active = 'Y'\n" + "and dp.active = 'Y'\n" +
                        "and wcu.customer_id = ? \n" + "and wcu.webuser_id = ? \n" + "and ((dpt.department_id in (select wd.department_id\n"
                        +
                        "                             from webusercustomer wc, webuserdepartment wd\n"
                        +
                        "                            where wd.webusercustomer_id = wc.webusercustomer_id\n"
                        +
                        "                              and wc.customer_id = ? \n" +
                        "                              and wc.webuser_id = ? ))\n" +
                        " or  (not exists (select 1\n" +
                        "                    from webusercustomer wc, webuserdepartment wd\n" +
                        "                   where wd.webusercustomer_id = wc.webusercustomer_id\n" +
                        "                     and wc.customer_id = ? \n" +
                        "                     and wc.webuser_id = ? )))\n";
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, webUserId);
            stmt.setLong(3, customerID);
            stmt.setLong(4, webUserId);
            stmt.setLong(5, customerID);
            stmt.setLong(6, webUserId);
            rs = stmt.executeQuery();

            if (!rs.next()) {
                throw new ExhaustedResultSetException(getResourceBundle().getString(
                        "No_data_found"));
            }
            depCount = rs.getInt(1);
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return depCount;
    }

    /**
     * Returns the department owning the distribution point if it belongs to the customer,
     * otherwise null. With loadInfo false, only the ID is set.
     */
    public Department getDepartmentForCustomerDistributionPoint(long customerID, long distributionPointID, boolean loadInfo)
    		throws ServerArchipelException{


    	Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Department dep = null;
        String sqlStatement = null;

        sqlStatement = " select d.department_id\n" + 
        		"  from department d, distributionpoint dp\n" + 
        		" where d.customer_id = ?\n" + 
        		"   and d.department_id = dp.department_id\n" + 
        		"   and dp.distributionpoint_id = ? " ;


        try {
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, customerID);
        stmt.setLong(2, distributionPointID);

        rs = stmt.executeQuery();

        if (rs.next() == true) {
            long id = rs.getLong(1);
            if (!rs.wasNull())
            {
                dep = new Department(id);
                if(loadInfo) {
                	loadInfo(dep);
                }
            }
        }
    }
    catch (Exception e){
        ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return dep;
    }
    
    /**
     * Returns null for a null or empty ID list. Otherwise it lists the departments of all given
     * customers, with their service days on the route date. A day counts when a route stop of the
     * customer is active on that date, its route drives on a customer delivery day, and the
     * department does not exclude it. Only SQLException is caught.
     */
    public List<DepartmentDTO> getAllDepartmentsForRA(List<Long> customerIDList, Date routeDate) throws ServerArchipelException {
    	if(customerIDList!=null && !customerIDList.isEmpty()) {
	    	Connection con = Transaction.getConnection();
	        PreparedStatement stmt = null;
	        PreparedStatement stmtDeliveryDays = null;
	        ResultSet rs = null;
	        ResultSet rsDeliveryDays = null;
	        List<DepartmentDTO> list = null;
	        String sqlStatement = null;
	        String sqlStatementDeliveryDays = null;
	        try {
		        sqlStatement =
		        		"select D.DEPARTMENT_ID,\r\n" + 
		        		"       D.CUSTOMER_ID,\r\n" + 
		        		"       D.DEPARTMENTNUMBER,\r\n" + 
		        		"       D.DESCRIPTION,\r\n" + 
		        		"       D.ACTIVE\r\n" + 
		        		"  from DEPARTMENT D where " + 
		        		ABSUtil.prepareConditionsForSqlInSplitted("D.CUSTOMER_ID", customerIDList, customerIDList.size());
		        stmt = con.prepareStatement(sqlStatement);
		        rs = stmt.executeQuery();
		        
		        // LISTAGG without a delimiter joins the day IDs directly in ascending order. Days
		        // 1, 3 and 5 become "135". With no day, the aggregate yields one row holding NULL.
		        sqlStatementDeliveryDays =
		        		" select LISTAGG(DAY_ID) WITHIN group(order by DAY_ID)\r\n" + 
		        		"   from (select distinct CD.DAY_ID as DAY_ID\r\n" + 
		        		"           from CUSTOMERDELIVERYDAY CD\r\n" + 
		        		"           join DEPARTMENT D\r\n" + 
		        		"             on CD.CUSTOMER_ID = D.CUSTOMER_ID\r\n" + 
		        		"           join ROUTESTOP RS\r\n" + 
		        		"             on CD.CUSTOMER_ID = RS.CUSTOMER_ID\r\n" + 
		        		"           join ROUTE R\r\n" + 
		        		"             on RS.ROUTE_ID = R.ROUTE_ID\r\n" + 
		        		"            and CD.DAY_ID = R.DRIVINGDAY_ID\r\n" + 
		        		"            and D.DEPARTMENT_ID = ?\r\n" + 
		        		"            and RS.DATEACTIVE <= ?\r\n" + 
		        		"            and RS.DATEINACTIVE > ?\r\n" + 
		        		"            and not exists (select 1\r\n" + 
		        		"                              from DELIVERYDAY DD\r\n" + 
		        		"                             where DD.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" + 
		        		"                               and DD.DAY_ID = CD.DAY_ID))\r\n";
		        
		        list = new ArrayList<>(rs.getFetchSize());
		        while(rs.next()) {
		        	DepartmentDTO dDTO = new DepartmentDTO();
		        	dDTO.setId(rs.getLong(1));
		        	dDTO.setCustomerID(rs.getLong(2));
		        	dDTO.setDepartmentNumber(rs.getInt(3));
		        	dDTO.setDepartmentDescription(rs.getString(4));
		        	dDTO.setActiveYn("Y".equals(rs.getString(5)));
		        	
		        	// The previous iteration's result set and statement are closed before the next
		        	// prepare, so only one per-department statement is open at a time; finally
		        	// closes the last one.
		        	DbUtils.close(rsDeliveryDays, stmtDeliveryDays);
		        	stmtDeliveryDays = con.prepareStatement(sqlStatementDeliveryDays);
		        	stmtDeliveryDays.setLong(1, dDTO.getId());
		        	stmtDeliveryDays.setDate(2, routeDate);
		        	stmtDeliveryDays.setDate(3, routeDate);
		        	rsDeliveryDays = stmtDeliveryDays.executeQuery();
		        	if(rsDeliveryDays.next()) {
		        		dDTO.setServiceDays(rsDeliveryDays.getString(1));        		
		        	}	        	
		        	list.add(dDTO);
		        }
	        }
	        catch (SQLException sqle) {
	            ExceptionHandlerServer.handle(sqle);
	        }
	        finally {
	            DbUtils.close(rs, stmt);
	            DbUtils.close(rsDeliveryDays, stmtDeliveryDays);
	        }
	        return list;
    	}
    	return null;
    }
    
    /**
     * Moves every department that points to the contact person over to the replacement.
     * SYSTEMUSER_ID and TIMESTAMP are not touched here.
     */
    public void updateDepartmentsForReplacedPerson(long contactPersonID, long replaceContactPersonID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
 
        	sqlStatement = "update department d\n" + 
        			"   set d.contactperson_id = ?\n" + 
        			" where d.contactperson_id = ?";
        	stmt = con.prepareStatement(sqlStatement);
        	stmt.setLong(1, replaceContactPersonID);
        	stmt.setLong(2, contactPersonID);
        	stmt.executeUpdate();
	    }
	    catch (SQLException e) {
	        ExceptionHandlerServer.handle(e);
	    }
	    finally {
	        DbUtils.close(stmt);
	    }
    }
    
    /**
     * Lists the customer's active departments whose cost center is marked BUDGETRELEVANT, each
     * with the cost center's code and description.
     */
    @Override
    public ArrayList<Department> getAllDepartmentsForWEBBudgetRelevant(long customerID) throws ServerArchipelException
    {
    	Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Department> result = new ArrayList<Department>() ;
        try
        {
        	String sqlStatement = "select DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, DEP.COSTCENTER_ID, CC.CODE, CC.DESCRIPTION from DEPARTMENT DEP,COSTCENTER CC "
        			+ "where DEP.CUSTOMER_ID = ? and DEP.ACTIVE = 'Y' AND CC.COSTCENTER_ID = DEP.COSTCENTER_ID\n" + 
        			"   AND CC.BUDGETRELEVANT = 'Y'";
        	
        	stmt = con.prepareStatement(sqlStatement);
        	stmt.setLong(1, customerID);
        	

        	rs = stmt.executeQuery();

        	while (rs.next())
        	{
        		Department department = new Department(rs.getLong(1));
        		department.setNumber(rs.getLong(2));
        		department.setDescription(rs.getString(3));
        		CostCenter cc = new CostCenter(rs.getLong(4));
        		cc.setCode(rs.getString(5));
        		cc.setDescription(rs.getString(6));
        		department.setCostCenter(cc);
        		result.add(department);
        	}
        	
        	return result;
        }
        catch (Exception e)
        {
        	ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return result;

    }
    
    /**
     * Returns the department's number, or -1 when it does not exist or a handled error occurs.
     */
    public long getDepartmentNumberById(long departmentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        long departmentNumber = -1;
        try {
        	sqlStatement = "select d.departmentnumber from department d where d.department_id = ? ";
        	stmt = con.prepareStatement(sqlStatement);
        	stmt.setLong(1, departmentID);

        	rs = stmt.executeQuery();

        	if(rs.next()){
        		departmentNumber = rs.getLong(1);
        	}
	    }
        catch (Exception e)
        {
        	ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return departmentNumber;
    }
    
    /**
     * Returns the ID of the customer's department with that number, or -1 when none exists or a
     * handled error occurs.
     */
    public long getDepartmentIdByNumber(long custID, long departmentNumber) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        long depId = -1;
        try {
        	sqlStatement = "select d.department_id from department d where d.departmentnumber = ? and d.customer_id = ?";
        	stmt = con.prepareStatement(sqlStatement);
        	stmt.setLong(1, departmentNumber);
        	stmt.setLong(2, custID);
        	
        	rs = stmt.executeQuery();

        	if(rs.next()){
        		depId = rs.getLong(1);
        	}
	    }
        catch (Exception e)
        {
        	ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return depId;
    }
    
    /**
     * Finds the department through the distribution point of the wearer employment, and returns -1
     * when there is none.
     */
    @Override
    public long getDepartmentIDForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try
        {
            sqlStatement =   "select dp.department_id\r\n" + 
            				 "  from weareremployment we, distributionpoint dp\r\n" + 
            				 " where we.distributionpoint_id = dp.distributionpoint_id\r\n" + 
            				 "   and we.weareremployment_id = ? \r\n";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerEmploymentID);

            rs = stmt.executeQuery();

            if (rs.next() == false)
            {
                return -1;
            }
            return rs.getLong(1);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return -1;
    }
    
    /**
     * Any exception from the module lookup counts as "no flex fields", so the store and load paths
     * then skip flex fields.
     */
    private boolean hasFlexFields() {
    	boolean hasFlexFields = false;	    		
		try {
			hasFlexFields = AppServer.getInstance().hasModule("FLEXFIELDS");
		}catch(Exception ex) {
			hasFlexFields = false;
		}
		
		return hasFlexFields; 
	}
    
    /**
     * Sets the plant department on every department of the customer, active or not, stamping user
     * and time.
     */
    @Override
    public void updatePlantDepartmensForCustomerDepartments(long customerID, long plantDepartmentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
 
        	sqlStatement = "update DEPARTMENT\r\n" + 
        			"   set PLANTDEPARTMENT_ID = ?,\r\n" + 
        			"       SYSTEMUSER_ID      = ?,\r\n" + 
        			"       timestamp          = ?\r\n" + 
        			" where CUSTOMER_ID = ?";
        	stmt = con.prepareStatement(sqlStatement);
        	int index = 1;
        	stmt.setLong(index++, plantDepartmentID);
        	stmt.setLong(index++, getSysUserID());
        	stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        	stmt.setLong(index++, customerID);
        	stmt.executeUpdate();
	    }
	    catch (SQLException e) {
	        ExceptionHandlerServer.handle(e);
	    }
	    finally {
	        DbUtils.close(stmt);
	    }
    }
}
