package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * Base of the persistence delegates of the ERP import tables (ERP_I_xxx): the ERP system writes
 * the transfer rows (TRANSFER_ID, TRANSFER_STATUS 0 = not processed yet), and the subclass reads
 * them into the application's own objects. The transfer rows are not written or loaded through
 * the generic create, store and loadInfo of PersistenceDelegate, since the import objects T carry
 * no fields of their own.
 *
 * @param <T> the import object of the table
 */
public abstract class PDErp_I_General<T extends Serializable> extends PersistenceDelegate<PersistentObject> {

	/** @return the query of the unprocessed transfer IDs of one entity number (its only parameter) */
	protected abstract String getSqlStatement();

	/** @return a text that tells which application object a transfer was applied to, or null */
	public abstract <U extends PersistentObject> String getInfo(U d);

	/** @return the application object built from the transfer row, or null when there is none */
	public abstract PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException;

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + ": the transfer rows are written by the ERP system");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + ": the transfer rows are written by the ERP system");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " reads its transfer rows with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " reads its transfer rows with its own queries");
	}
}
