/*
 * Keeps the product and finishing method pairs of a client's filter in CLIENTPRODFINISHINGMETHOD
 * as children of the client, through the PDPOChild base that is given the insert, update and
 * delete statements. Each row is addressed by client, product and finishing method, which bindKey
 * binds in that order for create, store and remove. Apart from the key, a row holds only the user
 * and time of its last change. loadAll adds product and finishing method codes for display, and
 * the other queries look across all clients of a customer.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ClientProdFinishingMethod (CLIENTPRODFINISHINGMETHOD): the products with finishing
 * method that the filter of a client admits. A row is known by its client, product and finishing
 * method.
 */
@Repository
public class PDClientProdFinishingMethod extends PDPOChild<ClientProdFinishingMethod> implements IPDClientProdFinishingMethod {

	public PDClientProdFinishingMethod() {
		// The key columns appear in the same order in all three statements, so bindKey fits each
		// of them.
		super("insert into CLIENTPRODFINISHINGMETHOD (CLIENT_ID, PRODUCT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
				"update CLIENTPRODFINISHINGMETHOD set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENT_ID = ? and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?",
				"delete from CLIENTPRODFINISHINGMETHOD where CLIENT_ID = ? and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?");
		TABLENAME = "CLIENTPRODFINISHINGMETHOD";
	}

	/** @return the rows of the client, by product and finishing method code */
	@Override
	public ArrayList<ClientProdFinishingMethod> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is created before the query, so if the exception handler returns, the caller
		// gets the rows read up to the failure rather than null.
		ArrayList<ClientProdFinishingMethod> result = new ArrayList<ClientProdFinishingMethod>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select CPF.PRODUCT_ID, P.CODE, CPF.FINISHINGMETHOD_ID, FM.CODE, CPF.SYSTEMUSER_ID, CPF.TIMESTAMP "
					+ "from CLIENTPRODFINISHINGMETHOD CPF, PRODUCT P, FINISHINGMETHOD FM where CPF.CLIENT_ID = ? and P.PRODUCT_ID = CPF.PRODUCT_ID "
					+ "and FM.FINISHINGMETHOD_ID = CPF.FINISHINGMETHOD_ID order by P.CODE, FM.CODE");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				Product product = new Product(rs.getLong(idx++));
				product.setCode(rs.getString(idx++));
				// The finishing method ID of the filter row becomes the ProductFinishingMethod's
				// ID, and the product is attached to it so bindKey can later reach the product ID.
				ProductFinishingMethod pfm = new ProductFinishingMethod(rs.getLong(idx++));
				pfm.setCode(rs.getString(idx++));
				pfm.setProduct(product);
				ClientProdFinishingMethod cpf = new ClientProdFinishingMethod();
				// The client is the parent given, not read from the row, since the query selects
				// by it.
				cpf.setClientID(parentID);
				cpf.setProductFinishingMethod(pfm);
				cpf.setSystemUserID(rs.getLong(idx++));
				cpf.setTimestamp(rs.getTimestamp(idx++));
				result.add(cpf);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ClientProdFinishingMethod obj, long sysUserID) throws Exception {
		// Setting the client first makes getParentID return this parent for the new object.
		obj.setClientID(parentID);
		int idx = bindKey(stmt, 1, parentID, obj);
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// The row has no ID of its own, so 0 is returned and the row is found by its key instead.
		return 0;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ClientProdFinishingMethod obj, long sysUserID) throws Exception {
		// User and time come first, as in the update's set list, and the key follows at 3 to 5.
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		bindKey(stmt, 3, parentID, obj);
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ClientProdFinishingMethod obj) throws SQLException {
		bindKey(stmt, 1, parentID, obj);
		// Deleting no row is reported as NO_DATA_FOUND, as store does for an update of no row.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds client, product and finishing method from idx on; @return the next index */
	private int bindKey(PreparedStatement stmt, int idx, long clientID, ClientProdFinishingMethod obj) throws SQLException {
		stmt.setLong(idx++, clientID);
		// The product finishing method and its product must be set, as both feed the key.
		stmt.setLong(idx++, obj.getProductFinishingMethod().getProduct().getID());
		stmt.setLong(idx++, obj.getProductFinishingMethod().getID());
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((ClientProdFinishingMethod) po).getClientID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Builds a label from the codes, e.g. product A and method B give
		// "ClientProdFinishingMethod A B"; without a method it is just the class name.
		ProductFinishingMethod pfm = po == null ? null : ((ClientProdFinishingMethod) po).getProductFinishingMethod();
		if (pfm == null)
			return "ClientProdFinishingMethod";
		return "ClientProdFinishingMethod " + (pfm.getProduct() == null ? "" : pfm.getProduct().getCode()) + " " + pfm.getCode();
	}

	/** @return the lowest number of the customer's clients that have a product finishing method filter, or -1 */
	@Override
	public long getClientWithProductFinishingMethodFilter(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long clientNumber = -1;
		try {
			stmt = Transaction.getConnection().prepareStatement("select min(C.CLIENTNUMBER) from CLIENT C, CLIENTPRODFINISHINGMETHOD CPF "
					+ "where C.CLIENT_ID = CPF.CLIENT_ID and C.CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// min over no rows still returns one row holding NULL, so wasNull is what keeps -1
			// when no client has a filter.
			if (rs.next()) {
				long number = rs.getLong(1);
				if (!rs.wasNull())
					clientNumber = number;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return clientNumber;
	}

	@Override
	public List<Long> getFinishingMethodIDsOfClients(long customerID, long clientID, long productID) throws ServerArchipelException {
		// A clientID of 0 or below matches every client of the customer; clientID is bound twice,
		// once for the test and once for the comparison.
		return SqlHelper.longs("select distinct CPF.FINISHINGMETHOD_ID from CLIENTPRODFINISHINGMETHOD CPF, CLIENT C where C.CLIENT_ID = CPF.CLIENT_ID "
				+ "and C.CUSTOMER_ID = ? and CPF.PRODUCT_ID = ? and (? <= 0 or C.CLIENT_ID = ?)", customerID, productID, clientID, clientID);
	}

	/** @return the customer's clients, the given one left out, that have a product finishing method filter */
	@Override
	public List<Client> getClientsWithProductFinishingMethodForCustomer(long customerID, long clientID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Client> clients = new ArrayList<Client>();
		try {
			// exists lists each client once however many filter rows it has, and the given client
			// is left out.
			stmt = Transaction.getConnection().prepareStatement("select C.CLIENT_ID, C.CLIENTNUMBER, C.NAME from CLIENT C where C.CUSTOMER_ID = ? "
					+ "and C.CLIENT_ID <> ? and exists (select 1 from CLIENTPRODFINISHINGMETHOD CPF where CPF.CLIENT_ID = C.CLIENT_ID) "
					+ "order by C.CLIENTNUMBER");
			stmt.setLong(1, customerID);
			stmt.setLong(2, clientID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Client client = new Client(rs.getLong(1));
				client.setClientNumber(rs.getLong(2));
				client.setName(rs.getString(3));
				clients.add(client);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return clients;
	}

	/** @return how many clients of the customer admit the product with the finishing method in their filter */
	@Override
	public int getNumberOfClientProductFinishingMethodsForPLPC(long customerID, long productID, long finishingMethodID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from CLIENTPRODFINISHINGMETHOD CPF, CLIENT C "
					+ "where C.CLIENT_ID = CPF.CLIENT_ID and C.CUSTOMER_ID = ? and CPF.PRODUCT_ID = ? and CPF.FINISHINGMETHOD_ID = ?");
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, finishingMethodID);
			rs = stmt.executeQuery();
			// count(*) returns one row even when nothing matches, giving 0; the 0 after the
			// handler applies only if the handler returns.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
