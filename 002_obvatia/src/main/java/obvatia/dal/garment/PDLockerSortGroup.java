package obvatia.dal.garment;

import obvatia.bl.garment.LockerSortGroup;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the locker sort groups of customers (table LOCKERSORTGROUP): number, description,
 * whether it is active and the customer, listed by number. The lists select by CUSTOMER_ID and by
 * LOCKER_ACTIVE, the group's active flag.
 */
@Repository
public class PDLockerSortGroup extends PDSimpleTable<LockerSortGroup> implements IPDLockerSortGroup {

	public PDLockerSortGroup() {
		super("LOCKERSORTGROUP", "LOCKERSORTGROUPNUMBER", "LOCKERSORTGROUPNUMBER", "DESCRIPTION", "ACTIVE", "CUSTOMER_ID");
	}

	@Override
	protected LockerSortGroup newObject() {
		return new LockerSortGroup();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, LockerSortGroup o) throws SQLException {
		stmt.setInt(idx++, o.getLockerSortGroupNumber());
		stmt.setString(idx++, o.getDescription());
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setLong(idx++, o.getCustomerID());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, LockerSortGroup o) throws SQLException {
		o.setLockerSortGroupNumber(rs.getInt(idx++));
		o.setDescription(rs.getString(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setCustomerID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		return "LOCKER_ACTIVE".equalsIgnoreCase(property) ? "ACTIVE" : super.getDBColumnByProperty(property);
	}
}
