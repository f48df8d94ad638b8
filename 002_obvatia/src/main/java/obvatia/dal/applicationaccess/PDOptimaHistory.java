/*
 * Maps OPTIMAHISTORY rows, keyed by plant department, workstation and delivery date, to
 * OptimaHistory objects and back, and adds report queries over the stored quantities. The
 * constructor stores the SQL texts for insert, update, single-row load and row lock in inherited
 * fields. The bind positions in loadInfo, createOrStore and lockAndGetUpdateInfo follow the
 * placeholder order of those texts. Queries use the connection from Transaction.getConnection,
 * close only their result sets and statements, and pass exceptions to
 * ExceptionHandlerServer.handle. The per-date and per-day reports spread department quantities
 * into eight slots through getPlantDeptCode.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.OptimaHistory;
import obvatia.bl.applicationaccess.Workstation;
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

/**
 * Java dal file for TABLE OPTIMAHISTORY containing the columns
 * PLANTDEPARTMENT_ID, WORKSTATION_ID, DELIVERYDATE, QUANTITY, SYSTEMUSER_ID and TIMESTAMP.
 */

@Repository
public final class PDOptimaHistory
extends PersistenceDelegate<OptimaHistory>
implements IPDOptimaHistory
{
	/**
	 * Fills the inherited statement fields once per instance from the static builders below;
	 * changing a text's placeholders means changing the matching binds as well.
	 */
	public PDOptimaHistory()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Reads a collection of optimahistory table by certain condition
	 * @param sc - object specifying the condition for selection
	 * @return collection of OptimaHistory objects
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc)
	throws ServerArchipelException
	{
		// The connection belongs to the current Transaction and is not closed here; only the
		// result set and statement are released in finally.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{
			// The base select ends in "where 0=0", so criteria can always be appended with a
			// leading AND.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere( sc );

			if( sqlWhere != null ) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		    }
			stmt = con.prepareStatement(sqlStatement);

			// Values are bound only when getSQLWhere produced a clause; a null clause leaves the
			// statement without placeholders.
			if( sqlWhere != null )
				doBindVariables( stmt, sc );

			rs = stmt.executeQuery();
			// The fetch size only sizes the initial list. If an exception is handled before this
			// line, null is returned instead of a list.
			al = new ArrayList( rs.getFetchSize() );

			while ( rs.next() )
			{
			 // Column 1 (PLANTDEPARTMENT_ID) becomes the object id, and index moves to 2 so the
			 // rest is read in select order: 2 workstation, 3 delivery date, 4 quantity, 5 user, 6
			 // timestamp.
			 long id = rs.getLong(1);
			 int index=1;
			 index++;
			 OptimaHistory optimahistory = new OptimaHistory( id );
			 // getLong returns 0 for SQL NULL, so wasNull is what tells a missing workstation
			 // (stored as null) from a real id.
			 long id1 = rs.getLong( index++ );
			 if ( rs.wasNull() ) {
				optimahistory.setWorkstation( null );
			 }
			 else {
				optimahistory.setWorkstation( new Workstation( id1) );
			 }
			 optimahistory.setDeliveryDate( rs.getDate( index++ ) );					// DeliveryDate
			 optimahistory.setQuantity( rs.getDouble( index++ ) );						// Quantity
			 optimahistory.setSystemUserID( rs.getLong( index++ ) );					// SystemUserID
			 optimahistory.setTimestamp( rs.getTimestamp( index++ ) );					// Timestamp

			 al.add( optimahistory );
			}
		}
		catch( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}

		return al;
	}

	/**
	 * A helper function for class that implements this interface.
	 * @param stmt - PreparedStatement instance, for which values which are used for selection of object is specified
	 * @param po - PeristentObject instance currently to be modified
	 */
	@Override
	public void loadInfo( PreparedStatement stmt, OptimaHistory po )
	throws Exception {

	  int index=1;
	  OptimaHistory optimahistory = (OptimaHistory)po;


		// Binds the key in the order of the LOAD text's WHERE clause; the plant department and
		// workstation must be set, or a NullPointerException is thrown.
		stmt.setLong( 1, optimahistory.getPlantDepartment().getID() );
		stmt.setLong( 2, optimahistory.getWorkstation().getID() );
		stmt.setDate( 3, optimahistory.getDeliveryDate() );

		ResultSet rs = null;
			try
		{
			// An empty result becomes an SQLException carrying NO_DATA_FOUND, so a missing key is
			// reported as an error instead of leaving the object unchanged.
			rs = stmt.executeQuery();
			if( !rs.next() )
			throw new SQLException ( "", "", ExceptionHandlerServer.NO_DATA_FOUND );

			// Columns 1 to 3 are the key the object already holds, so reading starts at column 4.
			index = 4;
			optimahistory.setQuantity( rs.getDouble( index++ ) );
			optimahistory.setSystemUserID( rs.getLong( index++ ) );
			optimahistory.setTimestamp( rs.getTimestamp( index++ ) );
		}
		finally
		{
			DbUtils.close( rs );
		}
	}

	/**
	 * Performs creation or updating of object in corresponding Database table. 
	 * @param stmt - PreparedStatement instance prepared for create/store operation
	 * @param po - instance to be updated/created
	 * @param sysUserID - user identifier
	 * @param createOperation - boolean value specifying a type of operation: true for create, false for update
	 * @return always 0
	 */
	public long createOrStore ( PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation )
	throws Exception {

	  // id is never assigned; the row's identity is the three-column key, not a generated id.
	  long id 		= 0;
	  int index		= 1;
	  OptimaHistory optimahistory = (OptimaHistory)po;


	  // On create the key fills positions 1-3 and quantity, user and timestamp 4-6, matching the
	  // INSERT column list; on update the SET values take 1-3 and the key 4-6, matching the
	  // UPDATE's WHERE clause.
	  if( createOperation )
	  {
		stmt.setLong( index++, optimahistory.getPlantDepartment().getID() );
		stmt.setLong( index++, optimahistory.getWorkstation().getID() );
		stmt.setDate( index++, optimahistory.getDeliveryDate() );
	  }

	  stmt.setDouble( index++, optimahistory.getQuantity() );
	  stmt.setLong( index++, sysUserID );
	  // The written user is the sysUserID argument and the timestamp is the server's current time,
	  // not the values held in the object; lockAndGetUpdateInfo later reads these back.
	  stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );



	  if( !createOperation ) {
		stmt.setLong( index++, optimahistory.getPlantDepartment().getID() );
		stmt.setLong( index++, optimahistory.getWorkstation().getID() );
		stmt.setDate( index++, optimahistory.getDeliveryDate() );
	  }

		int rows = stmt.executeUpdate();                    // Execute

		// Only an update that matched no row raises NO_DATA_FOUND; the insert's row count is not
		// checked.
		if( !createOperation &&  rows == 0 )
			throw new SQLException ( "", "", ExceptionHandlerServer.NO_DATA_FOUND );

		return id;
	}
	/**
	 * Runs createOrStore in insert mode, key bound first.
	 */
	@Override
	public long create( PreparedStatement stmt, OptimaHistory po, long sysUserID ) throws Exception {
		 return createOrStore (stmt, po, sysUserID, true);
	}
	/**
	 * Runs createOrStore in update mode, key bound last.
	 */
	@Override
	public void store( PreparedStatement stmt, OptimaHistory po, long sysUserID ) throws Exception {
		 createOrStore (stmt, po, sysUserID, false);
	}
	/**
	 * SQL command to select all records from optimahistory
	 * @return String command string
	 */
	private static String getSQLSelectAll()
	{
		return "select PLANTDEPARTMENT_ID, WORKSTATION_ID, DELIVERYDATE, QUANTITY, SYSTEMUSER_ID, TIMESTAMP from OPTIMAHISTORY where 0=0";
	}

	/**
	 * SQL command to select one record in optimahistory
	 * @return String command string
	 */
	private static String getSQLSelectOneRecord()
	{
		return "select PLANTDEPARTMENT_ID, WORKSTATION_ID, DELIVERYDATE, QUANTITY, SYSTEMUSER_ID, TIMESTAMP from OPTIMAHISTORY where PLANTDEPARTMENT_ID = ? and WORKSTATION_ID = ? and DELIVERYDATE = ? ";
	 }

	/**
	 * SQL command to insert a new record in optimahistory
	 * @return String command string
	 */
	private static String getSQLInsert()
	{
		// The 6 passed to getParams matches the six listed columns and the six values bound on
		// create.
		return "insert into OPTIMAHISTORY (PLANTDEPARTMENT_ID, WORKSTATION_ID, DELIVERYDATE, QUANTITY, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams( 6 ) + " )";
	}

	/**
	 * SQL command to update a record in optimahistory
	 * @return String command string
	 */
	private static String getSQLUpdate()
	{
		// The key columns appear only in the WHERE clause, so store cannot change a row's key.
		return "update OPTIMAHISTORY set QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where PLANTDEPARTMENT_ID = ? and WORKSTATION_ID = ? and DELIVERYDATE = ? ";
	}

	/**
	 * SQL command for deleting in optimahistory; its condition matches no record
	 * @return String command string
	 */
	private static String getSQLDelete()
	{
		return "delete from OPTIMAHISTORY where null ";
	}

	/**
	 * SQL command to get a record (in optimahistory) locked
	 * @return String command string
	 */
	private static String getLockAndGetUpdateInfo()
	{
		// FOR UPDATE locks the matched row for the rest of the current transaction, so the user
		// and timestamp read here cannot change before an update in that transaction.
		return "select SYSTEMUSER_ID, TIMESTAMP from OPTIMAHISTORY where PLANTDEPARTMENT_ID = ? and WORKSTATION_ID = ? and DELIVERYDATE = ?  for update ";
	}

	/**
	 * Locks a record in table and obtains the ID of last system user and timestamp for update
	 * This information is required for checking in non-transactional mode if anybody tried
	 * to modify the same information meanwhile.
	 * @param obj OptimaHistory object to lock
	 * @return POUpdateInfo object with information stored in Table for last update
	 */
	@Override
	public POUpdateInfo lockAndGetUpdateInfo( OptimaHistory obj )
	throws ServerArchipelException
	{
		if( LOCK_AND_GET_UPD_INFO == null )
		{
			throw new ServerArchipelException( "Stored procedure LOCK_AND_GET_UPD_INFO not specified in " + 
											   this.getClass().getName(), null );
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long sysUserID = 0;

		try
		{
			conn = Transaction.getConnection();
			// Binds plant department, workstation and delivery date in the lock text's order.
			stmt = conn.prepareStatement( LOCK_AND_GET_UPD_INFO );
			int index = 1;
			stmt.setLong( index++, obj.getPlantDepartment().getID() );
			stmt.setLong( index++, obj.getWorkstation().getID() );
			stmt.setDate( index++, obj.getDeliveryDate() );
			rs = stmt.executeQuery();
			if( !rs.next() )
				throw new SQLException ( "", "", ExceptionHandlerServer.NO_DATA_FOUND );

			// Column 1 is SYSTEMUSER_ID and column 2 TIMESTAMP; finally still closes the result
			// set and statement after this return.
			return new POUpdateInfo( rs.getLong( 1 ), rs.getTimestamp( 2 ) );
		}
		catch( Exception ex )
		{
			ExceptionHandlerServer.handle( ex );
		}
		finally
		{
			try
			{
				DbUtils.close( rs, stmt );
			}
			catch( Exception ex )
			{
				ExceptionHandlerServer.handle( ex );
			}
		}

		// Reached only when ExceptionHandlerServer.handle returned instead of throwing.
		return null;
	}

    /**
     * Sums today's quantities for the current batch job's plant department; with station true, the
     * session's workstation is added as a third filter and bound to placeholder 3.
     */
    @Override
    public double getOptimaStationLine(boolean station)
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement =
                    "select sum(quantity) from optimahistory where "
                    + "plantdepartment_id = ? and deliverydate = ? ";

            if (station) {
                sqlStatement = sqlStatement + " and workstation_id = ?";
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentBatchJob().
                getPlantDepartment().getID());
            stmt.setDate(2, new java.sql.Date(System.
                                              currentTimeMillis()));
            if (station) {
                stmt.setLong(3, getSession().getWorkstation().getID());
            }
            rs = stmt.executeQuery();
            // An aggregate without GROUP BY yields one row even when nothing matches; its SUM is
            // then NULL and getDouble returns 0.
            if ( rs.next() ) {
                return rs.getDouble(1);
            }
        } catch (java.lang.NullPointerException ex) {
            // a session without plant department or workstation yields 0
            return 0;
        }catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;

    }

    /**
     * Returns the slot 0-7 of the smallest digit from 1 to 8 found anywhere in the code, not the
     * first digit in the string: "A3B1" contains 1 and yields 0, "D5" yields 4. Digits 0 and 9 are
     * ignored, a code with none of 1-8 yields -1, and a null code throws NullPointerException.
     */
    private int getPlantDeptCode(String code) {
        for (int i = 1; i < 9; i++) {
            String x = String.valueOf(i);
            if (code.indexOf(x) >= 0) {
                return i - 1;
            }
        }
        return -1;
    }

    /**
     * Builds one OptimaHistory per workstation for the plant and date, holding per-department
     * quantities and a pool inscan count from SCAN; a handled failure returns null, an empty day
     * an empty list.
     */
    @Override
    public ArrayList getAllOptimaHistoryPerDate(long plantID,
                                                Date dateSelected) throws
            ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        // Stays -1 when no stay row matches, and -1 is then bound as the stay id of every count
        // query.
        long idGarmentInscan = -1;
        PreparedStatement stmt2 = null;
        ResultSet rs2 = null;

        try {
            Connection con = Transaction.getConnection();

            String sqlStatement2 =
                    " select count(1) " +
                    " from scan s " +
                    " where trunc(s.scantimestamp) = ? and  s.scanstation = ? " +
                    " and  nvl(s.weareremployment_link_id, 0) = 0 and  s.stay_id = ? and " +
                    " s.businessunit_id = ?";


            // Looks up a stay id by fixed type and number, bound below; the first returned row is
            // used.
            String sqlStatement = " select st.stay_id " +
                                  " from stay st " +
                                  " where st.staytype = ? and st.staynr = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, 1L);

            stmt.setLong(2, 30L);
            rs = stmt.executeQuery();

            if ( rs.next() ) {
                idGarmentInscan = rs.getLong(1);
            }
            DbUtils.close(rs, stmt);

            // Rows are one per workstation and department, sorted by workstation code; the loop
            // starts a new object whenever the workstation id changes from the previous row.
            sqlStatement =
                    "select w.workstation_id, w.code, p.plantdepartment_id, p.code, sum(x.quantity) " +
                    " from optimahistory x , plantdepartment p, workstation w where  x.plantdepartment_id = p.plantdepartment_id " +
                    " and x.workstation_id = w.workstation_id and  p.plant_id = ? and  x.deliverydate = ? " +
                    " group by w.code,w.workstation_id, p.plantdepartment_id, p.code " +
                    " order by w.code";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantID);
            stmt.setDate(2, dateSelected);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            long lastWS = -1;

            OptimaHistory optimahistory = null;
            while (rs.next()) {
                // A changed id finishes the previous object: it is added to the list, and the
                // number of scans on the date at its workstation code, without a wearer employment
                // link, for the looked-up stay and the session's business unit, is stored as its
                // pool inscan number.
                if (lastWS != rs.getLong(1)) {
                    if (optimahistory != null) {
                        al.add(optimahistory);
                        stmt2 = con.prepareStatement(sqlStatement2);
                        stmt2.setDate(1, dateSelected);
                        stmt2.setString(2, optimahistory.getWorkstation().getCode());
                        stmt2.setLong(3, idGarmentInscan);
                        stmt2.setLong(4, getSession().getCurrentBusinessUnit().
                                      getID());
                        rs2 = stmt2.executeQuery();

                        if (rs2.next()) {
                        	optimahistory.setPoolInscanNumber(rs2.getLong(1)) ;
                        }
                        if (rs2 != null) rs2.close();
                        if (stmt2 != null) stmt2.close();
                    }
                    // The new object's Workstation carries only id and code, and its delivery date
                    // is the requested date.
                    optimahistory = new OptimaHistory();
                    Workstation ws = new Workstation(rs.getLong(1));
                    ws.setCode(rs.getString(2));
                    optimahistory.setWorkstation(ws);
                    optimahistory.setDeliveryDate(dateSelected);
                    lastWS = rs.getLong(1);

                }
                // Each row's summed department quantity goes to the slot taken from the department
                // code; rows whose code gives -1 are dropped.
                int index = getPlantDeptCode(rs.getString(4));
                if (index >= 0) {
                    optimahistory.setPlantDeptQty(index, rs.getDouble(5));
                }
            }
            // The loop only finishes an object when the id changes, so the last one is added and
            // counted here.
            if (optimahistory != null) {
                al.add(optimahistory);
                stmt2 = con.prepareStatement(sqlStatement2);
                stmt2.setDate(1, dateSelected);
                stmt2.setString(2, optimahistory.getWorkstation().getCode());
                stmt2.setLong(3, idGarmentInscan);
                stmt2.setLong(4, getSession().getCurrentBusinessUnit().getID());
                rs2 = stmt2.executeQuery();

                if (rs2.next()) {
                	optimahistory.setPoolInscanNumber(rs2.getLong(1)) ;
                }
            }


        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            try {
                // Closes the statements of the main query and of the last count; earlier counts
                // were closed inside the loop.
                DbUtils.close(rs, stmt);
                if (rs2 != null) rs2.close();
                if (stmt2 != null) stmt2.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * The norm quantities of the plant's departments on the day (day number 1-7), as 8 Longs: slot i
     * sums the departments whose code holds digit i+1, as in getAllOptimaHistoryPerDate
     */
    @Override
    public ArrayList getAllOptimaNormOnDay(long plantID, int number) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // One slot per department digit 1-8; slots with no matching norm rows stay 0.
        long[] qty = new long[8];
        try {
            String sqlStatement =
                    "select p.code, sum(n.normquantity) " +
                    " from optimanorm n, plantdepartment p, day d where n.plantdepartment_id = p.plantdepartment_id " +
                    " and n.day_id = d.day_id and p.plant_id = ? and d.daynumber = ? " +
                    " group by p.code";
            stmt = Transaction.getConnection().prepareStatement(sqlStatement);
            stmt.setLong(1, plantID);
            stmt.setInt(2, number);
            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = getPlantDeptCode(rs.getString(1));
                if (index >= 0) {
                    // Uses +=, so departments mapping to the same slot are summed: "P2" and "Q2"
                    // both add into slot 1.
                    qty[index] += rs.getLong(2);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        // The error path has already returned null, so a list here always holds all eight slots in
        // order.
        ArrayList al = new ArrayList(8);
        for (long q : qty) {
            al.add(Long.valueOf(q));
        }
        return al;
    }
}
