/*
 * Paints every header cell with this one renderer, which returns itself. So the text (empty for a
 * null value), the 24 point bold Arial font, and the look and feel's header colours and border are
 * all set afresh on each call.
 */
package obvatia.forms.ts.components;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Column header of touch screen tables: large bold text on the header's colours.
 */
public class TSTableHeaderRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        setText(value != null ? value.toString() : "");
        setFont(new Font("Arial", Font.BOLD, 24));
        setBackground(UIManager.getColor("TableHeader.background"));
        setForeground(UIManager.getColor("TableHeader.foreground"));
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
