package obvatia.forms.ts.components;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Touch screen cell renderer that aligns the value to the right, e.g. for numbers.
 */
public class TSTableRightAlignCellRenderer extends TSTableCelRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int rowIndex, int vColIndex) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, vColIndex);
        setHorizontalAlignment(SwingConstants.RIGHT);
        return this;
    }
}
