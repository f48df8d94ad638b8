/*
 * Persists the billing settings of a contract product in CONTRACTPRODUCTBILLING, one row per
 * contract product. Insert and update share bindValues for the 21 value columns and put the
 * contract product ID last. readDataIntoObject reads the ID first and then the same columns, so
 * VALUE_FIELDS, bindValues and readDataIntoObject must keep one order. Besides the per-object
 * statements, a bulk update sets the pricing compliance rule on every billing row of one contract.
 * The user passed to create and store is not written, as FIELDS has no user column.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductBilling;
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
 * Delegate of ContractProductBilling (CONTRACTPRODUCTBILLING): one row per owner, keyed by CONTRACTPRODUCT_ID, which is also the ID of
 * the object.
 */
@Repository
public class PDContractProductBilling extends PersistenceDelegate<ContractProductBilling> implements IPDContractProductBilling {

	/**
	 * 21 value columns. The Y/N ones are bound as 'Y'/'N' text and the others as numbers, in this
	 * order.
	 */
	private static final String VALUE_FIELDS = "COMPLIANCYRULE,COMPLIANCYRULEPRICING,BILLINGMETHOD,CHANGESPERWEEK,CHARGELOSSFORPOOL_YN,CHARGELOSSUNIQUEPOOLDAYS,CHARGEOVERUSE,CHARGERENTNORETURNPOOLAFTERWKS,CHARGERENTNOTRETURNED,CHARGEWASHESONLYFORCOG,CHARGEWASHESPACK,INVENTORYBILLINGTYPE,INVOICEFREQRELATEDRENTPRICE,INVWASHBASEDONSOILCOUNT,MINIMUMFREQUENCY,MINIMUMQUANTITY,MINIMUMTURNAROUND,PERCENTAGEAFTERDEPRECIATION,PRICEUSAGE,RENTPRICEPERFREQUENCY,RETURNSTOCKALLOWED";

	private static final String FIELDS = "CONTRACTPRODUCT_ID," + VALUE_FIELDS;

	public PDContractProductBilling() {
		// 22 placeholders: the 21 value columns, then the ID.
		CREATE = "insert into CONTRACTPRODUCTBILLING (" + VALUE_FIELDS + ",CONTRACTPRODUCT_ID) values (" + getParams(22) + ")";
		// Each comma becomes ' = ?,' and the last column gets ' = ?', which gives 21 set
		// parameters before the ID at 22.
		STORE = "update CONTRACTPRODUCTBILLING set " + VALUE_FIELDS.replace(",", " = ?,") + " = ? where CONTRACTPRODUCT_ID = ?";
		REMOVE = "delete from CONTRACTPRODUCTBILLING where CONTRACTPRODUCT_ID = ?";
		TABLENAME = "CONTRACTPRODUCTBILLING";
		TABLENAME_ID = "CONTRACTPRODUCT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTPRODUCTBILLING where CONTRACTPRODUCT_ID = ?";
	}

	/** the row takes the ID of its owner, which the object already has */
	@Override
	public long create(PreparedStatement stmt, ContractProductBilling o, long sysUserID) throws Exception {
		// No ID is generated: the object must already hold its contract product's ID, which is
		// bound at 22 and returned.
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductBilling o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		// No updated row raises NO_DATA_FOUND as the vendor code, so a missing row is reported as
		// an error.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns of VALUE_FIELDS from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractProductBilling o) throws SQLException {
		// The bind order must follow VALUE_FIELDS, because an extra or missing bind shifts every
		// later column and the ID.
		stmt.setInt(idx++, o.getCompliancyRule());
		stmt.setInt(idx++, o.getCompliancyRulePricing());
		stmt.setInt(idx++, o.getBillingMethod());
		stmt.setString(idx++, o.isChangesPerWeek() ? "Y" : "N");
		stmt.setString(idx++, o.isChargeLossForPool() ? "Y" : "N");
		stmt.setInt(idx++, o.getChargeLossUniquePoolDays());
		stmt.setString(idx++, o.isChargeOverUse() ? "Y" : "N");
		stmt.setInt(idx++, o.getChargeRentNoReturnPoolAfterWks());
		stmt.setInt(idx++, o.getChargeRentNotReturned());
		stmt.setInt(idx++, o.getChargeWashesOnlyForCOG());
		stmt.setInt(idx++, o.getChargeWashesPack());
		stmt.setInt(idx++, o.getInventoryBillingType());
		stmt.setString(idx++, o.isInvoiceFreqRelatedRentPrice() ? "Y" : "N");
		stmt.setString(idx++, o.isInvWashBasedOnSoilCount() ? "Y" : "N");
		stmt.setInt(idx++, o.getMinimumFrequency());
		stmt.setInt(idx++, o.getMinimumQuantity());
		// MINIMUMTURNAROUND is bound as a double and PERCENTAGEAFTERDEPRECIATION as a float, and
		// readDataIntoObject reads them back with the same types.
		stmt.setDouble(idx++, o.getMinimumTurnAround());
		stmt.setFloat(idx++, o.getPercentageAfterDepreciation());
		stmt.setInt(idx++, o.getPriceUsage());
		stmt.setString(idx++, o.isRentPricePerFrequency() ? "Y" : "N");
		stmt.setString(idx++, o.isReturnStockAllowed() ? "Y" : "N");
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductBilling o) throws Exception {
		ResultSet rs = null;
		try {
			// Binds the ID as the only parameter, as in LOAD. This method closes only the result
			// set; the statement stays with the caller.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// No row for the ID raises NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ContractProductBilling o, int idx) throws SQLException {
		// Columns are read in FIELDS order: from idx 1 the ID is column 1, and 23 is returned.
		o.setID(rs.getLong(idx++));
		long id;
		o.setCompliancyRule(rs.getInt(idx++));
		o.setCompliancyRulePricing(rs.getInt(idx++));
		o.setBillingMethod(rs.getInt(idx++));
		// Only 'Y' reads as true, so NULL gives false; NULL in a numeric column gives 0.
		o.setChangesPerWeek("Y".equals(rs.getString(idx++)));
		o.setChargeLossForPool("Y".equals(rs.getString(idx++)));
		o.setChargeLossUniquePoolDays(rs.getInt(idx++));
		o.setChargeOverUse("Y".equals(rs.getString(idx++)));
		o.setChargeRentNoReturnPoolAfterWks(rs.getInt(idx++));
		o.setChargeRentNotReturned(rs.getInt(idx++));
		o.setChargeWashesOnlyForCOG(rs.getInt(idx++));
		o.setChargeWashesPack(rs.getInt(idx++));
		o.setInventoryBillingType(rs.getInt(idx++));
		o.setInvoiceFreqRelatedRentPrice("Y".equals(rs.getString(idx++)));
		o.setInvWashBasedOnSoilCount("Y".equals(rs.getString(idx++)));
		o.setMinimumFrequency(rs.getInt(idx++));
		o.setMinimumQuantity(rs.getInt(idx++));
		o.setMinimumTurnAround(rs.getDouble(idx++));
		o.setPercentageAfterDepreciation(rs.getFloat(idx++));
		o.setPriceUsage(rs.getInt(idx++));
		o.setRentPricePerFrequency("Y".equals(rs.getString(idx++)));
		o.setReturnStockAllowed("Y".equals(rs.getString(idx++)));
		return idx;
	}

	@Override
	public ArrayList<ContractProductBilling> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause selects every row, and its variables are bound only when there is a
		// where clause.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductBilling> result = new ArrayList<ContractProductBilling>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTPRODUCTBILLING"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTPRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductBilling o = new ContractProductBilling();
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

	@Override
	public void updateCompliancyRulePricingForAllContractProducts(long contractID, int compliancyRule) throws ServerArchipelException {
		// Changes only the contract's products that already have a billing row; no row is created,
		// and the row count is not used. Parameters bind in order: the rule, then the contract ID.
		execute("update CONTRACTPRODUCTBILLING set COMPLIANCYRULEPRICING = ? where CONTRACTPRODUCT_ID in (select CONTRACTPRODUCT_ID from CONTRACTPRODUCT"
				+ " where CONTRACT_ID = ?)", compliancyRule, contractID);
	}

	/** runs an insert, update or delete; @return the number of rows */
	private int execute(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			// Returns the affected row count, or 0 when handle returns after a failure.
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		// Binds each value at i + 1, and binds null as SQL NULL with Types.NULL. The statement is
		// returned open for the caller to close.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				stmt.setNull(i + 1, java.sql.Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		return stmt;
	}
}
