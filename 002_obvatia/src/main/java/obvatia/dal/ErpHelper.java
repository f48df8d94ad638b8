/*
 * Marks an ERP import row as transferred and records the step in the matching log table, using the
 * current transaction's connection without committing, so the caller decides when both statements
 * become permanent.
 */
package obvatia.dal;

import obvatia.bl.customer.CustomerCode;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class ErpHelper {

    /**
     * Returns 1, except -1 when the table is ERP_I_CUSTOMER and the current database code matches
     * the SMG customer code.
     */
    protected int getTransferStatusForUpdate(final String tableName) {
        int transferStatus = 1;
        if ("ERP_I_CUSTOMER".equals(tableName)
                && CustomerCode.SMG.getCode().equals(
                AppServer.getInstance().getDatabaseCode())) {
            transferStatus = -1;
        }
        return transferStatus;
    }

    //Metodo che modifica il transfer_status della tabella oggetto di import e scrive un record nella corrispettiva tabella di log dell'ERP
    public void updateTransferStatusGeneric(String tableName, long transferId,
                                            String logText)
            throws ServerArchipelException {
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Prima aggiorno il transfer_status
            sqlStatement = " UPDATE " + tableName
                    + " SET transfer_status  = ? WHERE transfer_id = ? ";

            // The statement is closed explicitly because the variable is reused for the insert
            // below, and the finally block closes only the last statement.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setInt(idx++, getTransferStatusForUpdate(tableName));
            stmt.setLong(idx++, transferId);
            stmt.executeUpdate();
            stmt.close();

            // Genero il log
            sqlStatement = " INSERT INTO "
                    + tableName
                    + "_LOG (TRANSFER_ID, TRANSFER_STATUS, TEXT, PROCESS_STATUS) VALUES (?, 0, ?, 0) ";

            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setLong(idx++, transferId);
            stmt.setString(idx++, logText);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

}
