/*
 * Declares data access for CustomerBillingComment child rows: loading comments by parent and type,
 * optionally filtered by active state and date, and removing or checking them by customer and
 * type.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerBillingComment;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of CustomerBillingComment objects, implemented by PDCustomerBillingComment.
 */
public interface IPDCustomerBillingComment extends IPDPOChild<CustomerBillingComment> {

	/**
	 * These two take only the parent ID, while loadComment also takes an int type.
	 */
	public CustomerBillingComment loadInvoiceComment(long parentID) throws ServerArchipelException;

	public CustomerBillingComment loadStatementComment(long parentID) throws ServerArchipelException;

	public CustomerBillingComment loadComment(long parentID, int p_Type) throws ServerArchipelException;

	/**
	 * Adds an active flag and a date to the typed lookup.
	 */
	public CustomerBillingComment loadComment(long parentID, int p_Type, boolean active, Date date)
			throws ServerArchipelException;

	public void removeCustomerBillingComment(long customer_id, int type) throws ServerArchipelException;

	public String getDescriptionForStralfors(long customerID) throws ServerArchipelException;

	/**
	 * Returns a single comment, while 762 returns a raw list for the same kind of filter.
	 */
	public CustomerBillingComment loadCommentOnDate(long custId, Date date, int type) throws ServerArchipelException;

	public ArrayList loadCommentsOnDate(long parentID, int type, Date date) throws ServerArchipelException;

	/**
	 * Tests by customer and type, the same pair that removeCustomerBillingComment takes.
	 */
	public boolean checkIfCustomerBillingCommentExists(long customerID, int type) throws ServerArchipelException;
}
