package obvatia.forms.customer;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Color;
import obvatia.models.customer.MatColorTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Read-only list of the colours for the mat of a product list entry: the background colours when
 * colorUsed is set, else the colours for the logo (text colours). Empty without an entry.
 */
public abstract class MatColorTable extends JABSTablePanel {

	private ProductListPerCustomer plpc;
	private boolean colorUsed;

	public MatColorTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 0);
		setParentPresentationObject(parentDataEntryForm);
	}

	public void setProductListPerCustomer(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public void setColorUsed(boolean colorUsed) {
		this.colorUsed = colorUsed;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MatColorTableModel();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (plpc == null) {
			return new ArrayList();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition(colorUsed ? "forBackground" : "forText", "Y");
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, Color.class);
	}
}
