/*
 * Shows a dialog that collects options for connecting or disconnecting the emblem template of one
 * ProductListPerCustomer entry, then runs that job on the application server through the contract
 * manager's connectTemplateMethod. The upper fields only redisplay the entry's customer, product,
 * size, finishing method and emblem template. The editable choices are a connect/disconnect radio
 * group with its check boxes, a from/to department range, and a choice between one wearer function
 * and all of them. Two property change listeners enable, disable or clear the dependent controls
 * to match each radio group. actionOk validates the input and passes every choice to a daemon
 * worker thread. That thread opens a progress dialog with a callback channel and makes the remote
 * call, so the dialog returns before the server work ends and the thread reports any failure
 * itself.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerFunction;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.WearerFunctionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ConnectTemplateWizzardForm extends ABSSelectionDialog {
    /**
     * Assigned only in initializeMainPanel, which must therefore run before the constructor body
     * reads it. It has no initializer, so a value set during super(frame) is not overwritten when
     * this class's field initializers run.
     */
    ABSResourceBundle res;

    // GUI ELEMENTS
    private ABSRBBtnGroup rbGroupWearerFunction;
    private WearerFunctionComboBox cmbWearerFunction;
    /**
     * The entry whose template is processed. Its getters are null-checked in fillDefaults, so an
     * entry with nothing filled in still opens the dialog.
     */
    private ProductListPerCustomer plpc;
    /**
     * Shared with the worker thread. It is replaced each time a ConnectTemplateMethodThread is
     * built and read again in run and processFinished.
     */
    private JGenerationProgress progressDlg;
    private JABSCheckBox cbOverwriteExistingEmblem;
    private JABSCheckBox cbAddFlagForMissingEmblem;
    private Frame frame;
    private JABSRedisplayField txtCustomer;

    private JABSRedisplayField txtCustomerName;
    private JABSRedisplayField txtProduct;
    private JABSRedisplayField txtProductDesc;
    private JABSRedisplayField txtSize;
    private JABSRedisplayField txtSizeDesc;
    private JABSRedisplayField txtFinishingMethod;
    private JABSRedisplayField txtFinishingMethodDesc;
    private JABSRedisplayField txtEmblemTemplate;
    private JABSRedisplayField txtEmblemTemplateDesc;
    private JLabel lblCustomer_Text;
    private JLabel lblProduct_Text;
    private JLabel lblSize1;
    private JLabel lblFinishingMethod_Text;
    private JLabel lblEmblemTemplate_Text;
    private JABSFaddingLabel titleTemplateAction;
    private JABSFaddingLabel titleGeneral;
    private JLabel lblFromDepartment_Text;
    private JLabel lblToDepartment_Text;
    private JABSCheckBox cbRemoveFlagForMissingEmblem;
    private JLabel lblConnectTemplate;
    private JLabel lblDisconnectTemplate;
    public DepartmentComboBox cmbFromDepartment;
    public DepartmentComboBox cmbToDepartment;
    private ABSRBBtnGroup rbConnectTemplate;
    /**
     * Mirrors the connect radio group as actionOk last read it: value 1 gives true, any other
     * value gives false.
     */
    boolean isConnect;
    /**
     * Unlike the component fields, this one has an explicit initializer, so it is reset to null
     * after super(frame) returns. fillDefaults assigns the current language afterwards.
     */
    Language language = null;

    /**
     * Opens the dialog on the application's main frame with a freshly constructed entry, so every
     * header field stays empty unless that new entry already carries data.
     */
    public ConnectTemplateWizzardForm() {

        this(MainFrame.getInstance(), new ProductListPerCustomer());
    }

    public ConnectTemplateWizzardForm(Frame frame, ProductListPerCustomer plpc) {
        super(frame);
        // Depends on res having been filled by initializeMainPanel, because nothing else shown
        // assigns it.
        setTitle(res.getString("titleConnectTemplate"));
        this.plpc = plpc;
        this.frame = frame;
        fillDefaults();
    }

    /**
     * Resets every control to its starting state. It needs the components built in
     * initializeMainPanel to exist and the plpc field to be set first, which is why the
     * constructor calls it last.
     */
    private void fillDefaults() {
        // Value 2 is the "all wearer functions" option defined in WearerFunctionRBBtnGroup, so no
        // single function is required by default.
        rbGroupWearerFunction.setSelectedValue(2);
        cbOverwriteExistingEmblem.setSelected(false);
        cbAddFlagForMissingEmblem.setSelected(false);
        // The wearer function list is reloaded only for a known customer. It is then cleared in
        // either case, so no function starts out selected.
        if (plpc.getCustomer() != null) {
            cmbWearerFunction.refresh(plpc.getCustomer().getID());
        }
        cmbWearerFunction.clearField();
        language = ABSSettings.getCurrentLanguage();
        if (plpc.getCustomer() != null) {
            // The second argument marks the field as inactive. For customers it comes from
            // isDisplayInactive, while the other rows below use the negated active or defined
            // flags.
            txtCustomer.setText(String.valueOf(plpc.getCustomer().getNumber()), plpc.getCustomer().isDisplayInactive());
            txtCustomerName.setText(plpc.getCustomer().getName(), plpc.getCustomer().isDisplayInactive());
        }
        if (plpc.getProduct() != null) {
            txtProduct.setText(plpc.getProduct().getCode(), !plpc.getProduct().isActive());
            txtProductDesc.setText(String.valueOf(plpc.getProduct().getDescription(language)), !plpc.getProduct().isActive());
        }
        if (plpc.getSizeDefinition() != null) {
            // A size is flagged when it is not defined for the product, not on an active flag as
            // with product and template.
            txtSize.setText(plpc.getSizeDefinition().getCode(), !plpc.getSizeDefinition().isProductSizeDefined());
            txtSizeDesc.setText(String.valueOf(plpc.getSizeDefinition().getDescription(language)), !plpc.getSizeDefinition().isProductSizeDefined());
        }
        if (plpc.getFinishingMethod() != null) {
            // A finishing method is flagged if it is either inactive or not defined for the
            // product. The same condition is used for the code and the description.
            txtFinishingMethod.setText(plpc.getFinishingMethod().getCode(), !plpc.getFinishingMethod().isActive() || !plpc.getFinishingMethod().isProductFinishingMethodDefined());
            txtFinishingMethodDesc.setText(String.valueOf(plpc.getFinishingMethod().getDescription(language)), !plpc.getFinishingMethod().isActive() || !plpc.getFinishingMethod().isProductFinishingMethodDefined());
        }
        if (plpc.getEmblemTemplate() != null) {
            txtEmblemTemplate.setText(plpc.getEmblemTemplate().getCode(), !plpc.getEmblemTemplate().isActive());
            txtEmblemTemplateDesc.setText(plpc.getEmblemTemplate().getDescription(), !plpc.getEmblemTemplate().isActive());
        }

        // Value 1 is "connect", so the connect check boxes start enabled and the remove flag
        // starts cleared.
        rbConnectTemplate.setSelectedValue(1);
        cbRemoveFlagForMissingEmblem.setSelected(false);
        cmbFromDepartment.clearField();
        cmbToDepartment.clearField();
        // Both department lists are loaded only for a known customer. Without one, they stay
        // cleared, and validateFields then has no departments to compare.
        if (plpc.getCustomer() != null) {
            cmbFromDepartment.refresh(plpc.getCustomer().getID(), true);
            cmbToDepartment.refresh(plpc.getCustomer().getID(), true);
            cmbFromDepartment.setSelectedIndex(0);
            // Selects the last entry so that the default range spans the whole list. For example,
            // with five departments From gets index 0 and To gets index 4. With an empty list the
            // computed index is -1.
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
        }
        cmbFromDepartment.setEnabled(true);
        cmbToDepartment.setEnabled(true);
    }

    /**
     * Option model for the wearer function scope: 1 means only the function picked in
     * cmbWearerFunction, and 2 means all functions. The numbers are the values compared in the
     * listener, validateFields and actionOk.
     */
    private class WearerFunctionRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        WearerFunctionRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbOnlyWearerFunction");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbAllWearerFunction");
        }
    }

    /**
     * Option model for the action: 1 connects the template and 2 disconnects it. actionOk turns 1
     * into isConnect true.
     */
    private class ConnectTemplateRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        ConnectTemplateRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("lblConnectTemplate");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblDisconnectTemplate");
        }
    }

    /**
     * Keeps the check boxes consistent with the chosen action. Boxes that don't apply to the
     * action are disabled and also unticked, so a stale tick cannot reach the worker thread.
     */
    private class MyConnectRBChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            // Only events from the connect group are handled, and values other than 1 or 2 change
            // nothing.
            if (evt.getSource() == rbConnectTemplate) {
                switch (rbConnectTemplate.getSelectedValue()) {
                    case 1:
                        cbOverwriteExistingEmblem.setEnabled(true);
                        cbAddFlagForMissingEmblem.setEnabled(true);
                        cbRemoveFlagForMissingEmblem.setEnabled(false);
                        cbRemoveFlagForMissingEmblem.setSelected(false);
                        break;
                    // In disconnect mode only the remove-flag option stays usable, and both
                    // connect options are unticked.
                    case 2:
                        cbOverwriteExistingEmblem.setEnabled(false);
                        cbAddFlagForMissingEmblem.setEnabled(false);
                        cbRemoveFlagForMissingEmblem.setEnabled(true);
                        cbOverwriteExistingEmblem.setSelected(false);
                        cbAddFlagForMissingEmblem.setSelected(false);
                        break;

                }
            }
        }
    }

    /**
     * Ties the wearer function combo to the scope radio group.
     */
    private class MyRBChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == rbGroupWearerFunction) {
                switch (rbGroupWearerFunction.getSelectedValue()) {
                    // For a single function, the first list entry is preselected so that
                    // validateFields does not fail right away.
                    case 1:
                        cmbWearerFunction.setSelectedIndex(0);
                        cmbWearerFunction.setEnabled(true);
                        break;
                    // For all functions, the combo is cleared and locked, so its selection should
                    // be null when actionOk reads it.
                    case 2:
                        cmbWearerFunction.clearField();
                        cmbWearerFunction.setEnabled(false);
                        break;
                }
            }
        }
    }

    /**
     * Builds all components and lays them out. The first grid number advances with each form line,
     * from 2 to 17, and the second picks the column: 1 for labels, 3 for codes and 4 for
     * descriptions.
     */
    @Override
    public void initializeMainPanel() throws Exception {
        // This is the only place res is set, and the constructor and the validation messages both
        // use it.
        res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        lblCustomer_Text = new JLabel();
        lblCustomer_Text.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCustomer_Text.setLabelFor(txtCustomer);
        txtCustomerName = new JABSRedisplayField();
        txtCustomerName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblProduct_Text = new JLabel();
        lblProduct_Text.setText(res.getString("lblProduct_Text"));
        txtProduct = new JABSRedisplayField();
        txtProduct.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblProduct_Text.setLabelFor(txtProduct);
        txtProductDesc = new JABSRedisplayField();
        txtProductDesc.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblSize1 = new JLabel();
        lblSize1.setText(res.getString("lblSize1"));
        txtSize = new JABSRedisplayField();
        txtSize.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblSize1.setLabelFor(txtSize);
        txtSizeDesc = new JABSRedisplayField();
        txtSizeDesc.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblFinishingMethod_Text = new JLabel();
        lblFinishingMethod_Text.setText(res.getString("lblFinishingMethod_Text"));
        txtFinishingMethod = new JABSRedisplayField();
        txtFinishingMethod.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblFinishingMethod_Text.setLabelFor(txtFinishingMethod);
        txtFinishingMethodDesc = new JABSRedisplayField();
        txtFinishingMethodDesc.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblEmblemTemplate_Text = new JLabel();
        lblEmblemTemplate_Text.setText(res.getString("lblEmblemTemplate_Text"));
        txtEmblemTemplate = new JABSRedisplayField();
        txtEmblemTemplate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblEmblemTemplate_Text.setLabelFor(txtEmblemTemplate);
        txtEmblemTemplateDesc = new JABSRedisplayField();
        txtEmblemTemplateDesc.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Each group is built from its option model, and its listener is attached here, before
        // fillDefaults sets the starting values.
        rbConnectTemplate = new ConnectTemplateRBBtnGroup().createABSRBBtnGroup();
        rbConnectTemplate.addPropertyChangeListener(new MyConnectRBChangeListener());

        rbGroupWearerFunction = new WearerFunctionRBBtnGroup().createABSRBBtnGroup();
        rbGroupWearerFunction.addPropertyChangeListener(new MyRBChangeListener());

        cmbWearerFunction = WearerFunctionComboBox.createComboBox();
        cmbWearerFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbOverwriteExistingEmblem = new JABSCheckBox();
        cbOverwriteExistingEmblem.setText(res.getString("cbOverwriteExistingEmblem"));
        cbAddFlagForMissingEmblem = new JABSCheckBox();
        cbAddFlagForMissingEmblem.setText(res.getString("cbAddFlagforMissingEmblems"));
        cbRemoveFlagForMissingEmblem = new JABSCheckBox();
        cbRemoveFlagForMissingEmblem.setText(res.getString("cbRemoveFlagforMissingEmblems"));

        lblFromDepartment_Text = new JLabel();
        lblFromDepartment_Text.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both department combos are marked not-null, and validateFields casts and dereferences
        // their selected items.
        cmbFromDepartment.setNotNull(true);
        lblFromDepartment_Text.setLabelFor(cmbFromDepartment);

        lblToDepartment_Text = new JLabel();
        lblToDepartment_Text.setText(res.getString("lblToDepartment_Text"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.setNotNull(true);
        lblToDepartment_Text.setLabelFor(cmbToDepartment);

        titleTemplateAction = new JABSFaddingLabel();
        titleTemplateAction.setText(res.getString("titleTemplateAction"));

        titleGeneral = new JABSFaddingLabel();
        titleGeneral.setText(res.getString("titleGeneral"));

        mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblCustomer_Text, 2, 1, 1, 1);
        mainPanel.addComponent(txtCustomer, 2, 3, 1, 1);
        mainPanel.addComponent(txtCustomerName, 2, 4, 1, 1);
        mainPanel.addComponent(lblProduct_Text, 3, 1, 1, 1);
        mainPanel.addComponent(txtProduct, 3, 3, 1, 1);
        mainPanel.addComponent(txtProductDesc, 3, 4, 1, 1);
        mainPanel.addComponent(lblSize1, 4, 1, 1, 1);
        mainPanel.addComponent(txtSize, 4, 3, 1, 1);
        mainPanel.addComponent(txtSizeDesc, 4, 4, 1, 1);
        mainPanel.addComponent(lblFinishingMethod_Text, 5, 1, 1, 1);
        mainPanel.addComponent(txtFinishingMethod, 5, 3, 1, 1);
        mainPanel.addComponent(txtFinishingMethodDesc, 5, 4, 1, 1);
        mainPanel.addComponent(lblEmblemTemplate_Text, 6, 1, 1, 1);
        mainPanel.addComponent(txtEmblemTemplate, 6, 3, 1, 1);
        mainPanel.addComponent(txtEmblemTemplateDesc, 6, 4, 1, 1);
        // The section titles span four columns so that they run across the label, code and
        // description columns.
        mainPanel.addFilledComponent(titleTemplateAction, 7, 1, 4, 1, 2);
        mainPanel.addComponent(rbConnectTemplate.getRBButton(1), 8, 1, 1, 1);
        mainPanel.addComponent(cbOverwriteExistingEmblem, 9, 2, 3, 1);
        mainPanel.addComponent(cbAddFlagForMissingEmblem, 10, 2, 3, 1);
        mainPanel.addComponent(rbConnectTemplate.getRBButton(2), 11, 1, 1, 1);
        mainPanel.addComponent(cbRemoveFlagForMissingEmblem, 12, 2, 3, 1);
        mainPanel.addFilledComponent(titleGeneral, 13, 1, 4, 1, 2);
        mainPanel.addComponent(lblFromDepartment_Text, 14, 1, 1, 1);
        mainPanel.addComponent(cmbFromDepartment, 14, 3, 2, 1);
        mainPanel.addComponent(lblToDepartment_Text, 15, 1, 1, 1);
        mainPanel.addComponent(cmbToDepartment, 15, 3, 2, 1);
        mainPanel.addComponent(rbGroupWearerFunction.getRBButton(1), 16, 1, 1, 1);
        mainPanel.addComponent(rbGroupWearerFunction.getRBButton(2), 17, 1, 3, 1);
        // The combo sits on the same form line as the "only this wearer function" button it
        // belongs to, and the "all" button takes the next line.
        mainPanel.addComponent(cmbWearerFunction, 16, 3, 2, 1);


    }

    /**
     * Returns false after showing a message when the input cannot be sent. The dialog then stays
     * open, because actionOk returns that false.
     */
    private boolean validateFields() {
        // A function is required only in scope 1. In scope 2 the combo is cleared on purpose.
        if (rbGroupWearerFunction.getSelectedValue() == 1) {
            if (cmbWearerFunction.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgSelectWearerFunction"),
                        res.getString("Warning"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }
        // The To combo gives the upper bound and the From combo the lower one. Both must hold a
        // selection, because getNumber is called on them directly.
        Department maxdep = (Department) cmbToDepartment.getSelectedItem();
        Department mindep = (Department) cmbFromDepartment.getSelectedItem();
        // Equal numbers pass. For example, From 20 with To 10 is rejected, while From 10 with To
        // 10 is accepted as a single-department range.
        if (maxdep.getNumber() < mindep.getNumber()) {
            JOptionPane.showMessageDialog(this,
                    res.getString("Maximum_Department1"),
                    res.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Only delegates to the base class, and it does nothing with a worker that is already running.
     */
    @Override
    public void actionCancel() {

        super.actionCancel();
    }

    /**
     * Returns true once the worker is started, not when the server call finishes. The server
     * call's outcome is reported later by the worker thread.
     */
    @Override
    public boolean actionOk() {
        // Nothing is started when validation fails.
        if (!validateFields()) {
            return false;
        }
        try {
            WearerFunction wf = null;
            if (rbGroupWearerFunction.getSelectedValue() == 1) {
                wf = (WearerFunction) cmbWearerFunction.getSelectedItem();
            }

            if (rbConnectTemplate.getSelectedValue() == 1) {
                isConnect = true;
            } else
                isConnect = false;

            // The thread receives the combo's current selection directly, so in scope 2 it gets
            // whatever the cleared combo returns. Building the thread already shows the progress
            // dialog.
            ConnectTemplateMethodThread ctmt = new ConnectTemplateMethodThread(plpc, (WearerFunction) cmbWearerFunction.getSelectedItem(), cbOverwriteExistingEmblem.isSelected()
                    , cbAddFlagForMissingEmblem.isSelected(), cbRemoveFlagForMissingEmblem.isSelected(), (Department) cmbFromDepartment.getSelectedItem(),
                    (Department) cmbToDepartment.getSelectedItem(), isConnect);
            // Runs the remote call off the calling thread, so the dialog can close while the job
            // continues.
            ctmt.start();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return false;
        }
        return true;
    }

    /**
     * Worker that makes one remote connect or disconnect call with a snapshot of the dialog's
     * choices. It also acts as the progress dialog's process listener so that it can end the
     * dialog's process when notified.
     */
    private class ConnectTemplateMethodThread extends Thread implements ABSProcessListener {

        ProductListPerCustomer plpc;
        WearerFunction wf;
        boolean bOverwriteExisting;
        boolean bAddFlagForMisingEmblem;
        boolean bRemoveFlagForMisingEmblem;
        /**
         * min_Dep holds the From department and max_Dep the To department, in that order in both
         * the constructor and the remote call.
         */
        Department min_Dep, max_Dep;
        boolean connectYN;

        /**
         * Runs on the thread that calls actionOk, not on the worker, so the progress dialog and
         * callback thread exist before start is called.
         */
        ConnectTemplateMethodThread(ProductListPerCustomer plpc, WearerFunction wf, boolean bOverwriteExisting, boolean bAddFlagForMisingEmblem, boolean bRemoveFlagForMisingEmblem, Department min_Dep, Department max_Dep, boolean connectYN) throws RemoteException {
            // As a daemon, this thread does not keep the JVM alive if the application exits while
            // the job is still running.
            this.setDaemon(true);
            this.plpc = plpc;
            this.wf = wf;
            this.min_Dep = min_Dep;
            this.max_Dep = max_Dep;
            this.connectYN = connectYN;
            this.bOverwriteExisting = bOverwriteExisting;
            this.bAddFlagForMisingEmblem = bAddFlagForMisingEmblem;
            this.bRemoveFlagForMisingEmblem = bRemoveFlagForMisingEmblem;
            // Creates the dialog and stores it in the outer field that run and processFinished
            // use.
            progressDlg = new JGenerationProgress(res.getString("titleConnectTemplate"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            // The callback object is named after this thread's hash code, which keeps separate
            // runs apart.
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            // Starts a separate thread that links the callback object to the progress dialog while
            // the remote call runs on this worker.
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        @Override
        public void run() {
            try {
                // The string "ProductListPerCustomer" is passed along with every option. The
                // server reports through the progress dialog's callback object rather than a
                // return value.
                ProxyAppServer.getInstance().getContractMgr().connectTemplateMethod(progressDlg.getCallbackObject(), "ProductListPerCustomer", plpc, wf, bOverwriteExisting, bAddFlagForMisingEmblem, bRemoveFlagForMisingEmblem, min_Dep, max_Dep, connectYN);
            } catch (Exception ex) {
                // On failure the progress dialog is closed first, so the error dialog is not
                // hidden behind it.
                progressDlg.dispose();

                // The error text is chosen by the action. For example, a failed disconnect with
                // connectYN false uses msgErrorDisConnectTemplate.
                if (connectYN) {
                    ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorConnectTemplate"), frame);
                } else {
                    ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorDisConnectTemplate"), frame);
                }

            }
        }

        /**
         * Called through the listener registration made in the constructor. It ends the progress
         * dialog's process only if a dialog exists.
         */
        @Override
        public void processFinished() {
            if (progressDlg != null) {
                progressDlg.endProcess();
            }
        }

        /**
         * Required by ABSProcessListener, and nothing needs to happen when a process starts.
         */
        @Override
        public void processStarted() {
        }
    }
}
