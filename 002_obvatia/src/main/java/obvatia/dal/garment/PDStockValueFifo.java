/*
 * Reads and writes rows of the STOCKVALUEFIFO table. Each row holds a transaction date, an
 * original quantity, a remaining quantity and a piece value, and maps to a StockValueFifo object;
 * the class also runs several summing and reporting queries over these rows. Every method takes
 * its connection from Transaction.getConnection(), so it runs inside the caller's transaction, and
 * failures go to ExceptionHandlerServer.handle. create, store and loadInfo only bind values to,
 * and read values from, a statement handed to them, using the statements the constructor builds.
 * Those statements and the readers share one column order, so they must change together. The
 * report queries reach the rows through stock reservations per grade, stock definitions per item,
 * sizes, quality grades, products and product groups.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockValueFifo;
import obvatia.bl.garment.StockValueFifoGeneral;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * Spring picks this class up as a repository bean; it keeps no per-call state of its own, only the
 * SQL strings set in the constructor.
 */
@Repository
public final class PDStockValueFifo extends PersistenceDelegate<StockValueFifo> implements IPDStockValueFifo {

    /**
     * Fills the inherited statement fields once per instance from the static builders below, so
     * every create, store, remove, load and lock call on this delegate uses the same column lists.
     */
    public PDStockValueFifo() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Returns every row matching the criteria as StockValueFifo objects, oldest transaction first,
     * with linked reservation, order and note numbers set only as ids. A null criteria object
     * gives the unfiltered, ordered table.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int index;
        StockValueFifo stockvaluefifo;
        long id;
        ArrayList al = null;
        try {
            // The pseudo-field purchaseOrderNumberOrderBy is a sort switch, not a filter, so it is
            // taken out of the caller's SelectionCriteria before the WHERE text is built. The
            // caller's object is changed by this, and the condition is gone afterwards.
            boolean orderByPO = false;
            if(sc != null){
                SelectionCriteria.ConditionObject co = sc.getConditionForField("purchaseOrderNumberOrderBy");
                if(co != null){
                    orderByPO = true;
                    sc.removeCondition(co);
                }
            }
            // The base select ends in "where 0=0", so any generated condition can always be
            // appended with a leading AND.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            // The sort goes by transaction date, then by id, so rows dated the same day keep a
            // stable creation order. With the switch set, rows with a purchase order number come
            // first, largest number first, and rows without one come last.
            sqlStatement = sqlStatement.concat(" ORDER BY " + (orderByPO ? " purchaseordernumber desc nulls last, " : " ") + " TRANSACTIONDATE asc, STOCKVALUEFIFO_ID asc");
            stmt = con.prepareStatement(sqlStatement);
            // Placeholders exist only in the generated WHERE text, so the binder runs only when
            // that text was produced.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only a starting capacity for the list; the list grows to hold
            // every row read.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                id = rs.getLong(1);
                index = 1;
                stockvaluefifo = new StockValueFifo(id);
                long id1 = rs.getLong(++index);
                // wasNull reports on the most recent getter, so each check must follow directly
                // after the getLong of its own nullable column. Otherwise a NULL column would be
                // read as id 0.
                if (rs.wasNull()) {
                    stockvaluefifo.setStockReservationPerGrade(null);
                } else {
                    stockvaluefifo.setStockReservationPerGrade(new StockReservationPerGrade(id1));
                }
                stockvaluefifo.setTransactionDate(rs.getDate(++index));
                stockvaluefifo.setTransactionType(rs.getInt(++index));
                stockvaluefifo.setOrigin(rs.getInt(++index));
                long id2 = rs.getLong(++index);
                if (rs.wasNull()) {
                    stockvaluefifo.setPurchaseOrderNumber(null);
                } else {
                    stockvaluefifo.setPurchaseOrderNumber(id2);
                }
                stockvaluefifo.setQuantity(rs.getLong(++index));
                stockvaluefifo.setQtyActualStock(rs.getLong(++index));
                stockvaluefifo.setPieceValue(rs.getDouble(++index));
                long id3 = rs.getLong(++index);
                if (rs.wasNull()) {
                    stockvaluefifo.setWorkOrderNumber(null);
                } else {
                    stockvaluefifo.setWorkOrderNumber(id3);
                }
                stockvaluefifo.setRemark(rs.getString(++index));
                stockvaluefifo.setSystemUserID(rs.getLong(++index));
                stockvaluefifo.setTimestamp(rs.getTimestamp(++index));
                long id4 = rs.getLong(++index);
                if (rs.wasNull()) {
                    stockvaluefifo.setDeliveryNoteNumber(null);
                } else {
                    stockvaluefifo.setDeliveryNoteNumber(id4);
                }
                al.add(stockvaluefifo);
            }

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills an existing object from the LOAD statement, binding the object's own id as the only
     * parameter. Column 1 is that same id and is skipped; the other thirteen columns follow the
     * order of getSQLSelectOneRecord.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, StockValueFifo po) throws Exception {
        int index = 1;
        StockValueFifo stockvaluefifo = po;
        stmt.setLong(1, stockvaluefifo.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            // An absent row is raised as an SQLException carrying the NO_DATA_FOUND code, not as
            // an empty object, so callers can tell a deleted row from a loaded one.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Reading starts at column 2 with post-increment, matching the select order:
            // reservation id, date, type, origin, purchase order, quantity, remaining quantity,
            // piece value, work order, remark, user, timestamp, delivery note.
            index = 2;
            long id4 = rs.getLong(index++);
            if (rs.wasNull()) {
                stockvaluefifo.setStockReservationPerGrade(null);
            } else {
                stockvaluefifo.setStockReservationPerGrade(new StockReservationPerGrade(id4));
            }
            stockvaluefifo.setTransactionDate(rs.getDate(index++));
            stockvaluefifo.setTransactionType(rs.getInt(index++));
            stockvaluefifo.setOrigin(rs.getInt(index++));
            long id5 = rs.getLong(index++);
            if (rs.wasNull()) {
                stockvaluefifo.setPurchaseOrderNumber(null);
            } else {
                stockvaluefifo.setPurchaseOrderNumber(id5);
            }
            stockvaluefifo.setQuantity(rs.getLong(index++));
            stockvaluefifo.setQtyActualStock(rs.getLong(index++));
            stockvaluefifo.setPieceValue(rs.getDouble(index++));
            long id6 = rs.getLong(index++);
            if (rs.wasNull()) {
                stockvaluefifo.setWorkOrderNumber(null);
            } else {
                stockvaluefifo.setWorkOrderNumber(id6);
            }
            stockvaluefifo.setRemark(rs.getString(index++));
            stockvaluefifo.setSystemUserID(rs.getLong(index++));
            stockvaluefifo.setTimestamp(rs.getTimestamp(index++));
            long id7 = rs.getLong(index++);
            if (rs.wasNull()) {
                stockvaluefifo.setDeliveryNoteNumber(null);
            } else {
                stockvaluefifo.setDeliveryNoteNumber(id7);
            }
        } finally {
            DbUtils.close(rs);
        }

    }

    /**
     * Loads the linked reservation and then its quality grade. The grade reference is read from
     * the reservation only after the reservation has been loaded, so the order of the two calls
     * matters. A row without a reservation cannot pass the second line.
     */
    @Override
    public void loadDetails(StockValueFifo po) throws ServerArchipelException {
        StockValueFifo stockvaluefifo = po;
        genericLoadInfo(stockvaluefifo.getStockReservationPerGrade());
        genericLoadInfo(stockvaluefifo.getStockReservationPerGrade().getQualityGrade());
    }

    /**
     * Binds every column for either the INSERT or the UPDATE statement. For create, position 1 is
     * a new id and the thirteen data columns take positions 2 to 14. For store, the data columns
     * take positions 1 to 13 and the row id goes to position 14, matching the WHERE of
     * getSQLUpdate. The method returns the new id on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        StockValueFifo stockvaluefifo = (StockValueFifo) po;
        if (createOperation) {
            try {
                // Any failure while fetching the next id is rethrown as an SQLException with a
                // localized message. No insert is attempted without an id.
                id = getTableNextID(Transaction.getConnection(), "STOCKVALUEFIFO");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The new id is written back into the object before binding, so the caller's object
            // carries its database id once the insert succeeds.
            stockvaluefifo.setID(id);
            stmt.setLong(1, stockvaluefifo.getID());
            // Moving past position 1 here is what shifts all following columns by one between
            // insert and update.
            index++;
        }
        // A missing reservation, purchase order, work order or delivery note is written as NUMERIC
        // NULL; the other columns are written straight from the getters.
        if (stockvaluefifo.getStockReservationPerGrade() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, stockvaluefifo.getStockReservationPerGrade().getID());
        }
        stmt.setDate(index++, stockvaluefifo.getTransactionDate());
        stmt.setInt(index++, stockvaluefifo.getTransactionType());
        stmt.setInt(index++, stockvaluefifo.getOrigin());
        if (stockvaluefifo.getPurchaseOrderNumber() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, stockvaluefifo.getPurchaseOrderNumber());
        }
        stmt.setLong(index++, stockvaluefifo.getQuantity());
        stmt.setLong(index++, stockvaluefifo.getQtyActualStock());
        stmt.setDouble(index++, stockvaluefifo.getPieceValue());
        if (stockvaluefifo.getWorkOrderNumber() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, stockvaluefifo.getWorkOrderNumber());
        }
        stmt.setString(index++, stockvaluefifo.getRemark());
        // The stored user is the sysUserID argument, not the one held in the object. The timestamp
        // is always the current time, so each write refreshes both audit columns.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        if (stockvaluefifo.getDeliveryNoteNumber() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, stockvaluefifo.getDeliveryNoteNumber());
        }
        if (!createOperation) {
            // Only the update has a WHERE placeholder. Its position, 14, is the value index has
            // reached after the thirteen data columns.
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no row means the id no longer exists, and this is reported as
        // NO_DATA_FOUND. Inserts are not checked this way.
        if (!createOperation) {
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        return id;
    }

    /**
     * Inserts the object and returns its newly assigned id.
     */
    @Override
    public long create(PreparedStatement stmt, StockValueFifo po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Updates the row with the object's id; the returned 0 is dropped.
     */
    @Override
    public void store(PreparedStatement stmt, StockValueFifo po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * The list query aliases the table as A, which is why getDBColumnByProperty returns A-prefixed
     * columns. The column order here is the order getCollection reads by position.
     */
    private static String getSQLSelectAll() {
        String sqlStatement =
                "select A.STOCKVALUEFIFO_ID, "
                + "A.STOCKRESERVATIONPERGRADE_ID, "
                + "A.TRANSACTIONDATE, "
                + "A.TRANSACTIONTYPE, "
                + "A.ORIGIN, "
                + "A.PURCHASEORDERNUMBER, "
                + "A.QUANTITY, "
                + "A.QTYACTUALSTOCK, "
                + "A.PIECEVALUE, "
                + "A.WORKORDERNUMBER, "
                + "A.REMARK, "
                + "A.SYSTEMUSER_ID, "
                + "A.TIMESTAMP, "
                + "A.DELIVERYNOTENUMBER "
                + "from STOCKVALUEFIFO A "
                + "where 0=0 ";

        return sqlStatement;
    }

    /**
     * The column order is the same as in the list query, without the alias. loadInfo depends on
     * it, starting at column 2.
     */
    private static String getSQLSelectOneRecord() {
        String sqlStatement
                = "select STOCKVALUEFIFO_ID, "
                + "STOCKRESERVATIONPERGRADE_ID, "
                + "TRANSACTIONDATE, "
                + "TRANSACTIONTYPE, "
                + "ORIGIN, "
                + "PURCHASEORDERNUMBER, "
                + "QUANTITY, "
                + "QTYACTUALSTOCK, "
                + "PIECEVALUE, "
                + "WORKORDERNUMBER, "
                + "REMARK, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP, "
                + "DELIVERYNOTENUMBER "
                + "from STOCKVALUEFIFO "
                + "where STOCKVALUEFIFO_ID = ?";

        return sqlStatement;
    }

    /**
     * There are fourteen placeholders, one per listed column. This matches createOrStore in create
     * mode, where the id is bound first.
     */
    private static String getSQLInsert() {
        String sqlStatement
                = "insert into STOCKVALUEFIFO ("
                + "STOCKVALUEFIFO_ID, "
                + "STOCKRESERVATIONPERGRADE_ID, "
                + "TRANSACTIONDATE, "
                + "TRANSACTIONTYPE, "
                + "ORIGIN, "
                + "PURCHASEORDERNUMBER, "
                + "QUANTITY, "
                + "QTYACTUALSTOCK, "
                + "PIECEVALUE, "
                + "WORKORDERNUMBER, "
                + "REMARK, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP, "
                + "DELIVERYNOTENUMBER "
                + ") values ( "
                + getParams(14) + " )";

        return sqlStatement;
    }

    /**
     * There are thirteen SET placeholders followed by the id in the WHERE clause, fourteen in
     * total, matching createOrStore in store mode.
     */
    private static String getSQLUpdate() {
        String sqlStatement
                = "update STOCKVALUEFIFO set "
                + "STOCKRESERVATIONPERGRADE_ID = ?, "
                + "TRANSACTIONDATE = ?, "
                + "TRANSACTIONTYPE = ?, "
                + "ORIGIN = ?, "
                + "PURCHASEORDERNUMBER = ?, "
                + "QUANTITY = ?, "
                + "QTYACTUALSTOCK = ?, "
                + "PIECEVALUE = ?, "
                + "WORKORDERNUMBER = ?, "
                + "REMARK = ?, "
                + "SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ?, "
                + "DELIVERYNOTENUMBER = ? "
                + " where STOCKVALUEFIFO_ID = ? ";

        return sqlStatement;
    }

    private static String getSQLDelete() {
        String sqlStatement
                = "delete from STOCKVALUEFIFO where STOCKVALUEFIFO_ID = ? ";

        return sqlStatement;
    }

    /**
     * FOR UPDATE locks the selected row until the current transaction ends, while returning its
     * last user and timestamp.
     */
    private static String getLockAndGetUpdateInfo() {
        String sqlStatement = "select SYSTEMUSER_ID, TIMESTAMP from STOCKVALUEFIFO where STOCKVALUEFIFO_ID = ? for update ";
        return sqlStatement;
    }

    /**
     * Looks for an existing row with the same reservation, date, type, origin, purchase order,
     * work order and piece value. It returns the first id found, or -1 when none matches. The
     * object must have a reservation set.
     */
    @Override
    public long getUnique(StockValueFifo po) throws ServerArchipelException {
        StockValueFifo stockValueFifo = po;
        Connection con = Transaction.getConnection();
        ResultSet rs = null;
        long defaultID = -1L;
        String sqlStatement;
        int index;
        PreparedStatement stmt = null;
        try {
            // A null order number in the object matches rows whose column is NULL or 0, and binds
            // no value. The number of placeholders therefore varies from 5 to 7. For example, with
            // no purchase order and work order 42, the bound values are reservation, date, type,
            // origin, 42, piece value.
            sqlStatement = "select STOCKVALUEFIFO_ID from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = ? and TRANSACTIONDATE = ? and TRANSACTIONTYPE = ? and ORIGIN = ? and "
                    + (stockValueFifo.getPurchaseOrderNumber() != null ? " PURCHASEORDERNUMBER = ? " : " nvl(PURCHASEORDERNUMBER, 0) = 0 ")
                    + "and "
                    + (stockValueFifo.getWorkOrderNumber() != null ? " WORKORDERNUMBER = ? " : " nvl(WORKORDERNUMBER, 0) = 0 ")
                    + "and PIECEVALUE = ? ";
            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            stmt.setLong(index++, stockValueFifo.getStockReservationPerGrade().getID());
            stmt.setDate(index++, stockValueFifo.getTransactionDate());
            stmt.setInt(index++, stockValueFifo.getTransactionType());
            stmt.setInt(index++, stockValueFifo.getOrigin());
            // These optional binds must run in the same order, and under the same null tests, as
            // the optional clauses in the SQL text, or later values shift to the wrong
            // placeholder.
            if (stockValueFifo.getPurchaseOrderNumber() != null) {
                stmt.setLong(index++, stockValueFifo.getPurchaseOrderNumber());
            }
            if (stockValueFifo.getWorkOrderNumber() != null) {
                stmt.setLong(index++, stockValueFifo.getWorkOrderNumber());
            }
            // Piece value is compared as an exact double, so it matches only a value stored with
            // the same representation.
            stmt.setDouble(index++, stockValueFifo.getPieceValue());
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            }
            return defaultID;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
                DbUtils.close(rs);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return defaultID;
    }

    /**
     * Translates a criteria property name into the column used in generated WHERE clauses.
     * A-prefixed columns fit any query aliasing STOCKVALUEFIFO as A. The P, PG and QG columns fit
     * only queries that join those aliases, as the general and details reports do. Any name not
     * listed raises IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("stockReservationPerGrade")) {
            return "A.STOCKRESERVATIONPERGRADE_ID";
        }
        if (property.equals("qtyActualStock")) {
            return "A.QTYACTUALSTOCK";
        }
        if (property.equals("transactionType")) {
            return "A.TRANSACTIONTYPE";
        }
        if (property.equals("workOrderNumber")) {
            return "A.WORKORDERNUMBER";
        }
        if (property.equals("purchaseOrderNumber")) {
            return "A.PURCHASEORDERNUMBER";
        }
        // This maps to the same column as purchaseOrderNumber. getCollection removes this key
        // before the WHERE text is built, so there it never becomes a filter.
        if (property.equals("purchaseOrderNumberOrderBy")) {
            return "A.PURCHASEORDERNUMBER";
        }
        if (property.equals("quantity")) {
            return "A.QUANTITY";
        }
        if (property.equals("pieceValue")) {
            return "A.PIECEVALUE";
        }
        if (property.equals("origin")) {
            return "A.ORIGIN";
        }
        if (property.equals("transactionDate")) {
            return "A.TRANSACTIONDATE";
        }
        if (property.equals("deliveryNoteNumber")) {
            return "A.DELIVERYNOTENUMBER";
        }
        if (property.equals("svfg_product")) {
            return "P.CODE";
        }
        if (property.equals("svfg_productgroup")) {
            return "PG.CODE";
        }
        // Unlike the other keys, this property name contains a space and capital letters, and it
        // must be passed exactly so.
        if (property.equals("Grade Code")) {
            return "QG.CODE";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Builds one summary per product in a stockroom. Each summary holds the quantity held without
     * a customer, the quantity held for customers, and the value of both counted parts. It returns
     * null when no row matches. An optional purchase order number, a customer and extra criteria
     * narrow the rows.
     */
    @Override
    public ArrayList getAllStockValueFifoGeneral(
            long stockroomID,
            long customerID,
            long purchaseNr,
            SelectionCriteria sc)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        ArrayList al = null;
        String sqlStatement;
        int index;
        try {
            sqlStatement = "select c.product_id , p.code, "
                    + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID()))
                    + ",a.qtyactualstock, c.customer_id, a.piecevalue, pg.code, "
                    + getCFsDescriptionSubSelect("P.PRODUCTGROUP_ID", "PRODUCTGROUP", String.valueOf(getSession().getCurrentLanguage().getID()))
                    + "from stockvaluefifo a, stockreservationpergrade b, "
                    + "stockdefinitionperitem c, product p, productgroup pg "
                    + "where a.stockreservationpergrade_id = b.stockreservationpergrade_id "
                    + "and b.stockdefinitionperitem_id = c.stockdefinitionperitem_id "
                    + "and c.product_id = p.product_id "
                    + "and p.productgroup_id = pg.productgroup_id "
                    + "and c.stockroom_id = ? ";
            // Zero or a negative value for purchaseNr or customerID means no filter on that field.
            if (purchaseNr > 0) {
                sqlStatement += "and a.purchaseordernumber = ? ";
            }
            if (customerID > 0) {
                // With a customer given, only products for which this stockroom also has a
                // definition for that customer are kept. The customer id is written into the SQL
                // text instead of being bound.
                sqlStatement += " and exists (select * from stockdefinitionperitem d"
                        + " where d.stockroom_id = c.stockroom_id "
                        + " and d.product_id = c.product_id"
                        + " and customer_id = " + String.valueOf(customerID) + " ) ";
            }
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            // Ordering by product puts all rows of one product next to each other. The loop below
            // depends on this, because it closes a summary whenever the product id changes.
            sqlStatement += "order by c.product_id ";
            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            stmt.setLong(index++, stockroomID);
            if (purchaseNr > 0) {
                stmt.setLong(index++, purchaseNr);
            }
            if (sqlWhere != null) {
                // Criteria placeholders follow the stockroom and the optional order number, so
                // binding starts at the next free position.
                doBindVariables(index, stmt, sc);
            }
            rs = stmt.executeQuery();
            long productID = 0;
            String code = "";
            String pg_code = "";
            String descr = "";
            String pg_descr = "";
            long qtyGeneral = 0;
            long qtyCustomer = 0;
            double value = 0;
            while (rs.next()) {
                if (al == null) {
                    al = new ArrayList();
                }
                long id = rs.getLong(1);
                // A change of product id closes the previous product's summary and resets the
                // counters. For example, with rows for product 10, 10, 11, the summary for 10 is
                // added when the first row of 11 arrives. The first row skips this because
                // productID is still 0.
                if (productID > 0 && productID != id) {
                    StockValueFifoGeneral svfg = new StockValueFifoGeneral();
                    svfg.setStockroom(new StockRoom(stockroomID));
                    svfg.setProduct(new Product(productID));
                    svfg.getProduct().setCode(code);
                    svfg.getProduct().addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), descr));
                    ProductGroup pg = new ProductGroup();
                    pg.setCode(pg_code);
                    pg.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), pg_descr));
                    svfg.setProductgroup(pg);
                    svfg.setGeneralStockQty(qtyGeneral);
                    svfg.setCustomerStockQty(qtyCustomer);
                    svfg.setValue(value);
                    al.add(svfg);
                    qtyGeneral = 0;
                    qtyCustomer = 0;
                    value = 0;
                }
                productID = id;
                // Code and description values are taken from each row and overwrite earlier ones,
                // so a summary keeps those of its product's last row.
                code = rs.getString(2);
                descr = rs.getString(3);
                pg_code = rs.getString(7);
                pg_descr = rs.getString(8);
                long qty = rs.getLong(4);
                double pieceValue = rs.getDouble(6);
                // The customer id is read last so that wasNull refers to it. A NULL customer means
                // general stock; any other value means customer stock.
                long cust_id = rs.getLong(5);
                if (rs.wasNull()) {
                    qtyGeneral += qty;
                    value += (qty * pieceValue);
                } else {
                    // Customer rows count only when no customer filter is set, or when they belong
                    // to the filtered customer. Value adds quantity times piece value for each
                    // counted row. Example with customerID 7: general row 5 at 2.0 and customer 7
                    // row 3 at 4.0 give general 5, customer 3, value 22.0. A row for customer 9
                    // adds nothing.
                    if ((customerID > 0 && customerID == cust_id) || customerID <= 0) {
                        qtyCustomer += qty;
                        value += (qty * pieceValue);
                    }
                }
            }
            // The last product has no following id change to close it, so its summary is added
            // after the loop.
            if (productID > 0) {
                StockValueFifoGeneral svfg = new StockValueFifoGeneral();
                svfg.setStockroom(new StockRoom(stockroomID));
                svfg.setProduct(new Product(productID));
                svfg.getProduct().setCode(code);
                svfg.getProduct().addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), descr));
                ProductGroup pg = new ProductGroup();
                pg.setCode(pg_code);
                pg.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), pg_descr));
                svfg.setProductgroup(pg);
                svfg.setGeneralStockQty(qtyGeneral);
                svfg.setCustomerStockQty(qtyCustomer);
                svfg.setValue(value);
                al.add(svfg);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
            DbUtils.close(rs);
        }
        return al;
    }

    /**
     * Lists the rows for one stockroom, product and size, newest first, with the quality grade
     * code and description filled in on each row's reservation. When showEntireHistory is false,
     * only rows with remaining stock are listed.
     */
    @Override
    public ArrayList getAllStockValueFifoDetails(long stockRoomID,
            long productID,
            long sizeID,
            long customerID,
            boolean showEntireHistory,
            SelectionCriteria sc)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int index;
        StockValueFifo stockvaluefifo;
        ArrayList al = null;
        long id;
        String sqlStatement;
        try {
            sqlStatement = "select A.STOCKVALUEFIFO_ID, "
                    + "A.STOCKRESERVATIONPERGRADE_ID, "
                    + "A.TRANSACTIONDATE,"
                    + "A.TRANSACTIONTYPE, "
                    + "A.ORIGIN, "
                    + "A.PURCHASEORDERNUMBER, "
                    + "A.QUANTITY, "
                    + "A.QTYACTUALSTOCK, "
                    + "A.PIECEVALUE, "
                    + "A.WORKORDERNUMBER, "
                    + "A.REMARK, "
                    + "A.SYSTEMUSER_ID, "
                    + "A.TIMESTAMP, "
                    + "B.QUALITYGRADE_ID, "
                    + "QG.CODE, "
                    + getCFsDescriptionSubSelect(" QG.QUALITYGRADE_ID", "QUALITYGRADE", String.valueOf(getSession().getCurrentLanguage().getID()))
                    + ",A.DELIVERYNOTENUMBER "
                    + " from STOCKVALUEFIFO A,"
                    + "STOCKRESERVATIONPERGRADE B, "
                    + "STOCKDEFINITIONPERITEM C,"
                    + "QUALITYGRADE QG "
                    + "where A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID "
                    + "AND B.STOCKDEFINITIONPERITEM_ID = C.STOCKDEFINITIONPERITEM_ID "
                    + "AND B.QUALITYGRADE_ID = QG.QUALITYGRADE_ID "
                    + "AND C.STOCKROOM_ID = ? "
                    + "AND C.PRODUCT_ID = ? "
                    + "AND C.SIZEDEFINITION_ID = ? ";
            // With no customer, meaning customerID is zero or less, only stock held without a
            // customer (NULL or 0) is listed, never every customer's stock.
            if (customerID > 0) {
                sqlStatement = sqlStatement + " AND C.CUSTOMER_ID = " + String.valueOf(customerID);
            } else {
                sqlStatement = sqlStatement + " AND nvl(C.CUSTOMER_ID, 0) = 0 ";
            }
            if (!showEntireHistory) {
                sqlStatement = sqlStatement + " AND A.QTYACTUALSTOCK > 0 ";
            }
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            // The newest rows come first, the reverse of getCollection. The id breaks ties between
            // rows of the same date.
            sqlStatement = sqlStatement.concat(" ORDER BY TRANSACTIONDATE DESC, STOCKVALUEFIFO_ID DESC");
            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            stmt.setLong(index++, stockRoomID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeID);
            if (sqlWhere != null) {
                // Three fixed placeholders come first, so criteria binding starts at position 4.
                // The post-increment has no later use.
                doBindVariables(index++, stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                id = rs.getLong(1);
                index = 1;
                stockvaluefifo = new StockValueFifo(id);
                // The inner join on the reservation makes this column non-null, so the reservation
                // object always exists when the grade is attached to it further down.
                long id1 = rs.getLong(++index);
                if (rs.wasNull()) {
                    stockvaluefifo.setStockReservationPerGrade(null);
                } else {
                    stockvaluefifo.setStockReservationPerGrade(new StockReservationPerGrade(id1));
                }
                stockvaluefifo.setTransactionDate(rs.getDate(++index));
                stockvaluefifo.setTransactionType(rs.getInt(++index));
                stockvaluefifo.setOrigin(rs.getInt(++index));
                long id2 = rs.getLong(++index);
                if (rs.wasNull()) {
                    stockvaluefifo.setPurchaseOrderNumber(null);
                } else {
                    stockvaluefifo.setPurchaseOrderNumber(id2);
                }
                stockvaluefifo.setQuantity(rs.getLong(++index));
                stockvaluefifo.setQtyActualStock(rs.getLong(++index));
                stockvaluefifo.setPieceValue(rs.getDouble(++index));
                long id3 = rs.getLong(++index);
                if (rs.wasNull()) {
                    stockvaluefifo.setWorkOrderNumber(null);
                } else {
                    stockvaluefifo.setWorkOrderNumber(id3);
                }
                stockvaluefifo.setRemark(rs.getString(++index));
                stockvaluefifo.setSystemUserID(rs.getLong(++index));
                stockvaluefifo.setTimestamp(rs.getTimestamp(++index));

                /* Set Quality Grade */
                stockvaluefifo.getStockReservationPerGrade().setQualityGrade(new QualityGrade(rs.getLong(++index)));
                // Columns 14 to 16 are the grade id, its code and its description in the session
                // language. The description is stored under the current language.
                stockvaluefifo.getStockReservationPerGrade().getQualityGrade().setCode(rs.getString(++index));
                stockvaluefifo.getStockReservationPerGrade().getQualityGrade().addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(++index)));

                // The delivery note is column 17, after the grade columns, unlike the plain
                // readers where it is column 14.
                long id4 = rs.getLong(++index);
                if (rs.wasNull()) {
                    stockvaluefifo.setDeliveryNoteNumber(null);
                } else {
                    stockvaluefifo.setDeliveryNoteNumber(id4);
                }
                al.add(stockvaluefifo);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Sums the remaining quantity and its value, quantity times piece value, over one product in
     * one stockroom. It returns a two-element list: a Long quantity and then a Double value. Rows
     * of every quality grade are included. Both size strings must be non-null.
     */
    @Override
    public ArrayList getActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        long qty = 0;
        double value = 0;
        try {
            String sqlStatement = "SELECT A.QTYACTUALSTOCK, A.PIECEVALUE FROM STOCKVALUEFIFO A,STOCKRESERVATIONPERGRADE B, STOCKDEFINITIONPERITEM C, SIZEDEFINITION D where A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID AND B.STOCKDEFINITIONPERITEM_ID = C.STOCKDEFINITIONPERITEM_ID AND C.SIZEDEFINITION_ID = D.SIZEDEFINITION_ID AND C.STOCKROOM_ID = ? AND C.PRODUCT_ID = ? ";
            // stockType 1 keeps stock held without a customer, 2 keeps the given customer's stock,
            // and any other value applies no customer filter.
            if (stockType == 1) {
                sqlStatement = sqlStatement + " AND nvl(C.CUSTOMER_ID, 0) = 0 ";
            } else if (stockType == 2) {
                sqlStatement = sqlStatement + " AND C.CUSTOMER_ID = " + String.valueOf(customerID);
            }
            // An empty minSize and the exact string ZZZZZZ as maxSize each mean no bound on that
            // side. Bounds compare size codes as text, not numerically.
            if (!minSize.equals("")) {
                sqlStatement = sqlStatement + " AND D.CODE >= ? ";
            }
            if (!maxSize.equals("ZZZZZZ")) {
                sqlStatement = sqlStatement + " AND D.CODE <= ? ";
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            stmt.setLong(2, productID);
            int index = 3;
            if (!minSize.equals("")) {
                stmt.setString(index++, minSize);
            }
            if (!maxSize.equals("ZZZZZZ")) {
                stmt.setString(index++, maxSize);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Example: rows of 4 at 2.5 and 6 at 1.0 give quantity 10 and value 16.0.
                qty += rs.getLong(1);
                value += (rs.getLong(1) * rs.getDouble(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // The totals are added even when the query failed and was handled, so the list then holds
        // the amounts summed so far.
        al.add(qty);
        al.add(value);
        return al;
    }

    /**
     * Sets the remaining quantity to zero on every row that still has stock, belongs to a quality
     * grade marked NEWGARMENT 'Y', and passes the same stockroom, product, customer and size
     * filters as getActualStockValue. Each changed row is stamped with the session user and the
     * current time.
     */
    @Override
    public void updateActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "UPDATE STOCKVALUEFIFO SET QTYACTUALSTOCK = 0,SYSTEMUSER_ID = ?,TIMESTAMP = ? WHERE STOCKVALUEFIFO_ID IN (SELECT A.STOCKVALUEFIFO_ID FROM STOCKVALUEFIFO A,STOCKRESERVATIONPERGRADE B, STOCKDEFINITIONPERITEM C, SIZEDEFINITION D, QUALITYGRADE QG where A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID AND B.STOCKDEFINITIONPERITEM_ID = C.STOCKDEFINITIONPERITEM_ID AND C.SIZEDEFINITION_ID = D.SIZEDEFINITION_ID AND B.QUALITYGRADE_ID = QG.QUALITYGRADE_ID AND QG.NEWGARMENT = 'Y' AND C.STOCKROOM_ID = ? AND C.PRODUCT_ID = ? AND A.QTYACTUALSTOCK > 0 ";
            if (stockType == 1) {
                sqlStatement = sqlStatement + " AND nvl(C.CUSTOMER_ID, 0) = 0 ";
            } else if (stockType == 2) {
                sqlStatement = sqlStatement + " AND C.CUSTOMER_ID = " + String.valueOf(customerID);
            }
            if (!minSize.equals("")) {
                sqlStatement = sqlStatement + " AND D.CODE >= ? ";
            }
            if (!maxSize.equals("ZZZZZZ")) {
                sqlStatement = sqlStatement + " AND D.CODE <= ? ";
            }
            // All filters sit inside the IN subquery, so its closing parenthesis is added only
            // here, after the optional size clauses.
            stmt = con.prepareStatement(sqlStatement + ")");
            // Positions 1 and 2 belong to the SET clause, ahead of the subquery's stockroom and
            // product, so optional size values start at 5.
            stmt.setLong(1, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, stockRoomID);
            stmt.setLong(4, productID);
            int index = 5;
            if (!minSize.equals("")) {
                stmt.setString(index++, minSize);
            }
            if (!maxSize.equals("ZZZZZZ")) {
                stmt.setString(index++, maxSize);
            }
            stmt.executeUpdate();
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
     * Totals the remaining quantity per reservation for grades marked NEWGARMENT 'Y', using the
     * same filters as getActualStockValue. There is no positive-stock filter, so a reservation
     * whose rows are all empty appears with 0.
     */
    @Override
    public ArrayList getStockReservationsPerGradeQty(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        try {
            String sqlStatement = "SELECT A.STOCKRESERVATIONPERGRADE_ID, sum(A.QTYACTUALSTOCK) FROM STOCKVALUEFIFO A,STOCKRESERVATIONPERGRADE B, STOCKDEFINITIONPERITEM C, SIZEDEFINITION D, QUALITYGRADE QG where A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID AND B.STOCKDEFINITIONPERITEM_ID = C.STOCKDEFINITIONPERITEM_ID AND C.SIZEDEFINITION_ID = D.SIZEDEFINITION_ID AND B.QUALITYGRADE_ID = QG.QUALITYGRADE_ID AND QG.NEWGARMENT = 'Y' AND C.STOCKROOM_ID = ? AND C.PRODUCT_ID = ? ";
            if (stockType == 1) {
                sqlStatement = sqlStatement + " AND nvl(C.CUSTOMER_ID, 0) = 0 ";
            } else if (stockType == 2) {
                sqlStatement = sqlStatement + " AND C.CUSTOMER_ID = " + String.valueOf(customerID);
            }
            if (!minSize.equals("")) {
                sqlStatement = sqlStatement + " AND D.CODE >= ? ";
            }
            if (!maxSize.equals("ZZZZZZ")) {
                sqlStatement = sqlStatement + " AND D.CODE <= ? ";
            }
            // GROUP BY must come after every optional condition, so it is appended only when the
            // statement is prepared.
            stmt = con.prepareStatement(sqlStatement + " GROUP BY A.STOCKRESERVATIONPERGRADE_ID ");
            stmt.setLong(1, stockRoomID);
            stmt.setLong(2, productID);
            int index = 3;
            if (!minSize.equals("")) {
                stmt.setString(index++, minSize);
            }
            if (!maxSize.equals("ZZZZZZ")) {
                stmt.setString(index++, maxSize);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Each result object only carries a reservation id and its summed quantity. It has
                // no row id and no other fields.
                StockValueFifo svf = new StockValueFifo();
                svf.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(1)));
                svf.setQtyActualStock(rs.getLong(2));
                al.add(svf);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Returns the rows with remaining stock for one product across all stockrooms that serve the
     * business unit. They are grouped by reservation and, within one reservation, ordered by
     * ascending id. Size and grade ranges are inclusive and apply only when their lower bound is
     * non-null.
     */
    @Override
    public ArrayList<StockValueFifo> getOpenStockValues(long businessUnitID, long productID, int stockType, long customerID, String minSize,
            String maxSize, String minGrade, String maxGrade) throws ServerArchipelException {
        ArrayList<StockValueFifo> al = new ArrayList<StockValueFifo>();
        // Values are bound by position, so their order must follow the placeholders: product,
        // business unit, the customer (only for stockType 2), then the size pair, then the grade
        // pair.
        ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID, businessUnitID));
        if (stockType == 2) {
            values.add(customerID);
        }
        // When minSize is given, maxSize is bound with it. A null upper bound in BETWEEN matches
        // no row.
        if (minSize != null) {
            values.addAll(Arrays.asList(minSize, maxSize));
        }
        if (minGrade != null) {
            values.addAll(Arrays.asList(minGrade, maxGrade));
        }
        for (Object[] row : obvatia.dal.SqlHelper.rows("SELECT A.STOCKVALUEFIFO_ID, A.STOCKRESERVATIONPERGRADE_ID, A.QTYACTUALSTOCK, A.PIECEVALUE "
                + "FROM STOCKVALUEFIFO A, STOCKRESERVATIONPERGRADE B, STOCKDEFINITIONPERITEM C, SIZEDEFINITION D, QUALITYGRADE QG "
                + "WHERE A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID AND B.STOCKDEFINITIONPERITEM_ID = C.STOCKDEFINITIONPERITEM_ID "
                + "AND C.SIZEDEFINITION_ID = D.SIZEDEFINITION_ID AND B.QUALITYGRADE_ID = QG.QUALITYGRADE_ID AND A.QTYACTUALSTOCK > 0 AND C.PRODUCT_ID = ? "
                + "AND C.STOCKROOM_ID IN (SELECT STOCKROOM_ID FROM STOCKROOMSSERVICINGBU WHERE BUSINESSUNIT_ID = ?) "
                + (stockType == 1 ? "AND NVL(C.CUSTOMER_ID, 0) = 0 " : stockType == 2 ? "AND C.CUSTOMER_ID = ? " : "")
                + (minSize != null ? "AND D.CODE BETWEEN ? AND ? " : "") + (minGrade != null ? "AND QG.CODE BETWEEN ? AND ? " : "")
                + "ORDER BY A.STOCKRESERVATIONPERGRADE_ID, A.STOCKVALUEFIFO_ID", values.toArray())) {
            // Values are read through Number so any numeric type the helper returns for these
            // columns works. Id, reservation and quantity cannot be NULL here, because of the join
            // and the positive-stock filter.
            StockValueFifo svf = new StockValueFifo(((Number) row[0]).longValue());
            svf.setStockReservationPerGrade(new StockReservationPerGrade(((Number) row[1]).longValue()));
            svf.setQtyActualStock(((Number) row[2]).longValue());
            // A NULL piece value becomes 0, so such rows add quantity but no value.
            svf.setPieceValue(row[3] == null ? 0 : ((Number) row[3]).doubleValue());
            al.add(svf);
        }
        return al;
    }

    /**
     * Returns the average piece value of one reservation's remaining stock, weighted by quantity.
     * Example: 10 at 2.0 and 30 at 4.0 give (20 + 120) / 40 = 3.5.
     */
    @Override
    public double getAveragePricePerSRPG(long srpgId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        ResultSet rs = null;
        double defaultPrice = -1.0;
        String sqlStatement;
        int index;
        PreparedStatement stmt = null;
        try {
            // NULLIF turns a zero total quantity into NULL, so the division yields NULL instead of
            // a division-by-zero error.
            sqlStatement = "select sum(s.qtyactualstock * s.piecevalue) / nullif(sum(s.qtyactualstock), 0)   "
                    + "from stockvaluefifo s  "
                    + "where s.stockreservationpergrade_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            stmt.setLong(index, srpgId);
            rs = stmt.executeQuery();
            // An aggregate without GROUP BY returns exactly one row. A NULL result is read by
            // getDouble as 0.0, so a reservation without stock returns 0.0, not -1.
            if (rs.next()) {
                return rs.getDouble(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
                DbUtils.close(rs);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // -1.0 is reached only after a handled failure, since a successful query always returns
        // from inside the try.
        return defaultPrice;
    }
}
