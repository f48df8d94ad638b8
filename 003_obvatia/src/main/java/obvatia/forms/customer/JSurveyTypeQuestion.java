/*
 * Edits one question of a survey type: a read-only survey type code, the question number, a
 * required text, a category from the parent survey type and five option fields, each on its own
 * grid row. mapObjectToScreen takes the code and the category list from the parent object, then
 * fills the fields from the SurveyTypeQuestion. mapScreenToObject copies the fields back and gives
 * the question database flag 'I' while the parent form is in mode 1. Persistence uses the customer
 * manager's generic load, update, create and delete. jbInit runs initialize first, which builds
 * every component it places.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.bl.customer.SurveyTypeQuestionCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Form of one question of a survey type: its number, text, category (one of the survey type's
 * categories) and up to five answer options.
 */
public class JSurveyTypeQuestion extends JABSPresentationObject {
    private ABSResourceBundle res;
    protected JLabel lblSurveyType, lblNumber, lblDescription, lblCategory;
    protected JLabel[] lblOptions;
    protected JABSRedisplayField txtSurveyType;
    protected JABSSpinField spNumber;
    protected JABSStringTextField txtDescription;
    protected SurveyTypeQuestionCategoryComboBox cmbCategory;
    protected JABSStringTextField[] txtOptions;

    public JSurveyTypeQuestion() {
        // Starts with a new SurveyTypeQuestion built with the argument -1 until one is loaded.
        setCurrentObject(new SurveyTypeQuestion(-1));
    }

    protected void mapObjectToScreen(PersistentObject po) {
        SurveyTypeQuestion q = (SurveyTypeQuestion) po;
        SurveyType st = (SurveyType) getParentObject();
        // Without a parent survey type, the code field is blank and the category list is refreshed
        // with null.
        txtSurveyType.setText(st == null ? "" : st.getCode());
        // The categories are refreshed before the question's category is selected below, so the
        // list holds this survey type's categories.
        cmbCategory.refresh(st == null ? null : st.getAllSurveyTypeQuestionCategories());
        spNumber.setIntValue(q.getQuestionNumber());
        txtDescription.setText(q.getDescription());
        cmbCategory.setSelectedItem(q.getSurveyTypeQuestionCategory());
        // The options are gathered by index, so option k goes to txtOptions[k - 1]; for example,
        // option 3 fills txtOptions[2].
        String[] options = { q.getOption1(), q.getOption2(), q.getOption3(), q.getOption4(), q.getOption5() };
        for (int i = 0; i < 5; i++)
            txtOptions[i].setText(options[i]);
    }

    protected void mapScreenToObject(PersistentObject po) {
        SurveyTypeQuestion q = (SurveyTypeQuestion) po;
        q.setQuestionNumber(spNumber.getIntValue());
        q.setDescription(txtDescription.getText());
        q.setSurveyTypeQuestionCategory((SurveyTypeQuestionCategory) cmbCategory.getSelectedItem());
        // Fields and setters pair by index, from txtOptions[0] for option 1 to txtOptions[4] for
        // option 5, matching mapObjectToScreen.
        q.setOption1(txtOptions[0].getText());
        q.setOption2(txtOptions[1].getText());
        q.setOption3(txtOptions[2].getText());
        q.setOption4(txtOptions[3].getText());
        q.setOption5(txtOptions[4].getText());
        // mode 1 of the parent: the survey type itself is not stored yet
        if (getParentPresObj() != null && getParentPresObj().getMode() == 1)
            q.setDbFlag('I');
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, SurveyTypeQuestion.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server returns the new record's ID, which is written back into the current object.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), SurveyTypeQuestion.class);
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("SurveyType_Res");
        lblSurveyType = new JLabel(res.getString("Survey_Type"));
        txtSurveyType = new JABSRedisplayField();
        txtSurveyType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblNumber = new JLabel(res.getString("lblQuestionNumber"));
        spNumber = new JABSSpinField();
        // The question number is limited to 0 through 999.
        spNumber.setMinMaxValues(0, 999);
        spNumber.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
        lblDescription = new JLabel(res.getString("Description"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCategory = new JLabel(res.getString("Question_Categories"));
        // Created with no categories; mapObjectToScreen fills them from the parent survey type.
        cmbCategory = SurveyTypeQuestionCategoryComboBox.createComboBox(null);
        cmbCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblOptions = new JLabel[5];
        txtOptions = new JABSStringTextField[5];
        // Option i from 0 to 4 reads label key colOption1 to colOption5; for example, i = 2 reads
        // colOption3. The fixed count of 5 must match the five option getters and setters.
        for (int i = 0; i < 5; i++) {
            lblOptions[i] = new JLabel(res.getString("colOption" + (i + 1)));
            txtOptions[i] = new JABSStringTextField();
            txtOptions[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        }
    }

    protected void jbInit() {
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Each label and its field share one row, and the post-increment on the field call moves
        // to the next row. The four fixed rows take rows 1 to 4, and the options take rows 5 to 9.
        int row = 1;
        panel.addComponent(lblSurveyType, row, 1);
        panel.addComponent(txtSurveyType, row++, 2);
        panel.addComponent(lblNumber, row, 1);
        panel.addComponent(spNumber, row++, 2);
        panel.addComponent(lblDescription, row, 1);
        panel.addComponent(txtDescription, row++, 2);
        panel.addComponent(lblCategory, row, 1);
        panel.addComponent(cmbCategory, row++, 2);
        for (int i = 0; i < 5; i++) {
            panel.addComponent(lblOptions[i], row, 1);
            panel.addComponent(txtOptions[i], row++, 2);
        }
        setLayout(new BorderLayout());
        add(panel, BorderLayout.WEST);
    }
}
