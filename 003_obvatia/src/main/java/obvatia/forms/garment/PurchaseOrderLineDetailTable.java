/*
 * A table of the detail rows of one purchase order line, edited in a PurchaseOrderLineDetailDialog
 * that shows a JPurchaseOrderLineDetail screen. On refresh, rows come from the parent line's
 * in-memory details rather than from the server. After each save or delete, the parent
 * JPurchaseOrderLineForAdvancedPurchasing is marked changed and its quantities are recalculated.
 * Adding a row is refused until the parent line has a product, a size definition and a quality
 * grade.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.models.garment.PurchaseOrderLineDetailTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PurchaseOrderLineDetailTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

	private PurchaseOrderLine purchaseOrderLine;

	public PurchaseOrderLineDetailTable(JABSPresentationObject parentPresentationObject){
		super(false,103);
		setTitle(res.getString("titleOrderLineDetails"));
		// The access level is copied from the owning form.
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setParentPresentationObject(parentPresentationObject);
		setDelFromDatabase(false);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog receives this panel's access level and table model.
		return new PurchaseOrderLineDetailDialog(this.getAccessLevel(), this.getTableModel());
	}

	protected IABSTableModel initTableModel() {
		return new PurchaseOrderLineDetailTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel ();
		// Seven model columns are shown in order, each 100 pixels wide.
		tcm.addColumn(new TableColumn(0,	100));
		tcm.addColumn(new TableColumn(1,	100));
		tcm.addColumn(new TableColumn(2,	100));
		tcm.addColumn(new TableColumn(3,	100));
		tcm.addColumn(new TableColumn(4,	100));
		tcm.addColumn(new TableColumn(5,	100));
		tcm.addColumn(new TableColumn(6,	100));
		return tcm;
	}
	 /**
  * @see obvatia.swing.JABSTablePanel#getCollection(SelectionCriteria)
  */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// This is a server lookup through the stock room manager; actionRefreshGrid does not use
		// it.
		return ProxyAppServer.getInstance().getStockRoomMgr().getPurchaseOrderLineDetails(sc);
	}

	public void deleteRecord(long id) throws Exception {
	}

	public void actionsAfterDelete(){
		// The parent must be a JPurchaseOrderLineForAdvancedPurchasing or the cast fails; after a
		// delete only the ordered quantity is recalculated.
		JPurchaseOrderLineForAdvancedPurchasing parent = (JPurchaseOrderLineForAdvancedPurchasing)this.getParentPresentationObject();
		parent.setSomethingChanged(true);
		parent.recalculateOrderedQty();
	}


	/* ***************************
	 * INNER CLASS
	 *****************************/
	private class PurchaseOrderLineDetailDialog extends JDataEntryDialog{
		public PurchaseOrderLineDetailDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel,myModel,false);
			setTitleForm(res.getString("titlePurchaseOrderLineDetail"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			JPurchaseOrderLineDetail screen = new JPurchaseOrderLineDetail();
			return screen;
		}

		public void actionAfterSave()
		{
			// After a save both quantities are recalculated, the cancelled quantity before the
			// ordered quantity.
			JPurchaseOrderLineForAdvancedPurchasing parent = (JPurchaseOrderLineForAdvancedPurchasing)PurchaseOrderLineDetailTable.this.getParentPresentationObject();
			parent.setSomethingChanged(true);
			parent.recalculateCancelledQty();
			parent.recalculateOrderedQty();
		}

	}
	/* ***************************
	 * END INNER CLASS
	 *****************************/

	/**
	 * @return the purchaseOrderLine
	 */
	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	/**
	 * @param purchaseOrderLine the purchaseOrderLine to set
	 */
	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}
	
	
	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		// After the normal toolbar refresh, adjustToolbarButtons is told whether the access level
		// is 1.
		super.adjustToolbarButtons(this.getAccessLevel()== 1);
	}
	
	
	protected boolean actionsBeforeAdd() throws Exception
	{
		// The base checks run first, and the line checks apply only when those pass.
		boolean result = super.actionsBeforeAdd();
		if (result)
		{
			// Checks stop at the first missing field, in the order product, size definition,
			// quality grade, so the user sees one warning at a time.
			PurchaseOrderLine pol = (PurchaseOrderLine)getParentObject();
			if ( pol.getProduct() == null )
			{
				JOptionPane.showMessageDialog(this,res.getString("msgProductNotAdded"),res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			if ( pol.getSizeDefinition() == null )
			{
				JOptionPane.showMessageDialog(this,res.getString("msgSizeNotAdded"),res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			if ( pol.getQualityGrade() == null )
			{
				JOptionPane.showMessageDialog(this,res.getString("msgQualityGradeNotAdded"),res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
		}
		return result;
	}
	
	public void actionRefreshGrid(){
		// The details are read from the parent line object; with no parent the grid is left as it
		// was, but actionsAfterRefresh still runs.
		if ( !actionsBeforeRefresh() )
			return;

		if (getParentObject() != null)
		{
			populate(((PurchaseOrderLine)getParentObject()).getAllPurchaseOrderLineDetail());
		}
		actionsAfterRefresh();

	}
	
	// data are always passed as parameters
	public void populate(List<PurchaseOrderLineDetail> details){
		// The table model must be an ABSPOChildTableModel for this cast to work.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)this.tableModel;
		poChildTM.populate(details);
	}

}
