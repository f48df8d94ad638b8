package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Maintenance screen for an employee function, with its approval authorization for purchase orders and the rules
 * that limit it, and the dialogs whose employee lists hold the function's employees.
 */
public class JEmployeeFunction extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
    protected JABSStringTextField txtCode;
    protected JABSStringTextField txtDescription;
    protected JABSCheckBox cbActive;
    protected ABSRBBtnGroup rbApprovalAuthorization;
    protected EmployeeFunctionAuthorizationDefTable authorizationRulesTable;
    protected DialogsPerEmployeeFunctionTable dialogsTable;
    /** the function's authorization for purchase orders (order type 1), which the rules belong to */
    private EmployeeFunctionAuth efa;

    public JEmployeeFunction() {
        super();
        setCurrentObject(new EmployeeFunction());
    }

    /** The function is made with its authorization, rules and dialog lines, then shown as stored, with their IDs. */
    public void create() throws Exception {
        long id = ProxyAppServer.getInstance().getPlantMgr().genericCreate(getCurrentObject());
        if (dialogsTable.areNewRowsInTable()) {
            dialogsTable.saveEmployeeFunctionDialogs(new EmployeeFunction(id));
        }
        setCurrentObject(load(id));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, EmployeeFunction.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), EmployeeFunction.class);
    }

    /** An authorization the stored function did not have yet is made first; the function stores the ones it has. */
    public void store() throws Exception {
        PersistentObject po = getCurrentObject();
        if (efa.getID() < 0) {
            efa.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(efa));
        }
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(po);
        dialogsTable.actionSave(po.getID());
    }

    protected void mapScreenToObject(PersistentObject po) {
        EmployeeFunction o = (EmployeeFunction) po;
        o.setCode(txtCode.getText());
        o.setDescription(txtDescription.getText());
        o.setActive(cbActive.isSelected());
        efa.setAuthorizationLevel(rbApprovalAuthorization.getSelectedValue());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        EmployeeFunction o = (EmployeeFunction) po;
        txtCode.setText(o.getCode());
        txtDescription.setText(o.getDescription());
        cbActive.setSelected(o.isActive());
        efa = purchaseOrderAuthorization(o);
        rbApprovalAuthorization.setSelectedValue(efa.getAuthorizationLevel());
        authorizationRulesTable.clearTable();
        authorizationRulesTable.populate(efa);
        // a new function lists every dialog; a stored one gets a line for each dialog it lacks and shows its lines
        dialogsTable.populate(o, true);
    }

    /** @return the function's authorization for purchase orders, a new one (no authorization) added when it has none */
    private static EmployeeFunctionAuth purchaseOrderAuthorization(EmployeeFunction o) {
        if (o.getEmployeeFunctionAuthorizations() == null) {
            o.setEmployeeFunctionAuthorizations(new ArrayList());
        }
        for (Object a : o.getEmployeeFunctionAuthorizations()) {
            if (((EmployeeFunctionAuth) a).getOrderType() == 1) {
                return (EmployeeFunctionAuth) a;
            }
        }
        EmployeeFunctionAuth a = new EmployeeFunctionAuth();
        a.setOrderType(1);
        a.setEmployeeFunction(o);
        o.getEmployeeFunctionAuthorizations().add(a);
        return a;
    }

    /** A rule added to a new function is handed on to the function's authorization, which is saved with it. */
    public void setMode(int mode) {
        super.setMode(mode);
        authorizationRulesTable.addMode = isAddMode() || isDuplicateMode();
    }

    /** The dialog also asks this when it is cancelled in modify mode. */
    @Override
    public boolean validateObject() {
        return super.validateObject();
    }

    public JComponent getFocusedComponent(int mode) {
        return txtCode;
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("Employee_Res");
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(false);
        txtDescription.setNoOfChars(40);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive"));
        JABSFaddingLabel titlePurchasingAuthorization = new JABSFaddingLabel();
        titlePurchasingAuthorization.setText(res.getString("titlePurchasingAuthorization"));
        rbApprovalAuthorization = new ApprovalAuthorizationRBBtnGroup().createABSRBBtnGroup();
        // the rule dialog shows the level chosen and stores it with a rule
        rbApprovalAuthorization.addActionListener(e -> efa.setAuthorizationLevel(rbApprovalAuthorization.getSelectedValue()));
        authorizationRulesTable = new EmployeeFunctionAuthorizationDefTable(this);
        dialogsTable = new DialogsPerEmployeeFunctionTable(this);

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblCode")), 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblDescription")), 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(cbActive, 3, 2);
        panel.addFilledComponent(titlePurchasingAuthorization, 4, 1, 3, 1, 2);
        panel.addComponent(new JLabel(res.getString("lblApprovalAuthorization")), 5, 1);
        for (int level = 0; level <= 2; level++) {
            panel.addComponent(rbApprovalAuthorization.getRBButton(level), 5 + level, 2);
        }
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(res.getString("titleAuthorizationRulePerEmployeeFunction"), authorizationRulesTable);
        tabs.addTab(res.getString("titleDialogsPerEmployeeFunction"), dialogsTable);
        add(tabs, BorderLayout.CENTER);
    }

    /** the levels of the approval authorization: none, limited by the rules, full */
    private class ApprovalAuthorizationRBBtnGroup extends ABSRBBtnGroupModel {
        ApprovalAuthorizationRBBtnGroup() {
            optionValues = new int[] { 0, 1, 2 };
            optionText = new String[] { res.getString("lblNoAuthorization"), res.getString("lblLimitedAuthorization"),
                    res.getString("lblFullAuthorization") };
        }
    }
}
