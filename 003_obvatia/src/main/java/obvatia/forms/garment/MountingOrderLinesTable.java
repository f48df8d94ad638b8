/*
 * Shows the lines of the parent work order in a grid, with a checkbox that limits the grid to
 * active rows. Rows come from the parent object rather than from a query. actionRefreshGrid pulls
 * all lines from the parent WorkOrder, and populate applies the checkbox's current state after
 * loading them. The edit dialog, the refresh and the print header all cast the parent object to
 * WorkOrder, so it must be one when they run.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.models.garment.MountingOrderLinesTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MountingOrderLinesTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
	JCheckBox cbHideFullfilledLines;

	// *******************************************************************************************************

	public MountingOrderLinesTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 98);

		setTitle(this.res.getString("titleOrdered_Items"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	protected void createAddToolPanel()
	{
		// If the base constructor calls this method, the field initializer for res has not run
		// yet, so the bundle is loaded here as well.
		res = ABSResourceBundle.getBundle("WorkOrder_Res");
		addToolPanel = new JPanel();
		cbHideFullfilledLines = new JCheckBox(res.getString("cbHide_Fullfilled_Lines"));
		cbHideFullfilledLines.addItemListener(new MyItemListener());
		// Checked by default, so the grid starts with only active rows. Setting it after the
		// listener is added makes the listener pass that state to the model at once.
		cbHideFullfilledLines.setSelected(true);
		addToolPanel.add(cbHideFullfilledLines);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		WorkOrder wo = (WorkOrder)getParentObject();
		// The parent order's origin is passed so the dialog can choose its title.
		return new MountingOrderLinesDialog(getAccessLevel(), tableModel,wo.getOrigin());
	}

	protected void openDialog(int mode) throws Exception
	{
		WorkOrder wo = (WorkOrder)getParentObject();
		super.openDialog(mode);
	}

	protected IABSTableModel initTableModel()
	{
		return new MountingOrderLinesTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 80));
		// On screen, model column 14 comes before 10; model columns 2, 5, 7 and 11 to 13 are not
		// shown.
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(4, 80));
		tcm.addColumn(new TableColumn(6, 80));
		tcm.addColumn(new TableColumn(8, 80));
		tcm.addColumn(new TableColumn(9, 80));
		tcm.addColumn(new TableColumn(14, 80));
		tcm.addColumn(new TableColumn(10, 80));

		return tcm;
	}

	public void actionRefreshGrid()
	{
		if (!actionsBeforeRefresh()) {
			return;
		}

		WorkOrder wo = (WorkOrder)getParentObject();
		// Loads all lines of the parent order; populate then applies the active-only filter.
		populate(wo.getAllWorkOrderLines());

		actionsAfterRefresh();
	}

	public void populate(ArrayList data)
	{
		ABSPOActiveChildTableModel poChildTM = (ABSPOActiveChildTableModel)tableModel;
		poChildTM.populate(data);
		// The filter is applied after the data, so it covers the newly loaded rows.
		poChildTM.setShowOnlyActive(cbHideFullfilledLines.isSelected());
	}

	// *******************************************************************************************************

	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// Rows are never fetched through criteria; they come from populate with the parent order's
		// lines.
		return null;
	}

	public void deleteRecord(long id) throws Exception
	{
	}

	private class MyItemListener implements ItemListener // inner class
	{
		/**
		 * Runs on both checking and unchecking and passes the new state to the model.
		 */
		public void itemStateChanged(ItemEvent ie)
		{
			((ABSPOActiveChildTableModel)tableModel).setShowOnlyActive(cbHideFullfilledLines.isSelected());
		}
	}

	// *******************************************************************************************************

	public class MountingOrderLinesDialog extends JDataEntryDialog
	{
		int origin;

		public MountingOrderLinesDialog(int accessLevel, IABSTableModel myModel,int origin) throws Exception
		{
			super(accessLevel, myModel, true);
			this.origin=origin;
			// Origin 10 selects one line-form title, and any other origin selects the other.
			if (origin==10) {
				setTitleForm(res.getString("titleMOrder_Form_Line"));
			} else {
				setTitleForm(res.getString("titleDOrder_Form_Line"));
			}
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JMountingOrderLine();
		}
	}

	//*******************************************************************************************************
	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();
		WorkOrder wo = (WorkOrder)getParentObject();
		// The header row holds the work order title, the order number as a Long, and its reference
		// number.
		header.add(new ABSPrintGridHeaderRow(res.getString("titleWorkOrder"),Long.valueOf(wo.getWorkOrderNumber()),wo.getReferenceNumber()));
		return header;
	}
}
