/*
 * Maps plant process records between the PLANTPROCESS table and PlantProcess objects, and runs the
 * related database work: status reads and bulk status changes for scheduled processing, a file
 * export of unexported isapexport rows, and calls to many stored procedures. Create and store
 * share one binder, createOrStore, whose bind order must follow the CREATE and STORE statements
 * set in the constructor. Before either runs, the actionsBefore hooks reject a second active row
 * of certain processes for the same plant. Every query uses the connection from
 * Transaction.getConnection() and closes its statement and result set in finally. Most failures go
 * to ExceptionHandlerServer, so many methods return a default such as false, 0, -1 or null when
 * the handler returns instead of throwing.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.BufferedWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public final class PDPlantProcessNew extends PersistenceDelegate<PlantProcess> implements IPDPlantProcess {

    /**
     * The column order in these statements fixes the bind and read order elsewhere. CREATE takes
     * plantprocess_id first and then 15 data columns. STORE takes the same 15 data columns and the
     * ID last, in its WHERE clause. LOAD reads the ID first. createOrStore and loadInfo index by
     * position, so adding a column means changing all of them together.
     */
    public PDPlantProcessNew() {
        CREATE = "insert into PLANTPROCESS (plantprocess_id, process_id, plant_id, frequency, starttime, status \t," +
                " scheduleddatetime, lastrun, PROCESSEDBYAPPSRV_ID, APPSERVERCLUSTER_ID, active, scheduledscript_id, " +
                "prescript_id, postscript_id, systemuser_id, timestamp) values ("+ getParams(16) +")";
        STORE = "update PLANTPROCESS set process_id = ?, plant_id = ?, frequency = ?, starttime = ?,  \tstatus = ?," +
                " scheduleddatetime = ?, lastrun = ?, PROCESSEDBYAPPSRV_ID = ?, APPSERVERCLUSTER_ID = ?," +
                " active = ?,  scheduledscript_id = ?, prescript_id = ?, postscript_id = ?, systemuser_id = ?," +
                "  \ttimestamp = ?   where plantprocess_id = ? ";
        LOAD = "select plantprocess_id, process_id, plant_id, frequency, starttime, status \t, scheduleddatetime, " +
                "lastrun, PROCESSEDBYAPPSRV_ID, APPSERVERCLUSTER_ID, active, scheduledscript_id, prescript_id, " +
                "postscript_id, systemuser_id, timestamp from PLANTPROCESS where plantprocess_id = ? ";
        REMOVE = "delete from PLANTPROCESS where plantprocess_id = ? ";
    }

    /**
     * Returns the plant processes matching the selection criteria. Process, plant, claiming server
     * and cluster are loaded through genericLoadInfo. The three scripts get their code and
     * description from the joined DATABASESCRIPT rows. The fixed WHERE 0 = 0 lets the criteria be
     * appended with AND without checking whether a clause already exists. Returns null if an
     * exception occurs before the list is made and the handler returns.
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PlantProcess> al = null;
        try {
                String sqlStatement = "SELECT plantprocess_id, process_id, plant_id, frequency, starttime, status, \n"
                    + "       scheduleddatetime, lastrun, PLANTPROCESS.PROCESSEDBYAPPSRV_ID, PLANTPROCESS.APPSERVERCLUSTER_ID, \n"
                    + "       PLANTPROCESS.active, scheduledscript_id, prescript_id, postscript_id, PLANTPROCESS.systemuser_id, PLANTPROCESS.timestamp \n"
                    + "       , s.code, s.description, pre.code, pre.description, post.code, post.description \n"
                    + " FROM PLANTPROCESS "
                    + " LEFT OUTER JOIN DATABASESCRIPT S ON PLANTPROCESS.SCHEDULEDSCRIPT_ID=S.DATABASESCRIPT_ID "
                    + " LEFT OUTER JOIN DATABASESCRIPT PRE ON PLANTPROCESS.PRESCRIPT_ID=PRE.DATABASESCRIPT_ID "
                    + " LEFT OUTER JOIN DATABASESCRIPT POST ON PLANTPROCESS.POSTSCRIPT_ID=POST.DATABASESCRIPT_ID "
                    + " LEFT OUTER JOIN APPLICATIONSERVER a ON PLANTPROCESS.PROCESSEDBYAPPSRV_ID = a.applicationserver_id "
                    + " LEFT OUTER JOIN APPSERVERCLUSTER ON APPSERVERCLUSTER.APPSERVERCLUSTER_ID = PLANTPROCESS.APPSERVERCLUSTER_ID "
                    + " WHERE 0 = 0 ";
            // When getSQLWhere returns null, the AND clause is not added and doBindVariables is
            // not called, so the clause text and the bound values must agree on whether any
            // parameters exist.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            // The fetch size only sets the list's initial capacity; it does not limit how many
            // rows are added.
            al = new ArrayList<PlantProcess>(rs.getFetchSize());
            while (rs.next()) {
                // Columns are read strictly by position. Columns 1 to 16 are the PLANTPROCESS
                // columns in select order, and 17 to 22 are code and description of the scheduled,
                // pre and post scripts.
                int idx = 1;
                PlantProcess plantprocess = new PlantProcess(rs.getLong(idx++));
                // getLong returns 0 for a NULL column, so the wasNull check that follows is what
                // tells a missing reference from an ID of 0. Each optional reference below uses
                // the same pair to leave the reference null.
                long id2 = rs.getLong(idx++);
                if (rs.wasNull())plantprocess.setProcess(null);
                else {
                    plantprocess.setProcess(new obvatia.bl.applicationaccess.Process(id2));
                    genericLoadInfo(plantprocess.getProcess());
                }
                // Plant is read without a null check, so a NULL plant_id gives a Plant with ID 0,
                // which genericLoadInfo is then asked to load.
                plantprocess.setPlant(new Plant(rs.getLong(idx++)));
                genericLoadInfo(plantprocess.getPlant());
                plantprocess.setFrequency(rs.getInt(idx++));
                plantprocess.setStartTime(rs.getTime(idx++));
                plantprocess.setStatus(rs.getInt(idx++));
                plantprocess.setScheduledDateTime(rs.getTimestamp(idx++));
                plantprocess.setLastRun(rs.getTimestamp(idx++));
                long id = rs.getLong(idx++);
                if (rs.wasNull())plantprocess.setProcessedByAppSrv(null);
                else {
                    plantprocess.setProcessedByAppSrv(new ApplicationServer(id));
                    genericLoadInfo(plantprocess.getProcessedByAppSrv());
                }
                long appServerClusterId = rs.getLong(idx++);
                if (rs.wasNull())plantprocess.setAppServerCluster(null);
                else {
                    plantprocess.setAppServerCluster(new AppServerCluster(appServerClusterId));
                    genericLoadInfo(plantprocess.getAppServerCluster());
                }
                // Active is stored as a Y/N string; anything other than "Y", including NULL, reads
                // as false.
                plantprocess.setActive("Y".equals(rs.getString(idx++)));
                id = rs.getLong(idx++);
                if (rs.wasNull())plantprocess.setScheduledScript(null);
                else plantprocess.setScheduledScript(new DatabaseScript(id));
                id = rs.getLong(idx++);
                if (rs.wasNull())plantprocess.setPreScript(null);
                else plantprocess.setPreScript(new DatabaseScript(id));
                id = rs.getLong(idx++);
                if (rs.wasNull())plantprocess.setPostScript(null);
                else plantprocess.setPostScript(new DatabaseScript(id));
                plantprocess.setSystemUserID(rs.getLong(idx++));
                plantprocess.setTimestamp(rs.getTimestamp(idx++));
                // A script's code and description are read only when its ID was not NULL;
                // otherwise both columns are skipped with idx++ so the following scripts still
                // line up. Example: a NULL scheduled script moves idx from 17 to 19, where the
                // prescript code is.
                if (plantprocess.getScheduledScript() != null) {
                    plantprocess.getScheduledScript().setCode(rs.getString(idx++));
                    plantprocess.getScheduledScript().setDescription(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }
                if (plantprocess.getPreScript() != null) {
                    plantprocess.getPreScript().setCode(rs.getString(idx++));
                    plantprocess.getPreScript().setDescription(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }
                if (plantprocess.getPostScript() != null) {
                    plantprocess.getPostScript().setCode(rs.getString(idx++));
                    plantprocess.getPostScript().setDescription(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }
                al.add(plantprocess);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills an existing PlantProcess from LOAD: binds its ID, runs the query and copies the
     * columns into it. Referenced objects are created with IDs only, and loadDetails loads them
     * afterwards. No row for that ID throws an SQLException carrying NO_DATA_FOUND.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, PlantProcess po) throws Exception {
        PlantProcess plantprocess = (PlantProcess) po;
        int idx = 1;
        // idx serves both the single bind parameter and the column reads. After parameter 1 is
        // bound it is 2, so reading starts at column 2 (process_id) and skips the plantprocess_id
        // the object already holds.
        stmt.setLong(idx ++, plantprocess.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (!rs.next())throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            // Unlike getCollection, process is read here without a null check. A NULL in that
            // column gives an object with ID 0, not null.
            plantprocess.setProcess(new obvatia.bl.applicationaccess.Process(rs.getLong(idx ++)));
            plantprocess.setPlant(new Plant(rs.getLong(idx ++)));
            plantprocess.setFrequency(rs.getInt(idx ++));
            plantprocess.setStartTime(rs.getTime(idx ++));
            plantprocess.setStatus(rs.getInt(idx ++));
            plantprocess.setScheduledDateTime(rs.getTimestamp(idx ++));
            plantprocess.setLastRun(rs.getTimestamp(idx ++));
            long id = rs.getLong(idx ++);
            if (rs.wasNull())plantprocess.setProcessedByAppSrv(null);
            else plantprocess.setProcessedByAppSrv(new ApplicationServer(id));
            id = rs.getLong(idx ++);
            if (rs.wasNull())plantprocess.setAppServerCluster(null);
            else plantprocess.setAppServerCluster(new AppServerCluster(id));
            // Same Y/N reading as in getCollection: only "Y" gives true.
            plantprocess.setActive("Y".equals(rs.getString(idx ++)));
            id = rs.getLong(idx ++);
            if (rs.wasNull())plantprocess.setScheduledScript(null);
            else plantprocess.setScheduledScript(new DatabaseScript(id));
            id = rs.getLong(idx ++);
            if (rs.wasNull())plantprocess.setPreScript(null);
            else plantprocess.setPreScript(new DatabaseScript(id));
            id = rs.getLong(idx ++);
            if (rs.wasNull())plantprocess.setPostScript(null);
            else plantprocess.setPostScript(new DatabaseScript(id));
            plantprocess.setSystemUserID(rs.getLong(idx ++));
            plantprocess.setTimestamp(rs.getTimestamp(idx ++));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Loads the full info of each object that loadInfo created with an ID only. Process and plant
     * are loaded unconditionally, so they must be set; every other reference is loaded only when
     * not null.
     */
    @Override
    public void loadDetails(PlantProcess po) throws ServerArchipelException {
        PlantProcess plantprocess = (PlantProcess) po;
        genericLoadInfo(plantprocess.getProcess());
        genericLoadInfo(plantprocess.getPlant());
        // The cluster is optional, so it is loaded only when set.
        if (plantprocess.getAppServerCluster() != null)genericLoadInfo(plantprocess.getAppServerCluster());
        if (plantprocess.getProcessedByAppSrv() != null)genericLoadInfo(plantprocess.getProcessedByAppSrv());
        if (plantprocess.getScheduledScript() != null)genericLoadInfo(plantprocess.getScheduledScript());
        if (plantprocess.getPreScript() != null)genericLoadInfo(plantprocess.getPreScript());
        if (plantprocess.getPostScript() != null)genericLoadInfo(plantprocess.getPostScript());
    }

    /**
     * Runs the three duplicate checks before an insert. The process ID sets they cover (1 to 4;
     * 141 and 142; 98, 99 and 145) do not overlap, so for a given row at most one check queries
     * the database. Each check throws ServerArchipelException with a localized message when it
     * finds a conflict, and each reads getProcess() without a null check.
     */
    @Override
    protected void actionsBeforeCreatePO(PlantProcess obj) throws ServerArchipelException {
        checkExistAnotherScheduledSQProcess(obj, true);
        checkExistAnotherScheduledProcess(obj, true);
        checkExistAnotherCreditCardTransactionProcess(obj, true);
    }

    /**
     * Same checks before an update. Passing false makes checkForAnotherSQProcess exclude the row's
     * own ID, so a stored row does not conflict with itself.
     */
    @Override
    protected void actionsBeforeStorePO(PlantProcess obj) throws ServerArchipelException {
        checkExistAnotherScheduledSQProcess(obj, false);
        checkExistAnotherScheduledProcess(obj, false);
        checkExistAnotherCreditCardTransactionProcess(obj, false);
    }

    /**
     * Keeps process IDs 98, 99 and 145 apart for one plant. Another active row of the same process
     * is always a conflict. Beyond that, 145 is blocked by an active 99 or 98 row, and 98 or 99 is
     * blocked by an active 145 row; 98 and 99 are not checked against each other. Unlike the other
     * two checks, it runs whether or not the object itself is active.
     */
    private void checkExistAnotherCreditCardTransactionProcess(PersistentObject obj, boolean createOperation) throws ServerArchipelException {
        PlantProcess plantprocess = (PlantProcess) obj;
        if ((plantprocess.getProcess().getID() == 145L) || (plantprocess.getProcess().getID() == 99L) || (plantprocess.getProcess().getID() == 98L)) {
            // messageType first names the object's own process for the same-process message. It is
            // reassigned below to name the alternative process being probed.
            String messageType = "";
            switch ((int) plantprocess.getProcess().getID()) {
                case 99:
                    messageType = getResourceBundle().getString("msgPDPlantProcess_CreditCardOrbital_Import");
                    break;
                case 98:
                    messageType = getResourceBundle().getString("msgPDPlantProcess_CreditCardOrbital_Export");
                    break;
                case 145:
                    messageType = getResourceBundle().getString("msgPDPlantProcess_CreditCardEbiz");
                    break;
            }
            if (checkForAnotherSQProcess(plantprocess, createOperation))throw new ServerArchipelException("\n" + getResourceBundle().getString("msgPDPlantProcess_7") + " " + messageType + " " + getResourceBundle().getString("msgPDPlantProcess_8"), "");
            // The probe carries the same plant and an alternative process, the two values
            // checkForAnotherSQProcess filters on.
            PlantProcess plantProcessAlternative = new PlantProcess();
            // Both 98 and 99 check against 145, while 145 checks against 99 and then 98.
            long alternativeProcessID = ((plantprocess.getProcess().getID() == 99L) || (plantprocess.getProcess().getID() == 98L)) ? 145L : 99L;
            plantProcessAlternative.setPlant(plantprocess.getPlant());
            plantProcessAlternative.setProcess(new obvatia.bl.applicationaccess.Process(alternativeProcessID));
            // For 98 or 99 the message names the 145 entry. For 145 it names the entry used for
            // 99's import, which matches the first alternative probed.
            switch ((int) plantprocess.getProcess().getID()) {
                case 99:
                    messageType = getResourceBundle().getString("msgPDPlantProcess_CreditCardEbiz");
                    break;
                case 98:
                    messageType = getResourceBundle().getString("msgPDPlantProcess_CreditCardEbiz");
                    break;
                case 145:
                    messageType = getResourceBundle().getString("msgPDPlantProcess_CreditCardOrbital_Import");
                    break;
            }
            if (checkForAnotherSQProcess(plantProcessAlternative, createOperation))throw new ServerArchipelException("\n" + getResourceBundle().getString("msgPDPlantProcess_7") + " " + messageType + " " + getResourceBundle().getString("msgPDPlantProcess_8"), "");
            // Process 145 needs a second probe, for 98, because the single alternative ID above
            // only covers 99. The same probe object is reused with its process replaced, and its
            // message names the export entry used for 98.
            if (plantprocess.getProcess().getID() == 145L) {
                plantProcessAlternative.setProcess(new obvatia.bl.applicationaccess.Process(98L));
                if (checkForAnotherSQProcess(plantProcessAlternative, createOperation))throw new ServerArchipelException("\n" + getResourceBundle().getString("msgPDPlantProcess_7") + " " + getResourceBundle().getString("msgPDPlantProcess_CreditCardOrbital_Export") + " " + getResourceBundle().getString("msgPDPlantProcess_8"), "");
            }
        }
    }

    /**
     * Allows only one active row among processes 141 and 142 per plant. An active row of the same
     * process, or of the other one, makes the create or store fail. Inactive objects skip the
     * check entirely, so saving an inactive row never conflicts here.
     */
    private void checkExistAnotherScheduledProcess(PersistentObject obj, boolean createOperation) throws ServerArchipelException {
        PlantProcess plantprocess = (PlantProcess) obj;
        if (plantprocess.isActive() && ((plantprocess.getProcess().getID() == 141L) || (plantprocess.getProcess().getID() == 142L))) {
            String messageType = "";
            switch ((int) plantprocess.getProcess().getID()) {
                case 141:
                    messageType = getResourceBundle().getString("msgPDPlantProcess_ChippingRatesStandard");
                    break;
                case 142:
                    messageType = getResourceBundle().getString("msgPDPlantProcess_ChippingRatesStock");
                    break;
            }
            if (checkForAnotherSQProcess(plantprocess, createOperation))throw new ServerArchipelException("\n" + getResourceBundle().getString("msgPDPlantProcess_7") + " " + messageType + " " + getResourceBundle().getString("msgPDPlantProcess_8"), "");
            PlantProcess plantProcessAlternative = new PlantProcess();
            // 141 probes 142, and any other ID (here only 142) probes 141. The switch below names
            // the probed process, not the object's own.
            long alternativeProcessID = ((plantprocess.getProcess().getID() == 141L)) ? 142L : 141L;
            plantProcessAlternative.setPlant(plantprocess.getPlant());
            plantProcessAlternative.setProcess(new obvatia.bl.applicationaccess.Process(alternativeProcessID));
            switch ((int) plantprocess.getProcess().getID()) {
                case 141:
                    messageType = getResourceBundle().getString("msgPDPlantProcess_ChippingRatesStock");
                    break;
                case 142:
                    messageType = getResourceBundle().getString("msgPDPlantProcess_ChippingRatesStandard");
                    break;
            }
            if (checkForAnotherSQProcess(plantProcessAlternative, createOperation))throw new ServerArchipelException("\n" + getResourceBundle().getString("msgPDPlantProcess_7") + " " + messageType + " " + getResourceBundle().getString("msgPDPlantProcess_8"), "");
        }
    }

    /**
     * Binds every column of CREATE or STORE in statement order and executes it. On create it first
     * takes a new ID from getTableNextID on the same transaction connection and sets it on the
     * object, so the object holds its ID even before the insert runs. On store the ID is bound
     * last, for the WHERE clause. Both paths bind 16 parameters: ID plus 15 columns, or 15 columns
     * plus ID. systemuser_id gets sysUserID and timestamp gets the current time, whatever the
     * object holds. An update that matches no row throws SQLException with NO_DATA_FOUND.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int idx = 1;
        PlantProcess plantprocess = (PlantProcess) po;
        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "PLANTPROCESS");
            stmt.setLong(idx ++, id);
            po.setID(id);
        }
        // Process and plant are bound without null checks, so both must be set before create or
        // store.
        stmt.setLong(idx ++, plantprocess.getProcess().getID());
        stmt.setLong(idx ++, plantprocess.getPlant().getID());
        stmt.setInt(idx ++, plantprocess.getFrequency());
        stmt.setTime(idx ++, plantprocess.getStartTime());
        stmt.setInt(idx ++, plantprocess.getStatus());
        stmt.setTimestamp(idx ++, plantprocess.getScheduledDateTime());
        stmt.setTimestamp(idx ++, plantprocess.getLastRun());
        if (plantprocess.getProcessedByAppSrv() == null)stmt.setNull(idx ++, java.sql.Types.NUMERIC);
        else stmt.setLong(idx ++, plantprocess.getProcessedByAppSrv().getID());
        // The cluster is optional and is bound as NULL when not set.
        if (plantprocess.getAppServerCluster() == null)stmt.setNull(idx ++, java.sql.Types.NUMERIC);
        else stmt.setLong(idx ++, plantprocess.getAppServerCluster().getID());
        // Active is written as "Y" or "N", the encoding that the readers and the active = 'Y'
        // filters in this class expect.
        stmt.setString(idx ++, plantprocess.isActive() ? "Y" : "N");
        if (plantprocess.getScheduledScript() == null)stmt.setNull(idx ++, java.sql.Types.NUMERIC);
        else stmt.setLong(idx ++, plantprocess.getScheduledScript().getID());
        if (plantprocess.getPreScript() == null)stmt.setNull(idx ++, java.sql.Types.NUMERIC);
        else stmt.setLong(idx ++, plantprocess.getPreScript().getID());
        if (plantprocess.getPostScript() == null)stmt.setNull(idx ++, java.sql.Types.NUMERIC);
        else stmt.setLong(idx ++, plantprocess.getPostScript().getID());
        stmt.setLong(idx ++, sysUserID);
        stmt.setTimestamp(idx ++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) stmt.setLong(idx ++, po.getID());
        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return po.getID();
    }

    @Override
    public long create(PreparedStatement stmt, PlantProcess po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, PlantProcess po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Translates a selection-criteria property name into the column used in getCollection's WHERE
     * clause. Some names are qualified with PLANTPROCESS because that query joins other tables, as
     * its own select list does for the same columns. Matching uses String.equals, so the key
     * "APPSERVERCLUSTER_ID" must arrive in upper case. Any other name throws
     * IllegalArgumentException, so a new filter property needs an entry here.
     */
    public String getDBColumnByProperty(String property) {
        if (property.equals("plant"))return "PLANT_ID";
        if (property.equals("APPSERVERCLUSTER_ID"))return "PLANTPROCESS.appservercluster_id";
        if (property.equals("active"))return "PLANTPROCESS.ACTIVE";
        if (property.equals("process"))return "PROCESS_ID";
        if (property.equals("status"))return "PLANTPROCESS.STATUS";
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Reads the status column of one plant process. A missing row raises
     * ExhaustedResultSetException inside the try, which goes to the handler like any other error.
     * If the handler returns, the result is 0.
     */
    public int getPlantProcessStatus(long plantProcessID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int status = 0;
        try {
            stmt = con.prepareStatement("SELECT status FROM plantprocess WHERE plantprocess_id = ?");
            stmt.setLong(1, plantProcessID);
            rs = stmt.executeQuery();
            if (!rs.next()) throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            status = rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return status;
    }

    /**
     * For processes 1 to 4, allows one active row per plant and process. Unlike the other two
     * checks, it does not probe any alternative process. sqType picks the localized name of the
     * process for the error message.
     */
    private void checkExistAnotherScheduledSQProcess(PersistentObject obj, boolean createOperation) throws ServerArchipelException {
        PlantProcess plantprocess = (PlantProcess) obj;
        if (plantprocess.isActive() && ((plantprocess.getProcess().getID() == 1L) || (plantprocess.getProcess().getID() == 2L) || (plantprocess.getProcess().getID() == 3L) || (plantprocess.getProcess().getID() == 4L))) {
            String sqType = "";
            switch ((int) plantprocess.getProcess().getID()) {
                case 1:
                    sqType = getResourceBundle().getString("msgPDPlantProcess_3");
                    break;
                case 2:
                    sqType = getResourceBundle().getString("msgPDPlantProcess_4");
                    break;
                case 3:
                    sqType = getResourceBundle().getString("msgPDPlantProcess_5");
                    break;
                case 4:
                    sqType = getResourceBundle().getString("msgPDPlantProcess_6");
                    break;
            }
            if (checkForAnotherSQProcess(plantprocess, createOperation))throw new ServerArchipelException("\n" + getResourceBundle().getString("msgPDPlantProcess_1") + " " + sqType + " " + getResourceBundle().getString("msgPDPlantProcess_2"), "");
        }
    }

    /**
     * Returns true when another active row exists for the object's plant and process. On create
     * every matching row counts; on store the object's own ID is excluded, so re-saving an
     * existing active row does not match itself. Finding no row throws
     * ExhaustedResultSetException, which the empty catch absorbs, leaving exists false. Other
     * errors go to the handler and, if it returns, also yield false.
     */
    private boolean checkForAnotherSQProcess(PlantProcess plantprocess, boolean createOperation) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean exists = false;
        try {
            String sqlStatement = "select plantprocess_id from plantprocess where plant_id = ? and process_id = ? and active = 'Y'";
            if (!createOperation) sqlStatement += " and plantprocess_id != ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantprocess.getPlant().getID());
            stmt.setLong(2, plantprocess.getProcess().getID());
            if (!createOperation) stmt.setLong(3, plantprocess.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            rs.getLong(1);
            exists = true;
        } catch (ExhaustedResultSetException e) {
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return exists;
    }

    /**
     * True when at least one plant process with status 1 is assigned to a cluster that contains
     * this application server. The server is matched by host name in upper case and by port, both
     * from AppServer, so a stored servername must be upper case to match. An error yields false if
     * the handler returns.
     */
    @Override
    public boolean isAnyProcessInProgress() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean exists = false;
        try {
            String sqlStatement = "select count(1) from plantprocess, applicationserver a, appserverclustercontent ascc "
                    + "where plantprocess.APPSERVERCLUSTER_ID = ascc.APPSERVERCLUSTER_ID "
                    + "      and ascc.applicationserver_id = a.applicationserver_id "
                    + "      and a.servername = ? "
                    + "      and a.serverport = ? "
                    + "      and plantprocess.status = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, AppServer.getInstance().getHostName().toUpperCase());
            stmt.setInt(2, AppServer.getInstance().getPortNumber());
            stmt.setLong(3, 1L);
            rs = stmt.executeQuery();
            if (!rs.next()) throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            exists = rs.getLong(1) > 0;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return exists;
    }

    /**
     * Sets status 3 and clears PROCESSEDBYAPPSRV_ID on every active row with status 1 that is
     * either unclaimed or claimed by this server, matched by the ID of the server's registered
     * database object. Rows claimed by other servers keep their status. The method does not
     * commit; the change stays in the current transaction.
     */
    @Override
    public void setToFailedProcessesInProgress() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update plantprocess set status = ?, PROCESSEDBYAPPSRV_ID = ? \n"
                    + "where status = ? \n"
                    + "      and active = 'Y' \n"
                    + "      and (PROCESSEDBYAPPSRV_ID IS NULL OR PROCESSEDBYAPPSRV_ID = ?) ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, 3L);
            stmt.setNull(idx++, Types.NUMERIC);
            stmt.setLong(idx++, 1L);
            stmt.setLong(idx++, AppServer.getInstance().getRegisteredDBObject().getID());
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
     * Counts active plant processes whose status is above 2, that is 3 or higher. -1 is returned
     * only when the query failed and the handler returned.
     */
    @Override
    public int getCountFailedProcesses(long userGroupID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int count = -1;
        try {
            String sqlStatement = "SELECT count(1) FROM plantprocess pp "
                    + "WHERE pp.status > ? "
                    + "  AND pp.active = 'Y' ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, 2);
            rs = stmt.executeQuery();
            if (!rs.next()) throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            count = rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return count;
    }

    /**
     * Counts active plant processes scheduled before now, taken from the application server's
     * clock. A NULL scheduleddatetime fails the comparison, so such rows are not counted. -1
     * signals a failed query, as above.
     */
    @Override
    public int getCountScheduledInThePastProcesses(long userGroupID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int count = -1;
        try {
            String sqlStatement = "SELECT count(1) FROM plantprocess pp "
                    + "WHERE pp.scheduleddatetime < ? "
                    + "   AND pp.active = 'Y' ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            rs = stmt.executeQuery();
            if (!rs.next()) throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            count = rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return count;
    }

    /**
     * True when the object's plant has an active row for processID with frequency 43. Only the
     * plant is taken from the object. A query error goes to the handler and, if it returns, gives
     * false.
     */
    @Override
    public boolean checkForRegRefSQProcess(PlantProcess plantprocess, long processID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select plantprocess_id from plantprocess \n"
                    + "where plant_id = ? and process_id = ? and active = 'Y' and frequency = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantprocess.getPlant().getID());
            stmt.setLong(2, processID);
            stmt.setLong(3, 43L);
            rs = stmt.executeQuery();
            if (rs.next()) return true;
            else return false;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * True when any row links the process to the plant, active or not. An error gives false if the
     * handler returns.
     */
    @Override
    public boolean isProcessDefinedPerPlant(long processID, long plantID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int status = 0;
        try {
            stmt = con.prepareStatement("SELECT plantprocess_id FROM plantprocess WHERE process_id = ? and plant_id = ? ");
            stmt.setLong(1, processID);
            stmt.setLong(2, plantID);
            rs = stmt.executeQuery();
            if (rs.next()) return true;
            return false;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Writes each unexported isapexport row of the plant's business units to exportFile. It
     * returns the IDs of the rows written, followed by one extra Long holding the count of rows
     * skipped for errors. A row counts as unexported when exported = 'N' and its exporttimestamp
     * is NULL or 01/01/0001; nvl maps NULL to that same date, so one comparison covers both. Rows
     * are ordered by business unit and then ID, so the file is grouped per business unit.
     */
    @Override
    public ArrayList exportHTSFinancial(ScheduledProcessLogFile log, BufferedWriter exportFile, long plantID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList allNoError = new ArrayList();
        long errorCount = 0;

        String sqlStatement = "  select *     from isapexport isap    where nvl(isap.exporttimestamp, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') "
                + "     and isap.exported = 'N' "
                + "     and isap.businessunit_id in (select bu.businessunit_id "
                + "                                   from businessunit bu "
                + "                                   where bu.plant_id = ?)"
                + "    order by isap.businessunit_id, isap.isapexport_id ";

        try {

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                // Column 7 holds the row's error text, read as a character stream. A non-empty
                // text logs the row's ID with the text, counts the error and keeps the row out of
                // both the file and the ID list.
                String error = getStrFromReader(rs.getCharacterStream(7));
                if (error != null && error.length() > 0) {
                    log.addMessageLine("ID = " + rs.getLong(1) + ": " + " " + error);
                    errorCount++;
                    continue;
                }

                allNoError.add(rs.getLong(1));

                // Example: rows 10 (no error), 11 (error) and 12 (no error) give file lines for 10
                // and 12 and the list [10, 12, 1].
                exportLine(log, exportFile, rs);
            }

            allNoError.add(errorCount); // last item = errorcount, not an ID
            
            // A blank log line closes the block of error messages when there was at least one.
            if (errorCount > 0) {
                log.addMessageLine("");
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return allNoError;
    }

    /**
     * Marks the given isapexport IDs as exported with the current time. IDs are bound in IN lists
     * of at most 1000 placeholders, the Oracle limit for an IN list, so longer lists are split
     * over several statements. An empty list returns at once without touching the connection.
     */
    @Override
    public void updateTimestampForHTSFinancial(ArrayList allNoError) throws ServerArchipelException {
        if (allNoError.size() == 0) return;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Every entry of the list is bound as an ID here: the caller has already taken off
            // the trailing error count added by exportHTSFinancial (getNoOfErrLines).
            long linesCount = allNoError.size();
            int idx = 1;
            String sqlStatement = "  update isapexport isap "
                    + "     set isap.exporttimestamp = ?, exported = 'Y' "
                    + "   where isap.isapexport_id in (" + getParams((int)(linesCount > 1000 ? 1000 : linesCount))  + ")";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            
            // Example with 2500 IDs: the first statement has 1000 placeholders. At i = 1000 it
            // runs, and a new one with min(1500, 1000) = 1000 placeholders is prepared. At i =
            // 2000 the next one has 500. At i = 2500, equal to linesCount, the last one runs. idx
            // restarts at 1 for each statement, whose timestamp takes parameter 1.
            for (int i = 1; i <= linesCount; i++) {
                stmt.setLong(idx++, (Long) allNoError.get(i-1));
                // The i != linesCount test keeps an exact multiple of 1000 from running here and
                // then preparing a statement with no placeholders. The else branch runs it once
                // instead. Example: 1000 IDs run only in the i == linesCount branch.
                if ((i % 1000) == 0 && i != linesCount) {
                    rs = stmt.executeQuery();
                    try {
                        DbUtils.close(rs, stmt);
                        sqlStatement = "  update isapexport isap "
                                + "     set isap.exporttimestamp = ?, exported = 'Y' "
                                + "   where isap.isapexport_id in (" + getParams((int)(linesCount - i > 1000 ? 1000 : linesCount - i))  + ")";
                        stmt = con.prepareStatement(sqlStatement);
                        idx = 1;
                        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                    }catch (Exception e) {
                        ExceptionHandlerServer.handle(e);}
                } else if (i == linesCount) {
                    rs = stmt.executeQuery();
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * True when a plant of any business unit in the invoice job has a plant process for process 1,
     * 2 or 6 with status 1 (or 0 too, when useOldSQ is set), and that plant has a frequency row
     * equal to the job's invoice frequency. The frequency comes from the job, or from its cluster
     * when the job has none. Errors give false if the handler returns.
     */
    @Override
    public boolean checkExistSQProcessForInvoiceJob(InvoiceJob invoiceJob, boolean useOldSQ) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The status condition is wrapped in parentheses so the optional OR stays inside it
            // and does not bind looser than the surrounding ANDs.
            String sqlStatement = "select pp.plant_id from invoicejob ij, invoicejobbusinessunit ijbu, "
                    + "    businessunit bu, plantprocess pp, plantinvoicefrequency pif "
                    + "    where ij.invoicejob_id=ijbu.invoicejob_id "
                    + "    and ijbu.businessunit_id=bu.businessunit_id "
                    + "    and bu.plant_id=pp.plant_id "
                    + "    and (pp.status=1"
                    + (useOldSQ ? " or pp.status=0" : "")
                    + " ) "
                    + "    and pif.plant_id=pp.plant_id "
                    + "    and ij.invoicejob_id=? "
                    + "    and pif.invoicefrequency_id=? "
                    + "    and pp.process_id in (2,6,1) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceJob.getID());
            if (invoiceJob.getInvoiceFrequency() != null) stmt.setLong(2, invoiceJob.getInvoiceFrequency().getID());
            else stmt.setLong(2, invoiceJob.getCluster().getInvoiceFrequency().getID());
            rs = stmt.executeQuery();
            if (rs.next()) return true;
            else return false;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Returns the highest abslogprocessjob ID linked to the plant process, or -1 when none exists.
     * Sorting descending and reading only the first row picks the highest. The "--" line is an SQL
     * line comment ended by its \n, so the starttime condition is not applied.
     */
    @Override
    public long getAbsProcessLogForPlantProcess(long plantprocessID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long absLogProcessJob_id = -1;
        try {
            String sqlStatement = "select alog.abslogprocessjob_id from  plantprocess pp, abslogprocessjob alog\n"
                + " where pp.plantprocess_id = alog.plantprocess_id and \n"
                + "      -- pp.starttime = alog.starttimestamp and \n"
                + "       pp.plantprocess_id = ?  order by alog.abslogprocessjob_id desc ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantprocessID);
            rs = stmt.executeQuery();
            if (rs.next()){
                absLogProcessJob_id = rs.getLong(1);
                if (rs.wasNull())absLogProcessJob_id = -1;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return absLogProcessJob_id;
    }
    
    /**
     * Moves every row of the plant that has oldStatus to newStatus in one update. Rows with any
     * other status stay unchanged, so it acts as a conditional switch. Zero matching rows is not
     * an error.
     */
    @Override
    public void updateStatusForPlantProcess(long plantID, int oldStatus, int newStatus) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            int idx = 1;
            String sqlStatement =
                  " UPDATE PLANTPROCESS PP"
                + " SET PP.STATUS = ?"
                + " WHERE PP.PLANT_ID = ?"
                + " AND PP.STATUS = ?" ;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(idx++, newStatus);
            stmt.setLong(idx++, plantID);
            stmt.setInt(idx++, oldStatus);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }
    
    /**
     * Updates one plant process with STORE through createOrStore, not through store, so this
     * method does not run the duplicate checks of actionsBeforeStorePO. A missing row raises
     * NO_DATA_FOUND, which goes to the handler.
     */
    @Override
    public void storePlantProcessInfo(PersistentObject po, long sysUserID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(this.STORE);
            createOrStore(stmt, po, sysUserID, false);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }
    
    /**
     * Calls FillSizeRatio for the plant. A plantProcessId of 0 or less is passed as NULL instead
     * of the number. Errors from the call reach the caller as SQLException.
     */
    @Override
    public void processFillSizeRatio(long plantId, long plantProcessId) throws SQLException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call FillSizeRatio(?, ?)}");
            int idx = 1;
            stmt.setLong(idx++, plantId);
            if (plantProcessId > 0) stmt.setLong(idx++, plantProcessId);
            else stmt.setNull(idx++, Types.NUMERIC);
            stmt.execute();         
        } finally {
            try {
                // A failure while closing is caught and passed to handleWithLogOnly instead of
                // leaving finally directly, where it would replace any exception from execute.
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }
    
    /**
     * Calls the function pack_lossforpool.lossforpoolprocess for the plant process. Parameter 1 is
     * the function result, registered as NUMERIC and returned as an int.
     */
    @Override
    public int processUpdateDeliveryDate(long plantProcessId) throws SQLException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        int processingResult = 0;
        try {
            stmt = conn.prepareCall("{? = call pack_lossforpool.lossforpoolprocess(?)}");
            stmt.registerOutParameter(1, java.sql.Types.NUMERIC);
            stmt.setLong(2, plantProcessId);
            stmt.execute();
            processingResult = stmt.getInt(1);        
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
        return processingResult;
    }
    
    /**
     * Calls UpdateDeliveryVariationsLLG with the plant process ID. Errors from the call go to the
     * caller; only close errors are handled here.
     */
    @Override
    public void processUpdateDeliveryVariationsLLG(long plantProcessId) throws SQLException{
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        int processingResult = 0;
        try {
            stmt = conn.prepareCall("{call UpdateDeliveryVariationsLLG(?)}");
            stmt.setLong(1, plantProcessId);
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }
       
    /**
     * Scheduled form of the scrutiny call. It binds the plant, a NULL NUMBERS_ARRAY (JDBC needs
     * the type name for a NULL array), the plant process, the session user in position 7, and NULL
     * elsewhere. Position 5, which the other processScrutiny reads as an output, is only set to
     * NULL here, and nothing is returned.
     */
    public void processScrutiny(long plantId, long plantProcessId) throws SQLException{
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_scrutiny.scrutinyProcess(?, ?, ?, ?, ?, ?, ?, ?)}");
            int idx = 1;
            stmt.setLong(idx++, plantId);
            stmt.setNull(idx++, Types.ARRAY, "NUMBERS_ARRAY");
            stmt.setLong(idx++, plantProcessId);
            stmt.setNull(idx++, Types.NUMERIC);
            stmt.setNull(idx++, Types.NUMERIC);
            stmt.setNull(idx++, Types.NUMERIC);
            stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());
            stmt.setNull(idx++, Types.NUMERIC);
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }
    
    /**
     * Calls SP_ADDDVTOEXISTINGPN for the plant. Errors from the call reach the caller as
     * SQLException.
     */
    public void processAddORDVToExistingPN(long plantId) throws SQLException{
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call SP_ADDDVTOEXISTINGPN(?)}");
            int idx = 1;
            stmt.setLong(idx++, plantId);
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }
    
    /**
     * Runs autocompletecleanroomcharges with the plant process ID, a log part ID and the session
     * user.
     */
    @Override
    public void processAutoCompleteCleanroomCharges(PlantProcess plantProcess) throws SQLException, ServerArchipelException{
        // Get a connection
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call autocompletecleanroomcharges(?, ?, ?)}");
            int idx = 1;
            stmt.setLong(idx++, plantProcess.getID());
            
            // A log part is created first so the procedure gets its ID; without a log job of the
            // plant process (logging turned off) the procedure gets none and logs nothing.
            AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart(-1);
            if (plantProcess.getAbsLogProcessJob() != null) {
                // Store the current process step at the log of the plant process's job
                absLogProcessJobPart.setAbsLogProcessJob(plantProcess.getAbsLogProcessJob());
                absLogProcessJobPart.setProcessName("AutoCompleteCleanroomCharges");
                // The part returned by createAbsLogProcessJobPart replaces the -1 placeholder, and
                // its ID is the one bound below.
                absLogProcessJobPart = (AbsLogProcessJobPart)Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(absLogProcessJobPart);
            }
            // Without a log job, this binds -1, the ID the part was built with.
            stmt.setLong(idx++, absLogProcessJobPart.getID());
            stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }
    
    /**
     * Calls pack_stockroom.determineSlowFastMovers with the plant process and the session user.
     * Parameter 3 is set to NULL and registered as a NUMERIC output parameter.
     */
    @Override
    public void processDetermineSlowFastMovers(long plantProcessId) throws SQLException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_stockroom.determineSlowFastMovers(?, ?, ?)}");
            int idx = 1;
            stmt.setLong(idx++, plantProcessId);
            stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());
            stmt.setNull(idx, Types.NUMERIC);
            stmt.registerOutParameter(idx, Types.NUMERIC);
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }

    /**
     * The procedure's argument order differs from this method's: plant, plant process, NULL, then
     * the user passed in.
     */
    @Override
    public void processFillWeightBasedDeliveryHistory(long plantId, long systemUserID, long plantProcessId) throws SQLException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_fillWeightDeliveryHist.fillWeightBasedDeliveryHistory(?, ?, ?, ?)}");
            int idx = 1;
            stmt.setLong(idx++, plantId);
            stmt.setLong(idx++, plantProcessId);
            stmt.setNull(idx++, Types.NUMERIC);
            stmt.setLong(idx++, systemUserID);
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }
    
    /**
     * Calls the stock count import procedure with the plant ID. Errors from the call reach the
     * caller.
     */
    public void processImportPERLStockCounts(long plantId) throws Exception {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call PACK_BGGSTOCKCOUNT.IMPORT_BGG_STOCKCOUNT(?)}");
            int idx = 1;
            stmt.setLong(idx++, plantId);
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }
    
    /**
     * Calls pack_exportgrowth.exportgrowth with today's date, the plant, this delegate's system
     * user and the log job ID (-1 without one), then calls Transaction.commit before returning.
     * Close errors here are not caught, unlike in most process calls.
     */
    @Override
    public void runRevenueGrowthProcess(PlantProcess plantProcess) throws Exception {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_exportgrowth.exportgrowth(?, ?, ?, ?)}");
            Calendar cal = Calendar.getInstance();

            // Today's date goes through ABSUtil.getDateFromYearMonthDay from the Calendar's YEAR,
            // MONTH and DAY_OF_MONTH fields; Calendar.MONTH counts from 0.
            stmt.setDate(1, ABSUtil.getDateFromYearMonthDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
            stmt.setLong(2, plantProcess.getPlant().getID());
            long sysUserID = this.getSysUserID();
            stmt.setLong(3, sysUserID);
            stmt.setLong(4, plantProcess.getAbsLogProcessJob() == null ? -1 : plantProcess.getAbsLogProcessJob().getID());
            stmt.execute();
            Transaction.commit();
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Calls pack_ciw_integration.importcustomersonhold with only the plant process ID.
     */
    @Override
    public void processImportCustomersOnHoldFromGP(PlantProcess plantProcess) throws SQLException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_ciw_integration.importcustomersonhold(?)}");
            stmt.setLong(1, plantProcess.getID());
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }
    
    /**
     * Calls pack_ciw_integration.importsalesitemcost with only the plant process ID.
     */
    @Override
    public void processImportSalesItemCostFromGP(PlantProcess plantProcess) throws SQLException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_ciw_integration.importsalesitemcost(?)}");
            stmt.setLong(1, plantProcess.getID());
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }
    
    /**
     * Calls pack_ciw_integration.exportinvoices with only the plant process ID.
     */
    public void processExportInvoicesToGP(PlantProcess plantProcess) throws SQLException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_ciw_integration.exportinvoices(?)}");
            stmt.setLong(1, plantProcess.getID());
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }    
    }
    
    /**
     * Calls pack_ciw_integration.importdirectsalesitems with only the plant process ID. The
     * newline inside the call text is whitespace to the parser.
     */
    public void processImportDirectSalesItemFromGP(PlantProcess plantProcess) throws SQLException{
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_ciw_integration.importdirectsalesitems\n"
                    +"(?)}");
            stmt.setLong(1, plantProcess.getID());
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }    
    }

    /**
     * Calls pack_ciw_integration.exportdispatchedsalesitems with only the plant process ID.
     */
    @Override
    public void processExportDispatchedSalesItemToGP(PlantProcess plantProcess) throws SQLException {        
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_ciw_integration.exportdispatchedsalesitems(?)}");
            stmt.setLong(1, plantProcess.getID());
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }  
    }
    
    /**
     * Runs scrutiny either from a scheduled process or from a dialog, and returns output parameter
     * 5 as the log job ID. With fromProcess true, only the plant process ID is passed; plant, stop
     * list, dialog, user and workstation are NULL. Otherwise it passes the session's plant, user
     * and workstation, the stop IDs and dialogId, and the plant process is NULL. Returns 0 when an
     * SQLException was handled and the handler returned; other exceptions propagate.
     */
    @Override
    public long processScrutiny(long[] stopIds, long plantProcessId, long dialogId, boolean fromProcess) throws ServerArchipelException {
        Connection conn = null;
        CallableStatement stmt = null;
        long abslogprocessjobId = 0;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareCall("{call pack_scrutiny.scrutinyProcess(?, ?, ?, ?, ?, ?, ?, ?)}");
            int idx = 1;
            if (fromProcess) {
                stmt.setNull(idx++, Types.NUMERIC);
            } else {
                stmt.setLong(idx++, this.getSession().getCurrentBusinessUnit().getPlant().getID());
            }
            if (fromProcess) {
                stmt.setNull(idx++, Types.ARRAY, "NUMBERS_ARRAY");
            } else {
                // The stop IDs travel as an Oracle collection of the NUMBERS_ARRAY type, built
                // from a descriptor looked up on this connection.
                ArrayDescriptor des = ArrayDescriptor.createDescriptor("NUMBERS_ARRAY", conn);
                ARRAY stops = new ARRAY(des, conn, stopIds);
                stmt.setArray(idx++, stops);
            }
            if (fromProcess) {
                stmt.setLong(idx++, plantProcessId);
            } else {
                stmt.setNull(idx++, Types.NUMERIC);
            }
            if (fromProcess) {
                stmt.setNull(idx++, Types.NUMERIC);
            } else {
                stmt.setLong(idx++, dialogId);
            }
            // Position 5 is both set to NULL and registered as an output, and it is read back
            // after execute. Position 6 is always NULL.
            stmt.setNull(idx, Types.NUMERIC);
            stmt.registerOutParameter(idx++, Types.NUMERIC);
            stmt.setNull(idx++, Types.NUMERIC);
            if (fromProcess) {
                stmt.setNull(idx++, Types.NUMERIC);
            } else {
                stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());
            }
            if (fromProcess) {
                stmt.setNull(idx++, Types.NUMERIC);
            } else {
                stmt.setLong(idx++, this.getSession().getWorkstation().getID());
            }
            stmt.execute();
            // getLong on the output returns 0 if the procedure left it NULL.
            abslogprocessjobId = stmt.getLong(5);
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        return abslogprocessjobId;
    }

    /**
     * True when process 12 is active and the session's current plant has an active row for it. The
     * query yields 1 per match; result stays 0 when there is no match or the query failed.
     */
    @Override
    public boolean isProcessActivatedForCurrPlant() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        try {
            String sqlStatement = " select 1 from plantprocess pp, process p "
                    + "  where p.process_id = pp.process_id and p.process_id = ? "
                    + "     and p.active = 'Y' and pp.active = 'Y' "
                    + "      and pp.plant_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, 12L);
            stmt.setLong(2, this.getSession().getCurrentBusinessUnit().getPlant().getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
                if (rs.wasNull()) result = 0;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         } finally {
            DbUtils.close(rs, stmt);
        }
        if (result == 1) return true;
        else return false;
    }

    /**
     * Calls the function pack_isapexport.export with the plant process ID and the current time,
     * and returns its integer result. The result is read before finally closes the statement.
     */
    @Override
    public int runCollectProcess(PlantProcess plantProcess) throws SQLException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{? = call pack_isapexport.export(? , ?)}");
            stmt.registerOutParameter(1, java.sql.Types.INTEGER);
            stmt.setLong(2, plantProcess.getID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.execute();
            return stmt.getInt(1);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Writes one isapexport row as a line of semicolon-separated fields from columns 8 to 89. The
     * first seven columns, including the error text in column 7, are left out, and the query must
     * return at least 89 columns. NULL fields become empty, and values of the BTBU column have
     * their dots replaced by commas.
     */
    private void exportLine(ScheduledProcessLogFile log, BufferedWriter exportFile, ResultSet rs) throws Exception{
        StringBuffer sbuff = new StringBuffer(1024);
        final String BTBU_COLUMN_NAME = "BTBU";
            
                    sbuff.delete(0, sbuff.length());
                    ResultSetMetaData metaData = rs.getMetaData() ;
                    //the first part of this row will be considered in another parsing
                    for (int i = 8; i < 90; i++) {
                        if (rs.getString(i) != null){
                            String value = rs.getString(i);
                            // Objet creation with . and we need a , prepare the field before we export it
                            if (metaData.getColumnName(i).equals(BTBU_COLUMN_NAME) ) value = value.replace("." , ",");
                            sbuff.append(value);
                        }
                        sbuff.append(";");

                    }
                    //Remove the last ;
                    sbuff.delete(sbuff.length()-1, sbuff.length());
                            
                    sbuff.append("\n");
                    exportFile.write(sbuff.toString());
   }

    /**
     * Runs the delivery efficiency customer check for the plant and the session user. A negative
     * plantId means the session's current plant; 0 is passed as it is.
     */
    @Override
    public void processDeliveryEfficiencyCheck(long plantId) throws Exception{
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_deliveryefficiency.customers_check(?,?)}");
            if (plantId < 0) plantId = this.getSession().getCurrentBusinessUnit().getPlant().getID();
            stmt.setLong(1, plantId);
            stmt.setLong(2, this.getSession().getSysUserProfile().getID());
            stmt.execute();
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Calls pack_changetoproduct.chargetoproductweekly with the plant, the log job ID (-1 when the
     * plant process has no log job) and the session user.
     */
    public void processChargeToProductWeekly(PlantProcess plantProcess) throws SQLException{
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_changetoproduct.chargetoproductweekly(?, ?, ?)}");
            int idx = 1;
            stmt.setLong(idx++, plantProcess.getPlant().getID());
            stmt.setLong(idx++, plantProcess.getAbsLogProcessJob() == null ? -1 : plantProcess.getAbsLogProcessJob().getID());
            stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }
    
    /**
     * Same arguments as the weekly variant, passed to the daily procedure.
     */
    public void processChargeToProductDaily(PlantProcess plantProcess) throws SQLException{
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call pack_changetoproduct.chargetoproductdaily(?, ?, ?)}");
            int idx = 1;
            stmt.setLong(idx++, plantProcess.getPlant().getID());
            stmt.setLong(idx++, plantProcess.getAbsLogProcessJob() == null ? -1 : plantProcess.getAbsLogProcessJob().getID());
            stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }
    
    /**
     * Same argument shape for FillProdProcBufferSnapshot: plant, log job ID or -1, then the
     * session user.
     */
    public void processFillProdProcBufferSnapshot(PlantProcess plantProcess) throws SQLException{
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call FillProdProcBufferSnapshot(?, ?, ?)}");
            int idx = 1;
            stmt.setLong(idx++, plantProcess.getPlant().getID());
            stmt.setLong(idx++, plantProcess.getAbsLogProcessJob() == null ? -1 : plantProcess.getAbsLogProcessJob().getID());
            stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());
            stmt.execute();
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }        
    }
    
    /**
     * Calls guaranteedminimumdelivery.createdeliveryload with the plant, the log job ID or -1, and
     * the session user. Any exception is logged here and rethrown, so the caller still sees it.
     * The statement is closed in finally without catching close failures.
     */
    public void processGenerateDeliveryLot(PlantProcess plantProcess)throws SQLException{
        // Get a connection
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call guaranteedminimumdelivery.createdeliveryload(?, ?, ?)}");
            int index = 1;
            stmt.setLong(index++, plantProcess.getPlant().getID());
            stmt.setLong(index++, plantProcess.getAbsLogProcessJob() == null ? -1 : plantProcess.getAbsLogProcessJob().getID());
            stmt.setLong(index++, this.getSession().getSysUserProfile().getID());
            stmt.execute();
        } catch(Exception e){
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            // Rethrowing e fits throws SQLException because Java's precise rethrow only counts the
            // checked exceptions the try body can raise, here SQLException.
            throw e;
        } finally {
            DbUtils.close(stmt);
        }
    }

}
