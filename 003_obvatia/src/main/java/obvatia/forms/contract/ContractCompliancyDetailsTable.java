/*
 * Read-only table panel that shows the list of compliancy periods handed to populate and colours
 * each row's compliance cell green or red. It loads nothing itself: getCollection returns an empty
 * list, deletion does nothing and no data entry dialog is created.
 */
package obvatia.forms.contract;

import obvatia.dto.contract.DTOContractCompliancyDetails;
import obvatia.models.customer.ContractCompliancyDetailsTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.MyBooleanRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractCompliancyDetailsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public ContractCompliancyDetailsTable(int accessLevel) {
		super(false, 0);
		setAccessLevel(accessLevel);
		setDelFromDatabase(true);
	}

	@Override
	public Collection<?> getCollection(SelectionCriteria sc) throws Exception {
		return new ArrayList();
	}

	@Override
	public void deleteRecord(long id) throws Exception {

	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ContractCompliancyDetailsTableModel();
	}

	/**
	 * Five columns bound to model indices 0 to 4; index 4 is the column given the colour renderer
	 * in configureTable.
	 */
	@Override
	protected javax.swing.table.TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 85));
		tcm.addColumn(new TableColumn(1, 85));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 75));
		return tcm;
	}

	public void populate(List<DTOContractCompliancyDetails> list) {
		tableModel.populate(list);
	}

	@Override
	protected void configureTable() {
		table.setCellRenderer(4, new MyColorCheckboxCellRenderer());
	}

	/**
	 * Colours the cell from the row's DTO flag, using brightened green when compliant and
	 * brightened red when not, unless the row is selected.
	 */
	public class MyColorCheckboxCellRenderer extends MyBooleanRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

			// Sorting or filtering can reorder view rows, so the view index is mapped to the model
			// index before the DTO is fetched.
			int modelRow = (table instanceof JABSTable) ? ((JABSTable) table).convertViewRowToModelRow(row) : row;

			DTOContractCompliancyDetails dto = (DTOContractCompliancyDetails) getTableModel().getObjectAt(modelRow);

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			if (dto != null) {
				if (!isSelected) {
					if (dto.isCompliant()) {
						comp.setBackground(ABSStyleProperties.NEW_GREEN_COLOR.brighter());
					} else {
						comp.setBackground(ABSStyleProperties.NEW_RED_COLOR.brighter());
					}
				}
			}
			if (isSelected) {
				setBackground(table.getSelectionBackground());

			}

			// Non-string values such as the flag keep the coloured component from the parent
			// renderer; null or text values are drawn by the table's default String renderer
			// instead, and its component is what is returned.
			if (value != null && !(value instanceof String)) {
				return comp;
			}

			comp = (JComponent) table.getDefaultRenderer(String.class)
					.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			return comp;
		}
	}
}
