/*
 * Reads and writes the link between a product group and a customer, keyed by the product group ID
 * and customer ID pair, in table PRODUCTGROUPPERCUSTOMER. The SQL strings set in the initializer
 * fix the parameter and column order that create, store and loadInfo follow when they bind values
 * to a statement passed in already prepared. The other methods open their own statements on the
 * connection from Transaction. They list a customer's groups, lock a row to read its update info,
 * deactivate a customer's groups in bulk, count dependent product-list lines and insert a missing
 * link for a product-list line's product.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductGroupPerCustomer
		extends PersistenceDelegate<ProductGroupPerCustomer>
		implements IPDProductGroupPerCustomer {

	{
		// The 11 columns listed here match getParams(11) and the bind indexes 1 to 11 in create,
		// so adding a column means changing all three.
		CREATE = "insert into PRODUCTGROUPPERCUSTOMER " +
						 "(productgroup_id, customer_id, invoicegroupingcode, customcode, customdescritpion, active \t" +
						 ", systemuser_id, timestamp, numbersoiltickets, defaultstockroom_id, fixedstockroom) " +
						 "values (" + getParams(11) + ")"; //$NON-NLS-1$

		// The two key columns come first, so loadInfo skips them and reads data from column 3
		// onward; the keys are bound as product group, then customer.
		LOAD = "select productgroup_id, customer_id, invoicegroupingcode, customcode, customdescritpion, active \t" +
						", systemuser_id, timestamp, numbersoiltickets, defaultstockroom_id, fixedstockroom " +
						" from PRODUCTGROUPPERCUSTOMER " +
						"where productgroup_id = ? and customer_id = ? "; //$NON-NLS-1$

		// Nine SET values are followed by the two keys, and store binds them in exactly this order
		// with its running index.
		STORE = "update PRODUCTGROUPPERCUSTOMER set " +
						"invoicegroupingcode = ?, customcode = ?, customdescritpion = ?, " +
						" \tactive = ?, systemuser_id = ?, timestamp = ?, numbersoiltickets = ?, defaultstockroom_id = ?, fixedstockroom = ? " +
						"  where productgroup_id = ? and customer_id = ? "; //$NON-NLS-1$

		// Unlike the other statements, the customer ID is the first parameter here, and
		// removeProductGroupPerCustomer binds it that way.
		REMOVE = "delete from PRODUCTGROUPPERCUSTOMER where customer_id = ? and productgroup_id = ? "; //$NON-NLS-1$
		// FOR UPDATE locks the matched row until the enclosing transaction ends, so other writers
		// to the same pair wait.
		LOCK_AND_GET_UPD_INFO =
				"select systemuser_id, timestamp from PRODUCTGROUPPERCUSTOMER where productgroup_id = ? and customer_id = ? " +
				" for update";
	}

	public void store(PreparedStatement stmt, ProductGroupPerCustomer obj, long sysUserID) throws Exception {
		ProductGroupPerCustomer ppc = (ProductGroupPerCustomer) obj;

		// The running index keeps the binds aligned with STORE: the nine values take 1 to 9 and
		// the product group and customer keys end up at 10 and 11.
		int i = 1;

		if (ppc.getInvoiceGroupingCode() == null) {
			stmt.setNull(i++, Types.VARCHAR);
		} else {
			stmt.setString(i++, ppc.getInvoiceGroupingCode());
		}

		if (ppc.getCustomCode() == null) {
			stmt.setNull(i++, Types.VARCHAR);
		} else {
			stmt.setString(i++, ppc.getCustomCode());
		}

		if (ppc.getCustomDescription() == null) {
			stmt.setNull(i++, Types.VARCHAR);
		} else {
			stmt.setString(i++, ppc.getCustomDescription());
		}

		// Booleans are stored as the strings "Y" and "N", which the readers below turn back into
		// booleans.
		stmt.setString(i++, ppc.isActive() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		// The row is stamped with the current server time, not with the timestamp held by the
		// object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(i++, ppc.getNumberSoilTickets());

		//default stockroom
		if (ppc.getDefaultStockroom() == null) {
			// A missing default stockroom is written as an SQL NULL of NUMERIC type.
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, ppc.getDefaultStockroom().getID());
		}

		stmt.setString(i++, ppc.isFixedStockRoom() ? "Y" : "N");

		//where...
		stmt.setLong(i++, ppc.getProductGroup().getID());
		stmt.setLong(i++, ppc.getCustomer().getID());

		int rows = stmt.executeUpdate();

		// Zero updated rows means no row has this key pair; this is reported as an SQLException
		// whose vendor code is ExceptionHandlerServer.NO_DATA_FOUND.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		String sqlStatement = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductGroupPerCustomer> al = null;

		try {
			// A forCentralStockRoom condition is only a flag: it is removed from sc before
			// getSQLWhere builds the filter, so it never becomes SQL, and the caller's criteria
			// object is changed by this call.
			boolean forCentralStockRoom = false;
			if (sc != null && sc.getConditionForField("forCentralStockRoom") != null) {
				forCentralStockRoom = true;
				sc.removeCondition(sc.getConditionForField("forCentralStockRoom"));
			}

			sqlStatement =
					"select A.PRODUCTGROUP_ID,A.CUSTOMER_ID,A.INVOICEGROUPINGCODE, A.CUSTOMCODE, A.CUSTOMDESCRITPION,A.ACTIVE,A.SYSTEMUSER_ID,A.TIMESTAMP, A.NUMBERSOILTICKETS ";
			if (forCentralStockRoom) {
				// With the flag set, columns 10 to 13 are selected as well; they are read only in
				// the flag branch of the loop.
				sqlStatement += ", A.DEFAULTSTOCKROOM_ID, A.FIXEDSTOCKROOM, S.CODE, S.NAME ";
			}

			sqlStatement +=
					"from PRODUCTGROUP, PRODUCTGROUPPERCUSTOMER A ";
			if (forCentralStockRoom) {
				// The left outer join keeps links that have no default stockroom, for which the S
				// columns come back null.
				sqlStatement += " LEFT OUTER JOIN STOCKROOM S ON S.STOCKROOM_ID = A.DEFAULTSTOCKROOM_ID ";
			}
			sqlStatement += "where PRODUCTGROUP.PRODUCTGROUP_ID = A.PRODUCTGROUP_ID ";

			// The filter is appended with "and" after the join condition, and variables are bound
			// only when a filter exists. getDBColumnByProperty returns names using alias A and the
			// table PRODUCTGROUP, both of which this FROM clause defines.
			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			// The fetch size serves only as the list's initial capacity.
			al = new ArrayList<ProductGroupPerCustomer>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				ProductGroupPerCustomer pg = new ProductGroupPerCustomer();

				// Each row loads its product group, and its soil receiving plant department when
				// it has one, with separate genericLoadInfo calls; the customer gets only its ID.
				ProductGroup productGroup = new ProductGroup(id);
				genericLoadInfo(productGroup);
				if (productGroup.getSoilReceivingPlantDepartment() != null) {
					genericLoadInfo(productGroup.getSoilReceivingPlantDepartment());
				}
				pg.setProductGroup(productGroup);

				//Customer
				pg.setCustomer(new Customer(rs.getLong(2)));

				//invoice grouping code
				pg.setInvoiceGroupingCode(rs.getString(3));

				pg.setCustomCode(rs.getString(4));
				pg.setCustomDescription(rs.getString(5));

				// Only an exact "Y" maps to active; any other value gives false.
				pg.setActive(rs.getString(6).equals("Y"));

				//transaction info
				pg.setSystemUserID(rs.getLong(7));
				pg.setTimestamp(rs.getTimestamp(8));

				pg.setNumberSoilTickets(rs.getInt(9));

				//Default stockroom.
				if (forCentralStockRoom) {
					// getLong returns 0 for a NULL column, so wasNull is what tells a missing
					// stockroom apart from an ID of 0.
					id = rs.getLong(10);
					if (rs.wasNull()) {
						pg.setDefaultStockroom(null);
					} else {
						pg.setDefaultStockroom(new StockRoom(id));
					}
					// equalsIgnoreCase accepts "y" as well, and a NULL column gives false.
					pg.setFixedStockRoom("Y".equalsIgnoreCase(rs.getString(11)));

					// Code and name are copied only when a stockroom exists, since the join leaves
					// them null otherwise.
					if (pg.getDefaultStockroom() != null) {
						pg.getDefaultStockroom().setCode(rs.getString(12));
						pg.getDefaultStockroom().setName(rs.getString(13));
					}
				}

				al.add(pg);
			}
		} catch (Exception e) {
			// Any failure, including one while mapping a row, goes to the handler; if the handler
			// returns, the method returns the rows built so far, or null if the list was not yet
			// created.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The object must already hold its product group and customer, whose IDs are bound as the key.
	 * The statement belongs to the caller, so only the result set is closed here. The stockroom
	 * columns are always read because LOAD selects them, but only the stockroom ID is set, not its
	 * code or name.
	 */
	public void loadInfo(PreparedStatement stmt, ProductGroupPerCustomer obj) throws Exception {
		ResultSet rs = null;

		try {
			ProductGroupPerCustomer pgc = (ProductGroupPerCustomer) obj;

			stmt.setLong(1, pgc.getProductGroup().getID());
			stmt.setLong(2, pgc.getCustomer().getID());

			rs = stmt.executeQuery();

			// A missing row is raised with the same NO_DATA_FOUND vendor code that store uses.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); //$NON-NLS-1$ //$NON-NLS-2$
			}

			pgc.setInvoiceGroupingCode(rs.getString(3));
			pgc.setCustomCode(rs.getString(4));
			pgc.setCustomDescription(rs.getString(5));
			pgc.setActive(rs.getString(6).equals("Y"));

			pgc.setSystemUserID(rs.getLong(7));
			pgc.setTimestamp(rs.getTimestamp(8));

			pgc.setNumberSoilTickets(rs.getInt(9));

			long id = rs.getLong(10);
			if (rs.wasNull()) {
				pgc.setDefaultStockroom(null);
			} else {
				pgc.setDefaultStockroom(new StockRoom(id));
			}
			pgc.setFixedStockRoom("Y".equalsIgnoreCase(rs.getString(11)));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * <p>Loads Customer and ProductGroup details.</p>
	 *
	 * @param obj the loaded value object.
	 * @throws ServerArchipelException if an error has occurred.
	 */
	public void loadDetails(ProductGroupPerCustomer obj) throws ServerArchipelException {
		// Product group and customer must be set on the object, since both are dereferenced; the
		// department is loaded only when the group has one.
		ProductGroupPerCustomer pgc = (ProductGroupPerCustomer) obj;
		genericLoadInfo(pgc.getProductGroup());
		if (pgc.getProductGroup().getSoilReceivingPlantDepartment() != null) {
			genericLoadInfo(pgc.getProductGroup().getSoilReceivingPlantDepartment());
		}

		genericLoadInfo(pgc.getCustomer());
	}

	/**
	 * Creates the ProductGroupPerCustomer instance.
	 *
	 * @param stmt      the PreparedStatement for create method.
	 * @param obj       the ProductGroupPerCustomer.
	 * @param sysUserID the user identifier to store.
	 * @return the identifier of the created instance.
	 * @throws Exception if an error has occurred.
	 */
	public long create(PreparedStatement stmt, ProductGroupPerCustomer obj, long sysUserID)
			throws Exception {
		ProductGroupPerCustomer ppc = (ProductGroupPerCustomer) obj;
		// The table has a composite key, so nothing is generated on insert; the method returns
		// whatever ID the object already carries.
		long pcn = 0;

		//set params
		stmt.setLong(1, ppc.getProductGroup().getID());
		stmt.setLong(2, ppc.getCustomer().getID());

		if (ppc.getInvoiceGroupingCode() == null) {
			stmt.setNull(3, Types.VARCHAR);
		} else {
			stmt.setString(3, ppc.getInvoiceGroupingCode());
		}

		if (ppc.getCustomCode() == null) {
			stmt.setNull(4, Types.VARCHAR);
		} else {
			stmt.setString(4, ppc.getCustomCode());
		}

		if (ppc.getCustomDescription() == null) {
			stmt.setNull(5, Types.VARCHAR);
		} else {
			stmt.setString(5, ppc.getCustomDescription());
		}

		stmt.setString(6, ppc.isActive() ? "Y" : "N");

		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(9, ppc.getNumberSoilTickets());

		//Default stockroom.
		if (ppc.getDefaultStockroom() == null) {
			stmt.setNull(10, Types.NUMERIC);
		} else {
			stmt.setLong(10, ppc.getDefaultStockroom().getID());
		}

		stmt.setString(11, ppc.isFixedStockRoom() ? "Y" : "N");

		// execute is used and no row count is checked, so a failed insert shows only as an
		// exception.
		stmt.execute();

		pcn = ppc.getID();

		return pcn;
	}

	/**
	 * Remove the ProductGroupPerCustomer.
	 *
	 * @param customer_id     the Customer identifier.
	 * @param productgroup_id the ProductGroup identifier.
	 * @throws ServerArchipelException if an error has occurred.
	 */
	public void removeProductGroupPerCustomer(long customer_id, long productgroup_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement(REMOVE);

			stmt.setLong(1, customer_id);
			stmt.setLong(2, productgroup_id);

			// Zero deleted rows means the pair did not exist and is reported as NO_DATA_FOUND.
			int rows = stmt.executeUpdate();
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Given an object property name returns the DB column name.
	 *
	 * @param property to search.
	 * @return the DB column name.
	 */
	public String getDBColumnByProperty(String property) {

		// The property must not be null. Each supported name maps to a column qualified for the
		// FROM clause of getCollection; for example "activity_id" becomes
		// PRODUCTGROUP.ACTIVITY_ID, which filters through the join on the product group. Any other
		// name throws IllegalArgumentException.
		if (property.equals("customer_id")) {
			return "A.CUSTOMER_ID"; //$NON-NLS-1$
		}
		if (property.equals("activity_id")) {
			return "PRODUCTGROUP.ACTIVITY_ID"; //$NON-NLS-1$
		}
		if (property.equals("active")) {
			return "A.ACTIVE";
		}


		throw new IllegalArgumentException("Wrong property : " + property);
	}

	public POUpdateInfo lockAndGetUpdateInfo(ProductGroupPerCustomer obj) throws ServerArchipelException {
		// A null statement string is raised as a ServerArchipelException before any connection is
		// used.
		if (LOCK_AND_GET_UPD_INFO == null) {
			throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in " + getClass().getName(), null);
		}

		ProductGroupPerCustomer productGroupPerCustomer = (ProductGroupPerCustomer) obj;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long sysUserID = 0;

		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);

			stmt.setLong(1, productGroupPerCustomer.getProductGroup().getID());
			stmt.setLong(2, productGroupPerCustomer.getCustomer().getID());

			rs = stmt.executeQuery();

			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The stored user ID and timestamp of the now-locked row are returned together as a
			// POUpdateInfo.
			return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only when the handler returns instead of throwing; the caller then gets
			// null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * <p>Checks if there's a active line of either given table for product group
	 * and customer.</p>
	 *
	 * @param tableName      the table name to search.
	 * @param customerID     the customer identifier.
	 * @param productGroupID the product group identifier.
	 * @return the number of matching lines, or 0 for other tables or on error.
	 * @throws ServerArchipelException if an error has occurred.
	 */
	public long checkForActiveLines(String tableName, long customerID, long productGroupID) throws ServerArchipelException {

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try {
			con = Transaction.getConnection();

			// tableName must not be null because equals is called on it; only
			// PRODUCTLISTPERCUSTOMER is counted, and any other name returns 0 without a query.
			if (tableName.equals("PRODUCTLISTPERCUSTOMER")) {
				// Counts the customer's product-list lines whose product belongs to the given
				// product group, via the join on PRODUCT.
				sqlStatement = "SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER P, PRODUCT WHERE " +
											 " P.CUSTOMER_ID = ? AND P.PRODUCT_id = PRODUCT.PRODUCT_id AND " +
											 " PRODUCT.PRODUCTGROUP_ID = ? ";
				stmt = con.prepareStatement(sqlStatement);

				stmt.setLong(1, customerID);
				stmt.setLong(2, productGroupID);

				rs = stmt.executeQuery();

				if (rs.next()) {
					return rs.getLong(1);
				}
				// COUNT(*) without GROUP BY yields exactly one row, so this branch is a fallback
				// when next returns false.
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			} else {
				return 0;
			}
		} catch (Exception e) {
			// Errors are handled with the session user's name and the method then returns 0.
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
			return 0;
		} finally {
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
			}
		}
	}

	public void setProductGroupPerCustomerInactive(ProxyCallbackProgressListener proxyPL, Customer customer, Activity activity) throws SQLException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		// Time and user are taken once, so every row changed by this update carries the same
		// values.
		Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
		long sysUserID = getSession().getSysUserProfile().getID();

		try {
			// Without an activity, every link of the customer is set inactive; with one, the
			// subselect limits it to groups of that activity, bound as parameter 4.
			String sqlStatement = "UPDATE PRODUCTGROUPPERCUSTOMER  SET ACTIVE = 'N' , SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
									  " WHERE CUSTOMER_ID = ? ";
			if (activity != null) {
				sqlStatement += " AND  PRODUCTGROUP_ID IN (SELECT PRODUCTGROUP_ID FROM PRODUCTGROUP WHERE ACTIVITY_ID = ?) ";
			}
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, sysUserID);
			stmt.setTimestamp(2, timeStamp);
			stmt.setLong(3, customer.getID());

			if (activity != null) {
				stmt.setLong(4, activity.getID());
			}
			stmt.execute();

			// The progress bar moves once per call, after the update; SQL errors reach the caller
			// as SQLException, with only the statement closed.
			proxyPL.incrementBar();
		} finally {
			DbUtils.close(stmt);
		}
	}

	public ArrayList getAllProductGroupsPerCustomer(long customerID, long languageID, boolean onlyActive) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList resultArrayList = null;
		String sqlStatement = null;

		try {
			// DISTINCT with the description subselect yields one row per group, in the order of
			// PRODUCTGROUP.CODE.
			sqlStatement =
					"select distinct PRODUCTGROUPPERCUSTOMER.PRODUCTGROUP_ID, PRODUCTGROUP.CODE, " +
							getCFsDescriptionSubSelect("PRODUCTGROUPPERCUSTOMER.PRODUCTGROUP_ID", "PRODUCTGROUP") +
							" from PRODUCTGROUPPERCUSTOMER, PRODUCTGROUP where PRODUCTGROUPPERCUSTOMER.CUSTOMER_ID = ? and " +
							"PRODUCTGROUPPERCUSTOMER.PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID ";

			if (onlyActive) {
				sqlStatement = sqlStatement.concat(" and PRODUCTGROUPPERCUSTOMER.ACTIVE = ? ");
			}

			sqlStatement = sqlStatement.concat(" order by PRODUCTGROUP.CODE ");

			stmt = con.prepareStatement(sqlStatement);

			// The language ID is bound first and the customer ID second, so the description
			// subselect must supply exactly one placeholder before the customer condition; with
			// onlyActive the "Y" value is parameter 3.
			stmt.setLong(1, languageID);
			stmt.setLong(2, customerID);

			if (onlyActive) {
				stmt.setString(3, "Y");
			}
			rs = stmt.executeQuery();

			resultArrayList = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				ProductGroup pg = new ProductGroup(rs.getLong(1));
				pg.setCode(rs.getString(2));
				String description = rs.getString(3);
				// When the subselect finds no description, the fallback uses the session's current
				// language and locale rather than the languageID argument.
				if (description == null) {
					description = DescriptionObjectPDHelper.getDescription("PRODUCTGROUP", pg.getID(),
							getSession().getCurrentLanguage().getID(), getSession().getLocale());
				}
				// The description is attached with the marker 'X' and a null second argument.
				pg.addDescription(new DescriptionObject('X', null, description));

				resultArrayList.add(pg);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return resultArrayList;
	}

	/* Creates the product group per customer of the destination line's product, if missing. */
	public void createProductGroupForDestinationPLPC(ProductListPerCustomer destPlpc, long systemUserID) throws SQLException {
		Connection conn = Transaction.getConnection();

		PreparedStatement stmtInsertPG = null;
		try {
			// The NOT EXISTS clause makes this a no-op when the link already exists, and no row is
			// inserted when the product or customer ID matches nothing. The new link is active,
			// has a null invoice grouping code, and the unlisted columns take their table
			// defaults.
			String sqlCreateProductGroup =
					"insert into productgrouppercustomer " +
							"   (productgroup_id, customer_id, invoicegroupingcode, active, systemuser_id, timestamp) " +
							"select distinct p.productgroup_id,  c.customer_id, null, 'Y', ?, ? \t" +
							"from product p, customer c \t" +
							"where p.product_id = ? and         c.customer_id = ?  and \t\t\t\t" +
							"not exists (select pgcd.customer_id from productgrouppercustomer pgcd  \t\t\t\t\t\t\t\t\t\t" +
							"where pgcd.productgroup_id = p.productgroup_id and  \t\t\t\t\t\t\t\t\t\t\t\t\t" +
							"pgcd.customer_id = c.customer_id)";
			stmtInsertPG = conn.prepareStatement(sqlCreateProductGroup);

			stmtInsertPG.setLong(1, systemUserID);
			stmtInsertPG.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmtInsertPG.setLong(3, destPlpc.getProduct().getID());
			stmtInsertPG.setLong(4, destPlpc.getCustomer().getID());

			// The row count is ignored, so inserting and skipping both return silently.
			stmtInsertPG.executeUpdate();
		} finally {
			if (stmtInsertPG != null) {
				stmtInsertPG.close();
			}
		}
	}

	public boolean doesBusinessUnitActivityExists(ProductListPerCustomer destPlpc) throws SQLException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			//¿La BU del customer es la misma que el activity con que está asociado el ProductGroup del product de la PL?
			String sqlStatement =
					"select ba.activity_id\n" +
							"          from businessunitactivities ba, customer c, productgroup pg, product p\n" +
							"         where c.customer_id = ? and ba.businessunit_id = c.defaultbusinessunit_id\n" +
							"           and p.product_id = ?\n" +
							"           and pg.productgroup_id = p.productgroup_id\n" +
							"           and ba.activity_id = pg.activity_id";

			stmt = conn.prepareStatement(sqlStatement);

			stmt.setLong(1, destPlpc.getCustomer().getID());
			stmt.setLong(2, destPlpc.getProduct().getID());

			rs = stmt.executeQuery();
			// Only the presence of a row matters; its activity ID is never read.
			return rs.next();
		} finally {
			DbUtils.close(stmt);
		}
	}

	public boolean existsProductGroupPerCustomer(long productGroupID,
		long customerID)
		throws SQLException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// Selecting the constant 1 checks for existence without fetching any column.
		String sqlStatement = "select 1\n" +
				"                      from PRODUCTGROUPPERCUSTOMER PGPC\n" +
				"                     where PGPC.PRODUCTGROUP_ID = ?\n" +
				"                       and PGPC.CUSTOMER_ID = ?";
		try {
			stmt = conn.prepareStatement(sqlStatement);

			int parameterIndex = 1;
			stmt.setLong(parameterIndex++, productGroupID);
			stmt.setLong(parameterIndex++, customerID);

			rs = stmt.executeQuery();

			return rs.next();
		} catch (SQLException sqlException) {
			// SQL errors are logged and then passed on to the caller.
			ExceptionHandlerServer.handleWithLogOnly(sqlException, sqlException.getMessage());
			throw sqlException;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

}
