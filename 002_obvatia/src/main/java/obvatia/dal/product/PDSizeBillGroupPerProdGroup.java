/*
 * Keeps the size billing groups attached to a product group, each with a surcharge percentage, as
 * child rows. Their product group is supplied as the parent ID during create. The link to a size
 * billing group may be empty, and it is then written and read back as NULL. loadAll lists the rows
 * of one product group and afterwards loads each linked size billing group. getParentID refuses to
 * work on the object alone.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SizeBillGroupPerProdGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The size billing groups of a product group with their surcharge (SIZEBILLGROUPPERPRODGROUP), the children of the product
 * group.
 */
@Repository
public class PDSizeBillGroupPerProdGroup extends PDPOChild<SizeBillGroupPerProdGroup> implements IPDSizeBillGroupPerProdGroup {

	/**
	 * The ID comes first, so create binds it at 1 and bindValues from 2. PRODUCTGROUP_ID is added
	 * only in the insert, as the sixth parameter.
	 */
	private static final String FIELDS = "SIZEBILLGROUPPERPRODGROUP_ID,SIZEBILLINGGROUP_ID,SURCHARGEPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDSizeBillGroupPerProdGroup() {
		// The insert has the five FIELDS columns plus PRODUCTGROUP_ID, hence getParams(6). The
		// update never changes the product group.
		super("insert into SIZEBILLGROUPPERPRODGROUP (" + FIELDS + ",PRODUCTGROUP_ID) values (" + getParams(6) + ")",
				"update SIZEBILLGROUPPERPRODGROUP set SIZEBILLINGGROUP_ID = ?, SURCHARGEPERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " where SIZEBILLGROUPPERPRODGROUP_ID = ?",
				"delete from SIZEBILLGROUPPERPRODGROUP where SIZEBILLGROUPPERPRODGROUP_ID = ?");
		TABLENAME = "SIZEBILLGROUPPERPRODGROUP";
		TABLENAME_ID = "SIZEBILLGROUPPERPRODGROUP_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SIZEBILLGROUPPERPRODGROUP where SIZEBILLGROUPPERPRODGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SIZEBILLGROUPPERPRODGROUP where SIZEBILLGROUPPERPRODGROUP_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, SizeBillGroupPerProdGroup o, long sysUserID) throws Exception {
		// Trace: the ID goes at 1, bindValues fills 2 to 5 and returns 6, and parentID goes at 6.
		long id = getTableNextID(Transaction.getConnection(), "SIZEBILLGROUPPERPRODGROUP");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = bindValues(stmt, 2, o, sysUserID);
		stmt.setLong(idx, parentID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SizeBillGroupPerProdGroup o, long sysUserID) throws Exception {
		// bindValues fills 1 to 4 and returns 5 for the ID. parentID is not bound, so the row
		// keeps its product group.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private int bindValues(PreparedStatement stmt, int idx, SizeBillGroupPerProdGroup o, long sysUserID) throws SQLException {
		// A missing size billing group is written as SQL NULL, typed NUMERIC.
		if (o.getSizeBillingGroup() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getSizeBillingGroup().getID());
		stmt.setInt(idx++, o.getSurchargePercentage());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** loads a single row by its ID */
	@Override
	public void loadInfo(PreparedStatement stmt, SizeBillGroupPerProdGroup o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SizeBillGroupPerProdGroup o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for NULL, so wasNull is what separates an empty column from an ID.
		// This keeps the null written by bindValues as null on reading.
		long sizeBillingGroupID = rs.getLong(idx++);
		o.setSizeBillingGroup(rs.wasNull() ? null : new SizeBillingGroup(sizeBillingGroupID));
		o.setSurchargePercentage(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the object names no product group: it is stored through its product group (storeAll), which gives the parent */
	@Override
	protected long getParentID(PersistentObject po) {
		throw new UnsupportedOperationException("SizeBillGroupPerProdGroup is stored only through its product group");
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object gives the name followed by a trailing space; ID 42 gives
		// "SizeBillGroupPerProdGroup 42".
		return "SizeBillGroupPerProdGroup " + (po == null ? "" : String.valueOf(po.getID()));
	}

	/** @return the size billing groups of the product group, with their code */
	@Override
	public ArrayList<SizeBillGroupPerProdGroup> loadAll(long productGroupID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeBillGroupPerProdGroup> result = new ArrayList<SizeBillGroupPerProdGroup>();
		try {
			// Rows come in ID order. A product group with no rows gives an empty list.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SIZEBILLGROUPPERPRODGROUP where PRODUCTGROUP_ID = ?"
					+ " order by SIZEBILLGROUPPERPRODGROUP_ID");
			stmt.setLong(1, productGroupID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SizeBillGroupPerProdGroup o = new SizeBillGroupPerProdGroup();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The size billing groups are loaded only after the result set and statement are closed,
		// with one loadInfoOf call per row.
		for (SizeBillGroupPerProdGroup o : result)
			loadInfoOf(o.getSizeBillingGroup());
		return result;
	}
}
