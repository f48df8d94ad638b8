/*
 * Shows a dialog that takes a list of unique items marked for return to stock or rag and processes
 * them as one batch. initializeMainPanel builds the batch panel and adds a rag reason combo.
 * setDtoUIList must then supply the items. The Process button starts disabled and follows whether
 * both the reason combo and the rag reason combo have a selection. On OK, items with no action get
 * the panel's default action. Items with action 3 go to a work order wizard, and the rest are
 * ragged in a single server call. The parent table is cleared either here or by the wizard when
 * its own OK succeeds.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;

/**
 * Dialog for processing unique items for Return to Stock or Rag.
 * The dialog contains combo boxes for selecting reason code for Return to Stock
 * and Rag reason.
 */
public class ReturnToStockRagItemsDlg extends ABSSelectionDialog {

    private static final long serialVersionUID = 1L;

    private transient ABSResourceBundle res;

    private JLabel lblRagReason;
    private RagReasonComboBox cmbRagReason;
    /**
     * Items to process, as set through setDtoUIList. actionOk changes these objects in place when
     * it fills in missing return actions.
     */
    private List<DTOUniqueItemReturnToStock> dtoUIList;
    /**
     * Wizard opened for action 3 items. Its anonymous subclass clears parentTable itself when its
     * OK succeeds.
     */
    private WOWizardReturnToStockInBatchDlg wowForm;

    private Frame parentFrame;
    /**
     * Table whose rows are all removed once processing finishes. Only the five-argument
     * constructor sets it, so the no-argument constructor leaves it null.
     */
    private JABSTablePanel parentTable;

    public ReturnToStockRagItemsDlg() {
        super();
    }

    public ReturnToStockRagItemsDlg(Frame frame, boolean showImediately, boolean modal, String title,
            JABSTablePanel parentTable) {
        super(frame, showImediately, modal, title);
        this.parentFrame = frame;
        this.parentTable = parentTable;
    }

    @Override
    public boolean actionOk() {

        // The action selected on the panel becomes the fallback for every item whose own return
        // action is below 1.
        int defaultAction = ((ReturnToStockInBatchPanel) mainPanel).getBtnAction().getSelectedValue();

        for (DTOUniqueItemReturnToStock dtoUI : dtoUIList) {

            // An action below 1 means none was set. The default is written into the item itself,
            // so the list keeps it after this dialog closes.
            if (dtoUI.getReturnAction() < 1) {
                dtoUI.setReturnAction(defaultAction);
            }
        }

        // action 3 items go through the work order wizard
        ArrayList<DTOUniqueItemReturnToStock> dtoUIListForWO = dtoUIList.stream()
                .filter(dto -> dto.getReturnAction() == 3
                        || (dto.getReturnAction() < 1
                                && defaultAction == 3))
                .collect(Collectors.toCollection(ArrayList::new));

        // The wizard is shown before the server call for the other items, so it is already open if
        // that call fails.
        if (!dtoUIListForWO.isEmpty()) {
            actionOpenWOWizard(dtoUIListForWO);
        }

        // Example: with default 2 and item actions 0, 3 and 1, the loop gives 2, 3 and 1. The item
        // with 3 goes to the wizard, and the items with 2 and 1 are ragged here.
        List<DTOUniqueItemReturnToStock> dtoUIListNotForWO = dtoUIList.stream()
                .filter(dto -> dto.getReturnAction() != 3
                        || (dto.getReturnAction() < 1
                                && defaultAction != 3))
                .collect(Collectors.toCollection(ArrayList::new));

        // On a server failure the error is reported and, unless the wizard has already run, the
        // dialog stays open with the rows kept.
        if (!dtoUIListNotForWO.isEmpty()) {
            try {
                actionProcessUIList(dtoUIListNotForWO);
            } catch (ServerArchipelException e) {
                ExceptionHandler.handle(e);
                if (dtoUIListForWO.isEmpty()) {
                    return false;
                }
            }
        }

        // When the wizard was opened, clearing is left to its actionOk override, so the rows stay
        // until the wizard's OK succeeds.
        if (dtoUIListForWO.isEmpty()) {
            clearParentTable();
        }

        return true;
    }

    @Override
    public void actionCancel() {
        // mainPanel is null if initializeMainPanel has not run, and then only the superclass
        // cancel happens.
        if (mainPanel != null) {
            ((ReturnToStockInBatchPanel) mainPanel).clearComponents();
        }
        super.actionCancel();
    }

    @Override
    public void initializeMainPanel() throws Exception {

        res = ABSResourceBundle.getBundle("ReturnToStock_Res");

        mainPanel = new ReturnToStockInBatchPanel(2);
        ((ReturnToStockInBatchPanel) mainPanel).init();

        lblRagReason = new JLabel();
        lblRagReason.setText(res.getString("lblRagReason_Text"));
        cmbRagReason = RagReasonComboBox.createComboBox(true, "ReturnToStockOrRagInBatch");
        cmbRagReason.setPreferredSize(new Dimension(150, 19));
        cmbRagReason.setNotNull(true);
        lblRagReason.setLabelFor(cmbRagReason);
        // With exactly one rag reason, it is preselected and the combo is disabled, so the user
        // has no choice. With two or more, the user must pick one. With none, nothing can be
        // selected and Process stays disabled.
        cmbRagReason.setAutoSelectFirstRow(cmbRagReason.getItemCount() == 1);
        cmbRagReason.setEnabled(cmbRagReason.getItemCount() > 1);

        mainPanel.addComponent(lblRagReason, 1, 1);
        mainPanel.addFilledComponent(cmbRagReason, 1, 2, 5, 1,
                GridBagConstraints.HORIZONTAL);

        btnOk.setText(res.getString("btnProcess"));
        btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
        // Stays disabled until enableProcessButton finds both reasons selected.
        btnOk.setEnabled(false);

        // Must come last because it needs both the panel's reason combo and cmbRagReason created
        // above.
        addActionListeners();
    }

    public void setDtoUIList(List<DTOUniqueItemReturnToStock> dtoUIList) {
        // Requires initializeMainPanel to have run, since it casts and uses mainPanel. The
        // free-of-charge reason combo is shown only when at least one item is a free extra
        // garment.
        this.dtoUIList = dtoUIList;
        ((ReturnToStockInBatchPanel) mainPanel).setCmbReasonFreeChargeVisible(isCmbReasonFreeChargeVisible());
    }

    private boolean isCmbReasonFreeChargeVisible() {
        // True as soon as one item qualifies. An empty list gives false.
        return dtoUIList.stream().filter(ui -> isFreeExtraGarment(ui)).count() > 0;
    }

    private boolean isFreeExtraGarment(DTOUniqueItemReturnToStock ui) {
        // Only non-pool unique items carry the free extra garment flag. Any other item type counts
        // as not free.
        if (ui.getUniqueItem() instanceof UniqueItemNonPool) {
            UniqueItemNonPool uiNP = (UniqueItemNonPool) ui.getUniqueItem();
            return uiNP.isFreeExtraGarment();
        }
        return false;
    }

    public void addActionListeners() {
        ((ReturnToStockInBatchPanel) mainPanel).getCmbReason()
                .addActionListener(e -> enableProcessButton());
        ((ReturnToStockInBatchPanel) mainPanel).getCmbReason()
                .addItemListener(e -> enableProcessButton());
        cmbRagReason.addActionListener(e -> enableProcessButton());
        cmbRagReason.addItemListener(e -> enableProcessButton());
    }

    private void enableProcessButton() {

        // The flag is recomputed on every action or item event from either combo. A null selection
        // in either one disables Process again.
        boolean enable = cmbRagReason.getSelectedItem() != null
                && ((ReturnToStockInBatchPanel) mainPanel).getCmbReason()
                        .getSelectedItem() != null;
        btnOk.setEnabled(enable);
    }

    private void actionOpenWOWizard(ArrayList<DTOUniqueItemReturnToStock> dtoUIListForWO) {

        // This anonymous subclass links the wizard's successful OK to clearing this dialog's
        // parent table. An OK that returns false leaves the rows in place.
        wowForm = new WOWizardReturnToStockInBatchDlg(parentFrame) {
            @Override
            public boolean actionOk() {
                boolean actionOk = super.actionOk();
                if (actionOk) {
                    ReturnToStockRagItemsDlg.this.clearParentTable();
                }
                return actionOk;
            }
        };

        ReasonCode freeOfChargeReasonCode = null;
        // The free-of-charge combo may be absent, in which case the wizard receives a null reason
        // code.
        if (((ReturnToStockInBatchPanel) mainPanel).getCmbReasonFreeChrg() != null) {
            freeOfChargeReasonCode = (ReasonCode) ((ReturnToStockInBatchPanel) mainPanel)
                    .getCmbReasonFreeChrg().getSelectedItem();
        }

        // The wizard runs in rag mode with the same rag reason that the server batch uses.
        wowForm.setForRag(true);
        wowForm.setRagReason((RagReason) cmbRagReason.getSelectedItem());
        wowForm.show(dtoUIListForWO,
                (ReasonCode) ((ReturnToStockInBatchPanel) mainPanel).getCmbReason().getSelectedItem(),
                freeOfChargeReasonCode);
    }

    public void clearParentTable() {
        // Removes every row, including rows for items that were not processed because of a server
        // failure after the wizard ran.
        parentTable.getTableModel().removeAllRows();
    }

    private void actionProcessUIList(List<DTOUniqueItemReturnToStock> dtoUIListNotForWO)
            throws ServerArchipelException {

        try {
            // All non-work-order items are ragged in one server call with the single selected rag
            // reason. Errors are passed on to the caller.
            ProxyAppServer.getInstance().getScanMgr().ragUniqueItemInBatch(dtoUIListNotForWO,
                    (RagReason) cmbRagReason.getSelectedItem());
        } catch (ServerArchipelException e) {
            throw e;
        }
    }
}
