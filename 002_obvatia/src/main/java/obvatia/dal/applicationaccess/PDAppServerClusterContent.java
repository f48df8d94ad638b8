/*
 * Stores and reads the rows of APPSERVERCLUSTERCONTENT, each linking one application server to one
 * cluster and keyed by the pair of cluster id and server id. The constructor passes the insert,
 * update and delete texts to the PDPOChild base and keeps the single-row select in LOAD. create,
 * store and remove only bind values to a statement they are handed and execute it, while the four
 * reading methods prepare their own statements on the connection from Transaction. The reading
 * methods pass any exception, including their own NO_DATA_FOUND SQLException for a missing row, to
 * ExceptionHandlerServer.handle and close the result set and statement in finally.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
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
public final class PDAppServerClusterContent extends PDPOChild<AppServerClusterContent> implements IPDAppServerClusterContent {

    public PDAppServerClusterContent() {
        // The statement texts are built once here, and createOrStore and remove bind parameters in
        // exactly the column order these strings declare.
        super(PDAppServerClusterContent.getSQLInsert(), PDAppServerClusterContent.getSQLUpdate(), PDAppServerClusterContent.getSQLDelete());
        // load() prepares this text, binding the cluster id to the first placeholder and the
        // server id to the second.
        LOAD = PDAppServerClusterContent.getSQLSelectOneRecord();
    }

    /**
     * Reads every server of one cluster, joined with APPLICATIONSERVER so each row also carries
     * the server name and port.
     */
    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<AppServerClusterContent> al = null;

        try {
            // The parent is built from the id alone, and this one instance is set on every row
            // returned.
            AppServerCluster parent = new AppServerCluster(parentID);

            String sqlStatement = " select APCC.APPLICATIONSERVER_ID, APCC.ACTUALSTATUS, APCC.SYSTEMUSER_ID, APCC.TIMESTAMP, A.SERVERNAME, A.SERVERPORT " +
                    " from APPSERVERCLUSTERCONTENT APCC, APPLICATIONSERVER A " +
                    " where APCC.APPSERVERCLUSTER_ID = ? " +
                    " and APCC.APPLICATIONSERVER_ID = A.APPLICATIONSERVER_ID ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, parent.getID());

            rs = stmt.executeQuery();

            al = new ArrayList<AppServerClusterContent>();

            AppServerClusterContent appServerClusterContent = null;
            int index = 0;
            while (rs.next()) {
                // The index restarts at 1 for each row, so positions 1 to 6 follow the select
                // list: server id, status, user id, timestamp, name, port.
                index = 1;

                // param 1
                appServerClusterContent = new
                        AppServerClusterContent(rs.getLong(index++));
                // The content's own ID is the application server id; the cluster half of the key
                // comes from the shared parent.
                appServerClusterContent.setAppServerCluster(parent);
                // param 2
                appServerClusterContent.setActualStatus(rs.getInt(index++));
                // param 3
                appServerClusterContent.setSystemUserID(rs.getLong(index++));
                // param 4
                appServerClusterContent.setTimestamp(rs.getTimestamp(index++));
                //param 5
                appServerClusterContent.setServerName(rs.getString(index++));
                //param 6
                appServerClusterContent.setServerPort(rs.getInt(index++));

                al.add(appServerClusterContent);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return al;
    }

    /**
     * Fills status, user id and timestamp into the given object, which must already carry its
     * cluster and its server id.
     */
    @Override
    public void load(AppServerClusterContent po) throws ServerArchipelException {
        // 0. Data
        int index = 1;
        AppServerClusterContent appServerClusterContent = po;

        // 1. Connection
        Connection con = Transaction.getConnection();

        // 2. Statement
        PreparedStatement stmt = null;

        // 3. Result
        ResultSet rs = null;

        try {
            stmt = con.prepareStatement(LOAD);
            // param 1
            stmt.setLong(index++, appServerClusterContent.getAppServerCluster().getID());
            // param 2
            stmt.setLong(index++, appServerClusterContent.getID());

            rs = stmt.executeQuery();

            // the index is not reset: result columns 1 and 2 are the key columns already known
            if (rs.next()) {
                // param 3
                appServerClusterContent.setActualStatus(rs.getInt(index++));
                // param 4
                appServerClusterContent.setSystemUserID(rs.getLong(index++));
                // param 5
                appServerClusterContent.setTimestamp(rs.getTimestamp(index++));
            } else {
                // No row for the key pair is reported as an SQLException whose vendor code is
                // NO_DATA_FOUND, which the catch below hands to the exception handler.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * One binder serves both insert and update, because both statements have status, user id and
     * timestamp between key columns. Create binds cluster id, cluster type, server id, status,
     * user, timestamp to positions 1 to 6; store binds status to 1, user to 2, timestamp to 3,
     * cluster id to 4 and server id to 5, so the param numbers below follow the insert layout
     * only. The key comes from the object rather than being generated, and the returned id stays
     * 0.
     */
    public long createOrStore(PreparedStatement stmt, long parentID,
                              PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;

        // data
        AppServerClusterContent appServerClusterContent = (AppServerClusterContent) po;

        int index = 1;

        // Operation
        if (createOperation) {
            // param 1
            stmt.setLong(index++, appServerClusterContent.getAppServerCluster().getID());
            // param 2
            stmt.setInt(index++, appServerClusterContent.getAppServerCluster().getType());
            // param 3
            stmt.setLong(index++, appServerClusterContent.getID());
        }

        // param 4
        stmt.setInt(index++, appServerClusterContent.getActualStatus());

        // param 5
        stmt.setLong(index++, sysUserID);

        // param 6
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            // param 7
            stmt.setLong(index++, appServerClusterContent.getAppServerCluster().getID());
            // param 8
            stmt.setLong(index++, appServerClusterContent.getID());
        }

        int rows = stmt.executeUpdate();

        // Only an update checks the row count: zero rows means no row for this cluster and server
        // pair exists.
        if (!createOperation) {
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID,
                          AppServerClusterContent po, long sysUserID) throws SQLException {
        // createOperation true selects the six-parameter insert layout.
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    /**
     * No follow-up work is done after an insert of this type.
     */
    @Override
    public void actionsAfterCreatePO(AppServerClusterContent po)
            throws ServerArchipelException {
        // data
        AppServerClusterContent appServerClusterContent = po;
    }

    @Override
    public void store(PreparedStatement stmt, long parentID,
                         AppServerClusterContent po, long sysUserID) throws SQLException {

        // createOperation false selects the five-parameter update layout, with the key pair bound
        // last.
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    @Override
    public void actionsAfterStorePO(AppServerClusterContent po)
            throws ServerArchipelException {
        // data
        AppServerClusterContent appServerClusterContent = po;

    }

    /**
     * The parent of a content row is its cluster, so the cluster id is returned.
     */
    @Override
    public long getParentID(PersistentObject po) {
        AppServerClusterContent appServerClusterContent = (AppServerClusterContent) po;
        return appServerClusterContent.getAppServerCluster().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        AppServerClusterContent appServerClusterContent = (AppServerClusterContent) po;
        // The object's own toString is used as the error text.
        return appServerClusterContent.toString();
    }

    /**
     * The key columns come first in the select list, which is why load reads its values from
     * column 3 onward.
     */
    private static String getSQLSelectOneRecord() {
        return " select APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP " +
                " from APPSERVERCLUSTERCONTENT " +
                " where APPSERVERCLUSTER_ID = ? and APPLICATIONSERVER_ID = ? ";
    }

    /**
     * getParams(6) supplies the values list for the six columns named here; createOrStore binds
     * them in this same order.
     */
    private static String getSQLInsert() {
        return " insert into APPSERVERCLUSTERCONTENT " +
                " (APPSERVERCLUSTER_ID, CLUSTERTYPE, APPLICATIONSERVER_ID, ACTUALSTATUS, SYSTEMUSER_ID, " +
                "TIMESTAMP ) " +
                " values ( " + getParams(6) + " )";
    }

    /**
     * The key pair sits after the three set columns, matching createOrStore binding cluster id and
     * server id last when updating.
     */
    private static String getSQLUpdate() {
        return " update APPSERVERCLUSTERCONTENT " +
                " set ACTUALSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                " where APPSERVERCLUSTER_ID = ? and APPLICATIONSERVER_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from APPSERVERCLUSTERCONTENT" +
                " where APPSERVERCLUSTER_ID = ? and APPLICATIONSERVER_ID = ? ";
    }

    /**
     * Deletes one membership by its key pair; when no row is deleted the NO_DATA_FOUND
     * SQLException goes straight to the caller instead of to the exception handler.
     */
    @Override
    protected void remove(PreparedStatement stmt, long parentID,
                          AppServerClusterContent po) throws SQLException {
        // data
        AppServerClusterContent appServerClusterContent = po;

        // param 1
        stmt.setLong(1, appServerClusterContent.getAppServerCluster().getID());
        // param 2
        stmt.setLong(2, appServerClusterContent.getID());

        int result = stmt.executeUpdate();

        if (result < 1)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

    /**
     * Finds the cluster of a server by matching its name and port, not its id, so the server
     * object only needs those two fields set.
     */
    @Override
    public long getClusterIDForAppServer(ApplicationServer appServer) throws ServerArchipelException {
        long appServerClusterID = -1;
        // 1. Connection
        Connection con = Transaction.getConnection();

        // 2. Statement
        PreparedStatement stmt = null;

        // 3. Result
        ResultSet rs = null;

        try {
            String sqlStatement = "select ac.appservercluster_id from applicationserver aps, appserverclustercontent ac " +
                    "where aps.applicationserver_id = ac.applicationserver_id and aps.servername = ? and aps.serverport = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // param 1
            stmt.setString(1, appServer.getServerName());
            // param 2
            stmt.setLong(2, appServer.getServerPort());

            rs = stmt.executeQuery();

            // Only the first row is read; with no ORDER BY, a server listed in several clusters
            // gives whichever of its rows the database returns first.
            if (rs.next()) {
                appServerClusterID = rs.getLong(1);
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return appServerClusterID;
    }

    /**
     * Lists every cluster membership of one application server, reading only the content table
     * with no server name or port.
     */
    @Override
    public ArrayList<AppServerClusterContent> getAllAppServerClusterContentByAppServerID(long appServerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<AppServerClusterContent> al = null;

        try {
            // Unlike loadAll, the server id comes first and the cluster id second, and the index
            // reads below follow this order.
            String sqlStatement = " select APPLICATIONSERVER_ID, APPSERVERCLUSTER_ID, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP " +
                    " from APPSERVERCLUSTERCONTENT " +
                    " where APPLICATIONSERVER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, appServerID);

            rs = stmt.executeQuery();

            al = new ArrayList<AppServerClusterContent>();

            AppServerClusterContent appServerClusterContent = null;
            int index = 0;
            while (rs.next()) {
                index = 1;

                // param 1
                appServerClusterContent = new
                        AppServerClusterContent(rs.getLong(index++));
                // Each row gets its own cluster object holding only the id read from column 2.
                appServerClusterContent.setAppServerCluster(new AppServerCluster(rs.getLong(index++)));
                // param 2
                appServerClusterContent.setActualStatus(rs.getInt(index++));
                // param 3
                appServerClusterContent.setSystemUserID(rs.getLong(index++));
                // param 4
                appServerClusterContent.setTimestamp(rs.getTimestamp(index++));

                al.add(appServerClusterContent);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return al;
    }
}
