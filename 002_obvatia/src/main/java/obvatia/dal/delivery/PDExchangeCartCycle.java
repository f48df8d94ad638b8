/*
 * Maps exchange cart cycle records between the EXCHANGECARTCYCLE table and ExchangeCartCycle
 * objects, where each record counts one product, size and finishing method in one exchange cart.
 * The constructor stores the insert, update, delete, single-row select and lock statements in
 * inherited fields, and create, store and loadInfo bind parameters in the order those statements
 * expect. Every other query gets its connection from Transaction.getConnection(), so all calls run
 * on the current transaction. A cycle with a null DELIVERYDATE counts as open:
 * existExchangeCartCycle finds open cycles, the packing note update sets DELIVERYDATE, and the
 * cancellation update clears it again.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartCycle;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * PDExchangeCartCycle class which is dal helper for ExchangeCartCycle class
 * 
 */

@Repository
public final class PDExchangeCartCycle extends PersistenceDelegate<ExchangeCartCycle> implements IPDExchangeCartCycle {

	public PDExchangeCartCycle() {

		// These inherited fields must be filled before use, because the positional parameter order
		// in createOrStore and loadInfo is tied to this exact SQL text; changing a column list
		// here means changing the matching bind sequence.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Method to create an ArrayList with all available data
	 * 
	 * @param sc
	 *            SelectionCriteria for the query
	 * @return ArrayList of ExchangeCartCycle objects
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<ExchangeCartCycle> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The connection belongs to the current transaction and is never closed here; only the
		// statement and result set are released in the finally block.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<ExchangeCartCycle> al = null;

		try {
			StringBuffer sb = new StringBuffer();
			// The base query ends in "where 0=0", so any criteria clause can always be appended
			// with a leading " AND " without checking whether it is the first condition.
			sb.append(getSQLSelectAll());

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sb.append(" AND " + sqlWhere);
			}
			String strStmt = sb.toString();
			stmt = con.prepareStatement(strStmt);

			// Binding happens only when a WHERE fragment was produced, so the number of
			// placeholders matches the values doBindVariables supplies.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint for the list; the list still grows to hold
			// every row.
			al = new ArrayList<ExchangeCartCycle>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				// Column 1 is the primary key and is read first so the object can be built with
				// its ID; the remaining reads follow the column order of getSQLSelectAll exactly.
				long id = rs.getLong(index);
				index++;
				ExchangeCartCycle exchangecartcycle = new ExchangeCartCycle(id);
				// Linked objects are built from their IDs only; no descriptions or other fields of
				// the cart, product, size or finishing method are loaded here.
				exchangecartcycle.setExchangeCart(new ExchangeCart(rs.getLong(index++)));
				exchangecartcycle.setCleanReturnDate(rs.getDate(index++));
				exchangecartcycle.setDeliveryDate(rs.getDate(index++));
				// CODEUNIQUELY is stored as an integer flag, and only the value 1 counts as true,
				// so 0, any other number or NULL (read as 0) gives false.
				exchangecartcycle.setCodeUniquely(((rs.getInt(index++)) == 1));
				exchangecartcycle.setProduct(new ProductLink(rs.getLong(index++)));
				exchangecartcycle.setSizeDefinition(new SizeDefinitionLink(rs.getLong(index++)));
				exchangecartcycle.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				exchangecartcycle.setPar(rs.getInt(index++));
				exchangecartcycle.setChippingRate(rs.getInt(index++));
				exchangecartcycle.setRealScannedIn(rs.getInt(index++));
				exchangecartcycle.setCalculatedScannedIn(rs.getInt(index++));
				exchangecartcycle.setCountedIn(rs.getInt(index++));
				exchangecartcycle.setRealScannedOut(rs.getInt(index++));
				exchangecartcycle.setCalculatedScannedOut(rs.getInt(index++));
				exchangecartcycle.setSystemUserID(rs.getLong(index++));
				exchangecartcycle.setTimestamp(rs.getTimestamp(index++));
				al.add(exchangecartcycle);
			}
		} catch (Exception e) {
			// Errors from the query or the row mapping are passed to the shared server exception
			// handler instead of being thrown directly.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (stmt != null) {
					stmt.close();
					stmt = null;
				}

			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

		}
		return al;
	}

	/**
	 * Method to load an ExchangeCartCycle Object
	 * 
	 * @param stmt
	 *            PreparedStatement
	 * @param exchangecartcycle
	 *            ExchangeCartCycle Object which needs to be loaded
	 * @throws Exception
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ExchangeCartCycle exchangecartcycle) throws Exception {
		// The statement passed in is the LOAD query, whose only placeholder is the record ID, so
		// position 1 is bound from the object's existing ID.
		int index = 1;
		ResultSet rs = null;

		try {
			stmt.setLong(index, exchangecartcycle.getID());
			rs = stmt.executeQuery();

			if (rs.next()) {
				// Reading starts at column 2 because column 1 is the ID that the caller already
				// set on the object.
				index = 2;
				exchangecartcycle.setExchangeCart(new ExchangeCart(rs.getLong(index++)));
				exchangecartcycle.setCleanReturnDate(rs.getDate(index++));
				exchangecartcycle.setDeliveryDate(rs.getDate(index++));
				exchangecartcycle.setCodeUniquely(((rs.getInt(index++)) == 1));
				exchangecartcycle.setProduct(new ProductLink(rs.getLong(index++)));
				exchangecartcycle.setSizeDefinition(new SizeDefinitionLink(rs.getLong(index++)));
				exchangecartcycle.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				exchangecartcycle.setPar(rs.getInt(index++));
				exchangecartcycle.setChippingRate(rs.getInt(index++));
				exchangecartcycle.setRealScannedIn(rs.getInt(index++));
				exchangecartcycle.setCalculatedScannedIn(rs.getInt(index++));
				exchangecartcycle.setCountedIn(rs.getInt(index++));
				exchangecartcycle.setRealScannedOut(rs.getInt(index++));
				exchangecartcycle.setCalculatedScannedOut(rs.getInt(index++));
				exchangecartcycle.setSystemUserID(rs.getLong(index++));
				exchangecartcycle.setTimestamp(rs.getTimestamp(index++));
			} else {
				// An ID with no matching row becomes an SQLException carrying the NO_DATA_FOUND
				// code, which lets callers tell a missing record apart from other failures.
				SQLException sqlEx = new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				throw sqlEx;
			}

		} finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}
	}

	/**
	 * Method to load details of an ExchangeCartCycle Object
	 * 
	 * @param exchangecartcycle
	 *            ExchangeCartCycle Object which needs details to be loaded
	 * @throws ServerArchipelException
	 */
	@Override
	public void loadDetails(ExchangeCartCycle exchangecartcycle) throws ServerArchipelException {

	}

	/**
	 * Lists the cycles of one exchange cart, with product, size and finishing method descriptions
	 * in the session language, for cycles that are open or tied to a matching packing note; the
	 * result list is empty, not null, when nothing matches.
	 */
	@Override
	public List<ExchangeCartCycle> getProductsLinkedToExchangeCart(long exchangecartId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ExchangeCartCycle> list = new ArrayList<ExchangeCartCycle>();
		try {
			// PRODUCTSIZE is left-joined so cycles without a product size row are still returned,
			// and the EXISTS branch keeps a delivered cycle only when a packing note of this cart
			// has both original and actual delivery date equal to the cycle's date, a line with
			// the same product, size and finishing method, and the status bound last.
			String sqlStatement = "select ECC.EXCHANGECARTCYCLE_ID, \n"
					+ " ECC.CODEUNIQUELY,\n"
					+ "P.PRODUCT_ID,\n"
					+ getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf("?"))
					+ ",       SZ.SIZEDEFINITION_ID,\n"
					+ "       SZ.CODE,\n"
					+ getCFsDescriptionSubSelect("SZ.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf("?"))
					+ ",       FM.FINISHINGMETHOD_ID,\n"
					+ getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf("?"))
					+ ",       ECC.CALCULATEDSCANNEDIN, \n"
					+ "        ECC.COUNTEDIN ,\n"
					+ "       ECC.PAR,\n"
					+ "       ECC.TIMESTAMP \n"
					+ "  from EXCHANGECARTCYCLE  ECC\n"
					+ "  left outer join PRODUCTSIZE PS\n"
					+ "    on ECC.PRODUCT_LINK_ID = PS.PRODUCT_ID\n"
					+ "   and PS.SIZEDEFINITION_ID = ECC.SIZEDEFINITION_LINK_ID\n"
					+ "  join PRODUCT P\n"
					+ "    on P.PRODUCT_ID = ECC.Product_Link_Id\n"
					+ "  join PRODUCT_DESC PD\n"
					+ "    on PD.PRODUCT_ID = ECC.Product_Link_Id\n"
					+ "  join SIZEDEFINITION SZ\n"
					+ "    on SZ.SIZEDEFINITION_ID = ECC.SIZEDEFINITION_LINK_ID\n"
					+ "  join FINISHINGMETHOD FM\n"
					+ "    on FM.FINISHINGMETHOD_ID = ECC.FINISHINGMETHOD_ID\n"
					+ "  join FINISHINGMETHOD_DESC FMD\n"
					+ "    on FMD.FINISHINGMETHOD_ID = ECC.FINISHINGMETHOD_ID\n"
					+ " where PD.LANGUAGE_ID = ?\n"
					+ "    and FMD.LANGUAGE_ID = ?\n"
					+ "    and ECC.EXCHANGECART_ID = ?\n"
					+ "    and (ECC.DELIVERYDATE is null "
					+ "   or exists  (select 1 "
					+ "\t\tfrom PACKINGNOTE PN, PACKINGNOTEEXCHANGECART PNEC, PACKINGNOTELINE PNL "
					+ "\t\twhere ECC.EXCHANGECART_ID = PNEC.EXCHANGECART_ID "
					+ "\t\tand PNEC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
					+ "\t\tand PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
					+ "\t\tand ECC.DELIVERYDATE = PN.ORIGINALDELIVERYDATE "
					+ "\t\tand ECC.PRODUCT_LINK_ID = PNL.PRODUCT_ID"
					+ "\t\t  and ECC.SIZEDEFINITION_LINK_ID = PNL.SIZEDEFINITION_ID "
					+ "\t\tand ECC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID"
					+ "\t\t  and ECC.DELIVERYDATE = PN.DELIVERYDATE "
					+ "\t\tand PN.STATUS_ID = ?)) " + "order by ECC.CODEUNIQUELY,\n" + "          P.CODE,\n"
					+ "          NVL(PS.SEQUENCENUMBER, 0),\n" + "          SZ.CODE,\n" + "          FM.CODE\n";
			// The packing note status ID is looked up from its type and code for the session
			// locale, so no database ID is written into the SQL.
			long statusInProgress = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());
			ExchangeCartCycle ecc;

			stmt = con.prepareStatement(sqlStatement);
			// The first five placeholders all take the current language ID: the three description
			// subselects, then the PD and FMD language filters; the cart ID and status follow at 6
			// and 7.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			stmt.setLong(4, getSession().getCurrentLanguage().getID());
			stmt.setLong(5, getSession().getCurrentLanguage().getID());
			stmt.setLong(6, exchangecartId);
			stmt.setLong(7, statusInProgress);
			rs = stmt.executeQuery();

			while (rs.next()) {
				int index = 1;
				ecc = new ExchangeCartCycle();
				// The column order here differs from getSQLSelectAll: ID, flag, product ID and
				// description, size ID, code and description, finishing method ID and description,
				// then counts and timestamp.
				ecc.setID(rs.getLong(index++));
				ecc.setCodeUniquely(((rs.getInt((index++))) == 1));
				ProductLink product = new ProductLink(rs.getLong(index++));
				product.setDescription(rs.getString(index++));
				ecc.setProduct(product);
				SizeDefinitionLink size = new SizeDefinitionLink(rs.getLong(index++));
				size.setCode(rs.getString(index++));
				size.setDescription(rs.getString(index++));
				ecc.setSizeDefinition(size);
				FinishingMethod finMeth = new FinishingMethod(rs.getLong(index++));
				finMeth.setDescription(rs.getString(index++));
				ecc.setFinishingMethod(finMeth);
				ecc.setCalculatedScannedIn(rs.getInt(index++));
				ecc.setCountedIn(rs.getInt(index++));
				ecc.setPar(rs.getInt(index++));
				ecc.setTimestamp(rs.getTimestamp(index++));

				list.add(ecc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Estimates a cart's weight as the sum over its cycles of (CALCULATEDSCANNEDIN + COUNTEDIN)
	 * times the theoretical weight, for example (3 + 2) × 0.5 = 2.5.
	 */
	@Override
	public double getCalculatedWeight(long exchangecartId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double calculatedWeight = 0.0;
		try {
			// NVL prefers the size-specific weight and falls back to the product weight only when
			// the PRODUCTSIZE value is NULL; because PRODUCTSIZE is inner-joined, cycles without a
			// product size row do not count toward the sum.
			String sqlStatement = "select sum((ECC.CALCULATEDSCANNEDIN + ECC.COUNTEDIN) *\n"
					+ "           NVL(PS.THEORETICALWEIGHT, P.THEORETICALWEIGHT))\n"
					+ "  from EXCHANGECARTCYCLE ECC, PRODUCT P, PRODUCTSIZE PS\n"
					+ " where ECC.EXCHANGECART_ID = ?\n" + "   and P.PRODUCT_ID = ECC.PRODUCT_LINK_ID\n"
					+ "   and PS.PRODUCT_ID = ECC.PRODUCT_LINK_ID\n"
					+ "   and PS.SIZEDEFINITION_ID = ECC.SIZEDEFINITION_LINK_ID";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, exchangecartId);
			rs = stmt.executeQuery();

			// An aggregate query always returns one row, and when no cycle matches, SUM is NULL,
			// which getDouble reads as 0.0, so the result is 0.0 for an empty cart.
			if (rs.next()) {
				calculatedWeight = rs.getDouble(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return calculatedWeight;
	}

	/**
	 * Method to create/store an ExchangeCartCycle Object according to a boolean
	 * flag
	 * 
	 * @param stmt
	 *            PreparedStatement
	 * @param exchangecartcycle
	 *            ExchangeCartCycle object which needs to be persisted
	 * @param sysUserID
	 *            long system user ID which made an update
	 * @param createOperation
	 *            boolean operation indicator (true if "create", false if
	 *            "store")
	 * @return long for new nextID in case of "create" operation
	 * @throws Exception
	 */
	public long createOrStore(PreparedStatement stmt, ExchangeCartCycle exchangecartcycle, long sysUserID,
			boolean createOperation) throws Exception {
		// The ID stays 0 for a store operation, so only create returns a meaningful value.
		long id = 0;
		int index = 1;

		if (createOperation) {
			try {
				// The new key comes from the application's next-ID mechanism for the table, not
				// from the database insert, and any failure there is reported with a localized
				// message instead of the original cause.
				id = getTableNextID("EXCHANGECARTCYCLE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			exchangecartcycle.setID(id);

			// On create the ID is the first insert parameter, matching the column order of
			// getSQLInsert; on store it is bound last, after the timestamp, to fill the WHERE
			// placeholder of getSQLUpdate.
			stmt.setLong(index++, exchangecartcycle.getID());

		}

		stmt.setLong(index++, exchangecartcycle.getExchangeCart().getID());
		stmt.setDate(index++, exchangecartcycle.getCleanReturnDate());
		stmt.setDate(index++, exchangecartcycle.getDeliveryDate());
		stmt.setInt(index++, exchangecartcycle.isCodeUniquely() ? 1 : 0);
		stmt.setLong(index++, exchangecartcycle.getProduct().getID());
		stmt.setLong(index++, exchangecartcycle.getSizeDefinition().getID());
		stmt.setLong(index++, exchangecartcycle.getFinishingMethod().getID());
		stmt.setInt(index++, exchangecartcycle.getPar());
		stmt.setInt(index++, exchangecartcycle.getChippingRate());
		stmt.setInt(index++, exchangecartcycle.getRealScannedIn());
		stmt.setInt(index++, exchangecartcycle.getCalculatedScannedIn());
		stmt.setInt(index++, exchangecartcycle.getCountedIn());
		stmt.setInt(index++, exchangecartcycle.getRealScannedOut());
		stmt.setInt(index++, exchangecartcycle.getCalculatedScannedOut());
		stmt.setLong(index++, sysUserID);
		// The modification timestamp is always the current server time, not the value held by the
		// object, so both statements bind 16 data parameters plus the ID, 17 in total.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, exchangecartcycle.getID());

		}

		int rows = stmt.executeUpdate();

		// An update that touches no row means the record has been deleted in the meantime, and
		// this is reported as NO_DATA_FOUND; inserts are not checked this way.
		if (!createOperation && rows == 0) {
			SQLException sqlEx = new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			throw sqlEx;

		}
		return (id);
	}

	@Override
	public long create(PreparedStatement stmt, ExchangeCartCycle exchangecartcycle, long sysUserID) throws Exception {
		return createOrStore(stmt, exchangecartcycle, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ExchangeCartCycle exchangecartcycle, long sysUserID) throws Exception {
		createOrStore(stmt, exchangecartcycle, sysUserID, false);
	}

	/**
	 * @return SQL string for selecting ExchangeCartCycle data
	 */
	private static String getSQLSelectAll() {
		// The select list order here is the order getCollection and loadInfo read columns by
		// position.
		String bf = " select EXCHANGECARTCYCLE_ID,"
				+ " EXCHANGECART_ID,"
				+ " CLEANRETURNDATE,"
				+ " DELIVERYDATE,"
				+ " CODEUNIQUELY,"
				+ " PRODUCT_LINK_ID,"
				+ " SIZEDEFINITION_LINK_ID,"
				+ " FINISHINGMETHOD_ID,"
				+ " PAR,"
				+ " CHIPPINGRATE,"
				+ " REALSCANNEDIN,"
				+ " CALCULATEDSCANNEDIN,"
				+ " COUNTEDIN,"
				+ " REALSCANNEDOUT,"
				+ " CALCULATEDSCANNEDOUT,"
				+ " SYSTEMUSER_ID,"
				+ " TIMESTAMP "
				+ " from EXCHANGECARTCYCLE " + " where 0=0";
		return bf;
	}

	/**
	 * @return SQL string for selecting one ExchangeCartCycle record
	 */
	private static String getSQLSelectOneRecord() {
		String bf = " select EXCHANGECARTCYCLE_ID,"
				+ " EXCHANGECART_ID,"
				+ " CLEANRETURNDATE,"
				+ " DELIVERYDATE,"
				+ " CODEUNIQUELY,"
				+ " PRODUCT_LINK_ID,"
				+ " SIZEDEFINITION_LINK_ID,"
				+ " FINISHINGMETHOD_ID,"
				+ " PAR,"
				+ " CHIPPINGRATE,"
				+ " REALSCANNEDIN,"
				+ " CALCULATEDSCANNEDIN,"
				+ " COUNTEDIN,"
				+ " REALSCANNEDOUT,"
				+ " CALCULATEDSCANNEDOUT,"
				+ " SYSTEMUSER_ID,"
				+ " TIMESTAMP "
				+ " from EXCHANGECARTCYCLE " + " where EXCHANGECARTCYCLE_ID = ? ";
		return bf;
	}

	/**
	 * @return SQL string for inserting ExchangeCartCycle data
	 */
	private static String getSQLInsert() {
		// Seventeen placeholders, one per listed column, with EXCHANGECARTCYCLE_ID first as
		// createOrStore binds it.
		String bf = " insert into EXCHANGECARTCYCLE  (" + "EXCHANGECARTCYCLE_ID," + " EXCHANGECART_ID,"
				+ " CLEANRETURNDATE," + " DELIVERYDATE," + " CODEUNIQUELY," + " PRODUCT_LINK_ID,"
				+ " SIZEDEFINITION_LINK_ID," + " FINISHINGMETHOD_ID," + " PAR," + " CHIPPINGRATE,"
				+ " REALSCANNEDIN," + " CALCULATEDSCANNEDIN," + " COUNTEDIN," + " REALSCANNEDOUT,"
				+ " CALCULATEDSCANNEDOUT," + " SYSTEMUSER_ID," + " TIMESTAMP " + ")  values ( " + getParams(17) + " )";
		return bf;
	}

	/**
	 * @return SQL string for updating ExchangeCartCycle data
	 */
	private static String getSQLUpdate() {
		// The SET list binds in the same order as createOrStore, and the ID comes last for the
		// WHERE clause.
		String bf = " update EXCHANGECARTCYCLE  set " + " EXCHANGECART_ID = ?," + " CLEANRETURNDATE = ?,"
				+ " DELIVERYDATE = ?," + " CODEUNIQUELY = ?," + " PRODUCT_LINK_ID = ?,"
				+ " SIZEDEFINITION_LINK_ID = ?," + " FINISHINGMETHOD_ID = ?," + " PAR = ?," + " CHIPPINGRATE = ?,"
				+ " REALSCANNEDIN = ?," + " CALCULATEDSCANNEDIN = ?," + " COUNTEDIN = ?," + " REALSCANNEDOUT = ?,"
				+ " CALCULATEDSCANNEDOUT = ?," + " SYSTEMUSER_ID = ?," + " TIMESTAMP = ? "
				+ " where EXCHANGECARTCYCLE_ID = ? ";

		return bf;
	}

	/**
	 * @return SQL string for deleting one ExchangeCartCycle record
	 */
	private static String getSQLDelete() {
		String bf = " delete from EXCHANGECARTCYCLE where EXCHANGECARTCYCLE_ID = ? ";
		return bf;
	}

	/**
	 * @return SQL string for locking and getting Update Info of
	 *         ExchangeCartCycle Object
	 */
	private static String getLockAndGetUpdateInfo() {
		// FOR UPDATE locks the row until the transaction ends, and the user and timestamp it
		// returns can be compared with the values held by the caller before a change is written.
		String bf = " select SYSTEMUSER_ID, TIMESTAMP " + "from EXCHANGECARTCYCLE "
				+ "where EXCHANGECARTCYCLE_ID = ? for update ";
		return bf;
	}

	/**
	 * Returns fully loaded cycles of a cart that are open or delivered on the given date; a null
	 * date matches no delivered cycle under SQL equality, so only open cycles come back then.
	 */
	@Override
	public List<ExchangeCartCycle> getCyclesForExchangeCart(long exchangecartId, Date deliveryDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ExchangeCartCycle> exchangeCartCycleList = new ArrayList<ExchangeCartCycle>();

		try {
			String sqlStatement = "select ECC.EXCHANGECARTCYCLE_ID\n" + "  from EXCHANGECARTCYCLE ECC\n"
					+ "   where ECC.EXCHANGECART_ID = ?" + "   and (ECC.DELIVERYDATE is null "
					+ "or ECC.DELIVERYDATE = ?)";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, exchangecartId);
			stmt.setDate(2, deliveryDate);

			rs = stmt.executeQuery();
			while (rs.next()) {
				ExchangeCartCycle ecc = new ExchangeCartCycle(rs.getLong(1));
				// Each ID found is loaded through genericLoad, so the method issues one further
				// load per returned row.
				genericLoad(ecc, ExchangeCartCycle.class);
				exchangeCartCycleList.add(ecc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return exchangeCartCycleList;
	}

	/**
	 * Returns the ID of an open cycle, one with no delivery date, for the same cart, product, size
	 * and finishing method as the given object, or -1 when none exists or an error is handled; if
	 * several match, the first row returned is used.
	 */
	@Override
	public long existExchangeCartCycle(ExchangeCartCycle ecc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select ECC.EXCHANGECARTCYCLE_ID\n" + "  from EXCHANGECARTCYCLE ECC\n"
					+ " where ECC.EXCHANGECART_ID = ?\n" + "   and ECC.DELIVERYDATE is null\n"
					+ "   and ECC.PRODUCT_LINK_ID = ?\n" + "   and ECC.SIZEDEFINITION_LINK_ID = ?\n"
					+ "   and ECC.FINISHINGMETHOD_ID = ?\n";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, ecc.getExchangeCart().getID());
			stmt.setLong(2, ecc.getProduct().getID());
			stmt.setLong(3, ecc.getSizeDefinition().getID());
			stmt.setLong(4, ecc.getFinishingMethod().getID());

			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1L;
	}

	/**
	 * Marks one cycle as delivered: it stores the amount to be delivered as PAR, sets the delivery
	 * date and stamps the current user and time; the number of updated rows is not checked.
	 */
	@Override
	public void updateExchangeCartCycleForPNL(long exchangeCartCycleId, long pnlToBeDeliveredAmount, Date deliveryDate)
			throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = " update EXCHANGECARTCYCLE ECC set ECC.PAR = ?, ECC.DELIVERYDATE = ?, "
					+ "ECC.systemuser_id = ?, ECC.timestamp = ? where ECC.EXCHANGECARTCYCLE_ID = ?";
			stmt = conn.prepareStatement(sqlStatement);

			// PAR is bound as a long here, while createOrStore binds it as an int.
			stmt.setLong(1, pnlToBeDeliveredAmount);
			stmt.setDate(2, deliveryDate);
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(5, exchangeCartCycleId);

			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Updates every cycle of the cart with this product, size and finishing method, whatever its
	 * delivery date, setting the given PAR and today's date as the clean return date.
	 */
	@Override
	public void updateExchangeCartCycleForScannedProducts(long productId, long sizeId, long fm, long exchangeCartid,
			int par) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = "update EXCHANGECARTCYCLE ECC\n"
					+ "   set ECC.PAR = ?, CLEANRETURNDATE = ?, ECC.SYSTEMUSER_ID = ?, ECC.TIMESTAMP = ?\n"
					+ " where ECC.EXCHANGECART_ID = ?\n" + "   and ECC.PRODUCT_LINK_ID = ?\n"
					+ "   and ECC.SIZEDEFINITION_LINK_ID = ?\n" + "   and ECC.FINISHINGMETHOD_ID = ?\n";

			stmt = conn.prepareStatement(sqlStatement);
			stmt.setInt(1, par);
			// The clean return date is today's date taken from the server clock, built as
			// java.sql.Date from the current milliseconds.
			stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(5, exchangeCartid);
			stmt.setLong(6, productId);
			stmt.setLong(7, sizeId);
			stmt.setLong(8, fm);

			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);

		}

	}

	/**
	 * Reverses delivery for a cancelled packing note: matching cycles get COUNTEDIN reset to 0 and
	 * DELIVERYDATE cleared, which makes them open again for existExchangeCartCycle and
	 * getProductsLinkedToExchangeCart.
	 */
	@Override
	public void updateExchangeCartCycleForCancelledPackingNote(long packingNoteID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// A cycle matches when its cart is linked to the note, its delivery date equals the
			// note's original delivery date, and a line of the note has the same product, size and
			// finishing method.
			String sqlStatement = "update EXCHANGECARTCYCLE A  "
					+ "set A.COUNTEDIN     = ?,"
					+ "     A.DELIVERYDATE  = null,"
					+ "     A.SYSTEMUSER_ID = ?,"
					+ "     A.TIMESTAMP     = ?"
					+ "  where A.EXCHANGECARTCYCLE_ID in"
					+ "    (select ECC.EXCHANGECARTCYCLE_ID"
					+ "       from EXCHANGECARTCYCLE       ECC,"
					+ "           PACKINGNOTE             PN,"
					+ "           PACKINGNOTEEXCHANGECART PNEC,"
					+ "           PACKINGNOTELINE         PNL"
					+ "    where ECC.EXCHANGECART_ID = PNEC.EXCHANGECART_ID"
					+ "      and PNEC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID"
					+ "      and PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID"
					+ "      and ECC.DELIVERYDATE = PN.ORIGINALDELIVERYDATE"
					+ "      and ECC.PRODUCT_LINK_ID = PNL.PRODUCT_ID"
					+ "      and ECC.SIZEDEFINITION_LINK_ID = PNL.SIZEDEFINITION_ID"
					+ "      and ECC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID" + "      and PN.PACKINGNOTE_ID = ?)";

			stmt = conn.prepareStatement(sqlStatement);
			// COUNTEDIN is always reset to 0 here, not to a caller-supplied value.
			stmt.setInt(1, 0);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, packingNoteID);

			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}

	}

}
