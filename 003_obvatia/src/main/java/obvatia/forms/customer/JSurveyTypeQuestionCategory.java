/*
 * Edits one question category belonging to a survey type, which is the parent object of this form.
 * mapObjectToScreen shows the parent's code beside the category description, and mapScreenToObject
 * writes the description back, links the category to the parent and marks it for insert when the
 * parent is in mode 1. load, store, create and remove each pass the current object or its ID to
 * the customer manager's generic operations, keyed by the SurveyTypeQuestionCategory class. jbInit
 * calls initialize to build the widgets and then lays them out in two label/field rows.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.customer.SurveyTypeQuestionCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JSurveyTypeQuestionCategory extends JABSPresentationObject {

    private ABSResourceBundle res;

    private JLabel lblSurveyType;
    private JABSRedisplayField txtSurveyType;
    private JLabel lblDescription;
    private JABSStringTextField txtDescription;

    public JSurveyTypeQuestionCategory() {
    	super();
        // Starts with a fresh empty category so the form has a current object before any load.
        setCurrentObject(new SurveyTypeQuestionCategory());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        SurveyTypeQuestionCategory surveytypequestioncategory = (SurveyTypeQuestionCategory)po;

        SurveyType surveyType = (SurveyType)getParentObject();
        // With no parent, the method returns before setting either field, so both text fields keep
        // whatever they showed before, description included.
        if(surveyType == null) {
            return;
        }
        txtSurveyType.setText(surveyType.getCode());
        txtDescription.setText(surveytypequestioncategory.getDescription());
        
    }

    protected void mapScreenToObject(PersistentObject po) {
        SurveyTypeQuestionCategory surveytypequestioncategory = (SurveyTypeQuestionCategory)po;
        if (null == surveytypequestioncategory) {
            return;
        }
        
        SurveyType surveyType = (SurveyType)getParentObject();
        // The parent is assigned as it is, so a null parent is stored as null.
        surveytypequestioncategory.setSurveyType(surveyType);
        surveytypequestioncategory.setDescription(txtDescription.getText());
        // mode 1: parent is inserting a new record
        if(getParentPresObj().getMode() == 1) {
            // The 'I' flag marks the record for insertion; in any other parent mode the existing
            // flag is left unchanged.
            surveytypequestioncategory.setDbFlag('I');            
        }
        
    }

    public PersistentObject load(long oID) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(oID, SurveyTypeQuestionCategory.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
        
        SurveyType surveyType = (SurveyType)getParentObject();
        
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // genericCreate returns the new ID, which is written back so later store and remove calls
        // address the created row.
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    public void remove() throws Exception {    	
    	long id = getCurrentObject().getID();
        // Deletion needs only the ID and the class; the other fields of the current object are not
        // sent.
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, SurveyTypeQuestionCategory.class);
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("SurveyType_Res");
        
        lblSurveyType= new JLabel();
        lblSurveyType.setText(res.getString("Survey_Type"));
        
        txtSurveyType = new JABSRedisplayField();
        txtSurveyType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblSurveyType.setLabelFor(txtSurveyType);
        
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("Description"));
        
        txtDescription = new JABSStringTextField();
        // The description is a required field, while the survey type field is display-only.
        txtDescription.setNotNull(true);        
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);
    	    	
    }

    
    protected void jbInit() {
    	
        // initialize must run before layout, because every component added below is created there.
        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        
        // The first number is shared by a label and its field, so each pair sits on the same row.
        gridBagPanel.addComponent(lblSurveyType, 1, 1);        
        gridBagPanel.addComponent(txtSurveyType, 1, 2);  
        
        gridBagPanel.addComponent(lblDescription, 2, 1);
        lblDescription.setLabelFor(txtDescription);
        txtDescription.setNoOfChars(30);
        gridBagPanel.addComponent(txtDescription, 2, 2);
    	     
        
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.WEST);

    }
	
}
