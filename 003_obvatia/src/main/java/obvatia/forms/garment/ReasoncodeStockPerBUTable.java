/*
 * Edits reason-code stock settings per business unit in an inline grid that allows one selected
 * row at a time. Rows arrive only through populate(ArrayList), which puts them straight into the
 * model and selects the first row; getCollection returns null and actionRefreshGrid is empty.
 * configureTable installs a shared checkbox editor on two columns and a stockroom combo box editor
 * and renderer on a third.
 */
package obvatia.forms.garment;

import obvatia.forms.POSequenceTable;
import obvatia.models.garment.ReasoncodeStockPerBUModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.BooleanCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ReasoncodeStockPerBUTable extends POSequenceTable {
	/**
	 * Created on the first configureTable call and reused after that.
	 */
	StockRoomComboBox cmbStockroom;

	public ReasoncodeStockPerBUTable(JABSPresentationObject parentPresentationObject) {
		super(parentPresentationObject, 32);
		table.setNextRowOnEnter(false);
		setVisibleUpDownButtons(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected IABSTableModel initTableModel() {
		return new ReasoncodeStockPerBUModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 300));
		tcm.addColumn(new TableColumn(4, 100));
		return tcm;
	}

	public void actionRefreshGrid() {
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	/**
	 * An empty list leaves nothing selected; otherwise row 0 is selected.
	 */
	public void populate(ArrayList data) {
		tableModel.setDataArray(data);
		if (tableModel.getRowCount() > 0)
			table.setRowSelectionInterval(0, 0);
	}


  protected void configureTable() {
	  // BooleanCellEditor
	  BooleanCellEditor bce = BooleanCellEditor.createBooleanCellEditor();
		// One editor instance serves both column 2 and column 4.
		table.setCellEditor(2,bce);
		table.setCellEditor(4,bce);

	  // StockRoomCombo
	  TableColumn stockRoom = table.getDataModelColumn(3);
	  if (cmbStockroom == null)
		  cmbStockroom = ReasoncodeStockPerBUModel.createStockroomComboBox();
	  if (stockRoom != null) {
		  stockRoom.setMinWidth(150);
		  MyComboBoxCellEditor editor = new MyComboBoxCellEditor(cmbStockroom);
		  stockRoom.setCellEditor(editor);
		  stockRoom.setCellRenderer(ReasoncodeStockPerBUModel.createStockroomRenderer());
	  }
  }

}
