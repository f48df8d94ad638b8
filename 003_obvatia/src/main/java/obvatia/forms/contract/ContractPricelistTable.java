/*
 * Swing table panel that lists the general price lists connected to the parent contract and lets
 * the user connect, modify, end-date or remove, delete and disconnect them. getCollection asks the
 * contract manager for the contract's price lists, passing the "only show active" checkbox state
 * as a condition, and populate(ArrayList) filters the rows again on the client by end date.
 * createActionsAndButtons reads two server settings that decide whether the delete and disconnect
 * buttons exist at all, and getButtonsToolBarSpecial then adds only the buttons that were created.
 * valueChanged recomputes every button's enabled state from the access level, the rights passed to
 * setPLAuth, the contract status, the ratification module and the selected row. It runs on each
 * selection change and after each toolbar refresh. The connect and disconnect dialogs are created
 * on first use, reused, and destroyed in actionDestroy, while openDialog builds a new
 * ContractPriceListDialog each time it is called.
 */
package obvatia.forms.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.forms.customer.JConnectGeneralPriceList;
import obvatia.forms.customer.JDisconnectGeneralPriceList;
import obvatia.forms.customer.JGenericPriceList;
import obvatia.models.customer.ContractPricelistTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSDeleteButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This panel allows to add a new contract price list or change the existing ones.
 */
public class ContractPricelistTable extends JABSTablePanel
        implements ListSelectionListener {

    /**
     * Shared resource bundle for labels and messages. The hooks below null-check it or reload it
     * because they can run from the superclass constructor, before this field initializer has run.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
    protected JABSButton btnAddPriceList;
    protected JABSButton btnRemove;
    protected JABSButton btnDeletePriceList;
    protected JABSButton btnDisconnectPriceList;
    private Action actionRemove;
    private DeletePriceListAction actionDeletePriceList;
    private DisconnectPriceListAction actionDisconnectPriceList;
    private ConnectPriceListDialog dialogConnect;
    private DisconnectPriceListDialog dialogDisconnect;
    /**
     * Set once in the constructor from the plant's module list. It only controls whether create()
     * reloads the saved price list to compare its code.
     */
    private boolean hasMasterAccountManagementModule;
    /**
     * Set through setPLAuth and read by valueChanged. Both this field and usergroup keep their
     * defaults until setPLAuth is called.
     */
    private boolean isAuthRightsPricelist;
    private UserGroup usergroup;
    protected JCheckBox cbOnlyShowActive;
    /**
     * Server settings read in createActionsAndButtons. Only the value 1 creates the matching
     * button. If reading the settings fails, both stay 0 and neither button is created.
     */
    private int allowDeletePriceList;
    private int allowDisconnectPriceList;
    /**
     * Makes isRatificationUserAllowed check the user's ratification authorization. When this is
     * false, that check always passes.
     */
    private boolean hasPriceRatification;

    /**
     * Create a ContractPricelistTable.
     *
     * @param parentDataEntryForm the form that contains this panel
     */
    public ContractPricelistTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 107);
        // By this point the superclass constructor has already run the hooks of this class, so
        // table and cbOnlyShowActive exist and can be configured here.
        this.setTitle(res.getString("titleContractPriceLists"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
        // Toggling the checkbox reloads the table with the current selection criteria, so both the
        // server condition and the client-side filter follow the new state.
        cbOnlyShowActive.addItemListener(new MyItemListener());
        // Each selection change runs valueChanged, which keeps the toolbar buttons in step with
        // the selected row.
        table.getSelectionModel().addListSelectionListener(this);
        try {
            // If the module lookup fails, the error is only logged and the flag stays false.
            this.hasMasterAccountManagementModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        try {
            this.hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
    }

    /**
     * Set the rights for the user in the price lists panel.
     *
     * @param boolean isAuthRightsPricelist the right of the user in the user
     * group to modify a price list
     * @param UserGroup ug the user group of the user
     */
    public void setPLAuth(boolean isAuthRightsPricelist, UserGroup ug) {
        // This does not refresh the buttons itself. The new rights take effect on the next
        // selection change or toolbar refresh.
        this.isAuthRightsPricelist = isAuthRightsPricelist;
        this.usergroup = ug;
    }

    /**
     * Called by openDialog each time a record is opened. The dialog shares this panel's table
     * model, so it navigates the same rows.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        ContractPriceListDialog cpld = new ContractPriceListDialog(getAccessLevel(), tableModel);
        return cpld;
    }

    /**
     * After the base close handling, destroys the price list dialog's presentation object and then
     * lets the parent contract form recheck its price list table against the contract's general
     * price list. Failures in the recheck are only logged.
     */
    public void dialogClosed() {
        super.dialogClosed();
        if ((getDataEntryFormIC() != null) && (getDataEntryFormIC() instanceof ContractPriceListDialog)
                && (((ContractPriceListDialog) getDataEntryFormIC()).getPresentationObject() != null)) {
            ((ContractPriceListDialog) getDataEntryFormIC()).getPresentationObject().actionDestroy();
        }
        try {
            if ((getParentPresentationObject() != null) && (getParentPresentationObject().getCurrentObject() != null)) {
                ((JContract) getParentPresentationObject()).checkPriceListTable(((Contract) getParentPresentationObject().getCurrentObject()).getContractGeneralPricelist());
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Six columns in model order. Column 1 is 320 pixels wide and the rest are 75, so the column
     * count must match ContractPricelistTable model.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 320));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        return tcm;
    }

    protected IABSTableModel initTableModel() {
        return new ContractPricelistTableModel();
    }

    /**
     * A null criteria object is replaced with an empty one, so populate() with no criteria still
     * gets the active-only condition. Without a parent contract there is nothing to query, and
     * null is returned.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        if (conditions == null) {
            conditions = new SelectionCriteria();
        }

        // The checkbox state goes in as the condition value, so the server-side filter always
        // matches what the checkbox shows.
        conditions.addCondition("ActivePriceListCond", 1, cbOnlyShowActive.isSelected(), 9);
        if (getParentObject() != null) {
            return ProxyAppServer.getInstance().getContractMgr().getContractPriceLists(conditions, ((Contract) getParentObject()).getID());
        } else {
            return null;
        }
    }

    public void deleteRecord(long id) throws Exception {
        Contract contract = (Contract) getParentObject();
    }

    /**
     * Passes null criteria down the base populate chain, so getCollection builds fresh criteria
     * holding only the active-only condition.
     */
    public void populate() {
        super.populate(null);
    }

    /**
     * When the checkbox is set, a row is kept only if it has a contract price list whose end date
     * is today or later. For example, an end date of yesterday compares below 0 and the row is
     * dropped. Rows with no contract price list are always dropped under this filter.
     */
    public void populate(ArrayList data) {
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        if (cbOnlyShowActive.isSelected()) {
            data = (ArrayList) data.stream().filter(
                    d -> ((GeneralPriceList) d).getContractPriceList() != null
                            && ABSUtil.compareSQLDates(((GeneralPriceList) d).getContractPriceList().getEndDate(), new Date(System.currentTimeMillis())) >= 0
            ).collect(Collectors.toList());
        }
        poChildTM.populate(data);
    }

    /**
     * Builds the extra tool panel, which holds only the active-only checkbox. The constructor
     * attaches its listener afterwards.
     */
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        if (res == null) {
            res = ABSResourceBundle.getBundle("Contract_Res");
        }
        cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_Show_Active"));
        addToolPanel.add(cbOnlyShowActive);
    }

    /**
     * Builds the special toolbar group: the add price list button first, then the delete and
     * disconnect buttons only if createActionsAndButtons created them. That method must therefore
     * run before this one.
     */
    protected ArrayList getButtonsToolBarSpecial() {
        res = ABSResourceBundle.getBundle("Contract_Res");
        btnAddPriceList = new JABSButton(true);
        btnAddPriceList.setText(res.getString("btnAddGeneralPriceList_Text"));
        btnAddPriceList.setToolTipText(res.getString("btnAddGeneralPriceList_Text"));
        btnAddPriceList.setTABTraverseable(false);
        btnAddPriceList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/addpricelist.gif"));
        // The add price list button opens the connect dialog, not the standard add dialog.
        btnAddPriceList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionConnectPriceListToContract();
            }
        });
        ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
        listToolBar.add(btnAddPriceList);
        if (btnDeletePriceList != null) {
            listToolBar.add(btnDeletePriceList);
        }
        if (btnDisconnectPriceList != null) {
            listToolBar.add(btnDisconnectPriceList);
        }
        return listToolBar;
    }

    /**
     * Creates the remove button and, depending on the server settings, the delete and disconnect
     * buttons, each linked to its own action with the Delete key as accelerator.
     */
    protected void createActionsAndButtons() {
        super.createActionsAndButtons();
        if (res == null) {
            res = ABSResourceBundle.getBundle("Contract_Res");
        }
        try {
            allowDeletePriceList = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWDELETEPRICELIST");
            allowDisconnectPriceList = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWDISCONNECTPRICELIST");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        btnRemove = new JABSDeleteButton(true);
        actionRemove = new RemoveAction();
        this.linkActionToButton(actionRemove, btnRemove, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
        // With deletion allowed, the remove button is relabeled with the end-date text and a
        // separate delete button is created. Otherwise the remove button keeps the remove text and
        // no delete button exists.
        if (allowDeletePriceList == 1) {
            btnRemove.setText(res.getString("btnEndDate_Text"));
            btnRemove.setToolTipText(res.getString("btnEndDate_Text"));
            /*Delete Price List*/
            btnDeletePriceList = new JABSDeleteButton(true);
            btnDeletePriceList.setText(res.getString("btnDeletePriceList_Text"));
            btnDeletePriceList.setToolTipText(res.getString("btnDeletePriceList_Text"));
            actionDeletePriceList = new DeletePriceListAction();
            this.linkActionToButton(actionDeletePriceList, btnDeletePriceList, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
        } else {
            btnRemove.setText(res.getString("btnRemove_Text"));
            btnRemove.setToolTipText(res.getString("btnRemove_Text"));
            btnDeletePriceList = null;
        }

        // The disconnect button exists only when the setting is exactly 1. Otherwise the field is
        // cleared, so later null checks skip it.
        if (allowDisconnectPriceList == 1) {
            //Disconnect Price List
            btnDisconnectPriceList = new JABSDeleteButton(true);
            btnDisconnectPriceList.setText(res.getString("btnDisconnectPriceList_Text"));
            btnDisconnectPriceList.setToolTipText(res.getString("btnDisconnectPriceList_Text"));
            actionDisconnectPriceList = new DisconnectPriceListAction();
            this.linkActionToButton(actionDisconnectPriceList, btnDisconnectPriceList, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
        } else {
            btnDisconnectPriceList = null;
        }

    }

    public class RemoveAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            actionRemovePriceListToContract();
        }
    }

    public class DeletePriceListAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            actionDeletePriceListToContract();
        }
    }

    public class DisconnectPriceListAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            actionDisconnectPriceListToContract();
        }
    }

    /**
     * Picks the standard buttons by bits of currentConfig: 1 adds, 2 modifies, 0x100 refreshes, 8
     * duplicates. The remove button is always included. For example, currentConfig 0x103 gives
     * add, modify, remove and refresh.
     */
    protected ArrayList getButtonsToolBarStandard() {
        ArrayList<JABSButton> tbList = new ArrayList<JABSButton>();
        if ((currentConfig & 1) != 0) {
            tbList.add(btnAdd);
        }
        if ((currentConfig & 2) != 0) {
            tbList.add(btnModify);
        }

        tbList.add(btnRemove);

        if ((currentConfig & 0x100) != 0) {
            tbList.add(btnRefresh);
        }
        if ((currentConfig & 8) != 0) {
            tbList.add(btnDuplicate);
        }
        return tbList;
    }

    /**
     * The remove button opens the reusable disconnect dialog in mode 2. The parent contract and
     * access level are copied into it on every call, so a dialog reused from an earlier call sees
     * the current contract. The wait cursor is always reset in finally.
     */
    private void actionRemovePriceListToContract() {
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (this.dialogDisconnect == null) {
                this.dialogDisconnect = new DisconnectPriceListDialog(getAccessLevel(), tableModel);
            }
            this.dialogDisconnect.setParentObject(getParentObject());
            this.dialogDisconnect.setAccessLevel(getAccessLevel());
            this.dialogDisconnect.actionOpen(2, this, this.getParentPresentationObject());
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), this.getParentFrame());
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Same pattern as the remove button, but opens the reusable connect dialog in mode 1 with the
     * same parent contract and access level.
     */
    private void actionConnectPriceListToContract() {
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (this.dialogConnect == null) {
                this.dialogConnect = new ConnectPriceListDialog(getAccessLevel(), tableModel);
            }
            this.dialogConnect.setParentObject(getParentObject());
            this.dialogConnect.setAccessLevel(getAccessLevel());
            this.dialogConnect.actionOpen(1, this, this.getParentPresentationObject());
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), this.getParentFrame());
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Deletes the selected price list after two server checks. If customers use it, the deletion
     * is refused with an error message. If prices are defined in it, the user must confirm. Then
     * the contract price list and the general price list are deleted together and the table is
     * reloaded. A server failure at any step is handled and stops the deletion.
     */
    private void actionDeletePriceListToContract() {
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            int row = this.table.getSelectedRow();
            int modelRow = this.table.convertViewRowToModelRow(row);
            if (modelRow == -1) {
                return;
            }
            GeneralPriceList gpl = (GeneralPriceList) getTableModel().getObjectAt(modelRow);
            boolean pricelistIsInUse = false;
            // Rows without a contract price list fall through without any message or change.
            if ((gpl != null) && (gpl.getContractPriceList() != null)) {
                try {
                    pricelistIsInUse = ProxyAppServer.getInstance().getContractMgr().isPriceListInUseByCustomers(gpl.getID(), gpl.getPriceType());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                if (pricelistIsInUse) {
                    JOptionPane.showMessageDialog(this, res.getString("msgPricelistInUse"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                boolean arePricesDefinedInPriceList = false;
                try {
                    arePricesDefinedInPriceList = ProxyAppServer.getInstance().getContractMgr().arePricesDefinedForPriceList(gpl.getID(), gpl.getPriceType());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                if (arePricesDefinedInPriceList) {
                    if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgPricesDefinedInPriceList"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION)) {
                        return;
                    }
                }

                try {
                    ProxyAppServer.getInstance().getContractMgr().deletePriceListFromContractAndGeneralPriceList(gpl.getContractPriceList().getID(), gpl.getID());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                SelectionCriteria sc = getCurrentSelectionCriteria();
                populate(sc);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), this.getParentFrame());
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Asks for confirmation before the selection is even checked, so declining leaves everything
     * as it was. On success, the server disconnects the row's price list from the contract and the
     * table is reloaded with the current criteria.
     */
    private void actionDisconnectPriceListToContract() {

        int op = JOptionPane.showConfirmDialog(this, res.getString("msgDisconnectPriceList"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
        if (op != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            int row = this.table.getSelectedRow();
            int modelRow = this.table.convertViewRowToModelRow(row);
            if (modelRow == -1) {
                return;
            }
            GeneralPriceList gpl = (GeneralPriceList) getTableModel().getObjectAt(modelRow);
            if ((gpl != null) && (gpl.getContractPriceList() != null)) {
                ProxyAppServer.getInstance().getContractMgr().disconnectPriceListFromContract(gpl.getID(), gpl.getContractPriceList().getID(), gpl.getPriceType());
                SelectionCriteria sc = getCurrentSelectionCriteria();
                populate(sc);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Called with null from refreshToolbar, so the event argument is never read. The early return
     * further down leaves only the contract-level rules in force when no row is selected.
     */
    public void valueChanged(ListSelectionEvent e) {
        boolean isContractApproved = false;
        String contractCode = "";
        // Both buttons start disabled on each call; remove is enabled again below only when a row
        // is selected and access level is 0, add price list regardless of the selection.
        btnRemove.setEnabled(false);
        btnAddPriceList.setEnabled(false);
        if (getParentPresentationObject() != null) {
            Contract contract = (Contract) getParentPresentationObject().getObject();
            if ((contract != null) && (contract.getStatus() != null)) {
                //If the contract is approved, the users need to do the ratification process.
                isContractApproved = "20".equals(contract.getStatus().getCode());
                contractCode = contract.getCode();
            }
        }
        // The standard add button needs access level 0 and price list rights. On an approved
        // contract it also needs isRatificationUserAllowed.
        if (btnAdd != null) {
            btnAdd.setEnabled(
                    getAccessLevel() == 0 && isAuthRightsPricelist && (!isContractApproved || isRatificationUserAllowed())
            );
        }
        if (btnDisconnectPriceList != null) {
            btnDisconnectPriceList.setEnabled(false);
        }
        if (btnDeletePriceList != null) {
            btnDeletePriceList.setEnabled(false);
        }

        // This is true when a parent form exists and its mode is anything other than 3. Mode 3 is
        // also the mode openDialog uses when it opens a record read-only.
        boolean parentInModify = (getParentPresentationObject() != null)
                && (getParentPresentationObject().getMode() != 3);

        // The add price list button also needs the parent JContract's allow-not-agreed setting to
        // be selected. A parent of any other type leaves sel false, so the button stays disabled.
        if (btnAddPriceList != null) {
            boolean sel = false;
            if ((getParentPresentationObject() != null)
                    && (getParentPresentationObject() instanceof JContract)) {
                sel = ((JContract) getParentPresentationObject()).isAllowNotAgreedPriceListsSelected();
            }
            btnAddPriceList.setEnabled(
                    sel && isAuthRightsPricelist && (getAccessLevel() == 0) && parentInModify
            );
        }

        // Row-dependent rules apply only at access level 0 with at least one row. Otherwise the
        // buttons keep the disabled states set above.
        if ((getAccessLevel() == 0) && (tableModel.getRowCount() != 0)) {
            int row = table.getSelectedRow();
            int modelRow = table.convertViewRowToModelRow(row);
            if (modelRow == -1) {
                return;
            }

            GeneralPriceList gpl = (GeneralPriceList) getTableModel().getObjectAt(modelRow);
            // The user may act on a row if they have price list rights and the row either has no
            // user group or belongs to the same group as the user.
            boolean flag = (isAuthRightsPricelist)
                    && ((gpl.getUserGroup() == null) || gpl.getUserGroup().equals(usergroup));
            // A row is active when its contract price list starts no later than today and ends no
            // earlier than today. For example, with a start date tomorrow, the start comparison
            // gives a value above 0 and isActive is false.
            boolean isActive = gpl.getContractPriceList() != null
                    && ABSUtil.compareSQLDates(gpl.getContractPriceList().getEndDate(), new java.util.Date(System.currentTimeMillis())) >= 0
                    && ABSUtil.compareSQLDates(gpl.getContractPriceList().getStartDate(), new java.util.Date(System.currentTimeMillis())) <= 0;

            // Without a contract price list, remove, duplicate, modify and disconnect all stay
            // disabled. The delete rule after this block still applies.
            if (gpl.getContractPriceList() == null) {

                if (btnRemove != null) {
                    btnRemove.setEnabled(false);
                }
                if (btnDuplicate != null) {
                    btnDuplicate.setEnabled(false);
                }
                if (btnModify != null) {
                    btnModify.setEnabled(false);
                }
                if (btnDisconnectPriceList != null) {
                    btnDisconnectPriceList.setEnabled(false);
                }
            } else {
                // Remove also needs the parent form outside mode 3, ratification clearance on
                // approved contracts, and a row code different from the contract's own code.
                if (btnRemove != null) {
                    btnRemove.setEnabled(
                        flag && (getAccessLevel() == 0) && parentInModify
                            && (!isContractApproved || isRatificationUserAllowed())
                            && !gpl.getCode().equals(contractCode)
                    );
                }
                if (btnDuplicate != null) {
                    btnDuplicate.setEnabled(
                            isAuthRightsPricelist && (getAccessLevel() == 0)
                                    && isActive && (!isContractApproved || isRatificationUserAllowed())
                    );
                }
                // Modify additionally requires the row's usage to equal 1. openDialog relies on
                // this button's state to decide between editing and read-only opening.
                if (btnModify != null) {
                    btnModify.setEnabled(
                        flag && (getAccessLevel() == 0) && (!isContractApproved || isRatificationUserAllowed()) && !gpl.getCode().equals(contractCode) && gpl.getUsage() == 1
                    );
                }
                // Disconnect is offered only for agreed contract price lists, under the same
                // user-group, access, parent-mode and contract-code rules as remove.
                if (btnDisconnectPriceList != null) {
                    btnDisconnectPriceList.setEnabled(
                            gpl.getContractPriceList().isAgreed() && flag
                                    && (getAccessLevel() == 0) && parentInModify && !gpl.getCode().equals(contractCode)
                    );
                }
            }
            // Delete checks only user-group rights, access level and the contract-code rule,
            // whether or not the row has a contract price list.
            if (btnDeletePriceList != null) {
                btnDeletePriceList.setEnabled(
                        flag && (getAccessLevel() == 0) && !gpl.getCode().equals(contractCode)
                );
            }
        }
    }

    /**
     * True when the ratification module is absent, or when the current user's ratification
     * authorization value is 0.
     */
    private boolean isRatificationUserAllowed() {
        return !hasPriceRatification || ProxyAppServer.getInstance().getSysUserProfile().getRatificationAuthorization() == 0;
    }

    protected void refreshToolbar() {
        super.refreshToolbar();
        // The base refresh may reset button states, so the row-based rules are applied again
        // afterwards.
        valueChanged(null);
    }

    /**
     * Dialog that connects a general price list to the contract through JConnectGeneralPriceList.
     * It is opened in mode 1 by the add price list button.
     */
    private class ConnectPriceListDialog extends JDataEntryDialog {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

        public ConnectPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true, false);
            setTitleForm(res.getString("titleConnectPriceList"));
            setTitle(res.getString("titleContractPriceList"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JConnectGeneralPriceList();
        }

        /**
         * After a successful save while the parent form is in mode 1, flags the saved child's
         * contract price list with 'V'. A failed save returns false and leaves the object
         * unchanged.
         */
        public boolean saveCurrentRecord() {
            boolean b = super.saveCurrentRecord();
            if (b) {
                if ((absPresentationObject != null) && (absPresentationObject.getParentPresObj() != null)) {
                    if (absPresentationObject.getParentPresObj().getMode() == 1) {
                        PersistentObject po = absPresentationObject.getCurrentObject();
                        if ((po != null) && (po instanceof IPOChild)) {
                            GeneralPriceList child = (GeneralPriceList) po;
                            child.getContractPriceList().setDbFlag('V');
                        }
                    }
                }
            }
            return b;
        }
    }

    /**
     * Reusable dialog behind the remove button. It uses the connect title and a save button
     * labeled as remove.
     */
    private class DisconnectPriceListDialog extends JDataEntryDialog {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

        public DisconnectPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true, false);
            setTitleForm(res.getString("titleConnectPriceList"));
            setTitle(res.getString("titleContractPriceList"));
            setbtnSaveText(res.getString("btnRemove_Text"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JDisconnectGeneralPriceList() {

                // Ignores the requested id and returns the table row at the dialog iterator's
                // current index. The dialog therefore shows the in-memory row, not a fresh server
                // copy.
                public PersistentObject load(long id) throws Exception {
                    return (PersistentObject) DisconnectPriceListDialog.this.tableModel
                            .getObjectAt(DisconnectPriceListDialog.this.iterator
                                    .getCurrentIndex());
                }
            };
        }

        /**
         * The res null check covers calls made during the superclass constructor, before this
         * class's field initializer has run.
         */
        public void setMode(int dialogMode) {
            super.setMode(dialogMode);
            if (res == null) {
                res = ABSResourceBundle.getBundle("Contract_Res");
            }
            setTextLabel(res.getString("titleRemoveContractPriceList"));
        }

        /**
         * Ignores the requested state and always enables the save and exit buttons.
         */
        public void enableSaveExitButtons(boolean enabled) {
            super.enableSaveExitButtons(true);
        }
    }

    /**
     * Data entry dialog that openDialog creates for adding, modifying or viewing a contract price
     * list. Its access level follows the panel's modify button.
     */
    public class ContractPriceListDialog extends JDataEntryDialog {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

        /**
         * Create a dialog to handle the contract price list.
         *
         * @param int accessLevel Access level.
         * @param IABSTableModel myModel Table model for this dialog.
         */
        public ContractPriceListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleContractPriceList"));
        }

        protected JABSPresentationObject createPresentationObject() {
            ContractPriceList cpl = new ContractPriceList();
            return new JContractPriceList(cpl);
        }

        /**
         * Maps the panel's modify button to an access level: enabled gives 0 and disabled gives 1.
         * Since valueChanged sets that button from the selected row, this makes each record
         * editable only where modify is allowed.
         */
        public void setAccessLevel() {
            int access = ContractPricelistTable.this.btnModify.isEnabled() ? 0 : 1;
            super.setAccessLevel(access);
        }

        /**
         * Each navigation override recomputes the access level after moving, so a read-only record
         * does not inherit the edit rights of the previous one.
         */
        public synchronized boolean actionFirst() {
            boolean result = super.actionFirst();
            setAccessLevel();
            return result;
        }

        public synchronized boolean actionLast() {
            boolean result = super.actionLast();
            setAccessLevel();
            return result;

        }

        public synchronized boolean actionNext() {
            boolean result = super.actionNext();
            setAccessLevel();
            return result;

        }

        public synchronized boolean actionPrevious() {
            boolean result = super.actionPrevious();
            setAccessLevel();
            return result;
        }
    }

    public JABSButton getModifyButton() {
        return btnModify;
    }

    public JABSButton getDuplicateButton() {
        return btnDuplicate;
    }

    public JABSButton getAddButton() {
        return btnAdd;
    }

    /**
     * Price list form used inside ContractPriceListDialog. It hides the product group, reports
     * itself as coming from a contract, and saves through the contract manager.
     */
    public class JContractPriceList extends JGenericPriceList {

        /**
         * Create a JContractPriceList
         *
         * @param cpl the contract price list used as data source.
         */
        public JContractPriceList(ContractPriceList cpl) {
            super(cpl);
            this.setVisibleProductGroup(false);
        }

        protected boolean isFromContract() {
            return true;
        }

        /**
         * Creates a new GeneralPriceList
         */
        public void create() throws Exception {
            // Before saving, links the contract price list to the parent contract and copies the
            // contract's end date. If that end date compares equal to the application maximum
            // date, the maximum date from ABSUtil is set instead.
            GeneralPriceList gpl = (GeneralPriceList) getCurrentObject();

            if (gpl.getContractPriceList() != null) {
                Contract contract = (Contract) getParentDataEntryForm().getParentObject();
                gpl.getContractPriceList().setContract(contract);
                if (ABSUtil.compareSQLDates(contract.getEndDate(), ABSUtil.getABSMaxDate()) == 0) {
                    gpl.getContractPriceList().setEndDate(ABSUtil.getABSMaxDate());
                } else {
                    gpl.getContractPriceList().setEndDate(contract.getEndDate());
                }
            }

            //The saved code may differ from the entered one, so it is shown.
            String initialCode = gpl.getCode();
            // The server stores both records in one call and returns the new general price list
            // id, which is written back into the object.
            gpl.setID(ProxyAppServer.getInstance().getContractMgr().addGeneralAndContractPriceList(gpl));
            
            if (ContractPricelistTable.this.hasMasterAccountManagementModule) {
                GeneralPriceList gplNew = (GeneralPriceList) ProxyAppServer.getInstance().getContractMgr().genericLoad(gpl.getID(), GeneralPriceList.class);
                String savedCode = gplNew.getCode();
                // When the stored code differs from the entered one, the user gets a warning and
                // the form's code field is updated to the stored value.
                if (!initialCode.equals(savedCode)) {
                    JOptionPane.showMessageDialog(this, ContractPricelistTable.this.res.getString("savedCode") + " " + savedCode, ContractPricelistTable.this.res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                    this.txtCode.setText(savedCode);
                }
            }
        }

        /**
         * Loads a general price list.
         *
         * @param long id General Price List ID.
         */
        public PersistentObject load(long id) throws Exception {
            PersistentObject po = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralPriceList.class);
            return po;
        }

        /**
         * Always passes, so no code type check blocks saving from this form.
         */
        public boolean checkCodeType() {
            return true;
        }

        /**
         * Marks the current General Price List for deletion.
         */
        public void remove() throws Exception {
            // Only flags the object with 'D'. No server call is made here.
            GeneralPriceList gpl = (GeneralPriceList) getCurrentObject();
            gpl.setDbFlag('D');
        }

        /**
         * Stores the current General Price List together with its contract
         * price list.
         *
         * @throws Exception if the data cannot be stored.
         */
        public void store() throws Exception {
            // Relinks the contract price list to the parent contract before the update, as create
            // does, but leaves the end date unchanged.
            GeneralPriceList gpl = (GeneralPriceList) getCurrentObject();
            if (gpl.getContractPriceList() != null) {
                Contract contract = (Contract) getParentDataEntryForm().getParentObject();
                gpl.getContractPriceList().setContract(contract);
            }
            ProxyAppServer.getInstance().getContractMgr().updateGeneralAndContractPriceList(gpl);
        }
    }

    /**
     * Adding is refused while the parent contract form is in mode 1, and the user is told to save
     * the contract first. Otherwise any previous dialog is destroyed and a new one is built and
     * opened.
     */
    protected void openDialog(int mode) throws Exception {
        if ((mode == 1) && (getParentPresentationObject() != null) && ((getParentPresentationObject().getMode() == 1))) {

            JOptionPane.showMessageDialog(this, res.getString("msgContractShouldBeSavedFirst_PriceList"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        } else {
            if (dataEntryDialog != null) {
                dataEntryDialog.actionDestroy();
                dataEntryDialog = null;
            }
            dataEntryDialog = createDataEntryDialog();
            dataEntryDialog.setParentObject(getParentObject());
            // Modes 1, 6 and 4 count as add modes and keep the requested mode and the panel's
            // access level. Any other mode with the modify button disabled opens in mode 3 with
            // access level 1. For example, mode 2 on a row that cannot be modified opens
            // read-only.
            boolean isAddMode = mode == 1 || mode == 6 || mode == 4;
            dataEntryDialog.setAccessLevel(
                    btnModify.isEnabled() || isAddMode ? getAccessLevel() : 1
            );
            dataEntryDialog.actionOpen(btnModify.isEnabled() || isAddMode ? mode : 3, this, getParentPresentationObject());
        }
    }

    /**
     * Reloads with the current criteria whenever the active-only checkbox changes, in either
     * direction.
     */
    private class MyItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent ie) {
            SelectionCriteria sc = getCurrentSelectionCriteria();
            populate(sc);
        }
    }

    /**
     * Destroys the two reusable dialogs, if they were ever created, before the base panel is
     * destroyed.
     */
    public boolean actionDestroy(boolean poolJPO) {
        if (this.dialogDisconnect != null) {
            this.dialogDisconnect.actionDestroy();
        }
        if (this.dialogConnect != null) {
            this.dialogConnect.actionDestroy();
        }
        return super.actionDestroy(poolJPO);
    }

}
