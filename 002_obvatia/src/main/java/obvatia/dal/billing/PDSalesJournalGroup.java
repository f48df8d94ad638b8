package obvatia.dal.billing;

import javax.annotation.PostConstruct;

import obvatia.bl.billing.SalesJournalGroup;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of SalesJournalGroup (SALESJOURNALGROUP, its descriptions in SALESJOURNALGROUP_DESC).
 */
@Repository
public class PDSalesJournalGroup extends PersistenceDelegate<SalesJournalGroup> implements IPDSalesJournalGroup {

	private static final String FIELDS = "SALESJOURNALGROUP_ID,CODE,ACTIVE,SYSTEMUSER_ID,TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDSalesJournalGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into SALESJOURNALGROUP (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update SALESJOURNALGROUP set CODE = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SALESJOURNALGROUP_ID = ?";
		REMOVE = "delete from SALESJOURNALGROUP where SALESJOURNALGROUP_ID = ?";
		TABLENAME = "SALESJOURNALGROUP";
		TABLENAME_ID = "SALESJOURNALGROUP_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SALESJOURNALGROUP where SALESJOURNALGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SALESJOURNALGROUP where SALESJOURNALGROUP_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("SALESJOURNALGROUP_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, SalesJournalGroup o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SALESJOURNALGROUP");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SalesJournalGroup o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the code and the active flag, then the user and the time of the change; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SalesJournalGroup o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SalesJournalGroup o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SalesJournalGroup o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the groups of the selection (its properties name the columns), by code, with their descriptions */
	@Override
	public ArrayList<SalesJournalGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SalesJournalGroup> result = new ArrayList<SalesJournalGroup>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SALESJOURNALGROUP"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CODE");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SalesJournalGroup o = new SalesJournalGroup();
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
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
