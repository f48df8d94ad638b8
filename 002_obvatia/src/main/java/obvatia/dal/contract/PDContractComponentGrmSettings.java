/*
 * Maps a contract's garment settings, an automatic sales flag and an optional name label layout,
 * to one row of CONTRACTCOMPONENTGRMSETTINGS keyed by CONTRACT_ID. The delegate is typed on
 * PersistentObject, so each method casts the object to ContractComponentGrmSettings. create and
 * store share bindValues, whose three positions fit both the insert and the update because each
 * statement ends with CONTRACT_ID. loadInfo and getCollection share readRow. After a create or a
 * store, the name label layout prices are written under the same ID.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.contract.ContractComponentGrmSettings;
import obvatia.bl.garment.LabelLayout;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractComponentGrmSettings.
 */
@Repository
public class PDContractComponentGrmSettings extends PersistenceDelegate<PersistentObject> implements IPDContractComponentGrmSettings {

	private static final String FIELDS = "CONTRACT_ID,ALLOWAUTOMATICSALES,NAMELABELLAYOUT_ID";

	public PDContractComponentGrmSettings() {
		CREATE = "insert into CONTRACTCOMPONENTGRMSETTINGS (ALLOWAUTOMATICSALES,NAMELABELLAYOUT_ID,CONTRACT_ID) values (?, ?, ?)";
		STORE = "update CONTRACTCOMPONENTGRMSETTINGS set ALLOWAUTOMATICSALES = ?, NAMELABELLAYOUT_ID = ? where CONTRACT_ID = ?";
		REMOVE = "delete from CONTRACTCOMPONENTGRMSETTINGS where CONTRACT_ID = ?";
		TABLENAME = "CONTRACTCOMPONENTGRMSETTINGS";
		TABLENAME_ID = "CONTRACT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTCOMPONENTGRMSETTINGS where CONTRACT_ID = ?";
	}

	/** @return the name label layout of the contract's garment settings, 0 when it has none */
	@Override
	public long existsNameLabelLayout(long contractID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select NAMELABELLAYOUT_ID from CONTRACTCOMPONENTGRMSETTINGS where CONTRACT_ID = ?");
			stmt.setLong(1, contractID);
			rs = stmt.executeQuery();
			// getLong gives 0 for a NULL column, so a row without a layout and a missing row both
			// give 0.
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the row takes the ID of its contract, which the object already has */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// An object that is not a ContractComponentGrmSettings fails here with a
		// ClassCastException.
		bindValues(stmt, (ContractComponentGrmSettings) obj);
		stmt.execute();
		return obj.getID();
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		bindValues(stmt, (ContractComponentGrmSettings) obj);
		// An update that matches no row is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds ALLOWAUTOMATICSALES, NAMELABELLAYOUT_ID and then the contract's ID */
	private static void bindValues(PreparedStatement stmt, ContractComponentGrmSettings o) throws SQLException {
		stmt.setString(1, o.isAllowAutomaticSales() ? "Y" : "N");
		// A layout without a positive ID is stored as NULL rather than as 0 or a negative number.
		// readRow turns that NULL back into a null layout, so a layout with ID 0 comes back as
		// null.
		if (o.getNameLabelLayout() == null || o.getNameLabelLayout().getID() <= 0) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, o.getNameLabelLayout().getID());
		}
		stmt.setLong(3, o.getID());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		ResultSet rs = null;
		try {
			// Only the result set is closed here; the statement belongs to the caller.
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, (ContractComponentGrmSettings) obj);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS */
	private static void readRow(ResultSet rs, ContractComponentGrmSettings o) throws SQLException {
		o.setID(rs.getLong(1));
		// Only "Y" reads as true, so a null or any other text gives false.
		o.setAllowAutomaticSales("Y".equals(rs.getString(2)));
		// The layout ID is read as a number first, and wasNull then decides between null and a
		// LabelLayout that carries only the ID.
		long layoutID = rs.getLong(3);
		o.setNameLabelLayout(rs.wasNull() ? null : new LabelLayout(layoutID));
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause selects every row and binds nothing.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PersistentObject> result = new ArrayList<PersistentObject>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTCOMPONENTGRMSETTINGS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractComponentGrmSettings o = new ContractComponentGrmSettings();
				readRow(rs, o);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the rows read so far are returned, in CONTRACT_ID order.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the contract's name label layout prices are stored with the component, which has the contract's ID */
	@Override
	protected void actionsAfterCreatePO(PersistentObject o) throws ServerArchipelException {
		genericStoreAll(o.getID(), ((ContractComponentGrmSettings) o).getAllNameLabelLayoutPrices());
	}

	@Override
	protected void actionsAfterStorePO(PersistentObject o) throws ServerArchipelException {
		// Each store writes the layout prices again, just as a create does.
		actionsAfterCreatePO(o);
	}
}
