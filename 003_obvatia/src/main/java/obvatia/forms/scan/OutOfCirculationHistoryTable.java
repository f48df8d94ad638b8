/*
 * Table panel of out-of-circulation history rows fetched through the scan manager. Columns 11, 12,
 * 13 and 18 are shown right-aligned with exactly three decimals, and columns 12 and 18 are edited
 * through real-number fields with three fraction digits. A change flag lives on the table model;
 * getCollection clears it after every fetch, and the accessors read or set it. The Frame
 * constructor populates immediately, while the other constructors only attach the panel to a
 * parent presentation object and copy its access level.
 */
package obvatia.forms.scan;

import obvatia.models.scan.OutOfCirculationHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Frame;
import java.text.NumberFormat;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OutOfCirculationHistoryTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("OutOfCirculation_Res");

	private JABSRealTextField txtResValue;

	public OutOfCirculationHistoryTable(Frame f) {
		
		super(true, 111);
		
		setTitle(res.getString("titleResidualValues"));
		
		// Loads the rows at once; the constructors that take a parent do not populate.
		populate();
		
	}
	
	public OutOfCirculationHistoryTable(JABSPresentationObject parentDataEntryForm) {
		
		this(parentDataEntryForm, false);
		
	}

	public OutOfCirculationHistoryTable(JABSPresentationObject parentDataEntryForm, boolean fetchOnePage) {
		
		super(false, 96, true, true, false, fetchOnePage);
		
		setTitle(res.getString("titleResidualValues"));

		setAccessLevel(parentDataEntryForm.getAccessLevel());

		setDelFromDatabase(false);
		
		setParentPresentationObject(parentDataEntryForm);
		
	}

	protected void configureTable() {
		
		txtResValue = new JABSRealTextField(7);
		txtResValue.setFractionDigits(3);
		ABSDefaultCellEditor dce = new ABSDefaultCellEditor(txtResValue);
		table.setCellEditor(12, dce);
		table.setCellRenderer(12, new AmountCellRenderer());
		
		JABSRealTextField myRealTextEditorField = new JABSRealTextField(9);
		myRealTextEditorField.setFractionDigits(3);
		table.setCellEditor(18, new ABSDefaultCellEditor(myRealTextEditorField));
		table.setCellRenderer(18, new AmountCellRenderer());
		
		table.setCellRenderer(11, new AmountCellRenderer());
		table.setCellRenderer(13, new AmountCellRenderer());
		
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception {

		Collection ret = ProxyAppServer.getInstance().getScanMgr().getAllOutOfCirculationHistorys(conditions);
		
		// Clearing the flag after a fetch makes freshly loaded rows count as unchanged. When the
		// model is of another type, the cast failure is ignored and the rows are still returned.
		try {
			
			((OutOfCirculationHistoryTableModel) getTableModel()).isSomethingChanged = false;
			
		} catch (ClassCastException e) {}
		
		return ret;
		
	}

	public void deleteRecord(long idObject) throws Exception {

	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		
		return null;

	}

	protected IABSTableModel initTableModel() {
		
		return new OutOfCirculationHistoryTableModel(1);
		
	}

	protected TableColumnModel initTableColumnModel() {

		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 66));
		tcm.addColumn(new TableColumn(2, 86));
		tcm.addColumn(new TableColumn(3, 138));
		tcm.addColumn(new TableColumn(4, 64));
		tcm.addColumn(new TableColumn(5, 89));
		tcm.addColumn(new TableColumn(6, 61));
		tcm.addColumn(new TableColumn(7, 95));
		tcm.addColumn(new TableColumn(8, 56));
		tcm.addColumn(new TableColumn(9, 77));
		tcm.addColumn(new TableColumn(10, 79));
		tcm.addColumn(new TableColumn(11, 81));
		tcm.addColumn(new TableColumn(12, 75));
		tcm.addColumn(new TableColumn(13, 91));
		tcm.addColumn(new TableColumn(14, 65));
		tcm.addColumn(new TableColumn(15, 75));
		tcm.addColumn(new TableColumn(16, 75));

		return tcm;

	}

	public boolean isSomethingChanged() {
		
		// Unlike getCollection, this and setSomethingChanged do not catch the cast, so they
		// require the model to be an OutOfCirculationHistoryTableModel.
		return ((OutOfCirculationHistoryTableModel) getTableModel()).isSomethingChanged;
		
	}

	public void setSomethingChanged(boolean bValue) {
		
		((OutOfCirculationHistoryTableModel) getTableModel()).isSomethingChanged = bValue;
		
	}

	/**
	 * Null shows an empty cell with no tooltip. Any other value must be a Double and is formatted
	 * in the default locale with exactly three fraction digits, for example 12.5 as "12.500" or,
	 * with grouping in an English locale, 1234.5 as "1,234.500".
	 */
	class AmountCellRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int col) {
			
			setHorizontalAlignment(SwingConstants.RIGHT);

			if (value == null) {
				
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				setToolTipText(null);
				
				return comp;
				
			}
			
			Double amount = (Double) value;

			// A new format is built for each cell painted, so a change of default locale shows up
			// on the next repaint.
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(3);
			numberFormat.setMinimumFractionDigits(3);

			Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);

			return comp;

		}

	}
	
	private class OutOfCirculationHistoryDialog extends JDataEntryDialog {	
		
		public OutOfCirculationHistoryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			
			super(accessLevel, myModel, false);
			
			setTitleForm("OutOfCirculationHistory");
			
		}
		
		protected JABSPresentationObject createPresentationObject() {
			
			return null;
			
		}
		
	}

}
