/*
 * Maps template lines to rows of CHARACTERISTICSTEMPLINE, where each row links one characteristics
 * template to one characteristic with a sequence number and an audit user and timestamp. A row is
 * keyed by the pair of template ID and characteristic ID, and the line object stores the
 * characteristic ID as its own ID and its template as the parent. The constructor hands the
 * insert, update and delete SQL to PDPOChild, which calls create and store with a prepared
 * statement; the other methods read and write rows directly through the connection from
 * Transaction. Every method sends failures to ExceptionHandlerServer.handle and closes its
 * statement in a finally block.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.garment.CharacteristicsTemplateLine;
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
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCharacteristicsTemplateLine extends PDPOChild<CharacteristicsTemplateLine>
        implements IPDCharacteristicsTemplateLine {

    /**
     * Sets the inherited LOAD and REMOVE_ALL statements after the superclass has received the
     * insert, update and delete SQL, so loadInfo and removeAllCharacteristicsTemplateLines depend
     * on this constructor having run.
     */
    public PDCharacteristicsTemplateLine() {
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        LOAD = getSQLSelectOneRecord();
        REMOVE_ALL = "delete from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ?";
    }

    /**
     * Both key columns come first and the non-key columns follow, which is the order loadInfo
     * relies on when it reuses its bind index to read the result.
     */
    private static String getSQLSelectOneRecord() {
        return " SELECT CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID,  SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP "
                + " from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ? and CHARACTERISTIC_ID = ? ";
    }

    /**
     * The always-true "0 = 0" condition lets getCollection append " AND " plus any extra criteria
     * without checking whether a WHERE clause already exists.
     */
    private static String getSQLSelectAll() {
        return " SELECT  CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID,  SEQUENCENUMBER "
                + " FROM CHARACTERISTICSTEMPLINE "
                + " WHERE  0 = 0 ";
    }

    /**
     * Key columns are bound first here, so createOrStore binds them at parameters 1 and 2 when
     * creating.
     */
    private static String getSQLInsert() {
        return "insert into CHARACTERISTICSTEMPLINE "
                + " (CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(5) + " )";
    }

    /**
     * Key columns are bound last here, after the three updated values, which is why createOrStore
     * moves them to parameters 4 and 5 when storing.
     */
    private static String getSQLUpdate() {
        return " update CHARACTERISTICSTEMPLINE set SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + "  where CHARACTERISTICSTEMPLATE_ID = ? and CHARACTERISTIC_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ? and CHARACTERISTIC_ID = ? ";
    }

    // used when doing searches
    @Override
    public ArrayList<CharacteristicsTemplateLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<CharacteristicsTemplateLine> al = null;

        try {
            // Criteria are only appended and bound when getSQLWhere returns a non-null clause;
            // otherwise every row in the table is returned.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // Fetch size is only a driver hint and may be zero, so it serves as a starting
            // capacity and not as a row count.
            al = new ArrayList<CharacteristicsTemplateLine>(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                CharacteristicsTemplateLine characteristicsTemplateLine = new CharacteristicsTemplateLine();
                // The template is created from its ID alone, and the characteristic ID becomes the
                // line's own ID; no characteristic data is loaded here, unlike loadAll.
                characteristicsTemplateLine.setCharacteristicsTemplate(new CharacteristicsTemplate(rs.getLong(idx++)));
                characteristicsTemplateLine.setID(rs.getLong(idx++));
                characteristicsTemplateLine.setSequenceNumber(rs.getShort(idx++));
                al.add(characteristicsTemplateLine);
            }
        } catch (Exception e) {
            // If handle returns instead of throwing, the method returns whatever al holds, which
            // is null when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList<CharacteristicsTemplateLine> loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<CharacteristicsTemplateLine> al = null;

        try {
            String sqlStatement = " SELECT  CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER "
                    + " FROM CHARACTERISTICSTEMPLINE "
                    + " WHERE  CHARACTERISTICSTEMPLATE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, parentID);
            rs = stmt.executeQuery();
            al = new ArrayList<CharacteristicsTemplateLine>(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                CharacteristicsTemplateLine characteristicsTemplateLine = new CharacteristicsTemplateLine();
                characteristicsTemplateLine.setCharacteristicsTemplate(new CharacteristicsTemplate(rs.getLong(idx++)));
                characteristicsTemplateLine.setID(rs.getLong(idx++));
                // The ID must already hold the characteristic ID before this call, because
                // genericLoadInfo is given the line together with Characteristic.class.
                genericLoadInfo(characteristicsTemplateLine, Characteristic.class);
                characteristicsTemplateLine.setSequenceNumber(rs.getShort(idx++));
                al.add(characteristicsTemplateLine);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Intentionally loads nothing; a line has no further detail beyond the columns read by
     * loadInfo.
     */
    @Override
    public void loadDetails(CharacteristicsTemplateLine po) throws ServerArchipelException {
    }

    @Override
    protected long create(PreparedStatement stmt, long parentId, CharacteristicsTemplateLine po, long sysUserID) throws SQLException {
        return createOrStore(stmt, parentId, po, sysUserID, true);
    }

    @Override
    protected void store(PreparedStatement stmt, long parentId, CharacteristicsTemplateLine po, long sysUserID) throws SQLException {
        createOrStore(stmt, parentId, po, sysUserID, false);
    }

    /**
     * One method serves both insert and update because both statements take the same five values,
     * only in a different order: on create the parameters are 1 template, 2 characteristic, 3
     * sequence, 4 user, 5 timestamp; on store they are 1 sequence, 2 user, 3 timestamp, 4
     * template, 5 characteristic. The line must have a non-null template. The returned id is
     * always 0, since the key is supplied by the caller and not generated.
     */
    public long createOrStore(PreparedStatement stmt, long parentId, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;

        CharacteristicsTemplateLine characteristicsTemplateLine = (CharacteristicsTemplateLine) po;

        if (createOperation) {
            stmt.setLong(index++, characteristicsTemplateLine.getCharacteristicsTemplate().getID());
            stmt.setLong(index++, characteristicsTemplateLine.getID());
        }

        stmt.setShort(index++, characteristicsTemplateLine.getSequenceNumber());
        stmt.setLong(index++, sysUserID);
        // Each call stamps the current time, so two saves of the same line record different
        // timestamps.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(index++, characteristicsTemplateLine.getCharacteristicsTemplate().getID());
            stmt.setLong(index++, characteristicsTemplateLine.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND, passed as the vendor code of
        // the SQLException; an insert is not checked this way.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) po;
        // Relies on the line's toString to identify it in the message.
        return "CharacteristicsTemplateLine " + ctl;
    }

    @Override
    protected long getParentID(PersistentObject po) {
        CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) po;
        // Returns -1 when the line has no template, as a value that cannot match a real parent ID.
        return (ctl.getCharacteristicsTemplate() != null) ? ctl.getCharacteristicsTemplate().getID() : -1;
    }

    @Override
    public void removeAllCharacteristicsTemplateLines(long characteristicsTemplateID, ArrayList characteristicsTemplateLines)
            throws ServerArchipelException {
        // The delete runs only when the caller passes a non-empty list, yet the list contents are
        // never used; every row of the template is removed regardless of which lines it holds.
        if (characteristicsTemplateLines == null || characteristicsTemplateLines.size() == 0) {
            return;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement(REMOVE_ALL);
            stmt.setLong(1, characteristicsTemplateID);

            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void addAllCharacteristicsTemplateLines(long characteristicsTemplateID, ArrayList characteristicsTemplateLines)
            throws ServerArchipelException {
        if (characteristicsTemplateLines == null || characteristicsTemplateLines.size() == 0) {
            return;
        }

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        // One timestamp is taken before the loop, so all lines inserted in one call share the same
        // TIMESTAMP value.
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());
        try {
            // A single prepared statement is rebound and executed once per line instead of being
            // prepared again for each row.
            stmt = con.prepareStatement("insert into CHARACTERISTICSTEMPLINE ( CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID,  SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)");

            Iterator it = characteristicsTemplateLines.iterator();
            while (it.hasNext()) {
                // Elements are cast without a type check; an element of another type raises
                // ClassCastException, which goes to the handler after earlier lines have already
                // been executed.
                CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) it.next();
                // lines flagged for deletion are not inserted
                if (ctl.getDbFlag() == 'D') {
                    continue;
                }

                stmt.setLong(1, characteristicsTemplateID);
                stmt.setLong(2, ctl.getID());
                stmt.setShort(3, ctl.getSequenceNumber());
                stmt.setLong(4, getSysUserID());
                stmt.setTimestamp(5, sysDate);

                stmt.executeUpdate();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public ArrayList loadAllCharacteristicsTemplateLines(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        try {
            // Rows come back ordered by sequence number, and the template ID is not selected, so
            // the returned lines have no template set.
            stmtLoadAll = con.prepareStatement(" SELECT CHARACTERISTIC_ID,  SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP "
                    + " from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ? "
                    + " order by sequencenumber");

            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();

            ArrayList al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                CharacteristicsTemplateLine ctl = new CharacteristicsTemplateLine();
                ctl.setID(rs.getLong(1));
                // Unlike loadAll, this uses genericLoad rather than genericLoadInfo for the
                // characteristic data.
                genericLoad(ctl, Characteristic.class);
                ctl.setSequenceNumber(rs.getShort(2));
                ctl.setSystemUserID(rs.getLong(3));
                ctl.setTimestamp(rs.getTimestamp(4));
                al.add(ctl);
            }
            return al;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            // Closes the statement and then the result set, and sends any failure during closing
            // to the handler as well.
            try {
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
                DbUtils.close(rs);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    @Override
    public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID,
                                                                                           boolean onlyActive)
            throws ServerArchipelException {
        // Delegates with onlyForFlexFields set to false, so characteristic data is loaded through
        // genericLoad.
        return getAllCharacteristicTemplatesLinesActive(characteristicTemplateID, onlyActive, false);
    }

    @Override
    public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID, boolean onlyActive, boolean onlyForFlexFields)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // Joins CHARACTERISTIC to pick up each characteristic's default number and string
            // values; when onlyActive is true an ACTIVE = 'Y' filter is added, otherwise all
            // linked characteristics are returned.
            String sql = " SELECT CTL.CHARACTERISTIC_ID,  CTL.SEQUENCENUMBER,  CTL.SYSTEMUSER_ID, CTL.TIMESTAMP, CH.DEFNUMBERVALUE, CH.DEFSTRINGVALUE "
                    + "  FROM CHARACTERISTICSTEMPLINE CTL, CHARACTERISTIC CH "
                    + " WHERE CTL.CHARACTERISTIC_ID = CH.CHARACTERISTIC_ID "
                    + " AND CTL.CHARACTERISTICSTEMPLATE_ID = ? " + (onlyActive ? " AND ACTIVE = 'Y' " : "")
                    + " ORDER BY CTL.SEQUENCENUMBER ";

            stmt = con.prepareStatement(sql);
            stmt.setLong(1, characteristicTemplateID);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                CharacteristicsTemplateLine ctl = new CharacteristicsTemplateLine(rs.getLong(1));

                // For flex fields, characteristic info and details are loaded in two separate
                // calls; otherwise the single genericLoad call is used.
                if (onlyForFlexFields) {
                    genericLoadInfo(ctl, Characteristic.class);
                    genericLoadDetails(ctl, Characteristic.class);
                } else {
                    genericLoad(ctl, Characteristic.class);
                }

                ctl.setSequenceNumber(rs.getShort(2));
                ctl.setSystemUserID(rs.getLong(3));
                ctl.setTimestamp(rs.getTimestamp(4));
                // getDouble returns 0 for a SQL NULL, so a missing default number cannot be told
                // apart from a default of zero, while getString returns null for a missing default
                // string.
                ctl.setDefNumberValue(rs.getDouble(5));
                ctl.setDefStringValue(rs.getString(6));
                al.add(ctl);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(CharacteristicsTemplateLine po) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The line must already carry its template and characteristic ID, because both are bound
        // as the key of LOAD.
        CharacteristicsTemplateLine ctl = po;
        int index = 1;

        try {
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(index++, ctl.getCharacteristicsTemplate().getID());
            stmt.setLong(index++, ctl.getID());

            rs = stmt.executeQuery();

            if (!rs.next()) {
                // A missing row is reported as NO_DATA_FOUND so callers get the same signal as a
                // failed update in createOrStore.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // index continues at the third column, after the two key columns
            ctl.setSequenceNumber(rs.getShort(index++));
            ctl.setSystemUserID(rs.getLong(index++));
            ctl.setTimestamp(rs.getTimestamp(index++));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public short getMaxSequenceNumberForCharacteristicTemplateID(long characteristicTemplateID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // MAX over no rows still returns one row holding NULL, and getShort turns that into 0;
            // a template with sequence numbers 10 and 20 gives 20, and an empty template gives 0.
            String sqlStatement = "select max(ctl.sequencenumber) "
                    + "  from characteristicstempline ctl "
                    + " where ctl.characteristicstemplate_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, characteristicTemplateID);
            rs = stmt.executeQuery();

            if (!rs.next()) {
                // Kept as a fallback for a result with no row at all; it gives the same 0 as an
                // empty template.
                return 0;
            }

            return rs.getShort(1);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            // Returned only if handle does not throw, which makes a failed query look the same as
            // a template with no lines.
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void deleteAllTempLinesForCharacteristicID(long characteristicID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // Removes the characteristic from every template it belongs to, not from a single
            // template.
            String sqlStatement = " delete from characteristicstempline ctl where ctl.characteristic_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, characteristicID);

            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }

    }
}
