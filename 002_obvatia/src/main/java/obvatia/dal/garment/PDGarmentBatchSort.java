/*
 * Stores the boxes of garment batches in GARMENTBATCHSORT and finds them by batch, customer and
 * sort string. The constructor fills the base class's SQL strings. create assigns the next table
 * ID and, when needed, the next box number of the batch; bindValues and read share the column
 * order of FIELDS. getCollection builds its where clause from up to three equality conditions. Two
 * lookups join boxes with scans to answer which box an item went into and whether a customer has a
 * box in a batch.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.GarmentBatchSort;
import obvatia.dal.DbUtils;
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
 * Delegate of GarmentBatchSort (GARMENTBATCHSORT): the boxes of a garment batch, one per customer and sort string, numbered in
 * the batch.
 */
@Repository
public class PDGarmentBatchSort extends PersistenceDelegate<GarmentBatchSort> implements IPDGarmentBatchSort {

	/**
	 * The column order is shared by CREATE, LOAD, read and getCollection.
	 */
	private static final String FIELDS = "GARMENTBATCHSORT_ID,GARMENTBATCH_ID,SORTSTRING,CUSTOMER_LINK_ID,BOXNUMBER";

	public PDGarmentBatchSort() {
		CREATE = "insert into GARMENTBATCHSORT (" + FIELDS + ") values (" + getParams(5) + ")";
		// The ID comes last, so store binds the four values at 1 to 4 and the ID at 5.
		STORE = "update GARMENTBATCHSORT set GARMENTBATCH_ID = ?, SORTSTRING = ?, CUSTOMER_LINK_ID = ?, BOXNUMBER = ? where GARMENTBATCHSORT_ID = ?";
		REMOVE = "delete from GARMENTBATCHSORT where GARMENTBATCHSORT_ID = ?";
		TABLENAME = "GARMENTBATCHSORT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GARMENTBATCHSORT where GARMENTBATCHSORT_ID = ?";
	}

	/** a new box takes the next number of its batch */
	@Override
	public long create(PreparedStatement stmt, GarmentBatchSort o, long sysUserID) throws Exception {
		// The ID is taken before binding and set on the object, so the caller holds it after the
		// insert.
		long id = getTableNextID(Transaction.getConnection(), "GARMENTBATCHSORT");
		o.setID(id);
		// A box that already has a number keeps it. Otherwise it takes the batch's highest number
		// plus one; for example, a batch with boxes 1, 2 and 5 gives the new box 6. A box without
		// a batch keeps its number.
		if (o.getBoxNumber() <= 0 && o.getGarmentBatch() != null) {
			o.setBoxNumber(SqlHelper.queryLong(0, "select max(BOXNUMBER) from GARMENTBATCHSORT where GARMENTBATCH_ID = ?", o.getGarmentBatch().getID()) + 1);
		}
		stmt.setLong(1, id);
		// The ID sits at 1, so bindValues fills 2 to 5.
		bindValues(stmt, 2, o);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GarmentBatchSort o, long sysUserID) throws Exception {
		// bindValues returns 5, where the ID goes.
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private int bindValues(PreparedStatement stmt, int idx, GarmentBatchSort o) throws SQLException {
		// A missing batch or customer is written as SQL NULL of type NUMERIC.
		if (o.getGarmentBatch() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getGarmentBatch().getID());
		}
		stmt.setString(idx++, o.getSortString());
		if (o.getCustomerLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomerLink().getID());
		}
		stmt.setLong(idx++, o.getBoxNumber());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GarmentBatchSort o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, o);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Columns are read by fixed positions 1 to 5, so this only fits statements that select FIELDS
	 * first. wasNull turns NULL references into null rather than objects with ID 0.
	 */
	private static GarmentBatchSort read(ResultSet rs, GarmentBatchSort o) throws SQLException {
		o.setID(rs.getLong(1));
		long batchID = rs.getLong(2);
		o.setGarmentBatch(rs.wasNull() ? null : new GarmentBatch(batchID));
		o.setSortString(rs.getString(3));
		long customerID = rs.getLong(4);
		o.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerID));
		o.setBoxNumber(rs.getLong(5));
		return o;
	}

	/** selected by garmentbatch, customer and sortString (the scan of a garment into a batch) */
	@Override
	public ArrayList<GarmentBatchSort> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Starting with "1 = 1" lets every condition be appended with " and ".
		StringBuilder sql = new StringBuilder("select " + FIELDS + " from GARMENTBATCHSORT where 1 = 1");
		ArrayList<Object> values = new ArrayList<Object>();
		// Each pair maps a condition name to its column. Conditions under other names are ignored,
		// and each is applied as an equality whatever it holds.
		String[][] columns = { { "garmentbatch", "GARMENTBATCH_ID" }, { "customer", "CUSTOMER_LINK_ID" }, { "sortString", "SORTSTRING" } };
		for (String[] column : columns) {
			// A null criteria object adds no conditions, so every box is returned.
			SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField(column[0]);
			if (co != null) {
				sql.append(" and ").append(column[1]).append(" = ?");
				values.add(co.value);
			}
		}
		ArrayList<GarmentBatchSort> result = new ArrayList<GarmentBatchSort>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Boxes come back in box number order.
			stmt = Transaction.getConnection().prepareStatement(sql.append(" order by BOXNUMBER").toString());
			for (int i = 0; i < values.size(); i++) {
				stmt.setObject(i + 1, values.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new GarmentBatchSort(0)));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the box of the batch that the item was scanned into; 0: none */
	@Override
	public int getBoxNumberInBatchForId(long batchID, long itemID) throws ServerArchipelException {
		// Ordering by scan type places the row of the scan in (0) ahead of the scan out.
		return (int) SqlHelper.queryLong(0, "select GBS.BOXNUMBER from GARMENTBATCHSCAN GBSC, GARMENTBATCHSORT GBS where GBSC.GARMENTBATCH_ID = ?"
				+ " and GBSC.UNIQUEITEM_ID = ? and GBS.GARMENTBATCHSORT_ID = GBSC.GARMENTBATCHSORT_ID order by GBSC.SCANTYPE", batchID, itemID);
	}

	@Override
	public boolean isCustomerScannedInBatch(long batchID, long customerID) throws ServerArchipelException {
		// True when the batch has at least one box for the customer.
		return SqlHelper.queryLong(0, "select count(*) from GARMENTBATCHSORT where GARMENTBATCH_ID = ? and CUSTOMER_LINK_ID = ?", batchID, customerID) > 0;
	}
}
