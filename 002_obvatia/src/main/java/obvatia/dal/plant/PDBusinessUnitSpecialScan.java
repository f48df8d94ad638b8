/*
 * Stores and reads business unit special scans in one table, giving each row a generated ID. The
 * constructor fills the SQL strings of the PersistenceDelegate base class. create and store bind
 * the same value columns through bindValues; create puts the new ID first and store puts it last,
 * in the where clause. loadInfo and getCollection both decode rows with readDataIntoObject, which
 * returns the next column index so getCollection can read the joined product code after them.
 * loadDetails then swaps the ID-only product and special scan for loaded ones.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitSpecialScan;
import obvatia.bl.product.Product;
import obvatia.bl.scan.SpecialScan;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.scan.IPDWorkstationSpecialScans;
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
 * Delegate of BusinessUnitSpecialScan (BUSINESSUNITSPECIALSCAN), the product a special scan of a business unit is
 * invoiced as. The list of a business unit carries the product codes; a loaded one its product and special scan.
 */
@Repository
public class PDBusinessUnitSpecialScan extends PersistenceDelegate<BusinessUnitSpecialScan> implements IPDBusinessUnitSpecialScan {

	/**
	 * The order here is the insert column order and the order readDataIntoObject reads in.
	 * getCollection builds its B.-qualified list by inserting B. after each comma, so every comma
	 * must be followed directly by a column name.
	 */
	private static final String FIELDS = "BUSINESSUNITSPECIALSCAN_ID,BUSINESSUNIT_ID,SPECIALSCAN_ID,PRODUCT_ID,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Used only by loadDetails to fetch the full special scan.
	 */
	private IPDWorkstationSpecialScans pdWorkstationSpecialScans;

	public PDBusinessUnitSpecialScan() {
		// Six placeholders, one per column of FIELDS.
		CREATE = "insert into BUSINESSUNITSPECIALSCAN (" + FIELDS + ") values (" + getParams(6) + ")";
		// The placeholders are the five value columns in FIELDS order, then the ID, matching
		// bindValues followed by setLong(idx).
		STORE = "update BUSINESSUNITSPECIALSCAN set BUSINESSUNIT_ID = ?, SPECIALSCAN_ID = ?, PRODUCT_ID = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where BUSINESSUNITSPECIALSCAN_ID = ?";
		REMOVE = "delete from BUSINESSUNITSPECIALSCAN where BUSINESSUNITSPECIALSCAN_ID = ?";
		TABLENAME = "BUSINESSUNITSPECIALSCAN";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from BUSINESSUNITSPECIALSCAN where BUSINESSUNITSPECIALSCAN_ID = ?";
		// FOR UPDATE locks the selected row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BUSINESSUNITSPECIALSCAN where BUSINESSUNITSPECIALSCAN_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, BusinessUnitSpecialScan o, long sysUserID) throws Exception {
		// The ID is drawn before the insert and set on the object, so the caller holds it
		// afterwards.
		long id = getTableNextID(Transaction.getConnection(), "BUSINESSUNITSPECIALSCAN");
		o.setID(id);
		stmt.setLong(1, id);
		// Values bind from position 2, after the ID.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BusinessUnitSpecialScan o, long sysUserID) throws Exception {
		// Binding from 1 returns 6 (three references, user, timestamp), which is the position of
		// the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, BusinessUnitSpecialScan o, long sysUserID) throws SQLException {
		// A missing reference is bound as a NUMERIC null, otherwise its ID; the order must match
		// FIELDS.
		for (PersistentObject po : new PersistentObject[] { o.getBusinessUnit(), o.getSpecialScan(), o.getProduct() }) {
			stmt.setObject(idx++, po == null ? null : Long.valueOf(po.getID()), Types.NUMERIC);
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp written is the time of binding, not the object's own timestamp.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BusinessUnitSpecialScan o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reading starts at column 1 because LOAD selects exactly FIELDS.
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** the product with its descriptions and the special scan with its stay and transaction type */
	@Override
	public void loadDetails(BusinessUnitSpecialScan o) throws ServerArchipelException {
		// A null product or special scan is left as it is.
		if (o.getProduct() != null) {
			genericLoad(o.getProduct());
		}
		if (o.getSpecialScan() != null) {
			// Replaces the ID-only special scan with the one the workstation delegate returns for
			// that ID.
			o.setSpecialScan(pdWorkstationSpecialScans.getSpecialScan(o.getSpecialScan().getID()));
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, BusinessUnitSpecialScan o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long id = rs.getLong(idx++);
		// wasNull tells a NULL reference apart from ID 0; the same check follows for the special
		// scan and the product.
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setSpecialScan(rs.wasNull() ? null : new SpecialScan(id));
		id = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** @return the rows the criteria select, with the codes of their products */
	@Override
	public ArrayList<BusinessUnitSpecialScan> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BusinessUnitSpecialScan> result = new ArrayList<BusinessUnitSpecialScan>();
		try {
			// When getSQLWhere gives null, the query has no where clause and no values are bound.
			String sqlWhere = getSQLWhere(sc);
			// The left join keeps rows that have no product; P.CODE comes after the six table
			// columns.
			stmt = Transaction.getConnection().prepareStatement("select B." + FIELDS.replace(",", ",B.") + ",P.CODE from BUSINESSUNITSPECIALSCAN B"
					+ " left join PRODUCT P on P.PRODUCT_ID = B.PRODUCT_ID" + (sqlWhere != null ? " where " + sqlWhere : "")
					+ " order by B.BUSINESSUNITSPECIALSCAN_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnitSpecialScan o = new BusinessUnitSpecialScan();
				// readDataIntoObject returns 7 here, which is the index of P.CODE.
				int idx = readDataIntoObject(rs, o, 1);
				if (o.getProduct() != null) {
					o.getProduct().setCode(rs.getString(idx));
				}
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria select by the business unit (BUSINESSUNIT_ID); other names are columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// The B. prefix refers to the alias in getCollection, so a property like BUSINESSUNIT_ID
		// becomes B.BUSINESSUNIT_ID and is valid only in that query.
		return "B." + property;
	}
}
