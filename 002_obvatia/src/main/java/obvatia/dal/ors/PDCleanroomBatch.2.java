package obvatia.dal.ors;
import obvatia.bl.ors.CleanroomBatch;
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
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCleanroomBatch extends PersistenceDelegate<CleanroomBatch> implements IPDCleanroomBatch
{

    /**
     * Binds every CLEANROOMBATCH column in one fixed order, so the caller's statement must list
     * its columns or placeholders in exactly this sequence. On create the new ID takes parameter 1
     * and the data columns start at 2. On store the data columns start at 1 and the ID is bound
     * last, for the WHERE clause. Adding or moving a column means changing the SQL and this method
     * together.
     */
    public long createOrStore(final PreparedStatement stmt, final CleanroomBatch cleanroombatch,
            final long sysUserID, final boolean createOperation) throws Exception
    {

        int rows;
        long id = 0;

        int index = 1;

        if (createOperation)
        {
            // Any failure to get the next ID is rethrown as an SQLException with a localized
            // message, and the original cause is dropped. The object's ID stays unchanged when
            // this happens.
            try
            {
                id = getTableNextID(Transaction.getConnection(), "CLEANROOMBATCH");
            } catch (Exception ex)
            {
                throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The new ID is written back onto the object before the insert runs, so it stays set
            // even if the insert then fails.
            cleanroombatch.setID(id);
            stmt.setLong(1, cleanroombatch.getID());
            index++;
        }

        stmt.setLong(index++, cleanroombatch.getBusinessUnit().getID());
        stmt.setLong(index++, cleanroombatch.getPlantDepartment().getID());
        stmt.setLong(index++, cleanroombatch.getCleanRoomBatchNumber());
        stmt.setInt(index++, cleanroombatch.getBatchStatus());
        stmt.setTimestamp(index++, cleanroombatch.getCreationDate());
        stmt.setTimestamp(index++, cleanroombatch.getClosingDate());
        stmt.setString(index++, cleanroombatch.getRemark());

        if (cleanroombatch.getTreatmentType() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getTreatmentType().getID());
        }

        if (cleanroombatch.getWorkstation() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getWorkstation().getID());
        }

        if (cleanroombatch.getRejectionReasonCode() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getRejectionReasonCode().getID());
        }

        if (cleanroombatch.getCharacteristicsFile() == null)
        {
            stmt.setNull(index++, Types.VARCHAR);
        } else
        {
            stmt.setString(index++, cleanroombatch.getCharacteristicsFile());
        }

        // The user fields are bound as plain longs with no null branch, so they are always written
        // as a number, never as SQL NULL. The timestamp fields pass straight through, so a null
        // date is left for the driver to handle.
        stmt.setLong(index++, cleanroombatch.getCreationUser());
        stmt.setLong(index++, cleanroombatch.getClosingUser());

        if (cleanroombatch.getClosingWorkstation() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getClosingWorkstation().getID());
        }

        stmt.setLong(index++, cleanroombatch.getCompletionUser());
        stmt.setTimestamp(index++, cleanroombatch.getCompletionDate());

        if (cleanroombatch.getCompletionWorkstation() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getCompletionWorkstation().getID());
        }

        stmt.setString(index++, cleanroombatch.getWashCycleNumber());

        if (cleanroombatch.getInternalCart() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getInternalCart().getID());
        }

        if (cleanroombatch.getMachineCompartment() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getMachineCompartment().getID());
        }

        if (cleanroombatch.getWashingProcess() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getWashingProcess().getID());
        }

        // The boolean is stored as the one-character flag "Y" or "N".
        stmt.setString(index++, cleanroombatch.isRepairBatch() ? "Y" : "N");

        if (cleanroombatch.getRejectedEmployee() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getRejectedEmployee().getID());
        }

        stmt.setTimestamp(index++, cleanroombatch.getRejectedDate());
        stmt.setLong(index++, cleanroombatch.getWashedUser());
        stmt.setTimestamp(index++, cleanroombatch.getWashedDate());
        stmt.setLong(index++, cleanroombatch.getDriedUser());
        stmt.setTimestamp(index++, cleanroombatch.getDriedDate());

        if (cleanroombatch.getBatchCardPrintedEmployee() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getBatchCardPrintedEmployee().getID());
        }
        stmt.setTimestamp(index++, cleanroombatch.getBatchCardPrintedDate());

        stmt.setLong(index++, cleanroombatch.getFoldedUser());
        stmt.setTimestamp(index++, cleanroombatch.getFoldedDate());
        stmt.setLong(index++, cleanroombatch.getOutOfCleanroomUser());
        stmt.setTimestamp(index++, cleanroombatch.getOutOfCleanroomDate());

        if (cleanroombatch.getClonedFromBatch() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getClonedFromBatch().getID());
        }

        if (cleanroombatch.getCancelledEmployee() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getCancelledEmployee().getID());
        }
        
        stmt.setTimestamp(index++, cleanroombatch.getCancelledDate());
        
        if (cleanroombatch.getLastUpdatedWorkstation() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getLastUpdatedWorkstation().getID());
        }
        
        if (cleanroombatch.getCreationEmployee() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getCreationEmployee().getID());
        }

        if (cleanroombatch.getClosingEmployee() == null)
        {
            stmt.setNull(index++, Types.NUMERIC);
        } else
        {
            stmt.setLong(index++, cleanroombatch.getClosingEmployee().getID());
        }

        // The audit columns are always overwritten with the calling user and the current server
        // time, whatever values the object holds.
        stmt.setLong(index++, sysUserID);

        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation)
        {
            stmt.setLong(index++, cleanroombatch.getID());
        }

        rows = stmt.executeUpdate();

        // Only an update can find no row. An insert that affects nothing raises its own error from
        // the driver, so zero rows here means the batch ID does not exist and is reported as
        // NO_DATA_FOUND.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // Returns 0 for store, because id is only assigned on create. Callers of store must keep
        // using the ID already on the object.
        return id;

    }

    @Override
    public long create(final PreparedStatement stmt, final CleanroomBatch cleanroombatch, final long sysUserID)
            throws Exception
    {
        return createOrStore(stmt, cleanroombatch, sysUserID, true);
    }

    @Override
    public void store(final PreparedStatement stmt, final CleanroomBatch cleanroombatch, final long sysUserID)
            throws Exception
    {
        createOrStore(stmt, cleanroombatch, sysUserID, false);
    }

    /**
     * Despite its name, this method takes the next value from the current business unit's
     * sequence, so each call uses up a number.
     */
    @Override
    public long getMaxBatchNumber() throws SQLException, ServerArchipelException
    {
        return getCleanroomBatchNumber(getSession().getCurrentBusinessUnit().getCode());
    }

    /**
     * Each business unit has its own database sequence, named by appending the unit code. For a
     * unit with code "BU1" the sequence is SEQ_CLEANROOMBATCHNR_BU1, so that sequence must exist
     * for every unit code in use.
     */
    private long getCleanroomBatchNumber(String buCode) throws ServerArchipelException
    {
        return super.getSequenceNextVal("SEQ_CLEANROOMBATCHNR_" + buCode);
    }

    /**
     * Writes only the status and the audit columns. The other columns, and the closing or
     * completion data, are left as they are.
     */
    @Override
    public void changeCleanroomBatchStatus(final CleanroomBatch cb) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        String sql = "UPDATE CLEANROOMBATCH CB "
                + "SET CB.BATCHSTATUS = ?, CB.SYSTEMUSER_ID = ?, "
                + "CB.TIMESTAMP = ? "
                + "WHERE CB.CLEANROOMBATCH_ID = ?";

        try (PreparedStatement stmt = con.prepareStatement(sql))
        {
            int i = 1;
            stmt.setInt(i++, cb.getBatchStatus());
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, cb.getID());
            stmt.executeUpdate();

        } catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * The closing date, user and workstation always come from the current session and time. Only
     * the closing employee comes from the batch and may be null. Timestamps are created separately
     * for the closing date and the audit timestamp, so the two can differ by a few milliseconds.
     */
    @Override
    public void setClosingDate(final CleanroomBatch cb) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        String sql = "UPDATE CLEANROOMBATCH CB "
                + "SET CB.CLOSINGDATE = ?, CB.CLOSINGUSER_ID = ?, CB.CLOSINGWORKSTATION_ID = ?,  CB.CLOSINGEMPLOYEE_ID = ?, "
                + "CB.SYSTEMUSER_ID = ?, CB.TIMESTAMP = ? "
                + "WHERE CB.CLEANROOMBATCH_ID = ?";

        try (PreparedStatement stmt = con.prepareStatement(sql))
        {
            int i = 1;
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setLong(i++, getSession().getWorkstation().getID());
            if (cb.getClosingEmployee() != null)
            {
                stmt.setLong(i++, cb.getClosingEmployee().getID());
            } else
            {
                stmt.setNull(i++, Types.NUMERIC);
            }
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(i++, cb.getID());

            stmt.executeUpdate();

        } catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }

    }

    /**
     * Sets the status to the fixed value 2 together with the completion data. The completion user
     * and workstation come from the session, not from the batch object.
     */
    @Override
    public void setCompletionDate(final CleanroomBatch cb) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        String sql = "UPDATE CLEANROOMBATCH CB "
                + "SET CB.BATCHSTATUS = ?, CB.COMPLETIONDATE = ?, CB.COMPLETIONUSER_ID = ?, CB.COMPLETIONWORKSTATION_ID = ?,"
                + "CB.SYSTEMUSER_ID = ?, CB.TIMESTAMP = ? "
                + "WHERE CB.CLEANROOMBATCH_ID = ?";

        try (PreparedStatement stmt = con.prepareStatement(sql))
        {
            int i = 1;
            stmt.setLong(i++, 2L);
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setLong(i++, getSession().getWorkstation().getID());
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(i++, cb.getID());

            stmt.executeUpdate();

        } catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }

    }

    /**
     * Returns only the ID and the number of each batch. All other fields stay at their defaults.
     * If the item is present more than once in the same batch, the join returns that batch once
     * for each content row.
     */
    @Override
    public List<CleanroomBatch> findCleanroomBatchForUIAndStatus(final int batchstatus, final String primaryid)
            throws ServerArchipelException
    {
        List<CleanroomBatch> list = new ArrayList<>();
        CleanroomBatch crBatch = null;
        Connection con = Transaction.getConnection();

        // A batch is linked to an item through CLEANROOMBATCHCONTENT, and the item is matched by
        // its PRIMARYID.
        String sql = "SELECT CB.CLEANROOMBATCH_ID, CB.CLEANROOMBATCHNUMBER\n"
                + "  FROM CLEANROOMBATCH CB, CLEANROOMBATCHCONTENT CBC, UNIQUEITEM UI\n"
                + " WHERE CB.CLEANROOMBATCH_ID = CBC.CLEANROOMBATCH_ID\n"
                + "   AND UI.UNIQUEITEM_ID = CBC.UNIQUEITEM_ID\n"
                + "   AND CB.BATCHSTATUS = ?\n"
                + "   AND UI.PRIMARYID = ?";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, batchstatus);
            stmt.setString(2, primaryid);

            rs = stmt.executeQuery();

            while (rs.next())
            {
                int i = 1;
                crBatch = new CleanroomBatch(rs.getLong(i++));
                crBatch.setCleanRoomBatchNumber(rs.getLong(i++));
                list.add(crBatch);
            }
        } catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        } finally
        {
            // The statement is closed before the result set, and a failure while closing is
            // handled in the same way as a query failure.
            try
            {
                DbUtils.close(stmt);
                if (rs != null)
                {
                    rs.close();
                }
            } catch (SQLException e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }

        return list;
    }

    @Override
    public void changeTreatmentDocumentFileName(final CleanroomBatch cb, final String filename)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        String sql = "UPDATE cleanroombatch cb "
                + "SET cb.characteristicsfile = ?, cb.systemuser_id = ? ,cb.timestamp = ? "
                + "WHERE cb.cleanroombatch_id = ?";

        try (PreparedStatement stmt = con.prepareStatement(sql))
        {
            int i = 1;
            stmt.setString(i++, filename);
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, cb.getID());
            stmt.executeUpdate();
        } catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Returns the first matching treatment scan ID, or -1 when nothing matches. Unlike the other
     * methods here, SQL errors are passed to the caller instead of being handled.
     */
    @Override
    public long findTreatmentScanForCleanroomBatch(CleanroomBatch cleanroomBatch) throws SQLException
    {
        Connection con = Transaction.getConnection();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // Scans are matched to the batch by its number and business unit, as well as through the
        // batch contents. The join with TREATMENTSCANCHARACTERISTIC keeps only scans that have
        // characteristics. The GROUP BY removes duplicates caused by several characteristic rows.
        String sql = "SELECT ts.treatmentscan_id\n"
                + "  FROM TREATMENTSCAN               TS,\n"
                + "       SCAN                        S,\n"
                + "       UNIQUEITEM                  UI,\n"
                + "       CLEANROOMBATCHCONTENT       CBC,\n"
                + "       CLEANROOMBATCH              CB,\n"
                + "       TREATMENTSCANCHARACTERISTIC TSC\n"
                + " WHERE S.SCAN_ID = TS.SCAN_ID\n"
                + "   AND UI.PRIMARYID = S.PRIMARYID\n"
                + "   AND CBC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\n"
                + "   AND CB.CLEANROOMBATCH_ID = CBC.CLEANROOMBATCH_ID\n"
                + "   AND TS.TREATMENTSCAN_ID = TSC.TREATMENTSCAN_ID\n"
                + "   AND S.BATCHNUMBER = ? \n"
                + "\t\tAND S.BUSINESSUNIT_ID = ?\n"
                + "   AND CB.BATCHSTATUS >= ?\n"
                + "   AND CB.Cleanroombatch_Id = ?\n"
                + "   AND rownum < 2\n"
                + " group by CB.CLEANROOMBATCH_ID, ts.treatmentscan_id";
        try
        {
            stmt = con.prepareStatement(sql);
            int index = 1;
            // The scan table keeps the batch number as text, so the numeric number is converted to
            // a string before it is bound.
            stmt.setString(index++, String.valueOf(cleanroomBatch.getCleanRoomBatchNumber()));
            stmt.setLong(index++, cleanroomBatch.getBusinessUnit().getID());
            stmt.setLong(index++, 1L);
            stmt.setLong(index++, cleanroomBatch.getID());
            rs = stmt.executeQuery();
            if (rs.next())
            {
                return rs.getLong(1);
            }
            return -1;
        } finally
        {
            DbUtils.close(rs, stmt);
        }
    }

	/**
	 * Maps UI or sort property names to SQL expressions for building queries dynamically. Names
	 * are matched exactly and are case sensitive, with a mix of lower and upper case keys. An
	 * unknown name raises IllegalArgumentException. Only some columns carry the CB prefix, so the
	 * query that uses the result must keep the unprefixed names unambiguous.
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
		if (property.equals("businessUnit"))
        {
            return "CB.BUSINESSUNIT_ID";
        } else if (property.equals("plantDepartment"))
        {
            return "PLANTDEPARTMENT_ID";
        } else if (property.equals("cleanroombatchnumber"))
        {
            return "CLEANROOMBATCHNUMBER";
        } else if (property.equals("status"))
        {
            return "CB.BATCHSTATUS";
        }else if (property.equals("idcode"))
        {
            return "";
        } else if (property.equals("TREATMENTTYPE"))
        {
            return "TREATMENTTYPE_ID";
        } else if (property.equals("CREATIONDATE"))
        {
            return "CREATIONDATE";
        } else if (property.equals("DELIVERYDATE"))
        {
            return "DELIVERYDATE";
        } else if (property.equals("CLOSINGDATE"))
        {
            return "CLOSINGDATE";
        } else if (property.equals("WASHEDATE"))
        {
            return "WASHEDATE";
        } else if (property.equals("DRIEDDATE"))
        {
            return "DRIEDDATE";
        } else if (property.equals("OUTOFCLEANROOMDATE"))
        {
            return "OUTOFCLEANROOMDATE";
        } else if (property.equals("FOLDEDDATE"))
        {
            return "FOLDEDDATE";
        } else if (property.equals("CREATIONUSER"))
        {
            // The user properties return a correlated subquery, so sorting or filtering shows the
            // user name rather than the numeric ID.
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CREATIONUSER_ID) ";
        } else if (property.equals("CLOSINGUSER"))
        {
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CLOSINGUSER_ID) ";
        } else if (property.equals("OUTOFCLEANROOMUSER"))
        {
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = OUTOFCLEANROOMUSER_ID) ";
        } else if (property.equals("FOLDEDUSER"))
        {
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = FOLDEDUSER_ID) ";
        } else if (property.equals("WASHEDUSER"))
        {
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = WASHEDUSER_ID) ";
        } else if (property.equals("DRIEDUSER"))
        {
            return "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = DRIEDUSER_ID) ";
        } else if (property.equals("REPAIRBATCH"))
        {
            return "REPAIRBATCH";
        } 
        
        else
        {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
	}
}
