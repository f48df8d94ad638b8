/*
 * Persists StockTransaction rows and produces three semicolon-separated ledger exports from stock
 * data. The constructor puts the insert, update, delete, load and lock SQL into the inherited
 * PersistenceDelegate fields. createOrStore and loadInfo then bind and read columns in exactly
 * those statements' orders, while getCollection, the inquiry reads and getReceptionHistory build
 * their own joins and walk the result columns with a running index. The export methods read
 * grouped rows, resolve a ledger account and a cost price per product and size through private
 * helpers, sum amounts per account and write balanced blocks of lines through exportLine.
 * updateStockTransaction loads one transaction, assigns its document number and prefix from a type
 * table, takes its price from pdStockRoom and stores it again.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.ProductSizeQuality;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.garment.DTOStockTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.BufferedWriter;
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

import org.springframework.stereotype.Repository;

/**
 * PersistenceDelegate for StockTransaction whose SQL text and binding code must change together.
 * All mapping here is by position, so each column added to one of the statement builders needs a
 * matching read or bind at the same position.
 */
@Repository
public final class PDStockTransaction extends PersistenceDelegate<StockTransaction> implements IPDStockTransaction
{
    /**
     * SimpleDateFormat is not thread-safe; these shared static instances are used by every
     * export call, so they format only through formatDate, which locks them.
     */
    private final static SimpleDateFormat esdf = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Formatter with day, month and two-digit year and no separators. The other-transaction and
     * price-change exports put its output in the document-number field of each line, where the
     * purchase-order export puts the order number.
     */
    private final static SimpleDateFormat edf = new SimpleDateFormat("ddMMyy");
    private static final String SEMICOLON = ";";
    /**
     * Written into the supplier field of every other-transaction and price-change line, and into
     * purchase-order lines whose supplier name is null or empty.
     */
    private static final String No_Supplier = "Autom. boeking ABSSolute";
    /**
     * Stock-room delegate that updateStockTransaction asks for the valuation method and
     * calculation price; it is used there without a null check, so it must be set before that
     * method runs.
     */
    private IPDStockRoom pdStockRoom;

    // <editor-fold defaultstate="collapsed" desc="PersistenceDelegate">
    /** Default constructor. */ 
    public PDStockTransaction() 
    {
        // The SQL strings are fixed, so they are built once here. LOAD's column order is the order
        // loadInfo reads, and CREATE and STORE list their placeholders in the order createOrStore
        // binds them.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /** Gets a collection of StockTransaction objects for the given criteria.
    * @throws obvatia.exceptions.ServerArchipelException
    * @param sc SelectionCriteria  collection
    * @return ArrayList collection of StockTransaction objects 
    */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        // Runs the select-all join, narrowed by the criteria when they give a clause, and turns
        // each row into a StockTransaction. Related objects carry only their IDs, except the
        // reason code's code and the reason and transaction-type descriptions in the session
        // language.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try
        {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // The base query already ends in a where clause joining the reservation and
            // reason-code tables, so the criteria are appended with AND. Criteria columns must use
            // the A or B aliases of that query, as getDBColumnByProperty maps them.
            if(sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when getSQLWhere produced a clause, so criteria that give
            // no clause leave the statement with no extra placeholders.
            if(sqlWhere != null) doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity; the list grows with each
            // added row.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next())
            {
                // Column 1 is the ID, read first because the object is built from it. index then
                // steps to 2, so the remaining reads follow getSQLSelectAll's column order.
                long id = rs.getLong(1);
                int index = 1;
                index++;
                StockTransaction stocktransaction = new StockTransaction(id);
                long id1 = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing reservation
                // apart from ID 0; the same test guards every optional link below.
                if(rs.wasNull()) stocktransaction.setStockReservationPerGrade(null);
                else stocktransaction.setStockReservationPerGrade(new StockReservationPerGrade(id1));
                stocktransaction.setTransactionDate(rs.getDate(index++));
                long id2 = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setReasoncode(null);
                else stocktransaction.setReasoncode(new ReasonCode(id2));
                long id3 = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setTransactionType(null);
                else stocktransaction.setTransactionType(new TransactionType(id3));
                // Comparing against the literal keeps a NULL flag column false rather than
                // failing.
                stocktransaction.setUniqueStock("Y".equals(rs.getString(index++)));
                stocktransaction.setQuantity(rs.getLong(index++));
                stocktransaction.setSystemUserID(rs.getLong(index++));
                stocktransaction.setTimestamp(rs.getTimestamp(index++));
                // Columns 10 to 12 are the reason code's code and the two description sub-selects.
                // The reason code is non-null in every row because the base query inner-joins
                // REASONCODE on it.
                stocktransaction.getReasoncode().setCode(rs.getString(index++));
                // Descriptions are attached with type 'X' and the session's current language, the
                // same language whose ID getSQLSelectAll placed in the sub-selects.
                stocktransaction.getReasoncode().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                stocktransaction.getTransactionType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                // The delayed flag is true only for the stored value Y.
                stocktransaction.setDelayed(rs.getString(index++).equals("Y"));
                stocktransaction.setTransactionTimestamp(rs.getTimestamp(index++));
                // From and to locations are optional; a NULL in either column leaves that side
                // unset.
                long idFromSRL = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setFromStockRoomLocation(null);
                else stocktransaction.setFromStockRoomLocation(new StockRoomLocation(idFromSRL));
                long idToSRL = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setToStockRoomLocation(null);
                else stocktransaction.setToStockRoomLocation(new StockRoomLocation(idToSRL));
                stocktransaction.setRemark(rs.getString(index++));
                stocktransaction.setDocumentType(rs.getInt(index++));
                stocktransaction.setDocumentNumber(rs.getLong(index++));
                stocktransaction.setDocumentNumberPrefix(rs.getString(index++));
                stocktransaction.setStockValuationMethod(rs.getInt(index++));
                stocktransaction.setCalculationPrice(rs.getDouble(index++));
                // Columns 23 to 25 are the unique item, new size and returned customer links, each
                // left null when its column is NULL.
                long idUI = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setUniqueItemLink(null);
                else stocktransaction.setUniqueItemLink(new UniqueItemLink(idUI));
                long idSZ = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setNewSizeDefinition(null);
                else stocktransaction.setNewSizeDefinition(new SizeDefinition(idSZ));
                long idReturnedCustomer = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setReturnCustomerLink(null);
                else stocktransaction.setReturnCustomerLink(new CustomerLink(idReturnedCustomer));

                
                al.add(stocktransaction);
            }
        }catch (Exception e){
            // Failures go to ExceptionHandlerServer.handle. If that returns, the method returns
            // the list built so far, or null when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        }finally{
            // Closes the result set and statement only; the connection belongs to the surrounding
            // Transaction and stays open.
            DbUtils.close(rs, stmt);
                    
        }
        return al;
    }

    /** Load all information for the given StockTransaction object.
    * @throws java.lang.Exception
    * @param stmt PreparedStatement
    * @param po  StockTransaction 
    */
    @Override
    public void loadInfo(PreparedStatement stmt, StockTransaction po) throws Exception
    {
        // Reads one row through the LOAD statement, which the caller prepares and closes; only the
        // ID parameter is bound here.
        int index = 1;
        StockTransaction stocktransaction = (StockTransaction)po;
        stmt.setLong(1, stocktransaction.getID());
        ResultSet rs = null;
        try
        {
            rs = stmt.executeQuery();
            if (rs.next())
            {
                // Column 1 is the ID already held by po, so reading starts at column 2 in
                // getSQLSelectOneRecord's order. That order differs from getCollection's: system
                // user and timestamp come last.
                index = 2;
                long id4 = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setStockReservationPerGrade(null);
                else stocktransaction.setStockReservationPerGrade(new StockReservationPerGrade(id4));
                stocktransaction.setTransactionDate(rs.getDate(index++));
                long id5 = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setReasoncode(null);
                else stocktransaction.setReasoncode(new ReasonCode(id5));
                long id6 = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setTransactionType(null);
                else stocktransaction.setTransactionType(new TransactionType(id6));
                stocktransaction.setUniqueStock("Y".equals(rs.getString(index++)));
                stocktransaction.setQuantity(rs.getLong(index++));
                stocktransaction.setDelayed(rs.getString(index++).equals("Y"));
                stocktransaction.setTransactionTimestamp(rs.getTimestamp(index++));
                long idFromSRL = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setFromStockRoomLocation(null);
                else stocktransaction.setFromStockRoomLocation(new StockRoomLocation(idFromSRL));
                long idToSRL = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setToStockRoomLocation(null);
                else stocktransaction.setToStockRoomLocation(new StockRoomLocation(idToSRL));
                stocktransaction.setRemark(rs.getString(index++));
                stocktransaction.setDocumentType(rs.getInt(index++));
                stocktransaction.setDocumentNumber(rs.getLong(index++));
                stocktransaction.setDocumentNumberPrefix(rs.getString(index++));
                stocktransaction.setStockValuationMethod(rs.getInt(index++));
                stocktransaction.setCalculationPrice(rs.getDouble(index++));
                long idUI = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setUniqueItemLink(null);
                else stocktransaction.setUniqueItemLink(new UniqueItemLink(idUI));
                long idSZ = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setNewSizeDefinition(null);
                else stocktransaction.setNewSizeDefinition(new SizeDefinition(idSZ));
                
                long idReturnedCustomer = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setReturnCustomerLink(null);
                else stocktransaction.setReturnCustomerLink(new CustomerLink(idReturnedCustomer));
                // These two columns close the row; they are the same pair that
                // getLockAndGetUpdateInfo selects.
                stocktransaction.setSystemUserID(rs.getLong(index++));
                stocktransaction.setTimestamp(rs.getTimestamp(index++));
            } else
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        }finally{
            // Only the result set is closed; stmt belongs to the caller.
            DbUtils.close(rs);
            
        }
    }

    /** Create or store the given StockTransaction object.
    * @return The created StockTransaction Id when a new StockTransaction is created and 0 when existing StockTransaction is stored.
    * @throws java.lang.Exception
    * @param stmt Prepared statement.
    * @param po StockTransaction to store.
    * @param sysUserID user Id.
    * @param createOperation true when a new StockTransaction is created.
    */
    public long createOrStore(PreparedStatement stmt,PersistentObject po, long sysUserID,boolean createOperation) throws Exception
    {
        // id stays 0 on the store path, and 0 is what the method returns for an update.
        long id = 0;
        int index = 1;
        StockTransaction stocktransaction = (StockTransaction)po;
        // Create path: fetch the next table ID, store it on the object and bind it as parameter 1,
        // so the other values start at parameter 2. On the store path they start at 1 and the ID
        // is bound last for the where clause.
        if (createOperation) {
            try
            {
                // getTableNextID runs on the transaction's connection; any failure is rethrown as
                // an SQLException with only the localized message text.
                id = getTableNextID(Transaction.getConnection(), "STOCKTRANSACTION");
            }
            catch (Exception ex)
            {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The new ID is written into the object before the insert, so the caller's object
            // holds it as well as the return value.
            stocktransaction.setID(id);
            stmt.setLong(1, stocktransaction.getID());
            index++;
        }
        // Optional links are bound as NUMERIC NULL when absent. For these first links index is
        // advanced after the if/else, because neither branch increments it.
        if(stocktransaction.getStockReservationPerGrade() == null) stmt.setNull(index, Types.NUMERIC);
        else stmt.setLong(index, stocktransaction.getStockReservationPerGrade().getID());
        index++;
        // Parameter positions trace as follows. Create binds reservation 2, date 3, reason 4, type
        // 5 and so on up to timestamp 22. Store binds reservation 1 up to timestamp 21, then the
        // ID as 22, matching getSQLInsert and getSQLUpdate.
        stmt.setDate(index++, stocktransaction.getTransactionDate());
        if(stocktransaction.getReasoncode() == null) stmt.setNull(index, Types.NUMERIC);
        else stmt.setLong(index, stocktransaction.getReasoncode().getID());
        index++;
        if(stocktransaction.getTransactionType() == null) stmt.setNull(index, Types.NUMERIC);
        else stmt.setLong(index, stocktransaction.getTransactionType().getID());
        index++;
        // Booleans are stored as the strings Y and N, the form the read methods test for.
        stmt.setString(index++, (stocktransaction.isUniqueStock() ? "Y" : "N"));
        stmt.setLong(index++, stocktransaction.getQuantity());
        stmt.setString(index++, (stocktransaction.isDelayed() ? "Y" : "N"));
        stmt.setTimestamp(index++, stocktransaction.getTransactionTimestamp());
        if(stocktransaction.getFromStockRoomLocation() == null) stmt.setNull(index, Types.NUMERIC);
        else stmt.setLong(index, stocktransaction.getFromStockRoomLocation().getID());
        index++;
        if(stocktransaction.getToStockRoomLocation() == null) stmt.setNull(index, Types.NUMERIC);
        else stmt.setLong(index, stocktransaction.getToStockRoomLocation().getID());
        index++;
        stmt.setString(index++, stocktransaction.getRemark());
        stmt.setInt(index++, stocktransaction.getDocumentType());
        stmt.setLong(index++, stocktransaction.getDocumentNumber());
        stmt.setString(index++, stocktransaction.getDocumentNumberPrefix());
        stmt.setInt(index++, stocktransaction.getStockValuationMethod());
        stmt.setDouble(index++, stocktransaction.getCalculationPrice());
        // From here on the index is incremented inside each branch, so exactly one position is
        // used whichever branch runs.
        if(stocktransaction.getUniqueItemLink() == null) stmt.setNull(index++, Types.NUMERIC);
        else stmt.setLong(index++, stocktransaction.getUniqueItemLink().getID());
        
        if(stocktransaction.getNewSizeDefinition() == null) stmt.setNull(index++, Types.NUMERIC);
        else stmt.setLong(index++, stocktransaction.getNewSizeDefinition().getID());
        
        if(stocktransaction.getReturnCustomerLink() == null) stmt.setNull(index++, Types.NUMERIC);
        else stmt.setLong(index++, stocktransaction.getReturnCustomerLink().getID());
        // The audit pair comes from the sysUserID argument and the current time. The object's own
        // systemUserID and timestamp fields are not changed here.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // On an update, parameter 22 is the ID in the where clause.
        if (!createOperation)
            stmt.setLong(index++, po.getID());
        // An insert's row count is not checked. An update that matches no row is turned into
        // NO_DATA_FOUND, so the caller cannot take it for success.
        int rows = stmt.executeUpdate();
        //Update operation has to update one row, if not -> error.
        if(!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, StockTransaction po,long sysUserID) throws Exception
    {
        // Insert path; the returned value is the new STOCKTRANSACTION ID.
        return createOrStore(stmt,po,sysUserID,true);
        
    }
    @Override
    public void store(PreparedStatement stmt, StockTransaction po,long sysUserID) throws Exception
    {
         // Update path; the return value, 0 on this path, is discarded.
         createOrStore(stmt,po,sysUserID,false);
        
    }
    //</editor-fold>
    
    private String getSQLSelectAll() 
    {
        // Built per call because the two description sub-selects embed the session's current
        // language ID. Column order followed by getCollection: 1 ID, 2 reservation, 3 date, 4
        // reason code, 5 type, 6 unique flag, 7 quantity, 8 system user, 9 timestamp, 10 reason
        // code's code, 11 and 12 descriptions, 13 delayed, 14 transaction timestamp, 15 from and
        // 16 to location, 17 to 22 remark through calculation price, 23 unique item, 24 new size,
        // 25 returned customer. The inner joins with B and C drop transactions lacking a matching
        // reservation or reason code.
        return "select A.STOCKTRANSACTION_ID, A.STOCKRESERVATIONPERGRADE_ID, " +
                                "A.TRANSACTIONDATE, " +
                                "A.REASONCODE_ID, " +
                                "A.TRANSACTIONTYPE_ID, " +
                                "A.UNIQUESTOCK, " +
                                "A.QUANTITY, " +
                                "A.SYSTEMUSER_ID, " +
                                "A.TIMESTAMP, " +
                                "C.CODE, " +
                                getCFsDescriptionSubSelect("A.REASONCODE_ID", "REASONCODE", getSession().getCurrentLanguage().getID() + "") + "," +
                                getCFsDescriptionSubSelect("A.TRANSACTIONTYPE_ID", "TRANSACTIONTYPE", getSession().getCurrentLanguage().getID() + "") + " , " +
                                "A.DELAYED, " +
                                " A.TRANSACTIONTIMESTAMP, " +
                                "A.FROMSTOCKROOMLOCATION_ID, " +
                                "A.TOSTOCKROOMLOCATION_ID, " +
                                "REMARK, " +
                                "DOCUMENTTYPE, " +
                                "DOCUMENTNUMBER, " +
                                "DOCUMENTNUMBERPREFIX, " +
                                "STOCKVALUATIONMETHOD, " +
                                "CALCULATIONPRICE, " +
                                "UNIQUEITEM_LINK_ID " +
                                " , NEWSIZEDEFINITION_ID, " +
                                "RETURNEDCUSTOMER_LINK_ID " +
                                " from STOCKTRANSACTION A, " +
                                "STOCKRESERVATIONPERGRADE B, " +
                                "REASONCODE C " +
                                " where A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID AND " +
                                "A.REASONCODE_ID = C.REASONCODE_ID ";
    }
    /**
     * Column order for loadInfo. Unlike the select-all query it has no joins, and system user and
     * timestamp come last.
     */
    private static String getSQLSelectOneRecord() 
    {
        return "select STOCKTRANSACTION_ID, " +
                                "STOCKRESERVATIONPERGRADE_ID, " +
                                "TRANSACTIONDATE, " +
                                "REASONCODE_ID, " +
                                "TRANSACTIONTYPE_ID, " +
                                "UNIQUESTOCK, " +
                                "QUANTITY, " +
                                "DELAYED, " +
                                " TRANSACTIONTIMESTAMP, " +
                                "FROMSTOCKROOMLOCATION_ID, " +
                                "TOSTOCKROOMLOCATION_ID, " +
                                " REMARK, " +
                                "DOCUMENTTYPE, " +
                                "DOCUMENTNUMBER, " +
                                "DOCUMENTNUMBERPREFIX, " +
                                "STOCKVALUATIONMETHOD, " +
                                "CALCULATIONPRICE, " +
                                "UNIQUEITEM_LINK_ID " +
                                ", NEWSIZEDEFINITION_ID, " +
                                "RETURNEDCUSTOMER_LINK_ID, " +
                                "SYSTEMUSER_ID, " +
                                "TIMESTAMP " +
                                "from STOCKTRANSACTION " +
                                "where STOCKTRANSACTION_ID = ?";
    }
    /**
     * Twenty-two columns and getParams(22) placeholders; createOrStore binds them in this order
     * with the ID first.
     */
    private static String getSQLInsert() 
    {
        return "insert into STOCKTRANSACTION (" +
                                "STOCKTRANSACTION_ID, " +
                                "STOCKRESERVATIONPERGRADE_ID, " +
                                "TRANSACTIONDATE, " +
                                "REASONCODE_ID, " +
                                "TRANSACTIONTYPE_ID, " +
                                "UNIQUESTOCK, " +
                                "QUANTITY, " +
                                "DELAYED, " +
                                " TRANSACTIONTIMESTAMP, " +
                                "FROMSTOCKROOMLOCATION_ID, " +
                                "TOSTOCKROOMLOCATION_ID, " +
                                " REMARK, " +
                                "DOCUMENTTYPE, " +
                                "DOCUMENTNUMBER, " +
                                "DOCUMENTNUMBERPREFIX, " +
                                "STOCKVALUATIONMETHOD, " +
                                "CALCULATIONPRICE, " +
                                "UNIQUEITEM_LINK_ID " +
                                ", NEWSIZEDEFINITION_ID, " +
                                "RETURNEDCUSTOMER_LINK_ID, " +
                                "SYSTEMUSER_ID, " +
                                "TIMESTAMP " +
                                " ) values ( " + getParams(22) + ")";
    }
    /**
     * Twenty-one assignments followed by the ID in the where clause, 22 parameters in all, bound
     * by createOrStore in this order.
     */
    private static String getSQLUpdate() 
    {
        return "update STOCKTRANSACTION set " +
                                "STOCKRESERVATIONPERGRADE_ID = ?, " +
                                "TRANSACTIONDATE = ?, " +
                                "REASONCODE_ID = ?, " +
                                "TRANSACTIONTYPE_ID = ?, " +
                                "UNIQUESTOCK = ?, " +
                                "QUANTITY = ?, " +
                                "DELAYED = ?, " +
                                " TRANSACTIONTIMESTAMP = ?, " +
                                "FROMSTOCKROOMLOCATION_ID = ?, " +
                                "TOSTOCKROOMLOCATION_ID = ?, " +
                                " REMARK = ?, " +
                                "DOCUMENTTYPE = ?, " +
                                "DOCUMENTNUMBER = ?, " +
                                "DOCUMENTNUMBERPREFIX = ?, " +
                                "STOCKVALUATIONMETHOD = ?, " +
                                "CALCULATIONPRICE = ?, " +
                                "UNIQUEITEM_LINK_ID = ? " +
                                ", NEWSIZEDEFINITION_ID = ?, " +
                                "RETURNEDCUSTOMER_LINK_ID = ?, " +
                                " SYSTEMUSER_ID = ?, " +
                                "TIMESTAMP = ? " +
                                " where STOCKTRANSACTION_ID = ? ";
    }
    
    private static String getSQLDelete() 
    {
        return "delete from STOCKTRANSACTION where STOCKTRANSACTION_ID = ? ";
    }
    /**
     * Selects the row's system user and timestamp while taking a row lock with FOR UPDATE, which
     * holds until the transaction ends.
     */
    private static String getLockAndGetUpdateInfo()
    {
        return "select SYSTEMUSER_ID, TIMESTAMP from STOCKTRANSACTION where STOCKTRANSACTION_ID = ? for update ";
    }
    
    /**
     * Maps a criteria property to a column for getSQLWhere. The aliases belong to different
     * queries: A and B exist in getCollection and getCollectionForInquiryStock, while ST and WOL
     * exist only in getReceptionHistory. A property therefore works only with the query that has
     * its alias.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if(property.equals("stockDefinitionPerItem")) 
            return "B.STOCKDEFINITIONPERITEM_ID";
        if(property.equals("Grade Code")) 
            return "B.QUALITYGRADE_ID";
        if(property.equals("transactionDate"))    
            return "A.TRANSACTIONDATE";
        if(property.equals("transactionType")) 
            return "ST.TRANSACTIONTYPE_ID";
        if(property.equals("WORKORDERLINE_ID")) 
            return "WOL.WORKORDERLINE_ID";
        if(property.equals("DOCUMENTTYPE")) 
            return "ST.DOCUMENTTYPE";
        // Any other property name is rejected with an IllegalArgumentException that names it.
        throw new IllegalArgumentException("Wrong property : " + property);
    }


    /**
     * Returns the first ledger account of a turnover group as a two-element list: the account ID
     * as a string, then its export code. An empty list means the group has no account.
     */
    private ArrayList getLedgerAccountForExport(long idTurnOverGroup) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLedgerAcc = null;
        ResultSet rsLedgerAcc = null;
        
        ArrayList result = new ArrayList();
        try
        {
            // Rows are ordered by account number and only the first is read, so a group with
            // several accounts always resolves to the first account in that order.
            String sqlStrLedgerAccount = "select la.LEDGERACCOUNTS_ID, la.exportcode from ledgeraccounts la, " +
                               " ledgeracctsperturnovergroup latg " +
								" where latg.turnovergroup_id = ? and " +
								" latg.ledgeraccounts_id = la.ledgeraccounts_id " +
								" order by la.accountnumber ";
            stmtLedgerAcc = con.prepareStatement(sqlStrLedgerAccount);
            stmtLedgerAcc.setLong(1,idTurnOverGroup);
            
            rsLedgerAcc = stmtLedgerAcc.executeQuery();
            if (rsLedgerAcc.next()) {
                result.add(String.valueOf(rsLedgerAcc.getLong(1)));
                result.add(rsLedgerAcc.getString(2));
            }
            return result;
        } catch (Exception e) {
            // On failure the error goes to ExceptionHandlerServer.handle. If that returns, the
            // empty list is returned, which callers treat as no account.
            ExceptionHandlerServer.handle(e);
            return result;
        } finally {
            try
            {
                // Closed explicitly here; a failure while closing is also passed to
                // ExceptionHandlerServer.
                if(rsLedgerAcc != null) rsLedgerAcc.close();
                if(stmtLedgerAcc != null) stmtLedgerAcc.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Sends an export error message to the log file and to the progress listener; either of them
     * may be null.
     */
    private void writeinLog(String msgErr,ScheduledProcessLogFile logFailed,ProxyCallbackProgressListener proxyPL) throws ServerArchipelException
    {
        // Any exception from either target is swallowed, so reporting an error never interrupts an
        // export.
        try
        {
            if(logFailed != null) {
                logFailed.addMessageLine(msgErr);
            }
            if(proxyPL != null) {
                proxyPL.setErrorMessage(msgErr);
            }
        } catch(Exception e) {
        }   
    }
    /**
     * Looks up the cost price of a product and size for a plant on a date. Returns 0 when no price
     * applies or the lookup fails.
     */
    private double getPriceForExport(Plant p,long idProd,long idSize,Date startDate,ScheduledProcessLogFile logFailed,ABSResourceBundle res,ProxyCallbackProgressListener proxyPL) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtPrice = null;
        ResultSet rsPrice = null;
        double price = 0;

        try
        {
            // A price list counts when it is linked to the plant with startDate inside its
            // start/end range, is active and has pricetype 1. Among its detail rows for the
            // product and size that started strictly before startDate, the newest comes first.
            String sqlStrPrice = " select cpld.price " +
								" from costpricelistperplant cplp, costpricelist cpl, costpricelistdetail cpld " +
								" where cplp.startdate <= ? and cplp.enddate > ? and cplp.plant_id = ? and cplp.costpricelist_id = cpl.costpricelist_id and " +
								" cpl.active = 'Y' and cpl.pricetype = 1 and cpld.costpricelist_id = cpl.costpricelist_id " +
								" and cpld.product_id = ? and cpld.sizedefinition_id = ? " +
								" and cpld.startdate < ? " +
								" order by cpld.startdate desc ";
            stmtPrice = con.prepareStatement(sqlStrPrice);
            // The same date is bound three times: list start (1), list end (2) and detail start
            // (6).
            stmtPrice.setDate(1, startDate);
            stmtPrice.setDate(2, startDate);
            stmtPrice.setLong(3,p.getID());
            stmtPrice.setLong(4,idProd);
            stmtPrice.setLong(5,idSize);
            stmtPrice.setDate(6, startDate);
            rsPrice = stmtPrice.executeQuery();
            // Only the first row is used, which is the detail with the latest start date.
            if (rsPrice.next()) {
                price = rsPrice.getDouble(1);
            }
            return price;
        } catch (Exception e) {
            // The failure is written to the export log before it goes to the server handler, and 0
            // is returned so the caller carries on with a zero price.
            writeinLog(getResourceBundle().getString("msgErrDBPrice") + " " + e.getMessage(),logFailed,proxyPL);
            ExceptionHandlerServer.handle(e);
            return price;
        } finally {
            try
            {
                if(rsPrice != null) rsPrice.close();
                if(stmtPrice != null) stmtPrice.close();
            } catch (Exception e) {
                writeinLog(getResourceBundle().getString("msgErrDBPrice") + " " + e.getMessage(),logFailed,proxyPL);
                ExceptionHandlerServer.handle(e);
            }   
        }
    }
    
    /**
     * Gets the businessunits of the plant that manage stockrooms.
     * Used at the purchaseorder export.
     * @param p plant
     * @return ArrayList containing the businessunits for the plant
     * @throws obvatia.exceptions.ServerArchipelException
     */
    @Override
    public ArrayList getBusinessUnitsForExport(Plant p) throws ServerArchipelException{
        ArrayList result = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BusinessUnit bu = null;
        try{
            // Grouping by ID and code returns each business unit once, however many stockrooms it
            // manages.
            String sql = " select bu.businessunit_id, bu.code \n" +
                         "from businessunit bu, stockroom sr\n" +
                         "where sr.managedbybu_id = bu.businessunit_id\n" +
                         "and bu.plant_id = ? \n"+
                         "group by bu.businessunit_id , bu.code";
            stmt = con.prepareStatement(sql);
            stmt.setLong(1,p.getID());
            rs = stmt.executeQuery();
            while(rs.next()){
                bu = new BusinessUnit(rs.getLong(1));
                bu.setCode(rs.getString(2));
                result.add(bu);
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Returns null rather than an empty list when the query fails and the handler returns.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
 
    /**
     * Get a list of stock transactions with DTOStockTransaction objects which matches with the SelectionCriteria.
     * @param sc SelectionCriteria
     * @return ArrayList of DTOStockTransaction
     * @throws ServerArchipelException thrown in every error case
     */
    @Override
    public ArrayList<DTOStockTransaction> getReceptionHistory(SelectionCriteria sc) throws ServerArchipelException
    {
        // Lists stock transactions linked to work-order lines, together with their stockroom
        // location codes, newest transaction timestamp first.
        ArrayList<DTOStockTransaction> result = new ArrayList<DTOStockTransaction>();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // The quantity comes from WORKORDERSTOCKTRANSACTION, not from STOCKTRANSACTION;
            // ST.QUANTITY only chooses the location in the considerQty branch.
            String sql = " select ST.TRANSACTIONDATE,\r\n" + 
    "       ST.DOCUMENTNUMBER,\r\n" + 
    "       SL.ROWCODE,\r\n" + 
    "       SL.LOCATIONCODE,\r\n" + 
    "       WOST.QUANTITY,\r\n" + 
    "       SL.AREACODE,\r\n" + 
    "       ST.TRANSACTIONTIMESTAMP,\r\n" + 
    "       ST.TIMESTAMP,\r\n" + 
    "       ST.SYSTEMUSER_ID,\r\n"+
    "				SL.STOCKROOMLOCATION_ID,\r\n"+
    "				ST.STOCKRESERVATIONPERGRADE_ID,\r\n"+
    "				ST.CALCULATIONPRICE\r\n"+
    "  from STOCKTRANSACTION          ST,\r\n" + 
    "       STOCKROOMLOCATION         SL,\r\n" + 
    "       WORKORDERSTOCKTRANSACTION WOST,\r\n" + 
    "       WORKORDERLINE             WOL\r\n" + 
    " where WOST.STOCKTRANSACTION_ID = ST.STOCKTRANSACTION_ID\r\n" + 
    "   and WOST.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\r\n";
            StringBuilder sqlB = new StringBuilder(sql);
            // sc must be non-null, because getConditionForField is called on it before any other
            // check.
            SelectionCriteria.ConditionObject cond = sc.getConditionForField("considerQty");
            if(cond != null){
                // With considerQty the location side follows the sign of the transaction quantity:
                // -3 joins the from location, while 0 or 5 join the to location.
                sqlB.append("  and SL.STOCKROOMLOCATION_ID = (case\r\n" + 
    "         when ST.QUANTITY < 0 then\r\n" + 
    "          ST.FROMSTOCKROOMLOCATION_ID\r\n" + 
    "         else\r\n" + 
    "          ST.TOSTOCKROOMLOCATION_ID\r\n" + 
    "       end)");    
                // The marker condition is removed from the caller's criteria, so this call changes
                // sc and getSQLWhere and doBindVariables never see the marker.
                sc.removeCondition(cond);
            }
            else
            {
                // Without the marker, only the to location is joined.
                sqlB.append("   and SL.STOCKROOMLOCATION_ID = ST.TOSTOCKROOMLOCATION_ID\r\n");
            }
            String whereClause = getSQLWhere(sc);
            // Criteria columns must use the ST or WOL aliases, as getDBColumnByProperty maps them.
            if(whereClause != null) sqlB.append(" and "+whereClause);
            sqlB.append(" order by ST.TRANSACTIONTIMESTAMP desc ");
  
            stmt = con.prepareStatement(sqlB.toString());
       
            if(whereClause != null && sc != null) doBindVariables(stmt, sc);    
            rs = stmt.executeQuery();
            
            while(rs.next()){
                DTOStockTransaction st = new DTOStockTransaction();
                // Columns are read in the select's order: date, document number, row, location,
                // quantity, area, transaction timestamp, timestamp, system user, location ID,
                // reservation ID, calculation price.
                int i = 1;
                st.setTransactionDate(rs.getDate(i++));
                st.setDocumentNumber(rs.getLong(i++));
                st.setRowCode(rs.getString(i++));
                st.setLocationCode(rs.getString(i++));
                st.setQuantity(rs.getLong(i++));
                st.setAreaCode(rs.getString(i++));
                st.setTransactionTimestamp(rs.getTimestamp(i++));
                st.setTimestamp(rs.getTimestamp(i++));
                st.setSystemUserID(rs.getLong(i++));
                st.setStockRoomLocationID(rs.getLong(i++));
                st.setStockReservationPerGradeID(rs.getLong(i++));
                st.setCalculationPrice(rs.getDouble(i++));
                result.add(st);
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On failure the handler is called and null is returned instead of the partly built
            // list.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Writes one line and a line separator, then returns the running count plus one. A write error
     * is only logged, and the line is counted anyway.
     */
    private long exportLine(long expLines,BufferedWriter buf,String line)
    {
        try
        { 
            buf.write(line); 
            buf.newLine();
        } catch (Exception e) {  
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());  
        }
        expLines += 1;
        return expLines ;

    }
    
    /**
     * Format the given year
     * @param year
     * @return the year as a string, or "" if that string is empty.
     */
    private String formatStrYear(int year)
    {
        String yearStr = String.valueOf(year);
        if(yearStr == null || yearStr.length() == 0) {
            return "";
        }
        return yearStr;
    }
    
    /**
     * Locks the shared formatter while formatting, because SimpleDateFormat keeps mutable state
     * between calls.
     */
    private static String formatDate(SimpleDateFormat sdf, java.util.Date date)
    {
        synchronized(sdf) {
            return sdf.format(date);
        }
    }
    
    /**
     * Writes the ledger block for one purchase-order group. ledgerAcc is a flat list of four-entry
     * records: account ID, export code, cost amount and price-difference amount. Returns the
     * number of lines written, and 0 for an empty list.
     */
    private long exportLines(ArrayList ledgerAcc,int yearNr,Date stPrevDate,long pohPrevNr,int period,String supplierStr,long supplierNr,BufferedWriter buf,long expExactPriceDif,long expExactPO)
    {
        if(ledgerAcc == null || ledgerAcc.size() == 0) {
            return 0;
        }
        Iterator it = ledgerAcc.iterator();
        
        long seq = 0;
        long expLines = 0;
        // Common middle of every line, between the fixed fields M and 106: period, year, order
        // number, supplier name and the dd-MM-yyyy date. Each line is then sequence number, this
        // header, account, an empty field, the supplier number, an empty field and the amount.
        String lineHeader = SEMICOLON + "M" + SEMICOLON + "106" + SEMICOLON + String.valueOf(period) + SEMICOLON + formatStrYear(yearNr) + SEMICOLON + String.valueOf(pohPrevNr) + SEMICOLON + supplierStr + SEMICOLON + formatDate(esdf, stPrevDate) + SEMICOLON;
        
        expLines = exportLine(expLines,buf,"0" + lineHeader + "9999" + SEMICOLON + SEMICOLON + ABSUtil.LeftPad(String.valueOf(supplierNr),6,'0') + SEMICOLON + SEMICOLON + "0.00") ;
        double sumAcc = 0;
        double sumLines = 0;
        double costLine = 0;
        String sumDifStr = "0.00";
        // Each pass uses up one four-entry record. The ID is skipped, the export code names the
        // account, the cost amount is written and the difference is only summed.
        while(it.hasNext()) {
            it.next();
            String lAccStr = (String) it.next();
            costLine = ((Double)it.next()).doubleValue();
            sumAcc = sumAcc + ((Double)it.next()).doubleValue();
            sumLines = sumLines + costLine;
            seq += 1; 
            sumDifStr = "0.00";
            // A zero cost writes the literal 0.00; other amounts go through ABSUtil.getDouble with
            // '.' and two decimals.
            if(costLine != 0) {
                sumDifStr = ABSUtil.getDouble(costLine, '.',2);
            } 
            expLines = exportLine(expLines,buf,String.valueOf(seq) + lineHeader + lAccStr + SEMICOLON + SEMICOLON + ABSUtil.LeftPad(String.valueOf(supplierNr),6,'0') + SEMICOLON + SEMICOLON + sumDifStr);
        }
        // After the account lines come two more: one on expExactPriceDif with the summed
        // differences, then one on expExactPO with the negated total of costs and differences. The
        // block's amounts therefore sum to zero.
        seq += 1; 
        expLines = exportLine(expLines,buf,String.valueOf(seq) + lineHeader + String.valueOf(expExactPriceDif) + SEMICOLON + SEMICOLON + ABSUtil.LeftPad(String.valueOf(supplierNr),6,'0') + SEMICOLON + SEMICOLON + ABSUtil.getDouble(sumAcc, '.',2)); 
        seq += 1; 
        // Example: one account with quantity 10, cost price 2.00 and order price 2.50 gives an
        // account line of 20.00, then 5.00 on the difference account, then -25.00 on the order
        // account.
        sumLines = sumLines + sumAcc;
        double sumDif = -1 * sumLines;
        sumDifStr = "0.00";
        if(sumLines != 0) {
            sumDifStr = ABSUtil.getDouble(sumDif, '.',2);
        }
        expLines = exportLine(expLines,buf,String.valueOf(seq) + lineHeader + String.valueOf(expExactPO) + SEMICOLON + SEMICOLON + ABSUtil.LeftPad(String.valueOf(supplierNr),6,'0') + SEMICOLON + SEMICOLON + sumDifStr);
        return expLines;
    }
    
    /**
     * Exports receipts against purchase orders dated from startDate to endDate inclusive, for
     * stockrooms managed by buID. Writes one ledger block per transaction date and order number
     * and returns the number of lines written.
     */
    @Override
    public long exportPOTransaction(Plant p,Date startDate,Date endDate,ABSResourceBundle res,BufferedWriter buf,ScheduledProcessLogFile logFailed,String pathFile,boolean manual,ProxyCallbackProgressListener proxyPL,long expExactPriceDif,long expExactPO,long buID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String msgError = "";
        long expLines = 0;

        try{
            // Rows are summed per date, order, product and size and ordered by date, then order
            // number, so each date/order group arrives in one run. Customer-owned stock items are
            // excluded, and type 12 is the value updateStockTransaction holds in
            // transactionTypeReceiveInStockFromPo. Column 11 is the summed received quantity and
            // column 12 the summed order-line purchase price.
            String sqlStatement = " select st.transactiondate, poh.purchaseordernumber, " +
                              " p.lossturnovergroup_id, pg.lossturnovergroup_id, " + 
                              " p.product_id, p.code, sd.sizedefinition_id, sd.code , " +
                              " s.suppliernumber , s.name , sum( post.quantity), sum(pol.purchaseprice)" +
							  " from stocktransaction st, stockdefinitionperitem sdi, purchaseorderheader poh, " +    
                              " stockreservationpergrade srg, purchaseorderstocktransaction post, supplier s,  " + 
                              " purchaseorderline pol, product_link pl, product p, productgroup pg, sizedefinition sd, sizedefinition_link sdl, stockroom sr" +
							  " where st.transactiondate >= ? and " +         //startDate 
							  " st.transactiondate <= ? " +                      // endDate
							  " and st.transactiontype_id = 12 " +  
							  " and st.stockreservationpergrade_id = srg.stockreservationpergrade_id and " +
							  " srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id and sdi.customerowned <> 'Y' " + 
							  " and post.stocktransaction_id = st.stocktransaction_id and " +
							  " post.purchaseorderline_id = pol.purchaseorderline_id and " +
							  " pol.purchaseorderheader_id = poh.purchaseorderheader_id and " +
							  " poh.supplier_id = s.supplier_id and pl.product_link_id = pol.product_link_id and " +
							  " pl.product_id = p.product_id and sdi.product_id = p.product_id and sd.sizedefinition_id = sdi.sizedefinition_id " +
							  " and pol.sizedefinition_link_id = sdl.sizedefinition_link_id and sdl.sizedefinition_id = sdi.sizedefinition_id " + 
							  " and pg.productgroup_id = p.productgroup_id " +
                              " and sr.stockroom_id = sdi.stockroom_id\n"
                              + "\tand sr.managedbybu_id = ? \n"
                    + " group by st.transactiondate, poh.purchaseordernumber, " +   
							  "  p.lossturnovergroup_id , pg.lossturnovergroup_id, " +   
							  "   p.product_id,p.code, sd.sizedefinition_id, sd.code , " +    
							  " s.suppliernumber , s.name ";
            sqlStatement += " order by st.transactiondate, poh.purchaseordernumber " ;
            stmt = con.prepareStatement(sqlStatement);
            // Parameters: 1 start date, 2 end date, 3 business unit.
            stmt.setDate(1,startDate);
            stmt.setDate(2,endDate);
            stmt.setLong(3,buID);
            rs = stmt.executeQuery();
            
            // Set once the query has run; failures after this point are reported together with the
            // target file path.
            msgError = getResourceBundle().getString("msgFailToWriteInExpToAxapta") + " " + pathFile;
            if(proxyPL != null) {
                // The progress bar length is taken from the result set's fetch size.
                proxyPL.setNoOfSubunitsBar(rs.getFetchSize());
            }
            // Group state: the date, order number, supplier and period of the group being built.
            // pohPrevNr -1 marks that no group has started yet.
            Date stPrevDate = null;
            long pohPrevNr = -1;
            String supplierStr = "";
            
            int period = 0;
            int weekNr = 0;
            int yearNr = 0;
            long qty;
            double pricePOL = 0;
            String prodCode = "";
            String sizeCode = "";
            boolean exportLines = false;
            ArrayList ledgerAcc = new ArrayList();
            long supplierNr = 0;
            
            while (rs.next())
            {
                qty = rs.getLong(11);
                pricePOL = rs.getDouble(12);
                prodCode = rs.getString(6);
                sizeCode = rs.getString(8);
                String ledgerAccStr = "";
                String ledgerAccID = "";
               
                // Columns 3 and 4 hold the product's and the product group's loss turnover group;
                // getAccountExp prefers the product's.
                ArrayList ledgerAccArray = getAccountExp(rs.getDate(1),prodCode,sizeCode,rs,3,res,logFailed,proxyPL);
                // A row without a usable ledger account is skipped before the group check, so it
                // neither closes the current group nor opens a new one.
                if(ledgerAccArray == null || ledgerAccArray.size() == 0) {
                    continue;
                }
                ledgerAccStr = (String) ledgerAccArray.get(1);
                ledgerAccID =  (String) ledgerAccArray.get(0);
                
                // The cost price is looked up for the plant, product (column 5), size (column 7)
                // and the transaction date.
                double costPrice = getPriceForExport(p,rs.getLong(5),rs.getLong(7),rs.getDate(1),logFailed,res,proxyPL);
                // A change of date or order number after the first accepted row flushes the
                // finished group. For example, rows for day 1 order 100, day 1 order 100, then day
                // 1 order 101 write one block when the third row arrives.
                if((ABSUtil.compareSQLDates(stPrevDate,rs.getDate(1)) != 0 || pohPrevNr != rs.getLong(2)) && pohPrevNr != -1) {
                    expLines += exportLines(ledgerAcc,yearNr,stPrevDate,pohPrevNr,period,supplierStr,supplierNr,buf,expExactPriceDif,expExactPO);
                    exportLines = true;
                    // The list is emptied and replaced, so the next group starts with no accounts.
                    ledgerAcc.clear();
                    ledgerAcc = new ArrayList();
                }
                // The group's header fields are taken from its first accepted row, once at the
                // very start and again after each flush.
                if(exportLines || pohPrevNr == -1) {
                    pohPrevNr = rs.getLong(2);
                    stPrevDate = rs.getDate(1);
                    supplierStr = rs.getString(10);
                    if(supplierStr == null || supplierStr.equals("")) {
                        supplierStr = No_Supplier;
                    }
                    supplierNr = rs.getLong(9);
                    // re-calculate 4 week period
                    weekNr = ABSUtil.getWeekNumber(rs.getDate(1));
                    // Periods are four weeks long: weeks 1 to 4 give 1, week 5 gives 2, and week
                    // 52 gives ((52-1)/4)+1 = 13. Week 53 is fixed to 13 as well.
                    if (weekNr == 53) {
                        period = 13;
                    } else {
                        period = ((weekNr - 1) / 4) + 1;
                    }
                    yearNr = ABSUtil.getYearNumber(rs.getDate(1));
                    exportLines = false;
                }
                
                // Amounts are collected per ledger account ID, found with indexOf in the flat
                // list. A new account appends its four entries: quantity 10 at cost 2.00 and order
                // price 2.50 appends (id, code, 20.0, 5.0).
                int idx = ledgerAcc.indexOf(ledgerAccID);
                if(idx == -1) {
                    ledgerAcc.add(ledgerAccID);
                    ledgerAcc.add(ledgerAccStr);
                    ledgerAcc.add(qty * costPrice);
                    ledgerAcc.add(qty * (pricePOL - costPrice));
                } else {
                    // An existing record at idx keeps its ID and code at idx and idx+1, and its
                    // amounts at idx+2 and idx+3 are increased. Adding quantity 4 at the same
                    // prices turns 20.0 and 5.0 into 28.0 and 7.0.
                    double qty_CostPrice = (qty * costPrice) + ((Double)ledgerAcc.get(idx + 2)).doubleValue();
                    double qty_PricePOL = (qty * (pricePOL - costPrice)) + ((Double)ledgerAcc.get(idx + 3)).doubleValue();
                    // Removing idx+2 twice drops both amounts, because the second amount shifts
                    // into that position after the first removal. The two adds then put the new
                    // totals back in their slots.
                    ledgerAcc.remove(idx + 2);
                    ledgerAcc.remove(idx + 2);
                    ledgerAcc.add(idx + 2, qty_CostPrice);
                    ledgerAcc.add(idx + 3, qty_PricePOL);
                }
                
                if(proxyPL != null) {
                    proxyPL.incrementBar();
                }
            }
            // Flushes the last group; exportLines returns 0 when no row was accepted.
            expLines += exportLines(ledgerAcc,yearNr,stPrevDate,pohPrevNr,period,supplierStr,supplierNr,buf,expExactPriceDif,expExactPO);
        }catch (Exception e){
            // Any failure is reported with the file-path message and passed to the handler. Lines
            // already written stay in buf and are counted in the return value.
            writeinLog(msgError,logFailed,proxyPL);
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
            
        }
        return expLines;
    }
    
    /**
     * Picks the counter ledger account for a transaction type from the configured accounts. Types
     * outside the listed cases give 0, which exportOtherTransaction treats as a type not to
     * export.
     */
    private long getCounterLedgerAccount(int transactionID,long expExactStockCorrection,long expExactReceive,long expExactSales,long expExactIssue,long expExactReturnToStock,long expExactMoveStock,long expExactRagFromStock) throws ServerArchipelException
    {
        switch(transactionID){
            case 44:
            case 84:
            {
                return expExactStockCorrection;
            }
            case 10:
            {
                return expExactReceive;
            }
            case 50:
            {
            return expExactSales;
            }
            
            case 22:
            case 23:
            case 32:
            case 33:
            {
            return expExactIssue;
            }
            case 15:
            case 16:
            case 53:
            {
            return expExactReturnToStock;
            }
            case 93:
            {
            return expExactMoveStock;
            }
            case 40:
            case 41:
            {
            return expExactRagFromStock;
            }
            default:
                return 0;
        }
    }
    
    /**
     * Logs the transaction type at debug level; the quantity is never negated.
     * @param transactionTypeID
     * @return always false.
     */
    private boolean isNegQty(long transactionTypeID) {
        if(logger.isDebugEnabled()) logger.debug("transactionTypeID=" + transactionTypeID);
        return false;
    }
    /**
     * Returns account exporting
     * @param date
     * @param prodCode
     * @param sizeCode
     * @param rs, ResultSet containing the loss turnover group IDs of the product and the product group.
     * @param idx, the index of the IDs in the Resultset.
     * @param res
     * @param logFailed
     * @param proxyPL
     * @return the accounts for exporting link the given productcode sizecode date.
     * Otherwise returns null.
     */
    private ArrayList getAccountExp(Date date,String prodCode,String sizeCode,ResultSet rs, int idx,ABSResourceBundle res,ScheduledProcessLogFile logFailed,ProxyCallbackProgressListener proxyPL)
    {
        // The error text names product code, size code and date. It is built before the lookup so
        // every failure branch can report it.
        String msgErrLedgerAcc = getResourceBundle().getString("msgErrLedgerAcc") + prodCode + "/ " + sizeCode + "/ " + date + ". " + getResourceBundle().getString("msgExportLedgerAcc");
        
        try
        {
            // Column idx holds the product's loss turnover group and idx+1 the product group's;
            // the product's is used whenever it is not NULL.
            long id = rs.getLong(idx);
            ArrayList ledgerAcc = new ArrayList();
            if(rs.wasNull() == false){
                ledgerAcc = getLedgerAccountForExport(id);
            } else {
                // The product group's applies only when the product has none. When both are NULL,
                // the message is logged and null is returned.
                id = rs.getLong(idx + 1);
                if(rs.wasNull())
                {
                    writeinLog(msgErrLedgerAcc,logFailed,proxyPL);
                    return null;
                }
                ledgerAcc = getLedgerAccountForExport(id);
            }
            // An account whose export code is empty is reported and rejected with null. An empty
            // list, meaning the group has no account, is returned as it is, and callers skip it.
            if(ledgerAcc != null && ledgerAcc.size() > 0){
                if(((String)ledgerAcc.get(1)).equals("")){
                    writeinLog(msgErrLedgerAcc,logFailed,proxyPL);
                    return null;
                }
            }
            return ledgerAcc;
        }catch(Exception e) {
            // Exceptions are only logged and the method returns null, so callers skip the row.
            ExceptionHandlerServer.handleWithLogOnly(e, msgErrLedgerAcc);
        }
        return null;
        
    }
    
    /**
     * Writes one ledger block for a date and transaction-type group. arrayLedgerAcc maps each
     * export code to its summed amount, and the block ends on counterLedgerAcc with the negated
     * total. Returns the lines written, or 0 when the map is empty.
     */
    private long exportLines_OtherTrans(Date prevDate,HashMap arrayLedgerAcc,BufferedWriter buf,long counterLedgerAcc)
    {
        ArrayList resultArray = new ArrayList(arrayLedgerAcc.keySet());
        if(resultArray == null || resultArray.size() == 0) {
            return 0;
        }
        
        long expLines = 0;
        
        //Header
        int weekNr = ABSUtil.getWeekNumber(prevDate);
        int period;
        // Same four-week period rule as the purchase-order export: week 9 gives ((9-1)/4)+1 = 3,
        // and week 53 gives 13.
        if (weekNr == 53) {
            period = 13;
        } else {
            period = ((weekNr - 1) / 4) + 1;
        }
        int yearNr = ABSUtil.getYearNumber(prevDate);
        
        Iterator it = resultArray.iterator();
        long seq = 0;
        
        // Unlike the purchase-order block, the document-number field holds the date as ddMMyy and
        // the supplier field holds the No_Supplier text. The supplier-number field is the fixed
        // 099999.
        String lineHeader = SEMICOLON + "M" + SEMICOLON + "106" + SEMICOLON + String.valueOf(period) + SEMICOLON + formatStrYear(yearNr) + SEMICOLON + formatDate(edf, prevDate) + SEMICOLON + No_Supplier + SEMICOLON + formatDate(esdf, prevDate) + SEMICOLON;
        
        String line ="0" + lineHeader + "9999" + SEMICOLON + SEMICOLON + "099999" + SEMICOLON + SEMICOLON + "0.00";
        expLines = exportLine(expLines,buf,line) ;
        double sumAcc = 0;
        double costLine = 0;
        String amountStr = "0.00";
        // Account lines follow the map's key order, which HashMap leaves unspecified, so their
        // sequence numbers can differ between runs on the same data.
        while(it.hasNext()) {
            String lAccExpCode = (String) it.next();
            costLine = ((Double) arrayLedgerAcc.get(lAccExpCode)).doubleValue();
            sumAcc = sumAcc + costLine;
            seq += 1; 
            amountStr = "0.00";
            if(costLine != 0) {
                amountStr = ABSUtil.getDouble(costLine, '.',2);
            } 
            line = String.valueOf(seq) + lineHeader + lAccExpCode + SEMICOLON + SEMICOLON + "099999" + SEMICOLON + SEMICOLON + amountStr;
            expLines = exportLine(expLines,buf,line);
        }
        seq += 1; 
        // Example: accounts holding 30.00 and -10.00 sum to 20.00, so the counter line carries
        // -20.00 and the block totals zero.
        sumAcc = -1.0 * sumAcc;
        amountStr = "0.00";
        if(sumAcc != 0) {
            amountStr = ABSUtil.getDouble(sumAcc, '.',2);
        }
        
        line = String.valueOf(seq) + lineHeader + String.valueOf(counterLedgerAcc) + SEMICOLON + SEMICOLON + "099999" + SEMICOLON + SEMICOLON + amountStr;
        expLines = exportLine(expLines,buf,line);
        
        
        return expLines;
    }
    
    /**
     * Exports all stock transactions dated from startDate to endDate inclusive, for stockrooms
     * managed by buID. Writes one ledger block per date and transaction type, valued at the
     * plant's cost price, and returns the number of lines written.
     */
    @Override
    public long exportOtherTransaction(Plant p,Date startDate,Date endDate,ABSResourceBundle res,BufferedWriter buf,ScheduledProcessLogFile logFailed,String pathFile,boolean manual,ProxyCallbackProgressListener proxyPL,long expExactStockCorrection,long expExactReceive,long expExactSales,long expExactIssue,long expExactReturnToStock,long expExactMoveStock,long expExactRagFromStock,long buID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long expLines = 0;
        String msgError = "";

        try{
            // Quantities are summed per date, type, product and size, leaving out customer-owned
            // stock items. Rows are ordered so each date/type group arrives in one run, and column
            // 9 is the summed quantity.
            String sqlStatement = "select st.transactiondate, st.transactiontype_id, " + 
                              "  p.lossturnovergroup_id, pg.lossturnovergroup_id, " +
							  "  p.product_id, sd.sizedefinition_id, p.code, sd.code, sum(st.quantity) " + 
							  "  from stocktransaction st, stockreservationpergrade srg, stockdefinitionperitem sdi, " + 
							  " product p, sizedefinition sd , productgroup pg , stockroom sr \n"+
							  "where st.transactiondate >= ? and st.transactiondate <= ? " + 
							  " and st.stockreservationpergrade_id = srg.stockreservationpergrade_id and " + 
							  " srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id and sdi.customerowned <> 'Y' and " + 
							  " sdi.product_id = p.product_id and sd.sizedefinition_id = sdi.sizedefinition_id and " + 
							  " p.productgroup_id = pg.productgroup_id  " + 
                              "  and sr.stockroom_id = sdi.stockroom_id\n"+
                              "\t and sr.managedbybu_id = ? \n"+
							  " group by st.transactiondate, st.transactiontype_id, " + 
							  " p.lossturnovergroup_id, pg.lossturnovergroup_id, " + 
							  " p.product_id, sd.sizedefinition_id , p.code, sd.code  " +
							  " order by st.transactiondate, st.transactiontype_id, p.product_id, sd.sizedefinition_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1,startDate);
            stmt.setDate(2,endDate);
            stmt.setLong(3,buID);
            rs = stmt.executeQuery();
            
            msgError = getResourceBundle().getString("msgFailToWriteInExpToAxapta") + " " + pathFile;
            if(proxyPL != null) {
                proxyPL.setNoOfSubunitsBar(rs.getFetchSize());
            }
            // counterLedgerAcc and arrayLedgerAcc hold the group being built. prevTransactionID -1
            // means no group has started, and expDone marks that the next accepted row opens a new
            // group.
            long counterLedgerAcc = 0;
            HashMap arrayLedgerAcc = new HashMap();
            
            int prevTransactionID = -1;
            Date prevDate = null;
            boolean expDone = false;
            ArrayList ledgerAcc = new ArrayList();
            while (rs.next())
            {
                // The flush runs before counterLedgerAcc is reassigned for the current row, so the
                // block is written with the counter account set while the previous row was
                // processed.
                if(prevTransactionID != -1 && (ABSUtil.compareSQLDates(prevDate,rs.getDate(1)) != 0 || prevTransactionID != rs.getLong(2))){
                    expLines += exportLines_OtherTrans(prevDate, arrayLedgerAcc, buf, counterLedgerAcc);
                    arrayLedgerAcc.clear();
                    expDone = true;
                }
                
                // Looked up for every row; a type whose counter account is 0 is skipped after the
                // flush check.
                counterLedgerAcc = getCounterLedgerAccount(rs.getInt(2),expExactStockCorrection,expExactReceive,expExactSales,expExactIssue,expExactReturnToStock,expExactMoveStock,expExactRagFromStock);
                if(counterLedgerAcc == 0) {
                    continue;
                }
                // The group key, type and date, is taken from the first accepted row of each
                // group.
                if(prevTransactionID == -1 || expDone){
                    prevTransactionID = rs.getInt(2);
                    prevDate = rs.getDate(1);
                    expDone = false;
                }
               
                // Columns 3 and 4 are the loss turnover groups; columns 7 and 8 are the product
                // and size codes used in error messages.
                ledgerAcc = getAccountExp(rs.getDate(1),rs.getString(7),rs.getString(8),rs,3,res,logFailed,proxyPL);
                if(ledgerAcc != null && ledgerAcc.size() != 0){
                    String expAccCode = "";
                    expAccCode = (String) ledgerAcc.get(1);
                    // Each row adds quantity times cost price to its export code; for example, 12
                    // units at 1.50 add 18.00. Rows for different products that map to one code
                    // are summed together.
                    double costPrice = getPriceForExport(p,rs.getLong(5),rs.getLong(6),rs.getDate(1),logFailed,res,proxyPL);
                    double qty = rs.getDouble(9);
                    // isNegQty returns false, so the summed quantity keeps the sign it has in the
                    // database.
                    if(isNegQty(rs.getLong(2)))
                    {
                        qty = -1.0 * qty;
                    }
                    if(arrayLedgerAcc.containsKey(expAccCode)) {
                        double oldAmount =((Double) (arrayLedgerAcc.get(expAccCode))).doubleValue() + (qty * costPrice);
                        arrayLedgerAcc.put(expAccCode, oldAmount);
                    } else {
                        arrayLedgerAcc.put(expAccCode,qty * costPrice);
                    }
                    // The bar advances only for rows that resolved an account.
                    if(proxyPL != null) {
                        proxyPL.incrementBar();
                    }
                }
            }
            // prevDate is set only when some row passed the counter-account check; without such a
            // row there is no final block.
            if(prevDate != null) {
                expLines += exportLines_OtherTrans(prevDate, arrayLedgerAcc, buf, counterLedgerAcc);
            }
        }catch (Exception e){
            writeinLog(msgError,logFailed,proxyPL);
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }
        return expLines;
    }
    
    /**
     * Returns the non-unique stock quantity of a product and size in stockrooms managed by buID,
     * excluding customer-owned items. A size code of * means all sizes of the product except those
     * listed by getSizeList.
     */
    private double getQtyNonUnique(long pID,long sID,ScheduledProcessLogFile logFailed,String sizeCode,long buID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String msgError = "";
        double result = 0;
        boolean settingStoreNonUniquePerLocation = false;
        try {
            // The STORENONUNIQUEPERLOCATION setting chooses whether the first quantity term is
            // read from STOCKQUANTITY (true) or from the reservation rows (false). If the setting
            // cannot be read, false is used.
            settingStoreNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "STORENONUNIQUEPERLOCATION not found");
        }

        try{
            
            if(!sizeCode.equals("*")) {
                
                // Gives one aggregate row: the chosen sum plus the sum of
                // STOCKQUANTITY.qtynonunique with NULL taken as 0. The quantity table is
                // outer-joined, so reservations without quantity rows still appear in the join.
                String sqlStatement = " select " + 
								    (settingStoreNonUniquePerLocation ? "sum(sq.qtynonunique) + " : "sum(srg.qtynonunique) + ") +
								    " sum(nvl(sq.qtynonunique,0)) from stockreservationpergrade srg "+
								    " left outer join stockquantity sq on sq.stockreservationpergrade_id = srg.stockreservationpergrade_id, "+		
								    " stockdefinitionperitem sdi, stockroom sr " +
								    " where srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id and " +
                                    " sdi.product_id = ? and sdi.sizedefinition_id = ? " +
								    " and sdi.customerowned <> 'Y' " +
                                    " and sdi.stockroom_id = sr.stockroom_id and sr.managedbybu_id = ?";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1,pID);
                stmt.setLong(2,sID);
                stmt.setLong(3,buID);
                rs = stmt.executeQuery();


                if(rs.next()) {
                    // The sum is read with getLong, so it arrives as a whole number, and a NULL
                    // sum gives 0.
                    result = rs.getLong(1);
                }
        } else {
            // Star branch: the per-row quantities are added up with their size code, skipping any
            // size that getSizeList returned. A null list skips nothing.
            ArrayList list = getSizeList(pID);
            
            String sqlStatement = " select sd.code, " + (settingStoreNonUniquePerLocation ? "sq.qtynonunique " : "srg.qtynonunique  ") +
                                " from stockreservationpergrade srg "+
							" left outer join stockquantity sq on sq.stockreservationpergrade_id = srg.stockreservationpergrade_id, "+
							" stockdefinitionperitem sdi , sizedefinition sd , stockroom sr where srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id and " +
							" sdi.product_id = ? " + 
							" and sdi.customerowned <> 'Y' and sd.sizedefinition_id = sdi.sizedefinition_id and sdi.stockroom_id = sr.stockroom_id "+
                            " and sr.managedbybu_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,pID);
            stmt.setLong(2,buID);
            rs = stmt.executeQuery();
            while(rs.next()) {
                if(isContainedInArrayStr(list, rs.getString(1)) == false) {
                    result = result + rs.getLong(2);
                }
            }
        }

        }catch (Exception e){
            writeinLog(msgError,logFailed,null);
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }
        return result;
    }
    
    /**
     * Returns true only when the list is non-null, non-empty and contains the code.
     */
    private boolean isContainedInArrayStr(ArrayList arraygrp,String sizeCode)
    {
        if(arraygrp != null && arraygrp.size() != 0){
            if(arraygrp.contains(sizeCode)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Collects the distinct size codes other than * that have replacement prices for the product
     * in the active general price list with code 999.
     */
    private ArrayList getSizeList(long pID) throws ServerArchipelException
    {
        ArrayList grpArray = null;
        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();
        ResultSet rs = null;
        try
        {
            String sqlStatement = "select distinct sd.code " + 
                            " from generalpricelist gpl, generalreplacementprice grp, sizedefinition sd " + 
                            " where  gpl.active = 'Y' and gpl.code = '999' " + 
                            " and grp.generalpricelist_id = gpl.generalpricelist_id " + 
                            " and grp.product_id = ? and grp.sizedefinition_id = sd.sizedefinition_id " + 
                            " and sd.code <> '*' order by " + 
                            " sd.code ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,pID);
            rs = stmt.executeQuery();
            grpArray = new ArrayList(rs.getFetchSize());
            while (rs.next()){
                String scode = rs.getString(1);
                grpArray.add(scode);
                
            }
        }catch (Exception e){
            // On failure grpArray stays null, which isContainedInArrayStr treats like an empty
            // list.
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
            
        }
        return grpArray;
    }
    
    
    /**
     * Returns the unique stock of a product and size, counting both qtyunique and
     * qtyuniquewithmodifications, in stockrooms managed by buID. Here the business unit is reached
     * through the quantity row's location and its stockroom, not through the stock item's
     * stockroom. A size code of * again means all sizes except those from getSizeList.
     */
    private double getQtyUnique(long pID,long sID,ScheduledProcessLogFile logFailed,String sizeCode,long buID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String msgError = "";
        double result = 0;

        try{
        if(!sizeCode.equals("*")) {
        String sqlStatement = "select sum(sq.qtyunique),sum( sq.qtyuniquewithmodifications) " +
                          " from stockreservationpergrade srg, " + 
                          " stockdefinitionperitem sdi, " + 
                          " stockquantity sq, stockroom sr, stockroomlocation srl " + 
                          " where srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id and " +
		                  " sdi.product_id = ? and sdi.sizedefinition_id = ? and " + 
		                  " sq.stockreservationpergrade_id = srg.stockreservationpergrade_id and " + 
		                  " sq.stockroomlocation_id = srl.stockroomlocation_id and srl.stockroom_id = sr.stockroom_id " + 
		                  " and sdi.customerowned <> 'Y' " + 
						  " and sr.managedbybu_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,pID);
            stmt.setLong(2,sID);
            stmt.setLong(3,buID);
            rs = stmt.executeQuery();
            if(rs.next()) {
                // Both sums are added; for example, 7 plain and 3 modified unique items give 10. A
                // NULL sum from getLong counts as 0.
                result = rs.getLong(1) + rs.getLong(2);
            }
        }else{
            ArrayList list = getSizeList(pID);
            String sqlStatement = "select sd.code, sq.qtyunique, sq.qtyuniquewithmodifications " + 
                          " from stockreservationpergrade srg, " + 
                          " stockdefinitionperitem sdi, sizedefinition sd, " + 
                          " stockquantity sq, stockroom sr, stockroomlocation srl " + 
						  " where srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id and " +
		                  " sdi.product_id = ? and sdi.sizedefinition_id = sd.sizedefinition_id and " + 
		                  " sq.stockreservationpergrade_id = srg.stockreservationpergrade_id and " + 
		                  " sq.stockroomlocation_id = srl.stockroomlocation_id and srl.stockroom_id = sr.stockroom_id " + 
		                  " and sdi.customerowned <> 'Y' " + 
				          " and sr.managedbybu_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,pID);
            stmt.setLong(2,buID);
            rs = stmt.executeQuery();          
            while(rs.next()){
                // Each row adds both of its counts unless its size code is in the excluded list.
                if(isContainedInArrayStr(list, rs.getString(1)) == false) {
                    result = result + rs.getLong(2) + rs.getLong(3);
                }
            }
        }
        }catch (Exception e){
            writeinLog(msgError,logFailed,null);
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
                    
        }
        return result;
    }
     
    
    /**
     * Exports the revaluation of current stock for the plant's cost prices that start exactly on
     * processDate. For each ledger account it writes stock times the change from the previous
     * price, and it returns the number of lines written.
     */
    @Override
    public long exportPriceChangeTransaction(Date processDate,ABSResourceBundle res,BufferedWriter buf,ScheduledProcessLogFile logFailed,String pathFile,Plant plant,String exportPriceChangeTransaction ,long buID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String msgError = "";
        long countExported = 0;
        HashMap accuntLedger = new HashMap();
        try{
            // Prices are grouped per product and size and averaged with sum/count when several
            // active lists give one; 3.00 and 3.20 give 3.10. Columns 2 and 3 are the loss
            // turnover groups, 4 and 5 the product and size IDs, and 6 and 7 their codes.
            String sqlStatement = " select cpld.startdate, " + 
                              " p.lossturnovergroup_id, pg.lossturnovergroup_id, " + 
                              " cpld.product_id, cpld.sizedefinition_id, " + 
                              " p.code, sd.code, sum(cpld.price) / count(1) " + 
							  " from costpricelistperplant cplp, costpricelist cpl, costpricelistdetail cpld , product p, " +
							  " productgroup pg, sizedefinition sd " +
							  " where " + 
							  " cplp.plant_id = ? and " +
							  " cpld.startdate = ? and " +
							  " cplp.costpricelist_id = cpl.costpricelist_id and " +
							  " cpl.active = 'Y' and cpl.pricetype = 1 and " + 
							  " cpld.costpricelist_id = cpl.costpricelist_id " +
							  " and  p.product_id = cpld.product_id and " + 
							  " p.productgroup_id = pg.productgroup_id and " + 
							  " sd.sizedefinition_id = cpld.sizedefinition_id " + 
							  " group by " + 
							  " cpld.startdate, p.lossturnovergroup_id, pg.lossturnovergroup_id, " + 
							  "  cpld.product_id, cpld.sizedefinition_id, p.code, sd.code " + 
							  " order by 1,2,3,4,5 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,plant.getID());
            stmt.setDate(2,processDate);
            rs = stmt.executeQuery();
            
            msgError = getResourceBundle().getString("msgFailToWriteInExpToAxapta") + " " + pathFile;
        
            ArrayList ledgerAcc = new ArrayList(rs.getFetchSize());
            
            // The year here and the period after the loop both come from processDate, so every
            // line shares one header.
            int yearNr = ABSUtil.getYearNumber(processDate);
            
            while (rs.next())
            {
                // The index is 2 because this query places the loss turnover groups in columns 2
                // and 3.
                ArrayList ledgerAccArray = getAccountExp(rs.getDate(1),rs.getString(6),rs.getString(7),rs,2,res,logFailed,null);
                if(ledgerAccArray == null || ledgerAccArray.size() == 0) {
                    continue;
                }
                String expAccCode = "";
                expAccCode = (String) ledgerAccArray.get(1);  
                // getPriceForExport only uses detail rows that start strictly before the given
                // date. Passing the new price's start date therefore yields the price in force
                // before the change.
                double oldPrice = getPriceForExport(plant,rs.getLong(4),rs.getLong(5),rs.getDate(1),logFailed,res,null);
                double newPrice = rs.getDouble(8);
                double actualstock = 0;
                // Stock is the unique plus the non-unique quantity in stockrooms managed by buID.
                // The size code is passed so that * expands to all sizes not in getSizeList.
                double qtyUnique = getQtyUnique(rs.getLong(4),rs.getLong(5),logFailed,rs.getString(7),buID);
                double qtyNonUnique = getQtyNonUnique(rs.getLong(4),rs.getLong(5),logFailed,rs.getString(7),buID);
                actualstock = qtyUnique + qtyNonUnique;
                // Zero stock leaves nothing to revalue, so the product, size and date are logged
                // and the row is skipped.
                if(actualstock == 0) {
                    String msgErr = getResourceBundle().getString("msgStockNotDefined") + rs.getString(6) + "/ " + rs.getString(7) + "/ " + rs.getDate(1) + ". " + getResourceBundle().getString("msgExportLedgerAcc");
                    writeinLog(msgErr,logFailed,null);
                    continue;
                }
                // Example: 40 in stock, old price 2.50 and new price 3.00 give 20.00 for the
                // account. Amounts of rows that share an export code are added together.
                double amount = actualstock * (newPrice - oldPrice);
                if(accuntLedger.containsKey(expAccCode)) {
                    double oldAmount =((Double) (accuntLedger.get(expAccCode))).doubleValue();
                    accuntLedger.put(expAccCode,oldAmount + amount);
                } else {
                    accuntLedger.put(expAccCode,amount);
                }
            }
            
            int weekNr = ABSUtil.getWeekNumber(processDate);
            int period;
            if (weekNr == 53) {
                period = 13;
            } else {
                period = ((weekNr - 1) / 4) + 1;
            }
            
            ArrayList resultArray = new ArrayList(accuntLedger.keySet());
            Iterator it = resultArray.iterator();
            
            // The document-number field is processDate as ddMMyy and the supplier field is the
            // No_Supplier text, as in the other-transaction export.
            String sHeader = SEMICOLON + "M" + SEMICOLON + "106" + SEMICOLON + String.valueOf(period) + SEMICOLON + formatStrYear(yearNr) + SEMICOLON + formatDate(edf, processDate) + SEMICOLON + No_Supplier + SEMICOLON + formatDate(esdf, processDate) + SEMICOLON;
            
            double amount = 0;
            String amountStr = "0.00";
            // Each account gets its own three-line block numbered 0, 1 and 2: the fixed 9999 line
            // with 0.00, the account with its amount, and exportPriceChangeTransaction with the
            // negated amount. An amount of 20.00 thus gives 0.00, 20.00 and -20.00.
            while(it.hasNext()) {
                String expCode = (String) it.next();
                amount = ((Double)accuntLedger.get(expCode)).doubleValue();
                countExported = exportLine(countExported,buf,"0" + sHeader + "9999" + SEMICOLON + SEMICOLON + "099999" + SEMICOLON + SEMICOLON + "0.00");
                amountStr = "0.00";
                if(amount != 0) {
                    amountStr = ABSUtil.getDouble(amount, '.',2);
                } 
                countExported = exportLine(countExported,buf,"1" + sHeader + expCode + SEMICOLON + SEMICOLON + "099999" + SEMICOLON + SEMICOLON + amountStr );
                // The negated amount is always passed to ABSUtil.getDouble, even when it is zero,
                // instead of being written as the literal 0.00.
                countExported = exportLine(countExported,buf, "2" + sHeader + exportPriceChangeTransaction  + SEMICOLON + SEMICOLON + "099999" + SEMICOLON + SEMICOLON + ABSUtil.getDouble(-1.0 * amount, '.',2));

            }
            
        } catch (Exception e) {
            writeinLog(msgError,logFailed,null);
            ExceptionHandlerServer.handle(e);
            // On failure the lines already written are still counted in the return value.
            return countExported;
        } finally {
            DbUtils.close(rs, stmt);
        } 
        
        return countExported;
    }
        
    /**
     * Clears the delayed flag on unexported, delayed stock transactions of one work order,
     * stamping them with the session's system user and the current time.
     */
    @Override
    public void processDelayedStockTransactionsForConfirmMountingOrder(long workOrderID,long customerID,int origin) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try
        {
            // origin is placed in the SQL text as a number. It also picks the transaction type the
            // subquery filters on: 22 when origin is 10, otherwise 15. Parameters: system user,
            // timestamp, customer ID, work-order ID.
            String sqlStatement = "UPDATE STOCKTRANSACTION \n" +
                                  "   SET STOCKTRANSACTION.DELAYED       = 'N', \n" + 
                                  "       STOCKTRANSACTION.SYSTEMUSER_ID = ?, \n" + 
                                  "       STOCKTRANSACTION.TIMESTAMP     = ? \n" + 
                                  " WHERE STOCKTRANSACTION.STOCKTRANSACTION_ID IN \n" + 
                                  "       (select distinct wst.stocktransaction_id \n" + 
                                  "          from workorderstocktransaction wst, \n" + 
                                  "               workorderline             wol, \n" + 
								  "               workorder                 wo, \n" + 
                                  "               stocktransaction          st, \n" + 
                                  "               customer                  cu \n" + 
                                  "         where wol.workorderline_id = wst.workorderline_id \n" +
                                  "           and wo.workorder_id = wol.workorder_id \n" + 
								  "           and wo.origin = "+ origin +" \n" +
                                  "           and st.stocktransaction_id = wst.stocktransaction_id \n" + 
                                  "           and cu.customer_id = ? \n" + 
                                  "           and wo.workorder_id = ? \n" + 
                                  "           and st.transactiontype_id = "+((origin == 10) ? 22L : 15L)+" \n" + 
                                  "           and st.exported = 'N' \n" + 
                                  "           and st.delayed = 'Y') ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // getSysUserID supplies the audit user here, whereas createOrStore takes it as an
            // argument.
            stmt.setLong(idx++,this.getSysUserID());
            stmt.setTimestamp(idx++,new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, workOrderID);
            // The number of updated rows is not checked; when no transaction matches, nothing
            // changes.
            stmt.executeUpdate();
        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            try
            {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    } 
    
    /**
     * Finds a stock transaction by reservation, date, reason code, type and unique flag. Returns
     * null when none matches, and the first row the database returns when several do.
     */
    @Override
    public StockTransaction getUniqueStockTransaction( long stockReservationPerGradeID ,
            java.sql.Date transactionDate ,  long reasonCodeID ,long transactionTypeID ,  
     boolean uniqueStock,boolean loadInfo) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StockTransaction st = null;

        try {
            String sqlStatement = "SELECT ST.STOCKTRANSACTION_ID \n" +
                                  "FROM STOCKTRANSACTION ST \n" +
                                  "WHERE ST.STOCKRESERVATIONPERGRADE_ID = ? \n" +
                                  "      AND ST.TRANSACTIONDATE = ? \n" +
                                  "      AND ST.REASONCODE_ID = ? \n" +
                                  "      AND ST.TRANSACTIONTYPE_ID = ? \n" +
                                  "      AND ST.UNIQUESTOCK = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++,stockReservationPerGradeID);
            stmt.setDate(idx++,transactionDate);
            stmt.setLong(idx++,reasonCodeID);
            stmt.setLong(idx++,transactionTypeID);
            // The flag is compared in its stored Y/N form.
            stmt.setString(idx++,uniqueStock ? "Y" : "N");
            rs = stmt.executeQuery();
            if(rs.next()) {
                st = new StockTransaction(rs.getLong(1));
                // With loadInfo the object is filled through the LOAD statement; otherwise it
                // carries only its ID.
                if(loadInfo) {
                    loadInfo(st);
                }
            }
        } catch (Exception e) {
            // If the handler returns, st is returned: either null, or the object found before the
            // failure.
            ExceptionHandlerServer.handle(e);
            return st;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return st;
    }
    
    /**
     * Works like getCollection but for stock inquiry. It adds location labels, quality grade, the
     * unique or ragged item's primary ID, the new size's code and description, the supplier
     * delivery-note number and the returned customer's number and name.
     */
    @Override
    public ArrayList getCollectionForInquiryStock(SelectionCriteria sc ) throws ServerArchipelException
    {
        // A null criteria object is only logged here; the method goes on to run the query.
        if(sc == null) {
            ExceptionHandlerServer.addToLogOnly(getClass().getName() + ": empty SelectionCriteria!!! ");
        }
        // Column order read below: 1 to 14 as in getCollection, then 15 from ID, 16 from label, 17
        // to ID, 18 to label, 19 quality grade ID, 20 its code, 21 to 26 remark through
        // calculation price, 27 item primary ID, 28 new size ID, 29 its code, 30 its description,
        // 31 delivery-note number, 32 returned customer ID, 33 number, 34 name. The purchase-order
        // link is outer-joined, so transactions without one are kept.
        String sqlStatement = "select A.STOCKTRANSACTION_ID, A.STOCKRESERVATIONPERGRADE_ID, " +
                                "A.TRANSACTIONDATE, " +
                                "A.REASONCODE_ID, " +
                                "A.TRANSACTIONTYPE_ID, " +
                                "A.UNIQUESTOCK, " +
                                "A.QUANTITY, " +
                                "A.SYSTEMUSER_ID, " +
                                "A.TIMESTAMP, " +
                                "C.CODE, " +
                                getCFsDescriptionSubSelect("A.REASONCODE_ID", "REASONCODE", getSession().getCurrentLanguage().getID() + "") + "," +
                                getCFsDescriptionSubSelect("A.TRANSACTIONTYPE_ID", "TRANSACTIONTYPE", getSession().getCurrentLanguage().getID() + "") + " , " +
                                "A.DELAYED, " +
                                " A.TRANSACTIONTIMESTAMP, " +
                                "A.FROMSTOCKROOMLOCATION_ID, (SELECT SL.ROWCODE || '/' || SL.LOCATIONCODE FROM STOCKROOMLOCATION SL WHERE SL.STOCKROOMLOCATION_ID = A.FROMSTOCKROOMLOCATION_ID) LOCATIONFROM, " +
                                "A.TOSTOCKROOMLOCATION_ID, (SELECT SL.ROWCODE || '/' || SL.LOCATIONCODE FROM STOCKROOMLOCATION SL WHERE SL.STOCKROOMLOCATION_ID = A.TOSTOCKROOMLOCATION_ID) LOCATIONTO, " +
                                " B.QUALITYGRADE_ID, (SELECT Q.CODE FROM QUALITYGRADE Q WHERE Q.QUALITYGRADE_ID = B.QUALITYGRADE_ID) CODEQ " +
                                " , A.REMARK, " +
                                "A.DOCUMENTTYPE, " +
                                "A.DOCUMENTNUMBER, " +
                                "A.DOCUMENTNUMBERPREFIX, " +
                                "A.STOCKVALUATIONMETHOD, " +
                                "A.CALCULATIONPRICE " +
                                ", COALESCE (" +
                                        "      (SELECT  UI.PRIMARYID FROM UNIQUEITEM UI WHERE  UI.UNIQUEITEM_ID = A.UNIQUEITEM_LINK_ID), " +
                                        "       (SELECT  RI.PRIMARYID FROM RAGGEDITEM RI WHERE  RI.RAGGEDITEM_ID =  A.UNIQUEITEM_LINK_ID) " +
                                        " ) UI_PRIMARYID, " +
                                "A.NEWSIZEDEFINITION_ID, (SELECT SZ.CODE FROM SIZEDEFINITION SZ WHERE SZ.SIZEDEFINITION_ID = A.NEWSIZEDEFINITION_ID) SZCODE, " +
                                getCFsDescriptionSubSelect("A.NEWSIZEDEFINITION_ID", "SIZEDEFINITION", getSession().getCurrentLanguage().getID() + "") + ", " +
                                "p.supplierdelnotenumber, " +
                                "A.RETURNEDCUSTOMER_LINK_ID, (SELECT C.CUSTOMERNUMBER FROM CUSTOMER C WHERE C.CUSTOMER_ID = A.RETURNEDCUSTOMER_LINK_ID) CUSTNUMBER, " +
                                "	 (SELECT C.NAME FROM CUSTOMER C WHERE C.CUSTOMER_ID = A.RETURNEDCUSTOMER_LINK_ID) CUSTNAME " +
                                " from STOCKTRANSACTION A left outer join purchaseorderstocktransaction p on p.stocktransaction_id=a.stocktransaction_id " + 
                                ", STOCKRESERVATIONPERGRADE B, " +
                                "REASONCODE C " +
                                " where A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID AND " +
                                "A.REASONCODE_ID = C.REASONCODE_ID ";

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            if(sqlWhere != null) doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            al = new ArrayList();
            while(rs.next())
            {
                long id = rs.getLong(1);
                int index = 1;
                index++;
                StockTransaction stocktransaction = new StockTransaction(id);
                long id1 = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setStockReservationPerGrade(null);
                else stocktransaction.setStockReservationPerGrade(new StockReservationPerGrade(id1));
                stocktransaction.setTransactionDate(rs.getDate(index++));
                long id2 = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setReasoncode(null);
                else stocktransaction.setReasoncode(new ReasonCode(id2));
                long id3 = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setTransactionType(null);
                else stocktransaction.setTransactionType(new TransactionType(id3));
                stocktransaction.setUniqueStock("Y".equals(rs.getString(index++)));
                stocktransaction.setQuantity(rs.getLong(index++));
                stocktransaction.setSystemUserID(rs.getLong(index++));
                stocktransaction.setTimestamp(rs.getTimestamp(index++));
                stocktransaction.getReasoncode().setCode(rs.getString(index++));
                stocktransaction.getReasoncode().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                stocktransaction.getTransactionType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                stocktransaction.setDelayed(rs.getString(index++).equals("Y"));
                stocktransaction.setTransactionTimestamp(rs.getTimestamp(index++));
                long idFromSRL = rs.getLong(index++);
                // A label column follows each location ID. When the ID is NULL the label is
                // skipped with index++, so later columns stay aligned.
                if(rs.wasNull()){
                    stocktransaction.setFromStockRoomLocation(null);
                    index++;
                }else{
                    stocktransaction.setFromStockRoomLocation(new StockRoomLocation(idFromSRL));
                    // The label is ROWCODE/LOCATIONCODE, so row A and location 12 give A/12, and
                    // it is stored as the location code.
                    stocktransaction.getFromStockRoomLocation().setLocationCode(rs.getString(index++));
                }
                long idToSRL = rs.getLong(index++);
                if(rs.wasNull()){
                    stocktransaction.setToStockRoomLocation(null);
                    index++;
                }else{
                    stocktransaction.setToStockRoomLocation(new StockRoomLocation(idToSRL));
                    stocktransaction.getToStockRoomLocation().setLocationCode(rs.getString(index++));
                }
                // Grade ID and code are read only when a reservation is present; the query's inner
                // join on B gives one in every returned row.
                if(stocktransaction.getStockReservationPerGrade()!=null)
                {
                    stocktransaction.getStockReservationPerGrade().setQualityGrade( new QualityGrade(rs.getLong(index++)));
                    stocktransaction.getStockReservationPerGrade().getQualityGrade().setCode(rs.getString(index++));
                }
                stocktransaction.setRemark(rs.getString(index++));
                stocktransaction.setDocumentType(rs.getInt(index++));
                stocktransaction.setDocumentNumber(rs.getLong(index++));
                stocktransaction.setDocumentNumberPrefix(rs.getString(index++));
                stocktransaction.setStockValuationMethod(rs.getInt(index++));
                stocktransaction.setCalculationPrice(rs.getDouble(index++));
                // The primary ID is taken from UNIQUEITEM and, when that has none, from RAGGEDITEM
                // for the same link ID. Only the string is selected, so the link object gets ID
                // -1.
                String idCode = rs.getString(index++);
                if(rs.wasNull()) 
                    stocktransaction.setUniqueItemLink(null);
                else
                {
                    stocktransaction.setUniqueItemLink(new UniqueItemLink(-1));
                    stocktransaction.getUniqueItemLink().setPrimaryID(idCode);
                }
                long idSZ = rs.getLong(index++);
                // With no new size, its code and description columns are skipped.
                if(rs.wasNull()) {
                    stocktransaction.setNewSizeDefinition(null);
                    index++;
                    index++;
                }
                else {
                    stocktransaction.setNewSizeDefinition(new SizeDefinition(idSZ));
                    stocktransaction.getNewSizeDefinition().setCode(rs.getString(index++));
                    stocktransaction.getNewSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                }
                
                // This column is NULL when no purchase-order stock transaction is linked, because
                // of the outer join.
                stocktransaction.setSupplierDelNoteNumber(rs.getString(index++));

                long returnedCustomerLinkId = rs.getLong(index++);
                if(rs.wasNull())
                {
                    stocktransaction.setReturnCustomerLink(null);
                    // With no returned customer, the number and name columns are skipped.
                    index += 2;
                }
                else
                {
                    CustomerLink returnCustomerLink = new CustomerLink(returnedCustomerLinkId);
                    returnCustomerLink.setCustomerNumber(rs.getLong(index++));
                    returnCustomerLink.setName(rs.getString(index++));
                    stocktransaction.setReturnCustomerLink(returnCustomerLink);
                }
                al.add(stocktransaction);
            }

        }catch (java.sql.SQLException e){
            // Only SQLException is caught here; other exceptions leave the method.
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }
        return al;
    }
    
    /** Load a stock transaction for given StockTransaction Id.
     * @param stocktransactionID
     * @throws ServerArchipelException
     * @return Created StockTransaction object.
    */
    @Override
    public StockTransaction getStockTransactionForInquiryStock(long stocktransactionID) throws ServerArchipelException
    {
        // Loads one transaction for the inquiry screen with its stockroom, product, size, quality
        // grade, reason code, both locations' codes and the link details. Returns null when the ID
        // is not found.
        StockTransaction stocktransaction = null;
        
        // Column order read below: 1 to 11 core fields, 12 exported flag, 13 to 18 remark through
        // price, 19 system user, 20 timestamp, 21 type description, 22 stock item, 23 to 25
        // stockroom, 26 to 28 product, 29 to 31 size, 32 to 34 quality grade, 35 and 36 reason
        // code, 37 to 39 from location, 40 to 42 to location, 43 item link ID, 44 item primary ID,
        // 45 to 47 new size, 48 delivery note, 49 to 51 returned customer. Locations and the
        // purchase-order link are outer-joined; the other tables are inner-joined, so a
        // transaction missing one of them is not found.
        String sqlStatement = " SELECT " + 
                                "ST.STOCKTRANSACTION_ID, " +
                                "ST.STOCKRESERVATIONPERGRADE_ID, " +
                                "ST.TRANSACTIONDATE, " +
                                "ST.REASONCODE_ID, " +
                                "ST.TRANSACTIONTYPE_ID, " +
                                "ST.UNIQUESTOCK, " +
                                "ST.QUANTITY, " +
                                "ST.DELAYED, " +
                                " ST.TRANSACTIONTIMESTAMP, " +
                                "ST.FROMSTOCKROOMLOCATION_ID, " +
                                "ST.TOSTOCKROOMLOCATION_ID, " +
                                "ST.EXPORTED, " +
                                "ST.REMARK, " +
                                "ST.DOCUMENTTYPE, " +
                                "ST.DOCUMENTNUMBER, " +
                                "ST.DOCUMENTNUMBERPREFIX, " +
                                "ST.STOCKVALUATIONMETHOD, " +
                                "ST.CALCULATIONPRICE, " +
                                " ST.SYSTEMUSER_ID, " +
                                "ST.TIMESTAMP ," +
                                getCFsDescriptionSubSelect("ST.TRANSACTIONTYPE_ID", "TRANSACTIONTYPE", getSession().getCurrentLanguage().getID() + "" ) + " , " +
                                "SDI.STOCKDEFINITIONPERITEM_ID , " +
                                "SR.STOCKROOM_ID, SR.CODE, SR.NAME , " +
                                "PR.PRODUCT_ID, PR.CODE ," + 
                                getCFsDescriptionSubSelect("PR.PRODUCT_ID", "PRODUCT", getSession().getCurrentLanguage().getID() + "" ) + ", " +
                                "SD.SIZEDEFINITION_ID, SD.CODE ," + 
                                getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", getSession().getCurrentLanguage().getID() + "" ) + ", " +     
                                "QG.QUALITYGRADE_ID, QG.CODE ," + 
                                getCFsDescriptionSubSelect("QG.QUALITYGRADE_ID", "QUALITYGRADE", getSession().getCurrentLanguage().getID() + "" ) + ", " +
                                " RC.CODE ," +
                                getCFsDescriptionSubSelect("RC.REASONCODE_ID", "REASONCODE", getSession().getCurrentLanguage().getID() + "" ) + ", " +
                                "SRL_FROM.ROWCODE, SRL_FROM.LOCATIONCODE, SRL_FROM.AREACODE , " +
                                "SRL_TO.ROWCODE, SRL_TO.LOCATIONCODE,  SRL_TO.AREACODE, " +    
                                " ST.UNIQUEITEM_LINK_ID " +
                                ", COALESCE (" +
                                "      (SELECT  UI.PRIMARYID FROM UNIQUEITEM UI WHERE  UI.UNIQUEITEM_ID = ST.UNIQUEITEM_LINK_ID), " +
                                "       (SELECT  RI.PRIMARYID FROM RAGGEDITEM RI WHERE  RI.RAGGEDITEM_ID =  ST.UNIQUEITEM_LINK_ID) " +
                                " ) UI_PRIMARYID, " +
                                " ST.NEWSIZEDEFINITION_ID, (SELECT SZ.CODE FROM SIZEDEFINITION SZ WHERE SZ.SIZEDEFINITION_ID = ST.NEWSIZEDEFINITION_ID) SZCODE, " +
                                getCFsDescriptionSubSelect("ST.NEWSIZEDEFINITION_ID", "SIZEDEFINITION", getSession().getCurrentLanguage().getID() + "" ) + ", " +
                                "P.SUPPLIERDELNOTENUMBER, " +
                                "ST.RETURNEDCUSTOMER_LINK_ID, (SELECT C.CUSTOMERNUMBER FROM CUSTOMER C WHERE C.CUSTOMER_ID = ST.RETURNEDCUSTOMER_LINK_ID) CUSTNUMBER, " +
                                "  (SELECT C.NAME FROM CUSTOMER C WHERE C.CUSTOMER_ID = ST.RETURNEDCUSTOMER_LINK_ID) CUSTNAME " + 
                                "  FROM STOCKTRANSACTION ST left outer join purchaseorderstocktransaction p on p.stocktransaction_id=st.stocktransaction_id " +
                                " LEFT OUTER JOIN STOCKROOMLOCATION SRL_TO ON SRL_TO.STOCKROOMLOCATION_ID=ST.toSTOCKROOMLOCATION_ID" +
                                " LEFT OUTER JOIN STOCKROOMLOCATION SRL_FROM ON SRL_FROM.STOCKROOMLOCATION_ID=ST.FROMSTOCKROOMLOCATION_ID" +
                                " , REASONCODE RC, STOCKRESERVATIONPERGRADE SRG, " + 
                                "  STOCKDEFINITIONPERITEM SDI, STOCKROOM SR, PRODUCT PR, SIZEDEFINITION SD, QUALITYGRADE QG " +
                                " WHERE ST.STOCKTRANSACTION_ID = ? " +
                                " AND ST.REASONCODE_ID=RC.REASONCODE_ID " +
                                " AND ST.STOCKRESERVATIONPERGRADE_ID=SRG.STOCKRESERVATIONPERGRADE_ID " + 
                                " AND SRG.STOCKDEFINITIONPERITEM_ID=SDI.STOCKDEFINITIONPERITEM_ID " + 
                                " AND SDI.STOCKROOM_ID=SR.STOCKROOM_ID " + 
                                " AND SDI.PRODUCT_ID=PR.PRODUCT_ID " + 
                                " AND SDI.SIZEDEFINITION_ID=SD.SIZEDEFINITION_ID " + 
                                " AND SRG.QUALITYGRADE_ID=QG.QUALITYGRADE_ID ";
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try{
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,stocktransactionID);
            rs = stmt.executeQuery();
            if(rs.next())
            {
                long id = rs.getLong(1);
                int index = 1;
                index++;
                stocktransaction = new StockTransaction(id);
                long id4 = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setStockReservationPerGrade(null);
                else stocktransaction.setStockReservationPerGrade(new StockReservationPerGrade(id4));
                stocktransaction.setTransactionDate(rs.getDate(index++));
                long id5 = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setReasoncode(null);
                else stocktransaction.setReasoncode(new ReasonCode(id5));
                long id6 = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setTransactionType(null);
                else stocktransaction.setTransactionType(new TransactionType(id6));
                stocktransaction.setUniqueStock("Y".equals(rs.getString(index++)));
                stocktransaction.setQuantity(rs.getLong(index++));
                stocktransaction.setDelayed(rs.getString(index++).equals("Y"));
                stocktransaction.setTransactionTimestamp(rs.getTimestamp(index++));
                long idFromSRL = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setFromStockRoomLocation(null);
                else stocktransaction.setFromStockRoomLocation(new StockRoomLocation(idFromSRL));
                long idToSRL = rs.getLong(index++);
                if(rs.wasNull()) stocktransaction.setToStockRoomLocation(null);
                else stocktransaction.setToStockRoomLocation(new StockRoomLocation(idToSRL));
                stocktransaction.setExported(rs.getString(index++).equals("Y"));
                stocktransaction.setRemark(rs.getString(index++));
                stocktransaction.setDocumentType(rs.getInt(index++));
                stocktransaction.setDocumentNumber(rs.getLong(index++));
                stocktransaction.setDocumentNumberPrefix(rs.getString(index++));
                stocktransaction.setStockValuationMethod(rs.getInt(index++));
                stocktransaction.setCalculationPrice(rs.getDouble(index++));
                stocktransaction.setSystemUserID(rs.getLong(index++));
                stocktransaction.setTimestamp(rs.getTimestamp(index++));

                // From here the reads follow the joined tables. Each nested object is created new
                // and filled with its ID, code and session-language description.
                stocktransaction.getTransactionType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));

                // The reservation object exists because the inner join ensures its ID. It receives
                // the stock item, which in turn receives stockroom, product and size.
                stocktransaction.getStockReservationPerGrade().setStockDefinitionPerItem( new StockDefinitionPerItem(rs.getLong(index++)));

                stocktransaction.getStockReservationPerGrade().getStockDefinitionPerItem().setStockRoom( new StockRoom(rs.getLong(index++)));
                stocktransaction.getStockReservationPerGrade().getStockDefinitionPerItem().getStockRoom().setCode(rs.getString(index++));
                stocktransaction.getStockReservationPerGrade().getStockDefinitionPerItem().getStockRoom().setName(rs.getString(index++));
                stocktransaction.getStockReservationPerGrade().getStockDefinitionPerItem().setProduct( new Product(rs.getLong(index++)));
                stocktransaction.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().setCode(rs.getString(index++));
                stocktransaction.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                stocktransaction.getStockReservationPerGrade().getStockDefinitionPerItem().setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                stocktransaction.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition().setCode(rs.getString(index++));
                stocktransaction.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));

                stocktransaction.getStockReservationPerGrade().setQualityGrade(new QualityGrade(rs.getLong(index++)));
                stocktransaction.getStockReservationPerGrade().getQualityGrade().setCode(rs.getString(index++));
                stocktransaction.getStockReservationPerGrade().getQualityGrade().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));

                stocktransaction.getReasoncode().setCode(rs.getString(index++));
                stocktransaction.getReasoncode().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));

                // The three location columns come from an outer join. When the transaction has no
                // from location they are skipped, so the index stays aligned.
                if(stocktransaction.getFromStockRoomLocation() != null){
                    stocktransaction.getFromStockRoomLocation().setRowCode(rs.getString(index++));
                    stocktransaction.getFromStockRoomLocation().setLocationCode(rs.getString(index++));
                    stocktransaction.getFromStockRoomLocation().setAreaCode(rs.getString(index++));
                }else{
                    index++;
                    index++;
                    index++;
                }

                if(stocktransaction.getToStockRoomLocation() != null){
                    stocktransaction.getToStockRoomLocation().setRowCode(rs.getString(index++));
                    stocktransaction.getToStockRoomLocation().setLocationCode(rs.getString(index++));
                    stocktransaction.getToStockRoomLocation().setAreaCode(rs.getString(index++));
                }else{
                    index++;
                    index++;
                    index++;

                }
                // The link ID comes from column 43, but whether a link is set depends on the
                // primary ID in column 44 being found in either item table.
                long uniqueItemLink = rs.getLong(index++);
                String idCode = rs.getString(index++);
                if(rs.wasNull()) 
                    stocktransaction.setUniqueItemLink(null);
                else
                {
                    stocktransaction.setUniqueItemLink(new UniqueItemLink(uniqueItemLink));
                    stocktransaction.getUniqueItemLink().setPrimaryID(idCode);
                }
                long idSZ = rs.getLong(index++);
                if(rs.wasNull()) {
                    stocktransaction.setNewSizeDefinition(null);
                    index++;
                    index++;
                }
                else {
                    stocktransaction.setNewSizeDefinition(new SizeDefinition(idSZ));
                    stocktransaction.getNewSizeDefinition().setCode(rs.getString(index++));
                    stocktransaction.getNewSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                }

                stocktransaction.setSupplierDelNoteNumber(rs.getString(index++));

                long returnedCustomerLinkId = rs.getLong(index++);
                if(rs.wasNull())
                {
                    stocktransaction.setReturnCustomerLink(null);
                    index += 2;
                }
                else
                {
                    CustomerLink returnCustomerLink = new CustomerLink(returnedCustomerLinkId);
                    returnCustomerLink.setCustomerNumber(rs.getLong(index++));
                    returnCustomerLink.setName(rs.getString(index++));
                    stocktransaction.setReturnCustomerLink(returnCustomerLink);
                }
                
            }
        } catch (Exception e) {
            // Failures go to the handler; the object is returned as far as it was filled, or null.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stocktransaction;
    }

    /**
     * Short form: -999 for both document fields means the document number becomes the transaction
     * ID and the document type becomes 0.
     */
    @Override
    public void updateStockTransaction(long stockTransactionID, long transTypeID,long stockReservationPerGradeID) throws ServerArchipelException{
        updateStockTransaction(stockTransactionID, transTypeID,stockReservationPerGradeID,-999,-999);
    }

    @Override
    public void updateStockTransaction(long stockTransactionID, long transTypeID,long stockReservationPerGradeID,long documentNumber, int documentType) throws ServerArchipelException{
        // A negative ID is ignored, with no database access.
        if(stockTransactionID < 0) return;
        boolean hasModuleHTSSTOCKTRANSACTIONS = false;
        // check if module HTSSTOCKTRANSACTIONS is active
        try{
            // The document-number prefix is assigned only when the HTSSTOCKTRANSACTIONS module is
            // active; a failing check counts as inactive.
            hasModuleHTSSTOCKTRANSACTIONS = AppServer.getInstance().hasModule("HTSSTOCKTRANSACTIONS");
        }catch(ServerArchipelException e){
            hasModuleHTSSTOCKTRANSACTIONS = false;
        }
        logger.debug("UPDSTOCKTRANS--hasModuleHTSSTOCKTRANSACTIONS=" + hasModuleHTSSTOCKTRANSACTIONS + "\n" +
                        "stockTransactionID=" + stockTransactionID + ", transTypeID=" + transTypeID + ", docNo=" + documentNumber);
        long transactionTypeMoveStockID = 93L;
        long transactionTypePutStockNewID = 10L;
        long moveNewItemTransID = 415L;
        long moveUsedItemTransID = 416L;
        long moveToNewItemTransID = 405L;
        long moveToUsedItemTransID = 406L;
        long transactionTypeAddToTruckStockCorrectionID = 414L;
        long transactionTypeTypeRaggedFromTruckStockCorrectionID = 444L;
        long transactionTypeItemPropertiesChange = 80L;
        long transactionTypeProductChange = 81L;
        long transactionTypeSizeChange = 82L;
        long transactionTypeCustomerOwned = 85L;
        long transactionTypeLaundryOwned = 86L;
        long transactionTypeMoveTruckStock = 493L;
        long transactionTypeSoldFromTruckStock = 450L;
        long transactionTypeSoldFromStock = 50L;
        long transactionTypeIssueStockDeliveryWo = 409L;
        long transactionTypeInCircViaIssueFromTruckStockWithMo = 423L;
        long transactionTypeSoldFromTruckStockWithMo = 453L;
        long transactionTypeReceiveInStockFromPo = 12L;
        long transactionTypeReceiveInStockFromPoUsed = 400L;
        long transactionTypeReturnToStock = 15L;
        long transactionTypePutInStockUsed = 401L;
        long transactionTypePutInStockDefect = 402L;
        long transactionTypeUndoSales = 53L;
        long transactionTypeRaggedBatchFromStock = 41L;
        long transactionTypeRaggedFromStockCorrection = 44L;
        long transactionTypeRaggedFromStock = 40L;
        long transactiontypeDummySoldFromStockIssueGarmentsNoWo = ABSUtil.toLong(100050L, -1L);
        long transactionTypeIncircStockissueWithoutWorkorder = 23L;
        long transactionTypeIncircStockissueWithWorkorder = 22L;
        long transactionTypeStockCorrection = 84L;
        long transactiontypeDummySoldFromStockIssueGarmentsWo = ABSUtil.toLong(100150L, -1L);
        long transactionTypeDummyIncircStockissueWithWorkorderFromIssueGarmentsWo = ABSUtil.toLong(100122L, -1L);
        long transactionTypeDummyIncircStockissueWithWorkorderFromPickList = ABSUtil.toLong(100022L, -1L);
        long transactionTypeDummySoldFromStockIssueGarmentsWoWearer = ABSUtil.toLong(100250L, -1L);
        long transactionTypeDummyReceiveInStockTransferHeader = ABSUtil.toLong(100010L, -1L);
        long transactionTypeReturnToStockFromAssigned = 16L;
        long transactionTypeUndoStockReceptionFromPO = 102L;
        long transactionTypeTransitViaInternalPO = 411L;
        long transactionTypeReturnToStockByCustomer = 18L;
        
        // The transaction is loaded first, so fields not changed here are stored back as they
        // were.
        StockTransaction st = new StockTransaction(stockTransactionID);
        load(st);

        // -999 marks that no value was given: transaction 5400 with no document number gets
        // document number 5400.
        if(documentNumber == -999) {
            st.setDocumentNumber(stockTransactionID);
        } else {
            st.setDocumentNumber(documentNumber);
        }
        if(documentType == -999) {
            st.setDocumentType(0);
        } else {
            st.setDocumentType(documentType);
        }

        // Prefix table keyed on transTypeID. A type in none of the branches keeps the prefix
        // loaded from the database.
        if(hasModuleHTSSTOCKTRANSACTIONS){
            // set the document number prefix
            if (transTypeID == transactionTypeMoveStockID){
                st.setDocumentNumberPrefix("L");
            } else if (transTypeID == transactionTypePutStockNewID || transTypeID == transactionTypePutInStockUsed || transTypeID == transactionTypePutInStockDefect ) {
                st.setDocumentNumberPrefix("B");
            } else if (transTypeID == moveNewItemTransID || transTypeID == moveUsedItemTransID||
                       transTypeID == moveToNewItemTransID || transTypeID == moveToUsedItemTransID) {
                st.setDocumentNumberPrefix("T");
            } else if (transTypeID == transactionTypeAddToTruckStockCorrectionID || transTypeID == transactionTypeTypeRaggedFromTruckStockCorrectionID ){
                st.setDocumentNumberPrefix("S");
            } else if (transTypeID == transactionTypeItemPropertiesChange || transTypeID == transactionTypeProductChange || transTypeID == transactionTypeSizeChange || transTypeID == transactionTypeCustomerOwned || transTypeID == transactionTypeLaundryOwned ){
                // Property, product, size and ownership changes clear the prefix to null.
                st.setDocumentNumberPrefix(null);   
            } else if (transTypeID == transactionTypeMoveTruckStock){
                st.setDocumentNumberPrefix(null);
            } else if (transTypeID == transactionTypeDummySoldFromStockIssueGarmentsWoWearer){
                st.setDocumentNumberPrefix("W");
            } else if (transTypeID == transactionTypeSoldFromTruckStock || transTypeID == transactionTypeSoldFromStock){
                // The sold types also force document type 6, overriding the value set earlier from
                // documentType.
                st.setDocumentType(6);
                st.setDocumentNumberPrefix("V");
            } else if (transTypeID == transactionTypeIssueStockDeliveryWo){
                st.setDocumentNumberPrefix("C");
            } else if (transTypeID == transactionTypeInCircViaIssueFromTruckStockWithMo || transTypeID == transactionTypeSoldFromTruckStockWithMo){
                st.setDocumentNumberPrefix("M");
            } else if (transTypeID == transactionTypeReceiveInStockFromPo || transTypeID == transactionTypeReceiveInStockFromPoUsed || transTypeID == transactionTypeUndoStockReceptionFromPO || transTypeID == transactionTypeTransitViaInternalPO){
                // The choice uses the documentType argument, not the stored value, so the -999
                // default leads to E.
                if(documentType == 2) {
                    st.setDocumentNumberPrefix("Z");
                } else {
                    st.setDocumentNumberPrefix("E");
                }
            } else if (transTypeID == transactionTypeReturnToStock || transTypeID == transactionTypeReturnToStockByCustomer){
                // Likewise, documentType 11 gives M, and any other value, -999 included, gives G.
                if(documentType == 11) {
                    st.setDocumentNumberPrefix("M");
                } else {
                    st.setDocumentNumberPrefix("G");
                }
            } else if (transTypeID == transactionTypeUndoSales){
                st.setDocumentNumberPrefix("V");   
            } else if (transTypeID == transactionTypeRaggedBatchFromStock || transTypeID == transactionTypeRaggedFromStock){
                st.setDocumentNumberPrefix("R");   
            } else if (transTypeID == transactionTypeRaggedFromStockCorrection){
                st.setDocumentNumberPrefix("S");
            } else if (transTypeID == transactiontypeDummySoldFromStockIssueGarmentsNoWo){
                st.setDocumentNumberPrefix("S");
            } else if (transTypeID == transactionTypeIncircStockissueWithoutWorkorder){
                st.setDocumentNumberPrefix("S");
            } else if ( transTypeID == transactionTypeIncircStockissueWithWorkorder || transTypeID == transactionTypeDummyIncircStockissueWithWorkorderFromPickList){
                st.setDocumentNumberPrefix("A");
            } else if (transTypeID == transactionTypeStockCorrection){
                st.setDocumentNumberPrefix("S");
            } else if (transTypeID == transactiontypeDummySoldFromStockIssueGarmentsWo) {
                st.setDocumentNumberPrefix("V");
            } else if (transTypeID == transactionTypeDummyIncircStockissueWithWorkorderFromIssueGarmentsWo) {
                st.setDocumentNumberPrefix("W");
            } else if (transTypeID == transactionTypeDummyReceiveInStockTransferHeader) {
                st.setDocumentNumberPrefix("C");
            } else if ( transTypeID == transactionTypeReturnToStockFromAssigned) {
                st.setDocumentNumberPrefix("G");
            }
        }

        // Runs after the prefix table, whether or not the module is active. Type 450 with document
        // type 12 ends with type 12 and no prefix, replacing the 6 and V set in the table.
        if(transTypeID == transactionTypeSoldFromTruckStock && documentType == 12){
            st.setDocumentType(documentType);
            st.setDocumentNumberPrefix(null);   
        }

      // set prices...
        ArrayList pvList = new ArrayList();
        // A one-element request for the product value of this reservation, transaction and type.
        ProductSizeQuality psq = new ProductSizeQuality();
        psq.setStockReservationPerGrade_ID(stockReservationPerGradeID);
        psq.setStockTransactionId(st.getID());
        psq.setTransactionTypeId(transTypeID);
        pvList.add(psq);
        // pdStockRoom returns the valuation method and calculation price for the request; the
        // method is always stored.
        StockValueDTO valueDTO = pdStockRoom.getProductValue(pvList, -1L, true);
        int stockValuationMethod = valueDTO.getStockValuationMethod();
        double calculationPrice = valueDTO.getCalculationPrice();
        st.setStockValuationMethod(stockValuationMethod);
        // The price is replaced in every case except a return to stock by customer (type 18) whose
        // valuation method is not 2. Type 18 with method 1 keeps the loaded price, while type 18
        // with method 2 takes the new one.
        if (transTypeID != transactionTypeReturnToStockByCustomer || (transTypeID == transactionTypeReturnToStockByCustomer && stockValuationMethod == 2)) {
            st.setCalculationPrice(calculationPrice);
        }
        
        logger.debug("UPDSTOCKTRANS----st=" + st);
        // Writes the whole object back with the inherited store.
        store(st);

    }

}
