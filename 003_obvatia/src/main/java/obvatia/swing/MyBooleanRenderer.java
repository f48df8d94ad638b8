/*
 * Renders Boolean table cells as a centred check box, choosing the background by selection state,
 * model colouring or row parity. One component instance is returned for every cell and fully
 * reconfigured on each call.
 */
package obvatia.swing;

import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSBackColoredRowTableModel;
import obvatia.swing.table.IABSBackColourCellTableModel;
import obvatia.util.ABSStyleProperties;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class MyBooleanRenderer extends JABSCheckBox implements
        TableCellRenderer {

    public MyBooleanRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        if (isSelected) {

            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());

        } else {

            setForeground(table.getForeground());

            // check whether the sorted model implements
            // IABSBackColoredRowTableModel or IABSBackColourCellTableModel

            if (table.getModel() instanceof ABSTableSorter
                    && (((ABSTableSorter) table.getModel()).getModel() instanceof IABSBackColoredRowTableModel
                    || ((ABSTableSorter) table.getModel()).getModel() instanceof IABSBackColourCellTableModel)) {

                // The sorter's view row is mapped back to the model row, and the view column to
                // the model column, so colours follow the data rather than the screen order.
                int modelRow = ((ABSTableSorter) table.getModel())
                        .getModelRow(row);
                int modelColumn = table.convertColumnIndexToModel(column);

                if (((ABSTableSorter) table.getModel()).getModel() instanceof IABSBackColoredRowTableModel)
                    setBackground(((IABSBackColoredRowTableModel) ((ABSTableSorter) table
                            .getModel()).getModel())
                            .getBackgroundColorForRow(modelRow));

                // When the model implements both interfaces, the cell colour is applied last and
                // overrides the row colour.
                if (((ABSTableSorter) table.getModel()).getModel() instanceof IABSBackColourCellTableModel)
                    setBackground(((IABSBackColourCellTableModel) ((ABSTableSorter) table
                            .getModel()).getModel())
                            .getBackgroundColorForRowColumn(modelRow,
                                    modelColumn));

            }

            else
                setBackground((row % 2 == 0) ? ABSStyleProperties.tableAlternateColor
                        : Color.WHITE);
        }
        // A focused editable cell takes the look-and-feel focus colours, overriding both selection
        // and model colours.
        if (hasFocus && table.isCellEditable(row, column)) {

            setForeground(UIManager
                    .getColor("Table.focusCellForeground"));
            setBackground(UIManager
                    .getColor("Table.focusCellBackground"));
        }
        // A null value shows unchecked. Any value that is not a Boolean throws ClassCastException.
        setSelected((value != null && ((Boolean) value).booleanValue()));
        return this;
    }
}
