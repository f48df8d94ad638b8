/*
 * Swing editor form for one user group record. jbInit first reads plant modules and system
 * settings into boolean and byte fields, then builds a header (name, task type, description,
 * active, remark) and a tab pane with business-unit, access, password and optional customer
 * access-profile pages. mapObjectToScreen fills these widgets from a UserGroup, and in some modes
 * it takes defaults from system settings instead. mapScreenToObject copies the widgets back and
 * sets insert or update flags on child rows. create, load and store pass persistence to the
 * application access manager through ProxyAppServer, while validateObject adds password and
 * access-rights confirmations before a save. Optional widgets exist only when their flag was set
 * in jbInit, so both mapping methods check the same flags before using them.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserAccessRightsList;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.applicationaccess.UserGroupDialogAccess;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.Plant;
import obvatia.models.applicationaccess.UserGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JUserGroup extends JABSPresentationObject {
    /**
     * Label bundle loaded in jbInit before any widget is built; the inner option models read it in
     * their constructors, so they must be created after it is loaded.
     */
    private transient ABSResourceBundle res;

    /**
     * Second bundle, read only for the access-rights warning dialog in validateObject.
     */
    private transient ABSResourceBundle resA;

    protected JLabel lblName;

    protected JABSStringTextField txtName;

    protected JABSRadioButton rbSingleTask;

    protected JABSRadioButton rbFullTask;

    protected ButtonGroup groupOfButtons;

    protected JLabel lblDescription;

    protected JABSStringTextField txtDescription;

    protected JABSFaddingLabel lblRemark;

    protected JABSTextArea txtRemark;

    protected JPanel panelGeneral;

    protected JABSCheckBox cbActive;

    protected JLabel lblActive;

    /**
     * Business-unit grid; populated from the group in mapObjectToScreen and read back as a whole
     * list in mapScreenToObject.
     */
    private BusinessUnitPerUserGroupTable buTable;

    private JABSCheckBox cbContactManagerActive;

    /**
     * Stays false when the module check throws, and then the contact-manager checkbox is neither
     * laid out nor mapped.
     */
    private boolean hasContactManager;

    private JPanel radioButtonsPanel;

    private JABSCheckBox cbEnableLeaseBuyOut;

    private JABSCheckBox cbDashBoard;

    /**
     * Created only when hasDashBoardModule is true; its two options carry the values 1 and 2.
     */
    ABSRBBtnGroup rbDash;

    private boolean hasDashBoardModule;

    private boolean hasAccessRights;

    private boolean isBill5Lease;

    /**
     * True when the database code equals the BNL customer code, ignoring case; it controls the
     * payment-terms checkbox.
     */
    private boolean bnl;

    private JABSCheckBox cbAllowChangingPaymentTerms;

    private boolean hasMasterAccountManagement;

    private boolean hasBKLBasis;

    private boolean hasPwbBasis;

    private JABSCheckBox cbContracts;

    private JABSCheckBox cbPriceLists;

    /**
     * Recomputed on every mapObjectToScreen call from the current user's group name and sysadmin
     * flag.
     */
    private boolean hasAccessToGridOptions = Boolean.FALSE;

    private JABSCheckBox cbDisablePrintTable;

    private JABSCheckBox cbDisableExportTable;
    /**
     * Password policy values from system settings, read once in jbInit; they supply defaults in
     * mode 1 and decide whether the spinner and complexity buttons can be edited.
     */
    private boolean ssMinPassLenDefault;
    private byte ssMinPassLen;
    /**
     * Minimum length loaded from the group outside mode 1; checkComplexity puts it back into the
     * spinner when option 1 is chosen again.
     */
    private byte MinPassLen;
    private boolean ssPasswordComplexityDefault;
    private byte ssExtendedSterilizationFlow;
    private byte ssPasswordComplexity;
    private JTabbedPane tab;
    private JPanel tabBU;
    private JPanel tabAccess;
    private JPanel tabPassword;
    private JPanel tabAccessProfile;
    private JABSFaddingLabel lblAccessTo;
    private JABSFaddingLabel lblAuthRights;
    private JABSFaddingLabel lblSwitchBoard;
    private JABSFaddingLabel lblPasswordSettings;
    private JABSCheckBox cbPasswordRequiredForUG;
    private JABSCheckBox cbUserMayChangePassword;
    private JABSCheckBox cbMultipleLogins;
    private JABSSpinField spCharacters;
    private JLabel lblCharacters;
    private JLabel lblPasswordComplex;
    ABSRBBtnGroup rbPassword;
    /**
     * Setting value 2 makes the matching checkbox editable; in mode 1 any other value fixes its
     * preselection.
     */
    private byte changePasswordInMenu;
    private byte multipleLoginAllowed;
    private boolean hasUserGroupDialogAccess;
    /**
     * Primary key of the dialog whose code is Customer, looked up in buildAccessProfilePanel; it
     * keeps its default of 0 when that lookup fails.
     */
    private long dialogIdCustomer;
    private JABSFaddingLabel lblCustomerAccessProfile;
    private JLabel lblProfile;
    private ABSRBBtnGroup rbCustomerProfile;
    private JLabel lblAllow;
    private JABSCheckBox cbAdd;
    private JABSCheckBox cbModify;
    private JABSCheckBox cbDelete;
    /**
     * The group's password-required flag as it was loaded; validateObject compares it with the
     * checkbox to detect a change from off to on.
     */
    private boolean oldPasswordRequired;
    /**
     * Group ID remembered only in mode 2 and -1 otherwise; validateObject passes it to the server
     * user queries.
     */
    private long lastUserGroupID;
    private JABSCheckBox cbInvoicedTillDate;
    private JABSCheckBox cbInvoicePeriodCloseDate;
    private JABSCheckBox cbRentContractCoefficient;
    private ABSRBBtnGroup btnSwitchBoardCustomer;
    private ABSRBBtnGroup btnSwitchBoardWearer;
    private ABSRBBtnGroup btnSwitchBoardClient;
    private ABSRBBtnGroup btnSwitchBoardDepartment;
    private JLabel lblCustomer;
    private JLabel lblClient;
    private JLabel lblWearer;
    private JLabel lblDepartment;
    private JLabel lblNoAccess;
    private JLabel lblInquiry;
    private JLabel lblModify;
    private boolean hasRAS;
    private boolean hasORS;
    private boolean settlementActive;
    private JABSCheckBox cbSettlementAdjustments;
    private JABSCheckBox cbSterilizationRun;
    private AccessRightsListTable arlTable;
    private boolean endOfTheMonthSystemSetting;
    private boolean hasInvoiceFrecvencyMonthlyWithCoefficient;

    /**
     * Starts the form on an empty UserGroup, so the widgets have an object to map into before any
     * load.
     */
    public JUserGroup() {
        setCurrentObject(new UserGroup());
    }

    /**
     * The server returns the generated key, which is written back onto the current object so later
     * stores update that same row.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));

    }

    /**
     * Returns the loaded group without making it current; the caller decides what to do with it.
     */
    public PersistentObject load(long id) throws Exception {

        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, UserGroup.class);
    }

    /**
     * After the update, if the saved group is the one the logged-in user belongs to, the cached
     * profile is reloaded so the user's session picks up the new rights.
     */
    public void store() throws Exception {

        PersistentObject po = getCurrentObject();
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(po);
        if (po.getID() == ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID()) {
            ProxyAppServer.getInstance().refreshCachedSysUserProfile();
        }
    }

    /**
     * Only valid when rbDash was built, which needs the dashboard module.
     */
    protected void enableRBDash(final boolean enable) {
        rbDash.setEnabled(enable);
    }

    /**
     * po must be a UserGroup. Optional widgets are read only under the same flags that created
     * them in jbInit.
     */
    protected void mapScreenToObject(final PersistentObject po) {

        UserGroup userGroup = (UserGroup) po;

        userGroup.setGroupName(txtName.getText());
        userGroup.setDescription(txtDescription.getText());
        userGroup.setRemark(txtRemark.getText());
        userGroup.setActive(cbActive.isSelected());
        // Only the single-task choice is stored; the button group makes full task the opposite
        // state.
        userGroup.setSingleTask(rbSingleTask.isSelected());
        if (isBill5Lease) {
            userGroup.setEnableLeaseBuyBack(cbEnableLeaseBuyOut.isSelected());
        }
        if (hasContactManager) {
            userGroup.setContactManagerActive(cbContactManagerActive.isSelected());
        }
        userGroup.setInvoicedTillDate(cbInvoicedTillDate.isSelected());
        userGroup.setAllowInvoicePeriodCloseDate(cbInvoicePeriodCloseDate.isSelected());
        userGroup.setAllowContractCoefficient(cbRentContractCoefficient.isSelected());
        if (bnl) {
            userGroup.setAllowChngCustPaymentTerm(cbAllowChangingPaymentTerms.isSelected());
        }
        // Replaces the group's business-unit list with the rows currently in the table.
        userGroup.setAllBusinessUnits(buTable.getTableModel().getDataArray());

        // In modes 1 and 4 every business-unit row is flagged 'I', so all of them are saved as
        // inserts whatever flag they had before.
        if ((getMode() == 1) || (getMode() == 4)) {

            ArrayList buList = userGroup.getAllBusinessUnits();
            if ((buList != null) && (buList.size() > 0)) {
                Iterator itBU = buList.iterator();
                while (itBU.hasNext()) {
                    BusinessUnitPerUserGroup bug = (BusinessUnitPerUserGroup) itBU.next();
                    bug.setDbFlag('I');
                }
            }
        }
        // An unchecked dashboard box stores 0; a checked one stores the rbDash value, 1 or 2.
        if (hasDashBoardModule) {
            if (cbDashBoard.isSelected()) {
                userGroup.setDashboard((byte) rbDash.getSelectedValue());
            } else {
                userGroup.setDashboard((byte) 0);
            }
        }
        if (hasMasterAccountManagement) {
            userGroup.setAuthRightsContract(cbContracts.isSelected());
            userGroup.setAuthRightsPricelist(cbPriceLists.isSelected());
        }
        //Password Settings
        userGroup.setPasswordRequired(cbPasswordRequiredForUG.isSelected());
        userGroup.setPasswordChangeAllowed(cbUserMayChangePassword.isSelected());
        userGroup.setMultipleLoginAllowed(cbMultipleLogins.isSelected());
        // The minimum length is written only for complexity option 1; with options 0 and 2 the
        // group keeps whatever length it already had.
        if (rbPassword.getSelectedValue() == 1) {
            userGroup.setMinPasswordLength((byte) spCharacters.getIntValue());
        }
        userGroup.setPasswordComplexity((byte) rbPassword.getSelectedValue());
        //Switch Board
        if (hasDashBoardModule) {
            // Writes the dashboard value a second time, so with the dashboard module the customer
            // switch board choice (0, 1 or 2) is the value that is saved.
            userGroup.setDashboard((byte) btnSwitchBoardCustomer.getSelectedValue());
            if (hasBKLBasis) {
                userGroup.setDashboardWearer((byte) btnSwitchBoardWearer.getSelectedValue());
            }
            if (hasPwbBasis) {
                userGroup.setDashboardClient((byte) btnSwitchBoardClient.getSelectedValue());
            }
            userGroup.setDashboardDepartment((byte) btnSwitchBoardDepartment.getSelectedValue());
        }
        //Access Profile
        if (hasUserGroupDialogAccess) {
            // The list is created when missing so that a new access record can be appended below.
            if (userGroup.getAllUserGroupDialogAccess() == null) {
                userGroup.setAllUserGroupDialogAccess(new ArrayList<UserGroupDialogAccess>());
            }
            UserGroupDialogAccess ugda;

            //dialogCustomer
            ugda = userGroup.getUserGroupDialogAccessForDialogCode("Customer");
            // With no Customer record, a new one linked to this group and to dialogIdCustomer is
            // flagged 'I' and added. An existing record becomes 'U' unless it is still a pending
            // insert, so a row not yet saved is not sent as an update.
            if (ugda == null) {
                ugda = new UserGroupDialogAccess();
                ugda.setUserGroup(userGroup);
                ugda.setDialog(new Dialogs(dialogIdCustomer));
                ugda.getDialog().setCode("Customer");
                ugda.setDbFlag('I');
                userGroup.getAllUserGroupDialogAccess().add(ugda);
            } else {
                if (ugda.getDbFlag() != 'I') {
                    ugda.setDbFlag('U');
                }
            }
            ugda.setProfile(rbCustomerProfile.getSelectedValue());
            // The encoding is inverted: a checked box stores 0 and an unchecked one stores 1. For
            // example, cbAdd checked gives buttonAdd = 0, and mapObjectToScreen reads 0 back as
            // checked.
            ugda.setButtonAdd(cbAdd.isSelected() ? 0 : 1);
            ugda.setButtonModify(cbModify.isSelected() ? 0 : 1);
            ugda.setButtonDelete(cbDelete.isSelected() ? 0 : 1);
        }
        //Grid
        userGroup.setDisablePrintTable(cbDisablePrintTable.isSelected());
        userGroup.setDisableExportTable(cbDisableExportTable.isSelected());
        // Same condition under which jbInit created cbSettlementAdjustments; without it the
        // checkbox does not exist.
        if (hasRAS && settlementActive) {
            userGroup.setSettlementAdjustments(cbSettlementAdjustments.isSelected());
        }
        if (hasORS && (ssExtendedSterilizationFlow == 1)) {
            userGroup.setFullAccessSterilizationRuns(cbSterilizationRun.isSelected());
        }
        //Access Rights
        if (hasAccessRights) {
            // Every row in the access-rights table is tied to this group and flagged 'I', then the
            // table's list becomes the group's general list.
            Iterator<UserAccessRightsList> it = arlTable.getTableModel().getDataArray().iterator();
            while (it.hasNext()) {
                UserAccessRightsList obj = it.next();
                obj.setUserGroup(userGroup);
                obj.setDbFlag('I');
            }
            userGroup.setGeneralAccessRightsList(arlTable.getTableModel().getDataArray());
        }
    }

    protected void mapObjectToScreen(final PersistentObject po) {
        try {
            // Grid options are open when the current user's group is named ABSADM or the user is a
            // sysadmin. If loading the profile throws, the error is handled and the flag keeps its
            // previous value.
            SysUserProfile user = null;
            user = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr()
                    .genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
            hasAccessToGridOptions = user.getUserGroup().getGroupName().equals("ABSADM");
            hasAccessToGridOptions = hasAccessToGridOptions
                    || ProxyAppServer.getInstance().getSysUserProfile().isSysadmin();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        UserGroup userGroup = (UserGroup) po;

        txtName.setText(userGroup.getGroupName());
        txtDescription.setText(userGroup.getDescription());
        txtRemark.setText(userGroup.getRemark());
        cbActive.setSelected(userGroup.isActive());
        // Both buttons are set explicitly. They are locked when the group already has a menu
        // defined, so the task type cannot change afterwards.
        rbFullTask.setSelected(!userGroup.isSingleTask());
        rbSingleTask.setSelected(userGroup.isSingleTask());
        rbFullTask.setEnabled(!userGroup.isMenuDefined());
        rbSingleTask.setEnabled(!userGroup.isMenuDefined());
        if (hasContactManager) {
            cbContactManagerActive.setSelected(userGroup.isContactManagerActive());
        }
        cbInvoicedTillDate.setSelected(userGroup.isInvoicedTillDate());
        cbInvoicePeriodCloseDate.setSelected(userGroup.isAllowInvoicePeriodCloseDate());
        // The coefficient checkbox is visible only when the plant defines monthly invoicing with a
        // coefficient, but its value is always loaded.
        cbRentContractCoefficient.setVisible(hasInvoiceFrecvencyMonthlyWithCoefficient);
        cbRentContractCoefficient.setSelected(userGroup.isAllowContractCoefficient());
        if (hasDashBoardModule) {
            // Dashboard 0 leaves the box unchecked and rbDash disabled; any other value checks the
            // box and selects that option.
            cbDashBoard.setSelected(userGroup.getDashboard() != 0);
            rbDash.setEnabled(userGroup.getDashboard() != 0);
            if (cbDashBoard.isSelected()) {
                rbDash.setSelectedValue(userGroup.getDashboard());
            }
        }
        if (isBill5Lease) {
            cbEnableLeaseBuyOut.setSelected(userGroup.isEnableLeaseBuyBack());
        }
        if (bnl) {
            cbAllowChangingPaymentTerms.setSelected(userGroup.isAllowChngCustPaymentTerm());
        }
        buTable.populate(userGroup.getAllBusinessUnits());

        if (hasMasterAccountManagement) {
            cbContracts.setSelected(userGroup.isAuthRightsContract());
            cbPriceLists.setSelected(userGroup.isAuthRightsPricelist());
        }
        // Snapshot taken before the widgets are touched, for the off-to-on check in
        // validateObject.
        oldPasswordRequired = userGroup.isPasswordRequired();
        if (getMode() == 2) {
            lastUserGroupID = userGroup.getID();
        } else {
            lastUserGroupID = -1;
        }

        //Password settings
        cbPasswordRequiredForUG.setSelected((userGroup.isPasswordRequired()) || (getMode() == 1));
        //Read settings not user settings
        cbUserMayChangePassword.setEnabled(changePasswordInMenu == 2);
        // A checkbox is editable only when its setting is 2. For other values it shows a default
        // that the user cannot change.
        cbMultipleLogins.setEnabled(multipleLoginAllowed == 2);
        // In mode 1 the setting decides the state: 1 checks the box, any value other than 2
        // unchecks it, and 2 leaves it unchanged. Other modes show the group's stored flag.
        if (getMode() == 1) {
            if (changePasswordInMenu != 2) {
                cbUserMayChangePassword.setSelected(changePasswordInMenu == 1);
            }
        } else {
            cbUserMayChangePassword.setSelected((userGroup.isPasswordChangeAllowed()));
        }
        // In mode 1, setting 1 unchecks multiple logins and every other value checks it; for
        // example 0 gives true and 2 gives true. Other modes show the stored flag.
        if (getMode() == 1) {
            if (multipleLoginAllowed != 2) {
                cbMultipleLogins.setSelected(multipleLoginAllowed != 1);
            } else {
                cbMultipleLogins.setSelected(true);
            }
        } else {
            cbMultipleLogins.setSelected(userGroup.isMultipleLoginAllowed());
        }
        // The spinner is editable only when the minimum-length setting counts as a default. Mode 1
        // shows the system length; other modes show the group's length and keep it in MinPassLen.
        spCharacters.setEnabled(ssMinPassLenDefault);
        if (getMode() == 1) {
            spCharacters.setIntValue(ssMinPassLen);
        } else {
            MinPassLen = userGroup.getMinPasswordLength();
            spCharacters.setIntValue(userGroup.getMinPasswordLength());
        }
        // Same pattern as the spinner: editable only when the complexity setting is a default,
        // filled from the system in mode 1 and from the group otherwise.
        rbPassword.setEnabled(ssPasswordComplexityDefault);
        if (getMode() == 1) {
            rbPassword.setSelectedValue(ssPasswordComplexity);
        } else {
            rbPassword.setSelectedValue(userGroup.getPasswordComplexity());
        }
        //Switch Board
        if (hasDashBoardModule) {
            // Each switch board group shows the stored 0, 1 or 2; the wearer and client groups are
            // set only when their modules created them.
            btnSwitchBoardCustomer.setSelectedValue(userGroup.getDashboard());
            if (hasBKLBasis) {
                btnSwitchBoardWearer.setSelectedValue(userGroup.getDashboardWearer());
            }
            if (hasPwbBasis) {
                btnSwitchBoardClient.setSelectedValue(userGroup.getDashboardClient());
            }
            btnSwitchBoardDepartment.setSelectedValue(userGroup.getDashboardDepartment());
        }
        // Called after rbPassword is set, so options 0 and 2 clear and disable the spinner no
        // matter what length was loaded above.
        checkComplexity();

        //Access Profile
        if (hasUserGroupDialogAccess) {
            // When the group has no Customer record yet, a temporary one only supplies default
            // profile and button values for the widgets; it is not added to the group here, as
            // mapScreenToObject does that.
            UserGroupDialogAccess ugda;

            ugda = userGroup.getUserGroupDialogAccessForDialogCode("Customer");
            if (ugda == null) {
                ugda = new UserGroupDialogAccess();
                ugda.setUserGroup(userGroup);
                ugda.setDialog(new Dialogs(dialogIdCustomer));
                ugda.getDialog().setCode("Customer");
                ugda.setDbFlag('I');
            }

            // customerProfileChanged runs after the profile is set, so cbAdd's enabled state
            // follows the loaded profile before the three checkboxes take their stored values.
            rbCustomerProfile.setSelectedValue(ugda.getProfile());
            customerProfileChanged();
            cbAdd.setSelected(ugda.getButtonAdd() == 0);
            cbModify.setSelected(ugda.getButtonModify() == 0);
            cbDelete.setSelected(ugda.getButtonDelete() == 0);
        }
        //Grid options
        cbDisablePrintTable.setEnabled(hasAccessToGridOptions);
        // The grid-option checkboxes can be edited only by grid-option users, but every user sees
        // the stored values.
        cbDisableExportTable.setEnabled(hasAccessToGridOptions);
        cbDisablePrintTable.setSelected(userGroup.isDisablePrintTable());
        cbDisableExportTable.setSelected(userGroup.isDisableExportTable());
        //Settlement adjustments
        if (hasRAS && settlementActive) {
            // Guarded like jbInit, because cbSettlementAdjustments exists only under this
            // condition.
            cbSettlementAdjustments.setSelected(userGroup.isSettlementAdjustments());
        }

        // Same module and setting test that created cbSterilizationRun.
        if (hasORS && (ssExtendedSterilizationFlow == 1)) {
            cbSterilizationRun.setSelected(userGroup.isFullAccessSterilizationRuns());
        }
        //Access Rights
        if (hasAccessRights) {
            // The table shows the group's general access-rights list; mapScreenToObject later
            // flags every row as an insert.
            arlTable.populate(userGroup.getGeneralAccessRightsList());
        }
    }

    /**
     * Keeps the spinner in line with the complexity option. Options 0 and 2 clear and disable it.
     * Option 1 re-enables it when the setting allows, refilling it with the system length in mode
     * 1 or MinPassLen otherwise. Example: switching 1 to 2 empties the field, and switching back
     * restores MinPassLen. Any other value leaves the spinner unchanged.
     */
    private void checkComplexity() {
        int val = rbPassword.getSelectedValue();
        if ((val == 0) || (val == 2)) {
            // no checks or use Microsoft
            spCharacters.clearField();
            spCharacters.setEnabled(false);
        }
        if (val == 1) {
            // manually set minimum length
            spCharacters.setEnabled(ssMinPassLenDefault);
            if (getMode() == 1) {
                spCharacters.setIntValue(ssMinPassLen);
            } else {
                spCharacters.setIntValue(MinPassLen);
            }
        }
    }

    /**
     * Profile 1 forces cbAdd unchecked and disabled. Profile 0 enables it unless the form is in
     * mode 3 or the access level is 1. Any other value changes nothing.
     */
    private void customerProfileChanged() {
        if (rbCustomerProfile.getSelectedValue() == 1) {
            cbAdd.setSelected(false);
            cbAdd.setEnabled(false);
        } else if (rbCustomerProfile.getSelectedValue() == 0) {
            cbAdd.setEnabled((getMode() != 3) && (getAccessLevel() != 1));
        }
    }

    /**
     * Builds the access-profile tab and looks up dialogIdCustomer as a side effect, so it must run
     * before any mapping that creates Customer access records.
     */
    private JPanel buildAccessProfilePanel() {
        try {
            // Finds the DIALOG_ID of the DIALOGS row whose CODE is Customer; a failure is only
            // logged.
            dialogIdCustomer = ProxyAppServer.getInstance().getHelperMgr()
                    .getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Customer");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }

        lblCustomerAccessProfile = new JABSFaddingLabel();
        lblCustomerAccessProfile.setText(res.getString("lblCustomerAccessProfile"));
        lblProfile = new JLabel(res.getString("lblProfile"));
        rbCustomerProfile = new UserGroupTableModel.CustomerAccessProfileRBBtnGroup().createABSRBBtnGroup();
        // The listener is registered before cbAdd is created, so it returns early until the
        // checkboxes exist.
        rbCustomerProfile.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (cbAdd == null) {
                    return;
                }
                customerProfileChanged();
            }
        });
        lblAllow = new JLabel(res.getString("lblAllow"));
        cbAdd = new JABSCheckBox(res.getString("cbAdd"));
        cbModify = new JABSCheckBox(res.getString("cbModify"));
        cbDelete = new JABSCheckBox(res.getString("cbDelete"));

        ABSGridBagPanel gridPanel = new ABSGridBagPanel();
        // One widget per grid row: labels go in column 1 and options in column 2, with the profile
        // header spanning three columns.
        int row = 1;
        gridPanel.addFilledComponent(lblCustomerAccessProfile, row, 1, 3, 1, GridBagConstraints.HORIZONTAL);
        row += 1;
        gridPanel.addComponent(lblProfile, row, 1, 1, 1);
        gridPanel.addComponent(rbCustomerProfile.getRBButton(0), row, 2, 1, 1);
        row += 1;
        gridPanel.addComponent(rbCustomerProfile.getRBButton(1), row, 2, 1, 1);
        row += 1;
        gridPanel.addComponent(lblAllow, row, 1, 1, 1);
        gridPanel.addComponent(cbAdd, row, 2, 1, 1);
        row += 1;
        gridPanel.addComponent(cbModify, row, 2, 1, 1);
        row += 1;
        gridPanel.addComponent(cbDelete, row, 2, 1, 1);
        row += 1;
        // Placing the grid at NORTH keeps it at the top of the tab instead of spreading it over
        // the full height.
        JPanel tabPanel = new JPanel(new BorderLayout());
        tabPanel.add(gridPanel, BorderLayout.NORTH);
        return tabPanel;
    }

	/**
	 * Any server error is logged and turns into false, which keeps the coefficient checkbox
	 * hidden.
	 */
	private boolean hasInvoiceFrequencyMonthlyWithCoefficient(Plant plant) {
		try {
			return ProxyAppServer.getInstance().getPlantMgr().isDefinedInvoiceFrequencyMontlyWithCoefficient(plant.getID());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			return false;
		}
	}

    /**
     * Settings are read first because widget creation and layout branch on them.
     */
    protected void jbInit() {
        // The setting value is cast to Boolean; this call sits outside the try, so an exception
        // here leaves jbInit.
        isBill5Lease = ((Boolean) ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit()
                .getPlant(), "BILL5LEASE")).booleanValue();
        try {
            // All of these share one try block: if one call throws, every flag or value after it
            // keeps its default of false or 0.
            hasDashBoardModule = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DASHBOARD");
            hasMasterAccountManagement = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
            hasBKLBasis = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLBASIS");
            hasPwbBasis = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
            hasRAS = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RAS");
            hasAccessRights = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ACCESSRIGHTS");
            hasORS = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORS");

            // Integer settings are narrowed to byte for the comparisons in the mapping methods.
            ssMinPassLen = (byte) ProxyAppServer.getInstance().getIntegerSettingValue("MINPASSWORDLENGTH");
            ssMinPassLenDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault("MINPASSWORDLENGTH");
            ssPasswordComplexity = (byte) ProxyAppServer.getInstance().getIntegerSettingValue(
                    "USEPASSWORDCOMPLEXITY");
            ssPasswordComplexityDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault(
                    "USEPASSWORDCOMPLEXITY");
            changePasswordInMenu = (byte) ProxyAppServer.getInstance().getIntegerSettingValue(
                    "CHANGEPASSWORDINMENU");
            multipleLoginAllowed = (byte) ProxyAppServer.getInstance().getIntegerSettingValue(
                    "MULTIPLELOGINALLOWED");
            settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue(
                    "SETTLEMENTACTIVE");
            ssExtendedSterilizationFlow = (byte) ProxyAppServer.getInstance().getIntegerSettingValue(
                    "EXTENDEDSTERILIZATIONFLOW");
            endOfTheMonthSystemSetting = ProxyAppServer.getInstance().getBooleanSettingValue(
            		"ENDOFTHEMONTH");
            hasInvoiceFrecvencyMonthlyWithCoefficient = hasInvoiceFrequencyMonthlyWithCoefficient(ABSSettings
                    .getCurrentBusinessUnit().getPlant());
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        //check if the access to Customer Dialog is enabled
        try {
            // Separate try, so a failure here does not reset the module flags read above.
            hasUserGroupDialogAccess = ProxyAppServer.getInstance().getAppServerMgr().isUserGroupDialogAccessModuleEnabled();
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        // load resource bundle...
        res = ABSResourceBundle.getBundle("UserGroup_Res"); //$NON-NLS-1$
        //resource bundle AccessRights and ShowWarning
        resA = ABSResourceBundle.getBundle("AccessRightsList_Res"); //$NON-NLS-1$

        // Holds the header fields and the tab pane; it is added to the form at the end of this
        // method.
        ABSGridBagPanel panelGeneral = new ABSGridBagPanel();

        // One row with two columns, for the two task-type buttons side by side.
        radioButtonsPanel = new JPanel(new GridLayout(1, 2));

        lblName = new JLabel();
        lblName.setText(res.getString("lblName_Text"));
        // Name is required, limited to 20 characters and uppercased.
        txtName = new JABSStringTextField();
        txtName.setNotNull(true);
        txtName.setNoOfChars(20);
        txtName.setUppercase(true);
        txtName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblName.setLabelFor(txtName);

        rbFullTask = new JABSRadioButton(res.getString("rbFull_Task"));
        rbSingleTask = new JABSRadioButton(res.getString("rbSingle_Task"));
        // The button group makes the task types exclusive, which is why only rbSingleTask is
        // saved.
        groupOfButtons = new ButtonGroup();
        groupOfButtons.add(rbFullTask);
        groupOfButtons.add(rbSingleTask);

        // add them to panel
        radioButtonsPanel.add(rbFullTask);
        radioButtonsPanel.add(rbSingleTask);
        radioButtonsPanel.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        // description
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setNoOfChars(40);
        lblDescription.setLabelFor(txtDescription);

        // active
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive_Text"));
        // enable Lease Buy Out
        if (isBill5Lease) {
            // Created only with BILL5LEASE; the mapping methods check isBill5Lease before using
            // it.
            cbEnableLeaseBuyOut = new JABSCheckBox();
            cbEnableLeaseBuyOut.setText(res.getString("cbEnableLeaseBuyOut_Text"));
        }
        // dashboard
        if (hasDashBoardModule) {
            cbDashBoard = new JABSCheckBox();
            cbDashBoard.setText(res.getString("Dashboard"));
            // Checking the box enables rbDash and selects its first option value (1). Unchecking
            // disables rbDash and keeps its selection, but mapScreenToObject then stores 0.
            cbDashBoard.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    rbDash.setEnabled(cbDashBoard.isSelected());
                    if (cbDashBoard.isSelected()) {
                        rbDash.setSelectedValue(rbDash.getOptionValue(0));
                    }
                }
            });
            rbDash = new DashRB().createABSRBBtnGroup();
        }
        // remark
        lblRemark = new JABSFaddingLabel();
        lblRemark.setText(res.getString("lblRemark_Text"));
        // Two rows by fifty columns, at most 80 characters, optional.
        txtRemark = new JABSTextArea(2, 50);
        txtRemark.setNoOfChars(80);
        txtRemark.setNotNull(false);
        // contact manager
        try {
            // A failed license check shows a dialog and treats the module as absent instead of
            // stopping the form.
            hasContactManager = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "CONTACTMANAGER");
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgContact_Manager_license"));
            hasContactManager = false;
        }

        // These checkboxes are always created; the contact-manager box is laid out and mapped only
        // with its module.
        cbContactManagerActive = new JABSCheckBox();
        cbContactManagerActive.setText(res.getString("lblContact_Manager"));
        cbInvoicedTillDate = new JABSCheckBox();
        cbInvoicedTillDate.setText(res.getString("lblInvoiced_TillDate"));
        cbInvoicePeriodCloseDate = new JABSCheckBox();
        cbInvoicePeriodCloseDate.setText(res.getString("lblInvoicePeriodCloseDate"));
        cbRentContractCoefficient = new JABSCheckBox();
        cbRentContractCoefficient.setText(res.getString("lblRentContractCoefficient"));

        // Switch board groups start at value 0. Their three options 0, 1 and 2 are laid out under
        // the no-access, inquiry and modify column labels built here.
        if (hasDashBoardModule) {
            //dashboard Access Rights
            lblCustomer = new JLabel(res.getString("lblCustomer"));
            lblCustomer.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
            btnSwitchBoardCustomer = new SwitchBoardCustomerRBBtnGroup().createABSRBBtnGroup();
            btnSwitchBoardCustomer.setSelectedValue(0);
            if (hasBKLBasis) {
                lblWearer = new JLabel(res.getString("lblWearer"));
                btnSwitchBoardWearer = new SwitchBoardWearerRBBtnGroup().createABSRBBtnGroup();
                btnSwitchBoardWearer.setSelectedValue(0);
            }
            if (hasPwbBasis) {
                lblClient = new JLabel(res.getString("lblClient"));
                btnSwitchBoardClient = new SwitchBoardClientRBBtnGroup().createABSRBBtnGroup();
                btnSwitchBoardClient.setSelectedValue(0);
            }
            lblDepartment = new JLabel(res.getString("lblDepartment"));
            lblDepartment.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
            btnSwitchBoardDepartment = new SwitchBoardDepartmentRBBtnGroup().createABSRBBtnGroup();
            btnSwitchBoardDepartment.setSelectedValue(0);
            lblNoAccess = new JLabel(res.getString("lblNoAccess"));
            lblNoAccess.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
            lblInquiry = new JLabel(res.getString("lblInquiry"));
            lblInquiry.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
            lblModify = new JLabel(res.getString("lblModify"));
            lblModify.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        }
        try {
            // On error the exception is handled and bnl stays false, so the payment-terms checkbox
            // is not built.
            bnl = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        if (bnl) {
            cbAllowChangingPaymentTerms = new JABSCheckBox();
            cbAllowChangingPaymentTerms.setText(res.getString("lblAllowChangingPaymentTerms"));
        }

        // Both tables receive this form; the access-rights table exists only with its module.
        buTable = new BusinessUnitPerUserGroupTable(this);
        buTable.setPreferredSize(new Dimension(500, 420));
        if (hasAccessRights) {
            arlTable = new AccessRightsListTable(this);
            arlTable.setPreferredSize(new Dimension(500, 150));
        }

        // Tab pages use BorderLayout so each grid panel can be placed in one region.
        tab = new JTabbedPane();
        tabBU = new JPanel(new BorderLayout());
        tabAccess = new JPanel(new BorderLayout());
        tabPassword = new JPanel(new BorderLayout());
        if (hasUserGroupDialogAccess) {
            tabAccessProfile = buildAccessProfilePanel();
        }

        cbDisablePrintTable = new JABSCheckBox(res.getString("cbDisablePrintTable"));
        cbDisableExportTable = new JABSCheckBox(res.getString("cbDisableExportTable"));
        //Create panels
        ABSGridBagPanel tabBUPanel = new ABSGridBagPanel();
        tabBU.add(tabBUPanel, BorderLayout.CENTER);
        tabBUPanel.addFilledComponent(buTable, 1, 1, 4, 4, GridBagConstraints.BOTH);
        // Row counter shared by the access and password tabs; it is reset before the password tab.
        byte tline = 1;

        ABSGridBagPanel tabAccessPanel = new ABSGridBagPanel();
        tabAccess.add(tabAccessPanel, BorderLayout.CENTER);
        lblAccessTo = new JABSFaddingLabel();
        lblAccessTo.setText(res.getString("lblAccessTo"));
        lblAuthRights = new JABSFaddingLabel();
        lblAuthRights.setText(res.getString("lblAuthRights"));
        lblSwitchBoard = new JABSFaddingLabel();
        lblSwitchBoard.setText(res.getString("lblSwitchBoard"));
        // Headers at columns 1 and 5 split the access tab into a left section (columns 1 to 4) and
        // a right section (column 5).
        tabAccessPanel.addFilledComponent(lblAccessTo, tline, 1, 4, 1, GridBagConstraints.HORIZONTAL);
        tabAccessPanel.addFilledComponent(lblAuthRights, tline, 5, 4, 1, GridBagConstraints.HORIZONTAL);

        tline++;
        // kline counts rows in the left section, starting one row below the headers.
        byte kline = tline;
        if (hasContactManager) {
            tabAccessPanel.addComponent(cbContactManagerActive, kline, 1, 2, 1);
            kline++;
        }
        // Post-increment places the widget and moves to the next row in one step.
        tabAccessPanel.addComponent(cbInvoicedTillDate, kline++, 1, 2, 1);
        // The period-close box is shown only with the ENDOFTHEMONTH setting, yet its value is
        // always mapped.
        if (endOfTheMonthSystemSetting) {
        	tabAccessPanel.addComponent(cbInvoicePeriodCloseDate, kline++, 1, 2, 1);
		}
        tabAccessPanel.addComponent(cbRentContractCoefficient, kline++, 1, 2, 1);
        if (hasDashBoardModule) {
            // Switch board layout: a header row, a row of column labels, then one row per entity
            // with options 0, 1 and 2 in columns 2 to 4.
            tabAccessPanel.addFilledComponent(lblSwitchBoard, kline++, 1, 4, 1, GridBagConstraints.HORIZONTAL);
            tabAccessPanel.addComponent(lblNoAccess, kline, 2, 1, 1);
            tabAccessPanel.addComponent(lblInquiry, kline, 3, 1, 1);
            tabAccessPanel.addComponent(lblModify, kline++, 4, 1, 1);
            tabAccessPanel.addComponent(lblCustomer, kline, 1, 1, 1);
            tabAccessPanel.addComponent(btnSwitchBoardCustomer.getRBButton(0), kline, 2, 1, 1);
            tabAccessPanel.addComponent(btnSwitchBoardCustomer.getRBButton(1), kline, 3, 1, 1);
            tabAccessPanel.addComponent(btnSwitchBoardCustomer.getRBButton(2), kline++, 4, 1, 1);
            if (hasBKLBasis) {
                tabAccessPanel.addComponent(lblWearer, kline, 1, 2, 1);
                tabAccessPanel.addComponent(btnSwitchBoardWearer.getRBButton(0), kline, 2, 1, 1);
                tabAccessPanel.addComponent(btnSwitchBoardWearer.getRBButton(1), kline, 3, 1, 1);
                tabAccessPanel.addComponent(btnSwitchBoardWearer.getRBButton(2), kline++, 4, 1, 1);
            }
            if (hasPwbBasis) {
                tabAccessPanel.addComponent(lblClient, kline, 1, 2, 1);
                tabAccessPanel.addComponent(btnSwitchBoardClient.getRBButton(0), kline, 2, 1, 1);
                tabAccessPanel.addComponent(btnSwitchBoardClient.getRBButton(1), kline, 3, 1, 1);
                tabAccessPanel.addComponent(btnSwitchBoardClient.getRBButton(2), kline++, 4, 1, 1);
            }
            tabAccessPanel.addComponent(lblDepartment, kline, 1, 3, 1);
            tabAccessPanel.addComponent(btnSwitchBoardDepartment.getRBButton(0), kline, 2, 1, 1);
            tabAccessPanel.addComponent(btnSwitchBoardDepartment.getRBButton(1), kline, 3, 1, 1);
            tabAccessPanel.addComponent(btnSwitchBoardDepartment.getRBButton(2), kline++, 4, 1, 1);
        }
        // Restarts at the header's next row so the right section lines up with the left. The lease
        // and payment-terms rows are reserved even when empty, so later items keep fixed
        // positions.
        kline = tline;
        if (isBill5Lease) {
            tabAccessPanel.addComponent(cbEnableLeaseBuyOut, kline, 5);
        }
        kline++;
        if (bnl) {
            tabAccessPanel.addComponent(cbAllowChangingPaymentTerms, kline, 5);
        }
        kline++;
        if (hasMasterAccountManagement) {
            cbContracts = new JABSCheckBox(res.getString("cbContracts"));
            cbPriceLists = new JABSCheckBox(res.getString("cbPriceLists"));
            tabAccessPanel.addComponent(cbContracts, kline++, 5, 1, 1);
            tabAccessPanel.addComponent(cbPriceLists, kline++, 5, 1, 1);
        }
        tabAccessPanel.addComponent(cbDisablePrintTable, kline++, 5, 1, 1);
        tabAccessPanel.addComponent(cbDisableExportTable, kline++, 5, 1, 1);
        if (hasRAS && settlementActive) {
            cbSettlementAdjustments = new JABSCheckBox(res.getString("cbSettlementAdjustments"));
            tabAccessPanel.addComponent(cbSettlementAdjustments, kline++, 5, 1, 1);
        }
        if (hasORS && (ssExtendedSterilizationFlow == 1)) {
            cbSterilizationRun = new JABSCheckBox(res.getString("cbSterilizationRun"));
            tabAccessPanel.addComponent(cbSterilizationRun, kline++, 5, 1, 1);
        }
        if (hasAccessRights) {
            // Four extra rows put the access-rights table below the last right-section row,
            // spanning columns 1 to 4.
            kline++;
            kline++;
            kline++;
            kline++;
            tabAccessPanel.addFilledComponent(arlTable, kline, 1, 4, 4, GridBagConstraints.BOTH);
        }
        // The password tab starts its own row count from 1.
        tline = 1;
        //Password panel
        ABSGridBagPanel tabPasswordPanel = new ABSGridBagPanel();
        tabPassword.add(tabPasswordPanel, BorderLayout.NORTH);
        lblPasswordSettings = new JABSFaddingLabel();
        lblPasswordSettings.setText(res.getString("lblPasswordSettings"));
        tabPasswordPanel.addComponent(lblPasswordSettings, tline, 1, 5, 1, 17, 1);
        tline++;
        cbPasswordRequiredForUG = new JABSCheckBox(res.getString("cbPasswordRequiredForUG"));
        tabPasswordPanel.addComponent(cbPasswordRequiredForUG, tline, 1, 3, 1);
        tline++;
        cbUserMayChangePassword = new JABSCheckBox(res.getString("cbUserMayChangePassword"));
        tabPasswordPanel.addComponent(cbUserMayChangePassword, tline, 1, 3, 1);
        tline++;
        cbMultipleLogins = new JABSCheckBox(res.getString("cbMultipleLogins"));
        tabPasswordPanel.addComponent(cbMultipleLogins, tline, 1, 3, 1);
        tline++;
        lblPasswordComplex = new JLabel(res.getString("lblPasswordComplex"));
        tabPasswordPanel.addComponent(lblPasswordComplex, tline, 1);
        spCharacters = new JABSSpinField();
        // The spinner accepts minimum lengths from 0 to 20.
        spCharacters.setMinMaxValues(0, 20);
        lblCharacters = new JLabel(res.getString("lblCharacters"));
        rbPassword = new RBPassword().createABSRBBtnGroup();
        // Any property change on rbPassword runs checkComplexity, keeping the spinner in step with
        // the selected option.
        rbPassword.addPropertyChangeListener(new MyRBChangeListener());
        // Option 0 spans three columns; option 1 shares its row with the spinner and its unit
        // label; option 2 sits on its own row.
        tabPasswordPanel.addComponent(rbPassword.getRBButton(0), tline, 2, 3, 1);
        tline++;
        tabPasswordPanel.addComponent(rbPassword.getRBButton(1), tline, 2, 1, 1);
        tabPasswordPanel.addComponent(spCharacters, tline, 3);
        tabPasswordPanel.addAnchoredComponent(lblCharacters, tline, 4, 17);
        tline++;
        tabPasswordPanel.addComponent(rbPassword.getRBButton(2), tline, 2, 3, 1);
        tline++;
        // Tab order is business units, access and password, with the access-profile tab appended
        // only when that feature is enabled.
        tab.add(tabBU, res.getString("lblBusinessUnit_Text"));
        tab.add(tabAccess, res.getString("tabAccess"));
        tab.add(tabPassword, res.getString("tabPassword"));
        if (hasUserGroupDialogAccess) {
            tab.add(tabAccessProfile, res.getString("titleTabAccessProfile"));
        }
        int line = 1;
        // layout these components...
        panelGeneral.addComponent(lblName, line, 1);
        panelGeneral.addComponent(txtName, line, 2);
        panelGeneral.addComponent(radioButtonsPanel, line, 3);
        line++;
        panelGeneral.addComponent(lblDescription, line, 1);
        panelGeneral.addFilledComponent(txtDescription, line, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        line++;
        panelGeneral.addComponent(cbActive, line, 2);
        line++;
        panelGeneral.addFilledComponent(lblRemark, line, 1, 3, 1, GridBagConstraints.HORIZONTAL);
        line++;
        panelGeneral.addFilledComponent(txtRemark, line, 1, 3, 2, GridBagConstraints.HORIZONTAL);
        line++;
        //Tab panel
        panelGeneral.addComponent(tab, line + 1, 1, 3, 2, 17, 1);
        line++;
        // set the layout for the main panel
        setLayout(new BorderLayout());
        add(panelGeneral, BorderLayout.CENTER);
    }

    //Validation
    protected boolean validateObject() {
        // Base validation runs first and its failure stops the save.
        boolean ok = super.validateObject();
        if (!ok) {
            return false;
        }
        //check if password is to be set in Edit mode
        boolean newPasswordRequired = cbPasswordRequiredForUG.isSelected();
        // Runs only in mode 2 when password-required was off at load and is now on. It counts
        // group users without a password, and a server error aborts the save.
        if ((getMode() == 2) && (newPasswordRequired) && (oldPasswordRequired == false)) {
            int noOfUsers = 0;
            try {
                noOfUsers = ProxyAppServer.getInstance().getApplicationAccessMgr()
                        .getNumberOfUsersWithNoPasswordSetForUserGroup(lastUserGroupID);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                noOfUsers = 0;
                return false;
            }
            // No prompt when every user already has a password.
            if (noOfUsers > 0) {
                // ask whether the users of this group without a password must change it at their next login
                int response = JOptionPane.showConfirmDialog(
                        this,
                        res.getString("msgAskUpdateUsers1") + "\r\n"
                                + res.getString("msgAskUpdateUsers2"),
                        res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
                // Yes flags those users on the server; No still lets the save continue. A server
                // error during flagging aborts it.
                if (response == JOptionPane.YES_OPTION) {
                    try {
                        ProxyAppServer.getInstance().getApplicationAccessMgr()
                                .updateUsersForChangePasswordNextLogin(lastUserGroupID);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                        return false;
                    }
                }
            }
        }
        //show the access rights warning when the access rights module is enabled
        if (hasAccessRights) {
            // With the access-rights module every save needs confirmation. Only No cancels;
            // closing the dialog returns another value, so the save goes on.
            int r = JOptionPane.showConfirmDialog(this, resA.getString("warningMessage"), resA.getString("warningTitle"),
                    JOptionPane.YES_NO_OPTION);
            if (r == JOptionPane.NO_OPTION) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dashboard options 1 and 2; the value 0 comes only from unchecking cbDashBoard.
     */
    private class DashRB extends ABSRBBtnGroupModel {
        DashRB() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbDash_Inquiry_Only");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbDash_Inquiry_Modify");
        }
    }

    /**
     * Values 0, 1 and 2 match the cases in checkComplexity; only 1 makes mapScreenToObject store a
     * minimum length.
     */
    private class RBPassword extends ABSRBBtnGroupModel {
        RBPassword() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbNoChecks");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbMinLen");
            optionValues[2] = 2;
            optionText[2] = res.getString("rbUseMS");
        }
    }

    //Changes in RadioButtons
    private class MyRBChangeListener implements PropertyChangeListener {
        /**
         * Reacts only to events from rbPassword, so other sources using this listener would be
         * ignored.
         */
        public void propertyChange(final PropertyChangeEvent evt) {
            if (evt.getSource() == rbPassword) {
                checkComplexity();
            }
        }
    }

    /**
     * Three values 0, 1 and 2 with an empty text array; the meaning of each button comes from the
     * column labels laid out above it.
     */
    private class SwitchBoardCustomerRBBtnGroup extends ABSRBBtnGroupModel {
        SwitchBoardCustomerRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionValues[1] = 1;
            optionValues[2] = 2;
        }
    }

    /**
     * Same three values as the customer group; used only with the BKLBASIS module.
     */
    private class SwitchBoardWearerRBBtnGroup extends ABSRBBtnGroupModel {
        SwitchBoardWearerRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionValues[1] = 1;
            optionValues[2] = 2;
        }
    }

    /**
     * Same three values; built only when the PWBBASIS module is present.
     */
    private class SwitchBoardClientRBBtnGroup extends ABSRBBtnGroupModel {
        SwitchBoardClientRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionValues[1] = 1;
            optionValues[2] = 2;
        }
    }

    /**
     * Same three values; the department row is always part of the switch board when the dashboard
     * module is present.
     */
    private class SwitchBoardDepartmentRBBtnGroup extends ABSRBBtnGroupModel {
        SwitchBoardDepartmentRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionValues[1] = 1;
            optionValues[2] = 2;
        }
    }
}
