package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.OldItemToNewItem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDSimpleTable;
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
public class PDOldItemToNewItem extends PDSimpleTable<OldItemToNewItem> implements IPDOldItemToNewItem {

	private IPDProduct pdProduct;
	private IPDProductGroup pdProductGroup;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDFinishingMethod pdFinishingMethod;

	public PDOldItemToNewItem() {
		super("OLDITEMTONEWITEM", "OLDITEMTONEWITEM_ID", "OLDPRODUCT_ID", "OLDSIZEDEFINITION_ID", "OLDFINISHINGMETHOD_ID", "NEWPRODUCT_ID",
				"NEWSIZEDEFINITION_ID", "NEWFINISHINGMETHOD_ID");
	}

	@Override
	protected OldItemToNewItem newObject() {
		return new OldItemToNewItem();
	}

	/** binds the six IDs (null where none is chosen) from idx on; @return the next index */
	@Override
	protected int bindValues(PreparedStatement stmt, int idx, OldItemToNewItem o) throws SQLException {
		PersistentObject[] linked = { o.getOldProduct(), o.getOldSize(), o.getOldFinishingMethod(), o.getNewProduct(), o.getNewSize(),
				o.getNewFinishingMethod() };
		for (PersistentObject po : linked) {
			if (po == null) {
				stmt.setNull(idx++, Types.NUMERIC);
			} else {
				stmt.setLong(idx++, po.getID());
			}
		}
		return idx;
	}

	/** reads the six IDs from idx on, the linked objects with their IDs only; @return the index after them */
	@Override
	protected int readValues(ResultSet rs, int idx, OldItemToNewItem o) throws SQLException {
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
		ArrayList<OldItemToNewItem> result = super.getCollection(sc);
		for (OldItemToNewItem o : result) {
			loadDetails(o);
		}
		return result;
	}
}
