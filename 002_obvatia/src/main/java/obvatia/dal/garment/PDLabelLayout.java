/*
 * Maps LabelLayout objects to the LABELLAYOUT table. After each create or store it writes the
 * layout's per-plant engine rows to LABELLAYOUTENGINE and passes its prices to the price delegate.
 * Writes bind the columns in FIELDS order through bindValues, and reads come back through
 * readDataIntoObject, with booleans kept as the strings Y or N. The private select runs a query
 * with selection criteria, one Long or no parameter, and the lookup methods take the first row by
 * CODE through first. All statements run on the current Transaction's connection.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.LabelLayoutEngine;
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
 * Delegate of the label layouts (LABELLAYOUT) and of the layouts configured per plant and label
 * print engine (LABELLAYOUTENGINE).
 */
@Repository
public class PDLabelLayout extends PersistenceDelegate<LabelLayout> implements IPDLabelLayout {

	/**
	 * Ten columns, key first and audit columns last; CREATE, bindValues and readDataIntoObject all
	 * follow this order.
	 */
	private static final String FIELDS = "LABELLAYOUT_ID,CODE,DESCRIPTION,LABELTYPE,DEFAULTLAYOUT,LAYOUTRECEIVEONSTOCK,STERILE,USEDFORPOOL,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Delegate that writes the layout's prices and supplies today's price in getCollection.
	 */
	private IPDLabelLayoutPrice pdLabelLayoutPrice;

	/**
	 * Pairs of selection property and column, searched in order by getDBColumnByProperty.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "description", "DESCRIPTION" }, { "labelType", "LABELTYPE" }, { "defaultLayout", "DEFAULTLAYOUT" }, { "layoutReceiveOnStock", "LAYOUTRECEIVEONSTOCK" }, { "sterile", "STERILE" }, { "usedForPool", "USEDFORPOOL" } };

	public PDLabelLayout() {
		CREATE = "insert into LABELLAYOUT (" + FIELDS + ") values (" + getParams(10) + ")";
		// Nine values, then the key at index 10, which is the order bindValues and store follow.
		STORE = "update LABELLAYOUT set CODE = ?, DESCRIPTION = ?, LABELTYPE = ?, DEFAULTLAYOUT = ?, LAYOUTRECEIVEONSTOCK = ?, STERILE = ?, USEDFORPOOL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LABELLAYOUT_ID = ?";
		REMOVE = "delete from LABELLAYOUT where LABELLAYOUT_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LABELLAYOUT where LABELLAYOUT_ID = ?";
		// Locks the row until the transaction ends and reads who wrote it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LABELLAYOUT where LABELLAYOUT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, LabelLayout o, long sysUserID) throws Exception {
		// The key is fetched and set on the object before binding, so the engine and price writes
		// that follow can use o.getID().
		long id = getTableNextID(Transaction.getConnection(), "LABELLAYOUT");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LabelLayout o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void actionsAfterCreatePO(LabelLayout o) throws ServerArchipelException {
		// Engines are written before prices, and both use the layout ID already set on the object.
		storeEngines(o);
		pdLabelLayoutPrice.storeAll(o);
	}

	@Override
	protected void actionsAfterStorePO(LabelLayout o) throws ServerArchipelException {
		storeEngines(o);
		pdLabelLayoutPrice.storeAll(o);
	}

	/** Writes the layout's engine rows of the session's plant: flagged I inserted, U changed, D deleted. */
	private void storeEngines(LabelLayout o) throws ServerArchipelException {
		// A null list means there is nothing to write. Otherwise each entry is handled on its own,
		// and flags other than I, U and D are skipped.
		if (o.getAllEngines() == null)
			return;
		// Only the engine rows of the plant of the session's current business unit are written.
		long plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
		String key = " PLANT_ID = ? and LABELLAYOUT_ID = ? and LABELPRINTENGINE_ID = ?";
		for (Object obj : o.getAllEngines()) {
			LabelLayoutEngine lle = (LabelLayoutEngine) obj;
			// All three statements take the same four parameters in the same order: default flag,
			// plant, layout, engine. The delete begins with "? is not null", which is always true
			// for the bound Y or N, so it can share the binding code below. For example, an update
			// of a default entry binds Y, plantID, the layout ID and the engine ID.
			String sql = lle.getDbFlag() == 'I' ? "insert into LABELLAYOUTENGINE (DEFAULTLABELLAYOUTENGINE, PLANT_ID, LABELLAYOUT_ID, LABELPRINTENGINE_ID) values (?, ?, ?, ?)"
					: lle.getDbFlag() == 'U' ? "update LABELLAYOUTENGINE set DEFAULTLABELLAYOUTENGINE = ? where" + key
					: lle.getDbFlag() == 'D' ? "delete from LABELLAYOUTENGINE where ? is not null and" + key : null;
			if (sql == null)
				continue;
			PreparedStatement stmt = null;
			// Each engine row gets its own statement, closed each time in finally.
			try {
				stmt = Transaction.getConnection().prepareStatement(sql);
				stmt.setString(1, lle.isDefaultLabelLayoutEngine() ? "Y" : "N");
				stmt.setLong(2, plantID);
				stmt.setLong(3, o.getID());
				stmt.setLong(4, lle.getLabelPrintEngine().getID());
				stmt.executeUpdate();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(stmt);
			}
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, LabelLayout o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setInt(idx++, o.getLabelType());
		// Booleans are written as Y or N, the form readDataIntoObject reads back.
		stmt.setString(idx++, o.isDefaultLayout() ? "Y" : "N");
		stmt.setString(idx++, o.isLayoutReceiveOnStock() ? "Y" : "N");
		stmt.setString(idx++, o.isSterile() ? "Y" : "N");
		stmt.setString(idx++, o.isUsedForPool() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LabelLayout o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, LabelLayout o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setLabelType(rs.getInt(idx++));
		// Any value other than Y, NULL included, reads as false.
		o.setDefaultLayout("Y".equals(rs.getString(idx++)));
		o.setLayoutReceiveOnStock("Y".equals(rs.getString(idx++)));
		o.setSterile("Y".equals(rs.getString(idx++)));
		o.setUsedForPool("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, LabelLayout o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag changes nothing here; every column is always read.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<LabelLayout> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// The criteria are passed to select, which binds them only when the where clause is not
		// null.
		ArrayList<LabelLayout> layouts = select("select " + FIELDS + " from LABELLAYOUT" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc);
		// the table of layouts shows the price of today
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// Each layout causes one price lookup, and all lookups use the same date.
		for (LabelLayout layout : layouts)
			layout.setActualPrice(pdLabelLayoutPrice.getActualPrice(layout.getID(), today));
		return layouts;
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// For example, labelType gives LABELTYPE, while an unlisted name such as LABELLAYOUT_ID is
		// returned unchanged.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	private ArrayList<LabelLayout> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LabelLayout> al = new ArrayList<LabelLayout>();
		try {
			stmt = con.prepareStatement(sql);
			// The argument takes one of three forms: criteria bound by doBindVariables, a Long
			// bound at index 1, or null with no binding. Any other type fails the cast to Long.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID from column 1 is passed to the constructor and then set again by
				// readDataIntoObject.
				LabelLayout o = new LabelLayout(rs.getLong(1));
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

	/** @return the default layout of the label type, or null */
	@Override
	public LabelLayout getDefaultLabelLayout(int labelType) throws ServerArchipelException {
		// The label type is boxed as a Long because select casts its argument to Long.
		return first(select("select " + FIELDS + " from LABELLAYOUT where DEFAULTLAYOUT = 'Y' and LABELTYPE = ? order by CODE", Long.valueOf(labelType)));
	}

	/** @return the layout for labels printed on receive on stock, of the label type (any type when negative), or null */
	@Override
	public LabelLayout getLabelLayoutForReceiveOnStock(int labelType) throws ServerArchipelException {
		// A negative type means no filter on type and no parameter.
		if (labelType < 0) {
			return first(select("select " + FIELDS + " from LABELLAYOUT where LAYOUTRECEIVEONSTOCK = 'Y' order by CODE", null));
		}
		return first(select("select " + FIELDS + " from LABELLAYOUT where LAYOUTRECEIVEONSTOCK = 'Y' and LABELTYPE = ? order by CODE", Long.valueOf(labelType)));
	}

	/** @return the layout configured as default for the label print engine in the plant, or null */
	@Override
	public LabelLayout getDefaultConfiguredLabelLayout(long plantID, long labelPrintEngineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The select list must give the layout's columns in FIELDS order, since
			// readDataIntoObject reads them from column 1 on.
			stmt = con.prepareStatement("select " + getTableFields("LL") + " from LABELLAYOUT LL, LABELLAYOUTENGINE C "
					+ "where C.LABELLAYOUT_ID = LL.LABELLAYOUT_ID and C.PLANT_ID = ? and C.LABELPRINTENGINE_ID = ? "
					+ "and C.DEFAULTLABELLAYOUTENGINE = 'Y'");
			stmt.setLong(1, plantID);
			stmt.setLong(2, labelPrintEngineID);
			rs = stmt.executeQuery();
			// With no configured default the result is null; with several, only the first row
			// returned is used.
			if (!rs.next()) {
				return null;
			}
			LabelLayout ll = new LabelLayout(rs.getLong(1));
			readDataIntoObject(rs, ll, 1);
			return ll;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the layout of the last label printed for the unique item, or -1 */
	@Override
	public long getLayoutForReprintLabels(long uniqueItemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The newest print by CREATIONDATE wins, and among equal dates the one with the higher
			// PRINTQUEUE_ID; rows without a layout are ignored.
			stmt = con.prepareStatement("select LABELLAYOUT_ID from PRINTQUEUE where UNIQUEITEM_LINK_ID = ? and LABELLAYOUT_ID is not null "
					+ "order by CREATIONDATE desc, PRINTQUEUE_ID desc");
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : -1L;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// -1 is also returned after a handled exception, the same value as when no print
			// exists.
			return -1L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private static LabelLayout first(ArrayList<LabelLayout> al) {
		// The lists come ordered by CODE, so this is the layout with the lowest code.
		return al.isEmpty() ? null : al.get(0);
	}
}
