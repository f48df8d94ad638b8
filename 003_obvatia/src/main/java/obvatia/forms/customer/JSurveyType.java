/*
 * Maps a SurveyType's code, description, frequency and two flags to fields, and its categories and
 * questions to two grids on tabs. It persists through the customer manager's generic create, load,
 * update and delete calls. mapScreenToObject copies both grids' data into the survey type, so its
 * children are saved with it. updateCurrentObject reloads the type from the server, replacing the
 * current object.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SurveyType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Form of a survey type: code, description, frequency, whether it is active and added to new customers, with its question categories and its
 * questions on two tabs.
 */
public class JSurveyType extends JABSPresentationObject {
    private ABSResourceBundle res;
    protected JLabel lblCode, lblDescription, lblFrequency;
    protected JABSStringTextField txtCode, txtDescription;
    protected JABSSpinField spFrequency;
    protected JABSCheckBox cbActive, cbAutoAddNewCustomer;
    protected SurveyTypeQuestionCategoryTable categoriesTable;
    protected SurveyTypeQuestionTable questionsTable;

    public JSurveyType() {
        // Starts on a new survey type built with -1.
        setCurrentObject(new SurveyType(-1));
    }

    /** the survey type holds the categories as the grid shows them, so a question can choose from them */
    public void putSurveyTypeQuestionCategories() {
        ((SurveyType) getCurrentObject()).setAllSurveyTypeQuestionCategories(categoriesTable.getTableModel().getDataArray());
    }

    /** loads the survey type again, with its categories and questions, after a child changed */
    public void updateCurrentObject() {
        // With no object or an ID of 0 or below, there is nothing on the server to reload.
        if (getCurrentObject() == null || getCurrentObject().getID() <= 0)
            return;
        try {
            // If the load fails, the error is reported and the current object is kept.
            setCurrentObject((SurveyType) load(getCurrentObject().getID()));
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by the server goes onto the object, so later update, delete and reload
        // calls find it.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, SurveyType.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), SurveyType.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        SurveyType st = (SurveyType) po;
        st.setCode(txtCode.getText());
        st.setDescription(txtDescription.getText());
        st.setFrequency(spFrequency.getIntValue());
        st.setActive(cbActive.isSelected());
        st.setAutoAddNewCustomer(cbAutoAddNewCustomer.isSelected());
        // The grids' rows replace the type's lists, so added and removed categories and questions
        // go with the survey type when it is stored.
        st.setAllSurveyTypeQuestionCategories(categoriesTable.getTableModel().getDataArray());
        st.setAllSurveyTypeQuestions(questionsTable.getTableModel().getDataArray());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        SurveyType st = (SurveyType) po;
        txtCode.setText(st.getCode());
        txtDescription.setText(st.getDescription());
        spFrequency.setIntValue(st.getFrequency());
        cbActive.setSelected(st.isActive());
        cbAutoAddNewCustomer.setSelected(st.isAutoAddNewCustomer());
        categoriesTable.populate(st.getAllSurveyTypeQuestionCategories());
        questionsTable.populate(st.getAllSurveyTypeQuestions());
        // the code identifies the survey type: fixed once it is stored
        txtCode.setEnabled(getMode() != 2 && getAccessLevel() == 0);
    }

    public JComponent getFocusedComponent(int mode) {
        // Mode 2 starts on the description, because the code field is disabled in that mode.
        return mode == 2 ? txtDescription : txtCode;
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("SurveyType_Res");
        lblCode = new JLabel(res.getString("colCode"));
        txtCode = new JABSStringTextField();
        // Code and description are required fields.
        txtCode.setNotNull(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDescription = new JLabel(res.getString("colDescription"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFrequency = new JLabel(res.getString("colFrequency"));
        spFrequency = new JABSSpinField();
        // Frequency is limited to 0 through 999.
        spFrequency.setMinMaxValues(0, 999);
        spFrequency.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
        cbActive = new JABSCheckBox(res.getString("colActive"));
        cbAutoAddNewCustomer = new JABSCheckBox(res.getString("lblAutoAddNewCustomer"));
        categoriesTable = new SurveyTypeQuestionCategoryTable(this);
        questionsTable = new SurveyTypeQuestionTable(this);
    }

    protected void jbInit() {
        // The components must exist before they are placed, so initialize runs first.
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblCode, 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(lblDescription, 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(lblFrequency, 3, 1);
        panel.addComponent(spFrequency, 3, 2);
        panel.addComponent(cbActive, 4, 2);
        panel.addComponent(cbAutoAddNewCustomer, 5, 2);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(res.getString("Question_Categories"), categoriesTable);
        tabs.addTab(res.getString("Questions"), questionsTable);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }
}
