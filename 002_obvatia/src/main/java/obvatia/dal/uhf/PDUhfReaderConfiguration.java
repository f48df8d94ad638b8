/*
 * Persists UHF reader configurations together with their workstation link and their antennas.
 * create and store write the reader row through bind and then call storeDetails, which replaces
 * the link in WORKSTATIONUHFREADER and, when the object holds an antenna list, the rows in
 * UHFANTENNACONFIGURATION. Removal first deletes both detail tables through actionsBeforeRemovePO.
 * Reads join plant, model, brand, region and workstation into a row of twenty columns, which
 * readDataIntoObject turns into the object graph, while loadDetails fills the antennas separately
 * through the antenna delegate. getCollection adds two special conditions that the generic
 * criteria cannot express.
 */
package obvatia.dal.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.bl.uhf.UhfRegion;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the UHF reader configurations (UHFREADERCONFIGURATION) with their plant, model, region, the workstation
 * they are attached to (WORKSTATIONUHFREADER) and their antennas (UHFANTENNACONFIGURATION), which are written with them.
 */
@Repository
public class PDUhfReaderConfiguration extends PersistenceDelegate<UhfReaderConfiguration> implements IPDUhfReaderConfiguration {

	private static final String FIELDS = "R.UHFREADERCONFIGURATION_ID, R.DESCRIPTION, R.IPADDRESS, R.PORTNUMBER, R.SYSTEMUSER_ID, R.TIMESTAMP,"
			+ " P.PLANT_ID, P.CODE, P.NAME, M.UHFREADERMODEL_ID, M.NAME, M.MAXSENSITIVITY, B.UHFREADERBRAND_ID, B.NAME,"
			+ " G.UHFREGION_ID, G.NAME, G.MAXPOWER, W.WORKSTATION_ID, W.CODE, R.SINGLEMULTI";
	/**
	 * Every join is a left join, so a reader without a plant, model, region or workstation still
	 * gives a row, with nulls in those columns. A reader linked to more than one workstation gives
	 * one row per link.
	 */
	private static final String FROM = " from UHFREADERCONFIGURATION R left join PLANT P on P.PLANT_ID = R.PLANT_ID"
			+ " left join UHFREADERMODEL M on M.UHFREADERMODEL_ID = R.UHFREADERMODEL_ID left join UHFREADERBRAND B on B.UHFREADERBRAND_ID = M.UHFREADERBRAND_ID"
			+ " left join UHFREGION G on G.UHFREGION_ID = R.UHFREGION_ID"
			+ " left join WORKSTATIONUHFREADER WU on WU.UHFREADERCONFIGURATION_ID = R.UHFREADERCONFIGURATION_ID left join WORKSTATION W on W.WORKSTATION_ID = WU.WORKSTATION_ID";

	public PDUhfReaderConfiguration() {
		TABLENAME = "UHFREADERCONFIGURATION";
		// The ID comes first, then the nine columns that bind fills from placeholder 2 in the same
		// order.
		CREATE = "insert into UHFREADERCONFIGURATION (UHFREADERCONFIGURATION_ID, DESCRIPTION, IPADDRESS, PORTNUMBER, PLANT_ID, UHFREADERMODEL_ID,"
				+ " UHFREGION_ID, SINGLEMULTI, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")";
		STORE = "update UHFREADERCONFIGURATION set DESCRIPTION = ?, IPADDRESS = ?, PORTNUMBER = ?, PLANT_ID = ?, UHFREADERMODEL_ID = ?, UHFREGION_ID = ?,"
				+ " SINGLEMULTI = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UHFREADERCONFIGURATION_ID = ?";
		LOAD = "select " + FIELDS + FROM + " where R.UHFREADERCONFIGURATION_ID = ?";
		REMOVE = "delete from UHFREADERCONFIGURATION where UHFREADERCONFIGURATION_ID = ?";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, UhfReaderConfiguration obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getDescription());
		stmt.setString(idx++, obj.getIpAddress());
		stmt.setInt(idx++, obj.getPortNumber());
		// A missing plant, model or region becomes 0, which setID writes as NULL.
		setID(stmt, idx++, obj.getPlant() == null ? 0 : obj.getPlant().getID());
		setID(stmt, idx++, obj.getUhfreadermodel() == null ? 0 : obj.getUhfreadermodel().getID());
		setID(stmt, idx++, obj.getUhfRegion() == null ? 0 : obj.getUhfRegion().getID());
		stmt.setString(idx++, obj.getSingleMulti());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		// Zero and negative IDs both count as no reference and are written as SQL NULL.
		if (id <= 0)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, id);
	}

	@Override
	public long create(PreparedStatement stmt, UhfReaderConfiguration obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "UHFREADERCONFIGURATION");
		stmt.setLong(1, id);
		// bind fills placeholders 2 to 10 here. In store it fills 1 to 9 and returns 10 for the
		// ID.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		// storeDetails writes obj.getID() into the detail rows, so the ID is set after the insert
		// and before the details are written.
		obj.setID(id);
		storeDetails(obj, sysUserID);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UhfReaderConfiguration obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no reader has this ID, and NO_DATA_FOUND is raised before any
		// detail is touched.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		storeDetails(obj, sysUserID);
	}

	/** writes the workstation the reader is attached to and the reader's antennas in place of the stored ones */
	private void storeDetails(UhfReaderConfiguration obj, long sysUserID) throws SQLException {
		Connection con = Transaction.getConnection();
		// With an antenna list, the link and all stored antennas are deleted so they can be
		// written again. With a null list, only the link is deleted and the stored antennas are
		// kept.
		if (obj.getAllUhfAntennaConfiguration() != null)
			removeDetails(con, obj.getID());
		else
			try (PreparedStatement stmt = con.prepareStatement("delete from WORKSTATIONUHFREADER where UHFREADERCONFIGURATION_ID = ?")) {
				stmt.setLong(1, obj.getID());
				stmt.executeUpdate();
			}
		if (obj.getAttachedWorkstation() != null) {
			// The aggregate select yields one row even when the workstation has no links, so this
			// branch always inserts one link. nvl turns the missing maximum into 0, so a first
			// link gets 1, and a workstation with links 1 and 2 gets 3.
			try (PreparedStatement stmt = con.prepareStatement("insert into WORKSTATIONUHFREADER (WORKSTATION_ID, SEQUENCENUMBER, UHFREADERCONFIGURATION_ID)"
					+ " select ?, nvl(max(SEQUENCENUMBER), 0) + 1, ? from WORKSTATIONUHFREADER where WORKSTATION_ID = ?")) {
				stmt.setLong(1, obj.getAttachedWorkstation().getID());
				stmt.setLong(2, obj.getID());
				stmt.setLong(3, obj.getAttachedWorkstation().getID());
				stmt.executeUpdate();
			}
		}
		// A null list leaves the stored antennas as they are, so there is nothing to insert.
		if (obj.getAllUhfAntennaConfiguration() == null)
			return;
		try (PreparedStatement stmt = con.prepareStatement("insert into UHFANTENNACONFIGURATION (UHFANTENNACONFIGURATION_ID, UHFREADERCONFIGURATION_ID,"
				+ " ANTENNANUMBER, UHFANTENNAMODEL_ID, ACTIVE, TXPOWERACTUAL, CABLELOSS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")")) {
			for (Object o : obj.getAllUhfAntennaConfiguration()) {
				UhfAntennaConfiguration antenna = (UhfAntennaConfiguration) o;
				// Each antenna gets a fresh ID from getTableNextID on every write, and the object
				// receives that ID.
				antenna.setID(getTableNextID(con, "UHFANTENNACONFIGURATION"));
				stmt.setLong(1, antenna.getID());
				stmt.setLong(2, obj.getID());
				stmt.setInt(3, antenna.getAntennaNumber());
				// An antenna without a model, or with model ID 0, gets a NULL model reference.
				setID(stmt, 4, antenna.getUhfAntennaModel() == null ? 0 : antenna.getUhfAntennaModel().getID());
				stmt.setString(5, antenna.isActive() ? "Y" : "N");
				stmt.setDouble(6, antenna.getTxPowerActual());
				stmt.setDouble(7, antenna.getCableLoss());
				stmt.setLong(8, sysUserID);
				stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
				stmt.executeUpdate();
			}
		}
	}

	private static void removeDetails(Connection con, long readerID) throws SQLException {
		// Both detail tables are cleared for the reader, the links first and then the antennas.
		for (String table : new String[] { "WORKSTATIONUHFREADER", "UHFANTENNACONFIGURATION" })
			try (PreparedStatement stmt = con.prepareStatement("delete from " + table + " where UHFREADERCONFIGURATION_ID = ?")) {
				stmt.setLong(1, readerID);
				stmt.executeUpdate();
			}
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		try {
			// This runs before the reader row is deleted, so no link or antenna row of the reader
			// is left behind.
			removeDetails(Transaction.getConnection(), id);
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UhfReaderConfiguration obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setIpAddress(rs.getString(idx++));
		obj.setPortNumber(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		// From 1, columns 1 to 6 are the reader's own, 7 to 9 the plant, 10 to 14 the model and
		// brand, 15 to 17 the region, 18 and 19 the workstation, and 20 SINGLEMULTI. The method
		// returns 21.
		long plantID = rs.getLong(idx++);
		// Each group's data columns are read at idx and idx + 1 without moving idx. idx then jumps
		// past them whether or not the group was null, so the later groups keep their positions.
		if (!rs.wasNull()) {
			Plant plant = new Plant(plantID);
			plant.setCode(rs.getString(idx));
			plant.setName(rs.getString(idx + 1));
			obj.setPlant(plant);
		}
		idx += 2;
		long modelID = rs.getLong(idx++);
		if (!rs.wasNull()) {
			UhfReaderModel model = new UhfReaderModel();
			model.setID(modelID);
			model.setName(rs.getString(idx));
			model.setMaxSensitivity(rs.getInt(idx + 1));
			// A brand is built only together with a model, because the brand is joined through the
			// model.
			UhfReaderBrand brand = new UhfReaderBrand();
			brand.setID(rs.getLong(idx + 2));
			brand.setName(rs.getString(idx + 3));
			model.setUhfBrand(brand);
			obj.setUhfreadermodel(model);
		}
		idx += 4;
		long regionID = rs.getLong(idx++);
		if (!rs.wasNull()) {
			UhfRegion region = new UhfRegion(regionID);
			region.setName(rs.getString(idx));
			region.setMaxPower(rs.getInt(idx + 1));
			obj.setUhfRegion(region);
		}
		idx += 2;
		long workstationID = rs.getLong(idx++);
		if (!rs.wasNull()) {
			Workstation workstation = new Workstation(workstationID);
			workstation.setCode(rs.getString(idx));
			obj.setAttachedWorkstation(workstation);
		}
		idx++;
		obj.setSingleMulti(rs.getString(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UhfReaderConfiguration obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** loads the antennas of the reader */
	@Override
	public void loadDetails(UhfReaderConfiguration obj) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The condition goes to the antenna delegate, whose getCollection applies it inside its
		// subquery and orders the antennas by number.
		sc.addCondition("UHFREADERCONFIGURATION_ID", 1, Long.valueOf(obj.getID()), 9);
		obj.setAllUhfAntennaConfiguration(getPersistenceDelegateByPO(UhfAntennaConfiguration.class).getCollection(sc));
	}

	/**
	 * The readers that match the criteria; the condition PLANTS_OF_CURRENT_USER stands for the plants of the business
	 * units of the session's user group, workstationFilter (a workstation's ID) for the readers that no other workstation has.
	 */
	@Override
	public ArrayList<UhfReaderConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UhfReaderConfiguration> result = new ArrayList<UhfReaderConfiguration>();
		try {
			// Both special conditions are taken out of the criteria before getSQLWhere, so they
			// never reach the generic where clause, and their SQL is added here instead.
			boolean plantsOfUser = sc != null && sc.getAndRemoveCondition("PLANTS_OF_CURRENT_USER") != null;
			SelectionCriteria.ConditionObject workstation = sc == null ? null : sc.getAndRemoveCondition("workstationFilter");
			String sqlWhere = getSQLWhere(sc);
			// The reader table in FROM is replaced by a filtered subquery, and 0 = 0 lets every
			// optional condition begin with and. The not exists keeps the readers that are
			// unlinked or linked only to the given workstation.
			int idx = 1;
			// the criteria name the reader's columns: they select the readers before the joins
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + FROM.replace(" from UHFREADERCONFIGURATION R",
					" from (select * from UHFREADERCONFIGURATION where 0 = 0"
					+ (plantsOfUser ? " and PLANT_ID in (select BU.PLANT_ID from BUSINESSUNIT BU, BUSINESSUNITSPERUSERGROUP BUG"
							+ " where BUG.USERGROUP_ID = ? and BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID)" : "")
					+ (workstation != null ? " and not exists (select 1 from WORKSTATIONUHFREADER WU2 where WU2.UHFREADERCONFIGURATION_ID"
							+ " = UHFREADERCONFIGURATION.UHFREADERCONFIGURATION_ID and WU2.WORKSTATION_ID <> ?)" : "")
					+ (sqlWhere != null ? " and " + sqlWhere : "") + ") R") + " order by R.DESCRIPTION");
			// Values are bound in the order their placeholders appear: user group, then
			// workstation, then the generic criteria from idx on.
			if (plantsOfUser)
				stmt.setLong(idx++, getSession().getSysUserProfile().getUserGroup().getID());
			if (workstation != null)
				stmt.setObject(idx++, workstation.value);
			if (sqlWhere != null)
				doBindVariables(idx, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UhfReaderConfiguration obj = new UhfReaderConfiguration();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
		} catch (Exception ex) {
			// If the handler returns after an error, the readers read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the criteria name the table's columns; SINGLEMULTI as the grid and UHFReaderConfigurationComboBox give it, 0 single, 1 multi */
	@Override
	public String getDBColumnByProperty(String property) {
		// decode yields '0' for 'S' and '1' for any other value, null included.
		return property.equals("SINGLEMULTI") ? "decode(SINGLEMULTI, 'S', '0', '1')" : property;
	}
}
