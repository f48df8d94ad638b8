/*
 * Maps CommunicationMethod objects to COMMUNICATIONMETHOD rows, each holding a code and a Y/N
 * default flag. Their translated descriptions are kept through a DescriptionObjectPDHelper set up
 * for COMMUNICATIONMETHOD_DESC. The constructor sets the inherited SQL strings, and initialize
 * hands the helper its table once the bean is built. Loads read the row and then its descriptions,
 * and writes store the row and then all descriptions under the same ID. getCollection can instead
 * attach only the description in the session's language to each method.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CommunicationMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence of the communication methods (table COMMUNICATIONMETHOD, descriptions in COMMUNICATIONMETHOD_DESC).
 */
@Repository
public class PDCommunicationMethod extends PersistenceDelegate<CommunicationMethod> implements IPDCommunicationMethod {

	/**
	 * Helper that reads and writes descriptions by method ID; initialize gives it its table name.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDCommunicationMethod(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		TABLENAME = "COMMUNICATIONMETHOD";
		TABLE_FIELDS = "COMMUNICATIONMETHOD_ID,CODE,DEFAULTVALUE,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from COMMUNICATIONMETHOD where COMMUNICATIONMETHOD_ID = ? ";
		CREATE = "insert into COMMUNICATIONMETHOD (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update COMMUNICATIONMETHOD set CODE = ?, DEFAULTVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COMMUNICATIONMETHOD_ID = ? ";
		REMOVE = "delete from COMMUNICATIONMETHOD where COMMUNICATIONMETHOD_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COMMUNICATIONMETHOD where COMMUNICATIONMETHOD_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs after construction and injection and passes the helper the description table.
		pdDescr.initialize("COMMUNICATIONMETHOD_DESC");
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CommunicationMethod method, int idx) throws SQLException {
		method.setID(rs.getLong(idx++));
		method.setCode(rs.getString(idx++));
		// DEFAULTVALUE Y means default; N, NULL or other values read as false. Five columns are
		// read, so the result is 6 when idx is 1.
		method.setDefault("Y".equals(rs.getString(idx++)));
		method.setSystemUserID(rs.getLong(idx++));
		method.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CommunicationMethod method) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, method.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, method, 1);
			// Descriptions are read only after the row is found, keyed by the method's ID.
			method.setAllDescriptions(pdDescr.loadDescriptions(method.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** the methods of the criteria; with loadOnlyCurrentDescription (the thinner combo) only the description of the session's language */
	@Override
	public ArrayList<CommunicationMethod> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The flag is taken out of the criteria before the where clause is built. It therefore
		// acts as a loading option, not as a column condition.
		SelectionCriteria.ConditionObject onlyCurrent = sc == null ? null : sc.getAndRemoveCondition("loadOnlyCurrentDescription");
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from COMMUNICATIONMETHOD "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by COMMUNICATIONMETHOD.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			// Only a value equal to Boolean.TRUE selects the thin path; false, null or any other
			// value loads all descriptions.
			if (onlyCurrent != null && Boolean.TRUE.equals(onlyCurrent.value)) {
				ArrayList<CommunicationMethod> list = readList(stmt, false);
				// Each method gets one description, the one for the session's current language. It
				// is fetched by method ID and language ID and added to the object.
				for (CommunicationMethod method : list)
					method.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(),
							pdDescr.getDescription(method.getID(), getSession().getCurrentLanguage().getID())));
				return list;
			}
			return readList(stmt, true);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * With allDescriptions false only the row fields are filled. With true the helper is asked for
	 * every description of each row in turn.
	 */
	private ArrayList<CommunicationMethod> readList(PreparedStatement stmt, boolean allDescriptions) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<CommunicationMethod> list = new ArrayList<CommunicationMethod>();
			while (rs.next()) {
				CommunicationMethod method = new CommunicationMethod();
				readDataIntoObject(rs, method, 1);
				if (allDescriptions)
					method.setAllDescriptions(pdDescr.loadDescriptions(method.getID()));
				list.add(method);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * The row is written first and the descriptions after, using id; on create this is the newly
	 * fetched ID, so new descriptions point at the new row. Store binds code 1, default 2, user 3,
	 * time 4, ID 5.
	 */
	private long createOrStore(PreparedStatement stmt, CommunicationMethod method, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = method.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "COMMUNICATIONMETHOD");
			method.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, method.getCode());
		stmt.setString(index++, method.isDefault() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// An update matching no row raises NO_DATA_FOUND before any description is written.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		method.setSystemUserID(sysUserID);
		method.setTimestamp(timestamp);
		pdDescr.storeDescriptions(id, sysUserID, method.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, CommunicationMethod method, long sysUserID) throws Exception {
		return createOrStore(stmt, method, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CommunicationMethod method, long sysUserID) throws Exception {
		createOrStore(stmt, method, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only ID and code are mapped; any other name throws IllegalArgumentException.
		if (property.equals("ID"))
			return "COMMUNICATIONMETHOD.COMMUNICATIONMETHOD_ID";
		if (property.equals("code"))
			return "COMMUNICATIONMETHOD.CODE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
