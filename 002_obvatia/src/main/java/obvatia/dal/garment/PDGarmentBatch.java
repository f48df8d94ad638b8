/*
 * Persists garment batches in the GARMENTBATCH table and answers the batch queries built on it:
 * scan counts, box numbering, completeness figures and delivery-note rows. The constructor stores
 * the insert, update, delete, single-row select and lock SQL in inherited fields. create and store
 * share createOrStore, which binds parameters in the same column order as that SQL. getCollection
 * and loadInfo read rows in select-column order and add inscan and outscan counts, the outscan
 * percentage and the box count from separate queries. Other methods move a batch through status
 * values with direct updates that stamp the session user and the current time, and most pass
 * failures to ExceptionHandlerServer.handle and then return a fallback value.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.GarmentBatchCustDep;
import obvatia.bl.plant.BusinessUnit;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDGarmentBatch extends PersistenceDelegate<GarmentBatch> 
                                  implements IPDGarmentBatch {

  /**
   * Fills the inherited statement fields once per instance. getSQLSelectAll is not stored here
   * because getCollection extends it with a where clause on every call.
   */
  public PDGarmentBatch() {
    super();
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }
  

/**
 * Builds the select from getSQLSelectAll plus the criteria fragment and maps each row to a
 * GarmentBatch. It then runs three further queries per row for scan and box counts, so one call
 * issues 1 + 3n statements for n batches.
 */
@Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    
  
    try {
      // The base query ends in "where 0 = 0", so any fragment from getSQLWhere can always be
      // joined with " AND " without checking whether a where clause already exists.
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      stmt = con.prepareStatement(sqlStatement);
      // Variables are bound only when a fragment was added, so the placeholder count matches the
      // text in both cases.
      if (sqlWhere != null){
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      // If an exception is caught before this line, al is still null and null is returned when the
      // handler returns.
      al = new ArrayList<GarmentBatch> (rs.getFetchSize());
     while (rs.next()){
        // The index must advance in exactly the order of the columns listed in getSQLSelectAll, so
        // adding or moving a column there means changing this mapping too.
        int index = 1;
        GarmentBatch garmentBatch = new GarmentBatch (rs.getLong (index++));
        long id1 = rs.getLong(index++);
        // wasNull must be checked right after getLong, because getLong returns 0 for SQL NULL. A
        // null BUSINESSUNIT_ID therefore gives a null business unit rather than a BusinessUnit
        // with ID 0.
        if (rs.wasNull()) {
        	garmentBatch.setBusinessUnit(null);
        }else {
        	garmentBatch.setBusinessUnit(new BusinessUnit(id1));
        }
        garmentBatch.setYear(rs.getInt(index++));
        garmentBatch.setWeek(rs.getInt(index++));
        garmentBatch.setGarmentBatchNumber(rs.getLong(index++));
        garmentBatch.setBatchStatus(rs.getInt (index++));
        garmentBatch.setDeliveryDate(rs.getDate(index++));
        garmentBatch.setSequenceNumber(rs.getInt(index++));
        garmentBatch.setRemark(rs.getString(index++));
        // Only the exact string "Y" counts as infected; "N", any other value or NULL gives false.
        garmentBatch.setInfection("Y".equals(rs.getString(index++)));
        long id2 = rs.getLong(index++);
        if (!rs.wasNull()) {
        	garmentBatch.setWorkstation(new Workstation(id2));
        }else {
        	garmentBatch.setWorkstation(null);
        }
        garmentBatch.setSystemUserID(rs.getLong(index++));
        garmentBatch.setTimestamp(rs.getTimestamp(index++));
        // scan type 0 = inscan, 1 = outscan
        long inscans = getCountScans(garmentBatch.getID(), 0);
        long outscans = getCountScans(garmentBatch.getID(), 1);
        int noOfBoxes = getNumberOfBoxesInBatch(garmentBatch.getID());
        double percentageOutscanned = 0;
        // Worked example: 40 inscans and 30 outscans give 30 / 40 * 100 = 75.0. With no inscans
        // the value stays 0 instead of the NaN or infinity that a double division by zero would
        // produce.
        if (inscans > 0)percentageOutscanned = (double)outscans/(double)inscans*100;
        garmentBatch.setInscans(inscans);
        garmentBatch.setOutscans(outscans);
        garmentBatch.setPercentageOutscanned(percentageOutscanned);
        garmentBatch.setNoOfBoxes(noOfBoxes);

        
        al.add(garmentBatch);
      }

    } catch(ServerArchipelException | SQLException e ) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return al;
  }



  /**
   * Fills an existing GarmentBatch from the single-row statement whose only placeholder is the
   * batch ID. Unlike getCollection, it lets SQL errors propagate to the caller.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, GarmentBatch po) throws Exception {
    int index = 1;
    GarmentBatch garmentBatch = po;
    ResultSet rs = null;

    try{
       stmt.setLong(1, garmentBatch.getID());
       rs  = stmt.executeQuery();

       // A missing row is reported as an SQLException carrying
       // ExceptionHandlerServer.NO_DATA_FOUND, so callers see the same code as for a failed update
       // in createOrStore.
       if(!rs.next()){
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
       }

       // Reading starts at column 2 because column 1 is GARMENTBATCH_ID, which the object already
       // holds.
       index = 2;
      long id1 = rs.getLong(index++);
      if (rs.wasNull()) {
      	garmentBatch.setBusinessUnit(null);
      }else {
      	garmentBatch.setBusinessUnit(new BusinessUnit(id1));
      }
      garmentBatch.setYear(rs.getInt(index++));
      garmentBatch.setWeek(rs.getInt(index++));
      garmentBatch.setGarmentBatchNumber(rs.getLong(index++));
      garmentBatch.setBatchStatus(rs.getInt (index++));
      garmentBatch.setDeliveryDate(rs.getDate(index++));
      garmentBatch.setSequenceNumber(rs.getInt(index++));
      garmentBatch.setRemark(rs.getString(index++));
      garmentBatch.setInfection("Y".equals(rs.getString(index++)));
      long id2 = rs.getLong(index++);
      if (rs.wasNull()) {
      	garmentBatch.setWorkstation(null);
      }else {
    	  	garmentBatch.setWorkstation(new Workstation(id2));
      }
      garmentBatch.setSystemUserID(rs.getLong(index++));
      garmentBatch.setTimestamp(rs.getTimestamp(index++));
      
      // scan type 0 = inscan, 1 = outscan
      long inscans = getCountScans(garmentBatch.getID(), 0);
      long outscans = getCountScans(garmentBatch.getID(), 1);
      int noOfBoxes = getNumberOfBoxesInBatch(garmentBatch.getID());
      double percentageOutscanned = 0;
      if (inscans > 0)percentageOutscanned = (double)outscans/(double)inscans*100;
      garmentBatch.setInscans(inscans);
      garmentBatch.setOutscans(outscans);
      garmentBatch.setPercentageOutscanned(percentageOutscanned);
      garmentBatch.setNoOfBoxes(noOfBoxes);

     
     }finally{
       // Only the result set is closed here; the statement was passed in and stays with the
       // caller.
       DbUtils.close(rs);
     }

  }


  /**
   * Intentionally has an empty body: a garment batch has no detail rows loaded through this
   * delegate.
   */
  @Override
  public void loadDetails(GarmentBatch po) throws ServerArchipelException{
  }



  /**
   * Binds one GarmentBatch to either the insert or the update statement. On create the new ID goes
   * to parameter 1 and the twelve data columns to 2..13, matching the thirteen placeholders of
   * getSQLInsert. On store the data columns go to 1..12 and the ID to 13, matching the WHERE of
   * getSQLUpdate. The returned ID is the new one on create and 0 on store.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po,
                            long sysUserID, boolean createOperation) throws Exception {
    long id = 0;
    int rows = 0;
    int index = 1;
    GarmentBatch garmentBatch  = (GarmentBatch)po;
  
    if (createOperation){
      try {
        // The ID comes from getTableNextID for GARMENTBATCH and is written back to the object
        // before binding, so the caller's object carries the stored key. Any failure here is
        // replaced by an SQLException whose text comes from the resource bundle.
        id = getTableNextID (Transaction.getConnection(),
                             "GARMENTBATCH");
      } catch(Exception ex) {
        throw new SQLException (
          getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      
      garmentBatch.setID(id);
      stmt.setLong(1, garmentBatch.getID());
      // Moves the bind position past the ID so both branches continue with the same index
      // sequence.
      index++;
    }
    
    // Nullable references are bound as typed NULLs, because calling getID on a missing business
    // unit, workstation or date would fail.
    if (garmentBatch.getBusinessUnit() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    }else{
    	stmt.setLong(index++,garmentBatch.getBusinessUnit().getID());
    }

    stmt.setInt(index++,garmentBatch.getYear());
    stmt.setInt(index++,garmentBatch.getWeek());
    stmt.setLong(index++,garmentBatch.getGarmentBatchNumber());
    stmt.setInt(index++,garmentBatch.getBatchStatus());
    
    if (garmentBatch.getDeliveryDate() == null) {
        stmt.setNull(index++, Types.DATE);
      }else{
      	stmt.setDate(index++,garmentBatch.getDeliveryDate());
      }
    stmt.setInt(index++,garmentBatch.getSequenceNumber());
    stmt.setString(index++,garmentBatch.getRemark());
    stmt.setString(index++,garmentBatch.isInfection()?"Y":"N");
    
    if (garmentBatch.getWorkstation() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    }else{
    	stmt.setLong(index++,garmentBatch.getWorkstation().getID());
     }
    
    // The audit user comes from the sysUserID argument and not from the object, and the timestamp
    // is always the current time, so whatever the object held in those fields is overwritten in
    // the row.
    stmt.setLong(index++,sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    
    if (!createOperation){
      stmt.setLong(index++,po.getID());
    }

    rows = stmt.executeUpdate();

    // An update that touches no row, for example because the batch was deleted in the meantime, is
    // turned into NO_DATA_FOUND. For an insert the row count is not checked.
    if(!createOperation && rows == 0){
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

    return id;
  }


  @Override
  public long create(PreparedStatement stmt, GarmentBatch po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }


  @Override
  public void store(PreparedStatement stmt, GarmentBatch po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }



  /**
   * Lists the columns in the order that getCollection reads them.
   */
  private String getSQLSelectAll(){
      
        String QUERY = " select GARMENTBATCH_ID, BUSINESSUNIT_ID, YEAR, WEEK, GARMENTBATCHNUMBER, " +
" BATCHSTATUS, DELIVERYDATE, SEQUENCENUMBER, REMARK, INFECTION, WORKSTATION_ID, " +
" SYSTEMUSER_ID, TIMESTAMP " +
 " from GARMENTBATCH"
       
  + " where 0 = 0 "; 

return QUERY;

    }


    /**
     * Uses the same column order as getSQLSelectAll, so loadInfo can share the row mapping while
     * skipping column 1.
     */
    private static String getSQLSelectOneRecord(){
      
      return " select GARMENTBATCH_ID, BUSINESSUNIT_ID, YEAR, WEEK, GARMENTBATCHNUMBER, " +
" BATCHSTATUS, DELIVERYDATE, SEQUENCENUMBER, REMARK, INFECTION, WORKSTATION_ID, " +
" SYSTEMUSER_ID, TIMESTAMP " +
 " from GARMENTBATCH"
       
  + " where GARMENTBATCH_ID = ? " 
      ;

    }



   /**
    * Column list order is the bind order used by createOrStore on create.
    */
   private static String getSQLInsert(){
      
      return " insert into GARMENTBATCH ( " 
             + "GARMENTBATCH_ID, BUSINESSUNIT_ID, YEAR, WEEK, GARMENTBATCHNUMBER, " +
" BATCHSTATUS, DELIVERYDATE, SEQUENCENUMBER, REMARK, INFECTION, WORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP" +
 " )  values ( " +
      getParams(13) // Cantidad de parametros
      + " ) " 
      ;
    }


    /**
     * The SET order is the bind order used by createOrStore on store, with the key bound last.
     */
    private static String getSQLUpdate(){
      
      return " update GARMENTBATCH set " +
"BUSINESSUNIT_ID = ?, YEAR = ?, WEEK = ?, GARMENTBATCHNUMBER = ?, " +
" BATCHSTATUS = ?, DELIVERYDATE = ?, SEQUENCENUMBER = ?, REMARK = ?, INFECTION = ?, WORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " 
        + " where GARMENTBATCH_ID = ? " 
      ;

  }


    private static String getSQLDelete(){
      
      return " delete from GARMENTBATCH" +
        " where GARMENTBATCH_ID = ? " 
;
    }


    /**
     * Reads only the audit columns and uses FOR UPDATE, so the row stays locked until the
     * surrounding transaction commits or rolls back.
     */
    private static String getLockAndGetUpdateInfo(){
        return " select SYSTEMUSER_ID, TIMESTAMP from GARMENTBATCH" + 
          " where GARMENTBATCH_ID = ?"
          + " for update ";
    }
    
    
    /**
     * Maps a criteria property name to the SQL column used in generated where clauses. The
     * customernumber, name and code entries carry C. and P. qualifiers, so they only resolve in
     * queries that alias tables that way, such as the completeness-check query with its customer
     * alias c. An unknown name throws IllegalArgumentException, and a null name fails on the
     * equals call.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("year")) {
            return "YEAR";
        } else  if (property.equals("week")) {
            return "WEEK";
        } else  if (property.equals("businessUnit")) {
            return "BUSINESSUNIT_ID";
        } else  if (property.equals("batchStatus")) {
            return "BATCHSTATUS";
        } else  if (property.equals("customernumber")) {
            return "C.CUSTOMERNUMBER";
        } else  if (property.equals("name")) {
            return "C.NAME";
        } else  if (property.equals("code")) {
            return "P.CODE";
        } else  {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }


	/**
	 * Convenience overload that runs the count on the current transaction connection.
	 */
	public long getCountScans(long garmentBatchID, int garmentBatchScanType) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  return getCountScans(con, garmentBatchID, garmentBatchScanType);
	}

	/**
	 * Counts distinct unique items with scans of the given type in the batch. For example, item A
	 * scanned in twice and item B scanned in once give 2 for type 0. Errors are passed to the
	 * handler, and the method returns 0 when the handler returns.
	 */
	public long getCountScans(Connection con, long garmentBatchID, int garmentBatchScanType) throws ServerArchipelException {

	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  String sqlStatement = null;
	  
	  
	  try
	  {

		  sqlStatement = "select COUNT(distinct GARMENTBATCHSCAN.UNIQUEITEM_ID)"
			  		+ " from GARMENTBATCHSCAN"
			  		+ " where GARMENTBATCHSCAN.GARMENTBATCH_ID = ?"
			  		+ " and GARMENTBATCHSCAN.SCANTYPE = ?";


	    stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, garmentBatchID);
		stmt.setInt(2, garmentBatchScanType);

		  

	    rs = stmt.executeQuery();
	    if (!rs.next()) {
	      return 0;
	    } else {
	      long result = rs.getLong(1);
	      return result;
	    }
	    

	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return 0;
	  } finally{
	    DbUtils.close(rs,stmt);
	  }
	}


	@Override
	public long getGarmentBatchNextId() throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;

	  String sqlStatement = 
			  	"select max(gb.garmentbatchnumber)"
		  		+ " from garmentbatch gb"
		  		+ " where gb.businessunit_id = ? ";

	  try
	  {


	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, getSession().getCurrentBusinessUnit().getID() );


	    rs = stmt.executeQuery();
	    if (!rs.next()) {
	      return -1;
	    } else {
	      return (rs.getLong(1) + 1);
	    }

	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return -1;
	  } finally{
	    DbUtils.close(rs,stmt);
	  }
	}


	@Override
	public int getNumberOfBoxesInBatch(long batchID) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  return getNumberOfBoxesInBatch(con, batchID);
	}

	public int getNumberOfBoxesInBatch(Connection con, long batchID) throws ServerArchipelException {
	  PreparedStatement stmt = null;
	  ResultSet rs = null;

	  String sqlStatement = "select count(gbs.garmentbatchsort_id)"
	  		+ " from garmentbatchsort gbs"
	  		+ " where gbs.garmentbatch_id = ? ";

	  try
	  {


	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, batchID);

	    rs = stmt.executeQuery();
	    if (!rs.next()) {
	      return 0;
	    } else {
	      return rs.getInt(1);
	    }

	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return 0;
	  } finally{
	    DbUtils.close(rs,stmt);
	  }
	}

	@Override
	public ArrayList<GarmentBatch> loadAllActiveGarmentBatches() throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  ArrayList<GarmentBatch> list = null;

	  String sqlStatement = 
	  		  "select gb.garmentbatch_id," +
	  		  "\n"+
	  		  "       gb.year," +
	  		  "\n"+
	  		  "       gb.week," +
	  		  "\n"+
	  		  "       gb.garmentbatchnumber," +
	  		  "\n"+
	  		  "       gb.deliverydate," +
	  		  "\n"+
	  		  "       gb.sequencenumber," +
	  		  "\n"+
	  		  "       gb.remark," +
	  		  "\n"+
	  		  "       gb.infection," +
	  		  "\n"+
	  		  "       gb.systemuser_id," +
	  		  "\n"+
	  		  "       gb.timestamp,"+
	  		  "\n"+
	  		  "       gb.batchstatus"+
	  		  "\n"+
	  		  "from garmentbatch gb "+
	  		  "\n"+
	  		  "where gb.businessunit_id = ?"+
	  		  "\n"+
	  		  "and gb.batchstatus = 0"+
	  		  "\n"+
	  		  "order by gb.garmentbatchnumber asc";
	  

	  try
	  {


	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
	    rs = stmt.executeQuery();
	    while (rs.next()){
	  	  if(list == null){
	  		  list = new ArrayList<GarmentBatch>();
	  	  }
	  	  // Column positions follow this method's own select, where batchstatus comes last at
	  	  // position 11, not the order of getSQLSelectAll.
	  	  GarmentBatch batch = new GarmentBatch(rs.getLong(1));
	  	  batch.setYear(rs.getInt(2));
	  	  batch.setWeek(rs.getInt(3));
	  	  batch.setGarmentBatchNumber(rs.getLong(4));
	  	  batch.setDeliveryDate(rs.getDate(5));
	  	  batch.setSequenceNumber(rs.getInt(6));
	  	  batch.setRemark(rs.getString(7));
	  	  batch.setInfection("Y".equals(rs.getString(8)));
	  	  batch.setSystemUserID(rs.getLong(9));
	  	  batch.setTimestamp(rs.getTimestamp(10));
	  	  batch.setBatchStatus(rs.getInt(11));
	  	  
	  	  list.add(batch);
	  	  
	    } 
	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return list;
	  } finally{
	    DbUtils.close(rs,stmt);
	  }
	  return list;
	}

	@Override
	public void closeGarmentBatch(long batchID) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;

	  String sqlStatement = "update garmentbatch gb set gb.batchstatus = 1 ," +
	  		                "gb.systemuser_id=?, gb.timestamp = ?, gb.sequencenumber=?  where gb.garmentbatch_id = ? ";

	  try
	  {
	    // The sequence number is read before the update so that this batch's own stored number
	    // does not influence it unless it is already the maximum for that day.
	    int seqNumber = getGarmentBatchNextSequenceNo(batchID);
	    
	    stmt = con.prepareStatement(sqlStatement);
	    
	    int index = 1;
	    stmt.setLong(index++, getSession().getSysUserProfile().getID());
	    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	    stmt.setInt(index++, seqNumber);
	    stmt.setLong(index++,batchID);

	    stmt.executeUpdate();

	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return;
	  } finally{
	    DbUtils.close(rs,stmt);
	  }
	}

	@Override
	public boolean isGarmentBatchClosed(long batchID) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;

	  String sqlStatement = "select count(gbs.garmentbatchsort_id)"
	  		+ " from garmentbatchscan gbs , uniqueitem ui"
	  		+ "\n"
	  		+ "where gbs.garmentbatch_id = ?"
	  		+ "\n"
	  		+ "and gbs.uniqueitem_id = ui.uniqueitem_id"
	  		+ "\nand ui.stay_id <> (select s.stay_id from stay s where s.staytype = 1 and s.staynr = '20')";

	  try
	  {


	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, batchID);

	    rs = stmt.executeQuery();
	    int noItems = 0;
	    if (rs.next()) {
	      noItems = rs.getInt(1);
	    }
	    
	    if(noItems == 0){
	    	//no scanned item is outside stay 20 (type 1) any more, so the batch is completed
	    	setToCompletedGarmentBatch(batchID);
	        return true;
	    }else{
	    	return false;
	    }
	    
	    
	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return false;
	  } finally{
	    DbUtils.close(rs,stmt);
	  }
	}

	@Override
	public void releaseWorkstationForGarmentBatch(long batchID) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;

	  String sqlStatement = "update garmentbatch gb set  gb.systemuser_id=?,"
	  		+ " gb.timestamp = ?,"
	  		+ "gb.workstation_id=? "
	  		+ " where gb.garmentbatch_id = ? ";

	  try
	  {
	    
	    stmt = con.prepareStatement(sqlStatement);
	    
	    int index = 1;
	    stmt.setLong(index++, getSession().getSysUserProfile().getID());
	    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	    stmt.setNull(index++, java.sql.Types.NUMERIC);
	    stmt.setLong(index++,batchID);

	    stmt.executeUpdate();

	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return;
	  } finally{
	    DbUtils.close(rs,stmt);
	  }
	}

	@Override
	public ArrayList<GarmentBatch> loadAllClosedAndSortedGarmentBatches() throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  ArrayList<GarmentBatch> list = null;

	  String sqlStatement = 
	  		  "select gb.garmentbatch_id," +
	  		  "\n"+
	  		  "       gb.year," +
	  		  "\n"+
	  		  "       gb.week," +
	  		  "\n"+
	  		  "       gb.garmentbatchnumber," +
	  		  "\n"+
	  		  "       gb.deliverydate," +
	  		  "\n"+
	  		  "       gb.sequencenumber," +
	  		  "\n"+
	  		  "       gb.remark," +
	  		  "\n"+
	  		  "       gb.infection," +
	  		  "\n"+
	  		  "       gb.systemuser_id," +
	  		  "\n"+
	  		  "       gb.timestamp,"+
	  		  "\n"+
	  		  "       gb.workstation_id,"+
	  		  "\n"+
	  		  "       gb.batchstatus"+
	  		  "\n"+
	  		  "from garmentbatch gb "+
	  		  "\n"+
	  		  "where gb.businessunit_id = ?"+
	  		  "\n"+
	  		  "and gb.batchstatus in (1,2,3) "+
	  		  "\n"+
	  		  "order by gb.garmentbatchnumber asc";
	  

	  try
	  {


	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
	    rs = stmt.executeQuery();
	    while (rs.next()){
	  	  if(list == null){
	  		  list = new ArrayList<GarmentBatch>();
	  	  }
	  	  GarmentBatch batch = new GarmentBatch(rs.getLong(1));
	  	  batch.setYear(rs.getInt(2));
	  	  batch.setWeek(rs.getInt(3));
	  	  batch.setGarmentBatchNumber(rs.getLong(4));
	  	  batch.setDeliveryDate(rs.getDate(5));
	  	  batch.setSequenceNumber(rs.getInt(6));
	  	  batch.setRemark(rs.getString(7));
	  	  batch.setInfection("Y".equals(rs.getString(8)));
	  	  batch.setSystemUserID(rs.getLong(9));
	  	  batch.setTimestamp(rs.getTimestamp(10));
	  	  long wID = rs.getLong(11);
	  	  // The workstation is set only when the column is not NULL; otherwise the batch keeps
	  	  // whatever the constructor gave it.
	  	  if(!rs.wasNull()){
	  		  batch.setWorkstation(new Workstation(wID));
	  	  }
	  	  batch.setBatchStatus(rs.getInt(12));
	  	  
	  	  
	  	  list.add(batch);
	  	  
	    } 
	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return list;
	  } finally{
	    DbUtils.close(rs,stmt);
	  }
	  return list;
	}

	@Override
	public void sortBoxesForBatch(long batchID) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  PreparedStatement stmtBatch = null;
	  ResultSet rs = null;

	  String sqlStatement = "select gbs.garmentbatchsort_id from garmentbatchsort gbs, customer c "
	  		             +"\n  where gbs.garmentbatch_id = ?"
	  		             +"\n  and c.customer_id = gbs.customer_link_id "
	  		             +"\n   order by c.customernumber, gbs.sortstring";
	  
	  String sqlBatch = "update garmentbatchsort gbs set gbs.boxnumber = ? where gbs.garmentbatchsort_id = ?";
	  try
	  {


	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, batchID);

	    rs = stmt.executeQuery();
	    int boxNumber = 1;
	    int count = 0;
	  	while (rs.next()){

	    	long batchSort_id = rs.getLong(1);
	  	  
	  	  // The update statement is prepared only when a first row exists, so an empty batch
	  	  // prepares nothing and skips the final flush.
	  	  if(stmtBatch == null){
	  		  stmtBatch = con.prepareStatement(sqlBatch);
	  	  }
	  	  //update box number
	  	  stmtBatch.setInt(1, boxNumber++);
	  	  
	  	  stmtBatch.setLong(2, batchSort_id);
	  	  stmtBatch.addBatch();
	  	  count++;
	  	  // Flushes every 1000 queued updates to bound the batch size. For example, 2500 rows
	  	  // flush at 1000 and 2000, and the remaining 500 go out in the flush after the loop.
	  	  if(count % 1000 == 0){
	  		  stmtBatch.executeBatch();
	  	  }
	    } 
	    
	    if(stmtBatch != null){
			  stmtBatch.executeBatch();
			  stmtBatch.close();
		  }
	    // The select resources are closed here because stmt is reused for the status update below,
	    // and the finally block only closes the last statement assigned to it.
	    rs.close();
	    stmt.close();
	    //timestamp and userId the batch to mark it as sorted
	    stmt = con.prepareStatement("  update garmentbatch gb" 
	    		+"\n     set gb.batchstatus = 2     " 
	    		+",gb.systemuser_id=?, gb.timestamp = ?,gb.workstation_id=? "
	    		+"   where gb.garmentbatch_id = ?"  
	    		+"\n");
	    
	    stmt.setLong(1, getSession().getSysUserProfile().getID());
	    stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
	    stmt.setLong(3, getSession().getWorkstation().getID());
	    stmt.setLong(4,batchID);
	    stmt.executeUpdate();
	    
	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return;
	  } finally{
	    DbUtils.close(rs,stmt);
	    try{
	      // Closes the batch statement again on the error path; closing an already closed JDBC
	      // statement has no effect.
	      if(stmtBatch != null) {
	        stmtBatch.close();
	      }
	    } catch (Exception e) {
	      ExceptionHandlerServer.handle(e);
	    }
	  }
	}

	@Override
	public PersistentObject getLastOpenBatchForItem(long uiId) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  
	  GarmentBatch gb = null;

	  String sqlStatement = "select nvl(max(gb.garmentbatch_id), 0) from garmentbatch gb, garmentbatchscan gbs where gbs.garmentbatch_id = gb.garmentbatch_id and gbs.uniqueitem_id = ? and gb.batchstatus < 4";

	  try
	  {


	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, uiId);
	    rs = stmt.executeQuery();
	    rs.next();
	    long batchId = rs.getLong(1);
	    
	    if(batchId == 0){
	    	return null;
	    }
	    
	    gb = new GarmentBatch(batchId);
	    
	    loadInfo(gb);

	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return gb;
	  } finally{
	    DbUtils.close(rs,stmt);
	  }
	  
	  return gb;
	}

	@Override
	public long getNextBoxNumberForBatch(long batchID) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;

	  String sqlStatement = "select max(gbs.boxnumber) from garmentbatchsort gbs \n"
	  		+"where gbs.garmentbatch_id = ?";

	  try
	  {


	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, batchID);

	    rs = stmt.executeQuery();
	    if (!rs.next()) {
	      return 0;
	    } else {
	      return (rs.getLong(1) + 1);
	    }

	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return 0;
	  } finally{
	    DbUtils.close(rs,stmt);
	  }
	}

	@Override
	public ArrayList getCollectionForGarmentBatchCompletnessCheck(long batchId, SelectionCriteria sc) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  PreparedStatement stmt2 = null;
	  ResultSet rs = null;
	  ResultSet rs2 = null;

	  ArrayList al = new ArrayList();
	  try
	  {
		  String sqlGetBatchDate = 
				  "select gb.deliverydate from garmentbatch gb" +
				  	" where gb.garmentbatch_id = ?" +
				  "\n";
		  stmt = con.prepareStatement(sqlGetBatchDate);
	      stmt.setLong(1, batchId);
	      rs = stmt.executeQuery();
	      // Today's date is only the fallback when the batch row is missing. A batch row with a
	      // NULL delivery date sets batchDate to null, and the date conditions below then match
	      // nothing.
	      Date batchDate = new Date(System.currentTimeMillis());
	      if(rs.next()){
	    	  batchDate = rs.getDate(1);
	      }
	      rs.close();
		  stmt.close();
	  
	      String sqlQtys="select sum(case              when exists (select 1 from garmentbatchscan gbs where gbs.garmentbatch_id = ?                       and gbs.uniqueitem_id = x.uniqueitem_id and gbs.scantype = 0)              then 1              else 0            end) qty_in," +
  	      		"        sum(case              when exists (select 1 from garmentbatchscan gbs where gbs.garmentbatch_id = ?                       and gbs.uniqueitem_id = x.uniqueitem_id and gbs.scantype = 1)              then 1              else 0            end) qty_out," +
  	      		"        sum(case              when exists               (select 1 from uniqueitem ui, uniqueitemflag uif                     where ui.uniqueitem_id = x.uniqueitem_id                       and ui.stay_id <> (select s.stay_id from stay s where s.staytype = ? and s.staynr = ?)                       and ui.uniqueitem_id = uif.uniqueitem_id                      and not exists (select 1 from uniqueitemflag uif, flag f                                              where uif.flag_id = f.flag_id                                              and f.includeincompletnesscheck = 'N'                                              and uif.uniqueitem_id = ui.uniqueitem_id)                       and not exists (select 1 from garmentbatchscan gbs, garmentbatch gb                                              where gbs.uniqueitem_id = ui.uniqueitem_id                                              and gbs.garmentbatch_id = gb.garmentbatch_id                                              and gb.batchstatus < ?))              then 1              else 0            end) qty_other" +
  	      		"   from (select distinct uinp.uniqueitem_id\n" + 
  	      		"          from uniqueitemnonpool uinp, weareremployment we, wearer w\n" + 
  	      		"         where uinp.weareremployment_id = we.weareremployment_id\n" + 
  	      		"           and we.wearer_id = w.wearer_id\n" + 
  	      		"           and not exists\n" + 
  	      		"         (select 1\n" + 
  	      		"                  from uniqueitem ui, uniqueitemflag uif, flag f\n" + 
  	      		"                 where ui.uniqueitem_id = uinp.uniqueitem_id\n" + 
  	      		"                   and uif.uniqueitem_id = ui.uniqueitem_id\n" + 
  	      		"                   and uif.flag_id = f.flag_id\n" + 
  	      		"                   and f.includeincompletnesscheck = 'N'\n" + 
  	      		"                   and uif.startdate <= ?)\n" + 
  	      		"           and not exists (select 1\n" + 
  	      		"                  from flag f\n" + 
  	      		"                 where w.flag_id = f.flag_id\n" + 
  	      		"                   and f.includeincompletnesscheck = 'N'\n" + 
  	      		"                   and w.flagstartdate <= ?)\n" + 
  	      		"           and not exists (select 1\n" + 
  	      		"                  from flag f\n" + 
  	      		"                 where we.flag_id = f.flag_id\n" + 
  	      		"                   and f.includeincompletnesscheck = 'N'\n" + 
  	      		"                   and we.flagstartdate <= ?)\n" + 
  	      		"           and w.customer_id = ?) x" ; 
  	      
	      // The distinct select yields one row per customer, however many wearers, employments or
	      // items link it to the batch.
	      String sqlStatement = 
	    		  "select distinct w.customer_id, c.customernumber, c.name   from garmentbatchsort  gbsort,        wearer            w,        weareremployment  we,        uniqueitemnonpool uinp,        customer c  where gbsort.garmentbatch_id = ?    and gbsort.customer_link_id = w.customer_id    and w.wearer_id = we.wearer_id    and uinp.weareremployment_id = we.weareremployment_id    and c.customer_id = gbsort.customer_link_id ";
	      
		  String sqlWhere = getSQLWhere(sc);

		  if (sqlWhere != null) {
			  sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		  }
		  stmt = con.prepareStatement(sqlStatement);
		  stmt.setLong(1, batchId);
		  

		  if (sqlWhere != null) {
			  // Criteria variables start at position 2 because position 1 already holds the batch
			  // ID.
			  doBindVariables(2, stmt, sc);
		  }
	      
	      
	      
	      
	    rs = stmt.executeQuery();
	    while (rs.next()){
	  	  ArrayList element = new ArrayList();
	  	  element.add(rs.getLong(1));
	  	  element.add(rs.getLong(2));
	  	  element.add(rs.getString(3));
	  	  int qtyTodo = 0;
	  	  stmt2 = con.prepareStatement(sqlQtys);
	  	  
	  	  stmt2.setLong(1, batchId);
	  	  stmt2.setLong(2, batchId);
	  	  // Parameters 3 and 4 select the stay excluded from qty_other, and parameter 5 is the
	  	  // status bound below which a batch still counts as holding the item. Parameters 6 to 8
	  	  // apply flags only if they started on or before the batch date, and parameter 9 is the
	  	  // current customer.
	  	  stmt2.setInt(3, 1);
	  	  stmt2.setInt(4, 20);
	  	  stmt2.setInt(5, 4);
	  	  stmt2.setDate(6, batchDate);
	  	  stmt2.setDate(7, batchDate);
	  	  stmt2.setDate(8, batchDate);
	  	  stmt2.setLong(9, rs.getLong(1));

	  	  
	  	  rs2 = stmt2.executeQuery();
	  	  if(rs2.next()){
	  		  element.add(rs2.getInt(1));
	  		  element.add(rs2.getInt(2));
	  		  element.add(rs2.getInt(3));
	  		  // Worked example: 10 in, 3 other and 8 out give 10 + 3 - 8 = 5 to do. 2 in, 0 other
	  		  // and 5 out give -3, which the next step turns into 0.
	  		  qtyTodo = rs2.getInt(1)+rs2.getInt(3)-rs2.getInt(2);
	  	  }else{
	  		  element.add(0);
	  		  element.add(0);
	  		  element.add(0);
	  	  }
	  	  element.add((qtyTodo >= 0) ? qtyTodo : 0);
	  	  rs2.close();
	  	  // The per-customer statement is prepared and closed inside the loop, so each customer
	  	  // costs one prepare and one query. The finally block closes whatever is left open on the
	  	  // error path.
	  	  stmt2.close();
	  	  al.add(element);
	    } 
	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	  } finally{
		  try{
		   if(rs2 != null) {
			  rs2.close();
		   }
		   if(stmt2 != null) {
			   stmt2.close();
		   }
	       DbUtils.close(rs,stmt);
	    } catch (Exception e) {
	    	ExceptionHandlerServer.handle(e);
	    }
	  }
	  return al;
	}

	@Override
	public ArrayList<GarmentBatchCustDep> loadGarmentBatchDetailsForDeliveryNote(long batchID) throws ServerArchipelException {
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  ArrayList<GarmentBatchCustDep> list = null;
	  Date today = new Date(System.currentTimeMillis());


	  String sqlStatement ="select gb.garmentbatch_id," +
		  		"\n"+
		  		"       c.customer_id," +
		  		"\n"+
		  		"       c.customernumber," +
		  		"\n"+
		  		"       c.name," +
		  		"\n"+
		  		"       dep.departmentnumber," +
		  		"\n"+
		  		"       dep.description," +
		  		"\n"+
		  		"       dep.department_id," +	
		  		"\n"+
		  		"       min(gbscn.deliverydate)" +
		  		"\n"+
		  		"  from garmentbatch      gb," +
		  		"\n"+
		  		"       garmentbatchsort  gbsrt," +
		  		"\n"+
		  		"       garmentbatchscan  gbscn," +
		  		"\n"+
		  		"       uniqueitemnonpool uinp," +
		  		"\n"+
		  		"       department_link   dep," +
		  		"\n"+
		  		"       customer_link     c" +
		  		"\n"+
		  		" where gb.garmentbatch_id = gbsrt.garmentbatch_id" +
		  		"\n"+
		  		"   and gbscn.garmentbatchsort_id = gbsrt.garmentbatchsort_id" +
		  		"\n"+
		  		"   and uinp.uniqueitem_id = gbscn.uniqueitem_id" +
		  		"\n"+
		  		"   and gbsrt.customer_link_id = c.customer_link_id" +
		  		"\n"+
		  		"   and gbscn.scantype = 1" +
		  		"\n"+
		  		"   and dep.department_id =" +
		  		"\n"+
		  		"       (select dp.department_link_id" +
		  		"\n"+
		  		"          from distributionpoint_link dp" +
		  		"\n"+
		  		"         where dp.distributionpoint_link_id =" +
		  		"\n"+
		  		"               (select we.distributionpoint_link_id" +
		  		"\n"+
		  		"                  from weareremployment_link we" +
		  		"\n"+
		  		"                 where we.weareremployment_id = uinp.weareremployment_id))" +
		  		"\n"+
		  		"   and gb.garmentbatch_id = ?" +
		  		"\n"+
		  		" group by " +
		  		"\n"+
		  		"          gb.garmentbatch_id," +
		  		"\n"+
		  		"          c.customer_id," +
		  		"\n"+
		  		"          c.customernumber," +
		  		"\n"+
		  		"          c.name," +
		  		"\n"+
		  		"          dep.department_id," +
		  		"\n"+
		  		"          dep.departmentnumber," +
		  		"\n"+
		  		"          dep.description," +
		  		"\n"+
		  		"          gbsrt.customer_link_id" +
		  		"\n";

	  try
	  {
		  DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		  
	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, batchID);
	    rs = stmt.executeQuery();
	    int idx = 1;
	    while (rs.next()){
	  	  idx = 1;
	      if(list == null){
	  		  list = new ArrayList<GarmentBatchCustDep>();
	  	  }
	  	  GarmentBatchCustDep batch = new GarmentBatchCustDep(rs.getLong(idx++));
	  	  batch.setCustomerID(rs.getLong(idx++));
	  	  batch.setCustomerNumber(rs.getLong(idx++));
	  	  batch.setCustomerName(rs.getString(idx++));
	  	  batch.setDepartmentNumber(rs.getLong(idx++));
	  	  batch.setDepartmentName(rs.getString(idx++));
	  	  batch.setDepartmentID(rs.getLong(idx++));
	  	  batch.setDeliveryDate(rs.getDate(idx++));
	  	  // A scan with no delivery date gets the next delivery date computed from today for that
	  	  // customer and department through DeliverySchemeProcedures.
	  	  if(batch.getDeliveryDate() == null){
	  		  batch.setDeliveryDate(
	  				  deliverySchemeProcedures.getNextDeliveryDate(today,
	  					  batch.getCustomerID(),
	  					  batch.getDepartmentID(),
	  					  2,
	  					  false)
	  				  );
	  	  }
	  	  // Each customer and department row counts as one package.
	  	  batch.setNrColli(1);
	  	  list.add(batch);
	    } 
	  } catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return list;
	  } finally{
	    DbUtils.close(rs,stmt);
	  }
	  return list;

	}
	

	  @Override
	  public void setToCompletedGarmentBatch(long batchID) throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;

	    String sqlStatement = "update garmentbatch gb set gb.batchstatus = 4 ," +
	    		                "gb.systemuser_id=?, gb.timestamp = ?,gb.workstation_id=?  " +
	    		                "where gb.garmentbatch_id = ? ";

	    try
	    {
	      
	      stmt = con.prepareStatement(sqlStatement);
	      
	      int index = 1;
	      stmt.setLong(index++, getSession().getSysUserProfile().getID());
	      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	      stmt.setNull(index++, java.sql.Types.NUMERIC);
	      stmt.setLong(index++,batchID);

	      stmt.executeUpdate();

	    } catch (Exception e) {
	      ExceptionHandlerServer.handle(e);
	      return;
	    } finally{
	      DbUtils.close(rs,stmt);
	    }
	  }
	  
	  /**
	   * Returns the highest sequence number plus one among batches with the same business unit and
	   * the same delivery day as the given batch. For example, existing 1, 2 and 3 give 4. TRUNC
	   * compares days only, so times on the same day match. If the batch's delivery date is NULL,
	   * no row matches, MAX is NULL, and the result is 1.
	   */
	  public int getGarmentBatchNextSequenceNo(long batchID) throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;

	    String sqlStatement = 
	    		"select max(gb.sequencenumber)" +
	    		"\n"+
	    		"  from garmentbatch gb" +
	    		"\n"+
	    		" where gb.businessunit_id = (select gb1.businessunit_id from garmentbatch gb1 where gb1.garmentbatch_id = ? )" +
	    		"\n and trunc(gb.deliverydate) = (select trunc(gb1.deliverydate) from garmentbatch gb1 where gb1.garmentbatch_id = ? )";
	    		
	   

	    try
	    {


	      stmt = con.prepareStatement(sqlStatement);
	      stmt.setLong(1, batchID);
	      stmt.setLong(2, batchID);
	      
	      

	      rs = stmt.executeQuery();
	      if (!rs.next()) {
	        return 1;
	      } else {
	        return (rs.getInt(1) + 1);
	      }

	    } catch (Exception e) {
	      ExceptionHandlerServer.handle(e);
	      return 1;
	    } finally{
	      DbUtils.close(rs,stmt);
	    }
	  }
	  
}
