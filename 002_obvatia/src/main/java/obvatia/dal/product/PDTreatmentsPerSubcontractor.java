/*
 * Reads and writes rows of TREATMENTSPERSUBCONTRACTOR, each linking a plant, a subcontractor and a
 * treatment type, as child records whose parent is the subcontractor. The constructor hands the
 * insert, update and delete SQL to PDPOChild. create and store receive an already prepared
 * statement, and both fill and run it through createOrStore. Reads use the connection held by the
 * current Transaction, and failures go to ExceptionHandlerServer rather than being thrown
 * directly.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Subcontractor;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDTreatmentsPerSubcontractor extends PDPOChild<TreatmentsPerSubcontractor> implements IPDTreatmentsPerSubcontractor {

    public PDTreatmentsPerSubcontractor() {
        // The SQL builders are static because Java does not allow instance methods in the
        // arguments to super(). Each statement's placeholder order must match the binding order in
        // createOrStore.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    @Override
    public ArrayList<TreatmentsPerSubcontractor> loadAll(long parentID) throws ServerArchipelException {
        // The connection belongs to the current Transaction, so only the statement and result set
        // are closed below, not the connection.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            String loadAll = getSQLSelectAll();

            stmtLoadAll = con.prepareStatement(loadAll);

            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();
            // One object is built per row of the subcontractor, and an empty result gives an empty
            // list.
            while (rs.next()) {
                long ID = rs.getLong(1);
                // i ends at 2 so reading starts after the ID already taken from column 1. The
                // remaining columns follow getSQLSelectAll: plant 2, subcontractor 3, treatment
                // type 4, user 5, timestamp 6.
                int i = 1;
                i++;
                TreatmentsPerSubcontractor obj = new TreatmentsPerSubcontractor(ID);
                // The related plant, subcontractor and treatment type objects are built from their
                // IDs alone.
                obj.setPlant(new Plant(rs.getLong(i++)));
                obj.setSubcontractor(new Subcontractor(rs.getLong(i++)));
                obj.setTreatmentType(new TreatmentType(rs.getLong(i++)));
                obj.setSystemUserID(rs.getLong(i++));
                obj.setTimestamp(rs.getTimestamp(i++));

                al.add(obj);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtLoadAll);
        }

        return al;
    }

    @Override
    public void load(TreatmentsPerSubcontractor obj) throws ServerArchipelException {
        int i = 1;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(i++, obj.getID());
            rs = stmt.executeQuery();
            // A missing row is raised as an SQLException with the NO_DATA_FOUND state, which the
            // catch below then passes to ExceptionHandlerServer like any other failure.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Reset to 2 to skip the ID column, since obj already holds that ID.
            i = 2;
            obj.setPlant(new Plant(rs.getLong(i++)));
            obj.setSubcontractor(new Subcontractor(rs.getLong(i++)));
            obj.setTreatmentType(new TreatmentType(rs.getLong(i++)));
            obj.setSystemUserID(rs.getLong(i++));
            obj.setTimestamp(rs.getTimestamp(i++));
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
     * Create binds the six insert values as ID, plant, subcontractor, treatment type, user and
     * timestamp at positions 1 to 6. Store binds the same last five at 1 to 5 and the ID at 6 for
     * the WHERE clause. Returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, TreatmentsPerSubcontractor obj, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int i = 1;

        if (createOperation) {
            try {
                // Any failure while drawing the next key becomes an SQLException with a localized
                // message, so callers see a single exception type.
                id = getTableNextID(Transaction.getConnection(), "TREATMENTSPERSUBCONTRACTOR");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The new key is written back to obj, so the caller holds the persisted ID after
            // create.
            obj.setID(id);
            stmt.setLong(i, obj.getID());
            i++;
        }
        stmt.setLong(i++, obj.getPlant().getID());
        stmt.setLong(i++, obj.getSubcontractor().getID());
        stmt.setLong(i++, obj.getTreatmentType().getID());
        stmt.setLong(i++, sysUserID);
        // The timestamp is the server's current time, not a value taken from the object.
        stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(i++, obj.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that matches no row means the record is gone, so it is reported as
        // NO_DATA_FOUND.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, TreatmentsPerSubcontractor obj, long sysUserID) throws SQLException {
        return (createOrStore(stmt, parentID, obj, sysUserID, true));
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, TreatmentsPerSubcontractor obj, long sysUserID) throws SQLException {
        createOrStore(stmt, parentID, obj, sysUserID, false);
    }

    /**
     * The parent key is read from the object's subcontractor, not taken from the parentID passed
     * to create or store.
     */
    @Override
    public long getParentID(PersistentObject obj) {
        TreatmentsPerSubcontractor child;
        child = (TreatmentsPerSubcontractor) obj;
        // the subcontractor is the parent
        return (child.getSubcontractor().getID());
    }

    @Override
    public String getErrorMessage(PersistentObject obj) {
        TreatmentsPerSubcontractor child = (TreatmentsPerSubcontractor) obj;
        return (child.toString());
    }

    private static String getSQLSelectAll() {
        return (
 " select TREATMENTSPERSUBCONTRACTOR_ID, PLANT_ID, SUBCONTRACTOR_ID, TREATMENTTYPE_ID, SYSTEMUSER_ID, TIMESTAMP " +
 " from TREATMENTSPERSUBCONTRACTOR " +
 " where SUBCONTRACTOR_ID = ?");
    }

    private static String getSQLSelectOneRecord() {
        return (
 " select TREATMENTSPERSUBCONTRACTOR_ID, PLANT_ID, SUBCONTRACTOR_ID, TREATMENTTYPE_ID, SYSTEMUSER_ID, TIMESTAMP " +
 " from TREATMENTSPERSUBCONTRACTOR " +
 " where TREATMENTSPERSUBCONTRACTOR_ID = ? ");
    }

    private static String getSQLInsert() {
        return (
 " insert into TREATMENTSPERSUBCONTRACTOR " +
 " (TREATMENTSPERSUBCONTRACTOR_ID, PLANT_ID, SUBCONTRACTOR_ID, TREATMENTTYPE_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
 " values ( " + getParams(6) + " )");
    }

    private static String getSQLUpdate() {
        return (
 " update TREATMENTSPERSUBCONTRACTOR " +
 " set " +
 " PLANT_ID = ?, SUBCONTRACTOR_ID = ?, TREATMENTTYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
 " where TREATMENTSPERSUBCONTRACTOR_ID = ? ");
    }

    private static String getSQLDelete() {
        return (" delete from TREATMENTSPERSUBCONTRACTOR where TREATMENTSPERSUBCONTRACTOR_ID = ? ");
    }

    /**
     * Reads one row's user and timestamp and locks that row with FOR UPDATE until the surrounding
     * transaction ends.
     */
    private static String getLockAndGetUpdateInfo() {
        return (
 " select SYSTEMUSER_ID, TIMESTAMP" +
 " from TREATMENTSPERSUBCONTRACTOR" +
 " where TREATMENTSPERSUBCONTRACTOR_ID = ?" +
 " for update ");
    }

    /**
     * Deletes every link of one subcontractor in a single statement. Finding no rows is not
     * treated as an error.
     */
    @Override
    public void removeAllTreatmentsForSubcontractor(long subcontractorID) throws ServerArchipelException {

        PreparedStatement stmt = null;
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = "delete from TREATMENTSPERSUBCONTRACTOR TPSC where TPSC.SUBCONTRACTOR_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, subcontractorID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

}
