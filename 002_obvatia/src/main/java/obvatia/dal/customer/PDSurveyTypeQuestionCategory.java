/*
 * Persists the question categories of a survey type as children of it. The PDPOChild base class
 * receives the insert, update and delete SQL, and create and store bind them for one category
 * under its parent ID. An update changes only the description; the survey type link is written
 * only at insert. loadAll reads all categories of one survey type ordered by ID, and loadInfo
 * reads one category by its ID.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.customer.SurveyTypeQuestionCategory;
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
 * Delegate of SurveyTypeQuestionCategory (SURVEYTYPEQUESTIONCATEGORY), the question categories of a survey type.
 */
@Repository
public class PDSurveyTypeQuestionCategory extends PDPOChild<SurveyTypeQuestionCategory> implements IPDSurveyTypeQuestionCategory {

	private static final String FIELDS = "SURVEYTYPEQUESTIONCATEGORY_ID,SURVEYTYPE_ID,DESCRIPTION";

	public PDSurveyTypeQuestionCategory() {
		// The insert binds ID, survey type and description; the update binds only the description,
		// then the ID. No user or timestamp columns are kept for categories.
		super("insert into SURVEYTYPEQUESTIONCATEGORY (" + FIELDS + ") values (?, ?, ?)",
				"update SURVEYTYPEQUESTIONCATEGORY set DESCRIPTION = ? where SURVEYTYPEQUESTIONCATEGORY_ID = ?",
				"delete from SURVEYTYPEQUESTIONCATEGORY where SURVEYTYPEQUESTIONCATEGORY_ID = ?");
		LOAD = "select " + FIELDS + " from SURVEYTYPEQUESTIONCATEGORY where SURVEYTYPEQUESTIONCATEGORY_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, SurveyTypeQuestionCategory o, long sysUserID) throws Exception {
		// The new ID is put into the object before the insert, so the object carries it after the
		// call.
		long id = getTableNextID(Transaction.getConnection(), "SURVEYTYPEQUESTIONCATEGORY");
		o.setID(id);
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		stmt.setString(3, o.getDescription());
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SurveyTypeQuestionCategory o, long sysUserID) throws Exception {
		// parentID and sysUserID are not bound here; zero updated rows throws with NO_DATA_FOUND.
		stmt.setString(1, o.getDescription());
		stmt.setLong(2, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SurveyTypeQuestionCategory o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, SurveyTypeQuestionCategory o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The survey type comes back holding only its ID.
		o.setSurveyType(new SurveyType(rs.getLong(idx++)));
		o.setDescription(rs.getString(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The category's survey type must be set, because its ID is read without a check.
		return ((SurveyTypeQuestionCategory) po).getSurveyType().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "SurveyTypeQuestionCategory " + ((SurveyTypeQuestionCategory) po).getDescription();
	}

	@Override
	public ArrayList<SurveyTypeQuestionCategory> loadAll(long parentID) throws ServerArchipelException {
		// One query returns the parent's categories in ID order. After an error, the list read so
		// far is returned, if handle returns.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SurveyTypeQuestionCategory> result = new ArrayList<SurveyTypeQuestionCategory>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SURVEYTYPEQUESTIONCATEGORY where SURVEYTYPE_ID = ? "
					+ "order by SURVEYTYPEQUESTIONCATEGORY_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SurveyTypeQuestionCategory o = new SurveyTypeQuestionCategory();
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
}
