package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCondition;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the selection criteria that users saved for the search grids (SELECTIONCRITERIA, with their
 * conditions in SELECTIONCONDITION): the former way of saving grid searches. They are only read, to be
 * converted into grid views, and then marked as converted.
 */
@Repository
public class PDSelectionCriteria extends PersistenceDelegate<PersistentObject> implements IPDSelectionCriteria {

	@Override
	public long create(PreparedStatement stmt, PersistentObject o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("saved selection criteria are only read and converted into grid views");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("saved selection criteria are only read and converted into grid views");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject o) throws Exception {
		throw new UnsupportedOperationException("saved selection criteria are only read and converted into grid views");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("saved selection criteria are only read and converted into grid views");
	}

	/** @return the saved selection criteria of the grid that are not converted yet, without their conditions */
	@Override
	public ArrayList<SelectionCriteria> getSelectionCriteriasForGrid(String gridName) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SelectionCriteria> result = new ArrayList<SelectionCriteria>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select SELECTIONCRITERIA_ID, NAME, ISGLOBAL, SYSTEMUSER_ID from SELECTIONCRITERIA"
					+ " where GRIDNAME = ? and CONVERTED = 'N' order by SELECTIONCRITERIA_ID");
			stmt.setString(1, gridName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SelectionCriteria sc = new SelectionCriteria();
				sc.setID(rs.getLong(1));
				sc.setName(rs.getString(2));
				sc.setIsGlobal(rs.getString(3));
				sc.setSystemUserID(rs.getLong(4));
				result.add(sc);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** @return the conditions of the saved selection criteria, in the order they were saved */
	@Override
	public ArrayList<SelectionCondition> getSelectionConditionsForSelectionCriteriaByID(long selectionCriteriaID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SelectionCondition> result = new ArrayList<SelectionCondition>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select FIELD, OPERATOR, VALUE from SELECTIONCONDITION"
					+ " where SELECTIONCRITERIA_ID = ? order by SELECTIONCONDITION_ID");
			stmt.setLong(1, selectionCriteriaID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(new SelectionCondition(rs.getString(1), rs.getInt(2), rs.getString(3)));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void convertSelectionCriteria(long selectionCriteriaID) throws ServerArchipelException {
		updateColumn("SELECTIONCRITERIA", "CONVERTED", selectionCriteriaID, "Y");
	}

	/** removes the saved selection criteria of the system user with their conditions */
	@Override
	public void removeRecordsForSystemUser(long systemUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from SELECTIONCONDITION where SELECTIONCRITERIA_ID in"
					+ " (select SELECTIONCRITERIA_ID from SELECTIONCRITERIA where SYSTEMUSER_ID = ?)");
			stmt.setLong(1, systemUserID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
		removeRecords("SELECTIONCRITERIA", "SYSTEMUSER_ID", systemUserID);
	}
}
