/*
 * Keeps the links between customers and budget units in the CUSTOMERBUDGETUNIT table, where each
 * link is a child of a customer. The constructor gives the insert, update and delete SQL to
 * PDPOChild, and create, store and remove bind their parameters in the order those statements
 * expect. loadAll joins each link to its budget unit to fill in the code and a description in one
 * language. load refreshes only the audit columns of a link that already exists. Exceptions raised
 * while reading are passed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerBudgetUnit  extends PDPOChild<CustomerBudgetUnit> implements IPDCustomerBudgetUnit {

    public PDCustomerBudgetUnit() {
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        // Sets the inherited statement that deletes every budget unit link of one customer, bound
        // by the customer id alone.
        REMOVE_ALL = "delete from CUSTOMERBUDGETUNIT where CUSTOMER_ID = ?";
    }

    @Override
    public ArrayList<CustomerBudgetUnit> loadAll(long parentID) throws ServerArchipelException {
        // Uses the current language of the session, so descriptions come back in the user's
        // language.
        return loadAll(parentID, super.getSession().getCurrentLanguage());
    }

    @Override
    public ArrayList<CustomerBudgetUnit> loadAll(long parentID, Language language) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<CustomerBudgetUnit> al = null;
        try {
            // The reading loop below depends on this column order: customer, budget unit, system
            // user, timestamp, code, then the description subselect as the sixth column.
            String sqlStatement = "select c.CUSTOMER_ID, c.BUDGETUNIT_ID, c.SYSTEMUSER_ID, c.TIMESTAMP, b.code \n" +
            ", " + getCFsDescriptionSubSelect("b.BUDGETUNIT_ID", "BUDGETUNIT", "" + language.getID()) +
                " from CUSTOMERBUDGETUNIT c, budgetunit b \n" +
                "WHERE c.budgetunit_id = b.budgetunit_id \n" +
                "      AND c.customer_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, parentID);
            rs = stmt.executeQuery();
            al = new ArrayList<CustomerBudgetUnit>();
            CustomerBudgetUnit customerBudgetUnit = null;
            while (rs.next()) {
                idx = 1;
                customerBudgetUnit = new CustomerBudgetUnit();
                // The customer is built from its id alone, and the object's own ID is set to the
                // budget unit id, so a link is identified by the pair of ids.
                customerBudgetUnit.setCustomer(new Customer(rs.getLong(idx++)));
                customerBudgetUnit.setID(rs.getLong(idx++));
                customerBudgetUnit.setSystemUserID(rs.getLong(idx++));
                customerBudgetUnit.setTimestamp(rs.getTimestamp(idx++));
                customerBudgetUnit.setCode(rs.getString(idx++));
                // Only one description is added, in the requested language, taken from the
                // subselect column.
                customerBudgetUnit.addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
                al.add(customerBudgetUnit);
            }
        } 
        catch(Exception e) {
            // If handle returns instead of throwing, the method returns the rows read so far, or
            // null when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                // Only the result set and the statement are closed here; the connection obtained
                // from Transaction is left open.
                DbUtils.close(rs, stmt);
            }
            catch(Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;   
    }

    @Override
    public void load(CustomerBudgetUnit customerBudgetUnit) throws ServerArchipelException {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, customerBudgetUnit.getCustomer().getID());
            stmt.setLong(index++, customerBudgetUnit.getID());
            rs = stmt.executeQuery();
            // index continues at 3: SYSTEMUSER_ID and TIMESTAMP follow the two key columns
            if (rs.next()) {
                customerBudgetUnit.setSystemUserID(rs.getLong(index++));
                customerBudgetUnit.setTimestamp(rs.getTimestamp(index++));
            } else {
                // A missing customer and budget unit pair is reported as a NO_DATA_FOUND
                // SQLException, which the catch below hands to the handler.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } 
        catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                DbUtils.close(rs, stmt);
            }
            catch(Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        } 
    }

    /**
     * Binds the insert or the update on a statement that is already prepared, and always returns
     * 0. For an insert the two key ids come first; for an update they come last, after the user
     * and the timestamp. The customer id is read from the object's customer, not from parentID.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, CustomerBudgetUnit customerBudgetUnit, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;
        if (createOperation) {
            stmt.setLong(index++, customerBudgetUnit.getCustomer().getID());
            stmt.setLong(index++, customerBudgetUnit.getID());
        }
        stmt.setLong(index++, sysUserID);
        // The timestamp is the current server time, not the timestamp held by the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, customerBudgetUnit.getCustomer().getID());
            stmt.setLong(index++, customerBudgetUnit.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that changes no row means the link does not exist. Inserts are not checked
        // here.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, CustomerBudgetUnit customerBudgetUnit, long sysUserID) throws SQLException {
        return createOrStore(stmt, parentID, customerBudgetUnit, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, CustomerBudgetUnit customerBudgetUnit, long sysUserID) throws SQLException {
        createOrStore(stmt, parentID, customerBudgetUnit, sysUserID, false);
    }

    @Override
    protected void remove(PreparedStatement stmt, long parentID, CustomerBudgetUnit po) throws SQLException {
        // The customer id comes from parentID and the budget unit id from the object, matching the
        // order of the delete statement's where clause.
        stmt.setLong(1, parentID);
        stmt.setLong(2, po.getID());
        int result = stmt.executeUpdate();
        if (result < 1) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }
    
    @Override
    public long getParentID(PersistentObject po) {
        CustomerBudgetUnit customerBudgetUnit = (CustomerBudgetUnit)po;
        // The parent is the customer that owns the link.
        return customerBudgetUnit.getCustomer().getID();
    }
    
    @Override
    public String getErrorMessage(PersistentObject po) {
        CustomerBudgetUnit customerBudgetUnit = (CustomerBudgetUnit)po;
        return customerBudgetUnit.toString();
    }

    /**
     * Only load uses this. It puts the two key columns first, so the audit columns start at index
     * 3.
     */
    private static String getSQLSelectOneRecord() {
        return " select CUSTOMER_ID, BUDGETUNIT_ID, SYSTEMUSER_ID, TIMESTAMP " +
               " from CUSTOMERBUDGETUNIT " +
               " where CUSTOMER_ID = ? and BUDGETUNIT_ID = ? ";
    }

    /**
     * The column order here matches the create branch of createOrStore: customer, budget unit,
     * user, timestamp.
     */
    private static String getSQLInsert() {
        return " insert into CUSTOMERBUDGETUNIT " +
               " (CUSTOMER_ID, BUDGETUNIT_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
               " values ( " + getParams(4) +" )";
    }

    /**
     * Only the audit columns change. The key columns are bound last, as in the store branch of
     * createOrStore.
     */
    private static String getSQLUpdate() {
        return " update CUSTOMERBUDGETUNIT " +
               " set SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
               " where CUSTOMER_ID = ? and BUDGETUNIT_ID = ? ";
    }

    private static String getSQLDelete() {
        // The parameters are bound by remove as customer id, then budget unit id.
        return " delete from CUSTOMERBUDGETUNIT where CUSTOMER_ID = ? and BUDGETUNIT_ID = ? ";
    }
}
