package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryVariations;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations>
			implements IPDDeliveryVariations {

	@Override
	public Date getOldestNegativeDeliveryVariationDate(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate) throws ServerArchipelException {
		// The connection is owned by the current transaction, so only the result set and the
		// statement are closed here.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		Date oldestNegativeDVDate = null;
		try {
			String sqlStatement =
				" select min(DV.DELIVERYDATE) \n" +
				"  from DELIVERYVARIATIONS DV \n" +
				" where DV.PROCESSED = ? \n" +
				"   and DV.DELIVERYDATE < ? \n" +
				"   and DV.DISTRIBUTIONPOINT_ID = ? \n" +
				"   and DV.PRODUCT_ID = ? \n" +
				"   and DV.SIZEDEFINITION_ID = ? \n" +
				"   and DV.FINISHINGMETHOD_ID = ? \n" +
				"   and DV.AMOUNT < 0";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// "N" selects only variations that have not yet been processed.
			stmt.setString(index++, "N");
			stmt.setDate(index++, deliveryDate);
			stmt.setLong(index++, distributionPointID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// MIN over no matching rows gives SQL NULL, so null is returned when no
				// unprocessed negative variation exists strictly before deliveryDate.
				oldestNegativeDVDate = rs.getDate(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return oldestNegativeDVDate;
	}

	@Override
	public long getAllDVAmountInInterval(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date fromDate, Date toDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long amount = 0L;
		try {
			String sqlStatement =
				" select sum(DV.AMOUNT) \n" +
				"   from DELIVERYVARIATIONS DV \n" +
				"  where DV.DELIVERYDATE < ? \n" +
				"    and DV.DELIVERYDATE >= ? \n" +
				"    and DV.PROCESSED = ? \n" +
				"    and DV.PRODUCT_ID = ? \n" +
				"    and DV.SIZEDEFINITION_ID = ? \n" +
				"    and DV.FINISHINGMETHOD_ID = ? \n" +
				"    and DV.DISTRIBUTIONPOINT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Binding follows placeholder order, so toDate goes first as the exclusive upper bound
			// and fromDate second as the inclusive lower bound, giving the range [fromDate,
			// toDate).
			stmt.setDate(index++, toDate);
			stmt.setDate(index++, fromDate);
			stmt.setString(index++, "N");
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setLong(index++, distributionPointID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// SUM over no matching rows gives SQL NULL, which getLong reads as 0, so an empty
				// interval returns 0.
				amount = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return amount;
	}

	@Override
	public int getAllOutstandingDeliveryVariationsForDeliveryDate(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		int amount = 0;
		try {
			String sqlStatement =
				" select sum(DV.AMOUNT) " +
				"   from DELIVERYVARIATIONS DV " +
				"  where DV.DISTRIBUTIONPOINT_ID = ? " +
				"\t\t and DV.DELIVERYDATE = ? " +
				"\t\t and DV.PROCESSED = ? " +
				"    and DV.PRODUCT_ID = ? " +
				"    and DV.SIZEDEFINITION_ID = ? " +
				"    and DV.FINISHINGMETHOD_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, distributionPointID);
			stmt.setDate(index++, deliveryDate);
			stmt.setString(index++, "N");
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				// SUM over no matching rows gives SQL NULL, which getInt reads as 0, so a date
				// with no unprocessed variations returns 0.
				amount = rs.getInt(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return amount;
	}

	@Override
	public boolean doPackingNotesHaveDeliveryVariations(List<Long> pnIDs) throws ServerArchipelException {
		// Returning here keeps an empty list from producing "IN()", which is not valid SQL.
		if (pnIDs.isEmpty()) return false;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		boolean result = true;
		try {
			String sql = "SELECT 1 FROM deliveryvariations dv WHERE dv.packingnote_id IN(";
			StringBuffer sb = new StringBuffer(sql);
			pnIDs.stream().forEach( i -> sb.append("?,"));
			// Drops the trailing comma. This is safe only because the list is known to be
			// non-empty; for 3 IDs the clause becomes "IN(?,?,?)".
			sb.setLength(sb.length()-1);
			sb.append(")");
			sql = sb.toString();
			stmt = con.prepareStatement(sql);

			int idx = 1;
			// Values are bound in list order, one per placeholder generated above, so the counts
			// always match.
			for (Long pnID : pnIDs) {
				stmt.setLong(idx++, pnID);
			}
			rs = stmt.executeQuery();

			// Any single row is enough to answer the question, so the remaining rows are not read.
			if (rs.next()) return true; /*at least 1 found */

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return result;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return false;
	}
	@Override
	public void updateDeliveryVariationsAsProcessed(Date dateInactive, long plpcID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// Only rows still marked 'N' with a delivery date on or after dateInactive are changed.
		// They must match the product, size and finishing method of the given customer product
		// list entry, and belong to a distribution point of one of that customer's departments.
		String sqlStatement =
			" update DELIVERYVARIATIONS DV1 " +
			"set DV1.PROCESSED      = 'Y', " +
			"     DV1.SYSTEMUSER_ID = ?, " +
			"     DV1.TIMESTAMP \t\t = ? " +
			" where DV1.DELIVERYVARIATIONS_ID in " +
			"    (select DV.DELIVERYVARIATIONS_ID " +
			"      from DELIVERYVARIATIONS     DV, " +
			"          DEPARTMENT             D, " +
			"          DISTRIBUTIONPOINT      DP, " +
			"          PRODUCTLISTPERCUSTOMER PLPC " +
			"   where PLPC.CUSTOMER_ID = D.CUSTOMER_ID " +
			"    and DP.DEPARTMENT_ID = D.DEPARTMENT_ID " +
			"    and DP.DISTRIBUTIONPOINT_ID = DV.DISTRIBUTIONPOINT_ID " +
			"    and DV.PRODUCT_ID = PLPC.PRODUCT_ID " +
			"    and DV.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID " +
			"    and DV.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID " +
			"    and DV.DELIVERYDATE >= ? " +
			"    and DV.PROCESSED = 'N' " +
			"    and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?)";
		try {
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Records the current session user and the current time on every row this statement
			// changes.
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setDate(index++, dateInactive);
			stmt.setLong(index++, plpcID);
			stmt.executeUpdate();
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
