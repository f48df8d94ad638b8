/*
 * Builds a dialog that collects the parameters for the SystemSettings.rpt report and starts it on
 * a background thread. initializeMainPanel creates and lays out the source plant, the
 * setting-group choice and up to two comparison plants, wires listeners that enable each control
 * only once the one before it is set, and then applies fillDefaults. actionOk validates the
 * selections, encodes them as IDs and small integer flags, and hands them to MyThread. MyThread
 * resolves the report language and passes every value to the printing engine, plus one visibility
 * flag per row of the static accessibleGroups table, which the setting-group combo also uses.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.SettingGroup;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.plant.PlantComboModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Print report to possibly compare system group settings
 * against different plants
 */
public class ReportSystemSettingsForm extends ABSReportFormSelectionDialog {
	/**
	 * Loaded in initializeMainPanel; every message shown by actionOk reads from it, so actionOk
	 * only works after initializeMainPanel has run.
	 */
	private transient ABSResourceBundle res;

	//Source plant
	private JLabel lblSourcePlant;
	/**
	 * Its model's data array is the plant list copied into both comparison combos.
	 */
	private PlantComboBox cmbSourcePlant;

	//Settings description
	private JABSFaddingLabel lblSettingGroups;
	private JLabel lblSettingGroup;
	private SettingGroupComboBox cmbSettingGroup;
	/**
	 * When checked, the group combo is cleared and disabled and the report receives "ALL" instead
	 * of a group name.
	 */
	private JABSCheckBox cbAllSettingGroups;
	/**
	 * Only enabled while no first comparison is ticked; any change to that checkbox unticks it.
	 */
	private JABSCheckBox cbShowFullDescription;

	//Comparison
	private JABSFaddingLabel lblComparison;
	/**
	 * Enabled only when the source combo holds more than one plant.
	 */
	private JABSCheckBox cbCompareWithPlant1;
	private PlantComboBox cmbCompareWithPlant1;
	private JABSCheckBox cbCompareWithPlant2;
	private PlantComboBox cmbCompareWithPlant2;
	/**
	 * Enabled only while the first comparison combo has a selected plant.
	 */
	private JABSCheckBox cbOnlyPrintDifferences;

	/**
	 * Evaluated once, when the class is initialized, from the plant and user current at that
	 * moment; later dialogs reuse the same table. The row index is also the number in
	 * PARAM_SHOWGROUPn.
	 */
	public static Object[][] accessibleGroups = getAccessibleSettingGroups();

	/**
	 * Constructor
	 */
	public ReportSystemSettingsForm(Frame f) throws Exception{
		super(f);
	}

	/**
	 * Fill defaults
	 */
	private void fillDefaults(){
		// Defaults to the current plant, all setting groups and no comparison.
		cmbSourcePlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());//default the current plant in the usual place
                cbAllSettingGroups.setSelected(true);
                setSettingGroupEnabled(false);
		cbCompareWithPlant1.setSelected(false);
                // Calls the enabling helper directly so the dependents match: the first comparison
                // combo is cleared and disabled, full description is re-enabled, and
                // setCompare2Enabled turns off the second comparison and only-differences.
                setPlantSelection1Enabled(false);
	}

	/**
	 * Set plantcollection from the user group for given plantcombobox
	 */
	private void refreshPlantComboWithUserGroupCollection(PlantComboBox dest){
		// Must run after cmbSourcePlant has been filled, because it copies that list; a null list
		// or one with a single plant leaves the comparison checkbox disabled. Calling it for
		// either destination sets cbCompareWithPlant1 the same way.
		ArrayList all = ((PlantComboModel)cmbSourcePlant.getModel()).getDataArray();
                //Only enable comparison when there is more than one plant
		cbCompareWithPlant1.setEnabled( (all != null) && (all.size() > 1) );
		((PlantComboModel)dest.getModel()).setDataArray(all);
	}

	/**
	 * Get Setting Groups the user is allowed to see
	 */
	private static Object[][] getAccessibleSettingGroups(){
		// Every flag starts false, so if loading the user or any module query throws, the handler
		// reports it and the flags not yet assigned stay false, hiding their rows; flags assigned
		// before the failure keep their values.
		boolean hasBKLBASIS=false, hasWISBASIS=false, hasMAG=false, hasCENTRALSTOCK=false, isABSADM=false,
			hasRAS=false, hasFAKT=false, hasLVMINTERNET=false, hasBKLINTERNET=false, hasPWBBASIS=false,
			hasROUTEASSISTANT = false, hasROUTEASSISTANTEU = false,  hasROUTEASSISTANTPDS = false,
			hasWASHROOM = false, hasORS = false, isCustomerBNL=false;
		SysUserProfile user = null;
		try{
			user = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
			String plantCode = ABSSettings.getCurrentBusinessUnit().getPlant().getCode();
			hasBKLBASIS = ProxyAppServer.getInstance().hasModule(plantCode, "BKLBASIS");
			hasWISBASIS = ProxyAppServer.getInstance().hasModule(plantCode, "WISBASIS");
			hasMAG = ProxyAppServer.getInstance().hasModule(plantCode, "MAG");
			hasCENTRALSTOCK = ProxyAppServer.getInstance().hasModule(plantCode, "CENTRALSTOCK");
			isABSADM = user.getUserGroup().getGroupName().equals("ABSADM");
			hasRAS = ProxyAppServer.getInstance().hasModule(plantCode, "RAS");
			hasFAKT = ProxyAppServer.getInstance().hasModule(plantCode, "FAKT");
			hasLVMINTERNET = ProxyAppServer.getInstance().hasModule(plantCode, "LVMINTERNET");
			hasBKLINTERNET = ProxyAppServer.getInstance().hasModule(plantCode, "BKLINTERNET");
			hasPWBBASIS = ProxyAppServer.getInstance().hasModule(plantCode, "PWBBASIS");
         // Either of the two module codes makes the route assistant group visible.
         hasROUTEASSISTANT = ProxyAppServer.getInstance().hasModule(plantCode, "ROUTEASSISTANT") || ProxyAppServer.getInstance().hasModule(plantCode, "ROUTEASSISTANTANDROID");
			hasROUTEASSISTANTEU = ProxyAppServer.getInstance().hasModule(plantCode, "ROUTEASSISTANTEU");
			hasROUTEASSISTANTPDS = ProxyAppServer.getInstance().hasModule(plantCode, "ROUTEASSISTANTPDS");
         hasWASHROOM = ProxyAppServer.getInstance().hasModule(plantCode, "WASHROOM");
         hasORS = ProxyAppServer.getInstance().hasModule(plantCode, "ORS");
			// Compared case-insensitively with the database code.
			isCustomerBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}

                // Each row is {label, Boolean visible}. The trailing index is the n in
                // PARAM_SHOWGROUPn sent to the report, so inserting or reordering rows shifts
                // which report section each flag controls.
                Object[][] accesible = {
                    {"Scan screens", true} //0
                   ,{"General", true}  //1
                    ,{"Wearer screen settings", hasBKLBASIS} //2
                    ,{"Linen recording", hasWISBASIS} //3
                    ,{"Stockroom", hasMAG || hasCENTRALSTOCK} //4
                    ,{"ABS", isABSADM} //5
                    ,{"Billing", hasRAS || hasFAKT} //6
                    ,{"Customer screen settings", true} //7
                    ,{"Product screen settings", true} //8
                    ,{"Product list per customer settings", true} //9
                    ,{"Delivery Note", true} //10
                    ,{"Financial export", hasRAS || hasFAKT} //11
                    ,{"Garment recording", hasBKLBASIS} //12
                    ,{"File locations", true} //13
                    ,{"Email settings", true} //14
                    ,{"Web application", hasLVMINTERNET || hasBKLINTERNET} //15
                    ,{"Residential services", hasPWBBASIS} //16
                    ,{"BNL specific settings", isCustomerBNL} //17
                    ,{"Route assistant PDA", hasROUTEASSISTANT || hasROUTEASSISTANTEU || hasROUTEASSISTANTPDS } //18
                    ,{"Security", true} //19
						  ,{"Washroom services", hasWASHROOM} //20
                    ,{"ORS", hasORS} //21
		};
		return accesible;
	}

	/**
	 * Create GUI components of the form
	 */
	public void initializeMainPanel() throws Exception{
		//Load resource bundle
		res = ABSResourceBundle.getBundle("ReportSystemSettings_Res");

		//Source plant
		lblSourcePlant = new JLabel();
		lblSourcePlant.setText(res.getString("cmbFromPlant"));
		cmbSourcePlant = PlantComboBox.createEmptyComboBox();
		// Fills the source combo; this must happen before the comparison combos copy its data.
		cmbSourcePlant.refreshForSystemUser(null);
		cmbSourcePlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSourcePlant.setLabelFor(cmbSourcePlant);

		//System setting groups
		lblSettingGroups = new JABSFaddingLabel();
		lblSettingGroups.setText(res.getString("lblSettingGroups_Text"));
		lblSettingGroup = new JLabel();
		lblSettingGroup.setText(res.getString("lblSettingGroup"));
		// Built from the same static table whose flags are later sent to the report.
		cmbSettingGroup = SettingGroupComboBox.createComboBoxByModules(this.accessibleGroups);
                // fillDefaults later calls setSettingGroupEnabled(false), which clears this flag
                // while "all groups" is ticked.
                cmbSettingGroup.setNotNull(true);
		cmbSettingGroup.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSettingGroup.setLabelFor(cmbSettingGroup);
		cbAllSettingGroups = new JABSCheckBox();
		cbAllSettingGroups.setText(res.getString("cbAll"));
		cbShowFullDescription = new JABSCheckBox();
		cbShowFullDescription.setText(res.getString("cbShowFullDescription"));

		//Comparison
		lblComparison = new JABSFaddingLabel();
		lblComparison.setText(res.getString("lblComparison_Text"));
		cbCompareWithPlant1 = new JABSCheckBox();
		cbCompareWithPlant1.setText(res.getString("cbCompareWithPlant"));
		cmbCompareWithPlant1 = PlantComboBox.createEmptyComboBox();
		cmbCompareWithPlant1.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		// Both comparison combos receive the same list taken from the source combo.
		refreshPlantComboWithUserGroupCollection(cmbCompareWithPlant1);
		cbCompareWithPlant2 = new JABSCheckBox();
		cbCompareWithPlant2.setText(res.getString("cbCompareWithPlant"));
		cmbCompareWithPlant2 = PlantComboBox.createEmptyComboBox();
		cmbCompareWithPlant2.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		refreshPlantComboWithUserGroupCollection(cmbCompareWithPlant2);
		cbOnlyPrintDifferences = new JABSCheckBox();
		cbOnlyPrintDifferences.setText(res.getString("cbOnlyPrintDifferences"));

		//Initialize listeners
		cbAllSettingGroups.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Unticking "all" enables the group combo and makes it mandatory; ticking it
				// clears the combo.
				setSettingGroupEnabled(!cbAllSettingGroups.isSelected());
			}
		});
		//The second comparison is only available once a first comparison plant is chosen
		cmbCompareWithPlant1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// A selected plant enables the second comparison checkbox and only-differences,
				// and a null selection disables them; either way setCompare2Enabled unticks and
				// clears the second comparison.
				setCompare2Enabled(cmbCompareWithPlant1.getSelectedItem() != null);
			}
		});
		cbCompareWithPlant1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Ticking enables and requires the first comparison combo; unticking clears it and
				// disables everything that depends on it.
				setPlantSelection1Enabled(cbCompareWithPlant1.isSelected());
			}
		});
		cbCompareWithPlant2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setPlantSelection2Enabled(cbCompareWithPlant2.isSelected());
			}
		});

		//Place the components
		mainPanel = new ABSGridBagPanel();
		// Each row advances via line++ on its last component; the two section labels span 9
		// columns.
		int line = 1;
		mainPanel.addComponent(lblSourcePlant, line, 1);
		mainPanel.addComponent(cmbSourcePlant, line++, 2, 8, 1);

		mainPanel.addFilledComponent(lblSettingGroups, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblSettingGroup, line, 1);
		mainPanel.addComponent(cmbSettingGroup, line, 2, 2, 1);
		mainPanel.addComponent(cbAllSettingGroups, line++, 4, 6, 1);
		mainPanel.addComponent(cbShowFullDescription, line++, 2, 1, 1);

		mainPanel.addFilledComponent(lblComparison, line++, 1, 9, 1, 2);
		mainPanel.addComponent(cbCompareWithPlant1, line, 2);
		mainPanel.addComponent(cmbCompareWithPlant1, line++, 3, 2, 1);

		mainPanel.addComponent(cbCompareWithPlant2, line, 2);
		mainPanel.addComponent(cmbCompareWithPlant2, line++, 3, 2, 1);
		mainPanel.addComponent(cbOnlyPrintDifferences, line++, 2);

		//Fill defaults
		fillDefaults();
	}

	/**
	 * enable dependents of cbAllSettingGroups setting group
	 */
	private void setSettingGroupEnabled(boolean enabled){
		// Disabling clears the selection, and the mandatory flag follows the enabled state.
		if (!enabled) cmbSettingGroup.clearField();
		cmbSettingGroup.setNotNull(enabled);
		cmbSettingGroup.setEnabled(enabled);
	}

	/**
	 * enable dependents of cbCompareWithPlant1
	 */
	private void setPlantSelection1Enabled(boolean enabled){
		if (!enabled) cmbCompareWithPlant1.clearField();
		cmbCompareWithPlant1.setNotNull(enabled);
		cmbCompareWithPlant1.setEnabled(enabled);
		// Full description is available only without a comparison and is always unticked on any
		// change. For example, ticking the first comparison disables it, so actionOk sends 0.
		cbShowFullDescription.setEnabled(!enabled);
		cbShowFullDescription.setSelected(false);

		// Always disables the second comparison; only a selection in cmbCompareWithPlant1, through
		// its listener, enables it again.
		setCompare2Enabled(false);
	}

	/**
	 * enable dependents of cbCompareWithPlant2
	 */
	private void setCompare2Enabled(boolean enabled){
		// Unticks the checkbox and clears the combo whatever the argument, so enabling never
		// carries over an earlier second plant.
		cbCompareWithPlant2.setSelected(false);
		cbCompareWithPlant2.setEnabled(enabled);
		setPlantSelection2Enabled(false);
		cbOnlyPrintDifferences.setEnabled(enabled);
		cbOnlyPrintDifferences.setSelected(false);
	}

	/**
	 * enable dependents of cbCompareWithPlant2
	 */
	private void setPlantSelection2Enabled(boolean enabled){
		if (!enabled) cmbCompareWithPlant2.clearField();
		cmbCompareWithPlant2.setNotNull(enabled);
		cmbCompareWithPlant2.setEnabled(enabled);
	}

	/**
	 * Action when OK is clicked
	 */
	public boolean actionOk(){
		// -1 marks an unused comparison and is sent to the report as "-1".
		long plantID=-1, plant1ID=-1, plant2ID=-1;
		String settingGroup="";
		int description=0, onlyDiff=0;

		//Src plant (mandatory)
		if (cmbSourcePlant.getSelectedItem() == null){
			JOptionPane.showMessageDialog(this, res.getString("msgPleaseFillPlant"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		plantID = ((Plant)cmbSourcePlant.getSelectedItem()).getID();

		//SettingGroup (mandatory)
		if (!cbAllSettingGroups.isSelected() && cmbSettingGroup.getSelectedItem() == null){
			JOptionPane.showMessageDialog(this, res.getString("msgPleaseSysGroup"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		settingGroup = !cbAllSettingGroups.isSelected()?((SettingGroup)cmbSettingGroup.getSelectedItem()).getGroupName():"ALL";

		//Compare plant1 (mandatory when enabled and different from source plant)
		if (cbCompareWithPlant1.isSelected()){
			if (cmbCompareWithPlant1.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgPleaseFill1"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			plant1ID = ((Plant)cmbCompareWithPlant1.getSelectedItem()).getID();
			// Plants are compared by ID, so picking the source plant again is rejected.
			if (plantID == plant1ID){
				JOptionPane.showMessageDialog(this, res.getString("msgDiff"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		//Compare plant2 (mandatory when enabled and different from src & plant1)
		if (cbCompareWithPlant2.isSelected()){
			if (cmbCompareWithPlant2.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgPleaseFill2"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			plant2ID = ((Plant)cmbCompareWithPlant2.getSelectedItem()).getID();
			// plant1ID is compared only when the first comparison is ticked; otherwise it is still
			// -1.
			if ((plantID == plant2ID) || (cbCompareWithPlant1.isSelected() && (plant1ID == plant2ID))){
				JOptionPane.showMessageDialog(this, res.getString("msgDiff"), res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		//Now Get last parametervalues
		description = cbShowFullDescription.isEnabled()?(cbShowFullDescription.isSelected()?2:1):0;
		// Same encoding; the box is enabled only after a first comparison plant is chosen, so
		// ticking compare 1, picking a plant and leaving it unticked gives 1.
		onlyDiff = cbOnlyPrintDifferences.isEnabled()?(cbOnlyPrintDifferences.isSelected()?2:1):0;

		//Run the report in a separate thread
		try{
			// Returns as soon as the thread starts; errors while building or previewing the report
			// are handled inside run and do not affect this return value.
			new MyThread(plantID, settingGroup, description, plant1ID, plant2ID, onlyDiff).start();
			return true;
		}catch(Exception e){
			ExceptionHandler.handle(e);
			return false;
		}
	}

	private static final String reportName = "SystemSettings.rpt";
	/**
	 * Holds a copy of the validated parameters, so run reads no form controls.
	 */
	private class MyThread extends Thread{
		private long plantID;
		private String settingGroup;
		private int description;
		private long plant1ID;
		private long plant2ID;
		private int onlyDiff;

		//Thread constructor
		MyThread(long plantID, String settingGroup, int description, long plant1ID, long plant2ID, int onlyDiff) throws RemoteException{
			super();
			// As a daemon thread it does not keep the JVM alive.
			this.setDaemon(true);
			this.plantID = plantID;
			this.settingGroup = settingGroup;
			this.description = description;
			this.plant1ID = plant1ID;
			this.plant2ID = plant2ID;
			this.onlyDiff = onlyDiff;
		}

		//Fill the report parameters and show the print preview
		public void run(){
			try{
				//In case translateDescription is turned on, the description must be translated otherwise not.
				//In case no translation is needed, use language code of the plant
				Language language = null;
				// If description translation is on, the user's current language is used; otherwise
				// the plant's language is used.
				if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
					language = ABSSettings.getCurrentLanguage();
				}else{
					//Use plant's language
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				}
				try{
					// Reloaded by ID; if the reload fails the error is reported and the object
					// loaded earlier is kept, so getCode still runs.
					language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
				}catch(Exception ex){
					ExceptionHandler.handle(ex);
				}
				String languageCode = language.getCode();

				//Parameters for SystemSettings.rpt
				ReportEngineNew ren = new ReportEngineNew(reportName);
				// Every parameter is passed as a string, unused plant IDs as "-1".
				ren.setParameter("{?PARAM_PLANT}", String.valueOf(plantID));
				ren.setParameter("{?PARAM_SETTINGGROUP}", String.valueOf(settingGroup));
				ren.setParameter("{?PARAM_DESCRIPTION}", String.valueOf(description));
				ren.setParameter("{?PARAM_COMPARE1_PLANT}", String.valueOf(plant1ID));
				ren.setParameter("{?PARAM_COMPARE2_PLANT}", String.valueOf(plant2ID));
				ren.setParameter("{?PARAM_ONLYDIFF}", String.valueOf(onlyDiff));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                                // One flag per table row, named by index. For example, row 5
                                // ("ABS") gives PARAM_SHOWGROUP5 = "true" only for an ABSADM user.
                                for (int i=0; i<accessibleGroups.length; i++){
                                    boolean leave = ((Boolean)accessibleGroups[i][1]).booleanValue();
                                    ren.setParameter("{?PARAM_SHOWGROUP"+i+"}", String.valueOf(leave));
                                }
				//To the printer/preview
				PrintingEngineManager.getInstance().printPreview(ren);
			}catch(Exception e){
				// Any failure while setting parameters or previewing is reported here and the
				// thread ends.
				ExceptionHandler.handle(e);
			}
		}

	}

}
