/*
 * Persists the additional billing settings of a contract product in CONTRACTPRODUCTADDBILLING, one
 * row per contract product keyed by CONTRACTPRODUCT_ID. The constructor builds the insert, update,
 * delete, load and lock statements from one column list, FIELDS. bindValues and readDataIntoObject
 * walk the same columns in the same order, so the three must change together. store decides
 * between insert and update by counting the row first, and each write also records the user and
 * the current time. Booleans are kept as 'Y'/'N' and referenced objects by ID, with SQL NULL for a
 * missing reference.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProductAddBilling;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractProductAddBilling (CONTRACTPRODUCTADDBILLING).
 */
@Repository
public class PDContractProductAddBilling extends PersistenceDelegate<ContractProductAddBilling> implements IPDContractProductAddBilling {

	/**
	 * CREATE, LOAD, readDataIntoObject and getCollection all share this column order: the ID, 25
	 * value columns, then SYSTEMUSER_ID and TIMESTAMP, 28 columns in all.
	 */
	private static final String FIELDS = "CONTRACTPRODUCT_ID,CHARGEWASHINACTIVESEASON,DELIVERREPLACEMENTQTY,RESETRVUPONREISSUE,RESIDUALVALUESCHEME_ID,SEASONTYPE_ID,SEASONALRENT,SHOWFOCRENTONINVOICE,SRCCHARGERENT,SRCFREQUENCY,SRCMETHOD,SRCPERCENTAGEBILLEDQTY,SRCPERCENTAGEINVENTORY,SRCPERCENTAGESOILCOUNT,COMPLIANCYRULE,BRANDLESS,CONTRACT_ID,ENDDATE,EXISTSAVAILABLECUSTOMERS,NOTDEFINEDFORALLCUSTOMERS,NOTUSED,PRODUCT_ID,RELEASED,STARTDATE,FINISHINGMETHOD_ID,SIZEDEFINITION_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDContractProductAddBilling() {
		// 28 placeholders for the 28 columns of FIELDS. The ID is first, so create binds it at 1
		// and the rest from 2.
		CREATE = "insert into CONTRACTPRODUCTADDBILLING (" + FIELDS + ") values (" + getParams(28) + ")";
		// The 27 set columns follow bindValues order, so store binds them at 1 to 27 and the ID at
		// 28 in the where clause.
		STORE = "update CONTRACTPRODUCTADDBILLING set CHARGEWASHINACTIVESEASON = ?, DELIVERREPLACEMENTQTY = ?, RESETRVUPONREISSUE = ?, RESIDUALVALUESCHEME_ID = ?, SEASONTYPE_ID = ?, SEASONALRENT = ?, SHOWFOCRENTONINVOICE = ?, SRCCHARGERENT = ?, SRCFREQUENCY = ?, SRCMETHOD = ?, SRCPERCENTAGEBILLEDQTY = ?, SRCPERCENTAGEINVENTORY = ?, SRCPERCENTAGESOILCOUNT = ?, COMPLIANCYRULE = ?, BRANDLESS = ?, CONTRACT_ID = ?, ENDDATE = ?, EXISTSAVAILABLECUSTOMERS = ?, NOTDEFINEDFORALLCUSTOMERS = ?, NOTUSED = ?, PRODUCT_ID = ?, RELEASED = ?, STARTDATE = ?, FINISHINGMETHOD_ID = ?, SIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPRODUCT_ID = ?";
		REMOVE = "delete from CONTRACTPRODUCTADDBILLING where CONTRACTPRODUCT_ID = ?";
		TABLENAME = "CONTRACTPRODUCTADDBILLING";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTPRODUCTADDBILLING where CONTRACTPRODUCT_ID = ?";
		// Locks the row with for update and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRODUCTADDBILLING where CONTRACTPRODUCT_ID = ? for update";
	}

	/** the additional billing of a contract product is kept under the contract product's ID */
	@Override
	public long create(PreparedStatement stmt, ContractProductAddBilling o, long sysUserID) throws Exception {
		// Example: an object with ID 42 is inserted under 42; one with 0 or less takes the next ID
		// that getTableNextID returns for the table.
		long id = o.getID() > 0 ? o.getID() : getTableNextID(Transaction.getConnection(), "CONTRACTPRODUCTADDBILLING");
		// The ID is set on the object before the insert, so the object carries the row's ID after
		// create returns.
		o.setID(id);
		stmt.setLong(1, id);
		// Index 1 holds the ID, so the values run from 2 to 28; the index that bindValues returns
		// is not needed here.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	/** a contract product that has no additional billing yet (a new one) gets its row when it is first stored */
	@Override
	public void store(ContractProductAddBilling o, boolean logUniqueConstrainedException, boolean logNoDataFoundException)
			throws ServerArchipelException {
		// A count of 0 means there is no row yet, so create(o) inserts one; any other count goes
		// to the base store, which updates the row. The count and the write are separate
		// statements.
		if (SqlHelper.queryLong(0, "select count(*) from CONTRACTPRODUCTADDBILLING where CONTRACTPRODUCT_ID = ?", o.getID()) == 0)
			create(o);
		else
			super.store(o, logUniqueConstrainedException, logNoDataFoundException);
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductAddBilling o, long sysUserID) throws Exception {
		// The values take indexes 1 to 27, and the returned 28 is the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID has no row, which the NO_DATA_FOUND vendor code in the
		// SQLException reports.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractProductAddBilling o, long sysUserID) throws SQLException {
		// These binds follow the column order of STORE and, after the ID, of CREATE. An added or
		// missing bind shifts every later column.
		stmt.setString(idx++, o.isChargeWashInactiveSeason() ? "Y" : "N");
		stmt.setString(idx++, o.isDeliverReplacementQty() ? "Y" : "N");
		stmt.setInt(idx++, o.getResetRVUponReissue());
		// A missing reference is bound as a NUMERIC NULL; otherwise only its ID is stored.
		if (o.getResidualValueScheme() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getResidualValueScheme().getID());
		}
		if (o.getSeasonType() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSeasonType().getID());
		}
		stmt.setInt(idx++, o.getSeasonalRent());
		stmt.setString(idx++, o.isShowFOCRentOnInvoice() ? "Y" : "N");
		stmt.setInt(idx++, o.getSrcChargeRent());
		stmt.setInt(idx++, o.getSrcFrequency());
		stmt.setInt(idx++, o.getSrcMethod());
		stmt.setFloat(idx++, o.getSrcPercentageBilledQty());
		stmt.setFloat(idx++, o.getSrcPercentageInventory());
		stmt.setFloat(idx++, o.getSrcPercentageSoilCount());
		stmt.setInt(idx++, o.getCompliancyRule());
		stmt.setString(idx++, o.isBrandless() ? "Y" : "N");
		if (o.getContract() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getContract().getID());
		}
		// A null end date binds as SQL NULL through setTimestamp(null). Otherwise the date becomes
		// a Timestamp and keeps its time of day.
		stmt.setTimestamp(idx++, o.getEndDate() == null ? null : new java.sql.Timestamp(o.getEndDate().getTime()));
		stmt.setString(idx++, o.isExistsAvailableCustomers() ? "Y" : "N");
		stmt.setString(idx++, o.isNotDefinedForAllCustomers() ? "Y" : "N");
		stmt.setString(idx++, o.isNotUsed() ? "Y" : "N");
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		stmt.setString(idx++, o.isReleased() ? "Y" : "N");
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		if (o.getFinishingMethod() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFinishingMethod().getID());
		}
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		// The writing user and the server's current time go last, matching SYSTEMUSER_ID and
		// TIMESTAMP at the end of FIELDS.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductAddBilling o) throws Exception {
		ResultSet rs = null;
		try {
			// Binds the ID as the only parameter, as in LOAD. The statement stays open for the
			// caller; this method closes only the result set.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// No row for the ID raises NO_DATA_FOUND as the vendor code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ContractProductAddBilling o, int idx) throws SQLException {
		// Columns are read in FIELDS order. Example: from idx 1, the ID is column 1, TIMESTAMP is
		// column 28, and 29 is returned.
		o.setID(rs.getLong(idx++));
		// Only 'Y' reads as true; 'N', NULL or any other text reads as false.
		o.setChargeWashInactiveSeason("Y".equals(rs.getString(idx++)));
		o.setDeliverReplacementQty("Y".equals(rs.getString(idx++)));
		// NULL in a numeric value column reads as 0.
		o.setResetRVUponReissue(rs.getInt(idx++));
		long residualValueSchemeID = rs.getLong(idx++);
		// wasNull must be checked right after getLong. A NULL ID leaves the reference null;
		// otherwise the reference is a new object holding only the ID.
		o.setResidualValueScheme(rs.wasNull() ? null : new ResidualValueScheme(residualValueSchemeID));
		long seasonTypeID = rs.getLong(idx++);
		o.setSeasonType(rs.wasNull() ? null : new SeasonType(seasonTypeID));
		o.setSeasonalRent(rs.getInt(idx++));
		o.setShowFOCRentOnInvoice("Y".equals(rs.getString(idx++)));
		o.setSrcChargeRent(rs.getInt(idx++));
		o.setSrcFrequency(rs.getInt(idx++));
		o.setSrcMethod(rs.getInt(idx++));
		o.setSrcPercentageBilledQty(rs.getFloat(idx++));
		o.setSrcPercentageInventory(rs.getFloat(idx++));
		o.setSrcPercentageSoilCount(rs.getFloat(idx++));
		o.setCompliancyRule(rs.getInt(idx++));
		o.setBrandless("Y".equals(rs.getString(idx++)));
		long contractID = rs.getLong(idx++);
		o.setContract(rs.wasNull() ? null : new Contract(contractID));
		// Timestamps keep their time of day, and NULL stays null.
		o.setEndDate(rs.getTimestamp(idx++));
		o.setExistsAvailableCustomers("Y".equals(rs.getString(idx++)));
		o.setNotDefinedForAllCustomers("Y".equals(rs.getString(idx++)));
		o.setNotUsed("Y".equals(rs.getString(idx++)));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		o.setReleased("Y".equals(rs.getString(idx++)));
		o.setStartDate(rs.getTimestamp(idx++));
		long finishingMethodID = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ContractProductAddBilling> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductAddBilling> result = new ArrayList<ContractProductAddBilling>();
		try {
			// A null where clause from the criteria selects all rows, and its variables are bound
			// only when there is a where clause.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTPRODUCTADDBILLING"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTPRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductAddBilling o = new ContractProductAddBilling();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the objects read before the failure are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContractProductAddBilling> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductAddBilling> result = new ArrayList<ContractProductAddBilling>();
		try {
			// The statement must select the columns of FIELDS in order, because each row is read
			// from column 1. Parameters are bound in order from 1 with setObject.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductAddBilling o = new ContractProductAddBilling();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
