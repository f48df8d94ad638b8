/*
 * Maps a contract's quantity control, two "Y"/"N" flags for wearers and for consumption point
 * lists, to one row of CONTRACTCOMPONENTQTYCTRL keyed by CONTRACT_ID. It also answers whether a
 * customer's contracts control quantities. Writes take two routes. The create and store that take
 * only the object run their own SQL through SqlHelper with getSysUserID(), while the ones that
 * take a prepared statement bind CREATE or STORE with the user ID they are given. The customer
 * queries read the flags from CONTRACTCUSTOMER, not from this table, and only for contracts that
 * run today.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.Timestamp;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.contract.ContractComponentQtyCtrl;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractComponentQtyCtrl.
 */
@Repository
public class PDContractComponentQtyCtrl extends PersistenceDelegate<PersistentObject> implements IPDContractComponentQtyCtrl {

	/**
	 * These are the columns read back; SYSTEMUSER_ID is written but not read.
	 */
	private static final String FIELDS = "CONTRACT_ID,WEARERQTYCONTROL,CPLQTYCONTROL,TIMESTAMP";

	public PDContractComponentQtyCtrl() {
		// CONTRACT_ID comes last, so the five positions of bindValues fit both this statement and
		// STORE.
		CREATE = "insert into CONTRACTCOMPONENTQTYCTRL (WEARERQTYCONTROL,CPLQTYCONTROL,SYSTEMUSER_ID,TIMESTAMP,CONTRACT_ID) values (?, ?, ?, ?, ?)";
		STORE = "update CONTRACTCOMPONENTQTYCTRL set WEARERQTYCONTROL = ?, CPLQTYCONTROL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ?";
		REMOVE = "delete from CONTRACTCOMPONENTQTYCTRL where CONTRACT_ID = ?";
		TABLENAME = "CONTRACTCOMPONENTQTYCTRL";
		TABLENAME_ID = "CONTRACT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTCOMPONENTQTYCTRL where CONTRACT_ID = ?";
	}

	@Override
	public void create(ContractComponentQtyCtrl contractComponentQtyCtrl) throws ServerArchipelException {
		// the contract's quantity control (CONTRACTCOMPONENTQTYCTRL), keyed by the contract: the object's ID
		SqlHelper.execute("insert into CONTRACTCOMPONENTQTYCTRL (CONTRACT_ID, WEARERQTYCONTROL, CPLQTYCONTROL, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, ?)", contractComponentQtyCtrl.getID(), yn(contractComponentQtyCtrl.isWearerQtyControl()),
				yn(contractComponentQtyCtrl.isCplQtyControl()), getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public boolean getConsumptionPointQtyControl(long customerID) throws ServerArchipelException {
		// a contract of the customer that runs today controls the quantities of its consumption point lists
		return SqlHelper.value("select 1 from CONTRACTCUSTOMER where CUSTOMER_LINK_ID = ? and CPLQTYCONTROL = 'Y' and (STARTDATE is null or STARTDATE <= SYSDATE) "
				+ "and (ENDDATE is null or ENDDATE >= TRUNC(SYSDATE))", customerID) != null;
	}

	@Override
	public ContractComponentQtyCtrl getContractComponentQtyControl(long contractID) throws ServerArchipelException {
		// the contract's quantity control; a contract without one controls nothing
		ContractComponentQtyCtrl ctrl = new ContractComponentQtyCtrl(contractID, false);
		Object[] row = SqlHelper.row("select WEARERQTYCONTROL, CPLQTYCONTROL from CONTRACTCOMPONENTQTYCTRL where CONTRACT_ID = ?", contractID);
		if (row != null) {
			// Only "Y" reads as true.
			ctrl.setWearerQtyControl("Y".equals(row[0]));
			ctrl.setCplQtyControl("Y".equals(row[1]));
		}
		return ctrl;
	}

	@Override
	public boolean getQtyControl(long customerID, long productID, long sizeDefinitionID, long finishigMethodID, int requiredQtyControlInt) throws ServerArchipelException {
		// a contract of the customer that runs today controls the quantities (of wearers when requiredQtyControlInt is 0, else of
		// consumption point lists) and has the product, size and finishing method with quantity control in its order and delivery settings
		return SqlHelper.value("select 1 from CONTRACTCUSTOMER CC join CONTRACTPRODUCT CP on CP.CONTRACT_ID = CC.CONTRACT_ID "
				+ "join CONTRACTPRODUCTORDERDELIVERY OD on OD.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID where CC.CUSTOMER_LINK_ID = ? "
				+ "and CP.PRODUCT_ID = ? and CP.SIZEDEFINITION_ID = ? and CP.FINISHINGMETHOD_ID = ? and NVL(OD.QUANTITYCONTROL, 0) <> 0 "
				+ "and (case when ? = 0 then CC.WEARERQTYCONTROL else CC.CPLQTYCONTROL end) = 'Y' and (CC.STARTDATE is null or CC.STARTDATE <= SYSDATE) "
				+ "and (CC.ENDDATE is null or CC.ENDDATE >= TRUNC(SYSDATE))", customerID, productID, sizeDefinitionID, finishigMethodID,
				requiredQtyControlInt) != null;
	}

	@Override
	public void store(ContractComponentQtyCtrl contractComponentQtyCtrl) throws ServerArchipelException {
		// The time written is the current time, not the object's timestamp.
		SqlHelper.execute("update CONTRACTCOMPONENTQTYCTRL set WEARERQTYCONTROL = ?, CPLQTYCONTROL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where CONTRACT_ID = ?", yn(contractComponentQtyCtrl.isWearerQtyControl()), yn(contractComponentQtyCtrl.isCplQtyControl()),
				getSysUserID(), new Timestamp(System.currentTimeMillis()), contractComponentQtyCtrl.getID());
	}

	/** the row takes the ID of its contract, which the object already has */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// An object that is not a ContractComponentQtyCtrl fails here with a ClassCastException.
		bindValues(stmt, (ContractComponentQtyCtrl) obj, sysUserID);
		stmt.execute();
		return obj.getID();
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		bindValues(stmt, (ContractComponentQtyCtrl) obj, sysUserID);
		// An update that matches no row is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the flags, the user and the time, then the contract's ID */
	private static void bindValues(PreparedStatement stmt, ContractComponentQtyCtrl o, long sysUserID) throws SQLException {
		// Positions 1 to 5 match both CREATE and STORE, each of which ends with CONTRACT_ID.
		stmt.setString(1, yn(o.isWearerQtyControl()));
		stmt.setString(2, yn(o.isCplQtyControl()));
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, o.getID());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// An ID with no row ends in NO_DATA_FOUND before any field of the object is set.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, (ContractComponentQtyCtrl) obj);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS into the object; @return the object */
	private static ContractComponentQtyCtrl readRow(ResultSet rs, ContractComponentQtyCtrl o) throws SQLException {
		// Columns are read in FIELDS order; a NULL timestamp comes back as null.
		o.setID(rs.getLong(1));
		o.setWearerQtyControl("Y".equals(rs.getString(2)));
		o.setCplQtyControl("Y".equals(rs.getString(3)));
		o.setTimestamp(rs.getTimestamp(4));
		return o;
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause selects every row and binds nothing.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PersistentObject> result = new ArrayList<PersistentObject>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTCOMPONENTQTYCTRL"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row fills a fresh object, which readRow hands back for the list.
				result.add(readRow(rs, new ContractComponentQtyCtrl()));
			}
		} catch (Exception ex) {
			// If the handler returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private static String yn(boolean flag) {
		// The readers in this class treat only "Y" as true.
		return flag ? "Y" : "N";
	}
}
