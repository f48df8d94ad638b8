/*
 * Edits one contract amendment in a form nested under a contract form: initialize and jbInit build
 * and lay out the fields, mapObjectToScreen fills them from a ContractAmendment, and
 * mapScreenToObject copies them back. Before saving, validateObject checks the dates against the
 * parent JContract and checks the URL format. When the parent form is in mode 1, create and store
 * only set a flag on the amendment; otherwise they call the contract manager on the application
 * server at once. Document listeners keep two open buttons enabled only while their text fields
 * hold text.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAmendment;
import obvatia.bl.contract.ContractAmendmentType;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSOpenButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Date;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JContractAmendments extends JABSPresentationObject {
    /**
     * Loaded from the Contract_Res bundle in initialize; the labels and every validateObject
     * dialog read from it, so initialize must run before validation.
     */
    private ABSResourceBundle res;
    // Instances Variables Declaration
    protected JLabel lblContract;
    protected JLabel lblAmendmentType;
    protected JLabel lblDescription;
    protected JLabel lblDocument;
    protected JLabel lblDateActive;
    protected JLabel lblDateInactive;
    protected JLabel lblDocumentURL;
    protected JPanel panelMain;
    
    private ABSFileChooserButton btnOpen;
    private JABSOpenButton btnGo;
    private JABSOpenButton btnGoURL;
    
    protected JABSRedisplayField txtContract;
    protected ContractAmendmentTypeComboBox cmbAmendmentType;
    protected JABSStringTextField txtDescription;
    protected JABSStringTextField txtDocument;
    /**
     * Active and inactive dates of the amendment; validateObject compares them with each other and
     * with the contract sign date.
     */
    protected JABSDateField dfActive, dfInactive;
    protected JABSStringTextField txtDocumentURL;

    /**
     * Starts with an empty ContractAmendment as the current object, so the form has an object to
     * map before any load.
     */
    public JContractAmendments() {
        ContractAmendment ca = new ContractAmendment();
        setCurrentObject(ca);
    }
    /**
     * Runs every check rather than stopping at the first failure, so each broken rule shows its
     * own dialog, and any failure makes the result false. The first date check casts the parent to
     * JContract, so the form must sit under a contract form.
     */
    @Override
    protected boolean validateObject() {
        boolean valid = true; // stays true only if all checks pass.
        if (!super.validateObject()) {
            valid = false;
        }  // The active date must not precede the contract sign date
        if (ABSUtil.compareSQLDates(((JContract) getParentPresObj()).getContractSignDate(), dfActive.getSQLDate()) > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("msgAmendmentActiveDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                valid = false;    }
        
        // The inactive date may equal the active date but not fall before it: active 10 March with
        // inactive 9 March fails, while the same day for both passes.
        if (ABSUtil.compareSQLDates(dfInactive.getSQLDate(), dfActive.getSQLDate()) < 0) {
                    JOptionPane.showMessageDialog(this, res.getString("msgAmendmentActiveDateGreater"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                valid = false; } 
        // The pattern expects text that starts with http, https or ftp, then a colon and slash,
        // and contains a dot later on. An empty field passes, because the check below fails only
        // when the text is not empty.
        boolean matches = Pattern.matches("^(http|https|ftp)://?([www\\.])*[\\w\\W&\\S]+\\.[\\w\\W&\\S]+", txtDocumentURL.getText());
        if(!matches && !txtDocumentURL.getText().isEmpty()){
            JOptionPane.showMessageDialog(getParent(), res.getString("msgUrlNotValid"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
            valid = false;
        }
        return valid;
    }
    /**
     * When the parent form exists and is in mode 1, the amendment only gets flag 'I' and no server
     * call is made. Otherwise it is linked to the parent's object as its Contract and added
     * through the contract manager, and the returned ID becomes the amendment's ID, so later store
     * calls address the same record.
     */
    @Override
    public void create() throws Exception {
        ContractAmendment po = (ContractAmendment) getCurrentObject();
        if (getParentPresObj() != null && getParentPresObj().getMode() == 1) {
            po.setDbFlag('I');}
            else {
            po.setContract((Contract) getParentPresObj().getObject());
                po.setID(ProxyAppServer.getInstance().getContractMgr().addContractAmendment(po));
        }
    }
    /**
     * Fetches the amendment by ID from the contract manager and returns it as is.
     */
    @Override
    public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getContractMgr().getContractAmendment(id);
        return po;
    }
    /**
     * Mirrors create: in parent mode 1 the amendment only gets flag 'U'; otherwise it goes to
     * updateContractAmendment at once.
     */
    @Override
    public void store() throws Exception {
        ContractAmendment ca = (ContractAmendment) getCurrentObject();
        if(getParentPresObj() != null && getParentPresObj().getMode() == 1)
            ca.setDbFlag('U');
        else
            ProxyAppServer.getInstance().getContractMgr().updateContractAmendment(ca);
    }
    /**
     * Copies the editable fields into the amendment; the contract link is set in mapObjectToScreen
     * and create, not here.
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        ContractAmendment c = (ContractAmendment) po;
        c.setAmendmentType((ContractAmendmentType)cmbAmendmentType.getSelectedItem());
        c.setDescription(txtDescription.getText());
        c.setDocument(txtDocument.getText());
        c.setDateActive(dfActive.getSQLDate());
        c.setDateInactive(dfInactive.getSQLDate());
        c.setDocumentURL(txtDocumentURL.getText());
    }

    /**
     * Returns at once on null. In mode 1 the contract comes from the parent data entry form's
     * parent object. In any other mode the stored contract is reloaded from the server by ID; if
     * that fails, the error is only logged and the old contract object is displayed. Each date
     * field is then reinitialised with today's date before its mode-specific value is set.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        if (po == null) {
            return;
        }
        ContractAmendment c = (ContractAmendment)po;
        btnOpen.setFieldName(c.getDocument());
        if(getMode() == 1 && getParentDataEntryForm() != null){
            Contract co = (Contract)getParentDataEntryForm().getParentObject();
            if(co != null){
                txtContract.setText(co.getCode(),co.getDescription());
                c.setContract(co);
            }else{
                txtContract.clearField();
            }
        }
        else{
        if (c.getContract() != null){
            try {
                c.setContract((Contract) (ProxyAppServer.getInstance().getContractMgr().getContract(c.getContract().getID())));
                } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
          txtContract.setText(c.getContract().getCode(), c.getContract().getDescription());
        }
        }
        
            if (c.getAmendmentType() != null)
                cmbAmendmentType.setSelectedItemByID(c.getAmendmentType().getID());
            txtDescription.setText(c.getDescription());
            txtDocument.setText(c.getDocument());
            btnOpen.setSyncronizeTextField(txtDocument);
            txtDocumentURL.setText(c.getDocumentURL());
            dfActive.reinit(new java.sql.Date(System.currentTimeMillis()));
            if ((1 == this.getMode())) {
                try {
                    // In mode 1 the active date defaults to the later of today and the contract
                    // start date, so a contract starting next month gets its start date, not
                    // today. A failure here is only logged and leaves the field as reinit set it.
                    dfActive.setDate(ABSUtil.getMaxDate(new java.sql.Date(System.currentTimeMillis()), ((JContract)getParentPresObj()).getContractStartDate()));
                } catch (Exception e) {
                  ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }   
            } else {
                dfActive.setDate(c.getDateActive());
            }
            dfInactive.reinit(new java.sql.Date(System.currentTimeMillis()));
            // In mode 1 the inactive date defaults to ABSUtil.getABSMaxDate(). In other modes a
            // null stored inactive date leaves the field as reinit set it.
            if ((1 == this.getMode())) {
                dfInactive.setDate(ABSUtil.getABSMaxDate());
            } else if (c.getDateInactive() != null) {
                dfInactive.setDate(c.getDateInactive());
                
        }
    }

    /**
     * Builds every component used by the mapping and validation methods; jbInit calls it before
     * laying them out.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("Contract_Res");
        lblContract = new JLabel();
        lblAmendmentType = new JLabel();
        lblDescription = new JLabel();
        lblDocument = new JLabel();
        lblDateActive = new JLabel();
        lblDateInactive = new JLabel();
        lblDocumentURL = new JLabel();
        
        lblContract.setText(res.getString("lblContract"));
        lblAmendmentType.setText(res.getString("lblAmendmentType"));
        lblDescription.setText(res.getString("lblDescription"));
        lblDocument.setText(res.getString("lblDocument"));
        lblDateActive.setText(res.getString("lblDateActive"));
        lblDateInactive.setText(res.getString("lblDateInactive"));
        lblDocumentURL.setText(res.getString("lblDocumentURL"));
        
        txtContract = new JABSRedisplayField();
        txtContract.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cmbAmendmentType = ContractAmendmentTypeComboBox.createComboBox();
        cmbAmendmentType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbAmendmentType.refresh();
        
        txtDescription = new JABSStringTextField(30);
        // Description and document are marked not null; the two date fields and the URL are not.
        txtDescription.setNotNull(true);
        
        txtDocument = new JABSStringTextField();
        txtDocument.setEditable(true);
        txtDocument.setNotNull(true);
        
        dfActive = new JABSDateField();
        dfInactive = new JABSDateField();
        // The inactive date starts at ABSUtil.getABSMaxDate() until mapObjectToScreen sets it by
        // mode.
        dfInactive.setDate(ABSUtil.getABSMaxDate());
        
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtDocument.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        // All three listener methods re-evaluate whether btnGo is enabled. btnGo is created
        // further down, but the listener only reads it when the text changes.
        txtDocument.getDocument().addDocumentListener(new DocumentListener() {

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        changeButtonStateIfTextAvailable(btnGo, txtDocument);
                    }

                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        changeButtonStateIfTextAvailable(btnGo, txtDocument);
                    }

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                        changeButtonStateIfTextAvailable(btnGo, txtDocument);
                    }
                });
                
        // The file chooser starts at the file system separator and writes the chosen path into
        // txtDocument.
        btnOpen = new ABSFileChooserButton(true);
        btnOpen.setNoFilter();
        btnOpen.setStartedLocation( "" + File.separatorChar);
        btnOpen.setSyncronizeTextField(txtDocument);
        btnOpen.setPreferredSize(new Dimension(19, 19));
        btnOpen.setSyncronizeTextField(txtDocument);

        btnOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openFile();
            }
        });
        // Opens the path held in txtDocument, using the browser path from MainFrame.
        btnGo = new JABSOpenButton(MainFrame.getBrowserPath());
        btnGo.setPreferredSize(new Dimension(19, 19));
        btnGo.setTextFieldForFile(txtDocument);
        
        // Sets the starting enabled state, since the listener fires only on later edits; with an
        // empty field the button starts disabled.
        changeButtonStateIfTextAvailable(btnGo, txtDocument);
        
        txtDocumentURL = new JABSStringTextField();
        // The URL is editable only when the form's mode is 1 or 2 at the moment initialize runs; a
        // later mode change does not update it here.
        txtDocumentURL.setEditable((getMode() == 1 || getMode() == 2));
        txtDocumentURL.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtDocumentURL.getDocument().addDocumentListener(new DocumentListener() {

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        changeButtonStateIfTextAvailable(btnGoURL, txtDocumentURL);
                    }

                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        changeButtonStateIfTextAvailable(btnGoURL, txtDocumentURL);
                    }

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                        changeButtonStateIfTextAvailable(btnGoURL, txtDocumentURL);
                    }
                });
        btnGoURL = new JABSOpenButton(MainFrame.getBrowserPath());
        btnGoURL.setPreferredSize(new Dimension(19, 19));
        btnGoURL.setTextFieldForFile(txtDocumentURL);
        
        // Starting enabled state for the URL button, set the same way as for btnGo.
        changeButtonStateIfTextAvailable(btnGoURL, txtDocumentURL);
    }
    private void openFile(){
    } 
    /**
     * Lays out seven grid rows: labels in column 1, fields in column 2, and the buttons in columns
     * 4 and 5 of the document and URL rows. The line counter starts at 1 and is incremented after
     * each row.
     */
    @Override
    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
       
        byte line = 1;
        gridBagPanel.addComponent(lblContract, line, 1);
        gridBagPanel.addComponent(txtContract, line, 2);
        line++;
        gridBagPanel.addComponent(lblAmendmentType, line, 1);
        gridBagPanel.addComponent(cmbAmendmentType, line, 2);
        line++;
        gridBagPanel.addComponent(lblDescription, line, 1);
        gridBagPanel.addComponent(txtDescription, line, 2);
        line++;
        gridBagPanel.addComponent(lblDocument, line, 1);
        gridBagPanel.addComponent(txtDocument, line, 2);
        gridBagPanel.addComponent(btnOpen, line, 4, 1, 1);
        gridBagPanel.addComponent(btnGo, line, 5, 1, 1);
        line++;
        gridBagPanel.addComponent(lblDocumentURL, line, 1);
        gridBagPanel.addComponent(txtDocumentURL, line, 2);
        gridBagPanel.addComponent(btnGoURL, line, 4 , 1, 1);
        line++;
        gridBagPanel.addComponent(lblDateActive, line, 1);
        gridBagPanel.addComponent(dfActive, line, 2);
        line++;
        gridBagPanel.addComponent(lblDateInactive, line, 1);
        gridBagPanel.addComponent(dfInactive, line, 2);
        line++;
        
        // Icons are set after layout and are loaded from classpath resources through
        // ABSIconProvider.
        btnOpen.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/RptOpen.gif"));
        btnGo.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
        
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }
    
    /**
     * Enables the button only when the text is not exactly empty, so a field holding just a space
     * still enables it. The parameter shadows the btnGo field, which lets this one method serve
     * both buttons.
     */
    private void changeButtonStateIfTextAvailable(JABSOpenButton btnGo, JABSStringTextField txtTextField){
        btnGo.setEnabled(!"".equals(txtTextField.getText()));
    }
}
