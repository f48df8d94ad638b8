/*
 * Shows, read-only, the product code and the unique items of one product list line, which the
 * caller hands in through setProductListPerCustomer. jbInit builds a header with the product field
 * and, below it, a table panel whose getCollection asks the scan manager for the items, filtered
 * by the line's ID. The table reads the stored line each time it collects rows, so every populate
 * reflects the line set last. With no line set, the table gets an empty list.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.models.scan.UniqueItemSmallTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Inquiry of the unique items of a line of a customer's product list, read only.
 */
public class JUniqueItemsInquiry extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	private JABSRedisplayField txtProduct;
	private JABSTablePanel itemsTable;
	private ProductListPerCustomer productListPerCustomer;

	public JUniqueItemsInquiry() {
		super();
	}

	@Override
	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		txtProduct = new JABSRedisplayField();
		// The anonymous panel supplies the rows through getCollection and the columns through
		// UniqueItemSmallTableModel.
		itemsTable = new JABSTablePanel(false, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public Collection getCollection(SelectionCriteria conditions) throws Exception {
				// With no line chosen there is nothing to filter by, so an empty list is returned
				// and the server is not called.
				if (productListPerCustomer == null) {
					return new ArrayList();
				}
				// Criteria from the caller are reused, and a null one is replaced by a fresh
				// object, so the condition on the line's ID can always be added.
				SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
				sc.addConditionWithDeletePrevious("plpc", 1, Long.valueOf(productListPerCustomer.getID()), 9);
				return ProxyAppServer.getInstance().getScanMgr().getUniqueItemsSmall(sc);
			}

			@Override
			protected IABSTableModel initTableModel() {
				return new UniqueItemSmallTableModel();
			}
		};
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
		header.add(new JLabel(res.getString("lblProduct_Text")));
		header.add(txtProduct);
		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(itemsTable, BorderLayout.CENTER);
	}

	/** Shows the unique items of the product list line. */
	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		// The field is stored before populate, because getCollection reads it; a null line, or a
		// line without a product, clears the product text and empties the table.
		this.productListPerCustomer = productListPerCustomer;
		txtProduct.setText(productListPerCustomer == null || productListPerCustomer.getProduct() == null ? null
				: productListPerCustomer.getProduct().getCode());
		itemsTable.populate();
	}

	/**
	 * Both mapping hooks are empty: the data shown comes only from setProductListPerCustomer,
	 * never from a persistent object.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}
}
