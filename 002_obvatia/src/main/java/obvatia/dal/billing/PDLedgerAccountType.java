package obvatia.dal.billing;

import javax.annotation.PostConstruct;

import obvatia.bl.billing.LedgerAccountType;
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
 * Delegate of LedgerAccountType (LEDGERACCOUNTTYPE, its descriptions in LEDGERACCOUNTTYPE_DESC).
 */
@Repository
public class PDLedgerAccountType extends PersistenceDelegate<LedgerAccountType> implements IPDLedgerAccountType {

	private static final String FIELDS = "LEDGERACCOUNTTYPE_ID,CODE,FACTORYDESCRIPTION,ACTIVE,SYSTEMUSER_ID,TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDLedgerAccountType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into LEDGERACCOUNTTYPE (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update LEDGERACCOUNTTYPE set CODE = ?, FACTORYDESCRIPTION = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LEDGERACCOUNTTYPE_ID = ?";
		REMOVE = "delete from LEDGERACCOUNTTYPE where LEDGERACCOUNTTYPE_ID = ?";
		TABLENAME = "LEDGERACCOUNTTYPE";
		TABLENAME_ID = "LEDGERACCOUNTTYPE_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LEDGERACCOUNTTYPE where LEDGERACCOUNTTYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LEDGERACCOUNTTYPE where LEDGERACCOUNTTYPE_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("LEDGERACCOUNTTYPE_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, LedgerAccountType o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "LEDGERACCOUNTTYPE");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LedgerAccountType o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the code, the factory description and the active flag, then the user and the time of the change; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, LedgerAccountType o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getFactoryDescription());
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LedgerAccountType o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, LedgerAccountType o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setFactoryDescription(rs.getString(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the types of the selection (its properties name the columns), by code, with their descriptions */
	@Override
	public ArrayList<LedgerAccountType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LedgerAccountType> result = new ArrayList<LedgerAccountType>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LEDGERACCOUNTTYPE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CODE");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LedgerAccountType o = new LedgerAccountType();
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
