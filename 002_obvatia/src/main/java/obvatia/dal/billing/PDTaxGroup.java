/*
 * Reads and writes TaxGroup objects in the TAXGROUP table over JDBC, using the connection that
 * Transaction.getConnection() returns for the current transaction. The constructor fills the SQL
 * templates inherited from PersistenceDelegate. loadInfo, create, store and readDataIntoObject
 * bind or read columns in exactly the order those templates list, so the templates and these
 * methods must change together. The remaining finders build their own queries, often joining
 * country, turnover-group and per-object tax definition tables. Most failures go to
 * ExceptionHandlerServer, after which many methods return null, false or "N". getRelatedTaxGroup
 * also keeps found groups in the transaction's cache.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LedgerAcctsPerTurnovergroup;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * PDTaxGroup
 *
 * Delegate class for database operations related to obvatia.bl.billing.TaxGroup class.
 *
 */

@Repository
public final class PDTaxGroup extends PersistenceDelegate<TaxGroup> implements IPDTaxGroup {

	/**
	 * Used by getCollection to read, or skip over, the two joined turnover-group column blocks of
	 * each row.
	 */
	private IPDTurnoverGroup pdTurnoverGroup;
	
	public PDTaxGroup() {
		// Column 1 is taxgroup_id and the rest follow in the order readDataIntoObject reads them,
		// which is why callers start that method at column 2.
		TABLE_FIELDS 			= " taxgroup_id, startdatetaxrate, oldtaxrate, taxrate, active, description "
								+ " ,code, country_id, turnovergroup_id, systemuser_id, timestamp, exportcode "
								+ " ,notallocatableturnover_id ";

		// Thirteen placeholders with the id first; createOrStore binds the id only on create, so
		// the other twelve values keep one shared order.
		CREATE 					= "insert into TAXGROUP (taxgroup_id, startdatetaxrate, oldtaxrate, taxrate, active, description "
								+ "\t, code, country_id, turnovergroup_id, systemuser_id, timestamp, exportcode "
								+ "\t, notallocatableturnover_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// The same twelve values as CREATE, with the id moved to the last placeholder for the
		// WHERE clause.
		STORE 					= "update TAXGROUP set startdatetaxrate = ?, oldtaxrate = ?, taxrate = ?, active = ?, " 
								+ " \tdescription = ?, code = ?, country_id = ?, turnovergroup_id = ?, systemuser_id = ?, timestamp = ?, " 
								+ " \texportcode = ?, notallocatableturnover_id = ? "
								+ "  where taxgroup_id = ?" ; 

		LOAD 					= " select " + TABLE_FIELDS + "   from TAXGROUP "
								+ "  where taxgroup_id  = ? "; 

		REMOVE 					= "delete from TAXGROUP where taxgroup_id = ?";

		// Locks the row with FOR UPDATE and returns its last-change user and timestamp.
		LOCK_AND_GET_UPD_INFO 	= "select systemuser_id, timestamp from TAXGROUP where taxgroup_id = ? for update"; 
	}

	/**
	 * Loads tax groups matching the selection criteria, each with its country and both turnover
	 * groups fully filled, including a description in the session's current language and their
	 * ledger accounts.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null; 
		ArrayList al = null;

		try {
			// The two description subselects each carry a "?" placeholder, and the outer joins
			// keep tax groups that have no turnover group or no not-allocatable turnover group.
			String sqlStatement = "SELECT TAXGROUP.TAXGROUP_ID, TAXRATE, OLDTAXRATE, STARTDATETAXRATE, TAXGROUP.ACTIVE, TAXGROUP.DESCRIPTION, TAXGROUP.CODE, TAXGROUP.COUNTRY_ID, "
										+ "TAXGROUP.SYSTEMUSER_ID, TAXGROUP.TIMESTAMP, EXPORTCODE, "
										+ "COUNTRY.CODE, COUNTRY.DESCRIPTION, COUNTRY.DEFINETAX, "
										+ getGenericTableFields("TG1", TurnoverGroup.class) + ", "
										+ PersistenceDelegate.getCFsDescriptionSubSelect("TG1.TURNOVERGROUP_ID", "TURNOVERGROUP", "?") + ", "
										+ getGenericTableFields("TG2", TurnoverGroup.class) + ", "
										+ PersistenceDelegate.getCFsDescriptionSubSelect("TG2.TURNOVERGROUP_ID", "TURNOVERGROUP", "?")
								+ "FROM COUNTRY, TAXGROUP" 
								+ "\tLEFT OUTER JOIN TURNOVERGROUP TG1 ON TG1.TURNOVERGROUP_ID = TAXGROUP.TURNOVERGROUP_ID "
								+ " LEFT OUTER JOIN TURNOVERGROUP TG2 ON TG2.TURNOVERGROUP_ID = NOTALLOCATABLETURNOVER_ID"
								+ " WHERE COUNTRY.COUNTRY_ID = TAXGROUP.COUNTRY_ID ";

			// The criteria clause is appended after the fixed join condition; a null clause means
			// no extra filter.
			String sqlWhere = getSQLWhere(sc);

			if(sqlWhere != null) {	
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);  
			}

			stmt = con.prepareStatement(sqlStatement);
			// Placeholders are numbered in text order, so the two language ids fill the subselect
			// placeholders first and the criteria values start at index 3.
			int idx = 1;
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			if(sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size is used only as the list's starting capacity.
			al = new ArrayList(rs.getFetchSize());

			while(rs.next()) {
				idx = 1;
				// This column order is specific to this query and differs from TABLE_FIELDS, so
				// readDataIntoObject cannot be reused here.
				long id = rs.getLong(idx++);

				TaxGroup taxgroup = new TaxGroup(id);
				
				taxgroup.setTaxRate(rs.getDouble(idx++));
				taxgroup.setOldTaxRate(rs.getDouble(idx++));
				taxgroup.setStartDateTaxRate(rs.getDate(idx++));
				// Flags are stored as text; only "Y" maps to true.
				taxgroup.setActive(rs.getString(idx++).equals("Y"));
				taxgroup.setDescription(rs.getString(idx++));
				taxgroup.setCode(rs.getString(idx++));
 				
				long countryId = rs.getLong(idx++);
				taxgroup.setCountry(new Country(countryId));
				taxgroup.setSystemUserID(rs.getLong(idx++));
				taxgroup.setTimestamp(rs.getTimestamp(idx++));
				taxgroup.setExportCode(rs.getString(idx++));

 				taxgroup.getCountry().setCode(rs.getString(idx++));
				taxgroup.getCountry().setDescription(rs.getString(idx++));
				taxgroup.getCountry().setDefineTax(rs.getString(idx++).equals("Y"));
				
				// The first column of the TG1 block is the joined turnover group id; wasNull tells
				// whether the outer join found a row.
				long idTurnoverGroup = rs.getLong(idx++);
				if (rs.wasNull()) {
					taxgroup.setTurnoverGroup(null);
					// With no joined row, idx jumps by the turnover-group field count so that the
					// next read lands on the not-allocatable block; this count must equal the
					// columns the other branch consumes.
					idx += pdTurnoverGroup.getTableFieldsCount();
				} else {
					taxgroup.setTurnoverGroup(new TurnoverGroup(idTurnoverGroup));
					idx = pdTurnoverGroup.readDataIntoObject(rs, taxgroup.getTurnoverGroup(), idx);
					// After pdTurnoverGroup's columns comes the description subselect value,
					// stored as a description in the current language.
					taxgroup.getTurnoverGroup().addDescription (
						new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
					// genericLoadAll runs once for each turnover group found, so the extra work
					// grows with the number of returned rows.
					taxgroup.getTurnoverGroup().setLedgerAccounts(genericLoadAll(idTurnoverGroup, LedgerAcctsPerTurnovergroup.class));
				}

				// read NOT allocatable turnover group
				long idNotAllocatableTurnoverGroup = rs.getLong(idx++);
				// Same read-or-skip logic as above for the TG2 block, which comes from
				// NOTALLOCATABLETURNOVER_ID.
				if (rs.wasNull()) {
					taxgroup.setNotAllocatableTurnoverGroup(null);
					idx += pdTurnoverGroup.getTableFieldsCount();
				} else {
					taxgroup.setNotAllocatableTurnoverGroup(new TurnoverGroup(idNotAllocatableTurnoverGroup));
					idx = pdTurnoverGroup.readDataIntoObject(rs, taxgroup.getNotAllocatableTurnoverGroup(), idx);
					taxgroup.getNotAllocatableTurnoverGroup().addDescription
						(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
					taxgroup.getNotAllocatableTurnoverGroup().setLedgerAccounts
						(genericLoadAll(idNotAllocatableTurnoverGroup, LedgerAcctsPerTurnovergroup.class));
				}
				
				al.add(taxgroup);
			}
		}
		catch (RuntimeException e) {
			// Runtime exceptions pass through unchanged. If handle returns for other exceptions,
			// the method returns the list built so far, or null if the failure came before the
			// query ran.
			throw e;
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Runs the LOAD statement for the tax group's id and copies the single row into the object.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, TaxGroup po) throws Exception {
		ResultSet rs = null;

		try {
			TaxGroup taxgroup = (TaxGroup)po;


			stmt.setLong(1, taxgroup.getID());
			rs = stmt.executeQuery();

			if(!rs.next()) {
				// A missing row is reported as an SQLException carrying the NO_DATA_FOUND code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// Column 1 is the id that was just bound, so reading starts at column 2.
			readDataIntoObject(rs, taxgroup, 2);
		} finally {
			DbUtils.close(rs);
		}

	}


	/**
	 * Reads the twelve TABLE_FIELDS columns that follow taxgroup_id, starting at idx, and returns
	 * the index after the last one; for example, starting at 2 it returns 14. Country and turnover
	 * groups are left as id-only objects.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, TaxGroup po, int idx) throws SQLException {
		TaxGroup taxgroup = (TaxGroup)po;
	
		taxgroup.setStartDateTaxRate(rs.getDate(idx++));
		taxgroup.setOldTaxRate(rs.getDouble(idx++));
		taxgroup.setTaxRate(rs.getDouble(idx++));
 		taxgroup.setActive(rs.getString(idx++).equals("Y"));
		taxgroup.setDescription(rs.getString(idx++));
		taxgroup.setCode(rs.getString(idx++));
		
		long countryId = rs.getLong(idx++);
		taxgroup.setCountry(new Country(countryId));
		
		// A NULL foreign key gives a null turnover group rather than an object with id 0.
		long idTurnoverGroup = rs.getLong(idx++);
		if (rs.wasNull()) {
			taxgroup.setTurnoverGroup(null);
		} else {
			taxgroup.setTurnoverGroup(new TurnoverGroup(idTurnoverGroup));
		}
		
		taxgroup.setSystemUserID(rs.getLong(idx++));
		taxgroup.setTimestamp(rs.getTimestamp(idx++));
		taxgroup.setExportCode(rs.getString(idx++));
		
		long idNotAllocatableTurnoverGroup = rs.getLong(idx++);
		if (rs.wasNull()) {
			taxgroup.setNotAllocatableTurnoverGroup(null);
		} else {
			taxgroup.setNotAllocatableTurnoverGroup(new TurnoverGroup(idNotAllocatableTurnoverGroup));
		}
		
		return idx;
	}


	/**
	 * Fills in the referenced country and turnover groups that readDataIntoObject left holding
	 * only their ids; missing references are skipped.
	 */
	@Override
	public void loadDetails(TaxGroup po) throws ServerArchipelException {
		TaxGroup taxgroup = (TaxGroup) po;
 
		if(taxgroup.getCountry() != null) {
 			genericLoadInfo(taxgroup.getCountry());
		}
		
		if(taxgroup.getTurnoverGroup() != null) {
			genericLoadInfo(taxgroup.getTurnoverGroup());
		}
					
		if(taxgroup.getNotAllocatableTurnoverGroup() != null) {
			genericLoadInfo(taxgroup.getNotAllocatableTurnoverGroup());
		}
	}


	/**
	 * Binds the CREATE or STORE parameters and runs the statement. The statement passed in must
	 * match createOperation, because the id goes first for an insert and last for an update.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		TaxGroup taxgroup = (TaxGroup)po;
 		int index = 1;


		// On create the new id comes from getTableNextID and is also written back into the object.
		if(createOperation) { 
			id = getTableNextID(Transaction.getConnection(), "TAXGROUP");
			stmt.setLong(index++, id);
			po.setID(id);
		}

		// The bind order must follow the column order of CREATE and STORE.
		stmt.setDate(index++, taxgroup.getStartDateTaxRate());
		stmt.setDouble(index++, taxgroup.getOldTaxRate());
		stmt.setDouble(index++, taxgroup.getTaxRate());
		stmt.setString(index++, taxgroup.isActive() ? "Y" : "N");
		stmt.setString(index++, taxgroup.getDescription());
		stmt.setString(index++, taxgroup.getCode());
 
		if (taxgroup.getCountry() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, taxgroup.getCountry().getID());
		}
		
		if (taxgroup.getTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, taxgroup.getTurnoverGroup().getID());
		}
		 
		stmt.setLong(index++, sysUserID);
		// The change timestamp is always the current server time, never the object's own
		// timestamp.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, taxgroup.getExportCode());
		
		if (taxgroup.getNotAllocatableTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, taxgroup.getNotAllocatableTurnoverGroup().getID());
		}


		// On update, the id fills the final WHERE placeholder; for example, the 12 SET values take
		// indexes 1 to 12 and the id takes 13.
		if(!createOperation) {
			stmt.setLong(index++, po.getID());
		}


		int rows = stmt.executeUpdate();
		// An update that matches no row is reported as NO_DATA_FOUND; inserts are not checked.
		if( !createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		// Returns the new id on create and 0 on store.
		return id;
	}


	/**
	 * Delegates to createOrStore in insert mode.
	 */
	@Override
	public long create(PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Builds one unsaved template tax group for each country flagged DEFINETAX = 'Y', ordered by
	 * country code.
	 */
	@Override
	public ArrayList loadDefaultTaxGroups() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());

		PreparedStatement stmt = null;
		ResultSet rs = null; 
		ArrayList al = null;

		try {

			stmt = con.prepareStatement("SELECT COUNTRY_ID, CODE FROM COUNTRY where DEFINETAX = 'Y' ORDER BY CODE ");
			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());

			while(rs.next()) { 
				// Id -1 marks the group as not yet stored, the same marker the related-tax-group
				// methods use.
				TaxGroup taxgroup = new TaxGroup(-1L);
				taxgroup.setDescription("");
				taxgroup.setCode("");

				Country country = new Country(rs.getLong(1));
				country.setCode(rs.getString(2));
				taxgroup.setCountry(country);

				// User and timestamp come from the current session and the call time, not from the
				// database.
				taxgroup.setSystemUserID(getSession().getSysUserProfile().getID());
				taxgroup.setTimestamp(sysDate);

				al.add(taxgroup);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}


		return al;
	}

	/**
	 * Runs a caller-supplied query with parentID as its only parameter. Column 1 is ignored;
	 * columns 2 to 9 are country id, country code, tax group id, code, description, the DEFINETAX
	 * flag, user id and timestamp.
	 */
	@Override
	public ArrayList loadRelatedTaxGroups(String sqlStatement, long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;

		ResultSet rs = null;
		try {

			stmtLoadAll = con.prepareStatement(sqlStatement);
			stmtLoadAll.setLong(1, parentID);

			rs = stmtLoadAll.executeQuery();

			ArrayList taxGroups = new ArrayList();
			int idx = 2;
			while(rs.next()) {
				idx = 2;
				Country country = new Country(rs.getLong(idx++));
				country.setCode(rs.getString(idx++));
				long taxGroupID = rs.getLong(idx++);
				// A NULL tax group id becomes -1, which the update methods turn back into a NULL
				// parameter.
				if (rs.wasNull()) taxGroupID = -1;
				TaxGroup taxGroup = new TaxGroup(taxGroupID);
				taxGroup.setCode(rs.getString(idx++));
				taxGroup.setDescription(rs.getString(idx++));
				taxGroup.setCountry(country); // getCountry() is never null from here on
				taxGroup.getCountry().setDefineTax("Y".equals(rs.getString(idx++)));
				taxGroup.setSystemUserID(rs.getLong(idx++));
				taxGroup.setTimestamp(rs.getTimestamp(idx++));

				taxGroups.add(taxGroup);
			}

			return taxGroups;

		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Returns null when the handler does not rethrow.
			return null;
		} finally {
			try {
				if (stmtLoadAll != null) stmtLoadAll.close();
				DbUtils.close(rs);
			} catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Counts TAXDEFINITION rows for the state, invoice line type and tax group, and returns true
	 * if there is at least one.
	 */
	@Override
	public boolean existsTaxGroupForStateAndInvLineType(long statesID, long invoiceLineType, long invLineTypeID) throws ServerArchipelException {
		String sqlStatement = "select count(1)"
			+ " from TAXDEFINITION "
			+ " where TAXDEFINITION.STATES_ID = ? "
			+ " and TAXDEFINITION.INVOICELINETYPE_ID = ? "
			+ " and TAXDEFINITION.TAXGROUP_ID = ? ";

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, statesID);
			stmt.setLong(idx++, invoiceLineType);
			// The third argument is bound to TAXDEFINITION.TAXGROUP_ID.
			stmt.setLong(idx++, invLineTypeID);
		
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return false;
			}
			
			// count(1) always yields one row, so the false branch above covers only an empty
			// result; errors also give false when the handler returns.
			return  rs.getLong(1) > 0;
			
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}
	  
	
	@Override
	public ArrayList loadStatesTaxGroups(long statesID, long invoiceLineType) throws ServerArchipelException {
		// invoiceLineType is a long and is concatenated into the SQL as a number, while statesID
		// is bound as the single placeholder.
		String sqlStatement = "select " + getTableFields("TG") 
			+ "  from TAXDEFINITION, TAXGROUP TG "
			+ " where TAXDEFINITION.STATES_ID = ? "
			+ "\t\tAND TG.TAXGROUP_ID = TAXDEFINITION.TAXGROUP_ID  "
			+ "  AND TAXDEFINITION.INVOICELINETYPE_ID = " + invoiceLineType;

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, statesID);

			rs = stmt.executeQuery();

			ArrayList taxGroups = new ArrayList();
			while(rs.next()) {
				TaxGroup taxGroup = new TaxGroup(rs.getLong(1));
				// Column 1 holds the id, and readDataIntoObject expects the columns after it in
				// TABLE_FIELDS order.
				readDataIntoObject(rs, taxGroup, 2);
				taxGroups.add(taxGroup);
			}

			return taxGroups;

		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	
	/**
	 * Runs a caller-supplied statement once per tax group. Parameters 1 to 5 are parentID, country
	 * id, tax group id or NULL, user and timestamp. When update is true, parameters 6 and 7 repeat
	 * parentID and country id for the WHERE clause.
	 */
	@Override
	public void updateRelatedTaxGroups(String sqlStatement, long parentID, ArrayList taxGroups, boolean update) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// One timestamp is shared by every row written in this call.
		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());

		try { 
			if (taxGroups == null) { return; }
			stmt = con.prepareStatement(sqlStatement);

			Iterator it = taxGroups.iterator();
			while(it.hasNext()) {

				TaxGroup taxGroup = (TaxGroup)it.next();

				// A null entry ends the whole call, so entries after it are not written.
				if (taxGroup == null) { return; }

				stmt.setLong(1, parentID);
				stmt.setLong(2, taxGroup.getCountry().getID());
				// -1 means no tax group and is written as NULL.
				if (taxGroup.getID() != -1) {
					stmt.setLong(3, taxGroup.getID());
				} else {
					stmt.setNull(3, Types.NUMERIC);
				}
				stmt.setLong(4, getSysUserID());

				stmt.setTimestamp(5, sysDate);

				if (update) {
					stmt.setLong(6, parentID);
					stmt.setLong(7, taxGroup.getCountry().getID());
				}
				
				try {

					stmt.executeUpdate();

				} catch (SQLException sqle) {
					// A NO_DATA_FOUND error code becomes a NoDataFoundException, which ends the
					// loop; other SQL errors go to the handler and the loop goes on.
					if (sqle.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
						throw new NoDataFoundException("AA", "BB");
					} else {
						ExceptionHandlerServer.handle(sqle);
					}
				}
			}
			
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(stmt);
		}
	}


	/**
	 * Upserts one related row per tax group: it tries the update first and inserts only when the
	 * update matched nothing. The update takes tax group, user, timestamp, parentID and country;
	 * the insert takes parentID, country, tax group, user and timestamp.
	 */
	@Override
	public void updateORCreateRelatedTaxGroups(String updateStatement, String createStatement, long parentID, ArrayList taxGroups) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		PreparedStatement stmtCreate = null;

		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());

		try {
			if (taxGroups == null) { return; }
			stmtUpdate = con.prepareStatement(updateStatement);
			stmtCreate = con.prepareStatement(createStatement);

			Iterator it = taxGroups.iterator();
			while(it.hasNext()) {

				TaxGroup taxGroup = (TaxGroup)it.next();
				
				// Null entries and entries without a country are skipped, not treated as errors.
				if ((taxGroup != null) && (taxGroup.getCountry() != null)) {
					if (taxGroup.getID() != -1) {
						stmtUpdate.setLong(1, taxGroup.getID());
					} else {
						stmtUpdate.setNull(1, Types.NUMERIC);
					}
					stmtUpdate.setLong(2, getSysUserID());

					stmtUpdate.setTimestamp(3, sysDate);
					stmtUpdate.setLong(4, parentID);
					stmtUpdate.setLong(5, taxGroup.getCountry().getID());

					int noOfUpdatedRows = stmtUpdate.executeUpdate();

					// Zero updated rows means no row exists yet for this parent and country; for
					// example, parent 10 and country 3 with no row get inserted as (10, 3,
					// taxgroup, user, time).
					if (noOfUpdatedRows == 0) {//NO_DATA_FOUND
						stmtCreate.setLong(1, parentID);
						stmtCreate.setLong(2, taxGroup.getCountry().getID());

						if (taxGroup.getID() != -1) {
							stmtCreate.setLong(3, taxGroup.getID());
						} else {
							stmtCreate.setNull(3, Types.NUMERIC);
						}

						stmtCreate.setLong(4, getSysUserID());

						stmtCreate.setTimestamp(5, sysDate);

						stmtCreate.executeUpdate();
					}

				} 

			}

		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			try {
				if (stmtCreate != null) { stmtCreate.close(); }
				if (stmtUpdate != null) { stmtUpdate.close(); } 
			} catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	
	/**
	 * Maps a selection property name to a column that is qualified with TAXGROUP or COUNTRY, the
	 * two tables joined in getCollection, so the name stays unambiguous there. Any other name
	 * raises IllegalArgumentException.
	 */
	public static String getDBColumnByPropertyName(String property) {
		if (property.equals("code")) { return "TAXGROUP.CODE"; }
		if (property.equals("country_id")) { return "TAXGROUP.COUNTRY_ID"; }
		if (property.equals("active")) { return "TAXGROUP.ACTIVE"; }
		if (property.equals("description")) { return "TAXGROUP.DESCRIPTION"; }
		if (property.equals("country_code")) { return "COUNTRY.CODE"; }
		if (property.equals("country_description")) { return "COUNTRY.DESCRIPTION"; }
		throw new IllegalArgumentException("Wrong property : " + property);
	}
 	
	/**
	 * Instance access to the static mapping.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		
		return getDBColumnByPropertyName(property);
	}
	
	
	/**
	 * Finds the tax group defined for a parent object of the given type in one country, checking
	 * the transaction cache before the database. Types 1 to 5 select product group, product,
	 * weighing category, invoice line type or special charge tax tables.
	 */
	@Override
	public TaxGroup getRelatedTaxGroup(int type, long parentID, long countryID) throws ServerArchipelException
	{
		Object cacheKey = null;

		try {

			// For example, type 2, parent 15 and country 3 give the key "#2#15#3".
			cacheKey = "#" + type + "#" + parentID + "#" + countryID;

			// cache 4 holds the per-country tax group definitions
			if (Transaction.isCaching() && AppServer.getCurrentTransaction().getCacheManager().getCache(
					4).isCached(cacheKey)) {

				TaxGroup cachedTaxGroup = (TaxGroup)AppServer.getCurrentTransaction().
						getCacheManager().getCache(4).get(cacheKey);

				return cachedTaxGroup;
			}
		} catch(Exception ex) {
			// A cache lookup failure is only logged, and the method falls through to the database
			// query.
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}

		Connection con = Transaction.getConnection();

		String table = null;
		String column = null;

		// For any other type, table and column stay null.
		switch(type) {
			case 1 :{
				table ="PRODUCTGROUPTAX";column= "PRODUCTGROUP_ID";break;}
			case 2 :{
				table ="PRODUCTTAX";column= "PRODUCT_ID";break;}
			case 3 :{
				table ="WEIGHINGCATEGORYTAX";column= "WEIGHINGCATEGORY_ID";break;}
			case 4 :{
				table ="INVOICELINETYPETAX";column= "INVOICELINETYPE_ID";break;}
			case 5 :{
				table ="SPECIALCHARGETAX";column= "SPECIALCHARGE_ID";break;}

				default	: {break;}
			}

			PreparedStatement stmt = null;
			ResultSet rs = null;

			try {

				// The subselect must return at most one row per parent and country for the "="
				// comparison to work.
				stmt = con.prepareStatement(" select " + getTableFields()   + "   from TAXGROUP "
								+ "  where taxgroup_id  = "
								+ "(select TAXGROUP_ID "
								+ "  from "  + table
								+ " where " + column 		+ " = ? "
								+ "   and COUNTRY_ID = ?)");

				stmt.setLong(1, parentID);
				stmt.setLong(2, countryID);

				rs = stmt.executeQuery();

				if(rs.next()) {

					long id = rs.getLong(1);

					if(!rs.wasNull()) {
						TaxGroup taxGroup = new TaxGroup(id);
						readDataIntoObject(rs, taxGroup, 2);
						try {
							// Only found groups are cached, so lookups that find nothing query the
							// database again each time; a cache write failure is only logged.
							if(Transaction.isCaching()) {
								AppServer.getCurrentTransaction().getCacheManager().getCache(
										4).addToCache(cacheKey, taxGroup);}
						}catch(Exception ex) {
							ExceptionHandlerServer.addToLogOnly(ex.toString());
						}
						return taxGroup;
					} 
				} else {
					// No definition for this parent and country gives null.
					return null;
				}

			} catch(Exception ex) {
				ExceptionHandlerServer.handle(ex);
				return null;
			} finally {
				try {
					DbUtils.close(rs, stmt);
				} catch(Exception ex){
					ExceptionHandlerServer.handle(ex);
				}
			}

			return null;
	}


	/**
	 * Resolves the country flagged DEFINETAX = 'Y' through HelperService and returns its tax
	 * groups; on failure, null is returned if the handler does not rethrow.
	 */
	@Override
	public ArrayList loadTaxGroupsForDefaultCountry() throws ServerArchipelException {
		ArrayList taxes = null;
		long defaultCountryID = 0L;

		try {
			defaultCountryID = HelperService.getIDByCode("COUNTRY", "DEFINETAX", "COUNTRY_ID", "Y");

			taxes = loadTaxGroupsForCountry(defaultCountryID);
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return taxes;
	}

	
	/**
	 * Loads every tax group of one country, ordered by tax group code, with turnover groups as
	 * id-only objects.
	 */
	@Override
	public ArrayList loadTaxGroupsForCountry(long countryID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null; 
		ArrayList al = null;

		try {

			// This query uses its own 13-column order, which the reads below follow by position.
			stmt = con.prepareStatement("select t.taxgroup_id, t.timestamp, t.systemuser_id, t.startdatetaxrate, "
																			+ "t.oldtaxrate, t.taxrate, t.active, t.description, t.code, t.country_id, "
																			+ "t.turnovergroup_id, t.notallocatableturnover_id, t.exportcode " 
																	+ "from taxgroup t "
																	+ "where t.country_id = ? "
																	+ "order by t.code");

			stmt.setLong(1, countryID);
			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());

			TaxGroup tg;
			long id = -1;

			while(rs.next()) { 
				tg = new TaxGroup(rs.getLong(1));
				tg.setTimestamp(rs.getTimestamp(2));
				tg.setSystemUserID(rs.getLong(3));
				tg.setStartDateTaxRate(rs.getDate(4));
				tg.setOldTaxRate(rs.getDouble(5));
				tg.setTaxRate(rs.getDouble(6));
				tg.setActive(rs.getString(7).equals("Y"));
				tg.setDescription(rs.getString(8));
				tg.setCode(rs.getString(9));
				tg.setCountry(new Country(rs.getLong(10)));

				// id is reused for both foreign keys; wasNull refers to the getLong call just
				// before it.
				id = rs.getLong(11);
				if(rs.wasNull()) {
					tg.setTurnoverGroup(null);
				} else {
					tg.setTurnoverGroup(new TurnoverGroup(id));
				}

				id = rs.getLong(12);
				if(rs.wasNull()) {
					tg.setNotAllocatableTurnoverGroup(null);
				} else {
					tg.setNotAllocatableTurnoverGroup(new TurnoverGroup(id));
				}

				tg.setExportCode(rs.getString(13));
				al.add(tg);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	/**
	 * Loads the tax groups of all countries whose code also appears on a tax group of a DEFINETAX
	 * = 'Y' country, adding each group's country code as column 14.
	 */
	@Override
	public ArrayList loadTaxGroupsForAllCountries() throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null; 
		ArrayList al = null;

		try {

			// The EXISTS clause matches on code only, so a code used in the DEFINETAX country
			// pulls in the same code from every country.
			stmt = con.prepareStatement("select t.taxgroup_id, t.timestamp, t.systemuser_id, t.startdatetaxrate, "
					+ "t.oldtaxrate, t.taxrate, t.active, t.description, t.code, t.country_id, "
					+ "t.turnovergroup_id, t.notallocatableturnover_id, t.exportcode, cc.code "
					+ "from taxgroup t, country cc "
					+ "where t.country_id = cc.country_id and "
					+ "     exists (select tax.taxgroup_id "
					+ "               from taxgroup tax, country c "
					+ "               where tax.country_id = c.country_id and "
					+ "                     c.definetax = 'Y' and "
					+ "                     tax.code = t.code)");

			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			TaxGroup tg;
			long id = -1;

			while(rs.next()) { 
				tg = new TaxGroup(rs.getLong(1));
				tg.setTimestamp(rs.getTimestamp(2));
				tg.setSystemUserID(rs.getLong(3));
				tg.setStartDateTaxRate(rs.getDate(4));
				tg.setOldTaxRate(rs.getDouble(5));
				tg.setTaxRate(rs.getDouble(6));
				tg.setActive(rs.getString(7).equals("Y"));
				tg.setDescription(rs.getString(8));
				tg.setCode(rs.getString(9));
				tg.setCountry(new Country(rs.getLong(10)));

				id = rs.getLong(11);
				if(rs.wasNull()) {
					tg.setTurnoverGroup(null);
				} else {
					tg.setTurnoverGroup(new TurnoverGroup(id));
				}

				id = rs.getLong(12);
				if(rs.wasNull()) {
					tg.setNotAllocatableTurnoverGroup(null);
				} else {
					tg.setNotAllocatableTurnoverGroup(new TurnoverGroup(id));
				}

				tg.setExportCode(rs.getString(13));
				tg.getCountry().setCode(rs.getString(14));
				al.add(tg);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	/**
	 * Finds the tax group that SPECIALCHARGETAX assigns to the special charge with this code in
	 * the DEFINETAX = 'Y' country.
	 */
	@Override
	public TaxGroup loadTaxGroupForSpecialCharge(String code) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null; 
		TaxGroup tg = null;

		try {

			// The turnover group id comes from the special charge row, not from the tax group.
			stmt = con.prepareStatement("select t.taxgroup_id, t.timestamp, t.systemuser_id, t.startdatetaxrate, "
										+ "t.oldtaxrate, t.taxrate, t.active, t.description, t.code, t.country_id, "
										+ "sc.turnovergroup_id, t.notallocatableturnover_id, t.exportcode " 
									+ "from specialchargetax s, taxgroup t, country c, specialcharge sc "
									+ "where s.taxgroup_id = t.taxgroup_id and s.country_id = c.country_id and "
									+ "c.definetax = 'Y' and s.specialcharge_id = sc.specialcharge_id and sc.code = ? ");

			stmt.setString(1, code);
			rs = stmt.executeQuery();

			long id = -1;

			// Each row replaces tg, so with several matches the last row is returned; with none,
			// null is returned.
			while(rs.next()) { 
				tg = new TaxGroup(rs.getLong(1));
				tg.setTimestamp(rs.getTimestamp(2));
				tg.setSystemUserID(rs.getLong(3));
				tg.setStartDateTaxRate(rs.getDate(4));
				tg.setOldTaxRate(rs.getDouble(5));
				tg.setTaxRate(rs.getDouble(6));
				tg.setActive(rs.getString(7).equals("Y"));
				tg.setDescription(rs.getString(8));
				tg.setCode(rs.getString(9));
				tg.setCountry(new Country(rs.getLong(10)));

				id = rs.getLong(11);
				if(rs.wasNull()) {
					tg.setTurnoverGroup(null);
				} else {
					tg.setTurnoverGroup(new TurnoverGroup(id));
				}
				
				id = rs.getLong(12);
				if(rs.wasNull()) {
					tg.setNotAllocatableTurnoverGroup(null);
				} else {
					tg.setNotAllocatableTurnoverGroup(new TurnoverGroup(id));
				}

				tg.setExportCode(rs.getString(13));
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return tg;
	}


	/**
	 * Deletes the tax groups with this code in every country flagged DEFINETAX = 'N'.
	 */
	@Override
	public void deleteTaxGroupsOfForeignCountries(String taxGroupCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement("DELETE TAXGROUP "
											+ "WHERE TAXGROUP.CODE = ? AND TAXGROUP.COUNTRY_ID IN "
											+ "(SELECT COUNTRY_ID FROM COUNTRY WHERE DEFINETAX = 'N') ");

			stmt.setString(1, taxGroupCode);

			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch(Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}


	/**
	 * In ArrayList of TaxGroup finds taxGroup with specified taxCode  
	 *
	 * @param taxes ArrayList of TaxGroup
	 * @param taxCode String 
	 * @return TurnoverGroup or NULL
	 */
	@Override
	public TurnoverGroup getTurnoverForTax(ArrayList taxes, String taxCode, boolean notallocatabale) {

		// Null or empty input returns null without searching.
		if(taxes == null || taxes.size() == 0 || taxCode == null) return null;

		Iterator it = taxes.iterator();
		while(it.hasNext()) {
			TaxGroup tg = (TaxGroup)it.next();
			// The first group with this code wins; if that group lacks the requested turnover
			// group, null is returned, the same as no match.
			if(tg.getCode().equals(taxCode)) {
				if (notallocatabale) {
					return tg.getNotAllocatableTurnoverGroup();
				} else {
					return tg.getTurnoverGroup();
				}
			}
		}
		return null;
	}


	/**
	 * Looks up one tax group by code and country through getCollection, so the result is fully
	 * loaded.
	 */
	@Override
	public TaxGroup getTaxGroupForCode(String taxGroupCode, long countryID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The property names "code" and "country_id" must be ones that getDBColumnByPropertyName
		// accepts.
		sc.addCondition("code", 1, taxGroupCode, 9);
		sc.addCondition("country_id", 1, Long.valueOf(countryID), 9);

		try {
			ArrayList oneTaxGroup = getCollection(sc);
			// Only the first match is returned; none, or a handled failure, gives null.
			if(oneTaxGroup != null && oneTaxGroup.size() > 0) {
				return (TaxGroup)oneTaxGroup.get(0);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}


	/**
	 * Returns the taxgroup for a specified customer, parent object and type. 
	 *
	 * @param type 2 product, 3 weighing category, 4 invoice line type, 5 special charge
	 * @param parentID id of the parent object of the given type
	 * @param customerID a proper customer
	 * @param taxType tax type, used for products only
	 * @param endDate date the weighing category definition must be active on
	 * @return TaxGroup - related taxgroup for the given customer and parent objest 
	 * @throws ServerArchipelException
	 */
	@Override
	public TaxGroup getRelatedTaxGroupPerCustomer(int type, long parentID, long customerID, int taxType, Date endDate) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		String sqlStatement = null;
		// Each case selects TAXGROUP_ID from the customer-specific definition table; customer and
		// parent always take placeholders 1 and 2.
		switch(type) {
			case 2 : {
				sqlStatement = "select TAXGROUP_ID from CUSTOMERPRODUCTTAXDEF where CUSTOMER_ID = ? AND PRODUCT_ID = ? and TYPE = ? ";
				break;
			}
			case 4 : {
				sqlStatement = "select TAXGROUP_ID from CUSTOMERINVLINETYPETAXDEF where CUSTOMER_ID = ? AND INVOICELINETYPE_ID = ? ";
				break;
			}
			case 5 : {
 				sqlStatement = "select TAXGROUP_ID from CUSTOMERSPECIALCHARGE where CUSTOMER_ID = ? AND SPECIALCHARGE_ID = ? ";
 				break;
			}
		    case 3 : {
				sqlStatement = "select TAXGROUP_ID from WEIGHINGCATEGPERCUSTOMER where CUSTOMER_ID = ? AND WEIGHINGCATEGORY_ID = ? and DATEACTIVE <= ? and DATEINACTIVE >= ?";
				break;
			}
			
			default: break;
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			// The subquery is nested with IN, so the outer select reads TABLE_FIELDS and
			// readDataIntoObject can start at column 2.
			stmt = con.prepareStatement(" select " + TABLE_FIELDS + "   from TAXGROUP "
					+ "  where taxgroup_id  IN (" + sqlStatement + ")");

			stmt.setLong(1, customerID);
			stmt.setLong(2, parentID);
			
			// Only type 2 binds the tax type, and only type 3 binds endDate twice, so that the
			// definition is active on that date (DATEACTIVE <= endDate <= DATEINACTIVE).
			if(type == 2) {
				stmt.setInt(3, taxType);
			} else if(type == 3) {
				stmt.setDate(3, endDate);
				stmt.setDate(4, endDate);
			} 

			rs = stmt.executeQuery();

			// Only the first row is used if several match.
			if(rs.next()) {

				long id = rs.getLong(1);

				if(!rs.wasNull()) {

					TaxGroup taxGroup = new TaxGroup(id);

					readDataIntoObject(rs, taxGroup, 2);

					return taxGroup;

				} else {
					return null;
				}

			} else {
				return null;
			}

		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
		}
	}


	/**
	 * Maps each invoice line subtype that has a tax definition in the country to its tax group,
	 * keyed by invoice line type id and subtype.
	 */
	@Override
	public Hashtable getTaxGroupPerInvoiceLineSubType(long countryID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		String sqlStatement = "select ils.invoicelinetype_id, ils.subtype, " 
				   						+ getTableFields("tg") 
			 					+ "from invoicelinesubtype ils, invoicelinesubtypetax ilst, taxgroup tg "
			 					+ "where ilst.country_id = ? and "
			 					+ "ils.invoicelinesubtype_id = ilst.invoicelinesubtype_id and "
			 					+ "ilst.taxgroup_id = tg.taxgroup_id";

		PreparedStatement stmt = null;
		ResultSet rs = null;

		Hashtable taxGroupPerInvoiceLineSubtype = new Hashtable();

		try {

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, countryID);

			rs = stmt.executeQuery();

			while(rs.next()) {
				int idx = 1;
				// For example, invoice line type 7 with subtype 2 gives the key "7*2".
				String key = rs.getLong(idx++) + "*" + rs.getLong(idx++);

				TaxGroup taxGroup = new TaxGroup(rs.getLong(idx++));
				// The tax group id is in column 3, so its remaining columns start at column 4.
				readDataIntoObject(rs, taxGroup, idx);
				
				// Rows that produce the same key overwrite each other, so the last one is kept.
				taxGroupPerInvoiceLineSubtype.put(key, taxGroup);
			}

			return taxGroupPerInvoiceLineSubtype;

		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
		}
	}


	/**
	 * Picks the tax group for a product on an invoice line, trying the customer's product
	 * definition first, then the product's country definition, then the invoice line type's
	 * country definition.
	 */
	@Override
	public TaxGroup getRelatedTaxGroupForAutoReplacementInvoiceLineType(long customerID, long productID, long countryID, long invoiceLineTypeID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
 			// The constant column a ranks the three sources 0, 1 and 2, and ORDER BY a puts the
 			// highest-priority match first.
 			stmt = con.prepareStatement(
 		 "select *   " +
 		 "from (" + 
 		 "select tax.taxgroup_id, 0 as a" +
 		 "           from customerproducttaxdef tax" +
 		 "          where tax.customer_id = ?" + //customerID
 		 "            and tax.product_id = ?" +     //productID
 		 "                 union" + 
 		 "                  select pt.taxgroup_id, 1 as a" +
 		 "           from producttax pt" +
 		 "          where pt.product_id = ?" +    //productID 
 		 "            and pt.country_id = ?" +      //countryID
 		 "                  union" + 
 		 "                  select ilt.taxgroup_id, 2 as a" +
 		 "           from invoicelinetypetax ilt" +  
 		 "          where ilt.invoicelinetype_id = ?" + //invoiceLineTypeID
 		 "            and ilt.country_id = ? )" +         //countryID
 		 "  order by a");
		

			// productID and countryID each appear twice, once per subquery that needs them.
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, productID);
			stmt.setLong(4, countryID);
			stmt.setLong(5, invoiceLineTypeID);
			stmt.setLong(6, countryID);
			
			rs = stmt.executeQuery();

			// Only the first row is looked at; if its TAXGROUP_ID is NULL, null is returned
			// without trying lower-priority rows.
			if(rs.next()) {
				long id = rs.getLong(1);
				if(!rs.wasNull()) {
					TaxGroup taxGroup = new TaxGroup(id);
					// load fills the group completely, unlike the id-only reads elsewhere.
					load(taxGroup);
					
					return taxGroup;
					
				} 
			} 
			
			return null;

		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
		}
	}


	/**
	 * Returns the STATETAXGROUP suppress flag for the country's tax group with this code in the
	 * given state, as stored.
	 */
	@Override
	public String getSuppressStateTaxForInvoiceLineTaxGroup(long countryID, String taxGroupCode, long stateID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			// The subselect must yield at most one tax group per country and code.
			stmt = con.prepareStatement ("select STG.SUPPRESSSTATETAX "
					+ "  from STATETAXGROUP STG "
					+ " where STG.TAXGROUP_ID = (select TG.TAXGROUP_ID "
					+ "                            from TAXGROUP TG "
					+ "                           where TG.COUNTRY_ID = ? "
					+ "                             and TG.CODE = ?) "
					+ "   and STG.STATES_ID = ?");

			stmt.setLong(1, countryID);
			stmt.setString(2, taxGroupCode);
			stmt.setLong(3, stateID);

			rs = stmt.executeQuery();

			if(rs.next()) {

				return rs.getString(1);

			} else {
				// No state-specific row, or a handled failure below, means "N".
				return "N";
			}

		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return "N";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}


	/**
	 * Same lookup as above, but the tax group is taken from the product's definition for the
	 * country.
	 */
	@Override
	public String getSuppressStateTaxForProductTaxGroup(long countryID, long productID, long stateID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			stmt = con.prepareStatement ("select STG.SUPPRESSSTATETAX "
					+ "  from STATETAXGROUP STG "
					+ " where STG.TAXGROUP_ID = (select PT.TAXGROUP_ID "
					+ "                            from PRODUCTTAX PT "
					+ "                           where PT.COUNTRY_ID = ? "
					+ "                             and PT.PRODUCT_ID = ?) "
					+ "    and STG.STATES_ID = ? ");

			stmt.setLong(1, countryID);
			stmt.setLong(2, productID);
			stmt.setLong(3, stateID);

			rs = stmt.executeQuery();

			// Returns the raw stored flag, or "N" when there is no row or the handler returns.
			if(rs.next()) {

				return rs.getString(1);

			} else {
				return "N";
			}

		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return "N";
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

}
