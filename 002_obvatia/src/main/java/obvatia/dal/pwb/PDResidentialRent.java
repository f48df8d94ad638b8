/*
 * Keeps the residential rents in RESIDENTIALRENT: each rent ties a customer to a product, with an
 * optional size and finishing method, over a start and end date. The generic path writes the six
 * value columns through bindValues and setID, adds the session's business unit on insert, and
 * reads FIELDS back through readDataIntoObject. getCollection then fills codes, description and
 * current price for each rent through loadCodesAndPrice. The date-based lookups share the RUNNING
 * condition, which takes the date twice, and feed the product, size and finishing-method lists and
 * the rent lines of a new client.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PricesPDHelper;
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
 * Delegate of ResidentialRent (RESIDENTIALRENT).
 */
@Repository
public class PDResidentialRent extends PersistenceDelegate<ResidentialRent> implements IPDResidentialRent {

	/**
	 * These are the seven columns LOAD and getCollection read, in the order readDataIntoObject
	 * consumes them. BUSINESSUNIT_ID is written on insert but not read back by readDataIntoObject.
	 */
	private static final String FIELDS = "RESIDENTIALRENT_ID,CUSTOMER_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,STARTDATE,ENDDATE";

	public PDResidentialRent() {
		// Eight placeholders: the seven FIELDS columns, then BUSINESSUNIT_ID at the end.
		CREATE = "insert into RESIDENTIALRENT (" + FIELDS + ",BUSINESSUNIT_ID) values (" + getParams(8) + ")";
		// Six set placeholders, with the ID at 7. The business unit is not among them, so storing
		// a rent keeps its unit.
		STORE = "update RESIDENTIALRENT set CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, STARTDATE = ?, ENDDATE = ? "
				+ "where RESIDENTIALRENT_ID = ?";
		REMOVE = "delete from RESIDENTIALRENT where RESIDENTIALRENT_ID = ?";
		TABLENAME = "RESIDENTIALRENT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from RESIDENTIALRENT where RESIDENTIALRENT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ResidentialRent o, long sysUserID) throws Exception {
		// a new rent is kept by the session's business unit
		long id = getTableNextID(Transaction.getConnection(), "RESIDENTIALRENT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = bindValues(stmt, 2, o, sysUserID);
		// bindValues starts at 2 and returns 8, the BUSINESSUNIT_ID placeholder.
		stmt.setLong(idx, getSession().getCurrentBusinessUnit().getID());
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ResidentialRent o, long sysUserID) throws Exception {
		// bindValues fills 1 to 6 and returns 7, the index of the where clause's ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that matches no row is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ResidentialRent o, long sysUserID) throws SQLException {
		// Binds customer, product, size and finishing method, then start and end date: six
		// placeholders in the column order of CREATE and STORE.
		setID(stmt, idx++, o.getCustomer());
		setID(stmt, idx++, o.getProduct());
		setID(stmt, idx++, o.getSizedefinition());
		setID(stmt, idx++, o.getFinishingMethod());
		stmt.setDate(idx++, o.getStartDate());
		stmt.setDate(idx++, o.getEndDate());
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject o) throws SQLException {
		// Only a missing object becomes NUMERIC null; an object with ID 0 is written as 0.
		if (o != null)
			stmt.setLong(idx, o.getID());
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ResidentialRent o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ResidentialRent o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong yields 0 for null, so wasNull, checked right after each read, decides whether a
		// link object is built or null is set.
		long id = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		o.setSizedefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		o.setStartDate(rs.getDate(idx++));
		o.setEndDate(rs.getDate(idx++));
		return idx;
	}

	@Override
	public ArrayList<ResidentialRent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidentialRent> result = new ArrayList<ResidentialRent>();
		try {
			// ONLYACTIVE (ProductListPerCustomerResidentialRentTable): only the rents that have not ended
			SelectionCriteria.ConditionObject co = sc == null ? null : sc.getAndRemoveCondition("ONLYACTIVE");
			boolean onlyActive = co != null && Boolean.TRUE.equals(co.value);
			String sqlWhere = getSQLWhere(sc);
			// '0 = 0' lets every optional clause start with ' and'. The active filter keeps rents
			// with no end date or ending today or later, so a rent ending today still counts.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from RESIDENTIALRENT where 0 = 0"
					+ (onlyActive ? " and (ENDDATE is null or ENDDATE >= trunc(sysdate))" : "")
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by RESIDENTIALRENT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidentialRent o = new ResidentialRent();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Codes and price are loaded after the result set and statement are closed, with one extra
		// query per rent plus its price lookup.
		for (ResidentialRent o : result)
			loadCodesAndPrice(o);
		return result;
	}

	/**
	 * fills what the customer's rents grid shows of a rent: the codes (and the product's description in the session's language) of its
	 * product, size and finishing method, and its price today (type 106)
	 */
	private void loadCodesAndPrice(ResidentialRent o) throws ServerArchipelException {
		Language language = getSession().getCurrentLanguage();
		// min picks a single description when the product has several in the language. The left
		// joins still give a row when a link is missing, with null codes.
		Object[] r = SqlHelper.row("select P.CODE, (select min(PD.DESCRIPTION) from PRODUCT_DESC PD where PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ?), "
				+ "SD.CODE, FM.CODE, FM.COLOR from RESIDENTIALRENT R left join PRODUCT P on P.PRODUCT_ID = R.PRODUCT_ID left join SIZEDEFINITION SD on "
				+ "SD.SIZEDEFINITION_ID = R.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = R.FINISHINGMETHOD_ID "
				+ "where R.RESIDENTIALRENT_ID = ?", language.getID(), o.getID());
		// No row means the rent was not found, and then the price is not set either.
		if (r == null)
			return;
		// Codes are copied only onto the link objects that readDataIntoObject created.
		if (o.getProduct() != null) {
			o.getProduct().setCode((String) r[0]);
			if (r[1] != null)
				o.getProduct().addDescription(new DescriptionObject('X', language, (String) r[1]));
		}
		if (o.getSizedefinition() != null)
			o.getSizedefinition().setCode((String) r[2]);
		if (o.getFinishingMethod() != null) {
			o.getFinishingMethod().setCode((String) r[3]);
			o.getFinishingMethod().setColor((String) r[4]);
		}
		// The price is looked up for the current date through the PricesPDHelper bean, with the
		// rent itself as the priced object.
		o.setCurrentPrice(Main.getBean(PricesPDHelper.class).findPrice(106, o, new Date(System.currentTimeMillis())));
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ResidentialRent> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidentialRent> result = new ArrayList<ResidentialRent>();
		try {
			// Parameters are bound in order to placeholders 1..n. The statement must select FIELDS
			// first, because readDataIntoObject reads from column 1.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidentialRent o = new ResidentialRent();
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
	public boolean hasResidentialRent(long customerID, long productID, long sizeID, long fmID, boolean arg4) throws ServerArchipelException {
		// a rent of the product (and size and finishing method, when given) for the customer, running today
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A size or finishing method of 0 or below makes its '? <= 0' condition true, so only
			// positive IDs narrow the match. For example, sizeID 0 and fmID 7 find a running rent
			// of the product with finishing method 7 in any size. A null STARTDATE counts as
			// started, and the end date is compared with today's date without time.
			stmt = Transaction.getConnection().prepareStatement("select 1 from RESIDENTIALRENT where CUSTOMER_ID = ? and PRODUCT_ID = ? and (? <= 0 or SIZEDEFINITION_ID = ?) and (? <= 0 or FINISHINGMETHOD_ID = ?) "
					+ "and nvl(STARTDATE, sysdate) <= sysdate and (ENDDATE is null or ENDDATE >= trunc(sysdate))");
			stmt.setObject(1, customerID);
			stmt.setObject(2, productID);
			stmt.setObject(3, sizeID);
			stmt.setObject(4, sizeID);
			stmt.setObject(5, fmID);
			stmt.setObject(6, fmID);
			rs = stmt.executeQuery();
			// One row is enough: the result is true as soon as any rent matches.
			return rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList loadResidentialRentFinMethodsForProductAndSize(long customerID, Date date, long productID, long sizeID) throws ServerArchipelException {
		// the finishing methods of the customer's rents of the product and size running on the date
		ArrayList<FinishingMethod> result = new ArrayList<FinishingMethod>();
		// Customer, product and size are bound first, then the date twice for RUNNING, which sits
		// at the end of the where clause.
		for (Object[] row : SqlHelper.rows("select distinct FM.FINISHINGMETHOD_ID, FM.CODE from RESIDENTIALRENT R join FINISHINGMETHOD FM on "
				+ "FM.FINISHINGMETHOD_ID = R.FINISHINGMETHOD_ID where R.CUSTOMER_ID = ? and R.PRODUCT_ID = ? and R.SIZEDEFINITION_ID = ? and " + RUNNING
				+ " order by FM.CODE", customerID, productID, sizeID, date, date)) {
			FinishingMethod fm = new FinishingMethod(((Number) row[0]).longValue());
			fm.setCode((String) row[1]);
			result.add(fm);
		}
		return result;
	}

	@Override
	public ArrayList<ClientRentAdjustmentView> loadResidentialRentForNewClient(long customerID, Date date) throws ServerArchipelException {
		// the customer's rents running on the date, as the rent lines of a new client from that date
		ArrayList<ClientRentAdjustmentView> result = new ArrayList<ClientRentAdjustmentView>();
		long id = 0;
		// The left joins keep rents with a missing product, size or finishing method; toLong then
		// builds that link with ID -1.
		for (Object[] row : SqlHelper.rows("select R.PRODUCT_ID, P.CODE, R.SIZEDEFINITION_ID, SD.CODE, R.FINISHINGMETHOD_ID, FM.CODE from RESIDENTIALRENT R "
				+ "left join PRODUCT P on P.PRODUCT_ID = R.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = R.SIZEDEFINITION_ID left join "
				+ "FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = R.FINISHINGMETHOD_ID where R.CUSTOMER_ID = ? and " + RUNNING + " order by P.CODE, SD.CODE, "
				+ "FM.CODE", customerID, date, date)) {
			ClientRentAdjustmentView view = new ClientRentAdjustmentView();
			// the lines of an unsaved client have no ID of their own, and are inserted with the client
			view.setID(--id);
			view.setDbFlag('I');
			Product product = new Product(toLong(row[0]));
			product.setCode((String) row[1]);
			SizeDefinition size = new SizeDefinition(toLong(row[2]));
			size.setCode((String) row[3]);
			FinishingMethod fm = new FinishingMethod(toLong(row[4]));
			fm.setCode((String) row[5]);
			view.setProduct(product);
			view.setSizeDefinition(size);
			view.setFinishingMethod(fm);
			// Each line takes the requested date as its adjustment date.
			view.setAdjustmentDate(date);
			result.add(view);
		}
		return result;
	}

	@Override
	public ArrayList loadResidentialRentProducts(long customerID, Date date) throws ServerArchipelException {
		// the products of the customer's rents running on the date
		ArrayList<Product> result = new ArrayList<Product>();
		// distinct lists each product once, even when the customer has several running rents of it
		// for other sizes or finishing methods.
		for (Object[] row : SqlHelper.rows("select distinct P.PRODUCT_ID, P.CODE from RESIDENTIALRENT R join PRODUCT P on P.PRODUCT_ID = R.PRODUCT_ID "
				+ "where R.CUSTOMER_ID = ? and " + RUNNING + " order by P.CODE", customerID, date, date)) {
			Product product = new Product(((Number) row[0]).longValue());
			product.setCode((String) row[1]);
			result.add(product);
		}
		return result;
	}

	@Override
	public ArrayList loadResidentialRentSizeDefinitionsForProduct(long customerID, Date date, long productID) throws ServerArchipelException {
		// the sizes of the customer's rents of the product running on the date
		ArrayList<SizeDefinition> result = new ArrayList<SizeDefinition>();
		for (Object[] row : SqlHelper.rows("select distinct SD.SIZEDEFINITION_ID, SD.CODE from RESIDENTIALRENT R join SIZEDEFINITION SD on "
				+ "SD.SIZEDEFINITION_ID = R.SIZEDEFINITION_ID where R.CUSTOMER_ID = ? and R.PRODUCT_ID = ? and " + RUNNING + " order by SD.CODE",
				customerID, productID, date, date)) {
			SizeDefinition size = new SizeDefinition(((Number) row[0]).longValue());
			size.setCode((String) row[1]);
			result.add(size);
		}
		return result;
	}

	/**
	 * The result of SqlHelper.execute is boxed into an Integer to fit the Object return type. The
	 * where clause limits the move to this customer, so other customers' rents at the same unit
	 * stay where they are.
	 */
	@Override
	public Object updateResidentialRentBU(long customerID, long fromBusinessUnitID, long toBusinessUnitID) throws ServerArchipelException {
		// the customer's rents kept by the business unit (fromBusinessUnitID) move to the other one (toBusinessUnitID); @return the number of rents moved
		return Integer.valueOf(SqlHelper.execute("update RESIDENTIALRENT set BUSINESSUNIT_ID = ? where CUSTOMER_ID = ? and BUSINESSUNIT_ID = ?", toBusinessUnitID, customerID,
				fromBusinessUnitID));
	}

	/** a rent R running on the date (bound twice); no date means today */
	private static final String RUNNING = "(R.STARTDATE is null or R.STARTDATE <= trunc(nvl(cast(? as date), sysdate))) "
			+ "and (R.ENDDATE is null or R.ENDDATE >= trunc(nvl(cast(? as date), sysdate)))";

	/**
	 * A null column becomes -1, so a missing link still yields an object, with ID -1.
	 */
	private static long toLong(Object value) {
		return value == null ? -1 : ((Number) value).longValue();
	}
}
