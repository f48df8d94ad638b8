/*
 * Reads and writes rows of the WEARERTEMPASSIGNMENT table, each linking a unique item to a
 * distribution point, a wearer employment, an issue date and a return date. The constructor gives
 * the inherited persistence delegate its insert, update, delete, single-row select and row-lock
 * statements. createOrStore and loadInfo bind and read parameters in exactly the column order
 * those statements list. The other query and update methods build their own SQL on the connection
 * from Transaction.getConnection and pass failures to ExceptionHandlerServer.handle. A row whose
 * RETURNFROMWEARERDATE is null counts as still open, and most lookups filter on that. An origin of
 * -1 stands for SQL NULL in both directions.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.id.ItemDispenseWearerAssignmentDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Repository for wearer temporary assignments, built on the generic delegate typed to
 * WearerTempAssignment.
 */
@Repository
public final class PDWearerTempAssignment extends PersistenceDelegate<WearerTempAssignment> implements IPDWearerTempAssignment {

	/**
	 * Fills the inherited statement fields once per instance. Positional binding elsewhere depends
	 * on the column order inside these strings, so a column added to one must be added to all of
	 * them and to the binders.
	 */
	public PDWearerTempAssignment() {
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
  /**
   * The select ends in " where 0=0", so criteria from getSQLWhere can always be appended with "
   * AND ". index starts at 1 and is pre-incremented, so the first field read is column 2
   * (DISTRIBUTIONPOINT_ID) and the last is column 10 (TIMESTAMP). If the handler returns instead
   * of throwing, the result is null when the failure came before the list was built.
   */
  public ArrayList<WearerTempAssignment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<WearerTempAssignment> al = null;
    try {
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND "+ sqlWhere);
      stmt = con.prepareStatement(sqlStatement);
      // Variables are bound only when a where clause was added, since otherwise the statement has
      // no placeholders.
      if (sqlWhere != null) doBindVariables(stmt, sc);
      rs = stmt.executeQuery();
      // The fetch size is only a capacity hint here and may be 0, which still yields a usable
      // empty list.
      al = new ArrayList<WearerTempAssignment>(rs.getFetchSize());
      while (rs.next()) {
        long id = rs.getLong(1);
        int index = 1;
        WearerTempAssignment wearertempassignment = new WearerTempAssignment(id);
        wearertempassignment.setDistributionPoint(new DistributionPoint(rs.getLong(++index)));
        wearertempassignment.setUniqueItemLink(new UniqueItemLink(rs.getLong(++index)));
        wearertempassignment.setIssueToWearerDate(rs.getTimestamp(++index));
        wearertempassignment.setReturnFromWearerDate(rs.getTimestamp(++index));
        // getLong returns 0 for a NULL column, so wasNull is what tells an absent return
        // transaction type apart from id 0.
        long id2 = rs.getLong(++index);
        if (rs.wasNull()){
        	wearertempassignment.setRfwTransactionType(null);
        } else {
        	wearertempassignment.setRfwTransactionType(new TransactionType (id2));
        }
        // A NULL ORIGIN becomes -1, the same marker createOrStore turns back into NULL when
        // writing.
        int id3 = rs.getInt(++index);
        if (rs.wasNull()){
        	wearertempassignment.setOrigin(-1);
        } else {
        	wearertempassignment.setOrigin(id3);
        }
        // No wasNull check follows, so a NULL employment id reads as an employment with id 0.
        wearertempassignment.setWearerEmployment(new WearerEmployment(rs.getLong(++index)));
        wearertempassignment.setSystemUserID(rs.getLong(++index));
        wearertempassignment.setTimestamp(rs.getTimestamp(++index));
        al.add(wearertempassignment);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }
  
  /**
   * Expects stmt to be the single-record select with one placeholder for the id. It fills the
   * given object in place rather than creating one, and signals a missing row with an SQLException
   * carrying NO_DATA_FOUND. Unlike the query methods, it lets exceptions propagate.
   */
  public void loadInfo(PreparedStatement stmt, WearerTempAssignment wearertempassignment) throws Exception {
    int index = 1;
    ResultSet rs = null;
    try {
      stmt.setLong(index, wearertempassignment.getID());
      rs = stmt.executeQuery();
      if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      // Column 1 is the id already known, so reading starts at column 2 with post-increment,
      // matching the order in getSQLSelectOneRecord.
      index = 2;
      wearertempassignment.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
      wearertempassignment.setUniqueItemLink(new UniqueItemLink(rs.getLong(index++)));
      wearertempassignment.setIssueToWearerDate(rs.getTimestamp(index++));
      wearertempassignment.setReturnFromWearerDate(rs.getTimestamp(index++));
      long id5 = rs.getLong(index++);
      if (rs.wasNull()){
      	wearertempassignment.setRfwTransactionType(null);
      } else {
      	wearertempassignment.setRfwTransactionType(new TransactionType (id5));
      }
      int id6 = rs.getInt(index++);
      if (rs.wasNull()){
      	wearertempassignment.setOrigin(-1);
      } else {
      	wearertempassignment.setOrigin(id6);
      }
      wearertempassignment.setWearerEmployment(new WearerEmployment(rs.getLong(index++)));
      wearertempassignment.setSystemUserID(rs.getLong(index++));
      wearertempassignment.setTimestamp(rs.getTimestamp(index++));
    } finally {
      DbUtils.close(rs);
    }
  }

  public void loadDetails(WearerTempAssignment wearertempassignment) throws ServerArchipelException {
  }
  
  /**
   * Shared binder for insert and update. For an insert, the new id goes to parameter 1,
   * distribution point to 2 and so on up to the timestamp at 10. For an update, the same values
   * shift down by one (distribution point at 1, timestamp at 9) and the id is bound last, at 10,
   * for the WHERE clause. It returns the new id on insert and 0 on update.
   */
  public long createOrStore(PreparedStatement stmt, WearerTempAssignment wearertempassignment, long sysUserID, boolean createOperation) throws Exception {
    long id = 0;
    int index = 1;
    if (createOperation) {
      try {
        // The id comes from a table-specific counter before the insert, and it is also written
        // back onto the object, so the caller sees it even if the insert then fails.
        id = getTableNextID(Transaction.getConnection(), "WEARERTEMPASSIGNMENT");
      } catch (Exception ex) {
        // Any failure fetching the id is replaced by an SQLException with a localized message; the
        // original exception is not attached.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      wearertempassignment.setID(id);
      stmt.setLong(index, wearertempassignment.getID());
      index++;
    }
    // Distribution point and unique item link are dereferenced without a null check, so both must
    // be set before create or store.
    stmt.setLong(index++, wearertempassignment.getDistributionPoint().getID());
    stmt.setLong(index++, wearertempassignment.getUniqueItemLink().getID());
    if (wearertempassignment.getIssueToWearerDate() == null) {
      stmt.setNull(index++, java.sql.Types.TIMESTAMP);
    } else {
      stmt.setTimestamp(index++, wearertempassignment.getIssueToWearerDate());
    }
    if (wearertempassignment.getReturnFromWearerDate() == null) {
      stmt.setNull(index++, java.sql.Types.TIMESTAMP);
    } else {
      stmt.setTimestamp(index++, wearertempassignment.getReturnFromWearerDate());
    }
    if (wearertempassignment.getRfwTransactionType() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, wearertempassignment.getRfwTransactionType().getID());
    }
    // -1 is the in-memory marker for no origin and is written as NULL.
    if (wearertempassignment.getOrigin() == -1) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setInt(index++, wearertempassignment.getOrigin());
    }
    if (wearertempassignment.getWearerEmployment() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, wearertempassignment.getWearerEmployment().getID());
    }
    // The audit columns take the caller's user id and the current time, not the values held on the
    // object, so each write stamps who saved it and when.
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation) {
      stmt.setLong(index++, wearertempassignment.getID());
    }
    int rows = stmt.executeUpdate();
    // A zero row count matters only for updates, where it means the id no longer exists; an insert
    // always returns the id.
    if (!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    return id;
  }

  public long create(PreparedStatement stmt, WearerTempAssignment wearertempassignment, long sysUserID) throws Exception {
    return createOrStore(stmt, wearertempassignment, sysUserID, true);
  }
  
  public void store(PreparedStatement stmt, WearerTempAssignment wearertempassignment, long sysUserID) throws Exception {
    createOrStore(stmt, wearertempassignment, sysUserID, false);
  }
  
  /**
   * Column positions here are what getCollection reads by index.
   */
  private static String getSQLSelectAll() {
    return " select WEARERTEMPASSIGNMENT_ID, DISTRIBUTIONPOINT_ID, UNIQUEITEM_LINK_ID, ISSUETOWEARERDATE, RETURNFROMWEARERDATE, RFWTRANSACTIONTYPE_ID, ORIGIN, WEAREREMPLOYMENT_ID, SYSTEMUSER_ID, TIMESTAMP  from WEARERTEMPASSIGNMENT ".concat(" where 0=0");
  }

  private static String getSQLSelectOneRecord() {
    return " select WEARERTEMPASSIGNMENT_ID, DISTRIBUTIONPOINT_ID, UNIQUEITEM_LINK_ID, ISSUETOWEARERDATE, RETURNFROMWEARERDATE, RFWTRANSACTIONTYPE_ID, ORIGIN, WEAREREMPLOYMENT_ID, SYSTEMUSER_ID, TIMESTAMP  from WEARERTEMPASSIGNMENT ".concat(" where WEARERTEMPASSIGNMENT_ID = ? ");
  }
  
  private static String getSQLInsert() {
    // The argument 10 matches the ten columns listed; the id comes first because createOrStore
    // binds it first on insert.
    return " insert into WEARERTEMPASSIGNMENT  (WEARERTEMPASSIGNMENT_ID, DISTRIBUTIONPOINT_ID, UNIQUEITEM_LINK_ID, ISSUETOWEARERDATE, RETURNFROMWEARERDATE, RFWTRANSACTIONTYPE_ID, ORIGIN, WEAREREMPLOYMENT_ID, SYSTEMUSER_ID, TIMESTAMP )  values ( "+getParams(10)+" )";
  }

  /**
   * The id is the last placeholder, which is why createOrStore binds it after the audit columns on
   * update.
   */
  private static String getSQLUpdate() {
    return " update WEARERTEMPASSIGNMENT  set  DISTRIBUTIONPOINT_ID = ?, UNIQUEITEM_LINK_ID = ?, ISSUETOWEARERDATE = ?, RETURNFROMWEARERDATE = ?, RFWTRANSACTIONTYPE_ID = ?, ORIGIN = ?, WEAREREMPLOYMENT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where "
           + "WEARERTEMPASSIGNMENT_ID = ? ";
  }

  private static String getSQLDelete() {
    return " delete from WEARERTEMPASSIGNMENT where WEARERTEMPASSIGNMENT_ID = ? ";
  }
  
  private static String getLockAndGetUpdateInfo() {
    // "for update" locks the row for the current transaction and returns its last user and
    // timestamp.
    return " select SYSTEMUSER_ID, TIMESTAMP from WEARERTEMPASSIGNMENT where WEARERTEMPASSIGNMENT_ID = ? for update ";
  }

  /**
   * Returns the open assignments for the given employment ids as DTOs, converting the issue date
   * to a long through ABSUtil. The id condition is built by ABSUtil into the SQL text, so the
   * statement has no bind variables. An empty result gives an empty list rather than null.
   */
  public List<ItemDispenseWearerAssignmentDTO> getAllWearerTempAssignment(List<Long> wearerEmploymentIds) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    List<ItemDispenseWearerAssignmentDTO> wearerAssignmentList = new ArrayList<ItemDispenseWearerAssignmentDTO>();
    try {
    	String sqlStatement = 
    		"select WTA.WEARERTEMPASSIGNMENT_ID, \n" +
    		"       WTA.WEAREREMPLOYMENT_ID, \n" +
    		"       WTA.UNIQUEITEM_LINK_ID, \n"+
			"				WTA.DISTRIBUTIONPOINT_ID, \n" +
    		"       WTA.ISSUETOWEARERDATE \n" +
    		"  from WEARERTEMPASSIGNMENT WTA \n" +
    		" where "+ ABSUtil.prepareConditionsForSqlInSplitted("WTA.WEAREREMPLOYMENT_ID", wearerEmploymentIds, wearerEmploymentIds.size()) +
    		"   and WTA.RETURNFROMWEARERDATE is null\n";
      stmt = con.prepareStatement(sqlStatement);
      rs = stmt.executeQuery();
      while (rs.next()) {
        int index = 1;
        ItemDispenseWearerAssignmentDTO wearerAssignment = new ItemDispenseWearerAssignmentDTO();
        wearerAssignment.setId(rs.getLong(index++));
        wearerAssignment.setEmploymentId(rs.getLong(index++));
        wearerAssignment.setUniqueItemId(rs.getLong(index++));
        wearerAssignment.setIssueDistributionPointId(rs.getLong(index++));
        wearerAssignment.setCleanIssueDate(ABSUtil.fromTimestampToLong(rs.getTimestamp(index++)));
        wearerAssignmentList.add(wearerAssignment);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return wearerAssignmentList;
  }

  /**
   * Finds the earliest row for the item that has no issue date and a return date at or after the
   * given time. The ordering sits in the inner query because Oracle assigns ROWNUM before ORDER BY
   * at the same level; the outer ROWNUM <= 1 then keeps the first sorted row. Example: returns at
   * 10:00 and 12:00 with a clean date of 11:00 select the 12:00 row. Only the id is set on the
   * result, and null means no match.
   */
  public WearerTempAssignment getLowestReturnedSoiledGreatherThanClean(long uniqueItemID, Timestamp issueCleanDate) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    WearerTempAssignment wearerTempAssignment = null;
    try {
    	String sqlStatement = 
    		"select FILTERED.WEARERTEMPASSIGNMENT_ID\n"+
    		"  from (select WTA.WEARERTEMPASSIGNMENT_ID\n"+
    		"          from WEARERTEMPASSIGNMENT WTA\n"+
    		"         where WTA.UNIQUEITEM_LINK_ID = ?\n"+
    		"           and WTA.ISSUETOWEARERDATE is null\n"+
    		"           and WTA.RETURNFROMWEARERDATE >= ?\n"+
    		"         order by WTA.RETURNFROMWEARERDATE asc) FILTERED\n"+
    		" where ROWNUM < = 1\n";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, uniqueItemID);
      stmt.setTimestamp(2, issueCleanDate);
      rs = stmt.executeQuery();
      if (rs.next()) {
        wearerTempAssignment = new WearerTempAssignment();
        wearerTempAssignment.setID(rs.getLong(1));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return wearerTempAssignment;
  }
  
  /**
   * Mirror of the previous lookup: among open rows for the item issued at or before the given
   * time, the latest issue wins. Example: issues at 08:00 and 09:30 with a soiled date of 10:00
   * select the 09:30 row. Only the id is filled in.
   */
  public WearerTempAssignment getHighestCleanedLowerThanSoiled(long uniqueItemID, Timestamp issueSoiledDate) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    WearerTempAssignment wearerTempAssignment = null;
    try {
    	String sqlStatement = 
    		"select FILTERED.WEARERTEMPASSIGNMENT_ID\n"+
    		"  from (select WTA.WEARERTEMPASSIGNMENT_ID\n"+
    		"          from WEARERTEMPASSIGNMENT WTA\n"+
    		"         where WTA.UNIQUEITEM_LINK_ID = ?\n"+
    		"           and WTA.RETURNFROMWEARERDATE is null\n"+
    		"           and WTA.ISSUETOWEARERDATE <= ?\n"+
    		"         order by WTA.ISSUETOWEARERDATE desc) FILTERED\n"+
    		" where ROWNUM < = 1\n";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, uniqueItemID);
      stmt.setTimestamp(2, issueSoiledDate);
      rs = stmt.executeQuery();
      if (rs.next()) {
        wearerTempAssignment = new WearerTempAssignment();
        wearerTempAssignment.setID(rs.getLong(1));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return wearerTempAssignment;
  }
  
  /**
   * Matches an open row for this item and employment issued on the same calendar day, since TRUNC
   * drops the time of day. With several matches there is no ORDER BY, so the first row the
   * database returns is used; only its id is set.
   */
  public WearerTempAssignment getCleanIssueRecordForCertainDate(long uniqueItemID, long wearerEmploymentID, Timestamp issueCleanDate) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    WearerTempAssignment wearerTempAssignment = null;
    try {
    	String sqlStatement =
    		"select WTA.WEARERTEMPASSIGNMENT_ID\n"+
    		"  from WEARERTEMPASSIGNMENT WTA\n"+
    		" where WTA.UNIQUEITEM_LINK_ID = ?\n"+
    		"   and WTA.WEAREREMPLOYMENT_ID = ?\n"+
			"		and WTA.RETURNFROMWEARERDATE is null\n"+
    		"   and TRUNC(WTA.ISSUETOWEARERDATE) = TRUNC(?)";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, uniqueItemID);
      stmt.setLong(2, wearerEmploymentID);
      stmt.setTimestamp(3, issueCleanDate);
      rs = stmt.executeQuery();
      if (rs.next()) {
        wearerTempAssignment = new WearerTempAssignment();
        wearerTempAssignment.setID(rs.getLong(1));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return wearerTempAssignment;
  }
  

  /**
   * True when a different employment holds an open assignment for the item issued on the same
   * calendar day. When the handler returns after an error, the result is false.
   */
  public boolean isCleanIssueAlreadyDone(long uniqueItemID, long wearerEmploymentID, Timestamp issueCleanDate) throws ServerArchipelException  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
    	String sqlStatement =
    		"select WTA.WEARERTEMPASSIGNMENT_ID\n"+
    		"  from WEARERTEMPASSIGNMENT WTA\n"+
    		" where WTA.UNIQUEITEM_LINK_ID = ?\n"+
    		"   and WTA.WEAREREMPLOYMENT_ID != ?\n"+
    		"   and TRUNC(WTA.ISSUETOWEARERDATE) = TRUNC(?)\n"+
			"		and WTA.RETURNFROMWEARERDATE is null";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, uniqueItemID);
      stmt.setLong(2, wearerEmploymentID);
      stmt.setTimestamp(3, issueCleanDate);
      rs = stmt.executeQuery();
      if (rs.next()) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return false;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * The first argument is compared with WEARERTEMPASSIGNMENT_ID, not with the item link column, so
   * it selects a single assignment row. That row is closed with the given return time and
   * transaction type; its audit columns are left unchanged and the row count is not checked.
   */
  public void updateWearerTempAssignment(long uniqueItemID, long transactionType, Timestamp timestamp) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
    	String sqlStatement =
				"UPDATE WEARERTEMPASSIGNMENT WTA\n"+
				"   SET WTA.RETURNFROMWEARERDATE = ?, WTA.RFWTRANSACTIONTYPE_ID = ?\n"+
				" WHERE WTA.WEARERTEMPASSIGNMENT_ID = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setTimestamp(1, timestamp);
      stmt.setLong(2, transactionType);
      stmt.setLong(3, uniqueItemID);
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * Closes every open assignment of the item at once, stamping the return date and audit columns.
   * The return date and the timestamp come from two separate clock reads, so they can differ by a
   * few milliseconds. The user id comes from the session profile.
   */
  public void disconnectPoolGarmentFromTemporaryAssignment(long uniqueItemID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
    	String sqlStatement =
    		"update WEARERTEMPASSIGNMENT WTA\n"+
    		"   set WTA.RETURNFROMWEARERDATE = ?, WTA.SYSTEMUSER_ID = ?, WTA.TIMESTAMP = ?\n"+
    		" where WTA.UNIQUEITEM_LINK_ID = ?\n"+
    		"   and WTA.RETURNFROMWEARERDATE is null";
    	int index = 1;
      stmt = con.prepareStatement(sqlStatement);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(index++, getSession().getSysUserProfile().getID());
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(index++, uniqueItemID);
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
  
	/**
	 * Returns the most recently issued open assignment of the item, with its employment and wearer
	 * filled in. Inner joins drop rows without an employment, and only the first row after sorting
	 * is read. Null means no open assignment or a handled error.
	 */
	public WearerTempAssignment getWearerTempAssignment(long uniqueItemID) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  try {
	  	String sqlStatement = 
				"select WTA.WEARERTEMPASSIGNMENT_ID,\n"+
				"       WE.WEAREREMPLOYMENT_ID,\n"+
				"       W.WEARER_ID,\n"+
				"       W.WEARERNUMBER,\n"+
				"       W.FULLNAME,\n"+
				"       W.REMARK\n"+
				"  from WEARERTEMPASSIGNMENT WTA, WEAREREMPLOYMENT WE, WEARER W\n"+
				" where WTA.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID\n"+
				"   and WE.WEARER_ID = W.WEARER_ID\n"+
				"   and WTA.UNIQUEITEM_LINK_ID = ?\n" +
				" and WTA.RETURNFROMWEARERDATE is null\n"+
				" order by WTA.ISSUETOWEARERDATE desc";
	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, uniqueItemID);
	    rs = stmt.executeQuery();
	    int index = 1;
	    if(!rs.next()) {
	    	return null;
	    }
	    WearerTempAssignment wearerTempAssignment = new WearerTempAssignment(rs.getLong(index++));
	    wearerTempAssignment.setWearerEmployment(new WearerEmployment(rs.getLong(index++)));
	    wearerTempAssignment.getWearerEmployment().setWearer(new Wearer(rs.getLong(index++)));
	    wearerTempAssignment.getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
	    wearerTempAssignment.getWearerEmployment().getWearer().setFullName(rs.getString(index++));
	    wearerTempAssignment.getWearerEmployment().getWearer().setRemark(rs.getString(index++));
	    return wearerTempAssignment;
	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return null;
	  } finally {
	    DbUtils.close(rs, stmt);
	  }
	}
	
	/**
	 * Unlike the method above, this does not filter on the return date, so it returns the latest
	 * assignment of the item whether or not it is closed. "nulls last" keeps rows without an issue
	 * date behind dated ones. The distribution point comes from the assignment row but is attached
	 * to the employment object, with its department and customer beneath it.
	 */
	public WearerTempAssignment getWearerTempAssignmentDetailsForLastUser(long uniqueItemID) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  try {
	  	String sqlStatement = 
				"select WTA.WEARERTEMPASSIGNMENT_ID,\n"+
				"       WE.WEAREREMPLOYMENT_ID,\n"+
				"       W.WEARER_ID,\n"+
				"       W.WEARERNUMBER,\n"+
				"       W.FULLNAME,\n"+
				"       W.REMARK,\n"+
				"       DP.DISTRIBUTIONPOINT_ID,\n"+
				"       D.DEPARTMENT_ID,\n"+
				"       C.CUSTOMER_ID,\n"+
				"       DP.DISTRIBUTIONPOINTNUMBER,\n"+
				"       DP.DESCRIPTION,\n"+
				"       D.DEPARTMENTNUMBER,\n"+
				"       D.DESCRIPTION,\n"+
				"       C.CUSTOMERNUMBER,\n"+
				"       C.NAME\n"+
				"  from WEARERTEMPASSIGNMENT WTA,\n"+
				"       WEAREREMPLOYMENT WE,\n"+
				"       WEARER W,\n"+
				"       DISTRIBUTIONPOINT    DP,\n"+
				"       DEPARTMENT           D,\n"+
				"       CUSTOMER             C\n"+
				" where WTA.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID\n"+
				"   and WE.WEARER_ID = W.WEARER_ID\n"+
				"   and WTA.UNIQUEITEM_LINK_ID = ?\n"+
				"   and WTA.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\n"+
				"   and D.DEPARTMENT_ID = DP.DEPARTMENT_ID\n"+
				"   and C.CUSTOMER_ID = D.CUSTOMER_ID\n"+
				" order by WTA.ISSUETOWEARERDATE desc nulls last";
	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, uniqueItemID);
	    rs = stmt.executeQuery();
	    int index = 1;
	    if(!rs.next()) {
	    	return null;
	    }
	    WearerTempAssignment wearerTempAssignment = new WearerTempAssignment(rs.getLong(index++));
	    wearerTempAssignment.setWearerEmployment(new WearerEmployment(rs.getLong(index++)));
	    wearerTempAssignment.getWearerEmployment().setWearer(new Wearer(rs.getLong(index++)));
	    wearerTempAssignment.getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
	    wearerTempAssignment.getWearerEmployment().getWearer().setFullName(rs.getString(index++));
	    wearerTempAssignment.getWearerEmployment().getWearer().setRemark(rs.getString(index++));
	    wearerTempAssignment.getWearerEmployment().setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
	    wearerTempAssignment.getWearerEmployment().getDistributionPoint().setDepartment(new Department(rs.getLong(index++)));
	    wearerTempAssignment.getWearerEmployment().getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(index++)));
	    // The two DESCRIPTION columns share a name, so they are read by position: column 11 is the
	    // distribution point's and column 13 the department's.
	    wearerTempAssignment.getWearerEmployment().getDistributionPoint().setDistributionPointNumber(rs.getLong(index++));
	    wearerTempAssignment.getWearerEmployment().getDistributionPoint().setDescription(rs.getString(index++));
	    wearerTempAssignment.getWearerEmployment().getDistributionPoint().getDepartment().setNumber(rs.getLong(index++));
	    wearerTempAssignment.getWearerEmployment().getDistributionPoint().getDepartment().setDescription(rs.getString(index++));
	    wearerTempAssignment.getWearerEmployment().getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(index++));
	    wearerTempAssignment.getWearerEmployment().getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(index++));
	    return wearerTempAssignment;
	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return null;
	  } finally {
	    DbUtils.close(rs, stmt);
	  }
	}
	
	/**
	 * True only for an open row that also has an issue date, so rows created with a return date
	 * alone do not count. On a handled error the result is false.
	 */
	public boolean alreadyAssigned(long uniqueItemID) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  try {
	  	String sqlStatement = 
				"select 1\n"+
				"  from WEARERTEMPASSIGNMENT WTA\n"+
				" where WTA.UNIQUEITEM_LINK_ID = ?\n"+
				"   and WTA.ISSUETOWEARERDATE is not null\n"+
				"   and WTA.RETURNFROMWEARERDATE is null";
	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, uniqueItemID);
	    rs = stmt.executeQuery();
	    if(rs.next()) {
	    	return true;
      }
      else {
      	return false;
      }
	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return false;
	  } finally {
	    DbUtils.close(rs, stmt);
	  }
	}
}
