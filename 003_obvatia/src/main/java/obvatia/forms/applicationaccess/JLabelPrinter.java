/*
 * Swing form that edits one LabelPrinter record. jbInit loads the resource bundle and checks the
 * PWBINTERNET module, then calls initialize to build the fields and the per-plant SPARK tables
 * before laying everything out. mapObjectToScreen copies a record into the fields and snapshots
 * its plant, engine, default and active state. mapScreenToObject copies the fields back, and
 * validateObject compares the edited object with those snapshots to decide whether to confirm a
 * default-printer change or check the SPARK engine count on the server. Two engine combo boxes
 * share one grid cell, and checkPlant shows one of them depending on whether the chosen plant has
 * the SPARK module; the plant listener, the mapping methods and the validation all read whichever
 * combo is visible.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.plant.Plant;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.applicationaccess.LabelPrinterTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JLabelPrinter extends JABSPresentationObject {

	/**
	 * Set in jbInit before initialize runs, because initialize, validateObject and the dialogs
	 * read all their texts from it; it is transient, so it is not serialized with the form.
	 */
	private transient ABSResourceBundle res;

	//fields
	private JLabel lblPlant;
	private PlantComboBox cmbPlant;
	private JLabel lblCode;
	private JABSStringTextField txtCode;
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;
	private JLabel lblLabelPrintEngine;
	/**
	 * Engine combo created with createComboBox(true) and shown only for plants with the SPARK
	 * module; checkSparkPrinter selects the SPARK engine in it and disables it.
	 */
	private LabelPrintEngineComboBox cmbLabelPrintEngine;
	private JLabel lblLabelPrintEngineNoSpark;
	/**
	 * Engine combo created with createComboBox(false) for plants without SPARK; it occupies the
	 * same grid cell as cmbLabelPrintEngine, and checkPlant keeps one of the two visible and
	 * required.
	 */
	private LabelPrintEngineComboBox cmbLabelPrintEngineNoSpark;
	private JLabel lblPrintDirectory;
	private JABSStringTextField txtPrintDirectory;
	private JABSCheckBox cbDefaultLabelPrinter;
	private ABSFileChooserButton pbDirChoose;
	private JABSCheckBox cbActiveLabelPrinter;
	private JLabel lblGeneratePrintFileBy;
	private ABSRBBtnGroup btnGeneratePrintFileBy;

	/**
	 * Default and active flags as loaded by mapObjectToScreen, kept so validateObject can tell
	 * whether the user newly switched the default flag on.
	 */
	private boolean isDefaultLabelPrinter;
	private boolean isActiveLabelPrinter;
	/**
	 * Plant and engine IDs of the loaded record, or -1 when it had none; validateObject compares
	 * them with the edited object to detect a move to another plant or engine.
	 */
	private long plantID;
	private long labelPrintEngineID;

	private ABSGridBagPanel panel;

	/**
	 * Number of plants in cmbPlant when initialize ran; it bounds the linear searches over the
	 * three parallel arrays below.
	 */
	int noOfPlants;
	/**
	 * Parallel arrays indexed by plant position in cmbPlant: the plant ID, whether that plant has
	 * the SPARK module, and its SPARK module value parsed as an int, which stays -1 when absent,
	 * empty or unreadable.
	 */
	long[] plantIds;
	boolean[] hasModuleSpark;
	int[] parameterSpark;

	/**
	 * Separator placed between the message texts and the count in the SPARK limit error messages.
	 */
	private static String SPACE = " ";
	/**
	 * Matched case-insensitively both as an engine description and as a module name to recognise
	 * SPARK.
	 */
	private static final String SPARK = "SPARK";

	/**
	 * Active checkbox state right after mapObjectToScreen; in mode 2, validateObject rejects a
	 * save over the limit only when this was false and the printer is now active.
	 */
	private boolean previousActive = false;

	/**
	 * Last generate-print-file value handled by actionGeneratePrintFileBy; -1 is not a radio
	 * value, so resetting to it forces the next call to reapply the field states.
	 */
	private int prevGeneratePrintFileBy = -1;

	public JLabelPrinter() {
		super();
		// Starts with an empty LabelPrinter so the form has a current object before any record is
		// loaded.
		setCurrentObject(new LabelPrinter());
	}
	
	/**
	 * Selects the SPARK engine in the SPARK combo and locks the combo, flagging a change only when
	 * the selection moved to a different engine ID.
	 */
	private void checkSparkPrinter(){
		// Mode 3 leaves the combo untouched, neither reselecting nor disabling it.
		if (getMode()==3) return;
		//Get the old selected item
		LabelPrintEngine oldLpe = (LabelPrintEngine) cmbLabelPrintEngine.getSelectedItem();
		LabelPrintEngine newLpe = null;
		//Loop through all the labelprinter and find the LabelPrintEngine which is Spark
		for (int i =0;i<cmbLabelPrintEngine.getModel().getSize();i++){
			// Scans every entry and skips null entries and entries without a description; if
			// several are described as SPARK, the last one wins.
			LabelPrintEngine tempLpe = (LabelPrintEngine) cmbLabelPrintEngine.getModel().getElementAt(i);
			if (tempLpe!=null && tempLpe.getDescription()!= null && tempLpe.getDescription().equalsIgnoreCase(SPARK)){
				newLpe = tempLpe;
			}
		}
		//If spark is found - set spark as the currently selected item
		if (newLpe != null){
			cmbLabelPrintEngine.setSelectedItem(newLpe);
			// No change flag when SPARK was already selected, so mapping a SPARK record does not
			// by itself mark the form as changed.
			if (oldLpe == null || oldLpe.getID() != newLpe.getID()){
				setSomethingChanged(true);
			}
		}
		// Disabled even when no SPARK entry exists.
		cmbLabelPrintEngine.setEnabled(false);
	}

	/**
	 * Linear search of plantIds for the given ID; an unknown ID, including -1 for no plant, gives
	 * false. Example: plantIds {10, 20} with hasModuleSpark {false, true} gives true for 20 and
	 * false for 30.
	 */
	private boolean hasModuleSpark(long plantID){
		int cnt = 0;
		boolean found = false;
		while(!found && cnt<noOfPlants){
			if(plantIds[cnt] == plantID){
				found = true;
			}else{
				cnt++;
			}
		}
		boolean hasSpark = false;
		if(found){
			hasSpark = hasModuleSpark[cnt];
		}
		return(hasSpark);
	}

	/**
	 * Same search as hasModuleSpark but returns the SPARK module value. An ID missing from
	 * plantIds gives 0, while a listed plant without a usable value keeps -1 from initialize.
	 */
	private int getParameterSpark(long plantID){
		int cnt = 0;
		boolean found = false;
		while(!found && cnt<noOfPlants){
			if(plantIds[cnt] == plantID){
				found = true;
			}else{
				cnt++;
			}
		}
		int number = 0;
		if(found){
			number = parameterSpark[cnt];
		}
		return(number);
	}

	/**
	 * Shows and requires the SPARK combo for plants with the module, and the plain combo
	 * otherwise. A null plant maps to ID -1 and so to the plain combo.
	 */
	private void checkPlant(Plant plant){
		long plantID = plant!=null?plant.getID():-1;
		if(hasModuleSpark(plantID)){
			cmbLabelPrintEngine.setVisible(true);
			cmbLabelPrintEngine.setNotNull(true);
			cmbLabelPrintEngineNoSpark.setVisible(false);
			cmbLabelPrintEngineNoSpark.setNotNull(false);
		}else{
			cmbLabelPrintEngine.setVisible(false);
			cmbLabelPrintEngine.setNotNull(false);
			cmbLabelPrintEngineNoSpark.setVisible(true);
			cmbLabelPrintEngineNoSpark.setNotNull(true);
		}
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		LabelPrinter labelprinter = (LabelPrinter)po;

		// The plant is selected first because checkPlant then decides which engine combo receives
		// the record's engine below.
		cmbPlant.setSelectedItem(labelprinter.getPlant());

		// Check whether the plant has the SPARK Module
		checkPlant((Plant)cmbPlant.getSelectedItem());

		txtCode.setText(labelprinter.getCode());
		txtDescription.setText(labelprinter.getDescription());

		// For SPARK plants the stored engine is set first and then replaced by checkSparkPrinter,
		// so outside mode 3 such records show the SPARK engine whenever the combo lists one.
		if(cmbLabelPrintEngine.isVisible()){
			cmbLabelPrintEngine.setSelectedItem(labelprinter.getLabelPrintEngine());
			//Check to see if SPARK should be set as the LabelPrintEngine
			checkSparkPrinter();
		}else{
			cmbLabelPrintEngineNoSpark.setSelectedItem(labelprinter.getLabelPrintEngine());
		}

		txtPrintDirectory.setText(labelprinter.getPrintDirectory());
		cbDefaultLabelPrinter.setSelected(labelprinter.isDefaultLabelPrinter());

		// These snapshots come from the record rather than from the checkboxes, so later edits on
		// screen can be compared against them.
		isDefaultLabelPrinter = labelprinter.isDefaultLabelPrinter();
		isActiveLabelPrinter = labelprinter.isActiveLabelPrinter();

		cbActiveLabelPrinter.setSelected(isActiveLabelPrinter);
		btnGeneratePrintFileBy.setSelectedValue(labelprinter.getGeneratePrintFile());

		this.plantID = labelprinter.getPlant()==null?-1:labelprinter.getPlant().getID();
		this.labelPrintEngineID = labelprinter.getLabelPrintEngine()==null?-1:labelprinter.getLabelPrintEngine().getID();

		// Select the Active checkBox in insert mode
		if( getMode() == 1)
			cbActiveLabelPrinter.setSelected(true);

		// Captured after the mode 1 override, so in mode 1 previousActive is true.
		previousActive = cbActiveLabelPrinter.isSelected();

		// Reset so that actionGeneratePrintFileBy does not skip its refresh when the loaded value
		// equals the one handled for the previous record.
		prevGeneratePrintFileBy = -1;
		actionGeneratePrintFileBy();

	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {

		LabelPrinter labelprinter = (LabelPrinter)po;

		// The engine comes from the visible combo only; whatever the hidden combo holds is
		// ignored.
		labelprinter.setPlant((Plant)cmbPlant.getSelectedItem());
		labelprinter.setCode(txtCode.getText());
		labelprinter.setDescription(txtDescription.getText());
		
		if(cmbLabelPrintEngine.isVisible()){
			labelprinter.setLabelPrintEngine((LabelPrintEngine)cmbLabelPrintEngine.getSelectedItem());
		}else{
			labelprinter.setLabelPrintEngine((LabelPrintEngine)cmbLabelPrintEngineNoSpark.getSelectedItem());
		}
		labelprinter.setPrintDirectory(txtPrintDirectory.getText());
		labelprinter.setDefaultLabelPrinter(cbDefaultLabelPrinter.isSelected());
		labelprinter.setActiveLabelPrinter(cbActiveLabelPrinter.isSelected());
		labelprinter.setGeneratePrintFile(btnGeneratePrintFileBy.getSelectedValue());

	}

	@Override
	protected boolean validateObject() {

		// The base checks run first, and a failure there skips every dialog below.
		if(!super.validateObject()) {
			return false;
		}

		// hasChangedDefaults is true only when the default box is ticked and either it was not
		// ticked on load, or the plant or the engine differs from the loaded IDs. Example: a
		// printer loaded as default for plant 10 and moved to plant 20 with the box still ticked
		// gives true.
		LabelPrinter labelprinter = (LabelPrinter)getCurrentObject();

		// Validate the new isDefaultLabelPrinter should be only one per PE       
		boolean hasChangedDefaults = (!isDefaultLabelPrinter && cbDefaultLabelPrinter.isSelected())
		|| (this.plantID != labelprinter.getPlant().getID() && cbDefaultLabelPrinter.isSelected())
		|| (this.labelPrintEngineID != labelprinter.getLabelPrintEngine().getID() && cbDefaultLabelPrinter.isSelected());

		// Mode 2 asks only when the default was newly claimed; modes 1 and 4 ask whenever the box
		// is ticked.
		if((getMode() == 2 && hasChangedDefaults) ||
        ((getMode() == 1 || getMode() == 4)
     		&& cbDefaultLabelPrinter.isSelected()))
    	{
			// A confirmation is shown only when the server finds exactly one default printer for
			// the same plant and engine, and the dialog names that printer's code.
			LabelPrinter labelPrinter = getDefaultLabelPrinter(labelprinter);
			if(labelPrinter != null){
				// Ask that are you sure that you want to Set this as default Printer ?
				if(0 == JOptionPane.showConfirmDialog(this, res.getString("Info_Are_You_Sure") + 
						" " + labelPrinter.getCode() + " !", res.getString("msgWarning") , JOptionPane.YES_NO_OPTION
					))
				{
					// Confirmed: continue with the remaining checks.
				}else{
					// Any answer other than Yes, including closing the dialog, returns the focus
					// to the default box and blocks the save.
					cbDefaultLabelPrinter.requestFocus();
					return(false);
				}
			}
		}
		// Get the Plant ID
		long plantID = labelprinter!= null&& labelprinter.getPlant()!= null?labelprinter.getPlant().getID():-1;
		// The SPARK limit checks apply only to plants with the module, and then only when the
		// engine is SPARK.
		if(hasModuleSpark(plantID)){
			final String spark = SPARK;
			if (!((LabelPrinter)getCurrentObject()).getLabelPrintEngine().getDescription().equalsIgnoreCase(spark)){
				// Any non-SPARK engine passes validation here.
				return true;
			}

			//Check whether LabelPrintEngine is changed or cbActiveLabelPrinter is checked
			boolean hasChangedPrintEngine = (this.labelPrintEngineID != labelprinter.getLabelPrintEngine().getID());
			// Being active also counts as a change, so the server count is checked for every
			// active SPARK printer and not only after an engine change.
			hasChangedPrintEngine |= labelprinter.isActiveLabelPrinter();
			// Both branches require hasChangedPrintEngine, so the count is checked only in modes
			// 1, 2 and 4.
			if((getMode() == 2 && hasChangedPrintEngine) ||
			((getMode() == 1 || getMode() == 4)
					&& hasChangedPrintEngine)){
				// Check the LabelPrinterEngine should not be more than the parameter.
				// If it exceeds input parameter number, throw an error saying that

				int noOfSparkPrintEngine = 0;
				// If the server call fails, the handler reports it and the count stays 0, so the
				// comparison below then rejects the save only when the plant's limit is 0 or less.
				try{
					// Get the no of Sparks printEngines that has is active for this plant
					noOfSparkPrintEngine = ProxyAppServer.getInstance().
							getApplicationAccessMgr().countSparkPrinterEngines(plantID);
				}
				catch(Exception ex)
				{
					ExceptionHandler.handle(ex);
				}

				// Get the parameter number for the particular plant
				int parameterSparkNumber = getParameterSpark(plantID);
				//	Compare them
				if (noOfSparkPrintEngine >= parameterSparkNumber){
					// If it is an update - previous status of active must not be changed - error is thrown
					// Else - current status of active must not exist the parameterNumber - error is thrown
					if(getMode() == 2 && (previousActive == false) && (labelprinter.isActiveLabelPrinter()))
					{
						// Example: with a limit of 2 and a server count of 2, a printer switched
						// from inactive to active gets the msgLabelPrinter1 text, the count 2 and
						// the msgLabelPrinter text.
						String error = res.getString("msgLabelPrinter1") + 
						SPACE + noOfSparkPrintEngine + 
						SPACE + res.getString("msgLabelPrinter") ;
						JOptionPane.showMessageDialog(this,error,res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
						return false;
					}else if(getMode() == 1 || getMode() == 4 || getMode() == 6){
						String error = res.getString("msgLabelPrinter2") + 
						SPACE + noOfSparkPrintEngine + 
						SPACE + res.getString("msgLabelPrinter") ;
						JOptionPane.showMessageDialog(this,error,res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		}
		return true;

	}

	/**
	 *
	 * Get the Default label printer for the same LabelprintEngine
	 */
	private LabelPrinter getDefaultLabelPrinter(LabelPrinter labelPrinter)
	{
		// Asks the server for printers of the same plant and engine that are flagged as default
		// 'Y'. Returns one only when exactly one matches, and returns null for none, for several,
		// or after an exception, which is reported through ExceptionHandler.
		try
		{
			// Get the default printer for the same Plant and LabelPrintEngine
			SelectionCriteria conditions = new SelectionCriteria();
			conditions.addCondition("plant", 1, Long.valueOf(labelPrinter.getPlant().getID()), 9);
			conditions.addCondition("labelPrintEngine", 1, Long.valueOf(labelPrinter.getLabelPrintEngine().getID()), 9);
			conditions.addCondition("defaultLabelPrinter", 1, "Y", 9);

			ArrayList<LabelPrinter> labelPrinters = ProxyAppServer.getInstance().
			getApplicationAccessMgr().genericGetAll(conditions,LabelPrinter.class);

			if( labelPrinters == null || labelPrinters.size() != 1){
				return null;
			}
			else
			{
				return labelPrinters.get(0);
			}

		}catch(Exception ex){
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	@Override
	public PersistentObject load(long oID) throws Exception {
		// Fetches the record by its object ID from the application-access manager.
		PersistentObject po = ProxyAppServer.getInstance().getApplicationAccessMgr().getLabelPrinter(oID);
		return po;
	}

	@Override
	public void store() throws Exception {
		// Sends the current object to the server as a generic update.
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate((LabelPrinter)getCurrentObject());
	}

	@Override
	public void create() throws Exception {
		LabelPrinter po = (LabelPrinter)getCurrentObject();
		// The server returns the new ID, and copying it onto the current object keeps the form's
		// object in step with the created record.
		long id = ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po);
		po.setID(id);
	}

	/**
	 * Removal does nothing on this form.
	 */
	@Override
	public void remove() {
	}

	/**
	 * Builds every field and listener. It needs res from jbInit and must run before the layout in
	 * jbInit. It also fills the per-plant SPARK tables with server lookups for each plant in the
	 * combo.
	 */
	protected void initialize() {
		// lblPlant
		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant_Text"));

		// cmbPlant
		cmbPlant = PlantComboBox.createComboBox(false);
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbPlant.setNotNull(true);
		lblPlant.setLabelFor(cmbPlant);

		// Look up the SPARK module and its parameter for every plant
		noOfPlants = cmbPlant.getModel().getSize();
		// The arrays are sized from the plant list at this moment, so a plant added to the combo
		// later is not in them and hasModuleSpark reports false for it.
		hasModuleSpark = new boolean[noOfPlants];
		String parameter = "";
		parameterSpark = new int[noOfPlants];
		plantIds = new long[noOfPlants];

		Plant plant = null;
		for(int cnt=0;cnt<noOfPlants;cnt++){
			plant = (Plant)cmbPlant.getModel().getElementAt(cnt);
			// Defaults are set before the server calls, so a plant whose hasModule call fails
			// counts as having no SPARK module and a value of -1.
			parameterSpark[cnt]=-1;
			hasModuleSpark[cnt]=false;
			plantIds[cnt] = plant.getID();
			try{
				hasModuleSpark[cnt] = ProxyAppServer.getInstance().hasModule(plant.getCode(),SPARK);
				if(hasModuleSpark[cnt]){
					parameter = ProxyAppServer.getInstance().getModuleValue(plant.getCode(),SPARK);
					// An empty module value keeps -1; a non-numeric one makes parseInt throw,
					// which is caught below with the flag already true and the value still -1.
					if(!parameter.equals(""))	//Check if the parameter is missing				
						parameterSpark[cnt]=Integer.parseInt(parameter);
				}
			}
			catch(Exception e){
				ExceptionHandler.handle(e);
			}
		}

		// lblCode
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));

		// txtCode
		txtCode = new JABSStringTextField();
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);
		txtCode.setUppercase(true);
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(12);

		// lblDescription
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));

		// txtDescription
		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(60);

		// lblLabelPrintEngine
		lblLabelPrintEngine = new JLabel();
		lblLabelPrintEngine.setText(res.getString("lblLabelPrintEngine_Text"));

		// cmbLabelPrintEngine
		cmbLabelPrintEngine = LabelPrintEngineComboBox.createComboBox(true);
		cmbLabelPrintEngine.setNotNull(true);
		cmbLabelPrintEngine.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// When the SPARK combo's selection changes, the print directory becomes required exactly
		// when the new engine's description is SPARK.
		cmbLabelPrintEngine.addPropertyChangeListener(
				new PropertyChangeListener(){
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if(evt.getPropertyName().equalsIgnoreCase("selectedItem")) {
							if(evt.getSource() == cmbLabelPrintEngine) {

								LabelPrintEngine printEngine = (LabelPrintEngine)cmbLabelPrintEngine.getSelectedItem();
								// The print directory is required for the SPARK engine
								if(printEngine != null && printEngine.getDescription() != null){
									txtPrintDirectory.setNotNull(printEngine.getDescription().equalsIgnoreCase("SPARK"));
								}else{
									txtPrintDirectory.setNotNull(false);
								}

								// A directory that is null, empty or the single character "?" is
								// set to an empty string.
								if(txtPrintDirectory.getText() == null || txtPrintDirectory.getText().length() == 0 ||
										txtPrintDirectory.getText().equals("?")){
									txtPrintDirectory.setText("");
								}
							}
						}
					}
				}
		);
		lblLabelPrintEngine.setLabelFor(cmbLabelPrintEngine);

		// lblLabelPrintEngineNoSpark
		lblLabelPrintEngineNoSpark = new JLabel();
		lblLabelPrintEngineNoSpark.setText(res.getString("lblLabelPrintEngine_Text"));

		// cmbLabelPrintEngineNoSpark
		cmbLabelPrintEngineNoSpark = LabelPrintEngineComboBox.createComboBox(false);
		cmbLabelPrintEngineNoSpark.setNotNull(true);
		cmbLabelPrintEngineNoSpark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Same rule as the listener above, applied to the plain combo.
		cmbLabelPrintEngineNoSpark.addPropertyChangeListener(
				new PropertyChangeListener(){
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if(evt.getPropertyName().equalsIgnoreCase("selectedItem")) {
							if(evt.getSource() == cmbLabelPrintEngineNoSpark) {

								LabelPrintEngine printEngine = (LabelPrintEngine)cmbLabelPrintEngineNoSpark.getSelectedItem();
								// The print directory is required for the SPARK engine
								if(printEngine != null && printEngine.getDescription() != null){
									txtPrintDirectory.setNotNull(printEngine.getDescription().equalsIgnoreCase("SPARK"));
								}else{
									txtPrintDirectory.setNotNull(false);
								}

								if(txtPrintDirectory.getText() == null || txtPrintDirectory.getText().length() == 0 ||
										txtPrintDirectory.getText().equals("?")){
									txtPrintDirectory.setText("");
								}
							}
						}
					}
				}
		);
		lblLabelPrintEngineNoSpark.setLabelFor(cmbLabelPrintEngineNoSpark);
		// The SPARK combo starts hidden; checkPlant changes its visibility once a plant is chosen
		// or a record is mapped.
		cmbLabelPrintEngine.setVisible(false);

		lblPrintDirectory = new JLabel();
		lblPrintDirectory.setText(res.getString("lblPrintDirectory_Text"));

		txtPrintDirectory = new JABSStringTextField();
		txtPrintDirectory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPrintDirectory.setLabelFor(txtPrintDirectory);
		txtPrintDirectory.setNoOfChars(255);

		cbDefaultLabelPrinter = new JABSCheckBox();
		cbDefaultLabelPrinter.setText(res.getString("cbDefaultLabelPrinter_Text"));
		cbDefaultLabelPrinter.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		pbDirChoose = new ABSFileChooserButton();
		pbDirChoose.setSyncronizeTextField(txtPrintDirectory);
		pbDirChoose.setStartedLocation(txtPrintDirectory.getText());
		pbDirChoose.setVisible(true);
		pbDirChoose.setPreferredSize(new Dimension(20,20));
		pbDirChoose.setFilter("",res.getString("pbDirChoose_Filter"));
		// Only directories can be chosen, which matches what the print directory field holds.
		pbDirChoose.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		pbDirChoose.setRetrievePath(true);
		pbDirChoose.setTitle(res.getString("pbDirChoose_Title"));
		cbActiveLabelPrinter = new JABSCheckBox();
		cbActiveLabelPrinter.setText(res.getString("lblActiveLabelPrinter"));

		lblGeneratePrintFileBy = new JLabel();
		lblGeneratePrintFileBy.setText(res.getString("lblGeneratePrintFileBy"));
		// Radio group whose selected value drives actionGeneratePrintFileBy; every click re-runs
		// it, and it does nothing when the value has not changed.
		btnGeneratePrintFileBy = new LabelPrinterTableModel.GenerateFileRBBtnGroup().createABSRBBtnGroup();
		btnGeneratePrintFileBy.addActionListener(new ActionListener(){@Override public void actionPerformed(ActionEvent e){
			actionGeneratePrintFileBy();
		}});

		// Changing the plant swaps the engine combos and, for SPARK plants, forces the SPARK
		// engine again.
		cmbPlant.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				checkPlant((Plant)cmbPlant.getSelectedItem());
				if(cmbLabelPrintEngine.isVisible()){
					checkSparkPrinter();
				}
			}
		});

	}

	/**
	 * Enables or disables the print directory depending on where the print file is generated.
	 */
	private void actionGeneratePrintFileBy() {

		// For value 2 the directory field and chooser are cleared, made optional and disabled; for
		// any other value they follow the mode and access level, and the directory is required
		// only for the SPARK engine.
		int value = btnGeneratePrintFileBy.getSelectedValue();

		// Repeated values are skipped, which is why mapObjectToScreen resets
		// prevGeneratePrintFileBy before calling this.
		if(prevGeneratePrintFileBy == value) return;

		// PWB Server
		if(value == 2){
			pbDirChoose.setEnabled(false);
			txtPrintDirectory.clearField();
			txtPrintDirectory.setNotNull(false);
			txtPrintDirectory.setEnabled(false);
		}else{
			// Editable only outside mode 3 and with an access level other than 1.
			boolean enabled = (getMode() != 3) && (getAccessLevel() != 1);
			pbDirChoose.setEnabled(enabled);
			// The directory is required when the visible engine combo holds the SPARK engine,
			// matching the engine listeners.
			LabelPrintEngine engine = (LabelPrintEngine)(cmbLabelPrintEngine.isVisible()?cmbLabelPrintEngine:cmbLabelPrintEngineNoSpark).getSelectedItem();
			// The engine is read from whichever combo is visible, the same one mapScreenToObject
			// uses, which keeps this rule in line with the engine listeners.
			txtPrintDirectory.setNotNull(engine != null && engine.getDescription() != null && engine.getDescription().equalsIgnoreCase(SPARK));
			txtPrintDirectory.setEnabled(enabled);
		}

		prevGeneratePrintFileBy = value;
	}

	@Override
	protected void jbInit() {
		// Loaded first because initialize reads all label texts from it.
		res = ABSResourceBundle.getBundle("LabelPrinters_Res");

		// The PWB server option is only shown when the plant has the PWBINTERNET module
		boolean hasPwbWeb = false;
		try {
			// The module check uses the plant of the current business unit, not the plant chosen
			// on the form; a failure is only logged and leaves the third option hidden.
			hasPwbWeb = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PWBINTERNET");
		}
		catch( Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}

		initialize();

		panel = new ABSGridBagPanel();
		// idx counts grid rows, and each idx++ starts a new row; the third radio button takes a
		// row only when it is shown.
		int idx = 1;
		panel.addComponent(lblPlant, idx, 1);
		panel.addFilledComponent(cmbPlant, idx, 2, 3, 1, 2);

		idx++;
		panel.addComponent(lblCode, idx, 1);
		panel.addFilledComponent(txtCode, idx, 2, 1, 1, 0);

		idx++;
		panel.addComponent(lblDescription, idx, 1);
		panel.addFilledComponent(txtDescription, idx, 2, 3, 1, 2);

		idx++;
		panel.addComponent(lblLabelPrintEngine, idx, 1);
		panel.addFilledComponent(cmbLabelPrintEngine, idx, 2, 3, 1, 2);
		// Both engine combos share this cell, and checkPlant makes sure only one of them is
		// visible.
		panel.addFilledComponent(cmbLabelPrintEngineNoSpark, idx, 2, 3, 1, 2);

		idx++;
		panel.addComponent(lblGeneratePrintFileBy, idx, 1);
		panel.addFilledComponent(btnGeneratePrintFileBy.getRBButton(0), idx, 2, 3, 1, 2);
		idx++;
		panel.addFilledComponent(btnGeneratePrintFileBy.getRBButton(1), idx, 2, 3, 1, 2);
		idx++;
		if(hasPwbWeb){
			panel.addFilledComponent(btnGeneratePrintFileBy.getRBButton(2), idx, 2, 3, 1, 2);
			idx++;
		}

		// The directory field spans columns 2 and 3, and the chooser button sits in column 4 of
		// the same row.
		panel.addComponent(lblPrintDirectory, idx, 1);
		panel.addFilledComponent(txtPrintDirectory, idx, 2, 2, 1, 2);
		panel.addFilledComponent(pbDirChoose, idx, 4, 1, 1, 0);

		idx++;
		panel.addFilledComponent(cbDefaultLabelPrinter, idx, 2, 1, 1, 0);

		idx++;
		panel.addFilledComponent(cbActiveLabelPrinter, idx, 2, 1, 1, 0);

		idx++;

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

	}

	/**
	 * Single-column table model that shows each row object as a server name string.
	 */
	private static class PrintServerNameTM extends ABSPOTableModel {

		/**
		 * Has its own bundle instance, since this static nested class cannot reach the form's res.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("LabelPrinters_Res");

		//COLUMNS
		@Override
		public int getColumnCount() {
			return  1;
		}

		@Override
		public String getColumnName(int col) {
			switch(col) {
			case 0: return res.getString("lblServer_name");
			default: return null;
			}
		}

		@Override
		public Object getValueAt(int row,int col)
		{
			// Rows without an object return null for every column.
			if( getObjectAt(row) == null)
				return null;

			switch(col) {
			// The row objects are expected to be strings; the cast throws for any other type.
			case 0: return (String)getObjectAt(row);
			default: return null;
			}
		}
	}
} //JLabelPrinter
