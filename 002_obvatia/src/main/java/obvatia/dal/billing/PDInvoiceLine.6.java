package obvatia.dal.billing;
import obvatia.bl.billing.CostCenterInvoiceAmounts;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAddition;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

	private IPDInvoiceLineType pdInvoiceLineType;

	/**
	 * Counts lines with the given code and line type 16 on headers whose status of type "IN" has
	 * code "1"; any count above zero yields true.
	 */
	public boolean hasUnSettledInvoiceLine(String specialChargeCode)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean hasUnSettledInvoiceLine = false;

		try {
			stmt = con.prepareStatement(" select COUNT(*) " +
					"from INVOICEHEADER IH, STATUS S, INVOICELINE IL " +
					"WHERE  IH.STATUS_ID = S.STATUS_ID AND S.STATUSTYPE = ? " +
					" AND S.CODE = ? " +
					" AND IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID" +
					" AND IL.INVOICELINETYPE_ID = ? " +
					" AND IL.CODE = ? ");

			stmt.setString(1, "IN");
			stmt.setString(2, "1");
			stmt.setString(3, String.valueOf(16));
			stmt.setString(4, specialChargeCode);

			rs = stmt.executeQuery();
			// COUNT always returns one row, so the NO_DATA_FOUND branch is reached only if the
			// driver returns none.
			if (rs.next()) {
				long rows = rs.getLong(1);
				hasUnSettledInvoiceLine = rows > 0;
			} else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} catch (Exception e) {
			// If the handler does not rethrow, the method falls through and reports false.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return hasUnSettledInvoiceLine;
	}

	/**
	 * Only adjusted lines with extend flag 'Y', a positive remaining difference and a line type
	 * other than 14 are summed; for an amount of 100 adjusted to 80 the line adds 20.
	 */
	public double getSumOfInvoiceLineMinusAdjustments(long invoiceHeaderID) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(" select SUM(IL.AMOUNT-IL.ADJUSTEDAMOUNT) " +
					"from INVOICELINE IL " +
					"WHERE  IL.INVOICEHEADER_ID = ? AND IL.adjustmentreason_id is not null and  IL.AMOUNT-IL.ADJUSTEDAMOUNT > 0 and IL.EXTEND = 'Y' " +
					" AND IL.INVOICELINETYPE_ID != " + String.valueOf(14));

			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// SUM over no rows yields SQL NULL, which getDouble reads as 0.
				return rs.getDouble(1);
			} else {
				return 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

	public void createCostCenterReport(long invoiceLineID, ArrayList costReportInfoLines) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		// One timestamp is taken before the loop, so every row written by this call carries the
		// same time.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			sqlStatement = "insert into COSTREPORTINFO" +
					"(INVOICELINE_ID, COSTCENTER_LINK_ID, WEEK, YEAR, QUANTITY, AMOUNT, SYSTEMUSER_ID, TIMESTAMP, MINIMUMQTY, DELIVEREDQTY) " +
					"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			stmt = con.prepareStatement(sqlStatement);

			// Each element must be a CostCenterReport with a non-null cost center; any other
			// element type fails the cast and ends the loop through the handler, leaving rows
			// already inserted in place.
			Iterator it = costReportInfoLines.iterator();
			while (it.hasNext()) {
				CostCenterReport cri = (CostCenterReport) it.next();

				// A single prepared statement is reused for every element, so parameters are
				// cleared before each row is bound.
				stmt.clearParameters();
				stmt.setLong(1, invoiceLineID);
				stmt.setLong(2, cri.getCostCenter().getID());
				stmt.setLong(3, cri.getWeek());
				stmt.setLong(4, cri.getYear());
				stmt.setDouble(5, cri.getQuantity());
				stmt.setDouble(6, cri.getAmount());
				stmt.setLong(7, getSysUserID());
				stmt.setTimestamp(8, timestamp);
				stmt.setDouble(9, cri.getMinimumQty());
				stmt.setDouble(10, cri.getDeliveredQty());
				stmt.execute();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void createCostCenterInvoiceLines(long invoiceLineID,
			ArrayList costCenterInvoiceLines) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			sqlStatement = "insert into COSTCENTERINVOICELINE" +
					"(INVOICELINE_ID, COSTCENTER_LINK_ID, QUANTITY, AMOUNT,ORIGINALAMOUNT, SYSTEMUSER_ID, TIMESTAMP) " +
					"values (?, ?, ?, ?, ?, ?, ?) ";
			stmt = con.prepareStatement(sqlStatement);

			Iterator it = costCenterInvoiceLines.iterator();
			int idx = 1;
			while (it.hasNext()) {
				// The index is reset for each element so that binding always starts at parameter
				// 1.
				idx = 1;
				CostCenterInvoiceLine cri = (CostCenterInvoiceLine) it.next();

				stmt.clearParameters();
				stmt.setLong(idx++, invoiceLineID);
				stmt.setLong(idx++, cri.getCostCenter().getID());
				stmt.setDouble(idx++, cri.getQuantity());
				stmt.setDouble(idx++, cri.getAmount());
				stmt.setDouble(idx++, cri.getOriginalAmount());
				stmt.setLong(idx++, getSysUserID());
				stmt.setTimestamp(idx++, timestamp);
				stmt.execute();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void createInvoiceLineAddition(long invoiceLineID, ArrayList invoiceLineAdditions) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			sqlStatement = "insert into INVOICELINEADDITION" +
					"(INVOICELINE_ID, WEAREREMPLOYMENT_LINK_ID, WEEK, YEAR, QUANTITY, SYSTEMUSER_ID, TIMESTAMP, SEQUENCENUMBER) " +
					"values (?, ?, ?, ?, ?, ?, ?, ?) ";

			stmt = con.prepareStatement(sqlStatement);

			Iterator it = invoiceLineAdditions.iterator();
			while (it.hasNext()) {
				InvoiceLineAddition ila = (InvoiceLineAddition) it.next();

				stmt.clearParameters();
				stmt.setLong(1, invoiceLineID);
				// A line addition without a wearer employment is stored with a NULL link instead
				// of failing.
				if(ila.getWearerEmployment() != null)
				{
					stmt.setLong(2, ila.getWearerEmployment().getID());
				}
				else
					stmt.setNull(2, java.sql.Types.NUMERIC);
				stmt.setLong(3, ila.getWeek());
				stmt.setLong(4, ila.getYear());
				stmt.setDouble(5, ila.getQuantity());
				stmt.setLong(6, getSysUserID());
				stmt.setTimestamp(7, timestamp);
				stmt.setLong(8, ila.getSequenceNumber());
				stmt.execute();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public ArrayList getCostCenterReports(long invoiceLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		int minYear, maxYear, minWeek, maxWeek;
		ArrayList costReportInfoLines = new ArrayList();

		try {
			sqlStatement = "SELECT MIN(YEAR), MAX(YEAR) FROM COSTREPORTINFO " +
					"WHERE INVOICELINE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// MIN and MAX always return one row, so with no matching rows both read as 0
				// through getInt and the early return is never taken; the details loop then adds
				// nothing after the four bounds.
				minYear = rs.getInt(1);
				maxYear = rs.getInt(2);
			} else
				return costReportInfoLines;
			DbUtils.close(stmt);

			sqlStatement =
					"SELECT MIN(WEEK) FROM COSTREPORTINFO " +
					"WHERE INVOICELINE_ID = ? AND YEAR = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			stmt.setInt(2, minYear);
			rs = stmt.executeQuery();
			if (rs.next()) {
				minWeek = rs.getInt(1);
			} else
				return costReportInfoLines;
			DbUtils.close(stmt);

			sqlStatement =
					"SELECT MAX(WEEK) FROM COSTREPORTINFO " +
					"WHERE INVOICELINE_ID = ? AND YEAR = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			// Only the week in the last year is wanted, so the minimum week comes from the first
			// year and the maximum week from the last; for rows spanning years 2023 to 2024 the
			// range runs from the first week of 2023 to the last week of 2024.
			stmt.setInt(2, maxYear);
			rs = stmt.executeQuery();
			if (rs.next()) {
				maxWeek = rs.getInt(1);
			} else
				return null;

			// Callers get the four period bounds as Integer values at positions 0 to 3, in the
			// order minYear, maxYear, minWeek, maxWeek, followed by one CostCenterInvoiceAmounts
			// per cost center.
			costReportInfoLines.add(Integer.valueOf(minYear));
			costReportInfoLines.add(Integer.valueOf(maxYear));
			costReportInfoLines.add(Integer.valueOf(minWeek));
			costReportInfoLines.add(Integer.valueOf(maxWeek));
			DbUtils.close(stmt);

			// get details
			sqlStatement = " SELECT COSTREPORTINFO.COSTCENTER_LINK_ID, CODE, DESCRIPTION, WEEK, YEAR, QUANTITY, MINIMUMQTY, DELIVEREDQTY " +
					" FROM COSTREPORTINFO, COSTCENTER_LINK WHERE INVOICELINE_ID = ? AND " +
					" COSTREPORTINFO.COSTCENTER_LINK_ID = COSTCENTER_LINK.COSTCENTER_LINK_ID " +
					" ORDER BY CODE, YEAR, WEEK ";
			stmt = con.prepareStatement(sqlStatement);
			long previousCCID = -1L;
			CostCenterInvoiceAmounts ccia = null;
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();

            boolean newCostCenter = false;
			while (rs.next()) {
				CostCenter cc = new CostCenter(rs.getLong(1));
				cc.setCode(rs.getString(2));
				cc.setDescription(rs.getString(3));

				// The assignment inside the test sets newCostCenter on every row, so each
				// accumulator is added to the list once, on the first row of its cost center. Rows
				// are ordered by CODE first, so rows of one cost center must arrive together for
				// this grouping to hold.
				if (newCostCenter = cc.getID() != previousCCID) {
					previousCCID = cc.getID();
					ccia = new CostCenterInvoiceAmounts(cc, minYear, maxYear);
				}

				int crtWeek = rs.getInt(4);
				int crtYear = rs.getInt(5);
				double amount = rs.getDouble(6);
				// Column 6 is QUANTITY, so the per-week value stored here is the reported quantity
				// rather than the AMOUNT column.
				ccia.setAmount(crtYear, crtWeek, amount);

				if (newCostCenter)
					costReportInfoLines.add(ccia);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}

		return costReportInfoLines;
	}

	public void deleteCostCenterInfo(long invoiceLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// The three child tables are cleared in turn under the same invoice line; a failure
			// stops the remaining deletes, and rollback depends on the surrounding transaction.
			stmt = con.prepareStatement("delete COSTREPORTINFO where INVOICELINE_ID = ? ");
			stmt.setLong(1, invoiceLineID);
			stmt.execute();

			DbUtils.close(stmt);
			stmt = con.prepareStatement("delete COSTCENTERINVOICELINE where INVOICELINE_ID = ? ");
			stmt.setLong(1, invoiceLineID);
			stmt.execute();

			DbUtils.close(stmt);
			stmt = con.prepareStatement("delete INVOICELINEADDITION where INVOICELINE_ID = ? ");
			stmt.setLong(1, invoiceLineID);
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * This overload clears only the report and cost center rows for one cost center; line
	 * additions are kept.
	 */
	public void deleteCostCenterInfo(long invoiceLineID, long costCenterID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("delete COSTREPORTINFO where INVOICELINE_ID = ? and COSTCENTER_LINK_ID = ? ");
			stmt.setLong(1, invoiceLineID);
			stmt.setLong(2, costCenterID);
			stmt.execute();

			DbUtils.close(stmt);
			stmt = con.prepareStatement("delete COSTCENTERINVOICELINE where INVOICELINE_ID = ? and COSTCENTER_LINK_ID = ? ");
			stmt.setLong(1, invoiceLineID);
			stmt.setLong(2, costCenterID);
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public CostCenter getCostCenter(long invoiceLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		try {
			sqlStatement = "SELECT DISTINCT COSTCENTER_LINK_ID FROM COSTREPORTINFO " +
					"WHERE INVOICELINE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();
			// -1 marks an id that was not found, so a stored COSTCENTER_LINK_ID of -1 would be
			// taken as absent.
			long id1 = -1, id2 = -1;
			boolean gata = false;
			// Reading stops after the second distinct id, so only the first two cost centers are
			// kept; with no rows id1 stays -1 and the returned CostCenter carries -1 as its ID.
			while (rs.next() && !gata) {
				if (id1 == -1) {
					id1 = rs.getLong(1);
				} else {
					id2 = rs.getLong(1);
					gata = true;
				}
			}
			// The caller must read getSystemUserID as the second cost center ID, where -999 means
			// only one was found.
			CostCenter cc = new CostCenter(id1);
			// the system user ID carries the second cost center ID, or -999 when there is only one
			if (id2 == -1)
				cc.setSystemUserID(-999L);
			else
				cc.setSystemUserID(id2);
			return cc;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public double getAmountForTax(long invoiceHeaderID, int taxType, String taxGroupCode) throws ServerArchipelException {
		// The tax setting decides whether lines are matched on TAXTYPE or on TAXGROUPCODE, and the
		// second parameter is bound to match.
		boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Lines of the tax line type 18 are left out, so tax lines never feed into the base
			// they are computed from.
			InvoiceLineType invoiceLineTypeTax = pdInvoiceLineType.getInvoiceLineTypeForType(18, false);
			double overAmount = 0;
			String sqlStatement = " SELECT SUM(AMOUNT) " +
					"FROM INVOICELINE  " +
					"where INVOICELINE.INVOICEHEADER_ID = ? " +
					"AND INVOICELINE.EXTEND = 'Y' " +
					"AND INVOICELINE.INVOICELINETYPE_ID <> " +
					String.valueOf(invoiceLineTypeTax.getID());
			if (isTaxDefinitionUS)
				sqlStatement += " AND INVOICELINE.TAXTYPE = ? ";
			else
				sqlStatement += " AND INVOICELINE.TAXGROUPCODE = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			if (isTaxDefinitionUS)
				stmt.setInt(2, taxType);
			else
				stmt.setString(2, taxGroupCode);
			rs = stmt.executeQuery();
			if (rs.next())
				overAmount = rs.getDouble(1);
			return overAmount;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public double getAmountForStatesForTaxEU(long invoiceHeaderID, String taxGroupCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			InvoiceLineType invoiceLineTypeTax = pdInvoiceLineType.getInvoiceLineTypeForType(18);
			double overAmount = 0;
			String sqlStatement = " SELECT SUM(AMOUNT) " +
					"FROM INVOICELINE  " +
					"where INVOICELINE.INVOICEHEADER_ID = ? " +
					"AND INVOICELINE.EXTEND = 'Y' " +
					"AND INVOICELINE.INVOICELINETYPE_ID <> " +
					String.valueOf(invoiceLineTypeTax.getID()) +
					" AND  INVOICELINE.TAXGROUPCODE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setString(index++, taxGroupCode);
			rs = stmt.executeQuery();
			if (rs.next())
				overAmount = rs.getDouble(1);
			return overAmount;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public double getAmountForStatesForTaxUS(long invoiceHeaderID, int taxType, long taxGroupID,
			long statesID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			InvoiceLineType invoiceLineTypeTax = pdInvoiceLineType.getInvoiceLineTypeForType(18, false);
			double overAmount = 0;
			String sqlStatement =
					" SELECT SUM(AMOUNT) " +
					"FROM INVOICELINE  " +
					"where INVOICELINE.INVOICEHEADER_ID = ? " +
					"AND INVOICELINE.EXTEND = 'Y' " +
					"AND INVOICELINE.INVOICELINETYPE_ID <> " +
					String.valueOf(invoiceLineTypeTax.getID()) +
					" AND not exists (select stg.states_id from statetaxgroup stg, statestaxrate str, TAXGROUP TG \n" +
					" where stg.states_id = str.states_id and str.taxtype = INVOICELINE.TAXTYPE and\n" +
					" stg.taxgroup_id = TG.TAXGROUP_ID \n" +
					" and INVOICELINE.TAXGROUPCODE = TG.CODE and stg.suppressstatetax = 'Y' and stg.states_id = ? )  " +
					" AND INVOICELINE.TAXTYPE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setLong(index++, statesID);
			stmt.setInt(index++, taxType);
			rs = stmt.executeQuery();
			if (rs.next())
				overAmount = rs.getDouble(1);
			return overAmount;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

    @Override
	public long updateAmountForTaxInvoiceLine(InvoiceLineVarious taxInvoiceLine, int taxType, String taxGroupCode)
			throws ServerArchipelException {
		// Delegates with 0 as the last argument.
		return updateAmountForTaxInvoiceLine(taxInvoiceLine, taxType, taxGroupCode, 0);
	}
}
