/*
 * Persists the product assignment of a unique residential item: one row per item, keyed by the
 * item's own ID. The constructor sets the CREATE, STORE, REMOVE and LOAD statements that the
 * PersistenceDelegate base prepares and passes to create, store and loadInfo. bindValues and
 * readDataIntoObject map the six value columns, turning null references into NULL and NULL back
 * into null. The other methods read rows through getCollection or the private select, or build
 * client-level reports: delayed scans, and the distinct product, size and finishing method
 * combinations with their descriptions.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.Language;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.pwb.ClientDelNoteLineDelayed;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.SqlHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of UniqueResidentialItemProduct (UNIQUERESIDENTIALITEMPRODUCT).
 */
@Repository
public class PDUniqueResidentialItemProduct extends PersistenceDelegate<UniqueResidentialItemProduct> implements IPDUniqueResidentialItemProduct {

	/**
	 * This column order is shared by the insert, LOAD, getCollection and readDataIntoObject.
	 * Reordering it means changing bindValues and readDataIntoObject too.
	 */
	private static final String FIELDS = "UNIQUERESIDENTIALITEM_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,SPECIFICCOLOR_ID,SPECIFICWASHINGPROCESS_ID,ASSIGNDATE";

	/**
	 * Used to load item data in getAllUniqueResidentialItemProducts and to list a client's items
	 * in getAllUniqueResidentialItems.
	 */
	private IPDUniqueResidentialItem pdUniqueResidentialItem;

	public PDUniqueResidentialItemProduct() {
		// getParams gets 7, the number of columns in FIELDS.
		CREATE = "insert into UNIQUERESIDENTIALITEMPRODUCT (" + FIELDS + ") values (" + getParams(7) + ")";
		// The six value columns are bound at 1 to 6 and the item ID at 7, which is the index
		// bindValues returns when it starts at 1.
		STORE = "update UNIQUERESIDENTIALITEMPRODUCT set PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, SPECIFICCOLOR_ID = ?, SPECIFICWASHINGPROCESS_ID = ?, ASSIGNDATE = ? where UNIQUERESIDENTIALITEM_ID = ?";
		REMOVE = "delete from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = ?";
		TABLENAME = "UNIQUERESIDENTIALITEMPRODUCT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, UniqueResidentialItemProduct o, long sysUserID) throws Exception {
		// the product of a unique residential item, with the item's ID
		long id = o.getID();
		// The row's key is the item's ID, so no new ID is generated and the same ID is returned.
		stmt.setLong(1, id);
		int idx = 2;
		// Starting at 2, bindValues fills indexes 2 to 7, which covers all seven insert
		// parameters.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueResidentialItemProduct o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means the item has no product row yet; this is reported as
		// NO_DATA_FOUND rather than inserted.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, UniqueResidentialItemProduct o, long sysUserID) throws SQLException {
		// A missing reference is bound as NULL of type NUMERIC. The setObject calls for color and
		// washing process below have the same effect.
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
		stmt.setObject(idx++, o.getSpecificColor() == null ? null : o.getSpecificColor().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getSpecificWashingProcess() == null ? null : o.getSpecificWashingProcess().getID(), Types.NUMERIC);
		// The assign date is converted to java.sql.Date for the DATE parameter; null stays NULL.
		stmt.setDate(idx++, o.getAssignDate() == null ? null : new java.sql.Date(o.getAssignDate().getTime()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueResidentialItemProduct o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as NO_DATA_FOUND. This method has no catch, so it reaches
			// the caller.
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
	public int readDataIntoObject(ResultSet rs, UniqueResidentialItemProduct o, int idx) throws SQLException {
		// wasNull after each getLong tells NULL apart from 0; for example, a NULL PRODUCT_ID gives
		// a null product, not Product(0). Starting at 1, it reads columns 1 to 7 and returns 8.
		o.setID(rs.getLong(idx++));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		long colorID = rs.getLong(idx++);
		o.setSpecificColor(rs.wasNull() ? null : new Color(colorID));
		long washingProcessID = rs.getLong(idx++);
		o.setSpecificWashingProcess(rs.wasNull() ? null : new WashingProcess(washingProcessID));
		o.setAssignDate(rs.getDate(idx++));
		return idx;
	}

	@Override
	public ArrayList<UniqueResidentialItemProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueResidentialItemProduct> result = new ArrayList<UniqueResidentialItemProduct>();
		try {
			// With no conditions there is no where clause and nothing is bound. Rows are ordered
			// by item ID either way.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from UNIQUERESIDENTIALITEMPRODUCT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by UNIQUERESIDENTIALITEM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueResidentialItemProduct o = new UniqueResidentialItemProduct();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<UniqueResidentialItemProduct> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueResidentialItemProduct> result = new ArrayList<UniqueResidentialItemProduct>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound from index 1 in the order given, so it must match the order
				// of the ? marks in the statement.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueResidentialItemProduct o = new UniqueResidentialItemProduct();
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
	public ArrayList getAllUniqueResidentialItemProducts(long fromClientID, long productID) throws ServerArchipelException {
		// the client's items of the product, with their item data
		ArrayList<UniqueResidentialItemProduct> result = select("select " + FIELDS + " from UNIQUERESIDENTIALITEMPRODUCT where PRODUCT_ID = ? "
				+ "and UNIQUERESIDENTIALITEM_ID in (select UNIQUERESIDENTIALITEM_ID from UNIQUERESIDENTIALITEM where CLIENT_ID = ?) "
				+ "order by UNIQUERESIDENTIALITEM_ID", productID, fromClientID);
		// These loads run after select has closed its statement: first the item delegate's
		// loadInfo, then this delegate's loadInfo by the item ID.
		for (UniqueResidentialItemProduct o : result) {
			pdUniqueResidentialItem.loadInfo(o);
			loadInfo(o);
		}
		return result;
	}

	@Override
	public ArrayList getAllUniqueResidentialItems(long client_ID) throws ServerArchipelException {
		// The items come from the item delegate's getCollection, filtered by the client condition
		// added here.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("client", 1, client_ID, 9);
		return pdUniqueResidentialItem.getCollection(sc);
	}

	@Override
	public ArrayList getDelayedProducts(long clientID) throws ServerArchipelException {
		// the delayed scans of the client's unique items: the line that took the item in, with the item's product, size and
		// finishing method, and the line and time that delivered it, if delivered
		ArrayList<ClientDelNoteLineDelayed> result = new ArrayList<ClientDelNoteLineDelayed>();
		// The left join keeps scans of items without a product row; their product, size and
		// finishing method columns are null, so the line gets null references. Only scans marked
		// DELAYED = 'Y' are returned, oldest in-scan first.
		for (Object[] row : SqlHelper.rows("select S.CLIENTDELNOTELINESCAN_ID, S.INSCANCLIENTDELNOTELINE_ID, S.OUTSCANCLIENTDELNOTELINE_ID, S.OUTSCANTIMESTAMP,"
				+ " UP.PRODUCT_ID, UP.SIZEDEFINITION_ID, UP.FINISHINGMETHOD_ID from CLIENTDELNOTELINESCAN S join UNIQUERESIDENTIALITEM U"
				+ " on U.UNIQUERESIDENTIALITEM_ID = S.UNIQUERESIDENTIALITEM_LINK_ID left join UNIQUERESIDENTIALITEMPRODUCT UP"
				+ " on UP.UNIQUERESIDENTIALITEM_ID = U.UNIQUERESIDENTIALITEM_ID where U.CLIENT_ID = ? and S.DELAYED = 'Y' order by S.INSCANTIMESTAMP",
				clientID)) {
			ClientDelNoteLineDelayed delayed = new ClientDelNoteLineDelayed(((Number) row[0]).longValue());
			// A scan without an in-scan line still gets a line object, with ID -1.
			ClientDeliveryNoteLine line = new ClientDeliveryNoteLine(row[1] == null ? -1 : ((Number) row[1]).longValue());
			line.setProduct(row[4] == null ? null : new Product(((Number) row[4]).longValue()));
			line.setSizeDefinition(row[5] == null ? null : new SizeDefinition(((Number) row[5]).longValue()));
			line.setFinishingMethod(row[6] == null ? null : new FinishingMethod(((Number) row[6]).longValue()));
			delayed.setDeliveryLine(line);
			// The delivered line and date stay unset while the scan has no out-scan.
			if (row[2] != null)
				delayed.setDeliveredLine(new ClientDeliveryNoteLine(((Number) row[2]).longValue()));
			if (row[3] != null)
				delayed.setDeliveredDate(new java.sql.Date(((java.util.Date) row[3]).getTime()));
			result.add(delayed);
		}
		return result;
	}

	@Override
	public ArrayList<CustomerProdSizeFM> getProductsInfoPerClient(long clientID, long languageID) throws ServerArchipelException {
		// each product, size and finishing method of the client's unique items once, with their descriptions in the language,
		// and the client's customer
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerProdSizeFM> result = new ArrayList<CustomerProdSizeFM>();
		Language language = new Language(languageID);
		try {
			// Grouping gives one row per distinct customer, product, size and finishing method,
			// and min picks one item ID for each group. The inner join to
			// UNIQUERESIDENTIALITEMPRODUCT leaves out items without a product row. The left joins
			// keep rows whose product, size or finishing method is missing.
			stmt = Transaction.getConnection().prepareStatement("select min(u.UNIQUERESIDENTIALITEM_ID), c.CUSTOMER_ID, cu.NAME,"
					+ " p.PRODUCT_ID, p.CODE, " + getCFsDescriptionSubSelect("p.PRODUCT_ID", "PRODUCT") + ", s.SIZEDEFINITION_ID, s.CODE, "
					+ getCFsDescriptionSubSelect("s.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", f.FINISHINGMETHOD_ID, f.CODE, "
					+ getCFsDescriptionSubSelect("f.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
					+ " from UNIQUERESIDENTIALITEM u join CLIENT c on c.CLIENT_ID = u.CLIENT_ID join CUSTOMER cu on cu.CUSTOMER_ID = c.CUSTOMER_ID"
					+ " join UNIQUERESIDENTIALITEMPRODUCT up on up.UNIQUERESIDENTIALITEM_ID = u.UNIQUERESIDENTIALITEM_ID"
					+ " left join PRODUCT p on p.PRODUCT_ID = up.PRODUCT_ID left join SIZEDEFINITION s on s.SIZEDEFINITION_ID = up.SIZEDEFINITION_ID"
					+ " left join FINISHINGMETHOD f on f.FINISHINGMETHOD_ID = up.FINISHINGMETHOD_ID where u.CLIENT_ID = ?"
					+ " group by c.CUSTOMER_ID, cu.NAME, p.PRODUCT_ID, p.CODE, s.SIZEDEFINITION_ID, s.CODE, f.FINISHINGMETHOD_ID, f.CODE order by p.CODE");
			// The three description subselects come before the where clause, so their language
			// parameters take indexes 1 to 3 and the client ID takes 4.
			stmt.setLong(1, languageID);
			stmt.setLong(2, languageID);
			stmt.setLong(3, languageID);
			stmt.setLong(4, clientID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong(1);
				Customer customer = new Customer(rs.getLong(2));
				customer.setName(rs.getString(3));
				Product product = null;
				long productID = rs.getLong(4);
				// A null product ID from the left join leaves the product null, and its code and
				// description columns are not read.
				if (!rs.wasNull()) {
					product = new Product(productID);
					product.setCode(rs.getString(5));
					product.addDescription(new DescriptionObject('X', language, rs.getString(6)));
				}
				SizeDefinition size = null;
				long sizeID = rs.getLong(7);
				if (!rs.wasNull()) {
					size = new SizeDefinition(sizeID);
					size.setCode(rs.getString(8));
					size.addDescription(new DescriptionObject('X', language, rs.getString(9)));
				}
				FinishingMethod finishingMethod = null;
				long finishingMethodID = rs.getLong(10);
				if (!rs.wasNull()) {
					finishingMethod = new FinishingMethod(finishingMethodID);
					finishingMethod.setCode(rs.getString(11));
					finishingMethod.addDescription(new DescriptionObject('X', language, rs.getString(12)));
				}
				// The id passed here is the smallest item ID of the group.
				result.add(new CustomerProdSizeFM(customer, product, size, finishingMethod, id));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
