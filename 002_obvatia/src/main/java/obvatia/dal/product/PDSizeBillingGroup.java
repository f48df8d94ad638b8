/*
 * Reads and writes size billing groups with a code, a description and a Y/N standard flag. All
 * list reads go through the private select, which binds either selection criteria or one Long ID
 * and builds each object from FIELDS. Besides the criteria list, it finds the standard group and
 * the non-standard groups used by a product's sizes.
 */
package obvatia.dal.product;

import obvatia.bl.product.SizeBillingGroup;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the size billing groups (SIZEBILLINGGROUP). One group is the standard group; the
 * sizes of a product (PRODUCTSIZE) each belong to a group.
 */
@Repository
public class PDSizeBillingGroup extends PersistenceDelegate<SizeBillingGroup> implements IPDSizeBillingGroup {

	/**
	 * The ID comes first. create binds it at 1 and bindValues fills 2 to 6; store binds 1 to 5 and
	 * puts the ID at 6.
	 */
	private static final String FIELDS = "SIZEBILLINGGROUP_ID,CODE,DESCRIPTION,STANDARD,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Property-to-column pairs, searched in order by getDBColumnByProperty.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "description", "DESCRIPTION" }, { "standard", "STANDARD" } };

	public PDSizeBillingGroup() {
		// getParams(6) matches the six FIELDS columns.
		CREATE = "insert into SIZEBILLINGGROUP (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update SIZEBILLINGGROUP set CODE = ?, DESCRIPTION = ?, STANDARD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SIZEBILLINGGROUP_ID = ?";
		REMOVE = "delete from SIZEBILLINGGROUP where SIZEBILLINGGROUP_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SIZEBILLINGGROUP where SIZEBILLINGGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SIZEBILLINGGROUP where SIZEBILLINGGROUP_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SizeBillingGroup o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SIZEBILLINGGROUP");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SizeBillingGroup o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SizeBillingGroup o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// STANDARD is written as the single letter Y or N.
		stmt.setString(idx++, o.isStandard() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeBillingGroup o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, SizeBillingGroup o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		// Anything other than "Y", including NULL, reads as not standard.
		o.setStandard("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SizeBillingGroup o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<SizeBillingGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// A null where clause selects every group. Results are always sorted by CODE.
		return select("select " + FIELDS + " from SIZEBILLINGGROUP" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// For example, "standard" yields "STANDARD", while a name with no pair, such as
		// "SIZEBILLINGGROUP_ID", is returned as it is.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	private ArrayList<SizeBillingGroup> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeBillingGroup> al = new ArrayList<SizeBillingGroup>();
		try {
			stmt = con.prepareStatement(sql);
			// Criteria are bound only if they yield a where clause. A Long is bound at parameter
			// 1, and null binds nothing.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// readDataIntoObject sets the ID again from column 1, along with the other
				// columns.
				SizeBillingGroup o = new SizeBillingGroup(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** @return the standard size billing group, or null */
	@Override
	public SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException {
		// With a null argument, select binds nothing. If several groups are marked Y, the one with
		// the lowest code is returned; if none is marked, the result is null.
		ArrayList<SizeBillingGroup> al = select("select " + FIELDS + " from SIZEBILLINGGROUP where STANDARD = 'Y' order by CODE", null);
		return al.isEmpty() ? null : al.get(0);
	}

	/** @return the groups other than the standard group that sizes of the product belong to */
	@Override
	public ArrayList<SizeBillingGroup> getSpecialSizeBillingGroupsForProduct(long productID) throws ServerArchipelException {
		// nvl counts a NULL STANDARD as N, so such groups are included as special; without it,
		// NULL <> 'Y' would drop them. Because of exists, a group appears once however many of the
		// product's sizes use it. The ID is passed as a Long so that select binds it at parameter
		// 1.
		return select("select " + getTableFields("SBG") + " from SIZEBILLINGGROUP SBG where nvl(SBG.STANDARD, 'N') <> 'Y' "
				+ "and exists (select 1 from PRODUCTSIZE PS where PS.SIZEBILLINGGROUP_ID = SBG.SIZEBILLINGGROUP_ID and PS.PRODUCT_ID = ?) "
				+ "order by SBG.CODE", Long.valueOf(productID));
	}
}
