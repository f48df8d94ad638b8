/*
 * Edits one CustomerUserInstruction of the parent customer: an instruction text per language, a
 * from/to display range, an end date for the automatic message, the screens it shows on, and
 * excluded plant departments. The languages list, loaded in initialize, fixes the size and order
 * of the parallel label, text area and panel arrays, so jbInit must call initialize before laying
 * them out. mapObjectToScreen fills defaults, reads the weeks setting and shows the dates;
 * mapScreenToObject turns the text areas into DescriptionObjects flagged 'I', 'U' or 'D'. create
 * and store persist through the application access manager and then save the exclusion lines.
 * validateObject and two date listeners keep the end date of the automatic message between the
 * from and to dates.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.CustomerUserInstruction;
import obvatia.bl.applicationaccess.CustomerUserInstructionExclPlantDep;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Form that allows to add, modify or delete a specific customer instruction.
 * <br>
 * These given instructions will be displayed on the screen of the end user in the customer module.
 */
public class JCustomerUserInstructionDetail extends JABSPresentationObject {

    /**
     * Transient, so the bundle is left out when the form is serialized.
     */
    private transient ABSResourceBundle res;

    /**
     * Element i is the language edited by lblInstruction[i], txtInstruction[i] and
     * panelLanguage[i].
     */
    ArrayList<Language> languages;
    JLabel lblCustomer;
    JABSRedisplayField txtCustomer;
    JLabel[] lblInstruction;
    MyTextAreaDescription[] txtInstruction;
    /**
     * Allocated only when there is more than one language; otherwise it stays null and jbInit
     * never reads it.
     */
    ABSGridBagPanel[] panelLanguage;
    JLabel lblShowFrom;
    JLabel lblTo;
    JLabel lblEndDateAutoMsg;
    JABSDateField txtFromDate;
    JABSDateField txtToDate;
    JABSDateField txtEndDateAutoMsg;
    UserInstructionPerScreenTable screensTable;
    ExcludedPlantDepTable <CustomerUserInstructionExclPlantDep> excludePlantDepartmentsTable;
    /**
     * Parent customer taken in mapObjectToScreen and written back into the instruction by
     * mapScreenToObject.
     */
    Customer customer;
    /**
     * Null unless there is more than one language, which mapObjectToScreen checks before selecting
     * a tab.
     */
    JTabbedPane centerPanel;

    public JCustomerUserInstructionDetail() {
        setCurrentObject(new CustomerUserInstruction());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The generated ID must be stored on po before the exclusion lines are created, because
        // createAllLines receives that ID.
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
        excludePlantDepartmentsTable.createAllLines(po.getID());
    }

    public PersistentObject load(long id) throws Exception {
        // Loads by ID as a CustomerUserInstruction through the same generic manager that create
        // and store use.
        PersistentObject po = ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, CustomerUserInstruction.class);
        return po;
    }

    public void remove() throws Exception {
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
        // Saves the exclusion lines only after the instruction update succeeds; an exception from
        // the update skips them.
        excludePlantDepartmentsTable.saveAllLines();
    }

    protected void mapScreenToObject(PersistentObject po) {
        CustomerUserInstruction obj = (CustomerUserInstruction)po;
        // Can be null if mapObjectToScreen returned early because there was no parent object.
        obj.setCustomer(customer);

        ArrayList <DescriptionObject> instructions = new ArrayList<DescriptionObject>();
        // Flag trace: an existing text left filled stays 'U'; an existing text emptied becomes
        // 'D'; a new language with text stays 'I'; a new language left empty is dropped.
        for(int i = 0; i < languages.size(); i++) {
            DescriptionObject dobj = txtInstruction[i].getDescriptionObject(languages.get(i));
            if(!txtInstruction[i].isFilled() && dobj.getDbFlag() == 'U') {
                /* User wants to delete the instruction */
                dobj.setDbFlag('D');
            } else if(!txtInstruction[i].isFilled()) {
                /* No instruction entered but none existed already */
                dobj = null;
                // Clears the area's object so that later text for this language builds a new 'I'
                // object and does not reuse the discarded one.
                txtInstruction[i].setDescriptionObject(null);
            }

            if(dobj != null) {
                instructions.add(dobj);
            }
        }
        obj.setAllDescriptions(instructions);
        obj.setDateActive(txtFromDate.getSQLDate());
        obj.setDateInactive(txtToDate.getSQLDate());
        obj.setEndDateAutoMsg(txtEndDateAutoMsg.getSQLDate());
        // The screen list is taken from the table model's rows as they currently stand.
        obj.setAllScreens(screensTable.getTableModel().getDataArray());
    }
    
    protected void mapObjectToScreen(PersistentObject po) {
        CustomerUserInstruction obj = (CustomerUserInstruction)po;
        // When getMode() returns 1 and no active date is set, the active date defaults to today.
        if(getMode() == 1 && obj.getDateActive() == null) {
            obj.setDateActive(new Date(System.currentTimeMillis()));
        }

        // Falls back to 0 weeks if the plant, the setting or the Integer cast fails, because any
        // exception goes to the catch and is only logged.
        int nrWeek=0;
        try{
         Plant plant=(Plant)ProxyAppServer.getInstance().getPlantMgr().genericLoad(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), Plant.class);
         nrWeek= (Integer) ProxyAppServer.getInstance().getSettingValue(plant,"INSTRUCTIONDISPLAYWEEKS");
        }catch(Exception ex){
            ExceptionHandler.handleWithLogOnly (ex,"Error getting system setting INSTRUCTIONDISPLAYWEEKS");
            nrWeek=0;
        }
       
        // Example: an active day 10 with 2 weeks gives day 24, and an inactive date of day 20 caps
        // the result at day 20.
        if(obj.getEndDateAutoMsg() == null && getMode() == 1) {
            Date endDateAutoMsg = ABSUtil.getDatePlusWeeks(obj.getDateActive(),nrWeek);
            if(obj.getDateInactive() != null && endDateAutoMsg.compareTo(obj.getDateInactive()) > 0) {
                endDateAutoMsg = obj.getDateInactive();
            }
            obj.setEndDateAutoMsg(endDateAutoMsg);
        }

        // Without a parent customer the method stops here, and the fields keep whatever they
        // showed before.
        customer = (Customer) getParentObject();
        if(customer == null) {
            return;
        }
        // The customer number is joined to an empty string so it can be passed as text next to the
        // name.
        txtCustomer.setText(customer.getNumber() + "", customer.getName());

        for(int i = 0; i < languages.size(); i++) {
            txtInstruction[i].setDescriptionObject(obj.getDescription(languages.get(i)));
        }

        txtFromDate.setDate(obj.getDateActive());
        txtToDate.setDate(obj.getDateInactive());
        txtEndDateAutoMsg.setDate(obj.getEndDateAutoMsg());
        screensTable.populate(obj.getAllScreens());
        // The exclusion table is keyed by this instruction's ID and the customer's ID, and is then
        // reloaded.
        excludePlantDepartmentsTable.setPO(new CustomerUserInstructionExclPlantDep(obj.getID(), customer.getID()));
        excludePlantDepartmentsTable.populate();

        /*set text area for active language as active tab*/
        if(centerPanel != null) {
            // Tabs were added in the order of the languages list, so the list index of the current
            // language is its tab index.
            centerPanel.setSelectedIndex(languages.indexOf(ABSSettings.getCurrentLanguage()));
        }

        /* Check if selected End date auto msg is ABSMaxDate -> put date field to empty string + value to nrWeek weeks from active date (txtFromDate) */
        if(txtEndDateAutoMsg.getSQLDate().compareTo(ABSUtil.getABSMaxDate()) == 0) {
            txtEndDateAutoMsg.setDate(ABSUtil.getDatePlusWeeks(obj.getDateActive(),nrWeek));
            txtEndDateAutoMsg.clearField();
        }

        /* Check if selected end date To is ABSMaxDate -> put date field to empty string + value to the same as end date auto msg */
        if(txtToDate.getSQLDate().compareTo(ABSUtil.getABSMaxDate()) == 0) {
            // Looks at the auto-message field after the step above, so the order of these two
            // blocks matters.
            if(txtEndDateAutoMsg.getSQLDate().compareTo(ABSUtil.getABSMaxDate()) != 0){
                txtToDate.setDate(txtEndDateAutoMsg.getSQLDate());
            }
            else {
                /* Put date field to nrWeek weeks from active date (txtFromDate) */
                 txtToDate.setDate(ABSUtil.getDatePlusWeeks(obj.getDateActive(),nrWeek));
                 txtEndDateAutoMsg.clearField();
            }
            txtToDate.clearField();
        }
    }

    /**
     * Builds every component but lays none out; jbInit places them afterwards.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("CustomerUserInstruction_Res");
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        SelectionCriteria sc = new SelectionCriteria();
        // Loads only languages that match the useforsystemuser condition; one instruction field is
        // built per loaded language.
        sc.addCondition("useforsystemuser", 1, "Y", 9);  
        try {
            languages = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Language.class);
        } catch (Exception e) {
            // The error is reported to the user, and the empty list falls through to zero
            // instruction fields.
            ExceptionHandler.handle(e);
            languages = new ArrayList<Language>();
        } 

        // If loading the languages failed, languages is empty and no instruction fields are built.
        lblInstruction = new JLabel[languages.size()];
        txtInstruction = new MyTextAreaDescription[languages.size()];        
        if(languages.size() > 1) {
            panelLanguage = new ABSGridBagPanel[languages.size()];
        }

        for(int i = 0; i < languages.size(); i++) {

            Language lan = languages.get(i);
            lblInstruction[i] = new JLabel();
            lblInstruction[i].setText(res.getString("lblInstruction"));
            
            txtInstruction[i] = new MyTextAreaDescription();
            // Limits each instruction to 4000 characters.
            txtInstruction[i].setNoOfChars(4000);
            // Only the text for the current user language is required; the others may stay empty.
            txtInstruction[i].setNotNull(lan.getID() == ABSSettings.getCurrentLanguage().getID());
            txtInstruction[i].setPreferredSize(new Dimension(380,80));

            // Names each area by label and language, because in tabbed mode the areas are
            // otherwise told apart only by their tab titles.
            txtInstruction[i].getAccessibleContext().setAccessibleName(lblInstruction[i].getText()+ " " + res.getString("lblFor") +" "+ languages.get(i).getDescription());

            // Panels are built only for the tabbed layout; with exactly one language, jbInit
            // places the area directly.
            if(languages.size() > 1) {

                panelLanguage[i] = new ABSGridBagPanel();
                panelLanguage[i].addComponent(lblInstruction[i], 1, 1);
                JScrollPane scrollPane = new JScrollPane(txtInstruction[i]);
                scrollPane.setPreferredSize(new Dimension(380,80));
                panelLanguage[i].addFilledComponent(scrollPane, 1, 2, 1, 4, 1);
            } 
        }

        lblShowFrom = new JLabel();
        lblShowFrom.setText(res.getString("lblShowFrom_Text"));
        txtFromDate = new JABSDateField();
        txtFromDate.setNotNull(true);
        lblShowFrom.setLabelFor(txtFromDate);

        lblTo = new JLabel();
        lblTo.setText(res.getString("lblTo_Text"));  
        txtToDate = new JABSDateField();
        txtToDate.setNotNull(true);
        txtToDate.setEndDateField();
        txtToDate.getAccessibleContext().setAccessibleName(res.getString("lblToDate"));

        // When the to date moves before the auto-message end, the end is pulled back to the to
        // date, so it never lies past the display range.
        txtToDate.addDateChangeListener(new DateChangeListener() {
            public void dateChanged(DateChangeEvent e) {
                if(ABSUtil.compareSQLDates(txtEndDateAutoMsg.getSQLDate(),txtToDate.getSQLDate())>0){
                   txtEndDateAutoMsg.setValue(txtToDate.getValue());
                }
            }
        });

        lblEndDateAutoMsg = new JLabel();
        lblEndDateAutoMsg.setText(res.getString("lblEndDateAutoMsg_Text"));
        txtEndDateAutoMsg = new JABSDateField();
        txtEndDateAutoMsg.setNotNull(true);
        txtEndDateAutoMsg.setEndDateField();
        txtEndDateAutoMsg.getAccessibleContext().setAccessibleName(res.getString("lblEndDateAutoMsg_Text"));


        // The same clamp as above, then a to date still equal to the maximum date takes the end
        // value but is shown blank.
        txtEndDateAutoMsg.addDateChangeListener(new DateChangeListener() {
            public void dateChanged(DateChangeEvent e) {
                if(ABSUtil.compareSQLDates(txtEndDateAutoMsg.getSQLDate(),txtToDate.getSQLDate())>0){
                   txtEndDateAutoMsg.setValue(txtToDate.getValue());

                }

                 if(ABSUtil.compareSQLDates(txtToDate.getSQLDate(),ABSUtil.getABSMaxDate()) == 0){
                   txtToDate.setDate(txtEndDateAutoMsg.getSQLDate());
                   txtToDate.clearField();
                }
            }

        });

        // Uses the customer-specific screens table, held through its general
        // UserInstructionPerScreenTable type.
        screensTable = new UserInstructionPerScreenTableCustomerSpecific(this);
        screensTable.setPreferredSize(new Dimension(300, 200));

        excludePlantDepartmentsTable = new ExcludedPlantDepTable <CustomerUserInstructionExclPlantDep> (this);
        excludePlantDepartmentsTable.setPreferredSize(new Dimension(250, 200));
    }

    protected void jbInit() {

        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblCustomer, 1, 1);
        gridBagPanel.addComponent(txtCustomer, 1, 2);

        centerPanel = null;
        // More than one language gets one tab per language, exactly one gets a plain field, and
        // none gets no instruction field at all.
        if(languages.size() > 1) {
            centerPanel = new JTabbedPane();
            for(int i = 0; i < languages.size(); i++) {
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(panelLanguage[i], BorderLayout.WEST);
                centerPanel.addTab(languages.get(i).getDescription(), panel);
            } 
            gridBagPanel.addFilledComponent(centerPanel, 2, 1, 5, 6, 2);
        } else if(languages.size() == 1) {
            gridBagPanel.addComponent(lblInstruction[0], 2, 1);
            JScrollPane scrollPane = new JScrollPane(txtInstruction[0]);
            scrollPane.setPreferredSize(new Dimension(380,80));              
            gridBagPanel.addComponent(scrollPane, 2, 2, 4, 1);
        }

        gridBagPanel.addComponent(lblShowFrom, 8, 1);
        gridBagPanel.addComponent(txtFromDate, 8, 2);
        gridBagPanel.addComponent(lblTo, 8, 3);
        gridBagPanel.addComponent(txtToDate, 8, 4);

        gridBagPanel.addComponent(lblEndDateAutoMsg, 9, 1);
        gridBagPanel.addComponent(txtEndDateAutoMsg, 9, 2);

        setLayout(new BorderLayout());
        add (gridBagPanel, BorderLayout.NORTH);

        JTabbedPane southPanel = new JTabbedPane();
        southPanel.addTab(res.getString("tabShow_At"), screensTable);
        southPanel.addTab(res.getString("tabExcludePD"), excludePlantDepartmentsTable);

        add(southPanel, BorderLayout.CENTER);
    }

    /**
     * Keeps the DescriptionObject it displays, so that edits go back into the same object and its
     * database flag can be chosen.
     */
    private class MyTextAreaDescription extends JABSTextArea {
        private DescriptionObject descriptionObject = null;
        public MyTextAreaDescription() {
            super(100, 10);
        }

        public void setDescriptionObject(DescriptionObject descriptionObject) {
            this.descriptionObject = descriptionObject;
            if(descriptionObject == null) {
                setText("");
            } else {
                setText(descriptionObject.getDescription());
            }
        }

        /**
         * A language with no stored text gets a new object flagged 'I'; one that already has an
         * object is flagged 'U' on every call, even if the text did not change.
         */
        public DescriptionObject getDescriptionObject(Language lan) {
            if(descriptionObject == null) {
                descriptionObject = new DescriptionObject();
                descriptionObject.setLanguage(lan);
                descriptionObject.setDbFlag('I');   //New instruction for new language
            } else {
                descriptionObject.setDbFlag('U');   //Instruction updates
            }

            descriptionObject.setDescription(getText());
            return descriptionObject;
        }
    }

    /**
     * The checks run in order, and the first failure shows its message and stops: from must not be
     * after to, and the auto-message end must lie between from and to.
     */
    protected boolean validateObject() {
        

       if (ABSUtil.compareSQLDates(txtFromDate.getSQLDate(), txtToDate.getSQLDate()) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgFromDate"));
            return false;
       }
       if (ABSUtil.compareSQLDates(txtEndDateAutoMsg.getSQLDate(), txtToDate.getSQLDate()) > 0) {
             JOptionPane.showMessageDialog(this, res.getString("msgToEndDateAutoMsg"));
           return false;
       }
       if (ABSUtil.compareSQLDates(txtEndDateAutoMsg.getSQLDate(), txtFromDate.getSQLDate()) < 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgFromEndDateAutoMsg"));
           return false;
       }
        // Only after the three date checks pass do the inherited checks run, such as the not-null
        // settings made in initialize.
        return super.validateObject();
    }
}
