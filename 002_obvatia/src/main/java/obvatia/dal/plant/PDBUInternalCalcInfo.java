/*
 * Maps BUINTERNALCALCINFO rows to BUInternalCalcInfo objects. The constructor sets the SQL texts;
 * create, store and loadInfo receive an already prepared statement and only bind and execute it.
 * create and store share bindValues, and loadInfo and getCollection share readDataIntoObject, so
 * every path follows the column order of FIELDS. Foreign keys travel as ID-only BusinessUnit and
 * CostPriceList objects, and getCollection adds codes and descriptions from left joins.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BUInternalCalcInfo;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceList;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of BUInternalCalcInfo (BUINTERNALCALCINFO), the internal calculation of a business unit's processing by
 * another business unit. The list of a business unit carries the codes and descriptions of the units and price lists it
 * names.
 */
@Repository
public class PDBUInternalCalcInfo extends PersistenceDelegate<BUInternalCalcInfo> implements IPDBUInternalCalcInfo {

	/**
	 * The order is the ID, five foreign keys, seven percentages and factors, the user and the
	 * timestamp, 15 columns in all; CREATE, LOAD, bindValues and readDataIntoObject all depend on
	 * it and must change together.
	 */
	private static final String FIELDS = "BUINTERNALCALCINFO_ID,BUSINESSUNIT_ID,INTERNALPROCESSINGBU_ID,INVOICEBUSINESSUNIT_ID,"
			+ "WASHCOSTPRICELIST_ID,RENTCOSTPRICELIST_ID,WASHINTERNCALCPERCENTLOG,WASHINTERNCALCPERCENTRES,WASHINTERNCALCPERCENTCOG,"
			+ "SPLITINTERNCALCPERCENTLOG,SPLITINTERNCALCPERCENTCOG,RENTPRICEFACTOR,RENTINTERNALCALCPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDBUInternalCalcInfo() {
		// There is one placeholder per FIELDS column: create binds the new ID at 1 and the 14
		// other values from 2 on.
		CREATE = "insert into BUINTERNALCALCINFO (" + FIELDS + ") values (" + getParams(15) + ")";
		// The value order is that of FIELDS without the ID, which comes last as the 15th
		// parameter; bindValues starting at 1 binds 14 values and returns 15 for it.
		STORE = "update BUINTERNALCALCINFO set BUSINESSUNIT_ID = ?, INTERNALPROCESSINGBU_ID = ?, INVOICEBUSINESSUNIT_ID = ?, "
				+ "WASHCOSTPRICELIST_ID = ?, RENTCOSTPRICELIST_ID = ?, WASHINTERNCALCPERCENTLOG = ?, WASHINTERNCALCPERCENTRES = ?, "
				+ "WASHINTERNCALCPERCENTCOG = ?, SPLITINTERNCALCPERCENTLOG = ?, SPLITINTERNCALCPERCENTCOG = ?, RENTPRICEFACTOR = ?, "
				+ "RENTINTERNALCALCPERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUINTERNALCALCINFO_ID = ?";
		REMOVE = "delete from BUINTERNALCALCINFO where BUINTERNALCALCINFO_ID = ?";
		TABLENAME = "BUINTERNALCALCINFO";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from BUINTERNALCALCINFO where BUINTERNALCALCINFO_ID = ?";
		// Reads, under a row lock, the stored user and timestamp of a row, the pair that
		// bindValues refreshes on every write.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BUINTERNALCALCINFO where BUINTERNALCALCINFO_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, BUInternalCalcInfo o, long sysUserID) throws Exception {
		// The new ID is set on the object before binding, so the object already carries it if the
		// insert then fails.
		long id = getTableNextID(Transaction.getConnection(), "BUINTERNALCALCINFO");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BUInternalCalcInfo o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that hits no row means the ID no longer exists, and it is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, BUInternalCalcInfo o, long sysUserID) throws SQLException {
		// The five foreign keys are bound in FIELDS order; a missing object is written as SQL
		// NULL, otherwise its ID.
		for (PersistentObject po : new PersistentObject[] { o.getBusinessUnit(), o.getInternalProcessingBU(), o.getInvoiceBusinessUnit(),
				o.getWashCostPriceList(), o.getRentCostPriceList() }) {
			// Types.NUMERIC gives the driver a type for the null case, which it cannot infer from
			// a null value.
			stmt.setObject(idx++, po == null ? null : Long.valueOf(po.getID()), Types.NUMERIC);
		}
		stmt.setDouble(idx++, o.getWashInternCalcPercentLog());
		stmt.setDouble(idx++, o.getWashInternCalcPercentRes());
		stmt.setDouble(idx++, o.getWashInternCalcPercentCog());
		stmt.setDouble(idx++, o.getSplitInternCalcPercentLog());
		stmt.setDouble(idx++, o.getSplitInternCalcPercentCog());
		stmt.setDouble(idx++, o.getRentPriceFactor());
		stmt.setDouble(idx++, o.getRentInternalCalcPercentage());
		// Every write stamps the caller's user ID and the current time; the object's own
		// SystemUserID and Timestamp are not changed here.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BUInternalCalcInfo o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, BUInternalCalcInfo o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for NULL, so wasNull decides between no reference and an ID-only
		// BusinessUnit.
		long id = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setInternalProcessingBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setWashCostPriceList(rs.wasNull() ? null : new CostPriceList(id));
		id = rs.getLong(idx++);
		o.setRentCostPriceList(rs.wasNull() ? null : new CostPriceList(id));
		o.setWashInternCalcPercentLog(rs.getDouble(idx++));
		o.setWashInternCalcPercentRes(rs.getDouble(idx++));
		o.setWashInternCalcPercentCog(rs.getDouble(idx++));
		o.setSplitInternCalcPercentLog(rs.getDouble(idx++));
		o.setSplitInternCalcPercentCog(rs.getDouble(idx++));
		o.setRentPriceFactor(rs.getDouble(idx++));
		o.setRentInternalCalcPercentage(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** @return the rows the criteria select, with the codes and descriptions of the business units and price lists they name */
	@Override
	public ArrayList<BUInternalCalcInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BUInternalCalcInfo> result = new ArrayList<BUInternalCalcInfo>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The replace prefixes every column after the first with I., and the leading I. covers
			// the first one; the prefix is needed because BUSINESSUNIT also has a BUSINESSUNIT_ID
			// column. Columns 16 to 23 are the code and description pairs of the processing unit,
			// the invoice unit, the wash price list and the rent price list. The unit in
			// BUSINESSUNIT_ID is not joined and stays ID-only.
			stmt = Transaction.getConnection().prepareStatement("select I." + FIELDS.replace(",", ",I.")
					+ ",IBU.CODE,IBU.DESCRIPTION,INV.CODE,INV.DESCRIPTION,W.CODE,W.DESCRIPTION,R.CODE,R.DESCRIPTION from BUINTERNALCALCINFO I"
					+ " left join BUSINESSUNIT IBU on IBU.BUSINESSUNIT_ID = I.INTERNALPROCESSINGBU_ID"
					+ " left join BUSINESSUNIT INV on INV.BUSINESSUNIT_ID = I.INVOICEBUSINESSUNIT_ID"
					+ " left join COSTPRICELIST W on W.COSTPRICELIST_ID = I.WASHCOSTPRICELIST_ID"
					+ " left join COSTPRICELIST R on R.COSTPRICELIST_ID = I.RENTCOSTPRICELIST_ID"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by I.BUINTERNALCALCINFO_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BUInternalCalcInfo o = new BUInternalCalcInfo();
				// readDataIntoObject consumes the 15 FIELDS columns and returns 16, the first
				// joined column.
				int idx = readDataIntoObject(rs, o, 1);
				String code = rs.getString(idx++);
				String description = rs.getString(idx++);
				// When a reference is missing, the left join gives nulls and there is no object to
				// fill, but the pair is still read so idx stays in step.
				if (o.getInternalProcessingBU() != null) {
					o.getInternalProcessingBU().setCode(code);
					o.getInternalProcessingBU().setDescription(description);
				}
				code = rs.getString(idx++);
				description = rs.getString(idx++);
				if (o.getInvoiceBusinessUnit() != null) {
					o.getInvoiceBusinessUnit().setCode(code);
					o.getInvoiceBusinessUnit().setDescription(description);
				}
				code = rs.getString(idx++);
				description = rs.getString(idx++);
				if (o.getWashCostPriceList() != null) {
					o.getWashCostPriceList().setCode(code);
					o.getWashCostPriceList().setDescription(description);
				}
				code = rs.getString(idx++);
				description = rs.getString(idx++);
				if (o.getRentCostPriceList() != null) {
					o.getRentCostPriceList().setCode(code);
					o.getRentCostPriceList().setDescription(description);
				}
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read before the error are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria select by the business unit (BUSINESSUNIT_ID); other names are columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// The I. prefix makes every name refer to the BUINTERNALCALCINFO column rather than to a
		// same-named column of a joined table.
		return "I." + property;
	}
}
