package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for cleanroom batches. Every method works on the connection from
 * Transaction.getConnection() and closes only the statements and result sets it opens, never the
 * connection.
 */
@Repository
public final class PDCleanroomBatch extends PersistenceDelegate<CleanroomBatch> implements IPDCleanroomBatch {

	/**
	 * Size definition persistence delegate, used to look up the size star ID.
	 */
    private IPDSizeDefinition pdSizeDefinition;

	
    /**
     * By sending a list of CleanroomBatch IDs through the cleanroom batch ID list, we update the BATCHSTATUS to the previous status, namely WASHED, and reset the driedDate and driedUserID to NULL.
     *
     * @param cleanroomBatchIDList
     */
    @Override
    public void updateCleanroomBatchStatusBackToWashed(List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        // The connection is fetched before the empty-list check, so it is obtained even when the
        // method returns without touching the database.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // A null or empty list returns without any update. An empty IN clause would not be
            // valid SQL.
            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }
            // The IN list must hold exactly one placeholder per ID, in list order.
            // setParametersforPreviousStatus binds the IDs from index 5 onward, after the four SET
            // parameters.
            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);
            String sqlStatement = " UPDATE CLEANROOMBATCH CB " +
                    "  SET CB.DRIEDDATE = NULL" +
                    ", CB.BATCHSTATUS = ?" +
                    ", CB.DRIEDUSER_ID = NULL" +
                    ",  CB.LASTUPDATEDWORKSTATION_ID = ?" +
                    ", CB.TIMESTAMP = ?" +
                    ", CB.SYSTEMUSER_ID = ? " +
                    " WHERE  CB.CLEANROOMBATCH_ID in ( "
                    + list + " )";
            stmt = con.prepareStatement(sqlStatement);
            // Status 4 is bound as BATCHSTATUS. Only the drying date and user are cleared, and the
            // audit columns are refreshed.
            setParametersforPreviousStatus(cleanroomBatchIDList, stmt, 4); //in this case it is the WASHED status which is ID 4
            stmt.execute();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }


    /**
     * By sending a list of CleanroomBatch IDs through the cleanroom batch ID list, we update the BATCHSTATUS to the previous status, namely DRIED, and reset the foldedDate and foldedUserID to NULL.
     *
     * @param cleanroomBatchIDList
     */
    @Override
    public void updateCleanroomBatchStatusBackToDried(List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }
            // Same placeholder rule as the WASHED rollback: one "?" per ID, bound after the four
            // SET parameters.
            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);
            String sqlStatement = " UPDATE CLEANROOMBATCH CB " +
                    "  SET CB.FOLDEDDATE = NULL" +
                    ", CB.BATCHSTATUS = ?" +
                    ", CB.FOLDEDUSER_ID = NULL" +
                    ",  CB.LASTUPDATEDWORKSTATION_ID = ?" +
                    ", CB.TIMESTAMP = ?" +
                    ", CB.SYSTEMUSER_ID = ? " +
                    " WHERE  CB.CLEANROOMBATCH_ID in ( "
                    + list + " )";
            stmt = con.prepareStatement(sqlStatement);
            // Status 5 is bound as BATCHSTATUS. Only the folding date and user are cleared.
            setParametersforPreviousStatus(cleanroomBatchIDList, stmt, 5); //in this case it is the DRIED status which is ID 5
            stmt.execute();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * By sending a list of CleanroomBatch IDs through the cleanroom batch ID list, we update the BATCHSTATUS to the previous status, namely OPEN, and reset the closing date, closing user ID, closing employee ID and closing workstation ID to NULL.
     *
     * @param cleanroomBatchIDList
     */
    @Override
    public void updateCleanroomBatchStatusBackToOpen(List<Long> cleanroomBatchIDList) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            if (cleanroomBatchIDList == null || cleanroomBatchIDList.isEmpty()) {
                return;
            }
            // Same placeholder rule: one "?" per ID after the four SET parameters. For example,
            // three IDs give parameters 1 to 4 for SET and 5 to 7 for the IDs.
            String list = argumentsListForStatusUpdate(cleanroomBatchIDList);
            String sqlStatement = " UPDATE CLEANROOMBATCH CB " +
                    "  SET CB.CLOSINGDATE = NULL" +
                    ", CB.BATCHSTATUS = ?" +
                    ", CB.CLOSINGUSER_ID = NULL" +
                    ",  CB.CLOSINGEMPLOYEE_ID = NULL" +
                    ",  CB.CLOSINGWORKSTATION_ID = NULL" +
                    ",  CB.LASTUPDATEDWORKSTATION_ID = ?" +
                    ", CB.TIMESTAMP = ?" +
                    ", CB.SYSTEMUSER_ID = ? " +
                    " WHERE  CB.CLEANROOMBATCH_ID in ( "
                    + list + " )";
            stmt = con.prepareStatement(sqlStatement);
            // Status 0 is bound. All four closing columns are cleared together so a reopened batch
            // keeps no partial closing data.
            setParametersforPreviousStatus(cleanroomBatchIDList, stmt, 0); //in this case it is the OPEN status which is ID 0 (zero)
            stmt.execute();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }


    /**
     * Binds parameters in the order the status-rollback statements declare them: status,
     * workstation, timestamp, system user, then every batch ID. Changing the SET column order in
     * those statements requires changing this order too.
     */
    private void setParametersforPreviousStatus(List<Long> cleanroomBatchIDList, PreparedStatement stmt, int status) throws SQLException {
        int index = 1;
        stmt.setInt(index++, status);
        stmt.setLong(index++, getSession().getWorkstationID());
        // Uses the application server clock, not the database clock, for the TIMESTAMP audit
        // column.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, getSession().getSysUserProfile().getID());
        //set IDs
        for (Long cleanroomBatchID : cleanroomBatchIDList) {
            // A null element in the list would fail on unboxing here. Duplicate IDs only repeat a
            // value in the IN list.
            stmt.setLong(index++, cleanroomBatchID);
        }
    }

    /**
     * updates the input field of cleanroom batch from repair batch to not (or vice versa)
     * also updates the audit fields (workstation, timestamp, system user)!
     *
     * @param cleanroomBatchID
     * @param isRepairBatch
     */
    @Override
    public void updateRepairBatch(long cleanroomBatchID, boolean isRepairBatch) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = " UPDATE CLEANROOMBATCH CB " +
                    "  SET CB.REPAIRBATCH = ?" +
                    ",  CB.LASTUPDATEDWORKSTATION_ID = ?" +
                    ", CB.TIMESTAMP = ?" +
                    ", CB.SYSTEMUSER_ID = ? " +
                    " WHERE  CB.CLEANROOMBATCH_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // REPAIRBATCH is stored as the character flag "Y" or "N", not as a number.
            stmt.setString(index++, isRepairBatch ? "Y" : "N");
            stmt.setLong(index++, getSession().getWorkstationID());
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, cleanroomBatchID);
            stmt.execute();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * reopens a closed batch: sets the status to open and resets the fields CLOSINGUSER_ID, CLOSINGWORKSTATION_ID and CLOSINGEMPLOYEE_ID
     *
     * @param cleanroomBatchID
     * @throws ServerArchipelException
     */
    @Override
    public void updateBatchWhenReopen(long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement =
                    " update CLEANROOMBATCH CB " +
                            "   set CB.BATCHSTATUS               = ?," +
                            "        CB.CLOSINGUSER_ID            = ?," +
                            "        CB.CLOSINGWORKSTATION_ID     = ?," +
                            "        CB.CLOSINGEMPLOYEE_ID        = ?," +
                            "        CB.LASTUPDATEDWORKSTATION_ID = ?, " +
                            "\t\t\t\tCB.TIMESTAMP                 = ?, " +
                            "\t\t\t\tCB.SYSTEMUSER_ID             = ? "
                            + " where CB.CLEANROOMBATCH_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Unlike the list-based rollback to OPEN, this reopen keeps CLOSINGDATE untouched and
            // clears only the closing user, workstation and employee.
            stmt.setLong(index++, 0);//BATCHSTATUS == 0 => OPEN
            // The three closing columns are set to SQL NULL with type NUMERIC, not to 0.
            stmt.setNull(index++, Types.NUMERIC); //CLOSINGUSER_ID
            stmt.setNull(index++, Types.NUMERIC); //CLOSINGWORKSTATION_ID
            stmt.setNull(index++, Types.NUMERIC); //CLOSINGEMPLOYEE_ID
            stmt.setLong(index++, this.getSession().getWorkstationID());//LASTUPDATEDWORKSTATION_ID
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));//TIMESTAMP
            stmt.setLong(index++, this.getSession().getSysUserProfile().getID());//SYSTEMUSER_ID
            stmt.setLong(index++, cleanroomBatchID);//CLEANROOMBATCH_ID
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * checks all cleanroom batch items once again to see whether they are still valid for the new washing process chosen.
     *
     * @param cleanroomBatchID
     * @param washingProcessID This is either 0L or an actual ID. 0L indicates that the user has left blank the washing process,
     *                         thus choosing NULL. A negative check on ID is also applied for extra safety.
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public boolean validateWashingProcessForBatchItems(long cleanroomBatchID, long washingProcessID) throws ServerArchipelException {
        // The answer is false as soon as either query finds a row. A row is a batch item whose
        // product's washing process, taken from the customer product list or else from the
        // product, differs from the chosen process and has no listed alternative that matches.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "select CBC.UNIQUEITEM_ID " +
                    " from  CLEANROOMBATCHCONTENT  CBC, " +
                    "\t\t\tUNIQUEITEM             UI, " +
                    "\t\t\tPRODUCTLISTPERCUSTOMER PLPC, " +
                    "\t\t\tPRODUCT                P, " +
                    "\t\t\tCLEANROOMBATCHCUSTOMER CBCUST, " +
                    "\t\t\tDISTRIBUTIONPOINT DP, " +
                    "\t\t\t\tDEPARTMENT        D,  " +
                    "\t\t\tCLEANROOMBATCH    CB " +
                    " where CBC.CLEANROOMBATCH_ID = ? " +
                    " \tand CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " +
                    "\tand CBC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID" +
                    "\t\tand UI.PRODUCT_ID = PLPC.PRODUCT_ID" +
                    " \tand P.PRODUCT_ID = PLPC.PRODUCT_ID " +
                    "  and CBCUST.CLEANROOMBATCHCUSTOMER_ID = CBC.CLEANROOMBATCHCUSTOMER_ID " +
                    "\t\tand CBCUST.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID " +
                    "\t\tand DP.DEPARTMENT_ID = D.DEPARTMENT_ID " +
                    "\t\tand D.CUSTOMER_ID= PLPC.CUSTOMER_ID  " +
                    "\tand (UI.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?)" +
                    " \tand UI.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID " +
                    " \tand ((NVL(PLPC.WASHINGPROCESS_ID, P.WASHINGPROCESS_ID) != " + (washingProcessID > 0 ? "?)" : "CB.WASHINGPROCESS_ID)") +
                    " \tand " + (washingProcessID > 0 ? "?" : "CB.WASHINGPROCESS_ID") + " not in " +
                    "\t(select WPA.WASHINGPROCESS_ID " +
                    "  \tfrom WASHINGPROCESSALTERNATIVE WPA" +
                    "  \t\twhere WPA.ALTERNATIVEWASHINGPROCESS_ID = NVL(PLPC.WASHINGPROCESS_ID, P.WASHINGPROCESS_ID)))";

            // The number of parameters depends on washingProcessID. With 0 or a negative value
            // there are two parameters, and the batch's own WASHINGPROCESS_ID column is used in
            // the SQL. With a value such as 7 there are four: batch ID, size star ID, then 7
            // twice.
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, cleanroomBatchID);
            // The size star ID matches product-list rows that apply to any size, in addition to
            // rows with the item's exact size definition.
            stmt.setLong(index++, pdSizeDefinition.getSizeStarID());

            //we need these two, because in case washingProcessID is a number >0, we now will use it as negative check in the WHERE sub-clauses
            if (washingProcessID > 0) {
                stmt.setLong(index++, washingProcessID);
                stmt.setLong(index++, washingProcessID);
            }

            rs = stmt.executeQuery();
            // The query checks scanned unique items first. Counted content is checked only if no
            // unique item fails.
            if (rs.next()) {
                return false;
            } else {
                //let's clean the junk to avoid complications
                DbUtils.close(rs, stmt);


                //a second check on the counted batch content
                sqlStatement = "select CBC.CLEANROOMBATCHCOUNTCONTENT_ID " +
                        " from  CLEANROOMBATCHCOUNTCONTENT  CBC, " +
                        "\t\t\tPRODUCTLISTPERCUSTOMER PLPC, " +
                        "\t\t\tPRODUCT                P, " +
                        "\t\t\tCLEANROOMBATCHCUSTOMER CBCUST, " +
                        "\t\t\tDISTRIBUTIONPOINT DP, " +
                        "\t\t\t\tDEPARTMENT        D,  " +
                        "\t\t\tCLEANROOMBATCH    CB " +
                        " where CB.CLEANROOMBATCH_ID = ?" +
                        "\t\tand CBC.PRODUCT_LINK_ID = PLPC.PRODUCT_ID " +
                        "\tand P.PRODUCT_ID = PLPC.PRODUCT_ID " +
                        "  and CBCUST.CLEANROOMBATCHCUSTOMER_ID = CBC.CLEANROOMBATCHCUSTOMER_ID " +
                        "  \tand CBCUST.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID" +
                        "\t\tand CBCUST.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID " +
                        "\t\tand DP.DEPARTMENT_ID = D.DEPARTMENT_ID " +
                        "\t\tand D.CUSTOMER_ID= PLPC.CUSTOMER_ID  " +
                        "\tand (CBC.SIZEDEFINITION_LINK_ID = PLPC.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?)" +
                        " \tand CBC.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID " +
                        " \tand ((NVL(PLPC.WASHINGPROCESS_ID, P.WASHINGPROCESS_ID) != " + (washingProcessID > 0 ? "?)" : "CB.WASHINGPROCESS_ID)") +
                        " \tand " + (washingProcessID > 0 ? "?" : "CB.WASHINGPROCESS_ID") + " not in " +
                        "\t(select WPA.WASHINGPROCESS_ID " +
                        "  \tfrom WASHINGPROCESSALTERNATIVE WPA" +
                        "  \t\twhere WPA.ALTERNATIVEWASHINGPROCESS_ID = NVL(PLPC.WASHINGPROCESS_ID, P.WASHINGPROCESS_ID)))";

                stmt = con.prepareStatement(sqlStatement);

                index = 1;
                stmt.setLong(index++, cleanroomBatchID);
                stmt.setLong(index++, pdSizeDefinition.getSizeStarID());

                //we need these two, because in case washingProcessID is a number >0, we now will use it as negative check in the WHERE sub-clauses
                if (washingProcessID > 0) {
                    stmt.setLong(index++, washingProcessID);
                    stmt.setLong(index++, washingProcessID);
                }

                rs = stmt.executeQuery();
                if (rs.next()) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return true;
    }


    /**
     * This method is meant to return the corresponding number (CLEANROOMBATCHNUMBER) of a cleanroom batch.
     *
     * @param cleanroomBatchID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public long getNumber(long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Returns 0 when no batch has the given ID.
        long number = 0;
        try {
            String sqlStatement =
                    "select CLEANROOMBATCHNUMBER " +
                            "  from CLEANROOMBATCH " +
                            " where CLEANROOMBATCH_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cleanroomBatchID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                number = rs.getLong(1);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return number;
    }

    /**
     * removes the records saved in the DELIVERYVARIATIONS table for the given cleanroom batch.
     *
     * @param cleanroomBatchID
     * @throws ServerArchipelException
     */
    public void deleteDeliveryVariations(long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement =
                    //this needs attention to be completed correctly
                    " DELETE"
                            + " FROM DELIVERYVARIATIONS DV " +
                            " where CB.CLEANROOMBATCH_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cleanroomBatchID);
            stmt.executeUpdate();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * A simple query to show us whether a certain item has been outscanned in another batch whose status is not 2 or 3.
     *
     * @param uisiId               Unique Item ID
     * @param cleanroomBatchID     existing CleanroomBatch ID
     * @return returns the number of the cleanroom batch where the unique item was outscanrecorded before, or -1 if there is none.
     * @throws ServerArchipelException All sql exceptions are caught and are revealed in the customized serverArchipelException
     */
    @Override
    public long isItemOutscanedInOtherBatch(long uisiId, long cleanroomBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "select CB.CLEANROOMBATCHNUMBER " +
                            "  from CLEANROOMBATCHCONTENT CRBC, CLEANROOMBATCH CB " +
                            " where CRBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " +
                            "   and CRBC.CLEANROOMBATCH_ID <> ? " +
                            "   and CRBC.UNIQUEITEM_ID = ? " +
                            "   and CB.BATCHSTATUS <> ? " +
                            "   and CB.BATCHSTATUS <> ? " +
                            "\t  and CRBC.OUTSCANRECORD_ID IS NOT NULL";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cleanroomBatchID);
            stmt.setLong(2, uisiId);
            // Batches with status 2 or 3 are ignored. The current batch is excluded by ID.
            stmt.setLong(3, 2L);
            stmt.setLong(4, 3L);

            rs = stmt.executeQuery();
            // Only the first matching row is read. With several matching batches, the query gives
            // no order, so which number is returned is not fixed.
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                // -1 means no other qualifying batch holds an out-scan record for the item.
                return -1;
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

    /**
     * returns the cleanroom batches (ID and status) that include a certain item
     *
     * @param uisiId uniqueItem ID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public List<CleanroomBatch> getCleanroomBatchForUniqueItem(long uisiId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Returns an empty list, never null, when the item is in no batch. A batch appears once
        // for each content row that holds the item.
        List<CleanroomBatch> cleanroomBatchList = new ArrayList<CleanroomBatch>();
        try {
            String sqlStatement =
                    "select CB.CLEANROOMBATCH_ID, CB.BATCHSTATUS " +
                            "  from CLEANROOMBATCH CB, CLEANROOMBATCHCONTENT CBC " +
                            " where " +
                            "   CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " +
                            "   and CBC.UNIQUEITEM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, uisiId);

            rs = stmt.executeQuery();
            // The column index is reset for every row. ID is column 1 and status is column 2,
            // matching the SELECT order.
            int index = 1;
            while (rs.next()) {
                index = 1;
                CleanroomBatch cleanroomBatch = new CleanroomBatch(rs.getLong(index++));
                cleanroomBatch.setBatchStatus(rs.getInt(index++));
                cleanroomBatchList.add(cleanroomBatch);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return cleanroomBatchList;
    }


    /**
     * returns the cleanroom batches (ID and status) that include a certain ragged item.
     * This is a similar method to {@link #getCleanroomBatchForUniqueItem(long)} but for ragged items.
     *
     * @param raggedItemID ragged item ID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public List<CleanroomBatch> getCleanroomBatchForRaggedItem(long raggedItemID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Same contract as the unique-item lookup: an empty list when nothing matches, and one
        // entry per matching content row.
        List<CleanroomBatch> cleanroomBatchList = new ArrayList<CleanroomBatch>();
        try {
            String sqlStatement =
                    "select CB.CLEANROOMBATCH_ID, CB.BATCHSTATUS " +
                            "  from CLEANROOMBATCH CB, CLEANROOMBATCHCONTENT CBC " +
                            " where " +
                            "   CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID " +
                            "   and CBC.RAGGEDITEM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, raggedItemID);

            rs = stmt.executeQuery();
            int index = 1;
            while (rs.next()) {
                index = 1;
                CleanroomBatch cleanroomBatch = new CleanroomBatch(rs.getLong(index++));
                cleanroomBatch.setBatchStatus(rs.getInt(index++));
                cleanroomBatchList.add(cleanroomBatch);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return cleanroomBatchList;
    }


    /**
     * looks up the ID and status of a cleanroom batch by its number within a business unit.
     *
     * @param cleanroomBatchNumber
     * @param buID
     * @return the batch, or null if none is found
     * @throws ServerArchipelException
     */
    @Override
    public CleanroomBatch getCleanroomBatchIDAndStatusByNumber(long cleanroomBatchNumber, long buID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays null when no batch matches both the number and the business unit.
        CleanroomBatch cb = null;
        String sqlStatement = null;
        try {
            sqlStatement = "\tSELECT CRB.CLEANROOMBATCH_ID, CRB.BATCHSTATUS " +
                    "\tFROM CLEANROOMBATCH CRB " +
                    " WHERE CRB.CLEANROOMBATCHNUMBER = ? and CRB.BUSINESSUNIT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cleanroomBatchNumber);
            stmt.setLong(2, buID);

            rs = stmt.executeQuery();
            // Only the first row is used if the number and business unit match more than one
            // batch.
            if (rs.next()) {
                cb = new CleanroomBatch(rs.getLong(1));
                cb.setBatchStatus(rs.getInt(2));

            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return cb;
    }


}
