package obvatia.dal.garment;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import java.sql.PreparedStatement;
import obvatia.bl.garment.StockroomShippingScan;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of StockroomShippingScan.
 */
@Repository
public class PDStockroomShippingScan implements IPDStockroomShippingScan {


	@Override
	public void create(StockroomShippingScan stockroomShippingScan) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeStockroomShippingScansForWS(long workstationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from STOCKROOMSHIPPINGSCAN where WORKSTATION_ID = ?");
			stmt.setLong(1, workstationID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
