/*
 * Reads and writes AGGSUPPLIERPRICETERMS rows as AggSupplierPriceTerms objects and answers lookup
 * queries over them. loadAll, load and getCollection map the same thirteen-column row layout onto
 * an object. In that mapping a null foreign key becomes a null reference, and a null
 * SUPPLIERDELDAY_ID becomes a SupplierDelDays placeholder with ID -1 and one day. Delivery-day
 * details come through the pdSupplierDelDays collaborator. Writes go through createOrStore, which
 * binds the insert or update statement that the constructor hands to the PDPOChild base; after a
 * create, the object's delivery-day list is stored. The level-based queries pick the parent column
 * by level: 1 supplier model, 2 supplier product, 3 product size.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SupplierModel;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDSupplierDelDays;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.OrderByCriteria;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence class for price terms, a child entity whose insert, update and delete SQL is fixed
 * once at construction. Every query runs on the connection returned by
 * Transaction.getConnection(), so all work shares whatever transaction that connection belongs to.
 */
@Repository
public final class PDAggSupplierPriceTerms extends PDPOChild<AggSupplierPriceTerms> implements IPDAggSupplierPriceTerms {

    /**
     * Delivery-day persistence used while mapping rows: loadInfo fills a referenced
     * SupplierDelDays, and loadAllForSupplier fills the full delivery-day list of a price term.
     */
    private IPDSupplierDelDays pdSupplierDelDays;

    public PDAggSupplierPriceTerms() {
        // The SQL builders are static, so they can run before super(); the base class receives the
        // text of all three statements at construction.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    @Override
    public ArrayList<AggSupplierPriceTerms> loadAll(long parentID) throws ServerArchipelException {

        // Runs the select-all statement and builds one AggSupplierPriceTerms per row, in
        // result-set order, including the delivery-day details and list for each row.
        Connection con = Transaction.getConnection();

        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<AggSupplierPriceTerms> al = null;
        try {

            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<>();
            while (rs.next()) {
            	// Column 1 is the primary key and goes straight into the constructor, so the
            	// remaining columns are read from index 2 onward.
            	long id = rs.getLong(1);
                int index = 1;
                index++;
                AggSupplierPriceTerms priceTerms = new AggSupplierPriceTerms(id);

                long supplierModelId = rs.getLong(index++);
                // wasNull must be checked right after getLong, because getLong returns 0 for SQL
                // NULL; without it a missing model would turn into a SupplierModel with ID 0.
                if (rs.wasNull()) {
                    priceTerms.setSupplierModel(null);
                } else {
                    priceTerms.setSupplierModel(new SupplierModel(supplierModelId));
                }

                long aggSupplierProductId = rs.getLong(index++);
                if (rs.wasNull()) {
                    priceTerms.setAggSupplierProduct(null);
                } else {
                    priceTerms.setAggSupplierProduct(new AggSupplierProduct(aggSupplierProductId));
                }

                long aggSupplierProductSizeId = rs.getLong(index++);
                if (rs.wasNull()) {
                    priceTerms.setAggSupplierProductSize(null);
                } else {
                    priceTerms.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeId));
                }

                priceTerms.setPriceTermsLevel(rs.getInt(index++));
                priceTerms.setStartDate(rs.getDate(index++));
                priceTerms.setOrderQuantity(rs.getInt(index++));

                // The delivery-day reference is optional; the shared SupplierDelDays object is
                // either filled from its own table or turned into the ID -1, one-day placeholder
                // that createOrStore writes back as NULL.
                long supplierDelDayId = rs.getLong(index++);
                SupplierDelDays sdd = new SupplierDelDays(supplierDelDayId);
                if (!rs.wasNull()) {
                    pdSupplierDelDays.loadInfo(sdd);
                } else {
                    sdd.setID(-1);
                    sdd.setDays(1);
                }
                priceTerms.setDeliveryDay(sdd);
                priceTerms.setPreWash(rs.getInt(index++));
                priceTerms.setCodeUniquely(rs.getInt(index++));
                priceTerms.setPurchasePrice(rs.getDouble(index++));

                priceTerms.setSystemUserID(rs.getLong(index++));
                priceTerms.setTimestamp(rs.getTimestamp(index++));
                // Costs one extra query per row: the list is looked up by this price term's own
                // ID.
                priceTerms.setAllDelDays(pdSupplierDelDays.loadAllForSupplier(priceTerms.getID()));
                al.add(priceTerms);

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
            	// Closes the result set before the statement; a failure while closing goes to the
            	// same handler as a failure while querying.
            	DbUtils.close(rs);
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Returns the list built so far; it stays null if the failure happened before the list was
        // created.
        return al;

    }

    @Override
    public void load(AggSupplierPriceTerms priceTerms) throws ServerArchipelException {
    	// Fills the caller's object in place from the row whose primary key equals
    	// priceTerms.getID(); nothing is returned.
    	int index = 1;
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, priceTerms.getID());
            index++;
            rs = stmt.executeQuery();
            // An unknown ID is reported as an SQLException carrying NO_DATA_FOUND, which the catch
            // below passes to ExceptionHandlerServer.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Index is reset to 2 because column 1, the key, is already on the object. Columns
            // then follow the select order exactly, so a new column must be inserted here at the
            // matching position.
            index = 2;

            long supplierModelId = rs.getLong(index++);
            if (rs.wasNull()) {
                priceTerms.setSupplierModel(null);
            } else {
                priceTerms.setSupplierModel(new SupplierModel(supplierModelId));
            }

            long aggSupplierProductId = rs.getLong(index++);
            if (rs.wasNull()) {
                priceTerms.setAggSupplierProduct(null);
            } else {
                priceTerms.setAggSupplierProduct(new AggSupplierProduct(aggSupplierProductId));
            }

            long aggSupplierProductSizeId = rs.getLong(index++);
            if (rs.wasNull()) {
                priceTerms.setAggSupplierProductSize(null);
            } else {
                priceTerms.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeId));
            }

            priceTerms.setPriceTermsLevel(rs.getInt(index++));
            priceTerms.setStartDate(rs.getDate(index++));
            priceTerms.setOrderQuantity(rs.getInt(index++));

            // Same delivery-day rule as in loadAll: null becomes the ID -1 placeholder with one
            // day, otherwise details are loaded through pdSupplierDelDays.
            long supplierDelDayId = rs.getLong(index++);
            SupplierDelDays sdd = new SupplierDelDays(supplierDelDayId);
            if (!rs.wasNull()) {
                pdSupplierDelDays.loadInfo(sdd);
            } else {
                sdd.setID(-1);
                sdd.setDays(1);
            }
            priceTerms.setDeliveryDay(sdd);
            priceTerms.setPreWash(rs.getInt(index++));
            priceTerms.setCodeUniquely(rs.getInt(index++));
            priceTerms.setPurchasePrice(rs.getDouble(index++));

            priceTerms.setSystemUserID(rs.getLong(index++));
            priceTerms.setTimestamp(rs.getTimestamp(index++));
            priceTerms.setAllDelDays(pdSupplierDelDays.loadAllForSupplier(priceTerms.getID()));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    
    /**
     * Binds every parameter of the insert or update statement and executes it. In create mode it
     * first draws a new ID, stores it on the object and binds it as parameter 1. Fields then run
     * from parameter 2 to 14 on insert, or from 1 to 13 on update with the key as parameter 14.
     * Both sequences match the column order of getSQLInsert and getSQLUpdate, so a column added to
     * one must be added at the same position here. It returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, AggSupplierPriceTerms priceTerms, long sysUserID, boolean createOperation) throws SQLException {
    	long id = 0;
        int index = 1;
        if (createOperation) {
            try {
                // The ID comes from the AGGSUPPLIERPRICETERMS sequence source before the insert,
                // so it is already on the object when actionsAfterCreatePO stores the delivery
                // days under it.
                id = getTableNextID(Transaction.getConnection(), "AGGSUPPLIERPRICETERMS");
            } catch (Exception ex) {
                // Any failure to obtain the ID is rethrown as an SQLException with the localized
                // message; the original cause is not attached.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            priceTerms.setID(id);
            stmt.setLong(1, priceTerms.getID());
            index++;
        }

        // Null references are bound as NUMERIC NULL. Binding getID() on a null reference would
        // fail, and binding 0 would store a key that points nowhere.
        if (priceTerms.getSupplierModel() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, priceTerms.getSupplierModel().getID());
        }

        if (priceTerms.getAggSupplierProduct() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, priceTerms.getAggSupplierProduct().getID());
        }

        if (priceTerms.getAggSupplierProductSize() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, priceTerms.getAggSupplierProductSize().getID());
        }

        stmt.setInt(index++, priceTerms.getPriceTermsLevel());
        stmt.setDate(index++, priceTerms.getStartDate());
        stmt.setInt(index++, priceTerms.getOrderQuantity());

        // Two parameters follow the order quantity: DELIVERYDAYS, which holds the day count, and
        // SUPPLIERDELDAY_ID. Both are always bound, so the parameter count stays fixed at 14.
        SupplierDelDays sdd = priceTerms.getDeliveryDay();
        if (sdd != null) {
            // A placeholder loaded from a null reference has ID -1, and storing it writes null
            // into SUPPLIERDELDAY_ID.
            stmt.setInt(index++, sdd.getDays());
            if (sdd.getID() < 0) {
                stmt.setNull(index++, Types.NUMERIC);
            } else {
                stmt.setLong(index++, sdd.getID());
            }
        } else {
            // A term without any delivery-day object is written as one day with no reference. This
            // is the same default that the read paths put on the placeholder and that the NVL(...,
            // 1) expressions use in queries.
            stmt.setInt(index++, 1);
            stmt.setNull(index++, Types.NUMERIC);
        }

        stmt.setInt(index++, priceTerms.getPreWash());
        stmt.setInt(index++, priceTerms.getCodeUniquely());
        stmt.setDouble(index++, priceTerms.getPurchasePrice());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is always the server's current time, not the object's timestamp;
        // sysUserID likewise comes from the argument rather than from the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            // For an update the key is the last parameter, matching the trailing WHERE
            // SUPPLIERPRICETERMS_ID = ? clause.
            stmt.setLong(index++, priceTerms.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that matched no row, for example because the row was already deleted, is
        // reported as NO_DATA_FOUND. An insert is not checked this way.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, AggSupplierPriceTerms priceTerms, long sysUserID) throws SQLException {
        // Insert path: a new ID is generated, assigned to priceTerms and returned.
        return createOrStore(stmt, parentID, priceTerms, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, AggSupplierPriceTerms priceTerms, long sysUserID) throws SQLException {
        // Update path: the row is addressed by priceTerms.getID(), which must already be set.
        createOrStore(stmt, parentID, priceTerms, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        AggSupplierPriceTerms priceTerms = (AggSupplierPriceTerms) po;
        // Returns -1 for every object; the price term's fields are not consulted.
        return -1;
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        AggSupplierPriceTerms priceTerms = (AggSupplierPriceTerms) po;
        // The object's own toString() serves as the error text for this row.
        return priceTerms.toString();
    }

    /**
     * Lists the columns in the order that the row mapping in loadAll reads them; WHERE 0=0 is an
     * always-true condition.
     */
    private static String getSQLSelectAll() {
        return " select SUPPLIERPRICETERMS_ID, "
                + "SUPPLIERMODEL_ID, "
                + "AGGSUPPLIERPRODUCT_ID, "
                + "AGGSUPPLIERPRODUCTSIZE_ID, "
                + "PRICETERMSLEVEL, "
                + "STARTDATE, "
                + "ORDERQUANTITY, "
                + "SUPPLIERDELDAY_ID, "
                + "PREWASH, "
                + "CODEUNIQUELY, "
                + "PURCHASEPRICE, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP "
                + " from AGGSUPPLIERPRICETERMS "
                + " where 0=0";
    }

    /**
     * Same column order as the select-all statement, restricted to one key. load binds that key as
     * parameter 1 and reads from column 2 onward.
     */
    private static String getSQLSelectOneRecord() {

        return " select SUPPLIERPRICETERMS_ID, "
                + "SUPPLIERMODEL_ID, "
                + "AGGSUPPLIERPRODUCT_ID, "
                + "AGGSUPPLIERPRODUCTSIZE_ID, "
                + "PRICETERMSLEVEL, "
                + "STARTDATE, "
                + "ORDERQUANTITY, "
                + "SUPPLIERDELDAY_ID, "
                + "PREWASH, "
                + "CODEUNIQUELY, "
                + "PURCHASEPRICE, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP "
                + " from AGGSUPPLIERPRICETERMS "
                + " where SUPPLIERPRICETERMS_ID = ? ";
    }

    private static String getSQLInsert() {

        // Fourteen columns and fourteen placeholders. DELIVERYDAYS is written but is not among the
        // selected columns, so on read the day count comes from the delivery-day record instead.
        return " insert into AGGSUPPLIERPRICETERMS "
                + " (SUPPLIERPRICETERMS_ID, SUPPLIERMODEL_ID, AGGSUPPLIERPRODUCT_ID, AGGSUPPLIERPRODUCTSIZE_ID, PRICETERMSLEVEL, STARTDATE, ORDERQUANTITY, DELIVERYDAYS, SUPPLIERDELDAY_ID, PREWASH, CODEUNIQUELY, PURCHASEPRICE, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(14) + " )";

    }

    private static String getSQLUpdate() {

        // Thirteen SET parameters followed by the key in the WHERE clause; createOrStore binds
        // them in exactly this order when createOperation is false.
        return " update AGGSUPPLIERPRICETERMS "
                + " set "
                + " SUPPLIERMODEL_ID = ?, "
                + "AGGSUPPLIERPRODUCT_ID = ?, "
                + "AGGSUPPLIERPRODUCTSIZE_ID = ?, "
                + "PRICETERMSLEVEL = ?, "
                + "STARTDATE = ?, "
                + "ORDERQUANTITY = ?, "
                + "DELIVERYDAYS = ?, "
                + "SUPPLIERDELDAY_ID = ? ,"
                + " PREWASH = ?, "
                + "CODEUNIQUELY = ?, "
                + "PURCHASEPRICE = ?, "
                + "SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ? "
                + " where SUPPLIERPRICETERMS_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from AGGSUPPLIERPRICETERMS where SUPPLIERPRICETERMS_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // Reads the last editor and timestamp of one row while taking a row lock with FOR UPDATE;
        // the lock lasts until the surrounding transaction ends.
        return " select SYSTEMUSER_ID, TIMESTAMP from AGGSUPPLIERPRICETERMS where SUPPLIERPRICETERMS_ID = ? for update ";
    }

    @Override
    public ArrayList<AggSupplierPriceTerms> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // Same as the two-argument form with no caller-supplied ordering.
        return getCollection(sc, null);
    }

    @Override
    public ArrayList<AggSupplierPriceTerms> getCollection(SelectionCriteria sc, OrderByCriteria oc) throws ServerArchipelException {
        // Builds a filtered query from the selection criteria. Two pseudo-conditions, onlyActive
        // and ORDERQUANTITYFORPURCHASING, are removed from the criteria and turned into SQL by
        // hand. In only-active mode, rows are sorted so that the newest started term of each group
        // comes first, and only that row per group is returned.
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<AggSupplierPriceTerms> al = new ArrayList<AggSupplierPriceTerms>();
        ArrayList<AggSupplierPriceTerms> onlyActivePriceTerms = new ArrayList<AggSupplierPriceTerms>();
        // Holds the last row that started a group in only-active mode; the fresh object means that
        // no group has been seen yet.
        AggSupplierPriceTerms previousPriceTerm = new AggSupplierPriceTerms();
        Date currentDate = null;
        try {
            String sqlStatement = "SELECT ASP.SUPPLIERPRICETERMS_ID, ASP.SUPPLIERMODEL_ID, ASP.AGGSUPPLIERPRODUCT_ID, "
                    + "ASP.AGGSUPPLIERPRODUCTSIZE_ID, ASP.PRICETERMSLEVEL, ASP.STARTDATE, "
                    + "ASP.ORDERQUANTITY, ASP.SUPPLIERDELDAY_ID, ASP.PREWASH, ASP.CODEUNIQUELY, ASP.PURCHASEPRICE, "
                    + "ASP.SYSTEMUSER_ID, ASP.TIMESTAMP FROM AGGSUPPLIERPRICETERMS ASP WHERE 1=1 ";

            SelectionCriteria.ConditionObject co = null;
            boolean onlyActive = false;

            co = sc.getConditionForField("onlyActive");
            if (co != null) {
                onlyActive = (Boolean) co.value;
                // The pseudo-condition is removed before getSQLWhere runs, so the generic WHERE
                // builder never sees it and the bind count below no longer includes it.
                sc.removeCondition(co);
            }

            boolean forPurchasing = false;
            co = sc.getConditionForField("ORDERQUANTITYFORPURCHASING");
            int volume = 0;
            // ORDERQUANTITY is taken out of the generic criteria only together with the purchasing
            // flag, and its value becomes the upper bound of ASP.ORDERQUANTITY <= ?. Without the
            // flag, an ORDERQUANTITY condition stays in the criteria and goes through getSQLWhere.
            // If the flag is present but ORDERQUANTITY is not, the bound is 0.
            if (co != null) {
                forPurchasing = true;
                sc.removeCondition(co);

                volume = 0;
                co = sc.getConditionForField("ORDERQUANTITY");
                if (co != null) {
                    volume = (Integer) co.value;
                    sc.removeCondition(co);
                }
            }

            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            if (forPurchasing) {
                sqlStatement = sqlStatement.concat(" AND ASP.ORDERQUANTITY <= ? ");
            }
            if (onlyActive) {
                sqlStatement = sqlStatement.concat(" AND ASP.STARTDATE <= ? ");
            }

            // The ORDER BY clause is assembled only in these two modes; otherwise any
            // OrderByCriteria passed in is ignored. Pieces are joined by commas as they are added,
            // and the final comma is cut off when nothing follows it.
            if (forPurchasing || onlyActive) {
                sqlStatement = sqlStatement.concat(" ORDER BY ");
                if (onlyActive) {
                    // The grouping keys come first and STARTDATE DESC comes last, so within one
                    // group the latest term that has already started arrives first. The active-row
                    // marking in the loop relies on this order.
                    sqlStatement = sqlStatement.concat(" ASP.SUPPLIERMODEL_ID, "
                            + " ASP.AGGSUPPLIERPRODUCT_ID, "
                            + " ASP.AGGSUPPLIERPRODUCTSIZE_ID, "
                            + " ASP.PRICETERMSLEVEL, "
                            + " ASP.SUPPLIERDELDAY_ID, "
                            + " ASP.PREWASH, "
                            + " ASP.CODEUNIQUELY, "
                            + " ASP.STARTDATE DESC ");
                    // Appends a comma only when more sort keys may follow. If oc turns out to
                    // contribute nothing and there is no purchasing key, the substring below
                    // removes that comma again.
                    if (forPurchasing || oc != null) {
                        sqlStatement = sqlStatement.concat(",");
                    }
                }
                if (oc != null) {
                    OrderByCriteria.OrderByObject cond = oc.getConditionForField("ASP.DELIVERYDAYS");
                    if (cond != null) {
                        sqlStatement = sqlStatement.concat(" ASP.DELIVERYDAYS " + cond.value.toString() + ",");
                        oc.removeCondition(cond);
                    }

                    cond = oc.getConditionForField("ASP.PURCHASEPRICE");
                    if (cond != null) {
                        sqlStatement = sqlStatement.concat(" ASP.PURCHASEPRICE " + cond.value.toString() + ",");
                        oc.removeCondition(cond);
                    }

                    // Example with only-active, not purchasing, and oc sorting by PURCHASEPRICE
                    // ASC: the clause ends "STARTDATE DESC , ASP.PURCHASEPRICE ASC,", and cutting
                    // at the last comma leaves a valid clause. When purchasing is set, the comma
                    // is kept for the ORDERQUANTITY key that follows.
                    if (!forPurchasing) {
                        sqlStatement = sqlStatement.substring(0, sqlStatement.lastIndexOf(","));
                    }
                }

                if (forPurchasing) {
                    sqlStatement = sqlStatement.concat(" ASP.ORDERQUANTITY DESC ");
                }
            }
            stmt = con.prepareStatement(sqlStatement);

            // Placeholders must be bound in the order they were appended to the SQL: the generic
            // criteria first, then the order-quantity bound, then the start date. getNoConditions
            // is read after the pseudo-conditions have been removed, so the offset counts only the
            // generic ones.
            int index = 1;
            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
            }
            index += sc.getNoConditions();
            if (forPurchasing) {
                stmt.setInt(index++, volume);
            }
            if (onlyActive) {
                // Terms count as active when STARTDATE is on or before the current server date.
                stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
            	long id = 0;
                index = 1;
                AggSupplierPriceTerms supplierPriceTerms = new AggSupplierPriceTerms(rs.getLong(index++));

                // Unlike load, a null reference is simply left unset on the freshly built object;
                // wasNull again keeps SQL NULL from becoming ID 0.
                id = rs.getLong(index++);
                
                if (!rs.wasNull()) {
                    supplierPriceTerms.setSupplierModel(new SupplierModel(id));
                }
                
                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    supplierPriceTerms.setAggSupplierProduct(new AggSupplierProduct(id));
                }

                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    supplierPriceTerms.setAggSupplierProductSize(new AggSupplierProductSize(id));
                }

                supplierPriceTerms.setPriceTermsLevel(rs.getInt(index++));
                supplierPriceTerms.setStartDate(rs.getDate(index++));
                supplierPriceTerms.setOrderQuantity(rs.getInt(index++));

                // Same placeholder rule for a missing delivery-day reference: ID -1 with one day,
                // which is also what the DELIVERYDAYS NVL expression assumes.
                long id11 = rs.getLong(index++);
                SupplierDelDays sdd = new SupplierDelDays(id11);
                if (!rs.wasNull()) {
                    pdSupplierDelDays.loadInfo(sdd);
                } else {
                    sdd.setID(-1);
                    sdd.setDays(1);
                }
                supplierPriceTerms.setDeliveryDay(sdd);
                supplierPriceTerms.setPreWash(rs.getInt(index++));
                supplierPriceTerms.setCodeUniquely(rs.getInt(index++));
                supplierPriceTerms.setPurchasePrice(rs.getDouble(index++));

                supplierPriceTerms.setSystemUserID(rs.getLong(index++));
                supplierPriceTerms.setTimestamp(rs.getTimestamp(index++));

                if (onlyActive) {
                    // Two references count as the same when both are null or both are non-null and
                    // equal, so terms with no model, product or size can still form a group.
                    boolean sameSupplierModel = false;
                    if (previousPriceTerm.getSupplierModel() == null && supplierPriceTerms.getSupplierModel() == null) {
                        sameSupplierModel = true;
                    } else if (previousPriceTerm.getSupplierModel() != null && supplierPriceTerms.getSupplierModel() != null
                            && previousPriceTerm.getSupplierModel().equals(supplierPriceTerms.getSupplierModel())) {
                        sameSupplierModel = true;
                    }

                    boolean sameSupplierProduct = false;
                    if (previousPriceTerm.getAggSupplierProduct() == null && supplierPriceTerms.getAggSupplierProduct() == null) {
                        sameSupplierProduct = true;
                    } else if (previousPriceTerm.getAggSupplierProduct() != null && supplierPriceTerms.getAggSupplierProduct() != null
                            && previousPriceTerm.getAggSupplierProduct().equals(supplierPriceTerms.getAggSupplierProduct())) {
                        sameSupplierProduct = true;
                    }

                    boolean sameSupplierProductSize = false;
                    if (previousPriceTerm.getAggSupplierProductSize() == null && supplierPriceTerms.getAggSupplierProductSize() == null) {
                        sameSupplierProductSize = true;
                    } else if (previousPriceTerm.getAggSupplierProductSize() != null && supplierPriceTerms.getAggSupplierProductSize() != null
                            && previousPriceTerm.getAggSupplierProductSize().equals(supplierPriceTerms.getAggSupplierProductSize())) {
                        sameSupplierProductSize = true;
                    }

                    boolean samePriceTermLevel = previousPriceTerm.getPriceTermsLevel() == supplierPriceTerms.getPriceTermsLevel();
                    boolean sameOrderQuantity = previousPriceTerm.getOrderQuantity() == supplierPriceTerms.getOrderQuantity();
                    boolean sameDeliveryDays = previousPriceTerm.getDeliveryDay().equals(supplierPriceTerms.getDeliveryDay());
                    boolean samePrewash = previousPriceTerm.getPreWash() == supplierPriceTerms.getPreWash();
                    boolean sameCodeUniquely = previousPriceTerm.getCodeUniquely() == supplierPriceTerms.getCodeUniquely();

                    // The first row of the result always starts a group. Every later row starts
                    // one when any key differs from the current group's first row. Example: for
                    // three rows with the same keys and start dates D3 > D2 > D1, only the D3 row
                    // is flagged 'A'; a following row with another PRICETERMSLEVEL starts a new
                    // group and is flagged as well.
                    if (previousPriceTerm.getID() < 0) {
                        supplierPriceTerms.setDbFlag('A');
                        // previousPriceTerm moves only when a new group starts, so later rows are
                        // always compared with the group's first, newest row.
                        previousPriceTerm = supplierPriceTerms;
                    } else if (!sameSupplierModel || !sameSupplierProduct || !sameSupplierProductSize
                            || !samePriceTermLevel || !sameOrderQuantity || !sameDeliveryDays
                            || !samePrewash || !sameCodeUniquely) {
                        supplierPriceTerms.setDbFlag('A');
                        previousPriceTerm = supplierPriceTerms;
                    }

                }
                // Every row is collected; the 'A' flag set above is what separates the rows that
                // are returned in only-active mode.
                al.add(supplierPriceTerms);
            }

            if (!onlyActive) {
                return al;
            } else {
                // Keeps the flagged rows in query order, giving one active term per group.
                for (AggSupplierPriceTerms priceTerm : al) {
                    if (priceTerm.getDbFlag() == 'A') {
                        onlyActivePriceTerms.add(priceTerm);
                    }
                }
                return onlyActivePriceTerms;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the handler returns instead of throwing; the list then holds whatever
        // rows were read before the failure, unfiltered.
        return al;
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Maps a criteria property name to the SQL expression used for it against the ASP alias;
        // any other name throws IllegalArgumentException.
        if (property.equals("SUPPLIERMODEL")) {
            return "ASP.SUPPLIERMODEL_ID";
        }

        if (property.equals("AGGSUPPLIERPRODUCT")) {
            return "ASP.AGGSUPPLIERPRODUCT_ID";
        }

        if (property.equals("AGGSUPPLIERPRODUCTSIZE")) {
            return "ASP.AGGSUPPLIERPRODUCTSIZE_ID";
        }

        if (property.equals("STARTDATE")) {
            return "ASP.STARTDATE";
        }

        if (property.equals("ORDERQUANTITY")) {
            return "ASP.ORDERQUANTITY";
        }

        if (property.equals("DELIVERYDAYS")) {
            // DELIVERYDAYS is derived, not read from the ASP column: it is the referenced
            // delivery-day record's day count, or 1 when there is no reference.
            return "NVL((select SDD.DELIVERYDAYS from SUPPLIERDELDAY SDD WHERE SDD.SUPPLIERDELDAY_ID = ASP.SUPPLIERDELDAY_ID), 1)\n";
        }

        if (property.equals("PREWASH")) {
            return "ASP.PREWASH";
        }

        if (property.equals("CODEUNIQUELY")) {
            return "ASP.CODEUNIQUELY";
        }

        throw new IllegalArgumentException("Wrong property : " + property);
    }

    @Override
    public boolean existActivePriceTermsForLevelParent(int level, long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            // Counts the rows that reference parentID at the chosen level, with no start-date
            // filter. COUNT always returns exactly one row, so the single rs.next() is enough.
            String sqlStatement = "SELECT COUNT(1) FROM AGGSUPPLIERPRICETERMS ASP WHERE ";
            switch (level) {
                case 1:
                    sqlStatement += "ASP.SUPPLIERMODEL_ID = ?";
                    break;
                case 2:
                    sqlStatement += "ASP.AGGSUPPLIERPRODUCT_ID = ?";
                    break;
                case 3:
                    sqlStatement += "ASP.AGGSUPPLIERPRODUCTSIZE_ID = ?";
                    break;
                // Any level other than 2 or 3 is treated as a supplier-model lookup.
                default:
                    sqlStatement += "ASP.SUPPLIERMODEL_ID = ?";
                    break;
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, parentID);

            rs = stmt.executeQuery();

            rs.next();

            result = (rs.getInt(1) > 0);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public AggSupplierPriceTerms getDefaultPriceTermForPurchaseRequisition(int level,
            long parentID,
            int deliveryDays,
            int qtyOrdered) throws ServerArchipelException {
        // The default term is the one with pre-wash 0 and code-uniquely 0.
        return getPriceTermForPurchaseRequisition(level, parentID, deliveryDays, qtyOrdered, 0, 0);
    }

    /**
     * Provides the price term for level, parent, number of delivery days,
     * quantity ordered, pre-wash and code-uniquely.
     *
     * @param level - level to search
     * @param parentID - parent
     * @param deliveryDays - number of delivery days. If negative, do not
     * check for days for delivery
     * @param qtyOrdered - quantity ordered
     * @param preWash - pre wash search
     * @param codeUniquely - code uniquely search
     * @return the matching price term with the highest order quantity, or null
     */
    @Override
    public AggSupplierPriceTerms getPriceTermForPurchaseRequisition(int level,
            long parentID,
            int deliveryDays,
            int qtyOrdered,
            int preWash,
            int codeUniquely) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        AggSupplierPriceTerms defaultPriceTerm = null;
        try {
            // Returns the quantity tier that applies to qtyOrdered: among matching rows with
            // ORDERQUANTITY <= qtyOrdered, the largest one. Example: with tiers at 1, 50 and 100
            // and qtyOrdered 70, rows 50 and 1 qualify, and descending order puts 50 first. The
            // delivery-day test uses the same NVL(..., 1) day count as getDBColumnByProperty.
            String sqlStatement = " SELECT ASP.SUPPLIERPRICETERMS_ID, ASP.PURCHASEPRICE \n"
                    + "  FROM AGGSUPPLIERPRICETERMS ASP \n"
                    + " WHERE ASP.CODEUNIQUELY = ? \n"
                    + "   AND ASP.PREWASH = ? \n"
                    + "   AND ASP.PRICETERMSLEVEL = ? \n"
                    + ((deliveryDays > -1) ? "   AND NVL((select SDD.DELIVERYDAYS from SUPPLIERDELDAY SDD "
                            + "WHERE SDD.SUPPLIERDELDAY_ID =  ASP.SUPPLIERDELDAY_ID), 1) = ?\n" : "")
                    + "   AND ASP.ORDERQUANTITY <= ? \n";

            switch (level) {
                case 1:
                    sqlStatement += "AND ASP.SUPPLIERMODEL_ID = ? \n";
                    break;

                case 2:
                    sqlStatement += "AND ASP.AGGSUPPLIERPRODUCT_ID = ? \n";
                    break;

                case 3:
                    sqlStatement += "AND ASP.AGGSUPPLIERPRODUCTSIZE_ID = ? \n";
                    break;
            }

            sqlStatement += " ORDER BY ASP.ORDERQUANTITY DESC ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setInt(idx++, codeUniquely);
            stmt.setInt(idx++, preWash);
            // The level value is bound both as PRICETERMSLEVEL and, through the switch above, as
            // the choice of parent column; a term is only found at the level it was defined for.
            stmt.setInt(idx++, level);
            // This bind exists only when the delivery-day clause was added, keeping the later
            // parameter positions in step with the SQL.
            if (deliveryDays > -1) {
                stmt.setInt(idx++, deliveryDays);
            }
            stmt.setInt(idx++, qtyOrdered);

            stmt.setLong(idx++, parentID);

            rs = stmt.executeQuery();

            // Only the first row, the highest qualifying tier, is used, and the result carries
            // just its ID and purchase price. When no row matches, null is returned.
            if (rs.next()) {
                defaultPriceTerm = new AggSupplierPriceTerms(rs.getLong(1));
                defaultPriceTerm.setPurchasePrice(rs.getDouble(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return defaultPriceTerm;
    }

    @Override
    public boolean isVolumePriceDefinedForPurchaseRequisition(int level,
            long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            // Checks whether the parent has a volume tier, meaning a term with ORDERQUANTITY above
            // 1, among the terms with pre-wash 0 and code-uniquely 0 at this level.
            String sqlStatement = "select 1 "
                    + "  from AGGSUPPLIERPRICETERMS ASPT "
                    + " where ASPT.PRICETERMSLEVEL = ? "
                    + "   and ASPT.PREWASH = ? "
                    + "   and ASPT.CODEUNIQUELY = ? "
                    + "   and ASPT.ORDERQUANTITY > ? ";

            switch (level) {
                case 1:
                    sqlStatement += "AND ASPT.SUPPLIERMODEL_ID = ? ";
                    break;

                case 2:
                    sqlStatement += "AND ASPT.AGGSUPPLIERPRODUCT_ID = ? ";
                    break;

                case 3:
                    sqlStatement += "AND ASPT.AGGSUPPLIERPRODUCTSIZE_ID = ? ";
                    break;
            }

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setInt(idx++, level);
            stmt.setInt(idx++, 0);
            stmt.setInt(idx++, 0);
            // The 1 is the order-quantity floor: a row with ORDERQUANTITY 1 does not count as a
            // volume price.
            stmt.setInt(idx++, 1);
            stmt.setLong(idx++, parentID);

            rs = stmt.executeQuery();

            // True as soon as one matching row exists; no start-date filter is applied.
            result = rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public boolean isVolumePriceDefinedForSupplierProductSize(int level,
            long parentID,
            Date referenceDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            // Like the purchase-requisition check, but it accepts any pre-wash and code-uniquely
            // values and only considers terms that started on or before referenceDate.
            String sqlStatement = "select 1 \n"
                    + "  from AGGSUPPLIERPRICETERMS ASPT \n"
                    + " where ASPT.STARTDATE <= ? \n"
                    + "   and ASPT.ORDERQUANTITY > ? \n"
                    + "   and ASPT.PRICETERMSLEVEL = ? \n";
            switch (level) {
                case 1:
                    sqlStatement += "AND ASPT.SUPPLIERMODEL_ID = ? \n";
                    break;

                case 2:
                    sqlStatement += "AND ASPT.AGGSUPPLIERPRODUCT_ID = ? \n";
                    break;

                case 3:
                    sqlStatement += "AND ASPT.AGGSUPPLIERPRODUCTSIZE_ID = ? \n";
                    break;
            }

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setDate(idx++, referenceDate);
            stmt.setInt(idx++, 1);
            stmt.setInt(idx++, level);
            stmt.setLong(idx++, parentID);

            rs = stmt.executeQuery();

            result = rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    protected void actionsAfterCreatePO(AggSupplierPriceTerms obj) throws ServerArchipelException {
        // The delivery-day list is stored under the new term's ID, which createOrStore has already
        // set, before the base class finishes its post-create work.
        genericStoreAll(obj.getID(), obj.getAllDelDays());
        super.actionsAfterCreatePO(obj);
    }

    @Override
    protected void actionsAfterCreatePO(AggSupplierPriceTerms obj, boolean withExtraInfoSet) throws ServerArchipelException {
        // Same delivery-day storage for the overload that also passes withExtraInfoSet to the base
        // class.
        genericStoreAll(obj.getID(), obj.getAllDelDays());
        super.actionsAfterCreatePO(obj, withExtraInfoSet);
    }

    @Override
    public boolean existsSupplierPriceTermsForDelDay(long id) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection conn = Transaction.getConnection();
            // Reports whether any price term still references the given delivery-day record.
            stmt = conn.prepareStatement("select 1 from AGGSUPPLIERPRICETERMS ASPT where ASPT.SUPPLIERDELDAY_ID = ?");
            stmt.setLong(1, id);

            rs = stmt.executeQuery();
            return rs.next();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "");
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the handler returns instead of throwing, in which case no reference is
        // reported.
        return false;
    }

    @Override
    public int getPriceLevel(long id) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection conn = Transaction.getConnection();
            // Returns the PRICETERMSLEVEL of one term, or -1 when the ID has no row.
            stmt = conn.prepareStatement("select ASPT.PRICETERMSLEVEL from AGGSUPPLIERPRICETERMS ASPT where ASPT.SUPPLIERPRICETERMS_ID = ?");
            stmt.setLong(1, id);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
            return -1;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "");
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

    @Override
    public boolean isVolumePriceDefinedForPurchaseRequisitionQty(int level,
            long parentID, int quantity) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            // Same volume-tier test as isVolumePriceDefinedForPurchaseRequisition, limited to
            // tiers the given quantity reaches. Example: with tiers 1, 50 and 100 and quantity 70,
            // the 50 tier satisfies 1 < 50 <= 70, so the result is true; with quantity 40 no tier
            // qualifies.
            String sqlStatement = "select 1 "
                    + "  from AGGSUPPLIERPRICETERMS ASPT "
                    + " where ASPT.PRICETERMSLEVEL = ? "
                    + "   and ASPT.PREWASH = ? "
                    + "   and ASPT.CODEUNIQUELY = ? "
                    + "   and ASPT.ORDERQUANTITY > ? "
                    + "\t\tand ASPT.ORDERQUANTITY <= ?";

            switch (level) {
                case 1:
                    sqlStatement += "AND ASPT.SUPPLIERMODEL_ID = ? ";
                    break;

                case 2:
                    sqlStatement += "AND ASPT.AGGSUPPLIERPRODUCT_ID = ? ";
                    break;

                case 3:
                    sqlStatement += "AND ASPT.AGGSUPPLIERPRODUCTSIZE_ID = ? ";
                    break;
            }

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setInt(idx++, level);
            stmt.setInt(idx++, 0);
            stmt.setInt(idx++, 0);
            stmt.setInt(idx++, 1);
            // The bind order is level, pre-wash 0, code-uniquely 0, the floor of 1, then quantity
            // and parentID; this follows the placeholder order in the SQL above.
            stmt.setInt(idx++, quantity);
            stmt.setLong(idx++, parentID);

            rs = stmt.executeQuery();

            result = rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

}
