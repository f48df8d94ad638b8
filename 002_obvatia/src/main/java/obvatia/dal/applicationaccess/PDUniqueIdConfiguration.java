/*
 * Stores unique ID code configurations in UNIQUEIDCONFIGURATION through JDBC and keeps an Oracle
 * sequence in step with each configuration that generates codes. The SQL templates set in the
 * constructor pair with the overridden create, store and loadInfo, which bind and read their
 * values by position. The create, store and remove hooks create a sequence or drop it when the
 * generate flag is on, or was on when the row was loaded. Removal passes the loaded configuration
 * from the before-remove hook to the after-remove hook through a session variable. The other
 * queries find configurations by business unit, package type or ID code, detect overlapping ranges
 * and count ID codes already used in the item tables.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.UniqueIdConfigurationDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Each configuration row holds a package type, an optional business unit, a code length, a minimum
 * and maximum range kept as strings, a primary or secondary flag, a generate flag, optional
 * supplier and currency with a purchase price, and an ID code format.
 */
@Repository
final public class PDUniqueIdConfiguration
        extends PersistenceDelegate<UniqueIdConfiguration>
        implements IPDUniqueIdConfiguration {

    /**
     * The column order in CREATE (ID first, 15 values) and in STORE (14 values, then the ID for
     * the WHERE clause) is the bind order createOrStore follows, so a new column has to be added
     * in both places.
     */
    public PDUniqueIdConfiguration() {
        CREATE =
                "insert into UNIQUEIDCONFIGURATION (uniqueidconfiguration_id, businessunit_id, packagetype, type, length, minimumrange " + "\t, maximumrange, primaryid, purchaseprice, supplier_id, currency_id, generateidcodes " + "\t, idcodeformat, systemuser_id, timestamp) values (" +
                        getParams(15) + ") ";
        STORE =
                "update UNIQUEIDCONFIGURATION set businessunit_id = ?, packagetype = ?, type = ?, length = ?,  " + "\tminimumrange = ?, maximumrange = ?, primaryid = ?, purchaseprice = ?, supplier_id = ?, currency_id = ?,  " + "\tgenerateidcodes = ?, idcodeformat = ?, systemuser_id = ?, timestamp = ?   where uniqueidconfiguration_id = " +
                        "?" + " ";
        // loadInfo reads this select by position, so columns 2 to 15 must stay in this order;
        // column 1 is the ID that is already known.
        LOAD =
                "select uniqueidconfiguration_id, businessunit_id, packagetype, type, length, minimumrange " + "\t, maximumrange, primaryid, purchaseprice, supplier_id, currency_id, generateidcodes " + "\t" +
                        ", idcodeformat, systemuser_id, timestamp from UNIQUEIDCONFIGURATION where uniqueidconfiguration_id = " +
                        "?" + " ";
        REMOVE = "delete from UNIQUEIDCONFIGURATION where uniqueidconfiguration_id = " + "?" + " ";
    }

    /**
     * A new configuration with the generate flag set gets its sequence as soon as it is inserted,
     * through the same logic used after an update.
     */
    @Override
    protected void actionsAfterCreatePO(UniqueIdConfiguration uniqueidconfiguration) throws ServerArchipelException {
        actionsAfterStorePO(uniqueidconfiguration);
    }

    /**
     * When the generate flag is set, a sequence is created over the range from minimum to maximum.
     * When the flag is cleared but prevGenerateIDCodes, set by loadInfo, shows it was on, the
     * matching sequence is dropped. Package type 3 uses the literal CONTAINER in place of a
     * business unit code, so it needs no business unit; every other type reads the business unit's
     * code.
     */
    @Override
    protected void actionsAfterStorePO(UniqueIdConfiguration uniqueidconfiguration) throws ServerArchipelException {
        try {
            // Creation is requested on every save while the flag is on, not only when the flag
            // changes.
            if (uniqueidconfiguration.isGenerateIDCodes()) {
                if (uniqueidconfiguration.getPackageType() == 3) {
                    createSequence(String.valueOf(uniqueidconfiguration.getPackageType()), "CONTAINER",
                            uniqueidconfiguration.getMinimumRange(), uniqueidconfiguration.getMaximumRange());
                } else {
                    createSequence(String.valueOf(uniqueidconfiguration.getPackageType()),
                            uniqueidconfiguration.getBusinessUnit().getCode(), uniqueidconfiguration.getMinimumRange(),
                            uniqueidconfiguration.getMaximumRange());
                }

            } else if ((uniqueidconfiguration.getBusinessUnit() != null ||
                    uniqueidconfiguration.getPackageType() == 3) &&
                    uniqueidconfiguration.isPrevGenerateIDCodes()) {
                // The dropped name is built from the same prefix, CONTAINER or business unit code,
                // and package type that createSequence receives; for example, code BU1 with
                // package type 1 gives SEQ_UNIQUEITEM_BU1_1.
                if (uniqueidconfiguration.getPackageType() == 3) {
                    dropSequence("SEQ_UNIQUEITEM_CONTAINER_" + uniqueidconfiguration.getPackageType());
                } else {
                    dropSequence("SEQ_UNIQUEITEM_" + uniqueidconfiguration.getBusinessUnit().getCode() + "_" +
                            uniqueidconfiguration.getPackageType());
                }
            }

        } catch (Exception ex) {
            // Exceptions from creating or dropping the sequence go to
            // ExceptionHandlerServer.handle instead of leaving the hook directly.
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Any exception while asking the application server for the BAGTAGS module counts as absent,
     * so countIDCodesInUse then keeps its item-table query for package type 8.
     */
    private boolean hasBagTags() {
        boolean hasBagTags = false;

        try {
            hasBagTags = AppServer.getInstance().hasModule("BAGTAGS");
        } catch (Exception ex) {
            hasBagTags = false;
        }

        return hasBagTags;
    }

    /**
     * This hook loads the row before it is deleted, because LOAD finds nothing afterwards. It also
     * loads the business unit, whose code is part of the sequence name. The object is stored under
     * the session variable configObject for actionsAfterRemovePO.
     */
    @Override
    protected void actionsBeforeRemovePO(long oid) throws ServerArchipelException {
        UniqueIdConfiguration configObject = new UniqueIdConfiguration(oid);
        loadInfo(configObject);
        if (configObject.getBusinessUnit() != null) {
            genericLoadInfo(configObject.getBusinessUnit());
        }

        setSessionVariable("configObject", configObject);
    }

    @Override
    protected void actionsAfterRemovePO(long oid) throws ServerArchipelException {
        // This reads back the object stored by actionsBeforeRemovePO, so the two hooks must run in
        // that order in the same session.
        UniqueIdConfiguration configObject = (UniqueIdConfiguration) getSessionVariable("configObject", null);
        // A sequence is dropped only if the deleted configuration was generating codes, and a
        // failed drop is swallowed.
        if (configObject.isGenerateIDCodes()) {
            try {
                if (configObject.getPackageType() == 3) {
                    dropSequence("SEQ_UNIQUEITEM_CONTAINER_" + configObject.getPackageType());
                } else {
                    dropSequence("SEQ_UNIQUEITEM_" + configObject.getBusinessUnit().getCode() + "_" +
                            configObject.getPackageType());
                }
            } catch (Exception ex) {
                // failures are ignored
            }
        }
    }

    /**
     * A single query reads each configuration together with the business unit code, currency code,
     * supplier number and supplier name through left joins. It applies the selection criteria and
     * sorts the rows by code length.
     */
    @Override
    public ArrayList<UniqueIdConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<UniqueIdConfiguration> al = null;
        try {
            String sqlStatement =
                    "SELECT A.UNIQUEIDCONFIGURATION_ID,A.BUSINESSUNIT_ID,A.PACKAGETYPE,A.TYPE,A.LENGTH,A.MINIMUMRANGE,A.MAXIMUMRANGE,A.PRIMARYID,A.PURCHASEPRICE,A.SUPPLIER_ID,A.CURRENCY_ID," +
                            "A.GENERATEIDCODES,A.IDCODEFORMAT,A.SYSTEMUSER_ID,A.TIMESTAMP, BUSINESSUNIT.CODE,CURRENCY.CODE,SUPPLIER.SUPPLIERNUMBER,SUPPLIER.NAME FROM UNIQUEIDCONFIGURATION A " +
                            "left outer join CURRENCY on A.CURRENCY_ID = CURRENCY.CURRENCY_ID  left outer join SUPPLIER on A.SUPPLIER_ID = SUPPLIER.SUPPLIER_ID  left outer join BUSINESSUNIT on " +
                            "A.BUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID ";

            // WHERE (1 = 1) lets each later filter be appended with AND, without checking whether
            // it is the first one.
            String sqlWhere = "WHERE (1 = 1) ";
            SelectionCriteria.ConditionObject co = null;
            ArrayList bUs = null;
            // The customerActivitiesBUs condition holds BusinessUnit objects rather than a column
            // value. It is removed from the caller's criteria before getSQLWhere renders the rest,
            // and ABSUtil turns it into a condition on A.BUSINESSUNIT_ID with one placeholder per
            // business unit. An empty list adds no filter.
            if (sc != null && sc.getConditionForField("customerActivitiesBUs") != null) {
                co = sc.getConditionForField("customerActivitiesBUs");
                if (co != null) {
                    bUs = (ArrayList) co.value;
                    sc.removeCondition(sc.getConditionForField("customerActivitiesBUs"));
                }
                if (bUs != null && bUs.size() > 0) {
                    sqlWhere +=
                            " AND " + ABSUtil.prepareConditionsForSqlInSplitted("A.BUSINESSUNIT_ID", bUs.size());
                }
            }
            // A null result from getSQLWhere appends nothing more to the WHERE clause.
            String sqlWhereSC = getSQLWhere(sc);
            if (sqlWhereSC != null) {
                sqlWhere = sqlWhere.concat(" AND " + sqlWhereSC);
            }

            sqlStatement = sqlStatement.concat(sqlWhere + " ORDER BY A.LENGTH ");
            stmt = con.prepareStatement(sqlStatement);
            // Business unit IDs are bound first, in list order, because their placeholders come
            // before those of the criteria; doBindVariables continues from the next index. For
            // example, two business units fill positions 1 and 2, and the first criteria value
            // goes to position 3.
            int index = 1;
            if (bUs != null) {
                Iterator it = bUs.iterator();
                while (it.hasNext()) {
                    stmt.setLong(index++, ((BusinessUnit) it.next()).getID());
                }
            }
            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
            }
            rs = stmt.executeQuery();

            // The fetch size only sets the list's starting capacity; the list grows as rows are
            // read.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                UniqueIdConfiguration uniqueidconfiguration = new UniqueIdConfiguration(id);

                // getLong returns 0 for SQL NULL, so wasNull tells a missing foreign key apart. A
                // configuration without a business unit then gets null rather than a BusinessUnit
                // with ID 0; supplier and currency are handled the same way below.
                long buID = rs.getLong(2);
                if (rs.wasNull()) {
                    uniqueidconfiguration.setBusinessUnit(null);
                } else {

                    uniqueidconfiguration.setBusinessUnit(new BusinessUnit(buID));
                }

                uniqueidconfiguration.setPackageType(rs.getInt(3));
                uniqueidconfiguration.setType(rs.getInt(4));
                uniqueidconfiguration.setLength(rs.getInt(5));
                uniqueidconfiguration.setMinimumRange(rs.getString(6));
                uniqueidconfiguration.setMaximumRange(rs.getString(7));
                // Flags are stored as the text Y or N; any other value, including NULL, reads as
                // false.
                uniqueidconfiguration.setPrimaryID("Y".equals(rs.getString(8)));
                uniqueidconfiguration.setPurchasePrice(rs.getDouble(9));

                long id10 = rs.getLong(10);
                if (rs.wasNull()) {
                    uniqueidconfiguration.setSupplier(null);
                } else {

                    uniqueidconfiguration.setSupplier(new Supplier(id10));
                }

                long id11 = rs.getLong(11);
                if (rs.wasNull()) {
                    uniqueidconfiguration.setCurrency(null);
                } else {

                    uniqueidconfiguration.setCurrency(new Currency(id11));
                }

                uniqueidconfiguration.setGenerateIDCodes("Y".equals(rs.getString(12)));
                uniqueidconfiguration.setFormat(rs.getInt(13));
                uniqueidconfiguration.setSystemUserID(rs.getLong(14));
                uniqueidconfiguration.setTimestamp(rs.getTimestamp(15));
                // Columns 16 to 19 come from the left joins. They are applied only when the
                // matching reference exists, so NULL join columns for missing references are never
                // read into an object.
                if (uniqueidconfiguration.getBusinessUnit() != null) {
                    uniqueidconfiguration.getBusinessUnit().setCode(rs.getString(16));
                }
                if (uniqueidconfiguration.getCurrency() != null) {
                    uniqueidconfiguration.getCurrency().setCode(rs.getString(17));
                }
                if (uniqueidconfiguration.getSupplier() != null) {
                    uniqueidconfiguration.getSupplier().setSupplierNumber(rs.getInt(18));
                    uniqueidconfiguration.getSupplier().setName(rs.getString(19));
                }

                al.add(uniqueidconfiguration);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // al is still null if the handler returns after an exception raised before the list was
        // created.
        return al;
    }

    /**
     * This binds the ID to LOAD's only placeholder and fills the given object from the matching
     * row. The caller owns the statement, so only the result set is closed here.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, UniqueIdConfiguration po) throws Exception {
        UniqueIdConfiguration uniqueidconfiguration = (UniqueIdConfiguration) po;
        stmt.setLong(1, uniqueidconfiguration.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {

                long buID = rs.getLong(2);
                if (rs.wasNull()) {
                    uniqueidconfiguration.setBusinessUnit(null);
                } else {

                    uniqueidconfiguration.setBusinessUnit(new BusinessUnit(buID));
                }

                uniqueidconfiguration.setPackageType(rs.getInt(3));
                uniqueidconfiguration.setType(rs.getInt(4));
                uniqueidconfiguration.setLength(rs.getInt(5));
                uniqueidconfiguration.setMinimumRange(rs.getString(6));
                uniqueidconfiguration.setMaximumRange(rs.getString(7));
                uniqueidconfiguration.setPrimaryID("Y".equals(rs.getString(8)));
                uniqueidconfiguration.setPurchasePrice(rs.getDouble(9));

                long id10 = rs.getLong(10);
                if (rs.wasNull()) {
                    uniqueidconfiguration.setSupplier(null);
                } else {

                    uniqueidconfiguration.setSupplier(new Supplier(id10));
                }

                long id11 = rs.getLong(11);
                if (rs.wasNull()) {
                    uniqueidconfiguration.setCurrency(null);
                } else {

                    uniqueidconfiguration.setCurrency(new Currency(id11));
                }

                uniqueidconfiguration.setGenerateIDCodes("Y".equals(rs.getString(12)));
                // This snapshot of the stored generate flag is what actionsAfterStorePO checks to
                // decide whether a sequence must be dropped after the flag is switched off.
                uniqueidconfiguration.setPrevGenerateIDCodes(uniqueidconfiguration.isGenerateIDCodes());
                uniqueidconfiguration.setFormat(rs.getInt(13));
                uniqueidconfiguration.setSystemUserID(rs.getLong(14));
                uniqueidconfiguration.setTimestamp(rs.getTimestamp(15));
            } else {
                // A missing row is reported as an SQLException carrying
                // ExceptionHandlerServer.NO_DATA_FOUND, rather than leaving the object unfilled.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * This adds data that LOAD does not read: the business unit's details, a value from the
     * configuration's sequence when codes are generated, and the count, smallest and largest ID
     * codes already used in the range.
     */
    @Override
    public void loadDetails(UniqueIdConfiguration po) throws ServerArchipelException {
        UniqueIdConfiguration uniqueidconfiguration = (UniqueIdConfiguration) po;
        if (uniqueidconfiguration.getBusinessUnit() != null) {
            genericLoadInfo(uniqueidconfiguration.getBusinessUnit());
            if (uniqueidconfiguration.isGenerateIDCodes()) {
                try {
                    // The sequence name uses the same SEQ_UNIQUEITEM_, business unit code,
                    // underscore and package type pattern that actionsAfterStorePO drops.
                    uniqueidconfiguration.setSequenceNextVal(
                            getSequenceNextNumber("SEQ_UNIQUEITEM_" + uniqueidconfiguration.getBusinessUnit().getCode() +
                                    "_" + uniqueidconfiguration.getPackageType()));
                } catch (Exception ex) {
                    ExceptionHandlerServer.handle(ex);
                }
            }
        }
        // Package type 3 is counted across all business units, so -1 is passed and the container
        // query never binds it. For other types, a missing business unit also becomes -1, which is
        // then bound as the filter value.
        if (uniqueidconfiguration.getPackageType() == 3) {
            countIDCodesInUse(uniqueidconfiguration.isPrimaryID(), -1, uniqueidconfiguration.getMinimumRange(),
                    uniqueidconfiguration.getMaximumRange(), uniqueidconfiguration.getLength(),
                    uniqueidconfiguration);
        } else {
            countIDCodesInUse(uniqueidconfiguration.isPrimaryID(),
                    uniqueidconfiguration.getBusinessUnit() == null ? -1 :
                            uniqueidconfiguration.getBusinessUnit().getID(),
                    uniqueidconfiguration.getMinimumRange(), uniqueidconfiguration.getMaximumRange(),
                    uniqueidconfiguration.getLength(), uniqueidconfiguration);
        }
    }

    /**
     * This binds the configuration in the column order of CREATE or STORE and runs the statement.
     * On create, a new ID comes from getTableNextID and is written into the object before the
     * insert runs. On store, the ID is bound last for the WHERE clause and 0 is returned. For
     * example, create binds the business unit at 2 and the timestamp at 15; store binds them at 1
     * and 14 and the ID at 15.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
                              boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        UniqueIdConfiguration uniqueidconfiguration = (UniqueIdConfiguration) po;
        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "UNIQUEIDCONFIGURATION");
            stmt.setLong(index++, id);
            po.setID(id);
        }
        // A missing reference is bound as NUMERIC NULL, so the nullable foreign key stays empty
        // instead of holding 0.
        if (uniqueidconfiguration.getBusinessUnit() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, uniqueidconfiguration.getBusinessUnit().getID());
        }
        stmt.setInt(index++, uniqueidconfiguration.getPackageType());
        stmt.setInt(index++, uniqueidconfiguration.getType());
        stmt.setInt(index++, uniqueidconfiguration.getLength());
        stmt.setString(index++, uniqueidconfiguration.getMinimumRange());

        stmt.setString(index++, uniqueidconfiguration.getMaximumRange());
        stmt.setString(index++, uniqueidconfiguration.isPrimaryID() ? "Y" : "N");

        stmt.setDouble(index++, uniqueidconfiguration.getPurchasePrice());
        if (uniqueidconfiguration.getSupplier() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {

            stmt.setLong(index++, uniqueidconfiguration.getSupplier().getID());
        }
        if (uniqueidconfiguration.getCurrency() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {

            stmt.setLong(index++, uniqueidconfiguration.getCurrency().getID());
        }
        stmt.setString(index++, uniqueidconfiguration.isGenerateIDCodes() ? "Y" : "N");
        stmt.setInt(index++, uniqueidconfiguration.getFormat());
        // The audit columns take the caller's system user ID and the current server time, never
        // the values held in the object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND; the row count of an insert
        // is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, UniqueIdConfiguration po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, UniqueIdConfiguration po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    public void createSequence(String extracode, String bucode, String startValue,
                               String endValue) throws ServerArchipelException {

        createSequenceOracle(extracode, bucode, startValue, endValue);
    }

    /**
     * This calls PACK_UTILITIES.CREATEIDCODESEQUENCE with nine strings: the sequence prefix, the
     * package type as text, the table and ID column holding codes of that type, the business unit
     * code or CONTAINER, the two range bounds, the business unit column name, and an empty last
     * argument.
     */
    public void createSequenceOracle(String extracode, String bucode, String startValue,
                                     String endValue) throws ServerArchipelException {
        Connection conn;
        CallableStatement stmt = null;
        try {
            String tableName = "UNIQUEITEM";
            String primaryid = "PRIMARYID";
            // The package type text selects the table: 2 uses ACTIVESTOCKLOCATION with its
            // UNIQUEID column, 3 CONTAINER, 4 UNIQUEBUNDLE and 5 UNIQUERESIDENTIALITEM. Any other
            // value keeps UNIQUEITEM, and only type 2 changes the column from PRIMARYID.
            if (extracode.equals("2")) {
                tableName = "ACTIVESTOCKLOCATION";
                primaryid = "UNIQUEID";
            }
            if (extracode.equals("3")) {
                tableName = "CONTAINER";
            }
            if (extracode.equals("4")) {
                tableName = "UNIQUEBUNDLE";
            }
            if (extracode.equals("5")) {
                tableName = "UNIQUERESIDENTIALITEM";
            }
            String sqlStr = "{call PACK_UTILITIES.CREATEIDCODESEQUENCE(" + getParams(9) + ")} ";
            conn = Transaction.getConnection();
            stmt = conn.prepareCall(sqlStr);
            stmt.setString(1, "SEQ_UNIQUEITEM");
            stmt.setString(2, extracode);
            stmt.setString(3, tableName);
            stmt.setString(4, primaryid);
            stmt.setString(5, bucode);
            stmt.setString(6, startValue);
            stmt.setString(7, endValue);
            stmt.setString(8, "BUSINESSUNIT_ID");
            stmt.setString(9, "");
            stmt.execute();
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handleWithLogOnly(sqle, sqle.getMessage());
            throw new ServerArchipelException("", sqle.getMessage());
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    private void dropSequence(String seqName) throws SQLException {
        dropSequenceOracle(seqName);
    }

    /**
     * The DROP SEQUENCE statement is built by concatenation, because a sequence name cannot be a
     * bind parameter. Any SQLException, for example when the sequence does not exist, is
     * discarded, so the caller goes on whether or not the drop worked.
     */
    private void dropSequenceOracle(String seqName) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = Transaction.getConnection();
        String sqlStatement = "drop sequence ".concat(seqName);
        try {

            stmt = conn.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
        } catch (SQLException e) {
            // a failed drop is ignored without logging
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * This returns the other configurations with the same package type whose range overlaps
     * minValue to maxValue and whose MINIMUMRANGE has the same length as minValue. When bu_id is
     * positive, they must also have the same business unit. Two ranges overlap when each starts no
     * later than the other ends. For example, a new range 100-199 and an existing range 150-300
     * give 150 <= 199 and 300 >= 100, so the existing row is returned.
     */
    @Override
    public ArrayList checkOverlapMinMaxRanges(long id, long bu_id, String minValue, String maxValue,
                                              int type) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "SELECT A.UNIQUEIDCONFIGURATION_ID,A.PACKAGETYPE,A.TYPE,A.LENGTH,A.MINIMUMRANGE,A.MAXIMUMRANGE,A.BUSINESSUNIT_ID,BUSINESSUNIT.CODE, A.GENERATEIDCODES FROM UNIQUEIDCONFIGURATION A " +
                            "left outer join BUSINESSUNIT on A.BUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID WHERE A.UNIQUEIDCONFIGURATION_ID != ? AND A.MINIMUMRANGE <= ? AND A.MAXIMUMRANGE >= ? AND " +
                            getSQLLenghtFunction() + "(MINIMUMRANGE) =  ?" + " AND A.PACKAGETYPE = ? ";
            if (bu_id > 0) {
                sqlStatement += " AND A.BUSINESSUNIT_ID = ?  ";
            }
            stmt = con.prepareStatement(sqlStatement);
            // Placeholders are bound in SQL order: maxValue is compared with MINIMUMRANGE and
            // minValue with MAXIMUMRANGE, which is the overlap test. Binding id as position 1
            // keeps the configuration being edited from matching itself.
            stmt.setLong(1, id);
            stmt.setString(2, maxValue);
            stmt.setString(3, minValue);
            stmt.setInt(4, minValue.length());
            stmt.setInt(5, type);
            // The business unit goes to position 6 only when its filter was appended; a bu_id of 0
            // or less compares across all business units.
            if (bu_id > 0) {
                stmt.setLong(6, bu_id);
            }
            rs = stmt.executeQuery();
            ArrayList all = new ArrayList();
            while (rs.next()) {
                long id2 = rs.getLong(1);
                UniqueIdConfiguration uniqueidconfiguration = new UniqueIdConfiguration(id2);
                uniqueidconfiguration.setPackageType(rs.getInt(2));
                uniqueidconfiguration.setType(rs.getInt(3));
                uniqueidconfiguration.setLength(rs.getInt(4));
                uniqueidconfiguration.setMinimumRange(rs.getString(5));
                uniqueidconfiguration.setMaximumRange(rs.getString(6));
                BusinessUnit bu = null;
                long buID = rs.getLong(7);
                if (!rs.wasNull()) {
                    bu = new BusinessUnit(buID);
                    bu.setCode(rs.getString(8));
                }
                uniqueidconfiguration.setBusinessUnit(bu);
                uniqueidconfiguration.setGenerateIDCodes(rs.getString(9).equals("Y"));
                all.add(uniqueidconfiguration);
            }
            return all;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // This null is reached only when the handler returns after an exception.
        return null;
    }

    /**
     * This checks only configurations that generate codes, for the package type and code length,
     * across all business units. The three OR branches catch an existing minimum inside the new
     * range, an existing maximum inside it, and an existing range enclosing it, with to_number
     * comparing the bounds as numbers. For example, a new range 100-199 against an existing range
     * 50-120 matches the second branch, because 120 lies in 100..199.
     */
    @Override
    public boolean existsRangesOverlapForType(long id, String minValue, String maxValue,
                                              int type) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                    "select uic.minimumrange, uic.*\n" + "  from uniqueidconfiguration uic\n" + "   where uic.packagetype = ?\n" + "   and uic.generateidcodes = 'Y'\n" + " and " + getSQLLenghtFunction() + "(MINIMUMRANGE) =  ? " + "  " +
                            "and ((to_number(uic.minimumrange) >= ? and to_number(uic.minimumrange) <= ?) or\n" +
                            "      (to_number(uic.maximumrange) >= ? and to_number(uic.maximumrange) <= ?) or \n" +
                            "      (to_number(uic.minimumrange) <= ? and to_number(uic.maximumrange) >= ?))\n";
            // An id of -1 marks a configuration not yet saved; any other id excludes that
            // configuration's own row from the check.
            if (id != -1) {
                sqlStatement += " and uic.uniqueidconfiguration_id != ?";
            }

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, type);
            stmt.setLong(index++, minValue.length());
            stmt.setString(index++, minValue);
            stmt.setString(index++, maxValue);
            stmt.setString(index++, minValue);
            stmt.setString(index++, maxValue);
            stmt.setString(index++, minValue);
            stmt.setString(index++, maxValue);
            if (id != -1) {
                stmt.setLong(index++, id);
            }
            rs = stmt.executeQuery();
            return rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return true;
    }

    /**
     * This counts the ID codes of the given length already present from minValue to maxValue, and
     * stores the count, smallest code and largest code on config. Later assignments override
     * earlier ones: UNIQUEITEM or SECONDARYUNIQUEITEM by the primary flag, then type 5 uses the
     * residential tables, 3 CONTAINER or SECONDARYCONTAINER, 2 ACTIVESTOCKLOCATION and 4
     * UNIQUEBUNDLE whatever the flag, and 8 BAGTAG when the module exists.
     */
    public void countIDCodesInUse(boolean primary, long bu_id, String minValue, String maxValue, int length,
                                  UniqueIdConfiguration config) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // For digit codes, the equal-length filter makes the string range test match numeric
            // order. For example, '0999' and '1000' both have length 4 and sort correctly, whereas
            // without the filter '99' would count as inside '1000' to '9999'.
            String sqlStatement =
                    "SELECT count(*),min(PRIMARYID),max(PRIMARYID) FROM UNIQUEITEM A WHERE A.BUSINESSUNIT_ID = ? AND A" +
                            ".PRIMARYID >= ? AND A.PRIMARYID <= ? AND " + getSQLLenghtFunction() + "(A.PRIMARYID) = ?";
            if (!primary) {
                sqlStatement =
                        "SELECT count(*),min(SECONDARYID),max(SECONDARYID) FROM SECONDARYUNIQUEITEM A WHERE A" +
                                ".BUSINESSUNIT_ID = ? AND A.SECONDARYID >= ? AND A.SECONDARYID <= ? AND " +
                                getSQLLenghtFunction() + "(A.SECONDARYID) = ?";
            }
            if (config.getPackageType() == 5) {
                if (primary) {
                    sqlStatement =
                            "SELECT count(*),min(PRIMARYID),max(PRIMARYID) FROM UNIQUERESIDENTIALITEM A WHERE A" +
                                    ".BUSINESSUNIT_ID = ? AND A.PRIMARYID >= ? AND A.PRIMARYID <= ? AND " +
                                    getSQLLenghtFunction() + "(A.PRIMARYID) = ?";
                } else {
                    sqlStatement =
                            "SELECT count(*),min(SECONDARYID),max(SECONDARYID) FROM SECONDARYIDRESIDENTIALITEM A WHERE " +
                                    "A.BUSINESSUNIT_ID = ? AND A.SECONDARYID >= ? AND A.SECONDARYID <= ? AND " +
                                    getSQLLenghtFunction() + "(A.SECONDARYID) = ?";
                }
            }

            if (config.getPackageType() == 3) {
                sqlStatement =
                        "SELECT COUNT(*), MIN(C.PRIMARYID), MAX(C.PRIMARYID) FROM CONTAINER C WHERE C.PRIMARYID >= ? " +
                                "AND " +
                                "C.PRIMARYID <= ? AND " + getSQLLenghtFunction() + "(C.PRIMARYID) = ? ";

                if (!primary) {
                    sqlStatement = "select count(*), min(t.secondaryid), max(t.secondaryid) from secondarycontainer t " +
                            "where t.secondaryid >= ? and t.secondaryid <= ? and " + getSQLLenghtFunction() +
                            "(t.secondaryid) = ? ";
                }
            }

            if (config.getPackageType() == 2) {
                sqlStatement =
                        "select COUNT(*), MIN(T.UNIQUEID), MAX(T.UNIQUEID) from ACTIVESTOCKLOCATION T WHERE T" +
                                ".BUSINESSUNIT_ID = ? AND T.UNIQUEID >= ? AND T.UNIQUEID <= ? AND " +
                                getSQLLenghtFunction() + "(T.UNIQUEID) = ? ";
            }

            if (config.getPackageType() == 4) {
                sqlStatement =
                        "SELECT COUNT(*), MIN(C.PRIMARYID), MAX(C.PRIMARYID) FROM UNIQUEBUNDLE C WHERE C" +
                                ".BUSINESSUNIT_ID = ? AND  C.PRIMARYID >= ? AND C.PRIMARYID <= ? AND " +
                                getSQLLenghtFunction() + "(C.PRIMARYID) = ? ";
            }

            if (config.getPackageType() == 8 && hasBagTags()) {
                sqlStatement =
                        "SELECT COUNT(*), MIN(B.PRIMARYID), MAX(B.PRIMARYID) FROM BAGTAG B WHERE " +
                                "B.PRIMARYID >= ? AND B.PRIMARYID <= ? AND " + getSQLLenghtFunction() + "(B.PRIMARYID) = " +
                                "? ";
            }

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The container and bag tag queries have no business unit placeholder, so binding
            // starts with the range; every other variant binds bu_id at position 1. Package type 8
            // without the module keeps the default item query and therefore binds bu_id.
            if (config.getPackageType() == 3 || (config.getPackageType() == 8 && hasBagTags())) {
                // these package types are not filtered by business unit
            } else {
                stmt.setLong(index++, bu_id);
            }
            stmt.setString(index++, minValue);
            stmt.setString(index++, maxValue);
            stmt.setInt(index++, length);
            rs = stmt.executeQuery();
            // An aggregate without GROUP BY always returns one row; when nothing matches, the
            // count is 0 and the minimum and maximum are NULL.
            if (rs.next()) {

                config.setNrIDCodesInUse(rs.getLong(1));
                config.setMinIDCodesInUse(rs.getString(2));
                config.setMaxIDCodesInUse(rs.getString(3));

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * This reports whether a secondary configuration (PRIMARYID = 'N') exists for the package
     * type. For types 1 and 5, it must belong to the session's current business unit; for any
     * other type, only configurations whose business unit is NULL or 0, read through nvl, count.
     * Criteria from sc are appended and bound after the fixed parameters.
     */
    @Override
    public boolean isSecondaryIdCodeConfigured(int packageType,
                                               SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                    "SELECT A.UNIQUEIDCONFIGURATION_ID FROM UNIQUEIDCONFIGURATION A WHERE A.PACKAGETYPE = ? AND A" +
                            ".PRIMARYID = 'N' AND ";
            if (packageType == 1 || packageType == 5) {
                sqlStatement += " A.BUSINESSUNIT_ID = ? ";
            } else {
                sqlStatement += " nvl(A.BUSINESSUNIT_ID, 0) = 0 ";
            }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            stmt.setInt(i++, packageType);
            if (packageType == 1 || packageType == 5) {
                stmt.setLong(i++, getSession().getCurrentBusinessUnit().getID());
            }
            if (sqlWhere != null) {
                doBindVariables(i++, stmt, sc);
            }

            rs = stmt.executeQuery();
            return rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Property names map to the columns used in this class's queries, all under alias A except
     * bu_plantID. That one names BUSINESSUNIT.PLANT_ID, so it resolves only where BUSINESSUNIT is
     * joined, as in getCollection. An unknown name throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("packageType")) {
            return "A.PACKAGETYPE";
        }
        if (property.equals("type")) {
            return "A.TYPE";
        }
        if (property.equals("generateIDCodes")) {
            return "A.GENERATEIDCODES";
        }
        if (property.equals("id")) {
            return "A.UNIQUEIDCONFIGURATION_ID";
        } else if (property.equals("businessUnit")) {
            return "A.BUSINESSUNIT_ID";
        } else if (property.equals("minimumRange")) {
            return "A.MINIMUMRANGE";
        } else if (property.equals("maximumRange")) {
            return "A.MAXIMUMRANGE";
        } else if (property.equals("primaryID")) {
            return "A.PRIMARYID";
        } else if (property.equals("bu_plantID")) {
            return "BUSINESSUNIT.PLANT_ID";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    /**
     * This returns only the ID and length of a configuration for the session's current business
     * unit and the package type, or null when none matches. Type 7 skips the GENERATEIDCODES = 'Y'
     * filter. With no ORDER BY, when several rows match, the first one the database returns is
     * used.
     */
    @Override
    public UniqueIdConfiguration getGenerateConfiguration(int packageType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        UniqueIdConfiguration configuration = null;
        try {
            String sqlStatement =
                    "SELECT UNIQUEIDCONFIGURATION_ID,LENGTH FROM UNIQUEIDCONFIGURATION  WHERE BUSINESSUNIT_ID = ? " +
                    "AND PACKAGETYPE = ? " + (packageType != 7 ? "AND GENERATEIDCODES = 'Y'" : "");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
            stmt.setInt(2, packageType);

            rs = stmt.executeQuery();
            if (rs.next()) {
                long id = rs.getLong(1);
                configuration = new UniqueIdConfiguration(id);
                configuration.setLength(rs.getInt(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return configuration;
    }

    /**
     * This collects the distinct code lengths configured for a package type, in ascending order. A
     * plant_id of -1 covers every configuration; any other value keeps only configurations whose
     * business unit belongs to that plant, which also drops those without a business unit.
     */
    @Override
    public ArrayList<Integer> getAllDistinctIDLengths(long plant_id, int type) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement;
            if (plant_id != -1) {
                sqlStatement =
                        "SELECT DISTINCT A.LENGTH  FROM UNIQUEIDCONFIGURATION A WHERE " +
                                " A.PACKAGETYPE = ? AND A.BUSINESSUNIT_ID in (select B.BUSINESSUNIT_ID FROM " +
                                "BUSINESSUNIT B WHERE B.PLANT_ID = ? ) "
                                + " ORDER BY A.LENGTH ";
            } else {
                sqlStatement =
                        "SELECT DISTINCT A.LENGTH  FROM UNIQUEIDCONFIGURATION A WHERE " + " A.PACKAGETYPE = ? "
                                + " ORDER BY A.LENGTH ";
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, type);
            if (plant_id != -1) {
                stmt.setLong(2, plant_id);
            }
            rs = stmt.executeQuery();
            ArrayList<Integer> all = new ArrayList<Integer>();
            while (rs.next()) {
                all.add(rs.getInt(1));
            }
            return all;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    /**
     * This finds the configuration of the business unit and package type whose length equals the
     * code's length and whose string range contains the code. For example, '12345' matches a
     * length-5 configuration with range '10000' to '19999'. Null or blank codes return null
     * without a query; only the first matching row is used.
     */
    @Override
    public UniqueIdConfiguration getMatchedConfigurationForIDCode(long businessUnitID, int packageType,
                                                                  String IDCode) throws ServerArchipelException {
        if (IDCode == null || IDCode.trim().equalsIgnoreCase("")) {
            return null;
        }
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        UniqueIdConfiguration configuration = null;
        try {
            String sqlStatement =
                    "select uic.uniqueidconfiguration_id, uic.type, uic.primaryid, uic.generateidcodes \n" +
                            "from uniqueidconfiguration uic \n" + "where uic.businessunit_id = ? \n" +
                            "      and uic.packagetype = ? \n" + "      and uic.length = ? \n" +
                            "      and uic.minimumrange <= ? and ? <= uic.maximumrange";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, businessUnitID);
            stmt.setInt(idx++, packageType);
            stmt.setInt(idx++, IDCode.length());
            stmt.setString(idx++, IDCode);
            stmt.setString(idx++, IDCode);

            rs = stmt.executeQuery();
            if (rs.next()) {
                idx = 1;
                configuration = new UniqueIdConfiguration(rs.getLong(idx++));
                configuration.setType(rs.getInt(idx++));
                configuration.setPrimaryID("Y".equals(rs.getString(idx++)));
                configuration.setGenerateIDCodes("Y".equals(rs.getString(idx++)));
                // The package type is not selected, so it is copied from the argument the match
                // was made with.
                configuration.setPackageType(packageType);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return configuration;
    }

    /**
     * This works like getGenerateConfiguration, but with an explicit business unit instead of the
     * session's; type 7 again skips the generate filter and the first matching row wins.
     */
    @Override
    public UniqueIdConfiguration getGenerateConfigurationBU(int packageType, long buID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        UniqueIdConfiguration configuration = null;
        try {
            String sqlStatement =
                    "SELECT UNIQUEIDCONFIGURATION_ID,LENGTH FROM UNIQUEIDCONFIGURATION  WHERE BUSINESSUNIT_ID = ? " +
                    "AND PACKAGETYPE = ? " + (packageType != 7 ? "AND GENERATEIDCODES = 'Y'" : "");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, buID);
            stmt.setInt(2, packageType);

            rs = stmt.executeQuery();
            if (rs.next()) {
                long id = rs.getLong(1);
                configuration = new UniqueIdConfiguration(id);
                configuration.setLength(rs.getInt(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return configuration;
    }

    /**
     * This lists every configuration of the package type with its ID, length and range, across
     * business units and whatever the generate flag. The list is created before the query, so no
     * matches, or an exception the handler returns from, give an empty list rather than null.
     */
    @Override
    public ArrayList getConfigurationForPackingAssistant(int packageType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList all = new ArrayList<UniqueIdConfiguration>();
        try {
            String sqlStatement =
                    "SELECT UNIQUEIDCONFIGURATION_ID, LENGTH, MINIMUMRANGE, MAXIMUMRANGE FROM UNIQUEIDCONFIGURATION " +
                            " WHERE PACKAGETYPE = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, packageType);
            rs = stmt.executeQuery();
            while (rs.next()) {
                long id = rs.getLong(1);
                UniqueIdConfiguration uniqueidconfiguration = new UniqueIdConfiguration(id);
                uniqueidconfiguration.setLength(rs.getInt(2));
                uniqueidconfiguration.setMinimumRange(rs.getString(3));
                uniqueidconfiguration.setMaximumRange(rs.getString(4));
                all.add(uniqueidconfiguration);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return all;
    }

    /**
     * This is true when any configuration of package type 3 exists, whatever its business unit or
     * flags.
     */
    @Override
    public boolean existsConfigurationForContainers() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                    "SELECT 1 FROM UNIQUEIDCONFIGURATION  WHERE PACKAGETYPE = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, 3);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * The query groups the types configured for the business unit and package type into one row of
     * primary codes (Y) and one row of secondary codes (N), with type 1 as B and type 2 as C.
     * Sorting primaryid in descending order puts the Y row first; both rows must exist in that
     * order, or an exception is thrown. On Oracle 11.2 or later, listagg joins the codes sorted,
     * for example 'B,C'; older versions use stragg.
     */
    @Override
    public int getModeForAssignChipScan(long buID, int packageType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int mode = 1;
        try {
            String sqlStatement =
                    "SELECT primaryid, "
                            + (AppServer.getInstance().isOracleVersionGreaterOrEqualWith(11, 2) ? "listagg(code, ',') " +
                    "WITHIN GROUP(ORDER BY code)" : "stragg(code)")
                            + " codes "
                            + "  FROM (select distinct decode(uidc.type, 1, 'B', 2, 'C') code, " +
                            "                        uidc.primaryid          " +
                            " from uniqueidconfiguration uidc         " + " where uidc.packagetype = ? " + " " +
                            "  and uidc.type in (1, 2) " + " and uidc.businessunit_id = ?) " +
                            " GROUP BY primaryid " + " order by primaryid desc";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, packageType);
            stmt.setLong(2, buID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new ServerArchipelException("");
            }
            String primaryId = rs.getString(1);
            if (!primaryId.equalsIgnoreCase("Y")) {
                throw new ServerArchipelException("");
            }
            primaryId = rs.getString(2);
            if (!rs.next()) {
                throw new ServerArchipelException("");
            }
            String secondaryId = rs.getString(1);
            if (!secondaryId.equalsIgnoreCase("N")) {
                throw new ServerArchipelException("");
            }
            secondaryId = rs.getString(2);

            // A single code used on both sides, such as primary B with secondary B, is rejected.
            if ((primaryId.length() == 1) && (primaryId.equalsIgnoreCase(secondaryId))) {
                throw new ServerArchipelException("");
            }
            // Worked cases: primary B gives 2 whether the secondary is C or B,C, and B,C with
            // secondary C also gives 2. Primary C, or B,C with secondary B, gives 1.
            if (primaryId.equalsIgnoreCase("B") ||
                    (primaryId.equalsIgnoreCase("B,C") && secondaryId.equalsIgnoreCase("C"))) {
                mode = 2;
            }
            if (primaryId.equalsIgnoreCase("C") ||
                    (primaryId.equalsIgnoreCase("B,C") && secondaryId.equalsIgnoreCase("B"))) {
                mode = 1;
            }
            // When both sides hold B,C, the company short name decides: CustomerCode.AMM gives 1,
            // CustomerCode.DFD gives 2, and any other name keeps the default 1.
            if (primaryId.equalsIgnoreCase("B,C") && secondaryId.equalsIgnoreCase("B,C")) {
                String companyName = AppServer.getInstance().getCompanyShortName();
                if (CustomerCode.AMM.getCode().equalsIgnoreCase(companyName)) {
                    mode = 1;
                }
                if (CustomerCode.DFD.getCode().equalsIgnoreCase(companyName)) {
                    mode = 2;
                }
            }
        } catch (Exception e) {
            // If the handler returns after any of the exceptions above, the default mode 1 is
            // returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return mode;
    }

    /**
     * Like getGenerateConfiguration, but without a business unit filter, so any configuration of
     * the package type in the database can be returned; type 7 again skips the generate flag.
     */
    @Override
    public UniqueIdConfiguration getGenerateConfigurationForDatabase(int packageType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        UniqueIdConfiguration configuration = null;
        try {
            String sqlStatement =
                    "SELECT UNIQUEIDCONFIGURATION_ID,LENGTH FROM UNIQUEIDCONFIGURATION  WHERE PACKAGETYPE = ? " +
                    (packageType != 7 ? "AND GENERATEIDCODES = 'Y'" : "");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, packageType);

            rs = stmt.executeQuery();
            if (rs.next()) {
                long id = rs.getLong(1);
                configuration = new UniqueIdConfiguration(id);
                configuration.setLength(rs.getInt(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return configuration;
    }


    /**
     * This returns DTOs with ID, length, package type, range and ID code format. No plant or
     * business unit filter is applied: a packType of zero or less returns every row, otherwise
     * only that type. Nothing matching gives an empty list, not null.
     */
    @Override
    public List<UniqueIdConfigurationDTO> getConfigurationsForPlantAndPackType(int packType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<UniqueIdConfigurationDTO> all = new LinkedList<UniqueIdConfigurationDTO>();
        try {
            String sqlStatement =
                    "SELECT UIC.UNIQUEIDCONFIGURATION_ID,\r\n" +
                            "       UIC.LENGTH,\r\n" +
                            "       UIC.PACKAGETYPE,\r\n" +
                            "       UIC.MINIMUMRANGE,\r\n" +
                            "       UIC.MAXIMUMRANGE,\r\n" +
                            "\t\t\t\tUIC.IDCODEFORMAT\r\n" + "  FROM UNIQUEIDCONFIGURATION UIC\r\n";

            if (packType > 0) {
                sqlStatement += "  WHERE UIC.PACKAGETYPE = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            if (packType > 0) {
                stmt.setInt(idx++, packType);
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                UniqueIdConfigurationDTO uidc = new UniqueIdConfigurationDTO();
                uidc.setId(rs.getLong(1));
                uidc.setLength(rs.getInt(2));
                uidc.setPackageType(rs.getInt(3));
                uidc.setMinRange(rs.getString(4));
                uidc.setMaxRange(rs.getString(5));
                uidc.setIdcodeformat(rs.getInt(6));
                all.add(uidc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return all;
    }
}
