/*
 * Shows one invoice's customer, number, date and amount read-only, plus a table of the contract PO
 * numbers linked to it, and lets the user choose a new PO number per row. setInvoiceData fills the
 * header fields and calls populateGrid, which loads rows from the contract manager for the invoice
 * held in the static invoiceHeader field. Because that field is static, setInvoice or
 * setInvoiceData must run before populateGrid or actionOkPressed. actionOk only returns true; the
 * work is in actionOkPressed. It collects rows that have a new PO number, sends them, refreshes
 * the parent presentation's lines and asks the owning dialog to destroy this one. Cancel refreshes
 * the lines and hides the dialog without sending anything.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.dto.contract.DTOContractPONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ChangePurchaseOrderDialog extends ABSSelectionDialog {

    private transient ABSResourceBundle res;

    /**
     * Invoice fields
     */
    private JLabel lblDelToCustomer;
    private JABSRedisplayField txtDelToCustomer;
    private JLabel lblInvoiceNumber;
    private JABSRedisplayField txtInvoiceNumber;
    private JLabel lblInvoiceDate;
    private JABSRedisplayDate dfInvoiceDate;
    private JLabel lblInvoiceAmount;
    private JABSRealRedisplayField txtInvoiceAmount;
    private ChangePurchaseOrderTable poNumbersTable;

    /**
     * Static, so it is shared by every instance; the most recent setInvoice call decides which
     * invoice populateGrid and actionOkPressed use.
     */
    private static InvoiceHeader invoiceHeader;
    /**
     * Rows returned by the server; the same list becomes the table model's data array.
     */
    private ArrayList<DTOContractPONumber> linkedContractPOs;
    /**
     * Chooses which parent's lines are refreshed and which dialog label is sent with the PO
     * change.
     */
    private JABSPresentationObject parentPresentation;

    public <T extends JDataEntryDialog> ChangePurchaseOrderDialog(T dataEntryDialog, int decimals)
            throws Exception {
        super(dataEntryDialog);

        if (res == null)
            res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

        // Uses fields that initializeMainPanel creates, so they must exist by the time the
        // constructor body runs; decimals go to both the amount field and the table's amount
        // column.
        txtInvoiceAmount.setFractionDigits(decimals);
        poNumbersTable.setAmountDecimals(decimals);
        setTitle(res.getString("titleChangePurchaseOrderForm"));
    }

    public <T extends JABSPresentationObject> void setParentPresentation(T presentationObject) {
        parentPresentation = presentationObject;
    }

    @Override
    public void initializeMainPanel() throws Exception {

        res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

        lblDelToCustomer = new JLabel();
        lblDelToCustomer.setText(res.getString("lblCustomer_Text1"));

        txtDelToCustomer = new JABSRedisplayField();
        txtDelToCustomer.setName("txtDelToCustomer");
        txtDelToCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDelToCustomer.setHorizontalAlignment(SwingConstants.RIGHT);
        lblDelToCustomer.setLabelFor(txtDelToCustomer);

        lblInvoiceNumber = new JLabel();
        lblInvoiceNumber.setText(res.getString("sfInvoiceNumber"));

        txtInvoiceNumber = new JABSRedisplayField();
        txtInvoiceNumber.setName("txtInvoiceNumber");
        txtInvoiceNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtInvoiceNumber.setHorizontalAlignment(SwingConstants.RIGHT);
        lblInvoiceNumber.setLabelFor(txtInvoiceNumber);

        lblInvoiceDate = new JLabel();
        lblInvoiceDate.setText(res.getString("lblInvoiceDate"));

        dfInvoiceDate = new JABSRedisplayDate(4);
        dfInvoiceDate.setName("txtInvoiceDate");
        dfInvoiceDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        dfInvoiceDate.setHorizontalAlignment(SwingConstants.RIGHT);
        lblInvoiceDate.setLabelFor(dfInvoiceDate);

        lblInvoiceAmount = new JLabel();
        lblInvoiceAmount.setText(res.getString("lblInvoiceAmount"));

        txtInvoiceAmount = new JABSRealRedisplayField(18, 4);
        txtInvoiceAmount.setName("txtInvoiceAmount");
        txtInvoiceAmount.setHorizontalAlignment(SwingConstants.RIGHT);
        // Amount is display only.
        txtInvoiceAmount.setEnabled(false);
        lblInvoiceAmount.setLabelFor(txtInvoiceAmount);

        poNumbersTable = new ChangePurchaseOrderTable(this);
        poNumbersTable.setPreferredSize(ABSGridBagPanel.HUGE_FIELD);

        int line = 1;

        this.mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblDelToCustomer, line, 1);
        mainPanel.addComponent(txtDelToCustomer, line++, 2, 3, 1);

        mainPanel.addComponent(lblInvoiceNumber, line, 1);
        mainPanel.addComponent(txtInvoiceNumber, line++, 2, 3, 1);

        mainPanel.addComponent(lblInvoiceDate, line, 1);
        mainPanel.addComponent(dfInvoiceDate, line++, 2, 3, 1);

        mainPanel.addComponent(lblInvoiceAmount, line, 1);
        mainPanel.addComponent(txtInvoiceAmount, line++, 2, 3, 1);

        mainPanel.addFilledComponent(poNumbersTable, line++, 1, 4, 4, 1);

        // Fixes the preferred size of the whole dialog content at 600 by 400 pixels.
        getRootPane().setPreferredSize(new Dimension(600, 400));

        btnOk.setText(res.getString("btnProcess"));
    }

    @Override
    public boolean actionOk() {
        return true;
    }

    public void setInvoiceData(Customer delToCustomer, InvoiceHeader invoiceHeader) {
        // Both arguments must be non-null. Otherwise only the header fields are cleared, and the
        // table and OK button keep their previous state.
        if (delToCustomer != null && invoiceHeader != null) {
            setInvoice(invoiceHeader);
            txtDelToCustomer.setText(String.valueOf(delToCustomer.getNumber()));
            txtInvoiceNumber.setText(String.valueOf(invoiceHeader.getInvoiceNumber()));
            dfInvoiceDate.setDate(invoiceHeader.getInvoiceDate());
            txtInvoiceAmount.setValue(invoiceHeader.getSumInvoiceLineAmounts());
            populateGrid();
            // Status ID is compared as the string "1". With ID 1, OK is enabled and the table gets
            // access level 0; with any other ID, e.g. 2, OK is disabled and access level 1 is
            // used.
            btnOk.setEnabled("1".equals(String.valueOf(invoiceHeader.getStatus().getID())));
            poNumbersTable.setAccessLevel("1".equals(String.valueOf(invoiceHeader.getStatus().getID())) ? 0 : 1);
            return;
        }

        txtDelToCustomer.setText("");
        txtInvoiceNumber.setText("");
        dfInvoiceDate.setDate(null);
        txtInvoiceAmount.setValue(0.0);
    }

    public static void setInvoice(InvoiceHeader invoiceHeader) {
        ChangePurchaseOrderDialog.invoiceHeader = invoiceHeader;
    }

    public void populateGrid() {
        try {
            // Request uses the invoice ID, customer ID, invoice number and invoice date converted
            // to a long. It runs before the wait cursor is set, so the cursor covers only the
            // table update.
            linkedContractPOs = ProxyAppServer.getInstance().getContractMgr().getAllCPOsLinkedToInvoiceIncludingBlank(
                    invoiceHeader.getID(), invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceNumber(),
                    ABSUtil.fromDateToLong(invoiceHeader.getInvoiceDate()));
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            poNumbersTable.getTableModel().setDataArray(linkedContractPOs);
            // When rows exist, the model row shown first in the view is selected.
            if (poNumbersTable.getTableModel().getDataArray().size() > 0)
                poNumbersTable.setSelectedModelIndex(poNumbersTable.getTable().convertViewRowToModelRow(0));
            // Installs the combo-box editor on the new PO column after the data is in place.
            poNumbersTable.configureTable();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            poNumbersTable.refreshCounter();
            setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void actionOkPressed() {
        super.actionOkPressed();
        DTOContractPONumber cpo;
        DTOContractPONumber newContractPurchaseOrder;
        HashMap<DTOContractPONumber, DTOContractPONumber> changedPOlist = null;
        // Walks rows in view order and maps each one to its model row, so sorting does not change
        // which DTO is read.
        int lines = poNumbersTable.getTableModel().getRowCount();
        int effectiveRow;
        for (int row = 0; row < lines; row++) {
            effectiveRow = poNumbersTable.getTable().convertViewRowToModelRow(row);
            cpo = (DTOContractPONumber)poNumbersTable.getTableModel().getObjectAt(effectiveRow);
            newContractPurchaseOrder = cpo.getNewPONumber();
            // Only rows with a chosen new PO number go into the map, keyed by the row's current
            // DTO. The map is created lazily, so it stays null, and null is sent, when nothing was
            // chosen.
            if (newContractPurchaseOrder != null) {
                if (changedPOlist == null) {
                    changedPOlist = new HashMap<DTOContractPONumber, DTOContractPONumber>();
                }
                changedPOlist.put(cpo, newContractPurchaseOrder);
            }
        }

        // "MaintainInvoices" for a JMaintainInvoiceHeader parent, "Settlement" for a
        // JAdjustInvoiceHeader parent, otherwise null.
        String parentDialog = (parentPresentation instanceof JMaintainInvoiceHeader) ? "MaintainInvoices" :
                (parentPresentation instanceof JAdjustInvoiceHeader) ? "Settlement" : null;
        try {
            ProxyAppServer.getInstance().getContractMgr().changeContractPO(changedPOlist, invoiceHeader.getID(), txtInvoiceNumber.getText(), parentDialog);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
        actionRefreshLines();
        // Any parent that is not a MaintainInvoiceHeaderDialog is cast to
        // AdjustInvoiceHeaderDialog, so the parent must be one of these two types.
        if (getParent() instanceof MaintainInvoiceHeaderDialog) {
            ((MaintainInvoiceHeaderDialog)getParent()).destroyChangePurchaseOrderDialog();
        } else {
            ((AdjustInvoiceHeaderDialog)getParent()).destroyChangePurchaseOrderDialog();    
        }
    }

    /**
     * Does nothing when parentPresentation is null or of another type.
     */
    private void actionRefreshLines() {
        if (parentPresentation instanceof JMaintainInvoiceHeader) {
            ((JMaintainInvoiceHeader)parentPresentation).refreshLines();
        } else if (parentPresentation instanceof JAdjustInvoiceHeader) {
            ((JAdjustInvoiceHeader)parentPresentation).refreshLines();
        }
    }

    @Override
    public void actionCancel() {
        actionRefreshLines();
        setVisible(false);
    }
}
