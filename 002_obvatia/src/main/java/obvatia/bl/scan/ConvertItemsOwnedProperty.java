package obvatia.bl.scan;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Converts the ownership of a customer's unique items (ConvertItemsOwnedPropertyForm):
 * convertFrom 1 makes laundry owned items customer owned, 2 makes customer owned items laundry
 * owned, for general use (customerRelated 1) or related to the customer (2). convertItems 1 takes
 * the personalized items of the customer's wearers in the wearer number and function ranges (of
 * inactive wearers too when asked), 2 the customer related pool items; both within the product,
 * size and finishing method code ranges. Action 1 is a test run that only lists the items, 2
 * converts them and, when asked, puts the flag on them. Each item goes to the progress window.
 */
@Service
@Scope("prototype")
public class ConvertItemsOwnedProperty implements MethodObject {

	private HelperService helperService;

	public void convertItems(CallbackObject pl, int convertFrom, int action, int convertItems, int customerRelated, long customerID,
			long minWearerNr, long maxWearerNr, String minFunction, String maxFunction, String minProduct, String maxProduct,
			String minSize, String maxSize, String minFinMeth, String maxFinMeth, boolean convertInactiveWearers, boolean putFlag,
			long reasonCodeID, long flagID) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		boolean personalized = convertItems == 1;
		boolean toCustomer = convertFrom == 1;
		try {
			proxyPL.startProcess();
			ArrayList<Object[]> items = findItems(personalized, toCustomer, customerID, minWearerNr, maxWearerNr, minFunction,
					maxFunction, minProduct, maxProduct, minSize, maxSize, minFinMeth, maxFinMeth, convertInactiveWearers);
			proxyPL.setNoOfUnitsBar(items.size());
			Date today = new Date(System.currentTimeMillis());
			for (Object[] item : items) {
				long uniqueItemID = ((Long) item[0]).longValue();
				if (action == 2) {
					HashMap fields = new HashMap();
					fields.put("CUSTOMEROWNED", Boolean.valueOf(toCustomer));
					fields.put("RELATEDCUSTOMER_ID", toCustomer || customerRelated == 2 ? Long.valueOf(customerID) : null);
					helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItemID, fields);
					if (putFlag && flagID > 0) {
						putFlag(uniqueItemID, flagID, today);
					}
				}
				proxyPL.setMessage((String) item[1]);
				proxyPL.incrementBar();
			}
			proxyPL.setMessage((action == 2 ? "Items converted: " : "Items to convert: ") + items.size());
		} catch (ProcessCancelledException e) {
			return;
		} catch (ServerArchipelException ex) {
			proxyPL.setErrorMessage(ex.getMessage());
			throw ex;
		} finally {
			proxyPL.endProcess(AppServer.getCurrentSession());
		}
	}

	/** ID and primary ID of each item of the selection, in order of primary ID. */
	private ArrayList<Object[]> findItems(boolean personalized, boolean toCustomer, long customerID, long minWearerNr, long maxWearerNr,
			String minFunction, String maxFunction, String minProduct, String maxProduct, String minSize, String maxSize,
			String minFinMeth, String maxFinMeth, boolean convertInactiveWearers) throws ServerArchipelException {
		String sql = "select ui.uniqueitem_id, ui.primaryid from uniqueitem ui "
				+ "join product p on p.product_id = ui.product_id "
				+ "join sizedefinition s on s.sizedefinition_id = ui.sizedefinition_id "
				+ "left join finishingmethod fm on fm.finishingmethod_id = ui.finishingmethod_id "
				+ (personalized ? "join uniqueitemnonpool np on np.uniqueitem_id = ui.uniqueitem_id "
						+ "join weareremployment we on we.weareremployment_id = np.weareremployment_id "
						+ "join wearer w on w.wearer_id = we.wearer_id "
						+ "left join wearerfunction wf on wf.wearerfunction_id = we.wearerfunction_id " : "")
				+ "where nvl(ui.customerowned, 'N') = ? "
				+ (personalized ? "and w.customer_id = ? and w.wearernumber between ? and ? and nvl(wf.code, ' ') between ? and ? "
						+ (convertInactiveWearers ? "" : "and nvl(w.active, 'Y') = 'Y' ")
						: "and ui.poolitem = 1 and ui.relatedcustomer_id = ? ")
				+ "and p.code between ? and ? and s.code between ? and ? and nvl(fm.code, ' ') between ? and ? "
				+ "order by ui.primaryid";
		ArrayList<Object[]> items = new ArrayList<Object[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			stmt = con.prepareStatement(sql);
			int i = 1;
			stmt.setString(i++, toCustomer ? "N" : "Y");
			stmt.setLong(i++, customerID);
			if (personalized) {
				stmt.setLong(i++, minWearerNr);
				stmt.setLong(i++, maxWearerNr);
				stmt.setString(i++, minFunction);
				stmt.setString(i++, maxFunction);
			}
			stmt.setString(i++, minProduct);
			stmt.setString(i++, maxProduct);
			stmt.setString(i++, minSize);
			stmt.setString(i++, maxSize);
			stmt.setString(i++, minFinMeth);
			stmt.setString(i++, maxFinMeth);
			rs = stmt.executeQuery();
			while (rs.next()) {
				items.add(new Object[] { Long.valueOf(rs.getLong(1)), rs.getString(2) });
			}
		} catch (Exception ex) {
			throw new ServerArchipelException(ex.getMessage());
		} finally {
			DbUtils.close(rs, stmt);
		}
		return items;
	}

	/** Puts the flag on the item from today, unless the item carries it already. */
	private void putFlag(long uniqueItemID, long flagID, Date today) throws ServerArchipelException {
		try {
			HelperService.getIDByCode("UNIQUEITEMFLAG", "UNIQUEITEM_ID", "UNIQUEITEM_ID", Long.valueOf(uniqueItemID), "FLAG_ID",
					Long.valueOf(flagID));
			return;
		} catch (ExhaustedResultSetException e) {
			// not flagged yet
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("insert into uniqueitemflag (uniqueitem_id, flag_id, startdate) values (?, ?, ?)");
			stmt.setLong(1, uniqueItemID);
			stmt.setLong(2, flagID);
			stmt.setDate(3, today);
			stmt.executeUpdate();
		} catch (Exception ex) {
			throw new ServerArchipelException(ex.getMessage());
		} finally {
			DbUtils.close(stmt);
		}
	}
}
