/*
 * Shows the scan log of a continuous batch whose ID is set from outside, rather than the batch
 * held by the batch manager. getCollection passes the ID stored by setMultiReadScanBatchID to the
 * scan manager, so that ID must be set before the table loads. Rows are held in the
 * continuous-contents model and shown through three fixed-width columns. String and Timestamp
 * renderers stripe the rows and paint a row red when hidden model column 3 is positive. Footer
 * values and approved counts are read from the model, and grid info is stored after each destroy.
 */
package obvatia.forms.scan;

import obvatia.models.scan.MultiReadInscanContinuousBatchContentsTableModel;
import obvatia.proxy.ProxyAppServer;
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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadOACContinuousBatchContentsTable extends MultiReadBatchContentsTable {

    /**
     * Holds 0 until setMultiReadScanBatchID is called. getCollection uses whatever value is held
     * at load time.
     */
    protected long multiReadScanBatchID;

    /**
     * The footer and the title label are hidden right after the superclass is constructed with
     * null and 32.
     */
    public MultiReadOACContinuousBatchContentsTable() {
        super(null, 32);
        this.removeFooter();
        this.titleLabel.setVisible(false);
    }

    /**
     * The custom renderers cover only cells whose model column class is String or Timestamp. User
     * sorting is disabled and a fixed criterion on column 0 is added instead.
     */
    @Override
    protected void configureTable() {
        table.setRowHeight(22);
        table.setDefaultRenderer(String.class, new MyDefaultRenderer());
        table.setDefaultRenderer(Timestamp.class, new TimestampRenderer());
        this.table.setSortingAllowed(false);
        this.table.addSortCriteria(0, false, false);
    }

    /**
     * There is no batch lookup and no check: whatever ID is stored, 0 included, goes straight to
     * the scan manager.
     */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return ProxyAppServer.getInstance().getScanMgr().getBatchContentsForInscanContinuous(
                this.multiReadScanBatchID);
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
     * res may still be null at this point, so the MultiReadScan_Res bundle is loaded on demand
     * before the title text is read.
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
     * Fixed widths in pixels: 200, 250 and 350 for model columns 0 to 2. Model column 3, read by
     * the renderers, gets no view column.
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        TableColumn c0 = new TableColumn(0, 200);
        tcm.addColumn(c0);
        TableColumn c1 = new TableColumn(1, 250);
        tcm.addColumn(c1);
        TableColumn c2 = new TableColumn(2, 350);
        tcm.addColumn(c2);
        return tcm;
    }

    public long getMultiReadScanBatchID() {
        return multiReadScanBatchID;
    }

    /**
     * Setting the ID does not reload the rows by itself. The new ID takes effect on the next call
     * to getCollection.
     */
    public void setMultiReadScanBatchID(long multiReadScanBatchID) {
        this.multiReadScanBatchID = multiReadScanBatchID;
    }

    /**
     * The cast depends on initTableModel always returning
     * MultiReadInscanContinuousBatchContentsTableModel.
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
     * The superclass teardown runs before grid info is stored, and the superclass result is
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
     * Returns a new JLabel for each cell and ignores selection and focus, so highlighting comes
     * only from the stripe and the red rule.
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

            // Even rows (0, 2, ...) use the look-and-feel alternate background and odd rows use
            // white.
            lbl.setBackground(rowIndex % 2 == 0 ? UIManager.getColor("ABSTable.alternateBackground") : Color.WHITE);

            // When the table is not a JABSTable the red check is skipped entirely and only the
            // stripe applies.
            JABSTable absTable = null;
            if (table instanceof JABSTable) {
                absTable = (JABSTable) table;
            }
            if (absTable != null) {
                // rowIndex is used directly as a model row. Column 3 must hold a Long or null, or
                // the cast below throws ClassCastException.
                Object valueAt = absTable.getModel().getValueAt(rowIndex, 3);
                boolean isRED = false;
                if (valueAt != null) {
                    long multiReadExceptionID = (Long) valueAt;
                    // A value of 3 marks the row red with white text; 0 or a negative value leaves
                    // the stripe unchanged.
                    isRED = isRED | (multiReadExceptionID > 0);
                }
                if (isRED) {
                    lbl.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                    lbl.setForeground(Color.WHITE);
                }
            }
            return lbl;
        }
    }

    /**
     * Follows the same stripe and red-row logic as MyDefaultRenderer but formats the value as a
     * date and time.
     */
    protected class TimestampRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
            JLabel lbl = new JLabel();
            // A medium date and medium time formatter for the default locale is created for every
            // cell rendered; a null value yields an empty label.
            lbl.setText(value != null ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).
                    format(value) : "");
            lbl.setFont(new Font("Arial", Font.PLAIN, 15));
            lbl.setForeground(Color.BLACK);
            lbl.setOpaque(true);

            lbl.setBackground(rowIndex % 2 == 0 ? UIManager.getColor("ABSTable.alternateBackground") : Color.WHITE);
            JABSTable absTable = null;
            if (table instanceof JABSTable) {
                absTable = (JABSTable) table;
            }
            if (absTable != null) {
                Object valueAt = absTable.getModel().getValueAt(rowIndex, 3);
                boolean isRED = false;
                if (valueAt != null) {
                    long multiReadExceptionID = (Long) valueAt;
                    isRED = isRED | (multiReadExceptionID > 0);
                }
                if (isRED) {
                    lbl.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                    lbl.setForeground(Color.WHITE);
                }
            }
            return lbl;
        }
    }
}
