/*
 * Swing form for recording one customer's answers to a survey on a given date. The user picks a
 * date, a customer, a survey type and who filled the survey out: either a registered contact
 * person or a random person named in a free-text field or a list. Listeners chain these choices
 * together. They load the existing scores from the customer manager, add blank rows for questions
 * not yet answered, and hand the rows to the score table, which does the saving. The cached
 * customer and the isServeyComboBox flag are shared between the listeners, the populate methods
 * and the save checks.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.SurveyScore;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.table.RBGroupDataModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Form containing the survey answers of a single customer
 *
 */
public class
JSurveyScore
extends JABSPresentationObject {

    private ABSResourceBundle res;
    private static final ArrayList EMPTY_ARRAY_LIST = new ArrayList();
    private JLabel lblSurveyDate;
    /**
     * The package-private fields are also read by other classes in this package, and none of them
     * exists until initialize runs.
     */
    JABSDateField dfSurveyDate;
    private JLabel lblCustomer;
    JABSCustomerSearchField srfCustomer;
    private JLabel lblSurveyType;
    SurveyTypeComboBox cmbSurveyType;
    ContactPersonComboBox cmbContactPerson;
    private JLabel lblScore;
    private JABSNumberTextField txtScore;
    private JLabel lblRemark;
    private JABSStringTextField txtRemark;
    private JLabel lblFilledOutBy;
    /**
     * Radio group whose value 1 means a contact person filled out the survey and whose value 2
     * means a random person did, as FilledOutRBBtnGroup defines.
     */
    ABSRBBtnGroup rbFilledOut;
    JABSStringTextField txtRandomSurveyContactPerson;
    SurveyContactPersonComboBox cmbSurveyContactPerson;
    private SurveyScoreTable surveyScoreTable;
    /**
     * The last customer picked through customerSelected or populateSurveyScore. customerSelected
     * compares against it to skip repeated events, and the random-person lookups and the date
     * update read it.
     */
    private Customer customer;
    private SurveyType surveyType;
    /**
     * True when the random person's name comes from cmbSurveyContactPerson and false when it comes
     * from txtRandomSurveyContactPerson. It is set only in FilledOutChangeListener case 2, and
     * prepare4Save reads it to decide which input to check.
     */
    private boolean isServeyComboBox;
    
    public
    JSurveyScore() {
        super();
        // Starts the form with a new, empty SurveyScore as its current object.
        setCurrentObject(new SurveyScore());
    }

    protected void
    mapObjectToScreen(PersistentObject po) {

        
    }

    protected void
    mapScreenToObject(PersistentObject po) {
        
    }

    public PersistentObject
    load(long oID) {
        
        return null;
    }

    public void
    store() {
        // Saving is done entirely by the score table; this form adds nothing of its own here.
        surveyScoreTable.actionSave();
    }
    
    public void
    create() {
        
    }
    
    public void
    remove() {
       
    }

    /**
     * Builds new, unsaved rows only for questions in stqs that have no score in
     * existingSurveyScores, matching on question ID. For example, questions 10, 11 and 12 with an
     * existing score for 11 yield new rows for 10 and 12. The caller appends these rows to the
     * existing list.
     */
    private ArrayList
    getSurveyScores(ArrayList existingSurveyScores, ArrayList stqs, boolean hasSurveyContactPers, boolean isCmb) throws Exception {
        
        // First pass: collect the questions with no existing score. Each question is compared
        // against every score, so the cost is questions times scores.
        ArrayList newSurveyTypeQuestions = new ArrayList();
        
        Iterator stqIterator = stqs.iterator();
        while (stqIterator.hasNext()) {
            
            SurveyTypeQuestion stq = (SurveyTypeQuestion)stqIterator.next();
            boolean found = false;
            Iterator scoreIterator = existingSurveyScores.iterator();
            while (scoreIterator.hasNext()) {
                
                SurveyScore ss = (SurveyScore)scoreIterator.next();
                if (ss.getSurveyTypeQuestion().getID() == stq.getID()) {
                    
                    found = true;
                    break;
                }
            }
            if (!found) {
                
                newSurveyTypeQuestions.add(stq);
            }
        }
        ArrayList data = new ArrayList();
        Iterator newStqIterator = newSurveyTypeQuestions.iterator();
        while (newStqIterator.hasNext()) {
            
            SurveyTypeQuestion surveyTypeQuestion = (SurveyTypeQuestion)newStqIterator.next();            
            SurveyScore ss = new SurveyScore();
            ss.setSurveyDate(dfSurveyDate.getSQLDate());
            ss.setCustomer(customer);
            ss.setSurveyTypeQuestion((SurveyTypeQuestion)surveyTypeQuestion);
            // For a random person, the name is taken from the list when isCmb is true and from the
            // text field otherwise, and the contact person is set to null. Otherwise the selected
            // contact person is used and the random name is cleared, so each row carries exactly
            // one of the two.
            if (hasSurveyContactPers) {
                
                ss.setContactPerson(null);
                ss.setRandomSurveyContactPerson((isCmb) ? (String)cmbSurveyContactPerson.getSelectedItem() : txtRandomSurveyContactPerson.getText());
            }
            else {
                
                ss.setContactPerson((ContactPerson)cmbContactPerson.getSelectedItem());
                ss.setRandomSurveyContactPerson(null);
            }
            
            data.add(ss);
        }
        
        return data;
    }

    /**
     * Creates one new score row for every question, with no check against existing scores and
     * always for the selected contact person.
     */
    private ArrayList
    getSurveyScores(ArrayList stqs) throws Exception {

        ArrayList data = new ArrayList();
        
        Iterator stqIterator = stqs.iterator();
        while (stqIterator.hasNext()) {

            SurveyTypeQuestion surveyTypeQuestion = (SurveyTypeQuestion)stqIterator.next();
            SurveyScore ss = new SurveyScore();
            ss.setSurveyDate(dfSurveyDate.getSQLDate());
            ss.setCustomer(customer);
            ss.setSurveyTypeQuestion((SurveyTypeQuestion)surveyTypeQuestion);
            ss.setContactPerson((ContactPerson)cmbContactPerson.getSelectedItem());
            data.add(ss);
        }
        return data;
    }

    /**
     * Reacts to the customer search field. A null customer empties the survey type list and the
     * table and forgets the cached customer. Picking the same customer ID again returns early, so
     * the survey type choice is kept.
     */
    private void
    customerSelected(Customer selected) {

        if (null == selected) {
            cmbSurveyType.refresh(0L);
            customer = null;
            surveyType = null;
            surveyScoreTable.getTableModel().setDataArray(null);
        }
        else {
            
            // The comparison uses the previously cached customer, which is why customer is only
            // assigned at the end.
            if (null != customer &&
                selected.getID() == customer.getID()) {
                    
                return;
            }
            cmbSurveyType.refresh(selected.getID());
            // When the customer has exactly one survey type, it is preselected so the user need
            // not choose it.
            if (1 == cmbSurveyType.getModel().getSize()) {

                cmbSurveyType.setSelectedIndex(0);
            }
            customer = selected;
        }
    }

    /**
     * Loads the saved scores for the date, the customer, the survey type and the selected contact
     * person, then adds blank rows for unanswered questions. It does nothing until a customer and
     * a survey type are chosen.
     */
    private void
    populateSurveyScore() {

        // Reads the customer again from the search field instead of relying on the cached one.
        customer = srfCustomer.getSelectedCustomer();
        if (null == customer ||
            cmbSurveyType.getSelectedItem() == null) {
            
            return;
        }
        // Entries with a negative ID in either combo are not treated as a real choice, so nothing
        // is loaded for them.
        if (cmbContactPerson.getSelectedItem() != null && ((ContactPerson)cmbContactPerson.getSelectedItem()).getID() > -1L &&
           ((SurveyType)cmbSurveyType.getSelectedItem()).getID() > -1L) {
            try { 
                // The false flag and the empty name ask the server for contact-person scores
                // rather than random-person scores. A null result is treated as no scores.
                ArrayList surveyScores = ProxyAppServer.getInstance().getCustomerMgr().
                                        getAllSurveyScores(ABSUtil.fromDateToLong(dfSurveyDate.getSQLDate()),
                                                           customer.getID(),
                                                          ((SurveyType)cmbSurveyType.getSelectedItem()).getID(),
                                                          ((ContactPerson)cmbContactPerson.getSelectedItem()).getID(), false, "");
                                                        
                if (null == surveyScores) {
                    
                    surveyScores = new ArrayList();
                }
     
                // Reloads the survey type from the server to get its full list of questions,
                // instead of relying on the combo item.
                SurveyType loadedSurveyType = (SurveyType)ProxyAppServer.getInstance().getCustomerMgr().
                                              genericLoad(((SurveyType)cmbSurveyType.getSelectedItem()).getID(), SurveyType.class);
              if (!surveyScores.isEmpty()) {
                                                              
                  SurveyScore firstScore = (SurveyScore)surveyScores.get(0);
                  if (firstScore != null) {

                      // If the loaded rows belong to a different contact person than the one
                      // selected, every row is moved to the selected person and its random name is
                      // cleared. Only the first row is compared.
                      if (!firstScore.getContactPerson().equals(
                             (ContactPerson)cmbContactPerson.getSelectedItem())) {
                        
                          Iterator i = surveyScores.iterator();
                          while (i.hasNext()) {
                        
                              SurveyScore ss = (SurveyScore)i.next();
                              ss.setContactPerson((ContactPerson)cmbContactPerson.getSelectedItem());
                              ss.setRandomSurveyContactPerson(null);
                          }
                      }
                  }
              }
              ArrayList newSurveyScores = getSurveyScores(surveyScores, loadedSurveyType.getAllSurveyTypeQuestions(), false, false);
              surveyScores.addAll(newSurveyScores);
              // An empty list means the survey type has no questions at all. If rows exist, the
              // table gets them and the parent form is put into modify so they can be edited.
              if (surveyScores.isEmpty()) {
                  
                  JOptionPane.showMessageDialog(this, res.getString("No_questions"));
              }
              else {

                  surveyScoreTable.getTableModel().setDataArray(surveyScores);
                  ((ScoreCardEntryForm)getParentDataEntryForm()).actionModify();
              }
              // Focus moves to the table and editing starts at row 0 even when the list was empty.
              surveyScoreTable.requestFocus();
              surveyScoreTable.getTable().startEditing(0);
          }
          catch (Exception e) {
    
              // Failures are only logged; the table is cleared so no rows of the previous selection remain.
              ExceptionHandler.handleWithLogOnly(e, "");
              surveyScoreTable.clearTable();
          }
        }
    }

    /**
     * Creates and sets up every component and listener. jbInit calls this before laying out the
     * form, and res must be loaded first because FilledOutRBBtnGroup reads its texts.
     */
    protected void
    initialize() {

        res = ABSResourceBundle.getBundle("SurveyScore_Res");

        lblSurveyDate = new JLabel();
        lblSurveyDate.setText(res.getString("Date"));
        dfSurveyDate = new JABSDateField();
        dfSurveyDate.setNotNull(true);
        dfSurveyDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblSurveyDate.setLabelFor(dfSurveyDate);
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("Customer"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForProcessedOrDefaultBU(true);
        SelectionCriteria criteria = new SelectionCriteria();
        // Restricts the customer search to customers meeting the hassurveytype condition.
        criteria.addCondition("hassurveytype", 1, Boolean.TRUE, 9);
        srfCustomer.setAdditionalSelectionCriteria(criteria);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(srfCustomer);
        srfCustomer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                customerSelected(srfCustomer.getSelectedCustomer());
            } 
        });
        lblSurveyType = new JLabel();
        lblSurveyType.setText(res.getString("Survey_Type"));
        cmbSurveyType = SurveyTypeComboBox.createComboBox(null);
        cmbSurveyType.setNotNull(true);
        cmbSurveyType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change of survey type re-enables the contact combo and the radio group, selects
        // value 1 (contact person) and clears the random person list.
        cmbSurveyType.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                cmbContactPerson.setEnabled(true);
                rbFilledOut.setEnabled(true);
                rbFilledOut.setSelectedValue(1);
                cmbSurveyContactPerson.clearField();
            } 
        });
        cmbContactPerson = ContactPersonComboBox.createComboBox(true);
        cmbContactPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbContactPerson.setOptimiseCombo(true);
        cmbContactPerson.setHighlightUnavailableObject(true);
        // Choosing a contact person loads that person's scores.
        cmbContactPerson.addActionListener(new ActionListener() {
           
            public void actionPerformed(ActionEvent evt) {

                populateSurveyScore();
            }
        });
        cmbSurveyContactPerson = new SurveyContactPersonComboBox();
        cmbSurveyContactPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The list is editable, so a typed name is also a selection. refreshAddValue adds it to
        // the list before its scores are loaded.
        cmbSurveyContactPerson.setEditable(true);
        cmbSurveyContactPerson.setSelectedItem(null);
        cmbSurveyContactPerson.getAccessibleContext().setAccessibleName(res.getString("Contact_Person"));
        cmbSurveyContactPerson.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                if (cmbSurveyContactPerson.getSelectedItem() != null) {
                    
                    cmbSurveyContactPerson.refreshAddValue((String)cmbSurveyContactPerson.getSelectedItem());
                    populateSurveyContactPers(true);
                }
            }   
        });
        lblScore = new JLabel();
        lblScore.setText(res.getString("Score"));
        txtScore = new JABSNumberTextField();
        txtScore.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblScore.setLabelFor(txtScore);
        lblRemark = new JLabel();
        lblRemark.setText(res.getString("Remark"));
        txtRemark = new JABSStringTextField();
        txtRemark.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblRemark.setLabelFor(txtRemark);
        lblFilledOutBy = new JLabel();
        lblFilledOutBy.setText(res.getString("FilledOutBy"));
        // The group is built from FilledOutRBBtnGroup, so its values are 1 and 2, and
        // FilledOutChangeListener swaps the inputs whenever the choice changes.
        rbFilledOut = (new FilledOutRBBtnGroup()).createABSRBBtnGroup();
        rbFilledOut.addPropertyChangeListener(new FilledOutChangeListener());
        txtRandomSurveyContactPerson = new JABSStringTextField();
        txtRandomSurveyContactPerson.setNoOfChars(30);
        txtRandomSurveyContactPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Disabled at first; only choosing value 2 with no known random persons enables it.
        txtRandomSurveyContactPerson.setEnabled(false);
        txtRandomSurveyContactPerson.getAccessibleContext().setAccessibleName(res.getString("RandomSurveyContactPerson"));
        txtRandomSurveyContactPerson.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent evt) {
                
                // Loads scores using the typed name (isCmb false).
                populateSurveyContactPers(false);
            } 
        });
        surveyScoreTable = new SurveyScoreTable(this);
        surveyScoreTable.setPreferredSize(new Dimension(558, 200));
    }

    /**
     * Fills the score table with the survey scores of the random survey contact person
     */
    public void
    populateSurveyContactPers(boolean isCmb) {

        // Uses the cached customer, so it needs a customer chosen through the search field first.
        if (null == customer ||
            cmbSurveyType.getSelectedItem() == null) {
            
            return;
        }
        // Goes on when the list has a selection or the text field is not empty. The name actually
        // sent is still chosen by isCmb, so it can be the empty one of the two.
        if (((SurveyType)cmbSurveyType.getSelectedItem()).getID() > -1L &&
           ((cmbSurveyContactPerson.getSelectedItem() != null) ||
           (!txtRandomSurveyContactPerson.getText().isEmpty()))) {
            
            try {
                // Passes -1 as the contact person ID and true with the name to ask for
                // random-person scores.
                ArrayList surveyScores = ProxyAppServer.getInstance().getCustomerMgr().
                                         getAllSurveyScores(ABSUtil.fromDateToLong(dfSurveyDate.getSQLDate()),
                                         customer.getID(),
                                         ((SurveyType)cmbSurveyType.getSelectedItem()).getID(), -1L, true,
                                         (isCmb) ? (String)cmbSurveyContactPerson.getSelectedItem() : txtRandomSurveyContactPerson.getText());
            
                if (null == surveyScores) {

                    surveyScores = new ArrayList();
                }

                SurveyType loadedSurveyType = (SurveyType)ProxyAppServer.getInstance().getCustomerMgr().
                                              genericLoad(((SurveyType)cmbSurveyType.getSelectedItem()).getID(), SurveyType.class);
                if (!surveyScores.isEmpty()) {
                    
                    SurveyScore firstScore = (SurveyScore)surveyScores.get(0);
                    if (firstScore != null) {

                        // Same rule as for contact persons: if the first loaded row has a
                        // different random name, every row is given the current name and its
                        // contact person is cleared.
                        if (!firstScore.getRandomSurveyContactPerson().equals(( (isCmb) ? (String)cmbSurveyContactPerson.getSelectedItem() : txtRandomSurveyContactPerson.getText() ) )) {

                            Iterator i = surveyScores.iterator();
                            while (i.hasNext()) {

                                SurveyScore ss = (SurveyScore)i.next();
                                ss.setContactPerson(null);
                                ss.setRandomSurveyContactPerson((isCmb) ? (String)cmbSurveyContactPerson.getSelectedItem() : txtRandomSurveyContactPerson.getText());
                            }
                        }
                    }
                } 
                // New rows are built for the random person from the same input as the query.
                ArrayList newSurveyScores = getSurveyScores(surveyScores, loadedSurveyType.getAllSurveyTypeQuestions(), true, isCmb);
                surveyScores.addAll(newSurveyScores);

                if (surveyScores.isEmpty()) {

                    JOptionPane.showMessageDialog(this, res.getString("No_questions"));
                }
                else {

                    surveyScoreTable.getTableModel().setDataArray(surveyScores);
                    ((ScoreCardEntryForm)getParentDataEntryForm()).actionModify();
                }
                surveyScoreTable.requestFocus();
                surveyScoreTable.getTable().startEditing(0);
            }
            catch (Exception e) {
    
                // Unlike populateSurveyScore, failures here are shown to the user, not just
                // logged, and the table is cleared.
                ExceptionHandler.handle(e);
                surveyScoreTable.clearTable();
            }
        }
    }

    /**
     * Selects the server's default contact person for the customer and survey type. A lookup
     * failure is only logged and is treated like having no default.
     */
    public void 
    populateDefaultContactPerson(long customerID, long surveyTypeID) {

        ContactPerson cp = null;
        
        try {
            
            cp = (ContactPerson)ProxyAppServer.getInstance().getCustomerMgr().getContactPerson(customerID, surveyTypeID);
        }
        catch (Exception e) {
            
            ExceptionHandler.handleWithLogOnly(e, "");
        }
        if (cp != null) {

            // The combo is disabled when getMode() returns 3 or getAccessLevel() returns 1, and
            // enabled otherwise.
            cmbContactPerson.setEnabled((getMode() == 3) ? false : ((getAccessLevel() == 1) ? false : true));
            cmbContactPerson.refreshExtraObjectAndSelect(cp);
        }
        else {

            cmbContactPerson.setSelectedItem(null);
        }
        // These checks run after the default handling, so a list with one entry ends up selected
        // even when no default was found, and an empty list is disabled.
        if (cmbContactPerson.getItemCount() == 1) {
            
            cmbContactPerson.setSelectedIndex(0);
        }
        if (cmbContactPerson.getItemCount() == 0) {
            
            cmbContactPerson.setEnabled(false);
        }
    }
    
    protected void
    jbInit() {

        // Components must exist before they are placed on the grid.
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblSurveyDate, 1, 1);
        gridBagPanel.addComponent(dfSurveyDate, 1, 2);
        gridBagPanel.addComponent(lblCustomer, 2, 1);
        gridBagPanel.addComponent(srfCustomer, 2, 2);
        gridBagPanel.addComponent(lblSurveyType, 3, 1);
        gridBagPanel.addComponent(cmbSurveyType, 3, 2);
        gridBagPanel.addComponent(lblFilledOutBy, 4, 1);
        gridBagPanel.addComponent(rbFilledOut.getRBButton(1), 5, 1, 1, 1);
        gridBagPanel.addComponent(cmbContactPerson, 5, 2);
        gridBagPanel.addComponent(rbFilledOut.getRBButton(2), 6, 1, 1, 1);
        // The text field and the list share cell (6, 2). The list starts hidden, and
        // FilledOutChangeListener makes only one of them visible at a time.
        gridBagPanel.addComponent(txtRandomSurveyContactPerson, 6, 2);
        gridBagPanel.addComponent(cmbSurveyContactPerson, 6, 2);
        cmbSurveyContactPerson.setVisible(false);
        setLayout(new BorderLayout());
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(gridBagPanel, BorderLayout.WEST);
        add(northPanel, BorderLayout.NORTH);
        add(surveyScoreTable, BorderLayout.CENTER);
    }

    protected boolean
    validateObject() {
        
        // An inactive contact person only triggers a warning; once the inherited checks pass,
        // validation always succeeds.
        if (!super.validateObject()) {
            
            return false;
        }
        ContactPerson cp = (ContactPerson)cmbContactPerson.getSelectedItem();
        if (cp != null &&
            !cp.isActive()) {
                
            JOptionPane.showMessageDialog(this, res.getString("msgPersonInactive"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        }
        return true;
    }
    
    void
    cancel() {
        
        // Saves through the table and then sets the parent panel's mode to 3.
        surveyScoreTable.actionSave();
        ((JDataEntryPanel)getParentDataEntryForm()).setMode(3);
    }
        
    /**
     * Resets the form for a new entry. Key fields are enabled, selections are cleared, and
     * customerSelected(null) empties the survey type list, the cached customer and the table.
     */
    public void
    enableKeyFields() {
        
        dfSurveyDate.setEnabled(true);
        srfCustomer.setEnabled(true);
        cmbSurveyType.setEnabled(true);
        cmbSurveyContactPerson.setEnabled(true);
        cmbSurveyContactPerson.setSelectedItem(null);
        cmbContactPerson.setEnabled(true);
        cmbContactPerson.setSelectedItem(null);
        rbFilledOut.setEnabled(true);
        srfCustomer.setPersistentObject(null);
        customerSelected(null);
        txtRandomSurveyContactPerson.setText(null);
    }

    /**
     * A SurveyScore whose score follows a five-option radio group model: whenever the model
     * changes, the chosen value is written into the score.
     */
    public static class
    SurveyScoreHelper
    extends SurveyScore {
        
        private transient RBGroupDataModel model;
        private transient ChangeListener changeListener;

        {
            // The instance initializer runs before the constructor body, so the listener exists
            // when the constructor calls setScoreModel.
            changeListener = new ChangeListener() {

                public void stateChanged(ChangeEvent event) {

                    setScore(model.getSelectedValue());
                } 
            };
        }
        
        public
        SurveyScoreHelper() {
            super();
            setScoreModel(new RBGroupDataModel(5));
        }

        public RBGroupDataModel
        getScoreModel() {
            
            return model;
        }
        
        public void
        setScoreModel(RBGroupDataModel model) {
            
            // Setting the same model again is a no-op, which avoids adding the listener twice.
            if (model == this.model) {

                return;
            }
            if (null != this.model) {
                
                // Detaching from the old model stops it from writing into this score.
                this.model.removeChangeListener(changeListener);
            }
            if (null == model) {
                
                this.model = null;
                return;
            }
            this.model = model;
            this.model.addChangeListener(changeListener);
        }

        /**
         * Also labels the model's options: indexes 0 to 4 get values 1 to 5 and the question's
         * five option texts. It needs a non-null model and question.
         */
        public void
        setSurveyTypeQuestion(SurveyTypeQuestion stq) {

            super.setSurveyTypeQuestion(stq);
            model.setOption(0, 1, stq.getOption1());
            model.setOption(1, 2, stq.getOption2());
            model.setOption(2, 3, stq.getOption3());
            model.setOption(3, 4, stq.getOption4());
            model.setOption(4, 5, stq.getOption5());
        }
    }
    
    /**
     * Locks the key fields once entry begins. Value 1 locks the random person inputs and value 2
     * locks the contact combo; any other value leaves them unchanged.
     */
    void
    disableSomeFields() {

        dfSurveyDate.setEnabled(false);
        srfCustomer.setEnabled(false);
        cmbSurveyType.setEnabled(false);
        switch (rbFilledOut.getSelectedValue()) {
            
            case 1:
                txtRandomSurveyContactPerson.setEnabled(false);
                cmbSurveyContactPerson.setEnabled(false);
                break;
            case 2:
                cmbContactPerson.setEnabled(false);
                break;
          }
    }

    /**
     * Checks run before saving. The radio choice must have its matching person filled in: for
     * value 2, either the list or the text field as isServeyComboBox says.
     */
    boolean
    prepare4Save() {
        
        if (rbFilledOut.getSelectedValue() == 2 && (isServeyComboBox ? (cmbSurveyContactPerson.getSelectedItem() == null || ((String)cmbSurveyContactPerson.getSelectedItem()).isEmpty()) : txtRandomSurveyContactPerson.getText().isEmpty())) {
                        
            JOptionPane.showMessageDialog(this, res.getString("RandomSurveyContactPerson") + " " + res.getString("should_be_filled"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (rbFilledOut.getSelectedValue() == 1 && (cmbContactPerson.getSelectedItem() == null)) {
            
            JOptionPane.showMessageDialog(this, res.getString("Contact_Person") + " " + res.getString("should_be_filled"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Rows with score 0 are counted as unanswered.
        boolean foundZeroScore = false;
        ArrayList data = surveyScoreTable.getTableModel().getDataArray();
        Iterator i = data.iterator();
        while (i.hasNext()) {
            
            SurveyScore ss = (SurveyScore)i.next();
            if (0 == ss.getScore()) {
                
                foundZeroScore = true;
            }
            // Every row is given the current contact combo selection, whichever radio value is
            // chosen.
            ss.setContactPerson((ContactPerson)cmbContactPerson.getSelectedItem());
        }
        if (foundZeroScore) {
            
            // No or Cancel stops the save. Yes, or closing the dialog (which returns CLOSED_OPTION
            // and matches no case), lets it go ahead.
            int option = JOptionPane.showConfirmDialog(this, res.getString("still_save"));
            switch (option) {
                
                case JOptionPane.NO_OPTION:
                    //FALLTHROUGH
                case JOptionPane.CANCEL_OPTION:
                   return false;
            }
        }
        return true;
    }

    /**
     * Sends the form's date to the server for the cached customer and the selected survey type.
     * Both must be set, and any failure is only reported.
     */
    void
    updateCustomerSurveyTypeDate() {
        
        try {
            
            ProxyAppServer.getInstance().getCustomerMgr().updateCustomerSurveyTypeDate(customer.getID(), ((SurveyType)cmbSurveyType.getSelectedItem()).getID(), ABSUtil.fromDateToLong(dfSurveyDate.getSQLDate()));
        }
        catch (Exception e) {
            
            ExceptionHandler.handle(e);
        }
    }
    
    /**
     * Defines the group's two options by filling the inherited arrays: value 1 is labeled as
     * contact person and value 2 as random survey contact person.
     */
    private class
    FilledOutRBBtnGroup
    extends ABSRBBtnGroupModel {

        FilledOutRBBtnGroup() {

            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = JSurveyScore.this.res.getString("Contact_Person");
            optionValues[1] = 2;
            optionText[1] = JSurveyScore.this.res.getString("RandomSurveyContactPerson");
        }
    }

    private class
    FilledOutChangeListener
    implements PropertyChangeListener {

        public void
        propertyChange(PropertyChangeEvent evt) {

            // Reacts only to events from the filled-out group itself.
            if (evt.getSource() == rbFilledOut) {
                
                switch (rbFilledOut.getSelectedValue()) {
                    
                    case 1:
                        // Value 1 does anything only when a customer is chosen. It reloads that
                        // customer's contact persons, preselects a single entry, applies the
                        // default, loads the scores and clears and disables both random person
                        // inputs.
                        if (srfCustomer.getSelectedCustomer() != null) {
                            cmbContactPerson.refresh(srfCustomer.getSelectedCustomer().getID(), true);
                            if (1 == cmbContactPerson.getModel().getSize()) {

                                cmbContactPerson.setSelectedIndex(0);
                            }
                            if (cmbSurveyType.getSelectedItem() != null && srfCustomer.getSelectedCustomer() != null) {
                                populateDefaultContactPerson(srfCustomer.getSelectedCustomer().getID(), ((SurveyType)cmbSurveyType.getSelectedItem()).getID());
                            }
                            populateSurveyScore();
                            cmbContactPerson.setEnabled(true);
                            txtRandomSurveyContactPerson.clearField();
                            txtRandomSurveyContactPerson.setEnabled(false);
                            cmbSurveyContactPerson.clearField();
                            cmbSurveyContactPerson.setEnabled(false);
                        }
                    break;
                    
                    case 2:
                         // Value 2 shows the list when the customer has known random persons and
                         // the text field otherwise, and records the choice in isServeyComboBox.
                         // The contact person and the table are cleared either way.
                         ArrayList surveyContactPers = getSurveyContactPers();
                         if(surveyContactPers != null && surveyContactPers.size() > 0){
                             
                            cmbSurveyContactPerson.refresh(surveyContactPers);
                            cmbSurveyContactPerson.setSelectedItem(null);
                            cmbSurveyContactPerson.setVisible(true);
                            cmbSurveyContactPerson.setEnabled(true);
                            txtRandomSurveyContactPerson.setVisible(false);
                            isServeyComboBox = true;
                         }
                         else{
                             
                             txtRandomSurveyContactPerson.setVisible(true);
                             txtRandomSurveyContactPerson.setEnabled(true);
                             cmbSurveyContactPerson.setVisible(false);
                             isServeyComboBox = false;
                         }
                         cmbContactPerson.clearField();
                         cmbContactPerson.setEnabled(false);
                         surveyScoreTable.clearTable();
                }
            }
        }
    }
    
    /**
     * Returns the customer's known random survey persons. A failure, including having no cached
     * customer, is reported and returns null, which makes the caller fall back to the text field.
     */
    private ArrayList 
    getSurveyContactPers() {
            
        ArrayList contactPers = new ArrayList();  
        try {
            
            contactPers = ProxyAppServer.getInstance().getCustomerMgr().getRandomSurveyContactPerson(customer.getID());
        }
        catch (Exception e) {
            
            ExceptionHandler.handle(e);
            return null;
        }
        return contactPers; 
    }
}
