package obvatia.dal.scan;

import obvatia.bl.scan.CommercialValueHistory;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CommercialValueHistory (COMMERCIALVALUEHISTORY): the commercial value of a unique item
 * per week, as the item's history grid lists it (the condition uniqueItem names its item), the latest
 * week first. A history row is not created here: the object does not name its item.
 */
@Repository
public class PDCommercialValueHistory extends PDSimpleTable<CommercialValueHistory> implements IPDCommercialValueHistory {

	public PDCommercialValueHistory() {
		super("COMMERCIALVALUEHISTORY", "YEAR desc, WEEK desc, COMMERCIALVALUEHISTORY_ID desc", "YEAR", "WEEK", "COMMERCIALVALUE",
				"PERCENTAGE");
		// the conditions may also name the item
		TABLE_FIELDS += ",UNIQUEITEM_ID";
	}

	@Override
	protected CommercialValueHistory newObject() {
		return new CommercialValueHistory();
	}

	@Override
	public long create(PreparedStatement stmt, CommercialValueHistory o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("a commercial value history is not created here");
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, CommercialValueHistory o) throws SQLException {
		stmt.setInt(idx++, o.getYear());
		stmt.setInt(idx++, o.getWeek());
		stmt.setDouble(idx++, o.getCommercialValue());
		stmt.setDouble(idx++, o.getPercentage());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, CommercialValueHistory o) throws SQLException {
		o.setYear(rs.getInt(idx++));
		o.setWeek(rs.getInt(idx++));
		o.setCommercialValue(rs.getDouble(idx++));
		o.setPercentage(rs.getDouble(idx++));
		return idx;
	}
}
