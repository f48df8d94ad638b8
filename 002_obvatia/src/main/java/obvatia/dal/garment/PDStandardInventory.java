/*
 * Maps rows of the STANDARDINVENTORY table to StandardInventory objects and back. The insert,
 * update, delete and LOAD statements share one column order, and the create, store and load
 * methods bind or read columns by position in that order. When a row is read, its price comes from
 * one of two places. If the customer's rent specification is 6, takePriceFromPLPC sets the
 * customer and getPriceFromPLPC then looks up the customer price list. Otherwise the
 * DefaultWearerInvPrice child rows are used. After each create, and after a store that changed the
 * dispense credit, the default prices are stored and, for customers that use a garment dispenser,
 * a GDTransaction is written. The remaining methods serve lookups and build a per-wearer-function
 * report that is saved through pdReportParam.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDSeason;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.ra.StandardInventoryDTO;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * PDStandardInventory provides methods for (persistent) storage,
 * retrieval and update of StandardInventory and related objects.
 */
@Repository
public final class PDStandardInventory extends PDPOChild<StandardInventory> implements IPDStandardInventory {

    /**
     * Gives the current price from the default wearer-inventory prices of a standard inventory id;
     * getCollection and getStdInventories use it when the customer price list does not apply.
     */
    private IPDDefaultWearerInvPrice pdDefaultWearerInvPrice;
    /**
     * Finds the processing business unit for a customer's product; both GDTransaction builders
     * fall back to the session's business unit when it gives a negative id.
     */
    private IPDCustomerActivities pdCustomerActivities;
    /**
     * Used by load for getProductMinimalInfo, and by getCollection in minimal mode for the product
     * description in the session language.
     */
    private IPDProduct pdProduct;
    /**
     * Supplies the garment dispenser codes written into GDTransactions, either from a wearer or as
     * the customer's first dispenser.
     */
    private IPDGarmentDispenser pdGarmentDispenser;
    /**
     * Used only by load to fill in the code and description of a finishing method that is present.
     */
    private IPDFinishingMethod pdFinishingMethod;
    /**
     * Used only by load to fill in minimal season data when the row has a season.
     */
    private IPDSeason pdSeason;
    /**
     * Saves the ReportParam list built by getStdInventoryForReport and returns the report run id
     * that method passes back.
     */
    private IPDReportParam pdReportParam;


    /**
     * The insert uses 13 placeholders from getParams(13), bound 1 to 13 by both create methods.
     * The update sets 12 columns and takes the id as its 13th parameter, in the same order store
     * binds them. LOAD selects the same 13 columns, which load reads by position. Adding or moving
     * a column means changing these strings and every binder and reader together.
     */
    public PDStandardInventory() {
        super(
                // insert statement
                "insert into STANDARDINVENTORY (standardinventory_id, " +
                        "wearerfunction_id, product_id, emblemtemplate_id, " +
                        "putinuse, changesperweek, systemuser_id, timestamp, dispensecredit, season_id, seasonchangemode, finishingmethod_id, fmchangemode) values (" + getParams(13) + ")",

                // update statement
                "update STANDARDINVENTORY set " +
                        "wearerfunction_id = ?, " +
                        "product_id = ?, emblemtemplate_id = ?, putinuse = ?, " +
                        " \tchangesperweek = ?, systemuser_id = ?, " +
                        "timestamp = ?, dispensecredit = ? ,season_id = ?, seasonchangemode = ?, finishingmethod_id = ?, fmchangemode =?  " +
                        " where standardinventory_id = ? ",

                // delete statement
                "delete from STANDARDINVENTORY where standardinventory_id = ?");

        // load statement
        LOAD = "select standardinventory_id, wearerfunction_id, product_id, emblemtemplate_id, putinuse, changesperweek " +
                "\t, systemuser_id, timestamp, dispensecredit, season_id, seasonchangemode, finishingmethod_id, fmchangemode " +
                "from STANDARDINVENTORY where standardinventory_id = ? ";
    }

    // get the New status
    private Status getStatusNewGD() {
        Status statusNewGD = null;
        try {
            // Looks up the status id for this code pair in the session locale. Any exception is
            // only logged and null is returned, so a GDTransaction is then created with a null
            // status rather than failing.
            statusNewGD = new Status(AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale()));
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return statusNewGD;
    }

    /**
     * Delegates with minimalInfoForProduct false, so every row's product is loaded in full through
     * genericLoad.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return getCollection(sc, false);
    }


    /**
     * Reads the standard inventories that match the criteria, with season and finishing-method
     * codes and descriptions in the session language. The left outer joins keep rows that have no
     * season or finishing method. Each parenthesized group uses inner joins, so a season or
     * finishing method with no description in that language adds only null columns, while its id
     * in A still comes through.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc, boolean minimalInfoForProduct) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement =

                    "SELECT A.STANDARDINVENTORY_ID,\n" +
                            "       A.WEARERFUNCTION_ID,\n" +
                            "       A.PRODUCT_ID,\n" +
                            "       A.EMBLEMTEMPLATE_ID,\n" +
                            "       A.PUTINUSE,\n" +
                            "       A.CHANGESPERWEEK,\n" +
                            "       A.SYSTEMUSER_ID,\n" +
                            "       A.TIMESTAMP,\n" +
                            "       A.DISPENSECREDIT,\n" +
                            "       A.SEASON_ID,\n" +
                            "       A.SEASONCHANGEMODE,\n" +
                            "       A.FINISHINGMETHOD_ID,\n" +
                            "       A.FMCHANGEMODE,\n" +
                            "       S.CODE,\n" +
                            "       ST.SEASONTYPE_ID,\n" +
                            "       ST.CODE,\n" +
                            "       SD.DESCRIPTION,\n" +
                            "       FM.CODE,\n" +
                            "       FMD.DESCRIPTION\n" +
                            "  FROM STANDARDINVENTORY A\n" +
                            "  LEFT OUTER JOIN" +
                            "(SEASON S\n" +
                            "                  JOIN SEASONTYPE ST\n" +
                            "                    ON ST.SEASONTYPE_ID = S.SEASONTYPE_ID\n" +
                            "                  join seasontype_desc sd\n" +
                            "                    on sd.seasontype_id = st.seasontype_id\n" +
                            "                   and sd.language_id = ?) \n" +
                            "  ON S.SEASON_ID = A.SEASON_ID\n" +
                            "  LEFT OUTER JOIN" +
                            "(FINISHINGMETHOD FM\n" +
                            "                  JOIN FINISHINGMETHOD_DESC FMD\n" +
                            "                    ON FMD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\n" +
                            "                   and fmd.language_id = ?) \n" +
                            "  ON FM.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID";

            // getSQLWhere gives null when there are no conditions; then neither a where clause nor
            // any further binds are added.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" where " + sqlWhere);

            stmt = con.prepareStatement(sqlStatement);
            // Parameters 1 and 2 are the language ids of the two joins, so doBindVariables
            // receives index 3 as the first criteria position.
            int index = 1;
            long languageID = getSession().getCurrentLanguage().getID();
            stmt.setLong(index++, languageID);
            stmt.setLong(index++, languageID);

            // Bind Variable for the Where clause.
            if (sqlWhere != null)
                doBindVariables(index, stmt, sc);

            rs = stmt.executeQuery();

            // The fetch size is used only as the starting capacity; the list grows as rows are
            // added.
            al = new ArrayList(rs.getFetchSize());
            StandardInventory si;
            while (rs.next()) {
                int idx = 1;
                // idx walks the select list in order: positions 1 to 13 are the STANDARDINVENTORY
                // columns, 14 to 17 the season columns and 18 and 19 the finishing-method columns.
                long id = rs.getLong(idx++);
                si = new StandardInventory(id);

                si.setWearerFunction(new WearerFunction(rs.getLong(idx++)));
                si.setProduct(new Product(rs.getLong(idx++)));

                long emblemTemplateID = rs.getLong(idx++);
                // getLong returns 0 for SQL NULL, so wasNull must be checked right after the read
                // to tell a missing emblem template from id 0.
                if (rs.wasNull())
                    si.setEmblemTemplate(null);
                else {
                    si.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
                    // Loads the emblem template in full, which adds one more query for each row
                    // that has an emblem.
                    genericLoad(si.getEmblemTemplate());
                }

                si.setPutInUse(rs.getInt(idx++));
                si.setChangesPerWeek(rs.getShort(idx++));
                si.setSystemUserID(rs.getLong(idx++));
                si.setTimestamp(rs.getTimestamp(idx++));
                si.setDispenseCredit(rs.getInt(idx++));
                long seasonID = rs.getLong(idx++);

                // Uses the same wasNull pattern: a null SEASON_ID gives no Season object, and the
                // season columns are then skipped further down.
                if (!rs.wasNull())
                    si.setSeason(new Season(seasonID));
                else
                    si.setSeason(null);

                si.setSeasonChangeMode(rs.getInt(idx++));
                long finishingMethodID = rs.getLong(idx++);
                // Leaving finishingMethod null here also decides, further down, whether the two
                // trailing finishing-method columns are read.
                if (!rs.wasNull())
                    si.setFinishingMethod(new FinishingMethod(finishingMethodID));
                else
                    si.setFinishingMethod(null);
                si.setFmChangeMode(rs.getInt(idx++));

                // Season columns 14-17 and finishing-method columns 18-19 are read only when the
                // matching id was non-null. When the season is null, idx skips the season columns
                // so the finishing-method code is read from FM.CODE.
                if (si.getSeason() != null) {
                    si.getSeason().setCode(rs.getString(idx++));

                    si.getSeason().setSeasonType(new SeasonType(rs.getLong(idx++)));

                    si.getSeason().getSeasonType().setCode(rs.getString(idx++));

                    // The season type gets one description, tagged with the session language,
                    // which is the language the join filtered on.
                    si.getSeason().getSeasonType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                } else
                    idx += 4;

                // The finishing-method columns come last, so a null finishing method needs no idx
                // skip.
                if (si.getFinishingMethod() != null) {
                    si.getFinishingMethod().setCode(rs.getString(idx++));
                    si.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                }

                // takePriceFromPLPC sets the customer on the wearer function, and getPriceFromPLPC
                // reads that customer id, so the check must run first. In the price-list case the
                // default prices are not loaded; otherwise the DefaultWearerInvPrice children and
                // their actual price are read by this row's id.
                if (takePriceFromPLPC(si))
                    si.setActualPrice(getPriceFromPLPC(si));
                else {
                    si.setDefaultPrices(genericLoadAll(id, DefaultWearerInvPrice.class));
                    si.setActualPrice(pdDefaultWearerInvPrice.getActualPrice(id));
                }
                // Minimal mode builds a new Product with only its code and a description in the
                // current language, and replaces the stub. Otherwise genericLoad fills the
                // existing stub in full.
                if (minimalInfoForProduct) {
                    long productID = si.getProduct().getID();
                    String code = (String) HelperService.getObjectByCode("PRODUCT", "CODE", 1, new String[]{"PRODUCT_ID"}, new Object[]{productID});
                    Product product = new Product(productID);
                    product.setCode(code);
                    DescriptionObject descriptionObject = new DescriptionObject();
                    descriptionObject.setLanguage(getSession().getCurrentLanguage());
                    descriptionObject.setDescription(pdProduct.getDescription(productID, languageID));
                    product.setAllDescriptions(Arrays.asList(new DescriptionObject[]{descriptionObject}));
                    si.setProduct(product);
                } else
                    genericLoad(si.getProduct());

                al.add(si);
            }
        } catch (SQLException e) {
            // If the handler returns instead of throwing, the method returns al as it stood: null
            // when the failure came before the list was created, or a partial list.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Close result set and the following statements
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    protected void actionsAfterCreate(StandardInventory obj)
            throws ServerArchipelException {
        // By now create has put the new id on the object, so the default prices are stored as
        // children of that id.
        StandardInventory si = (StandardInventory) obj;
        genericStoreAll(si.getID(), si.getDefaultPrices(), DefaultWearerInvPrice.class);
        // Needs the wearer function's customer to be set and to report isUsesGarmentDispenser; a
        // new row then gives a type 40 GDTransaction.
        if (si.getWearerFunction().getCustomer().isUsesGarmentDispenser())
            createGDTransactionsForWearerFunction(si, si.getWearerFunction().getCustomer().getID(), si.getWearerFunction().getCode(), 40);
    }

    @Override
    protected void actionsAfterStore(StandardInventory obj)
            throws ServerArchipelException {
        // Default prices are written again on every store, not only when they changed.
        StandardInventory si = (StandardInventory) obj;
        genericStoreAll(si.getID(), si.getDefaultPrices(), DefaultWearerInvPrice.class);
        if (si.getWearerFunction().getCustomer().isUsesGarmentDispenser()) {
            // prevDispenseCredit is filled by load, so a type 41 transaction is written only when
            // the credit changed since the object was loaded.
            if (si.getPrevDispenseCredit() != si.getDispenseCredit())
                createGDTransactionsForWearerFunction(si, si.getWearerFunction().getCustomer().getID(), si.getWearerFunction().getCode(), 41);

        }
    }

    //load with minimal info "Product", "FinishingMethod", "Season"
    @Override
    public void load(StandardInventory obj) throws ServerArchipelException {
        // Reads one row by id with LOAD, by fixed column positions in LOAD's select order, then
        // sets the price and minimal info for product, finishing method and season.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            StandardInventory si = (StandardInventory) obj;
            stmt.setLong(1, si.getID());

            rs = stmt.executeQuery();
            // When there is no row, a SQLException carrying NO_DATA_FOUND as its vendor code is
            // thrown. It is caught below and passed to the handler, like any other SQL failure.
            if (rs.next()) {
                long wearerFunctionID = rs.getLong(2);
                si.setWearerFunction(new WearerFunction(wearerFunctionID));

                long productID = rs.getLong(3);
                si.setProduct(new Product(productID));

                long emblemTemplateID = rs.getLong(4);
                // The wasNull check must follow the getLong of the same column, or a null emblem
                // would become EmblemTemplate(0).
                if (rs.wasNull())
                    si.setEmblemTemplate(null);
                else
                    si.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));

                si.setPutInUse(rs.getInt(5));
                si.setChangesPerWeek(rs.getShort(6));
                si.setSystemUserID(rs.getLong(7));
                si.setTimestamp(rs.getTimestamp(8));
                si.setDispenseCredit(rs.getInt(9));
                // Records the credit as loaded; actionsAfterStore compares against it to decide on
                // a type 41 GDTransaction.
                si.setPrevDispenseCredit(rs.getInt(9));
                long seasonID = rs.getLong(10);
                if (!rs.wasNull())
                    si.setSeason(new Season(seasonID));
                else
                    si.setSeason(null);
                si.setSeasonChangeMode(rs.getInt(11));
                long finishingMethodID = rs.getLong(12);
                if (!rs.wasNull())
                    si.setFinishingMethod(new FinishingMethod(finishingMethodID));
                else
                    si.setFinishingMethod(null);
                si.setFmChangeMode(rs.getInt(13));

                // Unlike getCollection, load also sets the default prices in the price-list case:
                // a one-element list holding the price-list price, or null when no customer price
                // is found.
                if (takePriceFromPLPC(si)) {
                    si.setActualPrice(getPriceFromPLPC(si));
                    if (si.getActualPrice() != null) {
                        ArrayList prices = new ArrayList();
                        prices.add(si.getActualPrice());
                        si.setDefaultPrices(prices);
                    } else
                        si.setDefaultPrices(null);
                } else
                    si.setDefaultPrices(genericLoadAll(si.getID(), DefaultWearerInvPrice.class));

                // Replaces the product stub with the object returned by getProductMinimalInfo,
                // instead of filling in the existing one.
                si.setProduct(pdProduct.getProductMinimalInfo(si.getProduct().getID()));
                if (si.getFinishingMethod() != null)
                    pdFinishingMethod.loadFinishingMethodCodeAndDesc(si.getFinishingMethod());
                if (si.getSeason() != null)
                    pdSeason.loadSeasonMinInfo(si.getSeason());

            } else
                throw new SQLException("",
                        "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Closing is wrapped too, so a failure while closing also goes to the handler instead
            // of escaping the finally block.
            try {
                // Close result set and the following statements
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Inserts a row whose parent is the object's own wearer function. The id comes from
     * getTableNextID and is bound first. Null emblem template, season and finishing method are
     * bound as NUMERIC nulls.
     */
    @Override
    public long create(PreparedStatement stmt, StandardInventory obj, long sysUserID) throws Exception {
        long id = 0;
        StandardInventory si = (StandardInventory) obj;

        id = getTableNextID(Transaction.getConnection(), "STANDARDINVENTORY");
        stmt.setLong(1, id);
        // The id is set on the object before the insert runs, so actionsAfterCreate can use it. If
        // the insert fails, the object still keeps the new id.
        obj.setID(id);
        stmt.setLong(2, si.getWearerFunction().getID());
        stmt.setLong(3, si.getProduct().getID());
        if (si.getEmblemTemplate() == null)
            stmt.setNull(4, Types.NUMERIC);
        else
            stmt.setLong(4, si.getEmblemTemplate().getID());
        stmt.setInt(5, si.getPutInUse());
        stmt.setShort(6, si.getChangesPerWeek());
        stmt.setLong(7, sysUserID);
        // The timestamp column always gets the current server time; the object's own timestamp is
        // ignored on insert.
        stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(9, si.getDispenseCredit());
        if (si.getSeason() == null)
            stmt.setNull(10, Types.NUMERIC);
        else
            stmt.setLong(10, si.getSeason().getID());
        stmt.setInt(11, si.getSeasonChangeMode());
        if (si.getFinishingMethod() == null)
            stmt.setNull(12, Types.NUMERIC);
        else
            stmt.setLong(12, si.getFinishingMethod().getID());
        stmt.setInt(13, si.getFmChangeMode());
        stmt.execute();
        return id;
    }

    /**
     * Works like the other create, except that parentID is written as wearerfunction_id in place
     * of the object's wearer function. Any failure to get the next id becomes a SQLException with
     * a localized message, so the method only throws SQLException.
     */
    @Override
    public long create(PreparedStatement stmt, long parentID, StandardInventory obj, long sysUserID) throws SQLException {
        long id = 0;
        StandardInventory si = (StandardInventory) obj;
        try {
            id = getTableNextID(Transaction.getConnection(), "STANDARDINVENTORY");
        } catch (Exception ex) {
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }
        stmt.setLong(1, id);
        obj.setID(id);
        stmt.setLong(2, parentID);
        stmt.setLong(3, si.getProduct().getID());
        if (si.getEmblemTemplate() == null)
            stmt.setNull(4, Types.NUMERIC);
        else
            stmt.setLong(4, si.getEmblemTemplate().getID());
        stmt.setInt(5, si.getPutInUse());
        stmt.setShort(6, si.getChangesPerWeek());
        stmt.setLong(7, sysUserID);
        stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(9, si.getDispenseCredit());
        if (si.getSeason() == null)
            stmt.setNull(10, Types.NUMERIC);
        else
            stmt.setLong(10, si.getSeason().getID());
        stmt.setInt(11, si.getSeasonChangeMode());
        if (si.getFinishingMethod() == null)
            stmt.setNull(12, Types.NUMERIC);
        else
            stmt.setLong(12, si.getFinishingMethod().getID());
        stmt.setInt(13, si.getFmChangeMode());
        stmt.execute();
        return id;
    }

    @Override
    public void store(PreparedStatement stmt, StandardInventory obj, long sysUserID) throws Exception {
        // Uses the object's wearer function id as the parent, so the object must have a wearer
        // function.
        store(stmt, obj.getWearerFunction().getID(), obj, sysUserID);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, StandardInventory obj, long sysUserID) throws SQLException {
        StandardInventory si = (StandardInventory) obj;
        int index = 1;
        // Binds the 12 SET values in statement order with a running index; the id bound last
        // becomes parameter 13, the where clause.
        stmt.setLong(index++, parentID);
        stmt.setLong(index++, si.getProduct().getID());
        if (si.getEmblemTemplate() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, si.getEmblemTemplate().getID());
        stmt.setInt(index++, si.getPutInUse());
        stmt.setShort(index++, si.getChangesPerWeek());
        stmt.setLong(index++, sysUserID);
        // As on insert, the timestamp is replaced with the current time on every update.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, si.getDispenseCredit());
        if (si.getSeason() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, si.getSeason().getID());
        stmt.setInt(index++, si.getSeasonChangeMode());
        if (si.getFinishingMethod() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, si.getFinishingMethod().getID());
        stmt.setInt(index++, si.getFmChangeMode());
        stmt.setLong(index++, obj.getID());

        int rows = stmt.executeUpdate();
        // No updated row means the id no longer exists; this is reported with the same
        // NO_DATA_FOUND code load uses.
        if (rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

    @Override
    public ArrayList loadAll(long wearerFunctionID) throws ServerArchipelException {
        // Delegates with minimalInfo false, so each product is loaded in full.
        return loadAll(wearerFunctionID, false);
    }


    /**
     * @param wearerFunctionID - the id of the wearer function
     * @return ArrayList containing the StandardInventories for the given
     * wearer function.
     */

    @Override
    public ArrayList loadAll(long wearerFunctionID, boolean minimalInfo) throws ServerArchipelException {

        // Restricts getCollection to one wearer function. The minimalInfo flag is passed through
        // as the product-loading mode.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("wearerfunction_id",
                1,
                wearerFunctionID,
                9);
        return getCollection(sc, minimalInfo);
    }


    /**
     * @param wearerFunctionID - the id of the wearer function
     * @return ArrayList containing the StandardInventories for the given
     * wearer function.
     */

    @Override
    public ArrayList getStdInventories(long wearerFunctionID) throws ServerArchipelException {
        // Runs a plain select with no joins. Season and finishing method carry only their ids, and
        // the emblem template is not loaded.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            //Create the Select Statement.
            String sqlStatement =
                    "SELECT STANDARDINVENTORY_ID,WEARERFUNCTION_ID,PRODUCT_ID,EMBLEMTEMPLATE_ID," +
                            "PUTINUSE,CHANGESPERWEEK, SYSTEMUSER_ID,TIMESTAMP,DISPENSECREDIT,SEASON_ID, SEASONCHANGEMODE, FINISHINGMETHOD_ID, FMCHANGEMODE FROM STANDARDINVENTORY WHERE WEARERFUNCTION_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            // get data
            stmt.setLong(1, wearerFunctionID);
            rs = stmt.executeQuery();
            StandardInventory si;
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                si = new StandardInventory(id);

                si.setWearerFunction(new WearerFunction(rs.getLong(2)));
                si.setProduct(new Product(rs.getLong(3)));

                long emblemTemplateID = rs.getLong(4);
                if (rs.wasNull())
                    si.setEmblemTemplate(null);
                else
                    si.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));

                si.setPutInUse(rs.getInt(5));
                si.setChangesPerWeek(rs.getShort(6));
                si.setSystemUserID(rs.getLong(7));
                si.setTimestamp(rs.getTimestamp(8));
                si.setDispenseCredit(rs.getInt(9));
                // Prices always come from the DefaultWearerInvPrice children here, whatever the
                // customer's rent specification, unlike load and getCollection.
                si.setDefaultPrices(genericLoadAll(id, DefaultWearerInvPrice.class));
                si.setActualPrice(pdDefaultWearerInvPrice.getActualPrice(id));

                long seasonID = rs.getLong(10);
                if (!rs.wasNull())
                    si.setSeason(new Season(seasonID));
                else
                    si.setSeason(null);

                si.setSeasonChangeMode(rs.getInt(11));

                long finishingMethodID = rs.getLong(12);
                if (!rs.wasNull())
                    si.setFinishingMethod(new FinishingMethod(finishingMethodID));
                else
                    si.setFinishingMethod(null);

                si.setFmChangeMode(rs.getInt(13));


                al.add(si);
            }
        } catch (Exception e) {
            // Any exception, not only SQLException, goes to the handler. If the handler returns,
            // al is returned as it stood.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Close result set and the following statements
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * @param wearerFunctionID - the id of the wearer function
     * @return ArrayList containing the StandardInventories for the given
     * wearer function.
     */

    @Override
    public ArrayList getStdInventoriesForInitialUpload(long wearerFunctionID) throws ServerArchipelException {
        // Returns light objects holding only id, wearer function, dispense credit, and product id
        // with code and legacy code. The inner join with PRODUCT drops standard inventories whose
        // product row is missing.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            //Create the Select Statement.
            String sqlStatement =
                    "SELECT S.STANDARDINVENTORY_ID, " +
                            "S.WEARERFUNCTION_ID, S.DISPENSECREDIT, " +
                            " S.PRODUCT_ID, P.CODE, P.LEGACYPRODUCTCODE " +
                            " FROM STANDARDINVENTORY S, PRODUCT P " +
                            " WHERE S.WEARERFUNCTION_ID = ? " +
                            "       AND P.PRODUCT_ID = S.PRODUCT_ID ";
            stmt = con.prepareStatement(sqlStatement);

            // get data
            stmt.setLong(1, wearerFunctionID);
            rs = stmt.executeQuery();
            StandardInventory si;
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                si = new StandardInventory(id);

                si.setWearerFunction(new WearerFunction(rs.getLong(2)));
                si.setDispenseCredit(rs.getInt(3));
                Product p = new Product(rs.getLong(4));
                p.setCode(rs.getString(5));
                p.setLegacyProductCode(rs.getString(6));
                si.setProduct(p);
                al.add(si);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Close result set and the following statements
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        StandardInventory si = (StandardInventory) po;
        // The localized label is joined to the id with no separator, e.g. the label followed
        // directly by 42.
        return getResourceBundle().getString("StandardInventory") + si.getID();
    }

    @Override
    protected long getParentID(PersistentObject po) {
        StandardInventory si = (StandardInventory) po;
        // The parent key is the wearer function id, the same value the create and store methods
        // write as wearerfunction_id.
        return si.getWearerFunction().getID();
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Returns columns with the A alias of getCollection's query. Both spellings of the
        // wearer-function property map to one column, and any other property throws
        // IllegalArgumentException.
        if (property.equals("wearerfunction_id") || property.equals("wearerFunction"))
            return "A.WEARERFUNCTION_ID";
        else if (property.equals("product"))
            return "A.PRODUCT_ID";
        else
            throw new IllegalArgumentException("Wrong property : " + property);
    }

    @Override
    public ArrayList getStdInventoryWFTotal(long wearerFunctionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Sums putinuse for each product of one wearer function. For example, two rows for
            // product 5 with putinuse 2 and 3 give one entry with putInUse 5. The entries carry no
            // standard inventory id.
            String sqlStatement =
                    "select SI.PRODUCT_ID, P.CODE, SUM(SI.PUTINUSE) from STANDARDINVENTORY SI, PRODUCT P " +
                            "where SI.WEARERFUNCTION_ID = ? and SI.PRODUCT_ID = P.PRODUCT_ID " +
                            "group by SI.PRODUCT_ID, P.CODE";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, wearerFunctionID);
            rs = stmt.executeQuery();
            StandardInventory si;
            ArrayList result = new ArrayList();
            while (rs.next()) {
                si = new StandardInventory();
                si.setProduct(new Product(rs.getLong(1)));
                si.getProduct().setCode(rs.getString(2));
                si.setPutInUse(rs.getInt(3));
                result.add(si);
            }

            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // When the handler returns, the caller gets null rather than an empty list.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    // get all StandardInventories for the given date and create copies
    // and create entries in ReportParam table
    @Override
    public long getStdInventoryForReport(Date date) throws ServerArchipelException {
        // Works in three passes over every standard inventory row, ordered by wearer function. The
        // first pass builds one ReportParam per row, the second sets each entry's product value,
        // and the third replaces that value with the total for the wearer function. The list is
        // then saved and the run id returned, or -1 when there are no rows or an error occurs.
        PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The correlated subquery counts the employments in this wearer function of the
            // customer's wearers who are active on the given date. When there are none it yields
            // NULL, which getLong turns into 0.
            String sqlStatement =
                    "SELECT SI.STANDARDINVENTORY_ID, " +
                            "(select count(xx.weareremployment_id) from weareremployment xx, wearer yy " +
                            "where xx.wearer_id= yy.wearer_id and yy.customer_id= WEF.customer_id " +
                            "and yy.dateinactive >= ? and yy.dateactive <= ? " +
                            "and xx.wearerfunction_id = wef.wearerfunction_id group by yy.customer_id) countfunctionempl, " +
                            "SI.wearerfunction_id, SI.product_id, wef.customer_id " +
                            "from STANDARDINVENTORY SI, WEARERFUNCTION wef " +
                            "WHERE WEF.WEARERFUNCTION_ID = SI.WEARERFUNCTION_ID " +
                            "order by SI.WEARERFUNCTION_ID ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setDate(1, date);
            stmt.setDate(2, date);
            rs = stmt.executeQuery();
            ArrayList stdInv = new ArrayList();
            double price;
            long reportRunID = 0;
            while (rs.next()) {
                long stdID = rs.getLong(1);
                long count = rs.getLong(2);
                long wearerFunctionID = rs.getLong(3);
                long productID = rs.getLong(4);
                long customerID = rs.getLong(5);

                // Uses the customer price list at the report date. The no-price value -999.0
                // becomes 0, so such rows add nothing to the totals.
                price = pdPrices.findCustomerProductPrice(customerID, productID, date);
                if (price == -999.0)
                    price = 0;

                //Constructor With rest of the fields there will no initial values
                ReportParam rp = new ReportParam(stdID, 0, "", count, wearerFunctionID, price, productID, 0);
                // The number2, number3 and number4 values read back in the next pass hold the
                // wearer function id, the price and the product id given here.
                stdInv.add(rp);
            }

            if (stdInv.size() != 0 && stdInv != null) {
                double sum1;
                long wearerFunctionID;
                long productID;
                ArrayList returnedList = new ArrayList();
                // Closes the first query before the loop, which reuses the stmt and rs variables
                // for one query per entry.
                stmt.close();
                rs.close();
                sqlStatement = "";
                Iterator it = stdInv.iterator();

                while (it.hasNext()) {
                    ReportParam rp = (ReportParam) it.next();
                    wearerFunctionID = rp.getNumber2Value();
                    price = rp.getNumber3Value();
                    productID = rp.getNumber4Value();
                    // Each returned row is one STANDARDINVENTORY row of this wearer function and
                    // product, with its putinuse times the bound price. sum1 adds these rows up,
                    // so a single row with putinuse 2 at price 1.5 gives 3.0.
                    sqlStatement = "select (select sum(s.putinuse)*(?) from standardinventory s " +
                            " where s.standardinventory_id = sty.standardinventory_id " +
                            " group by s.product_id) sum1, " +
                            " sty.product_id from standardinventory sty " +
                            " where sty.wearerfunction_id = ? and " +
                            " sty.product_id = ? ";
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setDouble(1, price);
                    stmt.setLong(2, wearerFunctionID);
                    stmt.setLong(3, productID);
                    rs = stmt.executeQuery();
                    sum1 = 0;
                    while (rs.next()) {
                        sum1 = sum1 + rs.getDouble(1);
                    }
                    rp.setNumber5Value(sum1);
                    returnedList.add(rp);
                    stmt.close();
                    rs.close();
                }
                stdInv = returnedList;
            } else reportRunID = -1;

            if (stdInv.size() != 0 && stdInv != null) {
                double sumPerWearerFunction;
                long wfid;
                ReportParam rp1;
                ReportParam rp2;
                ArrayList returned_List = new ArrayList();

                int leng = stdInv.size();
                int j;
                // k jumps straight to j, the first index of the next wearer function. Grouping by
                // scanning forward only works because the first query orders by
                // SI.WEARERFUNCTION_ID, which makes equal ids adjacent.
                for (int k = 0; k < leng; k = j) {
                    ReportParam rp = (ReportParam) stdInv.get(k);
                    wfid = rp.getNumber2Value();
                    sumPerWearerFunction = rp.getNumber5Value();
                    j = k + 1;
                    if (j < leng) rp1 = (ReportParam) stdInv.get(j);
                    else rp1 = null;
                    // Example: wearer function 7 has entries with 3.0 and 10.0. The scan stops at
                    // the first entry with another id, and both entries of 7 are then set to 13.0.
                    while (j < leng && rp1.getNumber2Value() == wfid) {
                        sumPerWearerFunction = sumPerWearerFunction + rp1.getNumber5Value();
                        j++;
                        if (j < leng) rp1 = (ReportParam) stdInv.get(j);
                        else rp1 = null;
                    }
                    for (int jj = k; jj < j; jj++) { // same sum for every entry of the wearer function
                        rp2 = (ReportParam) stdInv.get(jj);
                        rp2.setNumber5Value(sumPerWearerFunction);
                        returned_List.add(rp2);
                    }
                }
                stdInv = returned_List;
            } else reportRunID = -1;
            // -1 marks the case with no entries, where nothing is saved. Otherwise
            // createReportParams gives the run id.
            if (reportRunID != -1)
                reportRunID = pdReportParam.createReportParams(stdInv);

            return reportRunID;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Any failure in the three passes or in saving is handled and reported to the caller
            // as -1.
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    // if the Customer uses 6 Rent Specification, changes the price of
    // Standard Inventories will be taken from Price List per Customer
    // It checks if the Customer uses 6 Rent Specification
    public boolean takePriceFromPLPC(StandardInventory standardInventory) throws ServerArchipelException {
        // Besides returning the check, this sets a Customer holding only the id on the standard
        // inventory's wearer function. getPriceFromPLPC depends on that customer, so this call
        // must come first.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = null;

            sqlStatement = "select c.customer_id,c.garmentrentspecification from wearerfunction wf, customer c " +
                    "where wf.wearerfunction_id = ? " +
                    "and wf.customer_id = c.customer_id ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, standardInventory.getWearerFunction().getID());

            rs = stmt.executeQuery();
            // No matching wearer function gives false, and the customer is then left untouched;
            // errors also give false.
            if (!rs.next()) return false;
            standardInventory.getWearerFunction().
                    setCustomer(new Customer(rs.getLong(1)));
            int rentSpecif = rs.getInt(2);
            // return true if the Customer uses Rent Specification 6
            return (rentSpecif == 6);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    // finds the price in PriceListPerCustomer
    public DefaultWearerInvPrice getPriceFromPLPC(StandardInventory standardInventory) throws ServerArchipelException {
        // Requires the wearer function's customer to be set, as takePriceFromPLPC does. It looks
        // up the price for today and returns null for the no-price value -999.0 or on error. The
        // DefaultWearerInvPrice it returns is built in memory with today as its start date and is
        // not stored here.
        try {
            PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
            double price = pdPrices.findCustomerProductPrice(standardInventory.getWearerFunction().getCustomer().getID(),
                    standardInventory.getProduct().getID(),
                    new Date(System.currentTimeMillis()));
            if (price == -999.0)
                return null;
            else {
                DefaultWearerInvPrice defPrice = new DefaultWearerInvPrice();
                defPrice.setDbFlag('X');
                defPrice.setPrice(price);
                defPrice.setStartDate(new java.sql.Date(System.currentTimeMillis()));
                return defPrice;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }

    }

    @Override
    public void createGDTransactionsForWearerFunction(StandardInventory si, long customerID, String functionCode, int type) throws ServerArchipelException {
        // Builds and stores one GDTransaction for this standard inventory with the given type,
        // customer and current time, using the new status from getStatusNewGD.
        GDTransaction gdt = new GDTransaction();

        long buID = -1;

        // Without a product, buID stays -1, so the session's business unit is used.
        if (si.getProduct() != null)
            buID = pdCustomerActivities.getProcessBUForProduct(customerID, si.getProduct().getID());

        gdt.setBusinessUnit((buID < 0) ? getSession().getCurrentBusinessUnit() : new BusinessUnit(buID));

        gdt.setCustomer(new Customer(customerID));
        gdt.setGdTransactionType(type);
        gdt.setCreationDate(new Timestamp(System.currentTimeMillis()));
        gdt.setStatus(getStatusNewGD());

        // Starts with no dispenser code, so the fallback below applies unless the type 40 branch
        // finds one.
        gdt.setGarmentDispenserCode(null);

        if (type == 40) {
            try {
                // For type 40, when the wearer function has a pool wearer and the customer's
                // dispenser interface is 3 or 4, the first dispenser code of that pool wearer is
                // used.
                if ((si.getWearerFunction() != null) && (si.getWearerFunction().getDummyForPoolWearer() != null)) {
                    CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customerID);
                    genericLoad(cgd);
                    if ((cgd.getInterfaceI() == 3) || (cgd.getInterfaceI() == 4))
                        gdt.setGarmentDispenserCode(pdGarmentDispenser.getFirstGarmentDispenserCodeFromWearer(si.getWearerFunction().getDummyForPoolWearer().getID()));
                }
            } catch (Exception e) {
                // A failure in this branch is handled, and the code stays null so the
                // customer-level fallback still runs.
                ExceptionHandlerServer.handle(e);
            }
        }

        // Falls back to the customer's first dispenser code only when the code is null; an empty
        // string is kept, unlike the UNIMAT variant.
        if (gdt.getGarmentDispenserCode() == null)
            gdt.setGarmentDispenserCode(pdGarmentDispenser.getFirstGarmentDispenserCode(customerID, false));

        gdt.setProductCode((si.getProduct() != null) ? si.getProduct().getCode() : "");
        gdt.setCredit(si.getDispenseCredit());
        gdt.setChangesPerWeek(si.getChangesPerWeek());
        // The export code set on the wearer function is used when present; null or empty falls
        // back to the function code passed in.
        String expGDCode = getExportGDCode(customerID, functionCode);
        if (expGDCode == null || expGDCode.equals(""))
            expGDCode = functionCode;
        gdt.setFunctionCode(expGDCode);
        genericCreate(gdt);
    }

    /*
    * Get ExportGDCode if any from the WearerFunction level for a specific customer.
    * */
    private String getExportGDCode(long custID, String wearerfunccode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Starting from an empty string means that when no row is found the caller gets "", which
        // both callers treat like null.
        String exportGDCode = "";

        try {
            String sqlStatement = null;

            // Matches the wearer function by its code within the given customer and returns the
            // first row's exportgdcode, which may itself be null.
            sqlStatement = "select wf.exportgdcode from wearerfunction wf, customer c " +
                    "where wf.code = ? " +
                    "and wf.customer_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, wearerfunccode);
            stmt.setLong(2, custID);
            rs = stmt.executeQuery();

            if (rs.next())
                exportGDCode = rs.getString(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return exportGDCode;
    }

    /* for UNIMAT */
    @Override
    public void createGDTransactionsForWearerFunctionUNIMAT(long customerID,
                                                            String functionCode,
                                                            long wearerID,
                                                            int type,
                                                            StandardInventory si) throws ServerArchipelException {
        // Does everything inside one try block, so any failure, including in genericCreate, is
        // handled instead of propagating, and no transaction may be written.
        GDTransaction gdt = new GDTransaction();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long wearerNumber = 0;

        try {
            // get the wearer number if it is an addition transaction
            if (type == 40) {
                // The wearer number is read only for type 40 and stays 0 when the wearer row does
                // not exist.
                String sqlStatement =
                        "SELECT W.WEARERNUMBER FROM WEARER W " +
                                "WHERE W.WEARER_ID = ? ";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, wearerID);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    wearerNumber = rs.getLong(1);
                }
            }
            long buID = -1;

            if (si.getProduct() != null)
                buID = pdCustomerActivities.getProcessBUForProduct(customerID, si.getProduct().getID());

            gdt.setBusinessUnit((buID < 0) ? getSession().getCurrentBusinessUnit() : new BusinessUnit(buID));

            gdt.setCustomer(new Customer(customerID));
            gdt.setGdTransactionType(type);
            gdt.setCreationDate(new Timestamp(System.currentTimeMillis()));
            gdt.setStatus(getStatusNewGD());
            // Here the dispenser code always comes from the wearer first; a null or empty code
            // falls back to the customer's first dispenser.
            gdt.setGarmentDispenserCode(pdGarmentDispenser.getFirstGarmentDispenserCodeFromWearer(wearerID));
            if (gdt.getGarmentDispenserCode() == null || gdt.getGarmentDispenserCode().equals(""))
                gdt.setGarmentDispenserCode(pdGarmentDispenser.getFirstGarmentDispenserCode(customerID, false));
            if (type == 40) {
                gdt.setWearerNumber(wearerNumber);
            }
            // Product code, credit and changes per week are copied only for types 40 and 42; other
            // types leave these values unset on the transaction.
            if ((type == 40)
                    || (type == 42)) {
                gdt.setProductCode((si.getProduct() != null) ? si.getProduct().getCode() : "");
                gdt.setCredit(si.getDispenseCredit());
                gdt.setChangesPerWeek(si.getChangesPerWeek());
            }
            String expGDCode = getExportGDCode(customerID, functionCode);
            if (expGDCode == null || expGDCode.equals(""))
                expGDCode = functionCode;
            gdt.setFunctionCode(expGDCode);
            genericCreate(gdt);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public EmblemTemplate getEmblemTemplate(long wearerFunctionID, long productID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = null;

            // When several rows match the wearer function and product, only the first row returned
            // is used.
            sqlStatement = "select SI.EMBLEMTEMPLATE_ID from STANDARDINVENTORY SI " +
                    "where SI.WEARERFUNCTION_ID = ? " +
                    "and SI.PRODUCT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerFunctionID);
            stmt.setLong(2, productID);

            rs = stmt.executeQuery();
            // No row gives null. A row with a null EMBLEMTEMPLATE_ID still gives an
            // EmblemTemplate, built from getLong's 0.
            if (!rs.next()) return null;
            return new EmblemTemplate(rs.getLong(1));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public List<StandardInventoryDTO> getAllStandardInventoryForRA(List<Long> customerIDList) throws ServerArchipelException {


        // A null or empty customer list returns null without running a query.
        if (customerIDList == null || customerIDList.isEmpty())
            return null;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StandardInventoryDTO> list = null;
        String sqlStatement = null;
        try {
            // Keeps rows whose wearer function belongs to one of the customers, whose product is
            // in one of those customers' product lists, and whose emblem template belongs to one
            // of those customers or is null. ABSUtil writes the customer ids into the SQL text, so
            // the statement has no bind parameters.
            sqlStatement =

                    "select SI.STANDARDINVENTORY_ID,\n" +
                            "       SI.WEARERFUNCTION_ID," +
                            "       SI.PRODUCT_ID," +
                            "       SI.EMBLEMTEMPLATE_ID," +
                            "       SI.PUTINUSE," +
                            "       SI.CHANGESPERWEEK " +
                            " from WEARERFUNCTION F, STANDARDINVENTORY SI " +
                            " where SI.WEARERFUNCTION_ID = F.WEARERFUNCTION_ID " +
                            " and " + ABSUtil.prepareConditionsForSqlInSplitted("F.CUSTOMER_ID", customerIDList, customerIDList.size()) +
                            " and SI.PRODUCT_ID in (select PL.PRODUCT_ID " +
                            "                       from PRODUCTLISTPERCUSTOMER PL " +
                            "                       where " + ABSUtil.prepareConditionsForSqlInSplitted("PL.CUSTOMER_ID", customerIDList, customerIDList.size()) + ") " +
                            " and (SI.EMBLEMTEMPLATE_ID in (select ET.EMBLEMTEMPLATE_ID from EMBLEMTEMPLATE ET " +
                            " where " + ABSUtil.prepareConditionsForSqlInSplitted("ET.CUSTOMER_ID", customerIDList, customerIDList.size()) + ") \n " +
                            "\t\t or SI.EMBLEMTEMPLATE_ID is null)";


            stmt = con.prepareStatement(sqlStatement);

            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity.
            list = new ArrayList<StandardInventoryDTO>(rs.getFetchSize());

            while (rs.next()) {
                StandardInventoryDTO siDTO = new StandardInventoryDTO();

                siDTO.setId(rs.getLong(1));
                siDTO.setWearerFunctionID(rs.getLong(2));
                siDTO.setProductID(rs.getLong(3));
                // wasNull is not checked here, so a null emblem template reaches the DTO as 0.
                siDTO.setEmblemTemplateID(rs.getLong(4));
                siDTO.setPutInUse(rs.getInt(5));
                siDTO.setChangesPerWeek(rs.getInt(6));

                list.add(siDTO);
            }

        } catch (SQLException sqle) {
            // On a SQL error the handler is called and null is returned, the same value as for an
            // empty customer list.
            ExceptionHandlerServer.handle(sqle);
            return null;
        } finally {
            // Close result set and the following statements
            DbUtils.close(rs, stmt);
        }
        return list;
    }
}
