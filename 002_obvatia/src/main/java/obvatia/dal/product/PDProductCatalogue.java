/*
 * Persists the links between a product and its catalogues in PRODUCTCATALOGUE, one row per link,
 * as children of the product whose ID is passed as parentID. The constructor supplies the insert,
 * update and delete statements and the queries for loading and locking. create and store both fill
 * their statement through bind, which works because the two statements list their five parameters
 * in the same order, with the row ID last. Reading a row fills the product only by ID but loads
 * the whole catalogue and its catalogue type, so each loaded link costs further queries.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Catalogue;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductCatalogue;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the catalogues of a product (PRODUCTCATALOGUE): each row links a product to a catalogue, which is read
 * with its catalogue type.
 */
@Repository
public class PDProductCatalogue extends PDPOChild<ProductCatalogue> implements IPDProductCatalogue {

	public PDProductCatalogue() {
		// Both statements put PRODUCTCATALOGUE_ID last, which lets bind serve create and store
		// alike.
		super("insert into PRODUCTCATALOGUE (PRODUCT_ID, CATALOGUE_ID, SYSTEMUSER_ID, TIMESTAMP, PRODUCTCATALOGUE_ID) values (?, ?, ?, ?, ?)",
				"update PRODUCTCATALOGUE set PRODUCT_ID = ?, CATALOGUE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTCATALOGUE_ID = ?",
				"delete from PRODUCTCATALOGUE where PRODUCTCATALOGUE_ID = ?");
		TABLENAME = "PRODUCTCATALOGUE";
		TABLENAME_ID = "PRODUCTCATALOGUE_ID";
		// readDataIntoObject reads the columns in this order, so it and this list must change
		// together.
		TABLE_FIELDS = "PRODUCTCATALOGUE_ID,PRODUCT_ID,CATALOGUE_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCTCATALOGUE where PRODUCTCATALOGUE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTCATALOGUE where PRODUCTCATALOGUE_ID = ? for update";
	}

	@Override
	public ArrayList<ProductCatalogue> loadAll(long parentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Selects the rows whose product_id equals the parent product's ID, and the inherited
		// getCollection runs the query.
		sc.addCondition("product_id", 1, Long.valueOf(parentID), 9);
		return getCollection(sc);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductCatalogue o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID with no row fails with NO_DATA_FOUND instead of leaving the object unfilled.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ProductCatalogue o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setProduct(new Product(rs.getLong(idx++)));
		// Only the catalogue's ID comes from this row. The catalogue is loaded fully below and set
		// on the link last, so a failing load leaves the link without a catalogue.
		Catalogue catalogue = new Catalogue(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		try {
			genericLoadInfo(catalogue);
			if (catalogue.getCatalogueType() != null)
				genericLoadInfo(catalogue.getCatalogueType());
		} catch (ServerArchipelException ex) {
			// The method may only throw SQLException, so a failure loading the catalogue or its
			// type is wrapped in one, keeping its message and cause.
			throw new SQLException(ex.getMessage(), ex);
		}
		o.setCatalogue(catalogue);
		// Returns the index after the five columns, e.g. 6 when reading starts at 1.
		return idx;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ProductCatalogue o, long sysUserID) throws Exception {
		// The new ID is taken with getTableNextID before binding, because bind writes it into the
		// fifth parameter.
		o.setID(getTableNextID(Transaction.getConnection(), "PRODUCTCATALOGUE"));
		bind(stmt, parentID, o, sysUserID);
		return o.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ProductCatalogue o, long sysUserID) throws Exception {
		// An update that hits no row, e.g. one deleted meanwhile, fails with NO_DATA_FOUND.
		if (bind(stmt, parentID, o, sysUserID) == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds product, catalogue, user, timestamp and the ID, as CREATE and STORE name them; @return the rows written */
	private int bind(PreparedStatement stmt, long parentID, ProductCatalogue o, long sysUserID) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getCatalogue().getID());
		stmt.setLong(3, sysUserID);
		// The timestamp is the time of writing, not the one held by the object.
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, o.getID());
		return stmt.executeUpdate();
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent is the product, so the link needs a product here.
		return ((ProductCatalogue) po).getProduct().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		Catalogue catalogue = ((ProductCatalogue) po).getCatalogue();
		// Without a catalogue the message is empty.
		return catalogue == null ? "" : catalogue.getCode();
	}
}
