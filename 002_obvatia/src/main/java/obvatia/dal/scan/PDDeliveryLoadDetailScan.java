package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.scan.DeliveryLoadDetailScan;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * Delegate of DeliveryLoadDetailScan.
 */
@Repository
public class PDDeliveryLoadDetailScan extends PersistenceDelegate<PersistentObject> implements IPDDeliveryLoadDetailScan {

	@Override
	public long create(DeliveryLoadDetailScan deliveryLoadDetailScan) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet: DeliveryLoadDetailScan has no getters");
	}

	@Override
	public boolean isItemAlreadyScannedOnDeliveryLot(long arg0, long arg1) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from DELIVERYLOADDETAILSCAN DLDS, DELIVERYLOADDETAIL DLD "
					+ "where DLDS.DELIVERYLOADDETAIL_ID = DLD.DELIVERYLOADDETAIL_ID and DLDS.UNIQUEITEM_ID = ? and DLD.DELIVERYLOAD_ID = ?");
			stmt.setLong(1, arg0);
			stmt.setLong(2, arg1);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryLoadDetailScan reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryLoadDetailScan reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryLoadDetailScan reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryLoadDetailScan reads and writes with its own queries");
	}
}
