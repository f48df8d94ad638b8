package obvatia.dal;

import obvatia.bl.IPOChild;
import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Persistence delegate of children that are ordered by a sequence number within their parent.
 */
public abstract class PDPOSequence<T extends PersistentObject & IPOChild> extends PDPOChild<T> {

	protected PDPOSequence(String create, String store, String remove) {
		super(create, store, remove);
	}

	/** @return the sequence number that follows the highest one among the children of the parent */
	public int getMaxSequenceNumber(PersistentObject parent) throws ServerArchipelException {
		int max = 0;
		ArrayList<T> children = loadAll(parent.getID());
		if (children != null) {
			for (T child : children) {
				if (child instanceof IPOSequence)
					max = Math.max(max, ((IPOSequence) child).getSequenceNumber());
			}
		}
		return max + 1;
	}

	/**
	 * @return the highest value of sequenceColumn among the rows of tableName whose parentColumn is
	 *         parentID, plus one (1 when there is none)
	 */
	protected long getNextSequenceColumnValue(String tableName, String parentColumn, String sequenceColumn, long parentID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select NVL(max(" + sequenceColumn + "), 0) + 1 from " + tableName + " where " + parentColumn + " = ?");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 1;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
