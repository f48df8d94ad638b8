/*
 * Maps rows of the CONTRACTPOCUSTOMER table, which links a contract purchase order to a contract
 * customer with a start and end date, to and from ContractPOCustomer objects. Each row is keyed by
 * the pair (CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID): the object's own ID holds the
 * purchase-order ID, and its ContractCustomer holds the other half of the key. The constructor
 * stores fixed SQL texts for single-row create, store, delete, load and lock. Other methods build
 * their own statements for bulk date changes, copying links to a replacement purchase order, and
 * lookups by either key. Every method runs on the connection returned by
 * Transaction.getConnection() and passes caught exceptions to ExceptionHandlerServer.handle.
 */
package obvatia.dal.contract;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractPOCustomer extends
        PersistenceDelegate<ContractPOCustomer> implements
        IPDContractPOCustomer {

    /**
     * Each SQL text lands in an inherited statement field, and its placeholder order must match
     * the binding code. loadInfo and the lock query bind the purchase-order ID and then the
     * contract-customer ID. createOrStore binds in the column order of the insert and update
     * texts.
     */
    public PDContractPOCustomer() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * A contractCustomerID condition is taken out of the criteria by hand and appended as a
     * literal; the remaining conditions are rendered by getSQLWhere and bound by doBindVariables.
     * Each row is returned with its ContractCustomer loaded through genericLoad.
     */
    @Override
    public ArrayList<ContractPOCustomer> getCollection(SelectionCriteria sc)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ContractPOCustomer> al = null;
        
        try {
            String sqlStatement = getSQLSelectAll();

            // contractCustomerID: SelectionCriteria de tipo long

            // En el caso de parametros que no sean String, el WHERE se tiene que construir 'manualmente'.
            // Cada parametro que no sea String se procesa y se saca del SelectionCriteria para despues
            // invocar el constructor de SQL.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("contractCustomerID");
            // -1 marks "no filter". Because the literal is appended only when the value is above
            // zero, a condition with 0 or a negative ID is removed from the criteria and then
            // dropped.
            long contractCustomerID = -1;
            if( co != null ){
                // The condition must come out of sc before getSQLWhere runs, so that it is neither
                // rendered twice nor bound as a string placeholder.
                contractCustomerID = (Long)co.value;
                sc.removeCondition(co);
            }
            
            // An ad-hoc statement to represent all the conditions except the ones that are of type long
            String sqlWhere = getSQLWhere(sc);

            // Append the ad-hoc conditions using the sqlWhere String
            if( sqlWhere != null ){
                // The base select ends in "where 0=0", so every extra condition can be added with
                // a leading AND.
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            
            // Append the non-String condition
            if( contractCustomerID > 0 ){
                sqlStatement = sqlStatement.concat(" AND CONTRACTCUSTOMER_ID = " + contractCustomerID);
            }
            
            stmt = con.prepareStatement(sqlStatement);
            
            // Binding happens only when getSQLWhere produced text; the appended contract-customer
            // literal has no placeholder to bind.
            if( sqlWhere != null ){
                doBindVariables(stmt, sc);
            }
            
            rs = stmt.executeQuery();
            
            // The fetch size only sets the initial capacity; the list still grows for every row
            // read.
            al = new ArrayList<>(rs.getFetchSize());
            int index;
            while(rs.next()) {
                index = 1;
                // Column 1 is CONTRACTPURCHASEORDER_ID, so the object's ID is the purchase-order
                // ID rather than the sequence-generated CONTRACTPOCUSTOMER_ID, which is not
                // selected.
                ContractPOCustomer contractpocustomer = new ContractPOCustomer( rs.getLong(index++) );
                contractpocustomer.setContractCustomer(new ContractCustomer(rs.getLong(index++)));
                contractpocustomer.setStartDateContractPOCustomer(rs.getDate(index++));
                contractpocustomer.setEndDateContractPOCustomer(rs.getDate(index++));
                // genericLoad runs after the ID is set and before SYSTEMUSER_ID and TIMESTAMP are
                // read. Those two values from this row are therefore what the object keeps, even
                // if genericLoad sets the same fields.
                genericLoad(contractpocustomer, ContractPurchaseOrder.class);
                contractpocustomer.setSystemUserID(rs.getLong(index++));
                contractpocustomer.setTimestamp(rs.getTimestamp(index++));
                genericLoad( contractpocustomer.getContractCustomer() );
                
                al.add(contractpocustomer);
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }
    
    /**
     * stmt is expected to come from the LOAD text, whose two placeholders are the purchase-order
     * ID and the contract-customer ID. The object's ContractCustomer must already be set, or
     * getID() on it fails.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, ContractPOCustomer po)
            throws Exception {
        int index = 1;
        ContractPOCustomer contractpocustomer = po;
        ResultSet rs = null;
        try {
            stmt.setLong(1, contractpocustomer.getID());
            stmt.setLong(2, contractpocustomer.getContractCustomer().getID());

            rs = stmt.executeQuery();
            if(!rs.next()) {
                // No matching row is reported as an SQLException whose vendor code is
                // ExceptionHandlerServer.NO_DATA_FOUND, with empty reason and state.
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
            }

            contractpocustomer.setID(rs.getLong(index++));
            contractpocustomer.setContractCustomer(new ContractCustomer(rs.getLong(index++)));
            contractpocustomer.setStartDateContractPOCustomer(rs.getDate(index++));
            contractpocustomer.setEndDateContractPOCustomer(rs.getDate(index++));
            contractpocustomer.setSystemUserID(rs.getLong(index++));
            contractpocustomer.setTimestamp(rs.getTimestamp(index++));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * The order matters. The purchase-order side is loaded first; then loadPOUpdateInfo re-reads
     * SYSTEMUSER_ID and TIMESTAMP from this table, overwriting whatever genericLoad set. The
     * ContractCustomer must be loaded before its customer and contract IDs are read to build the
     * Customer and Contract that are loaded last.
     */
    @Override
    public void loadDetails(ContractPOCustomer po) throws ServerArchipelException {
        ContractPOCustomer contractpocustomer = po;

        genericLoad(contractpocustomer, ContractPurchaseOrder.class);
        
        loadPOUpdateInfo(contractpocustomer);        
        
        genericLoad(contractpocustomer.getContractCustomer());
        contractpocustomer.getContractCustomer().setCustomer(new Customer(contractpocustomer.getContractCustomer().getCustomerID()));
        contractpocustomer.getContractCustomer().setContract(new Contract(contractpocustomer.getContractCustomer().getContractID()));

        genericLoad(contractpocustomer.getContractCustomer().getCustomer());
        genericLoad(contractpocustomer.getContractCustomer().getContract());
    }

    /**
     * In create mode the placeholders are: purchase-order ID, contract-customer ID, start, end,
     * user, timestamp. These are six values after the sequence-generated key. In store mode they
     * are: start, end, user, timestamp, then the two key IDs for the WHERE clause.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws Exception {
        int index = 1;
        ContractPOCustomer contractpocustomer = (ContractPOCustomer) po;
        if (createOperation) {
            stmt.setLong(index++, contractpocustomer.getID());
            stmt.setLong(index++, contractpocustomer.getContractCustomer().getID());
        }
        stmt.setDate(index++, contractpocustomer.getStartDateContractPOCustomer());
        stmt.setDate(index++, contractpocustomer.getEndDateContractPOCustomer());
        stmt.setLong(index++, sysUserID);
        // The timestamp is always the current server time, not the value carried by the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // Where Clause
        if (!createOperation) {
            stmt.setLong(index++, contractpocustomer.getID());
            stmt.setLong(index++, contractpocustomer.getContractCustomer().getID());
        }

        int rows = stmt.executeUpdate();
        // An update that matches no row raises NO_DATA_FOUND; an insert's row count is not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
        }
        // Returns the purchase-order ID already on the object, not the CONTRACTPOCUSTOMER_ID drawn
        // from the sequence.
        return contractpocustomer.getID();
    }

    @Override
    public long create(PreparedStatement stmt, ContractPOCustomer po, long sysUserID)
        throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, ContractPOCustomer po, long sysUserID)
            throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * "where 0=0" is always true and exists so that getCollection can append each condition with "
     * AND ".
     */
    private static String getSQLSelectAll() {
        return
            " select " + 
                "CONTRACTPURCHASEORDER_ID, " +
                "CONTRACTCUSTOMER_ID, " +
                "STARTDATE, " +
                "ENDDATE, " +
                "SYSTEMUSER_ID, " +
                "TIMESTAMP  " +
            "from CONTRACTPOCUSTOMER  " +
            "where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        return
            " select "
                + "CONTRACTPURCHASEORDER_ID, "
                + "CONTRACTCUSTOMER_ID, "
                + "STARTDATE, "
                + "ENDDATE, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP  "
            + "from CONTRACTPOCUSTOMER  "
            + "where CONTRACTPURCHASEORDER_ID = ? and "
                   + "CONTRACTCUSTOMER_ID = ?";
    }

    /**
     * CONTRACTPOCUSTOMER_ID is filled from seq_contractpocustomer.nextval inside the statement, so
     * the caller binds only the remaining six columns.
     */
    private static String getSQLInsert() {
        return
            " insert into CONTRACTPOCUSTOMER  (" +
                "CONTRACTPOCUSTOMER_ID, " +
                "CONTRACTPURCHASEORDER_ID, " +
                "CONTRACTCUSTOMER_ID, " +
                "STARTDATE, " +
                "ENDDATE, " +
                "SYSTEMUSER_ID, " +
                "TIMESTAMP" +
            " )  values " +
                "(seq_contractpocustomer.nextval, " + getParams(6) + ")"
        ;
    }

    /**
     * Only the dates and the audit columns change; the two key columns identify the row and are
     * bound last.
     */
    private static String getSQLUpdate() {
        return
            " update CONTRACTPOCUSTOMER  set  "
                + "STARTDATE = ?, "
                + "ENDDATE = ?, "
                + "SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ?  "
            + "where "
                + "CONTRACTPURCHASEORDER_ID = ? and "
                + "CONTRACTCUSTOMER_ID = ? ";
    }

    private static String getSQLDelete() {
        return
            " delete from CONTRACTPOCUSTOMER" +
            " where CONTRACTPURCHASEORDER_ID = ? and "
                      + "CONTRACTCUSTOMER_ID = ? ";
    }

    /**
     * FOR UPDATE locks the matched row until the surrounding transaction ends, while returning the
     * current user and timestamp.
     */
    private static String getLockAndGetUpdateInfo() {
        return
            " select SYSTEMUSER_ID, TIMESTAMP " +
            "from CONTRACTPOCUSTOMER " +
            "where CONTRACTPURCHASEORDER_ID = ? and "
                     + "CONTRACTCUSTOMER_ID = ? " +
            "for update ";
    }
    
    /**
     * Only the key columns and STARTDATE are read. The returned objects have no end date, user or
     * timestamp, and their ContractCustomer holds only an ID.
     */
    @Override
    public ArrayList<ContractPOCustomer> getContractPOCustomerForContractPurchaseOrderID(
            long contractPurchaseOrderID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<ContractPOCustomer> contractPOCustomers = new ArrayList<>();

        try {
            String sqlStatement =
                    "\tselect cpoc.contractpurchaseorder_id, cpoc.contractcustomer_id, cpoc.startdate " +
                            "   from contractpocustomer cpoc " +
                            "  where cpoc.contractpurchaseorder_id = ?";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, contractPurchaseOrderID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                int index = 1;

                ContractPOCustomer cpoc = new ContractPOCustomer(rs.getLong(index++));
                cpoc.setContractCustomer(new ContractCustomer(rs.getLong(index++)));
                cpoc.setStartDateContractPOCustomer(rs.getDate(index++));

                contractPOCustomers.add(cpoc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // If the handler returns instead of throwing, the caller gets null rather than a
            // partial list.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contractPOCustomers;
    }

    /**
     * Joins through CONTRACTCUSTOMER to CUSTOMER on CUSTOMER_LINK_ID to get each linked customer's
     * number and name. On an error that the handler does not rethrow, the rows read so far are
     * returned.
     */
    @Override
    public ArrayList<DTOContractPurchaseOrderCustomers> getContractPOCustomerDTOsForContractPurchaseOrderID(
            long contractPurchaseOrderID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<DTOContractPurchaseOrderCustomers> contractPOCustomers = new ArrayList<>();

        try {
            String sqlStatement = "select CC.CONTRACTCUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME " +
                                  "  from CONTRACTPOCUSTOMER CPOC " +
                                  "  join CONTRACTCUSTOMER CC " +
                                  "    on CC.CONTRACTCUSTOMER_ID = CPOC.CONTRACTCUSTOMER_ID " +
                                  "  join CUSTOMER C " +
                                  "    on C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID " + 
                                  " where CPOC.CONTRACTPURCHASEORDER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, contractPurchaseOrderID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                int index = 1;

                DTOContractPurchaseOrderCustomers cpoc = new DTOContractPurchaseOrderCustomers(rs.getLong(index++));
                cpoc.setCustomerNumber(rs.getLong(index++));
                cpoc.setCustomerName(rs.getString(index++));

                contractPOCustomers.add(cpoc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contractPOCustomers;
    }
    
    /**
     * The new end date is the later of the termination date and the link's start date. Only a link
     * whose end date is on or after the termination date is changed. For example, a termination
     * ten days before the start sets the end date to the start date. A link already ending before
     * the termination is left alone.
     */
    @Override
    public void updateContractPOCustomerForTerminatedContract(
            ContractPOCustomer contractPOCustomer,
            long contractTerminationDateLong) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        // For purchase orders with expiration date greater than the date of the termination, it's made
        // equal to the date of that termination.
        // For the remaining purchase orders it's made equal to the purchase order's start date (no contracting associated)

        try {
            Date terminationDate = ABSUtil.fromLongToDate(contractTerminationDateLong);

            String sqlStatement =
                    " update contractpocustomer cpoc "
                    + "   set cpoc.enddate = ? "
                    + " where cpoc.contractpurchaseorder_id = ? and cpoc.contractcustomer_id = ? "
                    + "   and cpoc.enddate >= ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // compareSQLDates(...) >= 0 picks the termination date when it is on or after the
            // start date, and the start date otherwise.
            stmt.setDate(index++, (ABSUtil.compareSQLDates(terminationDate, contractPOCustomer.getStartDateContractPOCustomer() ) >=0 ? terminationDate : contractPOCustomer.getStartDateContractPOCustomer() ));            
            stmt.setLong(index++, contractPOCustomer.getID());
            stmt.setLong(index++, contractPOCustomer.getContractCustomer().getID());
            stmt.setDate(index++, terminationDate);

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }    

    /**
     * The insert must run first. It copies links whose end date is after the new start, and the
     * update would otherwise shorten those end dates to the new start before they could be
     * selected. The update's EXISTS test also needs the new purchase order to already own at least
     * one link.
     */
    @Override
    public void replacePurchaseOrder(long oldContractPurchaseOrderID, ContractPurchaseOrder newContractPurchaseOrder )
    throws ServerArchipelException{
        insertNewPurchaseOrder(oldContractPurchaseOrderID, newContractPurchaseOrder);
        updateEndDateForOldPurchaseOrder(oldContractPurchaseOrderID, newContractPurchaseOrder);
    }
    
    // Copies all the active CPOCs of the old PurchaseOrderID that have no equivalent CPOC (as ContractCustomer)
    // to the new PurchaseOrder.
    public void insertNewPurchaseOrder(long oldContractPurchaseOrderID, 
                                        ContractPurchaseOrder contractPurchaseOrder ) throws ServerArchipelException{
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // The CASE gives each copied link the later of the new order's start date and the old
            // link's start date. Its end date is set to the new order's expiration date.
            String sqlStatement =
                    "\tinsert into contractpocustomer  " +
                    "\t(contractpocustomer_id, contractpurchaseorder_id, contractcustomer_id, startdate, enddate, systemuser_id, timestamp) " +
                    "\tselect seq_contractpocustomer.nextval, ?, cpo.contractcustomer_id,  case  " +
                    "\twhen ? < cpo.startdate then  " +
                    "\t\tcpo.startdate  " +
                    "\telse  " +
                    "\t\t?  end, ?, ?, ?  " +
                    "\t from contractpocustomer cpo " +
                    "\t\twhere cpo.contractpurchaseorder_id = ? " +            
                    "\t\t\tand cpo.enddate > ? " +
                    "\t\t\tand not exists " +   // no duplicate
                    "\t\t\t\t\t\t(select 1 " +
                    "\t\t\t\t\t\t\t\tfrom contractpocustomer cpx " +
                    "\t\t\t\t\t\t\t\twhere cpx.contractpurchaseorder_id= ? " +
                    "\t\t\t\t\t\t\t\t\tand cpx.contractcustomer_id = cpo.contractcustomer_id) ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // Binding order: new order ID, new start twice for the CASE, expiration date, user,
            // timestamp, old order ID, new start for the active-link test, new order ID for NOT
            // EXISTS.
            stmt.setLong(index++, contractPurchaseOrder.getID());
            stmt.setDate(index++, contractPurchaseOrder.getStartDate());
            stmt.setDate(index++, contractPurchaseOrder.getStartDate());
            stmt.setDate(index++, contractPurchaseOrder.getExpirationDate());
            
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++,  new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, oldContractPurchaseOrderID);
            // Only links ending strictly after the new start are copied. For example, an old link
            // ending on the new start date is not copied, but one ending a day later is.
            stmt.setDate(index++, contractPurchaseOrder.getStartDate());
            stmt.setLong(index++, contractPurchaseOrder.getID());

            stmt.executeUpdate();
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }    

    /**
     * Each old-order link ending after the new start gets its end date moved to the new start, or
     * to its own start date if that is later. The user and timestamp are updated at the same time.
     */
    public void updateEndDateForOldPurchaseOrder(long oldContractPurchaseOrderID, 
            ContractPurchaseOrder newContractPurchaseOrder) throws ServerArchipelException{
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // The EXISTS subquery is not tied to the outer row. It makes the whole update affect
            // every qualifying row when the new order owns at least one link, and no row when it
            // owns none.
            String sqlStatement =
                    " update contractpocustomer cpo  " +
                    "\t\tset cpo.enddate = case  " +
                    "\t\t\t\twhen ? < cpo.startdate then " +
                    "\t\t\t\t\tcpo.startdate " +
                    "\t\t\t\telse " +
                    "\t\t\t\t\t? " +
                    "\t\t\t\tend, systemuser_id = ?, timestamp = ? " +
                    " where cpo.contractpurchaseorder_id = ?  " +
                    "\tand cpo.enddate > ?  " + 
                    "\tand exists (select 1 " +
                    "\t\t\t\t\t\t\tfrom contractpocustomer cpx  " +
                    "\t\t\t\t\t\t\twhere cpx.contractpurchaseorder_id = ?) ";

              stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // The new start is bound three times: twice for the CASE and once for the end-date
            // filter. The new order ID goes last, for EXISTS.
            stmt.setDate(index++, newContractPurchaseOrder.getStartDate());
            stmt.setDate(index++, newContractPurchaseOrder.getStartDate());
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++,  new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, oldContractPurchaseOrderID);
            stmt.setDate(index++, newContractPurchaseOrder.getStartDate());
            stmt.setLong(index++, newContractPurchaseOrder.getID());

            stmt.executeUpdate();
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    
    /**
     * Takes a row lock on the link and returns its current user ID and timestamp. It returns null
     * when the handler deals with an error, including a missing row, without rethrowing.
     */
    @Override
    public POUpdateInfo lockAndGetUpdateInfo(ContractPOCustomer obj)throws ServerArchipelException{
        // The constructor always assigns this field, so the check only matters if it is later left
        // unset.
        if( LOCK_AND_GET_UPD_INFO == null ){
            throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in "+getClass().getName(),null);
        }
        
        ContractPOCustomer contractPOCustomer = obj;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);
            stmt.setLong(1, contractPOCustomer.getID());
            stmt.setLong(2, contractPOCustomer.getContractCustomer().getID());

            rs = stmt.executeQuery();
            
            if(!rs.next()) {
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
            }
            
            return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }finally{
            DbUtils.close(rs, stmt);
        }
        return null;
    }
    
    /**
     * Copies SYSTEMUSER_ID and TIMESTAMP of the link into the object. Unlike loadInfo, a missing
     * row leaves the object unchanged instead of raising NO_DATA_FOUND.
     */
    public void loadPOUpdateInfo(ContractPOCustomer contractPOCustomer) 
            throws ServerArchipelException {
                
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            String sqlStatement = 
                "select CPOC.SYSTEMUSER_ID,  " +
                "\t\t\tCPOC.TIMESTAMP " +
                "  from CONTRACTPOCUSTOMER CPOC " +
                " where CPOC.CONTRACTPURCHASEORDER_ID = ? " +
                "   and CPOC.CONTRACTCUSTOMER_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, contractPOCustomer.getID());
            stmt.setLong(2, contractPOCustomer.getContractCustomer().getID());
            
            rs = stmt.executeQuery();
            if(rs.next()) {
                contractPOCustomer.setSystemUserID(rs.getLong(1));
                contractPOCustomer.setTimestamp(rs.getTimestamp(2));
            } 
        }catch(Exception e) {
            ExceptionHandlerServer.handle( e );
        }finally {
            DbUtils.close(rs, stmt);
        }
    }    
    
    /**
     * Returns one object per purchase order linked to the contract customer. Each object is filled
     * from CONTRACTPURCHASEORDER columns, so its user and timestamp are the purchase order's and
     * its ContractCustomer is not set. It returns null if the handler returns after an error.
     */
    @Override
    public ArrayList<ContractPOCustomer> getContractPurchaseOrdersForContractCustomerID(
            long contractCustomerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<ContractPOCustomer> contractPurchaseOrders = new ArrayList<>();

        try {
            
            String sqlStatement = 
                    " select cpo.contractpurchaseorder_id, cpo.startdate, cpo.purchaseordernumber, cpo.expirationdate, cpo.invoicedamount, cpo.systemuser_id, cpo.timestamp  " +
                    "\tfrom contractpocustomer cpoc, contractpurchaseorder cpo " + 
                    "  where cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id  " +
                    "\t and cpoc.contractcustomer_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, contractCustomerID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                int idx = 1;
                ContractPOCustomer cpo = new ContractPOCustomer(rs.getLong(idx++));
                cpo.setStartDate(rs.getDate(idx++));
                cpo.setPurchaseOrderNumber(rs.getString(idx++));
                cpo.setExpirationDate(rs.getDate(idx++));
                cpo.setInvoicedAmount(rs.getDouble(idx++));
                cpo.setSystemUserID(rs.getLong(idx++));
                cpo.setTimestamp(rs.getTimestamp(idx++));

                contractPurchaseOrders.add(cpo);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contractPurchaseOrders;
    }   
    
    /**
     * Reuses the DELETE text, binding the purchase-order ID first and then the contract-customer
     * ID. When no row matches, nothing is reported.
     */
    @Override
    public void removeContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID) 
            throws ServerArchipelException  {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try {
            String sqlStatement = getSQLDelete();
            
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, contractPurchaseOrderID);
            stmt.setLong(index++, contractCustomerID);

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }        
    }    
    
    /**
     * Deletes the link only when its end date is on or after the given date, converted from a long
     * by ABSUtil.fromLongToDate. A link ending earlier is kept.
     */
    @Override
    public void removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(
            long contractPurchaseOrderID, long contractCustomerID, long endDateLong  ) 
            throws ServerArchipelException  {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try {
            String sqlStatement = 
                "delete from contractpocustomer cpoc " +
                " where cpoc.contractpurchaseorder_id = ? " +
                "   and cpoc.contractcustomer_id = ? " +
                "   and cpoc.enddate >= ? ";
            
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, contractPurchaseOrderID);
            stmt.setLong(index++, contractCustomerID);
            stmt.setDate(index++, ABSUtil.fromLongToDate(endDateLong));

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }        
    }    
    
    /**
     * For a link ending on or after the given date, sets the end date to the later of that date
     * and the link's start date, and records the current user and time. For example, a given date
     * before the link's start sets the end date to the start date. A link ending before the given
     * date is untouched.
     */
    @Override
    public void updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(
            long contractPurchaseOrderID, long contractCustomerID, long endDateLong)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try {
            String sqlStatement = 
                    "update contractpocustomer cpoc " + 
                    "   set cpoc.enddate = case " +
                    "                        when ? < cpoc.startdate then " +
                    "                         cpoc.startdate " +
                    "                        else " +
                    "                         ? " +
                    "                      end, " +
                    "       cpoc.systemuser_id = ?, " +
                    "       cpoc.timestamp     = ? " +
                    " where cpoc.contractpurchaseorder_id = ? " +
                    "   and cpoc.contractcustomer_id = ? " +
                    "   and cpoc.enddate >= ? ";
            stmt = con.prepareStatement(sqlStatement);
            
            
            int index = 1;
            // The same converted date is bound three times: twice for the CASE and once for the
            // end-date filter at the last placeholder.
            stmt.setDate(index++, ABSUtil.fromLongToDate(endDateLong));
            stmt.setDate(index++, ABSUtil.fromLongToDate(endDateLong));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, contractPurchaseOrderID);
            stmt.setLong(index++, contractCustomerID);
            stmt.setDate(index++, ABSUtil.fromLongToDate(endDateLong));

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }        
    }
    
}
