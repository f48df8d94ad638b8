package obvatia.dal.ors;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ExceptionHandler;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCleanroomBatch extends PersistenceDelegate<CleanroomBatch> implements IPDCleanroomBatch {


	@Override
	public String getCustomerContainerForOutscan(final UniqueItemScanInfo uisi, final long cbId,
			final long customerNumber) throws ServerArchipelException {

		final String sqlStatement =
				"SELECT CRBCC.CUSTOMERCONTAINER\n"
						+ "  FROM CLEANROOMBATCHCOUNTCONTENT CRBCC\n"
						+ "  JOIN CLEANROOMBATCHCUSTOMER CRBCUST\n"
						+ "    ON CRBCUST.CLEANROOMBATCHCUSTOMER_ID = CRBCC.CLEANROOMBATCHCUSTOMER_ID\n"
						+ "  JOIN CLEANROOMBATCH CB\n"
						+ "    ON CB.CLEANROOMBATCH_ID = CRBCUST.CLEANROOMBATCH_ID\n"
						+ "  JOIN DISTRIBUTIONPOINT_LINK DP\n"
						+ "    ON CRBCUST.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_LINK_ID\n"
						+ "  JOIN DEPARTMENT_LINK D\n"
						+ "    ON DP.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID\n"
						+ "    JOIN CUSTOMER_LINK CUST\n"
						+ "    ON CUST.CUSTOMER_LINK_ID = D.CUSTOMER_LINK_ID\n"
						+ " WHERE CB.CLEANROOMBATCH_ID = ?\n"
						+ " AND CUST.CUSTOMERNUMBER = ?\n"
						+ " AND CRBCC.PRODUCT_LINK_ID = ?\n"
						+ " AND CRBCC.FINISHINGMETHOD_ID = ?\n"
						+ " AND CRBCC.SIZEDEFINITION_LINK_ID = ?";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cbId);
			stmt.setLong(2, customerNumber);
			stmt.setLong(3, uisi.getProductID());
			stmt.setLong(4, uisi.getFinishingMethodID());
			stmt.setLong(5, uisi.getSizeID());
			rs = stmt.executeQuery();
			// Only the first matching row is used; a missing row or a null container both give an
			// empty string, never null.
			if (rs.next())
				return rs.getString(1) == null ? "" : rs.getString(1);
			else
				return "";
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the query threw and the exception handler returned instead of
		// rethrowing; callers get an empty string in that case too.
		return "";
	}

	@Override
	public String getCustomerContainerForOutscanFromContent(final UniqueItemScanInfo uisi, final long cbId,
			final long customerNumber) throws ServerArchipelException {
		final String sqlStatement = "select CRBC.CUSTOMERCONTAINER from CLEANROOMBATCHCONTENT CRBC \n"
				+ "join CLEANROOMBATCHCUSTOMER CRBCUST on CRBC.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID\n"
				+ " join DISTRIBUTIONPOINT_LINK DPL\n"
				+ "    on DPL.DISTRIBUTIONPOINT_LINK_ID = CRBCUST.DISTRIBUTIONPOINT_LINK_ID\n"
				+ "  join DEPARTMENT_LINK DEPL\n"
				+ "    on DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID\n"
				+ "  join CUSTOMER_LINK CUSTL\n"
				+ "    on CUSTL.CUSTOMER_LINK_ID = DEPL.CUSTOMER_LINK_ID\n"
				+ "where CRBC.CLEANROOMBATCH_ID = ?  and CUSTL.CUSTOMERNUMBER = ? \n"
				+ "and  CRBC.UNIQUEITEM_ID = ?";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cbId);
			stmt.setLong(2, customerNumber);
			// Here the match is on the unique item itself, whereas getCustomerContainerForOutscan
			// matches counted content by product, finishing method and size.
			stmt.setLong(3, uisi.getId());
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getString(1) == null ? "" : rs.getString(1);
			else
				return "";
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}

	@Override
	public String getCustomerContainerForCleanroombatch(final long cleanroomBatchId, final long customerNo)
			throws ServerArchipelException {
		final String sqlStatement = "SELECT CRBC.CUSTOMERCONTAINER FROM CLEANROOMBATCHCONTENT CRBC \n"
				+ "JOIN CLEANROOMBATCHCUSTOMER CRBCUST ON CRBC.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID\n"
				+ " JOIN DISTRIBUTIONPOINT_LINK DPL\n"
				+ "    ON DPL.DISTRIBUTIONPOINT_LINK_ID = CRBCUST.DISTRIBUTIONPOINT_LINK_ID\n"
				+ "  JOIN DEPARTMENT_LINK DEPL\n"
				+ "    ON DEPL.DEPARTMENT_LINK_ID = DPL.DEPARTMENT_LINK_ID\n"
				+ "  JOIN CUSTOMER_LINK CUSTL\n"
				+ "    ON CUSTL.CUSTOMER_LINK_ID = DEPL.CUSTOMER_LINK_ID\n"
				+ "WHERE CRBC.CLEANROOMBATCH_ID = ?  AND CUSTL.CUSTOMERNUMBER = ? \n"
				+ "ORDER BY CRBC.TIMESTAMP DESC";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchId);
			stmt.setLong(2, customerNo);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getString(1) == null ? "" : rs.getString(1);
			else
				return "";
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}

	@Override
	public long getCleanroomBatchID(final long cleanroomBatchNo, final long businessunitID)
			throws ServerArchipelException {
		// The business unit filter is added only when businessunitID is zero or more, so -1 (or
		// any negative value) searches across all business units; the parameter count changes with
		// it, which is why parameter 2 is bound only under the same condition.
		final String sqlStatement = "\tSELECT CRB.CLEANROOMBATCH_ID FROM CLEANROOMBATCH CRB WHERE CRB.CLEANROOMBATCHNUMBER = ? "
				+ (businessunitID > -1 ? " AND CRB.BUSINESSUNIT_ID= ? " : "");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchNo);
			if (businessunitID > -1) {
				stmt.setLong(2, businessunitID);

			}

			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// -1 means no batch with this number was found, or the query failed after the exception
		// handler returned.
		return -1;
	}

	@Override
	public boolean existItemsInBatchWithSterilizationDate(final long cleanroomBatchId) throws ServerArchipelException {
		// The union checks both batch content and counted content; any single row with a required
		// sterilization date is enough to return true. The same batch ID is bound twice, once per
		// branch of the union.
		final String sqlStatement = "\tselect CBC.REQUIREDSTERILIZATIONDATE\n" + "  from CLEANROOMBATCHCONTENT CBC\n"
				+ " where CBC.CLEANROOMBATCH_ID = ?\n" + "   and CBC.REQUIREDSTERILIZATIONDATE is not null\n"
				+ "union\n" + "select CBCC.REQUIREDSTERILIZATIONDATE\n"
				+ "  from CLEANROOMBATCHCOUNTCONTENT CBCC, CLEANROOMBATCHCUSTOMER CBCUST\n"
				+ " where CBCUST.CLEANROOMBATCH_ID = ?\n"
				+ "   and CBCC.CLEANROOMBATCHCUSTOMER_ID = CBCUST.CLEANROOMBATCHCUSTOMER_ID\n"
				+ "   and CBCC.REQUIREDSTERILIZATIONDATE is not null";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchId);
			stmt.setLong(2, cleanroomBatchId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Validates if the scanned garment is linked with the cleanroom batch
	 * 
	 * @param uisi Unique Item of the scanned garment
	 * @param cb   Cleanroom Batch
	 * @return true if is inside
	 */
	@Override
	public boolean validateScanInGarmentInCleanroomBatchScanned(final UniqueItemScanInfo uisi, final CleanroomBatch cb)
			throws SQLException {
		final String sqlStatement = "select 1 " + "  from CLEANROOMBATCHCONTENT CBCONT "
				+ " where CBCONT.CLEANROOMBATCH_ID = ? " + "   and CBCONT.UNIQUEITEM_ID = ? ";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Connection con = Transaction.getConnection();
		try {
			stmt = con.prepareStatement(sqlStatement);
			// The batch must already have an ID; only content rows of this batch with this exact
			// unique item count as a match.
			stmt.setLong(1, cb.getID());
			stmt.setLong(2, uisi.getId());
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			// Failures here go through ExceptionHandler rather than ExceptionHandlerServer, and
			// the method then returns false.
			ExceptionHandler.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}


	/**
	 * Validates if the scanned garment is linked with the cleanroom batch
	 * 
	 * @param uisi                Unique Item of the scanned garment
	 * @param cleanroomBatchID    Cleanroom Batch ID
	 * @param distributionPointID DistributionPointID, the one of the scanned
	 *                            garment is used if not positive
	 * @param fromFlagScanPool    match on the related customer instead of the
	 *                            distribution point
	 * @return true if it is in the cleanroombatchcount
	 */
	@Override
	public boolean validateScanInGarmentInCleanroomBatchCounted(final UniqueItemScanInfo uisi,
			final long cleanroomBatchID, final long distributionPointID, final boolean fromFlagScanPool)
			throws SQLException {
		// With fromFlagScanPool the match goes through distribution point, department and customer
		// to OTHERCUSTOMER_ID, otherwise it compares the distribution point link directly; the
		// last placeholder therefore takes either the related customer ID or a distribution point
		// ID, so the SQL and the binding below must change together.
		final String sqlStatement = "select 1 " + "  from CLEANROOMBATCHCOUNTCONTENT CBCOUNT " + 
				"\t\t\tjoin CLEANROOMBATCHCUSTOMER CRBC " + 
				"\t\t\t\ton CRBC.CLEANROOMBATCHCUSTOMER_ID = CBCOUNT.CLEANROOMBATCHCUSTOMER_ID "
				
				+ (fromFlagScanPool ? ", DISTRIBUTIONPOINT DIP, DEPARTMENT D, CUSTOMER C " :"")
				
				+" \twhere CBCOUNT.PRODUCT_LINK_ID = ? "
				+ "   \tand CBCOUNT.FINISHINGMETHOD_ID = ? " + "  \t \tand CBCOUNT.SIZEDEFINITION_LINK_ID = ? "
				+ "\t\t\tand CRBC.CLEANROOMBATCH_ID = ?"
				
				+(fromFlagScanPool ? " and CRBC.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID "
						+ " and DIP.DEPARTMENT_ID = D.DEPARTMENT_ID "
						+ " and D.CUSTOMER_ID = C.CUSTOMER_ID "
						+ " and C.OTHERCUSTOMER_ID =  ? "
						: " and CRBC.DISTRIBUTIONPOINT_LINK_ID = ? ");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Parameters are bound by a running index because the number of placeholders depends on
		// fromFlagScanPool.
		int index = 1;
		final Connection con = Transaction.getConnection();
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, uisi.getProductID());
			stmt.setLong(index++, uisi.getFinishingMethodID());
			stmt.setLong(index++, uisi.getSizeID());
			stmt.setLong(index++, cleanroomBatchID);
			if (fromFlagScanPool) {
				stmt.setLong(index++, uisi.getRelatedCustomerID());
			} else {
				// A distributionPointID of zero or less falls back to the distribution point of
				// the scanned item.
				stmt.setLong(index++, distributionPointID > 0 ? distributionPointID : uisi.getDistributionPointID());
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			ExceptionHandler.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}




	/**
	 * Fills the DTO's container list on the caller's connection; an SQLException is passed on to
	 * the caller rather than handled here.
	 */
	private void loadCustomerContainerNumber(final Connection con, final DTOCleanroomBatch dto) throws SQLException {
		// Container numbers are collected from both the content and the counted content of the
		// batch; union drops duplicates across the two sources and nulls are filtered out, so the
		// list holds only distinct non-null values, in no guaranteed order.
		final String sqlStatement = "select distinct CBC.CUSTOMERCONTAINER\n"
				+ "  from CLEANROOMBATCHCONTENT CBC\n"
				+ " where CBC.CLEANROOMBATCH_ID = ? \n"
				+ " and CBC.CUSTOMERCONTAINER IS NOT NULL \n"
				+ " union select distinct CBC.CUSTOMERCONTAINER\n"
				+ "  from CLEANROOMBATCHCOUNTCONTENT CBC, CLEANROOMBATCHCUSTOMER C\n"
				+ " where CBC.CLEANROOMBATCHCUSTOMER_ID = C.CLEANROOMBATCHCUSTOMER_ID\n"
				+ "   and C.CLEANROOMBATCH_ID = ? "
				+"   and CBC.CUSTOMERCONTAINER IS NOT NULL";
		PreparedStatement stmt2 = null;
		ResultSet rs2 = null;
		try {
			stmt2 = con.prepareStatement(sqlStatement);
			// Both placeholders take the same batch ID, one per branch of the union.
			stmt2.setLong(1, dto.getID());
			stmt2.setLong(2, dto.getID());
			rs2 = stmt2.executeQuery();
			final List<String> customerContainerNumberList = new ArrayList<String>();
			while (rs2.next()) {
				customerContainerNumberList.add(rs2.getString(1));
			}
			dto.setCustomerContainerNumberList(customerContainerNumberList);
		} finally {
			DbUtils.close(rs2, stmt2);
		}
	}

	/**
	 * Distinct delivery dates over all customers of the batch; a null delivery date is added to
	 * the list as null.
	 */
	private void loadDeliveryDate(final Connection con, final DTOCleanroomBatch dto) throws SQLException {
		final String sqlStatement = "select distinct C.DELIVERYDATE\n" + "  from CLEANROOMBATCHCUSTOMER C\n"
				+ " where C.CLEANROOMBATCH_ID = ?\n";
		PreparedStatement stmt2 = null;
		ResultSet rs2 = null;
		try {
			stmt2 = con.prepareStatement(sqlStatement);
			stmt2.setLong(1, dto.getID());
			rs2 = stmt2.executeQuery();
			final List<Date> deliveryDateList = new ArrayList<Date>();
			while (rs2.next()) {
				deliveryDateList.add(rs2.getDate(1));
			}
			dto.setDeliveryDateList(deliveryDateList);
		} finally {
			DbUtils.close(rs2, stmt2);
		}
	}

	/**
	 * Distinct route numbers of the delivery routes of the batch customers; customers without a
	 * matching route drop out through the join.
	 */
	private void loadRoute(final Connection con, final DTOCleanroomBatch dto) throws SQLException {
		final String sqlStatement = "select distinct R.ROUTENUMBER\n"
				+ "  from CLEANROOMBATCHCUSTOMER C, ROUTE R\n"
				+ " where C.CLEANROOMBATCH_ID = ?\n"
				+ "   and C.DELIVERYROUTE_ID = R.ROUTE_ID ";
		PreparedStatement stmt2 = null;
		ResultSet rs2 = null;
		try {
			stmt2 = con.prepareStatement(sqlStatement);
			stmt2.setLong(1, dto.getID());
			rs2 = stmt2.executeQuery();
			final List<Integer> routeNumberList = new ArrayList<Integer>();
			while (rs2.next()) {
				routeNumberList.add(rs2.getInt(1));
			}
			dto.setRouteNumberList(routeNumberList);
		} finally {
			DbUtils.close(rs2, stmt2);
		}
	}

	/**
	 * Leaves the machine and compartment codes untouched when no compartment matches the given ID.
	 */
	private void loadMachineCompartmentInfo(final Connection con, final DTOCleanroomBatch dto,
			final long machineCompartmentID) throws SQLException {
		PreparedStatement stmt2 = null;
		ResultSet rs2 = null;
		final String sqlStatement = "select M.CODE, MC.CODE\n" + "  from MACHINE M, MACHINECOMPARTMENT MC\n"
				+ " where M.MACHINE_ID = MC.MACHINE_ID\n" + "   and MC.MACHINECOMPARTMENT_ID = ? ";
		try {
			stmt2 = con.prepareStatement(sqlStatement);
			stmt2.setLong(1, machineCompartmentID);
			rs2 = stmt2.executeQuery();
			if (rs2.next()) {
				dto.setMachineCode(rs2.getString(1));
				dto.setMachineCompartmentCode(rs2.getString(2));
			}
		} finally {
			DbUtils.close(rs2, stmt2);
		}
	}

	@Override
	public void updateCleanroomBatch(final DTOCleanroomBatch cleanroomBatchDto) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// MACHINECOMPARTMENT_ID and INTERNALCART_ID are always written with setLong, so they
			// cannot be set to NULL through this update.
			final String sqlStatement = " UPDATE CLEANROOMBATCH CB SET MACHINECOMPARTMENT_ID = ?, CB.REMARK = ?,  CB.INTERNALCART_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ?  WHERE  CB.CLEANROOMBATCH_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, cleanroomBatchDto.getMachineCompartmentID());
			stmt.setString(index++, cleanroomBatchDto.getRemark());
			stmt.setLong(index++, cleanroomBatchDto.getInternalBatchCardID());
			// The timestamp and system user record who last changed the batch and when.
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index++, cleanroomBatchDto.getID());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateCleanroomBatchWorkstation(final long cleanroomBatchid, final long workstationId)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			final String sqlStatement = " UPDATE CLEANROOMBATCH CB\n" + "   SET CB.LASTUPDATEDWORKSTATION_ID = ?\n"
					+ " WHERE CB.CLEANROOMBATCH_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, workstationId);
			stmt.setLong(index++, cleanroomBatchid);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateRejectedCleanroomBatch(final CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Rejection also clears the internal cart so the batch is no longer tied to it.
			final String sqlStatement = " UPDATE CLEANROOMBATCH CB "
					+ "SET CB.BATCHSTATUS = ?, CB.REJECTEDEMPLOYEE_ID = ?,  CB.REJECTEDDATE = ?, CB.REJECTIONREASONCODE_ID = ?, CB.INTERNALCART_ID = NULL ,  CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ?  "
					+ "WHERE  CB.CLEANROOMBATCH_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// batch status for a rejected batch
			stmt.setInt(index++, 3);
			// The rejected employee and rejection reason code must be set on the batch, since
			// their IDs are read without a null check.
			stmt.setLong(index++, cleanroomBatch.getRejectedEmployee().getID());
			// The rejection date and the change timestamp are taken from two separate clock reads,
			// so they can differ by a few milliseconds.
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, cleanroomBatch.getRejectionReasonCode().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index++, cleanroomBatch.getID());
			stmt.execute();

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

}
