/*
 * Reads antenna configurations together with their optional antenna model, and deletes them by ID;
 * create and store refuse to run. LOAD and getCollection both select FIELDS, whose ten columns
 * readDataIntoObject consumes in order. It builds a UhfAntennaModel only when the left join found
 * one.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfAntennaModel;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the antennas of a UHF reader configuration (UHFANTENNACONFIGURATION): they are loaded and removed
 * here, and written with their reader configuration by PDUhfReaderConfiguration, as only it knows their reader.
 */
@Repository
public class PDUhfAntennaConfiguration extends PersistenceDelegate<UhfAntennaConfiguration> implements IPDUhfAntennaConfiguration {

	static final String FIELDS = "A.UHFANTENNACONFIGURATION_ID, A.ANTENNANUMBER, A.ACTIVE, A.TXPOWERACTUAL, A.CABLELOSS, A.SYSTEMUSER_ID, A.TIMESTAMP,"
			+ " M.UHFANTENNAMODEL_ID, M.NAME, M.GAIN";
	/**
	 * The left join keeps antennas that have no model, and their M columns then come back null.
	 */
	static final String FROM = " from UHFANTENNACONFIGURATION A left join UHFANTENNAMODEL M on M.UHFANTENNAMODEL_ID = A.UHFANTENNAMODEL_ID";

	public PDUhfAntennaConfiguration() {
		TABLENAME = "UHFANTENNACONFIGURATION";
		LOAD = "select " + FIELDS + FROM + " where A.UHFANTENNACONFIGURATION_ID = ?";
		REMOVE = "delete from UHFANTENNACONFIGURATION where UHFANTENNACONFIGURATION_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, UhfAntennaConfiguration obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("an antenna is written with its reader configuration (PDUhfReaderConfiguration)");
	}

	@Override
	public void store(PreparedStatement stmt, UhfAntennaConfiguration obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("an antenna is written with its reader configuration (PDUhfReaderConfiguration)");
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UhfAntennaConfiguration obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setAntennaNumber(rs.getInt(idx++));
		obj.setActive("Y".equals(rs.getString(idx++)));
		obj.setTxPowerActual(rs.getDouble(idx++));
		obj.setCableLoss(rs.getDouble(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		// From 1, columns 1 to 7 are the antenna, column 8 is the model ID, and columns 9 and 10
		// are its name and gain.
		long modelID = rs.getLong(idx++);
		// A null model ID means there is no model row. The two model columns are skipped, so the
		// returned index is 11 either way, and the antenna's model stays unset.
		if (rs.wasNull()) {
			idx += 2;
		} else {
			UhfAntennaModel model = new UhfAntennaModel();
			model.setID(modelID);
			model.setName(rs.getString(idx++));
			model.setGain(rs.getDouble(idx++));
			obj.setUhfAntennaModel(model);
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UhfAntennaConfiguration obj) throws Exception {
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

	@Override
	public ArrayList<UhfAntennaConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UhfAntennaConfiguration> result = new ArrayList<UhfAntennaConfiguration>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The criteria apply inside the subquery over the antenna table alone, so an
			// unqualified column such as UHFANTENNAMODEL_ID, which both tables have, cannot be
			// ambiguous. The join runs afterwards, and the rows come in antenna number order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from (select * from UHFANTENNACONFIGURATION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + ") A left join UHFANTENNAMODEL M on M.UHFANTENNAMODEL_ID = A.UHFANTENNAMODEL_ID"
					+ " order by A.ANTENNANUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UhfAntennaConfiguration obj = new UhfAntennaConfiguration();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
		} catch (Exception ex) {
			// If the handler returns after an error, the antennas read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the criteria name the table's columns */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}
}
