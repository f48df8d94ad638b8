/*
 * Stores wash discounts through PDCustomerWashDiscount in an in-memory H2 database in Oracle mode
 * and reloads them per product line with loadAll. Each discount carries a database flag: 'I'
 * entries are inserted, and on the second store 'U' updates and 'D' deletes, so a loaded list can
 * be edited and written back as it is. A session with user profile 7 and a transaction on the same
 * connection are opened around the calls.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The customer's wash discounts saved from the discount table (H2, Oracle mode): each line is written under its own
 * product line, an edited one is updated and one flagged for deletion is gone.
 */
class PDCustomerWashDiscountTest {

	@Test
	void linesAreSavedUnderTheirOwnProductLine() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:customerwashdiscount;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDCustomerWashDiscount pd = new PDCustomerWashDiscount();
				pd.storeAllCustomerWashDiscounts(new ArrayList<CustomerWashDiscount>(Arrays.asList(discount(10, 5.0), discount(10, 7.5),
						discount(20, 2.0))));
				ArrayList<CustomerWashDiscount> first = pd.loadAll(10);
				assertEquals(2, first.size());
				assertEquals(1, pd.loadAll(20).size());

				// The first loaded line is set to 6.0 and flagged for update; the second is
				// flagged for deletion.
				first.get(0).setDiscount(6.0);
				first.get(0).setDbFlag('U');
				first.get(1).setDbFlag('D');
				pd.storeAllCustomerWashDiscounts(first);
				ArrayList<CustomerWashDiscount> left = pd.loadAll(10);
				assertEquals(1, left.size());
				assertEquals(6.0, left.get(0).getDiscount());
				assertEquals(10, left.get(0).getProductListPerCustomer().getID());
				assertEquals(1, pd.loadAll(20).size());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/**
	 * Builds an unsaved discount with ID 0, the given percentage, a fixed date and a product line
	 * that holds only its ID; the 'I' flag makes the store insert it.
	 */
	private static CustomerWashDiscount discount(long productListPerCustomerID, double percentage) {
		CustomerWashDiscount discount = new CustomerWashDiscount(0, percentage, Date.valueOf("2026-01-01"),
				new ProductListPerCustomer(productListPerCustomerID));
		discount.setDbFlag('I');
		return discount;
	}
}
