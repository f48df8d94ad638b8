/*
 * Persists client rent adjustments, dated quantity changes of a product in a size and finishing
 * method for a client, in CLIENTRENTADJUSTMENT, and builds views from them. As a PDPOChild the
 * client is the parent: create takes a new ID and binds the values through bindValues, store
 * reuses bindValues and appends the ID, and readDataIntoObject maps FIELDS back, so these and
 * FIELDS share one column order. Single and list reads go through select or getCollection. views
 * groups adjustments per client, product, size and finishing method into totals, and
 * verifyNegativeRent replays the sorted adjustments to see whether a change would take the total
 * below zero.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientRentAdjustment;
import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ClientRentAdjustment (CLIENTRENTADJUSTMENT).
 */
@Repository
public class PDClientRentAdjustment extends PDPOChild<ClientRentAdjustment> implements IPDClientRentAdjustment, IPDClientRentAdjustmentView {

	/**
	 * readDataIntoObject reads these 11 columns in this order and bindValues writes columns 2 to
	 * 11, so both must change with the list.
	 */
	private static final String FIELDS = "CLIENTRENTADJUSTMENT_ID,CLIENT_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,ADJUSTMENTDATE,QUANTITY,"
			+ "REASONCODE_ID,REMARK,SYSTEMUSER_ID,TIMESTAMP";

	public PDClientRentAdjustment() {
		super("insert into CLIENTRENTADJUSTMENT (" + FIELDS + ") values (" + getParams(11) + ")",
				"update CLIENTRENTADJUSTMENT set CLIENT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, ADJUSTMENTDATE = ?, "
				+ "QUANTITY = ?, REASONCODE_ID = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENTRENTADJUSTMENT_ID = ?",
				"delete from CLIENTRENTADJUSTMENT where CLIENTRENTADJUSTMENT_ID = ?");
		TABLENAME = "CLIENTRENTADJUSTMENT";
		TABLE_FIELDS = FIELDS;
		// LOAD also serves loadClientRentAdjustment through select, with the ID as its only
		// parameter.
		LOAD = "select " + FIELDS + " from CLIENTRENTADJUSTMENT where CLIENTRENTADJUSTMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENTRENTADJUSTMENT where CLIENTRENTADJUSTMENT_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ClientRentAdjustment o, long sysUserID) throws Exception {
		// The new ID is set on the object before binding, so the caller sees it on the object as
		// well as in the return value.
		long id = getTableNextID(Transaction.getConnection(), "CLIENTRENTADJUSTMENT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills positions 2 to 11; its returned index is not kept, so idx is still 2,
		// the CLIENT_ID position.
		bindValues(stmt, idx, o, sysUserID);
		if (parentID > 0) // a line stored with its client (storeAll) takes the client ID given
			stmt.setLong(idx, parentID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ClientRentAdjustment o, long sysUserID) throws Exception {
		// The update's set list matches bindValues, so it fills 1 to 10 and returns 11, where the
		// ID of the where clause goes.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ClientRentAdjustment o, long sysUserID) throws SQLException {
		// Each missing reference becomes SQL NULL through setID; a present one is written by its
		// ID only.
		setID(stmt, idx++, o.getClient());
		setID(stmt, idx++, o.getProduct());
		setID(stmt, idx++, o.getSizeDefinition());
		setID(stmt, idx++, o.getFinishingMethod());
		// The date is rebuilt as java.sql.Date from its milliseconds; a missing date is written as
		// null.
		stmt.setDate(idx++, o.getAdjustmentDate() == null ? null : new Date(o.getAdjustmentDate().getTime()));
		stmt.setInt(idx++, o.getQuantity());
		setID(stmt, idx++, o.getReasonCode());
		stmt.setString(idx++, o.getRemark());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is always the current clock; the object's own timestamp is neither used
		// nor updated.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject o) throws SQLException {
		if (o != null)
			stmt.setLong(idx, o.getID());
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientRentAdjustment o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ClientRentAdjustment o, int idx) throws SQLException {
		// Each reference is built from its ID only when the column is not NULL; wasNull must
		// directly follow its getLong, as getLong returns 0 for NULL.
		o.setID(rs.getLong(idx++));
		long id = rs.getLong(idx++);
		o.setClient(rs.wasNull() ? null : new Client(id));
		id = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		o.setAdjustmentDate(rs.getDate(idx++));
		o.setQuantity(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		o.setRemark(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// an adjustment belongs to its client
		ClientRentAdjustment adjustment = (ClientRentAdjustment) po;
		// -1 stands for an adjustment without a client.
		return adjustment.getClient() == null ? -1 : adjustment.getClient().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ClientRentAdjustment " + po.getID();
	}

	@Override
	public ArrayList<ClientRentAdjustment> loadAll(long parentID) throws ServerArchipelException {
		// Oldest first; the ID orders adjustments of the same date.
		return select("select " + FIELDS + " from CLIENTRENTADJUSTMENT where CLIENT_ID = ? order by ADJUSTMENTDATE, CLIENTRENTADJUSTMENT_ID", parentID);
	}

	@Override
	public ArrayList<ClientRentAdjustment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ClientRentAdjustment> result = new ArrayList<ClientRentAdjustment>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria there is no where clause and every adjustment is returned, in ID
			// order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLIENTRENTADJUSTMENT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CLIENTRENTADJUSTMENT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ClientRentAdjustment o = new ClientRentAdjustment();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the rows read before the failure are returned, possibly
			// none.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ClientRentAdjustment> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ClientRentAdjustment> result = new ArrayList<ClientRentAdjustment>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ClientRentAdjustment o = new ClientRentAdjustment();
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

	@Override
	public boolean existsClientRentAdjustment(long customerID, long productID, long sizeID, long finMethodID) throws ServerArchipelException {
		// an adjustment of a client of the customer for the product (and size and finishing method, when given)
		return SqlHelper.row("select 1 from CLIENTRENTADJUSTMENT A join CLIENT C on C.CLIENT_ID = A.CLIENT_ID where C.CUSTOMER_ID = ? and A.PRODUCT_ID = ? "
				+ "and (? <= 0 or A.SIZEDEFINITION_ID = ?) and (? <= 0 or A.FINISHINGMETHOD_ID = ?)", customerID, productID, sizeID, sizeID, finMethodID,
				finMethodID) != null;
	}

	@Override
	public double findPriceForClientRentAdjustment(long productID, long sizeID, long finishMethID, long customerID) throws ServerArchipelException {
		// the customer's residential rent price of the product, size and finishing method that applies today, 0 without one
		Object price = SqlHelper.value("select PRICE from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? "
				+ "and FINISHINGMETHOD_ID = ? and STARTDATE <= sysdate order by STARTDATE desc", customerID, productID, sizeID, finishMethID);
		// The value is read through Number so any numeric type the query returns converts to
		// double.
		return price == null ? 0 : ((Number) price).doubleValue();
	}

	@Override
	public ArrayList<ClientRentAdjustment> loadAllForClientRentAdjustmentsScreen(long clientID, long productID, long sizeID, long finMethID) throws ServerArchipelException {
		// the client's adjustments of the product, size and finishing method, with the codes
		return select("select " + FIELDS + " from CLIENTRENTADJUSTMENT where CLIENT_ID = ? and PRODUCT_ID = ? and "
				+ "nvl(SIZEDEFINITION_ID, -1) = ? and nvl(FINISHINGMETHOD_ID, -1) = ? order by ADJUSTMENTDATE, CLIENTRENTADJUSTMENT_ID", clientID, productID,
				sizeID > 0 ? sizeID : -1, finMethID > 0 ? finMethID : -1);
	}

	@Override
	public ArrayList<ClientRentAdjustmentView> loadAllForClientScreen(long clientID) throws ServerArchipelException {
		// A is the alias of CLIENTRENTADJUSTMENT in the query that views builds.
		return views("A.CLIENT_ID = ?", clientID);
	}

	@Override
	public ClientRentAdjustment loadClientRentAdjustment(long id) throws ServerArchipelException {
		// LOAD has one placeholder, the ID; an empty list gives null.
		ArrayList<ClientRentAdjustment> result = select(LOAD, id);
		return result.isEmpty() ? null : result.get(0);
	}

	@Override
	public ClientRentAdjustmentView loadClientRentAdjustmentView(long id) throws ServerArchipelException {
		// the rent line of the adjustment's client, product, size and finishing method
		ArrayList<ClientRentAdjustmentView> result = views("exists (select 1 from CLIENTRENTADJUSTMENT O where O.CLIENTRENTADJUSTMENT_ID = ? and "
				+ "O.CLIENT_ID = A.CLIENT_ID and O.PRODUCT_ID = A.PRODUCT_ID and nvl(O.SIZEDEFINITION_ID, -1) = nvl(A.SIZEDEFINITION_ID, -1) and "
				+ "nvl(O.FINISHINGMETHOD_ID, -1) = nvl(A.FINISHINGMETHOD_ID, -1))", id);
		// The view's ID is the highest adjustment ID of the group, which need not be id.
		return result.isEmpty() ? null : result.get(0);
	}

	@Override
	public boolean verifyNegativeRent(long clientID, long productID, long sizeID, long finMethodID, Date adjustmentDate, long clientRentAdjID, int qty) throws ServerArchipelException {
		// true when the client's quantity of the product, size and finishing method falls below 0 on some adjustment date from the
		// date on, with the adjustment (clientRentAdjID, -1 for a new one) at the quantity qty on the date
		ArrayList<ClientRentAdjustment> adjustments = loadAllForClientRentAdjustmentsScreen(clientID, productID, sizeID, finMethodID);
		adjustments.removeIf(a -> a.getID() == clientRentAdjID);
		ClientRentAdjustment changed = new ClientRentAdjustment();
		changed.setAdjustmentDate(adjustmentDate);
		changed.setQuantity(qty);
		adjustments.add(changed);
		// Adjustments without a date sort before the dated ones.
		adjustments.sort((a, b) -> a.getAdjustmentDate() == null ? -1 : b.getAdjustmentDate() == null ? 1 : a.getAdjustmentDate().compareTo(b.getAdjustmentDate()));
		int quantity = 0;
		for (int i = 0; i < adjustments.size(); i++) {
			quantity += adjustments.get(i).getQuantity();
			// Only the total after the last adjustment of a date is tested, so a rise and fall
			// within one day does not count.
			boolean lastOfDay = i + 1 == adjustments.size() || adjustments.get(i + 1).getAdjustmentDate() == null
					|| !adjustments.get(i + 1).getAdjustmentDate().equals(adjustments.get(i).getAdjustmentDate());
			// Dates before the changed date are skipped, e.g. +5 on day 1, -3 on day 3 and a
			// change of -4 on day 2 give totals 5, 1 and -2; -2 falls on day 3, not before day 2,
			// so the result is true.
			if (lastOfDay && quantity < 0 && (adjustmentDate == null || adjustments.get(i).getAdjustmentDate() == null
					|| !adjustments.get(i).getAdjustmentDate().before(adjustmentDate)))
				return true;
		}
		return false;
	}

	/**
	 * The rent lines of the adjustments A of the condition: per client, product, size and finishing method the quantity of the
	 * adjustments up to today and the last adjustment date, under the ID of the last adjustment
	 */
	private ArrayList<ClientRentAdjustmentView> views(String where, Object... values) throws ServerArchipelException {
		ArrayList<ClientRentAdjustmentView> result = new ArrayList<ClientRentAdjustmentView>();
		// The ID and codes come through max because they are not grouped, and order by 3, 5, 7
		// sorts by product, size and finishing method code; left joins keep adjustments whose
		// references have no row.
		for (Object[] row : SqlHelper.rows("select max(A.CLIENTRENTADJUSTMENT_ID), A.PRODUCT_ID, max(P.CODE), A.SIZEDEFINITION_ID, max(SD.CODE), "
				+ "A.FINISHINGMETHOD_ID, max(FM.CODE), sum(case when A.ADJUSTMENTDATE <= trunc(sysdate) then A.QUANTITY else 0 end), max(A.ADJUSTMENTDATE) "
				+ "from CLIENTRENTADJUSTMENT A left join PRODUCT P on P.PRODUCT_ID = A.PRODUCT_ID left join SIZEDEFINITION SD on "
				+ "SD.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID where " + where
				+ " group by A.CLIENT_ID, A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.FINISHINGMETHOD_ID order by 3, 5, 7", values)) {
			ClientRentAdjustmentView view = new ClientRentAdjustmentView();
			// Numeric columns are read through Number so any numeric type the driver returns
			// converts.
			view.setID(((Number) row[0]).longValue());
			Product product = new Product(((Number) row[1]).longValue());
			product.setCode((String) row[2]);
			view.setProduct(product);
			// Size and finishing method are optional; a NULL ID leaves them unset on the view.
			if (row[3] != null) {
				SizeDefinition size = new SizeDefinition(((Number) row[3]).longValue());
				size.setCode((String) row[4]);
				view.setSizeDefinition(size);
			}
			if (row[5] != null) {
				FinishingMethod fm = new FinishingMethod(((Number) row[5]).longValue());
				fm.setCode((String) row[6]);
				view.setFinishingMethod(fm);
			}
			// The sum leaves out future-dated quantities, but the date set next is the latest of
			// all, future ones included.
			view.setQuantity(row[7] == null ? 0 : ((Number) row[7]).intValue());
			view.setAdjustmentDate(row[8] == null ? null : new Date(((java.util.Date) row[8]).getTime()));
			// the line was last changed by the user of its last adjustment
			Object[] last = SqlHelper.row("select SYSTEMUSER_ID, TIMESTAMP from CLIENTRENTADJUSTMENT where CLIENTRENTADJUSTMENT_ID = ?", row[0]);
			// One extra query per view line fetches the user and time of its highest-ID
			// adjustment.
			view.setSystemUserID(last[0] == null ? 0 : ((Number) last[0]).longValue());
			view.setTimestamp(last[1] == null ? null : new java.sql.Timestamp(((java.util.Date) last[1]).getTime()));
			result.add(view);
		}
		return result;
	}
}
