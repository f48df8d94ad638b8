/*
 * Persists REFERENCEWEIGHINGDETAILS rows, the per-product and per-size piece weights and
 * quantities of a reference weighing, as its children through PDPOChild. create and store share
 * bind, which places the parent ID last, matching both the insert column order and the update's
 * set list. loadAll selects one weighing's details through selection criteria and getCollection,
 * then loads each detail's product link, size definition link and finishing method. getPieceWeight
 * looks across all reference weighings for the latest positive piece weight of a product and size.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The ReferenceWeighingDetails rows of the REFERENCEWEIGHINGDETAILS table, stored with their reference weighing.
 */
@Repository
public class PDReferenceWeighingDetails extends PDPOChild<ReferenceWeighingDetails> implements IPDReferenceWeighingDetails {
	/**
	 * The reference weighing ID is the last column, matching the last value bind sets and the last
	 * one readDataIntoObject reads.
	 */
	private static final String FIELDS = "referenceweighingdetails_id, finishingmethod_id, pieceweight, productlink_id, quantity, sizedefinitionlink_id, systemuser_id, timestamp, referenceweighing_id";

	public PDReferenceWeighingDetails() {
		// Nine placeholders: the ID, then the eight that bind fills.
		super("insert into REFERENCEWEIGHINGDETAILS (" + FIELDS + ") values (" + getParams(9) + ")",
				"update REFERENCEWEIGHINGDETAILS set finishingmethod_id = ?, pieceweight = ?, productlink_id = ?, quantity = ?, sizedefinitionlink_id = ?, systemuser_id = ?, timestamp = ?, referenceweighing_id = ? where referenceweighingdetails_id = ?",
				"delete from REFERENCEWEIGHINGDETAILS where referenceweighingdetails_id = ?");
		TABLENAME = "REFERENCEWEIGHINGDETAILS";
		TABLENAME_ID = "REFERENCEWEIGHINGDETAILS_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from REFERENCEWEIGHINGDETAILS where referenceweighingdetails_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from REFERENCEWEIGHINGDETAILS where referenceweighingdetails_id = ? for update";
	}

	/** binds the columns after the ID, the user, the time of the change and the reference weighing; returns the next index */
	private int bind(PreparedStatement stmt, int idx, long parentID, ReferenceWeighingDetails obj, long sysUserID) throws SQLException {
		// Null links are stored as NULL and read back as null through wasNull.
		if (obj.getFinishingMethod() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getFinishingMethod().getID());
		// Piece weight and quantity are primitives, so they are never NULL in the row.
		stmt.setDouble(idx++, obj.getPieceWeight());
		if (obj.getProductLink() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getProductLink().getID());
		stmt.setInt(idx++, obj.getQuantity());
		if (obj.getSizeDefinitionLink() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getSizeDefinitionLink().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// The parent comes after the timestamp, in FIELDS order.
		stmt.setLong(idx++, parentID);
		// Eight placeholders are filled, so a start of 2 returns 10.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ReferenceWeighingDetails obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long finishingMethodID = rs.getLong(idx++);
		obj.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		obj.setPieceWeight(rs.getDouble(idx++));
		long productLinkID = rs.getLong(idx++);
		obj.setProductLink(rs.wasNull() ? null : new ProductLink(productLinkID));
		obj.setQuantity(rs.getInt(idx++));
		long sizeDefinitionLinkID = rs.getLong(idx++);
		obj.setSizeDefinitionLink(rs.wasNull() ? null : new SizeDefinitionLink(sizeDefinitionLinkID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		// The reference weighing is not checked with wasNull; a NULL column gives a weighing with
		// ID 0, since getLong returns 0.
		obj.setReferenceWeighing(new ReferenceWeighing(rs.getLong(idx++)));
		return idx;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ReferenceWeighingDetails obj, long sysUserID) throws Exception {
		// The ID is set on the object before the insert, so the caller sees it afterwards.
		long id = getTableNextID(Transaction.getConnection(), "REFERENCEWEIGHINGDETAILS");
		obj.setID(id);
		stmt.setLong(1, id);
		// The parent comes from PDPOChild's parentID, not from the object's own reference
		// weighing.
		bind(stmt, 2, parentID, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ReferenceWeighingDetails obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, parentID, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the row is gone, reported with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ReferenceWeighingDetails obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// LOAD selects FIELDS in order, so reading starts at column 1.
			readDataIntoObject(rs, obj, 1);
		} finally {
			// Only the result set is closed; the statement is owned by the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ReferenceWeighing referenceWeighing = ((ReferenceWeighingDetails) po).getReferenceWeighing();
		// A detail with no reference weighing yields -1.
		return referenceWeighing == null ? -1 : referenceWeighing.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ReferenceWeighingDetails " + po.getID();
	}

	@Override
	public ArrayList<ReferenceWeighingDetails> loadAll(long parentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// "referenceWeighing" is the property that getDBColumnByProperty maps to the
		// REFERENCEWEIGHING_ID column.
		sc.addCondition("referenceWeighing", 1, parentID, 9);
		ArrayList<ReferenceWeighingDetails> details = getCollection(sc);
		// with the codes and descriptions that the grid shows
		for (ReferenceWeighingDetails detail : details == null ? new ArrayList<ReferenceWeighingDetails>() : details)
			loadInfoOf(detail.getProductLink(), detail.getSizeDefinitionLink(), detail.getFinishingMethod());
		return details;
	}

	@Override
	public ArrayList<ReferenceWeighingDetails> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// "0 = 0" lets select append " and " plus the criteria unconditionally.
		return select("select " + FIELDS + " from REFERENCEWEIGHINGDETAILS where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<ReferenceWeighingDetails> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// Rows always come in detail ID order.
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by referenceweighingdetails_id");
			// Values are bound only when where text was appended.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ReferenceWeighingDetails> result = new ArrayList<ReferenceWeighingDetails>();
			while (rs.next()) {
				ReferenceWeighingDetails obj = new ReferenceWeighingDetails();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If handle returns instead of throwing, the caller gets null, which loadAll
			// tolerates.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Properties map to table-qualified columns; a name not listed is returned unchanged.
		if (property.equals("id"))
			return "REFERENCEWEIGHINGDETAILS.REFERENCEWEIGHINGDETAILS_ID";
		if (property.equals("finishingMethod"))
			return "REFERENCEWEIGHINGDETAILS.FINISHINGMETHOD_ID";
		if (property.equals("pieceWeight"))
			return "REFERENCEWEIGHINGDETAILS.PIECEWEIGHT";
		if (property.equals("productLink"))
			return "REFERENCEWEIGHINGDETAILS.PRODUCTLINK_ID";
		if (property.equals("quantity"))
			return "REFERENCEWEIGHINGDETAILS.QUANTITY";
		if (property.equals("sizeDefinitionLink"))
			return "REFERENCEWEIGHINGDETAILS.SIZEDEFINITIONLINK_ID";
		if (property.equals("referenceWeighing"))
			return "REFERENCEWEIGHINGDETAILS.REFERENCEWEIGHING_ID";
		return property;
	}

	/** @return the piece weight of the product and size from the latest reference weighing that weighed it, or 0 */
	@Override
	public double getPieceWeight(long productID, long sizeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only positive piece weights count. Rows are ordered by newest weighing date first,
			// then by higher detail ID, and the first row wins. For example, with 0.25 on an
			// earlier weighing and 0.3 on a later one, the result is 0.3. If the later entry is 0,
			// it is skipped and 0.25 is returned.
			stmt = Transaction.getConnection().prepareStatement("select d.pieceweight from REFERENCEWEIGHINGDETAILS d, REFERENCEWEIGHING w"
					+ " where w.referenceweighing_id = d.referenceweighing_id and d.productlink_id = ? and d.sizedefinitionlink_id = ? and d.pieceweight > 0"
					+ " order by w.weighingdate desc, d.referenceweighingdetails_id desc");
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeID);
			rs = stmt.executeQuery();
			// No matching row returns 0, the same value as a handled failure, so callers cannot
			// tell the two apart.
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
