/*
 * Edit form for a single RagReason, showing its code, descriptions in the current and other
 * languages, a set of flags, an optional EasyCare charge choice and a dialogs tab. jbInit calls
 * initialize to create the widgets and then lays them out. mapObjectToScreen and mapScreenToObject
 * copy values between the RagReason and those widgets. load, store, create and remove pass the
 * object to the scan manager from ProxyAppServer. The charge-residual checkbox, the bypass
 * checkbox and the two EasyCare radio buttons depend on each other, both when values are mapped
 * and through listeners, and the dialogs table is saved after the RagReason itself.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.scan.RagReason;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.forms.garment.DialogsPerRagReasonTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRadioButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JRagReason extends JPOCodeMLDescription {
    ABSResourceBundle res;
    
    private JABSCheckBox cbActive;
    private JABSCheckBox cbChargeResidualValue;
    private JABSCheckBox cbAllowReissue;
    private JABSCheckBox cbProcessLostItems;
    private JABSCheckBox cbDefaultReasonUndoReceivePO;
    private JABSCheckBox cbORContentsItems;
    private JABSCheckBox cbByPassCustomerInsurance;
    private boolean isVisibleProcessListItems;
    private ButtonGroup buttonGroupChargeEasyCare;
    private JABSRadioButton[] rbChargeEasyCare;
    protected JTabbedPane tab;
    private DialogsPerRagReasonTable dialogsTable;

    /**
     * hasEasyCare decides whether the EasyCare radio panel is laid out and whether the
     * charge-insurance value is mapped in either direction; hasORS only controls whether the ORS
     * checkbox is visible.
     */
    @LicenseModuleAvailable(moduleCode = "EASYCARE")
    private boolean hasEasyCare;
    
    @LicenseModuleAvailable(moduleCode = "ORS")
    private boolean hasORS;

    public JRagReason() {
        setCurrentObject(new RagReason());
        setDescriptionLength(40);
    }

    protected void mapObjectToScreen(PersistentObject po) {
        RagReason ragreason = (RagReason) po;

        txtCode.setText(ragreason.getCode());
        txtDescription.setDescriptionObject(ragreason.getDescription(ABSSettings.getCurrentLanguage()));
        ArrayList foreignDesc = (ArrayList) ragreason.getForeignDescriptions(ABSSettings.getCurrentLanguage());
        descriptionsGrid.setAllDescriptions(foreignDesc);
        cbActive.setSelected(ragreason.isActive());
        cbChargeResidualValue.setSelected(ragreason.isChargeResidualValue());
        cbAllowReissue.setSelected(ragreason.isAllowReIssue());
        cbProcessLostItems.setSelected(ragreason.isProcessLostItems());
        cbDefaultReasonUndoReceivePO.setSelected(ragreason.isDefaultReasonUndoReceivePO());
        // A reason already marked as the default can only be changed in modes 1 and 4. For
        // example, in mode 2 a ticked default box is shown disabled, while an unticked one stays
        // editable.
        cbDefaultReasonUndoReceivePO.setEnabled( !ragreason.isDefaultReasonUndoReceivePO() || getMode() == 1 || getMode() == 4);
        cbORContentsItems.setSelected(ragreason.isOrContentsItems());
        cbByPassCustomerInsurance.setSelected(ragreason.isBypassCustomerInsurance());
        // Bypass is only editable when residual value is charged, matching the listener on
        // cbChargeResidualValue.
        cbByPassCustomerInsurance.setEnabled(ragreason.isChargeResidualValue());

        if (hasEasyCare) {
            // The EasyCare choice is enabled only when residual value is charged and insurance is
            // not bypassed. Values 1 and 0 map to the charge and no-charge buttons, and mode 1
            // leaves the current selection as it is.
            rbChargeEasyCare[0].setEnabled(cbChargeResidualValue.isSelected() && !cbByPassCustomerInsurance.isSelected());
            rbChargeEasyCare[1].setEnabled(cbChargeResidualValue.isSelected() && !cbByPassCustomerInsurance.isSelected());
            if (ragreason != null && getMode() != 1) {
                if (ragreason.getChargeResidualInsurance() == 1)
                    rbChargeEasyCare[0].setSelected(true);
                else
                    rbChargeEasyCare[1].setSelected(true);
            }
        }

        // The table is cleared first so rows from the previously shown object never remain. Modes
        // other than 1, 2 and 4 leave it empty, and a populate failure is reported without
        // stopping the form.
        dialogsTable.clearTable();
        try {
            if (2 == getMode())
                dialogsTable.populate(ragreason,false);
            else if ( (1 == getMode()) || (4 == getMode()) )
                dialogsTable.populate(ragreason,true);
        } catch (Exception ex){
            ExceptionHandler.handle(ex);
        }
    }


    protected void mapScreenToObject(PersistentObject po) {
        RagReason ragreason = (RagReason) po;
        ragreason.setCode(txtCode.getText());
        // The grid's list is set first and the current-language description is added afterwards,
        // so the value typed in the main field is included along with the others.
        ragreason.setAllDescriptions(descriptionsGrid.getAllDescriptions());
        ragreason.addDescription(txtDescription.getDescriptionObject());
        ragreason.setActive(cbActive.isSelected());
        ragreason.setChargeResidualValue(cbChargeResidualValue.isSelected());
        ragreason.setAllowReIssue(cbAllowReissue.isSelected());
        ragreason.setProcessLostItems(cbProcessLostItems.isSelected());
        ragreason.setDefaultReasonUndoReceivePO(cbDefaultReasonUndoReceivePO.isSelected());
        ragreason.setOrContentsItems(cbORContentsItems.isSelected());
        ragreason.setBypassCustomerInsurance(cbByPassCustomerInsurance.isSelected());

        if (hasEasyCare) {
            // The result is 1 only when the charge button is selected and residual value is
            // charged. For example, the charge button with residual unticked stores 0. Without
            // EasyCare the stored value is not touched.
            if (rbChargeEasyCare[0].isSelected() && cbChargeResidualValue.isSelected())
                ragreason.setChargeResidualInsurance(1);
            else
                ragreason.setChargeResidualInsurance(0);
        }

    }

    public PersistentObject load(long oID) throws Exception {
        return ProxyAppServer.getInstance().getScanMgr().genericLoad(oID, RagReason.class);
    }

    public void store() throws Exception {
        RagReason rr = (RagReason) getCurrentObject();
        ProxyAppServer.getInstance().getScanMgr().genericUpdate(getCurrentObject());
        // Dialogs are saved under the RagReason's ID after the update has gone through.
        dialogsTable.actionSave(rr.getID());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by genericCreate is set on the object before the dialogs are saved,
        // because the dialogs are saved against the new RagReason.
        po.setID(ProxyAppServer.getInstance().getScanMgr().genericCreate(po));
        dialogsTable.saveRagReasonDialogs((RagReason) po);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getScanMgr().genericDelete(getCurrentObject().getID(), RagReason.class);
    }


    protected void initialize() {
        // The bundle is loaded before anything else so that every caption below can be read from
        // it. txtCode and txtDescription are only configured after super.initialize().
        res = ABSResourceBundle.getBundle("RagReason_Res");
        super.initialize();
        txtDescription.setNoOfChars(40);
        txtCode.setNoOfChars(6);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        cbActive = new JABSCheckBox();
        cbActive.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cbActive.setNotNull(true);
        cbActive.setText(res.getString("cbActive_Text"));

        cbChargeResidualValue = new JABSCheckBox();
        cbChargeResidualValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cbChargeResidualValue.setNotNull(true);
        cbChargeResidualValue.setText(res.getString("cbChargeResidualValue_Text"));
        // rbChargeEasyCare and cbByPassCustomerInsurance are assigned further down in this method.
        // The listener only reads them when it fires. Unticking the box resets the choice to "not
        // charge" and clears bypass, so no charge setting stays active without a residual charge.
        cbChargeResidualValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                rbChargeEasyCare[0].setEnabled(cbChargeResidualValue.isSelected());
                rbChargeEasyCare[1].setEnabled(cbChargeResidualValue.isSelected());
                cbByPassCustomerInsurance.setEnabled(cbChargeResidualValue.isSelected());

                if (!cbChargeResidualValue.isSelected()) {
                    rbChargeEasyCare[1].setSelected(true);
                    cbByPassCustomerInsurance.setSelected(false);
                }

            }

        }

        );

        cbAllowReissue = new JABSCheckBox();
        cbAllowReissue.setText(res.getString("cbAllowReissue"));

        cbProcessLostItems = new JABSCheckBox();
        cbProcessLostItems.setText(res.getString("cbProcessLostItems"));

        cbDefaultReasonUndoReceivePO = new JABSCheckBox();
        cbDefaultReasonUndoReceivePO.setText(res.getString("cbDefaultForUndo"));

        cbORContentsItems = new JABSCheckBox();
        cbORContentsItems.setText(res.getString("cbORContentsItems"));
        if(hasORS)
            cbORContentsItems.setVisible(true);
        else
            cbORContentsItems.setVisible(false);

        // The checkbox is shown if either setting is active. For example, values 0 and -1 still
        // show it, because any non-zero grace period counts.
        isVisibleProcessListItems = ProxyAppServer.getInstance().getIntegerSettingValue("PROCESSLOSSINSETTLEMENT") > 0
                || ProxyAppServer.getInstance().getIntegerSettingValue("WEEKSLOSSGRACEPERIOD") != 0;

        // The group makes the two EasyCare radio buttons mutually exclusive. Index 0 means charge
        // and index 1 means no charge, which is the order the mapping methods rely on.
        buttonGroupChargeEasyCare = new ButtonGroup();
        rbChargeEasyCare = new JABSRadioButton[2];
        rbChargeEasyCare[0] = new JABSRadioButton();
        rbChargeEasyCare[0].setText(res.getString("lblChargeForEasyCare"));
        buttonGroupChargeEasyCare.add(rbChargeEasyCare[0]);

        cbByPassCustomerInsurance = new JABSCheckBox();
        cbByPassCustomerInsurance.setText(res.getString("lblByPassCustomerInsurance"));

        rbChargeEasyCare[1] = new JABSRadioButton();
        rbChargeEasyCare[1].setText(res.getString("lblNotChargeForEasyCare"));
        buttonGroupChargeEasyCare.add(rbChargeEasyCare[1]);

        // Bypassing insurance disables the EasyCare choice. Without EasyCare, both buttons stay
        // disabled. Ticking bypass also selects the charge button.
        cbByPassCustomerInsurance.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rbChargeEasyCare[0].setEnabled(hasEasyCare && !cbByPassCustomerInsurance.isSelected());
                rbChargeEasyCare[1].setEnabled(hasEasyCare && !cbByPassCustomerInsurance.isSelected());
                rbChargeEasyCare[0].setSelected(cbByPassCustomerInsurance.isSelected());
            }
        }
        );

        tab = new JTabbedPane();
        dialogsTable = new DialogsPerRagReasonTable(this);

    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        // idx counts layout rows. Code takes row 1 and description row 2, and the second panel
        // continues from row 3.
        int idx = 1;

        //Code/Description

        gridBagPanel.addComponent(lblCode, idx, 1);
        gridBagPanel.addComponent(txtCode, idx++, 2, 2, 1);
        gridBagPanel.addComponent(lblDescription, idx, 1);
        gridBagPanel.addComponent(txtDescription, idx++, 2, 3, 1);

        ABSGridBagPanel gridBagPanel1 = new ABSGridBagPanel();

        gridBagPanel1.addComponent(cbActive, idx++, 2, 2, 1);

        // Charge residual and bypass share row 4, in different columns, because idx is only
        // advanced on the second call.
        gridBagPanel1.addComponent(cbChargeResidualValue, idx, 2, 2, 1);

        gridBagPanel1.addComponent(cbByPassCustomerInsurance, idx++, 4, 2, 1);

        // Both branches advance idx by two, from row 5 to row 7, so the rows below line up whether
        // or not the EasyCare panel is shown.
        if (hasEasyCare) {
            ABSGridBagPanel panelEasyCare = new ABSGridBagPanel(new Insets(0, 2, 0, 2));
            panelEasyCare.addComponent(rbChargeEasyCare[0], 0, 1);
            panelEasyCare.addComponent(rbChargeEasyCare[1], 1, 1);

            gridBagPanel1.addAnchoredComponent(panelEasyCare, idx++, 3, 10);
            idx++;
        } else {
            idx += 2;
        }

        gridBagPanel1.addComponent(cbAllowReissue, idx++, 2, 2, 1);

        if (isVisibleProcessListItems)
            gridBagPanel1.addComponent(cbProcessLostItems, idx++, 2, 2, 1);

        gridBagPanel1.addComponent(cbDefaultReasonUndoReceivePO, idx++, 2, 2, 1);
        gridBagPanel1.addComponent(cbORContentsItems, idx++, 2, 2, 1);

        // The foreign-description grid is only added when more than one language is configured.
        // Clearing its preferred size lets the layout size it.
        if (ABSSettings.getAllConfiguredLanguages().size() > 1) {
            descriptionsGrid.setPreferredSize(null);
            gridBagPanel1.addFilledComponent(descriptionsGrid, idx++, 1, 5, 2, 1);
        }

        JPanel panelForPage1 = new JPanel(new BorderLayout());
        panelForPage1.add(gridBagPanel1, BorderLayout.CENTER);
        tab.addTab(res.getString("General"), panelForPage1);
        tab.addTab(res.getString("Dialogs"), dialogsTable);

        // The tab pane is placed at row 4 of the outer panel, below the code and description rows.
        gridBagPanel.addFilledComponent(tab, 4, 1, 6, 4, 1);
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }
}
