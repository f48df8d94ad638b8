/*
 * Reads and writes REASONCODEDIALOGS rows. Each row links a reason code to a dialog by the key
 * pair REASONCODE_ID and DIALOG_ID, and also holds a Y/N selectable flag and the last user and
 * timestamp. The constructor sets the superclass's insert, update, load and delete SQL, which
 * create, store and loadInfo bind against. getCollection reads filtered rows but keeps only those
 * whose dialog is licensed for the session's plant. getDialogsForNewReasonCode builds links to
 * licensed dialogs used elsewhere in the table and, for a positive reason code ID, inserts them at
 * once.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReasonCodeDialogs;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDReasonCodeDialogs extends PersistenceDelegate<ReasonCodeDialogs> implements IPDReasonCodeDialogs {
    
    /**
     * Every statement here, delete included, matches on both key columns, so a remove affects a
     * single link.
     */
    public PDReasonCodeDialogs() {
        super();
        
        this.CREATE = "insert into REASONCODEDIALOGS (REASONCODE_ID, DIALOG_ID, SELECTABLE, systemuser_id, timestamp) " +
        		"values (" + getParams(5) + ")";
        
        this.STORE = "update REASONCODEDIALOGS set SELECTABLE = ?, systemuser_id = ?, timestamp = ? " +
                                "where REASONCODE_ID = ? and DIALOG_ID = ? ";
        
        this.LOAD = "select REASONCODE_ID, DIALOG_ID, SELECTABLE, systemuser_id, timestamp " +
        		"from REASONCODEDIALOGS where REASONCODE_ID = ? and DIALOG_ID = ? ";
        
        this.REMOVE = "delete from REASONCODEDIALOGS where REASONCODE_ID = ? and DIALOG_ID = ?";
    }
    
    
    
    /**
     * This method returns collection of ReasonCodeDialogs objects.
     */
    @Override
    public ArrayList<ReasonCodeDialogs> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection      con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet         rs   = null;
        
        ArrayList<ReasonCodeDialogs> al = null;
        
        try {
            String sqlStatement = "SELECT REASONCODEDIALOGS.REASONCODE_ID, REASONCODEDIALOGS.DIALOG_ID, " +
            		" REASONCODEDIALOGS.SELECTABLE, " +
            		" REASONCODEDIALOGS.SYSTEMUSER_ID, REASONCODEDIALOGS.TIMESTAMP " +
            		" FROM REASONCODEDIALOGS ";
            
            String sqlWhere = getSQLWhere(sc);
            
            if (sqlWhere != null) {
                // There is no where 0=0 base, so the clause is added with WHERE; the trailing
                // space in the select string keeps the keyword separate from the table name.
                sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
            }
            
            stmt = con.prepareStatement(sqlStatement);
            
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            
            rs = stmt.executeQuery();
            
            al = new ArrayList<ReasonCodeDialogs>(rs.getFetchSize());
            
            // The licensed list is fetched once, before the loop, and reused for every row; it
            // needs a session with a business unit and plant.
            List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(this.getSession().getCurrentBusinessUnit().getPlant().getID());
            
            ReasonCodeDialogs efd = null;
            int idx = -1;
            
            while (rs.next()) {
                idx = 1;
                
                efd = new ReasonCodeDialogs();
                efd.setReasonCode(new ReasonCode(rs.getLong(idx++)));
                efd.setDialogs(new Dialogs(rs.getLong(idx++)));
                
                
                // Rows whose dialog is not in the plant's licensed list are skipped entirely, so
                // the result can be shorter than the number of rows the query returns.
                boolean bIsLicensed = false;
                Iterator<Dialogs> it = licensedDialogs.iterator();
                while(it.hasNext()) {
                    Dialogs d = it.next();
                    if(d.getID() == efd.getDialogs().getID()) {
                        bIsLicensed = true;
                        break;
                    }
                }
                if(bIsLicensed) {
                    genericLoadInfo(efd.getDialogs());
                    
                    // idx is 3 here, just past the two key columns, and these columns are read
                    // only for rows that are kept.
                    efd.setSelectable("Y".equals(rs.getString(idx++)));
                    efd.setSystemUserID(rs.getLong(idx++));
                    efd.setTimestamp(rs.getTimestamp(idx++));
                    
                    al.add(efd);
                }
            }
        } catch (Exception e) {
            // If ExceptionHandlerServer.handle returns instead of throwing, the caller gets the
            // rows built so far, or null if the failure came before the list existed.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return al;
    }
    
    @Override
    public void loadInfo(PreparedStatement stmt, ReasonCodeDialogs po) throws Exception{
        int idx;
        
        ReasonCodeDialogs efd =  po;
        idx = 1;
        // The keys fill the LOAD placeholders in order, REASONCODE_ID then DIALOG_ID.
        stmt.setLong(idx++, efd.getReasonCode().getID());
        stmt.setLong(idx++, efd.getDialogs().getID());
        
        ResultSet rs = null;
        
        try {
            rs = stmt.executeQuery();
            
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            
            // Data starts at column 3 because the first two columns are the keys already on the
            // object.
            idx = 3;
            efd.setSelectable("Y".equals(rs.getString(idx++)));
            efd.setSystemUserID(rs.getLong(idx++));
            efd.setTimestamp(rs.getTimestamp(idx++));
        } finally {
            DbUtils.close(rs);
        }
    }
    
    @Override
    public void loadDetails(ReasonCodeDialogs po) throws ServerArchipelException {
        ReasonCodeDialogs efd = po;
        
        // set dialog
        genericLoadInfo(efd.getDialogs());
    }
    
    /**
     * The create bind order is reason code, dialog, selectable, user, timestamp; the store order
     * is selectable, user, timestamp, reason code, dialog, matching the CREATE and STORE strings.
     * The user comes from sysUserID and the timestamp is the current time. The return value is
     * always 0.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0L;
        
        ReasonCodeDialogs efd = (ReasonCodeDialogs)po;
        int idx = 1;
        
        if (createOperation) {
            stmt.setLong(idx++, efd.getReasonCode().getID());
            stmt.setLong(idx++, efd.getDialogs().getID());
        }
        
        stmt.setString(idx++, efd.isSelectable() ? "Y" : "N");
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        
        if (!createOperation) {
            stmt.setLong(idx++, efd.getReasonCode().getID());
            stmt.setLong(idx++, efd.getDialogs().getID());
        }
        
        int rows = stmt.executeUpdate();
        // A store that updates no row is raised as NO_DATA_FOUND; the row count of an insert is
        // not checked.
        if (!createOperation) {
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        
        return id;
    }
    
    @Override
    public long create(PreparedStatement stmt, ReasonCodeDialogs po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }
    
    @Override
    public void store(PreparedStatement stmt, ReasonCodeDialogs po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }
    
    /**
     * Maps a selection property name to the qualified column for the criteria clause; any unknown
     * name throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        
        if (property.equals("REASONCODE_ID")) {
            return "REASONCODEDIALOGS.REASONCODE_ID";
        } else if (property.equals("SELECTABLE")) {
            return "REASONCODEDIALOGS.SELECTABLE";
        } else if (property.equals("DIALOGCODE")) {
            return "DIALOGS.CODE";
        } else if (property.equals("DIALOG_ID")) {
            return "REASONCODEDIALOGS.DIALOG_ID";
        }
        
        throw new IllegalArgumentException("Wrong property : " + property + " in class PDReasonCodeDialogs");
    }

    @Override
    public ArrayList<ReasonCodeDialogs> getDialogsForNewReasonCode(long reasonCodeID) throws ServerArchipelException {
        
        ArrayList<Long> dialogs  = getDialogIDsForNewReasonCode(reasonCodeID);
        // The result is always a list, empty when no licensed candidate is found.
        ArrayList<ReasonCodeDialogs> dlgs = new ArrayList<ReasonCodeDialogs>();
        
        List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(this.getSession().getCurrentBusinessUnit().getPlant().getID());
        
        if (dialogs != null && dialogs.size() > 0) {
            Iterator<Long> it = dialogs.iterator();
            long id = -1L;
            ReasonCodeDialogs efd = null;
            Dialogs d        = null;
            
            while (it.hasNext()) {
                // Each candidate ID is checked by a linear search of the licensed list; unlicensed
                // IDs are skipped.
                id = (it.next()).longValue();
                d        = new Dialogs(id);
                boolean bIsLicensed = false;
                Iterator<Dialogs> it_lic = licensedDialogs.iterator();
                while(it_lic.hasNext()) {
                    Dialogs d_lic = it_lic.next();
                    if(d_lic.getID() == id) {
                        bIsLicensed = true;
                        break;
                    }
                }
                
                if(bIsLicensed) {
                    // The dialog details are loaded only after the licence check passes.
                    genericLoadInfo(d);
                    
                    efd        = new ReasonCodeDialogs();
                    efd.setReasonCode(new ReasonCode(reasonCodeID));
                    efd.setDialogs(d);
                    efd.setSelectable(true);
                    efd.setTimestamp(new Timestamp(System.currentTimeMillis()));
                    efd.setSystemUserID(getSession().getSysUserProfile().getID());
                    // si se tiene reasonCodeID se guarda directamente
                    if(reasonCodeID > 0L) {
                        // A unique-constraint failure means the link already exists; it is ignored
                        // and the link is still added to the result. With an ID of 0 or below
                        // nothing is saved, and the links are returned unsaved.
                        try {
                            create(efd, false);
                        } catch(UniqueConstrainedException ue)  {
                            
                        }
                    }
                    dlgs.add(efd);
                }
            }
        }
        
        return dlgs;
    }
    
    /**
     * With reasonCodeID above -1, returns the distinct DIALOG_IDs in the table not yet linked to
     * that reason code. For example, rows (5,10), (6,10) and (6,30) give [30] for reason code 5.
     * With -1 or lower the subquery is omitted and all distinct IDs are returned.
     */
    private ArrayList<Long> getDialogIDsForNewReasonCode(long reasonCodeID) throws ServerArchipelException {
        Connection     con  = Transaction.getConnection();
        
        PreparedStatement stmt = null;
        ResultSet         rs   = null;
        ArrayList<Long> dialogs = null;
        
        try {
            String sqlStatement = "SELECT REASONCODEDIALOGS.DIALOG_ID \n"+
            "  FROM REASONCODEDIALOGS\n"+
            (reasonCodeID > -1?"where REASONCODEDIALOGS.Dialog_Id not in ( select REASONCODEDIALOGS.DIALOG_ID\n" +
                         "                                             from  REASONCODEDIALOGS\n" +
                         "                                             where REASONCODEDIALOGS.REASONCODE_ID = ?)":
            "") +
            "  group by REASONCODEDIALOGS.DIALOG_ID";
            
            stmt = con.prepareStatement(sqlStatement);
            // Binding follows the same test as the subquery, because the placeholder exists only
            // when the subquery is present.
            if(reasonCodeID > -1)
                stmt.setLong(1, reasonCodeID);
            rs = stmt.executeQuery();
            
            dialogs  = new ArrayList<Long>();
            
            while (rs.next()) {
                dialogs.add(Long.valueOf(rs.getLong(1)));
            }
            
        } catch(Exception e){
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return dialogs;
    }
    
}
