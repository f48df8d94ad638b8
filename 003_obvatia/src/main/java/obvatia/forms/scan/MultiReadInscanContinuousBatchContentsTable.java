/*
 * Shows the contents of the active continuous inscan batch in a three-column Swing table.
 * getCollection asks the shared batch manager for the current batch and loads its rows through the
 * app server's scan manager. initTableModel supplies the model that holds those rows, and
 * initTableColumnModel sizes the columns from TableDimensionsFactory. Two renderers, one for
 * String cells and one for Timestamp cells, stripe the rows and paint a row red when hidden model
 * column 3 holds a positive value. Footer values and approved-item counts are read from the model,
 * and grid info is stored after each destroy.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadInscanContinuousBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.models.scan.MultiReadInscanContinuousBatchContentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.view.table.TableDimensionsFactory;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTable;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadInscanContinuousBatchContentsTable extends MultiReadBatchContentsTable {

    /**
     * Passes null and 32 to the superclass, then removes the footer and hides the title label, so
     * no title is shown.
     */
    public MultiReadInscanContinuousBatchContentsTable(int parentScreen) {
        super(null, 32);
        this.removeFooter();
        this.titleLabel.setVisible(false);
    }

    /**
     * Passes parentScreen to the superclass and keeps the title label, setting its text from type;
     * the footer is removed as in the other constructor.
     */
    public MultiReadInscanContinuousBatchContentsTable(int parentScreen, int type) {
        super(null, parentScreen);
        this.setTableTitle(type);
        this.removeFooter();
    }

    /**
     * Only type 2 changes anything: it sets the scan-history title from res in bold 17-point
     * Arial. Any other value leaves the title as the superclass set it.
     */
    private void setTableTitle(int i) {
        if (i == 2) {
            this.setTitle(this.res.getString("titleScanHistory"));
            this.setTitleFont(new Font("Arial", Font.BOLD, 17));
        }
    }

    /**
     * Renderers are registered by column class, so they apply only to cells whose model column
     * class is String or Timestamp. User sorting is turned off and a fixed sort criterion on
     * column 0 is added instead.
     */
    @Override
    protected void configureTable() {
        table.setRowHeight(22);
        table.setDefaultRenderer(String.class, new MyDefaultRenderer());
        table.setDefaultRenderer(Timestamp.class, new TimestampRenderer());
        this.table.setSortingAllowed(false);
        this.table.addSortCriteria(0, false, false);
    }

    @Override
    public Collection<MultiReadInscanContinuousBatchContents> getCollection(SelectionCriteria conditions)
            throws Exception {
        // The batch comes from the shared batch manager, not from the selection conditions.
        MultiReadScanBatch multiReadScanBatch = MultiReadScanBatchManager.getInstance().get();
        // With no active batch this returns null rather than an empty collection, so callers must
        // accept null.
        if (multiReadScanBatch == null) {
            return null;
        } else {
            return ProxyAppServer.getInstance().getScanMgr().getBatchContentsForInscanContinuous(
                    multiReadScanBatch.getID());
        }
    }

    @Override
    public void deleteRecord(long recNo) throws Exception {
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new MultiReadInscanContinuousBatchContentsTableModel();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    /**
     * res can still be null when this runs, so the MultiReadScan_Res bundle is loaded here before
     * the label text is read. The panel holds a single 22-point title label.
     */
    @Override
    protected void createAddToolPanel() {
        if (this.res == null) {
            this.res = ABSResourceBundle.getBundle("MultiReadScan_Res");
        }
        this.addToolPanel = new JPanel();
        JLabel lblTitle = new JLabel(this.res.getString("MultiReadInscanContinuous_Scan_Log"));
        lblTitle.setFont(new Font("Arial", Font.PLAIN, 22));
        this.addToolPanel.add(lblTitle);
    }

    @Override
    protected boolean isSwitchToolBarOrder() {
        return true;
    }

    /**
     * Only model columns 0 to 2 get view columns. Model column 3, which both renderers read to
     * decide the red highlight, gets no view column and stays hidden.
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // getColumnSizes must return at least three entries, or get throws
        // IndexOutOfBoundsException.
        TableColumn c1 = new TableColumn(0, this.getColumnSizes().get(0));
        tcm.addColumn(c1);
        TableColumn c2 = new TableColumn(1, this.getColumnSizes().get(1));
        tcm.addColumn(c2);
        TableColumn c3 = new TableColumn(2, this.getColumnSizes().get(2));
        tcm.addColumn(c3);

        return tcm;
    }

    private List<Integer> getColumnSizes() {
        return TableDimensionsFactory.getTableDimensions().getColumnSizes();
    }

    /**
     * The cast holds because initTableModel always creates this model type. Changing the model
     * there would break this method and the footer method below.
     */
    @Override
    public long getNoOfApprovedItems() {
        return ((MultiReadInscanContinuousBatchContentsTableModel) this.getTableModel()).getNoOfApprovedItems();
    }

    @Override
    public Object getColumnFooterValueFromSelectedRows(int columnIndex) {
        return ((MultiReadInscanContinuousBatchContentsTableModel) this.getTableModel()).getColumnFooterValue(columnIndex);
    }

    /**
     * Superclass teardown runs first and grid info is stored afterwards. The superclass result is
     * returned unchanged.
     */
    @Override
    public boolean actionDestroy() {
        boolean superDestroy = super.actionDestroy();
        storeDefaultGridInfo();
        return superDestroy;
    }

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        boolean superDestroy = super.actionDestroy(poolJPO);
        storeDefaultGridInfo();

        return superDestroy;
    }

    /**
     * Builds a fresh JLabel for every cell. isSelected and hasFocus are never read, so selected
     * and focused cells look the same as other cells.
     */
    class MyDefaultRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int rowIndex,
                                                       int vColIndex) {
            JLabel lbl = new JLabel();
            lbl.setText(value != null ? value.toString() : "");
            lbl.setFont(new Font("Arial", Font.PLAIN, 15));
            lbl.setForeground(Color.BLACK);
            lbl.setOpaque(true);

            // Rows are striped by index: even rows (0, 2, 4) take the look-and-feel alternate
            // background and odd rows are white.
            lbl.setBackground(rowIndex % 2 == 0 ? UIManager.getColor("ABSTable.alternateBackground") : Color.WHITE);

            Object valueAt = null;
            if (table instanceof JABSTable) {
                JABSTable absTable = (JABSTable) table;
                // rowIndex is passed straight to the model and used as a model row. Column 3 must
                // hold a Long or null, otherwise the cast below throws ClassCastException.
                valueAt = absTable.getModel().getValueAt(rowIndex, 3);
            }
            boolean isRED = false;
            if (valueAt != null) {
                long multiReadExceptionID = (Long) valueAt;
                // Any positive value marks the row: 5 turns it red, while 0 or a negative value
                // keeps the stripe colour.
                isRED = isRED | (multiReadExceptionID > 0);
            }
            if (isRED) {
                lbl.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                lbl.setForeground(Color.WHITE);
            }
            return lbl;
        }
    }

    /**
     * Uses the same striping and red-row rule as MyDefaultRenderer. The text is the value
     * formatted as a medium date and time in the default locale, with a new formatter built for
     * each cell.
     */
    protected class TimestampRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
            JLabel lbl = new JLabel();
            lbl.setText(value != null ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).
                    format(value) : "");
            lbl.setFont(new Font("Arial", Font.PLAIN, 15));
            lbl.setForeground(Color.BLACK);
            lbl.setOpaque(true);

            lbl.setBackground(rowIndex % 2 == 0 ? UIManager.getColor("ABSTable.alternateBackground") : Color.WHITE);

            Object valueAt = null;
            if (table instanceof JABSTable) {
                JABSTable absTable = (JABSTable) table;
                valueAt = absTable.getModel().getValueAt(rowIndex, 3);
            }
            boolean isRED = false;
            if (valueAt != null) {
                long multiReadExceptionID = (Long) valueAt;
                isRED = isRED | (multiReadExceptionID > 0);
            }
            if (isRED) {
                lbl.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                lbl.setForeground(Color.WHITE);
            }
            return lbl;
        }
    }
}
