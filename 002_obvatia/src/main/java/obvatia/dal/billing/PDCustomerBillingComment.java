/*
 * Reads and writes customer billing comments in CUSTOMERBILLINGCOMMENT, where a row is keyed by
 * customer id and a numeric type: type 1 is the invoice comment and type 2 the statement comment.
 * A comment's own ID is the customer id, so that id also serves as the parent id. The query
 * methods take the connection of the current Transaction, map result columns by position into a
 * CustomerBillingComment, hand caught exceptions to ExceptionHandlerServer and close their
 * statement in finally. Inserts and updates share createOrStore, which the create and store
 * overrides call with a statement supplied by the caller.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data access object for the CustomerBillingComment persistence object. It handles the invoice/statement
 * comments of a customer.
 * 
 */
@Repository
public final class PDCustomerBillingComment extends PDPOChild<CustomerBillingComment>
        implements IPDCustomerBillingComment {

    /**
     * {@inheritDoc}
     */
    @Override
    public CustomerBillingComment loadInvoiceComment(final long parentID) throws ServerArchipelException {
        // No date filter is applied, so the first matching invoice row is returned, or null when
        // the customer has none.
        return loadComment(parentID, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CustomerBillingComment loadStatementComment(final long parentID) throws ServerArchipelException {
        return loadComment(parentID, 2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList loadAll(final long parentID) throws ServerArchipelException {
        // The list always holds exactly one element, the invoice comment, which is null when the
        // customer has none; statement comments are not included.
        ArrayList data = new ArrayList();
        data.add(loadComment(parentID, 1));
        return data;
    }

    @Override
    public CustomerBillingComment loadComment(final long parentID, final int p_Type)
            throws ServerArchipelException {
        // Delegates with active false, so the date argument is ignored and no validity window is
        // applied.
        return loadComment(parentID, p_Type, false, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CustomerBillingComment loadComment(final long parentID, final int p_Type, boolean active, Date date)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CustomerBillingComment customerbillingcomment = null;

        try {
            // With active set, the comment must be valid on the given date: it starts on or before
            // that date and ends strictly after it, so a comment whose end date equals the given
            // date is already excluded.
            String sqlStatement = "select CUSTOMER_ID,TYPE,ENDDATE,STARTDATE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP"
                    + " FROM CUSTOMERBILLINGCOMMENT WHERE CUSTOMER_ID = ? AND TYPE = ? " +
                    (active ? " and (STARTDATE <= ? and ENDDATE > ?) " : "");
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, parentID);
            stmt.setInt(2, p_Type);

            if (active) {
                // STARTDATE <= date, ENDDATE > date
                stmt.setDate(3, date);
                stmt.setDate(4, date);
            }

            rs = stmt.executeQuery();

            // Only the first row is read, even if several match.
            if (rs.next()) {
                long id = rs.getLong(1);
                customerbillingcomment = new CustomerBillingComment();
                customerbillingcomment.setID(id);
                customerbillingcomment.setType(rs.getInt(2));
                customerbillingcomment.setEndDate(rs.getDate(3));
                customerbillingcomment.setStartDate(rs.getDate(4));
                customerbillingcomment.setDescription(rs.getString(5));
                customerbillingcomment.setSystemUserID(rs.getLong(6));
                customerbillingcomment.setTimestamp(rs.getTimestamp(7));
                customerbillingcomment.setDbFlag('U');

            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Null when no row matched.
        return customerbillingcomment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load(final CustomerBillingComment po) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        ResultSet rs = null;

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            CustomerBillingComment customerbillingcomment = po;
            // Looks the row up by the object's ID, which holds the customer id, and by its type,
            // then overwrites only the dates, description, user and timestamp on the passed
            // object; ID and type are left unchanged.
            stmt.setLong(1, customerbillingcomment.getID());
            stmt.setInt(2, customerbillingcomment.getType());
            rs = stmt.executeQuery();

            // An empty result becomes an SQLException carrying the NO_DATA_FOUND code, so it goes
            // through the same handler as database errors.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            customerbillingcomment.setEndDate(rs.getDate(3));
            customerbillingcomment.setStartDate(rs.getDate(4));
            customerbillingcomment.setDescription(rs.getString(5));
            customerbillingcomment.setSystemUserID(rs.getLong(6));
            customerbillingcomment.setTimestamp(rs.getTimestamp(7));
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);

        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Binds the comment to the insert or update statement and executes it.
     */
    public long createOrStore(final PreparedStatement stmt, final long parentID,
            final PersistentObject po, final long sysUserID, boolean createOperation)
            throws SQLException {

        // The parameter order depends on the operation. An insert binds customer id and type as 1
        // and 2 and the data as 3 to 7, matching the insert column list. An update binds the data
        // as 1 to 5 and the key as 6 and 7 for the where clause. The running index keeps the
        // shared middle block in step with either layout.
        CustomerBillingComment customerbillingcomment = (CustomerBillingComment) po;
        int index = 1;
        if (createOperation) {
            stmt.setLong(index++, customerbillingcomment.getID());
            stmt.setInt(index++, customerbillingcomment.getType());
        }
        stmt.setDate(index++, customerbillingcomment.getEndDate());
        stmt.setDate(index++, customerbillingcomment.getStartDate());
        stmt.setString(index++, customerbillingcomment.getDescription());
        // The system user id comes from the argument rather than the object, and the timestamp is
        // always the current time, so values set on the object for these two fields are not
        // written.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
            stmt.setInt(index++, customerbillingcomment.getType());
        }

        // For an update, zero affected rows means no comment with that customer and type exists
        // and is reported as NO_DATA_FOUND; an insert does not check the count.
        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // The result is 1 whatever the number of affected rows.
        return 1;
    }

    @Override
    public long create(final PreparedStatement stmt, final long parentID, final CustomerBillingComment po,
            final long sysUserID) throws SQLException {
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    @Override
    public void store(final PreparedStatement stmt, final long parentID, final CustomerBillingComment po,
            final long sysUserID) throws SQLException {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void remove(final PreparedStatement stmt, final long parentID, final CustomerBillingComment po)
            throws SQLException {
        CustomerBillingComment cbc = po;

        // Binds customer id and type in the order of the delete statement's where clause.
        stmt.setLong(1, cbc.getID());
        stmt.setLong(2, cbc.getType());
        stmt.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeCustomerBillingComment(final long customer_id, final int type)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, customer_id);
            stmt.setInt(2, type);

            // Deleting nothing counts as an error: zero rows raises NO_DATA_FOUND, which goes to
            // the handler.
            int rows = stmt.executeUpdate();

            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * constructs the CustomerBillingComment PDO object.
     */
    public PDCustomerBillingComment() {
        // The three statements are passed to the superclass as insert, update and delete; their
        // placeholder orders must match createOrStore and remove.
        super("insert into CUSTOMERBILLINGCOMMENT" +
              " (customer_id, type, enddate, startdate, description, systemuser_id " +
              "\t, timestamp) values (?, ?, ?, ?, ?, ?, ?)"
              , "update CUSTOMERBILLINGCOMMENT" +
              " set enddate = ?, startdate = ?, description = ?, " +
              " \tsystemuser_id = ?, timestamp = ? " +
              "  where customer_id = ? and type = ? "
              , "delete from CUSTOMERBILLINGCOMMENT" +
              " where customer_id = ? and type = ?");

        // LOAD is set after the super call and selects by customer id and type, in the column
        // order that load reads by position.
        LOAD =
                "select customer_id, type, enddate, startdate, description, systemuser_id " +
                "\t, timestamp from CUSTOMERBILLINGCOMMENT " +
                "where customer_id = ?  and type = ? ";
    }

    /**
     * no actions required after PO store.
     */
    @Override
    public void actionsAfterStorePO(final CustomerBillingComment po) throws ServerArchipelException {
        CustomerBillingComment customerbillingcomment = po;
    }

    /**
     * see super class documentation.
     */
    @Override
    public long getParentID(final PersistentObject po) {
        CustomerBillingComment customerbillingcomment = (CustomerBillingComment) po;
        // The comment's ID is the customer id, so it is returned as the parent id.
        return customerbillingcomment.getID();
    }

    /**
     * see super class documentation.
     */
    @Override
    public String getErrorMessage(final PersistentObject po) {
        CustomerBillingComment customerbillingcomment = (CustomerBillingComment) po;
        // Builds the resource label followed by type and description, for example the label then
        // "2/Please pay on time" for a statement comment.
        return getResourceBundle().getString("Customerbillingcomme") + " " +
        customerbillingcomment.getType() + "/" + customerbillingcomment.getDescription();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescriptionForStralfors(final long customerID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The window check uses today's date, taken once at the start of the call.
        Date currentdate = new Date(System.currentTimeMillis());

        String result = "";

        try {
            String sqlStatement = "select t.description from customerbillingcomment t\n" +
                                  "                       where t.type = ? \n" +
                                  "                       and t.customer_id = ? \n" +
                                  "                       and t.startdate <= ? \n" +
                                  "                       and t.enddate > ? ";

            stmt = con.prepareStatement(sqlStatement);
            // Type is fixed to 1, so only the invoice comment is considered, and it must be valid
            // today: starting on or before today and ending after it.
            stmt.setInt(1, 1);
            stmt.setLong(2, customerID);
            stmt.setDate(3, currentdate);
            stmt.setDate(4, currentdate);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                // No active comment yields an empty string; a matching row whose description is
                // SQL NULL yields null from getString.
                return result;
            }
            result = rs.getString(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CustomerBillingComment loadCommentOnDate(final long custId, final Date date,
            final int type) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CustomerBillingComment customerbillingcomment = null;
        ArrayList ar = new ArrayList();
        try {
            // With a date, only a comment whose start date equals it exactly matches; without one,
            // any comment of that type qualifies. Only the first row is returned.
            String sqlStatement = "select CUSTOMER_ID,TYPE,ENDDATE,STARTDATE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP"
                    + " FROM CUSTOMERBILLINGCOMMENT WHERE CUSTOMER_ID = ? AND TYPE = ? "
                    + (date != null ? "AND STARTDATE = ?" : " ");

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, custId);
            stmt.setInt(2, type);

            if (date != null)
             {
                stmt.setDate(3, date);
            }

            rs = stmt.executeQuery();

            if (rs.next()) {
                long id = rs.getLong(1);
                customerbillingcomment = new CustomerBillingComment();
                customerbillingcomment.setID(id);
                customerbillingcomment.setType(rs.getInt(2));
                customerbillingcomment.setEndDate(rs.getDate(3));
                customerbillingcomment.setStartDate(rs.getDate(4));
                customerbillingcomment.setDescription(rs.getString(5));
                customerbillingcomment.setSystemUserID(rs.getLong(6));
                customerbillingcomment.setTimestamp(rs.getTimestamp(7));
                customerbillingcomment.setDbFlag('U');
                ar.add(customerbillingcomment);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return customerbillingcomment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList loadCommentsOnDate(final long parentID, final int type, final Date date)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CustomerBillingComment customerbillingcomment = null;
        ArrayList ar = new ArrayList();
        try {
            // Both filters are optional: type -1 drops the type condition and a null date drops
            // the start-date condition, so the placeholders shift. For example, type -1 with a
            // date binds the date as parameter 2, while type 2 with a date binds it as parameter
            // 3.
            String sqlStatement = "select CUSTOMER_ID,TYPE,ENDDATE,STARTDATE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP"
                    + " FROM CUSTOMERBILLINGCOMMENT WHERE CUSTOMER_ID = ? "
                    + (type != -1 ? "AND TYPE = ? " : "")
                    + (date != null ? "AND STARTDATE = ?" : " ");

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            stmt.setLong(index++, parentID);
            if (type != -1 ) {
                stmt.setInt(index++, type);
            }

            if (date != null)
             {
                stmt.setDate(index++, date);
            }

            rs = stmt.executeQuery();

            // Every matching row is added, so the list is empty rather than null when nothing
            // matches.
            while (rs.next()) {
                long id = rs.getLong(1);
                customerbillingcomment = new CustomerBillingComment();
                customerbillingcomment.setID(id);
                customerbillingcomment.setType(rs.getInt(2));
                customerbillingcomment.setEndDate(rs.getDate(3));
                customerbillingcomment.setStartDate(rs.getDate(4));
                customerbillingcomment.setDescription(rs.getString(5));
                customerbillingcomment.setSystemUserID(rs.getLong(6));
                customerbillingcomment.setTimestamp(rs.getTimestamp(7));
                customerbillingcomment.setDbFlag('U');
                ar.add(customerbillingcomment);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return ar;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkIfCustomerBillingCommentExists(final long customerID, final int type)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Only presence matters, so the query selects a constant and the first row alone
            // decides the result.
            String sqlStatement = "select 1 from customerbillingcomment c where c.customer_id = ?" +
                                  "and c.type = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setInt(index, type);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }

            return true;
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            // A database error is handed to the handler and then reported as the comment not
            // existing.
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
}
