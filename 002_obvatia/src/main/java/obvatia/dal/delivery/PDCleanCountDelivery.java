/*
 * Maps CleanCountDelivery objects to rows of the CLEANCOUNTDELIVERY table and runs the queries and
 * updates that tie clean counts to packing notes. The SQL templates set in the constructor are
 * filled by position: create and store bind through bindValues, and readDataIntoObject reads back
 * in FIELDS order, so the templates and these methods must change together. A count is open while
 * PACKINGNOTE_ID is null. updateCleanCountWithPN and updateCleanCountWithPNForCleanroomBatch set
 * that column, restoreCleanCounts clears it, and several lookups and sums filter on it. Statements
 * run on the connection from Transaction, and the query helpers pass their errors to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.delivery;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dto.ors.DTOCleanCountsForPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CleanCountDelivery (CLEANCOUNTDELIVERY).
 */
@Repository
public class PDCleanCountDelivery extends PersistenceDelegate<CleanCountDelivery> implements IPDCleanCountDelivery {

	/**
	 * CREATE, bindValues (every column after the ID) and readDataIntoObject all rely on this
	 * column order. PACKINGNOTE_ID is not among the columns, so only the dedicated update methods
	 * set or clear it.
	 */
	private static final String FIELDS = "CLEANCOUNTDELIVERY_ID,QUANTITY,DISTRIBUTIONPOINT_ID,DELIVERYDATE,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,CLEANROOMBATCH_ID";

	public PDCleanCountDelivery() {
		// There are eight placeholders: create binds the ID to the first, and bindValues fills the
		// other seven.
		CREATE = "insert into CLEANCOUNTDELIVERY (" + FIELDS + ") values (" + getParams(8) + ")";
		// Here the ID is the last placeholder, after the seven value columns, so store binds it at
		// the index bindValues returns, which is 8.
		STORE = "update CLEANCOUNTDELIVERY set QUANTITY = ?, DISTRIBUTIONPOINT_ID = ?, DELIVERYDATE = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, CLEANROOMBATCH_ID = ? where CLEANCOUNTDELIVERY_ID = ?";
		REMOVE = "delete from CLEANCOUNTDELIVERY where CLEANCOUNTDELIVERY_ID = ?";
		TABLENAME = "CLEANCOUNTDELIVERY";
		TABLENAME_ID = "CLEANCOUNTDELIVERY_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CLEANCOUNTDELIVERY where CLEANCOUNTDELIVERY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CleanCountDelivery o, long sysUserID) throws Exception {
		// The new ID is taken before the insert and put on the object, so the caller sees it even
		// though nothing is read back from the row.
		long id = getTableNextID(Transaction.getConnection(), "CLEANCOUNTDELIVERY");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CleanCountDelivery o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero rows updated means no row with this ID exists. That is reported as a NO_DATA_FOUND
		// SQLException instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CleanCountDelivery o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getQuantity());
		// Each reference is stored as its ID, or as SQL NULL when it is unset. Every branch
		// advances idx exactly once, so the later columns keep their positions.
		if (o.getDistributionPoint() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDistributionPoint().getID());
		}
		stmt.setDate(idx++, o.getDeliveryDate());
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		if (o.getFinishingMethod() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFinishingMethod().getID());
		}
		if (o.getCleanroomBatch() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCleanroomBatch().getID());
		}
		// Seven columns are bound: starting at 2 this returns 9, and starting at 1 it returns 8.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CleanCountDelivery o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row for the ID is reported the same way as a store that changes nothing.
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
	public int readDataIntoObject(ResultSet rs, CleanCountDelivery o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setQuantity(rs.getInt(idx++));
		// getLong yields 0 for SQL NULL, so wasNull right after each read tells a missing
		// reference from one with ID 0. References are built from the ID alone and are not loaded
		// here.
		long distributionPointID = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		o.setDeliveryDate(rs.getDate(idx++));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		long cleanroomBatchID = rs.getLong(idx++);
		o.setCleanroomBatch(rs.wasNull() ? null : new CleanroomBatch(cleanroomBatchID));
		return idx;
	}

	@Override
	public ArrayList<CleanCountDelivery> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CleanCountDelivery> result = new ArrayList<CleanCountDelivery>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// When getSQLWhere returns null there are no criteria, so the where keyword is left
			// out and nothing is bound. Ordering by ID keeps the results stable across calls.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLEANCOUNTDELIVERY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CLEANCOUNTDELIVERY_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CleanCountDelivery o = new CleanCountDelivery();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read before the failure are
			// returned.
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
	private ArrayList<CleanCountDelivery> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CleanCountDelivery> result = new ArrayList<CleanCountDelivery>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in the given order to placeholders 1, 2 and so on. The
			// statement must select FIELDS in order, because readDataIntoObject reads from column
			// 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CleanCountDelivery o = new CleanCountDelivery();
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

	/** stores the clean counts; those without an ID are created */
	@Override
	public void updateCleanCounts(ArrayList cCounts) throws ServerArchipelException {
		// The raw list is cast element by element. Anything other than a CleanCountDelivery fails
		// with a ClassCastException midway, after the earlier elements were already written.
		for (Object o : cCounts) {
			CleanCountDelivery ccd = (CleanCountDelivery) o;
			// An ID of zero or below marks a count that was never saved. The single-argument store
			// and create come from the base class.
			if (ccd.getID() > 0)
				store(ccd);
			else
				create(ccd);
		}
	}

	/** the clean counts of the article for the distribution point on the date (of the cleanroom batch, when one is given) on no packing note yet */
	@Override
	public ArrayList getAmountForCleanCount(long distributionPointID, Date deliveryDate, boolean calledFromScansAndCountsDialog, boolean hasInternalCalc, long processingBusinessUnitID, long internalBusinessUnitId, long productID, long sizeDefinitionID, long finishingMethodID, long cleanroomBatchID) throws ServerArchipelException {
		// cleanroomBatchID is bound twice. With 0 or less, the first test is true and every batch
		// matches. With 57, only rows of batch 57 match, and rows with a null batch drop out
		// because the equality is not true for NULL. Equality on the other IDs likewise excludes
		// rows where those columns are null.
		return select("select " + FIELDS + " from CLEANCOUNTDELIVERY where DISTRIBUTIONPOINT_ID = ? and DELIVERYDATE = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and PACKINGNOTE_ID is null and (? <= 0 or CLEANROOMBATCH_ID = ?)"
				+ " order by CLEANCOUNTDELIVERY_ID", distributionPointID, deliveryDate, productID, sizeDefinitionID, finishingMethodID, cleanroomBatchID,
				cleanroomBatchID);
	}

	@Override
	public void updateCleanCountWithPN(long pnID, long ccdID) throws ServerArchipelException {
		// Sets the note on this one count, whatever note it had before; the number of changed rows
		// is not checked.
		update("update CLEANCOUNTDELIVERY set PACKINGNOTE_ID = ? where CLEANCOUNTDELIVERY_ID = ?", pnID, ccdID);
	}

	/** puts the packing note on the clean counts of the cleanroom batch for the count's distribution point and date that are on no packing note yet */
	@Override
	public void updateCleanCountWithPNForCleanroomBatch(long pnID, long cleanroomBatchID, CleanCountDelivery ccd) throws ServerArchipelException {
		// ccd must have a distribution point, or getID is called on null. Counts already on some
		// packing note are left as they are.
		update("update CLEANCOUNTDELIVERY set PACKINGNOTE_ID = ? where CLEANROOMBATCH_ID = ? and DISTRIBUTIONPOINT_ID = ? and DELIVERYDATE = ?"
				+ " and PACKINGNOTE_ID is null", pnID, cleanroomBatchID, ccd.getDistributionPoint().getID(), ccd.getDeliveryDate());
	}

	/** takes the clean counts off the packing note again */
	@Override
	public void restoreCleanCounts(long pnID) throws ServerArchipelException {
		// Every count of the note becomes open again, so the queries that filter on PACKINGNOTE_ID
		// is null pick it up.
		update("update CLEANCOUNTDELIVERY set PACKINGNOTE_ID = null where PACKINGNOTE_ID = ?", pnID);
	}

	@Override
	/**
	 * the distribution point of the cleanroom batch's delivery when it has clean counts of the batch for the date that are on no
	 * packing note yet: loaded, with its department, customer and delivery point (one packing note is made or filled for it)
	 */
	public List<DTOCleanCountsForPackingNote> getCleanCountsForPackingNotes(long distributionPointLinkID, long cleanroomBatchID, Date deliveryDate) throws ServerArchipelException {
		List<DTOCleanCountsForPackingNote> result = new ArrayList<DTOCleanCountsForPackingNote>();
		// The inner joins leave out counts whose distribution point or department row is missing.
		// distinct folds the many counts of one point into one row of IDs.
		for (Object[] r : SqlHelper.rows("select distinct CCD.DISTRIBUTIONPOINT_ID, DP.DEPARTMENT_ID, DEP.CUSTOMER_ID from CLEANCOUNTDELIVERY CCD, DISTRIBUTIONPOINT DP,"
				+ " DEPARTMENT DEP where DP.DISTRIBUTIONPOINT_ID = CCD.DISTRIBUTIONPOINT_ID and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID and CCD.DISTRIBUTIONPOINT_ID = ?"
				+ " and CCD.CLEANROOMBATCH_ID = ? and CCD.DELIVERYDATE = ? and CCD.PACKINGNOTE_ID is null", distributionPointLinkID, cleanroomBatchID,
				deliveryDate)) {
			// The columns are read as Number, so whichever numeric class the driver returns
			// converts to long.
			DistributionPoint dp = new DistributionPoint(((Number) r[0]).longValue());
			// The distribution point is fully loaded, which supplies its delivery point for the
			// DTO below. The department and customer get loadInfo only.
			Main.getBean(IPDDistributionPoint.class).load(dp);
			Department department = new Department(((Number) r[1]).longValue());
			Main.getBean(IPDDepartment.class).loadInfo(department);
			Customer customer = new Customer(((Number) r[2]).longValue());
			Main.getBean(IPDCustomer.class).loadInfo(customer);
			result.add(new DTOCleanCountsForPackingNote(customer, department, dp, dp.getDeliveryPoint()));
		}
		return result;
	}

	@Override
	public List<CleanCountDelivery> getCleanCountDeliveriesForCleanroomBatch(long id, long cleanroomBatchID, Date deliveryDate) throws ServerArchipelException {
		// Unlike the other lookups, this one also returns counts already on a packing note. Here
		// id is the distribution point.
		return select("select " + FIELDS + " from CLEANCOUNTDELIVERY where DISTRIBUTIONPOINT_ID = ? and CLEANROOMBATCH_ID = ? and DELIVERYDATE = ?"
				+ " order by CLEANCOUNTDELIVERY_ID", id, cleanroomBatchID, deliveryDate);
	}

	/** the counted quantity of the article for the distribution point on the date; with onlyOnPackingNotes only what is already on a packing note */
	@Override
	public int getSumForDP(long dpID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean onlyOnPackingNotes, boolean flag2) throws ServerArchipelException {
		// Without the flag, open counts and counts already on a packing note are both summed.
		Object v = queryValue("select sum(QUANTITY) from CLEANCOUNTDELIVERY where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and FINISHINGMETHOD_ID = ? and DELIVERYDATE = ?" + (onlyOnPackingNotes ? " and PACKINGNOTE_ID is not null" : ""), dpID, productID, sizeDefinitionID,
				finishingMethodID, date);
		// A sum over no rows is NULL, and queryValue gives null after a handled error; both come
		// back as 0.
		return v == null ? 0 : ((Number) v).intValue();
	}

	/** the counted quantity of the department's distribution points on the date that is on no packing note yet */
	@Override
	public int getAllCleanCountSumForMakeDeliveryNote(Date date, long departmentID) throws ServerArchipelException {
		// Counts are matched to the department through their distribution point. For example, two
		// points of the department with open counts of 10 and 5 on the date give 15.
		Object v = queryValue("select sum(C.QUANTITY) from CLEANCOUNTDELIVERY C, DISTRIBUTIONPOINT D where D.DISTRIBUTIONPOINT_ID = C.DISTRIBUTIONPOINT_ID"
				+ " and D.DEPARTMENT_ID = ? and C.DELIVERYDATE = ? and C.PACKINGNOTE_ID is null", departmentID, date);
		return v == null ? 0 : ((Number) v).intValue();
	}

	private Object queryValue(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			// Only the first column of the first row is returned, or null when there is no row.
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only when handle does not throw.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private int update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			// Returns the number of rows changed, which the callers in this class ignore.
			return stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
