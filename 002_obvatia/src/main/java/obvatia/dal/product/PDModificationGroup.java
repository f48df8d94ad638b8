/*
 * Persists modification groups: each group is one MODIFICATIONGROUP row, has descriptions written
 * and read through a description helper, and has an ordered list of member modifications kept as
 * rows in MODIFICATIONSPERGROUP. The base class gets the insert, update, delete and load
 * statements from the constructor, and create, store and loadInfo bind their placeholders in
 * exactly that column order. The after-create and after-store hooks write the membership rows, and
 * loadDetails fills in the members and the referenced repair types and flag. All SQL here runs on
 * the connection returned by Transaction.getConnection().
 */
package obvatia.dal.product;

import obvatia.bl.garment.Flag;
import obvatia.bl.product.Modification;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.product.ModificationsPerGroup;
import obvatia.bl.scan.RepairType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ModificationGroupDTO;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDModificationGroup extends PersistenceDelegate<ModificationGroup> implements IPDModificationGroup {
	/**
	 * Description helper bound to the MODIFICATIONGROUP_DESC table in initialize; every
	 * description load and store for a group goes through it.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDModificationGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		/* SQL statements used by the base class */
		CREATE = "insert into MODIFICATIONGROUP (modificationgroup_id, code, systemuser_id, timestamp, "
				+ "repairtype_id, repairtypecog_id, unconfirmedflag_id) values (?, ?, ?, ?, ?, ?, ?)";
		// The placeholder positions in these four statements must match the bind indexes in
		// create, store and loadInfo; reordering a column here means changing those methods too.
		REMOVE = "delete from MODIFICATIONGROUP where modificationgroup_id = ?";
		STORE = "update MODIFICATIONGROUP set code = ?, systemuser_id = ?, timestamp = ?, repairtype_id = ?, "
				+ "repairtypecog_id = ?, unconfirmedflag_id = ? where modificationgroup_id = ?";
		LOAD = "select modificationgroup_id, code, systemuser_id, timestamp, "
				+ "repairtype_id, repairtypecog_id, unconfirmedflag_id "
				+ " from MODIFICATIONGROUP where modificationgroup_id = ? ";
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection so the helper knows its table before any storeDescriptions or
		// loadDescriptions call made by the methods below.
		pdDescriptionObject.initialize("MODIFICATIONGROUP_DESC");
	}

	@Override
	public long create(final PreparedStatement stmt, final ModificationGroup obj, final long sysUserID)
			throws Exception {
		final ModificationGroup modificationGroup = obj;
		long id = 0;

		// The new key comes from getTableNextID on the current connection, not from the insert,
		// and is written back into the object so the hooks and the description helper can use it.
		id = getTableNextID(Transaction.getConnection(), "MODIFICATIONGROUP");

		stmt.setLong(1, id);
		obj.setID(id);
		stmt.setString(2, modificationGroup.getCode());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		// Positions 5 to 7 are the three nullable foreign keys, repair type, repair type COG and
		// unconfirmed flag; a missing reference is bound as SQL NULL of type NUMERIC instead of an
		// id.
		int idx = 5;

		if (modificationGroup.getRepairType() == null) {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(idx++, modificationGroup.getRepairType().getID());
		}
		if (modificationGroup.getRepairTypeCOG() == null) {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(idx++, modificationGroup.getRepairTypeCOG().getID());
		}
		if (modificationGroup.getUnconfirmedFlag() == null) {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(idx++, modificationGroup.getUnconfirmedFlag().getID());
		}

		// Descriptions are stored only after the group row is inserted, under the id assigned
		// above.
		stmt.execute();
		// store childs
		pdDescriptionObject.storeDescriptions(modificationGroup.getID(), sysUserID,
				modificationGroup.getAllDescriptions());

		return modificationGroup.getID();
	}

	@Override
	protected void actionsAfterCreatePO(final ModificationGroup obj) throws ServerArchipelException {
		// Membership rows are written in this hook, separately from create.
		final ModificationGroup modificationGroup = obj;
		// Add the assigned Modifications
		addAllModifications(modificationGroup.getID(), modificationGroup.getModifications());
	}

	@Override
	public void store(final PreparedStatement stmt, final ModificationGroup obj, final long sysUserID)
			throws Exception {
		final ModificationGroup modificationGroup = obj;
		// Bind order is code, user, timestamp, the three nullable keys, then the group id at
		// position 7 for the WHERE clause.
		int idx = 1;
		stmt.setString(idx++, modificationGroup.getCode());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		if (modificationGroup.getRepairType() == null) {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(idx++, modificationGroup.getRepairType().getID());
		}
		if (modificationGroup.getRepairTypeCOG() == null) {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(idx++, modificationGroup.getRepairTypeCOG().getID());
		}

		if (modificationGroup.getUnconfirmedFlag() == null) {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(idx++, modificationGroup.getUnconfirmedFlag().getID());
		}
		stmt.setLong(idx++, obj.getID());

		int rows = stmt.executeUpdate();

		// An update that touches no row means the group id does not exist; it is reported as an
		// SQLException whose vendor code is NO_DATA_FOUND.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		pdDescriptionObject.storeDescriptions(modificationGroup.getID(), sysUserID,
				modificationGroup.getAllDescriptions());
	}

	@Override
	protected void actionsAfterStorePO(final ModificationGroup obj) throws ServerArchipelException {
		// Membership is replaced rather than merged: every row for the group is deleted, then each
		// entry not flagged 'D' is inserted again. An entry flagged 'D' therefore disappears
		// simply because it is not re-inserted.
		final ModificationGroup modificationGroup = obj;
		// Remove all modifications
		removeAllModifications(modificationGroup.getID(), modificationGroup.getModifications());
		// Add the current Modifications
		addAllModifications(modificationGroup.getID(), modificationGroup.getModifications());
	}

	@Override
	public void loadInfo(final PreparedStatement stmt, final ModificationGroup obj) throws Exception {
		final ModificationGroup modificationGroup = obj;
		ResultSet rs = null;
		long id = -1;

		try {
			stmt.setLong(1, modificationGroup.getID());
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND, just as in store.
			if (rs.next()) {
				modificationGroup.setCode(rs.getString(2));
				modificationGroup.setSystemUserID(rs.getLong(3));
				modificationGroup.setTimestamp(rs.getTimestamp(4));
				modificationGroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(modificationGroup.getID()));

				int idx = 5;

				// rs.wasNull() must be checked right after each getLong, because getLong returns 0
				// for a NULL column. The reference objects built here carry only their id;
				// loadDetails loads the rest.
				id = rs.getLong(idx++);

				if (rs.wasNull()) {
					modificationGroup.setRepairType(null);
				} else {
					modificationGroup.setRepairType(new RepairType(id));
				}

				id = rs.getLong(idx++);

				if (rs.wasNull()) {
					modificationGroup.setRepairTypeCOG(null);
				} else {
					modificationGroup.setRepairTypeCOG(new RepairType(id));
				}

				id = rs.getLong(idx++);

				if (rs.wasNull()) {
					modificationGroup.setUnconfirmedFlag(null);
				} else {
					modificationGroup.setUnconfirmedFlag(new Flag(id));
				}
			} else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(final ModificationGroup obj) throws ServerArchipelException {
		// Loads the member list and then completes each non-null reference created by loadInfo
		// through genericLoadInfo, so loadInfo must already have run on this object.
		final ModificationGroup modificationGroup = obj;
		// load Modifications
		modificationGroup.setModifications(loadAllModifications(modificationGroup.getID()));
		if (modificationGroup.getRepairType() != null) {
			genericLoadInfo(modificationGroup.getRepairType());
		}
		if (modificationGroup.getRepairTypeCOG() != null) {
			genericLoadInfo(modificationGroup.getRepairTypeCOG());
		}
		if (modificationGroup.getUnconfirmedFlag() != null) {
			genericLoadInfo(modificationGroup.getUnconfirmedFlag());
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		long id = -1;
		// Each foreign key column is followed by a scalar subquery giving the referenced code.
		// That makes ten columns in pairs (key at 5, 7, 9 and code at 6, 8, 10), so the list can
		// show codes without loading each reference.
		String sqlStatement = "SELECT MODIFICATIONGROUP_ID, CODE, SYSTEMUSER_ID, TIMESTAMP, "
				+ " REPAIRTYPE_ID, (SELECT RT.CODE FROM REPAIRTYPE RT WHERE RT.REPAIRTYPE_ID = MODIFICATIONGROUP.REPAIRTYPE_ID), "
				+ " REPAIRTYPECOG_ID, (SELECT RT.CODE FROM REPAIRTYPE RT WHERE RT.REPAIRTYPE_ID = MODIFICATIONGROUP.REPAIRTYPECOG_ID), "
				+ " UNCONFIRMEDFLAG_ID, (SELECT F.CODE FROM FLAG F WHERE F.FLAG_ID = MODIFICATIONGROUP.UNCONFIRMEDFLAG_ID) FROM MODIFICATIONGROUP ";

		try {
			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null) {
				// A null result from getSQLWhere means no filter, and then no variables are bound
				// either; results are always sorted by code.
				sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
			}

			sqlStatement = sqlStatement.concat(" ORDER BY MODIFICATIONGROUP.CODE");
			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				ModificationGroup modificationGroup = new ModificationGroup(rs.getLong(1));
				modificationGroup.setCode(rs.getString(2));
				modificationGroup.setSystemUserID(rs.getLong(3));
				modificationGroup.setTimestamp(rs.getTimestamp(4));
				// Descriptions are loaded with one helper call per row.
				modificationGroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(modificationGroup.getID()));

				int idx = 5;

				id = rs.getLong(idx++);

				if (rs.wasNull()) {
					modificationGroup.setRepairType(null);
					// When the key is NULL the code column is skipped so idx stays on the pairs.
					// For example, with REPAIRTYPE_ID NULL, idx reads 5, becomes 6, is bumped to
					// 7, and REPAIRTYPECOG_ID is then read from column 7.
					idx++;
				} else {
					modificationGroup.setRepairType(new RepairType(id));
					modificationGroup.getRepairType().setCode(rs.getString(idx++));
				}

				id = rs.getLong(idx++);

				if (rs.wasNull()) {
					modificationGroup.setRepairTypeCOG(null);
					idx++;
				} else {
					modificationGroup.setRepairTypeCOG(new RepairType(id));
					modificationGroup.getRepairTypeCOG().setCode(rs.getString(idx++));
				}

				id = rs.getLong(idx++);

				if (rs.wasNull()) {
					modificationGroup.setUnconfirmedFlag(null);
					idx++;
				} else {
					modificationGroup.setUnconfirmedFlag(new Flag(id));
					modificationGroup.getUnconfirmedFlag().setCode(rs.getString(idx++));
				}
				al.add(modificationGroup);
			}
		} catch (Exception e) {
			// Any failure, including SQLException, is passed to ExceptionHandlerServer.handle; if
			// that returns, the method returns al as far as it was filled, or null if the failure
			// came before the list was created.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public static String getDBColumnByPropertyName(String property) {
		throw new IllegalArgumentException("Wrong column property " + property);
	}

	@Override
	public void removeAllModifications(final long modificationGroupID, ArrayList<ModificationsPerGroup> modifications)
			throws ServerArchipelException {
		// A null or empty list returns at once, so no delete is issued in that case.
		if ((modifications == null) || (modifications.size() == 0)) {
			return;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// Deletes every membership row of the group in one statement, whatever entries the
			// list holds.
			stmt = con.prepareStatement("delete from MODIFICATIONSPERGROUP where MODIFICATIONGROUP_ID = ?");
			stmt.setLong(1, modificationGroupID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void addAllModifications(long modificationGroupID, ArrayList<ModificationsPerGroup> modifications)
			throws ServerArchipelException {
		if ((modifications == null) || (modifications.size() == 0)) {
			return;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// All rows inserted in one call share this single timestamp, and each row's user id comes
		// from getSysUserID(), not from the caller.
		Timestamp sysDate = new Timestamp(System.currentTimeMillis());

		try {
			stmt = con.prepareStatement("insert into MODIFICATIONSPERGROUP (MODIFICATIONGROUP_ID, "
					+ "MODIFICATION_id, sequencenumber, SYSTEMUSER_ID, "
					+ "TIMESTAMP) values (?, ?, ?, ?, ?)");
			// The one prepared statement is re-bound and executed once for each kept entry; the
			// stored sequencenumber is the entry's own value, not its position in the list.
			Iterator<ModificationsPerGroup> it = modifications.iterator();

			while (it.hasNext()) {
				ModificationsPerGroup mpg = it.next();

				// entries flagged for deletion are not inserted again
				if (mpg.getDbFlag() != 'D') {
					stmt.setLong(1, modificationGroupID);
					stmt.setLong(2, mpg.getID());
					stmt.setShort(3, mpg.getSequenceNumber());
					stmt.setLong(4, getSysUserID());
					stmt.setTimestamp(5, sysDate);
					stmt.executeUpdate();
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns the group's members ordered by sequencenumber. Each entry's id is the
	 * MODIFICATION_ID, which is passed with Modification.class to genericLoad before the sequence
	 * and audit columns are set.
	 */
	public ArrayList<ModificationsPerGroup> loadAllModifications(long parentID) throws ServerArchipelException {
		String sqlLoadAll = "select MODIFICATION_ID, sequencenumber, SYSTEMUSER_ID, TIMESTAMP "
				+ " from MODIFICATIONSPERGROUP where MODIFICATIONGROUP_ID = ? "
				+ " order by sequencenumber";

		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;

		try {
			stmtLoadAll = con.prepareStatement(sqlLoadAll);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();

			ArrayList<ModificationsPerGroup> al = new ArrayList<ModificationsPerGroup>(rs.getFetchSize());

			while (rs.next()) {
				ModificationsPerGroup mpg = new ModificationsPerGroup();
				mpg.setID(rs.getLong(1));
				genericLoad(mpg, Modification.class);
				mpg.setSequenceNumber(rs.getShort(2));
				mpg.setSystemUserID(rs.getLong(3));
				mpg.setTimestamp(rs.getTimestamp(4));
				al.add(mpg);
			}
			return al;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The statement and result set are closed in a nested try so a failure while closing
			// also goes to the exception handler.
			try {
				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
				DbUtils.close(rs);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		// Reached only when the exception handler returns instead of throwing.
		return null;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only the property "code" maps to a column; any other name gives null, and a null
		// property throws NullPointerException.
		if (property.equals("code")) return "CODE";
		return null;
	}

	@Override
	public List<ModificationGroupDTO> getAllModificationGroupsForRA() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ModificationGroupDTO> al = new ArrayList<ModificationGroupDTO>();
		try {
			// Reads the description table directly, filtered by the session's current language, so
			// a group with no description in that language is not returned. The result is an empty
			// list when nothing matches, and no ordering is requested.
			stmt = con.prepareStatement(
					"select mgd.modificationgroup_id, mgd.description  "
							+ " from modificationgroup_desc mgd "
							+ " where mgd.language_id = ? ");
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				ModificationGroupDTO modGroupDTO = new ModificationGroupDTO();
				modGroupDTO.setId(rs.getLong(1));
				modGroupDTO.setDescription(rs.getString(2));
				al.add(modGroupDTO);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
