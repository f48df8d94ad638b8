/*
 * Maps rows of the DIALOGS table to Dialogs objects and runs the read-only queries that list
 * dialogs, menus and predefined reports. The constructor sets the REMOVE, CREATE, LOAD and STORE
 * statement texts, and create, store and loadInfo bind or read their placeholders by position in
 * exactly that column order. Per-language descriptions are kept in a separate description table
 * through the injected helper, which initialize binds to DIALOGS_DESC. The other queries build SQL
 * on the connection from Transaction, sometimes shaped by a SelectionCriteria. The licensed
 * variants filter rows against the per-plant license list from ServerMgr and copy demo and
 * single-task data onto each matching dialog.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * PDDialogs.java
 * <p>
 * Persistence Delegate for class Dialogs.
 */
@Repository
public class PDDialogs extends PersistenceDelegate<Dialogs> implements IPDDialogs {
    /**
     * Reads and writes the per-language description rows of a dialog. It is used by store,
     * loadInfo, getCollection and loadDetails, and only works on DIALOGS_DESC after initialize has
     * run.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDDialogs(DescriptionObjectPDHelper pdDescriptionObject) throws Exception {
        this.pdDescriptionObject = pdDescriptionObject;

        // Deletes by dialog_id only; this text names no other table.
        REMOVE = "delete from DIALOGS where dialog_id = ? ";
        // getParams receives 23 because 23 columns are listed, and create binds exactly 23 values
        // in the same order: id, code, three descriptions, eight Y/N flags, user, timestamp, three
        // more descriptions, type, report type, cluster, defineUserInstructions and flexfields.
        CREATE = "insert into DIALOGS (dialog_id, code, endescription, nldescription, gedescription, active "
            + "\t, gridonly, dialogonly, garmentscan, orpackscan, containerscan, confprintpreview, residentialitemscan "
            + "\t, systemuser_id, timestamp, FRDESCRIPTION, DKDESCRIPTION, SPDESCRIPTION, dialogtype, reporttype, REPORTSERVERCLUSTER_ID, defineUserInstructions, flexfields ) values (" + getParams(23) + ")";
        // Column 1 is dialog_id, which is also the only parameter, so loadInfo starts reading at
        // column 2 (code); the remaining order must stay in step with loadInfo's reads.
        LOAD = "select dialog_id, code, endescription, nldescription, gedescription, active "
            + "\t, gridonly, dialogonly, garmentscan, orpackscan, containerscan, confprintpreview, residentialitemscan "
            + "\t, systemuser_id, timestamp, FRDESCRIPTION, DKDESCRIPTION, SPDESCRIPTION, dialogtype, reporttype, REPORTSERVERCLUSTER_ID, defineUserInstructions, flexfields from DIALOGS where dialog_id = ? ";

        // 22 SET placeholders followed by the where placeholder as number 23; store binds the
        // dialog id last to match.
        STORE = "update DIALOGS set code = ?, endescription = ?, nldescription = ?, gedescription = ?"
            + ",  \tactive = ?, gridonly = ?, dialogonly = ?, garmentscan = ?, orpackscan = ?, containerscan = ?"
            + ",  \tconfprintpreview = ?, residentialitemscan = ?, systemuser_id = ?, timestamp = ?, FRDESCRIPTION = ?, DKDESCRIPTION = ?, SPDESCRIPTION = ? "
            + " , dialogtype = ?, reporttype = ?, REPORTSERVERCLUSTER_ID = ?, defineUserInstructions = ?, flexfields = ? "
            + "  where dialog_id = ? ";
    }

    /**
     * Runs after injection, so the helper is bound to DIALOGS_DESC before any query here reads or
     * writes descriptions.
     */
    @PostConstruct
    public void initialize() {
        pdDescriptionObject.initialize("DIALOGS_DESC");
    }

    /**
     * Fills the STORE placeholders in column order, updates the row, and only then saves the
     * description rows, so no description is written for a dialog whose row is missing.
     */
    @Override
    public void store(PreparedStatement stmt, Dialogs obj, long sysUserID) throws Exception {
        Dialogs d = obj;

        int idx = 1;

        // getDescription maps to endescription, getDescription2 to nldescription and
        // getDescription3 to gedescription; create, loadInfo and getAllDialogsPredefinedReport use
        // the same mapping.
        stmt.setString(idx++, d.getCode());
        stmt.setString(idx++, d.getDescription());
        stmt.setString(idx++, d.getDescription2());
        stmt.setString(idx++, d.getDescription3());

        // Turning DeliveryNote inactive is only logged; the update still proceeds with active = N.
        if(d.getCode().equals("DeliveryNote") && !d.isActive()) {
            ExceptionHandlerServer.handleWithLogOnly(new Exception("DeliveryNote turned into INACTIVE"), "PDDialogs.store");
        }

        // Booleans are stored as the strings Y and N; the loaders turn only Y back into true.
        stmt.setString(idx++, d.isActive() ? "Y" : "N");
        stmt.setString(idx++, d.isGridOnly() ? "Y" : "N");
        stmt.setString(idx++, d.isDialogOnly() ? "Y" : "N");
        stmt.setString(idx++, d.isGarmentscan() ? "Y" : "N");
        stmt.setString(idx++, d.isOrpackscan() ? "Y" : "N");
        stmt.setString(idx++, d.isContainerscan() ? "Y" : "N");
        stmt.setString(idx++, d.isConfPrintPreview() ? "Y" : "N");
        stmt.setString(idx++, d.isResidentialItemScan() ? "Y" : "N");

        // The audit columns always get the calling user and the current server time, whatever the
        // object holds.
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(idx++, d.getDescription4());
        stmt.setString(idx++, d.getDescription5());
        stmt.setString(idx++, d.getDescription6());

        // These two ints are written as they are; a 0 in the object becomes 0 in the row, not
        // NULL.
        stmt.setInt(idx++, d.getDialogType());
        stmt.setInt(idx++, d.getReportType());
        // A dialog without a report server cluster stores SQL NULL rather than an id of 0.
        if(d.getReportServerCluster() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, d.getReportServerCluster().getID());
        }
        stmt.setInt(idx++, d.getDefineUserInstructions());
        stmt.setString(idx++, d.isFlexFields() ? "Y" : "N");

        // The id goes last because it fills the where placeholder that follows the 22 SET values.
        stmt.setLong(idx++, obj.getID());

        int rows = stmt.executeUpdate();
        // An update that matches no row raises an SQLException with NO_DATA_FOUND as the vendor
        // code, so a missing dialog is reported instead of silently skipped.
        if(rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // Save Descriptions.
        pdDescriptionObject.storeDescriptions(d.getID(), sysUserID, d.getAllDescriptions());
    }

    /**
     * Unrestricted list; the plant id -1 is never looked at because license filtering is off.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return getCollection(sc, false, -1);
    }

    /**
     * Licensed list for the plant of the session's current business unit; that business unit and
     * plant must be set.
     */
    @Override
    public ArrayList getCollectionLicensed(SelectionCriteria sc) throws ServerArchipelException {
        return getCollection(sc, true, getSession().getCurrentBusinessUnit().getPlant().getID());
    }

    /**
     * Same as the licensed list, but for a plant chosen by the caller.
     */
    @Override
    public ArrayList getCollectionLicensedForPlant(SelectionCriteria sc, long plantID) throws ServerArchipelException {
        return getCollection(sc, true, plantID);
    }

    /**
     * Builds the select from the criteria, runs it ordered by CODE and turns each row into a
     * Dialogs. When bLicensedOnly is set, rows with no matching license entry for plantID are
     * dropped, and so are Presort and OutscanSort. Each kept dialog also gets its description in
     * the session language.
     */
    public ArrayList<Dialogs> getCollection(SelectionCriteria sc, boolean bLicensedOnly, long plantID) throws ServerArchipelException {
        ArrayList<Dialogs> dataArray = new ArrayList<Dialogs>();

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // whereIsNull holds an optional IS NULL clause, and whereKeyword switches from WHERE to
        // "and " once a where clause has been started.
        String whereIsNull = "";
        String whereKeyword = "WHERE ";

        String sqlStatement = "select d.DIALOG_ID, d.CODE, d.NLDESCRIPTION, d.ENDESCRIPTION, d.GEDESCRIPTION, d.ACTIVE, d.GRIDONLY, d.DIALOGONLY, d.GARMENTSCAN, d.ORPACKSCAN, d.CONTAINERSCAN, d.CONFPRINTPREVIEW, d.RESIDENTIALITEMSCAN, d.FRDESCRIPTION, d.DKDESCRIPTION, d.SPDESCRIPTION, d.DIALOGTYPE, d.REPORTTYPE, d.REPORTSERVERCLUSTER_ID, d.DEFINEUSERINSTRUCTIONS,d.SYSTEMUSER_ID, d.TIMESTAMP from DIALOGS d ";

        // OnlySecurityDialogs is a pseudo-condition: it becomes an EXISTS test on fieldsperdialog
        // and is removed from the criteria so getSQLWhere never sees it as a column. This step
        // runs before the try block.
        if(sc != null && sc.getConditionForField("OnlySecurityDialogs") != null) {
            sqlStatement += "where exists (select 1 from fieldsperdialog fpd where fpd.dialog_id = d.dialog_id) ";
            whereKeyword = "and ";
            sc.removeCondition("OnlySecurityDialogs", 1, Boolean.valueOf(true), 9);
        }

        try {
            if(sc != null) {
                // reportClusterIsNull is also a pseudo-condition. It is turned into an IS NULL
                // clause and removed from the criteria before getSQLWhere runs.
                SelectionCriteria.ConditionObject co = sc.getConditionForField("reportClusterIsNull");
                if(co != null) {
                    whereIsNull = " REPORTSERVERCLUSTER_ID is null ";
                    sc.removeCondition(co);
                }
            }
            // Case example: with OnlySecurityDialogs and reportClusterIsNull and no other
            // condition, getSQLWhere yields null, so the text becomes the EXISTS clause followed
            // by "and  REPORTSERVERCLUSTER_ID is null". With another condition, that condition
            // comes first and the IS NULL clause is appended after "and ".
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null) {
                sqlStatement = sqlStatement.concat(whereKeyword + sqlWhere);
                if(whereIsNull != null && !whereIsNull.equals("")) {
                    sqlStatement = sqlStatement.concat("and " + whereIsNull);
                }
            } else {
                if(whereIsNull != null && !whereIsNull.equals("")) {
                    sqlStatement = sqlStatement.concat(whereKeyword + whereIsNull);
                }
            }

            stmt = con.prepareStatement(sqlStatement + " order by CODE");
            // Only conditions that became part of sqlWhere have placeholders; the EXISTS and IS
            // NULL clauses need no bound values.
            if(sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();

            // The license list is fetched once before the loop instead of once per row;
            // unrestricted calls never fetch it.
            List<Dialogs> licensedDialogs = new ArrayList<Dialogs>();
            if(bLicensedOnly) {
                licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(plantID);
            }

            int idx = 1;

            while(rs.next()) {
                // Reset for every row because each row is read from column 1 onward.
                idx = 1;
                Dialogs d = new Dialogs(rs.getLong(idx++));
                d.setCode(rs.getString(idx++));

                // In licensed mode, Presort and OutscanSort are dropped before the license check,
                // so they never appear even when licensed.
                if(bLicensedOnly) {
                    if(d.getCode().equals("Presort") || d.getCode().equals("OutscanSort")) {
                        continue;
                    }
                }
                // Skip this dialog if the plant has no license.
                boolean bIsLicensed = !bLicensedOnly;
                if(bLicensedOnly) {
                    for(Iterator it = licensedDialogs.iterator(); it.hasNext();) {
                        Dialogs dLic = (Dialogs) it.next();
                        // A match is either the same code or the Issue rule: the dialog object has
                        // type 5 and code Issue, and the licensed code starts with Issue. The
                        // first match wins.
                        if(dLic.getCode().equals(d.getCode())
                            || (d.getDialogType() == 5 && d.getCode().equals("Issue") && dLic.getCode().startsWith("Issue"))) {
                            bIsLicensed = true;
                            // License data is copied onto the dialog so callers see the demo
                            // state, demo end date and single-task setting for this plant.
                            d.setDemo(dLic.isDemo());
                            d.setDemoEndDate(dLic.getDemoEndDate());
                            d.setSingleTask(dLic.isSingleTask());
                            break;
                        }
                    }
                }

                // An unlicensed row is skipped before its remaining columns are read, so it never
                // enters the result.
                if(bIsLicensed) {
                    // The select lists NLDESCRIPTION before ENDESCRIPTION, so description2 is read
                    // first here. Reordering the select means changing these reads too.
                    d.setDescription2(rs.getString(idx++));
                    d.setDescription(rs.getString(idx++));
                    d.setDescription3(rs.getString(idx++));

                    // Only an exact Y counts as true; N and any other value give false.
                    d.setActive(rs.getString(idx++).equals("Y"));
                    d.setGridOnly(rs.getString(idx++).equals("Y"));
                    d.setDialogOnly(rs.getString(idx++).equals("Y"));
                    d.setGarmentscan(rs.getString(idx++).equals("Y"));
                    d.setOrpackscan(rs.getString(idx++).equals("Y"));
                    d.setContainerscan(rs.getString(idx++).equals("Y"));
                    d.setConfPrintPreview(rs.getString(idx++).equals("Y"));
                    // The select does not include FLEXFIELDS, so dialogs from this list keep the
                    // flex-field flag set by the Dialogs constructor.
                    d.setResidentialItemScan(rs.getString(idx++).equals("Y"));

                    d.setDescription4(rs.getString(idx++));
                    d.setDescription5(rs.getString(idx++));
                    d.setDescription6(rs.getString(idx++));

                    d.setDialogType(rs.getInt(idx++));
                    d.setReportType(rs.getInt(idx++));

                    // wasNull must be checked right after getLong; a NULL cluster leaves the
                    // cluster unset instead of creating a cluster with id 0.
                    long id = rs.getLong(idx++);
                    if(!rs.wasNull()) {
                        d.setReportServerCluster(new ReportServerCluster(id));
                    }
                    d.setDefineUserInstructions(rs.getInt(idx++));

                    // systemuser_id is only set when it is not NULL; otherwise the object keeps
                    // its default.
                    id = rs.getLong(idx++);
                    if(!rs.wasNull()) {
                        d.setSystemUserID(id);
                    }
                    d.setTimestamp(rs.getTimestamp(idx++));

                    // The session language picks one description from the helper, and it is added
                    // only when it is non-empty.
                    String desc = pdDescriptionObject.getDescription(d.getID(), getSession().getCurrentLanguage().getID());

                    if(desc != null && !desc.equals("")) {
                        d.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), desc));
                    }

                    dataArray.add(d);
                }
            }
        } catch(Exception e) {
            // Any failure goes to the handler; the finally block closes the result set and
            // statement either way.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch(Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return dataArray;
    }

    /**
     * Binds the dialog id into LOAD, reads one row into the given object and adds the description
     * for the session language. A missing row raises NO_DATA_FOUND. Only the result set is closed
     * here, because the statement is passed in by the caller.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, Dialogs obj) throws Exception {
        Dialogs d = obj;

        int idx = 1;

        // After this bind idx is 2, so the reads below start at column 2 (code), skipping
        // dialog_id, which the object already holds.
        stmt.setLong(idx++, d.getID());

        ResultSet rs = null;

        try {
            rs = stmt.executeQuery();

            if(!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            d.setCode(rs.getString(idx++));
            d.setDescription(rs.getString(idx++));
            d.setDescription2(rs.getString(idx++));
            d.setDescription3(rs.getString(idx++));

            d.setActive(rs.getString(idx++).equals("Y"));
            d.setGridOnly(rs.getString(idx++).equals("Y"));
            d.setDialogOnly(rs.getString(idx++).equals("Y"));
            d.setGarmentscan(rs.getString(idx++).equals("Y"));
            d.setOrpackscan(rs.getString(idx++).equals("Y"));
            d.setContainerscan(rs.getString(idx++).equals("Y"));
            d.setConfPrintPreview(rs.getString(idx++).equals("Y"));
            d.setResidentialItemScan(rs.getString(idx++).equals("Y"));

            // Read with getLong and no wasNull check, so a NULL user id becomes 0 here, unlike in
            // getCollection.
            d.setSystemUserID(rs.getLong(idx++));
            d.setTimestamp(rs.getTimestamp(idx++));
            d.setDescription4(rs.getString(idx++));
            d.setDescription5(rs.getString(idx++));
            d.setDescription6(rs.getString(idx++));

            d.setDialogType(rs.getInt(idx++));
            d.setReportType(rs.getInt(idx++));

            // Unlike getCollection, a NULL cluster is cleared explicitly, so a reload also removes
            // a cluster the object held before.
            long id = rs.getLong(idx++);
            if(rs.wasNull() == true) {
                d.setReportServerCluster(null);
            } else {
                d.setReportServerCluster(new ReportServerCluster(id));
            }

            d.setDefineUserInstructions(rs.getInt(idx++));
            // "Y".equals treats a NULL flexfields column as false.
            d.setFlexFields("Y".equals(rs.getString(idx++)));
            String desc = pdDescriptionObject.getDescription(d.getID(), getSession().getCurrentLanguage().getID());
            if(desc != null && !desc.equals("")) {
                d.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), desc));
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Takes the next DIALOGS id, sets it on the object and binds the CREATE placeholders in column
     * order. It returns that id and leaves description rows to the caller.
     */
    @Override
    public long create(PreparedStatement stmt, Dialogs obj, long sysUserID) throws Exception {
        Dialogs d = obj;

        long id = 0;
        id = getTableNextID("DIALOGS");

        int idx = 1;

        stmt.setLong(idx++, id);
        // The id is set on the object before execute, so the object carries the new id even when
        // the insert then fails.
        obj.setID(id);

        stmt.setString(idx++, d.getCode());
        stmt.setString(idx++, d.getDescription());
        stmt.setString(idx++, d.getDescription2());
        stmt.setString(idx++, d.getDescription3());

        stmt.setString(idx++, d.isActive() ? "Y" : "N");
        stmt.setString(idx++, d.isGridOnly() ? "Y" : "N");
        stmt.setString(idx++, d.isDialogOnly() ? "Y" : "N");
        stmt.setString(idx++, d.isGarmentscan() ? "Y" : "N");
        stmt.setString(idx++, d.isOrpackscan() ? "Y" : "N");
        stmt.setString(idx++, d.isContainerscan() ? "Y" : "N");
        stmt.setString(idx++, d.isConfPrintPreview() ? "Y" : "N");
        stmt.setString(idx++, d.isResidentialItemScan() ? "Y" : "N");

        // As in store, the audit columns get the calling user and the current time.
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(idx++, d.getDescription4());
        stmt.setString(idx++, d.getDescription5());
        stmt.setString(idx++, d.getDescription6());

        stmt.setInt(idx++, d.getDialogType());
        stmt.setInt(idx++, d.getReportType());
        // A missing cluster is inserted as SQL NULL, matching store.
        if(d.getReportServerCluster() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, d.getReportServerCluster().getID());
        }

        stmt.setInt(idx++, d.getDefineUserInstructions());
        stmt.setString(idx++, d.isFlexFields() ? "Y" : "N");

        stmt.execute();
        // No descriptions are saved here.

        return id;
    }

    /**
     * Marks every dialog not in idList as inactive by loading it, clearing active and storing it,
     * then commits once. A null or empty list selects all dialogs. Example: [3, 7] gives "select
     * dialog_id from dialogs where not dialog_id in ( 3,7 )".
     */
    @Override
    public void setDialogsToInactive(ArrayList idList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = null;
            if(idList != null && idList.size() > 0) {

                sqlStatement = "select dialog_id from dialogs where not dialog_id in ( ";

                boolean first = true;
                for(Iterator it = idList.iterator(); it.hasNext();) {
                    // Elements must be Long; any other type fails this cast, and the exception is
                    // passed to the handler before anything is committed.
                    Long l = (Long) it.next();
                    if(first) {
                        first = false;
                        // The ids are joined into the SQL text rather than bound, so the statement
                        // has no placeholders.
                        sqlStatement += l.toString();
                    } else {
                        sqlStatement += "," + l.toString();
                    }
                }
                sqlStatement += " )";

                // The built SQL is written to the log through the exception handler; no error is
                // raised here.
                ExceptionHandlerServer.handleWithLogOnly(new Exception("PDDialogs.setDialogsToInactive"), "SQL=" + sqlStatement);

            } else {
                sqlStatement = "select dialog_id from dialogs ";
            }

            stmt = con.prepareStatement(sqlStatement);

            rs = stmt.executeQuery();

            long id = 0;
            while(rs.next()) {
                id = rs.getLong(1);
                Dialogs diag = new Dialogs(id);
                // Each dialog is loaded before it is stored, so the store call writes its current
                // values with only active changed to false.
                load(diag);
                diag.setActive(false);
                store(diag);
            }
            // The commit runs only after all rows are processed; an exception earlier skips it.
            Transaction.commit();
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * returns all dialogs for which a PredefinedReport has been defined.
     */
    @Override
    public ArrayList<Dialogs> getAllDialogsPredefinedReport() throws ServerArchipelException {
        // Joins DIALOGS with PREDEFINEDREPORT, so DISTINCT returns each dialog once even when it
        // has several reports.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Dialogs> al = new ArrayList<Dialogs>();

        try {
            String sqlStatement = "select distinct d.DIALOG_ID, d.CODE, d.ENDESCRIPTION, d.NLDESCRIPTION, d.GEDESCRIPTION, d.FRDESCRIPTION, d.DKDESCRIPTION, d.SPDESCRIPTION, (select DESCRIPTION from DIALOGS_DESC where DIALOG_ID = d.DIALOG_ID and LANGUAGE_ID = ?), d.DIALOGTYPE, d.REPORTTYPE, ACTIVE, ORPACKSCAN, CONFPRINTPREVIEW, DEFINEUSERINSTRUCTIONS from DIALOGS d, PREDEFINEDREPORT r where d.DIALOG_ID = r.DIALOG_ID order by d.CODE";

            stmt = con.prepareStatement(sqlStatement);
            // The only placeholder is the language id used by the DIALOGS_DESC subquery in the
            // select list.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());

            rs = stmt.executeQuery();

            while(rs.next()) {
                int idx = 1;

                Dialogs dlg = new Dialogs();
                dlg.setID(rs.getLong(idx++));
                dlg.setCode(rs.getString(idx++));

                dlg.setDescription(rs.getString(idx++));
                dlg.setDescription2(rs.getString(idx++));
                dlg.setDescription3(rs.getString(idx++));
                dlg.setDescription4(rs.getString(idx++));
                dlg.setDescription5(rs.getString(idx++));
                dlg.setDescription6(rs.getString(idx++));

                // The subquery column is NULL when no description exists for this language; the
                // check below then adds nothing.
                String desc = rs.getString(idx++);

                if(desc != null && !desc.equals("")) {
                    dlg.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), desc));
                }

                dlg.setDialogType(rs.getInt(idx++));
                dlg.setReportType(rs.getInt(idx++));

                // These flags are read by comparing the stored Y/N columns with "Y", as the other
                // loaders do.
                dlg.setActive("Y".equals(rs.getString(idx++)));
                dlg.setOrpackscan("Y".equals(rs.getString(idx++)));
                dlg.setConfPrintPreview("Y".equals(rs.getString(idx++)));
                dlg.setDefineUserInstructions(rs.getInt(idx++));

                al.add(dlg);
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * returns all PredefinedReports for the dialog - dialogID.
     */
    @Override
    public ArrayList getAllPredefinedReportForDialog(long dialogID) throws ServerArchipelException {
        // A non-positive id returns null, not an empty list, so callers must check for null.
        if(dialogID <= 0) {
            return null;
        }
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        boolean hasLoadOptimizer = false;

        try {
            // If the module check fails, the failure is logged and hasLoadOptimizer stays false,
            // which hides the optimized packing report.
            hasLoadOptimizer = AppServer.getInstance().hasModule("LOADOPTIMIZER");
        } catch(Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Generate_packing"));
        }

        try {
            String sqlStatement = "select PR.PREDEFINEDREPORT_ID, PR.RPTFILENAME, PR.ENDESCRIPTION, PR.NLDESCRIPTION, PR.GEDESCRIPTION, D.CODE from PREDEFINEDREPORT PR, DIALOGS D where PR.DIALOG_ID = D.DIALOG_ID AND PR.DIALOG_ID = ? order by PR.RPTFILENAME ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, dialogID);

            rs = stmt.executeQuery();

            while(rs.next()) {
                PredefinedReport reportSettings = new PredefinedReport();
                reportSettings.setID(rs.getLong(1));
                reportSettings.setRptFileName(rs.getString(2));
                reportSettings.setEnDescription(rs.getString(3));
                reportSettings.setNlDescription(rs.getString(4));
                reportSettings.setGeDescription(rs.getString(5));

                // Each report gets its own Dialogs with the requested id and the code from the
                // join.
                reportSettings.setDialogs(new Dialogs(dialogID));
                reportSettings.getDialogs().setCode(rs.getString(6));

                // skip conditional Load Optimizer report
                if(!hasLoadOptimizer && reportSettings.getRptFileName().equals("OptimizedLoadPackingDoc")) {
                    continue;
                }
                al.add(reportSettings);
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /***************************************************************************************************************************************************************************************************/
    // getDBColumnByProperty
    // return the database column for the property provided
    /***************************************************************************************************************************************************************************************************/
    @Override
    public String getDBColumnByProperty(String property) {
        // Names are compared case-sensitively: active, code and confprintpreview are lower case,
        // most others upper case, and reporttype accepts both forms. Any other name, for example
        // Code, throws IllegalArgumentException. CODE is qualified with the table alias d used by
        // the queries here.
        if(property.equals("active"))
            return "active";
        else if(property.equals("code"))
            return "D.CODE";
        else if(property.equals("confprintpreview"))
            return "CONFPRINTPREVIEW";
        else if(property.equals("DIALOGTYPE"))
            return "DIALOGTYPE";
        else if((property.equals("reporttype")) || (property.equals("REPORTTYPE")))
            return "REPORTTYPE";
        else if(property.equals("REPORTSERVERCLUSTER_ID"))
            return "REPORTSERVERCLUSTER_ID";
        else if(property.equals("NLDESCRIPTION"))
            return "NLDESCRIPTION";
        else if(property.equals("ENDESCRIPTION"))
            return "ENDESCRIPTION";
        else if(property.equals("FRDESCRIPTION"))
            return "FRDESCRIPTION";
        else if(property.equals("GEDESCRIPTION"))
            return "GEDESCRIPTION";
        else if(property.equals("DKDESCRIPTION"))
            return "DKDESCRIPTION";
        else if(property.equals("DEFINEUSERINSTRUCTIONS"))
            return "DEFINEUSERINSTRUCTIONS";
        else if(property.equals("FLEXFIELDS")) {
            return "FLEXFIELDS";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }

    }

    @Override
    public String getDescriptionType() throws ServerArchipelException {
        // Returns the description column name matching the language of the plant of the current
        // business unit. It defaults to ENDESCRIPTION when there is no session, no business unit,
        // no positive id or no row.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String descriptionLanguage = "ENDESCRIPTION";
        if(getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getID() > 0) {

            try {
                // Only the result set and statement are closed below; the connection from
                // Transaction stays open.
                Connection con = Transaction.getConnection();
                String sqlStatement = "SELECT L.CODE FROM BUSINESSUNIT BU, PLANT P, LANGUAGES L \nWHERE BU.BUSINESSUNIT_ID = ? AND BU.PLANT_ID = P.PLANT_ID AND P.LANGUAGE_ID = L.LANGUAGE_ID ";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());

                String lCode = null;

                rs = stmt.executeQuery();
                if(rs.next()) {
                    // The first two letters of the plant's language code choose the column. A code
                    // shorter than two letters makes substring throw, and the handler receives
                    // that exception.
                    lCode = rs.getString(1).substring(0, 2);
                    if(lCode != null) {
                        // Example: a code starting with FR gives FRDESCRIPTION, DA gives
                        // DKDESCRIPTION and DE gives GEDESCRIPTION; any other prefix falls back to
                        // English.
                        switch(lCode) {
                            case "NL":
                                descriptionLanguage = "NLDESCRIPTION";
                                break;
                            case "DE":
                                descriptionLanguage = "GEDESCRIPTION";
                                break;
                            case "FR":
                                descriptionLanguage = "FRDESCRIPTION";
                                break;
                            case "SP":
                                descriptionLanguage = "SPDESCRIPTION";
                                break;
                            case "DA":
                                descriptionLanguage = "DKDESCRIPTION";
                                break;
                            default:
                                descriptionLanguage = "ENDESCRIPTION";
                                break;
                        }
                    }
                }

            } catch(Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                DbUtils.close(rs, stmt);
            }

        }
        return descriptionLanguage;
    }

    /**
     * Lists the dialogs reachable through the menus of the session user's user group and its
     * business units. The menu group or menu item must not be marked invisible (visible = N) for
     * that group. Only id, code and a description in the plant language are filled.
     */
    @Override
    public ArrayList<Dialogs> getDialogsForComboBox(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Dialogs> al = new ArrayList<Dialogs>();

        String descriptionLanguage = "ENDESCRIPTION";
        // The column name is chosen before the query and later read by name, so it must be one of
        // the description columns in the select list.
        descriptionLanguage = getDescriptionType();

        try {

            // With no criteria, an extra EXISTS keeps only dialogs that have an abslogprocessjob
            // for the business unit's plant. Any non-null criteria, even empty, drops that filter.
            String sqlStatement = " select distinct d.dialog_id, d.code, d.nldescription, d.endescription, d.gedescription, d.frdescription, d.dkdescription, d.spdescription\n" +
                "from   dialogs d, usergroup ug, systemuser su, menusperusergroup mu, menu m, menugroup mg,\n" +
                "       menuitem mi, businessunitsperusergroup buperu, businessunit bu\n" +
                "where  not exists (select 1\n" +
                "        from   menugroupsperusergroup msg\n" +
                "        where  msg.usergroup_id = mu.usergroup_id\n" +
                "        and    msg.menugroup_id = mg.menugroup_id\n" +
                "        and    msg.visible = 'N')\n" +
                "and    not exists (select 1\n" +
                "        from   accessrightsperusergroup arug\n" +
                "        where  arug.usergroup_id = mu.usergroup_id\n" +
                "        and    arug.menuitem_id = mi.menuitem_id\n" +
                "        and    arug.visible = 'N')\n" +
                "and    su.usergroup_id = ug.usergroup_id\n" +
                "and    su.systemuser_id = ?\n" +
                "and    mu.usergroup_id = ug.usergroup_id\n" +
                "and    mu.menu_id = m.menu_id\n" +
                "and    mg.menu_id = m.menu_id\n" +
                "and    mi.menugroup_id = mg.menugroup_id\n" +
                "and    d.dialog_id = mi.dialog_id\n" +
                "and    buperu.usergroup_id = ug.usergroup_id\n" +
                "and    buperu.businessunit_id = bu.businessunit_id\n" + (sc == null ? "and    exists (select 1 from abslogprocessjob j where j.dialog_id = d.dialog_id and bu.plant_id = j.Plant_Id )" : "");
            // Criteria conditions are appended with "and" after the fixed joins.
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null) {
                sqlStatement += " and " + sqlWhere;
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getSysUserProfile().getID());
            if(sqlWhere != null) {
                // Binding starts at parameter 2 because parameter 1 is the system user id.
                doBindVariables(2, stmt, sc);
            }
            rs = stmt.executeQuery();

            while(rs.next()) {

                Dialogs dlg = new Dialogs();
                dlg.setID(rs.getLong(1));
                dlg.setCode(rs.getString(2));
                // Example: if getDescriptionType returned NLDESCRIPTION, the Dutch column of this
                // row becomes the dialog's description.
                dlg.setDescription(rs.getString(descriptionLanguage));

                al.add(dlg);
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /****************************************************************************************************************************************************************************
     * 
     * This method will return all active dialogs for the specified DialogType, each with its description in the current language.
     * 
     ***************************************************************************************************************************************************************************** 
     */
    @Override
    public ArrayList<Dialogs> getWebDialogsForComboBox(int type) throws ServerArchipelException {
        // Selects the active dialogs of the given type and fills id, code and type. The
        // description comes from one getDialogDescription call per row, using the code of the
        // session language.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Dialogs> al = new ArrayList<Dialogs>();

        try {
            String sqlStatement = "select d.dialog_id, d.code\n" + "  from dialogs d\n" + " where d.dialogtype = ?\n" + "   and d.active = 'Y'";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, type);

            rs = stmt.executeQuery();

            while(rs.next()) {
                Dialogs dlg = new Dialogs();
                dlg.setID(rs.getLong(1));
                dlg.setCode(rs.getString(2));
                dlg.setDialogType(type);
                // This issues one extra query per dialog on the connection from Transaction; that
                // call closes only its own statement.
                dlg.setDescription(getDialogDescription(Transaction.getConnection(), getSession().getCurrentLanguage().getCode(), dlg.getID()));
                al.add(dlg);
            }

        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Lists active web menu dialogs that belong to active web menu groups, as WebMenuDialog
     * objects. Each wraps a Dialogs carrying only the dialog type and a display description; the
     * Dialogs id is not set.
     */
    @Override
    public ArrayList getAllWebDialogsForComboBox() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        try {
            String sqlStatement =
                "select wmd.webmenudialog_id, dlg.dialogtype, " +
                            "            (SELECT wmdd.description\n" +
                            "              FROM webmenudialog_desc wmdd\n" +
                            "              WHERE wmdd.webmenudialog_id = wmd.webmenudialog_id\n" +
                            "              AND wmdd.language_id = ?),\n" +
                            " \tdlg.endescription,\n" +
                            "       (SELECT wmgd.description\n" +
                            "          FROM webmenugroup_desc wmgd\n" +
                            "         WHERE wmgd.webmenugroup_id = wmg.webmenugroup_id\n" +
                            "           AND wmgd.language_id = ?)\n" +
                            "  from webmenudialog wmd\n" +
                            "  join dialogs dlg\n" +
                            "    on dlg.dialog_id = wmd.dialog_id , webmenugroup wmg\n" +
                            "where wmd.webmenugroup_id = wmg.webmenugroup_id\n" +
                            "and wmg.active = 'Y' \n" +
                            "and wmd.active = 'Y' ";

            stmt = con.prepareStatement(sqlStatement);
            // Both placeholders take the same language id: one for the dialog's web description
            // and one for its group's description.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());

            rs = stmt.executeQuery();

            while(rs.next()) {
                WebMenuDialog dlg = new WebMenuDialog();
                dlg.setID(rs.getLong(1));
                dlg.setDialog(new Dialogs());
                dlg.getDialog().setDialogType(rs.getInt(2));

                String desc = rs.getString(3);
                // wasNull refers to column 3. When there is no web description in this language,
                // the dialog's English description is used instead.
                if(rs.wasNull()) {
                    dlg.getDialog().setDescription(rs.getString(4));
                } else {
                    dlg.getDialog().setDescription(desc);
                }

                desc = rs.getString(5);
                // When a group description exists it is appended in parentheses, for example
                // "Orders" in group "Sales" becomes "Orders (Sales)".
                if(!rs.wasNull()) {
                    dlg.getDialog().setDescription(dlg.getDialog().getDescription() + " (" + desc + ")");
                }
                al.add(dlg);
            }

        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public String getDialogDescription(Connection con, String langCode, long dialogID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The first two letters of langCode choose the column. A NULL translation falls back
            // to English. This method accepts "DK" or "DA" for Danish and "DE" for German.
            String sqlStatement = "select case (substr(?, 1, 2))\n"
                                        + "         when 'DK' then nvl(d.dkdescription, d.endescription)\n"
                                        + "         when 'DA' then nvl(d.dkdescription, d.endescription)\n"
                                        + "         when 'SP' then nvl(d.spdescription, d.endescription)\n"
                                        + "         when 'FR' then nvl(d.frdescription, d.endescription)\n"
                                        + "         when 'DE' then nvl(d.gedescription, d.endescription)\n"
                                        + "         when 'NL' then nvl(d.nldescription, d.endescription)\n"
                                        + "         else d.endescription\n"
                                        + "       end DESCRIPTION\n"
                                        + "  from dialogs d\n"
                                        + " where d.dialog_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, langCode);
            stmt.setLong(2, dialogID);
            rs = stmt.executeQuery();
            if(!rs.next()) {
                return "";
            }
            return rs.getString(1);
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return "";
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Replaces the dialog's full description list with what the helper loads. If loading raises an
     * SQLException, it is only logged and the list is set to null.
     */
    @Override
    public void loadDetails(Dialogs obj) throws ServerArchipelException {
        Dialogs dialog = (obj);
        ArrayList descriptions = null;

        try {
            descriptions = (ArrayList) pdDescriptionObject.loadDescriptions(dialog.getID());
        } catch(SQLException s) {
            ExceptionHandlerServer.handleWithLogOnly(s, s.getMessage());
        }

        dialog.setAllDescriptions(descriptions);

    }

    /**
     * Returns the dialog with the given code, or null when none matches; if several rows match,
     * only the first is used. Only id, code and the flex-field flag are set.
     */
    @Override
    public Dialogs getDialogForCode(String code) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Dialogs dialog = null;
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = "SELECT D.DIALOG_ID, D.FLEXFIELDS " +
                                        "  FROM DIALOGS D " +
                                        " WHERE D.CODE = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, code);
            rs = stmt.executeQuery();
            if(rs.next()) {
                dialog = new Dialogs(rs.getLong(1));
                // As in loadInfo, only Y counts as true, and a NULL flexfields column reads as
                // false.
                dialog.setFlexFields("Y".equals(rs.getString(2)));
                dialog.setCode(code);
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return dialog;
    }

    /**
     * Returns the code for the id, or an empty string when no row matches or a handled error
     * occurs.
     */
    @Override
    public String getDialogCode(long dialogID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String code = "";
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select CODE from DIALOGS where DIALOG_ID= ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, dialogID);
            rs = stmt.executeQuery();
            if(rs.next()) {
                code = rs.getString(1);
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return code;
    }

    /**
     * Copies demo state, demo end date and single-task setting from the license list of the
     * session's current plant. It uses the same code and Issue matching as getCollection. Without
     * a match, the dialog keeps its values.
     */
    @Override
    public void loadInfoFromLicense(Dialogs dialog) {
        List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(getSession().getCurrentBusinessUnit().getPlant().getID());
        for(Dialogs dialogFromLicense : licensedDialogs) {
            if(dialogFromLicense.getCode().equals(dialog.getCode())
                || (dialog.getDialogType() == 5 && dialog.getCode().equals("Issue") && dialogFromLicense.getCode().startsWith("Issue"))) {
                dialog.setDemo(dialogFromLicense.isDemo());
                dialog.setDemoEndDate(dialogFromLicense.getDemoEndDate());
                dialog.setSingleTask(dialogFromLicense.isSingleTask());
                break;
            }
        }
    }

}
