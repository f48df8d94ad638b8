/*
 * Maps SupplierModel objects to rows of SUPPLIERMODEL: create and store bind through bindValues,
 * and readDataIntoObject reads the FIELDS columns back for loadInfo and getCollection.
 * dynamicGetCollection builds its own query with optional exists-subqueries and a row range,
 * adding each supplier's number and name from SUPPLIER to the models it reads. Its placeholders
 * must be bound in the order their text is added. getDBColumnByProperty turns a few
 * selection-criteria names into columns or expressions.
 */
package obvatia.dal.product;

import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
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
 * Delegate of SupplierModel (SUPPLIERMODEL).
 */
@Repository
public class PDSupplierModel extends PersistenceDelegate<SupplierModel> implements IPDSupplierModel {

	/**
	 * Nine columns, in the order of CREATE's placeholders and readDataIntoObject's reads;
	 * dynamicGetCollection reads its two extra columns right after them.
	 */
	private static final String FIELDS = "SUPPLIERMODEL_ID,CODE,DESCRIPTION,SUPPLIER_ID,DATEACTIVE,DATEINACTIVE,REMARK,SYSTEMUSER_ID,TIMESTAMP";

	public PDSupplierModel() {
		// getParams(9) gives the ID and the eight values of bindValues.
		CREATE = "insert into SUPPLIERMODEL (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update SUPPLIERMODEL set CODE = ?, DESCRIPTION = ?, SUPPLIER_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUPPLIERMODEL_ID = ?";
		REMOVE = "delete from SUPPLIERMODEL where SUPPLIERMODEL_ID = ?";
		TABLENAME = "SUPPLIERMODEL";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SUPPLIERMODEL where SUPPLIERMODEL_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIERMODEL where SUPPLIERMODEL_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SupplierModel o, long sysUserID) throws Exception {
		// The ID from getTableNextID is set on o and bound at 1; the values go to 2 to 9.
		long id = getTableNextID(Transaction.getConnection(), "SUPPLIERMODEL");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SupplierModel o, long sysUserID) throws Exception {
		// bindValues returns 9, the placeholder for SUPPLIERMODEL_ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID, and this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SupplierModel o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// Only the supplier's ID is stored; a model without a supplier gets NULL.
		if (o.getSupplier() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSupplier().getID());
		}
		// A null date becomes SQL NULL; the dates are bound as Timestamps.
		stmt.setTimestamp(idx++, o.getDateActive() == null ? null : new java.sql.Timestamp(o.getDateActive().getTime()));
		stmt.setTimestamp(idx++, o.getDateInactive() == null ? null : new java.sql.Timestamp(o.getDateInactive().getTime()));
		stmt.setString(idx++, o.getRemark());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SupplierModel o) throws Exception {
		ResultSet rs = null;
		try {
			// Only the result set is closed; the statement belongs to the caller.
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
	public int readDataIntoObject(ResultSet rs, SupplierModel o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		// wasNull tells a NULL SUPPLIER_ID from 0; the new Supplier carries only the ID, and
		// dynamicGetCollection adds the number and name.
		long supplierID = rs.getLong(idx++);
		o.setSupplier(rs.wasNull() ? null : new Supplier(supplierID));
		o.setDateActive(rs.getDate(idx++));
		o.setDateInactive(rs.getDate(idx++));
		o.setRemark(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<SupplierModel> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplierModel> result = new ArrayList<SupplierModel>();
		try {
			// "onlyactive" is no column: it keeps the rows active today
			SelectionCriteria.ConditionObject onlyActive = sc.getAndRemoveCondition("onlyactive");
			// onlyactive is taken out before getSQLWhere, so it becomes the date condition below
			// rather than a column condition.
			String sqlWhere = getSQLWhere(sc);
			// The date condition has no placeholders, so binding is unaffected. For example,
			// DATEACTIVE yesterday with DATEINACTIVE tomorrow passes, while DATEINACTIVE yesterday
			// does not.
			if (onlyActive != null && ((Boolean) onlyActive.value).booleanValue())
				sqlWhere = (sqlWhere != null ? sqlWhere + " and " : "") + "DATEACTIVE <= SYSDATE and (DATEINACTIVE is null or DATEINACTIVE > SYSDATE)";
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SUPPLIERMODEL"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SUPPLIERMODEL_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierModel o = new SupplierModel();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the list holds the rows read before the failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The supplier models of the supplier product range (SupplierModelsTable) with their supplier's number and name: the
	 * conditions SUPPLIER and SUPPLIERMODEL, AGGSUPPLIERPRODUCT (the models of the supplier product), LAUNDRYPRODUCT (the
	 * models of a supplier product linked to a size of the laundry product) and onlyactive (the models active today). With a
	 * row range, a count select (begin row 0) gives the number of rows, else the rows of the range; by code.
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		// These three are removed first, so getSQLWhere turns only the remaining conditions into
		// SQL; each of the three becomes fixed text below.
		SelectionCriteria.ConditionObject onlyActive = sc.getAndRemoveCondition("onlyactive");
		SelectionCriteria.ConditionObject aggSupplierProduct = sc.getAndRemoveCondition("AGGSUPPLIERPRODUCT");
		SelectionCriteria.ConditionObject laundryProduct = sc.getAndRemoveCondition("LAUNDRYPRODUCT");
		String sqlWhere = getSQLWhere(sc);
		// The '1 = 1' lets every optional part start with ' and'. Placeholders appear in this
		// order: the AGGSUPPLIERPRODUCT ID, the LAUNDRYPRODUCT ID, then those of sqlWhere, and the
		// binding below follows that order.
		String fromWhere = " from SUPPLIERMODEL where 1 = 1"
				+ (aggSupplierProduct == null ? "" : " and exists (select 1 from AGGSUPPLIERPRODUCT ASP where ASP.SUPPLIERMODEL_ID = SUPPLIERMODEL.SUPPLIERMODEL_ID"
						+ " and ASP.AGGSUPPLIERPRODUCT_ID = ?)")
				+ (laundryProduct == null ? "" : " and exists (select 1 from AGGSUPPLIERPRODUCT ASP, AGGSUPPLIERPRODUCTSIZE AGGSPS, PRODSIZEAGGSUPPLPRODSIZE PS"
						+ " where ASP.SUPPLIERMODEL_ID = SUPPLIERMODEL.SUPPLIERMODEL_ID and AGGSPS.AGGSUPPLIERPRODUCT_ID = ASP.AGGSUPPLIERPRODUCT_ID"
						+ " and PS.AGGSUPPLIERPRODUCTSIZE_ID = AGGSPS.AGGSUPPLIERPRODUCTSIZE_ID and PS.PRODUCT_ID = ?)")
				+ (onlyActive != null && ((Boolean) onlyActive.value).booleanValue() ? " and DATEACTIVE <= SYSDATE and (DATEINACTIVE is null or DATEINACTIVE > SYSDATE)" : "")
				+ (sqlWhere != null ? " and " + sqlWhere : "");
		// The two scalar subqueries put SUPPLIERNUMBER and SUPPLIERNAME at columns 10 and 11,
		// right after the nine of FIELDS; ordering by CODE and then by ID keeps equal codes in a
		// fixed order.
		String statement = "select " + FIELDS + ", (select S.SUPPLIERNUMBER from SUPPLIER S where S.SUPPLIER_ID = SUPPLIERMODEL.SUPPLIER_ID) SUPPLIERNUMBER"
				+ ", (select S.NAME from SUPPLIER S where S.SUPPLIER_ID = SUPPLIERMODEL.SUPPLIER_ID) SUPPLIERNAME" + fromWhere + " order by CODE, SUPPLIERMODEL_ID";
		// without a row range all rows
		boolean paged = sc.getBeginRow() >= 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			// With a range, persistenceDelegateHelper.prepareDynamicSql builds the statement from
			// the criteria, fromWhere and the full statement; without one, the full statement runs
			// as it is.
			stmt = Transaction.getConnection().prepareStatement(paged
					? persistenceDelegateHelper.prepareDynamicSql(sc, fromWhere, null, "SUPPLIERMODEL_ID", this, statement) : statement);
			// Binding follows the placeholder order of fromWhere. For example, with both subquery
			// conditions and a SUPPLIER condition, the two product IDs go to 1 and 2 and
			// doBindVariables starts at 3.
			int index = 1;
			if (aggSupplierProduct != null)
				stmt.setObject(index++, aggSupplierProduct.value);
			if (laundryProduct != null)
				stmt.setObject(index++, laundryProduct.value);
			if (sqlWhere != null)
				doBindVariables(index, stmt, sc);
			// The range values are bound after all condition values.
			if (paged)
				doBindRowLoadVariables(stmt, sc);
			rs = stmt.executeQuery();
			// A count select returns a list holding one Long, the row count, instead of models;
			// with no row, the list is empty. The finally block still closes rs and stmt.
			if (paged && isCountSelect(sc)) {
				if (rs.next())
					result.add(Long.valueOf(rs.getLong(1)));
				return result;
			}
			while (rs.next()) {
				SupplierModel o = new SupplierModel();
				// readDataIntoObject returns 10, the SUPPLIERNUMBER column; SUPPLIERNAME is at 11.
				int idx = readDataIntoObject(rs, o, 1);
				// A model whose SUPPLIER_ID is NULL has no supplier, so the two extra columns are
				// not read.
				if (o.getSupplier() != null) {
					o.getSupplier().setSupplierNumber(rs.getInt(idx));
					o.getSupplier().setName(rs.getString(idx + 1));
				}
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the list holds the rows read before the failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the column of a name of the search field's selection criteria; other names are columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// For example, SUPPLIER and filterForSupplier both give SUPPLIER_ID, SUPPLIERMODELCODE
		// gives upper(CODE), and a name such as REMARK passes through unchanged.
		if (property.equals("SUPPLIER") || property.equals("filterForSupplier"))
			return "SUPPLIER_ID";
		if (property.equals("SUPPLIERMODEL"))
			return "SUPPLIERMODEL_ID";
		if (property.equals("SUPPLIERMODELCODE"))
			return "upper(CODE)";
		if (property.equals("SUPPLIERMODELDESCRIPTION"))
			return "DESCRIPTION";
		return property;
	}
}
