/*
 * Keeps the OR label lines queued per workstation in ORLABELSPERWORKSTATION, one row per
 * sterilization run, product, size and finishing method, each with a quantity still to print. The
 * constructor fills the base's SQL templates, and create, store and loadInfo bind them by
 * position, while getCollection builds its own select from selection criteria. The other writes go
 * through the private execute helper, keyed either by KEY with the run or by WORKSTATION_KEY with
 * the workstation. Every insert and update stamps the system user and the server's current time.
 */
package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
 * The OR labels still to print on a workstation per product, size and finishing method of a
 * sterilization run. A line is found by its sterilization run, product, size and finishing
 * method.
 */
@Repository
public class PDOrLabelsPerWorkstation extends PersistenceDelegate<OrLabelsPerWorkstation> implements IPDOrLabelsPerWorkstation {

	/**
	 * Column order of the insert and the selects here; create binds and readDataIntoObject reads
	 * in exactly this order, positions 1 to 8.
	 */
	private static final String FIELDS = "sterilizationrun_id,workstation_id,product_id,sizedefinition_id,finishingmethod_id,quantity,systemuser_id,timestamp";

	/**
	 * Leaves out the workstation, whereas WORKSTATION_KEY leaves out the sterilization run;
	 * bindKey binds these four columns in this order.
	 */
	private static final String KEY = "sterilizationrun_id = ? and product_id = ? and sizedefinition_id = ? and finishingmethod_id = ?";

	/** the lines of a workstation for a product, size and finishing method */
	private static final String WORKSTATION_KEY = "workstation_id = ? and product_id = ? and sizedefinition_id = ? and finishingmethod_id = ?";

	public PDOrLabelsPerWorkstation() {
		TABLENAME = "ORLABELSPERWORKSTATION";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into ORLABELSPERWORKSTATION (" + FIELDS + ") values (" + getParams(8) + ")";
		// The three set values take positions 1 to 3, so the KEY values start at 4, as store binds
		// them.
		STORE = "update ORLABELSPERWORKSTATION set quantity = ?, systemuser_id = ?, timestamp = ? where " + KEY;
		LOAD = "select " + FIELDS + " from ORLABELSPERWORKSTATION where " + KEY;
	}

	/**
	 * A missing reference binds as 0, so a null product, size or finishing method matches only
	 * rows holding 0.
	 */
	private static long id(PersistentObject po) {
		return po == null ? 0 : po.getID();
	}

	/** binds the key of the line from the index; returns the next index */
	private int bindKey(PreparedStatement stmt, int idx, long sterilizationRunID, OrLabelsPerWorkstation obj) throws SQLException {
		stmt.setLong(idx++, sterilizationRunID);
		stmt.setLong(idx++, id(obj.getProduct()));
		stmt.setLong(idx++, id(obj.getSize()));
		stmt.setLong(idx++, id(obj.getFinishingMethod()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, OrLabelsPerWorkstation obj, int idx) throws SQLException {
		obj.setSterilizationRun(new SterilizationRun(rs.getLong(idx++)));
		long workstationID = rs.getLong(idx++);
		// wasNull refers to the getLong just before it, so it must stay directly after that call;
		// getLong alone would turn a NULL workstation into 0.
		obj.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		obj.setProduct(new Product(rs.getLong(idx++)));
		obj.setSize(new SizeDefinition(rs.getLong(idx++)));
		obj.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
		obj.setQuantity(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, OrLabelsPerWorkstation obj, long sysUserID) throws Exception {
		stmt.setLong(1, id(obj.getSterilizationRun()));
		// A missing workstation is stored as SQL NULL rather than 0, and readDataIntoObject turns
		// it back into null.
		if (obj.getWorkstation() == null)
			stmt.setNull(2, Types.NUMERIC);
		else
			stmt.setLong(2, obj.getWorkstation().getID());
		stmt.setLong(3, id(obj.getProduct()));
		stmt.setLong(4, id(obj.getSize()));
		stmt.setLong(5, id(obj.getFinishingMethod()));
		stmt.setInt(6, obj.getQuantity());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// The table has no ID of its own, so the run's ID is returned as the created object's ID.
		return id(obj.getSterilizationRun());
	}

	@Override
	public void store(PreparedStatement stmt, OrLabelsPerWorkstation obj, long sysUserID) throws Exception {
		stmt.setInt(1, obj.getQuantity());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		bindKey(stmt, 4, id(obj.getSterilizationRun()), obj);
		// No row matched the key: reported as NO_DATA_FOUND instead of passing silently.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OrLabelsPerWorkstation obj) throws Exception {
		bindKey(stmt, 1, id(obj.getSterilizationRun()), obj);
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Only the first row is read; its columns come in FIELDS order from 1.
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<OrLabelsPerWorkstation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// fromreprint (ReprintCleanroomLabelsDialog) marks the list of a reprint, which offers the run's lines as they are
			if (sc != null)
				sc.getAndRemoveCondition("fromreprint");
			String sqlWhere = getSQLWhere(sc);
			// 0 = 0 lets the optional where be appended with and; with no criteria all lines are
			// returned.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ORLABELSPERWORKSTATION where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by product_id, sizedefinition_id, finishingmethod_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<OrLabelsPerWorkstation> lines = new ArrayList<OrLabelsPerWorkstation>();
			while (rs.next()) {
				OrLabelsPerWorkstation line = new OrLabelsPerWorkstation();
				readDataIntoObject(rs, line, 1);
				lines.add(line);
			}
			return lines;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// When the handler returns instead of throwing, the caller gets null, not an empty
			// list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Both spellings of the run property map to the same column; any other property is used
		// unchanged as the column name.
		if (property.equals("sterilizationrun") || property.equals("sterilizationRun"))
			return "STERILIZATIONRUN_ID";
		if (property.equals("workstation"))
			return "WORKSTATION_ID";
		if (property.equals("product"))
			return "PRODUCT_ID";
		return property;
	}

	/** runs the statement with the parameters; @return the number of rows changed */
	private int execute(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind in the given order from position 1 with setObject, so callers must
			// list them in the order of the placeholders.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			return stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns, the result reads as 0 rows changed.
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void removeObject(PersistentObject obj) throws ServerArchipelException {
		OrLabelsPerWorkstation line = (OrLabelsPerWorkstation) obj;
		execute("delete from ORLABELSPERWORKSTATION where " + KEY, id(line.getSterilizationRun()), id(line.getProduct()),
				id(line.getSize()), id(line.getFinishingMethod()));
	}

	/**
	 * Stores the line, found by the sterilization run of the line and the product, size and
	 * finishing method of prevOrLabel (as they were before the change).
	 */
	@Override
	public void updateORLabelForWorkstation(OrLabelsPerWorkstation orLabelsPerWorkstation, OrLabelsPerWorkstation prevOrLabel)
			throws ServerArchipelException {
		OrLabelsPerWorkstation line = orLabelsPerWorkstation;
		// The set part takes the new product, size and finishing method and the where part the old
		// ones, so the key itself can change; moving a line from size 5 to size 7, for example,
		// binds 7 in the set part and 5 in the where.
		execute("update ORLABELSPERWORKSTATION set product_id = ?, sizedefinition_id = ?, finishingmethod_id = ?, quantity = ?, "
				+ "systemuser_id = ?, timestamp = ? where " + KEY, id(line.getProduct()), id(line.getSize()), id(line.getFinishingMethod()),
				line.getQuantity(), getSysUserID(), new Timestamp(System.currentTimeMillis()), id(line.getSterilizationRun()),
				id(prevOrLabel.getProduct()), id(prevOrLabel.getSize()), id(prevOrLabel.getFinishingMethod()));
	}

	/** the labels of the line are printed: the line goes */
	@Override
	public void deleteForPrintLabels(long workstation, long productID, long sizeDefinition, long fmID) throws ServerArchipelException {
		// WORKSTATION_KEY has no run, so this removes the matching lines of every sterilization
		// run on the workstation.
		execute("delete from ORLABELSPERWORKSTATION where " + WORKSTATION_KEY, workstation, productID, sizeDefinition, fmID);
	}

	/** the printing stopped: the quantity is what is left to print */
	@Override
	public void updateForPrintLabels(int quantity, long workstation, long productID, long sizeDefinition, long fmID)
			throws ServerArchipelException {
		// Likewise sets the same quantity on the matching lines of every run for the workstation.
		execute("update ORLABELSPERWORKSTATION set quantity = ?, systemuser_id = ?, timestamp = ? where " + WORKSTATION_KEY, quantity,
				getSysUserID(), new Timestamp(System.currentTimeMillis()), workstation, productID, sizeDefinition, fmID);
	}
}
