/*
 * Maps a contract's garment charge settings to one row of CONTRACTCOMPONENTGRMCHARGES and back,
 * with the flags stored as "Y"/"N" text. create and store share bindValues, which fills the five
 * value columns in VALUE_FIELDS order. It leaves CONTRACT_ID for the last placeholder, the
 * position that both the insert and the update expect. loadInfo and getCollection both go through
 * readDataIntoObject, which reads FIELDS in order starting with CONTRACT_ID. After a create or a
 * store the base class hooks write the preparation charge prices and the budget protection under
 * the same ID, and loadDetails reads the budget protection back.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractComponentGrmCharges;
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
import java.util.Collections;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractComponentGrmCharges (CONTRACTCOMPONENTGRMCHARGES): one row per owner, keyed by CONTRACT_ID, which is also the ID of
 * the object.
 */
@Repository
public class PDContractComponentGrmCharges extends PersistenceDelegate<ContractComponentGrmCharges> implements IPDContractComponentGrmCharges {

	/**
	 * bindValues binds these columns in this order, and readDataIntoObject reads them in the same
	 * order after CONTRACT_ID, so a column added here must be added to both at the same place.
	 */
	private static final String VALUE_FIELDS = "MERCHANDISEBUYOUTCHARGE,GARMENTRENTSPECIFICATION,SPECIALSIZECHARGE,USEPRODSIZESURCHARGEPRICING,CHARGEPREPCHARGE";

	private static final String FIELDS = "CONTRACT_ID," + VALUE_FIELDS;

	public PDContractComponentGrmCharges() {
		// Six placeholders are asked for: the five value columns plus CONTRACT_ID, which comes
		// last here just as it does in the update.
		CREATE = "insert into CONTRACTCOMPONENTGRMCHARGES (" + VALUE_FIELDS + ",CONTRACT_ID) values (" + getParams(6) + ")";
		// The replace turns each comma into " = ?," and the suffix closes the last column, giving
		// "MERCHANDISEBUYOUTCHARGE = ?,GARMENTRENTSPECIFICATION = ?,SPECIALSIZECHARGE =
		// ?,USEPRODSIZESURCHARGEPRICING = ?,CHARGEPREPCHARGE = ? where CONTRACT_ID = ?".
		STORE = "update CONTRACTCOMPONENTGRMCHARGES set " + VALUE_FIELDS.replace(",", " = ?,") + " = ? where CONTRACT_ID = ?";
		REMOVE = "delete from CONTRACTCOMPONENTGRMCHARGES where CONTRACT_ID = ?";
		TABLENAME = "CONTRACTCOMPONENTGRMCHARGES";
		TABLENAME_ID = "CONTRACT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTCOMPONENTGRMCHARGES where CONTRACT_ID = ?";
	}

	/** the row takes the ID of its owner, which the object already has */
	@Override
	public long create(PreparedStatement stmt, ContractComponentGrmCharges o, long sysUserID) throws Exception {
		// The five values take positions 1 to 5, and idx comes back as 6, which is the CONTRACT_ID
		// placeholder.
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractComponentGrmCharges o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		// An update that matches no row with this CONTRACT_ID is raised as NO_DATA_FOUND instead
		// of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns of VALUE_FIELDS from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractComponentGrmCharges o) throws SQLException {
		// Flags are written as "Y" or "N". readDataIntoObject maps only "Y" back to true, so a
		// null or any other text reads as false.
		stmt.setString(idx++, o.isMerchandiseBuyoutCharge() ? "Y" : "N");
		stmt.setInt(idx++, o.getGarmentRentSpecification());
		stmt.setString(idx++, o.isSpecialSizeCharge() ? "Y" : "N");
		stmt.setString(idx++, o.isUseProdSizeSurchargePricing() ? "Y" : "N");
		stmt.setString(idx++, o.isChargePrepCharge() ? "Y" : "N");
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractComponentGrmCharges o) throws Exception {
		ResultSet rs = null;
		try {
			// Only the result set is closed here; the statement is the one passed in.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// An ID with no row ends in an SQLException carrying NO_DATA_FOUND, before any
				// field of the object is set.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ContractComponentGrmCharges o, int idx) throws SQLException {
		// The first column read is CONTRACT_ID, which becomes the object's ID; the next five
		// follow VALUE_FIELDS.
		o.setID(rs.getLong(idx++));
		long id;
		o.setMerchandiseBuyoutCharge("Y".equals(rs.getString(idx++)));
		// getInt yields 0 for a NULL column.
		o.setGarmentRentSpecification(rs.getInt(idx++));
		o.setSpecialSizeCharge("Y".equals(rs.getString(idx++)));
		o.setUseProdSizeSurchargePricing("Y".equals(rs.getString(idx++)));
		o.setChargePrepCharge("Y".equals(rs.getString(idx++)));
		return idx;
	}

	@Override
	public ArrayList<ContractComponentGrmCharges> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause selects every row and binds nothing.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractComponentGrmCharges> result = new ArrayList<ContractComponentGrmCharges>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTCOMPONENTGRMCHARGES"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractComponentGrmCharges o = new ContractComponentGrmCharges();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to ExceptionHandlerServer.handle; if it returns, the rows read so far are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public int getContractGarmentRentSpecification(long contractID) throws ServerArchipelException {
		// A missing row and a NULL column both give the default 0, and the long is then narrowed
		// to int.
		return (int) queryLong(0, "select GARMENTRENTSPECIFICATION from CONTRACTCOMPONENTGRMCHARGES where CONTRACT_ID = ?", contractID);
	}

	@Override
	public boolean isContractProdSizeSurchargePricing(long contractID) throws ServerArchipelException {
		// This is true only when the contract's row exists with the flag "Y"; a missing row counts
		// 0 and gives false.
		return queryLong(0, "select count(*) from CONTRACTCOMPONENTGRMCHARGES where CONTRACT_ID = ? and USEPRODSIZESURCHARGEPRICING = 'Y'", contractID) > 0;
	}

	/** @return the number in the first column of the first row, or the default when there is none */
	private long queryLong(long dflt, String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long v = rs.getLong(1);
				// getLong yields 0 for SQL NULL, so wasNull is what tells a NULL apart from a
				// stored 0.
				return rs.wasNull() ? dflt : v;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This is reached when there is no row, or after the handler returns from an error.
		return dflt;
	}

	/** runs an insert, update or delete; @return the number of rows */
	private int execute(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// Values bind by position from 1; a null has no value to take a type from, so it is
			// bound through setNull instead.
			if (values[i] == null) {
				stmt.setNull(i + 1, java.sql.Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		return stmt;
	}

	/** the contract's general preparation charge prices and its budget protection are stored with the component, which has the contract's ID */
	@Override
	protected void actionsAfterCreatePO(ContractComponentGrmCharges o) throws ServerArchipelException {
		// Both child lists are keyed by this object's ID, which is the contract's ID.
		genericStoreAll(o.getID(), o.getAllPrepChargePrices());
		// The budget protection is a single object, so it is wrapped in a one-element list for
		// genericStoreAll; when there is none, nothing is written for it.
		if (o.getBudgetProtectionComponent() != null)
			genericStoreAll(o.getID(), new ArrayList<ContractComponentBgProtection>(Collections.singletonList(o.getBudgetProtectionComponent())));
	}

	/** the contract's budget protection, when it has one */
	@Override
	public void loadDetails(ContractComponentGrmCharges o) throws ServerArchipelException {
		ArrayList<ContractComponentBgProtection> budgetProtection = genericLoadAll(o.getID(), ContractComponentBgProtection.class);
		// Only the first budget protection found is kept, and an empty result sets null.
		o.setBudgetProtectionComponent(budgetProtection.isEmpty() ? null : budgetProtection.get(0));
	}

	@Override
	protected void actionsAfterStorePO(ContractComponentGrmCharges o) throws ServerArchipelException {
		// A store writes the same child lists that a create does.
		actionsAfterCreatePO(o);
	}
}
