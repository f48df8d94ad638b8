package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatch;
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
import java.sql.Types;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for cleanroom batches. Every statement runs on the connection of the
 * current Transaction, so nothing here commits, and every write also stamps TIMESTAMP and
 * SYSTEMUSER_ID with the session user.
 */
@Repository
public final class PDCleanroomBatch extends PersistenceDelegate<CleanroomBatch> implements IPDCleanroomBatch{
    /*
     * @see obvatia.dal.ors.IPDCleanroomBatch#clearInternalCartForCleanroomBatch
     */

    @Override
    public void clearInternalCartForCleanroomBatch(final CleanroomBatch cleanroomBatch) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // status id of an available cart
            long statusAvailableCart = AppServer.getInstance().getStatusID("CA", "10", getSession().getLocale());
            // Makes the batch's internal cart available again and unlinks it from any batch. The
            // status ID is resolved for the session locale.
            String sqlStatement = "UPDATE CART C SET C.STATUS_ID = ?, C.CLEANROOMBATCH_ID = NULL , C.SYSTEMUSER_ID = ?, C.TIMESTAMP = ? \n" +
                    "WHERE C.CART_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, statusAvailableCart);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

            // The batch must have an internal cart, because its ID selects the cart row.
            stmt.setLong(index++, cleanroomBatch.getInternalCart().getID());
            stmt.executeUpdate();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }
    }

    /*
     * @see obvatia.dal.ors.IPDCleanroomBatch#removeCartFromCleanroomBatch
     */

    @Override
    public boolean removeCartFromCleanroomBatch(final long cleanRoomBatchID, final long cartID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // The WHERE also matches the current INTERNALCART_ID, so the link is cleared only if
            // this cart is still the batch's internal cart.
            String sqlStatement = " UPDATE CLEANROOMBATCH CB  " + " SET CB.INTERNALCART_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ?  " + " WHERE  CB.CLEANROOMBATCH_ID = ?  and CB.INTERNALCART_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setNull(index++, Types.NUMERIC);
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, cleanRoomBatchID);
            stmt.setLong(index++, cartID);
            stmt.execute();
            // Returns true whenever the statement ran, even if no row matched. It returns false
            // only after an SQLException has been handled.
            return true;
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(stmt);
        }

    }

    /*
     * @see obvatia.dal.ors.IPDCleanroomBatch#updatePrintedCleanroomBatch
     */

    @Override
    public void updatePrintedCleanroomBatch(final CleanroomBatch cleanroomBatch) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Records who printed the batch card and when, and sets the batch's internal cart and
            // last workstation in the same update.
            String sqlStatement = " UPDATE CLEANROOMBATCH CB  " + " SET CB.BATCHCARDPRINTEDDATE = ?, CB.BATCHCARDPRINTEDEMPLOYEE_ID = ?, CB.INTERNALCART_ID = ? , " + " CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? " + " WHERE  CB.CLEANROOMBATCH_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, cleanroomBatch.getBatchCardPrintedEmployee().getID());
            stmt.setLong(index++, cleanroomBatch.getInternalCart().getID());
            stmt.setLong(index++, getSession().getWorkstationID());
            // A second clock read, so TIMESTAMP can differ from BATCHCARDPRINTEDDATE by a few
            // milliseconds.
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, cleanroomBatch.getID());
            stmt.execute();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    /*
     * @see obvatia.dal.ors.IPDCleanroomBatch#validateMarketSegment
     */

    @Override
    public boolean validateMarketSegment(final long customerID, final long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean valid = true;

        try {
            String sqlStatement = "select M.BATCHCHECK, M.MARKETSEGMENT_ID \n" + "  from CUSTOMER C, MARKETSEGMENT M\n" + " where M.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID\n" + "   and C.CUSTOMER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            // If the customer or its market segment is not found, no check is made and the result
            // stays true.
            if (rs.next()) {
                boolean batchCheck = "Y".equals(rs.getString(1));
                long marketSegmentID = rs.getLong(2);

                // if yes than check the other customers in the batch, if one has the
                // same market segment don't allow to link customer to batch
                if (batchCheck) {
                    // The customer itself is excluded, so its own distribution points already in
                    // the batch never block it. Any other customer in the batch with the same
                    // market segment makes the link invalid.
                    sqlStatement = "select C.MARKETSEGMENT_ID\n" + "  from CLEANROOMBATCHCUSTOMER CBC,\n" + "       DISTRIBUTIONPOINT      DP,\n" + "       DEPARTMENT             DEP,\n" + "       CUSTOMER               C\n" + " where CBC.CLEANROOMBATCH_ID = ?\n" + "   and CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n" + "   and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\n" + "   and DEP.CUSTOMER_ID = C.CUSTOMER_ID\n" + "   and C.CUSTOMER_ID <> ?\n" + "   and C.MARKETSEGMENT_ID = ? ";

                    // The first result set and statement are closed before their variables are
                    // reused for the second query.
                    DbUtils.close(rs, stmt);
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, cleanroomBatchID);
                    stmt.setLong(2, customerID);
                    stmt.setLong(3, marketSegmentID);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        valid = false;
                    }
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            // On a handled SQL error the current value is returned, which is true unless a
            // conflict was already found.
            return valid;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return valid;
    }

    /*
     * @see obvatia.dal.ors.IPDCleanroomBatch#validateOwnBatchCustomer
     */

    @Override
    public boolean validateOwnBatchCustomer(final long customerID, final long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean valid = true;

        try {
            // The OWNBATCH flag is read from the customer's debtor row, not from the customer. A
            // customer whose debtor row does not resolve yields no row and stays valid.
            String sqlStatement = "select D.OWNBATCH \n" + "  from CUSTOMER C, CUSTOMER D \n" + "  where C.CUSTOMER_ID = ?\n" + "  and D.CUSTOMER_ID = C.Debtor_Id";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                boolean ownBatch = "Y".equals(rs.getString(1));

                // if yes than check all debitors in the batch, if other debitor don't allow to
                // linkCustomer to
                // batch
                if (ownBatch) {
                    // Any customer in the batch whose debtor differs from this customer's debtor
                    // makes the link invalid.
                    sqlStatement = "select 1\n" + "  from CLEANROOMBATCHCUSTOMER CBC,\n" + "       DISTRIBUTIONPOINT      DP,\n" + "       DEPARTMENT             DEP,\n" + "       CUSTOMER               C\n" + " where CBC.CLEANROOMBATCH_ID = ?\n" + "   and CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n" + "   and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\n" + "   and DEP.CUSTOMER_ID = C.CUSTOMER_ID\n" + "   and C.Debtor_Id <> (select c2.debtor_id from customer c2 where c2.customer_id = ?)";

                    DbUtils.close(rs, stmt);
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, cleanroomBatchID);
                    stmt.setLong(2, customerID);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        valid = false;
                    }
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return valid;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return valid;
    }

    /*
     * @see obvatia.dal.ors.IPDCleanroomBatch#validateNotOwnBatchCustomer
     */

    @Override
    public boolean validateNotOwnBatchCustomer(final long customerID, final long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean valid = true;

        try {
            String sqlStatement = "select D.OWNBATCH \n" + "  from CUSTOMER C, CUSTOMER D \n" + "  where C.CUSTOMER_ID = ?\n" + "  and D.CUSTOMER_ID = C.Debtor_Id";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // The variable is true when the debtor's flag is "N", so the check below runs only
                // for debtors that are not own-batch.
                boolean ownBatch = "N".equals(rs.getString(1));

                // if not an own batch debitor, check the batch for own batch customers of
                // another debitor; if there is one don't allow to link the customer to the
                // batch
                if (ownBatch) {
                    // Only customers flagged OWNBATCH 'Y' under another debtor block the link.
                    // Customers of the same debtor never do.
                    sqlStatement = "select 1\n" + "  from CLEANROOMBATCHCUSTOMER CBC,\n" + "       DISTRIBUTIONPOINT      DP,\n" + "       DEPARTMENT             DEP,\n" + "       CUSTOMER               C\n" + " where CBC.CLEANROOMBATCH_ID = ?\n" + "   and CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n" + "   and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\n" + "   and DEP.CUSTOMER_ID = C.CUSTOMER_ID\n" + "   and C.OWNBATCH = 'Y'\n" + "   and C.Debtor_Id <> (select c2.debtor_id from customer c2 where c2.CUSTOMER_ID = ?)";
                    DbUtils.close(rs, stmt);
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, cleanroomBatchID);
                    stmt.setLong(2, customerID);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        valid = false;
                    }
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return valid;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return valid;
    }

    /*
     * @see obvatia.dal.ors.IPDCleanroomBatch#validateWashingProcess(java.lang.String,
     * java.lang.String)
     */

    @Override
    public boolean validateWashingProcess(final String washingProcessCode, final String cleanroomBatchWashingProcessCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean valid = false;

        try {
            // Resolves the batch's washing process by code. An unknown batch code skips the check
            // and leaves the result false.
            String sqlStatement = "SELECT WP.WASHINGPROCESS_ID FROM WASHINGPROCESS WP WHERE WP.CODE = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, cleanroomBatchWashingProcessCode);
            rs = stmt.executeQuery();
            if (rs.next()) {
                long washProcessId = rs.getLong(1);
                // Lists the codes of the alternatives configured for the batch's process. The
                // given code is accepted only if it appears there, so a code equal to the batch's
                // own code is valid only when it is also listed as an alternative.
                sqlStatement = "SELECT WP.CODE\n" +
                        "  FROM WASHINGPROCESSALTERNATIVE WPA\n" +
                        "  JOIN WASHINGPROCESS WP\n" +
                        "    ON WPA.ALTERNATIVEWASHINGPROCESS_ID = WP.WASHINGPROCESS_ID\n" +
                        " WHERE WPA.WASHINGPROCESS_ID = ?\n ";
                DbUtils.close(rs, stmt);
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, washProcessId);
                rs = stmt.executeQuery();
                // Stops at the first match. If the process has no alternatives, the result stays
                // false.
                while (rs.next()) {
                    String wpCode = rs.getString(1);
                    if (wpCode.equals(washingProcessCode)) {
                        valid = true;
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return valid;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return valid;
    }

    @Override
    public void updateCleanroomBatchStatusToWashed(final List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            // Checked before any SQL is built, because an empty list cannot produce a valid IN
            // clause.
            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }

            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);

            String sqlStatement = " UPDATE CLEANROOMBATCH CB  "
                    + " SET CB.WASHEDDATE = ?, CB.BATCHSTATUS = ?, CB.WASHEDUSER_ID = ?,  CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? "
                    + " WHERE  CB.CLEANROOMBATCH_ID in ( " + list + " )";

            stmt = con.prepareStatement(sqlStatement);
            // The value passed here is written to BATCHSTATUS.
            setParametersForNextStatus(cleanroomBatchIDList, stmt, 4);
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public void updateCleanroomBatchStatusToDried(final List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }

            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);

            String sqlStatement = " UPDATE CLEANROOMBATCH CB  "
                    + " SET CB.DRIEDDATE = ?, CB.BATCHSTATUS = ?, CB.DRIEDUSER_ID = ?,  CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? "
                    + " WHERE  CB.CLEANROOMBATCH_ID in ( " + list + " )";

            stmt = con.prepareStatement(sqlStatement);
            // The value passed here is written to BATCHSTATUS.
            setParametersForNextStatus(cleanroomBatchIDList, stmt, 5);
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public void updateCleanroomBatchStatusToFolded(final List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }

            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);

            String sqlStatement = " UPDATE CLEANROOMBATCH CB  "
                    + " SET CB.FOLDEDDATE = ?, CB.BATCHSTATUS = ?, CB.FOLDEDUSER_ID = ?,  CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? "
                    + " WHERE  CB.CLEANROOMBATCH_ID in ( " + list + " )";

            stmt = con.prepareStatement(sqlStatement);
            // The value passed here is written to BATCHSTATUS.
            setParametersForNextStatus(cleanroomBatchIDList, stmt, 6);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    @Override
    public void updateCleanroomBatchStatusToCompleted(final List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }

            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);

            // This SET clause puts COMPLETIONWORKSTATION_ID second, so its binds do not fit
            // setParametersForNextStatus and are set by hand. The batch IDs therefore start at
            // index 8.
            String sqlStatement = " UPDATE CLEANROOMBATCH CB  "
                    + " SET CB.COMPLETIONDATE = ?, CB.COMPLETIONWORKSTATION_ID = ?, CB.BATCHSTATUS = ?, CB.COMPLETIONUSER_ID = ?,  CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? "
                    + " WHERE  CB.CLEANROOMBATCH_ID in ( " + list + " )";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getWorkstationID());
            // The value written to BATCHSTATUS for completion.
            stmt.setInt(index++, 2);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, getSession().getWorkstationID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            // One bind per placeholder from argumentsListForStatusUpdate, in list order.
            for (Long cleanroomBatchID : cleanroomBatchIDList) {
                stmt.setLong(index++, cleanroomBatchID);
            }
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Builds one "?" placeholder per batch ID for an IN list. For three IDs the builder holds " ?,
     * ?,  ?, " (15 chars), and cutting the last two gives " ?,  ?,  ?". An empty list would make
     * substring(0, -2) throw, so every caller returns early on a null or empty list before calling
     * this.
     */
    private String argumentsListForStatusUpdate(final List<Long> cleanroomBatchIDList) {
        StringBuilder batchIds = new StringBuilder();
        for (Long cleanroomBatchID : cleanroomBatchIDList) {
            batchIds.append(" ?, ");
        }
        String list = batchIds.substring(0, batchIds.length() - 2);
        return list;
    }

    @Override
    public void updateCleanroomBatchStatusToOutOfCleanroom(final List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }

            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);

            String sqlStatement = " UPDATE CLEANROOMBATCH CB  "
                    + " SET CB.OUTOFCLEANROOMDATE = ?, CB.BATCHSTATUS = ?, CB.OUTOFCLEANROOMUSER_ID = ?,  CB.LASTUPDATEDWORKSTATION_ID = ?, CB.TIMESTAMP = ?, CB.SYSTEMUSER_ID = ? "
                    + " WHERE  CB.CLEANROOMBATCH_ID in ( " + list + " )";

            stmt = con.prepareStatement(sqlStatement);
            // The value passed here is written to BATCHSTATUS.
            setParametersForNextStatus(cleanroomBatchIDList, stmt, 7);
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * The bind order must match the SET clause shared by the washed, dried, folded and
     * out-of-cleanroom updates: date, status, user, workstation, timestamp, system user. The batch
     * IDs follow from index 7, so two IDs bind to 7 and 8. The status value is written to
     * BATCHSTATUS as given.
     */
    private void setParametersForNextStatus(final List<Long> cleanroomBatchIDList, final PreparedStatement stmt, final int status) throws SQLException {
        int index = 1;
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // The status is the second parameter, bound between the date and the user.
        stmt.setInt(index, status);
        index++;
        stmt.setLong(index++, getSession().getSysUserProfile().getID());
        stmt.setLong(index++, getSession().getWorkstationID());
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, getSession().getSysUserProfile().getID());
        for (Long cleanroomBatchID : cleanroomBatchIDList) {
            stmt.setLong(index++, cleanroomBatchID);
        }
    }


}
