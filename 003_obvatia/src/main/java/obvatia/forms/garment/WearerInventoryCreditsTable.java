/*
 * Builds the credits panel used by the credits dialog. A header shows the wearer, product and size
 * of one inventory. A five-column table lists that inventory's credits: return date, quantity,
 * amount, invoice number and invoice date. Rows are not loaded through getCollection; the dialog
 * puts the credits straight into the table model.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WearerInventoryCreditsTable extends JABSTablePanel {

    /**
     * The bundle is read again in createHeaderPanel and on demand in getColumnName, so neither
     * relies on this initializer alone.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
    JLabel lblWearer, lblProduct, lblSize;
    JABSRedisplayField txtWearer, txtProduct, txtSize;

    public WearerInventoryCreditsTable(java.awt.Frame f) {
        super(false, 0);
        // By this point the superclass constructor has returned and the field initializer has run,
        // so res is set here.
        setTitle(res.getString("titleWearerInventoryCreditsTable"));
        setDisplayCounterInStatusBar(false);
    }

    /**
     * This reads the txt fields that createHeaderPanel builds, so it must be called after the
     * panel exists; the dialog calls it just after creating the table.
     */
    public void displayWearerInventoryInfo(WearerInventory wi) {
        // The wearer number is turned into text by concatenating it with an empty string, and the
        // full name goes beside it.
        txtWearer.setText(wi.getWearerEmployment().getWearer().getWearerNumber() + "",
                wi.getWearerEmployment().getWearer().getFullName(),
                wi.getWearerEmployment().getWearer().isDisplayInactive());

        // A product with no description in the current language shows its code with an empty
        // description rather than dereferencing null. The last argument is true when the product
        // is inactive.
        if ((wi.getProduct().getDescription(ABSSettings.getCurrentLanguage())) != null) {
            txtProduct.setText(wi.getProduct().getCode(),
                    wi.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription(),
                    ! wi.getProduct().isActive());
        } else {
            txtProduct.setText(wi.getProduct().getCode(), "", ! wi.getProduct().isActive());
        }

        // Size follows the same fallback as product, but passes no active flag.
        if ((wi.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage())) != null) {
            txtSize.setText(wi.getSizeDefinition().getCode(),
                    wi.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        } else {
            txtSize.setText(wi.getSizeDefinition().getCode(), "");
        }
    }

    @Override
    protected void createHeaderPanel() {
        // This is loaded here and not only by the field initializer, because Java runs that
        // initializer only after the superclass constructor returns. That keeps the labels filled
        // if the header is built during that constructor.
        res = ABSResourceBundle.getBundle("Wearer_Res");
        headerPanel = new JPanel(new BorderLayout());
        lblWearer = new JLabel(res.getString("Wearer"));
        txtWearer = new JABSRedisplayField();
        txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblProduct = new JLabel(res.getString("Product"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblSize = new JLabel(res.getString("Size"));
        txtSize = new JABSRedisplayField();
        txtSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        ABSGridBagPanel panel = new ABSGridBagPanel();

        // Labels go in grid column 1 and their fields in column 2, on rows 1 to 3.
        panel.addComponent(lblWearer, 1, 1);
        panel.addComponent(txtWearer, 1, 2);

        panel.addComponent(lblProduct, 2, 1);
        panel.addComponent(txtProduct, 2, 2);

        panel.addComponent(lblSize, 3, 1);
        panel.addComponent(txtSize, 3, 2);
        // Placed WEST, the grid keeps its preferred width instead of stretching across the panel.
        headerPanel.add(panel, BorderLayout.WEST);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;

    }

    @Override
    public void deleteRecord(long oid) throws Exception {
    }

    /**
     * The credits are set directly on the table model, so no collection is loaded here.
     *
     * @param sc ignored
     */
    @Override
    public Collection getCollection(SelectionCriteria sc) {
        return null;
    }

    /**
     * Returns an instance of the tablemodel to be set in this tablepanel at the beggining.
     * @return an instance of the table model to be set in this tablepanel at the beggining.
     * @see IABSTableModel
     */
    @Override
    protected IABSTableModel initTableModel() {
        // The model is the inner class below, which reads WearerInventoryCredit rows.
        return new WearerInventoryCreditsTableModel();
    }

    /**
     * Returns the table column model with the descriptors of the columns to be formated and used in the table.
     * @return the table column model with the descriptors of the columns to be formated and used in the table.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Each column's model index matches a case in WearerInventoryCreditsTableModel. The return
        // date, quantity and amount columns are 80 wide, and the two invoice columns are 100.
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 100));
        return tcm;
    }

    /**
     * This is an inner class, so it shares the outer panel's res bundle.
     */
    public class WearerInventoryCreditsTableModel extends ABSPOTableModel {

        public int getColumnCount() {
            return 5;
        }

        public String getColumnName(int c) {
            // This guards against the column names being asked for before the outer panel's bundle
            // field is set.
            if (res == null) {
                res = ABSResourceBundle.getBundle("Wearer_Res");
            }
            switch (c) {
                case 0:
                    return res.getString("lblReturnDate");
                case 1:
                    return res.getString("lblQuantity");
                case 2:
                    return res.getString("lblAmount");
                case 3:
                    return res.getString("lblInvoiceNumber");
                case 4:
                    return res.getString("lblInvoiceDate");
                default:
                    return null;
            }
        }

        public Object getValueAt(int r, int c) {
            // Each row holds one WearerInventoryCredit; the cast fails for any other object put
            // into the data array.
            WearerInventoryCredit wic = (WearerInventoryCredit) getObjectAt(r);
            try {
                switch (c) {
                    case 0:
                        return wic.getReturnDate();
                    case 1:
                        return wic.getQuantity();
                    case 2:
                        return wic.getAmount();
                    case 3:
                        // A credit with no invoice header throws NullPointerException here, and
                        // the catch below turns it into an empty cell. The same happens if the row
                        // object itself is null.
                        return wic.getInvoiceHeader().getInvoiceNumber();
                    case 4:
                        return wic.getInvoiceHeader().getInvoiceDate();
                    default:
                        return null;
                }
            } catch (NullPointerException npe) {
                return null;
            }
        }

        /**
         * These classes must match what getValueAt returns for each column, so the table renders
         * column 0 as a date, column 2 as a Double, and so on.
         */
        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return java.sql.Date.class;
                case 1:
                    return Integer.class;
                case 2:
                    return Double.class;
                case 3:
                    return Long.class;
                case 4:
                    return java.sql.Date.class;
                default:
                    return null;
            }
        }
    }

    @Override
    public ArrayList getHeaderForPrint() {
        return null;
    }
}
