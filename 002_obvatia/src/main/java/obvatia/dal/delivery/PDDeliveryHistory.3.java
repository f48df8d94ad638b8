package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDPackContents;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryHistory extends PersistenceDelegate<DeliveryHistory> implements IPDDeliveryHistory {
	private IPDPackContents pdPackContents;

	private static class MyDHComparator implements Comparator {
		MyDHComparator() {}
		public int compare(Object o1, Object o2) {
			DeliveryHistory dh1 = (DeliveryHistory)o1;
			DeliveryHistory dh2 = (DeliveryHistory)o2;
			long type1 = -1;
			long type2 = -1;
			type1 = dh1.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();
			type2 = dh2.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();
			int compValue = compareNumbers(type1, type2);
			if (compValue != 0) return compValue;
			type1 = dh1.getDistributionPointLink().getDistributionPointNumber();
			type2 = dh2.getDistributionPointLink().getDistributionPointNumber();
			compValue = compareNumbers(type1, type2);
			return compValue;
		}

		private int compareNumbers(long n1, long n2) {
			if (n1 == n2)
				return 0;
			else
				return n1 < n2 ? (-1) : 1;
		}
	}

	/**
	 * Get the bulk customer deliveries for any given product
	 * and individual departments being of the same customer.
	 * Simple history will get all the deliveries for individual departments
	 * Bulk deliveries records will get what is assigned to standard packs by
	 * specific customers
	 *
	 * @param customerID long parameter representing the customer ID
	 * @param isBulkDep boolean parameter which represents whether a bulk department was detected
	 * @param dipID long parameter representing the distribution point ID
	 * @param languageID long representing the language ID
	 * @param date java.sql.Date parameter representing the date for which the simple and bulk deliveries are requested
	 * @return ArrayList representing the requested simple and bulk deliveries
	 * @throws ServerArchipelException
	 */
	public ArrayList getDeliveriesToAllocate(long customerID, boolean isBulkDep, long dipID, long languageID, Date date) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		try {
			String sqlStatement = "select -1, " +
					"        sum(DH.AMOUNTORDERED), sum(DH.AMOUNTDELIVERED), dh.department_link_id, " +
					"       dh.product_link_id, P.CODE P_CODE, " + getCFsDescriptionSubSelect("DH.PRODUCT_LINK_ID", "PRODUCT") +
					" d1, " +
					"       DH.SIZEDEFINITION_LINK_ID, S.CODE S_CODE, " +
					getCFsDescriptionSubSelect("DH.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " d2, " +
					"       DH.FINISHINGMETHOD_ID, FM.CODE F_CODE, " +
					getCFsDescriptionSubSelect("DH.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " d3 " +
					"from DELIVERYHISTORY DH, DEPARTMENT DEP, " +
					"     PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD FM " +
					"where DH.DELIVERYDATE = ? and ";
			if (isBulkDep) {
				sqlStatement += " dh.distributionpoint_link_id = ? and ";
			}
			else {
				sqlStatement += " DEP.customer_id = ? and";
			}
			sqlStatement +=
					"      DH.PRODUCT_LINK_ID = p.product_id and " +
					"       DH.SIZEDEFINITION_LINK_ID = S.SIZEDEFINITION_ID and " +
					"       DH.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and " +
					"       DH.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_ID and " +
					"      DEP.bulkdeliveriesdept = 'Y' AND " +
					"      DH.PACKINDICATION <> 2 " +
					"group by dh.department_link_id, dh.product_link_id, P.CODE, P.PRODUCT_ID, " +
					"          dh.sizedefinition_link_id, S.CODE, S.SIZEDEFINITION_ID, " +
					"         dh.finishingmethod_id , FM.CODE, FM.FINISHINGMETHOD_ID, 1 ";
			if (!isBulkDep) {
				sqlStatement += " UNION ALL " +
						"select dh.deliveryhistory_id, " +
						"       sum(dh.amountordered), sum(dh.amountdelivered), dh.department_link_id, " +
						"       dh.product_link_id, P.CODE P_CODE, " + getCFsDescriptionSubSelect("DH.PRODUCT_LINK_ID", "PRODUCT") +
						" d1, " +
						"       dh.sizedefinition_link_id, S.CODE S_CODE, " +
						getCFsDescriptionSubSelect("DH.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " d2, " +
						"       dh.finishingmethod_id, FM.CODE F_CODE, " +
						getCFsDescriptionSubSelect("DH.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " d3 " +
						"from deliveryhistory dh, " +
						"     PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD FM " +
						"where dh.deliverydate = ? and dh.distributionpoint_link_id = ? and " +
						"      DH.PRODUCT_LINK_ID = p.product_id and " +
						"       DH.SIZEDEFINITION_LINK_ID = S.SIZEDEFINITION_ID and " +
						"       DH.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and " +
						"       DH.PACKINDICATION <> 2 " +
						"group by dh.department_link_id, dh.product_link_id, P.CODE, P.PRODUCT_ID, " +
						"          dh.sizedefinition_link_id, S.CODE, S.SIZEDEFINITION_ID, " +
						"         dh.finishingmethod_id , FM.CODE, FM.FINISHINGMETHOD_ID, dh.deliveryhistory_id ";
			}
			// Column positions refer to the select list: 6 is the product code, 9 the size code,
			// 12 the finishing method code, and 1 the history ID. Rows for the same product, size
			// and finishing method are therefore adjacent, which the grouping loop below relies
			// on. Within such a group the -1 bulk rows sort before the real IDs.
			sqlStatement += "order by 6, 9, 12, 1 ";
			stmt = con.prepareStatement(sqlStatement);
			// Placeholder order follows the text: the three description sub-selects come before
			// the date in the where clause. So each branch binds language three times, then the
			// date, then the dip or customer ID. Changing the select list shifts every index.
			stmt.setLong(1, languageID);
			stmt.setLong(2, languageID);
			stmt.setLong(3, languageID);
			stmt.setDate(4, date);
			if (isBulkDep)
				stmt.setLong(5, dipID);
			else
				stmt.setLong(5, customerID);
			// Only the UNION ALL branch adds placeholders 6 to 10, mirroring the first part. In
			// the bulk case the statement has exactly five.
			if (!isBulkDep) {
				stmt.setLong(6, languageID);
				stmt.setLong(7, languageID);
				stmt.setLong(8, languageID);
				stmt.setDate(9, date);
				stmt.setLong(10, dipID);
			}
			long lastProdID = -1;
			long lastSizeID = -1;
			long lastFinMethID = -1;
			long sumDelivered = 0;
			DeliveryHistory dh = null;
			boolean lastProductChanged = false;
			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong(1);
				long prodID = rs.getLong(5);
				long sizeID = rs.getLong(8);
				long finMethID = rs.getLong(11);
				lastProductChanged = false;
				// A new DeliveryHistory starts whenever product, size or finishing method differs
				// from the previous row. This works only because of the ordering by codes. Two
				// products sharing a code but with different IDs would interleave.
				if (dh == null ||
						(lastProdID != prodID || lastSizeID != sizeID ||
						 lastFinMethID != finMethID)) {
					lastProductChanged = true;
					lastProdID = prodID;
					lastSizeID = sizeID;
					lastFinMethID = finMethID;
					// The finished previous group receives the bulk total collected for it before
					// a new group is started.
					if (dh != null)
						dh.setAmountStandard(sumDelivered);
					// Each group starts at zero amounts. Totals come only from the rows added
					// below.
					dh = new DeliveryHistory( -1);
					if (id != -1)
						dh.setID(id);
					dh.setAmountOrdered(0);
					dh.setAmountDelivered(0);
					dh.setAmountShortage(0);
					dh.setDeliveryDate(date);
					dh.setProductLink(new ProductLink(prodID));
					dh.getProductLink().setCode(rs.getString(6));
					String description = rs.getString(7);
					// A null sub-select result means no description exists in the requested
					// language. The session language is then used instead, and the description is
					// tagged with that language, not with languageID.
					if (description == null) {
						description = DescriptionObjectPDHelper.getDescription("PRODUCT",
								dh.getProductLink().getID(), getSession().getCurrentLanguage().getID(),
								getSession().getLocale());
						dh.getProductLink().addDescription(new DescriptionObject('X',
								getSession().getCurrentLanguage(), description));
					}
					else
						dh.getProductLink().addDescription(new DescriptionObject('X',
								new Language(languageID), description));
					dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
					dh.getSizeDefinitionLink().setCode(rs.getString(9));
					description = rs.getString(10);
					if (description == null) {
						description = DescriptionObjectPDHelper.getDescription(
								"SIZEDEFINITION",
								dh.getSizeDefinitionLink().getID(), getSession().getCurrentLanguage().getID(),
								getSession().getLocale());
						dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X',
								getSession().getCurrentLanguage(), description));
					}
					else
						dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X',
								new Language(languageID), description));
					dh.setFinishingMethod(new FinishingMethod(finMethID));
					dh.getFinishingMethod().setCode(rs.getString(12));
					description = rs.getString(13);
					if (description == null) {
						description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD",
								dh.getFinishingMethod().getID(), getSession().getCurrentLanguage().getID(),
								getSession().getLocale());
						dh.getFinishingMethod().addDescription(new DescriptionObject('X',
								getSession().getCurrentLanguage(), description));
					}
					else
						dh.getFinishingMethod().addDescription(new DescriptionObject('X',
								new Language(languageID), description));
					sumDelivered = 0;
					al.add(dh);
				}
				// Runs for every row, not only the first row of a group. The object ends with the
				// ID and day number of the last row in its group. Since -1 rows sort first, a real
				// delivery row overrides a bulk row.
				if (id != -1) {
					dh.setID(id);
					dh.setDayNumber(0);
				}
				else
					dh.setDayNumber( -1);
				// For a bulk department the delivered sum also goes into the shortage field.
				if (isBulkDep) {
					dh.setAmountOrdered(dh.getAmountOrdered() + rs.getLong(2));
					dh.setAmountDelivered(dh.getAmountDelivered() + rs.getLong(3));
					dh.setAmountShortage(dh.getAmountShortage() + rs.getLong(3));
				}
				else {
					// An ID of -1 marks a bulk aggregate row from the first select. Its delivered
					// amount goes into the standard amount and the shortage. Real department rows
					// feed ordered and delivered amounts.
					if (id == -1) {
						sumDelivered += rs.getLong(3);
						dh.setAmountShortage(dh.getAmountShortage() + rs.getLong(3));
					}
					else {
						dh.setAmountOrdered(dh.getAmountOrdered() + rs.getLong(2));
						dh.setAmountDelivered(dh.getAmountDelivered() + rs.getLong(3));
					}
				}
			}
			// Closes the last group after the loop. The flag is true when the last row opened a
			// new group. In that case sumDelivered was reset on that row and then possibly
			// accumulated, so the last group's standard amount is left unset.
			if (!lastProductChanged && dh != null)
				dh.setAmountStandard(sumDelivered);
		}
		catch (SQLException e) {
			// Errors are passed to the handler. Whatever was collected before the error is still
			// returned.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDDeliveryHistory#updateRellocatedDelivery(obvatia.bl.delivery.DeliveryHistory)
	 */
	public void updateRellocatedDelivery(DeliveryHistory dh) throws
			ServerArchipelException {
		updateRellocatedDelivery(dh, true);
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDDeliveryHistory#updateRellocatedDelivery(obvatia.bl.delivery.DeliveryHistory, boolean)
	 */
	public void updateRellocatedDelivery(DeliveryHistory dh,
			boolean updateShortages) throws ServerArchipelException {
		// The shortage currently held on the object is used as the quantity to add to the
		// delivered amount.
		updateRellocatedDelivery(dh, updateShortages, dh.getAmountShortage());
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDDeliveryHistory#updateRellocatedDeliveryForWeb(obvatia.bl.delivery.DeliveryHistory, long)
	 */
	public void updateRellocatedDeliveryForWeb(DeliveryHistory dh, long toReallocateQty) throws
			ServerArchipelException {
		// The web path never recalculates the shortage column.
		updateRellocatedDelivery(dh, false, toReallocateQty);
	}

	/**
	 * Adds the reallocated quantity to the delivered amount of the given delivery record.
	 * If updateShortages is true, the shortage is set to the remaining ordered quantity,
	 * or to 0 when the order is satisfied. Afterwards the record is reloaded and its
	 * pack contents are stored again.
	 *
	 * @param dh the delivery record to update
	 * @param updateShortages boolean - if true, the shortage amount is recalculated
	 * @param toReallocateQty the quantity to add to the delivered amount
	 * @throws ServerArchipelException
	 */
	private void updateRellocatedDelivery(DeliveryHistory dh, boolean updateShortages, long toReallocateQty)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update DELIVERYHISTORY " +
					"set AMOUNTDELIVERED = AMOUNTDELIVERED + ?, ";
			if (updateShortages) {
				// Shortage becomes the unmet remainder only while an order exists and is still not
				// covered. For example, ordered 10, delivered 4, reallocate 3 gives shortage 3.
				// Otherwise it is set to 0.
				if (dh.getAmountOrdered() > 0 &&
						dh.getAmountDelivered() + toReallocateQty < dh.getAmountOrdered()) {
					sqlStatement += "AMOUNTSHORTAGE = ?, ";
				}
				else {
					sqlStatement += "AMOUNTSHORTAGE = 0, ";
				}
			}
			sqlStatement += "SYSTEMUSER_ID = ?, " +
					"TIMESTAMP = ? where DELIVERYHISTORY_ID = ? ";
			// The optional shortage placeholder shifts the later indexes, so a running index is
			// used.
			int idx = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(idx++, toReallocateQty);
			// This condition must match the one at the top of the method, or the placeholder count
			// and the bound values diverge.
			if (updateShortages && dh.getAmountOrdered() > 0 &&
					dh.getAmountDelivered() + toReallocateQty < dh.getAmountOrdered()) {
				stmt.setLong(idx++, dh.getAmountOrdered() -
						(dh.getAmountDelivered() + toReallocateQty));
			}
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, dh.getID());
			stmt.executeUpdate();
			// The object is reloaded after the update so the pack contents are stored from the
			// database values, not the values held before the change.
			loadInfo(dh);
			ArrayList contents = pdPackContents.getAggregateContent(dh.getProductLink().getID());
			storePackContents(dh, contents);
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Adds the standard amount of the given delivery record to its delivered amount.
	 * If the ordered quantity is still not reached, the remaining quantity is stored
	 * as shortage. Afterwards the record is reloaded and its pack contents are stored again.
	 *
	 * @param dh the delivery record to update
	 * @param updateBulkDeliveries boolean - if true, the standard amount is subtracted
	 * from the matching bulk deliveries of the customer
	 * @throws ServerArchipelException
	 */
	public void updateRellocatedDeliveryDepartment(DeliveryHistory dh,
			boolean updateBulkDeliveries) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update DELIVERYHISTORY " +
					"set AMOUNTDELIVERED = AMOUNTDELIVERED + ?, ";
			// Unlike the reallocation update, a covered order leaves the shortage column unchanged
			// instead of setting it to 0.
			if (dh.getAmountOrdered() > 0 &&
					dh.getAmountDelivered() + dh.getAmountStandard() < dh.getAmountOrdered()) {
				sqlStatement += "AMOUNTSHORTAGE = ?, ";
			}
			sqlStatement += "SYSTEMUSER_ID = ?, " +
					"TIMESTAMP = ? where DELIVERYHISTORY_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, dh.getAmountStandard());
			// The same condition again decides which indexes the user, timestamp and ID take. It
			// must stay equal to the test used when building the SQL.
			if (dh.getAmountOrdered() > 0 &&
					dh.getAmountDelivered() + dh.getAmountStandard() < dh.getAmountOrdered()) {
				stmt.setLong(2, dh.getAmountOrdered() -
						(dh.getAmountDelivered() + dh.getAmountStandard()));
				stmt.setLong(3, getSysUserID());
				stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
				stmt.setLong(5, dh.getID());
			}
			else {
				stmt.setLong(2, getSysUserID());
				stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
				stmt.setLong(4, dh.getID());
			}
			stmt.executeUpdate();
			if (updateBulkDeliveries) {
				// A negative quantity is passed so that the standard amount now given to the
				// department is removed from the customer's matching bulk deliveries. This uses
				// the in-memory standard amount, read before the reload below.
				updateBulkDeliveries(dh.getCustomerLink().getID(), dh.getDeliveryDate(),
						dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(),
						dh.getFinishingMethod().getID(), -1 * dh.getAmountStandard());
			}
			loadInfo(dh);
			ArrayList contents = pdPackContents.getAggregateContent(dh.getProductLink().getID());
			storePackContents(dh, contents);
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
}
