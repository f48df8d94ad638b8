/*
 * Provides the Swing tab for editing a ContractComponentMisc: a customer-related combo, soil-count
 * and internet-ordering checkboxes, and an auto-soil checkbox with a percentage field. jbInit must
 * run first, because it loads the resource bundle that initialize reads when it builds the
 * controls, and then it lays them out in a grid bag. The AUTOSOIL server setting decides whether
 * the auto-soil row is shown, and AUTOSOILPERC supplies the default percentage. mapObjectToScreen
 * and mapScreenToObject copy values between the object and the controls, and store and create send
 * the current object to the contract manager.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractComponentMisc;
import obvatia.bl.contract.IContractFields;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSCompliancyRBBtnGroupModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCompliancyCheckBox;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSCompliancyRealTextField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Contract components Miscellaneous tab
 */
@SuppressWarnings("serial")
public class JContractComponentsMiscellaneous extends JAbsPresentationObjectForCompliency<ContractComponentMisc> {

	/**
	 * Stays null until jbInit loads it, and initialize reads every caption from it, so initialize
	 * is only called after this is set.
	 */
	private ABSResourceBundle res;

	// Miscellaneous
	private JABSFaddingLabel flMiscellaneous;

	private JABSCompliancyLabel lblCustomerRelated;
	/**
	 * Built from CustomerRelatedComboModel, so its options are the values 0 to 5.
	 */
	private ABSCompliancyRBBtnGroupModel.MyCompliancyComboBox cmbCustomerRelated;

	private JABSCompliancyLabel lblSoilCount;
	private JABSCompliancyCheckBox cbSoilCount;

	private JABSCompliancyLabel lblInternetOrdering;
	private JABSCompliancyCheckBox cbInternetOrdering;

	/**
	 * A plain checkbox with no field name; mapScreenToObject reads its state to decide whether the
	 * typed percentage is stored or 0.
	 */
	protected JABSCheckBox cbAutoSoil;
	private JABSCompliancyLabel lblAutoSoil;
	protected JABSCompliancyRealTextField txtAutoSoil;
	/**
	 * Set from AUTOSOILPERC in initialize and again in mapObjectToScreen for modes 1 and 4; it
	 * falls back to 0 whenever that lookup fails.
	 */
	float autoSoilDefaultPercentageSystemSetting=0;

	/**
	 * Default constructor
	 */
	public JContractComponentsMiscellaneous() {
		super();
		// Starts with an empty object so that getCurrentObject is non-null before any data is
		// loaded.
		this.setCurrentObject(new ContractComponentMisc());
	}

	/**
	 * Constructor with parent data entry form
	 * 
	 * @param dataEntryForm the data entry form which contains this JContractComponentsMiscellaneous
	 */
	public JContractComponentsMiscellaneous(final DataEntryFormIC dataEntryForm) {
		super(dataEntryForm);
		this.setCurrentObject(new ContractComponentMisc());
	}

	/**
	 * Init all components and resource strings
	 */
	private void initialize() {
		flMiscellaneous = new JABSFaddingLabel();
		flMiscellaneous.setText(res.getString("flMiscellaneous"));
		flMiscellaneous.setName("flMiscellaneous");

		// cmbCustomerRelated
		lblCustomerRelated = new JABSCompliancyLabel();
		lblCustomerRelated.setText(res.getString("lblCustomerRelated"));
		lblCustomerRelated.setName("lblCustomerRelated");
		cmbCustomerRelated = new CustomerRelatedComboModel().createComboBox(IContractFields.FIELDS.cmbCustomerRelated
				.getName());
		cmbCustomerRelated.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbCustomerRelated.setNotNull(false);
		cmbCustomerRelated.setName(IContractFields.FIELDS.cmbCustomerRelated.getName());
		lblCustomerRelated.setCompliancyLabelFor(cmbCustomerRelated);
                
		// cbSoilCount
		lblSoilCount = new JABSCompliancyLabel();
		lblSoilCount.setName("lblSoilCount");
		cbSoilCount = new JABSCompliancyCheckBox(IContractFields.FIELDS.cbSoilCount.getName());
		cbSoilCount.setText(res.getString("cbSoilCount"));
		lblSoilCount.setCompliancyLabelFor(cbSoilCount);
		
		// cbInternetOrdering
		lblInternetOrdering = new JABSCompliancyLabel();
		lblInternetOrdering.setName("lblInternetOrdering");
		cbInternetOrdering = new JABSCompliancyCheckBox(IContractFields.FIELDS.cbInternetOrdering.getName());
		cbInternetOrdering.setText(res.getString("cbInternetOrdering"));
		lblInternetOrdering.setCompliancyLabelFor(cbInternetOrdering);

		//txtAutoSoil
		 int autoSoilSystemSetting =0;
		 try{
			 // A value above 0 shows the auto-soil row; any exception leaves 0, which hides it.
			 autoSoilSystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("AUTOSOIL");
		 }catch(Exception e){
			 autoSoilSystemSetting = 0;
			 ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		 }
		 // startpercentage for autosoil
		 try{
			 // The cast needs the setting value to be a Float; a failed lookup or a value of
			 // another type throws, is logged, and gives 0.
			 autoSoilDefaultPercentageSystemSetting = (Float) ProxyAppServer.getInstance().getSettingValue("AUTOSOILPERC");
		 }catch(Exception e){
			 autoSoilDefaultPercentageSystemSetting = 0;
			 ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		 }

		lblAutoSoil = new JABSCompliancyLabel();
		cbAutoSoil = new JABSCheckBox();
		cbAutoSoil.setName(res.getString("cbAutoSoil"));
		// On any property change of the checkbox, the percentage field's enabled state is set to
		// match the checkbox selection.
		cbAutoSoil.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				txtAutoSoil.setEnabled(cbAutoSoil.isSelected());
			} // of propertyChange()
		});
		txtAutoSoil = new JABSCompliancyRealTextField(IContractFields.FIELDS.txtAutoSoil.getName());
		txtAutoSoil.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		txtAutoSoil.setName(res.getString("txtAutoSoil"));
		// The field takes up to 5 characters with exactly one fraction digit and a range of 0 to
		// 100, e.g. "12.5".
		txtAutoSoil.setNoOfChars(5);
		txtAutoSoil.setFractionDigits(1);
		txtAutoSoil.useFixedFractionDigits(true);
		txtAutoSoil.setMaxValue(100.0);
		txtAutoSoil.setMinValue(0.0);
		// Starts disabled; only the cbAutoSoil listener enables it.
		txtAutoSoil.setEnabled(false);
		txtAutoSoil.setDisabledTextColor(Color.gray);
		lblAutoSoil.setCompliancyLabelFor(txtAutoSoil);

			// The auto-soil label, checkbox and field share one visibility, all taken from
			// AUTOSOIL > 0.
			txtAutoSoil.setVisible(autoSoilSystemSetting>0);
			lblAutoSoil.setVisible(autoSoilSystemSetting>0);
			cbAutoSoil.setVisible(autoSoilSystemSetting>0);
			// A default of 7.5 shows as "7.5"; mapObjectToScreen later replaces this text.
			txtAutoSoil.setText(""+autoSoilDefaultPercentageSystemSetting);
	}

	/**
	 * Layouts all components
	 */
	@Override
	public void jbInit() {
		// Loaded once and reused, and it has to exist before initialize runs.
		if (res == null) {
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		}
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		int line = 1;

		// Miscellaneous
		gridBagPanel.addFilledComponent(flMiscellaneous, line++, 1,
				6, 1, 2);
		// Each row increments line after its last component, so the heading takes row 1, customer
		// related 2, soil count 3, internet ordering 4 and auto soil 5.
		gridBagPanel.addComponent(lblCustomerRelated, line, 1);
		gridBagPanel.addComponent(cmbCustomerRelated, line++, 2);
		gridBagPanel.addComponent(lblSoilCount, line, 1);
		gridBagPanel.addComponent(cbSoilCount, line++, 2);
		gridBagPanel.addComponent(lblInternetOrdering, line, 1);
		gridBagPanel.addComponent(cbInternetOrdering, line++, 2);
		
		// The checkbox caption comes from the lblAutoSoil key, while the lblAutoSoil label itself
		// gets no text here.
		cbAutoSoil.setText(res.getString("lblAutoSoil"));
		gridBagPanel.addComponent(lblAutoSoil, line, 1);
		// The checkbox and the percentage field share one row in columns 2 and 3.
		gridBagPanel.addComponent(cbAutoSoil, line, 2);
		gridBagPanel.addComponent(txtAutoSoil, line++, 3);


		setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.NORTH);

	}

	/**
	 * Map Bus. Object ContractComponentMisc to screen
	 * 
	 * @param ccms The object to be mapped
	 */
	@Override
	protected void mapObjectToScreen(final ContractComponentMisc ccms) {
		// Nothing is mapped until both the object and a parent object exist.
		if ((ccms == null) || (getParentObject() == null)) {
			return;
		}

		cmbCustomerRelated.setSelectedOption(ccms.getCustomerRelated());
		cbSoilCount.setSelected(ccms.isSoilCount());
		cbInternetOrdering.setSelected(ccms.isInternetOrdering());
		
		// The stored percentage is shown only when soil count is ticked, e.g. 15 with soil count
		// ticked shows "15", and unticked shows "0".
		txtAutoSoil.setText((cbSoilCount.isSelected()&&  cbSoilCount.isSelected())?""+ccms.getAutoSoilPercentage():"0");
		
		// Auto soil is ticked only when soil count is ticked and the stored percentage is
		// non-zero.
		cbAutoSoil.setSelected(cbSoilCount.isSelected()&&(ccms.getAutoSoilPercentage()!=0));
		
		// in modes 1 and 4 the auto soil values are reset to the system defaults
		if(getMode()==1||getMode()==4){
			// The default is read again here, so a changed server setting is used.
			try{
				autoSoilDefaultPercentageSystemSetting = (Float) ProxyAppServer.getInstance().getSettingValue("AUTOSOILPERC");
			}catch(Exception e){
				autoSoilDefaultPercentageSystemSetting = 0;
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
			// Soil count is forced on and the stored percentage is replaced by the system default,
			// overriding the values mapped just above.
			cbSoilCount.setSelected(true);
			txtAutoSoil.setText(""+autoSoilDefaultPercentageSystemSetting);
			cbAutoSoil.setSelected(cbSoilCount.isSelected()&&(autoSoilDefaultPercentageSystemSetting!=0));
			
			// When the object has an ID other than -1, the parent form saves at once so these
			// reset values are persisted; an object with ID -1 is not saved here.
			if(ccms.getID()!= -1)
				getParentDataEntryForm().actionSave();
		}

	}

	/**
	 * Map contents from screen to Bus. Object ContractComponentMisc
	 * 
	 * @param ccms The object where the screen values will be mapped
	 */
	@Override
	protected void mapScreenToObject(final ContractComponentMisc ccms) {
		// A null target is ignored. Otherwise the percentage text is parsed as a double and
		// truncated to an int, e.g. "12.5" stores 12.
		if (ccms == null) {
			return;
		}

		ccms.setCustomerRelated(cmbCustomerRelated.getSelectedOption());
		ccms.setSoilCount(cbSoilCount.isSelected());
		ccms.setInternetOrdering(cbInternetOrdering.isSelected());
		// An unticked auto-soil box or an empty field stores 0; otherwise the field text is parsed.
		ccms.setAutoSoilPercentage(!cbAutoSoil.isSelected() || txtAutoSoil.getText().trim().isEmpty()?0:Double.valueOf(txtAutoSoil.getText()).intValue());
	}

	/**
	 * Each option value equals its index, 0 to 5, and the captions come from the bundle.
	 */
	public static class CustomerRelatedComboModel extends ABSCompliancyRBBtnGroupModel {
		/**
		 * Loads its own bundle when constructed, independently of the outer panel's res field.
		 */
		private ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");

		/**
		 * Default constructor for combo. Customer Related
		 */
		public CustomerRelatedComboModel() {
			// Both arrays need the same length, because each index pairs a value with its caption.
			optionValues = new int[6];
			optionText = new String[6];
			optionValues[0] = 0;
			optionText[0] = res.getString("txtNotApplicable");
			optionValues[1] = 1;
			optionText[1] = res.getString("txtRelatedToThis");

			optionValues[2] = 2;
			optionText[2] = res.getString("txtRelatedToBillTo");

			optionValues[3] = 3;
			optionText[3] = res.getString("txtRelatedToMaster");

			optionValues[4] = 4;
			optionText[4] = res.getString("txtRelatedToCommonCustomer");

			optionValues[5] = 5;
			optionText[5] = res.getString("txtRelatedToOtherCustomer");
		}
	}

	@Override
	public void store() throws Exception {
		// Sends the whole current object, not just the fields on this tab, to the contract
		// manager.
		ProxyAppServer.getInstance().getContractMgr().storeContractComponents(getCurrentObject());
	}

	@Override
	public void create() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().createContractComponents(getCurrentObject());
	}
}
