/*
 * Reads and writes RAGREASONDIALOGS rows. Each row links a rag reason to a dialog by the key pair
 * RAGREASON_ID and DIALOG_ID, and also holds a Y/N selectable flag and the last user and
 * timestamp. The constructor hands the superclass its insert, update, delete, single-row select
 * and lock SQL, and create, store and loadInfo bind parameters to statements of those shapes.
 * getCollection builds objects from a filtered select and fills in each one's dialog through
 * loadDetails. getDialogsForNewRagReason proposes unsaved links to dialogs that are used elsewhere
 * in the table and are licensed for the session's plant.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.RagReasonDialogs;
import obvatia.bl.scan.RagReason;
import obvatia.dal.DbUtils;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRagReasonDialogs extends PersistenceDelegate<RagReasonDialogs> implements IPDRagReasonDialogs{

  /**
   * The SQL strings are built once per instance by the static builders below and kept in inherited
   * statement fields. The remove and lock statements filter on RAGREASON_ID alone, so they match
   * every dialog row of a rag reason.
   */
  public PDRagReasonDialogs() {
    super();
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }
  
  
  /**
   * This method returns collection of RagReasonDialogs objects.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      // The base select ends in where 0=0, so the criteria clause can always be joined with AND.
      // When getSQLWhere returns null, the whole table is read and nothing is bound.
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
      int index;
      
     // The fetch size only sets the starting capacity; the list grows as rows are added, and a
     // fetch size of 0 still works.
     al = new ArrayList(rs.getFetchSize());
      
      // Columns are read by position in the order of getSQLSelectAll, so index restarts at 1 for
      // each row. Reordering the select columns means changing these reads too.
      while (rs.next()) {
        index = 1;
        long id = rs.getLong(index++);
        
        RagReasonDialogs rrd = new RagReasonDialogs();
          rrd.setRagReason(new RagReason(id));
        
          Dialogs dlg = new Dialogs(rs.getLong(index++));
          rrd.setDialogs(dlg);
          // Only the exact string Y counts as selectable; N, null or any other value reads as
          // false.
          rrd.setSelectable("Y".equals(rs.getString(index++)));

        rrd.setSystemUserID(rs.getLong(index++));
        rrd.setTimestamp(rs.getTimestamp(index++));
        
        // Load the object details
        loadDetails(rrd);
        
        al.add(rrd);
      }
    } catch (Exception e) {
      // Errors are passed to ExceptionHandlerServer. If that call returns instead of throwing, the
      // caller gets the rows built so far, or null if the failure came before the list was
      // created.
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception e1) {
        ExceptionHandlerServer.handle(e1);
      }
    }
    return al;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, RagReasonDialogs po) throws Exception{
    int idx;

      RagReasonDialogs rrd = po;
      idx = 1;
      // The keys fill the two placeholders of a statement shaped like LOAD, with RAGREASON_ID
      // first and DIALOG_ID second.
      stmt.setLong(idx++, rrd.getRagReason().getID());
      stmt.setLong(idx++, rrd.getDialogs().getID());

      ResultSet rs = null;
    
      try {
          rs = stmt.executeQuery();
        
          if (!rs.next()) {
            // A missing row is raised as an SQLException carrying the NO_DATA_FOUND vendor code,
            // the same signal createOrStore gives for an update that matches nothing.
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
          }
        
          // Reading starts at column 3 because columns 1 and 2 are the key values the object
          // already holds.
          idx = 3;
          rrd.setSelectable("Y".equals(rs.getString(idx++)));
          rrd.setSystemUserID(rs.getLong(idx++));
          rrd.setTimestamp(rs.getTimestamp(idx++));
      } finally {
        DbUtils.close(rs);
      }
  }
  
  @Override
  public void loadDetails(RagReasonDialogs po) throws ServerArchipelException {
    RagReasonDialogs rrd = po;

    // Only the linked dialog is filled in; the RagReason stays an object holding just its ID.
    genericLoadInfo(rrd.getDialogs());
  }

  /**
   * INSERT and UPDATE put the keys at opposite ends. For create the bind order is rag reason,
   * dialog, selectable, user, timestamp; for store it is selectable, user, timestamp, rag reason,
   * dialog, matching getSQLInsert and getSQLUpdate. The stored user is the sysUserID argument and
   * the timestamp is the current time, not the values on the object. The return value is always 0,
   * since the key is the caller-supplied pair.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    long id = 0L;

    RagReasonDialogs rrd = (RagReasonDialogs)po;
      int idx = 1;

      if (createOperation) {
        stmt.setLong(idx++, rrd.getRagReason().getID());
        stmt.setLong(idx++, rrd.getDialogs().getID());
      }
    
      stmt.setString(idx++, rrd.isSelectable() ? "Y" : "N");
      stmt.setLong(idx++, sysUserID);
      stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

      if (!createOperation) {
        stmt.setLong(idx++, rrd.getRagReason().getID());
        stmt.setLong(idx++, rrd.getDialogs().getID());
      }
    
      int rows = stmt.executeUpdate();
      // For store, zero updated rows means the key pair does not exist, and this is raised as
      // NO_DATA_FOUND. The row count of a create is not checked.
      if (!createOperation) {
        if (rows == 0) {
          throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
      }
    
    return id;
  }
 
  /**
   * With ragReasonID above -1, returns each distinct DIALOG_ID in the table that is not yet linked
   * to that rag reason. For example, rows (1,10), (2,10) and (2,20) give [20] for rag reason 1.
   * With -1 or lower the subquery is left out and every distinct DIALOG_ID is returned; GROUP BY
   * makes the IDs distinct.
   */
  private ArrayList getDialogIDsForNewRagReason(long ragReasonID) throws ServerArchipelException {
     Connection     con  = Transaction.getConnection();

     PreparedStatement stmt = null;
     ResultSet         rs   = null;
    ArrayList dialogs = null;

     try {
        String sqlStatement = "SELECT RAGREASONDIALOGS.DIALOG_ID \n"+  
                                "  FROM RAGREASONDIALOGS\n"+
                                (ragReasonID > -1?"where RAGREASONDIALOGS.Dialog_Id not in ( select RAGREASONDIALOGS.DIALOG_ID\n" +
                                "                                             from  RAGREASONDIALOGS\n" +
                                "                                             where RAGREASONDIALOGS.RAGREASON_ID = ?)":
                                "") +
                                "  group by RAGREASONDIALOGS.DIALOG_ID";
                             
        stmt = con.prepareStatement(sqlStatement);
        // The placeholder exists only when the subquery was added, so binding has to follow the
        // same test.
        if(ragReasonID > -1)
            stmt.setLong(1, ragReasonID);
        rs = stmt.executeQuery();

      dialogs  = new ArrayList();
        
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

  
  @Override
  public ArrayList getDialogsForNewRagReason(long ragReasonID) throws ServerArchipelException {

    ArrayList dialogs  = getDialogIDsForNewRagReason(ragReasonID);
    ArrayList dlgs = null;
    // The plant comes from the session's current business unit, so a session with a business unit
    // and plant is required.
    List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(this.getSession().getCurrentBusinessUnit().getPlant().getID());

    if (dialogs != null && dialogs.size() > 0) {
        Iterator it = dialogs.iterator();
        long id = -1L;
        RagReasonDialogs rrd = null;
        Dialogs d = null;
        
        // Each candidate ID is matched by a linear search of the licensed list; dialogs not found
        // there are dropped without being loaded.
        while (it.hasNext()) {
          id = ((Long) it.next()).longValue();
          d        = new Dialogs(id);
            boolean bIsLicensed = false;
            Iterator it_lic = licensedDialogs.iterator();
            while(it_lic.hasNext()) {
                Dialogs d_lic = (Dialogs) it_lic.next();
                if(d_lic.getID() == id) {
                    bIsLicensed = true;
                    break;
                }
            }
            if(bIsLicensed) {
                genericLoadInfo(d);
                rrd        = new RagReasonDialogs();
                rrd.setRagReason(new RagReason(ragReasonID));
                rrd.setDialogs(d);
                // Proposed links start as selectable and are stamped with the current time and the
                // session user. Nothing is written to the database here.
                rrd.setSelectable(true);
                rrd.setTimestamp(new Timestamp(System.currentTimeMillis()));
            
                rrd.setSystemUserID(getSession().getSysUserProfile().getID());

                // The result list is created only when a licensed dialog is found, so null is
                // returned when no candidate qualifies or the ID query gave nothing.
                if (dlgs == null) {
                  dlgs = new ArrayList();
                }
                dlgs.add(rrd);
            }
        }
    }
    
    return dlgs;
  }  

  /**
   * Maps a selection property name to the qualified column used when building the criteria clause;
   * any other name throws IllegalArgumentException.
   */
  @Override
  public String getDBColumnByProperty(String property) {

    // DIALOGCODE maps to a DIALOGS column, so a filter on it needs a query that joins DIALOGS;
    // getCollection here reads only RAGREASONDIALOGS.
    if (property.equals("RAGREASON_ID"))
      return "RAGREASONDIALOGS.RAGREASON_ID";
    else if (property.equals("SELECTABLE"))
      return "RAGREASONDIALOGS.SELECTABLE";
      else if (property.equals("DIALOGCODE"))
        return "DIALOGS.CODE";
      else if (property.equals("DIALOG_ID"))
        return "RAGREASONDIALOGS.DIALOG_ID";

    throw new IllegalArgumentException("Wrong property : " + property + " in class PDRagReasonDialogs");
  }

  
  @Override
  public long create(PreparedStatement stmt, RagReasonDialogs po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  
  @Override
  public void store(PreparedStatement stmt, RagReasonDialogs po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }


  /**
   * This column order fixes the positional reads in getCollection.
   */
  private static String getSQLSelectAll() {
    return new StringBuffer(500).append(" select ")
                                .append("RAGREASON_ID, ")
                                  .append("DIALOG_ID, ")
        .append("SELECTABLE, ")
        .append("SYSTEMUSER_ID, ")
        .append("TIMESTAMP  ")
        .append("from RAGREASONDIALOGS  where 0=0").toString();
  }

  /**
   * The keys come first in both the column list and the placeholders, so loadInfo binds them as
   * parameters 1 and 2 and reads data from column 3.
   */
  private static String getSQLSelectOneRecord() {
    return new StringBuffer(500).append(" select ")
                                .append("RAGREASON_ID, ")
                                  .append("DIALOG_ID, ")
        .append("SELECTABLE, ")
        .append("SYSTEMUSER_ID, ")
        .append("TIMESTAMP ")
        .append(" from RAGREASONDIALOGS ")
                                .append(" where RAGREASON_ID = ? and ")
                                  .append("DIALOG_ID = ? ")
                                .toString();

  }

  /**
   * The column order here must match the bind order of the create branch in createOrStore.
   */
  private static String getSQLInsert() {
    return new StringBuffer(500).append(" insert into RAGREASONDIALOGS ").append(" (").append("RAGREASON_ID").append(", ").append("DIALOG_ID").append(", ").append("SELECTABLE").append(", ").append("SYSTEMUSER_ID").append(", ").append("TIMESTAMP").append(" ) ").append(" values").append(" ( ").append(getParams(5)).append(" )").toString();
  }

  private static String getSQLUpdate(){
    return new StringBuffer(500).append("update RAGREASONDIALOGS set ")
                                .append("SELECTABLE = ?, ")
                                .append("systemuser_id = ?, ")
                                .append("timestamp = ? ")
                                .append("where RAGREASON_ID = ? and ")
                                  .append("DIALOG_ID = ? ")
                                .toString();
  }

  /**
   * Matches on RAGREASON_ID only, so one remove clears every dialog link of that rag reason.
   */
  private static String getSQLDelete() {
    return new StringBuffer(500).append( " delete from RAGREASONDIALOGS") 
                                .append(" where RAGREASON_ID = ? ")
                                .toString();
  }

    /**
     * FOR UPDATE locks every row of the rag reason while its user and timestamp are read.
     */
    private static String getLockAndGetUpdateInfo(){
    return new StringBuffer(200).append(" select ")
                                .append("SYSTEMUSER_ID, ")
                                .append("TIMESTAMP")
                                .append(" from RAGREASONDIALOGS")
                                .append(" where RAGREASON_ID = ? ")
                                .append("for update ").toString();
  }

}
