/*
 * Persists delivery terms, their per-language descriptions and their child rows in
 * DELIVERYTERMPRICE. create and store write the term row first, then the descriptions, then the
 * prices, choosing for each price by its dbFlag. loadInfo reads the row and the descriptions; the
 * prices are read separately by loadDetails. Before a term is removed, actionsBeforeRemovePO
 * deletes its prices. getCollection also fills in each currency's code from a subquery.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Currency;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.delivery.DeliveryTermPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of DeliveryTerm (DELIVERYTERM): its code, whether it is active and the net order value up
 * to which a sales order is charged transport costs, with its descriptions per language in
 * DELIVERYTERM_DESC and its prices per weight and start date in DELIVERYTERMPRICE.
 */
@Repository
public class PDDeliveryTerm extends PersistenceDelegate<DeliveryTerm> implements IPDDeliveryTerm {

	/**
	 * bindValues and readDataIntoObject both follow this order after the ID.
	 */
	private static final String FIELDS = "DELIVERYTERM_ID,CODE,ACTIVE,MAXNETORDERVALUE,CURRENCY_ID,SYSTEMUSER_ID,TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDDeliveryTerm(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into DELIVERYTERM (" + FIELDS + ") values (" + getParams(7) + ")";
		// bindValues fills the six set columns from 1 and returns 7, which is where store binds
		// the ID.
		STORE = "update DELIVERYTERM set CODE = ?, ACTIVE = ?, MAXNETORDERVALUE = ?, CURRENCY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYTERM_ID = ?";
		REMOVE = "delete from DELIVERYTERM where DELIVERYTERM_ID = ?";
		TABLENAME = "DELIVERYTERM";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DELIVERYTERM where DELIVERYTERM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYTERM where DELIVERYTERM_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection, so the helper knows DELIVERYTERM_DESC before any load or store.
		pdDescr.initialize("DELIVERYTERM_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryTerm o, long sysUserID) throws Exception {
		// The ID has to exist before the descriptions and the price rows, which are stored under
		// it.
		long id = getTableNextID(Transaction.getConnection(), "DELIVERYTERM");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The currency must be bound as NULL or as an ID before the remaining columns, which is
		// why bindValues is shared by both statements.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		storePrices(o, sysUserID);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryTerm o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// When no row was updated, neither the descriptions nor the prices are written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
		storePrices(o, sysUserID);
	}

	/** writes the term's prices flagged new ('I'), changed ('U') or removed ('D') in DELIVERYTERMPRICE */
	private void storePrices(DeliveryTerm o, long sysUserID) throws Exception {
		// A null price list means nothing was loaded or changed, so no price rows are touched.
		if (o.getAllDeliveryTermPrices() == null)
			return;
		// Every price row written in one call shares this timestamp.
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		for (Object p : o.getAllDeliveryTermPrices()) {
			DeliveryTermPrice price = (DeliveryTermPrice) p;
			// A removed price with no positive ID was never inserted, so there is no row to
			// delete. This method only reads the flags and never resets them.
			if (price.getDbFlag() == 'D' && price.getID() > 0) {
				SqlHelper.execute("delete from DELIVERYTERMPRICE where DELIVERYTERMPRICE_ID = ?", price.getID());
			} else if (price.getDbFlag() == 'I') {
				// The new ID is set on the price before the insert, so the caller's object matches
				// the row.
				price.setID(getTableNextID(Transaction.getConnection(), "DELIVERYTERMPRICE"));
				SqlHelper.execute("insert into DELIVERYTERMPRICE (DELIVERYTERMPRICE_ID, DELIVERYTERM_ID, FROMWEIGHT, STARTDATE, PRICE, SYSTEMUSER_ID, "
						+ "TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)", price.getID(), o.getID(), price.getFromWeight(), price.getStartDate(), price.getPrice(),
						sysUserID, now);
			} else if (price.getDbFlag() == 'U') {
				SqlHelper.execute("update DELIVERYTERMPRICE set FROMWEIGHT = ?, STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						+ "where DELIVERYTERMPRICE_ID = ?", price.getFromWeight(), price.getStartDate(), price.getPrice(), sysUserID, now, price.getID());
			}
		}
	}

	/** the term's prices, by weight and start date */
	@Override
	public void loadDetails(DeliveryTerm o) throws ServerArchipelException {
		ArrayList<DeliveryTermPrice> prices = new ArrayList<DeliveryTermPrice>();
		// Prices are sorted by weight, then by start date, so the prices of one weight follow in
		// date order.
		for (Object[] row : SqlHelper.rows("select DELIVERYTERMPRICE_ID, FROMWEIGHT, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP from DELIVERYTERMPRICE "
				+ "where DELIVERYTERM_ID = ? order by FROMWEIGHT, STARTDATE", o.getID())) {
			// Numeric columns are read as Number, which accepts whatever numeric class the driver
			// returns.
			DeliveryTermPrice price = new DeliveryTermPrice(((Number) row[0]).longValue());
			price.setDeliveryTerm(o);
			// NULL weight, price and user all become 0.
			price.setFromWeight(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
			price.setStartDate((java.util.Date) row[2]);
			price.setPrice(row[3] == null ? 0 : ((Number) row[3]).doubleValue());
			price.setSystemUserID(row[4] == null ? 0 : ((Number) row[4]).longValue());
			price.setTimestamp((java.sql.Timestamp) row[5]);
			prices.add(price);
		}
		// The loaded list replaces whatever price list the term held before.
		o.setAllDeliveryTermPrices(prices);
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// The term's price rows are deleted by DELIVERYTERM_ID, so none refer to a removed term.
		SqlHelper.execute("delete from DELIVERYTERMPRICE where DELIVERYTERM_ID = ?", id);
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, DeliveryTerm o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setDouble(idx++, o.getMaxNetOrderValue());
		// A term without a currency stores CURRENCY_ID as NULL.
		if (o.getCurrency() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getCurrency().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryTerm o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			// Descriptions are loaded here; prices only through loadDetails.
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, DeliveryTerm o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setMaxNetOrderValue(rs.getDouble(idx++));
		long currencyID = rs.getLong(idx++);
		// wasNull tells a NULL currency (null) apart from ID 0, which getLong would also return.
		o.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the terms that the criteria select (on code, active, "Y" or "N", and CURRENCY), by code, with their currency's code */
	@Override
	public ArrayList<DeliveryTerm> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryTerm> result = new ArrayList<DeliveryTerm>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The currency code is an eighth column after FIELDS, read from a scalar subquery, so
			// no join can drop or duplicate terms.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", (select C.CODE from CURRENCY C where C.CURRENCY_ID = DELIVERYTERM.CURRENCY_ID) from DELIVERYTERM"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CODE");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryTerm o = new DeliveryTerm(0);
				// readDataIntoObject returns 8, which is the index of the currency code.
				int idx = readDataIntoObject(rs, o, 1);
				if (o.getCurrency() != null)
					o.getCurrency().setCode(rs.getString(idx));
				// Each term costs one extra description query.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the caller gets the terms read before the error.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
