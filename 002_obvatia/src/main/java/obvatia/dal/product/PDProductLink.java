/*
 * Loads a ProductLink from PRODUCT. LOAD fetches ID and code, and loadInfo sets the code, a
 * Product carrying the same ID, and the descriptions from PRODUCT_DESC. The description helper is
 * injected through the constructor and pointed at PRODUCT_DESC after construction, before loadInfo
 * can use it. create, store and getCollection throw UnsupportedOperationException.
 */
package obvatia.dal.product;

import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of ProductLink: a product (PRODUCT) as the rows that link to it
 * (the PRODUCT_LINK_ID columns) read it, its code and its descriptions. It only reads.
 */
@Repository
public class PDProductLink extends PersistenceDelegate<ProductLink> implements IPDProductLink {

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDProductLink(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// Only the code column is read back, and the object's ID is taken as given.
		LOAD = "select PRODUCT_ID, CODE from PRODUCT where PRODUCT_ID = ?";
	}

	@PostConstruct
	public void initialize() {
		// Tells the injected helper which description table to read, which loadInfo depends on.
		pdDescr.initialize("PRODUCT_DESC");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductLink o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			o.setCode(rs.getString(2));
			// The product carries only the ID, and none of its other fields are loaded.
			o.setProduct(new Product(o.getID()));
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, ProductLink o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("a product link is only read");
	}

	@Override
	public void store(PreparedStatement stmt, ProductLink o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("a product link is only read");
	}

	@Override
	public ArrayList<ProductLink> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("a product link is only read");
	}
}
