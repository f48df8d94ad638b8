/*
 * Reads and writes the dated prices of label layouts in LABELLAYOUTPRICE with its own SQL, so the
 * inherited create, store, loadInfo and getCollection hooks are not used and each of them throws.
 * Both lookups go through select, which binds parameters in order through prepare and maps each
 * row of the SELECT columns to a LabelLayoutPrice whose layout carries only its ID. storeAll walks
 * the layout's price list, turns each price's database flag into an insert, update or delete on
 * the connection of the current Transaction, and clears the flag once the statement has run.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.LabelLayoutPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Repository;

/**
 * Delegate of LabelLayoutPrice (LABELLAYOUTPRICE): the prices of a label layout per start date.
 */
@Repository
public class PDLabelLayoutPrice extends PersistenceDelegate<PersistentObject> implements IPDLabelLayoutPrice {

	/**
	 * select reads these columns by position 1 to 6, so their order here and the reads in select
	 * must change together.
	 */
	private static final String SELECT = "select LABELLAYOUTPRICE_ID, LABELLAYOUT_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from LABELLAYOUTPRICE";

	/** @return the price of the layout with the latest start date up to the date, or null */
	@Override
	public IPOPrice getActualPrice(long codeLabelLayoutID, Date endDate) throws ServerArchipelException {
		// Descending start date puts the price in force at endDate first; for start dates d1 < d2
		// <= endDate < d3 the rows come back as d2, d1, and d3 is filtered out.
		ArrayList<LabelLayoutPrice> prices = select(SELECT + " where LABELLAYOUT_ID = ? and STARTDATE <= ? order by STARTDATE desc", codeLabelLayoutID, endDate);
		// When no price starts on or before endDate, the caller gets null rather than an empty
		// list.
		return prices.isEmpty() ? null : prices.get(0);
	}

	/** @return all prices of the layout, by start date */
	@Override
	public ArrayList<LabelLayoutPrice> getAllPrices(long labelLayoutID) throws ServerArchipelException {
		// Ascending order, so the earliest price comes first.
		return select(SELECT + " where LABELLAYOUT_ID = ? order by STARTDATE", labelLayoutID);
	}

	/** Writes the layout's prices: flagged I inserted, U changed, D deleted. */
	@Override
	public void storeAll(LabelLayout labelLayout) throws ServerArchipelException {
		// A layout whose price list was never set writes nothing.
		if (labelLayout.getAllPrices() == null)
			return;
		for (Object obj : labelLayout.getAllPrices()) {
			// The cast is outside the try, so an element of another type ends the whole loop with
			// a ClassCastException.
			LabelLayoutPrice price = (LabelLayoutPrice) obj;
			PreparedStatement stmt = null;
			try {
				// Each price gets its own write time and the current system user, stored in
				// TIMESTAMP and SYSTEMUSER_ID.
				Timestamp now = new Timestamp(System.currentTimeMillis());
				long sysUserID = getSysUserID();
				if (price.getDbFlag() == 'I') {
					// The key is drawn through getTableNextID before the insert and set on the
					// price, so the caller's object holds its new ID.
					price.setID(getTableNextID(Transaction.getConnection(), "LABELLAYOUTPRICE"));
					stmt = prepare("insert into LABELLAYOUTPRICE (PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP, LABELLAYOUT_ID, LABELLAYOUTPRICE_ID) values (?, ?, ?, ?, ?, ?)",
							price.getPrice(), price.getStartDate(), sysUserID, now, labelLayout.getID(), price.getID());
				} else if (price.getDbFlag() == 'U') {
					// LABELLAYOUT_ID is not part of the update, so a changed price stays with the
					// layout it was inserted for.
					stmt = prepare("update LABELLAYOUTPRICE set PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LABELLAYOUTPRICE_ID = ?",
							price.getPrice(), price.getStartDate(), sysUserID, now, price.getID());
				} else if (price.getDbFlag() == 'D') {
					// The price object stays in the layout's list after its row is deleted; only
					// its flag is cleared below.
					stmt = prepare("delete from LABELLAYOUTPRICE where LABELLAYOUTPRICE_ID = ?", price.getID());
				} else {
					// Prices with any other flag skip both the statement and the flag reset.
					continue;
				}
				stmt.executeUpdate();
				// The flag is cleared only after executeUpdate succeeds, so a price whose write
				// failed keeps its flag and is written again by a later storeAll.
				price.setDbFlag(' ');
			} catch (Exception e) {
				// Whether the remaining prices are still written depends on whether the handler
				// returns or throws.
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(stmt);
			}
		}
	}

	/** the prices of the rows of the statement, which selects the columns of SELECT, with the parameters */
	private ArrayList<LabelLayoutPrice> select(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is filled row by row, so if the handler returns after an error the rows read
		// before it are still returned.
		ArrayList<LabelLayoutPrice> result = new ArrayList<LabelLayoutPrice>();
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				LabelLayoutPrice price = new LabelLayoutPrice();
				price.setID(rs.getLong(1));
				// Only the layout's ID is known here; none of its other values are loaded.
				price.setLabelLayout(new LabelLayout(rs.getLong(2)));
				price.setPrice(rs.getDouble(3));
				price.setStartDate(rs.getDate(4));
				price.setSystemUserID(rs.getLong(5));
				price.setTimestamp(rs.getTimestamp(6));
				result.add(price);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private static PreparedStatement prepare(String sql, Object... values) throws java.sql.SQLException {
		// The caller owns the returned statement and must close it; parameters fill the
		// placeholders in the order given.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// setObject leaves the SQL type to the driver's default mapping, e.g. a long key as a
			// number and a java.sql.Date as a date.
			stmt.setObject(i + 1, values[i]);
		}
		return stmt;
	}

	/**
	 * All four inherited hooks fail at once, since reading and writing go through getActualPrice,
	 * getAllPrices and storeAll instead.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDLabelLayoutPrice reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDLabelLayoutPrice reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDLabelLayoutPrice reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDLabelLayoutPrice reads and writes with its own queries");
	}
}
