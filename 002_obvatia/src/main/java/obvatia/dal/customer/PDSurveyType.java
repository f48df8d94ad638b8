/*
 * Persists survey types together with their question categories and questions. The type row goes
 * through loadInfo, create and store, and bindValues is shared by insert and update. loadDetails
 * fills the categories and their questions through the two child delegates. After a create or a
 * store, the same delegates write the lists the object holds. getCollection selects types by
 * criteria that name columns directly.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.SurveyType;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.bl.customer.SurveyTypeQuestionCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of SurveyType (SURVEYTYPE).
 */
@Repository
public class PDSurveyType extends PersistenceDelegate<SurveyType> implements IPDSurveyType {

	/**
	 * Column order shared by the insert, the load and readDataIntoObject.
	 */
	private static final String FIELDS = "SURVEYTYPE_ID,CODE,DESCRIPTION,FREQUENCY,ACTIVE,AUTOADDNEWCUSTOMER,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Child delegates called by loadDetails and actionsAfterStorePO; both must be set before
	 * either runs.
	 */
	private IPDSurveyTypeQuestionCategory pdSurveyTypeQuestionCategory;
	private IPDSurveyTypeQuestion pdSurveyTypeQuestion;

	public PDSurveyType() {
		CREATE = "insert into SURVEYTYPE (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update SURVEYTYPE set CODE = ?, DESCRIPTION = ?, FREQUENCY = ?, ACTIVE = ?, AUTOADDNEWCUSTOMER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SURVEYTYPE_ID = ?";
		REMOVE = "delete from SURVEYTYPE where SURVEYTYPE_ID = ?";
		TABLENAME = "SURVEYTYPE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SURVEYTYPE where SURVEYTYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SURVEYTYPE where SURVEYTYPE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SurveyType o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SURVEYTYPE");
		o.setID(id);
		stmt.setLong(1, id);
		// The ID goes at 1 and the seven other columns at 2 to 8; the returned index is not needed
		// because the ID comes first.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SurveyType o, long sysUserID) throws Exception {
		// Starting at 1, bindValues returns 8, the position of the ID in STORE; zero updated rows
		// throws with NO_DATA_FOUND.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SurveyType o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setInt(idx++, o.getFrequency());
		// Flags are written as Y or N, and readDataIntoObject reads anything other than Y as
		// false.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setString(idx++, o.isAutoAddNewCustomer() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SurveyType o) throws Exception {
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

	/** the question categories of the survey type, and the questions of each, which refer to their category */
	@Override
	public void loadDetails(SurveyType o) throws ServerArchipelException {
		// One query loads the categories in ID order, then one query per category loads its
		// questions. Each question gets the loaded category object, so all questions of a category
		// share it, and the list ends up grouped by category in that order.
		ArrayList<SurveyTypeQuestionCategory> categories = pdSurveyTypeQuestionCategory.loadAll(o.getID());
		ArrayList<SurveyTypeQuestion> questions = new ArrayList<SurveyTypeQuestion>();
		for (SurveyTypeQuestionCategory category : categories)
			for (SurveyTypeQuestion question : pdSurveyTypeQuestion.loadAll(category.getID())) {
				question.setSurveyTypeQuestionCategory(category);
				questions.add(question);
			}
		o.setAllSurveyTypeQuestionCategories(categories);
		o.setAllSurveyTypeQuestions(questions);
	}

	@Override
	protected void actionsAfterCreatePO(SurveyType o) throws ServerArchipelException {
		// A new type's children are written the same way as on a store.
		actionsAfterStorePO(o);
	}

	/** the categories and questions the form holds are inserted, changed or deleted as flagged; the categories first, whose IDs the questions take */
	@Override
	protected void actionsAfterStorePO(SurveyType o) throws ServerArchipelException {
		pdSurveyTypeQuestionCategory.storeAll(o.getID(), o.getAllSurveyTypeQuestionCategories());
		pdSurveyTypeQuestion.storeAll(o.getID(), o.getAllSurveyTypeQuestions());
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, SurveyType o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setFrequency(rs.getInt(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setAutoAddNewCustomer("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<SurveyType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SurveyType> result = new ArrayList<SurveyType>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Rows are ordered by ID. After an error, whatever was read before it is returned, if
			// handle returns.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SURVEYTYPE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SURVEYTYPE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID 0 given here is overwritten by the ID from the row.
				SurveyType o = new SurveyType(0);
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<SurveyType> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SurveyType> result = new ArrayList<SurveyType>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in order from position 1 with setObject, so their Java
				// types must suit the driver.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SurveyType o = new SurveyType(0);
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
