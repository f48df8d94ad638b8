/*
 * Persists survey scores. Each row links a customer, a survey date and a survey type question to
 * either a contact person or a free-text name, together with the score. create and store share
 * bindValues, so insert and update bind the same eight columns and differ only in where the ID
 * goes. readDataIntoObject reads rows for both loadInfo and getCollection. getCollection joins the
 * question table only to sort by question number, so criteria name score columns, which
 * getDBColumnByProperty prefixes with the SS alias.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.SurveyScore;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.dal.DbUtils;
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
 * Delegate of SurveyScore (SURVEYSCORE): the score a customer's contact person, or a person named at
 * random, gave to a question of a survey type on the survey date.
 */
@Repository
public class PDSurveyScore extends PersistenceDelegate<SurveyScore> implements IPDSurveyScore {

	/**
	 * Column order shared by the insert, the load and readDataIntoObject.
	 */
	private static final String FIELDS = "SURVEYSCORE_ID,CUSTOMER_ID,SURVEYDATE,SURVEYTYPEQUESTION_ID,CONTACTPERSON_ID,RANDOMSURVEYCONTACTPERSON,SCORE,"
			+ "SYSTEMUSER_ID,TIMESTAMP";

	public PDSurveyScore() {
		CREATE = "insert into SURVEYSCORE (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update SURVEYSCORE set CUSTOMER_ID = ?, SURVEYDATE = ?, SURVEYTYPEQUESTION_ID = ?, CONTACTPERSON_ID = ?, "
				+ "RANDOMSURVEYCONTACTPERSON = ?, SCORE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SURVEYSCORE_ID = ?";
		REMOVE = "delete from SURVEYSCORE where SURVEYSCORE_ID = ?";
		TABLENAME = "SURVEYSCORE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SURVEYSCORE where SURVEYSCORE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SURVEYSCORE where SURVEYSCORE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SurveyScore o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SURVEYSCORE");
		o.setID(id);
		stmt.setLong(1, id);
		// The ID is at 1, and bindValues fills positions 2 to 9.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SurveyScore o, long sysUserID) throws Exception {
		// Starting at 1, bindValues returns 9, the position of the ID in STORE; zero updated rows
		// throws with NO_DATA_FOUND.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SurveyScore o, long sysUserID) throws SQLException {
		// Customer and question must be set, because their IDs are read without a null check.
		stmt.setLong(idx++, o.getCustomer().getID());
		// The date is converted to java.sql.Date; a null date is bound as null.
		stmt.setDate(idx++, o.getSurveyDate() == null ? null : new java.sql.Date(o.getSurveyDate().getTime()));
		stmt.setLong(idx++, o.getSurveyTypeQuestion().getID());
		// A missing contact person, or one with a negative ID, is stored as NULL.
		if (o.getContactPerson() == null || o.getContactPerson().getID() < 0)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getContactPerson().getID());
		stmt.setString(idx++, o.getRandomSurveyContactPerson());
		stmt.setInt(idx++, o.getScore());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SurveyScore o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, SurveyScore o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Customer and question come back as objects holding only their ID.
		o.setCustomer(new Customer(rs.getLong(idx++)));
		o.setSurveyDate(rs.getDate(idx++));
		o.setSurveyTypeQuestion(new SurveyTypeQuestion(rs.getLong(idx++)));
		// wasNull, checked right after this read, tells NULL apart from 0, so a NULL gives no
		// contact person.
		long contactPersonID = rs.getLong(idx++);
		o.setContactPerson(rs.wasNull() ? null : new ContactPerson(contactPersonID));
		o.setRandomSurveyContactPerson(rs.getString(idx++));
		o.setScore(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the scores of the condition (on the columns of SURVEYSCORE, alias SS) in the order of the questions */
	@Override
	public ArrayList<SurveyScore> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// After an error, the list holds whatever was read before it, if handle returns.
		ArrayList<SurveyScore> result = new ArrayList<SurveyScore>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Replacing each comma with ",SS." and putting SS. in front qualifies every column,
			// for example SS.SURVEYSCORE_ID,SS.CUSTOMER_ID. The left join keeps scores that have
			// no matching question row.
			stmt = Transaction.getConnection().prepareStatement("select SS." + FIELDS.replace(",", ",SS.") + " from SURVEYSCORE SS "
					+ "left join SURVEYTYPEQUESTION STQ on STQ.SURVEYTYPEQUESTION_ID = SS.SURVEYTYPEQUESTION_ID"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by STQ.QUESTIONNUMBER, SS.SURVEYSCORE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SurveyScore o = new SurveyScore();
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

	/** the selection criteria name the columns of SURVEYSCORE by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Names that already contain a dot pass through unchanged, such as STQ.QUESTIONNUMBER;
		// CUSTOMER_ID becomes SS.CUSTOMER_ID.
		return property.contains(".") ? property : "SS." + property;
	}
}
