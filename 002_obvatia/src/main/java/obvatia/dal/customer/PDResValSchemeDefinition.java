package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the lines of a residual value scheme (RESVALSCHEMEDEFINITION), the children of the scheme: the range of
 * ages each line covers and its fixed or running percentage, listed by the start of the range.
 */
@Repository
public class PDResValSchemeDefinition extends PDPOChild<ResValSchemeDefinition> implements IPDResValSchemeDefinition {

	private static final String FIELDS = "RESVALSCHEMEDEFINITION_ID,DEFINITIONTYPE,RANGESTART,RANGEEND,STARTPERCENTAGE,ENDPERCENTAGE,FIXEDPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDResValSchemeDefinition() {
		super("insert into RESVALSCHEMEDEFINITION (RESIDUALVALUESCHEME_ID," + FIELDS + ") values (" + getParams(10) + ")",
				"update RESVALSCHEMEDEFINITION set DEFINITIONTYPE = ?, RANGESTART = ?, RANGEEND = ?, STARTPERCENTAGE = ?, ENDPERCENTAGE = ?, FIXEDPERCENTAGE = ?,"
						+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where RESVALSCHEMEDEFINITION_ID = ?",
				"delete from RESVALSCHEMEDEFINITION where RESVALSCHEMEDEFINITION_ID = ?");
		TABLENAME = "RESVALSCHEMEDEFINITION";
		TABLENAME_ID = "RESVALSCHEMEDEFINITION_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from RESVALSCHEMEDEFINITION where RESVALSCHEMEDEFINITION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RESVALSCHEMEDEFINITION where RESVALSCHEMEDEFINITION_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ResValSchemeDefinition o, long sysUserID) throws Exception {
		o.setID(getTableNextID(Transaction.getConnection(), TABLENAME));
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		bindValues(stmt, 3, o, sysUserID);
		stmt.execute();
		return o.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ResValSchemeDefinition o, long sysUserID) throws Exception {
		stmt.setLong(bindValues(stmt, 1, o, sysUserID), o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the lines of the scheme as their flags say; a line that the scheme's form added to a stored scheme is new */
	@Override
	public void storeAll(long residualValueSchemeID, ArrayList<ResValSchemeDefinition> definitions, boolean onlyInfo) throws ServerArchipelException {
		flagUnstoredAsNew(definitions);
		super.storeAll(residualValueSchemeID, definitions, onlyInfo);
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ResValSchemeDefinition o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getDefinitionType());
		stmt.setInt(idx++, o.getRangeStart());
		stmt.setInt(idx++, o.getRangeEnd());
		stmt.setInt(idx++, o.getStartPercentage());
		stmt.setInt(idx++, o.getEndPercentage());
		stmt.setDouble(idx++, o.getFixedPercentage());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ResValSchemeDefinition o) throws Exception {
		loadInfoByID(stmt, o);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ResValSchemeDefinition o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setDefinitionType(rs.getInt(idx++));
		o.setRangeStart(rs.getInt(idx++));
		o.setRangeEnd(rs.getInt(idx++));
		o.setStartPercentage(rs.getInt(idx++));
		o.setEndPercentage(rs.getInt(idx++));
		o.setFixedPercentage(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the object names no scheme that can be read back: it is stored through its scheme (storeAll), which gives the parent */
	@Override
	protected long getParentID(PersistentObject po) {
		throw new UnsupportedOperationException("ResValSchemeDefinition is stored only through its residual value scheme");
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ResValSchemeDefinition " + ((ResValSchemeDefinition) po).getRangeStart() + "-" + ((ResValSchemeDefinition) po).getRangeEnd();
	}

	/** @return the lines of the scheme, by the start of their range */
	@Override
	public ArrayList<ResValSchemeDefinition> loadAll(long residualValueSchemeID) throws ServerArchipelException {
		return selectCollection("select " + FIELDS + " from RESVALSCHEMEDEFINITION where RESIDUALVALUESCHEME_ID = ? order by RANGESTART",
				Collections.singletonList(residualValueSchemeID), null, ResValSchemeDefinition::new);
	}
}
