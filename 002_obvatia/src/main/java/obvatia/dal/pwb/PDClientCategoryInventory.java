/*
 * Persists ClientCategoryInventory records as children of a client category. Each record ties a
 * client category to an inventory category and carries a minimum quantity, an invoice-to value and
 * a capped amount. The constructor gives PDPOChild the insert, update and delete SQL and also sets
 * the inherited LOAD query that load uses. Writes go through createOrStore. Reads go through
 * getCollection, which appends a WHERE fragment built from SelectionCriteria, or through
 * hand-written join queries for lookups by inventory category, client category and customer. Every
 * statement runs on the current Transaction's connection, and errors are routed to
 * ExceptionHandlerServer.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.ClientCategory;
import obvatia.bl.pwb.ClientCategoryInventory;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
 * <p>
 * Implements the methods that interact with the data base
 */
@Repository
public final class PDClientCategoryInventory extends PDPOChild<ClientCategoryInventory> implements IPDClientCategoryInventory {

    public PDClientCategoryInventory() {
        super(getSQLCreate(), getSQLUpdate(), getSQLRemove());
        // LOAD is set only after super() because getSQLLoad is an instance method, and Java does
        // not allow calling one before the superclass constructor has run.
        LOAD = getSQLLoad();
    }

    /**
     * The parentID argument, not the object's own client category, is written to
     * CLIENTCATEGORY_ID. Create binds eight values: the ID at 1, then parent, inventory category,
     * minimum quantity, user, timestamp, invoice-to and capped amount at 2 to 8. Store binds those
     * seven at 1 to 7 and the ID at 8 for the WHERE clause. Both return the object's ID, which
     * after create is the new key.
     */
    public long createOrStore(PreparedStatement stmt,
            long parentID,
            PersistentObject po,
            long sysUserID,
            boolean createOperation)
            throws SQLException {
        ClientCategoryInventory cci = (ClientCategoryInventory) po;
        // set values in the escape parameters
        // for values to be inserted in the data base using the prepared
        // statements
        long id = 0;
        int idx = 1;

        if (createOperation) {
            try {
                // Any failure while drawing the next key becomes an SQLException with a localized
                // message.
                id = getTableNextID(Transaction.getConnection(), "CLIENTCATEGORYINVENTORY");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            cci.setID(id);
            // first id
            stmt.setLong(idx++, cci.getID());
        }

        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, cci.getInventoryCategory().getID());
        stmt.setInt(idx++, cci.getMinQuantity());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(idx++, cci.getInvoiceTo());
        stmt.setDouble(idx++, cci.getCappedAmount());

        if (!createOperation) {
            stmt.setLong(idx++, cci.getID());
        }
        stmt.execute();
        return cci.getID();
    }

    @Override
    public long create(PreparedStatement stmt,
            long parentID,
            ClientCategoryInventory po,
            long sysUserID) throws SQLException {
        return (createOrStore(stmt, parentID, po, sysUserID, true));
    }

    @Override
    public void store(PreparedStatement stmt,
            long parentID,
            ClientCategoryInventory po,
            long sysUserID) throws SQLException {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    @Override
    protected void remove(PreparedStatement stmt,
            long parentID,
            ClientCategoryInventory po)
            throws SQLException {
        // The DELETE has one placeholder, the object's ID.
        ClientCategoryInventory cci = (ClientCategoryInventory) po;
        stmt.setLong(1, cci.getID());
        stmt.execute();
    }

    @Override
    public void remove(ClientCategoryInventory po) throws ServerArchipelException {
        ClientCategoryInventory cci = (ClientCategoryInventory) po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, cci.getID());
            stmt.execute();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public ArrayList getDetailedCollection(SelectionCriteria sc) throws ServerArchipelException {
        // Delegates to getCollection with no extra loading, so both return the same list.
        return (getCollection(sc));
    }

    @Override
    public ArrayList<ClientCategoryInventory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ClientCategoryInventory> al = null;
        try {
            // The base query ends in the always-true "where 0 = 0", so criteria can be appended
            // with AND without checking whether a WHERE clause already exists.
            String sqlStatement = getSQLSelectAll();
            // A null fragment means no filter: nothing is appended and nothing is bound, so every
            // row is returned.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size only sets the list's initial capacity. A value of 0 is valid, and the
            // list grows as rows are added.
            al = new ArrayList<ClientCategoryInventory>(rs.getFetchSize());
            while (rs.next()) {
                // Columns are read in the order of getSQLSelectAll: ID 1, client category 2,
                // inventory category 3, minimum quantity 4, user 5, timestamp 6, invoice-to 7,
                // capped amount 8.
                int idx = 1;
                long id = rs.getLong(idx++);
                ClientCategoryInventory cci = new ClientCategoryInventory(id);
                cci.setClientCategory(new ClientCategory(rs.getLong(idx++)));
                cci.setInventoryCategory(new InventoryCategory(rs.getLong(idx++)));
                // For each row, the inventory category built from its ID is passed to
                // genericLoadInfo before the remaining columns are read.
                genericLoadInfo(cci.getInventoryCategory());
                cci.setMinQuantity(rs.getInt(idx++));
                cci.setSystemUserID(rs.getLong(idx++));
                cci.setTimestamp(rs.getTimestamp(idx++));
                cci.setInvoiceTo(rs.getInt(idx++));
                cci.setCappedAmount(rs.getDouble(idx++));
                al.add(cci);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void load(ClientCategoryInventory po) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            ClientCategoryInventory cci = (ClientCategoryInventory) po;
            // idx is used for both binding and reading. After the ID is bound at 1, idx is 2, so
            // reading starts at CLIENTCATEGORY_ID and skips the ID column the object already
            // holds.
            int idx = 1;
            stmt.setLong(idx++, cci.getID());
            rs = stmt.executeQuery();
            // A missing row becomes an SQLException with the NO_DATA_FOUND state, which the catch
            // below handles.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            cci.setClientCategory(new ClientCategory(rs.getLong(idx++)));
            cci.setInventoryCategory(new InventoryCategory(rs.getLong(idx++)));
            genericLoadInfo(cci.getInventoryCategory());
            cci.setMinQuantity(rs.getInt(idx++));
            cci.setSystemUserID(rs.getLong(idx++));
            cci.setTimestamp(rs.getTimestamp(idx++));
            cci.setInvoiceTo(rs.getInt(idx++));
            cci.setCappedAmount(rs.getDouble(idx++));

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Closing has its own try, so a failure while closing also goes to
            // ExceptionHandlerServer.
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * This column order fixes the bind order in createOrStore, where eight values are bound on
     * create, one per listed column.
     */
    private static String getSQLCreate() {
        return ("INSERT INTO CLIENTCATEGORYINVENTORY " + "(CLIENTCATEGORYINVENTORY_ID, CLIENTCATEGORY_ID, INVENTORYCATEGORY_ID, MINQUANTITY, SYSTEMUSER_ID, TIMESTAMP, INVOICETO, CAPPEDAMOUNT) " + "VALUES (" + getParams(8) + ")");
    }

    private String getSQLLoad() {
        return ("select CLIENTCATEGORYINVENTORY_ID, CLIENTCATEGORY_ID, "
                + " INVENTORYCATEGORY_ID, MINQUANTITY, SYSTEMUSER_ID, TIMESTAMP, INVOICETO, CAPPEDAMOUNT "
                + " from CLIENTCATEGORYINVENTORY "
                + " where CLIENTCATEGORYINVENTORY_ID = ? ");
    }

    /**
     * The seven SET columns come first and the key comes last, which is why store binds the ID at
     * position 8.
     */
    private static String getSQLUpdate() {
        return ("update CLIENTCATEGORYINVENTORY set CLIENTCATEGORY_ID = ?, INVENTORYCATEGORY_ID = ?, MINQUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, INVOICETO = ?, CAPPEDAMOUNT = ? where CLIENTCATEGORYINVENTORY_ID = ? ");
    }

    private static String getSQLRemove() {
        return ("delete from CLIENTCATEGORYINVENTORY where CLIENTCATEGORYINVENTORY_ID = ? ");
    }

    private String getSQLSelectAll() {
        return ("select CLIENTCATEGORYINVENTORY_ID, CLIENTCATEGORY_ID, "
                + " INVENTORYCATEGORY_ID, MINQUANTITY, SYSTEMUSER_ID, TIMESTAMP, INVOICETO, CAPPEDAMOUNT "
                + " from CLIENTCATEGORYINVENTORY "
                + " where 0 = 0 ");
    }

    /**
     * Only these two property names are accepted, matched exactly and case-sensitively. Any other
     * name throws IllegalArgumentException, and a null property throws NullPointerException from
     * equals.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("clientcategory_id")) {
            return "CLIENTCATEGORY_ID";
        } else if (property.equals("inventorycategory_id")) {
            return "INVENTORYCATEGORY_ID";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        ClientCategoryInventory obj = (ClientCategoryInventory) po;
        return "ClientCategoryInventory " + obj;
    }

    @Override
    protected long getParentID(PersistentObject po) {
        ClientCategoryInventory obj = (ClientCategoryInventory) po;
        return obj.getClientCategory().getID();
    }

    /**
     * Filters getCollection on one client category through the "clientcategory_id" condition, one
     * of the two names getDBColumnByProperty accepts.
     */
    @Override
    public ArrayList<ClientCategoryInventory> loadAll(long clientCategoryID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("clientcategory_id", 1, clientCategoryID, 9);
        return getCollection(sc);
    }

    /**
     * Get all the client categories per inventories.
     *
     * @param inventoryCategoryID the unique identifier of the inventory.
     */
    @Override
    public ArrayList getAllClientCategoriesPerInvenotryCategory(long inventoryCategoryID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = null;
        try {
            // Each object gets its ID, a client category with code and description, and the three
            // link values. Its inventory category, user and timestamp are left unset.
            ArrayList result = new ArrayList();

            sqlStatement = "select cci.clientcategoryinventory_id, cc.clientcategory_id, cc.categorycode, cc.description, cci.minquantity, cci.invoiceto, cci.cappedamount "
                    + "from clientcategoryinventory cci, clientcategory cc "
                    + "where cci.inventorycategory_id = ?       "
                    + "and cci.clientcategory_id = cc.clientcategory_id";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, inventoryCategoryID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                // fill in ClientCategoryInventory object...
                ClientCategoryInventory cci = new ClientCategoryInventory(rs.getLong(1));
                cci.setClientCategory(new ClientCategory(rs.getLong(2)));
                cci.getClientCategory().setCategoryCode(rs.getString(3));
                cci.getClientCategory().setDescription(rs.getString(4));
                cci.setMinQuantity(rs.getInt(5));
                cci.setInvoiceTo(rs.getInt(6));
                cci.setCappedAmount(rs.getDouble(7));

                // add object to result...
                result.add(cci);
            }

            // return an arraylist with the loaded objects
            return (result);

        } catch (Exception e) {
            // If ExceptionHandlerServer.handle returns instead of throwing, the caller receives
            // null rather than an empty list.
            ExceptionHandlerServer.handle(e);
            return (null);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Check if the ClientCategory is referenced in any ClientCategoryInventory.
     *
     * @param clientCategoryID the unique identifier of the category.
     */
    @Override
    public boolean hasInventoriesLinked(long clientCategoryID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // count(*) always yields exactly one row, so rs.next() below is called without
            // checking its result.
            String sqlStatement = "select count(*) from CLIENTCATEGORYINVENTORY CCI where CCI.Clientcategory_Id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientCategoryID);
            rs = stmt.executeQuery();

            // set the current object...
            rs.next();

            // if there are records found, then the category is linked...
            return (rs.getInt(1) != 0);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return (false);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Check if there are any products already linked to the Client Category of the Client Category inventory that is being modified or added.
     *
     * @param clientCategoryID the unique identifier of the category.
     */
    @Override
    public boolean hasProductsAlreadyLinkedToClientCategory(long clientCategoryID, long inventoryCategoryID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Counts products of the given inventory category that also belong to another
            // inventory category linked to the client category. For example, with client category
            // C and inventory category A: if product P is in A and B, and B is linked to C, the
            // subquery finds P through B, the count is 1 and the method returns true. If P were
            // only in A, the <> condition would exclude it and the result would be false.
            String sqlStatement = "select count(*) "
                    + " from inventorycategoryproduct icp where icp.product_id in "
                    + "(select icp1.product_id "
                    + "                   from inventorycategoryproduct icp1, clientcategory cc, clientcategoryinventory cci, inventorycategory ic "
                    + "                    where icp1.inventorycategory_id = ic.inventorycategory_id "
                    + "                    and ic.inventorycategory_id = cci.inventorycategory_id "
                    + "                    and cci.clientcategory_id = cc.clientcategory_id "
                    + "                    and cc.clientcategory_id = ? and icp1.inventorycategory_id <> icp.inventorycategory_id)  "
                    + " and icp.inventorycategory_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            // Binding follows the text order: the client category in the subquery is placeholder
            // 1, and the outer inventory category is placeholder 2.
            stmt.setLong(1, clientCategoryID);
            stmt.setLong(2, inventoryCategoryID);
            rs = stmt.executeQuery();

            // set the current object...
            rs.next();

            // if there are records found, then products are already linked...
            return (rs.getInt(1) != 0);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return (false);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Lists the client category links of a customer's inventory categories whose useforinvoicing
     * is above 0. Categories with 0 or a negative value, and categories with no link, drop out
     * through the filter and the join.
     */
    public ArrayList getAllClientCategoryInventoryPerCustomer(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = null;
        try {
            ArrayList result = new ArrayList();

            sqlStatement = "select cci.clientcategoryinventory_id, cci.clientcategory_id, cci.invoiceto, cci.cappedamount, "
                    + "      ic.inventorycategory_id, ic.useforinvoicing, ic.categorycode "
                    + " from inventorycategory ic, "
                    + "       clientcategoryinventory cci "
                    + " where ic.customer_id = ? and ic.useforinvoicing > 0 "
                    + " and cci.inventorycategory_id = ic.inventorycategory_id";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                // fill in ClientCategoryInventory object...
                ClientCategoryInventory cci = new ClientCategoryInventory(rs.getLong(1));
                cci.setClientCategory(new ClientCategory(rs.getLong(2)));
                cci.setInvoiceTo(rs.getInt(3));
                cci.setCappedAmount(rs.getDouble(4));

                // The inventory category carries only its ID, invoicing flag and code. The link's
                // minimum quantity, user and timestamp are not read here.
                InventoryCategory ic = new InventoryCategory(rs.getLong(5));
                ic.setUseForInvoicing(rs.getInt(6));
                ic.setCategoryCode(rs.getString(7));
                cci.setInventoryCategory(ic);

                // add object to ArrayList...
                result.add(cci);
            }
            return (result);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // As with the other lookups, a handled error leaves the caller with null.
            return (null);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
}
