package obvatia.dal;

import obvatia.bl.AmountPerDay;
import obvatia.bl.session.Session;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Loads and stores the amounts per day of a parent row (a table keyed by the parent ID and the
 * day). The statements are given by the caller:
 * <ul>
 * <li>create: parent ID, day ID, amount, previous amount, system user, timestamp</li>
 * <li>remove: parent ID (removes all amounts of the parent)</li>
 * <li>load: parent ID; selects day ID, day number, amount, previous amount, system user,
 * timestamp</li>
 * </ul>
 */
public class AmountPerDayPDHelper {

	private final String create;
	private final String remove;
	private final String load;
	private final Session session;

	public AmountPerDayPDHelper(String create, String remove, String load, Session session) {
		this.create = create;
		this.remove = remove;
		this.load = load;
		this.session = session;
	}

	public ArrayList<AmountPerDay> loadAll(Connection con, long parentID) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(load);
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			ArrayList<AmountPerDay> amounts = new ArrayList<AmountPerDay>();
			while (rs.next()) {
				AmountPerDay amount = new AmountPerDay(rs.getLong(1), rs.getInt(2), rs.getInt(3));
				amount.setPreviousAmount(rs.getInt(4));
				amount.setSystemUserID(rs.getLong(5));
				amount.setTimestamp(rs.getTimestamp(6));
				amounts.add(amount);
			}
			return amounts;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public void storeAll(Connection con, long parentID, ArrayList amounts) throws SQLException {
		storeAll(con, parentID, amounts, false);
	}

	/**
	 * Replaces all amounts of the parent by the given ones (a null list leaves them as they are).
	 *
	 * @param skipZeroAmounts true: amounts of 0 are not stored
	 */
	public void storeAll(Connection con, long parentID, ArrayList amounts, boolean skipZeroAmounts) throws SQLException {
		if (amounts == null)
			return;
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(remove);
			stmt.setLong(1, parentID);
			stmt.executeUpdate();
			stmt.close();
			stmt = con.prepareStatement(create);
			long sysUserID = session.getSysUserProfile().getID();
			for (Object o : amounts) {
				AmountPerDay amount = (AmountPerDay) o;
				if (skipZeroAmounts && amount.getAmount() == 0)
					continue;
				int idx = 1;
				stmt.setLong(idx++, parentID);
				stmt.setLong(idx++, amount.getID());
				stmt.setInt(idx++, amount.getAmount());
				stmt.setInt(idx++, amount.getPreviousAmount());
				stmt.setLong(idx++, sysUserID);
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
				stmt.executeUpdate();
			}
		} finally {
			DbUtils.close(stmt);
		}
	}
}
