/*
 * Persists the link between a district and a plant (table DISTRICTPLANT, keyed by DISTRICT_ID plus
 * PLANT_ID) and reads related districts, employees and routes over the JDBC connection from
 * Transaction. A DistrictPlant's own ID holds the district ID, and its Plant and Employee hold the
 * other two foreign keys. Query methods build DistrictPlant objects from rows and then fill in
 * district and employee details in batches or one by one. Writes go through the PDPOChild base
 * with the insert, update and delete SQL given to its constructor, and createOrStore binds
 * parameters in the column order of that SQL. SQL errors are passed to ExceptionHandlerServer.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.District;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
import java.util.HashMap;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDistrictPlant extends PDPOChild<DistrictPlant> implements IPDDistrictPlant {

	/**
	 * Built once when the class loads; it binds DISTRICT_ID then PLANT_ID, and load relies on that
	 * order.
	 */
	private static final String LOAD = getSQLSelectOneRecord();

	public PDDistrictPlant() {
		// Hands the three write statements to the base class, so their parameter order must stay
		// in step with createOrStore and removeDistrictPlant.
		super( getSQLInsert(), getSQLUpdate(), getSQLDelete() );
	}

	@Override
	public ArrayList<DistrictPlant> getCollection( SelectionCriteria sc )
	   		throws ServerArchipelException {
	   	Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DistrictPlant> al = null;

		try {
			// The always-true "0 = 0" lets the optional criteria be appended with a plain " AND "
			// whether or not any exist.
			String sqlStatement = "select DISTRICT_ID, PLANT_ID, EMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP " +
			 "	from DISTRICTPLANT " +
			 " WHERE 0 = 0 ";

			String sqlWhere = getSQLWhere( sc );
			if ( sqlWhere != null ) sqlStatement += " AND "+ sqlWhere;

			stmt = con.prepareStatement( sqlStatement );
			// Criteria values are bound only when a WHERE fragment was added, so the placeholder
			// count matches the SQL text.
			if ( sqlWhere != null ) doBindVariables( stmt, sc );
			rs = stmt.executeQuery();

			al = new ArrayList<DistrictPlant>();
			ArrayList<Long> districtIDs = new ArrayList<Long>();
			ArrayList<Long> employeeIDs = new ArrayList<Long>();

			while ( rs.next() ) {

				// Column 1 is DISTRICT_ID and becomes the DistrictPlant's own ID; it is also
				// collected for the batch district lookup below.
				long id = rs.getLong( 1 );
				int index = 2;
				DistrictPlant districtplant = new DistrictPlant( id );
				districtIDs.add(id);

				long id1 = rs.getLong(index++);
				districtplant.setPlant( new Plant( id1 ));

				long id2 = rs.getLong(index++);
				// getLong gives 0 for a NULL EMPLOYEE_ID, so every row gets an Employee object and
				// an ID in employeeIDs.
				districtplant.setEmployee( new Employee( id2 ));
				employeeIDs.add(id2);

				districtplant.setSystemUserID( rs.getLong( index++ ));
				districtplant.setTimestamp( rs.getTimestamp( index++ ));

				al.add( districtplant );
			}
			// Both batch lookups run once for the whole result rather than once per row, and only
			// when there are rows to match.
			if (!al.isEmpty()) {
				loadDistricts(districtIDs, al);
				loadEmployees(employeeIDs, al);
			}
		} catch ( Exception e ) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	@Override
	public ArrayList loadAll( long plantID )
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Filters on the "plant" property, which getDBColumnByProperty maps to
		// DISTRICTPLANT.PLANT_ID; 1 and 9 are passed through as the criteria codes.
		sc.addCondition( "plant", 1, Long.valueOf(plantID), 9 );
		return ( getCollection( sc ) );
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only "plant" is mapped, so any other property name makes criteria building throw
		// IllegalArgumentException.
		if ( property.equals("plant") ) {
			return "DISTRICTPLANT.PLANT_ID";
		}
		throw new IllegalArgumentException("Wrong property : "+ property) ;
	}

	@Override
	public void loadDetails( DistrictPlant po )
			throws ServerArchipelException {

			DistrictPlant districtplant = ( DistrictPlant ) po;
			if ( districtplant != null ) {
				// Loads the District details into the DistrictPlant itself, whose ID is the
				// district ID.
				genericLoadInfo( districtplant, District.class );
			}

			if ( districtplant != null && districtplant.getEmployee() != null ) {
				genericLoadInfo( districtplant.getEmployee() );
			}
	}

	@Override
	public void load( DistrictPlant po )
			throws ServerArchipelException {

		DistrictPlant districtplant = ( DistrictPlant ) po;
		int index = 1;

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = con.prepareStatement( LOAD );

			stmt.setLong( index++, districtplant.getID());

			// A missing Plant binds NULL, and "PLANT_ID = NULL" matches no row, so the lookup then
			// ends in NO_DATA_FOUND.
			if ( districtplant.getPlant() == null )
				stmt.setNull( index++, java.sql.Types.NUMERIC );
			else
				stmt.setLong( index++, districtplant.getPlant().getID());

			rs = stmt.executeQuery();

			if ( ! rs.next() ) {
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
			}

			// index is 3 here after binding two parameters, so it reads column 3 (EMPLOYEE_ID),
			// then columns 4 and 5; the district and plant columns are not reread because they are
			// the keys just bound.
			long id4 = rs.getLong( index++ );
			if ( rs.wasNull() ) {
				districtplant.setEmployee( null );
			} else {
				districtplant.setEmployee( new Employee( id4 ));
			}

			// Runs before the audit fields are set, so detail loading sees the employee read from
			// the row.
			loadDetails( districtplant );
			districtplant.setSystemUserID( rs.getLong( index++ ));
			districtplant.setTimestamp( rs.getTimestamp( index++ ));

		} catch ( Exception e ) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The statement must come from the insert SQL when creating and from the update SQL when
	 * storing. Insert binds DISTRICT_ID, PLANT_ID, EMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP at 1 to
	 * 5. Update binds EMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP at 1 to 3 and then the two keys at 4
	 * and 5.
	 */
	public long createOrStore( PreparedStatement stmt, long parentID, PersistentObject po,
				long sysUserID, boolean createOperation )
			throws SQLException {

		DistrictPlant districtplant = ( DistrictPlant ) po;
		int index = 1;

		if ( createOperation ) {

			stmt.setLong( index++, districtplant.getID());
			po.setID(districtplant.getID());
			stmt.setLong( index++, districtplant.getPlant().getID());
		}

		if ( districtplant.getEmployee() == null )
			stmt.setNull( index++, java.sql.Types.NUMERIC );
		else
			stmt.setLong( index++, districtplant.getEmployee().getID());

		stmt.setLong( index++, sysUserID );
		// The timestamp is taken from the server clock at write time, not from the object.
		stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis()));
		if ( ! createOperation ) {
			stmt.setLong( index++, po.getID());
			stmt.setLong( index++, districtplant.getPlant().getID());
		}

		int rows = stmt.executeUpdate();
		// An update that touches no row means the key pair does not exist; for inserts the row
		// count is not checked.
		if ( ! createOperation && rows == 0 ) {
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		}

		// Returns the district ID, which is the first half of the composite key; parentID is not
		// used.
		return districtplant.getID();
	}

	@Override
	public long create( PreparedStatement stmt, long parentID, DistrictPlant po,
				long sysUserID ) throws SQLException {
		return createOrStore( stmt, parentID, po, sysUserID, true );
	}

	@Override
	public void store( PreparedStatement stmt, long parentID, DistrictPlant po,
				long sysUserID ) throws SQLException {
		createOrStore( stmt, parentID, po, sysUserID, false );
	}

	@Override
	public void removeDistrictPlant(long id, long plantID)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {

			// Binds DISTRICT_ID at 1 and PLANT_ID at 2, matching the delete SQL, and treats zero
			// deleted rows as NO_DATA_FOUND.
			stmt = con.prepareStatement( getSQLDelete() );

			stmt.setLong( 1, id );
			stmt.setLong( 2, plantID );

			int rows = stmt.executeUpdate();
			if ( rows == 0 ) {
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
			}
		} catch ( Exception e ) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// Closing is wrapped separately so a failure while closing goes to the handler
				// instead of escaping from the finally block.
				DbUtils.close(stmt);
			} catch ( Exception e ) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public void actionsAfterStorePO( DistrictPlant po )
			throws ServerArchipelException {

		// No further work follows a store for this type.
		DistrictPlant districtplant = ( DistrictPlant ) po;

	}

	@Override
	public long getParentID( PersistentObject po ) {
		DistrictPlant districtplant = ( DistrictPlant ) po;
		// Always returns -1, whatever object is passed.
		return ( -1);
	}

	@Override
	public String getErrorMessage( PersistentObject po ) {
		DistrictPlant districtplant = ( DistrictPlant ) po;
		return "formatted message here";
	}

/*
** SQL & load part
*/

	private static String getSQLSelectAll() {
		return "select DISTRICT_ID, PLANT_ID, EMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP " +
			"from DISTRICTPLANT where PLANT_ID = ? ";
	}

	private static String getSQLSelectOneRecord() {
		return "select DISTRICT_ID, PLANT_ID, EMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP " +
			"from DISTRICTPLANT where DISTRICT_ID = ? and PLANT_ID = ?";
	}

	private static String getSQLInsert() {
		// getParams(5) supplies the value list for the five listed columns, in the order
		// createOrStore binds them.
		return "insert into DISTRICTPLANT (DISTRICT_ID, PLANT_ID, EMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
			"values ( " + getParams( 5 ) + " )";
	}

	private static String getSQLUpdate() {
		return "update DISTRICTPLANT set EMPLOYEE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  " +
			"where DISTRICT_ID = ? and PLANT_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from DISTRICTPLANT where DISTRICT_ID = ? and PLANT_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from DISTRICTPLANT where DISTRICT_ID = ? and PLANT_ID = ? for update ";
	}


	@Override
	public boolean checkExistRoute( long id, long plantID)
			throws ServerArchipelException {

		// Any ROUTE row for the same district and plant counts; only whether a first row exists is
		// checked.
		String sqlStatement =
			"select ROUTE_ID from ROUTE where ROUTE.DISTRICT_ID = ? and ROUTE.PLANT_ID = ?";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			stmt = con.prepareStatement( sqlStatement );

			stmt.setLong( 1, id );
			stmt.setLong( 2, plantID );
			rs = stmt.executeQuery();

			if ( !rs.next() )
				return false;
			else
				return true;

		} catch ( Exception e ) {
			ExceptionHandlerServer.handle(e);
			// If the handler returns instead of throwing, the answer is true, so an error reads as
			// "a route exists".
			return true;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

	@Override
	public ArrayList getDistrictPlantsForBU( long buID )
			throws ServerArchipelException {

	   	Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// DISTINCT removes duplicate records
			String sqlStatement =
				"select DISTINCT d.district_id, D.CODE, D.DESCRIPTION " +
				"FROM DISTRICT D, DISTRICTPLANT " +
				"WHERE DISTRICTPLANT.DISTRICT_ID = D.DISTRICT_ID ";

			// buID -1 selects the plants of all business units of the current user's group
			if ( buID != -1 ) sqlStatement +=
			" AND DISTRICTPLANT.PLANT_ID IN  " +
			"(SELECT P.PLANT_ID FROM BUSINESSUNIT B, PLANT P WHERE B.PLANT_ID = P.PLANT_ID AND B.BUSINESSUNIT_ID = ?) ";
			else sqlStatement+=				
			" AND DISTRICTPLANT.PLANT_ID IN  " +
			"(select DISTINCT p.plant_id from BUSINESSUNIT B," +
			"BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S, PLANT P " +
			" where S.SYSTEMUSER_ID = ? and  S.USERGROUP_ID = BB.USERGROUP_ID"+
			"  and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID  and P.PLANT_ID = B.PLANT_ID) ";


			stmt = con.prepareStatement( sqlStatement );
			// Both SQL variants have exactly one placeholder: the business unit ID, or for -1 the
			// current system user's ID from getSysUserID.
			if ( buID != -1 ) stmt.setLong( 1, buID );
			else stmt.setLong( 1, getSysUserID() );

			rs = stmt.executeQuery();

			al = new ArrayList();

			while ( rs.next() ) {

				long id = rs.getLong( 1 );
				int index = 2;
				District district = new District( id );
				district.setCode(rs.getString(index++));
				district.setDescription(rs.getString(index++));
				al.add( district );
			}

		} catch ( Exception e ) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	@Override
	public void removeAllDistrictPlantsForDistrictIDNotUsedForRoute( long districtID )
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// Deletes the given district's rows whose district and plant pair has no matching
			// ROUTE row. For example, if district 5 is linked to plants 1 and 2 and only plant 1
			// has a route, only the (5, 2) row is removed. The number of deleted rows is not
			// checked, so zero is accepted.
			stmt = con.prepareStatement (
				"delete from districtplant dp2 " +
				" where dp2.plant_id in (select dp.plant_id " +
				"                         from districtplant dp " +
				"                         left outer join route r " +
				"                           on r.district_id = dp.district_id " +
				"                          and r.plant_id = dp.plant_id " +
				"                        where dp.district_id = dp2.district_id " +
				"                          and r.district_id is null) " +
				"   and dp2.district_id = ?");

			stmt.setLong( 1, districtID );
			stmt.executeUpdate();

		} catch ( Exception e ) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch ( Exception e ) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public ArrayList<DistrictPlant> getAllDistrictPlantsForDistrictID( long districtID )
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DistrictPlant> al = null;

		try {
			String sqlStatement =
				"SELECT DP.DISTRICT_ID, " +
				"       DP.PLANT_ID, " +
				"       DP.EMPLOYEE_ID, " +
				"       DP.SYSTEMUSER_ID, " +
				"       DP.TIMESTAMP " +
				"  FROM DISTRICTPLANT DP " +
				" WHERE DP.DISTRICT_ID = ? ";
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, districtID );
			rs = stmt.executeQuery();

			al = new ArrayList<DistrictPlant>();

			while ( rs.next() ) {
				int index = 1;
				DistrictPlant districtplant = new DistrictPlant(rs.getLong(index++));
				long id1 = rs.getLong(index++);
				// Unlike getCollection, NULL plant or employee columns leave the reference null,
				// and only non-null ones are loaded.
				if (rs.wasNull()) {
					districtplant.setPlant(null);
				} else {
					districtplant.setPlant(new Plant(id1));
				}
				long id2 = rs.getLong(index++);
				if (rs.wasNull()) {
					districtplant.setEmployee(null);
				} else {
					districtplant.setEmployee(new Employee(id2));
				}
				if (districtplant.getEmployee() != null)
					genericLoad(districtplant.getEmployee());
				if (districtplant.getPlant() != null)
					genericLoad(districtplant.getPlant());
				districtplant.setSystemUserID(rs.getLong(index++));
				districtplant.setTimestamp(rs.getTimestamp(index++));
				al.add(districtplant);
			}
		} catch ( Exception e ) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	private void loadDistricts(ArrayList<Long> ids, ArrayList<DistrictPlant> districtPlants)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Fetches all districts for the collected IDs in one genericGetAll call; 17 and 9 are
		// passed through as the criteria codes.
		sc.addCondition("DISTRICT_ID", 17, ids, 9);
		ArrayList<District> districts = genericGetAll(sc,
				District.class);
		HashMap<Long, District> hmDistricts = new HashMap<Long, District>();
		// The map lets each DistrictPlant find its district by ID; duplicate IDs in the list only
		// overwrite the same key.
		for (District d : districts) {
			hmDistricts.put(d.getID(), d);
		}
		for ( DistrictPlant dp : districtPlants) {
			// Looks up by the DistrictPlant's own ID, which getCollection set to DISTRICT_ID, and
			// copies the code and description onto it.
			District d = hmDistricts.get(dp.getID());
			dp.setCode(d.getCode());
			dp.setDescription(d.getDescription());
		}
	}

	private void loadEmployees(ArrayList<Long> ids, ArrayList<DistrictPlant> districtPlants)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("EMPLOYEE_ID", 17, ids, 9);
		ArrayList<Employee> employees = genericGetAll(sc,
				Employee.class);
		HashMap<Long, Employee> hmEmployees = new HashMap<Long, Employee>();
		for (Employee e : employees) {
			hmEmployees.put(e.getID(), e);
		}
		for ( DistrictPlant dp : districtPlants) {
			Employee e = hmEmployees.get(dp.getEmployee().getID());
			// Replaces the placeholder Employee, which holds only an ID, with the fully loaded one
			// of the same ID; where no employee was found, the map lookup gives null and that null
			// is set.
			dp.setEmployee(e);
		}
	}
	
}
