package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Splits the amount of an invoice line over the turnover groups that a customer defined for it, per
 * business unit, in the form the invoice lines keep it: "turnoverGroupID||businessUnitID" to the amount.
 */
final class TurnoverGroupAmounts {

	private TurnoverGroupAmounts() {
	}

	/**
	 * @param sqlStatement selects the turnover group and its percentage (null: equal shares) of the
	 *            customer's definition, with the parameters
	 * @param amount the line's amount, booked on the business units of the line's activities (their own
	 *            amounts) or else on defaultBusinessUnitID
	 * @return the amounts, rounded to the decimals (the last group of a business unit takes what the
	 *         rounding leaves), or null when the customer has no definition
	 */
	static HashMap<String, Double> split(String sqlStatement, Object[] parameters, double amount, int decimals, ArrayList allInvoiceLineActivities,
			long defaultBusinessUnitID) throws ServerArchipelException {
		ArrayList<Long> groups = new ArrayList<Long>();
		ArrayList<Double> percentages = new ArrayList<Double>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				groups.add(rs.getLong(1));
				double percentage = rs.getDouble(2);
				percentages.add(rs.wasNull() ? null : percentage);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (groups.isEmpty()) {
			return null;
		}
		HashMap<Long, Double> amountPerBU = new HashMap<Long, Double>();
		if (allInvoiceLineActivities != null && !allInvoiceLineActivities.isEmpty()) {
			for (Iterator it = allInvoiceLineActivities.iterator(); it.hasNext();) {
				InvoiceLineActivity activity = (InvoiceLineActivity) it.next();
				long buID = activity.getProcessingBusinessUnit() != null ? activity.getProcessingBusinessUnit().getID() : defaultBusinessUnitID;
				Double sum = amountPerBU.get(buID);
				amountPerBU.put(buID, (sum == null ? 0 : sum) + activity.getAmount());
			}
		} else {
			amountPerBU.put(defaultBusinessUnitID, amount);
		}
		double factor = Math.pow(10, decimals);
		HashMap<String, Double> result = new HashMap<String, Double>();
		for (Long buID : amountPerBU.keySet()) {
			double buAmount = amountPerBU.get(buID);
			double left = buAmount;
			for (int i = 0; i < groups.size(); i++) {
				double share;
				if (i == groups.size() - 1) {
					share = Math.round(left * factor) / factor;
				} else {
					double percentage = percentages.get(i) != null ? percentages.get(i) : 100.0 / groups.size();
					share = Math.round(buAmount * percentage / 100 * factor) / factor;
				}
				left -= share;
				String key = groups.get(i) + "||" + buID;
				Double sum = result.get(key);
				result.put(key, (sum == null ? 0 : sum) + share);
			}
		}
		return result;
	}
}
