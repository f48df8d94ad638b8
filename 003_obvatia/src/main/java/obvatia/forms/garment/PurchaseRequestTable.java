/*
 * Shows the purchase requests of one stock room in a table, fetched from the application server's
 * garment manager, with a running total order amount in a read-only toolbar field. The total lives
 * in totalAmount: getCollection rebuilds it from every fetched row, deleteRecord subtracts the
 * deleted rows, and valueChanged adds the quantity difference the table model collects.
 * storeChangedRecords checks every row flagged 'U' with getErrorMessage and sends them in one
 * update only when none fails. The setting LIMITEDWOLINEACCESS decides whether the delete and mark
 * buttons exist and are shown, and USEREPLPURCHREQPRIORITY selects the table model's mode and an
 * extra cell renderer.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Country;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.garment.StockRoom;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.models.garment.PurchaseRequestTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSColourIntegerCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PurchaseRequestTable extends JABSTablePanel implements ListSelectionListener {

    /**
     * createActionsAndButtons loads this bundle again itself, so the lines there do not depend on
     * this field initializer having run.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Purchasing_Res");
    // the stock room for which purchase requests are displayed
    private StockRoom stockRoom;
    /**
     * Number editor installed on model column 3 by configureTable.
     */
    private NumberCellEditor nce;
    // these two attribs store whether the suppliers product replacement priorities should be used or not
    boolean isReadUseReplPurchreqPriority = false;
    /**
     * getUseReplPurchreqPriority sets the flag above but queries the server on every call; only
     * initTableModel looks at the flag to reuse this cached value.
     */
    int useReplPurchreqPriority = 0;
    JLabel lblTotalAmount;
    JABSRealTextField txtTotalAmount;
    JABSStringTextField txtCurrency;
    private JABSButton btnMarkAll;
    private JABSButton btnUnMarkAll;
    /**
     * Sum of quantity times purchase price times the supplier currency's exchange rate over all
     * listed rows; a row without a supplier adds 0.
     */
    double totalAmount;
    /**
     * Set only after a successful read, so a failed read returns 0 and is retried on the next
     * call.
     */
    private boolean isReadLimitedWoLineAccess;
    private int limitedWoLineAccess;

    /**
     * Multiple interval selection lets several requests be deleted or marked together; registering
     * this panel as selection listener drives button enabling and the total refresh in
     * valueChanged.
     */
    public PurchaseRequestTable(JABSPresentationObject presObj) {
        super(false, 116, true, true, false);
        setTitle(res.getString("titleProducts"));
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Returns null when no stock room is set; otherwise adds the stock room ID and the
     * selectAlsoSupplierProduct flag to the given criteria (creating them if null), so the
     * caller's object is changed. Each row's supplier must have a currency, as its exchange rate
     * is read.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        if (stockRoom == null) {
            return null;
        }
        if (conditions == null) {
            conditions = new SelectionCriteria();
        }

        conditions.addCondition("stockRoom", 1, stockRoom.getID()
                , 9);
        conditions.addCondition("selectAlsoSupplierProduct", 1, true, 9);
        // retrieve the purchase requests from the server
        ArrayList phrL = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(conditions, PurchaseRequest.class);
        // Reset before summing so each fetch gives a fresh total; e.g. 10 units at 2.5 with rate
        // 1.2 adds 30.
        totalAmount = 0;
        for (int i = 0; i < phrL.size(); i++) {
            PurchaseRequest phr = (PurchaseRequest) phrL.get(i);
            totalAmount += phr.getQuantityOrder() * phr.getPurchasePrice()
                    * (phr.getSupplier() != null ? phr.getSupplier().getCurrency().getExchangeRate() : 0.);
        }
        return phrL;
    }

    /**
     * Shows the purchase request for the specified stock room.
     *
     * @param stockRoom the stock room for which purchase rquests are shown. If this parameter is null, the
     *                  collection will be empty.
     */
    public void populate(StockRoom stockRoom) {
        this.stockRoom = stockRoom;
        // A null stock room clears the rows and the total without asking the server.
        if (stockRoom == null) {
            tableModel.removeAllRows();
            totalAmount = 0;
        } else
            // calls the populate in JABSTablePanel
            populate();
        // txtTotalAmount is created in createAddToolPanel, so that must have run before the first
        // populate.
        txtTotalAmount.setValue(totalAmount);
    }

    /**
     * Deletes all selected purchase requests with the special method provided by the garment manager.
     */
    public void deleteRecord(long uid) throws Exception {
        ArrayList purchaseRequests = new ArrayList();
        PurchaseRequest pr = null;

        try {
            // delete the selected purchase requests from the server data source
            int[] selectedRows = getTable().getSelectedRows();
            double totalDeletedAmount = 0;
            for (int i = 0; i < selectedRows.length; i++) {
                // The view may be sorted, so the view row is converted to the model row before the
                // object is read.
                int row = getTable().convertViewRowToModelRow(selectedRows[i]);

                pr = (PurchaseRequest) tableModel.getObjectAt(row);
                totalDeletedAmount += (pr.getPurchasePrice() * pr.getQuantityOrder() * (pr.getSupplier() != null ? pr.getSupplier().getCurrency().getExchangeRate() : 0.));
                purchaseRequests.add(pr.getID());
            }
            ProxyAppServer.getInstance().getGarmentMgr().deletePurchaseRequests(purchaseRequests);
            // Runs only after deletePurchaseRequests returned without an exception.
            totalAmount -= totalDeletedAmount;
            txtTotalAmount.setValue(totalAmount);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_delete"), getParentFrame());
        }
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // No entry dialog is provided; quantities are edited inline in the table.
        return null;
    }

    /**
     * @see JABSTablePanel#initTableModel()
     */
    protected IABSTableModel initTableModel() {
        // Reuses the cached setting when it has already been read, otherwise reads it from the
        // server now.
        return new PurchaseRequestTableModel(isReadUseReplPurchreqPriority ? useReplPurchreqPriority : getUseReplPurchreqPriority());
    }

    /**
     * @see JABSTablePanel#initTableColumnModel()
     */
    protected TableColumnModel initTableColumnModel() {
        // Each column is built from a model index and a width of 75, so the view order (12 to 15,
        // then 1, 0, 2, 3, 8, 4, 5, 17, 6, 7) differs from the model order.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(12, 75));
        tcm.addColumn(new TableColumn(13, 75));
        tcm.addColumn(new TableColumn(14, 75));
        tcm.addColumn(new TableColumn(15, 75));

        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(0, 75));

        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(8, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(17, 75));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 75));

        return tcm;
    }

    /**
     * Returns the header rows for printing, containing the selected stock room.
     */
    public ArrayList getHeaderForPrint() {
        // The list stays empty when no stock room is set.
        ArrayList header = new ArrayList();
        if (stockRoom != null) {
            header.add(new ABSPrintGridHeaderRow(res.getString("cmbStockRoom"), stockRoom.getCode(), stockRoom.getName()));
        }
        return header;
    }

    /**
     * Set the (required) column editors for the inline editable columns.
     */
    protected void configureTable() {
        // set the column editor for the quantity column
        nce = NumberCellEditor.createNumberCellEditor(4, true);
        // Model column 3 is the only column given an inline editor here.
        table.setCellEditor(3, nce);

        //set the cell renderer
        if (getUseReplPurchreqPriority() > 0) {
            // The colour renderer on model column 19 is installed only when the priority setting
            // is greater than 0.
            table.setCellRenderer(19,
                    new ABSColourIntegerCellRenderer(ABSScanSettings.COLOR_ISSUE_1, ABSScanSettings.COLOR_ISSUE_0, ABSScanSettings.COLOR_ISSUE_1));
        }
    }

    /**
     * Runs on every selection change. The model collects the quantity difference from edits in
     * getDiffQty; it is added to the total and then reset to 0, so a later selection event does
     * not add the same difference again.
     */
    public void valueChanged(ListSelectionEvent e) {
        //enable or disable some buttons
        enableSomeButtons();

        totalAmount += ((PurchaseRequestTableModel) getTableModel()).getDiffQty();
        txtTotalAmount.setValue(totalAmount);
        ((PurchaseRequestTableModel) getTableModel()).setDiffQty(0);
    }

    /**
     * Does nothing; the total field's fraction digits come from the currency read in
     * createAddToolPanel.
     */
    public void setNoOfDecimals(int fracDigits) {

    }

    /**
     * The buttons are touched only when LIMITEDWOLINEACCESS is 1, which is the only case in which
     * createActionsAndButtons creates btnMarkAll and btnUnMarkAll.
     */
    protected void enableSomeButtons() {
        if (table.getSelectedRowCount() == 0) {
            if (getLimitedWoLineAccess() == 1) {
                btnDelete.setEnabled(false);
                btnMarkAll.setEnabled(false);
                btnUnMarkAll.setEnabled(false);
            }
        } else {
            if (getLimitedWoLineAccess() == 1) {
                btnDelete.setEnabled(true);
                btnMarkAll.setEnabled(true);
                btnUnMarkAll.setEnabled(true);
            }
        }
    }

    /**
     * Returns null when the quantity passes every check, otherwise a message naming product, size
     * and supplier, then each failed rule joined by commas: quantity at least the requested direct
     * issue, at least the supplier product's minimum order quantity, and a multiple of its box
     * quantity when that is above 0. Example: box 12 and quantity 30 fail since 30 % 12 = 6.
     * Product and size definition must be set, as their codes are read.
     */
    public String getErrorMessage(PurchaseRequest purchaseRequest) {
        boolean valueNotGood = false;

        String errorMsg1 = res.getString("msgWrongVal2") + " ";
        errorMsg1 = errorMsg1 + purchaseRequest.getProduct().getCode().trim();
        errorMsg1 = errorMsg1 + "/" + purchaseRequest.getSizeDefinition().getCode().trim();
        errorMsg1 = errorMsg1 + " " + res.getString("msgWrongVal3") + " ";

        if (purchaseRequest.getSupplier() != null) {
            errorMsg1 = errorMsg1 + purchaseRequest.getSupplier().getName().trim();
        } else {
            errorMsg1 = errorMsg1 + "";
        }
        errorMsg1 = errorMsg1 + ". " + res.getString("msgItShouldBe") + " ";

//      check if qtyOrder>=qtyReqDirectIssue
        if (purchaseRequest.getQuantityOrder() < purchaseRequest.getRequestedDirectIssue()) {
            valueNotGood = true;
            errorMsg1 = errorMsg1 + ">=" + String.valueOf(purchaseRequest.getRequestedDirectIssue()) + res.getString("msgReqD");
        }

        if (purchaseRequest.getSupplierProduct() != null) {
            // check if qtyOrder>=supplierProduct.getMinOrderQty()
            if (purchaseRequest.getQuantityOrder() < purchaseRequest.getSupplierProduct().getMinOrderQty()) {
                if (valueNotGood) {
                    errorMsg1 = errorMsg1 + ",";
                }
                errorMsg1 = errorMsg1 + ">=" + String.valueOf(purchaseRequest.getSupplierProduct().getMinOrderQty()) + "(" + res.getString("msgMinQtyOrd");
                valueNotGood = true;
            }
            // check if divisable by supplierProduct.getBoxQuantity()
            if (purchaseRequest.getSupplierProduct().getBoxQuantity() > 0 && purchaseRequest.getQuantityOrder() % purchaseRequest.getSupplierProduct().getBoxQuantity() != 0) {
                if (valueNotGood) {
                    errorMsg1 = errorMsg1 + ",";
                }
                errorMsg1 = errorMsg1 + res.getString("dividable") + " " + String.valueOf(purchaseRequest.getSupplierProduct().getBoxQuantity()) + "(" + res.getString("msgboxqty") + ")";
                valueNotGood = true;
            }
            if (valueNotGood) {
                // The closing period is only added inside the supplier product branch, so a
                // failure of the direct issue check alone ends without it.
                errorMsg1 = errorMsg1 + ".";
            }
        }
        if (valueNotGood) {
            return errorMsg1;
        }

        return null;
    }

    /**
     * Stores the changed purchase requests. If a quantity isn't allowed an error dialog is shown and nothing is stored.
     *
     * @return <code>true</code> if the table doesn't contain any changes or they were stored, <code>false</code> otherwise
     */
    public boolean storeChangedRecords() {

        // stop the editing
        cancelEditing();

        // If the data array is empty, we have no changed objects so
        // we can proceed returning true;
        if (getTableModel().getDataArray() == null || getTableModel().getDataArray().size() <= 0) {
            return true;
        }
        // create an array which will contain the changed purchase requests
        ArrayList changedPurchaseRequests = new ArrayList();
        StringBuffer errorMsg = new StringBuffer("");
        int indexOfFirstWrongRow = -1;
        PurchaseRequest purchaseRequest;
        String errorMsgForPurchaseRequest;
        // prepare the changed purchase requests for storage
        for (int idx = 0; idx < getTableModel().getRowCount(); idx++) {
            purchaseRequest = (PurchaseRequest) tableModel.getObjectAt(idx);

            // Only rows flagged 'U' are collected and validated; all other rows are not sent.
            if (purchaseRequest.getDBFlag() == 'U') {
                changedPurchaseRequests.add(purchaseRequest);
                errorMsgForPurchaseRequest = getErrorMessage(purchaseRequest);
                if (errorMsgForPurchaseRequest != null) {
                    errorMsg.append("\n" + errorMsgForPurchaseRequest);
                    // Only the first failing row is remembered, so the selection jumps to it.
                    if (indexOfFirstWrongRow == -1) {
                        indexOfFirstWrongRow = idx;
                    }
                }
            }
        }

        // Any failure stops the save: all messages are shown together and nothing is sent to the
        // server.
        if (!errorMsg.toString().trim().equals("")) {
            JOptionPane.showMessageDialog(this, errorMsg.toString(), res.getString("msgEntered"), JOptionPane.ERROR_MESSAGE);
            // The remembered index is a model row and must be converted before selecting it in a
            // possibly sorted view.
            int indexTable = getTable().convertModelRowToViewRow(indexOfFirstWrongRow);
            getTable().setRowSelectionInterval(indexTable, indexTable);
            getTable().grabFocus();
            return false;
        }

        try {
            ProxyAppServer.getInstance().getGarmentMgr().updateAllPurchaseRequests(changedPurchaseRequests);
            // Reloading after a successful update also recomputes the total through getCollection.
            populate();
            return true;
        } catch (RecordChangedException rce) {
            ExceptionHandler.handleWithDialog(
                    rce
                    , res.getString("msgCannot3") + "\n" +
                    res.getString("msgRecord_changed_by") + " " +
                    ProxyAppServer.getInstance().getSysUserName(((RecordChangedException) rce).getPOUpdateInfo().getSystemUserID()) + " " +
                    res.getString("at") + " " +
                    ((RecordChangedException) rce).getPOUpdateInfo().getTimestamp()
                    , getParentFrame());
            // Reloads so the table shows the record as changed on the server, discarding the local
            // edits.
            populate();
            return false;
        } catch (NoDataFoundException ndf) {
            ExceptionHandler.handleWithDialog(
                    ndf
                    , res.getString("msgCannot3") + "\n" +
                    res.getString("msgRecord_does_not_exists")
                    , getParentFrame());
            // Reloads so the missing record disappears from the table.
            populate();
            return false;
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(
                    e
                    , res.getString("msgCannot3"));
            // Unlike the two cases above, the table is not reloaded, so the edits stay visible.
            return false;
        }
    }

    /**
     * Reads the setting from the server on every call; on failure it logs the error and uses 0,
     * which turns the priority mode off.
     */
    private int getUseReplPurchreqPriority() {
        isReadUseReplPurchreqPriority = true;
        try {
            useReplPurchreqPriority = ProxyAppServer.getInstance().getIntegerSettingValue("USEREPLPURCHREQPRIORITY");
        } catch (Exception e) {
            useReplPurchreqPriority = 0;
            ExceptionHandler.handleWithLogOnly(e, "Error when reading system setting: " + "USEREPLPURCHREQPRIORITY");
        }
        return useReplPurchreqPriority;
    }

    /**
     * Cached after the first successful read, so the server is asked once per panel unless reading
     * fails.
     */
    private int getLimitedWoLineAccess() {
        if (isReadLimitedWoLineAccess) {
            return limitedWoLineAccess;
        }

        try {
            limitedWoLineAccess = ProxyAppServer.getInstance().getIntegerSettingValue("LIMITEDWOLINEACCESS");
            isReadLimitedWoLineAccess = true;
        } catch (Exception e) {
            limitedWoLineAccess = 0;
            ExceptionHandler.handleWithLogOnly(e, "Error when reading system setting: " + "LIMITEDWOLINEACCESS");
        }

        return limitedWoLineAccess;
    }

    /**
     * Creates a panel for components which shall be added to the toolbar.
     *
     * @see JABSTablePanel#createAddToolPanel()
     */
    protected void createAddToolPanel() {
        // Falls back to 2 decimals and an empty currency code when the business unit's country or
        // its default currency cannot be loaded; the exception is swallowed.
        ABSResourceBundle res = ABSResourceBundle.getBundle("Purchasing_Res");
        int decimals = 2;
        String currencyCode = "";
        try {
            Country country = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry();
            // The country is loaded again by its ID to read its default currency's decimals and
            // code.
            country = (Country) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(country.getID(), Country.class);
            decimals = country.getDefaultCurrency().getDecimals();
            currencyCode = country.getDefaultCurrency().getCode();
        } catch (Exception e) {
        }
        addToolPanel = new JPanel();

        lblTotalAmount = new JLabel();
        lblTotalAmount.setText(res.getString("lblTotalOrderAmount"));

        txtTotalAmount = new JABSRealTextField(15);
        txtTotalAmount.setFractionDigits(decimals);
        // Disabled so the total can only be changed by the code, never typed in.
        txtTotalAmount.setEnabled(false);

        txtCurrency = new JABSStringTextField();
        txtCurrency.setText(currencyCode);
        txtCurrency.setEnabled(false);

        addToolPanel.add(lblTotalAmount);
        addToolPanel.add(txtTotalAmount);
        addToolPanel.add(txtCurrency);
    }

    public void actionMarkAll() {
        // Selects every row from the first to the last model row, then refreshToolbar updates the
        // buttons for the new selection.
        table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
        refreshToolbar();
    }

    public void actionUnMarkAll() {
        // Leaves only the first row selected instead of clearing the selection.
        table.setRowSelectionInterval(0, 0);
        refreshToolbar();
    }


    /**
     * The two mark buttons are only created when LIMITEDWOLINEACCESS is 1; otherwise they stay
     * null, and every other use of them checks the same setting.
     */
    protected void createActionsAndButtons() {
        super.createActionsAndButtons();
        res = ABSResourceBundle.getBundle("Purchasing_Res");
        if (getLimitedWoLineAccess() == 1) {
            btnMarkAll = new JABSButton(true);

            btnMarkAll.setText(res.getString("btnMark_all"));
            btnMarkAll.setToolTipText(res.getString("btnMark_all") + " (Ctrl+A)");
            btnMarkAll.setTABTraverseable(false);
            btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));

            AbstractAction markAllAction = new AbstractAction("markall") {
                public void actionPerformed(ActionEvent evt) {
                    actionMarkAll();
                }
            };
            // The final true binds Ctrl+A to key release, and WHEN_IN_FOCUSED_WINDOW makes it work
            // while any component of the window has focus.
            btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK, true), "markall");
            btnMarkAll.getActionMap().put(markAllAction.getValue(AbstractAction.NAME), markAllAction);

            btnMarkAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    actionMarkAll();
                }
            });

            btnUnMarkAll = new JABSButton(true);

            btnUnMarkAll.setText(res.getString("btnUnmark_all"));
            btnUnMarkAll.setToolTipText(res.getString("btnUnmark_all") + " (Ctrl+U)");
            btnUnMarkAll.setTABTraverseable(false);
            btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));

            AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {
                public void actionPerformed(ActionEvent evt) {
                    actionUnMarkAll();
                }
            };
            // Ctrl+U is bound the same way as Ctrl+A, firing on key release anywhere in the
            // window.
            btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK, true), "unmarkall");
            btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(AbstractAction.NAME), unmarkAllAction);

            btnUnMarkAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    actionUnMarkAll();
                }
            });
        }

    }

    protected ArrayList getButtonsToolBarSpecial() {
        ArrayList tbList = new ArrayList();
        // Matches the condition in createActionsAndButtons, so null buttons are never added to the
        // toolbar.
        if ( getLimitedWoLineAccess() == 1) {
            tbList.add(btnMarkAll);
            tbList.add(btnUnMarkAll);
        }
        return tbList;
    }

    public String getDeleteErrorMessage() {
        return res.getString("msgConfirmDeletePR");
    }

    /**
     * Allows the multi-row delete that deleteRecord performs over the whole selection.
     */
    public boolean isAllowedDeleteMultipleRows() {
        return true;
    }

    protected void refreshToolbar() {
        super.refreshToolbar();
        // Runs after the base refresh, so the delete button stays hidden unless
        // LIMITEDWOLINEACCESS is 1.
        if(getLimitedWoLineAccess() != 1) {
            btnDelete.setVisible(false);
        }
    }
}
