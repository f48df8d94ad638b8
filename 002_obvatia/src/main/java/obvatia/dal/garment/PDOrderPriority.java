/*
 * Reads and writes order priorities in ORDERPRIORITY and keeps each priority's per-language
 * descriptions in step through the injected DescriptionObjectPDHelper, which is bound to
 * ORDERPRIORITY_DESC once the bean is built. Inserts and updates share bindValues, and every read
 * path (load, loadAll, getCollection and the default lookups) goes through readDataIntoObject, so
 * the column order of FIELDS and READ_FIELDS must match both. A priority's parent is its order
 * type, which is why loadAll and the default lookups filter on ORDERTYPE. Descriptions are written
 * right after each insert or update and loaded for each row read.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.OrderPriority;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.IPDPOChild;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of OrderPriority (ORDERPRIORITY), with its descriptions per language in ORDERPRIORITY_DESC.
 */
@Repository
public class PDOrderPriority extends PDPOChild<OrderPriority> implements IPDOrderPriority {

	/**
	 * The column order fixes the bind positions: create puts the ID at 1 and bindValues fills 2 to
	 * 10, while store fills 1 to 9 and puts the ID at 10, matching the where clause of the update.
	 */
	private static final String FIELDS = "ORDERPRIORITY_ID,STANDARDPRIORITY,SEQUENCENUMBER,PRIORITYCODE,PRIORITYCOLOR,PURCHASECATEGORY,ORDERTYPE,DEFAULTFORREPLACEMENT,SYSTEMUSER_ID,TIMESTAMP";

	/** the columns read: a priority is active (ACTIVE) from its creation on */
	private static final String READ_FIELDS = FIELDS + ",ACTIVE";

	/**
	 * Shared description helper; it must be initialized with its description table before
	 * storeDescriptions or loadDescriptions is called, which initialize below does.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDOrderPriority(DescriptionObjectPDHelper pdDescriptionObject) {
		// The insert takes the ten FIELDS columns and the update sets nine of them by
		// ORDERPRIORITY_ID; ACTIVE is never written by these statements, only read.
		super("insert into ORDERPRIORITY (" + FIELDS + ") values (" + getParams(10) + ")",
				"update ORDERPRIORITY set STANDARDPRIORITY = ?, SEQUENCENUMBER = ?, PRIORITYCODE = ?, PRIORITYCOLOR = ?, PURCHASECATEGORY = ?, ORDERTYPE = ?, DEFAULTFORREPLACEMENT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ORDERPRIORITY_ID = ?",
				"delete from ORDERPRIORITY where ORDERPRIORITY_ID = ?");
		TABLENAME = "ORDERPRIORITY";
		TABLE_FIELDS = READ_FIELDS;
		LOAD = "select " + READ_FIELDS + " from ORDERPRIORITY where ORDERPRIORITY_ID = ?";
		this.pdDescr = pdDescriptionObject;
	}

	@PostConstruct
	public void initialize() {
		// Runs once after construction and injection, so every later description read or write of
		// this delegate targets ORDERPRIORITY_DESC.
		pdDescr.initialize("ORDERPRIORITY_DESC");
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, OrderPriority o, long sysUserID) throws Exception {
		// The new ID is set on the object before binding, so the caller sees it and the
		// descriptions below are stored under it.
		long id = getTableNextID(Transaction.getConnection(), "ORDERPRIORITY");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// Descriptions are written only after the row insert succeeded; an exception from execute
		// skips them.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, OrderPriority o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated means the ID no longer exists; this raises an SQLException carrying the
		// NO_DATA_FOUND code, and the descriptions are then not stored.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, OrderPriority o, long sysUserID) throws SQLException {
		// Flags are stored as 'Y' or 'N'. Example: from idx 2 (create) the nine values land at 2
		// to 10 and 11 is returned; from idx 1 (store) they land at 1 to 9 and 10 is returned for
		// the ID.
		stmt.setString(idx++, o.isStandardPriority() ? "Y" : "N");
		stmt.setShort(idx++, o.getSequenceNumber());
		stmt.setString(idx++, o.getPriorityCode());
		stmt.setString(idx++, o.getPriorityColor());
		stmt.setInt(idx++, o.getPurchaseCategory());
		if (o.getOrderType() == null) {
			// A priority without order type writes SQL NULL, which readDataIntoObject turns back
			// into null through wasNull.
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setInt(idx++, o.getOrderType().getValue());
		}
		stmt.setString(idx++, o.isDefaultForReplacement() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The timestamp written is the server's current time, not the object's own timestamp, and
		// the object is not updated with it.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OrderPriority o) throws Exception {
		ResultSet rs = null;
		try {
			// The single parameter of LOAD is the ID; zero rows raise the same NO_DATA_FOUND
			// SQLException as store.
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

	/** reads the columns of FIELDS from idx on, and the descriptions; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, OrderPriority o, int idx) throws SQLException {
		// Reads eleven columns in READ_FIELDS order, ACTIVE included, so from idx 1 it returns 12.
		o.setID(rs.getLong(idx++));
		o.setStandardPriority("Y".equals(rs.getString(idx++)));
		o.setSequenceNumber(rs.getShort(idx++));
		o.setPriorityCode(rs.getString(idx++));
		o.setPriorityColor(rs.getString(idx++));
		o.setPurchaseCategory(rs.getInt(idx++));
		// getInt yields 0 for SQL NULL, so wasNull is what tells a missing order type apart from a
		// stored 0.
		int orderType = rs.getInt(idx++);
		o.setOrderType(rs.wasNull() ? null : OrderPriority.OrderType.valueOf(orderType));
		o.setDefaultForReplacement("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Only an explicit 'N' makes a priority inactive; NULL or any other value counts as
		// active.
		o.setActive(!"N".equals(rs.getString(idx++)));
		// One description load per row read, so a selection of many priorities makes one extra
		// call per priority.
		o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		OrderPriority.OrderType type = ((OrderPriority) po).getOrderType();
		// A priority without order type reports parent 0; otherwise the order type's value is the
		// parent ID that loadAll matches against ORDERTYPE.
		return type == null ? 0 : type.getValue();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "OrderPriority " + po.getID();
	}

	@Override
	public ArrayList<OrderPriority> loadAll(long parentID) throws ServerArchipelException {
		// Priorities of one order type, ascending by SEQUENCENUMBER.
		return select("select " + READ_FIELDS + " from ORDERPRIORITY where ORDERTYPE = ? order by SEQUENCENUMBER", parentID);
	}

	@Override
	public ArrayList<OrderPriority> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OrderPriority> result = new ArrayList<OrderPriority>();
		try {
			// Without a where clause every priority is returned and no variables are bound; the
			// result is ordered by ORDERPRIORITY_ID.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + READ_FIELDS + " from ORDERPRIORITY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by ORDERPRIORITY_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				OrderPriority o = new OrderPriority();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors are passed to ExceptionHandlerServer.handle; if that call returns, the list
			// built so far is returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** ORDER_TYPE: the order type */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only ORDER_TYPE is mapped here; every other property falls back to the inherited
		// mapping.
		return "ORDER_TYPE".equals(property) ? "ORDERTYPE" : super.getDBColumnByProperty(property);
	}

	/** the objects of the rows of the statement, which selects READ_FIELDS, with the parameters */
	private ArrayList<OrderPriority> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OrderPriority> result = new ArrayList<OrderPriority>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind by position from index 1, in the order given, through setObject.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				OrderPriority o = new OrderPriority();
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

	@Override
	public OrderPriority getDefaultPriority(OrderPriority.OrderType orderType, boolean forReplacement) throws ServerArchipelException {
		ArrayList<OrderPriority> al = null;
		// For a replacement, priorities flagged DEFAULTFORREPLACEMENT are tried first; orderType
		// must be non-null, since its value is read for each query.
		if (forReplacement) {
			al = select("select " + READ_FIELDS + " from ORDERPRIORITY where ORDERTYPE = ? and DEFAULTFORREPLACEMENT = 'Y' order by SEQUENCENUMBER",
					orderType.getValue());
		}
		// Falls back to the standard priority when not for replacement or when no replacement
		// default exists; of several matches the lowest SEQUENCENUMBER wins, so with matches at 3
		// and 7 the one at 3 is returned.
		if (al == null || al.isEmpty()) {
			al = select("select " + READ_FIELDS + " from ORDERPRIORITY where ORDERTYPE = ? and STANDARDPRIORITY = 'Y' order by SEQUENCENUMBER", orderType.getValue());
		}
		return al == null || al.isEmpty() ? null : al.get(0);
	}

	@Override
	public OrderPriority getDefaultPriorityForPurchaseOrderCategory(int purchaseCategory) throws ServerArchipelException {
		// Only purchase-order priorities of that purchase category count, the first by
		// SEQUENCENUMBER; null when none match.
		ArrayList<OrderPriority> al = select("select " + READ_FIELDS + " from ORDERPRIORITY where ORDERTYPE = ? and PURCHASECATEGORY = ? order by SEQUENCENUMBER",
				OrderPriority.OrderType.PURCHASEORDER.getValue(), purchaseCategory);
		return al == null || al.isEmpty() ? null : al.get(0);
	}
}
