/*
 * Reads the links in CONTRACTPRIMARYTOSECLINK between primary and secondary contracts, in both
 * directions: the primary of a secondary, an end date taken from the linked contracts, and the
 * secondaries of a primary. Each query runs on Transaction's current connection through the
 * private prepare, which binds positional values, and closes its result set and statement in
 * finally. The generic create, store, loadInfo and getCollection of PersistenceDelegate throw,
 * because the link rows are only read here.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.dal.DbUtils;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractPrimaryToSecLink.
 */
@Repository
public class PDContractPrimaryToSecLink extends PersistenceDelegate<PersistentObject> implements IPDContractPrimaryToSecLink {

	/**
	 * Fills in the details of the primary contract that getPrimaryContract returns.
	 */
	private IPDContract pdContract;

	@Override
	public Contract getPrimaryContract(long secondaryId) throws ServerArchipelException {
		// The default 0 covers both a missing link row and a NULL column. If a secondary has
		// several link rows, the first row the database returns wins, because the query has no
		// order.
		long primaryID = queryLong(0, "select PRIMARYCONTRACT_ID from CONTRACTPRIMARYTOSECLINK where SECONDARYCONTRACT_ID = ?", secondaryId);
		// Zero or a negative ID means there is no primary, so the caller gets null rather than an
		// empty Contract.
		if (primaryID <= 0) {
			return null;
		}
		// A new Contract holding only the ID is filled through pdContract before it is returned.
		Contract contract = new Contract(primaryID);
		pdContract.loadInfo(contract);
		return contract;
	}

	@Override
	public long getRelatedEndDate(long valContractID, long valDate, int queryForCategory) throws ServerArchipelException {
		// the end date (ms, 0 for none) that the contract's end date (valDate) is held to: that of its primary contract
		// (category 3) for a secondary, the latest of its secondary contracts' (category 1) for a primary
		String related = queryForCategory == 3 ? "L.PRIMARYCONTRACT_ID" : "L.SECONDARYCONTRACT_ID";
		// Any category other than 3 takes the primary side. Example: category 3 and contract 10
		// bind 10 to L.SECONDARYCONTRACT_ID and join C on L.PRIMARYCONTRACT_ID, so C is the
		// primary. Only these two fixed column names are concatenated; the ID and the category are
		// bound.
		String own = queryForCategory == 3 ? "L.SECONDARYCONTRACT_ID" : "L.PRIMARYCONTRACT_ID";
		java.util.Date endDate = (java.util.Date) SqlHelper.value("select max(C.ENDDATE) from CONTRACT C, CONTRACTPRIMARYTOSECLINK L where " + own
				+ " = ? and C.CONTRACT_ID = " + related + " and C.CATEGORY = ?", valContractID, queryForCategory);
		// max yields NULL when there is no link row or no related contract of that category, and
		// NULL comes back as 0; otherwise the result is the date in milliseconds.
		return endDate == null ? 0 : endDate.getTime();
	}

	@Override
	public ArrayList<ContractDTO> getSecondaryContracts(long primaryContractID) throws ServerArchipelException {
		// Stays empty when the primary has no secondaries.
		ArrayList<ContractDTO> al = new ArrayList<ContractDTO>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Columns are selected in the order the DTO fields are set below, and rows are sorted
			// by contract code.
			stmt = prepare("select C.CONTRACT_ID, C.CODE, C.DESCRIPTION, C.STARTDATE, C.ENDDATE, C.DURATION, C.RENEGOTIATIONDATE from CONTRACT C,"
					+ " CONTRACTPRIMARYTOSECLINK L where L.PRIMARYCONTRACT_ID = ? and C.CONTRACT_ID = L.SECONDARYCONTRACT_ID order by C.CODE", primaryContractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractDTO dto = new ContractDTO();
				dto.setID(rs.getLong(1));
				dto.setCode(rs.getString(2));
				dto.setDescription(rs.getString(3));
				// getDate gives java.sql.Date values, so any time of day in these columns is not
				// kept.
				dto.setStartDate(rs.getDate(4));
				dto.setEndDate(rs.getDate(5));
				// A NULL duration reads as 0.
				dto.setDuration(rs.getShort(6));
				dto.setRenegotiationDate(rs.getDate(7));
				al.add(dto);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the rows read before the failure are
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** @return the number in the first column of the first row, or the default when there is none */
	private long queryLong(long dflt, String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A count(*) of 0 returns 0 itself. The default is returned only when there is no row
			// or the first column is NULL.
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long v = rs.getLong(1);
				return rs.wasNull() ? dflt : v;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dflt;
	}

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		// JDBC parameters are 1-based, hence i + 1. The statement is left open for the caller,
		// which closes it in finally.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				// A null value is bound as SQL NULL with the generic Types.NULL, since setObject
				// has no type to take from a null.
				stmt.setNull(i + 1, java.sql.Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		return stmt;
	}

	/**
	 * Links are only read through the queries above, so this and the other generic entry points of
	 * PersistenceDelegate throw.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDContractPrimaryToSecLink reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDContractPrimaryToSecLink reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDContractPrimaryToSecLink reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractPrimaryToSecLink reads and writes with its own queries");
	}
}
