/*
 * Reads and writes invoice jobs in the INVOICEJOB table, mapping each row to an InvoiceJob with
 * its cluster, invoice frequency and the frequencies for generation and simulation runs. The
 * constructor fills the inherited SQL strings (insert, update, delete, load, lock), and the
 * inherited persistence flow binds them through loadInfo, create and store, which share
 * createOrStore for the parameter order. getCollection and getCollectionForCombo build filtered
 * lists from a SelectionCriteria, whose property names getDBColumnByProperty turns into aliased
 * columns. The remaining queries give a business unit's or cluster's invoice frequency and the
 * schedules due for processing on a given date.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.bl.customer.Cluster;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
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

@Repository
public final class PDInvoiceJob extends PersistenceDelegate<InvoiceJob> implements IPDInvoiceJob {

    /**
     * Fills the SQL strings inherited from PersistenceDelegate. LOAD has three placeholders: the
     * first two sit in the description subselects and take the language ID, and the last takes the
     * job ID, in the order loadInfo binds them.
     */
    public PDInvoiceJob() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        // Columns 1 to 15 are the job's own fields, and 16 to 19 give the number and localized
        // description of the generation-run and simulation-run frequencies. loadInfo reads them in
        // that order. The LEFT OUTER JOINs keep a job whose frequency IDs are null.
        LOAD = "select A.INVOICEJOB_ID, A.CODE, A.DESCRIPTION, A.ACTIVE, A.CLUSTER_ID, A.INVOICEFREQUENCY_ID, A.INVOICETYPE, A.GENERATIONRUNFREQUENCY_ID, A.GENERATIONRUNJOBDAY, A.SIMULATIONRUNFREQUENCY_ID, A.SIMULATIONRUNJOBDAY, A.EMAILADDRESSSUMMARY, A.EXCLUDECUSTOMERSINCLUSTER, A.SYSTEMUSER_ID, A.TIMESTAMP, "
                + " F1.INVOICEFREQUENCYNUMBER, " + getCFsDescriptionSubSelect("A.GENERATIONRUNFREQUENCY_ID", "INVOICEFREQUENCY", "?") + ", "
                + " F2.INVOICEFREQUENCYNUMBER, " + getCFsDescriptionSubSelect("A.SIMULATIONRUNFREQUENCY_ID", "INVOICEFREQUENCY", "?")
                + "from INVOICEJOB A LEFT OUTER JOIN INVOICEFREQUENCY F1 ON A.GENERATIONRUNFREQUENCY_ID = F1.INVOICEFREQUENCY_ID"
                + " LEFT OUTER JOIN INVOICEFREQUENCY F2 ON A.SIMULATIONRUNFREQUENCY_ID = F2.INVOICEFREQUENCY_ID"
                + " where INVOICEJOB_ID = ?";
        // Selects SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE, which locks the job row and returns
        // who last wrote it and when.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long currLanguageID = getSession().getCurrentLanguage().getID();
        try {
            // The 23 columns come in this order: 1 id, 2 to 4 code, description and active, 5 to 7
            // cluster id, code and description, 8 to 10 invoice frequency id, number and
            // description, 11 type, 12 to 14 generation frequency, 15 generation day, 16 to 18
            // simulation frequency, 19 simulation day, 20 to 23 email, exclude flag, user and
            // timestamp.
            String sqlStatement = "select A.INVOICEJOB_ID, A.CODE, A.DESCRIPTION, A.ACTIVE, A.CLUSTER_ID, CS.CODE, CS.DESCRIPTION,  A.INVOICEFREQUENCY_ID, F.INVOICEFREQUENCYNUMBER, "
                    + getCFsDescriptionSubSelect("A.INVOICEFREQUENCY_ID", "INVOICEFREQUENCY", String.valueOf(currLanguageID))
                    + ",  A.INVOICETYPE,  A.GENERATIONRUNFREQUENCY_ID, G.INVOICEFREQUENCYNUMBER, "
                    + getCFsDescriptionSubSelect("A.GENERATIONRUNFREQUENCY_ID", "INVOICEFREQUENCY", String.valueOf(currLanguageID))
                    + ",  A.GENERATIONRUNJOBDAY, A.SIMULATIONRUNFREQUENCY_ID, S.INVOICEFREQUENCYNUMBER, "
                    + getCFsDescriptionSubSelect("A.SIMULATIONRUNFREQUENCY_ID", "INVOICEFREQUENCY", String.valueOf(currLanguageID))
                    + ",  A.SIMULATIONRUNJOBDAY, A.EMAILADDRESSSUMMARY, A.EXCLUDECUSTOMERSINCLUSTER, A.SYSTEMUSER_ID, A.TIMESTAMP from INVOICEJOB A"
                    + "  LEFT OUTER JOIN INVOICEFREQUENCY F ON A.INVOICEFREQUENCY_ID = F.INVOICEFREQUENCY_ID"
                    + "  LEFT OUTER JOIN INVOICEFREQUENCY G ON A.GENERATIONRUNFREQUENCY_ID = G.INVOICEFREQUENCY_ID"
                    + "  LEFT OUTER JOIN INVOICEFREQUENCY S ON A.SIMULATIONRUNFREQUENCY_ID = S.INVOICEFREQUENCY_ID"
                    + " LEFT OUTER JOIN CUSTOMERCLUSTER CS ON A.CLUSTER_ID = CS.CLUSTER_ID"
                    + " where 0=0";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a filter was appended. With no filter the statement
            // has no placeholders.
            if (sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                int i = 1;
                // Column 1 was already read into id, so reading continues at column 2.
                i++;
                InvoiceJob invoicejob = new InvoiceJob(id);
                invoicejob.setCode(rs.getString(i++));
                invoicejob.setDescription(rs.getString(i++));
                invoicejob.setActive("Y".equals(rs.getString(i++)));
                long id1 = rs.getLong(i++);
                // When the cluster ID is null, the cluster code and description columns are
                // skipped with i += 2 to keep the index aligned. For example, after reading column
                // 5, i is 6, and skipping brings it to 8, the invoice frequency ID.
                if (rs.wasNull()) {
                    invoicejob.setCluster(null);
                    i+= 2;
                } else {
                    Cluster cluster = new Cluster(id1);
                    invoicejob.setCluster(cluster);
                    invoicejob.getCluster().setCode(rs.getString(i++));
                    invoicejob.getCluster().setDescription(rs.getString(i++));
                    // The code and description come from the joined CUSTOMERCLUSTER row. The
                    // cluster is then passed to genericLoadInfo, and so is the invoice frequency
                    // the cluster holds afterwards.
                    genericLoadInfo(cluster);
                    InvoiceFrequency invoiceFrequency = cluster.getInvoiceFrequency();
                    genericLoadInfo(invoiceFrequency);
                    invoicejob.getCluster().setInvoiceFrequency(invoiceFrequency);
                }
                long id2 = rs.getLong(i++);
                if (rs.wasNull()) {
                    invoicejob.setInvoiceFrequency(null);
                    // Skips the number and description columns (9 and 10) so that column 11, the
                    // invoice type, is read next.
                    i+= 2;
                } else {
                    invoicejob.setInvoiceFrequency(new InvoiceFrequency(id2));
                    invoicejob.getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(i++));
                    if (invoicejob.getInvoiceFrequency() != null)
                        invoicejob.getInvoiceFrequency().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i)));
                    // Moves the index past the description column. rs.getString(i) above does not
                    // advance the index.
                    i++;
                }
                invoicejob.setInvoiceType(rs.getByte(i++));
                long id3 = rs.getLong(i++);
                if (rs.wasNull()) {
                    invoicejob.setGenerationRunFrequency(null);
                    // Skips columns 13 and 14, so the next read is the generation run day at
                    // column 15.
                    i+= 2;
                } else {
                    invoicejob.setGenerationRunFrequency(new InvoiceFrequency(id3));
                    invoicejob.getGenerationRunFrequency().setInvoiceFrequencyNumber(rs.getInt(i++));
                    invoicejob.getGenerationRunFrequency().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                }
                invoicejob.setGenerationRunJobDay(rs.getInt(i++));
                long id4 = rs.getLong(i++);
                if (rs.wasNull()) {
                    invoicejob.setSimulationRunFrequency(null);
                    // Skips columns 17 and 18, so the next read is the simulation run day at
                    // column 19.
                    i+= 2;
                } else {
                    invoicejob.setSimulationRunFrequency(new InvoiceFrequency(id4));
                    invoicejob.getSimulationRunFrequency().setInvoiceFrequencyNumber(rs.getInt(i++));
                    invoicejob.getSimulationRunFrequency().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                }
                invoicejob.setSimulationRunJobDay(rs.getInt(i++));
                invoicejob.setEmailAddressSummary(rs.getString(i++));
                // The flags are stored as "Y" or "N". Any other value, including null, reads as
                // false.
                invoicejob.setExcludeCustomersIncluster("Y".equals(rs.getString(i++)));
                invoicejob.setSystemUserID(rs.getLong(i++));
                invoicejob.setTimestamp(rs.getTimestamp(i++));
                al.add(invoicejob);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, InvoiceJob po) throws Exception {
        ResultSet rs = null;
        try {
            int i = 1;
            InvoiceJob invoicejob = po;
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());
            stmt.setLong(3, invoicejob.getID());
            rs = stmt.executeQuery();
            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            // Column 1 is the ID the job already has, so reading starts at column 2.
            i = 2;
            invoicejob.setCode(rs.getString(i++));
            invoicejob.setDescription(rs.getString(i++));
            invoicejob.setActive("Y".equals(rs.getString(i++)));
            long id5 = rs.getLong(i++);
            if (rs.wasNull()) {
                invoicejob.setCluster(null);
            } else {
                Cluster cluster = new Cluster(id5);
                genericLoad(cluster);
                invoicejob.setCluster(cluster);
            }
            long id6 = rs.getLong(i++);
            if (rs.wasNull()) {
                invoicejob.setInvoiceFrequency(null);
            } else {
                InvoiceFrequency invoiceFrequency = new InvoiceFrequency(id6);
                genericLoad(invoiceFrequency);
                invoicejob.setInvoiceFrequency(invoiceFrequency);
            }
            invoicejob.setInvoiceType(rs.getByte(i++));
            long id7 = rs.getLong(i++);
            // Here only the ID is set. The number and description for this frequency are read from
            // column 16 onward, after the timestamp.
            if (rs.wasNull())
                invoicejob.setGenerationRunFrequency(null);
            else
                invoicejob.setGenerationRunFrequency(new InvoiceFrequency(id7));
            invoicejob.setGenerationRunJobDay(rs.getInt(i++));
            long id8 = rs.getLong(i++);
            if (rs.wasNull())
                invoicejob.setSimulationRunFrequency(null);
            else
                invoicejob.setSimulationRunFrequency(new InvoiceFrequency(id8));
            invoicejob.setSimulationRunJobDay(rs.getInt(i++));
            invoicejob.setEmailAddressSummary(rs.getString(i++));
            invoicejob.setExcludeCustomersIncluster("Y".equals(rs.getString(i++)));
            invoicejob.setSystemUserID(rs.getLong(i++));
            invoicejob.setTimestamp(rs.getTimestamp(i++));
            // Columns 16 and 17 belong to the generation frequency, and 18 and 19 to the
            // simulation frequency. On a null frequency the pair is skipped, so the simulation
            // pair is still read from 18 and 19.
            if (invoicejob.getGenerationRunFrequency() != null) {
                invoicejob.getGenerationRunFrequency().setInvoiceFrequencyNumber(rs.getInt(i++));
                invoicejob.getGenerationRunFrequency().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
            } else
                i+= 2;
            if (invoicejob.getSimulationRunFrequency() != null) {
                invoicejob.getSimulationRunFrequency().setInvoiceFrequencyNumber(rs.getInt(i++));
                invoicejob.getSimulationRunFrequency().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
            } else
                i+= 2;
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(InvoiceJob po) throws ServerArchipelException {
        InvoiceJob invoicejob = po;
        invoicejob.setAllInvoiceJobBusinessUnits(genericLoadAll(invoicejob.getID(), InvoiceJobBusinessUnit.class));
    }

    /**
     * Binds the job's fields to either the insert or the update statement and runs it. The two
     * share the middle 14 parameters. An insert puts the new ID first, for 15 parameters with the
     * timestamp at 15. An update puts the ID last, for 15 parameters with the timestamp at 14. It
     * returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0L;
        int i = 1;
        InvoiceJob invoicejob = (InvoiceJob)po;
        if (createOperation) {
            try {
                // A new ID is taken from the table's sequence and set on the object before
                // binding. Any failure is reported as an SQLException with the localized
                // "msgFail_to_get_nextID" message.
                id = getTableNextID(Transaction.getConnection(), "INVOICEJOB");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            invoicejob.setID(id);
            stmt.setLong(1, invoicejob.getID());
            i++;
        }
        stmt.setString(i++, invoicejob.getCode());
        stmt.setString(i++, invoicejob.getDescription());
        stmt.setString(i++, invoicejob.isActive() ? "Y" : "N");
        // The value 2 is java.sql.Types.NUMERIC, the type given for a null foreign key. The index
        // is advanced after the if/else so that both branches use the same slot.
        if (invoicejob.getCluster() == null)
            stmt.setNull(i, 2);
        else
            stmt.setLong(i, invoicejob.getCluster().getID());
        i++;
        if (invoicejob.getInvoiceFrequency() == null)
            stmt.setNull(i, 2);
        else
            stmt.setLong(i, invoicejob.getInvoiceFrequency().getID());
        i++;
        stmt.setByte(i++, invoicejob.getInvoiceType());
        if (invoicejob.getGenerationRunFrequency() == null)
            stmt.setNull(i, 2);
        else
            stmt.setLong(i, invoicejob.getGenerationRunFrequency().getID());
        i++;
        stmt.setInt(i++, invoicejob.getGenerationRunJobDay());
        if (invoicejob.getSimulationRunFrequency() == null)
            stmt.setNull(i, 2);
        else
            stmt.setLong(i, invoicejob.getSimulationRunFrequency().getID());
        i++;
        stmt.setInt(i++, invoicejob.getSimulationRunJobDay());
        stmt.setString(i++, invoicejob.getEmailAddressSummary());
        stmt.setString(i++, invoicejob.isExcludeCustomersIncluster() ? "Y" : "N");
        // The user and the current time are written on every create and store, and they are the
        // values the lock query returns.
        stmt.setLong(i++, sysUserID);
        stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(i++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row means the job does not exist, and this is reported as
        // NO_DATA_FOUND. An insert is not checked this way.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, InvoiceJob po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, InvoiceJob po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    protected void actionsAfterCreatePO(InvoiceJob obj) throws ServerArchipelException {
        genericStoreAll(obj.getID(), obj.getAllInvoiceJobBusinessUnits());
    }

    private static String getSQLInsert() {
        // getParams(15) must match the 15 listed columns, which are bound in this order by
        // createOrStore.
        return "insert into INVOICEJOB (INVOICEJOB_ID, CODE, DESCRIPTION, ACTIVE, CLUSTER_ID, INVOICEFREQUENCY_ID, INVOICETYPE, GENERATIONRUNFREQUENCY_ID, GENERATIONRUNJOBDAY, SIMULATIONRUNFREQUENCY_ID, SIMULATIONRUNJOBDAY, EMAILADDRESSSUMMARY, EXCLUDECUSTOMERSINCLUSTER, SYSTEMUSER_ID, TIMESTAMP ) values ( "
                + getParams(15) + " )";
    }

    private static String getSQLUpdate() {
        // The 14 SET columns are followed by the ID in the WHERE clause. This is why createOrStore
        // binds the ID last when it is not creating.
        return "update INVOICEJOB set CODE = ?, DESCRIPTION = ?, ACTIVE = ?, CLUSTER_ID = ?, INVOICEFREQUENCY_ID = ?, INVOICETYPE = ?, GENERATIONRUNFREQUENCY_ID = ?, GENERATIONRUNJOBDAY = ?, SIMULATIONRUNFREQUENCY_ID = ?, SIMULATIONRUNJOBDAY = ?, EMAILADDRESSSUMMARY = ?, EXCLUDECUSTOMERSINCLUSTER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where INVOICEJOB_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from INVOICEJOB where INVOICEJOB_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from INVOICEJOB where INVOICEJOB_ID = ? for update ";
    }

    @Override
    public String getDBColumnByProperty(String propertyName) {
        if (propertyName.equals("code"))
            return "A.CODE";
        if (propertyName.equals("description"))
            return "A.DESCRIPTION";
        if (propertyName.equals("active"))
            return "A.ACTIVE";
        if (propertyName.equals("invoiceFrequencyNumber"))
            return "F.INVOICEFREQUENCYNUMBER";
        if (propertyName.equals("invoiceType"))
            return "A.INVOICETYPE";
        if (propertyName.equals("emailAddressSummary"))
            return "A.EMAILADDRESSSUMMARY";
        if (propertyName.equals("generationRunFrequencyNumber"))
            return "G.INVOICEFREQUENCYNUMBER";
        if (propertyName.equals("simulationRunFrequencyNumber"))
            return "S.INVOICEFREQUENCYNUMBER";
        if (propertyName.equals("generationRunJobDayNumber"))
            return "G.INVOICEFREQUENCYNUMBER";
        if (propertyName.equals("generationRunJobDayDescription"))
            return "A.GENERATIONRUNJOBDAY";
        if (propertyName.equals("simulationRunJobDayNumber"))
            return "S.INVOICEFREQUENCYNUMBER";
        if (propertyName.equals("simulationRunJobDayDescription"))
            return "A.SIMULATIONRUNJOBDAY";
        throw new IllegalArgumentException("Wrong column property name : " + propertyName);
    }

    @Override
    public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = "select INVOICEJOB_ID, CODE, DESCRIPTION from INVOICEJOB A where 0=0 ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            int idx = 1;
            while (rs.next()) {
                // The column index is reset for each row because the three columns are read in a
                // fixed order.
                idx = 1;
                InvoiceJob invoicejob = new InvoiceJob(rs.getLong(idx++));
                invoicejob.setCode(rs.getString(idx++));
                invoicejob.setDescription(rs.getString(idx++));
                al.add(invoicejob);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public long getInvoiceFrequencyID(long buID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select ij.INVOICEFREQUENCY_ID "
                    + " from PLANTINVOICEFREQUENCY pif, INVOICEJOB ij, BUSINESSUNIT bu, INVOICEJOBBUSINESSUNIT ijbu "
                    + "where ijbu.BUSINESSUNIT_ID = ? and ijbu.BUSINESSUNIT_ID = bu.BUSINESSUNIT_ID  "
                    + "and bu.PLANT_ID = pif.PLANT_ID AND pif.INVOICEFREQUENCY_ID = ij.INVOICEFREQUENCY_ID  "
                    + "and ij.INVOICEJOB_ID = ijbu.INVOICEJOB_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, buID);
            if (logger.isDebugEnabled()) {
                logger.debug("sqlStatement = " + sqlStatement);
                logger.debug("param 1 = " + buID);
            }
            rs = stmt.executeQuery();
            if (! rs.next())
                return -999;
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public long getInvoiceFrequencyFromCluster(long clusterID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select C.INVOICEFREQUENCY_ID "
                    + " from CUSTOMERCLUSTER C  "
                    + "WHERE C.cluster_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clusterID);
            if (logger.isDebugEnabled()) {
                logger.debug("sqlStatement = " + sqlStatement);
                logger.debug("param 1 = " + clusterID);
            }
            rs = stmt.executeQuery();
            if (! rs.next())
                return 0;
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList<InvoiceJobSchedule> getInvoiceJobScheduleForProcess(Date sysdate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<InvoiceJobSchedule> al = null;
        try {
            String sqlStatement = "select ij.INVOICEJOB_ID, ij.CLUSTER_ID, ij.INVOICEFREQUENCY_ID,"
                    + "\tijs.INVOICEJOBSCHEDULE_ID "
                    + " from  INVOICEJOBSCHEDULE ijs, INVOICEJOB ij "
                    + "where ij.ACTIVE='Y' "
                    + " and ijs.INVOICEJOB_ID=ij.INVOICEJOB_ID and ijs.STATUS=1 "
                    + "and ijs.PROCESSINGDATE <= ? "
                    + " order by ijs.PROCESSINGDATE, ijs.PRIORITY, ij.CODE";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, sysdate);
            if (logger.isDebugEnabled()) {
                logger.debug("sqlStatement = " + sqlStatement);
                logger.debug("param 1 = " + sysdate);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                int i = 1;
                // Column 1 is already read into id, so reading continues at column 2, the cluster
                // ID.
                i++;
                InvoiceJob invoicejob = new InvoiceJob(id);
                long id1 = rs.getLong(i++);
                if (rs.wasNull()) {
                    invoicejob.setCluster(null);
                } else {
                    invoicejob.setCluster(new Cluster(id1));
                    // This runs one extra query per row with a cluster to fetch the cluster's
                    // frequency ID. A cluster without a frequency gets an InvoiceFrequency with ID
                    // 0.
                    invoicejob.getCluster().setInvoiceFrequency(new InvoiceFrequency(getInvoiceFrequencyFromCluster(id1)));
                }
                long id2 = rs.getLong(i++);
                if (rs.wasNull()) {
                    invoicejob.setInvoiceFrequency(null);
                } else {
                    invoicejob.setInvoiceFrequency(new InvoiceFrequency(id2));
                }
                // i is now 4, the INVOICEJOBSCHEDULE_ID column, so this read does not advance the
                // index.
                InvoiceJobSchedule invoicejobSchedule = new InvoiceJobSchedule(rs.getLong(i));
                invoicejobSchedule.setInvoiceJob(invoicejob);
                al.add(invoicejobSchedule);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

}
