package obvatia.dal.product;

import obvatia.bl.product.ProductRanking;
import obvatia.dal.PDSimpleTable;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the rankings of products (table PRODUCTRANKING): the ranking and its priority, listed
 * by priority.
 */
@Repository
public class PDProductRanking extends PDSimpleTable<ProductRanking> implements IPDProductRanking {

	public PDProductRanking() {
		super("PRODUCTRANKING", "PRIORITY, RANKING", "RANKING", "PRIORITY");
	}

	/** the rankings of the products that the purchase request's filters (PDProduct.productFilters) allow */
	@Override
	protected String ownSelection(SelectionCriteria sc, List<Object> params) {
		return PDProduct.productFilters(sc, "PRODUCTRANKING.PRODUCTRANKING_ID", params);
	}

	@Override
	protected ProductRanking newObject() {
		return new ProductRanking();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, ProductRanking o) throws SQLException {
		stmt.setString(idx++, o.getRanking());
		stmt.setShort(idx++, o.getPriority());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, ProductRanking o) throws SQLException {
		o.setRanking(rs.getString(idx++));
		o.setPriority(rs.getShort(idx++));
		return idx;
	}
}
