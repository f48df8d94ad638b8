package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingMethod;
import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.stereotype.Repository;

/**
 * The sorting methods of the residential laundry (LTXSORTINGMETHOD): code, description, sort type and the sorting scheme
 * it sorts by.
 */
@Repository
public class PDLTXSortingMethod extends PDSimpleTable<LTXSortingMethod> implements IPDLTXSortingMethod {

	public PDLTXSortingMethod() {
		super("LTXSORTINGMETHOD", "CODE", "CODE", "DESCRIPTION", "SORTTYPE", "LTXSORTINGSCHEME_ID");
	}

	@Override
	protected LTXSortingMethod newObject() {
		return new LTXSortingMethod();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, LTXSortingMethod obj) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDescription());
		stmt.setInt(idx++, obj.getSortType());
		if (obj.getLtxSortingScheme() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getLtxSortingScheme().getID());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, LTXSortingMethod obj) throws SQLException {
		obj.setCode(rs.getString(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setSortType(rs.getInt(idx++));
		long schemeID = rs.getLong(idx++);
		if (!rs.wasNull()) {
			obj.setLtxSortingScheme(new LTXSortingScheme());
			obj.getLtxSortingScheme().setID(schemeID);
		}
		return idx;
	}
}
