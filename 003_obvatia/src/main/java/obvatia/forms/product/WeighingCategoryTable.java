/*
 * Lists weighing categories in a table panel loaded and maintained through the product manager.
 * The constructor sets the title and calls populate, which fills the WeighingCategoryTableModel
 * from getCollection. The column model shows model columns 0 to 3 and 7 only, so columns 4 to 6
 * stay out of view. Adding or editing opens WeighingCategoryDialog on the shared model, and
 * deletion goes through the generic delete for this type.
 */
package obvatia.forms.product;

import obvatia.bl.product.WeighingCategory;
import obvatia.models.product.WeighingCategoryTableModel;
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
 * Purpose: Panel that handles the table for WeighingCategorys.
 * Sets the table model and defines standard Actions for WeighingCategory information.
 */
public final class WeighingCategoryTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("WeighingCategory_Res");

	public WeighingCategoryTable(Frame parent) {
		super(true, 111);
		setTitle(res.getString("titleWeighingCategories"));
		// Runs after the title is set, so the rows are loaded while the panel is being built.
		populate();
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#initTableModel()
	 */
	protected IABSTableModel initTableModel() {
		return new WeighingCategoryTableModel();
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
	 */
	protected TableColumnModel initTableColumnModel() {
		// Each TableColumn pairs a model index with a preferred width, e.g. index 1 with a width
		// of 310.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 310));
		tcm.addColumn(new TableColumn(2, 50));
		tcm.addColumn(new TableColumn(3, 50));
		// Model column 7 is shown fifth; model columns 4 to 6 get no view column and are not
		// displayed.
		tcm.addColumn(new TableColumn(7, 100));
		return tcm;
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
	 */
	protected DataEntryFormIC createDataEntryDialog()throws Exception {
		// The dialog receives this panel's model, so saved changes appear in the same table.
		return new WeighingCategoryDialog(getAccessLevel(), tableModel);
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
	 */
	public void deleteRecord(long id) throws Exception{
		// Deletes by id through the product manager's generic delete for WeighingCategory.
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, WeighingCategory.class);
	}
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Returns every WeighingCategory matching the criteria; populate fills the table model
		// from this collection.
		return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, WeighingCategory.class);		
	}
}
