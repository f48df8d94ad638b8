package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate of the STATUS table. A status is identified by its type (for example "PN", "IN")
 * and its code within the type; its description comes from STATUS_DESC in the session's language.
 */
@Repository
public class PDStatus extends PersistenceDelegate<Status> implements IPDStatus {

	private static final String SELECT = "select STATUS_ID, CODE, STATUSTYPE, "
			+ getCFsDescriptionSubSelect("STATUS.STATUS_ID", "STATUS") + ", FACTORYDESCRIPTION from STATUS ";

	/** its descriptions in the languages, in STATUS_DESC */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDStatus(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		TABLENAME = "STATUS";
		TABLENAME_ID = "STATUS_ID";
		TABLE_FIELDS = "STATUS_ID, CODE, STATUSTYPE";
		CREATE = "insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (?, ?, ?)";
		STORE = "update STATUS set CODE = ?, STATUSTYPE = ? where STATUS_ID = ?";
		LOAD = SELECT + "where STATUS_ID = ?";
		REMOVE = "delete from STATUS where STATUS_ID = ?";
		// STATUS keeps no SYSTEMUSER_ID/TIMESTAMP, so a store has no timestamp check
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("STATUS_DESC");
	}

	private long getLanguageID() {
		return getSession().getCurrentLanguage().getID();
	}

	/** fills the status from a row of SELECT, starting at the CODE column; the factory description is what the forms show where a status has no description in their language */
	private void read(ResultSet rs, Status status) throws SQLException {
		status.setCode(rs.getString(2));
		status.setStatusType(rs.getString(3));
		status.setDescription(rs.getString(4));
		// the forms show a status by its description in the language, else by its factory description
		if (status.getDescription() != null)
			status.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), status.getDescription()));
		status.setFactoryDescription(rs.getString(5));
	}

	@Override
	public long create(PreparedStatement stmt, Status status, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "STATUS");
		status.setID(id);
		stmt.setLong(1, id);
		stmt.setString(2, status.getCode());
		stmt.setString(3, status.getStatusType());
		stmt.executeUpdate();
		pdDescr.storeDescriptions(id, sysUserID, status.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Status status, long sysUserID) throws Exception {
		stmt.setString(1, status.getCode());
		stmt.setString(2, status.getStatusType());
		stmt.setLong(3, status.getID());
		if (stmt.executeUpdate() == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescr.storeDescriptions(status.getID(), sysUserID, status.getAllDescriptions());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Status status) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, getLanguageID());
			stmt.setLong(2, status.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, status);
			// its form shows the description in each language
			status.setAllDescriptions(pdDescr.loadDescriptions(status.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<Status> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Status> al = new ArrayList<Status>();
		try {
			String sqlStatement = SELECT + "where 0=0";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) sqlStatement += " and " + sqlWhere;
			sqlStatement += " order by STATUSTYPE, CODE";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getLanguageID());
			if (sqlWhere != null) doBindVariables(2, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Status status = new Status(rs.getLong(1));
				read(rs, status);
				al.add(status);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "id":
			return "STATUS.STATUS_ID";
		case "code":
			return "STATUS.CODE";
		case "type":
		case "statusType":
			return "STATUS.STATUSTYPE";
		default:
			return super.getDBColumnByProperty(property);
		}
	}

	/** Loads the status by its type and code (the unique index of STATUS); the ID is set from the row. */
	@Override
	public void loadByUniqueIndex(Status status) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(SELECT + "where STATUSTYPE = ? and CODE = ?");
			stmt.setLong(1, getLanguageID());
			stmt.setString(2, status.getStatusType());
			stmt.setString(3, status.getCode());
			rs = stmt.executeQuery();
			if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			status.setID(rs.getLong(1));
			read(rs, status);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the IDs of all statuses: status type -> status code -> STATUS_ID */
	@Override
	public Hashtable<String, Hashtable<String, Long>> getInnitialCollection() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Hashtable<String, Hashtable<String, Long>> statuses = new Hashtable<String, Hashtable<String, Long>>();
		try {
			stmt = con.prepareStatement("select STATUSTYPE, CODE, STATUS_ID from STATUS where STATUSTYPE is not null and CODE is not null");
			rs = stmt.executeQuery();
			while (rs.next()) {
				Hashtable<String, Long> codes = statuses.get(rs.getString(1));
				if (codes == null) {
					codes = new Hashtable<String, Long>();
					statuses.put(rs.getString(1), codes);
				}
				codes.put(rs.getString(2), Long.valueOf(rs.getLong(3)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return statuses;
	}

	/** The statuses with their descriptions in the plant's language (the session's when the plant has none). */
	@Override
	public ArrayList<Status> retrieveStatusListForRA(Plant plant) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Status> al = new ArrayList<Status>();
		try {
			stmt = con.prepareStatement(SELECT + "order by STATUSTYPE, CODE");
			stmt.setLong(1, plant != null && plant.getLanguage() != null ? plant.getLanguage().getID() : getLanguageID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Status status = new Status(rs.getLong(1));
				read(rs, status);
				al.add(status);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
