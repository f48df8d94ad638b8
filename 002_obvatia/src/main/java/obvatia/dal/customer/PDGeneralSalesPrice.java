/*
 * Reads and writes general sales price rows in the GENERALSALESPRICE table over JDBC. The
 * constructor passes insert, update and delete SQL to the PDPOChild base and keeps a single-row
 * LOAD query. The store and create methods bind parameters into a PreparedStatement they are
 * given, in the column order of those statements. The read methods do four jobs: load one price by
 * ID; list a price list's prices with product and size codes and descriptions in the session
 * language, as full business objects or as lighter DTOs; find prices effective up to today; and
 * run the volume-price checks and the tooltip query. Each read method takes its connection from
 * Transaction, closes only its result set and statement, and passes failures to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOGenericPriceList;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegate for general sale price objects.
 */
@Repository
public final class PDGeneralSalesPrice extends PDPOChild<GeneralSalesPrice> implements IPDGeneralSalesPrice {
    /**
     * Sets up the SQL this delegate uses. The insert has 13 placeholders in the column order that
     * both create methods bind. The update has 12 SET placeholders followed by the ID in the WHERE
     * clause, which matches the order the store method binds.
     */
    public PDGeneralSalesPrice() {
        super(
            "insert into GENERALSALESPRICE (" +
            "generalsalesprice_id, generalpricelist_id, product_id, sizedefinition_id, " +
            "price, startdate, systemuser_id, timestamp, volumeprice, ratificationstartdate, " +
            "ratificationuser_id, ratificationtimestamp, sizebillinggroup_id) values (" +
             getParams(13) + ")",
            "update GENERALSALESPRICE set " +
            "generalpricelist_id = ?, product_id = ?, sizedefinition_id = ?, price = ?, " +
            "   startdate = ?, systemuser_id = ?, timestamp = ?, volumeprice = ?, " +
            "ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ?, " +
            "  sizebillinggroup_id = ? " +
            "  where generalsalesprice_id = ? ",
            "delete from GENERALSALESPRICE where generalsalesprice_id = ?");
        // LOAD reads 15 columns, starting with the ID. It includes creationuser_id and
        // creationtimestamp, which neither the insert nor the update writes.
        LOAD = "select generalsalesprice_id, generalpricelist_id, product_id, sizedefinition_id, " +
               "price, startdate, systemuser_id, timestamp, volumeprice, ratificationstartdate, " +
               "ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp,  sizebillinggroup_id " +
               "from GENERALSALESPRICE " +
               "where generalsalesprice_id = ? ";
    }

    /**
     * Uses the ID of the price's own general price list as the parent ID, then hands over to the
     * parent-aware store method.
     */
    @Override
    public void store(PreparedStatement stmt, GeneralSalesPrice obj, long sysUserID) throws Exception {
        store(stmt, obj.getGeneralPriceList().getID(), obj, sysUserID);
    }

    /**
     * Store method for sub GeneralSalesPrices
     * @param stmt PreparedStatement
     * @param parentID  long
     * @param obj GeneralSalesPrice
     * @param sysUserID long
     * @throws SQLException
     */
    @Override
    public void store(PreparedStatement stmt, long parentID, GeneralSalesPrice obj, long sysUserID) throws SQLException {
        GeneralSalesPrice gsp = obj;
        int idx = 1;
        // The update's SET list begins with the price list column, so the parent ID goes to
        // placeholder 1 and every later binding moves up by one.
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, gsp.getProduct().getID());
        stmt.setLong(idx++, gsp.getSizeDefinition().getID());
        stmt.setDouble(idx++, gsp.getPrice());
        stmt.setDate(idx++, gsp.getStartDate());
        stmt.setLong(idx++, sysUserID);
        // The modification timestamp is taken from the server clock on every store; any timestamp
        // already on the object is ignored.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(idx++, gsp.getVolume());
        stmt.setDate(idx++, gsp.getRatificationStartDate());

        // A ratification user ID of 0 means no ratification user, and it is written as NULL rather
        // than 0.
        if (gsp.getRatificationUserID() != 0) {
            stmt.setLong(idx++, gsp.getRatificationUserID());
        } else {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        }

        stmt.setTimestamp(idx++, gsp.getRatificationTimestamp());

        // A price with no size billing group is written with a NULL group column.
        if (gsp.getSizeBillingGroup() != null) {
            stmt.setLong(idx++, gsp.getSizeBillingGroup().getID());
        } else {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        }

        // Placeholder 13 is the WHERE generalsalesprice_id, so it has to be bound after all twelve
        // SET values.
        stmt.setLong(idx++, obj.getID());

        int rows = stmt.executeUpdate();
        // If no row was updated, the ID does not exist in the table. That case is raised as an
        // SQLException with an empty reason and SQL state, and NO_DATA_FOUND as the vendor code.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    /**
     * Load method
     * @param obj GeneralSalesPrice
     * @throws ServerArchipelException
     */
    @Override
    public void load(GeneralSalesPrice obj) throws ServerArchipelException {
        // Fills the given object from its row, looked up by the object's ID. The price list,
        // product, size definition and size billing group are created from their IDs. The product,
        // the size definition and, when present, the size billing group are then passed to
        // genericLoadInfo. If no row exists, NO_DATA_FOUND is raised and routed to the exception
        // handler.
        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        ResultSet rs = null;

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            GeneralSalesPrice gsp = obj;
            int idx = 1;
            // idx is 2 after this binding, so reading starts at column 2 (generalpricelist_id) and
            // skips the ID in column 1 that is already known.
            stmt.setLong(idx++, gsp.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                gsp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
                gsp.setProduct(new Product(rs.getLong(idx++)));
                gsp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                gsp.setPrice(rs.getDouble(idx++));
                gsp.setStartDate(rs.getDate(idx++));
                gsp.setSystemUserID(rs.getLong(idx++));
                gsp.setTimestamp(rs.getTimestamp(idx++));
                // These calls must follow setProduct and setSizeDefinition, because they act on
                // the objects just attached to the price.
                genericLoadInfo(gsp.getProduct());
                genericLoadInfo(gsp.getSizeDefinition());
                gsp.setVolume(rs.getInt(idx++));
                gsp.setRatificationStartDate(rs.getDate(idx++));
                gsp.setRatificationUserID(rs.getLong(idx++));
                gsp.setRatificationTimestamp(rs.getTimestamp(idx++));

                gsp.setCreationUserID(rs.getLong(idx++)); // 13
                gsp.setCreationTimestamp(rs.getTimestamp(idx++)); // 14

                // Column 15 is read without incrementing idx. A NULL group reads as 0 from
                // getLong, so wasNull decides whether a group object is attached at all.
                long sizeBillingGroupID = rs.getLong(idx);
                if (!rs.wasNull()) {
                    gsp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
                    genericLoadInfo(gsp.getSizeBillingGroup());
                }
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception ex) {
            // Both SQL errors and the missing-row case end up here. The method itself has no
            // return value to signal failure.
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Create
     * @param stmt PreparedStatement
     * @param obj  GeneralSalesPrice
     * @param sysUserID long
     * @throws Exception
     * @return long
     */
    @Override
    public long create(PreparedStatement stmt, GeneralSalesPrice obj, long sysUserID) throws Exception {
        // Takes the next table ID and stores it on the object before execute runs, so the object
        // holds the new ID even if the insert then fails.
        GeneralSalesPrice gsp = obj;
        int idx = 1;
        long id = 0;

        id = getTableNextID(Transaction.getConnection(), "GENERALSALESPRICE");
        stmt.setLong(idx++, id);
        obj.setID(id);

        // The remaining values follow the insert's column list. The parent comes from the object's
        // own price list, unlike the parent-aware overload.
        stmt.setLong(idx++, gsp.getGeneralPriceList().getID());
        stmt.setLong(idx++, gsp.getProduct().getID());
        stmt.setLong(idx++, gsp.getSizeDefinition().getID());
        stmt.setDouble(idx++, gsp.getPrice());
        stmt.setDate(idx++, gsp.getStartDate());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(idx++, gsp.getVolume());
        stmt.setDate(idx++, gsp.getRatificationStartDate());

        if (gsp.getRatificationUserID() != 0) {
          stmt.setLong(idx++, gsp.getRatificationUserID());
        } else {
          stmt.setNull(idx++, java.sql.Types.NUMERIC);
        }

        stmt.setTimestamp(idx++, gsp.getRatificationTimestamp());

        if (gsp.getSizeBillingGroup() != null) {
          stmt.setLong(idx++, gsp.getSizeBillingGroup().getID());
        } else {
          stmt.setNull(idx++, java.sql.Types.NUMERIC);
        }

        // Unlike store, this does not check the affected row count.
        stmt.execute();

        return id;
    }

    /**
     * Create for sub GeneralSalesPrices
     * @param stmt PreparedStatement
     * @param parentID long
     * @param obj  GeneralSalesPrice
     * @param sysUserID long
     * @throws SQLException
     * @return long
     */
    @Override
    public long create(PreparedStatement stmt, long parentID, GeneralSalesPrice obj, long sysUserID) throws SQLException {
        // Same binding as the other create method, except that the caller supplies the parent
        // price list ID. A failure to get the next ID is rethrown as an SQLException with a
        // localized message, because this signature declares only SQLException.
        GeneralSalesPrice gsp = obj;
        long id = 0;

        try {
            id = getTableNextID(Transaction.getConnection(), "GENERALSALESPRICE");
        } catch (Exception ex) {
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }

        int idx = 1;
        stmt.setLong(idx++, id);
        obj.setID(id);

        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, gsp.getProduct().getID());
        stmt.setLong(idx++, gsp.getSizeDefinition().getID());
        stmt.setDouble(idx++, gsp.getPrice());
        stmt.setDate(idx++, gsp.getStartDate());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(idx++, gsp.getVolume());
        stmt.setDate(idx++, gsp.getRatificationStartDate());

        if (gsp.getRatificationUserID() != 0) {
          stmt.setLong(idx++, gsp.getRatificationUserID());
        } else {
          stmt.setNull(idx++, java.sql.Types.NUMERIC);
        }

        stmt.setTimestamp(idx++, gsp.getRatificationTimestamp());

        if (gsp.getSizeBillingGroup() != null) {
          stmt.setLong(idx++, gsp.getSizeBillingGroup().getID());
        } else {
          stmt.setNull(idx++, java.sql.Types.NUMERIC);
        }

        stmt.execute();

        return id;
    }

    /**
     * getCollection
     * @param obj SelectionCriteria
     * @throws ServerArchipelException
     * @return ArrayList
     */
    @Override
    public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
        return null;
    }

    /**
     * Loads all prices of the given general price list without further selection criteria.
     */
    public ArrayList getInfoCollection(long generalPriceListID) throws ServerArchipelException {
        // A null SelectionCriteria adds no extra WHERE conditions, and the list comes back in
        // full-object form.
        return getInfoCollection(generalPriceListID, null);
    }

    /**
     * Builds the list query shared by both list methods; its result has 21 columns. Columns 1–2
     * are the price and list IDs. Columns 3–5 are the product ID, code and description, and 6–8
     * the size ID, code and description. Columns 9–12 are the start date, price, user and
     * timestamp, and column 13 is the active flag. Columns 14–19 are the volume, ratification and
     * creation fields, and 20–21 the billing group ID and description. The callers bind the
     * session language to placeholders 1 and 2, which come before the price list placeholder at
     * the end, so those two lie in the two description subselects. The CASE yields 1 when a row's
     * start date equals the latest start date not after SYSDATE for the same list, product and
     * size. For example, with start days 10, 20 and 30 and today at day 25, only the day-20 row
     * gets 1. Rows that share that start date all get 1.
     */
    private String getSQLInfoCollection() {
        return "SELECT A.GENERALSALESPRICE_ID, A.GENERALPRICELIST_ID,  " +
               "A.PRODUCT_ID," +
               "PRODUCT.CODE, " +
               PDPOChild.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ",  " +
               "A.SIZEDEFINITION_ID," +
               "SIZEDEFINITION.CODE, " +
               PDPOChild.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", " +
               "A.STARTDATE, A.PRICE,A.SYSTEMUSER_ID,A.TIMESTAMP, " +
               "CASE  A.STARTDATE \n                         " +
               "WHEN  (SELECT MAX(GPS.STARTDATE)\n                                " +
               "FROM GENERALSALESPRICE GPS\n                                " +
               "WHERE GPS.STARTDATE <= SYSDATE\n                                " +
               "AND GPS.PRODUCT_ID = PRODUCT.PRODUCT_ID\n                                " +
               "AND GPS.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID\n                                " +
               "AND GPS.GENERALPRICELIST_ID =A.GENERALPRICELIST_ID\n                                ) \n                           " +
               "THEN 1\n                           " +
               "ELSE 0\n                           " +
               "END, \n" +
               " A.VOLUMEPRICE, A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, " +
               " A.CREATIONUSER_ID, A.CREATIONTIMESTAMP,  A.SIZEBILLINGGROUP_ID,  (select SBG.DESCRIPTION from SIZEBILLINGGROUP SBG where SBG.SIZEBILLINGGROUP_ID = A.SIZEBILLINGGROUP_ID)" +
               " FROM GENERALSALESPRICE A ," +
               "PRODUCT, " +
               "SIZEDEFINITION " +
               "WHERE A.PRODUCT_ID = PRODUCT.PRODUCT_ID AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID AND A.GENERALPRICELIST_ID = ? ";
    }

    /**
     * Loads the prices of a general price list with lightweight product and size objects.
     * @param generalPriceListID  long
     * @param sc SelectionCriteria
     * @return  ArrayList
     * @throws ServerArchipelException
     */
    public ArrayList getInfoCollectionMemoryImprove(long generalPriceListID, SelectionCriteria sc)
                        throws ServerArchipelException {
        // Same query and criteria handling as getInfoCollection, but each row becomes a
        // GeneralSalesPrice holding DTOs (a DTOGenericPriceList and DTOCodeDesc objects) instead
        // of GeneralPriceList, Product and SizeDefinition objects. This form also sets the
        // last-active-price flag from column 13.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            String sqlStatement = getSQLInfoCollection();
            // Extra conditions from the criteria are ANDed onto the fixed WHERE clause. The ORDER
            // BY groups rows by product and size codes, with the newest start date first within
            // each pair.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement = sqlStatement + " ORDER BY PRODUCT.CODE,SIZEDEFINITION.CODE ASC,A.STARTDATE DESC";

            stmt = con.prepareStatement(sqlStatement);
            // Placeholders 1 and 2 take the language ID and placeholder 3 the price list ID, so
            // the criteria's own bind variables start at index 4.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());
            stmt.setLong(3, generalPriceListID);

            if (sqlWhere != null) {
                doBindVariables(4, stmt, sc);
            }

            rs = stmt.executeQuery();

            al = new ArrayList();

            while (rs.next()) {
                int idx = 1;
                // Columns are read in strict sequence with idx, so this read order must follow the
                // SELECT list exactly.
                GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(idx++), false);
                gsp.setDTOGeneralPriceList(new DTOGenericPriceList(rs.getLong(idx++)));
                gsp.setProduct(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++),
                        new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++))));
                gsp.setSizeDefinition(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++),
                        new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++))));
                gsp.setStartDate(rs.getDate(idx++));
                gsp.setPrice(rs.getDouble(idx++));
                gsp.setSystemUserID(rs.getLong(idx++));
                gsp.setTimestamp(rs.getTimestamp(idx++));
                // Column 13 is the CASE result: 1 marks the currently effective price for its
                // product and size.
                gsp.setLastActiveDefinedPrice((rs.getInt(idx++) == 1));
                gsp.setVolume(rs.getInt(idx++));
                gsp.setRatificationStartDate(rs.getDate(idx++));
                gsp.setRatificationUserID(rs.getLong(idx++));
                gsp.setRatificationTimestamp(rs.getTimestamp(idx++));

                gsp.setCreationUserID(rs.getLong(idx++)); // 18
                gsp.setCreationTimestamp(rs.getTimestamp(idx++)); // 19

                // If the group ID is NULL, idx is still advanced past the description column,
                // which keeps the sequential reading aligned with the SELECT list.
                long sizeBillingGroupID = rs.getLong(idx++);

                if (!rs.wasNull()) {
                    gsp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
                    gsp.getSizeBillingGroup().setDescription(rs.getString(idx++));
                } else {
                    gsp.setSizeBillingGroup(null);
                    ++idx;
                }

                if (!al.add(gsp)) {
                    break;
                }
            }

        } catch (Exception e) {
            // If the handler returns normally, the method returns the rows read so far, or null
            // when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Returns the prices of one general price list as full objects. Each Product and
     * SizeDefinition carries its code and a single description in the session language. A
     * "memoryCheck" condition in the criteria switches to the DTO-based form instead.
     */
    public ArrayList getInfoCollection(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // The memoryCheck condition is only a switch. It is removed from the caller's criteria
            // before delegating, so getSQLWhere never turns it into SQL, and the caller's object
            // stays changed afterwards.
            if (sc != null) {
                SelectionCriteria.ConditionObject co = sc.getConditionForField("memoryCheck");
                if (co != null) {
                    sc.removeCondition(co);
                    return getInfoCollectionMemoryImprove(generalPriceListID, sc);
                }

            }

            String sqlStatement = getSQLInfoCollection();

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement = sqlStatement + " ORDER BY PRODUCT.CODE,SIZEDEFINITION.CODE ASC,A.STARTDATE DESC";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());
            stmt.setLong(3, generalPriceListID);

            if (sqlWhere != null) {
                doBindVariables(4, stmt, sc);
            }

            rs = stmt.executeQuery();

            // The fetch size is used only as the initial capacity; the list still grows with each
            // row.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                GeneralSalesPrice gsp = new GeneralSalesPrice(rs.getLong(1));
                gsp.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));

                Product product = new Product(rs.getLong(3));
                product.setCode(rs.getString(4));

                // Each description list holds one entry built with type 'U' for the current
                // session language.
                DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(5));
                ArrayList descr = new ArrayList();
                descr.add(dob);

                product.setAllDescriptions(descr);
                gsp.setProduct(product);

                SizeDefinition size = new SizeDefinition(rs.getLong(6));
                size.setCode(rs.getString(7));

                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(8));
                descr = new ArrayList();
                descr.add(dob);

                size.setAllDescriptions(descr);
                gsp.setSizeDefinition(size);

                // Columns are read by fixed position. Column 13 (the active-price flag) is
                // skipped, so this form does not set lastActiveDefinedPrice.
                gsp.setStartDate(rs.getDate(9));
                gsp.setPrice(rs.getDouble(10));
                gsp.setSystemUserID(rs.getLong(11));
                gsp.setTimestamp(rs.getTimestamp(12));

                gsp.setVolume(rs.getInt(14));
                gsp.setRatificationStartDate(rs.getDate(15));
                gsp.setRatificationUserID(rs.getLong(16));
                gsp.setRatificationTimestamp(rs.getTimestamp(17));

                gsp.setCreationUserID(rs.getLong(18));
                gsp.setCreationTimestamp(rs.getTimestamp(19));

                // wasNull refers to the getLong on column 20, so the description in column 21 is
                // read only when a group ID is present.
                long sizeBillingGroupID = rs.getLong(20);

                if (!rs.wasNull()) {
                    gsp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
                    gsp.getSizeBillingGroup().setDescription(rs.getString(21));
                } else {
                    gsp.setSizeBillingGroup(null);
                }

                al.add(gsp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * loadAll loads for single customer
     * @param customerID long
     * @param  sc SelectionCriteria
     * @throws ServerArchipelException
     * @return ArrayList
     */
    @Override
    public ArrayList loadAll(long customerID, SelectionCriteria sc) throws ServerArchipelException {
        // The ID given is bound as the general price list ID of the list query.
        return getInfoCollection(customerID, sc);
    }

    /*
     * Loads all prices without selection criteria.
     * @param customerID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList loadAll(long customerID) throws ServerArchipelException {
        return getInfoCollection(customerID, null);
    }

    /**
     * getGeneralSalesPrice
     * @param gpl_id long
     * @param prod_id long
     * @param size_id long
     * @throws ServerArchipelException
     * @return ArrayList
     */
    @Override
    public ArrayList getGeneralSalesPrice(long gpl_id, long prod_id, long size_id) throws ServerArchipelException {
        // Returns every price for the product and size whose start date is on or before today's
        // date, in no particular order. It can therefore include older, superseded prices. Passing
        // -1 as gpl_id searches all price lists; any other value restricts the search to that
        // list.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        getSession().getCurrentLanguage().getID();

        try {
            String sqlStatement =
                    "SELECT A.GENERALSALESPRICE_ID , A.PRICE " +
                    "FROM GENERALSALESPRICE A " + "  WHERE  A.PRODUCT_ID = ? AND  A.SIZEDEFINITION_ID =  ?" +
                    " AND A.STARTDATE <= ? ";

            // Placeholder 4 exists only when a list is given, and the binding below follows the
            // same condition.
            if (gpl_id != -1) {
                sqlStatement += " AND A.GENERALPRICELIST_ID = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, prod_id);
            stmt.setLong(2, size_id);
            // The cut-off date is built from the application server's clock, not from the
            // database's SYSDATE.
            stmt.setDate(3, new Date(System.currentTimeMillis()));

            if (gpl_id != -1) {
                stmt.setLong(4, gpl_id);
            }

            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                // Only the ID and price are selected; the rest of each object is filled by
                // loadInfo, once per row.
                GeneralSalesPrice grp = new GeneralSalesPrice(rs.getLong(1));
                loadInfo(grp);
                al.add(grp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * getGeneralSalesPrice
     * @param prod_id long
     * @param size_id long
     * @throws ServerArchipelException
     * @return ArrayList
     */
    @Override
    public ArrayList getGeneralSalesPrice(long prod_id, long size_id) throws ServerArchipelException {
        // Searches across all price lists by passing -1.
        return getGeneralSalesPrice(-1, prod_id, size_id);
    }

    /**
     *  Builds an error message naming the product, size, start date and price
     *  of the failing price.
     * @param po PersistentObject
     * @return String
     */
    @Override
    protected String getErrorMessage(PersistentObject po) {
        // The message is the localized prefix followed by product code, size code, start date and
        // price, separated by slashes. For example, product P1, size M and price 12.5 give
        // "<prefix>P1/M/<start date>/12.5".
        GeneralSalesPrice gsp = (GeneralSalesPrice) po;
        return getResourceBundle().getString("msgGeneralSalesPrice") +
               gsp.getProduct().getCode() + "/" +
               gsp.getSizeDefinition().getCode() + "/" +
               gsp.getStartDate() + "/" +
               gsp.getPrice();
    }

    /**
     * getParentID
     * @param po PersistentObject
     * @return long
     */
    @Override
    protected long getParentID(PersistentObject po) {
        // The parent of a price is its general price list. create and store use the same ID as the
        // parent.
        GeneralSalesPrice gsp = (GeneralSalesPrice) po;
        return gsp.getGeneralPriceList().getID();
    }

    /**
     * Maps criteria property names to columns that use the aliases of the list query (A, PRODUCT,
     * SIZEDEFINITION), so the result is only valid inside that query. Names are matched exactly,
     * including case; any unknown name throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("Code")) {
            return "PRODUCT.CODE";
        }

        if (property.equals("Size_Code")) {
            return "SIZEDEFINITION.CODE";
        }

        if (property.equals("Price")) {
            return "A.PRICE";
        }

        if (property.equals("Start_Date")) {
            return "A.STARTDATE";
        }

        if (property.equals("productgroup_id")) {
            return "PRODUCT.PRODUCTGROUP_ID";
        }

        if (property.equals("ratificationstartdate")) {
            return "A.RATIFICATIONSTARTDATE";
        }

        if (property.equals("ratificationuser_id")) {
            return "A.RATIFICATIONUSER_ID";
        }

        if (property.equals("ratificationtimestamp")) {
            return "A.RATIFICATIONTIMESTAMP";
        }

        if (property.equals("creationuser_id")) {
            return "A.CREATIONUSER_ID";
        }

        if (property.equals("creationtimestamp")) {
            return "A.CREATIONTIMESTAMP";
        }

        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Supported modes:
     * 1, 2: check if another price with volume price 1 exists in the given price list for the product and size
     * 4: check if any price with volume price 1 exists in the given price list for the product and size
     * 5: check that a price with volume price > 1 exists
     * but no other price with volume price 1 exists
     * Any other mode returns false.
     * @param prod_id: Product ID
     * @param size_id: Size ID
     * @param gpl_id: General price list ID
     * @param gsp_id: General sales price ID
     * @param mode: check mode
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public boolean isPriceForVolume1(long prod_id, long size_id, long gpl_id, long gsp_id, int mode)
                              throws ServerArchipelException {
        // Checks the volume-1 rules for the given product, size and price list. Modes 1 and 2
        // return true when another price (not gsp_id) with volume price 1 exists. Mode 4 returns
        // true when any volume-1 price exists, gsp_id included. Mode 5 returns the negation of its
        // query, as worked through below.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "";

            if ((mode == 1) || (mode == 2) || (mode == 4)) {
              sqlStatement += "SELECT 1\n" +
                              "  FROM generalsalesprice gsp\n" +
                              " WHERE gsp.product_id = ?\n" +
                              "   AND gsp.sizedefinition_id = ?\n" +
                              "   AND gsp.generalpricelist_id = ?\n" +
                              "   AND gsp.volumeprice = 1\n";

              // Only mode 4 skips the exclusion, so the bound parameter count is 4 for modes 1 and
              // 2 and 3 for mode 4.
              if (mode != 4) {
                  sqlStatement += " AND gsp.generalsalesprice_id != ? ";
              }

            }

            // The mode 5 query finds a volume > 1 price when no volume-1 price other than gsp_id
            // exists. Example: id 7 has volume 1 and id 8 has volume 10. With gsp_id 7 the
            // subquery finds nothing, NOT EXISTS holds, id 8 is returned and the method yields
            // false. With gsp_id 9 the subquery finds id 7, no row is returned and the method
            // yields true.
            if (mode == 5) {
              sqlStatement += "SELECT 1\n" +
                              "  FROM generalsalesprice gsp\n" +
                              " WHERE gsp.product_id = ?\n" +
                              "   AND gsp.sizedefinition_id = ?\n" +
                              "   AND gsp.generalpricelist_id = ?\n" +
                              "   AND gsp.volumeprice > 1\n" +
                              "   AND NOT EXISTS (SELECT 1\n" +
                              "          FROM generalsalesprice gsp\n" +
                              "         WHERE gsp.volumeprice = 1\n" +
                              "           AND gsp.generalsalesprice_id != ?\n" +
                              "           AND gsp.product_id = ?\n" +
                              "           AND gsp.sizedefinition_id = ?\n" +
                              "           AND gsp.generalpricelist_id = ?)";
            }

            stmt = con.prepareStatement(sqlStatement);

            if ((mode == 1) || (mode == 2) || (mode == 4)) {
              stmt.setLong(1, prod_id);
              stmt.setLong(2, size_id);
              stmt.setLong(3, gpl_id);
              if (mode != 4) {
                  stmt.setLong(4, gsp_id);
              }
            }

            // The inner subquery repeats product, size and list, so they are bound a second time
            // at placeholders 5–7, after gsp_id at 4.
            if (mode == 5) {
              stmt.setLong(1, prod_id);
              stmt.setLong(2, size_id);
              stmt.setLong(3, gpl_id);
              stmt.setLong(4, gsp_id);
              stmt.setLong(5, prod_id);
              stmt.setLong(6, size_id);
              stmt.setLong(7, gpl_id);
            }

            rs = stmt.executeQuery();

            if ((mode == 1) || (mode == 2) || (mode == 4)) {
                return rs.next();
            } else if (mode == 5) {
                return !rs.next();
            }

        } catch (Exception e) {
            // Any failure is reported to the handler; if the handler returns, the check answers
            // false.
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return false;
    }

    /**
     *  Loads, for the given price list - product - size combination, the most recent
     *  effective price of each size billing group.
     * @param parentPrice GeneralSalesPrice
     * @throws ServerArchipelException
     * @return ArrayList<GeneralSalesPrice>
     */
    @Override
    public ArrayList<GeneralSalesPrice> getSizeSpecialSalesPricesForToolTip(GeneralSalesPrice parentPrice)
                                 throws ServerArchipelException {
        // Returns one price per size billing group for the parent price's list, product and size:
        // each group's latest price starting on or before SYSDATE. Several rows are returned for a
        // group when more than one price shares that latest start date. Rows come back ordered by
        // group ID; in Oracle ordering, the NULL group sorts last.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<GeneralSalesPrice> al = new ArrayList<GeneralSalesPrice>();

        // For every size billing group of the list, product and size, the price with that group's
        // latest start date up to today is selected. NVL maps a NULL group to 0, so prices without a group are
        // compared as one group of their own. The left outer join keeps rows whose group is NULL.
        String sqlStatement = "select GLP.GENERALSALESPRICE_ID, GLP.GENERALPRICELIST_ID, " + " \r\n" +
                              "               GLP.STARTDATE, " + " \r\n" + "               GLP.PRICE, " + " \r\n" +
                              "               GLP.SIZEBILLINGGROUP_ID, " + " \r\n" + "               SZ.DESCRIPTION, " +
                              " \r\n" + "               GL.CODE, " + " \r\n" + "               GL.DESCRIPTION " +
                              " \r\n" + "          from GENERALSALESPRICE GLP left outer join SIZEBILLINGGROUP SZ on GLP.SIZEBILLINGGROUP_ID = SZ.SIZEBILLINGGROUP_ID, " +
                              " \r\n" + "                GENERALPRICELIST GL " + " \r\n" +
                              "         where GLP.GENERALPRICELIST_ID = GL.GENERALPRICELIST_ID " + " \r\n" +
                              "           and GLP.SIZEDEFINITION_ID = ? " + " \r\n" +
                              "           and GLP.PRODUCT_ID = ? " + " \r\n" +
                              "           and GL.GENERALPRICELIST_ID = ? " + " \r\n" +
                              "           and GLP.STARTDATE = " + " \r\n" +
                              "               (select max(G.STARTDATE) " + " \r\n" +
                              "                  from GENERALSALESPRICE G " + " \r\n" +
                              "                 where G.GENERALPRICELIST_ID = GLP.GENERALPRICELIST_ID " + " \r\n" +
                              "                   and G.PRODUCT_ID = GLP.PRODUCT_ID " + " \r\n" +
                              "                   and G.SIZEDEFINITION_ID = GLP.SIZEDEFINITION_ID " + " \r\n" +
                              "                   and nvl(G.SIZEBILLINGGROUP_ID, 0) = nvl(GLP.SIZEBILLINGGROUP_ID, 0) " +
                              " \r\n" + "                   and G.STARTDATE <= sysdate)" + " \r\n" +
                              "         order by GLP.SIZEBILLINGGROUP_ID ";
        try {
          stmt = con.prepareStatement(sqlStatement);
          int idx = 1;
          // The binding order is size, product, then price list, matching the order of the
          // placeholders in the WHERE clause.
          stmt.setLong(idx++, parentPrice.getSizeDefinition().getID());
          stmt.setLong(idx++, parentPrice.getProduct().getID());
          stmt.setLong(idx++, parentPrice.getGeneralPriceList().getID());

          rs = stmt.executeQuery();


          while (rs.next()) {
            idx = 1;
            GeneralSalesPrice grp = new GeneralSalesPrice(rs.getLong(idx++));
            grp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
            grp.setStartDate(rs.getDate(idx++));
            grp.setPrice(rs.getDouble(idx++));
            // There is no wasNull check here. A price without a group still gets a
            // SizeBillingGroup with ID 0, and its description is null because of the outer join.
            grp.setSizeBillingGroup(new SizeBillingGroup(rs.getLong(idx++)));
            grp.getSizeBillingGroup().setDescription(rs.getString(idx++));
            grp.getGeneralPriceList().setCode(rs.getString(idx++));
            grp.getGeneralPriceList().setDescription(rs.getString(idx++));
            al.add(grp);
          }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }
}
