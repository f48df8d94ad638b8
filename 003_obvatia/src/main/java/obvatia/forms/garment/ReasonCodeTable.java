/*
 * Lists reason codes fetched from the application server and edits them through ReasoncodeDialog.
 * Each constructor first checks whether the plant has the CENTRALSTOCK module, because
 * getCollection adds the central-stock condition only when it does, and then loads the rows.
 * Deletion is sent to the server by ID. Cells of type Color are drawn as a plain swatch of that
 * color.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.models.garment.ReasoncodeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class ReasonCodeTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("ReasonCode_Res");
	/**
	 * Read by getCollection, so it must be set before populate() runs. A failed module lookup is
	 * logged and leaves it false.
	 */
	boolean hasCentralStock;
	public ReasonCodeTable(JABSPresentationObject parentDataEntryForm) {
		super(true,111);
		// Only this constructor links the table to a parent form; the Frame constructor ignores
		// its argument.
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("Reason_codes"));

		hasCentralStock = false;
		try {
			hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.
					getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		populate();
	}
	public ReasonCodeTable(Frame parent) {
		super	(true,111);
		setTitle(res.getString("Reason_codes"));

		hasCentralStock = false;
		try {
			hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.
					getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
		}
		catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		populate();
	}

	protected IABSTableModel initTableModel() {
		return new ReasoncodeTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Six model columns, 0 to 5, with widths 60, 150, 80, 80, 50 and 50.
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2,80));
		tcm.addColumn(new TableColumn(3,80));
		tcm.addColumn(new TableColumn(4, 50));
		tcm.addColumn(new TableColumn(5, 50));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog is given this table's model, so its edits act on the same rows.
		return new ReasoncodeDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id,
				ReasonCode.class);
	}

	public Collection getCollection(SelectionCriteria sc) throws
			Exception {
		// Each call adds its conditions to the caller's criteria object, so reusing one instance
		// adds them again; the table's own populate() gives none.
		if (sc == null)
			sc = new SelectionCriteria();
		if (hasCentralStock)
			sc.addCondition("forCentralStockRoom",1,Boolean.valueOf(true),9);
		sc.addCondition("needsOrderPriority",1,Boolean.valueOf(true),9);
		sc.addCondition("allowReasonCodeForPhaseInOutProducts",1,Boolean.valueOf(true),9);
		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc,ReasonCode.class);
	}

	public class ReasoncodeDialog
			extends JDataEntryDialog {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReasonCode_Res");
		public ReasoncodeDialog(int accessLevel, IABSTableModel myModel) throws
				Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleReason_code"));
			// Only screens wider than 800 pixels get the 850 by 800 size, centered on the screen.
			// Smaller screens keep the size set by the superclass.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			double screenWidth = screenSize.getWidth();
			if (screenWidth > 800)	{
				setSize(850, 800);
				setLocationRelativeTo(null);
			}
		}

    protected JABSPresentationObject createPresentationObject() {
      return new JReasoncode();
    }

		/**
		 * The selected index is read before saving because a successful save reloads every row.
		 * The same index is then reselected, even after a failed save, and after a reload it can
		 * point at a different record if the order changed.
		 */
		public boolean actionSave() {
			int row = table.getSelectedRow();
			boolean ret = super.actionSave();
			if (ret)
				ReasonCodeTable.this.populate();
			table.setRowSelectionInterval(row,row);
			return ret;
		}
	}

	protected void configureTable(){
        // Every cell whose column class is Color uses the swatch renderer.
        table.setDefaultRenderer(Color.class, new MyColorCellRenderer());

	}
	private class MyColorCellRenderer extends DefaultTableCellRenderer
	{

		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int col)
		{
			// Setting the background before the superclass call matters: DefaultTableCellRenderer
			// stores it as the unselected background and applies it to unselected cells, while
			// selected cells still get the selection color.
			setBackground((Color)value);

			// Passing an empty string instead of the value keeps the Color's text out of the cell.
			Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
			return comp;
			}

	}

}
