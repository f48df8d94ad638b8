/*
 * Shows a dialog that collects a plant range, a user group range and display options for the
 * access rights report, then produces that report on a background thread. initializeMainPanel
 * loads the resource bundle, builds and lays out the widgets and applies the defaults from
 * fillDefaults, so it must run before actionOk, which reads that bundle. On OK, actionOk checks
 * each range, turns the choices into strings and booleans and hands them to MyThread. MyThread
 * picks a language, sets the report parameters and then previews or prints the report. The "all"
 * check boxes disable and clear their range combo boxes, and the OK button is enabled only while
 * at least one of the two content check boxes is ticked.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report Access Rights And User Authorizations - User Interface Form.<br>
 * This class shows the dialog for specifying the selection criteria and other 
 * information necessary for the printing the report.
 * 
 */

public class ReportAccessRightsAndUserAuthorizationsForm extends ABSReportFormSelectionDialog {

	//Form components
	private transient ABSResourceBundle res;

    /**
     * Paired From/To combo boxes with an "all" check box; while the check box is ticked the combos
     * are disabled and empty.
     */
    private JLabel lblFromPlant,lblToPlant;
    private PlantComboBox cmbFromPlant,cmbToPlant;
    private JABSCheckBox cbAllPlants;
    
    private JLabel lblFromUsergroup,lblToUsergroup;
    private UserGroupComboBox cmbFromUsergroup,cmbToUsergroup;
    private JABSCheckBox cbAllUsergroups;

    /**
     * Content and output options; btnSystemUserDetailsType and cbInactiveUsers are enabled only
     * while cbSystemUserDetails is ticked.
     */
    private JABSFaddingLabel lblMiscellaneousSelection;
    private JABSCheckBox cbMenuAccessRights;
    private JABSCheckBox cbSystemUserDetails;
    private JABSCheckBox cbInactiveUsers;
    private JABSCheckBox cbPreviewBeforePrint;
    private JABSCheckBox cbPrintSelections;
    
    private ABSRBBtnGroup btnSystemUserDetailsType;
    private JLabel lblShow;
    private JLabel lblDummy;
	/**
	 * Report parameter for user details, computed in MyThread.run from the check box and radio
	 * group, not in actionOk.
	 */
	private int showSysUserDetails;
	
	/**
	 * Report file handed to ReportEngineNew together with the resource bundle name.
	 */
	private static final String reportName = "AccessRights.rpt";
    
	/**
	 * Constructor.
	 */
	public ReportAccessRightsAndUserAuthorizationsForm(Frame f) throws Exception	{
		super(f);
	}
	
	/**
	 * Enable/Disable Min/Max Plant fields.
	 */
	private void setPlantSelectionEnabled(boolean enabled) {
		// Clearing the selection when disabling means that no stale range is shown while "all" is
		// ticked; actionOk ignores these combos in that case anyway.
		if (!enabled) {
			cmbFromPlant.setSelectedItem(null);
			cmbToPlant.setSelectedItem(null);
		}
		cmbFromPlant.setEnabled(enabled);
		cmbToPlant.setEnabled(enabled);
	}
	
	/** 
	 * Enable/Disable Min/Max Usergroup fields.
	 */
	private void setUsergroupSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromUsergroup.setSelectedItem(null);
			cmbToUsergroup.setSelectedItem(null);
		}
		cmbFromUsergroup.setEnabled(enabled);
		cmbToUsergroup.setEnabled(enabled);
	}
	
	/**
	 * Initialize widgets to their default values.
	 */
	private void fillDefaults() {
		// Every range starts as "all", so both combo pairs start disabled and empty.
		cbAllPlants.setSelected(true);
		setPlantSelectionEnabled(false);
		
		cbAllUsergroups.setSelected(true);
		setUsergroupSelectionEnabled(false);
		
		cbMenuAccessRights.setSelected(true);
		cbSystemUserDetails.setSelected(true);
		
		// Value 0 is the Summarized option defined in SystemUserDetailsRBBtnGroup.
		btnSystemUserDetailsType.setSelectedValue(0);
		
		cbInactiveUsers.setSelected(true);
		
		cbPreviewBeforePrint.setSelected(true);
		cbPrintSelections.setSelected(true);
	}
	
	/**
	 * Create Panel containing widgets for the UI.
	 */
	public void initializeMainPanel() throws Exception {
        // The bundle must load first, because every label below and all messages in actionOk read
        // from it.
        res = ABSResourceBundle.getBundle("ReportAccessRightsAndUserAuthorizations_Res");
		
		lblFromPlant=new JLabel();
		lblFromPlant.setText(res.getString("lblFromPlant_Text"));
		cmbFromPlant=PlantComboBox.createComboBox(false);
		cmbFromPlant.setNotNull(true);
		cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToPlant=new JLabel();
		lblToPlant.setText(res.getString("lblToPlant_Text"));
		cmbToPlant=PlantComboBox.createComboBox(false);
		cmbToPlant.setNotNull(true);
		cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		// Called only after both combos of the pair exist.
		linkFromToField(cmbFromPlant, cmbToPlant);
		
		cbAllPlants = new JABSCheckBox();
		cbAllPlants.setText(res.getString("cbAllPlants_Text"));
		cbAllPlants.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				// Unticking "all" enables the combos for a manual range; ticking it disables and
				// clears them again.
				setPlantSelectionEnabled(!cbAllPlants.isSelected());
			}
		});
		
		lblFromUsergroup=new JLabel();
		lblFromUsergroup.setText(res.getString("lblFromUsergroup_Text"));
		cmbFromUsergroup=UserGroupComboBox.createComboBox();
		cmbFromUsergroup.setNotNull(true);
		cmbFromUsergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToUsergroup=new JLabel();
		lblToUsergroup.setText(res.getString("lblToUsergroup_Text"));
		cmbToUsergroup=UserGroupComboBox.createComboBox();
		cmbToUsergroup.setNotNull(true);
		cmbToUsergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromUsergroup, cmbToUsergroup);
		
		cbAllUsergroups = new JABSCheckBox();
		cbAllUsergroups.setText(res.getString("cbAllUsergroups_Text"));
		cbAllUsergroups.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				setUsergroupSelectionEnabled(!cbAllUsergroups.isSelected());
			}
		});
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        
        lblShow=new JLabel();
        lblShow.setText(res.getString("lblShow_Text"));
        
        lblDummy=new JLabel();
        lblDummy.setText("   ");
        
		cbMenuAccessRights = new JABSCheckBox();
		cbMenuAccessRights.setText(res.getString("cbMenuAccessRights_Text"));
		cbMenuAccessRights.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 				
				// Keeps OK disabled when neither content check box is ticked.
				enableDisableOKButton();
			}
		});
		
		cbSystemUserDetails = new JABSCheckBox();
		cbSystemUserDetails.setText(res.getString("cbSystemUserDetails_Text"));
		cbSystemUserDetails.addActionListener(new ActionListener() {  
			public void actionPerformed(ActionEvent e) { 				
				// The user details sub-options follow this check box, and OK is re-checked because
				// this is one of the two content options.
				btnSystemUserDetailsType.setEnabled(cbSystemUserDetails.isSelected());
				cbInactiveUsers.setEnabled(cbSystemUserDetails.isSelected());
				enableDisableOKButton();
			}
		});
		
		// Created after the listener above refers to it, which works because the listener runs
		// only on later user clicks.
		btnSystemUserDetailsType=new SystemUserDetailsRBBtnGroup().createABSRBBtnGroup();
		
		cbInactiveUsers = new JABSCheckBox();
		cbInactiveUsers.setText(res.getString("cbInactiveUsers_Text"));
		
		cbPreviewBeforePrint = new JABSCheckBox();
		cbPreviewBeforePrint .setText(res.getString("cbPreviewBeforePrint_Text"));
		
		cbPrintSelections = new JABSCheckBox();
		cbPrintSelections .setText(res.getString("cbPrintSelections_Text"));

		//Define a new panel.
		mainPanel = new ABSGridBagPanel();
		// idx is advanced once per group of components placed together, so each group gets its own
		// index and the radio buttons and inactive-users box sit below their parent option.
		int idx = 1;
		
		//Define components to the panel.
		mainPanel.addComponent(lblFromPlant, idx,1);
        mainPanel.addComponent(cmbFromPlant, idx, 2, 3, 1);
		
        mainPanel.addComponent(lblToPlant, idx, 5);
        mainPanel.addComponent(cmbToPlant, idx, 6, 3, 1);
        
		mainPanel.addComponent(cbAllPlants, idx, 9);
		idx++;
		
		mainPanel.addComponent(lblFromUsergroup, idx,1);
        mainPanel.addComponent(cmbFromUsergroup, idx, 2, 3, 1);
        
		mainPanel.addComponent(lblToUsergroup, idx, 5);
        mainPanel.addComponent(cmbToUsergroup, idx, 6, 3, 1);
        
		mainPanel.addComponent(cbAllUsergroups, idx, 9);
        idx++;
        
		mainPanel.addFilledComponent(lblMiscellaneousSelection ,idx,1, 9, 1, 2);
        idx++;
        
        mainPanel.addComponent(lblShow, idx,1);
        mainPanel.addComponent(cbMenuAccessRights, idx,2, 2, 1);
        mainPanel.addComponent(cbPrintSelections, idx, 6);
        idx++;
        
        mainPanel.addComponent(cbSystemUserDetails, idx,2, 2, 1);
        mainPanel.addComponent(cbPreviewBeforePrint, idx, 6);
        idx++;
        
        mainPanel.addComponent(btnSystemUserDetailsType.getRBButton(0), idx,3, 4, 1);
        idx++;
        
        mainPanel.addComponent(btnSystemUserDetailsType.getRBButton(1), idx, 3, 4, 1);
        idx++;
        
        mainPanel.addComponent(cbInactiveUsers, idx,2, 2, 1);
        idx++;
        
        // A blank label placed after the last group.
        mainPanel.addComponent(lblDummy, idx,2);
        
		//Fill defaults.
		fillDefaults();
	}

	/**
	 * On OK button click.
	 */
	public boolean actionOk() {
		//Validate whether the Min < Max
		
	    //Plant fields.
		String minPlantCode, maxPlantCode;
		// Range checks run only when a manual range is chosen; each failure shows an error and
		// returns false so the dialog stays open.
		if (!cbAllPlants.isSelected()) {			
			if (cmbFromPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Min_Plant_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minPlantCode = ((Plant)cmbFromPlant.getSelectedItem()).getCode();
			
			if (cmbToPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Max_Plant_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxPlantCode = ((Plant)cmbToPlant.getSelectedItem()).getCode();	
			
			// Codes are compared as strings, so min "B9" with max "B10" is rejected because
			// "B10".compareTo("B9") is negative.
			if (maxPlantCode.compareTo(minPlantCode) < 0) {
				JOptionPane.showMessageDialog(this, res.getString("Max_Plant_Bigger"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// With "all" ticked, fixed bounds are sent instead of selected codes: a single space
			// and six Z letters.
			minPlantCode = " ";
			maxPlantCode = "ZZZZZZ";
		}
		
		//Usergroup fields.
		String minUsergroupName,maxUsergroupName;
		if (!cbAllUsergroups.isSelected()) {
			if (cmbFromUsergroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Min_Usergroup_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minUsergroupName = ((UserGroup)cmbFromUsergroup.getSelectedItem()).getGroupName();
			
			if (cmbToUsergroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Max_Usergroup_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxUsergroupName = ((UserGroup)cmbToUsergroup.getSelectedItem()).getGroupName();	
			
			if (maxUsergroupName.compareTo(minUsergroupName) < 0) {
				JOptionPane.showMessageDialog(this, res.getString("Max_Usergroup_Bigger"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
		}
		else {
			// The same rule for user groups, with a single space and twenty Z letters.
			minUsergroupName = " ";
			maxUsergroupName = "ZZZZZZZZZZZZZZZZZZZZ";
		}
			
		
		//Generate the requested report in a background thread.
		try {
        
        	// The values are copied into the thread here, but the user details choice is read from
        	// the widgets later in run.
        	new MyThread(minPlantCode, maxPlantCode, minUsergroupName, maxUsergroupName, cbMenuAccessRights.isSelected(), cbPrintSelections.isSelected(), cbPreviewBeforePrint.isSelected(), cbInactiveUsers.isSelected()).start();			
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		//Report thread started. Return true so dialog closes.
		return true;
	}

	/**
	 * Enables/disables the OK button in case when no element is checked.
	 * Should be at least one.
	 */
	public void enableDisableOKButton() {
		// For example, unticking both content options disables OK, and ticking either one enables
		// it again.
		btnOk.setEnabled(cbMenuAccessRights.isSelected() || cbSystemUserDetails.isSelected());
	}

	//PRIVATE WORKERS

	/**
	 * Thread running the Report Calculation backing this dialog.
	 */
	private class MyThread extends Thread {
		//Searching parameter
		String minPlantCode, maxPlantCode;
		String minUsergroupName, maxUsergroupName;
    	boolean menuAccessRights;
    	boolean printSelections;
    	boolean previewBeforePrint;
    	boolean inactiveUsers;
		
		/**
		 * Constructor
		 */
		MyThread(String minPlantCode, String maxPlantCode, String minUsergroupName, String maxUsergroupName, boolean menuAccessRights, boolean printSelections, boolean previewBeforePrint, boolean inactiveUsers) throws RemoteException {			
			// A daemon thread does not keep the JVM running if the application exits while the
			// report is still being produced.
			this.setDaemon(true);
			this.minPlantCode = minPlantCode;
			this.maxPlantCode = maxPlantCode;
			this.minUsergroupName = minUsergroupName;
			this.maxUsergroupName = maxUsergroupName;
			this.menuAccessRights = menuAccessRights;
			this.printSelections = printSelections;
			this.previewBeforePrint = previewBeforePrint;
			this.inactiveUsers = inactiveUsers;
		}
		
		public void run() {
			try{
				// Any exception from here down, including from previewing or printing, goes to
				// ExceptionHandler and ends the thread quietly.
				ReportEngineNew ren = new ReportEngineNew(reportName, "ReportAccessRightsAndUserAuthorizations");
				
				//Use the user's language when descriptions are translated, otherwise the
				//language of the current plant; reload it when its code is missing.
				Language language = null;
				
				if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
					language = ABSSettings.getCurrentLanguage();
				}	
				else{
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				}
				if(language.getCode() == null || "".equals(language.getCode())){
					try{
						// The reload fetches the language by its ID; if it fails, the error is
						// handled and the language loaded before is used with its missing code.
						language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad( language.getID(),Language.class);
					} catch(Exception ex){
						ExceptionHandler.handle(ex);
					}
				}

				// A null code reaches String.valueOf as an Object and is passed on as the text
				// "null".
				String languageCode = language.getCode();
				
				//Set the Stored Procedure property value via parameter only.
				if (!cbSystemUserDetails.isSelected())
					showSysUserDetails = 0;
				else 
					if (btnSystemUserDetailsType.getRBButton(0).isSelected())
						showSysUserDetails = 1;
					else
						showSysUserDetails = 2;
				
				// Booleans go to the report as "true" or "false"; the user details value goes as
				// "0" (off), "1" (first radio, Summarized) or "2" (second radio), which are not
				// the radio values 0 and 1.
				ren.setParameter("{?PARAM_MIN_PLANTCODE}",String.valueOf(minPlantCode));
				ren.setParameter("{?PARAM_MAX_PLANTCODE}",String.valueOf(maxPlantCode));
				ren.setParameter("{?PARAM_MIN_USERGROUPNAME}",String.valueOf(minUsergroupName));
				ren.setParameter("{?PARAM_MAX_USERGROUPNAME}",String.valueOf(maxUsergroupName));
			    ren.setParameter("{?PARAM_SHOWMENUACCESSRIGHTS}",String.valueOf(menuAccessRights));
			    ren.setParameter("{?PARAM_SHOWUSERAUTHORIZATIONS}",String.valueOf(showSysUserDetails));
			    ren.setParameter("{?PARAM_SHOWINACTIVEUSERS}",String.valueOf(inactiveUsers));
			    ren.setParameter("{?PARAM_PREVIEWBEFOREPRINT}",String.valueOf(previewBeforePrint));
			    ren.setParameter("{?PARAM_PRINTSELECTIONS}",String.valueOf(printSelections));
                ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				
					// The same flag is also passed as a parameter, and it decides here between
					// opening a preview and printing straight away.
					if (previewBeforePrint)		//Preview the report.
						PrintingEngineManager.getInstance().printPreview(ren);
					else                       	//Print the report directly on the printer.
						PrintingEngineManager.getInstance().print(ren);
			}catch(Exception e){
				ExceptionHandler.handle(e);	
			}
		}
	}

	/**
	 * Radio group model with two options, values 0 and 1, whose labels come from its own copy of
	 * the resource bundle.
	 */
	private class SystemUserDetailsRBBtnGroup extends ABSRBBtnGroupModel {
		
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportAccessRightsAndUserAuthorizations_Res");
		
		SystemUserDetailsRBBtnGroup() {
			optionValues=new int[2];
			optionText=new String[2];
	
			optionValues[0]=0;
			optionText[0]=res.getString("Summarized");
			optionValues[1]=1;
			optionText[1]=res.getString("DetailedWithAuth");
		}
	}
}
