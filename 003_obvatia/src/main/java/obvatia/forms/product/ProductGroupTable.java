/*
 * Lists product groups from the product manager in a four-column table, opens ProductGroupDialog
 * to edit rows and deletes through the generic delete call. The constructor checks once whether
 * the current business unit's plant has the CENTRALSTOCK module. When it does, every fetch adds a
 * forCentralStockRoom condition, so only matching groups are listed.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProductGroup;
import obvatia.models.product.ProductGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class ProductGroupTable extends JABSTablePanel {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("ProductGroup_Res");
	/**
	 * Set once in the constructor and read by getCollection; stays false when the module lookup
	 * fails.
	 */
	private boolean hasCentralStock;

	public ProductGroupTable ( Frame parent ) {
		super(true, 127);
		setTitle(res.getString("titleProductGroups"));
		hasCentralStock = false;
		try {
			hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ProductGroupTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel () {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn( new TableColumn( 0, 100));
		tcm.addColumn( new TableColumn( 1, 300));
		tcm.addColumn( new TableColumn( 2, 200));
		tcm.addColumn( new TableColumn( 3, 50 ));
		return tcm;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog () throws Exception {
		return new ProductGroupDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(final long id) throws Exception  {
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, ProductGroup.class);
	}

	@Override
	public Collection getCollection (final SelectionCriteria sc) throws Exception {
		// The condition is added to the caller's criteria object itself, so it is still present in
		// sc after this call returns.
		if (hasCentralStock)
			sc.addCondition("forCentralStockRoom", 1, Boolean.valueOf(true), 9);
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, ProductGroup.class);
	}
}
