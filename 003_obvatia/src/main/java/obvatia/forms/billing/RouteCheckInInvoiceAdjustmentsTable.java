/*
 * Shows the invoice adjustment transactions of the parent route control in a table panel. Two
 * check boxes ask the billing manager to also include adjusted special charge lines and adjusted
 * tax lines. getCollection builds selection criteria from the parent's ID and both boxes, then
 * fetches the list through the application server proxy. It keeps the list in a field that the
 * check box listeners and a getter read. configureTable takes decimal places from the current
 * business unit's default currency and installs renderers that turn negative or flagged values
 * red. Toggling a box refreshes the table and writes the row count into the title of a tab
 * registered through setParentTabPane.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.models.billing.RouteCheckInInvoiceAdjustmentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.FooterAmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RouteCheckInInvoiceAdjustmentsTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
    private JCheckBox cbTaxLines;
    private JCheckBox cbSpecialChargeLines;
    private JLabel lblShowAdjusted;
    protected AmountCellRenderer priceCellRenderer;
    protected AmountCellRenderer amountCellRenderer;
    private int priceDecimals;
    private int amountDecimals;
    private JTabbedPane parentTabPane;
    private int parentTabIndex;
    private ArrayList invAdjustTransactionsList;

    /**
     * The flags are passed to the panel as they stand. populate runs at once, so getCollection
     * needs the check boxes from createAddToolPanel and the parent presentation set on the line
     * before. Without a parent route control it returns null.
     */
    public RouteCheckInInvoiceAdjustmentsTable(JABSPresentationObject parentDataEntryForm) {
        super(true, 112, false, true, false);

        setTitle(res.getString("titleRouteCheckInInvoiceAdjustments_Text"));
        setParentPresentationObject(parentDataEntryForm);
        populate();
    }

    /**
     * There is no entry dialog for these rows, and deleteRecord likewise does nothing.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    protected IABSTableModel initTableModel() {
        return new RouteCheckInInvoiceAdjustmentsTableModel();
    }

    /**
     * Twelve columns for model indices 0 to 11, each given its preferred width in pixels.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 60));
        tcm.addColumn(new TableColumn(1, 90));
        tcm.addColumn(new TableColumn(2, 160));
        tcm.addColumn(new TableColumn(3, 160));
        tcm.addColumn(new TableColumn(4, 160));
        tcm.addColumn(new TableColumn(5, 120));
        tcm.addColumn(new TableColumn(6, 80));
        tcm.addColumn(new TableColumn(7, 80));
        tcm.addColumn(new TableColumn(8, 80));
        tcm.addColumn(new TableColumn(9, 80));
        tcm.addColumn(new TableColumn(10, 80));
        tcm.addColumn(new TableColumn(11, 120));

        return tcm;
    }

    /**
     * Requires configureTable to have created both renderers first; until then both renderer
     * fields are null.
     */
    public void setFractionDigits(int amountDecimals, int priceDecimals) {
        amountCellRenderer.setFractionDigits(amountDecimals);
        priceCellRenderer.setFractionDigits(priceDecimals);
    }

    protected void configureTable() {
        //obtain parameters from BusinessUnit
        priceDecimals = ((ABSSettings.getCurrentBusinessUnit()).getPlant().getCountry().getDefaultCurrency()).getDecimals();
        // Price cells use the currency's general decimal count, while amount cells use its
        // invoice-amount decimal count. getCollection also reuses amountDecimals for the footer.
        amountDecimals = ((ABSSettings.getCurrentBusinessUnit()).getPlant().getCountry().getDefaultCurrency()).getInvoiceAmountDecimals();

        priceCellRenderer = new AmountCellRenderer();
        // Amount renderer that recolors only model column 8, turning it red when the row's double
        // value is negative. The other columns it is installed on keep the table foreground.
        amountCellRenderer = new AmountCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int col) {

                JABSTable absTable = (JABSTable) table;
                int column = absTable.convertColumnIndexToModel(col);
                Color textColor = absTable.getForeground();
                Color textColorSelection = absTable.getSelectionForeground();

                // The superclass call runs first, so the foreground set afterwards overrides
                // whatever it chose. Selected cells then take the selection foreground regardless
                // of sign.
                Component comp = super.getTableCellRendererComponent(table, value, isSelected,
                        hasFocus, row, col);

                if (value != null) {
                    // Converts the view row to a model row so the matching RouteTransaction is
                    // read even when view order differs from model order.
                    int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
                    RouteTransaction rt = (RouteTransaction) ((ABSPOTableModel) RouteCheckInInvoiceAdjustmentsTable.this.getTableModel()).getObjectAt(modelRow);

                    switch (column) {

                        // DIFFERENT COLOR FOR CREDIT
                        case 8:
                            if (rt.getDoubleValue1() < 0) {
                                textColor = ABSStyleProperties.NEW_RED_COLOR;
                            }
                            break;
                    }

                    setForeground(textColor);
                }

                if (isSelected) {
                    setForeground(textColorSelection);
                }
                return comp;

            }
        };

        setFractionDigits(amountDecimals, priceDecimals);

        // Each column gets its own MyColorCellRenderer instance, so the right alignment that
        // columns 6 and 26 set on their instances does not carry over into column 3.
        table.setCellRenderer(3, new MyColorCellRenderer());
        table.setCellRenderer(6, new MyColorCellRenderer());
        
        // Unit prices use the plain renderer; the amount columns share the instance that recolors
        // credits.
        table.setCellRenderer(7, priceCellRenderer);
        table.setCellRenderer(8, amountCellRenderer);
        table.setCellRenderer(10, amountCellRenderer);
        table.setCellRenderer(23, amountCellRenderer);
        table.setCellRenderer(26, new MyColorCellRenderer());
        
        table.setCellRenderer(27, amountCellRenderer);
        table.setCellRenderer(28, amountCellRenderer);
    }

    protected void createAddToolPanel() {
        addToolPanel = new JPanel();

        lblShowAdjusted = new JLabel();

        // res can still be null if this runs before this class's field initializers, as when a
        // superclass constructor calls it, so the bundle is loaded here as well.
        if (res == null) {
            res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
        }

        lblShowAdjusted.setText(res.getString("lblShowAdjusted_Text"));

        cbSpecialChargeLines = new JCheckBox(res.getString("cbSpecialChargeLines"));
        cbSpecialChargeLines.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent ie) {
                // actionRefresh reloads through getCollection, which replaces the list field, and
                // the count is shown only when that load produced a list. Example: with 4 rows
                // returned, the tab shows the title followed by "(4)". parentTabPane must already
                // be registered through setParentTabPane when a box is toggled.
                actionRefresh();
                if (invAdjustTransactionsList != null) {
                    parentTabPane.setTitleAt(parentTabIndex, res.getString("titleRouteCheckInInvoiceAdjustments_Text") +
                            " (" + invAdjustTransactionsList.size() + ")");
                }
            }
        });
        
        cbTaxLines = new JCheckBox(res.getString("cbTaxLines"));
        cbTaxLines.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent ie) {
                actionRefresh();
                if (invAdjustTransactionsList != null) {
                    parentTabPane.setTitleAt(parentTabIndex, res.getString("titleRouteCheckInInvoiceAdjustments_Text") +
                            " (" + invAdjustTransactionsList.size() + ")");
                }
            }
        });
        
        addToolPanel.add(lblShowAdjusted);
        addToolPanel.add(cbSpecialChargeLines);
        addToolPanel.add(cbTaxLines);
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
               
        // Cleared first so that a missing parent or a failed call leaves null rather than the
        // previous list. This keeps the tab-count listeners from showing a stale number.
        invAdjustTransactionsList = null;

        // A null criteria argument is replaced by a fresh empty one so the conditions below can be
        // added.
        if (conditions == null) {
            conditions = new SelectionCriteria();
        }

        RouteControl rc = (RouteControl) this.getParentObject();

        if (rc == null) {
            return null;
        }

        // Restricts rows to this route control, then passes both check box states as conditions
        // for the billing manager to interpret.
        conditions.addCondition("ROUTECONTROL_ID", 1, rc.getID(), 9);
        
        conditions.addCondition("showAdjustedSpecialChargeLines",
                    1, cbSpecialChargeLines.isSelected(), 9);

        conditions.addCondition("showAdjustedTaxLines",
                1, cbTaxLines.isSelected(), 9);

        // The footer totals are formatted with the invoice-amount decimals set in configureTable.
        addFooter(new FooterAmountCellRenderer(this, amountDecimals), true);

        // Errors go to ExceptionHandler instead of propagating, so the caller receives null after
        // a failure.
        try {
            invAdjustTransactionsList = ProxyAppServer.getInstance().getBillingMgr().getInvoiceAdjustmentsTransactionsForCheckInScreen(conditions);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        
        return invAdjustTransactionsList;
    }

    public void deleteRecord(long id) throws Exception {
    }

    public void setParentTabPane(JTabbedPane parentTabPane, int parentTabIndex) {
        this.parentTabPane = parentTabPane;
        this.parentTabIndex = parentTabIndex;
    }

    /**
     * Returns the list from the last getCollection call, as the field itself, or null if no load
     * has succeeded since the field was last cleared.
     */
    public ArrayList getInvAdjustTransastionsList() {
        return invAdjustTransactionsList;
    }

    /**
     * Turns model columns 3, 6 and 26 red under the condition checked in each case; all other
     * cells keep the table foreground.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {

        public MyColorCellRenderer() {
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int col) {

            JABSTable absTable = (JABSTable) table;
            int column = absTable.convertColumnIndexToModel(col);
            Color textColor = absTable.getForeground();
            absTable.getBackground();


            if (value != null) {
                int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
                RouteTransaction rt = (RouteTransaction) ((ABSPOTableModel) getTableModel()).getObjectAt(modelRow);

                switch (column) {

                    // Red for transactions whose type ID is 701. Rows without a type keep the
                    // default color.
                    case 3:
                        if (rt.getRouteTransactionType() != null) {
                            long transTypeID = (rt.getRouteTransactionType()).getID();
                            if (transTypeID == 701L) {
                                textColor = ABSStyleProperties.NEW_RED_COLOR;
                            }
                        }
                        break;
                    // DIFFERENT COLOR FOR CREDIT
                    case 6:
                        // Red when the row's number value is negative.
                        setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
                        if (rt.getNumberValue1() < 0) {
                            textColor = ABSStyleProperties.NEW_RED_COLOR;
                        }
                        break;

                    case 26:
                        setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);

                        // Adds the adjustment to the delivered quantity of a product invoice line,
                        // or to 0 for any other line. Example: delivered 5 with an adjustment of
                        // -8 gives -3 and turns red. A non-product line with an adjustment of -2
                        // also turns red.
                        double adjustedDeliveredQty = 0;
                        if (rt.getInvoiceLine() instanceof InvoiceLineProduct) {
                            adjustedDeliveredQty = ((InvoiceLineProduct) rt.getInvoiceLine()).getDeliveredQty();
                        }
                        adjustedDeliveredQty = adjustedDeliveredQty + rt.getNumberValue1();

                        if (adjustedDeliveredQty < 0) {
                            textColor = ABSStyleProperties.NEW_RED_COLOR;
                        }
                        break;
                }

                // Set before the superclass call because DefaultTableCellRenderer.setForeground
                // stores the color as the unselected foreground. The superclass then applies it to
                // unselected cells, while selected cells get the table's selection color.
                setForeground(textColor);
            }
            Component comp = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, col);


            return comp;
        }
    }
}
