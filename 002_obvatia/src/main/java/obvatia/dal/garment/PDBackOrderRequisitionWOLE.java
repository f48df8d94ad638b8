/*
 * Reads and writes BACKORDERREQUISITIONWOLE rows, each of which links one back order execution
 * WOLE to one purchase requisition and records the system user and write time. The constructor
 * fills the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO strings from the
 * private builders below, and create, store and loadInfo bind their prepared statements in the
 * placeholder order those strings define. The query methods take the connection from
 * Transaction.getConnection(), close only their result set and statement through DbUtils, and pass
 * any exception to ExceptionHandlerServer.handle. Beyond plain row mapping, the class lists the
 * work orders behind a requisition's executions, creates links in bulk from a comma-separated ID
 * list, and runs lookup and existence checks across the back order tables.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.BackOrderExecution;
import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.bl.garment.BackOrderRequisitionWOLE;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Rows are read by column position in the order ID, back order execution WOLE ID, purchase
 * requisition ID, system user ID, timestamp, so getCollection and loadInfo depend on the select
 * lists keeping that order.
 */
@Repository
public final class PDBackOrderRequisitionWOLE extends PersistenceDelegate<BackOrderRequisitionWOLE> implements IPDBackOrderRequisitionWOLE
{
    /**
    *  Constructor: Sets the statements needed for storing the Object's attributes
    */
    public PDBackOrderRequisitionWOLE()
    {
        // Each instance builds its statement text once here; the placeholder order of the insert
        // and update strings is what createOrStore binds against.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
    
   /**
     * Used to retrieve the BackOrderRequisitionWOLE records matching the selection criteria
     * @param  SelectionCriteria sc
     * @return ArrayList
     * */
    @Override
    public ArrayList<BackOrderRequisitionWOLE> getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        // The connection belongs to the current transaction and is not closed here; only the
        // result set and statement are released in the finally block.
        Connection con = Transaction.getConnection();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<BackOrderRequisitionWOLE> al = null;
        try
        {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
            {
                // getSQLWhere returns null when the criteria add no filter, and the bare select is
                // then run unchanged.
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)
            {
                // Variables are bound only when a clause was appended, because the bare select has
                // no placeholders.
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only a driver hint and serves here as the starting list capacity;
            // zero is a valid capacity.
            al = new ArrayList(rs.getFetchSize());
            // in order to keep the ObjectID's from the database, the objects need to be created not in loadInfo()!
            while (rs.next())
            {                
                long id = rs.getLong(1);
                // Column 1 has already been read as the ID, so the index is moved to 2 and the
                // four reads below take columns 2 to 5.
                int index = 1;
                ++index;
                BackOrderRequisitionWOLE backorderrequisitionwole = new BackOrderRequisitionWOLE(id);
                // The related objects are created from their IDs only; none of their other fields
                // are loaded here.
                backorderrequisitionwole.setBackOrderExecutionWOLE(new BackOrderExecutionWOLE(rs.getLong(index++)));
                backorderrequisitionwole.setPurchaseRequisition(new PurchaseRequisition(rs.getLong(index++)));
                backorderrequisitionwole.setSystemUserID(rs.getLong(index++));
                backorderrequisitionwole.setTimestamp(rs.getTimestamp(index++));
                
                al.add(backorderrequisitionwole);
            }
        }
        catch (Exception e)
        {            
            // If the handler returns instead of throwing, the method returns null when the failure
            // came before the list was created, or the rows collected so far.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        
        return al;
    }
    
    /**
     * Used to initialize the dependant objects with their Ids
     * @param stmt, BackOrderRequisitionWOLE backorderrequisitionwole
     */
    @Override
    public void loadInfo(PreparedStatement stmt, BackOrderRequisitionWOLE backorderrequisitionwole) throws Exception
    {
        int index = 1;
        ResultSet rs = null;
        
        try
        {
            // LOAD has a single placeholder, the record ID, so the object must already carry its
            // ID.
            stmt.setLong(index++, backorderrequisitionwole.getID());
            rs = stmt.executeQuery();
            if (!rs.next())
            {
                // A missing row is reported as a SQLException whose vendor code is NO_DATA_FOUND,
                // with empty reason and SQL state.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            
            // The index restarts at 2 because column 1 is the ID the object already has.
            index = 2;
            backorderrequisitionwole.setBackOrderExecutionWOLE(new BackOrderExecutionWOLE(rs.getLong(index++)));
            backorderrequisitionwole.setPurchaseRequisition(new PurchaseRequisition(rs.getLong(index++)));
            backorderrequisitionwole.setSystemUserID(rs.getLong(index++));
            backorderrequisitionwole.setTimestamp(rs.getTimestamp(index++));
        }
        finally
        {
            // Only the result set is closed; the statement was handed in by the caller, which
            // keeps ownership of it.
            DbUtils.close(rs);
        }
    }
    
    /**
     * Used to load the Object's details
     * @param BackOrderRequisitionWOLE backorderrequisitionwole
     */
    @Override
    public void loadDetails(BackOrderRequisitionWOLE backorderrequisitionwole)throws ServerArchipelException
    {}
    
    /** This method executes either the CREATE or STORE Sql statement
     * 
     * @param PreparedStatement stmt PreparedStatement, BackOrderRequisitionWOLE backorderrequisitionwole object, long sysUserID, boolean createOperation
     * @return nextID
     * @exception SQLException
     */
    public long createOrStore(PreparedStatement stmt, BackOrderRequisitionWOLE backorderrequisitionwole, long sysUserID, boolean createOperation) throws Exception
    {
        // id stays 0 on the update path, so store gets 0 back and discards it.
        long id = 0L;
        int index = 1;
        
        if (createOperation)
        {
            try
            {
                // Any failure while fetching the next table ID is reported as a SQLException
                // carrying the localized msgFail_to_get_nextID message.
                id = getTableNextID(Transaction.getConnection(), "BACKORDERREQUISITIONWOLE");
            }
            catch (Exception ex)
            {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            
            // The new ID is set on the object before the insert runs, so the object keeps it even
            // if executeUpdate then fails.
            backorderrequisitionwole.setID(id);
            stmt.setLong(1, backorderrequisitionwole.getID());
            // Moving the index to 2 shifts the shared binds: on insert they fill positions 2 to 5,
            // on update they fill 1 to 4 and the ID goes to 5 in the where clause.
            ++index;
        }
        
        // Both related objects must be set beforehand; a null one makes the getID() call fail
        // before anything is written.
        stmt.setLong(index++, backorderrequisitionwole.getBackOrderExecutionWOLE().getID());
        stmt.setLong(index++, backorderrequisitionwole.getPurchaseRequisition().getID());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the current server time, not the timestamp held on the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        
        if (!createOperation)
        {
            stmt.setLong(index++, backorderrequisitionwole.getID());
        }
        
        int rows = stmt.executeUpdate();
        // Only an update is checked: zero affected rows means the record no longer exists and is
        // reported as NO_DATA_FOUND; the insert row count is not checked.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        
        return id;
    }
    
    /**
     * Executes the Create Sql statement.
     * @param stmt
     * @param BackOrderRequisitionWOLE backorderrequisitionwole
     * @return nextID
     * @exception SQLException
     */
    @Override
    public long create(PreparedStatement stmt, BackOrderRequisitionWOLE backorderrequisitionwole, long sysUserID) throws Exception
    {        
        return createOrStore(stmt, backorderrequisitionwole, sysUserID, true);
    }
    
    /**
     * Executes the Store Sql statement.    
     * @param stmt
     * @param BackOrderRequisitionWOLE backorderrequisitionwole
     * @exception SQLException
     */
    @Override
    public void store(PreparedStatement stmt, BackOrderRequisitionWOLE backorderrequisitionwole, long sysUserID) throws Exception
    {
        createOrStore(stmt, backorderrequisitionwole, sysUserID, false);
    }
    
    private static String getSQLSelectAll()
    {
        // The always-true where 0=0 lets getCollection append any criteria with a leading AND,
        // whether or not it adds a filter.
        return " select BACKORDERREQUISITIONWOLE_ID, BACKORDEREXECUTIONWOLE_ID, PURCHASEREQUISITION_ID, SYSTEMUSER_ID, TIMESTAMP " +
            " from BACKORDERREQUISITIONWOLE " +
            " where 0=0";
    }
    
    private static String getSQLSelectOneRecord()
    {
        return " select BACKORDERREQUISITIONWOLE_ID, BACKORDEREXECUTIONWOLE_ID, PURCHASEREQUISITION_ID, SYSTEMUSER_ID, TIMESTAMP " +
            " from BACKORDERREQUISITIONWOLE " +
            " where BACKORDERREQUISITIONWOLE_ID = ? ";
    }

    private static String getSQLInsert()
    {
        // getParams(5) supplies the values list for the five columns, which createOrStore binds in
        // positions 1 to 5 with the new ID first.
        return " insert into BACKORDERREQUISITIONWOLE " +
            " (BACKORDERREQUISITIONWOLE_ID, BACKORDEREXECUTIONWOLE_ID, PURCHASEREQUISITION_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
            " values ( " + getParams(5) + " )";
    }
    
    private static String getSQLUpdate()
    {
        // The ID comes last here, which matches createOrStore binding it after the four shared
        // values when createOperation is false.
        return " update BACKORDERREQUISITIONWOLE " +
            " set  BACKORDEREXECUTIONWOLE_ID = ?, PURCHASEREQUISITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
            " where BACKORDERREQUISITIONWOLE_ID = ? ";
    }

    private static String getSQLDelete()
    {
        // Deletion binds only the record ID.
        return " delete from BACKORDERREQUISITIONWOLE where BACKORDERREQUISITIONWOLE_ID = ? ";
    }
    
    private static String getLockAndGetUpdateInfo()
    {
        // FOR UPDATE locks the selected row for the rest of the transaction while returning its
        // last writer and write time.
        return  " select SYSTEMUSER_ID, TIMESTAMP " +
            " from BACKORDERREQUISITIONWOLE " +
            " where BACKORDERREQUISITIONWOLE_ID = ? for update ";
    }
    
    @Override
    public ArrayList<BackOrderExecution> getBackOrderExecutionWOLECollectionForPurchaseRequisition(long purchaseRequisitionID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<BackOrderExecution> al = null;
        try
        {
            // Starting from every link to the given requisition, the joins walk from execution
            // WOLE to back order WOLE, then to the work order line emblem, the work order line and
            // the work order, giving one row per link; the two scalar subqueries return the
            // customer and wearer numbers, or NULL when the work order has no such link.
            String sqlStatement =
                "SELECT WO.WORKORDER_ID," + "\n" +          // 1
                "       WO.WORKORDERNUMBER," + "\n" +       // 2
                "       WO.WEAREREMPLOYMENT_LINK_ID," + "\n" + // 3
                "       WO.CUSTOMER_LINK_ID, " + "\n" +     // 4
                "       WO.ORIGIN," + "\n" +                // 5
                "       WO.SUBTYPE," + "\n" +               // 6
                "       BOWOLE.BACKORDERWOLE_ID," + "\n" + // 7
                "       (SELECT C.CUSTOMERNUMBER" + "\n" +
                "          FROM CUSTOMER C" + "\n" +
                "         WHERE WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID)," + "\n" +  // 8
                "       (SELECT W.WEARERNUMBER" + "\n" +
                "          FROM WEAREREMPLOYMENT WE, WEARER W" + "\n" +
                "         WHERE WE.WEARER_ID = W.WEARER_ID" + "\n" +
                "           AND WE.WEAREREMPLOYMENT_ID = WO.WEAREREMPLOYMENT_LINK_ID)," + "\n" + // 9
                "       BOEWOLE.QUANTITYORDERED" + "\n" + // 10
                "  FROM BACKORDEREXECUTIONWOLE   BOEWOLE," + "\n" +
                "       BACKORDERWOLE            BOWOLE," + "\n" +
                "       BACKORDERREQUISITIONWOLE BORWOLE," + "\n" +
                "       WORKORDERLINEEMBLEM      WOLE," + "\n" +
                "       WORKORDERLINE            WOL," + "\n" +
                "       WORKORDER                WO" + "\n" +
                " WHERE BOEWOLE.BACKORDERWOLE_ID = BOWOLE.BACKORDERWOLE_ID" + "\n" +
                "   AND BOWOLE.WORKORDERLINEEMBLEM_ID = WOLE.WORKORDERLINEEMBLEM_ID" + "\n" +
                "   AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID" + "\n" +
                "   AND WOL.WORKORDER_ID = WO.WORKORDER_ID" + "\n" +
                "   AND BOEWOLE.BACKORDEREXECUTIONWOLE_ID =" + "\n" +
                "       BORWOLE.BACKORDEREXECUTIONWOLE_ID" + "\n" +
                "   AND BORWOLE.PURCHASEREQUISITION_ID = ?" + "\n";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, purchaseRequisitionID);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            long id = 0;
            while (rs.next())
            {
                // The index restarts at 1 for every row and is advanced once per column, through
                // to column 10.
                int index = 1;
                id = rs.getLong(index++);
                WorkOrder wo = new WorkOrder(id);
                wo.setWorkOrderNumber(rs.getLong(index++));

                long weID = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing link apart
                // from an ID of 0.
                if (!rs.wasNull())
                {
                    wo.setWearerEmployment(new WearerEmployment(weID));
                }
                else
                {
                    wo.setWearerEmployment(null);
                }

                long customerID = rs.getLong(index++);
                if (!rs.wasNull())
                {
                    wo.setCustomer(new Customer(customerID));
                }
                else
                {
                    wo.setCustomer(null);
                }

                wo.setOrigin(rs.getInt(index++));
                wo.setSubType(rs.getInt(index++));

                // derive the work order type from wearer employment, origin, subtype and customer
                if (wo.getWearerEmployment() != null)
                {
                    // A linked wearer employment gives type 1 whatever the origin or subtype.
                    wo.setWorkOrderType(1);
                }
                else
                {
                  // Without a wearer, the origin decides: 8 gives 6, 6 gives 4, 7 gives 5, 12
                  // gives 121, and 9 gives 7 for subtype 0 or 91 otherwise; any other origin gives
                  // 2 with no customer and 3 with one. Example: origin 9, subtype 2, no wearer
                  // gives 91.
                  if (wo.getOrigin() == 8) {
                    wo.setWorkOrderType(6);
                  } else if (wo.getOrigin() == 6) {
                    wo.setWorkOrderType(4);
                  } else if (wo.getOrigin() == 7) {
                    wo.setWorkOrderType(5);
                  } else if (wo.getOrigin() == 8) {
                    wo.setWorkOrderType(6);
                  } else if (wo.getOrigin() == 9) {
                    wo.setWorkOrderType(wo.getSubType() == 0 ? 7 : 91);
                  } else if (wo.getOrigin() == 12) {
                    wo.setWorkOrderType(121);
                  } else if (wo.getCustomer() == null) {
                    wo.setWorkOrderType(2);
                  } else {
                    wo.setWorkOrderType(3);
                  }
                }
                
                // Column 7 is BACKORDERWOLE_ID, so each returned BackOrderExecution carries the
                // back order WOLE ID, not the execution WOLE ID.
                BackOrderExecution boe = new BackOrderExecution(rs.getLong(index++));
                boe.setWorkOrderNumber(wo.getWorkOrderNumber());
                boe.setWorkOrderType(wo.getWorkOrderType());
                
                long customerNo = rs.getLong(index++);
                if (!rs.wasNull())
                {
                    boe.setCustomerNumber(customerNo);
                }
                else
                {
                    // A NULL customer number from the subquery is stored as 0.
                    boe.setCustomerNumber(0L);
                }
                // The wearer number is read only when a wearer employment was linked and is
                // otherwise 0; the index moves past column 9 either way, so the quantity is still
                // read from column 10.
                boe.setWearerNumber(wo.getWearerEmployment() != null ? rs.getInt(index) : 0L);
                ++index;
                boe.setQuantityOrdered(rs.getInt(index++));
                boe.setRequestedDeliveryDate(wo.getRequestDate());

                al.add(boe);
            }
        }
        catch (Exception e)
        {
            // Handled like getCollection: if the handler returns, the result is null or the rows
            // built before the failure.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    @Override
    public void createBackOrderRequisitionWOLEForPReqExecutionList(long purchaseRequisitionID, String boExecWoleList) throws ServerArchipelException
    {
        // The limit -1 keeps trailing empty entries, so "12,,15" or "12," yields an empty string
        // that makes Long.parseLong throw NumberFormatException; entries with spaces such as " 15"
        // fail the same way, and rows created for earlier entries are not undone here.
        String [] boExecWoleIDs = boExecWoleList.split(",", -1);
        for (String boExecWoleID : boExecWoleIDs)
        {
            // Each entry yields one new row linking the same requisition to that execution WOLE;
            // the object starts without an ID and gets one only on the insert path.
            BackOrderRequisitionWOLE borWole = new BackOrderRequisitionWOLE();
            borWole.setPurchaseRequisition(new PurchaseRequisition(purchaseRequisitionID));
            borWole.setBackOrderExecutionWOLE(new BackOrderExecutionWOLE(Long.parseLong(boExecWoleID)));
            create(borWole);
        }
    }
    
    @Override
    public BackOrderRequisitionWOLE getBackOrderRequisitionWOLE(long purchaseRequisitionID, long backOrderLineEmblemID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        BackOrderRequisitionWOLE boler = null;
        try
        {
            // The second parameter is compared with BACKORDERWOLE_ID, so the caller passes a back
            // order WOLE ID.
            String sqlStatement =
                "SELECT BOR.BACKORDERREQUISITIONWOLE_ID" + "\n" +
                "  FROM PURCHASEREQUISITION      PR," + "\n" +
                "       BACKORDERREQUISITIONWOLE BOR," + "\n" +
                "       BACKORDEREXECUTIONWOLE   BOE," + "\n" +
                "       BACKORDERWOLE            BOL" + "\n" +
                " WHERE PR.PURCHASEREQUISITION_ID = BOR.PURCHASEREQUISITION_ID" + "\n" +
                "   AND BOR.BACKORDEREXECUTIONWOLE_ID = BOE.BACKORDEREXECUTIONWOLE_ID" + "\n" +
                "   AND BOE.BACKORDERWOLE_ID = BOL.BACKORDERWOLE_ID" + "\n" +
                "   AND PR.PURCHASEREQUISITION_ID = ?" + "\n" +
                "   AND BOL.BACKORDERWOLE_ID = ?" + "\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, purchaseRequisitionID);
            stmt.setLong(2, backOrderLineEmblemID);
            rs = stmt.executeQuery();
            // -1 marks "no row"; only the first row is used, and an ID of 0 or less is also
            // treated as not found, leaving the result null.
            long id = -1L;
            if (rs.next())
            {
              id = rs.getLong(1);
            }
            if (id > 0)
            {
              boler = new BackOrderRequisitionWOLE(id);
              // load fills the remaining fields through the LOAD statement, using the ID found
              // above.
              load(boler);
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
        
        return boler;
    }

    @Override
    public ArrayList<Long> getBackOrderExecutionWOLEIDs(long purchaseRequisitionID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The list is created before the query, so a requisition with no links gives an empty list
        // rather than null.
        ArrayList<Long> boeIDs = new ArrayList<Long>();
        try
        {
            String sqlStatement =
                "SELECT BOR.BACKORDEREXECUTIONWOLE_ID" + "\n" +
                "  FROM BACKORDERREQUISITIONWOLE BOR" + "\n" +
                " WHERE BOR.PURCHASEREQUISITION_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, purchaseRequisitionID);
            rs = stmt.executeQuery();
            long id = -1L;
            while (rs.next())
            {
              id = rs.getLong(1);
              boeIDs.add(id);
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
        
        return boeIDs;
    }

    @Override
    public boolean existsBackOrderRequisitionWOLEForWOLE(long workOrderLineEmblemID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try
        {
            // Any matching row is enough: the check looks only at whether a first row exists, so
            // several links still give true.
            String sqlStatement =
                "SELECT BOR.BACKORDERREQUISITIONWOLE_ID" + "\n" +
                "  FROM BACKORDERREQUISITIONWOLE BOR," + "\n" +
                "       BACKORDEREXECUTIONWOLE   BOE," + "\n" +
                "       BACKORDERWOLE            BOL" + "\n" +
                " WHERE BOR.BACKORDEREXECUTIONWOLE_ID = BOE.BACKORDEREXECUTIONWOLE_ID" + "\n" +
                "   AND BOE.BACKORDERWOLE_ID = BOL.BACKORDERWOLE_ID" + "\n" +
                "   AND BOL.WORKORDERLINEEMBLEM_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineEmblemID);
            rs = stmt.executeQuery();
            if (rs.next())
            {
              result = true;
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
        
        return result;
    }
}
