/*
 * Hosts the purchase-order export presentation in a data entry panel. On construction it switches
 * to modify mode and fills the presentation's tables, and it picks the table to export from the
 * selected tab.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

public class ExportPurchaseOrdersForm extends JDataEntryPanel {
	
	JExportPurchaseOrders presentation;

	public ExportPurchaseOrdersForm(Frame f)
	{
		this(0,f);
	}
	
	public ExportPurchaseOrdersForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		actionModify();
		// Relies on createPresentationObject having already assigned presentation, otherwise this
		// call fails with a null reference.
		presentation.populateTables();
	}

	protected JABSPresentationObject createPresentationObject() {
		presentation = new JExportPurchaseOrders();
		presentation.setParentPresentationObject(this);
		return presentation;
	}

	protected void actionEnterPressed() {
	}

	public void firstKeyFieldGetFocus() {
	}

	public void enableKeyFields() {
		presentation.dfExportDate.setEnabled(true);
	}

	public void firstModifiableFieldGetFocus() {
	}
	
	public void setAccessLevel(int accessLevel) {
		super.setAccessLevel(accessLevel);
		if (accessLevel==0x01)
			setMode(3);
	}
	
	public JABSTablePanel getTableToExport()
	{
		// Tab 0 gives the not-exported table and tab 1 the exported one; any other index returns
		// null, so callers must check.
		if (presentation.mainPanel.getSelectedIndex()==0)
			return presentation.notExportedTable;
		else if (presentation.mainPanel.getSelectedIndex()==1)
			return presentation.exportedTable;
		else return null;
	}
}
