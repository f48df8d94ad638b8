package obvatia.dal.delivery;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<obvatia.bl.delivery.PackingNoteLine> implements IPDPackingNoteLine {

	private DeliveryService deliveryService;

	private IPDSizeDefinition pdSizeDefinition;

	/**
	 * Adds one content row for the line. Failures go to the exception handler and are not thrown
	 * from here, so a caller cannot tell if the insert happened.
	 */
	@Override
	public void createPackingNoteLineContents(PackingNoteLine pnl,
			long productID, long sizeDefID, long finMethodID, int amount)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final java.sql.Timestamp timestamp = new java.sql.Timestamp(
				System.currentTimeMillis());

		try {
			String sqlStatement = "insert into PACKINGNOTELINECONTENT(PACKINGNOTELINE_ID, PRODUCT_ID, " +
					"SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP) " +
					"values (?, ?, ?, ?, ?, ?, ?) ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			stmt.setLong(index++, pnl.getID());
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefID);
			stmt.setLong(index++, finMethodID);
			stmt.setInt(index++, amount);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, timestamp);

			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Sets the quantity on content rows matching line, product, size and finishing method. If none
	 * match, nothing is updated and no error is raised.
	 */
	@Override
	public void updatePackingNoteLineContentsQuantity(PackingNoteLine pnl,
			long productID, long sizeDefID, long finMethodID, int quantity)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final java.sql.Timestamp timestamp = new java.sql.Timestamp(
				System.currentTimeMillis());

		try {
			String sqlStatement = "update packingnotelinecontent pnlc\n" +
					"   set pnlc.quantity = ?, pnlc.systemuser_id = ?, pnlc.timestamp = ?\n" +
					" where pnlc.packingnoteline_id = ?\n" +
					"   and pnlc.product_id = ?\n" +
					"   and pnlc.sizedefinition_id = ?\n" +
					"   and pnlc.finishingmethod_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			stmt.setInt(index++, quantity);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, timestamp);
			stmt.setLong(index++, pnl.getID());
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefID);
			stmt.setLong(index++, finMethodID);

			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * True if at least one content row matches all four IDs. On failure it returns false, so an
	 * error looks the same as no match.
	 */
	@Override
	public boolean existsPackingNoteLineContentForPNL(long packingnotelineID,
			long productID, long sizeDefID, long finMethodID)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			String sqlStatement = "select 1\n" +
					" from packingnotelinecontent pnlc " +
					" where pnlc.packingnoteline_id = ?\n" +
					"   and pnlc.product_id = ?\n" +
					"   and pnlc.sizedefinition_id = ?\n" +
					"   and pnlc.finishingmethod_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, packingnotelineID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefID);
			stmt.setLong(index++, finMethodID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				result = true;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return result;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	/**
	 * Reads ASSEMBLEDQUANTITY of the line with this ID. A missing line and a failed query both
	 * return 0. A SQL NULL reads as 0 through getInt.
	 */
	@Override
	public int getAssembledQtyForPNL(long pnId) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "SELECT PNL.ASSEMBLEDQUANTITY\n" +
					"  FROM PACKINGNOTELINE PNL\n" +
					" WHERE PNL.PACKINGNOTELINE_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pnId);

			rs = stmt.executeQuery();
			if (!rs.next())
				return 0;
			else
				return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateCustomerPNline(PackingNoteLine pnl)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;

		try {

			// Subtracts this line's amounts from the matching line of its bulk note. Product,
			// size, finishing method and bulk note ID pick the target, so every such line on that
			// note is reduced.
			String sqlUpdate = "update PACKINGNOTELINE"
					+ "\t\t set ACTUALDELIVERY = ACTUALDELIVERY - ?,"
					+ "\t\t \t\t TOBEDELIVEREDAMOUNT = TOBEDELIVEREDAMOUNT - ?,"
					+ "\t\t \t\t STANDARDAMOUNT = STANDARDAMOUNT - ?,"
					+ "\t\t \t\t VARIATIONAMOUNT = VARIATIONAMOUNT - ?,"
					+ "\t\t\t\t SYSTEMUSER_ID = ?, "
					+ "\t\t\t\t TIMESTAMP = ? "
					+ " where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and PACKINGNOTE_ID = ?";

			stmtUpdate = con.prepareStatement(sqlUpdate);
			int idx = 1;
			stmtUpdate.setInt(idx++, pnl.getActualDelivery());
			stmtUpdate.setInt(idx++, pnl.getToBeDeliveredAmount());
			stmtUpdate.setInt(idx++, pnl.getStandardAmount());
			stmtUpdate.setInt(idx++, pnl.getVariationAmount());
			stmtUpdate.setLong(idx++, getSysUserID());
			stmtUpdate.setTimestamp(idx++,
					new Timestamp(System.currentTimeMillis()));
			stmtUpdate.setLong(idx++, pnl.getProduct().getID());
			stmtUpdate.setLong(idx++, pnl.getSizeDefinition().getID());
			stmtUpdate.setLong(idx++, pnl.getFinishingMethod().getID());
			// The target note is the bulk note of pnl's note, not pnl's own note.
			stmtUpdate.setLong(idx++, pnl.getPackingNote().getBulkPackingNoteID());

			stmtUpdate.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmtUpdate != null)
					stmtUpdate.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	// delivered amount/ cog qty is updated from linked PN line
	@Override
	public void updateDeliveredQtyOnLinkedPNline(long pnID)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;

		try {
			long sizeStarID = pdSizeDefinition.getSizeStarID();
			Date currentDate = new Date(System.currentTimeMillis());

			// Sets each line's delivered amount to its actual delivery, but only on lines of this
			// note that have no delivery scan, whose SCANNEDBUNDLES is 0, and that no active
			// customer product entry marks as coded uniquely.
			String sqlUpdate = "UPDATE PACKINGNOTELINE PNL " +

					"   SET PNL.DELIVEREDAMOUNT = PNL.ACTUALDELIVERY, " +
					"       PNL.DELIVEREDCOGQTY = (coalesce ( " +

					"(SELECT PNL.ACTUALDELIVERY FROM PRODUCTLISTPERCUSTOMER PLPC " +
					" \t\t\t\t\tWHERE PLPC.CUSTOMER_ID =  " +
					"\t\t\t\t\t\t\t\t(SELECT D.CUSTOMER_ID FROM PACKINGNOTE PN, DISTRIBUTIONPOINT DP, DEPARTMENT D " +
					" \t\t\t\t\t \t\t\tWHERE PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID AND PN.DISTRIBUTIONPOINT_ID=DP.DISTRIBUTIONPOINT_ID AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID )"
					+
					"\t\t\t\t\t\tAND PLPC.PRODUCT_ID = PNL.PRODUCT_ID AND PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID " +
					"           AND PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID AND (PLPC.BILLINGMETHOD = ? OR PLPC.BILLINGMETHOD = ?)"
					+
					"\t\t\t\t\t\tAND (PLPC.CHARGEWASHESONLYFORCOG = ? OR PLPC.CHARGEWASHESONLYFORCOG =  ?) AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE >= ?) , "
					+
					"\t\t\t\t\t(SELECT PNL.ACTUALDELIVERY FROM PRODUCTLISTPERCUSTOMER PLPC " +
					" \t\t\t\t\t\tWHERE PLPC.CUSTOMER_ID =  " +
					"\t\t\t\t\t\t\t\t\t(SELECT D.CUSTOMER_ID FROM PACKINGNOTE PN, DISTRIBUTIONPOINT DP, DEPARTMENT D " +
					" \t\t\t\t\t \t\t\t\tWHERE PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID AND PN.DISTRIBUTIONPOINT_ID=DP.DISTRIBUTIONPOINT_ID AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID )"
					+
					"\t\t\t\t\t\tAND PLPC.PRODUCT_ID = PNL.PRODUCT_ID AND PLPC.SIZEDEFINITION_ID = ?            " +
					"AND PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID AND (PLPC.BILLINGMETHOD = ? OR PLPC.BILLINGMETHOD = ?) "
					+
					"\t\t\t\t\t\tAND (PLPC.CHARGEWASHESONLYFORCOG = ? OR PLPC.CHARGEWASHESONLYFORCOG =  ?) AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE >= ?),  "
					+
					"0) ) , " +
					"       PNL.SYSTEMUSER_ID   = ?, " +
					"       PNL.TIMESTAMP       = ? " +
					" WHERE PNL.PACKINGNOTE_ID = ? " +
					"\t\tAND NOT EXISTS (SELECT 1 " +
					"           FROM DELIVERYSCAN DS " +
					"         WHERE DS.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID " +
					"           AND DS.PRODUCT_LINK_ID = PNL.PRODUCT_ID " +
					"           AND DS.SIZEDEFINITION_LINK_ID = PNL.SIZEDEFINITION_ID " +
					"           AND DS.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID) " +
					"   AND PNL.SCANNEDBUNDLES = ? " +
					"    AND NOT EXISTS (SELECT 1\n" +
					"                   FROM PRODUCTLISTPERCUSTOMER PLPC\n" +
					"                  WHERE PLPC.CUSTOMER_ID =\n" +
					"                        (SELECT D.CUSTOMER_ID\n" +
					"                           FROM PACKINGNOTE       PN,\n" +
					"                                DISTRIBUTIONPOINT DP,\n" +
					"                                DEPARTMENT        D\n" +
					"                          WHERE PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" +
					"                            AND PN.DISTRIBUTIONPOINT_ID =\n" +
					"                                DP.DISTRIBUTIONPOINT_ID\n" +
					"                            AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID)\n" +
					"                    AND PLPC.PRODUCT_ID = PNL.PRODUCT_ID\n" +
					"                    AND PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\n" +
					"                    AND PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID\n" +
					"                    AND PLPC.DATEACTIVE <= ? \n" +
					"                    AND PLPC.DATEINACTIVE >= ? \n" +
					"                    AND PLPC.CODEUNIQUELY = 'Y')";

			stmtUpdate = con.prepareStatement(sqlUpdate);
			int idx = 1;

			// cog qty lookup for the line's own size
			stmtUpdate.setInt(idx++, 3);
			stmtUpdate.setInt(idx++, 4);
			stmtUpdate.setInt(idx++, 1);
			stmtUpdate.setInt(idx++, 3);
			stmtUpdate.setDate(idx++, currentDate);
			stmtUpdate.setDate(idx++, currentDate);

			// cog qty lookup for the star size
			stmtUpdate.setLong(idx++, sizeStarID);
			stmtUpdate.setInt(idx++, 3);
			stmtUpdate.setInt(idx++, 4);
			stmtUpdate.setInt(idx++, 1);
			stmtUpdate.setInt(idx++, 3);
			stmtUpdate.setDate(idx++, currentDate);
			stmtUpdate.setDate(idx++, currentDate);

			stmtUpdate.setLong(idx++, getSysUserID());
			stmtUpdate.setTimestamp(idx++, new Timestamp(
					System.currentTimeMillis()));
			stmtUpdate.setLong(idx++, pnID);
			// The last three values are the SCANNEDBUNDLES filter (0) and the date range for the
			// coded-uniquely exclusion.
			stmtUpdate.setInt(idx++, 0);
			stmtUpdate.setDate(idx++, currentDate);
			stmtUpdate.setDate(idx++, currentDate);

			stmtUpdate.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmtUpdate != null)
					stmtUpdate.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public boolean sameBundleQtyOnAllLinkedNotes(PackingNoteLine pnl)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmtSelect = null;
		ResultSet rs = null;

		try {
			String sqlSelect = "select PNL.BUNDLEQTY, DEP.STANDARDPACKAMOUNT "
					+ " from PACKINGNOTELINE PNL, PACKINGNOTE PN, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP "
					+ " where PN.DISTRIBUTIONPOINT_ID=DIP.DISTRIBUTIONPOINT_ID AND DIP.DEPARTMENT_ID=DEP.DEPARTMENT_ID "
					+ " and PNL.PRODUCT_ID = ? "
					+ " and PNL.SIZEDEFINITION_ID = ? and PNL.FINISHINGMETHOD_ID = ? and "
					+ "PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.BULKPACKINGNOTE_ID = ? and PN.ORIGIN <> ? and PN.STATUS_ID <> ? ";
			stmtSelect = con.prepareStatement(sqlSelect);
			int idx = 1;

			stmtSelect.setLong(idx++, pnl.getProduct().getID());
			stmtSelect.setLong(idx++, pnl.getSizeDefinition().getID());
			stmtSelect.setLong(idx++, pnl.getFinishingMethod().getID());
			// The note's own ID is matched against BULKPACKINGNOTE_ID, so this reads the lines of
			// every note linked to it as bulk, leaving out origin 16 and the status found for
			// "PN"/"40".
			stmtSelect.setLong(idx++, pnl.getPackingNote().getID());
			stmtSelect.setInt(idx++, 16);
			stmtSelect.setLong(idx++, Long.valueOf(deliveryService.getStatus("PN", "40")
					.getID()));

			rs = stmtSelect.executeQuery();

			boolean firstPNL = true;
			boolean standardPackAmount = true;
			int prevBundle = 0;
			// Returns false as soon as a row with a bundle quantity above 1 differs from the last
			// such quantity, or has a different standard pack flag than the first row. No rows, or
			// only rows with quantity 0 or 1, give true.
			while (rs.next()) {
				// The first row sets the reference values. A first row with quantity 1 or less
				// leaves prevBundle at 0, so the next row above 1 that has the same standard pack
				// flag returns false.
				if (firstPNL) {
					firstPNL = false;
					if (rs.getInt(1) > 1)
						prevBundle = rs.getInt(1);
					standardPackAmount = "Y".equals(rs.getString(2));
				}

				if (rs.getInt(1) > 1
						&& (prevBundle != rs.getInt(1) || standardPackAmount != "Y"
								.equals(rs.getString(2))))
					return false;
				if (rs.getInt(1) > 1) {
					prevBundle = rs.getInt(1);
				}
			}

		} catch (Exception e) {
			// A failed query falls through to return true.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtSelect != null)
					stmtSelect.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return true;

	}

	/**
	 * False unless the app server reports the CUSTOMERPACKINGNOTE module. A failed lookup is only
	 * logged and also gives false.
	 */
	private boolean hasCustomerPackingNote() {
		boolean hasCustomerPackingNote = false;

		try {
			hasCustomerPackingNote = AppServer.getInstance().hasModule(
					"CUSTOMERPACKINGNOTE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					getResourceBundle().getString("Generate_packing"));
		}
		return hasCustomerPackingNote;
	}

}
