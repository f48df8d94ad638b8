/*
 * Offers a touch screen table of packing notes for a checked stack and a pool button in the
 * header, and records which of the two the user pressed before closing. The caller sets the grid's
 * filter with setSelectionCriteriaForGrid, which fills the inner table from the scan manager, and
 * after the dialog closes reads getSelectedPackingNote and isPoolPressed. initializeComponents
 * creates the table and the button before handing on to the superclass; getResultsTable and
 * getHeaderPanel return those objects, so they are null until it has run.
 */
package obvatia.forms.ts;

import obvatia.dto.stackcheck.DTOPackingNoteStackCheck;
import obvatia.forms.ts.components.JABSTSButton;
import obvatia.forms.ts.components.JABSTablePanelTS;
import obvatia.forms.ts.components.SelectionTSDialog;
import obvatia.forms.ts.components.TSTableCelRenderer;
import obvatia.forms.ts.components.TSTableHeaderRenderer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Touch screen choice of the packing note that a checked stack goes on, or of the pool: pressing
 * a packing note or the pool button closes the dialog.
 */
public class PackingNoteSelectionTSDialog extends SelectionTSDialog {

    private ABSResourceBundle res;
    private PackingNotesTable packingNotesTable;
    private JABSTSButton btnPool;
    /**
     * Both results start unset: a pressed row leaves a non-null packing note, the pool button sets
     * this flag, and a dialog closed otherwise leaves both unset.
     */
    private boolean poolPressed;
    private DTOPackingNoteStackCheck selectedPackingNote;

    public PackingNoteSelectionTSDialog(Component parent) {
        super(null);
        // The dialog is centred over the given component, or on the screen when it is null.
        setLocationRelativeTo(parent);
    }

    @Override
    public void initializeComponents() {
        // The fields are assigned here rather than where they are declared; getTitleString and
        // getHeaderPanel read res and btnPool, so they rely on this method having run first.
        res = ABSResourceBundle.getBundle("PackingNoteSelection_Res");
        packingNotesTable = new PackingNotesTable();
        packingNotesTable.setPreferredSize(new Dimension(950, 500));
        packingNotesTable.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The view row is converted to a model row because the view order can differ from
                // the order of the model's objects.
                e.consume();
                int row = packingNotesTable.getTable().getSelectedRow();
                // A press outside any row leaves the row at -1, and the dialog stays open.
                if (row >= 0) {
                    selectedPackingNote = (DTOPackingNoteStackCheck) packingNotesTable.getTableModel()
                            .getObjectAt(packingNotesTable.getTable().convertViewRowToModelRow(row));
                    actionClose();
                }
            }
        });
        btnPool = new JABSTSButton(res.getString("btnPool"));
        btnPool.setFont(new Font("Arial", Font.PLAIN, FONT_SIZE));
        btnPool.setPreferredSize(BUTTON_PREFERRED_SIZE);
        btnPool.addActionListener(e -> {
            poolPressed = true;
            actionClose();
        });
        super.initializeComponents();
    }

    /**
     * Lists the packing notes of the kind of selection for the customer (or the other customer by
     * name), product and size.
     */
    public void setSelectionCriteriaForGrid(int selection, long customerId, String otherCustomerName, long productId,
            long sizeId) {
        // The filter values are written straight into the nested table's fields before populate,
        // which reads them in getCollection.
        packingNotesTable.selection = selection;
        packingNotesTable.customerId = customerId;
        packingNotesTable.otherCustomerName = otherCustomerName;
        packingNotesTable.productId = productId;
        packingNotesTable.sizeId = sizeId;
        packingNotesTable.populate();
    }

    /** @return the packing note pressed, null when none was */
    public DTOPackingNoteStackCheck getSelectedPackingNote() {
        return selectedPackingNote;
    }

    public boolean isPoolPressed() {
        return poolPressed;
    }

    @Override
    public String getTitleString() {
        return res.getString("titlePackingNoteSelection");
    }

    @Override
    public JABSTablePanelTS getResultsTable() {
        return packingNotesTable;
    }

    @Override
    public JPanel getHeaderPanel() {
        JPanel header = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        header.add(btnPool);
        return header;
    }

    /** the packing notes: customer and remark */
    private static class PackingNotesTable extends JABSTablePanelTS {
        /**
         * The filter fields hold -1, and selection 0, until setSelectionCriteriaForGrid sets them;
         * they are passed to the server as they stand.
         */
        int selection;
        long customerId = -1;
        String otherCustomerName;
        long productId = -1;
        long sizeId = -1;

        PackingNotesTable() {
            super(true, 0);
            table.getTableHeader().setDefaultRenderer(new TSTableHeaderRenderer());
            table.setDefaultRenderer(String.class, new TSTableCelRenderer());
        }

        @Override
        protected DataEntryFormIC createDataEntryDialog() throws Exception {
            // Returns null because the rows are only picked here, never opened for editing.
            return null;
        }

        @Override
        public void deleteRecord(long id) throws Exception {
            // the packing notes are only chosen here
        }

        @Override
        public Collection<?> getCollection(SelectionCriteria conditions) throws Exception {
            // The criteria given by the grid are ignored; only the fields set through
            // setSelectionCriteriaForGrid filter the list.
            return ProxyAppServer.getInstance().getScanMgr().getPackingNotesForStackCheck(selection, customerId,
                    otherCustomerName, productId, sizeId);
        }

        @Override
        protected IABSTableModel initTableModel() {
            // A local bundle is used because the nested class is static and cannot reach the
            // dialog's res field.
            final ABSResourceBundle res = ABSResourceBundle.getBundle("PackingNoteSelection_Res");
            return new ABSPOTableModel() {
                public int getColumnCount() {
                    return 2;
                }

                public String getColumnName(int col) {
                    return res.getString(col == 0 ? "colCustomer" : "colRemark");
                }

                public Object getValueAt(int row, int col) {
                    DTOPackingNoteStackCheck pn = (DTOPackingNoteStackCheck) getObjectAt(row);
                    // Every column other than 0 shows the remark.
                    return col == 0 ? pn.getCustomerInfoString() : pn.getPackingNoteRemark();
                }
            };
        }

        @Override
        protected TableColumnModel initTableColumnModel() {
            TableColumnModel tcm = new DefaultTableColumnModel();
            // Widths of 500 and 430 add up to 930, inside the 950 wide preferred size set on the
            // table.
            tcm.addColumn(new TableColumn(0, 500));
            tcm.addColumn(new TableColumn(1, 430));
            return tcm;
        }
    }
}
