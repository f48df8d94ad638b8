/*
 * Renders footer cells in the same way as FooterCellRenderer, but the value comes from the panel's
 * computation over the selected rows instead of the table model. The value is shown through its
 * string form, with no decimal formatting. Header font and color, panel color and alignment, the
 * bold column and the header border are applied on every call, because one component is reused for
 * all cells.
 */
package obvatia.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Footer renderer
 */
public class FooterCellRendererFromSelectedRows
        extends DefaultTableCellRenderer {

    private Color controlHighlight;

    private Color controlShadow;

    private Color controlDkShadow;

    protected JABSTablePanel panel;

    /**
     * Renderer constructor
     *
     * @param panel panel
     */
    public FooterCellRendererFromSelectedRows(JABSTablePanel panel) {
        this.panel = panel;
        setHorizontalAlignment(SwingConstants.RIGHT);
        setVerticalAlignment(SwingConstants.CENTER);
        controlHighlight = UIManager.getColor("controlHighlight");
        controlShadow = UIManager.getColor("control");
        controlDkShadow = UIManager.getColor("controlDkShadow");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        JTableHeader header = table.getTableHeader();
        if (null != header) {
            setForeground(header.getForeground());
            setFont(header.getFont());
        }
        // The view column is mapped to the model index before the panel is queried, so reordered
        // columns keep their own footer.
        int colIndex = table.convertColumnIndexToModel(column);
        setBackground(panel.getFooterColumnColor(colIndex));
        Object v = panel.getColumnFooterValueFromSelectedRows(colIndex);
        setHorizontalAlignment(panel.getAlignmentColumnFooter(colIndex));
        if (colIndex == panel.getBoldColumnFooter()) {
            // As in the plain branch the value gets a leading space, written here as a
            // non-breaking space inside the HTML.
            setText("<html><b>&nbsp;" + v + "</b></html>");
        } else {
            setText(" " + v + "");
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
