/*
 * Builds a data-entry panel for one DatabaseScript: code, active flag, usage, log flag and
 * description on top, with a tabbed area below holding the script text, its execution history and,
 * only when the current plant has the INVOICESCRIPT module, invoice file-naming and store-location
 * settings. jbInit loads the resource bundle, calls initialize to create the components, checks
 * the module and then lays everything out. mapObjectToScreen and mapScreenToObject move data
 * between the form and the object, and both read usage from the parent dialog's table panel in
 * some cases. load, store and create pass the object to the application access manager. Before
 * saving, validateObject rejects an empty script and replaces the text with a cleaned form that
 * has its lines trimmed and its blank lines removed.
 */
package obvatia.forms.database;

import obvatia.bl.PersistentObject;
import obvatia.bl.database.DatabaseScript;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.database.DatabaseScriptsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Panel afisare atribute database scripts
 */
public class JDatabaseScripts extends JABSPresentationObject {

	/**
	 * Set at the start of jbInit; initialize and StoreLocationRBBtnGroup both call res.getString,
	 * so neither may run before the bundle is loaded.
	 */
	private ABSResourceBundle res;
	
	private JLabel lblCode;
	private JABSStringTextField txtCode;
    
	private JABSCheckBox cbActive;

	private JLabel lblUsage;
	/**
	 * Shows the usage as option text; mapScreenToObject never reads it back and takes usage from
	 * the parent table panel instead.
	 */
	private JABSRedisplayField txtUsage;
	private JABSCheckBox cbLogExecution;
	
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;
	
	private JTabbedPane tabbedPane;
	
	private JABSFaddingLabel lblMessage;
	private JABSTextArea txtScript;
	private DatabaseScriptExecutionTable databaseScriptExecutionTable;
	
	/**
	 * Decided once in jbInit and never changed; it controls whether the third tab exists and
	 * whether the invoice fields are mapped in either direction.
	 */
	private boolean hasINVOICESCRIPT;
	
	private JLabel lblFileNamePrefix;
	protected JABSStringTextField txtFileNamePrefix;
	private JLabel lblExtension;
	private JLabel lblLocation;
	protected JABSStringTextField txtFileNameExtension;
	protected JABSStringTextField txtSpecificLocation;
	private ABSFileChooserButton btnChooseFileLocation;
	
	/**
	 * Holds the values 0 and 1 defined by StoreLocationRBBtnGroup; its listener enables the
	 * directory chooser only for 1.
	 */
	ABSRBBtnGroup rbStoreLocation;
	DatabaseScriptCustomerTable databaseScriptCustomerTable;

	/**
	 * Passes a null parent form; mapScreenToObject casts the parent to JDataEntryDialog to read
	 * usage, so a panel built this way needs a parent before it saves.
	 */
	public JDatabaseScripts() {
		this(null);		
	}
	/**
	 * @param dataEntryFormIC the parent form
	 */
	public JDatabaseScripts(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		// Starts from a fresh DatabaseScript, so create() has an object to send even before
		// anything is loaded.
		setCurrentObject(new DatabaseScript());
	}

	protected void jbInit() {
		//resource bundle
		res = ABSResourceBundle.getBundle("DatabaseScripts_Res");

		// Preferred size of the script scroll pane: 500 wide by 120 high.
		Dimension DIM3 = new Dimension(500, 120);
		
		// Must come after the bundle lookup, because every label text is read from res.
		initialize();
		
		try {
			// Asks the server about the module for the current business unit's plant code; any
			// exception is only logged and leaves the invoice tab out.
			hasINVOICESCRIPT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"INVOICESCRIPT");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
			hasINVOICESCRIPT = false;
		}  		
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// Row counter; after the three header rows it is 4, the row where the tabbed pane is
		// placed across four columns.
		int idx = 1;
		
		gridBagPanel.addComponent(lblCode, idx, 1, 1, 1);
		gridBagPanel.addComponent(txtCode, idx, 2, 1, 1);
		gridBagPanel.addComponent(cbActive, idx, 3, 1, 1);
		idx++;
		gridBagPanel.addComponent(lblUsage, idx, 1, 1, 1);
		gridBagPanel.addComponent(txtUsage, idx, 2, 1, 1);
		gridBagPanel.addComponent(cbLogExecution, idx, 3, 1, 1);
		idx++;
		gridBagPanel.addComponent(lblDescription, idx, 1, 1, 1);
		gridBagPanel.addComponent(txtDescription, idx, 2, 2, 1);
		idx++;
		
		tabbedPane = new JTabbedPane();
		
		ABSGridBagPanel panelMessage = new ABSGridBagPanel();
		panelMessage.addFilledComponent(lblMessage, 1, 1, 3, 1, GridBagConstraints.HORIZONTAL);

		JScrollPane scrollPanelScript = new JScrollPane(txtScript);
		scrollPanelScript.setPreferredSize(DIM3);
		panelMessage.addFilledComponent(scrollPanelScript, 2, 1, 3, 6, GridBagConstraints.BOTH);
		// Tabs get a null title plus a JLabel tab component, so indexes 0, 1 and 2 follow the
		// order of adding; mapObjectToScreen enables or disables tabs 1 and 2 through these
		// labels.
		tabbedPane.addTab(null, panelMessage);
		tabbedPane.setTabComponentAt(0, new JLabel(res.getString("titleTabScript")));
		
		ABSGridBagPanel panelScriptExecution = new ABSGridBagPanel();
		panelScriptExecution.addFilledComponent(databaseScriptExecutionTable, 1, 1, 3, 6, GridBagConstraints.BOTH);
		tabbedPane.addTab(null, panelScriptExecution);
		tabbedPane.setTabComponentAt(1, new JLabel(res.getString("titleTabExecutionHistory")));	
		
		if (hasINVOICESCRIPT) {
			// Prefix and extension become required only when the invoice tab is actually built.
			txtFileNamePrefix.setNotNull(true);
			txtFileNameExtension.setNotNull(true);
	          
			ABSGridBagPanel panelInvoiceScriptSettings = new ABSGridBagPanel();
			panelInvoiceScriptSettings.addComponent(lblFileNamePrefix, 1, 1);
			panelInvoiceScriptSettings.addComponent(txtFileNamePrefix, 1, 2);
			panelInvoiceScriptSettings.addComponent(lblExtension, 1, 3);
			panelInvoiceScriptSettings.addComponent(txtFileNameExtension, 1, 4);
	        
			panelInvoiceScriptSettings.addComponent(lblLocation, 2, 1);
			panelInvoiceScriptSettings.addComponent(rbStoreLocation.getRBButton(0), 2, 2);
	        panelInvoiceScriptSettings.addComponent(rbStoreLocation.getRBButton(1), 3, 2);
	        panelInvoiceScriptSettings.addFilledComponent(txtSpecificLocation, 3, 3, 2, 1, GridBagConstraints.HORIZONTAL);
	        panelInvoiceScriptSettings.addComponent(btnChooseFileLocation, 3, 5);
	        panelInvoiceScriptSettings.addFilledComponent(databaseScriptCustomerTable, 4, 1, 5, 5, GridBagConstraints.BOTH);

			tabbedPane.addTab(null, panelInvoiceScriptSettings);
			tabbedPane.setTabComponentAt(2, new JLabel(res.getString("titleTabInvoiceScriptSettings")));
			
	        }		
		
		gridBagPanel.addFilledComponent(tabbedPane, idx, 1, 4, 6, GridBagConstraints.BOTH);
		
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}

	protected void initialize() {

		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);	
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("cbActive"));
		
		lblUsage = new JLabel();
		lblUsage.setText(res.getString("lblUsage_Text"));
		txtUsage = new JABSRedisplayField();
		txtUsage.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cbLogExecution = new JABSCheckBox();
		cbLogExecution.setText(res.getString("cbLog_Execution"));
		
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));
		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);	    
		txtDescription.setNoOfChars(100);
		
		txtScript = new JABSTextArea();
		txtScript.setNoOfChars(100000);
		
		lblMessage = new JABSFaddingLabel();
		lblMessage.setText(res.getString("lblScript_Text"));
		
		databaseScriptExecutionTable = new DatabaseScriptExecutionTable(this);
		
		lblFileNamePrefix = new JLabel();
		lblFileNamePrefix.setText(res.getString("lblFileNamePrefix"));
		txtFileNamePrefix = new JABSStringTextField();
		txtFileNamePrefix.setNoOfChars(20);
        txtFileNamePrefix.setUppercase(true);
		txtFileNamePrefix.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		lblExtension = new JLabel();
		lblExtension.setText(res.getString("lblExtension"));
		txtFileNameExtension = new JABSStringTextField();
		txtFileNameExtension.setNoOfChars(3);
		txtFileNameExtension.setUppercase(true);
		txtFileNameExtension.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblLocation = new JLabel();
		lblLocation.setText(res.getString("lblLocation"));
		// The button group is created from the two-option model defined below.
		rbStoreLocation = new StoreLocationRBBtnGroup().createABSRBBtnGroup();
		rbStoreLocation.addPropertyChangeListener(new StoreLocationChangeListener());
		
		txtSpecificLocation = new JABSStringTextField();
		txtSpecificLocation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		btnChooseFileLocation = new ABSFileChooserButton();
		// The chooser copies the chosen path into txtSpecificLocation, starts in the user's home
		// directory and accepts directories only.
		btnChooseFileLocation.setSyncronizeTextField(txtSpecificLocation);
		btnChooseFileLocation.setStartedLocation(System.getProperty("user.home"));
		btnChooseFileLocation.setPreferredSize(new Dimension(20, 20));
		btnChooseFileLocation.setRetrievePath(true);
		btnChooseFileLocation.setNoFilter();
		btnChooseFileLocation.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
	    databaseScriptCustomerTable = new DatabaseScriptCustomerTable(this);
	}
	
	/**
	 * mapeaza obiectul pe formular 
	 */
	protected void mapObjectToScreen(PersistentObject po) {		
		if (po == null) {
			return;
		}
		DatabaseScript databaseScript = (DatabaseScript) po;
		txtCode.setText(databaseScript.getCode());
		cbActive.setSelected(databaseScript.isActive());
		ABSRBBtnGroupModel usageModel = DatabaseScriptsTableModel.createUsageModel();
		// In modes 1 and 6 the usage shown comes from the parent table panel rather than the
		// object, and the log checkbox is left unchanged. The invoice tab label is enabled only
		// for usage 4; for example, usage 2 greys it out.
		if (getMode() == 1 || getMode() == 6) {
			txtUsage.setText(DatabaseScriptsTableModel.createUsageModel().getOptionText(((DatabaseScriptsTable) ((JDataEntryDialog)this.getParentDataEntryForm()).getTablePanel()).getUsage()));
			if (hasINVOICESCRIPT) 
				tabbedPane.getTabComponentAt(2).setEnabled(((DatabaseScriptsTable) ((JDataEntryDialog)this.getParentDataEntryForm()).getTablePanel()).getUsage() == 4 );
		}
		else {		
			txtUsage.setText(usageModel.getOptionText(databaseScript.getUsage()));
			cbLogExecution.setSelected(databaseScript.isExecutionHistory());
			if (hasINVOICESCRIPT)
				tabbedPane.getTabComponentAt(2).setEnabled(databaseScript.getUsage() == 4);
		}
		
		txtDescription.setText(databaseScript.getDescription());
        txtScript.setText((databaseScript.getScript() != null)?databaseScript.getScript().toString():null);
        // Only at access level 0 and outside mode 3 is the editability of the script changed: a
        // script already executed stays editable only if isAllowExecution is true, and one never
        // executed is always editable.
        if (getAccessLevel() == 0 && getMode() != 3)
         	 txtScript.setEnabled( (databaseScript.isAlreadyExecuted())?databaseScript.isAllowExecution():true );
        
        // The parent object must be set before populate, so that the history loads for this
        // script; the current text is then passed on as well.
        databaseScriptExecutionTable.setParentDatabaseScript(databaseScript);
        databaseScriptExecutionTable.populate();
        databaseScriptExecutionTable.setScript(txtScript.getText());
        
        // History tab is enabled when logging is on or rows exist; with logging off but two
        // recorded executions it stays enabled.
        if (tabbedPane.getTabComponentAt(1) != null)
        	tabbedPane.getTabComponentAt(1).setEnabled(databaseScript.isExecutionHistory() || databaseScriptExecutionTable.getTableModel().getDataArray().size() > 0);
       
		// Invoice settings and the customer table are filled only when the invoice tab exists.
		if (hasINVOICESCRIPT) {
			txtFileNameExtension.setText(databaseScript.getFileNameExtension());
			txtFileNamePrefix.setText(databaseScript.getFileNamePrefix());
			txtSpecificLocation.setText(databaseScript.getSpecificLocation());
			rbStoreLocation.setSelectedValue(databaseScript.getStoreLocation());
			
			databaseScriptCustomerTable.setParentDatabaseScript(databaseScript);
            databaseScriptCustomerTable.populate();
		} 		
	}

	/**
	 * mapeaza datele din formular pe obiect
	 */
	protected void mapScreenToObject(PersistentObject po) {
		DatabaseScript databaseScript = (DatabaseScript) po;
		
		databaseScript.setCode(txtCode.getText());
		databaseScript.setActive(cbActive.isSelected());
		databaseScript.setDescription(txtDescription.getText());
		databaseScript.setExecutionHistory(cbLogExecution.isSelected());
		// Script text is wrapped in a new StringBuffer, matching the type that getScript returns
		// in mapObjectToScreen.
		databaseScript.setScript(new StringBuffer(txtScript.getText()));
		// Usage is taken from the parent dialog's table panel, so a saved script gets the table's
		// current usage rather than its previous value.
		databaseScript.setUsage(((DatabaseScriptsTable) ((JDataEntryDialog)this.getParentDataEntryForm()).getTablePanel()).getUsage());
		// The invoice fields are copied only when INVOICESCRIPT is available; otherwise the
		// object keeps its stored values.
		if (hasINVOICESCRIPT) {
			databaseScript.setFileNameExtension(txtFileNameExtension.getText());
			databaseScript.setFileNamePrefix(txtFileNamePrefix.getText());
			databaseScript.setSpecificLocation(txtSpecificLocation.getText());
			databaseScript.setStoreLocation(rbStoreLocation.getSelectedValue());
		}
	}

	
	/**
	 * incarca datele
	 */
	public PersistentObject load(long oID) throws Exception {
		// Generic load by ID and class through the application access manager.
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(oID, DatabaseScript.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception  {
		PersistentObject po = getCurrentObject();			
		// The ID returned by the server is written back, so later store() calls update the same
		// record.
		po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));					
	}
	
	/**
	 * valideaza campurile obligatorii
	 */
	protected boolean validateObject() {
		
		// An empty script shows an error dialog and blocks saving before any cleaning is done.
		if (!txtScript.isFilled()) {
			JOptionPane.showMessageDialog(this, 
											   res.getString("msgScriptEmpty"), 
											   res.getString("msgWarning"), 
											   JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String checkedScript = "";
 		try {
 			// Writes the cleaned script back into the text area, so mapScreenToObject saves the
 			// trimmed form rather than what was typed.
 			checkedScript = validateDatabaseScript(txtScript.getText());
 			txtScript.setText(checkedScript);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			// For a ServerArchipelException the original message is added on a new line; any
			// failure also clears the active flag and rejects the save.
			JOptionPane.showMessageDialog(this, 
											   res.getString("msgCheckScript") + " " + e.getMessage() + (e instanceof ServerArchipelException?("\n"+((ServerArchipelException)e).getOriginalMessage()):""), 
											   res.getString("msgWarning"), 
											   JOptionPane.ERROR_MESSAGE);
 			cbActive.setSelected(false);
			return false;
		}
		return true;
	}
	
	private class StoreLocationRBBtnGroup  extends ABSRBBtnGroupModel {
    	/**
    	 * Two options: value 0 with text rbLocation0 and value 1 with text rbLocation1.
    	 */
    	StoreLocationRBBtnGroup() {
    		optionValues = new int[2];
    		optionText = new String[2];
    		optionValues[0] = 0;
    		optionText[0] = res.getString("rbLocation0");

    		optionValues[1] = 1;
    		optionText[1] = res.getString("rbLocation1");
    	}
    }	
	 private class StoreLocationChangeListener implements PropertyChangeListener {

         public void propertyChange(PropertyChangeEvent evt) {
         	// Only events from rbStoreLocation matter: value 1 enables the chooser, and value 0
         	// disables it and clears the specific location text.
         	if (evt.getSource() == rbStoreLocation) {
         		btnChooseFileLocation.setEnabled(rbStoreLocation.getSelectedValue ()==1);
         		if (rbStoreLocation.getSelectedValue () == 0)
         			txtSpecificLocation.clearField();
         	}
         }
     }	
	 
     /**
      * 
      * validate database script, by trimming lines and removing empty lines
      *
      * @param script the text script
      * @return the cleaned script
      * @throws IOException 
      */
     public String validateDatabaseScript(String script) throws IOException
     {
         // Lines are trimmed and empty ones dropped, with "\n" placed only between kept lines. For
         // "  a \n\n b\n", line one gives "a", the blank line is skipped and " b" gives "b", so
         // the result is "a\nb" with no trailing newline. An empty or blank-only script gives "".
         String rez = new String("");

         BufferedReader br = new BufferedReader(new StringReader(script));

         String line;
         boolean firstLine = true;
 		while ((line = br.readLine()) != null){
             line = line.trim();
             if (!line.equals("")) {
                 if (!firstLine) {
                     rez = rez.concat("\n").concat(line);
                 } else
                     rez = rez.concat(line);
                 firstLine = false;
             }
         }       

         return rez;
     }	
}
