/*
 * Lists every size type in a table panel. Rows come from getAllSizeTypes called with no filter,
 * deletes use the dedicated deleteSizeType call, and adding or editing opens SizeTypeDialog over
 * the same table model. Three model columns are shown at fixed starting widths.
 */
package obvatia.forms.product;

import obvatia.models.product.SizeTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of all SizeTypes
 * 
 */
public final class SizeTypeTable extends JABSTablePanel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("SizeType_Res");
    
	public SizeTypeTable(Frame f) {
		super(true, 111);
		setTitle(res.getString("Size_Types"));
		
		populate();
	}
        
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SizeTypeDialog(getAccessLevel(), tableModel);
	}

	/**
	 * Deletes through deleteSizeType rather than the genericDelete call the sibling tables use.
	 */
	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getProductMgr().
                        deleteSizeType(id);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new SizeTypeTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
                tcm.addColumn(new TableColumn(2, 100));
		return tcm;
	}

	/**
	 * The incoming criteria are ignored; null is always passed, so the full list is returned.
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
        	return ProxyAppServer.getInstance().getProductMgr().
                                getAllSizeTypes(null);
	}
}
