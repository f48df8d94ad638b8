/*
 * Read-only table of the invoices that draw on one contract purchase order.
 * setContractPurchaseOrderID stores the ID and calls populate. getCollection fetches the usage
 * rows from the contract manager and sums their values into allAmountInclUnsettledInvAmount.
 * Column 7 is drawn as an invoice status with a text and a background colour; the wording depends
 * on the SETTLEMENTACTIVE setting, read once at construction. The table has no edit dialog and its
 * delete does nothing.
 */
package obvatia.forms.contract;

import obvatia.dto.contract.DTOContractPurchaseOrderUsage;
import obvatia.models.customer.ContractPurchaseOrderUsageTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSColourCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractPurchaseOrderUsageTable extends JABSTablePanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
    private long contractPurchaseOrderID;
    private ArrayList<DTOContractPurchaseOrderUsage> invoiceList;
    private double allAmountInclUnsettledInvAmount;
    private boolean isSettlementActive;

    public ContractPurchaseOrderUsageTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 96);
        setTitle(res.getString("ContractPurchaseOrderUsageTable"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);

        // The setting is read only here, so a later change is not seen by this table.
        isSettlementActive();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Six visible columns for model indexes 0 to 4 and 7, with widths in pixels. Model columns
        // 5 and 6 are not shown.
        tcm.addColumn(new TableColumn(0, 115));
        tcm.addColumn(new TableColumn(1, 115));
        tcm.addColumn(new TableColumn(2, 150));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(7, 200));
        return tcm;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // With no dialog, rows cannot be opened for editing.
        return null;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ContractPurchaseOrderUsageTableModel();
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // An ID of 0 or less returns null without fetching, and leaves the previous list and total
        // unchanged.
        if (contractPurchaseOrderID > 0) {
            invoiceList = ProxyAppServer.getInstance().
                    getContractMgr().getCollectionForContractPurchaseOrderUsage(contractPurchaseOrderID);
            // Sums every row's value, whatever its status. For example, values 100.0, 250.5 and
            // -20.0 give 330.5.
            allAmountInclUnsettledInvAmount = invoiceList.stream().mapToDouble(s -> s.getValue()).sum();
            return invoiceList;
        }
        return null;
    }

    /**
     * Holds the total from the last fetch with a positive ID, and 0.0 before any such fetch.
     */
    public double getAllAmountInclUnsettledInvAmount() {
        return allAmountInclUnsettledInvAmount;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }

    /**
     * The table reloads as soon as the ID is set, so callers need no separate refresh.
     */
    public void setContractPurchaseOrderID(long contractPurchaseOrderID) {
        this.contractPurchaseOrderID = contractPurchaseOrderID;
        populate();
    }

    @Override
    public void configureTable() {
        table.setCellRenderer(7, new UsageTableInvoiceStatusCellRenderer());
    }

    private class UsageTableInvoiceStatusCellRenderer extends DefaultTableCellRenderer implements IABSColourCellRenderer {

        public UsageTableInvoiceStatusCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            String status = null;
            java.awt.Color color = null;

            // When the table is not a JABSTable, the raw value is rendered with default colours.
            JABSTable absTable = (table instanceof JABSTable) ? (JABSTable) table : null;
            if (absTable != null) {
                try {
                    // A null status renders as a blank cell with the default background.
                    if (value == null) {
                        Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
                        return comp;
                    }

                    // Matches on toString, so an Integer 1 and a String "1" both select the first
                    // case.
                    switch (value.toString()) {
                        case "1":
                            color = ABSStyleProperties.NEW_YELLOW_COLOR;
                            // With settlement active, status 1 reads as unsettled and status 2 as
                            // settled. Otherwise they read as test and finalized.
                            status = isSettlementActive ? res.getString("invUnsettledStatus") : res.getString("invTestStatus");
                            break;
                        case "2":
                            color = java.awt.Color.WHITE;
                            status = isSettlementActive ? res.getString("invSettledStatus") : res.getString("invFinalizedStatus");
                            break;
                        case "3":
                            color = ABSStyleProperties.NEW_RED_COLOR;
                            status = res.getString("invCanceledStatus");
                            break;
                        // Any other code shows blank text on white.
                        default:
                            color = java.awt.Color.WHITE;
                            status = "";
                            break;
                    }

                    Component comp = super.getTableCellRendererComponent(absTable, status, isSelected, hasFocus, row, col);

                    // The background is set after the super call because that call assigns its own
                    // background. The status colour therefore also shows on selected rows.
                    setHorizontalAlignment(SwingConstants.LEFT);
                    comp.setBackground(color);
                    return comp;
                } catch (Exception ex) {
                    // After a reported error, control falls through to the default rendering of
                    // the raw value.
                    ExceptionHandler.handle(ex);
                }

            }
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            return comp;
        }
    }

    private boolean isSettlementActive() {
        isSettlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
        return isSettlementActive;
    }
}
