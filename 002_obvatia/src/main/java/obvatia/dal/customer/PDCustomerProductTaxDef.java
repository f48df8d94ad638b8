/*
 * Keeps, per customer and product, the tax group of each kind of turnover in
 * CUSTOMERPRODUCTTAXDEF, writing and deleting rows with its own SQL through execute.
 * getAllCustomerProductTaxTurnoverDefs joins these tax groups with the turnover groups of
 * CUSTOMERPRODUCTTOGDEF into one CustomerProductTaxTurnoverDef per product. The generic row-based
 * entry points of PersistenceDelegate are not served and throw.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerProductTaxDef;
import obvatia.exceptions.ServerArchipelException;
import java.sql.PreparedStatement;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProductTaxTurnoverDef;
import obvatia.bl.customer.CustomerProductTogDef;
import obvatia.bl.product.Product;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.DbUtils;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerProductTaxDef.
 */
@Repository
public class PDCustomerProductTaxDef extends PersistenceDelegate<PersistentObject> implements IPDCustomerProductTaxDef {


	@Override
	public void create(CustomerProductTaxDef cptd) throws ServerArchipelException {
		// A definition without a tax group is written with a null TAXGROUP_ID; the read below
		// skips such rows.
		execute("insert into CUSTOMERPRODUCTTAXDEF (CUSTOMER_ID, PRODUCT_ID, TYPE, TAXGROUP_ID) values (?, ?, ?, ?)", cptd.getCustomer().getID(),
				cptd.getProduct().getID(), cptd.getType(), cptd.getTaxGroup() == null ? null : cptd.getTaxGroup().getID());
	}

	@Override
	public void deleteCustomerProductTax(long customerID, long productID) throws ServerArchipelException {
		// Removes every type of the customer's definition for the product at once. Having no row
		// to delete is not an error.
		execute("delete from CUSTOMERPRODUCTTAXDEF where CUSTOMER_ID = ? and PRODUCT_ID = ?", customerID, productID);
	}

	@Override
	public ArrayList getAllCustomerProductTaxTurnoverDefs(long customerID, long productID) throws ServerArchipelException {
		// per product (the one of productID, else each with a definition) the customer's tax groups and turnover groups by
		// type: 1 rent, 2 wash, 3 replacement, 4 sales, 5 wash COG; by product code
		ArrayList<CustomerProductTaxTurnoverDef> result = new ArrayList<CustomerProductTaxTurnoverDef>();
		// A productID at or below 0 lists every product that has a tax row or a turnover group row
		// for the customer; otherwise only that product is listed, and only if it has one of them.
		// productID and customerID are each bound twice, once per placeholder.
		for (Long id : SqlHelper.longs("select P.PRODUCT_ID from PRODUCT P where (? <= 0 or P.PRODUCT_ID = ?) and (exists (select 1 from "
				+ "CUSTOMERPRODUCTTAXDEF T where T.CUSTOMER_ID = ? and T.PRODUCT_ID = P.PRODUCT_ID) or exists (select 1 from CUSTOMERPRODUCTTOGDEF G "
				+ "where G.CUSTOMER_ID = ? and G.PRODUCT_ID = P.PRODUCT_ID)) order by P.CODE", productID, productID, customerID, customerID)) {
			CustomerProductTaxTurnoverDef def = new CustomerProductTaxTurnoverDef();
			def.setCustomerID(customerID);
			Product product = new Product(id);
			genericLoadInfo(product);
			def.setProduct(product);
			// Each row names a type and a tax group, and the loaded group goes to the slot of its
			// type. A type outside 1 to 5 matches no case and is dropped, and a later row of the
			// same type replaces an earlier one.
			for (Object[] row : SqlHelper.rows("select TYPE, TAXGROUP_ID from CUSTOMERPRODUCTTAXDEF where CUSTOMER_ID = ? and PRODUCT_ID = ? "
					+ "and TAXGROUP_ID is not null", customerID, id)) {
				TaxGroup tax = new TaxGroup(((Number) row[1]).longValue());
				genericLoadInfo(tax);
				switch (((Number) row[0]).intValue()) {
				case 1:
					def.setRentTax(tax);
					break;
				case 2:
					def.setWashTax(tax);
					break;
				case 3:
					def.setReplacementTax(tax);
					break;
				case 4:
					def.setSalesTax(tax);
					break;
				case 5:
					def.setWashCOGTax(tax);
				}
			}
			// There is one list per type at index type - 1; for example, type 3 goes to groups[2],
			// the replacement groups. A type without rows keeps an empty list rather than null.
			ArrayList[] groups = { new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList() };
			for (Object[] row : SqlHelper.rows("select TYPE, TURNOVERGROUP_ID from CUSTOMERPRODUCTTOGDEF where CUSTOMER_ID = ? and PRODUCT_ID = ? "
					+ "order by TYPE, TURNOVERGROUP_ID", customerID, id)) {
				int type = ((Number) row[0]).intValue();
				// Guards the array index, since any other type would fall outside groups.
				if (type < 1 || type > 5) {
					continue;
				}
				CustomerProductTogDef tog = new CustomerProductTogDef();
				tog.setCustomer(new Customer(customerID));
				tog.setProduct(product);
				tog.setType(type);
				TurnoverGroup group = new TurnoverGroup(((Number) row[1]).longValue());
				genericLoadInfo(group);
				tog.setTurnoverGroup(group);
				groups[type - 1].add(tog);
			}
			def.setRentTurnoverGroups(groups[0]);
			def.setWashTurnoverGroups(groups[1]);
			def.setReplacementTurnoverGroups(groups[2]);
			def.setSalesTurnoverGroups(groups[3]);
			def.setWashCOGTurnoverGroups(groups[4]);
			result.add(def);
		}
		return result;
	}

	/** runs the statement with the parameters */
	private void execute(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// None of the parent's generic create, store, loadInfo and getCollection is served here:
		// each throws UnsupportedOperationException.
		throw new UnsupportedOperationException("PDCustomerProductTaxDef reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerProductTaxDef reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerProductTaxDef reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerProductTaxDef reads and writes with its own queries");
	}
}
