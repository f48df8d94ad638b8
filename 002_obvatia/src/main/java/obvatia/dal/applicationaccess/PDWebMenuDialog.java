/*
 * Reads and writes WEBMENUDIALOG rows, which link a web menu group to a dialog and carry its
 * sequence, active flag, BI settings and customer-type flags, plus their per-language descriptions
 * kept through a shared description helper. The two readers, getCollection and loadInfo, map the
 * same 13-column order into WebMenuDialog objects. Each attaches the dialog's description in the
 * session language and compares the dialog against the licensed dialogs from ServerMgr, marking
 * unlicensed entries inactive and not in the license. Inserts and updates both go through
 * createOrStore, which binds one shared column order. Sequence renumbering, bulk deactivation of
 * unlicensed entries and a WEBUSER flag cleanup after removal complete the class.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOSequence;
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository built on PDPOSequence; the SQL strings it hands to the base class come from
 * the static builders at the bottom, so any column change must be made there and in both readers
 * and createOrStore together.
 */
@Repository
public final class PDWebMenuDialog extends PDPOSequence<WebMenuDialog> implements IPDWebMenuDialog {

    /**
     * Bound to the WEBMENUDIALOG_DESC table in initialize; loads and stores descriptions keyed by
     * the web menu dialog ID.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;
    private PDDialogs pdDialogs;

    @Autowired
    public PDWebMenuDialog(DescriptionObjectPDHelper pdDescriptionObject) {
        // The SQL is built by static methods because Java allows no instance method calls in the
        // arguments of super(...).
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        this.pdDescriptionObject = pdDescriptionObject;
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        // LOAD is the single-row select; loadInfo binds the web menu dialog ID as its only
        // parameter.
        LOAD = getSQLSelectOneRecord();
        // Selects SYSTEMUSER_ID and TIMESTAMP of one row with FOR UPDATE, so the row stays locked
        // for the rest of the transaction.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Runs after constructor injection, so the helper knows its table before any description is
     * loaded or stored.
     */
    @PostConstruct
    public void initialize() {
        pdDescriptionObject.initialize( "WEBMENUDIALOG_DESC");
    }

    @Override
    public ArrayList<WebMenuDialog> getCollection( SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        // Get all dialogs for plants available for the installed licences
        ArrayList<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsForAllPlants();

        try {
            String sqlStatement = getSQLSelectAll();

            // A null result means no extra filter, and then no variables are bound either.
            String sqlWhere = getSQLWhere( sc);
            if ( sqlWhere != null) {
                // The base query ends in "where 0=0", so a criteria clause can always be joined
                // with AND, for example "... where 0=0 AND WEBMENUGROUP_ID = ? ORDER BY
                // SEQUENCENUMBER ASC".
                sqlStatement = sqlStatement.concat( " AND " + sqlWhere);
            }

            sqlStatement = sqlStatement.concat( " ORDER BY SEQUENCENUMBER ASC");
            stmt = con.prepareStatement( sqlStatement);
            if ( sqlWhere != null) {
                doBindVariables( stmt, sc);
            }

            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity; the list grows as rows are
            // added.
            al = new ArrayList( rs.getFetchSize());
            while ( rs.next()) {
                long id = rs.getLong( 1);
                // Column 1, the ID, was read just above, so index reaches 2 before the next read;
                // every later read depends on the column order in getSQLSelectAll.
                int index = 1;
                index++;

                WebMenuDialog webmenudialog = new WebMenuDialog( id);
                long webMenuGroupID = rs.getLong( index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing group apart
                // from group ID 0.
                if ( rs.wasNull()) {
                    webmenudialog.setWebMenuGroup( null);
                }
                else {
                    webmenudialog.setWebMenuGroup( new WebMenuGroup( webMenuGroupID));
                }

                long dialogID = rs.getLong( index++);
                if ( rs.wasNull()) {
                    webmenudialog.setDialog( null);
                }
                else {
                    webmenudialog.setDialog( new Dialogs( dialogID));
                    // One description lookup per row, in the language of the current session.
                    webmenudialog.getDialog().setDescription( pdDialogs.getDialogDescription( Transaction.getConnection(),
                            getSession().getCurrentLanguage().getCode(), webmenudialog.getDialog().getID()));
                }
                // Columns 4 to 13 follow. Flags are stored as 'Y'/'N', and any value other than
                // "Y", including NULL, reads as false.
                webmenudialog.setSequenceNumber( rs.getShort( index++));
                webmenudialog.setActive( "Y".equals( rs.getString( index++)));
                webmenudialog.setBiAnalysis( rs.getString( index++));
                webmenudialog.setBiFilter( rs.getInt( index++));
                webmenudialog.setBiWebPortalContent( rs.getInt( index++));
                webmenudialog.setShowForResidentialCustOnly( "Y".equals( rs.getString( index++)));
                webmenudialog.setShowForGarmentCustOnly( "Y".equals( rs.getString( index++)));
                webmenudialog.setOptionsPrintExport( rs.getByte( index++));
                webmenudialog.setSystemUserID( rs.getLong( index++));
                webmenudialog.setTimestamp( rs.getTimestamp( index++));

                // Descriptions in every language are loaded separately through the description
                // helper.
                webmenudialog.setAllDescriptions( pdDescriptionObject.loadDescriptions( webmenudialog.getID()));

                // Check the webmenudialog against the list of licensed dialogs to flag the webmenudialog
                // that should not be available since the dialog is not licensed
                boolean found = false;
                // Linear scan of the licensed list fetched once before the query; a match is by
                // dialog ID.
                for (Dialogs dLic : licensedDialogs) {
                    if ( dLic.getID() == webmenudialog.getDialog().getID()) {
                        found = true;
                        break;
                    }
                }
                // Only active rows get flagged here, so an inactive unlicensed row keeps
                // notInTheLicense unset. setInactiveWebMenuDialogs relies on this flag to decide
                // which rows to update.
                if ( !found && webmenudialog.isActive()) {
                    webmenudialog.setNotInTheLicense( true);
                    webmenudialog.setActive( false);
                }
                
                al.add( webmenudialog);
            }
        }
        catch ( SQLException | ServerArchipelException e) {
            ExceptionHandlerServer.handle( e);
        }
        finally {
            DbUtils.close( rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo( PreparedStatement stmt, WebMenuDialog po) throws Exception {
        int index = 1;
        ArrayList licensedDialogs = ServerMgr.getInstance().getDialogsForAllPlants();

        WebMenuDialog webmenudialog = (WebMenuDialog)po;
        stmt.setLong( 1, webmenudialog.getID());

        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if ( rs.next()) {
                // Column 1 repeats the ID already known from po, so reading starts at column 2.
                index = 2;
                long webMenuGroupID = rs.getLong( index++);
                if ( rs.wasNull()) {
                    webmenudialog.setWebMenuGroup( null);
                }
                else {
                    webmenudialog.setWebMenuGroup( new WebMenuGroup( webMenuGroupID));
                }

                long dialogID = rs.getLong( index++);
                if ( rs.wasNull()) {
                    webmenudialog.setDialog( null);
                }
                else {
                    webmenudialog.setDialog( new Dialogs( dialogID));
                    // The Dialogs object is filled through genericLoad, then its description is
                    // set in the session language.
                    genericLoad( webmenudialog.getDialog());
                    webmenudialog.getDialog().setDescription( pdDialogs.getDialogDescription( Transaction.getConnection(),
                            getSession().getCurrentLanguage().getCode(), webmenudialog.getDialog().getID()));
                }
                webmenudialog.setSequenceNumber( rs.getShort( index++));
                webmenudialog.setActive( "Y".equals( rs.getString( index++)));
                webmenudialog.setBiAnalysis( rs.getString( index++));
                webmenudialog.setBiFilter( rs.getInt( index++));
                webmenudialog.setBiWebPortalContent(rs.getInt( index++));
                webmenudialog.setShowForResidentialCustOnly( "Y".equals( rs.getString( index++)));
                webmenudialog.setShowForGarmentCustOnly( "Y".equals( rs.getString( index++)));
                webmenudialog.setOptionsPrintExport( rs.getByte( index++));
                webmenudialog.setSystemUserID( rs.getLong( index++));
                webmenudialog.setTimestamp( rs.getTimestamp( index++));

                webmenudialog.setAllDescriptions( pdDescriptionObject.loadDescriptions( webmenudialog.getID()));

                // Check the webmenudialog against the list of licensed dialogs to flag the webmenudialog
                // that should not be enabled since the dialog is not licensed
                // and the active flag of the selected webmenudialog has to be set to inactive by default
                // no matter if the active flag was set to "Y"
                boolean found = false;
                for (Dialogs dLic : (ArrayList<Dialogs>)licensedDialogs) {
                    if ( dLic.getID() == webmenudialog.getDialog().getID()) {
                        found = true;
                        break;
                    }
                }
                // Unlike getCollection, this flags any unlicensed entry, even one stored as
                // inactive, so a loaded object never shows an unlicensed dialog as active.
                if ( !found) {
                    webmenudialog.setActive( false);
                    webmenudialog.setNotInTheLicense( true);
                }
            }
            else {
                // A missing row becomes an SQLException carrying
                // ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        finally {
            // Only the result set is closed here; the statement belongs to the caller.
            DbUtils.close( rs);
        }
    }

    @Override
    public void load( WebMenuDialog obj) throws ServerArchipelException {
        loadInfo( obj, true);
    }

    @Override
    public ArrayList loadAll( long parentID) throws ServerArchipelException {
        return null;
    }

    /**
     * Shared binder for insert and update. On insert the parameters run ID(1), group(2) ...
     * TIMESTAMP(13). On update they run group(1) ... TIMESTAMP(12), then the ID in the WHERE at
     * 13. Returns the new ID on create and 0 on store.
     */
    public long createOrStore( PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws Exception {
        long id = 0;
        int index = 1;

        WebMenuDialog webmenudialog = (WebMenuDialog)po;
        if ( createOperation) {
            try {
                // Any failure to get the next table ID becomes an SQLException with the localized
                // msgFail_to_get_nextID message.
                id = getTableNextID( Transaction.getConnection(), "WEBMENUDIALOG");
            }
            catch ( Exception ex) {
                throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID"));
            }
            webmenudialog.setID( id);
            stmt.setLong( 1, webmenudialog.getID());
            // Moving index to 2 shifts every later bind by one compared to the update layout.
            index++;
        }
        if ( webmenudialog.getWebMenuGroup() == null) {
            // A missing group or dialog is written as NUMERIC NULL, which the readers turn back
            // into null through wasNull.
            stmt.setNull( index, Types.NUMERIC);
        }
        else {
            stmt.setLong( index, webmenudialog.getWebMenuGroup().getID());
        }
        index++;

        if ( webmenudialog.getDialog() == null) {
            stmt.setNull( index, Types.NUMERIC);
        }
        else {
            stmt.setLong( index, webmenudialog.getDialog().getID());
        }
        index++;

        if ( createOperation) {
            // On create, the object's own sequence number is ignored; the next value of
            // SEQ_WEBMENUDIALOG is narrowed to short and written instead.
            stmt.setShort( index++, (short)getSequenceNextVal( Transaction.getConnection(), "SEQ_WEBMENUDIALOG"));
        }
        else {
            stmt.setShort( index++, webmenudialog.getSequenceNumber());
        }
        stmt.setString( index++, webmenudialog.isActive() ? "Y" : "N");
        stmt.setString( index++, webmenudialog.getBiAnalysis());
        stmt.setInt( index++, webmenudialog.getBiFilter());
        stmt.setInt( index++, webmenudialog.getBiWebPortalContent());
        stmt.setString( index++, webmenudialog.isShowForResidentialCustOnly() ? "Y" : "N");
        stmt.setString( index++, webmenudialog.isShowForGarmentCustOnly() ? "Y" : "N");
        stmt.setByte( index++, webmenudialog.getOptionsPrintExport());
        // The writer is the sysUserID argument, and the timestamp is always the current time, not
        // the value held by the object.
        stmt.setLong( index++, sysUserID);
        stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis()));

        if ( !createOperation) {
            // On update the ID fills the 13th placeholder, the WHERE of getSQLUpdate.
            stmt.setLong( index++, po.getID());
        }

        int rows = stmt.executeUpdate();

        if ( !createOperation) {
            // Zero updated rows means no row has that ID, which is reported as NO_DATA_FOUND;
            // insert results are not checked.
            if ( rows == 0) {
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }

        // Store the descriptions in all languages
        pdDescriptionObject.storeDescriptions( webmenudialog.getID(), sysUserID, webmenudialog.getAllDescriptions());

        return id;
    }

    @Override
    public void updateAllWebMenuDialogsSequences( ArrayList webMenuDialogs) throws Exception {
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        try {
            String sqlStatement = "update WEBMENUDIALOG set SEQUENCENUMBER = ? where WEBMENUDIALOG_ID = ? ";
            stmt = Transaction.getConnection().prepareStatement( sqlStatement);
            
            sqlStatement = "update WEBMENUDIALOG set SEQUENCENUMBER = SEQUENCENUMBER - ?, SYSTEMUSER_ID = ?, " +
                    "TIMESTAMP = ? ";
            stmt2 = Transaction.getConnection().prepareStatement( sqlStatement);
            
            Iterator it = webMenuDialogs.iterator();
            while ( it.hasNext()) {
                WebMenuDialog webMenuDialog = (WebMenuDialog)it.next();

                // A short holds at most 32767, so targets up to 5000 keep the offset value in
                // range (5000 + 27767 = 32767).
                stmt.setShort( 1, (short)(webMenuDialog.getSequenceNumber() + 27767));
                stmt.setLong( 2, webMenuDialog.getID());
                int rows = stmt.executeUpdate();
                if (rows == 0) {
                    // A listed ID with no row closes both statements and throws NO_DATA_FOUND,
                    // which the catch below passes to the handler.
                    DbUtils.close( stmt);
                    if (stmt2 != null) {
                        stmt2.close();
                    }
                    throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
                }
            }

            stmt2.setShort( 1, (short)27767);
            // The second pass also stamps every row with the session's system user and the current
            // time.
            stmt2.setLong( 2, getSysUserID());
            stmt2.setTimestamp( 3, new Timestamp( System.currentTimeMillis()));
            int rows = stmt2.executeUpdate();
            if (rows == 0) {
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        catch ( Exception e) {
            ExceptionHandlerServer.handle( e);
        }
        finally {
            try {
                DbUtils.close( stmt);
                if (stmt2 != null) {
                    stmt2.close();
                }
            }
            catch ( Exception e) {
                ExceptionHandlerServer.handle( e);
            }
        }
    }

    @Override
    public int setInactiveWebMenuDialogs() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        int dialogsFound = 0;

        try {
            String sqlStatement = "update webmenudialog wmd " +
                                    "set wmd.active = 'N' " +
                                    "where wmd.webmenudialog_id = ?";
            stmt = con.prepareStatement( sqlStatement);
            
            // Set inactive the webmenudialogs whose dialog is not in the license
            ArrayList allWebMenuDialogs = getCollection( null);
            
            for (Object o : allWebMenuDialogs) {
                WebMenuDialog wmd = (WebMenuDialog) o;
                if (wmd.isNotInTheLicense()) {
                    stmt.setLong( 1, wmd.getID());
                    stmt.executeUpdate();
                    ++dialogsFound;
                }
            }
            
        }
        catch ( Exception e) {
            // On any failure the count is reported as 0 and the error is only logged, even though
            // some rows may already have been updated.
            dialogsFound = 0;
            ExceptionHandlerServer.handleWithLogOnly( e, null);
        }
        finally {
            try {
                DbUtils.close( stmt);
            }
            catch ( Exception e) {
                ExceptionHandlerServer.handle( e);
            }
        }
        
        return dialogsFound;
    }

    @Override
    public String getDBColumnByProperty( String property) {
        if ( property.equals( "webMenuGroup")) {
            return "WEBMENUGROUP_ID";
        }
        else {
            throw new IllegalArgumentException( "Wrong property : " + property);
        }
    }

    @Override
    protected String getErrorMessage( PersistentObject po) {
        WebMenuDialog webMenuDialog = (WebMenuDialog)po;
        // Builds the localized "WebMenuDialog" label, a space and the ID, for example label plus "
        // 42".
        return getResourceBundle().getString( "WebMenuDialog") + " " + webMenuDialog.getID();
    }

    @Override
    protected long getParentID( PersistentObject po) {
        WebMenuDialog webMenuDialog = (WebMenuDialog)po;
        // The parent is the web menu group; an entry without a group makes this throw
        // NullPointerException.
        return webMenuDialog.getWebMenuGroup().getID();
    }

    @Override
    public long create( PreparedStatement stmt, WebMenuDialog po, long sysUserID) throws Exception {
        return createOrStore( stmt, po, sysUserID, true);
    }

    @Override
    @Deprecated
    protected long create( PreparedStatement stmt, long parentID, WebMenuDialog po, long sysUserID) throws Exception {
        return create( stmt, po, sysUserID);
    }

    @Override
    protected void store( PreparedStatement stmt, long parentID, WebMenuDialog po, long sysUserID) throws Exception {
        store( stmt, po, sysUserID);
    }

    @Override
    public void store( PreparedStatement stmt, WebMenuDialog po, long sysUserID) throws Exception {
        createOrStore( stmt, po, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        // This column order, WEBMENUDIALOG_ID first and TIMESTAMP last, is the order both readers
        // index by.
        return "select WEBMENUDIALOG_ID, WEBMENUGROUP_ID, DIALOG_ID, SEQUENCENUMBER, ACTIVE, BIANALYSIS, BIFILTER, "
                + "BISHOWWEBPORTALCONTENT, SHOWFORRESIDENTIALCUSTONLY, SHOWFORGARMENTCUSTONLY, OPTIONSPRINTEXPORT, "
                + "SYSTEMUSER_ID, TIMESTAMP from WEBMENUDIALOG where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        return "select WEBMENUDIALOG_ID, WEBMENUGROUP_ID, DIALOG_ID, SEQUENCENUMBER, ACTIVE, BIANALYSIS, BIFILTER, "
                + "BISHOWWEBPORTALCONTENT, SHOWFORRESIDENTIALCUSTONLY, SHOWFORGARMENTCUSTONLY, OPTIONSPRINTEXPORT, "
                + "SYSTEMUSER_ID, TIMESTAMP from WEBMENUDIALOG where WEBMENUDIALOG_ID = ?";
    }

    private static String getSQLInsert() {
        return "insert into WEBMENUDIALOG (WEBMENUDIALOG_ID, WEBMENUGROUP_ID, DIALOG_ID, SEQUENCENUMBER, "
                + "ACTIVE, BIANALYSIS, BIFILTER, BISHOWWEBPORTALCONTENT, SHOWFORRESIDENTIALCUSTONLY, "
                + "SHOWFORGARMENTCUSTONLY, OPTIONSPRINTEXPORT, SYSTEMUSER_ID, TIMESTAMP ) values ( "
                + getParams( 13) + " )";
    }

    private static String getSQLUpdate() {
        return "update WEBMENUDIALOG set WEBMENUGROUP_ID = ?, DIALOG_ID = ?, SEQUENCENUMBER = ?, ACTIVE = ?, "
                + "BIANALYSIS = ?, BIFILTER = ?, BISHOWWEBPORTALCONTENT = ?, SHOWFORRESIDENTIALCUSTONLY = ?, "
                + "SHOWFORGARMENTCUSTONLY = ?, OPTIONSPRINTEXPORT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where WEBMENUDIALOG_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from WEBMENUDIALOG where WEBMENUDIALOG_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from WEBMENUDIALOG where WEBMENUDIALOG_ID = ? for update ";
    }

    private static String getSQLInsertDesc() {
        return "insert into WEBMENUDIALOG_DESC (WEBMENUDIALOG_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ) "
                + "values ( " + getParams( 5) + " )";
    }

    private static String getSQLUpdateDesc() {
        return "update WEBMENUDIALOG_DESC set DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where WEBMENUDIALOG_ID = ? ";
    }

    private static String getSQLDeleteDesc() {
        return "delete from WEBMENUDIALOG_DESC where WEBMENUDIALOG_ID = ? ";
    }

    private static String getSQLSelectOneRecordDesc() {
        return "select WEBMENUDIALOG_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from WEBMENUDIALOG_DESC where WEBMENUDIALOG_ID = ?";
    }

    @Override
    protected void actionsAfterRemovePO(long id) throws ServerArchipelException {
        super.actionsAfterRemovePO(id);
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update WEBUSER WU\n" +
                                    "   set WU.PAYINVOICES = ?,\n" +
                                    "       WU.SYSTEMUSER_ID = ?,\n" +
                                    "       WU.TIMESTAMP = ?\n" +
                                    " where WU.PAYINVOICES = ?\n" +
                                    "   and not exists\n" +
                                    " (select 1\n" +
                                    "          from WEBUSERDIALOG WD, WEBMENUDIALOG WM, DIALOGS D\n" +
                                    "         where WD.WEBMENUDIALOG_ID = WM.WEBMENUDIALOG_ID\n" +
                                    "           and WM.DIALOG_ID = D.DIALOG_ID\n" +
                                    "           and WD.WEBUSER_ID = WU.WEBUSER_ID\n" +
                                    "           and D.CODE in (?, ?))";

            int index = 1;
            stmt = con.prepareStatement( sqlStatement);

            // Binds follow the SQL order: new PAYINVOICES 0, system user, time, current
            // PAYINVOICES 1, then the two dialog codes for the NOT EXISTS check.
            stmt.setInt( index++, 0);
            stmt.setLong( index++, getSysUserID());
            stmt.setTimestamp( index++, Timestamp.valueOf( LocalDateTime.now()));
            stmt.setInt( index++, 1);
            stmt.setString( index++, "WebInvoices");
            stmt.setString( index++, "WebStatements");

            stmt.executeUpdate();
        }
        catch ( Exception e) {
            ExceptionHandlerServer.handle( e);
        }
        finally {
            DbUtils.close( stmt);
        }        
    }
}
