/*
 * Maps stock types through the shared code-and-description delegate, adding an active flag and a
 * factory description as two extra columns.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockType;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the stock types (STOCKTYPE) that the ledger accounts of a product are kept per, with
 * their descriptions per language in STOCKTYPE_DESC.
 */
@Repository
public class PDStockType extends PDCodeMLDescription<StockType> implements IPDStockType {

	@Autowired
	public PDStockType(DescriptionObjectPDHelper pdDescriptionObject) {
		// The two extra column names are passed to the parent; SELECT then puts the alias ST
		// before each column of TABLE_FIELDS, the first through the leading prefix and the rest
		// through the comma replacement.
		super("STOCKTYPE", pdDescriptionObject, "ACTIVE", "FACTORYDESCRIPTION");
		SELECT = "select ST." + TABLE_FIELDS.replace(",", ",ST.") + " from STOCKTYPE ST";
	}

	@Override
	protected StockType newObject() {
		return new StockType();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, StockType o) throws SQLException {
		idx = super.bindValues(stmt, idx, o);
		// The extra columns follow the parent's in the order they are named in the constructor,
		// and active is stored as Y or N.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setString(idx++, o.getFactoryDescription());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, StockType o) throws SQLException {
		idx = super.readValues(rs, idx, o);
		// Any value other than Y, including NULL, reads as inactive.
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setFactoryDescription(rs.getString(idx++));
		return idx;
	}
}
