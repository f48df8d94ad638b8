/*
 * Keeps one row per item and week of INTERNALVALUEHISTORY, holding a percentage and a number of
 * washes, for unique or non-unique items. All reads and writes use its own SQL through SqlHelper:
 * the generic create and store throw, and loadInfo ignores the statement it is given. Deletes are
 * limited to one plant by OF_PLANT, whose two placeholders each take the plant ID. Selections
 * become a where clause via getSQLWhere, and bindings supplies the values for it in the same
 * order.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import obvatia.bl.scan.InternalValueHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * Delegate of InternalValueHistory.
 */
@Repository
public class PDInternalValueHistory extends PersistenceDelegate<PersistentObject> implements IPDInternalValueHistory {

	/** the rows of the unique items of the business units of a plant and of the non-unique items of its customers; parameters: the plant, twice */
	private static final String OF_PLANT = "(UNIQUEITEM_ID in (select UI.UNIQUEITEM_ID from UNIQUEITEM UI join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID "
			+ "where BU.PLANT_ID = ?) or NONUNIQUEITEM_ID in (select NUI.NONUNIQUEITEM_ID from NONUNIQUEITEM NUI "
			+ "join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = NUI.WEARERINVENTORY_ID join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID "
			+ "join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
			+ "join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where BU.PLANT_ID = ?))";

	public PDInternalValueHistory() {
		TABLENAME = "INTERNALVALUEHISTORY";
		// The order of TABLE_FIELDS fixes the positions that read expects and the order of values
		// in the insert.
		TABLE_FIELDS = "INTERNALVALUEHISTORY_ID,UNIQUEITEM_ID,NONUNIQUEITEM_ID,YEAR,WEEK,PERCENTAGE,NUMBEROFWASHES";
	}

	/**
	 * The plant ID is passed twice, once for each placeholder of OF_PLANT.
	 */
	@Override
	public void deleteHistory(int todayYear, int todayWeek, long plantID) throws ServerArchipelException {
		// the history of the week, of the items of the plant's business units
		obvatia.dal.SqlHelper.execute("delete from INTERNALVALUEHISTORY where YEAR = ? and WEEK = ? and " + OF_PLANT, todayYear, todayWeek, plantID, plantID);
	}

	/**
	 * "and" binds tighter than "or", so the condition is YEAR < y or (YEAR = y and WEEK < w). With
	 * year Y and week 10, this removes all earlier years and weeks 1 to 9 of Y, and keeps week 10.
	 * The parentheses keep the plant filter applied to both cases.
	 */
	@Override
	public void deleteHistoryUntil(int untilYear, int untilWeek, long plantID) throws ServerArchipelException {
		// the history of the weeks before the week given, of the items of the plant's business units
		obvatia.dal.SqlHelper.execute("delete from INTERNALVALUEHISTORY where (YEAR < ? or YEAR = ? and WEEK < ?) and " + OF_PLANT, untilYear, untilYear,
				untilWeek, plantID, plantID);
	}

	@Override
	public InternalValueHistory getLastInternalValueHistory(SelectionCriteria sc) throws ServerArchipelException {
		// the latest week of the item of the selection
		String sqlWhere = getSQLWhere(sc);
		// The order puts the latest year, then week, then ID first. A null row means nothing
		// matched and gives null.
		Object[] row = obvatia.dal.SqlHelper.row("select " + TABLE_FIELDS + " from INTERNALVALUEHISTORY" + (sqlWhere != null ? " where " + sqlWhere : "")
				+ " order by YEAR desc, WEEK desc, INTERNALVALUEHISTORY_ID desc", bindings(sc));
		return row == null ? null : read(row, new InternalValueHistory());
	}

	/** the values that the conditions of the selection bind */
	private Object[] bindings(SelectionCriteria sc) {
		java.util.List<Object> values = new ArrayList<Object>();
		// IS_NULL and IS_NOT_NULL conditions bind no value, so they are skipped. This keeps the
		// values in step with the placeholders of getSQLWhere. A null selection gives an empty
		// array.
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++)
			if (sc.getRelOperator(i) != SelectionCriteria.IS_NULL && sc.getRelOperator(i) != SelectionCriteria.IS_NOT_NULL)
				values.add(persistenceDelegateHelper.getBinding(i, sc));
		return values.toArray();
	}

	/** fills the history from a row of TABLE_FIELDS */
	private static InternalValueHistory read(Object[] row, InternalValueHistory ivh) {
		// ID, year and week are cast without a null check. Only the item references, percentage
		// and number of washes allow NULL, and a NULL percentage or wash count reads as 0.
		ivh.setID(((Number) row[0]).longValue());
		ivh.setUniqueItem(row[1] == null ? null : new obvatia.bl.scan.UniqueItem(((Number) row[1]).longValue()));
		ivh.setNonUniqueItem(row[2] == null ? null : new obvatia.bl.scan.NonUniqueItem(((Number) row[2]).longValue()));
		ivh.setYear(((Number) row[3]).intValue());
		ivh.setWeek(((Number) row[4]).intValue());
		ivh.setPercentage(row[5] == null ? 0 : ((Number) row[5]).doubleValue());
		ivh.setNumberOfWashes(row[6] == null ? 0 : ((Number) row[6]).intValue());
		return ivh;
	}

	@Override
	public void create(InternalValueHistory ivh) throws ServerArchipelException {
		// The ID is taken from SEQ_INTERNALVALUEHISTORY in the SQL itself, so only the other 8
		// values are bound: the two item IDs (null when absent), year, week, percentage, washes,
		// user and time.
		obvatia.dal.SqlHelper.execute("insert into INTERNALVALUEHISTORY (" + TABLE_FIELDS + ", SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (SEQ_INTERNALVALUEHISTORY.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?)", ivh.getUniqueItem() == null ? null : ivh.getUniqueItem().getID(), ivh.getNonUniqueItem() == null ? null : ivh.getNonUniqueItem().getID(), ivh.getYear(), ivh.getWeek(),
				ivh.getPercentage(), ivh.getNumberOfWashes(), getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The generic create and store throw, so rows are inserted only through
		// create(InternalValueHistory) and never updated.
		throw new UnsupportedOperationException("PDInternalValueHistory reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInternalValueHistory reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		// The prepared LOAD statement is not used, since this class sets none. The row is read by
		// ID with SqlHelper, and a null result is reported as NO_DATA_FOUND.
		Object[] row = obvatia.dal.SqlHelper.row("select " + TABLE_FIELDS + " from INTERNALVALUEHISTORY where INTERNALVALUEHISTORY_ID = ?", obj.getID());
		if (row == null)
			throw new java.sql.SQLException("", "", obvatia.exceptions.ExceptionHandlerServer.NO_DATA_FOUND);
		read(row, (InternalValueHistory) obj);
	}

	/** the weeks of the selection (e.g. of an item), the latest first */
	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		ArrayList<PersistentObject> result = new ArrayList<PersistentObject>();
		// Uses the same order and bindings as getLastInternalValueHistory, so the first element
		// here is the row that method returns.
		for (Object[] row : obvatia.dal.SqlHelper.rows("select " + TABLE_FIELDS + " from INTERNALVALUEHISTORY" + (sqlWhere != null ? " where " + sqlWhere : "")
				+ " order by YEAR desc, WEEK desc, INTERNALVALUEHISTORY_ID desc", bindings(sc)))
			result.add(read(row, new InternalValueHistory()));
		return result;
	}
}
