/*
 * Maps client invoice categories to and from the CLIENTINVOICECATEGORY table for the persistence
 * framework it extends. The constructor fills the inherited SQL templates, create and store fill
 * their placeholders through bind, and each read turns a row into an object through
 * readDataIntoObject, so FIELDS, the templates, bind and readDataIntoObject must keep one column
 * order. After a category is created or stored, its product lines are written through the generic
 * child helpers, and loadDetails reads them back. The other queries list categories by selection
 * criteria or for one customer, and list the clients billed in a category.
 */
package obvatia.dal.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The invoice categories of the clients of a residential customer: to whom and how their clients are invoiced.
 */
@Repository
public class PDClientInvoiceCategory extends PersistenceDelegate<ClientInvoiceCategory> implements IPDClientInvoiceCategory {
	/**
	 * Column order for every select and for the insert: readDataIntoObject reads positions 1 to 18
	 * in this order and bind writes 2 to 18, so a column added here needs the same change there,
	 * in STORE and in getParams(18).
	 */
	private static final String FIELDS = "clientinvoicecategory_id,customer_id,code,description,active,defaultcategory,markclientpaidproducts,clientinvoicetype,invoiceto,invoicelabels,businessunit_id,paymentterms_id,creditsqueezeperc,invoiceweight,mininvoiceamount,minimuminvoiceweight,systemuser_id,timestamp";

	public PDClientInvoiceCategory() {
		TABLENAME = "CLIENTINVOICECATEGORY";
		TABLE_FIELDS = FIELDS;
		// 18 placeholders: the ID at 1, which create fills, then the 17 values that bind writes.
		CREATE = "insert into CLIENTINVOICECATEGORY (" + FIELDS + ") values (" + getParams(18) + ")";
		// The set list follows bind's order, so bind from index 1 fills positions 1 to 17 and
		// store puts the ID at 18.
		STORE = "update CLIENTINVOICECATEGORY set customer_id = ?, code = ?, description = ?, active = ?, defaultcategory = ?, markclientpaidproducts = ?, clientinvoicetype = ?, invoiceto = ?, invoicelabels = ?, businessunit_id = ?, paymentterms_id = ?, creditsqueezeperc = ?, invoiceweight = ?, mininvoiceamount = ?, minimuminvoiceweight = ?, systemuser_id = ?, timestamp = ? where clientinvoicecategory_id = ?";
		LOAD = "select " + FIELDS + " from CLIENTINVOICECATEGORY where clientinvoicecategory_id = ?";
		REMOVE = "delete from CLIENTINVOICECATEGORY where clientinvoicecategory_id = ?";
		// for update locks the row until the transaction ends while its user and timestamp are
		// read.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CLIENTINVOICECATEGORY where clientinvoicecategory_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ClientInvoiceCategory obj, long sysUserID) throws SQLException {
		// A missing customer, business unit or payment terms is written as SQL NULL;
		// readDataIntoObject turns NULL back into null through wasNull.
		if (obj.getCustomer() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCustomer().getID());
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDescription());
		// Flags are stored as Y or N; on reading only Y gives true, so null or any other value
		// reads as false.
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		stmt.setString(idx++, obj.isDefaultCategory() ? "Y" : "N");
		stmt.setString(idx++, obj.isMarkClientPaidProducts() ? "Y" : "N");
		stmt.setInt(idx++, obj.getClientInvoiceType());
		stmt.setInt(idx++, obj.getInvoiceTo());
		stmt.setInt(idx++, obj.getInvoiceLabels());
		if (obj.getBusinessUnit() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBusinessUnit().getID());
		if (obj.getPaymentTerms() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPaymentTerms().getID());
		stmt.setInt(idx++, obj.getCreditSqueezePerc());
		stmt.setInt(idx++, obj.getInvoiceWeight());
		stmt.setDouble(idx++, obj.getMinInvoiceAmount());
		stmt.setDouble(idx++, obj.getMinimumInvoiceWeight());
		stmt.setLong(idx++, sysUserID);
		// The change time is always the current clock, not the object's timestamp, and the object
		// is not updated here.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ClientInvoiceCategory obj, int idx) throws SQLException {
		// idx lets the caller start at any column of a wider row; the returned index is the one
		// after the 18th column, e.g. 1 in gives 19 out.
		obj.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so wasNull straight after the read is what tells a missing
		// customer from ID 0.
		long customerID = rs.getLong(idx++);
		obj.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		obj.setCode(rs.getString(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setActive("Y".equals(rs.getString(idx++)));
		obj.setDefaultCategory("Y".equals(rs.getString(idx++)));
		obj.setMarkClientPaidProducts("Y".equals(rs.getString(idx++)));
		obj.setClientInvoiceType(rs.getInt(idx++));
		obj.setInvoiceTo(rs.getInt(idx++));
		obj.setInvoiceLabels(rs.getInt(idx++));
		long businessunitID = rs.getLong(idx++);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessunitID));
		long paymenttermsID = rs.getLong(idx++);
		obj.setPaymentTerms(rs.wasNull() ? null : new PaymentTerms(paymenttermsID));
		obj.setCreditSqueezePerc(rs.getInt(idx++));
		obj.setInvoiceWeight(rs.getInt(idx++));
		obj.setMinInvoiceAmount(rs.getDouble(idx++));
		obj.setMinimumInvoiceWeight(rs.getDouble(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, ClientInvoiceCategory obj, long sysUserID) throws Exception {
		// The ID is taken from the table's ID source before the insert and only returned; the
		// object itself is not given it here.
		long id = getTableNextID(Transaction.getConnection(), "CLIENTINVOICECATEGORY");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ClientInvoiceCategory obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the ID no longer exists; the SQLException carries NO_DATA_FOUND as
		// its vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientInvoiceCategory obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** loads the products invoiced to the clients under the category as its details */
	@Override
	public void loadDetails(ClientInvoiceCategory obj) throws ServerArchipelException {
		obj.setAllClientInvoiceCategoryProducts(genericLoadAll(obj.getID(), ClientInvoiceCategoryProduct.class));
	}

	/** stores the products of the new category as their flags say */
	@Override
	protected void actionsAfterCreatePO(ClientInvoiceCategory obj) throws ServerArchipelException {
		genericStoreAll(obj.getID(), obj.getAllClientInvoiceCategoryProducts(), ClientInvoiceCategoryProduct.class);
	}

	/** stores the products of the category as their flags say (insert, delete) */
	@Override
	protected void actionsAfterStorePO(ClientInvoiceCategory obj) throws ServerArchipelException {
		genericStoreAll(obj.getID(), obj.getAllClientInvoiceCategoryProducts(), ClientInvoiceCategoryProduct.class);
	}

	@Override
	public ArrayList<ClientInvoiceCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// where 0 = 0 is always true, so the criteria can be appended with and, or left out,
			// without changing the statement's shape.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLIENTINVOICECATEGORY where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by code");
			// Variables are bound only when the criteria produced a where part, matching the
			// placeholders it added.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ClientInvoiceCategory> result = new ArrayList<ClientInvoiceCategory>();
			while (rs.next()) {
				ClientInvoiceCategory obj = new ClientInvoiceCategory();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the caller gets null rather than an
			// empty list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ClientInvoiceCategory> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position, the first to placeholder 1, through setObject so
			// each keeps its Java type.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<ClientInvoiceCategory> result = new ArrayList<ClientInvoiceCategory>();
			while (rs.next()) {
				ClientInvoiceCategory obj = new ClientInvoiceCategory();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps selection-criteria property names to columns; customer and customer.id both select
		// by CUSTOMER_ID, and an unknown name is returned unchanged as the column.
		if (property.equals("id"))
			return "CLIENTINVOICECATEGORY_ID";
		if (property.equals("code"))
			return "CODE";
		if (property.equals("description"))
			return "DESCRIPTION";
		if (property.equals("active"))
			return "ACTIVE";
		if (property.equals("customer"))
			return "CUSTOMER_ID";
		if (property.equals("customer.id"))
			return "CUSTOMER_ID";
		if (property.equals("defaultCategory"))
			return "DEFAULTCATEGORY";
		return property;
	}

	/** @return the active categories of the customer, with onlyDefault only its default one */
	@Override
	public ArrayList<ClientInvoiceCategory> getAllClientInvoiceCategoryForWeb(long customerID, boolean onlyDefault) throws ServerArchipelException {
		// Only the literal Y counts as active or default; customerID is the single bound
		// parameter.
		return select("select " + FIELDS + " from CLIENTINVOICECATEGORY where customer_id = ? and active = 'Y'"
				+ (onlyDefault ? " and defaultcategory = 'Y'" : "") + " order by code", customerID);
	}

	/** @return the clients of the customer billed in the category, by client number */
	@Override
	public ArrayList getAllClientsPerClientInvoiceCategory(long customerID, long clientInvoiceCategoryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A client counts as active when it has no inactive date or one still after the
			// database's current time.
			stmt = Transaction.getConnection().prepareStatement("select c.client_id, c.clientnumber, c.name, c.firstname, c.searchname, "
					+ "case when c.dateinactive is null or c.dateinactive > sysdate then 'Y' else 'N' end "
					+ "from CLIENT c, CLIENTBILLINGINFO cbi where cbi.client_id = c.client_id and c.customer_id = ? "
					+ "and cbi.clientinvoicecategory_id = ? order by c.clientnumber");
			stmt.setLong(1, customerID);
			stmt.setLong(2, clientInvoiceCategoryID);
			rs = stmt.executeQuery();
			ArrayList<Client> clients = new ArrayList<Client>();
			while (rs.next()) {
				// The computed flag from column 6 goes into the constructor; the other columns are
				// set afterwards.
				Client client = new Client(rs.getLong(1), "Y".equals(rs.getString(6)));
				client.setClientNumber(rs.getLong(2));
				client.setName(rs.getString(3));
				client.setFirstName(rs.getString(4));
				client.setSearchName(rs.getString(5));
				clients.add(client);
			}
			return clients;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
