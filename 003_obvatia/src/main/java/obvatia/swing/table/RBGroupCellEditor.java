package obvatia.swing.table;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor of a radio button group ({@link RBGroupDataModel}): choosing a button ends the
 * edit, and the value is a copy of the group with that option chosen.
 */
public class RBGroupCellEditor extends AbstractCellEditor implements TableCellEditor {

	private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
	private RBGroupDataModel model;

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		model = new RBGroupDataModel((RBGroupDataModel) value);
		panel.removeAll();
		panel.setBackground(table.getSelectionBackground());
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < model.getNoOfOptions(); i++) {
			final int optionValue = model.getOptionValue(i);
			JRadioButton rb = new JRadioButton(model.getOptionText(i), optionValue == model.getSelectedValue());
			rb.setOpaque(false);
			rb.setFont(table.getFont());
			rb.addActionListener(e -> {
				model.setSelectedValue(optionValue);
				stopCellEditing();
			});
			group.add(rb);
			panel.add(rb);
		}
		return panel;
	}

	public Object getCellEditorValue() {
		return model;
	}
}
