package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.OldItemToNewItem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of OldItemToNewItem (OLDITEMTONEWITEM): the old product, size and finishing method whose
 * unique items the conversion gives the new ones. A loaded row carries its products (with their
 * descriptions and product groups), sizes and finishing methods as the conversion table shows them.
 */
@Repository
public class PDOldItemToNewItem extends PersistenceDelegate<OldItemToNewItem> implements IPDOldItemToNewItem {

	private static final String FIELDS = "OLDITEMTONEWITEM_ID,OLDPRODUCT_ID,OLDSIZEDEFINITION_ID,OLDFINISHINGMETHOD_ID,"
			+ "NEWPRODUCT_ID,NEWSIZEDEFINITION_ID,NEWFINISHINGMETHOD_ID,SYSTEMUSER_ID,TIMESTAMP";

	private IPDProduct pdProduct;
	private IPDProductGroup pdProductGroup;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDFinishingMethod pdFinishingMethod;

	public PDOldItemToNewItem() {
		CREATE = "insert into OLDITEMTONEWITEM (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update OLDITEMTONEWITEM set OLDPRODUCT_ID = ?, OLDSIZEDEFINITION_ID = ?, OLDFINISHINGMETHOD_ID = ?, NEWPRODUCT_ID = ?, "
				+ "NEWSIZEDEFINITION_ID = ?, NEWFINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where OLDITEMTONEWITEM_ID = ?";
		REMOVE = "delete from OLDITEMTONEWITEM where OLDITEMTONEWITEM_ID = ?";
		TABLENAME = "OLDITEMTONEWITEM";
		TABLENAME_ID = "OLDITEMTONEWITEM_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from OLDITEMTONEWITEM where OLDITEMTONEWITEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from OLDITEMTONEWITEM where OLDITEMTONEWITEM_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, OldItemToNewItem o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "OLDITEMTONEWITEM");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, OldItemToNewItem o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the six IDs (null where none is chosen), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, OldItemToNewItem o, long sysUserID) throws SQLException {
		PersistentObject[] linked = { o.getOldProduct(), o.getOldSize(), o.getOldFinishingMethod(), o.getNewProduct(), o.getNewSize(),
				o.getNewFinishingMethod() };
		for (PersistentObject po : linked) {
			if (po == null) {
				stmt.setNull(idx++, Types.NUMERIC);
			} else {
				stmt.setLong(idx++, po.getID());
			}
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OldItemToNewItem o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on, the linked objects with their IDs only; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, OldItemToNewItem o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long id = rs.getLong(idx++);
		o.setOldProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		o.setOldSize(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(idx++);
		o.setOldFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(idx++);
		o.setNewProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		o.setNewSize(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(idx++);
		o.setNewFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** loads the products (with the code and description of their groups), sizes and finishing methods of the row */
	@Override
	public void loadDetails(OldItemToNewItem o) throws ServerArchipelException {
		for (Product product : new Product[] { o.getOldProduct(), o.getNewProduct() }) {
			if (product != null) {
				pdProduct.loadInfo(product);
				if (product.getProductGroup() != null) {
					product.setProductGroup(pdProductGroup.getProductGroupInfoForProduct(product.getID()));
				}
			}
		}
		for (SizeDefinition size : new SizeDefinition[] { o.getOldSize(), o.getNewSize() }) {
			if (size != null) {
				pdSizeDefinition.loadInfo(size);
			}
		}
		for (FinishingMethod method : new FinishingMethod[] { o.getOldFinishingMethod(), o.getNewFinishingMethod() }) {
			if (method != null) {
				pdFinishingMethod.loadInfo(method);
			}
		}
	}

	/** the conversions that meet the criteria, each with its details, in the order they were entered */
	@Override
	public ArrayList<OldItemToNewItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OldItemToNewItem> result = new ArrayList<OldItemToNewItem>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from OLDITEMTONEWITEM"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by OLDITEMTONEWITEM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				OldItemToNewItem o = new OldItemToNewItem();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (OldItemToNewItem o : result) {
			loadDetails(o);
		}
		return result;
	}
}
