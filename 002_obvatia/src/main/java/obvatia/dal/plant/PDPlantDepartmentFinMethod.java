/*
 * Links finishing methods to a plant department in PLANTDEPARTMENTFINMETHOD, one row for each
 * pair. The object's ID is the finishing method's ID, and its parent is the department. create,
 * store and remove each bind the pair themselves, in the order their SQL needs, while bindValues
 * fills only the user and timestamp columns. loadAll joins FINISHINGMETHOD to add the method's
 * code and a description in the session's language, and sorts by that code.
 */
package obvatia.dal.plant;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantDepartmentFinMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PlantDepartmentFinMethod (PLANTDEPARTMENTFINMETHOD).
 */
@Repository
public class PDPlantDepartmentFinMethod extends PDPOChild<PlantDepartmentFinMethod> implements IPDPlantDepartmentFinMethod {

	/**
	 * The object's ID is read from FINISHINGMETHOD_ID, the first column; the row has no ID column
	 * of its own.
	 */
	private static final String FIELDS = "FINISHINGMETHOD_ID,PLANTDEPARTMENT_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPlantDepartmentFinMethod() {
		super("insert into PLANTDEPARTMENTFINMETHOD (" + FIELDS + ") values (" + getParams(4) + ")",
				"update PLANTDEPARTMENTFINMETHOD set SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTDEPARTMENT_ID = ? and FINISHINGMETHOD_ID = ?",
				"delete from PLANTDEPARTMENTFINMETHOD where PLANTDEPARTMENT_ID = ? and FINISHINGMETHOD_ID = ?");
		TABLENAME = "PLANTDEPARTMENTFINMETHOD";
		TABLE_FIELDS = FIELDS;
	}

	/** the row's key is the department and the finishing method, whose ID the child takes */
	@Override
	protected long create(PreparedStatement stmt, long parentID, PlantDepartmentFinMethod o, long sysUserID) throws Exception {
		// The caller must set the finishing method's ID on the object beforehand; no new ID is
		// generated here.
		stmt.setLong(1, o.getID());
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return o.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PlantDepartmentFinMethod o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// Placeholders 3 and 4 take the department and then the finishing method, matching the
		// order of the where clause.
		stmt.setLong(idx++, parentID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, PlantDepartmentFinMethod o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		// No deleted row means the pair was not linked; this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PlantDepartmentFinMethod o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantDepartmentFinMethod o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, PlantDepartmentFinMethod o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The department holds only its ID; a null column reads as 0 through getLong.
		o.setPlantDepartment(new PlantDepartment(rs.getLong(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The object must have its department set, whose ID is the parent.
		return ((PlantDepartmentFinMethod) po).getPlantDepartment().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PlantDepartmentFinMethod " + po.getID();
	}

	@Override
	public ArrayList<PlantDepartmentFinMethod> loadAll(long parentID) throws ServerArchipelException {
		// FIELDS.replace prefixes each column with P., giving
		// "P.FINISHINGMETHOD_ID,P.PLANTDEPARTMENT_ID,P.SYSTEMUSER_ID,P.TIMESTAMP". The language ID
		// is passed before the department ID because select binds the parameters by position.
		return select("select P." + FIELDS.replace(",", ",P.") + ", F.CODE, " + getCFsDescriptionSubSelect("P.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
				+ " from PLANTDEPARTMENTFINMETHOD P, FINISHINGMETHOD F where F.FINISHINGMETHOD_ID = P.FINISHINGMETHOD_ID and P.PLANTDEPARTMENT_ID = ? order by F.CODE",
				getSession().getCurrentLanguage().getID(), parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, then the finishing method's code and description, with the parameters */
	private ArrayList<PlantDepartmentFinMethod> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantDepartmentFinMethod> result = new ArrayList<PlantDepartmentFinMethod>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// 0 is only a starting ID; readDataIntoObject overwrites it from the row.
				PlantDepartmentFinMethod o = new PlantDepartmentFinMethod(0);
				int idx = readDataIntoObject(rs, o, 1);
				// The code is column 5 and the description column 6, right after the four FIELDS
				// columns.
				o.setCode(rs.getString(idx++));
				o.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx)));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
