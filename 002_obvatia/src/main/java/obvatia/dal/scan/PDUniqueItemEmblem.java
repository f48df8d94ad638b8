/*
 * Maps UniqueItemEmblem objects to rows of UNIQUEITEMEMBLEM, 18 columns in the order of FIELDS:
 * the ID, fifteen value columns, then the user and time of the last change. The constructor sets
 * the inherited SQL strings, including a row-locking read of the change columns. create, store and
 * loadInfo fill or read the statements prepared from those strings by position, through bind and
 * readDataIntoObject, which must follow FIELDS exactly. Flags are stored as Y/N strings.
 * References to the template line, product, reason, size, stock room location and unique item link
 * are stored as nullable numeric IDs. getCollection filters by criteria whose property names
 * getDBColumnByProperty turns into column names.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemEmblem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
 * The UniqueItemEmblem rows of the UNIQUEITEMEMBLEM table.
 */
@Repository
public class PDUniqueItemEmblem extends PersistenceDelegate<UniqueItemEmblem> implements IPDUniqueItemEmblem {
	private static final String FIELDS = "uniqueitememblem_id, attachedbeforeqty, description, detach, emblemtemplateline_id, emblemtemplatelineid, emblemtype, fromstock, product_id, quantity, requestedqty, returnreason_id, returntostock, sizedefinition_id, stockroomlocation_id, uniqueitem_link_id, systemuser_id, timestamp";

	public PDUniqueItemEmblem() {
		TABLENAME = "UNIQUEITEMEMBLEM";
		TABLENAME_ID = "UNIQUEITEMEMBLEM_ID";
		TABLE_FIELDS = FIELDS;
		// Eighteen placeholders: create binds the ID at 1 and bind fills 2 to 18.
		CREATE = "insert into UNIQUEITEMEMBLEM (" + FIELDS + ") values (" + getParams(18) + ")";
		// Seventeen columns are set and the ID comes last at 18, which is the index bind returns
		// when started at 1.
		STORE = "update UNIQUEITEMEMBLEM set attachedbeforeqty = ?, description = ?, detach = ?, emblemtemplateline_id = ?, emblemtemplatelineid = ?, emblemtype = ?, fromstock = ?, product_id = ?, quantity = ?, requestedqty = ?, returnreason_id = ?, returntostock = ?, sizedefinition_id = ?, stockroomlocation_id = ?, uniqueitem_link_id = ?, systemuser_id = ?, timestamp = ? where uniqueitememblem_id = ?";
		LOAD = "select " + FIELDS + " from UNIQUEITEMEMBLEM where uniqueitememblem_id = ?";
		REMOVE = "delete from UNIQUEITEMEMBLEM where uniqueitememblem_id = ?";
		// The for update clause locks the row while its last user and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from UNIQUEITEMEMBLEM where uniqueitememblem_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, UniqueItemEmblem obj, long sysUserID) throws SQLException {
		// Fifteen value columns plus the user and the timestamp make seventeen, so started at 2
		// this ends at 18 and returns 19; started at 1 it returns 18.
		stmt.setLong(idx++, obj.getAttachedBeforeQty());
		stmt.setString(idx++, obj.getDescription());
		// Flags are written as Y or N, and readDataIntoObject turns only Y back into true.
		stmt.setString(idx++, obj.isDetach() ? "Y" : "N");
		// An absent reference is written as a numeric SQL NULL rather than 0, so the read side can
		// detect it with wasNull.
		if (obj.getEmblemTemplateLine() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getEmblemTemplateLine().getID());
		// This column is a plain long next to the nullable reference column before it, and it is
		// always bound with a value.
		stmt.setLong(idx++, obj.getEmblemTemplateLineID());
		stmt.setInt(idx++, obj.getEmblemType());
		stmt.setString(idx++, obj.isFromStock() ? "Y" : "N");
		if (obj.getProduct() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getProduct().getID());
		stmt.setLong(idx++, obj.getQuantity());
		stmt.setLong(idx++, obj.getRequestedQty());
		if (obj.getReturnReason() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getReturnReason().getID());
		stmt.setString(idx++, obj.isReturnToStock() ? "Y" : "N");
		if (obj.getSizeDefinition() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getSizeDefinition().getID());
		if (obj.getStockRoomLocation() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getStockRoomLocation().getID());
		if (obj.getUniqueItemLink() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getUniqueItemLink().getID());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at bind time, not a value carried by the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UniqueItemEmblem obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setAttachedBeforeQty(rs.getLong(idx++));
		obj.setDescription(rs.getString(idx++));
		// Any value other than Y, including NULL, reads as false.
		obj.setDetach("Y".equals(rs.getString(idx++)));
		long emblemTemplateLineID = rs.getLong(idx++);
		// getLong gives 0 for SQL NULL, so wasNull, checked straight after this column's read,
		// decides between null and an object built from the ID alone.
		obj.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(emblemTemplateLineID));
		obj.setEmblemTemplateLineID(rs.getLong(idx++));
		obj.setEmblemType(rs.getInt(idx++));
		obj.setFromStock("Y".equals(rs.getString(idx++)));
		long productID = rs.getLong(idx++);
		obj.setProduct(rs.wasNull() ? null : new Product(productID));
		obj.setQuantity(rs.getLong(idx++));
		obj.setRequestedQty(rs.getLong(idx++));
		long returnReasonID = rs.getLong(idx++);
		obj.setReturnReason(rs.wasNull() ? null : new ReasonCode(returnReasonID));
		obj.setReturnToStock("Y".equals(rs.getString(idx++)));
		long sizeDefinitionID = rs.getLong(idx++);
		obj.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long stockRoomLocationID = rs.getLong(idx++);
		obj.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(stockRoomLocationID));
		long uniqueItemLinkID = rs.getLong(idx++);
		obj.setUniqueItemLink(rs.wasNull() ? null : new UniqueItemLink(uniqueItemLinkID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, UniqueItemEmblem obj, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "UNIQUEITEMEMBLEM");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemEmblem obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means there is no row with this ID, which is signalled with
		// NO_DATA_FOUND as the vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemEmblem obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<UniqueItemEmblem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The clause where 0 = 0 lets select append the criteria with and, without checking
		// whether a where clause already exists.
		return select("select " + FIELDS + " from UNIQUEITEMEMBLEM where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<UniqueItemEmblem> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Null criteria mean no filter: all rows, ordered by ID.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by uniqueitememblem_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<UniqueItemEmblem> result = new ArrayList<UniqueItemEmblem>();
			while (rs.next()) {
				// The object is built with 0, and readDataIntoObject then sets its ID from column
				// 1.
				UniqueItemEmblem obj = new UniqueItemEmblem(0);
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If handle returns instead of throwing, the caller gets null, not an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Property names are compared exactly, so case matters, and a null property throws
		// NullPointerException.
		if (property.equals("id"))
			return "UNIQUEITEMEMBLEM.UNIQUEITEMEMBLEM_ID";
		if (property.equals("attachedBeforeQty"))
			return "UNIQUEITEMEMBLEM.ATTACHEDBEFOREQTY";
		if (property.equals("description"))
			return "UNIQUEITEMEMBLEM.DESCRIPTION";
		if (property.equals("detach"))
			return "UNIQUEITEMEMBLEM.DETACH";
		// Reference properties map to their _ID columns; emblemTemplateLine and
		// emblemTemplateLineID go to two different columns.
		if (property.equals("emblemTemplateLine"))
			return "UNIQUEITEMEMBLEM.EMBLEMTEMPLATELINE_ID";
		if (property.equals("emblemTemplateLineID"))
			return "UNIQUEITEMEMBLEM.EMBLEMTEMPLATELINEID";
		if (property.equals("emblemType"))
			return "UNIQUEITEMEMBLEM.EMBLEMTYPE";
		if (property.equals("fromStock"))
			return "UNIQUEITEMEMBLEM.FROMSTOCK";
		if (property.equals("product"))
			return "UNIQUEITEMEMBLEM.PRODUCT_ID";
		if (property.equals("quantity"))
			return "UNIQUEITEMEMBLEM.QUANTITY";
		if (property.equals("requestedQty"))
			return "UNIQUEITEMEMBLEM.REQUESTEDQTY";
		if (property.equals("returnReason"))
			return "UNIQUEITEMEMBLEM.RETURNREASON_ID";
		if (property.equals("returnToStock"))
			return "UNIQUEITEMEMBLEM.RETURNTOSTOCK";
		if (property.equals("sizeDefinition"))
			return "UNIQUEITEMEMBLEM.SIZEDEFINITION_ID";
		if (property.equals("stockRoomLocation"))
			return "UNIQUEITEMEMBLEM.STOCKROOMLOCATION_ID";
		if (property.equals("uniqueItemLink"))
			return "UNIQUEITEMEMBLEM.UNIQUEITEM_LINK_ID";
		// Any other name is returned unchanged and used as the column name as it stands.
		return property;
	}

	/** @return the emblems that match the criteria (for one unique item: its unique item link) */
	@Override
	public ArrayList getCollectionForUI(SelectionCriteria sc) throws ServerArchipelException {
		// Returns the same rows in the same order as getCollection, as a raw ArrayList.
		return getCollection(sc);
	}
}
