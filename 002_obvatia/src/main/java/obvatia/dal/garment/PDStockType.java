package obvatia.dal.garment;

import obvatia.bl.garment.StockType;
import obvatia.dal.PDCodeMLDescription;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the stock types (STOCKTYPE) that the ledger accounts of a product are kept per, with
 * their descriptions per language in STOCKTYPE_DESC.
 */
@Repository
public class PDStockType extends PDCodeMLDescription<StockType> implements IPDStockType {

	public PDStockType() {
		super("STOCKTYPE", "ST", "ACTIVE,FACTORYDESCRIPTION,");
	}

	@Override
	protected StockType newObject() {
		return new StockType();
	}

	@Override
	protected int bindMoreValues(PreparedStatement stmt, int idx, StockType o) throws SQLException {
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setString(idx++, o.getFactoryDescription());
		return idx;
	}

	@Override
	protected int readMoreValues(ResultSet rs, int idx, StockType o) throws SQLException {
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setFactoryDescription(rs.getString(idx++));
		return idx;
	}
}
