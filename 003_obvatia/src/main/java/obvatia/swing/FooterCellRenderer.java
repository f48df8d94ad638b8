/*
 * Renders a table footer cell that looks like a header cell. It ignores the cell value and instead
 * asks the panel for the footer value, background color, alignment and bold column of the model
 * column. Double values can be formatted with a fixed number of decimals. The same component is
 * returned for every cell, so each call resets every property it uses.
 */
package obvatia.swing;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Footer renderer
 */
public class FooterCellRenderer
        extends DefaultTableCellRenderer {

    private Color controlHighlight;

    private Color controlShadow;

    private Color controlDkShadow;

    protected JABSTablePanel panel;

    private int noOfDecimals;

    /**
     * Renderer constructor
     *
     * @param panel panel
     */
    public FooterCellRenderer(JABSTablePanel panel) {
        this.panel = panel;
        setHorizontalAlignment(SwingConstants.RIGHT);
        setVerticalAlignment(SwingConstants.CENTER);
        controlHighlight = UIManager.getColor("controlHighlight");
        controlShadow = UIManager.getColor("control");
        controlDkShadow = UIManager.getColor("controlDkShadow");
        // The value -1 means footer Doubles are shown unformatted.
        this.noOfDecimals = -1;
    }

    /**
     * Renderer constructor
     *
     * @param panel panel
     * @param noOfDecimals number of decimals shown for Double footer values
     */
    public FooterCellRenderer(JABSTablePanel panel, int noOfDecimals) {
        this(panel);
        this.noOfDecimals = noOfDecimals;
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
        // Converts the view index to the model index so footer values follow columns the user has
        // reordered.
        int colIndex = table.convertColumnIndexToModel(column);
        setBackground(panel.getFooterColumnColor(colIndex));
        Object v = panel.getTableModel().getColumnFooterValue(colIndex);
        if (v instanceof Double && noOfDecimals != -1) {
            Double amount = (Double) v;
            // Uses the default locale, so with two decimals 1234.5 becomes 1,234.50 in an English
            // locale, grouping separators included.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(noOfDecimals);
            numberFormat.setMinimumFractionDigits(noOfDecimals);
            v = numberFormat.format(amount.doubleValue());
        }
        // Replaces, per column, the right alignment set in the constructor.
        setHorizontalAlignment(panel.getAlignmentColumnFooter(colIndex));
        // The bold column is wrapped in HTML, with &nbsp; standing in for the leading space used
        // in the plain branch.
        if (colIndex == panel.getBoldColumnFooter()) {
            setText("<html><b>&nbsp;" + v + "</b></html>");
        } else {
            // Through string concatenation, a null footer value shows as the text null.
            setText(" " + v + "");
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
