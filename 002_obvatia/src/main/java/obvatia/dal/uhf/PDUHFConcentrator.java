/*
 * Maps rows of the UHFCONCENTRATOR table to UHFConcentrator objects and back through JDBC, and
 * answers a few related lookups on workstations, plants and reader configurations. The constructor
 * assigns the insert, update, delete, load and lock SQL texts to inherited fields; loadInfo,
 * create and store receive prepared statements and bind or read parameters in exactly the column
 * order of those texts. The query methods take the connection from Transaction, pass exceptions to
 * ExceptionHandlerServer and close the result set and statement in finally. The
 * accessible-from-central flag is stored as "Y" or "N".
 */
package obvatia.dal.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * This is a concrete delegate class named <code>PDUHFConcentrator</code>
 */
@Repository
public final class PDUHFConcentrator extends PersistenceDelegate<UHFConcentrator> implements IPDUHFConcentrator {

	/**
	 * The SQL texts are built once per instance; changing the column order in any of them requires
	 * the same change in createOrStore or loadInfo.
	 */
	public PDUHFConcentrator() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Retrieves collection of UHFConcentrators.
	 *
	 * @param sc selection criteria
	 * @return ArrayList containing UHFConcentrator records retrieved from data storage.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<UHFConcentrator> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UHFConcentrator> al = null;
		try {
			// The filter is appended with " AND " after the JOIN ... ON condition rather than as a
			// WHERE clause, so the selection criteria become part of the join condition; the P
			// alias is why getDBColumnByProperty qualifies CODE and PLANT_ID.
			String sqlStatement = " SELECT U.UHFCONCENTRATOR_ID, U.PLANT_ID, P.NAME, P.CODE, U.CODE, U.DESCRIPTION, " +
					"\t\t\t\t U.ACCESSIBLEFROMCENTRAL, U.HOSTNAME, U.HTTPPORTNUMBER, U.SYSTEMUSER_ID, U.TIMESTAMP " +
					" FROM UHFCONCENTRATOR U " +
					" \t\t\t JOIN PLANT P ON U.PLANT_ID = P.PLANT_ID ";
			// A null result means no criteria, in which case the statement has no placeholders and
			// binding is skipped below.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);//Append(ADD) WHERE clause to the sql statement
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();

			// The fetch size is only a capacity hint; the list grows as rows are added and stays
			// empty when nothing matches.
			al = new ArrayList<UHFConcentrator>(rs.getFetchSize()); // get current fetch size
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 is read into the constructor, so reading continues from 2: plant ID at
				// 2, plant name 3, plant code 4, concentrator code 5, through timestamp at 11.
				int index = 1; index++;//UHFCONCENTRATOR_ID
				UHFConcentrator uhfconcentrator = new UHFConcentrator(id);
				uhfconcentrator.setPlant(new Plant(rs.getLong(index++)));
				uhfconcentrator.getPlant().setName(rs.getString(index++));
				uhfconcentrator.getPlant().setCode(rs.getString(index++));//PLANT CODE
				uhfconcentrator.setCode(rs.getString(index++));
				uhfconcentrator.setDescription(rs.getString(index++));
				// Any value other than an exact "Y", including null or "y", yields false here.
				uhfconcentrator.setAccessibleFromCentral("Y".equals(rs.getString(index++)));
				uhfconcentrator.setHostName(rs.getString(index++));
				uhfconcentrator.setHttpPortNumber(rs.getInt(index++));
				uhfconcentrator.setSystemUserID(rs.getLong(index++));
				uhfconcentrator.setTimestamp(rs.getTimestamp(index++));
				al.add(uhfconcentrator);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * Retrieves information of a given UHF concentrator.
	 *
	 * @param stmt            preparedStatement
	 * @param uhfconcentrator UHF concentrator to be loaded; its ID identifies the record.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, UHFConcentrator uhfconcentrator) throws Exception {
		// Expects the LOAD statement, whose single parameter is the concentrator ID.
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(1, uhfconcentrator.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// No matching row is reported as an SQLException whose vendor code is
				// NO_DATA_FOUND, the same signal createOrStore uses for an update that touches no
				// row.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the ID the caller already set; only the plant ID is filled, so the Plant
			// name and code stay unset, unlike in getCollection.
			index = 2; //UHFCONCENTRATOR_ID
			uhfconcentrator.setPlant(new Plant(rs.getLong(index++)));
			uhfconcentrator.setCode(rs.getString(index++));
			uhfconcentrator.setDescription(rs.getString(index++));
			uhfconcentrator.setAccessibleFromCentral("Y".equals(rs.getString(index++)));
			uhfconcentrator.setHostName(rs.getString(index++));
			uhfconcentrator.setHttpPortNumber(rs.getInt(index++));
			uhfconcentrator.setSystemUserID(rs.getLong(index++));
			uhfconcentrator.setTimestamp(rs.getTimestamp(index++));
		} finally {
			// Only the result set is closed here; the statement was passed in and remains the
			// caller's to close.
			DbUtils.close(rs);
		}
	}

	/**
	 * This method is not needed
	 */
	@Override
	public void loadDetails(UHFConcentrator uhfconcentrator) throws ServerArchipelException {
	}

	/**
	 * Creates or updates a UHF concentrator record.
	 * If the store operation cannot be performed, a SQLException is thrown.
	 *
	 * @param stmt  preparedStatement
	 * @param uhfconcentrator uhfconcentrator to be stored
	 * @param sysUserID id of current user
	 * @param createOperation true if operation is insert operation
	 * @return generated ID value, 0 if the ID does not need to be generated
	 * @throws SQLException if the data cannot be stored for any reason
	 */
	public long createOrStore(PreparedStatement stmt, UHFConcentrator uhfconcentrator, long sysUserID, boolean createOperation) throws Exception {
		// Parameter positions differ by operation: on insert the ID is parameter 1 and the fields
		// take 2 to 9; on update the fields take 1 to 8 and the ID is parameter 9, matching the
		// WHERE clause.
		long id = 0L;
		int index = 1;
		if (createOperation) {
			try {
				// Any failure to get the next ID is rethrown as an SQLException carrying a message
				// from the resource bundle.
				id = getTableNextID(Transaction.getConnection(), "UHFCONCENTRATOR");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The generated ID is written into the object before the insert runs, so the caller
			// sees it even though the insert itself may still fail.
			uhfconcentrator.setID(id);
			stmt.setLong(1, uhfconcentrator.getID());
			index++;
		}
		stmt.setLong(index++, uhfconcentrator.getPlant().getID());
		stmt.setString(index++, uhfconcentrator.getCode());
		stmt.setString(index++, uhfconcentrator.getDescription());
		stmt.setString(index++, uhfconcentrator.isAccessibleFromCentral() ? "Y" : "N");
		stmt.setString(index++, uhfconcentrator.getHostName());
		stmt.setInt(index++, uhfconcentrator.getHttpPortNumber());
		// SYSTEMUSER_ID comes from the sysUserID argument and TIMESTAMP from the current clock,
		// not from the values held by the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, uhfconcentrator.getID());
		}
		int rows = stmt.executeUpdate();
		// On update, zero affected rows means no record with that ID exists; the row count of an
		// insert is not checked.
		if (!createOperation && (rows == 0)) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		// Returns the generated ID on insert and 0 on update.
		return id;
	}

	/**
	 * Creates new UHF concentrator record.
	 *
	 * @param stmt  preparedStatement
	 * @param uhfconcentrator  uhfconcentrator object.
	 * @param sysUserID current user id
	 * @return long
	 * @throws Exception
	 */
	@Override
	public long create(PreparedStatement stmt, UHFConcentrator uhfconcentrator, long sysUserID) throws Exception {
		return createOrStore(stmt, uhfconcentrator, sysUserID, true);
	}

	/**
	 * Store modified UHF concentrator data.
	 * If the update operation cannot be performed, a SQLException is thrown.
	 *
	 * @param stmt  preparedStatement
	 * @param uhfconcentrator uhfconcentrator
	 * @throws Exception if the data cannot be stored for any reason
	 */
	@Override
	public void store(PreparedStatement stmt, UHFConcentrator uhfconcentrator, long sysUserID) throws Exception {
		createOrStore(stmt, uhfconcentrator, sysUserID, false);
	}

	/**
	 * Creates sql statement that selects UHF concentrator record.
	 *
	 * @return String
	 */
	private static String getSQLSelectOneRecord() {
		// Column order here is the order loadInfo reads from index 2 onward.
		return " select UHFCONCENTRATOR_ID, PLANT_ID, CODE, DESCRIPTION, ACCESSIBLEFROMCENTRAL, HOSTNAME, HTTPPORTNUMBER, SYSTEMUSER_ID, TIMESTAMP " +
				" from UHFCONCENTRATOR " +
				" where UHFCONCENTRATOR_ID = ? ";
	}

	/**
	 * Creates sql statement that inserts UHF concentrator record.
	 *
	 * @return String
	 */
	private static String getSQLInsert() {
		// Nine columns with the ID first, matching the create path of createOrStore.
		return " insert into UHFCONCENTRATOR " +
				" (UHFCONCENTRATOR_ID, PLANT_ID, CODE, DESCRIPTION, ACCESSIBLEFROMCENTRAL, HOSTNAME, HTTPPORTNUMBER, SYSTEMUSER_ID, TIMESTAMP ) " +
				" values ( " + getParams(9) + " )";
	}
	/**
	 * Creates sql statement that updates UHF concentrator record.
	 *
	 * @return String
	 */
	private static String getSQLUpdate() {
		// The ID is the last placeholder, which is why createOrStore binds it after the eight
		// field values.
		return " update UHFCONCENTRATOR " +
				" set " +
				" PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, ACCESSIBLEFROMCENTRAL = ?, HOSTNAME = ?, HTTPPORTNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				" where UHFCONCENTRATOR_ID = ? ";
	}

	/**
	 * Creates sql statement that deletes UHF concentrator record.
	 *
	 * @return String
	 */
	private static String getSQLDelete() {
		return " delete from UHFCONCENTRATOR where UHFCONCENTRATOR_ID = ? ";
	}

	/**
	 * Creates sql statement that locks a UHF concentrator record and retrieves its update info.
	 *
	 * @return String
	 */
	private static String getLockAndGetUpdateInfo() {
		// FOR UPDATE locks the row until the current transaction ends, and returns the last
		// modifier and timestamp.
		return " select SYSTEMUSER_ID, TIMESTAMP from UHFCONCENTRATOR where UHFCONCENTRATOR_ID = ? for update ";
	}

        /* (non-Javadoc)
         * @see obvatia.dal.uhf.IPDUHFConcentrator#getWorkstationsInUseByUHFConcentrator(long)
         */
	@Override
	public List<WorkstationUHFReader> getWorkstationsInUseByUHFConcentrator(long parentId) throws ServerArchipelException {
		// Only the reader at sequence number 1 of each workstation is joined, and the inner joins
		// drop workstations that lack one; the transaction types are outer-joined, so their
		// descriptions may be null.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<WorkstationUHFReader> uhfReaderList = null;
		try {
			String sqlStatement =
					"SELECT w.workstation_id, " +
					"w.code, " +
					"w.description, " +
					"t.factorydescription, " +
					"tk.factorydescription, " +
					"u.ipaddress, " +
					"u.portnumber " +
					"FROM workstation w " +
					"JOIN workstationuhfreader wur ON w.workstation_id = wur.workstation_id AND wur.sequencenumber = 1 " +
					"JOIN uhfreaderconfiguration u ON wur.uhfreaderconfiguration_id = u.uhfreaderconfiguration_id " +
					"left outer JOIN transactiontype t ON w.unattendedscantransacttype_id = t.transactiontype_id " +
					"left outer JOIN transactiontype tk ON w.unattendedkntscantranstype_id = tk.transactiontype_id " +
					"WHERE w.uhfconcentrator_id = ? " ;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentId);
			rs = stmt.executeQuery();
			uhfReaderList = new ArrayList<WorkstationUHFReader>(rs.getFetchSize());

				while (rs.next()) {
					int index = 1;
					WorkstationUHFReader w = new WorkstationUHFReader();
					w.setWorkstation(new Workstation(rs.getLong(index++)));
					w.getWorkstation().setCode(rs.getString(index++));
					w.getWorkstation().setDescription(rs.getString(index++));
					// A TransactionType is attached even when the outer join found none, leaving
					// its description null rather than the reference null.
					w.getWorkstation().setUnattendedScanTransactType(new TransactionType());
					w.getWorkstation().getUnattendedScanTransactType().setFactoryDescription(rs.getString(index++));
					w.getWorkstation().setUnattendedScanTransactTypeKnt(new TransactionType());
					w.getWorkstation().getUnattendedScanTransactTypeKnt().setFactoryDescription(rs.getString(index++));
					w.setUhfReaderConfiguration(new UhfReaderConfiguration());
					w.getUhfReaderConfiguration().setIpAddress(rs.getString(index++));
					// getInt returns 0 when the port column is SQL NULL.
					w.getUhfReaderConfiguration().setPortNumber(rs.getInt(index++));
					uhfReaderList.add(w);
				}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return uhfReaderList;
	}

        /* (non-Javadoc)
         * @see obvatia.dal.uhf.IPDUHFConcentrator#getDBColumnByProperty(java.lang.String)
         */
	@Override
	public String getDBColumnByProperty(String property) {
		// CODE and PLANT_ID are qualified with u because PLANT, joined in getCollection, has
		// columns of the same names; an unknown property throws IllegalArgumentException and a
		// null property fails on the equals call.
		if (property.equals("UHFConcentrator.description")) {
			return "DESCRIPTION";
		} else if (property.equals("UHFConcentrator.hostName")) {
			return "HOSTNAME";
		} else if (property.equals("UHFConcentrator.code")) {
			return "u.CODE";
		} else if (property.equals("UHFConcentrator.httpPortNumber")) {
			return "HTTPPORTNUMBER";
		} else if (property.equals("UHFConcentrator.accFromCentral")) {
			return "ACCESSIBLEFROMCENTRAL";
		} else if (property.equals("UHFConcentrator.plant_id")) {
			return "u.PLANT_ID";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.uhf.IPDUHFConcentrator#getPlantFromUhfConcentratorCode(java.lang.String)
	 */
	@Override
	public Plant getPlantFromUhfConcentratorCode(String concentratorCode) throws ServerArchipelException {
		// Returns null when no concentrator has the code; if several do, only the first row is
		// used, and only its plant ID and name are filled.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Plant plant = null;
		try {
			String sqlStatement =
					"select p.plant_id, p.name\n" +
							"  from plant p, uhfconcentrator uhfc\n" +
							" where uhfc.plant_id = p.plant_id\n" +
							"   and uhfc.code = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, concentratorCode);
			rs = stmt.executeQuery();
			if(rs.next()){
				plant = new Plant(rs.getLong(1));
				plant.setName(rs.getString(2));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) rs.close();
				DbUtils.close(stmt);
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return plant;
	}
	
	/* (non-Javadoc)
	 * @see obvatia.dal.uhf.IPDUHFConcentrator#getNumberOfConcentratorOnPlant(java.lang.String)
	 */
	@Override
	public int getNumberOfConcentratorOnPlant(String plantCode) throws ServerArchipelException {
		// Counts workstations of the plant that have any concentrator assigned, not distinct
		// concentrators: two workstations linked to the same concentrator give 2.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int noOfConcentrators = 0;
		try {
			String sqlStatement = 
					"select count(1) from workstation w, plant p where w.uhfconcentrator_id is not null and w.plant_id = p.plant_id and p.code = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, plantCode);
			rs = stmt.executeQuery();
			// A count query returns one row, so the 0 default stays only if that row is missing.
			if(rs.next()){
				noOfConcentrators = rs.getInt(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return noOfConcentrators;
	}

	/**
	 * Follows reader configuration to workstation link, then workstation, then concentrator,
	 * without filtering on sequence number; with no ORDER BY, when several workstations match,
	 * which row comes first is up to the database, and null is returned when none matches.
	 */
	@Override
	public UHFConcentrator findConcentratorForUhfReaderConfiguration(long uhfReaderConfigurationId)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		UHFConcentrator concentrator = null;
		try {
			String sqlStatement = 
					"SELECT u.uhfconcentrator_id, u.plant_id, u.code, u.description, u.accessiblefromcentral, \n" +
			        "       u.hostname, u.httpportnumber, u.systemuser_id, u.timestamp \n" +
			        "FROM workstationuhfreader wr, workstation w, uhfconcentrator u \n" +
			        "WHERE wr.uhfreaderconfiguration_id = ? \n" +
			        "      AND wr.workstation_id = w.workstation_id \n" +
			        "      AND w.uhfconcentrator_id = u.uhfconcentrator_id \n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uhfReaderConfigurationId);
			rs = stmt.executeQuery();
			if(rs.next()){
				int idx = 1;
				concentrator = new UHFConcentrator(rs.getLong(idx++));
				concentrator.setPlant(new Plant(rs.getLong(idx++)));
				concentrator.setCode(rs.getString(idx++));
				concentrator.setDescription(rs.getString(idx++));
				// Unlike getCollection and loadInfo, the flag test ignores case, so "y" also
				// counts as true.
				concentrator.setAccessibleFromCentral("Y".equalsIgnoreCase(rs.getString(idx++)));
				concentrator.setHostName(rs.getString(idx++));
				concentrator.setHttpPortNumber(rs.getInt(idx++));
				concentrator.setSystemUserID(rs.getLong(idx++));
				concentrator.setTimestamp(rs.getTimestamp(idx++));
			
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) rs.close();
				DbUtils.close(stmt);
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return concentrator;
	}
	
}
